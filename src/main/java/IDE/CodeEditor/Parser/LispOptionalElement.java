/*
 * Holds an optional part of a form: a test element, a code element and an add flag, each set
 * through its setter. Analysis uses only the code: a list is analysed, and anything else yields
 * false.
 */
package IDE.CodeEditor.Parser;

import IDE.CodeEditor.CodeElement;
import IDE.CodeEditor.CodeStructureElement;

public class LispOptionalElement extends CodeStructureElement
{
    private CodeElement test;
    private CodeElement code;
    private boolean add;

    public LispOptionalElement()
    {}
	
    public void setTest(CodeElement el)
    { test = el; }

    public void setCode(CodeElement el)
    { code = el; }

    public void setAdd(boolean b)
    { add = b; }

    public CodeElement getTest()
    { return test; }

    public CodeElement getCode()
    { return code; }

    public boolean isAdd()
    { return add; }

    public boolean analyze()
    {
	if (code instanceof LispListElement)
	    return code.analyze();
	return false;
    }
}
/*End Class*/
