/*
 * Accepts any one element and records nothing. It fails only when next() gives null or the
 * remaining pending analyzers fail.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class VarLispAnalyzer extends LispAnalyzer {
    
    public VarLispAnalyzer () {
    }
    
    public boolean analyze (LispListElement list, 
                            CodeElementIterator listelements,
                            AnalyzerList todo)
    {        
        if (listelements.next() != null) {
            if (analyzeNext (todo)) return true;
        }
        return false;
    }    
}
