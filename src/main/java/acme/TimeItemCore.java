package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Form item of type "time": a time of day edited as "HH:mm" (the form read by
 * CCalendarUtils.computeNextOccurence and the daily process schedule). A value that does not
 * parse starts at 00:00.
 */
public class TimeItemCore extends FormField implements IConstantsStyle, ChangeListener {

	private static final String TIME_FORMAT = "HH:mm";

	private final JSpinner spinner;

	public TimeItemCore(String value, boolean readOnly) {
		this.text = (value == null) ? "" : value;

		Calendar lTime = Calendar.getInstance();
		lTime.set(Calendar.HOUR_OF_DAY, 0);
		lTime.set(Calendar.MINUTE, 0);
		lTime.set(Calendar.SECOND, 0);
		lTime.set(Calendar.MILLISECOND, 0);
		try {
			Calendar lParsed = Calendar.getInstance();
			lParsed.setTime(new SimpleDateFormat(TIME_FORMAT).parse(this.text.trim()));
			lTime.set(Calendar.HOUR_OF_DAY, lParsed.get(Calendar.HOUR_OF_DAY));
			lTime.set(Calendar.MINUTE, lParsed.get(Calendar.MINUTE));
		} catch (ParseException e) {
			// empty or malformed: keeps 00:00
		}

		spinner = new JSpinner(new SpinnerDateModel(lTime.getTime(), null, null, Calendar.MINUTE));
		spinner.setEditor(new JSpinner.DateEditor(spinner, TIME_FORMAT));
		spinner.setFont(AppContext.normalPlainFont);
		spinner.setPreferredSize(new CDimension(AppSettings.scaleX, 60, 20));
		spinner.setMaximumSize(new CDimension(AppSettings.scaleX, 60, 20));

		if (readOnly) {
			spinner.setBackground(COLOR_FORM_READONLY_BG);
		} else {
			spinner.addChangeListener(this);
		}
		setEnabled2(!readOnly);
	}

	@Override
	public JComponent getComponent() {
		return spinner;
	}

	@Override
	public String getStringValue() {
		return new SimpleDateFormat(TIME_FORMAT).format((Date) spinner.getValue());
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// the item counts as edited while the time differs from the starting text
		required = !text.equals(getStringValue());
		if (label != null) {
			label.setBackground(required ? COLOR_FORMITEM_BEING_EDITED_BG : null);
		}
	}

	@Override
	void setEnabled2(boolean enabled) {
		this.enabled = enabled;
		spinner.setEnabled(enabled);
	}
}
