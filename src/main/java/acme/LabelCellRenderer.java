/*
 * Renders a table cell either as a blank colored label or as this renderer's own label showing a
 * BracketedList. The node comes from column 0 of the same row of the FactTable model. Nodes of
 * types 1, 2 and 3 get a fresh empty JLabel in the row color; other nodes show the formatted cell
 * value on light blue, or on the tree background when formatting yields null.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * TreeManager LabelCellRenderer<br>
 * Customized Renderer to set colored background
 */
public class LabelCellRenderer extends JLabel implements BugTrackerConnector,
		TableCellRenderer {
	private final FactTable tableModel;
	private final boolean colorByState;

	public LabelCellRenderer(FactTable tm, boolean colorByState) {
		this.tableModel = tm;
		this.colorByState = colorByState;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		CTraceUtils.trace((short) 4, AppContext.traceLevel,
				true, "[ids rnd       ]  ", "getTableCellRendererComponent()");
		CTraceUtils.trace((short) 4, AppContext.traceLevel,
				true, "[ids rnd       ]  ", "- isSelected: " + isSelected);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel,
				true, "[ids rnd       ]  ", "- hasFocus  : " + hasFocus);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel,
				true, "[ids rnd       ]  ", "- row       : " + row);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel,
				true, "[ids rnd       ]  ", "- column    : " + column);

		NodeInfo2 node = (NodeInfo2) ((FilterableTreeNode) tableModel
				.getValueAt(row, 0)).getUserObject();
		CTraceUtils.trace((short) 4, AppSettings.traceLevel,
				true, "[ids rnd       ]  ",
				"- node      : " + node.getTypedLabel());

		// These types get a new label on each call instead of the shared instance, so their cells
		// never show text.
		if (node.getType() == 1
				|| node.getType() == 2
				|| node.getType() == 3) {
			JLabel l = new JLabel("");
			l.setBackground(TreeRowPainter.rowColor(node, isSelected,
					colorByState));
			l.setOpaque(true);
			return l;
		}

		// For all other node types the cell value must be a BracketedList, or the cast fails.
		BracketedList bracketedList = (BracketedList) value;
		String text = bracketedList.formatItems();

		setOpaque(true);

		// Update the cell's visual state
		if(text==null){
			setBackground(isSelected ? UIManager.getColor("Table.selectionBackground") : IConstantsStyle.COLOR_R_TREE_BG);
			setText(" ");
			return this;
		}
		setBackground(isSelected ? UIManager.getColor("Table.selectionBackground") : IConstantsStyle.COLOR_LIGHT_BLUE);
		setText(" "+bracketedList.formatItems());
		return this;

	}
}
