package IDE;

import java.io.Writer;
import java.util.Vector;

/**
 * A part of the main window holding editors: the work area and the interactions.
 */
public interface IIDEAddin {
  public void saveState(Writer writer);
  /** Adds every editor of this part to v. */
  public void enumerateEditors(Vector v);
  public void repaintAll();
  /** True when the current editor is in this part. */
  public boolean isCurrent();
  /** Makes the next editor of this part current. */
  public void next();
}
