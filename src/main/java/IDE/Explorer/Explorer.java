/*
 * Project tree panel whose static methods work through the instance the constructor stores.
 * addProject inserts a project node and starts a thread that walks its directories, inserts nodes
 * on the event thread and hands each file to refreshFileNode. refreshFileNodeContent records a
 * file's definitions in a static index keyed by canonical path and updates the file's node later
 * on the event thread. getDefinitionInfos reads that index limited to the file's project. The
 * static fileNodes table ties canonical paths to tree nodes, and only files with a node are
 * refreshed.
 */
package IDE.Explorer;

import IDE.Main;
import IDE.CodeEditor.CodeDocument;
import IDE.CodeEditor.CodeEditor;
import IDE.CodeEditor.Parser.Definition;
import IDE.CodeEditor.Parser.Parser;
import IDE.Configuration.XMLConfigClass;
import IDE.Configuration.XMLConfigMethod;
import IDE.Messaging.InstructionField;
import IDE.Messaging.MessageHandler;
import IDE.Messaging.StringQuestion;
import IDE.Utilities.Util;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The project tree of the main window: projects, their directories and files, and the
 * definitions of each file by type. Definitions are also kept per file in an index that the
 * hint thread may read.
 */
public class Explorer extends JPanel
{ private static Explorer explorer;
  /** canonical path -> FileNode of the tree */
  private static Hashtable fileNodes = new Hashtable();
  /** canonical path -> DefinitionInfo[] of the file's last parse */
  private static Hashtable definitions = new Hashtable();

  /**
   * The root's children are read as ProjectNodes by getProjects and getSelectedProject.
   */
  private DefaultMutableTreeNode root = new DefaultMutableTreeNode("Projects");
  private DefaultTreeModel model = new DefaultTreeModel(root);
  private JTree tree = new JTree(model);

  public Explorer()
  { super(new BorderLayout());
    // The static methods reach the tree through this field, so a panel must be built before
    // addProject, removeProject or createFile is used.
    explorer = this;
    tree.setCellRenderer(new NodeTreeCellRenderer());
    tree.setShowsRootHandles(true);
    // The clicked path is selected first, so getSelectedProject follows the click. A right click
    // or popup trigger shows a menu; a double click opens the node.
    tree.addMouseListener(new MouseAdapter()
    { public void mousePressed(MouseEvent e)
      { TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path == null) return;
        tree.setSelectionPath(path);
        Object node = path.getLastPathComponent();
        if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
          showPopup(node, e);
        else if (e.getClickCount() == 2)
          open(node);
      }
    });
    add(new JScrollPane(tree), BorderLayout.CENTER);
  }

  private void showPopup(Object node, MouseEvent e)
  { JPopupMenu menu = new JPopupMenu();
    // Only directory and project nodes get a menu.
    if (node instanceof DirectoryNode)
      FileExtensions.addCreateFilePopups(menu, (DirectoryNode) node);
    else if (node instanceof ProjectNode)
      FileExtensions.addCreateFilePopups(menu, (ProjectNode) node);
    else
      return;
    menu.show(tree, e.getX(), e.getY());
  }

  /** Opens a file node, or the file of a definition node at the definition. */
  private static void open(Object node)
  { if (node instanceof FileNode)
      Main.openFile(((FileNode) node).getFile());
    else if (node instanceof DefinitionNode)
    { CodeEditor editor = Main.openFile(((DefinitionNode) node).getFile());
      // The editor that opened the definition's file moves its cursor to the definition.
      editor.cursor.setCursor(((DefinitionNode) node).getLocation());
    }
  }

  /**
   * Canonical names make different spellings of one path share a table entry.
   */
  private static String key(File file)
  { return Util.getCanonicalFileName(file); }

  // *** Projects *** //

  /** Adds the directory as a project and fills it in the background. */
  public static void addProject(String directory)
  { File dir = new File(directory);
    if (!dir.isDirectory())
    { MessageHandler.warn("No directory " + directory);
      return;
    }
    final ProjectNode project = new ProjectNode(dir.getName(), dir);
    explorer.model.insertNodeInto(project, explorer.root, explorer.root.getChildCount());
    explorer.tree.expandPath(new TreePath(explorer.root.getPath()));
    // The project holds its fill thread, and fill stops when that thread is interrupted.
    Thread fill = new Thread()
    { public void run()
      { fill(project, project.getDirectory(), FileExtensions.getFilter());
      }
    };
    project.setFillThread(fill);
    fill.start();
  }

  public static void removeProject(ProjectNode project)
  { project.stopProcessing();
    // The project's file nodes leave the path table before the project leaves the tree.
    Vector files = new Vector();
    collectFiles(project, files);
    for (int i = 0; i < files.size(); i++)
      fileNodes.remove(key(((FileNode) files.elementAt(i)).getFile()));
    explorer.model.removeNodeFromParent(project);
  }

  /** The project selected in the tree, or holding the selected node; null for none. */
  public static ProjectNode getSelectedProject()
  { TreePath path = explorer.tree.getSelectionPath();
    // Component 0 is the root, so component 1 is the project; a selected root, or no selection,
    // gives null.
    if (path == null || path.getPathCount() < 2) return null;
    return (ProjectNode) path.getPathComponent(1);
  }

  /**
   * Adds the directories and known files below dir to node, from the project's fill thread; the
   * tree is changed on the event thread.
   */
  private static void fill(final ExplorerNode node, File dir, FileFilter filter)
  { File[] files = dir.listFiles(filter);
    if (files == null) return;
    Arrays.sort(files);
    for (int i = 0; i < files.length && !Thread.currentThread().isInterrupted(); i++)
    { final ExplorerNode child = files[i].isDirectory()
                                 ? (ExplorerNode) new DirectoryNode(files[i].getName(), files[i])
                                 : new FileNode(files[i].getName(), files[i], null);
      if (child instanceof FileNode) fileNodes.put(key(files[i]), child);
      // Each node is inserted and waited for before the walk goes deeper, so a directory is in the
      // tree before its children.
      onEventThread(new Runnable()
      { public void run()
        { explorer.model.insertNodeInto(child, node, node.getChildCount()); }
      });
      if (files[i].isDirectory())
        fill(child, files[i], filter);
      else
        refreshFileNode(files[i]);
    }
  }

  /**
   * Runs r directly on the event thread and waits for it otherwise; a failed or interrupted wait
   * sets the interrupt flag, which ends fill's loops.
   */
  private static void onEventThread(Runnable r)
  { try
    { if (SwingUtilities.isEventDispatchThread()) r.run();
      else SwingUtilities.invokeAndWait(r);
    }
    catch (Exception e)
    { Thread.currentThread().interrupt(); }
  }

  /** Writes one addProject entry per project. */
  public static void saveConfiguration(Writer writer)
  { XMLConfigClass cls = new XMLConfigClass(Explorer.class.getName());
    ProjectNode[] projects = getProjects();
    for (int i = 0; i < projects.length; i++)
    { XMLConfigMethod method = new XMLConfigMethod("addProject");
      method.addArgument(key(projects[i].getDirectory()));
      cls.addMethod(method);
    }
    cls.serialize(writer);
  }

  // *** Files *** //

  public static void createFile(DirectoryNode node, String extension)
  { askFile(node, node.getDirectory(), extension); }

  public static void createFile(ProjectNode node, String extension)
  { askFile(node, node.getDirectory(), extension); }

  /** Asks a name, creates the file in dir, adds its node under node and opens it. */
  private static void askFile(final ExplorerNode node, final File dir, final String extension)
  { InstructionField.ask(new StringQuestion("New file (." + extension + ") ")
    { public void processEnter(String name)
      { if (name == null || name.length() == 0) return;
        // The extension is appended unless present: "util" with "lisp" gives util.lisp. An
        // existing file is only warned about, not opened.
        File file = new File(dir, name.endsWith("." + extension) ? name : name + "." + extension);
        try
        { if (!file.createNewFile())
          { MessageHandler.warn("File " + file + " exists");
            return;
          }
        }
        catch (IOException e)
        { MessageHandler.report("Cannot create " + file, e);
          return;
        }
        FileNode filenode = new FileNode(file.getName(), file, null);
        fileNodes.put(key(file), filenode);
        insertSorted(node, filenode);
        Main.openFile(file);
      }
    });
  }

  private static void insertSorted(ExplorerNode parent, ExplorerNode child)
  { int i = 0;
    while (i < parent.getChildCount() && ((ExplorerNode) parent.getChildAt(i)).compareTo(child) < 0) i++;
    explorer.model.insertNodeInto(child, parent, i);
  }

  public static void relinkNodeToDocument(CodeDocument doc, File oldfile, File newfile)
  { if (oldfile == null) return;
    FileNode node = (FileNode) fileNodes.remove(key(oldfile));
    definitions.remove(key(oldfile));
    if (node == null) return;
    node.setFile(newfile);
    fileNodes.put(key(newfile), node);
    explorer.model.nodeChanged(node);
  }

  /** Adds a node for a file saved inside a project, with the directories leading to it. */
  public static void checkDocumentInExplorer(CodeDocument doc, File file)
  { if (fileNodes.get(key(file)) != null) return;
    ProjectNode[] projects = getProjects();
    String path = key(file);
    for (int i = 0; i < projects.length; i++)
    { String dir = key(projects[i].getDirectory()) + File.separator;
      if (!path.startsWith(dir)) continue;
      ExplorerNode node = projects[i];
      File current = projects[i].getDirectory();
      String[] parts = path.substring(dir.length()).split(File.separator.equals("\\") ? "\\\\" : File.separator);
      for (int j = 0; j < parts.length - 1; j++)
      { current = new File(current, parts[j]);
        ExplorerNode next = null;
        for (int k = 0; k < node.getChildCount(); k++)
          if (node.getChildAt(k) instanceof DirectoryNode && ((DirectoryNode) node.getChildAt(k)).getDirectory().equals(current))
            next = (ExplorerNode) node.getChildAt(k);
        if (next == null)
        { next = new DirectoryNode(parts[j], current);
          insertSorted(node, next);
        }
        node = next;
      }
      FileNode filenode = new FileNode(file.getName(), file, null);
      fileNodes.put(path, filenode);
      insertSorted(node, filenode);
      refreshFileNodeContent(file, doc);
      return;
    }
  }

  /**
   * Takes the definitions of doc's last parse into the index and into the file's node; called
   * from the parser's thread.
   */
  public static void refreshFileNodeContent(File file, CodeDocument doc)
  { final SortedSet set = new TreeSet();
    doc.getParser().buildDefinitionsList(set);
    DefinitionInfo[] infos = new DefinitionInfo[set.size()];
    Iterator iter = set.iterator();
    for (int i = 0; iter.hasNext(); i++)
    { Definition definition = (Definition) iter.next();
      infos[i] = new DefinitionInfo(definition.getType(), definition.getName());
    }
    definitions.put(key(file), infos);
    final FileNode node = (FileNode) fileNodes.get(key(file));
    if (node == null || explorer == null) return;
    SwingUtilities.invokeLater(new Runnable()
    { public void run()
      { node.updateDefinitionTypes(set, explorer.model); }
    });
  }

  /** Parses the file from disk again and refreshes its node. */
  public static void refreshFileNode(File file)
  { if (fileNodes.get(key(file)) == null) return;
    Parser parser = FileExtensions.createParser(file, false);
    if (parser == null) return;
    new CodeDocument(parser, file);
    parser.stopParsing();
  }

  /**
   * The definitions of the given types known in the project of file (or in file alone when it is
   * in no project), sorted; never null.
   */
  public static DefinitionInfo[] getDefinitionInfos(File file, String[] types)
  { if (file == null) return new DefinitionInfo[0];
    String path = key(file);
    String scope = path;
    ProjectNode[] projects = getProjects();
    for (int i = 0; i < projects.length; i++)
    { String dir = key(projects[i].getDirectory()) + File.separator;
      if (path.startsWith(dir)) scope = dir;
    }
    TreeSet result = new TreeSet();
    synchronized (definitions)
    { Iterator iter = definitions.keySet().iterator();
      while (iter.hasNext())
      { String name = (String) iter.next();
        if (!name.equals(path) && !name.startsWith(scope)) continue;
        DefinitionInfo[] infos = (DefinitionInfo[]) definitions.get(name);
        for (int i = 0; i < infos.length; i++)
          if (infos[i].isOfType(types)) result.add(infos[i]);
      }
    }
    return (DefinitionInfo[]) result.toArray(new DefinitionInfo[result.size()]);
  }

  public static ProjectNode[] getProjects()
  { if (explorer == null) return new ProjectNode[0];
    DefaultMutableTreeNode root = explorer.root;
    ProjectNode[] projects = new ProjectNode[root.getChildCount()];
    for (int i = 0; i < projects.length; i++) projects[i] = (ProjectNode) root.getChildAt(i);
    return projects;
  }

  public static File[] getFilesInProject(ProjectNode project)
  { Vector files = new Vector();
    collectFiles(project, files);
    File[] result = new File[files.size()];
    for (int i = 0; i < result.length; i++) result[i] = ((FileNode) files.elementAt(i)).getFile();
    return result;
  }

  private static void collectFiles(DefaultMutableTreeNode node, Vector files)
  { for (int i = 0; i < node.getChildCount(); i++)
    { if (node.getChildAt(i) instanceof FileNode) files.add(node.getChildAt(i));
      else if (node.getChildAt(i) instanceof DirectoryNode)
        collectFiles((DefaultMutableTreeNode) node.getChildAt(i), files);
    }
  }
}
