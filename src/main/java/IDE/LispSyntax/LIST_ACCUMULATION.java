/*
 * Recognizes a LOOP list-accumulation clause: one of COLLECT, COLLECTING, APPEND, APPENDING, NCONC
 * or NCONCING, then either the token IT or one CallLispAnalyzer step, then an optional INTO with a
 * variable. The keyword choice sits inside two single-row ChoiceLispAnalyzer layers. The INTO
 * group is the second element of the outer row, so it follows the whole keyword-and-form part.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class LIST_ACCUMULATION extends LispAnalyzer {

    private static LispAnalyzer fun =
	new SequenceLispAnalyzer(new LispAnalyzer[] {
				     new ChoiceLispAnalyzer(new LispAnalyzer[][] {
					 { new ChoiceLispAnalyzer(new LispAnalyzer[][] {
					     { new ChoiceLispAnalyzer(new LispAnalyzer[][] {
						 { new TokenLispAnalyzer("COLLECT") } ,
						 { new TokenLispAnalyzer("COLLECTING")} ,
						 { new TokenLispAnalyzer("APPEND") } ,
						 { new TokenLispAnalyzer("APPENDING")} ,
						 { new TokenLispAnalyzer("NCONC") } ,
						 { new TokenLispAnalyzer("NCONCING")}
					     }) ,
					       new ChoiceLispAnalyzer(new LispAnalyzer[][] {
						 { new TokenLispAnalyzer("IT") } ,
						 { new CallLispAnalyzer() } }) } }) ,

					   new TryOnceLispAnalyzer(new LispAnalyzer[] {
					     new TokenLispAnalyzer("INTO") ,
					     new VariableLispAnalyzer()}) }
				     }) });

    public LIST_ACCUMULATION() {}

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo) {
	return fun.analyze(_list, _listelements, todo);
    }

}
