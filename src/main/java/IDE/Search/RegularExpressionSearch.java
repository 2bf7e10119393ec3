/*
 * Builds a non-modal search-and-replace dialog and runs plain or regular-expression searches over
 * the current editor's document or over every file of a chosen project. Each search refills four
 * parallel vectors (path, start, end, line text), which a ResultTableModel shows, with a Boolean
 * in column 0 marking rows to replace. processReplace edits the documents of open editors
 * directly, or loads other files into buffers and writes them back. It then searches again so the
 * table's offsets are current. All widgets are static, so showDialog must run before any other
 * method.
 */
package IDE.Search;

import IDE.CodeEditor.CodeDocument;
import IDE.CodeEditor.CodeEditor;
import IDE.CodeEditor.CodeLine;
import IDE.CodeEditor.CodePane;
import IDE.CodeEditor.Parser.Parser;
import IDE.Configuration.Configuration;
import IDE.Explorer.Explorer;
import IDE.Explorer.FileExtensions;
import IDE.Explorer.ProjectNode;
import IDE.Main;
import IDE.Messaging.MessageHandler;
import IDE.Utilities.Util;
import IDE.WorkArea.WorkArea;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This class implements the search-and-replace form and functionality.
 * The dialog is not modal. Files that are not open in an editor are loaded
 * into buffers, replaced there and written back, after which a thread
 * refreshes their node in the explorer.
 */

public class RegularExpressionSearch
 {
 private static JDialog dialog;
 private static JTextField searchField;
 private static JTextField replaceField;
 private static JRadioButton caseSensitiveButton;
 private static JRadioButton caseInsensitiveButton;
 private static JRadioButton regexpressionButton;
 private static JCheckBox multifileCheckBox;
 private static JComboBox projectsBox;
 private static JButton replaceButton;
 private static JButton replaceAllButton;
 private static JButton closeButton;
 private static JButton searchButton;
 private static JTable resultList;
 /**
  * The same index in sources, starts, ends and lines describes one match.
  */
 private static Vector sources=new Vector(0);
 private static Vector starts=new Vector(0);
 private static Vector ends=new Vector(0);
 private static Vector lines=new Vector(0);
 /**
  * Captured when the dialog is built; combo box index i selects projects[i].
  */
 private static ProjectNode[] projects;

 public static void showDialog()
  {
  JPanel content=new JPanel();
  content.setLayout(new BoxLayout(content,BoxLayout.Y_AXIS));
  dialog=new JDialog();
  dialog.setTitle("Search");
  dialog.setModal(false);
  dialog.setSize(600,300);
  dialog.setContentPane(content);
  dialog.addWindowListener
   (new WindowAdapter()
     {
     public void windowClosed(WindowEvent ev)
      {
      processClose();
      }
     });
  GridBagLayout gbl;
  GridBagConstraints gbc=new GridBagConstraints();
  gbc.fill=GridBagConstraints.BOTH;
  JLabel label;
  JPanel searchAndReplace=new JPanel(gbl=new GridBagLayout());
  content.add(searchAndReplace);
  gbc.gridx=0;
  gbc.gridy=0;
  gbc.weightx=0.2;
  label=new JLabel("Search For:");
  gbl.setConstraints(label,gbc);
  searchAndReplace.add(label);
  gbc.gridx=1;
  gbc.gridy=0;
  gbc.weightx=0.8;
  searchField=new JTextField();
  gbl.setConstraints(searchField,gbc);
  searchAndReplace.add(searchField);
  gbc.gridx=0;
  gbc.gridy=1;
  gbc.weightx=0.2;
  label=new JLabel("Replace By:");
  gbl.setConstraints(label,gbc);
  searchAndReplace.add(label);
  gbc.gridx=1;
  gbc.gridy=1;
  gbc.weightx=0.8;
  replaceField=new JTextField();
  gbl.setConstraints(replaceField,gbc);
  searchAndReplace.add(replaceField);
  JPanel radiobuttons=new JPanel(new FlowLayout(FlowLayout.LEFT));
  content.add(radiobuttons);
  ButtonGroup buttongroup=new ButtonGroup();
  regexpressionButton=new JRadioButton("Regular expression search");
  caseSensitiveButton=new JRadioButton("Case sensitive search");
  caseInsensitiveButton=new JRadioButton("Case insensitive search");
  // The three modes are exclusive; plain searches pass the case-insensitive flag to SimpleMatcher,
  // and regular-expression searches compile the pattern with no flags.
  caseInsensitiveButton.setSelected(true);
  buttongroup.add(regexpressionButton);
  buttongroup.add(caseSensitiveButton);
  buttongroup.add(caseInsensitiveButton);
  radiobuttons.add(regexpressionButton);
  radiobuttons.add(caseSensitiveButton);
  radiobuttons.add(caseInsensitiveButton);
  JPanel checkbuttons=new JPanel(new FlowLayout(FlowLayout.LEFT));
  multifileCheckBox=new JCheckBox("Search all project files");
  projectsBox=new JComboBox();
  projects=Explorer.getProjects();
  for (int i=0;i<projects.length;i++)
   projectsBox.addItem(projects[i].getText());
  checkbuttons.add(multifileCheckBox);
  checkbuttons.add(projectsBox);
  content.add(checkbuttons);
  resultList=new JTable();
  resultList.setDefaultRenderer(Boolean.class,new BooleanRenderer());
  // Boolean cells are shown and edited as checkboxes; the editor writes into the selected row,
  // hence single selection below.
  resultList.setDefaultEditor(Boolean.class,new BooleanEditor(resultList));
  resultList.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
  resultList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  resultList.addMouseListener(new ResultMouseListener());
  JScrollPane scrollpane=new JScrollPane(resultList);
  scrollpane.setSize(600,200);
  content.add(scrollpane);
  JPanel buttons=new JPanel(new FlowLayout(FlowLayout.LEFT));
  content.add(buttons);
  searchButton=new JButton
   (new AbstractAction("Search")
     {
     public void actionPerformed(ActionEvent ev)
      {
      processSearch();
      }
     });
  replaceButton=new JButton
   (new AbstractAction("Replace")
     {
     public void actionPerformed(ActionEvent ev)
      {
      processReplace();
      }
     });
  replaceAllButton=new JButton
   (new AbstractAction("Replace All")
     {
     public void actionPerformed(ActionEvent ev)
      {
      processReplaceAll();
      }
     });
  closeButton=new JButton
   (new AbstractAction("Close")
     {
     public void actionPerformed(ActionEvent ev)
      {
      processClose();
      }
     });
  buttons.add(searchButton);
  buttons.add(replaceButton);
  buttons.add(replaceAllButton);
  buttons.add(closeButton);
  dialog.setVisible(true);
  }
 /**
  * Ticks every row and then replaces, so all listed matches are replaced.
  */
 private static void processReplaceAll()
  {
  int m=resultList.getRowCount();
  for (int i=0;i<m;i++)
   resultList.setValueAt(new Boolean(true),i,0);
  processReplace();
  }
 /**
  * Walks ticked rows and keeps one source per path. Because the search adds rows file by file in
  * ascending offset, delta can shift later offsets by the lengths already changed. When the path
  * changes, the previous buffer is saved and delta restarts at 0.
  */
 private static void processReplace()
  {
  String oldpath=null;
  Object source;
  File file;
  int begin,end,delta=0;
  TableModel tm=resultList.getModel();
  int m=tm.getRowCount(),i;
  String path;
  for (source=null,file=null,i=0;i<m;i++)
   {
   // Unticked rows are skipped and leave delta unchanged, since their text stays in place.
   if (((Boolean)tm.getValueAt(i,0)).booleanValue())
    {
    path=(String)tm.getValueAt(i,1);
    begin=((Integer)tm.getValueAt(i,3)).intValue();
    end=((Integer)tm.getValueAt(i,4)).intValue();
    if (oldpath == null || path.compareTo(oldpath) != 0)
     {
     delta=0;
     if (source instanceof StringBuffer)
      saveBuffer((StringBuffer)source,file);
     oldpath=path;
     file=new File(path);
     // An open editor takes precedence: its document is edited in place and nothing is written to
     // disk here. If reading the file fails, source stays null and that file's rows are not
     // replaced.
     if ((source=WorkArea.getEditorForLongName(path)) == null)
      {
      try
       {
       // Read as the search read it, so the offsets it recorded agree.
       source=new StringBuffer(fileText(file));
       }
      catch (IOException e)
       {
       MessageHandler.warn(e.getMessage());
       }
      }
     }
    if (source instanceof StringBuffer)
     replaceBuffer((StringBuffer)source,begin+delta,end+delta);
    else if (source instanceof CodeEditor)
     replaceDocument((CodeEditor)source,begin+delta,end+delta);
    // Adds the change in length. Replacing "foo" at 10..13 with "x" gives delta -2, so a later
    // match at 20..23 is replaced at 18..21.
    delta=delta-end+begin+replaceField.getText().length();
    }
   }
  // The last file's buffer is written here, since no path change follows it.
  if (source instanceof StringBuffer)
   saveBuffer((StringBuffer)source,file);
  // Searches again, because the old offsets no longer describe the edited text.
  processSearch();
  }
 private static void replaceDocument(CodeEditor editor,int begin,int end)
  {
  CodeDocument document=editor.getDocument();
  // Removes first and then inserts at begin, so the insertion lands where the match started.
  document.remove(begin,end-begin);
  document.insertStringAt(replaceField.getText(),begin);
  }
 private static void replaceBuffer(StringBuffer buffer,int begin,int end)
  {
  buffer.replace(begin,end,replaceField.getText());
  }
 /**
  * Overwrites the file with the buffer, then refreshes its explorer node on a separate thread. A
  * write failure is only shown as a warning.
  */
 private static void saveBuffer(StringBuffer buffer,File file)
  {
  try
   {
   BufferedWriter writer=new BufferedWriter(new FileWriter(file));
   writer.write(buffer.toString());
   writer.close();
   Thread reparse=new Thread() {
                   public void run()
                    {
                    Explorer.refreshFileNode(file);
                    }
                   };
   reparse.start();
   }
  catch (IOException e)
   {
   MessageHandler.warn(e.getMessage());
   }
  }
 /**
  * Clears the results, searches by mode and scope, and installs a new model. With single-file
  * scope and no current editor, the table ends up empty.
  */
 private static void processSearch()
  {
  sources.clear();
  starts.clear();
  ends.clear();
  lines.clear();
  if (regexpressionButton.isSelected())
   {
   if (multifileCheckBox.isSelected())
    regExpSearchFiles();
   else
    {
    CodeEditor editor=Main.currentEditor();
    if (editor != null)
     regExpSearchDocument(editor.getDocument());
    }
   }
  else
   {
   if (multifileCheckBox.isSelected())
    searchFiles();
   else
    {
    CodeEditor editor=Main.currentEditor();
    if (editor != null)
     searchDocument(editor.getDocument());
    }
   }
  resultList.setModel(new ResultTableModel(sources,starts,ends,lines));
  TableColumnModel cm=resultList.getColumnModel();
  // Column 0 holds only the checkbox, so it is kept narrow.
  cm.getColumn(0).setMaxWidth(20);
  cm.getColumn(2).setMinWidth(200);
  cm.getColumn(3).setPreferredWidth(50);
  resultList.doLayout();
  }
 private static void processClose()
  {
  // Hides the dialog rather than disposing it, and drops the results.
  dialog.setVisible(false);
  sources.clear();
  starts.clear();
  ends.clear();
  lines.clear();
  }
 private static void searchFiles()
  {
  // With no projects the combo box is empty and has no index to use.
  if (projects.length == 0)
   return;
  File[] files=Explorer.getFilesInProject(projects[projectsBox.getSelectedIndex()]);
  for (int i=0;i<files.length;i++)
   searchFile(files[i]);
  }
 /**
  * The text searched in a file: an open file's document, whose offsets the replacement uses, else
  * the file's text with its tabs expanded.
  */
 private static String fileText(File file) throws IOException
  {
  CodeEditor open=WorkArea.getEditorForLongName(Util.getCanonicalFileName(file));
  if (open != null)
   return open.getDocument().getString(0,open.getDocument().length());
  Reader reader=new BufferedReader(new FileReader(file));
  char[] content=new char[(int)file.length()];
  // Reads once into a buffer sized from the file's length. An empty file can yield -1, which is
  // clamped to 0 so the String constructor gets a valid count.
  int n=reader.read(content);
  reader.close();
  return CodeDocument.removeTabs(new String(content,0,Math.max(n,0)));
  }
 /**
  * Any exception, an unreadable file included, is swallowed, so that file adds no rows.
  */
 private static void searchFile(File file)
  {
  try
   {
   String str=fileText(file);
   SimpleMatcher matcher=new SimpleMatcher(str,searchField.getText(),
                                     caseInsensitiveButton.isSelected());
   String path=Util.getCanonicalFileName(file);
   while (matcher.find())
    {
    sources.add(path);
    starts.add(new Integer(matcher.start()));
    ends.add(new Integer(matcher.end()));
    lines.add(getLine(str,matcher.start()));
    }
   }
  catch (Exception e)
   {
   }
  }
 private static void regExpSearchFiles()
  {
  if (projects.length == 0)
   return;
  File[] files=Explorer.getFilesInProject(projects[projectsBox.getSelectedIndex()]);
  for (int i=0;i<files.length;i++)
   regExpSearchFile(files[i]);
  }
 /**
  * An unreadable file is skipped silently here; a bad pattern is reported.
  */
 private static void regExpSearchFile(File file)
  {
  Pattern pattern;
  try
   {
   String str=fileText(file);
   // The pattern is compiled once per file, so a bad pattern is reported once for each file
   // searched.
   pattern=Pattern.compile(searchField.getText());
   Matcher matcher=pattern.matcher(str);
   String path=Util.getCanonicalFileName(file);
   while (matcher.find())
    {
    sources.add(path);
    starts.add(new Integer(matcher.start()));
    ends.add(new Integer(matcher.end()));
    lines.add(getLine(str,matcher.start()));
    }
   }
  catch (PatternSyntaxException e)
   {
   MessageHandler.warn(e.getMessage());
   }
  catch (Exception e)
   {
   }
  }
 /**
  * Returns the line containing pos. For "ab\ncd" and pos 3, the back scan stops at the newline at
  * 2 (begin 3) and the forward scan runs to 5, giving "cd". For pos 2, on the newline itself, the
  * result is "ab".
  */
 private static String getLine(String str,int pos)
  {
  int i,begin,end;
  // scan back from the character before pos so a match starting on a newline keeps begin <= end
  for (i=pos-1;i>=0 && i<str.length() && str.charAt(i) != '\n';i--)
    ;
   begin=i+1;
  for (i=pos;i<str.length() && str.charAt(i) != '\n';i++)
    ;
  end=i;
  return str.substring(begin,end);
  }
 private static void searchDocument(CodeDocument document)
  {
  CodeEditor editor=document.getCodeEditor();
  String content=document.getString(0,document.length());
  SimpleMatcher matcher;
  try
   {
   matcher=new SimpleMatcher(content,searchField.getText(),
                             caseInsensitiveButton.isSelected());
   // The path comes from the editor's long name, or from the document's file when no editor owns
   // it, so it matches what WorkArea.getEditorForLongName looks up during replacement.
   String found=editor == null ? Util.getCanonicalFileName(document.getFile()) : editor.getLongName();
   CodeLine line;
   while (matcher.find())
    {
    sources.add(found);
    starts.add(new Integer(matcher.start()));
    ends.add(new Integer(matcher.end()));
    // The line text is taken from the document's own line bounds rather than from getLine.
    if ((line=document.getLineAt(matcher.start())) != null)
     lines.add(document.getString(line.begin(),line.end()-line.begin()));
    }
   }
  catch (PatternSyntaxException e)
   {
   MessageHandler.warn(e.getMessage());
   }
  }
 private static void regExpSearchDocument(CodeDocument document)
  {
  CodeEditor editor=document.getCodeEditor();
  String content=document.getString(0,document.length());
  Pattern pattern;
  try
   {
   pattern=Pattern.compile(searchField.getText());
   Matcher matcher=pattern.matcher(content);
   String found=editor == null ? Util.getCanonicalFileName(document.getFile()) : editor.getLongName();
   CodeLine line;
   while (matcher.find())
    {
    sources.add(found);
    starts.add(new Integer(matcher.start()));
    ends.add(new Integer(matcher.end()));
    if ((line=document.getLineAt(matcher.start())) != null)
     lines.add(document.getString(line.begin(),line.end()-line.begin()));
    }
   }
  catch (PatternSyntaxException e)
   {
   MessageHandler.warn(e.getMessage());
   }
  }
 /**
  * Makes the editor current, puts the cursor at the match start and replaces any earlier search
  * highlight with this match; columns 3 and 4 hold the start and end offsets.
  */
 protected static void selectMatch(CodeEditor editor,JTable table,int row)
  {
  Main.setCurrent(editor);
  TableModel model=table.getModel();
  int begin=((Integer)model.getValueAt(row,3)).intValue();
  int end=((Integer)model.getValueAt(row,4)).intValue();
  editor.cursor.setCursor(begin);
  editor.highlighter.removeHighLight("60search");
  editor.highlighter.addHighLightRegion
   ("60search",Configuration.colorSearch,
    begin,end-begin,true);
  }
 /**
  * Opens the file in a new pane before highlighting. Nothing happens if no parser exists for its
  * extension.
  */
 protected static void selectMatch(File file,JTable table,int row)
  {
  TableModel model=table.getModel();
  int begin=((Integer)model.getValueAt(row,3)).intValue();
  int end=((Integer)model.getValueAt(row,4)).intValue();
  Parser parser=FileExtensions.createParser(file,false);
  if (parser == null)
   return;
  CodePane codepane=CodePane.createCodePane(parser,file);
  WorkArea.addPane(codepane);
  CodeEditor editor=codepane.getEditor();
  Main.setCurrent(editor);
  editor.cursor.setCursor(begin);
  editor.highlighter.removeHighLight("60search");
   editor.highlighter.addHighLightRegion("60search",Configuration.colorSearch,
                                         begin,end-begin,true);
  }
 }
