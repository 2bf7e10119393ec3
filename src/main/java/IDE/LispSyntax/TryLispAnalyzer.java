/*
 * Matches its body zero or more times ahead of the pending work. It tries the smallest repetition
 * count first and restores the position with a SavePoint between attempts.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class TryLispAnalyzer extends LispAnalyzer {
    LispAnalyzer[] trier;

    public TryLispAnalyzer (LispAnalyzer[] _try) {
        trier = _try;
    }

    public boolean analyze (LispListElement list, 
                            CodeElementIterator listelements,
                            AnalyzerList todo)
    {
        AnalyzerList trytodo;
        TestCallLispAnalyzer testCall;
        SavePoint savepoint;
        int m, i;
        
        testCall = new TestCallLispAnalyzer();
        
        savepoint = new SavePoint (list, listelements);
        // Zero repetitions are tried first. The rollback undoes whatever that attempt consumed.
        if (analyzeNext (todo)) return true;
        savepoint.rollback();
        
        // cons places the marker ahead of the caller's work, and each pass then adds another copy
        // of trier to the list built by the pass before.
        trytodo = todo.cons (testCall, list, listelements);
        
        // m is read once, after the rollback, so the number of passes is capped at the count
        // getNextCount reports from the starting position.
        for (m=listelements.getNextCount(), i=0; i<m; i++) {
            trytodo = trytodo.append (trier, list, listelements);
            testCall.setNotCalled();
            if (analyzeNext (trytodo)) return true;
            // If the marker was never reached, the body copies themselves could not all match.
            // Adding one more copy gives no new way to succeed, so the search stops here.
            if (!testCall.isCalled()) {
                savepoint.rollback();
                return false;
            }
            savepoint.rollback();
        }
        return false;
    }

}
