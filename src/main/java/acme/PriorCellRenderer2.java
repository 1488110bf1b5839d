/*
 * Draws a numeric column of a defect tree-table with a severity icon and the row's background. The
 * default renderer formats the value first. The defect node is then read from column 0 to choose
 * the background and icon. Category rows of type 2 get the category colour when they are not
 * selected. A value of -1 is shown as blank text.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PriorCellRenderer2 extends DefaultTableCellRenderer implements ImportTask, IConstantsStyle
{
	public FactTable table = null;
	private final boolean useHighlight;

	public PriorCellRenderer2(FactTable table, BeanTreeTableModel cm, boolean useHighlight)
	{
		this.table = table;
		this.useHighlight = useHighlight;
	};
	
	public Component getTableCellRendererComponent(JTable argTable,
								  Object value,
								  boolean isSelected,
								  boolean hasFocus,
								  int row,
								  int column)
	{
		// Called first so the text, icon and background set below override what the default
		// renderer chose.
		super.getTableCellRendererComponent(argTable, value, isSelected, hasFocus, row, column);
		
		
		CTraceUtils.trace((short) 4,AppContext.traceLevel,false, "[prior cell rnd]  ", "getTableCellRendererComponent()");
		CTraceUtils.trace((short) 4,AppContext.traceLevel,false, "[prior cell rnd]  ", "- isSelected: "+isSelected);
		CTraceUtils.trace((short) 4,AppContext.traceLevel,false, "[prior cell rnd]  ", "- hasFocus  : "+hasFocus);
		CTraceUtils.trace((short) 4,AppContext.traceLevel,false, "[prior cell rnd]  ", "- row       : "+row);
		CTraceUtils.trace((short) 4,AppContext.traceLevel,false, "[prior cell rnd]  ", "- column    : "+column);
		
		FilterableTreeNode rowNode = (FilterableTreeNode) table.getValueAt(row, 0);
		DefectTreeNode node = (DefectTreeNode) rowNode.getUserObject();
		CTraceUtils.trace((short) 4,AppContext.traceLevel,false, "[prior cell rnd]  ", "- node      : "+node.getTypedLabel());
		
		// Starts from the standard row colour; type 3 keeps it unchanged, and only an unselected
		// type 2 row swaps it.
		Color bgColor = TreeRowPainter.rowColor(node, isSelected, useHighlight);
		
		if (node.getType() == 3) {}
		else if (node.getType() == 2)
			{	
			if (!isSelected) bgColor = COLOR_TREE_CATEGORY_BG;						
			}
		
		
		// The value must be an Integer. For example, -1 renders as empty text, while 3 keeps the
		// "3" set by super.
		if (((Integer)value).intValue() == -1) setValue("");
		
		//	Show the severity icon.
		ElementIconLoader.setSeverityIcon(this, node.getSeverity());
		
		setBackground(bgColor);
		
		return this;
	};	
	
}
