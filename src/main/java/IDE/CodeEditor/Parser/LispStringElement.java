/*
 * String literal element whose only behaviour is returning the configured string colour.
 */
package IDE.CodeEditor.Parser;

import IDE.CodeEditor.CodeStructureElement;
import IDE.Configuration.Configuration;

import java.awt.Color;

public class LispStringElement extends CodeStructureElement
{

    public LispStringElement()
    {
    }
  
    public Color getColor()
    {
        return Configuration.colorString;
    }

}
/*End Class*/
