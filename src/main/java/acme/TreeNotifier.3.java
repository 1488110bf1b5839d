package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

public class TreeNotifier implements ImportTask, TreeConstants, SizeConstants, NumericValues, IConstants, IConstantsResults {
    public HashMap rootFolders;
    public HashMap campaignNames;
    HashMap folderCampaigns;
    HashMap campaignExecutions;
    private int load = 0x0;
    private final boolean verbose = false;
    private boolean loaded = false;

    public Vector getCampaignTree2(int rootFolderId) {
        // Every return path below hides the studio again. An exception thrown between the two
        // calls leaves it visible, because there is no finally block.
        DatabaseSetup.setStudioVisible(true);

        // Load folders
        HashMap folders = loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        // Load campaigns
        String campaignQueryTemplate = "SELECT table_folder.folder_id, table_folder.folder_name, campaign_id FROM table_camp, table_folder WHERE table_camp.folder_id=table_folder.folder_id #sort_clause#";
        String campaignQuery = campaignQueryTemplate.replaceFirst("#sort_clause#", "ORDER BY folder_id, campaign_name");
        HashMap campaigns = loadMap((short) 1003, campaignQuery);

        // Load sessions
        HashMap sessions = null;
        // Tabs 1 and 4 use ISNULL(schedule_id) and tabs 2 and 3 use schedule_id IS NULL; both keep
        // only sessions that do not belong to a schedule. For any other tab, sessions stays null
        // and that null is what the collector receives.
        if (AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4) {
            campaignQueryTemplate = "SELECT table_camp.campaign_id, table_camp.campaign_name, campaign_session_id FROM table_sess, table_camp WHERE table_sess.campaign_id=table_camp.campaign_id AND ISNULL(schedule_id) #sort_clause#";
            campaignQuery = campaignQueryTemplate.replaceFirst("#sort_clause#", "ORDER BY campaign_id, campaign_session_name, campaign_session_startDate");
            sessions = loadMap((short) 1003, campaignQuery);
        } else if (AppContext.activeTabIndex == 2 || AppContext.activeTabIndex == 3) {
            campaignQueryTemplate = "SELECT table_camp.campaign_id, table_camp.campaign_name, campaign_session_id FROM table_sess, table_camp WHERE table_sess.campaign_id=table_camp.campaign_id AND schedule_id IS NULL #sort_clause#";
            campaignQuery = campaignQueryTemplate.replaceFirst("#sort_clause#", "ORDER BY campaign_id, campaign_session_name, campaign_session_startDate");
            sessions = loadMap((short) 1003, campaignQuery);
        }

        // Load campaigns for schedule tree
        campaignQueryTemplate = "SELECT table_camp.campaign_id, table_camp.campaign_name, schedule_id FROM table_sch, table_camp WHERE table_sch.campaign_id=table_camp.campaign_id #sort_clause#";
        campaignQuery = campaignQueryTemplate.replaceFirst("#sort_clause#", "ORDER BY campaign_id, schedule_name");
        HashMap schedCampaigns = loadMap((short) 1003, campaignQuery);

        // Load schedule sessions
        campaignQueryTemplate = "SELECT table_sch.schedule_id, table_sch.schedule_name, campaign_session_id FROM table_sess, table_sch WHERE table_sess.schedule_id=table_sch.schedule_id #sort_clause#";
        campaignQuery = campaignQueryTemplate.replaceFirst("#sort_clause#", "ORDER BY schedule_id, campaign_session_name, campaign_session_startDate");
        HashMap schedSessions = loadMap((short) 1003, campaignQuery);

        // The same folder and campaign maps feed both collectors, so the root folder is walked
        // once along each path.
        Vector campaignIds = new Vector();
        // Both collectors append to the same vector: first the ids reached through campaign
        // sessions, then those reached through schedules.
        collectCampaignTestIds(folders, campaigns, sessions, rootFolderId, campaignIds);
        collectScheduleSessionIds(folders, campaigns, schedCampaigns, schedSessions, rootFolderId, campaignIds);

        DatabaseSetup.setStudioVisible(false);

        return campaignIds;
    }

    public Vector getExplorationTree(int rootFolderId) {
        DatabaseSetup.setStudioVisible(true);

        // Load folders
        HashMap folders = loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        // Load explorations
        String campaignQueryTemplate = "SELECT table_folder.folder_id, table_folder.folder_name, expl_id FROM table_expl, table_folder WHERE table_expl.folder_id=table_folder.folder_id #sort_clause#";
        String campaignQuery = campaignQueryTemplate.replaceFirst("#sort_clause#", "ORDER BY folder_id, expl_name");
        HashMap campaigns = loadMap((short) 1003, campaignQuery);
        
        Vector explIds = new Vector();
        collectDescendantIds(folders, campaigns, rootFolderId, explIds);

        DatabaseSetup.setStudioVisible(false);

        return explIds;
    }
    
    public Vector getCampaignFolderTree(int rootFolderId) {
        DatabaseSetup.setStudioVisible(true);

        // Load folders
        HashMap folders = loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        // Load campaigns
        String campaignQueryTemplate = "SELECT table_folder.folder_id, table_folder.folder_name, campaign_id FROM table_camp, table_folder WHERE table_camp.folder_id=table_folder.folder_id #sort_clause#";
        String campaignQuery = campaignQueryTemplate.replaceFirst("#sort_clause#", "ORDER BY folder_id, campaign_name");
        HashMap campaigns = loadMap((short) 1003, campaignQuery);
        
        Vector campaignIds = new Vector();
        collectDescendantIds(folders, campaigns, rootFolderId, campaignIds);

        DatabaseSetup.setStudioVisible(false);

        return campaignIds;
    }
    
    public Vector getTestCaseList(int rootFolderId) {
        DatabaseSetup.setStudioVisible(true);

        // Load tests by folder
        Vector testIds = getTestIdsByFolder(rootFolderId);
        
        // Load test cases
        String caseQuery = "SELECT table_test.test_id, test_name, case_id FROM table_test, table_case WHERE table_test.test_id=table_case.test_id ORDER BY test_id";
        HashMap cases = loadMap((short) 1003, caseQuery);
        
        Vector testCaseIds = new Vector();
        // Only cases whose test id appears in testIds are expected to be collected, although every
        // case row is loaded before filtering.
        collectTestIds(cases, testIds, testCaseIds);

        DatabaseSetup.setStudioVisible(false);

        return testCaseIds;
    }
    
    public FilterableTreeNode buildTestCaseTree(int testId) {
        // Create Test Case tree
        FilterableTreeNode testCaseModel = new FilterableTreeNode(new TestNode((short) 1, 0, AppContext.localization.getTerm("element.root")));
        // Both branches fill the same seven columns: type 7 rows come from ordinary cases
        // (reusable=0) and type 38 rows from reusable cases (reusable=1). The union is then sorted
        // by testcase_index, so the two kinds mix in index order.
        String query = "" +
            "SELECT * FROM (" +
                "SELECT table_case.case_id, testcase_name, testcase_index, testcase_auth_completed, testcase_dev_completed, table_case.locked, '7' AS type " +
                "FROM table_test, table_case, table_case_case_data, table_case_data, table_case_data_tag " +
                "WHERE table_test.test_id=#test_id#  AND table_test.test_id=table_case.test_id " +
                "AND table_case.reusable=0 #condition_current_revision_case# " +
                "UNION ALL " +
                "SELECT table_case.case_id, rcase_name, testcase_index, testcase_auth_completed, testcase_dev_completed, table_case.locked, '38' AS type " +
                "FROM table_test, table_case, table_rcase, table_rcase_rcase_data, table_rcase_data, table_rcase_data_tag " +
                "WHERE table_test.test_id=#test_id#  AND table_test.test_id=table_case.test_id " +
                "AND table_case.reusable=1 AND table_case.rcase_id=table_rcase.rcase_id #condition_current_revision_testcasercase# " +
            ") tmp ORDER BY testcase_index";

        // The placeholders are filled with replaceAll, so every #test_id# is replaced in both
        // branches. The revision conditions are built from maxRecentItems.
        query = query.replaceAll("#condition_current_revision_case#", SqlQueryBuilder.currentRevisionCaseCondition("" + AppContext.maxRecentItems));
        query = query.replaceAll("#condition_current_revision_testcasercase#", SqlQueryBuilder.currentRevisionReusableCaseCondition("" + AppContext.maxRecentItems));
        query = query.replaceAll("#test_id#", "" + testId);

        runQueryIntoTree((short) 1081, query, testCaseModel);

        return testCaseModel;
    }
   
    public void loadTestCaseSteps() {
        String query = "SELECT testcase_steps FROM table_case_data";
        loadTestPlanSentences((short) 1082, query);
    }

    /**
     * Rebuilds on the calling thread, so the studio visibility toggling applies when the grid is
     * shown.
     */
    public void refreshCampaignTree() {
        loadCampaignTree(false);
    }

    public void loadCampaignTree(boolean asParentThread) {
        // The studio is shown only when this runs outside a parent thread and the grid is shown,
        // and it is hidden at the end only when the grid is shown. A caller that passes true does
        // not get the studio shown here, but may still see it hidden at the end.
        if (!asParentThread && AppContext.showGrid) {
            DatabaseSetup.setStudioVisible(true);
        }

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "calling getCampaignTree()...");
        // The result and version indexes are replaced with empty tables before the tree is
        // rebuilt, so entries from a previous load do not survive.
        AppContext.resultIndex = new Hashtable();
        AppContext.versionIndex = new Hashtable();

        CampaignNode rootNode = new CampaignNode((short) 1, 8, AppContext.localization.getTerm("element.root"));
        // The new root replaces AppContext.resultModel before any query runs; addRootFolderTree
        // later fills this same model.
        AppContext.resultModel = new FilterableTreeNode(rootNode);
        addNode((short) 8, AppContext.resultModel);

        // Sort clauses: by name by default, by id when the sort criterion is 1
        String campaignQueryTemplate = "ORDER BY folder_id, campaign_name";
        String explorationQueryTemplate = "ORDER BY folder_id, expl_name";
        String sessionQueryTemplate = "ORDER BY campaign_id, campaign_session_name, campaign_session_startDate";
        String scheduleQueryTemplate = "ORDER BY campaign_id, schedule_name";
        String scheduledSessionQueryTemplate = "ORDER BY schedule_id, campaign_session_name, campaign_session_startDate";
        
        // A skipped status code of 1 switches every tree level from name order to id order; the
        // session levels then also drop the start date tie-break.
        if (AppContext.skippedStatusCode == 1) {
            campaignQueryTemplate = "ORDER BY folder_id, campaign_id";
            explorationQueryTemplate = "ORDER BY folder_id, expl_id";
            sessionQueryTemplate = "ORDER BY campaign_id, campaign_session_id";
            scheduleQueryTemplate = "ORDER BY campaign_id, schedule_id";
            scheduledSessionQueryTemplate = "ORDER BY schedule_id, campaign_session_id";
        }

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "getting campaign tree " + (asParentThread ? "in background..." : "in main thread..."));
        String executionUserQuery;
        String campaignQuery;

        // Get the folders in table folder
        String folderQuery = "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name";
        // Only the children of folder 6 are loaded as top-level folders for the campaign tree.
        folderQuery = folderQuery.replaceFirst("#root_folder_id#", "6");
        HashMap topFolders = loadMap((short) 1001, folderQuery);

        // Load sub folders
        HashMap folderFolders = loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        // Load campaigns
        campaignQuery = "SELECT table_folder.folder_id, table_folder.folder_name, campaign_id FROM table_camp, table_folder WHERE table_camp.folder_id=table_folder.folder_id #sort_clause#";
        campaignQuery = campaignQuery.replaceFirst("#sort_clause#", campaignQueryTemplate);
        HashMap campaignsByFolder = loadMap((short) 1003, campaignQuery);

        // Load locked campaigns
        executionUserQuery = "SELECT campaign_id, campaign_name, locked FROM table_camp";
        HashMap lockedCampaigns = loadMap((short) 1035, executionUserQuery);

        // Load explorations
        campaignQuery = "SELECT table_folder.folder_id, table_folder.folder_name, expl_id FROM table_expl, table_folder WHERE table_expl.folder_id=table_folder.folder_id #sort_clause#";
        campaignQuery = campaignQuery.replaceFirst("#sort_clause#", explorationQueryTemplate);
        HashMap explorationsByFolder = loadMap((short) 1003, campaignQuery);

        // Load exploration details
        executionUserQuery = "SELECT expl_id, expl_name, status, startDate, stopDate FROM table_expl";
        HashMap lockedExplorations = loadMap((short) 1096, executionUserQuery);

        // Load campaign executions
        String executionQueryTemplate = null;
        HashMap sessionsByCampaign = null;
        
        // Same tab split as getCampaignTree2: for tabs other than 1 to 4, sessionsByCampaign stays
        // null and is passed on as null.
        if (AppContext.activeTabIndex == 1 || AppContext.activeTabIndex == 4) {
            executionQueryTemplate = "SELECT table_camp.campaign_id, table_camp.campaign_name, campaign_session_id FROM table_sess, table_camp WHERE table_sess.campaign_id=table_camp.campaign_id AND ISNULL(schedule_id) #sort_clause#";
            executionQueryTemplate = executionQueryTemplate.replaceFirst("#sort_clause#", sessionQueryTemplate);
            sessionsByCampaign = loadMap((short) 1003, executionQueryTemplate);
        } else if (AppContext.activeTabIndex == 2 || AppContext.activeTabIndex == 3) {
            executionQueryTemplate = "SELECT table_camp.campaign_id, table_camp.campaign_name, campaign_session_id FROM table_sess, table_camp WHERE table_sess.campaign_id=table_camp.campaign_id AND schedule_id IS NULL #sort_clause#";
            executionQueryTemplate = executionQueryTemplate.replaceFirst("#sort_clause#", sessionQueryTemplate);
            sessionsByCampaign = loadMap((short) 1003, executionQueryTemplate);
        }

        // Load campaigns for schedule tree
        campaignQuery = "SELECT table_camp.campaign_id, table_camp.campaign_name, schedule_id FROM table_sch, table_camp WHERE table_sch.campaign_id=table_camp.campaign_id #sort_clause#";
        campaignQuery = campaignQuery.replaceFirst("#sort_clause#", scheduleQueryTemplate);
        HashMap schedulesByCampaign = loadMap((short) 1003, campaignQuery);

        // Load schedule details
        executionUserQuery = "SELECT schedule_id, schedule_name, schedule_nextStartDate FROM table_sch";
        HashMap lockedSchedules = loadMap((short) 1095, executionUserQuery);

        // Load campaign executions for schedule tree
        executionQueryTemplate = "SELECT table_sch.schedule_id, table_sch.schedule_name, campaign_session_id FROM table_sess, table_sch WHERE table_sess.schedule_id=table_sch.schedule_id #sort_clause#";
        executionQueryTemplate = executionQueryTemplate.replaceFirst("#sort_clause#", scheduledSessionQueryTemplate);
        HashMap sessionsBySchedule = loadMap((short) 1003, executionQueryTemplate);
        Object folderNode = null;
        Object campaignNode = null;
        Object sessionNode = null;
        Object scheduleNode = null;
        HashMap lockedSessions;
        // Progress counters are computed only when the ZENRANO_ALM plugin entry is present and at
        // least one progress display option is on; otherwise the cheaper query with zeroed
        // counters is used.
        if (AppContext.pluginVersions.get("ZENRANO_ALM") != null && 
           (AppContext.applicationConfigBackup.progressInCampaignTreeEnabled || AppContext.applicationConfigBackup.progressNumbersInCampaignTreeEnabled)) {

            // The inner query sums results per session and per estimated test time, so each time
            // column is that group's result count times test_estimatedTime divided by 1000. The
            // outer query then adds those groups back into one row per session.
            String campaignSessionQuery = "SELECT campaign_session_id, campaign_session_name, startDate, stopDate, runStat,        SUM(success), SUM(failure), SUM(indefinite), SUM(notExecuted), SUM(notExecutable),        SUM(successTime), SUM(failureTime), SUM(indefiniteTime), SUM(notExecutedTime), SUM(notExecutableTime),        locked, status FROM    (   SELECT table_sess.campaign_session_id, campaign_session_name,           campaign_session_startDate AS startDate, campaign_session_stopDate AS stopDate,            campaign_session_status AS runStat, test_estimatedTime,           SUM(CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END) AS success,           SUM(CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END) AS failure,           SUM(CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END) AS indefinite,           SUM(CASE WHEN testcase_exec_result=0 THEN 1 ELSE 0 END) AS notExecuted,           SUM(CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END) AS notExecutable, \t       SUM(CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS successTime, \t       SUM(CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS failureTime, \t       SUM(CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS indefiniteTime, \t       SUM(CASE WHEN testcase_exec_result=0 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS notExecutedTime, \t       SUM(CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS notExecutableTime,           table_sess.locked, table_sess.status    FROM table_sess LEFT JOIN table_exec ON table_sess.campaign_session_id = table_exec.campaign_session_id \t\t\t\t    LEFT JOIN table_case ON table_exec.case_id = table_case.case_id \t\t\t\t    LEFT JOIN table_test ON table_case.test_id = table_test.test_id    GROUP BY table_sess.campaign_session_id, campaign_session_name, campaign_session_startDate, campaign_session_stopDate, campaign_session_status, test_estimatedTime, table_sess.locked, table_sess.status    ) tmp GROUP BY campaign_session_id, campaign_session_name, startDate, stopDate, runStat, locked, status";

            lockedSessions = loadMap((short) 1038, campaignSessionQuery);
            HashMap nbInstances = loadMap((short) 1000, "SELECT campaign_session_id, COUNT(*) AS nbInstances FROM table_instance GROUP BY campaign_session_id");
            HashMap nbCases = loadMap((short) 1000, "SELECT campaign_session_id, COUNT(DISTINCT case_id) AS nbCases FROM table_sess, table_test_camp, table_case WHERE table_sess.campaign_id = table_test_camp.campaign_id AND table_test_camp.test_id = table_case.test_id GROUP BY campaign_session_id");
            HashMap scheduledNbCases = loadMap((short) 1000, "SELECT campaign_session_id, COUNT(DISTINCT case_id) AS nbCases FROM table_sess, table_sch, table_test_camp, table_case WHERE table_sess.schedule_id = table_sch.schedule_id AND table_sch.campaign_id = table_test_camp.campaign_id AND table_test_camp.test_id = table_case.test_id GROUP BY campaign_session_id");
            // Each session object in lockedSessions is updated in place, so the adjusted
            // not-executed count is what addRootFolderTree sees later.
            for (Integer sessionId : (Set<Integer>) lockedSessions.keySet()) {
                CampaignSession campaignSession = (CampaignSession) lockedSessions.get(sessionId);
                int numberOfInstances = 0;
                if (nbInstances.get(sessionId) != null) {
                    CIdDescriptor instances = (CIdDescriptor) nbInstances.get(sessionId);
                    numberOfInstances = instances.id;
                } else {
                    // A session with no row in table_instance counts as one instance, not zero, so
                    // its expected total still equals its case count instead of collapsing to
                    // zero.
                    numberOfInstances = 1;
                }
                // The count starts at one, not zero: a session found in neither case query is
                // treated as having a single expected case.
                int numberOfCases = 1;
                // Cases reached through the session's own campaign take precedence; the count
                // through the schedule's campaign is used only when the first query has no row for
                // the session.
                if (nbCases.get(sessionId) != null) {
                    CIdDescriptor cases = (CIdDescriptor) nbCases.get(sessionId);
                    numberOfCases = cases.id;
                } else if (scheduledNbCases.get(sessionId) != null) {
                    CIdDescriptor cases = (CIdDescriptor) scheduledNbCases.get(sessionId);
                    numberOfCases = cases.id;
                }
                // Not executed: expected executions minus all other results
                campaignSession.nbNotExecuted = numberOfInstances * numberOfCases - campaignSession.nbSuccess - campaignSession.nbFailure - campaignSession.nbIndefinite - campaignSession.nbNotExecutable;
            }
        } else {
            // Without progress display, the sessions are loaded with zeroed counters
            lockedSessions = loadMap((short) 1038, "SELECT campaign_session_id, campaign_session_name,        campaign_session_startDate, campaign_session_stopDate,        campaign_session_status,        0, 0, 0, 0, 0,        0, 0, 0, 0, 0,        0, status FROM table_sess");
        }

        // Assemble the campaign, session and sub session trees
        addRootFolderTree(topFolders, folderFolders, campaignsByFolder, lockedCampaigns, explorationsByFolder, lockedExplorations, sessionsByCampaign, schedulesByCampaign, lockedSchedules, sessionsBySchedule, lockedSessions, AppContext.resultModel);

        if (AppContext.showGrid) {
            DatabaseSetup.setStudioVisible(false);
        }
    }
}
