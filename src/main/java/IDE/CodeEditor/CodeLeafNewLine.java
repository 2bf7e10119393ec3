/*
 * A one-character separator leaf drawn in the configured end-of-line color instead of its
 * parent's.
 */
package IDE.CodeEditor;

import IDE.Configuration.Configuration;

import java.awt.Color;

public class CodeLeafNewLine extends CodeLeafSeparator {
    public CodeLeafNewLine(CodeDocument document,int begin) {
        super(document,begin);
    }

    public Color getColor() {
        return Configuration.colorEndline;
    }
}
