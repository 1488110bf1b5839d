package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Regular form text field for entering free-text strings
 *
 */
public class TextFieldFormField extends FormField implements
		IConstantsStyle {

	/** the text field that holds the value */
	final JTextField textField;

	/**
	 * Constructs a new instance
	 * @param string
	 * @param readOnly
	 */
	public TextFieldFormField(String string, boolean readOnly) {
		
		this.text = string;

		textField = new JTextField(string);
		textField.setFont(AppContext.normalPlainFont);
		textField.setForeground(COLOR_USER_INPUT_READWRITE_FG);
		textField.setPreferredSize(new CDimension(AppSettings.scaleX, 100, 20));
        
        // set a formatted-oriented verifier
		textField.setInputVerifier(new FloatInputVerifier(this));

		// track changes as the user types
		if (!readOnly) {
            textField.addCaretListener(new TextChangeListener(this));
		}

		if (readOnly) {
			textField.setEnabled(false);
			textField.setBackground(COLOR_FORM_READONLY_BG);
		}
	}

	/**
	 * Gets the component
	 * @return the component
	 */
	@Override
	public JComponent getComponent() {
		return textField;
	}

	/**
	 * Gets the string value
	 * @return the string value
	 */
	@Override
	public String getStringValue() {
		return textField.getText();
	}

	/** 
	 * Set this field as enabled or disabled
	 * @param enabled passed-in enabled status value
	 */
	@Override
	void setEnabled2(boolean enabled) {
		// Both the flag and the visible field change together so isEnabled matches what the user
		// sees.
		this.enabled = enabled;
		textField.setEnabled(enabled);
	}
}
