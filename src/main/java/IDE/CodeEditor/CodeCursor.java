/*
 * Tracks the caret offset of one editor, moves it by character, line or page, and draws it as a
 * blinking 2-pixel bar. The timer, the three timer tasks and the last drawn caret rectangle are
 * static, so all editors share them and only one caret is on screen at a time. Each successful
 * move goes through setCursorImp, which calls resetCursor to cancel the pending tasks and start a
 * fresh blinker. The blinker alternates CursorDraw and removeCursor on the Swing thread. When the
 * editor is made current, bracket matching is scheduled after 100 ms and list highlighting after
 * 150 ms.
 */
package IDE.CodeEditor;

import IDE.Configuration.Configuration;
import IDE.Help.Hint;
import IDE.Main;
import IDE.Messaging.InstructionField;
import IDE.Messaging.MessageHandler;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**
 * le curseur
 */

public class CodeCursor {

  // old values of the cursor
  static int oldX=-1, oldY=-1, oldHeight=-1;
  /**
   * Location of the last painted caret, or -1 and null when none is shown; removeCursor repaints
   * exactly this 2-pixel strip.
   */
  static CodeEditor oldEditor=null;

  /**
   * Set by resetCursor so that the next CursorDraw scrolls the caret into view once, then cleared.
   */
  private static boolean scroll;

  
  private static Runnable removeCursor=new Runnable() {
      public void run() {
        if (oldEditor != null) {
          oldEditor.repaint(0, oldX, oldY, 2, oldHeight);

          oldX=-1;
          oldY=-1;
          oldHeight= -1;
          oldEditor= null;
        }
      }
    };

  private static Timer timer = new Timer();

  private static HighlightParentheses highlightParenthesesTask = null;
  private static CursorBlinker cursorBlinkerTask = null;
  private static HighLightList highlightListTask=null;

  /**
   * Owning editor; every offset in this class indexes its document.
   */
  CodeEditor editor;


  private int position=0;

  /*
   * keep the position for moving up and down
   */

  private int magicposition=0;

  public CodeCursor(CodeEditor editor){
    this.editor=editor;
  }

  public void moveLeft(){
    setCursor(position-1);
  }

  public void moveRight(){
    setCursor(position+1);
  }

  public void moveUp(){
    CodeDocument document=editor.getDocument();
    int iline=document.getIndexLineAt(position);
    if (iline>0){
      // The column is clamped to the target line: magicposition 12, begin 100, end 106 gives
      // min(105, 112) = 105, the last offset of the line, and never less than 100.
      CodeLine line=document.getLines().lineAt(iline-1);
      int lbegin=line.begin();
      int pos=Math.max(lbegin, Math.min(line.end()-1, lbegin+magicposition) );
      // Calls setCursorImp rather than setCursor, so magicposition keeps the remembered column.
      setCursorImp(pos, true);
    }
  }

  public void moveDown(){
    CodeDocument document=editor.getDocument();
    int iline= document.getIndexLineAt(position);
    if (iline+1 < document.getLines().size()){
      CodeLine line=document.getLines().lineAt(iline+1);
      int lbegin=line.begin();
      int pos=Math.max(lbegin, Math.min(line.end()-1, lbegin+magicposition) );
      setCursorImp(pos, true);
    }
  }

  public void moveToEnd(){
    moveCursorTo(editor.getDocument().length()-1);
  }

  public void moveCursorTo(int position) {
    if (position!=this.position){
      CodeDocument document=editor.getDocument();
      CodeLine line=document.getLineAt(position);
      if (line!=null)
        magicposition=position-line.begin();
    }
    // Scrolls to an 80-pixel-high area starting 50 pixels above the caret; near the left edge x
    // becomes 0 so the line numbers stay visible.
    Point point=editor.getPoint(position);
    int lnw=editor.getLineNumberingWidth();
    if (point != null) {
      if (point.x<=lnw+20) {
        editor.scrollRectToVisible(new Rectangle(0, Math.max(0, point.y-50), 20, 80));
      } else {
        editor.scrollRectToVisible(new Rectangle(point.x, Math.max(0, point.y-50), 20, 80));
      }
    }
    // Only stores the offset, with no range check and no blinker restart.
    this.position=position;
  }

  public void pageDown() {
    Rectangle rectangle= editor.getCodePane().getVisibleRectangleEditor();
    rectangle.y+=rectangle.height;
    editor.scrollRectToVisible(rectangle);
    Point point=editor.getPoint(position);
    // Moves the caret's pixel point down by one visible height and maps it back to an offset, so
    // the caret keeps its place on screen.
    point.y+=rectangle.height;
    setCursor(editor.getPosition(point.x, point.y));
  }
  
  public void pageUp(){ 
    Rectangle rectangle= editor.getCodePane().getVisibleRectangleEditor();
    rectangle.y=Math.max(0, rectangle.y-rectangle.height);
    editor.scrollRectToVisible(rectangle);
    Point point=editor.getPoint(position);
    point.y=Math.max(0, point.y-rectangle.height);
    setCursor(editor.getPosition(point.x, point.y));
  }

  /**
   * return the position of the cursor 
   */

  public int cursorOffset() {
    return position;
  }

  /**
   * set with makecurrent = true
   */ 
  public void setCursor(int position){
    setCursor(position, true);
  }

  /**
   * set the cursor at position with the option makecurrent=:
   * active the border of the codepane and display it as the current editor
   * @see setCursorImp
   */
  public void setCursor(int position, boolean makecurrent){
    if (position!=this.position){
      CodeDocument document=editor.getDocument();
      CodeLine line=document.getLineAt(position);
      if (line!=null)
        magicposition=position-line.begin();
    }
    setCursorImp(position, makecurrent);
  }

  /**
   * set the cursor:
   * - update info
   * - set blink rate
   * - highlight parentheses (if makecurrent)
   */

  private void setCursorImp(int position, boolean makeCurrent){
    CodeDocument document = editor.getDocument();
    if (document!=null){
      // Offsets outside 0..length-1 are ignored, leaving the cursor where it was.
      if (position < 0 || position >= document.length())
        return;
      this.position = position;
      int iline = document.getIndexLineAt(position);
      // update gui
      if (makeCurrent)
        Main.setCurrent(editor);
      // Reports a 1-based line and column; with no line found (-1) the column is reported as 0.
      Main.updateCursorInfo(iline+1, (iline==-1) ? 0 : position - document.getLines().lineAt(iline).begin() + 1);
      resetCursor(new CursorBlinker(this));

      if (makeCurrent){ 
        timer.schedule(highlightParenthesesTask = new HighlightParentheses(this), 100);
        if (Configuration.highligthList && !editor.hasSelectedText())
          timer.schedule(highlightListTask = new HighLightList(this), 150);
        else
          stopHighlightingList();
        Hint.activateHint();
      }
    }
  }

  /**
   * reset the cursor -> reactive cursor blinking and cancel highlighted parentheses (if any)
   */

  private static synchronized void resetCursor(CursorBlinker newCursorBlinker){
    if (cursorBlinkerTask != null)
      cursorBlinkerTask.cancel();
    if (highlightParenthesesTask != null){
      highlightParenthesesTask.interrupt();
      highlightParenthesesTask.cancel();
    }
    if (highlightListTask != null){
      highlightListTask.cancel();
    }
    scroll = true;
    cursorBlinkerTask = newCursorBlinker;
    timer.schedule(cursorBlinkerTask, 0, Configuration.blinkingRate);
  }

  /**
   * Hides the caret entirely, for example when no editor should show one; the erase is queued on
   * the Swing thread.
   */
  public static void cancelCursor(){
    SwingUtilities.invokeLater(removeCursor);
    if (cursorBlinkerTask != null){
      cursorBlinkerTask.cancel();
    }
    if (highlightParenthesesTask != null){
      highlightParenthesesTask.cancel();
    }
    if (highlightListTask != null){
      highlightListTask.cancel();
    }
  }

  public void stopHighlightingList(){
    if (highlightListTask != null)
      highlightListTask.cancel();
    // Removes the list highlight registered under the key "10list".
    editor.highlighter.removeHighLight("10list");
  }


  /**
   * the timertask that makes the cursor blink
   */
  
  private static class CursorBlinker extends TimerTask {
    boolean display;
    Runnable cursordraw;
    private final CodeCursor cursor;

    private CursorBlinker(CodeCursor cursor){
      this.cursor=cursor;
      display=true;
      cursordraw=this.cursor.new CursorDraw();
    }

    /**
     * invokeAndWait blocks the timer thread until the paint is done, so draw and erase never
     * overlap.
     */
    public void run(){
      try {
        if (display){
          SwingUtilities.invokeAndWait(cursordraw);
          display=false;
        } else {
          SwingUtilities.invokeAndWait(removeCursor);
          display=true;
        }
      } catch (Exception e){ }
    }
  }


  /**
   * the runnable that draw the cursor on the code pane
   */

  class CursorDraw implements Runnable {
    public void run() {
      CodeDocument document = editor.getDocument();
      // Clamps the shared position into 0..length-1 before painting; this writes back to the
      // cursor's field.
      position = Math.max(0, position);
      position = Math.min(document.length()-1, position);
      Point p = editor.getPoint(position);
      CodeLeafElement leaf = document.getLeafAt(position);
      // The caret height follows the font of the leaf under the caret, or the editor font when
      // there is none.
      FontMetrics fm = editor.getFontMetrics( (leaf == null) ? editor.getFont() : leaf.getFont() );
      Graphics g = editor.getGraphics();
      int lnw=editor.getLineNumberingWidth();
      if (g != null) {
        int X = p.x;
        int Y = p.y;
        int height = fm.getHeight();
        if (scroll){
          if (X<=lnw+20) {
            editor.scrollRectToVisible(new Rectangle(0, Math.max(0, Y-50), 20, 80));
          } else {
            editor.scrollRectToVisible(new Rectangle(X, Math.max(0, Y-50), 20, 80));
          }
          scroll=false;
        }
        // Erases the previous caret, possibly in another editor, before drawing the new one.
        removeCursor.run();
        g.setColor(Configuration.colorCursor);
        g.fillRect(X, Y, 2, height);
        g.dispose();
        oldX = X;
        oldY = Y;
        oldHeight = height;
        oldEditor = editor;
      }
    }
  }

  
  static class HighlightParentheses extends TimerTask {

    /**
     * Volatile because resetCursor sets it from the caller's thread while run reads it on the
     * timer thread.
     */
    private volatile boolean interrupted;

    private HighlightParentheses(CodeCursor cursor){
      this.cursor=cursor;
      interrupted=false;
    }
 
    final CodeCursor cursor;

    public void run(){
      
      CodeDocument document=cursor.editor.getDocument();
      
      // Looks for the matching pair around the character just before the caret.
      Region region = document.getParser().findHooks(cursor.position-1);
      if (region != null) {
        final int b = region.begin;
        final int e = region.end;

        // text to show in messagehandler
        int e1 = Math.min(e, b+10);
        // Builds a summary of up to 10 characters at each end: for b=0, e=50 it shows 0..9, then "
        // ... ", then 40..50.
        int b1 = Math.max(e1-1, e-10);
        final String str=document.getString(b, e1-b)+" ... "+document.getString(b1, e-b1+1);

        if (!interrupted){
          SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                  // Removing first keeps a single pair highlighted under the key "20hook".
                  cursor.editor.highlighter.removeHighLight("20hook");
                  cursor.editor.highlighter.addHighLightRegion("20hook", Configuration.colorHook, b, 1, false);
                  cursor.editor.highlighter.addHighLightRegion("20hook", Configuration.colorHook, e, 1, true);
                  if (!InstructionField.inFocus())
                    MessageHandler.say(str.replace('\n', ' '));
                }
              }
            );
        }
      } else if (!interrupted)
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              cursor.editor.highlighter.removeHighLight("20hook");
            }
          });
    }

    private void interrupt(){
      interrupted=true;
    }
  }

  static class HighLightList extends TimerTask{
    
    final CodeCursor cursor;

    private HighLightList(CodeCursor cursor){
      this.cursor=cursor;
    }

    public void run() {
      SwingUtilities.invokeLater(new Runnable(){
          public void run() {
            cursor.editor.highlightList();
            // Redraws the caret right after the list highlight so it shows at once.
            cursor.new CursorDraw().run();
          }
        });
    }
  }
}
