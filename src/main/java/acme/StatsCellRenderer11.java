/*
 * Renders a statistics cell as a 0 to 100 progress bar whose value is a percentage taken from the
 * SutNodeData in column 0 of the stored FactTable row. AppSettings.defaultTraceType decides which
 * percentage is shown, and the lifecycle figure is used only when the backed-up application config
 * enables it. A new JProgressBar is built for each rendered cell. When column 0 holds null, the
 * default label prepared by the superclass is returned instead.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CProgressUI;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class StatsCellRenderer11 extends DefaultTableCellRenderer implements ImportTask, IConstantsStyle {
    public FactTable table;
    private final SutTreeTableModel config;
    private final boolean colored;

    public StatsCellRenderer11(FactTable table, SutTreeTableModel config, boolean colored) {
        this.table = table;
        this.config = config;
        this.colored = colored;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        // Prepares the inherited label with the cell value; that label is returned only when no
        // node is found.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()");
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- isSelected: " + isSelected);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : " + hasFocus);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- row       : " + row);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- column    : " + column);

        FilterableTreeNode fnode = (FilterableTreeNode) this.table.getValueAt(row, 0);
        
        if (fnode != null) {
	        SutNodeData node = (SutNodeData) fnode.getUserObject();
	        
	        CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- node      : " + node.getTypedLabel());
	
	        CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + column);
	
	        return createProgressBar(node, isSelected);
        } 

        return this;
    }

    private JProgressBar createProgressBar(SutNodeData n, boolean isSelected) {
        // Stays 0 for any trace type other than 1, 2 or 3, which leaves the bar empty and
        // unlabelled.
        short nodeStats = 0;
        switch (AppSettings.defaultTraceType) {
            case 1:
                nodeStats = n.getExecutionPercentage();
                break;
            case 2:
                nodeStats = n.getCoveragePercentage();
                break;
            case 3:
                // When lifecycle in the specification is disabled, trace type 3 falls back to the
                // coverage percentage.
                if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) nodeStats = n.getLifecyclePercentage();
                else                                                                         nodeStats = n.getCoveragePercentage();
                break;
        }

        JProgressBar jpb = new JProgressBar(0, 100);
        jpb.setUI(new CProgressUI(TreeRowPainter.rowColor(n, isSelected, colored)));
        jpb.setStringPainted(true);
        jpb.setForeground(COLOR_BARCHART_COVERED_GOOD);
        // A positive value such as 42 sets the bar to 42 and the text to 42%; zero or less hides
        // the text and keeps the bar at its minimum.
        if (nodeStats > 0) {
            jpb.setValue(nodeStats);
            jpb.setString(nodeStats + "%");
        } else {
            jpb.setStringPainted(false);
        }

        jpb.setBorderPainted(false);

        return jpb;
    }
}
