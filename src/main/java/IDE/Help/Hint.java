package IDE.Help;

import IDE.Main;
import IDE.CodeEditor.CodeEditor;

import java.awt.Point;

import javax.swing.SwingUtilities;

/**
 * Owns the one hint window and shows it for the current editor at its cursor; the window hides
 * itself where the parser has no hint.
 */
public class Hint
{
  private static HintWindow window = null;

  /** Asks for the hints at the cursor of the current editor; safe from any thread. */
  public static void activateHint()
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        CodeEditor editor = Main.currentEditor();
        if (editor == null || Main.frame == null || editor.getDocument().getParser() == null) return;
        if (window == null) window = new HintWindow();
        int position = editor.cursor.cursorOffset();
        Point point = editor.getAbsolutePoint(position);
        window.showHint(position, editor.getDocument(), point.x,
                        point.y + editor.getFontMetrics(editor.getFont()).getHeight());
      }
    });
  }

  /** Takes the hint off the screen and stops asking for one, as closing an editor does. */
  public static void removeHint()
  {
    if (window == null) return;
    if (window.timer != null) window.timer.cancel();
    window.toBack();
  }
}
