package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

/**
 * One alternative per FOR/AS iteration form; the package form is the last one tried.
 */
class FOR_AS_SUBCLAUSE extends LispAnalyzer {

    /**
     * Choice order matters if alternatives can overlap, so earlier forms are tried before the
     * package form.
     */
    private static LispAnalyzer fun =
	new SequenceLispAnalyzer(new LispAnalyzer[] {
				     new ChoiceLispAnalyzer(new LispAnalyzer[][] {
							{ new FOR_AS_ARITHMETIC() },
							{ new FOR_AS_IN_LIST() },
							{ new FOR_AS_ON_LIST() },
							{ new FOR_AS_EQUALS_THEN() },
							{ new FOR_AS_ACROSS() },
							{ new FOR_AS_PACKAGE() } }) });

    public FOR_AS_SUBCLAUSE() {}

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo) {
	return fun.analyze(_list, _listelements, todo);
    }

}
