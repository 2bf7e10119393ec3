/*
 * Recognizes a LOOP selectable clause: an unconditional, accumulation or conditional clause, given
 * as three ChoiceLispAnalyzer rows in the same order as the first three rows of MAIN_CLAUSE.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class SELECTABLE_CLAUSE extends LispAnalyzer {

    private static LispAnalyzer fun =
	new SequenceLispAnalyzer(new LispAnalyzer[] {
				     new ChoiceLispAnalyzer(new LispAnalyzer[][] {
							{ new UNCONDITIONAL_CLAUSE() } ,
							{ new ACCUMULATION_CLAUSE() } ,
							{ new CONDITIONAL_CLAUSE() } }) });

    public SELECTABLE_CLAUSE() {}

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo) {
	return fun.analyze(_list, _listelements, todo);
    }

}
