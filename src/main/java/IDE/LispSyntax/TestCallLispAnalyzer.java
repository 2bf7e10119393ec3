/*
 * A marker placed in a work list that tells whether matching ever got as far as it. analyze sets a
 * flag and passes straight on to the rest of the work, and the owner clears and reads that flag
 * around each attempt.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class TestCallLispAnalyzer extends LispAnalyzer {
    /**
     * Per-instance state, which is why TryLispAnalyzer creates a new marker on every call instead
     * of sharing one.
     */
    private boolean iscalled = false;

    public TestCallLispAnalyzer () {
    }
    
    public boolean analyze (LispListElement list,
                            CodeElementIterator listelements,
                            AnalyzerList todo)
    {
        iscalled = true;
        return analyzeNext (todo);
    }

    public void setNotCalled () {
        iscalled = false;
    }
    
    public boolean isCalled () {
        return iscalled;
    }
}
