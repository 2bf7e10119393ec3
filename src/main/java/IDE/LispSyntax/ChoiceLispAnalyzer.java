/*
 * Tries alternative sequences in order, each followed by the rest of the match, and succeeds with
 * the first one that completes.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class ChoiceLispAnalyzer extends LispAnalyzer{

	LispAnalyzer[][] choices;

	public ChoiceLispAnalyzer(LispAnalyzer[][] _choices){
		choices = _choices;
	}

	public boolean analyze(LispListElement list, CodeElementIterator listelements, AnalyzerList todo){
		SavePoint savepoint = new SavePoint(list,listelements);
                for(int i=0;i<choices.length;i++){
			if(analyzeNext(todo.append(choices[i],list,listelements)))
				return true;
			// Rewinds to the saved point so the next alternative starts from the same element;
			// with no alternatives the result is false.
			savepoint.rollback();
		}
		return false;
	}
}
