package IDE;

import static IDE.IdeTestSupport.*;
import static org.junit.Assert.*;

import IDE.CodeEditor.CodeEditor;
import IDE.Configuration.Configuration;
import IDE.Configuration.DeadKeySequence;
import IDE.WorkArea.WorkArea;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The editing, document, search and preference actions, run as Main registers them. */
public class ActionsTest {
  @BeforeClass
  public static void start() throws Exception {
    startIDE();
  }

  private static int editorsOn(CodeEditor editor) {
    int n = 0;
    for (IDE.CodeEditor.CodeDocument d : WorkArea.getDocuments()) if (d == editor.getDocument()) n++;
    return n;
  }

  /** Open a file through the chooser, edit it and save it. */
  @Test
  public void openAndSave() throws Exception {
    final File file = new File(Files.createTempDirectory("lispide-open").toFile(), "o.lisp");
    FileWriter w = new FileWriter(file);
    w.write("(a\n x\t(b))\n");
    w.close();
    actionLater("open");
    final Window dialog = window("Open");
    onEdt(new Runnable() {
      public void run() {
        JFileChooser chooser = (JFileChooser) find(dialog, JFileChooser.class);
        chooser.setSelectedFile(file);
        chooser.approveSelection();
      }
    });
    Thread.sleep(300);
    CodeEditor editor = Main.currentEditor();
    assertEquals(file.getCanonicalPath(), editor.getLongName());
    type(editor, "b");
    action("save");
    // the tab runs to column 8 of its line
    assertEquals("b(a\n x      (b))\n", new String(Files.readAllBytes(file.toPath())));
    assertFalse(editor.getDocument().isModified());
    // a file that can't be written keeps the document modified
    editor.getDocument().setFile(new File(file, "no.lisp"));
    type(editor, "c");
    action("save");
    assertTrue(editor.getDocument().isModified());
  }

  /** Close removes the current editor. Split shows one document in two editors. */
  @Test
  public void closeAndSplit() throws Exception {
    final CodeEditor editor = openEditor("(a)");
    onEdt(new Runnable() { public void run() { editor.getDocument().setModified(false); } });
    action("splitvertical");
    assertEquals(2, editorsOn(editor));
    action("close");
    assertEquals(1, editorsOn(editor));
  }

  /**
   * In a split whose two halves are splits, Close closes the current editor of the second
   * half, and the pane left in that half takes its top slot.
   */
  @Test
  public void closeInNestedSplits() throws Exception {
    final CodeEditor editor = openEditor("(a)");
    onEdt(new Runnable() { public void run() { editor.getDocument().setModified(false); } });
    action("splitvertical");
    action("splitvertical");
    final javax.swing.JSplitPane outer = (javax.swing.JSplitPane) editor.getCodePane().getParent().getParent();
    onEdt(new Runnable() { public void run() { Main.setCurrent(((IDE.CodeEditor.CodePane) outer.getBottomComponent()).getEditor()); } });
    action("splitvertical");
    final javax.swing.JSplitPane half = (javax.swing.JSplitPane) outer.getBottomComponent();
    final java.awt.Component left = half.getBottomComponent();
    assertEquals(4, editorsOn(editor));
    action("close");
    assertEquals(3, editorsOn(editor));
    assertSame(left, half.getTopComponent());
  }

  /** Close All asks about a changed document and, declined, closes nothing. */
  @Test
  public void closeAllKeepsDeclinedChanges() throws Exception {
    CodeEditor editor = openEditor("(a)");
    actionLater("closeall");
    // every changed document of the work area is asked about, then the warning
    final boolean[] warned = new boolean[1];
    for (int i = 0; i < 100 && !warned[0]; i++) {
      Thread.sleep(100);
      onEdt(new Runnable() {
        public void run() {
          for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof java.awt.Dialog && button(w, "No") != null) {
              warned[0] = ((java.awt.Dialog) w).getTitle().equals("Exit Warning");
              button(w, "No").doClick();
            }
        }
      });
    }
    assertTrue(warned[0]);
    assertEquals(1, editorsOn(editor));
    assertTrue(editor.getDocument().isModified());
  }

  /** After Show Another Document the shown document is the current one, so Split splits it. */
  @Test
  public void splitAfterShowAnotherDocument() throws Exception {
    final CodeEditor shown = openEditor("(a)");
    openEditor("(b)");
    actionLater("replaceeditor");
    final Window dialog = window("Choose a document");
    onEdt(new Runnable() {
      public void run() {
        ((javax.swing.JList) find(dialog, javax.swing.JList.class)).setSelectedValue(shown, false);
        button(dialog, "Ok").doClick();
      }
    });
    action("splitvertical");
    assertEquals(3, editorsOn(shown));
  }

  /** Keys move the cursor and edit. */
  @Test
  public void keysMoveAndEdit() throws Exception {
    CodeEditor editor = openEditor("(abc)\n(de)");
    press(editor, KeyEvent.VK_RIGHT, 0);
    press(editor, KeyEvent.VK_RIGHT, 0);
    press(editor, KeyEvent.VK_DOWN, 0);
    assertEquals(8, editor.cursor.cursorOffset());
    press(editor, KeyEvent.VK_BACK_SPACE, 0);
    press(editor, KeyEvent.VK_DELETE, 0);
    press(editor, KeyEvent.VK_ENTER, 0);
    assertEquals("(abc)\n(\n)", text(editor));
    press(editor, KeyEvent.VK_END, KeyEvent.CTRL_MASK);
    assertEquals(9, editor.cursor.cursorOffset());
  }

  /** Undo restores the text, redo applies the change again. */
  @Test
  public void undoRedo() throws Exception {
    CodeEditor editor = openEditor("(a)");
    type(editor, "x");
    action("undo");
    assertEquals("(a)", text(editor));
    action("redo");
    assertEquals("x(a)", text(editor));
  }

  /** Tab indents a nested line; reformat lays the form out again. */
  @Test
  public void indentAndReformat() throws Exception {
    final CodeEditor editor = openEditor("(defun f (x)\nx)");
    Thread.sleep(500);
    onEdt(new Runnable() { public void run() { editor.cursor.setCursor(13); } });
    press(editor, KeyEvent.VK_TAB, 0);
    assertEquals("(defun f (x)\n  x)", text(editor));
    onEdt(new Runnable() { public void run() { editor.getDocument().replace(13, 2, "   "); } });
    Thread.sleep(500);
    action("reformatdocument");
    assertEquals("(defun f (x)\n  x)", text(editor));
    Thread.sleep(500);
    action("reformatdocument");
    action("undo");
    assertEquals("(defun f (x)\n  x)", text(editor));
    onEdt(new Runnable() { public void run() { editor.getDocument().setReadOnly(true); } });
    Thread.sleep(500);
    action("reformatdocument");
    assertEquals("(defun f (x)\n  x)", text(editor));
    // the else branch of an if whose test is a vector
    final CodeEditor vector = openEditor("(if #(100 200) a\nb)");
    Thread.sleep(500);
    onEdt(new Runnable() { public void run() { vector.cursor.setCursor(17); } });
    press(vector, KeyEvent.VK_TAB, 0);
    assertEquals("(if #(100 200) a\n  b)", text(vector));
    openEditor("(unless (a)\nb)");
    Thread.sleep(500);
    action("reformatdocument");
    assertEquals("(unless (a) b)", text(Main.currentEditor()));
  }

  /** Rename changes the call sites of a definition. */
  @Test
  public void renameChangesCallSite() throws Exception {
    final CodeEditor editor = openEditor("(defun g (x) x)\n(g 1)\n");
    Thread.sleep(500);
    onEdt(new Runnable() { public void run() { editor.cursor.setCursor(7); } });
    action("rename");
    answer("h", KeyEvent.VK_ENTER);
    assertTrue(text(editor), text(editor).contains("(h 1)"));
  }

  /** A dead-key sequence types its character. */
  @Test
  public void deadKeySequenceTypesCharacter() throws Exception {
    Object[] args = new Object[82];
    args[0] = new Character('\u00e9');
    args[1] = new Integer(2);
    for (int i = 0; i < 20; i++) {
      args[2 + 4 * i] = new Integer(i == 0 ? KeyEvent.VK_QUOTE : i == 1 ? KeyEvent.VK_E : 0);
      args[3 + 4 * i] = new Integer(i < 2 ? KeyEvent.ALT_MASK : 0);
      args[4 + 4 * i] = new Integer(i == 0 ? '\'' : i == 1 ? 'e' : 0);
      args[5 + 4 * i] = Boolean.valueOf(i >= 2);
    }
    for (java.lang.reflect.Method m : DeadKeySequence.class.getMethods())
      if (m.getName().equals("addDeadKeySequence")) m.invoke(null, args);
    DeadKeySequence.compileKeySequences();
    CodeEditor editor = openEditor("");
    press(editor, KeyEvent.VK_QUOTE, KeyEvent.ALT_MASK, '\'');
    press(editor, KeyEvent.VK_E, KeyEvent.ALT_MASK, 'e');
    assertEquals("\u00e9", text(editor));
    // in the dialog, editing moves from one cell to another, then the columns change places
    actionLater("specialcharacters");
    final Window dialog = window("Manage special characters");
    final JTable table = (JTable) find(dialog, JTable.class);
    final int[] editors = new int[1];
    onEdt(new Runnable() {
      public void run() {
        int before = table.getComponentCount();
        table.editCellAt(0, 0);
        table.editCellAt(0, 1);
        editors[0] = table.getComponentCount() - before;
        table.getCellEditor().stopCellEditing();
        table.moveColumn(0, 1);
        table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
        dialog.dispose();
      }
    });
    assertEquals(1, editors[0]);
  }

  /** A two-key sequence runs its action. */
  @Test
  public void twoKeySequenceRunsAction() throws Exception {
    CodeEditor editor = openEditor("(a)");
    press(editor, KeyEvent.VK_K, KeyEvent.CTRL_MASK);
    assertEquals(1, editorsOn(editor));
    press(editor, KeyEvent.VK_2, 0);
    assertEquals(2, editorsOn(editor));
  }

  /** Cancel in the key-bindings dialog keeps the binding that was being edited. */
  @Test
  public void keyBindingsCancelKeepsBinding() throws Exception {
    CodeEditor editor = openEditor("(a)");
    actionLater("keybindings");
    final Window dialog = window("Modify keymap for mode basic (press F1 to clear KeySequence)");
    final JTable table = (JTable) find(dialog, JTable.class);
    onEdt(new Runnable() {
      public void run() {
        for (int row = 0; row < table.getRowCount(); row++)
          if (String.valueOf(table.getValueAt(row, 1)).equals("<Ctrl-Z>")) table.editCellAt(row, 1);
      }
    });
    press(table.getEditorComponent(), KeyEvent.VK_Y, KeyEvent.CTRL_MASK);
    onEdt(new Runnable() { public void run() { button(dialog, "Cancel").doClick(); } });
    type(editor, "x");
    press(editor, KeyEvent.VK_Z, KeyEvent.CTRL_MASK);
    assertEquals("(a)", text(editor));
  }

  /** A boolean preference toggles its Configuration field. */
  @Test
  public void booleanPreferenceToggles() throws Exception {
    boolean before = Configuration.characterCompletion;
    action("charactercompletion");
    assertEquals(!before, Configuration.characterCompletion);
    action("charactercompletion");
    assertEquals(before, Configuration.characterCompletion);
    // a choice dialog shows the current value, a string read from the settings
    Configuration.helpbrowser = new String("firefox");
    actionLater("helpbrowser");
    final Window dialog = window("");
    final Object[] selected = new Object[1];
    onEdt(new Runnable() {
      public void run() {
        selected[0] = ((javax.swing.JList) find(dialog, javax.swing.JList.class)).getSelectedValue();
        button(dialog, "Cancel").doClick();
      }
    });
    Configuration.helpbrowser = "native";
    assertEquals("firefox", selected[0]);
  }

  /** Incremental search moves to the match while typing. */
  @Test
  public void incrementalSearchMovesToMatch() throws Exception {
    CodeEditor editor = openEditor("(abc xyz abc)");
    action("isearchforward");
    answer("xy", 0);
    assertEquals(5, editor.cursor.cursorOffset());
    press(questionField(), KeyEvent.VK_ESCAPE, 0);
  }

  /** Search and replace replaces the match and moves on. */
  @Test
  public void searchAndReplaceReplaces() throws Exception {
    CodeEditor editor = openEditor("(abc xyz abc)");
    action("searchreplace");
    answer("abc", KeyEvent.VK_ENTER);
    answer("Q", KeyEvent.VK_ENTER);
    assertEquals("(Q xyz abc)", text(editor));
    // a replacement that begins with the search text is passed over
    answer("abcd", KeyEvent.VK_ENTER);
    answer("abcd", KeyEvent.VK_ENTER);
    assertEquals("(Q xyz abcd)", text(editor));
    press(questionField(), KeyEvent.VK_ESCAPE, 0);
  }

  /** The search dialog finds the matches of a regular expression and replace all rewrites them. */
  @Test
  public void searchDialogFindsAndReplacesAll() throws Exception {
    CodeEditor editor = openEditor("(a1c b a22c)");
    action("searchdialog");
    final Window dialog = window("Search");
    onEdt(new Runnable() {
      public void run() {
        ((JTextField) find(dialog, JTextField.class)).setText("a[0-9]+c");
        button(dialog, "Regular expression search").doClick();
        button(dialog, "Search").doClick();
      }
    });
    assertEquals(2, ((JTable) find(dialog, JTable.class)).getRowCount());
    onEdt(new Runnable() {
      public void run() {
        Container fields = find(dialog, JTextField.class).getParent();
        ((JTextField) fields.getComponent(3)).setText("Z");
        button(dialog, "Replace All").doClick();
        dialog.dispose();
      }
    });
    assertEquals("(Z b Z)", text(editor));
  }
}
