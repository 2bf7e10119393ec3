package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

////body*, resulting in the list
////(CALL)
////ATENTION!
////in some places (MAKE-LOAD-FORM,MAKE-INSTANCE) body* carry a difference for
////example (or information from ansi document was not full) body* after DECLARE's
////can carry only forms (or strings) and these cannot be empty.
////I take in the declaration cons (body*), which should be (declare-decl), but with possible empty declare-decls
//{CALL | TRY (DECLARE VAR*)* CALL }  
class BODY_3 extends LispAnalyzer{


    /**
     * This grammar is identical to BODY_2. The difference described above is not enforced: nothing
     * here rejects an empty remainder after the DECLARE lists.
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

    public BODY_3(){
    }

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo){
        return fun.analyze(_list,_listelements,todo);
    }
}
