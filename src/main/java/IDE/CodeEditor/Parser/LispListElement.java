/*
 * Represents one parenthesised list and drives syntax analysis of the tree below it. analyze hands
 * the list to the generated analyzer. When the analyzer reports a match, lists recorded as callers
 * are analysed and the recorded variable and keyword atoms are recoloured. Otherwise the list is
 * treated as a plain call whose head atom is a caller. The recorded roles also feed renaming,
 * scope variable lookup and the collection of called names missing from a known list.
 */
package IDE.CodeEditor.Parser;

import IDE.CodeEditor.CodeDocument;
import IDE.CodeEditor.CodeElement;
import IDE.CodeEditor.CodeElementVector;
import IDE.CodeEditor.CodeStructureElement;
import IDE.Configuration.Configuration;
import IDE.LispSyntax.LispAnalyzerGen;

import java.awt.Color;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.Vector;

public class LispListElement extends CodeStructureElement
{
    /**
     * All children in source order, comments included. getElements and getFirst filter the
     * comments out.
     */
    CodeElementVector elements = new CodeElementVector();
    CodeElementVector keywords = new CodeElementVector();
    CodeElementVector callers = new CodeElementVector();
    CodeElementVector variables = new CodeElementVector();
    /**
     * Set when this list fell back to plain-call analysis. acceptChilds then registers the list in
     * its parent's callers.
     */
    private boolean delayedCalled = false;
    boolean isCall = false;

    public LispListElement()
    {
    }

    public void acceptChilds()
    {
        super.acceptChilds();
        // Only lists that fell back to call analysis are added, and only when the parent is itself
        // a list.
        if ((parent instanceof LispListElement) && delayedCalled)
            ((LispListElement)parent).callers.addCodeElement(this);
    }
	
    public void addElement(CodeElement el)
    { 
        elements.addCodeElement(el);
    }

    public void addKeyWord(CodeElement el)
    { keywords.addCodeElement(el); }

    public void addCaller(CodeElement el)
    { callers.addCodeElement(el); }

    public void addVariable(CodeElement el)
    { 
        variables.addCodeElement(el);
    }

    public CodeElementVector getKeywords()
    {
        return keywords.makeClone();
    }

    public void setKeywords(CodeElementVector v)
    {
        keywords = v;
    }

    public CodeElementVector getCallers()
    {
        return callers.makeClone();
    }

    public void setCallers(CodeElementVector v)
    {
        callers = v;
    }

    public CodeElementVector getVariables()
    {
        return variables.makeClone();
    }

    public void setVariables(CodeElementVector v)
    {
        variables = v;
    }

    private void activateSyntax()
    {
        int len;
	int i;
	len = variables.size();
	for (i = 0; i < len; i++)
            ((LispAtomElement)variables.codeElementAt(i)).setType(LispAtomElement.Variable);

        len = keywords.size();
	for (i = 0; i < len; i++)
	    ((LispAtomElement)keywords.codeElementAt(i)).setType(LispAtomElement.Keyword);

        len = elements.size();
	for (i = 0; i < len; i++)
            if (elements.codeElementAt(i) instanceof LispFunctionElement)
                ((LispFunctionElement)elements.codeElementAt(i)).analyze();
    }

    public boolean analyze()
    {
	// Set before analysis, so isCall is true for any list that analyze ran on, whether or not a
	// form matched.
	isCall = true;
	int i;
	variables.clear(1);
	callers.clear(1);
	keywords.clear(1);
	if (LispAnalyzerGen.analyze(this) == true)
	{
	    int len = callers.size();
	    for (i = 0; i < len; i++)
		if (callers.codeElementAt(i) instanceof LispListElement)
		    ((LispListElement)callers.codeElementAt(i)).analyze();
	    activateSyntax();
	    return true;
	}
        else if (getFirst() instanceof LispAtomElement)
	{
	    ((LispAtomElement)getFirst()).setType(LispAtomElement.Caller);
	    delayedCalled = true;
	    int len = elements.size();
	    for (i = 1; i < len; i++)
	    {
		CodeElement el = elements.codeElementAt(i);
		if (el instanceof LispListElement)
		    ((LispListElement)el).analyze();
		else if (el instanceof LispFunctionElement)
		    ((LispFunctionElement)el).analyze();
	    }
	}
	// Reached both by the call fallback and by a list whose head is not an atom.
	return false;
    }

    public void replaceUsedDefinition(CodeDocument doc, CodeDocument.UpdateBuffer buffer, String oldname, String newname)
    {
	// Normalised like atom symbols so isEqualTo can compare by reference. Nested calls receive the
	// already upper-cased name.
	oldname = oldname.toUpperCase().intern();

	CodeElementVector els = getElements();
	int len = els.size();
	for (int i = 0; i < len; i++)
	{
	    CodeElement el = els.codeElementAt(i);
	    // Only the head atom is renamed, and only when analysis marked it as a caller. Atoms in
	    // other positions, such as arguments, stay unchanged.
	    if ((el == getFirst()) && (el instanceof LispAtomElement) && (((LispAtomElement)el).getType() == LispAtomElement.Caller))
	    {
		if (((LispAtomElement)el).isEqualTo(oldname))
		    buffer.addUpdate(el.begin(), el.end(), newname);
	    }
	    else if (el instanceof LispListElement)
		((LispListElement)el).replaceUsedDefinition(doc, buffer, oldname, newname);
	    else if (el instanceof LispFunctionElement)
		((LispFunctionElement)el).replaceUsedDefinition(doc, buffer, oldname, newname);
	}
    }

    public CodeElement getFirst()
    {
	int len = elements.size();
	int i;
	// Skips leading comments, so an empty or comments-only list yields null.
	for (i = 0; (i < len) && (elements.codeElementAt(i) instanceof LispCommentElement); i++);
	if ((i < len))
	    return elements.codeElementAt(i);
	return null;
    }

    public int getPosition(int pos)
    {
        CodeElementVector els = getElements();
        int len = els.size();
	for (int i = 0; i < len; i++)
	{
	    CodeElement el = els.codeElementAt(i);
	    // Gives the index, among non-comment children, of the first child containing pos or
	    // starting after it. For children at [1,4) and [6,9): pos 2 gives 0, pos 5 gives 1, and
	    // pos 10 gives 2.
	    if (((el.begin() <= pos) && (pos < el.end())) || (pos < el.begin()))
	       return i;
	}
	return len;
    }

    public Vector getAllVariables()
    {
	Vector ret = new Vector();
	// Outer scopes come first. The parent's variables precede this list's own, recursing upward
	// until the parent is not a list.
	CodeElement par = getParent();
	if (par instanceof LispListElement)
	{
	    Vector vars = ((LispListElement)par).getAllVariables();
	    int len = vars.size();
	    for (int i = 0; i < len; i++)
		ret.addElement(vars.elementAt(i));
	}
	int len = variables.size();
	for (int i = 0; i < len; i++)
	    ret.addElement(variables.codeElementAt(i));
	return ret;
    }

    public void updateUndefinedCallers(CodeDocument doc, TreeSet st, String[] strs)
    {
	int len = elements.size();
	for (int i = 0; i < len; i++)
	{
	    CodeElement el = elements.codeElementAt(i);
	    if (el instanceof LispListElement)
		((LispListElement)el).updateUndefinedCallers(doc, st, strs);
	    else if ((el instanceof LispAtomElement) && (((LispAtomElement)el).getType() == LispAtomElement.Caller))
	    {
		// Lower-cased for lookup. binarySearch needs strs sorted in ascending order, and the set
		// keeps each unknown name once.
		String caller = (el.getString(doc)).toLowerCase();
		if (Arrays.binarySearch(strs, caller) < 0)
		    st.add(caller);
	    }
	}
    }

    public boolean isCall()
    { return isCall; }

    public boolean isEmpty()
    { return elements.size() == 0; }

    /**
     * Unlike getFirst, checks the very first child, comments included, and compares by reference,
     * so str must be upper-case and interned.
     */
    public boolean startsWith(String str)
    { return ((elements.size() > 0) && (elements.codeElementAt(0) instanceof LispAtomElement) && ((LispAtomElement)elements.codeElementAt(0)).isEqualTo(str)); }


    public CodeElementVector getElements()
    { 
        CodeElementVector ret = new CodeElementVector();
        int len = elements.size();
        for (int i = 0; i < len; i++)
            if (!(elements.codeElementAt(i) instanceof LispCommentElement))
                ret.addCodeElement(elements.codeElementAt(i));
	return ret;
    }

    /**
     * Returns the stored vector itself, comments included, so changes made through it alter this
     * list.
     */
    protected CodeElementVector getElementsAndComments()
    { return elements; }

    public boolean isList()
    { return true; }

    public Color getColor()
    {
        // Lists have no colour of their own, and a top-level list uses the foreground colour.
        if (parent == null)
            return Configuration.colorForeground;
        else
            return parent.getColor();
    }
}
/*End Class*/
