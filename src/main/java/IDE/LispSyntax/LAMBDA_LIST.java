/*
 * Recognizes an ordinary Common Lisp lambda list as one combinator tree. It starts with leading
 * variables, then the &OPTIONAL, &REST, &KEY, &ALLOW-OTHER-KEYS and &AUX groups in that order, and
 * ends with an EndLispAnalyzer. Each keyword group begins with the TokenLispAnalyzer for its own
 * keyword. analyze delegates every call to the shared static tree.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class LAMBDA_LIST extends LispAnalyzer {

    /**
     * The BranchLispAnalyzer covers the groups up to &ALLOW-OTHER-KEYS, while the &AUX group and
     * the closing EndLispAnalyzer sit after it at the SequenceLispAnalyzer level. An &OPTIONAL
     * entry is a plain variable or the three-part shape (var init supplied-p), laid out as
     * VariableLispAnalyzer, then an optional CallLispAnalyzer holding an optional
     * VariableLispAnalyzer, then EndLispAnalyzer. A &KEY entry has the same tail, but its head may
     * itself be a nested (VarLispAnalyzer VariableLispAnalyzer) list. An &AUX entry is a variable
     * or a (variable optional-form) list.
     */
    private static LispAnalyzer fun =
	new SequenceLispAnalyzer(new LispAnalyzer[] {
				     new BranchLispAnalyzer(new LispAnalyzer[] {
							// optional
							new TryLispAnalyzer(new LispAnalyzer[] { new VariableLispAnalyzer() }) ,
							
							// optional
							new TryOnceLispAnalyzer(new LispAnalyzer[] {
							    
							    // &optional
							    new TokenLispAnalyzer("&OPTIONAL") ,
							    
							    // required
							    new TryLispAnalyzer(new LispAnalyzer[] {
								// stars
								new ChoiceLispAnalyzer(new LispAnalyzer[][] {
								    
								    { new VariableLispAnalyzer() } ,
								    
								    { new BranchLispAnalyzer(new LispAnalyzer[] {
									new VariableLispAnalyzer() ,
									new TryOnceLispAnalyzer(new LispAnalyzer[] {
									    new CallLispAnalyzer() ,
									    new TryOnceLispAnalyzer(new LispAnalyzer[] { new VariableLispAnalyzer() }) }) ,
									new EndLispAnalyzer() }) } }) }) }) ,
							
							// optional
							new TryOnceLispAnalyzer(new LispAnalyzer[] {
							    
							    // &rest
							    new TokenLispAnalyzer("&REST") ,
							    // required
							    new VariableLispAnalyzer() }) ,
							
							// optional
							new TryOnceLispAnalyzer(new LispAnalyzer[] {
							    
							    // &key
							    new TokenLispAnalyzer("&KEY") ,
							    
							    // required
							    new TryLispAnalyzer(new LispAnalyzer[] {
								// stars
								new ChoiceLispAnalyzer(new LispAnalyzer[][] {
								    
								    { new VariableLispAnalyzer() } ,
								    
								    { new BranchLispAnalyzer(new LispAnalyzer[] {
									new ChoiceLispAnalyzer(new LispAnalyzer[][] {
									    // *
									    { new VariableLispAnalyzer() } ,
									    // * 
									    { new BranchLispAnalyzer(new LispAnalyzer[] {
										new VarLispAnalyzer() ,
										// req
										new VariableLispAnalyzer() ,
										new EndLispAnalyzer()}) } }) ,
									// opt
									new TryOnceLispAnalyzer(new LispAnalyzer[] {
									    new CallLispAnalyzer() ,
									    new TryOnceLispAnalyzer(new LispAnalyzer[] { new VariableLispAnalyzer() }) }) ,
									new EndLispAnalyzer() }) } }) }) ,
							
							// optional
							new TryOnceLispAnalyzer(new LispAnalyzer[] { new TokenLispAnalyzer("&ALLOW-OTHER-KEYS") }) }) ,
									     
									     
				     // optional
				     new TryOnceLispAnalyzer(new LispAnalyzer[] {
					 
					 // &aux
					 new TokenLispAnalyzer("&AUX") ,
					 
					 // required
					 new TryLispAnalyzer(new LispAnalyzer[] {
					     // stars
					     new ChoiceLispAnalyzer(new LispAnalyzer[][] {
						 
						 { new VariableLispAnalyzer() } ,
						 { new BranchLispAnalyzer(new LispAnalyzer[] {
						     new VariableLispAnalyzer() ,
						     new TryOnceLispAnalyzer(new LispAnalyzer[] { new CallLispAnalyzer() }) ,
						     new EndLispAnalyzer() }) } }) }) }) ,
				     
				     // req
				     new EndLispAnalyzer() }) });

    public LAMBDA_LIST() {}

    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo) {
	return fun.analyze(_list, _listelements, todo);
    }

}
