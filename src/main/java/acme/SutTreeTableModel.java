/*
 * Tree-table model for SUT nodes whose column layout is chosen by a variant number from 0 to 8.
 * Every layout table is indexed as [variant][column]. The constructor passes the variant's rows to
 * BeanTreeTableModel, sets the localized titles and fixes which column index plays each role, with
 * -1 for roles the variant lacks. getFieldValue maps a column to a SutNodeData value by comparing
 * it with those role indexes. The width, renderer and editor getters return the matching rows for
 * the table view.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * Model for the SUT tree table.
 */
public class SutTreeTableModel extends BeanTreeTableModel implements ImportTask {

    // configuration / model
    private final String[][] columnTitles = {
            {
                    AppContext.localization.getTerm("element.Suts"),
                    AppContext.localization.getTerm("label.Version"),
                    "",
                    ""
            },
            {
                    AppContext.localization.getTerm("element.Suts"),
                    AppContext.localization.getTerm("label.Version"),
                    ""
            },
            {
                    AppContext.localization.getTerm("element.Suts"),
                    AppContext.localization.getTerm("label.Version"),
                    ""
            },
            {
                    AppContext.localization.getTerm("element.Suts"),
                    AppContext.localization.getTerm("label.Version"),
                    ""
            },
            {
                    AppContext.localization.getTerm("element.Suts"),
                    AppContext.localization.getTerm("label.Version"),
                    ""
            },
            {
                    AppContext.localization.getTerm("element.Suts"),
                    AppContext.localization.getTerm("label.Version"),
                    ""
            },
            {
                    AppContext.localization.getTerm("element.Suts"),
                    AppContext.localization.getTerm("label.Version"),
                    AppContext.localization.getTerm("label.Coverage"),
                    "",
                    ""
            },
            {
                    AppContext.localization.getTerm("element.Suts"),
                    AppContext.localization.getTerm("label.Version"),
                    AppContext.localization.getTerm("label.Coverage"),
                    "",
                    AppSettings.localization.getTerm("label.Quality"),
                    "",
                    ""
            },
            {
                    AppContext.localization.getTerm("element.Suts"),
                    AppContext.localization.getTerm("label.Version")
            }
    };
    // access paths
    private static final String[][] treeNames = {
            {
                    "",
                    "",
                    "SELECT_TREE",
                    "SUT_NB_TREE"
            },
            {
                    "",
                    "",
                    "SELECT_TREE"
            },
            {
                    "",
                    "",
                    "SELECT_TREE"
            },
            {
                    "",
                    "",
                    "SUT_NB_TREE"
            },
            {
                    "",
                    "",
                    "SELECT_TREE"
            },
            {
                    "",
                    "",
                    "SELECT_TREE"
            },
            {
                    "",
                    "",
                    "",
                    "N_LINKS_TREE",
                    "SUT_NB_TREE"
            },
            {
                    "",
                    "",
                    "",
                    "N_LINKS_TREE",
                    "",
                    "N_LINKS_TREE",
                    "SUT_NB_TREE"
            },
            {
                    "",
                    ""
            }
    };
    // getter names
    private static final String[][] getterNames4 = {
            {
                    "getString",
                    "getString",
                    "getBoolean",
                    "getInt"
            },
            {
                    "getString",
                    "getString",
                    "getBoolean"
            },
            {
                    "getString",
                    "getString",
                    "getBoolean"
            },
            {
                    "getString",
                    "getString",
                    "getInt"
            },
            {
                    "getString",
                    "getString",
                    "getBoolean"
            },
            {
                    "getString",
                    "getString",
                    "getBoolean"
            },
            {
                    "getString",
                    "getString",
                    "getInt",
                    "getInt",
                    "getInt"
            },
            {
                    "getString",
                    "getString",
                    "getInt",
                    "getInt",
                    "getInt",
                    "getInt",
                    "getInt"
            },
            {
                    "getString",
                    "getString"
            }
    };
    // blank column names
    private static final String[][] blankNames = {
            {"", "", "", ""},
            {"", "", ""},
            {"", "", ""},
            {"", "", ""},
            {"", "", ""},
            {"", "", ""},
            {"", "", "", "", ""},
            {"", "", "", "", "", "", ""},
            {"", ""}
    };
    // column classes
    protected static Class[][] columnClasses7 = {
            {
                    ColumnTypeMarker.class,
                    String.class,
                    BooleanValueType.class,
                    Integer.class
            },
            {
                    ColumnTypeMarker.class,
                    String.class,
                    BooleanValueType.class
            },
            {
                    ColumnTypeMarker.class,
                    String.class,
                    BooleanValueType.class
            },
            {
                    ColumnTypeMarker.class,
                    String.class,
                    Integer.class
            },
            {
                    ColumnTypeMarker.class,
                    String.class,
                    null
            },
            {
                    ColumnTypeMarker.class,
                    String.class,
                    null
            },
            {
                    ColumnTypeMarker.class,
                    String.class,
                    Integer.class,
                    Integer.class,
                    Integer.class
            },
            {
                    ColumnTypeMarker.class,
                    String.class,
                    Integer.class,
                    Integer.class,
                    Integer.class,
                    Integer.class,
                    Integer.class
            },
            {
                    ColumnTypeMarker.class,
                    String.class
            }
    };
    // column widths
    private static final int[][] columnWidths = {
            {
                    150,
                    20,
                    22,
                    28
            },
            {
                    150,
                    20,
                    22
            },
            {
                    150,
                    20,
                    22
            },
            {
                    150,
                    20,
                    28
            },
            {
                    150,
                    20,
                    22
            },
            {
                    150,
                    20,
                    22
            },
            {
                    150,
                    20,
                    50,
                    28,
                    28
            },
            {
                    150,
                    20,
                    50,
                    28,
                    50,
                    45,
                    28
            },
            {
                    150,
                    20
            }
    };
    // column paddings
    private static final int[][] columnPaddings = {
            {
                    18,
                    10,
                    22,
                    18
            },
            {
                    18,
                    10,
                    22
            },
            {
                    18,
                    10,
                    22
            },
            {
                    18,
                    10,
                    18
            },
            {
                    18,
                    10,
                    22
            },
            {
                    18,
                    10,
                    22
            },
            {
                    18,
                    10,
                    10,
                    18,
                    18
            },
            {
                    18,
                    10,
                    10,
                    18,
                    10,
                    18,
                    18
            },
            {
                    18,
                    10
            }
    };
    // maximum column widths
    private static final int[][] columnMaxWidths = {
            {
                    1700,
                    400,
                    22,
                    50
            },
            {
                    1700,
                    400,
                    22
            },
            {
                    1700,
                    400,
                    22
            },
            {
                    1700,
                    400,
                    50
            },
            {
                    1700,
                    400,
                    22
            },
            {
                    1700,
                    400,
                    22
            },
            {
                    1700,
                    400,
                    1000,
                    50,
                    50
            },
            {
                    1700,
                    400,
                    1000,
                    50,
                    1000,
                    150,
                    50
            },
            {
                    1700,
                    400
            }
    };
    // renderers
    private static final Class[][] renderClasses = {
            {
                    null,
                    StatsCellRenderer6.class,
                    CheckboxCellRenderer.class,
                    StatsCellRenderer6.class
            },
            {
                    null,
                    StatsCellRenderer6.class,
                    CheckboxCellRenderer.class
            },
            {
                    null,
                    StatsCellRenderer6.class,
                    CheckboxTableRendererVariant.class
            },
            {
                    null,
                    StatsCellRenderer6.class,
                    StatsCellRenderer6.class
            },
            {
                    null,
                    StatsCellRenderer6.class,
                    RadioCellRenderer.class
            },
            {
                    null,
                    StatsCellRenderer6.class,
                    RadioCellRenderer.class
            },
            {
                    null,
                    StatsCellRenderer6.class,
                    StatsCellRenderer11.class,
                    StatsCellRenderer6.class,
                    StatsCellRenderer6.class
            },
            {
                    null,
                    StatsCellRenderer6.class,
                    StatsCellRenderer11.class,
                    StatsCellRenderer6.class,
                    ProgressCellRenderer2.class,
                    StatsCellRenderer6.class,
                    StatsCellRenderer6.class
            },
            {
                    null,
                    StatsCellRenderer6.class
            }
    };
    /**
     * Editor classes per variant and column, where null names no editor for that cell. From column
     * 2 on, variants 6 and 7 list the same classes as in renderClasses. The third column of
     * variants 0 to 2, 4 and 5 gets a checkbox or action editor, and variants 3 and 8 have none.
     */
    private static final Class[][] editorClasses = {
            {
                    null,
                    null,
                    CheckBoxCellEditor.class,
                    null
            },
            {
                    null,
                    null,
                    CheckBoxCellEditor.class
            },
            {
                    null,
                    null,
                    CheckboxCellEditor2.class
            },
            {
                    null,
                    null,
                    null
            },
            {
                    null,
                    null,
                    ActionEditor.class
            },
            {
                    null,
                    null,
                    ActionEditor.class
            },
            {
                    null,
                    null,
                    StatsCellRenderer11.class,
                    StatsCellRenderer6.class,
                    StatsCellRenderer6.class
            },
            {
                    null,
                    null,
                    StatsCellRenderer11.class,
                    StatsCellRenderer6.class,
                    ProgressCellRenderer2.class,
                    StatsCellRenderer6.class,
                    StatsCellRenderer6.class
            },
            {
                    null,
                    null
            }
    };
    // actual values
    private final short variant;
    /**
     * index of node column
     */
    public final int nameColumn;
    /**
     * index of version column
     */
    public final int versionColumn;
    /**
     * coverage nb column
     */
    public final int coverageColumn;
    /**
     * extracolumn
     */
    public final int extraColumn;
    /**
     * count column
     */
    public final int countColumn;
    /**
     * links column
     */
    public final int linksColumn;
    /**
     * nb of SUT's column
     */
    public final int sutNbColumn;
    /**
     * detail column
     */
    public final int detailColumn;
    /**
     * last column
     */
    public final int lastColumn;


    /**
     * Constructor.
     *
     * @param variant variant
     */
    public SutTreeTableModel(final short variant) {

        // Each table row for a variant must hold one entry per column: variant 0 has 4 columns,
        // variants 1 to 5 have 3, variant 6 has 5, variant 7 has 7 and variant 8 has 2. A variant
        // outside 0 to 8 throws ArrayIndexOutOfBoundsException here, before any field is set. The
        // variant's tree names, getter names, blank names and classes go to the base model, which
        // getFieldValue falls back to for unmapped columns. For variant 3 these are "", "",
        // SUT_NB_TREE with getString, getString, getInt.
        super(treeNames[variant], getterNames4[variant], blankNames[variant], columnClasses7[variant]);

        // columnTitles is an instance field, so its localized terms are looked up for each new
        // model and are already filled in when this runs after the super call; its row must match
        // the other tables' length.
        this.setColumnNames(columnTitles[variant]);

        // The variant is kept so the width, renderer and editor getters pick the same rows later.
        this.variant = variant;

        // init the indexes
        switch (variant) {
            // Variants 1 and 2 share one layout: name 0, version 1, and coverage at 2, where their
            // tables declare a boolean column with checkbox renderers; every other role is -1.
            case 1:
            case 2:
                nameColumn = 0;
                versionColumn = 1;
                coverageColumn = 2;
                linksColumn = -1;
                sutNbColumn = -1;
                detailColumn = -1;
                lastColumn = -1;
                extraColumn = -1;
                countColumn = -1;
                break;
            // Variant 3 puts the extra role at 2, matching its SUT_NB_TREE, getInt and Integer
            // entries, so that column shows the SUT count.
            case 3:
                nameColumn = 0;
                versionColumn = 1;
                coverageColumn = -1;
                linksColumn = -1;
                sutNbColumn = -1;
                detailColumn = -1;
                lastColumn = -1;
                extraColumn = 2;
                countColumn = -1;
                break;
            // Variants 4 and 5 put the count role at 2, where their tables give no class, a radio
            // renderer and an action editor.
            case 4:
            case 5:
                nameColumn = 0;
                versionColumn = 1;
                coverageColumn = -1;
                linksColumn = -1;
                sutNbColumn = -1;
                detailColumn = -1;
                lastColumn = -1;
                extraColumn = -1;
                countColumn = 2;
                break;
            // Variant 6 maps links to 2, sutNb to 3 (filled from getNbLinkedItems) and extra to 4
            // (filled from getNbSuts), five columns in all.
            case 6:
                nameColumn = 0;
                versionColumn = 1;
                coverageColumn = -1;
                countColumn = -1;
                linksColumn = 2;
                sutNbColumn = 3;
                detailColumn = -1;
                lastColumn = -1;
                extraColumn = 4;
                break;
            // Variant 7 uses all seven columns: links 2, sutNb 3, detail 4, last 5 and extra 6.
            case 7:
                nameColumn = 0;
                versionColumn = 1;
                coverageColumn = -1;
                countColumn = -1;
                linksColumn = 2;
                sutNbColumn = 3;
                detailColumn = 4;
                lastColumn = 5;
                extraColumn = 6;
                break;
            // Variant 8 has only the name and version columns, and every other role is -1.
            case 8:
                nameColumn = 0;
                versionColumn = 1;
                coverageColumn = -1;
                extraColumn = -1;
                countColumn = -1;
                linksColumn = -1;
                sutNbColumn = -1;
                detailColumn = -1;
                lastColumn = -1;
                break;
            // Only variant 0 reaches the default, since variants 1 to 8 have their own cases and
            // other values fail at the super call; it maps coverage to 2 and extra to 3 across
            // four columns.
            default:
                nameColumn = 0;
                versionColumn = 1;
                coverageColumn = 2;
                linksColumn = -1;
                sutNbColumn = -1;
                detailColumn = -1;
                lastColumn = -1;
                extraColumn = 3;
                countColumn = -1;
                break;
        }
    }


    /**
     * Returns the value to put in a given cell.
     *
     * @param currentRow a row
     * @param column     a column
     * @return value at that point
     */
    public Object getFieldValue(final Object currentRow, final int column) {

        // This trace runs for every cell the table asks for.
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sut tree mdl  ]  ", "getting value at column " + column + "...");

        // A null row, like a node without user data below, gives an empty cell.
        if (currentRow == null) {
            return null;
        }
        final FilterableTreeNode currentNode = (FilterableTreeNode) currentRow;
        final SutNodeData currentUserObject = (SutNodeData) currentNode.getUserObject();
        if (currentUserObject != null) {
            // Roles are tested in a fixed order and the first equal index wins; absent roles hold
            // -1, which no real column index equals. For variant 7, column 4: name, version,
            // coverage (-1), extra (6), count (-1), links (2) and sutNb (3) fail, then detail (4)
            // matches and computedScore is returned.
            if (column == nameColumn) {
                // The name column returns the node itself rather than its data, so that cell's
                // value is the tree node.
                return currentNode;
            } else if (column == versionColumn) {
                return currentUserObject.getVersion();
            } else if (column == coverageColumn) {
                return null; // dummy
            } else if (column == extraColumn) {
                // The extra role shows getNbSuts boxed as an Integer, matching the Integer class
                // that its column declares in variants 0, 3, 6 and 7.
                return new Integer(currentUserObject.getNbSuts());
            } else if (column == countColumn) {
                // The count role yields an IntLabel with empty text, built from the node's choice
                // state.
                return new IntLabel("", currentUserObject.getChoiceState());
            } else if (column == linksColumn) {
                // The links role returns getLevel as is; in variants 6 and 7 that column is
                // declared Integer and drawn with StatsCellRenderer11.
                return currentUserObject.getLevel();
            } else if (column == sutNbColumn) {
                // sutNb cells show the linked-item count, and in variants 6 and 7 that column's
                // tree name is N_LINKS_TREE.
                return new Integer(currentUserObject.getNbLinkedItems());
            } else if (column == detailColumn) {
                // The detail role exists only in variant 7, where column 4 has a progress
                // renderer.
                return currentUserObject.computedScore;
            } else if (column == lastColumn) {
                // The last role exists only in variant 7, as column 5, and yields null here.
                return null;
            } else {
                // Every column from 0 to the last one of each variant is mapped above, so only
                // indexes outside the variant's columns reach the base model.
                return super.getFieldValue(currentRow, column);
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the index of the node column.
     *
     * @return column index
     */
    public int getNameColumn() {
        return nameColumn;
    }

    public int getExtraColumn() {
        return extraColumn;
    }

    /**
     * Returns the scaled column widths.
     *
     * @return column widths
     */
    public int[] getPreferredWidths() {
        // Each call scales the variant's columnWidths row by AppContext.scaleX through
        // CStyleUtils; variant 8 starts from 150 and 20.
        return CStyleUtils.scaleSizeArray(AppContext.scaleX, columnWidths[variant]);
    }

    /**
     * Returns the scaled column paddings.
     *
     * @return column paddings
     */
    public int[] getMinimumWidths() {
        // Minimum widths come from the columnPaddings table, for example 18 and 10 for the first
        // two columns of every variant, scaled the same way.
        return CStyleUtils.scaleSizeArray(AppContext.scaleX, columnPaddings[variant]);
    }

    /**
     * Returns the scaled maximum column widths.
     *
     * @return maximum column widths
     */
    public int[] getMaximumWidths() {
        // Maximum widths are scaled likewise; before scaling they cap name at 1700 and version at
        // 400, and the boolean column in variants 0 to 2 has preferred and maximum width 22 alike.
        return CStyleUtils.scaleSizeArray(AppContext.scaleX, columnMaxWidths[variant]);
    }

    /**
     * Returns the renderer types list
     *
     * @return renderer types
     */
    public Class[] getRendererClasses() {
        // Returns the shared static row itself, not a copy, so callers must not change it; a null
        // entry, as for the name column, names no renderer class.
        return renderClasses[variant];
    }

    /**
     * Returns the editor types list
     *
     * @return editor types
     */
    public Class[] getEditorClasses() {
        // Also returns the shared row itself; in variants 3 and 8 that row holds only nulls.
        return editorClasses[variant];
    }

}
