/*
 * Matches one variable clause by offering the position to WITH_CLAUSE, INITIAL_FINAL_CLAUSE or
 * FOR_AS_CLAUSE, each as a single-element row.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class VARIABLE_CLAUSE extends LispAnalyzer {
    /**
     * The three clause analyzers are created once here, with empty constructors. WITH_CLAUSE keeps
     * its own pattern in a static field, so its grammar is changed there, not in this class.
     */
    private static LispAnalyzer fun =
       new SequenceLispAnalyzer (
          new LispAnalyzer[] {
              new ChoiceLispAnalyzer (
                 new LispAnalyzer[][] {
                    new LispAnalyzer[]{new WITH_CLAUSE()},
                    new LispAnalyzer[]{new INITIAL_FINAL_CLAUSE()},
                    new LispAnalyzer[]{new FOR_AS_CLAUSE()}
                 }
              )
          }
       );
    
    public VARIABLE_CLAUSE () {
    }
    
    public boolean analyze (LispListElement _list, 
                            CodeElementIterator _listelements,
                            AnalyzerList todo)
    {
        return fun.analyze(_list, _listelements, todo);
    }
}
