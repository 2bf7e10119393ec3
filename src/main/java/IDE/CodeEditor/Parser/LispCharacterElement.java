/*
 * Character literal element with no behaviour beyond returning the configured character colour.
 */
package IDE.CodeEditor.Parser;

import IDE.CodeEditor.CodeStructureElement;
import IDE.Configuration.Configuration;

import java.awt.Color;

public class LispCharacterElement extends CodeStructureElement
{
    public LispCharacterElement()
    {}
	
    public Color getColor()
    {
        return Configuration.colorCharacter;
    }

}
/*End Class*/
