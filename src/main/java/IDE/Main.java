package IDE;

import IDE.CodeEditor.CodeEditor;
import IDE.Configuration.AbstractIDEAction;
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
import IDE.Help.HyperSpec;
import IDE.Interaction.Interactions;
import IDE.Messaging.InstructionField;
import IDE.Messaging.MessageHandler;
import IDE.Watch.Watches;
import IDE.WorkArea.WorkArea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.JFrame;
import javax.swing.JLabel;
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
  public static JFrame frame;

  private static CodeEditor current = null;
  private static Mode mode = null;
  private static ActionKeyMap keymap = null;
  private static JPanel toolbarHolder = new JPanel(new BorderLayout());
  private static JLabel cursorInfo = null;
  private static WorkArea workarea;
  private static Interactions interactions;
  private static Watches watches;
  private static Explorer explorer;
  private static IIDEAddin[] addins = new IIDEAddin[0];

  public static void main(String[] args) throws Exception {
    String install = new File(System.getProperty("ide.install", "target/install")).getAbsolutePath();
    InstallParameters.setInstallDir(install);
    Configuration.installDirectory = install;
    InstallParameters.setSourceDir(new File(System.getProperty("ide.source", "src/main/install")).getAbsolutePath());
    InstallParameters.setClispCommand(System.getProperty("ide.clisp", "clisp"));
    InstallParameters.setCmuclCommand(System.getProperty("ide.cmucl", "lisp"));
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        start();
      }
    });
  }

  private static void start() {
    SplashScreen.showSplash();
    FocusManager.setCurrentManager(new IDEFocusManager());
    createModes();

    frame = new JFrame(Configuration.IDEName + " " + Configuration.IDEVersion);
    frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        exit();
      }
    });
    workarea = WorkArea.createWorkArea();
    interactions = new Interactions(JTabbedPane.TOP);
    addins = new IIDEAddin[] { workarea, interactions };
    explorer = new Explorer();
    watches = new Watches();

    JSplitPane left = new JSplitPane(JSplitPane.VERTICAL_SPLIT, explorer, watches);
    left.setResizeWeight(0.6);
    JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, workarea, interactions);
    right.setResizeWeight(0.65);
    JSplitPane center = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
    center.setDividerLocation(220);

    JPanel status = new JPanel(new BorderLayout());
    status.add(MessageHandler.createMessageLine(), BorderLayout.NORTH);
    status.add(new InstructionField(), BorderLayout.CENTER);
    cursorInfo = new JLabel("0:0");
    cursorInfo.setPreferredSize(new Dimension(80, cursorInfo.getPreferredSize().height));
    status.add(cursorInfo, BorderLayout.EAST);

    frame.getContentPane().add(toolbarHolder, BorderLayout.NORTH);
    frame.getContentPane().add(center, BorderLayout.CENTER);
    frame.getContentPane().add(status, BorderLayout.SOUTH);
    frame.setSize(1000, 750);

    loadSettings();
    Mode.getMode("basic").activate();
    SplashScreen.disposeSplash();
    frame.setVisible(true);
  }

  /** The settings and session file. */
  private static File settingsFile() {
    return new File(System.getProperty("user.home"), ".lispide.xml");
  }

  /**
   * Replays the settings and session file, once the modes, actions and panels exist.
   */
  private static void loadSettings() {
    File file = settingsFile();
    if (!file.exists()) return;
    try {
      BufferedReader reader = new BufferedReader(new FileReader(file));
      XMLConfigReader configreader = new XMLConfigReader(reader);
      AbstractXMLConfig.errorDuringConfig = false;
      XMLConfigClass cls;
      while ((cls = configreader.readXMLConfigClass()) != null)
        cls.configure();
      reader.close();
      if (AbstractXMLConfig.errorDuringConfig)
        MessageHandler.warn("Errors in configuration file " + file);
    } catch (IOException e) {
      MessageHandler.report("Cannot read " + file, e);
    }
  }

  private static void saveSettings() {
    try {
      Writer writer = new BufferedWriter(new FileWriter(settingsFile()));
      Configuration.saveConfiguration(writer);
      Mode.saveConfiguration(writer);
      DeadKeySequence.saveConfiguration(writer);
      FileExtensions.saveConfiguration(writer);
      HyperSpec.saveConfiguration(writer);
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
    if (!workarea.saveAll()) return;
    saveSettings();
    Interactions.cleanup();
    System.exit(0);
  }

  /** Registers action under name with its descriptions and puts it in the menu path of mode. */
  private static void addAction(Mode mode, String menu, String name, String shortDescription,
                                String longDescription, AbstractManagedAction action) {
    Mode.addAction(name, shortDescription, longDescription, action);
    if (menu != null) mode.addActionToMenu(menu, name);
  }

  /**
   * Creates the modes with their actions, menus, toolbars and key bindings.
   */
  private static void createModes() {
    Mode basic = new Mode("basic");
    addAction(basic, "'File'", "exit", "Exit", "Save the settings and the session, stop the Lisps and end the program",
              new AbstractIDEAction("exit") { public void doWork() { exit(); } });
    Mode debug = basic.createCopy("debug");
    debug.addToolbar("debug");
    basic.createCopy("interaction");
  }

  public static CodeEditor currentEditor() {
    return current;
  }

  /**
   * Makes editor current: activates its mode, brings its pane to the front and marks it.
   */
  public static void setCurrent(CodeEditor editor) {
    if (editor == current) return;
    CodeEditor old = current;
    current = editor;
    if (old != null && old.getCodePane() != null)
      old.getCodePane().setBorder(UIManager.getBorder("ScrollPane.border"));
    if (editor == null) return;
    if (editor.getCodePane() != null)
      editor.getCodePane().setBorder(BorderFactory.createLineBorder(Configuration.colorCursor));
    editor.getMode().activate();
    if (workarea != null) WorkArea.selectWorkPaneContainingEditor(editor);
    if (interactions != null) Interactions.selectInteractionPaneContainingEditor(editor);
  }

  public static void setMode(Mode newmode, JMenuBar menubar, JPanel toolbars, ActionKeyMap newkeymap) {
    if (keymap != null && keymap != newkeymap) keymap.cancel();
    mode = newmode;
    keymap = newkeymap;
    if (frame != null) {
      if (frame.getJMenuBar() != menubar) frame.setJMenuBar(menubar);
      if (toolbarHolder.getComponentCount() == 0 || toolbarHolder.getComponent(0) != toolbars) {
        toolbarHolder.removeAll();
        toolbarHolder.add(toolbars, BorderLayout.CENTER);
      }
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
    return keymap != null && keymap.execute(keyCode, modifiers);
  }

  public static ActionKeyMap getKeyMap() {
    return keymap;
  }

  public static void repaintEverything() {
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
