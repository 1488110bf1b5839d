/*
 * Builds a results tab of four charts in a scrolling grid. Ring charts for all tests and all
 * testcases fill the first row, with stacked bar charts per session and per day below. The
 * per-session and per-day charts exist only when their XML data is non-null, and an empty label
 * takes a missing chart's cell. The first four getters hand out clones made by ReportChartBuilder,
 * while the later ones return the live panels, which may be null.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jfree.chart.ChartPanel;
import org.w3c.dom.Node;

public class TestResultsChartPanel2 extends BasePanel {

	// XML data selection data
	private final NodeInfo2 treeNode;

	// chart objects
	ChartPanel allTestsChart;
	ChartPanel testcasesChart;
	ChartPanel sessionChart;
	ChartPanel dayChart;

	// scaled height of the per-session and per-day charts
	private final int rowCount;

	public TestResultsChartPanel2(ResultsTabsPanel p_resultsTabsPanel, boolean isLegendVisible, Vector legendLabels, Vector legendColors, org.w3c.dom.Node allTestsData, org.w3c.dom.Node testcasesData, org.w3c.dom.Node sessionData, org.w3c.dom.Node dayData) {
		super(p_resultsTabsPanel);
		CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp def stat ]  ", "disp panel list constructed");

		// get legend data
		String[] labels = (String[]) legendLabels.toArray(new String[0]);
		// toArray with typed arrays throws ArrayStoreException if the vectors hold anything other
		// than String and Color.
		Color[] colors = (Color[]) legendColors.toArray(new Color[0]);

		// get object data
		treeNode = (NodeInfo2) p_resultsTabsPanel.getTreeTableNode().getUserObject();

		// create the chart objects
		allTestsChart = com.zenrano.xstudio.gui.ReportChartBuilder.createRingChartPanel(" " + AppContext.localization.getTerm("report.All_tests_results") + " ", allTestsData, (short) 11, isLegendVisible, null, null, false, "", false, false);
		// Both dimensions scale by scaleX and truncate to int: with scaleX 1.25 the 270 x 170 base
		// becomes 337 x 212.
		com.zenrano.xstudio.gui.ReportChartBuilder.setPanelSize(allTestsChart, (int) (270 * AppContext.scaleX), (int) (170 * AppContext.scaleX));
		testcasesChart = com.zenrano.xstudio.gui.ReportChartBuilder.createRingChartPanel(" " + AppContext.localization.getTerm("report.All_testcases_results") + " ", testcasesData, (short) 11, isLegendVisible, null, null, false, "", false, false);
		com.zenrano.xstudio.gui.ReportChartBuilder.setPanelSize(testcasesChart, (int) (270 * AppContext.scaleX), (int) (170 * AppContext.scaleX));

		// get chart height from the session count
		rowCount = com.zenrano.xstudio.gui.ReportChartBuilder.getScaledHeight(sessionData != null ? sessionData.getChildNodes().getLength() : 0);

		if (sessionData != null) {
			// The "[CS_" and "]" strings are passed only for the session chart; the day chart gets
			// empty strings.
			sessionChart = com.zenrano.xstudio.gui.ReportChartBuilder.createStackedBarChartPanel(AppContext.localization.getTerm("report.All_testcases_results_per_session"), sessionData, (short) 11, true, labels, (short) 0, false, "[CS_", "]", -1, false, colors, null, null, false, true);
			// Height is rowCount times scaleX, and rowCount comes from the session node's child
			// count even for the day chart below, so both bar charts share one height.
			com.zenrano.xstudio.gui.ReportChartBuilder.setPanelSize(sessionChart, (int) (270 * AppContext.scaleX), (int) (rowCount * AppContext.scaleX));
		}
		if (dayData != null) {
			dayChart = com.zenrano.xstudio.gui.ReportChartBuilder.createStackedBarChartPanel(AppContext.localization.getTerm("report.All_testcases_results_per_day"), dayData, (short) 11, true, labels, (short) 0, false, "", "", -1, false, colors, null, null, false, true);
			com.zenrano.xstudio.gui.ReportChartBuilder.setPanelSize(dayChart, (int) (270 * AppContext.scaleX), (int) (rowCount * AppContext.scaleX));
		}

		// create the scrollpane in case of many items
		GridBagLayout gridBagLayout = new GridBagLayout();
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// Weights of 1.0 and BOTH fill let every cell grow with the panel. One constraints object
		// is reused for all cells, which works because GridBagLayout.setConstraints stores a copy.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		JPanel viewAreaContainer = new JPanel(gridBagLayout);
		viewAreaContainer.setBorder(AppContext.cellBorder);

		// first line
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 1;
		gridBagLayout.setConstraints(allTestsChart, gridBagConstraints);
		viewAreaContainer.add(allTestsChart);
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagLayout.setConstraints(testcasesChart, gridBagConstraints);
		viewAreaContainer.add(testcasesChart);

		// second line: per session and per day charts
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		// The cell spans five grid rows; gridheight stays at 5 for the day cell as well.
		gridBagConstraints.gridheight = 5;
		if (sessionChart != null) {
			gridBagLayout.setConstraints(sessionChart, gridBagConstraints);
			viewAreaContainer.add(sessionChart);
		} else {
			// A blank label stands in the session cell when there is no session data.
			JLabel emptyLabel = new JLabel("");
			gridBagLayout.setConstraints(emptyLabel, gridBagConstraints);
			viewAreaContainer.add(emptyLabel);
		}
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridheight = 5;
		if (dayChart != null) {
			gridBagLayout.setConstraints(dayChart, gridBagConstraints);
			viewAreaContainer.add(dayChart);
		} else {
			JLabel emptyLabel = new JLabel("");
			gridBagLayout.setConstraints(emptyLabel, gridBagConstraints);
			viewAreaContainer.add(emptyLabel);
		}

		// create the panel containing the charts
		JScrollPane pane = new JScrollPane(viewAreaContainer);
		// Empty border so only the container's cell border shows.
		pane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(pane, BorderLayout.CENTER);
	}

	/**
	 * Returns a panel built by cloneChartPanel from the on-screen chart, not the chart itself; the
	 * three getters below do the same.
	 */
	public ChartPanel getAllTestsChart() {
		return com.zenrano.xstudio.gui.ReportChartBuilder.cloneChartPanel(allTestsChart);
	}

	public ChartPanel getTestcasesChart() {
		return com.zenrano.xstudio.gui.ReportChartBuilder.cloneChartPanel(testcasesChart);
	}

	public ChartPanel getSessionChart() {
		return com.zenrano.xstudio.gui.ReportChartBuilder.cloneChartPanel(sessionChart);
	}

	public ChartPanel getDayChart() {
		return com.zenrano.xstudio.gui.ReportChartBuilder.cloneChartPanel(dayChart);
	}

	/**
	 * Height value from getScaledHeight, before it is multiplied by scaleX for the bar charts.
	 */
	public int getRowCount() {
		return rowCount;
	}

	/* the charts under the names the report tracks and exports use (report codes 125-128) */

	public ChartPanel getResultsPerSessionChart() {
		// Returns the live on-screen panel, or null when no session data was given; the other
		// name-based getters work the same for their charts.
		return sessionChart;
	}

	public ChartPanel getHistoryPerSessionChart() {
		return sessionChart;
	}

	public ChartPanel getResultsPerDayChart() {
		return dayChart;
	}

	public ChartPanel getHistoryPerDayChart() {
		return dayChart;
	}

	public ChartPanel getAllTestsResultsChart() {
		return allTestsChart;
	}

	public ChartPanel getAllTestResultsChart() {
		return allTestsChart;
	}

	public ChartPanel getAllTestcasesResultsChart() {
		return testcasesChart;
	}

	public ChartPanel getAllTestcaseResultsChart() {
		return testcasesChart;
	}
}
