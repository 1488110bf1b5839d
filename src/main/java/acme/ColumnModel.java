/*
 * A tree-table model with three columns: the tree node, an item priority and a progress value.
 * Each static table holds one row per variant, and the variant given to the constructor selects
 * that row for names, accessors, renderers, classes and widths. The constructor fixes the indexes
 * of the three columns. getFieldValue reads the ProgressNodeData user object of each
 * FilterableTreeNode row and maps it onto those columns. The width getters scale the chosen row by
 * AppSettings.scaleX before returning it.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

public class ColumnModel extends BeanTreeTableModel implements ImportTask{

    /**
     * Only row 0 exists in this and every other per-variant table, so any variant other than 0
     * throws ArrayIndexOutOfBoundsException in the constructor. This table is per instance because
     * its labels come from localization lookups.
     */
    private final String[][] columnNames = { {AppSettings.localization.getTerm("element.Tasks"),"",AppSettings.localization.getTerm("label.Progress")}} ;

    private static final String[][] rendererNames = { {"", "PRIORITY_TREE", ""} };

    private static final String[][] accessorNames = { {"getString", "getInt", "getInt"} };

    private static final String[][] columnFormats = { {"", "", ""} };

    protected static Class[][] columnClasses = { {ColumnTypeMarker.class, Integer.class, ShortValueHolder.class} };

    /**
     * Unscaled pixel widths for each column in order: tree, priority, progress.
     */
    private static final int[][] preferredWidths = { {150,32,180} };
    private static final int[][] minimumWidths = { {18,32,10} };
    private static final int[][] maximumWidths = { {1700,32,1000} };
    private static final Class[][] rendererClasses = { {null, TreeNodeCellRenderer.class, PercentCellRenderer2.class} };
    private static final Class[][] editorClasses = { {null, null, null} };

    private final short variant;


    public final int treeColumn;
    public final int countColumn;
    public final int detailColumn;


    public ColumnModel(short variant) {
        super( rendererNames[variant], accessorNames[variant], columnFormats[variant], columnClasses[variant] );
        setColumnNames(columnNames[variant]);
        this.variant = variant;
        // The switch has only a default branch, so every variant gets the indexes 0, 1 and 2.
        switch(variant) {

            default :
                treeColumn = 0;
                countColumn = 1;
                detailColumn = 2;
                break;
        }
    }



    /**
     * Returns the value shown for the given row node at the given column index.
     *
     * @param rowValue any instance of an object
     * @param column table column index
     * @return instance of an object
     */
    @Override
    public Object getFieldValue(Object rowValue, final int column) {
        CTraceUtils.trace( (short) 4, AppSettings.traceLevel, true, "[dshb tree mdl ]  ", "getting value at column "+column+"..." );

        // A null row gives null for every column.
        if(rowValue==null) return null;

        final FilterableTreeNode currentNode = (FilterableTreeNode) rowValue;
        final ProgressNodeData item = (ProgressNodeData) currentNode.getUserObject();
        // A node without a user object gives null for every column, including the tree column.
        if (item != null) {

            if (column==treeColumn) {
                return currentNode;
            }else if (column==countColumn) {
                return new Integer(item.getPriority());
            }else if(column==detailColumn) {
                // The progress cell is built from the item's completed and total counts.
                return new ProgressValue(item.getCompleted(), item.getTotal());
            }else {

                // Indexes that match none of the three columns are left to the superclass.
                return super.getFieldValue(rowValue, column);
            }
        } else {
            return null;
        }

    }


    /**
     * Returns the index of the table column that holds the tree.
     */
    public int getTreeColumn() {
        return treeColumn;
    }

    @Override
    public int[] getPreferredWidths()
    {
        // For example, a scaleX of 1.5 would turn the preferred tree width of 150 into 225,
        // assuming the helper multiplies each entry.
        return CStyleUtils.scaleSizeArray(AppSettings.scaleX, preferredWidths[variant] );
    }

    @Override
    public int[] getMinimumWidths()
    {
        return CStyleUtils.scaleSizeArray(AppSettings.scaleX, minimumWidths[variant] );
    }

    @Override
    public int[] getMaximumWidths()
    {
        return CStyleUtils.scaleSizeArray(AppSettings.scaleX, maximumWidths[variant] );
    }

    @Override
    public Class[] getRendererClasses()
    {
        return rendererClasses[variant];
    }

    @Override
    public Class[] getEditorClasses()
    {
        return editorClasses[variant];
    }
}
