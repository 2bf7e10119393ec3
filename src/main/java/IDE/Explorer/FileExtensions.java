/*
 * Maps file extensions to parser class names in a sorted static map and builds everything the
 * explorer derives from that map: file filters, a parser instance per file, "New File" menu
 * entries, a modal table editor and a configuration dump. createParser goes from a file name's
 * extension to a class name and instantiates that class reflectively. getExtension(Parser) goes
 * the other way by scanning the map for a matching class name. editExtensions replaces the whole
 * map from its table rows, and saveConfiguration writes each entry back as an addExtension call.
 */
package IDE.Explorer;

import IDE.CodeEditor.Parser.Parser;
import IDE.Configuration.XMLConfigClass;
import IDE.Configuration.XMLConfigMethod;
import IDE.Messaging.MessageHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

public class FileExtensions
{ private static FileExtensions self = new FileExtensions();

  /**
   * Keyed by extension without the dot. TreeMap keeps keys sorted, so the menus, the description
   * and the editor table list extensions alphabetically, and getExtension(Parser) picks the
   * alphabetically first match.
   */
  static TreeMap extensionToParserClassName = new TreeMap();

  private FileExtensions()
  { }

  /**
   * Adding an existing extension replaces its parser; several extensions may share one parser.
   */
  public static void addExtension(String extension, String parsername)
  { extensionToParserClassName.put(extension, parsername);
  }

  /**
   * Must stay below the map's declaration: static initializers run in textual order, so if this
   * block were placed earlier the map would still be null here.
   */
  static
  { addExtension("lisp", "IDE.CodeEditor.Parser.LispParser");
    addExtension("lsp", "IDE.CodeEditor.Parser.LispParser");
  }

  public static FileFilter getFilter()
  { return self.getFilterImp();
  }

  public static javax.swing.filechooser.FileFilter getFileChooserFilter()
  { return self.getFileChooserFilterImp();
  }

  /**
   * Scans the map comparing fully qualified class names; with the defaults a LispParser yields
   * "lisp", because "lisp" sorts before "lsp". Returns an empty string, not null, when no entry
   * names the parser's class.
   */
  public static String getExtension(Parser p)
  { Iterator iter = extensionToParserClassName.keySet().iterator();
    String extension;
    String parserstring = p.getClass().getName();

    while(iter.hasNext())
    { extension = (String) iter.next();
      if (((String) extensionToParserClassName.get(extension)).compareTo(parserstring) == 0)
      { return extension; }
    }
    return "";
  }

  private FileExtentionsFilter getFilterImp()
  { return new FileExtentionsFilter();
  }

  private javax.swing.filechooser.FileFilter getFileChooserFilterImp()
  { return new FileChooserFilter(this);
  }

  /**
   * Builds a modal dialog over a copy of the map: edits go into the table model and reach the map
   * only through the Ok button, so Cancel or closing the window leaves the mapping unchanged.
   */
  public static void editExtensions()
  { JDialog dialog = new JDialog();
    JPanel panel = new JPanel();
    JPanel buttons = new JPanel();
    DefaultTableModel model = new DefaultTableModel (new String[][] {}, 
                                                     new String[] { "Extension", "Parser Class Name" });
    JTable table = new JTable(model);
    // A DefaultTableModel reports Object for every column, so registering for Object makes this
    // editor handle both columns.
    table.setDefaultEditor(Object.class, new FileExtensionsCellEditor());
    JScrollPane scrollpane = new JScrollPane(table);
    JButton add = new JButton(new AbstractAction("Add")
    { public void actionPerformed(ActionEvent ev)
      { model.addRow(new String[] { "", "" });
      }
    });
    JButton remove = new JButton(new AbstractAction("Remove")
    { public void actionPerformed(ActionEvent ev)
      { int i = table.getSelectedRow();
	// Committing the open edit first writes its text into its own cell while the row indexes are
	// still valid; the editor's range check skips the write if that row is gone.
	TableCellEditor ce = table.getCellEditor();
        if (ce != null)
        { ce.stopCellEditing();
        }
	if (i >= 0)
        { model.removeRow(i);
        }
      }
    });
    JButton ok = new JButton(new AbstractAction("Ok")
    { public void actionPerformed(ActionEvent ev)
      { int m = model.getRowCount();
	// Without this, text still in the editor would not be in the model when the rows are checked
	// and copied.
	TableCellEditor ce = table.getCellEditor();
        if (ce != null)
        { ce.stopCellEditing();
        }
	for (int i = 0 ; i < m ; i++)
        { try
          { Class cls = Class.forName((String) model.getValueAt(i, 1));
	    if (!Parser.class.isAssignableFrom(cls))
            { if (JOptionPane.showConfirmDialog(null, 
   					        "Parser does not exist, continue edit",
						"Class is not parser",
						JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION)
              { dialog.setVisible(false);
                dialog.dispose();
	        continue;
              }
	      // Answering OK returns with the dialog still open and the map untouched, so the row can
	      // be corrected.
	      return;
	    }
          }
          catch(Exception e)
          { if (JOptionPane.showConfirmDialog(null,
                                              "Parser does not exist, continue edit",
                                              "Class " + model.getValueAt(i, 1) + " not found",
                                              JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION)
            { dialog.setVisible(false);
              dialog.dispose();
              continue;
            }
	    return;
	  }
        }
	
        // The map is rebuilt from scratch, so rows removed in the table drop their extensions; if
        // two rows share an extension, the later row wins.
        extensionToParserClassName.clear();
	for (int i = 0 ; i < m ; i++)
        { addExtension((String) model.getValueAt(i, 0), (String) model.getValueAt(i, 1));
        }

        dialog.setVisible(false);
        dialog.dispose();
      }
    });
    JButton cancel = new JButton(new AbstractAction("Cancel")
    { public void actionPerformed(ActionEvent ev)
      { dialog.setVisible(false);
        dialog.dispose();
      }
    });
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Rows are filled in sorted key order before the dialog is shown.
    Iterator iter = extensionToParserClassName.keySet().iterator();
    while(iter.hasNext())
    { String extension= (String) iter.next();
      String parser = (String) extensionToParserClassName.get(extension); 

      model.addRow(new String[] { extension, parser });
    }

    buttons.add(ok);
    buttons.add(cancel);
    buttons.add(add);
    buttons.add(remove);
    panel.setLayout(new BorderLayout());
    panel.add(scrollpane, BorderLayout.CENTER);
    panel.add(buttons, BorderLayout.SOUTH);
    dialog.setTitle("Edit extensions");
    dialog.setModal(true);
    dialog.setContentPane(panel);
    dialog.setSize(400, 500);
    dialog.setLocation(100,200);
    // The dialog is modal, so this call blocks until the dialog is hidden.
    dialog.setVisible(true);
  }

  /**
   * Each entry becomes an addExtension call carrying its extension and class name, recorded under
   * this class's name, so the saved form has the same two arguments as the public addExtension
   * method.
   */
  public static void saveConfiguration(Writer writer)
  { XMLConfigClass cls = new XMLConfigClass(self.getClass().getName());
    XMLConfigMethod method;
    Iterator iter = extensionToParserClassName.keySet().iterator();
    while(iter.hasNext())
    { String extension= (String) iter.next();
      String parser = (String) extensionToParserClassName.get(extension); 

      method = new XMLConfigMethod("addExtension");
      method.addArgument(extension);
      method.addArgument(parser);
      cls.addMethod(method);
    }
    cls.serialize(writer);
  }

  /**
   * Resolves a parser from the file name alone. The class must have a public constructor taking a
   * primitive boolean, which receives async. Every failure is reported through MessageHandler and
   * yields null, so callers must handle a null parser.
   */
  public static Parser createParser(File file, boolean async)
  { String extension = getExtension(file.getName()),
             nameParserClass = "";
    Class parserClass = null;
    Constructor parserConstructor = null;

    // A name with no dot, such as "Makefile", has no extension.
    if (extension == null)
    { MessageHandler.warn("No extension for file");
      return null;
    }
    nameParserClass = (String) extensionToParserClassName.get(extension);
    if (nameParserClass == null)
    { MessageHandler.warn("Unknown extension=" + extension);
      return null;
    }
    try
    { parserClass = Class.forName(nameParserClass);
      // The lookup uses boolean.class, not Boolean.class, so a constructor declared with a Boolean
      // object parameter is not found.
      parserConstructor = parserClass.getConstructor(new Class[] { boolean.class });
      return (Parser) parserConstructor.newInstance(new Object[] { new Boolean(async) });
    }
    catch(ClassNotFoundException e)
    { MessageHandler.warn("Class for parser=" + nameParserClass + " was not found");
      return null;
    }
    catch (NoSuchMethodException e)
    { MessageHandler.report("Constructor for parser=" + nameParserClass + " was not found", e);
      return null;
    }
    catch(Exception e)
    { MessageHandler.report("Error instantiating parser : " + e.getMessage(), e);
      return null;
    }
  }

  /**
   * Adds one item per known extension, labelled like "*.lisp"; the directory and project overloads
   * differ only in the node handed to CreateFileAction.
   */
  public static void addCreateFilePopups(JPopupMenu menu, DirectoryNode directorynode)
  { JMenu submenu = new JMenu("New File");
    Iterator iter = extensionToParserClassName.keySet().iterator();
    while(iter.hasNext())
    { String extension= (String) iter.next();
      submenu.add(new JMenuItem(new CreateFileAction("*." + extension, extension, directorynode)));
    }
    menu.add(submenu);
  }    

  public static void addCreateFilePopups(JPopupMenu menu, ProjectNode projectnode)
  { JMenu submenu = new JMenu("New File");
    Iterator iter = extensionToParserClassName.keySet().iterator();
    while(iter.hasNext())
    { String extension= (String) iter.next();
      submenu.add(new JMenuItem(new CreateFileAction("*." + extension, extension, projectnode)));
    }
    menu.add(submenu);
  }    

  /**
   * Walks back from the end collecting characters up to the last dot, then reverses them:
   * "a.tar.gz" gives "gz" and ".emacs" gives "emacs". Returns null when the name has no dot.
   */
  public static String getExtension(String name)
  { StringBuffer extension = new StringBuffer();
    int i;

    for(i = name.length() - 1 ; i >= 0 && name.charAt(i) != '.' ; i--)
    { extension.append(name.charAt(i));
    }

    if (i < 0)
    { return null; }
    extension.reverse();
    return extension.toString();
  }

  /**
   * True only for names whose extension is a key in the map; the comparison is case sensitive, so
   * with the defaults "x.LISP" is rejected.
   */
  private static boolean hasCorrectExtension(String name)
  { String extension = getExtension(name);

    if (extension == null)
    { return false; }
    if (extensionToParserClassName.containsKey(extension))
    { return true; }
    
    return false;
  }

  private class FileExtentionsFilter implements FileFilter
  { private HashSet seen = new HashSet();

    public FileExtentionsFilter()
    { super();
    }

    public boolean accept(File file)
    { try
      { file = file.getCanonicalFile();
        if (seen.contains(file))
        { return false; }
  
        seen.add(file);
        // Directories pass regardless of their name; entries that are neither directories nor
        // regular files are refused.
        if (file.isDirectory())
        { return true; }
  
        if (!file.isFile())
        { return false; }
  
        if (!hasCorrectExtension(file.getName()))
        { return false; }
  
        return true;
      }
      catch (IOException e)
      { return false;
      }
    }
  }

  private static class FileChooserFilter extends javax.swing.filechooser.FileFilter
  { private final FileExtensions owner;

    private FileChooserFilter(FileExtensions owner)
    { super();
      this.owner = owner;
    }

    /**
     * Unlike the explorer filter, this one keeps no history and does not canonicalize, so the same
     * file can be accepted again on every call.
     */
    public boolean accept(File file)
    { if (file.isDirectory())
      { return true; }
  
      if (file.isFile() && FileExtensions.hasCorrectExtension(file.getName()))
      { return true; }
  
      return false;
    }
  
    /**
     * With the default map this gives "Known extensions: *.lisp,*.lsp"; an empty map gives an
     * empty description.
     */
    public String getDescription()
    { StringBuffer buffer = new StringBuffer();
      Iterator iter = extensionToParserClassName.keySet().iterator();
      boolean notfirst = false;
      while(iter.hasNext())
      { if (notfirst)
        { buffer.append(','); }
        else
        { buffer.append("Known extensions: ");
          notfirst = true;
        }
        buffer.append("*.").append((String) iter.next());
      }
      return buffer.toString();
    }
  }  
}
