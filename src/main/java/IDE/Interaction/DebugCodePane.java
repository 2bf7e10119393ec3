package IDE.Interaction;

import IDE.CodeEditor.CodeDocument;
import IDE.CodeEditor.CodePane;
import IDE.CodeEditor.Parser.Parser;

/**
 * Pane without a file showing a snippet of code that is being debugged.
 */
public class DebugCodePane extends CodePane
{
  public DebugCodePane(Parser parser, String code)
  {
    super(parser);
    CodeDocument document = getEditor().getDocument();
    document.insertStringAtImp(CodeDocument.removeTabs(code), 0);
    document.setModified(false);
  }
}
