/*
 * Runs the IDE in its own JVM and takes the phase from args[0]. Main.main starts the IDE in this
 * process. In the first phase, the keymap dialog is then edited before anything else, and the
 * remaining steps run on the event thread and end with the exit action. The second phase only
 * reads back what the new start restored and prints it as one line for SessionTest to match.
 */
package IDE;

import IDE.CodeEditor.CodePane;
import IDE.Configuration.Configuration;
import IDE.Configuration.Mode;
import IDE.Explorer.FileExtensions;
import IDE.WorkArea.WorkArea;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JTable;

/**
 * One run of the IDE for SessionTest: "first FILE" clears Close's key binding, opens FILE, moves its cursor, changes a
 * preference and exits through the exit action; "second" prints what the new start restored.
 */
public class SessionRun {
  public static void main(final String[] args) throws Exception {
    Main.main(new String[0]);
    if (args[0].equals("first")) {
      // Close's Ctrl+W is cleared with F1 in the key-bindings dialog.
      IdeTestSupport.actionLater("keybindings");
      // The dialog opened by actionLater is looked up by its exact title.
      final Window dialog = IdeTestSupport.window("Modify keymap for mode basic (press F1 to clear KeySequence)");
      final JTable table = (JTable) IdeTestSupport.find(dialog, JTable.class);
      IdeTestSupport.onEdt(new Runnable() {
        public void run() {
          // Only the row whose second column reads <Ctrl-W> is put into editing; its editor
          // component then receives F1.
          for (int row = 0; row < table.getRowCount(); row++)
            if (String.valueOf(table.getValueAt(row, 1)).equals("<Ctrl-W>")) table.editCellAt(row, 1);
        }
      });
      IdeTestSupport.press(table.getEditorComponent(), KeyEvent.VK_F1, 0);
      IdeTestSupport.onEdt(new Runnable() { public void run() { IdeTestSupport.button(dialog, "Ok").doClick(); } });
    }
    IdeTestSupport.onEdt(new Runnable() {
      public void run() {
        if (args[0].equals("first")) {
          File file = new File(args[1]);
          CodePane pane = CodePane.createCodePane(FileExtensions.createParser(file, true), file);
          WorkArea.addPane(pane);
          // Offset 5 in "(a)\n(b c)\n" lies between the second open parenthesis and b. SessionTest
          // expects the same 5 after the restart.
          pane.getEditor().cursor.setCursor(5);
          // The value is toggled rather than set; SessionTest expects true after the restart.
          Configuration.lineNumbering = !Configuration.lineNumbering;
          Mode.getAction("exit").actionPerformed(null);
        } else {
          // The Line Numbers menu item's selection is checked separately, so a preference that is
          // restored but not shown in the menu prints shown=false.
          javax.swing.JMenu options = Mode.getMode("basic").getMenu("'Options'");
          boolean shown = false;
          for (int i = 0; i < options.getItemCount(); i++)
            if (options.getItem(i) != null && "Line Numbers".equals(options.getItem(i).getText())) shown = options.getItem(i).isSelected();
          System.out.println("restored " + Main.currentEditor().getLongName() + " at "
                             + Main.currentEditor().cursor.cursorOffset() + " lineNumbering=" + Configuration.lineNumbering + " shown=" + shown
                             + " ctrl-w bound=" + Main.executeKey(KeyEvent.VK_W, KeyEvent.CTRL_MASK)
                             + " helpbrowser=" + Configuration.helpbrowser);
          // Ends the JVM from the event thread, so the parent's read of this process's output
          // reaches end of stream.
          System.exit(0);
        }
      }
    });
  }
}
