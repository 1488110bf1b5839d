/*
 * Renders cells of a statistics table whose first column holds tree nodes wrapping requirement
 * nodes. For each cell it looks up the row's node, takes the row background from TreeRowPainter,
 * and applies a small font. Count-column cells show the number in dark blue, or blank for type 4
 * nodes and zero counts. Select-column cells show the number after a leading space, in red for
 * zero and green otherwise.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class StatsCellRenderer15 extends DefaultTableCellRenderer implements ImportTask, IConstantsStyle
{
	public FactTable model;
	private final RequirementTreeModel columns;
	private final boolean useStatusColors;
	
	public StatsCellRenderer15(FactTable factTable, RequirementTreeModel treeModel, boolean useStatusColors)
	{
		model = factTable;
		columns = treeModel;
		this.useStatusColors = useStatusColors;
	}
	
	/* Renders a single cell of the statistics table. */
	@Override
	public Component getTableCellRendererComponent( 
			JTable table, 
			Object value, 
			boolean isSelected, 
			boolean hasFocus, 
			int row, 
			int column )
	{
		// Lets the default renderer set the text and state first; the calls below then override
		// value, colours and font.
		super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

		CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "getTableCellRendererComponent()");
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- isSelected: "+isSelected);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- hasFocus  : "+hasFocus);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- row       : "+row);
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "- column    : "+column);
		
		// Always reads column 0 of the row, whatever column is being drawn, to find the node that
		// decides the row colour.
		FilterableTreeNode vsNode = (FilterableTreeNode)model.getValueAt(row, 0);
		RequirementNode node = (RequirementNode)vsNode.getUserObject();

		CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "- node      : "+node.getTypedLabel());

		// Background depends on the node, the selection state and whether status colours were
		// requested at construction.
		Color rowColor = TreeRowPainter.rowColor( node, isSelected, useStatusColors );
		
		// Cells outside the two special columns keep this default foreground.
		Color fg = UIManager.getColor("Table.textForeground");
		Object mutatedValue = value;
		int nbTests;
		
		// The font is set on every call because one renderer instance is reused for many cells.
		setFont( AppContext.verySmallPlainFont );
		
		// rendering the count column
		if ( column == this.columns.countColumn )
		{
			CTraceUtils.trace((short) 4, AppContext.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row="+row+", column="+column);
			
			fg = COLOR_VERY_DARK_BLUE;
			nbTests = ((Integer)value).intValue();
			
			if ( node.getType() == 3 )
			{	}
			
			// Blanks the cell, so a count of 0 or any type 4 node shows nothing rather than a
			// number.
			if ( node.getType() == 4 || nbTests == 0 )
				mutatedValue = "";
				
			setValue( mutatedValue );
		}
		else
		// rendering the select column
		if ( column == this.columns.selectColumn )
		{
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, false, "[stats cell rnd]  ", "rendering cell at row="+row+", column="+column);
			
			nbTests = ((Integer)value).intValue();
			
			if ( node.getType() == 3 )
			{
			}
				
			// A select value of 0 shows in red and 5 shows as " 5" in green; the space is added on
			// the next line.
			if ( nbTests == 0 )
				fg = COLOR_VERY_DARK_RED;
			else
				fg = COLOR_VERY_DARK_GREEN;
			
			setValue( " "+mutatedValue );
		}
		
		// Colours are set last so they apply to every column, including the default case.
		setForeground( fg );
		setBackground( rowColor );
		
		return this;
	}
}
