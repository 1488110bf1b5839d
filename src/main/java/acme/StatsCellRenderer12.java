/*
 * Cell renderer for a table over tree nodes: DefaultTableCellRenderer sets the text first, then
 * font and colours are picked from the SpecificationNode found in column 0 of the same row. The
 * description and count columns get extra handling, and other columns keep the default text with
 * the row colours.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class StatsCellRenderer12 extends DefaultTableCellRenderer implements ImportTask, IConstantsStyle
{
	public FactTable model;
	private final SpecificationTreeModel columns;
	private final boolean useAltColors;
	
	public StatsCellRenderer12(FactTable _m, BeanTreeTableModel _c, boolean altColors)
	{
		this.model = _m;
		// The second argument must be a SpecificationTreeModel or this cast throws; its descColumn
		// and countColumn pick the special columns.
		columns = (SpecificationTreeModel) _c;
		useAltColors = altColors;
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		// set base component properties
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- isSelected: " + isSelected);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : " + hasFocus);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- row       : " + row);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- column    : " + column);
		
		// Column 0 of the model must hold a FilterableTreeNode whose user object is a
		// SpecificationNode, whatever column is being drawn.
		SpecificationNode node = (SpecificationNode) ((FilterableTreeNode) model.getValueAt(row, 0)).getUserObject();
		
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- node      : " + node.getTypedLabel());
		
		// default values
		Color bgColor = TreeRowPainter.rowColor(node, isSelected, useAltColors);
		// Selection overrides the row colour from TreeRowPainter.
		Color fgColor = UIManager.getColor("Table.textForeground");
		Object displayValue = value;
		
		if (isSelected)
			{ bgColor = UIManager.getColor("Table.selectionBackground"); }
		
		this.setFont(AppContext.verySmallPlainFont);
		
		if (column == columns.descColumn)
		{
			CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + column);
			
			fgColor = COLOR_VERY_DARK_BLUE;
			// The cell value must be an Integer here; null would throw when unboxed.
			int numberOfChildren = (Integer) value;
			
			// The first test is implied by the second, so only unselected type 2 rows get the
			// category background.
			if ((node.getType() != 3) &&
			    (node.getType() == 2) &&
			    (isSelected == false))
			{
				bgColor = COLOR_TREE_CATEGORY_BG;
			}
			
			// Type 5 rows and rows with zero children show an empty cell instead of the number.
			if ((node.getType() == 5) ||
			    numberOfChildren == 0)
			{
				displayValue = "";
			}
			
			this.setValue(displayValue);
		} else
		if (column == columns.countColumn)
		{
			CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row=" + row + ", column=" + column);
			int numberOfChildren = (Integer) value;
			
			if ((node.getType() != 3) &&
			    (node.getType() == 2) &&
				(isSelected == false))
			{
				bgColor = COLOR_TREE_CATEGORY_BG;
			}
			
			// Zero shows dark red and anything else dark green; e.g. value 4 is drawn as " 4" in
			// green, and value 0 as " 0" in red.
			if (numberOfChildren == 0)
			{
				fgColor = COLOR_VERY_DARK_RED;
			} else {
				fgColor = COLOR_VERY_DARK_GREEN;
			}
			
			this.setValue( " " + displayValue);
		}

		// Colours are set on every call because this one renderer component is returned for every
		// cell.
		this.setForeground(fgColor);
		this.setBackground(bgColor);
		
		return this;
	}
}
