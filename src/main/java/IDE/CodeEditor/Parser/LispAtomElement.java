/*
 * Wraps one symbol token, stored upper-cased and interned so it can be matched with ==, together
 * with a syntax role set during list analysis. The role picks the colour. Plain atoms take their
 * parent's colour, or the foreground colour at top level. The interned DEF constants let
 * isDefKeyword recognise definition forms by reference alone.
 */
package IDE.CodeEditor.Parser;

import IDE.CodeEditor.CodeAtomElement;
import IDE.CodeEditor.CodeDocument;
import IDE.CodeEditor.CodeLeafElement;
import IDE.Configuration.Configuration;

import java.awt.Color;

public class LispAtomElement extends CodeAtomElement
{
    public static final int Atom = 0;
    public static final int Variable = 1;
    public static final int Keyword = 2;
    public static final int Caller = 3;

    public static final String DEFUN = "DEFUN".intern();
    public static final String DEFMACRO = "DEFMACRO".intern();
    public static final String DEFGENERIC = "DEFGENERIC".intern();
    public static final String DEFMETHOD = "DEFMETHOD".intern();
    public static final String DEFSTRUCT = "DEFSTRUCT".intern();
    public static final String DEFCLASS = "DEFCLASS".intern();
    public static final String DEFPARAMETER = "DEFPARAMETER".intern();
    public static final String DEFVAR = "DEFVAR".intern();
    public static final String DEFCONSTANT = "DEFCONSTANT".intern();
    public static final String DEFTYPE = "DEFTYPE".intern();

    private int type = Atom;

    private CodeDocument document;

    private String symbol;
	
    public LispAtomElement(String str, CodeLeafElement el)
    {
        super(el);
        // Upper-casing makes matching case-insensitive: "defun" and "DefUn" both become DEFUN.
        symbol = str.toUpperCase().intern();
    }

    /**
     * Compares by reference, so str must already be upper-case and interned, as the list element's
     * replaceUsedDefinition prepares it. An equal but non-interned string gives false.
     */
    public boolean isEqualTo(String str)
    { return str == symbol; }

    public void setType(int tp)
    { type = tp;}

    public int getType()
    { return type; }

    public boolean isDefKeyword()
    {
        return ((symbol == DEFUN) || (symbol == DEFMACRO) ||
                (symbol == DEFGENERIC) || (symbol == DEFMETHOD) ||
                (symbol == DEFSTRUCT) || (symbol == DEFCLASS) ||
                (symbol == DEFPARAMETER) || (symbol == DEFVAR) ||
                (symbol == DEFCONSTANT) || (symbol == DEFTYPE));
    }

    public Color getColor()
    {
        switch (type)
        {
            case Variable:
                return Configuration.colorVariable;
            case Atom:
                break;
            case Keyword:
                return Configuration.colorKeyword;
            case Caller:
                return Configuration.colorCaller;
        }
        // Reached for plain atoms and for any type value outside the four constants.
        if (parent == null)
            return Configuration.colorForeground;
        else
            return parent.getColor();
    }

    public String getSymbol()
    {
        return symbol;
    }

}
/*End Class*/
