package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

/**
 * Pending work of the analyzers: an immutable list of (analyzer, list, iterator) entries. New
 * entries go in front and the tail is shared, so a list can be extended several times.
 */
final class AnalyzerList {
    private final LispAnalyzer analyzer;
    private final LispListElement list;
    private final CodeElementIterator listelements;
    private final AnalyzerList rest;

    AnalyzerList() {
        this(null,null,null,null);
    }

    private AnalyzerList(LispAnalyzer analyzer,LispListElement list,CodeElementIterator listelements,AnalyzerList rest) {
        this.analyzer = analyzer;
        this.list = list;
        this.listelements = listelements;
        this.rest = rest;
    }

    boolean nullp() {
        return rest == null;
    }

    LispAnalyzer firstAnalyzer() {
        return analyzer;
    }

    LispListElement firstList() {
        return list;
    }

    CodeElementIterator firstListElements() {
        return listelements;
    }

    AnalyzerList rest() {
        return rest;
    }

    AnalyzerList cons(LispAnalyzer a,LispListElement l,CodeElementIterator it) {
        return new AnalyzerList(a,l,it,this);
    }

    /**
     * Puts the analyzers in front of this list, in array order, all on the same list and iterator.
     */
    AnalyzerList append(LispAnalyzer[] as,LispListElement l,CodeElementIterator it) {
        AnalyzerList result = this;
        for (int i = as.length - 1;i >= 0;i--) result = result.cons(as[i],l,it);
        return result;
    }
}
