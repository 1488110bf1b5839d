/*
 * Builds the Swing panel for one campaign-session tree node: an optional header bar, a toolbar
 * with a progress bar, and a root tab pane whose tabs appear according to AppSettings.showGrid,
 * permission numbers and a plugin key in AppSettings.pluginVersions. The constructor reads ids and
 * XML from ServiceLocator.getReader(), loads status maps with loadSessionData and
 * loadCampaignData, and then calls buildTabs before buildToolbar. With AppSettings.showIcons set,
 * most tabs start as glue placeholders that stateChanged builds by title when first selected, and
 * each tab pane keeps its selected index in an AppSettings field. The refresh and update methods
 * rebuild single tabs later, and parseList saves the charts already built as JPEG files.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.ui.CProgressUI;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.ReportChartBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The panel registers itself as the ChangeListener of all five tab panes it creates (rootTabs,
 * mainTabs, defectsTabs, overloadingTabs, monitoringTabs), so index memory and lazy tab building
 * all go through stateChanged. Through its interfaces it also supplies list data, node actions and
 * chart export to other panels.
 */
public class SessionResultsPanel
    extends ResultsTabsPanel
    implements ListParser, TreeNodeActions, Refreshable, NodeTableSource, ChangeListener
{
    /**
     * Column layout for the Overloading > Attributes table. As a static final it is built once, at
     * class load: the localized column titles are spliced in and the sizes are scaled with the
     * AppSettings.scaleX current at that moment, so a later change of language or scale does not
     * reach it. The id and testId columns are one unit wide, only the value column has readOnly
     * false, and treeType 7 is the same tree type that createTreeViewPanel copies.
     */
    static final String ATTRIBUTES_PRESENTATION = CStyleUtils.scaleFormSizes (AppSettings.scaleX,
"<Presentation><Type name=\"Attributes\" nodeName=\"object\" detailsEnabled=\"false\"><Column name=\"\"                                                                 preferedSize=\"1\"                      minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"   sourceAttribute=\"id\"        type=\"integer\"></Column><Column name=\"\"                                                                 preferedSize=\"17\"     minimumSize=\"17\"     maximumSize=\"17\"     readOnly=\"true\"   sourceAttribute=\"typeAttr\"  type=\"attribute_type\"></Column><Column name=\""
+ AppSettings.localization.getTerm ("element.Attribute")
+ "\" preferedSize=\"150\"                    minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"true\"   sourceAttribute=\"name\"      type=\"string\"></Column><Column name=\"\"                                                                 preferedSize=\"1\"                      minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"   sourceAttribute=\"testId\"    type=\"integer\"></Column><Column name=\""
+ AppSettings.localization.getTerm ("label.Path")
+ "\" preferedSize=\"170\"                    minimumSize=\"50\"                     maximumSize=\"1000\"                   readOnly=\"true\"   sourceAttribute=\"testPath\"  type=\"string\"></Column><Column name=\""
+ AppSettings.localization.getTerm ("label.Name")
+ "\" preferedSize=\"100\"                    minimumSize=\"50\"                     maximumSize=\"1000\"                   readOnly=\"true\"   sourceAttribute=\"testName\"  type=\"anchor\"   uniqueIdAttribute=\"testUniqueId\"  treeType= \"" + 7 + "\"></Column><Column name=\""
+ AppSettings.localization.getTerm ("label.Value")
+ "\" preferedSize=\"200\"                    minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"false\"  sourceAttribute=\"value\"     type=\"attribute_typed_value\"></Column></Type></Presentation>"
    );
    /**
     * Column layout for the Overloading > Params table, also fixed at class load. It has two
     * editable columns: the boolean select column, with a minimum size of 22, and the typed value
     * column. createParamsPanel sets both attributes on the params that the session already uses.
     */
    static final String PARAMS_PRESENTATION = CStyleUtils.scaleFormSizes (AppSettings.scaleX,
"<Presentation><Type name=\"Params\" nodeName=\"object\" detailsEnabled=\"false\"><Column name=\"\"                                                                 preferedSize=\"1\"                      minimumSize=\"1\"                      maximumSize=\"1\"                      readOnly=\"true\"   sourceAttribute=\"id\"        type=\"integer\"></Column><Column name=\"\"                                                                 preferedSize=\"17\"     minimumSize=\"17\"     maximumSize=\"17\"     readOnly=\"true\"   sourceAttribute=\"typeAttr\"  type=\"param_type\"></Column><Column name=\""
+ AppSettings.localization.getTerm ("label.Param")
+ "\" preferedSize=\"150\"                    minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"true\"   sourceAttribute=\"name\"      type=\"string\"></Column><Column name=\""
+ AppSettings.localization.getTerm ("label.Enabled")
+ "\" preferedSize=\"70\"                     minimumSize=\"" + 22
+ "\" maximumSize=\"70\"                     readOnly=\"false\"  sourceAttribute=\"select\"    type=\"boolean\"></Column><Column name=\""
+ AppSettings.localization.getTerm ("label.Value")
+ "\" preferedSize=\"200\"                    minimumSize=\"10\"                     maximumSize=\"1000\"                   readOnly=\"false\"  sourceAttribute=\"value\"     type=\"param_typed_value\"></Column></Type></Presentation>"
    );

    private JPanel toolbarPanel;
    private JProgressBar progressBar;
    /**
     * Set only by createTreeViewPanel, so it stays null until the Tree View sub-tab is built
     * (showGrid and permission 723). getTreeView and getSelectedTreeObjects rebuild the results
     * tab when they find it null.
     */
    SessionDisplayPanel2 treeView;

    /**
     * The CampaignNode user object of the tree node passed to the constructor. Its id, name,
     * status, progress counts and its lock, freeze and sign flags drive the toolbar and most of
     * the reader calls.
     */
    public final CampaignNode nodeInfo;
    private final int sessionId;
    private final String sessionName;
    private final int testCount;
    /**
     * Type of the parent tree node. Only types 8 and 25 resolve parentId, grandParentId and
     * hasMonitoringAgent in the constructor.
     */
    private final short parentType;
    /**
     * Stays null unless parentType is 8 or 25.
     */
    private String grandParentId;
    /**
     * Holds "-1" unless parentType is 8 or 25. It is the key for the campaign tests, testcases,
     * categories, attributes and tree that this panel reads.
     */
    private String parentId;
    /**
     * Holds the value that getSessionSutId returns, despite the field's name. It keys the SUT test
     * and testcase queries and the missing counts, and createSutPanel parses it as an int.
     */
    private final String campaignId;
    /**
     * Holds the value of getSessionOperator. createOperatorPanel parses it with Integer.parseInt,
     * so it must be numeric whenever that tab is built.
     */
    private final String campaignType;
    /**
     * Root of the session-agents XML. reloadAgents and updateAgentsTab replace it, and
     * createTreeViewPanel and createAgentsTab pass it on.
     */
    private Node sessionNode;
    /**
     * campaignNode is the root of the session's CC-email XML, which goes to createCcEmailsPanel.
     * testsNode is the root of the session-assets XML, which goes to createAssetsPanel. Both are
     * read once in the constructor.
     */
    private final Node campaignNode, testsNode;
    /**
     * Set only when createMonitoringAgentPanel runs; null before that.
     */
    private String monitoringAgentId;
    /**
     * Root of the monitored-servers XML, set by createMonitoredServersPanel. getAgentNode and
     * getMonitoredServersNode both return this same field.
     */
    private Node agentNode;
    /**
     * Configuration of the session's monitored feature. It is set only when
     * createMonitoredFeaturesPanel finds at least one configuration, and stays null otherwise.
     */
    private Configuration treeNodeInfo;
    private final String sessionType;

    private SessionDetailPanel2        detailsPanel;
    JTabbedPane                      mainTabs;
    private JPanel                     treeViewPanel;
    private RequirementsResultsPanel   requirementsPanel4;
    private TestResultsChartPanel      specificationsPanel3;
    private TestsResultsPanel          testsPanel3;
    private TestcasesResultsPanel      testcasesPanel;
    private StepsPanel           stepsPanel;
    private ListDisplayPanel2          defectsListPanel;
    private UserSelectionPanel       operatorPanel;
    AgentDispatchPanel               agentsPanel;
    SutDispatchPanel                 sutPanel;
    JPanel                             configurationPanel;
    private SessionAssetsPanel         assetsPanel;
    private DispSessionAgentPanel    monitoringAgentPanel;
    private SessionDisplayPanel3     monitoredServersPanel;
    private JPanel                     monitoredFeaturesPanel;
    JPanel                             attachmentsPanel;
    private CcEmailsForm             ccEmailsPanel;
    private JTabbedPane                defectsTabs;
    private StatChartsPanel            defectStatsPanel;
    private JPanel                     attachmentsContainer;
    DiscussionPanel                  discussionPanel;
    final JTabbedPane                rootTabs;
    private JPanel                     statisticsPanel;
    private JTabbedPane                overloadingTabs, monitoringTabs;
    /**
     * Set to true only when the campaign monitoring flag for parentId reads "1", and only on the
     * parentType 8 and 25 paths.
     */
    private boolean                    hasMonitoringAgent;
    /**
     * agentList and configurationList are null until createAgentsPanel builds them. The lazy
     * getters build them on demand through updateConfigurationTab.
     */
    private Vector                     agentList, configurationList, agentDetailsList;
    /**
     * Both flags are false until createAgentsPanel computes them from the category jar names.
     * buildToolbar reads allManualJars.
     */
    public boolean allManualJars, allTabularJars;
    /**
     * Read from the session options XML in createAgentsPanel and handed to ConfigurationPanel.
     */
    private int onParentFailed, onParentUnknown;
    /**
     * The four ring charts that createStatisticsPanel builds. Each stays null until the Statistics
     * sub-tab is built, and parseList skips the null ones.
     */
    private ChartPanel testsResultsChart, testcasesResultsChart, testsCoverageChart,
                       testcasesCoverageChart;
    /**
     * sessionObjects holds the ids of the SUT's tests. sessionTests maps a test id to its status
     * in this session's results. sessionMissingCount is a numeric string that
     * createStatisticsPanel parses. loadSessionData refreshes all three.
     */
    private Vector sessionObjects;
    private HashMap sessionTests;
    private String sessionMissingCount;
    /**
     * Testcase-level counterparts of the three session fields above, refreshed by
     * loadCampaignData.
     */
    private Vector campaignObjects;
    private HashMap campaignTestcases;
    private String campaignMissingCount;
//                      TREE SELECTIONS
    String treeSelectedName;
    /**
     * Written by refreshTreeSelection, which captures the current selection so that it can be
     * passed to refreshTreeAt.
     */
    FilterableTreeNode treeSelectedNode;
    String treeSelectedPath;
    FilterableTreeNode selectedNode;
    FilterableTreeNode selectedChildNode;
    int treeRowIndex, treeColumnIndex;
//
    Hashtable testAttributesById = new Hashtable (),
              testAttributesByName = new Hashtable (),
              testAttributesByPath = new Hashtable (),
              testCustomFieldsA  = new Hashtable (),
              testCustomFieldsB  = new Hashtable (),
              testCustomFieldsC  = new Hashtable (),
              testCustomFieldsD  = new Hashtable (),
              testCustomFieldsE  = new Hashtable (),
              testDefects        = new Hashtable ();
    /**
     * These testcase tables, like the test tables just above, are created once and the same
     * instances are passed to the retrieve* calls in loadTestList and loadTestcaseList, to the
     * results panels and to the getTable* methods. Code that replaces a field with a new Hashtable
     * would break that sharing.
     */
    Hashtable testcaseCustomFieldsA = new Hashtable (),
              testcaseCustomFieldsB = new Hashtable (),
              testcaseCustomFieldsC = new Hashtable (),
              testcaseCustomFieldsD = new Hashtable (),
              testcaseCustomFieldsE = new Hashtable (),
              testcaseParamsA       = new Hashtable (),
              testcaseParamsB       = new Hashtable (),
              testcaseParamsC       = new Hashtable ();
    /**
     * Integer ids of the campaign's (parentId's) tests and testcases. Their sizes are compared
     * with getMaxResultsItemsAutoGenerated before the lists load, and they feed the not-linked and
     * overall counts in createStatisticsPanel.
     */
    Vector testObjects, testcaseObjects;
    boolean hasResults = false,
            hasDiscussion = false;
    /**
     * One testcase list node shared by the Testcases and Steps panels. stateChanged loads it only
     * while it is still null, so the second of those tabs reuses the first one's list.
     */
    Node testcaseListNode = null;
    boolean isEditable = false;
    /**
     * Kept only for callers: this class reads and writes them solely through getLastFilter,
     * getLastSort and their setters.
     */
    String lastFilter = "", lastSort = "";
    boolean fullyLoaded = false;
    /**
     * These are separate from agentList and configurationList, which createAgentsPanel fills. In
     * this class the two are used only through getAgentsList, getConfigurations and their setters.
     */
    Vector agentsList = new Vector (), configurations = new Vector ();

    /**
     * Everything is read eagerly and in an order that matters: parentId and campaignId must be set
     * before loadSessionData and loadCampaignData, and buildTabs must run before buildToolbar.
     */
    public SessionResultsPanel (FilterableTreeNode node)
    {
        super (node);
        nodeInfo     = (CampaignNode)node.getUserObject ();
        sessionId    = nodeInfo.getId ();
        sessionName  = nodeInfo.getName ();
        // The operator value is stored as a string and converted only when the Operator tab is
        // built.
        campaignType = ServiceLocator.getReader ().getSessionOperator ("" + sessionId);
        // getNbInstances must return a numeric string, or Integer.parseInt throws
        // NumberFormatException and the panel is never built. testCount later multiplies every
        // statistics total.
        testCount    = Integer.parseInt (ServiceLocator.getReader ().getNbInstances ("" + sessionId));
        // The node must have a parent whose user object is a CampaignNode. These casts throw
        // ClassCastException otherwise.
        FilterableTreeNode parent = (FilterableTreeNode)node.getParent ();
        CampaignNode userObject = (CampaignNode)parent.getUserObject ();
        parentType   = userObject.getType ();
        // Default for every parent type other than 8 and 25. grandParentId then stays null and
        // hasMonitoringAgent stays false.
        parentId = "-1";
        // Type 8: the parent's own id becomes parentId and the grandparent's id becomes
        // grandParentId.
        if (parentType == 8)
        {
            parentId = "" + userObject.getId ();
            CampaignNode campaignInfo = (CampaignNode)((FilterableTreeNode)parent.getParent ()).getUserObject ();
            grandParentId = "" + campaignInfo.getId ();
            hasMonitoringAgent = ServiceLocator.getReader ().getCampaignMonitoringFlag (parentId).equals ("1");
        }
        else if (parentType == 25)
        {
          // Type 25 sits one level lower: the grandparent's id becomes parentId and the
          // great-grandparent's id becomes grandParentId.
          FilterableTreeNode parent2 = (FilterableTreeNode)parent.getParent ();
          CampaignNode userObject2 = (CampaignNode)parent2.getUserObject ();
          parentId = "" + userObject2.getId ();
          CampaignNode campaignInfo = (CampaignNode)((FilterableTreeNode)parent2.getParent ()).getUserObject ();
          grandParentId = "" + campaignInfo.getId ();
          hasMonitoringAgent = ServiceLocator.getReader ().getCampaignMonitoringFlag (parentId).equals ("1");
        }
        // Both id lists are read under parentId, so with the default "-1" they come from whatever
        // the reader returns for that key.
        testObjects = ErrorHandler2.collectIntIds (CXmlDocumentFactory.getNodeObjListFromXPath (CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getCampaignTests ("" + parentId)), "//object"));
        testcaseObjects = ErrorHandler2.collectIntIds (CXmlDocumentFactory.getNodeObjListFromXPath (CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getCampaignTestcases ("" + parentId)), "//object"));
//
        sessionNode   = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getSessionAgents ("" + sessionId)).getFirstChild ();
        // The session type is read once here and passed to AgentDispatchPanel in createAgentsTab.
        sessionType   = ServiceLocator.getReader ().getSessionType ("" + sessionId);
        campaignNode  = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getSessionCcEmails ("" + sessionId)).getFirstChild ();
        testsNode     = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getSessionAssets ("" + sessionId)).getFirstChild ();
        // campaignId has to be assigned before the loads below, because loadSessionData and
        // loadCampaignData pass it to the SUT queries and the missing-count queries.
        campaignId    = ServiceLocator.getReader ().getSessionSutId ("" + sessionId);
//
        loadSessionData ();
        loadCampaignData ();
//
        core = new JPanel ();
        core.setLayout (new BorderLayout ());
        core.setBorder (AppSettings.headerBorder);
        // The header bar exists only under showGrid, and the later core.add of its label is
        // guarded the same way.
        if (AppSettings.showGrid) panelHeaderbar = new HeaderBar (nodeInfo);
        // buildTabs runs first. Under permission 725 it calls createAgentsPanel, which sets
        // allManualJars. buildToolbar then reads that flag for slot 16 flag 64 and for the rerun
        // enablement in status 4; when that tab is not built, the flag stays false.
        rootTabs = buildTabs (node);
        buildToolbar (node);
//
        InfoLabel infoLabel = null;
        // infoLabel is created only under showGrid, and the block below reads it only under the
        // same condition, so it is never dereferenced while null.
        if (AppSettings.showGrid) infoLabel = new InfoLabel (AppSettings.pluginVersions.get ("ZENRANO_ALM") == null, AppSettings.localization.getTerm ("ads.info.residual_campaign", AppSettings.buildCodeOne));
//
        JPanel topPanel = new JPanel (new BorderLayout ());
        // The toolbar and an optional info label go in the north of topPanel, rootTabs fills the
        // centre, and the header bar sits above both in core.
        if (AppSettings.showGrid)
        {
            topPanel.add (toolbarPanel, BorderLayout.NORTH);
            if (infoLabel.isShown ()) topPanel.add (infoLabel.getLabel (), BorderLayout.CENTER);
        }
        JPanel contentPanel = new JPanel (new BorderLayout ());
        contentPanel.add (topPanel, BorderLayout.NORTH);
        contentPanel.add (rootTabs, BorderLayout.CENTER);
        if (AppSettings.showGrid) core.add (panelHeaderbar.getLabel (), BorderLayout.NORTH);
        core.add (contentPanel, BorderLayout.CENTER);
//
        rootTabs.addChangeListener (this);
        // The listener is already attached, so a restored index that differs from the current one
        // fires stateChanged and, with showIcons, builds that tab. An index out of range for this
        // panel's tab count makes setSelectedIndex throw IndexOutOfBoundsException, which is
        // ignored, and the default tab stays selected.
        try
        {
            rootTabs.setSelectedIndex (AppSettings.spareIndexBE);
        }
        catch (Exception e)
        {
            // do nothing...
        }
    }

    /**
     * Returns at once without showGrid, leaving toolbarPanel and progressBar null. The constructor
     * reads toolbarPanel only under showGrid.
     */
    private void buildToolbar (FilterableTreeNode node)
    {
        if (! AppSettings.showGrid) return;
//
        progressBar = new JProgressBar (0, 100);
        // The progress UI takes the row colour that TreeRowPainter gives for a null, unselected
        // row, so the bar's look matches that tree row style.
        progressBar.setUI (new CProgressUI (TreeRowPainter.rowColor (null, false, false)));
        progressBar.setStringPainted (true);
        progressBar.setVisible (true);
        progressBar.setBorderPainted (false);
        progressBar.setBackground (IConstantsStyle.COLOR_WHITE);
        progressBar.setForeground (IConstantsStyle.COLOR_BARCHART_PROGRESS_GOOD);
        // progress, executed and total come from nodeInfo. The chain below picks the bar text,
        // with the executed == 0 case tested first.
        int progress = nodeInfo.getProgress ();
        int executed = nodeInfo.getInProgressCount ();
        int total = nodeInfo.getTotalCount ();
        progressBar.setValue (nodeInfo.getProgress ());
        // Traced cases: executed 0 shows the none-executed text even when progress is 100.
        // Progress 100 with total 5 gives the all-executed text with 5, and with total 1 gives the
        // singular text. Executed 1 with progress 40 and total 3 gives the one-of-3 text. Executed
        // 2 with total 5 falls through to the some-executed text with 2 and 5.
        if (executed == 0)
        {
          progressBar.setString (AppSettings.localization.getTerm ("thread.message.No_testcase_executed"));
        }
        else if ((progress == 100) && (total > 1))
        {
          progressBar.setString (AppSettings.localization.getTerm ("thread.message.All_testcases_executed", "" + total));
        }
        else if ((progress == 100) && (total == 1))
        {
          progressBar.setString (AppSettings.localization.getTerm ("thread.message.The_testcase_executed"));
        }
        else if (executed == 1)
        {
          progressBar.setString (AppSettings.localization.getTerm ("thread.message.One_testcase_executed", "" + total));
        }
        else
        {
          progressBar.setString (AppSettings.localization.getTerm ("thread.message.Some_testcases_executed", "" + executed, "" + total));
        }
        // Twenty-five slots, each a sum of flag values handed to FilterPanel, which decides from
        // them which controls to create. The values added are distinct powers of two within a
        // slot, so a sum equals their bitwise OR. For example, parentType 8, permission 720 and
        // the plugin key give slot 13 = 64 + 16384 + 32768 = 49216.
        long [] actions = new long [25];
        // Slot 23 is driven by the node's lock, freeze and sign state together with permissions
        // 736, 748 and 1500. For example, an unlocked, frozen session with both 736 and 748 gets 1
        // + 4, then + 2, and the |= 4 leaves the value at 7.
        if (AppSettings.hasPermission (736) && (! nodeInfo.isLocked ()))
        {
            actions [23] += 1L;
            actions [23] += 4L;
        }
        if (AppSettings.hasPermission (748) && nodeInfo.isFrozen ())
        {
            actions [23] += 2L;
            actions [23] |= 4L;
        }
        if (AppSettings.hasPermission (1500) && nodeInfo.isSigned ())
        {
            actions [23] += 8L;
        }
        // A locked session gets a reduced set: slot 13 under 720, the export flag in slot 7, only
        // flag 128 in slot 16 under 721, and slot 20 under 901. The unlocked branch below adds
        // more flags to slot 16 and sets slots 9, 0 and 24.
        if (nodeInfo.isLocked ())
        {
            if (AppSettings.hasPermission (720))
            {
                // Flag 64 in slot 13 is added only when the parent node is of type 8, in both
                // branches.
                if (parentType == 8) actions [13] += 64L;
                actions [13] += 16384L;
                if (AppContext.pluginVersions.get ("ZENRANO_ALM") != null)
                {
                    actions [13] += 32768L;
                }
            }
            if (AppSettings.hasPermission (773))
            {
            }
            // The slot 7 export flag depends on a configuration switch, not on a permission, and
            // it is added the same way whether or not the session is locked.
            if (AppSettings.applicationConfigBackup.isBatchFailedTestXmlExportEnabled ())
            {
              actions [7] += 16L;
            }
            if (AppSettings.hasPermission (721))
            {
                actions [16] += 128L;
            }
            if (AppSettings.hasPermission (901))
            {
              actions [20] += 1L;
            }
        }
        else
        {
            // In the unlocked branch, permission 720 also adds flag 256 to slot 16.
            if (AppSettings.hasPermission (720))
            {
                if (parentType == 8) actions [13] += 64L;
                actions [13] += 16384L;
                if (AppSettings.pluginVersions.get ("ZENRANO_ALM") != null)
                {
                    actions [13] += 32768L;
                }
                actions [16] += 256L;
            }
//
            if (AppSettings.hasPermission (773))
            {
                // Slot 9 is set only for unlocked sessions that have permission 773.
                actions [9] += 8192L;
            }
            if (AppSettings.applicationConfigBackup.isBatchFailedTestXmlExportEnabled ())
            {
              actions [7] += 16L;
            }
//
            if (AppSettings.hasPermission (721))
            {
                actions [16] += 1L;
                actions [16] += 2L;
                actions [16] += 8L;
                actions [16] += 4L;
                // Flag 64 is added only when at least one category jar is outside the manual set,
                // as computed by createAgentsPanel. With 720 and 721 and allManualJars false, slot
                // 16 sums to 256+1+2+8+4+64+32+128 = 495; with allManualJars true it sums to 431.
                if (allManualJars == false)
                {
                    actions [16] += 64L;
                }
                actions [16] += 32L;
                actions [16] += 128L;
                // the results tree's "create defects" key and selected-only toggle, which the monitor resets when a run starts
                actions [0] += 4096L;
                actions [24] += 1L;
            }
//
            if (AppSettings.hasPermission (901))
            {
              actions [20] += 1L;
            }
        }
//
        panelToolbar = new FilterPanel (this, actions);
//
        if (AppSettings.hasPermission (721))
        {
            // Control enablement follows nodeInfo.getStatus(), and only with permission 721. Any
            // control FilterPanel did not create comes back null, hence each null check. A status
            // outside 1 to 5 leaves FilterPanel's defaults unchanged.
            switch (nodeInfo.getStatus ())
            {
                // Status 1: the start and start-selection controls are on, manual rerun is on when
                // the plugin key and permission 734 are present, and pause, stop and messages are
                // off.
                case 1:
                    if (panelToolbar.getStartButton () != null) panelToolbar.getStartButton ().setEnabled (true);
                    if (panelToolbar.getStartMenuItem () != null) panelToolbar.getStartMenuItem ().setEnabled (true);
                    if (panelToolbar.getStartSelectionButton () != null) panelToolbar.getStartSelectionButton ().setEnabled (true);
                    if (panelToolbar.getStartSelectionMenuItem () != null) panelToolbar.getStartSelectionMenuItem ().setEnabled (true);
                    if ((AppSettings.pluginVersions.get ("ZENRANO_ALM") != null) && AppSettings.hasPermission (734))
                    {
                        if (panelToolbar.getManualRerunButton () != null) panelToolbar.getManualRerunButton ().setEnabled (true);
                        if (panelToolbar.getManualRerunMenuItem () != null) panelToolbar.getManualRerunMenuItem ().setEnabled (true);
                    }
//
                    if (panelToolbar.getPauseButton () != null) panelToolbar.getPauseButton ().setEnabled (false);
                    if (panelToolbar.getPauseMenuItem () != null) panelToolbar.getPauseMenuItem ().setEnabled (false);
                    if (panelToolbar.getStopButton () != null) panelToolbar.getStopButton ().setEnabled (false);
                    if (panelToolbar.getStopMenuItem () != null) panelToolbar.getStopMenuItem ().setEnabled (false);
                    if (AppSettings.hasPermission (901) && panelToolbar.getMessagesButton () != null) panelToolbar.getMessagesButton ().setEnabled (false);
                    break;
                // Status 2 is the reverse of status 1: the start, start-selection and manual-rerun
                // controls are off, and pause and stop are on. Messages stay off.
                case 2:
                    if (panelToolbar.getStartButton () != null) panelToolbar.getStartButton ().setEnabled (false);
                    if (panelToolbar.getStartMenuItem () != null) panelToolbar.getStartMenuItem ().setEnabled (false);
                    if (panelToolbar.getStartSelectionButton () != null) panelToolbar.getStartSelectionButton ().setEnabled (false);
                    if (panelToolbar.getStartSelectionMenuItem () != null) panelToolbar.getStartSelectionMenuItem ().setEnabled (false);
                    if ((AppSettings.pluginVersions.get ("ZENRANO_ALM") != null) && AppSettings.hasPermission (734))
                    {
                        if (panelToolbar.getManualRerunButton () != null) panelToolbar.getManualRerunButton ().setEnabled (false);
                        if (panelToolbar.getManualRerunMenuItem () != null) panelToolbar.getManualRerunMenuItem ().setEnabled (false);
                    }
//
                    if (panelToolbar.getPauseButton () != null) panelToolbar.getPauseButton ().setEnabled (true);
                    if (panelToolbar.getPauseMenuItem () != null) panelToolbar.getPauseMenuItem ().setEnabled (true);
                    if (panelToolbar.getStopButton () != null) panelToolbar.getStopButton ().setEnabled (true);
                    if (panelToolbar.getStopMenuItem () != null) panelToolbar.getStopMenuItem ().setEnabled (true);
                    if (AppSettings.hasPermission (901) && panelToolbar.getMessagesButton () != null) panelToolbar.getMessagesButton ().setEnabled (false);
                    break;
                // Status 3 matches status 1 except that the manual-rerun controls are turned off.
                case 3:
                    if (panelToolbar.getStartButton () != null) panelToolbar.getStartButton ().setEnabled (true);
                    if (panelToolbar.getStartMenuItem () != null) panelToolbar.getStartMenuItem ().setEnabled (true);
                    if (panelToolbar.getStartSelectionButton () != null) panelToolbar.getStartSelectionButton ().setEnabled (true);
                    if (panelToolbar.getStartSelectionMenuItem () != null) panelToolbar.getStartSelectionMenuItem ().setEnabled (true);
                    if ((AppSettings.pluginVersions.get ("ZENRANO_ALM") != null) && AppSettings.hasPermission (734))
                    {
                        if (panelToolbar.getManualRerunButton () != null) panelToolbar.getManualRerunButton ().setEnabled (false);
                        if (panelToolbar.getManualRerunMenuItem () != null) panelToolbar.getManualRerunMenuItem ().setEnabled (false);
                    }
//
                    if (panelToolbar.getPauseButton () != null) panelToolbar.getPauseButton ().setEnabled (false);
                    if (panelToolbar.getPauseMenuItem () != null) panelToolbar.getPauseMenuItem ().setEnabled (false);
                    if (panelToolbar.getStopButton () != null) panelToolbar.getStopButton ().setEnabled (false);
                    if (panelToolbar.getStopMenuItem () != null) panelToolbar.getStopMenuItem ().setEnabled (false);
                    if (AppSettings.hasPermission (901) && panelToolbar.getMessagesButton () != null) panelToolbar.getMessagesButton ().setEnabled (false);
                    break;
                // Status 4: the start controls follow isManualSessionRerunAuthorized when every
                // category jar is a manual one, and isSessionRerunAuthorized otherwise. Manual
                // rerun needs both all-manual jars and manual-rerun authorization. This is the
                // only status that enables the messages button.
                case 4:
                    if (panelToolbar.getStartButton () != null) panelToolbar.getStartButton ().setEnabled ((allManualJars == true) ? AppSettings.applicationConfigBackup.isManualSessionRerunAuthorized () : AppSettings.applicationConfigBackup.isSessionRerunAuthorized ());
                    if (panelToolbar.getStartMenuItem () != null) panelToolbar.getStartMenuItem ().setEnabled ((allManualJars == true) ? AppSettings.applicationConfigBackup.isManualSessionRerunAuthorized () : AppSettings.applicationConfigBackup.isSessionRerunAuthorized ());
                    if (panelToolbar.getStartSelectionButton () != null) panelToolbar.getStartSelectionButton ().setEnabled ((allManualJars == true) ? AppSettings.applicationConfigBackup.isManualSessionRerunAuthorized () : AppSettings.applicationConfigBackup.isSessionRerunAuthorized ());
                    if (panelToolbar.getStartSelectionMenuItem () != null) panelToolbar.getStartSelectionMenuItem ().setEnabled ((allManualJars == true) ? AppSettings.applicationConfigBackup.isManualSessionRerunAuthorized () : AppSettings.applicationConfigBackup.isSessionRerunAuthorized ());
                    if ((AppSettings.pluginVersions.get ("ZENRANO_ALM") != null) && AppSettings.hasPermission (734))
                    {
                        if (panelToolbar.getManualRerunButton () != null) panelToolbar.getManualRerunButton ().setEnabled ((allManualJars == true) && AppSettings.applicationConfigBackup.isManualSessionRerunAuthorized ());
                        if (panelToolbar.getManualRerunMenuItem () != null) panelToolbar.getManualRerunMenuItem ().setEnabled ((allManualJars == true) && AppSettings.applicationConfigBackup.isManualSessionRerunAuthorized ());
                    }
//
                    if (panelToolbar.getPauseButton () != null) panelToolbar.getPauseButton ().setEnabled (false);
                    if (panelToolbar.getPauseMenuItem () != null) panelToolbar.getPauseMenuItem ().setEnabled (false);
                    if (panelToolbar.getStopButton () != null) panelToolbar.getStopButton ().setEnabled (false);
                    if (panelToolbar.getStopMenuItem () != null) panelToolbar.getStopMenuItem ().setEnabled (false);
                    if (AppSettings.hasPermission (901) && panelToolbar.getMessagesButton () != null) panelToolbar.getMessagesButton ().setEnabled (true);
                    break;
                // Status 5: of the run controls, only stop and its menu item are enabled.
                case 5:
                    if (panelToolbar.getStartButton () != null) panelToolbar.getStartButton ().setEnabled (false);
                    if (panelToolbar.getStartMenuItem () != null) panelToolbar.getStartMenuItem ().setEnabled (false);
                    if (panelToolbar.getStartSelectionButton () != null) panelToolbar.getStartSelectionButton ().setEnabled (false);
                    if (panelToolbar.getStartSelectionMenuItem () != null) panelToolbar.getStartSelectionMenuItem ().setEnabled (false);
                    if ((AppSettings.pluginVersions.get ("ZENRANO_ALM") != null) && AppSettings.hasPermission (734))
                    {
                        if (panelToolbar.getManualRerunButton () != null) panelToolbar.getManualRerunButton ().setEnabled (false);
                        if (panelToolbar.getManualRerunMenuItem () != null) panelToolbar.getManualRerunMenuItem ().setEnabled (false);
                    }
//
                    if (panelToolbar.getPauseButton () != null) panelToolbar.getPauseButton ().setEnabled (false);
                    if (panelToolbar.getPauseMenuItem () != null) panelToolbar.getPauseMenuItem ().setEnabled (false);
                    if (panelToolbar.getStopButton () != null) panelToolbar.getStopButton ().setEnabled (true);
                    if (panelToolbar.getStopMenuItem () != null) panelToolbar.getStopMenuItem ().setEnabled (true);
                    if (AppSettings.hasPermission (901) && panelToolbar.getMessagesButton () != null) panelToolbar.getMessagesButton ().setEnabled (false);
                    break;
            }
            // After the switch, and whatever the status, the rerun-failed controls are enabled
            // when the plugin key and permission 734 are present.
            if (AppSettings.hasPermission (721))
            {
                if ((AppSettings.pluginVersions.get ("ZENRANO_ALM") != null) && AppSettings.hasPermission (734))
                {
                    if (panelToolbar.getRerunFailedButton () != null) panelToolbar.getRerunFailedButton ().setEnabled (true);
                    if (panelToolbar.getRerunFailedMenuItem () != null) panelToolbar.getRerunFailedMenuItem ().setEnabled (true);
                }
            }
        }
//
        toolbarPanel = new JPanel ();
        // Lays the toolbar out as a horizontal row: the FilterPanel first, then the progress bar,
        // which is added only with permission 721.
        toolbarPanel.setLayout (new BoxLayout (toolbarPanel, BoxLayout.X_AXIS));
        toolbarPanel.setBorder (BorderFactory.createEmptyBorder (1, 0, 0, 3));
        toolbarPanel.add (panelToolbar.getPanel ());
        if (AppSettings.hasPermission (721)) toolbarPanel.add (progressBar);
    }

    /**
     * Tab order is fixed here. updateConfigurationTab and updateResultsTab recompute tab positions
     * from the same conditions, so adding, removing or reordering a tab means changing those index
     * counts too. With showIcons, most tabs receive Box.createGlue placeholders that stateChanged
     * later matches by their localized title.
     */
    private JTabbedPane buildTabs (FilterableTreeNode node)
    {
        JTabbedPane pane = new JTabbedPane ();
        pane.setFont (AppSettings.normalPlainFont);
        pane.setForeground (IConstantsStyle.COLOR_VERY_DARK_BLUE);
        pane.setBorder (AppSettings.panelBorder);
//
        if (AppSettings.showGrid)
        { // ---- Details tab ----
            // The Details panel is built at once, with no placeholder, whenever showGrid is set.
            detailsPanel = createDetailsPanel ();
            pane.addTab (AppSettings.localization.getTerm ("label.Details"), null, detailsPanel.getPanel (), AppSettings.localization.getTerm ("tooltip.item._get", "label.some_details"));
        }
        // ---- Results tab ----
        hasResults = true;
        if (hasResults)
        {
            // The Results content is the full createResultsPanel unless showIcons defers it to
            // stateChanged.
            pane.addTab (AppSettings.localization.getTerm ("label.Results"), null, (! AppSettings.showIcons) ? createResultsPanel () : Box.createGlue (), AppSettings.localization.getTerm ("tooltip.item._get", "label.the_results"));
        }
        else
        {
            InfoLabel infoLabel = new InfoLabel (AppSettings.pluginVersions.get ("ZENRANO_ALM") == null, AppSettings.localization.getTerm ("ads.info.results_at_campaign_session_level", AppSettings.buildCodeOne), true, true);
            JPanel panel = new JPanel (new BorderLayout ());
            panel.add (infoLabel.getLabel (), BorderLayout.NORTH);
            pane.addTab (AppSettings.localization.getTerm ("label.Results"), null, panel, AppSettings.localization.getTerm ("tooltip.item._get", "label.the_results"));
        }
        // ---- Defects tab ----
        if (AppSettings.showGrid && AppSettings.hasPermission (730))
        {
            // With showIcons the Defects tab holds glue, and stateChanged later builds it with
            // createDefectsPanel.
            pane.addTab (AppSettings.localization.getTerm ("element.Defects"), null, (! AppSettings.showIcons) ? createDefectsPanel () : Box.createGlue (), AppSettings.localization.getTerm ("tooltip.item._get", "element.the_defects"));
        }
        // ---- Operator tab ----
        if (AppSettings.showGrid && AppSettings.hasPermission (726))
        {
            // The Operator tab needs showGrid and permission 726. updateConfigurationTab counts it
            // when it locates the Configuration tab.
            pane.addTab (AppSettings.localization.getTerm ("label.Test_operator"), null, (! AppSettings.showIcons) ? createOperatorPanel ().getPanel () : Box.createGlue (),
                         AppSettings.localization.getTerm ("tooltip.item._get", "label.the_test_operator"));
        }
        // ---- Agents tab ----
        if (AppSettings.showGrid && AppSettings.hasPermission (737))
        {
            // The Agents tab needs showGrid and permission 737. updateConfigurationTab also counts
            // this one.
            pane.addTab (AppSettings.localization.getTerm ("element.Agents"), null, (! AppSettings.showIcons) ? createAgentsTab ().getPanel () : Box.createGlue (), AppSettings.localization.getTerm ("tooltip.item._get", "element.the_agents"));
        }
        // ---- SUT tab ----
        if (AppSettings.showGrid && (AppSettings.hasPermission (735) || AppSettings.hasPermission (727)))
        {
            // sutPanel keeps the built panel. With showIcons it stays null until stateChanged
            // calls updateSutTab.
            sutPanel = (! AppSettings.showIcons) ? createSutPanel () : null;
            pane.addTab (AppSettings.localization.getTerm ("element.Sut"), null, (! AppSettings.showIcons) ? sutPanel.getPanel () : Box.createGlue (), AppSettings.localization.getTerm ("tooltip.item._get", "element.the_sut"));
        }
        // ---- Configuration tab ----
        if (AppSettings.hasPermission (725))
        {
          // The Configuration tab depends only on permission 725, not on showGrid, and it is
          // always built eagerly. That call also fills agentList and configurationList and sets
          // allManualJars before buildToolbar runs.
          configurationPanel = createAgentsPanel ();
          pane.addTab (AppSettings.localization.getTerm ("label.Configuration"), null, configurationPanel, AppSettings.localization.getTerm ("tooltip.item._get", "label.the_configuration"));
        }
        // ---- Overloading tab ----
        if (AppSettings.showGrid && (AppSettings.hasPermission (729) || AppSettings.hasPermission (744)))
        {
          // The Overloading tab appears with 729 or 744, and createOverloadingPanel then adds only
          // the sub-tabs that the user's permissions allow.
          pane.addTab (AppSettings.localization.getTerm ("label.Overloading"), null, (! AppSettings.showIcons) ? createOverloadingPanel () : Box.createGlue (), AppSettings.localization.getTerm ("tooltip.item._get", "label.the_overloaded_data"));
        }
        // ---- Assets tab ----
        if (AppSettings.showGrid)
        {
          // Under showGrid an Assets tab is always present: the real panel with the plugin key and
          // permission 746, and an info-label panel otherwise. The info-label content is not a
          // Box.Filler, so stateChanged never replaces it.
          if ((AppSettings.pluginVersions.get ("ZENRANO_ALM") != null) && AppSettings.hasPermission (746))
          {
            pane.addTab (AppSettings.localization.getTerm ("element.Assets"), null, (! AppSettings.showIcons) ? createAssetsPanel ().getPanel () : Box.createGlue (), AppSettings.localization.getTerm ("tooltip.item._get", "element.the_assets"));
          }
          else
          {
            // The info label's first argument is true when the plugin key is absent from
            // pluginVersions.
            InfoLabel assetLabel = new InfoLabel (AppSettings.pluginVersions.get ("ZENRANO_ALM") == null, AppSettings.localization.getTerm ("ads.info.asset_management", AppSettings.buildCodeTwo), true, true);
            JPanel panel = new JPanel (new BorderLayout ());
            panel.add (assetLabel.getLabel (), BorderLayout.NORTH);
            pane.addTab (AppSettings.localization.getTerm ("element.Assets"), null, panel, AppSettings.localization.getTerm ("tooltip.item._get", "element.the_assets"));
          }
        }
        // ---- Monitoring tab ----
        if (AppSettings.showGrid && (AppSettings.pluginVersions.get ("ZENRANO_ALM") != null) && (AppSettings.hasPermission (740) || AppSettings.hasPermission (741)))
        {
          // The Monitoring tab needs showGrid, the plugin key, and permission 740 or 741.
          pane.addTab (AppSettings.localization.getTerm ("label.Monitoring"), null, (! AppSettings.showIcons) ? createMonitoringPanel () : Box.createGlue (), AppSettings.localization.getTerm ("tooltip.item._get", "label.the_monitoring_information"));
        }
        // ---- Attachments tab ----
        if (AppSettings.showGrid && AppSettings.hasPermission (738))
        {
          // Like sutPanel, attachmentsPanel stays null under showIcons until stateChanged calls
          // updateAttachmentsTab.
          attachmentsPanel = (! AppSettings.showIcons) ? createAttachmentsPanel () : null;
          pane.addTab (AppSettings.localization.getTerm ("label.Attachments"), null, (! AppSettings.showIcons) ? attachmentsPanel : Box.createGlue (), AppSettings.localization.getTerm ("tooltip.item._get", "label.the_attachments"));
        }
        // ---- CcMails tab ----
        if (AppSettings.showGrid && AppSettings.hasPermission (728))
        {
          // The CC emails tab needs showGrid and permission 728, and it shows the campaignNode XML
          // read in the constructor.
          pane.addTab (AppSettings.localization.getTerm ("label.CCEmails"), null, (! AppSettings.showIcons) ? createCcEmailsPanel ().getPanel () : Box.createGlue (), AppSettings.localization.getTerm ("tooltip.item._get", "label.the_ccemails"));
        }
        // ---- Discussion tab ----
        hasDiscussion = (AppSettings.showGrid && (AppSettings.pluginVersions.get ("ZENRANO_ALM") != null) && AppSettings.hasPermission (124));
        // A Discussion tab is added either way. Only when hasDiscussion is true does it hold a
        // real panel; otherwise it holds an info label.
        if (hasDiscussion)
        {
            ImageIcon icon = null;
            // When the discussion status string returned by the reader contains "name", the tab
            // gets the preloaded exclamation icon.
            if (ServiceLocator.getReader ().getDiscussionStatus ("" + this.nodeInfo.getType (), "" + this.nodeInfo.getId (), AppSettings.currentUserId, AppSettings.localization).contains ("name"))
            {
              icon = ElementIconLoader.getPreloadedIcon ("EXCLAMATION_TREE");
            }
            pane.addTab (AppSettings.localization.getTerm ("label.Discussion"), icon, (! AppSettings.showIcons) ? createDiscussionPanel ().getPanel () : Box.createGlue (), AppSettings.localization.getTerm ("tooltip.item._get", "label.the_discussion"));
        }
        else
        {
          // This branch uses the same title, but its content is not a Box.Filler, so stateChanged
          // never turns it into a discussion panel.
          InfoLabel infoLabel = new InfoLabel (AppSettings.pluginVersions.get ("ZENRANO_ALM") == null, AppSettings.localization.getTerm ("ads.info.discussion", AppSettings.buildCodeOne), true, true);
          JPanel panel = new JPanel (new BorderLayout ());
          panel.add (infoLabel.getLabel (), BorderLayout.NORTH);
          pane.addTab (AppSettings.localization.getTerm ("label.Discussion"), null, panel, AppSettings.localization.getTerm ("tooltip.item._get", "element.the_discussion"));
        }
//
        return pane;
    }

    private void loadSessionData ()
    {
      // getSutTests takes a Vector of ids. Here it holds the single value of campaignId.
      Vector vector = new Vector ();
      vector.add ("" + campaignId);
      sessionObjects = ErrorHandler2.collectIds (CXmlDocumentFactory.getNodeObjListFromXPath (CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getSutTests (vector, AppSettings.currentTimetagId + "")), "//object"));
      // The status map covers every test in this session's results, including tests that are not
      // in sessionObjects. createStatisticsPanel relies on this difference when it computes both
      // scoped and overall counts.
      sessionTests = ErrorHandler2.mapIdToStatus (CXmlDocumentFactory.getNodeObjListFromXPath (CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getSessionTestResults ("" + sessionId)), "//test"), true);
      // Kept as a string. createStatisticsPanel parses it with Integer.parseInt, so a non-numeric
      // value fails there.
      sessionMissingCount = ServiceLocator.getReader ().getMissingTestCount (campaignId, parentId);
    }
    private void loadCampaignData ()
    {
      // Mirrors loadSessionData for testcases: the SUT's testcase ids, the session's testcase
      // status map, and the missing-testcase count. The constructor and refreshTreeAt both call
      // it.
      campaignObjects = ErrorHandler2.collectIds (CXmlDocumentFactory.getNodeObjListFromXPath (CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getSutTestcases ("" + campaignId, AppSettings.currentTimetagId + "")), "//object"));
      campaignTestcases = ErrorHandler2.mapIdToStatus (CXmlDocumentFactory.getNodeObjListFromXPath (CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getSessionTestcaseResults ("" + sessionId)), "//testcase"), true);
      campaignMissingCount = ServiceLocator.getReader ().getMissingTestcaseCount (campaignId, parentId);
    }
    // This method creates the details panel.
    private SessionDetailPanel2 createDetailsPanel ()
    {
        // The reader builds the form from the session id and its lock state.
        String s = ServiceLocator.getReader ().getSessionDetailsForm ("" + sessionId, nodeInfo.isLocked (), true, AppSettings.localization);
        // Without permission 722 the form is turned into its read-only variant before it is
        // parsed.
        if (! AppSettings.hasPermission (722)) s = CConversionUtils.formToReadOnlyForm (s);
        Node detailsNode = CXmlDocumentFactory.createXMLDoc (s).getFirstChild ();
        return new SessionDetailPanel2 (this, null, detailsNode);
    }
    // This method creates the requirements panel.
    private RequirementsResultsPanel createRequirementsPanel ()
    {
        // The coverage statistics come from the SUT id, the session's testcase status map and the
        // current time tag. Only the first of the returned tables reaches the panel.
        Hashtable [] actionTips = ErrorHandler2.loadCoverageStats (campaignId, campaignTestcases, AppSettings.currentTimetagId + "");
        // Each tree-based panel gets its own copy of a shared tree model, and indexTree fills two
        // fresh tables (nodeTable and nodePaths) from that copy. The same three steps repeat in
        // every tree-based create method below.
        FilterableTreeNode rootNode  = ObjectTreeManager.copyTree ((short)4, AppSettings.getRequirementTreeModel ());
        Hashtable          nodeTable = new Hashtable ();
        Hashtable          nodePaths = new Hashtable ();
        ObjectTreeManager.indexTree (rootNode, nodeTable, nodePaths);
        requirementsPanel4 = new RequirementsResultsPanel (this, null, rootNode, nodeTable, nodePaths, actionTips [0]);
        return requirementsPanel4;
    }
    // This method creates the specifications panel.
    private TestResultsChartPanel createSpecificationsPanel ()
    {
        Vector vector = new Vector ();
        vector.add (campaignId);
        // The specification ids are read for the SUT in campaignId at the current time tag.
        Vector specifications = ErrorHandler2.collectIntIds (CXmlDocumentFactory.getNodeObjListFromXPath (CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getCampaignSpecificationsXml (vector, AppSettings.currentTimetagId + "")), "//object"));
        // Coverage combines the specifications' results with resolveStatusPriority applied to the
        // session's testcase status map.
        Hashtable coverage = ErrorHandler2.computeCoverageStats (specifications, ServiceLocator.getReader ().getSpecificationResults (specifications, AppSettings.currentTimetagId + ""), ErrorHandler2.resolveStatusPriority (campaignTestcases));
        FilterableTreeNode rootNode  = ObjectTreeManager.copyTree ((short)5, AppSettings.getSpecificationTreeModel ());
        Hashtable          nodeTable = new Hashtable ();
        Hashtable          nodePaths = new Hashtable ();
        ObjectTreeManager.indexTree (rootNode, nodeTable, nodePaths);
        specificationsPanel3 = new TestResultsChartPanel (this, null, rootNode, nodeTable, nodePaths, coverage);
        return specificationsPanel3;
    }
    // This method creates the tree view panel.
    private JPanel createTreeViewPanel ()
    {
        // The campaign tree XML for parentId, the same string that getLabel returns, is given to
        // the tree view together with the session agents in sessionNode.
        Node treeNode = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getCampaignTree (parentId)).getFirstChild ();
        FilterableTreeNode rootNode  = ObjectTreeManager.copyTree ((short)7, AppSettings.getTestTreeModel ());
        Hashtable          nodeTable = new Hashtable ();
        Hashtable          nodePaths = new Hashtable ();
        ObjectTreeManager.indexTree (rootNode, nodeTable, nodePaths);
        // treeView is assigned here, and this is what getTreeView and getSelectedTreeObjects wait
        // for.
        treeView = new SessionDisplayPanel2 (this, null, rootNode, nodeTable, nodePaths, treeNode, sessionNode);
        return treeView.getPanel ();
    }
    // This method creates the defects panel.
    final JPanel createDefectsPanel ()
    {
        // Builds a fresh defectsTabs on each call, so stateChanged's identity check matches only
        // the most recently built pane.
        defectsTabs = new JTabbedPane ();
        defectsTabs.setBorder (AppSettings.tabBorder);
//
        JPanel panel = new JPanel (new BorderLayout ());
        panel.setBorder (AppSettings.cellBorder);
        panel.add (createDefectsListPanel ().getPanel (), BorderLayout.CENTER);
            // The first sub-tab always holds the defects list panel.
            defectsTabs.addTab (AppSettings.localization.getTerm ("label.Found_in_this_campaign_session"), null, defectsListPanel.getPanel (), AppSettings.localization.getTerm ("tooltip.item._get", "label.the_found_in_defects"));
          // Defect statistics exist only when bugTrackingDatabaseTypes[0] is 1. parseList checks the same
          // condition before exporting them.
          if (AppSettings.bugTrackingDatabaseTypes [0] == 1)
          {
            // The statistics sub-tab also needs the plugin key and the
            // statisticsDefectsOnSutNodesEnabled switch. parseList exports these charts only when
            // defectStatsPanel is non-null.
            if ((AppSettings.pluginVersions.get ("ZENRANO_ALM") != null) && AppSettings.applicationConfigBackup.statisticsDefectsOnSutNodesEnabled)
            {
              // With showIcons this stays null and the tab holds glue until stateChanged calls
              // getSessionDefectStatsTab.
              defectStatsPanel = (! AppSettings.showIcons) ? getSessionDefectStatsTab ("" + sessionId) : null;
              defectsTabs.addTab (AppSettings.localization.getTerm ("label.Statistics"), null, (! AppSettings.showIcons) ? defectStatsPanel.getPanel () : Box.createGlue (), AppSettings.localization.getTerm ("tooltip.item._get", "label.some_statistics"));
            }
          }
//
        defectsTabs.addChangeListener (this);
        // Restores spareIndexBR and ignores an index that is out of range for this pane.
        try
        {
          defectsTabs.setSelectedIndex (AppSettings.spareIndexBR);
        }
        catch (Exception e)
        {

        }
//
        attachmentsContainer = new JPanel (new BorderLayout ());
        // The wrapper returned here is kept in attachmentsContainer and wraps defectsTabs with the
        // wide border.
        attachmentsContainer.setBorder (AppSettings.wideBorder);
        attachmentsContainer.add (defectsTabs, BorderLayout.CENTER);
        return attachmentsContainer;
    }
    // This method creates the defects list panel.
    public ListDisplayPanel2 createDefectsListPanel ()
    {
        // The defect list XML is read for this session and shown with a copy of the defect tree
        // model.
        Node defectList = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getSessionDefects (0, "" + sessionId)).getFirstChild ();
        FilterableTreeNode rootNode  = ObjectTreeManager.copyTree ((short)9, AppSettings.getDefectTreeModel ());
        Hashtable          nodeTable = new Hashtable ();
        Hashtable          nodePaths = new Hashtable ();
        ObjectTreeManager.indexTree (rootNode, nodeTable, nodePaths);
        defectsListPanel = new ListDisplayPanel2 (this, null, rootNode, nodeTable, nodePaths, defectList);
        return defectsListPanel;
    }
    // This method creates the configuration panel from the agents and their configurations.
    public JPanel createAgentsPanel ()
    {
      // The options document supplies onParentFailed and onParentUnknown as integer attributes of
      // object/option.
      Document doc = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getSessionOptions ("" + sessionId));
      onParentFailed = CXmlDocumentFactory.getNodeIntegerValueFromXPath (doc, "object/option/@onParentFailed");
      onParentUnknown = CXmlDocumentFactory.getNodeIntegerValueFromXPath (doc, "object/option/@onParentUnknown");
      // Fresh vectors on every call, so each rebuild replaces the lists that the getters return.
      agentList = new Vector ();
      configurationList = new Vector ();
      // The categories come from the campaign in parentId and the configurations from this
      // session. Each category and each configuration element must carry the attributes read
      // below, or getNamedItem returns null and the next call throws NullPointerException.
      NodeList agentsNodes = CXmlDocumentFactory.getNodeList (CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getCampaignCategories (parentId)), "object");
      NodeList configurationNodes = CXmlDocumentFactory.getNodeList (CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getSessionConfigurations ("" + nodeInfo.getId ())), "configuration");
      // Both flags start true. With zero categories they both stay true, and configurationList
      // stays empty.
      allManualJars = true;
      allTabularJars = true;
      for (int i = 0; i < agentsNodes.getLength (); i++)
      {
        Node agentNode = agentsNodes.item (i);
        int agentId = Integer.parseInt (agentNode.getAttributes ().getNamedItem ("id").getNodeValue ());
        String agentName = agentNode.getAttributes ().getNamedItem ("name").getNodeValue ();
        String agentJar = agentNode.getAttributes ().getNamedItem ("jarName").getNodeValue ();
        agentList.add (new AgentEntry (agentId, agentName, agentJar));
        // allManualJars turns false at the first jar outside the five manual names and never turns
        // back. For example, the jars manual.jar and tabular_manual.jar keep it true but make
        // allTabularJars false, because manual.jar is not one of the three tabular names.
        if (allManualJars)
        {
          if ((! agentJar.equals ("manual.jar")) &&
              (! agentJar.equals ("simple_manual.jar")) &&
              (! agentJar.equals ("tabular_manual.jar")) &&
              (! agentJar.equals ("tabular_step_manual.jar")) &&
              (! agentJar.equals ("tree_step_manual.jar")))
          {
            allManualJars = false;
          }
        }
          // allTabularJars works the same way against the three tabular and tree-step jar names.
          if (allTabularJars)
          {
            if ((! agentJar.equals ("tabular_manual.jar")) &&
                (! agentJar.equals ("tabular_step_manual.jar")) &&
                (! agentJar.equals ("tree_step_manual.jar")))
            {
              allTabularJars = false;
            }
          }
          // Every configuration whose categoryId equals this category's id is appended. When none
          // matches, an empty Configuration is appended instead. For example, categories 3 and 5
          // with two configurations for category 3 give [config A, config B, empty].
          boolean found = false;
          for (int j = 0; j < configurationNodes.getLength (); j++)
          {
            Node configurationNode = configurationNodes.item (j);
            int configurationId = Integer.parseInt (configurationNode.getAttributes ().getNamedItem ("id").getNodeValue ());
            String configurationName = configurationNode.getAttributes ().getNamedItem ("name").getNodeValue ();
            int categoryId = Integer.parseInt (configurationNode.getAttributes ().getNamedItem ("categoryId").getNodeValue ());
            // The category value is the text of the configuration element's first child node.
            String categoryValue = configurationNode.getFirstChild ().getNodeValue ();
            if (categoryId == agentId)
            {
              found = true;
              configurationList.add (new Configuration (configurationId, configurationName, categoryValue));
            }
          }
          if (found == false)
          {
            configurationList.add (new Configuration ());
          }
      }
      // ConfigurationPanel receives the category and configuration lists, the two option values,
      // and whether permission 725 allows editing.
      ConfigurationPanel configurationPanel = new ConfigurationPanel (this, agentList, AppSettings.hasPermission (725), configurationList, onParentFailed, onParentUnknown);
      return configurationPanel.getPanel ();
    }
    // This method creates the assets panel.
    private SessionAssetsPanel createAssetsPanel ()
    {
        FilterableTreeNode rootNode  = ObjectTreeManager.copyTree ((short)12, AppSettings.getAssetTreeModel ());
        Hashtable          nodeTable = new Hashtable ();
        Hashtable          nodePaths = new Hashtable ();
        ObjectTreeManager.indexTree (rootNode, nodeTable, nodePaths);
        // The assets panel is built from the session-assets XML held in testsNode and from the
        // node's lock state.
        assetsPanel = new SessionAssetsPanel (this, null, rootNode, nodeTable, nodePaths, testsNode, nodeInfo.isLocked ());
        return assetsPanel;
    }
    // This method creates the overloading panel.
    private JTabbedPane createOverloadingPanel ()
    {
        // A fresh pane on every call. Sub-tabs appear per permission: Attributes with 729, Params
        // with 744.
        overloadingTabs = new JTabbedPane ();
        overloadingTabs.setBorder (AppSettings.wideBorder);
        if (AppSettings.hasPermission (729))
        {
            overloadingTabs.addTab (AppSettings.localization.getTerm ("label.Attributes"), null, createAttributesPanel ().getPanel (), AppSettings.localization.getTerm ("tooltip.item._get", "element.the_attributes"));
        }
        if (AppSettings.hasPermission (744))
        {
            overloadingTabs.addTab (AppSettings.localization.getTerm ("label.Params"), null, createParamsPanel ().getPanel (), AppSettings.localization.getTerm ("tooltip.item._get", "label.the_params"));
        }
        overloadingTabs.addChangeListener (this);
        // Restores spareIndexBQ, which stateChanged updates for this pane. An index out of range
        // is ignored.
        try
        {
          overloadingTabs.setSelectedIndex (AppSettings.spareIndexBQ);
        }
        catch (Exception e)
        {

        }
//
        return overloadingTabs;
    }
    // This method creates the attributes panel.
    private AttributePanel createAttributesPanel ()
    {
        // The form is switched to its read-only variant when permission 729 is missing, and the
        // same flag, negated, goes to AttributePanel as its read-only argument.
        String form = ATTRIBUTES_PRESENTATION;
        if (! AppSettings.hasPermission (729)) form = CConversionUtils.formToReadOnlyForm (ATTRIBUTES_PRESENTATION);
        Node attributesHeader = CXmlDocumentFactory.createXMLDoc (form).getFirstChild ();
        Node attributesInfo1 = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getCampaignAttributes (parentId + "")).getFirstChild ();
        Node attributesInfo2 = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getSessionAttributes (sessionId + "")).getFirstChild ();
        Vector vector = new Vector ();
        vector.add ("typeAttr");
        vector.add ("id");
        vector.add ("testId");
        // overwriteFlatNodes combines the campaign-level and session-level attribute lists over
        // their object elements, and is given typeAttr, id and testId as its attribute list.
        Node attributesInfo3 = CXmlDocumentFactory.overwriteFlatNodes (attributesInfo1, attributesInfo2, "object", vector);
//
        return new AttributePanel (this, attributesHeader, attributesInfo3, ! AppSettings.hasPermission (729));
    }
    // This method creates the params panel.
    private TestDetailPanel2 createParamsPanel ()
    {
        String form = PARAMS_PRESENTATION;
        if (! AppSettings.hasPermission (744)) form = CConversionUtils.formToReadOnlyForm (PARAMS_PRESENTATION);
        Node paramsHeader = CXmlDocumentFactory.createXMLDoc (form).getFirstChild ();
        // Starts from the full parameter list and marks on it the parameters that the session
        // sets.
        Document paramListDoc = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getParams ());
        Node paramsInfo1 =
            paramListDoc.getFirstChild ();
        // Each session parameter element must carry typeAttr, id and value attributes.
        NodeList selectedNodes = CXmlDocumentFactory.getNodeObjListFromXPath (CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getSessionParams ("" + sessionId)), "//object");
        for (int i = 0; i < selectedNodes.getLength (); i++)
        {
            String settlerName = selectedNodes.item (i).getAttributes ().getNamedItem ("typeAttr").getNodeValue ();
            String paramId = selectedNodes.item (i).getAttributes ().getNamedItem ("id").getNodeValue ();
            String paramValue = selectedNodes.item (i).getAttributes ().getNamedItem ("value").getNodeValue ();
            // The matching entry in the full list is found by both typeAttr and id. It is then
            // marked select="1" and given the session's value, so the table shows every parameter
            // with the session's choices enabled.
            Node paramNode = CXmlDocumentFactory.getNodeFromXPath (paramListDoc, "//object[@typeAttr='" + settlerName + "' and @id='" + paramId + "']");
            ((Element)paramNode).setAttribute ("select", "1");
            ((Element)paramNode).setAttribute ("value", paramValue);
        }
//
        return new TestDetailPanel2 (this, paramsHeader, paramsInfo1, ! AppSettings.hasPermission (744));
    }
    // This method creates the operator panel.
    private UserSelectionPanel createOperatorPanel ()
    {
        FilterableTreeNode rootNode  = ObjectTreeManager.copyTree ((short)1, AppSettings.getUserTreeModel ());
        Hashtable          nodeTable = new Hashtable ();
        Hashtable          nodePaths = new Hashtable ();
        ObjectTreeManager.indexTree (rootNode, nodeTable, nodePaths);
        // campaignType is parsed here. Together with the lock state it sets the panel's current
        // operator and whether it can change.
        operatorPanel = new UserSelectionPanel (this, null, rootNode, Integer.parseInt (campaignType), nodeTable, nodePaths, nodeInfo.isLocked ());
        return operatorPanel;
    }
    // This method creates the agents tab.
    private AgentDispatchPanel createAgentsTab ()
    {
        FilterableTreeNode rootNode  = ObjectTreeManager.copyTree ((short)3, AppSettings.getAgentTreeModel ());
        Hashtable          nodeTable = new Hashtable ();
        Hashtable          nodePaths = new Hashtable ();
        ObjectTreeManager.indexTree (rootNode, nodeTable, nodePaths);
        // agentList is null unless createAgentsPanel has run, which happens when the Configuration
        // tab exists or when getAgentList is called. agentDetailsList is passed as it stands.
        agentsPanel = new AgentDispatchPanel (this, null, rootNode, nodeTable, nodePaths, sessionNode, agentList, agentDetailsList, sessionType, nodeInfo.isLocked ());
        return agentsPanel;
    }
    // This method creates the monitoring panel.
    private JTabbedPane createMonitoringPanel ()
    {
        // A fresh pane on every call. The monitoring-agent sub-tab needs 740; the
        // monitored-servers and monitored-features sub-tabs both need 741. Afterwards spareIndexBP
        // is restored.
        monitoringTabs = new JTabbedPane ();
        monitoringTabs.setBorder (AppSettings.wideBorder);
        if (AppSettings.hasPermission (740))
        {
          monitoringTabs.addTab (AppSettings.localization.getTerm ("label.Monitoring_agent"), null, createMonitoringAgentPanel ().getPanel (), AppSettings.localization.getTerm ("tooltip.item._get", "label.the_monitoring_agent"));
        }
        if (AppSettings.hasPermission (741))
        {
          monitoringTabs.addTab (AppSettings.localization.getTerm ("label.Monitored_servers"), null, createMonitoredServersPanel ().getPanel (), AppSettings.localization.getTerm ("tooltip.item._get", "label.the_monitored_servers"));
          monitoredFeaturesPanel = createMonitoredFeaturesPanel ();
          monitoringTabs.addTab (AppSettings.localization.getTerm ("label.Monitored_features"), null, monitoredFeaturesPanel, AppSettings.localization.getTerm ("tooltip.item._get", "label.the_monitored_features"));
        }
        monitoringTabs.addChangeListener (this);
        try
        {
          monitoringTabs.setSelectedIndex (AppSettings.spareIndexBP);
        }
        catch (Exception e)
        {

        }
//
        return monitoringTabs;
    }
    // This method creates the monitoring agent panel.
    private DispSessionAgentPanel createMonitoringAgentPanel ()
    {
        // monitoringAgentId is filled only here, so getMonitoringAgentId returns null until the
        // Monitoring tab is built.
        monitoringAgentId = ServiceLocator.getReader ().getSessionMonitoringAgent ("" + sessionId);
//
        FilterableTreeNode rootNode  = ObjectTreeManager.copyTree ((short)3, AppSettings.getAgentTreeModel ());
        Hashtable          nodeTable = new Hashtable ();
        Hashtable          nodePaths = new Hashtable ();
        ObjectTreeManager.indexTree (rootNode, nodeTable, nodePaths);
        monitoringAgentPanel = new DispSessionAgentPanel (this, null, rootNode, monitoringAgentId, nodeTable, nodePaths);
        return monitoringAgentPanel;
    }
    // This method creates the monitored servers panel.
    private SessionDisplayPanel3 createMonitoredServersPanel ()
    {
        // agentNode is replaced on each call. getAgentNode and getMonitoredServersNode return
        // whatever this last read.
        agentNode = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getSessionMonitoredServers ("" + sessionId)).getFirstChild ();
        FilterableTreeNode rootNode  = ObjectTreeManager.copyTree ((short)3, AppSettings.getAgentTreeModel ());
        Hashtable          nodeTable = new Hashtable ();
        Hashtable          nodePaths = new Hashtable ();
        ObjectTreeManager.indexTree (rootNode, nodeTable, nodePaths);
        monitoredServersPanel = new SessionDisplayPanel3 (this, null, rootNode, nodeTable, nodePaths, agentNode);
        return monitoredServersPanel;
    }
    // This method creates the monitored features panel.
    private JPanel createMonitoredFeaturesPanel ()
    {
        Document configurationDoc = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getSessionMonitoredFeatures ("" + sessionId));
        NodeList configurationNodes = CXmlDocumentFactory.getNodeObjListFromXPath (configurationDoc, "//configuration");
        JPanel panel = null;
        // Only the first configuration is shown: the XPath reads take the id and name from
        // list/configuration, and the text of the first configuration element's first child
        // becomes the loginId argument.
        if (configurationNodes.getLength () > 0)
        { // if there is a monitored feature
          int configurationId = CXmlDocumentFactory.getNodeIntegerValueFromXPath (configurationDoc, "list/configuration/@id");
          String name = CXmlDocumentFactory.getNodeStringValueFromXPath (configurationDoc, "list/configuration/@name");
          // treeNodeInfo is set only in this branch, so getMonitoredConfiguration and
          // getTreeNodeInfo return null when the session has no monitored feature.
          String loginId = CXmlDocumentFactory.getNode (configurationDoc, "configuration").getFirstChild ().getNodeValue ();
          treeNodeInfo = new Configuration (configurationId, name, loginId);
          ConfigSelectPanel cb = new ConfigSelectPanel (this, false, false, treeNodeInfo);
          panel = cb.getPanel ();
        }
        else
        { // if no monitored feature
          // With no configuration, the panel holds a single localized label inside a 6-unit empty
          // border.
          panel = new JPanel ();
          panel.setLayout (new BoxLayout (panel, BoxLayout.Y_AXIS));
          panel.setBorder (BorderFactory.createEmptyBorder (6, 6, 6, 6));
          JLabel infoLabel = new JLabel (AppSettings.localization.getTerm ("label.no_monitored_featured"));
          panel.add (infoLabel);
        }
        return panel;
    }
    // This method creates the SUT panel.
    private SutDispatchPanel createSutPanel ()
    {
        FilterableTreeNode rootNode  = ObjectTreeManager.copyTree ((short)2, AppSettings.getSutTreeModel ());
        Hashtable          nodeTable = new Hashtable ();
        Hashtable          nodePaths = new Hashtable ();
        ObjectTreeManager.indexTree (rootNode, nodeTable, nodePaths);
        // campaignId is parsed as an int here, so it must be numeric whenever the SUT tab is
        // built.
        sutPanel = new SutDispatchPanel (this, null, rootNode, Integer.parseInt (campaignId), nodeTable, nodePaths, nodeInfo.isLocked ());
        return sutPanel;
    }
    // This method creates the attachments panel.
    private JPanel createAttachmentsPanel ()
    {
        // Attachments are read for this session id, with the table and type names passed to the
        // reader as shown.
        Node attachmentsHeader = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getAttachments ("table_sess",
                                                                                 "campaign_session",
                                                                                 "" + sessionId)).
                                                  getFirstChild ();
//
        return new AttachmentsPanel (this, attachmentsHeader, (short)8, (short)9).getPanel ();
    }
    // This method creates the CC mails panel.
    private CcEmailsForm createCcEmailsPanel ()
    {
      FilterableTreeNode rootNode = ObjectTreeManager.copyTree ((short)1, AppSettings.getUserTreeModel ());
      Hashtable          nodeTable = new Hashtable ();
      Hashtable          nodePaths = new Hashtable ();
      ObjectTreeManager.indexTree (rootNode, nodeTable, nodePaths);
      // The CC email form is built from a copy of the user tree and the CC-email XML held in
      // campaignNode.
      ccEmailsPanel = new CcEmailsForm (this, null, rootNode, nodeTable, nodePaths, campaignNode);
      return ccEmailsPanel;
    }
    // This method creates the discussion panel.
    private DiscussionPanel createDiscussionPanel ()
    {
      // The discussion is read with the kind code "9", the same code that refreshView and
      // expandNode pass to insertChange, for this node's id and the current user.
      Node discussionNode = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getDiscussion ("9",
                                                                               "" + nodeInfo.getId (),
                                                                               AppSettings.currentUserId,
                                                                               AppSettings.localization)).getFirstChild ();
      discussionPanel = new DiscussionPanel (this, discussionNode);
      return discussionPanel;
    }

    // This method creates the results panel.
    public JPanel createResultsPanel ()
    {
        // Each call builds a new mainTabs and new result panels, replacing the fields.
        // stateChanged compares its source with mainTabs, so only the latest pane is handled.
        mainTabs = new JTabbedPane ();
        mainTabs.setFont (AppSettings.normalPlainFont);
        mainTabs.setForeground (IConstantsStyle.COLOR_VERY_DARK_BLUE);
        // The Tree View sub-tab needs showGrid and permission 723. Without it, treeView stays
        // null.
        if (AppSettings.showGrid && AppSettings.hasPermission (723))
        {   // This is the tree view panel.
            treeViewPanel = createTreeViewPanel ();
            mainTabs.addTab (AppSettings.localization.getTerm ("label.Tree_View"), null, treeViewPanel, AppSettings.localization.getTerm ("tooltip.item._get", "label.the_tests_results"));
        }
        // The Statistics sub-tab needs permission 724. Under showIcons it holds glue and
        // statisticsPanel stays null until stateChanged builds it.
        if (AppSettings.hasPermission (724))
        {   // This is the statistics panel.
            statisticsPanel = (! AppSettings.showIcons) ? createStatisticsPanel () : null;
            mainTabs.addTab (AppSettings.localization.getTerm ("label.Statistics"), null, (! AppSettings.showIcons) ? statisticsPanel : Box.createGlue (), AppSettings.localization.getTerm ("tooltip.item._get", "label.the_results_statistics"));
        }
        // Without showGrid, the Requirements, Tests, Testcases and Steps sub-tabs appear with no
        // permission or plugin check. With showGrid, each needs its own permission plus the plugin
        // key.
        if ((! AppSettings.showGrid) || ((AppSettings.showGrid && AppSettings.hasPermission (731)) && (AppSettings.pluginVersions.get ("ZENRANO_ALM") != null)))
        {   // This is the requirements panel.
            requirementsPanel4 = (! AppSettings.showIcons) ? createRequirementsPanel () : null;
            mainTabs.addTab (AppSettings.localization.getTerm ("element.Requirements"), null, (! AppSettings.showIcons) ? requirementsPanel4.getPanel () : Box.createGlue (), AppSettings.localization.getTerm ("tooltip.item._get", "label.the_requirements_results"));
        }
        // The Specifications sub-tab has an extra condition: the isSpecificationInLifecycleEnabled
        // switch.
        if (AppSettings.showGrid && AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled () && AppSettings.hasPermission (732) && (AppSettings.pluginVersions.get ("ZENRANO_ALM") != null))
        {   // This is the specifications panel.
            specificationsPanel3 = (! AppSettings.showIcons) ? createSpecificationsPanel () : null;
            mainTabs.addTab (AppSettings.localization.getTerm ("element.Specifications"), null, (! AppSettings.showIcons) ? specificationsPanel3.getPanel () : Box.createGlue (), AppSettings.localization.getTerm ("tooltip.item._get", "label.the_specifications_results"));
        }
        if ((! AppSettings.showGrid) || ((AppSettings.showGrid && AppSettings.hasPermission (895)) && (AppSettings.pluginVersions.get ("ZENRANO_ALM") != null)))
        {   // This is the tests panel.
            Node attributesInfo = null;
            // The test list loads only when the count is within the configured maximum, and never
            // under showIcons. For example, with a maximum of 500 and 800 tests, TestsResultsPanel
            // receives null as its list.
            if (testObjects.size () <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated ())
            {
                attributesInfo = (! AppSettings.showIcons) ? loadTestList () : null;
            }
            // TestsResultsPanel is built even under showIcons; the tab then shows glue instead of
            // its panel, and stateChanged replaces testsPanel3 with a new one.
            testsPanel3 = new TestsResultsPanel (this, attributesInfo, testAttributesById, testAttributesByName, testAttributesByPath, testCustomFieldsA, testCustomFieldsB, testCustomFieldsC, testCustomFieldsD, testCustomFieldsE, testDefects);
            mainTabs.addTab (AppSettings.localization.getTerm ("element.Tests"), null, (! AppSettings.showIcons) ? testsPanel3.getPanel () : Box.createGlue (), AppSettings.localization.getTerm ("tooltip.item._get", "label.the_tests_results"));
        }
        if ((! AppSettings.showGrid) || ((AppSettings.showGrid && (AppSettings.hasPermission (896) || AppSettings.hasPermission (897))) && (AppSettings.pluginVersions.get ("ZENRANO_ALM") != null)))
        {   // This is the test cases panel.
            // The testcase list is loaded once here and shared by both sub-tabs below, under the
            // same maximum-count rule as the tests.
            if (testcaseObjects.size () <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated ())
            {
                testcaseListNode = (! AppSettings.showIcons) ? loadTestcaseList () : null;
            }
            // The Testcases sub-tab needs permission 896 under showGrid, and the Steps sub-tab
            // below needs 897. Either permission opens the enclosing block.
            if ((! AppSettings.showGrid) || (AppSettings.showGrid && AppSettings.hasPermission (896)))
            {
                testcasesPanel = new TestcasesResultsPanel (this, testcaseListNode, testcaseCustomFieldsA, testcaseCustomFieldsB, testcaseCustomFieldsC,
                                                            testcaseCustomFieldsD, testcaseCustomFieldsE,
                                                            testcaseParamsA, testcaseParamsB, testcaseParamsC);
                mainTabs.addTab (AppSettings.localization.getTerm ("element.Testcases"), null, (! AppSettings.showIcons) ? testcasesPanel.getPanel () : Box.createGlue (), AppSettings.localization.getTerm ("tooltip.item._get", "label.the_testcases_results"));
            }
          // The Steps panel receives the same testcase list node and tables as the Testcases
          // panel.
          if ((! AppSettings.showGrid) || (AppSettings.showGrid && AppSettings.hasPermission (897)))
          {   // This is the steps panel.
              stepsPanel = new StepsPanel (this, testcaseListNode, testcaseCustomFieldsA, testcaseCustomFieldsB, testcaseCustomFieldsC,
                                                 testcaseCustomFieldsD, testcaseCustomFieldsE,
                                                 testcaseParamsA, testcaseParamsB, testcaseParamsC);
              mainTabs.addTab (AppSettings.localization.getTerm ("label.Steps"), null, (! AppSettings.showIcons) ? stepsPanel.getPanel () : Box.createGlue (), AppSettings.localization.getTerm ("tooltip.item._get", "label.the_steps_results"));
          }
        }
//
        mainTabs.addChangeListener (this);
        // Restores spareIndexBO, which stateChanged updates for mainTabs. An index out of range is
        // ignored.
        try
        {
          mainTabs.setSelectedIndex (AppSettings.spareIndexBO);
        }
        catch (Exception e)
        {

        }
//
        JPanel panel = new JPanel (new BorderLayout ());
        panel.setBorder (AppSettings.wideBorder);
        panel.add (mainTabs, BorderLayout.CENTER);
        return panel;
    }

    // This method returns the statistics tab.
    public JPanel createStatisticsPanel ()
    {
        // statisticsForm is parsed once and serves as the header node for both ColumnListPanels
        // below.
        Document xmlDocument = CXmlDocumentFactory.createXMLDoc (statisticsForm);
        Node node = xmlDocument.getFirstChild ();
//
        int total = sessionObjects.size () * testCount;
        // total = sessionObjects.size() × testCount. For example, 4 SUT tests × 3 instances = 12.
        // missingSessions must be a numeric string, and each missing one counts testCount times,
        // so 1 missing gives 3.
        int missingSessions = Integer.parseInt (sessionMissingCount);
        int missing = testCount * missingSessions;
        // Status "1" is counted as success, "2" as failure, "6" as unknown and "4" as not
        // executable, only over the ids in sessionObjects.
        int passed = ErrorHandler2.countStatusForIds (sessionObjects, sessionTests, "1");
        int failed = ErrorHandler2.countStatusForIds (sessionObjects, sessionTests, "2");
        int unknown = ErrorHandler2.countStatusForIds (sessionObjects, sessionTests, "6");
        int notExecutable = ErrorHandler2.countStatusForIds (sessionObjects, sessionTests, "4");
        // Not executed is the remainder. Continuing the example with 5 passed, 2 failed, 0 unknown
        // and 1 not executable: 12 − 8 − 3 = 1.
        int notExecuted = total - (passed + failed + unknown + notExecutable) - missing;
        // Campaign tests minus the SUT tests actually present. For example, 6 − (4 − 1) = 3, which
        // shows the "not linked" label with 3. A zero or negative result shows the all-linked
        // label.
        int notLinked = testObjects.size () - (sessionObjects.size () - missingSessions);
//
        int campPassed, campFailed, campUnknown, campNotExecutable, campNotExecuted;
        // These overall counts cover every entry in sessionTests, whether or not it is in
        // sessionObjects. The not-executed remainder uses testCount × testObjects.size(); for
        // example, 3 × 6 = 18 minus the counted statuses.
        campPassed = ErrorHandler2.countByStatus (sessionTests, "1");
        campFailed = ErrorHandler2.countByStatus (sessionTests, "2");
        campUnknown = ErrorHandler2.countByStatus (sessionTests, "6");
        campNotExecutable = ErrorHandler2.countByStatus (sessionTests, "4");
        campNotExecuted = testCount*testObjects.size () - (campPassed + campFailed + campUnknown + campNotExecutable);
//
        Document doc = CXmlDocumentFactory.createXMLDoc ("<statistics>" +
                                                         "    <object property=\"" + AppSettings.localization.getTerm ("label.Missing") + "\" value=\"" + ((total > 0) ? (double)missing/(double)total : 0) + "\"/>" +
                                                         "    <object property=\"" + AppSettings.localization.getTerm ("label.Success") + "\" value=\"" + ((total > 0) ? (double)passed/(double)total : 0) + "\"/>" +
                                                         "    <object property=\"" + AppSettings.localization.getTerm ("label.Failure") + "\" value=\"" + ((total > 0) ? (double)failed/(double)total : 0) + "\"/>" +
                                                         "    <object property=\"" + AppSettings.localization.getTerm ("label.Unknown") + "\" value=\"" + ((total > 0) ? (double)unknown/(double)total : 0) + "\"/>" +
                                                         "    <object property=\"" + AppSettings.localization.getTerm ("label.Not_executed") + "\" value=\"" + ((total > 0) ? (double)notExecuted/(double)total : 0) + "\"/>" +
                                                         "    <object property=\"" + AppSettings.localization.getTerm ("label.Not_executable") + "\" value=\"" + ((total > 0) ? (double)notExecutable/(double)total : 0) + "\"/>" +
                                                         "</statistics>");
        // Each ratio in the XML above is guarded by total > 0 and gives 0 otherwise; a double
        // division by zero would produce NaN or Infinity, not an exception.
        Node node2 = doc.getFirstChild ();
        ColumnListPanel stPanel = new ColumnListPanel (this, null, node, node2);
//
        int testcases = campaignObjects.size ()*testCount;
        // The testcase version of the same arithmetic uses campaignObjects and
        // campaignMissingCount. Status "3" is labelled Indefinite here where the test counts use
        // "6" for Unknown.
        int testcaseMissingSessions = Integer.parseInt (campaignMissingCount);
        int testcaseMissing = testCount * testcaseMissingSessions;
        int testcasePassed, testcaseFailed, testcaseIndefinite, testcaseNotExecutable, testcaseNotExecuted;
        testcasePassed = ErrorHandler2.countStatusForIds (campaignObjects, campaignTestcases, "1");
        testcaseFailed = ErrorHandler2.countStatusForIds (campaignObjects, campaignTestcases, "2");
        testcaseIndefinite = ErrorHandler2.countStatusForIds (campaignObjects, campaignTestcases, "3");
        testcaseNotExecutable = ErrorHandler2.countStatusForIds (campaignObjects, campaignTestcases, "4");
        // For example, 10 SUT testcases × 2 instances = 20. With 2 missing sessions (4 missing), 9
        // passed, 3 failed, 1 indefinite and 0 not executable: 20 − 13 − 4 = 3 not executed.
        testcaseNotExecuted = testcases - (testcasePassed + testcaseFailed + testcaseIndefinite + testcaseNotExecutable) - testcaseMissing;
        // Campaign testcases minus the SUT testcases present, the same way as notLinked.
        int testcaseNotLinked = testcaseObjects.size () - (campaignObjects.size () - testcaseMissingSessions);
//
        int testcasePassedAll, testcaseFailedAll, testcaseIndefiniteAll, testcaseNotExecutableAll, testcaseNotExecutedAll;
        testcasePassedAll = ErrorHandler2.countByStatus (campaignTestcases, "1");
        testcaseFailedAll = ErrorHandler2.countByStatus (campaignTestcases, "2");
        testcaseIndefiniteAll = ErrorHandler2.countByStatus (campaignTestcases, "3");
        testcaseNotExecutableAll = ErrorHandler2.countByStatus (campaignTestcases, "4");
        // The overall testcase remainder uses testCount × testcaseObjects.size() and does not
        // subtract the missing count.
        testcaseNotExecutedAll = testCount*testcaseObjects.size () - (testcasePassedAll + testcaseFailedAll + testcaseIndefiniteAll + testcaseNotExecutableAll);
//
        doc = CXmlDocumentFactory.createXMLDoc ("<statistics>" +
                                                "    <object property=\"" + AppSettings.localization.getTerm ("label.Missing") + "\" value=\"" + ((testcases > 0) ? (double)testcaseMissing/(double)testcases : 0) + "\"/>" +
                                                "    <object property=\"" + AppSettings.localization.getTerm ("label.Success") + "\" value=\"" + ((testcases > 0) ? (double)testcasePassed/(double)testcases : 0) + "\"/>" +
                                                "    <object property=\"" + AppSettings.localization.getTerm ("label.Failure") + "\" value=\"" + ((testcases > 0) ? (double)testcaseFailed/(double)testcases : 0) + "\"/>" +
                                                "    <object property=\"" + AppSettings.localization.getTerm ("label.Indefinite") + "\" value=\"" + ((testcases > 0) ? (double)testcaseIndefinite/(double)testcases : 0) + "\"/>" +
                                                "    <object property=\"" + AppSettings.localization.getTerm ("label.Not_executed") + "\" value=\"" + ((testcases > 0) ? (double)testcaseNotExecuted/(double)testcases : 0) + "\"/>" +
                                                "    <object property=\"" + AppSettings.localization.getTerm ("label.Not_executable") + "\" value=\"" + ((testcases > 0) ? (double)testcaseNotExecutable/(double)testcases : 0) + "\"/>" +
                                                "</statistics>");
        // Same ratio scheme and zero guard as the tests table, over the testcases total.
        Node node3 = doc.getFirstChild ();
        ColumnListPanel stTestcases = new ColumnListPanel (this, null, node, node3);
//
        StringBuffer buffer = new StringBuffer ();
        // The slice names are the label keys themselves; the values are raw counts, not ratios.
        // The first two charts have six slices, including Missing.
        buffer.append ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        buffer.append ("<chart>");
        buffer.append ("   <slice name=\"label.Success\"        value=\"" + passed + "\"/>");
        buffer.append ("   <slice name=\"label.Failure\"        value=\"" + failed + "\"/>");
        buffer.append ("   <slice name=\"label.Unknown\"        value=\"" + unknown + "\"/>");
        buffer.append ("   <slice name=\"label.Not_executed\"   value=\"" + notExecuted + "\"/>");
        buffer.append ("   <slice name=\"label.Not_executable\" value=\"" + notExecutable + "\"/>");
        buffer.append ("   <slice name=\"label.Missing\"        value=\"" + missing + "\"/>");
        buffer.append ("</chart>");
        Document chartDoc = CXmlDocumentFactory.createXMLDoc (buffer.toString());
        Node chartNode = chartDoc.getFirstChild ();
        // Ring chart for the SUT-scoped test counts, sized 270 × 170 scaled by scaleX, and kept in
        // a field so parseList can export it.
        testsResultsChart = ReportChartBuilder.createRingChartPanel (" " + AppSettings.localization.getTerm ("report.Session_test_results_sut") + " ",
                                            chartNode,
                                            (short)0,
                                            true,
                                            null, null,
                                            false,
                                            "",
                                            false, false);
        ReportChartBuilder.setPanelSize(testsResultsChart, (int)(270*AppSettings.scaleX), (int)(170*AppSettings.scaleX));
//
        StringBuffer buffer1 = new StringBuffer ();
        buffer1.append ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        buffer1.append ("<chart>");
        buffer1.append ("   <slice name=\"label.Success\"        value=\"" + testcasePassed + "\"/>");
        buffer1.append ("   <slice name=\"label.Failure\"        value=\"" + testcaseFailed + "\"/>");
        buffer1.append ("   <slice name=\"label.Indefinite\"     value=\"" + testcaseIndefinite + "\"/>");
        buffer1.append ("   <slice name=\"label.Not_executed\"   value=\"" + testcaseNotExecuted + "\"/>");
        buffer1.append ("   <slice name=\"label.Not_executable\" value=\"" + testcaseNotExecutable + "\"/>");
        buffer1.append ("   <slice name=\"label.Missing\"        value=\"" + testcaseMissing + "\"/>");
        buffer1.append ("</chart>");
        Document chartDoc1 = CXmlDocumentFactory.createXMLDoc (buffer1.toString());
        Node chartNode1 = chartDoc1.getFirstChild ();
        testcasesResultsChart = ReportChartBuilder.createRingChartPanel (" " + AppSettings.localization.getTerm ("report.Session_testcase_results_sut") + " ",
                                            chartNode1,
                                            (short)0,
                                            true,
                                            null, null,
                                            false,
                                            "",
                                            false, false);
        ReportChartBuilder.setPanelSize(testcasesResultsChart, (int)(270*AppSettings.scaleX), (int)(170*AppSettings.scaleX));
//
        StringBuffer buffer2 = new StringBuffer ();
        // The two overall charts have five slices and no Missing slice, matching their counts,
        // which ignore missing sessions.
        buffer2.append ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        buffer2.append ("<chart>");
        buffer2.append ("   <slice name=\"label.Success\"        value=\"" + campPassed + "\"/>");
        buffer2.append ("   <slice name=\"label.Failure\"        value=\"" + campFailed + "\"/>");
        buffer2.append ("   <slice name=\"label.Unknown\"        value=\"" + campUnknown + "\"/>");
        buffer2.append ("   <slice name=\"label.Not_executed\"   value=\"" + campNotExecuted + "\"/>");
        buffer2.append ("   <slice name=\"label.Not_executable\" value=\"" + campNotExecutable + "\"/>");
        buffer2.append ("</chart>");
        Document chartDoc2 = CXmlDocumentFactory.createXMLDoc (buffer2.toString());
        Node chartNode2 = chartDoc2.getFirstChild ();
        testsCoverageChart = ReportChartBuilder.createRingChartPanel (" " + AppSettings.localization.getTerm ("report.Session_test_results") + " ",
                                            chartNode2,
                                            (short)0,
                                            true,
                                            null, null,
                                            false,
                                            "",
                                            false, false);
        ReportChartBuilder.setPanelSize(testsCoverageChart, (int)(270*AppSettings.scaleX), (int)(170*AppSettings.scaleX));
//
        StringBuffer buffer3 = new StringBuffer ();
        buffer3.append ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        buffer3.append ("<chart>");
        buffer3.append ("   <slice name=\"label.Success\"        value=\"" + testcasePassedAll + "\"/>");
        buffer3.append ("   <slice name=\"label.Failure\"        value=\"" + testcaseFailedAll + "\"/>");
        buffer3.append ("   <slice name=\"label.Indefinite\"     value=\"" + testcaseIndefiniteAll + "\"/>");
        buffer3.append ("   <slice name=\"label.Not_executed\"   value=\"" + testcaseNotExecutedAll + "\"/>");
        buffer3.append ("   <slice name=\"label.Not_executable\" value=\"" + testcaseNotExecutableAll + "\"/>");
        buffer3.append ("</chart>");
        Document chartDoc3 = CXmlDocumentFactory.createXMLDoc (buffer3.toString());
        Node chartNode3 = chartDoc3.getFirstChild ();
        testcasesCoverageChart = ReportChartBuilder.createRingChartPanel (" " + AppSettings.localization.getTerm ("report.Session_testcase_results") + " ",
                                            chartNode3,
                                            (short)0,
                                            true,
                                            null, null,
                                            false,
                                            "",
                                            false, false);
        ReportChartBuilder.setPanelSize(testcasesCoverageChart, (int)(270*AppSettings.scaleX), (int)(170*AppSettings.scaleX));
//
        JPanel p = new JPanel (new GridLayout (3, 1));
        // Each column is a three-row grid: the ratio table, the SUT-scoped chart, then the overall
        // chart.
        p.setBorder (AppSettings.cellBorder);
        p.add (stPanel.getPanel ());
        p.add (testsResultsChart);
        p.add (testsCoverageChart);
//
        JPanel q = new JPanel (new BorderLayout ());
        q.setBorder (AppSettings.cellBorder);
        q.setBorder (BorderFactory.createTitledBorder (" " + AppSettings.localization.getTerm ("element.Tests") + " "));
        // A positive count shows the number of items not linked to the SUT; zero or less shows the
        // all-linked label.
        if (notLinked > 0)
        {
            JLabel w = new JLabel (" " + AppSettings.localization.getTerm ("label.Tests_not_linked_to_SUT") + ": " + notLinked);
            q.add (w, BorderLayout.NORTH);
        }
        else
        {
            JLabel w = new JLabel (" " + AppSettings.localization.getTerm ("label.All_tests_linked_to_SUT"));
            q.add (w, BorderLayout.NORTH);
        }
        q.add (p, BorderLayout.CENTER);
//
        JPanel p1 = new JPanel (new GridLayout (3, 1));
        // Same layout for testcases, using testcaseNotLinked.
        p1.setBorder (AppSettings.cellBorder);
        p1.add (stTestcases.getPanel ());
        p1.add (testcasesResultsChart);
        p1.add (testcasesCoverageChart);
//
        JPanel q1 = new JPanel (new BorderLayout ());
        q1.setBorder (AppSettings.cellBorder);
        q1.setBorder (BorderFactory.createTitledBorder (" " + AppSettings.localization.getTerm ("element.Testcases") + " "));
        if (testcaseNotLinked > 0)
        {
            JLabel w = new JLabel (" " + AppSettings.localization.getTerm ("label.Testcases_not_linked_to_SUT") + ": " + testcaseNotLinked);
            q1.add (w, BorderLayout.NORTH);
        }
        else
        {
            JLabel w = new JLabel (" " + AppSettings.localization.getTerm ("label.All_testcases_linked_to_SUT"));
            q1.add (w, BorderLayout.NORTH);
        }
        q1.add (p1, BorderLayout.CENTER);
//
        JPanel p2 = new JPanel (new GridLayout (1, 2));
        // The tests column on the left, the testcases column on the right.
        p2.setBorder (AppSettings.cellBorder);
        p2.add (q);
        p2.add (q1);
//
        return p2;
    }

    /**
     * Saves every chart this panel has built as a JPEG under path and returns the File objects
     * written. Charts are cloned before saving, and a null result from saveChartAsJpeg is left out
     * of the list.
     */
    @Override
    public Vector parseList (String path)
    {
        Vector vector = new Vector ();
        // ---- Tests trend ----
        Hashtable chartTable = PanelNavigator.getCampaignDetailsForCharts (this).getCharts ();
        // Each trend chart from the campaign details panel is saved as <key>_progress_chart.jpg at
        // 702 × 347. Null charts are skipped.
        Enumeration e = chartTable.keys ();
        while (e.hasMoreElements ())
        {
            String key = (String)e.nextElement ();
            JFreeChart chart = (JFreeChart)chartTable.get (key);
            if (chart != null)
            {
                java.io.File file = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (chart), path + java.io.File.separator + key + "_progress_chart.jpg", 702, 347);
                if (file != null) vector.add (file);
            }
        }
        // ---- ---- ----
        if (testsResultsChart != null)
        {
            // Each of the four statistics charts is exported only if createStatisticsPanel has
            // built it, at 327 × 209. The file names differ from the field names:
            // testsResultsChart goes to test_results_coverage.jpg.
            java.io.File file = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (testsResultsChart.getChart ()), path + java.io.File.separator + "test_results_coverage.jpg", 327, 209);
            if (file != null) vector.add (file);
        }
        if (testcasesResultsChart != null)
        {
            java.io.File file = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (testcasesResultsChart.getChart ()), path + java.io.File.separator + "testcase_results_coverage.jpg", 327, 209);
            if (file != null) vector.add (file);
        }
        if (testsCoverageChart != null)
        {
            java.io.File file = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (testsCoverageChart.getChart ()), path + java.io.File.separator + "test_results.jpg", 327, 209);
            if (file != null) vector.add (file);
        }
        if (testcasesCoverageChart != null)
        {
            java.io.File file = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (testcasesCoverageChart.getChart ()), path + java.io.File.separator + "testcase_results.jpg", 327, 209);
            if (file != null) vector.add (file);
        }
        // ---- Requirements trend ----
        try
        {
            // requirementsPanel4 is null when its tab was never built, and getChartPanel may have
            // no chart. Either way the exception is swallowed and that file is skipped. The
            // specification export below does the same.
            java.io.File file = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (requirementsPanel4.getChartPanel ().getChart ()), path + java.io.File.separator + "requirement_coverage_piechart.jpg", 327, 209);
            if (file != null) vector.add (file);
        }
        catch (Exception e4)
        {
// no requirements chart: do nothing
        }
        // ---- Specifications trend ----
        try
        {
            java.io.File file = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (specificationsPanel3.getChartPanel ().getChart ()), path + java.io.File.separator + "specification_coverage_piechart.jpg", 327, 209);
            if (file != null) vector.add (file);
        }
        catch (Exception e4)
        {
// no specifications chart: do nothing
        }
        // ---- Tests results ----
        if (testsPanel3 != null)
        {
          // The result panels are expected to hold their chart as the first component of their
          // first child panel. Anything else is only traced at level 2 and not exported.
          Component comp = ((JPanel)testsPanel3.getPanel ().getComponent (0)).getComponent (0);
          if (comp instanceof ChartPanel)
          {
            java.io.File file = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (((ChartPanel)comp).getChart ()), path + java.io.File.separator + "results_tests_piechart.jpg", 327, 209);
            if (file != null) vector.add (file);
          }
          else
          {
            CTraceUtils.trace ((short)2, AppSettings.traceLevel, true, "[panel         ]  ",
                                  "chart not constructed so not exported");
          }
        }
        // ---- Testcases results ----
        if (testcasesPanel != null)
        {
          Component comp = ((JPanel)testcasesPanel.getPanel ().getComponent (0)).getComponent (0);
          if (comp instanceof ChartPanel)
          {
            java.io.File file = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (((ChartPanel)comp).getChart ()), path + java.io.File.separator + "results_testcases_piechart.jpg", 327, 209);
            if (file != null) vector.add (file);
          }
          else
          {
            CTraceUtils.trace ((short)2, AppSettings.traceLevel, true, "[panel         ]  ",
                                  "chart not constructed so not exported");
          }
        }
        // ---- Steps results ----
        if (stepsPanel != null)
        {
          Component comp = ((JPanel)stepsPanel.getPanel ().getComponent (0)).getComponent (0);
          if (comp instanceof ChartPanel)
          {
            java.io.File file = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (((ChartPanel)comp).getChart ()), path + java.io.File.separator + "results_steps_piechart.jpg", 327, 209);
            if (file != null) vector.add (file);
          }
          else
          {
            CTraceUtils.trace ((short)2, AppSettings.traceLevel, true, "[panel         ]  ",
                                  "chart not constructed so not exported");
          }
        }
        // ---- Defects statistics ----
        if (AppSettings.bugTrackingDatabaseTypes [0] == 1)
        {
          // The defect statistics export needs both the bug-tracking type check and a built
          // defectStatsPanel. It writes eleven charts: three pies at 327 × 209, two per-status
          // graphs at 400 × 255, and six per-assignee and per-age graphs at 918 × 255.
          if (defectStatsPanel != null)
          {
              java.io.File file = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsPanel.getStatusChartPanel ().getChart ()), path + java.io.File.separator + "defects_per_status_piechart.jpg", 327, 209);
              if (file != null) vector.add (file);
              java.io.File file2 = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsPanel.getSeverityChartPanel ().getChart ()), path + java.io.File.separator + "defects_per_severity_piechart.jpg", 327, 209);
              if (file2 != null) vector.add (file2);
              java.io.File file3 = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsPanel.getPriorityChartPanel ().getChart ()), path + java.io.File.separator + "defects_per_priority_piechart.jpg", 327, 209);
              if (file3 != null) vector.add (file3);
            java.io.File file4 = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsPanel.getSeverityPerStatusChartPanel ().getChart ()), path + java.io.File.separator + "severity_per_status_graph.jpg", 400, 255);
            if (file4 != null) vector.add (file4);
              java.io.File file5 = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsPanel.getPriorityPerStatusChartPanel ().getChart ()), path + java.io.File.separator + "priority_per_status_graph.jpg", 400, 255);
              if (file5 != null) vector.add (file5);
              java.io.File file6 = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsPanel.getStatusPerAssigneeChartPanel ().getChart ()), path + java.io.File.separator + "status_per_assignedto_graph.jpg", 918, 255);
              if (file6 != null) vector.add (file6);
              java.io.File file7 = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsPanel.getSeverityPerAssigneeChartPanel ().getChart ()), path + java.io.File.separator + "severity_per_assignedto_graph.jpg", 918, 255);
              if (file7 != null) vector.add (file7);
              java.io.File file8 = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsPanel.getPriorityPerAssigneeChartPanel ().getChart ()), path + java.io.File.separator + "priority_per_assignedto_graph.jpg", 918, 255);
              if (file8 != null) vector.add (file8);
              java.io.File file9 = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsPanel.getStatusPerAgeChartPanel ().getChart ()), path + java.io.File.separator + "status_per_age_graph.jpg", 918, 255);
              if (file9 != null) vector.add (file9);
              java.io.File file10 = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsPanel.getSeverityPerAgeChartPanel ().getChart ()), path + java.io.File.separator + "severity_per_age_graph.jpg", 918, 255);
              if (file10 != null) vector.add (file10);
              java.io.File file11 = ErrorHandler2.saveChartAsJpeg (ErrorHandler2.cloneChart (defectStatsPanel.getPriorityPerAgeChartPanel ().getChart ()), path + java.io.File.separator + "priority_per_age_graph.jpg", 918, 255);
              if (file11 != null) vector.add (file11);
          }
        }
        return vector;
    }


    /**
     * @return the progressBar
     */
    public JProgressBar getProgressBar ()
    {
      // Null when showGrid is off, because buildToolbar returns before creating it.
      return progressBar;
    }
    /**
     * @return the toolbar
     */
    public FilterPanel getToolbar ()
    {
      // The FilterPanel created in buildToolbar, or whatever the inherited field holds when
      // showGrid is off.
      return panelToolbar;
    }
    // This method returns whether there is a monitoring agent.
    /** whether the session has a monitoring agent (the same as hasMonitoringAgent). */
    public boolean hasMonitoring ()
    {
        // Delegates to hasMonitoringAgent, so both report the flag set in the constructor.
        return hasMonitoringAgent ();
    }

    /**
     * Read by stateChanged, which rebuilds a placeholder Results tab only while this is true.
     */
    public void setHasResults (boolean flag)
    {
        hasResults = flag;
    }

    /**
     * Stored for callers. buildTabs recomputes hasDiscussion when it runs.
     */
    public void setHasDiscussion (boolean flag)
    {
        hasDiscussion = flag;
    }

    /** the session's categories, one AgentEntry (id, name, launcher jar) each (see getAgentList). */
    public Vector getAttributeVector ()
    {
        // Can trigger updateConfigurationTab through getAgentList, which swaps a component in
        // rootTabs.
        return getAgentList ();
    }

    /** the configurations of the session's categories, in getAttributeVector's order. */
    public Vector getParamVector ()
    {
        // Can likewise trigger updateConfigurationTab when configurationList is null.
        return getConfigurationList ();
    }

    /**
     * Set in the constructor from the campaign monitoring flag and not changed afterwards in this
     * class.
     */
    public boolean hasMonitoringAgent ()
    {
        return hasMonitoringAgent;
    }


    /**
     * When the list is still null, updateConfigurationTab rebuilds the Configuration tab and
     * places it into rootTabs at a computed index. That is a Swing change, so callers should be on
     * the event thread.
     */
    public Vector getAgentList ()
    {
      if (agentList == null)
      {
        updateConfigurationTab ();
      }
      return agentList;
    }
    /**
     * Same lazy rebuild as getAgentList. A value stored through setConfigurationList prevents it.
     */
    public Vector getConfigurationList ()
    {
      if (configurationList == null)
      {
        updateConfigurationTab ();
      }
      return configurationList;
    }

    /**
     * The results tree view, the results tab built first when it is missing (as
     * getSelectedTreeObjects does).
     */
    public SessionDisplayPanel2 getTreeView ()
    {
      if (treeView == null)
      {
        updateResultsTab ();
      }
      return treeView;
    }

    /**
     * When treeView is null, updateResultsTab rebuilds the results tab first. If the Tree View
     * sub-tab still isn't built (no showGrid or no permission 723), treeView stays null.
     */
    public Vector getSelectedTreeObjects ()
    {
      Vector list = null;
      if (treeView == null)
      {
        updateResultsTab ();
      }
      // Returns the selected nodes of the results tree inside the tree view.
      list = treeView.getResultsTree ().getSelectedNodes ();
      return list;
    }


    public int getSessionId ()
    {
        return sessionId;
    }
    public String getSessionName ()
    {
        return sessionName;
    }
    public String getSessionType ()
    {
        return sessionType;
    }
    /**
     * Same field as getTreeNodeInfo: null until a monitored feature configuration is loaded.
     */
    public Configuration getMonitoredConfiguration ()
    {
        return treeNodeInfo;
    }
    /**
     * Null unless the parent type was 8 or 25.
     */
    public String getGrandParentId ()
    {
        return grandParentId;
    }
    /**
     * "-1" unless the parent type was 8 or 25.
     */
    public String getParentId ()
    {
        return parentId;
    }
    public String getCampaignType ()
    {
        return campaignType;
    }
    /**
     * Returns the SUT id read with getSessionSutId.
     */
    public String getCampaignId ()
    {
        return campaignId;
    }
    public Node getSessionNode ()
    {
        return sessionNode;
    }
    /**
     * Returns the CC-email XML root, not a campaign element.
     */
    public Node getCampaignNode ()
    {
        return campaignNode;
    }
    /**
     * Returns the session-assets XML root read in the constructor.
     */
    public Node getTestsNode ()
    {
        return testsNode;
    }
    /**
     * Null until createMonitoringAgentPanel runs.
     */
    public String getMonitoringAgentId ()
    {
        return monitoringAgentId;
    }
    /**
     * Null until createMonitoredServersPanel runs.
     */
    public Node getAgentNode ()
    {
        return agentNode;
    }
    // Monitored servers node; agentNode holds the session's monitored servers once the monitoring tab is built.
    public Node getMonitoredServersNode ()
    {
        return agentNode;
    }
    // Monitored features configuration; null until the monitoring tab has been built.
    public Configuration getTreeNodeInfo ()
    {
        return treeNodeInfo;
    }
    // This method re-reads the session agents so getSessionNode returns current data.
    public void reloadAgents ()
    {
      // Only the field is replaced. Panels already built keep the node they were given, and
      // updateAgentsTab also rebuilds the Agents tab.
      sessionNode = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getSessionAgents ("" + sessionId)).getFirstChild ();
    }
    /**
     * Zero until createAgentsPanel reads the session options; updated on every rebuild.
     */
    public int getOnParentFailed ()
    {
        return onParentFailed;
    }
    public int getOnParentUnknown ()
    {
        return onParentUnknown;
    }
    /**
     * Ids of the campaign's tests, read once in the constructor and not refreshed by
     * refreshTreeAt.
     */
    public Vector getTestObjects ()
    {
        return testObjects;
    }

    public boolean isEditable ()
    {
        return isEditable;
    }
    public String getLastFilter ()
    {
        return lastFilter;
    }
    public String getLastSort ()
    {
        return lastSort;
    }
    /**
     * Returns the vector held by the field, initially empty, as last set through setAgentsList.
     */
    public Vector getAgentsList ()
    {
        return agentsList;
    }
    public Vector getConfigurations ()
    {
        return configurations;
    }

    public void setEditable (boolean flag)
    {
        isEditable = flag;
    }
    public void setLastFilter (String s)
    {
        lastFilter = s;
    }
    public void setLastSort (String s)
    {
        lastSort = s;
    }
    public void setFullyLoaded (boolean flag)
    {
        fullyLoaded = flag;
    }

    public void setAgentsList (Vector vector)
    {
        agentsList = vector;
    }
    /**
     * Replaces the list that getConfigurationList returns. A non-null value also stops its lazy
     * rebuild. The next createAgentsPanel call overwrites it.
     */
    public void setConfigurationList (Vector vector)
    {
        configurationList = vector;
    }
    public void setConfigurations (Vector vector)
    {
        configurations = vector;
    }


    /**
     * Null until the Statistics sub-tab is built. The report alias getTestResultsChart returns the
     * same object.
     */
    public ChartPanel getTestsResultsChart ()
    {
        return testsResultsChart;
    }
    public ChartPanel getTestcasesResultsChart ()
    {
        return testcasesResultsChart;
    }
    public ChartPanel getTestsCoverageChart ()
    {
        return testsCoverageChart;
    }
    public ChartPanel getTestcasesCoverageChart ()
    {
        return testcasesCoverageChart;
    }
    /**
     * Null until the Requirements sub-tab is built, and always null under showIcons before that
     * sub-tab is first selected.
     */
    public RequirementsResultsPanel getRequirementsPanel ()
    {
        return requirementsPanel4;
    }
    public TestResultsChartPanel getSpecificationsPanel ()
    {
        return specificationsPanel3;
    }
    /**
     * With showIcons this holds the panel built in createResultsPanel until stateChanged replaces
     * it when the Tests sub-tab is first selected.
     */
    public TestsResultsPanel getTestsPanel ()
    {
        return testsPanel3;
    }
    public TestcasesResultsPanel getTestcasesPanel ()
    {
        return testcasesPanel;
    }
    public StepsPanel getStepsPanel ()
    {
        return stepsPanel;
    }


    /**
     * Each panel is built lazily, so each is null-checked. detailsPanel is reloaded rather than
     * disposed.
     */
    @Override
    public void cleanup ()
    {
        if (detailsPanel != null) detailsPanel.reload ();
        if (treeView != null) treeView.dispose ();
        if (requirementsPanel4 != null) requirementsPanel4.dispose ();
        if (specificationsPanel3 != null) specificationsPanel3.dispose ();
        if (testsPanel3 != null) testsPanel3.dispose ();
        if (testcasesPanel != null) testcasesPanel.dispose ();
        if (stepsPanel != null) stepsPanel.dispose ();
        if (operatorPanel != null) operatorPanel.dispose ();
        if (agentsPanel != null) agentsPanel.dispose ();
        if (sutPanel != null) sutPanel.dispose ();
        if (assetsPanel != null) assetsPanel.dispose ();
        if (monitoringAgentPanel != null) monitoringAgentPanel.dispose ();
        if (monitoredServersPanel != null) monitoredServersPanel.dispose ();
        if (ccEmailsPanel != null) ccEmailsPanel.dispose ();
        if (defectStatsPanel != null) defectStatsPanel.dispose ();
    }

    // returns the gui components being edited
    @Override
    public HashSet getComponentsBeingEdited ()
    {
        // Only the details panel's missing fields are collected. detailsPanel is set only under
        // showGrid.
        HashSet componentsBeingEdited = new HashSet ();
//
        componentsBeingEdited.addAll (detailsPanel.getMissingFields ());
//
        return componentsBeingEdited;
    }

    // sets all elements being edited back to defaults values
    @Override
    public void resetComponentsBeingEdited ()
    {
        // Clears the modified state of the details panel only.
        detailsPanel.clearModified ();
    }

  // Refreshes the tree keeping the current selection.
  public void refreshTreeSelection ()
  {
    // Keeps the selected node id. When it is non-empty, the detail panel's selected node id is
    // also taken as the path; otherwise treeSelectedPath keeps its earlier value.
    treeSelectedName = treeView.getResultsTree ().getSelectedNodeId ();
    if ((treeSelectedName != null) && (treeSelectedName.length () > 0))
    {
      treeSelectedPath = treeView.getResultsTree ().getDetailPanel ().getTreeFactory ().getSelectedNodeId ();
    }
    // The selected agent and instance are used as the row and column where refreshTreeAt restores
    // the selection.
    treeRowIndex = treeView.getSelectedAgent ();
    treeColumnIndex = treeView.getSelectedInstance ();
//
    refreshTreeAt (treeRowIndex, treeColumnIndex, treeSelectedName, treeSelectedPath);
  }

  // Refreshes tree.
    public void refreshTree (String name, String path)
    {
        // Passes −1 for both row and column.
        refreshTreeAt (-1, -1, name, path);
    }
    // Refreshes tree at choosen position.
    public void refreshTreeAt (int row, int column, String name, String path)
    {
      final int _row      = row;
      final int _column   = column;
      final String _name  = name;
      final String _path  = path;
      // Both data reloads run synchronously on the caller's thread, before the selection task is
      // queued, so TemperSelectTask runs on the event thread after the new status maps are in
      // place.
      loadSessionData ();
      loadCampaignData ();
      SwingUtilities.invokeLater (new TemperSelectTask (this, _row, _column, _name, _path));
    }
    public void refreshLater ()
    {
        // The refresh runs later on the event thread through TabRefresher2 and receives this panel
        // cast to Campaign.
        SwingUtilities.invokeLater (new TabRefresher2 ((Campaign) this));
    }
    // This method updates agents.
    public void updateAgentsTab ()
    {
      // sessionNode is re-read before the panel is rebuilt, so the new AgentDispatchPanel gets
      // current agents. AgentsTabUpdater then runs on the event thread.
      sessionNode = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getSessionAgents ("" + sessionId)).getFirstChild ();
      agentsPanel = createAgentsTab ();
      SwingUtilities.invokeLater (new AgentsTabUpdater (this));
    }
    // This method updates SUT.
    public void updateSutTab ()
    {
        // Rebuilds the SUT panel, then queues FormTabsRefresher to run on the event thread.
        sutPanel = createSutPanel ();
        SwingUtilities.invokeLater (new FormTabsRefresher (this));
    }
    // This method updates agents and configurations.
    public void updateConfigurationTab ()
    {
      // The Configuration tab's position is counted down from 6 using the conditions buildTabs
      // applies to the Details, Agents, Operator, Defects and SUT tabs. For example, showGrid with
      // every permission gives 6. Without showGrid it gives 6 − 5 = 1, right after Results. With
      // showGrid but lacking 726 and 730 it gives 4.
      configurationPanel = createAgentsPanel ();
      int indexOfSutCriteriaTab = 6;
      if (! AppSettings.showGrid)
      {
        indexOfSutCriteriaTab--;
      }
      if (! AppSettings.showGrid || ! AppSettings.hasPermission (737))
      {
        indexOfSutCriteriaTab--;
      }
      if (! AppSettings.showGrid || ! AppSettings.hasPermission (726))
      {
        indexOfSutCriteriaTab--;
      }
      if (! AppSettings.showGrid || ! AppSettings.hasPermission (730))
      {
        indexOfSutCriteriaTab--;
      }
      // The SUT tab is shown for permission 735 or 727, as in buildTabs.
      if (! AppSettings.showGrid || ! (AppSettings.hasPermission (735) || AppSettings.hasPermission (727)))
      {
        indexOfSutCriteriaTab--;
      }
      // Replaces the component at that index without checking the tab's title. The count is only
      // right when the Configuration tab exists, which needs permission 725.
      rootTabs.setComponentAt (indexOfSutCriteriaTab, configurationPanel);
      rootTabs.revalidate ();
    }
    // This method reloads the configuration panel.
    public void reloadConfigurationTab ()
    {
      // Unlike updateConfigurationTab, this one leaves the swap to ConfigurationTabUpdater on the
      // event thread.
      configurationPanel = createAgentsPanel ();
      SwingUtilities.invokeLater (new ConfigurationTabUpdater (this));
    }
    public void updateAttachmentsTab ()
    {
      // Rebuilds the attachments panel, then queues SessionTabsUpdater to run on the event thread.
      attachmentsPanel = createAttachmentsPanel ();
      SwingUtilities.invokeLater (new SessionTabsUpdater (this));
    }


    // This method updates discussion.
    @Override
    public void refresh ()
    {
      // Rebuilds the discussion panel, then queues TabSelectionRunnable to run on the event
      // thread.
      discussionPanel = createDiscussionPanel ();
      SwingUtilities.invokeLater (new TabSelectionRunnable (this));
    }
    public void updateResultsTab ()
    {
        // Results is the second root tab after Details, or the first when showGrid hides Details.
        // For example, index 1 with showGrid and 0 without.
        int selectedIndex = 1;
        if (! AppSettings.showGrid)
        {
            selectedIndex--;
        }
        // Builds a new results pane, with new sub-panels and a new mainTabs, and swaps it in
        // directly on the calling thread.
        rootTabs.setComponentAt (selectedIndex, createResultsPanel ());
        rootTabs.revalidate ();
//
        printTabbedPanecontent (rootTabs);
    }
    /**
     * Rebuilds the Defects tab (found by its title) once the defects linked to the session have
     * changed. Nothing happens when that tab is not shown.
     */
    public void reloadDetails ()
    {
      // The tab is found by its localized title. When the tab is absent, indexOfTab returns −1 and
      // nothing changes.
      int defectsIndex = rootTabs.indexOfTab (AppSettings.localization.getTerm ("element.Defects"));
      if (defectsIndex >= 0)
      {
        rootTabs.setComponentAt (defectsIndex, createDefectsPanel ());
        rootTabs.revalidate ();
      }
    }
    public void reloadResultsTab ()
    {
        // ResultsTabUpdater runs later on the event thread.
        SwingUtilities.invokeLater (new ResultsTabUpdater (this));
    }
    public Node loadTestList ()
    {
        // All three retrieve calls are given the same tests filter and the tables to fill: the
        // attributes by id, name and path, the five custom-field tables, and the defects. Each
        // call re-queries, and getRootNode calls this method too.
        retrieveTestListAttributes (getTestsFilter (),
                                    testAttributesById, testAttributesByName, testAttributesByPath);
        retrieveTestListCustomFields (getTestsFilter (),
                                      testCustomFieldsA, testCustomFieldsB, testCustomFieldsC, testCustomFieldsD, testCustomFieldsE);
        retrieveTestListDefects (getTestsFilter (),
                                 testDefects);
        // Returns the root of a freshly read session test list.
        Document testsDoc = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getSessionTestList ("" + sessionId));
        return testsDoc.getFirstChild ();
    }
    public Node loadTestcaseList ()
    {
        // The custom fields use the table-qualified filter (table_case.case_id), while the params
        // use the unqualified case_id filter.
        retrieveTestcaseListCustomFields (getTableTestcasesFilter (),
                                          testcaseCustomFieldsA, testcaseCustomFieldsB, testcaseCustomFieldsC, testcaseCustomFieldsD, testcaseCustomFieldsE);
        retrieveTestcaseListParams (getTestcasesFilter (),
                                    testcaseParamsA, testcaseParamsB, testcaseParamsC);
        Document testcasesDoc = CXmlDocumentFactory.createXMLDoc (ServiceLocator.getReader ().getSessionTestcaseList ("" + sessionId));
        return testcasesDoc.getFirstChild ();
    }
    /** The session's test list, as the results tables read it (see loadTestList). */
    @Override
    public Node getRootNode ()
    {
        // Re-queries on every call, refilling the shared test tables.
        return loadTestList ();
    }
    /** The session's testcase list, as the results tables read it (see loadTestcaseList). */
    @Override
    public Node getSourceNode ()
    {
        // Re-queries on every call, refilling the shared testcase tables.
        return loadTestcaseList ();
    }
    /**
     * The NodeTableSource getters map onto the tables as follows: W, X and Y to the test
     * attributes by id, name and path; Z, A and B to testcase params A to C; C through G to
     * testcase custom fields A to E; H to the test defects. The test custom-field tables are not
     * exposed here.
     */
    @Override
    public Hashtable getTableW ()
    {
        return testAttributesById;
    }
    @Override
    public Hashtable getTableX ()
    {
        return testAttributesByName;
    }
    @Override
    public Hashtable getTableY ()
    {
        return testAttributesByPath;
    }
    @Override
    public Hashtable getTableZ ()
    {
        return testcaseParamsA;
    }
    @Override
    public Hashtable getTableA ()
    {
        return testcaseParamsB;
    }
    @Override
    public Hashtable getTableB ()
    {
        return testcaseParamsC;
    }
    @Override
    public Hashtable getTableC ()
    {
        return testcaseCustomFieldsA;
    }
    @Override
    public Hashtable getTableD ()
    {
        return testcaseCustomFieldsB;
    }
    @Override
    public Hashtable getTableE ()
    {
        return testcaseCustomFieldsC;
    }
    @Override
    public Hashtable getTableF ()
    {
        return testcaseCustomFieldsD;
    }
    @Override
    public Hashtable getTableG ()
    {
        return testcaseCustomFieldsE;
    }
    @Override
    public Hashtable getTableH ()
    {
        return testDefects;
    }

    @Override
    public void refreshView ()
    {
      // Sets the session's freeze flag to "1". A negative return is treated as a database failure.
      int updated = ServiceLocator.getUpdater ().updateFreezeStatus ("table_sess", "campaign_session_id", "" + nodeInfo.getId (), "1");
      if (updated >= 0)
      {
        // On success, a change record is inserted with kind "9", the node id, the current
        // timezoned time, the user and code "94". Then the content panel refreshes.
        Calendar calendar = CCalendarUtils.getTimezonedInstance ();
        ServiceLocator.getInserter ().insertChange ("9",
                                         "" + nodeInfo.getId (),
                                         CCalendarUtils.calendarToString (calendar),
                                         AppSettings.currentUserId + "",
                                         "94",
                                         "");
        AppSettings.contentPanel.refresh ();
      }
      else
      {
        // On a negative update count, the user is prompted to restart.
        ErrorHandler2.promptRestartOnSqlError ();
      }
    }

    @Override
    public void expandNode ()
    {
      // Mirror of refreshView: it sets the freeze flag to "0" and records code "95" on success.
      int updated = ServiceLocator.getUpdater ().updateFreezeStatus ("table_sess", "campaign_session_id", "" + nodeInfo.getId (), "0");
      if (updated >= 0)
      {
        Calendar calendar = CCalendarUtils.getTimezonedInstance ();
        ServiceLocator.getInserter ().insertChange ("9",
                                         "" + nodeInfo.getId (),
                                         CCalendarUtils.calendarToString (calendar),
                                         AppSettings.currentUserId + "",
                                         "95",
                                         "");
        AppSettings.contentPanel.refresh ();
      }
      else
      {
        ErrorHandler2.promptRestartOnSqlError ();
      }
    }

    @Override
    public void collapseNode ()
    {
      // Opens the signature dialog, passing this panel as the TreeNodeActions.
      PanelNavigator.showSignatureDialog ((TreeNodeActions)this);
    }

    @Override
    public void selectNode ()
    {
      // Opens the signature-check dialog in the same way.
      PanelNavigator.showCheckSignatureDialog ((TreeNodeActions)this);
    }

    @Override
    public String getLabel ()
    {
      // Returns the raw campaign tree XML for parentId, the same reader call that
      // createTreeViewPanel parses.
      return ServiceLocator.getReader ().getCampaignTree (parentId);
    }

    @Override
    public String getDescription ()
    {
      // A constant string, whatever the session.
      return "0";
    }

    @Override
    public boolean isLocked ()
    {
      return nodeInfo.isLocked ();
    }

    /**
     * Returns the same int as getSessionId.
     */
    public int getSessionIdInt ()
    {
        return sessionId;
    }

    // This method returns the where value for tests coverage
    public String getTestsFilter ()
    {
        // A WHERE fragment with sessionId written in as digits. For session 42 it reads test_id IN
        // (SELECT … WHERE campaign_session_id=42 AND …). The trailing space lets callers append
        // more SQL.
        return "test_id IN (SELECT test_id FROM table_sess, table_test_camp WHERE campaign_session_id=" + sessionId + " AND table_sess.campaign_id=table_test_camp.campaign_id) ";
    }
    // This method returns the where value for testcases coverage
    public String getTestcasesFilter ()
    {
        // Testcase counterpart: it joins through table_case to reach the case ids of the
        // campaign's tests.
        return "case_id IN (SELECT case_id FROM table_sess, table_test_camp, table_case WHERE campaign_session_id=" + sessionId + " AND table_sess.campaign_id=table_test_camp.campaign_id AND table_test_camp.test_id=table_case.test_id) ";
    }
    // This method returns the where value for testcases coverage
    public String getTableTestcasesFilter ()
    {
        // Same subquery as getTestcasesFilter, but the outer column is qualified as
        // table_case.case_id.
        return "table_case.case_id IN (SELECT case_id FROM table_sess, table_test_camp, table_case WHERE campaign_session_id=" + sessionId + " AND table_sess.campaign_id=table_test_camp.campaign_id AND table_test_camp.test_id=table_case.test_id) ";
    }


  @Override
  public void stateChanged (ChangeEvent e)
  {
    // The source is compared by identity with the current tab panes. A pane replaced by a rebuild
    // is no longer matched.
    JTabbedPane tabs = (JTabbedPane)e.getSource ();
    if (tabs == rootTabs)
    {
      // Each pane saves its index in its own AppSettings field: rootTabs in spareIndexBE, mainTabs
      // in spareIndexBO, defectsTabs in defectsTabIndex, monitoring in spareIndexBP, and
      // overloading in spareIndexBQ.
      AppSettings.spareIndexBE = tabs.getSelectedIndex ();
      if (AppSettings.showIcons)
      {
        int  selectedIndex = tabs.getSelectedIndex ();
        // Only a Box.Filler (what Box.createGlue returns) triggers a build. A tab that is already
        // built only has its index stored.
        if (tabs.getComponentAt (selectedIndex) instanceof Box.Filler)
        {
          String title = tabs.getTitleAt (selectedIndex);
          CTraceUtils.trace ((short)3, AppSettings.traceLevel, true, "[panel         ]  ",
                                "======> \"" + title + "\" loading from " + this.getClass ().getName () + "...");
          // Listeners are detached while the tab is replaced. Afterwards only this panel is added
          // back.
          CUtils.removeAllListeners (tabs);
          if (title.equals (AppSettings.localization.getTerm ("label.Details")))
          {
            tabs.setComponentAt (selectedIndex, createDetailsPanel ().getPanel ());
          }
          else if (title.equals (AppSettings.localization.getTerm ("label.Results")))
          {
            // Results is not swapped here. reloadResultsTab queues the rebuild, and only while
            // hasResults is true.
            if (hasResults)
            {
              reloadResultsTab ();
            }
          }
          else if (title.equals (AppSettings.localization.getTerm ("element.Defects")))
          {
            tabs.setComponentAt (selectedIndex, createDefectsPanel ());
          }
          else if (title.equals (AppSettings.localization.getTerm ("label.Test_operator")))
          {
            tabs.setComponentAt (selectedIndex, createOperatorPanel ().getPanel ());
          }
          else if (title.equals (AppSettings.localization.getTerm ("element.Agents")))
          {
            // The Agents, SUT, Configuration, Attachments and Discussion tabs go through their
            // update methods, which queue updater tasks on the event thread instead of swapping
            // the component here.
            updateAgentsTab ();
          }
          else if (title.equals (AppSettings.localization.getTerm ("element.Sut")))
          {
            updateSutTab ();
          }
          else if (title.equals (AppSettings.localization.getTerm ("label.Configuration")))
          {
            reloadConfigurationTab ();
          }
          else if (title.equals (AppSettings.localization.getTerm ("label.Overloading")))
          {
            tabs.setComponentAt (selectedIndex, createOverloadingPanel ());
          }
          else if (title.equals (AppSettings.localization.getTerm ("element.Assets")))
          {
            tabs.setComponentAt (selectedIndex, createAssetsPanel ().getPanel ());
          }
          else if (title.equals (AppSettings.localization.getTerm ("label.Monitoring")))
          {
            tabs.setComponentAt (selectedIndex, createMonitoringPanel ());
          }
          else if (title.equals (AppSettings.localization.getTerm ("label.Attachments")))
          {
            updateAttachmentsTab ();
          }
          else if (title.equals (AppSettings.localization.getTerm ("label.CCEmails")))
          {
            tabs.setComponentAt (selectedIndex, createCcEmailsPanel ().getPanel ());
          }
          else if (title.equals (AppSettings.localization.getTerm ("label.Discussion")))
          {
            refresh ();
          }
          // Re-attaches this panel as listener, then prints the pane's content through
          // printTabbedPanecontent.
          tabs.addChangeListener (this);
          printTabbedPanecontent (tabs);
        }
      }
    }
    else if (tabs == mainTabs)
    {
      // The same lazy scheme for the results sub-tabs, with the index kept in spareIndexBO.
      AppSettings.spareIndexBO = tabs.getSelectedIndex ();
      if (AppSettings.showIcons)
      {
        int  selectedIndex = tabs.getSelectedIndex ();
        if (tabs.getComponentAt (selectedIndex) instanceof Box.Filler)
        {
          String title = tabs.getTitleAt (selectedIndex);
          CTraceUtils.trace ((short)3, AppSettings.traceLevel, true, "[panel         ]  ",
                                "======> \"" + title + "\" loading from " + this.getClass ().getName () + "...");
          // Listeners are detached while the sub-tab is built; afterwards only this panel is
          // re-added.
          CUtils.removeAllListeners (tabs);
          if (title.equals (AppSettings.localization.getTerm ("label.Tree_View")))
          {
            tabs.setComponentAt (selectedIndex, createTreeViewPanel ());
          }
          else if (title.equals (AppSettings.localization.getTerm ("label.Statistics")))
          {
            statisticsPanel = createStatisticsPanel ();
            tabs.setComponentAt (selectedIndex, statisticsPanel);
          }
          else if (title.equals (AppSettings.localization.getTerm ("element.Requirements")))
          {
            requirementsPanel4 = createRequirementsPanel ();
            tabs.setComponentAt (selectedIndex, requirementsPanel4.getPanel ());
          }
          else if (title.equals (AppSettings.localization.getTerm ("element.Specifications")))
          {
            specificationsPanel3 = createSpecificationsPanel ();
            tabs.setComponentAt (selectedIndex, specificationsPanel3.getPanel ());
          }
          else if (title.equals (AppSettings.localization.getTerm ("element.Tests")))
          {
            // The same maximum-count rule as createResultsPanel. Above the limit the new
            // TestsResultsPanel gets null as its list.
            Node attributesInfo = null;
            if (testObjects.size () <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated ())
            {
                attributesInfo = loadTestList ();
            }
            testsPanel3 = new TestsResultsPanel (this, attributesInfo, testAttributesById, testAttributesByName, testAttributesByPath, testCustomFieldsA, testCustomFieldsB, testCustomFieldsC, testCustomFieldsD, testCustomFieldsE, testDefects);
            tabs.setComponentAt (selectedIndex, testsPanel3.getPanel ());
          }
          else if (title.equals (AppSettings.localization.getTerm ("element.Testcases")))
          {
            // A list already loaded for the other testcase-based sub-tab is reused, not re-read.
            if (testcaseListNode == null)
            {
              if (testcaseObjects.size () <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated ())
              {
                testcaseListNode = loadTestcaseList ();
              }
            }
            testcasesPanel = new TestcasesResultsPanel (this, testcaseListNode, testcaseCustomFieldsA, testcaseCustomFieldsB, testcaseCustomFieldsC,
                                                        testcaseCustomFieldsD, testcaseCustomFieldsE,
                                                        testcaseParamsA, testcaseParamsB, testcaseParamsC);
            tabs.setComponentAt (selectedIndex, testcasesPanel.getPanel ());
          }
          else if (title.equals (AppSettings.localization.getTerm ("label.Steps")))
          {
            if (testcaseListNode == null)
            {
              if (testcaseObjects.size () <= AppSettings.applicationConfigBackup.getMaxResultsItemsAutoGenerated ())
              {
                testcaseListNode = loadTestcaseList ();
              }
            }
            stepsPanel = new StepsPanel (this, testcaseListNode, testcaseCustomFieldsA, testcaseCustomFieldsB, testcaseCustomFieldsC,
                                               testcaseCustomFieldsD, testcaseCustomFieldsE,
                                               testcaseParamsA, testcaseParamsB, testcaseParamsC);
            tabs.setComponentAt (selectedIndex, stepsPanel.getPanel ());
          }
          tabs.addChangeListener (this);
          printTabbedPanecontent (tabs);
        }
      }
    }
    else if (tabs == defectsTabs)
    {
      // The defects pane's index goes to defectsTabIndex, while createDefectsPanel restores
      // spareIndexBR.
      AppSettings.defectsTabIndex = tabs.getSelectedIndex ();
      if (AppSettings.showIcons)
      {
        int  selectedIndex = tabs.getSelectedIndex ();
        if (tabs.getComponentAt (selectedIndex) instanceof Box.Filler)
        {
          String title = tabs.getTitleAt (selectedIndex);
          CTraceUtils.trace ((short)3, AppSettings.traceLevel, true, "[panel         ]  ",
                                "======> \"" + title + "\" loading from " + this.getClass ().getName () + "...");
          CUtils.removeAllListeners (tabs);
          // For the found-in tab the list panel is built and wrapped in a bordered panel, and that
          // wrapper replaces the placeholder.
          if (title.equals (AppSettings.localization.getTerm ("label.Found_in_this_campaign_session")))
          {
              JPanel panel = new JPanel (new BorderLayout ());
              panel.setBorder (AppSettings.cellBorder);
              panel.add (createDefectsListPanel ().getPanel (), BorderLayout.CENTER);
              defectsTabs.addTab (AppSettings.localization.getTerm ("label.Found_in_this_campaign_session"), null, defectsListPanel.getPanel (), AppSettings.localization.getTerm ("tooltip.item._get", "label.the_found_in_defects"));
              tabs.setComponentAt (selectedIndex, panel);
          }
          else if (title.equals (AppSettings.localization.getTerm ("label.Statistics")))
          {
              // defectStatsPanel is set here, which makes parseList able to export its charts
              // afterwards.
              defectStatsPanel = getSessionDefectStatsTab ("" + sessionId);
              tabs.setComponentAt (selectedIndex, defectStatsPanel.getPanel ());
          }
          tabs.addChangeListener (this);
          printTabbedPanecontent (tabs);
        }
      }
    }
    else if (tabs == monitoringTabs)
    {
      // The monitoring and overloading sub-tabs are built eagerly inside their panes, so here only
      // their index is stored.
      AppSettings.spareIndexBP = tabs.getSelectedIndex ();
    }
    else if (tabs == overloadingTabs)
    {
      AppSettings.spareIndexBQ = tabs.getSelectedIndex ();
    }

  }

    /* the results tabs and charts under the names the report tracks use */

    public RequirementsResultsPanel getRequirementResultsReport() {
        // Returns the same object as getRequirementsPanel, null until the Requirements sub-tab is
        // built.
        return getRequirementsPanel ();
    }

    public TestResultsChartPanel getSpecificationResultsReport() {
        return getSpecificationsPanel ();
    }

    public TestsResultsPanel getTestResultsReport() {
        return getTestsPanel ();
    }

    public TestcasesResultsPanel getTestcaseResultsReport() {
        return getTestcasesPanel ();
    }

    public StepsPanel getStepResultsReport() {
        return getStepsPanel ();
    }

    /**
     * Returns the SUT-scoped tests ring chart, the same field that getTestsResultsChart returns.
     */
    public ChartPanel getTestResultsChart() {
        return getTestsResultsChart ();
    }

    public ChartPanel getTestcaseResultsChart() {
        return getTestcasesResultsChart ();
    }
}
