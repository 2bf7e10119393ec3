package IDE.Interaction;

import static IDE.IdeTestSupport.*;
import static org.junit.Assert.*;

import IDE.Main;
import IDE.CodeEditor.CodeDocument;
import IDE.CodeEditor.CodeEditor;
import IDE.WorkArea.WorkArea;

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

  /** A form typed in a CLISP interaction prints its value; quitting ends the connection's thread. */
  @Test
  public void clispEvaluatesForm() throws Exception {
    final InteractionPane pane = startLisp("newclisp");
    send(pane, "(* 6 7", "\n42");
    final Thread connection = ((LispInteraction) pane.getInteraction()).lispconnection.getThread();
    onEdt(new Runnable() { public void run() { pane.executeCommand("(quit)"); } });
    waitFor(new Callable() { public Object call() { return !connection.isAlive(); } });
  }

  /** The same in the CMUCL interaction, SBCL behind stubs/cmucl. */
  @Test
  public void cmuclEvaluatesForm() throws Exception {
    InteractionPane pane = startLisp("newcmucl");
    send(pane, "(lisp-implementation-type", "SBCL");
  }

  /** Loading a document defines its function; a broken form moves the cursor to it. */
  @Test
  public void loadDocumentAndBrokenForm() throws Exception {
    InteractionPane pane = startLisp("newclisp");
    final CodeEditor editor = openEditor("(defun triple (x) (* 3 x))\n(car 5)\n");
    action("loadeditor");
    waitFor(new Callable() { public Object call() { return editor.cursor.cursorOffset() == 27; } });
    final CodeEditor repl = pane.getEditor();
    waitFor(new Callable() { public Object call() { return text(repl).contains("is not a list"); } });
    Thread.sleep(500);
    send(pane, "(triple 5", "15");
  }

  /** With no document in the work area, Load Document warns instead of loading the transcript. */
  @Test
  public void loadWithoutDocumentWarns() throws Exception {
    final InteractionPane pane = startLisp("newclisp");
    onEdt(new Runnable() { public void run() { for (CodeDocument d : WorkArea.getDocuments()) d.setModified(false); } });
    action("closeall");
    onEdt(new Runnable() { public void run() { Main.setCurrent(pane.getEditor()); } });
    action("loadeditor");
    waitFor(new Callable() {
      public Object call() {
        javax.swing.JLabel line = (javax.swing.JLabel) find(Main.frame, javax.swing.JLabel.class);
        return line.getText().equals("No document in the work area");
      }
    });
  }

  /** Stopping the interaction ends the Lisp process, and gives back the editors it debugged. */
  @Test
  public void stopEndsProcess() throws Exception {
    InteractionPane pane = startLisp("newclisp");
    String out = send(pane, "(DEBUGGER::get-process-id", "\n[2]> ");
    final String pid = out.replaceAll("(?s).*\n(\\d+)\n.*", "$1");
    assertTrue(pid, new File("/proc/" + pid).exists());
    final CodeEditor[] debugged = new CodeEditor[2];
    for (int i = 0; i < 2; i++) {
      final CodeEditor editor = debugged[i] = openEditor("(defun f" + i + " () " + i + ")\n");
      Thread.sleep(500);
      onEdt(new Runnable() { public void run() { Main.setCurrent(editor); } });
      action("enabledebugging");
      waitFor(new Callable() { public Object call() { return editor.getMode().getName().equals("debug"); } });
    }
    onEdt(new Runnable() { public void run() { Main.setCurrent(Interactions.getSelectedInteraction().getEditor()); } });
    action("stopinteraction");
    waitFor(new Callable() { public Object call() { return !new File("/proc/" + pid).exists(); } });
    for (CodeEditor editor : debugged) assertEquals("basic", editor.getMode().getName());
  }

  /** A watch pane evaluates an expression in its Lisp. */
  @Test
  public void watchPaneEvaluates() throws Exception {
    startLisp("newclisp");
    action("watchpane");
    send((WatchPane) Main.getInteractions().getSelectedComponent(), "(+ 40 2", "\n42");
  }
}
