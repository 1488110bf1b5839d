/*
 * Renders one cell of a FactTable row by looking up the row's tree node in column 0 rather than
 * using the cell value: nodes of four listed types are shown with this checkbox-like component set
 * to the node's select state, and all others with a blank opaque label. Both get their background
 * from TreeRowPainter.rowColor, using the node, the selection flag and the highlight flag fixed at
 * construction.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ScanCheckboxRenderer extends StateButton implements ImportTask, TableCellRenderer {

	//---------------------------------------------------------------------------------------------
	//                                             DATA
	//---------------------------------------------------------------------------------------------
	
	/** used to grab style information */
	private final boolean highlight;
	/**
	 * Read on every render call; it must be the table whose column 0 holds the nodes.
	 */
	public FactTable scanTable;
	
	//---------------------------------------------------------------------------------------------
	//                                           CONSTRUCTOR
	//---------------------------------------------------------------------------------------------

    /** Creates a new instance of ScanCheckboxRenderer */
	public ScanCheckboxRenderer(final FactTable scanTable, final boolean highlight) {
        // Empty text is passed to the StateButton constructor; the visible state is set per cell
        // in the renderer method.
        super("", (short)1);
		this.scanTable = scanTable;
		this.highlight = highlight;
	}
    
	
	//---------------------------------------------------------------------------------------------
	//                  IMPLEMENTATION - TableCellRendererComponent
	//---------------------------------------------------------------------------------------------

	@Override
	public Component getTableCellRendererComponent(final JTable    table,
												   final Object    value,
												   final boolean   isSelected,
												   final boolean   hasFocus,
												   final int       row,
												   final int       column) {

		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[checkbox rnd  ]  ", "getTableCellRendererComponent()");
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[checkbox rnd  ]  ", "- isSelected: " + isSelected);
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[checkbox rnd  ]  ", "- hasFocus  : " + hasFocus);
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[checkbox rnd  ]  ", "- row       : " + row);
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[checkbox rnd  ]  ", "- column    : " + column);

		// The node comes from column 0 of the row, not from value. Column 0 must therefore hold a
		// FilterableTreeNode whose user object is a NodeInfo2.
		final FilterableTreeNode dmTn = (FilterableTreeNode)scanTable.getValueAt(row, 0);
		final NodeInfo2   n = (NodeInfo2)dmTn.getUserObject();
		
		// Only the node's type and select state decide what is drawn; value and hasFocus do not,
		// and column is only traced.
		final short type = n.getType();
		
		CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[checkbox rnd  ]  ", "- node      : " + n.getTypedLabel());
			
		// only these node types get a checkbox, the others an empty coloured label
		if (type == 1  ||
			type == 13 ||
			type == 3  ||
			type == 33) {
			// The same instance is reused for every checkbox cell, so background and state are
			// reset on each call.
			this.setBackground(TreeRowPainter.rowColor(n, isSelected, highlight));
			this.setState(n.getSelectState());	
			return this;
		}
		
		// A new label is made per call for the other rows; it must be opaque for Swing to paint
		// its background colour.
		final JLabel returnedLabel = new JLabel();
		returnedLabel.setOpaque(true);
		
		returnedLabel.setBackground(TreeRowPainter.rowColor(n, isSelected, highlight));
		return returnedLabel;
	}
}
