/*
 * Array structure element that adds only its syntax colour, read from the configuration on each
 * call.
 */
package IDE.CodeEditor.Parser;

import IDE.CodeEditor.CodeStructureElement;
import IDE.Configuration.Configuration;

import java.awt.Color;

public class LispArrayElement extends CodeStructureElement
{
    public LispArrayElement()
    {
    }
  
    public Color getColor()
    {
        return Configuration.colorArray;
    }
}
/*End Class*/
