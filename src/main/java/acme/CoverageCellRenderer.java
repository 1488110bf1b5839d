package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a coverage value as a right-aligned percentage on the row colour; an empty cell when
 * there is no value.
 */
public class CoverageCellRenderer extends DefaultTableCellRenderer implements ImportTask
{
    private final FactTable treeTable;
    private final boolean highlight;

    public CoverageCellRenderer(FactTable treeTable, boolean highlight)
    {
        this.treeTable = treeTable;
        this.highlight = highlight;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[cov cell rnd  ]  ", "rendering cell at row=" + row + ", column=" + column);

        // Column 0 of the tree table holds the node; its user object gives the row colour.
        FilterableTreeNode treeNode = (FilterableTreeNode) treeTable.getValueAt(row, 0);
        NodeInfo2 node = (treeNode == null) ? null : (NodeInfo2) treeNode.getUserObject();
        // Without this, the row colour is not painted.
        setOpaque(true);
        if (node != null) setBackground(TreeRowPainter.rowColor(node, isSelected, highlight));
        setHorizontalAlignment(SwingConstants.RIGHT);
        // The value's toString is used, so 75 shows "75 %" and 12.5 shows "12.5 %". A null value
        // shows an empty cell.
        setText(value == null ? "" : value + " %");
        return this;
    }
}
