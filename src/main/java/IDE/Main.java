/*
 * Starts the IDE and holds its global state. main sets install parameters, then shows the splash
 * and runs start on the event thread; start creates the modes, builds the frame, replays saved
 * settings and shows the window. createModes registers each action once, with its menu entry and
 * keys, on the basic mode and copies basic into debug and interaction. All actions share the
 * static current editor, mode and keymap: setCurrent marks an editor and activates its mode,
 * setMode installs that mode's menus, toolbar and keymap, and executeKey hands keys to it.
 */
package IDE;

import IDE.CodeEditor.CodeEditor;
import IDE.CodeEditor.CodeDialogBox;
import IDE.CodeEditor.CodeDocument;
import IDE.CodeEditor.CodeElementVector;
import IDE.CodeEditor.CodeLeafElement;
import IDE.CodeEditor.CodePane;
import IDE.CodeEditor.CodeStructureElement;
import IDE.CodeEditor.Parser.LispParser;
import IDE.CodeEditor.Parser.Parser;
import IDE.Configuration.AbstractBooleanAction;
import IDE.Configuration.AbstractChoiceAction;
import IDE.Configuration.AbstractColorAction;
import IDE.Configuration.AbstractFontAction;
import IDE.Configuration.AbstractIDEAction;
import IDE.Configuration.AbstractIntegerAction;
import IDE.Configuration.AbstractManagedAction;
import IDE.Configuration.AbstractXMLConfig;
import IDE.Configuration.ActionKeyMap;
import IDE.Configuration.Configuration;
import IDE.Configuration.DeadKeySequence;
import IDE.Configuration.InstallParameters;
import IDE.Configuration.Mode;
import IDE.Configuration.SplashScreen;
import IDE.Configuration.XMLConfigClass;
import IDE.Configuration.XMLConfigReader;
import IDE.Explorer.Explorer;
import IDE.Explorer.FileExtensions;
import IDE.Help.Help;
import IDE.Help.HintWindow;
import IDE.Help.HyperSpec;
import IDE.Interaction.AbstractInteractionPane;
import IDE.Interaction.IInteraction;
import IDE.Interaction.InteractionPane;
import IDE.Interaction.Interactions;
import IDE.Interaction.LispClispInteraction;
import IDE.Interaction.LispCmuInteraction;
import IDE.Messaging.InstructionField;
import IDE.Messaging.MessageHandler;
import IDE.Messaging.StringQuestion;
import IDE.LispScripting.GenerateLispCode;
import IDE.Recording.Recording;
import IDE.Recording.StopRecordingAction;
import IDE.Search.IncrementalSearch;
import IDE.Search.RegularExpressionSearch;
import IDE.Search.SearchAndReplace;
import IDE.Watch.Watches;
import IDE.WorkArea.WorkArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Starts the IDE and joins its parts: the frame, the current editor, its mode and keymap.
 */
public class Main {
  /**
   * The main window. It is null until start builds it, so setMode and repaintEverything test it
   * before touching it.
   */
  public static JFrame frame;

  /**
   * The editor that editor actions and keys work on. Only setCurrent changes it, and setCurrent
   * also moves the coloured border that marks it.
   */
  private static CodeEditor current = null;
  /**
   * The active mode, which setMode sets together with its keymap.
   */
  private static Mode mode = null;
  /**
   * Keymap of the active mode. It is null until a mode is set, and executeKey returns false while
   * it is.
   */
  private static ActionKeyMap keymap = null;
  /**
   * Holds the toolbar panel of the active mode at the top of the frame. setMode keeps it to at
   * most one child and swaps that child.
   */
  private static JPanel toolbarHolder = new JPanel(new BorderLayout());
  /**
   * Line:column label in the status bar. It is null until start creates it, so updateCursorInfo
   * drops any call made before then.
   */
  private static JLabel cursorInfo = null;
  private static WorkArea workarea;
  private static Interactions interactions;
  private static Watches watches;
  private static Explorer explorer;
  /**
   * Parts of the window that hold editors, visited in array order by nextwindow, saveSettings and
   * repaintEverything. The array is empty until start fills it, so those loops do nothing before
   * then.
   */
  private static IIDEAddin[] addins = new IIDEAddin[0];

  public static void main(String[] args) throws Exception {
    // The install directory comes from Configuration. The source directory and the clisp and cmucl
    // commands can be overridden with the system properties ide.source, ide.clisp and ide.cmucl,
    // and otherwise take the defaults shown.
    InstallParameters.setInstallDir(Configuration.installDirectory);
    InstallParameters.setSourceDir(new File(System.getProperty("ide.source", "src/main/install")).getAbsolutePath());
    InstallParameters.setClispCommand(System.getProperty("ide.clisp", "clisp"));
    InstallParameters.setCmuclCommand(System.getProperty("ide.cmucl", "lisp"));
    // The splash is shown in a task of its own, so that it is painted while start builds the rest.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        SplashScreen.showSplash();
      }
    });
    // invokeAndWait makes main return only once the frame is visible. An exception thrown in start
    // reaches main wrapped in an InvocationTargetException, which main declares.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        start();
      }
    });
  }

  /**
   * Builds the window in a fixed order. The modes come first because loadSettings and
   * showBooleanSettings look up the modes, actions and menus they create, and the frame appears
   * only after the settings are applied.
   */
  private static void start() {
    FocusManager.setCurrentManager(new IDEFocusManager());
    // Registers every action, menu and key binding before any component that could trigger them
    // exists.
    createModes();

    frame = new JFrame(Configuration.IDEName + " " + Configuration.IDEVersion);
    // DO_NOTHING_ON_CLOSE leaves the decision to exit, which returns without closing when saveAll
    // fails. So a click on the close box can leave the window open.
    frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        exit();
      }
    });
    // The work area and the interactions are the only parts in addins. The work area comes first,
    // which makes it the one nextwindow steps through when no part holds the current editor.
    workarea = WorkArea.createWorkArea();
    interactions = new Interactions(JTabbedPane.TOP);
    addins = new IIDEAddin[] { workarea, interactions };
    explorer = new Explorer();
    watches = new Watches();

    // Explorer above watches on the left, work area above interactions on the right. The resize
    // weights give the top parts 60% and 65% of any extra height, and the left column starts 220
    // pixels wide.
    JSplitPane left = new JSplitPane(JSplitPane.VERTICAL_SPLIT, explorer, watches);
    left.setResizeWeight(0.6);
    JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, workarea, interactions);
    right.setResizeWeight(0.65);
    JSplitPane center = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
    center.setDividerLocation(220);

    // Status bar: the message line on top, the question field in the middle and the cursor
    // position at the right.
    JPanel status = new JPanel(new BorderLayout());
    status.add(MessageHandler.createMessageLine(), BorderLayout.NORTH);
    status.add(new InstructionField(), BorderLayout.CENTER);
    cursorInfo = new JLabel("0:0");
    // The width is fixed at 80 pixels so the label does not push its neighbours as line and column
    // numbers grow; the height stays the label's own.
    cursorInfo.setPreferredSize(new Dimension(80, cursorInfo.getPreferredSize().height));
    status.add(cursorInfo, BorderLayout.EAST);

    // toolbarHolder is empty at this point. setMode fills it once a mode is activated.
    frame.getContentPane().add(toolbarHolder, BorderLayout.NORTH);
    frame.getContentPane().add(center, BorderLayout.CENTER);
    frame.getContentPane().add(status, BorderLayout.SOUTH);
    frame.setSize(1000, 750);

    // Settings load only after every action and panel exists, because the configured classes write
    // into them. The check boxes are then refreshed, because booleanAction fixed their states from
    // the defaults when the menus were built.
    loadSettings();
    showBooleanSettings();
    Mode.getMode("basic").activate();
    // The splash is removed only after the basic mode is active, just before the frame is shown.
    SplashScreen.disposeSplash();
    frame.setVisible(true);
  }

  /** The settings and session file. */
  private static File settingsFile() {
    // The file lies in the user's home directory; loadSettings and saveSettings both build the
    // same path here.
    return new File(System.getProperty("user.home"), ".lispide.xml");
  }

  /**
   * Replays the settings and session file, once the modes, actions and panels exist.
   */
  private static void loadSettings() {
    File file = settingsFile();
    // A missing file leaves the defaults from Configuration and createModes in place, as on a
    // first run.
    if (!file.exists()) return;
    try {
      // The whole file is read once, in the platform's default charset, so the same text can be
      // searched for the Mode class name and then parsed.
      String text = new String(Files.readAllBytes(file.toPath()));
      // Saved key bindings replace the defaults, so a binding cleared or moved stays so.
      if (text.contains(Mode.class.getName())) Mode.clearKeyBindings();
      XMLConfigReader configreader = new XMLConfigReader(new StringReader(text));
      // Reset before the replay and read only after the loop, so one warning covers the whole file
      // however many classes fail.
      AbstractXMLConfig.errorDuringConfig = false;
      XMLConfigClass cls;
      // Each configuration class read from the file configures itself in file order, until the
      // reader returns null at the end.
      while ((cls = configreader.readXMLConfigClass()) != null)
        cls.configure();
      if (AbstractXMLConfig.errorDuringConfig)
        MessageHandler.warn("Errors in configuration file " + file);
    } catch (IOException e) {
      // The error is reported and startup goes on. Whatever was configured before the failure
      // stays in effect.
      MessageHandler.report("Cannot read " + file, e);
    }
  }

  /** Shows the values of the boolean settings, as loaded, in their check boxes. */
  private static void showBooleanSettings() {
    // Each of the three modes has its own Options menu, so each one's check boxes are set.
    String[] modes = { "basic", "debug", "interaction" };
    // Each check box is matched to the Configuration field whose lowercased name equals its
    // action's name, since booleanAction registers under field.toLowerCase(). Example: field
    // lineNumbering gives the action linenumbering, so that check box takes the value of
    // Configuration.lineNumbering.
    Field[] fields = Configuration.class.getFields();
    for (int m = 0; m < modes.length; m++) {
      JMenu options = Mode.getMode(modes[m]).getMenu("'Options'");
      for (int i = 0; i < options.getItemCount(); i++)
        if (options.getItem(i) instanceof JCheckBoxMenuItem)
          for (int f = 0; f < fields.length; f++)
            if (fields[f].getName().toLowerCase().equals(Mode.getNameAction((AbstractManagedAction) options.getItem(i).getAction())))
              ((JCheckBoxMenuItem) options.getItem(i)).setState(((Boolean) getSetting(fields[f].getName())).booleanValue());
    }
  }

  /**
   * Writes Configuration, the modes, the special characters, the file extensions, the HyperSpec,
   * the explorer and then each addin's session, in that order. FileWriter replaces the previous
   * file, and loadSettings later replays the classes in the order they were written.
   */
  private static void saveSettings() {
    try {
      Writer writer = new BufferedWriter(new FileWriter(settingsFile()));
      Configuration.saveConfiguration(writer);
      Mode.saveConfiguration(writer);
      DeadKeySequence.saveConfiguration(writer);
      FileExtensions.saveConfiguration(writer);
      HyperSpec.saveConfiguration(writer);
      Explorer.saveConfiguration(writer);
      for (int i = 0; i < addins.length; i++)
        addins[i].saveState(writer);
      writer.close();
    } catch (IOException e) {
      MessageHandler.report("Cannot write " + settingsFile(), e);
    }
  }

  /**
   * Ends the program once every change is saved or given up: writes the settings and session and
   * stops the Lisps.
   */
  public static void exit() {
    // A false from saveAll stops the exit with nothing written and the program still running.
    // Otherwise the settings are written, the interactions are cleaned up and System.exit ends the
    // VM.
    if (!workarea.saveAll()) return;
    saveSettings();
    Interactions.cleanup();
    System.exit(0);
  }

  /** Registers action under name with its descriptions and puts it in the menu path of mode. */
  private static void addAction(Mode mode, String menu, String name, String shortDescription,
                                String longDescription, AbstractManagedAction action) {
    // Mode.addAction registers the action for every mode, and only the menu entry goes to the
    // given mode. A null menu registers the action with no menu entry.
    Mode.addAction(name, shortDescription, longDescription, action);
    if (menu != null) mode.addActionToMenu(menu, name);
  }

  /** An action on the current editor; does nothing without one. */
  private static abstract class EditorAction extends AbstractIDEAction {
    EditorAction(String name) {
      super(name);
    }

    public void doWork() {
      // With no current editor the action does nothing and gives no message, unlike
      // InteractionAction, which warns.
      if (current != null) work(current);
    }

    abstract void work(CodeEditor editor);
  }

  /** An action on the selected interaction; warns without one. */
  private static abstract class InteractionAction extends AbstractIDEAction {
    InteractionAction(String name) {
      super(name);
    }

    public void doWork() {
      // The selected interaction is looked up when the action runs, so the command goes to
      // whichever tab is selected at that moment.
      if (Interactions.getSelectedInteraction() == null) MessageHandler.warn("No interaction selected");
      else work(Interactions.getSelectedInteraction());
    }

    abstract void work(InteractionPane pane);
  }

  /** Starts the interaction in a new tab and shows it. */
  private static void addInteraction(IInteraction interaction) {
    // Each interaction gets its own LispParser. The last tab index is then selected to show the
    // tab just added.
    Interactions.addInteraction(new LispParser(true), interaction);
    interactions.setSelectedIndex(interactions.getTabCount() - 1);
  }

  /** An action on the interaction debugging the current editor; warns when it is not debugged. */
  private static abstract class DebugAction extends EditorAction {
    DebugAction(String name) {
      super(name);
    }

    void work(CodeEditor editor) {
      // Debug commands go to the interaction stored on the editor, not to the selected tab, so
      // they reach the interaction that is debugging this document.
      if (editor.getInteraction() == null) MessageHandler.warn("The editor is not debugged");
      else work(editor.getInteraction(), editor);
    }

    abstract void work(IInteraction interaction, CodeEditor editor);
  }

  /**
   * The current editor when it is in the work area, else the work area's last one; null, with a
   * warning, when the work area shows no document.
   */
  private static CodeEditor documentEditor() {
    // Example: with focus in an interaction tab, workarea.isCurrent() is false, so load, compile
    // and enable debugging use WorkArea.getCurrentEditor() rather than the interaction's own
    // editor.
    CodeEditor editor = workarea.isCurrent() ? current : WorkArea.getCurrentEditor();
    if (editor == null) MessageHandler.warn("No document in the work area");
    return editor;
  }

  /** A preference action's access to its Configuration field. */
  private static Object getSetting(String field) {
    try {
      // Reads a public static field of Configuration by reflection. A missing or unreadable field
      // becomes an IllegalArgumentException that carries its name, so a misspelt boolean setting
      // fails while createModes runs, because booleanAction reads the value right away.
      return Configuration.class.getField(field).get(null);
    } catch (Exception e) {
      throw new IllegalArgumentException(field);
    }
  }

  private static void setSetting(String field, Object value) {
    try {
      // Any failure, including a value whose type the field cannot take, also ends as an
      // IllegalArgumentException carrying the field name.
      Configuration.class.getField(field).set(null, value);
    } catch (Exception e) {
      throw new IllegalArgumentException(field);
    }
  }

  private static void colorAction(Mode mode, final String field, String description) {
    // Example: colorCursor with Cursor Colour becomes the action colorcursor under Options/Colors,
    // with the long description Choose the cursor colour.
    addAction(mode, "'Options'/'Colors'", field.toLowerCase(), description, "Choose the " + description.toLowerCase(),
              new AbstractColorAction(description) {
                protected Color getColor() { return (Color) getSetting(field); }
                protected void setColor(Color color) { setSetting(field, color); }
              });
  }

  private static void fontAction(Mode mode, final String field, String description) {
    // Example: commentFont with Comment Font becomes the action commentfont under Options/Fonts.
    // The font is read and written through the field each time, not kept in the action.
    addAction(mode, "'Options'/'Fonts'", field.toLowerCase(), description, "Choose the " + description.toLowerCase(),
              new AbstractFontAction(description) {
                protected Font getFontValue() { return (Font) getSetting(field); }
                protected void setFontValue(Font font) { setSetting(field, font); }
              });
  }

  private static void integerAction(Mode mode, final String field, String description, int min, int max) {
    // min and max go to AbstractIntegerAction as the range. The field may be an int: reflection
    // boxes it on get and unboxes the Integer on set.
    addAction(mode, "'Options'/'Numbers'", field.toLowerCase(), description, "Set the " + description.toLowerCase(),
              new AbstractIntegerAction(description, min, max) {
                protected int getInt() { return ((Integer) getSetting(field)).intValue(); }
                protected void setInt(int value) { setSetting(field, new Integer(value)); }
              });
  }

  private static void booleanAction(Mode mode, final String field, String description) {
    // Unlike the other setting actions, this one is registered with no menu path, and its check
    // box is added separately with the value the field holds now. Each change repaints every
    // editor, so display options such as line numbers show at once.
    Mode.addAction(field.toLowerCase(), description, "Turn on or off: " + description.toLowerCase(),
                   new AbstractBooleanAction(description) {
                     protected boolean getBoolValue() { return ((Boolean) getSetting(field)).booleanValue(); }
                     protected void setBoolValue(boolean value) {
                       setSetting(field, Boolean.valueOf(value));
                       repaintEverything();
                     }
                   });
    mode.addCheckboxToMenu("'Options'", field.toLowerCase(), ((Boolean) getSetting(field)).booleanValue());
  }

  /** Opens file in a new pane, sharing the document when it is already open. */
  public static CodeEditor openFile(File file) {
    // The parser is chosen by the file's extension. An extension with no parser falls back to the
    // Lisp parser.
    Parser parser = FileExtensions.createParser(file, true);
    if (parser == null) parser = new LispParser(true);
    CodePane pane = CodePane.createCodePane(parser, file);
    WorkArea.addPane(pane);
    return pane.getEditor();
  }

  /**
   * Replaces every use of the definition named at the cursor in all open documents.
   */
  private static void renameDefinition(CodeEditor editor) {
    CodeDocument document = editor.getDocument();
    int pos = editor.cursor.cursorOffset();
    CodeLeafElement leaf = document.getLeafAt(pos);
    // A leaf with a nonzero separator character does not count as a name. If the cursor is on such
    // a leaf, or on no leaf, the leaf just before it is tried: with the cursor right after foo and
    // on a separator, foo is taken.
    if ((leaf == null || leaf.getSeparatorChar() != 0) && pos > 0) leaf = document.getLeafAt(pos - 1);
    if (leaf == null || leaf.getSeparatorChar() != 0) {
      MessageHandler.warn("No name at the cursor");
      return;
    }
    // The old name is taken now, while the answer comes later, when processEnter is called with
    // the text typed in the instruction field.
    final String oldname = leaf.getString(document);
    InstructionField.ask(new StringQuestion("Rename " + oldname + " to ") {
      public void processEnter(String newname) {
        // A null or empty answer renames nothing.
        if (newname == null || newname.length() == 0) return;
        CodeDocument[] documents = WorkArea.getDocuments();
        // done skips a document met again in the array, so each document is rewritten only once.
        Vector done = new Vector();
        for (int i = 0; i < documents.length; i++) {
          if (done.contains(documents[i])) continue;
          done.add(documents[i]);
          // Every top-level structure element records its replacements in one buffer, and doUpdate
          // applies them together after that document's loop.
          CodeDocument.UpdateBuffer buffer = documents[i].createUpdateBuffer();
          CodeElementVector elements = documents[i].getElements();
          for (int j = 0; j < elements.size(); j++)
            if (elements.codeElementAt(j) instanceof CodeStructureElement)
              ((CodeStructureElement) elements.codeElementAt(j)).replaceUsedDefinition(documents[i], buffer, oldname, newname);
          buffer.doUpdate();
        }
      }
    });
  }

  /**
   * Creates the modes with their actions, menus, toolbars and key bindings.
   */
  private static void createModes() {
    // Only basic is filled here. debug and interaction are made from it with createCopy at the
    // end, and only debug gets a toolbar.
    Mode basic = new Mode("basic");
    int ctrl = KeyEvent.CTRL_MASK, shift = KeyEvent.SHIFT_MASK;

    addAction(basic, "'File'", "new", "New", "Create an empty Lisp document in a new tab",
              new AbstractIDEAction("new") { public void doWork() { WorkArea.addPane(new CodePane(new LispParser(true))); } });
    basic.bindActionToKeySequence("new", KeyEvent.VK_N, ctrl);
    addAction(basic, "'File'", "open", "Open...", "Open a file in a new tab",
              new AbstractIDEAction("open") {
                public void doWork() {
                  // The chooser starts in the interactions' current directory, and the filter for
                  // known extensions is both added and preselected.
                  JFileChooser chooser = new JFileChooser(Interactions.currentDirectory);
                  javax.swing.filechooser.FileFilter filter = FileExtensions.getFileChooserFilter();
                  chooser.addChoosableFileFilter(filter);
                  chooser.setFileFilter(filter);
                  if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) openFile(chooser.getSelectedFile());
                }
              });
    basic.bindActionToKeySequence("open", KeyEvent.VK_O, ctrl);
    addAction(basic, "'File'", "save", "Save", "Save the current document",
              new EditorAction("save") { void work(CodeEditor e) { e.getCodePane().save(); } });
    basic.bindActionToKeySequence("save", KeyEvent.VK_S, ctrl);
    addAction(basic, "'File'", "saveas", "Save As...", "Save the current document under another name",
              new EditorAction("saveas") { void work(CodeEditor e) { e.getCodePane().saveAs(); } });
    addAction(basic, "'File'", "close", "Close", "Close the current editor",
              new AbstractIDEAction("close") { public void doWork() { WorkArea.close(); } });
    basic.bindActionToKeySequence("close", KeyEvent.VK_W, ctrl);
    addAction(basic, "'File'", "closeall", "Close All", "Close every editor of the work area",
              new AbstractIDEAction("closeall") { public void doWork() { workarea.closeAll(); } });
    basic.addSeparatorToMenu("'File'");
    addAction(basic, "'File'", "exit", "Exit", "Save the settings and the session, stop the Lisps and end the program",
              new AbstractIDEAction("exit") { public void doWork() { exit(); } });
    basic.bindActionToKeySequence("exit", KeyEvent.VK_Q, ctrl);

    addAction(basic, "'Project'", "addproject", "Add Project...", "Add a directory to the explorer as a project",
              new AbstractIDEAction("addproject") {
                public void doWork() {
                  JFileChooser chooser = new JFileChooser(Interactions.currentDirectory);
                  chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                  if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION)
                    Explorer.addProject(chooser.getSelectedFile().getAbsolutePath());
                }
              });
    addAction(basic, "'Project'", "removeproject", "Remove Project", "Remove the selected project from the explorer",
              new AbstractIDEAction("removeproject") {
                public void doWork() {
                  if (Explorer.getSelectedProject() != null) Explorer.removeProject(Explorer.getSelectedProject());
                }
              });

    addAction(basic, "'Window'", "splithorizontal", "Split Horizontally", "Split the current pane side by side",
              new AbstractIDEAction("splithorizontal") { public void doWork() { workarea.split(JSplitPane.HORIZONTAL_SPLIT); } });
    // Two key code and modifier pairs form a sequence: Ctrl+K, then 3 with no modifier.
    basic.bindActionToKeySequence("splithorizontal", KeyEvent.VK_K, ctrl, KeyEvent.VK_3, 0);
    addAction(basic, "'Window'", "splitvertical", "Split Vertically", "Split the current pane one above the other",
              new AbstractIDEAction("splitvertical") { public void doWork() { workarea.split(JSplitPane.VERTICAL_SPLIT); } });
    basic.bindActionToKeySequence("splitvertical", KeyEvent.VK_K, ctrl, KeyEvent.VK_2, 0);
    addAction(basic, "'Window'", "replaceeditor", "Show Another Document...", "Show another open document in the current pane",
              new AbstractIDEAction("replaceeditor") { public void doWork() { workarea.replaceEditor(); } });
    basic.bindActionToKeySequence("replaceeditor", KeyEvent.VK_K, ctrl, KeyEvent.VK_B, 0);
    addAction(basic, "'Window'", "nextwindow", "Next Window", "Go to the next editor of the current part of the window",
              new AbstractIDEAction("nextwindow") {
                public void doWork() {
                  // The step goes to the part that holds the current editor. When neither part
                  // holds it, as when no editor is current, the work area at index 0 steps.
                  for (int i = 0; i < addins.length; i++)
                    if (addins[i].isCurrent()) {
                      addins[i].next();
                      return;
                    }
                  addins[0].next();
                }
              });
    basic.bindActionToKeySequence("nextwindow", KeyEvent.VK_F6, 0);

    addAction(basic, "'Edit'", "undo", "Undo", "Undo the last change",
              new EditorAction("undo") {
                void work(CodeEditor e) {
                  // canUndo is checked first, so with nothing to undo only the cursor clamp and
                  // the repaint run.
                  if (e.getDocument().getUndoManager().canUndo()) e.getDocument().getUndoManager().undo();
                  // Undo can shorten the document, so the cursor is clamped to length()-1, the end
                  // offset the editor uses. Example: cursor at 50 and the length shrinks to 31, so
                  // the cursor moves to 30.
                  e.cursor.setCursor(Math.min(e.cursor.cursorOffset(), e.getDocument().length() - 1));
                  e.repaintVisible();
                }
              });
    basic.bindActionToKeySequence("undo", KeyEvent.VK_Z, ctrl);
    addAction(basic, "'Edit'", "redo", "Redo", "Redo the last undone change",
              new EditorAction("redo") {
                void work(CodeEditor e) {
                  if (e.getDocument().getUndoManager().canRedo()) e.getDocument().getUndoManager().redo();
                  // Clamped the same way as undo, because a redone deletion can shorten the
                  // document too.
                  e.cursor.setCursor(Math.min(e.cursor.cursorOffset(), e.getDocument().length() - 1));
                  e.repaintVisible();
                }
              });
    basic.bindActionToKeySequence("redo", KeyEvent.VK_Y, ctrl);
    addAction(basic, "'Edit'", "cut", "Cut", "Move the selected text to the clipboard",
              new EditorAction("cut") { void work(CodeEditor e) { e.cut(); } });
    basic.bindActionToKeySequence("cut", KeyEvent.VK_X, ctrl);
    addAction(basic, "'Edit'", "copy", "Copy", "Copy the selected text to the clipboard",
              new EditorAction("copy") { void work(CodeEditor e) { e.copy(); } });
    basic.bindActionToKeySequence("copy", KeyEvent.VK_C, ctrl);
    addAction(basic, "'Edit'", "paste", "Paste", "Insert the clipboard's text at the cursor",
              new EditorAction("paste") { void work(CodeEditor e) { e.paste(); } });
    basic.bindActionToKeySequence("paste", KeyEvent.VK_V, ctrl);
    basic.addSeparatorToMenu("'Edit'");
    addAction(basic, "'Edit'", "newline", "New Line", "Insert a line break; in an interaction, send the command",
              new EditorAction("newline") {
                void work(CodeEditor e) {
                  // The pane type decides: in an AbstractInteractionPane, Enter processes the line
                  // as a command, and in any other pane it inserts a line break.
                  if (e.getCodePane() instanceof AbstractInteractionPane) ((AbstractInteractionPane) e.getCodePane()).processEnter();
                  else e.insertCharacter('\n', 0);
                }
              });
    basic.bindActionToKeySequence("newline", KeyEvent.VK_ENTER, 0);
    addAction(basic, "'Edit'", "backspace", "Delete Backward", "Delete the selection or the character before the cursor",
              new EditorAction("backspace") {
                void work(CodeEditor e) {
                  int pos = e.cursor.cursorOffset();
                  // A selection takes precedence over the single-character delete.
                  if (e.hasSelectedText()) e.deleteSelection();
                  else if (pos > 0) {
                    // The cursor moves to pos-1 before the removal, which is where the next
                    // character will sit once the one before it is gone. At offset 0 with no
                    // selection nothing happens.
                    e.cursor.setCursor(pos - 1);
                    e.remove(pos - 1, 1);
                  }
                }
              });
    basic.bindActionToKeySequence("backspace", KeyEvent.VK_BACK_SPACE, 0);
    addAction(basic, "'Edit'", "delete", "Delete", "Delete the selection or the character at the cursor",
              new EditorAction("delete") {
                void work(CodeEditor e) {
                  int pos = e.cursor.cursorOffset();
                  if (e.hasSelectedText()) e.deleteSelection();
                  else if (pos < e.getDocument().length() - 1) e.remove(pos, 1);
                }
              });
    basic.bindActionToKeySequence("delete", KeyEvent.VK_DELETE, 0);
    addAction(basic, "'Edit'", "indentline", "Indent Line", "Indent the current line as Lisp code",
              new EditorAction("indentline") { void work(CodeEditor e) { e.getDocument().indentateLine(); } });
    basic.bindActionToKeySequence("indentline", KeyEvent.VK_TAB, 0);
    addAction(basic, "'Edit'", "reformatform", "Reformat Form", "Lay out the top-level form at the cursor again",
              new EditorAction("reformatform") { void work(CodeEditor e) { e.getDocument().indentateElement(e.cursor.cursorOffset()); } });
    basic.bindActionToKeySequence("reformatform", KeyEvent.VK_TAB, ctrl);
    addAction(basic, "'Edit'", "reformatdocument", "Reformat Document", "Lay out every top-level form of the document again",
              new EditorAction("reformatdocument") { void work(CodeEditor e) { e.getDocument().indentateAllElements(); } });
    basic.bindActionToKeySequence("reformatdocument", KeyEvent.VK_TAB, ctrl | shift);
    addAction(basic, "'Edit'", "rename", "Rename Uses...", "Rename the uses of the definition named at the cursor in every open document",
              new EditorAction("rename") { { releaseFocus = false; } void work(CodeEditor e) { renameDefinition(e); } });
    basic.bindActionToKeySequence("rename", KeyEvent.VK_K, ctrl, KeyEvent.VK_R, 0);
    addAction(basic, "'Edit'", "cancel", "Cancel", "Cancel a key sequence, a special character and the selection",
              new EditorAction("cancel") {
                void work(CodeEditor e) {
                  // Resets three separate states: a half-typed key sequence, a half-typed
                  // special-character sequence, and the selection anchor, set to -1.
                  keymap.cancel();
                  DeadKeySequence.Restart();
                  e.setSelectionAnchor(-1);
                }
              });
    basic.bindActionToKeySequence("cancel", KeyEvent.VK_ESCAPE, 0);

    // Menu paths are quoted names joined by a slash, so this one is a Move submenu inside Edit.
    String move = "'Edit'/'Move'";
    addAction(basic, move, "cursorleft", "Left", "Move the cursor one character left",
              new EditorAction("cursorleft") { void work(CodeEditor e) { e.cursor.moveLeft(); } });
    basic.bindActionToKeySequence("cursorleft", KeyEvent.VK_LEFT, 0);
    addAction(basic, move, "cursorright", "Right", "Move the cursor one character right",
              new EditorAction("cursorright") { void work(CodeEditor e) { e.cursor.moveRight(); } });
    basic.bindActionToKeySequence("cursorright", KeyEvent.VK_RIGHT, 0);
    addAction(basic, move, "cursorup", "Up", "Move the cursor one line up, keeping the column",
              new EditorAction("cursorup") { void work(CodeEditor e) { e.cursor.moveUp(); } });
    basic.bindActionToKeySequence("cursorup", KeyEvent.VK_UP, 0);
    addAction(basic, move, "cursordown", "Down", "Move the cursor one line down, keeping the column",
              new EditorAction("cursordown") { void work(CodeEditor e) { e.cursor.moveDown(); } });
    basic.bindActionToKeySequence("cursordown", KeyEvent.VK_DOWN, 0);
    addAction(basic, move, "pageup", "Page Up", "Move the cursor one page up",
              new EditorAction("pageup") { void work(CodeEditor e) { e.cursor.pageUp(); } });
    basic.bindActionToKeySequence("pageup", KeyEvent.VK_PAGE_UP, 0);
    addAction(basic, move, "pagedown", "Page Down", "Move the cursor one page down",
              new EditorAction("pagedown") { void work(CodeEditor e) { e.cursor.pageDown(); } });
    basic.bindActionToKeySequence("pagedown", KeyEvent.VK_PAGE_DOWN, 0);
    addAction(basic, move, "endofdocument", "End of Document", "Move the cursor to the end of the document",
              new EditorAction("endofdocument") { void work(CodeEditor e) { e.cursor.setCursor(e.getDocument().length() - 1); } });
    basic.bindActionToKeySequence("endofdocument", KeyEvent.VK_END, ctrl);
    String select = "'Edit'/'Select'";
    addAction(basic, select, "selectleft", "Select Left", "Extend the selection one character left",
              new EditorAction("selectleft") { void work(CodeEditor e) { startSelection(e); e.cursor.moveLeft(); } });
    basic.bindActionToKeySequence("selectleft", KeyEvent.VK_LEFT, shift);
    addAction(basic, select, "selectright", "Select Right", "Extend the selection one character right",
              new EditorAction("selectright") { void work(CodeEditor e) { startSelection(e); e.cursor.moveRight(); } });
    basic.bindActionToKeySequence("selectright", KeyEvent.VK_RIGHT, shift);
    addAction(basic, select, "selectup", "Select Up", "Extend the selection one line up",
              new EditorAction("selectup") { void work(CodeEditor e) { startSelection(e); e.cursor.moveUp(); } });
    basic.bindActionToKeySequence("selectup", KeyEvent.VK_UP, shift);
    addAction(basic, select, "selectdown", "Select Down", "Extend the selection one line down",
              new EditorAction("selectdown") { void work(CodeEditor e) { startSelection(e); e.cursor.moveDown(); } });
    basic.bindActionToKeySequence("selectdown", KeyEvent.VK_DOWN, shift);

    addAction(basic, "'Search'", "isearchforward", "Incremental Search", "Search forward while typing",
              new AbstractIDEAction("isearchforward") { { releaseFocus = false; } public void doWork() { InstructionField.ask(new IncrementalSearch(true)); } });
    basic.bindActionToKeySequence("isearchforward", KeyEvent.VK_F, ctrl);
    addAction(basic, "'Search'", "isearchbackward", "Incremental Search Backward", "Search backward while typing",
              new AbstractIDEAction("isearchbackward") { { releaseFocus = false; } public void doWork() { InstructionField.ask(new IncrementalSearch(false)); } });
    basic.bindActionToKeySequence("isearchbackward", KeyEvent.VK_R, ctrl);
    addAction(basic, "'Search'", "searchreplace", "Search and Replace", "Search and replace in the question line",
              new AbstractIDEAction("searchreplace") { { releaseFocus = false; } public void doWork() { InstructionField.ask(new SearchAndReplace()); } });
    basic.bindActionToKeySequence("searchreplace", KeyEvent.VK_H, ctrl);
    addAction(basic, "'Search'", "searchdialog", "Search...", "Search a regular expression or text in the document or a project",
              new AbstractIDEAction("searchdialog") { { releaseFocus = false; } public void doWork() { RegularExpressionSearch.showDialog(); } });
    basic.bindActionToKeySequence("searchdialog", KeyEvent.VK_F, ctrl | shift);

    addAction(basic, "'Options'", "keybindings", "Key Bindings...", "Edit the key bindings of the current mode",
              new AbstractIDEAction("keybindings") { public void doWork() { keymap.changeKeyMap(); } });
    addAction(basic, "'Options'", "specialcharacters", "Special Characters...", "Manage the key sequences that type special characters",
              new AbstractIDEAction("specialcharacters") { public void doWork() { new DeadKeySequence().manageDeadKeySequences(); } });
    addAction(basic, "'Options'", "fileextensions", "File Extensions...", "Edit which parser reads which file extension",
              new AbstractIDEAction("fileextensions") { public void doWork() { FileExtensions.editExtensions(); } });
    addAction(basic, "'Options'", "lispstartupfile", "Lisp Startup File...", "Choose the file every Lisp loads when it starts",
              new AbstractIDEAction("lispstartupfile") {
                public void doWork() {
                  JFileChooser chooser = new JFileChooser(Interactions.currentDirectory);
                  if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION)
                    Configuration.lispStartupFile = chooser.getSelectedFile().getAbsolutePath();
                }
              });
    addAction(basic, "'Options'", "helpbrowser", "Help Browser...", "Choose the built-in viewer or a browser command for the manual",
              new AbstractChoiceAction("Help Browser", new String[] { "native", "x-www-browser", "firefox" }) {
                protected String getValue() { return Configuration.helpbrowser; }
                protected void setValue(String value) { Configuration.helpbrowser = value; }
              });
    basic.addSeparatorToMenu("'Options'");
    // Each name must be a public static boolean field of Configuration, used as it is spelt. Its
    // lowercased form becomes the action name that showBooleanSettings matches later.
    booleanAction(basic, "lineNumbering", "Line Numbers");
    booleanAction(basic, "highligthList", "Highlight Enclosing List");
    booleanAction(basic, "characterCompletion", "Auto-pair ( and \"");
    booleanAction(basic, "instrumentCheckError", "Debugger Checks Errors");
    booleanAction(basic, "instrumentDebugAfter", "Debugger Stops After Forms");
    booleanAction(basic, "clispBug", "CLISP Output Workaround");
    fontAction(basic, "font", "Editor Font");
    fontAction(basic, "commentFont", "Comment Font");
    fontAction(basic, "explorerFont", "Explorer Font");
    // The two numbers are the range passed to AbstractIntegerAction, for example tab widths from 1
    // to 16.
    integerAction(basic, "tabwidth", "Tab Width", 1, 16);
    integerAction(basic, "maxLineLength", "Maximal Line Length", 20, 250);
    integerAction(basic, "blinkingRate", "Cursor Blinking Rate (ms)", 100, 5000);
    integerAction(basic, "hoverTimeout", "Value Hover Delay (ms)", 0, 10000);
    integerAction(basic, "timeoutStopProcess", "Lisp Stop Timeout (ms)", 0, 60000);
    // Each row holds a Configuration field and its label. The loop below makes one action per row
    // under Options/Colors, named by the lowercased field.
    String[][] colors = {
      { "colorForeground", "Text Colour" }, { "colorBackground", "Background Colour" },
      { "colorCursor", "Cursor Colour" }, { "colorHook", "Matching Parentheses Colour" },
      { "colorSearch", "Search Colour" }, { "colorSelected", "Selection Colour" },
      { "colorHint", "Hint Colour" }, { "colorComment", "Comment Colour" },
      { "colorString", "String Colour" }, { "colorCharacter", "Character Colour" },
      { "colorKeyword", "Keyword Colour" }, { "colorVariable", "Variable Colour" },
      { "colorCaller", "Called Operator Colour" }, { "colorQuote", "Quote Colour" },
      { "colorBackQuote", "Backquote Colour" }, { "colorArray", "Array Colour" },
      { "colorEndline", "End of Line Colour" }, { "colorBreakpoint", "Breakpoint Colour" },
      { "colorNextStop", "Next Stop Colour" }, { "colorExecutingCode", "Executing Code Colour" },
      { "colorExecutedCode", "Executed Code Colour" }, { "colorProfiling", "Profiling Colour" } };
    for (int i = 0; i < colors.length; i++)
      colorAction(basic, colors[i][0], colors[i][1]);

    addAction(basic, "'Help'", "help", "Manual", "Show the manual of the IDE",
              new AbstractIDEAction("help") { public void doWork() { Help.displayHelp(); } });
    basic.bindActionToKeySequence("help", KeyEvent.VK_F1, 0);
    addAction(basic, "'Help'", "hyperspec", "HyperSpec", "Show the front page of the Common Lisp HyperSpec",
              new AbstractIDEAction("hyperspec") { public void doWork() { HyperSpec.displayHyperSpec(); } });
    addAction(basic, "'Help'", "hyperspecsymbol", "HyperSpec of Symbol", "Show the HyperSpec page of the operator at the cursor",
              new AbstractIDEAction("hyperspecsymbol") { public void doWork() { HyperSpec.displayHyperSpecContext(); } });
    basic.bindActionToKeySequence("hyperspecsymbol", KeyEvent.VK_F1, shift);
    addAction(basic, "'Help'", "hyperspecdirectory", "HyperSpec Directory...", "Choose the directory of the HyperSpec",
              new AbstractIDEAction("hyperspecdirectory") {
                public void doWork() {
                  JFileChooser chooser = new JFileChooser(HyperSpec.getHyperSpecDirectory());
                  chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                  if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION)
                    HyperSpec.setHyperSpecDirectory(chooser.getSelectedFile().getAbsolutePath());
                }
              });
    // The hint actions use Ctrl+Up, Ctrl+Down and Ctrl+Enter because plain Up, Down and Enter are
    // already bound above to moving the cursor and to a new line.
    String hints = "'Help'/'Hints'";
    addAction(basic, hints, "hintup", "Previous Hint", "Select the previous entry of the hint list",
              new AbstractIDEAction("hintup") { public void doWork() { HintWindow.goUp(); } });
    basic.bindActionToKeySequence("hintup", KeyEvent.VK_UP, ctrl);
    addAction(basic, hints, "hintdown", "Next Hint", "Select the next entry of the hint list",
              new AbstractIDEAction("hintdown") { public void doWork() { HintWindow.goDown(); } });
    basic.bindActionToKeySequence("hintdown", KeyEvent.VK_DOWN, ctrl);
    addAction(basic, hints, "takehint", "Take Hint", "Complete the name at the cursor with the selected hint",
              new AbstractIDEAction("takehint") { public void doWork() { HintWindow.replaceByHint(); } });
    basic.bindActionToKeySequence("takehint", KeyEvent.VK_ENTER, ctrl);

    addAction(basic, "'Tools'", "generatelispcode", "Generate Lisp Scripting", "Write jabberwocky.lisp with a function per action and load it into every Lisp",
              new AbstractIDEAction("generatelispcode") { public void doWork() { GenerateLispCode.generate(); } });
    addAction(basic, "'Tools'", "generatedocumentation", "Generate Action Documentation", "Write doc/actions.html listing every action, its keys and menus",
              new AbstractIDEAction("generatedocumentation") { public void doWork() { Mode.generateDocumentation(); } });
    // The recording actions extend AbstractManagedAction and override actionPerformed directly,
    // not AbstractIDEAction.doWork like most actions here.
    addAction(basic, "'Tools'", "startrecording", "Start Recording", "Record the actions that follow as a macro",
              new AbstractManagedAction("startrecording") { public void actionPerformed(ActionEvent e) { Recording.startRecording(); } });
    basic.bindActionToKeySequence("startrecording", KeyEvent.VK_K, ctrl, KeyEvent.VK_OPEN_BRACKET, 0);
    addAction(basic, "'Tools'", "stoprecording", "Stop Recording", "Stop recording and name the macro (Escape discards it)",
              new StopRecordingAction("stoprecording"));
    basic.bindActionToKeySequence("stoprecording", KeyEvent.VK_K, ctrl, KeyEvent.VK_CLOSE_BRACKET, 0);
    addAction(basic, "'Tools'", "replaymacro", "Replay Macro...", "Replay a recorded macro by its name",
              new AbstractManagedAction("replaymacro") {
                public void actionPerformed(ActionEvent e) {
                  InstructionField.ask(new StringQuestion("Macro to replay ") {
                    public void processEnter(String name) {
                      // A null or empty name replays nothing.
                      if (name != null && name.length() > 0) Recording.replay(name);
                    }
                  });
                }
              });
    basic.bindActionToKeySequence("replaymacro", KeyEvent.VK_K, ctrl, KeyEvent.VK_E, 0);

    addAction(basic, "'Lisp'", "newclisp", "New CLISP Interaction", "Start a CLISP in a new interaction tab",
              new AbstractIDEAction("newclisp") { public void doWork() { addInteraction(new LispClispInteraction()); } });
    addAction(basic, "'Lisp'", "newcmucl", "New CMUCL Interaction", "Start a CMUCL in a new interaction tab",
              new AbstractIDEAction("newcmucl") { public void doWork() { addInteraction(new LispCmuInteraction()); } });
    addAction(basic, "'Lisp'", "loadeditor", "Load Document", "Load the current document into the selected interaction",
              new InteractionAction("loadeditor") { void work(InteractionPane pane) { CodeEditor e = documentEditor(); if (e != null) pane.getInteraction().loadEditor(e); } });
    basic.bindActionToKeySequence("loadeditor", KeyEvent.VK_L, ctrl, KeyEvent.VK_L, 0);
    addAction(basic, "'Lisp'", "compileeditor", "Compile Document", "Compile the current document in the selected interaction",
              new InteractionAction("compileeditor") { void work(InteractionPane pane) { CodeEditor e = documentEditor(); if (e != null) pane.getInteraction().compileEditor(e); } });
    basic.bindActionToKeySequence("compileeditor", KeyEvent.VK_L, ctrl, KeyEvent.VK_C, 0);
    addAction(basic, "'Lisp'", "commandhistory", "Command History...", "Choose a previous command of the interactions",
              new InteractionAction("commandhistory") { void work(InteractionPane pane) { pane.chooseCommand(); } });
    basic.bindActionToKeySequence("commandhistory", KeyEvent.VK_L, ctrl, KeyEvent.VK_H, 0);
    // Each row holds the action name, the menu label and a signal constant from
    // AbstractInteractionPane. The description uses the constant without its first character.
    String[][] signals = { { "sigint", "Interrupt", AbstractInteractionPane.SIGINT }, { "sigstop", "Stop", AbstractInteractionPane.SIGSTOP },
                           { "sigcont", "Continue", AbstractInteractionPane.SIGCONT }, { "sigquit", "Quit", AbstractInteractionPane.SIGQUIT },
                           { "sigkill", "Kill", AbstractInteractionPane.SIGKILL } };
    for (int i = 0; i < signals.length; i++) {
      // Copied into a final local so that each anonymous action keeps the signal of its own row.
      final String signal = signals[i][2];
      addAction(basic, "'Lisp'/'Signal'", signals[i][0], signals[i][1], "Send the signal " + signal.substring(1) + " to the selected Lisp",
                new InteractionAction(signals[i][0]) { void work(InteractionPane pane) { pane.signalProcess(signal); } });
    }
    // Of the signals, only the interrupt has a key binding: Ctrl+L, then I.
    basic.bindActionToKeySequence("sigint", KeyEvent.VK_L, ctrl, KeyEvent.VK_I, 0);
    addAction(basic, "'Lisp'", "stopinteraction", "Stop Interaction", "Stop the selected Lisp and close its tab",
              new InteractionAction("stopinteraction") { void work(InteractionPane pane) { pane.cleanup(); } });
    addAction(basic, "'Lisp'", "changedirectory", "Working Directory...", "Change the working directory of every Lisp",
              new AbstractIDEAction("changedirectory") {
                public void doWork() {
                  JFileChooser chooser = new JFileChooser(Interactions.currentDirectory);
                  chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                  if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) Interactions.setCurrentDirectory(chooser.getSelectedFile());
                }
              });
    addAction(basic, "'Lisp'", "watchpane", "Watch Pane", "Open a tab evaluating expressions in the selected Lisp",
              new InteractionAction("watchpane") {
                void work(InteractionPane pane) {
                  // indexOfComponent gives the pane's tab index, or -1 if the pane is not a tab of
                  // interactions, and addWatch gets it unchanged. The watch tab is then selected
                  // as the last tab.
                  Interactions.addWatch(interactions.indexOfComponent(pane));
                  interactions.setSelectedIndex(interactions.getTabCount() - 1);
                }
              });

    addAction(basic, "'Watches'", "addwatch", "Add Watch...", "Watch an expression in the selected interaction",
              new InteractionAction("addwatch") {
                { releaseFocus = false; }
                // pane is final, so processEnter, which runs only once the expression is entered,
                // adds the watch to the interaction that was selected when the action started.
                void work(final InteractionPane pane) {
                  InstructionField.ask(new StringQuestion("Watch expression ") {
                    public void processEnter(String expression) {
                      if (expression != null && expression.length() > 0) watches.addWatchPoint(expression, expression, pane.getInteraction());
                    }
                  });
                }
              });
    addAction(basic, "'Watches'", "editwatch", "Edit Watch...", "Change the expression of the selected watch",
              new AbstractIDEAction("editwatch") { public void doWork() { if (watches.getSelectedWatch() != null) watches.getSelectedWatch().editWatch(); } });
    addAction(basic, "'Watches'", "removewatch", "Remove Watch", "Remove the selected watch",
              new AbstractIDEAction("removewatch") { public void doWork() { if (watches.getSelectedWatch() != null) watches.removeWatch(watches.getSelectedWatch()); } });

    addAction(basic, "'Debug'", "enabledebugging", "Enable Debugging", "Instrument the current document in the selected interaction",
              new InteractionAction("enabledebugging") { void work(InteractionPane pane) { CodeEditor e = documentEditor(); if (e != null) pane.enableDebugging(e); } });
    basic.bindActionToKeySequence("enabledebugging", KeyEvent.VK_D, ctrl, KeyEvent.VK_E, 0);
    addAction(basic, "'Debug'", "disabledebugging", "Disable Debugging", "Give the current document its plain code again",
              new DebugAction("disabledebugging") {
                void work(IInteraction interaction, CodeEditor e) {
                  // Every pane whose interaction is, by identity, the one debugging the editor is
                  // asked to drop debugging for it.
                  InteractionPane[] panes = Interactions.getInteractionPanes();
                  for (int i = 0; i < panes.length; i++)
                    if (panes[i].getInteraction() == interaction) panes[i].disableDebugging(e);
                }
              });
    basic.bindActionToKeySequence("disabledebugging", KeyEvent.VK_D, ctrl, KeyEvent.VK_D, 0);
    addAction(basic, "'Debug'", "debugsnippet", "Debug Code...", "Debug a piece of code in its own pane",
              new InteractionAction("debugsnippet") {
                void work(InteractionPane pane) {
                  String code = CodeDialogBox.showDialog("Code to debug", new LispParser(true));
                  // A null result from the dialog starts nothing.
                  if (code != null) pane.enableDebugging(code);
                }
              });
    addAction(basic, "'Debug'", "togglebreakpoint", "Toggle Breakpoint", "Set or clear a breakpoint on the list at the cursor",
              new DebugAction("togglebreakpoint") { void work(IInteraction i, CodeEditor e) { i.toggleBreakpoint(e); } });
    basic.bindActionToKeySequence("togglebreakpoint", KeyEvent.VK_F9, 0);
    addAction(basic, "'Debug'", "conditionalbreakpoint", "Toggle Conditional Breakpoint", "Set or clear a breakpoint with a condition",
              new DebugAction("conditionalbreakpoint") { void work(IInteraction i, CodeEditor e) { i.toggleConditionalBreakpoint(e); } });
    basic.bindActionToKeySequence("conditionalbreakpoint", KeyEvent.VK_F9, shift);
    addAction(basic, "'Debug'", "stepinto", "Step Into", "Go on to the next form evaluated",
              new DebugAction("stepinto") { void work(IInteraction i, CodeEditor e) { i.stepInto(e); } });
    basic.bindActionToKeySequence("stepinto", KeyEvent.VK_F7, 0);
    addAction(basic, "'Debug'", "stepover", "Step Over", "Go on to the next form outside the current one",
              new DebugAction("stepover") { void work(IInteraction i, CodeEditor e) { i.stepOver(e); } });
    basic.bindActionToKeySequence("stepover", KeyEvent.VK_F8, 0);
    addAction(basic, "'Debug'", "continueexecution", "Continue", "Run on until the next breakpoint",
              new DebugAction("continueexecution") { void work(IInteraction i, CodeEditor e) { i.continueExecution(e); } });
    basic.bindActionToKeySequence("continueexecution", KeyEvent.VK_F5, 0);
    addAction(basic, "'Debug'", "stopat", "Run to Cursor", "Run on until the list at the cursor",
              new DebugAction("stopat") { void work(IInteraction i, CodeEditor e) { i.stopAt(e); } });
    basic.bindActionToKeySequence("stopat", KeyEvent.VK_F4, 0);
    addAction(basic, "'Debug'", "stopafter", "Stop After", "Run on until the current form has its value",
              new DebugAction("stopafter") { void work(IInteraction i, CodeEditor e) { i.stopAfter(e); } });
    basic.bindActionToKeySequence("stopafter", KeyEvent.VK_F8, shift);
    addAction(basic, "'Debug'", "setnewreturnvalue", "Set Return Value...", "Give the form stopped after another value",
              new DebugAction("setnewreturnvalue") { void work(IInteraction i, CodeEditor e) { i.setNewReturnValue(e); } });
    addAction(basic, "'Debug'", "stepback", "Step Back in Time", "Show the form executed before the one shown",
              new DebugAction("stepback") { void work(IInteraction i, CodeEditor e) { i.goToPast(e); } });
    basic.bindActionToKeySequence("stepback", KeyEvent.VK_F7, ctrl);
    addAction(basic, "'Debug'", "stepforward", "Step Forward in Time", "Show the form executed after the one shown",
              new DebugAction("stepforward") { void work(IInteraction i, CodeEditor e) { i.goToFuture(e); } });
    basic.bindActionToKeySequence("stepforward", KeyEvent.VK_F8, ctrl);
    addAction(basic, "'Debug'", "startprofiling", "Start Profiling", "Count the calls of each form of the current document",
              new DebugAction("startprofiling") { void work(IInteraction i, CodeEditor e) { i.startProfiling(e); } });
    addAction(basic, "'Debug'", "stopprofiling", "Stop Profiling", "Stop counting the calls of the current document",
              new DebugAction("stopprofiling") { void work(IInteraction i, CodeEditor e) { i.stopProfiling(e); } });

    // The popup and the debug toolbar refer to actions by name, so they are built only after every
    // action above is registered.
    addEditorPopup(basic);
    Mode debug = basic.createCopy("debug");
    debug.addToolbar("debug");
    // Each row pairs a registered action name with a short button label.
    String[][] buttons = { { "continueexecution", "Continue" }, { "stepinto", "Into" }, { "stepover", "Over" },
                           { "stopat", "To Cursor" }, { "stopafter", "After" }, { "setnewreturnvalue", "Value" },
                           { "togglebreakpoint", "Break" }, { "stepback", "Back" }, { "stepforward", "Forward" },
                           { "startprofiling", "Profile" }, { "stopprofiling", "No Profile" } };
    for (int i = 0; i < buttons.length; i++)
      debug.addButton("debug", buttons[i][0], buttons[i][1]);
    // The interaction mode is a plain copy of basic, with no toolbar added here.
    basic.createCopy("interaction");
  }

  /** The editor's right-click menu. */
  private static void addEditorPopup(Mode mode) {
    // A null entry becomes a separator. Every other entry must be the name of an action registered
    // above.
    String[] popup = { "cut", "copy", "paste", null, "undo", "redo", null, "reformatform", "rename" };
    for (int i = 0; i < popup.length; i++)
      if (popup[i] == null) mode.addSeparatorToPopup("");
      else mode.addActionToPopup(popup[i]);
  }

  private static void startSelection(CodeEditor editor) {
    // The anchor is set only when no text is selected, so an existing selection keeps its start.
    if (!editor.hasSelectedText()) editor.setSelectionAnchor(editor.cursor.cursorOffset());
  }

  public static CodeEditor currentEditor() {
    return current;
  }

  /**
   * Makes editor current: activates its mode, brings its pane to the front and marks it.
   */
  public static void setCurrent(CodeEditor editor) {
    // Returns at once for the same editor, so focusing it again does not reactivate its mode or
    // touch its cursor.
    if (editor == current) return;
    CodeEditor old = current;
    current = editor;
    // The old pane gets the look and feel's scroll pane border back, and the new one gets a line
    // in the cursor colour, so the current editor stands out.
    if (old != null && old.getCodePane() != null)
      old.getCodePane().setBorder(UIManager.getBorder("ScrollPane.border"));
    // Setting null only clears the marker; the mode and keymap stay as they were.
    if (editor == null) return;
    if (editor.getCodePane() != null)
      editor.getCodePane().setBorder(BorderFactory.createLineBorder(Configuration.colorCursor));
    editor.getMode().activate();
    // The cursor is set again at its own offset, passing false, so the cursor position is
    // refreshed without moving it.
    editor.cursor.setCursor(editor.cursor.cursorOffset(), false);
    // The null checks cover calls made while start runs, before the work area or the interactions
    // exist. Each part is asked to bring forward the pane that holds the editor.
    if (workarea != null) WorkArea.selectWorkPaneContainingEditor(editor);
    if (interactions != null) Interactions.selectInteractionPaneContainingEditor(editor);
  }

  public static void setMode(Mode newmode, JMenuBar menubar, JPanel toolbars, ActionKeyMap newkeymap) {
    // The old keymap's pending sequence is cancelled on a switch, so a Ctrl+K typed in one mode
    // cannot be finished in another.
    if (keymap != null && keymap != newkeymap) keymap.cancel();
    mode = newmode;
    keymap = newkeymap;
    // Before start builds the frame, only the fields are set.
    if (frame != null) {
      if (frame.getJMenuBar() != menubar) frame.setJMenuBar(menubar);
      // The toolbar panel is replaced when the holder is empty or holds another panel, and it
      // always ends up as the only child.
      if (toolbarHolder.getComponentCount() == 0 || toolbarHolder.getComponent(0) != toolbars) {
        toolbarHolder.removeAll();
        toolbarHolder.add(toolbars, BorderLayout.CENTER);
      }
      // revalidate and repaint run every time the frame exists, even when nothing was replaced.
      frame.getRootPane().revalidate();
      frame.repaint();
    }
  }

  public static Mode currentMode() {
    return mode;
  }

  /**
   * Hands a key press to the current mode's keymap; true when it started or ran a binding.
   */
  public static boolean executeKey(int keyCode, int modifiers) {
    // Returns false while no keymap is set.
    return keymap != null && keymap.execute(keyCode, modifiers);
  }

  public static void repaintEverything() {
    // Each addin repaints itself and adds its editors to one vector. Then each editor's pane
    // refreshes its background and the editor is initialised again and repainted, so changed
    // colours, fonts and flags reach every editor.
    Vector editors = new Vector();
    for (int i = 0; i < addins.length; i++) {
      addins[i].repaintAll();
      addins[i].enumerateEditors(editors);
    }
    for (int i = 0; i < editors.size(); i++) {
      CodeEditor editor = (CodeEditor) editors.elementAt(i);
      editor.getCodePane().refreshBackground();
      editor.initAndRepaintVisible();
    }
    if (frame != null) frame.repaint();
  }

  public static void updateCursorInfo(final int line, final int column) {
    // The label is checked at call time, so calls made before start are dropped.
    if (cursorInfo == null) return;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        cursorInfo.setText(line + ":" + column);
      }
    });
  }

  public static Watches getWatches() {
    return watches;
  }

  public static Interactions getInteractions() {
    return interactions;
  }
}
