package acme;

import com.zenrano.xcommon.IConstantsStyle;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/* class implementing a caret change listener for this field */
class CaretChangeListener implements CaretListener {
	final FormField owner;

	CaretChangeListener(FormField aOwner) {
		owner = aOwner;
	}

	/*
	 * callback of the javax.swing.event.CaretListener interface for handling content
	 * changes of the inner textfield -> update the view & set the modified flag
	 */
	@Override
	public void caretUpdate(CaretEvent e) {
		// Modified is true only when the text differs from the original, so typing back the
		// original clears the flag.
		owner.required = !owner.text.equals(owner.getStringValue());

		if (owner.label != null) {
			// A null background reverts to the default look once the value is unmodified again.
			owner.label.setBackground(owner.required ? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG : null);
		}
	}
}
