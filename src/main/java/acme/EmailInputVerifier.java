/*
 * Input verifier for an email text field. It accepts only text that matches a simple address
 * pattern, and it shows a localized error dialog while keeping focus on the field when the text
 * fails.
 */
package acme;

import com.zenrano.xcommon.utils.CUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

class EmailInputVerifier extends InputVerifier {
	final TextFieldElement orig;
    public EmailInputVerifier(TextFieldElement parentPanel) {
    	super();
    	this.orig = parentPanel;
    }

    @Override
	public boolean shouldYieldFocus(JComponent input) {
        if (verify(input)) {
            return true;
        }
        else {
            // The verifier is removed while the dialog is open so that the dialog's focus changes
            // do not trigger verification again; it is reinstalled afterwards.
            input.setInputVerifier(null);
            CUtils.showErrorMessage( orig.textField,
            		AppContext.localization.getTerm("error.title.Invalid_format"),
            		AppSettings.localization.getTerm("error.content.Invalid_email_address"),
            		AppSettings.localization.getTerm("error.resolution.Set_valid_email_address"),
            		0
                   );
            input.setInputVerifier(this);
            // The rejected text is replaced with a sample address, and focus stays in the field.
            orig.textField.setText("someone@company.example");
            return false;
        }
    }

    @Override
	public boolean verify (JComponent c){
    	if (!(c instanceof JTextField)){
    		return true;
    	}
    	String input = ((JTextField)c).getText();
    	Pattern emailPattern = Pattern.compile("([a-zA-Z0-9_\\-])*(\\.([a-zA-Z0-9_\\-])*)*@([a-zA-Z0-9_\\-])*(\\.([a-zA-Z0-9_\\-])*)*");
    	Matcher emailMatcher = emailPattern.matcher(input);
    	if (!emailMatcher.matches()){
    		return false;
    	}
    	return true;
    }
}
