/*
 * Cursor over a sequence of code elements with a movable index.
 */
package IDE.CodeEditor;

public interface CodeElementIterator {

    public CodeElement next();

    public CodeElement peek();

    public int getPosition();

    public void setPosition(int index);

    public int getNextCount();
}
