package acme;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.SwingConstants;

/**
 * Editor of the Boolean cells of a DataTablePanel: a centred check box, the same component the
 * BooleanCellRenderer draws.
 */
class BooleanCellEditor extends DefaultCellEditor implements ImportTask
{

	final DataTablePanel owner;

	public BooleanCellEditor( DataTablePanel owner )
	{
		// The editor is built around a TreeCheckBox, so getComponent can be cast back below.
		super( new TreeCheckBox() );

		this.owner = owner;

		TreeCheckBox checkBox = ( TreeCheckBox ) getComponent();
		checkBox.setHorizontalAlignment( SwingConstants.CENTER );
		checkBox.setVerticalAlignment( SwingConstants.CENTER );
		checkBox.setBorder( BorderFactory.createEmptyBorder() );
		// Opaque, so the check box paints its own background over the whole cell.
		checkBox.setOpaque( true );
	}
}
