/*
 * Action listener that marks a ConfigurationComboField as required while its current value differs
 * from its original text, and tints its label meanwhile.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FormItemEditListener
	implements ActionListener
	{
	final ConfigurationComboField	owner;

	FormItemEditListener(final ConfigurationComboField owner)
		{
		this.owner	= owner;
		}

	@Override
	public void actionPerformed(ActionEvent e)
		{
		if(this.owner.text == null)	return;
		// Going back to the original value clears required and resets the label background to
		// null.
		this.owner.required = !this.owner.text.equals(this.owner.getStringValue());
		if(this.owner.label != null)
			this.owner.label.setBackground(this.owner.required?IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG:null);
		}
	}
