/*
 * Matches a WITH clause: the atom WITH, a variable specification, an optional type specification,
 * an optional = followed by what CallLispAnalyzer accepts, and then zero or more AND groups of the
 * same shape.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class WITH_CLAUSE extends LispAnalyzer {
    /**
     * The ChoiceLispAnalyzer holds a single row, so nothing is chosen between. Each optional part
     * is a TryOnceLispAnalyzer, which tries skipping that part first. The AND groups use a
     * TryLispAnalyzer, which tries the fewest groups first. For WITH x = 1 AND y, the = part is
     * tried only once the attempt without it has failed. A first AND group is tried only once the
     * attempt with no groups has failed. A TYPE_SPEC is tried at each of those points before being
     * skipped for good.
     */
    private static LispAnalyzer fun =
       new SequenceLispAnalyzer (
          new LispAnalyzer[] {
              new ChoiceLispAnalyzer (
                new LispAnalyzer[][] {
                    new LispAnalyzer[]{new TokenLispAnalyzer("WITH"),
                                        new VAR_SPEC(),
                                        new TryOnceLispAnalyzer (
                                           new LispAnalyzer[] {
                                              new TYPE_SPEC()
                                           }
                                        ),
                                        new TryOnceLispAnalyzer (
                                           new LispAnalyzer[] {
                                              new TokenLispAnalyzer("="),
                                              new CallLispAnalyzer()
                                           }
                                        ),
                                        new TryLispAnalyzer (
                                           new LispAnalyzer[] {
                                              new TokenLispAnalyzer("AND"),
                                              new VAR_SPEC(),
                                              new TryOnceLispAnalyzer (
                                                 new LispAnalyzer[] {
                                                    new TYPE_SPEC()
                                                 }
                                              ),
                                              new TryOnceLispAnalyzer (
                                                 new LispAnalyzer[] {
                                                    new TokenLispAnalyzer("="),
                                                    new CallLispAnalyzer()
                                                 }
                                              )
                                           }
                                        )
                    }
                }
              )
          }
       );
    
    /**
     * Empty, so VARIABLE_CLAUSE can create an instance without building another pattern.
     */
    public WITH_CLAUSE () {
    }
    
    /**
     * Delegates to the shared pattern, so a keyword such as WITH or AND is recorded only if the
     * caller's pending work also succeeds.
     */
    public boolean analyze (LispListElement _list, 
                            CodeElementIterator _listelements,
                            AnalyzerList todo)
    {
        return fun.analyze(_list, _listelements, todo);
    }
}
