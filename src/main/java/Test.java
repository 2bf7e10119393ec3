/*
 * Shows a frame with one text field and prints the key code and modifiers of every key press,
 * release and typed event, plus the character for typed events.
 */
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.JTextField;

public class Test implements KeyListener {

  public static void main(String args[]){
    JFrame frm = new JFrame();
    JTextField field = new JTextField("Hello");
    field.addKeyListener(new Test());
    frm.getContentPane().add(field);
    frm.pack();
    frm.setVisible(true);
  }

  public void keyPressed(KeyEvent e){
    System.out.println("Key pressed, keycode="+e.getKeyCode()+" modifiers="+e.getModifiers());
  }

  public void keyReleased(KeyEvent e){
    System.out.println("Key released, keycode="+e.getKeyCode()+" modifiers="+e.getModifiers());
  }

  public void keyTyped(KeyEvent e){
    // For typed events the key code is VK_UNDEFINED, so only the character is meaningful.
    System.out.println("Key typed, keycode="+e.getKeyCode()+" modifiers="+e.getModifiers());
    System.out.println("Key char "+e.getKeyChar());
  }

}
