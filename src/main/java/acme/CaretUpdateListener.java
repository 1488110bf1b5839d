/*
 * On every caret move, sets the owner's required flag to whether its stored text differs from its
 * current string value, and tints its label to match.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

class CaretUpdateListener implements CaretListener
{
	final FormField			owner;

	CaretUpdateListener(FormField owner)
	{
		this.owner = owner;
	}

	@Override
	public void caretUpdate(CaretEvent e)
	{
		owner.required = !owner.text.equals(owner.getStringValue());
		if (owner.label != null)
		{
			owner.label.setBackground(owner.required ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null);
		}
	}
}
