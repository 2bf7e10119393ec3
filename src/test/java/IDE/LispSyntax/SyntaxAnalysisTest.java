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
    for (int i = 0; i <= nth; i++) pos = text.indexOf(word, pos + 1);
    return ((LispAtomElement) doc.getLeafAt(pos).getParent()).getType();
  }

  /** J13: parameters and let variables are variables, the called operator is a caller. */
  @Test
  public void defunWithLetMarksVariablesAndCaller() throws Exception {
    final String text = "(defun f (x) (let ((y x)) (g y)))";
    final CodeDocument[] doc = new CodeDocument[1];
    javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        CodePane pane = new CodePane(new LispParser(false));
        pane.getEditor().insertStringAt(text, 0);
        doc[0] = pane.getEditor().getDocument();
      }
    });
    assertEquals(LispAtomElement.Variable, typeAt(doc[0], text, "x", 0));
    assertEquals(LispAtomElement.Variable, typeAt(doc[0], text, "y", 0));
    assertEquals(LispAtomElement.Caller, typeAt(doc[0], text, "g", 0));
  }
}
