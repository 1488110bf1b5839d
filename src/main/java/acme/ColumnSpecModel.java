/*
 * Table model over BeanTreeTableModel whose column names can be swapped after construction; its
 * width, renderer and editor getters return empty arrays, and getFieldValue always returns null.
 */
package acme;

public class ColumnSpecModel
	extends BeanTreeTableModel
	implements ImportTask
{
    public ColumnSpecModel(String[] colNames, String[] getters,
            String[] setters, Class[] colClasses)
    {
        super(colNames, getters, setters, colClasses);
    }

    /**
     * Empty arrays rather than null, so a caller looping over them sees zero entries.
     */
    public int[] getPreferredWidths() {
        return new int[0];
    }

    public int[] getMaximumWidths() {
        return new int[0];
    }

    public int[] getMinimumWidths() {
        return new int[0];
    }

    public Class[] getRendererClasses() {
        return new Class[0];
    }

    public Class[] getEditorClasses() {
        return new Class[0];
    }

    /**
     * Stores the caller's array itself, not a copy, in the inherited columnNames field, so later
     * edits to that array show through.
     */
    public void setColumnNames( String[] colNames ){
        this.columnNames = colNames;
    }

    public String[] getColumnNames(){
        return columnNames;
    }

    public Object getFieldValue(Object item, int fieldIndex) {
        return null;
    }
}
