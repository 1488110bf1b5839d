/*
 * Guards Swing text fields against values that are too long or contain any of the characters in
 * forbiddenPattern. verify gives the yes/no answer and accepts any component that is not a
 * JTextField. When verify rejects a value, shouldYieldFocus shows an error and keeps focus on the
 * field.
 */
package acme;

import com.zenrano.xcommon.utils.CUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class PanelInputVerifier extends InputVerifier {

  /**
   * The length limit applies only when maxLength is positive, so the -1 set by the shorter
   * constructors disables it.
   */
  int maxLength;
  JComponent errorParent;
  Pattern forbiddenPattern;

  public PanelInputVerifier() {
    this(-1, null);
  }

  public PanelInputVerifier(JComponent errorParent) {
    this(-1, errorParent);
  }

  public PanelInputVerifier(int maxLength, JComponent errorParent) {
    super();
    this.maxLength = maxLength;
    this.errorParent = errorParent;
    // forbid double quote, dollar, ampersand, backslash and backquote
    this.forbiddenPattern = Pattern.compile("[\\x22\\x24\\x26\\x5c\\x60]");
  }

  @Override
  public boolean shouldYieldFocus(JComponent comp) {
    // Rejection is re-diagnosed here to choose the message. The length check comes first, so with
    // a limit of 10 a 12-character value gets the length message even if it also holds a forbidden
    // character.
    if (!this.verify(comp)) {
      try {
        String value = ((JTextField) comp).getText();
        if ((this.maxLength > 0) && (value.length() > this.maxLength)) {
          CUtils.showErrorMessage(
              this.errorParent,
              AppSettings.localization.getTerm("error.title.Invalid_format"),
              AppSettings.localization.getTerm("error.content.Input_exceeds_max_length", "" + value.length(), "" + this.maxLength),
              AppSettings.localization.getTerm("error.resolution._Shorten_input_value", "" + this.maxLength),
              0);
        } else {
          CUtils.showErrorMessage(
              this.errorParent,
              AppSettings.localization.getTerm("error.title.Invalid_format"),
              AppSettings.localization.getTerm("error.content.Invalid_utf8_string"),
              AppSettings.localization.getTerm("error.resolution.Set_valid_string"),
              0);
        }
      } catch (Exception ex) {
        CUtils.showErrorMessage(
            this.errorParent,
            "Invalid_format",
            "Invalid_string",
            "Set_valid_string",
            0);
      }
      return false;
    } else {
      return true;
    }
  }

  @Override
  public boolean verify(JComponent comp) {
    if (!(comp instanceof JTextField)) {
      return true;
    } else {
      String value = ((JTextField) comp).getText();
      if ((this.maxLength > 0) && (value.length() > this.maxLength)) {
        return false;
      }
      Matcher matcher = this.forbiddenPattern.matcher(value);
      // find fails a value if a forbidden character appears anywhere in it, even once.
      return !matcher.find();
    }
  }

}
