/*
 * Keeps the focus in the percentage field of a PercentCellEditor3 until its text parses to a whole
 * number from 0 to 100, and shows an error dialog on each rejected attempt to leave the field.
 */
package acme;

import com.zenrano.xcommon.utils.CUtils;

import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.text.NumberFormatter;

class PercentageInputVerifier2 extends InputVerifier
{
	final PercentCellEditor3 owner;

	public PercentageInputVerifier2(PercentCellEditor3 owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public boolean shouldYieldFocus(JComponent input)
	{
		if (!verify(input))
		{
			// The verifier is taken off while the dialog is up, so the focus moving to the dialog
			// isn't verified again; it is put back before the field refuses to yield.
			input.setInputVerifier(null);
			CUtils.showErrorMessage(owner.percentField.getParent().getParent(), AppContext.localization.getTerm("error.title.Invalid_format"), AppContext.localization.getTerm("error.content.Invalid_rounded_percentage"), AppContext.localization.getTerm("error.resolution.Set_valid_percentage"), 0);
			input.setInputVerifier(this);
			return false;
		}
		return true;
	}

	@Override
	public boolean verify(JComponent component)
	{
		// Components other than formatted fields, and fields without a formatter, always pass.
		if (!(component instanceof JFormattedTextField))
			return true;
		// get the mask from the edited component
		NumberFormatter formatter = (NumberFormatter) ((JFormattedTextField) component).getFormatter();
		if (formatter == null)
			return true;
		// get the text from the edited component
		try
		{
			// The formatter must yield a Long: "42" passes, while "150", "-1" or text that doesn't
			// parse fails.
			Long value = (Long) formatter.stringToValue(((JFormattedTextField) component).getText());
			// scope : 0-100
			if (value < 0 || value > 100)
				return false;
		}
		catch (ParseException e)
		{
			return false;
		}
		return true;
	}
}
