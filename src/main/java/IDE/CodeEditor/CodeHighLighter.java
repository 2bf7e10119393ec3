package IDE.CodeEditor;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Named, coloured background regions of one editor, painted under the text. Keys are painted in
 * ascending order, so "70executedcode" lies over "10list".
 */
public class CodeHighLighter
{
	private CodeEditor editor;
	/** key -> Vector of int[]{begin,length,rgb} */
	private TreeMap regions = new TreeMap();

	public CodeHighLighter(CodeEditor editor)
	{
		this.editor = editor;
	}

	public synchronized void addHighLightRegion(String key, Color color, int begin, int length, boolean repaint)
	{
		Vector v = (Vector) regions.get(key);
		if (v == null)
		{
			v = new Vector();
			regions.put(key, v);
		}
		v.add(new Object[] { new int[] { begin, length }, color });
		if (repaint) editor.repaint();
	}

	public synchronized void removeHighLightRegion(String key, int begin, int length, boolean repaint)
	{
		Vector v = (Vector) regions.get(key);
		if (v == null) return;
		for (int i = v.size() - 1; i >= 0; i--)
		{
			int[] r = (int[]) ((Object[]) v.elementAt(i))[0];
			if (r[0] == begin && r[1] == length) v.removeElementAt(i);
		}
		if (repaint) editor.repaint();
	}

	public synchronized void removeHighLight(String key)
	{
		if (regions.remove(key) != null) editor.repaint();
	}

	/**
	 * Fills the part of each region lying in [begin,end) of the run str drawn at x; y is the top
	 * of the line.
	 */
	public synchronized void drawBackground(Graphics g, FontMetrics fm, int lineheight, int x, int y,
			int begin, int end, String str)
	{
		for (Iterator it = regions.values().iterator(); it.hasNext();)
		{
			Vector v = (Vector) it.next();
			for (int i = 0; i < v.size(); i++)
			{
				Object[] region = (Object[]) v.elementAt(i);
				int[] r = (int[]) region[0];
				int b = Math.max(begin, r[0]);
				int e = Math.min(end, r[0] + r[1]);
				if (b >= e) continue;
				int x1 = x + fm.stringWidth(str.substring(0, Math.min(str.length(), b - begin)));
				int x2 = x + fm.stringWidth(str.substring(0, Math.min(str.length(), e - begin)));
				g.setColor((Color) region[1]);
				g.fillRect(x1, y, x2 - x1, lineheight);
			}
		}
	}
}
