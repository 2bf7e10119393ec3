package IDE.Interaction;

import static IDE.IdeTestSupport.*;
import static org.junit.Assert.*;

import IDE.Main;
import IDE.CodeEditor.CodeEditor;

import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import org.junit.Test;

public class DebuggerTest {
  private static void cursorAt(final CodeEditor editor, final int offset) throws Exception {
    waitFor(new Callable() { public Object call() { return editor.cursor.cursorOffset() == offset; } });
  }

  private static void makeCurrent(final CodeEditor editor) throws Exception {
    onEdt(new Runnable() { public void run() { Main.setCurrent(editor); } });
  }

  /** J34-J37, J27: debug mode, a breakpoint stop, the value of x, step into, step back, continue. */
  @Test
  public void breakpointStepAndTimeTravel() throws Exception {
    startIDE();
    final InteractionPane pane = startLisp("newclisp");
    final CodeEditor editor = openEditor("(defun f (x) (* (+ x 0) 2))\n");
    Thread.sleep(500);
    makeCurrent(editor);
    action("enabledebugging");
    waitFor(new Callable() { public Object call() { return editor.getMode().getName().equals("debug"); } });
    assertFalse(editor.getDocument().insertStringAt("z", 0));

    onEdt(new Runnable() { public void run() { editor.cursor.setCursor(14); } });
    action("togglebreakpoint");
    final CodeEditor repl = pane.getEditor();
    onEdt(new Runnable() { public void run() { repl.cursor.setCursor(repl.getDocument().length() - 1); } });
    type(repl, "(f 3");
    press(repl, KeyEvent.VK_ENTER, 0);
    cursorAt(editor, 13);
    assertEquals("3", editor.getInteraction().getValueLeaf(editor, 19));

    makeCurrent(editor);
    action("stepinto");
    cursorAt(editor, 16);
    makeCurrent(editor);
    action("stepback");
    cursorAt(editor, 13);
    makeCurrent(editor);
    action("continueexecution");
    waitFor(new Callable() { public Object call() { return text(repl).endsWith("\n6\n[2]> "); } });
  }
}
