/*
 * Represents one painted editor line as a run of leaf elements and converts between characters and
 * pixels: it measures the line, maps an x pixel to a character position and back, and draws the
 * text. calculateSize caches width and height until resetSize clears them, so callers reset after
 * text or fonts change. All measuring uses the editor's FontMetrics for each leaf's font and reads
 * text from the editor's document.
 */
package IDE.CodeEditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class CodeLine
{
	private LeafVector leafs = new LeafVector();
	/**
	 * -1 means not yet measured; calculateSize reuses the values only when both are set.
	 */
	private int width = -1, height = -1;

	public CodeLine()
	{
	}

	// *** Leafs *** //

	public void addLeaf(CodeLeafElement leaf)
	{
		leafs.addLeaf(leaf);
	}

	public LeafVector getLeafs()
	{
		return leafs;
	}

	public int getLeafCount()
	{
		return leafs.size();
	}

	public int begin()
	{
		return leafs.firstLeaf().begin();
	}

	public int end()
	{
		return leafs.lastLeaf().end();
	}

	// *** Paint ***//

	protected synchronized void resetSize()
	{
		height = -1;
		width = -1;
	}

	public synchronized void calculateSize(CodeEditor editor, Dimension dim)
	{
		CodeDocument document = editor.getDocument();
		// Otherwise width is the sum of the leaves' string widths and height is the tallest leaf
		// font's line height, and both are then cached.
		if (width != -1 && height != -1)
		{
			dim.width = width;
			dim.height = height;
		}
		else
		{
			int x = 0;
			int y = 0;
			int m = leafs.size();
			for (int i = 0; i < m; i++)
			{
				CodeLeafElement leaf = leafs.leafAt(i);
				FontMetrics fm = editor.getFontMetrics(leaf.getFont());
				x += fm.stringWidth(leaf.getString(document));
				y = Math.max(y, fm.getHeight());
			}
			width = x;
			height = y;

			dim.width = x;
			dim.height = y;
		}
	}

	/**
	 * Return the best character position given a X position.
	 */
	public int getPosition(CodeEditor editor, int x)
	{
		CodeDocument document = editor.getDocument();
		FontMetrics fm = null;
		CodeLeafElement leaf = null;
		int m = leafs.size();
		int w = 0;
		int i = 0;
		int pos = 0;
		// Sums leaf widths until reaching x, while pos counts the characters covered. Example with
		// 10-pixel characters, leaves "ab","cd","ef" and x=24: after two leaves w=40 and pos=4.
		for (; i < m && w < x; i++)
		{
			leaf = leafs.leafAt(i);
			fm = editor.getFontMetrics(leaf.getFont());
			w += fm.stringWidth(leaf.getString(document));
			pos = pos + leaf.end() - leaf.begin();
		}
		if (leaf == null) return 0;
		// If every leaf was consumed, the last position on the line is returned instead.
		if (i < m)
		{
			String str = leaf.getString(document);

			// Drops trailing characters of the crossing leaf while w stays past x: 'd' goes (w=30,
			// pos=3), and 'c' stays because 20 is not past 24.
			for (i = str.length() - 1; i >= 0
					&& w - fm.charWidth(str.charAt(i)) > x; i--)
			{
				w -= fm.charWidth(str.charAt(i));
				pos--;
			}
			if (i < 0) return 0;
			// Rounds to the nearer edge of the kept character: 30 minus half of 10 is 25, which is
			// past 24, so the result is pos-1 = 2; x=26 would give 3.
			if (w - (((float) fm.charWidth(str.charAt(i))) / 2) > x)
			{
				return Math.min((end() - begin()) - 1, Math.max(0, pos - 1));
			}
			return pos;
		}
		return (end() - begin()) - 1;
	}

	public int getXPosition(CodeEditor editor, int pos)
	{
		CodeDocument document = editor.getDocument();
		CodeLeafElement leaf;
		int m = leafs.size();
		int i = 0;
		int x = 0;
		// Adds the widths of leaves ending at or before pos, then the width of the next leaf's
		// text before pos; max(0, ...) keeps that prefix length non-negative.
		while (i < m
				&& (leaf = leafs.leafAt(i)).end() <= pos)
		{
			FontMetrics fm = editor.getFontMetrics(leaf.getFont());
			x += fm.stringWidth(leaf.getString(document));
			i++;
		}
		if (i < m)
		{
			CodeLeafElement leaf1 = leafs.leafAt(i);
			FontMetrics fm = editor.getFontMetrics(leaf1.getFont());
			return x
					+ fm.stringWidth(leaf1.getString(document).substring(0,
							Math.max(0, pos - leaf1.begin())));
		}

		return x;
	}

	public void paintLine(CodeEditor editor, Graphics g, int y, int xbegin,
			int xmin, int xmax, int lineheight)
	{
		CodeLeafElement leaf;
		CodeDocument document = editor.getDocument();

		int x = xbegin;
		int m = leafs.size();

		StringBuffer strbuffer = new StringBuffer();

		// Joins consecutive leaves sharing the same Font and Color objects (== compares
		// references) into one drawn run, with newline leaves shown as a dot.
		for (int i = 0; i < m;)
		{
			leaf = leafs.leafAt(i);
			Font font = leaf.getFont();
			Color color = leaf.getColor();
			int lbegin = leaf.begin();
			int lend = leaf.end();
			if (leaf instanceof CodeLeafNewLine)
			{
				strbuffer.append(".");
			}
			else
			{
				strbuffer.append(leaf.getString(document));
			}

			for (i++; i < m
					&& (leaf = leafs.leafAt(i)).getFont() == font
					&& leaf.getColor() == color; i++)
			{
				if (leaf instanceof CodeLeafNewLine)
				{
					strbuffer.append(".");
				}
				else
				{
					strbuffer.append(leaf.getString(document));
				}
				lend = leaf.end();
			}

			String str = strbuffer.toString();
			strbuffer.delete(0, strbuffer.length());

			FontMetrics fm = editor.getFontMetrics(font);
			int width = fm.stringWidth(str);

			// Runs ending left of xmin are skipped but still advance x, and painting stops once x
			// passes xmax.
			if (xmin <= x + width)
			{
				editor.highlighter.drawBackground(g, fm, lineheight, x, y,
						lbegin, lend, str);

				g.setFont(font);
				g.setColor(color);
				g.drawString(str, x, y + fm.getMaxAscent());				
			}

			x += width;
			if (x > xmax)
			{
				break;
			}
		}
	}
}
