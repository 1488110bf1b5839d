/*
 * Edits parameter value cells, choosing the editor for each row from the ParamType in the panel's
 * type column. Types 1 and 2 get an editable combo with an input verifier, type 3 a check box or a
 * plain label, and any other type a placeholder text field. getTableCellEditorComponent stores the
 * built component and the cell's read-only flag in fields. getCellEditorValue reads those fields
 * to build a new ParamTypedValue, so it must follow an editor request on the same instance.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.Component;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;


class ParamTypeCellEditor extends DefaultCellEditor implements ImportTask
{

	// members declaration(s)

	private Component editorComponent;
	/**
	 * Supplies typeColumn and is passed to the input verifiers.
	 */
	final DataTablePanel panel;
	/**
	 * Copied from the edited value each time editing starts and carried into every ParamTypedValue
	 * that getCellEditorValue builds.
	 */
	private boolean readOnly;



	public ParamTypeCellEditor( DataTablePanel tablePanel, boolean readOnly_ )
	{
		// This combo is never shown; getTableCellEditorComponent builds a new component for each
		// edit.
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

		CTraceUtils.trace( ( short ) 4, AppSettings.traceLevel, true,
 "[table         ]  ",
			 "getTableCellEditorComponent() for a value - " + row + ":" +
column );

		// The type is read from the same row's type column, not from the edited cell, so that
		// column must hold a ParamType or the cast fails.
		short typeParamType = ( ( ParamType ) table.getValueAt( row, panel.typeColumn ) ).getType();

		// The edited cell itself must hold a ParamTypedValue; its normal values fill the combo
		// list.
		String cellContent = ( ( ParamTypedValue ) cellValue ).getValue();

		Vector values = ( ( ParamTypedValue ) cellValue ).getNormalValues();

		readOnly = ( ( ParamTypedValue ) cellValue ).isReadOnly();

		Object inputVerifier = null;
		Object inputVerifierInstance = null;

		switch ( typeParamType )
		{

			case 1:
				editorComponent = new JComboBox( values );
				( ( JComboBox ) editorComponent ).setEditable( true );

				( ( JComboBox ) editorComponent ).setSelectedItem( cellContent );

				// The verifier goes on the combo's text editor, which is cast to JTextField, so
				// typed text is checked when focus leaves that field.
				inputVerifier = ( Object ) ( ( JTextField ) ( ( JComboBox ) editorComponent ).getEditor().getEditorComponent() );
				inputVerifierInstance = new CellInputVerifier( panel, ( ParamTypedValue ) cellValue, cellContent, row, column );
				( ( JTextField ) inputVerifier ).setInputVerifier( ( InputVerifier ) inputVerifierInstance );

				break;

			case 2:
				// Numeric cells never start blank: null or "" becomes "0" before it is selected
				// and handed to the verifier.
				if ( cellContent == null
					 ||
cellContent.length() == 0 )
				{
					cellContent = "0";
				}

				editorComponent = new JComboBox( values );
				( ( JComboBox ) editorComponent ).setEditable( true );

				( ( JComboBox ) editorComponent ).setSelectedItem( cellContent );

				inputVerifier = ( Object ) ( ( JTextField ) ( ( JComboBox ) editorComponent ).getEditor().getEditorComponent() );
				inputVerifierInstance = new NumericInputVerifier( panel, ( ParamTypedValue ) cellValue, cellContent, row, column );
				( ( JTextField ) inputVerifier ).setInputVerifier( ( InputVerifier ) inputVerifierInstance );

				break;

			case 3:
				if ( !readOnly )
				{
					editorComponent = new TreeCheckBox();
					( ( TreeCheckBox ) editorComponent ).setOpaque( true );
					( ( TreeCheckBox ) editorComponent ).setVerticalAlignment( SwingConstants.CENTER );
					( ( TreeCheckBox ) editorComponent ).setHorizontalAlignment( SwingConstants.LEFT );
					( ( TreeCheckBox ) editorComponent ).setBorder( BorderFactory.createEmptyBorder() );

					// Case-insensitive: "TRUE" or "1" checks the box; any other text, such as "0"
					// or "yes", leaves it unchecked.
					if ( cellContent.equalsIgnoreCase( "true" )
					 ||
cellContent.equalsIgnoreCase( "1" ) )
					{
						( ( TreeCheckBox ) editorComponent ).setSelected( true );
					}
					else
					{
						( ( TreeCheckBox ) editorComponent ).setSelected( false );
					}
				}
				else
				{
					// a plain label, no check box

					editorComponent = new JLabel();
					( ( JLabel ) editorComponent ).setVerticalAlignment( SwingConstants.TOP );
					( ( JLabel ) editorComponent ).setOpaque( true );
				}

				( editorComponent ).setForeground( IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG );
				( editorComponent ).setBackground( IConstantsStyle.COLOR_TABLE_SELECTED_BG );

				break;

			default:
				CTraceUtils.trace( ( short ) 2, AppSettings.traceLevel, true,
 "[table         ]  ",
				 "type not found for the table editing !" );
				// An unknown type shows "???", and finishing the edit likewise yields an empty
				// ParamTypedValue.
				editorComponent = new JTextField( "???" );
		}

		return ( editorComponent );
	}

	// this method is called when leaving the cell edit

	@Override
	public Object getCellEditorValue()
	{
		// Rebuilds the value from whatever component the last editor request left in the field.
		if ( editorComponent instanceof JComboBox )
		{
			// combo
			int count = ( ( JComboBox ) editorComponent ).getItemCount();
			StringBuffer sb = new StringBuffer();

			// Joins every list item with ";" and no trailing separator, so items a, b, c become
			// "a;b;c".
			for ( int i = 0; i < count; i++ )
			{
				sb.append( ( ( JComboBox ) editorComponent ).getItemAt( i ) );

				if ( i != count - 1 )
				{
					sb.append( ";" );
				}
			}

			// The chosen value is the text currently in the combo's editor, so typed text that is
			// not in the list is kept.
			return ( new ParamTypedValue( sb.toString(), ( ( String ) ( ( JComboBox ) editorComponent ).getEditor().getItem() ), readOnly ) );
		}
		else if ( editorComponent instanceof TreeCheckBox )
		{
			// check box
			if ( ( ( TreeCheckBox ) editorComponent ).isSelected() )
			{
				// A check box yields an empty list and "1" or "0" as the value.
				return ( new ParamTypedValue( "", "1", readOnly ) );
			}
			else
			{
				return ( new ParamTypedValue( "", "0", readOnly ) );
			}
		}
		else
		{
			return ( new ParamTypedValue() );
		}
	}

}
