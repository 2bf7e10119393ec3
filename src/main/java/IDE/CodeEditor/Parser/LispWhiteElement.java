package IDE.CodeEditor.Parser;

import IDE.CodeEditor.CodeStructureElement;

/**
 * Run of white space (blanks, tabs, newlines); left out of a list's analysis.
 */
public class LispWhiteElement extends CodeStructureElement
{
    public LispWhiteElement()
    {}
}
/*End Class*/
