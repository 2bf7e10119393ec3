/*
 * Recognizes a Common Lisp macro lambda list. The top-level ChoiceLispAnalyzer has two rows, one
 * opening with &WHOLE and a variable and one without. After that prefix both rows list the same
 * groups in the same order: a TryLispAnalyzer over VAR_LIST, &OPTIONAL, a choice of &REST or &BODY
 * with one variable, &KEY, &ALLOW-OTHER-KEYS and &AUX. The BranchLispAnalyzer wraps that choice,
 * and a closing EndLispAnalyzer follows it at the SequenceLispAnalyzer level.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

class MACRO_LAMBDA_LIST extends LispAnalyzer {

    /**
     * This grammar differs from LAMBDA_LIST in three ways: leading variables go through VAR_LIST
     * rather than VariableLispAnalyzer, &BODY is an alternative to &REST, and the &AUX group lies
     * inside each row rather than after the BranchLispAnalyzer. The two rows duplicate every group
     * after the &WHOLE prefix, so a change to any group, such as the &KEY entry shape, must be
     * made in both rows, or lists with and without &WHOLE will be checked differently.
     */
    private static LispAnalyzer fun =
	new SequenceLispAnalyzer(new LispAnalyzer[] {
				     
				     new BranchLispAnalyzer(new LispAnalyzer[] {
					 
					 new ChoiceLispAnalyzer(new LispAnalyzer[][] {
					     
					     { // &whole
						 new TokenLispAnalyzer("&WHOLE") ,
						 // whole
						 new VariableLispAnalyzer() ,
						 
						 // vars
						 new TryLispAnalyzer(new LispAnalyzer[] { new VAR_LIST() }) ,
						 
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
						     
						     // one of the rest
						     new ChoiceLispAnalyzer(new LispAnalyzer[][] {
							 
							 { // &rest
							     new TokenLispAnalyzer("&REST") ,
							     // required
							     new VariableLispAnalyzer() } ,
							 
							 { // &body
							     new TokenLispAnalyzer("&BODY") ,
							     // required
							     new VariableLispAnalyzer() } }) }) ,
						 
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
								 new EndLispAnalyzer() }) } }) }) }) } ,
					     
					     
					     { // vars
						 new TryLispAnalyzer(new LispAnalyzer[] { new VAR_LIST() }) ,
						 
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
						     
						     // one of the rest
						     new ChoiceLispAnalyzer(new LispAnalyzer[][] {
							 
							 { // &rest
							     new TokenLispAnalyzer("&REST") ,
							     // required
							     new VariableLispAnalyzer() } ,
							 
							 { // &body
							     new TokenLispAnalyzer("&BODY") ,
							     // required
							     new VariableLispAnalyzer() } }) }) ,
						 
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
								 new EndLispAnalyzer() }) } }) }) }) } }) ,
					 
				     
					 
				     // req
				     new EndLispAnalyzer() }) });

    public MACRO_LAMBDA_LIST() {}

    /**
     * In a list such as (&whole w x &rest r), the first row's TokenLispAnalyzer and
     * VariableLispAnalyzer line up with &whole and w. The remaining x, &rest and r line up with
     * the VAR_LIST and &REST steps that both rows share.
     */
    public boolean analyze(LispListElement _list, CodeElementIterator _listelements, AnalyzerList todo) {
	return fun.analyze(_list, _listelements, todo);
    }

}
