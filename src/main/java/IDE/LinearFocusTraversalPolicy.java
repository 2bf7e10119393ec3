/*
 * Moves focus through a fixed array of components in array order. The container argument is
 * ignored and components are matched by identity. Each direction stops at the ends rather than
 * wrapping.
 */
package IDE;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

public class LinearFocusTraversalPolicy extends FocusTraversalPolicy {

  private Component components[];

  public LinearFocusTraversalPolicy(Component[] components){
    this.components= components;
  }

  private int findIndexComponent(Component component){
    int i;
    // Linear scan by reference; -1 when the component is not in the array.
    for(i=0; i<components.length && components[i] != component; i++);
    if (i<components.length)
      return i;
    else
      return -1;
  }

  public Component getComponentAfter(Container container, Component component){
    int i = findIndexComponent(component);
    if (i != -1 && i+1 < components.length)
      return components[i+1];
    return null;
  }

  public Component getComponentBefore(Container container, Component component){
    int i = findIndexComponent(component);
    // Covers both the first component and one not in the array, where -1 - 1 < 0, returning null.
    if ((i-1) < 0)
      return null;
    return components[i-1];
  }
  
  public Component getDefaultComponent(Container container){
    if (components.length > 0)
      return components[0];
    else
      return null;
  }

  public Component getFirstComponent(Container container){
    if (components.length > 0)
      return components[0];
    else
      return null;   
  }

  public Component getLastComponent(Container container){
    if (components.length > 0)
      return components[components.length-1];
    else
      return null;
  }

}
