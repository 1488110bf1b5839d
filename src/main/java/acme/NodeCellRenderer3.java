package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the value of a node column of a tree-table row as text on the row colour.
 */
public class NodeCellRenderer3 extends DefaultTableCellRenderer implements ImportTask
{
    private final FactTable treeTable;
    /**
     * Passed to TreeRowPainter.rowColor as its third argument.
     */
    private final boolean highlight;

    public NodeCellRenderer3(FactTable treeTable, boolean highlight)
    {
        this.treeTable = treeTable;
        this.highlight = highlight;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[node cell rnd ]  ", "rendering cell at row=" + row + ", column=" + column);

        // Column 0 of the tree table holds the node; its user object gives the row colour.
        FilterableTreeNode treeNode = (FilterableTreeNode) treeTable.getValueAt(row, 0);
        // A row whose tree node is null keeps the background the superclass chose.
        NodeInfo2 node = (treeNode == null) ? null : (NodeInfo2) treeNode.getUserObject();
        // Opaque, so the row colour set below is actually painted.
        setOpaque(true);
        if (node != null) setBackground(TreeRowPainter.rowColor(node, isSelected, highlight));
        return this;
    }
}
