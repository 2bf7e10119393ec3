/*
 * Drives one CLISP interaction through call-count profiling and checks the result by pixel color.
 * The test opens a document that defines a recursive factorial, switches it to debug mode, starts
 * profiling, calls the function once and asks for the call count. It then raises the threshold
 * slider above that count. painted renders the editor off screen to look for the profiling color,
 * and buttonWithTip finds the update button by its tooltip anywhere in the frame.
 */
package IDE.Interaction;

import static IDE.IdeTestSupport.*;

import IDE.Main;
import IDE.CodeEditor.CodeEditor;
import IDE.Configuration.Configuration;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JSlider;

import org.junit.Test;

public class ProfilingTest {
  /**
   * True as soon as any pixel of a 500 by 40 rendering of the editor has exactly the profiling
   * color. The painting runs on the event thread, and the pixel scan runs after onEdt returns.
   */
  private static boolean painted(final CodeEditor editor) throws Exception {
    final BufferedImage image = new BufferedImage(500, 40, BufferedImage.TYPE_INT_RGB);
    onEdt(new Runnable() { public void run() { editor.paint(image.getGraphics()); } });
    for (int x = 0; x < 500; x++)
      for (int y = 0; y < 40; y++)
        if (image.getRGB(x, y) == Configuration.colorProfiling.getRGB()) return true;
    return false;
  }

  private static JButton buttonWithTip(Container c, String tip) {
    for (Component child : c.getComponents()) {
      if (child instanceof JButton && tip.equals(((JButton) child).getToolTipText())) return (JButton) child;
      // Depth-first search. A match in a nested container is looked up a second time to return it,
      // so null means no button below c has that tooltip.
      if (child instanceof Container && buttonWithTip((Container) child, tip) != null) return buttonWithTip((Container) child, tip);
    }
    return null;
  }

  /** The forms called at least the threshold's times are highlighted, none above the largest count. */
  @Test
  public void thresholdHighlightsCalledForms() throws Exception {
    startIDE();
    final InteractionPane pane = startLisp("newclisp");
    final CodeEditor editor = openEditor("(defun fact (n) (if (<= n 1) 1 (* n (fact (- n 1)))))\n");
    Thread.sleep(500);
    onEdt(new Runnable() { public void run() { Main.setCurrent(editor); } });
    action("enabledebugging");
    // Profiling is started only after the editor has reached debug mode.
    waitFor(new Callable() { public Object call() { return editor.getMode().getName().equals("debug"); } });
    onEdt(new Runnable() { public void run() { Main.setCurrent(editor); } });
    action("startprofiling");
    // The threshold slider appearing in the frame shows that profiling has started.
    waitFor(new Callable() { public Object call() { return find(Main.frame, JSlider.class) != null; } });
    // (fact 1) stops at (<= n 1) without recursing, so fact is called once and each counted form
    // has a count of 1.
    send(pane, "(fact 1", "\n1\n");
    onEdt(new Runnable() {
      public void run() {
        Main.setCurrent(editor);
        buttonWithTip(Main.frame, "Update the call count").doClick();
      }
    });
    waitFor(new Callable() { public Object call() throws Exception { return painted(editor); } });
    // A threshold of 2 is above the count of 1 from the single call, so the highlight must
    // disappear.
    onEdt(new Runnable() { public void run() { ((JSlider) find(Main.frame, JSlider.class)).setValue(2); } });
    waitFor(new Callable() { public Object call() throws Exception { return !painted(editor); } });
  }
}
