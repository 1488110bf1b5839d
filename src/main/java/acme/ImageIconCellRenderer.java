/*
 * Draws a table cell as its icon alone, centred, on an alternating row background. The same
 * renderer component serves every cell, so each call resets the text, the icon and the background.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the ImageIcon cells of a DataTablePanel: the icon alone, centred, with the striped row
 * backgrounds of the other renderers of the table.
 */
class ImageIconCellRenderer extends DefaultTableCellRenderer
{

	final DataTablePanel owner;

	public ImageIconCellRenderer( DataTablePanel owner )
	{
		super();
		this.owner = owner;
		setHorizontalAlignment( SwingConstants.CENTER );
		setOpaque( true );
	}

	@Override
	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
	{
		CTraceUtils.trace( ( short ) 4, AppSettings.traceLevel, true, "[table         ]  ", "getTableCellRendererComponent() for an icon" );

		// The text is cleared, and a value that is not an Icon shows no icon, so nothing from the
		// previously drawn cell carries over.
		setText( "" );
		setIcon( value instanceof Icon ? ( Icon ) value : null );

		// Even rows (0, 2, ...) take the dark background and odd rows the light one; a selected
		// row takes the selection colour instead of either.
		if ( row % 2 == 0 )
		{
			setBackground( IConstantsStyle.COLOR_TABLE_DARKLINE_BG );
		}
		else
		{
			setBackground( IConstantsStyle.COLOR_TABLE_LIGHTLINE_BG );
		}
		if ( isSelected )
		{
			setBackground( IConstantsStyle.COLOR_TABLE_SELECTED_BG );
		}
		return this;
	}
}
