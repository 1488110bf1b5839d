/*
 * Renders each cell of a statistics table whose rows are tree nodes. Every call takes the
 * SutNodeData from the tree node in model column 0, starts from the row colour given by
 * TreeRowPainter, and then formats the cell according to which configured column index it matches.
 * The extraColumn and sutNbColumn cells blank or colour their integer counts. The lastColumn cell
 * builds a success/total progress string from the node's counters, and the versionColumn cell only
 * adjusts its background. The colours are applied at the end to the one component that is reused
 * for every cell.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class StatsCellRenderer6 extends DefaultTableCellRenderer implements ImportTask, IConstantsStyle {
//  ------------------------------------------------------------------------------------------------------------------------
    /**
     * constructor with parent's model
     * @param model parent's model
     */
    public StatsCellRenderer6(FactTable model, SutTreeTableModel columnConfig, boolean compactView) {
        // The model is used to look up the node for any row, so its column 0 must hold a
        // FilterableTreeNode whose user object is a SutNodeData, or the casts during rendering
        // throw.
        this.model = model;
        // Supplies the column indices (extraColumn, sutNbColumn, lastColumn, versionColumn) that
        // are compared with the column argument on every render.
        this.models = columnConfig;
        this.compact = compactView;
    }

    /**
     * renderer for table's cells
     * @param table table being rendered
     * @param value current cell's value
     * @param isSelected selected state
     * @param hasFocus focus state
     * @param row row number
     * @param column column number
     * @return rendered component
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // render the rest of the cell with the default renderer
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : " + hasFocus);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- row       : " + row);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- column    : " + column);
        // The row argument goes to model.getValueAt without conversion, so the view row and the
        // model row are assumed to be the same.
        SutNodeData data = (SutNodeData) ((FilterableTreeNode) model.getValueAt(row, 0)).getUserObject();
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- node      : " + data.getLabel());

        // get colors for that row
        Color rowColor = TreeRowPainter.rowColor(data, isSelected, compact);
        // This is the default foreground. Cells in columns matched by no branch also keep the text
        // and value set by the superclass call.
        Color foreColor = UIManager.getColor("Table.textForeground");
         Object cellValue = value;

        // in case of selection, use the selection background color
        if (isSelected) {
            // Selection overrides the painter's colour. The branches below set the company
            // background only when the row is not selected, so a selected row keeps the selection
            // colour.
            rowColor = UIManager.getColor("Table.selectionBackground");
        }

        // Because these tests are an else-if chain, only the first match is used if two configured
        // indices are equal.
        if (column == models.extraColumn) {
            CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + column);
            foreColor = COLOR_VERY_DARK_BLUE;
            this.setFont(AppContext.verySmallPlainFont);
            // Rows of type 13 that are not selected get the company background.
            if (data.getType() != 3) {
                if(data.getType() == 13) {
                    if(! isSelected) {
                        rowColor = COLOR_TREE_COMPANY_BG;
                    }
                }
            }

            // Here the value must be an Integer, because a null or any other type throws. A count
            // of 0 shows blank, and so does any count on a type 11 node: for example, 5 on type 11
            // shows as "".
            int tmpInt = ((Integer) value).intValue();
            if (data.getType() == 11 || tmpInt == 0) {
                cellValue = "";
            }
            setValue(cellValue);
        } else if (column == models.sutNbColumn) {
            CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + column);
            this.setFont(AppContext.verySmallPlainFont);
            // The value must be an Integer here too. A count of 0 is drawn dark red and any other
            // count dark green. The text gets a leading space, so 7 shows as " 7".
            int tmpInt = ((Integer) value).intValue();
            if (data.getType() != 3) {
                if(data.getType() == 13) {
                    if(! isSelected) {
                        rowColor = COLOR_TREE_COMPANY_BG;
                    }
                }
            }
            if (tmpInt == 0) {
                foreColor = COLOR_VERY_DARK_RED;
            } else {
                foreColor = COLOR_VERY_DARK_GREEN;
            }
            setValue(" " + cellValue);
        } else if (column == models.lastColumn) {
            // progress counters column
            CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + column);
            this.setFont(AppContext.verySmallPlainFont);
            String progCounters = "";
            // The total drops nbNotExecutable when the config asks for that. For example, with
            // success 3, failure 1, indefinite 0, not executed 2 and not executable 4, the cell
            // shows "3/6" in that case and "3/10" otherwise.
            if(AppContext.applicationConfigBackup.doesIgnoreNotExecutableInProgressAndQuality()) {
                progCounters = data.nbSuccess+"/" +
                        (data.nbSuccess + data.nbFailure + data.nbIndefinite + data.nbNotExecuted);
            } else {
                progCounters = data.nbSuccess+"/" +
                        (data.nbSuccess + data.nbFailure + data.nbIndefinite + data.nbNotExecuted + data.nbNotExecutable);
            }
            // Every string with zero successes is dark red, and "0/0" is also replaced by "-". For
            // example, "0/4" is red and "3/6" is green.
            if (progCounters.startsWith("0/")) {
                // nothing counted at all
                if (progCounters.equals("0/0")) {
                    progCounters = "-";
                }
                foreColor = COLOR_VERY_DARK_RED;
            } else {
                foreColor = COLOR_VERY_DARK_GREEN;
            }
            setValue(progCounters);
        } else if (column == models.versionColumn) {
            CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + column);
            // The version column changes only the background, so its text keeps the default
            // foreground.
            if (data.getType() == 13) {
                if (!isSelected) {
                    rowColor = COLOR_TREE_COMPANY_BG;
                }
            }
            setValue(cellValue);
        }

        // finally apply cell colors to component
        setForeground(foreColor);
        setBackground(rowColor);
        return this;
    }

    /**
     * data model for the renderer
     */
    public FactTable model;
    // column configuration
    private final SutTreeTableModel models;
    /**
     * Passed to TreeRowPainter.rowColor to pick the row colour.
     */
    private final boolean compact;

}
