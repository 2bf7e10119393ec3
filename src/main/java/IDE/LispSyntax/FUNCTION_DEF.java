/*
 * Recognizes a function designator in one of three shapes: a FUNCTION form wrapping a nested
 * LAMBDA form, a bare LAMBDA form, or whatever one VarLispAnalyzer accepts. In both lambda shapes
 * the LAMBDA token is followed by a LAMBDA_LIST, an optional BODY_1 and an EndLispAnalyzer. The
 * two rows differ only in the outer FUNCTION wrapper, so a change to the lambda part must be made
 * in both.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class FUNCTION_DEF extends LispAnalyzer {

    private static LispAnalyzer fun =
	new SequenceLispAnalyzer(new LispAnalyzer[] {
				     new ChoiceLispAnalyzer(new LispAnalyzer[][] {
							{ new BranchLispAnalyzer(new LispAnalyzer[] {
							    new TokenLispAnalyzer("FUNCTION") ,
							    new BranchLispAnalyzer(new LispAnalyzer[] {
								new TokenLispAnalyzer("LAMBDA") ,
								new LAMBDA_LIST() ,
								new TryOnceLispAnalyzer(new LispAnalyzer[] { new BODY_1() }) ,
								new EndLispAnalyzer() }) ,
							    new EndLispAnalyzer() }) } ,
							{ new BranchLispAnalyzer(new LispAnalyzer[] {
							    new TokenLispAnalyzer("LAMBDA") ,
							    new LAMBDA_LIST() ,
							    new TryOnceLispAnalyzer(new LispAnalyzer[] { new BODY_1() }) ,
							    new EndLispAnalyzer() }) } ,
							{ new VarLispAnalyzer() } }) });

    public FUNCTION_DEF() {}

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo) {
	return fun.analyze(_list, _listelements, todo);
    }

}
