/*
 * Matches a loop variable with an optional type spec, followed by an arithmetic subclause that
 * reads the FROM, TO and BY style pairs.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

////////////<FOR-AS-ARITHMETIC> ::= {VAR [<TYPE-SPEC>]} <FOR-AS-ARITHMETIC-SUBCLAUSE>   class FOR_AS_ARITHMETIC
class FOR_AS_ARITHMETIC extends LispAnalyzer{

                /**
                 * The variable spec must match before the subclause is tried, and a failure
                 * anywhere in the row fails the whole clause.
                 */
                private static LispAnalyzer fun = new SequenceLispAnalyzer(
                        new LispAnalyzer[]{new ChoiceLispAnalyzer(
                                new LispAnalyzer[][]{
                                    {new VAR_SPEC(),new TryOnceLispAnalyzer(new LispAnalyzer[]{new TYPE_SPEC()}),
                                        new FOR_AS_ARITHMETIC_SUBCLAUSE()}}
                     )});

    public FOR_AS_ARITHMETIC(){
    }

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo){
        return fun.analyze(_list,_listelements,todo);
    }
}
