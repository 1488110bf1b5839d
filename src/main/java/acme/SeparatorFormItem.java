package acme;

import javax.swing.JComponent;
import javax.swing.JSeparator;

/**
 * Form item of type "separator": a horizontal line between groups of items. It holds no value.
 */
public class SeparatorFormItem extends FormField {

	private final JSeparator separator;

	/**
	 * The text is empty and the item is disabled, so it shows a line and takes no input.
	 */
	public SeparatorFormItem() {
		this.text = "";
		separator = new JSeparator(JSeparator.HORIZONTAL);
		setEnabled2(false);
	}

	@Override
	public JComponent getComponent() {
		return separator;
	}
}
