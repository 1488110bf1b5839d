package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/*
 * this class renders the table cells as HTML
 * */
class HtmlCellRenderer 
				extends DefaultTableCellRenderer
				implements TableCellRenderer {

	final DataTablePanel htmlModel;

	/**
	 * Constructor.
	 */
	public HtmlCellRenderer( DataTablePanel htmlModel ){
		super();
		this.htmlModel = htmlModel;
   	    // Top alignment keeps multi-line HTML starting at the top of tall rows.
   	    setVerticalAlignment(SwingConstants.TOP);
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable tbl,
												   Object value,
												   boolean isSelected,
												   boolean hasFocus,
												   int row,
												   int col){

		// The value must be an HtmlDocument, or the cast throws ClassCastException.
		CTraceUtils.trace((short) 4,
						AppSettings.traceLevel,
						true,
						"[table         ]  ",
		"getTableCellRendererComponent() for html string");

				//data entry
			setText(((HtmlDocument)value).getHtml());
			setOpaque(true);//needed when background is defined (all TableCellRenderer are components)
		
			// Stripes follow the row index, so row 0 gets the dark background.
			if(row%2 == 0){//even
				setBackground(IConstantsStyle.COLOR_TABLE_DARKLINE_BG);
			}
			else{//uneven
				setBackground(IConstantsStyle.COLOR_TABLE_LIGHTLINE_BG);
			}
			
			// Selection overrides the stripe colour.
			if(isSelected){
				setBackground(IConstantsStyle.COLOR_TABLE_SELECTED_BG);
			}
		
		return this;
	}
}
