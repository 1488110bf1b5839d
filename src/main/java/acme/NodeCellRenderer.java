package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Class for displaying the cells with the color of their node's row
 */
public class NodeCellRenderer extends DefaultTableCellRenderer implements
		ImportTask, IConstantsStyle {

	/** The table model */
	public FactTable tableModel;

	/** Whether to highlight the selected row */
	private final boolean highlightSelection;

	/**
	 * Constructs a new instance
	 * @param ttm
	 *            the table model to associate the new instance renderer with the
	 *            table
	 * @param fe
	 *            the column specification (not used)
	 * @param highlightSelection
	 *            whether to highlight the selected cell with distinct colors
	 */
	public NodeCellRenderer(FactTable ttm,
			BeanTreeTableModel fe, final boolean highlightSelection) {

		this.tableModel = ttm;
		this.highlightSelection = highlightSelection;
	}

	/**
	 * Returns the component used for drawing the cell
	 */
	@Override
	public Component getTableCellRendererComponent(JTable tab, Object val,
			boolean isSelected, boolean hasFocus, int rowIndex,
			int vecIndex) {

		// It is important to call super method first to prepare background
		// and possibly other default properties
		super.getTableCellRendererComponent(tab, val, isSelected, hasFocus,
				rowIndex, vecIndex);

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, false,
				"[prior cell rnd]  ", "getTableCellRendererComponent()");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, false,
				"[prior cell rnd]  ", "- isSelected: " + isSelected);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, false,
				"[prior cell rnd]  ", "- hasFocus  : " + hasFocus);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, false,
				"[prior cell rnd]  ", "- row       : " + rowIndex);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, false,
				"[prior cell rnd]  ", "- column    : " + vecIndex);

		// Column 0 holds the row's tree node, whatever column is being painted.
		FilterableTreeNode chosenNode = (FilterableTreeNode) tableModel
				.getValueAt(rowIndex, 0);

		if (chosenNode != null) {
			TestNode curNode = (TestNode) chosenNode.getUserObject();

			CTraceUtils.trace((short) 4, AppSettings.traceLevel, false,
					"[stats cell rnd]  ", "- node      : " + curNode.getName());

			CTraceUtils.trace((short) 4, AppSettings.traceLevel, false,
					"[stats cell rnd]  ", "rendering cell at row=" + rowIndex
					+ ", column=" + vecIndex);

			// the cell should have the color of its node's row

			if (curNode.getType() == 6) {

				// get color of node via its row color configurator
				Color curRowColor = TreeRowPainter.rowColor(
						curNode, isSelected,
						highlightSelection);

				// look up the color and text of the value
				Color valueColor = (Color) AppSettings.testTypeColorsById
						.get(val);
				String strVal = (String) AppSettings.testTypeAliasesById
						.get(val);
				// set value as text
				setText(strVal);

				// color cell
				setOpaque(true); // to make row color show
				setBackground(valueColor);
				setForeground(Color.white);
				setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createLineBorder(curRowColor, 1),
						BorderFactory.createLineBorder(
								COLOR_BORDER_ENABLED, 1)));
				setHorizontalAlignment(SwingConstants.CENTER);
			} else {

				// get color of node via its row color configurator
				Color curRowColor = TreeRowPainter.rowColor(
						curNode, isSelected,
						highlightSelection);

				// Other levels only take the row colour and show no text.
				setBackground(curRowColor);

				setText("");
			}
		}

		return this;
	}
}
