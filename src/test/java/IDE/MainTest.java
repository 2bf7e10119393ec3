/*
 * Starts the IDE and checks that its frame is visible, contains the work area and the interactions
 * somewhere in its component tree, and uses the basic mode's menu bar.
 */
package IDE;

import static org.junit.Assert.*;

import IDE.Configuration.Mode;

import java.awt.Component;
import java.awt.Container;

import org.junit.Test;

public class MainTest {
  /**
   * Depth-first search by identity through nested containers.
   */
  private static boolean contains(Container c, Component wanted) {
    for (Component child : c.getComponents()) {
      if (child == wanted) return true;
      if (child instanceof Container && contains((Container) child, wanted)) return true;
    }
    return false;
  }

  /** The frame shows the work area, the interactions and the basic mode's menu bar. */
  @Test
  public void startShowsFrameWithBasicMode() throws Exception {
    IdeTestSupport.startIDE();
    IdeTestSupport.flush();
    assertTrue(Main.frame.isVisible());
    assertTrue(contains(Main.frame.getContentPane(), IDE.WorkArea.WorkArea.createWorkArea()));
    assertTrue(contains(Main.frame.getContentPane(), Main.getInteractions()));
    assertSame(Mode.getMode("basic"), Main.currentMode());
    // The File menu's parent being the frame's menu bar shows that the basic mode's bar is the
    // installed one.
    assertSame(Mode.getMode("basic").getMenu("'File'").getParent(), Main.frame.getJMenuBar());
  }
}
