/*
 * Recognizes one slot option pair: the INITFORM token followed by one CallLispAnalyzer step, or
 * two VarLispAnalyzer steps. SLOT_SPECIFIER wraps this grammar in a TryLispAnalyzer after its
 * first step.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class SLOT_OPTION extends LispAnalyzer {

    private static LispAnalyzer fun =
	new SequenceLispAnalyzer(new LispAnalyzer[] {
				     new ChoiceLispAnalyzer(new LispAnalyzer[][] {
							{ new TokenLispAnalyzer("INITFORM") ,
							  new CallLispAnalyzer() } ,
							{ new VarLispAnalyzer() ,
							  new VarLispAnalyzer() } }) });

    public SLOT_OPTION() {}

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo) {
	return fun.analyze(_list, _listelements, todo);
    }

}
