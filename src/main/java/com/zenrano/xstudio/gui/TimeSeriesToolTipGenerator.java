package com.zenrano.xstudio.gui;

import com.zenrano.xcommon.utils.CCalendarUtils;

import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.data.xy.XYDataset;

// formats the tooltip when mouse is over points
final class TimeSeriesToolTipGenerator extends StandardXYToolTipGenerator {

	/**
	 * Formats a tooltip such as "date: Series: 42 %", truncating the y value to an int.
	 */
	public String generateToolTip(XYDataset dataset, int series, int item) {
		// Fetch the count for the current point (item within series)
		// and its corresponding date
		// from the dataset.
		Number date = dataset.getX(series, item);
		Number count = dataset.getY(series, item);

		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%s: ", CCalendarUtils
				.millisTimeToDateSimpleString(date.longValue())));
		// The series key becomes part of the format string, so a % inside the key would be read as
		// a format specifier.
		sb.append(String.format(dataset.getSeriesKey(series) + ": %d %%", count
				.intValue()));

		return sb.toString();
	}
}
