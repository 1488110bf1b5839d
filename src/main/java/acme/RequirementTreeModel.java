/*
 * Describes the columns of a requirements tree table in one of nine layouts, chosen by the type
 * code given to the constructor. That code picks the same row out of parallel tables: tree names,
 * accessor names, defaults, parameter types, labels, widths, and renderer and editor classes. The
 * constructor's switch records which column index holds which kind of value, using -1 for kinds
 * the layout lacks. getFieldValue maps a column back to the node's data through these indices. The
 * width and class getters return the row for the same type, with widths scaled for the display.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

public class RequirementTreeModel extends BeanTreeTableModel implements ImportTask {

    /**
     * Row index into every table below, fixed at construction so that all getters describe the
     * same layout.
     */
    private final short type;

    public final int nodeColumn;
    public final int priorityColumn;
    public final int requirementColumn;
    public final int riskColumn;
    public final int descriptionColumn;
    public final int selectColumn;
    public final int countColumn;
    public final int coverageColumn;
    public final int qualityColumn;
    public final int linksColumn;
    public final int idColumn;
    public final int successColumn;
    public final int failureColumn;
    public final int indefiniteColumn;
    public final int notExecutedColumn;
    public final int notExecutableColumn;
   

    // column indices for each tree type; -1 when the tree has no such column
    public RequirementTreeModel(short type) {
        // The type code indexes the tables directly, so a value outside 0 to 8 throws
        // ArrayIndexOutOfBoundsException here, before the switch runs.
        super(treeNames[type], accessorNames[type], defaultValues[type], paramTypes[type]);
        // columnLabels is an instance field, so Java has already filled it once super returns. Its
        // terms are looked up for each new model, and row 8's second label depends on the
        // specification-in-lifecycle setting at construction time.
        this.setColumnNames(columnLabels[type]);
        this.type = type;
        // Each case must agree with the table rows of the same index. For type 7, columns 0 to 8
        // line up with the nine entries of row 7, whose tree names run from PRIORITY_TREE at 1 to
        // RESULTNOTEXECUTABLE_TREE at 8.
        switch (type) {
            case 1:
                nodeColumn = 0;
                priorityColumn = 1;
                requirementColumn = -1;
                riskColumn = -1;
                descriptionColumn = -1;
                selectColumn = -1;
                countColumn = 2;
                coverageColumn = -1;
                qualityColumn = -1;
                linksColumn = -1;
                idColumn = -1;
                successColumn = -1;
                failureColumn = -1;
                indefiniteColumn = -1;
                notExecutedColumn = -1;
                notExecutableColumn = -1;
                break;
            case 2:
                nodeColumn = 0;
                priorityColumn = -1;
                requirementColumn = -1;
                riskColumn = -1;
                descriptionColumn = -1;
                selectColumn = -1;
                countColumn = -1;
                coverageColumn = 1;
                qualityColumn = -1;
                linksColumn = -1;
                idColumn = -1;
                successColumn = -1;
                failureColumn = -1;
                indefiniteColumn = -1;
                notExecutedColumn = -1;
                notExecutableColumn = -1;
                break;
            case 3:
                nodeColumn = 0;
                priorityColumn = 1;
                requirementColumn = 2;
                riskColumn = 3;
                descriptionColumn = 4;
                selectColumn = -1;
                countColumn = -1;
                coverageColumn = -1;
                qualityColumn = -1;
                linksColumn = -1;
                idColumn = -1;
                successColumn = -1;
                failureColumn = -1;
                indefiniteColumn = -1;
                notExecutedColumn = -1;
                notExecutableColumn = -1;
                break;
            case 4:
                nodeColumn = 0;
                priorityColumn = -1;
                requirementColumn = -1;
                riskColumn = 1;
                descriptionColumn = -1;
                selectColumn = -1;
                countColumn = -1;
                coverageColumn = -1;
                qualityColumn = -1;
                linksColumn = -1;
                idColumn = -1;
                successColumn = -1;
                failureColumn = -1;
                indefiniteColumn = -1;
                notExecutedColumn = -1;
                notExecutableColumn = -1;
                break;
            case 5:
                nodeColumn = 0;
                priorityColumn = -1;
                requirementColumn = -1;
                riskColumn = -1;
                descriptionColumn = -1;
                selectColumn = -1;
                countColumn = -1;
                coverageColumn = -1;
                qualityColumn = -1;
                linksColumn = -1;
                idColumn = -1;
                successColumn = -1;
                failureColumn = -1;
                indefiniteColumn = -1;
                notExecutedColumn = -1;
                notExecutableColumn = -1;
                break;
            case 6:
                nodeColumn = 0;
                priorityColumn = 1;
                requirementColumn = 2;
                riskColumn = -1;
                descriptionColumn = -1;
                selectColumn = 4;
                countColumn = 5;
                coverageColumn = -1;
                qualityColumn = -1;
                linksColumn = 3;
                idColumn = -1;
                successColumn = -1;
                failureColumn = -1;
                indefiniteColumn = -1;
                notExecutedColumn = -1;
                notExecutableColumn = -1;
                break;
            case 7:
                nodeColumn = 0;
                priorityColumn = 1;
                requirementColumn = 2;
                riskColumn = -1;
                descriptionColumn = -1;
                selectColumn = -1;
                countColumn = -1;
                coverageColumn = -1;
                qualityColumn = -1;
                linksColumn = -1;
                idColumn = 3;
                successColumn = 4;
                failureColumn = 5;
                indefiniteColumn = 6;
                notExecutedColumn = 7;
                notExecutableColumn = 8;
                break;
            case 8:
                nodeColumn = 0;
                priorityColumn = -1;
                requirementColumn = -1;
                riskColumn = -1;
                descriptionColumn = -1;
                selectColumn = -1;
                countColumn = -1;
                coverageColumn = -1;
                qualityColumn = 1;
                linksColumn = -1;
                idColumn = -1;
                successColumn = -1;
                failureColumn = -1;
                indefiniteColumn = -1;
                notExecutedColumn = -1;
                notExecutableColumn = -1;
                break;
            // Reached for type 0, the only in-range code without its own case.
            default:
                nodeColumn = 0;
                priorityColumn = -1;
                requirementColumn = -1;
                riskColumn = 1;
                descriptionColumn = -1;
                selectColumn = -1;
                countColumn = 2;
                coverageColumn = -1;
                qualityColumn = -1;
                linksColumn = -1;
                idColumn = -1;
                successColumn = -1;
                failureColumn = -1;
                indefiniteColumn = -1;
                notExecutedColumn = -1;
                notExecutableColumn = -1;
        }
    }

    /**
     * Rows are indexed by type and entries by column. For any one type, every table below has the
     * same number of entries, for example six for type 6. Adding a column therefore means growing
     * that type's row in each table in step. These names go to the base model together with the
     * accessors, defaults and parameter types.
     */
    private static final String[][] treeNames = {
            {"", "SELECT_TREE", "REQUIREMENT_NB_TREE"},
            {"", "PRIORITY_TREE", "REQUIREMENT_NB_TREE"},
            {"", "SELECT_TREE"},
            {"", "PRIORITY_TREE", "RISK_BLACK_TREE", "SELECT_TREE", "FILTER_TREE"},
            {"", "SELECT_TREE"},
            {""},
            {"", "PRIORITY_TREE", "RISK_BLACK_TREE", "", "N_LINKS_TREE", "REQUIREMENT_NB_TREE"},
            {"", "PRIORITY_TREE", "RISK_BLACK_TREE", "", "RESULTSUCCESS_TREE", "RESULTFAILURE_TREE", "RESULTINDEFINITE_TREE", "RESULTNOTEXECUTED_TREE", "RESULTNOTEXECUTABLE_TREE"},
            {"", ""},
    };

    /**
     * Unlike the other tables this one is not static, so it is built for each instance from the
     * current localization. Column 0 is the localized requirements term in every row.
     */
    private final String[][] columnLabels = {
            {AppContext.localization.getTerm("element.Requirements"), "", ""},
            {AppContext.localization.getTerm("element.Requirements"), "", ""},
            {AppContext.localization.getTerm("element.Requirements"), ""},
            {AppContext.localization.getTerm("element.Requirements"), "", "", "", ""},
            {AppContext.localization.getTerm("element.Requirements"), ""},
            {AppContext.localization.getTerm("element.Requirements")},
            {AppContext.localization.getTerm("element.Requirements"), "", "", AppContext.localization.getTerm("label.Coverage"), "", ""},
            {AppContext.localization.getTerm("element.Requirements"), "", "", AppContext.localization.getTerm("label.Quality"), "", "", "", "", ""},
            {AppContext.localization.getTerm("element.Requirements"), (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled() ? AppContext.localization.getTerm("element.Specifications") : AppContext.localization.getTerm("element.Tests"))},
    };

    /**
     * Accessor name for each column, handed to the base model with the parameter type at the same
     * position, such as getBoolean paired with CheckBoxModel in row 0, column 1.
     */
    private static final String[][] accessorNames = {
            {"getString", "getBoolean", "getInt"},
            {"getString", "getInt", "getInt"},
            {"getString", ""},
            {"getString", "getInt", "getInt", "getBoolean", "getBoolean"},
            {"getString", "getBoolean"},
            {"getString"},
            {"getString", "getInt", "getInt", "getInt", "getInt", "getInt"},
            {"getString", "getInt", "getInt", "getInt", "getInt", "getInt", "getInt", "getInt", "getInt"},
            {"getString", ""},
    };

    private static final String[][] defaultValues = {
            {"", "", ""},
            {"", "", ""},
            {"", ""},
            {"", "", "", "", ""},
            {"", ""},
            {""},
            {"", "", "", "", "", ""},
            {"", "", "", "", "", "", "", "", ""},
            {"", ""},
    };

    /**
     * Column 0 uses ColumnTypeMarker in every row. Row 2 pairs a null type with an empty accessor
     * name.
     */
    @SuppressWarnings("rawtypes")
    protected static Class[][] paramTypes = {
            {ColumnTypeMarker.class, CheckBoxModel.class, Integer.class},
            {ColumnTypeMarker.class, Integer.class, Integer.class},
            {ColumnTypeMarker.class, null},
            {ColumnTypeMarker.class, Integer.class, Integer.class, CheckBoxModel.class, CheckBoxModel.class},
            {ColumnTypeMarker.class, CheckBoxModel.class},
            {ColumnTypeMarker.class},
            {ColumnTypeMarker.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class},
            {ColumnTypeMarker.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class, Integer.class},
            {ColumnTypeMarker.class, BracketedList.class},
    };

    /**
     * Base pixel widths, scaled on each call by getPreferredWidths; the tree column starts at 150
     * in every layout.
     */
    private static final int[][] preferredWidths = {
            {150, 22, 28},
            {150, 17, 28},
            {150, 22},
            {150, 17, 17, 22, 22},
            {150, 22},
            {150},
            {150, 17, 17, 50, 28, 28},
            {150, 17, 17, 50, 50, 50, 50, 50, 50},
            {150, 200},
    };

    /**
     * In narrow fixed columns such as the 22-wide checkbox of row 0, the minimum, preferred and
     * maximum are all equal, so the width cannot change.
     */
    private static final int[][] minWidths = {
            {18, 22, 18},
            {18, 17, 18},
            {18, 22},
            {18, 17, 17, 22, 22},
            {18, 22},
            {18},
            {18, 17, 17, 10, 18, 18},
            {18, 17, 17, 10, 10, 10, 10, 10, 10},
            {18, 50},

    };

    /**
     * The tree column may grow to 1700, and the statistics columns of rows 6 and 7 to 1000.
     */
    private static final int[][] maxWidths = {
            {1700, 22, 50},
            {1700, 17, 50},
            {1700, 22},
            {1700, 17, 17, 22, 22},
            {1700, 22},
            {1700},
            {1700, 17, 17, 1000, 50, 50},
            {1700, 17, 17, 1000, 1000, 1000, 1000, 1000, 1000},
            {1700, 2000},
    };

    /**
     * Returned by getRendererClasses; column 0 holds null in every row.
     */
    private static final Class[][] columnClasses = {
            {null, CheckboxCellRenderer.class, NumberCellRenderer.class},
            {null, PriorCellRenderer3.class, NumberCellRenderer.class},
            {null, RadioCellRenderer.class},
            {null, PriorCellRenderer3.class, NodeCellRenderer2.class, CheckboxCellRenderer.class, FilterCheckBoxCellRenderer.class},
            {null, CheckboxTableRendererVariant.class},
            {null},
            {null, PriorCellRenderer3.class, NodeCellRenderer2.class, StatsProgressCellRenderer.class, NumberCellRenderer.class, NumberCellRenderer.class},
            {null, PriorCellRenderer3.class, NodeCellRenderer2.class, StatsBarCellRenderer.class, StatsBarCellRenderer.class, StatsBarCellRenderer.class, StatsBarCellRenderer.class, StatsBarCellRenderer.class, StatsBarCellRenderer.class},
            {null, IdsCellRenderer.class}
    };

    /**
     * Returned by getEditorClasses for the model's type.
     */
    private static final Class[][] rendererClasses = {
            {null, CheckBoxCellEditor.class, null},
            {null, null, null},
            {null, ActionEditor.class},
            {null, PriorCellRenderer3.class, NodeCellRenderer2.class, CheckBoxCellEditor.class, null},
            {null, CheckboxCellEditor2.class},
            {null},
            {null, PriorCellRenderer3.class, NodeCellRenderer2.class, StatsProgressCellRenderer.class, NumberCellRenderer.class, NumberCellRenderer.class},
            {null, PriorCellRenderer3.class, NodeCellRenderer2.class, StatsBarCellRenderer.class, StatsBarCellRenderer.class, StatsBarCellRenderer.class, StatsBarCellRenderer.class, StatsBarCellRenderer.class, StatsBarCellRenderer.class},
            {null, null}
    };

    @Override
    public Object getFieldValue(Object iNode, int iCol) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[req tree mdl  ]  ", "getting value at column " + iCol + "...");
        // A null node, or a node with no user object, yields null. Any other node must hold a
        // RequirementNode or the cast fails.
        if (iNode == null) {
            return null;
        }
        FilterableTreeNode lNode = (FilterableTreeNode) iNode;
        RequirementNode lObj = (RequirementNode) lNode.getUserObject();
        if (lObj != null) {
            // Columns are tested in this order against the indices set by the constructor. Indices
            // a layout lacks are -1, which no real column index equals, so those branches never
            // match for that layout.
            if (iCol == nodeColumn) {
                return lNode;
            } else if (iCol == priorityColumn) {
                return new Integer(lObj.getPriority());
            } else if (iCol == requirementColumn) {
                return new Integer(lObj.getRisk());
            } else if (iCol == riskColumn) {
                return null;
            } else if (iCol == descriptionColumn) {
                return new StateButton("", lObj.isFiltered());
            } else if (iCol == selectColumn) {
                // Run type 3 swaps the ordinary link count for the alternate count.
                if (AppContext.defaultRunType == 3) {
                    return new Integer(lObj.getAlternateLinkCount());
                } else {
                    return new Integer(lObj.getLinkCount());
                }
            } else if (iCol == countColumn) {
                return new Integer(lObj.getNbRequirements());
            } else if (iCol == coverageColumn) {
                return new IntLabel("", lObj.getChoiceState());
            } else if (iCol == qualityColumn) {
                // Code 5 when specification-in-lifecycle is enabled, otherwise 6, wrapping the
                // same specification-or-test id list. The setting is read at call time.
                return AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled() ? new BracketedList((short) 5, lObj.getSpecOrTestIds()) : new BracketedList((short) 6, lObj.getSpecOrTestIds());
            } else if (iCol == linksColumn) {
                return lObj.getCoverage();
            } else if (iCol == idColumn) {
                return 123;
            } else if (iCol == successColumn) {
                // Result counters of the type 7 layout, columns 4 to 8, read straight from the
                // node's fields.
                return lObj.nbSuccess;
            } else if (iCol == failureColumn) {
                return lObj.nbFailure;
            } else if (iCol == indefiniteColumn) {
                return lObj.nbIndefinite;
            } else if (iCol == notExecutedColumn) {
                return lObj.nbNotExecuted;
            } else if (iCol == notExecutableColumn) {
                return lObj.nbNotExecutable;
            } else {
                // Any column that no index matches is left to the base model's own lookup.
                return super.getFieldValue(iNode, iCol);
            }
        }
        return null;
    }

    public int getNodeColumn() {
        return nodeColumn;
    }

    public int getCountColumn() {
        return countColumn;
    }

    @Override
    public int[] getPreferredWidths() {
        // The type's base widths go through CStyleUtils.scaleSizeArray with the horizontal display
        // factor, so for example 150 grows in step with that factor.
        return CStyleUtils.scaleSizeArray(AppContext.scaleX, preferredWidths[type]);
    }

    @Override
    public int[] getMinimumWidths() {
        return CStyleUtils.scaleSizeArray(AppSettings.scaleX, minWidths[type]);
    }

    @Override
    public int[] getMaximumWidths() {
        return CStyleUtils.scaleSizeArray(AppSettings.scaleX, maxWidths[type]);
    }

    @Override
    public Class[] getRendererClasses() {
        return columnClasses[type];
    }

    @Override
    public Class[] getEditorClasses() {
        return rendererClasses[type];
    }
}
