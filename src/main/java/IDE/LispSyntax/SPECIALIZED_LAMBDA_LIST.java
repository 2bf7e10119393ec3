/*
 * Checks the elements of a specialized lambda list against one fixed pattern of nested analyzers.
 * Atoms it accepts as parameters are recorded as variables of the list, and the lambda-list
 * keywords it matches are recorded as keywords, but only when the whole analysis succeeds. The
 * analyze method passes the list, its element iterator and the pending work list straight to the
 * shared static pattern, so every instance behaves the same and keeps no state of its own.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

/**
 * Inside the single BranchLispAnalyzer the sections come in a fixed order: a repeated required
 * part, then sections opened by &OPTIONAL, &REST, &KEY and &AUX, then an EndLispAnalyzer. Each
 * keyword section is wrapped in a TryOnceLispAnalyzer, which first tries the rest of the pattern
 * without that section and only on failure backs up and tries it. Each repeated part is a
 * TryLispAnalyzer, which tries fewer entries first. VariableLispAnalyzer accepts an atom of any
 * text, so a keyword atom is told apart from a parameter only by this search order.
 */
class SPECIALIZED_LAMBDA_LIST extends LispAnalyzer {
    /**
     * A required entry is an atom, or a BranchLispAnalyzer pattern of an atom then any one
     * element. &OPTIONAL and &AUX entries are an atom, or a pattern of an atom followed by an
     * optional CallLispAnalyzer. Under &OPTIONAL one more atom may follow, but only after that
     * call. &REST takes exactly one atom. A &KEY entry starts with an atom, or a nested pattern of
     * any element then an atom, and may add a call and an atom in the same way. The &KEY section
     * may then end with &ALLOW-OTHER-KEYS.
     */
    private static LispAnalyzer fun =
        new SequenceLispAnalyzer (
           new LispAnalyzer[] {
               new BranchLispAnalyzer (
                    new LispAnalyzer[] {
                       new TryLispAnalyzer (
                          new LispAnalyzer[] {
                            new ChoiceLispAnalyzer (
                              new LispAnalyzer[][] {
                                 new LispAnalyzer[]{new VariableLispAnalyzer()},
                                 new LispAnalyzer[]{new BranchLispAnalyzer (
                                    new LispAnalyzer[] {
                                       new VariableLispAnalyzer(),
                                       new VarLispAnalyzer(),
                                       new EndLispAnalyzer()}
                                 )}
                                }
                              )
                          }
                       ),
                       new TryOnceLispAnalyzer (
                          new LispAnalyzer[] {
                             new TokenLispAnalyzer("&OPTIONAL"),
                             new TryLispAnalyzer (
                               new LispAnalyzer[] {
                                  new ChoiceLispAnalyzer (
                                    new LispAnalyzer[][] {
                                       new LispAnalyzer[]{new VariableLispAnalyzer()},
                                       new LispAnalyzer[]{new BranchLispAnalyzer (
                                          new LispAnalyzer[] {
                                             new VariableLispAnalyzer(),
                                             new TryOnceLispAnalyzer (
                                                new LispAnalyzer[] {
                                                   new CallLispAnalyzer(),
                                                   new TryOnceLispAnalyzer (
                                                      new LispAnalyzer[] {
                                                         new VariableLispAnalyzer()
                                                      }
                                                   )
                                                }
                                             ),
                                             new EndLispAnalyzer()
                                          }
                                       )}
                                     }
                                  )
                               }
                            )
                          }
                       ),
                       new TryOnceLispAnalyzer (
                           new LispAnalyzer[] {
                              new TokenLispAnalyzer("&REST"),
                              new VariableLispAnalyzer()
                           }
                       ),
                       new TryOnceLispAnalyzer (
                           new LispAnalyzer[] {
                              new TokenLispAnalyzer("&KEY"),
                              new TryLispAnalyzer (
                                new LispAnalyzer[] {
                                   new ChoiceLispAnalyzer (
                                     new LispAnalyzer[][] {
                                        new LispAnalyzer[]{new VariableLispAnalyzer()},
                                        new LispAnalyzer[]{new BranchLispAnalyzer (
                                           new LispAnalyzer[] {
                                              new ChoiceLispAnalyzer (
                                                 new LispAnalyzer[][] {
                                                    new LispAnalyzer[]
                                                      {new VariableLispAnalyzer()},
                                                    new LispAnalyzer[]
                                                      {new BranchLispAnalyzer (
                                                         new LispAnalyzer[] {
                                                            new VarLispAnalyzer(),
                                                            new VariableLispAnalyzer(),
                                                            new EndLispAnalyzer()
                                                         }
                                                       )
                                                      }
                                                 }
                                              ),
                                              new TryOnceLispAnalyzer (
                                                 new LispAnalyzer[] {
                                                    new CallLispAnalyzer(),
                                                    new TryOnceLispAnalyzer (
                                                       new LispAnalyzer[] {
                                                          new VariableLispAnalyzer()
                                                       }
                                                    )
                                                 }
                                              ),
                                              new EndLispAnalyzer()
                                           }
                                        )}
                                      }
                                   )
                                }
                              ),
                              new TryOnceLispAnalyzer (
                                 new LispAnalyzer[] {
                                    new TokenLispAnalyzer("&ALLOW-OTHER-KEYS")
                                 }
                              )
                           }
                       ),
                       new TryOnceLispAnalyzer (
                           new LispAnalyzer[] {
                              new TokenLispAnalyzer("&AUX"),
                              new TryLispAnalyzer (
                                new LispAnalyzer[] {
                                   new ChoiceLispAnalyzer (
                                     new LispAnalyzer[][] {
                                        new LispAnalyzer[]{new VariableLispAnalyzer()},
                                        new LispAnalyzer[]{new BranchLispAnalyzer (
                                           new LispAnalyzer[] {
                                              new VariableLispAnalyzer(),
                                              new TryOnceLispAnalyzer (
                                                 new LispAnalyzer[] {
                                                    new CallLispAnalyzer()
                                                 }
                                              ),
                                              new EndLispAnalyzer()
                                           }
                                        )}
                                      }
                                   )
                                }
                              )
                           }
                       ),
                       new EndLispAnalyzer()
                    }
               )
           }
        );
    
    /**
     * Empty, so building an instance creates no pattern tree, and other patterns can embed one
     * cheaply.
     */
    public SPECIALIZED_LAMBDA_LIST () {
    }
    
    public boolean analyze (LispListElement _list, 
                            CodeElementIterator _listelements,
                            AnalyzerList todo)
    {
        // Keywords and variables are recorded by the nested analyzers only after their
        // continuations return true.
        return fun.analyze(_list, _listelements, todo);
    }
}
