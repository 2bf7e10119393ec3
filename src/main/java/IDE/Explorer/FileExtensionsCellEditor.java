/*
 * A text field serves as the editor for every cell of the extension table.
 * getTableCellEditorComponent records the table, row and column being edited. stopCellEditing and
 * cancelCellEditing then write the field's text into that cell, reselect it, notify the registered
 * listeners and clear the field. getTableCellEditorComponent must run before either of them,
 * because both read the stored table.
 */
package IDE.Explorer;

import java.awt.Component;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

class FileExtensionsCellEditor extends JTextField implements TableCellEditor
{ public void addCellEditorListener(CellEditorListener l)
  { listeners.add(l);
  }

  public void cancelCellEditing()
  { int i;
    TableModel model = table.getModel();

    for(i = listeners.size() - 1 ; i >= 0 ; i--)
    { ((CellEditorListener) listeners.elementAt(i)).editingCanceled(new ChangeEvent(this));
    }
    if (model != null && row < model.getRowCount() && column < model.getColumnCount())
    { model.setValueAt(getText(), row, column);
      table.setRowSelectionInterval(row, row);
      table.setColumnSelectionInterval(column, column);
    }
    setText("");
  }

  public Object getCellEditorValue()
  { return getText();
  }
  public Component getTableCellEditorComponent(JTable table,
                                               Object value,
                                               boolean isSelected,
                                               int row,
                                               int column)
  { this.row = row;
    this.column = column;
    this.table = table;

    // Non-string values, including null, start the edit with an empty field.
    if (value instanceof String)
    { setText((String) value); }
    else
    { setText(""); }
    setEditable(true);
    TableModel model = table.getModel();
    if (model != null && row < model.getRowCount() && column < model.getColumnCount())
    { table.setRowSelectionInterval(row, row);
      table.setColumnSelectionInterval(column, column);
    }
    return this;
  }
  public boolean isCellEditable(EventObject anEvent)
  { return true;
  }

  public void removeCellEditorListener(CellEditorListener l)
  { listeners.remove(l);
  }

  public boolean shouldSelectCell(EventObject anEvent)
  { return true;
  }

  public boolean stopCellEditing()
  { int i;
    TableModel model = table.getModel();

    // The bounds check keeps the write from failing when the edited row was removed or the model
    // shrank during the edit.
    if (model != null && row < model.getRowCount() && column < model.getColumnCount())
    { model.setValueAt(getText(), row, column);
      table.setRowSelectionInterval(row, row);
      table.setColumnSelectionInterval(column, column);
    }
    // Listeners are told in reverse registration order, after the model already holds the new
    // value.
    for(i = listeners.size() - 1 ; i >= 0 ; i--)
    { ((CellEditorListener) listeners.elementAt(i)).editingStopped(new ChangeEvent(this));
    }
    setText("");
    System.out.println("In Model=" + model + " row=" + row + " column=" + column);
    // Always reports success; no input is rejected.
    return true;
  }

  private JTable table;
  private Vector listeners = new Vector();
  private int row, column;
}
