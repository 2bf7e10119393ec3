/*
 * Matches one unconditional clause: DO or DOING followed by what CallLispAnalyzer accepts, or
 * RETURN followed by the same.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class UNCONDITIONAL_CLAUSE extends LispAnalyzer {
    /**
     * DO and DOING sit in a nested ChoiceLispAnalyzer, so one CallLispAnalyzer follows both
     * instead of each having a row of its own. Whichever keyword matched is recorded on the list
     * only after the whole analysis succeeds.
     */
    private static LispAnalyzer fun =
       new SequenceLispAnalyzer (
          new LispAnalyzer[] {
              new ChoiceLispAnalyzer (
                 new LispAnalyzer[][] {
                    new LispAnalyzer[] {new ChoiceLispAnalyzer (
                                      new LispAnalyzer[][] {
                                         new LispAnalyzer[] {
                                             new TokenLispAnalyzer("DO")},
                                         new LispAnalyzer[] {
                                             new TokenLispAnalyzer("DOING")}
                                      }
                                    ),
                                    new CallLispAnalyzer()},
                    new LispAnalyzer[] {new TokenLispAnalyzer("RETURN"),
                                        new CallLispAnalyzer()}
                 }
              )
          }
       );
    
    public UNCONDITIONAL_CLAUSE () {
    }
    
    public boolean analyze (LispListElement _list, 
                            CodeElementIterator _listelements,
                            AnalyzerList todo)
    {
        return fun.analyze(_list, _listelements, todo);
    }
}
