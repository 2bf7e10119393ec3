package IDE.Interaction;

import static IDE.IdeTestSupport.*;
import static org.junit.Assert.*;

import IDE.Main;
import IDE.CodeEditor.CodeEditor;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Real Lisps started through the IDE's actions, as a user starts them. */
public class LispInteractionTest {
  @BeforeClass
  public static void start() throws Exception {
    startIDE();
  }

  /** Starts an interaction by its action and waits until its Lisp is connected. */
  static InteractionPane startLisp(String action) throws Exception {
    action(action);
    final InteractionPane pane = Interactions.getSelectedInteraction();
    waitFor(new Callable() { public Object call() { return text(pane.getEditor()).contains("\n[1]> "); } });
    return pane;
  }

  /**
   * Types command at the end of the pane and presses Enter; waits until the pane shows expected.
   * The command's closing parenthesis is the one typing "(" inserts.
   */
  static String send(final AbstractInteractionPane pane, String command, final String expected) throws Exception {
    final CodeEditor editor = pane.getEditor();
    final int before = text(editor).length();
    onEdt(new Runnable() { public void run() { editor.cursor.setCursor(editor.getDocument().length() - 1); } });
    type(editor, command);
    press(editor, KeyEvent.VK_ENTER, 0);
    waitFor(new Callable() { public Object call() { return text(editor).substring(before).contains(expected); } });
    return text(editor).substring(before);
  }

  /** J28: a form typed in a CLISP interaction prints its value. */
  @Test
  public void clispEvaluatesForm() throws Exception {
    InteractionPane pane = startLisp("newclisp");
    send(pane, "(* 6 7", "\n42");
  }

  /** J29: the same in the CMUCL interaction, SBCL behind stubs/cmucl. */
  @Test
  public void cmuclEvaluatesForm() throws Exception {
    InteractionPane pane = startLisp("newcmucl");
    send(pane, "(lisp-implementation-type", "SBCL");
  }

  /** J30: loading a document defines its function; a broken form moves the cursor to it. */
  @Test
  public void loadDocumentAndBrokenForm() throws Exception {
    InteractionPane pane = startLisp("newclisp");
    final CodeEditor editor = openEditor("(defun triple (x) (* 3 x))\n(car 5)\n");
    action("loadeditor");
    send(pane, "(triple 5", "15");
    waitFor(new Callable() { public Object call() { return editor.cursor.cursorOffset() == 27; } });
  }

  /** J31: stopping the interaction ends the Lisp process. */
  @Test
  public void stopEndsProcess() throws Exception {
    InteractionPane pane = startLisp("newclisp");
    String out = send(pane, "(DEBUGGER::get-process-id", "\n[2]> ");
    final String pid = out.replaceAll("(?s).*\n(\\d+)\n.*", "$1");
    assertTrue(pid, new File("/proc/" + pid).exists());
    onEdt(new Runnable() { public void run() { Main.setCurrent(Interactions.getSelectedInteraction().getEditor()); } });
    action("stopinteraction");
    waitFor(new Callable() { public Object call() { return !new File("/proc/" + pid).exists(); } });
  }

  /** J32: a watch pane evaluates an expression in its Lisp. */
  @Test
  public void watchPaneEvaluates() throws Exception {
    startLisp("newclisp");
    action("watchpane");
    send((WatchPane) Main.getInteractions().getSelectedComponent(), "(+ 40 2", "\n42");
  }
}
