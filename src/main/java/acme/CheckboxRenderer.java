/*
 * Draws the selection column of a tree-table using this StateButton instance itself. It reads the
 * tree node from column 0 of the row being drawn. For node types 1, 3 and 37 it copies the node's
 * select state and row colour onto itself and returns itself. Any other type gets a fresh opaque
 * label that shows only the row colour.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CheckboxRenderer extends StateButton implements ImportTask, TableCellRenderer
{
	/**
	 * Passed on to TreeRowPainter.rowColor to decide whether selected rows are highlighted.
	 */
	private final boolean highlightSelection;
	public FactTable table = null;

	public CheckboxRenderer(FactTable table, boolean highlightSelection)
	{
		super("", (short) 1);//empty label
		this.table = table;
		this.highlightSelection = highlightSelection;
	};
	
	public Component getTableCellRendererComponent(JTable argTable,
						  Object value,
						  boolean isSelected,
						  boolean hasFocus,
						  int row,
						  int column)
	{			
		CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[checkbox rnd  ]  ", "getTableCellRendererComponent()");
		CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[checkbox rnd  ]  ", "- isSelected: "+isSelected);
		CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[checkbox rnd  ]  ", "- hasFocus  : "+hasFocus);
		CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[checkbox rnd  ]  ", "- row       : "+row);
		CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[checkbox rnd  ]  ", "- column    : "+column);
		
		// The cast needs column 0 to hold a FilterableTreeNode with a NodeInfo2 user object.
		FilterableTreeNode node = (FilterableTreeNode) table.getValueAt(row, 0);
		NodeInfo2 treeData = (NodeInfo2) node.getUserObject();
		short type= treeData.getType();
		
		CTraceUtils.trace((short) 4,AppContext.traceLevel,true, "[checkbox rnd  ]  ", "- node      : "+treeData.getTypedLabel());
		
		if ((type==1) || (type==3) || (type==37))
		{
			// One instance is shared by every cell, so background and state must be set on each
			// call, or they would carry over from the previous cell drawn.
			setBackground(TreeRowPainter.rowColor(treeData, isSelected, highlightSelection));
			setState(treeData.getSelectState());
			return this;
		}
		else 
		{
			JLabel label = new JLabel();
			label.setOpaque(true);
			Color bgColor = TreeRowPainter.rowColor(treeData, isSelected, highlightSelection);
			label.setBackground(bgColor);
			return label;
		}
	};
	

	
}
