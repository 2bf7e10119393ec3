package IDE.Interaction;

import java.util.Vector;

/**
 * Commands sent to the Lisps, oldest first.
 */
class CommandHistory extends Vector
{
  void addCommand(String command)
  {
    add(command);
  }

  /** A new vector with the newest command first. */
  Vector reverse()
  {
    Vector v = new Vector(size());
    for (int i = size() - 1; i >= 0; i--) v.add(elementAt(i));
    return v;
  }
}
