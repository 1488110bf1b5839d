/*
 * Renders each row's cell as a progress bar for the tree node held in column 0 of the stored
 * table, using that node's computed score as the percentage. getTableCellRendererComponent reads
 * the node from the stored FactTable, not from the JTable argument, then hands its data to
 * createProgressBar. That method builds a new bar whose fill color comes from
 * TreeRowPainter.rowColor, using the selection state and the colored flag. Rows without a node
 * fall back to the default label rendering.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CProgressUI;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * renders the percentage of a tree node as a progress bar
 */

public class ProgressCellRenderer2 extends DefaultTableCellRenderer implements ImportTask, IConstantsStyle {
    /**
     * The table the node is read from, which can differ from the JTable passed in at render time.
     */
    public FactTable table;
    private final SutTreeTableModel context;
    // passed to the row painter to choose the background color
    private final boolean colored;


    public ProgressCellRenderer2(FactTable FactTable, SutTreeTableModel context, boolean colored) {
        super();
        table = FactTable;
        this.context = context;
        this.colored = colored;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The super call prepares this label, so the null-node branch still shows the default
        // rendering of value.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : " + hasFocus);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- row       : " + row);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- column    : " + column);

        // get the tree node held in the first column
        FilterableTreeNode node = (FilterableTreeNode) this.table.getValueAt(row, 0);
        SutNodeData nodeData;
        if (node != null) {
            // Assumes the node's user object is SutNodeData; any other type fails the cast.
            nodeData = (SutNodeData) node.getUserObject();

            CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- node      : " + nodeData.getTypedLabel());
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ",
                    "rendering cell at row="
                            + row + ", column=" + column);

            // render cell as a progress bar
            return createProgressBar(nodeData, isSelected);
        } else {
            return this;
        }

    }

    private JProgressBar createProgressBar(SutNodeData data, boolean selected) {
        short percentage = data.computedScore;
        // A new bar is built on every call, and its 0 to 100 range makes the score a percentage: a
        // score of 45 fills 45% and shows "45%".
        JProgressBar bar = new JProgressBar(0, 100);
        bar.setUI(new CProgressUI(TreeRowPainter.rowColor(data, selected, colored)));
        bar.setStringPainted(true);
        bar.setForeground(IConstantsStyle.COLOR_BARCHART_QUALITY_GOOD);
        // A score of 0 or less leaves the bar empty and hides its text, so no "0%" is drawn.
        if (percentage > 0) {
            bar.setValue(percentage);
            bar.setString(percentage + "%");
        } else {
            bar.setStringPainted(false);
        }
        // no border around progress bar
        bar.setBorderPainted(false);
        return bar;
    }
}
