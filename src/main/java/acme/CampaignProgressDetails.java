/*
 * Builds a scrollable Swing panel that shows how a test campaign is progressing. Each category
 * gets a tab. Inside it, each agent group gets a sub-tab holding a combined JFreeChart (result and
 * status levels above cumulative result percentages) and statistics tables. Below all of this sit
 * monitored-server tabs and the global statistics tables. The charts are fed through parallel
 * Vectors indexed first by category i and then by group j, all filled by the constructor in the
 * order the model returns them; updateStatistics, loadHistory, updateLatestValues and
 * refreshTables rely on that order staying the same. Live data comes from ServiceLocator's reader
 * through per-key timestamp cursors, while refreshMonitoredServers runs a three-state loop per
 * server that builds its CPU, process and storage charts once the first samples arrive.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.general.SeriesException;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CampaignProgressDetails extends ResultsTabsPanel implements IConstantsResults, IConstantsStyle
{
	//
	private final static Dimension chartSize						= new CDimension(AppSettings.scaleX, 650, 230);
	/**
	 * Preferred size of the "initializing..." placeholder shown in a server tab until its charts
	 * are built.
	 */
	private final static Dimension serverTabSize					= new CDimension(AppSettings.scaleX, 1, 167);
	/**
	 * Preferred size of each CPU, process and storage chart of a monitored server.
	 */
	private final static Dimension chartSmallSize					= new CDimension(AppSettings.scaleX, 1, 135);
	//
	private final SessionResultsPanel session;
	/**
	 * Session id taken from the model; every reader call receives it as a string.
	 */
	private final int campaignId;
	private final TreeFactory model;
	/**
	 * Session-wide statistics; loadHistory sets their start time and the two global tables display
	 * their values.
	 */
	private final ExecutionStatistics globalStats;
	/**
	 * Outer tabbed pane with one tab per category; the constructor declares a local per-category
	 * pane with the same name, so this field is reached there only through this.agentTabs.
	 */
	private final JTabbedPane agentTabs;
	private final JPanel globalPanel;
	// secondary cursors used for statuses
	private final HashMap secondaryCursors;
	// primary cursors used for results
	private final HashMap primaryCursors;
	// collections, series (TimeSeries), values and tables
	// -> agent results
	protected Vector categoryCollections, agentSeries, resultCollections, notExecutedSeries, notExecutableSeries, successSeries, failureSeries, indefiniteSeries, combinedPlots, agentResultTables;
	// -> agent statistics
	protected Vector agentStatTables, agentStatValues, agentTimeTables, agentTimeStatTables, agentTimeValues, agentPercentTables;
	// -> category statistics
	protected Vector categoryStatTitles, categoryStatValues, categoryStatTables, categoryTimeTitles, categoryTimeValues, categoryTimeTables;
	// -> global statistics
	protected ColumnSpec[] globalTitles;
	/**
	 * Rows of the global elapsed-time table; the constructor later declares a local JPanel with
	 * the same name, so the field is only assigned before that point.
	 */
	protected Object[][] globalValues;
	protected DataTablePanel globalTable;
	protected ColumnSpec[] globalTimeTitles;
	protected Object[][] globalTimeValues;
	protected DataTablePanel globalTimeTable;
	// monitored servers
	protected JTabbedPane serverTabs;
	// monitored servers (next batch fetch cursor)
	private final HashMap serverLastCursors;
	// monitored servers session data + chart series
	protected Vector monitoredServerIds, monitoredServerNames, monitoredServerStates, monitorIds, cpuNames, processNames, storageNames, cpuCollections, cpuSeries, processCollections, processSeries, storageCollections, storageSeries, cpuSeriesByName, processSeriesByName, storageSeriesByName, unusedSeries;

	/**
	 * NodeSelectionSource per category; reassigned from the model by updateStatistics and
	 * loadHistory, while refreshTables and updateLatestValues use whatever list was fetched last.
	 */
	Vector agentGroups;
	/**
	 * ParamContainer per category, read by the same index i as agentGroups, so it needs at least
	 * as many entries.
	 */
	Vector categories;
	/**
	 * Agent charts keyed by "categoryIndex_groupId", exposed through getCharts.
	 */
	protected Hashtable statCharts;

	// one day ago
	long startTime = CCalendarUtils.getCurrentTimeMillis() - 86400000L;

	/**
	* Builds the campaign progress details panel.
	*
	* @param treeModel TreeFactory
	* @param session SessionResultsPanel
	* @param replay boolean
	*/
	public CampaignProgressDetails(final TreeFactory treeModel, final SessionResultsPanel session, final boolean replay)
	{
		// Trace level 1 records whether construction runs on the Swing event thread, which matters
		// because the constructor creates and lays out Swing components.
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[campaign det  ]  ", "starting global test campaign...");
		CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[campaign det  ]  ", "==> CSessionProgressDetails running from EDT: " + SwingUtilities.isEventDispatchThread());

		// models
		model = treeModel;
		// The global tables built near the end of the constructor read their values from this
		// object.
		globalStats = treeModel.getSessionData();
		this.session = session;
		campaignId = model.getSessionId();

		// cursors
		secondaryCursors = new HashMap();
		primaryCursors = new HashMap();

		// vectors
		agentSeries = new Vector();
		// Each outer Vector gets one inner Vector per category in the loop below, and each inner
		// Vector gets one element per agent group, so element [i][j] of every Vector belongs to
		// the same group.
		categoryCollections = new Vector();
		notExecutedSeries = new Vector();
		notExecutableSeries = new Vector();
		successSeries = new Vector();
		failureSeries = new Vector();
		indefiniteSeries = new Vector();
		resultCollections = new Vector();
		combinedPlots = new Vector();
		agentResultTables = new Vector();
		agentStatTables = new Vector();
		agentStatValues = new Vector();
		agentTimeTables = new Vector();
		agentTimeStatTables = new Vector();
		agentTimeValues = new Vector();
		agentPercentTables = new Vector();
		categoryStatTitles = new Vector();
		categoryStatValues = new Vector();
		categoryStatTables = new Vector();
		categoryTimeTitles = new Vector();
		categoryTimeValues = new Vector();
		categoryTimeTables = new Vector();
		// -> monitored servers
		monitoredServerIds = new Vector();
		monitoredServerNames = new Vector();
		monitoredServerStates = new Vector();
		monitorIds = new Vector();
		cpuNames = new Vector();
		processNames = new Vector();
		storageNames = new Vector();
		cpuCollections = new Vector();
		cpuSeries = new Vector();
		processCollections = new Vector();
		processSeries = new Vector();
		storageCollections = new Vector();
		storageSeries = new Vector();
		cpuSeriesByName = new Vector();
		processSeriesByName = new Vector();
		storageSeriesByName = new Vector();
		unusedSeries = new Vector();

		// hashtables
		statCharts = new Hashtable();

		// helpers
		final CThreadState state = treeModel.getThreadState();
		ChartPanel chartPanel;
		JFreeChart chart;

		// agent tabs
		agentTabs = new JTabbedPane();
		// Border insets use 4 pixels times scaleX, so a scale of 1.5 gives 6-pixel margins.
		agentTabs.setBackground(COLOR_PROGRESSDETAILS_AGENT);
		agentTabs.setBorder(BorderFactory.createEmptyBorder((int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX)));

		// agent/user (ugroup/umask) vectors
		agentGroups = treeModel.getCategoryThreads();
		// Category i of this list describes the agent groups held in entry i of agentGroups.
		categories = treeModel.getCategorySessions();

		// local objects : 1 per category
		for(int i = 0; i < agentGroups.size(); i++)
		{
			final NodeSelectionSource agentGroup = (NodeSelectionSource)agentGroups.get(i);
			final ParamContainer category = (ParamContainer)categories.get(i);
			// A count of -1 marks a category that is not a single indexed category; its tab name
			// is then built from its rows joined by CConversionUtils.
			final int categoryIndex = category.getCount();

			String categoryName = category.getLabel();
			if(categoryIndex == -1)
			{
				categoryName = CConversionUtils.vectorToDelimitedString(category.getRows());
			}

			// The order of these adds fixes index i for every later lookup, so a category skipped
			// here would shift all the others.
			agentSeries.add(new Vector());
			categoryCollections.add(new Vector());
			notExecutedSeries.add(new Vector());
			notExecutableSeries.add(new Vector());
			successSeries.add(new Vector());
			failureSeries.add(new Vector());
			indefiniteSeries.add(new Vector());
			resultCollections.add(new Vector());
			combinedPlots.add(new Vector());
			agentResultTables.add(new Vector());
			agentStatTables.add(new Vector());
			agentStatValues.add(new Vector());
			agentTimeTables.add(new Vector());
			agentTimeStatTables.add(new Vector());
			agentTimeValues.add(new Vector());
			agentPercentTables.add(new Vector());
			// Category statistics tables share their column and row arrays with the Vectors;
			// refreshTables only fires change events, so they redisplay the objects stored in
			// these arrays.
			categoryStatTitles.add(createCategoryColumns(AppSettings.localization.getTerm("label.Category_statistics")));
			categoryStatValues.add(buildElapsedRows(category));
			categoryStatTables.add(new DataTablePanel(null, (ColumnSpec[])categoryStatTitles.get(i), (Object[][])categoryStatValues.get(i)));
			((DataTablePanel)categoryStatTables.get(i)).getPanel().setBackground(COLOR_PROGRESSDETAILS_CATEGORY);
			categoryTimeTitles.add(createResultColumns());
			categoryTimeValues.add(buildResultRows(category));
			categoryTimeTables.add(new DataTablePanel(null, (ColumnSpec[])categoryTimeTitles.get(i), (Object[][])categoryTimeValues.get(i)));
			((DataTablePanel)categoryTimeTables.get(i)).getPanel().setBackground(COLOR_PROGRESSDETAILS_CATEGORY);

			// agent tabs/tables (1 per agent of same category)
			final JTabbedPane agentTabs = new JTabbedPane();
			agentTabs.setBorder(BorderFactory.createEmptyBorder((int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX)));

			// sub-sets of instances (~ groups)
			final Vector instances = agentGroup.getSelectedIds();
			// Entry j of counts describes the same group as entry j of instances; both are read by
			// j.
			final Vector counts = agentGroup.getInstanceCounts();

			for(int j = 0; j < instances.size(); j++)
			{
				final ItemSnapshot instance_ = (ItemSnapshot)instances.get(j);
				final LabeledItem2 count_ = (LabeledItem2)counts.get(j);
				// The group label becomes the name of the status series, the tab title and the
				// tooltip.
				final String groupName = count_.getLabel();
				// The group id forms the second part of the statCharts key.
				final int id = count_.getId();

				// series (1 per agent)
				((Vector)agentSeries.get(i)).add(new TimeSeries(groupName, Millisecond.class));
				((Vector)categoryCollections.get(i)).add(new TimeSeriesCollection((TimeSeries)((Vector)agentSeries.get(i)).get(j)));

				// renderers
				final XYPlot statusSubplot = new XYPlot((TimeSeriesCollection)((Vector)categoryCollections.get(i)).get(j), null, createStatusAxis("Results"), createImageRenderer((TimeSeriesCollection)((Vector)categoryCollections.get(i)).get(j)));
				// The status subplot draws the group's agentSeries entry with image items on a
				// fixed 0-to-9 axis from createStatusAxis.
				statusSubplot.setBackgroundPaint(COLOR_TABLE_DARKLINE_BG);
				statusSubplot.setDomainGridlinePaint(COLOR_EXTREMELY_LIGHT_GREY);
				statusSubplot.setRangeGridlinePaint(COLOR_EXTREMELY_LIGHT_GREY);
				// Adds labelled lines at every level from 0 to 9 and a shaded band behind the
				// status levels 5 to 9.
				this.addStatusMarkers(statusSubplot);
				((Vector)notExecutableSeries.get(i)).add(new TimeSeries(AppSettings.localization.getTerm("label.Not_executable"), Millisecond.class));
				((Vector)notExecutedSeries.get(i)).add(new TimeSeries(AppSettings.localization.getTerm("label.Not_executed"), Millisecond.class));
				((Vector)successSeries.get(i)).add(new TimeSeries(AppSettings.localization.getTerm("label.Success"), Millisecond.class));
				((Vector)failureSeries.get(i)).add(new TimeSeries(AppSettings.localization.getTerm("label.Failure"), Millisecond.class));
				((Vector)indefiniteSeries.get(i)).add(new TimeSeries(AppSettings.localization.getTerm("label.Indefinite"), Millisecond.class));

				// collections
				((Vector)resultCollections.get(i)).add(new TimeSeriesCollection());
				((TimeSeriesCollection)((Vector)resultCollections.get(i)).get(j)).addSeries((TimeSeries)((Vector)notExecutableSeries.get(i)).get(j));
				((TimeSeriesCollection)((Vector)resultCollections.get(i)).get(j)).addSeries((TimeSeries)((Vector)notExecutedSeries.get(i)).get(j));
				((TimeSeriesCollection)((Vector)resultCollections.get(i)).get(j)).addSeries((TimeSeries)((Vector)successSeries.get(i)).get(j));
				((TimeSeriesCollection)((Vector)resultCollections.get(i)).get(j)).addSeries((TimeSeries)((Vector)failureSeries.get(i)).get(j));
				((TimeSeriesCollection)((Vector)resultCollections.get(i)).get(j)).addSeries((TimeSeries)((Vector)indefiniteSeries.get(i)).get(j));

				// renderers
				final XYPlot resultSuplot = new XYPlot((TimeSeriesCollection)((Vector)resultCollections.get(i)).get(j), null, createPercentAxis("Results %"), createLineRenderer());
				// The result subplot plots the five percentage series in the order not executable,
				// not executed, success, failure, indefinite, on a fixed 0-to-100 axis.
				resultSuplot.setDomainGridlinePaint(COLOR_EXTREMELY_LIGHT_GREY);
				resultSuplot.setRangeGridlinePaint(COLOR_EXTREMELY_LIGHT_GREY);

				// One DateAxis is shared by both subplots through CombinedDomainXYPlot, so status
				// points and percentage lines line up in time.
				final ValueAxis timeAxis = new DateAxis("Time");
				timeAxis.setAutoRange(true);
				timeAxis.setTickLabelPaint(IConstantsStyle.COLOR_VERY_DARK_GREY);
				timeAxis.setLabelPaint(IConstantsStyle.COLOR_VERY_DARK_GREY);
				timeAxis.setTickLabelFont(AppSettings.chartLabelsFont);
				timeAxis.setLabelFont(AppSettings.chartLabelsFont);

				((Vector)combinedPlots.get(i)).add(new CombinedDomainXYPlot(timeAxis));
				((CombinedDomainXYPlot)((Vector)combinedPlots.get(i)).get(j)).add(statusSubplot);
				((CombinedDomainXYPlot)((Vector)combinedPlots.get(i)).get(j)).add(resultSuplot);

				// The same chart object is stored in statCharts after the panels are built.
				chart = new JFreeChart("", (CombinedDomainXYPlot)((Vector)combinedPlots.get(i)).get(j));

				chart.setAntiAlias(true);
				chart.setBackgroundPaint(COLOR_PROGRESSDETAILS_AGENT);
				chartPanel = new ChartPanel(chart, true);
				// Setting the draw bounds to 0 and Integer.MAX_VALUE makes ChartPanel render at
				// the panel's real size instead of scaling a fixed-size drawing.
				chartPanel.setMinimumDrawWidth(0);
				chartPanel.setMaximumDrawWidth(Integer.MAX_VALUE);
				chartPanel.setMinimumDrawHeight(0);
				chartPanel.setMaximumDrawHeight(Integer.MAX_VALUE);
				// CDimension derives the preferred size from chartSize and scaleX.
				chartPanel.setPreferredSize(new CDimension(AppSettings.scaleX, chartSize));

				// One row per specification of the instance, filled by buildAgentRows in the same
				// column order.
				final ColumnSpec[] instanceColumns = createInstanceColumns();
				final Object[][] instanceValues = buildAgentRows(instance_);

				((Vector)agentResultTables.get(i)).add(new DataTablePanel(null, instanceColumns, instanceValues));
				((DataTablePanel)((Vector)agentResultTables.get(i)).get(j)).getPanel().setBackground(COLOR_PROGRESSDETAILS_AGENT);
				((Vector)agentStatTables.get(i)).add(createCategoryColumns(AppSettings.localization.getTerm("label.Agent_statistics")));
				((Vector)agentStatValues.get(i)).add(buildElapsedRows(count_));
				((Vector)agentTimeTables.get(i)).add(new DataTablePanel(null, (ColumnSpec[])((Vector)agentStatTables.get(i)).get(j), (Object[][])((Vector)agentStatValues.get(i)).get(j)));
				((DataTablePanel)((Vector)agentTimeTables.get(i)).get(j)).getPanel().setBackground(COLOR_PROGRESSDETAILS_AGENT);
				((Vector)agentTimeStatTables.get(i)).add(createResultColumns());
				((Vector)agentTimeValues.get(i)).add(buildResultRows(count_));
				((Vector)agentPercentTables.get(i)).add(new DataTablePanel(null, (ColumnSpec[])((Vector)agentTimeStatTables.get(i)).get(j), (Object[][])((Vector)agentTimeValues.get(i)).get(j)));
				((DataTablePanel)((Vector)agentPercentTables.get(i)).get(j)).getPanel().setBackground(COLOR_PROGRESSDETAILS_AGENT);

				// Two equal columns with a 10-pixel gap: elapsed-time statistics on the left,
				// result counts and percentages on the right.
				final JPanel agentValues = new JPanel(new GridLayout(0, 2, 10, 0));
				agentValues.setBackground(COLOR_PROGRESSDETAILS_AGENT);
				agentValues.add(((DataTablePanel)((Vector)agentTimeTables.get(i)).get(j)).getPanel());
				agentValues.add(((DataTablePanel)((Vector)agentPercentTables.get(i)).get(j)).getPanel());

				// The instance table fills the centre and the two statistics tables sit below it.
				final JPanel agentPanel = new JPanel();
				agentPanel.setBackground(COLOR_PROGRESSDETAILS_AGENT);
				agentPanel.setBorder(BorderFactory.createEmptyBorder((int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX)));
				agentPanel.setLayout(new BorderLayout());
				agentPanel.add(((DataTablePanel)((Vector)agentResultTables.get(i)).get(j)).getPanel(), BorderLayout.CENTER);
				agentPanel.add(agentValues, BorderLayout.SOUTH);

				// Chart on top, tables underneath; this panel becomes the agent group's tab.
				final JPanel agentTabPanel = new JPanel(new BorderLayout());
				agentTabPanel.setBackground(COLOR_PROGRESSDETAILS_AGENT);
				agentTabPanel.setBorder(BorderFactory.createEmptyBorder((int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX)));
				agentTabPanel.add(chartPanel, BorderLayout.NORTH);
				agentTabPanel.add(agentPanel, BorderLayout.CENTER);
				// Tabs are added in j order, so tab position j matches element j of the Vectors.
				agentTabs.addTab(groupName, null, agentTabPanel, groupName);

				// chart keyed by category index and agent id
				statCharts.put(categoryIndex + "_" + id, chart);
			}

			// Category statistics tables shown under the agent tabs, with a larger 10-pixel top
			// margin.
			final JPanel categoryValues = new JPanel(new GridLayout(0, 2, 10, 0));
			categoryValues.setBackground(COLOR_PROGRESSDETAILS_CATEGORY);
			categoryValues.setBorder(BorderFactory.createEmptyBorder((int)(10f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX)));
			categoryValues.add(((DataTablePanel)categoryStatTables.get(i)).getPanel());
			categoryValues.add(((DataTablePanel)categoryTimeTables.get(i)).getPanel());

			final JPanel categoryPanel = new JPanel(new BorderLayout());
			categoryPanel.setBackground(COLOR_PROGRESSDETAILS_CATEGORY);
			categoryPanel.setBorder(BorderFactory.createEmptyBorder((int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX)));
			categoryPanel.add(agentTabs, BorderLayout.CENTER);
			categoryPanel.add(categoryValues, BorderLayout.SOUTH);
			// Uses the field explicitly, because the local pane of the same name is in scope here.
			this.agentTabs.addTab(categoryName, null, categoryPanel, categoryName);
		}

		// monitored servers
		serverLastCursors = new HashMap();
		// Without an agent node, no server is registered and the server pane stays empty.
		Node serverNode = session.getAgentNode();
		if(serverNode != null)
		{
			// Each matched "object" element needs "id" and "name" attributes; a non-numeric id
			// makes Integer.parseInt throw.
			final NodeList monitored = CXmlDocumentFactory.getNodeObjListFromXPath(serverNode, "object");

			for(int i = 0; i < monitored.getLength(); i++)
			{
				final Node object = monitored.item(i);
				final String objectId = object.getAttributes().getNamedItem("id").getNodeValue();

				// Index i here matches every other monitored-server Vector and the tab index in
				// serverTabs, which refreshMonitoredServers relies on.
				monitoredServerIds.add(Integer.parseInt(objectId));
				// The name becomes the server's tab title.
				monitoredServerNames.add(object.getAttributes().getNamedItem("name").getNodeValue());
				// ready for initialization
				monitoredServerStates.add((short)1);

				// system config monitor id
				final String monitorId = ServiceLocator.getReader().getMonitorId("" + campaignId, objectId);

				// The monitor id is what refreshMonitoredServers passes to getSequencedItems.
				monitorIds.add(Integer.parseInt(monitorId));
				// Name lists and series holders are created per server here, while the
				// TimeSeriesCollections are only sized when the server is first initialized.
				cpuNames.add(new Vector());
				processNames.add(new Vector());
				storageNames.add(new Vector());
				cpuSeries.add(new Vector());
				cpuSeriesByName.add(new Hashtable());
				processSeries.add(new Vector());
				processSeriesByName.add(new Hashtable());
				storageSeries.add(new Vector());
				storageSeriesByName.add(new Hashtable());
			}

			// Trace level 3 dumps the parallel server Vectors so their alignment can be checked.
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[campaign det  ]  ", "----------------------------------------------------------------------------");
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[campaign det  ]  ", "monitoredServerIdVector                 = " + monitoredServerIds);
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[campaign det  ]  ", "monitoredServerNameVector               = " + monitoredServerNames);
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[campaign det  ]  ", "monitoredServerInitializedVector        = " + monitoredServerStates);
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[campaign det  ]  ", "monitorIdVector                         = " + monitorIds);
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[campaign det  ]  ", "monitoredLineCpuLoadHashtableVector     = " + cpuSeriesByName);
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[campaign det  ]  ", "monitoredLineProcMemHashtableVector     = " + processSeriesByName);
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[campaign det  ]  ", "monitoredLineStorageUsedHashtableVector = " + storageSeriesByName);
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[campaign det  ]  ", "----------------------------------------------------------------------------");
		}

		// Holds one tab per monitored server.
		serverTabs = new JTabbedPane();
		serverTabs.setBorder(BorderFactory.createEmptyBorder((int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX)));

		// Each server starts with an "initializing..." placeholder, replaced at the same index
		// once its first samples are charted.
		for(int i = 0; i < monitoredServerIds.size(); i++)
		{
			final JPanel panel = new JPanel();
			panel.add(new JLabel("initializing..."));
			panel.setPreferredSize(serverTabSize);

			final JTabbedPane serverTabPanel = new JTabbedPane();
			serverTabPanel.setBorder(BorderFactory.createEmptyBorder((int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX)));
			// The inner tabbed pane shows the placeholder until its CPU, Processes and Storage
			// tabs are built.
			serverTabPanel.addTab("initializing...", null, panel, "");

			serverTabs.addTab((String)monitoredServerNames.get(i), null, serverTabPanel, "");
		}

		// global panel: statistics vertical split
		globalTitles = createCategoryColumns(AppSettings.localization.getTerm("label.Global_statistics"));
		// Assigns the field, because the local JPanel named globalValues is not declared until
		// below.
		globalValues = buildElapsedRows(globalStats);

		globalTable = new DataTablePanel(null, globalTitles, globalValues);

		globalTimeTitles = createResultColumns();
		// Five rows in the same order as buildResultRows defines them.
		globalTimeValues = buildResultRows(globalStats);

		globalTimeTable = new DataTablePanel(null, globalTimeTitles, globalTimeValues);

		// From here on globalValues means this local panel, not the field.
		final JPanel globalValues = new JPanel(new GridLayout(0, 2, 10, 0));
		globalValues.setBorder(BorderFactory.createEmptyBorder((int)(10f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX)));
		globalValues.add(globalTable.getPanel());
		globalValues.add(globalTimeTable.getPanel());

		globalPanel = new JPanel();
		globalPanel.setLayout(new BorderLayout());
		globalPanel.add(serverTabs, BorderLayout.CENTER);
		globalPanel.add(globalValues, BorderLayout.SOUTH);

		// In replay mode no timer is started, so nothing here polls the reader and charts only
		// change through explicit calls such as loadHistory.
		if(replay == false)
		{
			// start continuous chart updating timer
			CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[main          ]  ", "starting statistics consolidation update thread with a refresh rate of " + AppSettings.applicationConfigBackup.getTimeoutRealtimeProgressDetails() + " milliseconds...");
			// The delay comes from the configuration; the listener is attached after construction
			// because it receives the timer itself.
			final Timer timer = new Timer(AppSettings.applicationConfigBackup.getTimeoutRealtimeProgressDetails(), null);
			timer.addActionListener(new SessionProgressListener(this, state, timer, treeModel.isRunningLocally()));
			// javax.swing.Timer fires its listener on the Swing event thread.
			timer.start();
		}

		// Category tabs in the centre, server tabs and global tables at the bottom.
		final JPanel mainPanel = new JPanel(new BorderLayout());
		
		
		mainPanel.add(agentTabs, BorderLayout.CENTER);
		mainPanel.add(globalPanel , BorderLayout.SOUTH);
		
		// Wrapped in a scroll pane so tall content can be scrolled.
		core = new JPanel();
		core.setLayout(new BorderLayout());
		JScrollPane scrollPanel = new JScrollPane(mainPanel);
		core.add(scrollPanel, BorderLayout.CENTER);

		// Default upper bounds are 1024 by 960 pixels, scaled by scaleX.
		int maxWidth = (int)(1024f * AppSettings.scaleX);
		int maxHeight = (int)(960f * AppSettings.scaleX);

		// With showGrid set, the bounds follow the screen size minus 110 and 90 scaled pixels.
		if(AppSettings.showGrid)
		{
			// Get the Toolkit
			final Toolkit tk = Toolkit.getDefaultToolkit();
			// Get the screen size
			final Dimension d = tk.getScreenSize();
			maxWidth = (int)d.getWidth() - (int)(110f * AppSettings.scaleX);
			maxHeight = (int)d.getHeight() - (int)(90f * AppSettings.scaleX);
		}

		// This maximum size also caps the preferred size computed below.
		final Dimension d = new CDimension(AppSettings.scaleX, maxWidth, maxHeight);
		core.setMaximumSize(d);

		// The preferred size is the natural size plus margins of 20 and 110 pixels, capped by the
		// bounds; a natural width of 900 under a 1024 bound gives 920.
		maxWidth = Math.min((int)core.getPreferredSize().getWidth() + 20, maxWidth);
		maxHeight = Math.min((int)core.getPreferredSize().getHeight() + 110, maxHeight);
		final Dimension size = new CDimension(AppSettings.scaleX, maxWidth, maxHeight);
		core.setPreferredSize(size);
	}

	/**
	* Wrapper for real-time data update
	*/
	public void updateStatistics()
	{
		// Re-reads the lists on every call, so groups the model adds or removes are picked up, but
		// index i and j must still match the Vectors built by the constructor.
		agentGroups = model.getCategoryThreads();
		categories = model.getCategorySessions();

		// local objects : 1 per category
		for(int i = 0; i < agentGroups.size(); i++)
		{
			final NodeSelectionSource agentGroup = (NodeSelectionSource)agentGroups.get(i);
			final ParamContainer category = (ParamContainer)categories.get(i);

			// The index is handled as a string so a -1 category can be replaced by its joined
			// children for cursor keys and reader queries.
			String categoryIndex = "" + category.getCount();
			String categoryName = category.getLabel();

			// For a -1 category, the joined children form the index string and the joined rows
			// form the name.
			if(categoryIndex.equals("-1"))
			{
				categoryIndex = CConversionUtils.vectorToDelimitedString(category.getChildren());
				categoryName = CConversionUtils.vectorToDelimitedString(category.getRows());
			}

			// sub-sets of instances (~ groups)
			final Vector instances = agentGroup.getSelectedIds();
			// Entry j of counts describes the same group as entry j of instances.
			final Vector counts = agentGroup.getInstanceCounts();

			// One pass per agent group; all its results are plotted into the single status series
			// agentSeries[i][j].
			for(int j = 0; j < instances.size(); j++)
			{
				// get the latest status updates from server
				final ItemSnapshot instance_ = (ItemSnapshot)instances.get(j);
				final LabeledItem2 count_ = (LabeledItem2)counts.get(j);
				final int groupId = count_.getId();
				final String groupName = count_.getLabel();

				// execution time shift
				final long executionTimeShift = 0L;

				// The loop runs over the recipients but reads specifications by the same k, so
				// specifications needs at least as many entries.
				final Vector receivers = instance_.getRecipients();
				final Vector videos = instance_.getSpecifications();

				for(int k = 0; k < receivers.size(); k++)
				{
					final ResultsStats result = (ResultsStats)videos.get(k);
					// getTotal is used as the result id in both the cursor key and the reader
					// queries.
					final int resultId = result.getTotal();

					// For category 3, group 12 and result 0, the key is "3-12-0"; each combination
					// keeps its own two cursors.
					final String cursorId = categoryIndex + "-" + groupId + "-" + resultId;

					// A new key starts one day before the panel was built, so the first request
					// fetches up to a day of data.
					if(primaryCursors.get(cursorId) == null)
					{
						primaryCursors.put(cursorId, startTime);
					}

					if(secondaryCursors.get(cursorId) == null)
					{
						secondaryCursors.put(cursorId, startTime);
					}

					ItemBatch resultBatch = null;

					// Shows only the selected agent's data when the model asks for it, otherwise
					// queries the whole category; the cursor is passed as a string.
					if(model.isShowingOnlySelected())
					{
						resultBatch = ServiceLocator.getReader().getItemBatchByAgent("" + campaignId, "" + groupId, "" + resultId, "" + primaryCursors.get(cursorId));
					}
					else
					{
						resultBatch = ServiceLocator.getReader().getItemBatchByCategory("" + campaignId, categoryIndex, "" + groupId, "" + resultId, "" + primaryCursors.get(cursorId));
					}

					// set new values (result aggregates)
					result.setStats(ServiceLocator.getReader().getResultsStats("" + campaignId, categoryIndex, "" + groupId, "" + resultId));

					// process new result batch
					final ArrayList<SortKeyDescriptor> newValues = (ArrayList<SortKeyDescriptor>)resultBatch.getEntries();
					// Each entry carries a millisecond timestamp in key and a result code in code.
					for(SortKeyDescriptor newValue : newValues)
					{
						final long executionStartTime = newValue.key;
						final short executionTestResult = newValue.code;

						// The shift is zero, so points are placed at the execution start time
						// itself.
						final Millisecond seriesTime = new Millisecond(new Date(executionStartTime - executionTimeShift));

						// results
						this.addTestResult((TimeSeries)((Vector)agentSeries.get(i)).get(j), seriesTime, executionTestResult);
					}

					ItemBatch statusBatch = null;

					if(model.isShowingOnlySelected())
					{
						// Statuses use the secondary cursor and the "Since" variants of the batch
						// queries.
						statusBatch = ServiceLocator.getReader().getItemBatchByAgentSince("" + campaignId, "" + groupId, "" + resultId, "" + secondaryCursors.get(cursorId));
					}
					else
					{
						statusBatch = ServiceLocator.getReader().getItemBatchByCategorySince("" + campaignId, "" + categoryIndex, "" + groupId, "" + resultId, "" + secondaryCursors.get(cursorId));
					}

					// process new status batch
					final ArrayList<SortKeyDescriptor> newStatuses = (ArrayList<SortKeyDescriptor>)statusBatch.getEntries();
					// Statuses go into the same series as results, at levels 5 to 9 instead of 0
					// to 4.
					for(SortKeyDescriptor newStatus : newStatuses)
					{
						final long executionStartTime = newStatus.key;
						final short executionTestStatus = newStatus.code;

						// A status sharing a millisecond with an earlier point is moved forward by
						// addSample.
						final Millisecond seriesTime = new Millisecond(new Date(executionStartTime - executionTimeShift));

						// statuses
						this.addTestStatus((TimeSeries)((Vector)agentSeries.get(i)).get(j), seriesTime, executionTestStatus);
					}

					// update cursors
					if(resultBatch.getTimestamp() > 0L)
					{
						// The cursor only moves when the batch reports a positive timestamp;
						// otherwise the next tick repeats the request from the same point.
						primaryCursors.put(cursorId, resultBatch.getTimestamp());
					}
					if(statusBatch.getTimestamp() > 0L)
					{
						// Same rule for the status cursor.
						secondaryCursors.put(cursorId, statusBatch.getTimestamp());
					}
				}
			}
		}
	}

	/**
	* Real-time updating of monitored servers
	*/
	public void refreshMonitoredServers()
	{
		// Each server goes through state 1 (waiting for its first data), 2 (charts built, polled
		// each call) or 3 (given up, skipped).
		final int vectorSize = monitoredServerIds.size();

		// run real-time update: one update for all monitors
		for(int i = 0; i < vectorSize; i++)
		{
			final int serverId = ((Integer)monitoredServerIds.get(i)).intValue();

			// The state Vector holds Short values, which the unboxing here expects.
			switch(((Short)monitoredServerStates.get(i)).shortValue())
			{
				// Case 1 fetches from the last cursor, retrying until a non-empty batch arrives.
				case 1:
					// ready for initialization: fetch values from server...
					if(serverLastCursors.get(serverId) == null)
					{
						// A new server starts at sequence 0.
						serverLastCursors.put(serverId, 0L);
					}

					SequencedItems items = null;

					final int NB_ATTEMPTS = 5;
					// Up to five tries with a 700 ms sleep after each empty one, so a silent
					// server holds the calling thread for about 3.5 seconds.
					for(int j = 0; j < NB_ATTEMPTS; j++)
					{
						items = ServiceLocator.getReader().getSequencedItems("" + monitorIds.get(i), "" + serverLastCursors.get(serverId));

						// A non-empty batch ends the retries at once.
						if(items != null && items.getItems().size() > 0)
						{
							break;
						}
						else
						{
							CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[campaign det  ]  ", "monitored server index " + i + " / connection attempt #" + j + ": failed (or SNMP not enabled on device). Waiting 500ms...");
							// The sleep blocks the thread that called refreshMonitoredServers.
							CUtils.sleep(700L);
						}
					}

					// The same test as inside the loop decides between initializing the server and
					// giving up on it.
					if(items != null && items.getItems().size() > 0)
					{
						// initialized
						monitoredServerStates.set(i, (short)2);
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[campaign det  ]  ", "initializing monitored server index " + i);

						// This first batch is used to discover series names, then applySnmpResults
						// plots it.
						final ArrayList<KeyedDescriptor> values = (ArrayList<KeyedDescriptor>)items.getItems();
						for(KeyedDescriptor value : values)
						{
							// group selects the kind of metric and name the individual CPU,
							// process or storage series.
							final String group = value.group;
							final String series = value.name;

							// Only these three groups create named series; other groups, including
							// the summed process memory, add no names here.
							if(group.equalsIgnoreCase("hrProcessorLoad"))
							{
								// contains keeps each name once, so repeated samples of one series
								// give a single chart line.
								if(!((Vector)cpuNames.get(i)).contains(series))
								{
									((Vector)cpuNames.get(i)).add(series);
								}
							}
							else if(group.equalsIgnoreCase("hrSWRunPerfMem"))
							{
								if(!((Vector)processNames.get(i)).contains(series))
								{
									((Vector)processNames.get(i)).add(series);
								}
							}
							else if(group.equalsIgnoreCase("hrStorageUsed"))
							{
								if(!((Vector)storageNames.get(i)).contains(series))
								{
									((Vector)storageNames.get(i)).add(series);
								}
							}
						}

						// Trace level 3 prints the names found so far.
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[campaign det  ]  ", "cpuNameVector     = " + cpuNames);
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[campaign det  ]  ", "processNameVector = " + processNames);

						// draw the 3 charts
						final JTabbedPane serverTabPanel = new JTabbedPane();
						// Holds the three chart tabs that replace the placeholder.
						serverTabPanel.setBorder(BorderFactory.createEmptyBorder((int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX), (int)(4f * AppSettings.scaleX)));

						// CPU
						cpuCollections.setSize(Math.max(cpuCollections.size(), i + 1));
						// setSize grows the Vector with nulls so set(i) works whatever order
						// servers initialize in; if server 2 comes first, the size goes from 0 to
						// 3 with slots 0 and 1 empty.
						cpuCollections.set(i, new TimeSeriesCollection());

						// Each discovered name gets a series, which goes into the collection and
						// into the name map that applySnmpResults looks samples up in.
						for(int j = 0; j < ((Vector)cpuNames.get(i)).size(); j++)
						{
							((Vector)cpuSeries.get(i)).add(new TimeSeries((Comparable)((Vector)cpuNames.get(i)).get(j), Millisecond.class));
							((TimeSeriesCollection)cpuCollections.get(i)).addSeries((TimeSeries)((Vector)cpuSeries.get(i)).get(j));
							((Hashtable)cpuSeriesByName.get(i)).put(((Vector)cpuNames.get(i)).get(j), ((Vector)cpuSeries.get(i)).get(j));
						}

						// Prints the name-to-series maps of every server to standard output.
						System.out.println("monitoredLineCpuLoadHashtableVector = " + cpuSeriesByName);

						// renderers
						final XYPlot cpuSubplot = new XYPlot((TimeSeriesCollection)cpuCollections.get(i), createDateAxis(), createValueAxis("Load (%)"), this.createShapeRenderer());
						// The CPU chart uses its own date axis and an auto-ranged value axis
						// labelled as load percent.
						cpuSubplot.setDomainGridlinePaint(COLOR_TABLE_SELECTED_BG);
						cpuSubplot.setRangeGridlinePaint(COLOR_TABLE_SELECTED_BG);

						final JFreeChart cpuChart = new JFreeChart("", cpuSubplot);
						cpuChart.setAntiAlias(true);
						// The same draw-bound settings as the agent charts let the chart render at
						// the panel's real size.
						final ChartPanel cpuChartPanel = new ChartPanel(cpuChart, true);
						cpuChartPanel.setMinimumDrawWidth(0);
						cpuChartPanel.setMaximumDrawWidth(Integer.MAX_VALUE);
						cpuChartPanel.setMinimumDrawHeight(0);
						cpuChartPanel.setMaximumDrawHeight(Integer.MAX_VALUE);
						cpuChartPanel.setPreferredSize(chartSmallSize);

						// CPU is the first of the three tabs.
						serverTabPanel.addTab("CPU", null, cpuChartPanel, "CPU");

						// Process
						processCollections.setSize(Math.max(processCollections.size(), i + 1));
						// Same sizing as for CPU, applied to process collections.
						processCollections.set(i, new TimeSeriesCollection());

						// Per-process series first; a "Total" series is appended after them.
						for(int j = 0; j < ((Vector)processNames.get(i)).size(); j++)
						{
							((Vector)processSeries.get(i)).add(new TimeSeries((Comparable)((Vector)processNames.get(i)).get(j), Millisecond.class));
							((TimeSeriesCollection)processCollections.get(i)).addSeries((TimeSeries)((Vector)processSeries.get(i)).get(j));
							((Hashtable)processSeriesByName.get(i)).put(((Vector)processNames.get(i)).get(j), ((Vector)processSeries.get(i)).get(j));
						}

						((Vector)processSeries.get(i)).add(new TimeSeries("Total", Millisecond.class));
						((TimeSeriesCollection)processCollections.get(i)).addSeries((TimeSeries)((Vector)processSeries.get(i)).get(((Vector)processNames.get(i)).size()));
						((Hashtable)processSeriesByName.get(i)).put("Total", ((Vector)processSeries.get(i)).get(((Vector)processNames.get(i)).size()));

						// renderers
						final XYPlot procSubplot = new XYPlot((TimeSeriesCollection)processCollections.get(i), createDateAxis(), createValueAxis("Working Set (KBytes)"), this.createShapeRenderer());
						// The plot also shows the "Total" series at index processNames.size(),
						// which applySnmpResults feeds from the sum(hrSWRunPerfMem) group.
						procSubplot.setDomainGridlinePaint(COLOR_TABLE_SELECTED_BG);
						procSubplot.setRangeGridlinePaint(COLOR_TABLE_SELECTED_BG);

						// Process chart in working-set kilobytes.
						final JFreeChart procChart = new JFreeChart("", procSubplot);
						procChart.setAntiAlias(true);
						final ChartPanel procChartPanel = new ChartPanel(procChart, true);
						procChartPanel.setMinimumDrawWidth(0);
						procChartPanel.setMaximumDrawWidth(Integer.MAX_VALUE);
						procChartPanel.setMinimumDrawHeight(0);
						procChartPanel.setMaximumDrawHeight(Integer.MAX_VALUE);
						procChartPanel.setPreferredSize(chartSmallSize);

						serverTabPanel.addTab("Processes", null, procChartPanel, "Processes");

						// Storage
						storageCollections.setSize(Math.max(storageCollections.size(), i + 1));
						// Same sizing pattern for storage collections.
						storageCollections.set(i, new TimeSeriesCollection());

						// One series per storage name, mapped by name like the CPU series.
						for(int j = 0; j < ((Vector)storageNames.get(i)).size(); j++)
						{
							((Vector)storageSeries.get(i)).add(new TimeSeries((Comparable)((Vector)storageNames.get(i)).get(j), Millisecond.class));
							((TimeSeriesCollection)storageCollections.get(i)).addSeries((TimeSeries)((Vector)storageSeries.get(i)).get(j));
							((Hashtable)storageSeriesByName.get(i)).put(((Vector)storageNames.get(i)).get(j), ((Vector)storageSeries.get(i)).get(j));
						}

						// Prints the storage maps to standard output.
						System.out.println("monitoredLineStorageUsedHashtableVector = " + storageSeriesByName);

						// renderers
						final XYPlot storageSubplot = new XYPlot((TimeSeriesCollection)storageCollections.get(i), createDateAxis(), createValueAxis("Used (MBytes)"), this.createShapeRenderer());
						// Storage chart in megabytes used.
						storageSubplot.setDomainGridlinePaint(COLOR_TABLE_SELECTED_BG);
						storageSubplot.setRangeGridlinePaint(COLOR_TABLE_SELECTED_BG);

						final JFreeChart storageChart = new JFreeChart("", storageSubplot);
						storageChart.setAntiAlias(true);
						final ChartPanel storageChartPanel = new ChartPanel(storageChart, true);
						storageChartPanel.setMinimumDrawWidth(0);
						storageChartPanel.setMaximumDrawWidth(Integer.MAX_VALUE);
						storageChartPanel.setMinimumDrawHeight(0);
						storageChartPanel.setMaximumDrawHeight(Integer.MAX_VALUE);
						storageChartPanel.setPreferredSize(chartSmallSize);

						serverTabPanel.addTab("Storage", null, storageChartPanel, "Storage");

						// Replaces the placeholder at the same tab index i set up in the
						// constructor.
						serverTabs.setComponentAt(i, serverTabPanel);

						// Plots the discovery batch too, which also moves the server's cursor past
						// it.
						this.applySnmpResults(serverId, i, items);
					}
					else
					{
						// After five empty tries the server is marked as given up.
						CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[campaign det  ]  ", "couldn't initialize monitored server index " + i);
						// given up
						monitoredServerStates.set(i, (short)3);
					}

					break;

				// State 3 only logs; the server is never queried again.
				case 3:
					// given up: do not even try to get values from server...
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[campaign det  ]  ", "do not even try to get data from monitored server index " + i);
					break;

				// State 2 makes one fetch per call with no retry; an empty or null batch leaves
				// the cursor unchanged.
				case 2:
					// initialized
					CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[campaign det  ]  ", "getting data fro mmonitored server index " + i);
					// Starts from the sequence stored by the last applySnmpResults call.
					final SequencedItems latestItems = ServiceLocator.getReader().getSequencedItems("" + monitorIds.get(i), "" + serverLastCursors.get(serverId));

					if(latestItems != null && latestItems.getItems().size() > 0)
					{
						this.applySnmpResults(serverId, i, latestItems);
					}

					break;
			}
		}
	}

	/**
	* Update statistics from stored results and statuses
	*
	* @param idVector Vector results per category / agent / result
	* @param orderVector Vector statuses per category / agent / result
	*/
	public void loadHistory(final Vector idVector, final Vector orderVector)
	{
		// A start or end date that does not parse gives a null Calendar, in which case the current
		// time is used.
		final Calendar cal1 = CCalendarUtils.stringToCalendar(ServiceLocator.getReader().getStartDate("" + campaignId), false);
		final Calendar cal2 = CCalendarUtils.stringToCalendar(ServiceLocator.getReader().getEndDate("" + campaignId), false);

		// set global execution start time
		final long executionStartTime = cal1 != null ? cal1.getTimeInMillis() + CCalendarUtils.TIMEZONE_DECAY : CCalendarUtils.getCurrentTimeMillis();
		final long executionEndTime = cal2 != null ? cal2.getTimeInMillis() + CCalendarUtils.TIMEZONE_DECAY + 999L : CCalendarUtils.getCurrentTimeMillis() + 999L;
		// The global statistics and every category, group and result below get the same start
		// time: the stored start date plus CCalendarUtils.TIMEZONE_DECAY, or the current time.
		globalStats.setStartTime(executionStartTime);

		agentGroups = model.getCategoryThreads();
		categories = model.getCategorySessions();

		// Both argument Vectors must follow the same nesting as the model: per category i, per
		// group j, per result k, an ArrayList of SortKeyDescriptor.
		for(int i = 0; i < agentGroups.size(); i++)
		{
			final NodeSelectionSource agentGroup = (NodeSelectionSource)agentGroups.get(i);
			final ParamContainer category = (ParamContainer)categories.get(i);

			// statuses (1 per category)
			final Vector categoryStatuses = (Vector)orderVector.get(i);
			// Results are nested the same way as statuses.
			final Vector categoryResults = (Vector)idVector.get(i);

			// set category start time
			category.setStartTime(executionStartTime);

			final String categoryName = category.getLabel();
			CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[campaign det  ]  ", " ---> load category: " + categoryName);

			// statistics
			int testcaseCount = 0;

			// init
			ArrayList orderValue, timeValue;

			// A positive count asks for that category's testcase count; 0 or -1 uses the campaign
			// total. A non-numeric reply makes parseInt throw.
			if(category.getCount() > 0)
			{
				// grouped category
				testcaseCount = Integer.parseInt(ServiceLocator.getReader().getTestcaseCount("" + campaignId, "" + category.getCount()));
				CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[campaign det  ]  ", "      nb Testcases in category " + categoryName + " = " + testcaseCount);
			}
			else
			{
				// ALL categories
				testcaseCount = Integer.parseInt(ServiceLocator.getReader().getTotalTestcaseCount("" + campaignId));
				CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[campaign det  ]  ", "      nb Testcases in category [all categories] = " + testcaseCount);
			}

			// sub-sets of instances (~ groups)
			final Vector instances = agentGroup.getSelectedIds();
			final Vector counts = agentGroup.getInstanceCounts();

			// Entry j of counts describes the same group as entry j of instances.
			for(int j = 0; j < instances.size(); j++)
			{
				final ItemSnapshot instance_ = (ItemSnapshot)instances.get(j);
				final LabeledItem2 count_ = (LabeledItem2)counts.get(j);

				// set agent group start time
				count_.setStartTime(executionStartTime);

				// Status and result lists for this group, one ArrayList per result k.
				final Vector agentStatuses = (Vector)categoryStatuses.get(j);
				final Vector agentResults = (Vector)categoryResults.get(j);

				// all results of the agent
				final ArrayList executionTmp = new ArrayList();

				// result components
				final String groupName = count_.getLabel();
				// Trace level 3 logs each group as it is loaded.
				CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[campaign det  ]  ", " ---> load agent: " + groupName);

				// As in updateStatistics, the loop runs over the recipients and reads
				// specifications by k.
				final Vector receivers = instance_.getRecipients();
				final Vector videos = instance_.getSpecifications();

				// [1] reload results
				for(int k = 0; k < receivers.size(); k++)
				{
					// Each result gets the shared start time before its stats are reloaded.
					final ResultsStats result = (ResultsStats)videos.get(k);

					// set result start time
					result.setStartTime(executionStartTime);

					// Stats are fetched using the group's selected count and the instance level as
					// keys.
					result.setStats(ServiceLocator.getReader().getResultsStats("" + campaignId, "" + agentGroup.getSelectedCount(), "" + instance_.getLevel(), "" + result.getTotal()));

					// Stored results for result k, with the newest entry expected last.
					timeValue = (ArrayList)agentResults.get(k);

					// Every result is plotted on the status chart and also collected for the
					// cumulative percentages.
					for(SortKeyDescriptor pair : (ArrayList<SortKeyDescriptor>)timeValue)
					{
						// Results from all k are merged into one list for this group.
						executionTmp.add(pair);

						final long timeId = pair.key;
						final short testResult = pair.code;

						// add point to agent
						this.addTestResult((TimeSeries)((Vector)agentSeries.get(i)).get(j), new Millisecond(new Date(timeId)), testResult);
					}

					// [2] reload statuses
					orderValue = (ArrayList)agentStatuses.get(k);

					// Statuses are plotted only; they do not enter the percentage counts.
					for(SortKeyDescriptor pair : (ArrayList<SortKeyDescriptor>)orderValue)
					{
						final long timeId = pair.key;
						final short testStatus = pair.code;

						// add point to agent
						this.addTestStatus((TimeSeries)((Vector)agentSeries.get(i)).get(j), new Millisecond(new Date(timeId)), testStatus);
					}

					// statistics
					final long countTotal = result.getPassedResult().getResultNumber() + result.getFailedResult().getResultNumber() + result.getIndefiniteResult().getResultNumber();
					// Progress is the number of passed, failed and indefinite results, out of the
					// campaign or category testcase count.
					result.setExecutionTime(0L);
					result.getStatistics().setTotal(testcaseCount);
					result.getStatistics().setProgress(countTotal);
					result.getStatistics().setStart(0L);

					// An empty list leaves the execution time at 0 from the reset above.
					final int contentLength = timeValue.size();
					long executionTime = 0L;
					if(contentLength > 0)
					{
						// last result time (new data in last position)
						final long lastTime = ((SortKeyDescriptor)timeValue.get(contentLength - 1)).key;
						// If the last result is at 10:05:00.000 and the start at 10:00:00.000, the
						// execution time becomes 300000 ms.
						result.setTotalTime(lastTime);
						result.setExecutionTime(lastTime - executionStartTime);
					}
				}

				// sort results by time
				Collections.sort(executionTmp);

				// Sorting relies on SortKeyDescriptor's natural ordering. Before the loop, each of
				// the five series gets a 0 % point at the start time so every line begins at zero.
				int totalCount = 0;
				int xkoCount = 0;
				int todoCount = 0;
				int okCount = 0;
				int koCount = 0;
				int idkCount = 0;
				// reset result charts
				((TimeSeries) (((Vector) this.notExecutableSeries.get(i)).get(j))).addOrUpdate(new Millisecond(new Date(executionStartTime)), 0d);
				((TimeSeries) (((Vector) this.notExecutedSeries.get(i)).get(j))).addOrUpdate(new Millisecond(new Date(executionStartTime)), 0d);
				((TimeSeries) (((Vector) this.successSeries.get(i)).get(j))).addOrUpdate(new Millisecond(new Date(executionStartTime)), 0d);
				((TimeSeries) (((Vector) this.failureSeries.get(i)).get(j))).addOrUpdate(new Millisecond(new Date(executionStartTime)), 0d);
				((TimeSeries) (((Vector) this.indefiniteSeries.get(i)).get(j))).addOrUpdate(new Millisecond(new Date(executionStartTime)), 0d);

				// feed result charts with cumulated percentages
				for(SortKeyDescriptor res : (ArrayList<SortKeyDescriptor>)executionTmp)
				{
					// Walks the group's merged results in time order, building running totals.
					final long timestamp = res.key;
					final short testResult = res.code;
					// Every entry counts toward the total, even codes outside 0 to 4. For codes 1,
					// 2, 1: after the third entry success is 66.67 % and failure 33.33 %. Entries
					// in the same millisecond overwrite each other through addOrUpdate.
					totalCount++;

					// Code 0 feeds not executed, 1 success, 2 failure, 3 indefinite and 4 not
					// executable, matching the series each counter is plotted into.
					switch(testResult)
					{
						case 0:
							todoCount++;
							break;
						case 1:
							okCount++;
							break;
						case 2:
							koCount++;
							break;
						case 3:
							idkCount++;
							break;
						case 4:
							xkoCount++;
							break;
						default:
							break;
					}

					((TimeSeries) (((Vector) this.notExecutableSeries.get(i)).get(j))).addOrUpdate(new Millisecond(new Date(timestamp)), 100d * xkoCount / (double)totalCount);
					((TimeSeries) (((Vector) this.notExecutedSeries.get(i)).get(j))).addOrUpdate(new Millisecond(new Date(timestamp)), 100d * todoCount / (double)totalCount);
					((TimeSeries) (((Vector) this.successSeries.get(i)).get(j))).addOrUpdate(new Millisecond(new Date(timestamp)), 100d * okCount / (double)totalCount);
					((TimeSeries) (((Vector) this.failureSeries.get(i)).get(j))).addOrUpdate(new Millisecond(new Date(timestamp)), 100d * koCount / (double)totalCount);
					((TimeSeries) (((Vector) this.indefiniteSeries.get(i)).get(j))).addOrUpdate(new Millisecond(new Date(timestamp)), 100d * idkCount / (double)totalCount);
				}
			}
		}

		// update labels (tables)
		refreshTables();
	}

	public void refreshServers()
	{
		// Delegates to refreshMonitoredServers with the same state handling.
		refreshMonitoredServers();
	}

	public void updateLatestValues(final long reloaddTime)
	{
		// Uses the agentGroups fetched by the last update rather than asking the model again.
		NodeSelectionSource agentGroup = null;
		Vector instances = null;
		Vector counts = null;

		// agent tabs/tables (1 per agent of same category)
		for(int i = 0; i < agentGroups.size(); i++)
		{
			// sub-sets of instances (~ groups)
			agentGroup = (NodeSelectionSource)agentGroups.get(i);

			// sub-sets of instances (~ groups)
			instances = agentGroup.getSelectedIds();
			// Entry j of counts is the group whose percentages are plotted.
			counts = agentGroup.getInstanceCounts();

			// Adds one point to each of the group's five percentage series at reloaddTime, scaled
			// by 100 onto the 0-to-100 axis; a value of 0.25 plots at 25. A point already at that
			// time is replaced.
			for(int j = 0; j < instances.size(); j++)
			{
				final ItemSnapshot instance_ = (ItemSnapshot)instances.get(j);
				final LabeledItem2 count_ = (LabeledItem2)counts.get(j);

				((TimeSeries) (((Vector) this.notExecutableSeries.get(i)).get(j))).addOrUpdate(new Millisecond(new Date(reloaddTime)), 100d * count_.getNotExecutablePercentage().getPercentageNumber());
				((TimeSeries) (((Vector) this.notExecutedSeries.get(i)).get(j))).addOrUpdate(new Millisecond(new Date(reloaddTime)), 100d * count_.getNotExecutedPercentage().getPercentageNumber());
				((TimeSeries) (((Vector) this.successSeries.get(i)).get(j))).addOrUpdate(new Millisecond(new Date(reloaddTime)), 100d * count_.getPassedPercentage().getPercentageNumber());
				((TimeSeries) (((Vector) this.failureSeries.get(i)).get(j))).addOrUpdate(new Millisecond(new Date(reloaddTime)), 100d * count_.getFailedPercentage().getPercentageNumber());
				((TimeSeries) (((Vector) this.indefiniteSeries.get(i)).get(j))).addOrUpdate(new Millisecond(new Date(reloaddTime)), 100d * count_.getIndefinitePercentage().getPercentageNumber());
			}
		}
	}

	/**
	* refreshTables
	*/
	public void refreshTables()
	{
		// update global stats tables
		globalTable.getModel().fireTableDataChanged();
		// Change events make the tables re-read the values their arrays hold.
		globalTimeTable.getModel().fireTableDataChanged();

		// Uses the agentGroups list fetched by the last update, as updateLatestValues does.
		NodeSelectionSource agentGroup = null;
		Vector instances = null;

		// agent tabs/tables (1 per agent of same category)
		for(int i = 0; i < agentGroups.size(); i++)
		{
			// Category tables first, then the three tables of each group.
			agentGroup = (NodeSelectionSource)agentGroups.get(i);

			// update statistics
			((DataTablePanel)categoryStatTables.get(i)).getModel().fireTableDataChanged();
			((DataTablePanel)categoryTimeTables.get(i)).getModel().fireTableDataChanged();

			// sub-sets of instances (~ groups)
			instances = agentGroup.getSelectedIds();

			// The bound is the current number of selected instances, which must not exceed the
			// tables built for category i.
			for(int j = 0; j < instances.size(); j++)
			{
				((DataTablePanel)((Vector)agentResultTables.get(i)).get(j)).getModel().fireTableDataChanged();
				((DataTablePanel)((Vector)agentTimeTables.get(i)).get(j)).getModel().fireTableDataChanged();
				((DataTablePanel)((Vector)agentPercentTables.get(i)).get(j)).getModel().fireTableDataChanged();
			}
		}
	}

	/**
	 * Adds one point, moving it forward when its millisecond is already taken, since
	 * TimeSeries.add throws SeriesException for a duplicate period.
	 */
	private static void addSample(final TimeSeries serie, Millisecond milli, final int value)
	{
		try
		{
			// A null series throws NullPointerException here, which the last handler catches, so
			// an unknown series name drops the sample.
			serie.add(milli, value);
		}
		catch(SeriesException sex)
		{
			// time already used: shift to the next free millisecond
			int i = 0;

			// Tries the next eight milliseconds in turn.
			while(i < 8)
			{
				// next() moves one millisecond forward each time.
				milli = (Millisecond)milli.next();

				try
				{
					serie.add(milli, value);
					// Stops at the first free millisecond.
					return;
				}
				catch(Throwable t)
				{
					// Any failure counts as a taken slot.
					i++;
				}
			}

			// If t+1 to t+8 are all taken, the value replaces the point at t+8.
			serie.addOrUpdate(milli, value);
		}
		catch(java.lang.NullPointerException jlex)
		{
			// Prints to standard output and drops the sample.
			System.out.println("null timeSeries !!!");
		}
	}

	/**
	 * Status codes go to levels 5 to 9: 4 to 5, 0 to 6, 1 to 7, 2 to 8, 6 to 9; any other code is
	 * not plotted.
	 */
	private static void addTestStatus(final TimeSeries serie, final Millisecond milli, final int sessionTestStatus)
	{
		switch(sessionTestStatus)
		{
			case 0:
				addSample(serie, milli, 6);
				break;
			case 1:
				addSample(serie, milli, 7);
				break;
			case 2:
				addSample(serie, milli, 8);
				break;
			case 4:
				addSample(serie, milli, 5);
				break;
			case 6:
				addSample(serie, milli, 9);
				break;
			default:
				break;
		}
	}

	/**
	 * Result codes go to levels 0 to 4: 4 to 0, 0 to 1, 1 to 2, 2 to 3, 3 to 4; any other code is
	 * not plotted.
	 */
	private static void addTestResult(final TimeSeries serie, final Millisecond milli, final int value)
	{
		switch(value)
		{
			case 0:
				addSample(serie, milli, 1);
				break;
			case 1:
				addSample(serie, milli, 2);
				break;
			case 2:
				addSample(serie, milli, 3);
				break;
			case 3:
				addSample(serie, milli, 4);
				break;
			case 4:
				addSample(serie, milli, 0);
				break;
			default:
				break;
		}
	}

	/**
	* applySnmpResults
	*/
	private void applySnmpResults(final int serverId, final int index, final SequencedItems result)
	{
		// Each item carries a timestamp in key, a metric group, a series name and the sample value
		// in count.
		final ArrayList<KeyedDescriptor> values = (ArrayList<KeyedDescriptor>)result.getItems();

		for(KeyedDescriptor value : values)
		{
			final long timestamp = value.key;
			final String group = value.group;
			final String series = value.name;
			final int sessionValue = value.count;

			// Series are looked up by name; a name not found during initialization yields null,
			// which addSample ignores.
			if(group.equalsIgnoreCase("hrProcessorLoad"))
			{
				addSample((TimeSeries)((Hashtable)cpuSeriesByName.get(index)).get(series), new Millisecond(new Date(timestamp)), sessionValue);
			}
			else if(group.equalsIgnoreCase("hrSWRunPerfMem"))
			{
				addSample((TimeSeries)((Hashtable)processSeriesByName.get(index)).get(series), new Millisecond(new Date(timestamp)), sessionValue);
			}
			else if(group.equalsIgnoreCase("sum(hrSWRunPerfMem)"))
			{
				// The summed process memory always goes to the "Total" series, whatever its name.
				addSample((TimeSeries)((Hashtable)processSeriesByName.get(index)).get("Total"), new Millisecond(new Date(timestamp)), sessionValue);
			}
			else if(group.equalsIgnoreCase("hrStorageUsed"))
			{
				addSample((TimeSeries)((Hashtable)storageSeriesByName.get(index)).get(series), new Millisecond(new Date(timestamp)), sessionValue);
			}
		}

		// The cursor only moves on a positive sequence, so a zero sequence makes the next call
		// re-read from the same point.
		if(result.getSequence() > 0L)
		{
			serverLastCursors.put(serverId, result.getSequence());
		}
	}

	private void addStatusMarkers(final XYPlot subplot)
	{
		// grey blue results space
		final IntervalMarker greyBlueSpace = new IntervalMarker(4.6, 9.3);

		final int red = COLOR_MEDIUM_BLUE.getRed();
		final int green = COLOR_MEDIUM_BLUE.getGreen();
		final int blue = COLOR_MEDIUM_BLUE.getBlue();
		// Alpha 70 of 255 keeps the band translucent behind the points.
		final int alpha = 70;

		greyBlueSpace.setPaint(new Color(red, green, blue, alpha));

		// status markers
		final Marker statusNET = new ValueMarker(new Double("0"));
		// One marker per level 0 to 9; levels 0 to 4 and 5 to 9 carry the same label pairs except
		// the top level, so result and status rows read alike.
		statusNET.setPaint(COLOR_TABLE_GRID_FG);
		statusNET.setLabel(" NA");
		statusNET.setLabelFont(AppSettings.chartLabelsFont);
		statusNET.setLabelPaint(COLOR_HEADER_FG);
		statusNET.setLabelAnchor(RectangleAnchor.LEFT);
		statusNET.setLabelTextAnchor(TextAnchor.BASELINE_LEFT);

		final Marker statusTED = new ValueMarker(new Double("1"));
		statusTED.setPaint(COLOR_TABLE_GRID_FG);
		statusTED.setLabel(" NE");
		statusTED.setLabelFont(AppSettings.chartLabelsFont);
		statusTED.setLabelPaint(COLOR_HEADER_FG);
		statusTED.setLabelAnchor(RectangleAnchor.LEFT);
		statusTED.setLabelTextAnchor(TextAnchor.BASELINE_LEFT);

		final Marker statusOK = new ValueMarker(new Double("2"));
		statusOK.setPaint(COLOR_TABLE_GRID_FG);
		statusOK.setLabel(" S");
		statusOK.setLabelFont(AppSettings.chartLabelsFont);
		statusOK.setLabelPaint(COLOR_HEADER_FG);
		statusOK.setLabelAnchor(RectangleAnchor.LEFT);
		statusOK.setLabelTextAnchor(TextAnchor.BASELINE_LEFT);

		final Marker statusKO = new ValueMarker(new Double("3"));
		statusKO.setPaint(COLOR_TABLE_GRID_FG);
		statusKO.setLabel(" F");
		statusKO.setLabelFont(AppSettings.chartLabelsFont);
		statusKO.setLabelPaint(COLOR_HEADER_FG);
		statusKO.setLabelAnchor(RectangleAnchor.LEFT);
		statusKO.setLabelTextAnchor(TextAnchor.BASELINE_LEFT);

		final Marker statusIDK = new ValueMarker(new Double("4"));
		statusIDK.setPaint(COLOR_TABLE_GRID_FG);
		statusIDK.setLabel(" R");
		statusIDK.setLabelFont(AppSettings.chartLabelsFont);
		statusIDK.setLabelPaint(COLOR_HEADER_FG);
		statusIDK.setLabelAnchor(RectangleAnchor.LEFT);
		statusIDK.setLabelTextAnchor(TextAnchor.BASELINE_LEFT);

		final Marker statusXKO = new ValueMarker(new Double("5"));
		statusXKO.setPaint(COLOR_TABLE_GRID_FG);
		statusXKO.setLabel(" NA");
		statusXKO.setLabelFont(AppSettings.chartLabelsFont);
		statusXKO.setLabelPaint(COLOR_HEADER_FG);
		statusXKO.setLabelAnchor(RectangleAnchor.LEFT);
		statusXKO.setLabelTextAnchor(TextAnchor.BASELINE_LEFT);

		final Marker statusTODO = new ValueMarker(new Double("6"));
		statusTODO.setPaint(COLOR_TABLE_GRID_FG);
		statusTODO.setLabel(" NE");
		statusTODO.setLabelFont(AppSettings.chartLabelsFont);
		statusTODO.setLabelPaint(COLOR_HEADER_FG);
		statusTODO.setLabelAnchor(RectangleAnchor.LEFT);
		statusTODO.setLabelTextAnchor(TextAnchor.BASELINE_LEFT);

		final Marker statusQOK = new ValueMarker(new Double("7"));
		statusQOK.setPaint(COLOR_TABLE_GRID_FG);
		statusQOK.setLabel(" S");
		statusQOK.setLabelFont(AppSettings.chartLabelsFont);
		statusQOK.setLabelPaint(COLOR_HEADER_FG);
		statusQOK.setLabelAnchor(RectangleAnchor.LEFT);
		statusQOK.setLabelTextAnchor(TextAnchor.BASELINE_LEFT);

		final Marker statusQKO = new ValueMarker(new Double("8"));
		statusQKO.setPaint(COLOR_TABLE_GRID_FG);
		statusQKO.setLabel(" F");
		statusQKO.setLabelFont(AppSettings.chartLabelsFont);
		statusQKO.setLabelPaint(COLOR_HEADER_FG);
		statusQKO.setLabelAnchor(RectangleAnchor.LEFT);
		statusQKO.setLabelTextAnchor(TextAnchor.BASELINE_LEFT);

		final Marker statusQUNDEF = new ValueMarker(new Double("9"));
		statusQUNDEF.setPaint(COLOR_TABLE_GRID_FG);
		statusQUNDEF.setLabel(" U");
		statusQUNDEF.setLabelFont(AppSettings.chartLabelsFont);
		statusQUNDEF.setLabelPaint(COLOR_HEADER_FG);
		statusQUNDEF.setLabelAnchor(RectangleAnchor.LEFT);
		statusQUNDEF.setLabelTextAnchor(TextAnchor.BASELINE_LEFT);

		// add markers
		subplot.addRangeMarker(greyBlueSpace, Layer.BACKGROUND);

		// All markers go in the background layer so the plotted points stay on top.
		subplot.addRangeMarker(statusNET, Layer.BACKGROUND);
		subplot.addRangeMarker(statusTED, Layer.BACKGROUND);
		subplot.addRangeMarker(statusOK, Layer.BACKGROUND);
		subplot.addRangeMarker(statusKO, Layer.BACKGROUND);
		subplot.addRangeMarker(statusIDK, Layer.BACKGROUND);
		subplot.addRangeMarker(statusXKO, Layer.BACKGROUND);
		subplot.addRangeMarker(statusTODO, Layer.BACKGROUND);
		subplot.addRangeMarker(statusQOK, Layer.BACKGROUND);
		subplot.addRangeMarker(statusQKO, Layer.BACKGROUND);
		subplot.addRangeMarker(statusQUNDEF, Layer.BACKGROUND);
	}

	private NumberAxis createStatusAxis(final java.lang.String label)
	{
		// Fixed levels for the result and status points.
		final NumberAxis axis = new NumberAxis(label);
		// Bounds from -0.3 to 9.8 keep levels 0 and 9 away from the plot edges.
		axis.setLowerBound(-0.3);
		axis.setUpperBound(9.8);
		axis.setTickUnit(new NumberTickUnit(1, new DecimalFormat("0")));
		axis.setVisible(true);
		// Numeric tick labels are hidden because the markers label each level.
		axis.setTickLabelsVisible(false);
		axis.setTickLabelPaint(IConstantsStyle.COLOR_VERY_DARK_GREY);
		axis.setLabelPaint(IConstantsStyle.COLOR_VERY_DARK_GREY);
		axis.setTickLabelFont(AppSettings.chartLabelsFont);
		axis.setLabelFont(AppSettings.chartLabelsFont);

		return(axis);
	}

	private NumberAxis createPercentAxis(final java.lang.String label)
	{
		final NumberAxis axis = new NumberAxis(label);
		// Fixed 0-to-100 range with ticks every 10, matching the percentages plotted.
		axis.setLowerBound(0);
		axis.setUpperBound(100);
		axis.setTickUnit(new NumberTickUnit(10, new DecimalFormat("0")));
		axis.setVisible(true);
		axis.setTickLabelPaint(IConstantsStyle.COLOR_VERY_DARK_GREY);
		axis.setLabelPaint(IConstantsStyle.COLOR_VERY_DARK_GREY);
		axis.setLabelFont(AppSettings.chartLabelsFont);

		return(axis);
	}

	private NumberAxis createValueAxis(final java.lang.String label)
	{
		// Auto-ranged axis for the server charts, whose units vary.
		final NumberAxis axis = new NumberAxis(label);
		axis.setVisible(true);

		axis.setTickLabelFont(AppSettings.chartLabelsFont);
		axis.setLabelFont(AppSettings.chartLabelsFont);

		return(axis);
	}

	private ValueAxis createDateAxis()
	{
		// Each server chart gets its own auto-ranged time axis.
		final ValueAxis axis = new DateAxis("Time");

		axis.setAutoRange(true);

		axis.setTickLabelFont(AppSettings.chartLabelsFont);
		axis.setLabelFont(AppSettings.chartLabelsFont);

		return(axis);
	}

	private CollectionRenderer createImageRenderer(final TimeSeriesCollection collection)
	{
		// Draws images for items without connecting lines, suited to separate status levels.
		final CollectionRenderer renderer = new CollectionRenderer(this, collection);

		renderer.setPlotImages(true);
		renderer.setPlotLines(false);

		return(renderer);
	}

	// ========================================
	//        ResultLineRenderer creation
	// ========================================
	private ResultLineRenderer createLineRenderer()
	{
		// Draws both images and lines for the percentage series.
		final ResultLineRenderer renderer = new ResultLineRenderer(this);

		renderer.setPlotImages(true);
		renderer.setPlotLines(true);

		return(renderer);
	}

	// ========================================
	//        SeriesItemRenderer creation
	// ========================================
	private SeriesItemRenderer createShapeRenderer()
	{
		// Draws images and lines for the server metric series.
		final SeriesItemRenderer renderer = new SeriesItemRenderer(this);

		renderer.setPlotImages(true);
		renderer.setPlotLines(true);

		return(renderer);
	}

	// ========================================
	//                Method hide()
	// ========================================
	/**
	* Close the panel.
	*/
	@Override
	public void hide()
	{
		// Hides the panel through the navigator, then deselects the toolbar button so the button
		// matches the closed panel.
		PanelNavigator.hideCampaignDetails(this.session);
		session.getToolbar().getProgressDetailsButton().setSelected(false);
	}

	// collection columns
	// ========================================
	//      Method createInstanceColumns()
	// ========================================
	/**
	* Create the column info.
	* @return ColumnSpec[]
	*/
	private ColumnSpec[] createInstanceColumns()
	{
		// Nine columns in the same order as the cells buildAgentRows fills; adding one means
		// changing both.
		ColumnSpec[] info = new ColumnSpec[9];

		info[0] = new ColumnSpec(AppSettings.localization.getTerm("element.Instance"), (int)(12f * AppSettings.scaleX), (int)(12f * AppSettings.scaleX), (int)(500f * AppSettings.scaleX), false);
		info[1] = new ColumnSpec(AppSettings.localization.getTerm("label.Progress"), (int)(250f * AppSettings.scaleX), (int)(50f * AppSettings.scaleX), (int)(600f * AppSettings.scaleX), false);
		info[2] = new ColumnSpec(AppSettings.localization.getTerm("label.Elapsed_time"), (int)(80f * AppSettings.scaleX), (int)(12f * AppSettings.scaleX), (int)(90f * AppSettings.scaleX), false);
		info[3] = new ColumnSpec(AppSettings.localization.getTerm("label.Remaining_time"), (int)(80f * AppSettings.scaleX), (int)(12f * AppSettings.scaleX), (int)(90f * AppSettings.scaleX), false);
		info[4] = new ColumnSpec(AppSettings.localization.getTerm("label.result.S"), (int)(40f * AppSettings.scaleX), (int)(12f * AppSettings.scaleX), (int)(70f * AppSettings.scaleX), false);
		info[5] = new ColumnSpec(AppSettings.localization.getTerm("label.result.F"), (int)(40f * AppSettings.scaleX), (int)(12f * AppSettings.scaleX), (int)(70f * AppSettings.scaleX), false);
		info[6] = new ColumnSpec(AppSettings.localization.getTerm("label.result.I"), (int)(40f * AppSettings.scaleX), (int)(12f * AppSettings.scaleX), (int)(70f * AppSettings.scaleX), false);
		info[7] = new ColumnSpec(AppSettings.localization.getTerm("label.result.NE"), (int)(40f * AppSettings.scaleX), (int)(12f * AppSettings.scaleX), (int)(70f * AppSettings.scaleX), false);
		info[8] = new ColumnSpec(AppSettings.localization.getTerm("label.result.NA"), (int)(40f * AppSettings.scaleX), (int)(12f * AppSettings.scaleX), (int)(70f * AppSettings.scaleX), false);

		return(info);
	}

	// ========================================
	//        Method buildAgentRows()
	// ========================================
	/**
	* Prepare the values for the table.
	* @return Object[][]
	*/
	private Object[][] buildAgentRows(final ItemSnapshot instance)
	{
		Vector list;
		Object[][] data;

		// One row per specification of the instance.
		list = instance.getSpecifications();

		data = new Object[list.size()][9];

		for(int i = 0; i < list.size(); i++)
		{
			// The first column shows getTotal plus one, so 0 appears as " #1".
			ResultsStats result = (ResultsStats)list.get(i);

			// Render testcase index.
			data[i][0] = " #" + (result.getTotal() + 1);

			// Cells hold the statistics objects themselves, which the table renders.
			data[i][1] = result.getStatistics();

			data[i][2] = result.getStartTime();
			data[i][3] = result.getEndTime();
			data[i][4] = result.getPassedResult();
			data[i][5] = result.getFailedResult();
			data[i][6] = result.getIndefiniteResult();
			data[i][7] = result.getNotExecutedResult();
			data[i][8] = result.getNotExecutableResult();
		}

		return(data);
	}

	// categrory collection columns

	/**
	* createCategoryColumns
	*
	* @param label String
	* @return ColumnSpec[]
	*
	*/
	private ColumnSpec[] createCategoryColumns(final String label)
	{
		// Two columns: the caption given by the caller and the values.
		ColumnSpec[] specs = new ColumnSpec[2];

		specs[0] = new ColumnSpec(label, (int)(200f * AppSettings.scaleX), (int)(20f * AppSettings.scaleX), 0, false);
		specs[1] = new ColumnSpec(AppSettings.localization.getTerm("label.Values"), (int)(100f * AppSettings.scaleX), (int)(20f * AppSettings.scaleX), 0, false);

		return(specs);
	}

	/**
	* buildElapsedRows
	*
	* @param tracker AbstractProgressTracker
	* @return Object[][]
	*/
	private Object[][] buildElapsedRows(final ExecutionStatistics tracker)
	{
		// Two rows: elapsed time and cumulated time.
		final Object[][] rows = new Object[2][2];

		rows[0][0] = AppSettings.localization.getTerm("label.Elapsed_time");
		rows[0][1] = tracker.getStartTime();

		rows[1][0] = AppSettings.localization.getTerm("label.Cumulated_time");
		// The cast requires the tracker to be an AbstractProgressTracker, or a ClassCastException
		// is thrown.
		rows[1][1] = ((AbstractProgressTracker) tracker).getTimeSpent();

		return(rows);
	}

	private ColumnSpec[] createResultColumns()
	{
		// Three columns: result kind, count, percentage.
		ColumnSpec[] columns = new ColumnSpec[3];

		columns[0] = new ColumnSpec(AppSettings.localization.getTerm("label.Results"), (int)(200f * AppSettings.scaleX), (int)(20f * AppSettings.scaleX), 0, false);
		columns[1] = new ColumnSpec(AppSettings.localization.getTerm("label.Values"), (int)(70f * AppSettings.scaleX), (int)(20f * AppSettings.scaleX), 0, false);
		columns[2] = new ColumnSpec(AppSettings.localization.getTerm("label.Percentages"), (int)(100f * AppSettings.scaleX), (int)(20f * AppSettings.scaleX), 0, false);

		return(columns);
	}

	private Object[][] buildResultRows(final ExecutionStatistics tracker)
	{
		// Five rows in the same order as the percentage series: success, failure, indefinite, not
		// executed, not executable.
		Object[][] rows = new Object[5][3];

		rows[0][0] = AppSettings.localization.getTerm("label.Success");
		rows[0][1] = tracker.getPassedResult();
		rows[0][2] = tracker.getPassedPercentage();

		rows[1][0] = AppSettings.localization.getTerm("label.Failure");
		rows[1][1] = tracker.getFailedResult();
		rows[1][2] = tracker.getFailedPercentage();

		rows[2][0] = AppSettings.localization.getTerm("label.Indefinite");
		rows[2][1] = tracker.getIndefiniteResult();
		rows[2][2] = tracker.getIndefinitePercentage();

		rows[3][0] = AppSettings.localization.getTerm("label.Not_executed");
		rows[3][1] = tracker.getNotExecutedResult();
		rows[3][2] = tracker.getNotExecutedPercentage();

		rows[4][0] = AppSettings.localization.getTerm("label.Not_executable");
		rows[4][1] = tracker.getNotExecutableResult();
		rows[4][2] = tracker.getNotExecutablePercentage();

		return(rows);
	}

	// ========================================
	//        Method getCharts()
	// ========================================
	public Hashtable getCharts()
	{
		// Returns the live Hashtable, so callers see and share the same chart objects.
		return(statCharts);
	} // getCharts

	// ========================================
	//        Method getModel()
	// ========================================
	public TreeFactory getModel()
	{
		return(model);
	} // getModel
}
