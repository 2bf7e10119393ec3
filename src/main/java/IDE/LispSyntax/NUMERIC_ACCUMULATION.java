/*
 * Recognizes a LOOP numeric-accumulation clause: one of COUNT, SUM, MAXIMIZE or MINIMIZE in plain
 * or -ING form, then IT or one CallLispAnalyzer step, then an optional INTO with a variable, then
 * an optional TYPE_SPEC. It has the same shape as LIST_ACCUMULATION apart from the eight keywords
 * and the trailing type spec. In the row, the INTO group comes before the TYPE_SPEC group.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class NUMERIC_ACCUMULATION extends LispAnalyzer {

    private static LispAnalyzer fun =
	new SequenceLispAnalyzer(new LispAnalyzer[] {
				     new ChoiceLispAnalyzer(new LispAnalyzer[][] {
					 { new ChoiceLispAnalyzer(new LispAnalyzer[][] {
					     { new ChoiceLispAnalyzer(new LispAnalyzer[][] {
						 { new TokenLispAnalyzer("COUNT") } ,
						 { new TokenLispAnalyzer("COUNTING") } ,
						 { new TokenLispAnalyzer("SUM") } ,
						 { new TokenLispAnalyzer("SUMMING") } ,
						 { new TokenLispAnalyzer("MAXIMIZE") } ,
						 { new TokenLispAnalyzer("MAXIMIZING") } ,
						 { new TokenLispAnalyzer("MINIMIZE") } ,
						 { new TokenLispAnalyzer("MINIMIZING") } }) ,
					       new ChoiceLispAnalyzer(new LispAnalyzer[][] {
						 { new TokenLispAnalyzer("IT") } ,
						 { new CallLispAnalyzer() } }) } }) ,
					   // optional
					   new TryOnceLispAnalyzer(new LispAnalyzer[] {
					     new TokenLispAnalyzer("INTO") , new VariableLispAnalyzer() }) ,
					   new TryOnceLispAnalyzer(new LispAnalyzer[] {
					     new TYPE_SPEC() }) }
				     }) });

    public NUMERIC_ACCUMULATION() {}

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo) {
	return fun.analyze(_list, _listelements, todo);
    }

}
