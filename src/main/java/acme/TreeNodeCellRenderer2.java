/*
 * Renders FactTable cells with colours from TreeRowPainter and a very small font. For each cell,
 * it reads the tree node in column 0 of the same row and takes its ReportNode. rowColor then
 * derives the background from that node, the selection state and the readOnly flag. Only the
 * model's countColumn gets extra handling: dark blue text, and a blank instead of the number when
 * the count is zero or the node type is 34.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class TreeNodeCellRenderer2 extends DefaultTableCellRenderer implements ImportTask, IConstantsStyle {

    public FactTable treeTable;
    private final ColumnIds model;
    private final boolean readOnly;

    public TreeNodeCellRenderer2(FactTable treeTable, BeanTreeTableModel treeTableModel, boolean readOnly) {
        this.treeTable = treeTable;
        // The model passed in must be a ColumnIds. Any other ReportTableModel throws
        // ClassCastException here.
        this.model = (ColumnIds) treeTableModel;
        this.readOnly = readOnly;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, Object value, boolean isSelected, final boolean hasFocus, final int row, final int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : " + hasFocus);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- row       : " + row);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- column    : " + column);
        // Column 0 must hold a FilterableTreeNode whose user object is a ReportNode, whichever
        // column is being drawn; any other value makes a cast throw.
        final FilterableTreeNode tableNode = (FilterableTreeNode) treeTable.getValueAt(row, 0);
        final ReportNode absNode = (ReportNode) tableNode.getUserObject();
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- node      : " + absNode.getLabel());
        final Color backgroundColor = TreeRowPainter.rowColor(absNode, isSelected, readOnly);
        // Columns other than the count column keep the look-and-feel text colour.
        Color foregroundColor = UIManager.getColor("Table.textForeground");
        Object dispVal = value;
        setFont(AppSettings.verySmallPlainFont);
        if (column == model.countColumn) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + column);
            foregroundColor = COLOR_VERY_DARK_BLUE;
            // The count cell value must be an Integer. For example, a value of 0, or any value on
            // a node of type 34, shows an empty cell, while 5 on another node type shows 5.
            final int nodes = ((Integer) value).intValue();
            if (absNode.getType() == 3) {
            }
            if (absNode.getType() == 34 || nodes == 0) {
                dispVal = "";
            }
            setValue(dispVal);
        }

        setForeground(foregroundColor);
        setBackground(backgroundColor);
        return this;
    }
}
