/*
 * Matches a variable specification in one of three shapes: a BranchLispAnalyzer pattern holding
 * only an EndLispAnalyzer, one holding exactly one nested specification, or a single atom recorded
 * as a variable.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class VAR_SPEC extends LispAnalyzer {
    /**
     * The nested new VAR_SPEC() is created while this field is being initialized but only
     * delegates to fun inside analyze, so no second tree is built. Unlike VAR_LIST, a nesting
     * holds exactly one specification, not a repeated run.
     */
    private static LispAnalyzer fun =
       new SequenceLispAnalyzer (
          new LispAnalyzer[] {
             new ChoiceLispAnalyzer (
                new LispAnalyzer[][] {
                   new LispAnalyzer[]{new BranchLispAnalyzer (
                      new LispAnalyzer[] {
                         new EndLispAnalyzer()
                      }
                   )},
                   new LispAnalyzer[]{new BranchLispAnalyzer (
                      new LispAnalyzer[] {
                         new VAR_SPEC(),
                         new EndLispAnalyzer()
                      }
                   )},
                   new LispAnalyzer[]{new VariableLispAnalyzer()}
                }
             )
          }
       );
    
    public VAR_SPEC () {
    }
    
    public boolean analyze (LispListElement _list, 
                            CodeElementIterator _listelements,
                            AnalyzerList todo)
    {
        return fun.analyze(_list, _listelements, todo);
    }
}
