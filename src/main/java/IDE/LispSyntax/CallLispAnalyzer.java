/*
 * Reads one element as a form and continues the match, recording list forms headed by an atom as
 * callers of the enclosing list.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElement;
import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispAtomElement;
import IDE.CodeEditor.Parser.LispFunctionElement;
import IDE.CodeEditor.Parser.LispListElement;

class CallLispAnalyzer extends LispAnalyzer{

    public CallLispAnalyzer(){
    }

    public boolean analyze(LispListElement list, CodeElementIterator listelements, AnalyzerList todo){
        CodeElement token = listelements.next();
        if(token instanceof LispListElement){
                if(analyzeNext(todo)){
                    CodeElement first = ((LispListElement)token).getFirst();
                    // Recorded only after analyzeNext has succeeded, so a path that later fails
                    // adds no caller; ((lambda (x) x) 1) is never added because its first element
                    // is a list.
                    if(first instanceof LispAtomElement){
                        list.addCaller(token);
                       }
                    return true;
                }else{
                    return false;
                }
        } else if(token instanceof LispFunctionElement){
            if(analyzeNext(todo))
                return true;
            else
                return false;
        }else{
                // A null element means the list ran out, so the form is missing and the match
                // fails; atoms and strings pass unrecorded.
                return (token == null) ? false : analyzeNext(todo);
        }
    }
}
