/*
 * Renders statistics table cells with a background taken from the row's tree node, or the
 * look-and-feel selection color when selected, and a fixed dark blue foreground. Each call
 * reconfigures and returns this one renderer instance, as DefaultTableCellRenderer does, so every
 * cell property must be set again on every call.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class StatsCellRenderer extends DefaultTableCellRenderer implements ImportTask, IConstantsStyle {
	
	private final UserTreeTableModel columnSet;
	private final boolean colorByStatus;
	
	public FactTable table;

	public StatsCellRenderer(FactTable table, BeanTreeTableModel columnSet, boolean colorByStatus) {
        super();
        this.table = table;
        // The model passed in must be a UserTreeTableModel, or the cast fails at construction; its
        // intColumn picks the numeric column.
        this.columnSet = (UserTreeTableModel) columnSet;
        this.colorByStatus = colorByStatus;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable jtable, Object object, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(jtable, object, isSelected, hasFocus, row, column);

		CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()");
		CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- isSelected: " + isSelected);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : " + hasFocus);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- row       : " + row);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- column    : " + column);

	    // Column 0 of every row must hold a FilterableTreeNode wrapping UserNodeData, and its
	    // color applies to every column of that row.
	    FilterableTreeNode treeNode = (FilterableTreeNode) table.getValueAt(row, 0);
	    UserNodeData node = (UserNodeData) treeNode.getUserObject();
		CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- node      : " + node.getTypedLabel());
        Color backColor = TreeRowPainter.rowColor(node, isSelected, colorByStatus);
		Color foreColor = COLOR_VERY_DARK_BLUE;

		Object objectToSet = object;

		if (isSelected) {
			backColor = UIManager.getColor("Table.selectionBackground");
		}

		setFont(AppContext.verySmallPlainFont);
			
		if (column == columnSet.intColumn) {
			CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + column);
			int value = ((Integer) object).intValue();  // this shows no values for zero
			// Only type 13 passes this test; such rows get the company background in the numeric
			// column unless selected.
			if (node.getType() != 3 && node.getType() == 13) {
				if (!isSelected) backColor = COLOR_TREE_COMPANY_BG;
			}
			// Zero counts render as an empty cell, so 0 shows blank while 5 shows 5; the value
			// must be an Integer.
			if (value == 0) {
				objectToSet = "";	
			}
			setValue(objectToSet);
		}
		
		setForeground(foreColor);
		setBackground(backColor);

		return this;
	}

}
