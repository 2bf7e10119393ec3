/*
 * Matches a loop variable, an optional type spec, IN and a list form, with an optional BY form
 * giving the step.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

///////////<FOR-AS-IN-LIST> ::= { VAR [<TYPE-SPEC>] } IN CALL [BY CALL]                     class FOR_AS_IN_LIST

class FOR_AS_IN_LIST extends LispAnalyzer{

                /**
                 * For x IN lst BY step, both lst and step go through CallLispAnalyzer; the BY part
                 * sits in TryOnceLispAnalyzer, where the grammar line has brackets.
                 */
                private static LispAnalyzer fun = new SequenceLispAnalyzer(
                        new LispAnalyzer[]{new ChoiceLispAnalyzer(
                                new LispAnalyzer[][]{
                                    {new VAR_SPEC(),new TryOnceLispAnalyzer(new LispAnalyzer[]{new TYPE_SPEC()}),
                                     new TokenLispAnalyzer("IN"),new CallLispAnalyzer(),
                                     new TryOnceLispAnalyzer(
                                        new LispAnalyzer[]{new TokenLispAnalyzer("BY"),new CallLispAnalyzer()})}}
                     )});

    public FOR_AS_IN_LIST(){
    }

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo){
        return this.fun.analyze(_list,_listelements,todo);
    }
}
