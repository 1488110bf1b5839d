package acme;

import com.zenrano.xcommon.IConstantsStyle;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class DateChangeListener implements PropertyChangeListener {

	final DateFormItem owner;

	DateChangeListener(DateFormItem owner){
		this.owner = owner;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		if ("date".equals(evt.getPropertyName())) {

			// Determine whether the property has changed,
			// so that we know whether to change the background
			// color:
			String actualValueNow = owner.getStringValue();
			// Compares by string, so a date changed and then set back to its first value no longer
			// counts as edited.
			owner.required = !owner.text.equals(actualValueNow);

			// Update the background color,
			// but only if the widget has been
			// instantiated:
			if (owner.label != null){
				// A null background falls back to the widget's default color.
				owner.label.setBackground(
					owner.required
					? IConstantsStyle.COLOR_FORMITEM_BEING_EDITED_BG
					: null
				);
			}

		}

	} // propertyChange()

}
