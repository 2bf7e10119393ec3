package IDE.WorkArea;

import IDE.CodeEditor.CodeCursor;
import IDE.CodeEditor.CodeEditor;
import IDE.CodeEditor.CodePane;
import IDE.CodeEditor.Parser.LispParser;
import IDE.CodeEditor.Parser.Parser;
import IDE.Configuration.XMLConfigObject;
import IDE.LinearFocusTraversalPolicy;
import IDE.Main;
import IDE.Utilities.Util;

import Install.OsSystem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

/**
 * This is a JSplitPane that contains only CodePanes and WorkPanes in the top and bottom JComponent.
 * Therefore a recursive structure arises. Multiple CodePanes can be viewed at the same time by
 * splitting up the root Component. Both JComponents can show the same document.
 */

public class WorkPane extends JSplitPane implements FocusListener {
  
  JComponent first;
  JComponent second = null;
  
  
  /**
   * Constructor for the WorkPane class.
   * @param pane the CodePane shown in the top component.
   */
  
  public WorkPane(CodePane pane) {
    // We split horizontally. 
    super(JSplitPane.VERTICAL_SPLIT);
    first = pane;
    add(pane);
    setDividerSize(3);
    setDividerLocation(.5);
    setResizeWeight(0.5);
    addFocusListener(this);
  }
  
  /**
   * Rebuilds a split from saved state; refreshTitles runs after both children are set.
   */
  public WorkPane(JComponent first, JComponent second, int orientation, int dividerlocation) {
    super(orientation);
    this.first = first;
    this.second = second;
    super.setTopComponent(first);
    super.setBottomComponent(second);
    setDividerSize(3);
    setDividerLocation(dividerlocation);
    // This WorkPane also listens.
    WorkArea.refreshTitles();
    addFocusListener(this);
  }
  
  public WorkPane(JComponent first, int orientation, int dividerlocation) {
    super(orientation);
    this.first = first;
    this.second = null;
    super.setTopComponent(first);
    setDividerSize(3);
    setDividerLocation(dividerlocation);
    // This WorkPane also listens.
    WorkArea.refreshTitles();
    addFocusListener(this);
  }
  
  // WorkSpaceObject can be a CodePaneState or a WorkPane.
  
  public WorkPane(Object first, int orientation, int dividerlocation) {
    super(orientation);
    this.first = getMember(first);
    this.second = null;
    super.setTopComponent(this.first);
    setDividerSize(3);
    setDividerLocation(dividerlocation);
    // This WorkPane also listens.
    WorkArea.refreshTitles();
    addFocusListener(this);
  }
  
  // WorkSpaceObject can be a CodePaneState or a WorkPane.
  
  public WorkPane(Object first, Object second, int orientation, int dividerlocation) {
    super(orientation);
    this.first = getMember(first);
    this.second = getMember(second);
    super.setTopComponent(this.first);
    super.setBottomComponent(this.second);
    setDividerSize(3);
    setDividerLocation(dividerlocation);
    // This WorkPane also listens.
    WorkArea.refreshTitles();
    addFocusListener(this);
  }
  
  /**
   * Builds a child component from a saved layout entry: a WorkPane is used as is, a CodePaneState
   * becomes a CodePane, anything else becomes an empty Lisp pane.
   */
  private JComponent getMember(Object object) {
    if (object instanceof WorkPane) {
      return (JComponent)object;                               // Just a tiny bit of recursion
    }
    else if (object instanceof CodePaneState) {
      String filename = ((CodePaneState)object).getFilename();
      Parser parser = ((CodePaneState)object).getParser();
      CodePane codepane;
      // An empty filename stands for an unsaved document; only panes loaded from a file register
      // their editor in the WorkArea.
      if (filename.length() == 0) {
        codepane = new CodePane(parser);                       // With empty content and a parser
      }
      else {
        codepane = CodePane.createCodePane(parser, new File(filename));   // With content from file and a parser
        WorkArea.addEditor(codepane.getEditor());                              // Register editor in the WorkArea
      }
      // Restores the cursor offset saved by createStateCodePaneObject.
      codepane.getEditor().cursor.setCursor(((CodePaneState)object).getCursorPosition());
      return codepane;
    }
    else {
      return new CodePane(new LispParser(true));
    }
  }
  
  /**
   * Returns true if one of the JComponents of this WorkPane contains an editor with
   * a certain document.
   * @param editor This editor will be searched in this WorkPane
   * @return true if editor found
   */

  public boolean containsEditor(CodeEditor editor) {
    if ((first instanceof CodePane) && (((CodePane)first).getEditor() == editor)) {
      return true;
    }
    else if ((second instanceof CodePane) && (((CodePane)second).getEditor() == editor)) {
      return true;
    }
    else if ((first instanceof WorkPane) && ((WorkPane)first).containsEditor(editor)) {
      return true;
    }
    else if ((second instanceof WorkPane) && ((WorkPane)second).containsEditor(editor)) {
      return true;
    }
    return false;
  }
  
  /**
   * Searches this pane's own CodePanes before recursing, so the innermost WorkPane that directly
   * holds the current editor is returned, or null if none does.
   */
  private WorkPane getFocussedWorkPane() {
    if ((first instanceof CodePane) && ((CodePane)first).getEditor().isCurrent()) {
      return this;
    }
    else if ((second instanceof CodePane) && ((CodePane)second).getEditor().isCurrent()) {
      return this;
    }
    // Search in recursion
    WorkPane result;
    if ((first instanceof WorkPane) && ((result = ((WorkPane)first).getFocussedWorkPane()) != null)) {
      return result;
    }
    else if ((second instanceof WorkPane) && ((result = ((WorkPane)second).getFocussedWorkPane()) != null)) {
      return result;
    }
    return null;
  }

  /**
   * Makes sure that all CodePanes in this WorkPane will be recolored and repainted.
   */
  
  public void repaintAll() {
    // first is assumed to be a CodePane or a WorkPane; null here would make the cast fail.
    if (first instanceof CodePane) {
      ((CodePane)first).revalidate();
      ((CodePane)first).refreshBackground();
      ((CodePane)first).initAndRepaintVisible();
    }
    else {
      ((WorkPane)first).repaintAll();
    }
    // second may be null when the pane is not split, so it is checked before recursing.
    if (second instanceof CodePane) {
      ((CodePane)second).revalidate();
      ((CodePane)second).refreshBackground();
      ((CodePane)second).initAndRepaintVisible();
    }
    else if (second != null) {
      ((WorkPane)second).repaintAll();
    }
  }

  /**
   * All editors that are child of this WorkPane will be returned in an array.
   * @return Editor array
   */

  public CodeEditor[] getEditors() {
    Vector editors = new Vector();
    getEditorsImp(editors);
    int count = editors.size();
    CodeEditor[] result = new CodeEditor[count];
    for(int i = 0; i < count; i++) {
      result[i] = (CodeEditor)editors.elementAt(i);
    }
    return result;
  }
  
  /**
   * Collects editors depth first, top or left before bottom or right; duplicates stay in.
   */
  private void getEditorsImp(Vector editors) {
    if (first instanceof CodePane) {
      editors.add(((CodePane)first).getEditor());
    }
    else {
      ((WorkPane)first).getEditorsImp(editors);
    }
    if (second instanceof CodePane) {
      editors.add(((CodePane)second).getEditor());
    }
    else if (second != null) {
      ((WorkPane)second).getEditorsImp(editors);
    }
  }

  /**
   * Replaces the editor that is visible in a CodePane component for another editor.
   * A dialog appears that shows a list of editors. Selecting an editor in the list
   * will change the visible editor.
   * @param editors A Vector containing all the editors in the WorkArea
   */

  public void replaceEditor(Vector editors) {
    // With no editors there is nothing to choose, so no dialog is opened.
    if (editors.size() > 0) {
      WorkPane workpane = getFocussedWorkPane();
      if (workpane != null) {
        workpane.replaceEditorDialog(editors);   // We have focus and open a dialog box
      }
    }
  }
  
  /**
   * Installs a clone of the chosen editor's CodePane, not the pane itself, so one document can
   * show in several places; the clone's editor is added to the list and becomes the current one.
   */
  final void replaceEditorImp(CodeEditor editor, Vector editors) {
    if ((first instanceof CodePane) && ((CodePane)first).getEditor().isCurrent()) {
      // The clone's editor is appended without a duplicate check, unlike updateEditors.
      CodePane codepane = editor.getCodePane().cloneCodePane();
      editors.add(codepane.getEditor());
      first = codepane;
      super.setTopComponent(codepane);
      Main.setCurrent(codepane.getEditor());
    }
    else if ((second instanceof CodePane) && ((CodePane)second).getEditor().isCurrent()) {
      CodePane codepane = editor.getCodePane().cloneCodePane();
      editors.add(codepane.getEditor());
      second = codepane;
      super.setBottomComponent(codepane);
      Main.setCurrent(codepane.getEditor());
    }
  }
  
  /**
   * The dialog is modal, so setVisible blocks until Ok or Cancel disposes it. The first entry is
   * selected beforehand, so Ok always has a value.
   */
  private void replaceEditorDialog(Vector editors) {
    final JDialog dialog = new JDialog();
    dialog.setTitle("Choose a document");
    dialog.setModal(true);
    final JPanel pane = new JPanel(new BorderLayout());
    final JPanel buttons = new JPanel();
    final JList list = new JList(editors);
    final JScrollPane scrollpane = new JScrollPane(list);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.setSelectedIndex(0);
    // Ok button
    final JButton ok = new JButton(new AbstractAction("Ok") {
      public void actionPerformed(ActionEvent ev) {
        replaceEditorImp((CodeEditor)list.getSelectedValue(), editors);
        dialog.setVisible(false);
        dialog.dispose();
      }
    });
    // Cancel button
    final JButton cancel = new JButton(new AbstractAction("Cancel") {
      public void actionPerformed(ActionEvent ev) {
        dialog.setVisible(false);
        dialog.dispose();
      }
    });
    // Buttons
    buttons.add(ok);
    buttons.add(cancel);
    // Build panel
    pane.add(scrollpane, BorderLayout.CENTER);
    pane.add(buttons, BorderLayout.SOUTH);
    // Focus
    LinearFocusTraversalPolicy policy = new LinearFocusTraversalPolicy(new Component[]{list, ok, cancel});
    pane.setFocusTraversalPolicy(policy);
    dialog.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent ev) {
        // The list takes the keyboard focus whenever the dialog gains focus, so a choice can be
        // made with the keyboard alone.
        list.grabFocus();
      }
      public void focusLost(FocusEvent ev) {}
    });
    dialog.getContentPane().add(pane);
    dialog.setSize(400, 500);
    dialog.setVisible(true);
  }

  /**
   * This method will split up the JComponents. If one JComponent contains a
   * WorkPane this will be further recursed.
   * @param orientation to split up horizontal or verticaly
   * @param editors A Vector containing all the editors in the WorkArea
   */

  public void split(int orientation, Vector editors) {
    WorkPane workpane = getFocussedWorkPane();
    if (workpane != null) {
      workpane.splitImp(orientation, editors);    // We have the focus and will split
    }
  }
  
  /**
   * Only the WorkPane that directly holds the current editor calls this, so exactly one of the two
   * branches below applies.
   */
  private void splitImp(int orientation, Vector editors) {
    // The first one, top or left, is selected
    if ((first instanceof CodePane) && ((CodePane)first).getEditor().isCurrent()) {
      CodePane codepane = (CodePane)first;
      // With one pane, this WorkPane splits in place and the clone becomes its second component.
      if (second == null) {                // Split a single viewed pane
        setOrientation(orientation);
        second = codepane.cloneCodePane();
        add(second);
        setDividerLocation(.5);
        setDividerSize(3);
        setOneTouchExpandable(true);
        // Invalidates forcing a resize
        resetToPreferredSizes();
      }
      else {                               // This workpane contains two panes
        // With two panes, the focused pane is wrapped in a new nested WorkPane with its clone, so
        // every WorkPane keeps at most two children.
        WorkPane workpane = new WorkPane(codepane);
        workpane.second = codepane.cloneCodePane();
        workpane.setOrientation(orientation);
        workpane.add(workpane.second);
        workpane.setDividerLocation(.5);
        workpane.setOneTouchExpandable(true);
        first = workpane;
        super.setTopComponent(workpane);
        setDividerLocation(.5);
        setDividerSize(3);
        setOneTouchExpandable(true);
        // Invalidates forcing a resize
        resetToPreferredSizes();
        workpane.resetToPreferredSizes();
      }
    }
    else if ((second instanceof CodePane) && ((CodePane)second).getEditor().isCurrent()) {
      CodePane codepane = (CodePane)second;
      WorkPane workpane = new WorkPane(codepane);
      workpane.second = codepane.cloneCodePane();
      workpane.setOrientation(orientation);
      workpane.add(workpane.second);
      workpane.setDividerLocation(.5);
      workpane.setDividerSize(3);
      workpane.setOneTouchExpandable(true);
      second = workpane;
      super.setBottomComponent(workpane);
      setDividerLocation(.5);
      setDividerSize(3);
      setOneTouchExpandable(true);
      // Invalidates forcing a resize
      resetToPreferredSizes();
      workpane.resetToPreferredSizes();
    }
    // A clone shares its document but has a new editor, so the editor list must be updated with
    // it, without duplicates.
    updateEditors(editors);
  }
  
  public CodeEditor getFirstEditor() {
    if (first instanceof WorkPane) {
      return ((WorkPane)first).getFirstEditor();
    }
    else if (first instanceof CodePane) {
      return ((CodePane)first).getEditor();
    }
    return null;
  }
  

  /**
   * Returns the short name of the document that is displayed in each JComponent. If there
   * are two components they are seperated by a dash, otherwise not.
   * @return short name of files
   */

  public String getShortTitle() {
    // Example: panes showing a and b, with b split into b and c, give "a-b-c".
    String title = "";
    if (first instanceof CodePane) {
      title = ((CodePane)first).getEditor().getShortName();
    }
    else if (first instanceof WorkPane) {
      title = ((WorkPane)first).getShortTitle();
    }
    if (second instanceof CodePane) {
      title = title+"-"+((CodePane)second).getEditor().getShortName();
    }
    else if (second instanceof WorkPane) {
      title = title+"-"+((WorkPane)second).getShortTitle();
    }
    return title;
  }
  
  /**
   * Returns the long name of the document that is displayed in each JComponent. If there
   * are two components they are seperated by a dash, otherwise not.
   * @return long title of files
   */

  public String getLongTitle() {
    String title = "";
    if (first instanceof CodePane) {
      title = ((CodePane)first).getEditor().getLongName();
    }
    else if (first instanceof WorkPane) {
      title = ((WorkPane)first).getLongTitle();
    }
    if (second instanceof CodePane) {
      title = title+"-"+((CodePane)second).getEditor().getLongName();
    }
    else if (second instanceof WorkPane) {
      title = title+"-"+((WorkPane)second).getLongTitle();
    }
    return title;
  }
  
  /**
   * Close the focussed document. If nothing is left in this WorkPane it is removed
   * from the WorkArea.
   */

  public void close() {
    // Closing removes the focused document; true from removeCodePane means this WorkPane holds
    // nothing, so it is taken out of the WorkArea.
    if (removeCodePane()) {
      WorkArea.removePane(this);
    }
  }
  
  // Returns true if a recursive remove should be issued

  private boolean removeCodePane() {
    // The focused pane is found through isCurrent; the method returns true only when this WorkPane
    // has become empty and its parent must drop it.
    if ((first instanceof CodePane) && ((CodePane)first).getEditor().isCurrent()) {
      CodeEditor editor = ((CodePane)first).getEditor();
      // An unsaved editor is only closed after the user confirms; any answer other than Yes leaves
      // the layout untouched.
      if (!editor.ensureSaved()) {
        if (JOptionPane.showConfirmDialog(null, "Changes are not saved, continue close ?", "Error closing", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
          return false;
        }
      }
      editor.closeEditor();
      WorkArea.removeEditor(editor);
      // If a second component exists it moves up into first, so first is never null while second
      // is set.
      super.remove(first);
      // Reconstruct and delete my self
      if (second == null) {
        first = null;
        return true;
      }
      else {
        // The second component moves into the top slot, as into the field first.
        first = second;
        second = null;
        super.remove(first);
        super.setTopComponent(first);
        return false;
      }
    }
    else if ((second instanceof CodePane) && ((CodePane)second).getEditor().isCurrent()) {
      CodeEditor editor = ((CodePane)second).getEditor();
      if (!editor.ensureSaved()) {
        if (JOptionPane.showConfirmDialog(null, "Changes are not saved, continue close ?", "Error closing", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
          return false;
        }
      }
      editor.closeEditor();
      WorkArea.removeEditor(editor);
      super.remove(second);
      second = null;
      return false;
    }
    else if ((first instanceof WorkPane) && ((WorkPane)first).containsEditor(Main.currentEditor())) {
      // A nested WorkPane that became empty is removed here, and the remaining second component,
      // if any, moves into first.
      if (((WorkPane)first).removeCodePane()) {
        if (second == null) {
          super.remove(first);
          first = null;
          return true;
        }
        else {
          super.remove(first);
          first = second;
          second = null;
          super.remove(first);
          super.setTopComponent(first);
          return false;
        }
      }
      else {
        return false;
      }
    }
    else if (second instanceof WorkPane) {
      if (((WorkPane)second).removeCodePane()) {
        super.remove(second);
        second = null;
        // The first component is still shown, so this pane stays
        return false;
      }
      else {
        return false;
      }
    }
    return false;
  }

  /**
   * All editors that are visible in the windows that are decendent of this WorkPane will
   * be returned in editors.
   * @param editors an empty Vector where result will be put in
   */

  public void enumerateEditors(Vector editors) {
    if (first instanceof CodePane) {
      editors.add(((CodePane)first).getEditor());
    }
    else if (first instanceof WorkPane) {
      ((WorkPane)first).enumerateEditors(editors);
    }
    if (second instanceof CodePane) {
      editors.add(((CodePane)second).getEditor());
    }
    else if (second instanceof WorkPane) {
      ((WorkPane)second).enumerateEditors(editors);
    }
  }
  
  /**
   * Remove a certain pane with a certain editor without closing the document.
   * @param editor to close
   */

  public void removePane(CodeEditor editor) {
    // Only this WorkPane's direct CodePanes are checked; nested WorkPanes are not searched. The
    // document stays open.
    if ((first instanceof CodePane) && (((CodePane)first).getEditor() == editor)) {
      // The only pane left: remove the whole WorkPane
      if (second == null) {
        WorkArea.removePane(this);
      }
      else {
        super.remove(first);
        first = second;
        second = null;
        super.remove(first);
        super.setTopComponent(first);
      }
    }
    else if ((second instanceof CodePane) && (((CodePane)second).getEditor() == editor)) {
      super.remove(second);
      second = null;
    }
  }

  /**
   * Returns a configuration object representing the current layout of documents
   * on screen.
   * @return a configuration object
   */

  public XMLConfigObject createStateWorkPaneObject() {
    // Children are written first and orientation and divider location last; the Object
    // constructors take the same order to rebuild the layout.
    XMLConfigObject object = new XMLConfigObject(this.getClass().getName());
    if (first instanceof CodePane) {
      object.addArgument(createStateCodePaneObject((CodePane)first));
    }
    else if (first instanceof WorkPane) {
      object.addArgument(((WorkPane)first).createStateWorkPaneObject());
    }
    if (second instanceof CodePane) {
      object.addArgument(createStateCodePaneObject((CodePane)second));
    }
    else if (second instanceof WorkPane) {
      object.addArgument(((WorkPane)second).createStateWorkPaneObject());
    }
    object.addArgument(getOrientation());
    object.addArgument(getDividerLocation());
    return object;
  }
  
  private XMLConfigObject createStateCodePaneObject(CodePane codepane) {
    // The entry stores the parser class with one true argument, then the path (empty when there is
    // no file), then the cursor offset, matching what getMember reads back.
    XMLConfigObject object = new XMLConfigObject(CodePaneState.class.getName());
    XMLConfigObject parser = new XMLConfigObject(codepane.getEditor().getDocument().getParser().getClass().getName());
    parser.addArgument(true);
    object.addArgument(parser);
    File file = codepane.getEditor().getDocument().getFile();
    object.addArgument(file == null ? "" : OsSystem.correctPathName(Util.getCanonicalFileName(file)));
    object.addArgument(codepane.getEditor().cursor.cursorOffset());                          // Store the position of the Cursor in the layout
    return object;
  }
  
  /**
   * Add all CodeEditors visible in this workpane to the Vector editors.
   * @param editors all without duplicates
   */

  public void updateEditors(Vector editors) {
    if (first instanceof CodePane) {
      uniqueAdd(((CodePane)first).getEditor(), editors);
    }
    else if (first instanceof WorkPane) {
      ((WorkPane)first).updateEditors(editors);
    }
    if (second instanceof CodePane) {
      uniqueAdd(((CodePane)second).getEditor(), editors);
    }
    else if (second instanceof WorkPane) {
      ((WorkPane)second).updateEditors(editors);
    }
  }
  
  /**
   * contains uses equals, which for editors is taken to mean the same instance.
   */
  private static void uniqueAdd(Object object, Vector objects) {
    if (!objects.contains(object)) {
      objects.add(object);
    }
  }

  /**
   * Passing focus to the current editor stops the split pane itself from holding keyboard focus.
   */
  public void focusGained(FocusEvent focusEvent) {
    CodeEditor editor = Main.currentEditor();
    if (editor != null) {
      editor.requestFocus();
    }
  }
  
  public void focusLost(FocusEvent focusEvent) {
    // The cursor is cancelled only when focus leaves for something that is not a CodeEditor, so
    // moving between editors keeps it.
    if (!(focusEvent.getOppositeComponent() instanceof CodeEditor)) {
      CodeEditor editor = Main.currentEditor();
      if (editor != null) {
        CodeCursor.cancelCursor();
      }
    }
  }
  
}
