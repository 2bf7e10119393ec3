/*
 * Abstract node of the parsed code tree. Each node spans begin() to end() and may link to a
 * parent, and by default it reports itself as incomplete and not a list, with the configured font
 * and foreground color.
 */
package IDE.CodeEditor;

import IDE.Configuration.Configuration;

import java.awt.Color;
import java.awt.Font;

public abstract class CodeElement {
    protected CodeElement parent;

    public abstract int begin();

    public abstract int end();

    public void acceptChilds() {

    }

    public abstract String getString(CodeDocument document);

    public CodeElement getParent() {
        return parent;
    }

    public void setParent(CodeElement parent) {
        this.parent = parent;
    }

    public boolean isComplete() {
        return false;
    }

    protected abstract boolean isFirst(CodeElement child);

    public boolean isList() {
        return false;
    }

    public Font getFont() {
        return Configuration.font;
    }

    public Color getColor() {
        return Configuration.colorForeground;
    }

    public CodeElement getTopParent() {
        // Climbs parent links recursively; a node with no parent is its own top.
        if (parent == null) return this;
        return parent.getTopParent();
    }

    public boolean analyze() {return true;}


}
