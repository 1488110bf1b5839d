package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

/**
 * Builds the dashboard, user and SUT trees from keyed result maps loaded by SQL; each load resets
 * the shared indexes and root model in AppSettings before nodes are added.
 */
public class ReportTreeBuilder implements ImportTask, TreeConstants, SizeConstants, NumericValues, IConstants, IConstantsResults {

    public HashMap rootFolders;
    public HashMap campaignNames;
    HashMap authCompletedCounts;
    HashMap agentsById;

    private final boolean verbose = false;
    private boolean loaded = false;

    // -------------------------------------------------------------------------
    // Sessions and executions
    // -------------------------------------------------------------------------

    private void addSessionNodes(FilterableTreeNode parent) {
        // Lists sessions that are not in status 4, plus any session that still has an execution
        // with result 0, so a closed session with unrun tests stays listed. The #user_id#
        // placeholder must be replaced before the query is run.
        String query = "SELECT campaign_session_id AS tid, campaign_session_name, campaign_session_status, 0, 100 FROM table_sess WHERE user_id=#user_id# AND (campaign_session_status!=4 OR campaign_session_id IN (   SELECT DISTINCT campaign_session_id   FROM table_exec   WHERE testcase_exec_result = 0 ))"
                .replaceFirst("#user_id#", AppSettings.currentVersionNumber);
        if (AppSettings.applicationConfigBackup.getMaxAgeCompletedItemsInDashboard() > 0) {
            Calendar minDate = CCalendarUtils.getTimezonedInstance();
            // The age is counted in days back from now. Adding to DAY_OF_WEEK shifts the date the
            // same way DAY_OF_MONTH would; for example, 7 moves the start date back one week.
            minDate.add(Calendar.DAY_OF_WEEK, -1 * AppSettings.applicationConfigBackup.getMaxAgeCompletedItemsInDashboard());
            // With a positive maximum age, the unfiltered query above is replaced entirely by the
            // recent-sessions template, so any filter in the first query applies only when no age
            // limit is set.
            query = ReportTreeBuilder.recentSessionsQuery.replaceFirst("#user_id#", AppSettings.currentVersionNumber)
                .replaceFirst("#start_date#", CCalendarUtils.calendarToSimpleString(minDate));
        }
        HashMap sessionMap = loadMap((short) 1013, query);
        // Keys are unboxed to int, so the map built by loadMap for code 1013 must be keyed by
        // Integer, and its values must be SprintSummary.
        for (int sessionId : (Set<Integer>) sessionMap.keySet()) {
            SprintSummary ss = (SprintSummary) sessionMap.get(sessionId);
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         session: " + ss);
            short progress = 0;
            String key = TreeNode2.uniqueIdFor((short) 9, sessionId);
            try {
                // Any failure here, such as the campaign not being in the result index (a null
                // node) or a user object of another type, is swallowed and leaves progress at 0,
                // so the session is still shown.
                FilterableTreeNode campaignNode = (FilterableTreeNode) AppSettings.getResultIndex().get(key);

                CampaignNode cn = (CampaignNode) campaignNode.getUserObject();
                int total = cn.initializedCount + cn.runningCount + cn.pausedCount + cn.terminatedCount + cn.armedCount;
                // A zero total leaves progress at 0, which keeps the session visible and avoids
                // dividing by zero.
                if (total > 0) {
                    // Integer division runs before Math.round, so the rounding has no effect; for
                    // example 3 unfinished of 7 total gives 300/7 = 42, not 43. Terminated
                    // sessions are the only ones left out of the numerator, so progress here
                    // counts work not yet terminated.
                    progress = (short) Math.round(100 * (cn.initializedCount + cn.runningCount + cn.pausedCount + cn.armedCount) / total);
                }
            } catch (Exception ignored) {
            }
            // A session whose counts are all terminated reaches exactly 100 and is left out of the
            // dashboard, even though the query returned it.
            if (progress < 100) {
                // The cast (short) (int) needs ss.maximum to fit in a short. The -1 argument is
                // passed unchanged for every session node.
                FilterableTreeNode node = new FilterableTreeNode(new ProgressNodeData((short) 9, sessionId, ss.name, ss.status, (short) -1, progress, (short) (int) ss.maximum, "%"));
                parent.add(node);
                addNode((short) 17, node);
            } else {
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         session " + sessionId + " was probably executed as self-service as it has a progress of 100% with a status different from STOPPED!");
            }
        }
    }

    /**
     * Same flow as addSessionNodes, but the progress comes straight from the query row rather than
     * from campaign counters, so no entry is ever filtered out.
     */
    private void addExecutionNodes(FilterableTreeNode parent) {
        String query = "SELECT expl_id AS eid, expl_name, status, 0, 100 FROM table_expl WHERE tester_id=#user_id# AND status!=4"
                .replaceFirst("#user_id#", AppSettings.currentVersionNumber);
        if (AppSettings.applicationConfigBackup.getMaxAgeCompletedItemsInDashboard() > 0) {
            Calendar minDate = CCalendarUtils.getTimezonedInstance();
            minDate.add(Calendar.DAY_OF_WEEK, -1 * AppSettings.applicationConfigBackup.getMaxAgeCompletedItemsInDashboard());
            // When an age limit applies, the template used is recentExplorationsQuery, and it must
            // contain both the #user_id# and #start_date# placeholders.
            query = ReportTreeBuilder.recentExplorationsQuery.replaceFirst("#user_id#", AppSettings.currentVersionNumber)
                .replaceFirst("#start_date#", CCalendarUtils.calendarToSimpleString(minDate));
        }
        HashMap sessionMap = loadMap((short) 1013, query);
        for (int execId : (Set<Integer>) sessionMap.keySet()) {
            SprintSummary ss = (SprintSummary) sessionMap.get(execId);
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         expl: " + ss);
            FilterableTreeNode node = new FilterableTreeNode(new ProgressNodeData((short) 35, execId, ss.name, ss.status, (short) -1, ss.progress, (short) (int) ss.maximum, "%"));
            parent.add(node);
            addNode((short) 17, node);
        }
    }

    // -------------------------------------------------------------------------
    // User and SUT trees
    // -------------------------------------------------------------------------

    public void loadUserTreeInMainThread() {
        loadUserTree(false);
    }

    /**
     * Rebuilds the user tree from scratch: the test case index, the spare table and the root model
     * are replaced before any query runs, so readers see an empty tree until addCompanyNodes
     * returns.
     */
    public void loadUserTree(boolean inBackground) {
        // The studio is made visible only for a foreground load, but line 118 always hides it,
        // even after a background call.
        if (!inBackground) {
            DatabaseSetup.setStudioVisible(true);
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "calling getUserTree()...");
        AppSettings.testCaseIndex = new Hashtable();
        AppSettings.spareTableFx = new Hashtable();
        AppSettings.testCaseModel = new FilterableTreeNode(new UserNodeData((short) 1, 1, AppSettings.localization.getTerm("element.root")));
        addNode((short) 1, AppSettings.testCaseModel);

        String sortClause = "ORDER BY folder_id, user_name";
        String usergroupSortClause = "ORDER BY folder_id, usergroup_name";
        // When this setting is 1, users and groups are ordered by id instead of by name inside
        // each folder.
        if (AppSettings.unknownStatusCode == 1) {
            sortClause = "ORDER BY folder_id, user_id";
            usergroupSortClause = "ORDER BY folder_id, usergroup_id";
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting user tree " + (inBackground ? "in background..." : "in main thread..."));
        HashMap companyRepository = loadMap((short) 1001, "SELECT table_company.company_id, company_name FROM table_company ORDER BY company_name");
        // The root folder id 1 picks company roots for the user tree; the SUT tree uses 2 for the
        // same query.
        HashMap roots = loadMap((short) 1002, "SELECT table_company.company_id, folder_id FROM table_company, table_folder WHERE table_company.company_id=table_folder.company_id AND folder_id_2=#root_folder_id# ORDER BY table_company.company_id, folder_name".replaceFirst("#root_folder_id#", "1"));
        // The LEFT JOIN yields one row per parent and child pair, and a row with a null child for
        // each leaf folder, so leaves still get an entry.
        HashMap folders = loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
        // These two loads share map code 1003 with the folder query, so loadMap must accept rows
        // of the form (folder id, folder name, item id, item name).
        HashMap userCompanyFolders = loadMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, user_id, user_name FROM table_user, table_folder WHERE table_user.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", sortClause));
        HashMap usergroupCompanyFolders = loadMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, usergroup_id, usergroup_name FROM table_usergroup, table_folder WHERE table_usergroup.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", usergroupSortClause));
        HashMap agentLabels = loadMap((short) 1020, "SELECT user_id, user_name, user_enabled, ldap, user_email FROM table_user");
        HashMap userLabels = loadMap((short) 1001, "SELECT usergroup_id, usergroup_name FROM table_usergroup");

        addCompanyNodes(companyRepository, roots, folders, userCompanyFolders, usergroupCompanyFolders, agentLabels, userLabels, AppSettings.testCaseModel);
        DatabaseSetup.setStudioVisible(false);
    }

    /**
     * Runs the same five SUT loads as loadSutTree, but scoped by the given sutId and without
     * touching the tree models or indexes.
     */
    public File exportSutExcelReport(File targetFile, TreeNode2 sutNode, CLocalization localization, String sutId) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "calling getSutExcelReport()...");
        String sortClause = "ORDER BY folder_id, sut_name, sut_version";
        if (AppSettings.pendingStatusCode == 1) {
            sortClause = "ORDER BY folder_id, sut_id";
        }
        return ReportExporter.exportSutReport(
            targetFile,
            sutNode,
            localization,
            sutId,
            loadMap((short) 1001, "SELECT table_company.company_id, company_name FROM table_company ORDER BY company_name"),
            loadMap((short) 1002, "SELECT table_company.company_id, folder_id FROM table_company, table_folder WHERE table_company.company_id=table_folder.company_id AND folder_id_2=#root_folder_id# ORDER BY table_company.company_id, folder_name".replaceFirst("#root_folder_id#", "2")),
            loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name"),
            loadMap((short) 1003, "SELECT DISTINCT table_folder.folder_id, table_folder.folder_name, table_sut.sut_id, sut_name, sut_version FROM table_sut, table_sut_data, table_sut_data_tag, table_folder WHERE 1=1 #condition_current_revision_sut# AND table_sut.folder_id=table_folder.folder_id #sort_clause#".replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition(sutId)).replaceFirst("#sort_clause#", sortClause)),
            loadMap((short) 1030, "SELECT table_sut.sut_id, sut_name, sut_version, coverage, locked FROM table_sut, table_sut_data, table_sut_data_tag WHERE 1=1 #condition_current_revision_sut# ".replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition(sutId)))

        );
    }

    public void loadSutTreeInMainThread() {
        loadSutTree(false, false);
    }

    /**
     * Rebuilds the SUT tree. Quality results are loaded only when forCurrentSut is set, when the
     * grid is hidden, or when the ZENRANO_ALM plugin is present and quality in the SUT tree is
     * enabled; otherwise suitesResults stays null and addCompanyNodes2 must handle that.
     */
    public void loadSutTree(boolean inBackground, boolean forCurrentSut) {
        // Studio visibility is toggled only when the grid is shown, and lines 199 and 200 keep
        // that pairing.
        if (!inBackground && AppSettings.showGrid) {
            DatabaseSetup.setStudioVisible(true);
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "calling getSutTree()...");
        AppSettings.stepIndex = new Hashtable();
        AppSettings.keywordIndex = new Hashtable();
        AppSettings.stepModel = new FilterableTreeNode(new SutNodeData((short) 1, 2, AppSettings.localization.getTerm("element.root")));
        addNode((short) 2, AppSettings.stepModel);

        String sortClause = "ORDER BY folder_id, sut_name, sut_version";
        if (AppSettings.pendingStatusCode == 1) {
            sortClause = "ORDER BY folder_id, sut_id";
        }
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "getting sut tree " + (inBackground ? "in background..." : "in main thread..."));
        HashMap companyRepository = loadMap((short) 1001, "SELECT table_company.company_id, company_name FROM table_company ORDER BY company_name");
        HashMap roots = loadMap((short) 1002, "SELECT table_company.company_id, folder_id FROM table_company, table_folder WHERE table_company.company_id=table_folder.company_id AND folder_id_2=#root_folder_id# ORDER BY table_company.company_id, folder_name".replaceFirst("#root_folder_id#", "2"));
        HashMap folders = loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
        // The SUT revision condition uses maxRecentItems as its argument, while the report export
        // uses the sutId it was given.
        HashMap sutCompanyFolders = loadMap((short) 1003, "SELECT DISTINCT table_folder.folder_id, table_folder.folder_name, table_sut.sut_id, sut_name, sut_version FROM table_sut, table_sut_data, table_sut_data_tag, table_folder WHERE 1=1 #condition_current_revision_sut# AND table_sut.folder_id=table_folder.folder_id #sort_clause#".replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition("" + AppSettings.maxRecentItems)).replaceFirst("#sort_clause#", sortClause));
        HashMap sutVersionTaskCountSummary = loadMap((short) 1030, "SELECT table_sut.sut_id, sut_name, sut_version, coverage, locked FROM table_sut, table_sut_data, table_sut_data_tag WHERE 1=1 #condition_current_revision_sut# ".replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition("" + AppSettings.maxRecentItems)));
        // The link condition is applied with the connection index fixed at 0.
        HashMap sutReqInstances = loadMap((short) 1002, "SELECT DISTINCT sut_id, requirement_id FROM table_sut_req, table_sut_req_tag WHERE 1=1 AND conn_index=#conn_index# #condition_current_link_sut_req# ORDER BY sut_id, requirement_id".replaceAll("#condition_current_link_sut_req#", SqlQueryBuilder.sutReqTagCondition("" + AppSettings.maxRecentItems)).replaceFirst("#conn_index#", "0"));
        HashMap suitesResults = null;
        if (forCurrentSut || !AppSettings.showGrid || AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.applicationConfigBackup.qualityInSutTreeEnabled) {
            // Tabs 1 and 4 use the result queries that rely on IF() and boolean expressions. Tabs
            // 2 and 3 use the portable CASE form. Any other tab index loads no results, even if
            // the outer condition holds.
            if (AppSettings.activeTabIndex != 1 && AppSettings.activeTabIndex != 4) {
                if (AppSettings.activeTabIndex == 2 || AppSettings.activeTabIndex == 3) {
                    // When specification is part of the lifecycle, coverage runs from requirement
                    // to specification to test. Otherwise it runs directly from requirement to
                    // test. The replaceAll placeholder names must match the template in use.
                    if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                        // For each covered (SUT, case) pair, only the latest execution on that SUT
                        // counts, taken by MAX(timestamp). Result 0 is always excluded from that
                        // latest-run search, and result 4 is excluded too unless not-executable
                        // counts as significant. A pair with no remaining run falls under
                        // notexecuted through the LEFT JOIN null.
                        suitesResults = loadMap((short) 1031, "SELECT sut_id, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM     ( \tSELECT coveringSut.sut_id, coveringSut.case_id,  \t       (CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END) As success, \t       (CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END) AS failure, \t       (CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END) AS indefinite, \t       (CASE WHEN testcase_exec_result=0 OR testcase_exec_result IS NULL THEN 1 ELSE 0 END) AS notexecuted, \t       (CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END) AS notexecutable \tFROM  \t    ( \t\t   SELECT DISTINCT sut_id, case_id \t\t   FROM table_sut_req, table_req_spec, table_spec_test,                table_sut_req_tag, table_req_spec_tag, table_spec_test_tag,                table_case           WHERE 1=1 #condition_current_link_sut_req_spec_test# \t\t   AND table_spec_test.test_id=table_case.test_id \t    ) coveringSut \t    LEFT JOIN  \t    ( \t\tSELECT executedOnSut.sut_id, executedOnSut.case_id, testcase_exec_result \t\tFROM table_sess, \t\t     table_exec, \t\t     ( \t\t\tSELECT sut_id, case_id, MAX(timestamp) AS maxTime \t\t\tFROM table_exec, table_sess \t\t\tWHERE table_sess.campaign_session_id=table_exec.campaign_session_id            #filter_ne#            #filter_na# \t\t\tGROUP BY sut_id, case_id \t\t      ) executedOnSut \t\tWHERE table_sess.campaign_session_id = table_exec.campaign_session_id \t\tAND table_sess.sut_id = executedOnSut.sut_id \t\tAND table_exec.case_id = executedOnSut.case_id \t\tAND table_exec.timestamp = executedOnSut.maxTime \t    ) resultsOnSut \t    ON resultsOnSut.sut_id = coveringSut.sut_id \t    AND resultsOnSut.case_id = coveringSut.case_id     ) stats GROUP BY sut_id"
                                .replaceAll("#condition_current_link_sut_req_spec_test#", SqlQueryBuilder.sutReqSpecTestCondition("" + AppSettings.maxRecentItems))
                                .replaceAll("#filter_ne#", "AND testcase_exec_result<>0")
                                .replaceAll("#filter_na#", AppSettings.applicationConfigBackup != null && AppSettings.applicationConfigBackup.isNotExecutableSignificantResultInHistory() ? "" : "AND testcase_exec_result<>4")
                        );
                    } else {
                        suitesResults = loadMap((short) 1031, "SELECT sut_id, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM     ( \tSELECT coveringSut.sut_id, coveringSut.case_id,  \t       (CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END) As success, \t       (CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END) AS failure, \t       (CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END) AS indefinite, \t       (CASE WHEN testcase_exec_result=0 OR testcase_exec_result IS NULL THEN 1 ELSE 0 END) AS notexecuted, \t       (CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END) AS notexecutable \tFROM  \t    ( \t\t   SELECT DISTINCT sut_id, case_id \t\t   FROM table_sut_req, table_req_test,                table_sut_req_tag, table_req_test_tag,                table_case           WHERE 1=1 #condition_current_link_sut_req_test# \t\t   AND table_req_test.test_id=table_case.test_id \t    ) coveringSut \t    LEFT JOIN  \t    ( \t\tSELECT executedOnSut.sut_id, executedOnSut.case_id, testcase_exec_result \t\tFROM table_sess, \t\t     table_exec, \t\t     ( \t\t\tSELECT sut_id, case_id, MAX(timestamp) AS maxTime \t\t\tFROM table_exec, table_sess \t\t\tWHERE table_sess.campaign_session_id=table_exec.campaign_session_id            #filter_ne#            #filter_na# \t\t\tGROUP BY sut_id, case_id \t\t      ) executedOnSut \t\tWHERE table_sess.campaign_session_id = table_exec.campaign_session_id \t\tAND table_sess.sut_id = executedOnSut.sut_id \t\tAND table_exec.case_id = executedOnSut.case_id \t\tAND table_exec.timestamp = executedOnSut.maxTime \t    ) resultsOnSut \t    ON resultsOnSut.sut_id = coveringSut.sut_id \t    AND resultsOnSut.case_id = coveringSut.case_id     ) stats GROUP BY sut_id"
                                .replaceAll("#condition_current_link_sut_req_test#", SqlQueryBuilder.sutReqTestCondition("" + AppSettings.maxRecentItems))
                                .replaceAll("#filter_ne#", "AND testcase_exec_result<>0")
                                .replaceAll("#filter_na#", AppSettings.applicationConfigBackup != null && AppSettings.applicationConfigBackup.isNotExecutableSignificantResultInHistory() ? "" : "AND testcase_exec_result<>4")
                        );
                    }
                }
            } else if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                suitesResults = loadMap((short) 1031, "SELECT sut_id, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM     ( \tSELECT coveringSut.sut_id, coveringSut.case_id,  \t       testcase_exec_result=1 AS success,  \t       testcase_exec_result=2 AS failure,  \t       testcase_exec_result=3 AS indefinite,  \t       IF (testcase_exec_result=0 OR testcase_exec_result IS NULL, 1, 0) AS notexecuted, \t       testcase_exec_result=4 AS notexecutable  \tFROM  \t    ( \t\t   SELECT DISTINCT sut_id, case_id \t\t   FROM table_sut_req, table_req_spec, table_spec_test,                table_sut_req_tag, table_req_spec_tag, table_spec_test_tag,                table_case           WHERE 1=1 #condition_current_link_sut_req_spec_test# \t\t   AND table_spec_test.test_id=table_case.test_id \t    ) coveringSut \t    LEFT JOIN  \t    ( \t\tSELECT executedOnSut.sut_id, executedOnSut.case_id, testcase_exec_result \t\tFROM table_sess, \t\t     table_exec, \t\t     ( \t\t\tSELECT sut_id, case_id, MAX(timestamp) AS maxTime \t\t\tFROM table_exec, table_sess \t\t\tWHERE table_sess.campaign_session_id=table_exec.campaign_session_id            #filter_ne#            #filter_na# \t\t\tGROUP BY sut_id, case_id \t\t      ) executedOnSut \t\tWHERE table_sess.campaign_session_id = table_exec.campaign_session_id \t\tAND table_sess.sut_id = executedOnSut.sut_id \t\tAND table_exec.case_id = executedOnSut.case_id \t\tAND table_exec.timestamp = executedOnSut.maxTime \t    ) resultsOnSut \t    ON resultsOnSut.sut_id = coveringSut.sut_id \t    AND resultsOnSut.case_id = coveringSut.case_id     ) stats GROUP BY sut_id"
                        .replaceAll("#condition_current_link_sut_req_spec_test#", SqlQueryBuilder.sutReqSpecTestCondition("" + AppSettings.maxRecentItems))
                        .replaceAll("#filter_ne#", "AND testcase_exec_result<>0")
                        .replaceAll("#filter_na#", AppSettings.applicationConfigBackup != null && AppSettings.applicationConfigBackup.isNotExecutableSignificantResultInHistory() ? "" : "AND testcase_exec_result<>4")
                );
            } else {
                suitesResults = loadMap((short) 1031, "SELECT sut_id, SUM(success), SUM(failure), SUM(indefinite), SUM(notexecuted), SUM(notexecutable) FROM     ( \tSELECT coveringSut.sut_id, coveringSut.case_id,  \t       testcase_exec_result=1 AS success,  \t       testcase_exec_result=2 AS failure,  \t       testcase_exec_result=3 AS indefinite,  \t       IF (testcase_exec_result=0 OR testcase_exec_result IS NULL, 1, 0) AS notexecuted, \t       testcase_exec_result=4 AS notexecutable  \tFROM  \t    ( \t\t   SELECT DISTINCT sut_id, case_id \t\t   FROM table_sut_req, table_req_test,                table_sut_req_tag, table_req_test_tag,                table_case           WHERE 1=1 #condition_current_link_sut_req_test# \t\t   AND table_req_test.test_id=table_case.test_id \t    ) coveringSut \t    LEFT JOIN  \t    ( \t\tSELECT executedOnSut.sut_id, executedOnSut.case_id, testcase_exec_result \t\tFROM table_sess, \t\t     table_exec, \t\t     ( \t\t\tSELECT sut_id, case_id, MAX(timestamp) AS maxTime \t\t\tFROM table_exec, table_sess \t\t\tWHERE table_sess.campaign_session_id=table_exec.campaign_session_id            #filter_ne#            #filter_na# \t\t\tGROUP BY sut_id, case_id \t\t      ) executedOnSut \t\tWHERE table_sess.campaign_session_id = table_exec.campaign_session_id \t\tAND table_sess.sut_id = executedOnSut.sut_id \t\tAND table_exec.case_id = executedOnSut.case_id \t\tAND table_exec.timestamp = executedOnSut.maxTime \t    ) resultsOnSut \t    ON resultsOnSut.sut_id = coveringSut.sut_id \t    AND resultsOnSut.case_id = coveringSut.case_id     ) stats GROUP BY sut_id"
                        .replaceAll("#condition_current_link_sut_req_test#", SqlQueryBuilder.sutReqTestCondition("" + AppSettings.maxRecentItems))
                        .replaceAll("#filter_ne#", "AND testcase_exec_result<>0")
                        .replaceAll("#filter_na#", AppSettings.applicationConfigBackup != null && AppSettings.applicationConfigBackup.isNotExecutableSignificantResultInHistory() ? "" : "AND testcase_exec_result<>4")
                );
            }
        }
        // The root model was reset at line 152, so all nodes added here go under that new root.
        addCompanyNodes2(companyRepository, roots, folders, sutCompanyFolders, sutVersionTaskCountSummary, sutReqInstances, suitesResults, AppSettings.stepModel);
        if (AppSettings.showGrid) {
            DatabaseSetup.setStudioVisible(false);
        }
    }

    public void loadTreesInMainThread() {
        loadAgentTree(false);
    }

}
