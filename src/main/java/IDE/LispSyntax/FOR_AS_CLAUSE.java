/*
 * Matches a FOR or AS keyword followed by one for-as subclause and any number of further
 * subclauses, each introduced by AND, with the repetition wrapped in TryLispAnalyzer.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

////<FOR-AS-CLAUSE> ::= {FOR | AS}  <FOR-AS-SUBCLAUSE> {AND <FOR-AS-SUBCLAUSE> }*
class FOR_AS_CLAUSE extends LispAnalyzer{

                /**
                 * AS is reached only after FOR fails and the choice rolls back; in FOR x IN lst
                 * AND y = 0, the first subclause gets x IN lst and the repeated pair then takes
                 * AND and the rest.
                 */
                private static LispAnalyzer fun = new SequenceLispAnalyzer(
                        new LispAnalyzer[]{new ChoiceLispAnalyzer(
                                new LispAnalyzer[][]{
                                    {new ChoiceLispAnalyzer(
                                        new LispAnalyzer[][]{{new TokenLispAnalyzer("FOR")},
                                                             {new TokenLispAnalyzer("AS")}}
                                    ),
                                        new FOR_AS_SUBCLAUSE(),
                                    new TryLispAnalyzer(
                                        new LispAnalyzer[]{new TokenLispAnalyzer("AND"),new FOR_AS_SUBCLAUSE()})}}
                     )});

    public FOR_AS_CLAUSE(){
    }

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo){
        return this.fun.analyze(_list,_listelements,todo);
    }
}
