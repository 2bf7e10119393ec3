/*
 * Matches a conditional loop clause: IF, WHEN or UNLESS, a test form, a selectable clause and any
 * number of AND-joined selectable clauses, then an optional ELSE part with its own AND chain and
 * an optional closing END. The optional parts sit in TryOnceLispAnalyzer, where the grammar line
 * has brackets.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

//////////////<CONDITIONAL-CLAUSE> ::= {IF | WHEN | UNLESS} CALL <SELECTABLE-CLAUSE>  {AND <SELECTABLE-CLAUSE>}* 
/////////////       [ELSE <SELECTABLE-CLAUSE>  {AND <SELECTABLE-CLAUSE>}* ] [END] .            class CONDITIONAL_CLAUSE
class CONDITIONAL_CLAUSE extends LispAnalyzer{
    
        /**
         * The test goes through CallLispAnalyzer, so for IF (evenp i) the list (evenp i) is added
         * as a caller of the enclosing list once the whole clause has matched, provided its first
         * element is an atom. Keyword rows roll back in turn, so UNLESS is reached only after IF
         * and WHEN fail.
         */
        private static LispAnalyzer fun = new SequenceLispAnalyzer(
            new LispAnalyzer[]{new ChoiceLispAnalyzer(
                    new LispAnalyzer[][]{
                        {new ChoiceLispAnalyzer(
                            new LispAnalyzer[][]{{new TokenLispAnalyzer("IF")},
                                                 {new TokenLispAnalyzer("WHEN")}, 
                                                 {new TokenLispAnalyzer("UNLESS")}}
                            ),
                         new CallLispAnalyzer(),new SELECTABLE_CLAUSE(),
                         new TryLispAnalyzer(
                                new LispAnalyzer[]{new TokenLispAnalyzer("AND"),
                                                   new SELECTABLE_CLAUSE()}
                        ),
                        new TryOnceLispAnalyzer(
                            new LispAnalyzer[]{new TokenLispAnalyzer("ELSE"),new SELECTABLE_CLAUSE(),
                                               new TryLispAnalyzer(new LispAnalyzer[]{new TokenLispAnalyzer("AND"),new SELECTABLE_CLAUSE()})
                            }),
                        new TryOnceLispAnalyzer(new LispAnalyzer[]{new TokenLispAnalyzer("END")})
                    }}
            )});

    public CONDITIONAL_CLAUSE(){
    }

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo){
        return fun.analyze(_list,_listelements,todo);
    }
}
