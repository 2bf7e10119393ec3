/*
 * Matches a body that may open with a documentation string and a single DECLARE list in either
 * order, followed by forms. The one outer row pairs a three-way choice for the opening elements
 * with repeated CallLispAnalyzer reads for the forms after them. Every opening alternative ends by
 * reading a form, so an empty body never matches.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

////body*, resulting in the list
////([STR] (DECLARE VAR*)* [STR] {[CALL] | TRY CALL})
///([STR] (DECLARE VAR*)* [STR] TRY CALL) | ([STR] TRY (DECLARE VAR*)* [STR] TRY CALL)
//{CALL | [STR] (DECLARE VAR*)* [STR] TRY CALL | [STR] TRY (DECLARE VAR*)* [STR] TRY CALL}
class BODY_1 extends LispAnalyzer{

    /**
     * Opening rows are tried in order: a (DECLARE ...) list holding only variables up to its end,
     * a leading string, or a plain form. For the elements "doc" (DECLARE x) (f x), the first row
     * fails because the string is not a list, and the second takes the string, the declaration and
     * (f x). A second DECLARE list is not looked for and would be read as an ordinary form.
     */
    private static LispAnalyzer fun = new SequenceLispAnalyzer(
        new LispAnalyzer[]{new ChoiceLispAnalyzer(
                new LispAnalyzer[][]{
                    {new ChoiceLispAnalyzer(
                     new LispAnalyzer[][]{
                        {new BranchLispAnalyzer(
                            new LispAnalyzer[]{new TokenLispAnalyzer("DECLARE"),new TryLispAnalyzer(
                                new LispAnalyzer[]{new VarLispAnalyzer()}),new EndLispAnalyzer()
                            }
                        ),new ChoiceLispAnalyzer(
                            new LispAnalyzer[][]{
                                {new StringLispAnalyzer(),new CallLispAnalyzer()},
                                {new CallLispAnalyzer()}}
                        )},
                        {new StringLispAnalyzer(),new ChoiceLispAnalyzer(
                            new LispAnalyzer[][]{
                                {new BranchLispAnalyzer(
                                 new LispAnalyzer[]{new TokenLispAnalyzer("DECLARE"),new TryLispAnalyzer(
                                                 new LispAnalyzer[]{new VarLispAnalyzer()}),new EndLispAnalyzer()}
                                )
                                ,new CallLispAnalyzer()},
                                {new CallLispAnalyzer()}
                            }
                        )},
                        {new CallLispAnalyzer()}}
                    ),new TryLispAnalyzer(new LispAnalyzer[]{new CallLispAnalyzer()})
                }})}
    );

    public BODY_1(){
    }

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo){
        return fun.analyze(_list,_listelements,todo);
    }
}
