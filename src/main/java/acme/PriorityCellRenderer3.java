/*
 * Renders an execution-status cell for tree table rows. Each call fetches the row's node from
 * column 0 and colours the background through TreeRowPainter. For type-6 nodes it shows an idle or
 * being-executed label depending on the cell value; every other row gets empty text.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PriorityCellRenderer3 extends DefaultTableCellRenderer implements ImportTask, IConstantsStyle {
    public PriorityCellRenderer3(FactTable pParentModelTable, boolean pHighlight) {
        model = pParentModelTable;
        highlight = pHighlight;
    }
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass call sets the default colours and text first, and the lines below
        // overwrite them.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        CTraceUtils.trace((short)4, AppSettings.traceLevel, false, "[prior cell rnd]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace((short)4, AppSettings.traceLevel, false, "[prior cell rnd]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace((short)4, AppSettings.traceLevel, false, "[prior cell rnd]  ", "- hasFocus  : " + hasFocus);
        CTraceUtils.trace((short)4, AppSettings.traceLevel, false, "[prior cell rnd]  ", "- row       : " + row);
        CTraceUtils.trace((short)4, AppSettings.traceLevel, false, "[prior cell rnd]  ", "- column    : " + column);
        FilterableTreeNode currentNode = (FilterableTreeNode)model.getValueAt(row, 0);
        // DefaultTableCellRenderer hands back the same component for every cell, so each branch
        // sets the text explicitly. Otherwise a blank row would show the previous cell's status.
        if (currentNode != null) {
            // The row's user object must be a TestNode, or the cast throws.
            TestNode myNode = (TestNode)currentNode.getUserObject();
            CTraceUtils.trace((short)4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- node      : " + myNode.getTypedLabel());
            CTraceUtils.trace((short)4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + column);
            setBackground(TreeRowPainter.rowColor(myNode, isSelected, highlight));
            if ((myNode.getType() == (short)6)) {
                setForeground(IConstantsStyle.COLOR_LIGHT_GREY);
                // For type-6 rows the value is null or a Vector. Null or an empty vector shows
                // idle in light grey, while a vector with at least one element shows being
                // executed in the failure colour.
                if (value == null) {
                    setText(AppSettings.localization.getTerm("label.selfservice.status.idle"));
                } else if (((Vector)value).size() > 0) {
                    setText(AppSettings.localization.getTerm("label.selfservice.status.being_executed"));
                    setForeground(IConstantsStyle.COLOR_RESULT_FAILURE);
                } else {
                    setText(AppSettings.localization.getTerm("label.selfservice.status.idle"));
                }
            } else setText("");
        } else setText("");
        return this;
    }
    private final boolean highlight;
    public FactTable model;
}
