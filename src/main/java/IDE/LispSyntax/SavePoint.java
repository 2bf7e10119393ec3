/*
 * Records, when built, an iterator's position and the keyword, caller and variable vectors of a
 * list. rollback restores all four, so an analysis can try one reading and then return to the same
 * choice point.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.CodeElementVector;
import IDE.CodeEditor.Parser.LispListElement;

/**
 * Position of an iterator and roles of a list at a choice point, restored by rollback.
 */
final class SavePoint {
    private LispListElement list;
    private CodeElementIterator listelements;
    private int position;
    private CodeElementVector keywords, callers, variables;

    SavePoint(LispListElement list,CodeElementIterator listelements) {
        this.list = list;
        this.listelements = listelements;
        position = listelements.getPosition();
        keywords = list.getKeywords();
        callers = list.getCallers();
        variables = list.getVariables();
    }

    void rollback() {
        listelements.setPosition(position);
        // The list gets clones, so edits made after a rollback cannot reach the saved vectors
        // before a later rollback.
        list.setKeywords(keywords.makeClone());
        list.setCallers(callers.makeClone());
        list.setVariables(variables.makeClone());
    }
}
