/*
 * Renders a cell as a centred check box, ticked only for a Boolean whose value is true, reusing
 * one instance for every cell.
 */
package IDE.Search;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws the "replace" column as a check box.
 */
class BooleanRenderer extends JCheckBox implements TableCellRenderer
 {
 BooleanRenderer()
  {
  setHorizontalAlignment(CENTER);
  }
 public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,
                                                boolean hasFocus,int row,int column)
  {
  setSelected(value instanceof Boolean && ((Boolean)value).booleanValue());
  // Colours are set on every call because the one instance draws both selected and unselected
  // rows.
  setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
  setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
  return this;
  }
 }
