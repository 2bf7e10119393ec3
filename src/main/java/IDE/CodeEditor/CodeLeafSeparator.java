/*
 * Leaf spanning exactly one character, the separator; its char stays 0 until setSeparatorChar is
 * called.
 */
package IDE.CodeEditor;

public class CodeLeafSeparator extends CodeLeafElement {
    private char separator;

    public CodeLeafSeparator(CodeDocument document,int begin) {
        super(document,begin);
        setLength(1);
    }

    public char getSeparatorChar() {
        return separator;
    }

    public void setSeparatorChar(char separator) {
        this.separator = separator;
    }
}
