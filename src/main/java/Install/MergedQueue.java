package Install;

import java.util.LinkedList;

/**
 * Bytes of two producers in arrival order; read answers -1 at once when it is empty.
 */
class MergedQueue
{
  private LinkedList queue = new LinkedList();

  synchronized void add(int c)
  {
    queue.addLast(new Integer(c));
  }

  synchronized int read()
  {
    if (queue.isEmpty()) return -1;
    return ((Integer)queue.removeFirst()).intValue();
  }
}
