package IDE.LispScripting;

import static IDE.IdeTestSupport.*;
import static org.junit.Assert.*;

import IDE.Main;
import IDE.CodeEditor.CodeEditor;
import IDE.Configuration.ActionKeyMap;
import IDE.Configuration.Configuration;
import IDE.Configuration.Mode;
import IDE.Interaction.InteractionPane;
import IDE.WorkArea.WorkArea;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptingTest {
  @BeforeClass
  public static void start() throws Exception {
    startIDE();
  }

  private static void execute(final InteractionPane pane, final String command) throws Exception {
    onEdt(new Runnable() { public void run() { pane.executeCommand(command); } });
  }

  /** The documentation lists a registered action with its key and its Lisp function. */
  @Test
  public void documentationListsAction() throws Exception {
    action("generatedocumentation");
    String html = new String(Files.readAllBytes(new File(Configuration.installDirectory, "doc/actions.html").toPath()));
    String key = Mode.getAction("isearchforward").getValue(ActionKeyMap.KEYSEQUENCE).toString();
    assertTrue(html.replaceAll("\\s+", " ").contains("<td>isearchforward</td> <td>"
        + key.replace("<", "&lt;").replace(">", "&gt;") + "</td> <td>IDE-isearchforward</td>"));
  }

  /** The generated file is loaded into the Lisp, and IDE-<action> runs that action. */
  @Test
  public void generatedFunctionRunsAction() throws Exception {
    final InteractionPane pane = startLisp("newclisp");
    action("generatelispcode");
    waitFor(new Callable() { public Object call() { return text(pane.getEditor()).matches("(?s).*Loaded file .*jabberwocky.fas.*"); } });
    final int documents = WorkArea.getDocuments().length;
    execute(pane, "(jabberwocky::ide-new)");
    waitFor(new Callable() { public Object call() { return WorkArea.getDocuments().length == documents + 1; } });
  }

  /** Java answers each call from Lisp: casts, an array of a primitive type, and calls that fail. */
  @Test
  public void javaAnswersEveryCall() throws Exception {
    final InteractionPane pane = startLisp("newclisp");
    String[][] calls = {
      { "(DEBUGGER::jstatic \"java.lang.Character\" \"toString\" (DEBUGGER::jcast #\\C #\\a))", "\n\"a\"\n" },
      { "(DEBUGGER::jstatic \"java.lang.Float\" \"toString\" (DEBUGGER::jcast #\\F 1.5))", "\n\"1.5\"\n" },
      { "(DEBUGGER::jcall \"ab\" \"toCharArray\")", "\n#(#\\a #\\b)\n" },
      { "(DEBUGGER::jstatic \"java.lang.Integer\" \"parseInt\" \"x\")", "\nNIL\n[" },
      { "(DEBUGGER::jcall (DEBUGGER::java-object 999) \"toString\")", "\nNIL\n[" } };
    for (final String[] call : calls) {
      final int before = text(pane.getEditor()).length();
      execute(pane, call[0]);
      waitFor(new Callable() { public Object call() { return text(pane.getEditor()).substring(before).contains(call[1]); } });
    }
  }

  /** A script creates an action from a Lisp function, puts it in a menu, and it inserts text. */
  @Test
  public void scriptedActionInsertsText() throws Exception {
    final InteractionPane pane = startLisp("newclisp");
    action("generatelispcode");
    waitFor(new Callable() { public Object call() { return text(pane.getEditor()).matches("(?s).*Loaded file .*jabberwocky.fas.*"); } });
    execute(pane, "(progn (jabberwocky::create-action \"hello\" \"Hello\" \"Insert hello\""
                  + " (lambda () (jabberwocky::insert-text (jabberwocky::current-editor) 0 \"hello\")))"
                  + " (jabberwocky::add-action-to-menu \"basic\" \"hello\" \"'Tools'\") :done)");
    // The action is chosen once the REPL shows its next prompt, as a user would.
    waitFor(new Callable() { public Object call() { return text(pane.getEditor()).contains("\n:DONE\n["); } });
    javax.swing.JMenu tools = Mode.getMode("basic").getMenu("'Tools'");
    assertEquals("Hello", tools.getItem(tools.getItemCount() - 1).getText());
    final CodeEditor editor = openEditor("(a)");
    onEdt(new Runnable() { public void run() { Main.setCurrent(editor); } });
    action("hello");
    assertEquals("hello(a)", text(editor));
    // a popup menu name without its quotes adds nothing
    onEdt(new Runnable() { public void run() { LispIDEMethods.addActionToPopupMenu("basic", "hello", "Tools"); } });
  }
}
