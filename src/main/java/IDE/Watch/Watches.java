/*
 * Shows watch expressions in a tree whose hidden root holds one WatchNode per watch; a selection
 * below a watch resolves to it by walking up through WatchValueNode parents. A custom renderer
 * draws watch nodes with their own icon and display text. Watches are removed one at a time or all
 * those of one interaction, and each gets cleanup before it leaves the model.
 */
package IDE.Watch;

import IDE.CodeEditor.Parser.LispParser;
import IDE.Interaction.IInteraction;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The watch panel of the main window: a tree of watch expressions with their typed values.
 */
public class Watches extends JPanel
{
  private DefaultMutableTreeNode root = new DefaultMutableTreeNode("Watches");
  private DefaultTreeModel model = new DefaultTreeModel(root);
  private JTree tree = new JTree(model);

  public Watches()
  {
    super(new BorderLayout());
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);
    tree.setCellRenderer(new DefaultTreeCellRenderer()
    {
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
          boolean expanded, boolean leaf, int row, boolean hasFocus)
      {
        JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // Other nodes keep the default label text and icon.
        if (value instanceof AbstractWatchNode)
        {
          label.setIcon(((AbstractWatchNode) value).getIcon());
          label.setText(((AbstractWatchNode) value).getDisplayString());
        }
        return label;
      }
    });
    add(new JScrollPane(tree), BorderLayout.CENTER);
  }

  public void addWatchPoint(String title, String expression, IInteraction interaction)
  {
    // The node is given the model instead of being added here; expanding the hidden root lets its
    // children show.
    new WatchNode(title, expression, interaction, new LispParser(false), model);
    tree.expandPath(new TreePath(root));
  }

  public void removeWatchPointsForInteraction(IInteraction interaction)
  {
    // Runs backwards because removing a child shifts the indices of those after it; the cast
    // expects only WatchNodes under the root.
    for (int i = root.getChildCount() - 1; i >= 0; i--)
    {
      WatchNode node = (WatchNode) root.getChildAt(i);
      if (node.getInteraction() == interaction)
      {
        node.cleanup();
        model.removeNodeFromParent(node);
      }
    }
  }

  /** The selected watch expression, or null. */
  public WatchNode getSelectedWatch()
  {
    Object node = tree.getLastSelectedPathComponent();
    while (node instanceof WatchValueNode) node = ((WatchValueNode) node).getParent();
    // No selection gives null.
    return (WatchNode) node;
  }

  public void removeWatch(WatchNode node)
  {
    node.cleanup();
    model.removeNodeFromParent(node);
  }
}
