package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

/**
 * Base of the grammar combinators; each analyzer matches its part and then continues with the
 * pending work list.
 */
public abstract class LispAnalyzer {

    public LispAnalyzer() {}

    public abstract boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo);

    /**
     * Continuation step: runs the first pending analyzer on its saved list and iterator, passing
     * the rest of the work along.
     */
    protected boolean analyzeNext(AnalyzerList todo) {
	// Nothing left to do means everything so far has matched, so this is success.
	if (todo.nullp()) return true;
	return todo.firstAnalyzer().analyze(todo.firstList(), todo.firstListElements(), todo.rest());
    }

}
