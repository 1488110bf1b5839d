/*
 * Builds the Swing detail view for one category node. It has a header bar, a toolbar driven by
 * permissions, and a tabbed pane. The tabs are Details, Coverage, Results (itself split into
 * Progress, Tests, Testcases and Steps), Design, Statistics and Attachments, and each optional tab
 * is added only when its permission or configuration flag allows. When AppSettings.showIcons is
 * true, most tabs start as Box glue placeholders and stateChanged builds the real panel the first
 * time that tab is selected; otherwise they are built during construction. Data arrives as XML
 * from ServiceLocator.getReader(), filtered by SQL fragments that embed the category id, and
 * getRootNode and getSourceNode also fill the shared Hashtables read by the result panels and the
 * getTable accessors. The selected outer and Results tab indices are stored in AppSettings on
 * every change and restored for the next panel, and parseList writes the charts of whichever
 * panels exist to JPEG files.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;
import org.w3c.dom.Node;

/*
 * El panel de detalles de Category.
 */
public class CategoryPanel extends ResultsTabsPanel implements ListParser, NodeTableSource, ChangeListener {

	/**
	 * Static form description for a two-column read-only table (description text and a percentage
	 * value). The column headers come from the localization active when the class is first loaded,
	 * and CStyleUtils.scaleFormSizes adjusts the size attributes by AppSettings.scaleX.
	 */
	final static String STATISTICS_PRESENTATION = CStyleUtils.scaleFormSizes(
			AppSettings.scaleX,
			"<Presentation>"
					+ "<Type name=\"statistics\" nodeName=\"object\" detailsEnabled=\"false\">"
					+ "<Column name=\""
					+ AppSettings.localization.getTerm("label.Description")
					+ "\" preferedSize=\"200\" minimumSize=\"100\" maximumSize=\"2000\" readOnly=\"true\" sourceAttribute=\"property\"  type=\"string\"></Column>"
					+ "<Column name=\"" + AppSettings.localization.getTerm("label.Value")
					+ "\" preferedSize=\"100\" minimumSize=\"50\"  maximumSize=\"1000\" readOnly=\"true\" sourceAttribute=\"value\"     type=\"percentage\"></Column>"
					+ "</Type>" + "</Presentation>");

	/**
	 * Set once in the constructor from the tree node's user object; categoryId is the only value
	 * spliced into every SQL filter below.
	 */
	private final NodeInfo2 categoryNode;
	private final int categoryId;
	private final String categoryKey;

	/**
	 * Outer tab pane built by createTabbedPane; stateChanged tells it apart from resultsTabs by
	 * comparing references, so both must stay distinct objects.
	 */
	final javax.swing.JTabbedPane tabs;
	// Tabs:
	private OwnerPanel detailsPanel;
	protected ReadinessStatisticsPanel designPanel;
	protected JPanel attachmentsPanel;
	/**
	 * Assigned only on the eager path in createTabbedPane (showIcons false), so it stays null when
	 * coverage is disabled or loaded lazily, and parseList then skips the coverage charts.
	 */
	private CoveragePanel coveragePanel;
	private StatisticsPanel statisticsPanel;

	// Tabs for Results tab:
	JTabbedPane resultsTabs;
	/**
	 * Replaced by reloadProgress and by lazy loading, so callers of getProgressPanel see whichever
	 * instance was built last.
	 */
	protected TestResultsProgressDispPanel progressPanel;
	private TestResultsPanel testsPanel4;
	private TestcasesResultsPanel testcasesPanel;
	private StepsPanel stepsPanel;

	/**
	 * These tables are passed by reference to the result panels and returned by the getTable
	 * accessors. They stay empty until getRootNode (test tables) or getSourceNode (testcase
	 * tables) fills them, so a panel built with a null node sees empty tables.
	 */
	Hashtable testAttrsById = new Hashtable();
	Hashtable testAttrsByName = new Hashtable();
	Hashtable testAttrsByType = new Hashtable();
	Hashtable testCustomFieldsById = new Hashtable();
	Hashtable testCustomFieldsByName = new Hashtable();
	Hashtable testCustomFieldsByType = new Hashtable();
	Hashtable testCustomFieldsByLabel = new Hashtable();
	Hashtable testCustomFieldsByOrder = new Hashtable();
	Hashtable testDefects = new Hashtable();
	Hashtable testcaseCustomFieldsById = new Hashtable();
	Hashtable testcaseCustomFieldsByName = new Hashtable();
	Hashtable testcaseCustomFieldsByType = new Hashtable();
	Hashtable testcaseCustomFieldsByLabel = new Hashtable();
	Hashtable testcaseCustomFieldsByOrder = new Hashtable();
	Hashtable testcaseParamsById = new Hashtable();
	Hashtable testcaseParamsByName = new Hashtable();
	Hashtable testcaseParamsByType = new Hashtable();
	/**
	 * Counts read from the node in the constructor; each is compared with
	 * getMaxResultsItemsAutoGenerated to decide whether result data is fetched automatically.
	 */
	private int testCount = 0;
	private int testcaseCount = 0;
	/**
	 * Testcase results shared by the Testcases and Steps sub-tabs so that getSourceNode runs once
	 * for both; it stays null while the testcase count is above the auto-generate limit.
	 */
	Node testcaseResultsNode = null;
	/**
	 * Set in createTabbedPane; stateChanged checks resultsEnabled before building the Results
	 * panel for a placeholder tab.
	 */
	boolean coverageEnabled = false, resultsEnabled = false, designEnabled = false, statisticsEnabled = false;

	/**
	 * Construye el panel de una Category a partir de su nodo del árbol.
	 * 
	 * @param entity
	 *            nodo del árbol cuya información despliega este panel
	 */
	public CategoryPanel(FilterableTreeNode entity) {
		super(entity);

		// The tree node's user object must be a NodeInfo2, and it must also implement TestNode
		// (see the counts below), or these casts throw ClassCastException.
		categoryNode = (NodeInfo2) entity.getUserObject();
		categoryId = categoryNode.getId();
		categoryKey = categoryNode.getName();
		testCount = ((TestNode) categoryNode).getNbTests();
		testcaseCount = ((TestNode) categoryNode).getNbTestcases();
		CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel         ]  ", "nb Tests in this category: "
				+ testCount);
		CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel         ]  ",
				"nb Testcases in this category: " + testcaseCount);

		// core, panelHeaderbar and panelToolbar are not declared in this class and belong to
		// ResultsTabsPanel; core holds the header on top and the toolbar plus tabs below it.
		core = new javax.swing.JPanel();
		core.setLayout(new java.awt.BorderLayout());
		core.setBorder(AppSettings.headerBorder);

		// La barra de presentación de info del panel:
		panelHeaderbar = new HeaderBar(categoryNode);

		// La barra de herramientas del panel:
		panelToolbar = createToolbar();

		// panel de tabs
		tabs = createTabbedPane(entity);
		// Wrapper that stacks the toolbar above the tab pane, so the toolbar stays visible
		// whichever tab is selected.
		final javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.BorderLayout());
		panel.add(panelToolbar.getPanel(), java.awt.BorderLayout.NORTH);
		panel.add(tabs, java.awt.BorderLayout.CENTER);

		core.add(panelHeaderbar.getLabel(), java.awt.BorderLayout.NORTH);
		core.add(panel, java.awt.BorderLayout.CENTER);
		// The listener is registered only after every tab has been added, so the selection changes
		// caused by addTab during construction never reach stateChanged.
		tabs.addChangeListener(this);

		try {
			// Restores the outer tab selected last time. Because the listener is already attached,
			// a change of index triggers stateChanged and, in lazy mode, loads that tab. An index
			// that is out of range for this panel's tab set throws, and the exception is swallowed
			// so the first tab stays selected.
			tabs.setSelectedIndex(AppSettings.coveredRequirementCount);
		} catch (final Exception ex) {
		}
	}

	/**
	 * Crea la barra de herramientas.
	 */
	private FilterPanel createToolbar() {
		// Botones del toolbar según los permisos del usuario
		final long[] filters = new long[25];
		// Each granted permission adds one flag value to one slot of the 25-slot array handed to
		// FilterPanel. Slots start at zero and each is touched at most once, so every += here just
		// sets that value.
		if (AppSettings.hasPermission(131)) {
			filters[9] += 1L;
		}
		if (AppSettings.hasPermission(601)) {
			filters[6] += 4L;
		}
		if (AppSettings.hasPermission(1011)) {
			filters[20] += 2L;
		}
		if (AppSettings.hasPermission(584)) {
			filters[7] += 64L;
		}

		// Crear el toolbar
		FilterPanel toolbar = new FilterPanel(this, filters, (short) 7);

		// Alguna customización particular:
		if (toolbar.getFirstAlmButton() != null && AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
			// Both ALM buttons are enabled together, and only when the first one exists and
			// pluginVersions has an entry for that plugin key.
			toolbar.getFirstAlmButton().setEnabled(true);
			toolbar.getSecondAlmButton().setEnabled(true);
		}
		return toolbar;
	}

	/**
	 * Crea el panel de tabs.
	 */
	private JTabbedPane createTabbedPane(FilterableTreeNode entity) {
		// Tab order here fixes the indices saved in AppSettings.coveredRequirementCount. Optional
		// tabs shift later ones: with coverage enabled, Results is at index 2; without it, Results
		// is at 1. A restored index can therefore land on a different tab when permissions or
		// configuration differ.
		javax.swing.JTabbedPane tabs = new javax.swing.JTabbedPane();
		tabs.setFont(AppSettings.normalPlainFont);
		tabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		tabs.setBorder(AppSettings.panelBorder);

		// Details Tab
		detailsPanel = createDetailsPanel(categoryNode);
		tabs.addTab(AppSettings.localization.getTerm("label.Details"), null, detailsPanel.getPanel(),
				AppSettings.localization.getTerm("tooltip.item._get", "label.some_details"));

		// Coverage tab
		coverageEnabled = AppSettings.applicationConfigBackup.coverageOnCategoryNodesEnabled;
		if (coverageEnabled) {
			// When showIcons is true no CoveragePanel is built now; the tab gets a Box.Filler from
			// createGlue, which stateChanged later recognises as a placeholder.
			coveragePanel = (!AppSettings.showIcons) ? getTestFolderCoverage() : null;
			tabs.addTab(AppSettings.localization.getTerm("label.Coverage"), null, (!AppSettings.showIcons) ? coveragePanel.getPanel()
					: Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_coverage_details"));
		}

		// Results tab
		resultsEnabled = AppSettings.hasPermission(580)
				|| ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && (AppSettings
						.hasPermission(581)
						|| (AppSettings.applicationConfigBackup.resultsTestcasesOnCategoryNodesEnabled && AppSettings
								.hasPermission(582)) || (AppSettings.applicationConfigBackup.resultsStepsOnCategoryNodesEnabled && AppSettings
								.hasPermission(583))));
		// resultsEnabled mirrors the conditions inside createResultsPanel. Permission 580 alone
		// yields Progress, and with the plugin present 581, or 582 or 583 with their config flags,
		// yield Tests, Testcases or Steps. So whenever it is true, at least one sub-tab is
		// created.
		if (resultsEnabled) {
			tabs.addTab(AppSettings.localization.getTerm("label.Results"), null, (!AppSettings.showIcons) ? createResultsPanel()
					: Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results"));
		} else {
			// When results are not available, a Results tab is still added, holding only an info
			// label; its first argument is true when the plugin entry is missing.
			InfoLabel infoLabel = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null,
					AppSettings.localization.getTerm("ads.info.results_at_category_level", AppSettings.buildCodeOne), true,
					true);
			javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.BorderLayout());
			panel.add(infoLabel.getLabel(), java.awt.BorderLayout.NORTH);
			tabs.addTab(AppSettings.localization.getTerm("label.Results"), null, panel,
					AppSettings.localization.getTerm("tooltip.item._get", "label.the_results"));
		}

		// Design Tab
		designEnabled = AppSettings.hasPermission(622);
		if (designEnabled) {
			// Same placeholder rule as coverage; designPanel stays null until reloadDesign runs
			// for the lazily loaded tab.
			designPanel = (!AppSettings.showIcons) ? createDesignPanel(categoryNode) : null;
			tabs.addTab(AppSettings.localization.getTerm("label.Design"), null, (!AppSettings.showIcons) ? designPanel.getPanel()
					: Box.createGlue(),
					AppSettings.localization.getTerm("tooltip.item._get", "label.the_design_progress"));
		}

		// Statistics tab
		statisticsEnabled = (AppSettings.pluginVersions.get("ZENRANO_ALM") != null)
				&& AppSettings.applicationConfigBackup.statisticsTestsOnCategoryNodesEnabled;
		// Statistics is always built eagerly, whatever showIcons says, so this tab is never a
		// placeholder and stateChanged has no branch for it.
		if (statisticsEnabled) {
			statisticsPanel = getTestStatsTab(categoryNode);
			tabs.addTab(AppSettings.localization.getTerm("label.Statistics"), null, statisticsPanel.getPanel(),
					AppSettings.localization.getTerm("tooltip.item._get", "label.some_statistics"));
		}

		// Attachments tab
		if (AppSettings.hasPermission(617)) {
			// attachmentsPanel holds the JPanel returned by AttachmentsPanel.getPanel, not the
			// AttachmentsPanel object itself.
			attachmentsPanel = (!AppSettings.showIcons) ? createAttachmentsPanel() : null;
			tabs.addTab(AppSettings.localization.getTerm("label.Attachments"), null, (!AppSettings.showIcons) ? attachmentsPanel
					: Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_attachments"));
		}
		return tabs;
	}

	/**
	 * Crea el panel standard de Details.
	 */
	private OwnerPanel createDetailsPanel(NodeInfo2 entity) {
		// The id is turned into a string by concatenation with an empty string; the reader returns
		// the details form as XML text in the current localization.
		String contents = ServiceLocator.getReader().getCategoryDetailsXml(entity.getId() + "",
				AppSettings.localization);
		// Without permission 102 the form XML is rewritten into a read-only form before parsing,
		// so the OwnerPanel offers no editing.
		if (!AppSettings.hasPermission(102)) {
			contents = CConversionUtils.formToReadOnlyForm(contents);
		}
		// Only the first child of the parsed document is handed on; the panels in this class
		// expect the root element of the returned XML.
		Node node = CXmlDocumentFactory.createXMLDoc(contents).getFirstChild();
		return new OwnerPanel(this, null, node);
	}

	/**
	 * Crea el panel de results. Tiene sub-tabs.
	 */
	public JPanel createResultsPanel() {
		// Public and called both from createTabbedPane and from stateChanged. Each call creates a
		// new resultsTabs and new sub-panels, replacing the previous references.
		resultsTabs = new javax.swing.JTabbedPane();
		resultsTabs.setFont(AppSettings.normalPlainFont);
		resultsTabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);

		// Progress tab
		if (AppSettings.hasPermission(580)) {
			// -1 hours back is the value used for the full, unrestricted progress view;
			// reloadProgress passes other values.
			progressPanel = getTestResultsProgressDispPanel(testFilterSql(), testcaseFilterSql(),
					-1, true);
			resultsTabs.addTab(AppSettings.localization.getTerm("label.Progress"), null, progressPanel.getPanel(),
					AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_progress"));
		}
		if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) {
			// Tests tab
			if (AppSettings.hasPermission(581)) {
				Node currentTestNode = null;
				// Result data is fetched only when the test count is within the auto-generate
				// limit and tabs are eager. For example, with a limit of 500 and 800 tests,
				// currentTestNode stays null and the test tables stay empty.
				if (testCount <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
					currentTestNode = (AppSettings.showIcons) ? null : getRootNode();
				}
				// currentTestNode is evaluated first, so getRootNode has already filled the
				// attribute, custom-field and defect tables that are passed by reference here.
				testsPanel4 = new TestResultsPanel(this, currentTestNode, testAttrsById, testAttrsByName, testAttrsByType,
						testCustomFieldsById, testCustomFieldsByName, testCustomFieldsByType, testCustomFieldsByLabel,
						testCustomFieldsByOrder, testDefects);
				resultsTabs.addTab(AppSettings.localization.getTerm("element.Tests"), null,
						(!AppSettings.showIcons) ? testsPanel4.getPanel() : Box.createGlue(),
						AppSettings.localization.getTerm("tooltip.item._get", "label.the_tests_results"));
			}

			// Testcases y steps tabs
			if ((AppSettings.applicationConfigBackup.resultsTestcasesOnCategoryNodesEnabled && AppSettings
					.hasPermission(582))
					|| (AppSettings.applicationConfigBackup.resultsStepsOnCategoryNodesEnabled && AppSettings
							.hasPermission(583))) {

				// Fetched once and shared by the Testcases and Steps panels below, which receive
				// the same node and tables.
				if (testcaseCount <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
					testcaseResultsNode = (AppSettings.showIcons) ? null : getSourceNode();
				}

				// Testcases tab
				if (AppSettings.applicationConfigBackup.resultsTestcasesOnCategoryNodesEnabled
						&& AppSettings.hasPermission(582)) {
					testcasesPanel = new TestcasesResultsPanel(this, testcaseResultsNode, testcaseCustomFieldsById,
							testcaseCustomFieldsByName, testcaseCustomFieldsByType, testcaseCustomFieldsByLabel,
							testcaseCustomFieldsByOrder, testcaseParamsById, testcaseParamsByName, testcaseParamsByType);
					resultsTabs.addTab(AppSettings.localization.getTerm("element.Testcases"), null,
							(!AppSettings.showIcons) ? testcasesPanel.getPanel() : Box.createGlue(),
							AppSettings.localization.getTerm("tooltip.item._get", "label.the_testcases_results"));
				}

				// Steps tab
				if (AppSettings.applicationConfigBackup.resultsStepsOnCategoryNodesEnabled
						&& AppSettings.hasPermission(583)) {
					stepsPanel = new StepsPanel(this, testcaseResultsNode, testcaseCustomFieldsById,
							testcaseCustomFieldsByName, testcaseCustomFieldsByType, testcaseCustomFieldsByLabel,
							testcaseCustomFieldsByOrder, testcaseParamsById, testcaseParamsByName, testcaseParamsByType);
					resultsTabs.addTab(AppSettings.localization.getTerm("label.Steps"), null,
							(!AppSettings.showIcons) ? stepsPanel.getPanel() : Box.createGlue(),
							AppSettings.localization.getTerm("tooltip.item._get", "label.the_steps_results"));
				}
			}
		}
		// Same order as the outer pane: the listener is attached first, then the saved sub-tab
		// index is restored, so a lazy placeholder at that index is loaded immediately; an
		// out-of-range index is ignored.
		resultsTabs.addChangeListener(this);
		try {
			resultsTabs.setSelectedIndex(AppSettings.uncoveredRequirementCount);
		} catch (final Exception ex) {
		}
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(AppSettings.wideBorder);
		panel.add(resultsTabs, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Crea el panel de diseno standard.
	 */
	private ReadinessStatisticsPanel createDesignPanel(NodeInfo2 entity) {
		// Selects this category in the test tree before loading design data.
		PanelNavigator.selectNode(AppSettings.contentPanel.getTestTree().getTreeFactory().getTreeView().getTree(),
				entity.getId() + "");
		// Must run before the reader call, because it updates AppSettings.halfYearStart and
		// halfYearEnd, which bound the design-progress query.
		AppSettings.refreshHalfYear();
		String xml = ServiceLocator.getReader()
				.getDesignProgressXml(AppSettings.halfYearStart, AppSettings.halfYearEnd, entity.getId() + "");
		Node node = CXmlDocumentFactory.createXMLDoc(xml).getFirstChild();
		return new ReadinessStatisticsPanel(this, null, node);
	}

	/**
	 * Crea el panel de attachments standard.
	 */
	private JPanel createAttachmentsPanel() {
		// Attachments are requested for the category table and key column with this category's id,
		// and the first child of the reply becomes the panel's data.
		Node node = CXmlDocumentFactory.createXMLDoc(
				ServiceLocator.getReader().getAttachmentsXml("table_category", "category",
						categoryNode.getId() + "")).getFirstChild();
		return new AttachmentsPanel(this, node, (short) 7, (short) 2).getPanel();
	}

	/** Retorna el panel de progreso de results en tab de Progress. */
	public TestResultsProgressDispPanel getProgressPanel() {
		// These getters return the current field, which is null while a tab is disabled or still a
		// placeholder.
		return progressPanel;
	}

	/** Returna el panel de tests en tab de Tests. */
	public TestResultsPanel getTestsPanel4() {
		return testsPanel4;
	}

	/** Returna el panel de testcases de results en tab de Testcases. */
	public TestcasesResultsPanel getTestcasesPanel() {
		return testcasesPanel;
	}

	/** Returna el panel de steps de results en tab de Steps. */
	public StepsPanel getStepsPanel() {
		return stepsPanel;
	}

	/** Returna el panel de estadísticas en tab de Statistics. */
	public StatisticsPanel getStatisticsPanel() {
		return statisticsPanel;
	}

	/** Returna el panel de design en tab de Design. */
	public ReadinessStatisticsPanel getDesignPanel() {
		return designPanel;
	}

	/**
	 * Guarda los graficos de este panel como imágenes JPEG.
	 * 
	 * @param exchangePath
	 *            el directorio donde se guardan las imágenes.
	 * @return los archivos de imagen generados.
	 */
	@Override
	public Vector parseList(String exchangePath) {
		// Each saveChartAsJpeg call receives a clone of the chart rather than the displayed one,
		// and a file is added to links only when the call returns non-null. The list follows this
		// order: coverage, design, progress, tests, testcases, steps, statistics.
		File chartX;
		Vector links = new Vector();
		// The coverage charts are read from the first component of each container, which must be a
		// ChartPanel or the cast fails.
		if (coveragePanel != null) {
			chartX = ErrorHandler2
					.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) coveragePanel.getSutChartContainer()
							.getComponent(0)).getChart()), exchangePath + File.separator
							+ "coverage_bar_sut.jpg", 327, 209);
			if (chartX != null) {
				links.add(chartX);
			}
			chartX = ErrorHandler2
					.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) coveragePanel.getRequirementChartContainer()
							.getComponent(0)).getChart()), exchangePath + File.separator
							+ "coverage_bar_requirement.jpg", 327, 209);
			if (chartX != null) {
				links.add(chartX);
			}
			// The specification coverage chart is exported only when the specification lifecycle
			// setting is on.
			if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
				chartX = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) coveragePanel
						.getSpecificationChartContainer().getComponent(0)).getChart()),
						exchangePath + File.separator + "coverage_bar_specification.jpg", 327, 209);
				if (chartX != null) {
					links.add(chartX);
				}
			}
		}
		// Design exports six files: the authored and developed charts, each in bar, percentage and
		// pie form.
		if (designPanel != null) {
			chartX = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(designPanel.getAuthoredChartPanel().getChart()),
					exchangePath + File.separator + "testcase_authored.jpg", 400, 248);
			if (chartX != null) {
				links.add(chartX);
			}
			chartX = ErrorHandler2
					.saveChartAsJpeg(ErrorHandler2.cloneChart(designPanel.getAuthoredPercentageChartPanel().getChart()), exchangePath
							+ File.separator + "testcase_authored_percentage.jpg", 400, 227);
			if (chartX != null) {
				links.add(chartX);
			}
			chartX = ErrorHandler2
					.saveChartAsJpeg(ErrorHandler2.cloneChart(designPanel.getAuthoredPieChartPanel().getChart()), exchangePath
							+ File.separator + "testcase_authored_piechart.jpg", 327, 209);
			if (chartX != null) {
				links.add(chartX);
			}
			chartX = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(designPanel.getDevelopedChartPanel().getChart()),
					exchangePath + File.separator + "testcase_developed.jpg", 400, 248);
			if (chartX != null) {
				links.add(chartX);
			}
			chartX = ErrorHandler2
					.saveChartAsJpeg(ErrorHandler2.cloneChart(designPanel.getDevelopedPercentageChartPanel().getChart()), exchangePath
							+ File.separator + "testcase_developed_percentage.jpg", 400, 227);
			if (chartX != null) {
				links.add(chartX);
			}
			chartX = ErrorHandler2
					.saveChartAsJpeg(ErrorHandler2.cloneChart(designPanel.getDevelopedPieChartPanel().getChart()), exchangePath
							+ File.separator + "testcase_developed_piechart.jpg", 327, 209);
			if (chartX != null) {
				links.add(chartX);
			}
		}
		// Progress panel
		if (progressPanel != null) {
			chartX = ErrorHandler2
					.saveChartAsJpeg(ErrorHandler2.cloneChart(progressPanel.getTestResultsChartPanel().getChart()), exchangePath
							+ File.separator + "test_results.jpg", 400, 248);
			if (chartX != null) {
				links.add(chartX);
			}
			chartX = ErrorHandler2
					.saveChartAsJpeg(ErrorHandler2.cloneChart(progressPanel.getTestResultsPercentageChartPanel().getChart()), exchangePath
							+ File.separator + "test_results_percentage.jpg", 400, 227);
			if (chartX != null) {
				links.add(chartX);
			}
			chartX = ErrorHandler2
					.saveChartAsJpeg(ErrorHandler2.cloneChart(progressPanel.getTestResultsPieChartPanel().getChart()), exchangePath
							+ File.separator + "test_results_piechart.jpg", 327, 209);
			if (chartX != null) {
				links.add(chartX);
			}
			chartX = ErrorHandler2
					.saveChartAsJpeg(ErrorHandler2.cloneChart(progressPanel.getTestcaseResultsChartPanel().getChart()), exchangePath
							+ File.separator + "testcase_results.jpg", 400, 248);
			if (chartX != null) {
				links.add(chartX);
			}
			chartX = ErrorHandler2
					.saveChartAsJpeg(ErrorHandler2.cloneChart(progressPanel.getTestcaseResultsPercentageChartPanel().getChart()), exchangePath
							+ File.separator + "testcase_results_percentage.jpg", 400, 227);
			if (chartX != null) {
				links.add(chartX);
			}
			chartX = ErrorHandler2
					.saveChartAsJpeg(ErrorHandler2.cloneChart(progressPanel.getTestcaseResultsPieChartPanel().getChart()), exchangePath
							+ File.separator + "testcase_results_piechart.jpg", 327, 209);
			if (chartX != null) {
				links.add(chartX);
			}
		}
		// Tests panel
		if (testsPanel4 != null) {
			// The result sub-panels hold their chart, if any, at component 0 of component 0. When
			// the node was null (too many items, or lazy mode), something else sits there and only
			// a trace is written.
			final Component cc = ((JPanel) testsPanel4.getPanel().getComponent(0)).getComponent(0);
			if (cc instanceof ChartPanel) {
				chartX = ErrorHandler2.saveChartAsJpeg(
						ErrorHandler2.cloneChart(((ChartPanel) cc).getChart()), exchangePath
								+ File.separator + "results_tests_piechart.jpg", 327, 209);
				if (chartX != null) {
					links.add(chartX);
				}
			} else {
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel         ]  ",
						"chart not constructed so not exported");
			}
		}
		// Testcases panel
		if (testcasesPanel != null) {
			final Component cc = ((JPanel) testcasesPanel.getPanel().getComponent(0)).getComponent(0);
			if (cc instanceof ChartPanel) {
				chartX = ErrorHandler2.saveChartAsJpeg(
						ErrorHandler2.cloneChart(((ChartPanel) cc).getChart()), exchangePath
								+ File.separator + "results_testcases_piechart.jpg", 327, 209);
				if (chartX != null) {
					links.add(chartX);
				}
			} else {
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel         ]  ",
						"chart not constructed so not exported");
			}
		}
		// Steps panel
		if (stepsPanel != null) {
			final Component cc = ((JPanel) stepsPanel.getPanel().getComponent(0)).getComponent(0);
			if (cc instanceof ChartPanel) {
				chartX = ErrorHandler2.saveChartAsJpeg(
						ErrorHandler2.cloneChart(((ChartPanel) cc).getChart()), exchangePath
								+ File.separator + "results_steps_piechart.jpg", 327, 209);
				if (chartX != null) {
					links.add(chartX);
				}
			} else {
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel         ]  ",
						"chart not constructed so not exported");
			}
		}
		// Statistics panel
		if (statisticsPanel != null) {
			// The Statistics panel always exists when statistics are enabled, since it is built
			// eagerly, and contributes six images.
			chartX = ErrorHandler2
					.saveChartAsJpeg(ErrorHandler2.cloneChart(statisticsPanel.getTestsStatusChartPanel().getChart()), exchangePath
							+ File.separator + "tests_status.jpg", 327, 209);
			if (chartX != null) {
				links.add(chartX);
			}
			chartX = ErrorHandler2
					.saveChartAsJpeg(ErrorHandler2.cloneChart(statisticsPanel.getTestsTypeChartPanel().getChart()), exchangePath
							+ File.separator + "tests_type.jpg", 400, 255);
			if (chartX != null) {
				links.add(chartX);
			}
			chartX = ErrorHandler2
					.saveChartAsJpeg(ErrorHandler2.cloneChart(statisticsPanel.getManualReadyChartPanel().getChart()), exchangePath
							+ File.separator + "testcases_ready_for_manual_run.jpg", 327, 209);
			if (chartX != null) {
				links.add(chartX);
			}
			chartX = ErrorHandler2
					.saveChartAsJpeg(ErrorHandler2.cloneChart(statisticsPanel.getAutomatedReadyChartPanel().getChart()), exchangePath
							+ File.separator + "testcases_ready_for_automated_run.jpg", 327, 209);
			if (chartX != null) {
				links.add(chartX);
			}
			chartX = ErrorHandler2.saveChartAsJpeg(
					ErrorHandler2.cloneChart(statisticsPanel.getPriorityChartPanel().getChart()), exchangePath
							+ File.separator + "priority_tests.jpg", 400, 248);
			if (chartX != null) {
				links.add(chartX);
			}
			chartX = ErrorHandler2.saveChartAsJpeg(
					ErrorHandler2.cloneChart(statisticsPanel.getTestcaseNumberChartPanel().getChart()), exchangePath
							+ File.separator + "testcase_number_tests.jpg", 400, 248);
			if (chartX != null) {
				links.add(chartX);
			}
		}
		// The result holds only the files actually written; it is empty when no chart-bearing
		// panel has been built.
		return links;
	}

	/**
	 * Libera los recursos de los paneles de Details, Progress y Design.
	 */
	@Override
	public void cleanup() {
		// Only the Details, Progress and Design panels are cleaned up; other sub-panels are simply
		// dropped with this panel.
		if (detailsPanel != null) {
			detailsPanel.cleanup();
		}
		if (progressPanel != null) {
			progressPanel.cleanup();
		}
		if (designPanel != null) {
			designPanel.cleanup();
		}
	}

	/**
	 * Cuando se cambie de tab, primero recolectar los elementos en edición para
	 * ver si pueden cambiar o no.
	 */
	@Override
	public HashSet getComponentsBeingEdited() {
		final HashSet set = new HashSet();
		// Only the Details tab is checked for edits. detailsPanel is always created in
		// createTabbedPane, so it is non-null after construction.
		set.addAll(detailsPanel.getComponentsBeingEdited());
		return set;
	}

	/**
	 * Cuando se cambie de tab, ignorar información en edición y abandonarla.
	 */
	@Override
	public void resetComponentsBeingEdited() {
		// Discards pending edits in the Details tab only, matching getComponentsBeingEdited.
		detailsPanel.resetComponentsBeingEdited();
	}

	/**
	 * Recarga el tab de Attachments.
	 */
	public void reloadAttachments() {
		// Rebuilds the panel on the calling thread, then queues ReloadAttachmentsTask with this
		// panel on the Swing event thread via invokeLater.
		attachmentsPanel = createAttachmentsPanel();
		javax.swing.SwingUtilities.invokeLater(new ReloadAttachmentsTask(this));
	}

	/** Recarga el tab de Design. */
	public void reloadDesign() {
		// Rebuilding also reselects the tree node and refreshes the half-year window inside
		// createDesignPanel; TabRefresher5 is then queued on the event thread.
		designPanel = createDesignPanel(categoryNode);
		javax.swing.SwingUtilities.invokeLater(new TabRefresher5(this));
	}

	/**
	 * Recarga el tab de Progress con el número de horas hacia atrás indicado
	 * (-1 para todos los resultados).
	 */
	public void reloadProgress(int hoursBackwards) {
		// Replaces progressPanel with one covering the given number of hours (for example 24 for
		// the last day, or -1 for all), then queues TabRefreshTask7.
		progressPanel = getTestResultsProgressDispPanel(testFilterSql(), testcaseFilterSql(), hoursBackwards,
				true);
		javax.swing.SwingUtilities.invokeLater(new TabRefreshTask7(this));
	}

	// INTERFACES NODE
	/** Carga los atributos, custom fields, defects y resultados de los tests de esta category. */
	@Override
	public Node getRootNode() {
		// Besides returning the test results node, this fills the test attribute, custom-field and
		// defect tables that panels and getTableW, getTableX, getTableY and getTableH share.
		// Calling it again refills the same table objects.
		retrieveTestListAttributes(testFilterSql(), testAttrsById, testAttrsByName,
				testAttrsByType);
		retrieveTestListCustomFields(testFilterSql(), testCustomFieldsById,
				testCustomFieldsByName, testCustomFieldsByType, testCustomFieldsByLabel,
				testCustomFieldsByOrder);
		retrieveTestListDefects(testFilterSql(), testDefects);
		final String data = ServiceLocator.getReader().getTestResultsXml(testFilterSql(),
				testExecFilterSql());
		// The results query combines the test filter with the execution filter, both built from
		// categoryId.
		return CXmlDocumentFactory.createXMLDoc(data).getFirstChild();
	}

	/** Carga los custom fields, parámetros y resultados de los testcases de esta category. */
	@Override
	public Node getSourceNode() {
		// Custom fields use the table_case-qualified filter while parameters and results use the
		// plain case_id filter; all three select the same testcases of this category.
		retrieveTestcaseListCustomFields(testcaseCaseFilterSql(), testcaseCustomFieldsById,
				testcaseCustomFieldsByName, testcaseCustomFieldsByType, testcaseCustomFieldsByLabel,
				testcaseCustomFieldsByOrder);
		retrieveTestcaseListParams(testcaseFilterSql(), testcaseParamsById, testcaseParamsByName,
				testcaseParamsByType);
		final String data = ServiceLocator.getReader().getTestcaseResultsXml(testcaseFilterSql(),
				testcaseExecFilterSql());
		return CXmlDocumentFactory.createXMLDoc(data).getFirstChild();
	}

	// INTERFACE TABLE
	@Override
	public Hashtable getTableW() {
		// Each of these accessors returns one of the shared tables by reference. The test tables
		// are empty until getRootNode has run, and the testcase tables until getSourceNode has
		// run.
		return testAttrsById;
	}

	@Override
	public Hashtable getTableX() {
		return testAttrsByName;
	}

	@Override
	public Hashtable getTableY() {
		return testAttrsByType;
	}

	@Override
	public Hashtable getTableZ() {
		return testcaseParamsById;
	}

	@Override
	public Hashtable getTableA() {
		return testcaseParamsByName;
	}

	@Override
	public Hashtable getTableB() {
		return testcaseParamsByType;
	}

	@Override
	public Hashtable getTableC() {
		return testcaseCustomFieldsById;
	}

	@Override
	public Hashtable getTableD() {
		return testcaseCustomFieldsByName;
	}

	@Override
	public Hashtable getTableE() {
		return testcaseCustomFieldsByType;
	}

	@Override
	public Hashtable getTableF() {
		return testcaseCustomFieldsByLabel;
	}

	@Override
	public Hashtable getTableG() {
		return testcaseCustomFieldsByOrder;
	}

	@Override
	public Hashtable getTableH() {
		return testDefects;
	}

	/** Genera el filtro global de tests por category. */
	public String testFilterSql() {
		// For categoryId 42 this yields "test_id IN (SELECT test_id FROM table_folder, table_test
		// WHERE category_id=42 AND table_folder.folder_id = table_test.folder_id) ", with a
		// trailing space so further clauses can be appended.
		return "test_id IN (SELECT test_id FROM table_folder, table_test WHERE category_id=" + categoryId
				+ " AND table_folder.folder_id = table_test.folder_id) ";
	}

	/**
	 * Genera el filtro global de Execution a partir de los tests por category.
	 */
	public String testExecFilterSql() {
		// Same subquery as testFilterSql, but the outer column is qualified with table_test_exec
		// so it can be used in the execution query.
		return "table_test_exec.test_id IN (SELECT test_id FROM table_folder, table_test WHERE category_id="
				+ categoryId + " AND table_folder.folder_id = table_test.folder_id) ";
	}

	/** Genera el filtro global de testcases por category. */
	public String testcaseFilterSql() {
		// Walks folder to test to testcase, so every testcase of every test in a folder of this
		// category is selected.
		return "case_id IN (SELECT case_id FROM table_folder, table_test, table_case WHERE category_id="
				+ categoryId
				+ " AND table_folder.folder_id = table_test.folder_id AND table_test.test_id = table_case.test_id) ";
	}

	/**
	 * Genera el filtro global de Execution a partir de los testcases por
	 * category.
	 */
	public String testcaseExecFilterSql() {
		// Same testcase subquery, qualified with table_exec for the execution side of
		// getTestcaseResultsXml.
		return "table_exec.case_id IN (SELECT case_id FROM table_folder, table_test, table_case WHERE category_id="
				+ categoryId
				+ " AND table_folder.folder_id = table_test.folder_id AND table_test.test_id = table_case.test_id) ";
	}

	/**
	 * Genera el filtro global de Case a partir de los testcases por category.
	 */
	public String testcaseCaseFilterSql() {
		// Same testcase subquery, qualified with table_case; used only for the testcase
		// custom-field lookup.
		return "table_case.case_id IN (SELECT case_id FROM table_folder, table_test, table_case WHERE category_id="
				+ categoryId
				+ " AND table_folder.folder_id = table_test.folder_id AND table_test.test_id = table_case.test_id) ";
	}

	/** Detecta el evento de cambio de tab para poder hacer la carga diferida. */
	@Override
	public void stateChanged(ChangeEvent e) {
		JTabbedPane target = (JTabbedPane) e.getSource();
		// For the outer pane, the new index is saved first, so the next CategoryPanel restores it
		// in its constructor even when no lazy loading happens.
		if (target == tabs) {
			// guardar el tab actual para la próxima vez
			AppSettings.coveredRequirementCount = target.getSelectedIndex();

			// si los tabs se crearon vacíos para cargarlos al seleccionarlos ...
			if (AppSettings.showIcons) {
				// Detectar el nombre del tab actual:
				int tabId = target.getSelectedIndex();
				// Only a Box.Filler (what Box.createGlue returns) marks a tab that has not been
				// built yet; once replaced, selecting the tab again does nothing here.
				if (target.getComponentAt(tabId) instanceof Box.Filler) {
					// The tab title is the key, compared with the same localized terms used in
					// addTab, so titles and branches must stay in step.
					String tabName = target.getTitleAt(tabId);
					// Around the branches below, listeners are removed from the pane through
					// CUtils.removeAllListeners, and afterwards only this panel is added back.
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \""
							+ tabName + "\" loading from " + getClass().getName() + "...");

					// Remover listener anterior:
					CUtils.removeAllListeners(target);

					// La carga dinámica, aquí:
					if (tabName.equals(AppSettings.localization.getTerm("label.Details"))) {
						// Details tab
						target.setComponentAt(tabId, createDetailsPanel(categoryNode).getPanel());
					} else if (tabName.equals(AppSettings.localization.getTerm("label.Coverage"))) {
						// Coverage tab
						target.setComponentAt(tabId, getTestFolderCoverage().getPanel());
					} else if (tabName.equals(AppSettings.localization.getTerm("label.Results"))) {
						// Results tab
						if (resultsEnabled) {
							// Uses the same createResultsPanel as the eager path, which replaces
							// resultsTabs and attaches this listener to the new sub-pane.
							target.setComponentAt(tabId, createResultsPanel());
						}
					} else if (tabName.equals(AppSettings.localization.getTerm("label.Design"))) {
						// Design tab
						reloadDesign();
					} else if (tabName.equals(AppSettings.localization.getTerm("label.Attachments"))) {
						// Attachments tab
						reloadAttachments();
					}

					// Volver a activar.
					target.addChangeListener(this);

					// Called after the swap for the outer pane, with the new component already in
					// place.
					printTabbedPanecontent(target);
				}
			}
		} else if (target == resultsTabs) {
			// Stores the Results sub-tab index, which createResultsPanel restores for the next
			// panel.
			AppSettings.uncoveredRequirementCount = target.getSelectedIndex();
			// si los tabs se crearon vacíos para cargarlos al seleccionarlos ...
			if (AppSettings.showIcons) {
				// Detectar el nombre del tab actual:
				int tabId = target.getSelectedIndex();
				// Sub-tabs follow the same placeholder rule as the outer pane.
				if (target.getComponentAt(tabId) instanceof Box.Filler) {
					String tabName = target.getTitleAt(tabId);
					CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \""
							+ tabName + "\" loading from " + getClass().getName() + "...");

					// Remover listener anterior:
					CUtils.removeAllListeners(target);

					// La carga dinámica, aquí:
					if (tabName.equals(AppSettings.localization.getTerm("label.Progress"))) {
						// Progress tab
						progressPanel = getTestResultsProgressDispPanel(testFilterSql(),
								testcaseFilterSql(), -1, true);
						// The Progress branch stores the new panel in progressPanel, so parseList
						// and cleanup see it.
						target.setComponentAt(tabId, progressPanel.getPanel());
					} else if (tabName.equals(AppSettings.localization.getTerm("element.Tests"))) {
						// Tests tab
						Node currentTestNode = null;
						if (testCount <= AppSettings.applicationConfigBackup
								.getMaxResultsItemsAutoGenerated()) {
							// Here getRootNode runs whenever the test count is within the limit,
							// with no showIcons check, since this branch exists only for lazy
							// mode.
							currentTestNode = getRootNode();
						}
						testsPanel4 = new TestResultsPanel(this, currentTestNode, testAttrsById,
								testAttrsByName, testAttrsByType, testCustomFieldsById,
								testCustomFieldsByName, testCustomFieldsByType, testCustomFieldsByLabel,
								testCustomFieldsByOrder, testDefects);
						target.setComponentAt(tabId, testsPanel4.getPanel());
					} else if (tabName.equals(AppSettings.localization.getTerm("element.Testcases"))) {
						// Testcases tab
						if (testcaseResultsNode == null
								&& testcaseCount <= AppSettings.applicationConfigBackup
										.getMaxResultsItemsAutoGenerated()) {
							// The null check lets whichever of Testcases or Steps is opened first
							// fetch the shared node; the other reuses it.
							testcaseResultsNode = getSourceNode();
						}
						testcasesPanel = new TestcasesResultsPanel(this, testcaseResultsNode,
								testcaseCustomFieldsById, testcaseCustomFieldsByName,
								testcaseCustomFieldsByType, testcaseCustomFieldsByLabel,
								testcaseCustomFieldsByOrder, testcaseParamsById, testcaseParamsByName,
								testcaseParamsByType);
						target.setComponentAt(tabId, testcasesPanel.getPanel());
					} else if (tabName.equals(AppSettings.localization.getTerm("label.Steps"))) {
						// Steps tab
						if (testcaseResultsNode == null
								&& testcaseCount <= AppSettings.applicationConfigBackup
										.getMaxResultsItemsAutoGenerated()) {
							// Same shared fetch as for Testcases; the node stays null if the
							// testcase count exceeds the auto-generate limit.
							testcaseResultsNode = getSourceNode();
						}
						stepsPanel = new StepsPanel(this, testcaseResultsNode, testcaseCustomFieldsById,
								testcaseCustomFieldsByName, testcaseCustomFieldsByType,
								testcaseCustomFieldsByLabel, testcaseCustomFieldsByOrder,
								testcaseParamsById, testcaseParamsByName, testcaseParamsByType);
						// Like the other branches, this stores the panel in its field so
						// getStepsPanel and parseList can reach it.
						target.setComponentAt(tabId, stepsPanel.getPanel());
					}

					// Volver a activar.
					target.addChangeListener(this);

					printTabbedPanecontent(target);
				}
			}
		}
	}

	/** Retorna el id interno de esta category. */
	public int getCategoryId() {
		return categoryId;
	}

	/** Retorna el key interno de esta category. */
	public String getCategoryKey() {
		return categoryKey;
	}

	/* the tabs of this view the report tracks take their charts from (null while a tab is not built) */

	public StatisticsPanel getTestsReport() {
		// These report getters return the same fields as the getters above, so they share the same
		// null cases.
		return statisticsPanel;
	}

	public TestResultsPanel getTestResultsReport() {
		return testsPanel4;
	}

	public TestcasesResultsPanel getTestcaseResultsReport() {
		return testcasesPanel;
	}

	public StepsPanel getStepResultsReport() {
		return stepsPanel;
	}

	public TestResultsProgressDispPanel getProgressReport() {
		return progressPanel;
	}

	/** the readiness charts (321, 322, 331, 332), only a category view has them */
	public ReadinessStatisticsPanel getStatisticsReport() {
		// Returns designPanel, which is null when permission 622 is missing or the Design tab is
		// still a placeholder.
		return designPanel;
	}
}
