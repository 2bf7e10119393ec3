/*
 * Matches a loop variable, an optional type spec, the = keyword and an initial form, with an
 * optional THEN form for later iterations.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

////////////<FOR-AS-EQUALS-THEN> ::= { VAR [<TYPE-SPEC>] } = MEXPR [ THEN MEXPR ]             class FOR_AS_EQUALS_THEN
class FOR_AS_EQUALS_THEN extends LispAnalyzer{

                    /**
                     * Both forms go through CallLispAnalyzer, so in x = 0 THEN (1+ x) the list (1+
                     * x) is recorded as a caller if its first element is an atom; the bracketed
                     * THEN part sits in TryOnceLispAnalyzer.
                     */
                    private static LispAnalyzer fun = new SequenceLispAnalyzer(
                            new LispAnalyzer[]{new ChoiceLispAnalyzer(
                                    new LispAnalyzer[][]{
                                        {new VAR_SPEC(),new TryOnceLispAnalyzer(new LispAnalyzer[]{new TYPE_SPEC()}),
                                        new TokenLispAnalyzer("="),new CallLispAnalyzer(),
                                        new TryOnceLispAnalyzer(
                                            new LispAnalyzer[]{new TokenLispAnalyzer("THEN"),new CallLispAnalyzer()})}}
                     )});

    public FOR_AS_EQUALS_THEN(){
    }

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo){
        return this.fun.analyze(_list,_listelements,todo);
    }
}
