/*
 * Base tree node whose ordering and hash both come from getText, so each subclass chooses its own
 * sort key; objects that are not ExplorerNodes always compare as greater.
 */
package IDE.Explorer;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class ExplorerNode extends DefaultMutableTreeNode implements Comparable {
  public abstract String getText();

  public ExplorerNode(String text) {
    super(text);
  }

  public int compareTo(Object o) {
    if(o instanceof ExplorerNode) {
      ExplorerNode n=(ExplorerNode)o;
      return getText().compareTo(n.getText());
    } else {
      return -1;
    }
  }

  public int hashCode() {
    return getText().hashCode();
  }
}
