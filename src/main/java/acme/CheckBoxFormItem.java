/*
 * Wraps a TreeCheckBox as a boolean form item that stores and reports its value as the strings "1"
 * or "0". The constructor records the starting value in text and originalValue. Only editable
 * items get a ModifiedStateListener, so read-only boxes never report changes.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.JComponent;

public class CheckBoxFormItem extends BooleanItemCore implements IConstantsStyle {

	private TreeCheckBox checkBox;

	public CheckBoxFormItem(String item, boolean isReadOnly) {
		this(item, isReadOnly, true);
	}

	public CheckBoxFormItem(String item, boolean isReadOnly, boolean editMode) {
		// Only "true" or "1", in any letter case, start the box checked; any other string, such as
		// "yes", gives "0".
		if (item.equalsIgnoreCase("true") || item.equalsIgnoreCase("1")) {
			checkBox = new TreeCheckBox("", true);
			text = "1";
		} else {
			checkBox = new TreeCheckBox("", false);
			text = "0";
		}
		originalValue = text;
		if (isReadOnly) {
			checkBox.setEnabled(false);
			checkBox.setBackground(COLOR_FORM_READONLY_BG);
		} 
		checkBox.setVisible(editMode);
		if(!isReadOnly){
			checkBox.addChangeListener(new ModifiedStateListener(this));
		}
	}

	@Override
	public JComponent getComponent() {
		return this.checkBox;
	}

	@Override
	public String getStringValue() {
		if (checkBox.isSelected()) {
			return "1";
		} else {
			return "0";
		}
	}

	/**
	 * Enables or disables the check box
	 */
	@Override
	void setEnabled2(boolean isEnabled) {
		enabled = isEnabled;
		checkBox.setEnabled(isEnabled);
	}

}
