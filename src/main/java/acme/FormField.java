package acme;

import com.zenrano.xcommon.IReturnsStringValue;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Generic form field
 *
 */
public abstract class FormField implements IReturnsStringValue {	
	
	/** Component of a FormField */
	public JComponent component;

	/** Whether FormField is enabled */
	public boolean enabled;

	/** FormField's read value */
	protected String text;
	
	/** Required field indicator **/
	protected boolean required = false;
	
	/** Label of the FormField */
	protected JLabel label;
	
	/** Tooltip text **/
	protected String tooltip;
	
	/**
	 * Gets the component
	 * @return the component
	 */
	public JComponent getComponent() {
		return component;
	}
	
	/**
	 * Gets whether this is enabled
	 * @return whether this is enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Gets required field indicator
	 * @return true if it is a required field
	 */
	public boolean isRequired() {
		return required;
	}	
	
	/**
	 * return text field
	 * @return the text
	 */
	public String getText2() {
		return text;
	}
	
	/**
	 * Returns the string value, empty by default
	 * @return the string value
	 */
	@Override
	public String getStringValue() {
		// Subclasses override this; the base returns an empty string rather than null so callers
		// can compare without checks.
		return "";
	}
	
	/**
	 * Returns the string value at the given index, empty by default
	 * @param rowIndex
	 */
	@Override
	public String getStringValue(int rowIndex) {
		// Single-value fields ignore the row index; multi-row fields override this.
		return "";
	}
	
	/**
	 * Returns the label
	 * @return the label
	 */
	public JLabel getLabel() {
		return label;
	}
	
	/** 
	 * Set this field as enabled or disabled
	 * @param enabled whether to enable this field
	 */
	void setEnabled2(boolean enabled) {
		// Only the flag is stored here; subclasses that own a component must also enable or
		// disable it.
		this.enabled = enabled;
	}

	/**
	 * Set this field as required or optional
	 * @param required whether to make this field required
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}	
	
	/**
	 * Sets text field with the given value
	 * @param text the given value
	 */
	void setText(String text) {
		this.text= text;
	}
	
	/**	
	 * Sets label field with the given label component
	 * @param label the given label component
	 */
	public void setLabel(JLabel label) {
		this.label = label;
	}
	
	/**
	 * Sets tooltip field with the given tooltip
	 * @param tooltip the given toolip
	 */
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}
}
