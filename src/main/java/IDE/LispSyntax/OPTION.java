/*
 * Recognizes an option entry in one of two shapes. The first is a METHOD form: the METHOD token, a
 * TryLispAnalyzer over VarLispAnalyzer, a SPECIALIZED_LAMBDA_LIST, BODY_1 and an EndLispAnalyzer.
 * The second is a single VarLispAnalyzer step. Unlike in FUNCTION_DEF, BODY_1 here is not wrapped
 * in a TryOnceLispAnalyzer.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class OPTION extends LispAnalyzer {

    private static LispAnalyzer fun =
	new SequenceLispAnalyzer(new LispAnalyzer[] {
				     new ChoiceLispAnalyzer(new LispAnalyzer[][] {
							{ new BranchLispAnalyzer(new LispAnalyzer[] {
							    new TokenLispAnalyzer("METHOD") ,
							    new TryLispAnalyzer(new LispAnalyzer[] { new VarLispAnalyzer() }) ,
							    new SPECIALIZED_LAMBDA_LIST() ,
							    new BODY_1() ,
							    new EndLispAnalyzer() }) } ,
							{ new VarLispAnalyzer() } }) });

    public OPTION() {}

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo) {
	return fun.analyze(_list, _listelements, todo);
    }

}
