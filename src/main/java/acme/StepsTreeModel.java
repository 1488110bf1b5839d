/*
 * Table model for a one-column steps tree table. Each static settings table has one row per kind,
 * and the constructor and width getters index them by kind. The value column returns the tree node
 * itself; other columns go through the base class getters.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

public class StepsTreeModel extends BeanTreeTableModel implements ImportTask {
    private final String[][] columnLabels = {{AppSettings.localization.getTerm("label.Steps")},
                                             {AppSettings.localization.getTerm("label.Steps")}};
    private static final String[][] columnRenderers = {{null}, 
                                                       {null}};
    private static final String[][] columnGetters = {{"getString"}, {"getString"}};
    private static final String[][] columnDefaults = {{""}, {""}};
    protected static Class[][] columnClasses3 = {{ColumnTypeMarker.class}, {ColumnTypeMarker.class}};
    private static final int[][] columnWidths = {{150}, {150}};
    private static final int[][] rowHeights = {{18}, {18}};
    private static final int[][] maxColumnWidths = {{1700}, {1700}};
    private static final Class[][] columnEditorClasses = { {null}, {null}};
    private static final Class[][] columnRendererClasses = { {null}, {null}};
    private final short kind;
    public final int valueColumn;

    /**
     * kind must be 0 or 1, since every per-kind table has two rows; other values throw
     * ArrayIndexOutOfBoundsException already in the super call. columnLabels is an instance field
     * yet is ready for setColumnNames, because field initializers run right after super returns.
     */
    public StepsTreeModel(short kind) {
        super(
                StepsTreeModel.columnRenderers[kind],
                StepsTreeModel.columnGetters[kind],
                StepsTreeModel.columnDefaults[kind],
                StepsTreeModel.columnClasses3[kind]
             );
        setColumnNames(columnLabels[kind]);
        this.kind = kind;
        // The switch has only a default branch, so valueColumn is 0 for every kind.
        switch (kind) {
            default:
                this.valueColumn = 0;
                break;
        }
    }
    
    @Override
    public Object getFieldValue(Object element, int column) {
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[step tree mdl ]  ", "getting value at column "+column+"...");
        // Returns null for a null element or a node without a user object; a user object of
        // another type makes the cast throw ClassCastException.
        if (element == null) return null;
        FilterableTreeNode node = ((FilterableTreeNode)element);
        StepTreeNodeData nodedata = (StepTreeNodeData)(node.getUserObject());

        if (nodedata != null) {
            if (column == this.valueColumn) return node;
            return super.getFieldValue(element, column);
        }
        return null;
    }
    
    public int getValueColumn() {
        return this.valueColumn;
    }
    
    /**
     * Each width getter passes its per-kind row and AppSettings.scaleX to
     * CStyleUtils.scaleSizeArray.
     */
    @Override
    public int[] getPreferredWidths() {
        return CStyleUtils.scaleSizeArray(AppSettings.scaleX, columnWidths[kind]);
    }
    
    @Override
    public int[] getMinimumWidths() {
        return CStyleUtils.scaleSizeArray(AppSettings.scaleX, rowHeights[kind]);
    }
    
    @Override
    public int[] getMaximumWidths() {
        return CStyleUtils.scaleSizeArray(AppSettings.scaleX, maxColumnWidths[kind]);
    }
    
    /**
     * Both kinds hold a single null entry in each class table, so renderer and editor classes come
     * back as {null}.
     */
    @Override
    public Class[] getRendererClasses() {
        return StepsTreeModel.columnEditorClasses[kind];
    }
    
    @Override
    public Class[] getEditorClasses() {
        return StepsTreeModel.columnRendererClasses[kind];
    }
}
