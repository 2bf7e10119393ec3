package IDE.CodeEditor;

/**
 * L'atome (le pire des types :)
 * Contiens un et un seul element du document.
 */

public abstract class CodeAtomElement extends CodeElement {

  protected CodeLeafElement leaf;
  
  /**
   * a false quand l'element n'est pas correctement fermé
   * exemple une chaine de caractere non fermé
   */
  private boolean complete=true;

  /**
   * The leaf is not reparented here; acceptChilds must be called to set this element as its
   * parent.
   */
  public CodeAtomElement(CodeLeafElement leaf){
    this.leaf=leaf;
  }
  
  public int begin(){
    return leaf.begin();
  }
  
  public int end(){
    return leaf.end();
  }
  
  public void markIncomplete(){
    complete=false;
  }
  
  public boolean isComplete(){
    return complete;
  }

  public String getString(CodeDocument document){
    // end() is exclusive, so a leaf from 4 to 9 yields 5 characters.
    return document.getString(begin(), end()-begin());
  }

  public void acceptChilds(){
    leaf.setParent(this);
  }

  /**
   * True only if the leaf is this atom's child and this atom is itself first all the way up the
   * parent chain.
   */
  protected boolean isFirst(CodeElement child){
    if (parent == null)
      return child == this.leaf;
    else
      return child == this.leaf && parent.isFirst(this);
  }

  public CodeLeafElement getLeaf(){
    return leaf;
  }
}
