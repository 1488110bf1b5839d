package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ReportTreeBuilder implements ImportTask, TreeSupport, DefectQuerySupport, DefectDataSource, IConstants, IConstantsResults

{

    public HashMap rootFolders;

    public HashMap campaignNames;

    HashMap authCompletedCounts;
    HashMap agentsById;
    private int loadState = 0;

    private final boolean verbose = false;


    /**
     * Rebuilds the whole iteration tree from folders, projects, sprints and tasks. isExport keeps
     * every sprint; onDemand lists all tasks rather than only those without a sprint.
     */
    public void loadProjectTree(boolean isExport, boolean onDemand, boolean isBackground) {
        // Background loads leave the indicator alone when they start, yet it is always hidden at
        // the end.
        if (!isBackground)
            BusyIndicator.setStudioVisible(true);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "calling getProjectTree()...");
        // The indexes and the model are replaced before any query runs, so lookups made while the
        // tree is rebuilding see empty indexes rather than stale entries.
        AppContext.iterationIndex = new Hashtable();
        AppContext.projectIndex = new Hashtable();
        // The root node is created and registered first; addUserNodes then attaches every level
        // beneath this model.
        AppContext.iterationModel = new FilterableTreeNode(new SpecNode((short) 1, 6, AppContext.localization.getTerm("element.root")));
        addNode((short) 6, AppContext.iterationModel);

        String projectSortClause = "ORDER BY folder_id, project_name";
        String sessionSortClause = "ORDER BY project_id, sprint_name";
        String taskSortClause = "ORDER BY table_folder.folder_id, task_name";
        // When the flag equals 1, every level is sorted by id instead of by name, so creation
        // order replaces alphabetical order in the tree.
        if (AppContext.nonApplicableStatusCode == 1) {
            projectSortClause = "ORDER BY folder_id, project_id";
            sessionSortClause = "ORDER BY project_id, sprint_id";
            taskSortClause = "ORDER BY table_folder.folder_id, task_id";
        }
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting project tree " + (isBackground ? "in background..." : "in main thread..."));
        // Each placeholder is replaced only once with replaceFirst, because the token occurs once
        // in the query text.
        HashMap folderEntryMap = loadMap((short) 1001,
                "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "9"));
        // The self join gives one row per folder and child pair, and the left join keeps leaf
        // folders with a null child id.
        HashMap tableFolderMap = loadMap((short) 1003,
                "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
        HashMap projectFolderMap = loadMap((short) 1003,
                "SELECT table_folder.folder_id, table_folder.folder_name, table_project.project_id, project_name FROM table_project, table_folder WHERE table_project.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", projectSortClause));
        HashMap projectNameMap = loadMap((short) 1001, "SELECT project_id, project_name FROM table_project");
        HashMap unscheduledFolderMap = loadMap((short) 1002,
                "SELECT project_id, folder_id FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY project_id, folder_name".replaceFirst("#root_folder_id#", "10"));
        // Only export mode keeps sprints with status 30; the interactive tree filters them out in
        // SQL, so both branches must keep the same column list.
        HashMap sessionFolderMap = isExport ? loadMap((short) 1003,
                "SELECT table_project.project_id, table_project.project_name, sprint_id, sprint_name FROM table_sprint, table_project WHERE table_sprint.project_id=table_project.project_id #sort_clause#".replaceFirst("#sort_clause#", sessionSortClause))
                : loadMap((short) 1003,
                        "SELECT table_project.project_id, table_project.project_name, sprint_id, sprint_name FROM table_sprint, table_project WHERE table_sprint.project_id=table_project.project_id AND table_sprint.status!=30 #sort_clause#".replaceFirst("#sort_clause#", sessionSortClause));
        HashMap sessionNameMap = loadMap((short) 1063,
                "SELECT sprint_id, sprint_name, status FROM table_sprint");
        // When not on demand, the derived table keeps only tasks with no row in table_sprint_task,
        // so tasks already placed in a sprint do not show up again under their folder.
        HashMap taskFolderMap = onDemand ? loadMap((short) 1003,
                "SELECT table_folder.folder_id, table_folder.folder_name, task_id, task_name FROM table_task, table_folder WHERE table_task.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", taskSortClause))
                : loadMap((short) 1003,
                        "SELECT table_folder.folder_id, table_folder.folder_name, table_task.task_id, task_name FROM table_task, table_folder,     (     SELECT table_task.task_id     FROM table_task LEFT JOIN table_sprint_task     ON table_task.task_id=table_sprint_task.task_id     WHERE table_sprint_task.task_id IS NULL     ) tmp WHERE table_folder.folder_id=table_task.folder_id AND table_task.task_id=tmp.task_id #sort_clause#".replaceFirst("#sort_clause#", taskSortClause));
        // The subquery counts the sprints each task belongs to, giving one count per task row.
        HashMap taskInfoMap = loadMap((short) 1064,
                "SELECT task_id, task_name, estimated,       (       SELECT COUNT(*)        FROM table_sprint_task        WHERE task_id=t1.task_id       ) FROM table_task t1");
        addUserNodes(folderEntryMap, tableFolderMap, projectFolderMap, projectNameMap, unscheduledFolderMap, sessionFolderMap, sessionNameMap, taskFolderMap, taskInfoMap, AppContext.iterationModel);

        BusyIndicator.setStudioVisible(false);
    }


    /**
     * Loads the same maps the test tree uses, filtered to the given time tag, and hands them to
     * ReportExporter; the returned file is whatever the exporter produces.
     */
    public File exportTestReport(File file, NodeInfo2 nodeInfo, CLocalization loc, String currentTimeTagId) {
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "calling getTestExcelReport()...");
        String testSortClause = "ORDER BY folder_id, test_name";
        // This must match the ordering used by buildTestTree so the exported report lists tests in
        // the same order as the tree.
        if (AppContext.blockedStatusCode == 1)
            testSortClause = "ORDER BY folder_id, test_id";
        // get environment root folders
        HashMap categoryFolderMap = loadMap((short) 1001,
                "SELECT table_category.category_id, category_name, category_envDesc, category_jarName FROM table_category ORDER BY category_name");
        HashMap categoryEntryMap = loadMap((short) 1002,
                "SELECT table_category.category_id, folder_id FROM table_category, table_folder WHERE table_category.category_id=table_folder.category_id AND folder_id_2=#root_folder_id# ORDER BY table_category.category_id, folder_name".replaceFirst("#root_folder_id#", "5"));

        HashMap tableFolderMap = loadMap((short) 1003,
                "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        //load test nodes
        HashMap testNameMap = loadMap((short) 1003,
                "SELECT table_folder.folder_id, table_folder.folder_name, test_id FROM table_test, table_folder WHERE table_test.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", testSortClause));

        // replaceAll is used for the tag id; currentTimeTagId is inserted as raw SQL text, so it
        // must be a plain numeric id.
        HashMap testCaseMap = loadMap((short) 1071,
                "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND table_test_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", currentTimeTagId));

        HashMap subTestMap = loadMap((short) 1003,
                "SELECT table_test.test_id, test_name, case_id FROM table_test, table_case WHERE table_test.test_id=table_case.test_id ORDER BY test_id");

        // Every case row is loaded without a filter; the exporter picks out the cases of the
        // selected node.
        HashMap testDetailMap = loadMap((short) 1083, "SELECT case_id, testcase_index, testcase_name, testcase_dev_completed, testcase_auth_completed, locked FROM table_case");

        File f = ReportExporter.exportTestReport(file, nodeInfo, loc, currentTimeTagId, categoryFolderMap, categoryEntryMap,
                tableFolderMap, testNameMap, testCaseMap, subTestMap, testDetailMap);

        return f;
    }


    /**
     * Exports the manual testing report of the given node, with its tests in execution order.
     */
    public File exportTestManualReport(File file, NodeInfo2 toleranceAwareNodeInfo, CLocalization loc, String currentTimeTagId) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "calling getTestManualTestingExcelReport()...");
        HashMap testNameMap = loadMap((short) 1071,
                "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND table_test_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", currentTimeTagId));
        HashMap testCaseMap = loadMap((short) 1003,
                "SELECT table_test.test_id, test_name, case_id FROM table_test, table_case WHERE table_test.test_id=table_case.test_id ORDER BY test_id");
        HashMap testDetailMap = loadMap((short) 1083, "SELECT case_id, testcase_index, testcase_name, testcase_dev_completed, testcase_auth_completed, locked FROM table_case");
        // order of the tests for the selected node
        Vector campaignIds = new Vector();
        // The selected node's id is sent as a one-element list, because the ordered-tests request
        // takes a list of campaign ids.
        campaignIds.add(Integer.valueOf(toleranceAwareNodeInfo.getId()));
        // The server returns the test order as XML; every //object node contributes one integer
        // id, and this list drives the row order of the manual report.
        Vector orderedIds = ErrorHandler2.collectIntIds(CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(ServerConnection.getInstance().getOrderedTestsXml(campaignIds)), "//object"));
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[thread utils  ]  ", "ordered tests: " + orderedIds);

        return ReportExporter.exportManualExecutionReport(file, toleranceAwareNodeInfo, loc, currentTimeTagId, orderedIds, testNameMap, testCaseMap, testDetailMap);
    }

    public void reloadTestTree() {
        loadTestTree(false);
    }


    public void loadTestTree(boolean isBackground) {
        buildTestTree(isBackground, true);
    }

    /**
     * Rebuilds the main test tree under AppContext.runModel; loadActiveDefects controls whether
     * the test-to-defect relation is queried per connector.
     */
    public void buildTestTree(boolean isBackground, boolean loadActiveDefects) {
        // The busy indicator is shown only for foreground loads in grid mode, and it is hidden
        // under the same grid condition, so a background load never hides an indicator it did not
        // show.
        if ((!isBackground) && (AppContext.showGrid))
            BusyIndicator.setStudioVisible(true);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "calling getTestTree()...");
        // The run and build indexes are reset here because addProjectTree fills them again while
        // it attaches nodes.
        AppContext.runIndex = new Hashtable();
        AppContext.buildIndex = new Hashtable();
        // The root uses type 7 and is registered with addNode under the same code before the
        // children are added.
        AppContext.runModel = new FilterableTreeNode(new TestNode((short) 1, 7, AppContext.localization.getTerm("element.root")));
        addNode((short) 7, AppContext.runModel);

        String testSortClause = "ORDER BY folder_id, test_name";
        // Same rule as the project tree: a flag value of 1 switches test ordering within a folder
        // from name to id.
        if (AppContext.blockedStatusCode == 1)
            testSortClause = "ORDER BY folder_id, test_id";
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting test tree " + (isBackground ? "in background..." : "in main thread..."));
        HashMap categoryFolderMap = loadMap((short) 1001,
                "SELECT table_category.category_id, category_name, category_envDesc, category_jarName FROM table_category ORDER BY category_name");
        HashMap categoryEntryMap = loadMap((short) 1002,
                "SELECT table_category.category_id, folder_id FROM table_category, table_folder WHERE table_category.category_id=table_folder.category_id AND folder_id_2=#root_folder_id# ORDER BY table_category.category_id, folder_name".replaceFirst("#root_folder_id#", "5"));

        HashMap tableFolderMap = loadMap((short) 1003,
                "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        //load test nodes
        HashMap testNameMap = loadMap((short) 1003,
                "SELECT table_folder.folder_id, table_folder.folder_name, test_id FROM table_test, table_folder WHERE table_test.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", testSortClause));

        HashMap latestResults = loadMap((short) 1071,
                "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND table_test_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", "" + AppContext.maxRecentItems));
        HashMap testBooleanAttributes = loadMap((short) 1072,
                "SELECT test_id, attr_boolean_name, test_attr_boolean_value, dynamic FROM table_attr_boolean, table_test_attr_boolean WHERE table_attr_boolean.attr_boolean_id=table_test_attr_boolean.attr_boolean_id ORDER BY test_id, attr_boolean_name");
        HashMap testStringAttributes = loadMap((short) 1073,
                "SELECT test_id, attr_string_name, test_attr_string_value, dynamic FROM table_attr_string, table_test_attr_string WHERE table_attr_string.attr_string_id=table_test_attr_string.attr_string_id ORDER BY test_id, attr_string_name");
        HashMap testIntegerAttributes = loadMap((short) 1074,
                "SELECT test_id, attr_integer_name, test_attr_integer_value, dynamic FROM table_attr_integer, table_test_attr_integer WHERE table_attr_integer.attr_integer_id=table_test_attr_integer.attr_integer_id ORDER BY test_id, attr_integer_name");

        // load test <-> defect relation (one for each connector)
        HashMap[] connectorTestDefectRelation = new HashMap[AppContext.bugTrackingConfigBackup.nbConnectors];
        // When defects are not requested, the array keeps its length but every slot stays null, so
        // addProjectTree must accept null entries per connector.
        if (loadActiveDefects) {
            // The bound is read on every pass; if the connector count changed after the array was
            // sized, the index would leave the array.
            for (int i = 0; i < (AppContext.bugTrackingConfigBackup.nbConnectors); i++) {
                connectorTestDefectRelation[i] = loadMap(
                        (short) 1002,
                        "SELECT DISTINCT test_id, defect_id FROM table_test_exec, table_test_exec_def WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id AND conn_index=#conn_index# ORDER BY test_id, defect_id".replaceFirst("#conn_index#", "" + i));
            }
        }

        // Case counts are loaded before the tree is built, so the nodes created by addProjectTree
        // can read them.
        loadTestCaseCounts();
        // A null case-name map and a null detail map select the unfiltered layout, in which test
        // cases are not attached.
        addProjectTree(categoryFolderMap, categoryEntryMap, tableFolderMap, testNameMap, latestResults, testBooleanAttributes, testStringAttributes, testIntegerAttributes, null, null, connectorTestDefectRelation, AppContext.runModel);

        if (AppContext.showGrid)
            BusyIndicator.setStudioVisible(false);
    }

    /**
     * Builds a detached tree that holds only the given tests and cases for one session;
     * AppContext.runModel is not replaced.
     */
    public FilterableTreeNode buildFilteredTestTree(Vector testIds, Vector caseIds, String currentTimeTagId) {
        BusyIndicator.setStudioVisible(true);
        // The filtered tree gets its own root, but it still clears the shared run and build
        // indexes, so the main test tree's lookups are lost until it is reloaded.
        FilterableTreeNode filteredTestTree = new FilterableTreeNode(new TestNode((short) 1, 0, AppContext.localization.getTerm("element.root")));
        AppContext.runIndex = new Hashtable();
        AppContext.buildIndex = new Hashtable();

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting test tree in main thread...");
        HashMap categoryFolderMap = loadMap((short) 1001,
                "SELECT table_category.category_id, category_name, category_envDesc, category_jarName FROM table_category ORDER BY category_name");
        HashMap categoryEntryMap = loadMap((short) 1002,
                "SELECT table_category.category_id, folder_id FROM table_category, table_folder WHERE table_category.category_id=table_folder.category_id AND folder_id_2=#root_folder_id# ORDER BY table_category.category_id, folder_name".replaceFirst("#root_folder_id#", "5"));

        HashMap tableFolderMap = loadMap((short) 1003,
                "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        //load test nodes
        HashMap testNameMap = loadMap((short) 1003,
                "SELECT table_folder.folder_id, table_folder.folder_name, test_id FROM table_test, table_folder WHERE table_test.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", "ORDER BY folder_id, test_name"));

        String qry = "SELECT tt.test_id, test_name,   (    SELECT COUNT(*)    FROM table_case    WHERE test_id=tt.test_id   ), test_priority, locked, status, executability, test_type_Id FROM table_test tt, table_test_data, table_test_data_tag WHERE tt.test_id=table_test_data.test_id AND table_test_data.data_id=table_test_data_tag.data_id AND table_test_data_tag.tag_id=#current_timetag_id#".replaceAll("#current_timetag_id#", "" + AppContext.maxRecentItems);


        HashMap latestResults = loadMap((short) 1071,
                qry);
        HashMap testBooleanAttributes = loadMap((short) 1072,
                "SELECT test_id, attr_boolean_name, test_attr_boolean_value, dynamic FROM table_attr_boolean, table_test_attr_boolean WHERE table_attr_boolean.attr_boolean_id=table_test_attr_boolean.attr_boolean_id ORDER BY test_id, attr_boolean_name");
        HashMap testStringAttributes = loadMap((short) 1073,
                "SELECT test_id, attr_string_name, test_attr_string_value, dynamic FROM table_attr_string, table_test_attr_string WHERE table_attr_string.attr_string_id=table_test_attr_string.attr_string_id ORDER BY test_id, attr_string_name");
        HashMap testIntegerAttributes = loadMap((short) 1074,
                "SELECT test_id, attr_integer_name, test_attr_integer_value, dynamic FROM table_attr_integer, table_test_attr_integer WHERE table_attr_integer.attr_integer_id=table_test_attr_integer.attr_integer_id ORDER BY test_id, attr_integer_name");

        // Both id filters are ANDed, so a case is listed only if its test is in testIds and its
        // own id is in caseIds; an empty vector on either side filters everything out.
        HashMap testCaseNameMap = loadMap((short) 1003,
                "SELECT table_test.test_id, test_name, case_id FROM table_test, table_case WHERE table_test.test_id=table_case.test_id AND (#test_ids#) AND (#testcase_ids#) ORDER BY test_id, testcase_index ".replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, testIds, "table_test.test_id")).replaceFirst("#testcase_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, caseIds, "case_id")));
        HashMap testDetailMap = loadMap((short) 1083,
                "SELECT case_id, testcase_index, testcase_name, testcase_dev_completed, testcase_auth_completed, locked FROM table_case WHERE (#test_ids#) AND (#testcase_ids#);".replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, testIds, "test_id")).replaceFirst("#testcase_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, caseIds, "case_id")));

        HashMap[] connectorTestDefectRelation = new HashMap[AppContext.bugTrackingConfigBackup.nbConnectors];
        for (int i = 0; i < (AppContext.bugTrackingConfigBackup.nbConnectors); i++) {
            // Unlike the full tree, this relation is narrowed to the given session and test ids,
            // and it is always loaded, whatever the defect flag.
            connectorTestDefectRelation[i] = loadMap(
                    (short) 1002,
                    "SELECT DISTINCT test_id, defect_id FROM table_test_exec, table_test_exec_def WHERE table_test_exec.test_exec_id=table_test_exec_def.test_exec_id AND campaign_session_id = #campaign_session_id# AND #test_ids# AND conn_index=#conn_index# ORDER BY test_id, defect_id".replaceFirst("#campaign_session_id#", currentTimeTagId).replaceFirst("#test_ids#", CConversionUtils.splitVectorIntegerToMultipleInClause(AppContext.activeTabIndex, testIds, "test_id")).replaceFirst("#conn_index#", "" + i));
        }

        loadTestCaseCounts();
        addProjectTree(categoryFolderMap, categoryEntryMap, tableFolderMap, testNameMap, latestResults, testBooleanAttributes, testStringAttributes, testIntegerAttributes, testCaseNameMap, testDetailMap, connectorTestDefectRelation, filteredTestTree);
        BusyIndicator.setStudioVisible(false);
        return filteredTestTree;
    }

    /**
     * Returns the ids of the tests under folderId, subfolders included, using the parent-child
     * folder map to walk the hierarchy.
     */
    public Vector getTestIdsByFolder(int folderId) {
        BusyIndicator.setStudioVisible(true);
        // folder hierarchy
        HashMap tableFolderMap = loadMap((short) 1003,
                "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        String qry = "SELECT table_folder.folder_id, table_folder.folder_name, test_id FROM table_test, table_folder WHERE table_test.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", "ORDER BY folder_id, test_name");


        HashMap testFolderMap = loadMap((short) 1003, qry);

        Vector result = new Vector();
        collectFolderIds(tableFolderMap, testFolderMap, folderId, result);
        BusyIndicator.setStudioVisible(false);
        return result;
    }

    /**
     * Returns the test ids of every campaign under folderId. A test that appears in two campaigns
     * is added once for each campaign.
     */
    public Vector getCampaignIdsByFolder(int folderId) {
        BusyIndicator.setStudioVisible(true);
        // folder hierarchy
        HashMap tableFolderMap = loadMap((short) 1003,
                "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        String qry = "SELECT table_folder.folder_id, table_folder.folder_name, campaign_id FROM table_camp, table_folder WHERE table_camp.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", "ORDER BY folder_id, campaign_name");


        HashMap campaignFolderMap = loadMap((short) 1003, qry);

        qry = "SELECT table_camp.campaign_id, table_camp.campaign_name, test_id FROM table_camp, table_test_camp WHERE table_camp.campaign_id=table_test_camp.campaign_id ORDER BY campaign_id";

        HashMap campaignTestMap = loadMap((short) 1003, qry);
        Vector result = new Vector();
        collectCampaignTestIds(tableFolderMap, campaignFolderMap, campaignTestMap, folderId, result);
        BusyIndicator.setStudioVisible(false);
        return result;
    }


    /**
     * Collects the test case ids of the campaigns under the given folder.
     */
    public Vector getCampaignCaseIdsByFolder(int folderId) {
        BusyIndicator.setStudioVisible(true);
        // folder hierarchy
        HashMap tableFolderMap = loadMap((short) 1003,
                "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        String qry = "SELECT table_folder.folder_id, table_folder.folder_name, campaign_id FROM table_camp, table_folder WHERE table_camp.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", "ORDER BY folder_id, campaign_name");


        HashMap campaignFolderMap = loadMap((short) 1003, qry);

        // DISTINCT removes duplicate case rows per campaign that the joins produce, but the same
        // case can still be added through two campaigns.
        qry = "SELECT DISTINCT table_camp.campaign_id, table_camp.campaign_name, case_id FROM table_camp, table_test_camp, table_case WHERE table_camp.campaign_id=table_test_camp.campaign_id AND table_test_camp.test_id=table_case.test_id ORDER BY campaign_id";

        HashMap campaignTestMap = loadMap((short) 1003, qry);
        Vector result = new Vector();
        // The same collector serves tests and cases, because this map has the same campaign, name,
        // id column shape as the test version.
        collectCampaignTestIds(tableFolderMap, campaignFolderMap, campaignTestMap, folderId, result);
        BusyIndicator.setStudioVisible(false);
        return result;
    }

}
