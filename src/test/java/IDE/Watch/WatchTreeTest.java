/*
 * Tests the watch tree against a live CLISP interaction. watch scans the tree root's children from
 * last to first and returns the first whose display text starts with the prefix, so the most
 * recently added match wins. The tests add watches through the question field, then wait until the
 * tree shows the expected values.
 */
package IDE.Watch;

import static IDE.IdeTestSupport.*;
import static org.junit.Assert.*;

import IDE.Main;
import IDE.Interaction.InteractionPane;

import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.Test;

public class WatchTreeTest {
  private static WatchNode watch(String prefix) {
    TreeNode root = (TreeNode) ((JTree) find(Main.getWatches(), JTree.class)).getModel().getRoot();
    for (int i = root.getChildCount() - 1; i >= 0; i--)
      if (((WatchNode) root.getChildAt(i)).getDisplayString().startsWith(prefix)) return (WatchNode) root.getChildAt(i);
    return null;
  }

  /** A watch shows a list with typed children; the Result watch shows the last values. */
  @Test
  public void watchShowsListAndResult() throws Exception {
    startIDE();
    final InteractionPane pane = startLisp("newclisp");
    action("addwatch");
    answer("*x*", KeyEvent.VK_ENTER);
    // The list (1 "a") gives the watch two children, an integer and a string, which are checked
    // below.
    send(pane, "(setq *x* (list 1 \"a", "\n(1 \"a\")");
    waitFor(new Callable() {
      public Object call() {
        WatchNode node = watch("*x*==>");
        return node != null && node.getChildCount() == 2
            && ((AbstractWatchNode) node.getChildAt(1)).getDisplayString().equals("[string]=\"a\"");
      }
    });
    assertEquals("*x*==>list", watch("*x*==>").getDisplayString());
    assertEquals("[integer]=1", ((AbstractWatchNode) watch("*x*==>").getChildAt(0)).getDisplayString());
    waitFor(new Callable() {
      public Object call() {
        // The Result watch is named after the interaction pane, and its first child shows the type
        // of the last value.
        WatchNode result = watch("Result(" + pane.getName() + ")");
        return result != null && result.getDisplayString().endsWith("==>list")
            && ((AbstractWatchNode) result.getChildAt(0)).getDisplayString().equals("list");
      }
    });
  }

  /** After an error left with :a, a watch added before any other form shows its value. */
  @Test
  public void watchAfterAbortShowsValue() throws Exception {
    startIDE();
    InteractionPane pane = startLisp("newclisp");
    send(pane, "(car 1", "Break 1");
    press(pane.getEditor(), KeyEvent.VK_SHIFT, 0); // the key press a keyboard sends before ':'
    // :a aborts the break, and the wait is for the next normal prompt.
    send(pane, ":a", "\n[2]> ");
    action("addwatch");
    // The watch is added before any further form, so 40 plus 2 must come out as the awaited 42
    // even right after the abort.
    answer("(+ 40 2)", KeyEvent.VK_ENTER);
    waitFor(new Callable() {
      public Object call() { return watch("(+ 40 2)==>") != null && watch("(+ 40 2)==>").getDisplayString().endsWith("=42"); }
    });
  }
}
