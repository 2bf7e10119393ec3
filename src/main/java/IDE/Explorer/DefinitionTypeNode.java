/*
 * Tree node that groups definitions under a type name, which also serves as its display and sort
 * text.
 */
package IDE.Explorer;

public class DefinitionTypeNode extends ExplorerNode {
	private String type;

	public DefinitionTypeNode(String type) {
		super(type);
		this.type=type;
	}

	public String getType() {
		return type;
	}

	public String getText() {
		return type;
	}
}
