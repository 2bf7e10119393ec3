/*
 * Matches one keyword-and-expression pair of a counting-up loop. The three alternatives are a
 * start keyword (FROM or UPFROM), a limit keyword (TO, UPTO or BELOW) and BY, and each keyword is
 * followed by one expression read through CallLispAnalyzer.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

/////////////<ARITHMETIC-UP> ::= {{FROM | UPFROM} <EXPR> | {TO | <UPTO> | BELOW} <EXPR> | BY <EXPR> }           class ARITHMETIC_UP
class ARITHMETIC_UP extends LispAnalyzer{

    /**
     * Rows are tried in order with rollback between them, so BELOW 10 fails the first row's
     * keyword choice, then the second row's inner choice rolls back past TO and UPTO before taking
     * BELOW, and the call takes 10.
     */
    private static LispAnalyzer fun = new SequenceLispAnalyzer(
            new LispAnalyzer[]{new ChoiceLispAnalyzer(
                new LispAnalyzer[][]{
                    {new ChoiceLispAnalyzer(
                        new LispAnalyzer[][]{{new TokenLispAnalyzer("FROM")}, 
                                             {new TokenLispAnalyzer("UPFROM")}}
                        ),new CallLispAnalyzer()},
                    {new ChoiceLispAnalyzer(
                        new LispAnalyzer[][]{{new TokenLispAnalyzer("TO")}, 
                                             {new TokenLispAnalyzer("UPTO")},
                                             {new TokenLispAnalyzer("BELOW")}}
                        ), new CallLispAnalyzer()},
                    {new TokenLispAnalyzer("BY"),new CallLispAnalyzer()}}
            )});

    public ARITHMETIC_UP(){
    }

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo){
        return fun.analyze(_list,_listelements,todo);
    }
}
