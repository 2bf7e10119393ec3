/*
 * Recognizes the package-iteration form of a LOOP for/as subclause. The form is a VAR_SPEC, an
 * optional TYPE_SPEC, BEING, then EACH or THE, then one of six symbol keywords, then IN or OF, and
 * finally one CallLispAnalyzer step. The whole grammar is one combinator tree held in a static
 * field, and analyze only hands its three arguments to that tree.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class FOR_AS_PACKAGE extends LispAnalyzer {

    /**
     * Built once when the class is initialized and shared by every instance, so each new
     * FOR_AS_PACKAGE() reuses the same tree instead of rebuilding it.
     */
    private static LispAnalyzer fun =
	new SequenceLispAnalyzer(new LispAnalyzer[] {
				     new ChoiceLispAnalyzer(new LispAnalyzer[][] {
							{ new VAR_SPEC() ,
							  new TryOnceLispAnalyzer(new LispAnalyzer[] { new TYPE_SPEC() }) ,
							  new TokenLispAnalyzer("BEING") ,
							  new ChoiceLispAnalyzer(new LispAnalyzer[][] {{ new TokenLispAnalyzer("EACH") }, { new TokenLispAnalyzer("THE") } }) ,
							  new ChoiceLispAnalyzer(new LispAnalyzer[][] { { new TokenLispAnalyzer("SYMBOL") },
													{ new TokenLispAnalyzer("SYMBOLS") } , { new TokenLispAnalyzer("PRESENT-SYMBOL") },
													{ new TokenLispAnalyzer("PRESENT-SYMBOLS") } ,
													{ new TokenLispAnalyzer("EXTERNAL-SYMBOL") },
													{ new TokenLispAnalyzer("EXTERNAL-SYMBOLS") } }) ,
							  new ChoiceLispAnalyzer(new LispAnalyzer[][] { { new TokenLispAnalyzer("IN") },
													{ new TokenLispAnalyzer("OF") } }) , 
							  new CallLispAnalyzer() } }) });

    public FOR_AS_PACKAGE() {}

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo) {
	return fun.analyze(_list, _listelements, todo);
    }

}
