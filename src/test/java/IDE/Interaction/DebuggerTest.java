/*
 * Runs the debugger end to end against a CLISP interaction started from the IDE: breakpoints,
 * stepping, stop-after with a new return value, step back, and the order of commands sent to the
 * REPL. Each test starts the IDE and a new interaction, opens an editor and switches it to debug
 * mode. It detects each stop by polling the editor's cursor offset. Before each debugger action,
 * makeCurrent makes that editor the current one, since typing at the REPL in between may change
 * which editor is current.
 */
package IDE.Interaction;

import static IDE.IdeTestSupport.*;
import static org.junit.Assert.*;

import IDE.Main;
import IDE.CodeEditor.CodeEditor;

import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import org.junit.Test;

public class DebuggerTest {
  /**
   * Polls for up to 10 s until the debugger has moved the cursor to offset.
   */
  private static void cursorAt(final CodeEditor editor, final int offset) throws Exception {
    waitFor(new Callable() { public Object call() { return editor.cursor.cursorOffset() == offset; } });
  }

  private static void makeCurrent(final CodeEditor editor) throws Exception {
    onEdt(new Runnable() { public void run() { Main.setCurrent(editor); } });
  }

  /**
   * The second line starts at 52, so offset 67 is "(list", 73 is "(fact 3)" and 82 is "(fact 4)".
   * In the first line, offset 35 is the recursive "(fact (1- n))".
   */
  private static final String FACT = "(defun fact (n) (if (< n 2) 1 (* n (fact (1- n)))))\n"
                                    + "(defun test () (list (fact 3) (fact 4)))\n";

  /** FACT in a new editor, debugged in a new CLISP interaction. */
  private static CodeEditor debugged(InteractionPane pane) throws Exception {
    // The sleep gives the parser time before debugging is enabled. The wait below ends once the
    // editor's mode name is "debug".
    final CodeEditor editor = openEditor(FACT);
    Thread.sleep(500);
    makeCurrent(editor);
    action("enabledebugging");
    waitFor(new Callable() { public Object call() { return editor.getMode().getName().equals("debug"); } });
    return editor;
  }

  /** Moves the cursor of editor away from the stops, then types (test) at the REPL of pane. */
  private static void runTest(final CodeEditor editor, InteractionPane pane) throws Exception {
    // The cursor is moved to 0, away from any stop, so that cursorAt passes only when the debugger
    // moves it.
    Thread.sleep(500);
    onEdt(new Runnable() { public void run() { editor.cursor.setCursor(0); } });
    final CodeEditor repl = pane.getEditor();
    // The last character is the newline at the end of the document, so the command is typed just
    // before it, after the prompt.
    onEdt(new Runnable() { public void run() { repl.cursor.setCursor(repl.getDocument().length() - 1); } });
    type(repl, "(test");
    press(repl, KeyEvent.VK_ENTER, 0);
  }

  /** Types text into the code dialog that opens with title, then presses its Ok. */
  private static void answerDialog(String title, final String text) throws Exception {
    // The code dialog opens with an empty editor, so the text inserted at 0 is its whole content.
    final java.awt.Window dialog = window(title);
    onEdt(new Runnable() {
      public void run() {
        ((CodeEditor) find(dialog, CodeEditor.class)).insertStringAt(text, 0);
        button(dialog, "Ok").doClick();
      }
    });
  }

  /** Step Over runs the call at the stop and stops at the next form of the same level. */
  @Test
  public void stepOverStopsAtNextFormOfSameLevel() throws Exception {
    startIDE();
    InteractionPane pane = startLisp("newclisp");
    final CodeEditor editor = debugged(pane);
    // The breakpoint is set on "(list ...)" of test, and step into then goes to its first
    // argument, "(fact 3)", at 73.
    onEdt(new Runnable() { public void run() { editor.cursor.setCursor(67); } });
    action("togglebreakpoint");
    runTest(editor, pane);
    cursorAt(editor, 67);
    makeCurrent(editor);
    action("stepinto");
    cursorAt(editor, 73);
    makeCurrent(editor);
    action("stepover");
    // Step over evaluates (fact 3) without stopping inside the recursion and stops at the sibling
    // "(fact 4)" at 82.
    cursorAt(editor, 82);
  }

  /** Stop After in a recursion stops after the evaluation that was stopped, not an inner one. */
  @Test
  public void stopAfterInRecursionTakesTheStoppedCall() throws Exception {
    startIDE();
    InteractionPane pane = startLisp("newclisp");
    final CodeEditor editor = debugged(pane);
    onEdt(new Runnable() { public void run() { editor.cursor.setCursor(35); } });
    actionLater("conditionalbreakpoint");
    // Only the (fact 4) call has n equal to 4, so the stop is at its recursive call (fact 3).
    answerDialog("Condition breakpoint", "(= n 4)");
    runTest(editor, pane);
    cursorAt(editor, 35);
    // The cursor is moved to 0 so that the next wait for 35 proves the stop-after landed there
    // again.
    onEdt(new Runnable() { public void run() { editor.cursor.setCursor(0); } });
    makeCurrent(editor);
    action("stopafter");
    cursorAt(editor, 35);
    makeCurrent(editor);
    actionLater("setnewreturnvalue");
    answerDialog("Expression to be returned", "100");
    makeCurrent(editor);
    action("continueexecution");
    // Stop-after replaces the value of that (fact 3) with 100, so (fact 4) returns 4 × 100 = 400,
    // while (fact 3) from test still gives 6.
    waitFor(new Callable() { public Object call() { return text(pane.getEditor()).contains("\n(6 400)\n"); } });
  }

  /** Commands sent one after the other reach the Lisp in that order. */
  @Test
  public void commandsArriveInOrder() throws Exception {
    startIDE();
    final InteractionPane pane = startLisp("newclisp");
    onEdt(new Runnable() {
      public void run() {
        pane.executeCommand("(defvar *order* nil)");
        // All 202 commands are queued within a single event-thread task. The list check prints T
        // only if the pushes arrived in the order 0 to 199.
        for (int i = 0; i < 200; i++) pane.executeCommand("(progn (push " + i + " *order*) " + i + ")");
        pane.executeCommand("(list (equal (reverse *order*) (loop for i below 200 collect i)) :in-order)");
      }
    });
    waitFor(new Callable() { public Object call() { return text(pane.getEditor()).contains("\n(T :IN-ORDER)\n"); } });
  }

  /** Debug mode, a breakpoint stop, the value of x, step into, step back, continue. */
  @Test
  public void breakpointStepAndTimeTravel() throws Exception {
    startIDE();
    final InteractionPane pane = startLisp("newclisp");
    final CodeEditor editor = openEditor("(defun f (x) (* (+ x 0) 2))\n");
    Thread.sleep(500);
    makeCurrent(editor);
    action("enabledebugging");
    waitFor(new Callable() { public Object call() { return editor.getMode().getName().equals("debug"); } });
    // insertStringAt returns false in debug mode, so the document refuses edits while it is being
    // debugged.
    assertFalse(editor.getDocument().insertStringAt("z", 0));

    // The breakpoint is toggled with the cursor on "*" at 14, and the stop is reported at the
    // form's "(" at 13.
    onEdt(new Runnable() { public void run() { editor.cursor.setCursor(14); } });
    action("togglebreakpoint");
    final CodeEditor repl = pane.getEditor();
    onEdt(new Runnable() { public void run() { repl.cursor.setCursor(repl.getDocument().length() - 1); } });
    type(repl, "(f 3");
    press(repl, KeyEvent.VK_ENTER, 0);
    cursorAt(editor, 13);
    // Offset 19 is the x in "(+ x 0)", whose value is 3 in the call (f 3).
    assertEquals("3", editor.getInteraction().getValueLeaf(editor, 19));

    makeCurrent(editor);
    action("stepinto");
    // Step into moves to "(+ x 0)" at 16, and step back returns to the earlier stop at 13.
    cursorAt(editor, 16);
    makeCurrent(editor);
    action("stepback");
    cursorAt(editor, 13);
    makeCurrent(editor);
    action("continueexecution");
    // Continuing finishes (* (+ 3 0) 2) = 6, and the REPL then shows its next prompt.
    waitFor(new Callable() { public Object call() { return text(repl).endsWith("\n6\n[2]> "); } });
  }
}
