package IDE.Explorer;

import IDE.CodeEditor.CodeDocument;

import java.io.File;

import javax.swing.JPanel;

/**
 * The project tree of the main window.
 */
public class Explorer extends JPanel
{
  public static void createFile(DirectoryNode node, String extension)
  {}

  public static void createFile(ProjectNode node, String extension)
  {}

  public static void relinkNodeToDocument(CodeDocument doc, File oldfile, File newfile)
  {}

  public static void checkDocumentInExplorer(CodeDocument doc, File file)
  {}

  public static DefinitionInfo[] getDefinitionInfos(File file, String[] types)
  { return new DefinitionInfo[0]; }

  public static void refreshFileNodeContent(File file, CodeDocument doc)
  {}

  public static ProjectNode[] getProjects()
  { return new ProjectNode[0]; }

  public static void refreshFileNode(File file)
  {}

  public static File[] getFilesInProject(ProjectNode project)
  { return new File[0]; }
}
