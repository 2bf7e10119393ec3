package IDE.WorkArea;

import IDE.CodeEditor.Parser.Parser;

/**
 * Saved state of one code pane: its parser, its file name ("" for none) and its cursor offset.
 * Created by reflection when the saved layout is restored.
 */
public class CodePaneState {
    private Parser parser;
    private String filename;
    private int cursorPosition;

    public CodePaneState(Parser parser,String filename) {
        this(parser,filename,0);
    }

    public CodePaneState(Parser parser,String filename,int cursorPosition) {
        this.parser = parser;
        this.filename = filename == null ? "" : filename;
        this.cursorPosition = cursorPosition;
    }

    public Parser getParser() {
        return parser;
    }

    public String getFilename() {
        return filename;
    }

    public int getCursorPosition() {
        return cursorPosition;
    }
}
