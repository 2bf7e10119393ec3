/*
 * Accepts exactly one string element at the current position and then requires the remaining
 * pending analyzers to succeed. It records nothing on the list.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElement;
import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;
import IDE.CodeEditor.Parser.LispStringElement;

class StringLispAnalyzer extends LispAnalyzer {
    
    public StringLispAnalyzer () {
    }
    
    public boolean analyze (LispListElement list, 
                            CodeElementIterator listelements,
                            AnalyzerList todo)
    {
        CodeElement string;
        
        // The element is consumed before the type check. A null from next() fails the instanceof
        // test, so running out of elements counts as a mismatch.
        string = listelements.next();
        if (string instanceof LispStringElement) {
            if (analyzeNext (todo)) 
                return true;
        }
        return false;
    }    
}
