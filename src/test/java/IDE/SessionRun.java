package IDE;

import IDE.CodeEditor.CodePane;
import IDE.Configuration.Configuration;
import IDE.Configuration.Mode;
import IDE.Explorer.FileExtensions;
import IDE.WorkArea.WorkArea;

import java.io.File;

/**
 * One run of the IDE for SessionTest: "first FILE" opens FILE, moves its cursor, changes a
 * preference and exits through the exit action; "second" prints what the new start restored.
 */
public class SessionRun {
  public static void main(final String[] args) throws Exception {
    Main.main(new String[0]);
    IdeTestSupport.onEdt(new Runnable() {
      public void run() {
        if (args[0].equals("first")) {
          File file = new File(args[1]);
          CodePane pane = CodePane.createCodePane(FileExtensions.createParser(file, true), file);
          WorkArea.addPane(pane);
          pane.getEditor().cursor.setCursor(5);
          Configuration.lineNumbering = !Configuration.lineNumbering;
          Mode.getAction("exit").actionPerformed(null);
        } else {
          javax.swing.JMenu options = Mode.getMode("basic").getMenu("'Options'");
          boolean shown = false;
          for (int i = 0; i < options.getItemCount(); i++)
            if (options.getItem(i) != null && "Line Numbers".equals(options.getItem(i).getText())) shown = options.getItem(i).isSelected();
          System.out.println("restored " + Main.currentEditor().getLongName() + " at "
                             + Main.currentEditor().cursor.cursorOffset() + " lineNumbering=" + Configuration.lineNumbering + " shown=" + shown);
          System.exit(0);
        }
      }
    });
  }
}
