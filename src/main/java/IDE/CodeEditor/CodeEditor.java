/*
 * Swing view that paints a CodeDocument's lines and turns keyboard and mouse input into edits,
 * cursor moves and a selection. Input handlers call register first, so the document measures with
 * the editor in use and moves that editor's cursor. Edits go to the document first; only if it
 * accepts them is the cursor shifted, and then every editor showing the same document is
 * revalidated and repainted through the static editors list. The selection is an anchor offset
 * plus the cursor offset, and paintComponent turns it into a "30selection" highlight. cleanup
 * either hands the document to another open editor or stops its parser.
 */
package IDE.CodeEditor;

import IDE.Main;
import IDE.Configuration.Configuration;
import IDE.Configuration.DeadKeySequence;
import IDE.Configuration.Mode;
import IDE.Help.Hint;
import IDE.Help.ValueWindow;
import IDE.Interaction.IInteraction;
import IDE.Utilities.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * View and controller of a CodeDocument: paints its lines, converts offsets and pixels, and turns
 * keys and mouse into edits and cursor moves. Several editors may show one document; the one the
 * user works in registers itself with the document.
 */
public class CodeEditor extends JComponent implements KeyListener, MouseListener, MouseMotionListener
{
	/** Every open editor, so that editors sharing a document repaint together. */
	private static Vector editors = new Vector();

	/**
	 * Created by the constructor with this editor; its offset is the moving end of the selection
	 * and the reference point for every cursor shift after an edit.
	 */
	public CodeCursor cursor;
	public CodeHighLighter highlighter;

	private CodePane codepane;
	private CodeDocument document;
	private Mode mode;
	/**
	 * While null, mouseMoved shows no value window.
	 */
	private IInteraction interaction = null;
	/** Where the selection started, -1 for no selection. */
	private int anchor = -1;
	/**
	 * The "30selection" region last given to the highlighter; it is kept because removal must name
	 * the same begin and length.
	 */
	private int selectionBegin = -1, selectionLength = 0;
	/** The key press was taken by a key binding or a dead key, so its typed character is dropped. */
	private boolean keyConsumed = false;

	/**
	 * Same as the three-argument constructor without a file to load.
	 */
	public CodeEditor(CodePane codepane, CodeDocument document)
	{
		this(codepane, document, null);
	}

	public CodeEditor(CodePane codepane, CodeDocument document, File file)
	{
		this.codepane = codepane;
		this.document = document;
		cursor = new CodeCursor(this);
		highlighter = new CodeHighLighter(this);
		// Every editor starts in the "basic" mode; cloneCodeEditor then copies the mode of the
		// editor it clones.
		mode = Mode.getMode("basic");

		setFont(Configuration.font);
		setBackground(Configuration.colorBackground);
		setOpaque(true);
		setFocusable(true);
		// With focus traversal keys off, Tab reaches keyPressed instead of moving the focus.
		setFocusTraversalKeysEnabled(false);
		addKeyListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		// Gaining focus makes this view the document's editor, so that document follows whichever
		// view the user clicks or tabs into.
		addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent e)
			{
				register();
			}
		});
		// Joins the list before the document is touched, so repaintVisible and cleanup already
		// count this editor.
		editors.add(this);

		// Lines are measured with this editor, so it must be known before the first edit.
		document.setCodeEditor(this);
		if (file != null)
		{
			document.setFile(file);
			document.loadFile(file);
		}
		if (document.getLeafs().size() == 0)
		{
			// The line of the document's final newline.
			document.getParser().prepareParseRemoveLinesAndLeafs(0, 0);
			document.getParser().prepareParseAdjustLinesAndLeafs();
		}
		// Positions are computed after any loading, so the first paint and getPreferredSize see
		// valid y offsets.
		document.getLines().recalculatePositions();
		revalidate();
	}

	/** Makes this editor the one the document measures with and moves the cursor of. */
	private void register()
	{
		// Skips the call when this editor is already registered.
		if (document.getCodeEditor() != this) document.setCodeEditor(this);
	}

	/**
	 * Building the clone runs the constructor, which makes the clone the document's editor; the
	 * clone then takes over the mode, the interaction and the cursor offset of this editor.
	 */
	public CodeEditor cloneCodeEditor(CodePane codepane)
	{
		CodeEditor clone = new CodeEditor(codepane, document);
		clone.mode = mode;
		clone.interaction = interaction;
		clone.cursor.setCursor(cursor.cursorOffset(), false);
		return clone;
	}

	// *** Names *** //

	public CodeDocument getDocument()
	{
		return document;
	}

	public CodePane getCodePane()
	{
		return codepane;
	}

	public String getShortName()
	{
		// A modified document's name is prefixed with a star, for example "*init.lisp".
		String name = document.getFile() == null ? "untitled" : document.getFile().getName();
		return document.isModified() ? "*" + name : name;
	}

	/**
	 * The canonical path of the file; a document without a file gets a name of its own, so that
	 * lookups by long name find it.
	 */
	public String getLongName()
	{
		// The identity hash in hex, as in "untitled@1b6d3586", keeps the names of separate
		// untitled documents apart.
		if (document.getFile() == null) return "untitled@" + Integer.toHexString(System.identityHashCode(document));
		return Util.getCanonicalFileName(document.getFile());
	}

	/**
	 * Component's name for this view is the short name.
	 */
	public String getName()
	{
		return getShortName();
	}

	public String toString()
	{
		return getLongName();
	}

	public boolean isCurrent()
	{
		return Main.currentEditor() == this;
	}

	// *** Mode & interaction *** //

	public void setMode(final Mode mode)
	{
		// On the event thread the mode is activated at once; otherwise activation is queued, and
		// isCurrent is checked again when it runs, because another editor may have become current
		// in the meantime.
		this.mode = mode;
		if (isCurrent())
		{
			if (SwingUtilities.isEventDispatchThread())
				mode.activate();
			else
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if (isCurrent()) mode.activate();
					}
				});
		}
	}

	public Mode getMode()
	{
		return mode;
	}

	public IInteraction getInteraction()
	{
		return interaction;
	}

	public void setInteraction(IInteraction interaction)
	{
		this.interaction = interaction;
	}

	// *** Closing *** //

	/**
	 * Asks to save a modified document; false when changes remain unsaved.
	 */
	public boolean ensureSaved()
	{
		// An unmodified document needs no dialog. "No" or a closed dialog gives false; after "Yes"
		// the result is true only if the save really cleared the modified state.
		if (!document.isModified()) return true;
		int answer = JOptionPane.showConfirmDialog(Main.frame, "Save changes to " + getLongName() + " ?",
				"Save", JOptionPane.YES_NO_OPTION);
		if (answer != JOptionPane.YES_OPTION) return false;
		codepane.save();
		return !document.isModified();
	}

	public void closeEditor()
	{
		cleanup();
	}

	/**
	 * Releases what the view holds; the parser stops with the last editor of the document.
	 */
	public void cleanup()
	{
		// The static cursor, value window and hint are cleared first. The loop then keeps the last
		// other editor found on the same document: with none, the parser is stopped; otherwise
		// that editor takes over if this one was registered.
		CodeCursor.cancelCursor();
		ValueWindow.removeValueLeaf();
		Hint.removeHint();
		editors.remove(this);
		CodeEditor other = null;
		for (int i = 0; i < editors.size(); i++)
			if (((CodeEditor) editors.elementAt(i)).document == document)
				other = (CodeEditor) editors.elementAt(i);
		if (other == null)
		{
			if (document.getParser() != null) document.getParser().stopParsing();
		}
		else if (document.getCodeEditor() == this)
		{
			document.setCodeEditor(other);
		}
	}

	// *** Edits *** //

	private int clamp(int pos)
	{
		// Keeps pos within 0..length-1; with length 10, 15 becomes 9 and -3 becomes 0, and with
		// length 0 the result is 0.
		return Math.max(0, Math.min(pos, document.length() - 1));
	}

	public void insertStringAt(String str, int pos)
	{
		insertStringAt(str, pos, true);
	}

	/**
	 * Inserts str at pos; undoable false keeps it out of the undo history, as for Lisp output.
	 */
	public void insertStringAt(String str, int pos, boolean undoable)
	{
		pos = clamp(pos);
		// Tabs are removed before str.length() is used, so the cursor shift matches the inserted
		// text.
		str = CodeDocument.removeTabs(str);
		int offset = cursor.cursorOffset();
		if (undoable)
		{
			if (!document.insertStringAt(str, pos)) return;
		}
		else
			document.insertStringAtImp(str, pos);
		// A cursor at or after pos moves right by the inserted length, as long as it stays below
		// the document length. Inserting 3 characters at 5 moves a cursor at 12 to 15; a cursor at
		// 4 stays.
		if (offset >= pos && offset + str.length() < document.length())
			cursor.setCursor(offset + str.length(), false);
		repaintVisible();
	}

	public void insertCharacter(char c, int modifiers)
	{
		// A selection is replaced by the typed character. completeCharacter may take the character
		// with its modifiers; only if it does not is the character inserted plainly and the cursor
		// moved by one.
		register();
		if (hasSelectedText()) deleteSelection();
		int pos = cursor.cursorOffset();
		if (!document.completeCharacter(c, pos, modifiers))
		{
			if (document.insertStringAt(String.valueOf(c), pos)) cursor.setCursor(pos + 1);
		}
		repaintVisible();
	}

	public void replace(int pos, int length, String str)
	{
		int offset = cursor.cursorOffset();
		document.replace(pos, length, str);
		// A cursor past the range shifts by the length change: replacing 3 characters at 5 with
		// "ab" moves 20 to 20-3+2=19. A cursor inside the range goes to pos, and one at or before
		// pos stays.
		if (offset >= pos + length)
			cursor.setCursor(clamp(offset - length + str.length()), false);
		else if (offset > pos) cursor.setCursor(clamp(pos), false);
		repaintVisible();
	}

	public void remove(int pos, int length)
	{
		int offset = cursor.cursorOffset();
		// If the document refuses the removal, neither the cursor nor the view changes. Removing 3
		// characters at 5 moves a cursor at 20 to 17 and one at 6 to 5.
		if (!document.remove(pos, length)) return;
		if (offset >= pos + length)
			cursor.setCursor(offset - length, false);
		else if (offset > pos) cursor.setCursor(pos, false);
		repaintVisible();
	}

	// *** Selection *** //

	public boolean hasSelectedText()
	{
		// An anchor equal to the cursor counts as no selection; the anchor may lie on either side
		// of the cursor, which selectionStart and selectionEnd order.
		return anchor >= 0 && anchor != cursor.cursorOffset();
	}

	private int selectionStart()
	{
		return Math.min(anchor, cursor.cursorOffset());
	}

	private int selectionEnd()
	{
		return Math.max(anchor, cursor.cursorOffset());
	}

	public void copy()
	{
		if (!hasSelectedText()) return;
		StringSelection text = new StringSelection(document.getString(selectionStart(), selectionEnd() - selectionStart()));
		// The StringSelection serves as both the contents and their owner.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text, text);
	}

	public void cut()
	{
		copy();
		deleteSelection();
	}

	public void deleteSelection()
	{
		if (!hasSelectedText()) return;
		int begin = selectionStart(), end = selectionEnd();
		// The anchor is cleared before the removal, so the selection ends even when the document
		// refuses it.
		anchor = -1;
		if (document.remove(begin, end - begin)) cursor.setCursor(begin);
		repaintVisible();
	}

	public void paste()
	{
		try
		{
			// The clipboard is read before anything changes, so a failed read, or contents without
			// a string flavour, only beeps and leaves the selection in place.
			String str = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
			if (hasSelectedText()) deleteSelection();
			int pos = cursor.cursorOffset();
			str = CodeDocument.removeTabs(str);
			if (document.insertStringAt(str, pos)) cursor.setCursor(clamp(pos + str.length()));
			repaintVisible();
		}
		catch (Exception e)
		{
			Toolkit.getDefaultToolkit().beep();
		}
	}

	/** Starts (or with -1 ends) a selection at offset. */
	public void setSelectionAnchor(int offset)
	{
		anchor = offset;
		// Only a repaint is needed, since paintComponent rebuilds the selection highlight.
		repaint();
	}

	/** Keeps the "30selection" highlight equal to the selection, without repainting. */
	private void updateSelectionHighlight()
	{
		// With the anchor at 4 and the cursor at 10, begin is 4 and length 6. Nothing changes
		// while these match the stored region; removal needs the old values exactly, and no
		// repaint is asked for because the caller is painting.
		int begin = hasSelectedText() ? selectionStart() : -1;
		int length = hasSelectedText() ? selectionEnd() - begin : 0;
		if (begin == selectionBegin && length == selectionLength) return;
		if (selectionBegin >= 0) highlighter.removeHighLightRegion("30selection", selectionBegin, selectionLength, false);
		if (begin >= 0) highlighter.addHighLightRegion("30selection", Configuration.colorSelected, begin, length, false);
		selectionBegin = begin;
		selectionLength = length;
	}

	// *** Highlighting & repaint *** //

	public void highlightList()
	{
		highlighter.removeHighLight("10list");
		// The old list highlight is always removed first, so a selection, the option being off or
		// a missing parser leaves none.
		if (!Configuration.highligthList || hasSelectedText() || document.getParser() == null) return;
		Region r = document.getParser().findHooks(cursor.cursorOffset());
		if (r != null)
		{
			Color bg = Configuration.colorBackground;
			// Darkens the background by 20 in red and green and by 8 in blue, floored at 0; white
			// becomes (235,235,247).
			Color color = new Color(Math.max(0, bg.getRed() - 20), Math.max(0, bg.getGreen() - 20), Math.max(0, bg.getBlue() - 8));
			// Region.end is inclusive, hence the +1. "10list" sorts before "30selection", so the
			// selection paints over it.
			highlighter.addHighLightRegion("10list", color, r.begin, r.end - r.begin + 1, true);
		}
	}

	public void repaintVisible()
	{
		// Repaints every editor on this document, not only this view; revalidate lets the
		// preferred size follow the line count.
		for (int i = 0; i < editors.size(); i++)
		{
			CodeEditor editor = (CodeEditor) editors.elementAt(i);
			if (editor.document == document)
			{
				editor.revalidate();
				editor.repaint();
			}
		}
	}

	public void initAndRepaintVisible()
	{
		// Picks up a changed font or background, then recomputes line positions with this editor
		// registered, since lines are measured with it.
		setFont(Configuration.font);
		setBackground(Configuration.colorBackground);
		register();
		document.getLines().recalculatePositions();
		repaintVisible();
	}

	// *** Geometry *** //

	public int getLineNumberingWidth()
	{
		if (!Configuration.lineNumbering) return 0;
		// The column is at least three digits wide because of the 999 floor; 1500 lines take the
		// width of "1500" plus 8 pixels.
		return getFontMetrics(Configuration.font).stringWidth(String.valueOf(Math.max(document.getLines().size(), 999))) + 8;
	}

	public Dimension getPreferredSize()
	{
		Dimension d = new Dimension();
		document.getLines().calculateSize(d);
		// The lines' size plus the number column, a 20-pixel margin and one extra text line of
		// height.
		return new Dimension(getLineNumberingWidth() + d.width + 20, d.height + getFontMetrics(Configuration.font).getHeight());
	}

	/** Index of the line at pixel y, -1 without lines. */
	private int lineAtY(int y)
	{
		CodeLineVector lines = document.getLines();
		int n = lines.size();
		if (n == 0) return -1;
		int r = lines.getIndexLineAfterY(y);
		// A -1 from getIndexLineAfterY gives the last line; any other result is reduced by one and
		// clamped to 0..n-1, so a y above the first line gives 0.
		return (r == -1) ? n - 1 : Math.max(0, Math.min(n - 1, r - 1));
	}

	public Point getPoint(int position)
	{
		CodeLineVector lines = document.getLines();
		if (lines.size() == 0) return new Point(getLineNumberingWidth(), 0);
		int iline = document.getIndexLineAt(position);
		// An offset that lies in no line is drawn at the last character of the last line.
		if (iline == -1)
		{
			iline = lines.size() - 1;
			position = lines.lineAt(iline).end() - 1;
		}
		CodeLine line = lines.lineAt(iline);
		return new Point(getLineNumberingWidth() + line.getXPosition(this, position), lines.getYPositionLine(iline));
	}

	/** The point of position in the coordinates of the main frame's layered pane. */
	public Point getAbsolutePoint(int position)
	{
		Point p = getPoint(position);
		// Without a main frame, the point stays in this editor's coordinates.
		if (Main.frame == null) return p;
		return SwingUtilities.convertPoint(this, p, Main.frame.getLayeredPane());
	}

	public int getPosition(int x, int y)
	{
		// The inverse of getPoint: y picks the line, and x less the number column gives the offset
		// within it; without lines the result is 0.
		int i = lineAtY(y);
		if (i == -1) return 0;
		CodeLine line = document.getLines().lineAt(i);
		return line.begin() + line.getPosition(this, x - getLineNumberingWidth());
	}

	// *** Painting *** //

	protected void paintComponent(Graphics g)
	{
		// The selection highlight is synced before any line is drawn, so cursor moves need no
		// highlight bookkeeping of their own.
		updateSelectionHighlight();
		Rectangle clip = g.getClipBounds();
		if (clip == null) clip = new Rectangle(0, 0, getWidth(), getHeight());
		g.setColor(Configuration.colorBackground);
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
		CodeLineVector lines = document.getLines();
		int lnw = getLineNumberingWidth();
		FontMetrics fm = getFontMetrics(Configuration.font);
		int first = lineAtY(clip.y);
		if (first == -1) return;
		// Starts at the line under the clip's top and stops at the first line beginning below its
		// bottom.
		for (int i = first; i < lines.size() && lines.getYPositionLine(i) < clip.y + clip.height; i++)
		{
			int y = lines.getYPositionLine(i);
			lines.lineAt(i).paintLine(this, g, y, lnw, clip.x, clip.x + clip.width, lines.getHeight(this, i));
			if (lnw > 0)
			{
				g.setFont(Configuration.font);
				g.setColor(Configuration.colorEndline);
				// Numbers are 1-based and drawn at x=2, inside the column that
				// getLineNumberingWidth reserves.
				g.drawString(String.valueOf(i + 1), 2, y + fm.getMaxAscent());
			}
		}
	}

	// *** Keys *** //

	public void keyPressed(KeyEvent e)
	{
		// The flag is reset on every press, including presses of a modifier alone, which then go
		// no further.
		keyConsumed = false;
		int code = e.getKeyCode();
		if (code == KeyEvent.VK_SHIFT || code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_ALT
				|| code == KeyEvent.VK_ALT_GRAPH || code == KeyEvent.VK_META)
			return;
		register();
		// A completed dead key sequence inserts its character. Otherwise a key binding may run,
		// and a binding without Shift ends the selection, while Shift keeps the anchor so moves
		// extend it.
		char c = DeadKeySequence.checkForDeadKeys(e);
		if (c != 0)
		{
			insertCharacter(c, 0);
			keyConsumed = true;
		}
		else if (Main.executeKey(code, e.getModifiers()))
		{
			keyConsumed = true;
			if (!e.isShiftDown()) anchor = -1;
		}
		if (keyConsumed)
		{
			// Consumed presses set keyConsumed, which makes keyTyped drop the character that
			// follows.
			e.consume();
			repaint();
		}
	}

	public void keyTyped(KeyEvent e)
	{
		char c = e.getKeyChar();
		// Drops consumed keys, control characters below space, undefined characters and DEL (127).
		if (keyConsumed || c < ' ' || c == KeyEvent.CHAR_UNDEFINED || c == 127) return;
		// Ctrl with any character other than '(' or '"', or any Alt, is left to key bindings,
		// unless AltGraph is down.
		if ((e.isControlDown() && c != '(' && c != '"' || e.isAltDown()) && !e.isAltGraphDown()) return;
		insertCharacter(c, e.getModifiers());
		e.consume();
	}

	public void keyReleased(KeyEvent e)
	{}

	// *** Mouse *** //

	public void mousePressed(MouseEvent e)
	{
		requestFocus();
		register();
		if (e.isPopupTrigger())
		{
			showPopup(e);
			return;
		}
		if (SwingUtilities.isLeftMouseButton(e))
		{
			int pos = getPosition(e.getX(), e.getY());
			// Shift-click starts a selection at the old cursor if none exists, or extends the
			// current one; a plain click ends it.
			if (e.isShiftDown() && anchor < 0) anchor = cursor.cursorOffset();
			else if (!e.isShiftDown()) anchor = -1;
			cursor.setCursor(pos);
			repaint();
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		// The popup trigger is also checked on release, as platforms differ in which mouse event
		// carries it.
		if (e.isPopupTrigger()) showPopup(e);
	}

	private void showPopup(MouseEvent e)
	{
		// A mode without a popup menu shows nothing.
		if (getMode().getPopupMenu() != null) getMode().getPopupMenu().show(this, e.getX(), e.getY());
	}

	public void mouseDragged(MouseEvent e)
	{
		if (!SwingUtilities.isLeftMouseButton(e)) return;
		// The first drag event anchors the selection at the cursor that the press placed.
		if (anchor < 0) anchor = cursor.cursorOffset();
		cursor.setCursor(getPosition(e.getX(), e.getY()));
		repaint();
	}

	public void mouseMoved(MouseEvent e)
	{
		// The value window appears only while an interaction is attached.
		if (interaction != null) ValueWindow.displayValueLeaf(this, e.getX(), e.getY());
	}

	public void mouseExited(MouseEvent e)
	{
		ValueWindow.removeValueLeaf();
	}

	public void mouseClicked(MouseEvent e)
	{}

	public void mouseEntered(MouseEvent e)
	{}
}
