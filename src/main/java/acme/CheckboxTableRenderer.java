package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Custom tree table cell renderer. Evaluates the node type
 * and returns a checkbox or a plain label.
 */
public class CheckboxTableRenderer
extends StateButton
implements ImportTask, TableCellRenderer
{



	// === private access ======================================================

	private final boolean alternateRows;
	public FactTable table;



	// === public: setup =======================================================

	/**
	 * Construct the table cell renderer.
	 */
	public CheckboxTableRenderer(
		FactTable treeTable,
		boolean alternateRows
	) {
		// The button starts with an empty label and state 1. setState() replaces that state on
		// every render.
		super("", (short)1);
		table = treeTable;
		this.alternateRows = alternateRows;
	} // CheckboxTableRenderer()



	// === public: TableCellRenderer ===========================================

	/**
	 * Return a checkbox showing the select state for nodes of type
	 * 1, 2 or 3, else a plain label with the row background.
	 */
	@Override
	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column)
	{
		CTraceUtils.trace(
			(short)4,
			AppContext.traceLevel,
			true,
			"[checkbox rnd  ]  ",
			"getTableCellRendererComponent()"
		);
		CTraceUtils.trace(
			(short)4,
			AppContext.traceLevel,
			true,
			"[checkbox rnd  ]  ",
			"- isSelected: " + isSelected
		);
		CTraceUtils.trace(
			(short)4,
			AppContext.traceLevel,
			true,
			"[checkbox rnd  ]  ",
			"- hasFocus  : " + hasFocus
		);
		CTraceUtils.trace(
			(short)4,
			AppContext.traceLevel,
			true,
			"[checkbox rnd  ]  ",
			"- row       : " + row
		);
		CTraceUtils.trace(
			(short)4,
			AppContext.traceLevel,
			true,
			"[checkbox rnd  ]  ",
			"- column    : " + column
		);

		/* -------------------------------------- */
		/* C.1 retrieve cell (node) and label     */
		/* -------------------------------------- */
		FilterableTreeNode c =
			(FilterableTreeNode)this.table.getValueAt(row, 0);
		// The node is always read from column 0 of the row, through the table given at
		// construction, whatever column is being painted.
		NodeInfo2 nodeData = (NodeInfo2)c.getUserObject();
		short nodeType = nodeData.getType();
		CTraceUtils.trace(
			(short)4,
			AppContext.traceLevel,
			true,
			"[checkbox rnd  ]  ",
			"- node      : " + nodeData.getTypedLabel()
		);

		/* -------------------------------------- */
		/* C.2 impose select state to display     */
		/* -------------------------------------- */
		if (nodeType == 1
				|| nodeType == 2
				|| nodeType == 3
		) {
			// Checkbox rows get the same row colour as plain label rows, so alternating rows line
			// up across both kinds.
			Color test_Color = TreeRowPainter.rowColor(
				nodeData, isSelected, alternateRows
			);
			setBackground(test_Color);

			short state = nodeData.getSelectState();
			// This single instance is reused for every row. The state must be reset on each call,
			// or a previous row's state would show.
			setState(state);
			return this;

		} else {
			// Node types other than 1, 2 and 3 get a fresh opaque label each call. It shows only
			// the background, with no checkbox and no text.
			JLabel c2 = new JLabel();
			c2.setOpaque(true);
			Color test_Color = TreeRowPainter.rowColor(
				nodeData, isSelected, alternateRows
			);
			c2.setBackground(test_Color);
			return c2;
		}
	} // getTableCellRendererComponent()



} // CheckboxTableRenderer
