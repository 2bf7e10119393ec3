package IDE;

import IDE.CodeEditor.CodeDocument;
import IDE.CodeEditor.CodeEditor;
import IDE.CodeEditor.CodePane;
import IDE.CodeEditor.Parser.LispParser;
import IDE.Configuration.Mode;
import IDE.Interaction.AbstractInteractionPane;
import IDE.Interaction.InteractionPane;
import IDE.Interaction.Interactions;
import IDE.Messaging.InstructionField;
import IDE.WorkArea.WorkArea;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts the IDE once per test JVM, as a user does, with user.home in a temporary folder.
 */
public class IdeTestSupport {
  private static boolean started = false;

  public static synchronized void startIDE() throws Exception {
    if (started) return;
    File home = Files.createTempDirectory("lispide-home").toFile();
    System.setProperty("user.home", home.getPath());
    Main.main(new String[0]);
    started = true;
  }

  public static void onEdt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /** Waits until the event queue has run everything posted so far. */
  public static void flush() throws Exception {
    onEdt(new Runnable() { public void run() {} });
  }

  /** The first component of class type inside c, depth first. */
  public static Component find(Container c, Class type) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) return child;
      if (child instanceof Container) {
        Component found = find((Container) child, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** A new document in the work area holding text, with the cursor at 0. */
  public static CodeEditor openEditor(final String text) throws Exception {
    final CodeEditor[] editor = new CodeEditor[1];
    onEdt(new Runnable() {
      public void run() {
        CodePane pane = new CodePane(new LispParser(true));
        WorkArea.addPane(pane);
        editor[0] = pane.getEditor();
        editor[0].insertStringAt(text, 0);
        editor[0].cursor.setCursor(0);
      }
    });
    return editor[0];
  }

  /** Types text into editor as key-typed events. */
  public static void type(final CodeEditor editor, final String text) throws Exception {
    onEdt(new Runnable() {
      public void run() {
        for (char c : text.toCharArray())
          editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
      }
    });
  }

  /** Presses key with modifiers (KeyEvent masks) in editor. */
  public static void press(final Component target, final int key, final int modifiers, final char c) throws Exception {
    onEdt(new Runnable() {
      public void run() {
        target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, 0, modifiers, key, c));
      }
    });
  }

  public static void press(Component target, int key, int modifiers) throws Exception {
    press(target, key, modifiers, KeyEvent.CHAR_UNDEFINED);
  }

  /** The document's text without its final newline. */
  public static String text(CodeEditor editor) {
    CodeDocument doc = editor.getDocument();
    return doc.getString(0, doc.length() - 1);
  }

  /** Runs the registered action name as its menu item does. */
  public static void action(final String name) throws Exception {
    onEdt(new Runnable() {
      public void run() {
        Mode.getAction(name).actionPerformed(null);
      }
    });
  }

  /** The answer field of the question line. */
  public static JTextField questionField() {
    return (JTextField) find((Container) find(Main.frame, InstructionField.class), JTextField.class);
  }

  /** Types answer into the question line, then presses key there (0 for none). */
  public static void answer(final String answer, int key) throws Exception {
    onEdt(new Runnable() {
      public void run() {
        questionField().setText(answer);
      }
    });
    if (key != 0) press(questionField(), key, 0);
  }

  /** Runs the action later on the event thread, for actions that open a modal dialog. */
  public static void actionLater(final String name) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        Mode.getAction(name).actionPerformed(null);
      }
    });
  }

  /** The showing dialog with that title, waiting for it up to 5 s. */
  public static Window window(String title) throws Exception {
    for (int i = 0; i < 50; i++) {
      for (Window w : Window.getWindows())
        if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())) return w;
      Thread.sleep(100);
    }
    throw new AssertionError("no window " + title);
  }

  /** The button labelled text inside c. */
  public static AbstractButton button(Container c, String text) {
    for (Component child : c.getComponents()) {
      if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
      if (child instanceof Container) {
        AbstractButton found = button((Container) child, text);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Waits up to 10 s until condition holds. */
  public static void waitFor(Callable condition) throws Exception {
    for (int i = 0; i < 100 && !Boolean.TRUE.equals(condition.call()); i++) Thread.sleep(100);
    if (!Boolean.TRUE.equals(condition.call())) throw new AssertionError("condition not reached");
  }
  /** Starts an interaction by its action and waits until its Lisp is connected. */
  public static InteractionPane startLisp(String action) throws Exception {
    action(action);
    final InteractionPane pane = Interactions.getSelectedInteraction();
    waitFor(new Callable() { public Object call() { return text(pane.getEditor()).contains("\n[1]> "); } });
    return pane;
  }

  /**
   * Types command at the end of the pane and presses Enter; waits until the pane shows expected.
   * The command's closing parenthesis is the one typing "(" inserts.
   */
  public static String send(final AbstractInteractionPane pane, String command, final String expected) throws Exception {
    final CodeEditor editor = pane.getEditor();
    final int before = text(editor).length();
    onEdt(new Runnable() { public void run() { editor.cursor.setCursor(editor.getDocument().length() - 1); } });
    type(editor, command);
    press(editor, KeyEvent.VK_ENTER, 0);
    waitFor(new Callable() { public Object call() { return text(editor).substring(before).contains(expected); } });
    return text(editor).substring(before);
  }

}
