/*
 * Swing action that asks Explorer to create a file with the given extension in the node it was
 * built for; only directory and project nodes have an effect, and other nodes do nothing.
 */
package IDE.Explorer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CreateFileAction extends AbstractAction {
  private String extension;
  private ExplorerNode node;

  public CreateFileAction(String name, String extension, ExplorerNode node) {
    super(name);
    this.extension=extension;
    this.node=node;
  }

  public void actionPerformed(ActionEvent ev) {
    if(node instanceof DirectoryNode) {
      Explorer.createFile((DirectoryNode)node, extension);
    } else if(node instanceof ProjectNode) {
      Explorer.createFile((ProjectNode)node, extension);
    }
  }
}
