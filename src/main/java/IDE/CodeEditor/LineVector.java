package IDE.CodeEditor;

/**
 * Growable array of lines, in the manner of CodeElementVector. CodeLineVector adds the y offsets.
 */
public class LineVector {
    protected CodeLine[] lines;
    protected int size;
    protected byte increment;

    public LineVector() {
        this(1,(byte)1);
    }

    public LineVector(int capacity,byte increment) {
        lines = new CodeLine[capacity];
        this.increment = increment;
        size = 0;
    }

    public CodeLine lineAt(int i) {
        return lines[i];
    }

    /**
     * Appends through insertAll so that a subclass keeping parallel arrays stays in step.
     */
    public void addLine(CodeLine line) {
        LineVector one = new LineVector(1,(byte)1);
        one.lines[0] = line;
        one.size = 1;
        insertAll(size,one);
    }

    public void insertAll(int i,LineVector newlines) {
        if (size + newlines.size <= lines.length) {
            System.arraycopy(lines,i,lines,i + newlines.size,size - i);
            System.arraycopy(newlines.lines,0,lines,i,newlines.size);
        } else {
            CodeLine[] templines = new CodeLine[lines.length + Math.max(increment,newlines.size)];
            System.arraycopy(lines,0,templines,0,i);
            System.arraycopy(newlines.lines,0,templines,i,newlines.size);
            System.arraycopy(lines,i,templines,i + newlines.size,size - i);
            lines = templines;
        }
        size += newlines.size;
    }

    /**
     * Removes the half-open range [b,e); invalid ranges do nothing.
     */
    public void removeRangeLines(int b,int e) {
        if (b >= 0 && b < e && e <= size) {
            if (e < size) System.arraycopy(lines,e,lines,b,size - e);
            for (int i = size - (e - b);i<size;i++) lines[i] = null;
            size -= (e - b);
        }
    }

    /**
     * Empties in place; the array keeps its length so a subclass's parallel arrays still fit.
     */
    public void clear() {
        for (int i=0;i<size;i++) lines[i] = null;
        size = 0;
    }

    public int size() {
        return size;
    }
}
