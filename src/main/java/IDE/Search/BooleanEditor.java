package IDE.Search;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * This class handles the user editing of the boolean values
 * in the "replace" column. Every cell is editable, so a click
 * behaves just like a normal checkbox and writes the new value
 * straight back into the selected row.
 * Cancelling the edit restores the value the cell had when
 * editing began.
 */

class BooleanEditor extends JCheckBox implements TableCellEditor
 {
 JTable table;
 private Vector listeners=new Vector();
 boolean original=false;

 public BooleanEditor(JTable table)
  {
  this.table=table;
  addActionListener
   (new AbstractAction()
    {
     public void actionPerformed(ActionEvent e)
      {
      // The value goes to the selected row, which getTableCellEditorComponent sets to the edited
      // row, and always to column 0.
      table.setValueAt(new Boolean(isSelected()),table.getSelectedRow(),0);
      }
    });
  }
 public void addCellEditorListener(CellEditorListener l)
  {
  listeners.addElement(l);
  }
 public void cancelCellEditing()
  {
  // Restores the value saved when editing began, then tells every listener the edit was cancelled.
  setSelected(original);
  int m=listeners.size();
  ChangeEvent ev=new ChangeEvent(this);
  for (int i=0;i<m;i++)
   ((CellEditorListener)listeners.elementAt(i)).editingCanceled(ev);
  }
 public Object getCellEditorValue()
  {
  return new Boolean(isSelected());
  }
 public Component getTableCellEditorComponent
  (JTable table, Object value, boolean isSelected, int row, int col)
  {
  // The cell value must be a non-null Boolean, or the cast throws.
  setSelected(((Boolean)value).booleanValue());
  // Kept so cancelCellEditing can put this value back.
  original=((Boolean)value).booleanValue();
  // Selecting the edited row is what lets the action listener find the row to write to.
  table.setRowSelectionInterval(row,row);
  table.setColumnSelectionInterval(col,col);
  return this;
  }
 /**
  * Every cell takes the edit, so a single click toggles it like a plain checkbox.
  */
 public boolean isCellEditable(EventObject anEvent)
  {
  return true;
  }
 public void removeCellEditorListener(CellEditorListener l)
  {
  listeners.remove(l);
  }
 public boolean shouldSelectCell(EventObject anEvent)
  {
  return true;
  }
 public boolean stopCellEditing()
  {
  int m=listeners.size();
  ChangeEvent ev=new ChangeEvent(this);
  for (int i=0;i<m;i++)
   ((CellEditorListener)listeners.elementAt(i)).editingStopped(ev);
  return true;
  }
 }
