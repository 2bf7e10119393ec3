/*
 * Matches one nested list by running a stored analyzer sequence over its elements before the match
 * goes on past it.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class BranchLispAnalyzer extends LispAnalyzer{

    LispAnalyzer[] branch;

    public BranchLispAnalyzer(LispAnalyzer[] _branch){
        branch = _branch;
    }

    public boolean analyze(LispListElement list, CodeElementIterator listelements, AnalyzerList todo){
        Object lst = listelements.next();
        if(lst instanceof LispListElement){
                // The outer list, not the nested one, goes with the nested elements, so
                // CallLispAnalyzer records inner callers on the outer list.
                return analyzeNext(
                        todo.append(branch,list,((LispListElement)lst).getElements().makeIterator()));
        }
        return false;
    }
}
