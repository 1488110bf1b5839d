/*
 * Swing input verifier that keeps focus in a text field until its text parses as an int, otherwise
 * showing an error and resetting the text to "0".
 */
package acme;

import com.zenrano.xcommon.utils.CUtils;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

class IntegerInputVerifier extends InputVerifier{

	final FormField owner;

	public IntegerInputVerifier(FormField i_owner){
		super();
		owner = i_owner;
	}

	@Override
	public boolean shouldYieldFocus(JComponent input) {

		if( !verify(input) ){

			// The verifier is detached while the error dialog is open, so focus moving to the
			// dialog does not run this check again, and it is reattached right after.
			input.setInputVerifier(null);

			CUtils.showErrorMessage(
					input,
					AppSettings.localization.getTerm("error.title.Invalid_format"),
					AppSettings.localization.getTerm("error.content.Invalid_integer"),
					AppContext.localization.getTerm("error.resolution.Enter_a_number"),0 );
			input.setInputVerifier(this);

			((JTextField) input).setText("0");

			return false;
		}

		return true;
	}



	@Override
	public boolean verify(JComponent i_source) {
		// Components that are not text fields always pass.
		if (!(i_source instanceof JTextField))
			return true;
		String text = ((JTextField) i_source).getText();
		// Integer.parseInt rejects empty text, surrounding spaces and values outside int range;
		// for example, "2147483648" fails.
		try {
			Integer.parseInt( text);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}

	}
}
