/*
 * Builds a dashboard track panel: a titled header with a filter toolbar, above rows of charts laid
 * out from a list of XML nodes. The constructor stores the tree model, depth, level and title, and
 * reads the tree node behind the parent tab. It then creates the FilterPanel whose toolbar sits in
 * the header and calls buildContent to fill the inherited content panel. buildContent walks the
 * nodes in order, splits them into horizontal rows at each new_line element, and chooses a chart
 * for each chart element from the report type and the element's id. Most charts come from report
 * objects held by the parent panel, which is cast to a concrete class chosen by the type of
 * trackNode.
 */
package acme;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.DashboardTrackTreeContainer;
import com.zenrano.xstudio.gui.ReportChartBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Extends BasePanel, from which it takes the parent field and the content panel it fills. The
 * parent passed to the constructor is both the source of trackNode and the object most charts are
 * read from, so the concrete class of that parent has to match the node type that the chart
 * branches test.
 */
public class ReportTrackPanel extends BasePanel {
	private final DashboardTrackTreeContainer guiModel;
	/**
	 * Stored as given; the layout in buildContent switches on its type argument, which the
	 * constructor fills from this same value.
	 */
	private final short reportType;
	/**
	 * Set once by the constructor and read back only through getDepth.
	 */
	private final int depth;
	/**
	 * Used as the text of the header label built in the constructor.
	 */
	private final String title;
	/**
	 * The one constructor value that can change later, through setLevel; getLevel returns the
	 * latest value.
	 */
	private int level;
	/**
	 * Assigned in the constructor from the parent's tree table node before buildContent runs. The
	 * chart branches compare its getType() value to pick the class the parent is cast to, so it
	 * must be set first.
	 */
	private NodeInfo2 trackNode = null;
	/**
	 * Built once in the constructor; its toolbar is placed in the header, and getTrackView hands
	 * out this same instance.
	 */
	private final FilterPanel trackView;

	/**
	 * Passed to content as its minimum size. It differs from maxSize only in the third argument, 0
	 * here and Integer.MAX_VALUE there, so together the two bound the content panel.
	 */
	Dimension minSize = new CDimension(1.0F, 300, 0);
	Dimension maxSize = new CDimension(1.0F, 300, Integer.MAX_VALUE);

	/**
	 * Builds the whole panel eagerly, in this order: stored state, trackNode, the FilterPanel, the
	 * header and finally the chart rows. trackNode has to be read before buildContent because the
	 * chart branches call its getType().
	 */
	public ReportTrackPanel(DashboardTrackTreeContainer guiModel, short reportType, int depth, String title, int level, ResultsTabsPanel parent, NodeList nodes) {
		super(parent);

		this.guiModel = guiModel;
		this.reportType = reportType;
		this.depth = depth;
		this.title = title;
		this.level = level;

		// Records the construction through CTraceUtils with message level 4, handing over
		// AppSettings.traceLevel with it.
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp track    ]  ", "disp panel track constructed");

		// parent is dereferenced here, so it has to be non-null at this point. Its tree table
		// node's user object must be a NodeInfo2, or the cast throws ClassCastException out of the
		// constructor.
		trackNode = (NodeInfo2) parent.getTreeTableNode().getUserObject();

		// A new long array starts with all 25 elements at 0, and only element 22 is changed before
		// the array goes to FilterPanel.
		long[] flags = new long[25];

		// The three additions give 64 + 128 + 256 = 448 in element 22. Because the element starts
		// at 0 and the values are distinct powers of two, this equals setting bits 6, 7 and 8 with
		// a bitwise or. Adding any one of them a second time would carry into another bit instead.
		flags[22] += 64L;
		flags[22] += 128L;
		flags[22] += 256L;

		// FilterPanel is given this panel, the flags array and false. The delete and move buttons
		// it exposes are only switched visible below, never hidden here, so without the
		// permissions their visibility is whatever FilterPanel set.
		trackView = new FilterPanel(this, flags, false);

		// Permission 123 alone decides whether the delete button is shown; without it the button
		// keeps FilterPanel's own setting.
		if (AppSettings.hasPermission(123)) {
			trackView.getDeleteButton().setVisible(true);
		}
		// Moving a track up or down is allowed with the right to create tracks.
		if (AppSettings.hasPermission(122)) {
			// Both move buttons are shown together, so they never differ in visibility because of
			// this check.
			trackView.getMoveUpButton().setVisible(true);
			trackView.getMoveDownButton().setVisible(true);
		}

		// Title label in the application's very big bold font and the shared header foreground
		// colour, padded 10 pixels above, 2 on the left and 2 below.
		JLabel label = new JLabel(title);
		label.setBorder(BorderFactory.createEmptyBorder(10, 2, 2, 0));
		label.setFont(AppSettings.veryBigBoldFont);
		label.setForeground(IConstantsStyle.COLOR_HEADER_FG);

		// Header stacks the title in the north over the FilterPanel toolbar in the south, with 20
		// pixels of empty space under it before the charts start.
		JPanel header = new JPanel(new BorderLayout());
		header.add(label, BorderLayout.NORTH);
		header.add(trackView.getToolbar(), BorderLayout.SOUTH);
		header.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));

		// content is the inherited panel this class fills. It gets 10 pixels of right padding and
		// a BorderLayout, so the header and the chart block take separate regions.
		content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
		content.add(header, BorderLayout.NORTH);
		// add without a constraint puts the chart block in BorderLayout's CENTER, so it takes the
		// space left under the header.
		if (parent != null) content.add(buildContent(reportType, nodes));
		// The minimum and maximum sizes are applied after the children are added; the preferred
		// size is left to the layout managers.
		content.setMinimumSize(minSize);
		content.setMaximumSize(maxSize);
	}

	/**
	 * Overrides the BasePanel method with an empty body; charts are placed only once, when
	 * buildContent runs from the constructor.
	 */
	@Override
	public void refresh() {
	}

	/**
	 * Lays out the nodes as rows. Chart elements go left to right into the current row, each
	 * new_line closes the current row and opens an empty one, and finished rows stack top to
	 * bottom. The type argument selects the outer switch branch, and the chart element's id
	 * selects the chart inside it. Example: chart 111, chart 112, new_line, chart 117 with type 7
	 * gives two rows, the first holding two charts and the second one chart. An empty node list
	 * returns an empty container, since firstRow is only added inside the loop.
	 */
	public JPanel buildContent(short type, NodeList nodes) {
		JPanel container = new JPanel();
		// PAGE_AXIS stacks the rows top to bottom; each row is itself a LINE_AXIS box, so the
		// charts within a row sit side by side.
		container.setLayout(new BoxLayout(container, BoxLayout.PAGE_AXIS));
		container.setBorder(BorderFactory.createEmptyBorder());

		// firstRow receives every chart that comes before the first new_line.
		JPanel firstRow = new JPanel(); 
		firstRow.setLayout(new BoxLayout(firstRow, BoxLayout.LINE_AXIS));
		// Each row has 10 pixels of empty space below it, which becomes the gap between stacked
		// rows.
		firstRow.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

		// Keeps every row started so far, but only the last one is filled. Earlier rows were
		// already added to container when a newer one was appended, and the vector never holds
		// fewer than one row.
		Vector rows = new Vector();

		rows.add(firstRow);

		// Nodes are handled strictly in list order. Any name other than new_line, horizontal
		// separator and chart adds nothing, including the #text name DOM gives to whitespace
		// between elements, but such a node still counts for the last-row check at the end.
		for (int i=0; i<nodes.getLength(); i++) {
			Node node = nodes.item(i);
			String nodeName = node.getNodeName();

			// row is always the newest row, so a chart goes into the row opened by the latest
			// new_line, or into firstRow before any.
			JPanel row = (JPanel) rows.get(rows.size()-1);

			// new_line adds the current row to container and opens an empty one. Two new_line
			// elements in a row therefore add an empty row, which still keeps its 10-pixel bottom
			// border.
			if (nodeName.equals("new_line")) {
				container.add(row);

				JPanel newRow = new JPanel(); 
				newRow.setLayout(new BoxLayout(newRow, BoxLayout.LINE_AXIS));
				newRow.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
				rows.add(newRow);
			} else if (nodeName.equals("horizontal separator")) {
			} else if (nodeName.equals("chart")) {
				// Each chart element needs an id attribute holding a number that fits in a short.
				// A missing attribute or a non-numeric value throws here, outside every try block
				// below, so the exception leaves buildContent and the constructor.
				short chartId = Short.parseShort(node.getAttributes().getNamedItem("id").getNodeValue());
				System.err.println("- - - - - ->>>> chartId = " + chartId);

				// Outer switch on the report type: only 2, 4, 5, 7, 8 and 9 have branches. With
				// any other type, or with an id not listed inside the type's branch, the chart
				// element adds nothing, though new_line elements still split rows.
				switch (type) {
					// For type 2, most ids read from the parent as a MainWindow without testing
					// the node type. Ids 101 to 103 also accept FolderDetailsPanel,
					// TabbedItemPanel and RootNodeTabPanel parents, chosen by node type.
					case 2: 
						switch (chartId) { 
							// GENERAL
							case 51:
								// Pattern repeated by most branches below: take the chart from a
								// report held by the parent, give it a localized title through
								// ReportChartBuilder, and add it to the current row. Any exception
								// on the way is caught, so that chart is left out and the loop
								// goes on to the next node.
								try {
									ChartPanel chart = null;
									// Only node type 11 fetches a chart here; for any other type,
									// chart is still null when it reaches setPanelTitle and add.
									if (trackNode.getType() == 11) chart = ((MainWindow)parent).getQualityReport().getQualityProgressChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Quality_progress"));
									// Swing gives a component a single parent, so if this chart is
									// already shown in another container, adding it here takes it
									// out of that one.
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 52:
								try {
									ChartPanel chart = null;
									// Same rule as id 51: the radar chart is fetched only for node
									// type 11.
									if (trackNode.getType() == 11) chart = ((MainWindow)parent).getQualityReport().getQualityRadarChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Quality_radar"));
									row.add(chart);
								} catch (Exception e) {}
							break;

							// REQUIREMENT
							case 101:
								try {
									ChartPanel chart = null;
									// Node type chooses the parent class: 11 is MainWindow, 3 is
									// FolderDetailsPanel, 13 is TabbedItemPanel and 1 is
									// RootNodeTabPanel. A parent that is not an instance of the
									// class its node type names makes the cast throw, which the
									// catch absorbs. A node type outside these four leaves chart
									// null.
									if (trackNode.getType() == 11) chart = ((MainWindow)parent).getCoverageReport().getFirstCoverageChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getCoverageReport().getFirstCoverageChart();
									else if (trackNode.getType() == 13) chart = ((TabbedItemPanel)parent).getCoverageReport().getFirstCoverageChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getCoverageReport().getFirstCoverageChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Coverage_by_reqs"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 102:
								try {
									// The specification coverage chart is added only when the
									// application configuration enables specifications in the
									// lifecycle. Otherwise the branch adds nothing and no chart
									// getter is called.
									if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
										ChartPanel chart = null;
										// Same node-type-to-parent mapping as id 101, but reading
										// the second coverage chart.
										if (trackNode.getType() == 11) chart = ((MainWindow)parent).getCoverageReport().getSecondCoverageChart();
										else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getCoverageReport().getSecondCoverageChart();
										else if (trackNode.getType() == 13) chart = ((TabbedItemPanel)parent).getCoverageReport().getSecondCoverageChart();
										else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getCoverageReport().getSecondCoverageChart();
										ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Coverage_by_specs"));
										row.add(chart);
									}
								} catch (Exception e) {}
							break;
							case 103:
								try {
									ChartPanel chart = null;
									// Id 103 reads the third coverage chart with the same four-way
									// mapping.
									if (trackNode.getType() == 11) chart = ((MainWindow)parent).getCoverageReport().getThirdCoverageChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getCoverageReport().getThirdCoverageChart();
									else if (trackNode.getType() == 13) chart = ((TabbedItemPanel)parent).getCoverageReport().getThirdCoverageChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getCoverageReport().getThirdCoverageChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Coverage_by_tests"));
									row.add(chart);
								} catch (Exception e) {}
							break;

							case 107:
								try {
									// From here to id 128, the parent is cast to MainWindow with
									// no node type test. With any other parent class the cast
									// throws inside the try and the chart is skipped.
									ChartPanel chart = ((MainWindow)parent).getRequirementResultsReport().getLatestResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Requirement_results_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 108:
								try {
									ChartPanel chart = ((MainWindow)parent).getSpecificationResultsReport().getLatestResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Specification_results_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;

							// UNIT TESTS
							case 111:
								try {
									// Ids 111 to 116 all read from one progress report and differ
									// only in which of its six charts is fetched.
									ChartPanel chart = ((MainWindow)parent).getProgressReport().getTestProgressChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Test_results_progress"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 112:
								try {
									ChartPanel chart = ((MainWindow)parent).getProgressReport().getTestProgressBreakoutChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Test_results_progress_breakout"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 113:
								try {
									ChartPanel chart = ((MainWindow)parent).getProgressReport().getTestProgressLatestChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Test_results_progress_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 114:
								try {
									ChartPanel chart = ((MainWindow)parent).getProgressReport().getTestcaseProgressChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Testcase_results_progress"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 115:
								try {
									ChartPanel chart = ((MainWindow)parent).getProgressReport().getTestcaseProgressBreakoutChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Testcase_results_progress_breakout"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 116:
								try {
									ChartPanel chart = ((MainWindow)parent).getProgressReport().getTestcaseProgressLatestChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Testcase_results_progress_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 117:
								try {
									// Ids 117 and 118 use two separate reports, test results and
									// testcase results, that share the getResultsChart name.
									ChartPanel chart = ((MainWindow)parent).getTestResultsReport().getResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Test_results_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 118:
								try {
									ChartPanel chart = ((MainWindow)parent).getTestcaseResultsReport().getResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Testcase_results_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 119:
								try {
									ChartPanel chart = ((MainWindow)parent).getStepResultsReport().getStepResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Step_results_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;

							case 125:
								try {
									// Ids 125 to 128 read four charts of one all-results report.
									ChartPanel chart = ((MainWindow)parent).getAllResultsReport().getResultsPerSessionChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.All_testcases_results_per_session"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 126:
								try {
									ChartPanel chart = ((MainWindow)parent).getAllResultsReport().getResultsPerDayChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.All_testcases_results_per_day"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 127:
								try {
									ChartPanel chart = ((MainWindow)parent).getAllResultsReport().getAllTestsResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.All_tests_results"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 128:
								try {
									ChartPanel chart = ((MainWindow)parent).getAllResultsReport().getAllTestcasesResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.All_testcases_results"));
									row.add(chart);
								} catch (Exception e) {}
							break;

							// DEFECTS
							case 131:
								// Defect charts first make sure the MainWindow has a defects
								// report, calling rebuildDefectsTab when getDefectsReport returns
								// null. This check sits outside the try, so an exception from the
								// cast or the rebuild is not caught and ends buildContent. These
								// charts are added without a setPanelTitle call.
								if (((MainWindow)parent).getDefectsReport() == null) ((MainWindow)parent).rebuildDefectsTab();
								try {
									// If getDefectsReport still returns null after the rebuild,
									// the call throws inside the try and this chart is skipped.
									row.add(((MainWindow)parent).getDefectsReport().getDefectsPerStatusChart());
								} catch (Exception e) {}
							break;
							case 132:
								// Ids 132 to 156 repeat the same null check before their own try.
								// Once a rebuild leaves a report in place, later defect ids in the
								// same layout reuse it.
								if (((MainWindow)parent).getDefectsReport() == null) ((MainWindow)parent).rebuildDefectsTab();
								try {
									row.add(((MainWindow)parent).getDefectsReport().getDefectsPerSeverityChart());
								} catch (Exception e) {}
							break;
							case 133:
								if (((MainWindow)parent).getDefectsReport() == null) ((MainWindow)parent).rebuildDefectsTab();
								try {
									row.add(((MainWindow)parent).getDefectsReport().getDefectsPerPriorityChart());
								} catch (Exception e) {}
							break;
							case 141:
								if (((MainWindow)parent).getDefectsReport() == null) ((MainWindow)parent).rebuildDefectsTab();
								try {
									row.add(((MainWindow)parent).getDefectsReport().getSeverityPerStatusChart());
								} catch (Exception e) {}
							break;
							case 142:
								if (((MainWindow)parent).getDefectsReport() == null) ((MainWindow)parent).rebuildDefectsTab();
								try {
									row.add(((MainWindow)parent).getDefectsReport().getPriorityPerStatusChart());
								} catch (Exception e) {}
							break;
							case 151:
								if (((MainWindow)parent).getDefectsReport() == null) ((MainWindow)parent).rebuildDefectsTab();
								try {
									row.add(((MainWindow)parent).getDefectsReport().getStatusPerAssigneeChart());
								} catch (Exception e) {}
							break;
							case 152:
								if (((MainWindow)parent).getDefectsReport() == null) ((MainWindow)parent).rebuildDefectsTab();
								try {
									row.add(((MainWindow)parent).getDefectsReport().getSeverityPerAssigneeChart());
								} catch (Exception e) {}
							break;
							case 153:
								if (((MainWindow)parent).getDefectsReport() == null) ((MainWindow)parent).rebuildDefectsTab();
								try {
									row.add(((MainWindow)parent).getDefectsReport().getPriorityPerAssigneeChart());
								} catch (Exception e) {}
							break;
							case 154:
								if (((MainWindow)parent).getDefectsReport() == null) ((MainWindow)parent).rebuildDefectsTab();
								try {
									// The three age charts, 154 to 156, come from getters ending
									// in ChartPanel rather than Chart; whatever they return is
									// added directly.
									row.add(((MainWindow)parent).getDefectsReport().getStatusPerAgeChartPanel());
								} catch (Exception e) {}
							break;
							case 155:
								if (((MainWindow)parent).getDefectsReport() == null) ((MainWindow)parent).rebuildDefectsTab();
								try {
									row.add(((MainWindow)parent).getDefectsReport().getSeverityPerAgeChartPanel());
								} catch (Exception e) {}
							break;
							case 156:
								if (((MainWindow)parent).getDefectsReport() == null) ((MainWindow)parent).rebuildDefectsTab();
								try {
									row.add(((MainWindow)parent).getDefectsReport().getPriorityPerAgeChartPanel());
								} catch (Exception e) {}
							break;
						}
						break;
					// Type 4 maps node type 4 to RequirementDetailsPanel, 3 to FolderDetailsPanel
					// and 1 to RootNodeTabPanel. The folder and root panels read a requirement
					// coverage report here, not the getCoverageReport used under type 2.
					case 4: 
						switch (chartId) { 
							// REQUIREMENT
							case 102:
								try {
									if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
										ChartPanel chart = null;
										// The specification chart comes from getSpecificationChart
										// on a RequirementDetailsPanel, but from the first
										// coverage chart on folder and root parents. Id 103 below
										// pairs getTestChart with the second coverage chart in the
										// same way.
										if (trackNode.getType() == 4) chart = ((RequirementDetailsPanel)parent).getCoverageReport().getSpecificationChart();
										else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getRequirementCoverageReport().getFirstCoverageChart();
										else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getRequirementCoverageReport().getFirstCoverageChart();
										ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Coverage_by_specs"));
										row.add(chart);
									}
								} catch (Exception e) {}
							break;
							case 103:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 4) chart = ((RequirementDetailsPanel)parent).getCoverageReport().getTestChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getRequirementCoverageReport().getSecondCoverageChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getRequirementCoverageReport().getSecondCoverageChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Coverage_by_tests"));
									row.add(chart);
								} catch (Exception e) {}
							break;

							case 201:
								try {
									ChartPanel chart = null;
									// Ids 201 to 203 accept only node types 3 and 1; a requirement
									// details parent with node type 4 leaves chart null.
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getRequirementsReport().getPerStatusChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getRequirementsReport().getPerStatusChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Requirements_per_status"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 202:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getRequirementsReport().getPerPriorityChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getRequirementsReport().getPerPriorityChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Requirements_per_priority"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 203:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getRequirementsReport().getPerRiskChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getRequirementsReport().getPerRiskChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Requirements_per_risk"));
									row.add(chart);
								} catch (Exception e) {}
							break;
						}
						break;
					// Type 5 handles three ids: 103 for coverage by tests, and 221 and 222 for the
					// specifications report.
					case 5: 
						switch (chartId) { 
							case 103:
								try {
									ChartPanel chart = null;
									// Node type 5 reads the chart panel of an ItemDetailPanel's
									// coverage panel; folder and root parents read the first chart
									// of their specification coverage report instead.
									if (trackNode.getType() == 5) chart = ((ItemDetailPanel)parent).getCoveragePanel().getChartPanel();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getSpecificationCoverageReport().getFirstCoverageChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getSpecificationCoverageReport().getFirstCoverageChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Coverage_by_tests"));
									row.add(chart);
								} catch (Exception e) {}
							break;

							case 221:
								try {
									ChartPanel chart = null;
									// As with the requirements report, only node types 3 and 1
									// fetch a chart.
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getSpecificationsReport().getPerStatusChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getSpecificationsReport().getPerStatusChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Specifications_per_status"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 222:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getSpecificationsReport().getPerPriorityChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getSpecificationsReport().getPerPriorityChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Specifications_per_priority"));
									row.add(chart);
								} catch (Exception e) {}
							break;
						}
						break;
					// Type 7 maps node type 3 to FolderDetailsPanel, 2 to CategoryPanel and 1 to
					// RootNodeTabPanel for every id that tests the node type. Each time it reads
					// the same-named report from whichever class applies.
					case 7: 
						switch (chartId) { 
							// UNIT TESTS
							case 111:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getProgressReport().getTestProgressChart();
									else if (trackNode.getType() == 2) chart = ((CategoryPanel)parent).getProgressReport().getTestProgressChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getProgressReport().getTestProgressChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Test_results_progress"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 112:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getProgressReport().getTestProgressBreakoutChart();
									else if (trackNode.getType() == 2) chart = ((CategoryPanel)parent).getProgressReport().getTestProgressBreakoutChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getProgressReport().getTestProgressBreakoutChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Test_results_progress_breakout"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 113:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getProgressReport().getTestProgressLatestChart();
									else if (trackNode.getType() == 2) chart = ((CategoryPanel)parent).getProgressReport().getTestProgressLatestChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getProgressReport().getTestProgressLatestChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Test_results_progress_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 114:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getProgressReport().getTestcaseProgressChart();
									else if (trackNode.getType() == 2) chart = ((CategoryPanel)parent).getProgressReport().getTestcaseProgressChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getProgressReport().getTestcaseProgressChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Testcase_results_progress"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 115:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getProgressReport().getTestcaseProgressBreakoutChart();
									else if (trackNode.getType() == 2) chart = ((CategoryPanel)parent).getProgressReport().getTestcaseProgressBreakoutChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getProgressReport().getTestcaseProgressBreakoutChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Testcase_results_progress_breakout"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 116:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getProgressReport().getTestcaseProgressLatestChart();
									else if (trackNode.getType() == 2) chart = ((CategoryPanel)parent).getProgressReport().getTestcaseProgressLatestChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getProgressReport().getTestcaseProgressLatestChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Testcase_results_progress_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 117:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getTestResultsReport().getResultsChart();
									else if (trackNode.getType() == 2) chart = ((CategoryPanel)parent).getTestResultsReport().getResultsChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getTestResultsReport().getResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Test_results_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 118:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getTestcaseResultsReport().getResultsChart();
									else if (trackNode.getType() == 2) chart = ((CategoryPanel)parent).getTestcaseResultsReport().getResultsChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getTestcaseResultsReport().getResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Testcase_results_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 119:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getStepResultsReport().getStepResultsChart();
									else if (trackNode.getType() == 2) chart = ((CategoryPanel)parent).getStepResultsReport().getStepResultsChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getStepResultsReport().getStepResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Step_results_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 239:
								try {
									ChartPanel chart = null;
									// Ids 239 to 242 read the tests report's per-status, per-type,
									// per-priority and per-testcase-number charts.
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getTestsReport().getPerStatusChart();
									else if (trackNode.getType() == 2) chart = ((CategoryPanel)parent).getTestsReport().getPerStatusChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getTestsReport().getPerStatusChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Tests_per_status"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 240:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getTestsReport().getPerTypeChart();
									else if (trackNode.getType() == 2) chart = ((CategoryPanel)parent).getTestsReport().getPerTypeChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getTestsReport().getPerTypeChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Tests_per_type"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 241:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getTestsReport().getPerPriorityChart();
									else if (trackNode.getType() == 2) chart = ((CategoryPanel)parent).getTestsReport().getPerPriorityChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getTestsReport().getPerPriorityChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Tests_per_priority"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 242:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getTestsReport().getPerTestcaseNumberChart();
									else if (trackNode.getType() == 2) chart = ((CategoryPanel)parent).getTestsReport().getPerTestcaseNumberChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getTestsReport().getPerTestcaseNumberChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Tests_per_testcase_number"));
									row.add(chart);
								} catch (Exception e) {}
							break;

							case 321:
								try {
									// Ids 321, 322, 331 and 332 cast the parent to CategoryPanel
									// without testing the node type and add the statistics
									// report's panel as returned, with no title set here. Any
									// other parent class makes the cast throw, and the catch skips
									// the chart.
									row.add(((CategoryPanel)parent).getStatisticsReport().getDevelopedChartPanel());
								} catch (Exception e) {}
							break;
							case 322:
								try {
									row.add(((CategoryPanel)parent).getStatisticsReport().getDevelopedPercentageChartPanel());
								} catch (Exception e) {}
							break;
							case 323:
								try {
									ChartPanel chart = null;
									// Ids 323 and 333 use the usual three-way mapping but add the
									// tests report's chart without setting a title.
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getTestsReport().getChart323();
									else if (trackNode.getType() == 2) chart = ((CategoryPanel)parent).getTestsReport().getChart323();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getTestsReport().getChart323();
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 331:
								try {
									row.add(((CategoryPanel)parent).getStatisticsReport().getAuthoredChartPanel());
								} catch (Exception e) {}
							break;
							case 332:
								try {
									row.add(((CategoryPanel)parent).getStatisticsReport().getAuthoredPercentageChartPanel());
								} catch (Exception e) {}
							break;
							case 333:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getTestsReport().getChart333();
									else if (trackNode.getType() == 2) chart = ((CategoryPanel)parent).getTestsReport().getChart333();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getTestsReport().getChart333();
									row.add(chart);
								} catch (Exception e) {}
							break;
						}
						break;
					// Type 8 adds node types 8 (CampaignResultsPanel) and 9 (Campaign) to the
					// mapping. The node types each id accepts vary: 107 and 108 take 8 and 9; 111
					// to 116 and 125 to 128 take 3, 8 and 1; 117 to 119 take all four.
					case 8: 
						switch (chartId) { 
							// REQUIREMENT
							case 107:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 8) chart = ((CampaignResultsPanel)parent).getRequirementResultsReport().getLatestResultsChart();
									else if (trackNode.getType() == 9) chart = ((Campaign)parent).getRequirementResultsReport().getLatestResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Requirement_results_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 108:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 8) chart = ((CampaignResultsPanel)parent).getSpecificationResultsReport().getLatestResultsChart();
									else if (trackNode.getType() == 9) chart = ((Campaign)parent).getSpecificationResultsReport().getLatestResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Specification_results_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;

							// UNIT TESTS
							case 111:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getProgressReport().getTestProgressChart();
									else if (trackNode.getType() == 8) chart = ((CampaignResultsPanel)parent).getProgressReport().getTestProgressChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getProgressReport().getTestProgressChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Test_results_progress"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 112:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getProgressReport().getTestProgressBreakoutChart();
									else if (trackNode.getType() == 8) chart = ((CampaignResultsPanel)parent).getProgressReport().getTestProgressBreakoutChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getProgressReport().getTestProgressBreakoutChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Test_results_progress_breakout"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 113:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getProgressReport().getTestProgressLatestChart();
									else if (trackNode.getType() == 8) chart = ((CampaignResultsPanel)parent).getProgressReport().getTestProgressLatestChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getProgressReport().getTestProgressLatestChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Test_results_progress_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 114:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getProgressReport().getTestcaseProgressChart();
									else if (trackNode.getType() == 8) chart = ((CampaignResultsPanel)parent).getProgressReport().getTestcaseProgressChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getProgressReport().getTestcaseProgressChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Testcase_results_progress"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 115:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getProgressReport().getTestcaseProgressBreakoutChart();
									else if (trackNode.getType() == 8) chart = ((CampaignResultsPanel)parent).getProgressReport().getTestcaseProgressBreakoutChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getProgressReport().getTestcaseProgressBreakoutChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Testcase_results_progress_breakout"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 116:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getProgressReport().getTestcaseProgressLatestChart();
									else if (trackNode.getType() == 8) chart = ((CampaignResultsPanel)parent).getProgressReport().getTestcaseProgressLatestChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getProgressReport().getTestcaseProgressLatestChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Testcase_results_progress_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 117:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getTestResultsReport().getResultsChart();
									else if (trackNode.getType() == 8) chart = ((CampaignResultsPanel)parent).getTestResultsReport().getResultsChart();
									else if (trackNode.getType() == 9) chart = ((Campaign)parent).getTestResultsReport().getResultsChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getTestResultsReport().getResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Test_results_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 118:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getTestcaseResultsReport().getResultsChart();
									else if (trackNode.getType() == 8) chart = ((CampaignResultsPanel)parent).getTestcaseResultsReport().getResultsChart();
									else if (trackNode.getType() == 9) chart = ((Campaign)parent).getTestcaseResultsReport().getResultsChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getTestcaseResultsReport().getResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Testcase_results_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 119:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getStepResultsReport().getStepResultsChart();
									else if (trackNode.getType() == 8) chart = ((CampaignResultsPanel)parent).getStepResultsReport().getStepResultsChart();
									else if (trackNode.getType() == 9) chart = ((Campaign)parent).getStepResultsReport().getStepResultsChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getStepResultsReport().getStepResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Step_results_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 120:
								try {
									// Ids 120 to 123 read directly from a Campaign parent, with no
									// report object in between and no node type test.
									ChartPanel chart = ((Campaign)parent).getTestResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Session_test_results"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 121:
								try {
									ChartPanel chart = ((Campaign)parent).getTestcaseResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Session_testcase_results"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 122:
								try {
									ChartPanel chart = ((Campaign)parent).getTestsResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Session_test_results_sut"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 123:
								try {
									ChartPanel chart = ((Campaign)parent).getTestcasesResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Session_testcase_results_sut"));
									row.add(chart);
								} catch (Exception e) {}
							break;

							case 125:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getAllResultsReport().getResultsPerSessionChart();
									else if (trackNode.getType() == 8) chart = ((CampaignResultsPanel)parent).getAllResultsReport().getResultsPerSessionChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getAllResultsReport().getResultsPerSessionChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.All_testcases_results_per_session"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 126:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getAllResultsReport().getResultsPerDayChart();
									else if (trackNode.getType() == 8) chart = ((CampaignResultsPanel)parent).getAllResultsReport().getResultsPerDayChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getAllResultsReport().getResultsPerDayChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.All_testcases_results_per_day"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 127:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getAllResultsReport().getAllTestsResultsChart();
									else if (trackNode.getType() == 8) chart = ((CampaignResultsPanel)parent).getAllResultsReport().getAllTestsResultsChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getAllResultsReport().getAllTestsResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.All_tests_results"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 128:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getAllResultsReport().getAllTestcasesResultsChart();
									else if (trackNode.getType() == 8) chart = ((CampaignResultsPanel)parent).getAllResultsReport().getAllTestcasesResultsChart();
									else if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getAllResultsReport().getAllTestcasesResultsChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.All_testcases_results"));
									row.add(chart);
								} catch (Exception e) {}
							break;

							case 251:
								try {
									// The exploratory session charts, 251 to 257, are read only
									// from a FolderDetailsPanel parent; any other parent makes the
									// cast throw and the chart is skipped.
									ChartPanel chart = ((FolderDetailsPanel)parent).getExploratorySessionsReport().getTimeSpentChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Exploratorysession_time_spent"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 252:
								try {
									ChartPanel chart = ((FolderDetailsPanel)parent).getExploratorySessionsReport().getAverageTimeSpentChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Exploratorysession_time_spent_average"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 253:
								try {
									ChartPanel chart = ((FolderDetailsPanel)parent).getExploratorySessionsReport().getDefectsPerSessionChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Exploratorysession_defects_per_exploratorysession"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 254:
								try {
									ChartPanel chart = ((FolderDetailsPanel)parent).getExploratorySessionsReport().getDefectsPerTesterChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Exploratorysession_defects_per_tester"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 255:
								try {
									ChartPanel chart = ((FolderDetailsPanel)parent).getExploratorySessionsReport().getSessionsPerSutChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Exploratorysession_exploratorysession_per_sut"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 256:
								try {
									ChartPanel chart = ((FolderDetailsPanel)parent).getExploratorySessionsReport().getSessionsPerPriorityChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Exploratorysession_exploratorysession_per_priority"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 257:
								try {
									ChartPanel chart = ((FolderDetailsPanel)parent).getExploratorySessionsReport().getSessionsPerTesterChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Exploratorysession_exploratorysession_per_tester"));
									row.add(chart);
								} catch (Exception e) {}
							break;
						}
						break;
					// Type 9 tests node type 1 before 3, mapping them to RootNodeTabPanel and
					// FolderDetailsPanel. Defect charts here come from the parent's own defects
					// report, with no rebuild step as under type 2.
					case 9: 
						switch (chartId) { 
							// DEFECTS
							case 131:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getDefectsReport().getDefectsPerStatusChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getDefectsReport().getDefectsPerStatusChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Defects_per_status"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 132:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getDefectsReport().getDefectsPerSeverityChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getDefectsReport().getDefectsPerSeverityChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Defects_per_severity"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 133:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getDefectsReport().getDefectsPerPriorityChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getDefectsReport().getDefectsPerPriorityChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Defects_per_priority"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 141:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getDefectsReport().getSeverityPerStatusChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getDefectsReport().getSeverityPerStatusChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Severity_per_status"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 142:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getDefectsReport().getPriorityPerStatusChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getDefectsReport().getPriorityPerStatusChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Priority_per_status"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 151:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getDefectsReport().getStatusPerAssigneeChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getDefectsReport().getStatusPerAssigneeChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Status_per_assignedto"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 152:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getDefectsReport().getSeverityPerAssigneeChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getDefectsReport().getSeverityPerAssigneeChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Severity_per_assignedto"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 153:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getDefectsReport().getPriorityPerAssigneeChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getDefectsReport().getPriorityPerAssigneeChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Priority_per_assignedto"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 154:
								try {
									// The age charts 154 to 156 here read only from a
									// RootNodeTabPanel and are added without a title; a folder
									// parent makes the cast throw and the chart is skipped.
									row.add(((RootNodeTabPanel)parent).getDefectsReport().getStatusPerAgeChartPanel());
								} catch (Exception e) {}
							break;
							case 155:
								try {
									row.add(((RootNodeTabPanel)parent).getDefectsReport().getSeverityPerAgeChartPanel());
								} catch (Exception e) {}
							break;
							case 156:
								try {
									row.add(((RootNodeTabPanel)parent).getDefectsReport().getPriorityPerAgeChartPanel());
								} catch (Exception e) {}
							break;

							case 160:
								try {
									ChartPanel chart = null;
									// Ids 160 to 191 read the active defects report. Status,
									// severity and priority each have a progress chart, a breakout
									// chart and a pie chart, followed by the bug and change
									// resolution-rate charts.
									if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getActiveDefectsReport().getActiveStatusChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getActiveDefectsReport().getActiveStatusChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Active_defects_status_progress"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 161:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getActiveDefectsReport().getStatusProgressBreakoutChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getActiveDefectsReport().getStatusProgressBreakoutChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Active_defects_status_progress_breakout"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 162:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getActiveDefectsReport().getActiveStatusPieChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getActiveDefectsReport().getActiveStatusPieChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Active_defects_status_progress_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 170:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getActiveDefectsReport().getActiveSeverityChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getActiveDefectsReport().getActiveSeverityChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Active_defects_severity_progress"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 171:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getActiveDefectsReport().getSeverityProgressBreakoutChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getActiveDefectsReport().getSeverityProgressBreakoutChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Active_defects_severity_progress_breakout"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 172:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getActiveDefectsReport().getActiveSeverityPieChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getActiveDefectsReport().getActiveSeverityPieChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Active_defects_severity_progress_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 180:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getActiveDefectsReport().getActivePriorityChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getActiveDefectsReport().getActivePriorityChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Active_defects_priority_progress"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 181:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getActiveDefectsReport().getPriorityProgressBreakoutChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getActiveDefectsReport().getPriorityProgressBreakoutChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Active_defects_priority_progress_breakout"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 182:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getActiveDefectsReport().getActivePriorityPieChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getActiveDefectsReport().getActivePriorityPieChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Active_defects_priority_progress_latest"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 190:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getActiveDefectsReport().getBugResolutionRatesChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getActiveDefectsReport().getBugResolutionRatesChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Active_defects_resolution_rates_bugs"));
									row.add(chart);
								} catch (Exception e) {}
							break;
							case 191:
								try {
									ChartPanel chart = null;
									if (trackNode.getType() == 1) chart = ((RootNodeTabPanel)parent).getActiveDefectsReport().getChangeResolutionRatesChart();
									else if (trackNode.getType() == 3) chart = ((FolderDetailsPanel)parent).getActiveDefectsReport().getChangeResolutionRatesChart();
									ReportChartBuilder.setPanelTitle(chart, AppSettings.localization.getTerm("report.Active_defects_resolution_rates_changes"));
									row.add(chart);
								} catch (Exception e) {}
							break;
						}
						break;
				}
			}

			// Adds the last row once the final node has been handled, unless that node was
			// new_line, which already added its row and left only a fresh empty one. Example with
			// chart, new_line, chart: the first row is added at i = 1 and the second at i = 2.
			// With chart, new_line, the empty second row is never added. A one-element list
			// holding a chart adds firstRow here.
			if (i == nodes.getLength()-1 && !nodeName.equals("new_line")) {
				container.add(row);
			}
		}
		// The container holds only rows, never charts directly, and it is added to content by the
		// constructor.
		return container;
	}

	/**
	 * Returns the FilterPanel whose toolbar sits in the header, so changes made through it show on
	 * screen.
	 */
	public FilterPanel getTrackView() {
		return trackView;
	}

	/**
	 * Value fixed by the constructor.
	 */
	public int getDepth() {
		return depth;
	}

	/**
	 * Returns the value from the constructor or from the latest setLevel call.
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * Only replaces the stored value; the header and chart rows built in the constructor are not
	 * rebuilt.
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Returns the tree model given to the constructor.
	 */
	public DashboardTrackTreeContainer getGuiModel() {
		return guiModel;
	}

}
