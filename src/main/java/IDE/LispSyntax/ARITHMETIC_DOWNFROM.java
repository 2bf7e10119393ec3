/*
 * Matches a single keyword-and-expression pair of a counting-down loop: DOWNFROM, one of TO,
 * DOWNTO or ABOVE, or BY, each followed by one expression read through CallLispAnalyzer. Repeating
 * the pairs is left to the caller, which wraps this grammar in a TryLispAnalyzer.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

/////////////<ARITHMETIC-DOWNFROM> ::= {DOWNFROM <EXPR> | {TO | <DOWNTO> | ABOVE} <EXPR> | BY <EXPR> }   class ARITHMETIC_DOWNFROM
class ARITHMETIC_DOWNFROM extends LispAnalyzer{

    /**
     * For DOWNTO 0 the first row fails on its keyword and the choice rolls back, then the second
     * row's inner choice takes DOWNTO and the call takes 0.
     */
    private static LispAnalyzer fun = new SequenceLispAnalyzer(
                new LispAnalyzer[]{new ChoiceLispAnalyzer(
                        new LispAnalyzer[][]{
                            {new TokenLispAnalyzer("DOWNFROM"),new CallLispAnalyzer()},
                            {new ChoiceLispAnalyzer(
                                new LispAnalyzer[][]{{new TokenLispAnalyzer("TO"),}, 
                                                     {new TokenLispAnalyzer("DOWNTO")},
                                                     {new TokenLispAnalyzer("ABOVE")}}
                                          ),
                            new CallLispAnalyzer()},
                            {new TokenLispAnalyzer("BY"),new CallLispAnalyzer()}}
            )});

    public ARITHMETIC_DOWNFROM(){
    }

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo){
        return fun.analyze(_list,_listelements,todo);
    }
}
