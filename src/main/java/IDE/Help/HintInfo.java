package IDE.Help;

import IDE.CodeEditor.CodeLeafElement;

/**
 * What the parser offers at a position: candidate completions, the preferred one, the leaf they
 * replace and a syntax description.
 */
public class HintInfo
{
  public String[] hints = new String[0];
  public int iHint = -1;
  public CodeLeafElement leaf = null;
  public String syntaxhint = "";

  public HintInfo()
  {}
}
