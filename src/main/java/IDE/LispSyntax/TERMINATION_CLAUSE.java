/*
 * Matches one termination clause: one of six keyword atoms (WHILE, UNTIL, REPEAT, ALWAYS, NEVER or
 * THEREIS) followed by what CallLispAnalyzer accepts. The matched keyword is recorded on the list
 * only once the whole analysis succeeds.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class TERMINATION_CLAUSE extends LispAnalyzer {
    /**
     * Built once when the class is loaded and shared by all instances. Each row pairs its own
     * TokenLispAnalyzer with its own CallLispAnalyzer, so supporting another keyword means adding
     * one more two-element row.
     */
    private static LispAnalyzer fun =
       new SequenceLispAnalyzer (
          new LispAnalyzer[] {
              new ChoiceLispAnalyzer (
                 new LispAnalyzer[][] {
                    new LispAnalyzer[] {new TokenLispAnalyzer("WHILE"),
                                        new CallLispAnalyzer()},
                    new LispAnalyzer[] {new TokenLispAnalyzer("UNTIL"),
                                        new CallLispAnalyzer()},
                    new LispAnalyzer[] {new TokenLispAnalyzer("REPEAT"),
                                        new CallLispAnalyzer()},
                    new LispAnalyzer[] {new TokenLispAnalyzer("ALWAYS"),
                                        new CallLispAnalyzer()},
                    new LispAnalyzer[] {new TokenLispAnalyzer("NEVER"),
                                        new CallLispAnalyzer()},
                    new LispAnalyzer[] {new TokenLispAnalyzer("THEREIS"),
                                        new CallLispAnalyzer()}
                 }
              )
          }
       );
    
    public TERMINATION_CLAUSE () {
    }
    
    public boolean analyze (LispListElement _list, 
                            CodeElementIterator _listelements,
                            AnalyzerList todo)
    {
        return fun.analyze(_list, _listelements, todo);
    }
}
