/*
 * Wraps a date chooser as a form field. The constructor parses the initial string into the
 * chooser's date, picks a locale, and listens for changes only when editable. getStringValue turns
 * the chosen date back into a timezone-free string.
 */
package acme;

import com.toedter.calendar.JDateChooser;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;

import java.util.Calendar;
import java.util.Locale;

import javax.swing.JComponent;

public class DateFormItem extends FormField implements IConstantsStyle {

	private final JDateChooser component;

	public DateFormItem(String value, boolean readOnly) {
		super();

		text = value;

		component = new JDateChooser();
		component.setForeground(COLOR_USER_INPUT_READWRITE_FG);
		component.setPreferredSize(new CDimension(AppSettings.scaleX, 150, 20));

		// When the string does not parse to a calendar, the chooser is left blank.
		Calendar calendar = CCalendarUtils.stringToCalendar(value);

		if (calendar != null) {
			component.setDate(calendar.getTime());
		}

		// Without a configured localization the chooser uses US English.
		if (AppSettings.localization != null)
			component.setLocale(AppSettings.localization.getLocale());
		else
			component.setLocale(new Locale("en", "US"));

		if (!readOnly) {
		    component.addPropertyChangeListener(new DateChangeListener(this));
		}

		setEnabled2(!readOnly);
	}

	@Override
	public JComponent getComponent() {
		return component;
	}

	@Override
	public String getStringValue() {
		// An unset date gives null rather than an empty string.
		if (component.getDate() == null) {
			return null;
		}

		return CCalendarUtils.dateToStringNoTimezone(component.getDate());
	}

	@Override
	void setEnabled2(boolean enabled) {
		this.enabled = enabled;
		component.setEnabled(enabled);

		if (!enabled) {
			component.setBackground(COLOR_FORM_READONLY_BG);
		}
		else {
			component.setBackground(COLOR_FORM_READWRITE_BG);
		}
	}
}
