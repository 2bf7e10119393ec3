/*
 * Checks the key listener class Test by capturing standard output while it handles one pressed key
 * event and one typed key event.
 */
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JTextField;


public class KeyPrinterTest {
  /** Each key event given to the printer is printed with its code, modifiers and character. */
  @org.junit.Test
  public void printsKeyCodeModifiersAndChar() {
    PrintStream saved = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // System.out is swapped for a buffer only for the two events and is restored in finally, even
    // if a listener call throws.
    System.setOut(new PrintStream(out));
    try {
      Test printer = new Test();
      JTextField source = new JTextField();
      // VK_A is 65 and SHIFT_MASK is 1, which are the numbers the first assertion expects.
      printer.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, KeyEvent.SHIFT_MASK, KeyEvent.VK_A, 'A'));
      // A typed event carries VK_UNDEFINED, which is 0, hence keycode=0 in the second assertion.
      printer.keyTyped(new KeyEvent(source, KeyEvent.KEY_TYPED, 0, KeyEvent.SHIFT_MASK, KeyEvent.VK_UNDEFINED, 'A'));
    } finally {
      System.setOut(saved);
    }
    String text = out.toString();
    assertTrue(text.contains("Key pressed, keycode=65 modifiers=1"));
    assertTrue(text.contains("Key typed, keycode=0 modifiers=1"));
    assertTrue(text.contains("Key char A"));
  }
}
