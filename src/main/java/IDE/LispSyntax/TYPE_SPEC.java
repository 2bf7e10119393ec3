/*
 * Matches a type specification in one of five shapes: the atom FIXNUM, FLOAT or T; a
 * BranchLispAnalyzer pattern holding only an EndLispAnalyzer; or the atom OF-TYPE followed by one
 * more element.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class TYPE_SPEC extends LispAnalyzer {
    /**
     * After OF-TYPE the pattern uses VarLispAnalyzer, not VariableLispAnalyzer. The type after it
     * may therefore be any non-null element, list or string as well as atom, and it is never
     * recorded as a variable.
     */
    private static LispAnalyzer fun =
       new SequenceLispAnalyzer (
          new LispAnalyzer[] {
             new ChoiceLispAnalyzer (
                new LispAnalyzer[][] {
                   new LispAnalyzer[]{new TokenLispAnalyzer("FIXNUM")},
                   new LispAnalyzer[]{new TokenLispAnalyzer("FLOAT")},
                   new LispAnalyzer[]{new TokenLispAnalyzer("T")},
                   new LispAnalyzer[]{new BranchLispAnalyzer (
                      new LispAnalyzer[] {
                         new EndLispAnalyzer()
                      }
                   )},
                   new LispAnalyzer[]{new TokenLispAnalyzer("OF-TYPE"),
                                       new VarLispAnalyzer()}
                }
             )
          }
       );
    
    public TYPE_SPEC () {
    }
    
    public boolean analyze (LispListElement _list, 
                            CodeElementIterator _listelements,
                            AnalyzerList todo)
    {
        return fun.analyze(_list, _listelements,todo);
    }
}
