/*
 * Keeps the editor's lines in order together with the pixel y of each line's top, so painting and
 * hit testing can find lines by y without remeasuring. Each line occupies the larger of its
 * measured height and the line-number font height, and the summed height and widest line width are
 * kept as totals. Inserts, removals and range recalculations shift the y of every later line by
 * the change in height, and they measure only once setEditor has supplied an editor.
 */
package IDE.CodeEditor;

import IDE.Configuration.Configuration;

import java.awt.Dimension;

public class CodeLineVector extends LineVector
{
	// *** Own Variables *** //
	private Dimension dim = new Dimension(0, 0);
	
	/**
	 * indexToY[i] is the top y of lines[i]; it runs parallel to lines and grows with it.
	 */
	private int indexToY[];
	private CodeEditor editor = null;
	/**
	 * When line numbering is on, every line is at least as tall as the configured font so the
	 * number fits.
	 */
	private int linenumberheight = 0;

	private int totalheight = 0;
	private int totalwidth = 0;

	// *** Constructors *** //

	public CodeLineVector()
	{
		this(1, (byte) 1);
	}

	public CodeLineVector(int capacity, byte increment)
	{
		lines = new CodeLine[capacity];
		indexToY = new int[capacity];
		this.increment = increment;
		size = 0;
	}

	// *** Simple Functions *** //

	public void setEditor(CodeEditor editor)
	{
		this.editor = editor;
		linenumberheight = Configuration.lineNumbering ? editor
				.getFontMetrics(Configuration.font).getHeight() : 0;
	}

	/**
	 * Binary search for the first line whose top lies below y, or -1 if none; y <= 0 answers 1
	 * without searching. Example with tops {0,15,30,45} and y=20: the search narrows to b=1, e=2,
	 * and indexToY[2]=30 > 20 gives 2.
	 */
	public int getIndexLineAfterY(int y)
	{
		if (y <= 0)
		{
			return 1;
		}
		if (size == 0)
		{
			return -1;
		}

		int i = 0;

		int b = 0;
		int e = size - 1;

		while (b < e - 1)
		{
			i = b + (e - b) / 2;
			if (indexToY[i] > y)
			{
				e = i;
			}
			else
			{
				b = i;
			}
		}
		if (e > 0 && indexToY[e - 1] > y)
		{
			return e - 1;
		}
		if (indexToY[e] > y)
		{
			return e;
		}

		return -1;
	}

	public int getYPositionLine(int i)
	{
		return indexToY[i];
	}

	/**
	 * For all but the last line the height is the gap to the next line's top; the last line is
	 * measured directly.
	 */
	public int getHeight(CodeEditor editor, int i)
	{
		if (i + 1 < this.size)
		{
			return this.indexToY[i + 1] - this.indexToY[i];
		}
		lines[i].calculateSize(editor, dim);
		return dim.height;
	}

	public void calculateSize(Dimension dim)
	{
		dim.height = totalheight;
		dim.width = totalwidth;
	}

	// *** Insert & Recalculate Functions *** //

	public void insertAll(int i, LineVector newlines)
	{
		// Fits in place only when a spare slot remains afterwards (strict <); otherwise both
		// arrays are reallocated to the old length plus the inserted count.
		if (this.size + newlines.size < lines.length)
		{
			System.arraycopy(this.lines, i, this.lines, i + newlines.size,
					this.size - i);
			System.arraycopy(newlines.lines, 0, this.lines, i, newlines.size);

			System.arraycopy(this.indexToY, i, this.indexToY, i + newlines.size,
					this.size - i);
			this.size += newlines.size;
		}
		else
		{
			CodeLine[] templines = new CodeLine[this.lines.length
					+ newlines.size];
			System.arraycopy(this.lines, 0, templines, 0, i);
			System.arraycopy(newlines.lines, 0, templines, i, newlines.size);
			System.arraycopy(this.lines, i, templines, i + newlines.size(),
					this.size - i);
			
			int[] tempIndexToY = new int[this.indexToY.length + newlines.size];
			System.arraycopy(this.indexToY, 0, tempIndexToY, 0, i);
			System.arraycopy(this.indexToY, i, tempIndexToY, i + newlines.size(),
					this.size - i);

			this.size += newlines.size;
			this.lines = templines;
			this.indexToY = tempIndexToY;
		}

		if (editor != null)
		{
			int y;
			int heightnewlines = 0;

			// The first inserted line starts just below line i-1, which occupies its measured
			// height or the line-number height, whichever is larger.
			if (i > 0)
			{
				lines[i - 1].calculateSize(editor, dim);
				y = indexToY[i - 1] + Math.max(dim.height, linenumberheight);
			}
			else
			{
				y = 0;
			}

			for (int j = 0; j < newlines.size; j++)
			{
				newlines.lines[j].calculateSize(editor, dim);

				indexToY[i + j] = y;
				y += Math.max(linenumberheight, dim.height);
				heightnewlines += Math.max(dim.height, linenumberheight);

				this.totalwidth = Math.max(this.totalwidth, dim.width);
			}

			// Lines after the insertion move down by the combined height of the new lines.
			for (int j = i + newlines.size(); j < size; j++)
			{
				indexToY[j] += heightnewlines;
			}
			this.totalheight += heightnewlines;
		}
	}

	/**
	 * Rebuilds every top from zero after clearing each line's cached size, and recomputes both
	 * totals; editor must already be set.
	 */
	public void recalculatePositions()
	{
		int y;

		linenumberheight = Configuration.lineNumbering ? editor
				.getFontMetrics(Configuration.font).getHeight() : 0;

		totalheight = 0;
		totalwidth = 0;

		y = 0;

		for (int i = 0; i < size; i++)
		{
			indexToY[i] = y;

			lines[i].resetSize();
			lines[i].calculateSize(editor, dim);
			y += Math.max(linenumberheight, dim.height);

			this.totalwidth = Math.max(this.totalwidth, dim.width);
		}

		totalheight = y;
	}

	public void recalculatePositions(int b, int e)
	{
		if (b < 0 || b > e || e >= size || editor == null) return;

		// The range's old height is read before the loop resets sizes, since it uses line e's
		// cached size. Example: tops 30 and 45 with an old last height of 15 give 30; new heights
		// 20 and 15 give 35, so later lines move down by 5.
		int totalheight = calculateTotalHeight(b, e);
		int newtotalheight = 0;
		int y = indexToY[b];

		for (int i = b; i <= e; i++)
		{
			lines[i].resetSize();
			lines[i].calculateSize(editor, dim);

			indexToY[i] = y + newtotalheight;
			newtotalheight += Math.max(linenumberheight, dim.height);

			this.totalwidth = Math.max(this.totalwidth, dim.width);
		}

		int delta = newtotalheight - totalheight;
		if (delta != 0)
		{
			this.totalheight += delta;
			for (int i = e + 1; i < size; i++)
			{
				indexToY[i] += delta;
			}
		}
	}

	private int calculateTotalHeight(int b, int e)
	{
		this.lines[e].calculateSize(editor, dim);
		return this.indexToY[e] - this.indexToY[b]
				+ Math.max(this.linenumberheight, dim.height);
	}

	public void removeRangeLines(int b, int e)
	{
		if (b < 0 || b >= e || e > size || editor == null) return;
		int totalheight = 0;

		if (editor != null)
		{
			// e is exclusive, so the removed height is measured over lines b..e-1 before the copy
			// moves them away.
			totalheight = calculateTotalHeight(b, e - 1);
		}
		if (e < size)
		{
			System.arraycopy(lines, e, lines, b, size - e);
			System.arraycopy(indexToY, e, indexToY, b, size - e);
		}
		for (int i = size - (e - b); i < size; i++)
		{
			lines[i] = null;			
		}
		if (editor != null)
		{
			for (int i = size - (e - b) - 1; i >= b; i--)
			{
				indexToY[i] -= totalheight;
			}
			this.totalheight -= totalheight;
		}
		size -= e - b;
	}
}
