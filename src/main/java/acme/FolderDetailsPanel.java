/*
 * Builds the right-hand detail view for a folder node of the tree. The constructor maps the node's
 * user-object class to a numeric nodeType (1 to 12, or -1 when none matches). It then loads the
 * test, testcase and session id lists that test and campaign folders need, and builds a
 * permission-driven toolbar plus a tabbed pane whose tabs depend on nodeType, permissions, plugin
 * presence and configuration flags. When AppSettings.showIcons is set, heavy tabs start as Box
 * glue fillers and stateChanged builds each one on first selection; otherwise they are built
 * during construction. The built sub-panels live in fields that parseList exports to JPEG files,
 * the refresh methods rebuild and cleanup disposes.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * represents the right side panel of the application screens.
 * it is supposed to be displayed when a folder-like type node is selected in the tree.
 */
public class FolderDetailsPanel extends ResultsTabsPanel implements ListParser, NodeTableSource, ChangeListener
{
	/**
	 * Table layout for a statistics view: one read-only description column fed from the property
	 * attribute and one read-only percentage column fed from value. The column titles are looked
	 * up once, when the class is initialised, because the string is a static final constant. The
	 * pixel sizes inside the XML are passed through scaleFormSizes with AppSettings.scaleX before
	 * the string is stored.
	 */
	static final String STATISTICS_PRESENTATION = CStyleUtils.scaleFormSizes(AppSettings.scaleX,
			"<Presentation><Type name=\"statistics\" nodeName=\"object\" detailsEnabled=\"false\"><Column name=\""
			+ AppSettings.localization.getTerm("label.Description")
			+ "\" preferedSize=\"200\" minimumSize=\"100\" maximumSize=\"2000\" readOnly=\"true\" sourceAttribute=\"property\" type=\"string\"></Column><Column name=\""
			+ AppSettings.localization.getTerm("label.Value")
			+ "\"       preferedSize=\"100\" minimumSize=\"50\"  maximumSize=\"1000\" readOnly=\"true\" sourceAttribute=\"value\" type=\"percentage\"></Column></Type></Presentation>");
	/**
	 * Folder kind chosen in the constructor from the user object's class, with -1 for an
	 * unrecognised class. Every switch in this class keys on it. Codes 1 to 12 also pick which
	 * AppSettings field holds the remembered tab index, both when restoring it and when
	 * stateChanged stores it.
	 */
	short nodeType = -1;
	private final NodeInfo2 nodeObject;
	/**
	 * Top-level tab pane; stateChanged tells it apart from resultsTabs by reference identity, not
	 * by content.
	 */
	final JTabbedPane contentTabs;
	private FolderDetailPanel detailsPanel;
	AttachmentsPanel attachmentsPanel;
	protected DefectStatsPanel defectProgressionPanel;
	protected ExploratoryChartsPanel explorationStatsPanel;
	protected QualityProgressPanel qualityPanel;
	/**
	 * Inner pane of the Results tab for test (7) and campaign (8) folders. Each call to
	 * createTestResultsPanel or createCampaignResultsPanel replaces it with a new pane, so
	 * stateChanged only recognises the most recent one.
	 */
	JTabbedPane resultsTabs;
	
	/**
	 * Each sub-panel field stays null until its tab is built, either during construction or on the
	 * first selection of a filler tab. parseList and cleanup test them for null, and the getters
	 * return them as they are.
	 */
	TestResultsProgressDispPanel progressPanel;
	private TestResultsChartPanel2 historyPanel;
	private TestResultsPanel testsResultsPanel;
	private TestcasesResultsPanel testcasesResultsPanel;
	private StepsPanel stepsResultsPanel;
	private SessionDisplayPanel allResultsPanel;
	private CampaignSessionPanel perConfigurationPanel;
	private PerAgentResultsPanel perAgentPanel;
	private DispSessionPanel perOperatorPanel;
	MetricsSessionPanel perSessionPanel;
	private RequirementBreakoutPanel requirementStatsPanel;
	private StatusPriorityPanel specificationStatsPanel;
	private TestStatusPanel testStatsPanel;
	private StatChartsPanel defectStatsPanel;
	private SutCoverageTabs sutCoveragePanel;
	private RequirementCoveragePanel requirementCoveragePanel;
	private SpecificationCoverageTabs specificationCoveragePanel;
	private CoveragePanel testCoveragePanel;
	private final int objectId;
	private final String objectName;
	/**
	 * Lookup tables filled as a side effect of getRootNode (test attributes, custom fields and
	 * defects) and getSourceNode (testcase custom fields and parameters). The same instances are
	 * handed to the results panels and returned by the letter-named getters, so anything a later
	 * fill adds is visible through every one of those references.
	 */
	Hashtable testAttributesById = new Hashtable<>();
	Hashtable testAttributesByName = new Hashtable<>();
	Hashtable testAttributesByKey = new Hashtable<>();
	Hashtable testCustomFieldsById = new Hashtable<>();
	Hashtable testCustomFieldsByName = new Hashtable<>();
	Hashtable testCustomFieldsByKey = new Hashtable<>();
	Hashtable testCustomFieldsByOwner = new Hashtable<>();
	Hashtable testCustomFieldsByType = new Hashtable<>();
	Hashtable testDefectsById = new Hashtable<>();
	Hashtable testcaseCustomFieldsById = new Hashtable<>();
	Hashtable testcaseCustomFieldsByName = new Hashtable<>();
	Hashtable testcaseCustomFieldsByKey = new Hashtable<>();
	Hashtable testcaseCustomFieldsByOwner = new Hashtable<>();
	Hashtable testcaseCustomFieldsByType = new Hashtable<>();
	Hashtable testcaseParamsById = new Hashtable<>();
	Hashtable testcaseParamsByName = new Hashtable<>();
	Hashtable testcaseParamsByKey = new Hashtable<>();
	/**
	 * Set by the constructor only for test (7) and campaign (8) folders and null for every other
	 * kind. The clause builders, getRootNode, getSourceNode and the size limits in the results
	 * code read these vectors, so those paths are only reached for those two kinds.
	 */
	Vector testIds;
	Vector testcaseIds;
	/**
	 * For campaign folders sessionIds comes from getCampaignFolderTree and feeds the Tree View tab
	 * and filterSessions, while campaignSessionIds drives progress, comparison, history and clause
	 * queries.
	 */
	Vector sessionIds;
	Vector campaignSessionIds;
	/**
	 * Session id to session name, kept in the order the reader returned them. It is set when the
	 * Tree View tab is built, and filterSessions clones it, so it must be non-null before
	 * filtering.
	 */
	LinkedHashMap sessionFilterMap;
	/**
	 * Testcase result tree shared by the Testcases and Steps sub-tabs, so that when both are built
	 * lazily only the first to be selected reads the XML.
	 */
	Node cachedTestcaseNode = null;
	/**
	 * Record whether the real Quality or Results content was added rather than an info label, so
	 * that stateChanged only builds that content when it was allowed at construction.
	 */
	boolean qualityTabShown = false;
	boolean resultsTabShown = false;
	
	public FolderDetailsPanel(final FilterableTreeNode treeNode)
	{
		super(treeNode);
		
		// The tree node's user object must be a NodeInfo2; any other class fails here with
		// ClassCastException before any tab is built.
		nodeObject = (NodeInfo2) treeNode.getUserObject();
		objectId = nodeObject.getId();
		objectName = nodeObject.getName();
		
        // The instanceof tests run in this order and the first match wins, so if one of these
        // classes extends another the more specific test must stay above it. The codes do not
        // follow the chain order: DocumentNodeData gets 10 although RequirementNode, tested after
        // it, gets 4.
        if (nodeObject instanceof UserNodeData)
        {
    		nodeType = 1;
        }
        else if (nodeObject instanceof SutNodeData)
        {
    		nodeType = 2;
        }
        else if (nodeObject instanceof AgentNodeData)
        {
    		nodeType = 3;
        }
        else if (nodeObject instanceof DocumentNodeData)
        {
    		nodeType = 10;
        }
        else if (nodeObject instanceof RequirementNode)
        {
    		nodeType = 4;
        }
        else if (nodeObject instanceof SpecificationNode)
        {
    		nodeType = 5;
        }
        else if (nodeObject instanceof SpecNode)
        {
    		nodeType = 6;
        }
        else if (nodeObject instanceof TestNode)
        {
    		nodeType = 7;
    		// The id vectors must be loaded here, before createTabbedPane runs below, because with
    		// showIcons off the results tabs are built at once and getRootNode, getSourceNode and
    		// the clause builders read these fields.
    		testIds = ServiceLocator.getTreeManager().getTestIdsByFolder(nodeObject.getId());
    		testcaseIds = ServiceLocator.getTreeManager().getTestCaseList(nodeObject.getId());
       }
        else if (nodeObject instanceof CampaignNode)
        {
    		nodeType = 8;
    		testIds = ServiceLocator.getTreeManager().getCampaignTestIdsByFolder(nodeObject.getId());
    		testcaseIds = ServiceLocator.getTreeManager().getCampaignCaseIdsByFolder(nodeObject.getId());
    		campaignSessionIds = ServiceLocator.getTreeManager().getCampaignSessionIdsByFolder(nodeObject.getId());
    		// sessionIds comes from a different tree-manager call than campaignSessionIds; the two
    		// lists are used by different campaign sub-tabs and must both be ready before the tabs
    		// are built.
    		sessionIds = ServiceLocator.getTreeManager().getCampaignFolderTree(nodeObject.getId());
       }
        else if (nodeObject instanceof DefectTreeNode)
        {
    		nodeType = 9;
       }
        else if (nodeObject instanceof ReportNode)
        {
    		nodeType = 11;
       }
        else if (nodeObject instanceof AssetElement)
        {
    		nodeType = 12;
       }
        else
        {
    		nodeType = -1;
        }
        
        // this is the actual panel, a parent for the header label, the toolbar, and the tabs.
		this.core = new JPanel();
		core.setLayout(new BorderLayout());
		core.setBorder(AppSettings.headerBorder);
		
		// createToolbar reads nodeType and nodeObject, so it has to run after the type chain above
		// has set them.
		this.panelHeaderbar = new HeaderBar(nodeObject);
		this.panelToolbar = createToolbar();
		// reusable objects buttons are only available with the ALM plugin
		if (AppContext.pluginVersions.get("ZENRANO_ALM") != null)
		{
			// Any of the four buttons can be null depending on the flags the toolbar was given,
			// hence a separate null test for each. Without the plugin entry the buttons are not
			// enabled here and only gain the explanatory tooltip.
			if (panelToolbar.getReusableObjectsButton() != null) { panelToolbar.getReusableObjectsButton().setEnabled(true); }
			if (panelToolbar.getReusableObjectsMenuButton() != null) { panelToolbar.getReusableObjectsMenuButton().setEnabled(true); }
			if (panelToolbar.getReusableObjectsImportButton() != null)  { panelToolbar.getReusableObjectsImportButton().setEnabled(true); }
			if (panelToolbar.getReusableObjectsExportButton() != null)   { panelToolbar.getReusableObjectsExportButton().setEnabled(true); }
		}
		else
		{
			if (panelToolbar.getReusableObjectsButton() != null) { panelToolbar.getReusableObjectsButton().setToolTipText(AppSettings.localization.getTerm("tooltip.reusable_objects_not_available_in_free_version")); }
			if (panelToolbar.getReusableObjectsMenuButton() != null) { panelToolbar.getReusableObjectsMenuButton().setToolTipText(AppSettings.localization.getTerm("tooltip.reusable_objects_not_available_in_free_version")); }
			if (panelToolbar.getReusableObjectsImportButton() != null)  { panelToolbar.getReusableObjectsImportButton().setToolTipText(AppSettings.localization.getTerm("tooltip.reusable_objects_not_available_in_free_version")); }
			if (panelToolbar.getReusableObjectsExportButton() != null)   { panelToolbar.getReusableObjectsExportButton().setToolTipText(AppSettings.localization.getTerm("tooltip.reusable_objects_not_available_in_free_version")); }
		}
		
		// Besides returning the pane, createTabbedPane sets detailsPanel and, when tabs are built
		// eagerly, the other sub-panel fields that parseList and cleanup rely on.
		this.contentTabs = createTabbedPane(treeNode);
		// The first argument is true when the ALM plugin entry is missing from
		// AppSettings.pluginVersions; the label reaches the layout only for campaign folders and
		// only when isShown reports true.
		InfoLabel2 infoLabel = new InfoLabel2(AppSettings.pluginVersions.get("ZENRANO_ALM") == null,
					AppSettings.localization.getTerm("ads.info.kalistick_integration", AppSettings.buildCodeTwo));
		
		JPanel headerPanel2 = new JPanel(new BorderLayout());
		headerPanel2.add(panelToolbar.getToolbarPanel(), BorderLayout.NORTH);
		if (nodeType == 8 && infoLabel.isShown()) { headerPanel2.add(infoLabel.asLabel(), BorderLayout.CENTER); }
		
		// create the second-level panel containing the toolbar and the tabs -top part of the screen-
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(headerPanel2, BorderLayout.NORTH);
		topPanel.add(contentTabs, BorderLayout.CENTER);
		
		this.core.add(panelHeaderbar.getLabel(), BorderLayout.NORTH);
		this.core.add(topPanel, BorderLayout.CENTER);
		
		// The listener is registered before the saved index is restored, so the restoring
		// setSelectedIndex runs through stateChanged, which stores the index again and, when
		// showIcons is set, builds the restored tab in place of its filler.
		this.contentTabs.addChangeListener(this);
		
		// restore the last selected tab for this kind of folder
		switch (this.nodeType)
		{
			// JTabbedPane.setSelectedIndex throws IndexOutOfBoundsException for an index past the
			// last tab, and the empty catch then keeps the first tab selected. Example: index 3
			// saved while a test folder had five tabs, now shown with three, leaves tab 0
			// selected. An index still in range but saved from a different tab set selects
			// whatever tab now sits at that position.
			case 1: try { this.contentTabs.setSelectedIndex(AppSettings.enabledUserCountInt); } catch (Exception e) { } break;
			case 2: try { this.contentTabs.setSelectedIndex(AppSettings.disabledUserCount); } catch (Exception e) { } break;
			case 3: try { this.contentTabs.setSelectedIndex(AppSettings.groupCount); } catch (Exception e) { } break;
			case 4: try { this.contentTabs.setSelectedIndex(AppSettings.pluginCount); } catch (Exception e) { } break;
			case 5: try { this.contentTabs.setSelectedIndex(AppSettings.reportCount); } catch (Exception e) { } break;
			case 6: try { this.contentTabs.setSelectedIndex(AppSettings.chartCount); } catch (Exception e) { } break;
			case 7: try { this.contentTabs.setSelectedIndex(AppSettings.attachmentCount); } catch (Exception e) { } break;
			case 8: try { this.contentTabs.setSelectedIndex(AppSettings.campaignCount); } catch (Exception e) { } break;
			case 9: try { this.contentTabs.setSelectedIndex(AppSettings.datasetCount); } catch (Exception e) { } break;
			case 10: try { this.contentTabs.setSelectedIndex(AppSettings.documentFolderTabIndex); } catch (Exception e) { } break;
			case 11: try { this.contentTabs.setSelectedIndex(AppSettings.variableCount); } catch (Exception e) { } break;
			case 12: try { this.contentTabs.setSelectedIndex(AppSettings.keywordCount); } catch (Exception e) { } break;
			default: break;
		}
	}
	
	/**
	 * create the tool-bar, with the buttons allowed by the user rights for this kind of folder.
	 */
	private FilterPanel createToolbar()
	{
		// Each of the 25 slots is a set of flags handed to FilterPanel. Within a branch every
		// addition to a slot is a distinct power of two, so the sums act as bitwise ORs. Example:
		// a type 2 folder with permissions 301 and 302 ends with slot 6 = 4 + 16 = 20, slot 11 = 1
		// and slot 13 = 16, all other slots 0.
		long[] iconCodes = new long[25];
		
		switch (nodeType)
		{
			// Most kinds follow one pattern: a first permission adds 4 to slot 6 and usually 1 to
			// slot 11, a second adds 4 to slot 9 and 4096 to slot 13, and a third adds a
			// kind-specific flag to slot 6. Extra slot 7, 17 or 20 flags hang on their own
			// permissions.
			case 1:
			{
				if (AppSettings.hasPermission(201))
				{
					iconCodes[6] += 4L;
	      			// Node id 29 is singled out: for it the slot 11 flag and the whole permission
	      			// 230 block are skipped, while the slot 6 flag from permission 201 still
	      			// applies.
	      			if (nodeObject.getId() != 29) { iconCodes[11] += 1L; }
				}
				if (AppSettings.hasPermission(230) && (nodeObject.getId() != 29))
				{
					iconCodes[9] += 4L;
					iconCodes[13] += 4096L;
				}
				if (AppSettings.hasPermission(220))
				{
					iconCodes[6] += 8388608L;
				}
				if (AppSettings.hasPermission(202))
				{
					iconCodes[6] += 8L;
					// The slot 7 flag needs LDAP enabled in applicationConfigBackup and an SSO
					// plugin entry on top of permission 202; permission 202 alone only sets slot 6
					// flag 8.
					if (AppSettings.applicationConfigBackup.isLdapEnabled() && AppSettings.pluginVersions.get("ZENRANO_SSO") != null)
					{
						iconCodes[7] += 32L;
					}
				}
				break;
			}
			
			case 2:
			{
				if (AppSettings.hasPermission(301))
				{
					iconCodes[6] += 4L;
	      			iconCodes[11] += 1L;
	      			iconCodes[13] += 16L;
				}
				if (AppSettings.hasPermission(330))
				{
					iconCodes[9] += 4L;
					iconCodes[13] += 4096L;
				}
				// Permission 906 adds its own slot 20 flag independently of the other permissions
				// of this kind.
				if (AppSettings.hasPermission(302)) { iconCodes[6] += 16L; }
				if (AppSettings.hasPermission(906))
				{
					iconCodes[20] += 4L;
				}
				break;
			}
			
			case 3:
			{
				// Type 3 folders have no slot 20 flag; their third permission adds 32 to slot 6.
				if (AppSettings.hasPermission(1001))
				{
					iconCodes[6] += 4L;
      				iconCodes[11] += 1L;
				}
				if (AppSettings.hasPermission(1020))
				{
					iconCodes[9] += 4L;
					iconCodes[13] += 4096L;
				}
				if (AppSettings.hasPermission(1002))
				{
					iconCodes[6] += 32L;
				}
				break;
			}
			
			case 4:
			{
				// The toolbar for this node type depends on requirementDatabaseTypes[0]. Values outside the
				// listed cases leave every slot at zero.
				switch (AppSettings.requirementDatabaseTypes[0])
				{
					case 1:
					case 2:
					{
						if (AppSettings.hasPermission(401))
						{
							iconCodes[6] += 4L;
		      				iconCodes[11] += 1L;
		      				iconCodes[13] += 16L;
						}
						if (AppSettings.hasPermission(450))
						{
							iconCodes[9] += 4L;
							iconCodes[13] += 4096L;
						}
						if (AppSettings.hasPermission(402))
						{
							iconCodes[6] += 64L;
						}
						// The slot 7 flags 1 and 2 exclude each other through
						// isSpecificationInLifecycleEnabled: with it on, permission 502 gives 1;
						// with it off, permission 602 gives 2.
						if (AppSettings.hasPermission(502) && AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
						{
							iconCodes[7] += 1L;
						}
						if (AppSettings.hasPermission(602) && !AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
						{
							iconCodes[7] += 2L;
						}
						if (AppSettings.hasPermission(902)) { iconCodes[20] += 8L; }
						break;
					}
					
					// These database types keep only the permission 402 and 902 flags; the create
					// and permission 450 flags are never set for them.
					case 6:
					case 8:
					case 10:
					case 13:
					case 16:
					{
						if (AppSettings.hasPermission(402))
						{
							iconCodes[6] += 64L;
						}
						if (AppSettings.hasPermission(902)) { iconCodes[20] += 8L; }
						break;
					}
					
					default:
					{
						break;
					}
				}
				break;
			}
			
			case 5:
			{
				if (AppSettings.hasPermission(501))
				{
					iconCodes[6] += 4L;
		      		iconCodes[11] += 1L;
					iconCodes[13] += 16L;
				}
				if (AppSettings.hasPermission(550))
				{
					iconCodes[9] += 4L;
					iconCodes[13] += 4096L;
				}
				if (AppSettings.hasPermission(502))
				{
					iconCodes[6] += 128L;
				}
				// Unlike requirement folders, type 5 sets the slot 7 flag 2 from permission 602
				// without any lifecycle condition.
				if (AppSettings.hasPermission(602))
				{
					iconCodes[7] += 2L;
				}
				if (AppSettings.hasPermission(903))
				{
					iconCodes[20] += 16L;
				}
				break;
			}
			
			case 6:
			{
				// Flags depend on nodeObject.getType(): type 3 and type 29 get different sets, and
				// any other type leaves this case with all slots at zero.
				if (nodeObject.getType() == 3)
				{
					if (AppSettings.hasPermission(1101))
					{
						iconCodes[6] += 4L;
		      			iconCodes[11] += 1L;
					}
					if (AppSettings.hasPermission(1170))
					{
						iconCodes[9] += 4L;
						iconCodes[13] += 4096L;
					}
					if (AppSettings.hasPermission(1102))
					{
						iconCodes[6] += 65536L;
					}
					break;
				}
				if (nodeObject.getType() == 29)
				{
					// For type 29 the create permission adds 8192 to slot 13 instead of 1 to slot
					// 11, and permission 1170 sets only slot 9 without the slot 13 flag.
					if (AppSettings.hasPermission(1101))
					{
						iconCodes[6] += 4L;
		      			iconCodes[13] += 8192L;
					}
					if (AppSettings.hasPermission(1170))
					{
						iconCodes[9] += 4L;
					}
					if (AppSettings.hasPermission(1129))
					{
						iconCodes[6] += 131072L;
					}
				}
				break;
			}
			
			case 7:
			{
				if (AppSettings.hasPermission(601))
				{
					iconCodes[6] += 4L;
		      		iconCodes[11] += 1L;
		      		iconCodes[13] += 16L;
				}
				if (AppSettings.hasPermission(650))
				{
					iconCodes[9] += 4L;
					iconCodes[13] += 4096L;
				}
				if (AppSettings.hasPermission(602))
				{
					iconCodes[6] += 256L;
				}
				// Permission 1011 adds slot 20 flag 2 regardless of the other test-folder
				// permissions.
				if (AppSettings.hasPermission(1011)) { iconCodes[20] += 2L; }
				break;
			}
			
			case 8:
			{
				if (AppSettings.hasPermission(701))
				{
					iconCodes[6] += 4L;
					iconCodes[13] += 16L;
	      			// Node id 30 is singled out for campaign folders: it keeps the slot 6 and slot
	      			// 13 flags from permission 701 but loses slot 11, and permission 770 then sets
	      			// slot 13 without slot 9.
	      			if (nodeObject.getId() != 30) { iconCodes[11] += 1L; }
				}
				if (AppSettings.hasPermission(770))
				{
					iconCodes[13] += 4096L;
					if (nodeObject.getId() != 30) { iconCodes[9] += 4L; }
				}
				if (AppSettings.hasPermission(702))
				{
					iconCodes[6] += 2048L;
					// With the ALM plugin entry present, permission 702 adds a second slot 6 flag,
					// and permission 785 also needs the plugin. Example: permissions 701, 702 and
					// 785 with the plugin on node 12 give slot 6 = 4 + 2048 + 33554432 + 134217728
					// = 167774212.
					if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null)
					{
						iconCodes[6] += 33554432L;
					}
				}
				if (AppSettings.hasPermission(785) && AppSettings.pluginVersions.get("ZENRANO_ALM") != null)
				{
					iconCodes[6] += 134217728L;
				}
				if (AppSettings.hasPermission(901))
				{
					iconCodes[20] += 1L;
				}
				break;
			}
			
			case 9:
			{
				// Defect folders switch on bugTrackingDatabaseTypes[0]. Values 3 to 16 share one set of
				// flags, and unknown values get none.
				switch (AppSettings.bugTrackingDatabaseTypes[0])
				{
					case 1:
					{
						// Database types 1 and 2 share the create, 860 and 802 flags; only type 1
						// adds slot 20 flag 64 for permission 904.
						if (AppSettings.hasPermission(801))
						{
							iconCodes[6] += 4L;
	      					iconCodes[11] += 1L;
						}
						if (AppSettings.hasPermission(860))
						{
							iconCodes[9] += 4L;
						}
						if (AppSettings.hasPermission(802))
						{
							iconCodes[6] += 8192L;
						}
						if (AppSettings.hasPermission(904))
						{
							iconCodes[20] += 64L;
						}
						break;
					}
					
					case 2:
					{
						if (AppSettings.hasPermission(801))
						{
							iconCodes[6] += 4L;
	      					iconCodes[11] += 1L;
						}
						if (AppSettings.hasPermission(860))
						{
							iconCodes[9] += 4L;
						}
						if (AppSettings.hasPermission(802))
						{
							iconCodes[6] += 8192L;
						}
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
					case 16:
					{
						// These database types only get the permission 802 and 904 flags, with no
						// create or slot 9 flags.
						if (AppSettings.hasPermission(802))
						{
							iconCodes[6] += 8192L;
						}
						if (AppSettings.hasPermission(904))
						{
							iconCodes[20] += 64L;
						}
						break;
					}
					
					default:
					{
						break;
					}
				}
				break;
			}
			
			case 10:
			{
				if (AppSettings.hasPermission(1201))
				{
					iconCodes[6] += 4L;
	      			iconCodes[11] += 1L;
				}
				if (AppSettings.hasPermission(1210))
				{
					iconCodes[9] += 4L;
					iconCodes[13] += 4096L;
				}
				// Document folders put their third permission into slot 17 rather than adding a
				// flag to slot 6.
				if (AppSettings.hasPermission(1202)) { iconCodes[17] += 1L; }
				break;
			}
			
			case 11:
			{
				if (AppSettings.hasPermission(1301))
				{
					iconCodes[6] += 4L;
	      			iconCodes[11] += 1L;
				}
				if (AppSettings.hasPermission(1304))
				{
					iconCodes[9] += 4L;
					iconCodes[13] += 4096L;
				}
				if (AppContext.hasPermission(1302))
				{
					iconCodes[6] += 67108864L;
				}
				break;
			}
			
			case 12:
			{
				if (AppSettings.hasPermission(1401))
				{
					iconCodes[6] += 4L;
	      			iconCodes[11] += 1L;
				}
				if (AppSettings.hasPermission(1404))
				{
					iconCodes[9] += 4L;
					iconCodes[13] += 4096L;
				}
				if (AppSettings.hasPermission(1402))
				{
					iconCodes[6] += 268435456L;
				}
				if (AppSettings.hasPermission(1420))
				{
					// Asset folders are the only kind that sets slot 8.
					iconCodes[8] += 1L;
				}
				break;
			}
			
			default:
			{
				// An unrecognised nodeType is traced and the toolbar is still built below, with
				// every slot at zero.
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel folder  ]  ", "tree type not found !");
				break;
			}
		}
		
		return (new FilterPanel(this, iconCodes, nodeType));
	}
	
	/**
	 * create the tabbed content pane, with tabs whose presence depend on the user rights
	 */
	private JTabbedPane createTabbedPane(final FilterableTreeNode treeNode)
	{
		// create the pane
		final JTabbedPane sourcePane = new JTabbedPane();
		// The pane is styled once here; the tabs added below are appended in a fixed order per
		// kind.
		sourcePane.setFont(AppSettings.normalPlainFont);
		sourcePane.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		sourcePane.setBorder(AppSettings.panelBorder);
		
		// Tabs are skipped by permission or configuration, so the same index can mean a different
		// tab for two users; the index restored by the constructor and stored by stateChanged is
		// purely positional.
		switch (nodeType)
		{
			case 1:
			{
				// 1st tab
				this.detailsPanel = createDetailsForm((UserNodeData) treeNode.getUserObject());
				// The Details tab is built at once even when showIcons is set, so every kind from
				// 1 to 12 ends up with a non-null detailsPanel.
				sourcePane.addTab(AppSettings.localization.getTerm("label.Details"), null, detailsPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_details")); 
				break;
			}
			
			case 2:
			{
				// 1st tab
				this.detailsPanel = createDetailsForm((SutNodeData) treeNode.getUserObject());
				sourcePane.addTab(AppSettings.localization.getTerm("label.Details"), null, detailsPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_details")); 
				// 2nd tab
				this.qualityTabShown = AppSettings.hasPermission(346) && AppSettings.pluginVersions.get("ZENRANO_ALM") != null;
				if (this.qualityTabShown)
				{
					// With showIcons set the tab gets Box.createGlue(), which is a Box.Filler;
					// stateChanged recognises that filler and swaps in createQualityPanel() on
					// first selection.
					sourcePane.addTab(AppSettings.localization.getTerm("label.Quality"), null, !AppSettings.showIcons ? createQualityPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_quality"));
				}
				else
				{
					final InfoLabel infoLabel = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null,
							AppSettings.localization.getTerm("ads.info.quality_at_sut_level", AppSettings.buildCodeTwo), true, true);
					final JPanel headerPanel = new JPanel(new BorderLayout());
					headerPanel.add(infoLabel.getLabel(), BorderLayout.NORTH);
					sourcePane.addTab(AppSettings.localization.getTerm("label.Quality"), null, headerPanel, AppSettings.localization.getTerm("tooltip.item._get", "label.the_quality"));
				}
				// 3rd tab
				if (AppSettings.applicationConfigBackup.coverageOnFolderNodesEnabled)
				{
					// In lazy mode the field stays null and glue goes in the tab; getPanel() is
					// only evaluated behind the same showIcons test, so the null is never
					// dereferenced here.
					this.sutCoveragePanel = !AppSettings.showIcons ? getSutFolderCoverage() : null;
					sourcePane.addTab(AppSettings.localization.getTerm("label.Coverage"), null, !AppSettings.showIcons ? sutCoveragePanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_coverage_details"));
				}
				// last tab
				if (AppSettings.hasPermission(310))
				{
					this.attachmentsPanel = !AppSettings.showIcons ? createAttachmentsPanel() : null;
					// The attachments tab follows the same eager-or-filler rule; the field is null
					// until stateChanged calls refreshAttachmentsPanel.
					sourcePane.addTab(AppSettings.localization.getTerm("label.Attachments"), null, !AppSettings.showIcons ? attachmentsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_attachments"));
				}
				break;
			}
			
			case 3:
			{
				// 1st tab
				this.detailsPanel = createDetailsForm((AgentNodeData) treeNode.getUserObject());
				sourcePane.addTab(AppSettings.localization.getTerm("label.Details"), null, detailsPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_details")); 
				break;
			}
			
			case 4:
			{
				// 1st tab
				this.detailsPanel = createDetailsForm((RequirementNode) treeNode.getUserObject());
				sourcePane.addTab(AppSettings.localization.getTerm("label.Details"), null, detailsPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_details")); 
				// 2nd tab
				if (AppSettings.applicationConfigBackup.coverageOnFolderNodesEnabled)
				{
					this.requirementCoveragePanel = !AppSettings.showIcons ? getRequirementFolderCoverage() : null;
					sourcePane.addTab(AppSettings.localization.getTerm("label.Coverage"), null, !AppSettings.showIcons ? requirementCoveragePanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_coverage_details"));
				}
				// 3rd tab
				if ((AppSettings.requirementDatabaseTypes[0] == 1) && (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && AppSettings.applicationConfigBackup.statisticsRequirementsOnFolderNodesEnabled)
				{
					this.requirementStatsPanel = !AppSettings.showIcons ? getRequirementStatsTab(this.nodeObject) : null;
					sourcePane.addTab(AppSettings.localization.getTerm("label.Statistics"), null, !AppSettings.showIcons ? requirementStatsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_statistics"));
				}
				// last tab
				if (AppSettings.hasPermission(408))
				{
					this.attachmentsPanel = !AppSettings.showIcons ? createAttachmentsPanel() : null;
					sourcePane.addTab(AppSettings.localization.getTerm("label.Attachments"), null, !AppSettings.showIcons ? attachmentsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_attachments"));
				}
				break;
			}
			
			case 5:
			{
				// 1st tab
				this.detailsPanel = createDetailsForm((SpecificationNode) treeNode.getUserObject());
				sourcePane.addTab(AppSettings.localization.getTerm("label.Details"), null, detailsPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_details")); 
				// 2nd tab
				if (AppSettings.applicationConfigBackup.coverageOnFolderNodesEnabled)
				{
					this.specificationCoveragePanel = !AppSettings.showIcons ? getSpecificationFolderCoverage() : null;
					sourcePane.addTab(AppSettings.localization.getTerm("label.Coverage"), null, !AppSettings.showIcons ? specificationCoveragePanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_coverage_details"));
				}
				// 3rd tab
				if ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && AppSettings.applicationConfigBackup.statisticsSpecificationsOnFolderNodesEnabled)
				{
					this.specificationStatsPanel = !AppSettings.showIcons ? getSpecificationStatsTab(this.nodeObject) : null;
					sourcePane.addTab(AppSettings.localization.getTerm("label.Statistics"), null, !AppSettings.showIcons ? specificationStatsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_statistics"));
				}
				// last tab
				if (AppSettings.hasPermission(509))
				{
					this.attachmentsPanel = !AppSettings.showIcons ? createAttachmentsPanel() : null;
					sourcePane.addTab(AppSettings.localization.getTerm("label.Attachments"), null, !AppSettings.showIcons ? attachmentsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_attachments"));
				}
				break;
			}
			
			case 6:
			{
				// 1st tab
				this.detailsPanel = createDetailsForm((SpecNode) treeNode.getUserObject());
				sourcePane.addTab(AppSettings.localization.getTerm("label.Details"), null, detailsPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_details"));
				// last tab
				if (AppSettings.hasPermission(1115) || AppSettings.hasPermission(1135) || AppSettings.hasPermission(1165))
				{
					this.attachmentsPanel = createAttachmentsPanel();
					sourcePane.addTab(AppSettings.localization.getTerm("label.Attachments"), null, attachmentsPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_attachments"));
				}
				break;
			}
			
			case 7:
			{
				// 1st tab
				this.detailsPanel = createDetailsForm((TestNode) treeNode.getUserObject());
				sourcePane.addTab(AppSettings.localization.getTerm("label.Details"), null, detailsPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_details")); 
				// 2nd tab
				if (AppSettings.applicationConfigBackup.coverageOnFolderNodesEnabled)
				{
					this.testCoveragePanel = !AppSettings.showIcons ? getTestFolderCoverage() : null;
					sourcePane.addTab(AppSettings.localization.getTerm("label.Coverage"), null, !AppSettings.showIcons ? testCoveragePanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_coverage_details"));
				}
				// 3rd tab
				this.resultsTabShown =    AppSettings.hasPermission(609) || (
						(AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && (
								AppSettings.hasPermission(670) || (
										AppSettings.applicationConfigBackup.resultsTestcasesOnFolderNodesEnabled && AppSettings.hasPermission(671)) || (
										AppSettings.applicationConfigBackup.resultsStepsOnFolderNodesEnabled && AppSettings.hasPermission(672))
								)
						)
					;
				// resultsTabShown above is true with permission 609 alone; without it the ALM
				// plugin entry is needed plus permission 670, or a folder results flag paired with
				// 671 or 672. Example: plugin present, resultsTestcasesOnFolderNodesEnabled on and
				// 671 granted give true even without 609 and 670.
				if (this.resultsTabShown)
				{
					// With showIcons off createTestResultsPanel runs now and reads the result XML;
					// with it on the filler defers all of that to stateChanged.
					sourcePane.addTab(AppSettings.localization.getTerm("label.Results"), null, !AppSettings.showIcons ? createTestResultsPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results"));
				}
				else
				{
					final InfoLabel infoLabel = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null,
							AppSettings.localization.getTerm("ads.info.results_at_test_folder_level", AppSettings.buildCodeOne), true, true);
					final JPanel headerPanel = new JPanel(new BorderLayout());
					headerPanel.add(infoLabel.getLabel(), BorderLayout.NORTH);
					sourcePane.addTab(AppSettings.localization.getTerm("label.Results"), null, headerPanel, AppSettings.localization.getTerm("tooltip.item._get", "label.the_results"));
				}
				// 4th tab
				if ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && AppSettings.applicationConfigBackup.statisticsTestsOnFolderNodesEnabled)
				{
					// The test Statistics tab is built at once even when showIcons is set, so its
					// panel is always ready for parseList.
					this.testStatsPanel = getTestStatsTab(this.nodeObject);
					sourcePane.addTab(AppSettings.localization.getTerm("label.Statistics"), null, testStatsPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_statistics"));
				}
				// last tab
				if (AppSettings.hasPermission(617))
				{
					this.attachmentsPanel = !AppSettings.showIcons ? createAttachmentsPanel() : null;
					sourcePane.addTab(AppSettings.localization.getTerm("label.Attachments"), null, !AppSettings.showIcons ? attachmentsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_attachments"));
				}
				break;
			}
			
			case 8:
			{
				// 1st tab
				CampaignNode campaignNode = (CampaignNode) treeNode.getUserObject();
				this.detailsPanel = createDetailsForm(campaignNode);
				sourcePane.addTab(AppSettings.localization.getTerm("label.Details"), null, detailsPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_details"));
				// 2nd tab
				this.resultsTabShown =
						AppSettings.hasPermission(870)
						|| ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && AppSettings.hasPermission(878))
						|| ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && AppSettings.hasPermission(877))
						|| ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && (AppSettings.hasPermission(871)
								|| (AppSettings.applicationConfigBackup.resultsTestcasesOnFolderNodesEnabled && AppSettings.hasPermission(872))
								|| (AppSettings.applicationConfigBackup.resultsStepsOnFolderNodesEnabled && AppSettings.hasPermission(873))
								)
								)
						|| (AppSettings.applicationConfigBackup.resultsComparisonsOnRootNodesEnabled && (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && AppSettings.hasPermission(898))
						|| ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && AppSettings.hasPermission(874))
						|| ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && AppSettings.hasPermission(875))
						|| ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && AppSettings.hasPermission(876))
					;
				// resultsTabShown is true for permission 870 alone or, with the ALM plugin entry,
				// for any of 871, 874, 875, 876, 877 or 878; 872 and 873 also need their folder
				// results flags, and 898 needs resultsComparisonsOnRootNodesEnabled.
				if (this.resultsTabShown)
				{
					sourcePane.addTab(AppSettings.localization.getTerm("label.Results"), null, !AppSettings.showIcons ? createCampaignResultsPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results"));
				}
				else
				{
					final InfoLabel infoLabel = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null,
							AppSettings.localization.getTerm("ads.info.results_at_campaign_folder_level", AppSettings.buildCodeOne), true, true);
					final JPanel headerPanel = new JPanel(new BorderLayout());
					headerPanel.add(infoLabel.getLabel(), BorderLayout.NORTH);
					sourcePane.addTab(AppSettings.localization.getTerm("label.Results"), null, headerPanel, AppSettings.localization.getTerm("tooltip.item._get", "label.the_results"));
				}
				// 3rd tab
				if (AppSettings.hasPermission(710) || AppSettings.hasPermission(738))
				{
					this.attachmentsPanel = !AppSettings.showIcons ? createAttachmentsPanel() : null;
					sourcePane.addTab(AppSettings.localization.getTerm("label.Attachments"), null, !AppSettings.showIcons ? attachmentsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_attachments"));
				}
				// 4th tab
				this.explorationStatsPanel = !AppSettings.showIcons ? createExplorationStatsPanel(campaignNode) : null;
				sourcePane.addTab(AppSettings.localization.getTerm("label.Exploratory_statistics"), null, !AppSettings.showIcons ? explorationStatsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_statistics"));
				break;
			}
			
			case 9:
			{
				DefectTreeNode defectNode = (DefectTreeNode) treeNode.getUserObject();
				this.detailsPanel = createDetailsForm(defectNode);
				sourcePane.addTab(AppSettings.localization.getTerm("label.Details"), null, detailsPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_details"));
				
				// Tabs after Details depend on bugTrackingDatabaseTypes[0]; an unknown value
				// leaves Details as the only tab.
				switch (AppSettings.bugTrackingDatabaseTypes[0])
				{
					case 1:
					{
						// 2nd tab
						if ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && AppSettings.applicationConfigBackup.statisticsDefectsOnFolderNodesEnabled)
						{
							this.defectStatsPanel = !AppSettings.showIcons ? getDefectStatsTab(this.nodeObject) : null;
							sourcePane.addTab(AppSettings.localization.getTerm("label.Statistics"), null, !AppSettings.showIcons ? defectStatsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_statistics"));
						}
						// 3rd tab
						this.attachmentsPanel = !AppSettings.showIcons ? createAttachmentsPanel() : null;
						if (AppSettings.hasPermission(811))
						{
							sourcePane.addTab(AppSettings.localization.getTerm("label.Attachments"), null, !AppSettings.showIcons ? attachmentsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_attachments"));
						}
						break;
					}
					
					case 2:
					{
						// last tab
						this.attachmentsPanel = createAttachmentsPanel();
						if (AppSettings.hasPermission(811))
						{
							sourcePane.addTab(AppSettings.localization.getTerm("label.Attachments"), null, attachmentsPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_attachments"));
						}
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
					case 16:
					{
						// Defect statistics are recomputed in the database each time such a panel
						// is built, before the Statistics and Progression tabs read them; both
						// tabs are built at once regardless of showIcons.
						updateContainerDefectStatsInDatabase(objectName, (short) 3);
								
						// 2nd tab
						if ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && AppSettings.applicationConfigBackup.statisticsDefectsOnFolderNodesEnabled)
						{
							this.defectStatsPanel = getExternalDefectStatsTab(this.objectName);
							sourcePane.addTab(AppSettings.localization.getTerm("label.Statistics"), null, defectStatsPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_statistics"));
							// 3rd tab
							if (AppSettings.applicationConfigBackup.statisticsDefectsProgressionOnFolderNodesEnabled)
							{
								this.defectProgressionPanel = getDefectProgressionTab(defectNode);
								sourcePane.addTab(AppSettings.localization.getTerm("label.Progression"), null, defectProgressionPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_statistics"));
							}
						}
						break;
					}
					
					default:
					{
						break;
					}
				}
				break;
			}
			
			case 10:
			{
				// 1st tab
				this.detailsPanel = createDetailsForm((DocumentNodeData) treeNode.getUserObject());
				sourcePane.addTab(AppSettings.localization.getTerm("label.Details"), null, detailsPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_details")); 
				break;
			}
			
			case 11:
			{
				// 1st tab
				this.detailsPanel = createDetailsForm((ReportNode) treeNode.getUserObject());
				sourcePane.addTab(AppSettings.localization.getTerm("label.Details"), null, detailsPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_details")); 
				break;
			}
			
			case 12:
			{
				// 1st tab
				this.detailsPanel = createDetailsForm((AssetElement) treeNode.getUserObject());
				sourcePane.addTab(AppSettings.localization.getTerm("label.Details"), null, detailsPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.some_details")); 
				break;
			}
			
			default:
			{
				// An unrecognised nodeType is traced and an empty pane is returned, which leaves
				// detailsPanel null.
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel folder  ]  ", "Cast error...");
				break;
			}
		}
		
		return (sourcePane);
	}
	
	/**
	 *  builds the details form of the folder
	 */
	private FolderDetailPanel createDetailsForm(final NodeInfo2 treeNode)
	{
		// Default form with no items; it stays in place for database types no case below lists,
		// such as defect type 17 or requirement type 3.
		String formXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form></form>";
		if (this.nodeType == 9)
		{
			String contextString = null;
			switch (AppSettings.bugTrackingDatabaseTypes[0])
			{
				case 1:
				{
					// Database type 1 reads the folder form from the reader exactly as ordinary
					// folders do.
					formXml = ServiceLocator.getReader().getFolderFormXml("" + treeNode.getId(),
							AppSettings.localization);
					break;
				}
				
				case 2:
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
				case 16:
				{
					// Other types get a local read-only form of two items: the node id and its
					// name, with the name passed through escapeAttributeString because it is
					// placed inside an attribute value. Example: folder 42 named Release yields
					// value="42" for the identifier item.
					final StringBuffer intro = new StringBuffer();
					intro.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>");
					intro.append("<formItem type=\"integer\" id=\"0\" name=\"" + AppSettings.localization.getTerm("label.External_identifier") + "\" value=\"" + treeNode.getId() + "\" readOnly=\"true\" mandatory=\"true\"/>");
					intro.append("<formItem type=\"string\"  id=\"1\" name=\"" + AppSettings.localization.getTerm("label.Name") + "\" value=\"" + CTextUtils.escapeAttributeString(treeNode.getName()) + "\" readOnly=\"true\" mandatory=\"true\"/>");
					intro.append("</form>");
					formXml = intro.toString();
					break;
				}
				
				case 15:
				{
					// Type 15 differs only in taking the identifier from getExternalId(), so the
					// node passed in must be a DefectTreeNode here or the cast fails.
					final StringBuffer intro = new StringBuffer();
					intro.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>");
					intro.append("<formItem type=\"integer\" id=\"0\" name=\"" + AppSettings.localization.getTerm("label.External_identifier") + "\" value=\"" + ((DefectTreeNode) treeNode).getExternalId() + "\" readOnly=\"true\" mandatory=\"true\"/>");
					intro.append("<formItem type=\"string\"  id=\"1\" name=\"" + AppSettings.localization.getTerm("label.Name") + "\" value=\"" + CTextUtils.escapeAttributeString(treeNode.getName()) + "\" readOnly=\"true\" mandatory=\"true\"/>");
					intro.append("</form>");
					formXml = intro.toString();
					break;
				}
				
				default:
				{
					break;
				}
			}
		}
		else if (this.nodeType == 4)
		{
			String contextString = null;
			switch (AppSettings.requirementDatabaseTypes[0])
			{
				case 1:
				{
					formXml = ServiceLocator.getReader().getFolderFormXml("" + treeNode.getId(),
							AppSettings.localization);
					break;
				}
				
				case 2:
				case 6:
				case 8:
				case 10:
				case 13:
				case 16:
				{
					// Requirement database types 2, 6, 8, 10, 13 and 16 build the same local
					// two-item form as external defect trackers; any other type keeps the empty
					// default form.
					final StringBuffer intro = new StringBuffer();
					intro.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>");
					intro.append("<formItem type=\"integer\" id=\"0\" name=\"" + AppSettings.localization.getTerm("label.External_identifier") + "\" value=\"" + treeNode.getId() + "\" readOnly=\"true\" mandatory=\"true\"/>");
					intro.append("<formItem type=\"string\"  id=\"1\" name=\"" + AppSettings.localization.getTerm("label.Name") + "\" value=\"" + CTextUtils.escapeAttributeString(treeNode.getName()) + "\" readOnly=\"true\" mandatory=\"true\"/>");
					intro.append("</form>");
					formXml = intro.toString();
					break;
				}
				
				default:
				{
					break;
				}
			}
		}
		else
		{
			formXml = ServiceLocator.getReader().getFolderFormXml("" + treeNode.getId(),
					AppSettings.localization);
		}
		final Node currentFormNode = CXmlDocumentFactory.createXMLDoc(formXml).getFirstChild();  // document has only one node
		// The panel receives this view as owner and nodeType; stateChanged calls this method again
		// to build a fresh form when a Details filler is selected.
		return (new FolderDetailPanel(this, null, currentFormNode, nodeType));
	}
	
	public JPanel createQualityPanel()
	{
		// The SUT stats for this object are updated with the current timezoned time as reference
		// before the quality XML is read, and the read passes the unknown start and stop dates.
		// The result is stored in qualityPanel so that parseList and cleanup can reach it.
		final String referenceTimestamp = CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());
		PanelNavigator.updateSutStats((short) 3, objectId, referenceTimestamp);
		final Node embeddedAnalysisNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getQualityXml((short) 3,
				"" + objectId, CCalendarUtils.UNKNOWN_START_DATE, CCalendarUtils.UNKNOWN_STOP_DATE)).getFirstChild();
		qualityPanel = new QualityProgressPanel(this,
				null,
				embeddedAnalysisNode,
				null, null);
		return (qualityPanel.getPanel());
	}
	
	public JPanel createTestResultsPanel()
	{
		// Each call builds a new inner pane and replaces resultsTabs, so only the most recent pane
		// is recognised by stateChanged.
		resultsTabs = new JTabbedPane();
		resultsTabs.setFont(AppSettings.normalPlainFont);
		resultsTabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		
		// SUB-TAB #1: Results progress
		if (AppSettings.hasPermission(609))
		{
			// The -1 and true are passed through to getTestResultsProgressDispPanel;
			// refreshProgressPanel rebuilds the same panel with a chosen index in place of -1.
			this.progressPanel = getTestResultsProgressDispPanel(testIdClause(), testcaseIdClause(), -1, true);
			resultsTabs.addTab(AppSettings.localization.getTerm("label.Progress"), null, progressPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get",
					"label.the_results_progress"));
		}
		
		if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null)
		{
			// SUB-TAB #2: Per-test results stats
			if (AppSettings.hasPermission(670))
			{
				Node testCategorizationTreeNode = null;
				// The test tree is read only when the folder holds at most
				// getMaxResultsItemsAutoGenerated() tests and showIcons is off; otherwise the
				// panel gets null. Example: with a limit of 500, a folder of 501 tests gets no
				// tree. getRootNode must run before the constructor below because it fills the
				// Hashtables passed to it.
				if (this.testIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated())
				{
					testCategorizationTreeNode = !AppSettings.showIcons ? getRootNode() : null;
				}
				testsResultsPanel = new TestResultsPanel(this, testCategorizationTreeNode, testAttributesById,
						testAttributesByName, testAttributesByKey, testCustomFieldsById, testCustomFieldsByName, testCustomFieldsByKey,
						testCustomFieldsByOwner, testCustomFieldsByType, testDefectsById);
				resultsTabs.addTab(AppSettings.localization.getTerm("element.Tests"), null, !AppSettings.showIcons ? testsResultsPanel.getPanel() : Box.createGlue(),
						AppSettings.localization.getTerm("tooltip.item._get", "label.the_tests_results"));
			}
			
			// SUB-TAB #3: Per-testcase results stats
			if ((AppSettings.applicationConfigBackup.resultsTestcasesOnFolderNodesEnabled && AppSettings.hasPermission(671))
					|| (AppSettings.applicationConfigBackup.resultsStepsOnFolderNodesEnabled && AppSettings.hasPermission(672)))
			{
				Node testcaseCategorizationTreeNode = null;
				// The testcase tree is read once and shared by the Testcases and Steps panels; the
				// size limit here is checked against testcaseIds, not testIds.
				if (this.testcaseIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated())
				{
					testcaseCategorizationTreeNode = !AppSettings.showIcons ? getSourceNode() : null;
				}
				if (AppSettings.applicationConfigBackup.resultsTestcasesOnFolderNodesEnabled && AppSettings.hasPermission(671))
				{
					testcasesResultsPanel = new TestcasesResultsPanel(this, testcaseCategorizationTreeNode, testcaseCustomFieldsById,
							testcaseCustomFieldsByName, testcaseCustomFieldsByKey, testcaseCustomFieldsByOwner, testcaseCustomFieldsByType,
							testcaseParamsById, testcaseParamsByName, testcaseParamsByKey);
					resultsTabs.addTab(AppSettings.localization.getTerm("element.Testcases"), null, !AppSettings.showIcons ? testcasesResultsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_testcases_results"));
				}
				
				// SUB-TAB #4: Per-step results stats
				if (AppSettings.applicationConfigBackup.resultsStepsOnFolderNodesEnabled && AppSettings.hasPermission(672))
				{
					stepsResultsPanel = new StepsPanel(this, testcaseCategorizationTreeNode, testcaseCustomFieldsById,
							testcaseCustomFieldsByName, testcaseCustomFieldsByKey, testcaseCustomFieldsByOwner, testcaseCustomFieldsByType,
							testcaseParamsById, testcaseParamsByName, testcaseParamsByKey);
					resultsTabs.addTab(AppSettings.localization.getTerm("label.Steps"), null, !AppSettings.showIcons ? stepsResultsPanel.getPanel() : Box.createGlue(),
							AppSettings.localization.getTerm("tooltip.item._get", "label.the_steps_results"));
				}
			}
		}
		
		// As in the constructor, the listener is added before restoring AppSettings.versionCount,
		// so the restore runs through stateChanged; an out-of-range index is swallowed and the
		// first sub-tab stays selected.
		resultsTabs.addChangeListener(this);
		try
		{
			resultsTabs.setSelectedIndex(AppSettings.versionCount);
		}
		catch (Exception e)
		{
		}
		final JPanel resultsPanel = new JPanel(new BorderLayout());
		resultsPanel.setBorder(AppSettings.wideBorder);
		resultsPanel.add(resultsTabs, BorderLayout.CENTER);
		return (resultsPanel);
	}
	
	public JPanel createCampaignResultsPanel()
	{
		resultsTabs = new JTabbedPane();
		resultsTabs.setFont(AppSettings.normalPlainFont);
		resultsTabs.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
		
		// SUB-TAB #1: Results progress
		if (AppSettings.hasPermission(870))
		{
			// Campaign progress is computed from the campaignSessionIds vector itself rather than
			// from SQL clauses.
			progressPanel = getTestResultsProgressDispPanel(campaignSessionIds, -1, true);
			resultsTabs.addTab(AppSettings.localization.getTerm("label.Progress"), null, progressPanel.getPanel(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_progress")); 
		}
		
		// SUB-TAB #2: Results history
		if ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && AppSettings.hasPermission(878))
		{
			// History is read through sessionTableIdClause, the table_sess qualified variant of
			// the session clause.
			historyPanel = !AppSettings.showIcons ? getTestResultsStatsDispPanel(sessionTableIdClause()) : null;
			resultsTabs.addTab(AppSettings.localization.getTerm("label.History"), null, !AppSettings.showIcons ? historyPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_stats_history"));
		}
		
		// SUB-TAB #3: per-session tree-table
		if ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && AppSettings.hasPermission(877))
		{
			// Session names are read for sessionIds and turned into an ordered id-to-name map,
			// which becomes sessionFilterMap and is later cloned by filterSessions.
			final String sourceXml =
				!AppSettings.showIcons ? ServiceLocator.getReader().getSessionNamesXml(CConversionUtils.vectorIntToVectorString(sessionIds)) :
					null;
			sessionFilterMap = !AppSettings.showIcons ? ErrorHandler2.readIdToNameLinkedFromXml(sourceXml) : null;
			perSessionPanel = !AppSettings.showIcons ? getPerSessionResultsTab(sessionIds, sessionFilterMap) : null;
			resultsTabs.addTab(AppSettings.localization.getTerm("label.Tree_View"), null, !AppSettings.showIcons ? perSessionPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_per_session"));
		}
		
		if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null)
		{
			// SUB-TAB #4: Per-test results stats
			if (AppSettings.hasPermission(871))
			{
				Node testCategorizationTreeNode = null;
				// In campaign folders the size limit is checked against campaignSessionIds rather
				// than testIds.
				if (this.campaignSessionIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated())
				{
					testCategorizationTreeNode = !AppSettings.showIcons ? getRootNode() : null;
				}
				testsResultsPanel = new TestResultsPanel(this, testCategorizationTreeNode, this.testAttributesById,
						testAttributesByName, testAttributesByKey, testCustomFieldsById, testCustomFieldsByName, testCustomFieldsByKey,
						testCustomFieldsByOwner, testCustomFieldsByType, testDefectsById);
				// This tab's content depends on whether the tree was read rather than on
				// showIcons: a null node gives a filler, and stateChanged replaces fillers only
				// while showIcons is set.
				resultsTabs.addTab(AppSettings.localization.getTerm("element.Tests"), null, testCategorizationTreeNode != null ? testsResultsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_tests_results"));
			}
			
			// SUB-TAB #5: Per-testcase results stats
			// SUB-TAB #6: Per-step results stats
			if ((AppSettings.applicationConfigBackup.resultsTestcasesOnFolderNodesEnabled && AppSettings.hasPermission(872))
					|| (AppSettings.applicationConfigBackup.resultsStepsOnFolderNodesEnabled && AppSettings.hasPermission(873)))
			{
				if (this.campaignSessionIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated())
				{
					// cachedTestcaseNode is filled here only when under the limit with showIcons
					// off; in lazy mode the first of the Testcases or Steps sub-tabs to be
					// selected fills it.
					cachedTestcaseNode = !AppSettings.showIcons ? getSourceNode() : null;
				}
				if (AppSettings.applicationConfigBackup.resultsTestcasesOnFolderNodesEnabled && AppSettings.hasPermission(872))
				{
					testcasesResultsPanel = new TestcasesResultsPanel(this, cachedTestcaseNode, testcaseCustomFieldsById,
							testcaseCustomFieldsByName, testcaseCustomFieldsByKey, testcaseCustomFieldsByOwner, testcaseCustomFieldsByType,
							testcaseParamsById, testcaseParamsByName, testcaseParamsByKey);
					resultsTabs.addTab(AppSettings.localization.getTerm("element.Testcases"), null, !AppSettings.showIcons ? testcasesResultsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_testcases_results"));
				}
				if (AppSettings.applicationConfigBackup.resultsStepsOnFolderNodesEnabled && AppSettings.hasPermission(873))
				{
					stepsResultsPanel = new StepsPanel(this, cachedTestcaseNode, testcaseCustomFieldsById,
							testcaseCustomFieldsByName, testcaseCustomFieldsByKey, testcaseCustomFieldsByOwner, testcaseCustomFieldsByType,
							testcaseParamsById, testcaseParamsByName, testcaseParamsByKey);
					resultsTabs.addTab(AppSettings.localization.getTerm("label.Steps"), null, !AppSettings.showIcons ? stepsResultsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_steps_results"));
				}
			}
		}
		
		// The four comparison sub-tabs need resultsComparisonsOnFolderNodesEnabled besides the ALM
		// plugin entry and their own permissions.
		if (AppSettings.applicationConfigBackup.resultsComparisonsOnFolderNodesEnabled)
		{
			// SUB-TAB #7: Results per session
			if ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && AppSettings.hasPermission(898))
			{
				allResultsPanel = !AppSettings.showIcons ? getAllResultsTab(campaignSessionIds) : null;
				resultsTabs.addTab(AppSettings.localization.getTerm("label.Per_session"), null, !AppSettings.showIcons ? allResultsPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_per_session"));
			}
			
			// SUB-TAB #8: Results per configuration
			if ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && AppSettings.hasPermission(874))
			{
				perConfigurationPanel = !AppSettings.showIcons ? getPerConfigurationResultsTab(campaignSessionIds) : null;
				resultsTabs.addTab(AppSettings.localization.getTerm("label.Per_configuration"), null, !AppSettings.showIcons ? perConfigurationPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_per_configuration"));
			}
			
			// SUB-TAB #9: Results per agent
			if ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && AppSettings.hasPermission(875))
			{
				perAgentPanel = !AppSettings.showIcons ? getPerAgentResultsTab(campaignSessionIds) : null;
				resultsTabs.addTab(AppSettings.localization.getTerm("label.Per_agent"), null, !AppSettings.showIcons ? perAgentPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_per_agent"));
			}
			
			// SUB-TAB #10: Results per operator
			if ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && AppSettings.hasPermission(876))
			{
				perOperatorPanel = !AppSettings.showIcons ? getPerOperatorResultsTab(campaignSessionIds) : null;
				resultsTabs.addTab(AppSettings.localization.getTerm("label.Per_operator"), null, !AppSettings.showIcons ? perOperatorPanel.getPanel() : Box.createGlue(), AppSettings.localization.getTerm("tooltip.item._get", "label.the_results_per_operator"));
			}
		}
		
		resultsTabs.addChangeListener(this);
		try
		{
			// Restoring AppSettings.scriptCount after the listener is attached records the sub-tab
			// again and, in lazy mode, builds it.
			resultsTabs.setSelectedIndex(AppSettings.scriptCount);
		}
		catch (Exception e)
		{
		}
		
		final JPanel resultsPanel = new JPanel(new BorderLayout());
		resultsPanel.setBorder(AppSettings.wideBorder);
		resultsPanel.add(resultsTabs, BorderLayout.CENTER);
		
		return (resultsPanel);
	}
	
	private AttachmentsPanel createAttachmentsPanel()
	{
		// Attachment rows are read for this folder's id and plugin data for the same id; both come
		// back as XML and their first child nodes are handed to AttachmentsPanel with nodeType and
		// the constant 3.
		final String sourceXml = ServiceLocator.getReader().getAttachmentsXml("table_folder", "folder", "" + nodeObject.getId());
		final Document sourceDoc = CXmlDocumentFactory.createXMLDoc(sourceXml);
		final Node sourceNode = sourceDoc.getFirstChild();
		final Node pluginNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getPluginsXml(
				"" + nodeObject.getId())).getFirstChild();
		return (new AttachmentsPanel(this, sourceNode, pluginNode, nodeType, (short) 3));
	}
	
	/*
	 *  builds the exploratory sessions statistics of a campaign folder
	 */
	private ExploratoryChartsPanel createExplorationStatsPanel(final NodeInfo2 curCampa)
	{
		// Exploratory sessions are looked up by the folder id; when the list is empty every query
		// is skipped and all seven chart inputs are the same empty chart node.
		final Vector explIds = ServiceLocator.getTreeManager().getExploratorySessionIdsByFolder(curCampa.getId());
		
		final String emptyChartXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><chart></chart>";
		Node fullRuntimesNode = CXmlDocumentFactory.createXMLDoc(emptyChartXml).getFirstChild();
		Node ratiosNode = fullRuntimesNode;
		if (explIds.size() > 0)
		{
			final String sourceXml = ServiceLocator.getReader().getExploratorySessionsXml(explIds);
			final Document sourceDoc = CXmlDocumentFactory.createXMLDoc(sourceXml);
			final NodeList exploratories = CXmlDocumentFactory.getNodeObjListFromXPath(sourceDoc, "/list/object");
			long absoluteSetupRuntimeMeter = 0L;
			long absoluteExecRuntimeMeter = 0L;
			long absoluteReportRuntimeMeter = 0L;
			long absoluteOtherRuntimeMeter = 0L;
			final StringBuffer fullRuntime = new StringBuffer();
			final StringBuffer ratios = new StringBuffer();
			fullRuntime.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			fullRuntime.append("<chart>");
			// Each object element must carry an id and numeric cumul_runtime, percent_setup,
			// percent_exec, percent_report and percent_other attributes; a missing one throws
			// NullPointerException and a non-numeric one NumberFormatException, which ends the
			// panel build.
			for (int i = 0; i < exploratories.getLength(); i++)
			{
				final NamedNodeMap currentExploratory = exploratories.item(i).getAttributes();
				final long cumulRunTime = Long.parseLong(currentExploratory.getNamedItem("cumul_runtime").getNodeValue());
				// Each stacked slice value is the percentage divided by 6000, times cumul_runtime,
				// truncated to int. Example: percent_setup 30 with cumul_runtime 12000 gives
				// value1 = 60.
				fullRuntime.append("   <slice name=\"[ES_" + currentExploratory.getNamedItem("id").getNodeValue() + "]\"" +
						"  value1=\"" + (int) ((Float.parseFloat(currentExploratory.getNamedItem("percent_setup").getNodeValue()) / 6000f) * cumulRunTime) + "\"" +
						" value2=\"" + (int) ((Float.parseFloat(currentExploratory.getNamedItem("percent_exec").getNodeValue()) / 6000f) * cumulRunTime) + "\"" +
						" value3=\"" + (int) ((Float.parseFloat(currentExploratory.getNamedItem("percent_report").getNodeValue()) / 6000f) * cumulRunTime) + "\"" +
						" value4=\"" + (int) ((Float.parseFloat(currentExploratory.getNamedItem("percent_other").getNodeValue()) / 6000f) * cumulRunTime) + "\"" +
						" />");
				// The totals use the percentage divided by 100 instead, truncated per session
				// before adding, so the same example adds 3600 to the setup total.
				absoluteSetupRuntimeMeter += (int) ((Float.parseFloat(currentExploratory.getNamedItem("percent_setup").getNodeValue()) / 100f) * cumulRunTime);
				absoluteExecRuntimeMeter += (int) ((Float.parseFloat(currentExploratory.getNamedItem("percent_exec").getNodeValue()) / 100f) * cumulRunTime);
				absoluteReportRuntimeMeter += (int) ((Float.parseFloat(currentExploratory.getNamedItem("percent_report").getNodeValue()) / 100f) * cumulRunTime);
				absoluteOtherRuntimeMeter += (int) ((Float.parseFloat(currentExploratory.getNamedItem("percent_other").getNodeValue()) / 100f) * cumulRunTime);
			}
			fullRuntime.append("</chart>");
			final long sum = absoluteSetupRuntimeMeter + absoluteExecRuntimeMeter + absoluteReportRuntimeMeter + absoluteOtherRuntimeMeter;
			// sum greater than zero guards the integer divisions below; each share is truncated,
			// so the four shares can total less than 100. Example: totals 1, 1, 1 and 0 give sum 3
			// and shares 33, 33, 33 and 0.
			if (sum > 0)
			{
				ratios.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
				ratios.append("<chart>");
				ratios.append("   <slice name=\"label.Percent_setup\"  value=\"" + (absoluteSetupRuntimeMeter * 100) / sum + "\"/>");
				ratios.append("   <slice name=\"label.Percent_exec\"   value=\"" + (absoluteExecRuntimeMeter * 100) / sum + "\"/>");
				ratios.append("   <slice name=\"label.Percent_report\" value=\"" + (absoluteReportRuntimeMeter * 100) / sum + "\"/>");
				ratios.append("   <slice name=\"label.Percent_other\"  value=\"" + (absoluteOtherRuntimeMeter * 100) / sum + "\"/>");
				ratios.append("</chart>");
			}
			else
			{
				// With no measured time at all the ratios chart falls back to the empty chart.
				ratios.append(emptyChartXml);
			}
			
			fullRuntimesNode = CXmlDocumentFactory.createXMLDoc(fullRuntime.toString()).getFirstChild();
			ratiosNode = CXmlDocumentFactory.createXMLDoc(ratios.toString()).getFirstChild();
			// The count queries put the session ids, joined by vectorToDelimitedString, in place
			// of the #expl_ids# marker; the priority query also inserts a revision condition built
			// from AppSettings.currentTimetagId.
			final Node defectCountNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().executeQueryXml("SELECT table_expl.expl_id, COUNT(defect_id) FROM table_expl, table_def_expl WHERE table_expl.expl_id IN (#expl_ids#) AND table_def_expl.expl_id = table_expl.expl_id GROUP BY table_expl.expl_id".replaceAll("#expl_ids#", CConversionUtils.vectorToDelimitedString(explIds)))).getFirstChild();
			final Node testerDefectCountNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().executeQueryXml("SELECT user_name, COUNT(defect_id) FROM table_expl, table_def_expl, table_user WHERE table_expl.expl_id IN (#expl_ids#) AND table_def_expl.expl_id = table_expl.expl_id AND table_expl.tester_id = table_user.user_id GROUP BY user_name".replaceAll("#expl_ids#", CConversionUtils.vectorToDelimitedString(explIds)))).getFirstChild();
			final Node sutCountNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().executeQueryXml("SELECT table_expl.sut_id, COUNT(table_sut.sut_id) FROM table_expl, table_sut WHERE expl_id IN (#expl_ids#) AND table_expl.sut_id = table_sut.sut_id GROUP BY table_expl.sut_id".replaceAll("#expl_ids#", CConversionUtils.vectorToDelimitedString(explIds)))).getFirstChild();
			final Node priorityCountNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().executeQueryXml("SELECT priority, COUNT(priority) FROM table_expl, table_expl_data, table_expl_data_tag WHERE 1=1 #condition_current_revision_expl# AND table_expl.expl_id IN (#expl_ids#) GROUP BY priority".replaceAll("#condition_current_revision_expl#", SqlQueryBuilder.explDataCondition("" + AppSettings.currentTimetagId)).replaceAll("#expl_ids#", CConversionUtils.vectorToDelimitedString(explIds)))).getFirstChild();
			final Node testerLatestNode = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().executeQueryXml("SELECT user_name, COUNT(tester_id) FROM table_expl, table_user WHERE expl_id IN (#expl_ids#) AND table_expl.tester_id = table_user.user_id GROUP BY user_name".replaceAll("#expl_ids#", CConversionUtils.vectorToDelimitedString(explIds)))).getFirstChild();
			return (new ExploratoryChartsPanel(this,
					fullRuntimesNode, false,
					ratiosNode, true, defectCountNode, false,
					testerDefectCountNode, false, sutCountNode, false,
					priorityCountNode, false, testerLatestNode, false));
		}
		else
		{
			// With no sessions every chart gets the empty node; only the boolean flags passed
			// beside the nodes differ from the filled case.
			return (new ExploratoryChartsPanel(this,
					fullRuntimesNode, false,
					ratiosNode, false, ratiosNode, false,
					ratiosNode, false, ratiosNode, false,
					ratiosNode, true, ratiosNode, false));
		}
	}
	
	/**
	 *  insert a file in the folder and add the matching document node to the tree
	 */
	public void insertFileNode(final File inputFile)
	{
    	// uploadAttachment returns the new row id, or -1 on failure; after -1 the restart prompt
    	// is shown and neither the tree nor the panel changes.
    	final int rowId = ServiceLocator.getInserter().uploadAttachment("table_folder", "folder_id", "" + nodeObject.getId(), inputFile, false);
    	if (rowId == -1)
		{
			ErrorHandler2.promptRestartOnSqlError();
			return;
		}
    	
      	// When the document tree is read-only the whole content panel is refreshed; otherwise the
      	// new node is inserted into the local tree model.
      	if (ServiceLocator.getTreeManager().isReadOnly((short) 10))
		{
			AppSettings.contentPanel.refresh();
		}
		else
		{
			// local-only way...
			System.err.println("===> modifying the model locally to insert a new node...");
			final DocumentNodeData uo = new DocumentNodeData((short) 30, rowId, inputFile.getName());
			final FilterableTreeNode documentNode = new FilterableTreeNode(uo);
			// The parent must be in documentNodeIndex under this folder's unique id. The child is
			// inserted at the position insertIndex computes from the file name, TreeNotifier is
			// told, and the new node is selected by the unique id built from type 30 and the row
			// id.
			final FilterableTreeNode parentNode = (FilterableTreeNode) AppSettings.documentNodeIndex.get(nodeObject.getUniqueId());
			parentNode.insert(documentNode, TreeNodeUtils.insertIndex(parentNode, inputFile.getName(), (short) 30));
			ServiceLocator.getTreeManager();
			TreeNotifier.addNode((short) 10, documentNode);
			AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short) 30, rowId), true);
		}
	}
	
	/**
	 * Accessors for built sub-panels; each returns null until its tab has been built.
	 */
	public SutCoverageTabs getSutCoveragePanel()
	{
		return (sutCoveragePanel);
	}
	
	public RequirementCoveragePanel getRequirementCoveragePanel()
	{
		return (requirementCoveragePanel);
	}
	
	public SpecificationCoverageTabs getSpecificationCoveragePanel()
	{
		return (specificationCoveragePanel);
	}
	
	/**
	 * Unlike the getters around them, these two build a new statistics panel on each call and do
	 * not store it in a field.
	 */
	public RequirementBreakoutPanel buildRequirementStatsPanel()
	{
		return (getRequirementStatsTab(nodeObject));
	}
	
	public StatusPriorityPanel buildSpecificationStatsPanel()
	{
		return (getSpecificationStatsTab(nodeObject));
	}
	
	public TestStatusPanel getTestStatsPanel()
	{
		return (testStatsPanel);
	}
	
	public TestResultsProgressDispPanel getProgressPanel()
	{
		return (progressPanel);
	}
	
	public TestResultsChartPanel2 getHistoryPanel()
	{
		return (historyPanel);
	}
	
	public TestResultsPanel getTestsResultsPanel()
	{
		return (testsResultsPanel);
	}
	
	public TestcasesResultsPanel getTestcasesResultsPanel()
	{
		return (testcasesResultsPanel);
	}
	
	public StepsPanel getStepsResultsPanel()
	{
		return (stepsResultsPanel);
	}
	
	/**
	 *  export the charts of the displayed tabs as images in the given directory
	 */
	@Override
	public Vector parseList(final String directory)
	{
		// Writes JPEG copies of the charts of the sub-panels that exist and returns the files
		// written. A null from saveChartAsJpeg is skipped, so the vector can be shorter than the
		// chart count, and kinds 1, 3, 6, 10, 11 and 12 return it empty. In lazy mode only visited
		// tabs have panels to export.
		final Vector files = new Vector<>();
		switch (nodeType)
		{
			case 2:
			{
				if (qualityPanel != null)
				{
					// Each chart goes through cloneChart before saving and is written at a fixed
					// pixel size, here 918 by 347.
					File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(qualityPanel.getQualityProgressChart().getChart()), directory + File.separator + "quality_progress.jpg", 918, 347);
					if (file != null) { files.add(file); }
				}
				if (sutCoveragePanel != null)
				{
					// The coverage header panels are expected to hold a ChartPanel as first child.
					// File names repeat across folder kinds, but one call only takes one branch;
					// the specification chart is written only when specificationInLifecycleEnabled
					// is set.
					File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) sutCoveragePanel.getRequirementsHeader().getComponent(0)).getChart()), directory + File.separator + "coverage_bar_requirement.jpg", 327, 209);
					if (file != null) { files.add(file); }
					if (AppSettings.applicationConfigBackup.specificationInLifecycleEnabled)
					{
						File file1 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) sutCoveragePanel.getSpecificationsHeader().getComponent(0)).getChart()), directory + File.separator + "coverage_bar_specification.jpg", 327, 209);
						if (file1 != null) { files.add(file1); }
					}
					File file1 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) sutCoveragePanel.getTestsHeader().getComponent(0)).getChart()), directory + File.separator + "coverage_bar_test.jpg", 327, 209);
					if (file1 != null) { files.add(file1); }
				}
				break;
			}
			
			case 4:
			{
				if (requirementCoveragePanel != null)
				{
					File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) requirementCoveragePanel.getSutsHeaderPanel().getComponent(0)).getChart()), directory + File.separator + "coverage_bar_sut.jpg", 327, 209);
					if (file != null) { files.add(file); }
					if (AppSettings.applicationConfigBackup.specificationInLifecycleEnabled)
					{
						File file1 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) requirementCoveragePanel.getSpecificationsHeaderPanel().getComponent(0)).getChart()), directory + File.separator + "coverage_bar_specification.jpg", 327, 209);
						if (file1 != null) { files.add(file1); }
					}
					File file1 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) requirementCoveragePanel.getTestsHeaderPanel().getComponent(0)).getChart()), directory + File.separator + "coverage_bar_test.jpg", 327, 209);
					if (file1 != null) { files.add(file1); }
				}
				if (requirementStatsPanel != null)
				{
					// Requirement statistics export status, priority and risk charts, all at 327
					// by 327.
					File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(requirementStatsPanel.getStatusChart().getChart()), directory + File.separator + "status_requirements.jpg", 327, 327);
					if (file != null) { files.add(file); }
					File file1 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(requirementStatsPanel.getPriorityChart().getChart()), directory + File.separator + "priority_requirements.jpg", 327, 327);
					if (file1 != null) { files.add(file1); }
					File file2 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(requirementStatsPanel.getRiskChart().getChart()), directory + File.separator + "risk_requirements.jpg", 327, 327);
					if (file2 != null) { files.add(file2); }
				}
				break;
			}
			
			case 5:
			{
				if (specificationCoveragePanel != null)
				{
					File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) specificationCoveragePanel.getSutsPanel().getComponent(0)).getChart()), directory + File.separator + "coverage_bar_sut.jpg", 327, 209);
					if (file != null) { files.add(file); }
					File file1 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) specificationCoveragePanel.getRequirementsPanel().getComponent(0)).getChart()), directory + File.separator + "coverage_bar_requirement.jpg", 327, 209);
					if (file1 != null) { files.add(file1); }
					File file2 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) specificationCoveragePanel.getTestsPanel().getComponent(0)).getChart()), directory + File.separator + "coverage_bar_test.jpg", 327, 209);
					if (file2 != null) { files.add(file2); }
				}
				if (specificationStatsPanel != null)
				{
					File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(specificationStatsPanel.getStatusChart().getChart()), directory + File.separator + "status_specifications.jpg", 327, 327);
					if (file != null) { files.add(file); }
					File file1 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(specificationStatsPanel.getPriorityChart().getChart()), directory + File.separator + "priority_specifications.jpg", 327, 327);
					if (file1 != null) { files.add(file1); }
				}
				break;
			}
			
			case 7:
			{
				// The test coverage panel holds SUT, requirement and, with
				// specificationInLifecycleEnabled, specification bar charts.
				if (testCoveragePanel != null)
				{
					File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) testCoveragePanel.getSutPanel().getComponent(0)).getChart()), directory + File.separator + "coverage_bar_sut.jpg", 327, 209);
					if (file != null) { files.add(file); }
					File file1 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) testCoveragePanel.getRequirementPanel().getComponent(0)).getChart()), directory + File.separator + "coverage_bar_requirement.jpg", 327, 209);
					if (file1 != null) { files.add(file1); }
					if (AppSettings.applicationConfigBackup.specificationInLifecycleEnabled)
					{
						File file2 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) testCoveragePanel.getSpecificationPanel().getComponent(0)).getChart()), directory + File.separator + "coverage_bar_specification.jpg", 327, 209);
						if (file2 != null) { files.add(file2); }
					}
				}
				// Test folders export progress and result pie charts through the shared helpers,
				// which check their own panels for null.
				exportProgressCharts(directory, files);
				exportResultsCharts(directory, files);
				if (testStatsPanel != null)
				{
					File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(testStatsPanel.getStatusChart().getChart()), directory + File.separator + "tests_status.jpg", 327, 209);
					if (file != null) { files.add(file); }
					File file1 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(testStatsPanel.getTypeChart().getChart()), directory + File.separator + "tests_type.jpg", 400, 255);
					if (file1 != null) { files.add(file1); }
					File file2 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(testStatsPanel.getReadyForManualRunChart().getChart()), directory + File.separator + "testcases_ready_for_manual_run.jpg", 327, 209);
					if (file2 != null) { files.add(file2); }
					File file3 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(testStatsPanel.getReadyForAutomatedRunChart().getChart()), directory + File.separator + "testcases_ready_for_automated_run.jpg", 327, 209);
					if (file3 != null) { files.add(file3); }
					File file4 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(testStatsPanel.getPriorityChart().getChart()), directory + File.separator + "priority_tests.jpg", 400, 248);
					if (file4 != null) { files.add(file4); }
					File file5 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(testStatsPanel.getTestcaseNumberChart().getChart()), directory + File.separator + "testcase_number_tests.jpg", 400, 248);
					if (file5 != null) { files.add(file5); }
				}
				break;
			}
			
			case 8:
			{
				// Campaign folders export progress, history, result pies and exploratory charts,
				// each group only when its panel exists.
				exportProgressCharts(directory, files);
				if (historyPanel != null)
				{
					File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(historyPanel.getHistoryPerDayChart().getChart()), directory + File.separator + "test_history_per_day.jpg", 918, 248);
					if (file != null) { files.add(file); }
					File file1 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(historyPanel.getHistoryPerSessionChart().getChart()), directory + File.separator + "test_history_per_session.jpg", 918, 248);
					if (file1 != null) { files.add(file1); }
					File file2 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(historyPanel.getAllTestResultsChart().getChart()), directory + File.separator + "all_test_results.jpg", 327, 209);
					if (file2 != null) { files.add(file2); }
					File file3 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(historyPanel.getAllTestcaseResultsChart().getChart()), directory + File.separator + "all_testcase_results.jpg", 327, 209);
					if (file3 != null) { files.add(file3); }
				}
				exportResultsCharts(directory, files);
				if (explorationStatsPanel != null)
				{
					File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(explorationStatsPanel.getTimeSpentChart().getChart()), directory + File.separator + "time_spent_stackchart.jpg", 918, 255);
					if (file != null) { files.add(file); }
					File file1 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(explorationStatsPanel.getDefectsPerSessionChart().getChart()), directory + File.separator + "defects_per_session.jpg", 918, 230);
					if (file1 != null) { files.add(file1); }
					File file2 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(explorationStatsPanel.getSessionsPerSutChart().getChart()), directory + File.separator + "sessions_per_sut.jpg", 918, 230);
					if (file2 != null) { files.add(file2); }
					File file3 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(explorationStatsPanel.getAverageTimeChart().getChart()), directory + File.separator + "time_spent_piechart.jpg", 327, 209);
					if (file3 != null) { files.add(file3); }
					File file4 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(explorationStatsPanel.getDefectsPerTesterChart().getChart()), directory + File.separator + "defects_per_tester.jpg", 327, 209);
					if (file4 != null) { files.add(file4); }
					File file5 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(explorationStatsPanel.getSessionsPerPriorityChart().getChart()), directory + File.separator + "sessions_per_priority.jpg", 327, 209);
					if (file5 != null) { files.add(file5); }
					File file6 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(explorationStatsPanel.getSessionsPerTesterChart().getChart()), directory + File.separator + "sessions_per_tester.jpg", 327, 209);
					if (file6 != null) { files.add(file6); }
				}
				break;
			}
			
			case 9:
			{
				switch (AppSettings.bugTrackingDatabaseTypes[0])
				{
					// Defect type 1 exports the three pie charts; types 3 to 16 add five breakdown
					// charts and the progression charts; type 2 and unknown types export nothing.
					case 1:
					{
						if (defectStatsPanel != null)
						{
							exportDefectPieCharts(directory, files);
						}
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
					case 16:
					{
						if (defectStatsPanel != null)
						{
							exportDefectPieCharts(directory, files);
							File file3 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectStatsPanel.getSeverityPerStatusChart().getChart()), directory + File.separator + "severity_per_status_graph.jpg", 400, 255);
							if (file3 != null) { files.add(file3); }
							File file4 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectStatsPanel.getPriorityPerStatusChart().getChart()), directory + File.separator + "priority_per_status_graph.jpg", 400, 255);
							if (file4 != null) { files.add(file4); }
							File file5 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectStatsPanel.getStatusPerAssigneeChart().getChart()), directory + File.separator + "status_per_assignedto_graph.jpg", 918, 255);
							if (file5 != null) { files.add(file5); }
							File file6 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectStatsPanel.getSeverityPerAssigneeChart().getChart()), directory + File.separator + "severity_per_assignedto_graph.jpg", 918, 255);
							if (file6 != null) { files.add(file6); }
							File file7 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectStatsPanel.getPriorityPerAssigneeChart().getChart()), directory + File.separator + "priority_per_assignedto_graph.jpg", 918, 255);
							if (file7 != null) { files.add(file7); }
						}
						if (defectProgressionPanel != null)
						{
							// each progression chart may be missing: a failing one is just skipped
							try
							{
								File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectProgressionPanel.getActiveStatusChart().getChart()), directory + File.separator + "chart_active_status_graph.jpg", 400, 248);
								if (file != null) { files.add(file); }
							}
							catch (Exception e) { }
							try
							{
								File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectProgressionPanel.getActiveStatusPieChart().getChart()), directory + File.separator + "chart_active_status_piechart.jpg", 327, 209);
								if (file != null) { files.add(file); }
							}
							catch (Exception e) { }
							try
							{
								File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectProgressionPanel.getActiveSeverityChart().getChart()), directory + File.separator + "chart_active_severity_graph.jpg", 400, 248);
								if (file != null) { files.add(file); }
							}
							catch (Exception e) { }
							try
							{
								File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectProgressionPanel.getActiveSeverityPieChart().getChart()), directory + File.separator + "chart_active_severity_piechart.jpg", 327, 209);
								if (file != null) { files.add(file); }
							}
							catch (Exception e) { }
							try
							{
								File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectProgressionPanel.getActivePriorityChart().getChart()), directory + File.separator + "chart_active_priority_graph.jpg", 400, 248);
								if (file != null) { files.add(file); }
							}
							catch (Exception e) { }
							try
							{
								File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectProgressionPanel.getActivePriorityPieChart().getChart()), directory + File.separator + "chart_active_priority_piechart.jpg", 327, 209);
								if (file != null) { files.add(file); }
							}
							catch (Exception e) { }
							try
							{
								File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectProgressionPanel.getAbsoluteRatesChart().getChart()), directory + File.separator + "chart_rates_absolute.jpg", 400, 248);
								if (file != null) { files.add(file); }
							}
							catch (Exception e) { }
							try
							{
								File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectProgressionPanel.getRelativeRatesChart().getChart()), directory + File.separator + "chart_rates_relative.jpg", 400, 248);
								if (file != null) { files.add(file); }
							}
							catch (Exception e) { }
						}
						break;
					}
					
					default:
					{
						break;
					}
				}
				break;
			}
			
			default:
			{
				break;
			}
		}
		return (files);
	}
	
	private void exportProgressCharts(final String directory, final Vector files)
	{
		if (progressPanel != null)
		{
			// Six charts come from progressPanel: tests then testcases, each as counts,
			// percentages and a pie.
			File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(progressPanel.getTestResultsChart().getChart()), directory + File.separator + "test_results.jpg", 400, 248);
			if (file != null) { files.add(file); }
			File file1 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(progressPanel.getTestResultsPercentageChart().getChart()), directory + File.separator + "test_results_percentage.jpg", 400, 227);
			if (file1 != null) { files.add(file1); }
			File file2 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(progressPanel.getTestResultsPieChart().getChart()), directory + File.separator + "test_results_piechart.jpg", 327, 209);
			if (file2 != null) { files.add(file2); }
			File file3 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(progressPanel.getTestcaseResultsChart().getChart()), directory + File.separator + "testcase_results.jpg", 400, 248);
			if (file3 != null) { files.add(file3); }
			File file4 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(progressPanel.getTestcaseResultsPercentageChart().getChart()), directory + File.separator + "testcase_results_percentage.jpg", 400, 227);
			if (file4 != null) { files.add(file4); }
			File file5 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(progressPanel.getTestcaseResultsPieChart().getChart()), directory + File.separator + "testcase_results_piechart.jpg", 327, 209);
			if (file5 != null) { files.add(file5); }
		}
	}
	
	private void exportResultsCharts(final String directory, final Vector files)
	{
		if (testsResultsPanel != null)
		{
			// The pie chart is found as the first child of the panel's first child; when the panel
			// was built with a null result tree that child is not a ChartPanel, and only a trace
			// is written.
			Component component = ((JPanel) testsResultsPanel.getPanel().getComponent(0)).getComponent(0);
			if (component instanceof ChartPanel)
			{
				File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) component).getChart()), directory + File.separator + "results_tests_piechart.jpg", 327, 209);
				if (file != null) { files.add(file); }
			}
			else
			{
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel         ]  ", "chart not constructed so not exported");
			}
		}
		if (testcasesResultsPanel != null)
		{
			Component component = ((JPanel) testcasesResultsPanel.getPanel().getComponent(0)).getComponent(0);
			if (component instanceof ChartPanel)
			{
				File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) component).getChart()), directory + File.separator + "results_testcases_piechart.jpg", 327, 209);
				if (file != null) { files.add(file); }
			}
			else
			{
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel         ]  ", "chart not constructed so not exported");
			}
		}
		if (stepsResultsPanel != null)
		{
			Component component = ((JPanel) stepsResultsPanel.getPanel().getComponent(0)).getComponent(0);
			if (component instanceof ChartPanel)
			{
				File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(((ChartPanel) component).getChart()), directory + File.separator + "results_steps_piechart.jpg", 327, 209);
				if (file != null) { files.add(file); }
			}
			else
			{
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel         ]  ", "chart not constructed so not exported");
			}
		}
	}
	
	private void exportDefectPieCharts(final String directory, final Vector files)
	{
		// Called only after the caller has tested defectStatsPanel for null.
		File file = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectStatsPanel.getStatusChartPanel().getChart()), directory + File.separator + "defects_per_status_piechart.jpg", 327, 209);
		if (file != null) { files.add(file); }
		File file1 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectStatsPanel.getSeverityChartPanel().getChart()), directory + File.separator + "defects_per_severity_piechart.jpg", 327, 209);
		if (file1 != null) { files.add(file1); }
		File file2 = ErrorHandler2.saveChartAsJpeg(ErrorHandler2.cloneChart(defectStatsPanel.getPriorityChartPanel().getChart()), directory + File.separator + "defects_per_priority_piechart.jpg", 327, 209);
		if (file2 != null) { files.add(file2); }
	}
	
	public void refreshAttachmentsPanel()
	{
		// The new panel is built on the calling thread and the tab swap is queued on the Swing
		// event thread through AttachmentsTabRefresher; stateChanged relies on this to fill an
		// Attachments filler.
		attachmentsPanel = createAttachmentsPanel();
		SwingUtilities.invokeLater(new AttachmentsTabRefresher(this));
	}
	
	public void refreshDefectProgressionPanel()
	{
		// The user object of treeTableNode must be a DefectTreeNode; stats are recomputed in the
		// database before the progression panel reads them, and the swap is queued on the event
		// thread.
		DefectTreeNode defectNode = (DefectTreeNode) treeTableNode.getUserObject();
		updateContainerDefectStatsInDatabase(objectName, (short) 3);
		defectProgressionPanel = getDefectProgressionTab(defectNode);
		SwingUtilities.invokeLater(new DefectProgressionTabRefresher(this));
	}
	
	public void refreshProgressPanel(final int index)
	{
		// Campaign folders rebuild progress from campaignSessionIds, others from the test and
		// testcase clauses, each with the given index and its own queued refresher.
		if (nodeType == 8)
		{
			progressPanel = getTestResultsProgressDispPanel(campaignSessionIds, index, true);
			SwingUtilities.invokeLater(new PanelRefresher(this));
		}
		else
		{
			progressPanel = getTestResultsProgressDispPanel(testIdClause(), testcaseIdClause(), index, true);
			SwingUtilities.invokeLater(new TabRefreshTask5(this));
		}
	}
	
	/**
	 *  rebuild the per-session tree keeping only the given sessions (all of them if none given)
	 */
	public void filterSessions(final Vector selectedSessionIds)
	{
		// The tree is always rebuilt from the full session list; only the id-to-name map passed
		// with it is filtered.
		Vector allSessionIds = ServiceLocator.getTreeManager().getCampaignFolderTree(nodeObject.getId());
		// A shallow clone keeps sessionFilterMap complete for the next call, and iterating the
		// original's keys while removing from the clone avoids ConcurrentModificationException.
		// sessionFilterMap must already be set by the Tree View tab, or clone throws
		// NullPointerException. Example: map 11, 12, 13 and selection [12] leave only 12.
		LinkedHashMap filteredMap = (LinkedHashMap) sessionFilterMap.clone();
		if (selectedSessionIds != null && !selectedSessionIds.isEmpty())
		{
			for (Integer sessionId : (Set<Integer>) sessionFilterMap.keySet())
			{
				int intValue = sessionId;
				// contains boxes the int to Integer, so the selection vector must hold Integer
				// values for a match.
				if (!selectedSessionIds.contains(intValue))
				{
					filteredMap.remove(Integer.valueOf(intValue));
				}
			}
			perSessionPanel = getPerSessionResultsTab(allSessionIds, filteredMap, true);
			// An active filter enables the reset button and shows the 'on' filter icons; each call
			// adds a new icon-switching mouse listener to the newly built panel's button.
			perSessionPanel.getTreeFactory().getTreeLayout().getResetFilterButton().setEnabled(true);
			perSessionPanel.getTreeFactory().getTreeLayout().getFilterButton().setIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("FILTERCOLUMNSON_NOFOCUS"));
			perSessionPanel.getTreeFactory().getTreeLayout().getFilterButton()
					.addMouseListener(new ToolbarButtonIconSwitcher(perSessionPanel.getTreeFactory().getTreeLayout().getFilterButton(),
					com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("FILTERCOLUMNSON_NOFOCUS"),
					com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("FILTERCOLUMNSON_FOCUS")));
		}
		else
		{
			// A null or empty selection rebuilds with a full copy of the map, disables reset and
			// shows the 'off' icons.
			perSessionPanel = getPerSessionResultsTab(allSessionIds, filteredMap, true);
			perSessionPanel.getTreeFactory().getTreeLayout().getResetFilterButton().setEnabled(false);
			perSessionPanel.getTreeFactory().getTreeLayout().getFilterButton().setIcon(com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("FILTERCOLUMNSOFF_NOFOCUS"));
			perSessionPanel.getTreeFactory().getTreeLayout().getFilterButton()
					.addMouseListener(new ToolbarButtonIconSwitcher(perSessionPanel.getTreeFactory().getTreeLayout().getFilterButton(),
					com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("FILTERCOLUMNSOFF_NOFOCUS"),
					com.zenrano.xstudio.gui.ElementIconLoader.getPreloadedIcon("FILTERCOLUMNSOFF_FOCUS")));
		}
		// The tab swap itself is queued on the Swing event thread.
		SwingUtilities.invokeLater(new TabSetupRunnable(this));
	}
	
	@Override
	public Node getRootNode()
	{
		// The test attribute, custom-field and defect tables are filled before the results are
		// read, so a caller passing those tables to TestResultsPanel must call this first.
		// Campaign folders read results per campaign session; other folders read them through the
		// test id and test execution clauses.
		retrieveTestListAttributes(testIdClause(), testAttributesById, testAttributesByName, testAttributesByKey);
		retrieveTestListCustomFields(testIdClause(), testCustomFieldsById, testCustomFieldsByName, testCustomFieldsByKey, testCustomFieldsByOwner, testCustomFieldsByType);
		retrieveTestListDefects(testIdClause(), testDefectsById);
		if (nodeType == 8)
		{
			return (CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCampaignTestResultsXml(campaignSessionIds)).getFirstChild());
		}
		return (CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestResultsXml(testIdClause(), testExecIdClause())).getFirstChild());
	}
	
	@Override
	public Node getSourceNode()
	{
		// Fills the testcase custom-field and parameter tables, then reads testcase results per
		// campaign and instance session clause for campaign folders, or per testcase clause
		// otherwise.
		retrieveTestcaseListCustomFields(testcaseTableIdClause(), testcaseCustomFieldsById, testcaseCustomFieldsByName, testcaseCustomFieldsByKey, testcaseCustomFieldsByOwner, testcaseCustomFieldsByType);
		retrieveTestcaseListParams(testcaseIdClause(), testcaseParamsById, testcaseParamsByName, testcaseParamsByKey);
		if (nodeType == 8)
		{
			return (CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCampaignTestcaseResultsXml(campaignSessionIdClause(), instanceSessionIdClause())).getFirstChild());
		}
		return (CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestcaseResultsXml(testcaseIdClause(), testcaseExecIdClause())).getFirstChild());
	}
	
	/**
	 * The letter-named NodeTableSource getters return the live Hashtable fields rather than
	 * copies: W, X and Y give test attributes, Z, A and B testcase parameters, C to G testcase
	 * custom fields, and H test defects.
	 */
	@Override
	public Hashtable getTableW()
	{
		return (testAttributesById);
	}
	
	@Override
	public Hashtable getTableX()
	{
		return (testAttributesByName);
	}
	
	@Override
	public Hashtable getTableY()
	{
		return (testAttributesByKey);
	}
	
	@Override
	public Hashtable getTableZ()
	{
		return (testcaseParamsById);
	}
	
	@Override
	public Hashtable getTableA()
	{
		return (testcaseParamsByName);
	}
	
	@Override
	public Hashtable getTableB()
	{
		return (testcaseParamsByKey);
	}
	
	@Override
	public Hashtable getTableC()
	{
		return (testcaseCustomFieldsById);
	}
	
	@Override
	public Hashtable getTableD()
	{
		return (testcaseCustomFieldsByName);
	}
	
	@Override
	public Hashtable getTableE()
	{
		return (testcaseCustomFieldsByKey);
	}
	
	@Override
	public Hashtable getTableF()
	{
		return (testcaseCustomFieldsByOwner);
	}
	
	@Override
	public Hashtable getTableG()
	{
		return (testcaseCustomFieldsByType);
	}
	
	@Override
	public Hashtable getTableH()
	{
		return (testDefectsById);
	}
	
	public String testIdClause()
	{
		// Each clause builder passes an id vector, a column name and AppSettings.activeTabIndex to
		// splitVectorIntegerToMultipleInClause; the variants differ only in the plain or
		// table-qualified column the reader's query matches, such as test_id versus
		// table_test_exec.test_id.
		return (CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, testIds, "test_id"));
	}
	
	public String testExecIdClause()
	{
		return (CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, testIds, "table_test_exec.test_id"));
	}
	
	public String testcaseIdClause()
	{
		return (CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, testcaseIds, "case_id"));
	}
	
	public String testcaseExecIdClause()
	{
		return (CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, testcaseIds, "table_exec.case_id"));
	}
	
	public String testcaseTableIdClause()
	{
		return (CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, testcaseIds, "table_case.case_id"));
	}
	
	public String campaignSessionIdClause()
	{
		// The three session clauses all read campaignSessionIds; getSourceNode uses the plain and
		// table_instance variants, the History tab the table_sess one.
		return (CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, campaignSessionIds, "campaign_session_id"));
	}
	
	public String instanceSessionIdClause()
	{
		return (CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, campaignSessionIds,
				"table_instance.campaign_session_id"));
	}
	
	public String sessionTableIdClause()
	{
		return (CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, campaignSessionIds, "table_sess.campaign_session_id"));
	}
	
	/**
	 *  remembers the selected tab and, when tabs are loaded lazily, builds the content of a tab on its first selection
	 */
	@Override
	public void stateChanged(final ChangeEvent event)
	{
		// Events come from contentTabs or the current resultsTabs; panes left from earlier
		// createTestResultsPanel calls still have this listener but match neither branch.
		final JTabbedPane source = (JTabbedPane) event.getSource();
		if (source == contentTabs)
		{
			switch (nodeType)
			{
				case 1:
				{
					// Every kind first stores the selected index in its own AppSettings field,
					// which the constructor reads back for the next panel of the same kind.
					AppSettings.enabledUserCountInt = source.getSelectedIndex();
					break;
				}
				
				case 2:
				{
					AppSettings.disabledUserCount = source.getSelectedIndex();
					// In lazy mode a tab whose component is a Box.Filler has not been built yet;
					// it is identified by its localized title and replaced by its real content, so
					// titles must be unique within the pane and equal the terms used in
					// createTabbedPane.
					if (AppSettings.showIcons)
					{
						int selectedIndex = source.getSelectedIndex();
						if (source.getComponentAt(selectedIndex) instanceof Box.Filler)
						{
							String titleAt = source.getTitleAt(selectedIndex);
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + titleAt + "\" loading from " + getClass().getName() + "...");
							// Listeners are detached while the component is swapped and this
							// handler is re-added afterwards, so the swap is done without this
							// method running on it again.
							CUtils.removeAllListeners(source);
							if (titleAt.equals(AppSettings.localization.getTerm("label.Details")))
							{
								source.setComponentAt(selectedIndex, createDetailsForm(nodeObject).getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Quality")))
							{
								source.setComponentAt(selectedIndex, createQualityPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Coverage")))
							{
								sutCoveragePanel = getSutFolderCoverage();
								source.setComponentAt(selectedIndex, sutCoveragePanel.getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Attachments")))
							{
								// For Attachments the filler is not replaced here;
								// refreshAttachmentsPanel builds the panel and queues the swap.
								refreshAttachmentsPanel();
							}
							source.addChangeListener(this);
							printTabbedPanecontent(source);
						}
					}
					break;
				}
				
				case 3:
				{
					// Types 1, 3, 6, 10, 11 and 12 build all their tabs eagerly, so only the index
					// is stored.
					AppSettings.groupCount = source.getSelectedIndex();
					break;
				}
				
				case 4:
				{
					AppSettings.pluginCount = source.getSelectedIndex();
					if (AppSettings.showIcons)
					{
						int selectedIndex = source.getSelectedIndex();
						if (source.getComponentAt(selectedIndex) instanceof Box.Filler)
						{
							String titleAt = source.getTitleAt(selectedIndex);
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + titleAt + "\" loading from " + getClass().getName() + "...");
							CUtils.removeAllListeners(source);
							if (titleAt.equals(AppSettings.localization.getTerm("label.Details")))
							{
								source.setComponentAt(selectedIndex, createDetailsForm(nodeObject).getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Coverage")))
							{
								requirementCoveragePanel = getRequirementFolderCoverage();
								source.setComponentAt(selectedIndex, requirementCoveragePanel.getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Statistics")))
							{
								// Selecting a requirement Statistics filler builds the panel once
								// and stores it for parseList and cleanup.
								requirementStatsPanel = getRequirementStatsTab(nodeObject);
								source.setComponentAt(selectedIndex, requirementStatsPanel.getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Attachments")))
							{
								refreshAttachmentsPanel();
							}
							source.addChangeListener(this);
							printTabbedPanecontent(source);
						}
					}
					break;
				}
				
				case 5:
				{
					AppSettings.reportCount = source.getSelectedIndex();
					if (AppSettings.showIcons)
					{
						int selectedIndex = source.getSelectedIndex();
						if (source.getComponentAt(selectedIndex) instanceof Box.Filler)
						{
							String titleAt = source.getTitleAt(selectedIndex);
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + titleAt + "\" loading from " + getClass().getName() + "...");
							CUtils.removeAllListeners(source);
							if (titleAt.equals(AppSettings.localization.getTerm("label.Details")))
							{
								source.setComponentAt(selectedIndex, createDetailsForm(nodeObject).getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Coverage")))
							{
								specificationCoveragePanel = getSpecificationFolderCoverage();
								source.setComponentAt(selectedIndex, specificationCoveragePanel.getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Statistics")))
							{
								specificationStatsPanel = getSpecificationStatsTab(nodeObject);
								source.setComponentAt(selectedIndex, specificationStatsPanel.getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Attachments")))
							{
								refreshAttachmentsPanel();
							}
							source.addChangeListener(this);
							printTabbedPanecontent(source);
						}
					}
					break;
				}
				
				case 6:
				{
					AppSettings.chartCount = source.getSelectedIndex();
					break;
				}
				
				case 7:
				{
					AppSettings.attachmentCount = source.getSelectedIndex();
					if (AppSettings.showIcons)
					{
						int selectedIndex = source.getSelectedIndex();
						if (source.getComponentAt(selectedIndex) instanceof Box.Filler)
						{
							String titleAt = source.getTitleAt(selectedIndex);
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + titleAt + "\" loading from " + getClass().getName() + "...");
							CUtils.removeAllListeners(source);
							if (titleAt.equals(AppSettings.localization.getTerm("label.Details")))
							{
								source.setComponentAt(selectedIndex, createDetailsForm(nodeObject).getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Coverage")))
							{
								testCoveragePanel = getTestFolderCoverage();
								source.setComponentAt(selectedIndex, testCoveragePanel.getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Results")))
							{
								if (resultsTabShown)
								{
									// createTestResultsPanel builds a new resultsTabs with this
									// listener attached, so its own sub-tabs are then handled by
									// the second branch below.
									source.setComponentAt(selectedIndex, createTestResultsPanel());
								}
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Attachments")))
							{
								refreshAttachmentsPanel();
							}
							source.addChangeListener(this);
							printTabbedPanecontent(source);
						}
					}
					break;
				}
				
				case 8:
				{
					AppSettings.campaignCount = source.getSelectedIndex();
					if (AppSettings.showIcons)
					{
						int selectedIndex = source.getSelectedIndex();
						if (source.getComponentAt(selectedIndex) instanceof Box.Filler)
						{
							String titleAt = source.getTitleAt(selectedIndex);
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + titleAt + "\" loading from " + getClass().getName() + "...");
							CUtils.removeAllListeners(source);
							if (titleAt.equals(AppSettings.localization.getTerm("label.Details")))
							{
								source.setComponentAt(selectedIndex, createDetailsForm(nodeObject).getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Results")))
							{
								if (resultsTabShown)
								{
									source.setComponentAt(selectedIndex, createCampaignResultsPanel());
								}
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Attachments")))
							{
								refreshAttachmentsPanel();
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Exploratory_statistics")))
							{
								// nodeObject is passed as the campaign node; the exploratory panel
								// is built only on the first selection of its filler.
								explorationStatsPanel = createExplorationStatsPanel(nodeObject);
								source.setComponentAt(selectedIndex, explorationStatsPanel.getPanel());
							}
							source.addChangeListener(this);
							printTabbedPanecontent(source);
						}
					}
					break;
				}
				
				case 9:
				{
					AppSettings.datasetCount = source.getSelectedIndex();
					if (AppSettings.showIcons)
					{
						int selectedIndex = source.getSelectedIndex();
						if (source.getComponentAt(selectedIndex) instanceof Box.Filler)
						{
							String titleAt = source.getTitleAt(selectedIndex);
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + titleAt + "\" loading from " + getClass().getName() + "...");
							CUtils.removeAllListeners(source);
							if (titleAt.equals(AppSettings.localization.getTerm("label.Details")))
							{
								source.setComponentAt(selectedIndex, createDetailsForm(nodeObject).getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Statistics")))
							{
								// Only bug-tracking database type 1 creates a Statistics filler,
								// since types 3 to 16 build theirs at once, so this call matches
								// the type 1 tab.
								defectStatsPanel = getDefectStatsTab(nodeObject);
								source.setComponentAt(selectedIndex, defectStatsPanel.getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Attachments")))
							{
								refreshAttachmentsPanel();
							}
							source.addChangeListener(this);
							printTabbedPanecontent(source);
						}
					}
					break;
				}
				
				case 10:
				{
					AppSettings.documentFolderTabIndex = source.getSelectedIndex();
					break;
				}
				
				case 11:
				{
					AppSettings.variableCount = source.getSelectedIndex();
					break;
				}
				
				case 12:
				{
					AppSettings.keywordCount = source.getSelectedIndex();
					break;
				}
				
				default:
				{
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel folder  ]  ", "Cast error...");
					break;
				}
			}
		}
		else if (source == resultsTabs)
		{
			switch (nodeType)
			{
				case 7:
				{
					// Sub-tab indexes are remembered in versionCount for test folders and in
					// scriptCount for campaign folders.
					AppSettings.versionCount = source.getSelectedIndex();
					if (AppSettings.showIcons)
					{
						int selectedIndex = source.getSelectedIndex();
						if (source.getComponentAt(selectedIndex) instanceof Box.Filler)
						{
							String titleAt = source.getTitleAt(selectedIndex);
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + titleAt + "\" loading from " + getClass().getName() + "...");
							CUtils.removeAllListeners(source);
							if (titleAt.equals(AppSettings.localization.getTerm("label.Progress")))
							{
								progressPanel = getTestResultsProgressDispPanel(testIdClause(), testcaseIdClause(), -1, true);
								source.setComponentAt(selectedIndex, progressPanel.getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("element.Tests")))
							{
								Node testCategorizationTreeNode = null;
								// The same size limit as at construction applies; above it the
								// panel gets a null tree.
								if (testIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated())
								{
									testCategorizationTreeNode = getRootNode();
								}
								testsResultsPanel = new TestResultsPanel(this, testCategorizationTreeNode, testAttributesById,
										testAttributesByName, testAttributesByKey, testCustomFieldsById, testCustomFieldsByName, testCustomFieldsByKey,
										testCustomFieldsByOwner, testCustomFieldsByType, testDefectsById);
								source.setComponentAt(selectedIndex, testsResultsPanel.getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("element.Testcases")))
							{
								// The testcase tree is read at most once for the Testcases and
								// Steps sub-tabs; if the first of them was over the limit the node
								// stays null and the second checks the limit again.
								if (cachedTestcaseNode == null && testcaseIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated())
								{
									cachedTestcaseNode = getSourceNode();
								}
								testcasesResultsPanel = new TestcasesResultsPanel(this, cachedTestcaseNode, testcaseCustomFieldsById,
										testcaseCustomFieldsByName, testcaseCustomFieldsByKey, testcaseCustomFieldsByOwner, testcaseCustomFieldsByType,
										testcaseParamsById, testcaseParamsByName, testcaseParamsByKey);
								source.setComponentAt(selectedIndex, testcasesResultsPanel.getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Steps")))
							{
								if (cachedTestcaseNode == null && testcaseIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated())
								{
									cachedTestcaseNode = getSourceNode();
								}
								stepsResultsPanel = new StepsPanel(this, cachedTestcaseNode, testcaseCustomFieldsById,
										testcaseCustomFieldsByName, testcaseCustomFieldsByKey, testcaseCustomFieldsByOwner, testcaseCustomFieldsByType,
										testcaseParamsById, testcaseParamsByName, testcaseParamsByKey);
								source.setComponentAt(selectedIndex, stepsResultsPanel.getPanel());
							}
							source.addChangeListener(this);
							printTabbedPanecontent(source);
						}
					}
					break;
				}
				
				case 8:
				{
					AppSettings.scriptCount = source.getSelectedIndex();
					if (AppSettings.showIcons)
					{
						int selectedIndex = source.getSelectedIndex();
						if (source.getComponentAt(selectedIndex) instanceof Box.Filler)
						{
							String titleAt = source.getTitleAt(selectedIndex);
							CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel         ]  ", "======> \"" + titleAt + "\" loading from " + getClass().getName() + "...");
							CUtils.removeAllListeners(source);
							if (titleAt.equals(AppSettings.localization.getTerm("label.Progress")))
							{
								progressPanel = getTestResultsProgressDispPanel(campaignSessionIds, -1, true);
								source.setComponentAt(selectedIndex, progressPanel.getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.History")))
							{
								historyPanel = getTestResultsStatsDispPanel(sessionTableIdClause());
								source.setComponentAt(selectedIndex, historyPanel.getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Tree_View")))
							{
								// Rebuilding the Tree View resets sessionFilterMap to every
								// session, which drops any earlier filter.
								sessionFilterMap = ErrorHandler2.readIdToNameLinkedFromXml(ServiceLocator.getReader().getSessionNamesXml(CConversionUtils.vectorIntToVectorString(sessionIds)));
								perSessionPanel = getPerSessionResultsTab(sessionIds, sessionFilterMap);
								source.setComponentAt(selectedIndex, perSessionPanel.getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("element.Tests")))
							{
								Node testCategorizationTreeNode = null;
								if (testIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated())
								{
									testCategorizationTreeNode = getRootNode();
								}
								testsResultsPanel = new TestResultsPanel(this, testCategorizationTreeNode, testAttributesById,
										testAttributesByName, testAttributesByKey, testCustomFieldsById, testCustomFieldsByName, testCustomFieldsByKey,
										testCustomFieldsByOwner, testCustomFieldsByType, testDefectsById);
								source.setComponentAt(selectedIndex, testsResultsPanel.getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("element.Testcases")))
							{
								if (cachedTestcaseNode == null && testcaseIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated())
								{
									cachedTestcaseNode = getSourceNode();
								}
								testcasesResultsPanel = new TestcasesResultsPanel(this, cachedTestcaseNode, testcaseCustomFieldsById,
										testcaseCustomFieldsByName, testcaseCustomFieldsByKey, testcaseCustomFieldsByOwner, testcaseCustomFieldsByType,
										testcaseParamsById, testcaseParamsByName, testcaseParamsByKey);
								source.setComponentAt(selectedIndex, testcasesResultsPanel.getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Steps")))
							{
								if (cachedTestcaseNode == null && testcaseIds.size() <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated())
								{
									cachedTestcaseNode = getSourceNode();
								}
								stepsResultsPanel = new StepsPanel(this, cachedTestcaseNode, testcaseCustomFieldsById,
										testcaseCustomFieldsByName, testcaseCustomFieldsByKey, testcaseCustomFieldsByOwner, testcaseCustomFieldsByType,
										testcaseParamsById, testcaseParamsByName, testcaseParamsByKey);
								source.setComponentAt(selectedIndex, stepsResultsPanel.getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Per_session")))
							{
								// The comparison sub-tabs are built from campaignSessionIds on
								// first selection, each once.
								allResultsPanel = getAllResultsTab(campaignSessionIds);
								source.setComponentAt(selectedIndex, allResultsPanel.getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Per_configuration")))
							{
								perConfigurationPanel = getPerConfigurationResultsTab(campaignSessionIds);
								source.setComponentAt(selectedIndex, perConfigurationPanel.getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Per_agent")))
							{
								perAgentPanel = getPerAgentResultsTab(campaignSessionIds);
								source.setComponentAt(selectedIndex, perAgentPanel.getPanel());
							}
							else if (titleAt.equals(AppSettings.localization.getTerm("label.Per_operator")))
							{
								perOperatorPanel = getPerOperatorResultsTab(campaignSessionIds);
								source.setComponentAt(selectedIndex, perOperatorPanel.getPanel());
							}
							source.addChangeListener(this);
							printTabbedPanecontent(source);
						}
					}
					break;
				}
				
				default:
				{
					// Result sub-tabs exist only for test and campaign folders, so any other kind
					// is traced.
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel folder  ]  ", "Cast error...");
					break;
				}
			}
		}
	}
	
	public int getObjectId()
	{
		return (objectId);
	}
	
	public String getObjectName()
	{
		return (objectName);
	}
	
	public FolderDetailPanel getDetailsPanel()
	{
		return (detailsPanel);
	}
	
	public StatChartsPanel getDefectStatsPanel()
	{
		return (defectStatsPanel);
	}
	
	public DefectStatsPanel getDefectProgressionPanel()
	{
		return (defectProgressionPanel);
	}
	
	public ExploratoryChartsPanel getExplorationStatsPanel()
	{
		return (explorationStatsPanel);
	}
	
	@Override
	public void cleanup()
	{
		// Disposes each sub-panel built so far; panels never built, because their tab was lazy,
		// not permitted or not of this kind, are null and skipped.
		if (detailsPanel != null) { detailsPanel.dispose(); }
		if (qualityPanel != null) { qualityPanel.dispose(); }
		if (progressPanel != null) { progressPanel.dispose(); }
		if (testsResultsPanel != null) { testsResultsPanel.dispose(); }
		if (testcasesResultsPanel != null) { testcasesResultsPanel.dispose(); }
		if (stepsResultsPanel != null) { stepsResultsPanel.dispose(); }
		if (perSessionPanel != null) { perSessionPanel.dispose(); }
		if (perConfigurationPanel != null) { perConfigurationPanel.dispose(); }
		if (perAgentPanel != null) { perAgentPanel.dispose(); }
		if (perOperatorPanel != null) { perOperatorPanel.dispose(); }
		if (attachmentsPanel != null) { attachmentsPanel.dispose(); }
		if (defectProgressionPanel != null) { defectProgressionPanel.dispose(); }
		if (explorationStatsPanel != null) { explorationStatsPanel.dispose(); }
		if (requirementStatsPanel != null) { requirementStatsPanel.dispose(); }
		if (specificationStatsPanel != null) { specificationStatsPanel.dispose(); }
		if (testStatsPanel != null) { testStatsPanel.dispose(); }
		if (defectStatsPanel != null) { defectStatsPanel.dispose(); }
		if (sutCoveragePanel != null) { sutCoveragePanel.dispose(); }
		if (requirementCoveragePanel != null) { requirementCoveragePanel.dispose(); }
		if (specificationCoveragePanel != null) { specificationCoveragePanel.dispose(); }
		if (testCoveragePanel != null) { testCoveragePanel.dispose(); }
	}
	
	@Override
	public HashSet getComponentsBeingEdited()
	{
		// The components come from the details form only and are copied into a new set; this needs
		// detailsPanel, which createTabbedPane sets for node types 1 to 12.
		HashSet componentsBeingEdited = new HashSet<>();
		componentsBeingEdited.addAll(detailsPanel.getComponentsBeingEdited());
		return (componentsBeingEdited);
	}
	
	@Override
	public void resetComponentsBeingEdited()
	{
		// Delegates to the details form, the same single source getComponentsBeingEdited reads.
		detailsPanel.resetComponentsBeingEdited();
	}

	/* the tabs of this view the report tracks take their charts from (null while a tab is not built) */

	public TestResultsChartPanel2 getAllResultsReport() {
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

	public ExploratoryChartsPanel getExploratorySessionsReport() {
		return explorationStatsPanel;
	}

	public TestResultsProgressDispPanel getProgressReport() {
		return progressPanel;
	}

	/**
	 * getFolderName and getFolderId return the same values as getObjectName and getObjectId.
	 */
	public String getFolderName() {
		return objectName;
	}

	public int getFolderId() {
		return objectId;
	}
}
