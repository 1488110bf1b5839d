/*
 * Renders each statistics cell of a specification tree table as a fresh progress bar ranging from
 * 0 to 100. The node comes from column 0 of the stored FactTable row, and createBar matches the
 * painted column against the model's column indexes. The quality column shows the node's quality.
 * Each of the five result columns draws its count's share of the total of all five counts, with
 * the raw count as text. The bar color comes from TreeRowPainter, given the node, the selection
 * state and the showPercent flag.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CProgressUI;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class StatsCellRenderer9 extends DefaultTableCellRenderer implements ImportTask,  
	IConstantsStyle
{
	
	// ------------------------------------------------------------------------
	//
	// ATTRIBUTES
	//
	// ------------------------------------------------------------------------
	
	
	// parameter
	public FactTable table;
	/**
	 * Cast from the constructor argument; its column indexes decide which statistic each column
	 * shows.
	 */
	private final SpecificationTreeModel columns;

	private final boolean showPercent;

	// ------------------------------------------------------------------------
	//
	// CONSTRUCTORS
	//
	// ------------------------------------------------------------------------

		
	public StatsCellRenderer9 (final FactTable table, final BeanTreeTableModel columns, final boolean showPercent)	
	{
		super ();
		
		// parameter
		this.table = table;

		// parameter
		this.columns = (SpecificationTreeModel) columns;
		
		// parameter
		this.showPercent = showPercent;
	}

	
	// ------------------------------------------------------------------------
	//
	// METHODS
	//
	// ------------------------------------------------------------------------
	
	@ Override
	public Component getTableCellRendererComponent (
			JTable table, 
			Object value,
			boolean isSelected, 
			boolean hasFocus, 
			int row, 
			int column) 
	{
	    super.getTableCellRendererComponent (table, value, isSelected, hasFocus, row, column);
	    
		// debug
		CTraceUtils.trace (
	    	(short) 4,
	    	AppContext.traceLevel,
	    	false,
	    	"[stats cell rnd]  ",
			"getTableCellRendererComponent()");
		CTraceUtils.trace (
		    	(short) 4,
		    	AppContext.traceLevel,
		    	false,
		    	"[stats cell rnd]  ",
			"- isSelected: " + isSelected);
		CTraceUtils.trace (
		    	(short) 4,
		    	AppContext.traceLevel,
		    	false,
		    	"[stats cell rnd]  ",
			"- hasFocus  : " + hasFocus);
		CTraceUtils.trace (
		    	(short) 4,
		    	AppContext.traceLevel,
		    	false,
		    	"[stats cell rnd]  ",
			"- row       : " + row);
		CTraceUtils.trace (
		    	(short) 4,
		    	AppContext.traceLevel,
		    	false,
		    	"[stats cell rnd]  ",
			"- column    : " + column);

		FilterableTreeNode treeNode = (FilterableTreeNode) this.table.getValueAt (row, 0);
		// A row with no node keeps the default rendering set up by the super call.
		if (treeNode == null)
		{
			return this;
		}		
		SpecificationNode node = (SpecificationNode) treeNode.getUserObject();
		// debug
		CTraceUtils.trace (
		    	(short) 4,
		    	AppContext.traceLevel,
		    	false,
		    	"[stats cell rnd]  ",
			"- node      : " + node.getTypedLabel());

	    
		CTraceUtils.trace (
		    	(short) 4,
		    	AppContext.traceLevel,
		    	false,
		    	"[stats cell rnd]  ",
				"rendering cell at row=" + row + ", column=" + column);
		return createBar (node, column, isSelected);
	}
							
	
	private JProgressBar createBar (
			final SpecificationNode node,
			final int column,
			final boolean isSelected)
	{
		// A new bar is built on every call instead of reusing this renderer.
		JProgressBar bar = new JProgressBar (0, 100);
		bar.setUI (new CProgressUI (TreeRowPainter.rowColor (node, isSelected, showPercent)));
		bar.setStringPainted (true);
		
		String label       = "";
		double value       = 0.0;
		// Denominator for every result column; when all five counts are 0, the bars stay at 0.
		int total = node.passedCount 
							+   node.failedCount 
							+   node.indefiniteCount
							+   node.notExecutedCount
							+   node.notExecutableCount;

		// Columns are tested in this order, so the first matching index wins; a column matching
		// none gives an empty bar with no text.
		if (column == columns.constantColumn)
		{
			value = node.quality;
			// A quality of 0 leaves the text empty rather than showing 0%.
			if (node.quality != 0)
			{
				label = node.quality + "%";
			}				
			bar.setForeground (COLOR_BARCHART_QUALITY_GOOD);
		} 
		else 
		if (column == columns.extraColumn1)
		{
			if (total > 0)
			{
				// Integer arithmetic truncates before the double assignment: 1 passed out of 3
				// gives 100 / 3 = 33, not 33.3.
				value = (100 * node.passedCount / total);
			}
			// A zero count leaves the bar text empty.
			if (node.passedCount != 0)
			{
				label = "" + node.passedCount;
			}
			bar.setForeground (COLOR_RESULT_SUCCESS);
		} 
		else 
		if (column == columns.extraColumn2)
		{
			if (total > 0)
			{
				value = (100 * node.failedCount / total);
			}
			if (node.failedCount != 0)
			{
				label = "" + node.failedCount;
			}
			bar.setForeground (COLOR_RESULT_FAILURE);
		} 
		else 
		if (column == columns.extraColumn3)
		{
			if (total > 0)
			{
				value = (100 * node.indefiniteCount / total);
			}
			if (node.indefiniteCount != 0)
			{
				label = "" + node.indefiniteCount;
			}
			bar.setForeground (COLOR_RESULT_INDEFINITE);
		} 
		else 
		if (column == columns.extraColumn4)
		{
			if (total > 0)
			{
				value = (100 * node.notExecutedCount / total);
			}
			if (node.notExecutedCount != 0)
			{
				label = "" + node.notExecutedCount;
			}
			bar.setForeground (COLOR_RESULT_NOT_EXECUTED);
		} 
		else 
		if (column == columns.extraColumn5)
		{
			if (total > 0)
			{
				value = (100 * node.notExecutableCount / total);
			}
			if (node.notExecutableCount != 0)
			{
				label = "" + node.notExecutableCount;
			}
			bar.setForeground (COLOR_RESULT_NOT_EXECUTABLE);
		}
		// Math.ceil rounds a fractional value up, for example 42.1 to 43; the result-column
		// percentages are already whole numbers.
		bar.setValue ((int) Math.ceil (value));
		bar.setString ("" + label);
		bar.setBorderPainted (false);
		return bar;
	}
}
