/*
 * Checks how the Lisp parser classifies atoms in small forms. parsed builds a pane with a fresh
 * parser on the event thread and inserts the text. typeAt finds the nth occurrence of a word in
 * that same text and reads the type of the atom element that holds the leaf at that offset.
 */
package IDE.LispSyntax;

import static org.junit.Assert.*;

import IDE.CodeEditor.CodeDocument;
import IDE.CodeEditor.CodePane;
import IDE.CodeEditor.Parser.LispAtomElement;
import IDE.CodeEditor.Parser.LispParser;

import org.junit.Test;

public class SyntaxAnalysisTest {
  private static int typeAt(CodeDocument doc, String text, String word, int nth) {
    int pos = -1;
    // nth counts from zero. With nth 0, one indexOf from offset 0 finds the first occurrence; in
    // "(defun f (x) ...", "x" is found at 10, inside the parameter list.
    for (int i = 0; i <= nth; i++) pos = text.indexOf(word, pos + 1);
    return ((LispAtomElement) doc.getLeafAt(pos).getParent()).getType();
  }

  /** The document of a new editor holding text, parsed at once. */
  private static CodeDocument parsed(final String text) throws Exception {
    // The one-element array carries the document out of the Runnable. invokeAndWait returns only
    // after the text has been inserted and parsed.
    final CodeDocument[] doc = new CodeDocument[1];
    javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        CodePane pane = new CodePane(new LispParser(false));
        pane.getEditor().insertStringAt(text, 0);
        doc[0] = pane.getEditor().getDocument();
      }
    });
    return doc[0];
  }

  /** Parameters and let variables are variables, the called operator is a caller. */
  @Test
  public void defunWithLetMarksVariablesAndCaller() throws Exception {
    String text = "(defun f (x) (let ((y x)) (g y)))";
    CodeDocument doc = parsed(text);
    assertEquals(LispAtomElement.Variable, typeAt(doc, text, "x", 0));
    assertEquals(LispAtomElement.Variable, typeAt(doc, text, "y", 0));
    assertEquals(LispAtomElement.Caller, typeAt(doc, text, "g", 0));
  }

  /** The stream of pprint-logical-block's spec list is a variable. */
  @Test
  public void pprintLogicalBlockMarksStreamVariable() throws Exception {
    String text = "(pprint-logical-block (s x :prefix \"[\") (write 1 :stream s))";
    assertEquals(LispAtomElement.Variable, typeAt(parsed(text), text, "s", 0));
  }
}
