/*
 * Back-quote structure element that holds the quoted element given through setQuoted and draws in
 * the configured back-quote colour.
 */
package IDE.CodeEditor.Parser;

import IDE.CodeEditor.CodeElement;
import IDE.CodeEditor.CodeStructureElement;
import IDE.Configuration.Configuration;

import java.awt.Color;

public class LispBackQuoteElement extends CodeStructureElement
{
    private CodeElement quoted;

    public LispBackQuoteElement()
    {}
	
    public void setQuoted(CodeElement el)
    { quoted = el; }

    public CodeElement getQuoted()
    { return quoted; }

    public Color getColor()
    {
        return Configuration.colorBackQuote;
    }
}
/*End Class*/
