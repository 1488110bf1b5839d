/*
 * A form field wrapping a JTextField that starts with the given value, which is also stored in
 * text, and reports the field's current text. An integer input verifier is always attached.
 * Read-only fields are disabled, take the read-only background and get no caret listener.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class TextFieldValue extends FormField implements IConstantsStyle {
	
	final JTextField textField;
	
	public TextFieldValue(String value, boolean readOnly) {
		text = value;
		textField = new JTextField(value);
		textField.setFont(AppContext.normalPlainFont);
		textField.setForeground(COLOR_USER_INPUT_READWRITE_FG);
		
		textField.setPreferredSize(new CDimension(AppContext.scaleX, 100, 20));
		textField.setInputVerifier(new IntegerInputVerifier(this));
		if (!readOnly) {
			textField.addCaretListener(new CaretChangeListener2(this));
		}
		if (readOnly) {
			textField.setEnabled(false);
			textField.setBackground(IConstantsStyle.COLOR_FORM_READONLY_BG);
		}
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
	void setEnabled2(boolean enab) {
		// Keeps the enabled flag in step with the component.
		enabled = enab;
		textField.setEnabled(enab);
	}
	
}
