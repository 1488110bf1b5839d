/*
 * Builds the tabbed view of one SUT tree node, with details, KPI, coverage, results, defects,
 * attachments, revisions, changes and discussion tabs, gated by AppContext permissions, plugin
 * entries and settings. The constructor reads the SUT's test, testcase and session ids and its
 * testcase status map, then builds the optional toolbar and the main tab pane. When
 * AppContext.showIcons is set, most tabs start as Box glue and stateChanged builds the real panel
 * when the tab is first selected. The selected index of each tab pane is stored in an AppContext
 * field and restored when that pane is rebuilt. Built sub-panels stay in fields so parseList can
 * export their charts as JPEG files, cleanup can release them, and getters can hand them to report
 * code.
 */
package acme;

import com.zenrano.xcommon.CCoverageStats;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Registered as the ChangeListener of mainTabs, resultsTabs, defectsTabs and requirementsTabs;
 * stateChanged tells them apart by comparing the event source against those fields by reference.
 */
public class MainWindow extends ResultsTabsPanel implements ListParser, TreeNodeActions, Refreshable, NodeTableSource, TreeTableNodeHolder, ChangeListener {

	/**
	 * The user object of the tree node given to the constructor; the freeze, signature, label and
	 * toolbar logic all read it.
	 */
	public final SutNodeData sutInfo;
	private final int sutId;
	/**
	 * Holds the single string form of sutId, built once in the constructor.
	 */
	private final Vector sutIds;
	private final String sutName;
	private final String sutCode;
	/**
	 * Maps testcase ids to statuses, filled by loadTestcaseMap in the constructor before any tab
	 * is built; createRequirementsTab and createSpecificationsTab read it.
	 */
	HashMap testcaseMap;

	/**
	 * Its selected index is mirrored into AppContext.timeoutCount by stateChanged and restored
	 * from it at the end of the constructor.
	 */
	final JTabbedPane mainTabs;
	private SutDetailPanel requirementsTab;
	/**
	 * Set by createDetailsTab and read by createQualityTab; when the details tab is not created it
	 * stays null and FormPanel receives it as it stands.
	 */
	private Node detailsNode;
	protected QualityProgressPanel qualityTab;
	CoverageDisplayPanel coverageTabs;
	private ListDisplayPanel2 foundManuallyTab;
	private ListDisplayPanel2 foundThroughFailedTab;
	private ListDisplayPanel2 fixedInTab;
	AttachmentsPanel attachmentsTab;
	private AttachmentRevisionsPanel revisionsTab;
	ChangesPanel changesTab;
	DiscussionPanel discussionTab;

	/**
	 * Its selected index is mirrored into AppContext.rowCount.
	 */
	JTabbedPane resultsTabs;

	/**
	 * Holds the requirements results panel; createRequirementsTab assigns it and so do its callers
	 * with the same value.
	 */
	private JPanel requirementsPanel3;
	private JTabbedPane requirementsTabs;
	private RequirementsResultsPanel requirementsTree;
	private TestResultsChartPanel specificationsTab;
	private TestResultsPanel testsTab;
	private TestcasesResultsPanel testcasesTab;
	private StepsPanel stepsTab;
	private SessionDisplayPanel perSessionTab;
	private CampaignSessionPanel perConfigurationTab;
	private PerAgentResultsPanel perAgentTab;
	private DispSessionPanel perOperatorTab;
	/**
	 * Stays null unless createRequirementsTab builds the per-type chart; parseList wraps its
	 * export in a try block for that reason.
	 */
	private ChartPanel requirementsChart = null;

	/**
	 * Its selected index is mirrored into AppContext.fieldCount.
	 */
	private JTabbedPane defectsTabs;
	private JTabbedPane foundInTabs;
	private ListDisplayPanel2 unusedTab;
	private StatChartsPanel defectStatsTab;
	JPanel defectsPanel;

	/**
	 * Test-level tables filled by getRootNode and passed by reference to TestResultsPanel, so the
	 * panel sees whatever getRootNode put in them.
	 */
	Hashtable testAttributes = new Hashtable();
	Hashtable testAttributeTypes = new Hashtable();
	Hashtable testAttributeNames = new Hashtable();
	Hashtable testCustomFieldValues = new Hashtable();
	Hashtable testCustomFieldTypes = new Hashtable();
	Hashtable testCustomFieldNames = new Hashtable();
	Hashtable testCustomFieldFlags = new Hashtable();
	Hashtable testCustomFieldLabels = new Hashtable();
	Hashtable testDefects = new Hashtable();

	/**
	 * Testcase-level tables filled by getSourceNode and shared by reference by
	 * TestcasesResultsPanel and StepsPanel.
	 */
	Hashtable testcaseCustomFields = new Hashtable();
	Hashtable testcaseCustomFieldTypes = new Hashtable();
	Hashtable testcaseCustomFieldNames = new Hashtable();
	Hashtable testcaseCustomFieldFlags = new Hashtable();
	Hashtable testcaseCustomFieldLabels = new Hashtable();
	Hashtable testcaseParams = new Hashtable();
	Hashtable testcaseParamTypes = new Hashtable();
	Hashtable testcaseParamNames = new Hashtable();
	/**
	 * Read once in the constructor for the current timetag; the sizes of testIds and testcaseIds
	 * are compared with the auto-generation maximum before the test and testcase lists are loaded.
	 */
	Vector testIds;
	Vector testcaseIds;
	Vector sessionIds;
	// to be used by TestcasesResultsPanel and StepsPanel
	protected Node testcasesXml = null;

	/**
	 * Set by createTabs; stateChanged checks kpisEnabled and resultsEnabled again before building
	 * those tabs on demand.
	 */
	boolean detailsEnabled = false;
	boolean kpisEnabled = false;
	boolean resultsEnabled = false;
	boolean defectsEnabled = false;
	boolean attachmentsEnabled = false;
	boolean revisionsEnabled = false;
	boolean changesEnabled = false;
	boolean discussionEnabled = false;
	
	/**
	 * Derived from the number of child nodes of the per-type chart; scaled by AppContext.scaleX
	 * for on-screen size and used unscaled as the JPEG export height.
	 */
	int requirementsChartHeight;

	protected TestResultsProgressDispPanel progressTab;
	protected TestResultsChartPanel2 historyTab;

	protected DefectStatsPanel defectProgressionTab;


	/**
	 * The order matters: ids and testcaseMap are loaded before createTabs because the tab builders
	 * read them, and the change listener is added only after all tabs exist.
	 */
	public MainWindow (FilterableTreeNode treeNode) {
		super (treeNode);
		
		// core and panelHeaderbar are inherited fields; the header label goes to the north of core
		// and the tabs below it.
		core = new JPanel();
		core.setLayout (new BorderLayout());
		core.setBorder (AppContext.headerBorder);

		// The tree node's user object must be a SutNodeData, otherwise this cast throws
		// ClassCastException.
		sutInfo = (SutNodeData)treeNode.getUserObject();
		panelHeaderbar = new HeaderBar (sutInfo);
		sutId = sutInfo.getId();
		sutName = sutInfo.getName();
		sutCode = sutInfo.getVersion();

		// Test and testcase ids are filtered by AppContext.currentTimetagId; the session ids are
		// not.
		testIds = ServiceLocator.getReader().getTestIdsForSut (sutId, "" + AppContext.currentTimetagId);
		testcaseIds = ServiceLocator.getReader().getTestcaseIdsForSut (sutId, "" + AppContext.currentTimetagId);
		sutIds = new Vector();
		sutIds.add ("" + sutId);
		sessionIds = ServiceLocator.getReader().getSessionIdsForSut (sutId);

		loadTestcaseMap();

		// panelToolbar is created only under AppContext.showGrid, and it is read under the same
		// condition further down, so both checks must stay in step.
		if (AppContext.showGrid) {
			createToolbar();
		}
		mainTabs = createTabs (treeNode);
	
		JPanel panel = new JPanel (new BorderLayout());
		if (AppContext.showGrid) {
			panel.add (panelToolbar.getPanel(), BorderLayout.NORTH);
		}
		panel.add (mainTabs, BorderLayout.CENTER);
	
		core.add (panelHeaderbar.getLabel(), BorderLayout.NORTH);
		core.add (panel, BorderLayout.CENTER);

		// Adding the listener before the restore below means setSelectedIndex fires stateChanged,
		// which saves the index again and, under lazy loading, builds the restored tab.
		mainTabs.addChangeListener (this);
		// manual loading of the previously selected tab
		try {
			// JTabbedPane.setSelectedIndex throws IndexOutOfBoundsException when the saved index
			// is beyond this pane's tab count, for instance when the previous SUT showed more
			// tabs; the empty catch then leaves the first tab selected.
			mainTabs.setSelectedIndex (AppContext.timeoutCount);
		}
		catch (Exception e) {
		}
	}
	/**
	 * Fills a 25-slot flag array from permissions and the SUT's frozen or signed state and hands
	 * it to FilterPanel, which becomes panelToolbar.
	 */
	private void createToolbar () {
		// There is one long of toolbar flags per slot, 25 slots. Each permission adds its flag
		// values to a slot, and FilterPanel reads the slots to enable buttons.
		long[] permissionMask = new long[25];
		// Flags are added with +=, so several grants add up in one slot: permission 303 on a SUT
		// that is neither frozen nor signed leaves slot 23 at 1 + 4 = 5, and adding 313 on a
		// signed SUT would put 8 into the same slot.
		if (AppContext.hasPermission (303) && !sutInfo.isFrozenOrSigned()) {
			permissionMask[23] += 1L;
			permissionMask[23] += 4L;
		}
		if (AppContext.hasPermission (309) && sutInfo.isFrozen()) {
			permissionMask[23] += 2L;
			permissionMask[23] += 4L;
		}
		if (AppContext.hasPermission (313) && sutInfo.isSigned()) {
			permissionMask[23] += 8L;
		}
		// On a frozen or signed SUT, permission 302 sets only the slot 13 flag and 331 sets
		// nothing; on any other SUT, 302 also sets slot 11 flag 8 and 331 sets slot 9 flag 32.
		if (sutInfo.isFrozenOrSigned()) {
			if (AppContext.hasPermission (302)) {
				permissionMask[13] += 2048L;
			}
			if (AppContext.hasPermission (331)) {
			}
			if (AppContext.hasPermission (906)) {
				// report
				permissionMask[20] += 4L;
			}
		}
		else {
			if (AppContext.hasPermission (302)) {
				permissionMask[11] += 8L;
				permissionMask[13] += 2048L;
			}
			if (AppContext.hasPermission (331)) {
				permissionMask[9] += 32L;
			}
			if (AppContext.hasPermission (906)) {
				// report
				permissionMask[20] += 4L;
			}
		}
		// FilterPanel is given this view and the mask; the constructor later places
		// panelToolbar.getPanel() at the top of the panel.
		panelToolbar = new FilterPanel (this, permissionMask);

	}
	/**
	 * Adds the main tabs in a fixed order; tabs that are denied are either replaced by an info
	 * panel (KPIs, Results, Discussion) or left out (Defects, Attachments, Revisions, Changes), so
	 * a given index can point to different tabs for different users.
	 */
	private JTabbedPane createTabs (FilterableTreeNode treeNode) {
		JTabbedPane pane = new JTabbedPane();
		pane.setFont (AppContext.normalPlainFont);
		pane.setForeground (IConstantsStyle.COLOR_VERY_DARK_BLUE);
		pane.setBorder (AppContext.panelBorder);

		// Reads the same user object the constructor stored in sutInfo.
		SutNodeData sutData = (SutNodeData)treeNode.getUserObject();

		// The details tab is built right away, with no glue, and it comes before the KPI tab so
		// detailsNode is already set when createQualityTab runs.
		detailsEnabled = AppContext.showGrid;
		if (detailsEnabled) {
			JPanel panel = createDetailsTab (sutData);
			pane.addTab (AppContext.localization.getTerm ("label.Details"), null, panel, AppContext.localization.getTerm ("tooltip.item._get", "label.some_details"));
		}

		// The KPI tab needs permission 346 and the ZENRANO_ALM plugin. Without them, an info label
		// takes the tab's place so the tab order stays the same.
		kpisEnabled = AppContext.hasPermission (346) && AppContext.pluginVersions.get ("ZENRANO_ALM") != null
				&& AppContext.pluginVersions.get ("ZENRANO_ALM") != null;
		// With AppContext.showIcons the tab gets Box glue, which stateChanged later replaces with
		// createQualityTab.
		if (kpisEnabled) {
			pane.addTab (AppContext.localization.getTerm ("label.KPIs"), null, !AppContext.showIcons? createQualityTab(): Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "label.some_kpis"));
		}
		else {
			// The info label takes the KPI tab's place under the same title, so the tabs after it
			// keep their positions; its first argument is true when the plugin entry is missing.
			InfoLabel infoLabel = new InfoLabel (
				AppContext.pluginVersions.get ("ZENRANO_ALM") == null || AppContext.pluginVersions.get ("ZENRANO_ALM") == null,
				AppContext.localization.getTerm ("ads.info.quality_at_sut_level", AppContext.buildCodeTwo),
				true, true);
			JPanel panel = new JPanel (new BorderLayout());
			panel.add (infoLabel.getLabel(), BorderLayout.NORTH);
			pane.addTab (AppContext.localization.getTerm ("label.KPIs"), null, panel, AppContext.localization.getTerm ("tooltip.item._get", "label.some_kpis"));
		}

		// coverage tab
		pane.addTab (AppContext.localization.getTerm ("label.Coverage"), null, !AppContext.showIcons? createCoverageTabs().getPanel(): Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "label.the_coverage_details"));

		// Results are shown when permission 339 alone is held. Otherwise the ZENRANO_ALM plugin is
		// required together with one of the sub-tab permissions. Permission 341 counts only when
		// specifications are part of the lifecycle.
		resultsEnabled = AppContext.hasPermission (339) || (
				AppContext.pluginVersions.get ("ZENRANO_ALM") != null && (
				AppContext.hasPermission (340) || (
						AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled() && AppContext.hasPermission (341)
				)
				|| AppContext.hasPermission (342)
				|| AppContext.hasPermission (343)
				|| AppContext.hasPermission (344)
			)
		);
		// resultsEnabled says only that some results sub-tab may appear; createResultsTab checks
		// each sub-tab's own permission again.
		if (resultsEnabled) {
			pane.addTab (AppContext.localization.getTerm ("label.Results"), null, !AppContext.showIcons? createResultsTab(): Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "label.the_results"));
		}
		else {
			InfoLabel infoLabel = new InfoLabel (
				AppContext.pluginVersions.get ("ZENRANO_ALM") == null,
				AppContext.localization.getTerm ("ads.info.results_at_sut_level", AppContext.buildCodeOne),
				true, true);
			JPanel panel = new JPanel (new BorderLayout());
			panel.add (infoLabel.getLabel(), BorderLayout.NORTH);
			pane.addTab (AppContext.localization.getTerm ("label.Results"), null, panel, AppContext.localization.getTerm ("tooltip.item._get", "label.the_results"));
		}

		// defects panel
		defectsEnabled = AppContext.showGrid && AppContext.hasPermission (308);
		// Needs both showGrid and permission 308; with no info label, the tab simply does not
		// exist otherwise.
		if (defectsEnabled) {
			pane.addTab (AppContext.localization.getTerm ("element.Defects"), null, !AppContext.showIcons? createDefectsTab(): Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "element.the_defects"));
		}

		// attachments panel
		attachmentsEnabled = AppContext.showGrid && AppContext.hasPermission (310);
		if (attachmentsEnabled) {
			pane.addTab (AppContext.localization.getTerm ("label.Attachments"), null, !AppContext.showIcons? createAttachmentsTab().getPanel(): Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "label.the_attachments"));
		}

		// revisions panel
		revisionsEnabled = AppContext.showGrid;
		if (revisionsEnabled) {
			pane.addTab (AppContext.localization.getTerm ("label.Revisions"), null, !AppContext.showIcons? createRevisionsTab().getPanel(): Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "label.the_revisions"));
		}

		// changes panel
		changesEnabled = AppContext.showGrid;
		// changesEnabled reflects showGrid alone, so permission 103 is checked separately here and
		// again by stateChanged through the tab title.
		if (changesEnabled && AppContext.hasPermission (103)) {
			pane.addTab (AppContext.localization.getTerm ("label.Changes"), null, !AppContext.showIcons? createChangesTab().getPanel(): Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "label.the_changes"));
		}

		// discussion panel
		discussionEnabled = AppContext.showGrid
			&& AppContext.pluginVersions.get ("ZENRANO_ALM") != null
			&& AppContext.hasPermission (124);
		// The tab gets the preloaded EXCLAMATION_TREE icon when the discussion info string
		// returned for this SUT and user contains "name".
		if (discussionEnabled) {
			ImageIcon icon = null;
			if (ServiceLocator.getReader().getDiscussionInfo ("" + sutInfo.getType(), "" + sutInfo.getId(), AppContext.currentUserId, AppContext.localization).contains ("name")) {
				icon = com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon ("EXCLAMATION_TREE");
			}
			pane.addTab (AppContext.localization.getTerm ("label.Discussion"), icon, !AppContext.showIcons? createDiscussionTab().getPanel(): Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "element.the_discussion"));
		}
		else {
			InfoLabel infoLabel = new InfoLabel (
				AppContext.pluginVersions.get ("ZENRANO_ALM") == null,
				AppContext.localization.getTerm ("ads.info.discussion", AppContext.buildCodeOne),
				true, true);
			JPanel panel = new JPanel (new BorderLayout());
			panel.add (infoLabel.getLabel(), BorderLayout.NORTH);
			pane.addTab (AppContext.localization.getTerm ("label.Discussion"), null, panel, AppContext.localization.getTerm ("tooltip.item._get", "element.the_discussion"));
		}

		return (pane);
	}

	/**
	 * Reads the SUT's node XML for the current timetag, stores it in detailsNode for
	 * createQualityTab, and keeps the SutDetailPanel in requirementsTab, which
	 * getComponentsBeingEdited and resetComponentsBeingEdited rely on.
	 */
	private JPanel createDetailsTab (NodeInfo2 nodeInfo) {
		detailsNode = ServiceLocator.getReader().getNodeXml ("" + nodeInfo.getId(), nodeInfo.isLocked(), AppContext.localization, "" + AppContext.currentTimetagId);

		requirementsTab = new SutDetailPanel (this, null, detailsNode);

		return (requirementsTab.getPanel());
	}

	/**
	 * QUALITY.
	 */
	public JPanel createQualityTab () {
		// Items 7 and 8 of the form over detailsNode give the start and end dates; a missing one
		// stays null.
		FormPanel form = new FormPanel (null, null, detailsNode);
		Calendar startDate = null;
		if (form.getItemValue (7) != null) {
			startDate = CCalendarUtils.stringToCalendar (form.getItemValue (7));
		}
		Calendar endDate = null;
		if (form.getItemValue (8) != null) {
			endDate = CCalendarUtils.stringToCalendar (form.getItemValue (8));
		}

		// The current time in the configured zone is passed to PanelNavigator.updateSutStats with
		// code 11 before the quality XML is read.
		String timestamp = CCalendarUtils.calendarToString (CCalendarUtils.getTimezonedInstance());

		PanelNavigator.updateSutStats ((short)11, sutId, timestamp);
		// Null dates are swapped for the UNKNOWN_START_DATE and UNKNOWN_STOP_DATE constants in the
		// query only; QualityProgressPanel still receives the null values.
		Node allDataXml1e = CXmlDocumentFactory.createXMLDoc (
					ServiceLocator.getReader().getQualityXml (
							(short)11, "" + sutId,
							startDate == null? CCalendarUtils.UNKNOWN_START_DATE: startDate,
							endDate == null? CCalendarUtils.UNKNOWN_STOP_DATE: endDate)
					).getFirstChild();
		// Stored in qualityTab, which parseList, cleanup and the getters read; refreshQualityTab
		// relies on this assignment rather than on the return value.
		qualityTab = new QualityProgressPanel (this, null, allDataXml1e, startDate, endDate);
		return (qualityTab.getPanel());
	}

	/**
	 * Builds three tree panels the same way: read the coverage XML for the one-element id list,
	 * copy a tree model with its code, index it into two fresh maps, then wrap all three in a
	 * CoverageDisplayPanel.
	 */
	public CoverageDisplayPanel createCoverageTabs () {
		SutTreePanel2 requirementsTreePanel = null;
		SelectableTreePanel2 specificationsTreePanel = null;
		SutTestPanel testsTreePanel = null;
		Node coverageXml = null;
		Vector coverageInfo = null;

		// The reader calls take a Vector holding the SUT id as a string.
		coverageInfo = new Vector();
		coverageInfo.add ("" + sutInfo.getId());
		coverageXml = CXmlDocumentFactory.createXMLDoc (
				ServiceLocator.getReader().getRequirementsOfSutsXml (
						0, coverageInfo, "" + AppContext.currentTimetagId)).getFirstChild();
		FilterableTreeNode treeRoot = ObjectTreeManager.copyTree ((short)4, AppSettings.getRequirementTreeModel());
		Hashtable map1 = new Hashtable();
		Hashtable map2 = new Hashtable();
		// indexTree fills both maps from the copied tree; each panel gets its own new maps so the
		// indexes never mix trees.
		ObjectTreeManager.indexTree (treeRoot, map1, map2);
		requirementsTreePanel = new SutTreePanel2 (this, null, treeRoot, coverageXml, map1, map2);

		// Without specifications in the lifecycle, specificationsTreePanel stays null and
		// CoverageDisplayPanel receives null; parseList checks the same setting before reading
		// that panel.
		if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
			// build specifications panel
			coverageXml = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader().getSpecificationsXml (coverageInfo, "" + AppContext.currentTimetagId)).getFirstChild();
			treeRoot = ObjectTreeManager.copyTree ((short)5, AppSettings.getSpecificationTreeModel());
			map1 = new Hashtable();
			map2 = new Hashtable();
			ObjectTreeManager.indexTree (treeRoot, map1, map2);
			specificationsTreePanel = new SelectableTreePanel2 (this, null, treeRoot, map1, map2, coverageXml);
		}

		// build tests panel
		coverageXml = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader().getTestsOfSutsXml (coverageInfo, "" + AppContext.currentTimetagId)).getFirstChild();
		treeRoot = ObjectTreeManager.copyTree ((short)7, AppSettings.getTestTreeModel());
		map1 = new Hashtable();
		map2 = new Hashtable();
		ObjectTreeManager.indexTree (treeRoot, map1, map2);
		testsTreePanel = new SutTestPanel (this, null, treeRoot, map1, map2, coverageXml);
		
		// Stored in coverageTabs as well as returned, so refreshCoverageTab and parseList see the
		// newest instance.
		coverageTabs = new CoverageDisplayPanel (this, null, requirementsTreePanel, specificationsTreePanel, testsTreePanel);
		return (coverageTabs);
	}

	/**
	 * Builds the Results sub-tabs. Each one is added only when its permission holds, and most are
	 * placeholders under lazy loading. Only Progress, History and the sub-tab panes are built
	 * whatever ZENRANO_ALM says.
	 */
	public JPanel createResultsTab () {
		// Its tabs appear in a fixed order, and the index saved in AppContext.rowCount is restored
		// once they are all added.
		resultsTabs = new JTabbedPane();
		resultsTabs.setFont (AppContext.normalPlainFont);
		resultsTabs.setForeground (IConstantsStyle.COLOR_VERY_DARK_BLUE);

		// Progress is built right away even under showIcons, so getProgressTab is non-null
		// whenever permission 339 is held.
		if (AppContext.hasPermission (339)) {
			progressTab = getTestResultsProgressDispPanel (getTestsFilter(), getTestcaseFilter(), sutId, false);
			resultsTabs.addTab (AppContext.localization.getTerm ("label.Progress"), null, progressTab.getPanel(), AppContext.localization.getTerm ("tooltip.item._get", "label.the_results_progress"));
		}

		if (AppContext.hasPermission (345)) {
			// Under showIcons, historyTab stays null and the tab holds glue until stateChanged
			// builds it.
			historyTab = !AppContext.showIcons? getTestResultsStatsDispPanel (getSessionFilter()): null;
			resultsTabs.addTab (AppContext.localization.getTerm ("label.History"), null, !AppContext.showIcons? historyTab.getPanel(): Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "label.the_results_stats_history"));
		}

		if (AppContext.pluginVersions.get ("ZENRANO_ALM") != null) {
			if (AppContext.showGrid && AppContext.hasPermission (340)) {
				requirementsPanel3 = !AppContext.showIcons? createRequirementsTab(): null;
				resultsTabs.addTab (AppContext.localization.getTerm ("element.Requirements"), null, !AppContext.showIcons? requirementsPanel3: Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "label.the_requirements_results"));
			}

			if (AppContext.showGrid && AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled() && AppContext.hasPermission (341)) {
				specificationsTab = !AppContext.showIcons? createSpecificationsTab(): null;
				resultsTabs.addTab (AppContext.localization.getTerm ("element.Specifications"), null, !AppContext.showIcons? specificationsTab.getPanel(): Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "label.the_specifications_results"));
			}

			// The tests panel is built even under showIcons; it receives a null node when
			// showIcons is set or when there are more tests than the maximum, for instance 600
			// tests against a maximum of 500.
			if (AppContext.hasPermission (342)) {
				// only if there are not more tests than the auto-generation maximum
				Node sourceNode2 = null;
				if (testIds.size() <= AppContext.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
					// getRootNode fills the test attribute, custom field and defect tables before
					// they are handed to TestResultsPanel.
					sourceNode2 = !AppContext.showIcons? getRootNode(): null;
				}
				testsTab = new TestResultsPanel (this, sourceNode2, testAttributes, testAttributeTypes, testAttributeNames, testCustomFieldValues, testCustomFieldTypes, testCustomFieldNames, testCustomFieldFlags, testCustomFieldLabels, testDefects);
				resultsTabs.addTab (AppContext.localization.getTerm ("element.Tests"), null, !AppContext.showIcons? testsTab.getPanel(): Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "label.the_tests_results"));
			}

			// Permissions 343 and 344 share one testcasesXml: it is loaded once here, and both the
			// testcases and steps panels get the same node and tables.
			if (AppContext.hasPermission (343)
					|| AppContext.hasPermission (344)) {
				// only if there are not more testcases than the auto-generation maximum
				if (testcaseIds.size() <= AppContext.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
					testcasesXml = !AppContext.showIcons? getSourceNode(): null;
				}
				if (AppContext.hasPermission (343)) {
					testcasesTab = new TestcasesResultsPanel (this, testcasesXml, testcaseCustomFields, testcaseCustomFieldTypes, testcaseCustomFieldNames, testcaseCustomFieldFlags, testcaseCustomFieldLabels, testcaseParams, testcaseParamTypes, testcaseParamNames);
					resultsTabs.addTab (AppContext.localization.getTerm ("element.Testcases"), null, !AppContext.showIcons? testcasesTab.getPanel(): Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "label.the_testcases_results"));
				}
				if (AppContext.hasPermission (344)) {
					stepsTab = new StepsPanel (this, testcasesXml, testcaseCustomFields, testcaseCustomFieldTypes, testcaseCustomFieldNames, testcaseCustomFieldFlags, testcaseCustomFieldLabels, testcaseParams, testcaseParamTypes, testcaseParamNames);
					resultsTabs.addTab (AppContext.localization.getTerm ("label.Steps"), null, !AppContext.showIcons? stepsTab.getPanel(): Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "label.the_steps_results"));
				}
			}

			if (AppContext.pluginVersions.get ("ZENRANO_ALM") != null && AppContext.hasPermission (867)) {
				perSessionTab = !AppContext.showIcons? getAllResultsTab (sessionIds): null;
				resultsTabs.addTab (AppContext.localization.getTerm ("label.Per_session"), null, !AppContext.showIcons? perSessionTab.getPanel(): Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "label.the_results_per_session"));
			}

			if (AppContext.pluginVersions.get ("ZENRANO_ALM") != null && AppContext.hasPermission (864)) {
				perConfigurationTab = !AppContext.showIcons? getPerConfigurationResultsTab (sessionIds): null;
				resultsTabs.addTab (AppContext.localization.getTerm ("label.Per_configuration"), null, !AppContext.showIcons? perConfigurationTab.getPanel(): Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "label.the_results_per_configuration"));
			}

			if (AppContext.pluginVersions.get ("ZENRANO_ALM") != null && AppContext.hasPermission (865)) {
				perAgentTab = !AppContext.showIcons? getPerAgentResultsTab (sessionIds): null;
				resultsTabs.addTab (AppContext.localization.getTerm ("label.Per_agent"), null, !AppContext.showIcons? perAgentTab.getPanel(): Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "label.the_results_per_agent"));
			}

			if (AppContext.pluginVersions.get ("ZENRANO_ALM") != null && AppContext.hasPermission (866)) {
				perOperatorTab = !AppContext.showIcons? getPerOperatorResultsTab (sessionIds): null;
				resultsTabs.addTab (AppContext.localization.getTerm ("label.Per_operator"), null, !AppContext.showIcons? perOperatorTab.getPanel(): Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "label.the_results_per_operator"));
			}
		}

		// The listener is added before the saved index is restored so that stateChanged runs for
		// the restored tab; an out-of-range index is ignored by the empty catch.
		resultsTabs.addChangeListener (this);
		// manual loading of the previously selected tab
		try {
			resultsTabs.setSelectedIndex (AppContext.rowCount);
		}
		catch (Exception e) {
		}

		JPanel panel = new JPanel (new BorderLayout());
		panel.setBorder (AppContext.wideBorder);
		panel.add (resultsTabs, BorderLayout.CENTER);

		return (panel);
	}

	/**
	 * Builds the defect sub-tabs. AppContext.bugTrackingDatabaseTypes[0] == 1 enables the manually-set and
	 * fixed-in lists and the statistics. The same switch value gates the matching charts in
	 * parseList.
	 */
	private JPanel createDefectsTab () {
		defectsTabs = new JTabbedPane();
		defectsTabs.setBorder (AppContext.tabBorder);

		JPanel panel = new JPanel (new BorderLayout());
		panel.setBorder (AppContext.cellBorder);
		// The found-in tabs are built right away, even under showIcons.
		panel.add (createFoundInTabs(), BorderLayout.CENTER);
		defectsTabs.addTab (AppContext.localization.getTerm ("label.Found_in_this_SUT"), null, panel, AppContext.localization.getTerm ("tooltip.item._get", "label.the_found_in_defects"));
		// The fixed-in tab follows AppContext.bugTrackingDatabaseTypes, while the statistics below
		// and parseList's defect export follow AppSettings.bugTrackingDatabaseTypes.
		switch (AppContext.bugTrackingDatabaseTypes[0]) {
			case 1:
				defectsTabs.addTab (AppContext.localization.getTerm ("label.Fixed_in_this_SUT"), null, !AppContext.showIcons? createFixedInTab().getPanel(): Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "label.the_fixed_in_defects"));
				break;
		}

		switch (AppSettings.bugTrackingDatabaseTypes[0]) {
			case 1:
				// The SUT's defect statistics are updated whenever the switch value is 1, even
				// when the statistics tab itself is then left out by the plugin or configuration
				// checks.
				updateSutDefectStatsInDatabase ("" + sutId);
				if (AppContext.pluginVersions.get ("ZENRANO_ALM") != null
						&& AppContext.applicationConfigBackup.statisticsDefectsOnSutNodesEnabled) {
					defectStatsTab = !AppContext.showIcons? getDefectStatsTab ("" + sutId): null;
					defectsTabs.addTab (AppContext.localization.getTerm ("label.Statistics"), null, !AppContext.showIcons? defectStatsTab.getPanel(): Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "label.some_statistics"));
					// The progression tab can only appear together with the statistics tab,
					// because it is nested inside that branch.
					if (AppContext.applicationConfigBackup.statisticsDefectsProgressionOnSutNodesEnabled) {
						defectProgressionTab = !AppContext.showIcons? getDefectProgressionTab ("" + sutId): null;
						defectsTabs.addTab (AppContext.localization.getTerm ("label.Progression"), null, !AppContext.showIcons? defectProgressionTab.getPanel(): Box.createGlue(), AppContext.localization.getTerm ("tooltip.item._get", "label.some_statistics"));
					}
				}
				break;
		}

		defectsTabs.addChangeListener (this);
		// manual loading of the previously selected tab
		try {
			// Restores the index saved in AppContext.fieldCount; a value beyond the tab count is
			// ignored by the empty catch.
			defectsTabs.setSelectedIndex (AppContext.fieldCount);
		}
		catch (Exception e) {
		}

		// defectsPanel is replaced on each call, so rebuildDefectsTab always stores the newest
		// one.
		defectsPanel = new JPanel (new BorderLayout());
		defectsPanel.setBorder (AppContext.wideBorder);
		defectsPanel.add (defectsTabs, BorderLayout.CENTER);

		return (defectsPanel);
	}

	/**
	 * Builds the requirement results: a tree view always, plus a stacked bar chart per requirement
	 * type when AppContext.requirementDatabaseTypes[0] == 1.
	 */
	private JPanel createRequirementsTab () {
		// load results
		requirementsTabs = new JTabbedPane();
		requirementsTabs.setFont (AppContext.normalPlainFont);
		requirementsTabs.setForeground (IConstantsStyle.COLOR_VERY_DARK_BLUE);

		// Only the first table of the result array is used: it maps requirement ids to
		// CCoverageStats and feeds both the tree panel and the per-type totals.
		Hashtable[] resultMaps = ErrorHandler2.loadCoverageStats ("" + sutId, testcaseMap, "" + AppSettings.currentTimetagId);
		Vector list1 = new Vector (resultMaps[0].keySet());
		// Maps each requirement type (an Integer) to a CIdArrayDescriptor listing the requirement
		// ids of that type.
		HashMap map1 = ServiceLocator.getReader().getRequirementTypeIdMap (list1);

		FilterableTreeNode treeRoot = ObjectTreeManager.copyTree ((short)4, AppSettings.getRequirementTreeModel());

		Hashtable map2 = new Hashtable();
		Hashtable map3 = new Hashtable();
		ObjectTreeManager.indexTree (treeRoot, map2, map3);
		
		requirementsTree = new RequirementsResultsPanel (this, null, treeRoot, map2, map3, resultMaps[0]);
		requirementsTabs.addTab (AppContext.localization.getTerm ("label.Tree_View"), null, requirementsTree.getPanel(), AppContext.localization.getTerm ("tooltip.item._get", "label.the_results_per_requirement"));

		// requirements per type
		if (AppContext.requirementDatabaseTypes[0] == 1) {
			Vector typeList = new Vector (map1.keySet());
			StringBuffer aggregateInfo = new StringBuffer();
			// Builds the chart XML as text with one slice element per type; a type with 3
			// successes and 1 failure becomes a slice with value1="3" value2="1" and value3 to
			// value5 at "0".
			aggregateInfo.append ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");

			aggregateInfo.append ("<chart>");
			for (int j= 0; j< typeList.size(); j++) {
				// Type 10 is labelled differently from the rest, as the comment below says.
				int nodeType = (Integer)typeList.get (j);
				// Type 10 is labelled with the generic type name from RequirementUtils.getTypeName.
				// Every other type gets its requirement type name.
				aggregateInfo.append (
					"   <slice name=\"" + (nodeType== 10? RequirementUtils.getTypeName ((short)1): RequirementUtils.getRequirementTypeName (nodeType)) + "\" "
				);
				CIdArrayDescriptor arrayDescriptor = (CIdArrayDescriptor)map1.get (nodeType);
				// Totals start at zero for each type and addStats adds in the stats of every
				// requirement id of that type.
				CCoverageStats stats = new CCoverageStats (0, 0, 0, 0, 0);
				if (arrayDescriptor != null) {
					for (Integer id : (ArrayList<Integer>)arrayDescriptor.idArray) {
						int nodeId = id;
						stats.addStats ((CCoverageStats)resultMaps[0].get (nodeId));
					}
				}
				// k restarts at 0 for each slice, so every slice carries value1 to value5 in the
				// order success, failure, indefinite, not executed, not executable.
				int k= 0;
				aggregateInfo.append ("value" + (++k) + "=\"" + stats.nbSuccess + "\" ");
				aggregateInfo.append ("value" + (++k) + "=\"" + stats.nbFailure + "\" ");
				aggregateInfo.append ("value" + (++k) + "=\"" + stats.nbIndefinite + "\" ");
				aggregateInfo.append ("value" + (++k) + "=\"" + stats.nbNotExecuted + "\" ");
				aggregateInfo.append ("value" + (++k) + "=\"" + stats.nbNotExecutable + "\" ");
				aggregateInfo.append ("/>");
			}
			aggregateInfo.append ("</chart>");

			Node node1 = CXmlDocumentFactory.createXMLDoc (aggregateInfo.toString()).getFirstChild();

			// Five series names, one per value attribute, in the order the chart builder receives
			// them.
			Vector seriesNames = new Vector();
			seriesNames.add ("1");
			seriesNames.add ("2");
			seriesNames.add ("3");
			seriesNames.add ("0");
			seriesNames.add ("4");
			Vector colorList = new Vector();
			// The loop runs once per series name and adds the five result colours each time,
			// giving 25 entries in the same success-to-not-executable order.
			for (int j= 0; j< seriesNames.size(); j++) {
				colorList.add (IConstantsStyle.COLOR_RESULT_SUCCESS);
				colorList.add (IConstantsStyle.COLOR_RESULT_FAILURE);
				colorList.add (IConstantsStyle.COLOR_RESULT_INDEFINITE);
				colorList.add (IConstantsStyle.COLOR_RESULT_NOT_EXECUTED);
				colorList.add (IConstantsStyle.COLOR_RESULT_NOT_EXECUTABLE);
			}

			// create chart to be displayed
			String[] tabA = (String[])seriesNames.toArray (new String[0]);
			Color[] tabB = (Color[])colorList.toArray (new Color[0]);
			// The height comes from the number of child nodes of the chart element, so it grows
			// with the number of requirement types.
			requirementsChartHeight = com.zenrano.xstudio.gui.ReportChartBuilder.getScaledHeight (node1.getChildNodes().getLength());
			if (node1 != null) {
				requirementsChart = com.zenrano.xstudio.gui.ReportChartBuilder.createStackedBarChartPanel (
					AppContext.localization.getTerm ("report.All_testcases_results_per_requirement_type"),
					node1, (short)11, true, tabA, (short)0, false,
					null, null, -1, false,
					tabB, null, null, false, true);
				// Both width and height are multiplied by AppContext.scaleX; parseList exports at
				// a fixed 702 pixels wide and the unscaled height.
				com.zenrano.xstudio.gui.ReportChartBuilder.setPanelSize (requirementsChart, (int)(AppContext.scaleX * 540.0F), (int)(AppContext.scaleX * requirementsChartHeight));
				JPanel panel = new JPanel (new BorderLayout());
				panel.setBorder (AppContext.cellBorder);
				panel.add (requirementsChart, BorderLayout.CENTER);
				requirementsTabs.addTab (AppContext.localization.getTerm ("label.Per_type"), null, panel, AppContext.localization.getTerm ("tooltip.item._get", "label.the_results_per_requirement_type"));
			}
		}

		requirementsTabs.addChangeListener (this);
		// manual loading of the previously selected tab
		try {
			// Restores the index stored in AppContext.columnCount, which stateChanged updates for
			// this pane.
			requirementsTabs.setSelectedIndex (AppContext.columnCount);
		}
		catch (Exception e) {
		}

		requirementsPanel3 = new JPanel (new BorderLayout());
		requirementsPanel3.setBorder (AppContext.wideBorder);
		requirementsPanel3.add (requirementsTabs, BorderLayout.CENTER);

		return (requirementsPanel3);
	}

	/**
	 * Collects the integer ids of every object element in the SUT's specifications XML, reads
	 * their coverage, and computes stats using a status priority derived from testcaseMap, so the
	 * constructor must have loaded that map first.
	 */
	private TestResultsChartPanel createSpecificationsTab () {
		Vector filterInfo = new Vector();
		filterInfo.add ("" + sutId);

		Vector coverageInfo = ErrorHandler2.collectIntIds (CXmlDocumentFactory.getNodeObjListFromXPath (
				CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader().getSpecificationsXml (filterInfo, "" + AppContext.currentTimetagId)), "//object"));

		HashMap results = ServiceLocator.getReader().getCoverageMap (coverageInfo, "" + AppContext.currentTimetagId);
		Hashtable coverageMap = ErrorHandler2.computeCoverageStats (coverageInfo, results, ErrorHandler2.resolveStatusPriority (testcaseMap));

		// The specification tree model is copied with code 5 and indexed into two new maps, the
		// same pattern the coverage tabs use.
		FilterableTreeNode treeRoot = ObjectTreeManager.copyTree ((short)5, AppSettings.getSpecificationTreeModel());
		Hashtable map1 = new Hashtable();
		Hashtable map2 = new Hashtable();
		ObjectTreeManager.indexTree (treeRoot, map1, map2);

		specificationsTab = new TestResultsChartPanel (this, null, treeRoot, map1, map2, coverageMap);
		return (specificationsTab);
	}

	/**
	 * Maps each testcase element of the SUT's testcase XML to its status; the constructor calls
	 * this before the tabs that read testcaseMap are built.
	 */
	private void loadTestcaseMap () {
		NodeList hierarchyInfoVector = CXmlDocumentFactory.getNodeObjListFromXPath (
										CXmlDocumentFactory.createXMLDoc (
											ServiceLocator.getReader().getTestcasesBySutXml ("" + sutId)), "//testcase");

		testcaseMap = ErrorHandler2.mapIdToStatus (hierarchyInfoVector, true);
	}

	/**
	 * The manually-set list is added only under the same bugTrackingDatabaseTypes[0] == 1 rule as the other
	 * defect tabs. The failed-test list is always present.
	 */
	private JTabbedPane createFoundInTabs () {
		foundInTabs = new JTabbedPane();
		foundInTabs.setBorder (AppContext.cellBorder);
		switch (AppSettings.bugTrackingDatabaseTypes[0]) {
			case 1:
				// The manually-set list is built right away, with no lazy-loading glue.
				foundInTabs.addTab (AppContext.localization.getTerm ("label.Found_manually_set"), null, createFoundManuallyTab().getPanel(), AppContext.localization.getTerm ("tooltip.item._get", "label.the_found_in_defects"));
				break;
		}
		foundInTabs.addTab (AppContext.localization.getTerm ("label.Found_through_a_failed_test"), null, createFoundThroughFailedTab().getPanel(), AppContext.localization.getTerm ("tooltip.item._get", "label.the_found_in_defects"));
		return (foundInTabs);
	}
	/**
	 * Each defect list reads its own XML for the SUT, copies the defect tree model with code 9,
	 * indexes it into new maps and keeps the panel in a field so cleanup can reach it.
	 */
	private ListDisplayPanel2 createFoundManuallyTab () {
		Node sourceNode1 = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader().getFoundInSutDefectsXml ("" + sutInfo.getId())).getFirstChild();
		FilterableTreeNode treeRoot = ObjectTreeManager.copyTree ((short)9, AppSettings.getDefectTreeModel());
		Hashtable map1 = new Hashtable();
		Hashtable map2 = new Hashtable();
		ObjectTreeManager.indexTree (treeRoot, map1, map2);
		foundManuallyTab = new ListDisplayPanel2 (this, null, treeRoot, map1, map2, sourceNode1);
		return (foundManuallyTab);
	}
	private ListDisplayPanel2 createFoundThroughFailedTab () {
		// Same pattern as createFoundManuallyTab, but the defects come from failed tests, read
		// with a first argument of 0.
		Node sourceNode1 = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader().getFailedTestDefectsXml (0, "" + sutInfo.getId())).getFirstChild();
		FilterableTreeNode treeRoot = ObjectTreeManager.copyTree ((short)9, AppSettings.getDefectTreeModel());
		Hashtable map1 = new Hashtable();
		Hashtable map2 = new Hashtable();
		ObjectTreeManager.indexTree (treeRoot, map1, map2);
		foundThroughFailedTab = new ListDisplayPanel2 (this, null, treeRoot, map1, map2, sourceNode1);
		return (foundThroughFailedTab);
	}
	private ListDisplayPanel2 createFixedInTab () {
		Node sourceNode1 = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader().getFixedInDefectsXml ("" + sutInfo.getId())).getFirstChild();
		FilterableTreeNode treeRoot = ObjectTreeManager.copyTree ((short)9, AppSettings.getDefectTreeModel());

		Hashtable map1 = new Hashtable();
		Hashtable map2 = new Hashtable();
		ObjectTreeManager.indexTree (treeRoot, map1, map2);

		fixedInTab = new ListDisplayPanel2 (this, null, treeRoot, map1, map2, sourceNode1);
		return (fixedInTab);
	}
	/**
	 * Gives AttachmentsPanel two sources, the SUT's own attachments and the inherited ones, along
	 * with codes 2 and 11.
	 */
	private AttachmentsPanel createAttachmentsTab () {
		Node sourceNode1b = CXmlDocumentFactory.createXMLDoc (
				ServiceLocator.getReader().getAttachmentsXml ("table_sut", "sut", "" + sutInfo.getId())).getFirstChild();
		Node sourceNode2 = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader().getInheritedAttachmentsXml ("" + sutInfo.getId())).getFirstChild();
		attachmentsTab = new AttachmentsPanel (this, sourceNode1b, sourceNode2, (short)2, (short)11);
		return (attachmentsTab);
	}
	private AttachmentRevisionsPanel createRevisionsTab () {
		// Reads the item versions with the item code "11", the same code the changes and
		// discussion readers and insertChange use for this SUT.
		Node allDataXml5 = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader().getItemVersionsXml ("11", "" + sutInfo.getId(), AppContext.localization)).getFirstChild();
		revisionsTab = new AttachmentRevisionsPanel (this, allDataXml5);
		return (revisionsTab);
	}
	private ChangesPanel createChangesTab () {
		Node sourceNode2 = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader().getChangesXml ("11", "" + sutInfo.getId(), AppContext.localization)).getFirstChild();
		changesTab = new ChangesPanel (this, sourceNode2, (short)11);
		return (changesTab);
	}
	private DiscussionPanel createDiscussionTab () {
		Node sourceNode2 = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader().getDiscussionXml ("11", "" + sutInfo.getId(), AppContext.currentUserId, AppContext.localization)).getFirstChild();
		discussionTab = new DiscussionPanel (this, sourceNode2);
		return (discussionTab);
	}

	/**
	 * These getters return null until the matching tab has been built, either right away or on
	 * first selection, and the newest instance after a rebuild.
	 */
	public CoverageDisplayPanel getCoverageTabs () {
		return (coverageTabs);
	}
	public TestResultsProgressDispPanel getProgressTab () {
		return (progressTab);
	}
	public TestResultsChartPanel2 getHistoryTab () {
		return (historyTab);
	}
	public StatChartsPanel getDefectStatsTab2 () {
		return (defectStatsTab);
	}
	public RequirementsResultsPanel getRequirementsTree () {
		return (requirementsTree);
	}
	public TestResultsChartPanel getSpecificationsTab () {
		return (specificationsTab);
	}
	public TestResultsPanel getTestsTab () {
		return (testsTab);
	}
	public TestcasesResultsPanel getTestcasesTab () {
		return (testcasesTab);
	}
	public StepsPanel getStepsTab () {
		return (stepsTab);
	}
	// Saves the displayed charts as jpg files in the given folder and returns the created files.
	@Override
	public Vector parseList (String folderPath) {
		java.io.File img = null;
		JPanel jpanel = null;
		Vector images = new Vector();

		// Each export clones the chart, saves it as a JPEG of fixed pixel size in folderPath, and
		// adds the File only when saveChartAsJpeg returns non-null.
		if (qualityTab != null) {
			img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (qualityTab.getQualityProgressChart().getChart()), folderPath + File.separator + "quality_progress.jpg", 918, 248);
			if (img != null) {
				images.add (img);
			}
			img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (qualityTab.getQualityChart().getChart()), folderPath + File.separator + "quality_radar.jpg", 400, 418);
			if (img != null) {
				images.add (img);
			}
		}

		if (coverageTabs != null) {
			// coverage per requirement
			img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (((ChartPanel)coverageTabs.getRequirementsPanel().getComponent (0)).getChart()), folderPath + File.separator + "coverage_bar_requirement.jpg", 327, 209);
			if (img != null) {
				images.add (img);
			}
			// Checks the same lifecycle setting as createCoverageTabs, so getSpecificationsPanel
			// is only read when that panel was built.
			if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
				// coverage per specification
				img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (((ChartPanel)coverageTabs.getSpecificationsPanel().getComponent (0)).getChart()), folderPath + File.separator + "coverage_bar_specification.jpg", 327, 209);
				if (img != null) {
					images.add (img);
				}
			}
			// coverage per test
			img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (((ChartPanel)coverageTabs.getTestsPanel().getComponent (0)).getChart()), folderPath + File.separator + "coverage_bar_test.jpg", 327, 209);
			if (img != null) {
				images.add (img);
			}
		}

		if (progressTab != null) {
			// test results
			img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (progressTab.getTestChart0().getChart()), folderPath + File.separator + "test_results.jpg", 400, 248);
			if (img != null) {
				images.add (img);
			}
			img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (progressTab.getTestChart1().getChart()), folderPath + File.separator + "test_results_percentage.jpg", 400, 227);
			if (img != null) {
				images.add (img);
			}
			img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (progressTab.getTestChart2().getChart()), folderPath + File.separator + "test_results_piechart.jpg", 327, 209);
			if (img != null) {
				images.add (img);
			}

			// testcase (and step) results
			img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (progressTab.getTestcaseChart0().getChart()), folderPath + File.separator + "testcase_results.jpg", 400, 248);
			if (img != null) {
				images.add (img);
			}
			img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (progressTab.getTestcaseChart1().getChart()), folderPath + File.separator + "testcase_results_percentage.jpg", 400, 227);
			if (img != null) {
				images.add (img);
			}
			img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (progressTab.getTestcaseChart2().getChart()), folderPath + File.separator + "testcase_results_piechart.jpg", 327, 209);
			if (img != null) {
				images.add (img);
			}
		}

		if (historyTab != null) {
			// The history charts take their height from historyTab.getRowCount().
			img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (historyTab.getDayChart().getChart()), folderPath + File.separator + "test_history_per_day.jpg", 400, historyTab.getRowCount());
			if (img != null) {
				images.add (img);
			}
			img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (historyTab.getSessionChart().getChart()), folderPath + File.separator + "test_history_per_session.jpg", 400, historyTab.getRowCount());
			if (img != null) {
				images.add (img);
			}
			img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (historyTab.getAllTestsChart().getChart()), folderPath + File.separator + "all_test_results.jpg", 327, 209);
			if (img != null) {
				images.add (img);
			}

			img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (historyTab.getTestcasesChart().getChart()), folderPath + File.separator + "all_testcase_results.jpg", 327, 209);
			if (img != null) {
				images.add (img);
			}
		}

		// requirementsTree, requirementsChart and specificationsTab stay null when their tabs were
		// never built; each export sits in its own try block so that case, or any other exception,
		// skips just that image.
		try {
			img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (requirementsTree.getChartPanel().getChart()), folderPath + File.separator + "requirement_coverage_piechart.jpg", 327, 209);
			if (img != null) {
				images.add (img);
			}
		}
		catch (Exception e) {
		}
		try {
			img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (requirementsChart.getChart()), folderPath + File.separator + "testcase_results_per_requirement_type.jpg", 702, requirementsChartHeight);
			if (img != null) {
				images.add (img);
			}
		}
		catch (Exception e) {
		}
		try {
			img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (specificationsTab.getChartPanel().getChart()), folderPath + File.separator + "specification_coverage_piechart.jpg", 327, 209);
			if (img != null) {
				images.add (img);
			}
		}
		catch (Exception e) {
		}
		if (testsTab != null) {
			// The chart is looked up as the first child of the first child of the panel; when
			// something other than a ChartPanel is there, nothing is exported and a level-2 trace
			// is written.
			jpanel = (JPanel)testsTab.getPanel().getComponent (0);
			Component contentComponent = jpanel.getComponent (0);
			if (contentComponent instanceof ChartPanel) {
				img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (((ChartPanel)contentComponent).getChart()), folderPath + File.separator + "results_tests_piechart.jpg", 327, 209);
				if (img != null) {
					images.add (img);
				}
			}
			else {
				CTraceUtils.trace ((short)2, AppContext.traceLevel, true, "[panel         ]  ", "chart not constructed so not exported");
			}
		}
		if (testcasesTab != null) {
			jpanel = (JPanel)testcasesTab.getPanel().getComponent (0);
			Component contentComponent = jpanel.getComponent (0);
			if (contentComponent instanceof ChartPanel) {
				img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (((ChartPanel)contentComponent).getChart()), folderPath + File.separator + "results_testcases_piechart.jpg", 327, 209);
				if (img != null) {
					images.add (img);
				}
			}
			else {
				CTraceUtils.trace ((short)2, AppContext.traceLevel, true, "[panel         ]  ", "chart not constructed so not exported");
			}
		}
		if (stepsTab != null) {
			jpanel = (JPanel)stepsTab.getPanel().getComponent (0);
			Component contentComponent = jpanel.getComponent (0);
			if (contentComponent instanceof ChartPanel) {
				img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (((ChartPanel)contentComponent).getChart()), folderPath + File.separator + "results_steps_piechart.jpg", 327, 209);
				if (img != null) {
					images.add (img);
				}
			}
			else {
				CTraceUtils.trace ((short)2, AppContext.traceLevel, true, "[panel         ]  ", "chart not constructed so not exported");
			}
		}

		// Defect charts are exported under the same bugTrackingDatabaseTypes[0] == 1 rule that created the
		// defect statistics tabs.
		switch (AppSettings.bugTrackingDatabaseTypes[0]) {
			case 1:
				if (defectStatsTab != null) {
					// status
					img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsTab.getStatusChart().getChart()), folderPath + File.separator + "defects_per_status_piechart.jpg", 327, 209);
					if (img != null) {
						images.add (img);
					}
					// severity
					img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsTab.getSeverityChartPanel().getChart()), folderPath + File.separator + "defects_per_severity_piechart.jpg", 327, 209);
					if (img != null) {
						images.add (img);
					}
					// priority
					img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsTab.getPriorityChartPanel().getChart()), folderPath + File.separator + "defects_per_priority_piechart.jpg", 327, 209);
					if (img != null) {
						images.add (img);
					}
					// severity/status
					img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsTab.getSeverityPerStatusChartPanel().getChart()), folderPath + File.separator + "severity_per_status_graph.jpg", 400, 255);
					if (img != null) {
						images.add (img);
					}
					// priority/status
					img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsTab.getPriorityPerStatusChartPanel().getChart()), folderPath + File.separator + "priority_per_status_graph.jpg", 400, 255);
					if (img != null) {
						images.add (img);
					}

					// status/assignedto
					img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsTab.getStatusPerAssigneeChartPanel().getChart()), folderPath + File.separator + "status_per_assignedto_graph.jpg", 400, defectStatsTab.getAssigneeChartHeight());
					if (img != null) {
						images.add (img);
					}
					img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsTab.getSeverityPerAssigneeChartPanel().getChart()), folderPath + File.separator + "severity_per_assignedto_graph.jpg", 400, defectStatsTab.getAssigneeChartHeight());
					if (img != null) {
						images.add (img);
					}
					img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsTab.getPriorityPerAssigneeChartPanel().getChart()), folderPath + File.separator + "priority_per_assignedto_graph.jpg", 400, defectStatsTab.getAssigneeChartHeight());
					if (img != null) {
						images.add (img);
					}

					// status/age
					img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsTab.getStatusPerAgeChartPanel().getChart()), folderPath + File.separator + "status_per_age_graph.jpg", 400, defectStatsTab.getAgeChartHeight());
					if (img != null) {
						images.add (img);
					}
					img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsTab.getSeverityPerAgeChartPanel().getChart()), folderPath + File.separator + "severity_per_age_graph.jpg", 400, defectStatsTab.getAgeChartHeight());
					if (img != null) {
						images.add (img);
					}
					img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsTab.getPriorityPerAgeChartPanel().getChart()), folderPath + File.separator + "priority_per_age_graph.jpg", 400, defectStatsTab.getAgeChartHeight());
					if (img != null) {
						images.add (img);
					}
				}

				if (defectProgressionTab != null) {
					// Each progression chart has its own try block, so one chart that fails is
					// skipped without losing the rest.
					try {
						img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectProgressionTab.getActiveChartA().getChart()), folderPath + File.separator + "chart_active_status_graph.jpg", 400, 248);
						if (img != null) {
							images.add (img);
						}
					}
					catch (Exception e) {
					}
					try {
						img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectProgressionTab.getActiveChartC().getChart()), folderPath + File.separator + "chart_active_status_piechart.jpg", 327, 209);
						if (img != null) {
							images.add (img);
						}
					}
					catch (Exception e) {
					}
					try {
						img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectProgressionTab.getSeverityChartA().getChart()), folderPath + File.separator + "chart_active_severity_graph.jpg", 400, 248);
						if (img != null) {
							images.add (img);
						}
					}
					catch (Exception e) {
					}
					try {
						img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectProgressionTab.getSeverityChartC().getChart()), folderPath + File.separator + "chart_active_severity_piechart.jpg", 327, 209);
						if (img != null) {
							images.add (img);
						}
					}
					catch (Exception e) {
					}
					try {
						img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectProgressionTab.getPriorityChartA().getChart()), folderPath + File.separator + "chart_active_priority_graph.jpg", 400, 248);
						if (img != null) {
							images.add (img);
						}
					}
					catch (Exception e) {
					}
					try {
						img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectProgressionTab.getPriorityChartC().getChart()), folderPath + File.separator + "chart_active_priority_piechart.jpg", 327, 209);
						if (img != null) {
							images.add (img);
						}
					}
					catch (Exception e) {
					}

					try {
						img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectProgressionTab.getActivePassiveChart().getChart()), folderPath + File.separator + "chart_rates_absolute.jpg", 400, 248);
						if (img != null) {
							images.add (img);
						}
					}
					catch (Exception e) {
					}
					try {
						img = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectProgressionTab.getNewResolvedChart().getChart()), folderPath + File.separator + "chart_rates_relative.jpg", 400, 248);
						if (img != null) {
							images.add (img);
						}
					}
					catch (Exception e) {
					}
				}
				break;
		}

		// Files appear in the order exported above; charts that were skipped leave no gap.
		return (images);
	}

	@Override
	public void cleanup () {
		if (requirementsTab != null) {
			requirementsTab.cleanup();
		}
		if (qualityTab != null) {
			qualityTab.cleanup();
		}
		if (coverageTabs != null) {
			coverageTabs.cleanup();
		}
		if (requirementsTree != null) {
			requirementsTree.cleanup();
		}
		if (specificationsTab != null) {
			specificationsTab.cleanup();
		}
		if (progressTab != null) {
			progressTab.cleanup();
		}
		if (testsTab != null) {
			testsTab.cleanup();
		}
		if (testcasesTab != null) {
			testcasesTab.cleanup();
		}
		if (stepsTab != null) {
			stepsTab.cleanup();
		}

		if (progressTab != null) {
			progressTab.cleanup();
		}

		if (foundManuallyTab != null) {
			foundManuallyTab.cleanup();
		}
		if (foundThroughFailedTab != null) {
			foundThroughFailedTab.cleanup();
		}
		if (fixedInTab != null) {
			fixedInTab.cleanup();
		}
		if (unusedTab != null) {
			unusedTab.cleanup();
		}
		if (defectStatsTab != null) {
			defectStatsTab.cleanup();
		}
		if (defectProgressionTab != null) {
			defectProgressionTab.cleanup();
		}
		if (attachmentsTab != null) {
			attachmentsTab.cleanup();
		}
		if (revisionsTab != null) {
			revisionsTab.cleanup();
		}
	}
	@Override
	public HashSet getComponentsBeingEdited () {
		HashSet result = new HashSet();

		// add modified values
		result.addAll (requirementsTab.getModifiedValues());

		return (result);
	}
	@Override
	public void resetComponentsBeingEdited () {
		// Like getComponentsBeingEdited, this needs the details panel to exist.
		requirementsTab.refresh();
		return;
	}

	/**
	 * Rebuilds the coverage panel into coverageTabs, then passes this view to TabSwitchTask3 on
	 * the event dispatch thread through SwingUtilities.invokeLater.
	 */
	public void refreshCoverageTab () {
		coverageTabs = createCoverageTabs();
		SwingUtilities.invokeLater (new TabSwitchTask3 (this));
	}
	public void refreshQualityTab () {
		// createQualityTab stores the new panel in qualityTab itself, so its return value is not
		// needed here.
		createQualityTab();
		SwingUtilities.invokeLater (new TabSwitchTask13 (this));
	}

	public void refreshDefects () {
		rebuildDefectsTab();
		return;
	}
	public void refreshAttachments () {
		attachmentsTab = createAttachmentsTab();
		SwingUtilities.invokeLater (new TabRefreshTask15 (this));
		return;
	}
	public void refreshChanges () {
		changesTab = createChangesTab();
		SwingUtilities.invokeLater (new ProfileTabsRefresher (this));
		return;
	}
	/**
	 * Rebuilds the discussion panel and queues TabUpdater with this view; stateChanged calls it
	 * for the discussion tab when the plugin entry and permission 124 are present.
	 */
	@Override
	public void refresh () {
		discussionTab = createDiscussionTab();
		SwingUtilities.invokeLater (new TabUpdater (this));
		return;
	}
	/**
	 * Stores the new defects panel in defectsPanel before RefreshDefectsTask runs on the event
	 * dispatch thread.
	 */
	public void rebuildDefectsTab () {
		defectsPanel = createDefectsTab();
		SwingUtilities.invokeLater (new RefreshDefectsTask (this));
	}
	public void refreshProgressTab () {
		loadProgressTab (sutId);
	}
	/**
	 * The parameter hides the sutId field; refreshProgressTab passes the field, so both give the
	 * same SUT.
	 */
	public void loadProgressTab (int sutId) {
		progressTab = getTestResultsProgressDispPanel (getTestsFilter(), getTestcaseFilter(), sutId, false);
		SwingUtilities.invokeLater (new GridTabRefreshTask (this));
	}

	public SutNodeData getSutInfo () {
		return (sutInfo);
	}

	public QualityProgressPanel getQualityTab () {
		return (qualityTab);
	}

	@Override
	public Node getRootNode () {
		retrieveTestListAttributes (getTestsFilter(), testAttributes, testAttributeTypes, testAttributeNames);
		retrieveTestListCustomFields (getTestsFilter(), testCustomFieldValues, testCustomFieldTypes, testCustomFieldNames, testCustomFieldFlags, testCustomFieldLabels);
		retrieveTestListDefectsOnSut (getTestsFilter(), "" + sutId, testDefects);
		return (CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader().getTestListXml ("" + sutId)).getFirstChild());
	}
	@Override
	public Node getSourceNode () {
		retrieveTestcaseListCustomFields (getTestcaseFilterCase(), testcaseCustomFields, testcaseCustomFieldTypes, testcaseCustomFieldNames, testcaseCustomFieldFlags, testcaseCustomFieldLabels);
		retrieveTestcaseListParams (getTestcaseFilter(), testcaseParams, testcaseParamTypes, testcaseParamNames);
		return (CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader().getTestcaseListXml ("" + sutId)).getFirstChild());
	}
	/**
	 * These accessors return the shared tables themselves: W, X and Y the test attributes, Z, A
	 * and B the testcase parameters, C to G the testcase custom fields, and H the test defects.
	 */
	@Override
	public Hashtable getTableW () {
		return (testAttributes);
	}
	@Override
	public Hashtable getTableX () {
		return (testAttributeTypes);
	}
	@Override
	public Hashtable getTableY () {
		return (testAttributeNames);
	}
	@Override
	public Hashtable getTableZ () {
		return (testcaseParams);
	}
	@Override
	public Hashtable getTableA () {
		return (testcaseParamTypes);
	}
	@Override
	public Hashtable getTableB () {
		return (testcaseParamNames);
	}
	@Override
	public Hashtable getTableC () {
		return (testcaseCustomFields);
	}
	@Override
	public Hashtable getTableD () {
		return (testcaseCustomFieldTypes);
	}
	@Override
	public Hashtable getTableE () {
		return (testcaseCustomFieldNames);
	}
	@Override
	public Hashtable getTableF () {
		return (testcaseCustomFieldFlags);
	}
	@Override
	public Hashtable getTableG () {
		return (testcaseCustomFieldLabels);
	}
	@Override
	public Hashtable getTableH () {
		return (testDefects);
	}

	public Vector getTestIds () {
		return (testIds);
	}

	public Vector getTestcaseIds () {
		return (testcaseIds);
	}

	@Override
	public void refreshView () {
		if (ServiceLocator.getUpdater().updateFreezeStatus ("table_sut", "sut_id", "" + sutInfo.getId(), "1") >= 0) {
			Calendar cal = CCalendarUtils.getTimezonedInstance();
			ServiceLocator.getInserter().insertChange (
				"11", "" + sutInfo.getId(), CCalendarUtils.calendarToString (cal), "" + AppContext.currentUserId,
				"94", "");
			AppSettings.contentPanel.refresh();
		}
		else {
			ErrorHandler2.promptRestartOnSqlError();
		}
	}
	@Override
	public void expandNode () {
		// Mirrors refreshView with status "0" and change code "95".
		if (ServiceLocator.getUpdater().updateFreezeStatus ("table_sut", "sut_id", "" + sutInfo.getId(), "0") >= 0) {
			Calendar cal = CCalendarUtils.getTimezonedInstance();
			ServiceLocator.getInserter().insertChange (
				"11", "" + sutInfo.getId(), CCalendarUtils.calendarToString (cal), "" + AppContext.currentUserId,
				"95", "");
			AppSettings.contentPanel.refresh();
		}
		else {
			ErrorHandler2.promptRestartOnSqlError();
		}
	}

	@Override
	public void collapseNode () {
		// Opens the signature dialog for this view; selectNode opens the signature check dialog
		// the same way.
		PanelNavigator.showSignatureDialog ((TreeNodeActions)this);
	}
	@Override
	public void selectNode () {
		PanelNavigator.showCheckSignatureDialog ((TreeNodeActions)this);
	}
	@Override
	public String getLabel () {
		// The label is read with the SUT's lock state and the current timetag.
		return (
				ServiceLocator.getReader().getSutLabel (
						"" + sutInfo.getId(), sutInfo.isLocked(), false, AppContext.localization, "" + AppContext.currentTimetagId));
	}
	@Override
	public String getDescription () {
		return (ServiceLocator.getReader().getSutDescription ("" + sutId));
	}
	@Override
	public boolean isLocked () {
		return (sutInfo.isLocked());
	}

	///////////////////////////////////
	//* utility methods
	public String getSessionFilter () {
		// Returns an SQL fragment with a trailing space; sutId 42 gives "table_sess.sut_id=42 ".
		return ("table_sess.sut_id=" + sutId + " ");
	}
	/**
	 * Builds a test_id IN subquery for this SUT, going through specifications when they are in the
	 * lifecycle and straight from requirements to tests otherwise; SqlQueryBuilder adds the
	 * condition for the current timetag.
	 */
	public String getTestsFilter () {
		if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
			return (
					"test_id IN (SELECT DISTINCT test_id FROM table_sut_req, table_req_spec, table_spec_test,      table_sut_req_tag, table_req_spec_tag, table_spec_test_tag WHERE sut_id="
							+ sutId + " " + SqlQueryBuilder.sutReqSpecTestCondition ("" + AppContext.currentTimetagId)
							+ ") ");
		}

		return (
				"test_id IN (SELECT DISTINCT test_id FROM table_sut_req, table_req_test,      table_sut_req_tag, table_req_test_tag WHERE sut_id="
						+ sutId + " " + SqlQueryBuilder.sutReqTestCondition ("" + AppContext.currentTimetagId)
						+ ") ");
	}
	/**
	 * Same two paths as getTestsFilter but selects case_id, joining table_case on the test id of
	 * the last link in the chain.
	 */
	public String getTestcaseFilter () {
		if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
			return (
					"case_id IN (SELECT DISTINCT case_id FROM table_sut_req, table_req_spec, table_spec_test,      table_sut_req_tag, table_req_spec_tag, table_spec_test_tag,      table_case WHERE table_spec_test.test_id=table_case.test_id AND sut_id="
							+ sutId + " " + SqlQueryBuilder.sutReqSpecTestCondition ("" + AppContext.currentTimetagId)
							+ ") ");
		}

		return (
				"case_id IN (SELECT DISTINCT case_id FROM table_sut_req, table_req_test,      table_sut_req_tag, table_req_test_tag,      table_case WHERE table_req_test.test_id=table_case.test_id AND sut_id="
						+ sutId + " " + SqlQueryBuilder.sutReqTestCondition ("" + AppContext.currentTimetagId)
						+ ") ");
	}
	/**
	 * Identical to getTestcaseFilter except that the outer column is written table_case.case_id,
	 * as getSourceNode needs for the custom field query.
	 */
	public String getTestcaseFilterCase () {
		if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
			return (
					"table_case.case_id IN (SELECT DISTINCT case_id FROM table_sut_req, table_req_spec, table_spec_test,      table_sut_req_tag, table_req_spec_tag, table_spec_test_tag,      table_case WHERE table_spec_test.test_id=table_case.test_id AND sut_id="
							+ sutId + " " + SqlQueryBuilder.sutReqSpecTestCondition ("" + AppContext.currentTimetagId)
							+ ") ");
		}

		return (
				"table_case.case_id IN (SELECT DISTINCT case_id FROM table_sut_req, table_req_test,      table_sut_req_tag, table_req_test_tag,      table_case WHERE table_req_test.test_id=table_case.test_id AND sut_id="
						+ sutId + " " + SqlQueryBuilder.sutReqTestCondition ("" + AppContext.currentTimetagId)
						+ ") ");
	}

	@Override
	public void stateChanged (ChangeEvent changeEvent) {
		JTabbedPane sourceTabbedPane = (JTabbedPane)changeEvent.getSource();

		if (sourceTabbedPane== mainTabs) {
			AppContext.timeoutCount = sourceTabbedPane.getSelectedIndex();

			// manual load of selected tab if needed
			if (AppSettings.showIcons) {
				int actualIndex = sourceTabbedPane.getSelectedIndex();
				// Box.createGlue returns a Box.Filler, so that type marks a tab that has not been
				// loaded yet; a tab replaced once is never rebuilt here.
				if (sourceTabbedPane.getComponentAt (actualIndex) instanceof Box.Filler) {
					// component not loaded yet
					String title = sourceTabbedPane.getTitleAt (actualIndex);

					CTraceUtils.trace ((short)3, AppContext.traceLevel, true, "[panel         ]  ", "======> \"" + title + "\" loading from " + getClass().getName() + "...");

					// Listeners are removed through CUtils.removeAllListeners while the component
					// is swapped, and this view is added back as listener afterwards.
					CUtils.removeAllListeners (sourceTabbedPane);
					// Titles are matched against the same localized terms createTabs used, so a
					// renamed tab term must change in both places.
					if (title.equals (AppContext.localization.getTerm ("label.Details"))) {
						sourceTabbedPane.setComponentAt (actualIndex, createDetailsTab (sutInfo));
					}
					else if (title.equals (AppContext.localization.getTerm ("label.KPIs"))) {
						if (kpisEnabled) {
							sourceTabbedPane.setComponentAt (actualIndex, createQualityTab());
						}
					}
					else if (title.equals (AppContext.localization.getTerm ("label.Coverage"))) {
						// Coverage, attachments, changes and discussion are built through their
						// refresh methods, which store the new panel and queue a task, instead of
						// calling setComponentAt here.
						refreshCoverageTab();
					}
					else if (title.equals (AppContext.localization.getTerm ("label.Results"))) {
						if (resultsEnabled) {
							sourceTabbedPane.setComponentAt (actualIndex, createResultsTab());
						}
					}
					else if (title.equals (AppContext.localization.getTerm ("element.Defects"))) {
						sourceTabbedPane.setComponentAt (actualIndex, createDefectsTab());
					}
					else if (title.equals (AppContext.localization.getTerm ("label.Attachments"))) {
						refreshAttachments();
					}
					else if (title.equals (AppContext.localization.getTerm ("label.Revisions"))) {
						sourceTabbedPane.setComponentAt (actualIndex, createRevisionsTab().getPanel());
					}
					else if (title.equals (AppContext.localization.getTerm ("label.Changes"))) {
						refreshChanges();
					}
					else if (title.equals (AppContext.localization.getTerm ("label.Discussion"))) {
						if (AppContext.pluginVersions.get ("ZENRANO_ALM") != null
								&& AppContext.hasPermission (124)) {
							refresh();
						}
					}
					sourceTabbedPane.addChangeListener (this);
					printTabbedPanecontent (sourceTabbedPane);
				}
			}
		}
		else if (sourceTabbedPane== resultsTabs) {
			AppContext.rowCount = sourceTabbedPane.getSelectedIndex();

			// manual load of selected tab if needed
			if (AppSettings.showIcons) {
				int actualIndex = sourceTabbedPane.getSelectedIndex();
				if (sourceTabbedPane.getComponentAt (actualIndex) instanceof Box.Filler) {
					// component not loaded yet
					String title = sourceTabbedPane.getTitleAt (actualIndex);

					CTraceUtils.trace ((short)3, AppContext.traceLevel, true, "[panel         ]  ", "======> \"" + title + "\" loading from " + getClass().getName() + "...");
					CUtils.removeAllListeners (sourceTabbedPane);
					if (title.equals (AppContext.localization.getTerm ("label.Progress"))) {
						progressTab = getTestResultsProgressDispPanel (getTestsFilter(), getTestcaseFilter(), sutId, false);
						sourceTabbedPane.setComponentAt (actualIndex, progressTab.getPanel());
					}
					else if (title.equals (AppContext.localization.getTerm ("label.History"))) {
						historyTab = getTestResultsStatsDispPanel (getSessionFilter());
						sourceTabbedPane.setComponentAt (actualIndex, historyTab.getPanel());
					}
					else if (title.equals (AppContext.localization.getTerm ("element.Requirements"))) {
						requirementsPanel3 = createRequirementsTab();
						sourceTabbedPane.setComponentAt (actualIndex, requirementsPanel3);
					}
					else if (title.equals (AppContext.localization.getTerm ("element.Specifications"))) {
						specificationsTab = createSpecificationsTab();
						sourceTabbedPane.setComponentAt (actualIndex, specificationsTab.getPanel());
					}
					else if (title.equals (AppContext.localization.getTerm ("element.Tests"))) {
						Node sourceNode2 = null;
						// Same test-count limit as createResultsTab; over the maximum the panel
						// gets a null node.
						if (testIds.size() <= AppContext.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
							sourceNode2 = getRootNode();
						}
						testsTab = new TestResultsPanel (this, sourceNode2, testAttributes, testAttributeTypes, testAttributeNames, testCustomFieldValues, testCustomFieldTypes, testCustomFieldNames, testCustomFieldFlags, testCustomFieldLabels, testDefects);
						sourceTabbedPane.setComponentAt (actualIndex, testsTab.getPanel());
					}
					else if (title.equals (AppContext.localization.getTerm ("element.Testcases"))) {
						// testcasesXml is fetched only if the other of the testcases and steps
						// tabs has not already loaded it.
						if (testcasesXml == null && testcaseIds.size() <= AppContext.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
							testcasesXml = getSourceNode();
						}
						testcasesTab = new TestcasesResultsPanel (this, testcasesXml, testcaseCustomFields, testcaseCustomFieldTypes, testcaseCustomFieldNames, testcaseCustomFieldFlags, testcaseCustomFieldLabels, testcaseParams, testcaseParamTypes, testcaseParamNames);
						sourceTabbedPane.setComponentAt (actualIndex, testcasesTab.getPanel());
					}
					else if (title.equals (AppContext.localization.getTerm ("label.Steps"))) {
						if (testcasesXml == null && testcaseIds.size() <= AppContext.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
							testcasesXml = getSourceNode();
						}
						stepsTab = new StepsPanel (this, testcasesXml, testcaseCustomFields, testcaseCustomFieldTypes, testcaseCustomFieldNames, testcaseCustomFieldFlags, testcaseCustomFieldLabels, testcaseParams, testcaseParamTypes, testcaseParamNames);
						sourceTabbedPane.setComponentAt (actualIndex, stepsTab.getPanel());
					}
					else if (title.equals (AppContext.localization.getTerm ("label.Per_session"))) {
						perSessionTab = getAllResultsTab (sessionIds);
						sourceTabbedPane.setComponentAt (actualIndex, perSessionTab.getPanel());
					}
					else if (title.equals (AppContext.localization.getTerm ("label.Per_configuration"))) {
						perConfigurationTab = getPerConfigurationResultsTab (sessionIds);
						sourceTabbedPane.setComponentAt (actualIndex, perConfigurationTab.getPanel());
					}
					else if (title.equals (AppContext.localization.getTerm ("label.Per_agent"))) {
						perAgentTab = getPerAgentResultsTab (sessionIds);
						sourceTabbedPane.setComponentAt (actualIndex, perAgentTab.getPanel());
					}
					else if (title.equals (AppContext.localization.getTerm ("label.Per_operator"))) {
						perOperatorTab = getPerOperatorResultsTab (sessionIds);
						sourceTabbedPane.setComponentAt (actualIndex, perOperatorTab.getPanel());
					}
					sourceTabbedPane.addChangeListener (this);
					printTabbedPanecontent (sourceTabbedPane);
				}
			}
		}
		else if (sourceTabbedPane== defectsTabs) {
			AppContext.fieldCount = sourceTabbedPane.getSelectedIndex();

			// manual load only if needed
			if (AppSettings.showIcons) {
				int actualIndex = sourceTabbedPane.getSelectedIndex();
				if (sourceTabbedPane.getComponentAt (actualIndex) instanceof Box.Filler) {
					// component not loaded yet
					String title = sourceTabbedPane.getTitleAt (actualIndex);

					CTraceUtils.trace ((short)3, AppContext.traceLevel, true, "[panel         ]  ", "======> \"" + title + "\" loading from " + getClass().getName() + "...");
					CUtils.removeAllListeners (sourceTabbedPane);
					if (title.equals (AppContext.localization.getTerm ("label.Found_in_this_SUT"))) {
						JPanel panel = new JPanel (new BorderLayout());
						panel.setBorder (AppContext.cellBorder);
						panel.add (createFoundInTabs(), BorderLayout.CENTER);
						sourceTabbedPane.setComponentAt (actualIndex, panel);
					}
					else if (title.equals (AppContext.localization.getTerm ("label.Fixed_in_this_SUT"))) {
						sourceTabbedPane.setComponentAt (actualIndex, createFixedInTab().getPanel());
					}
					else if (title.equals (AppContext.localization.getTerm ("label.Statistics"))) {
						defectStatsTab = getDefectStatsTab ("" + sutId);
						sourceTabbedPane.setComponentAt (actualIndex, defectStatsTab.getPanel());
					}
					else if (title.equals (AppContext.localization.getTerm ("label.Progression"))) {
						defectProgressionTab = getDefectProgressionTab ("" + sutId);
						sourceTabbedPane.setComponentAt (actualIndex, defectProgressionTab.getPanel());
					}
					sourceTabbedPane.addChangeListener (this);
					printTabbedPanecontent (sourceTabbedPane);
				}
			}
		}
		else if (sourceTabbedPane== requirementsTabs) {
			// The requirement sub-tabs are built right away by createRequirementsTab, so only the
			// index is saved here.
			AppContext.columnCount = sourceTabbedPane.getSelectedIndex();
		}
	}

	public int getSutId () {
		return (sutId);
	}

	public String getSutName () {
		return (sutName);
	}

	public String getSutCode () {
		return (sutCode);
	}

	public Node getTestcasesXml() {
		return testcasesXml;
	}
	

	/* the tabs of this view the report tracks take their charts from (null while a tab is not built) */

	public StatChartsPanel getDefectsReport() {
		return defectStatsTab;
	}

	public TestResultsChartPanel2 getAllResultsReport() {
		return historyTab;
	}

	public QualityProgressPanel getQualityReport() {
		return qualityTab;
	}

	public RequirementsResultsPanel getRequirementResultsReport() {
		return requirementsTree;
	}

	public TestResultsChartPanel getSpecificationResultsReport() {
		return specificationsTab;
	}

	public TestResultsPanel getTestResultsReport() {
		return testsTab;
	}

	public TestcasesResultsPanel getTestcaseResultsReport() {
		return testcasesTab;
	}

	public StepsPanel getStepResultsReport() {
		return stepsTab;
	}

	public TestResultsProgressDispPanel getProgressReport() {
		return progressTab;
	}

	public CoverageDisplayPanel getCoverageReport() {
		return coverageTabs;
	}

	/**
	 * Returns the same version string as getSutCode.
	 */
	public String getSutVersion () {
		return (sutCode);
	}

	/* the requirements the SUT is linked to (its node data), as a Vector of ids */
	public Vector getSelectedRequirements () {
		// Returns a new Vector built from the SUT's requirement ids, or an empty Vector when
		// getRequirementIds returns null.
		if (sutInfo.getRequirementIds() == null) return (new Vector());
		return (new Vector (sutInfo.getRequirementIds()));
	}
}
