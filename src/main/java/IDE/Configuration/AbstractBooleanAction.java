/*
 * Toggles a boolean setting shared by every check menu item and toggle button bound to this
 * action: the new value is the negation of getBoolValue, stored once through setBoolValue, then
 * pushed to the other widgets.
 */
package IDE.Configuration;

import IDE.Messaging.MessageHandler;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JToggleButton;

public abstract class AbstractBooleanAction extends AbstractIDEAction
{
    private String name;
    public AbstractBooleanAction(String name)
      {
        super(name);
        this.name=name;
      }

    /**
     * The first check item or toggle button among users causes the store; later ones get the value
     * set directly, and users of other types are skipped.
     */
    public void doWork()
    {
    try
    {
	int m=users.size();
	boolean first=true;
	boolean value=!getBoolValue();
	for (int i=0; i<m; i++)
	{
	    if (users.elementAt(i) instanceof JCheckBoxMenuItem)
	    {
		if (first)
		{
		    first=false;
		    setBoolValue(value);
		}else
		    ((JCheckBoxMenuItem)users.elementAt(i)).setState(value);
	    }else if (users.elementAt(i) instanceof JToggleButton)
	    {
		if (first)
		{
		    first=false;
		    setBoolValue(value);
		}else
		    ((JToggleButton)users.elementAt(i)).setSelected(value);
	    }
	}
    }catch (NumberFormatException ev)
    {
      MessageHandler.warn("Value not numeric");
    }

      }

    protected abstract void setBoolValue(boolean value);
    protected abstract boolean getBoolValue();
}
