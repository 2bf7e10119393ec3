/*
 * Matches an accumulation clause by offering the list-accumulation grammar first and the numeric
 * one second, using the second only when the first cannot complete the rest of the match.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

///////////////<ACCUMULATION-CLAUSE> ::= {<LIST-ACCUMULATION> | <NUMERIC-ACCUMULATION>}          class ACCUMULATION_CLAUSE
class ACCUMULATION_CLAUSE extends LispAnalyzer{

    /**
     * Built once and shared by every instance; analyze only delegates here.
     */
    private static LispAnalyzer fun = new SequenceLispAnalyzer(
        new LispAnalyzer[]{new ChoiceLispAnalyzer(
                new LispAnalyzer[][]{
                    {new LIST_ACCUMULATION()},
                    {new NUMERIC_ACCUMULATION()}}
        )});

    public ACCUMULATION_CLAUSE(){
    }

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo){
        return fun.analyze(_list,_listelements,todo);
    }
}
