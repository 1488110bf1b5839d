package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A TableCellRenderer that displays a checkbox whose state is
 * set from the selection state of a tree node. It also paints the background
 * appropriately.
 */
public class CheckBoxRenderer
    extends StateButton
    implements ImportTask, TableCellRenderer
{
    /** The table that this renderer is used upon. */
    public FactTable table;
    /**
     * Passed to the row painter so editable and read-only tables can colour rows differently.
     */
    private final boolean editable;

    /** The constructor for this renderer. */
    public CheckBoxRenderer(FactTable table, boolean editable) {
        // Empty text; the short argument is passed through to StateButton unchanged.
        super("", (short) 1);
        this.table = table;
        this.editable = editable;
    }

    /**
     * Returns a checkbox to be rendered into the table. This method sets the
     * checkbox's state and paints the row in selected and unselected
     * colors.
     */
    @Override
    public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // Trace rendering parameters
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox rnd  ]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox rnd  ]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox rnd  ]  ", "- hasFocus  : " + hasFocus);
    	CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox rnd  ]  ", "- row       : " + row);
    	CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox rnd  ]  ", "- column    : " + column);

        // Every row is read from column 0, whatever column is being rendered; the cast assumes
        // that column holds a FilterableTreeNode wrapping a NodeInfo2.
        FilterableTreeNode mutableNode = (FilterableTreeNode) table.getValueAt(row, 0);
        NodeInfo2 node = (NodeInfo2) mutableNode.getUserObject();

        short nodeType = node.getType();
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[checkbox rnd  ]  ", "- node      : " + node.getTypedLabel());

        // Only allow a checkbox for some node types
        // Display anything else just with a colour background and no label
        if (
                nodeType == 1 ||
                nodeType == 13 ||
                nodeType == 3 ||
                nodeType == 12) {

            // Set background
            setBackground(TreeRowPainter.rowColor(node, isSelected, editable));
            // Only the four node types above get a checkbox; its state mirrors the node's select
            // state, so the renderer holds no selection of its own.
            setState(node.getSelectState());

            // Set and return button as checkbox
            return this;
        }
        // Set and return blank label with coloured background
        else {
            // A fresh opaque label is built on each call for other node types; opacity is needed
            // or the row colour would not paint behind the empty cell.
            JLabel blank = new JLabel();
            blank.setOpaque(true);
            blank.setBackground(TreeRowPainter.rowColor(node, isSelected, editable));
            return blank;
        }
    }
}
