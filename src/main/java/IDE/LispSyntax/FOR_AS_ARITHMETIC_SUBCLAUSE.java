/*
 * Matches the keyword pairs of an arithmetic loop by choosing one of three families (upward,
 * downward-to, downward-from), each read as a repetition of its own pairs.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

//////////////<FOR-AS-ARITHMETIC-SUBCLAUSE> ::= <ARITHMETIC-UP> | <ARITHMETIC-UPTO> |                 class FOR_AS_ARITHMETIC_SUBCLAUSE  
            ////<ARITHMETIC-UPFROM> | <ARITHMETIC-DOWNTO> | 
        //// <ARITHMETIC-DOWNFROM> | <ARITHMETIC-BELOW> | <ARITHMETIC-ABOVE>
class FOR_AS_ARITHMETIC_SUBCLAUSE extends LispAnalyzer{

    /**
     * Families are tried in that order with rollback between them, so FROM 1 TO 10 BY 2 can be
     * read entirely by repeating upward rows; each row repeats only one family.
     */
    private static LispAnalyzer fun = new SequenceLispAnalyzer(
        new LispAnalyzer[]{new ChoiceLispAnalyzer(
                new LispAnalyzer[][]{
                    {new TryLispAnalyzer(new LispAnalyzer[]{new ARITHMETIC_UP()})},
                    {new TryLispAnalyzer(new LispAnalyzer[]{new ARITHMETIC_DOWNTO()})},
                    {new TryLispAnalyzer(new LispAnalyzer[]{new ARITHMETIC_DOWNFROM()})}}
        )});

    public FOR_AS_ARITHMETIC_SUBCLAUSE(){
    }

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo){
        return this.fun.analyze(_list,_listelements,todo);
    }
}
