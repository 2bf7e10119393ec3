/*
 * Leaf of the code tree covering a run of text. Its start is a document Position, so it follows
 * edits made before it, while its length stays as set. Font and color come from the parent when
 * there is one.
 */
package IDE.CodeEditor;

import IDE.Configuration.Configuration;

import java.awt.Color;
import java.awt.Font;

import javax.swing.text.Position;

public class CodeLeafElement extends CodeElement {
    private Position begin;
    private int length;

    public CodeLeafElement(CodeDocument document,int begin) {
        this.begin  = document.createPosition(begin);
    }

    public int begin() {
        return begin.getOffset();
    }

    public Position getBeginPosition() {
        return begin;
    }

    public int end() {
        return begin.getOffset() + length;
    }

    public Font getFont() {
        if (parent== null) return Configuration.font;
        return parent.getFont();
    }

    public Color getColor() {
        if (parent== null) return Configuration.colorForeground;
        return parent.getColor();
    }

    /**
     * Unlike the base class, a leaf without a parent returns null rather than itself.
     */
    public CodeElement getTopParent() {
        if (parent == null) return null;
        return parent.getTopParent();
    }

    public void setLength(int length) {
        this.length = length;
    }

    public char getSeparatorChar() {
        return 0;
    }

    public String getString(CodeDocument document) {
        return document.getString(begin.getOffset(),length);
    }

    public boolean isFirst(CodeElement child) {
        return false;
    }

    /**
     * Asks the parent whether this leaf is its first child; false when the leaf has no parent.
     */
    public boolean isFirstLeaf() {
        if (parent == null) return false;
        return parent.isFirst(this);
    }
}
