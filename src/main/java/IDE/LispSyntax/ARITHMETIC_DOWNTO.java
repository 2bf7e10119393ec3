/*
 * Matches one keyword-and-expression pair of a downward loop, introduced by FROM, by DOWNTO or
 * ABOVE, or by BY, with the expression after each keyword read through CallLispAnalyzer.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

//////////<ARITHMETIC-DOWNTO> ::= {FROM <EXPR> |  {DOWNTO | ABOVE}  <EXPR>  |  BY <EXPR> }           class ARITHMETIC_DOWNTO
class ARITHMETIC_DOWNTO extends LispAnalyzer{

    /**
     * For ABOVE n the second row is used: its inner choice tries DOWNTO, rolls back, then takes
     * ABOVE before the call reads n.
     */
    private static LispAnalyzer fun = new SequenceLispAnalyzer(
            new LispAnalyzer[]{new ChoiceLispAnalyzer(
                new LispAnalyzer[][]{
                    {new TokenLispAnalyzer("FROM"),new CallLispAnalyzer()},
                    {new ChoiceLispAnalyzer(
                        new LispAnalyzer[][]{{new TokenLispAnalyzer("DOWNTO")},
                                             {new TokenLispAnalyzer("ABOVE")}}
                        ), new CallLispAnalyzer()},
                    {new TokenLispAnalyzer("BY"),new CallLispAnalyzer()}}
            )});

    public ARITHMETIC_DOWNTO(){
    }

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo){
        return fun.analyze(_list,_listelements,todo);
    }
}
