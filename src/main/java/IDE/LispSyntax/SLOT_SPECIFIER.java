/*
 * Recognizes a slot specifier in one of two shapes. The first is a nested list: a VarLispAnalyzer
 * step, a TryLispAnalyzer over SLOT_OPTION, and an EndLispAnalyzer. The second is a lone
 * VarLispAnalyzer step. The nested-list row comes first in the ChoiceLispAnalyzer.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class SLOT_SPECIFIER extends LispAnalyzer {

    private static LispAnalyzer fun =
	new SequenceLispAnalyzer(new LispAnalyzer[] {
				     new ChoiceLispAnalyzer(new LispAnalyzer[][] {
							{ new BranchLispAnalyzer(new LispAnalyzer[] {
							    new VarLispAnalyzer() ,
							    new TryLispAnalyzer(new LispAnalyzer[] { new SLOT_OPTION() }) ,
							    new EndLispAnalyzer() }) } ,
							{ new VarLispAnalyzer() } }) });

    public SLOT_SPECIFIER() {}

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo) {
	return fun.analyze(_list, _listelements, todo);
    }

}
