/*
 * Records keystrokes as a named macro, replays the macro in another editor, and checks that an
 * aborted recording stores nothing under a name.
 */
package IDE.Recording;

import static IDE.IdeTestSupport.*;
import static org.junit.Assert.*;

import IDE.CodeEditor.CodeEditor;

import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordingTest {
  @BeforeClass
  public static void start() throws Exception {
    startIDE();
  }

  /** Recorded moves and a newline, named, replay elsewhere; an aborted recording stores nothing. */
  @Test
  public void recordNameReplayAndAbort() throws Exception {
    CodeEditor first = openEditor("(xyz)");
    action("startrecording");
    // Two moves right from the start put the cursor after "(x", so Enter splits "(xyz)" there.
    press(first, KeyEvent.VK_RIGHT, 0);
    press(first, KeyEvent.VK_RIGHT, 0);
    press(first, KeyEvent.VK_ENTER, 0);
    action("stoprecording");
    answer("twice", KeyEvent.VK_ENTER);
    assertEquals("(x\nyz)", text(first));

    CodeEditor second = openEditor("(abc)");
    action("replaymacro");
    answer("twice", KeyEvent.VK_ENTER);
    assertEquals("(a\nbc)", text(second));
    // Replaying in "(abc)" gives "(a\nbc)", with the cursor at 3, just after the inserted newline.
    assertEquals(3, second.cursor.cursorOffset());

    action("startrecording");
    press(second, KeyEvent.VK_DELETE, 0);
    action("stoprecording");
    press(questionField(), KeyEvent.VK_ESCAPE, 0);
    Recording.stopRecording("aborted");
    action("replaymacro");
    answer("aborted", KeyEvent.VK_ENTER);
    // Only the Delete typed live removed the b at offset 3. Replaying the name aborted changed
    // nothing more.
    assertEquals("(a\nc)", text(second));
  }
}
