/*
 * Table model for a rights tree table in which each row is a tree node holding an ActionRule.
 * Column 0 shows the node, columns 1 to 6 show whether the rule allows each of six actions, and
 * column 7 shows a selection state button. All per-column settings sit in parallel two-row arrays
 * indexed by rightsType, so the constructor and the width, renderer and editor getters each pick
 * the row for the type given at construction. Widths are rescaled by AppSettings.scaleX on every
 * call.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

public class RightsTreeTableModel extends BeanTreeTableModel implements ImportTask
{
    /**
     * Unlike the other tables this is an instance field, so the localized title is looked up per
     * model. It can only be applied through setColumnNames after super returns.
     */
    private final String[][] columnTitles = {{AppSettings.localization.getTerm ("element.Rights"), "", "", "", "", "", "", ""}, 
        {AppSettings.localization.getTerm ("element.Rights"), "", "", "", "", "", "", ""}};
    
    private static final String[][] actionNames = {{"", "ACTION_VIEW", "ACTION_EDIT", "ACTION_CREATE", "ACTION_DELETE", "ACTION_MOVE", "ACTION_RUN", "SELECT"},
        {"", "ACTION_VIEW", "ACTION_EDIT", "ACTION_CREATE", "ACTION_DELETE", "ACTION_MOVE", "ACTION_RUN", "SELECT"}};
        
    private static final String[][] accessorNames = {{"getString", "", "", "", "", "", "", "getBoolean"}, 
        {"getString", "", "", "", "", "", "", "getBoolean"}};
        
    private static final String[][] defaultValues = {{"", "", "", "", "", "", "", ""}, {"", "", "", "", "", "", "", ""}};
    
    protected static Class[][] columnTypes = {{ColumnTypeMarker.class, null, null, null, null, null, null, CheckBoxModel.class},
        {ColumnTypeMarker.class, null, null, null, null, null, null, CheckBoxModel.class}};
    
    private static final int[][] preferredWidths = {{150, 26, 26, 26, 26, 26, 26, 22}, {150, 26, 26, 26, 26, 26, 26, 22}};
    private static final int[][] minWidths = {{18, 26, 26, 26, 26, 26, 26, 22}, {18, 26, 26, 26, 26, 26, 26, 22}};
    private static final int[][] maxWidths = {{1700, 26, 26, 26, 26, 26, 26, 22}, {1700, 26, 26, 26, 26, 26, 26, 22}};
    
    private static final Class[][] columnRenderers = {{null, ActionCellRenderer.class, ActionCellRenderer.class, ActionCellRenderer.class, 
        ActionCellRenderer.class, ActionCellRenderer.class, ActionCellRenderer.class, CheckboxCellRenderer.class},
        {null, ActionCellRenderer.class, ActionCellRenderer.class, ActionCellRenderer.class, ActionCellRenderer.class, 
        ActionCellRenderer.class, ActionCellRenderer.class, CheckboxCellRenderer.class}};

    /**
     * The two rows differ only here: rights type 0 gets a checkbox editor on the select column,
     * and type 1 has no editor class on any column.
     */
    private static final Class[][] columnEditors = {{null, null, null, null, null, null, null, CheckBoxCellEditor.class},
        {null, null, null, null, null, null, null, null}};

    private final short rightsType;
    public final int objectColumn;
    public final int viewColumn;
    public final int editColumn;
    public final int createColumn;
    public final int deleteColumn;
    public final int moveColumn;
    public final int runColumn;
    public final int selectColumn;

    public RightsTreeTableModel (short rightsType)
    {
        // rightsType indexes arrays of two rows, so only 0 and 1 are accepted; any other value
        // throws ArrayIndexOutOfBoundsException while these arguments are evaluated.
        super (actionNames[rightsType], accessorNames[rightsType],
            defaultValues[rightsType], columnTypes[rightsType]);
        setColumnNames (columnTitles[rightsType]);
        this.rightsType = rightsType;
        // The switch has only a default case, so both rights types get the same column positions.
        switch (rightsType)
        {
            default :
                objectColumn = 0;
                viewColumn = 1;
                editColumn = 2;
                createColumn = 3;
                deleteColumn = 4;
                moveColumn = 5;
                runColumn = 6;
                selectColumn = 7;
                return;
        }
    }
    
    @Override
    public Object getFieldValue (Object rowObject, int column)
    {
        FilterableTreeNode ntr;
        ActionRule ar;

        CTraceUtils.trace ((short) 4, AppSettings.traceLevel,  true, "[rght tree mdl ]  ", "getting value at column " + column +  "...");
        // A null row, or a node with no ActionRule, yields null for every column.
        if (rowObject == null) return null;
        
        ntr = (FilterableTreeNode) rowObject;
        
        ar = (ActionRule) ntr.getUserObject();
        if (ar == null) return null;
        
        // Each action column answers whether the rule's action set contains that column's short
        // code, from 1 for view through 6 for run. For example, actions {1, 3} give true for view
        // and create and false for the rest. When the action set is null, those columns fall
        // through to the superclass value.
        if (column == objectColumn) return ntr;
        else if (column == viewColumn && ar.getActions() != null) return Boolean.valueOf (ar.getActions().contains (Short.valueOf ((short) 1)));              
        else if (column == editColumn && ar.getActions() != null) return Boolean.valueOf (ar.getActions().contains (Short.valueOf ((short) 2)));              
        else if (column == createColumn && ar.getActions() != null) return Boolean.valueOf (ar.getActions().contains (Short.valueOf ((short) 3)));              
        else if (column == deleteColumn && ar.getActions() != null) return Boolean.valueOf (ar.getActions().contains (Short.valueOf ((short) 4)));              
        else if (column == moveColumn && ar.getActions() != null) return Boolean.valueOf (ar.getActions().contains (Short.valueOf ((short) 5)));              
        else if (column == runColumn && ar.getActions() != null) return Boolean.valueOf (ar.getActions().contains (Short.valueOf ((short) 6)));              
        else if (column == selectColumn) return new StateButton ("", ar.getSelectionState());
        else if (column == selectColumn) return new StateButton ("", ar.getSelectionState());
        else return super.getFieldValue (rowObject, column);
    }
    
    public int getObjectColumn() {return objectColumn;}
    /**
     * Widths are scaled from the base values each time. Before scaling, the object column ranges
     * from 18 to 1700, the action columns are fixed at 26 and the select column at 22.
     */
    @Override
    public int[] getPreferredWidths() {return CStyleUtils.scaleSizeArray (AppSettings.scaleX, preferredWidths[rightsType]);}
    @Override
    public int[] getMaximumWidths() {return CStyleUtils.scaleSizeArray (AppSettings.scaleX, maxWidths[rightsType]);}
    @Override
    public int[] getMinimumWidths() {return CStyleUtils.scaleSizeArray (AppSettings.scaleX, minWidths[rightsType]);}    
    @Override
    public Class[] getRendererClasses() {return columnRenderers[rightsType];} // renderer
    @Override
    public Class[] getEditorClasses() {return columnEditors[rightsType];}
}
