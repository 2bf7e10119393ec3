/*
 * Child node in the watch tree holding the text and icon of one evaluated value; it shows
 * "title==>text", or the text alone when title is null.
 */
package IDE.Watch;

import javax.swing.ImageIcon;

public class WatchValueNode extends AbstractWatchNode{
	ImageIcon icon;
	String text;
	public WatchValueNode(String name){
		super(name);
	}
	public void setTextAndIcon(String text,ImageIcon icon){
		this.icon = icon;
		this.text = text;
	}
	public ImageIcon getIcon(){ return icon; }
	public String getDisplayString(){ 
		if (title==null) return text;
		else return title+ "==>"+text; }
	public boolean isLeaf(){ return false; }
}
