/*
 * Recognizes a slot entry in one of two shapes: a single variable, or a nested list whose steps
 * are VariableLispAnalyzer, VarLispAnalyzer and EndLispAnalyzer. The single-variable row is listed
 * first in the ChoiceLispAnalyzer.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class SLOT_ENTRY extends LispAnalyzer {

    private static LispAnalyzer fun =
	new SequenceLispAnalyzer(new LispAnalyzer[] {
				     new ChoiceLispAnalyzer(new LispAnalyzer[][] {
							{ new VariableLispAnalyzer() } ,
							{ new BranchLispAnalyzer(new LispAnalyzer[] {
							    new VariableLispAnalyzer() ,
							    new VarLispAnalyzer() ,
							    new EndLispAnalyzer() }) } }) });

    public SLOT_ENTRY() {}

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo) {
	return fun.analyze(_list, _listelements, todo);
    }

}
