/*
 * Matches a class option: either a nested list opening with DEFAULT-INITARGS followed by repeated
 * variable-and-form pairs up to its end, or one element read by VarLispAnalyzer.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

////////////<CLASS-OPTION> ::= {{:DEFAULT-INITARGS INITARG*} | :METACLASS CALL}.                class CLASS_OPTION 
class CLASS_OPTION extends LispAnalyzer{

    /**
     * EndLispAnalyzer fails the nested list whenever an element remains that the pairs did not
     * take; when the next element is not a list at all, the branch fails and the choice rolls back
     * to the single-element row.
     */
    private static LispAnalyzer fun = new SequenceLispAnalyzer(
                new LispAnalyzer[]{new ChoiceLispAnalyzer(
                            new LispAnalyzer[][]{
                                {  new BranchLispAnalyzer(
                                    new LispAnalyzer[]{new TokenLispAnalyzer("DEFAULT-INITARGS"),new TryLispAnalyzer(
                                                     new LispAnalyzer[]{new VarLispAnalyzer(),new CallLispAnalyzer()}),new EndLispAnalyzer()})
                                },
                                new LispAnalyzer[]{new VarLispAnalyzer()}
                            }
                        )});

    public CLASS_OPTION(){
    }

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo){
        return fun.analyze(_list,_listelements,todo);
    }
}
