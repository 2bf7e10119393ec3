/*
 * Shows completion hints as a popup: a vertical split with a read-only syntax description above a
 * list of candidate hints, placed in the main frame's layered pane. showHint polls the document's
 * parser on a java.util.Timer thread until it returns hint info. It then hands a DisplayHintWindow
 * to the Swing event thread, which fills the list, sizes, places and raises the popup, and records
 * the leaf to replace. Selecting an entry shows its syntax description, and a double click or
 * replaceByHint swaps the recorded leaf for the selected hint. The components are static, so each
 * new instance replaces the ones used by the static methods.
 */
package IDE.Help;

import IDE.CodeEditor.CodeDocument;
import IDE.CodeEditor.CodeLeafElement;
import IDE.CodeEditor.Parser.Parser;
import IDE.Configuration.Configuration;
import IDE.Main;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;

public class HintWindow extends JSplitPane implements ListSelectionListener {

  /**
   * Timer of the latest showHint request; a newer request cancels it, so only one poll runs at a
   * time per instance.
   */
  Timer timer = null;
  private static final int offsetX = 10;
  private static final int offsetY = 10;
  private static JTextArea text;
  private static JScrollPane textpane;
  private static JList list;
  private static JScrollPane listpane;
  static Parser parser = null;
  /**
   * Set just after the popup is raised and cleared when a poll finds no hint, so replaceByHint has
   * a target only once hints were displayed.
   */
  private static CodeLeafElement leaf = null;

  public HintWindow() {
    super(JSplitPane.VERTICAL_SPLIT);
    text = new JTextArea();
    text.setEditable(false);
    textpane = new JScrollPane(text);
    list = new JList(new DefaultListModel());
    list.addListSelectionListener(this);
    list.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent ev) {
          if (2 == ev.getClickCount()) {
            replaceByHint();
          }
         }
      }
    );
    listpane = new JScrollPane(list);
    this.add(textpane);
    this.add(listpane);
    this.setVisible(true);
    // Starts hidden by staying out of the layered pane, which needs Main.frame to exist already.
    toBack();
  }

  /**
   * Does nothing until both a parser and a leaf are recorded; afterwards focus goes back to the
   * current editor.
   */
  public static void replaceByHint() {
    if (parser != null && leaf != null) {
      parser.replaceLeafByHint(leaf, (String) list.getSelectedValue());
      Main.currentEditor().requestFocus();
    }
  }

  /**
   * Moves the selection one row without wrapping; with nothing selected (index -1) it does
   * nothing.
   */
  public static void goUp() {
    int i = list.getSelectedIndex();
    if (i > 0) {
      list.setSelectedIndex(i-1);
      list.ensureIndexIsVisible(i-1);
    }
  }

  /**
   * With nothing selected (index -1) this selects row 0; at the last row it stops.
   */
  public static void goDown() {
    int i = list.getSelectedIndex();
    if (i + 1 < list.getModel().getSize()) {
      list.setSelectedIndex(i + 1);
      list.ensureIndexIsVisible(i + 1);
    }
  }

  public void showHint(final int position,
                       CodeDocument doc,
                       final int x, final int y) {
    parser = doc.getParser();
    final Runnable toback = new Runnable() {
      public void run() {
        leaf = null;
        toBack();
      }
    };
    // The first poll runs after 50 ms, then every 100 ms, on the timer's own thread, and all
    // display changes go back through invokeLater. A null result sends the popup back but keeps
    // polling until info arrives or a newer request cancels this timer.
    final Timer polltimer = new Timer();
    TimerTask task = new TimerTask() {
      public void run() {
        HintInfo info = parser.getHintInfo(position);
        if (info == null) {
          SwingUtilities.invokeLater(toback);
        } else {
          DisplayHintWindow display = new DisplayHintWindow(info, x, y);
          SwingUtilities.invokeLater(display);
          // Stops polling once a result has been handed off to the display; a newer request has a
          // timer of its own.
          polltimer.cancel();
        }
      }
    };
    if (timer != null) {
      timer.cancel();
    }
    timer = polltimer;
    timer.schedule(task, 50, 100);
  }


  /**
   * An empty description keeps the previous text, but the popup is still resized for the new
   * selection.
   */
  public void valueChanged(ListSelectionEvent e) {
    if (parser != null) {
      int i = list.getSelectedIndex();
      if (i >= 0 && i < list.getModel().getSize()) {
        String syntax = parser.getSyntaxDescription((String)list.
            getModel().getElementAt(i));

        if (syntax.length() != 0) {
          text.setText(syntax);
          text.revalidate();
        }
        sizeHintWindow();
      }
    }
  }

  /**
   * The text pane's width is its widest line in pixels and its height is the line height times
   * (lines - 1), each clamped to 100..5000 by 30..500. A one-line description gives height 0,
   * raised to 30.
   */
  private void sizeHintWindow() {
    int xmax = 5000;
    int xmin = 100;
    int ymax = 500;
    int ymin = 30;
    // First dimension for syntax description pane
    FontMetrics fm = text.getFontMetrics(text.getFont());
    int xs = 0;
    int ys = fm.getHeight() * (text.getLineCount() - 1);
    try {
      for (int i = 0; i < text.getLineCount(); i++) {
        String str = text.getDocument().getText(text.getLineStartOffset(i),
                                                text.getLineEndOffset(i) -
                                                text.getLineStartOffset(i));
        xs = Math.max(xs, fm.stringWidth(str));
      }
    } catch (BadLocationException ex) {
    }
    xs = Math.min(Math.max(xs, xmin), xmax);
    ys = Math.min(Math.max(ys, ymin), ymax);
    // Second dimension for hints list
    int xl = xs;
    // At most 10 rows are shown, and fewer for a short list, so the viewport leaves no blank rows.
    list.setVisibleRowCount(Math.min(10, list.getModel().getSize()));
    int yl = list.getPreferredScrollableViewportSize().height;
    xl = list.getPreferredScrollableViewportSize().width;
    xl = Math.min(Math.max(xl, xmin), xmax);
    yl = Math.min(Math.max(yl, ymin), ymax);
    // Both panes take the wider of the two widths, plus a 30-pixel margin.
    int x = Math.max(xs, xl);
    textpane.setPreferredSize(new Dimension(x + 30, ys + 30));
    textpane.setMinimumSize(new Dimension(x + 30, ys + 60));
    listpane.setPreferredSize(new Dimension(x + 30, yl + 60));
    this.setDividerSize(2);
    this.setSize(x + 30, yl + ys + 66);
    this.resetToPreferredSizes();
    this.validate();
  }

  public void toFront() {
    // Send the HintWindow top of all other components
    JLayeredPane lp = Main.frame.getLayeredPane();
    lp.remove(this);
    // Re-adding at POPUP_LAYER puts the popup above the editor and every other default-layer
    // component.
    lp.add(this, JLayeredPane.POPUP_LAYER);
    //Refresh window
    Main.frame.repaint();
  }

  public void toBack() {
    // Remove the HintWindow from the layered pane
    Main.frame.getLayeredPane().remove(this);
    //Refresh window
    Main.frame.repaint();
  }


  /**
   * Flips the popup to the other side of the point when it would pass the frame edge. Example:
   * frame width 800, popup width 300, x 500 gives 500+10+300+30 = 840 > 800, so posX = max(0,
   * 500-10-300) = 190.
   */
  private void setPosition(int x, int y) {
    Dimension dim = Main.frame.getSize();
    int widthFrame = dim.width;
    int heightFrame = dim.height;
    dim = this.getSize();
    int widthWindow = dim.width;
    int heightWindow = dim.height;
    int posX;
    if (x + offsetX + widthWindow + 30 > widthFrame) {
      posX = Math.max(0, x - offsetX - widthWindow);
    } else {
      posX = x + offsetX;
    }
    int posY;
    if (y + offsetY + heightWindow + 30 > heightFrame) {
      posY = Math.max(0, y - offsetY - heightWindow - 20);
    } else {
      posY = y + offsetY;
    }
    this.setLocation(posX, posY);
  }

  /**
   * Holds a copy of one parser result and applies it on the event thread.
   */
  class DisplayHintWindow implements Runnable {

    private String[] hints;
    private String syntaxhint;
    private int iHint;
    private int x;
    private int y;
    private CodeLeafElement leaf;

    DisplayHintWindow(HintInfo info, int x, int y) {
      hints = removeDuplicatesAndSort(info.hints);
      leaf = info.leaf;
      syntaxhint = info.syntaxhint;
      iHint = info.iHint;
      this.x = x;
      this.y = y;
    }

    public void run() {
      list.setListData(hints);
      // A negative iHint is treated as 0, and a row is selected only when the index is inside the
      // list, so an empty list gets no selection.
      if (iHint < 0)
        iHint = 0;
      if (iHint < hints.length)
        list.setSelectedIndex(iHint);
      text.setText(syntaxhint);
      text.setBackground(Configuration.colorHint);
      sizeHintWindow();
      if (iHint >=0 && iHint < hints.length)
        list.ensureIndexIsVisible(iHint);
      setPosition(x, y);
      toFront();
      // The leaf is published last, once the popup is up, so a double click acts on the leaf that
      // matches the shown list.
      HintWindow.leaf = leaf;
    }

    /**
     * A TreeSet drops duplicates and orders by String natural order, which is case-sensitive; e.g.
     * {"b","a","b"} becomes {"a","b"}.
     */
    private String[] removeDuplicatesAndSort(String[] values) {
      TreeSet newvalues = new TreeSet();
      for (int i=0;i<values.length;i++)
        newvalues.add(values[i]);
      String[] result = new String[newvalues.size()];
      Iterator iter = newvalues.iterator();
      for (int i=0;iter.hasNext();i++)
        result[i] = (String)iter.next();
      return result;
    }
  }
}
