/*
 * Matches a body that opens with either one DECLARE list or one form, followed by any further
 * forms; an empty body fails because both opening rows need an element.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

////body*, resulting in the list
////(TRY (DECLARE VAR*)* CALL)
////{CALL | TRY (DECLARE VAR*)* CALL }
class BODY_2 extends LispAnalyzer{


    /**
     * The declaration row comes first, so for the elements (DECLARE x) (f x) the branch takes the
     * declaration, which must hold only variables up to its end, and the trailing repetition takes
     * (f x).
     */
    private static LispAnalyzer fun = new SequenceLispAnalyzer(
            new LispAnalyzer[]{new ChoiceLispAnalyzer(
                new LispAnalyzer[][]{
                    {new ChoiceLispAnalyzer(
                        new LispAnalyzer[][]{
                            {new BranchLispAnalyzer(
                                new LispAnalyzer[]{new TokenLispAnalyzer("DECLARE"),new TryLispAnalyzer(
                                                new LispAnalyzer[]{new VarLispAnalyzer()}),new EndLispAnalyzer()}
                            )},
                            {new CallLispAnalyzer()}
                        }
                    ),new TryLispAnalyzer(new LispAnalyzer[]{new CallLispAnalyzer()})}})} 
    );

    public BODY_2(){
    }

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo){
        return fun.analyze(_list,_listelements,todo);
    }
}
