/*
 * Tests the code editor through synthetic key and mouse events on the event thread: auto-paired
 * typing, click and drag selection with cut and paste, and keyword colouring after a parse. All
 * tests share one IDE started in start, and each opens its own editor through the support helpers.
 * Each test then reads back the document text, the cursor offset or painted pixels.
 */
package IDE.CodeEditor;

import static org.junit.Assert.*;

import IDE.IdeTestSupport;
import IDE.Configuration.Configuration;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

public class CodeEditorTest {
  @BeforeClass
  public static void start() throws Exception {
    // startIDE returns at once after its first call, so every test class can call it without
    // starting a second IDE.
    IdeTestSupport.startIDE();
  }

  /**
   * Sends one left-button mouse event of kind id to editor and waits for it to be handled. Press
   * and drag carry the button-down mask and release carries none. The point is moved one pixel
   * right and two down from p.
   */
  static void mouse(final CodeEditor editor, final int id, final Point p) throws Exception {
    IdeTestSupport.onEdt(new Runnable() {
      public void run() {
        int mask = id == MouseEvent.MOUSE_RELEASED ? 0 : MouseEvent.BUTTON1_DOWN_MASK;
        editor.dispatchEvent(new MouseEvent(editor, id, 0, mask, p.x + 1, p.y + 2, 1, false, MouseEvent.BUTTON1));
      }
    });
  }

  /** Typed text goes into the document, with ( auto-paired. */
  @Test
  public void typingAutoPairsParentheses() throws Exception {
    CodeEditor editor = IdeTestSupport.openEditor("");
    IdeTestSupport.type(editor, "(defun f (x");
    // Each "(" typed adds its ")", so the 11 typed characters gain two closers, and the cursor
    // stays before them at offset 11.
    assertEquals("(defun f (x))", IdeTestSupport.text(editor));
    assertEquals(11, editor.cursor.cursorOffset());
  }

  /** A click places the cursor; a drag selects; cut removes exactly that, paste restores it. */
  @Test
  public void clickSelectCutPaste() throws Exception {
    final CodeEditor editor = IdeTestSupport.openEditor("(a b)\n(ccc ddd)\n");
    // "(a b)\n" is 6 characters, so offset 7 lies just after the second line's "(" and offset 10
    // just after "ccc".
    mouse(editor, MouseEvent.MOUSE_PRESSED, editor.getPoint(7));
    assertEquals(7, editor.cursor.cursorOffset());
    mouse(editor, MouseEvent.MOUSE_DRAGGED, editor.getPoint(10));
    mouse(editor, MouseEvent.MOUSE_RELEASED, editor.getPoint(10));
    assertEquals(10, editor.cursor.cursorOffset());
    assertTrue(editor.hasSelectedText());
    IdeTestSupport.onEdt(new Runnable() { public void run() { editor.cut(); } });
    // Cut removes offsets 7 to 10, "ccc", and leaves the cursor where the selection began.
    assertEquals("(a b)\n( ddd)\n", IdeTestSupport.text(editor));
    assertEquals(7, editor.cursor.cursorOffset());
    IdeTestSupport.onEdt(new Runnable() { public void run() { editor.paste(); } });
    // Paste inserts the cut "ccc" back at offset 7, the cursor left by cut.
    assertEquals("(a b)\n(ccc ddd)\n", IdeTestSupport.text(editor));
  }

  /** A click without a drag leaves no selection, so typing after it keeps every character. */
  @Test
  public void clickThenTypeKeepsBothCharacters() throws Exception {
    CodeEditor editor = IdeTestSupport.openEditor("(a b)");
    mouse(editor, MouseEvent.MOUSE_PRESSED, editor.getPoint(3));
    mouse(editor, MouseEvent.MOUSE_RELEASED, editor.getPoint(3));
    IdeTestSupport.type(editor, "xy");
    // Offset 3 in "(a b)" is just before "b"; had the press and release left a selection, typing
    // would have replaced it.
    assertEquals("(a xyb)", IdeTestSupport.text(editor));
  }

  /** After parsing, a keyword is painted in Configuration.colorKeyword. */
  @Test
  public void keywordIsPaintedInKeywordColour() throws Exception {
    final CodeEditor editor = IdeTestSupport.openEditor("(defun f (x &optional y) (list x y))\n");
    // The sleep gives the parser time to mark keywords before painting, since colouring comes only
    // from a finished parse.
    Thread.sleep(600);
    final BufferedImage image = new BufferedImage(400, 60, BufferedImage.TYPE_INT_RGB);
    IdeTestSupport.onEdt(new Runnable() {
      public void run() {
        editor.setSize(400, 60);
        editor.paint(image.getGraphics());
      }
    });
    // Only the top 20 rows of the 400×60 image are scanned, where the single line of text is
    // painted; one pixel of the exact keyword colour is enough.
    boolean found = false;
    for (int x = 0; x < 400; x++)
      for (int y = 0; y < 20; y++)
        if (image.getRGB(x, y) == Configuration.colorKeyword.getRGB()) found = true;
    assertTrue(found);
  }
}
