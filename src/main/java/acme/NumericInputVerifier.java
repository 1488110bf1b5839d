/*
 * Input verifier for an integer cell editor of a DataTablePanel table. Text that Integer.parseInt
 * accepts passes; any other text shows an error dialog, puts originalText back into the cell's
 * value at row and column, and keeps focus in the field.
 */
package acme;

import com.zenrano.xcommon.type.ITypeValue;
import com.zenrano.xcommon.utils.CUtils;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

class NumericInputVerifier
	extends InputVerifier
{
	ITypeValue value;
	String originalText;
	int row;
	int column;
	final DataTablePanel owner;

	public NumericInputVerifier(DataTablePanel owner,
								ITypeValue value,
								String originalText,
								int row,
								int column)
	{
		super();
		this.owner = owner;
		this.value = value;
		this.originalText = originalText;
		this.row = row;
		this.column = column;
	}

	@Override
	public boolean shouldYieldFocus(JComponent component)
	{
		if (!verify(component))
		{
			// suspend verification while the error dialog is shown
			component.setInputVerifier(null);
			CUtils.showErrorMessage(component,
									AppSettings.localization.getTerm("error.title.Invalid_format"),
									AppContext.localization.getTerm("error.content.Invalid_integer"),
									AppSettings.localization.getTerm("error.resolution.Enter_a_number"),
									0);
			// Reinstalled once the dialog closes, so the next focus change is checked again.
			component.setInputVerifier(this);
			value.setValue(originalText);
			// The restored value goes back into the owner's model, and every row is reported as
			// changed so the editor shows the original text.
			owner.model.setValueAt(value,row,column);
			owner.model.fireTableDataChanged();
			return false;
		}
		else
		{
			return true;
		}
	}

	@Override
	public boolean verify(JComponent component)
	{
		// Components other than text fields always pass.
		if (!(component instanceof JTextField))
		{
			return true;
		}
		String s = ((JTextField)component).getText();
		try
		{
			// A leading '+' or '-' is accepted, but spaces or values beyond the int range fail,
			// e.g. " 5" or "2147483648".
			Integer.parseInt(s);
			return true;
		}
		catch (NumberFormatException ex)
		{
			return false;
		}
	}
}
