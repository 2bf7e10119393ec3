/*
 * Recognizes a LOOP INITIALLY or FINALLY clause: the keyword, then one CallLispAnalyzer step. The
 * two alternatives differ only in the keyword token, and analyze delegates to the static tree.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class INITIAL_FINAL_CLAUSE extends LispAnalyzer {

    private static LispAnalyzer fun =
	new SequenceLispAnalyzer(new LispAnalyzer[] {
				     new ChoiceLispAnalyzer(new LispAnalyzer[][] {
							{ new TokenLispAnalyzer("INITIALLY") , new CallLispAnalyzer() } ,
							{ new TokenLispAnalyzer("FINALLY") , new CallLispAnalyzer() } }) });

    public INITIAL_FINAL_CLAUSE() {}

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo) {
	return fun.analyze(_list, _listelements, todo);
    }

}
