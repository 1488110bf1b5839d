/*
 * A form field backed by a single-line, 40-column JTextField. Both constructors store the initial
 * text, build and style the field, add a CaretChangeListener only when the field is editable, and
 * finish with setEnabled2. getStringValue returns the field's current text, not the stored initial
 * text. setEnabled2 switches the enabled flag, editability and the read-only or read-write color
 * pair together.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class UnrestrictedStringItemCore
    extends FormField
    implements IConstantsStyle {
  private final JTextField textField;

  public UnrestrictedStringItemCore(String text, boolean readonly, boolean spanned) {
    // Kept in the inherited text field; edits in the text field do not change it here.
    this.text = text;
    textField = new JTextField(text);

    textField.setFont(AppContext.defaultFont);
    textField.setMargin(new Insets(2, 2, 2, 2));
    textField.setColumns(40);
    // Caret at 0 so that long text is shown from its start.
    textField.setCaretPosition(0);
    // When spanned is false the field is hidden, although it is still built and styled.
    textField.setVisible(spanned);

    // Only editable fields report caret moves to this item; read-only ones never do.
    if (!readonly) {
      textField.addCaretListener(new CaretChangeListener(this));
    }
    // Called last, so the colors it sets override any defaults set while the field was configured.
    setEnabled2(!readonly);
  }

  public UnrestrictedStringItemCore(String text, boolean readonly, boolean spanned, int dummynow) {
    this.text = text;
    textField = new JTextField(text);

    textField.setFont(AppContext.defaultFont);
    textField.setMargin(new Insets(2, 2, 2, 2));
    textField.setColumns(40);
    textField.setCaretPosition(0);
    textField.setVisible(spanned);

    if (!readonly) {
      textField.addCaretListener(new CaretChangeListener(this));
    }
    setEnabled2(!readonly);
  }

  @Override
  public JComponent getComponent() {
    return textField;
  }

  @Override
  public String getStringValue() {
    return textField.getText();
  }

  @Override
  void setEnabled2(boolean enabled) {
    // Updates the inherited flag as well, so the form's state and the widget stay in step.
    this.enabled = enabled;
    textField.setEnabled(enabled);
    // Disabling also clears editability; enabling restores both.
    textField.setEditable(enabled);
    if (!enabled) {
      textField.setForeground(IConstantsStyle.COLOR_USER_INPUT_READONLY_FG);
      textField.setBackground(IConstantsStyle.COLOR_FORM_READONLY_BG);
    }
    else {
      textField.setForeground(IConstantsStyle.COLOR_USER_INPUT_READWRITE_FG);
      textField.setBackground(IConstantsStyle.COLOR_FORM_READWRITE_BG);
    }
  }
}
