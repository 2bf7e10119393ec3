/*
 * Accepts one atom of any text and adds it to the list's variables only after the remaining
 * pending analyzers succeed.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElement;
import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispAtomElement;
import IDE.CodeEditor.Parser.LispListElement;

class VariableLispAnalyzer extends LispAnalyzer {
    
    public VariableLispAnalyzer () {
    }
    
    public boolean analyze (LispListElement list, 
                            CodeElementIterator listelements,
                            AnalyzerList todo)
    {
        CodeElement token;
        
        // Consumed before the check. A null or a non-atom fails, and undoing the step is left to a
        // caller's SavePoint.
        token = listelements.next();
        if (token instanceof LispAtomElement) {
            if (analyzeNext (todo)) {
                list.addVariable(token);
                return true;
            }
        }
        return false;
    }    
}
