package IDE.Explorer;

import java.io.File;

/**Node holding a directory. A directory node is the root node of a source directory.*/
public class ProjectNode extends ExplorerNode
{ private File directory;
  private Thread fillthread = null;

  public ProjectNode(String name, File directory)
  { super(name);
    this.directory = directory;
  }

  public void setFillThread(Thread fillthread)
  { this.fillthread = fillthread; }

  /**
   * Interrupts the fill thread and waits at most 10 ms, so it may still be running on return. An
   * interrupt of the calling thread during the wait is swallowed.
   */
  public void stopProcessing()
  { try
    { if (fillthread != null && fillthread.isAlive())
      { fillthread.interrupt();
        fillthread.join(10);
      }
    }
    catch(InterruptedException e)
    { }
  }

  public File getDirectory()
  { return directory; }

  /**
   * Always reported as a non-leaf, so the tree shows an expand handle before any children are
   * filled.
   */
  public boolean isLeaf()
  { return false; }

  public String getText()
  { return directory.getName(); }
}
