package IDE.WorkArea;

import IDE.CodeEditor.CodeDocument;
import IDE.CodeEditor.CodeEditor;
import IDE.CodeEditor.CodePane;
import IDE.Configuration.XMLConfigClass;
import IDE.Configuration.XMLConfigMethod;
import IDE.IIDEAddin;
import IDE.Interaction.DebugCodePane;
import IDE.Main;
import IDE.Utilities.Util;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.Writer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * handles the work area, this is a number of tabs, each containing a work pane
 * a work pane contains 1 or more splittable editors
 */

public class WorkArea extends JTabbedPane implements ChangeListener, IIDEAddin, MouseListener {
  /**
   * Every open editor across all work panes, in no particular tab order. Several editors may share
   * one document.
   */
  private static Vector editors = new Vector ();

  private static WorkArea workarea;
  private static CodeEditor currentEditor;

  private WorkArea() {
    addChangeListener(this);
    addMouseListener(this);
    workarea = this;
    setFocusable(false);
  }

  public static WorkArea createWorkArea() {
    // Only one instance ever exists. The constructor stores itself in workarea, which the static
    // methods depend on.
    if (workarea != null) return workarea;
    return new WorkArea();
  }

  /**
   * selects the work pane containing the editor
   */
  public static void selectWorkPaneContainingEditor(CodeEditor editor) {
    // Assumes every tab component is a WorkPane and that createWorkArea has already run. If no
    // pane holds the editor, nothing changes.
    int m = workarea.getComponentCount();
    for (int i = 0; i < m; i++) {
      if (((WorkPane)workarea.getComponentAt(i)).containsEditor(editor)) {
        // Detach the change listener while the tab is switched, so stateChanged does not reset the
        // current editor to the pane's first editor. The given editor is kept instead.
        workarea.removeChangeListener(workarea);
        workarea.setSelectedIndex(i);
        workarea.addChangeListener(workarea);
        currentEditor = editor;
        break;
      }
    }
  }

  /**
   * close all editors that have this file open
   */
  public static void removeCodePanes(File file) {
    // Index only advances when nothing is removed, because removing shifts the next editor into
    // slot i.
    int i = 0;
    while (i < editors.size()) {
      CodeEditor editor = (CodeEditor)editors.elementAt(i);
      if (Util.getCanonicalFileName(editor.getDocument().getFile()).compareTo(Util.getCanonicalFileName(file)) == 0) {
        if (editor == currentEditor) currentEditor = null;
        editors.remove(i);
        // Main.setCurrent(editor) runs before each close, so each workpane.close acts on the
        // matching editor.
        for (int j = 0; j < workarea.getComponentCount(); j++) {
          Main.setCurrent(editor);
          WorkPane workpane = (WorkPane)workarea.getComponent(j);
	  workpane.close();
        }
      } else {
        i++;
      }
    }
    refreshTitles();
  }

  /**
   * create new pane
   */
  public static void addPane(CodePane cp) {
    CodeEditor e = cp.getEditor();
    WorkPane workpane = new WorkPane(cp);
    editors.add(e);
    workarea.addTab(e.getName(), workpane);
    workarea.setSelectedComponent(workpane);
    refreshTitles();
  }

  protected static void addEditor(CodeEditor e) {
    if (editors.indexOf(e) == -1)
      editors.addElement(e);
  }

  /**
   * split the selected work pane
   */
  public void split(int commandID) {
    WorkPane workpane = (WorkPane)this.getSelectedComponent();
    if (workpane != null) {
      workpane.split(commandID, editors);
      refreshTitles();
    }
  }

  public void stateChanged(ChangeEvent e) {
   setSelectedWorkpaneCurrent();
  }

  private void setSelectedWorkpaneCurrent() {
    WorkPane workpane = (WorkPane)this.getSelectedComponent();
    if (workpane != null) {
      Main.setCurrent(workpane.getFirstEditor());
    } else {
      Main.setCurrent(null);
    }
  }

  /**
   * refresh the tab titles and tooltips
   */
  public static void refreshTitles() {
    int m = workarea.getTabCount();
    for (int i = 0; i < m; i++) {
      WorkPane workpane = (WorkPane)workarea.getComponentAt(i);
        workarea.setTitleAt(i, workpane.getShortTitle());
        workarea.setToolTipTextAt(i, workpane.getLongTitle());
    }
  }

  public void replaceEditor() {
    WorkPane workpane = (WorkPane)this.getSelectedComponent();
    if (workpane != null) {
      workpane.replaceEditor(editors);
      refreshTitles();
    }
  }

  public static void close() {
    WorkPane workpane = (WorkPane)workarea.getSelectedComponent();
    if (workpane != null) {
      workpane.close();
      refreshTitles();
    }
  }

  public void closeAll() {
    if (!saveAll()) return;
    currentEditor = null;
    // removeWorkPaneContaining removes the editor from the list, so always take the first one
    while (editors.size() > 0) {
      CodeEditor e = (CodeEditor)editors.elementAt(0);
      e.closeEditor();

      // remove panes
      removeWorkPaneContaining(e);
    }
    // removeWorkPaneContaining does not reach the panes of nested splits, and a tab change on the
    // way may have made one of their closed editors current
    removeAll();
    currentEditor = null;
  }

  /**
   * called before exit to see if all changes are saved, asks whether to proceed if not
   * @return false if the user does not want to proceed
   */
  public boolean saveAll() {
    Vector processedDocuments = new Vector();
    boolean notsaved = false;
    // Several editors can share a document. Each document is asked to save only once, so the user
    // is prompted once per document.
    for (int i = 0; i < editors.size(); i++) {
      CodeEditor e = (CodeEditor)editors.elementAt(i);
      if (!processedDocuments.contains(e.getDocument()))
        if (!e.ensureSaved())
          notsaved = true;
      processedDocuments.add(e.getDocument());
    }

    // dialog to warn about unsaved
    if (notsaved) {
      if (JOptionPane.showConfirmDialog(null, "Not all changes are saved, proceed with exit ?", 
          "Exit Warning", JOptionPane.YES_NO_OPTION) ==  JOptionPane.YES_OPTION) 
        return true;
      else
        return false;
    } else {
      return true;
    }
  }

  /**
   * remove the editor from the state
   */
  public static void removeEditor(CodeEditor e) {
    if (currentEditor == e)
      currentEditor = null;
    editors.remove(e);
  }

  /**
   * remove the work pane containing the editor
   */
  public static void removeWorkPaneContaining(CodeEditor e) {
    // Runs even if no pane holds the editor, so the editor list is always updated.
    editors.remove(e);
    for (int i = 0; i < workarea.getComponentCount(); i++) {
      WorkPane pane = (WorkPane)workarea.getComponentAt(i);
      if (pane.containsEditor(e)) {
        if (e == currentEditor)
          currentEditor = null;
        pane.removePane(e);
      }
    }
  }

  /**
   * public accessor for the Swing method
   */
  public static void removePane(JComponent jc) {
    workarea.remove(jc);
  }

  public void saveState(Writer writer) {
    // close all debug code panes
    int i = 0;
    // Debug panes are dropped before saving, so they are not written to the stored state. As in
    // removeCodePanes, i only advances when nothing was removed.
    while (i < editors.size()) {
      if (((CodeEditor)editors.elementAt(i)).getCodePane() instanceof DebugCodePane) {
        removeWorkPaneContaining((CodeEditor) editors.elementAt(i));
      } else {
        i++;
      }
    }

    XMLConfigClass cl = new XMLConfigClass(this.getClass().getName());
    for (i = 0; i < this.getTabCount(); i++) {
      // The method name must match addWorkPane, because the restore replays it for each tab.
      XMLConfigMethod method = new XMLConfigMethod("addWorkPane"); // NOI18N
      method.addArgument(((WorkPane)getComponentAt(i)).createStateWorkPaneObject());
      cl.addMethod(method);
    }

    cl.serialize(writer);
  }

  /**
   * add workpane when the saved state is restored (see saveState)
   */
  public static void addWorkPane(WorkPane workpane) {
    workarea.addTab(workpane.getShortTitle(), workpane);
    // Restored panes register their editors in the shared list through updateEditors.
    workpane.updateEditors(editors);
  }

  public static CodeDocument[] getDocuments() {
    int m = editors.size();
    CodeDocument[] result = new CodeDocument[m];

    for (int i = 0; i < m; i++)
      result[i] = ((CodeEditor) editors.elementAt(i)).getDocument();

    return result;
  }

  public static CodeEditor getEditorForLongName(String fullname) {
    CodeDocument[] dox = getDocuments();
    for (int i = 0; i < dox.length; i++) {
      CodeEditor e =  dox[i].getCodeEditor();
      if ((e != null) && (e.getLongName().compareTo(fullname) == 0)) {
        return e;
      }
    }
    return null;
  }
  
  /** 
   * get the editor for a certain file
   * @param file the file
   * @return the Editor, null if not found
   */
  public static CodeEditor getEditorForFile(File file) {
    CodeDocument[] dox = getDocuments();
    for (int i = 0; i < dox.length; i++) {
      // The file and document may be null, which is why both are checked.
      if (dox[i] != null) {
        if ((dox[i].getFile() != null) &&
            (Util.getCanonicalFileName(dox[i].getFile()).compareTo(Util.getCanonicalFileName(file)) == 0))
          return dox[i].getCodeEditor();
      }
    }
    return null;
  }

  public static boolean fileOpenByAnotherEditor(File file, CodeEditor editor) {
    int m = editors.size();
    for (int i = 0; i < m; i++) {
      if (((CodeEditor)editors.elementAt(i)).getDocument() != editor.getDocument()) {
        if (Util.FileEqual(file, ((CodeEditor)editors.elementAt(i)).getDocument().getFile()))
          return true;
      }
    }
    return false;
  }

  public void repaintAll() {
    WorkPane workpane = (WorkPane)this.getSelectedComponent();
    if (workpane != null)
      workpane.repaintAll();
  }

  public boolean isCurrent() {
    CodeEditor c = Main.currentEditor();
    return editors.contains(c);
  }

  public static CodeEditor getCurrentEditor() {
    return currentEditor;
  }

  /**
   * adds the editors of all work panes to the given vector
   */
  public void enumerateEditors(Vector cp) {
    int m = getComponentCount();
    for (int i = 0; i < m; i++)
      if (getComponentAt(i) instanceof WorkPane)
        ((WorkPane)getComponentAt(i)).enumerateEditors(cp);
  }

  public void next() {
    int n = getSelectedIndex();
    CodeEditor c = Main.currentEditor();

    if (n < 0 || c == null) return;

    int inext;
    CodeEditor[] ces = ((WorkPane) getComponentAt(n)).getEditors();

    // Finds the position of the current editor in the selected pane. If it is not found, inext
    // ends at ces.length and the loop moves on to the next tab.
    for(inext=0; inext<ces.length && ces[inext]!=c; inext++);

    inext++;

    if (inext<ces.length)
      Main.setCurrent(ces[inext]);
    else {
      n++;
        // Wraps around from the last tab to the first.
        if (n >= getComponentCount())
            n=0;

        if (n < getComponentCount())
            Main.setCurrent(((WorkPane) getComponentAt(n)).getFirstEditor());
    }
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  /**
   * Clicking a tab, even the tab already selected, makes its first editor current. A click on the
   * selected tab fires no stateChanged, so this covers that case.
   */
  public void mousePressed(MouseEvent e) {
    setSelectedWorkpaneCurrent();
  }

  public void mouseReleased(MouseEvent e) {
  }
}
