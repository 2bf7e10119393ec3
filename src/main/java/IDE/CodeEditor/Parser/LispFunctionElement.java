/*
 * Wraps the element inside a function form, given through setFunction. Analysis and renaming pass
 * through to it: a wrapped list is analysed or searched recursively, and an atom whose symbol
 * matches the old name queues one replacement.
 */
package IDE.CodeEditor.Parser;

import IDE.CodeEditor.CodeDocument;
import IDE.CodeEditor.CodeElement;
import IDE.CodeEditor.CodeStructureElement;

public class LispFunctionElement extends CodeStructureElement
{
    private CodeElement function;

    public LispFunctionElement()
    { }

    public void setFunction(CodeElement el)
    { function = el; }

    public CodeElement getFunction()
    { return function; }

    public boolean analyze()
    {
	// Atoms and other wrapped elements have nothing to analyse, so the result is false.
	if (function instanceof LispListElement)
	    return function.analyze();
	return false;
    }

    public void replaceUsedDefinition(CodeDocument doc, CodeDocument.UpdateBuffer buffer, String oldname, String newname)
    {
	if (function instanceof LispAtomElement)
	{
	    if (((LispAtomElement)function).isEqualTo(oldname))
		buffer.addUpdate(function.begin(), function.end(), newname);
	}
	else if (function instanceof LispListElement)
	    ((LispListElement)function).replaceUsedDefinition(doc, buffer, oldname, newname);
    }
}
/*End Class*/
