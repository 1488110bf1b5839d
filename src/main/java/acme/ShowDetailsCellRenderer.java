/*
 * Renders a table column that shows a "Show details" button only on rows whose node has type 7,
 * and a blank coloured label on every other row. The row's node is read from column 0 of the
 * FactTable. TreeRowPainter chooses the background from that node, the selection state and the
 * highlight flag.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ShowDetailsCellRenderer extends JLabel implements ImportTask, TableCellRenderer {
    private final FactTable treeTable;
    private final boolean highlight;

    JButton detailsButton;
    public ShowDetailsCellRenderer(FactTable treeTable, boolean highlight) {
        this.treeTable = treeTable;
        this.highlight = highlight;

        // One button is built once and reused for every matching cell. It is flat, borderless and
        // unfocusable, so it draws inside the row like a label.
        detailsButton = new JButton(ElementIconLoader.getPreloadedIcon("SEARCH_TREE"));
        detailsButton.setText(AppSettings.localization.getTerm("label.Show_details"));
        detailsButton.setOpaque(false);
        detailsButton.setBorderPainted(false);
        detailsButton.setBorder(null);
        detailsButton.setFocusable(false);
        detailsButton.setToolTipText(AppSettings.localization.getTerm("tooltip.show_testcase_execution_details"));
        detailsButton.setContentAreaFilled(false);
        detailsButton.setEnabled(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int columnIndex) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true  , "[temper rnd    ]  "  , "getTableCellRendererComponent()");
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true  , "[temper rnd    ]  "  , "- isSelected: "+ isSelected);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true  , "[temper rnd    ]  "  , "- hasFocus  : "+ hasFocus);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true  , "[temper rnd    ]  "  , "- row       : "+ rowIndex);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true  , "[temper rnd    ]  "  , "- column    : "+ columnIndex);

        // The row data is read from column 0, not from value, so this column's own contents are
        // ignored. Column 0 must hold a FilterableTreeNode wrapping a TestNode, or the casts
        // throw.
        final TestNode nodeData = (TestNode) ((FilterableTreeNode) treeTable.getValueAt(rowIndex, 0)).getUserObject();
        final Color color = TreeRowPainter.rowColor(nodeData, isSelected, highlight);

        if (nodeData.getType() == 7) {
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true  , "[temper rnd    ]  "  , "- node      : "+ nodeData.getName());

            detailsButton.setBackground(color);
            return detailsButton;
        }
        else {
            // Other rows get a new opaque label on each call, so the background set below is
            // actually painted.
            final JLabel label = new JLabel("");
            label.setOpaque(true);
            label.setBackground(TreeRowPainter.rowColor(nodeData, isSelected, highlight));

            return label;
        }
    }
}
