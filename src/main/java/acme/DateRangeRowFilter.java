package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;

import java.util.Calendar;

import javax.swing.RowFilter;

/**
 * Keeps only the rows whose date in the given column lies within the range.
 */
public class DateRangeRowFilter extends RowFilter
{
	DatePatternRange range;

	int column;

	public DateRangeRowFilter(DatePatternRange range, int column)
	{
		this.range = range;
		this.column = column;
	}

	@Override
	public boolean include(Entry value)
	{
		// Rows whose date cell cannot be parsed are always excluded, even when the range is open
		// on both sides.
		Calendar cal = CCalendarUtils.stringToCalendar(value.getStringValue(column));
		if (cal == null)
			return false;
		// it should be ok for either of them to be null
		long cmp = cal.getTimeInMillis();
		String startString = range.after;
		String endString = range.before;
		// see from < date
		if (startString != null && cmp < CCalendarUtils.stringToCalendar(startString).getTimeInMillis())
			return false;
		// see to > date
		if (endString != null && cmp > CCalendarUtils.stringToCalendar(endString).getTimeInMillis())
			return false;
		return true;
	}
}
