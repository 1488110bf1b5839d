/*
 * Input verifier for a form's text field that accepts any text Double.parseDouble can read, such
 * as "3", "-2.5", "1e3" or "NaN". If the field fails when focus would leave, it shows an error,
 * resets the field to "0" and keeps focus.
 */
package acme;

import com.zenrano.xcommon.utils.CUtils;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

class FloatInputVerifier extends InputVerifier {

	final TextFieldFormField owner;

	public FloatInputVerifier(TextFieldFormField owner) {
		this.owner = owner;
	}
		
		@Override
		public boolean shouldYieldFocus(JComponent input) {
	  
			if (!verify(input)) {

				// The verifier is detached while the error dialog is up, so focus moving to the
				// dialog cannot re-enter this check, and it is reattached afterwards.
				input.setInputVerifier(null);

				CUtils.showErrorMessage(owner.textField,
                    AppSettings.localization.getTerm("error.title.Invalid_format"),
                    AppSettings.localization.getTerm("error.content.Invalid_float"),
                    AppSettings.localization.getTerm("error.resolution.Enter_a_float"),
                   0);
	      
				input.setInputVerifier(this);
	 			owner.textField.setText("0");
				
				return false;
			}
		
			return true;
		}
	
		@Override
		public boolean verify(JComponent c) {
		    // Components that are not text fields always pass.
		    if (!(c instanceof JTextField)) return true;
		    
		    String code =  ((JTextField) c).getText();
		    
		    try {
		    	Double.parseDouble(code);
				return true;
		    	
		    } catch (NumberFormatException e) {
		    	
	    	    return false;
		    }
		    
		}
	}
