/*
 * A form field backed by an empty JLabel; its string value is always empty and its enable switch
 * does nothing.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LabelValue extends FormField implements IConstantsStyle {
	
	private final JLabel label2 = new JLabel();
	
	public LabelValue() {
		
	}
	
	@Override
	public JComponent getComponent() {
		return label2;
	}
	
	@Override
	public String getStringValue() {
		return "";
	}
	
	@Override
	public void setEnabled2(boolean enab) {
		
	}

}
