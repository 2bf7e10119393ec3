/*
 * Matches a hash-table iteration: a loop variable with an optional type spec, BEING, EACH or THE,
 * and then one of two mirrored forms. The key form takes HASH-KEY or HASH-KEYS, IN or OF, the
 * table expression and an optional USING list that names the value variable. The value form
 * mirrors it with HASH-VALUE or HASH-VALUES and a USING list that names the key variable. Every
 * keyword choice is ordered and rolls back between rows.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

///////////////<FOR-AS-HASH> ::= { VAR [<TYPE-SPEC>] } BEING {EACH | THE}          class FOR_AS_HASH 
/////////{{HASH-KEY | HASH-KEYS} {IN | OF} HASH-TABLE [USING ({HASH-VALUE VAR}) ]  | 
/////////{{HASH-VALUE | HASH-VALUES} {IN | OF} HASH-TABLE [USING ({HASH-KEY VAR}) ] }
class FOR_AS_HASH extends LispAnalyzer{
        /**
         * Each of the two forms is wrapped in its own one-row choice, which adds a save point
         * around it. The USING list is entered through BranchLispAnalyzer and must end right after
         * its keyword and variable spec, since EndLispAnalyzer rejects any element left over. For
         * k BEING THE HASH-KEYS OF tbl USING (HASH-VALUE v), with no type spec present: k is the
         * variable, THE takes the second row of its choice, HASH-KEYS the second key row, OF the
         * second of IN or OF, tbl goes through CallLispAnalyzer, and the branch reads HASH-VALUE
         * and v before End finds nothing left.
         */
        private static LispAnalyzer fun = new SequenceLispAnalyzer(
                            new LispAnalyzer[]{new ChoiceLispAnalyzer(
                                    new LispAnalyzer[][]{

                                    {new VAR_SPEC(),new TryOnceLispAnalyzer(new LispAnalyzer[]{new TYPE_SPEC()}),
                                    new TokenLispAnalyzer("BEING"),
                                    new ChoiceLispAnalyzer(
                                        new LispAnalyzer[][]{{new TokenLispAnalyzer("EACH")},
                                                            {new TokenLispAnalyzer("THE")}}
                                     ),
                        new ChoiceLispAnalyzer(
                            new LispAnalyzer[][]{
                                {new ChoiceLispAnalyzer(
                                    new LispAnalyzer[][]{{new ChoiceLispAnalyzer(
                                                                new LispAnalyzer[][]{{new TokenLispAnalyzer("HASH-KEY")},
                                                                                     {new TokenLispAnalyzer("HASH-KEYS")}}
                                                            ),
                                                         new ChoiceLispAnalyzer(
                                                            new LispAnalyzer[][]{{new TokenLispAnalyzer("IN")},
                                                                               {new TokenLispAnalyzer("OF")}}
                                                         ),
                                               new CallLispAnalyzer(),
                                         new TryOnceLispAnalyzer(
                                            new LispAnalyzer[]{new TokenLispAnalyzer("USING"),
                                                            new BranchLispAnalyzer(new LispAnalyzer[]{new TokenLispAnalyzer("HASH-VALUE"),
                                                                                                            new VAR_SPEC(),new EndLispAnalyzer()})}
                                         )}}
                                )},
                                {new ChoiceLispAnalyzer(
                                    new LispAnalyzer[][]{{new ChoiceLispAnalyzer(
                                                            new LispAnalyzer[][]{{new TokenLispAnalyzer("HASH-VALUE")},
                                                                                 {new TokenLispAnalyzer("HASH-VALUES")}}
                                                            ),
                                                            new ChoiceLispAnalyzer(
                                                                new LispAnalyzer[][]{{new TokenLispAnalyzer("IN")},
                                                                                   {new TokenLispAnalyzer("OF")}}
                                                             ),
                                                 new CallLispAnalyzer(),
                                                 new TryOnceLispAnalyzer(
                                                new LispAnalyzer[]{new TokenLispAnalyzer("USING"),
                                                                new BranchLispAnalyzer(new LispAnalyzer[]{new TokenLispAnalyzer("HASH-KEY"),
                                                                                                                new VAR_SPEC(),new EndLispAnalyzer()})}
                                         )}}
                                )}}
                        )}
                     })});

    public FOR_AS_HASH(){

    }

    /**
     * Delegates to the shared static grammar, so instances hold no state of their own.
     */
    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo){
        return this.fun.analyze(_list,_listelements,todo);
    }
}
