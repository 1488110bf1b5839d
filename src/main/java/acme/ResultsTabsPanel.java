package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CNameAndValueDescriptor;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of every item view shown on the right of a tree: it keeps the tree node it shows, the
 * header bar and toolbar built for that node, and the core panel the main frame puts in its split
 * pane. Subclasses build core in their constructor and override the lifecycle methods their
 * control bar reaches (submit, cancel, cleanup, ...).
 * A plain instance is a context holder for one node, used where a panel needs a parent view but
 * none is shown (launcher dialogs, detached editors).
 */
public class ResultsTabsPanel
{
    /** tree node this view shows; null for views that do not belong to a tree node. */
    protected FilterableTreeNode treeTableNode;
    /** the panel put on screen for this view; null until a subclass builds it (none is shown then). */
    protected JPanel core;
    /** header shown above the content: node icon, unique id and name. */
    protected HeaderBar panelHeaderbar;
    /** toolbar of the view, built by subclasses from their flags. */
    protected FilterPanel panelToolbar;

    /** the attribute and parameter types, in the order the results views keep their tables */
    private static final String[] ATTRIBUTE_TYPES = {"boolean", "integer", "string"};
    /** the custom field kinds, in the order the results views keep their tables */
    private static final String[] CUSTOM_FIELD_TYPES = {"boolean", "integer", "string", "html", "choice"};

    /**
     * Header of the statistics tables (property / value, the value a ratio shown as a percentage);
     * sizes follow AppSettings.scaleX and the names the current localization.
     */
    protected static final String statisticsForm = statisticsForm();

    private static String statisticsForm()
    {
        // The field is built when the class loads, which may be before the localization is set.
        // The term keys are then used as column names, and later changes of localization or scale
        // are not reflected.
        CLocalization lLocalization = AppSettings.localization;
        return com.zenrano.xcommon.CStyleUtils.scaleFormSizes(
            AppSettings.scaleX,
            "<Presentation>"
                    + "<Type name=\"statistics\" nodeName=\"object\" detailsEnabled=\"false\">"
                    + "<Column name=\"" + (lLocalization == null ? "label.Description" : lLocalization.getTerm("label.Description"))
                    + "\" preferedSize=\"200\" minimumSize=\"100\" maximumSize=\"2000\" readOnly=\"true\" sourceAttribute=\"property\" type=\"string\"></Column>"
                    + "<Column name=\"" + (lLocalization == null ? "label.Value" : lLocalization.getTerm("label.Value"))
                    + "\" preferedSize=\"100\" minimumSize=\"50\" maximumSize=\"1000\" readOnly=\"true\" sourceAttribute=\"value\" type=\"percentage\"></Column>"
                    + "</Type>" + "</Presentation>");
    }

    /** lists of the coverage tabs, built by the get*FolderCoverage_* loaders when a tab is first shown */
    private SutTreeDisplayPanel sutsFullPanel;
    private SutTreeDisplayPanel sutsPartialPanel;
    private SutTreeDisplayPanel sutsNotPanel;
    private SelectedNodesPanel requirementsFullPanel;
    private SelectedNodesPanel requirementsPartialPanel;
    private SelectedNodesPanel requirementsNotPanel;
    private SelectedNodesPanel requirementsPanel;
    private SelectableTreePanel2 specificationsFullPanel;
    private SelectableTreePanel2 specificationsPartialPanel;
    private SelectableTreePanel2 specificationsNotPanel;
    private SelectableTreePanel2 specificationsPanel;
    private SutTestPanel testsPanel;
    /** the campaign whose tests the coverage tabs are computed on (getCampaignCoverage); -1: folders */
    private int coverageCampaignId = -1;

    public ResultsTabsPanel()
    {
        // A view with no tree node: isLocked is false, and the coverage scope is the whole tree.
        this(null);
    }

    public ResultsTabsPanel(FilterableTreeNode aTreeTableNode)
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[results tabs  ]  ", "constructing view for node " + aTreeTableNode);
        treeTableNode = aTreeTableNode;
    }

    // ******************************************************************
    // ACCESSORS
    // ******************************************************************

    public FilterableTreeNode getTreeTableNode()
    {
        return treeTableNode;
    }

    public JPanel getCore()
    {
        return core;
    }

    /** toolbar of the view (null for views without one). */
    public FilterPanel getPanelToolbar()
    {
        return panelToolbar;
    }

    /**
     * Components whose edition is not committed yet; a plain view edits nothing.
     */
    public HashSet getComponentsBeingEdited()
    {
        // A new empty set on each call, so nothing the caller adds to it is kept.
        return new HashSet();
    }

    public void resetComponentsBeingEdited()
    {
        // nothing is being edited in a plain view
    }

    /**
     * Whether the item shown is locked; read from the node when it carries a NodeInfo2.
     */
    public boolean isLocked()
    {
        // Only a NodeInfo2 user object carries a lock; any other node reads as unlocked.
        if (treeTableNode != null && treeTableNode.getUserObject() instanceof NodeInfo2) {
            return ((NodeInfo2) treeTableNode.getUserObject()).isLocked();
        }
        return false;
    }

    /**
     * Called when the view is shown; a plain view is registered nowhere, views that act on tree
     * nodes override it to let PanelNavigator reach them.
     */
    public void registerPanel()
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[results tabs  ]  ", "view shown: " + treeTableNode);
    }

    /**
     * Called when the view is dropped; the counterpart of registerPanel.
     */
    public void unregisterPanel()
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[results tabs  ]  ", "view dropped: " + treeTableNode);
    }

    // ******************************************************************
    // ACTIONS (reached from the ControlBar buttons)
    // ******************************************************************

    public void submit()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "submit pressed");
    }

    public void cancel()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "cancel pressed");
        // cancel and exit both end in cleanup, so an override of cleanup runs on either.
        cleanup();
    }

    public void open()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "open pressed");
    }

    public void update()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "update pressed");
    }

    public void hide()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "hide pressed");
        // core stays null until a subclass builds it, so hide and cleanup check it first.
        if (core != null) {
            core.setVisible(false);
        }
    }

    public void exit()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "exit pressed");
        cleanup();
    }

    /**
     * Releases the components of the view before it is dropped.
     */
    public void cleanup()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "disposing all internal components...");
        if (core != null) {
            // Only the children go; core itself stays with the view and shows empty if displayed
            // again.
            core.removeAll();
        }
    }

    // ******************************************************************
    // RESULTS TABS (the results panels shown in the tabs of this view)
    // ******************************************************************

    /**
     * Results of the given sessions, one row per session.
     */
    public SessionDisplayPanel getAllResultsTab(Vector pSessionIds)
    {
        return new SessionDisplayPanel(this, AppSettings.localization.getTerm("label.Per_session"), pSessionIds);
    }

    /**
     * Results of the given sessions, per configuration.
     */
    public CampaignSessionPanel getPerConfigurationResultsTab(Vector pSessionIds)
    {
        return new CampaignSessionPanel(this, AppSettings.localization.getTerm("label.Per_configuration"), pSessionIds);
    }

    /**
     * Results of the given sessions, per agent.
     */
    public PerAgentResultsPanel getPerAgentResultsTab(Vector pSessionIds)
    {
        return new PerAgentResultsPanel(this, AppSettings.localization.getTerm("label.Per_agent"), pSessionIds);
    }

    /**
     * Results of the given sessions, per operator.
     */
    public DispSessionPanel getPerOperatorResultsTab(Vector pSessionIds)
    {
        return new DispSessionPanel(this, AppSettings.localization.getTerm("label.Per_operator"), pSessionIds);
    }

    /**
     * Metrics of the given sessions, one column per entry of pColumns; built at once only while
     * their number stays within the auto-generation limit.
     */
    public MetricsSessionPanel getPerSessionResultsTab(Vector pSessionIds, LinkedHashMap pColumns)
    {
        return getPerSessionResultsTab(pSessionIds, pColumns, false);
    }

    /**
     * @param pAlwaysDisplay true builds the metrics whatever their number (the user asked for them)
     */
    public MetricsSessionPanel getPerSessionResultsTab(Vector pSessionIds, LinkedHashMap pColumns, boolean pAlwaysDisplay)
    {
        return new MetricsSessionPanel(this, AppSettings.localization.getTerm("label.Tree_View"), pSessionIds, pColumns, pAlwaysDisplay);
    }

    // ******************************************************************
    // RESULTS DATA (the values the results tables show beside each test or testcase)
    // ******************************************************************

    /**
     * Puts each row (type, item id, name, value) into the table of its type: Integer item id ->
     * Vector of CNameAndValueDescriptor. The tables are emptied first and filled in place, since
     * the views hand the same tables to their results panels.
     */
    private static void fillTablesByType(Vector pRows, String[] pTypes, Hashtable[] pTables)
    {
        for (int i = 0; i < pTables.length; i++) {
            pTables[i].clear();
        }
        for (int i = 0; pRows != null && i < pRows.size(); i++) {
            Vector lRow = (Vector) pRows.get(i);
            for (int j = 0; j < pTypes.length; j++) {
                // Rows whose type is in none of pTypes are dropped. The index of the matching type
                // picks the table, so pTypes and pTables must be in the same order.
                if (pTypes[j].equals(lRow.get(0))) {
                    // The item id must be numeric, else NumberFormatException. The key is an
                    // Integer, so lookups must use Integer, not String.
                    Integer lId = Integer.valueOf((String) lRow.get(1));
                    Vector lValues = (Vector) pTables[j].get(lId);
                    if (lValues == null) {
                        lValues = new Vector();
                        pTables[j].put(lId, lValues);
                    }
                    // Several rows for one item add values in row order. A null value is stored as
                    // "".
                    lValues.add(new CNameAndValueDescriptor((String) lRow.get(2), lRow.get(3) == null ? "" : (String) lRow.get(3)));
                }
            }
        }
    }

    /**
     * Attributes of the tests the condition (on table_test) selects, per type: boolean, integer
     * and string attributes, each table Integer test id -> Vector of CNameAndValueDescriptor.
     */
    public void retrieveTestListAttributes(String pTestCondition, Hashtable pBooleanAttributes, Hashtable pIntegerAttributes, Hashtable pStringAttributes)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "retrieving test attributes for " + pTestCondition);
        fillTablesByType(ServiceLocator.getReader().getTestListAttributeRows(pTestCondition), ATTRIBUTE_TYPES,
            new Hashtable[] {pBooleanAttributes, pIntegerAttributes, pStringAttributes});
    }

    /**
     * Custom fields of the tests the condition (on table_test) selects, per kind: boolean, integer,
     * string, html and choice fields.
     */
    public void retrieveTestListCustomFields(String pTestCondition, Hashtable pBooleanFields, Hashtable pIntegerFields, Hashtable pStringFields, Hashtable pHtmlFields, Hashtable pChoiceFields)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "retrieving test custom fields for " + pTestCondition);
        fillTablesByType(ServiceLocator.getReader().getTestListCustomFieldRows(pTestCondition), CUSTOM_FIELD_TYPES,
            new Hashtable[] {pBooleanFields, pIntegerFields, pStringFields, pHtmlFields, pChoiceFields});
    }

    /**
     * Custom fields of the testcases the condition (on table_case) selects, per kind as for tests.
     */
    public void retrieveTestcaseListCustomFields(String pCaseCondition, Hashtable pBooleanFields, Hashtable pIntegerFields, Hashtable pStringFields, Hashtable pHtmlFields, Hashtable pChoiceFields)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "retrieving testcase custom fields for " + pCaseCondition);
        fillTablesByType(ServiceLocator.getReader().getTestcaseListCustomFieldRows(pCaseCondition), CUSTOM_FIELD_TYPES,
            new Hashtable[] {pBooleanFields, pIntegerFields, pStringFields, pHtmlFields, pChoiceFields});
    }

    /**
     * Parameters of the testcases the condition (on table_case) selects, per type: boolean, integer
     * and string parameters.
     */
    public void retrieveTestcaseListParams(String pCaseCondition, Hashtable pBooleanParams, Hashtable pIntegerParams, Hashtable pStringParams)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "retrieving testcase parameters for " + pCaseCondition);
        fillTablesByType(ServiceLocator.getReader().getTestcaseListParamRows(pCaseCondition), ATTRIBUTE_TYPES,
            new Hashtable[] {pBooleanParams, pIntegerParams, pStringParams});
    }

    /**
     * Defects met while running the tests the condition (on table_test) selects: Integer test id ->
     * Vector of two CNameAndValueDescriptor, the defect ids (element.Defects) and their number
     * (element.Nb_defects), the two defect columns of TestResultsPanel.
     */
    public void retrieveTestListDefects(String pTestCondition, Hashtable pDefects)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "retrieving test defects for " + pTestCondition);
        fillDefects(ServiceLocator.getReader().getTestListDefectRows(pTestCondition, null), pDefects);
    }

    /**
     * The same, only for the sessions run on the SUT pSutId.
     */
    public void retrieveTestListDefectsOnSut(String pTestCondition, String pSutId, Hashtable pDefects)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "retrieving test defects on sut " + pSutId + " for " + pTestCondition);
        fillDefects(ServiceLocator.getReader().getTestListDefectRows(pTestCondition, pSutId), pDefects);
    }

    /** rows (test id, connector index, defect id) into Integer test id -> (defect ids, number of defects) */
    private static void fillDefects(Vector pRows, Hashtable pDefects)
    {
        pDefects.clear();
        // Tests are kept in first-seen order while their ids are gathered. The order is lost once
        // they are put in the Hashtable.
        LinkedHashMap lIdsByTest = new LinkedHashMap();
        for (int i = 0; pRows != null && i < pRows.size(); i++) {
            Vector lRow = (Vector) pRows.get(i);
            // Test ids come as strings; a non-numeric one throws NumberFormatException.
            Integer lTestId = Integer.valueOf((String) lRow.get(0));
            Vector lIds = (Vector) lIdsByTest.get(lTestId);
            if (lIds == null) {
                lIds = new Vector();
                lIdsByTest.put(lTestId, lIds);
            }
            // The connector index (column 1) is not read. A defect id met on two rows is listed
            // and counted twice. Rows (12, 0, D1) and (12, 1, D2) give test 12 "D1, D2" and "2".
            lIds.add(lRow.get(2));
        }
        for (Object lTestId : lIdsByTest.keySet()) {
            Vector lIds = (Vector) lIdsByTest.get(lTestId);
            Vector lValues = new Vector();
            lValues.add(new CNameAndValueDescriptor(AppSettings.localization.getTerm("element.Defects"), CConversionUtils.vectorToDelimitedString(lIds, ", ")));
            lValues.add(new CNameAndValueDescriptor(AppSettings.localization.getTerm("element.Nb_defects"), "" + lIds.size()));
            pDefects.put(lTestId, lValues);
        }
    }

    // ******************************************************************
    // FOLDER COVERAGE (the coverage tabs of the folder views)
    // ******************************************************************

    /**
     * What the coverage tabs of this view are computed on, as the Vector the coverage panels hand
     * back to the loaders: (scope type, id) with type 1 the whole tree (a root node), 2 a
     * category, 3 a folder (and below them), else the item shown (its node type).
     */
    protected Vector getCoverageScope()
    {
        Vector lScope = new Vector();
        NodeInfo2 lNode = treeTableNode != null && treeTableNode.getUserObject() instanceof NodeInfo2 ? (NodeInfo2) treeTableNode.getUserObject() : null;
        // A node without NodeInfo2, or the root (no parent), stands for the whole tree: (1, 0).
        if (lNode == null || treeTableNode.getParent() == null) {
            lScope.add(Integer.valueOf(1));
            lScope.add(Integer.valueOf(0));
        } else {
            lScope.add(Integer.valueOf(lNode.getType()));
            lScope.add(Integer.valueOf(lNode.getId()));
        }
        return lScope;
    }

    /**
     * The coverage tabs with the sub-tab they open on filled, as selecting a sub-tab fills it (their
     * stateChanged, on their tabbed pane); the other sub-tabs are filled when first selected.
     */
    private <T extends BasePanel & ChangeListener> T shownTabFilled(T pCoverage)
    {
        // Fires the pane's own change handler once, with the first component of the panel as
        // source. The sub-tab shown first is filled at once, and the others stay empty until
        // selected.
        pCoverage.stateChanged(new ChangeEvent(pCoverage.getPanel().getComponent(0)));
        return pCoverage;
    }

    /** coverage tabs of the SUT folder; their lists are built when their tab is first shown */
    public SutCoverageTabs getSutFolderCoverage()
    {
        return shownTabFilled(new SutCoverageTabs(this, AppSettings.localization.getTerm("label.Coverage"), getCoverageScope(), null, null, null));
    }

    /** coverage tabs of the requirement folder */
    public RequirementCoveragePanel getRequirementFolderCoverage()
    {
        return shownTabFilled(new RequirementCoveragePanel(this, AppSettings.localization.getTerm("label.Coverage"), getCoverageScope(), null, null, null, null, null));
    }

    /** coverage tabs of the specification folder */
    public SpecificationCoverageTabs getSpecificationFolderCoverage()
    {
        return shownTabFilled(new SpecificationCoverageTabs(this, AppSettings.localization.getTerm("label.Coverage"), getCoverageScope(), null, null, null, null, null, null, null));
    }

    /**
     * Coverage tabs of the campaign shown: what its tests cover (the test-folder loaders then read
     * the campaign's tests instead of folders).
     */
    public CoveragePanel getCampaignCoverage()
    {
        // The node shown must carry a NodeInfo2, else this throws. It must be set before
        // shownTabFilled, which runs a test loader at once.
        coverageCampaignId = ((NodeInfo2) treeTableNode.getUserObject()).getId();
        // The empty scope falls back to (1, 0) in coverageLists. Only "test" loaders use the
        // campaign id instead.
        return shownTabFilled(new CoveragePanel(this, AppSettings.localization.getTerm("label.Coverage"), new Vector(), null, null, null, null, null, null, null, null, null));
    }

    /** coverage tabs of the test folder */
    public CoveragePanel getTestFolderCoverage()
    {
        return shownTabFilled(new CoveragePanel(this, AppSettings.localization.getTerm("label.Coverage"), getCoverageScope(), null, null, null, null, null, null, null, null, null));
    }

    /**
     * The coverage rows (item id, linked, covered) of the pTo items by the pFrom items of the
     * scope (see getCoverageScope), split into the items covered fully, partly and not at all, each as
     * <list><object id/></list>.
     */
    private Node[] coverageLists(String pFrom, Vector pFolderIds, String pTo)
    {
        // A scope Vector that is missing or not of size 2 means the whole tree (type 1, id 0). Its
        // entries must be Integer, else the cast throws.
        int lScopeType = pFolderIds != null && pFolderIds.size() == 2 ? ((Integer) pFolderIds.get(0)).intValue() : 1;
        int lScopeId = pFolderIds != null && pFolderIds.size() == 2 ? ((Integer) pFolderIds.get(1)).intValue() : 0;
        // Only the "test" loaders read the campaign rows. Nothing in this class puts
        // coverageCampaignId back to -1, so after getCampaignCoverage every "test" loader of this
        // instance reads the campaign's tests.
        Vector lRows = coverageCampaignId >= 0 && pFrom.equals("test") ? ServiceLocator.getReader().getCampaignCoverageRows(coverageCampaignId, pTo)
            : ServiceLocator.getReader().getCoverageRows(pFrom, lScopeType, lScopeId, pTo);
        // Index 0 holds the fully covered items, 1 the partly covered and 2 the not covered;
        // coveredList and the load* methods rely on this order.
        StringBuffer[] lLists = {new StringBuffer("<list>"), new StringBuffer("<list>"), new StringBuffer("<list>")};
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            int lLinked = Integer.parseInt((String) lRow.get(1));
            int lCovered = Integer.parseInt((String) lRow.get(2));
            // covered == 0 is tested first, so an item with no links (0 linked, 0 covered) lands
            // in not, not in full. Examples: linked 3 covered 3 goes to full (index 0), linked 3
            // covered 1 to partial (1), linked 3 covered 0 to not (2).
            int lList = lCovered == 0 ? 2 : lCovered == lLinked ? 0 : 1;
            lLists[lList].append("<object id=\"" + lRow.get(0) + "\"/>");
        }
        Node[] lNodes = new Node[3];
        for (int i = 0; i < 3; i++) {
            // Each list is parsed into a document of its own. getFirstChild is its <list> element.
            lNodes[i] = CXmlDocumentFactory.createXMLDoc(lLists[i].append("</list>").toString()).getFirstChild();
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[results tabs  ]  ", pTo + " coverage by " + pFrom + " folders " + pFolderIds + " computed");
        return lNodes;
    }

    /** the covered items (fully or partly) as one list */
    private Node coveredList(String pFrom, Vector pFolderIds, String pTo)
    {
        Node[] lLists = coverageLists(pFrom, pFolderIds, pTo);
        Node lCovered = lLists[0];
        NodeList lPartial = lLists[1].getChildNodes();
        for (int i = 0; i < lPartial.getLength(); i++) {
            // The partial nodes belong to another DOM document, and appendChild of a node from a
            // different document throws WRONG_DOCUMENT_ERR. Each node is therefore deep-imported
            // first. The result lists the full items, then the partial ones.
            lCovered.appendChild(lCovered.getOwnerDocument().importNode(lPartial.item(i), true));
        }
        return lCovered;
    }

    private SutTreeDisplayPanel sutPanel(Node pList)
    {
        // Each list gets a tree and indexes of its own from copyTree, so the three panels of one
        // coverage tab do not share nodes or indexes.
        FilterableTreeNode lTree = ObjectTreeManager.copyTree((short) 2, AppSettings.getSutTreeModel());
        Hashtable lNodeIds = new Hashtable();
        Hashtable lNodeCoordinates = new Hashtable();
        ObjectTreeManager.indexTree(lTree, lNodeIds, lNodeCoordinates);
        return new SutTreeDisplayPanel(this, null, lTree, lNodeIds, lNodeCoordinates, pList);
    }

    private SelectedNodesPanel requirementPanel(Node pList)
    {
        FilterableTreeNode lTree = ObjectTreeManager.copyTree((short) 4, AppSettings.getRequirementTreeModel());
        Hashtable lNodeIds = new Hashtable();
        Hashtable lNodeCoordinates = new Hashtable();
        ObjectTreeManager.indexTree(lTree, lNodeIds, lNodeCoordinates);
        return new SelectedNodesPanel(this, null, lTree, lNodeIds, lNodeCoordinates, pList);
    }

    private SelectableTreePanel2 specificationPanel(Node pList)
    {
        FilterableTreeNode lTree = ObjectTreeManager.copyTree((short) 5, AppSettings.getSpecificationTreeModel());
        Hashtable lNodeIds = new Hashtable();
        Hashtable lNodeCoordinates = new Hashtable();
        ObjectTreeManager.indexTree(lTree, lNodeIds, lNodeCoordinates);
        return new SelectableTreePanel2(this, null, lTree, lNodeIds, lNodeCoordinates, pList);
    }

    private SutTestPanel testPanel(Node pList)
    {
        FilterableTreeNode lTree = ObjectTreeManager.copyTree((short) 7, AppSettings.getTestTreeModel());
        Hashtable lNodeIds = new Hashtable();
        Hashtable lNodeCoordinates = new Hashtable();
        ObjectTreeManager.indexTree(lTree, lNodeIds, lNodeCoordinates);
        return new SutTestPanel(this, null, lTree, lNodeIds, lNodeCoordinates, pList);
    }

    private void loadSutLists(String pFrom, Vector pFolderIds)
    {
        Node[] lLists = coverageLists(pFrom, pFolderIds, "sut");
        sutsFullPanel = sutPanel(lLists[0]);
        sutsPartialPanel = sutPanel(lLists[1]);
        sutsNotPanel = sutPanel(lLists[2]);
    }

    private void loadRequirementLists(String pFrom, Vector pFolderIds)
    {
        Node[] lLists = coverageLists(pFrom, pFolderIds, "requirement");
        requirementsFullPanel = requirementPanel(lLists[0]);
        requirementsPartialPanel = requirementPanel(lLists[1]);
        requirementsNotPanel = requirementPanel(lLists[2]);
    }

    /** SUT folders: the requirements their SUTs cover (getCoveredRequirementsPanel) */
    public void getSutFolderCoverage_Req(Vector pFolderIds)
    {
        requirementsPanel = requirementPanel(coveredList("sut", pFolderIds, "requirement"));
    }

    /** SUT folders: the specifications their SUTs cover (getCoveredSpecificationsPanel) */
    public void getSutFolderCoverage_Spec(Vector pFolderIds)
    {
        specificationsPanel = specificationPanel(coveredList("sut", pFolderIds, "specification"));
    }

    /** SUT folders: the tests their SUTs cover (getCoveredTestsPanel) */
    public void getSutFolderCoverage_Test(Vector pFolderIds)
    {
        testsPanel = testPanel(coveredList("sut", pFolderIds, "test"));
    }

    /** requirement folders: the SUTs covered fully, partly, not (getSuts*Panel) */
    public void getRequirementFolderCoverage_Sut(Vector pFolderIds)
    {
        loadSutLists("requirement", pFolderIds);
    }

    /** requirement folders: the specifications their requirements cover (getCoveredSpecificationsPanel) */
    public void getRequirementFolderCoverage_Spec(Vector pFolderIds)
    {
        specificationsPanel = specificationPanel(coveredList("requirement", pFolderIds, "specification"));
    }

    /** requirement folders: the tests their requirements cover (getCoveredTestsPanel) */
    public void getRequirementFolderCoverage_Test(Vector pFolderIds)
    {
        testsPanel = testPanel(coveredList("requirement", pFolderIds, "test"));
    }

    /** specification folders: the SUTs covered fully, partly, not (getSuts*Panel) */
    public void getSpecificationFolderCoverage_Sut(Vector pFolderIds)
    {
        loadSutLists("specification", pFolderIds);
    }

    /** specification folders: the requirements covered fully, partly, not (getRequirements*Panel) */
    public void getSpecificationFolderCoverage_Req(Vector pFolderIds)
    {
        loadRequirementLists("specification", pFolderIds);
    }

    /** specification folders: the tests their specifications cover (getCoveredTestsPanel) */
    public void getSpecificationFolderCoverage_Test(Vector pFolderIds)
    {
        testsPanel = testPanel(coveredList("specification", pFolderIds, "test"));
    }

    /** test folders: the SUTs covered fully, partly, not (getSuts*Panel) */
    public void getTestFolderCoverage_Sut(Vector pFolderIds)
    {
        loadSutLists("test", pFolderIds);
    }

    /** test folders: the requirements covered fully, partly, not (getRequirements*Panel) */
    public void getTestFolderCoverage_Req(Vector pFolderIds)
    {
        loadRequirementLists("test", pFolderIds);
    }

    /** test folders: the specifications covered fully, partly, not (getSpecifications*Panel) */
    public void getTestFolderCoverage_Spec(Vector pFolderIds)
    {
        Node[] lLists = coverageLists("test", pFolderIds, "specification");
        specificationsFullPanel = specificationPanel(lLists[0]);
        specificationsPartialPanel = specificationPanel(lLists[1]);
        specificationsNotPanel = specificationPanel(lLists[2]);
    }

    public SutTreeDisplayPanel getSutsFullPanel()
    {
        return sutsFullPanel;
    }

    public SutTreeDisplayPanel getSutsPartialPanel()
    {
        return sutsPartialPanel;
    }

    public SutTreeDisplayPanel getSutsNotPanel()
    {
        return sutsNotPanel;
    }

    public SelectedNodesPanel getRequirementsFullPanel()
    {
        return requirementsFullPanel;
    }

    public SelectedNodesPanel getRequirementsPartialPanel()
    {
        return requirementsPartialPanel;
    }

    public SelectedNodesPanel getRequirementsNotPanel()
    {
        return requirementsNotPanel;
    }

    public SelectedNodesPanel getCoveredRequirementsPanel()
    {
        return requirementsPanel;
    }

    public SelectableTreePanel2 getSpecificationsFullPanel()
    {
        return specificationsFullPanel;
    }

    public SelectableTreePanel2 getSpecificationsPartialPanel()
    {
        return specificationsPartialPanel;
    }

    public SelectableTreePanel2 getSpecificationsNotPanel()
    {
        return specificationsNotPanel;
    }

    public SelectableTreePanel2 getCoveredSpecificationsPanel()
    {
        return specificationsPanel;
    }

    public SutTestPanel getCoveredTestsPanel()
    {
        return testsPanel;
    }

    // ******************************************************************
    // STATISTICS TABS (charts of the items below the node shown)
    // ******************************************************************

    /** the user objects of the given type below the node shown (the node itself included) */
    protected Vector getNodesBelow(short pType)
    {
        Vector lNodes = new Vector();
        if (treeTableNode == null) {
            return lNodes;
        }
        // depthFirstEnumeration is postorder: children come before their parent, and the node
        // shown comes last.
        for (java.util.Enumeration e = treeTableNode.depthFirstEnumeration(); e.hasMoreElements(); ) {
            Object lUserObject = ((javax.swing.tree.DefaultMutableTreeNode) e.nextElement()).getUserObject();
            // User objects that are not NodeInfo2, or of another type, are skipped. The node
            // itself counts when its type matches.
            if (lUserObject instanceof NodeInfo2 && ((NodeInfo2) lUserObject).getType() == pType) {
                lNodes.add(lUserObject);
            }
        }
        return lNodes;
    }

    /** counts by key as chart data: <chart><slice name value/>...</chart>, in key order */
    protected static Node chartNode(java.util.TreeMap pCounts)
    {
        StringBuffer lXml = new StringBuffer("<chart>");
        // TreeMap order puts the slices in natural key order. All keys of one map must be of one
        // comparable type (all Short, or all String), else the put or get throws
        // ClassCastException.
        for (Object lKey : pCounts.keySet()) {
            lXml.append("<slice name=\"" + CTextUtils.escapeAttributeString("" + lKey) + "\" value=\"" + pCounts.get(lKey) + "\"/>");
        }
        return CXmlDocumentFactory.createXMLDoc(lXml.append("</chart>").toString()).getFirstChild();
    }

    /** adds one to the count of the key */
    protected static void count(java.util.Map pCounts, Object pKey)
    {
        Integer lCount = (Integer) pCounts.get(pKey);
        // The first count of a key is 1.
        pCounts.put(pKey, Integer.valueOf(lCount == null ? 1 : lCount.intValue() + 1));
    }

    /**
     * Test statistics of the node (a category, folder or root of the test tree): status, type,
     * priority and number of testcases of the tests below it, how many are ready for a manual
     * run (executability flag 1) and for an automated run (flag 2); the tests themselves for the
     * tree of their assignments.
     */
    public TestStatusPanel getTestStatsTab(NodeInfo2 pNode)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "building test statistics of " + pNode);
        Vector lTests = getNodesBelow((short) 6);
        java.util.TreeMap lStatus = new java.util.TreeMap();
        java.util.TreeMap lPriority = new java.util.TreeMap();
        java.util.TreeMap lTypes = new java.util.TreeMap();
        java.util.TreeMap lTestcases = new java.util.TreeMap();
        java.util.TreeMap lManual = new java.util.TreeMap();
        java.util.TreeMap lAutomated = new java.util.TreeMap();
        String lYes = AppSettings.localization.getTerm("label.Yes");
        String lNo = AppSettings.localization.getTerm("label.No");
        for (int i = 0; i < lTests.size(); i++) {
            // Every NodeInfo2 of type 6 below the node must be a TestNode, else the cast throws.
            TestNode lTest = (TestNode) lTests.get(i);
            count(lStatus, Short.valueOf(lTest.getStatus()));
            count(lPriority, Short.valueOf(lTest.getPriority()));
            count(lTypes, Integer.valueOf(lTest.getTestType()));
            count(lTestcases, Integer.valueOf(lTest.getNbTestcases() + 1));
            // Executability is a bit set: bit 1 is manual and bit 2 automated. A value of 3 counts
            // as yes in both charts.
            count(lManual, (lTest.getExecutability() & 1) != 0 ? lYes : lNo);
            count(lAutomated, (lTest.getExecutability() & 2) != 0 ? lYes : lNo);
        }
        // the type chart stacks one series per known type (AppSettings.typeIds order): a type's
        // slice holds its count in its own series, 0 in the others
        StringBuffer lTypeXml = new StringBuffer("<chart>");
        for (int i = 0; i < AppSettings.typeIds.size(); i++) {
            Object lTypeId = AppSettings.typeIds.get(i);
            // The type id is matched through its text as an Integer, so a non-numeric entry in
            // typeIds throws. Tests of a type missing from typeIds are counted but charted
            // nowhere. With typeIds [1, 2, 3] and counts {2: 5}, slice 2 gets value 5, value1 0,
            // value2 5 and value3 0.
            Integer lCount = (Integer) lTypes.get(Integer.valueOf("" + lTypeId));
            lTypeXml.append("<slice name=\"" + lTypeId + "\" value=\"" + (lCount == null ? 0 : lCount.intValue()) + "\"");
            for (int j = 0; j < AppSettings.typeIds.size(); j++) {
                lTypeXml.append(" value" + (j + 1) + "=\"" + (i == j && lCount != null ? lCount.intValue() : 0) + "\"");
            }
            lTypeXml.append("/>");
        }
        Node lTypeNode = CXmlDocumentFactory.createXMLDoc(lTypeXml.append("</chart>").toString()).getFirstChild();
        // the testcases chart reads "<n": tests with fewer than n testcases (n - 1 of them)
        return new TestStatusPanel(this, chartNode(lStatus), false, chartNode(lManual), false, chartNode(lAutomated), false,
            chartNode(lPriority), false, lTypeNode, false, chartNode(lTestcases), false, lTests);
    }

    /**
     * Requirement statistics of the node (a folder or root of the requirement tree): status,
     * priority and risk of the requirements below it.
     */
    public RequirementBreakoutPanel getRequirementStatsTab(NodeInfo2 pNode)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "building requirement statistics of " + pNode);
        Vector lRequirements = getNodesBelow((short) 4);
        java.util.TreeMap lStatus = new java.util.TreeMap();
        java.util.TreeMap lPriority = new java.util.TreeMap();
        Vector lIds = new Vector();
        for (int i = 0; i < lRequirements.size(); i++) {
            // Every NodeInfo2 of type 4 below the node must be a RequirementNode.
            RequirementNode lRequirement = (RequirementNode) lRequirements.get(i);
            count(lStatus, Short.valueOf(lRequirement.getStatus()));
            count(lPriority, Short.valueOf(lRequirement.getPriority()));
            lIds.add(Integer.valueOf(lRequirement.getId()));
        }
        java.util.TreeMap lRisk = new java.util.TreeMap();
        Vector lRows = ServiceLocator.getReader().getRequirementRiskCounts(lIds);
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            // Risk counts come as rows, not from the tree. A repeated risk key keeps the last
            // row's count.
            lRisk.put(Short.valueOf((String) lRow.get(0)), Integer.valueOf((String) lRow.get(1)));
        }
        // The risk chart is enabled only when some risk row came back.
        return new RequirementBreakoutPanel(this, chartNode(lStatus), false, chartNode(lPriority), false, chartNode(lRisk), !lRisk.isEmpty());
    }

    /**
     * Specification statistics of the node (a folder or root of the specification tree): status
     * and priority of the specifications below it.
     */
    public StatusPriorityPanel getSpecificationStatsTab(NodeInfo2 pNode)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "building specification statistics of " + pNode);
        Vector lSpecifications = getNodesBelow((short) 5);
        java.util.TreeMap lStatus = new java.util.TreeMap();
        java.util.TreeMap lPriority = new java.util.TreeMap();
        for (int i = 0; i < lSpecifications.size(); i++) {
            // Every NodeInfo2 of type 5 below the node must be a SpecificationNode.
            SpecificationNode lSpecification = (SpecificationNode) lSpecifications.get(i);
            count(lStatus, Short.valueOf(lSpecification.getStatus()));
            count(lPriority, Short.valueOf(lSpecification.getPriority()));
        }
        return new StatusPriorityPanel(this, chartNode(lStatus), false, chartNode(lPriority), false);
    }

    /** the result codes of the results charts, in legend order, with their colors */
    private static final short[] RESULT_CODES = TestResultsProgressDispPanel.RESULT_CODES;
    private static final java.awt.Color[] RESULT_COLORS = TestResultsProgressDispPanel.RESULT_COLORS;

    /** rows (result, count) as a ring chart by result code */
    private static Node resultCountsChart(Vector pRows)
    {
        java.util.TreeMap lCounts = new java.util.TreeMap();
        for (int i = 0; pRows != null && i < pRows.size(); i++) {
            Vector lRow = (Vector) pRows.get(i);
            // A repeated result code keeps the last row's count rather than adding up.
            lCounts.put(Short.valueOf((String) lRow.get(0)), Integer.valueOf((String) lRow.get(1)));
        }
        return chartNode(lCounts);
    }

    /**
     * Rows (group, result, count) as a stacked bar chart: one slice per group with value1..valueN
     * the counts of the results in RESULT_CODES order.
     */
    private static Node resultsPerGroupChart(Vector pRows)
    {
        java.util.LinkedHashMap lGroups = new java.util.LinkedHashMap();
        for (int i = 0; pRows != null && i < pRows.size(); i++) {
            Vector lRow = (Vector) pRows.get(i);
            // Groups keep the order of their first row. Rows of one group add up per result.
            int[] lCounts = (int[]) lGroups.get(lRow.get(0));
            if (lCounts == null) {
                lCounts = new int[RESULT_CODES.length];
                lGroups.put(lRow.get(0), lCounts);
            }
            short lResult = Short.parseShort((String) lRow.get(1));
            for (int j = 0; j < RESULT_CODES.length; j++) {
                if (RESULT_CODES[j] == lResult) {
                    // A result code not in RESULT_CODES is dropped. valueK matches the K-th code,
                    // the same order as the legend.
                    lCounts[j] += Integer.parseInt((String) lRow.get(2));
                }
            }
        }
        StringBuffer lXml = new StringBuffer("<chart>");
        for (Object lGroup : lGroups.keySet()) {
            int[] lCounts = (int[]) lGroups.get(lGroup);
            lXml.append("<slice name=\"" + CTextUtils.escapeAttributeString("" + lGroup) + "\"");
            for (int j = 0; j < lCounts.length; j++) {
                lXml.append(" value" + (j + 1) + "=\"" + lCounts[j] + "\"");
            }
            lXml.append("/>");
        }
        return CXmlDocumentFactory.createXMLDoc(lXml.append("</chart>").toString()).getFirstChild();
    }

    /**
     * Results history of the sessions the condition (on table_sess) selects: all test results,
     * all testcase results, testcase results per session and per day.
     */
    public TestResultsChartPanel2 getTestResultsStatsDispPanel(String pSessionCondition)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "building results history for " + pSessionCondition);
        UniqueNameGenerator lConfig = ServiceLocator.getReader();
        Vector lLabels = new Vector();
        Vector lColors = new Vector();
        // Labels and colors follow RESULT_CODES order, the order of the valueK attributes of the
        // charts.
        for (int i = 0; i < RESULT_CODES.length; i++) {
            lLabels.add("" + RESULT_CODES[i]);
            lColors.add(RESULT_COLORS[i]);
        }
        return new TestResultsChartPanel2(this, true, lLabels, lColors, resultCountsChart(lConfig.getSessionsTestResultCounts(pSessionCondition)),
            resultCountsChart(lConfig.getSessionsTestcaseResultCounts(pSessionCondition)),
            resultsPerGroupChart(lConfig.getSessionsTestcaseResultCountsPerSession(pSessionCondition)),
            resultsPerGroupChart(lConfig.getSessionsTestcaseResultCountsPerDay(pSessionCondition)));
    }

    // ******************************************************************
    // RESULTS PROGRESS (the progress tab of the results views)
    // ******************************************************************

    /**
     * Progress of the results: executions rows (item id, result, timestamp) in time order replayed
     * over the pTotal items (all not executed at first): one slice per execution time from pSince
     * on, valueK the number of items whose latest result is the K-th result code.
     */
    private static Node progressChart(Vector pEvents, int pTotal, long pSince)
    {
        short[] lCodes = TestResultsProgressDispPanel.RESULT_CODES;
        int lNotExecuted = lCodes.length - 1;
        int[] lCounts = new int[lCodes.length];
        // A negative total starts the replay from 0 not-executed items.
        lCounts[lNotExecuted] = Math.max(pTotal, 0);
        Hashtable lLatest = new Hashtable();
        StringBuffer lXml = new StringBuffer("<chart>");
        for (int i = 0; pEvents != null && i < pEvents.size(); i++) {
            Vector lEvent = (Vector) pEvents.get(i);
            short lResult = Short.parseShort((String) lEvent.get(1));
            // A result code not in RESULT_CODES is counted as not executed. The last entry of
            // RESULT_CODES is taken as the not-executed bucket.
            int lIndex = lNotExecuted;
            for (int j = 0; j < lCodes.length; j++) {
                if (lCodes[j] == lResult) {
                    lIndex = j;
                }
            }
            // Hashtable.put hands back the item's previous result index, so one event moves the
            // item from its old bucket to the new one. On an item's first event the old bucket is
            // not executed. Example with pTotal 10: item 7 passes, so not executed goes 10 to 9
            // and passed 0 to 1; item 7 then fails, so passed goes 1 to 0 and failed 0 to 1.
            Integer lPrevious = (Integer) lLatest.put(lEvent.get(0), Integer.valueOf(lIndex));
            lCounts[lPrevious == null ? lNotExecuted : lPrevious.intValue()]--;
            lCounts[lIndex]++;
            long lTimestamp = Long.parseLong((String) lEvent.get(2));
            // Only the last event of a run of equal timestamps emits a slice, so results stored at
            // the same instant make one point. This relies on the events coming in time order,
            // with equal timestamps adjacent. The timestamps are compared as strings.
            boolean lLastAtThisTime = i == pEvents.size() - 1 || !lEvent.get(2).equals(((Vector) pEvents.get(i + 1)).get(2));
            // Events before pSince still move the counts, because the events are read from 0. The
            // first slice in the period therefore starts from the state reached by then, not from
            // all not executed.
            if (lLastAtThisTime && lTimestamp >= pSince) {
                lXml.append("<slice timestamp=\"" + lTimestamp + "\"");
                for (int j = 0; j < lCounts.length; j++) {
                    // A result for an item beyond pTotal drives the not-executed count below zero.
                    // Counts are clamped to 0 when written.
                    lXml.append(" value" + (j + 1) + "=\"" + Math.max(lCounts[j], 0) + "\"");
                }
                lXml.append("/>");
            }
        }
        // No slice was written when nothing ran from pSince on, or when there were no events. The
        // single slice then shows the counts after the whole replay.
        if (lXml.length() == "<chart>".length()) {
            // nothing run in the period: the state now
            lXml.append("<slice timestamp=\"" + System.currentTimeMillis() + "\"");
            for (int j = 0; j < lCounts.length; j++) {
                lXml.append(" value" + (j + 1) + "=\"" + Math.max(lCounts[j], 0) + "\"");
            }
            lXml.append("/>");
        }
        return CXmlDocumentFactory.createXMLDoc(lXml.append("</chart>").toString()).getFirstChild();
    }

    /** the progress panel of the tests and testcases the conditions select, in the sessions the condition on table_sess selects */
    private TestResultsProgressDispPanel progressPanel(String pTestCondition, String pCaseCondition, String pSessionCondition, long pSince,
        Object[] pConditionParams, Object... pSessionParams)
    {
        UniqueNameGenerator lConfig = ServiceLocator.getReader();
        // Condition parameters come first, then the session ones. The counts below take only the
        // condition parameters, as they have no session condition.
        Vector lParams = new Vector(java.util.Arrays.asList(pConditionParams));
        lParams.addAll(java.util.Arrays.asList(pSessionParams));
        return new TestResultsProgressDispPanel(this,
            progressChart(lConfig.getTestExecutionEvents(pTestCondition, pSessionCondition, 0L, lParams.toArray()), lConfig.getTestCount(pTestCondition, pConditionParams), pSince),
            progressChart(lConfig.getTestcaseExecutionEvents(pCaseCondition, pSessionCondition, 0L, lParams.toArray()), lConfig.getTestcaseCount(pCaseCondition, pConditionParams), pSince));
    }

    /** the start of the period of pHoursBackwards hours up to now; 0 (all) when it is negative */
    private static long since(int pHoursBackwards)
    {
        // The L makes the product a long. 1000 hours is 3,600,000,000 ms, beyond the int range. 24
        // hours is 86,400,000 ms back from now.
        return pHoursBackwards < 0 ? 0L : System.currentTimeMillis() - pHoursBackwards * 3600000L;
    }

    /**
     * Progress of the results of the tests (condition on table_test) and testcases (condition on
     * table_case) given.
     * @param pValue with pHoursBackwards, the number of hours shown up to now (-1: all); else the
     *               SUT whose sessions only are counted
     */
    public TestResultsProgressDispPanel getTestResultsProgressDispPanel(String pTestCondition, String pCaseCondition, int pValue, boolean pHoursBackwards)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "building results progress for " + pTestCondition + " (" + pValue + ")");
        if (pHoursBackwards) {
            // "1=1" keeps every session; only the period limits the events.
            return progressPanel(pTestCondition, pCaseCondition, "1=1", since(pValue), new Object[0]);
        }
        // pValue is bound as the SUT id, and 0 keeps the whole history.
        return progressPanel(pTestCondition, pCaseCondition, "table_sess.sut_id = ?", 0L, new Object[0], Integer.valueOf(pValue));
    }

    /**
     * Progress of the results in the sessions given (a campaign folder), over the last pHours
     * hours (-1: all).
     */
    public TestResultsProgressDispPanel getTestResultsProgressDispPanel(Vector pSessionIds, int pHours, boolean pHoursBackwards)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "building results progress for sessions " + pSessionIds);
        String lSessions = CConversionUtils.splitVectorIntegerToMultipleInClause(AppSettings.activeTabIndex, pSessionIds, "table_sess.campaign_session_id");
        String lTests = "test_id IN (SELECT e.test_id FROM table_test_exec e, table_sess WHERE e.campaign_session_id = table_sess.campaign_session_id AND ("
            + lSessions + "))";
        String lCases = "case_id IN (SELECT e.case_id FROM table_exec e, table_sess WHERE e.campaign_session_id = table_sess.campaign_session_id AND ("
            + lSessions + "))";
        // The session clause appears inside both item conditions and again as the session
        // condition. It has no placeholders, so no parameters are passed.
        return progressPanel(lTests, lCases, lSessions, pHoursBackwards ? since(pHours) : 0L, new Object[0]);
    }

    /**
     * Progress of the results of a campaign's sessions: of all its tests (pTestId -1) or of one.
     */
    public TestResultsProgressDispPanel getCampaignTestResultsProgressDispPanel(int pCampaignId, int pTestId, boolean pAllResults)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "building results progress for campaign " + pCampaignId + ", test " + pTestId);
        String lTests = pTestId < 0 ? "test_id IN (SELECT test_id FROM table_test_camp WHERE campaign_id = ?)" : "test_id = ?";
        String lCases = "test_id IN (SELECT test_id FROM table_test WHERE " + lTests + ")";
        // The single placeholder of lTests gets the campaign id when pTestId is -1, else the test
        // id. lCases embeds lTests, so its placeholder takes the same value. The session
        // condition's placeholder takes the campaign id.
        return progressPanel(lTests, lCases, "table_sess.campaign_id = ?", 0L, new Object[] {Integer.valueOf(pTestId < 0 ? pCampaignId : pTestId)}, Integer.valueOf(pCampaignId));
    }

    // ******************************************************************
    // DEFECT STATISTICS (the statistics and progression tabs of the defect, SUT and session views)
    // ******************************************************************

    /** the dimensions of a defect statistic: 1, 2 by assignee, 3, 4 by reporter, 5 by age (see the reader) */
    private static final short[] DEFECT_STAT_TYPES = {1, 2, 3, 4, 5};

    /** today as the stored statistics are dated (yyyy-mm-dd) */
    private static String today()
    {
        // A formatter per call, as SimpleDateFormat keeps state while formatting. The date is in
        // the default time zone, so the day turns at local midnight.
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    /** the statuses of the bug tracker that count as handled (resolved, closed); known for the integrated tracker only */
    protected static Vector getPassiveDefectStatuses()
    {
        Vector lStatuses = new Vector();
        if (AppSettings.bugTrackingDatabaseTypes[0] == 1) {
            lStatuses.add("40");
            lStatuses.add("50");
        }
        return lStatuses;
    }

    /** a statistic's content as the node the charts read: <stats><stat>...</stat></stats> */
    private static Node defectStatNode(String pStat)
    {
        // A null statistic gives an empty <stat/>, never a missing node.
        return CXmlDocumentFactory.createXMLDoc("<stats><stat>" + (pStat == null ? "" : pStat) + "</stat></stats>").getFirstChild();
    }

    /** the statistics panel of the five statistics given (DEFECT_STAT_TYPES order) */
    private StatChartsPanel defectStatsPanel(String[] pStats)
    {
        // The statistics are handed over in the order 1, 3, 2, 4, 5 of DEFECT_STAT_TYPES. Keep
        // that order when changing the array.
        return new StatChartsPanel(this, AppSettings.localization.getTerm("label.Statistics"), true, true, true, defectStatNode(pStats[0]),
            defectStatNode(pStats[2]), defectStatNode(pStats[1]), defectStatNode(pStats[3]), defectStatNode(pStats[4]), new Vector(),
            getPassiveDefectStatuses(), new Vector(), new Vector());
    }

    /** the latest statistics stored for a container today, "" for a dimension none is stored for */
    private static String[] storedDefectStats(short pContainerType, String pContainer)
    {
        String[] lStats = new String[DEFECT_STAT_TYPES.length];
        for (int i = 0; i < lStats.length; i++) {
            Vector lRows = ServiceLocator.getReader().getDefectContainerStatsHistory(AppSettings.bugTrackingDatabaseTypes[0], pContainerType,
                DEFECT_STAT_TYPES[i], pContainer, today());
            // The last row is the latest stored today, and its column 1 the statistic.
            lStats[i] = lRows == null || lRows.isEmpty() ? "" : (String) ((Vector) lRows.lastElement()).get(1);
        }
        return lStats;
    }

    /**
     * Stores today's statistics of a defect container (pContainerType 1: the root, pContainer "";
     * 3: a folder, by name) of the bug tracker in use, each dimension replacing the one stored
     * earlier the same day.
     */
    public void updateContainerDefectStatsInDatabase(String pContainer, short pContainerType)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "storing defect statistics of container " + pContainer + " (" + pContainerType + ")");
        for (int i = 0; i < DEFECT_STAT_TYPES.length; i++) {
            // The tracker type is read on each pass, so all five dimensions of one call go to the
            // same update only while it stays unchanged.
            if (AppSettings.bugTrackingDatabaseTypes[0] == 1) {
                PanelNavigator.updateIntegratedDefectStats(0, pContainerType, DEFECT_STAT_TYPES[i], pContainer, today());
            } else {
                PanelNavigator.updateExternalDefectStats(0, pContainerType, DEFECT_STAT_TYPES[i], pContainer, today());
            }
        }
    }

    /** stores today's statistics of the defects linked to a SUT */
    public void updateSutDefectStatsInDatabase(String pSutId)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[results tabs  ]  ", "storing defect statistics of sut " + pSutId);
        for (int i = 0; i < DEFECT_STAT_TYPES.length; i++) {
            PanelNavigator.updateDefectStatsForSut(0, DEFECT_STAT_TYPES[i], pSutId, today());
        }
    }

    /** statistics of the integrated defects of a defect folder and of the folders below it */
    public StatChartsPanel getDefectStatsTab(NodeInfo2 pNode)
    {
        String[] lStats = new String[DEFECT_STAT_TYPES.length];
        for (int i = 0; i < lStats.length; i++) {
            lStats[i] = ServiceLocator.getReader().getDefectFolderStatsXml(DEFECT_STAT_TYPES[i], pNode.getId());
        }
        return defectStatsPanel(lStats);
    }

    /** statistics of all the defects (the root), as stored today */
    public StatChartsPanel getDefectStatsTab()
    {
        return defectStatsPanel(storedDefectStats((short) 1, ""));
    }

    /** statistics of a folder of an external bug tracker, as stored today */
    public StatChartsPanel getExternalDefectStatsTab(String pFolderName)
    {
        return defectStatsPanel(storedDefectStats((short) 3, pFolderName));
    }

    /** statistics of the integrated defects linked to a SUT */
    public StatChartsPanel getDefectStatsTab(String pSutId)
    {
        String[] lStats = new String[DEFECT_STAT_TYPES.length];
        for (int i = 0; i < lStats.length; i++) {
            lStats[i] = ServiceLocator.getReader().getSutDefectBase(DEFECT_STAT_TYPES[i], pSutId);
        }
        return defectStatsPanel(lStats);
    }

    /** statistics of the integrated defects met in a session */
    public StatChartsPanel getSessionDefectStatsTab(String pSessionId)
    {
        String[] lStats = new String[DEFECT_STAT_TYPES.length];
        for (int i = 0; i < lStats.length; i++) {
            lStats[i] = ServiceLocator.getReader().getSessionDefectStatsXml(DEFECT_STAT_TYPES[i], pSessionId);
        }
        return defectStatsPanel(lStats);
    }

    /** stored rows (date, stat) as <stats><stat date>...</stat>...</stats>: the stat nodes */
    private static NodeList defectStatHistory(Vector pRows)
    {
        StringBuffer lXml = new StringBuffer("<stats>");
        for (int i = 0; pRows != null && i < pRows.size(); i++) {
            Vector lRow = (Vector) pRows.get(i);
            lXml.append("<stat date=\"" + CTextUtils.escapeAttributeString((String) lRow.get(0)) + "\">" + (lRow.get(1) == null ? "" : lRow.get(1)) + "</stat>");
        }
        // The children of <stats> are the <stat> elements, one per stored row, in row order.
        return CXmlDocumentFactory.createXMLDoc(lXml.append("</stats>").toString()).getFirstChild().getChildNodes();
    }

    /** progression of a container's defects from the statistics stored day by day */
    private DefectStatsPanel containerProgression(short pContainerType, String pContainer)
    {
        // Only the first four dimensions are charted here, not the fifth. "1970-01-01" as the
        // start date reads the whole stored history.
        NodeList[] lHistory = new NodeList[4];
        for (int i = 0; i < 4; i++) {
            lHistory[i] = defectStatHistory(ServiceLocator.getReader().getDefectContainerStatsHistory(AppSettings.bugTrackingDatabaseTypes[0], pContainerType,
                DEFECT_STAT_TYPES[i], pContainer, "1970-01-01"));
        }
        return new DefectStatsPanel(this, lHistory[0], lHistory[1], lHistory[2], lHistory[3], getPassiveDefectStatuses());
    }

    /** progression of the defects of a folder of an external bug tracker (by its name) */
    public DefectStatsPanel getDefectProgressionTab(DefectTreeNode pNode)
    {
        return containerProgression((short) 3, pNode.getName());
    }

    /** progression of all the defects (the root) */
    public DefectStatsPanel getDefectProgressionTab()
    {
        return containerProgression((short) 1, "");
    }

    /** progression of the defects linked to a SUT */
    public DefectStatsPanel getDefectProgressionTab(String pSutId)
    {
        NodeList[] lHistory = new NodeList[4];
        for (int i = 0; i < 4; i++) {
            lHistory[i] = defectStatHistory(ServiceLocator.getReader().getSutDefectStatsHistory(AppSettings.bugTrackingDatabaseTypes[0],
                DEFECT_STAT_TYPES[i], pSutId, "1970-01-01"));
        }
        return new DefectStatsPanel(this, lHistory[0], lHistory[1], lHistory[2], lHistory[3], getPassiveDefectStatuses());
    }

    // ******************************************************************
    // UTILITIES
    // ******************************************************************

    /**
     * Traces the title of each tab of the pane (debug aid used after tabs are rebuilt).
     */
    public static void printTabbedPanecontent(JTabbedPane aTabbedPane)
    {
        if (aTabbedPane == null) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[results tabs  ]  ", "tabbed pane: null");
            return;
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[results tabs  ]  ", "tabbed pane: " + aTabbedPane.getTabCount() + " tabs, selected " + aTabbedPane.getSelectedIndex());
        for (int i = 0; i < aTabbedPane.getTabCount(); i++) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[results tabs  ]  ", "  tab " + i + ": " + aTabbedPane.getTitleAt(i) + " -> " + aTabbedPane.getComponentAt(i));
        }
    }
}
