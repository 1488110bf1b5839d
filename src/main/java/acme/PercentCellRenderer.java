package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A shared percent cell renderer implementation that works with any tree table; just pass in the tree table
 * instance.
 */
public class PercentCellRenderer extends JLabel implements ImportTask, TableCellRenderer {

    /**
     * A reference to the tree table which is using this renderer.
     */
    private final FactTable table;
    private final boolean highlightEnabled;

    /**
     * Create a new PercentCellRenderer.
     *
     * @param a_table a reference to the tree table which will be using this renderer
     */
    public PercentCellRenderer(FactTable a_table, boolean a_highlightEnabled) {
        table = a_table;
        highlightEnabled = a_highlightEnabled;
    }

    /**
     * This method is invoked each time a cell must be painted.
     *
     * @param a_table a reference to the tree table which is using this renderer
     * @param a_value the value to assign to the cell at [row, column]
     * @param a_isSelected true if the cell is selected
     * @param a_hasFocus true if the cell has focus
     * @param a_row the row number
     * @param column the column number
     * @return this PercentCellRenderer configured for the cell, or a blank label for other rows
     */
    @Override
    public Component getTableCellRendererComponent(JTable a_table, Object a_value, boolean a_isSelected, boolean a_hasFocus, int a_row, int column) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[bound nb rnd  ]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[bound nb rnd  ]  ", "- isSelected: " + a_isSelected);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[bound nb rnd  ]  ", "- hasFocus  : " + a_hasFocus);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[bound nb rnd  ]  ", "- row       : " + a_row);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[bound nb rnd  ]  ", "- column    : " + column);

        // we take the value from our friend the tree
        FilterableTreeNode fNode = (FilterableTreeNode) table.getValueAt(a_row, 0);
        AgentNodeData node = (AgentNodeData) fNode.getUserObject();
        // Only type 24 nodes whose related type is not 1 show a synchronization label here.
        if (((node.getType() == 24) && (node.getStatus() != 1))) {
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[percent rnd   ]  ", "- node      : " + node.getLabel());
            // The shared label is made opaque so the row colour from TreeRowPainter fills the
            // cell.
            setBackground(TreeRowPainter.rowColor(node, a_isSelected, highlightEnabled));
            setOpaque(true);
            setText(AgentNodeData.synchronizationToLabel(node.getSynchronization()));

            // return self
            return this;
        } else {
            // Other rows get a fresh empty label, which leaves this shared instance's text
            // unchanged, but it keeps the same row background so stripes and selection stay
            // continuous.
            JLabel component = new JLabel("");
            component.setBackground(TreeRowPainter.rowColor(node, a_isSelected, highlightEnabled));
            component.setOpaque(true);
            return component;
        }
    }

}
