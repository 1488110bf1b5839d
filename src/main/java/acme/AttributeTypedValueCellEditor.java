package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.IType;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;


/**
 * Cell editor for an attribute value of a DataTablePanel; like ParamTypeCellEditor, the editor
 * component depends on the attribute type found in the row's type column (1 string, 2 integer,
 * 3 boolean).
 */
class AttributeTypedValueCellEditor extends DefaultCellEditor implements ImportTask
{

	// members declaration(s)

	private Component editorComponent;
	final DataTablePanel panel;


	public AttributeTypedValueCellEditor( DataTablePanel tablePanel )
	{
		// The combo given to super is never returned as the editor; every call below builds a
		// fresh component and keeps it in editorComponent, which getCellEditorValue reads.
		super( new JComboBox() );

		panel = tablePanel;
	}


	// builds the editor matching the type of the edited row
	@Override
	public Component getTableCellEditorComponent( final JTable table,
			Object cellValue,
			boolean isSelected,
			final int row,
			final int column )
	{

		CTraceUtils.trace( ( short ) 4, AppSettings.traceLevel, true, "[table         ]  ",
			 "getTableCellEditorComponent() for an attribute value - " + row + ":" + column );

		// The type is read from the row's cell in panel.typeColumn, not from the edited value.
		// That cell must hold an IType or the cast throws.
		short attributeType = ( ( IType ) table.getValueAt( row, panel.typeColumn ) ).getType();

		// cellValue must be an AttributeTypedValue; any other value throws ClassCastException
		// here.
		String cellContent = ( ( AttributeTypedValue ) cellValue ).getValue();

		Vector values = ( ( AttributeTypedValue ) cellValue ).getNormalValues();

		JTextField textEditor;

		switch ( attributeType )
		{

			case 1:
				editorComponent = new JComboBox( values );
				( ( JComboBox ) editorComponent ).setEditable( true );
				( ( JComboBox ) editorComponent ).setSelectedItem( cellContent );

				// Once setEditable(true) is set, the combo's editor component is a JTextField, so
				// the verifier checks typed text rather than item choices.
				textEditor = ( JTextField ) ( ( JComboBox ) editorComponent ).getEditor().getEditorComponent();
				textEditor.setInputVerifier( ( InputVerifier ) new CellInputVerifier( panel, ( AttributeTypedValue ) cellValue, cellContent, row, column ) );
				break;

			case 2:
				if ( cellContent == null || cellContent.length() == 0 )
				{
					// An empty integer starts as "0", and the verifier is given "0" as its
					// starting content too.
					cellContent = "0";
				}

				editorComponent = new JComboBox( values );
				( ( JComboBox ) editorComponent ).setEditable( true );
				( ( JComboBox ) editorComponent ).setSelectedItem( cellContent );

				textEditor = ( JTextField ) ( ( JComboBox ) editorComponent ).getEditor().getEditorComponent();
				textEditor.setInputVerifier( ( InputVerifier ) new NumericInputVerifier( panel, ( AttributeTypedValue ) cellValue, cellContent, row, column ) );
				break;

			case 3:
				editorComponent = new TreeCheckBox();
				( ( TreeCheckBox ) editorComponent ).setOpaque( true );
				( ( TreeCheckBox ) editorComponent ).setVerticalAlignment( SwingConstants.CENTER );
				( ( TreeCheckBox ) editorComponent ).setHorizontalAlignment( SwingConstants.LEFT );
				( ( TreeCheckBox ) editorComponent ).setBorder( BorderFactory.createEmptyBorder() );
				( ( TreeCheckBox ) editorComponent ).setSelected( cellContent != null
					&& ( cellContent.equalsIgnoreCase( "true" ) || cellContent.equalsIgnoreCase( "1" ) ) );

				( editorComponent ).setForeground( IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG );
				( editorComponent ).setBackground( IConstantsStyle.COLOR_TABLE_SELECTED_BG );
				break;

			default:
				CTraceUtils.trace( ( short ) 2, AppSettings.traceLevel, true, "[table         ]  ",
				 "type not found for the table editing !" );
				// A text field matches neither branch in getCellEditorValue, so editing an unknown
				// type yields an empty AttributeTypedValue.
				editorComponent = new JTextField( "???" );
		}

		// the editor built for this row hands its choice to the delegate, which ends the editing
		// and stores getCellEditorValue in the table
		if ( editorComponent instanceof JComboBox )
		{
			( ( JComboBox ) editorComponent ).addActionListener( delegate );
		}
		else if ( editorComponent instanceof TreeCheckBox )
		{
			( ( TreeCheckBox ) editorComponent ).addActionListener( delegate );
		}

		return ( editorComponent );
	}

	// this method is called when leaving the cell edit: the combo items become the ';'-joined
	// normal values and the typed text the value; a check box gives "1" or "0"
	@Override
	public Object getCellEditorValue()
	{
		if ( editorComponent instanceof JComboBox )
		{
			int count = ( ( JComboBox ) editorComponent ).getItemCount();
			StringBuffer sb = new StringBuffer();

			for ( int i = 0; i < count; i++ )
			{
				sb.append( ( ( JComboBox ) editorComponent ).getItemAt( i ) );

				if ( i != count - 1 )
				{
					sb.append( ";" );
				}
			}

			// The typed text is not added to the items. Example: items "a" and "b" with typed "c"
			// give normal values "a;b" and value "c".
			return ( new AttributeTypedValue( sb.toString(), ( String ) ( ( JComboBox ) editorComponent ).getEditor().getItem() ) );
		}
		else if ( editorComponent instanceof TreeCheckBox )
		{
			// A check box has no normal values, so "" is stored for them.
			return ( new AttributeTypedValue( "", ( ( TreeCheckBox ) editorComponent ).isSelected() ? "1" : "0" ) );
		}
		else
		{
			return ( new AttributeTypedValue() );
		}
	}

}
