/*
 * Succeeds only at the end of the current list and then continues the match.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class EndLispAnalyzer extends LispAnalyzer{
    
        public EndLispAnalyzer(){
        }

        public boolean analyze(LispListElement list, CodeElementIterator listelements, AnalyzerList todo){
            // Peeks rather than reads, so the position does not move.
            if(listelements.peek() ==null){
                return analyzeNext(todo);
            }else{
                return false;
            }
        }
}
