/*
 * Wraps a JComboBox as a form field whose selection can enable or disable other items of a
 * FormPanel. Each row of enableMap and disableMap matches a list index and holds ids of items in
 * formContext. Choosing an entry fires actionPerformed, which marks the field as edited when the
 * choice differs from the starting text and then applies the maps through updateDependentFields.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ComboBoxFormItem extends FormField implements IConstantsStyle,
		ActionListener {

	/**
	 * Indexed by combo-box position; each row holds numeric item ids as strings, and empty strings
	 * are skipped.
	 */
	private final String[][] enableMap;
	private final String[][] disableMap;
	private final JComboBox comboBox;
	private final FormPanel formContext;
	private final boolean readOnly;

	public ComboBoxFormItem(Object item, boolean isReadOnly, Object[] listItems) {
		this(item, isReadOnly, listItems, (String[][]) null, (String[][]) null,
				null);
	}

	public ComboBoxFormItem(Object item, boolean isReadOnly,
			Object[] listItems, String[][] enableMap, String[][] disableMap,
			FormPanel formContext) {

		// text keeps the starting value as a string: a String as given, a DescriptionNode's
		// description, or "NA" for anything else, including null.
		if (item instanceof String) {
			text = ((String) item);
		} else if (item instanceof DescriptionNode) {
			text = ((DescriptionNode) item).getDescription();
		} else {
			text = "NA";
		}
		this.enableMap = enableMap;
		this.disableMap = disableMap;
		this.formContext = formContext;
		this.readOnly = isReadOnly;

		comboBox = new JComboBox(listItems);
		// The listener is added only when both maps are given, so the three-argument constructor
		// never drives dependent fields.
		if (enableMap != null && disableMap != null) {
			comboBox.addActionListener(this);
		}
		comboBox.setForeground(COLOR_USER_INPUT_READWRITE_FG);
		comboBox.setMaximumRowCount(15);
		if (item != null) {
			comboBox.setSelectedItem(item);
		}

		if (isReadOnly) {
			comboBox.setEnabled(false);
			comboBox.setBackground(COLOR_FORM_READONLY_BG);
		}
	}

	@Override
	public JComponent getComponent() {
		return this.comboBox;
	}

	@Override
	public String getStringValue() {
		return comboBox.getSelectedItem().toString();
	}

	/**
	 * ActionPerformed to trigger enable/disable fields
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// required here means the value now differs from text: starting at "Low" and picking
		// "High" sets it and highlights the label, and picking "Low" again clears both.
		required = !text.equals(getStringValue());
		if (label != null)
			label.setBackground(required ? COLOR_FORMITEM_BEING_EDITED_BG
					: null);
		updateDependentFields();
	}

	/**
	 * Enables and disables the form items whose ids are listed for the
	 * selected index.
	 */
	public void updateDependentFields() {
		if (!readOnly) {
			// The index is used directly, so each map needs a row for every list index and an item
			// must be selected.
			int selectedIndex = comboBox.getSelectedIndex();
			if (enableMap[selectedIndex] != null
					&& disableMap[selectedIndex] != null) {
				// Enabling runs before disabling, so an id listed in both rows for the same index
				// ends up disabled.
				for (int i = 0; i < enableMap[selectedIndex].length; i++) {
					if (enableMap[selectedIndex][i].length() > 0) {
						// Non-empty entries must be decimal integers, or parseInt throws
						// NumberFormatException.
						int idValue = Integer
								.parseInt(enableMap[selectedIndex][i]);
						if (formContext.getItem(idValue) != null)
							formContext.getItem(idValue).getCore().setEnabled2(true);
					}
				}
				for (int i = 0; i < disableMap[selectedIndex].length; i++) {
					if (disableMap[selectedIndex][i].length() > 0) {
						int idValue = Integer
								.parseInt(disableMap[selectedIndex][i]);
						if (formContext.getItem(idValue) != null)
							formContext.getItem(idValue).getCore()
									.setEnabled2(false);
					}
				}
			}
		}

	}

	/**
	 * Enables or disables the combo box
	 */
	@Override
	void setEnabled2(boolean isEnabled) {
		enabled = isEnabled;
		comboBox.setEnabled(isEnabled);
	}

}
