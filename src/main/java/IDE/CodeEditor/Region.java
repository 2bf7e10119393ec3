package IDE.CodeEditor;

/**
 * Offsets of an opening parenthesis (begin) and of its closing one (end, inclusive).
 */
public class Region {
    public int begin;
    public int end;

    public Region(int begin,int end) {
        this.begin = begin;
        this.end = end;
    }
}
