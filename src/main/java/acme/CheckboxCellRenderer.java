/*
 * Renders a table cell as a StateButton whose state, background and enabled flag come from the
 * NodeInfo2 held in column 0 of the given FactTable row. The same instance is returned for every
 * cell, so each call resets all three properties from the current row's node, with TreeRowPainter
 * supplying the colour and the node supplying the selection state.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CheckboxCellRenderer extends StateButton implements ImportTask, TableCellRenderer {
    /**
     * Passed through to TreeRowPainter.rowColor to pick the background.
     */
    private final boolean colored;
    /**
     * When true, cells stay enabled even for frozen or signed nodes.
     */
    private final boolean alwaysEnabled;
    public FactTable table;

    public CheckboxCellRenderer(FactTable table, boolean colored) {
        this(table, colored, false);
    }

    public CheckboxCellRenderer(FactTable table, boolean colored, boolean alwaysEnabled) {
        super("", (short) 1);
        this.table = table;
        this.colored = colored;
        this.alwaysEnabled = alwaysEnabled;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox rnd  ]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox rnd  ]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox rnd  ]  ", "- hasFocus  : " + hasFocus);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox rnd  ]  ", "- row       : " + row);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox rnd  ]  ", "- column    : " + column);

        // Reads the node from column 0 of the stored FactTable rather than the JTable argument, so
        // column 0 must hold a FilterableTreeNode whose user object is a NodeInfo2.
        FilterableTreeNode fnode = (FilterableTreeNode) this.table.getValueAt(row, 0);
        NodeInfo2 node = (NodeInfo2) fnode.getUserObject();

        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox rnd  ]  ", "- node      : " + node.getLabel());

        // A frozen or signed node gives a disabled cell unless alwaysEnabled is set; for example,
        // a frozen node with alwaysEnabled false yields enabled false.
        boolean enabled = (!node.isFrozenOrSigned()) || alwaysEnabled;
        this.setBackground(TreeRowPainter.rowColor(node, isSelected, colored));
        this.setState(node.getSelectState());
        this.setEnabled(enabled);

        return this;
    }
}
