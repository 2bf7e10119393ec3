/*
 * Tests the project explorer against temporary folders on disk: the tree of projects, files and
 * definitions, file creation from a popup, added file extensions, and project-wide search and
 * replace. start writes a.lisp and sub/b.cl and registers the folder as a project that the tests
 * share. Tests read the tree through fileNode and defines and poll with waitFor until it shows
 * what they expect. Actions that open modal dialogs are started with actionLater, and the dialog
 * is then found by its title.
 */
package IDE.Explorer;

import static IDE.IdeTestSupport.*;
import static org.junit.Assert.*;

import IDE.Main;
import IDE.CodeEditor.CodeEditor;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class ExplorerTest {
  /**
   * The project folder and its explorer node, made once in start and used by every test here.
   */
  private static File dir;
  private static ProjectNode project;

  @BeforeClass
  public static void start() throws Exception {
    startIDE();
    dir = Files.createTempDirectory("lispide-project").toFile();
    write(new File(dir, "a.lisp"), "(defun alpha (x) x)\n");
    new File(dir, "sub").mkdir();
    write(new File(dir, "sub/b.cl"), "(defun beta () 1)\n");
    onEdt(new Runnable() { public void run() { Explorer.addProject(dir.getPath()); } });
    // The project just added is taken to be the last one that getProjects returns.
    project = Explorer.getProjects()[Explorer.getProjects().length - 1];
  }

  private static void write(File file, String text) throws Exception {
    FileWriter w = new FileWriter(file);
    w.write(text);
    w.close();
  }

  /**
   * Returns the first direct child that is a FileNode with that text, or null. Files in subfolders
   * are not reached from the project node itself.
   */
  private static FileNode fileNode(ExplorerNode parent, String name) {
    for (int i = 0; i < parent.getChildCount(); i++)
      if (parent.getChildAt(i) instanceof FileNode && ((FileNode) parent.getChildAt(i)).getText().equals(name))
        return (FileNode) parent.getChildAt(i);
    return null;
  }

  /**
   * Looks two levels below the file node and casts each grandchild to DefinitionNode. A null file
   * gives false, so a file not yet in the tree simply counts as not defining name.
   */
  private static boolean defines(FileNode file, String name) {
    for (int i = 0; file != null && i < file.getChildCount(); i++)
      for (int j = 0; j < file.getChildAt(i).getChildCount(); j++)
        if (((DefinitionNode) file.getChildAt(i).getChildAt(j)).getText().equals(name)) return true;
    return false;
  }

  /** The project shows its file with the defun, and saving a change updates the definitions. */
  @Test
  public void projectShowsFileAndDefinitionsAfterSave() throws Exception {
    waitFor(new Callable() { public Object call() { return defines(fileNode(project, "a.lisp"), "alpha"); } });
    final CodeEditor editor = Main.openFile(new File(dir, "a.lisp"));
    // The inserted "(defun gamma () 2)\n" is 19 characters long, which is why removing offsets 0
    // to 19 later takes exactly that defun away.
    onEdt(new Runnable() { public void run() { editor.insertStringAt("(defun gamma () 2)\n", 0); } });
    // The tree reflects the editor's text only once it is saved, so the wait after each save sees
    // the new definitions.
    action("save");
    waitFor(new Callable() { public Object call() { return defines(fileNode(project, "a.lisp"), "gamma"); } });
    // gamma, after alpha in the tree, goes when its defun does
    onEdt(new Runnable() { public void run() { editor.getDocument().remove(0, 19); } });
    action("save");
    waitFor(new Callable() { public Object call() { return !defines(fileNode(project, "a.lisp"), "gamma"); } });
  }

  /** New File in a project's popup creates the file on disk and in the tree. */
  @Test
  public void newFilePopupCreatesFile() throws Exception {
    onEdt(new Runnable() {
      public void run() {
        JPopupMenu menu = new JPopupMenu();
        // The first item of the first submenu creates a file with one of the known extensions and
        // asks for its name on the question line, which answer then fills.
        FileExtensions.addCreateFilePopups(menu, project);
        ((JMenu) menu.getComponent(0)).getItem(0).doClick();
      }
    });
    answer("fresh", KeyEvent.VK_ENTER);
    // Either extension is accepted, so the test holds whichever one comes first in the submenu.
    assertTrue(new File(dir, "fresh.lisp").exists() || new File(dir, "fresh.lsp").exists());
    assertTrue(fileNode(project, "fresh.lisp") != null || fileNode(project, "fresh.lsp") != null);
  }

  /** An extension added in the extensions dialog is kept and its files are listed. */
  @Test
  public void addedExtensionListsItsFiles() throws Exception {
    // The dialog is modal, so it is opened with invokeLater, which does not block the test thread;
    // window then polls for it.
    actionLater("fileextensions");
    final Window dialog = window("Edit extensions");
    onEdt(new Runnable() {
      public void run() {
        button(dialog, "Add").doClick();
        JTable table = (JTable) find(dialog, JTable.class);
        // Add appends an empty row, so the last row receives the extension and the parser class
        // name.
        int row = table.getRowCount() - 1;
        table.getModel().setValueAt("cl", row, 0);
        table.getModel().setValueAt("IDE.CodeEditor.Parser.LispParser", row, 1);
        button(dialog, "Ok").doClick();
      }
    });
    // Once "cl" is registered, createParser returns a parser for any .cl file.
    assertNotNull(FileExtensions.createParser(new File("x.cl"), false));
    // Adding sub as a project of its own puts b.cl among the project's direct children, where
    // fileNode looks.
    onEdt(new Runnable() { public void run() { Explorer.addProject(new File(dir, "sub").getPath()); } });
    final ProjectNode sub = Explorer.getProjects()[Explorer.getProjects().length - 1];
    waitFor(new Callable() { public Object call() { return defines(fileNode(sub, "b.cl"), "beta"); } });
  }

  /** Replace All over a project replaces at the offsets of an open file's changed document. */
  @Test
  public void replaceAllInOpenChangedFile() throws Exception {
    // A separate folder keeps this replace from changing the files in dir that the other tests
    // use.
    final File other = Files.createTempDirectory("lispide-open-project").toFile();
    write(new File(other, "d.lisp"), "(defun delta () 4)\n");
    // a file that is not open, with a character of two bytes
    write(new File(other, "e.lisp"), ";; \u00e9\n(defun delta2 () 5)\n");
    onEdt(new Runnable() { public void run() { Explorer.addProject(other.getPath()); } });
    final ProjectNode node = Explorer.getProjects()[Explorer.getProjects().length - 1];
    waitFor(new Callable() { public Object call() { return fileNode(node, "d.lisp") != null && fileNode(node, "e.lisp") != null; } });
    final CodeEditor[] editor = new CodeEditor[1];
    onEdt(new Runnable() {
      public void run() {
        editor[0] = Main.openFile(new File(other, "d.lisp"));
        // The open document gains ";; c\n", 5 characters, so each match lies 5 characters later
        // than on disk. The expected text shows that the replace works from the document and not
        // from the file.
        editor[0].insertStringAt(";; c\n", 0);
      }
    });
    actionLater("searchdialog");
    final Window dialog = window("Search");
    onEdt(new Runnable() {
      public void run() {
        ((JTextField) find(dialog, JTextField.class)).setText("delta");
        button(dialog, "Search all project files").doClick();
        ((javax.swing.JComboBox) find(dialog, javax.swing.JComboBox.class)).setSelectedItem(node.getText());
        button(dialog, "Search").doClick();
        // The replacement field is taken as the fourth component of the panel that holds the
        // search text field.
        Container fields = find(dialog, JTextField.class).getParent();
        ((JTextField) fields.getComponent(3)).setText("z");
        button(dialog, "Replace All").doClick();
        dialog.dispose();
      }
    });
    assertEquals(";; c\n(defun z () 4)\n", text(editor[0]));
    // The file is decoded with the default charset, as FileWriter wrote it, and only the tail
    // after the first line is checked.
    String e = new String(Files.readAllBytes(new File(other, "e.lisp").toPath()));
    // "delta2" contains "delta", so replacing it yields "z2" and shows the match after the
    // two-byte character was found at the right place.
    assertTrue(e, e.endsWith("\n(defun z2 () 5)\n"));
  }

  /** The search dialog's "Search all project files" finds a match in a project's file. */
  @Test
  public void searchAllProjectFiles() throws Exception {
    waitFor(new Callable() { public Object call() { return fileNode(project, "a.lisp") != null; } });
    actionLater("searchdialog");
    final Window dialog = window("Search");
    onEdt(new Runnable() {
      public void run() {
        ((JTextField) find(dialog, JTextField.class)).setText("alpha");
        button(dialog, "Search all project files").doClick();
        javax.swing.JComboBox projects = (javax.swing.JComboBox) find(dialog, javax.swing.JComboBox.class);
        // Index 0 selects the first project in the list, and the row checked below expects a.lisp
        // of dir.
        projects.setSelectedIndex(0);
        button(dialog, "Search").doClick();
      }
    });
    // The table is read after invokeAndWait returned, so the clicks have been handled. Column 1 of
    // a result row holds the file's canonical path.
    JTable table = (JTable) find(dialog, JTable.class);
    assertTrue(table.getRowCount() >= 1);
    assertEquals(new File(dir, "a.lisp").getCanonicalPath(), table.getModel().getValueAt(0, 1));
    onEdt(new Runnable() { public void run() { dialog.dispose(); } });
  }
}
