/*
 * Renders statistics table cells. When the row's CampaignNode has type 9, the cell is replaced
 * with a progress bar; other cells get the default label rendering. The node is read from column 0
 * of statsModel at the rendered row. The bar's background uses the row colour from TreeRowPainter,
 * keyed on the node, selection and the alternate-colour flag.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CProgressUI;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class StatsCellRenderer8 extends DefaultTableCellRenderer implements ImportTask, IConstantsStyle {
	
	public FactTable statsModel;
	
	private final CampaignTreeModel owner;
	
	private final boolean useAltColor;
	
	public StatsCellRenderer8(FactTable statsModel, BeanTreeTableModel model, boolean useAltColor) {
		this.statsModel = statsModel;
		// Throws ClassCastException unless the model is a CampaignTreeModel.
		this.owner = (CampaignTreeModel) model;
		this.useAltColor = useAltColor;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The super call configures this label first, so rows that do not get a bar return a fully
		// set up default cell.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()");
		CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- isSelected: " + isSelected);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : " + hasFocus);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- row       : " + row);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- column    : " + column);
		
		// Column 0 of statsModel must hold a FilterableTreeNode whose user object is a
		// CampaignNode.
		FilterableTreeNode node2 = (FilterableTreeNode) statsModel.getValueAt(row, 0);
		if (node2 != null) {
			CampaignNode statsnode = (CampaignNode) node2.getUserObject();
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- node      : " + statsnode.getTypedLabel());
			CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + column);
			if (statsnode.getType() == 9) {
				return createProgressBar(statsnode, isSelected);
			}
		}
		return this;
	}
	
	private JProgressBar createProgressBar(CampaignNode node, boolean isSelected) {
		int percent = 0;
		int total = 0;
		// When the configuration ignores non-executable items, armedCount is left out of the
		// total.
		if (AppSettings.applicationConfigBackup.doesIgnoreNotExecutableInProgressAndQuality()) {
			total = node.initializedCount + node.runningCount + node.pausedCount + node.terminatedCount;
		}
		else {
			total = node.initializedCount + node.runningCount + node.pausedCount + node.terminatedCount + node.armedCount;
		}
		// Example: initialized 3, running 2, paused 0, terminated 1 and armed 2 give a total of 8
		// and 300/8 = 37, or 6 and 50 when armed is ignored. The division is integer, so the value
		// is already truncated before Math.ceil sees it.
		percent = (short) ((total > 0) ? (int) Math.ceil(node.initializedCount * 100 / total) : 0);
		JProgressBar bar = null;
		bar = new JProgressBar(0, 100);
		bar.setUI(new CProgressUI(TreeRowPainter.rowColor(node, isSelected, useAltColor)));
		bar.setStringPainted(true);
		bar.setForeground(COLOR_RESULT_SUCCESS);
		// At 0 percent the bar keeps value 0 and shows no text.
		if (percent > 0) {
			bar.setValue(percent);
			bar.setString("" + percent + "%");
		}
		else {
			bar.setStringPainted(false);
		}
		bar.setBorderPainted(false);
		return bar;
	}
	
}
