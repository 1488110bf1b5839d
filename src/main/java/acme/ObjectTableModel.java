/*
 * Table model that keeps every row in data but serves only visibleData, which applyFilter rebuilds
 * either as all rows or as the rows whose filter column holds Boolean TRUE. visibleData holds the
 * same row arrays as data, so edits made through setValueAt reach the backing rows and survive
 * refiltering. The inherited row count is kept in step through setNumRows.
 */
package acme;

import javax.swing.table.DefaultTableModel;

public class ObjectTableModel extends DefaultTableModel {
    private final ColumnSpec[] columns;
    private final Object[][] data;
    private final int filterColumn;
    private Object[][] visibleData;
    
    public ObjectTableModel(ColumnSpec[] columns, Object[][] data, int filterColumn) {
        super(data, columns);
        this.columns = columns;
        this.data = data;
        this.filterColumn = filterColumn;
        applyFilter(false);
    }
    
    @Override
    public String getColumnName(int column) {
        return columns[column].getName();
    }
    
    @Override
    public Class getColumnClass(int column) {
        // Uses the class of the first visible row's value; with no visible rows or a null cell it
        // falls back to Object.
        Object value = getValueAt(0, column);
        if (value != null) {
            return value.getClass();
        }
        return Object.class;
    }
    
    @Override
    public boolean isCellEditable(int row, int column) {
        return columns[column].isEditable();
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        // Rows past the visible range read as null instead of throwing.
        if (visibleData.length > 0 && row < visibleData.length) {
            return visibleData[row][column];
        }
        return null;
    }
    
    @Override
    public void setValueAt(Object value, int row, int column) {
        visibleData[row][column] = value;
        fireTableCellUpdated(row, column);
    }
    
    /**
     * Rebuilds the visible rows; when filtering, only the rows whose filter column holds TRUE are kept.
     */
    public void applyFilter(boolean filter) {
        int rows = this.data.length;
        int columns = this.columns.length;
        
        // Only an index above zero turns filtering on, so column 0 can never act as the filter.
        // Example: filter values TRUE, FALSE, null, TRUE keep rows 0 and 3.
        if (filter && this.filterColumn > 0) {
            int visibleRows = 0;
            
            for (int i = 0; i < rows; i++) {
                if (this.data[i][this.filterColumn] instanceof Boolean && ((Boolean)this.data[i][this.filterColumn])) {
                    visibleRows++;
                }
            }
            
            // With no matching rows visibleData is not replaced, and the row count of zero leaves
            // the view empty.
            if (visibleRows > 0) {
                visibleData = new Object[visibleRows][columns];
                int vi = 0;
                
                for (int i = 0; i < rows; i++) {
                    if (this.data[i][this.filterColumn] instanceof Boolean && ((Boolean)this.data[i][this.filterColumn])) {
                        visibleData[vi] = this.data[i];
                        vi++;
                    }
                }
            }
            setNumRows(visibleRows);
        } else {
            visibleData = new Object[rows][columns];
            
            for (int i = 0; i < rows; i++) {
                // Copies row references, not cells.
                visibleData[i] = this.data[i];
            }
            setNumRows(rows);
        }
        
        // Fires after the row count is set so listeners re-read every cell.
        fireTableDataChanged();
    }
    
    public ColumnSpec[] getColumns() {
        return columns;
    }
    
    public Object[][] getVisibleData() {
        return visibleData;
    }
}
