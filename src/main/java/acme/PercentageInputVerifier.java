package acme;

import com.zenrano.xcommon.utils.CUtils;

import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.text.NumberFormatter;

/**
 * Verify that inserted character(s) form a valid integer percentage
 */
class PercentageInputVerifier extends InputVerifier
{
	final IntegerInputField item;

	/**
	 * Constructor
	 */
	public PercentageInputVerifier(IntegerInputField component)
	{
		super();
		item = component;
	}

	/**
	 * Should focus be yielded on change?
	 */
	@Override
	public boolean shouldYieldFocus(JComponent input)
	{
		boolean valid = verify(input);
		if (!valid)
		{
			// Remove verifier when showing error dialog
			// to avoid looping on focus loss events
			input.setInputVerifier(null);
			CUtils.showErrorMessage(item.textField, AppSettings.localization.getTerm("error.title.Invalid_format"),
					AppSettings.localization.getTerm("error.content.Invalid_rounded_percentage"),
					AppSettings.localization.getTerm("error.resolution.Set_valid_percentage"),
					0);
					 
			// Put the verifier back once the dialog closes, so later edits are checked again.
			input.setInputVerifier(this);
		}
		return valid;
	}

	/**
	 * Is value, interpreted as an integer number within 0 - 100, valid?
	 */
	@Override
	public boolean verify(JComponent component)
	{
		if (!(component instanceof JFormattedTextField))
		{
			// Only formatted text fields are checked. Any other component always passes.
			return true;
		}

		NumberFormatter formatter = (NumberFormatter) ((JFormattedTextField)component).getFormatter();
		if (formatter == null)
		{
			// With no formatter there is nothing to parse against, so the value is accepted.
			return true;
		}

		try
		{
			// The formatter must produce Long values; any other type throws ClassCastException,
			// which is not caught here.
			Long value = (Long) formatter.stringToValue(((JFormattedTextField)component).getText());
			// Both bounds are inclusive: 0 and 100 pass, while -1 and 101 fail.
			if ((value < 0) || (value > 100))
			{
				return false;
			}

			return true;
		} catch (ParseException ex)
		{
			return false;
		}
	}
}
