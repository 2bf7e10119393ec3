package IDE.Search;

import IDE.CodeEditor.CodeEditor;
import IDE.WorkArea.WorkArea;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JTable;

/**
 * A double click on a search result shows the match, opening its file when needed.
 */
class ResultMouseListener extends MouseAdapter
 {
 public void mouseClicked(MouseEvent e)
  {
  if (e.getClickCount() != 2)
   return;
  JTable table=(JTable)e.getSource();
  int row=table.rowAtPoint(e.getPoint());
  if (row < 0)
   return;
  String path=(String)table.getModel().getValueAt(row,1);
  CodeEditor editor=WorkArea.getEditorForLongName(path);
  if (editor != null)
   RegularExpressionSearch.selectMatch(editor,table,row);
  else
   RegularExpressionSearch.selectMatch(new File(path),table,row);
  }
 }
