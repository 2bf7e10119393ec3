/*
 * Tree node for one definition in a file. It holds the definition's type, its owning FileNode and
 * a begin offset that updatePosition replaces.
 */
package IDE.Explorer;

import java.io.File;

public class DefinitionNode extends ExplorerNode {
	private String type;
	private int begin;
	private FileNode filenode;

	protected int count;

	public DefinitionNode(String name, String type, FileNode filenode, int begin) {
		super(name);
		this.type=type;
		this.begin=begin;
		this.filenode=filenode;
	}

	public String getType() {
		return type;
	}

	public FileNode getFileNode() {
		return filenode;
	}

	/**
	 * Delegates to the owning FileNode, so a null filenode throws here.
	 */
	public File getFile() {
		return filenode.getFile();
	}

	public int getLocation() {
		return begin;
	}

	public String getText() {
		return toString();
	}

	protected void updatePosition(int begin) {
		this.begin=begin;
	}
}
