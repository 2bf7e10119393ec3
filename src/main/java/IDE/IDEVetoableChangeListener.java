/*
 * Prints every vetoable property change it receives, with a running counter, the new and old
 * values and their class names. It never throws, so it never vetoes a change.
 */
package IDE;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

public class IDEVetoableChangeListener implements VetoableChangeListener {

  /**
   * Counter shared by every instance.
   */
  public static int event=0;

  public IDEVetoableChangeListener(){}

  public void vetoableChange(PropertyChangeEvent ev) throws PropertyVetoException {
    System.out.println("Event="+event++);
    System.out.println("New="+ev.getNewValue() +" type="+( (ev.getNewValue()==null)?"null":ev.getNewValue().getClass().getName()));
    System.out.println("Old="+ev.getOldValue() +" type="+( (ev.getOldValue()==null)?"null":ev.getOldValue().getClass().getName()));
  }

}
