package IDE.CodeEditor.Parser;

import IDE.CodeEditor.CodeElement;
import IDE.CodeEditor.CodeElementVector;
import IDE.CodeEditor.CodeLeafElement;
import IDE.CodeEditor.CodeLeafNewLine;
import IDE.CodeEditor.CodeLine;
import IDE.CodeEditor.Region;
import IDE.Configuration.Configuration;
import IDE.Explorer.DefinitionInfo;
import IDE.Explorer.Explorer;
import IDE.Help.HintInfo;
import IDE.Interaction.LispInteraction;
import IDE.LispSyntax.LispAnalyzerGen;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The LispParser serves
 *  - to detect the parentheses structure of Lisp source code
 *  - to determine the Lisp forms represented by parantheses
 *  - to find the opening and closing hook of a form
 *  - to find the opening hook where a Lisp Form begins
 *  - to create special Lisp elements (hooks, atoms, strings, delimeters, quotes, comments)
 *  - list of function, variable, class, type definitions
 *  - determine indention
 *  - to set correct hint information
 *  - indentation of code
 */

public class LispParser extends Parser {
    // Lisp definitions for searching
    private HashMap definitions = new HashMap();

    /**
     * The async flag is handed unchanged to Parser. cloneParser creates another instance the same
     * way, so a clone starts with an empty definitions map.
     */
    public LispParser(boolean async) {
        super(async);
   }

   /**
    * Adds every Definition value held in the definitions map to the caller's set. It is
    * synchronized like addDefinition, so on the same instance the map is not walked while
    * parseList is adding entries. How duplicates collapse depends on the ordering of the given
    * set.
    */
   public synchronized void buildDefinitionsList(SortedSet accumulatedDefinitions) {
        Iterator iter = definitions.values().iterator();

        while (iter.hasNext()) {
            accumulatedDefinitions.add(iter.next());
        }
   }

   /**
    * Return hint information for the given cursor position.
    */
   public synchronized HintInfo getHintInfo(int position) {
       // Only the outermost form around the cursor is parsed into this scratch vector, and the
       // list found there goes to getHintInfoBodyContext. Null means no hint: without a document,
       // outside any list, or when the form is neither a list nor #' of a list.
       CodeElementVector elements = new CodeElementVector();

       if (document == null) return null;

        CodeLeafElement leaf = document.getLeafAt(position);
        CodeLeafElement prevleaf = document.getLeafAt(position - 1);

        // A missing leaf is given separator 0, which isSeparator does not count as a separator.
        char leafseparator = leaf == null ? 0 : leaf.getSeparatorChar();
        char prevleafseparator = prevleaf == null ? 0 : prevleaf.getSeparatorChar();

        // Check if we must use previous atom because
        // the current leaf is non atom and second
        // the previous atom is an atom
        if (isSeparator(leafseparator) && !isSeparator(prevleafseparator)) {
            // When the cursor sits on a separator directly after an atom, for example right after
            // car in (car|), the atom to its left becomes the hinted leaf and the position moves
            // back one character into it.
            leaf = prevleaf;
            position--;
        }

        // Parsing starts from the outermost enclosing hook rather than the innermost one, so the
        // handlers see the operator of every enclosing list on the way down to the cursor.
        int ihook = findIndexEarliestOpeningHook(position);

        if (ihook >= 0) {
            // Each parse method appends exactly one element, so the form parsed from ihook is
            // index 0 of elements.
            parseElement(ihook, elements);
            if (elements.size() > 0 &&
                elements.codeElementAt(0) instanceof LispListElement) {
                LispListElement list = (LispListElement)elements.codeElementAt(0);
                // getPosition turns the character position into the index of the list element
                // under the cursor, and analyze runs before getElements is read. The same three
                // steps repeat wherever the code enters a #' function list.
                int indexElement = list.getPosition(position);
                list.analyze();
                return getHintInfoBodyContext(position, leaf, indexElement, list, list.getElements());
            } else if (elements.size() > 0 &&
                       elements.codeElementAt(0) instanceof LispFunctionElement) {
                // A form written as #'(...) is unwrapped so the hint comes from the list inside
                // it; any other #' target yields no hint.
                if (((LispFunctionElement) elements.codeElementAt(0)).getFunction()
                    instanceof LispListElement) {
                    LispListElement list = (LispListElement)((LispFunctionElement) elements.codeElementAt(0)).getFunction();
                    int indexElement = list.getPosition(position);
                    list.analyze();
                    return getHintInfoBodyContext(position, leaf, indexElement, list, list.getElements());
                }
                return null;
            } else return null;
        } else return null;
    }

    /**
     * Return hint information for the element at index pos of a list,
     * depending on the operator of the list.
     */
    private HintInfo getHintInfoBodyContext(int position, CodeLeafElement leaf, int pos, LispListElement list, CodeElementVector elements) {
        // Every handler below receives this HintInfo and either fills it or returns it with empty
        // hints, iHint -1 and a null leaf, which marks a context that has only a syntax
        // description.
        HintInfo info = new HintInfo();

        // empty list
        if (elements.size() == 0) {
            // For an empty list such as () every known function and macro is offered with the
            // first one selected. The syntax text belongs to that first name, or is empty when
            // there are no names.
            info.hints = getFunctionsAndMacros();
            info.iHint = 0;
            info.leaf = leaf;
            info.syntaxhint = (info.hints.length > 0) ? getSyntaxDescription(info.hints[0]) : "";
            return info;
        } else if (pos == 0 && elements.codeElementAt(0) instanceof LispAtomElement) {
            info.hints = getFunctionsAndMacros();
            info.iHint = search(info.hints, elements.codeElementAt(0).getString(document));
            info.leaf = leaf;
            info.syntaxhint = getSyntaxDescription(elements.codeElementAt(0).getString(document));
            if ((info.syntaxhint== null || info.syntaxhint.length() == 0)&& info.iHint < info.hints.length) {
                info.syntaxhint = getSyntaxDescription(info.hints[info.iHint]);
            }
            return info;
        } else if (elements.size() > 0 &&
                   elements.codeElementAt(0) instanceof LispFunctionElement) {
            // When the list's first element is #'(...), the hint comes from that inner list
            // instead, re-measured against the cursor.
            if (((LispFunctionElement) elements.codeElementAt(0)).getFunction()
                instanceof LispListElement) {
                list = (LispListElement)((LispFunctionElement) elements.codeElementAt(0)).getFunction();
                int indexElement = list.getPosition(position);
                list.analyze();
                return getHintInfoBodyContext(position, leaf, indexElement, list, list.getElements());
            }
            return null;
        }
        // first atom of the list
        if (pos == 0) {
            // Reaching here with pos 0 means the first element is not an atom, for example a list
            // in operator position, and no hint is given.
            return null;
        }
        if (elements.codeElementAt(0) instanceof LispAtomElement) {
            // Lower-casing makes DEFUN, Defun and defun choose the same handler; any atom operator
            // not matched below is treated as an ordinary function call by getHintInfoCall.
            String first = elements.codeElementAt(0).getString(document).toLowerCase();

            if ((first.compareTo("defun") == 0) || (first.compareTo("defmacro") == 0) ||
                (first.compareTo("defgeneric") == 0) || (first.compareTo("defmethod") == 0)) {
                return getHintInfoDef(info, position, leaf, pos, list, elements);
            } else if ((first.compareTo("case") == 0) || (first.compareTo("ccase") == 0) ||
                       (first.compareTo("ecase") == 0)) {
                return getHintInfoCase(info, position, leaf, pos, list, elements);
            } else if ((first.compareTo("defclass") == 0)) {
                return getHintInfoDefclass(info, position, leaf, pos, list, elements);
            } else if ((first.compareTo("lambda") == 0)) {
                return getHintInfoLambda(info, position, leaf, pos, list, elements);
            } else if ((first.compareTo("let") == 0) || (first.compareTo("let*") == 0) ||
                       (first.compareTo("do") == 0) || (first.compareTo("do*") == 0)) {
                return getHintInfoDoLet(info, position, leaf, pos, list, elements);
            } else if ((first.compareTo("cond") == 0)) {
                return getHintInfoCond(info, position, leaf, pos, list, elements);
            } else if ((first.compareTo("do-all-symbols") == 0) ||
                       (first.compareTo("do-external-symbols") == 0) ||
                       (first.compareTo("dolist") == 0) ||
                       (first.compareTo("dotimes") == 0) ||
                       (first.compareTo("do-symbols") == 0)) {
                return getHintInfoDoThing(info, position, leaf, pos, list, elements);
            } else if ((first.compareTo("subtypep") == 0)) {
                return getHintInfoSubtypep(info, position, leaf, pos, list, elements);
            } else if ((first.compareTo("coerce") == 0)) {
                return getHintInfoCoerce(info, position, leaf, pos, list, elements);
            } else if ((first.compareTo("typep") == 0)) {
                return getHintInfoTypep(info, position, leaf, pos, list, elements);
            } else if ((first.compareTo("handler-bind") == 0)) {
                return getHintInfoHandlerBind(info, position, leaf, pos, list, elements);
            } else if ((first.compareTo("handler-case") == 0)) {
                return getHintInfoHandlerCase(info, position, leaf, pos, list, elements);
            } else if ((first.compareTo("check-type") == 0)) {
                return getHintInfoCheckType(info, position, leaf, pos, list, elements);
            } else if ((first.compareTo("ctypecase") == 0)) {
                return getHintInfoCtypecase(info, position, leaf, pos, list, elements);
            } else if ((first.compareTo("etypecase") == 0)) {
                return getHintInfoEtypecase(info, position, leaf, pos, list, elements);
            } else if ((first.compareTo("make-condition") == 0)) {
                return getHintInfoMakeCondition(info, position, leaf, pos, list, elements);
            } else if ((first.compareTo("make-instance") == 0)) {
                return getHintInfoMakeInstance(info, position, leaf, pos, list, elements);
            } else {
                return getHintInfoCall(info, position, leaf, pos, list, elements);
            }
        } else {
            return null;
        }
    }

    private HintInfo getHintInfoCond(HintInfo info, int position, CodeLeafElement leaf,
                                     int pos, LispListElement list,
                                     CodeElementVector elements) {
        // element is null when pos equals the element count, as with the cursor right before the
        // closing hook. Clauses of cond are lists; only when the cursor is strictly inside one is
        // it handled as a call, so its test and forms get variable hints. Anywhere else only the
        // cond syntax text is returned.
        CodeElement element = pos < elements.size() ? elements.codeElementAt(pos):null;

        info.hints = new String[0];
        info.iHint = -1;
        info.syntaxhint = getSyntaxDescription("cond");
        info.leaf = null;

        // determine position of cursor within the cond definition
        if (isCoveredByList(position, element)) {
            CodeElementVector newelements = ((LispListElement) element).getElements();
            int newpos = ((LispListElement) element).getPosition(position);
            // Each descent sets the child's parent to the list it came from before recursing with
            // the child as the current list, which getVariables later receives.
            element.setParent(list);
            return getHintInfoCall(info, position, leaf, newpos,
                                   (LispListElement) element, newelements);
        }

        return info;
    }

    private HintInfo getHintInfoCase(HintInfo info, int position, CodeLeafElement leaf,
                                     int pos, LispListElement list,
                                     CodeElementVector elements) {
        // For case, ccase and ecase, position 1 is the key form and gets call-style hints. A
        // clause with the cursor inside it is handled as a call on that clause.
        String first = elements.codeElementAt(0).getString(document).toLowerCase();
        CodeElement element = pos < elements.size() ? elements.codeElementAt(pos):null;

        info.hints = new String[0];
        info.iHint = -1;
        info.syntaxhint = getSyntaxDescription(first);
        info.leaf = null;

        if (pos == 1) {
            return getHintInfoCall(info, position, leaf, pos, list, elements);
        } else if (isCoveredByList(position, element)) {
            CodeElementVector newelements = ((LispListElement) element).getElements();
            int newpos = ((LispListElement) element).getPosition(position);

            // Only the key position of the last clause offers T and otherwise. For example, in
            // (case x (1 a) (|)) the cursor is at index 0 of the final clause; earlier clauses
            // never get these two.
            if (pos + 1 == elements.size() && newpos == 0) {
                info.hints = new String[] {"T", "otherwise"};
                info.leaf = leaf;
                return info;
            }
            element.setParent(list);

            return getHintInfoCall(info, position, leaf, newpos,
                                   (LispListElement) element, newelements);
        }

        return info;
    }

    private HintInfo getHintInfoSubtypep(HintInfo info, int position, CodeLeafElement leaf,
                                         int pos, LispListElement list,
                                         CodeElementVector elements) {
        // Both arguments of subtypep, positions 1 and 2, are type specifiers, so they get
        // variables plus quoted type and class names; any other position falls back to call hints.
        String first = elements.codeElementAt(0).getString(document).toLowerCase();
        CodeElement element = pos < elements.size() ? elements.codeElementAt(pos):null;
        String elementstr = element==null ? "" : element.getString(document).toLowerCase();

        info.hints = new String[0];
        info.iHint = -1;
        info.syntaxhint = getSyntaxDescription(first);
        info.leaf = null;

        if (pos == 1 || pos == 2) {
            info.hints = getVariablesAndTypes(list);
            info.iHint = search(info.hints, elementstr);
            info.leaf = leaf;
            return info;
        } else {
            return getHintInfoCall(info, position, leaf, pos, list, elements);
        }
    }

    private HintInfo getHintInfoCoerce(HintInfo info, int position, CodeLeafElement leaf,
                                       int pos, LispListElement list,
                                       CodeElementVector elements) {
        // Only position 2, the result type of coerce, gets variables plus quoted types and
        // classes; position 1 and anything after it are hinted as a call.
        String first = elements.codeElementAt(0).getString(document).toLowerCase();
        CodeElement element = pos < elements.size() ? elements.codeElementAt(pos):null;
        String elementstr = element==null ? "" : element.getString(document).toLowerCase();

        info.hints = new String[0];
        info.iHint = -1;
        info.syntaxhint = getSyntaxDescription(first);
        info.leaf = null;

        if (pos == 2) {
            info.hints = getVariablesAndTypes(list);
            info.iHint = search(info.hints, elementstr);
            info.leaf = leaf;
            return info;
        } else {
            return getHintInfoCall(info, position, leaf, pos, list, elements);
        }
    }

    private HintInfo getHintInfoTypep(HintInfo info, int position, CodeLeafElement leaf,
                                      int pos, LispListElement list,
                                      CodeElementVector elements) {
        // As with coerce, position 2 holds the type. In (typep x 'po|) the candidates include
        // quoted deftype and defclass names, and the selection moves to the first one sorting at
        // or after 'po.
        String first = elements.codeElementAt(0).getString(document).toLowerCase();
        CodeElement element = pos < elements.size() ? elements.codeElementAt(pos):null;
        String elementstr = element==null ? "" : element.getString(document).toLowerCase();

        info.hints = new String[0];
        info.iHint = -1;
        info.syntaxhint = getSyntaxDescription(first);
        info.leaf = null;

        if (pos == 2) {
            info.hints = getVariablesAndTypes(list);
            info.iHint = search(info.hints, elementstr);
            info.leaf = leaf;
            return info;
        } else {
            return getHintInfoCall(info, position, leaf, pos, list, elements);
        }
    }

    private HintInfo getHintInfoHandlerBind(HintInfo info, int position, CodeLeafElement leaf,
                                            int pos, LispListElement list,
                                            CodeElementVector elements) {
        // Position 1 is the binding list ((type handler) ...), and two levels are entered: the
        // list itself, then the binding around the cursor. Index 0 of that binding offers
        // condition types matched against the cursor leaf. Later indexes are hinted as a body, so
        // a handler written as (lambda ...) reaches getHintInfoLambda. Forms after the binding
        // list are treated as a call.
        String first = elements.codeElementAt(0).getString(document).toLowerCase();
        CodeElement element = pos < elements.size() ? elements.codeElementAt(pos):null;
        int newpos;
        CodeElementVector newelements;
        CodeElement child;

        info.hints = new String[0];
        info.iHint = -1;
        info.syntaxhint = getSyntaxDescription(first);
        info.leaf = null;

        if (pos == 1) {
            if (isCoveredByList(position, element)) {
                newpos = ((LispListElement) element).getPosition(position);
                newelements = ((LispListElement) element).getElements();
                child = newpos < newelements.size() ? newelements.codeElementAt(newpos) : null;
                element.setParent(list);

                if (isCoveredByList(position, child)) {
                    newpos = ((LispListElement) child).getPosition(position);
                    newelements = ((LispListElement) child).getElements();
                    child.setParent(element);
                    if (newpos == 0) {
                        info.hints = getVariablesAndTypes(list);
                        info.iHint = search(info.hints, leaf.getString(document));
                        info.leaf = leaf;
                        return info;
                    } else {
                        return getHintInfoBodyContext(position, leaf, newpos,
                            (LispListElement) child,
                            newelements);
                    }
                } else {
                    return info;
                }
            } else {
                return info;
            }
        } else {
            return getHintInfoCall(info, position, leaf, pos, list, elements);
        }
    }

    private HintInfo getHintInfoHandlerCase(HintInfo info, int position, CodeLeafElement leaf,
                                            int pos, LispListElement list,
                                            CodeElementVector elements) {
        // Position 1 is the guarded expression and is hinted as a call. Each later clause is (type
        // (var) body...). Index 0 offers condition types, index 1 goes to getHintInfoLambdaContext
        // without lambda-list keywords, and higher indexes are hinted through
        // getHintInfoBodyContext on the clause.
        String first = elements.codeElementAt(0).getString(document).toLowerCase();
        CodeElement element = pos < elements.size() ? elements.codeElementAt(pos):null;
        int newpos;
        CodeElementVector newelements;

        info.hints = new String[0];
        info.iHint = -1;
        info.syntaxhint = getSyntaxDescription(first);
        info.leaf = null;

        if (pos == 1) {
            return getHintInfoCall(info, position, leaf, pos, list, elements);
        } else if (isCoveredByList(position, element)) {
            newpos = ((LispListElement) element).getPosition(position);
            newelements = ((LispListElement) element).getElements();

            if (newpos == 0) {
                info.hints = getVariablesAndTypes(list);
                info.iHint = search(info.hints, leaf.getString(document));
                info.leaf = leaf;
                return info;
            } else if (newpos == 1) {
                if (element instanceof LispListElement) {
                    element.setParent(list);
                    return getHintInfoLambdaContext(info, position, leaf, newpos,
                                                    (LispListElement) element, newelements, false);
                } else {
                    return info;
                }
            } else {
                element.setParent(list);
                return getHintInfoBodyContext(position, leaf, newpos,
                                              (LispListElement) element,
                                              newelements);
            }
        } else {
            return info;
        }
    }

    private HintInfo getHintInfoCheckType(HintInfo info, int position, CodeLeafElement leaf,
                                          int pos, LispListElement list,
                                          CodeElementVector elements) {
        // Position 2 of check-type is the type and gets variables plus quoted types and classes.
        // The place at position 1 and the optional string after the type are hinted as a call.
        String first = elements.codeElementAt(0).getString(document).toLowerCase();
        CodeElement element = pos < elements.size() ? elements.codeElementAt(pos):null;
        String elementstr = element==null ? "" : element.getString(document).toLowerCase();

        info.hints = new String[0];
        info.iHint = -1;
        info.syntaxhint = getSyntaxDescription(first);
        info.leaf = null;

        if (pos == 2) {
            info.hints = getVariablesAndTypes(list);
            info.iHint = search(info.hints, elementstr);
            info.leaf = leaf;
            return info;
        } else {
            return getHintInfoCall(info, position, leaf, pos, list, elements);
        }
    }

    private HintInfo getHintInfoCtypecase(HintInfo info, int position, CodeLeafElement leaf,
                                          int pos, LispListElement list,
                                          CodeElementVector elements) {
        // Position 1, the key place, is hinted as a call. Each clause is (type form...): its index
        // 0 offers types matched against the cursor leaf, and later indexes go through
        // getHintInfoBodyContext on the clause.
        String first = elements.codeElementAt(0).getString(document).toLowerCase();
        CodeElement element = pos < elements.size() ? elements.codeElementAt(pos):null;
        int newpos;
        CodeElementVector newelements;

        info.hints = new String[0];
        info.iHint = -1;
        info.syntaxhint = getSyntaxDescription(first);
        info.leaf = null;

        if (pos <= 1) {
            return getHintInfoCall(info, position, leaf, pos, list, elements);
        } else if (isCoveredByList(position, element)) {
            newpos = ((LispListElement) element).getPosition(position);
            newelements = ((LispListElement) element).getElements();
            element.setParent(list);

            if (newpos == 0) {
                info.hints = getVariablesAndTypes(list);
                info.iHint = search(info.hints, leaf.getString(document));
                info.leaf = leaf;
                return info;
            } else {
                return getHintInfoBodyContext(position, leaf, newpos,
                                              (LispListElement) element,
                                              newelements);
            }
        } else {
            return info;
        }
    }

    private HintInfo getHintInfoEtypecase(HintInfo info, int position, CodeLeafElement leaf,
                                          int pos, LispListElement list,
                                          CodeElementVector elements) {
        // Same clause handling as getHintInfoCtypecase, step for step.
        String first = elements.codeElementAt(0).getString(document).toLowerCase();
        CodeElement element = pos < elements.size() ? elements.codeElementAt(pos):null;
        int newpos;
        CodeElementVector newelements;

        info.hints = new String[0];
        info.iHint = -1;
        info.syntaxhint = getSyntaxDescription(first);
        info.leaf = null;

        if (pos <= 1) {
            return getHintInfoCall(info, position, leaf, pos, list, elements);
        } else if (isCoveredByList(position, element)) {
            newpos = ((LispListElement) element).getPosition(position);
            newelements = ((LispListElement) element).getElements();
            element.setParent(list);

            if (newpos == 0) {
                info.hints = getVariablesAndTypes(list);
                info.iHint = search(info.hints, leaf.getString(document));
                info.leaf = leaf;
                return info;
            } else {
                return getHintInfoBodyContext(position, leaf, newpos,
                                              (LispListElement) element,
                                              newelements);
            }
        } else {
            return info;
        }
    }

    private HintInfo getHintInfoMakeCondition(HintInfo info, int position, CodeLeafElement leaf,
                                              int pos, LispListElement list,
                                              CodeElementVector elements) {
        // Position 1 names the condition type and gets variables plus quoted types and classes;
        // the initargs after it are hinted as a call.
        String first = elements.codeElementAt(0).getString(document).toLowerCase();
        CodeElement element = pos < elements.size() ? elements.codeElementAt(pos):null;
        String elementstr = element==null ? "" : element.getString(document).toLowerCase();

        info.hints = new String[0];
        info.iHint = -1;
        info.syntaxhint = getSyntaxDescription(first);
        info.leaf = null;

        if (pos == 1) {
            info.hints = getVariablesAndTypes(list);
            info.iHint = search(info.hints, elementstr);
            info.leaf = leaf;
            return info;
        } else {
            return getHintInfoCall(info, position, leaf, pos, list, elements);
        }
    }

    private HintInfo getHintInfoMakeInstance(HintInfo info, int position, CodeLeafElement leaf,
                                             int pos, LispListElement list,
                                             CodeElementVector elements) {
        // At position 1 every defclass name of the file is offered with a leading quote, matching
        // a quoted class argument such as (make-instance 'point).
        String first = elements.codeElementAt(0).getString(document).toLowerCase();
        CodeElement element = pos < elements.size() ? elements.codeElementAt(pos):null;
        String elementstr = element==null ? "" : element.getString(document).toLowerCase();

        info.hints = new String[0];
        info.iHint = -1;
        info.syntaxhint = getSyntaxDescription(first);
        info.leaf = null;

        if (pos == 1) {
            info.hints = getQuotedClasses();
            info.iHint = search(info.hints, elementstr);
            info.leaf = leaf;
            return info;
        } else {
            return getHintInfoCall(info, position, leaf, pos, list, elements);
        }
    }

    private HintInfo getHintInfoDoThing(HintInfo info, int position, CodeLeafElement leaf,
                                          int pos, LispListElement list,
                                          CodeElementVector elements) {
        // For dolist, dotimes and the do-symbols family, position 1 is the spec list (var form
        // ...). Index 0 of that list, the variable being bound, gets no hints. Later indexes are
        // hinted through getHintInfoBodyContext on the spec, so its list or count form gets call
        // hints. Positions after the spec are hinted as a call.
        String first = elements.codeElementAt(0).getString(document).toLowerCase();
        CodeElement element = pos < elements.size() ? elements.codeElementAt(pos):null;
        int newpos;
        CodeElementVector newelements;

        info.hints = new String[0];
        info.iHint = -1;
        info.syntaxhint = getSyntaxDescription(first);
        info.leaf = null;

        if (pos == 1) {
            if (isCoveredByList(position, element)) {
                newpos = ((LispListElement) element).getPosition(position);
                newelements = ((LispListElement) element).getElements();
                if (newpos == 0) {
                    return info;
                } else {
                    element.setParent(list);
                    return getHintInfoBodyContext(position, leaf, newpos,
                                                  (LispListElement) element,
                                                  newelements);
                }
            } else {
                return info;
            }
        } else {
            return getHintInfoCall(info, position, leaf, pos, list, elements);
        }
    }

    private HintInfo getHintInfoDoLet(HintInfo info, int position, CodeLeafElement leaf,
                                      int pos, LispListElement list,
                                      CodeElementVector elements) {
         // For let and let*, position 1 is the binding list and goes to getHintInfoLambdaContext
         // without lambda keywords. do and do* use the same path for their variable specs, and at
         // position 2 their end clause (test result...) is entered so that a sublist inside it is
         // hinted as a body.
         String first = elements.codeElementAt(0).getString(document).toLowerCase();
         CodeElement element = pos < elements.size() ? elements.codeElementAt(pos):null;
         int newpos;
         CodeElementVector newelements;
         CodeElement child;

         info.hints = new String[0];
         info.iHint = -1;
         info.syntaxhint = getSyntaxDescription(first);
         info.leaf = null;

         if (pos == 1) {
            if (isCoveredByList(position, element)) {
                 newpos = ((LispListElement) element).getPosition(position);
                 newelements = ((LispListElement) element).getElements();

                 // The parent given to the binding list differs: for let* and do* it is the form
                 // itself, and for let and do it is the form's own parent, in step with sequential
                 // versus parallel binding.
                 if (first.compareTo("do*") == 0 || first.compareTo("let*") == 0) {
                     element.setParent(list);
                 } else {
                     element.setParent(list.getParent());
                 }
                 return getHintInfoLambdaContext(info, position, leaf, newpos,
                                                 (LispListElement) element, newelements, false);
             } else {
                 return info;
             }
        } else if (pos == 2 && (first.compareTo("do") == 0 ||
                                first.compareTo("do*") == 0)) {
            if (isCoveredByList(position, element)) {
                newpos = ((LispListElement) element).getPosition(position);
                newelements = ((LispListElement) element).getElements();
                element.setParent(list);

                child = newpos < newelements.size() ? newelements.codeElementAt(newpos) : null;
                if (isCoveredByList(position, child)) {
                    child.setParent(element);
                    newpos = ((LispListElement) child).getPosition(position);
                    newelements = ((LispListElement) child).getElements();
                    return getHintInfoBodyContext(position, leaf, newpos,
                                                  (LispListElement) child,
                                                  newelements);
                } else {
                    return info;
                }
            } else {
                return info;
            }
        } else {
            return getHintInfoCall(info, position, leaf, pos, list, elements);
        }
    }

    private HintInfo getHintInfoCall(HintInfo info, int position, CodeLeafElement leaf,
                              int pos, LispListElement list,
                              CodeElementVector elements) {
        // An empty list has nothing to hint. Otherwise a sublist around the cursor is entered and
        // a #'(...) at the cursor is unwrapped. An atom, or nothing, under the cursor gets the
        // variables visible from list with the operator's syntax text, so (foo ba|) selects the
        // first variable sorting at or after "ba".
        if (elements.size() == 0) return info;
        String first = elements.codeElementAt(0).getString(document).toLowerCase();
        CodeElement element = pos < elements.size() ? elements.codeElementAt(pos):null;
        String elementstr = element==null ? "" : element.getString(document).toLowerCase();
        int newpos;
        CodeElementVector newelements;

        // check for sublist
        if (isCoveredByList(position, element)) {
            newpos = ((LispListElement) element).getPosition(position);
            newelements = ((LispListElement) element).getElements();
            element.setParent(list);
            return getHintInfoBodyContext(position, leaf, newpos,
                                          (LispListElement) element,
                                          newelements);
        } else if (element instanceof LispFunctionElement) {
            if (((LispFunctionElement) element).getFunction() instanceof LispListElement) {
                list = (LispListElement) ((LispFunctionElement) element).getFunction();
                int indexElement = list.getPosition(position);
                list.analyze();
                return getHintInfoBodyContext(position, leaf, indexElement,
                                              list, list.getElements());
            }
            return null;
        } else {
            info.hints = getVariables(list);
            info.iHint = search(info.hints, elementstr);
            info.leaf = leaf;
            info.syntaxhint = getSyntaxDescription(first);
            return info;
        }
    }

    private HintInfo getHintInfoDef(HintInfo info, int position, CodeLeafElement leaf,
                               int pos, LispListElement list,
                               CodeElementVector elements) {
        String first = elements.codeElementAt(0).getString(document).toLowerCase();
        CodeElement element = pos < elements.size() ? elements.codeElementAt(pos):null;
        // codeelement (-> leaf) which is immediately at the right of the cursor,
        // element (-> string) is the complete atom (cursor can be in between)
        String elementstr = element==null ? "" : element.getString(document).toLowerCase();
        int newpos;
        CodeElementVector newelements;

        // For defun, defmacro, defgeneric and defmethod, position 1 is the name being defined. Its
        // candidates are the names getUndefinedCallers finds called in the file but neither
        // defined there nor builtin.
        if (pos == 1) {
            info.hints = getUndefinedCallers(getFunctionsAndMacros());
            info.iHint = search(info.hints, elementstr);
            info.leaf = leaf;
            info.syntaxhint = getSyntaxDescription(first);
            return info;
        } else if (pos == 2) {
            info.hints = new String[0];
            info.iHint = -1;
            info.leaf = null;
            info.syntaxhint = getSyntaxDescription(first);

            if (element instanceof LispListElement) {
                newpos = ((LispListElement) element).getPosition(position);
                newelements = ((LispListElement) element).getElements();
                element.setParent(list);
                return getHintInfoLambdaContext(info, position, leaf, newpos,
                                                (LispListElement) element, newelements, true);
            } else {
                return info;
            }
        } else {
            // check sublist
            if (isCoveredByList(position, element)) {
                // Body forms are handled like a call's arguments. A sublist around the cursor is
                // entered, and a #'(...) is unwrapped with its parent set to this definition. A
                // #'name offers functions, meaning builtins and defun, defgeneric and defmethod
                // names but no macros, selected by the name after #'. A bare atom is completed
                // from the variables visible from this list.
                newpos = ((LispListElement) element).getPosition(position);
                newelements = ((LispListElement) element).getElements();
                element.setParent(list);
                return getHintInfoBodyContext(position, leaf, newpos,
                                              (LispListElement) element,
                                              newelements);
            } else if (element instanceof LispFunctionElement) {
                if (((LispFunctionElement) element).getFunction() instanceof LispListElement) {
                    LispListElement function =
                       (LispListElement) ((LispFunctionElement) element).getFunction();
                    int indexElement = function.getPosition(position);
                    function.setParent(list);
                    function.analyze();
                    return getHintInfoBodyContext(position, leaf, indexElement,
                                                  function, function.getElements());
                } else {
                    info.hints = getFunctions();
                    info.iHint = search(info.hints,
                       ((LispFunctionElement) element).getFunction().getString(document).toLowerCase());
                    info.leaf = leaf;
                    info.syntaxhint = getSyntaxDescription(first);
                    return info;
                }
            } else {
                info.hints = getVariables(list);
                info.iHint = search(info.hints, elementstr);
                info.leaf = leaf;
                info.syntaxhint = getSyntaxDescription(first);
                return info;
            }
        }
    }

    private HintInfo getHintInfoDefclass(HintInfo info, int position, CodeLeafElement leaf,
                                  int pos, LispListElement list,
                                  CodeElementVector elements) {
        // defclass hints by position. Position 1, the new class name, gets nothing; position 2,
        // the superclass list, offers the file's other classes; position 3, the slot list, goes
        // two levels down into a slot spec. Beyond 3, class options such as (:documentation ...)
        // offer option keywords at index 0.
        String first = elements.codeElementAt(0).getString(document).toLowerCase();
        CodeElement element = pos < elements.size() ? elements.codeElementAt(pos):null;
        String elementstr = element==null ? "" : element.getString(document).toLowerCase();
        int newpos;
        CodeElementVector newelements;
        CodeElement child;
        String childstr;

        info.hints = new String[0];
        info.iHint = -1;
        info.syntaxhint = getSyntaxDescription(first);
        info.leaf = null;

        if (pos == 1) {
            return info;
        } else if (pos == 2) {
            if (isCoveredByList(position, element)) {
                newpos = ((LispListElement) element).getPosition(position);
                newelements = ((LispListElement) element).getElements();
                // The class name at index 1 is excluded, so a class is not offered as its own
                // superclass. The selection follows the element under the cursor inside the
                // superclass list, or "" past its end.
                elementstr = newpos < newelements.size() ? newelements.codeElementAt(newpos).getString(document):"";
                info.hints = getClasses(elements.codeElementAt(1).getString(document));
                info.iHint = search(info.hints, elementstr);
                info.leaf = leaf;
                return info;
            } else {
                return info;
            }
        } else if (pos == 3) {
            if (isCoveredByList(position, element)) {
                newpos = ((LispListElement) element).getPosition(position);
                newelements = ((LispListElement) element).getElements();
                child = newpos < newelements.size() ? newelements.codeElementAt(newpos):null;
                // Inside a slot spec like (x :initform (make-foo) :type integer), the name sits at
                // index 0 and options and values alternate after it. Odd indexes offer slot option
                // keywords. An even index whose value is a list around the cursor, here
                // (make-foo), is hinted as a call, and other even indexes get nothing.
                if (isCoveredByList(position, child)) {
                    newpos = ((LispListElement) child).getPosition(position);
                    newelements = ((LispListElement) child).getElements();
                    child = newpos < newelements.size() ? newelements.codeElementAt(newpos):null;
                    childstr = child==null ? "" : child.getString(document);
                    if (newpos == 0) {
                        return info;
                    } else if (newpos % 2 == 0 && isCoveredByList(position, child)) {
                        return getHintInfoCall(info, position, leaf, newpos,
                                               (LispListElement) child, newelements);
                    } else if (newpos % 2 == 0) {
                        return info;
                    } else {
                        info.hints = new String[] { ":reader", ":writer", ":accessor",
                                                    ":allocation", ":initarg", ":initform",
                                                    ":type", ":documentation"};
                        info.iHint = search(info.hints, childstr);
                        info.leaf =  leaf;
                        return info;
                    }
                } else {
                    return info;
                }
            } else {
                return info;
            }
        } else if (pos > 3) {
            // Beyond the slot list each class option is a list: its index 0 offers
            // :default-initargs, :documentation or :metaclass, and the rest of the option gets no
            // hints.
            if (isCoveredByList(position, element)) {
                newpos = ((LispListElement) element).getPosition(position);
                newelements = ((LispListElement) element).getElements();
                child = newpos < newelements.size() ? newelements.codeElementAt(newpos):null;
                childstr = child==null ? "" : child.getString(document);
                if (newpos == 0) {
                    info.hints = new String[] { ":default-initargs", ":documentation", ":metaclass"};
                    info.iHint = search(info.hints, childstr);
                    info.leaf =  leaf;
                    return info;
                } else {
                    return info;
                }
            } else {
                return info;
            }
        } else {
            return info;
        }
    }

    private HintInfo getHintInfoLambda(HintInfo info, int position, CodeLeafElement leaf,
                                  int pos, LispListElement list,
                                  CodeElementVector elements) {
        // For lambda, position 1 is the lambda list, entered with the & keywords enabled; later
        // positions are body forms treated exactly as in getHintInfoDef, including #'name.
        String first = elements.codeElementAt(0).getString(document).toLowerCase();
        CodeElement element = pos < elements.size() ? elements.codeElementAt(pos):null;
        String elementstr = element==null ? "" : element.getString(document).toLowerCase();
        int newpos;
        CodeElementVector newelements;

         if (pos == 1) {
             info.hints = new String[0];
             info.iHint = -1;
             info.leaf = null;
             info.syntaxhint = getSyntaxDescription(first);
             if (element instanceof LispListElement) {
                 newpos = ((LispListElement) element).getPosition(position);
                 newelements = ((LispListElement) element).getElements();
                 element.setParent(list);
                 return getHintInfoLambdaContext(info, position, leaf, newpos, (LispListElement) element,
                                                 newelements, true);
             } else {
                 return info;
             }
        } else {
            // check sublist
            if (isCoveredByList(position, element)) {
                newpos = ((LispListElement) element).getPosition(position);
                newelements = ((LispListElement) element).getElements();
                element.setParent(list);
                return getHintInfoBodyContext(position, leaf, newpos,
                                              (LispListElement) element,
                                              newelements);
            } else if (element instanceof LispFunctionElement) {
                if (((LispFunctionElement) element).getFunction() instanceof LispListElement) {
                    LispListElement function =
                       (LispListElement) ((LispFunctionElement) element).getFunction();
                       int indexElement = function.getPosition(position);
                       function.setParent(list);
                       function.analyze();
                       return getHintInfoBodyContext(position, leaf, indexElement,
                                                     function, function.getElements());
                } else {
                    info.hints = getFunctions();
                    info.iHint = search(info.hints,
                       ((LispFunctionElement) element).getFunction().getString(document).toLowerCase());
                    info.leaf = leaf;
                    info.syntaxhint = getSyntaxDescription(first);
                    return info;
                }
            } else {
                info.hints = getVariables(list);
                info.iHint = search(info.hints, elementstr);
                info.leaf = leaf;
                info.syntaxhint = getSyntaxDescription(first);
                return info;
            }
        }
    }

    /**
     * Handles a parameter or binding list, passed in as list. Past its last element, or on an
     * element that is not a list around the cursor, the & keywords are offered with the first
     * selected, but only when lambdalist is true. Inside a sublist such as (x (compute)), only
     * index 1, the init form, is considered, and only when it is itself a list around the cursor
     * is it hinted as a body. Every other case returns info unchanged.
     */
    private HintInfo getHintInfoLambdaContext(HintInfo info, int position,
                                              CodeLeafElement leaf,
                                              int pos,
                                              LispListElement list,
                                              CodeElementVector elements,
                                              boolean lambdalist) {
        CodeElement element;
        CodeElementVector newelements;
        int newpos;

        if (pos < elements.size()) {
            element = elements.codeElementAt(pos);
        } else {
            if (lambdalist) {
                info.hints = new String[] {"&allow-other-keys", "&aux", "&key",
                                           "&optional", "&rest"};
                info.leaf = leaf;
                info.iHint = 0;
            }
            return info;
        }

        if (isCoveredByList(position, element)) {
            newpos = ((LispListElement) element).getPosition(position);
            if (newpos == 1) {
                newelements = ((LispListElement) element).getElements();
                if (newpos < newelements.size()) {
                    element = newelements.codeElementAt(newpos);
                } else {
                    return info;
                }
                if (isCoveredByList(position, element)) {
                    newelements = ((LispListElement) element).getElements();
                    newpos = ((LispListElement) element).getPosition(position);
                    element.setParent(list);
                    return getHintInfoBodyContext(position, leaf, newpos,
                                                  (LispListElement) element,
                                                  newelements);
                } else {
                    return info;
                }
            } else {
                return info;
            }
        } else {
            if (lambdalist) {
                info.hints = new String[] {"&allow-other-keys", "&aux", "&key",
                                           "&optional", "&rest"};
                info.leaf = leaf;
                info.iHint = 0;
            }
            return info;
        }
    }

    /**
     * True only for a list whose bounds strictly contain position. For a list at begin 10 and end
     * 15 that is positions 11 to 14, so a cursor just before the opening hook counts as outside,
     * while one before the closing hook, at end() - 1, is inside.
     */
    private boolean isCoveredByList(int position, CodeElement element) {
         return element != null && element instanceof LispListElement &&
                element.begin() < position && position < element.end();
    }

    /**
     * @param pos a position in the document
     * @return the leaf index of the outermost opening hook whose list contains pos,
     * or -1 if there is none
     */
    private int findIndexEarliestOpeningHook(int pos) {
        // Starts from the innermost list around pos; region.begin is the opening hook's offset and
        // region.end the closing hook's offset.
        Region region = findHooks(pos);
        int iopen = region == null ? -1 : region.begin;
        int iclose = region == null ? -1 : region.end;

        // Each pass looks at the character just before the current opening hook, whose innermost
        // list is the next one out, and widens while that list still contains pos. A list starting
        // at offset 0 ends the loop without being adopted: in (a (b c)) with pos inside (b c), the
        // lookup at offset 2 finds the outer list at 0 and stops, leaving it to the check below.
        while ((region = findHooks(iopen - 1)) != null && region != null &&
               region.begin != 0 && region.begin <= pos && pos <= region.end) {
               iopen = region.begin;
               iclose = region.end;
        }

        // Returns the leaf index of the form at offset 0 when it contains pos, otherwise that of
        // the widest list adopted. It returns -1 when pos lies outside it, which includes
        // findHooks failing at the start with iopen and iclose left at -1.
        if (region != null && region.begin == 0 && 0 <= pos && pos <= region.end) {
            return document.getIndexLeafAt(0);
        } else if (iopen <= pos && pos <= iclose) {
            return document.getIndexLeafAt(iopen);
        } else {
            return -1;
        }
    }

    /**
     * Candidate names for an operator: builtin keywords from LispAnalyzerGen plus the defgeneric,
     * defmethod, defun and defmacro names Explorer reports for this file, all lower-cased. The
     * TreeSet removes duplicates and keeps the array sorted, which the binary search in search
     * needs.
     */
    private String[] getFunctionsAndMacros() {
        TreeSet result = new TreeSet();
        String[] buildins = LispAnalyzerGen.getLispKeywords();
        File file = document.getFile();
        DefinitionInfo[] definitions = Explorer.getDefinitionInfos(
                       file, new String[] {"defgeneric", "defmethod", "defun", "defmacro"});

        for (int i = 0; i < buildins.length; i++) {
            result.add(buildins[i].toLowerCase());
        }
        for (int i = 0; i < definitions.length; i++) {
            result.add(definitions[i].name.toLowerCase());
        }

        Iterator iter = result.iterator();
        String[] functionsandmacros = new String[result.size()];
        int i = 0;
        while (iter.hasNext()) {
            functionsandmacros[i] = (String) iter.next();
            i++;
        }
        return functionsandmacros;
    }


    /**
     * Same as getFunctionsAndMacros but without defmacro names; used where a name follows #'.
     */
    private String[] getFunctions() {
        TreeSet result = new TreeSet();
        String[] buildins = LispAnalyzerGen.getLispKeywords();
        File file = document.getFile();
        DefinitionInfo[] definitions = Explorer.getDefinitionInfos(
                       file, new String[] {"defgeneric", "defmethod", "defun"});

        for (int i = 0; i < buildins.length; i++) {
            result.add(buildins[i].toLowerCase());
        }
        for (int i = 0; i < definitions.length; i++) {
            result.add(definitions[i].name.toLowerCase());
        }

        Iterator iter = result.iterator();
        String[] functions = new String[result.size()];
        int i = 0;
        while (iter.hasNext()) {
            functions[i] = (String) iter.next();
            i++;
        }
        return functions;
    }

    /**
     * Variable candidates are those getAllVariables reports for the list plus the file's
     * defparameter, defconstant and defvar names.
     */
    private String[] getVariables(LispListElement list) {
        return getDefinitionsAndVariables(list,
                     new String[] {"defparameter", "defconstant", "defvar"});
    }

    /**
     * Adds the file's deftype and defclass names to the variable candidates;
     * getDefinitionsAndVariables writes those two kinds with a leading quote.
     */
    private String[] getVariablesAndTypes(LispListElement list) {
        return getDefinitionsAndVariables(list,
                     new String[] {"defparameter", "defconstant", "defvar", "deftype", "defclass"});
    }

    /**
     * Every defclass name Explorer finds for this file except classname itself, compared
     * case-sensitively and kept in Explorer's order.
     */
    private String[] getClasses(String classname) {
        DefinitionInfo defs[] =
            Explorer.getDefinitionInfos(document.getFile(), new String[] { "defclass" });
        Vector temp = new Vector();
        int m;
        for(int i = 0; i < defs.length; i++) {
            if(defs[i].name.compareTo(classname) != 0)
                temp.add(defs[i].name);
        }
        String[] hints = new String[m = temp.size()];
        for(int i = 0; i < m; i++)
            hints[i] = (String)temp.elementAt(i);
        return hints;
    }

    /**
     * Each defclass name prefixed with a quote, so point becomes 'point, in Explorer's order.
     */
    private String[] getQuotedClasses() {
        DefinitionInfo defs[] =
            Explorer.getDefinitionInfos(document.getFile(), new String[] { "defclass" });
        String[] hints = new String[defs.length];
        for(int i = 0; i < hints.length; i++)
            hints[i] = new StringBuffer().append('\'').append(defs[i].name).toString();
        return hints;
    }

    /**
     * Merges the text of each variable element getAllVariables returns for list with the file's
     * definitions of the given types. Type and class names get a leading quote so they line up
     * with a quoted type argument like 'point. The TreeSet sorts the strings and keeps one copy of
     * a name that is both bound locally and defined in the file.
     */
    private String[] getDefinitionsAndVariables(LispListElement list, String[] types) {
        TreeSet hintset = new TreeSet();
        Vector variables = list.getAllVariables();
        int m = variables.size();
        for (int i = 0; i < m; i++) {
            hintset.add(((CodeElement) variables.elementAt(i)).getString(document));
        }
        DefinitionInfo[] definitions = Explorer.getDefinitionInfos(
                     document.getFile(), types);
        for (int i = 0; i < definitions.length; i++) {
            if( definitions[i].type.compareTo("deftype") == 0 ||
                definitions[i].type.compareTo("defclass") == 0)
                hintset.add(new StringBuffer().append('\'').append(definitions[i].name).toString());
            else
                hintset.add(definitions[i].name);
        }
        String[] hints = new String[hintset.size()];
        Iterator iter = hintset.iterator();
        int i = 0;
        while (iter.hasNext()) {
            hints[i] = (String) iter.next();
            i++;
        }
        return hints;
    }

    /**
     * Returns the index of key after lower-casing it, or the insertion point when key is absent:
     * binarySearch gives -(insertion) - 1, and Math.abs(pos) - 1 turns that back. With {"car",
     * "cdr", "cons"} and key "cd", binarySearch returns -2 and the result is 1, selecting "cdr"; a
     * key after every entry yields strings.length.
     */
    private int search(String[] strings, String key) {
        key = key.toLowerCase();
        int pos = Arrays.binarySearch(strings, key);
        return pos >= 0 ? pos : Math.abs(pos) - 1;
    }

    /**
     * Searches for references in the current file which are neither defined nor builtin.
     */
   private String[] getUndefinedCallers(String[] defined) {
       // Walks the top-level elements of the inherited elements field and lets each list add the
       // calls it finds that are not in defined; the TreeSet returns them sorted without
       // duplicates.
       TreeSet undefined = new TreeSet();
       int m = elements.size();
       for (int i = 0; i < m; i++) {
            if (elements.codeElementAt(i) instanceof LispListElement) {
                ((LispListElement)elements.codeElementAt(i)).updateUndefinedCallers(document,
                                                                                    undefined,
                                                                                    defined);
            }
        }
        String[] result = new String[undefined.size()];
        Iterator iter = undefined.iterator();
        int i = 0;
        while (iter.hasNext()) {
            result[i] = (String) iter.next();
            i++;
        }
        return result;
    }

    public String getSyntaxDescription(String name) {
        return LispInteraction.getSyntaxDescription(name);
    }

    /**
     * Places a chosen hint according to the leaf under the cursor. On an opening hook at offset b
     * the hint goes right after it: for b = 5 and "car" the text is inserted at 6 and the cursor
     * lands at 9. On a closing hook it goes before the hook, and on an atom the whole leaf from b
     * to e is replaced. In each case the cursor ends after the hint.
     */
    public void replaceLeafByHint(CodeLeafElement leaf, String hint) {
        int b = leaf.begin();
        int e = leaf.end();

        if (leaf.getSeparatorChar() == '(') {
            document.getCodeEditor().insertStringAt(hint, b + 1);
            document.getCodeEditor().cursor.setCursor(b + hint.length() + 1);
        } else if (leaf.getSeparatorChar() == ')') {
            document.getCodeEditor().insertStringAt(hint, b);
            document.getCodeEditor().cursor.setCursor(b + hint.length());
        } else {
            document.getCodeEditor().replace(b, e - b, hint);
            document.getCodeEditor().cursor.setCursor(b + hint.length());
        }
    }

    /**
     * A missing name leaf is ignored. Entries are keyed by leaf, so re-parsing the same leaf
     * object replaces its entry instead of adding one.
     */
    private synchronized void addDefinition(String type, CodeLeafElement leaf) {
        if (leaf != null) {
            definitions.put(leaf, new Definition(type, leaf.getString(document), leaf));
        }
    }
    
    public Parser cloneParser(boolean async) {
        return new LispParser(async);
    }

    /**
     * Returns the column for the line containing pos, measured from the enclosing opening hook and
     * the form's operator.
     */
    public int spacesForIndentation(int pos) {
        CodeLine line = document.getLineAt(pos);

        if (line == null) return 0;

        int beginline = line.begin();
        if (beginline == 0) return 0;

        int m = leafs.size();
        int ileaf = document.getIndexLeafAt(line.begin());
        // ileaf is the first leaf of the line; -1 or 0 leaves no earlier leaf to align with, so
        // the line goes to column 0.
        if (ileaf == -1 || ileaf == 0) return 0;
        int ihook = findIndexOpeningHook(ileaf);
        int ileafafterhook;

        // If the line starts with an opening hook, the list found is the one that hook opens, so
        // the search repeats from the leaf before it to reach the enclosing list.
        if (ihook == ileaf) ihook = findIndexOpeningHook(ileaf - 1);
        if (ihook < 0) return 0;

        // ileafafterhook becomes the first non-whitespace leaf after the hook, normally the
        // operator. If it does not come before the line's first leaf, nothing precedes the line
        // inside the list, and the line gets one column past the hook.
        ileafafterhook = ihook + 1;
        while (ileafafterhook < m &&
               isWhiteSpace(leafs.leafAt(ileafafterhook).getSeparatorChar())) {
               ileafafterhook++;
        }

        if (ileafafterhook >= ileaf)
            return charsBefore(ihook) + 1;

        CodeLeafElement leaf = leafs.leafAt(ileafafterhook);
        String leafstring = leaf.getString(document).toUpperCase();

        // An operator that is itself a list, as in ((lambda ...) ...), gives its own column.
        if (leaf.getSeparatorChar() == '(') {
            return charsBefore(ileafafterhook);
        } else if ("DEFUN".compareTo(leafstring) == 0 ||
                   "DEFMACRO".compareTo(leafstring) == 0 ||
                   "DEFGENERIC".compareTo(leafstring) == 0 ||
                   "DEFMETHOD".compareTo(leafstring) == 0 ||
                   "DEFCLASS".compareTo(leafstring) == 0) {
            // Definition forms indent their body two columns past the hook: with (defun at column
            // 0 the operator is at 1 and the body at 2.
            return charsBefore(ileafafterhook) + 1;
        } else if ("COND".compareTo(leafstring) == 0) {
            // cond aligns under its first clause: operator at column 1, so 1 + 4 + 1 = 6, the
            // offset indentateCond also uses.
            return charsBefore(ileafafterhook) + leafstring.length() + 1;
        } else if ("IF".compareTo(leafstring) == 0 || "DO".compareTo(leafstring) == 0 ||
                   "DO*".compareTo(leafstring) == 0) {
            // For if, do and do*, a line that starts no later than the element after the first
            // argument holds the second argument. That line aligns under the first argument at
            // operator column + length + 1, which is column 4 for (if at column 0. Later lines get
            // operator column + 1, column 2. A form with nothing after the operator aligns as for
            // the second argument.
            int i = skipElement(ileafafterhook);

            if (i >= m) {
                return charsBefore(ileafafterhook) + leafstring.length() + 1;
            } else {
                i = skipElement(i);
                if (i >= ileaf) {
                    return charsBefore(ileafafterhook) + leafstring.length() + 1;
                } else {
                    return charsBefore(ileafafterhook) + 1;
                }
            }
        } else if ("WHEN".compareTo(leafstring) == 0 || "UNLESS".compareTo(leafstring) == 0 ||
                   "LET".compareTo(leafstring) == 0 || "LET*".compareTo(leafstring) == 0) {
            // when, unless, let and let* align only the line holding the first argument under
            // operator column + length + 1, column 6 for (when at column 0; every later line gets
            // operator column + 1.
            int i = skipElement(ileafafterhook);

            if (i >= m) {
                return charsBefore(ileafafterhook) + leafstring.length() + 1;
            } else if (i >= ileaf) {
                return charsBefore(ileafafterhook) + leafstring.length() + 1;
            } else {
                return charsBefore(ileafafterhook) + 1;
            }
        } else {
            // Any other form aligns with its first argument when that argument starts before the
            // line, so continuation lines of (foo a at column 0 go to column 5; a line holding the
            // first argument goes one column past the hook.
            int i = 0;
            if ((i = skipElement(ileafafterhook)) < ileaf) {
                return charsBefore(i);
            } else {
                return charsBefore(ihook) + 1;
            }
        }
    }

    /**
     * Returns the index of the element following the one at ileaf, skipping the whitespace after
     * it and any ';' comments, which recurse until a non-comment leaf or the end; m means nothing
     * follows.
     */
    private int skipElement(int ileaf) {
        int m = leafs.size();
        if (ileaf >= m) return m;

        char c = leafs.leafAt(ileaf).getSeparatorChar();
        int nextileaf;

        if (c == '(') {
            nextileaf = skipList(ileaf);
        } else if (c == '#') {
            // The '#', '"' and ';' helpers start at the leaf after the dispatch character.
            nextileaf = skipHash(ileaf + 1);
        } else if (c == '"') {
            nextileaf = skipString(ileaf + 1);
        } else if (c == ';') {
            nextileaf = skipComment(ileaf + 1);
        } else {
            nextileaf = ileaf + 1;
        }
        while (nextileaf < m && isWhiteSpace(leafs.leafAt(nextileaf).getSeparatorChar())) {
               nextileaf++;
        }
        if (nextileaf < m && leafs.leafAt(nextileaf).getSeparatorChar() == ';') {
            return skipElement(nextileaf);
        } else {
            return nextileaf;
        }
    }

    /**
     * Uses findIndexClosingHook, so a parsed list is skipped using its element bounds.
     */
    private int skipList(int ileaf) {
        return findIndexClosingHook(ileaf) + 1;
    }

    /**
     * Steps to the closing quote, jumping over the leaf after each backslash, and returns the
     * index just past the quote, so the escaped quote in "a\"b" does not stop it.
     */
    private int skipString(int ileaf) {
        int m = leafs.size();
        while (ileaf < m && leafs.leafAt(ileaf).getSeparatorChar() != '"') {
               if (leafs.leafAt(ileaf).getSeparatorChar() == '\\') ileaf++;
               ileaf++;
        }
        return ileaf + 1;
    }

    /**
     * Stops at the newline ending the comment and then consumes the whitespace after it, so the
     * result is the next non-white leaf.
     */
    private int skipComment(int ileaf) {
        int m = leafs.size();
        while (ileaf < m && leafs.leafAt(ileaf).getSeparatorChar() != '\n') {
               ileaf++;
        }
        while (ileaf < m && isWhiteSpace(leafs.leafAt(ileaf).getSeparatorChar())) {
               ileaf++;
        }
        return ileaf;
    }

    /**
     * Receives the leaf after '#'. #\ skips the backslash and the character leaf, #' skips the
     * following element, #( skips to its closing hook, and #| scans for a '|' leaf followed by
     * '#'. Any other leaf index is returned unchanged.
     */
    private int skipHash(int ileaf) {
        if (ileaf < leafs.size()) {
            char c = leafs.leafAt(ileaf).getSeparatorChar();
            if (c == '\\') {
                return ileaf + 2;
            } else if (c == '\'') {
                if (ileaf + 1 < leafs.size()) {
                    return skipElement(ileaf + 1);
                } else {
                    return ileaf + 1;
                }
            } else if (c == '(') {
                return findIndexClosingHook(ileaf) + 1;
            } else if (c == '|') {
                ileaf++;
                while (ileaf + 1 < leafs.size() &&
                       (leafs.leafAt(ileaf).getSeparatorChar() != '|' ||
                        leafs.leafAt(ileaf + 1).getSeparatorChar() != '#')) {
                        ileaf++;
                }
                if (ileaf + 2 < leafs.size()) {
                    return skipElement(ileaf);
                } else {
                    return ileaf + 2;
                }
            } else {
                return ileaf;
            }
        } else {
            return ileaf;
        }
    }

    /**
     * Column of the leaf: its offset minus the start of its line, or 0 when no line is found.
     */
    private int charsBefore(int ileaf) {
        CodeLeafElement leaf = leafs.leafAt(ileaf);
        CodeLine line = document.getLineAt(leaf.begin());

        if (line == null) return 0;

        return leaf.begin() - line.begin();
    }

    /**
     * Region from the opening hook offset of the innermost list around pos to the offset of its
     * closing hook, not one past it. It is null without a document, a leaf at pos, an enclosing
     * list or a matching hook.
     */
    public Region findHooks(int pos) {
        if (document == null) return null;
        int ileaf = document.getIndexLeafAt(pos);
        if (ileaf == -1) return null;
        int ibegin = findIndexOpeningHook(ileaf);
        if (ibegin == -1) return null;
        int iend = findIndexClosingHook(ibegin);
        if (iend == -1) return null;
        return new Region(leafs.leafAt(ibegin).begin(), leafs.leafAt(iend).begin());
    }

    /**
     * findOpeningHook and findIndexOpeningHook return
     * the opening hook of the innermost list enclosing the code element given
     * with the index ileaf or -1 if there is none.
     */
    private int findOpeningHook(int ileaf) {
        // Same result as findIndexOpeningHook, but as a character offset.
        int ihook = findIndexOpeningHook(ileaf);
        if (ihook < 0) return -1;
        return leafs.leafAt(ihook).begin();
    }

    /**
     * A parsed leaf is answered from the element tree by climbing to the nearest enclosing list;
     * an opening hook leaf belongs to the list it opens, so it finds its own index.
     */
    private int findIndexOpeningHook(int ileaf) {
        CodeLeafElement leaf = leafs.leafAt(ileaf);
        CodeElement parent = leaf.getParent();

        if (parent != null) {
            while (!(parent instanceof LispListElement) && parent != null) {
                   parent = parent.getParent();
            }
            if (parent == null) return -1;
            return document.getIndexLeafAt(parent.begin());
        }

        int iclose;
        int iopen = -1;

        if (leafs.size() == 0) {
            return -1;
        }

        // leaf not yet parsed: scan forward from the top-level form of the last parsed leaf before it
        int index = ileaf - 1;
        // The scan starts at the top-level form of the nearest parsed leaf before ileaf, or at
        // leaf 0 when no earlier leaf has a parent, and moves right over '(' leaves while goNext
        // skips comments, strings and #| |# blocks. Each hook whose closing hook lies at or after
        // ileaf replaces iopen, so the last one kept is the innermost enclosing list. An unmatched
        // hook ends the scan with what was found so far.
        while (index >= 0 && leafs.leafAt(index).getParent() == null) {
               index--;
        }
        index = Math.max(0, index);
        parent = leafs.leafAt(index).getTopParent();
        if (parent == null) {
            index = 0;
        } else {
            index = document.getIndexLeafAt(parent.begin());
        }
        while (index < ileaf && index < leafs.size()) {
               while (index < leafs.size() &&
                      leafs.leafAt(index).getSeparatorChar() != '(') {
                      index = goNext(index);
               }
               iclose = findIndexClosingHook(index);
               if (iclose == -1) return iopen <= ileaf ? iopen : -1;
               if (iclose >= ileaf && index < leafs.size() && index <= ileaf) iopen = index;

               index = goNext(index);
        }
        return iopen <= ileaf ? iopen : -1;
    }

    /**
     * Returns the next leaf index to examine. It jumps over a ';' comment to its newline leaf,
     * over a string to the leaf after its closing quote, and over a #| |# block to the leaf after
     * it; leafs.size() marks the end.
     */
    private int goNext(int ileaf) {
        ileaf++;
        if (ileaf < leafs.size()) {
            switch (leafs.leafAt(ileaf).getSeparatorChar()) {
            case ';' : return goNextComment(ileaf);
            case '\"' : return goNextString(ileaf);
            case '#' : return goNextHash(ileaf);
            default : return ileaf;
            }
        } else {
            return leafs.size();
        }
    }

    /**
     * Called with the '#' index. For #| it returns past the closing |# or the end, and for #\ the
     * index of the leaf after the backslash. Any other form returns the '#' index itself, so the
     * caller examines '#' as an ordinary leaf.
     */
    private int goNextHash(int ileaf) {
        ileaf++;
        if (ileaf < leafs.size()) {
            switch (leafs.leafAt(ileaf).getSeparatorChar()) {
            case '|' : {
                 ileaf++;
                 while (ileaf + 1 < leafs.size() &&
                        (leafs.leafAt(ileaf).getSeparatorChar() != '|' ||
                         leafs.leafAt(ileaf + 1).getSeparatorChar() != '#')) {
                        ileaf++;
                 }
                 if (ileaf + 1 >= leafs.size()) {
                     return leafs.size();
                 } else {
                     return ileaf + 2;
                 }
            }
            case '\\': return ileaf+1;
            default: return ileaf-1;
            }
        } else {
            return leafs.size();
        }
    }

    /**
     * Returns the newline leaf's index, or leafs.size() when the comment runs to the end, so the
     * newline is the next leaf the caller sees.
     */
    private int goNextComment(int ileaf) {
        ileaf++;
        while (ileaf < leafs.size() && leafs.leafAt(ileaf).getSeparatorChar() != '\n') {
               ileaf++;
        }
        return ileaf;
    }

    /**
     * A backslash consumes itself and the escaped leaf, so an escaped quote does not end the
     * string; an unterminated string runs to leafs.size().
     */
    private int goNextString(int ileaf) {
        ileaf++;
        while (ileaf < leafs.size()) {
            switch (leafs.leafAt(ileaf).getSeparatorChar()) {
            case '\"' : return ileaf + 1;
            case '\\' : ileaf += 2; break;
            default : ileaf++; break;
            }
        }
        return leafs.size();
    }

    /**
     * findClosingHook and findIndexClosingHook return
     * the closing hook of the list opened at or enclosing the code element given
     * with the index ileaf or -1 if there is none.
     */
    private int findClosingHook(int ileaf) {
        int i = findIndexClosingHook(ileaf);
        if (i != -1) {
            return leafs.leafAt(i).begin();
        } else {
            return -1;
        }
    }

    /**
     * Called with an opening hook. For a parsed leaf the answer comes from the element tree: the
     * leaf at end() - 1 is the list's or vector's closing hook. Otherwise it counts hooks forward
     * from the leaf after ileaf, starting at depth 1, and returns the ')' that brings the depth
     * back to zero.
     */
    private int findIndexClosingHook(int ileaf) {
        // For example, in ( a ( b ) ) the inner '(' raises the count to 2, its ')' lowers it to 1,
        // and the last ')' is returned; running out of leaves gives -1. A parsed leaf inside a #(
        // vector resolves to the vector's closing hook as well.
        CodeLeafElement leaf = leafs.leafAt(ileaf);

        if (leaf == null) return -1;

        CodeElement parent = leaf.getParent();

        if (parent != null) {
            while (!(parent instanceof LispListElement || parent instanceof LispArrayElement) && parent != null) {
                   parent = parent.getParent();
            }
            if (parent == null) return -1;
            return document.getIndexLeafAt(parent.end() - 1);
        }

        int nrhooks = 1;
        ileaf = goNext(ileaf);

        while (ileaf < leafs.size()) {
               switch (leafs.leafAt(ileaf).getSeparatorChar()) {
               case '(' : nrhooks++; break;
               case ')' : {
                   if (nrhooks == 1) return ileaf;
                   nrhooks--;
                   break;
               }
               default : break;
               }
               ileaf = goNext(ileaf);
        }
        return -1;
    }

    /**
     * Characters that end an atom. ')', '\\' and '|' have no case in parseElement, so a stray one
     * becomes an incomplete atom in parseAtom.
     */
    public final boolean isSeparator(char c) {
        return c == ' ' || c == '\n' || c == '\t' || c == '\r' ||
               c == '(' || c == ';' ||  c == '"' || c == '\\' ||
               c == '#' || c == ')' || c == '|' || c == '\'' || c == '`';
    }

    public boolean isWhiteSpace(char c) {
        return c == ' ' || c == '\n' || c == '\t' || c == '\r';
    }

    /**
     * Parses the element starting at ileaf, appends exactly one element to elements and returns
     * the index of the first leaf after it. parseList, parseHashArray and the prefix parsers call
     * it in loops or chains, so the returned index must move forward each time for those loops to
     * end.
     */
    public int parseElement(int ileaf, CodeElementVector elements) {
        switch (leafs.leafAt(ileaf).getSeparatorChar()) {
        case '\t' : ileaf = parseWhite(ileaf, elements); break;
        case '\n' : ileaf = parseWhite(ileaf, elements); break;
        case '\r' : ileaf = parseWhite(ileaf, elements); break;
        case ' ' : ileaf = parseWhite(ileaf, elements); break;
        case '"' : ileaf = parseString(ileaf, elements); break;
        case '#' : ileaf = parseHash(ileaf, elements); break;
        case '\'' : ileaf = parseQuote(ileaf, elements); break;
        case '(' : ileaf = parseList(ileaf, elements); break;
        case ';' : ileaf = parseComment(ileaf, elements); break;
        case '`' : ileaf = parseBackQuote(ileaf, elements); break;
        default : ileaf = parseAtom(ileaf, elements);
        }
        return ileaf;
    }

    /**
     * A '#' as the last leaf becomes an incomplete atom; otherwise the separator of the leaf after
     * '#' selects the reader syntax.
     */
    private int parseHash(int ileaf, CodeElementVector elements) {
        if (ileaf + 1 < leafs.size()) {
            switch (leafs.leafAt(ileaf + 1).getSeparatorChar()) {
            case '\'' : ileaf = parseHashFunction(ileaf, elements); break;
            case '(' : ileaf = parseHashArray(ileaf, elements); break;
            case '|' : ileaf = parseHashComment(ileaf, elements); break;
            case '+' :
            case '-' : ileaf = parseHashOptional(ileaf, elements);
                       break;
            case '\\' : ileaf = parseHashCharacter(ileaf, elements); break;
            default : ileaf = parseHashPossibleOptionalElement(ileaf, elements); break;
            }
        } else {
            LispAtomElement atom = new LispAtomElement(leafs.leafAt(ileaf).getString(document),
                                                       leafs.leafAt(ileaf));
            atom.markIncomplete();
            elements.addCodeElement(atom);
            ileaf++;
        }
        return ileaf;
    }

    /**
     * Covers a leaf after '#' whose text begins with + or -, making it the test of an optional
     * element and the next parsed element its code. Any other text gives an incomplete atom
     * holding only the '#', and the caller then parses the following leaf on its own.
     */
    private int parseHashPossibleOptionalElement(int ileaf, CodeElementVector elements) {
        String str = leafs.leafAt(ileaf + 1).getString(document);
        if (str.length() > 0 && (str.charAt(0) == '+' || str.charAt(0) == '-')) {
            LispOptionalElement optional = new LispOptionalElement();
            CodeElementVector childs = optional.getChilds();
            optional.addChild(leafs.leafAt(ileaf));
            ileaf++;
            optional.addChild(leafs.leafAt(ileaf));
            optional.setTest(leafs.leafAt(ileaf));
            ileaf++;
            if (ileaf < leafs.size()) {
                ileaf = parseElement(ileaf, childs);
                optional.setCode(childs.codeElementAt(childs.size() - 1));
            } else {
                optional.markIncomplete();
            }
            optional.setAdd(str.charAt(0) == '+');
            elements.addCodeElement(optional);
            return ileaf;
        } else {
            LispAtomElement atom = new LispAtomElement(leafs.leafAt(ileaf).getString(document),
                                                       leafs.leafAt(ileaf));
            atom.markIncomplete();
            elements.addCodeElement(atom);
            return ileaf + 1;
        }
    }

    /**
     * Collects #| through the next '|' leaf that is followed by '#'; without that pair the comment
     * is marked incomplete.
     */
    private int parseHashComment(int ileaf, CodeElementVector elements) {
        LispCommentElement comment = new LispCommentElement();
        comment.addChild(leafs.leafAt(ileaf));
        ileaf++;
        comment.addChild(leafs.leafAt(ileaf));
        ileaf++;
        int m = leafs.size();
        while (ileaf + 1 < m &&
               (leafs.leafAt(ileaf).getSeparatorChar() != '|' ||
               leafs.leafAt(ileaf + 1).getSeparatorChar() != '#')) {
               comment.addChild(leafs.leafAt(ileaf));
               ileaf++;
        }
        if (ileaf + 1 < m) {
            comment.addChild(leafs.leafAt(ileaf));
            ileaf++;
            comment.addChild(leafs.leafAt(ileaf));
            ileaf++;
        } else {
            comment.markIncomplete();
        }
        elements.addCodeElement(comment);
        return ileaf;
    }

    /**
     * The element after #', atom or list, becomes the function; #' at the end of the document is
     * marked incomplete.
     */
    private int parseHashFunction(int ileaf, CodeElementVector elements) {
        LispFunctionElement function = new LispFunctionElement();
        CodeElementVector childs = function.getChilds();
        function.addChild(leafs.leafAt(ileaf));
        ileaf++;
        function.addChild(leafs.leafAt(ileaf));
        ileaf++;
        if (ileaf < leafs.size()) {
            ileaf = parseElement(ileaf, childs);
            function.setFunction(childs.codeElementAt(childs.size() - 1));
        } else {
            function.markIncomplete();
        }
        elements.addCodeElement(function);
        return ileaf;
    }

    /**
     * For #+ and #- given as separate leaves, the sign sets add and the next element is the test.
     * One leaf is then passed over, such as the space in #+sbcl (foo), and the element after it
     * becomes the code.
     */
    private int parseHashOptional(int ileaf, CodeElementVector elements) {
        LispOptionalElement optional = new LispOptionalElement();
        CodeElementVector childs = optional.getChilds();
        optional.addChild(leafs.leafAt(ileaf));
        ileaf++;
        optional.addChild(leafs.leafAt(ileaf));
        if (leafs.leafAt(ileaf).getSeparatorChar() == '+') {
            optional.setAdd(true);
        } else if (leafs.leafAt(ileaf).getSeparatorChar() == '-') {
            optional.setAdd(false);
        }
        ileaf++;
        if (ileaf < leafs.size()) {
            ileaf = parseElement(ileaf, childs);
            optional.setTest(childs.codeElementAt(childs.size() - 1));
        } else {
            optional.markIncomplete();
        }
        ileaf++;
        if (ileaf < leafs.size()) {
            ileaf = parseElement(ileaf, childs);
            optional.setCode(childs.codeElementAt(childs.size() - 1));
        } else {
            optional.markIncomplete();
        }
        elements.addCodeElement(optional);
        return ileaf;
    }

    /**
     * The element after the quote becomes the quoted child, and a quote at the end is marked
     * incomplete; parseBackQuote does the same for a backquote.
     */
    public int parseQuote(int ileaf, CodeElementVector elements) {
        LispQuoteElement quote = new LispQuoteElement();
        CodeElementVector childs = quote.getChilds();
        quote.addChild(leafs.leafAt(ileaf));
        ileaf++;
        if (ileaf < leafs.size()) {
            ileaf = parseElement(ileaf, childs);
            quote.setQuoted(childs.codeElementAt(childs.size() - 1));
        } else {
            quote.markIncomplete();
        }
        elements.addCodeElement(quote);
        return ileaf;
    }

    public int parseBackQuote(int ileaf, CodeElementVector elements) {
        LispBackQuoteElement quote = new LispBackQuoteElement();
        CodeElementVector childs = quote.getChilds();
        quote.addChild(leafs.leafAt(ileaf));
        ileaf++;
        if (ileaf < leafs.size()) {
            ileaf = parseElement(ileaf, childs);
            quote.setQuoted(childs.codeElementAt(childs.size() - 1));
        } else {
            quote.markIncomplete();
        }
        elements.addCodeElement(quote);
        return ileaf;
    }

    /**
     * #\ plus exactly one more leaf, the character itself; a missing character leaf marks it
     * incomplete.
     */
    private int parseHashCharacter(int ileaf, CodeElementVector elements) {
        LispCharacterElement character = new LispCharacterElement();
        character.addChild(leafs.leafAt(ileaf));
        ileaf++;
        character.addChild(leafs.leafAt(ileaf));
        ileaf++;
        if (ileaf < leafs.size()) {
            character.addChild(leafs.leafAt(ileaf));
            ileaf++;
        } else {
           character.markIncomplete();
        }
        elements.addCodeElement(character);
        return ileaf;
    }

    /**
     * #( collects elements until a ')' leaf, which is added to the children as the closing hook;
     * running out of leaves marks the vector incomplete.
     */
    private int parseHashArray(int ileaf, CodeElementVector elements) {
        LispArrayElement array = new LispArrayElement();
        CodeElementVector childs = array.getChilds();
        array.addChild(leafs.leafAt(ileaf));
        ileaf++;
        array.addChild(leafs.leafAt(ileaf));
        ileaf++;
        int m = leafs.size();
        while (ileaf < m && leafs.leafAt(ileaf).getSeparatorChar() != ')') {
               ileaf = parseElement(ileaf, childs);
        }
        if (ileaf < m) {
            childs.addCodeElement(leafs.leafAt(ileaf));
        } else {
            array.markIncomplete();
        }
        elements.addCodeElement(array);
        return ileaf + 1;
    }

    /**
     * A run of whitespace leaves becomes a single white element, which parseList leaves out of a
     * list's elements.
     */
    private int parseWhite(int ileaf, CodeElementVector elements) {
        LispWhiteElement white = new LispWhiteElement();
        int m = leafs.size();
        while (ileaf < m && isWhiteSpace(leafs.leafAt(ileaf).getSeparatorChar())) {
               white.addChild(leafs.leafAt(ileaf));
               ileaf++;
        }
        elements.addCodeElement(white);
        return ileaf;
    }

    /**
     * The opening hook is child 0, and nested elements are parsed until a ')' leaf at this level.
     * Every child after the hook that is not a white run is then passed to addElement.
     */
    private int parseList(int ileaf, CodeElementVector elements) {
        int m = leafs.size();
        LispListElement list = new LispListElement();
        CodeElementVector childs = list.getChilds();
        list.addChild(leafs.leafAt(ileaf));
        ileaf++;
        while (ileaf < m && leafs.leafAt(ileaf).getSeparatorChar() != ')') {
               ileaf = parseElement(ileaf, childs);
        }
        int childcount = childs.size();
        for (int i = 1; i < childcount; i++) {
             if (!(childs.codeElementAt(i) instanceof LispWhiteElement)) {
                 list.addElement(childs.codeElementAt(i));
             }
        }
        // Only a closed list registers a definition. With at least two elements, both atoms, and a
        // def keyword first, (defun foo ...) records type "defun" for the leaf of foo. An unclosed
        // list is marked incomplete, and the returned index is one past the end.
        if (ileaf < m) {
            childs.addCodeElement(leafs.leafAt(ileaf));
            CodeElementVector listelements = list.getElements();
            // def list found
            if (listelements.size() > 1 &&
                listelements.codeElementAt(1) instanceof LispAtomElement &&
                listelements.codeElementAt(0) instanceof LispAtomElement &&
                ((LispAtomElement) listelements.codeElementAt(0)).isDefKeyword()) {
                     addDefinition(((LispAtomElement) listelements.codeElementAt(0)).getSymbol().toLowerCase(),
                                   ((LispAtomElement) listelements.codeElementAt(1)).getLeaf());
            }
        } else {
            list.markIncomplete();
        }
        elements.addCodeElement(list);
        return ileaf + 1;
    }

    /**
     * Collects leaves from ';' up to and including the newline leaf and returns the index after
     * it.
     */
    private int parseComment(int ileaf, CodeElementVector elements) {
        LispCommentElement comment = new LispCommentElement();
        int m = leafs.size();
        while (ileaf < m && !(leafs.leafAt(ileaf) instanceof CodeLeafNewLine)) {
               comment.addChild(leafs.leafAt(ileaf));
               ileaf++;
        }
        if (ileaf < m) {
            comment.addChild(leafs.leafAt(ileaf));
        }
        elements.addCodeElement(comment);
        return ileaf + 1;
    }

    /**
     * The leaf after a backslash is added without being tested, so in "a\"b" the escaped quote
     * stays inside and the final quote closes the string.
     */
    private int parseString(int ileaf, CodeElementVector elements) {
        LispStringElement string = new LispStringElement();
        int m = leafs.size();
        CodeLeafElement leaf;
        string.addChild(leafs.leafAt(ileaf));
        ileaf++;
        while (ileaf < m && (leaf = leafs.leafAt(ileaf)).getSeparatorChar() != '"') {
               string.addChild(leaf);
               // an escaped leaf belongs to the string
               if (leaf.getSeparatorChar() == '\\' && ++ileaf < m) {
                   string.addChild(leafs.leafAt(ileaf));
               }
               ileaf++;
        }
        if (ileaf < m) {
            string.addChild(leafs.leafAt(ileaf));
        } else {
            string.markIncomplete();
        }
        elements.addCodeElement(string);
        return ileaf + 1;
    }

    /**
     * Any leaf not claimed by another parser becomes an atom; one that is itself a separator, such
     * as a stray ')', is marked incomplete.
     */
    private int parseAtom(int ileaf, CodeElementVector elements) {
        LispAtomElement atom = new LispAtomElement(leafs.leafAt(ileaf).getString(document),
                                                   leafs.leafAt(ileaf));
        if (isSeparator(leafs.leafAt(ileaf).getSeparatorChar())) {
            atom.markIncomplete();
        }
        elements.addCodeElement(atom);
        return ileaf + 1;
    }

    /**
     * Ctrl inverts Configuration.characterCompletion. With completion on, a plain " or ( inserts
     * the pair "" or () and puts the cursor between them, while Ctrl+key does nothing here; with
     * it off, only Ctrl+key does so. Returns true only when a pair was inserted.
     */
    public boolean completeCharacter(char c, int pos, int modifiers) {
        if (Configuration.characterCompletion) {
            if (KeyEvent.CTRL_MASK == (modifiers & KeyEvent.CTRL_MASK)) return false;

            if (c == '\"') {
                document.insertStringAt("\"\"", pos);
                document.getCodeEditor().cursor.setCursor(pos + 1);
                return true;
            } else if (c == '(') {
                document.insertStringAt("()", pos);
                document.getCodeEditor().cursor.setCursor(pos + 1);
                return true;
            } else return false;
        } else if (KeyEvent.CTRL_MASK == (modifiers & KeyEvent.CTRL_MASK)) {
            if (c == '\"') {
                document.insertStringAt("\"\"", pos);
                document.getCodeEditor().cursor.setCursor(pos + 1);
                return true;
            } else if (c == '(') {
                document.insertStringAt("()", pos);
                document.getCodeEditor().cursor.setCursor(pos + 1);
                return true;
            } else return false;
        } else {
            return false;
        }
    }

    /**
     * Drops the definition keyed by this leaf; a leaf with no definition leaves the map unchanged.
     */
    public void cleanupLeaf(CodeLeafElement leaf) {
        definitions.remove(leaf);
    }

    /**
     * Re-prints a list or comment starting at column 0 and returns the text; any other element
     * returns null.
     */
    public String indentateElement(CodeElement element) {
        IndentationBuffer buffer = new IndentationBuffer();

        if (element instanceof LispListElement) {
            indentateList((LispListElement)element, 0, buffer);
            return buffer.toString();
        } else if (element instanceof LispCommentElement){
            indentateComment((LispCommentElement)element, 0, buffer);
            return buffer.toString();
        } else {
            return null;
        }
    }

    /**
     * Dispatch for nested elements; atoms, strings and anything else are copied as their document
     * text.
     */
    private void indentateAtomOrList(CodeElement element, int offset, IndentationBuffer buffer) {
        if (element instanceof LispListElement) {
            indentateList((LispListElement)element, offset, buffer);
        } else if (element instanceof LispCommentElement) {
            indentateComment((LispCommentElement)element, offset, buffer);
        } else if (element instanceof LispBackQuoteElement) {
            indentateBackQuote((LispBackQuoteElement)element, offset, buffer);
        } else if (element instanceof LispQuoteElement) {
            indentateQuote((LispQuoteElement)element, offset, buffer);
        } else if (element instanceof LispFunctionElement) {
            indentateFunction((LispFunctionElement)element, offset, buffer);
        } else {
            buffer.append(element.getString(document));
        }
    }

    /**
     * Uses getElementsAndComments so comments inside the form survive the re-print. The
     * upper-cased operator selects the layout: definitions, if, cond, do, let-like forms including
     * flet and labels, when and unless, the case family, or a plain list.
     */
    private void indentateList(LispListElement list, int offset, IndentationBuffer buffer) {
        CodeElementVector elements = list.getElementsAndComments();

        if (elements.size() == 0) {
            buffer.append("()");
        } else {
            String first = elements.codeElementAt(0).getString(document).toUpperCase();

            if ("DEFUN".compareTo(first)     == 0 || "DEFMACRO".compareTo(first) == 0 ||
                "DEFGENERIC".compareTo(first) == 0 || "DEFMETHOD".compareTo(first) == 0 ||
                "DEFCLASS".compareTo(first) == 0) {
                indentateDefinition(elements, offset, buffer);
            } else if ("IF".compareTo(first) == 0){
                indentateIf(elements, offset, buffer);
            } else if ("COND".compareTo(first) == 0) {
                indentateCond(elements, offset, buffer);
            } else if ("DO".compareTo(first) == 0 || "DO*".compareTo(first) == 0) {
                indentateDo(elements, offset, buffer);
            } else if ("LET".compareTo(first) == 0  || "LET*".compareTo(first) == 0 ||
                       "FLET".compareTo(first) == 0 || "LABELS".compareTo(first) == 0) {
                indentateLet(elements, offset, buffer);
            } else if ("WHEN".compareTo(first) == 0 || "UNLESS".compareTo(first) == 0) {
                indentateWhen(elements, offset, buffer);
            } else if ("CASE".compareTo(first) == 0 || "CCASE".compareTo(first) == 0 ||
                       "ECASE".compareTo(first) == 0 || "ETYPECASE".compareTo(first) == 0 ||
                       "CTYPECASE".compareTo(first) == 0) {
                indentateCase(elements, offset, buffer);
            } else {
                indentateNormalList(elements, offset, buffer);
            }
        }
    }

    /**
     * Writes "(defun " with the operator lower-cased, then the name and a space, then the lambda
     * list at that column, then each body form on its own line two columns past the hook. At
     * offset 0, "(defun " is 7 and "foo " 4 wide, so the lambda list is laid out at column 11.
     */
    private void indentateDefinition(CodeElementVector list, int offset, IndentationBuffer buffer) {
        String first;
        int m = list.size();

        // determine first part of definition
        first = new StringBuffer().append("(")
                                  .append(list.codeElementAt(0).getString(document).toLowerCase())
                                  .append(" ").toString();
        buffer.append(first);
        int offsetarglist = offset + first.length();
        // Comments between the parts are printed by indentateComments, which returns the index of
        // the next non-comment element.
        int i = indentateComments(list, 1, offset + first.length(), buffer);
        if (i < m) {
            String text = new StringBuffer().append(list.codeElementAt(i)
                                                        .getString(document))
                                            .append(" ").toString();
            buffer.append(text);
            offsetarglist += text.length();
        }

        // determine indentation of functional lambda list
        i = indentateComments(list, i + 1, offsetarglist, buffer);
        if (i < m) {
            indentateVarDefinition(list.codeElementAt(i), offsetarglist, buffer);
        }

        // write body
        i++;
        while (i < m) {
               i = indentateElementNextLine(list, i, offset + 2, buffer);
               i++;
        }

        buffer.append(")");
    }

    /**
     * "(if " is four wide, so the test and the then-part are placed at offset + 4.
     */
    private void indentateIf(CodeElementVector list, int offset, IndentationBuffer buffer) {
        int m = list.size();
        buffer.append("(if ");
        int i = indentateComments(list, 1, offset + 4, buffer);

        // The save point lets the one-line attempt be undone. It fails when the width passes
        // Configuration.maxLineLength or when any part except the last spans more than one line.
        buffer.setSavePoint();

        // try to put test, then, else-part in one line
        boolean ok = true;
        int newoffset = offset + 4;

        for (int j = i; j < m && ok; j++) {
            indentateAtomOrList(list.codeElementAt(j), newoffset, buffer);

            if (j < m - 1) {
                buffer.append(" ");
            }

            // The width measured after the save point becomes the offset for the next part.
            newoffset = buffer.getMaxLineLengthAfterSavePoint();

            if (newoffset > Configuration.maxLineLength ||
               (j < m - 1 && buffer.getNumberLinesAfterSavePoint() > 0)) {
                ok = false;
            }
        }

        if (ok) {
            buffer.commitSavePoint();
        } else {
            // Put every element into a separate line
            buffer.rollback();

            // Fallback layout: the test after "(if ", the then-part on the next line at offset +
            // 4, and every else form on its own line at offset + 2, the same columns
            // spacesForIndentation computes.
            if (list.size() > 1) {
                indentateAtomOrList(list.codeElementAt(i), offset + 4, buffer);
            }
            i = indentateComments(list, i + 1, offset + 4, buffer);
            if (i < m) {
                i = indentateElementNextLine(list, i, offset + 4, buffer);
            }
            i++;
            while (i < m) {
               i = indentateElementNextLine(list, i, offset + 2, buffer);
               i++;
            }
        }
        buffer.append(")");
    }

    /**
     * "(cond " is six wide. The first clause stays on this line, and each later clause starts a
     * new line at offset + 6, aligned under it; clause lists go through indentateVarDefinition.
     */
    private void indentateCond(CodeElementVector list, int offset, IndentationBuffer buffer) {
        int m = list.size();
        buffer.append("(cond ");
        int i = indentateComments(list, 1, offset + 6, buffer);

        // write first condition
        if (i < m) {
            if (list.codeElementAt(i) instanceof LispListElement) {
                indentateVarDefinition(list.codeElementAt(i), offset + 6, buffer);
            } else {
                indentateAtomOrList(list.codeElementAt(i), offset + 6, buffer);
            }
        }

        // write all other condition
        i++;
        while (i < m) {
              if (list.codeElementAt(i) instanceof LispCommentElement) {
                  i = indentateComments(list, i, offset + 6, buffer);
              }
              if (i < m) {
                  buffer.addNewLine();
                  buffer.addSpaces(offset + 6);

                  indentateVarDefinition(list.codeElementAt(i), offset + 6, buffer);
              }
              i++;
        }
        buffer.append(")");
    }

    /**
     * The variable specs follow the operator, the end clause goes on the next line at that same
     * column, and body forms get offset + 2.
     */
    private void indentateDo(CodeElementVector list, int offset, IndentationBuffer buffer) {
        int m = list.size();
        String first = new StringBuffer().append("(")
                                         .append(list.codeElementAt(0).getString(document).toLowerCase())
                                         .append(" ").toString();
        buffer.append(first);
        int i = indentateComments(list, 1, offset + first.length(), buffer);

        // do places
        if (i < m) {
            indentateVarDefinition(list.codeElementAt(i), offset + first.length(), buffer);
        }

        // do exitclause
        i = indentateComments(list, i + 1, offset + first.length(), buffer);
        if (i < m) {
            i = indentateElementNextLine(list, i, offset + first.length(), buffer);
        }
        i++;

        // write body
        while (i < m) {
               i = indentateElementNextLine(list, i, offset + 2, buffer);
               i++;
        }
        buffer.append(")");
    }

    /**
     * Used for let, let*, flet and labels: the binding list follows the operator and the body goes
     * to offset + 2.
     */
    private void indentateLet(CodeElementVector list, int offset, IndentationBuffer buffer) {
        String first = new StringBuffer().append("(")
                                         .append(list.codeElementAt(0).getString(document).toLowerCase())
                                         .append(" ").toString();
        int m = list.size();
        buffer.append(first);
        int i = indentateComments(list, 1, offset + first.length(), buffer);

        // write new places which are bound
        if (i < m) {
            indentateVarDefinition(list.codeElementAt(i), offset + first.length(), buffer);
        }

        // write body
        i++;
        while (i < m) {
              i = indentateElementNextLine(list, i, offset + 2, buffer);
              i++;
        }
        buffer.append(")");
    }

    /**
     * The operator, when or unless, is written in lower case. The whole body goes on one line when
     * it fits, otherwise every form goes on its own line at offset + 2.
     */
    private void indentateWhen(CodeElementVector list, int offset, IndentationBuffer buffer) {
        int m = list.size();
        String first = "(" + list.codeElementAt(0).getString(document).toLowerCase() + " ";
        buffer.append(first);
        int i = indentateComments(list, 1, offset + first.length(), buffer);
        buffer.setSavePoint();

        // write condition
        indentateAtomOrList(list.codeElementAt(i), offset + first.length(), buffer);
        if (i < m - 1) {
            buffer.append(" ");
        }
        // The condition is measured first. If it is too wide, or spans lines while a body follows
        // (m > 2), everything from the condition on is rolled back and re-written one form per
        // line at offset + 2.
        int newoffset = buffer.getMaxLineLengthAfterSavePoint();
        if (newoffset > Configuration.maxLineLength ||
            (m > 2 && buffer.getNumberLinesAfterSavePoint() > 0)) {
            buffer.rollback();

            // write body
            int j = i;
            while (j < m) {
                  j = indentateElementNextLine(list, j, offset + 2, buffer);
                  j++;
            }
            buffer.append(")");
            return;
        } else {
            buffer.commitSavePoint();
        }

        // write body in one line if possible
        boolean ok = true;
        buffer.setSavePoint();
        // The body then gets the same one-line attempt, starting at the width measured after the
        // condition.
        for (int j = i + 1; j < m && ok; j++) {
            indentateAtomOrList(list.codeElementAt(j), newoffset, buffer);
            if (j < m - 1) {
                buffer.append(" ");
            }
            newoffset = buffer.getMaxLineLengthAfterSavePoint();
            if (newoffset > Configuration.maxLineLength ||
                (j < m - 1 && buffer.getNumberLinesAfterSavePoint() > 0)) {
                ok = false;
            }
        }
        if (ok) {
            buffer.commitSavePoint();
        } else {
            // write every element (body) in a separate line
            buffer.rollback();
            int j = i + 1;
            while (j < m) {
                  j = indentateElementNextLine(list, j, offset + 2, buffer);
                  j++;
            }
        }
        buffer.append(")");
    }

    /**
     * The operator keeps its original case, unlike the other layouts. The key form follows it, and
     * each clause goes on its own line at offset + 2.
     */
    private void indentateCase(CodeElementVector list, int offset, IndentationBuffer buffer) {
        int m = list.size();
        String first = new StringBuffer().append("(")
                                         .append(list.codeElementAt(0).getString(document))
                                         .append(" ").toString();
        buffer.append(first);

        // write first test
        if (m > 1) {
            indentateAtomOrList(list.codeElementAt(1), offset + first.length(), buffer);
        }

        // write tests and body
        for (int i = 2; i < m; i++) {
             i = indentateElementNextLine(list, i, offset + 2, buffer);
        }
        buffer.append(")");
    }

    /**
     * Tries three layouts in turn: all arguments on the operator's line; the first argument beside
     * the operator with the rest aligned under it; or every argument on its own line at offset +
     * 1.
     */
    private void indentateNormalList(CodeElementVector list,
                                     int offset,
                                     IndentationBuffer buffer) {
        int m = list.size();
        int firstoffset = 0;
        boolean ok = true;

        if (m == 0) {
            buffer.append("()");
            return;
        }

        buffer.append("(");
        indentateAtomOrList(list.codeElementAt(0), offset + 1, buffer);
        if (m > 1) {
            // An empty save point is opened and committed only to read the width written so far.
            // Plus one for the separating space, that width is the column of the first argument, 5
            // after "(foo" at offset 0.
            buffer.setSavePoint();
            firstoffset = buffer.getMaxLineLengthAfterSavePoint() + 1;
            buffer.commitSavePoint();
            int newoffset = firstoffset;

            buffer.setSavePoint();
            buffer.append(" ");
            for (int i = 1; i < m && ok; i++) {
                 indentateAtomOrList(list.codeElementAt(i), newoffset, buffer);
                 if (i < m - 1) {
                     buffer.append(" ");
                 }
                 newoffset = buffer.getMaxLineLengthAfterSavePoint();
                 if (newoffset > Configuration.maxLineLength ||
                     (i < m - 1 && buffer.getNumberLinesAfterSavePoint() > 0)) {
                     ok = false;
                 }
            }
            if (ok) {
                buffer.commitSavePoint();
            } else {
                // Try to put first element in same line as operator
                buffer.rollback();

                buffer.setSavePoint();
                buffer.append(" ");
                indentateAtomOrList(list.codeElementAt(1), firstoffset, buffer);
                if (buffer.getMaxLineLengthAfterSavePoint() > Configuration.maxLineLength) {
                    // Put every element into a separate line
                    buffer.rollback();

                    for (int i = 1; i < m; i++) {
                         i = indentateElementNextLine(list, i, offset + 1, buffer);
                    }
                } else {
                    // A comment as first argument ends its line, so the remaining arguments use
                    // offset + 1 instead of the comment's column.
                    if (list.codeElementAt(1) instanceof LispCommentElement) {
                        firstoffset = offset + 1;
                    }
                    buffer.commitSavePoint();

                    for (int i = 2; i < m; i++) {
                         i = indentateElementNextLine(list, i, firstoffset, buffer);
                    }
                }
            }
        }
        buffer.append(")");
    }

    /**
     * A list is printed as a binding-style list without operator layouts; anything else is printed
     * normally.
     */
    private void indentateVarDefinition(CodeElement definition,
                                        int offset,
                                        IndentationBuffer buffer) {
        if (definition instanceof LispListElement) {
            indentateVarList(((LispListElement) definition).getElementsAndComments(),
                             offset, buffer);
        } else {
            indentateAtomOrList(definition, offset, buffer);
        }
    }

    /**
     * Unlike indentateNormalList, the space is written before measuring, so firstoffset already
     * points at the second element. There is no middle layout: either everything fits on one line,
     * or each element after the first goes on its own line at offset + 1, putting (y 2) under (x
     * 1) in ((x 1) (y 2)).
     */
    private void indentateVarList(CodeElementVector list, int offset, IndentationBuffer buffer) {
        int m = list.size();
        int firstoffset = 0;
        boolean ok = true;

        if (m == 0) {
            buffer.append("()");
            return;
        }

        buffer.append("(");
        indentateAtomOrList(list.codeElementAt(0), offset + 1, buffer);
        if (m > 1) {
            buffer.append(" ");
            buffer.setSavePoint();
            firstoffset = buffer.getMaxLineLengthAfterSavePoint();
            buffer.commitSavePoint();
            int newoffset = firstoffset;

            buffer.setSavePoint();
            for (int i = 1; i < m && ok; i++) {
                 indentateAtomOrList(list.codeElementAt(i), newoffset, buffer);
                 if (i < m - 1) {
                     buffer.append(" ");
                 }
                 newoffset = buffer.getMaxLineLengthAfterSavePoint();
                 if (newoffset > Configuration.maxLineLength ||
                     (i < m - 1 && buffer.getNumberLinesAfterSavePoint() > 0)) {
                     ok = false;
                 }
            }
            if (ok) {
                buffer.commitSavePoint();
            } else {
                // Put every element into a separate line
                buffer.rollback();

                for (int i = 1; i < m; i++) {
                     i = indentateElementNextLine(list, i, offset + 1, buffer);
                }
            }
        }
        buffer.append(")");
    }

    /**
     * Prints any comments at index first, then the element on a new line at offset, and returns
     * that element's index so the caller's i++ steps past it; if only comments remain, it returns
     * list.size().
     */
    private int indentateElementNextLine(CodeElementVector list,
                                          int index,
                                          int offset,
                                          IndentationBuffer buffer) {
        CodeElement element = list.codeElementAt(index);

        if (element instanceof LispCommentElement) {
            index = indentateComments(list, index, offset, buffer);
        }

        if (index < list.size()) {
            buffer.addNewLine();
            buffer.addSpaces(offset);

            indentateAtomOrList(list.codeElementAt(index), offset, buffer);
        }

        return index;
    }


    /**
     * Writes the backquote and then the quoted element one column further in.
     */
    private void indentateBackQuote(LispBackQuoteElement quote,
                                    int offset,
                                    IndentationBuffer buffer) {
        buffer.append("`");
        indentateAtomOrList(quote.getQuoted(), offset + 1, buffer);
    }

    private void indentateQuote(LispQuoteElement quote,
                                int offset,
                                IndentationBuffer buffer) {
        buffer.append("'");
        indentateAtomOrList(quote.getQuoted(), offset + 1, buffer);
    }

    /**
     * Writes #' and then the function element.
     */
    private void indentateFunction(LispFunctionElement function,
                                   int offset,
                                   IndentationBuffer buffer) {
        buffer.append("#'");
        indentateAtomOrList(function.getFunction(), offset + 1, buffer);
    }

    private int indentateComment(LispCommentElement comment,
                                 int offset,
                                 IndentationBuffer buffer) {
        String commentstring = comment.getString(document);
        int length = buffer.getCurrentLineLength();

        if (commentstring.startsWith("#|") || commentstring.startsWith(";;;")) {
            buffer.addNewLine();
            buffer.append(commentstring);
            buffer.addNewLine();
            return 0;
        } else if (commentstring.startsWith(";;")) {
            if (length > offset) {
                buffer.addNewLine();
                buffer.addSpaces(offset);

                buffer.append(commentstring);
                buffer.addNewLine();
                return offset;
            } else {
                buffer.addSpaces(offset - length);

                buffer.append(commentstring);
                buffer.addNewLine();
                return offset;
            }
        } else {
            if (length == 0) {
                buffer.addSpaces(offset);

                buffer.append(commentstring);
                buffer.addNewLine();
                return offset;
            } else {
                buffer.append(" ");

                buffer.append(commentstring);
                buffer.addNewLine();
                return length + 1;
            }
        }
    }

    /**
     * Prints the run of comments starting at index, each placed at the column the previous one
     * returned, and returns the first index that is not a comment, or m.
     */
    private int indentateComments(CodeElementVector list, int index, int offset, IndentationBuffer buffer) {
        int m = list.size();
        int newoffset = offset;

        while (index < m && list.codeElementAt(index) instanceof LispCommentElement) {
               newoffset = indentateComment((LispCommentElement) list.codeElementAt(index),
                                            newoffset, buffer);
               index++;
        }
        return index;
    }
}
