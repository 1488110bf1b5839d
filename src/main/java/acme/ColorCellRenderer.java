package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * This class renders a color cell as a colored label
 */
class ColorCellRenderer
extends
	JLabel
implements
	TableCellRenderer
{
	/*
	 * Attributes
	 */

	/** the main table object */
	final DataTablePanel owner;

	/*
	 * Constructors
	 */

	/**
	 * Constructor
	 * @param _owner owner object
	 */
	public ColorCellRenderer ( DataTablePanel _owner )
	{
		super();

		owner = _owner;

		// Top alignment keeps the label aligned with text in taller rows.
		setVerticalAlignment ( SwingConstants.TOP );
	}

	/*
	 * Redefines
	 */

	/**
	 * Return a special Component that can be different for each different cell assigned to the renderer
	 * @param _table the table that will draw the component
	 * @param _value the value to render
	 * @param _isSelected true if the cell is selected
	 * @param _hasFocus true if the cell has the focus
	 * @param _row the row number of the cell in the table
	 * @param _column the column number of the cell in the table
	 * @return a particular Component for that row
	 */
	@Override
	public Component getTableCellRendererComponent ( JTable _table, Object _value, boolean _isSelected, boolean _hasFocus, int _row, int _column )
	{
		CTraceUtils.trace ( (short)4, AppSettings.traceLevel, true, "[table         ]  ", "getTableCellRendererComponent() for a color");

		// render the background
		setOpaque ( true );

		// use the color, or the alternating line colors for white
		if ( _value != Color.white )
		{
			// Assumes every non-white value is a Color; null is set as the background and any
			// other type throws ClassCastException.
			setBackground ( (Color)_value );
		}
		else if ( _row%2 == 0 )
		{
			setBackground ( IConstantsStyle.COLOR_TABLE_DARKLINE_BG );
		}
		else
		{
			setBackground ( IConstantsStyle.COLOR_TABLE_LIGHTLINE_BG );
		}

		return this;
	}
}
