package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

/**
 * Repeats the body until the continuation matches, giving up once the body itself fails.
 */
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
            // The save point is created but never rolled back, so input consumed by a failed
            // attempt stays consumed.
            new SavePoint (list, listelements);
            if (analyzeNext (todo)) return true;
            if (!analyzeNext (new AnalyzerList().
                                append (trier, list, listelements))) {
                return false;
            }
        }
    }

}
