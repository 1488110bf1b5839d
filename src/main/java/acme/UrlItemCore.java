package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Form item of type "url": a text field whose content must be a URL (checked by UrlInputVerifier
 * when the focus leaves it); edits are tracked by DirtyStateListener against the starting value.
 */
public class UrlItemCore extends FormField implements IConstantsStyle {

	/** the text field that holds the URL */
	private final JTextField textField;

	/** starting value, compared with the current text to know whether the item was edited */
	final String originalValue;

	/** true once the current text differs from the starting value */
	boolean dirty = false;

	/** label highlighted while the item is edited (the item's label) */
	JLabel editTarget;

	/** parent of the invalid-URL message */
	final Component parentComponent;

	public UrlItemCore(String value, boolean readOnly) {
		this.text = value;
		// A null value is shown and compared as empty text, while text keeps the value as given.
		originalValue = (value == null) ? "" : value;

		textField = new JTextField(originalValue);
		textField.setFont(AppContext.normalPlainFont);
		textField.setForeground(COLOR_USER_INPUT_READWRITE_FG);
		textField.setPreferredSize(new CDimension(AppSettings.scaleX, 300, 20));
		// The field itself parents the invalid-URL message.
		parentComponent = textField;

		// Read-only fields are neither verified nor tracked, so they never report edits.
		if (readOnly) {
			textField.setEnabled(false);
			textField.setBackground(COLOR_FORM_READONLY_BG);
		} else {
			textField.setInputVerifier(new UrlInputVerifier(this));
			textField.addCaretListener(new DirtyStateListener(this));
		}
		// Also stores the flag in enabled, so a read-only item reports itself disabled; its field
		// is already disabled above.
		setEnabled2(!readOnly);
	}

	@Override
	public JComponent getComponent() {
		return textField;
	}

	@Override
	public String getStringValue() {
		// Returns the live text, which may differ from originalValue; a null starting value gives
		// "" until edited.
		return textField.getText();
	}

	@Override
	public void setLabel(JLabel label) {
		super.setLabel(label);
		editTarget = label;
	}

	@Override
	void setEnabled2(boolean enabled) {
		this.enabled = enabled;
		textField.setEnabled(enabled);
	}
}
