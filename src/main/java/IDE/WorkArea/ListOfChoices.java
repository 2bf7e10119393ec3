/*
 * Shows a modal dialog listing choices and returns the chosen item, or null if the user cancels.
 * showList builds the list, the Ok and Cancel buttons, and Enter and Escape key handling. Each of
 * these stores its outcome in the shared static result and disposes the dialog. Because the dialog
 * is modal, show blocks until one of them closes it, and result is then returned. The dialog is
 * centered on the default screen, or placed at a requested point that is pulled back so the dialog
 * stays on screen.
 */
package IDE.WorkArea;

import IDE.LinearFocusTraversalPolicy;
import IDE.Main;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
  modal pop up with a list of choices
 */

public class ListOfChoices {

  /**
   * Shared by every call. The handlers write it while show is blocked, and showList reads it once
   * show returns.
   */
  static Object result = null;

  private ListOfChoices() {
  }

  public static Object showList(String title, Vector choices) {
    return showList(title, choices, null);
  }

  /**
   * show dialog with list to choose from + ok and cancel buttons
   * @param title title for the dialog
   * @param choices the choices
   * @param point preferred location of the dialog, null to center it on the screen
   * @return null if cancel else the selected item
   */
  public static Object showList(String title, Vector choices, Point point) {
    // Reset first, so closing the window by its frame, which runs neither action, returns null
    // rather than an earlier call's choice.
    result = null;
    final JDialog dialog = new JDialog(Main.frame);
    dialog.setTitle(title);
    dialog.setModal(true);
    final JPanel pane = new JPanel(new BorderLayout());
    final JPanel buttons = new JPanel();
    final JList list = new JList(choices);
    final JScrollPane scrollpane = new JScrollPane(list);

    AbstractAction okAction = new AbstractAction ("Ok") {
      public void actionPerformed(ActionEvent ev) {
        result = list.getSelectedValue();
        dialog.setVisible(false);
        dialog.dispose();
      }
    };
    AbstractAction cancelAction = new AbstractAction ("Cancel") {
      public void actionPerformed(ActionEvent ev) {
        result = null;
        dialog.setVisible(false);
        dialog.dispose();
      }
    };

    final JButton ok = new JButton (okAction);
    final JButton cancel = new JButton (cancelAction);

    buttons.add(ok);
    buttons.add(cancel);

    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 
    // Preselecting the first entry lets Ok or Enter return an item at once; with an empty vector
    // nothing is selected and Ok yields null.
    if (choices.size() > 0) list.setSelectedIndex(0);
    list.addKeyListener(new KeyListener() {
      public void keyTyped(KeyEvent ev) {}

      public void keyPressed(KeyEvent ev) {
        if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
          result = list.getSelectedValue();
          dialog.setVisible(false);
          dialog.dispose();
          // Consuming the key keeps it from further processing once the dialog has closed.
          ev.consume();
        } else if (ev.getKeyCode() == KeyEvent.VK_ESCAPE) {
          result = null;
          dialog.setVisible(false);
          dialog.dispose();
          ev.consume();
        };
      }

      public void keyReleased(KeyEvent ev) {}
    });

    pane.add(scrollpane, BorderLayout.CENTER);
    pane.add(buttons, BorderLayout.SOUTH);

    pane.setFocusTraversalPolicy(new LinearFocusTraversalPolicy (
          new Component[] {list, ok, cancel}
    ));
    // Focus is passed to the list, because the Enter and Escape handling is a key listener on the
    // list alone.
    dialog.addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent ev) {
        list.requestFocus();
      }

      public void focusLost(FocusEvent ev) {}
    });

    dialog.getContentPane().add(pane);
    dialog.setSize(400, 500);

    Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                             .getDefaultConfiguration().getBounds();
    Dimension dim = dialog.getSize();

    int x, y;
    if (point == null) {
      // For a 1920 by 1080 screen and the 400 by 500 dialog this gives x = 760 and y = 290.
      x = Math.max(0, (bounds.width - dim.width) / 2);
      y = Math.max(0, (bounds.height - dim.height) / 2);
    } else {
      // With a screen 1280 wide and point.x 1000, 1400 overflows, so x becomes 880 to keep the
      // right edge visible.
      if (point.x + dim.width > bounds.width) x = Math.max(0, bounds.width - dim.width);
      else x = point.x;

      if (point.y + dim.height > bounds.height) y = Math.max(0, bounds.height - dim.height);
      else y = point.y;
    }

    dialog.setLocation(x, y);

    // The modal show does not return until the dialog is disposed, so result is final when it is
    // read below.
    dialog.show();

    return result;
  }
}
