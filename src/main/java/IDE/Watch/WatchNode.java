/*
 * Shows one watch expression as a top-level node in a watch tree. The constructor appends it under
 * the model root and registers the expression with the IInteraction. refresh receives results as
 * nested LinkedLists and rebuilds the children through populateWatchNode and
 * populateWatchNodeList, which call each other for list values. Each structural change goes
 * through the DefaultTreeModel so views are notified. After cleanup the interaction is null and
 * refresh returns at once.
 */
package IDE.Watch;

import IDE.CodeEditor.CodeDialogBox;
import IDE.CodeEditor.Parser.Parser;
import IDE.Interaction.IInteraction;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

public class WatchNode extends AbstractWatchNode{
	private IInteraction interaction;
	private String watch,text;
	private ImageIcon icon;
	private DefaultTreeModel treemodel;
        private Parser parser;
	public WatchNode(String title,String watch,IInteraction interaction,Parser parser,DefaultTreeModel tm){
		super(watch);
		this.interaction = interaction;
		this.title = title;
		this.watch = watch;
                this.parser = parser;
		treemodel = tm;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tm.getRoot();
		tm.insertNodeInto(this,root,root.getChildCount());
		interaction.setWatchPoint(this,watch);
	}
	public void cleanup(){
		IInteraction saved = interaction;
		// Cleared before removal so any later refresh call returns early instead of using the
		// released interaction.
		interaction = null;
		saved.removeWatchPoint(this);
	}
	public void editWatch(){
            // Without a parser the expression cannot be edited. The dialog starts with the current
            // expression, and a null result leaves the watch unchanged.
            if (parser != null) {
                String str = CodeDialogBox.showDialog("Watch Expression",parser.cloneParser(false),watch);
                if (str!=null){
                    watch = str;
                    title = str;
                    interaction.changeWatchPoint(this,watch);
                }
            }
	}
	public IInteraction getInteraction(){ return interaction; }
	public ImageIcon getIcon(){ return icon; }
	/**
	 * Removes the receptor's children through the model, then branches on the value. A LinkedList
	 * is expanded into child entries under a label of the type text. Any other value becomes
	 * "[type]=value" text; for example type string "int" with value 42 gives "[int]=42".
	 */
	protected void populateWatchNode(int type,Object value,AbstractWatchNode receptor){
		while(receptor.getChildCount()>0){
			treemodel.removeNodeFromParent((MutableTreeNode)treemodel.getChild(receptor,0));
		}
		if (value instanceof LinkedList){
			receptor.setTextAndIcon(interaction.getTypeString(type),interaction.getTypeIcon(type));
			populateWatchNodeList((LinkedList)value,receptor);
		}else{
			receptor.setTextAndIcon("["+interaction.getTypeString(type)+"]="+value.toString(),interaction.getTypeIcon(type));
			treemodel.nodeChanged(receptor);
		}
	}	
	/**
	 * Each entry is either [Long type, value] or [String title, [Long type, value]]. An entry of
	 * another shape is still inserted, just without its value filled in. Each child is filled
	 * before being inserted at index i, which keeps list order.
	 */
	protected void populateWatchNodeList(LinkedList values,AbstractWatchNode receptor){
		Iterator it = values.iterator();
		while(receptor.getChildCount()>0){
			treemodel.removeNodeFromParent((MutableTreeNode)treemodel.getChild(receptor,0));
		}
		int i = 0;
		while(it.hasNext()){
			LinkedList v = (LinkedList) it.next();
			WatchValueNode result;
			result = new WatchValueNode("Test");
			if (v.get(0) instanceof Long) // only value
				populateWatchNode(((Long)v.get(0)).intValue(),v.get(1),result);
			else if (v.get(0) instanceof String){ // title and value
				result.title = (String)v.get(0);
				v = (LinkedList) v.get(1);
				populateWatchNode(((Long)v.get(0)).intValue(),v.get(1),result);
			}
			treemodel.insertNodeInto(result,receptor,i);
			i++;
		}
	}
	public void setTextAndIcon(String text,ImageIcon icon){
		this.text = text;
		this.icon = icon;
		treemodel.nodeChanged(this);
	}
	public String getDisplayString(){
		return (title + "==>"+text);
	}
	
	/**
	 * Reported as non-leaf so the tree always shows this node as expandable.
	 */
	public boolean isLeaf(){
		return(false);
	}		
	/**
	 * A null result shows "Unknown". More than one entry shows "Multiple Values" with one child
	 * per entry. A single entry is unwrapped to its [type, value] pair and shown on this node.
	 */
	public void refresh(LinkedList references){
		if (interaction == null) return;
		if (references == null){
			text = "Unknown";
			icon = interaction.getTypeIcon(0);
			treemodel.nodeChanged(this);
		}else{
			if (references.size()>1){
				text = "Multiple Values";
				icon = interaction.getTypeIcon(0);
				populateWatchNodeList(references,this);
				treemodel.nodeChanged(this);
			}else{
				references = (LinkedList) references.get(0);
				populateWatchNode(((Long)references.get(0)).intValue(),references.get(1),this);
			}
		}
	}

}
