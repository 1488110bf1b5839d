package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the label column of the user tree. The model gives a ready-made label (IntLabel), which is
 * returned on the row colour; any other value is shown as text.
 */
public class ColumnRendererG extends DefaultTableCellRenderer implements ImportTask
{
    private final FactTable treeTable;
    private final boolean highlight;

    public ColumnRendererG(FactTable treeTable, boolean highlight)
    {
        this.treeTable = treeTable;
        this.highlight = highlight;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[user label rnd]  ", "rendering cell at row=" + row + ", column=" + column);

        // Column 0 of the tree table holds the node. Rows without a node or user object keep the
        // default background.
        FilterableTreeNode treeNode = (FilterableTreeNode) treeTable.getValueAt(row, 0);
        NodeInfo2 node = (treeNode == null) ? null : (NodeInfo2) treeNode.getUserObject();
        // A Component value (the model's IntLabel) is returned as it is, so the row colour is set
        // on that label and not on this renderer.
        Component cell = (value instanceof Component) ? (Component) value
                : super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (node != null) cell.setBackground(TreeRowPainter.rowColor(node, isSelected, highlight));
        return cell;
    }
}
