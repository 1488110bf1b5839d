/*
 * Shows a read-only requirement tree for one component, ticks the requirements listed under a
 * given XML node, and on submit saves the checked requirements as that component's links and
 * updates every affected view. The constructor builds the tree through a RequirementTreeFactory,
 * finds the listed nodes in the factory's node index, and wraps the tree (plus the control bar
 * when permission 305 is held) in a BorderLayout panel. Most interface setters just store a field,
 * but several store it under another name: setTitle fills filterId, setStatus fills filterName and
 * setReadOnly fills filterModified. submit reads the component from the inherited currentTreeNode
 * and writes the links and a change record. It then either refreshes the content panel or rebuilds
 * the cached component node from a per-tab statistics query, and finally marks node types in the
 * other trees' changed-types maps with "*".
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CResultsDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("serial")
public class SutTreePanel2 extends BasePanel implements TreeNodeSource, TreeHost2, CoverageSection {
    /**
     * Created with this panel as its owner; its button panel is put in the layout only when
     * permission 305 is held.
     */
    private ControlBar toolbar;
    /**
     * Owns the displayed tree; submit later reads its checked ids and its refreshed root stats.
     */
    protected RequirementTreeFactory treeManager;
    /**
     * False until setShowingOnlySelectedNodes is called; nothing else in this class changes it.
     */
    private boolean showingOnlySelectedNodes = false;
    /**
     * Null until setItems is called; getItems hands back the same Vector reference it was given.
     */
    private Vector   selectedList; 
    /**
     * Set to the number of "object" entries read in the constructor, counting those whose id
     * matched no tree node; getLevel returns it.
     */
    private int nodeCount = 0;

    /**
     * Set only through selectNode and returned by getSelectedNode; null until then.
     */
    protected FilterableTreeNode rootFilterTreeNode;
    /**
     * Filled by setTitle and setStatus and read back through getProjectName and getPath, so both
     * stay null until those setters run.
     */
    protected String filterId, filterName;
    /**
     * Written by setReadOnly and returned by isEditable; false by default.
     */
    protected boolean filterModified;

    /**
     * The projectName argument is not read here; root, nodeMap and nodeSubMap go straight to the
     * tree build, and selectedNode supplies the requirements to pre-select.
     */
    public SutTreePanel2(ResultsTabsPanel panel, String projectName,  
            FilterableTreeNode root, Node selectedNode, 
            Hashtable nodeMap, Hashtable nodeSubMap) {
        super(panel);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp sut req  ]  ","disp panel list constructed");


        toolbar = new ControlBar(2L, this);
        treeManager = new RequirementTreeFactory(this);
        treeManager.setReadOnly(true);

        // The same permission check picks the first argument to build (3 with the permission, 5
        // without) and decides below whether the toolbar is shown.
        if (AppSettings.hasPermission(305)) {
            treeManager.build(
                    (short) 3,
                    root, nodeMap, nodeSubMap);
        }
        else {
            treeManager.build(
                    (short) 5,
                    root, nodeMap, nodeSubMap);
        }

        // RETRIEVE & PROCESS REQUIREMENT NODE LIST
        Vector selectedNodes = new Vector();
        // Each "object" child must carry a numeric "id" attribute: a missing attribute gives a
        // null idNode and a NullPointerException, and a non-numeric value makes Integer.parseInt
        // throw NumberFormatException.
        NodeList nl = CXmlDocumentFactory.getNodeObjListFromXPath(selectedNode, "object");
        nodeCount = nl.getLength();
        for (int i=0; i<nodeCount; i++) {
            Node anAttachedNode = nl.item(i);
            Node idNode = anAttachedNode.getAttributes().getNamedItem("id");	
            int nodeId = Integer.parseInt(idNode.getNodeValue());

            // Ids missing from the tree's index are skipped without notice, so selectedNodes can
            // be shorter than nodeCount; with ids 7, 8 and 9 where only 7 and 9 are indexed, two
            // nodes are selected and nodeCount is 3.
            String searchKey = NodeInfo2.uniqueIdFor((short) 4, nodeId);
            FilterableTreeNode node = (FilterableTreeNode) treeManager.getNodeIndex().get(searchKey);
            if (node != null) selectedNodes.add(node);
        }
        
        // All matched nodes are marked in one call with state 2; when nothing matched, an empty
        // Vector is passed.
        treeManager.setNodesSelectState(selectedNodes, (short) 2);
        if(AppSettings.showGrid) {
            // refreshRootStats is called twice here, and the filter toggle receives the result of
            // the second call.
            treeManager.getTreeLayout().refreshRootStats().setSelected(true);
            PanelNavigator.applySelectedNodesFilterToggle(this, treeManager.getTreeLayout().refreshRootStats());
        }
        
        // The test is strictly less than: with a configured maximum of 50, 49 selected nodes
        // expand the whole tree and 50 do not.
        if (selectedNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
            treeManager.expandAll();

        // this.panel is the container inherited from BasePanel
        this.panel = new JPanel(new BorderLayout());
        // The border and layout are set up only after the tree is built, because the tree's panel
        // is added to the centre here.
        this.panel.setBorder(AppSettings.cellBorder);
        this.panel.add(treeManager.getPanel(), BorderLayout.CENTER);
        if (AppSettings.hasPermission(305)) {
            this.panel.add(toolbar.getButtonPanel(),BorderLayout.SOUTH);	
        }
    }

    //--------------------------------------------------------------------------
    // GETTERS & SETTERS
    //--------------------------------------------------------------------------
    @Override
    public boolean getShowingOnlySelectedNodes() { return showingOnlySelectedNodes; }
    @Override
    public ObjectTreeManager getTreeFactory() { return treeManager; }	
    @Override
    public void setSelectedColumns(Vector selectedColumns) { ; }	
    public ControlBar getToolbar() { return toolbar; }
    @Override
    public Vector getItems() { return selectedList; }	
    @Override
    public int getLevel() { return nodeCount; }
    @Override
    public void setShowingOnlySelectedNodes(boolean newValue) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sut req  ]  ","setting showing only selected nodes to " + newValue + "...");
        showingOnlySelectedNodes = newValue;
    }

    //--------------------------------------------------------------------------
    @Override
    public void setItems(Vector selectedList) { this.selectedList = selectedList; }	
    @Override
    public FilterableTreeNode getSelectedNode() { return rootFilterTreeNode; }
    /**
     * Returns the filterId set by setTitle, not the projectName passed to the constructor.
     */
    @Override
    public String getProjectName() { return filterId; }	
    /**
     * Returns the filterName set by setStatus.
     */
    @Override
    public String getPath() { return filterName; }	
    /**
     * Returns the flag stored by setReadOnly.
     */
    @Override
    public boolean isEditable() { return filterModified; }	
    @Override
    public Component getPanel3() { return super.getPanel(); }
    @Override
    public void selectNode(FilterableTreeNode node) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sut req  ]  ","setting rootFilterTreeNode...");
        this.rootFilterTreeNode = node;
    }
    @Override
    public void setTitle(String filterId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sut req  ]  ","setting filterId to " + filterId);
        this.filterId = filterId;	
    }
    @Override
    public void setStatus(String filterName) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sut req  ]  ","setting filterName to " + filterName);
        this.filterName = filterName;	
    }
    @Override
    public void setReadOnly(boolean filterModified ) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sut req  ]  ","setting isFilterModified to " + filterModified);
        this.filterModified = filterModified;
    }
    
    
    //--------------------------------------------------------------------------
    // PROCESS LISTENER FUNCTIONS
    //--------------------------------------------------------------------------

    @Override
    public void submit() {
        // Saves the checked nodes for the current component, records the session, then updates the
        // view either through the tree manager or by editing the cached node locally.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sut req  ]  ","submit pressed");

        // currentTreeNode is inherited from BasePanel
        NodeInfo2 lastNode = (NodeInfo2) currentTreeNode.getTreeTableNode().getUserObject();
        // The id is later turned into a String for the inserter calls and used as a boxed Integer
        // key when results are looked up.
        int componentId = lastNode.getId();

        // Type 4 is the same type used to build the index keys in the constructor.
        Vector componentCheckedNodes = treeManager.getCheckedIdsOfType((short) 4);
        // If the returned count differs from the number of checked ids, for example 2 for 3 ids,
        // the session is cleared, the content panel is reset and the method returns without a
        // change record, a coverage update or any cache marking.
        int desactivatedLinks = ServiceLocator.getInserter().linkRequirementsToSut(componentCheckedNodes, componentId + "");	
        if (desactivatedLinks != componentCheckedNodes.size()) {
            AppSettings.currentSession = null;
            AppSettings.contentPanel.selectNode(false, null, false);
            return;
        }

        // TRACE PIECE OF WORK
        Calendar calendar = CCalendarUtils.getTimezonedInstance();
        // The change record is timestamped with the timezoned calendar, converted to its string
        // form.
        String timestamp = CCalendarUtils.calendarToString(calendar);
        // Every checked id is packed into one string with BracketedList under type 4, and that
        // string becomes the last field of the change record.
        String reqSetBlob = new BracketedList((short) 4, componentCheckedNodes).formatItems(); 
        ServiceLocator.getInserter().insertChange(
                "11", 
                componentId + "", 
                timestamp, 
                AppSettings.currentUserId + "", 
                "30", 
                reqSetBlob
                );

        // The last argument tells the processor whether at least one link was written; a returned
        // state of -1 later leaves the cached node's level unchanged.
        short currentUnitState = TriggerCoverageProcessor.processItem(
                currentTreeNode, this.panel,
                componentId,
                desactivatedLinks>0);

        // The filter toggle is applied again so the displayed tree matches the new link set.
        PanelNavigator.applySelectedNodesFilterToggle(this, treeManager.getTreeLayout().refreshRootStats());

        // When the tree manager does not handle the result, the cached tree node is rebuilt by
        // hand instead.
        if (ServiceLocator.getTreeManager().isReadOnly((short) 2)) {
            // In this branch the content panel does a full refresh and the local rebuild below is
            // skipped.
            AppSettings.contentPanel.refresh();	
        }
        else {
            System.err.println("===> modifying the model locally to update an existing node...");
            // The component must already be in sutNodeIndex under this type-11 key; otherwise
            // anyNode is null and the next line throws NullPointerException.
            String searchKey = NodeInfo2.uniqueIdFor((short) 11, componentId);
            FilterableTreeNode anyNode = (FilterableTreeNode) AppSettings.sutNodeIndex.get(searchKey);
            SutNodeData anyObject = (SutNodeData)anyNode.getUserObject();

            // QUERY RESULT HISTORIC
            HashMap execResults = null;
            // execResults stays null, and the counts fall back to zeros below, unless the plugin
            // entry exists, quality in the SUT tree is enabled and the active tab is 1, 2, 3 or 4.
            if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null
                    && AppSettings.applicationConfigBackup.qualityInSutTreeEnabled) {

                // Tabs 2 and 3 use CASE WHEN expressions for each counter; tabs 1 and 4 use the
                // boolean-comparison form below.
                if (AppSettings.activeTabIndex == 2 || AppSettings.activeTabIndex == 3) {
                    // QUERY RESULT HISTORIC FOR COMPONENT -> REQUIREMENT LINKS
                    if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                        // coveringSut lists the distinct (sut, case) pairs reachable from the
                        // component's requirements, and resultsOnSut keeps each pair's result at
                        // its latest timestamp. The LEFT JOIN keeps cases that were never run,
                        // which count as notexecuted. With three covered cases whose latest
                        // results are 1, 2 and none, the row sums to success 1, failure 1,
                        // notexecuted 1.
                        String query = "SELECT sut_id, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM     ( \tSELECT coveringSut.sut_id, coveringSut.case_id,  \t       (CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END) As success, \t       (CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END) AS failure, \t       (CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END) AS indefinite, \t       (CASE WHEN testcase_exec_result=0 OR testcase_exec_result IS NULL THEN 1 ELSE 0 END) AS notexecuted, \t       (CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END) AS notexecutable \tFROM  \t    ( \t\t   SELECT DISTINCT sut_id, case_id \t\t   FROM table_sut_req, table_req_spec, table_spec_test,                table_sut_req_tag, table_req_spec_tag, table_spec_test_tag,                table_case           WHERE sut_id=#sut_id# #condition_current_link_sut_req_spec_test# \t\t   AND table_spec_test.test_id=table_case.test_id \t    ) coveringSut \t    LEFT JOIN  \t    ( \t\tSELECT executedOnSut.sut_id, executedOnSut.case_id, testcase_exec_result \t\tFROM table_sess, \t\t     table_exec, \t\t     ( \t\t\tSELECT sut_id, case_id, MAX(timestamp) AS maxTime \t\t\tFROM table_exec, table_sess \t\t\tWHERE table_sess.campaign_session_id=table_exec.campaign_session_id            #filter_ne#            #filter_na# \t\t\tGROUP BY sut_id, case_id \t\t      ) executedOnSut \t\tWHERE table_sess.campaign_session_id = table_exec.campaign_session_id \t\tAND table_sess.sut_id = executedOnSut.sut_id \t\tAND table_exec.case_id = executedOnSut.case_id \t\tAND table_exec.timestamp = executedOnSut.maxTime \t    ) resultsOnSut \t    ON resultsOnSut.sut_id = coveringSut.sut_id \t    AND resultsOnSut.case_id = coveringSut.case_id     ) stats GROUP BY sut_id"; 


                        // replaceAll reads the first argument as a regular expression; these
                        // placeholders hold only '#', letters and underscores, so they match
                        // literally.
                        query = query.replaceAll("#condition_current_link_sut_req_spec_test#", 
                                SqlQueryBuilder.sutReqSpecTestCondition(AppSettings.currentTimetagId+""));
                        query = query.replaceAll("#sut_id#", anyObject.getId() + "");
                        // Both filters act only inside the MAX(timestamp) subquery: result 0 is
                        // never taken as the latest, and result 4 is also skipped unless the
                        // setting counts it. A case run with result 2 and later 4 is counted as
                        // failure with the setting off and notexecutable with it on.
                        query = query.replaceAll("#filter_ne#", "AND testcase_exec_result<>0");
                        if (AppSettings.applicationConfigBackup != null
                                && AppSettings.applicationConfigBackup.isNotExecutableSignificantResultInHistory())
                            query = query.replaceAll("#filter_na#", "");
                        else
                            query = query.replaceAll("#filter_na#", "AND testcase_exec_result<>4");
                        // The map returned under request code 1031 is looked up by componentId
                        // below.
                        execResults = ServiceLocator.getTreeManager().loadMap((short) 1031, query);
                    }
                    // QUERY RESULT HISTORIC FOR COMPONENT -> DIRECT REQUIREMENT LINKS
                    else {
                        // Same statistics as the query above, but coverage comes from the direct
                        // requirement-to-test link table, and the condition comes from
                        // sutReqTestCondition.
                        String query = "SELECT sut_id, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM     ( \tSELECT coveringSut.sut_id, coveringSut.case_id,  \t       (CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END) As success, \t       (CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END) AS failure, \t       (CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END) AS indefinite, \t       (CASE WHEN testcase_exec_result=0 OR testcase_exec_result IS NULL THEN 1 ELSE 0 END) AS notexecuted, \t       (CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END) AS notexecutable \tFROM  \t    ( \t\t   SELECT DISTINCT sut_id, case_id \t\t   FROM table_sut_req, table_req_test,                table_sut_req_tag, table_req_test_tag,                table_case           WHERE sut_id=#sut_id# #condition_current_link_sut_req_test# \t\t   AND table_req_test.test_id=table_case.test_id \t    ) coveringSut \t    LEFT JOIN  \t    ( \t\tSELECT executedOnSut.sut_id, executedOnSut.case_id, testcase_exec_result \t\tFROM table_sess, \t\t     table_exec, \t\t     ( \t\t\tSELECT sut_id, case_id, MAX(timestamp) AS maxTime \t\t\tFROM table_exec, table_sess \t\t\tWHERE table_sess.campaign_session_id=table_exec.campaign_session_id            #filter_ne#            #filter_na# \t\t\tGROUP BY sut_id, case_id \t\t      ) executedOnSut \t\tWHERE table_sess.campaign_session_id = table_exec.campaign_session_id \t\tAND table_sess.sut_id = executedOnSut.sut_id \t\tAND table_exec.case_id = executedOnSut.case_id \t\tAND table_exec.timestamp = executedOnSut.maxTime \t    ) resultsOnSut \t    ON resultsOnSut.sut_id = coveringSut.sut_id \t    AND resultsOnSut.case_id = coveringSut.case_id     ) stats GROUP BY sut_id"; 

                        query = query.replaceAll("#condition_current_link_sut_req_test#",
                                SqlQueryBuilder.sutReqTestCondition(AppSettings.currentTimetagId+""));
                        query = query.replaceAll("#sut_id#", anyObject.getId() + "");
                        query = query.replaceAll("#filter_ne#", "AND testcase_exec_result<>0");
                        if (AppSettings.applicationConfigBackup != null
                                && AppSettings.applicationConfigBackup.isNotExecutableSignificantResultInHistory())
                            query = query.replaceAll("#filter_na#", "");
                        else
                            query = query.replaceAll("#filter_na#", "AND testcase_exec_result<>4");
                        execResults = ServiceLocator.getTreeManager().loadMap((short) 1031, query);
                    }
                }

                else if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {

                    // QUERY RESULT HISTORIC FOR COMPONENT -> REQUIREMENT LINKS
                    if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                        // Same shape as the tab 2/3 query, but success, failure, indefinite and
                        // notexecutable are raw comparisons, which give NULL for a case with no
                        // result. SUM ignores NULL, while notexecuted uses IF to yield 1 for that
                        // case.
                        String query = "SELECT sut_id, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM     ( \tSELECT coveringSut.sut_id, coveringSut.case_id,  \t       testcase_exec_result=1 AS success,  \t       testcase_exec_result=2 AS failure,  \t       testcase_exec_result=3 AS indefinite,  \t       IF (testcase_exec_result=0 OR testcase_exec_result IS NULL, 1, 0) AS notexecuted, \t       testcase_exec_result=4 AS notexecutable  \tFROM  \t    ( \t\t   SELECT DISTINCT sut_id, case_id \t\t   FROM table_sut_req, table_req_spec, table_spec_test,                table_sut_req_tag, table_req_spec_tag, table_spec_test_tag,                table_case           WHERE sut_id=#sut_id# #condition_current_link_sut_req_spec_test# \t\t   AND table_spec_test.test_id=table_case.test_id \t    ) coveringSut \t    LEFT JOIN  \t    ( \t\tSELECT executedOnSut.sut_id, executedOnSut.case_id, testcase_exec_result \t\tFROM table_sess, \t\t     table_exec, \t\t     ( \t\t\tSELECT sut_id, case_id, MAX(timestamp) AS maxTime \t\t\tFROM table_exec, table_sess \t\t\tWHERE table_sess.campaign_session_id=table_exec.campaign_session_id            #filter_ne#            #filter_na# \t\t\tGROUP BY sut_id, case_id \t\t      ) executedOnSut \t\tWHERE table_sess.campaign_session_id = table_exec.campaign_session_id \t\tAND table_sess.sut_id = executedOnSut.sut_id \t\tAND table_exec.case_id = executedOnSut.case_id \t\tAND table_exec.timestamp = executedOnSut.maxTime \t    ) resultsOnSut \t    ON resultsOnSut.sut_id = coveringSut.sut_id \t    AND resultsOnSut.case_id = coveringSut.case_id     ) stats GROUP BY sut_id"; 

                        query = query.replaceAll("#condition_current_link_sut_req_spec_test#", 
                                SqlQueryBuilder.sutReqSpecTestCondition(AppSettings.currentTimetagId+""));
                        query = query.replaceAll("#sut_id#", anyObject.getId() + "");
                        query = query.replaceAll("#filter_ne#", "AND testcase_exec_result<>0");
                        if (AppSettings.applicationConfigBackup != null
                                && AppSettings.applicationConfigBackup.isNotExecutableSignificantResultInHistory())
                            query = query.replaceAll("#filter_na#", "");
                        else
                            query = query.replaceAll("#filter_na#", "AND testcase_exec_result<>4");
                        execResults = ServiceLocator.getTreeManager().loadMap((short) 1031, query);
                    }
                    // QUERY RESULT HISTORIC FOR COMPONENT -> DIRECT REQUIREMENT LINKS
                    else {
                        // Boolean-comparison form of the direct requirement-to-test query, with
                        // the same placeholder replacements as the branches above.
                        String query = "SELECT sut_id, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM     ( \tSELECT coveringSut.sut_id, coveringSut.case_id,  \t       testcase_exec_result=1 AS success,  \t       testcase_exec_result=2 AS failure,  \t       testcase_exec_result=3 AS indefinite,  \t       IF (testcase_exec_result=0 OR testcase_exec_result IS NULL, 1, 0) AS notexecuted, \t       testcase_exec_result=4 AS notexecutable  \tFROM  \t    ( \t\t   SELECT DISTINCT sut_id, case_id \t\t   FROM table_sut_req, table_req_test,                table_sut_req_tag, table_req_test_tag,                table_case           WHERE sut_id=#sut_id# #condition_current_link_sut_req_test# \t\t   AND table_req_test.test_id=table_case.test_id \t    ) coveringSut \t    LEFT JOIN  \t    ( \t\tSELECT executedOnSut.sut_id, executedOnSut.case_id, testcase_exec_result \t\tFROM table_sess, \t\t     table_exec, \t\t     ( \t\t\tSELECT sut_id, case_id, MAX(timestamp) AS maxTime \t\t\tFROM table_exec, table_sess \t\t\tWHERE table_sess.campaign_session_id=table_exec.campaign_session_id            #filter_ne#            #filter_na# \t\t\tGROUP BY sut_id, case_id \t\t      ) executedOnSut \t\tWHERE table_sess.campaign_session_id = table_exec.campaign_session_id \t\tAND table_sess.sut_id = executedOnSut.sut_id \t\tAND table_exec.case_id = executedOnSut.case_id \t\tAND table_exec.timestamp = executedOnSut.maxTime \t    ) resultsOnSut \t    ON resultsOnSut.sut_id = coveringSut.sut_id \t    AND resultsOnSut.case_id = coveringSut.case_id     ) stats GROUP BY sut_id"; 

                        query = query.replaceAll("#condition_current_link_sut_req_test#",
                                SqlQueryBuilder.sutReqTestCondition(AppSettings.currentTimetagId+""));
                        query = query.replaceAll("#sut_id#", anyObject.getId() + "");
                        query = query.replaceAll("#filter_ne#", "AND testcase_exec_result<>0");
                        if (AppSettings.applicationConfigBackup != null
                                && AppSettings.applicationConfigBackup.isNotExecutableSignificantResultInHistory())
                            query = query.replaceAll("#filter_na#", "");
                        else
                            query = query.replaceAll("#filter_na#", "AND testcase_exec_result<>4");
                        execResults = ServiceLocator.getTreeManager().loadMap((short) 1031, query);
                    }
                }
            }

            CResultsDescriptor desc = null;
            // Whether the map is missing or has no entry for the component, the next line gives an
            // all-zero descriptor, so the counts set below are never null.
            if (execResults != null) desc = (CResultsDescriptor)execResults.get(componentId);
            if (desc == null) desc = new CResultsDescriptor(0, 0, 0, 0, 0);

            // UPDATE NODE DATA BY HAND
            if (currentUnitState != -1) anyObject.setLevel(currentUnitState);

            // The checked ids are copied into a new ArrayList, so the node keeps its own list
            // rather than the Vector returned by the tree manager.
            anyObject.requirementIds = new ArrayList<>(componentCheckedNodes);
            anyObject.setNbLinkedItems(desactivatedLinks);
            // The weight is derived from the level after the update above, so the order of these
            // lines matters: level 3 gives weight 3.0.
            anyObject.setWeight((double) (1 * anyObject.getLevel()));
            anyObject.setStatusCounts(desc.nbSuccess, desc.nbFailure, desc.nbIndefinite, desc.nbNotExecuted, desc.nbNotExecutable);
            // Selection, filter, ratio and average values go back to zero, so the rebuilt node
            // carries no stale aggregates from before the change.
            anyObject.setSelectState((short)0);
            anyObject.setFilterState((short)0);
            anyObject.setRatioCount(0L);
            anyObject.setRatio(0.0);
            anyObject.setAverageCount(0L);
            anyObject.setAverage(0.0);
            anyObject.nbSelected = 0;

            // The rebuilt node goes back to the service tree manager under type 2 before the SUT
            // tree is redrawn from local data.
            ServiceLocator.getTreeManager().addNode((short) 2, anyNode);
            
            AppSettings.contentPanel.refreshSutTreeLocal();
        }

        // CLEAR CACHE
        AppSettings.requirementTreeChangedTypes.put((short) 1, "*");
        // Reached by both refresh paths but not by the early return; each put marks a node type of
        // a tree as changed with "*".
        AppSettings.requirementTreeChangedTypes.put((short) 3, "*");
        AppSettings.requirementTreeChangedTypes.put((short) 4, "*");

        AppSettings.specificationTreeChangedTypes.put((short) 1, "*");
        AppSettings.specificationTreeChangedTypes.put((short) 3, "*");
        AppSettings.specificationTreeChangedTypes.put((short) 5, "*");

        AppSettings.testTreeChangedTypes.put((short) 1, "*");
        AppSettings.testTreeChangedTypes.put((short) 2, "*");
        AppSettings.testTreeChangedTypes.put((short) 3, "*");
        AppSettings.testTreeChangedTypes.put((short) 6, "*");

        AppSettings.campaignTreeChangedTypes.put((short) 1, "*");
        AppSettings.campaignTreeChangedTypes.put((short) 3, "*");
        AppSettings.campaignTreeChangedTypes.put((short) 8, "*");
        AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
        // Of the defect tree, only type 10 is marked.
        AppSettings.defectTreeChangedTypes.put((short) 10, "*");
    }
}
