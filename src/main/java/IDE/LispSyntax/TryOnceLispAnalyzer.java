/*
 * Makes its body optional. The pending work is tried first without the body, and only when that
 * fails is the position restored and the body tried once ahead of the same work.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class TryOnceLispAnalyzer extends LispAnalyzer {
    LispAnalyzer[] trier;
    
    public TryOnceLispAnalyzer (LispAnalyzer[] _try) {
        trier = _try;
    }
    
    public boolean analyze (LispListElement list, 
                            CodeElementIterator listelements,
                            AnalyzerList todo)
    {
        SavePoint savepoint;
        
        savepoint = new SavePoint (list, listelements);
        if (analyzeNext (todo)) return true;
        else {
            savepoint.rollback();
            // Whatever this second attempt returns is the result.
            return analyzeNext (todo.append (trier, list, listelements));
        }
    }
}
