/*
 * Renders a table cell with the counts or estimated duration of a campaign node. The node comes
 * from column 0 of the stored FactTable row, not from the cell value. Only nodes of type 9 get
 * content and styling; other rows keep the text set by the default renderer. The view type setting
 * chooses between counts and durations, and a configuration option chooses whether the armed
 * figures are added to the terminated ones.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DurationCellRenderer 
		extends DefaultTableCellRenderer
		implements ImportTask,  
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
	 * The constructor casts the model it receives, so anything other than a CampaignTreeModel
	 * fails at construction with ClassCastException.
	 */
	private final CampaignTreeModel columns;

	// parameter
	private final boolean showPercent;

	
	// ------------------------------------------------------------------------
	//
	// CONSTRUCTORS
	//
	// ------------------------------------------------------------------------

		
	public DurationCellRenderer (final FactTable table, final BeanTreeTableModel columns, final boolean showPercent)	
	{
		super ();
		
		// parameter
		this.table = table;

		// parameter
		this.columns = (CampaignTreeModel) columns;
		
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
	    // Lets the default renderer apply selection colors, focus and the cell value first; the
	    // code below may override them.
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
		
		// Always reads column 0 of the same row through the stored table, whatever column is being
		// painted.
		FilterableTreeNode treeNode = (FilterableTreeNode) this.table.getValueAt (row, 0);
		CampaignNode node = (CampaignNode) treeNode.getUserObject();

		if (node.getType() == 9)
		{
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
		
			setFont (AppSettings.verySmallPlainFont);
			super.setForeground (COLOR_VERY_DARK_RED);

			
			// A node with no terminated and no armed items shows an empty cell.
			if ( (node.terminatedCount == 0) && 
				 (node.armedCount == 0)         )
			{
				setValue ("");
			}
			else
			{
				if (AppSettings.defaultViewType == 1)
				{
					if (AppSettings.applicationConfigBackup .doesIgnoreNotExecutableInProgressAndQuality())
					{
						setValue (node.terminatedCount);
					}
					else
					{
						// For example, 4 terminated and 2 armed items show as "4+2".
						setValue (node.terminatedCount + "+" + 
								node.armedCount);
					}
				}
				else
				{
					if (AppSettings.applicationConfigBackup .doesIgnoreNotExecutableInProgressAndQuality())
					{
						setValue (CCalendarUtils
							.millisTimeToEstimatedDurationString (
								node.terminatedTime * 1000));
					}
					else
					{
						// The stored times are multiplied by 1000 before being converted as
						// milliseconds; for example, 90 and 30 become 120000 milliseconds.
						setValue (CCalendarUtils
								.millisTimeToEstimatedDurationString (
									node.terminatedTime * 1000 +
										node.armedTime * 1000));
					}
				}
			}
		}
	    return this;
	}
}
