/*
 * Builds the Swing view shown for a root node of one of the application's trees: a header, a
 * FilterPanel toolbar and a tabbed area whose tabs depend on the node's user-object type, the
 * granted permissions and configuration flags. The constructor classifies the node into rootType
 * and then builds the tabs. stateChanged later stores the chosen tab in AppSettings and, when
 * showIcons is set, replaces glue placeholders with real panels on first selection. Hashtables
 * filled by getRootNode and getSourceNode are shared by reference with the results panels and
 * exposed through the lettered getTable accessors. parseList exports the built charts as JPEG
 * files, and cleanup releases the sub-panels that were built.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;
import org.w3c.dom.Node;

/**
 * Serves as its own ChangeListener for both mainTabs and resultsTabs, as its own ListParser for
 * chart export, and as the NodeTableSource passed as this to the results panels. core,
 * panelHeaderbar and panelToolbar are inherited fields that the constructor assigns.
 */
public class RootNodeTabPanel extends ResultsTabsPanel implements ListParser, NodeTableSource, ChangeListener {
	/**
	 * Id read from the root user object at construction.
	 */
	private final int nodeId;
	/**
	 * The node's user object cast to NodeInfo2. It is never replaced and is passed to the
	 * statistics tab builders.
	 */
	private final NodeInfo2 rootUserObject;
	/**
	 * Top-level tab pane. stateChanged tells its events apart from those of resultsTabs by
	 * identity, so this reference must stay the one the listener was added to.
	 */
	final JTabbedPane mainTabs;
	/**
	 * Nested pane inside the Results tab. Each call to createTestResultsPanel or
	 * createCampaignResultsPanel replaces it, so stateChanged recognizes only the most recently
	 * built one.
	 */
	JTabbedPane resultsTabs;
	/**
	 * Progress charts. Set by the results builders, refreshProgress, refreshHistory and lazy
	 * loading, and read by parseList for test roots.
	 */
	TestResultsProgressDispPanel progressPanel;
	private TestResultsChartPanel2 historyPanel;
	private TestResultsPanel testsResultsPanel;
	private TestcasesResultsPanel testcasesResultsPanel;
	private StepsPanel stepsResultsPanel;
	/**
	 * This and the comparison panels below stay null when their permission or flag is missing, or
	 * while showIcons leaves a glue placeholder in their tab.
	 */
	private SessionDisplayPanel allResultsPanel;
	private CampaignSessionPanel configurationResultsPanel;
	private PerAgentResultsPanel agentResultsPanel;
	private DispSessionPanel operatorResultsPanel;
	MetricsSessionPanel sessionTreePanel;
	private RequirementBreakoutPanel requirementStatsPanel;
	private StatusPriorityPanel specificationStatsPanel;
	private TestStatusPanel testStatsPanel;
	private StatChartsPanel defectStatsPanel;
	TestDetailPanel3 attributesPanel;
	DispTestDetailPanel paramsPanel;
	TaskPanel calendarPanel;
	DefectStatsPanel defectProgressionPanel;
	private SutCoverageTabs sutCoveragePanel;
	private RequirementCoveragePanel requirementCoveragePanel;
	private SpecificationCoverageTabs specificationCoveragePanel;
	private CoveragePanel testCoveragePanel;
	/**
	 * Set from outside through setExpandedNodes and re-applied after every calendar reload, so the
	 * expansion state survives the rebuild.
	 */
	private Vector expandedNodes;
	/**
	 * Kind of root, assigned in createRootContext: 1 UserNodeData, 2 SutNodeData, 3 AgentNodeData,
	 * 4 RequirementNode, 5 SpecificationNode, 6 SpecNode, 7 TestNode, 8 CampaignNode, 9
	 * DefectTreeNode, 10 DocumentNodeData, 11 ReportNode, 12 AssetElement, -1 anything else. The
	 * constructor, stateChanged and parseList all switch on it.
	 */
	short rootType;
	/**
	 * Test-level tables that getRootNode fills in place and that are passed by reference to every
	 * TestResultsPanel. They are never reassigned here, so all panels and the getTable accessors
	 * share the same instances.
	 */
	Hashtable testAttributes = new Hashtable();
	Hashtable testAttributeValues = new Hashtable();
	Hashtable testAttributeDefects = new Hashtable();
	Hashtable testCustomFields = new Hashtable();
	Hashtable testCustomFieldValues = new Hashtable();
	Hashtable testCustomFieldDefaults = new Hashtable();
	Hashtable testCustomFieldTypes = new Hashtable();
	Hashtable testCustomFieldOptions = new Hashtable();
	/**
	 * Testcase-level tables that getSourceNode fills. The testcase and step results panels share
	 * them.
	 */
	Hashtable testcaseCustomFields = new Hashtable();
	Hashtable testcaseCustomFieldValues = new Hashtable();
	Hashtable testcaseCustomFieldDefaults = new Hashtable();
	Hashtable testcaseCustomFieldTypes = new Hashtable();
	Hashtable testcaseCustomFieldOptions = new Hashtable();
	Hashtable testcaseDefects = new Hashtable();
	Hashtable testcaseDefectValues = new Hashtable();
	Hashtable testcaseSteps = new Hashtable();
	Hashtable stepParams = new Hashtable();
	Hashtable stepDefects = new Hashtable();
	Hashtable defectTables = new Hashtable();
	Hashtable testcaseParamTable = new Hashtable();
	Hashtable testcaseParamCustom = new Hashtable();
	Hashtable testcaseParamDefects = new Hashtable();
	/**
	 * Number of tests under the root. It is compared with getMaxResultsItemsAutoGenerated to
	 * decide whether the test list is loaded when a Tests results tab is built. It stays 0 for
	 * roots that are neither TestNode nor CampaignNode.
	 */
	private int testCount = 0;
	/**
	 * Same role as testCount, for the testcase list used by the Testcases and Steps tabs.
	 */
	private int testcaseCount = 0;
	/**
	 * Keys of the campaign map loaded in the constructor, in the HashMap's unspecified order. Set
	 * only for campaign and test roots and null otherwise. Tree_View receives it.
	 */
	Vector campaignIds;
	/**
	 * Keys of campaignNames in that map's order. The per-session, per-configuration, per-agent and
	 * per-operator tabs receive it.
	 */
	Vector campaignKeys;
	/**
	 * Id-to-name map read from the XML returned for campaignIds. As a LinkedHashMap it keeps its
	 * fill order, which the clone in filterSessions preserves.
	 */
	LinkedHashMap campaignNames;
	/**
	 * Testcase list loaded once and shared by the Testcases and Steps tabs. It stays null while
	 * testcaseCount exceeds the auto-load limit, or while those tabs are only placeholders.
	 */
	Node testcaseNode = null;

	/**
	 * Set in createTabs whenever a Progression tab is added for a defect root, placeholder or not.
	 */
	boolean progressionShown = false;
	/**
	 * Computed in createTabs for test and campaign roots. When it is false, the Results tab holds
	 * only an info label.
	 */
	boolean hasResults = false;

	/**
	 * Column layout XML for a two-column read-only table. Like the other presentation strings, it
	 * is built once when the class initializes, so the localized titles and the scale factor are
	 * those in effect at that moment.
	 */
	static final String statisticsPresentation = CStyleUtils.scaleFormSizes(AppSettings.scaleX,
			"<Presentation>"
			+ "<Type name=\"statistics\" nodeName=\"object\" detailsEnabled=\"false\">"
			+ "<Column name=\"" + AppSettings.localization.getTerm("label.Description") + "\" preferedSize=\"200\" minimumSize=\"100\" maximumSize=\"2000\" readOnly=\"true\" sourceAttribute=\"property\" type=\"string\"></Column>"
			+ "<Column name=\"" + AppSettings.localization.getTerm("label.Value") + "\"       preferedSize=\"100\" minimumSize=\"50\"  maximumSize=\"1000\" readOnly=\"true\" sourceAttribute=\"value\" type=\"percentage\"></Column>"
			+ "</Type>"
			+ "</Presentation>");
	/**
	 * Attribute table layout. The id column is fixed at size 1 and the two icon columns at 17 and
	 * 22, so only the name and normal-values columns have a resizable range.
	 */
	static final String attributesPresentation = CStyleUtils.scaleFormSizes(AppContext.scaleX,
			"<Presentation>"
			+ "<Type name=\"Attributes\" nodeName=\"object\" detailsEnabled=\"false\">"
			+ "<Column name=\"\"                                                                preferedSize=\"1\"                      minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"  sourceAttribute=\"id\"           type=\"integer\"              ></Column>"
			+ "<Column name=\"\"                                                                preferedSize=\"17\"     minimumSize=\"17\"     maximumSize=\"17\"     readOnly=\"true\"  sourceAttribute=\"typeAttr\"     type=\"attribute_type\"       ></Column>"
			+ "<Column name=\"\"                                                                preferedSize=\"22\" minimumSize=\"22\" maximumSize=\"22\" readOnly=\"true\"  sourceAttribute=\"dynamic\"      type=\"icon_dynamic\"         ></Column>"
			+ "<Column name=\"" + AppSettings.localization.getTerm("element.Attribute") + "\" preferedSize=\"150\"                  minimumSize=\"10\"                     maximumSize=\"2000\"                   readOnly=\"true\"  sourceAttribute=\"name\"         type=\"string\"               ></Column>"
			+ "<Column name=\"" + AppSettings.localization.getTerm("label.Normal_values") + "\" preferedSize=\"140\"                  minimumSize=\"10\"                     maximumSize=\"2000\"                   readOnly=\"true\"  sourceAttribute=\"normalValues\" type=\"string\"               ></Column>"
			+ "</Type>"
			+ "</Presentation>");
	/**
	 * Parameter table layout with the same shape as the attribute layout, plus an invalid-values
	 * column and param_type icons instead of attribute types.
	 */
	static final String paramsPresentation = CStyleUtils.scaleFormSizes(AppSettings.scaleX,
			"<Presentation>"
			+ "<Type name=\"Params\" nodeName=\"object\" detailsEnabled=\"false\">"
			+ "<Column name=\"\"                                                                   preferedSize=\"1\"                    minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"  sourceAttribute=\"id\"            type=\"integer\"              ></Column>"
			+ "<Column name=\"\"                                                                   preferedSize=\"17\"   minimumSize=\"17\"     maximumSize=\"17\"     readOnly=\"true\"  sourceAttribute=\"typeAttr\"      type=\"param_type\"           ></Column>"
			+ "<Column name=\"" + AppSettings.localization.getTerm("label.Param") + "\" preferedSize=\"100\"                  minimumSize=\"10\"                     maximumSize=\"2000\"                   readOnly=\"true\"  sourceAttribute=\"name\"          type=\"string\"               ></Column>"
			+ "<Column name=\"" + AppSettings.localization.getTerm("label.Normal_values") + "\" preferedSize=\"140\"                  minimumSize=\"10\"                     maximumSize=\"2000\"                   readOnly=\"true\"  sourceAttribute=\"normalValues\"  type=\"string\"               ></Column>"
			+ "<Column name=\"" + AppSettings.localization.getTerm("label.Invalid_values") + "\" preferedSize=\"80\"                   minimumSize=\"10\"                     maximumSize=\"2000\"                   readOnly=\"true\"  sourceAttribute=\"invalidValues\" type=\"string\"               ></Column>"
			+ "</Type>"
			+ "</Presentation>");
	/**
	 * Custom field layout with eight columns. createCustomFieldsPanel passes it through
	 * formToReadOnlyForm when the permissions matching the field type are missing.
	 */
	static final String customFieldsPresentation = CStyleUtils.scaleFormSizes(AppSettings.scaleX,
			"<Presentation>"
			+ "<Type name=\"CustomFields\" nodeName=\"object\" detailsEnabled=\"false\">"
			+ "<Column name=\"\"                                                                    preferedSize=\"1\"                  minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"   sourceAttribute=\"id\"              type=\"integer\"                 ></Column>"
			+ "<Column name=\"\"                                                                    preferedSize=\"17\" minimumSize=\"17\"     maximumSize=\"17\"     readOnly=\"true\"   sourceAttribute=\"typeCustomField\" type=\"custom_field_type\"       ></Column>"
			+ "<Column name=\"" + AppSettings.localization.getTerm("label.Name") + "\" preferedSize=\"220\"                minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"true\"   sourceAttribute=\"name\"            type=\"string\"                  ></Column>"
			+ "<Column name=\"" + AppSettings.localization.getTerm("label.Type") + "\" preferedSize=\"250\"                minimumSize=\"20\"                     maximumSize=\"2000\"                   readOnly=\"true\"   sourceAttribute=\"type\"            type=\"string\"                  ></Column>"
			+ "<Column name=\"" + AppSettings.localization.getTerm("label.Mandatory") + "\" preferedSize=\"120\"                minimumSize=\"" + 22 + "\" maximumSize=\"110\"                    readOnly=\"true\"   sourceAttribute=\"mandatory\"       type=\"boolean\"                 ></Column>"
			+ "<Column name=\"" + AppSettings.localization.getTerm("label.Possible_values") + "\" preferedSize=\"300\"                minimumSize=\"10\"                     maximumSize=\"2000\"                   readOnly=\"true\"   sourceAttribute=\"possibleValues\"  type=\"string\"                  ></Column>"
			+ "<Column name=\"" + AppSettings.localization.getTerm("label.Default_value") + "\" preferedSize=\"220\"                minimumSize=\"10\"                     maximumSize=\"2000\"                   readOnly=\"true\"   sourceAttribute=\"defaultValue\"    type=\"custom_field_typed_value\"></Column>"
			+ "<Column name=\"" + AppSettings.localization.getTerm("label.Position") + "\" preferedSize=\"110\"                minimumSize=\"10\"                     maximumSize=\"150\"                    readOnly=\"true\"   sourceAttribute=\"position\"        type=\"integer\"                 ></Column>"
			+ "</Type>"
			+ "</Presentation>");

	/**
	 * The build order matters. The counts and campaign data must exist before createTabs, because
	 * the results panels read testCount, testcaseCount, campaignKeys and campaignIds while they
	 * are built. createRootContext must run before createTabs because it sets rootType, which the
	 * results builders pass to setChartMode.
	 */
	public RootNodeTabPanel(FilterableTreeNode node) {
		super(node);
		// core is the inherited container the hosting view shows. The header label goes on top and
		// the toolbar-plus-tabs panel in the centre.
		core = new JPanel();
		core.setLayout(new BorderLayout());
		core.setBorder(AppContext.headerBorder);
		// The user object must be a NodeInfo2, or this cast throws ClassCastException before
		// anything else is built.
		rootUserObject = (NodeInfo2) node.getUserObject();
		nodeId = rootUserObject.getId();
		// Test roots take their counts from their own node.
		if (rootUserObject instanceof TestNode) {
			testCount = ((TestNode) rootUserObject).getNbTests();
			testcaseCount = ((TestNode) rootUserObject).getNbTestcases();
		}
		// Campaign roots take their counts from the test tree model's user object, which must be a
		// TestNode or the cast throws ClassCastException. configure is called on the shared
		// content panel before that read.
		if (rootUserObject instanceof CampaignNode) {
			AppSettings.contentPanel.configure(false, null, false);
			TestNode userObject = (TestNode) AppSettings.getTestTreeModel().getUserObject();
			testCount = userObject.getNbTests();
			testcaseCount = userObject.getNbTestcases();
		}
		// Trace level 2 messages report the two counts later compared with the auto-load limit.
		CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel         ]  ", "nb Tests in this root folder: " + testCount);
		CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel         ]  ", "nb Testcases in this root folder: " + testcaseCount);
		// The campaign map is loaded with request code 1001, and its keys become campaignIds. The
		// names are then fetched again as XML for those ids, so campaignKeys follows the XML order
		// rather than the HashMap's key order.
		if (rootUserObject instanceof CampaignNode || rootUserObject instanceof TestNode) {
			TreeNotifier builder = ServiceLocator.getTreeManager();
			ServiceLocator.getTreeManager();
			HashMap campaigns = builder.loadMap((short) 1001, "SELECT campaign_id, campaign_name, locked FROM table_camp");
			campaignIds = new Vector(campaigns.keySet());
			campaignNames = ErrorHandler2.readIdToNameLinkedFromXml(ServiceLocator.getReader().getCampaignNamesXml(CConversionUtils.vectorIntToVectorString(campaignIds)));
			campaignKeys = new Vector(campaignNames.keySet());
		}
		// Besides building the toolbar, createRootContext assigns rootType as a side effect.
		panelHeaderbar = new HeaderBar(rootUserObject);
		panelToolbar = createRootContext(node);
		mainTabs = createTabs(node);

		// The toolbar sits above the tabs inside panel2, and the header label sits above panel2
		// inside core.
		JPanel panel2 = new JPanel(new BorderLayout());
		panel2.add(panelToolbar.getPanel(), BorderLayout.NORTH);
		panel2.add(mainTabs, BorderLayout.CENTER);
		core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
		core.add(panel2, BorderLayout.CENTER);
		// The listener is attached only after all tabs exist, so adding tabs fires no
		// stateChanged. The restore below fires it when the stored index differs from the current
		// selection. That both records the index and, with showIcons, loads the placeholder at
		// that index.
		mainTabs.addChangeListener(this);

		// restore the tab last selected for this kind of root node
		switch (rootType) {
			// Each root type keeps its own remembered index in a separate AppSettings field, which
			// stateChanged writes back. setSelectedIndex throws IndexOutOfBoundsException for an
			// index below -1 or not smaller than the tab count, for example 3 on a pane with two
			// tabs or 0 on an empty pane. The empty catch then leaves the first tab selected.
			case 1:
				try {
					mainTabs.setSelectedIndex(AppSettings.passedCount);
				} catch (Exception exc) {
				}
				break;
			case 2:
				try {
					mainTabs.setSelectedIndex(AppSettings.failedCount);
				} catch (Exception exc) {
				}
				break;
			case 3:
				try {
					mainTabs.setSelectedIndex(AppSettings.blockedCount);
				} catch (Exception exc) {
				}
				break;
			case 4:
				try {
					mainTabs.setSelectedIndex(AppSettings.notRunCount);
				} catch (Exception exc) {
				}
				break;
			case 5:
				try {
					mainTabs.setSelectedIndex(AppSettings.warningCount);
				} catch (Exception exc) {
				}
				break;
			case 6:
				try {
					mainTabs.setSelectedIndex(AppSettings.errorCount);
				} catch (Exception exc) {
				}
				break;
			case 7:
				try {
					mainTabs.setSelectedIndex(AppSettings.totalCount);
				} catch (Exception exc) {
				}
				break;
			case 8:
				try {
					mainTabs.setSelectedIndex(AppSettings.closedItemCount);
				} catch (Exception exc) {
				}
				break;
			case 10:
				try {
					mainTabs.setSelectedIndex(AppSettings.skippedCount);
				} catch (Exception exc) {
				}
				break;
			case 11:
				try {
					mainTabs.setSelectedIndex(AppSettings.rejectedBugCount);
				} catch (Exception exc) {
				}
				break;
			case 12:
				try {
					mainTabs.setSelectedIndex(AppSettings.duplicateBugCount);
				} catch (Exception exc) {
				}
				break;
			// The default branch serves rootType 9 (defect roots) and -1. Both share
			// resolvedBugCount, while types 10 to 12 have their own fields above.
			default:
				try {
					mainTabs.setSelectedIndex(AppSettings.resolvedBugCount);
				} catch (Exception exc) {
				}
				break;
		}
	}

	/**
	 * Classifies the node and builds the toolbar option flags. Only options[6] and options[20] are
	 * touched. Each flag is a distinct power of two added at most once per branch, so += acts as a
	 * bitwise OR. Example: a SpecificationNode root with permissions 501 and 903 gives options[6]
	 * = 4 and options[20] = 16 + 2048 = 2064. All other slots stay 0.
	 */
	private FilterPanel createRootContext(FilterableTreeNode node) {
		long[] options = new long[25];
		rootType = -1; // finds the root type out now, in order to create specific tabs later
		Object userObject = node.getUserObject();
		// The instanceof chain is tested top to bottom and the first match wins. A class that
		// extends an earlier-tested type would therefore be classified by the earlier branch.
		if (userObject instanceof UserNodeData) {
			rootType = 1;
			if (AppSettings.hasPermission(101)) {
				options[6] += 2L;
			}
		} else if (userObject instanceof SutNodeData) {
			// Permission 906 here sets 4 in options[20]. The defect branch checks the same
			// permission for its 64 flag.
			rootType = 2;
			if (AppSettings.hasPermission(101)) {
				options[6] += 2L;
			}
			if (AppSettings.hasPermission(906)) {
				options[20] += 4L;
			}
		} else if (userObject instanceof AgentNodeData) {
			rootType = 3;
			if (AppSettings.hasPermission(1001)) {
				options[6] += 4L;
			}
		} else if (userObject instanceof ReportNode) {
			rootType = 11;
			if (AppSettings.hasPermission(1301)) {
				options[6] += 4L;
			}
		} else if (userObject instanceof AssetElement) {
			rootType = 12;
			if (AppSettings.hasPermission(1401)) {
				options[6] += 4L;
			}
		} else if (userObject instanceof DocumentNodeData) {
			rootType = 10;
			if (AppSettings.hasPermission(1201)) {
				options[6] += 4L;
			}
		} else if (userObject instanceof RequirementNode) {
			rootType = 4;
			// Requirement roots differ by the view chosen in requirementDatabaseTypes[0]. Only view 1 gets
			// the 1024 flag. Views 1 and 2 get the 4 flag with permission 401. The listed views
			// get only the 8 flag with permission 902.
			switch (AppSettings.requirementDatabaseTypes[0]) {
				case 1:
					options[20] += 1024L;
					if (AppSettings.hasPermission(401)) {
						options[6] += 4L;
					}
					if (AppSettings.hasPermission(902)) {
						options[20] += 8L;
					}
					break;
				case 2:
					if (AppSettings.hasPermission(401)) {
						options[6] += 4L;
					}
					if (AppSettings.hasPermission(902)) {
						options[20] += 8L;
					}
					break;
				case 6:
				case 8:
				case 10:
				case 13:
				case 16:
					if (AppSettings.hasPermission(902)) {
						options[20] += 8L;
					}
					break;
				default:
					break;
			}
		} else if (userObject instanceof SpecificationNode) {
			rootType = 5;
			if (AppSettings.hasPermission(501)) {
				options[6] += 4L;
			}
			if (AppSettings.hasPermission(903)) {
				options[20] += 16L;
			}
			// This flag is added regardless of permissions. SpecNode and test roots likewise add
			// 4096 and 8192 unconditionally, and defect database type 1 adds 16384.
			options[20] += 2048L;
		} else if (userObject instanceof SpecNode) {
			rootType = 6;
			if (AppSettings.hasPermission(1101)) {
				options[6] += 4L;
			}
			if (AppContext.hasPermission(905)) {
				options[20] += 32L;
			}
			options[20] += 4096L;
		} else if (userObject instanceof TestNode) {
			rootType = 7;
			// Test roots are the only ones that set 1 in options[6]. User and SutNodeData roots
			// use 2, and the rest use 4.
			if (AppSettings.hasPermission(102)) {
				options[6] += 1L;
			}
			if (AppSettings.hasPermission(1011)) {
				options[20] += 2L;
			}
			options[20] += 8192L;
		} else if (userObject instanceof CampaignNode) {
			rootType = 8;
			if (AppSettings.hasPermission(701)) {
				options[6] += 4L;
			}
		} else if (userObject instanceof DefectTreeNode) {
			rootType = 9;
			// Defect roots use the same scheme keyed on bugTrackingDatabaseTypes[0]. This value also picks
			// the tabs in createTabs and the export in parseList, so all three switches must keep
			// the same case groups.
			switch (AppContext.bugTrackingDatabaseTypes[0]) {
				case 1:
					if (AppSettings.hasPermission(801)) {
						options[6] += 4L;
					}
					if (AppSettings.hasPermission(904)) {
						options[20] += 64L;
					}
					options[20] += 16384L;
					break;
				case 2:
					if (AppSettings.hasPermission(801)) {
						options[6] += 4L;
					}
					break;
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
					// Database types 3 to 16 grant only the options[20] flag, through permission
					// 906. None of them sets an options[6] flag.
					if (AppSettings.hasPermission(906)) {
						options[20] += 64L;
					}
					break;
				default:
					break;
			}
		} else {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel root    ]  ", "Cast error...");
		}
		return new FilterPanel(this, options, rootType);
	}

	/**
	 * Chooses tabs by instanceof on the user object rather than by rootType, so this branch order
	 * must stay aligned with createRootContext. With showIcons set, most content is replaced by
	 * Box.createGlue(), a Box.Filler that stateChanged treats as not yet loaded. The matching
	 * panel field stays null until that tab is first selected.
	 */
	private JTabbedPane createTabs(FilterableTreeNode node) {
		JTabbedPane tabs = new JTabbedPane();
		tabs.setFont(AppContext.normalPlainFont);
		tabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		tabs.setBorder(AppContext.panelBorder);
		Object userObject = node.getUserObject();
		// User roots get only a calendar tab, behind permission 207. refreshCalendar and the
		// period methods check the same permission, because calendarPanel exists only when this
		// check passed.
		if (userObject instanceof UserNodeData) {
			if (AppSettings.hasPermission(207)) {
				loadCalendar((short) 2, CCalendarUtils.getTimezonedInstance());
				tabs.addTab(AppSettings.localization.getTerm("label.Calendar"), null, calendarPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_user_calendar"));
			}
		} else if (userObject instanceof SutNodeData) {
			// Unlike most other branches, the SutNodeData coverage and custom field tabs are built
			// immediately, whatever showIcons says.
			if (AppSettings.applicationConfigBackup.coverageOnRootNodesEnabled) {
				sutCoveragePanel = getSutFolderCoverage();
				tabs.addTab(AppSettings.localization.getTerm("label.Coverage"), null, sutCoveragePanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_coverage_details"));
			}
			// pluginVersions.get returns null when the plugin entry is absent. Tabs gated this way
			// need that entry plus either of the two listed permissions.
			if (AppContext.pluginVersions.get("ZENRANO_ALM") != null
					&& (AppSettings.hasPermission(320) || AppSettings.hasPermission(333))) {
				tabs.addTab(AppSettings.localization.getTerm("label.Custom_fields"), null, createCustomFieldsPanel((short) 11), AppSettings.localization.getTerm("tooltip.item._set", "label.the_custom_fields"));
			}
		} else if (userObject instanceof AgentNodeData || userObject instanceof DocumentNodeData) {
		} else if (userObject instanceof RequirementNode) {
			// Requirement roots always get the traceability matrix built immediately. Coverage
			// depends on coverageOnRootNodesEnabled, and statistics and custom fields exist only
			// when requirementDatabaseTypes[0] is 1.
			JPanel panel = createRequirementTraceability();
			tabs.addTab(AppSettings.localization.getTerm("label.Traceability_Matrix"), null, panel, AppSettings.localization.getTerm("tooltip.item._get", "label.the_traceability_matrix"));
			if (AppSettings.applicationConfigBackup.coverageOnRootNodesEnabled) {
				// With showIcons set, the field is nulled and glue is added instead. The ternary
				// on the addTab line must test the same flag, because calling getPanel on the null
				// field would throw NullPointerException.
				if (!AppSettings.showIcons) {
					requirementCoveragePanel = getRequirementFolderCoverage();
				} else {
					requirementCoveragePanel = null;
				}
				tabs.addTab(AppSettings.localization.getTerm("label.Coverage"), null, !AppSettings.showIcons ? requirementCoveragePanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_coverage_details"));
			}

			switch (AppSettings.requirementDatabaseTypes[0]) {
				case 1:
					// Requirement statistics need both the plugin entry and
					// statisticsRequirementsOnRootNodeEnabled.
					if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.applicationConfigBackup.statisticsRequirementsOnRootNodeEnabled) {
						if (!AppSettings.showIcons) {
							requirementStatsPanel = getRequirementStatsTab(rootUserObject);
						} else {
							requirementStatsPanel = null;
						}
						tabs.addTab(AppSettings.localization.getTerm("label.Statistics"), null, !AppSettings.showIcons ? requirementStatsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_statistics"));
					}
					if (AppContext.pluginVersions.get("ZENRANO_ALM") != null
							&& (AppSettings.hasPermission(440) || AppSettings.hasPermission(453))) {
						tabs.addTab(AppSettings.localization.getTerm("label.Custom_fields"), null, !AppSettings.showIcons ? createCustomFieldsPanel((short) 4) : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._set", "label.the_custom_fields"));
					}
					break;
				default:
					break;
			}
		} else if (userObject instanceof SpecificationNode) {
			JPanel panel = createSpecificationTraceability();
			tabs.addTab(AppSettings.localization.getTerm("label.Traceability_Matrix"), null, panel, AppSettings.localization.getTerm("tooltip.item._get", "label.the_traceability_matrix"));
			if (AppSettings.applicationConfigBackup.coverageOnRootNodesEnabled) {
				if (!AppSettings.showIcons) {
					specificationCoveragePanel = getSpecificationFolderCoverage();
				} else {
					specificationCoveragePanel = null;
				}
				tabs.addTab(AppSettings.localization.getTerm("label.Coverage"), null, !AppSettings.showIcons ? specificationCoveragePanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_coverage_details"));
			}
			// Specification statistics follow the same rule with
			// statisticsSpecificationsOnRootNodeEnabled, and custom fields use permissions 540 and
			// 553.
			if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.applicationConfigBackup.statisticsSpecificationsOnRootNodeEnabled) {
				if (!AppSettings.showIcons) {
					specificationStatsPanel = getSpecificationStatsTab(rootUserObject);
				} else {
					specificationStatsPanel = null;
				}
				tabs.addTab(AppSettings.localization.getTerm("label.Statistics"), null, !AppSettings.showIcons ? specificationStatsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_statistics"));
			}
			if (AppContext.pluginVersions.get("ZENRANO_ALM") != null
					&& (AppSettings.hasPermission(540) || AppSettings.hasPermission(553))) {
				tabs.addTab(AppSettings.localization.getTerm("label.Custom_fields"), null, !AppSettings.showIcons ? createCustomFieldsPanel((short) 5) : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._set", "label.the_custom_fields"));
			}
		} else if (userObject instanceof SpecNode) {
		} else if (userObject instanceof TestNode) {
			// The traceability pane is built at once for test roots, so its link queries run while
			// the view is being constructed.
			tabs.addTab(AppSettings.localization.getTerm("label.Traceability_Matrix"), null, createTestTraceability(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_traceability_matrix"));
			if (AppSettings.applicationConfigBackup.coverageOnRootNodesEnabled) {
				if (!AppSettings.showIcons) {
					testCoveragePanel = getTestFolderCoverage();
				} else {
					testCoveragePanel = null;
				}
				tabs.addTab(AppSettings.localization.getTerm("label.Coverage"), null, !AppSettings.showIcons ? testCoveragePanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_coverage_details"));
			}
			// && binds tighter than ||, so permission 680 alone is enough even without the plugin.
			// 681, 682 and 683 need the plugin, and 682 and 683 also need their config flags.
			// Example: with the plugin present, 682 granted, resultsTestcasesOnRootNodesEnabled
			// false and no other listed permission, the result is false and the info label below
			// is shown.
			hasResults = AppSettings.hasPermission(680)
					|| AppSettings.pluginVersions.get("ZENRANO_ALM") != null && (AppSettings.hasPermission(681)
					|| (AppSettings.applicationConfigBackup.resultsTestcasesOnRootNodesEnabled && AppSettings.hasPermission(682))
					|| (AppSettings.applicationConfigBackup.resultsStepsOnRootNodesEnabled && AppSettings.hasPermission(683)))
					|| (AppSettings.applicationConfigBackup.resultsComparisonsOnRootNodesEnabled && AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(867))
					|| (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(854))
					|| (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(855))
					|| (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(856));

			if (hasResults) {
				tabs.addTab(AppSettings.localization.getTerm("label.Results"), null, !AppSettings.showIcons ? createTestResultsPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results"));
			} else {
				// The first InfoLabel argument is true exactly when the plugin entry is missing.
				// The text is a localized term parameterized with buildCodeOne.
				InfoLabel infoLabel = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null, AppSettings.localization.getTerm("ads.info.results_at_test_folder_level", AppSettings.buildCodeOne), true, true);
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(infoLabel.getLabel(), BorderLayout.NORTH);
				tabs.addTab(AppSettings.localization.getTerm("label.Results"), null, panel, AppSettings.localization.getTerm("tooltip.item._get", "label.the_results"));
			}
			// The ternary evaluates only the chosen operand, so createAttributesPanel and
			// createParamsPanel run only when showIcons is false.
			if (AppSettings.hasPermission(613)) {
				tabs.addTab(AppSettings.localization.getTerm("element.Attributes"), null, !AppSettings.showIcons ? createAttributesPanel().getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "element.the_attributes"));
			}
			if (AppSettings.hasPermission(641) || AppSettings.hasPermission(655)) {
				tabs.addTab(AppSettings.localization.getTerm("label.Params"), null, !AppSettings.showIcons ? createParamsPanel().getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_params"));
			}
			// Test statistics are built immediately, with no showIcons check, so testStatsPanel is
			// set whenever the plugin entry and the config flag allow it, and parseList can then
			// export it.
			if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.applicationConfigBackup.statisticsTestsOnRootNodeEnabled) {
				testStatsPanel = getTestStatsTab(rootUserObject);
				tabs.addTab(AppSettings.localization.getTerm("label.Statistics"), null, testStatsPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_statistics"));
			}
			if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null
					&& (AppSettings.hasPermission(625)
					|| AppSettings.hasPermission(656)
					|| AppSettings.hasPermission(640)
					|| AppSettings.hasPermission(654)
					|| AppSettings.hasPermission(646)
					|| AppSettings.hasPermission(647))) {
				// Both custom field panels, type 6 for tests and type 7 for testcases, are created
				// before the showIcons test on the addTab line, so their data is read even when
				// glue ends up in the tab. GridLayout(2, 1) gives each panel half the height.
				JPanel tests = createCustomFieldsPanel((short) 6);
				tests.setBorder(BorderFactory.createTitledBorder(" "+AppSettings.localization.getTerm("element.Tests")+" "));
				JPanel testcases = createCustomFieldsPanel((short) 7);
				testcases.setBorder(BorderFactory.createTitledBorder(" "+AppSettings.localization.getTerm("element.Testcases")+" "));
				JPanel panel = new JPanel(new GridLayout(2, 1));
				panel.add(tests);
				panel.add(testcases);
				JPanel panel2 = new JPanel(new BorderLayout());
				panel2.setBorder(AppSettings.cellBorder);
				panel2.add(panel, BorderLayout.CENTER);
				tabs.addTab(AppSettings.localization.getTerm("label.Custom_fields"), null, !AppSettings.showIcons ? panel2 : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._set", "label.the_custom_fields"));
			}

		} else if (userObject instanceof CampaignNode) {
			// The same precedence rule applies as for test roots: 880 alone suffices, and every
			// other term needs the plugin entry. The campaign Results tab is always added with
			// real content, and createCampaignResultsPanel applies showIcons inside itself.
			hasResults = AppSettings.hasPermission(880)
					|| (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(888))
					|| (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(887))
					|| (AppSettings.pluginVersions.get("ZENRANO_ALM") != null
					&& (AppSettings.hasPermission(881)
					|| (AppSettings.applicationConfigBackup.resultsTestcasesOnRootNodesEnabled && AppSettings.hasPermission(882))
					|| (AppSettings.applicationConfigBackup.resultsStepsOnRootNodesEnabled && AppSettings.hasPermission(883))))
					|| (AppSettings.applicationConfigBackup.resultsComparisonsOnRootNodesEnabled && AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(867))
					|| (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(854))
					|| (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(855))
					|| (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(856));

			if (hasResults) {
				tabs.addTab(AppSettings.localization.getTerm("label.Results"), null, createCampaignResultsPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results"));
			} else {
				InfoLabel infoLabel = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null, AppSettings.localization.getTerm("ads.info.results_at_campaign_folder_level", AppSettings.buildCodeOne), true, true);
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(infoLabel.getLabel(), BorderLayout.NORTH);
				tabs.addTab(AppSettings.localization.getTerm("label.Results"), null, panel, AppSettings.localization.getTerm("tooltip.item._get", "label.the_results"));
			}
		} else if (userObject instanceof ReportNode) {
		} else if (userObject instanceof DefectTreeNode) {
			// Defect tabs depend on bugTrackingDatabaseTypes[0]. Types 1 and 3 to 16 get
			// traceability, statistics and optionally progression. Type 2 gets traceability only,
			// and any other value gets nothing.
			switch (AppContext.bugTrackingDatabaseTypes[0]) {
				case 1: {
					JPanel panel1 = createDefectTraceability();
					tabs.addTab(AppSettings.localization.getTerm("label.Traceability_Matrix"), null, panel1, AppSettings.localization.getTerm("tooltip.item._get", "label.the_traceability_matrix"));
					// updateContainerDefectStatsInDatabase runs before the statistics and
					// progression panels are created. refreshDefectProgression keeps the same
					// order.
					updateContainerDefectStatsInDatabase("", (short) 1);
					if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.applicationConfigBackup.statisticsDefectsOnRootNodeEnabled) {
						if (!AppSettings.showIcons) {
							defectStatsPanel = getDefectStatsTab();
						} else {
							defectStatsPanel = null;
						}
						tabs.addTab(AppSettings.localization.getTerm("label.Statistics"), null, !AppSettings.showIcons ? defectStatsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_statistics"));
						if (AppSettings.applicationConfigBackup.statisticsDefectsProgressionOnRootNodeEnabled) {
							progressionShown = true;
							if (!AppSettings.showIcons) {
								defectProgressionPanel = getDefectProgressionTab();
							} else {
								defectProgressionPanel = null;
							}
							tabs.addTab(AppSettings.localization.getTerm("label.Progression"), null, !AppSettings.showIcons ? defectProgressionPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_progression_statistics"));
						}
					}
					// Among the defect database types, only type 1 offers a custom fields tab.
					if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null
							&& (AppSettings.hasPermission(850)
							|| AppSettings.hasPermission(862))) {
						tabs.addTab(AppSettings.localization.getTerm("label.Custom_fields"), null, !AppSettings.showIcons ? createCustomFieldsPanel((short) 10) : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._set", "label.the_custom_fields"));
					}
					break;
				}
				case 2: {
					JPanel panel1 = createDefectTraceability();
					tabs.addTab(AppSettings.localization.getTerm("label.Traceability_Matrix"), null, panel1, AppSettings.localization.getTerm("tooltip.item._get", "label.the_traceability_matrix"));
					break;
				}
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16: {
					JPanel panel = createDefectTraceability();
					tabs.addTab(AppSettings.localization.getTerm("label.Traceability_Matrix"), null, panel, AppSettings.localization.getTerm("tooltip.item._get", "label.the_traceability_matrix"));
					updateContainerDefectStatsInDatabase("", (short) 1);
					// Types 3 to 16 build statistics and progression immediately, without the
					// showIcons placeholders used for type 1.
					if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.applicationConfigBackup.statisticsDefectsOnRootNodeEnabled) {
						defectStatsPanel = getDefectStatsTab();
						tabs.addTab(AppSettings.localization.getTerm("label.Statistics"), null, defectStatsPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_statistics"));
						if (AppSettings.applicationConfigBackup.statisticsDefectsProgressionOnRootNodeEnabled) {
							progressionShown = true;
							defectProgressionPanel = getDefectProgressionTab();
							tabs.addTab(AppSettings.localization.getTerm("label.Progression"), null, defectProgressionPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_statistics"));
						}
					}
					break;
				}
				default:
					break;
			}
		} else if (userObject instanceof AssetElement) {
		} else {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel root    ]  ", "Cast error...");
		}
		// Agent, document, SpecNode, report and asset roots pass through empty branches. Their
		// pane has no tabs, so the constructor's restore ends in the empty catch.
		return tabs;
	}

	/**
	 * Builds the nested results pane for test roots and returns it wrapped in a bordered panel.
	 * Every call creates a new resultsTabs and new sub-panels, replacing earlier field values.
	 * Tabs appear in this order: Progress, Tests, Testcases, Steps, per-session,
	 * per-configuration, per-agent, per-operator. Each is present only when its permission and
	 * flags allow, so openItemCount indexes a list of varying length.
	 */
	public JPanel createTestResultsPanel() {
		resultsTabs = new JTabbedPane();
		resultsTabs.setFont(AppContext.normalPlainFont);
		resultsTabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		if (AppSettings.hasPermission(680)) {
			// The progress panel is built even with showIcons set, so on first build it is never a
			// placeholder. setChartMode receives rootType, which createRootContext must already
			// have assigned.
			progressPanel = getTestResultsProgressDispPanel(getTestFilter(), getTestcaseResultFilter(), -1, true);
			progressPanel.setChartMode(rootType);
			resultsTabs.addTab(AppSettings.localization.getTerm("label.Progress"), null, progressPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_progress"));
		}
		if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
			if (AppSettings.hasPermission(681)) {
				Node testNode = null;
				// Large folders skip loading: with testCount above the limit, or with showIcons
				// set, testNode stays null and TestResultsPanel gets no list. Example: a limit of
				// 1000 and 1500 tests gives null. getRootNode runs before the constructor call, so
				// the shared tables are filled when the panel receives them.
				if (testCount <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
					testNode = !AppSettings.showIcons ? getRootNode() : null;
				}
				testsResultsPanel = new TestResultsPanel(this, testNode, testAttributes, testAttributeValues, testAttributeDefects, testCustomFields, testCustomFieldValues, testCustomFieldDefaults, testCustomFieldTypes, testCustomFieldOptions, defectTables);
				resultsTabs.addTab(AppSettings.localization.getTerm("element.Tests"), null, !AppSettings.showIcons ? testsResultsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_tests_results"));
			}
			// The testcase list is loaded once for whichever of the Testcases and Steps tabs is
			// enabled, and both panels receive the same node and the same testcase tables.
			if ((AppSettings.applicationConfigBackup.resultsTestcasesOnRootNodesEnabled && AppSettings.hasPermission(682))
					|| (AppSettings.applicationConfigBackup.resultsStepsOnRootNodesEnabled && AppSettings.hasPermission(683))) {
				// When the count exceeds the limit, the testcaseNode field keeps whatever it held
				// before, which is null on first use.
				if (testcaseCount <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
					testcaseNode = !AppSettings.showIcons ? getSourceNode() : null;
				}
				if (AppSettings.applicationConfigBackup.resultsTestcasesOnRootNodesEnabled && AppSettings.hasPermission(682)) {
					testcasesResultsPanel = new TestcasesResultsPanel(this, testcaseNode, testcaseCustomFields, testcaseCustomFieldValues, testcaseCustomFieldDefaults, testcaseCustomFieldTypes, testcaseCustomFieldOptions, testcaseParamTable, testcaseParamCustom, testcaseParamDefects);
					resultsTabs.addTab(AppSettings.localization.getTerm("element.Testcases"), null, !AppSettings.showIcons ? testcasesResultsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_testcases_results"));
				}
				if (AppSettings.applicationConfigBackup.resultsStepsOnRootNodesEnabled && AppSettings.hasPermission(683)) {
					stepsResultsPanel = new StepsPanel(this, testcaseNode, testcaseCustomFields, testcaseCustomFieldValues, testcaseCustomFieldDefaults, testcaseCustomFieldTypes, testcaseCustomFieldOptions, testcaseParamTable, testcaseParamCustom, testcaseParamDefects);
					resultsTabs.addTab(AppSettings.localization.getTerm("label.Steps"), null, !AppSettings.showIcons ? stepsResultsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_steps_results"));
				}
			}
		}
		// Comparison tabs need resultsComparisonsOnRootNodesEnabled, the plugin entry and
		// permissions 867, 854, 855 and 856 respectively. Each receives campaignKeys, which the
		// constructor loads for test roots.
		if (AppSettings.applicationConfigBackup.resultsComparisonsOnRootNodesEnabled) {
			if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(867)) {
				allResultsPanel = !AppSettings.showIcons ? getAllResultsTab(campaignKeys) : null;
				resultsTabs.addTab(AppSettings.localization.getTerm("label.Per_session"), null, !AppSettings.showIcons ? allResultsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_per_session"));
			}
			if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(854)) {
				configurationResultsPanel = !AppSettings.showIcons ? getPerConfigurationResultsTab(campaignKeys) : null;
				resultsTabs.addTab(AppSettings.localization.getTerm("label.Per_configuration"), null, !AppSettings.showIcons ? configurationResultsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_per_configuration"));
			}
			if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(855)) {
				agentResultsPanel = !AppSettings.showIcons ? getPerAgentResultsTab(campaignKeys) : null;
				resultsTabs.addTab(AppSettings.localization.getTerm("label.Per_agent"), null, !AppSettings.showIcons ? agentResultsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_per_agent"));
			}
			if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(856)) {
				operatorResultsPanel = !AppSettings.showIcons ? getPerOperatorResultsTab(campaignKeys) : null;
				resultsTabs.addTab(AppSettings.localization.getTerm("label.Per_operator"), null, !AppSettings.showIcons ? operatorResultsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_per_operator"));
			}
		}
		// The listener is added before the restore, so the restored selection is recorded and,
		// with showIcons, the placeholder at that index is loaded immediately. An out-of-range
		// stored index is swallowed by the empty catch.
		resultsTabs.addChangeListener(this);
		try {
			resultsTabs.setSelectedIndex(AppSettings.openItemCount);
		} catch (Exception exc) {
		}
		JPanel corePanel = new JPanel(new BorderLayout());
		corePanel.setBorder(AppSettings.wideBorder);
		corePanel.add(resultsTabs, BorderLayout.CENTER);
		return corePanel;
	}

	/**
	 * Campaign counterpart of createTestResultsPanel. It follows the same sequence with campaign
	 * permissions 880 to 883, 887, 888 and 890 to 892, and adds History and Tree_View tabs right
	 * after Progress. It writes the same fields, including resultsTabs, progressPanel and
	 * testcaseNode.
	 */
	public JPanel createCampaignResultsPanel() {
		resultsTabs = new JTabbedPane();
		resultsTabs.setFont(AppContext.normalPlainFont);
		resultsTabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		if (AppSettings.hasPermission(880)) {
			progressPanel = getTestResultsProgressDispPanel(getTestFilter(), getTestcaseResultFilter(), -1, true);
			progressPanel.setChartMode(rootType);
			resultsTabs.addTab(AppSettings.localization.getTerm("label.Progress"), null, progressPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_progress"));
		}
		if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(888)) {
			// History is built from getSessionFilter. Tree_View receives campaignIds together with
			// campaignNames, while the comparison tabs take campaignKeys.
			historyPanel = !AppSettings.showIcons ? getTestResultsStatsDispPanel(getSessionFilter()) : null;
			resultsTabs.addTab(AppSettings.localization.getTerm("label.History"), null, !AppSettings.showIcons ? historyPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_stats_history"));
		}
		if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(887)) {
			sessionTreePanel = !AppSettings.showIcons ? getPerSessionResultsTab(campaignIds, campaignNames) : null;
			resultsTabs.addTab(AppSettings.localization.getTerm("label.Tree_View"), null, !AppSettings.showIcons ? sessionTreePanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_per_session"));
		}
		if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
			if (AppSettings.hasPermission(881)) {
				Node testNode = null;
				if (testCount <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
					testNode = !AppSettings.showIcons ? getRootNode() : null;
				}
				testsResultsPanel = new TestResultsPanel(this, testNode, testAttributes, testAttributeValues, testAttributeDefects, testCustomFields, testCustomFieldValues, testCustomFieldDefaults, testCustomFieldTypes, testCustomFieldOptions, defectTables);
				resultsTabs.addTab(AppSettings.localization.getTerm("element.Tests"), null, !AppSettings.showIcons ? testsResultsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_tests_results"));
			}
			// The testcase and step tabs follow the loading rules of createTestResultsPanel, using
			// permissions 882 and 883.
			if ((AppSettings.applicationConfigBackup.resultsTestcasesOnRootNodesEnabled && AppSettings.hasPermission(882))
					|| (AppSettings.applicationConfigBackup.resultsStepsOnRootNodesEnabled && AppSettings.hasPermission(883))) {
				if (testcaseCount <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
					testcaseNode = !AppSettings.showIcons ? getSourceNode() : null;
				}
				if (AppSettings.applicationConfigBackup.resultsTestcasesOnRootNodesEnabled && AppSettings.hasPermission(882)) {
					testcasesResultsPanel = new TestcasesResultsPanel(this, testcaseNode, testcaseCustomFields, testcaseCustomFieldValues, testcaseCustomFieldDefaults, testcaseCustomFieldTypes, testcaseCustomFieldOptions, testcaseParamTable, testcaseParamCustom, testcaseParamDefects);
					resultsTabs.addTab(AppSettings.localization.getTerm("element.Testcases"), null, !AppSettings.showIcons ? testcasesResultsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_testcases_results"));
				}
				if (AppSettings.applicationConfigBackup.resultsStepsOnRootNodesEnabled && AppSettings.hasPermission(883)) {
					stepsResultsPanel = new StepsPanel(this, testcaseNode, testcaseCustomFields, testcaseCustomFieldValues, testcaseCustomFieldDefaults, testcaseCustomFieldTypes, testcaseCustomFieldOptions, testcaseParamTable, testcaseParamCustom, testcaseParamDefects);
					resultsTabs.addTab(AppSettings.localization.getTerm("label.Steps"), null, !AppSettings.showIcons ? stepsResultsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_steps_results"));
				}
			}
		}
		if (AppSettings.applicationConfigBackup.resultsComparisonsOnRootNodesEnabled) {
			if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(867)) {
				allResultsPanel = !AppSettings.showIcons ? getAllResultsTab(campaignKeys) : null;
				resultsTabs.addTab(AppSettings.localization.getTerm("label.Per_session"), null, !AppSettings.showIcons ? allResultsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_per_session"));
			}
			if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(890)) {
				configurationResultsPanel = !AppSettings.showIcons ? getPerConfigurationResultsTab(campaignKeys) : null;
				resultsTabs.addTab(AppSettings.localization.getTerm("label.Per_configuration"), null, !AppSettings.showIcons ? configurationResultsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_per_configuration"));
			}
			if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(891)) {
				agentResultsPanel = !AppSettings.showIcons ? getPerAgentResultsTab(campaignKeys) : null;
				resultsTabs.addTab(AppSettings.localization.getTerm("label.Per_agent"), null, !AppSettings.showIcons ? agentResultsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_per_agent"));
			}
			if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(892)) {
				operatorResultsPanel = !AppSettings.showIcons ? getPerOperatorResultsTab(campaignKeys) : null;
				resultsTabs.addTab(AppSettings.localization.getTerm("label.Per_operator"), null, !AppSettings.showIcons ? operatorResultsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_per_operator"));
			}
		}
		// Same listener-then-restore order as in createTestResultsPanel.
		resultsTabs.addChangeListener(this);
		try {
			resultsTabs.setSelectedIndex(AppSettings.openItemCount);
		} catch (Exception exc) {
		}
		JPanel corePanel = new JPanel(new BorderLayout());
		corePanel.setBorder(AppSettings.wideBorder);
		corePanel.add(resultsTabs, BorderLayout.CENTER);
		return corePanel;
	}

	/**
	 * Parses the layout XML and the attribute data XML, then passes the first child of each
	 * document to TestDetailPanel3. The result is stored in attributesPanel so cleanup can release
	 * it. Without permission 613, formToReadOnlyForm first turns the layout read-only.
	 */
	private TestDetailPanel3 createAttributesPanel() {
		String desc = attributesPresentation;
		if (!AppSettings.hasPermission(613)) {
			desc = CConversionUtils.formToReadOnlyForm(attributesPresentation);
		}
		Node presentationDoc = CXmlDocumentFactory.createXMLDoc(desc).getFirstChild();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getAttributesXml()).getFirstChild();
		attributesPanel = new TestDetailPanel3(this, presentationDoc, dataDoc);
		return attributesPanel;
	}

	/**
	 * Same pattern for parameters. The read-only form is used only when both 641 and 655 are
	 * missing, matching the either-permission test in createTabs.
	 */
	private DispTestDetailPanel createParamsPanel() {
		String desc = paramsPresentation;
		if (!AppSettings.hasPermission(641) && !AppSettings.hasPermission(655)) {
			desc = CConversionUtils.formToReadOnlyForm(paramsPresentation);
		}
		Node presentationDoc = CXmlDocumentFactory.createXMLDoc(desc).getFirstChild();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getParamsXml()).getFirstChild();
		paramsPanel = new DispTestDetailPanel(this, presentationDoc, dataDoc);
		return paramsPanel;
	}

	/**
	 * Each traceability factory builds a new panel over its tree's shared model, node index and
	 * search index, and returns only the Swing panel, so the wrapper object is not kept.
	 */
	public JPanel createRequirementTraceability() {
		return new DisplayRequestSpecPanel(this, null,
				AppSettings.getRequirementTreeModel(), AppSettings.getRequirementNodeIndex(), AppSettings.getRequirementSearchIndex()).getPanel();
	}

	public JPanel createSpecificationTraceability() {
		return new SpecTestPanel(this, null, AppSettings.getSpecificationTreeModel(), AppSettings.getSpecificationNodeIndex(), AppSettings.getSpecificationSearchIndex()).getPanel();
	}

	/**
	 * Builds an inner pane with two tabs: Specifications when the specification lifecycle is
	 * enabled, otherwise Requirements, followed by Defects. Only one of specPanel and
	 * traceabilityPanel is created; the other stays null and is skipped below.
	 */
	public JPanel createTestTraceability() {
		SpecTreeDisplayPanel bugPanel = new SpecTreeDisplayPanel(this, null, AppSettings.getTestTreeModel(), AppSettings.getTestNodeIndex(), AppSettings.getTestSearchIndex());
		TestTreeListPanel specPanel = null;
		TreeViewPanel traceabilityPanel = null;
		if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
			String query2s = "SELECT test_id, specification_id FROM table_spec_test, table_spec_test_tag WHERE 1=1 #condition_current_link_spec_test# ORDER BY test_id";
			// The placeholder token is replaced by a tag condition built from currentTimetagId. The
			// condition is expected to supply its own leading AND, since the SQL has only "WHERE
			// 1=1" before it.
			HashMap testSpecs = ServiceLocator.getTreeManager().loadMap((short) 1002, query2s.replaceAll("#condition_current_link_spec_test#", SqlQueryBuilder.specTestTagCondition("" + AppSettings.currentTimetagId)));
			specPanel = new TestTreeListPanel(this, null, AppSettings.getTestTreeModel(), AppSettings.getTestNodeIndex(), AppSettings.getTestSearchIndex(), testSpecs);
		} else {
			// This query has two placeholders. The tag condition is inserted with replaceAll, then
			// #conn_index# becomes 0 through replaceFirst. replaceAll treats dollar signs and
			// backslashes in the replacement text as group references and escapes, so the
			// condition built here and in the specification query must not contain them unescaped.
			String query2r = "SELECT test_id, requirement_id FROM table_req_test, table_req_test_tag WHERE 1=1 AND conn_index=#conn_index# #condition_current_link_req_test# ORDER BY test_id";
			HashMap testReqs = ServiceLocator.getTreeManager().loadMap((short) 1002, query2r.replaceAll("#condition_current_link_req_test#", SqlQueryBuilder.reqTestTagCondition("" + AppSettings.currentTimetagId)).replaceFirst("#conn_index#", "0"));
			traceabilityPanel = new TreeViewPanel(this, null, AppSettings.getTestTreeModel(), AppSettings.getTestNodeIndex(), AppSettings.getTestSearchIndex(), testReqs);
		}
		JTabbedPane tabs = new JTabbedPane();
		tabs.setFont(AppContext.normalPlainFont);
		tabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		tabs.setBorder(AppContext.cellBorder);
		// Because the defect view is added last, it is always the final tab, whichever link type
		// comes first.
		if (traceabilityPanel != null) {
			tabs.add(traceabilityPanel.getPanel(), AppSettings.localization.getTerm("element.Requirements"));
		}
		if (specPanel != null) {
			tabs.add(specPanel.getPanel(), AppSettings.localization.getTerm("element.Specifications"));
		}
		tabs.add(bugPanel.getPanel(), AppSettings.localization.getTerm("element.Defects"));
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(AppSettings.cellBorder);
		panel.add(tabs, BorderLayout.CENTER);
		return panel;
	}

	public JPanel createDefectTraceability() {
		return new DisplayPanelList2(this, null, AppSettings.getDefectTreeModel(), AppSettings.getDefectNodeIndex(), AppSettings.getDefectSearchIndex()).getPanel();
	}

	/**
	 * The panel receives a copy of the shared calendar tree, made by copyTree with code 16 and
	 * indexed into two fresh tables. Each call replaces calendarPanel, so callers must re-expand
	 * nodes afterwards.
	 */
	private void loadCalendar(short period, Calendar startDate) {
		FilterableTreeNode taskModel = ObjectTreeManager.copyTree((short) 16, AppSettings.getCalendarTreeModel());
		Hashtable taskIndex = new Hashtable();
		Hashtable taskNameIndex = new Hashtable();
		ObjectTreeManager.indexTree(taskModel, taskIndex, taskNameIndex);
		calendarPanel = new TaskPanel(this, null, taskModel, taskIndex, taskNameIndex, false, AppSettings.maxStepIndex, startDate);
	}

	/**
	 * customFieldType selects both the data requested from getCustomFieldsXml and the permission
	 * pair checked: 11 uses 320/333, 4 uses 440/453, 5 uses 540/553, 6 uses 625/656, 7 uses
	 * 640/654, 10 uses 850/862. If neither permission of the pair is granted, the layout becomes
	 * read-only. Any other type keeps the original form. Only the Swing panel is returned.
	 */
	JPanel createCustomFieldsPanel(short customFieldType) {
		String desc = customFieldsPresentation;
		// without the matching permissions the custom fields are shown read-only
		if ((customFieldType == 11 && !AppSettings.hasPermission(320) && !AppSettings.hasPermission(333))
				|| (customFieldType == 4 && !AppSettings.hasPermission(440) && !AppSettings.hasPermission(453))
				|| (customFieldType == 5 && !AppSettings.hasPermission(540) && !AppSettings.hasPermission(553))
				|| (customFieldType == 6 && !AppSettings.hasPermission(625) && !AppSettings.hasPermission(656))
				|| (customFieldType == 7 && !AppSettings.hasPermission(640) && !AppSettings.hasPermission(654))
				|| (customFieldType == 10 && !AppSettings.hasPermission(850) && !AppSettings.hasPermission(862))) {
			desc = CConversionUtils.formToReadOnlyForm(customFieldsPresentation);
		}
		Node presentationDoc = CXmlDocumentFactory.createXMLDoc(desc).getFirstChild();
		Node dataDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCustomFieldsXml(customFieldType, false, 0, 0)).getFirstChild();
		CustomFieldsPanel customFieldsPanel = new CustomFieldsPanel(this, presentationDoc, dataDoc, customFieldType);
		return customFieldsPanel.getPanel();
	}

	/**
	 * The vector is kept by reference and passed to expandNodeList after every calendar reload.
	 */
	public void setExpandedNodes(Vector expandedNodes) {
		this.expandedNodes = expandedNodes;
	}

	public SutCoverageTabs getSutCoverage() {
		return sutCoveragePanel;
	}

	public RequirementCoveragePanel getRequirementCoverage() {
		return requirementCoveragePanel;
	}

	public SpecificationCoverageTabs getSpecificationCoverage() {
		return specificationCoveragePanel;
	}

	/**
	 * Unlike the cached getters, these two build a fresh statistics panel on every call and do not
	 * store it in the field that parseList reads.
	 */
	public RequirementBreakoutPanel getRequirementStats() {
		return getRequirementStatsTab(rootUserObject);
	}

	public StatusPriorityPanel getSpecificationStats() {
		return getSpecificationStatsTab(rootUserObject);
	}

	public TestStatusPanel getTestStats() {
		return testStatsPanel;
	}

	/**
	 * Both progress getters return the same field, which is null when no Progress tab has been
	 * built.
	 */
	public TestResultsProgressDispPanel getProgressPanel() {
		return progressPanel;
	}

	public TestResultsProgressDispPanel getProgressReport() {
		return progressPanel;
	}

	public TestResultsChartPanel2 getHistoryPanel() {
		return historyPanel;
	}

	public TestResultsPanel getTestsResultsPanel() {
		return testsResultsPanel;
	}

	public TestcasesResultsPanel getTestcasesResultsPanel() {
		return testcasesResultsPanel;
	}

	public StepsPanel getStepsResultsPanel() {
		return stepsResultsPanel;
	}

	/**
	 * Returns only the files for which saveChartAsJpeg returned non-null. Each chart is copied
	 * with cloneChart before saving and written under a fixed name in path, so repeated exports to
	 * one folder reuse the same names. Root types other than 2, 4, 5, 7 and 9 return an empty
	 * vector.
	 */
	@Override
	public Vector parseList(String path) {
		// exports the charts of the current root node as JPEG files into the given folder
		Vector parsingResult = new Vector();
		switch (rootType) {
			case 2:
				// Coverage charts are taken from component 0 of each header, which must be a
				// ChartPanel or the cast throws ClassCastException. The specification chart is
				// added only when the lifecycle flag is set. Coverage bars are saved at 327 by
				// 209.
				if (sutCoveragePanel != null) {
					File coverageReq = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) sutCoveragePanel.getRequirementsHeader().getComponent(0)).getChart()), path + File.separator + "coverage_bar_requirement.jpg", 327, 209);
					if (coverageReq != null) {
						parsingResult.add(coverageReq);
					}
					if (AppSettings.applicationConfigBackup.specificationInLifecycleEnabled) {
						File coverageSpec = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) sutCoveragePanel.getSpecificationsHeader().getComponent(0)).getChart()), path + File.separator + "coverage_bar_specification.jpg", 327, 209);
						if (coverageSpec != null) {
							parsingResult.add(coverageSpec);
						}
					}
					File coverageTest = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) sutCoveragePanel.getTestsHeader().getComponent(0)).getChart()), path + File.separator + "coverage_bar_test.jpg", 327, 209);
					if (coverageTest != null) {
						parsingResult.add(coverageTest);
					}
				}
				return parsingResult;
			case 4:
				if (requirementCoveragePanel != null) {
					File coverageSut = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) requirementCoveragePanel.getSutsHeaderPanel().getComponent(0)).getChart()), path + File.separator + "coverage_bar_sut.jpg", 327, 209);
					if (coverageSut != null) {
						parsingResult.add(coverageSut);
					}
					if (AppSettings.applicationConfigBackup.specificationInLifecycleEnabled) {
						File coverageSpec = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) requirementCoveragePanel.getSpecificationsHeaderPanel().getComponent(0)).getChart()), path + File.separator + "coverage_bar_specification.jpg", 327, 209);
						if (coverageSpec != null) {
							parsingResult.add(coverageSpec);
						}
					}
					File coverageTest = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) requirementCoveragePanel.getTestsHeaderPanel().getComponent(0)).getChart()), path + File.separator + "coverage_bar_test.jpg", 327, 209);
					if (coverageTest != null) {
						parsingResult.add(coverageTest);
					}
				}
				// Statistics charts are saved square, at 327 by 327. requirementStatsPanel is null
				// when the statistics tab was not built or is still a placeholder.
				if (requirementStatsPanel != null) {
					File chartFile1 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(requirementStatsPanel.getStatusChart().getChart()), path + File.separator + "status_requirements.jpg", 327, 327);
					if (chartFile1 != null) {
						parsingResult.add(chartFile1);
					}
					File chartFile2 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(requirementStatsPanel.getPriorityChart().getChart()), path + File.separator + "priority_requirements.jpg", 327, 327);
					if (chartFile2 != null) {
						parsingResult.add(chartFile2);
					}
					File chartFile3 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(requirementStatsPanel.getRiskChart().getChart()), path + File.separator + "risk_requirements.jpg", 327, 327);
					if (chartFile3 != null) {
						parsingResult.add(chartFile3);
					}
				}
				return parsingResult;
			case 5:
				if (specificationCoveragePanel != null) {
					File coverageSut = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) specificationCoveragePanel.getSutsPanel().getComponent(0)).getChart()), path + File.separator + "coverage_bar_sut.jpg", 327, 209);
					if (coverageSut != null) {
						parsingResult.add(coverageSut);
					}
					File coverageReq = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) specificationCoveragePanel.getRequirementsPanel().getComponent(0)).getChart()), path + File.separator + "coverage_bar_requirement.jpg", 327, 209);
					if (coverageReq != null) {
						parsingResult.add(coverageReq);
					}
					File coverageTest = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) specificationCoveragePanel.getTestsPanel().getComponent(0)).getChart()), path + File.separator + "coverage_bar_test.jpg", 327, 209);
					if (coverageTest != null) {
						parsingResult.add(coverageTest);
					}
				}
				if (specificationStatsPanel != null) {
					File chartFile1 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(specificationStatsPanel.getStatusChart().getChart()), path + File.separator + "status_specifications.jpg", 327, 327);
					if (chartFile1 != null) {
						parsingResult.add(chartFile1);
					}
					File chartFile2 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(specificationStatsPanel.getPriorityChart().getChart()), path + File.separator + "priority_specifications.jpg", 327, 327);
					if (chartFile2 != null) {
						parsingResult.add(chartFile2);
					}
				}
				return parsingResult;
			case 7:
				if (testCoveragePanel != null) {
					File coverageSut = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) testCoveragePanel.getSutPanel().getComponent(0)).getChart()), path + File.separator + "coverage_bar_sut.jpg", 327, 209);
					if (coverageSut != null) {
						parsingResult.add(coverageSut);
					}
					File coverageReq = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) testCoveragePanel.getRequirementPanel().getComponent(0)).getChart()), path + File.separator + "coverage_bar_requirement.jpg", 327, 209);
					if (coverageReq != null) {
						parsingResult.add(coverageReq);
					}
					if (AppSettings.applicationConfigBackup.specificationInLifecycleEnabled) {
						File coverageSpec = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) testCoveragePanel.getSpecificationPanel().getComponent(0)).getChart()), path + File.separator + "coverage_bar_specification.jpg", 327, 209);
						if (coverageSpec != null) {
							parsingResult.add(coverageSpec);
						}
					}
				}
				// The dependency graph is rebuilt at export time rather than taken from a tab, and
				// it is saved with saveGraphAsJpeg without an explicit size.
				DependencyGraphPanel dep = PanelNavigator.buildDependencyGraph(false);
				if (dep != null) {
					File testDependencies = ErrorHandler2.saveGraphAsJpeg(dep.getGraph(), path + File.separator + "dependencies.jpg");
					if (testDependencies != null) {
						parsingResult.add(testDependencies);
					}
				}
				// Progress bars are saved at 400 by 248, percentage charts at 400 by 227 and pies
				// at 327 by 209, for tests and testcases alike.
				if (progressPanel != null) {
					File testResults = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(progressPanel.getTestChart0().getChart()), path + File.separator + "test_results.jpg", 400, 248);
					if (testResults != null) {
						parsingResult.add(testResults);
					}
					File testResultsPercentage = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(progressPanel.getTestChart1().getChart()), path + File.separator + "test_results_percentage.jpg", 400, 227);
					if (testResultsPercentage != null) {
						parsingResult.add(testResultsPercentage);
					}
					File testResultsPie = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(progressPanel.getTestChart2().getChart()), path + File.separator + "test_results_piechart.jpg", 327, 209);
					if (testResultsPie != null) {
						parsingResult.add(testResultsPie);
					}
					File testcaseResults = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(progressPanel.getTestcaseChart0().getChart()), path + File.separator + "testcase_results.jpg", 400, 248);
					if (testcaseResults != null) {
						parsingResult.add(testcaseResults);
					}
					File testcaseResultsPercentage = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(progressPanel.getTestcaseChart1().getChart()), path + File.separator + "testcase_results_percentage.jpg", 400, 227);
					if (testcaseResultsPercentage != null) {
						parsingResult.add(testcaseResultsPercentage);
					}
					File testcaseResultsPie = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(progressPanel.getTestcaseChart2().getChart()), path + File.separator + "testcase_results_piechart.jpg", 327, 209);
					if (testcaseResultsPie != null) {
						parsingResult.add(testcaseResultsPie);
					}
				}
				// The results chart is found by position: component 0 of the panel's component 0,
				// cast to JPanel. When that slot holds something other than a ChartPanel, the
				// export is skipped and only a trace line is written.
				if (testsResultsPanel != null) {
					JPanel panel5 = (JPanel) testsResultsPanel.getPanel().getComponent(0);
					Component testsStatusChart = panel5.getComponent(0);
					if (testsStatusChart instanceof ChartPanel) {
						File testsStatusStats = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) testsStatusChart).getChart()), path + File.separator + "results_tests_piechart.jpg", 327, 209);
						if (testsStatusStats != null) {
							parsingResult.add(testsStatusStats);
						}
					} else {
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel         ]  ", "chart not constructed so not exported");
					}
				}
				if (testcasesResultsPanel != null) {
					JPanel panel5 = (JPanel) testcasesResultsPanel.getPanel().getComponent(0);
					Component testcaseStatusChart = panel5.getComponent(0);
					if (testcaseStatusChart instanceof ChartPanel) {
						File testcaseStatusStats = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) testcaseStatusChart).getChart()), path + File.separator + "results_testcases_piechart.jpg", 327, 209);
						if (testcaseStatusStats != null) {
							parsingResult.add(testcaseStatusStats);
						}
					} else {
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel         ]  ", "chart not constructed so not exported");
					}
				}
				if (stepsResultsPanel != null) {
					JPanel panel5 = (JPanel) stepsResultsPanel.getPanel().getComponent(0);
					Component stepStatusChart = panel5.getComponent(0);
					if (stepStatusChart instanceof ChartPanel) {
						File stepStatusStats = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) stepStatusChart).getChart()), path + File.separator + "results_steps_piechart.jpg", 327, 209);
						if (stepStatusStats != null) {
							parsingResult.add(stepStatusStats);
						}
					} else {
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel         ]  ", "chart not constructed so not exported");
					}
				}
				if (testStatsPanel != null) {
					File testsStatusStats = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(testStatsPanel.getStatusPanel().getChart()), path + File.separator + "tests_status.jpg", 327, 209);
					if (testsStatusStats != null) {
						parsingResult.add(testsStatusStats);
					}
					File testsTypeStats = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(testStatsPanel.getTypePanel().getChart()), path + File.separator + "tests_type.jpg", 400, 255);
					if (testsTypeStats != null) {
						parsingResult.add(testsTypeStats);
					}
					File testcasesRunsStatsManual = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(testStatsPanel.getReadyManualPanel().getChart()), path + File.separator + "testcases_ready_for_manual_run.jpg", 327, 209);
					if (testcasesRunsStatsManual != null) {
						parsingResult.add(testcasesRunsStatsManual);
					}
					File testcasesRunsStatsAutomatic = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(testStatsPanel.getReadyAutomatedPanel().getChart()), path + File.separator + "testcases_ready_for_automated_run.jpg", 327, 209);
					if (testcasesRunsStatsAutomatic != null) {
						parsingResult.add(testcasesRunsStatsAutomatic);
					}
					File testcasesPriorityStats = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(testStatsPanel.getPriorityPanel().getChart()), path + File.separator + "priority_tests.jpg", 400, 248);
					if (testcasesPriorityStats != null) {
						parsingResult.add(testcasesPriorityStats);
					}
					File testcasesNr = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(testStatsPanel.getTestcasesPanel().getChart()), path + File.separator + "testcase_number_tests.jpg", 400, 248);
					if (testcasesNr != null) {
						parsingResult.add(testcasesNr);
					}
				}
				return parsingResult;
			// Defect export covers database types 1 and 3 to 16, the same groups that get
			// statistics tabs in createTabs, while type 2 returns an empty list. Every chart has
			// its own try, so an exception such as a NullPointerException skips only that file and
			// the rest are still written.
			case 9:
				switch (AppContext.bugTrackingDatabaseTypes[0]) {
					case 1:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
						if (defectStatsPanel != null) {
							try {
								File defectsStatus = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectStatsPanel.getStatusChartPanel().getChart()), path + File.separator + "defects_per_status_piechart.jpg", 327, 209);
								if (defectsStatus != null) {
									parsingResult.add(defectsStatus);
								}
							} catch (Exception exc) {
							}
							try {
								File defectsSeverity = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectStatsPanel.getSeverityChartPanel().getChart()), path + File.separator + "defects_per_severity_piechart.jpg", 327, 209);
								if (defectsSeverity != null) {
									parsingResult.add(defectsSeverity);
								}
							} catch (Exception exc) {
							}
							try {
								File defectsPriority = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectStatsPanel.getPriorityChartPanel().getChart()), path + File.separator + "defects_per_priority_piechart.jpg", 327, 209);
								if (defectsPriority != null) {
									parsingResult.add(defectsPriority);
								}
							} catch (Exception exc) {
							}
							try {
								File defectsSeverityStatus = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectStatsPanel.getSeverityPerStatusChartPanel().getChart()), path + File.separator + "severity_per_status_graph.jpg", 400, 255);
								if (defectsSeverityStatus != null) {
									parsingResult.add(defectsSeverityStatus);
								}
							} catch (Exception exc) {
							}
							try {
								File defectsPriorityStatus = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectStatsPanel.getPriorityPerStatusChartPanel().getChart()), path + File.separator + "priority_per_status_graph.jpg", 400, 255);
								if (defectsPriorityStatus != null) {
									parsingResult.add(defectsPriorityStatus);
								}
							} catch (Exception exc) {
							}
							try {
								// Assignee and age charts are wider, at 918 by 255, while the
								// per-status graphs above are 400 by 255.
								File defectsStatusPerAssignee = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectStatsPanel.getStatusPerAssigneeChartPanel().getChart()), path + File.separator + "status_per_assignedto_graph.jpg", 918, 255);
								if (defectsStatusPerAssignee != null) {
									parsingResult.add(defectsStatusPerAssignee);
								}
							} catch (Exception exc) {
							}
							try {
								File defectsSeverityAssignee = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectStatsPanel.getSeverityPerAssigneeChartPanel().getChart()), path + File.separator + "severity_per_assignedto_graph.jpg", 918, 255);
								if (defectsSeverityAssignee != null) {
									parsingResult.add(defectsSeverityAssignee);
								}
							} catch (Exception exc) {
							}
							try {
								File defectsPriorityAssignee = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectStatsPanel.getPriorityPerAssigneeChartPanel().getChart()), path + File.separator + "priority_per_assignedto_graph.jpg", 918, 255);
								if (defectsPriorityAssignee != null) {
									parsingResult.add(defectsPriorityAssignee);
								}
							} catch (Exception exc) {
							}
							try {
								File defectsStatusAge = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectStatsPanel.getStatusPerAgeChartPanel().getChart()), path + File.separator + "status_per_age_graph.jpg", 918, 255);
								if (defectsStatusAge != null) {
									parsingResult.add(defectsStatusAge);
								}
							} catch (Exception exc) {
							}
							try {
								File defectsSeverityAge = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectStatsPanel.getSeverityPerAgeChartPanel().getChart()), path + File.separator + "severity_per_age_graph.jpg", 918, 255);
								if (defectsSeverityAge != null) {
									parsingResult.add(defectsSeverityAge);
								}
							} catch (Exception exc) {
							}
							try {
								File defectsPriorityAge = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectStatsPanel.getPriorityPerAgeChartPanel().getChart()), path + File.separator + "priority_per_age_graph.jpg", 918, 255);
								if (defectsPriorityAge != null) {
									parsingResult.add(defectsPriorityAge);
								}
							} catch (Exception exc) {
							}
						}
						// Progression charts are exported only when that tab was built. The A
						// charts are saved as 400 by 248 graphs and the C charts as 327 by 209
						// pies.
						if (defectProgressionPanel != null) {
							try {
								File activeStatusGraph = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectProgressionPanel.getActiveChartA().getChart()), path + File.separator + "chart_active_status_graph.jpg", 400, 248);
								if (activeStatusGraph != null) {
									parsingResult.add(activeStatusGraph);
								}
							} catch (Exception exc) {
							}
							try {
								File activeStatusPie = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectProgressionPanel.getActiveChartC().getChart()), path + File.separator + "chart_active_status_piechart.jpg", 327, 209);
								if (activeStatusPie != null) {
									parsingResult.add(activeStatusPie);
								}
							} catch (Exception exc) {
							}
							try {
								File activeSeverityGraph = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectProgressionPanel.getSeverityChartA().getChart()), path + File.separator + "chart_active_severity_graph.jpg", 400, 248);
								if (activeSeverityGraph != null) {
									parsingResult.add(activeSeverityGraph);
								}
							} catch (Exception exc) {
							}
							try {
								File activeSeverityPie = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectProgressionPanel.getSeverityChartC().getChart()), path + File.separator + "chart_active_severity_piechart.jpg", 327, 209);
								if (activeSeverityPie != null) {
									parsingResult.add(activeSeverityPie);
								}
							} catch (Exception exc) {
							}
							try {
								File activePriorityGraph = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectProgressionPanel.getPriorityChartA().getChart()), path + File.separator + "chart_active_priority_graph.jpg", 400, 248);
								if (activePriorityGraph != null) {
									parsingResult.add(activePriorityGraph);
								}
							} catch (Exception exc) {
							}
							try {
								File activePriorityPie = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectProgressionPanel.getPriorityChartC().getChart()), path + File.separator + "chart_active_priority_piechart.jpg", 327, 209);
								if (activePriorityPie != null) {
									parsingResult.add(activePriorityPie);
								}
							} catch (Exception exc) {
							}
							try {
								File ratesAbsolute = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectProgressionPanel.getActivePassiveChart().getChart()), path + File.separator + "chart_rates_absolute.jpg", 400, 248);
								if (ratesAbsolute != null) {
									parsingResult.add(ratesAbsolute);
								}
							} catch (Exception exc) {
							}
							try {
								File ratesRelative = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectProgressionPanel.getNewResolvedChart().getChart()), path + File.separator + "chart_rates_relative.jpg", 400, 248);
								if (ratesRelative != null) {
									parsingResult.add(ratesRelative);
								}
							} catch (Exception exc) {
							}
						}
						return parsingResult;
					default:
						return parsingResult;
				}
			default:
				break;
		}
		return parsingResult;
	}

	/**
	 * Rebuilds progressPanel with the unrestricted filters, then queues a CoverageTabRefresher
	 * with invokeLater, so it runs on the event dispatch thread after the current event.
	 */
	public void refreshProgress(int nodeId) {
		progressPanel = getTestResultsProgressDispPanel(getTestFilter(), getTestcaseResultFilter(), -1, true);
		SwingUtilities.invokeLater(new CoverageTabRefresher(this));
	}

	/**
	 * Rebuilds progressPanel, not historyPanel, with the same call as refreshProgress, then queues
	 * a ProgressTabRefresher on the event dispatch thread.
	 */
	public void refreshHistory(int nodeId) {
		progressPanel = getTestResultsProgressDispPanel(getTestFilter(), getTestcaseResultFilter(), -1, true);
		SwingUtilities.invokeLater(new ProgressTabRefresher(this));
	}

	/**
	 * Rebuilds the session tree tab limited to the given campaigns. allCampIds comes from a fresh
	 * load of every campaign, while the names map is a clone of campaignNames trimmed to
	 * campNames. Example: keys 3, 5 and 8 with campNames [5] leave only 5, enable the toggle and
	 * set the ON icons. A null or empty campNames keeps every name and sets the OFF icons.
	 */
	public void filterSessions(Vector campNames) {
		Vector allCampIds;
		TreeNotifier builder = ServiceLocator.getTreeManager();
		ServiceLocator.getTreeManager();
		HashMap allCampNames = builder.loadMap((short) 1001, "SELECT campaign_id, campaign_name, locked FROM table_camp");
		allCampIds = CConversionUtils.setToVectorInteger(allCampNames.keySet());
		// clone gives a shallow copy that keeps insertion order. Removals go to the copy while the
		// original is iterated, which avoids ConcurrentModificationException and leaves
		// campaignNames intact for later calls.
		LinkedHashMap someCampNames = (LinkedHashMap) campaignNames.clone();

		if (campNames != null && !campNames.isEmpty()) {
			// The cast assumes every key is an Integer. The int is reboxed for contains and
			// remove, so matching is by value, and campNames must hold Integer elements for any
			// key to survive.
			for (Integer campId : (Set<Integer>) campaignNames.keySet()) {
				int key = campId;
				if (!campNames.contains(key)) {
					someCampNames.remove(key);
				}
			}
			sessionTreePanel = getPerSessionResultsTab(allCampIds, someCampNames, true);
			// Each call builds a new sessionTreePanel and attaches a new icon switcher to its
			// filter button. TabLayoutUpdater is queued last, after the panel is in place.
			sessionTreePanel.getTreeFactory().getTreeLayout().getFilterToggle().setEnabled(true);
			sessionTreePanel.getTreeFactory().getTreeLayout().getFilterButton().setIcon(ElementIconLoader.getPreloadedIcon("FILTERCOLUMNSON_NOFOCUS"));
			sessionTreePanel.getTreeFactory().getTreeLayout().getFilterButton().addMouseListener(new ToolbarButtonIconSwitcher(sessionTreePanel.getTreeFactory().getTreeLayout().getFilterButton(), ElementIconLoader.getPreloadedIcon("FILTERCOLUMNSON_NOFOCUS"), ElementIconLoader.getPreloadedIcon("FILTERCOLUMNSON_FOCUS")));
		} else {
			sessionTreePanel = getPerSessionResultsTab(allCampIds, someCampNames, true);
			sessionTreePanel.getTreeFactory().getTreeLayout().getFilterToggle().setEnabled(false);
			sessionTreePanel.getTreeFactory().getTreeLayout().getFilterButton().setIcon(ElementIconLoader.getPreloadedIcon("FILTERCOLUMNSOFF_NOFOCUS"));
			sessionTreePanel.getTreeFactory().getTreeLayout().getFilterButton().addMouseListener(new ToolbarButtonIconSwitcher(sessionTreePanel.getTreeFactory().getTreeLayout().getFilterButton(), ElementIconLoader.getPreloadedIcon("FILTERCOLUMNSOFF_NOFOCUS"), ElementIconLoader.getPreloadedIcon("FILTERCOLUMNSOFF_FOCUS")));
		}
		SwingUtilities.invokeLater(new TabLayoutUpdater(this));
	}

	/**
	 * Rebuilds the attributes panel from fresh data, then queues CoverageRefreshTask on the event
	 * dispatch thread. refreshParams does the same with CoverageTabRefresher2.
	 */
	public void refreshAttributes() {
		attributesPanel = createAttributesPanel();
		SwingUtilities.invokeLater(new CoverageRefreshTask(this));
	}

	public void refreshParams() {
		paramsPanel = createParamsPanel();
		SwingUtilities.invokeLater(new CoverageTabRefresher2(this));
	}

	/**
	 * Reloads the calendar from the shared model at the current start date, with minStepIndex as
	 * the period, then re-expands the remembered nodes and queues the view update. The 207 check
	 * matters because calendarPanel is null when that permission was missing at build time.
	 */
	public void refreshCalendar() {
		if (AppSettings.hasPermission(207)) {
			loadCalendar(AppSettings.minStepIndex, calendarPanel.getCalendar());
			calendarPanel.getTreeFactory().expandNodeList(expandedNodes);
			refreshCalendarView();
		}
	}

	/**
	 * Reads the period from the tree factory, which must be a CalendarTreePanel, shifts the shown
	 * date forward by one period, and rebuilds the calendar.
	 */
	public void showNextCalendarPeriod() {
		if (AppSettings.hasPermission(207)) {
			short period = ((CalendarTreePanel) calendarPanel.getTreeFactory()).getPeriod();
			loadCalendar(period, CalendarTreeModel.shiftForward(calendarPanel.getCalendar(), period));
			calendarPanel.getTreeFactory().expandNodeList(expandedNodes);
			refreshCalendarView();
		}
	}

	/**
	 * Mirror of showNextCalendarPeriod, shifting back with shiftBack.
	 */
	public void showPreviousCalendarPeriod() {
		if (AppSettings.hasPermission(207)) {
			short period = ((CalendarTreePanel) calendarPanel.getTreeFactory()).getPeriod();
			loadCalendar(period, CalendarTreeModel.shiftBack(calendarPanel.getCalendar(), period));
			calendarPanel.getTreeFactory().expandNodeList(expandedNodes);
			refreshCalendarView();
		}
	}

	/**
	 * Shared tail of the calendar methods. FirstTabUpdater is queued so it runs on the event
	 * dispatch thread once the current event completes.
	 */
	private void refreshCalendarView() {
		SwingUtilities.invokeLater(new FirstTabUpdater(this));
	}

	/**
	 * Calls updateContainerDefectStatsInDatabase before rebuilding the progression panel, the same
	 * order createTabs uses, then queues DefectTabRefresher.
	 */
	public void refreshDefectProgression() {
		updateContainerDefectStatsInDatabase("", (short) 1);
		defectProgressionPanel = getDefectProgressionTab();
		SwingUtilities.invokeLater(new DefectTabRefresher(this));
	}

	/**
	 * Only queues TabContentUpdater. stateChanged calls this for Custom_fields placeholders
	 * instead of building a panel itself.
	 */
	public void refreshCustomFields() {
		SwingUtilities.invokeLater(new TabContentUpdater(this));
	}

	/**
	 * Fills the shared test tables in place before returning the test list, so callers that pass
	 * those tables to a panel must call this first. The local aliases point to the same Hashtable
	 * objects as the fields.
	 */
	@Override
	public Node getRootNode() {
		Hashtable attributesTable = testAttributes;
		Hashtable attributeValuesTable = testAttributeValues;
		Hashtable attributeDefectsTable = testAttributeDefects;
		retrieveTestListAttributes(getTestFilter(), attributesTable, attributeValuesTable, attributeDefectsTable);

		Hashtable customFields = testCustomFields;
		Hashtable customFieldValues = testCustomFieldValues;
		Hashtable customFieldDefaults = testCustomFieldDefaults;
		Hashtable customFieldTypes = testCustomFieldTypes;
		Hashtable customFieldOptions = testCustomFieldOptions;
		retrieveTestListCustomFields(getTestFilter(), customFields, customFieldValues, customFieldDefaults, customFieldTypes, customFieldOptions);
		Hashtable bugTableSource = defectTables;
		retrieveTestListDefects(getTestFilter(), bugTableSource);
		// The test list XML is requested with getTestFilter and getTestcaseFilter, parsed, and its
		// first child returned. TestResultsPanel receives this node.
		Node rootDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestListXml(getTestFilter(), getTestcaseFilter())).getFirstChild();
		return rootDoc;
	}

	@Override
	public Node getSourceNode() {
		// Testcase counterpart: fills the custom-field and parameter tables, then returns the
		// parsed list for getTestcaseResultFilter and getPlanFilter.
		retrieveTestcaseListCustomFields(getTestcaseResultFilter(), testcaseCustomFields, testcaseCustomFieldValues, testcaseCustomFieldDefaults, testcaseCustomFieldTypes, testcaseCustomFieldOptions);
		retrieveTestcaseListParams(getTestcaseResultFilter(), testcaseParamTable, testcaseParamCustom, testcaseParamDefects);
		Node sourceDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestcaseListXml(getTestcaseResultFilter(), getPlanFilter())).getFirstChild();
		return sourceDoc;
	}

	/**
	 * The lettered accessors expose the shared tables. W, X and Y are the test attribute tables;
	 * Z, A and B the testcase parameter tables; C to G the testcase custom-field tables; H the
	 * defect tables. The test custom-field tables have no accessor here.
	 */
	@Override
	public Hashtable getTableW() {
		return testAttributes;
	}

	@Override
	public Hashtable getTableX() {
		return testAttributeValues;
	}

	@Override
	public Hashtable getTableY() {
		return testAttributeDefects;
	}

	@Override
	public Hashtable getTableZ() {
		return testcaseParamTable;
	}

	@Override
	public Hashtable getTableA() {
		return testcaseParamCustom;
	}

	@Override
	public Hashtable getTableB() {
		return testcaseParamDefects;
	}

	@Override
	public Hashtable getTableC() {
		return testcaseCustomFields;
	}

	@Override
	public Hashtable getTableD() {
		return testcaseCustomFieldValues;
	}

	@Override
	public Hashtable getTableE() {
		return testcaseCustomFieldDefaults;
	}

	@Override
	public Hashtable getTableF() {
		return testcaseCustomFieldTypes;
	}

	@Override
	public Hashtable getTableG() {
		return testcaseCustomFieldOptions;
	}

	@Override
	public Hashtable getTableH() {
		return defectTables;
	}

	/**
	 * Each filter is the always-true SQL condition "1=1 ", so this view requests every item. These
	 * methods are public and non-final, so a subclass can return a narrower condition.
	 */
	public String getTestFilter() {
		return "1=1 ";
	}

	public String getTestcaseFilter() {
		return "1=1 ";
	}

	public String getTestcaseResultFilter() {
		return "1=1 ";
	}

	public String getPlanFilter() {
		return "1=1 ";
	}

	public String getSessionFilter() {
		return "1=1 ";
	}

	/**
	 * Handles both panes. For mainTabs it stores the selected index in the AppSettings field tied
	 * to rootType, mirroring the constructor. For resultsTabs, rootType 7 uses openItemCount and
	 * rootType 8 uses openBugCount. With showIcons set, a Box.Filler in the selected tab is
	 * replaced by its real panel, matched by the tab's localized title.
	 */
	@Override
	public void stateChanged(ChangeEvent event) {
		// The cast holds because this listener is only added to mainTabs and resultsTabs.
		JTabbedPane pane = (JTabbedPane) event.getSource();
		// remembers the selected tab and builds tabs left as placeholders on first selection
		if (pane == mainTabs) {
			switch (rootType) {
				case 1:
					AppSettings.passedCount = pane.getSelectedIndex();
					break;
				case 2:
					AppSettings.failedCount = pane.getSelectedIndex();
					if (AppContext.showIcons) {
						int index = pane.getSelectedIndex();
						if (pane.getComponentAt(index) instanceof Box.Filler) {
							String tabName = pane.getTitleAt(index);
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + tabName + "\" loading from " + getClass().getName() + "...");
							// Listeners are detached while the content is swapped, so events fired
							// during setComponentAt do not re-enter this method. This listener is
							// re-added right after, and printTabbedPanecontent runs once the pane
							// holds the new component.
							CUtils.removeAllListeners(pane);
							if (tabName.equals(AppSettings.localization.getTerm("label.Coverage"))) {
								sutCoveragePanel = getSutFolderCoverage();
								pane.setComponentAt(index, sutCoveragePanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Custom_fields"))) {
								// No component is set for Custom_fields here; the tab keeps its
								// Filler in this method and only TabContentUpdater is queued.
								refreshCustomFields();
							}
							pane.addChangeListener(this);
							printTabbedPanecontent(pane);
						}
					}
					break;
				case 3:
					AppSettings.blockedCount = pane.getSelectedIndex();
					break;
				case 4:
					AppSettings.notRunCount = pane.getSelectedIndex();
					if (AppContext.showIcons) {
						int index = pane.getSelectedIndex();
						if (pane.getComponentAt(index) instanceof Box.Filler) {
							String tabName = pane.getTitleAt(index);
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + tabName + "\" loading from " + getClass().getName() + "...");
							CUtils.removeAllListeners(pane);
							// Requirement traceability is always built in createTabs. Here, only
							// coverage, statistics and custom fields can actually be placeholders.
							if (tabName.equals(AppSettings.localization.getTerm("label.Traceability_Matrix"))) {
								pane.setComponentAt(index, createRequirementTraceability());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Coverage"))) {
								requirementCoveragePanel = getRequirementFolderCoverage();
								pane.setComponentAt(index, requirementCoveragePanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Statistics"))) {
								requirementStatsPanel = getRequirementStatsTab(rootUserObject);
								pane.setComponentAt(index, requirementStatsPanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Custom_fields"))) {
								refreshCustomFields();
							}
							pane.addChangeListener(this);
							printTabbedPanecontent(pane);
						}
					}
					break;
				case 5:
					AppSettings.warningCount = pane.getSelectedIndex();
					if (AppContext.showIcons) {
						int index = pane.getSelectedIndex();
						if (pane.getComponentAt(index) instanceof Box.Filler) {
							String tabName = pane.getTitleAt(index);
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + tabName + "\" loading from " + getClass().getName() + "...");
							CUtils.removeAllListeners(pane);
							if (tabName.equals(AppSettings.localization.getTerm("label.Traceability_Matrix"))) {
								pane.setComponentAt(index, createSpecificationTraceability());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Coverage"))) {
								specificationCoveragePanel = getSpecificationFolderCoverage();
								pane.setComponentAt(index, specificationCoveragePanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Statistics"))) {
								specificationStatsPanel = getSpecificationStatsTab(rootUserObject);
								pane.setComponentAt(index, specificationStatsPanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Custom_fields"))) {
								refreshCustomFields();
							}
							pane.addChangeListener(this);
							printTabbedPanecontent(pane);
						}
					}
					break;
				case 6:
					AppSettings.errorCount = pane.getSelectedIndex();
					break;
				case 7:
					AppSettings.totalCount = pane.getSelectedIndex();

					if (AppContext.showIcons) {
						int index = pane.getSelectedIndex();
						if (pane.getComponentAt(index) instanceof Box.Filler) {
							String tabName = pane.getTitleAt(index);
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + tabName + "\" loading from " + getClass().getName() + "...");
							CUtils.removeAllListeners(pane);
							// Test roots can lazy-load coverage, results, attributes, params and
							// custom fields. The Results branch builds the whole nested pane,
							// whose own tabs start as placeholders while showIcons is set.
							if (tabName.equals(AppSettings.localization.getTerm("label.Traceability_Matrix"))) {
								pane.setComponentAt(index, createTestTraceability());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Coverage"))) {
								testCoveragePanel = getTestFolderCoverage();
								pane.setComponentAt(index, testCoveragePanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Results"))) {
								pane.setComponentAt(index, createTestResultsPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("element.Attributes"))) {
								pane.setComponentAt(index, createAttributesPanel().getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Params"))) {
								pane.setComponentAt(index, createParamsPanel().getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Custom_fields"))) {
								refreshCustomFields();
							}
							pane.addChangeListener(this);
							printTabbedPanecontent(pane);
						}
					}
					break;
				case 8:
					AppSettings.closedItemCount = pane.getSelectedIndex();

					if (AppContext.showIcons) {
						int index = pane.getSelectedIndex();
						if (pane.getComponentAt(index) instanceof Box.Filler) {
							String tabName = pane.getTitleAt(index);
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + tabName + "\" loading from " + getClass().getName() + "...");
							CUtils.removeAllListeners(pane);
							// For campaign roots, this branch fills a Results placeholder with
							// createTestResultsPanel.
							if (tabName.equals(AppSettings.localization.getTerm("label.Results"))) {
								pane.setComponentAt(index, createTestResultsPanel());
							}
							pane.addChangeListener(this);
							printTabbedPanecontent(pane);
						}
					}
					break;
				case 10:
					AppSettings.skippedCount = pane.getSelectedIndex();
					break;
				case 11:
					AppSettings.rejectedBugCount = pane.getSelectedIndex();
					break;
				case 12:
					AppSettings.duplicateBugCount = pane.getSelectedIndex();
					break;
				// Serves defect roots (9) and unknown roots (-1). Traceability, statistics,
				// progression and custom fields are matched here.
				default:
					AppSettings.resolvedBugCount = pane.getSelectedIndex();
					if (AppContext.showIcons) {
						int index = pane.getSelectedIndex();
						if (pane.getComponentAt(index) instanceof Box.Filler) {
							String tabName = pane.getTitleAt(index);
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + tabName + "\" loading from " + getClass().getName() + "...");
							CUtils.removeAllListeners(pane);
							if (tabName.equals(AppSettings.localization.getTerm("label.Traceability_Matrix"))) {
								pane.setComponentAt(index, createDefectTraceability());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Statistics"))) {
								defectStatsPanel = getDefectStatsTab();
								pane.setComponentAt(index, defectStatsPanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Progression"))) {
								defectProgressionPanel = getDefectProgressionTab();
								pane.setComponentAt(index, defectProgressionPanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Custom_fields"))) {
								refreshCustomFields();
							}
							pane.addChangeListener(this);
							printTabbedPanecontent(pane);
						}
					}
					break;
			}
		} else if (pane == resultsTabs) {
			switch (rootType) {
				case 7:
					// This path runs only with showIcons set, so the builders below skip the
					// showIcons checks of createTestResultsPanel but keep its item-count limits.
					AppSettings.openItemCount = pane.getSelectedIndex();
					if (AppSettings.showIcons) {
						int index = pane.getSelectedIndex();
						if (pane.getComponentAt(index) instanceof Box.Filler) {
							String tabName = pane.getTitleAt(index);
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + tabName + "\" loading from " + getClass().getName() + "...");
							CUtils.removeAllListeners(pane);
							if (tabName.equals(AppSettings.localization.getTerm("label.Progress"))) {
								progressPanel = getTestResultsProgressDispPanel(getTestFilter(), getTestcaseResultFilter(), -1, true);
								pane.setComponentAt(index, progressPanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("element.Tests"))) {
								// Same limit rule as in createTestResultsPanel. getRootNode runs
								// before the constructor call, so the shared tables are filled
								// when the panel receives them.
								Node testRootNode = null;
								if (testCount <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
									testRootNode = getRootNode();
								}
								testsResultsPanel = new TestResultsPanel(this, testRootNode, testAttributes, testAttributeValues, testAttributeDefects, testCustomFields, testCustomFieldValues, testCustomFieldDefaults, testCustomFieldTypes, testCustomFieldOptions, defectTables);
								pane.setComponentAt(index, testsResultsPanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("element.Testcases"))) {
								// testcaseNode is reused when the other of Testcases and Steps has
								// already loaded it, so both tabs show the same list.
								if (testcaseNode == null) {
									if (testcaseCount <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
										testcaseNode = getSourceNode();
									}
								}
								testcasesResultsPanel = new TestcasesResultsPanel(this, testcaseNode, testcaseCustomFields, testcaseCustomFieldValues, testcaseCustomFieldDefaults, testcaseCustomFieldTypes, testcaseCustomFieldOptions, testcaseParamTable, testcaseParamCustom, testcaseParamDefects);
								pane.setComponentAt(index, testcasesResultsPanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Steps"))) {
								if (testcaseNode == null) {
									if (testcaseCount <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
										testcaseNode = getSourceNode();
									}
								}
								stepsResultsPanel = new StepsPanel(this, testcaseNode, testcaseCustomFields, testcaseCustomFieldValues, testcaseCustomFieldDefaults, testcaseCustomFieldTypes, testcaseCustomFieldOptions, testcaseParamTable, testcaseParamCustom, testcaseParamDefects);
								pane.setComponentAt(index, stepsResultsPanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Per_session"))) {
								allResultsPanel = getAllResultsTab(campaignKeys);
								pane.setComponentAt(index, allResultsPanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Per_configuration"))) {
								configurationResultsPanel = getPerConfigurationResultsTab(campaignKeys);
								pane.setComponentAt(index, configurationResultsPanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Per_agent"))) {
								agentResultsPanel = getPerAgentResultsTab(campaignKeys);
								pane.setComponentAt(index, agentResultsPanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Per_operator"))) {
								operatorResultsPanel = getPerOperatorResultsTab(campaignKeys);
								pane.setComponentAt(index, operatorResultsPanel.getPanel());
							}
							pane.addChangeListener(this);
							printTabbedPanecontent(pane);
						}
					}
					break;
				case 8:
					// Campaign results pane: the index goes to openBugCount, and History and
					// Tree_View can be lazy-loaded in addition to the test tabs.
					AppSettings.openBugCount = pane.getSelectedIndex();
					if (AppSettings.showIcons) {
						int index = pane.getSelectedIndex();
						if (pane.getComponentAt(index) instanceof Box.Filler) {
							String tabName = pane.getTitleAt(index);
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + tabName + "\" loading from " + getClass().getName() + "...");
							CUtils.removeAllListeners(pane);
							if (tabName.equals(AppSettings.localization.getTerm("label.Progress"))) {
								progressPanel = getTestResultsProgressDispPanel(getTestFilter(), getTestcaseResultFilter(), -1, true);
								pane.setComponentAt(index, progressPanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.History"))) {
								historyPanel = getTestResultsStatsDispPanel(getSessionFilter());
								pane.setComponentAt(index, historyPanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Tree_View"))) {
								sessionTreePanel = getPerSessionResultsTab(campaignIds, campaignNames);
								pane.setComponentAt(index, sessionTreePanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("element.Tests"))) {
								Node testRootNode = null;
								if (testCount <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
									testRootNode = getRootNode();
								}
								testsResultsPanel = new TestResultsPanel(this, testRootNode, testAttributes, testAttributeValues, testAttributeDefects, testCustomFields, testCustomFieldValues, testCustomFieldDefaults, testCustomFieldTypes, testCustomFieldOptions, defectTables);
								pane.setComponentAt(index, testsResultsPanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("element.Testcases"))) {
								if (testcaseNode == null) {
									if (testcaseCount <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
										testcaseNode = getSourceNode();
									}
								}
								testcasesResultsPanel = new TestcasesResultsPanel(this, testcaseNode, testcaseCustomFields, testcaseCustomFieldValues, testcaseCustomFieldDefaults, testcaseCustomFieldTypes, testcaseCustomFieldOptions, testcaseParamTable, testcaseParamCustom, testcaseParamDefects);
								pane.setComponentAt(index, testcasesResultsPanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Steps"))) {
								if (testcaseNode == null) {
									if (testcaseCount <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated()) {
										testcaseNode = getSourceNode();
									}
								}
								stepsResultsPanel = new StepsPanel(this, testcaseNode, testcaseCustomFields, testcaseCustomFieldValues, testcaseCustomFieldDefaults, testcaseCustomFieldTypes, testcaseCustomFieldOptions, testcaseParamTable, testcaseParamCustom, testcaseParamDefects);
								pane.setComponentAt(index, stepsResultsPanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Per_session"))) {
								allResultsPanel = getAllResultsTab(campaignKeys);
								pane.setComponentAt(index, allResultsPanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Per_configuration"))) {
								configurationResultsPanel = getPerConfigurationResultsTab(campaignKeys);
								pane.setComponentAt(index, configurationResultsPanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Per_agent"))) {
								agentResultsPanel = getPerAgentResultsTab(campaignKeys);
								pane.setComponentAt(index, agentResultsPanel.getPanel());
							} else if (tabName.equals(AppSettings.localization.getTerm("label.Per_operator"))) {
								operatorResultsPanel = getPerOperatorResultsTab(campaignKeys);
								pane.setComponentAt(index, operatorResultsPanel.getPanel());
							}
							pane.addChangeListener(this);
							printTabbedPanecontent(pane);
						}
					}
					break;
				// Only test and campaign roots build resultsTabs, so other types only write a
				// trace here.
				default:
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel folder  ]  ", "Cast error...");
					break;
			}
		}
	}

	public StatChartsPanel getDefectStats() {
		return defectStatsPanel;
	}

	public DefectStatsPanel getDefectProgression() {
		return defectProgressionPanel;
	}

	/**
	 * Releases each listed sub-panel that was built. The null checks are needed because most
	 * panels exist only when their tab was created and, with showIcons set, first selected.
	 */
	@Override
	public void cleanup() {
		if (defectProgressionPanel != null) {
			defectProgressionPanel.cleanup();
		}
		if (attributesPanel != null) {
			attributesPanel.cleanup();
		}
		if (paramsPanel != null) {
			paramsPanel.cleanup();
		}
		if (calendarPanel != null) {
			calendarPanel.cleanup();
		}
		if (progressPanel != null) {
			progressPanel.cleanup();
		}
		if (testsResultsPanel != null) {
			testsResultsPanel.cleanup();
		}
		if (testcasesResultsPanel != null) {
			testcasesResultsPanel.cleanup();
		}
		if (stepsResultsPanel != null) {
			stepsResultsPanel.cleanup();
		}
		if (sessionTreePanel != null) {
			sessionTreePanel.cleanup();
		}
		if (configurationResultsPanel != null) {
			configurationResultsPanel.cleanup();
		}
		if (agentResultsPanel != null) {
			agentResultsPanel.cleanup();
		}
		if (operatorResultsPanel != null) {
			operatorResultsPanel.cleanup();
		}
	}

	/* the tabs of this view the report tracks take their charts from (null while a tab is not built) */

	public TestResultsChartPanel2 getAllResultsReport() {
		// Returns the History panel, which is only set for campaign roots.
		return historyPanel;
	}

	public SutCoverageTabs getCoverageReport() {
		return sutCoveragePanel;
	}

	public RequirementCoveragePanel getRequirementCoverageReport() {
		return requirementCoveragePanel;
	}

	public SpecificationCoverageTabs getSpecificationCoverageReport() {
		return specificationCoveragePanel;
	}

	public RequirementBreakoutPanel getRequirementsReport() {
		return requirementStatsPanel;
	}

	public StatusPriorityPanel getSpecificationsReport() {
		return specificationStatsPanel;
	}

	public TestStatusPanel getTestsReport() {
		return testStatsPanel;
	}

	public StatChartsPanel getDefectsReport() {
		return defectStatsPanel;
	}

	public DefectStatsPanel getActiveDefectsReport() {
		return defectProgressionPanel;
	}

	public TestResultsPanel getTestResultsReport() {
		return testsResultsPanel;
	}

	public TestcasesResultsPanel getTestcaseResultsReport() {
		return testcasesResultsPanel;
	}

	public StepsPanel getStepResultsReport() {
		return stepsResultsPanel;
	}
}
