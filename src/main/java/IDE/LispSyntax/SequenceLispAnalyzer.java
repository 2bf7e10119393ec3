package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class SequenceLispAnalyzer extends LispAnalyzer {
    /**
     * The passed array itself, not a copy.
     */
    LispAnalyzer[] sequence;
    
    public SequenceLispAnalyzer (LispAnalyzer[] _sequence) {
        sequence = _sequence;
    }
    
    public boolean analyze (LispListElement list, 
                            CodeElementIterator listelements,
                            AnalyzerList todo)
    {
        return analyzeNext (todo.append (sequence, list, listelements));
    }
}
