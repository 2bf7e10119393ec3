/*
 * Holds one static pattern object per supported Common Lisp operator, plus a dispatcher that picks
 * the pattern for a parsed list by what the list starts with. Each pattern is a
 * SequenceLispAnalyzer whose first step is a TokenLispAnalyzer for the operator name and whose
 * last step is an EndLispAnalyzer. Between them, nested TryLispAnalyzer, TryOnceLispAnalyzer,
 * BranchLispAnalyzer and ChoiceLispAnalyzer steps mirror where the operator's arguments and
 * sub-lists go. analyze builds a fresh element iterator and AnalyzerList for each call, tests the
 * head against the operator names in a fixed order, and returns the chosen pattern's verdict, or
 * false when no name applies. The patterns are built once in static initializers and shared by
 * every call; getLispKeywords hands out a separate flat list of names.
 */
package IDE.LispSyntax;

import IDE.CodeEditor.CodeElementIterator;
import IDE.CodeEditor.Parser.LispListElement;

/**
 * Class generates LispAnalyzers for all Lisp Keywords
 * (Funktions, Macros...)
 */
public class LispAnalyzerGen {
	
	/**
	 * After the operator token, the argument forms appear only inside a TryLispAnalyzer of
	 * CallLispAnalyzer, with no required form outside it, matching the layout of (AND) as well as
	 * (AND a b c). OR, PROGN, WHEN and several other flat operators below use this same three-step
	 * shape.
	 */
	private static LispAnalyzer AND = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("AND")
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * One required CallLispAnalyzer takes the test form. It is followed by a TryOnceLispAnalyzer
	 * holding a VarLispAnalyzer, the place list in standard ASSERT. Inside that group, a further
	 * TryOnceLispAnalyzer holds a CallLispAnalyzer for the datum and a TryLispAnalyzer for the
	 * remaining arguments. Because each inner group is a step of the outer one, (ASSERT (> x 0)
	 * (x) "bad ~a" x) lines up as: test, place list, datum, then one extra argument.
	 */
	private static LispAnalyzer ASSERT = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("ASSERT")
		,new CallLispAnalyzer()
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new VarLispAnalyzer()
			,new TryOnceLispAnalyzer(new LispAnalyzer[]{
				new CallLispAnalyzer()
				,new TryLispAnalyzer(new LispAnalyzer[]{
					new CallLispAnalyzer()
				})
			})
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * A VarLispAnalyzer takes the block name and a TryLispAnalyzer of CallLispAnalyzer takes the
	 * body, so (BLOCK outer (f) (g)) lines up as name outer followed by two body forms.
	 */
	private static LispAnalyzer BLOCK = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("BLOCK")
		,new VarLispAnalyzer()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The keyform is one required CallLispAnalyzer. The clauses come next inside a
	 * TryLispAnalyzer, each clause a BranchLispAnalyzer sub-list. The head of a clause is a
	 * ChoiceLispAnalyzer between a nested sub-list of VarLispAnalyzer keys (listed first) and a
	 * single VarLispAnalyzer key, and the clause body follows as calls. In (CASE x ((1 2) (a))
	 * (OTHERWISE (b))) the first clause fits the key-list alternative and the second the
	 * single-key alternative.
	 */
	private static LispAnalyzer CASE = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("CASE")
		,new CallLispAnalyzer()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new BranchLispAnalyzer(new LispAnalyzer[]{
				new ChoiceLispAnalyzer(new LispAnalyzer[][]{
					{
						new BranchLispAnalyzer(new LispAnalyzer[]{
							new TryLispAnalyzer(new LispAnalyzer[]{
								new VarLispAnalyzer()
							})
							,new EndLispAnalyzer()
						})
					},
					{
						new VarLispAnalyzer()
					}
				})
				,new TryLispAnalyzer(new LispAnalyzer[]{
					new CallLispAnalyzer()
				})
				,new EndLispAnalyzer()
			})
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Same step layout as BLOCK apart from the token: a VarLispAnalyzer for the tag, then body
	 * calls inside a TryLispAnalyzer.
	 */
	private static LispAnalyzer CATCH = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("CATCH")
		,new VarLispAnalyzer()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Identical clause structure to CASE and ECASE, with only the token differing. A change to the
	 * key-list or single-key alternative in one of the three has to be copied to the other two to
	 * keep them matching the same shapes.
	 */
	private static LispAnalyzer CCASE = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("CCASE")
		,new CallLispAnalyzer()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new BranchLispAnalyzer(new LispAnalyzer[]{
				new ChoiceLispAnalyzer(new LispAnalyzer[][]{
					{
						new BranchLispAnalyzer(new LispAnalyzer[]{
							new TryLispAnalyzer(new LispAnalyzer[]{
								new VarLispAnalyzer()
							})
							,new EndLispAnalyzer()
						})
					},
					{
						new VarLispAnalyzer()
					}
				})
				,new TryLispAnalyzer(new LispAnalyzer[]{
					new CallLispAnalyzer()
				})
				,new EndLispAnalyzer()
			})
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The bindings are one BranchLispAnalyzer sub-list around a TryLispAnalyzer of entries. Each
	 * entry is a ChoiceLispAnalyzer between a bare VarLispAnalyzer name and a sub-list of a name
	 * plus a TryOnceLispAnalyzer value, so in (COMPILER-LET (a (b 2)) (f)) a fits the bare
	 * alternative and (b 2) the list alternative. Unlike LET, the value slot here is a
	 * VarLispAnalyzer rather than a CallLispAnalyzer, and the body is a run of calls rather than a
	 * body analyzer.
	 */
	private static LispAnalyzer COMPILER_LET = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("COMPILER-LET")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new TryLispAnalyzer(new LispAnalyzer[]{
				new ChoiceLispAnalyzer(new LispAnalyzer[][]{
					{
						new VarLispAnalyzer()
					},
					{
						new BranchLispAnalyzer(new LispAnalyzer[]{
							new VarLispAnalyzer()
							,new TryOnceLispAnalyzer(new LispAnalyzer[]{
								new VarLispAnalyzer()
							})
							,new EndLispAnalyzer()
						})
					}
				})
			})
			,new EndLispAnalyzer()
		})
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Only clauses follow the token. Each clause is a BranchLispAnalyzer sub-list with a required
	 * CallLispAnalyzer test and then a TryLispAnalyzer of consequent forms, so ((> x 0) (a) (b))
	 * is one clause with test (> x 0) and two consequents.
	 */
	private static LispAnalyzer COND = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("COND")
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new BranchLispAnalyzer(new LispAnalyzer[]{
				new CallLispAnalyzer()
				,new TryLispAnalyzer(new LispAnalyzer[]{
					new CallLispAnalyzer()
				})
				,new EndLispAnalyzer()
			})
		})
		,new EndLispAnalyzer()
	});
	
	
	/**
	 * A VarLispAnalyzer takes the place and a TryOnceLispAnalyzer wraps the delta form, giving the
	 * layouts of both (DECF x) and (DECF x 2); INCF is built the same way.
	 */
	private static LispAnalyzer DECF = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("DECF")
		,new VarLispAnalyzer()
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Two VarLispAnalyzer steps take the class name and the superclass list. The slot list is a
	 * TryOnceLispAnalyzer around a BranchLispAnalyzer sub-list whose entries go through
	 * SLOT_SPECIFIER, and trailing class options go through CLASS_OPTION inside a TryLispAnalyzer.
	 * In (DEFCLASS point () ((x) (y)) (:documentation "p")), () is the superclass list, ((x) (y))
	 * the slot sub-list, and the last form one class option.
	 */
	private static LispAnalyzer DEFCLASS = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("DEFCLASS")
		,new VarLispAnalyzer()
		,new VarLispAnalyzer()
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BranchLispAnalyzer(new LispAnalyzer[]{
				new TryLispAnalyzer(new LispAnalyzer[]{
					new SLOT_SPECIFIER()
				})
				,new EndLispAnalyzer()
			})
		})
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CLASS_OPTION()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The name and the generic lambda list are each a single VarLispAnalyzer, and the options
	 * follow as OPTION steps in a TryLispAnalyzer. GENERIC-FUNCTION, GENERIC-FLET, GENERIC-LABELS
	 * and WITH-ADDED-METHODS reuse OPTION for their option runs, so a change to OPTION affects all
	 * five.
	 */
	private static LispAnalyzer DEFGENERIC = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("DEFGENERIC")
		,new VarLispAnalyzer()
		,new VarLispAnalyzer()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new OPTION()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * After the method name, a ChoiceLispAnalyzer picks between a SPECIALIZED_LAMBDA_LIST right
	 * away and a TryLispAnalyzer of VarLispAnalyzer qualifiers placed before it. This covers
	 * (DEFMETHOD area ((s square)) ...) and (DEFMETHOD area :around ((s square)) ...). The body is
	 * a single BODY_1 step inside a TryOnceLispAnalyzer.
	 */
	private static LispAnalyzer DEFMETHOD = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("DEFMETHOD")
		,new VarLispAnalyzer()
		,new ChoiceLispAnalyzer(new LispAnalyzer[][]{
			{
				new SPECIALIZED_LAMBDA_LIST()
			},
			{
				new TryLispAnalyzer(new LispAnalyzer[]{
					new VarLispAnalyzer()
				})
				,new SPECIALIZED_LAMBDA_LIST()
			}
		})
		, new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_1()
		})
		, new EndLispAnalyzer()
	});
	
	/**
	 * Name, LAMBDA_LIST, then BODY_1 inside a TryOnceLispAnalyzer. The same lambda-list-then-body
	 * run appears inside each FLET and LABELS binding, and without the name in LAMBDA and in the
	 * lambda sub-list of FUNCTION.
	 */
	private static LispAnalyzer DEFUN = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("DEFUN")
		,new VarLispAnalyzer()
		,new LAMBDA_LIST()
		, new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_1()
		})
		, new EndLispAnalyzer()
	});
	
	/**
	 * MACRO_LAMBDA_LIST takes the destructuring pattern and one required CallLispAnalyzer the
	 * value form, then BODY_2 follows inside a TryOnceLispAnalyzer. For (DESTRUCTURING-BIND (a
	 * &rest b) lst (f a b)), (a &rest b) goes to the pattern, lst to the call and (f a b) to the
	 * body.
	 */
	private static LispAnalyzer DESTRUCTURING_BIND = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("DESTRUCTURING-BIND")
		,new MACRO_LAMBDA_LIST()
		,new CallLispAnalyzer()
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_2()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Two required sub-lists follow the token. The first is the variable list, whose entries are
	 * sub-lists of a VariableLispAnalyzer, an optional init CallLispAnalyzer and, nested inside
	 * the init's TryOnceLispAnalyzer, an optional step CallLispAnalyzer. The second is the end
	 * clause: a required test followed by result forms. Because the step group sits inside the
	 * init group, (i 0 (1+ i)) lines up as variable, init, step, and a step can only appear after
	 * an init. The body is BODY_2.
	 */
	private static LispAnalyzer DO = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("DO")
		, new BranchLispAnalyzer(new LispAnalyzer[]{
			new TryLispAnalyzer(new LispAnalyzer[]{
				new BranchLispAnalyzer(new LispAnalyzer[]{
					new VariableLispAnalyzer()
					, new TryOnceLispAnalyzer(new LispAnalyzer[]{
						new CallLispAnalyzer()
						, new TryOnceLispAnalyzer(new LispAnalyzer []{
							new CallLispAnalyzer()
						})
					})
					, new EndLispAnalyzer()
				})
			})
			, new EndLispAnalyzer()
		})
		, new BranchLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
			,new TryLispAnalyzer(new LispAnalyzer[]{
				new CallLispAnalyzer()
			})
			,new EndLispAnalyzer()
		})
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_2()
		})
		, new EndLispAnalyzer()
	});
	
	/**
	 * Same as DO except for the token and the body step, which is BODY_3 instead of BODY_2.
	 */
	private static LispAnalyzer DO_ = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("DO*")
		, new BranchLispAnalyzer(new LispAnalyzer[]{
			new TryLispAnalyzer(new LispAnalyzer[]{
				new BranchLispAnalyzer(new LispAnalyzer[]{
					new VariableLispAnalyzer()
					, new TryOnceLispAnalyzer(new LispAnalyzer[]{
						new CallLispAnalyzer()
						, new TryOnceLispAnalyzer(new LispAnalyzer []{
							new CallLispAnalyzer()
						})
					})
					, new EndLispAnalyzer()
				})
			})
			, new EndLispAnalyzer()
		})
		, new BranchLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
			,new TryLispAnalyzer(new LispAnalyzer[]{
				new CallLispAnalyzer()
			})
			,new EndLispAnalyzer()
		})
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_3()
		})
		, new EndLispAnalyzer()
	});
	
	/**
	 * One required sub-list holds a VariableLispAnalyzer and up to two CallLispAnalyzer forms, the
	 * second nested inside the first's TryOnceLispAnalyzer, and BODY_2 follows.
	 * DO-EXTERNAL-SYMBOLS and DO-SYMBOLS are built exactly this way.
	 */
	private static LispAnalyzer DO_ALL_SYMBOLS = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("DO-ALL-SYMBOLS")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new VariableLispAnalyzer()
			, new TryOnceLispAnalyzer(new LispAnalyzer[]{
				new CallLispAnalyzer()
				, new TryOnceLispAnalyzer(new LispAnalyzer[]{
					new CallLispAnalyzer()
				})
			})
			,new EndLispAnalyzer()
		})
		, new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_2()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Same layout as DO-ALL-SYMBOLS. For (DO-EXTERNAL-SYMBOLS (s pkg result) (print s)), s goes to
	 * the VariableLispAnalyzer, pkg to the outer CallLispAnalyzer, result to the nested one and
	 * (print s) to BODY_2.
	 */
	private static LispAnalyzer DO_EXTERNAL_SYMBOLS = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("DO-EXTERNAL-SYMBOLS")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new VariableLispAnalyzer()
			, new TryOnceLispAnalyzer(new LispAnalyzer[]{
				new CallLispAnalyzer()
				, new TryOnceLispAnalyzer(new LispAnalyzer[]{
					new CallLispAnalyzer()
				})
			})
			,new EndLispAnalyzer()
		})
		, new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_2()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The sub-list holds a VariableLispAnalyzer, a required CallLispAnalyzer for the list form and
	 * an optional result form, and BODY_2 follows. In (DOLIST (x items) (print x)) the result slot
	 * is empty and (print x) falls to the body step.
	 */
	private static LispAnalyzer DOLIST = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("DOLIST")
		, new BranchLispAnalyzer(new LispAnalyzer[]{
			new VariableLispAnalyzer()
			,new CallLispAnalyzer()
			,new TryOnceLispAnalyzer(new LispAnalyzer[]{
				new CallLispAnalyzer()
			})
			,new EndLispAnalyzer()
		})
		, new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_2()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Same layout as DOLIST; here the required CallLispAnalyzer takes the count form, as n in
	 * (DOTIMES (i n) (f i)).
	 */
	private static LispAnalyzer DOTIMES = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("DOTIMES")
		, new BranchLispAnalyzer(new LispAnalyzer[]{
			new VariableLispAnalyzer()
			,new CallLispAnalyzer()
			,new TryOnceLispAnalyzer(new LispAnalyzer[]{
				new CallLispAnalyzer()
			})
			,new EndLispAnalyzer()
		})
		, new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_2()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Same layout as DO-ALL-SYMBOLS and DO-EXTERNAL-SYMBOLS, with only the token differing.
	 */
	private static LispAnalyzer DO_SYMBOLS = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("DO-SYMBOLS")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new VariableLispAnalyzer()
			, new TryOnceLispAnalyzer(new LispAnalyzer[]{
				new CallLispAnalyzer()
				, new TryOnceLispAnalyzer(new LispAnalyzer[]{
					new CallLispAnalyzer()
				})
			})
			,new EndLispAnalyzer()
		})
		, new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_2()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Same clause layout as CASE and CCASE: a keyform, then clauses whose head is either a key
	 * sub-list or a single key.
	 */
	private static LispAnalyzer ECASE = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("ECASE")
		,new CallLispAnalyzer()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new BranchLispAnalyzer(new LispAnalyzer[]{
				new ChoiceLispAnalyzer(new LispAnalyzer[][]{
					{
						new BranchLispAnalyzer(new LispAnalyzer[]{
							new TryLispAnalyzer(new LispAnalyzer[]{
								new VarLispAnalyzer()
							})
							,new EndLispAnalyzer()
						})
					},
					{
						new VarLispAnalyzer()
					}
				})
				,new TryLispAnalyzer(new LispAnalyzer[]{
					new CallLispAnalyzer()
				})
				,new EndLispAnalyzer()
			})
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The keyform is followed by clauses, each a BranchLispAnalyzer sub-list starting with one
	 * VarLispAnalyzer for the type and then body calls. There is no ChoiceLispAnalyzer here as in
	 * ECASE, so (integer (f)) is the only clause head shape laid out.
	 */
	private static LispAnalyzer ETYPECASE = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("ETYPECASE")
		,new CallLispAnalyzer()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new BranchLispAnalyzer(new LispAnalyzer[]{
				new VarLispAnalyzer()
				,new TryLispAnalyzer(new LispAnalyzer[]{
					new CallLispAnalyzer()
				})
				,new EndLispAnalyzer()
			})
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Identical to ETYPECASE apart from the token.
	 */
	private static LispAnalyzer CTYPECASE = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("CTYPECASE")
		,new CallLispAnalyzer()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new BranchLispAnalyzer(new LispAnalyzer[]{
				new VarLispAnalyzer()
				,new TryLispAnalyzer(new LispAnalyzer[]{
					new CallLispAnalyzer()
				})
				,new EndLispAnalyzer()
			})
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The situation list is handed to a single VarLispAnalyzer step, and the body forms follow in
	 * a TryLispAnalyzer of calls.
	 */
	private static LispAnalyzer EVAL_WHEN = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("EVAL-WHEN")
		,new VarLispAnalyzer()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The bindings sub-list holds entries that are BranchLispAnalyzer sub-lists of name,
	 * LAMBDA_LIST and an optional BODY_1, which is the DEFUN layout without the token. After it,
	 * the body is a TryLispAnalyzer of CallLispAnalyzer, whereas LABELS ends with a single BODY_2
	 * step.
	 */
	private static LispAnalyzer FLET = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("FLET")
		, new BranchLispAnalyzer(new LispAnalyzer[]{
			new TryLispAnalyzer(new LispAnalyzer[]{
				new BranchLispAnalyzer(new LispAnalyzer[]{
					new VarLispAnalyzer()
					,new LAMBDA_LIST()
					,new TryOnceLispAnalyzer(new LispAnalyzer[]{
						new BODY_1()
					})
					, new EndLispAnalyzer()
				})
			})
			, new EndLispAnalyzer()
		})
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The test and then-forms are required CallLispAnalyzer steps and the else-form sits in a
	 * TryOnceLispAnalyzer, so both (IF a b) and (IF a b c) fit the step layout.
	 */
	private static LispAnalyzer IF = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("IF")
		, new CallLispAnalyzer()
		, new CallLispAnalyzer()
		, new TryOnceLispAnalyzer(new LispAnalyzer[]{ new CallLispAnalyzer()})
		, new EndLispAnalyzer()
	});
	
	/**
	 * Each binding entry is a sub-list of two VarLispAnalyzer steps followed by OPTION steps, and
	 * body calls come after the bindings. GENERIC-LABELS has exactly this layout.
	 */
	private static LispAnalyzer GENERIC_FLET = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("GENERIC-FLET")
		, new BranchLispAnalyzer(new LispAnalyzer[]{
			new TryLispAnalyzer(new LispAnalyzer[]{
				new BranchLispAnalyzer(new LispAnalyzer[]{
					new VarLispAnalyzer()
					, new VarLispAnalyzer()
					, new TryLispAnalyzer(new LispAnalyzer[]{
						new OPTION()
					})
					, new EndLispAnalyzer()
				})
			})
			, new EndLispAnalyzer()
		})
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * One VarLispAnalyzer for the lambda list followed by OPTION steps: the DEFGENERIC layout
	 * without the leading name.
	 */
	private static LispAnalyzer GENERIC_FUNCTION = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("GENERIC-FUNCTION")
		,new VarLispAnalyzer()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new OPTION()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Same layout as GENERIC-FLET apart from the token.
	 */
	private static LispAnalyzer GENERIC_LABELS = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("GENERIC-LABELS")
		, new BranchLispAnalyzer(new LispAnalyzer[]{
			new TryLispAnalyzer(new LispAnalyzer[]{
				new BranchLispAnalyzer(new LispAnalyzer[]{
					new VarLispAnalyzer()
					, new VarLispAnalyzer()
					, new TryLispAnalyzer(new LispAnalyzer[]{
						new OPTION()
					})
					, new EndLispAnalyzer()
				})
			})
			, new EndLispAnalyzer()
		})
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The bindings sub-list holds entries of exactly a VarLispAnalyzer condition type and one
	 * CallLispAnalyzer handler, as in ((error #'report)), and body calls follow.
	 */
	private static LispAnalyzer HANDLER_BIND = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("HANDLER-BIND")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new TryLispAnalyzer(new LispAnalyzer[]{
				new BranchLispAnalyzer(new LispAnalyzer[]{
					new VarLispAnalyzer()
					,new CallLispAnalyzer()
					,new EndLispAnalyzer()
				})
			})
			,new EndLispAnalyzer()
		})
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * One required expression comes first, then clauses. Each clause is a VarLispAnalyzer type, a
	 * BranchLispAnalyzer sub-list holding at most one VariableLispAnalyzer, a required
	 * CallLispAnalyzer and further calls. The parameter sub-list stands outside any Try wrapper,
	 * just like the CallLispAnalyzer after it, so (error (e) (report e)) fits with e as the single
	 * variable.
	 */
	private static LispAnalyzer HANDLER_CASE = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("HANDLER-CASE")
		,new CallLispAnalyzer()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new BranchLispAnalyzer(new LispAnalyzer[]{
				new VarLispAnalyzer()
				, new BranchLispAnalyzer(new LispAnalyzer[]{
					new TryOnceLispAnalyzer(new LispAnalyzer[]{
						new VariableLispAnalyzer()
					})
					,new EndLispAnalyzer()
				})
				,new CallLispAnalyzer()
				,new TryLispAnalyzer(new LispAnalyzer[]{
					new CallLispAnalyzer()
				})
				,new EndLispAnalyzer()
			})
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * A run of body forms inside one TryLispAnalyzer, the same flat shape as PROGN.
	 */
	private static LispAnalyzer IGNORE_ERRORS = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("IGNORE-ERRORS")
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Same layout as DECF: a place, then an optional delta form.
	 */
	private static LispAnalyzer INCF = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("INCF")
		,new VarLispAnalyzer()
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The bindings use the FLET entry layout. After them, the body is one BODY_2 inside a
	 * TryOnceLispAnalyzer, where FLET has a run of CallLispAnalyzer.
	 */
	private static LispAnalyzer LABELS = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("LABELS")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new TryLispAnalyzer(new LispAnalyzer[]{
				new BranchLispAnalyzer(new LispAnalyzer[]{
					new VarLispAnalyzer()
					,new LAMBDA_LIST()
					,new TryOnceLispAnalyzer(new LispAnalyzer[]{
						new BODY_1()
					})
					,new EndLispAnalyzer()
				})
			})
			,new EndLispAnalyzer()
		})
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_2()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * LAMBDA_LIST followed by an optional BODY_1: the DEFUN layout without the function name.
	 */
	private static LispAnalyzer LAMBDA = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("LAMBDA")
		,new LAMBDA_LIST()
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_1()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Only the lambda shape is laid out. A BranchLispAnalyzer sub-list carries its own
	 * TokenLispAnalyzer for LAMBDA followed by the LAMBDA layout, so (FUNCTION (LAMBDA (x) x))
	 * lines up as token, sub-list, end.
	 */
	private static LispAnalyzer FUNCTION = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("FUNCTION")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new TokenLispAnalyzer("LAMBDA")
			,new LAMBDA_LIST()
			,new TryOnceLispAnalyzer(new LispAnalyzer[]{
				new BODY_1()
			})
			,new EndLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Each binding entry is a ChoiceLispAnalyzer between a bare VariableLispAnalyzer and a
	 * sub-list of a VariableLispAnalyzer plus an optional CallLispAnalyzer init. In (LET (a (b 1))
	 * (f a b)), a fits the first alternative and (b 1) the second. The body is BODY_2; LET*, PROG
	 * and PROG* copy this bindings block.
	 */
	private static LispAnalyzer LET = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("LET")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new TryLispAnalyzer(new LispAnalyzer[]{
				new ChoiceLispAnalyzer(new LispAnalyzer[][]{
					{
						new VariableLispAnalyzer()
					},
					{
						new BranchLispAnalyzer(new LispAnalyzer[]{
							new VariableLispAnalyzer()
							,new TryOnceLispAnalyzer(new LispAnalyzer[]{
								new CallLispAnalyzer()
							})
							,new EndLispAnalyzer()
						})
					}
				})
			})
			,new EndLispAnalyzer()
		})
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_2()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Same bindings block as LET; only the body step differs, using BODY_3.
	 */
	private static LispAnalyzer LET_ = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("LET*")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new TryLispAnalyzer(new LispAnalyzer[]{
				new ChoiceLispAnalyzer(new LispAnalyzer[][]{
					{
						new VariableLispAnalyzer()
					},
					{
						new BranchLispAnalyzer(new LispAnalyzer[]{
							new VariableLispAnalyzer()
							,new TryOnceLispAnalyzer(new LispAnalyzer[]{
								new CallLispAnalyzer()
							})
							,new EndLispAnalyzer()
						})
					}
				})
			})
			,new EndLispAnalyzer()
		})
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_3()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * BODY_3 is a direct step here rather than being wrapped in a TryOnceLispAnalyzer as in LET*,
	 * and nothing precedes it after the token.
	 */
	private static LispAnalyzer LOCALLY = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("LOCALLY")
		,new BODY_3()
		,new EndLispAnalyzer()
	});
	
	/**
	 * An outer ChoiceLispAnalyzer selects between an extended and a simple form. The extended
	 * alternative is a single-alternative ChoiceLispAnalyzer holding an optional NAMED token with
	 * a VarLispAnalyzer name, then VARIABLE_CLAUSE steps, then MAIN_CLAUSE steps, e.g. (LOOP NAMED
	 * outer FOR i FROM 0 COLLECT i). The simple alternative is a run of calls, e.g. (LOOP (f)
	 * (g)). Every step of both alternatives sits inside a Try wrapper.
	 */
	private static LispAnalyzer LOOP = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("LOOP")
		,new ChoiceLispAnalyzer(new LispAnalyzer[][]{
			{
				new ChoiceLispAnalyzer(new LispAnalyzer[][]{
					{
						new TryOnceLispAnalyzer(new LispAnalyzer[]{
							new TokenLispAnalyzer("NAMED")
							,new VarLispAnalyzer()
						})
						,new TryLispAnalyzer(new LispAnalyzer[]{
							new VARIABLE_CLAUSE()
						})
						,new TryLispAnalyzer(new LispAnalyzer[]{
							new MAIN_CLAUSE()
						})
					}
				})
			},
			{
				new TryLispAnalyzer(new LispAnalyzer[]{
					new CallLispAnalyzer()
				})
			}
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The whole definitions list goes through one VarLispAnalyzer, and the body calls follow it.
	 */
	private static LispAnalyzer MACROLET = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("MACROLET")
		,new VarLispAnalyzer()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The result type goes to a VarLispAnalyzer and the function to FUNCTION_DEF, and the
	 * sequences follow as calls. For (MAP 'list #'+ a b), 'list is the type, #'+ the function, and
	 * a and b two sequence forms.
	 */
	private static LispAnalyzer MAP = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("MAP")
		,new VarLispAnalyzer()
		,new FUNCTION_DEF()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Same layout as MAP; here the VarLispAnalyzer position takes the result sequence, as r in
	 * (MAP-INTO r #'1+ xs).
	 */
	private static LispAnalyzer MAP_INTO = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("MAP-INTO")
		,new VarLispAnalyzer()
		,new FUNCTION_DEF()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * FUNCTION_DEF and exactly one CallLispAnalyzer for the hash table, with no Try wrapper around
	 * either, so the step count after the token is fixed at two.
	 */
	private static LispAnalyzer MAPHASH = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("MAPHASH")
		,new FUNCTION_DEF()
		,new CallLispAnalyzer()
		,new EndLispAnalyzer()
	});
	
	/**
	 * FUNCTION_DEF takes the function and a TryLispAnalyzer of calls takes the list arguments.
	 * MAPCAR, MAPCAN, MAPL, MAPLIST and MAPCON are built identically, so a change to this argument
	 * layout applies to all six.
	 */
	private static LispAnalyzer MAPC = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("MAPC")
		,new FUNCTION_DEF()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})

		,new EndLispAnalyzer()
	});
	
	/**
	 * Same layout as MAPC; in (MAPCAR #'1+ xs), #'1+ goes to FUNCTION_DEF and xs to the call run.
	 */
	private static LispAnalyzer MAPCAR = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("MAPCAR")
		,new FUNCTION_DEF()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})

		,new EndLispAnalyzer()
	});
	
	/**
	 * Same layout as MAPC, with the function first and then any number of list forms.
	 */
	private static LispAnalyzer MAPCAN = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("MAPCAN")
		,new FUNCTION_DEF()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})

		,new EndLispAnalyzer()
	});
	
	/**
	 * Same layout as MAPC apart from the token.
	 */
	private static LispAnalyzer MAPL = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("MAPL")
		,new FUNCTION_DEF()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})

		,new EndLispAnalyzer()
	});
	
	/**
	 * Same layout as MAPC apart from the token.
	 */
	private static LispAnalyzer MAPLIST = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("MAPLIST")
		,new FUNCTION_DEF()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})

		,new EndLispAnalyzer()
	});
	
	/**
	 * Same layout as MAPC apart from the token.
	 */
	private static LispAnalyzer MAPCON = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("MAPCON")
		,new FUNCTION_DEF()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})

		,new EndLispAnalyzer()
	});
	
	/**
	 * The bindings sub-list holds entries that are sub-lists of a variable part and one required
	 * CallLispAnalyzer. The variable part is a ChoiceLispAnalyzer between one VariableLispAnalyzer
	 * and a nested sub-list of VariableLispAnalyzer. For ((x xs) ((a b) pairs)), the first entry
	 * fits the single-variable alternative and the second the list alternative. BODY_2 follows.
	 */
	private static LispAnalyzer MAPPING = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("MAPPING")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new TryLispAnalyzer(new LispAnalyzer[]{
				new BranchLispAnalyzer(new LispAnalyzer[]{
					new ChoiceLispAnalyzer(new LispAnalyzer[][]{
						{
							new VariableLispAnalyzer()
						},
						{
							new BranchLispAnalyzer(new LispAnalyzer[]{
								new TryLispAnalyzer(new LispAnalyzer[]{
									new VariableLispAnalyzer()
								})
								,new EndLispAnalyzer()
							})
						}
					})
					,new CallLispAnalyzer()
					,new EndLispAnalyzer()
				})
			})
			,new EndLispAnalyzer()
		})
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_2()
		})
		,new EndLispAnalyzer()
	});
	

	/**
	 * A variable sub-list of VariableLispAnalyzer steps, one value-producing CallLispAnalyzer,
	 * then BODY_2; in (MULTIPLE-VALUE-BIND (q r) (floor 7 2) (list q r)), (floor 7 2) is the value
	 * form.
	 */
	private static LispAnalyzer MULTIPLE_VALUE_BIND = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("MULTIPLE-VALUE-BIND")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new TryLispAnalyzer(new LispAnalyzer[]{
				new VariableLispAnalyzer()
			})
			,new EndLispAnalyzer()
		})
		,new CallLispAnalyzer()
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_2()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The function form is a required CallLispAnalyzer, and the argument forms follow in a
	 * TryLispAnalyzer.
	 */
	private static LispAnalyzer MULTIPLE_VALUE_CALL = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("MULTIPLE-VALUE-CALL")
		,new CallLispAnalyzer()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Exactly one form after the token, with no Try wrapper.
	 */
	private static LispAnalyzer MULTIPLE_VALUE_LIST = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("MULTIPLE-VALUE-LIST")
		,new CallLispAnalyzer()
		,new EndLispAnalyzer()
	});
	
	/**
	 * All forms go through one TryLispAnalyzer of calls, the same flat layout as PROGN, PROG1 and
	 * PROG2.
	 */
	private static LispAnalyzer MULTIPLE_VALUE_PROG1 = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("MULTIPLE-VALUE-PROG1")
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The variable list is a single VarLispAnalyzer and the value form a single CallLispAnalyzer,
	 * so (MULTIPLE-VALUE-SETQ (q r) (floor 7 2)) has exactly two steps after the token.
	 */
	private static LispAnalyzer MULTIPLE_VALUE_SETQ = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("MULTIPLE-VALUE-SETQ")
		,new VarLispAnalyzer()
		,new CallLispAnalyzer()
		,new EndLispAnalyzer()
	});
	
	/**
	 * Two required forms, index and value form, as in (NTH-VALUE 1 (floor 7 2)).
	 */
	private static LispAnalyzer NTH_VALUE = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("NTH-VALUE")
		,new CallLispAnalyzer()
		,new CallLispAnalyzer()
		,new EndLispAnalyzer()
	});
	
	/**
	 * Same flat layout as AND.
	 */
	private static LispAnalyzer OR = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("OR")
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * A list of one Variable and Call forms, followed by Call forms.
	 */
	private static LispAnalyzer PPRINT_LOGICAL_BLOCK = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("PPRINT-LOGICAL-BLOCK")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new VariableLispAnalyzer()
			,new TryLispAnalyzer(new LispAnalyzer[]{
				new CallLispAnalyzer()
			})
			,new EndLispAnalyzer()
		})
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Uses the LET bindings block, with BODY_2 for the statements after the bindings.
	 */
	private static LispAnalyzer PROG = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("PROG")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new TryLispAnalyzer(new LispAnalyzer[]{
				new ChoiceLispAnalyzer(new LispAnalyzer[][]{
					{
						new VariableLispAnalyzer()
					},
					{
						new BranchLispAnalyzer(new LispAnalyzer[]{
							new VariableLispAnalyzer()
							,new TryOnceLispAnalyzer(new LispAnalyzer[]{
								new CallLispAnalyzer()
							})
							,new EndLispAnalyzer()
						})
					}
				})
			})
			,new EndLispAnalyzer()
		})
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_2()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Same as PROG but with BODY_3 for the statements.
	 */
	private static LispAnalyzer PROG_ = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("PROG*")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new TryLispAnalyzer(new LispAnalyzer[]{
				new ChoiceLispAnalyzer(new LispAnalyzer[][]{
					{
						new VariableLispAnalyzer()
					},
					{
						new BranchLispAnalyzer(new LispAnalyzer[]{
							new VariableLispAnalyzer()
							,new TryOnceLispAnalyzer(new LispAnalyzer[]{
								new CallLispAnalyzer()
							})
							,new EndLispAnalyzer()
						})
					}
				})
			})
			,new EndLispAnalyzer()
		})
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_3()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Same flat layout as PROGN: every form goes to the CallLispAnalyzer run.
	 */
	private static LispAnalyzer PROG1 = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("PROG1")
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Same flat layout as PROGN and PROG1.
	 */
	private static LispAnalyzer PROG2 = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("PROG2")
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Any run of forms inside one TryLispAnalyzer.
	 */
	private static LispAnalyzer PROGN = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("PROGN")
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The symbol list, value list and body all go through one TryLispAnalyzer of calls rather than
	 * through separate positions.
	 */
	private static LispAnalyzer PROGV = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("PROGV")
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The TryLispAnalyzer groups a VarLispAnalyzer with a CallLispAnalyzer, so places and value
	 * forms are laid out in pairs, as in (PSETF a 1 b 2). PSETQ, SETF and SETQ use this exact
	 * pairing.
	 */
	private static LispAnalyzer PSETF = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("PSETF")
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new VarLispAnalyzer()
			,new CallLispAnalyzer()		
		})
		,new EndLispAnalyzer()
	});


	/**
	 * Same place/value pairing as PSETF.
	 */
	private static LispAnalyzer PSETQ = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("PSETQ")
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new VarLispAnalyzer()
			,new CallLispAnalyzer()		
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The item form comes first, then the place, and both are required with no Try wrapper.
	 */
	private static LispAnalyzer PUSH = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("PUSH")
		,new CallLispAnalyzer()
		,new VarLispAnalyzer()
		,new EndLispAnalyzer()
	});
	
	/**
	 * Like PUSH, with trailing keyword arguments such as :test #'equal, each element matched by a
	 * VarLispAnalyzer inside a TryLispAnalyzer.
	 */
	private static LispAnalyzer PUSHNEW = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("PUSHNEW")
		,new CallLispAnalyzer()
		,new VarLispAnalyzer()
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new VarLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * At most one result form, wrapped in a TryOnceLispAnalyzer.
	 */
	private static LispAnalyzer RETURN = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("RETURN")
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The block name is a VarLispAnalyzer and the result form is optional, as in (RETURN-FROM
	 * outer 1).
	 */
	private static LispAnalyzer RETURN_FROM = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("RETURN-FROM")
		,new VarLispAnalyzer()
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Same place/value pairing as PSETF, so (SETF a 1 b 2) lines up as two pairs.
	 */
	private static LispAnalyzer SETF = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("SETF")
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new VarLispAnalyzer()
			,new CallLispAnalyzer()		
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Same place/value pairing as PSETF.
	 */
	private static LispAnalyzer SETQ = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("SETQ")
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new VarLispAnalyzer()
			,new CallLispAnalyzer()		
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Each binding entry is a VariableLispAnalyzer symbol followed by a VarLispAnalyzer expansion,
	 * and BODY_2 follows the bindings.
	 */
	private static LispAnalyzer SYMBOL_MACROLET = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("SYMBOL-MACROLET")
		, new BranchLispAnalyzer(new LispAnalyzer[]{
			new TryLispAnalyzer(new LispAnalyzer[]{
				new BranchLispAnalyzer(new LispAnalyzer[]{
					new VariableLispAnalyzer()
					,new VarLispAnalyzer()
					,new EndLispAnalyzer()
				})
			})
			,new EndLispAnalyzer()
		})
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_2()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Tags and statements alike go through CallLispAnalyzer in one TryLispAnalyzer.
	 */
	private static LispAnalyzer TAGBODY = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("TAGBODY")
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The type goes to a VarLispAnalyzer and the form to one CallLispAnalyzer, e.g. (THE fixnum
	 * x).
	 */
	private static LispAnalyzer THE = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("THE")
		,new VarLispAnalyzer()
		,new CallLispAnalyzer()
		,new EndLispAnalyzer()
	});
	
	/**
	 * The tag is a VarLispAnalyzer and the result form a single required call.
	 */
	private static LispAnalyzer THROW = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("THROW")
		,new VarLispAnalyzer()
		,new CallLispAnalyzer()
		,new EndLispAnalyzer()
	});
	
	/**
	 * The test and body share one TryLispAnalyzer run, just as in WHEN.
	 */
	private static LispAnalyzer UNLESS = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("UNLESS")
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The protected form and cleanup forms share one TryLispAnalyzer run.
	 */
	private static LispAnalyzer UNWIND_PROTECT = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("UNWIND-PROTECT")
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The test and body forms share one TryLispAnalyzer run, with no separate step for the test.
	 */
	private static LispAnalyzer WHEN = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("WHEN")
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * A slot-entry sub-list of SLOT_ENTRY steps, a required instance form, then an optional
	 * BODY_2. WITH-SLOTS is built identically.
	 */
	private static LispAnalyzer WITH_ACCESSORS = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("WITH-ACCESSORS")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new TryLispAnalyzer(new LispAnalyzer[]{
				new SLOT_ENTRY()
			})
			,new EndLispAnalyzer()
		})
		,new CallLispAnalyzer()
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_2()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * One sub-list holding a VarLispAnalyzer name, a LAMBDA_LIST and OPTION steps, followed by a
	 * run of body calls.
	 */
	private static LispAnalyzer WITH_ADDED_METHODS = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("WITH-ADDED-METHODS")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new VarLispAnalyzer()
			,new LAMBDA_LIST()
			,new TryLispAnalyzer(new LispAnalyzer[]{
				new OPTION()
			})
			,new EndLispAnalyzer()
		})
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The options sub-list pairs a VarLispAnalyzer key with a CallLispAnalyzer value inside a
	 * TryLispAnalyzer, as in (:override t), and body calls follow.
	 */
	private static LispAnalyzer WITH_COMPILATION_UNIT = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("WITH-COMPILATION-UNIT")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new TryLispAnalyzer(new LispAnalyzer[]{
				new VarLispAnalyzer()
				,new CallLispAnalyzer()
			})
			,new EndLispAnalyzer()
		})
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The sub-list holds exactly a VarLispAnalyzer name and one table form, and body calls follow.
	 */
	private static LispAnalyzer WITH_HASH_TABLE_ITERATOR = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("WITH-HASH-TABLE-ITERATOR")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new VarLispAnalyzer()
			,new CallLispAnalyzer()
			,new EndLispAnalyzer()
		})
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The sub-list holds a VariableLispAnalyzer stream variable, a required string form, and
	 * trailing keyword items that each go through a VarLispAnalyzer; BODY_2 follows.
	 * WITH-OPEN-FILE is identical apart from the token.
	 */
	private static LispAnalyzer WITH_INPUT_FROM_STRING = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("WITH-INPUT-FROM-STRING")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new VariableLispAnalyzer()
			,new CallLispAnalyzer()
			,new TryLispAnalyzer(new LispAnalyzer[]{
				new VarLispAnalyzer()
			})
			,new EndLispAnalyzer()
		})
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_2()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Same layout as WITH-INPUT-FROM-STRING; in (WITH-OPEN-FILE (s path :direction :output) ...),
	 * :direction and :output each go to a VarLispAnalyzer step.
	 */
	private static LispAnalyzer WITH_OPEN_FILE = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("WITH-OPEN-FILE")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new VariableLispAnalyzer()
			,new CallLispAnalyzer()
			,new TryLispAnalyzer(new LispAnalyzer[]{
				new VarLispAnalyzer()
			})
			,new EndLispAnalyzer()
		})
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_2()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The sub-list holds exactly a variable and a stream form, with no trailing items, and BODY_2
	 * follows.
	 */
	private static LispAnalyzer WITH_OPEN_STREAM = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("WITH-OPEN-STREAM")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new VariableLispAnalyzer()
			,new CallLispAnalyzer()
			,new EndLispAnalyzer()
		})
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_2()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The variable is followed by an optional string form. Inside that string form's
	 * TryOnceLispAnalyzer sits a further optional group made of an ELEMENT-TYPE token and a
	 * VarLispAnalyzer value, so the element-type pair is laid out only after a string form.
	 */
	private static LispAnalyzer WITH_OUTPUT_TO_STRING = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("WITH-OUTPUT-TO-STRING")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new VariableLispAnalyzer()
			,new TryOnceLispAnalyzer(new LispAnalyzer[]{
				new CallLispAnalyzer()
				,new TryOnceLispAnalyzer(new LispAnalyzer[]{
					new TokenLispAnalyzer("ELEMENT-TYPE")
					,new VarLispAnalyzer()
				})
			})
			,new EndLispAnalyzer()
		})
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_2()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * The sub-list holds the restart name, the format control and any format arguments, all as
	 * VarLispAnalyzer steps, and body calls follow.
	 */
	private static LispAnalyzer WITH_SIMPLE_RESTART = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("WITH-SIMPLE-RESTART")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new VarLispAnalyzer()
			,new VarLispAnalyzer()
			,new TryLispAnalyzer(new LispAnalyzer[]{
				new VarLispAnalyzer()
			})
			,new EndLispAnalyzer()
		})
		,new TryLispAnalyzer(new LispAnalyzer[]{
			new CallLispAnalyzer()
		})
		,new EndLispAnalyzer()
	});
	
	/**
	 * Same layout as WITH-ACCESSORS apart from the token.
	 */
	private static LispAnalyzer WITH_SLOTS = new SequenceLispAnalyzer(new LispAnalyzer[]{
		new TokenLispAnalyzer("WITH-SLOTS")
		,new BranchLispAnalyzer(new LispAnalyzer[]{
			new TryLispAnalyzer(new LispAnalyzer[]{
				new SLOT_ENTRY()
			})
			,new EndLispAnalyzer()
		})
		,new CallLispAnalyzer()
		,new TryOnceLispAnalyzer(new LispAnalyzer[]{
			new BODY_2()
		})
		,new EndLispAnalyzer()
	});

	/**
	 * Returns the verdict of the pattern for the list's operator, or false when the list is empty
	 * or no name below applies. A false result therefore does not tell a caller whether a pattern
	 * ran and rejected the list or whether none was chosen.
	 */
	public static boolean analyze(LispListElement list){
		// A fresh iterator over the list's elements is made on every call, so the chosen pattern
		// begins at the list's first element, the operator token. It is built before the empty
		// check and simply dropped when that check returns.
		CodeElementIterator iter = list.getElements().makeIterator();
		// The AnalyzerList also starts empty on every call and is handed, together with the
		// iterator, to whichever single pattern runs.
		AnalyzerList todo = new AnalyzerList();
		
		// An empty list has no operator to dispatch on, so it returns false before any startsWith
		// test.
		if(list.isEmpty()) return false;

		// Names are tested in a fixed order and the first hit returns, so a list reaches at most
		// one pattern. Where one name begins with another, the longer is tested earlier
		// (RETURN-FROM before RETURN, PUSHNEW before PUSH, LET* before LET). Keep that rule when
		// adding a name, in case startsWith compares only a leading part.
		if(list.startsWith("WITH-SLOTS"))
			return WITH_SLOTS.analyze(list, iter, todo);
			
		
		if(list.startsWith("WITH-SIMPLE-RESTART"))
			return WITH_SIMPLE_RESTART.analyze(list, iter, todo);
		
		if(list.startsWith("WITH-OUTPUT-TO-STRING"))
			return WITH_OUTPUT_TO_STRING.analyze(list, iter, todo);
		
		if(list.startsWith("WITH-OPEN-STREAM"))
			return WITH_OPEN_STREAM.analyze(list, iter, todo);
		
		if(list.startsWith("WITH-OPEN-FILE"))
			return WITH_OPEN_FILE.analyze(list, iter, todo);
		
		if(list.startsWith("WITH-INPUT-FROM-STRING"))
			return WITH_INPUT_FROM_STRING.analyze(list, iter, todo);
		
		if(list.startsWith("WITH-HASH-TABLE-ITERATOR"))
			return WITH_HASH_TABLE_ITERATOR.analyze(list, iter, todo);

		if(list.startsWith("WITH-COMPILATION-UNIT"))
			return WITH_COMPILATION_UNIT.analyze(list, iter, todo);
		
		if(list.startsWith("WITH-ADDED-METHODS"))
			return WITH_ADDED_METHODS.analyze(list, iter, todo);
		
		if(list.startsWith("WITH-ACCESSORS"))
			return WITH_ACCESSORS.analyze(list, iter, todo);
		
		if(list.startsWith("WHEN"))
			return WHEN.analyze(list, iter, todo);

		if(list.startsWith("UNWIND-PROTECT"))
			return UNWIND_PROTECT.analyze(list, iter, todo);

		if(list.startsWith("UNLESS"))
			return UNLESS.analyze(list, iter, todo);
		
		if(list.startsWith("THROW"))
			return THROW.analyze(list, iter, todo);
		
		// THE is tested after THROW; neither begins with the other, so their relative order does
		// not change which pattern is chosen.
		if(list.startsWith("THE"))
			return THE.analyze(list, iter, todo);
		
		if(list.startsWith("TAGBODY"))
			return TAGBODY.analyze(list, iter, todo);
		
		if(list.startsWith("SYMBOL-MACROLET"))
			return SYMBOL_MACROLET.analyze(list, iter, todo);
		
		if(list.startsWith("SETQ"))
			return SETQ.analyze(list, iter, todo);
		
		if(list.startsWith("SETF"))
			return SETF.analyze(list, iter, todo);
		
		// RETURN-FROM precedes RETURN, so that under a leading-part comparison (RETURN-FROM outer
		// 1) is not handed to the RETURN pattern.
		if(list.startsWith("RETURN-FROM"))
			return RETURN_FROM.analyze(list, iter, todo);
		
		if(list.startsWith("RETURN"))
			return RETURN.analyze(list, iter, todo);
		
		// PUSHNEW precedes PUSH for the same longer-name-first reason.
		if(list.startsWith("PUSHNEW"))
			return PUSHNEW.analyze(list, iter, todo);
		
		if(list.startsWith("PUSH"))
			return PUSH.analyze(list, iter, todo);
	
		if(list.startsWith("PSETQ"))
			return PSETQ.analyze(list, iter, todo);
		
		if(list.startsWith("PSETF"))
			return PSETF.analyze(list, iter, todo);
		
		// PROGV, PROGN, PROG2, PROG1 and PROG* all begin with PROG, so all are tested before the
		// bare PROG test that closes this group.
		if(list.startsWith("PROGV"))
			return PROGV.analyze(list, iter, todo);
		
		if(list.startsWith("PROGN"))
			return PROGN.analyze(list, iter, todo);
		
		if(list.startsWith("PROG2"))
			return PROG2.analyze(list, iter, todo);
		
		if(list.startsWith("PROG1"))
			return PROG1.analyze(list, iter, todo);
		
		if(list.startsWith("PROG*"))
			return PROG_.analyze(list, iter, todo);
		
		// PROG comes last of its family, after every name it is a prefix of.
		if(list.startsWith("PROG"))
			return PROG.analyze(list, iter, todo);
		
		if(list.startsWith("PPRINT-LOGICAL-BLOCK"))
			return PPRINT_LOGICAL_BLOCK.analyze(list, iter, todo);
		
		if(list.startsWith("OR"))
			return OR.analyze(list, iter, todo);
		
		if(list.startsWith("NTH-VALUE"))
			return NTH_VALUE.analyze(list, iter, todo);
		
		// The MULTIPLE-VALUE- names share a long common start, but none of them is a prefix of
		// another, so their order among themselves has no effect.
		if(list.startsWith("MULTIPLE-VALUE-SETQ"))
			return MULTIPLE_VALUE_SETQ.analyze(list, iter, todo);

		if(list.startsWith("MULTIPLE-VALUE-PROG1"))
			return MULTIPLE_VALUE_PROG1.analyze(list, iter, todo);
		
		if(list.startsWith("MULTIPLE-VALUE-LIST"))
			return MULTIPLE_VALUE_LIST.analyze(list, iter, todo);
		
		if(list.startsWith("MULTIPLE-VALUE-CALL"))
			return MULTIPLE_VALUE_CALL.analyze(list, iter, todo);
		
		if(list.startsWith("MULTIPLE-VALUE-BIND"))
			return MULTIPLE_VALUE_BIND.analyze(list, iter, todo);
		
		// MAPPING, MAPCON, MAPLIST, MAPCAN, MAPCAR and the rest all precede MAP. MAPLIST precedes
		// MAPL, and MAPCON, MAPCAN and MAPCAR precede MAPC, so each longer name is tried before
		// the shorter name it begins with.
		if(list.startsWith("MAPPING"))
			return MAPPING.analyze(list, iter, todo);
		
		if(list.startsWith("MAPCON"))
			return MAPCON.analyze(list, iter, todo);
		
		if(list.startsWith("MAPLIST"))
			return MAPLIST.analyze(list, iter, todo);
		
		if(list.startsWith("MAPL"))
			return MAPL.analyze(list, iter, todo);
		
		if(list.startsWith("MAPCAN"))
			return MAPCAN.analyze(list, iter, todo);
		
		if(list.startsWith("MAPCAR"))
			return MAPCAR.analyze(list, iter, todo);
		
		if(list.startsWith("MAPC"))
			return MAPC.analyze(list, iter, todo);
		
		if(list.startsWith("MAPHASH"))
			return MAPHASH.analyze(list, iter, todo);
		
		// MAP-INTO precedes MAP; a list such as (MAP-INTO r #'f xs) is thus tried against its own
		// layout, whose VarLispAnalyzer position holds the result sequence.
		if(list.startsWith("MAP-INTO"))
			return MAP_INTO.analyze(list, iter, todo);
		
		// MAP is the shortest name of the family and is tested last among them.
		if(list.startsWith("MAP"))
			return MAP.analyze(list, iter, todo);
		
		if(list.startsWith("MACROLET"))
			return MACROLET.analyze(list, iter, todo);
		
		if(list.startsWith("LOOP"))
			return LOOP.analyze(list, iter, todo);
		
		if(list.startsWith("LOCALLY"))
			return LOCALLY.analyze(list, iter, todo);
		
		// LET* precedes LET so that the starred form is tried with its BODY_3 layout.
		if(list.startsWith("LET*"))
			return LET_.analyze(list, iter, todo);
		
		if(list.startsWith("LET"))
			return LET.analyze(list, iter, todo);
		
		if(list.startsWith("FUNCTION"))
			return FUNCTION.analyze(list, iter, todo);
		
		if(list.startsWith("LAMBDA"))
			return LAMBDA.analyze(list, iter, todo);
		
		if(list.startsWith("LABELS"))
			return LABELS.analyze(list, iter, todo);
		
		if(list.startsWith("INCF"))
			return INCF.analyze(list, iter, todo);
		
		if(list.startsWith("IGNORE-ERRORS"))
			return IGNORE_ERRORS.analyze(list, iter, todo);
		
		if(list.startsWith("HANDLER-CASE"))
			return HANDLER_CASE.analyze(list, iter, todo);
		
		if(list.startsWith("HANDLER-BIND"))
			return HANDLER_BIND.analyze(list, iter, todo);
		
		if(list.startsWith("GENERIC-LABELS"))
			return GENERIC_LABELS.analyze(list, iter, todo);
		
		if(list.startsWith("GENERIC-FUNCTION"))
			return GENERIC_FUNCTION.analyze(list, iter, todo);
		
		if(list.startsWith("GENERIC-FLET"))
			return GENERIC_FLET.analyze(list, iter, todo);
		
		// IF is tested late, after IGNORE-ERRORS; neither name begins with the other.
		if(list.startsWith("IF"))
			return IF.analyze(list, iter, todo);
		
		if(list.startsWith("FLET"))
			return FLET.analyze(list, iter, todo);
		
		if(list.startsWith("EVAL-WHEN"))
			return EVAL_WHEN.analyze(list, iter, todo);
		
		if(list.startsWith("CTYPECASE"))
			return CTYPECASE.analyze(list, iter, todo);
		
		if(list.startsWith("ETYPECASE"))
			return ETYPECASE.analyze(list, iter, todo);
		
		if(list.startsWith("ECASE"))
			return ECASE.analyze(list, iter, todo);
		
		// Every DO-family name begins with DO, so DO-SYMBOLS, DOTIMES, DOLIST,
		// DO-EXTERNAL-SYMBOLS, DO-ALL-SYMBOLS and DO* are all tested before bare DO.
		if(list.startsWith("DO-SYMBOLS"))
			return DO_SYMBOLS.analyze(list, iter, todo);
		
		if(list.startsWith("DOTIMES"))
			return DOTIMES.analyze(list, iter, todo);
		
		if(list.startsWith("DOLIST"))
			return DOLIST.analyze(list, iter, todo);
		
		if(list.startsWith("DO-EXTERNAL-SYMBOLS"))
			return DO_EXTERNAL_SYMBOLS.analyze(list, iter, todo);
		
		if(list.startsWith("DO-ALL-SYMBOLS"))
			return DO_ALL_SYMBOLS.analyze(list, iter, todo);
		
		// DO* precedes DO; the two layouts differ only in BODY_3 versus BODY_2.
		if(list.startsWith("DO*"))
			return DO_.analyze(list, iter, todo);
		
		if(list.startsWith("DO"))
			return DO.analyze(list, iter, todo);
		
		if(list.startsWith("DESTRUCTURING-BIND"))
			return DESTRUCTURING_BIND.analyze(list, iter, todo);
		
		// DEFUN, DEFMETHOD, DEFGENERIC, DEFCLASS and DECF share at most a leading DE, so none of
		// them can be claimed early by another.
		if(list.startsWith("DEFUN"))
			return DEFUN.analyze(list, iter, todo);
		
		if(list.startsWith("DEFMETHOD"))
			return DEFMETHOD.analyze(list, iter, todo);
		
		if(list.startsWith("DEFGENERIC"))
			return DEFGENERIC.analyze(list, iter, todo);
		
		if(list.startsWith("DEFCLASS"))
			return DEFCLASS.analyze(list, iter, todo);
		
		if(list.startsWith("DECF"))
			return DECF.analyze(list, iter, todo);
		
		if(list.startsWith("COND"))
			return COND.analyze(list, iter, todo);
		
		if(list.startsWith("COMPILER-LET"))
			return COMPILER_LET.analyze(list, iter, todo);
		
		if(list.startsWith("CCASE"))
			return CCASE.analyze(list, iter, todo);
		
		if(list.startsWith("CATCH"))
			return CATCH.analyze(list, iter, todo);
		
		// CASE is tested after CCASE and CATCH; neither of those begins with CASE, so the order
		// here does not affect the choice.
		if(list.startsWith("CASE"))
			return CASE.analyze(list, iter, todo);
		
		if(list.startsWith("BLOCK"))
			return BLOCK.analyze(list, iter, todo);
		
		if(list.startsWith("ASSERT"))
			return ASSERT.analyze(list, iter, todo);
		
		if(list.startsWith("AND"))
			return AND.analyze(list, iter, todo);
		
		// Reached by a non-empty list whose head matches none of the names above, such as a plain
		// call (car x). It gets false, the same value as a failed pattern.
		return false;
	}
	
	/**
	 * @return Cl Keywords
	 */
	public static String []getLispKeywords(){
		// Returns the array object held in LispKeywords itself, so every caller receives that same
		// array rather than a separate one.
		return LispKeywords;
	}
	/**
	 * A flat list of names that is much wider than the set analyze dispatches on: it also holds
	 * many standard functions and non-standard extension names that have no pattern here. Some
	 * names occur more than once, for example REALP and CHAR, and the closing block repeats the
	 * dispatched operators in the same order that analyze tests them. Code that builds a set from
	 * this array sees each name once, while code that counts entries sees the repeats.
	 */
	private static String LispKeywords[] = {
		
		"LOOKUP-HOST-ENTRY",
		"DEFINE-FUNCTION-NAME-SYNTAX",
		"DEF-SOURCE-CONTEXT",
		"UNDEFINED-VALUE",
		"SAVE-LISP",
		"LETF",
		"UNCOMPILE",
		"MAKE-INFO-ENVIRONMENT",
		"PRINT-DIRECTORY",
		"ENCAPSULATED-P",
		"REMOVE-ALL-OOB-HANDLERS",
		"SEARCH-LIST-DEFINED-P",
		"MAKE-SCAVENGER-HOOK",
		"LISTEN-SKIP-WHITESPACE",
		"COMPILER-LET",
		"GET-BYTES-CONSED-DFIXNUM",
		"STREAM-COMMAND-NAME",
		"SCAVENGER-HOOK-FUNCTION",
		"COMMAND-LINE-SWITCH-P",
		"CACHE-HASH-EQ",
		"DEFAULT-DIRECTORY",
		"AMBIGUOUS-FILES",
		"STREAM-COMMAND-ARGS",
		"GET-SETF-METHOD",
		"BIGNUMP",
		"CHAR",
		"FEATUREP",
		"PROCESS-ERROR",
		"GET-FLOATING-POINT-MODES",
		"SEARCH-LIST",
		"FLOAT-INFINITY-P",
		"ENUMERATE-SEARCH-LIST",
		"WITH-FLOAT-TRAPS-MASKED",
		"HTONL",
		"DEFSWITCH",
		"SYMBOLICATE",
		"HTONS",
		"PROCESS-OUTPUT",
		"PURIFY",
		"PROCESS-STATUS",
		"PACKAGE-LOCK",
		"SEND-CHARACTER-OUT-OF-BAND",
		"FLOAT-TRAPPING-NAN-P",
		"CLOSE-SOCKET",
		"GC-ON",
		"UNENCAPSULATE",
		"ONCE-ONLY",
		"IP-STRING",
		"CMD-SWITCH-ARG",
		"ACCEPT-TCP-CONNECTION",
		"DEFINE-INFO-CLASS",
		"DEFMODULE",
		"CREATE-INET-SOCKET",
		"UNLOCK-ALL-PACKAGES",
		"FLOAT-DENORMALIZED-P",
		"COLLECT",
		"LOAD-FOREIGN",
		"HOST-ENTRY-ADDR",
		"CONNECT-TO-UNIX-SOCKET",
		"FILE-WRITABLE",
		"TRULY-THE",
		"CONNECT-TO-INET-SOCKET",
		"QUIT",
		"MEMQ",
		"CMD-SWITCH-NAME",
		"INFO",
		"SET-FLOATING-POINT-MODES",
		"GC-OFF",
		"DELQ",
		"RUN-PROGRAM",
		"DOVECTOR",
		"WEAK-POINTER-VALUE",
		"PACKAGE-CHILDREN",
		"PACKAGE-PARENT",
		"CANCEL-FINALIZATION",
		"CMD-SWITCH-VALUE",
		"CREATE-UNIX-LISTENER",
		"COMPLETE-FILE",
		"PROCESS-CORE-DUMPED",
		"ENCAPSULATE",
		"REALP",
		"UNIX-NAMESTRING",
		"NTOHL",
		"DO-INFO",
		"NTOHS",
		"FORMAT-UNIVERSAL-TIME",
		"ITERATE",
		"COMPILER-MACROEXPAND",
		"CREATE-UNIX-SOCKET",
		"PROCESS-ALIVE-P",
		"GET-STREAM-COMMAND",
		"BYTES-CONSED-BETWEEN-GCS",
		"CMD-SWITCH-WORDS",
		"LETF*",
		"MAKE-STREAM-COMMAND",
		"PROCESS-EXIT-CODE",
		"PURGE-BACKUP-FILES",
		"HOST-ENTRY-NAME",
		"COMPACT-INFO-ENVIRONMENT",
		"DO-HASH",
		"ASSQ",
		"INTERACTIVE-EVAL",
		"MAKE-WEAK-POINTER",
		"SCAVENGER-HOOK-P",
		"INDENTING-FURTHER",
		"CREATE-INET-LISTENER",
		"WEAK-POINTER-P",
		"PROCESS-INPUT",
		"WITHOUT-PACKAGE-LOCKS",
		"GC",
		"CLEAR-SEARCH-LIST",
		"CONCAT-PNAMES",
		"CLEAR-INFO",
		"ADD-OOB-HANDLER",
		"PRINT-HERALD",
		"PROCESS-PTY",
		"COMPILE-FROM-STREAM",
		"PROCESS-STATUS-HOOK",
		"PROCESS-PLIST",
		"PROCESS-KILL",
		"PROCESS-P",
		"REMOVE-OOB-HANDLER",
		"RATIOP",
		"SAVE",
		"COMPILER-MACROEXPAND-1",
		"PARSE-TIME",
		"DEFINE-HASH-CACHE",
		"GET-PEER-HOST-AND-PORT",
		"FORMAT-DECODED-TIME",
		"PACKAGE-DEFINITION-LOCK",
		"FIXNUMP",
		"DEFINE-HASH-TABLE-TEST",
		"STREAM-COMMAND-P",
		"GET-BYTES-CONSED",
		"FINALIZE",
		"HOST-ENTRY-ALIASES",
		"MAKE-CASE-FROB-STREAM",
		"FLOAT-NAN-P",
		"GET-COMMAND-LINE-SWITCH",
		"DO-ANONYMOUS",
		"DEFUN-CACHED",
		"HOST-ENTRY-ADDR-LIST",
		"REQUIRED-ARGUMENT",
		"VALID-FUNCTION-NAME-P",
		"ACCEPT-UNIX-CONNECTION",
		"PROCESS-CLOSE",
		"PROCESS-WAIT",
		"DEFINE-INFO-TYPE",
		"PROCESS-PID",
		"FILE-COMMENT",
		"MAP-APROPOS",
		"GET-SOCKET-HOST-AND-PORT",
		"SCAVENGER-HOOK-VALUE",
		"DELETEF",
		"MACHINE-VERSION",
		"SHARED-INITIALIZE",
		"MERGE-PATHNAMES",
		"CDDDR",
		"MACROEXPAND",
		"MAKUNBOUND",
		"*",
		"FIND-RESTART",
		"=",
		"MAKE-LIST",
		"DISASSEMBLE",
		"PPRINT-LOGICAL-BLOCK",
		"FIND-SYMBOL",
		"-",
		"GRAPHIC-CHAR-P",
		"ROOM",
		"<",
		"/",
		"ACOS",
		"SUBST-IF",
		"SIN",
		"APPEND",
		"WARN",
		"SECOND",
		">",
		"PATHNAME-HOST",
		"CDDDDR",
		"+",
		"STREAM-ERROR-STREAM",
		"STEP",
		"GET-INTERNAL-REAL-TIME",
		"SHORT-SITE-NAME",
		"PROGV",
		"DEFMACRO",
		"FILL-POINTER",
		"EXPT",
		"SYMBOL-PLIST",
		"BIT-ORC2",
		"FINISH-OUTPUT",
		"LOGIOR",
		"LOGNOT",
		"WITH-ACCESSORS",
		"LOGORC1",
		"STORE-VALUE",
		"REMOVE-METHOD",
		"SLOT-UNBOUND",
		"MAKE-ARRAY",
		"FIND-IF-NOT",
		"FILE-STRING-LENGTH",
		"NSUBSTITUTE-IF-NOT",
		"ASSOC",
		"LONG-SITE-NAME",
		"CDDAR",
		"MULTIPLE-VALUE-CALL",
		"CHAR/=",
		"RASSOC",
		"CHAR<=",
		"GET-OUTPUT-STREAM-STRING",
		"COPY-READTABLE",
		"HANDLER-BIND",
		"DECODE-FLOAT",
		"DESTRUCTURING-BIND",
		"ALLOCATE-INSTANCE",
		"CHAR-CODE",
		"REDUCE",
		"ARRAY-TOTAL-SIZE",
		"STRING-EQUAL",
		"PRIN1",
		"COPY-LIST",
		"PRINC",
		"FFLOOR",
		"POP",
		"PPRINT",
		"TENTH",
		"NAMESTRING",
		"CELL-ERROR-NAME",
		"GET-PROPERTIES",
		"CHAR-GREATERP",
		"MAKE-DISPATCH-MACRO-CHARACTER",
		"FLOAT",
		"DO",
		"PPRINT-DISPATCH",
		"COMPILE-FILE-PATHNAME",
		"DO-ALL-SYMBOLS",
		"READ-SEQUENCE",
		"WRITE-SEQUENCE",
		"OPEN-STREAM-P",
		"FILE-WRITE-DATE",
		"MEMBER",
		"SYNONYM-STREAM-SYMBOL",
		"ARRAY-DIMENSIONS",
		"NSTRING-CAPITALIZE",
		"UNREAD-CHAR",
		"FLOAT-SIGN",
		"ARRAY-HAS-FILL-POINTER-P",
		"SET-EXCLUSIVE-OR",
		"VECTOR",
		"THROW",
		"FILE-POSITION",
		"SBIT",
		"PATHNAME-NAME",
		"INVOKE-RESTART-INTERACTIVELY",
		"PSETQ",
		"SHADOWING-IMPORT",
		"PACKAGE-USED-BY-LIST",
		"DESCRIBE-OBJECT",
		"CONSTANTLY",
		"MULTIPLE-VALUE-BIND",
		"EXP",
		"LIST-ALL-PACKAGES",
		"CHECK-TYPE",
		"PPRINT-LINEAR",
		"ECASE",
		"COMPILE",
		"SIMPLE-CONDITION-FORMAT-ARGUMENTS",
		"READ",
		"DIGIT-CHAR-P",
		"UPPER-CASE-P",
		"MAKE-CONDITION",
		"SUBSEQ",
		"DEFVAR",
		"SUBTYPEP",
		"ENDP",
		"MAKE-LOAD-FORM-SAVING-SLOTS",
		"ARITHMETIC-ERROR-OPERATION",
		"PACKAGE-SHADOWING-SYMBOLS",
		"CODE-CHAR",
		"UNION",
		"SINH",
		"LAST",
		"LOGCOUNT",
		"LOGANDC2",
		"SOFTWARE-VERSION",
		"MAKE-SYNONYM-STREAM",
		"EQ",
		"MAKE-ECHO-STREAM",
		"SLOT-MISSING",
		"CALL-METHOD",
		"CDADR",
		"COMPUTE-RESTARTS",
		">=",
		"WHEN",
		"DEFGENERIC",
		"WRITE-TO-STRING",
		"BLOCK",
		"STRINGP",
		"INTEGER-LENGTH",
		"PRINT-UNREADABLE-OBJECT",
		"CLOSE",
		"GO",
		"MAPCON",
		"MAPCAN",
		"LOGBITP",
		"IGNORE-ERRORS",
		"CDDDAR",
		"BIT-NOR",
		"GCD",
		"PARSE-NAMESTRING",
		"FLOOR",
		"OR",
		"SLOT-EXISTS-P",
		"VECTOR-PUSH-EXTEND",
		"CONTINUE",
		"SPECIAL-OPERATOR-P",
		"CHAR-DOWNCASE",
		"ASSERT",
		"STRING-TRIM",
		"DELETE",
		"DIRECTORY-NAMESTRING",
		"MAKE-SYMBOL",
		"LDB",
		"SYMBOL-NAME",
		"SUBSTITUTE-IF-NOT",
		"MAP",
		"HASH-TABLE-COUNT",
		"RESTART-BIND",
		"STRING/=",
		"SCALE-FLOAT",
		"NSUBST-IF",
		"MAPHASH",
		"LOGORC2",
		"CAAADR",
		"CADDR",
		"SET-PPRINT-DISPATCH",
		"MINUSP",
		"FROUND",
		"ADJOIN",
		"PHASE",
		"FLOAT-PRECISION",
		"RATIONALP",
		"CHAR<",
		"PACKAGEP",
		"COPY-SEQ",
		"LOGTEST",
		"REMOVE-IF-NOT",
		"CDDAAR",
		"CDDADR",
		"COMPLEXP",
		"PPRINT-POP",
		"HOST-NAMESTRING",
		"INTEGER-DECODE-FLOAT",
		"READ-PRESERVING-WHITESPACE",
		"BYTE",
		"SIMPLE-VECTOR-P",
		"NSUBST-IF-NOT",
		"UPDATE-INSTANCE-FOR-DIFFERENT-CLASS",
		"NBUTLAST",
		"VECTOR-PUSH",
		"MAKE-TWO-WAY-STREAM",
		"FIRST",
		"LOG",
		"LCM",
		"FMAKUNBOUND",
		"COPY-PPRINT-DISPATCH",
		"MAP-INTO",
		"RATIONALIZE",
		"HASH-TABLE-SIZE",
		"FCEILING",
		"PATHNAMEP",
		"TAN",
		"EIGHTH",
		"ABS",
		"CHARACTER",
		"PARSE-INTEGER",
		"MAX",
		"CHAR>=",
		"APROPOS",
		"SLOT-VALUE",
		"APPLY",
		"STRING<=",
		"CADAR",
		"CHAR=",
		"SIMPLE-STRING-P",
		"IN-PACKAGE",
		"UNTRACE",
		"LOOP-FINISH",
		"WITH-SLOTS",
		"DOLIST",
		"STRING-LEFT-TRIM",
		"EVAL",
		"MULTIPLE-VALUE-PROG1",
		"BREAK",
		"INVOKE-RESTART",
		"BIT-ORC1",
		"FILE-ERROR-PATHNAME",
		"REST",
		"DEPOSIT-FIELD",
		"LISP-IMPLEMENTATION-VERSION",
		"TRACE",
		"DEFINE-METHOD-COMBINATION",
		"LISTEN",
		"DELETE-PACKAGE",
		"INPUT-STREAM-P",
		"READ-CHAR",
		"MEMBER-IF-NOT",
		"PROG",
		"USER-HOMEDIR-PATHNAME",
		"WITH-INPUT-FROM-STRING",
		"FUNCTION",
		"TWO-WAY-STREAM-INPUT-STREAM",
		"MAKE-PACKAGE",
		"MAKE-LOAD-FORM",
		"LOAD-TIME-VALUE",
		"HASH-TABLE-TEST",
		"CDAAR",
		"NSET-DIFFERENCE",
		"PRINC-TO-STRING",
		"POSITION-IF",
		"GET-UNIVERSAL-TIME",
		"REMHASH",
		"LAMBDA",
		"BIT-ANDC2",
		"DO*",
		"LOGAND",
		"ARRAY-DIMENSION",
		"AREF",
		"STRING>=",
		"QUOTE",
		"CDR",
		"STRING-NOT-GREATERP",
		"NOTANY",
		"GETHASH",
		"NULL",
		"RETURN",
		"CONCATENATE",
		"CDADAR",
		"CDADDR",
		"METHOD-COMBINATION-ERROR",
		"MASK-FIELD",
		"LIST-LENGTH",
		"READ-FROM-STRING",
		"DEFMETHOD",
		"<=",
		"CONCATENATED-STREAM-STREAMS",
		"COPY-SYMBOL",
		"Y-OR-N-P",
		"NOTEVERY",
		"COPY-STRUCTURE",
		"ODDP",
		"DELETE-IF-NOT",
		"COPY-ALIST",
		"RENAME-FILE",
		"FBOUNDP",
		"BOTH-CASE-P",
		"ETYPECASE",
		"DECODE-UNIVERSAL-TIME",
		"ARITHMETIC-ERROR-OPERANDS",
		"NSUBLIS",
		"SYMBOL-PACKAGE",
		"TERPRI",
		"THE",
		"ARRAY-ELEMENT-TYPE",
		"INTERN",
		"PEEK-CHAR",
		"CAADR",
		"SLEEP",
		"LENGTH",
		"CHARACTERP",
		"MAKE-STRING",
		"LET",
		"SET",
		"CHAR-LESSP",
		"LET*",
		"STRING-RIGHT-TRIM",
		"HANDLER-CASE",
		"CHAR-NAME",
		"UPDATE-INSTANCE-FOR-REDEFINED-CLASS",
		"DELETE-DUPLICATES",
		"SLOT-MAKUNBOUND",
		"MAPL",
		"STRING-LESSP",
		"UNBOUND-SLOT-INSTANCE",
		"PATHNAME-MATCH-P",
		"COSH",
		"CLASS-NAME",
		"CDAAAR",
		"CDAADR",
		"SXHASH",
		"DEFTYPE",
		"BOOLE",
		"LOGICAL-PATHNAME-TRANSLATIONS",
		"WRITE-CHAR",
		"TRUENAME",
		"EVAL-WHEN",
		"STRING-UPCASE",
		"RASSOC-IF",
		"CHANGE-CLASS",
		"WILD-PATHNAME-P",
		"CLEAR-OUTPUT",
		"IMPORT",
		"UNINTERN",
		"LOCALLY",
		"LIST*",
		"USE-PACKAGE",
		"CLRHASH",
		"GET-DISPATCH-MACRO-CHARACTER",
		"CTYPECASE",
		"STRING-DOWNCASE",
		"TRUNCATE",
		"FLET",
		"GET-DECODED-TIME",
		"BYTE-SIZE",
		"ECHO-STREAM-OUTPUT-STREAM",
		"LIST",
		"CONS",
		"TYPE-ERROR-DATUM",
		"MAPLIST",
		"LISTP",
		"ARRAY-IN-BOUNDS-P",
		"FORCE-OUTPUT",
		"WITH-PACKAGE-ITERATOR",
		"DEFINE-SETF-EXPANDER",
		"PRINT-OBJECT",
		"SVREF",
		"PRINT",
		"SIMPLE-CONDITION-FORMAT-CONTROL",
		"ISQRT",
		"DEFINE-SYMBOL-MACRO",
		"CATCH",
		"OPEN",
		"DELETE-IF",
		"IMAGPART",
		"ALPHANUMERICP",
		"STREAM-EXTERNAL-FORMAT",
		"DEFINE-CONDITION",
		"REALP",
		"TRANSLATE-PATHNAME",
		"PUSHNEW",
		"PROVIDE",
		"SET-DIFFERENCE",
		"CAR",
		"INTEGERP",
		"CADAAR",
		"CADADR",
		"ADJUSTABLE-ARRAY-P",
		"CONJUGATE",
		"PRIN1-TO-STRING",
		"PROG*",
		"INVALID-METHOD-ERROR",
		"UNWIND-PROTECT",
		"PROG2",
		"COMPILE-FILE",
		"MIN",
		"LOAD",
		"COMPLEX",
		"FLOAT-RADIX",
		"DECF",
		"COUNT",
		"FILE-LENGTH",
		"MUFFLE-WARNING",
		"ARRAYP",
		"NUNION",
		"ROW-MAJOR-AREF",
		"INTERACTIVE-STREAM-P",
		"FDEFINITION",
		"REMOVE-IF",
		"ATOM",
		"STRING-NOT-LESSP",
		"SET-DISPATCH-MACRO-CHARACTER",
		"NTHCDR",
		"LDIFF",
		"ERROR",
		"WITH-CONDITION-RESTARTS",
		"YES-OR-NO-P",
		"OUTPUT-STREAM-P",
		"ENOUGH-NAMESTRING",
		"MACHINE-TYPE",
		"ROTATEF",
		"MAKE-INSTANCE",
		"POSITION-IF-NOT",
		"GET-SETF-EXPANSION",
		"PPRINT-EXIT-IF-LIST-EXHAUSTED",
		"REQUIRE",
		"BIT",
		"CLEAR-INPUT",
		"MEMBER-IF",
		"TYPE-OF",
		"MULTIPLE-VALUE-LIST",
		"REVAPPEND",
		"TRANSLATE-LOGICAL-PATHNAME",
		"PACKAGE-USE-LIST",
		"BIT-EQV",
		"TIME",
		"ADD-METHOD",
		"MAKE-BROADCAST-STREAM",
		"THIRD",
		"MAKE-STRING-OUTPUT-STREAM",
		"CHAR-EQUAL",
		"BUTLAST",
		"PPRINT-TABULAR",
		"ROUND",
		"SHIFTF",
		"DOTIMES",
		"READTABLE-CASE",
		"GET-INTERNAL-RUN-TIME",
		"FILE-AUTHOR",
		"COPY-TREE",
		"ATAN",
		"SIGNAL",
		"REMF",
		"NUMERATOR",
		"READTABLEP",
		"SIMPLE-BIT-VECTOR-P",
		"SET-MACRO-CHARACTER",
		"WITH-HASH-TABLE-ITERATOR",
		"CAADAR",
		"CAADDR",
		"PACKAGE-NICKNAMES",
		"CAAR",
		"INITIALIZE-INSTANCE",
		"DEFCLASS",
		"BIT-NAND",
		"HASH-TABLE-REHASH-SIZE",
		"CERROR",
		"AND",
		"ABORT",
		"COND",
		"DEFPARAMETER",
		"DO-EXTERNAL-SYMBOLS",
		"POSITION",
		"FIND-METHOD",
		"ASIN",
		"CEILING",
		"PROCLAIM",
		"INTERSECTION",
		"BYTE-POSITION",
		"CADDDR",
		"BOUNDP",
		"REALPART",
		"DECLAIM",
		"CADR",
		"LOGEQV",
		"REPLACE",
		"SIGNUM",
		"RASSOC-IF-NOT",
		"REINITIALIZE-INSTANCE",
		"MERGE",
		"MAKE-INSTANCES-OBSOLETE",
		"CCASE",
		"NREVERSE",
		"REMOVE",
		"DIGIT-CHAR",
		"MACROLET",
		"ARRAY-DISPLACEMENT",
		"PPRINT-INDENT",
		"LOGNAND",
		"SET-SYNTAX-FROM-CHAR",
		"CHAR-NOT-EQUAL",
		"VALUES",
		"PUSH",
		"READ-BYTE",
		"FIND-CLASS",
		"MOD",
		"GETF",
		"REM",
		"SETF",
		"SUBST",
		"SYMBOL-VALUE",
		"VECTOR-POP",
		"1+",
		"WRITE",
		"CAAAAR",
		"RESTART-CASE",
		"PSETF",
		"BIT-AND",
		"GENSYM",
		"ELT",
		"DPB",
		"SUBSTITUTE-IF",
		"UNUSE-PACKAGE",
		"ASSOC-IF",
		"COMPILER-MACRO-FUNCTION",
		"SORT",
		"VECTORP",
		"APROPOS-LIST",
		"ACOSH",
		"COMPUTE-APPLICABLE-METHODS",
		"DO-SYMBOLS",
		"FIND-ALL-SYMBOLS",
		"LDB-TEST",
		"FIND-PACKAGE",
		"TAILP",
		"SOFTWARE-TYPE",
		"TYPEP",
		"NO-NEXT-METHOD",
		"CHAR-NOT-GREATERP",
		"IDENTITY",
		"EQUAL",
		"CONSTANTP",
		"CHAR>",
		"READ-CHAR-NO-HANG",
		"CHAR-INT",
		"READ-DELIMITED-LIST",
		"FOURTH",
		"MAKE-CONCATENATED-STREAM",
		"SYMBOL-MACROLET",
		"RESTART-NAME",
		"WITH-SIMPLE-RESTART",
		"IF",
		"INSPECT",
		"ALPHA-CHAR-P",
		"INVOKE-DEBUGGER",
		"NSUBSTITUTE",
		"CDAR",
		"RANDOM",
		"FIND-IF",
		"FTRUNCATE",
		"SEARCH",
		"PAIRLIS",
		"DIRECTORY",
		"CIS",
		"COUNT-IF-NOT",
		"NINTH",
		"RENAME-PACKAGE",
		"STRING",
		"PRINT-NOT-READABLE-OBJECT",
		"1-",
		"SETQ",
		"MACRO-FUNCTION",
		"REMOVE-DUPLICATES",
		"METHOD-QUALIFIERS",
		"DELETE-FILE",
		"CDDR",
		"MULTIPLE-VALUE-SETQ",
		"DEFSETF",
		"PATHNAME-DEVICE",
		"CHAR-NOT-LESSP",
		"ECHO-STREAM-INPUT-STREAM",
		"LOWER-CASE-P",
		"/=",
		"PROG1",
		"SQRT",
		"PROGN",
		"TAGBODY",
		"HASH-TABLE-REHASH-THRESHOLD",
		"ENSURE-DIRECTORIES-EXIST",
		"ENCODE-UNIVERSAL-TIME",
		"PACKAGE-NAME",
		"NUMBERP",
		"ARRAY-ROW-MAJOR-INDEX",
		"BIT-ANDC1",
		"CHAR-UPCASE",
		"UPGRADED-COMPLEX-PART-TYPE",
		"EXPORT",
		"DOCUMENTATION",
		"TANH",
		"STABLE-SORT",
		"UNEXPORT",
		"SIXTH",
		"COS",
		"PATHNAME-TYPE",
		"FLOATP",
		"FIFTH",
		"ARRAY-RANK",
		"NOT",
		"REMPROP",
		"MAPC",
		"PPRINT-TAB",
		"PPRINT-NEWLINE",
		"WITH-OUTPUT-TO-STRING",
		"SOME",
		"EQL",
		"DEFCONSTANT",
		"ATANH",
		"LOGANDC1",
		"NINTERSECTION",
		"RETURN-FROM",
		"CAAAR",
		"PATHNAME",
		"MISMATCH",
		"ASINH",
		"WRITE-BYTE",
		"FUNCTIONP",
		"LOGXOR",
		"COERCE",
		"CADDAR",
		"WITH-OPEN-FILE",
		"VALUES-LIST",
		"SUBSETP",
		"BIT-IOR",
		"SHADOW",
		"BIT-XOR",
		"SUBSTITUTE",
		"SYMBOL-FUNCTION",
		"RANDOM-STATE-P",
		"ZEROP",
		"ASH",
		"BIT-NOT",
		"CLASS-OF",
		"ENSURE-GENERIC-FUNCTION",
		"NSUBST",
		"RPLACA",
		"STREAM-ELEMENT-TYPE",
		"NSUBSTITUTE-IF",
		"DEFUN",
		"GET",
		"WITH-OPEN-STREAM",
		"PPRINT-FILL",
		"TYPE-ERROR-EXPECTED-TYPE",
		"SUBLIS",
		"UPGRADED-ARRAY-ELEMENT-TYPE",
		"INCF",
		"ADJUST-ARRAY",
		"NSET-EXCLUSIVE-OR",
		"ACONS",
		"PACKAGE-ERROR-PACKAGE",
		"NTH-VALUE",
		"REVERSE",
		"COUNT-IF",
		"FIND",
		"GET-MACRO-CHARACTER",
		"NSTRING-DOWNCASE",
		"DEFINE-COMPILER-MACRO",
		"FILL",
		"FUNCTION-KEYWORDS",
		"WRITE-STRING",
		"CHAR",
		"LOGICAL-PATHNAME",
		"NTH",
		"PATHNAME-VERSION",
		"KEYWORDP",
		"BIT-VECTOR-P",
		"BROADCAST-STREAM-STREAMS",
		"READ-LINE",
		"LISP-IMPLEMENTATION-TYPE",
		"CONSP",
		"MAKE-HASH-TABLE",
		"LOOP",
		"DENOMINATOR",
		"WITH-COMPILATION-UNIT",
		"PLUSP",
		"MAKE-RANDOM-STATE",
		"DESCRIBE",
		"CASE",
		"FRESH-LINE",
		"NCONC",
		"PROBE-FILE",
		"FILE-NAMESTRING",
		"MAKE-PATHNAME",
		"HASH-TABLE-P",
		"DEFINE-MODIFY-MACRO",
		"NO-APPLICABLE-METHOD",
		"EVERY",
		"RATIONAL",
		"EVENP",
		"FORMAT",
		"UNLESS",
		"MAKE-STRING-INPUT-STREAM",
		"TWO-WAY-STREAM-OUTPUT-STREAM",
		"SLOT-BOUNDP",
		"DRIBBLE",
		"STREAMP",
		"MACHINE-INSTANCE",
		"SYMBOLP",
		"FUNCALL",
		"COMPILED-FUNCTION-P",
		"STRING>",
		"STANDARD-CHAR-P",
		"WRITE-LINE",
		"LOGNOR",
		"SUBST-IF-NOT",
		"WITH-STANDARD-IO-SYNTAX",
		"ASSOC-IF-NOT",
		"FLOAT-DIGITS",
		"MAKE-SEQUENCE",
		"FUNCTION-LAMBDA-EXPRESSION",
		"NAME-CHAR",
		"COMPLEMENT",
		"NRECONC",
		"USE-VALUE",
		"STRING-GREATERP",
		"STRING<",
		"GENTEMP",
		"SEVENTH",
		"NSTRING-UPCASE",
		"SCHAR",
		"MAPCAR",
		"TYPECASE",
		"PATHNAME-DIRECTORY",
		"EQUALP",
		"LABELS",
		"DEFSTRUCT",
		"STRING=",
		"TREE-EQUAL",
		"FORMATTER",
		"MACROEXPAND-1",
		"RPLACD",
		"LOAD-LOGICAL-PATHNAME-TRANSLATIONS",
		"DEFPACKAGE",
		"STRING-CAPITALIZE",
		"STRING-NOT-EQUAL",
		"WITH-SLOTS",
		"WITH-SIMPLE-RESTART",
		"WITH-OUTPUT-TO-STRING",
		"WITH-OPEN-STREAM",
		"WITH-OPEN-FILE",
		"WITH-INPUT-FROM-STRING",
		"WITH-HASH-TABLE-ITERATOR",
		"WITH-COMPILATION-UNIT",
		"WITH-ADDED-METHODS",
		"WITH-ACCESSORS",
		"WHEN",
		"UNWIND-PROTECT",
		"UNLESS",
		"THROW",
		"THE",
		"TAGBODY",
		"SYMBOL-MACROLET",
		"SETQ",
		"SETF",
		"RETURN-FROM",
		"RETURN",
		"PUSHNEW",
		"PUSH",
		"PSETQ",
		"PSETF",
		"PROGV",
		"PROGN",
		"PROG2",
		"PROG1",
		"PROG*",
		"PROG",
		"PPRINT-LOGICAL-BLOCK",
		"OR",
		"NTH-VALUE",
		"MULTIPLE-VALUE-SETQ",
		"MULTIPLE-VALUE-PROG1",
		"MULTIPLE-VALUE-LIST",
		"MULTIPLE-VALUE-CALL",
		"MULTIPLE-VALUE-BIND",
		"MAPPING",
		"MAPCON",
		"MAPLIST",
		"MAPL",
		"MAPCAN",
		"MAPCAR",
		"MAPC",
		"MAPHASH",
		"MAP-INTO",
		"MAP",
		"MACROLET",
		"LOOP",
		"LOCALLY",
		"LET*",
		"LET",
		"FUNCTION",
		"LAMBDA",
		"LABELS",
		"INCF",
		"IGNORE-ERRORS",
		"HANDLER-CASE",
		"HANDLER-BIND",
		"GENERIC-LABELS",
		"GENERIC-FUNCTION",
		"GENERIC-FLET",
		"IF",
		"FLET",
		"EVAL-WHEN",
		"CTYPECASE",
		"ETYPECASE",
		"ECASE",
		"DO-SYMBOLS",
		"DOTIMES",
		"DOLIST",
		"DO-EXTERNAL-SYMBOLS",
		"DO-ALL-SYMBOLS",
		"DO*",
		"DO",
		"DESTRUCTURING-BIND",
		"DEFUN",
		"DEFMETHOD",
		"DEFGENERIC",
		"DEFCLASS",
		"DECF",
		"COND",
		"COMPILER-LET",
		"CCASE",
		"CATCH",
		"CASE",
		"BLOCK",
		"ASSERT",
		"AND"};
}
