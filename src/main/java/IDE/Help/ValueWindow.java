/*
 * Shows a hover popup with the value of the code under the mouse, after a delay. displayValueLeaf
 * starts a Timer whose task, on the timer thread, turns the mouse point into a document offset and
 * asks the editor's IInteraction for a value string. It then hands a Runnable to the Swing event
 * thread, which replaces any current popup with a JTextArea on the frame's popup layer, placed
 * beside that offset. The static fields timer, textarea, result and position are shared by every
 * editor, so only one popup or pending lookup exists at a time. removeValueLeaf drops both the
 * pending lookup and the shown popup.
 */
package IDE.Help;

import IDE.CodeEditor.CodeEditor;
import IDE.Configuration.Configuration;
import IDE.Interaction.IInteraction;
import IDE.Main;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ValueWindow extends JScrollPane {
  private static Timer timer;
  private static JTextArea textarea = null;
  private static final int offsetx = 10;
  private static final int offsety = 10;
  /**
   * The timer thread writes result and position, and the event-thread Runnable reads them later; a
   * null result means no popup is shown.
   */
  static String result = "";
  static int position = 0;
	
  public static void removeValueLeaf() {
    // A hover still waiting for its lookup is dropped too.
    if (timer != null) {
      timer.cancel();
    }
    if (textarea != null) {
      Main.frame.getLayeredPane().remove(textarea);
      Main.frame.repaint();
    }
  }
	
  public static void displayValueLeaf(final CodeEditor editor, final int x, final int y) {
    Runnable updateWindow = new Runnable() {
      public void run() {
        if (textarea != null) {
          Main.frame.getLayeredPane().remove(textarea);
          textarea = null;
        }
        // The offset stored by the timer task is turned into frame coordinates; the popup's
        // placement is computed from this point.
        Point position = editor.getAbsolutePoint(ValueWindow.position);
        if (editor != null && result != null) {
          textarea = new JTextArea();
          textarea.setBackground(Configuration.colorHint);
          textarea.setText(result);
          Dimension d = textarea.getPreferredSize();
          Dimension frame = Main.frame.getSize();
          FontMetrics fontmetrics = editor.getFontMetrics(editor.getFont());
          textarea.setSize(d.width, d.height);
          int posx, posy;
          // The popup flips to the left when it would cross the right edge: with x=700, width 200
          // and frame width 800, 700+10+200=910>800, so posx=max(0,700-10-200)=490.
          if (position.x + offsetx + d.width > frame.width) {
            posx = Math.max(0, position.x - offsetx - d.width);
          } else {
            posx = position.x + offsetx;
          }
          if (position.y + offsety + d.height > frame.height) {
            // When flipped upward, the line height is also subtracted so the popup sits above the
            // hovered line instead of covering it.
            posy = Math.max(0, position.y - offsety - d.height - fontmetrics.getHeight());
          } else {
            posy = position.y + offsety;
          }
          textarea.setLocation(posx, posy);
          Main.frame.getLayeredPane().add(textarea, JLayeredPane.POPUP_LAYER);
        }
        Main.frame.repaint();
      }
    };
    TimerTask task = new TimerTask() {
      public void run() {
        IInteraction interaction = editor.getInteraction();
        position = editor.getPosition(x, y);
        result = interaction.getValueLeaf(editor, position);
        SwingUtilities.invokeLater(updateWindow);
      }
    };
    // A newer hover cancels the older lookup, so only the most recent mouse position gets a popup.
    if (timer != null) {
      timer.cancel();
    }
    timer = new Timer();
    timer.schedule(task, Configuration.hoverTimeout);
  }



	
}
