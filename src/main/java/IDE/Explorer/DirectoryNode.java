/*
 * Tree node for a directory, labelled with the directory's own name and never a leaf, so it can
 * hold children.
 */
package IDE.Explorer;

import java.io.File;

/**Node holding a directory below a project.*/
public class DirectoryNode extends ExplorerNode
{ private File directory;

  public DirectoryNode(String name, File directory)
  { super(name);
    this.directory = directory;
  }

  public File getDirectory()
  { return directory; }

  public boolean isLeaf()
  { return false; }

  public String getText()
  { return directory.getName(); }
}
