/*
 * Matches a variable list in one of two shapes: a single atom, recorded as a variable, or a
 * BranchLispAnalyzer pattern holding zero or more nested variable lists followed by an
 * EndLispAnalyzer.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class VAR_LIST extends LispAnalyzer {
    /**
     * The inner new VAR_LIST() runs while this static field is still being built. This works
     * because the constructor is empty and analyze reads fun only when called, after the field is
     * set, so the recursion happens at match time and not during construction.
     */
    private static LispAnalyzer fun =
       new SequenceLispAnalyzer (
          new LispAnalyzer[] {
             new ChoiceLispAnalyzer (
                new LispAnalyzer[][] {
                    new LispAnalyzer[] { new VariableLispAnalyzer()},
                    new LispAnalyzer[] { new BranchLispAnalyzer (
                       new LispAnalyzer[] {
                          new TryLispAnalyzer (
                             new LispAnalyzer[] {new VAR_LIST()}
                          ),
                          new EndLispAnalyzer()
                       }
                    )}
                }
             )
          }
       );
    
    public VAR_LIST() {
    }
    
    public boolean analyze (LispListElement _list, 
                            CodeElementIterator _listelements,
                            AnalyzerList todo)
    {
        return fun.analyze(_list, _listelements, todo);
    }
}
