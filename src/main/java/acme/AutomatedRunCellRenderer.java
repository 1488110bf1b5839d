/*
 * Paints one cell of a tree table as a label whose background and icon reflect a test node and its
 * ready-for-automated-run flag. For each cell, Swing calls getTableCellRendererComponent. It looks
 * up the node in column 0 of the fact table at the same row, takes the row colour from
 * TreeRowPainter and picks an icon from the cell's BooleanHolder value.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class AutomatedRunCellRenderer
	extends JLabel
	implements
		TableCellRenderer,
		ImportTask
{
	/**
	 * Passed to TreeRowPainter.rowColor together with each cell's node and selection state.
	 */
	private final boolean		flagColumnRendersTileFlash;
	private final FactTable		structuredTable;

	public AutomatedRunCellRenderer(FactTable ttable, boolean flag4TileFlash)
	{
		super();
		structuredTable               = ttable;
		flagColumnRendersTileFlash = flag4TileFlash;
	}
	@Override
	public Component getTableCellRendererComponent(
		JTable table,
		Object value,		// value to assign to cell
		boolean isSelected,	// true if cell is selected
		boolean hasFocus,	// true if cell has focus
		int row,
		int column)
	{
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[check rnd     ]  ", "getTableCellRendererComponent()");
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[check rnd     ]  ", "- isSelected: " + isSelected);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[check rnd     ]  ", "- hasFocus  : " + hasFocus);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[check rnd     ]  ", "- row       : " + row);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[check rnd     ]  ", "- column    : " + column);

		//Colour-in cell rectangle etc. according to selection
		TestNode ttreeNode = (TestNode) ((FilterableTreeNode)structuredTable.getValueAt(row, 0)).getUserObject();
		// A JLabel is not opaque by default, so without this the background colour set next would
		// not be painted.
		setOpaque(true);
		setBackground(TreeRowPainter.rowColor(ttreeNode, isSelected, flagColumnRendersTileFlash));
		//Render an icon based on the ready-for-automated-run status
		BooleanHolder holder = (BooleanHolder)value;
		// The same label is returned for every cell, so nodes of any other type must get a null
		// icon, or the icon of the last painted cell would stay.
		if (ttreeNode.getNodeType() == 7)
		{
			CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[check rnd     ]  ", "- node      : " + ttreeNode.getName());
			setIcon(
				(holder.getFlag())
				? ElementIconLoader.getPreloadedIcon("READY_FOR_AUTOMATED_RUN_TREE")
				: ElementIconLoader.getPreloadedIcon("NOT_READY_FOR_AUTOMATED_RUN_TREE"));
		}
		else
			setIcon(null);
		return this; // must return this Label component
	}
}
