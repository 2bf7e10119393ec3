/*
 * Tests the question field. ask opens a string question on the event thread, types an answer into
 * the field and sends one key press. The question's processEnter records what it received in two
 * static fields, which the test then reads.
 */
package IDE.Messaging;

import static org.junit.Assert.*;

import IDE.IdeTestSupport;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import org.junit.Test;

public class InstructionFieldTest {
  private static String answer;
  private static boolean answered;

  private static void ask(final String typed, final int key) throws Exception {
    // Reset before each question so that a true left over from an earlier question cannot pass the
    // check.
    answered = false;
    IdeTestSupport.onEdt(new Runnable() {
      public void run() {
        InstructionField.ask(new StringQuestion("Name") {
          public void processEnter(String text) {
            answered = true;
            answer = text;
          }
        });
        assertTrue(InstructionField.inFocus());
        JTextField field = IdeTestSupport.questionField();
        field.setText(typed);
        // Only a KEY_PRESSED event with no character is sent, so the key code alone decides
        // whether the question is answered or aborted.
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
      }
    });
  }

  /** A question gets the typed answer on Enter and null on Escape, and closes. */
  @Test
  public void enterAnswersAndEscapeAborts() throws Exception {
    IdeTestSupport.startIDE();
    ask("macro", KeyEvent.VK_ENTER);
    assertTrue(answered);
    assertEquals("macro", answer);
    assertFalse(InstructionField.inFocus());
    // Escape still calls processEnter, but with null, so answered becomes true again while answer
    // is null.
    ask("ignored", KeyEvent.VK_ESCAPE);
    assertTrue(answered);
    assertNull(answer);
    assertFalse(InstructionField.inFocus());
  }
}
