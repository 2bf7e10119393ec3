package IDE.Watch;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node of the watch tree: a watch expression or one of the parts of its value.
 */
public abstract class AbstractWatchNode extends DefaultMutableTreeNode
{
  /** Title shown before the value; null shows the value alone. */
  protected String title = null;

  public AbstractWatchNode(String name)
  {
    super(name);
  }

  public abstract void setTextAndIcon(String text, ImageIcon icon);

  public abstract ImageIcon getIcon();

  public abstract String getDisplayString();

  public String toString()
  {
    return getDisplayString();
  }
}
