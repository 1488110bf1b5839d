/*
 * Labels one point of an XY chart series with its y value as a whole percentage.
 */
package com.zenrano.xstudio.gui;

import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.data.xy.XYDataset;

public class PercentLabelGenerator extends StandardXYItemLabelGenerator {

	private int seriesIndex = 0;
	final ReportChartBuilder chartBuilder;
	
	public PercentLabelGenerator(ReportChartBuilder reportChartBuilder,
			int selectedSeriesIndex) {
		super();
		chartBuilder = reportChartBuilder;
		this.seriesIndex = selectedSeriesIndex;
	}

	@Override
	public String generateLabel(XYDataset dataset, int series, int item) {

		// Only the item whose index equals the stored index gets a label, so a y of 42.9 reads 42
		// %; every other item gets an empty string.
		if (item == seriesIndex) {
			dataset.getX(series, item);
			final Number count = dataset.getY(series, item);

			StringBuilder sb = new StringBuilder();
			sb.append(String.format("%d %%",
					count.intValue()));

			return sb.toString();
		} else {
			return "";
		}
	}
}
