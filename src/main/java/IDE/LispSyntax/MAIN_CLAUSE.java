/*
 * Recognizes a LOOP main clause as one of five alternatives: unconditional, accumulation,
 * conditional, termination, or initially/finally clause. SELECTABLE_CLAUSE lists the first three
 * in the same order, so this grammar adds only the termination and initial/final rows.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class MAIN_CLAUSE extends LispAnalyzer {

    private static LispAnalyzer fun =
	new SequenceLispAnalyzer(new LispAnalyzer[] {
				     new ChoiceLispAnalyzer(new LispAnalyzer[][] {
							{ new UNCONDITIONAL_CLAUSE() } ,
							{ new ACCUMULATION_CLAUSE() } ,
							{ new CONDITIONAL_CLAUSE() } ,
							{ new TERMINATION_CLAUSE() } ,
							{ new INITIAL_FINAL_CLAUSE() } }) });

    public MAIN_CLAUSE() {}

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo) {
	return fun.analyze(_list, _listelements, todo);
    }

}
