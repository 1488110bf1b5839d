package acme;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Base of the tree tables (FactTable): a JTable that can tell its header renderer which column
 * holds the tree and which model column is current.
 */
public class ConfigurableTable extends JTable
{
    public ConfigurableTable(TableModel model)
    {
        super(model);
    }

    /**
     * Index of the column that draws the tree (its class is ColumnTypeMarker), -1 when the table
     * has none.
     */
    public int getColumnType()
    {
        // The first matching column wins. Classes are compared by identity, so a subclass of
        // ColumnTypeMarker does not count.
        for (int i = 0; i < getColumnCount(); i++) {
            if (getColumnClass(i) == ColumnTypeMarker.class) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Model index plus one of the selected column (0 when no column is selected), the same
     * numbering the header renderer uses for plain tables.
     */
    public int getActualColumn()
    {
        int lColumn = getSelectedColumn();
        // For example, selected view column 2 shown from model column 5 gives 6. The +1 keeps 0
        // for "no selection".
        return (lColumn < 0) ? 0 : convertColumnIndexToModel(lColumn) + 1;
    }
}
