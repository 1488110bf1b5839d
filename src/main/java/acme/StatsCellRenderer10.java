/*
 * Renders a campaign row's result counts as a strip of five colored progress bars: success,
 * failure, indefinite, not executed and not executable. The row color comes from the campaign node
 * in column 0 of the stored table. A missing or all-zero count shows a dash instead of bars. A new
 * panel with new bars is built on every render call.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CProgressUI;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class StatsCellRenderer10 extends DefaultTableCellRenderer implements ImportTask, IConstantsStyle {
    public FactTable table;
    private final CampaignTreeModel statsNode;
    private final boolean highlight;

    public StatsCellRenderer10(FactTable table, BeanTreeTableModel model, boolean highlight) {
        super();
        this.table = table;
        statsNode = (CampaignTreeModel) model;
        this.highlight = highlight;
    }

    @Override
    public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(jTable, value, isSelected, hasFocus, row, column);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : " + hasFocus);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- row       : " + row);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- column    : " + column);
        // The stored table, not the jTable argument, supplies the row's tree node, and its user
        // object must be a CampaignNode.
        FilterableTreeNode treeNode = (FilterableTreeNode) table.getValueAt(row, 0);
        Color color = TreeRowPainter.rowColor((CampaignNode) treeNode.getUserObject(), isSelected, highlight);

        StatusCounts statusCounts = (StatusCounts) value;
        // With no counts or a zero total, the renderer itself is returned as a plain label reading
        // "-", in the small font and the look-and-feel text color.
        if (statusCounts == null || statusCounts.total() == 0) {
            setFont(AppContext.verySmallPlainFont);
            setForeground(UIManager.getColor("Table.textForeground"));
            setBackground(color);
            setValue("-");
            return this;
        }

        return createProgressBars(statusCounts, color);
    }

    /**
     * Each bar runs from 0 to 100, is filled to its status's percentage, and shows that status's
     * count as text. For example, a first percentage of 40 with a first count of 8 gives a success
     * bar 40% full that reads "8".
     */
    private JPanel createProgressBars(StatusCounts statusCounts, Color color) {
        int val1 = statusCounts.firstPercent();
        int val2 = statusCounts.secondPercent();
        int val3 = statusCounts.thirdPercent();
        int val4 = statusCounts.fourthPercent();
        int val5 = statusCounts.fifthPercent();
        int nb1 = statusCounts.firstCount;
        int nb2 = statusCounts.secondCount;
        int nb3 = statusCounts.thirdCount;
        int nb4 = statusCounts.fourthCount;
        int nb5 = statusCounts.fifthCount;
        JProgressBar progressBar1 = new JProgressBar(0, 100);
        // Each bar gets its own UI instance, built from the row color.
        progressBar1.setUI(new CProgressUI(color));
        progressBar1.setStringPainted(true);
        progressBar1.setForeground(COLOR_RESULT_SUCCESS);
        // The label is chosen by the percentage, not the count. At percentage 0, the bar keeps its
        // initial value 0 and shows a single space instead of "0".
        if (val1 > 0) {
            progressBar1.setValue(val1);
            progressBar1.setString("" + nb1);
        } else {
            progressBar1.setString(" ");
        }
        progressBar1.setBorderPainted(false);

        JProgressBar progressBar2 = new JProgressBar(0, 100);
        progressBar2.setUI(new CProgressUI(color));
        progressBar2.setStringPainted(true);
        progressBar2.setForeground(COLOR_RESULT_FAILURE);
        if (val2 > 0) {
            progressBar2.setValue(val2);
            progressBar2.setString("" + nb2);
        } else {
            progressBar2.setString(" ");
        }
        progressBar2.setBorderPainted(false);

        JProgressBar progressBar3 = new JProgressBar(0, 100);
        progressBar3.setUI(new CProgressUI(color));
        progressBar3.setStringPainted(true);
        progressBar3.setForeground(COLOR_RESULT_INDEFINITE);
        if (val3 > 0) {
            progressBar3.setValue(val3);
            progressBar3.setString("" + nb3);
        } else {
            progressBar3.setString(" ");
        }
        progressBar3.setBorderPainted(false);

        JProgressBar progressBar4 = new JProgressBar(0, 100);
        progressBar4.setUI(new CProgressUI(color));
        progressBar4.setStringPainted(true);
        progressBar4.setForeground(COLOR_RESULT_NOT_EXECUTED);
        if (val4 > 0) {
            progressBar4.setValue(val4);
            progressBar4.setString("" + nb4);
        } else {
            progressBar4.setString(" ");
        }
        progressBar4.setBorderPainted(false);

        JProgressBar progressBar5 = new JProgressBar(0, 100);
        progressBar5.setUI(new CProgressUI(color));
        progressBar5.setStringPainted(true);
        progressBar5.setForeground(COLOR_RESULT_NOT_EXECUTABLE);
        if (val5 > 0) {
            progressBar5.setValue(val5);
            progressBar5.setString("" + nb5);
        } else {
            progressBar5.setString(" ");
        }
        progressBar5.setBorderPainted(false);

        JPanel testasdf = new JPanel();
        // LINE_AXIS places the five bars side by side in the order they are added, following the
        // component orientation.
        testasdf.setLayout(new BoxLayout(testasdf, BoxLayout.LINE_AXIS));
        testasdf.add(progressBar1);
        testasdf.add(progressBar2);
        testasdf.add(progressBar3);
        testasdf.add(progressBar4);
        testasdf.add(progressBar5);
        return testasdf;
    }
}
