/*
 * Renders one table cell per row by reading the tree node in column 0 of the shared model, not the
 * value JTable passes in. For nodes of type 24 whose status is not 1, it reuses this label to show
 * the node's instance count. Every other row gets a fresh blank label. Both paths paint the same
 * background from TreeRowPainter.rowColor, so the row's colour is the same whichever label is
 * shown.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BoundCellRenderer
    extends JLabel
    implements ImportTask, TableCellRenderer
{
    /**
     * The model is queried for the row's node; the value argument of getTableCellRendererComponent
     * is ignored.
     */
    private final FactTable model;


    /**
     * Passed to TreeRowPainter.rowColor along with the node and selection state to pick the
     * background.
     */
    private final boolean highlight;


    // external member functions
    // -------------------------

    @Override
    public Component getTableCellRendererComponent(JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column)
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[bound nb rnd  ]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[bound nb rnd  ]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[bound nb rnd  ]  ", "- hasFocus  : " + hasFocus);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[bound nb rnd  ]  ", "- row       : " + row);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[bound nb rnd  ]  ", "- column    : " + column);

        // get node in this row

        Object colValue = this.model.getValueAt(row, 0);

        // Column 0 must hold a FilterableTreeNode whose user object is an AgentNodeData; any other
        // content throws ClassCastException here.
        FilterableTreeNode treeNode = (FilterableTreeNode) colValue;
        AgentNodeData node = (AgentNodeData) treeNode.getUserObject();

        if ((node.getType() == 24) &&
            (node.getStatus() != 1))
        {

            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[percent rnd   ]  ", "- node      : " + node.getName());

            this.setBackground(TreeRowPainter.rowColor(node, isSelected, this.highlight));
            this.setOpaque(true);

            // Concatenating with an empty string turns the count into text, e.g. 3 becomes "3".
            this.setText("" + node.getNbInstances());

            return this;
        }
        else
        {
            // A new empty label is returned instead of this one, so count text set on this shared
            // label for an earlier row does not appear in these rows.
            JLabel dummyLabel =
                new JLabel("");

            dummyLabel.setBackground(TreeRowPainter.rowColor(node, isSelected, this.highlight));
            dummyLabel.setOpaque(true);

            return dummyLabel;
        }
    }


    // constructors
    // ------------

    public BoundCellRenderer(FactTable _model,
        boolean _highlight)
    {
        this.model = _model;
        this.highlight = _highlight;
    }
}
