/*
 * Matches a loop variable, an optional type spec, the ACROSS keyword and an expression; for v
 * ACROSS arr, v is read by VAR_SPEC and arr through CallLispAnalyzer.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

/////////////<FOR-AS-ACROSS> ::= {VAR [<TYPE-SPEC>]} ACROSS CALL                                        class FOR_AS_ACROSS
class FOR_AS_ACROSS extends LispAnalyzer{

            /**
             * One row under a one-item sequence; the type spec sits in TryOnceLispAnalyzer, where
             * the grammar line has brackets.
             */
            private static LispAnalyzer fun = new SequenceLispAnalyzer(
                    new LispAnalyzer[]{new ChoiceLispAnalyzer(
                            new LispAnalyzer[][]{
                                {new VAR_SPEC(),
                                    new TryOnceLispAnalyzer(new LispAnalyzer[]{new TYPE_SPEC()}),
                                    new TokenLispAnalyzer("ACROSS"),
                                    new CallLispAnalyzer()}}
                    )});

    public FOR_AS_ACROSS(){
    }

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo){
        return fun.analyze(_list,_listelements,todo);
    }
}
