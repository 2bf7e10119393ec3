/*
 * Matches a loop variable, an optional type spec, ON and a list form, with an optional BY step
 * form; it differs from the IN grammar only in its keyword.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

//////////////<FOR-AS-ON-LIST> ::= { VAR [<TYPE-SPEC>] } ON CALL [BY CALL]                    class FOR_AS_ON_LIST

class FOR_AS_ON_LIST extends LispAnalyzer{

            /**
             * ON is a TokenLispAnalyzer, so IN at that position fails this row, and the single-row
             * choice then returns false.
             */
            private static LispAnalyzer fun = new SequenceLispAnalyzer(
                    new LispAnalyzer[]{new ChoiceLispAnalyzer(
                            new LispAnalyzer[][]{
                                {new VAR_SPEC(),new TryOnceLispAnalyzer(new LispAnalyzer[]{new TYPE_SPEC()}),
                                 new TokenLispAnalyzer("ON"),new CallLispAnalyzer(),
                                 new TryOnceLispAnalyzer(
                                    new LispAnalyzer[]{new TokenLispAnalyzer("BY"),new CallLispAnalyzer()})}}
                     )});

    public FOR_AS_ON_LIST(){
    }

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo){
        return this.fun.analyze(_list,_listelements,todo);
    }
}
