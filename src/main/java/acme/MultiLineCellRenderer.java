/*
 * Renders table cells top-aligned. Multi-line text shows only its first line plus an ellipsis, and
 * the full text is given as the tooltip. Rows are striped by parity, and selection overrides the
 * stripe.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class MultiLineCellRenderer extends DefaultTableCellRenderer implements ImportTask {
	
	final DataTablePanel	owner;
	
	public MultiLineCellRenderer(DataTablePanel rtib) {
		super();
		this.owner = rtib;
		setVerticalAlignment(SwingConstants.TOP);    
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[table         ]  ", "getTableCellRendererComponent() for string");
		
		// Values that are not strings make the cast throw; the exception is caught and the
		// value is shown as it is, without a tooltip.
		try {
			// Splits on LF or CRLF. For example, "a\r\nb" gives two lines, so the cell shows
			// "a...". Text with no line break gives one line and is shown whole.
			String[] lines = ((String) value).split("\\r?\\n");
			if (lines.length > 1) {
				
				setValue (lines[0] + "...");
			}
			else {
				setValue(value);
			}
			
			setToolTipText((String) value);
		}
		catch (Exception e){
			setValue(value);
			setToolTipText(null);
				
		}

		// Even rows get the dark stripe and odd rows the light one. The selection check runs
		// afterwards so that it overrides either stripe.
		if (row % 2 == 0) {
			setBackground(IConstantsStyle.COLOR_TABLE_DARKLINE_BG);
		}
		else {
			setBackground(IConstantsStyle.COLOR_TABLE_LIGHTLINE_BG);
		}

		if (isSelected) {
			setBackground(IConstantsStyle.COLOR_TABLE_SELECTED_BG);
		}     
		
		return this;
	}
}
