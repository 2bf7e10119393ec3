/*
 * A code element built from child elements, whose document span runs from the first child's begin
 * to the last child's end and whose text is read from the document over that span. acceptChilds
 * sets parent links down the tree, and isFirst walks back up it.
 */
package IDE.CodeEditor;

public abstract class CodeStructureElement extends CodeElement
{
	protected CodeElementVector childs = new CodeElementVector();

	private boolean complete = true;

	public CodeStructureElement()
	{
	}

	// *** Positions *** //

	public int begin()
	{
		return childs.firstCodeElement().begin();
	}

	public int end()
	{
		return childs.lastCodeElement().end();
	}

	public String getString(CodeDocument document)
	{
		return document.getString(begin(), end() - begin());
	}

	// *** Childs *** //

	public void addChild(CodeElement child)
	{
		childs.addCodeElement(child);
	}

	/**
	 * Sets this as parent of each leaf, atom or structure child and recurses into the last two;
	 * children of any other kind are left untouched.
	 */
	public void acceptChilds()
	{
		int m = childs.size();
		for (int i = 0; i < m; i++)
		{
			CodeElement element = childs.codeElementAt(i);
			if (element instanceof CodeLeafElement)
			{
				element.setParent(this);
			}
			else if (element instanceof CodeAtomElement)
			{
				element.setParent(this);
				element.acceptChilds();
			}
			else if (element instanceof CodeStructureElement)
			{
				element.setParent(this);
				element.acceptChilds();
			}
		}
	}

	public CodeElementVector getChilds()
	{
		return childs;
	}

	// *** Complete *** //

	public void markIncomplete()
	{
		// Nothing in this class sets the flag back to true.
		complete = false;
	}

	public boolean isComplete()
	{
		return complete;
	}
	
	public void replaceUsedDefinition(CodeDocument document, CodeDocument.UpdateBuffer updatebuffer,
		String olddefinition, String newdefinition)
	{	
	}

	protected boolean isFirst(CodeElement child)
	{
		if (parent == null)
		{
			return child == childs.codeElementAt(0);
		}
		// True only if child is this element's first child and this element is, in turn, first in
		// its own parent, all the way up to the root.
		return child == childs.codeElementAt(0) && parent.isFirst(this);
	}
}
