/*
 * Tests the help features: the manual in the built-in viewer or through an external browser
 * command, the HyperSpec page for the operator at the cursor, and completion hints for names
 * defined in a file. helpPage reports the address shown by whichever showing frame holds an editor
 * pane, and the tests poll it with waitFor.
 */
package IDE.Help;

import static IDE.IdeTestSupport.*;
import static org.junit.Assert.*;

import IDE.Main;
import IDE.CodeEditor.CodeEditor;
import IDE.Configuration.Configuration;

import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpTest {
  @BeforeClass
  public static void start() throws Exception {
    startIDE();
  }

  /**
   * Returns "" while no viewer is showing, so the endsWith conditions stay false until the page
   * loads.
   */
  private static String helpPage() {
    for (Frame f : Frame.getFrames())
      if (f.isShowing() && f instanceof JFrame && find(((JFrame) f).getContentPane(), JEditorPane.class) != null)
        return ((JEditorPane) find(((JFrame) f).getContentPane(), JEditorPane.class)).getPage().toString();
    return "";
  }

  /** The manual opens in the built-in viewer. */
  @Test
  public void manualOpensInViewer() throws Exception {
    action("help");
    waitFor(new Callable() { public Object call() { return helpPage().endsWith("/doc/index.html"); } });
    // a browser command is given the manual's address, which holds a space, as one argument
    File dir = Files.createTempDirectory("lispide help").toFile();
    // The script writes its first argument to a temporary file and then moves it onto out, so out
    // appears only when it is complete.
    File browser = new File(dir, "browser");
    final File out = new File(dir, "out");
    FileWriter w = new FileWriter(browser);
    w.write("#!/bin/sh\necho \"$1\" > \"$0.tmp\" && mv \"$0.tmp\" \"" + out + "\"\n");
    w.close();
    browser.setExecutable(true);
    // The install folder and browser setting are restored in finally, so later help requests use
    // the real manual and helpbrowser is "native" again.
    String install = Configuration.installDirectory;
    Configuration.installDirectory = dir.getPath();
    Configuration.helpbrowser = browser.getPath();
    try {
      action("help");
      waitFor(new Callable() { public Object call() { return out.exists(); } });
    } finally {
      Configuration.installDirectory = install;
      Configuration.helpbrowser = "native";
    }
    // echo adds the trailing newline, and the space in dir stays unencoded because the whole
    // address reached the script as "$1".
    assertEquals("file:" + dir + "/doc/index.html\n", new String(Files.readAllBytes(out.toPath())));
  }

  /** With the stand-in HyperSpec, the operator at the cursor opens its page. */
  @Test
  public void hyperSpecPageOfOperatorAtCursor() throws Exception {
    // The stub HyperSpec folder is resolved against the working directory of the test run.
    HyperSpec.setHyperSpecDirectory(new File("stubs/HyperSpec").getAbsolutePath());
    final CodeEditor editor = openEditor("(mapcar #'car x)");
    Thread.sleep(500);
    // Offset 3 in "(mapcar #'car x)" lies inside "mapcar", after the sleep has given the parser
    // time to finish.
    onEdt(new Runnable() { public void run() { editor.cursor.setCursor(3); } });
    action("hyperspecsymbol");
    waitFor(new Callable() { public Object call() { return helpPage().endsWith("/Body/f_mapcar.htm"); } });
  }

  /** The start of a name defined in the file is offered, and taking the hint completes it. */
  @Test
  public void hintCompletesDefinedName() throws Exception {
    File file = new File(Files.createTempDirectory("lispide-hint").toFile(), "h.lisp");
    FileWriter w = new FileWriter(file);
    w.write("(defun quuxly () 1)\n(quu)\n");
    w.close();
    final CodeEditor editor = Main.openFile(file);
    final File defined = file;
    waitFor(new Callable() {
      // The hint can only offer names the explorer has recorded, so the test first waits for the
      // file's single defun to appear there.
      public Object call() { return IDE.Explorer.Explorer.getDefinitionInfos(defined, new String[] { "defun" }).length == 1; }
    });
    // "(defun quuxly () 1)\n" is 20 characters, so offset 24 is just after "(quu", which is the
    // prefix the hint completes.
    onEdt(new Runnable() { public void run() { editor.cursor.setCursor(24); } });
    waitFor(new Callable() {
      public Object call() {
        HintWindow hint = (HintWindow) find(Main.frame.getLayeredPane(), HintWindow.class);
        return hint != null && "quuxly".equals(((JList) find(hint, JList.class)).getSelectedValue());
      }
    });
    action("takehint");
    // Taking the hint replaces the prefix "quu" with "quuxly" and keeps the closing parenthesis.
    assertEquals("(defun quuxly () 1)\n(quuxly)\n", text(editor));
  }
}
