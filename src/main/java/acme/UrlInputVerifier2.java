/*
 * Checks, when focus leaves a text field, that its text is empty or a URL with one of the listed
 * schemes; otherwise it shows a localized error over the owner's panel and keeps the focus in the
 * field.
 */
package acme;

import com.zenrano.xcommon.utils.CUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

class UrlInputVerifier2 extends InputVerifier {
    final UrlInputPanel owner;

    public UrlInputVerifier2(UrlInputPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean shouldYieldFocus(JComponent input) {
        boolean inputOk = verify(input);
        if (!inputOk) {
            // The modal error dialog takes the focus away from the field, which would run this
            // verifier again, so it is detached while the dialog is shown and put back before
            // focus is refused.
            input.setInputVerifier(null); //prevent recursion
            CUtils.showErrorMessage(
                    owner.panel, 
                    AppSettings.localization.getTerm("error.title.Invalid_format"), 
                    AppSettings.localization.getTerm("error.content.Invalid_url"), 
                    AppSettings.localization.getTerm("error.resolution.Set_valid_url"),
                    0);
            input.setInputVerifier(this);
            return false;
        }
        return true;
    }

    @Override
    public boolean verify(JComponent input) {
        if (!(input instanceof JTextField)) return true;
        String textValue = ((JTextField) input).getText();
        if (textValue.isEmpty()) return true;
        // After the scheme at least two characters are needed, the first a letter or digit and the
        // last a letter, digit or slash, so a text ending in a dot fails.
        Pattern p = Pattern.compile("^(http://|https://|ftp://|file://///|file:///|slack://)[A-Za-z0-9][A-Za-z0-9\\-\\.\\x2f\\x3f\\x3d\\x26\\x3a\\x5f]*[A-Za-z0-9\\x2f]{1,}(\\x3a[0-9]{1,5}){0,1}$");
        Matcher m = p.matcher(textValue);
        return m.matches();
    }
}
