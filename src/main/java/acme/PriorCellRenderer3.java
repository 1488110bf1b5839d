/*
 * Renders a priority cell in a requirement table. The row's requirement, taken from the tree node
 * in column 0 of the stored table, decides the background color and the priority icon. The cell
 * value only controls the text.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PriorCellRenderer3 extends DefaultTableCellRenderer implements ImportTask, IConstantsStyle {
    public FactTable table;
    private final boolean highlight;

    public PriorCellRenderer3(FactTable table, BeanTreeTableModel model, boolean highlight) {
        super();
        this.table = table;
        this.highlight = highlight;
    }

    @Override
    public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(jTable, value, isSelected, hasFocus, row, column);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "- hasFocus  : " + hasFocus);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "- row       : " + row);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "- column    : " + column);
        // The row's tree node is found through the stored table, not the jTable argument, and its
        // user object must be a RequirementNode.
        FilterableTreeNode treeNode = (FilterableTreeNode) table.getValueAt(row, 0);
        RequirementNode requirement = (RequirementNode) treeNode.getUserObject();
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[prior cell rnd]  ", "- node      : " + requirement.getTypedLabel());
        Color color = TreeRowPainter.rowColor(requirement, isSelected, highlight);
        if (requirement.getType() == 3) {
        }
        // The value must be an Integer. The value -1 blanks the text; any other number keeps the
        // text set by the superclass call.
        if (((Integer) value).intValue() == -1) {
            setValue("");
        }
        // The icon comes from the requirement's own priority, not from the cell value.
        com.zenrano.xstudio.gui.ElementIconLoader.setPriorityIcon(this, requirement.getPriority());
        setBackground(color);
        return this;
    }
}
