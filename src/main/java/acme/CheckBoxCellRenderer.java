/*
 * Renders a table cell by looking up the tree node held in column 0 of the same row of the
 * FactTable model, then painting the renderer's own label with that node's row color and
 * filter-state icon. The single renderer instance is returned for every cell, so its background
 * and icon are overwritten on each call.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * TreeManager CheckBoxCellRenderer<br>
 * Customized Renderer to set colored background
 */
public class CheckBoxCellRenderer extends DefaultTableCellRenderer implements
		BugTrackerConnector, TableCellRenderer {

	public FactTable tableModel;
	private final boolean colorByState;

	public CheckBoxCellRenderer(FactTable tm, boolean colorByState) {
		this.tableModel = tm;
		this.colorByState = colorByState;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		CTraceUtils.trace((short) 4, AppSettings.traceLevel,
				true, "[checkbox rnd  ]  ", "getTableCellRendererComponent()");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel,
				true, "[checkbox rnd  ]  ", "- isSelected: " + isSelected);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel,
				true, "[checkbox rnd  ]  ", "- hasFocus  : " + hasFocus);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel,
				true, "[checkbox rnd  ]  ", "- row       : " + row);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel,
				true, "[checkbox rnd  ]  ", "- column    : " + column);
		// Column 0 is read whatever column is being drawn, so every cell of a row shows the same
		// node; the casts fail if that cell does not hold a FilterableTreeNode whose user object
		// is a NodeInfo2.
		NodeInfo2 node = (NodeInfo2) ((FilterableTreeNode) tableModel
				.getValueAt(row, 0)).getUserObject();
		CTraceUtils.trace((short) 4, AppSettings.traceLevel,
				true, "[checkbox rnd  ]  ",
				"- node      : " + node.getTypedLabel());

		setBackground(TreeRowPainter
				.rowColor(node, isSelected, colorByState));
		ElementIconLoader.setStatusIcon(this, node.getFilterState());
		return this;
	}
}
