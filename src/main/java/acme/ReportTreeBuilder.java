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
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CConversionUtils;
import java.util.Vector;
import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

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
            String key = NodeInfo2.uniqueIdFor((short) 9, sessionId);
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
    public File exportSutExcelReport(File targetFile, NodeInfo2 sutNode, CLocalization localization, String sutId) {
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
                    if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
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
        if (AppContext.showGrid) {
            DatabaseSetup.setStudioVisible(false);
        }
    }

    public void loadTreesInMainThread() {
        loadAgentTree(false);
    }

    private int loadState = 0;


    /**
     * Rebuilds the whole iteration tree from folders, projects, sprints and tasks. isExport keeps
     * every sprint; onDemand lists all tasks rather than only those without a sprint.
     */
    public void loadProjectTree(boolean isExport, boolean onDemand, boolean isBackground) {
        // Background loads leave the indicator alone when they start, yet it is always hidden at
        // the end.
        if (!isBackground)
            DatabaseSetup.setStudioVisible(true);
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

        DatabaseSetup.setStudioVisible(false);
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
            DatabaseSetup.setStudioVisible(true);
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
            DatabaseSetup.setStudioVisible(false);
    }

    /**
     * Builds a detached tree that holds only the given tests and cases for one session;
     * AppContext.runModel is not replaced.
     */
    public FilterableTreeNode buildFilteredTestTree(Vector testIds, Vector caseIds, String currentTimeTagId) {
        DatabaseSetup.setStudioVisible(true);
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
        DatabaseSetup.setStudioVisible(false);
        return filteredTestTree;
    }

    /**
     * Returns the ids of the tests under folderId, subfolders included, using the parent-child
     * folder map to walk the hierarchy.
     */
    public Vector getTestIdsByFolder(int folderId) {
        DatabaseSetup.setStudioVisible(true);
        // folder hierarchy
        HashMap tableFolderMap = loadMap((short) 1003,
                "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        String qry = "SELECT table_folder.folder_id, table_folder.folder_name, test_id FROM table_test, table_folder WHERE table_test.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", "ORDER BY folder_id, test_name");


        HashMap testFolderMap = loadMap((short) 1003, qry);

        Vector result = new Vector();
        collectFolderIds(tableFolderMap, testFolderMap, folderId, result);
        DatabaseSetup.setStudioVisible(false);
        return result;
    }

    /**
     * Returns the test ids of every campaign under folderId. A test that appears in two campaigns
     * is added once for each campaign.
     */
    public Vector getCampaignIdsByFolder(int folderId) {
        DatabaseSetup.setStudioVisible(true);
        // folder hierarchy
        HashMap tableFolderMap = loadMap((short) 1003,
                "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        String qry = "SELECT table_folder.folder_id, table_folder.folder_name, campaign_id FROM table_camp, table_folder WHERE table_camp.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", "ORDER BY folder_id, campaign_name");


        HashMap campaignFolderMap = loadMap((short) 1003, qry);

        qry = "SELECT table_camp.campaign_id, table_camp.campaign_name, test_id FROM table_camp, table_test_camp WHERE table_camp.campaign_id=table_test_camp.campaign_id ORDER BY campaign_id";

        HashMap campaignTestMap = loadMap((short) 1003, qry);
        Vector result = new Vector();
        collectCampaignTestIds(tableFolderMap, campaignFolderMap, campaignTestMap, folderId, result);
        DatabaseSetup.setStudioVisible(false);
        return result;
    }


    /**
     * Collects the test case ids of the campaigns under the given folder.
     */
    public Vector getCampaignCaseIdsByFolder(int folderId) {
        DatabaseSetup.setStudioVisible(true);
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
        DatabaseSetup.setStudioVisible(false);
        return result;
    }

    /**
     * Appends asset tree hierarchy nodes to a given root node, based on data stored in input instrumental variables.
     *
     * @param rootFolders
     *            root folder IDs
     * @param foldersTree
     *            all available folder node productStructure
     * @param folderAssets
     *            asset IDs inside all folder nodes
     * @param folderReusableTestcases
     *            reusable testcase IDs inside all folder nodes
     * @param assets
     *            asset data
     * @param reusableTestcases
     *            reusable testcase data
     * @param projectTree
     *            project tree root node to add the asset tree to
     */
    private void addAssetRoots(HashMap rootFolders, HashMap foldersTree, HashMap folderAssets, HashMap folderReusableTestcases, HashMap assets,
            HashMap reusableTestcases, FilterableTreeNode projectTree)
            {

        for (Iterator it = rootFolders.keySet().iterator(); it.hasNext();) {
            Integer assetRootKey = (Integer) it.next();
            int assetRootKeyValue = assetRootKey.intValue();
            // Keys of 1 or less are skipped, and so is the key 13, which is never shown as an
            // asset root.
            if (assetRootKeyValue <= 1) {
                continue;
            }
            if (assetRootKeyValue == 13) {
                continue;
            }

            // Without full access only folders in the accessible set are shown; a hidden folder
            // also hides everything below it, because its subtree is never visited.
            if (!AppSettings.hasFullAccess() && !AppSettings.selectedTests.contains(assetRootKeyValue)) {
                continue;
            }

            CNameAndIdArrayDescriptor rootFolder1 = (CNameAndIdArrayDescriptor) foldersTree.get(assetRootKeyValue);
            // A root ID with no folder data is skipped instead of producing an unnamed node.
            if (rootFolder1 == null) {
                continue;
            }
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder1);

            FilterableTreeNode rootFolder1Node = new FilterableTreeNode(new AssetElement((short) 3, assetRootKeyValue,
                    rootFolder1.name));
            projectTree.add(rootFolder1Node);

            // Every node added to the tree is registered under the same type code so it can be
            // found by key later.
            registerNode((short) 12, rootFolder1Node);

            // recursively go through all folders and subfolders in this root folder and add them to the root folder node
            addAssetFolderContents(foldersTree, folderAssets, folderReusableTestcases, assets, reusableTestcases, assetRootKeyValue, rootFolder1,
                    rootFolder1Node);
        }
    }

    /**
     * Recursively processes an asset folder and all its subfolders, adding all assets and reusable testcases found as nodes to a
     * folder tree node.
     *
     * @param foldersTree
     *            all available folder node productStructure
     * @param folderAssets
     *            asset IDs inside all folder nodes
     * @param folderReusableTestcases
     *            reusable testcase IDs inside all folder nodes
     * @param assets
     *            asset data
     * @param reusableTestcases
     *            reusable testcase data
     * @param folderKey
     *            the ID of folder to process
     * @param rootFolder
     *            root folder representation
     * @param rootFolderNode
     *            root folder node to add nodes to
     */
    private void addAssetFolderContents(HashMap foldersTree, HashMap folderAssets, HashMap folderReusableTestcases, HashMap assets,
            HashMap reusableTestcases, int folderKey, CNameAndIdArrayDescriptor rootFolder, FilterableTreeNode rootFolderNode) {

        // Subfolders are attached before this folder's own items, so folders appear first under
        // each node.
        if (rootFolder.idArray != null) {
            for (Iterator it = rootFolder.idArray.iterator(); it.hasNext();) {
                int subfolder = ((Integer) it.next()).intValue();
                if (!AppSettings.hasFullAccess() && !AppSettings.selectedTests.contains(subfolder)) {
                    continue;
                }

                int subfolderId = subfolder;
                // The subfolder's data is read for its name without a null check, so every
                // accessible subfolder ID is expected to be present in the folder map.
                CNameAndIdArrayDescriptor subfolderData = (CNameAndIdArrayDescriptor) foldersTree.get(Integer.valueOf(subfolderId));
                FilterableTreeNode subfolderNode = new FilterableTreeNode(
                        new AssetElement((short) 3, subfolderId, subfolderData.name));
                rootFolderNode.add(subfolderNode);

                registerNode((short) 12, subfolderNode);

                // recursion
                CNameAndIdArrayDescriptor l = (CNameAndIdArrayDescriptor) foldersTree.get(subfolderId);
                // The subfolder node is still kept when it has no folder data; only the recursion
                // is skipped.
                if (l != null) {
                    addAssetFolderContents(foldersTree, folderAssets, folderReusableTestcases, assets, reusableTestcases, subfolderId, l, subfolderNode);
                }
            }
        }

        // directly attach assets that are contained in this folder
        CNameAndIdArrayDescriptor assetIds = (CNameAndIdArrayDescriptor) folderAssets.get(folderKey);
        if (assetIds != null) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + assetIds);
            // An entry that is present is expected to carry a non-null ID list; only a missing
            // entry is skipped.
            for (Iterator it = assetIds.idArray.iterator(); it.hasNext();) {
                int assetOrReusableBugId = ((Integer) it.next()).intValue();

                AssetData assetData = (AssetData) assets.get(Integer.valueOf(assetOrReusableBugId));
                // Items whose data is missing are logged and left out, so one bad ID does not stop
                // the rest of the folder.
                if (assetData == null) {
                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing asset data " +  assetOrReusableBugId);
                    continue;
                }
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         asset: " + assetData);
                FilterableTreeNode assetNode = new FilterableTreeNode(new AssetElement((short) 37, assetOrReusableBugId, assetData.name,
                        assetData.status, 1));
                rootFolderNode.add(assetNode);

                registerNode((short) 12, assetNode);
            }
        }

        // directly attach reusable testcases that are contained in this folder
        CNameAndIdArrayDescriptor reusableTestcaseIds = (CNameAndIdArrayDescriptor) folderReusableTestcases.get(folderKey);
        if (reusableTestcaseIds != null) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + reusableTestcaseIds);
            for (Iterator it = reusableTestcaseIds.idArray.iterator(); it.hasNext();) {
                int reusableTestcaseId = ((Integer) it.next()).intValue();

                ReusableTestcaseData reusableTestcaseData = (ReusableTestcaseData) reusableTestcases.get(Integer.valueOf(reusableTestcaseId));
                if (reusableTestcaseData == null) {
                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing reusable testcase data " + reusableTestcaseId);
                    continue;
                }
                FilterableTreeNode reusableTestcaseNode = new FilterableTreeNode(
                        new AssetElement((short) 38, reusableTestcaseId, reusableTestcaseData.name));
                rootFolderNode.add(reusableTestcaseNode);

                registerNode((short) 12, reusableTestcaseNode);
            }
        }
    }

    /**
     * Appends document tree hierarchy nodes to a given root node, based on data stored in input instrumental variables.
     *
     * @param rootFolders
     *            root folder IDs
     * @param foldersTree
     *            all available folder node productStructure
     * @param folderDocuments
     *            document IDs inside all folder nodes
     * @param documents
     *            document data
     * @param projectTree
     *            project tree root node to add the document tree to
     */
    private void addDocumentRoots(HashMap rootFolders, HashMap foldersTree, HashMap folderDocuments, HashMap documents, FilterableTreeNode projectTree) {

        for (Iterator it = rootFolders.keySet().iterator(); it.hasNext();) {
            Integer documentRootKey = (Integer) it.next();
            int documentRootKeyValue = documentRootKey.intValue();
            // Same root filter as for assets, except that the skipped key here is 11.
            if (documentRootKeyValue <= 1) {
                continue;
            }
            if (documentRootKeyValue == 11) {
                continue;
            }

            if (!AppSettings.hasFullAccess() && !AppSettings.selectedTests.contains(documentRootKeyValue)) {
                continue;
            }

            CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) foldersTree.get(documentRootKeyValue);
            if (rootFolder == null) {
                continue;
            }
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);

            FilterableTreeNode rootFolderNode = new FilterableTreeNode(new DocumentNodeData((short) 3, documentRootKeyValue,
                    rootFolder.name));
            projectTree.add(rootFolderNode);

            registerNode((short) 10, rootFolderNode);

            // recursively go through all folders and subfolders in this root folder and add them to the root folder node
            addDocumentFolderContents(foldersTree, folderDocuments, documents, documentRootKeyValue, rootFolder, rootFolderNode);
        }
    }

    /**
     * Recursively processes a document folder and all its subfolders, adding all documents found as nodes to a
     * folder tree node.
     *
     * @param foldersTree
     *            all available folder node productStructure
     * @param folderDocuments
     *            document IDs inside all folder nodes
     * @param documents
     *            all documents
     * @param folderKey
     *            the ID of folder to process
     * @param rootFolder
     *            root folder representation
     * @param rootFolderNode
     *            root folder node to add nodes to
     */
    private void addDocumentFolderContents(HashMap foldersTree, HashMap folderDocuments, HashMap documents, int folderKey,
            CNameAndIdArrayDescriptor rootFolder, FilterableTreeNode rootFolderNode) {

        if (rootFolder.idArray != null) {
            for (Iterator it = rootFolder.idArray.iterator(); it.hasNext();) {
                int i = ((Integer) it.next()).intValue();
                if (!AppSettings.hasFullAccess() && !AppSettings.selectedTests.contains(i)) {
                    continue;
                }

                int subfolder = i;
                CNameAndIdArrayDescriptor subfolderData = (CNameAndIdArrayDescriptor) foldersTree.get(Integer.valueOf(subfolder));
                FilterableTreeNode subfolderNode = new FilterableTreeNode(
                        new DocumentNodeData((short) 3, subfolder, subfolderData.name));
                rootFolderNode.add(subfolderNode);

                registerNode((short) 10, subfolderNode);

                // recursion
                CNameAndIdArrayDescriptor l = (CNameAndIdArrayDescriptor) foldersTree.get(subfolder);
                if (l != null) {
                    addDocumentFolderContents(foldersTree, folderDocuments, documents, subfolder, l, subfolderNode);
                }
            }
        }

        // directly attach documents that are contained in this folder
        CNameAndIdArrayDescriptor docIds = (CNameAndIdArrayDescriptor) folderDocuments.get(Integer.valueOf(folderKey));
        if (docIds != null) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + docIds);
            for (Iterator it = docIds.idArray.iterator(); it.hasNext();) {
                int documentId = ((Integer) it.next()).intValue();

                FreezeStatusDescriptor documentData = (FreezeStatusDescriptor) documents.get(Integer.valueOf(documentId));
                if (documentData == null) {
                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing document data " + documentId);
                    continue;
                }
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         document: " + documentData);
                // Document nodes carry the lock flag, number and freeze status, so the tree can
                // show them without another lookup.
                FilterableTreeNode documentNode = new FilterableTreeNode(new DocumentNodeData((short) 30, documentId,
                        documentData.name, documentData.locked, documentData.number, 1, documentData.freezeStatus));
                rootFolderNode.add(documentNode);

                registerNode((short) 10, documentNode);
            }
        }
    }

    /**
     * Appends requirement tree hierarchy nodes to a given root node, based on data stored in input instrumental variables.
     *
     * @param rootFolders
     *            root folder IDs
     * @param foldersTree
     *            all available folder node productStructure
     * @param folderRequirements
     *            requirement IDs inside all folder nodes
     * @param requirements
     *            requirement data
     * @param allRequirementSpecs
     *            IDs of the specifications covering each requirement
     * @param projectTree
     *            project tree root node to add the requirement tree to
     */
    private void addRequirementRoots(HashMap rootFolders, HashMap foldersTree, HashMap folderRequirements, HashMap requirements,
            HashMap allRequirementSpecs, FilterableTreeNode projectTree) {

        for (Iterator it = rootFolders.keySet().iterator(); it.hasNext();) {
            Integer requirementRootKey = (Integer) it.next();
            int requirementRootKeyValue = requirementRootKey.intValue();
            if (requirementRootKeyValue <= 1) {
                continue;
            }
            // Same root filter, except that the skipped key here is 3.
            if (requirementRootKeyValue == 3) {
                continue;
            }

            if (!AppSettings.hasFullAccess() && !AppSettings.selectedTests.contains(requirementRootKeyValue)) {
                continue;
            }

            CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) foldersTree.get(requirementRootKeyValue);
            if (rootFolder == null) {
                continue;
            }
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);

            FilterableTreeNode rootFolderNode = new FilterableTreeNode(new RequirementNode((short) 3, requirementRootKeyValue,
                    rootFolder.name));
            projectTree.add(rootFolderNode);

            registerNode((short) 4, rootFolderNode);

            // recursively go through all folders and subfolders in this root folder and add them to the root folder node
            addRequirementFolderContents(foldersTree, folderRequirements, requirements, allRequirementSpecs, requirementRootKeyValue,
                    rootFolder, rootFolderNode);
        }
    }

    /**
     * Recursively processes a requirement folder and adds all its subfolder and requirements as nodes to a
     * folder tree node.
     *
     * @param foldersTree
     *            all available folder node productStructure
     * @param requirementIds
     *            ID to of requirements in every folder
     * @param requirements
     *            all available requirements data
     * @param allRequirementSpecs
     *            IDs of the specifications covering each requirement in the input requirements
     * @param folderKey
     *            the ID of folder to process
     * @param rootFolder
     *            root folder representation
     * @param rootFolderNode
     *            root folder node to add nodes to
     */
    private void addRequirementFolderContents(HashMap foldersTree, HashMap requirementIds, HashMap requirements,
            HashMap allRequirementSpecs, int folderKey, CNameAndIdArrayDescriptor rootFolder, FilterableTreeNode rootFolderNode) {

        if (rootFolder.idArray != null) {
            for (Iterator it = rootFolder.idArray.iterator(); it.hasNext();) {
                int requirementFolderKey = ((Integer) it.next()).intValue();
                if (!AppSettings.hasFullAccess() && !AppSettings.selectedTests.contains(requirementFolderKey)) {
                    continue;
                }

                FilterableTreeNode newSubfolder = new FilterableTreeNode(new RequirementNode((short) 3, requirementFolderKey,
                        ((CNameAndIdArrayDescriptor) foldersTree.get(Integer.valueOf(requirementFolderKey))).name));
                rootFolderNode.add(newSubfolder);

                registerNode((short) 4, newSubfolder);

                // recursion
                CNameAndIdArrayDescriptor l = (CNameAndIdArrayDescriptor) foldersTree.get(requirementFolderKey);
                if (l != null) {
                    addRequirementFolderContents(foldersTree, requirementIds, requirements, allRequirementSpecs, requirementFolderKey, //
                            l, newSubfolder);
                }
            }
        }

        CNameAndIdArrayDescriptor requirementIds2 = (CNameAndIdArrayDescriptor) requirementIds.get(folderKey);

        if (requirementIds2 != null) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + requirementIds2);
            for (Iterator it = requirementIds2.idArray.iterator(); it.hasNext();) {
                int requirementId = ((Integer) it.next()).intValue();
                // lookup requirement data for folder requirement ID
                RequirementData reqData = (RequirementData) requirements.get(Integer.valueOf(requirementId));
                if (reqData == null) {
                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing requirement data "
                            +  requirementId);
                    continue;
                }
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         requirement: " + reqData);
                // lookup requirement specs IDs for folder requirement ID
                CIdArrayDescriptor reqSpecsIds = (CIdArrayDescriptor) allRequirementSpecs.get(Integer.valueOf(requirementId));
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         specifications: " + reqSpecsIds);

                RequirementNode requirementNode = new RequirementNode((short) 4, requirementId, reqData.name, reqData.status, reqData.priority,
                        reqData.weight, reqData.typeId, reqSpecsIds == null ? new ArrayList() : reqSpecsIds.idArray, reqData.freezeStatus);
                // Coverage is computed before the node is wrapped and registered, so the
                // registered node already carries it.
                computeCoverage(requirementNode);

                // compute data for pie chart; if neither of the statistics directly below is enabled, then don't waste time on computing the statistics
                if (AppSettings.applicationConfigBackup.statisticsRequirementsOnRootNodeEnabled
                        || AppSettings.applicationConfigBackup.statisticsRequirementsOnFolderNodesEnabled) {
                    // this is for status
                    int[] statusAsInt = new int[SizeConstants.SMALL_SIZES.length];
                    // Each statistics array is a one-hot count: the slot matching the status gets
                    // 1 and all others stay 0. A status not found in the table leaves the whole
                    // array at 0 rather than throwing.
                    int statusIndexOf = Arrays.asList(SizeConstants.SMALL_SIZES).indexOf(reqData.status);
                    if (statusIndexOf >= 0) {
                        statusAsInt[statusIndexOf] = 1;
                    }
                    requirementNode.setStatusStatistics(statusAsInt);
                    // this is for priority
                    int[] priorityAsInt = new int[SizeConstants.MEDIUM_SIZES.length];
                    int priorityIndexOf = Arrays.asList(SizeConstants.MEDIUM_SIZES).indexOf(reqData.priority);
                    if (priorityIndexOf >= 0) {
                        priorityAsInt[priorityIndexOf] = 1;
                    }
                    requirementNode.setPriorityStatistics(priorityAsInt);

                    // this is for requirement type
                    int[] typeAsInt = new int[SizeConstants.LARGE_SIZES.length];
                    // The type ID is converted first, so the lookup compares type values and not
                    // raw IDs.
                    int typeIndexOf = Arrays.asList(SizeConstants.LARGE_SIZES).indexOf(

                    RequirementTypeUtils.toTypeValue((int) reqData.typeId)

                    );
                    if (typeIndexOf >= 0) {
                        typeAsInt[typeIndexOf] = 1;
                    }
                    requirementNode.setTypeStatistics(typeAsInt);

                }

                FilterableTreeNode requirementFolderNode = new FilterableTreeNode(requirementNode);
                rootFolderNode.add(requirementFolderNode);
                registerNode((short) 4, requirementFolderNode);
            }
        }
    }

    /**
     * Appends specification tree hierarchy nodes to a given root node, based on data stored in input instrumental variables.
     *
     * @param rootFolders
     *            root folder IDs
     * @param foldersTree
     *            all available folder node productStructure
     * @param folderSpecifications
     *            specification IDs inside all folder nodes
     * @param specifications
     *            specification data
     * @param specificationTestsMapping
     *            testcase IDs covering a given specification ID
     * @param projectTree
     *            project tree root node to add the specification tree to
     */
    private void addSpecificationRoots(HashMap rootFolders, HashMap foldersTree, HashMap folderSpecifications, HashMap specifications,
            HashMap specificationTestsMapping, FilterableTreeNode projectTree) {

        for (Iterator it = rootFolders.keySet().iterator(); it.hasNext();) {
            Integer requirementRootKey = (Integer) it.next();
            int requirementRootKeyValue = requirementRootKey.intValue();
            if (requirementRootKeyValue <= 1) {
                continue;
            }
            // Same root filter, except that the skipped key here is 4.
            if (requirementRootKeyValue == 4) {
                continue;
            }

            if (!AppSettings.hasFullAccess() && !AppSettings.selectedTests.contains(requirementRootKeyValue)) {
                continue;
            }

            CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) foldersTree.get(requirementRootKeyValue);
            if (rootFolder == null) {
                continue;
            }
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);

            FilterableTreeNode rootFolderNode = new FilterableTreeNode(new SpecificationNode((short) 3, requirementRootKeyValue,
                    rootFolder.name));
            projectTree.add(rootFolderNode);

            registerNode((short) 5, rootFolderNode);

            // recursively go through all folders and subfolders in this root folder and add them to the root folder node
            addSpecificationFolderContents(foldersTree, folderSpecifications, specifications, specificationTestsMapping, requirementRootKeyValue,
                    rootFolder, rootFolderNode);
        }
    }

    /**
     * Recursively processes a specification folder and adds all its subfolder and specifications as nodes to a
     * folder tree node. The covering tests are used to compute the coverage of each specification.
     *
     * @param foldersTree
     *            all available folder node productStructure
     * @param requirementIds
     *            IDs of specifications for each folder
     * @param specifications
     *            all available specification data
     * @param reqTestsMapping
     *            IDs of the testcases covering each specification
     * @param folderKey
     *            the ID of folder to process
     * @param rootFolder
     *            root folder representation
     * @param rootFolderNode
     *            root folder node to add nodes to
     */
    private void addSpecificationFolderContents(HashMap foldersTree, HashMap requirementIds, HashMap specifications,
            HashMap reqTestsMapping, int folderKey, CNameAndIdArrayDescriptor rootFolder, FilterableTreeNode rootFolderNode) {

        if (rootFolder.idArray != null) {
            for (Iterator it = rootFolder.idArray.iterator(); it.hasNext();) {
                int requirementFolderKey = ((Integer) it.next()).intValue();
                if (!AppSettings.hasFullAccess() && !AppSettings.selectedTests.contains(requirementFolderKey)) {
                    continue;
                }

                FilterableTreeNode requirementNewSubfolder = new FilterableTreeNode(new SpecificationNode((short) 3, //
                        requirementFolderKey, //
                        ((CNameAndIdArrayDescriptor) foldersTree.get(Integer.valueOf(requirementFolderKey))).name));
                rootFolderNode.add(requirementNewSubfolder);

                registerNode((short) 5, requirementNewSubfolder);

                // recursion
                CNameAndIdArrayDescriptor l = (CNameAndIdArrayDescriptor) foldersTree.get(requirementFolderKey);
                if (l != null) {
                    addSpecificationFolderContents(foldersTree, requirementIds, specifications, reqTestsMapping, //
                            requirementFolderKey, l, requirementNewSubfolder);
                }
            }
        }

        CNameAndIdArrayDescriptor reqIds = (CNameAndIdArrayDescriptor) requirementIds.get(folderKey);

        if (reqIds != null) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + reqIds);
            for (Iterator it = reqIds.idArray.iterator(); it.hasNext();) {
                int specificationId = ((Integer) it.next()).intValue();
                // lookup specification data for folder specification ID
                SpecificationData specData = (SpecificationData) specifications.get(Integer.valueOf(specificationId));
                if (specData == null) {
                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing specification data " +  specificationId);
                    continue;
                }
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         specification: " + specData);
                // lookup with folder specification ID
                CIdArrayDescriptor specTestMapping = (CIdArrayDescriptor) reqTestsMapping.get(Integer.valueOf(specificationId));
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "         tests: " + specTestMapping);

                SpecificationNode specificationNode = new SpecificationNode((short) 5, specificationId, specData.name, specData.status,
                        specData.priority, specData.weight, specTestMapping == null ? new ArrayList() : specTestMapping.idArray, specData.freezeStatus);

                // compute coverage and related attributes
                specificationNode.setItemCount(1);
                // The test count is the number of covering test IDs, or 0 when the mapping has
                // none, since an empty list is used in that case.
                specificationNode.setTestCount(specificationNode.getTestIds().size());

                if (!AppContext.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled()) {
                    // Without test status and executability, the total weight is the priority
                    // weight alone and the earned weight is the specification weight scaled by it;
                    // the coverage is written back unchanged.
                    specificationNode.setTotalWeight((long) ReportStatusPriority.getPriorityWeight(specData.priority));
                    specificationNode.setEarnedWeight((double) specData.weight * ReportStatusPriority.getPriorityWeight(specData.priority));
                    // The coverage value is set back to itself so any side effects of the setter
                    // still apply on this path.
                    specificationNode.setCoverage(specificationNode.coverage);
                } else {
                    Hashtable testMap = AppSettings.getNodeTable();
                    double earnedScore = 0.0;
                    long totalScore = 0;
                    for (Iterator it2 = specificationNode.getTestIds().iterator(); it2.hasNext();) {
                        int testcaseId = ((Integer) it2.next()).intValue();
                        // Without a node table no test can be looked up, so the total stays 0 and
                        // the coverage is not changed.
                        if (testMap != null) {
                            final FilterableTreeNode testNode = (FilterableTreeNode) testMap.get(NodeInfo2.uniqueIdFor((short) 6, testcaseId));
                            // Tests not yet registered in the node table are left out of both
                            // scores instead of counting as zero coverage.
                            if (testNode != null) {
                                TestNode testData = (TestNode) testNode.getUserObject();
                                int coverageRank = TestStatusUtils.getCoverageRank(testData.getCoverageStatus());
                                int executabilityRank = TestStatusUtils.getExecutabilityRank(testData.getExecutabilityStatus());
                                // Integer division: coverage rank 75 and executability rank 50
                                // give 62, not 62.5, so the half point is dropped before
                                // weighting.
                                int testCoverage = (coverageRank + executabilityRank) / 2;
                                totalScore += (long) TestStatusUtils.getConfidence(testData.getConfidenceStatus());
                                // Each found test adds its confidence to the total and weight
                                // times confidence times rank over 100 to the earned score. With
                                // weight 100, confidence 2 and rank 60 this adds 2 to the total
                                // and 120 to the earned score.
                                earnedScore += (double) specData.weight * (TestStatusUtils.getConfidence(testData.getConfidenceStatus()) * testCoverage) / 100.0;
                            }
                        }
                    }
                    specificationNode.setTotalWeight(totalScore);
                    specificationNode.setEarnedWeight(earnedScore);
                    if (totalScore > 0) {
                        // The coverage stays a weighted average on the same scale as the per-test
                        // rank: earned score 240 over total confidence 4 gives 60. When no listed
                        // test is found in the node table, total is 0 and the coverage set at
                        // construction is kept, avoiding a division by zero.
                        specificationNode.setCoverage((short) (int) Math.round(earnedScore / totalScore));
                    }
                }

                // The coverage sum starts from this leaf's own value so that folder nodes can add
                // up their children.
                specificationNode.setCoverageSum((long) specificationNode.getCoverageValue());

                if (AppSettings.applicationConfigBackup.statisticsSpecificationsOnRootNodeEnabled || AppSettings.applicationConfigBackup.statisticsSpecificationsOnFolderNodesEnabled) {
                    // this is for status
                    int[] statusAsInt = new int[PriorityLevels.defaultLevels.length];
                    // Same one-hot scheme as for requirements; unknown status or priority values
                    // leave the arrays all zero.
                    int statusIndexOf = Arrays.asList(PriorityLevels.defaultLevels).indexOf(specData.status);
                    if (statusIndexOf >= 0) {
                        statusAsInt[statusIndexOf] = 1;
                    }
                    specificationNode.setStatusStatistics(statusAsInt);
                    // this is for priority
                    int[] priorityAsInt = new int[PriorityLevels.fallbackLevels.length];
                    int priorityIndexOf = Arrays.asList(PriorityLevels.fallbackLevels).indexOf(specData.priority);
                    if (priorityIndexOf >= 0) {
                        priorityAsInt[priorityIndexOf] = 1;
                    }
                    specificationNode.setPriorityStatistics(priorityAsInt);
                }

                FilterableTreeNode specificationFolderNode = new FilterableTreeNode(specificationNode);
                rootFolderNode.add(specificationFolderNode);
                registerNode((short) 5, specificationFolderNode);
            }
        }
    }

    /**
     * Appends project tree hierarchy nodes to a given root node, based on data stored in input instrumental variables.
     *
     * @param rootFolders
     *            root folder IDs
     * @param foldersTree
     *            all available folder node productStructure
     * @param folderProjects
     *            project IDs inside all folder nodes
     * @param projects
     *            project data
     * @param projectList
     *            root folder IDs of each project
     * @param projectSprintList
     *            all sprints available under a project
     * @param sprintTree
     *            sprint data
     * @param projectRoots
     *            passed on to the project root folders
     * @param projectRootFolders
     *            passed on to the project root folders
     * @param projectTree
     *            project tree root node to add the project tree to
     */
    private void addProjectRoots(HashMap rootFolders, HashMap foldersTree, HashMap folderProjects, HashMap projects, HashMap projectList,
            HashMap projectSprintList, HashMap sprintTree, HashMap projectRoots, HashMap projectRootFolders, FilterableTreeNode projectTree) {

        for (Iterator it = rootFolders.keySet().iterator(); it.hasNext();) {
            Integer projectRootKey = (Integer) it.next();
            int projectRootKeyValue = projectRootKey.intValue();
            if (projectRootKeyValue <= 1) {
                continue;
            }
            // Same root filter, except that the skipped key here is 9.
            if (projectRootKeyValue == 9) {
                continue;
            }

            if (!AppSettings.hasFullAccess() && !AppSettings.selectedTests.contains(projectRootKeyValue)) {
                continue;
            }

            CNameAndIdArrayDescriptor rootFolder = (CNameAndIdArrayDescriptor) foldersTree.get(projectRootKeyValue);
            if (rootFolder == null) {
                continue;
            }
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "   rootFolder: " + rootFolder);

            // The name is read from the map again; it is the same entry already checked as not
            // null above.
            FilterableTreeNode rootFolderNode = new FilterableTreeNode(new SpecNode((short) 3, //
                    projectRootKeyValue, // 
                    ((CNameAndIdArrayDescriptor) foldersTree.get(projectRootKeyValue)).name));

            projectTree.add(rootFolderNode);

            registerNode((short) 6, rootFolderNode);

            // recursively go through all folders and subfolders in this root folder and add them to the root folder node
            addProjectFolderContents(foldersTree, folderProjects, projects, projectList, projectSprintList, sprintTree, projectRoots,
                    projectRootFolders, projectRootKeyValue, rootFolder, rootFolderNode);
        }
    }

    /**
     * Recursively processes a project folder and adds all its subfolder and projects as nodes to a
     * folder tree node.
     *
     * @param foldersTree
     *            all available folder node productStructure
     * @param folderProjects
     *            project IDs inside all folder nodes
     * @param projects
     *            project data
     * @param projectList
     *            root folder IDs of each project
     * @param projectSprintList
     *            all sprints available under a project
     * @param sprintTree
     *            sprint data
     * @param projectRoots
     *            passed on to the project root folders
     * @param projectRootFolders
     *            passed on to the project root folders
     * @param folderKey
     *            the ID of folder to process
     * @param rootFolder
     *            root folder representation
     * @param rootFolderNode
     *            root folder node to add nodes to
     */
    private void addProjectFolderContents(HashMap foldersTree, HashMap folderProjects, HashMap projects, HashMap projectList,
            HashMap projectSprintList, HashMap sprintTree, HashMap projectRoots, HashMap projectRootFolders, int folderKey, CNameAndIdArrayDescriptor rootFolder,
            FilterableTreeNode rootFolderNode) {

        if (rootFolder.idArray != null) {
            for (Iterator it = rootFolder.idArray.iterator(); it.hasNext();) {
                int projectFolderKey = ((Integer) it.next()).intValue();
                if (!AppSettings.hasFullAccess() && !AppSettings.selectedTests.contains(projectFolderKey)) {
                    continue;
                }

                FilterableTreeNode newSubfolder = new FilterableTreeNode(new SpecNode((short) 3, projectFolderKey,
                        ((CNameAndIdArrayDescriptor) foldersTree.get(Integer.valueOf(projectFolderKey))).name));
                rootFolderNode.add(newSubfolder);

                registerNode((short) 6, newSubfolder);

                // recursion
                CNameAndIdArrayDescriptor l = (CNameAndIdArrayDescriptor) foldersTree.get(projectFolderKey);
                if (l != null) {
                    addProjectFolderContents(foldersTree, folderProjects, projects, projectList, projectSprintList, sprintTree, projectRoots,
                            projectRootFolders, projectFolderKey, l, newSubfolder);
                }
            }
        }

        // directly attach projects that are contained in this folder
        CNameAndIdArrayDescriptor rands = (CNameAndIdArrayDescriptor) folderProjects.get(folderKey);

        if (rands != null) {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "      folder: " + rands);
            for (Iterator it = rands.idArray.iterator(); it.hasNext();) {
                int projectId = ((Integer) it.next()).intValue();
                // Projects whose data is missing are logged and skipped, together with their root
                // folders and sprints.
                CNameDescriptor pd = (CNameDescriptor) projects.get(projectId);
                if (pd == null) {
                    CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing project data " + projectId);
                    continue;
                }
                String name = pd.name;
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "            project: " + projectId + " "  + name);
                SpecNode projectNode = new SpecNode((short) 26, projectId, name);
                FilterableTreeNode fprojectNode = new FilterableTreeNode(projectNode);
                rootFolderNode.add(fprojectNode);

                registerNode((short) 6, fprojectNode);

                // add root folders
                CIdArrayDescriptor childrenFolders = (CIdArrayDescriptor) projectList.get(projectId);
                if (childrenFolders != null) {
                    for (Iterator it2 = childrenFolders.idArray.iterator(); it2.hasNext();) {

                        int rootFolderKey2 = ((Integer) it2.next()).intValue();
                        // Project root folders are not filtered by access and are read without a
                        // null check, so each listed ID must have folder data.
                        CNameAndIdArrayDescriptor rootFolder2 = (CNameAndIdArrayDescriptor) foldersTree.get(rootFolderKey2);
                        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "            project root folder: " + rootFolder2);
                        FilterableTreeNode rootFolder2NodeX = new FilterableTreeNode(new SpecNode((short) 29, rootFolderKey2, rootFolder2.name));
                        fprojectNode.add(rootFolder2NodeX);

                        registerNode((short) 6, rootFolder2NodeX);

                        // further navigate on this node
                        addFolderTree(foldersTree, projectRoots, projectRootFolders, rootFolderKey2, rootFolder2, rootFolder2NodeX);
                    }
                }

                // This check always passes here, because a null project was already skipped above.
                if (pd != null) {
                    // add sprints
                    CNameAndIdArrayDescriptor rands2 = (CNameAndIdArrayDescriptor) projectSprintList.get(projectId);
                    if (rands2 != null) {
                        for (Iterator it3 = rands2.idArray.iterator(); it3.hasNext();) {
                            // get a sprint from a project
                            int sprintId = ((Integer) it3.next()).intValue();
                            SprintDescriptor sd3 = (SprintDescriptor) sprintTree.get(sprintId);
                            if (sd3 == null) {
                                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread utils  ]  ", "missing sprint data " +  sprintId);
                                continue;
                            }
                            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "            sprint: " + sd3);
                            FilterableTreeNode sprintNode3 = new FilterableTreeNode(new SpecNode((short) 28, sprintId, sd3.name, sd3.status));
                            fprojectNode.add(sprintNode3);

                            registerNode((short) 6, sprintNode3);
                        }
                    }
                }
            }
        }
    }
}
