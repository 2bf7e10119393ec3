/*
 * Comment element drawn in the configured comment colour and font. List elements skip it when
 * finding their first or listed children.
 */
package IDE.CodeEditor.Parser;

import IDE.CodeEditor.CodeStructureElement;
import IDE.Configuration.Configuration;

import java.awt.Color;
import java.awt.Font;

public class LispCommentElement extends CodeStructureElement
{
    public LispCommentElement()
    { }
	
    public Color getColor()
    { return Configuration.colorComment; }

    public Font getFont()
    { return Configuration.commentFont; }
}
/*End Class*/
