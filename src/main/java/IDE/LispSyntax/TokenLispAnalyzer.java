/*
 * Matches one atom whose text equals a fixed keyword. The atom is recorded as a keyword of the
 * list only if the remaining pending analyzers also succeed.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElement;
import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispAtomElement;
import IDE.CodeEditor.Parser.LispListElement;

class TokenLispAnalyzer extends LispAnalyzer {
    private String string;
    
    public TokenLispAnalyzer (String string) {
        // Interned, so equal keyword texts share one String instance.
        this.string = string.intern();
    }
    
    public boolean analyze (LispListElement list, 
                            CodeElementIterator listelements,
                            AnalyzerList todo)
    {
        CodeElement token;
        
        token = listelements.next();
        if (token instanceof LispAtomElement) {
            if (((LispAtomElement)token).isEqualTo (string)) {
                // The keyword is added only after analyzeNext returns true, so attempts that are
                // later abandoned leave no keyword marks on the list.
                if (analyzeNext (todo)) {
                    list.addKeyWord(token);
                    return true;
                }
            }
        }
        return false;
    }    
}
