/*
 * Backs a Swing table of search results, one hit per row. The constructor copies four parallel
 * vectors of source names, start offsets, end offsets and line texts into arrays, and row i reads
 * element i of each. Column 0 is a per-row replace flag held in mustBeReplaced and is the only
 * editable column: setValueAt stores the checkbox state and getValueAt hands it back.
 */
package IDE.Search;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class ResultTableModel extends AbstractTableModel {
    private String   sources[];
    private int      starts[];
    private int      ends[];
    private String   lines[];

    private boolean mustBeReplaced[];

    /**
     * The sources and lines vectors must hold Strings and the starts and ends vectors must hold
     * Integers, or a cast throws ClassCastException. Index i in every vector must describe the
     * same hit.
     */
    ResultTableModel(Vector sources,Vector starts,Vector ends,Vector lines){
    	// copy the vectors into arrays
    	int m = sources.size();
    	this.sources = new String[m];
    	for(int i=0;i<m;i++){
    	    this.sources[i] = (String)sources.elementAt(i);
    	}
        
    	m = starts.size();
    	this.starts = new int[m];
    	for(int i=0;i<m;i++){
    	    this.starts[i] = ((Integer)starts.elementAt(i)).intValue();
    	}
    	
        m = ends.size();
    	this.ends = new int[m];
    	for(int i=0;i<m;i++){
    	    this.ends[i] = ((Integer)ends.elementAt(i)).intValue();
    	}
    	
    	m = lines.size();
    	this.lines = new String[m];
    	for(int i=0;i<m;i++){
    	    this.lines[i] = (String)lines.elementAt(i);
    	}
    	// The flags start false, so no row is marked for replacement until the user ticks it. The
    	// array is sized from the lines vector.
    	this.mustBeReplaced = new boolean[m];
    }

    public int getColumnCount() { return 4; }
    public String getColumnName(final int col){
        switch (col){
                case 0:
                    return "Replace";
                case 1:
                    return "Source";
                case 2:
                    return "Line";
                case 3:
                    return "Begin";
                default:
                    return  "";
        }
    }


    /**
     * Reporting Boolean for column 0 makes a JTable draw that column as a checkbox.
     */
    public Class getColumnClass(final int col){
        if (col==0)
            return Boolean.class;
        else
            return String.class;
    }

    /**
     * The row count comes from sources, so getValueAt indexes every other array with rows from 0
     * to sources.length-1.
     */
    public int getRowCount(){ return sources.length; }
    public boolean isCellEditable(final int row, final int col)
    {
        return (col == 0);
    }

    public Object getValueAt(final int row,final int column){
        switch (column){
            case 0:
                // The flag is boxed so the Boolean class reported for column 0 matches the value
                // and the table draws a checkbox.
                return new Boolean(mustBeReplaced[row]);
            case 1:
                return sources[row];
            case 2:
                return lines[row];
            case 3:
                return new Integer(starts[row]);
            case 4:
                return new Integer(ends[row]);
            default:
                return null;

        }
    }

    public void setValueAt(Object value, final int row, final int col) {
        if (col == 0){
            // Because column 0 reports Boolean, the table's checkbox editor hands back a Boolean
            // here, so the cast holds.
            mustBeReplaced[row] = ((Boolean)value).booleanValue();
        }
    }
}
