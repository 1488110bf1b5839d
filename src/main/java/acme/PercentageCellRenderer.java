/*
 * Draws a percentage cell as text rounded to two decimals, top-aligned, on striped row
 * backgrounds, with a selection colour laid over the stripe.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.CPercentageNumber;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/* renders a CPercentageNumber rounded to two decimals */
class PercentageCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer   {	
	final DataTablePanel model;

	public PercentageCellRenderer(DataTablePanel model) {
		this.model=model;
		
		// Set once in the constructor, because the same renderer instance is returned for every
		// cell.
		this.setVerticalAlignment(SwingConstants.TOP);
	}

    @Override
    public Component getTableCellRendererComponent(
				        JTable table, Object value, 
				        boolean isSelected, boolean hasFocus, 
				        int row, int column) {
    	CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[table         ]  ", "getTableCellRendererComponent() for percentage number");
        
        // The value must be a non-null CPercentageNumber; any other value fails at the cast or at
        // the call on it.
        this.setValue(CConversionUtils.roundPercentageToString(((CPercentageNumber) value).getPercentageNumber(), 2));
        
        //alternating row backgrounds
        if( (row%2)==0 ) {
        	// Rows 0, 2 and 4 get the dark stripe and rows 1, 3 and 5 the light one; row is the
        	// index the table passes in.
        	this.setBackground(IConstantsStyle.COLOR_TABLE_DARKLINE_BG);
        }
        else {
        	this.setBackground(IConstantsStyle.COLOR_TABLE_LIGHTLINE_BG);
        }

		if(isSelected) {
			// Applied after the stripe so that selection wins; both branches above reset the
			// background because this one component is reused for every cell.
			this.setBackground(IConstantsStyle.COLOR_TABLE_SELECTED_BG);
		}
        
        return this;

    }   
}
