package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows whether a test case is ready for an automated run (the StatusFlagValue of the row): an
 * icon on test case rows (type 7), nothing on other rows.
 */
public class CountRenderer extends DefaultTableCellRenderer implements ImportTask
{
    private final FactTable treeTable;
    private final boolean highlight;

    public CountRenderer(FactTable treeTable, boolean highlight)
    {
        this.treeTable = treeTable;
        this.highlight = highlight;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[count rnd     ]  ", "rendering cell at row=" + row + ", column=" + column);

        // Column 0 of the tree table holds the node; its user object gives the row colour.
        FilterableTreeNode treeNode = (FilterableTreeNode) treeTable.getValueAt(row, 0);
        NodeInfo2 node = (treeNode == null) ? null : (NodeInfo2) treeNode.getUserObject();
        // Without this, the row colour is not painted.
        setOpaque(true);
        if (node != null) setBackground(TreeRowPainter.rowColor(node, isSelected, highlight));
        // The same renderer component is used for every cell, so text and icon are cleared on each
        // call. Otherwise an icon from a type 7 row would stay on the rows drawn after it.
        setText("");
        setIcon(null);
        // Only a BooleanValueType on a type 7 row shows an icon. Any other value or row shows an
        // empty cell.
        if (node != null && node.getType() == 7 && value instanceof BooleanValueType) {
            setIcon(((BooleanValueType) value).isEnabled() ? ElementIconLoader.getPreloadedIcon("READY_FOR_AUTOMATED_RUN_TREE") : ElementIconLoader.getPreloadedIcon("NOT_READY_FOR_AUTOMATED_RUN_TREE"));
        }
        return this;
    }
}
