/*
 * Key events aimed at a CodeEditor are dropped before the default focus manager handles them.
 */
package IDE;

import IDE.CodeEditor.CodeEditor;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.DefaultFocusManager;

public class IDEFocusManager extends DefaultFocusManager {

  public void processKeyEvent(Component component, KeyEvent ev){
    if (component instanceof CodeEditor){
      return ;
    }
    super.processKeyEvent(component, ev);
  }
}
