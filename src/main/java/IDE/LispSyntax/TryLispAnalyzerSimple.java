/*
 * Matches its body zero or more times ahead of the pending work. It commits to each body match
 * instead of backtracking into it.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class TryLispAnalyzerSimple extends LispAnalyzer {
    LispAnalyzer[] trier;

    public TryLispAnalyzerSimple (LispAnalyzer[] trier) {
        this.trier = trier;
    }

    public boolean analyze (LispListElement list, 
                            CodeElementIterator listelements,
                            AnalyzerList todo)
    {
        while(true) {
            // A failed continuation is rolled back, so the body starts where that attempt did.
            SavePoint savepoint = new SavePoint (list, listelements);
            if (analyzeNext (todo)) return true;
            savepoint.rollback();
            // The body runs on a fresh AnalyzerList without the caller's work, so it only has to
            // match on its own. What it consumed is kept, and the loop then retries the caller's
            // work from the new position.
            if (!analyzeNext (new AnalyzerList().
                                append (trier, list, listelements))) {
                // The loop ends only here or on success.
                return false;
            }
        }
    }

}
