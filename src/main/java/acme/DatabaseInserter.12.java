package acme;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * helper functions writing data to the database
 */
public class DatabaseInserter implements ImportTask, SqlScriptRunner {

    /**
     * saves a set of string parameters to a test case.
     *
     * @param stringParams a hashtable containing param_string_id <-> string
     * value
     * @param testcaseId The identifier of the test case
     * @return 0 if there is no parameter to save, the result of the batch update otherwise, -1 if the old parameters couldn't be deleted
     */
    public int replaceStringParams(Hashtable stringParams, String testcaseId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "affecting string params " + stringParams + " to testcase " + testcaseId + "...");
        // remove existing parameters for this testcase
        int deleteResult = ServiceRegistry.getCacheService().deleteStringParams(testcaseId);

        if (deleteResult == -1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't delete string param...");
            return -1;
        }

        // if there are string parameters, build a query to save them in table_case_param_string
        if (stringParams.size() > 0) {

            Vector statements = new Vector();

            if (((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4))) {
                statements = SqlQueryBuilder.buildLoopQueries("INSERT INTO table_case_param_string VALUES #LOOP_START#(#case_id#, #param_string_id#, '#testcase_param_string#')#LOOP_STOP#",
                                                          "#case_id#", testcaseId, "#param_string_id#", "#testcase_param_string#", stringParams, ",");
            }
            else if (AppSettings.activeTabIndex == 2) {

                statements = SqlQueryBuilder.buildLoopQueries(
                    "INSERT ALL #LOOP_START#"
                    + "INTO table_case_param_string "
                    + "VALUES (#case_id#, #param_string_id#, '#testcase_param_string#')"
                    + "#LOOP_STOP#"
                    + " SELECT * FROM dual",
                    "#case_id#", testcaseId, "#param_string_id#", "#testcase_param_string#", stringParams, " ");

            }
            else if (AppSettings.activeTabIndex == 3) {

                statements = SqlQueryBuilder.buildLoopQueries(
                    "INSERT INTO table_case_param_string "
                    + "#LOOP_START#"
                    + "SELECT #case_id#, #param_string_id#, '#testcase_param_string#' "
                    + "#LOOP_STOP#",
                    "#case_id#", testcaseId, "#param_string_id#", "#testcase_param_string#", stringParams, "UNION ALL ");

            }

            return executeBatchUpdate((short) 2, statements);
        }
        else {
            return 0;
        }
    }

    /**
     * inserts a new campaign session in the database.
     *
     * @param name the campaign session name
     * @param campaignId the campaign
     * @param userId the user that is inserting
     * @param sutId The subject under test id
     * @param scheduleId if null the session won't be linked to any schedule
     * @param parentFailedOption what to do with the session if the parent
     * gives FAILED
     * @param parentUnknownOption what to do with the session if the parent
     * gives UNKNOWN
     * @param monitoringAgentId the monitoring agent id
     * @param monitoringConfId monitoring configuration for the current campaign
     * @param pick the pick value
     * @return the id of the campaign session
     */
    public int insertCampaignSession(String name, String campaignId, String userId, String sutId, String scheduleId, String parentFailedOption, String parentUnknownOption, String monitoringAgentId, String monitoringConfId, String pick) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting campaing session " + name + "...");

        int sessionId = -1;

        if (scheduleId == null) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting campaing session in campaign id " + campaignId + "...");
            sessionId = executeInsert((short) 1, CSqlUtils.computeStatement(
                    "INSERT INTO table_sess (user_id, campaign_id, sut_id, campaign_session_name, "
                    + "                        campaign_session_startDate, campaign_session_stopDate, campaign_session_status, schedule_id, introduction, conclusion, "
                    + "                        on_parent_failed, on_parent_unknown, monitoring_id, monitoring_conf_id, pick) "
                    + "VALUES (#user_id#, #campaign_id#, #sut_id#, #campaign_session_name#, "
                    + "        NULL, NULL, #campaign_session_status#, NULL, NULL, NULL, "
                    + "        #parent_failed_option#, #parent_unknown_option#, #monitoring_agent_id#, #monitoring_conf_id#, #pick#)",
                new String[][]{
                    {"#campaign_session_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                    {"#campaign_id#", campaignId},
                    {"#user_id#", userId},
                    {"#sut_id#", sutId},
                    {"#campaign_session_status#", "'1'"},
                    {"#parent_failed_option#", parentFailedOption},
                    {"#parent_unknown_option#", parentUnknownOption},
                    {"#monitoring_agent_id#", monitoringAgentId},
                    {"#monitoring_conf_id#", monitoringConfId},
                    {"#pick#", pick}}), "campaign_session_id");
        }
        else {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting campaing session in schedule id " + scheduleId + "...");
            sessionId = executeInsert((short) 1, CSqlUtils.computeStatement(
                    "INSERT INTO table_sess (user_id, campaign_id, sut_id, campaign_session_name, "
                    + "                        campaign_session_startDate, campaign_session_stopDate, campaign_session_status, schedule_id, introduction, conclusion, "
                    + "                        on_parent_failed, on_parent_unknown, monitoring_id, monitoring_conf_id, pick) "
                    + "VALUES (#user_id#, #campaign_id#, #sut_id#,  #campaign_session_name#, "
                    + "        NULL, NULL, #campaign_session_status#, #schedule_id#, NULL, NULL, "
                    + "        #parent_failed_option#, #parent_unknown_option#, #monitoring_agent_id#, #monitoring_conf_id#, #pick#)",
                new String[][]{
                    {"#campaign_session_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                    {"#campaign_id#", campaignId},
                    {"#schedule_id#", scheduleId},
                    {"#user_id#", userId},
                    {"#sut_id#", sutId},
                    {"#campaign_session_status#", "'1'"},
                    {"#parent_failed_option#", parentFailedOption},
                    {"#parent_unknown_option#", parentUnknownOption},
                    {"#monitoring_agent_id#", monitoringAgentId},
                    {"#monitoring_conf_id#", monitoringConfId},
                    {"#pick#", pick}}), "campaign_session_id");
        }

        if (sessionId > 0) {
            SqlQueryBuilder.sendCometTestCycle(sutId, sessionId);
        }

        return sessionId;
    }

    /**
     * inserts a new schedule in the database.
     *
     * @param name the schedule name
     * @param description the schedule description
     * @param nextStartDate the next date the campaign should be run at
     * @param campaignId the campaign id
     * @param userId the user that is inserting
     * @param enabled whether the schedule is enabled
     * @param every the frequency
     * @param at the hour
     * @param sutId The subject under test id
     * @param parentFailedOption what to do with the campaign if the parent
     * gives FAILED
     * @param parentUnknownOption what to do with the campaign if the parent
     * gives UNKNOWN
     * @param monitoringAgentId the monitoring agent id
     * @param monitoringConfId monitoring configuration for the current campaign
     * @param pick the pick value
     * @return the id of the new schedule
     */
    public int insertSchedule(String name, String description, String nextStartDate, String campaignId, String userId, String enabled,
                              String every, String at, String sutId, String parentFailedOption, String parentUnknownOption, String monitoringAgentId, String monitoringConfId, String pick) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting schedule " + name + " in campaign " + campaignId + "...");
        return executeInsert((short) 1, CSqlUtils.computeStatement(
                "INSERT INTO table_sch (schedule_name, schedule_description, schedule_nextStartDate,"
                + "                        campaign_id, user_id, schedule_enabled, schedule_every,"
                + "                        schedule_at, sut_id,"
                + "                        on_parent_failed, on_parent_unknown, monitoring_id, monitoring_conf_id, pick) "
                + "VALUES (#schedule_name#, #schedule_description#, #schedule_nextStartDate#, "
                + "        #campaign_id#, #user_id#, #schedule_enabled#, #schedule_every#, "
                + "        #schedule_at#, #sut_id#, "
                + "        #parent_failed_option#, #parent_unknown_option#, #monitoring_agent_id#, #monitoring_conf_id#, #pick#)",
            new String[][]{
                {"#schedule_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                {"#schedule_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"},
                {"#schedule_nextStartDate#", CSqlUtils.dateTime(nextStartDate, AppSettings.activeTabIndex)},
                {"#schedule_enabled#", enabled},
                {"#schedule_every#", "'" + SqlQueryBuilder.escapeSqlValue(every) + "'"},
                {"#schedule_at#", "'" + SqlQueryBuilder.escapeSqlValue(at) + "'"},
                {"#campaign_id#", campaignId},
                {"#user_id#", userId},
                {"#sut_id#", sutId},
                {"#parent_failed_option#", parentFailedOption},
                {"#parent_unknown_option#", parentUnknownOption},
                {"#monitoring_agent_id#", monitoringAgentId},
                {"#monitoring_conf_id#", monitoringConfId},
                {"#pick#", pick}}), "schedule_id");
    }

    /**
     * inserts a self service session in the database
     *
     * @param campaignSessionId the id of the campaign session that is used for
     * running the self service testcase
     * @param userId the user that creates the self-service session
     * @param agentId the agent id
     * @return the id of the new self-service session
     */
    public int insertSelfServiceSession(String campaignSessionId, String userId, String agentId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting self-service session for session " + campaignSessionId + "...");
        return executeInsert((short) 1, CSqlUtils.computeStatement("INSERT INTO table_ss (campaign_session_id, user_id, agent_id) VALUES (#campaign_session_id#, #user_id#, #agent_id#)",
                new String[][]{{"#campaign_session_id#", campaignSessionId},
                    {"#user_id#", userId},
                    {"#agent_id#", agentId}}), "selfservice_id");
    }

    /**
     * insert a generic defect
     *
     * @param name the external id of the defect
     * @param folderId the id of the folder that will contain the new defect
     * @return the id of the new defect
     */
    public int insertGenericDefect(String name, String folderId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting defect " + name + " in folder " + folderId + "...");

        return executeInsert((short) 1, CSqlUtils.computeStatement("INSERT INTO table_def_generic (folder_id, external_id) VALUES (#folder_id#, #external_id#)",
                new String[][]{{"#external_id#", name},
                    {"#folder_id#", folderId}}), "defect_id");
    }

    /**
     * insert an internal defect and its assignees
     *
     * @param name the defect name.
     * @param folderId the id of the folder that will contain the new defect
     * @param user the reporter of the defect
     * @param assigned_to the users the defect is assigned to
     * @return the id of the new defect, -1 in case of error
     */
    public int insertDefectWithAssignees(String name, String folderId, String user, Vector assigned_to) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting defect " + name + " in folder " + folderId + "...");

        int defectId = executeInsert((short) 1, CSqlUtils.computeStatement("INSERT INTO table_def_int (folder_id, defect_name, reporter) VALUES (#folder_id#, #defect_name#, #reporter#)",
                new String[][]{{"#defect_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                    {"#folder_id#", folderId},
                    {"#reporter#", user}}), "defect_id");

        if (defectId < 0) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't create defect...");
            return -1;
        }

        Vector statements = new Vector();

        if (((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4))) {
            statements = CSqlUtils.computeMultipleStatement("INSERT INTO table_def_int_assigned_to VALUES #LOOP_START#(#defect_id#, #assigned_to#)#LOOP_STOP#",
                    "#defect_id#", "" + defectId, "#assigned_to#", assigned_to, ",");
        }
        else if (AppSettings.activeTabIndex == 2) {

            statements = CSqlUtils.computeMultipleStatement(
                    "INSERT ALL #LOOP_START#"
                    + "INTO table_def_int_assigned_to "
                    + "VALUES (#defect_id#, #assigned_to#)"
                    + "#LOOP_STOP#"
                    + " SELECT * FROM dual",
                    "#defect_id#", "" + defectId, "#assigned_to#", assigned_to, " ");

        }
        else if (AppSettings.activeTabIndex == 3) {

            statements = CSqlUtils.computeMultipleStatement(
                    "INSERT INTO table_def_int_assigned_to "
                    + "#LOOP_START#"
                    + "SELECT #defect_id#, #assigned_to# "
                    + "#LOOP_STOP#",
                    "#defect_id#", "" + defectId, "#assigned_to#", assigned_to, "UNION ALL ");

        }

        // link the assignees to the defect
        if (executeBatchUpdate((short) 2, statements) < 0) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't associate assigned to to the defect...");
            return -1;
        }

        return defectId;
    }

    /**
     * insert defect data
     *
     * @param defectId the id of the defect
     * @param description Description of the defect
     * @param priority the priority
     * @param severity the severity
     * @param status Current status of the defect
     * @param step_to_reproduce the steps to reproduce
     * @param repro the reproducibility
     * @param platform The platform where the defect is observed
     * @param os operating system
     * @param target_date The targeted fix date, may be null or "NULL"
     * @param target_release The targeted fix version
     * @param completion Completion of the fix
     * @param fix_type Type of fix
     * @param fix_description Description of the fix
     * @param patch_path the fix patches
     * @param revision the revision
     * @return the id of the associated data - returns -1 if an error occurs
     */
    public int insertDefectData(String defectId, String description, String priority, String severity, String status,
                                String step_to_reproduce, String repro, String platform, String os, String target_date, String target_release,
                                String completion, String fix_type, String fix_description, String patch_path, String revision) {

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "inserting defect content for defect " + defectId + "...");

        Calendar submissionDate = CCalendarUtils.getTimezonedInstance();

        if (((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4))) {
            return executeInsert((short) 1, CSqlUtils.computeStatement(
                    "INSERT INTO table_def_int_data (defect_id, defect_description, priority, severity, status, "
                    + "                                step_to_reproduce, reproducibility, platform_id, os_id, fix_target_date, fix_target_version, completion_percentage, "
                    + "                                fix_type, fix_description, fix_patches, date_submitted, revision) "
                    + "VALUES (#defect_id#, #defect_description#, #priority#, #severity#, #status#, "
                    + "        #step_to_reproduce#, #reproducibility#, #platform_id#, #os_id#, #fix_target_date#, #fix_target_version#, #completion#, "
                    + "        #fix_type#, #fix_description#, #fix_patches#, #date_submitted#, #revision#)",
                    new String[][]{{"#defect_id#", defectId},
                        {"#defect_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"},
                        {"#priority#", priority},
                        {"#severity#", severity},
                        {"#status#", status},
                        {"#step_to_reproduce#", "'" + SqlQueryBuilder.escapeSqlValue(step_to_reproduce) + "'"},
                        {"#reproducibility#", repro},
                        {"#platform_id#", platform},
                        {"#os_id#", os},
                        {"#fix_target_date#", target_date == null || (target_date != null && target_date.equals("NULL")) ? "NULL" : CSqlUtils.dateTime(target_date, AppSettings.activeTabIndex)},
                        {"#fix_target_version#", "'" + SqlQueryBuilder.escapeSqlValue(target_release) + "'"},
                        {"#completion#", completion},
                        {"#fix_type#", "'" + SqlQueryBuilder.escapeSqlValue(fix_type) + "'"},
                        {"#fix_description#", "'" + SqlQueryBuilder.escapeSqlValue(fix_description) + "'"},
                        {"#fix_patches#", "'" + SqlQueryBuilder.escapeSqlValue(patch_path) + "'"},
                        {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(submissionDate), AppSettings.activeTabIndex)},
                        {"#revision#", revision}}), "data_id");
        }
        else if (AppSettings.activeTabIndex == 2) {

            return executeFunctionInsert((short) 1, CSqlUtils.computeStatement(
                    "INSERT INTO table_def_int_data (defect_id, defect_description, priority, severity, status, "
                    + "                                step_to_reproduce, reproducibility, platform_id, os_id, fix_target_date, fix_target_version, completion_percentage, "
                    + "                                fix_type, fix_description, fix_patches, date_submitted, revision) "
                    + "VALUES (#defect_id#, ? , #priority#, #severity#, #status#, "
                    + "        ? , #reproducibility#, #platform_id#, #os_id#, #fix_target_date#, #fix_target_version#, #completion#, "
                    + "        #fix_type#, ? , #fix_patches#, #date_submitted#, #revision#)",
                    new String[][]{{"#defect_id#", defectId},
                        {"#priority#", priority},
                        {"#severity#", severity},
                        {"#status#", status},
                        {"#reproducibility#", repro},
                        {"#platform_id#", platform},
                        {"#os_id#", os},
                        {"#fix_target_date#", target_date == null || (target_date != null && target_date.equals("NULL")) ? "NULL" : CSqlUtils.dateTime(target_date, AppSettings.activeTabIndex)},
                        {"#fix_target_version#", "'" + SqlQueryBuilder.escapeSqlValue(target_release) + "'"},
                        {"#completion#", completion},
                        {"#fix_type#", "'" + SqlQueryBuilder.escapeSqlValue(fix_type) + "'"},
                        {"#fix_patches#", "'" + SqlQueryBuilder.escapeSqlValue(patch_path) + "'"},
                        {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(submissionDate), AppSettings.activeTabIndex)},
                        {"#revision#", revision}}), "data_id", CTextUtils.removeInvisibleCharacters(description),
                    CTextUtils.removeInvisibleCharacters(step_to_reproduce), CTextUtils.removeInvisibleCharacters(fix_description));
        }
        else if (AppSettings.activeTabIndex == 3) {

            return executeInsert((short) 1, CSqlUtils.computeStatement(
                    "INSERT INTO table_def_int_data (defect_id, defect_description, priority, severity, status, "
                    + "                                step_to_reproduce, reproducibility, platform_id, os_id, fix_target_date, fix_target_version, completion_percentage, "
                    + "                                fix_type, fix_description, fix_patches, date_submitted, revision) "
                    + "VALUES (#defect_id#, #defect_description#, #priority#, #severity#, #status#, "
                    + "        #step_to_reproduce#, #reproducibility#, #platform_id#, #os_id#, #fix_target_date#, #fix_target_version#, #completion#, "
                    + "        #fix_type#, #fix_description#, #fix_patches#, #date_submitted#, #revision#)",
                    new String[][]{{"#defect_id#", defectId},
                        {"#defect_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"},
                        {"#priority#", priority},
                        {"#severity#", severity},
                        {"#status#", status},
                        {"#step_to_reproduce#", "'" + SqlQueryBuilder.escapeSqlValue(step_to_reproduce) + "'"},
                        {"#reproducibility#", repro},
                        {"#platform_id#", platform},
                        {"#os_id#", os},
                        {"#fix_target_date#", target_date == null || (target_date != null && target_date.equals("NULL")) ? "NULL" : CSqlUtils.dateTime(target_date, AppSettings.activeTabIndex)},
                        {"#fix_target_version#", "'" + SqlQueryBuilder.escapeSqlValue(target_release) + "'"},
                        {"#completion#", completion},
                        {"#fix_type#", "'" + SqlQueryBuilder.escapeSqlValue(fix_type) + "'"},
                        {"#fix_description#", "'" + SqlQueryBuilder.escapeSqlValue(fix_description) + "'"},
                        {"#fix_patches#", "'" + SqlQueryBuilder.escapeSqlValue(patch_path) + "'"},
                        {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(submissionDate), AppSettings.activeTabIndex)},
                        {"#revision#", revision}}), "data_id");
        }
        else {
            return -1;
        }
    }

    /**
     * saves in the database an execution result for a list of testcases
     *
     * @param campaignSessionId the campaign session id
     * @param caseIds the testcase ids
     * @param instanceId the instance id
     * @param timestamp the timestamp of the updates
     * @param code the result code
     * @param notify if true, the execution message is reset too
     * @param executorId the executor id
     * @return the result of the batch update when one is used, -1 otherwise
     */
    synchronized public int saveExecutionResults(int campaignSessionId, Vector caseIds, int instanceId, long timestamp, short code, boolean notify, String executorId) {

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "insert status " + CUtils.resultToUserString(code) + " for campaign session " + campaignSessionId + " testcases " + caseIds + " instance " + instanceId + " at " + timestamp + " from " + executorId + "...");

        String message = "";
        Vector statements = new Vector();

        if (notify) {

            if (((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4))) {
                return executeBatchUpdate((short) 2, CSqlUtils.computeMultipleStatement(
                            ("INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id, executor_id) "
                            + "VALUES #LOOP_START#(#campaign_session_id#, #case_id#, #testcase_exec_result#, '<message></message>', #timestamp#, #instance_id#, #executor_id#)#LOOP_STOP# "
                            + "ON DUPLICATE KEY UPDATE testcase_exec_result=VALUES(testcase_exec_result), "
                            + "                        testcase_exec_message=VALUES(testcase_exec_message), "
                            + "                        timestamp=VALUES(timestamp), "
                            + "                        executor_id=VALUES(executor_id)")
                            .replace("#campaign_session_id#", "" + campaignSessionId)
                            .replace("#timestamp#", "" + timestamp)
                            .replace("#instance_id#", "" + instanceId)
                            .replace("#testcase_exec_result#", "" + code)
                            .replace("#executor_id#", executorId),
                        "#case_id#", caseIds, ","));
            }
            else if (AppSettings.activeTabIndex == 2) {

                for (int i = 0; i < caseIds.size(); i++) {

                    executeInsert((short) 1, CSqlUtils.computeStatement(
                            "MERGE INTO table_exec ttarget "
                            + "USING ( "
                            + "\t    SELECT #campaign_session_id# AS csid, #case_id# AS cid, #instance_id# AS iid "
                            + "       FROM dual "
                            + "      ) tsource "
                            + "ON (tsource.csid = ttarget.campaign_session_id AND tsource.cid = ttarget.case_id AND tsource.iid = ttarget.instance_id) "
                            + "WHEN MATCHED THEN "
                            + "  UPDATE SET ttarget.testcase_exec_result = #testcase_exec_result#, "
                            + "             ttarget.testcase_exec_message = '<message></message>', "
                            + "             ttarget.timestamp = #timestamp#, "
                            + "             ttarget.executor_id = #executor_id# "
                            + "WHEN NOT MATCHED THEN "
                            + "  INSERT (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id, executor_id) "
                            + "VALUES (#campaign_session_id#, #case_id#, #testcase_exec_result#, '<message></message>', #timestamp#, #instance_id#, #executor_id#)",
                        new String[][]{{"#campaign_session_id#", "" + campaignSessionId},
                            {"#timestamp#", "" + timestamp},
                            {"#instance_id#", "" + instanceId},
                            {"#testcase_exec_result#", "" + code},
                            {"#executor_id#", executorId},
                            {"#case_id#", "" + caseIds.get(i)}}), null);
                }

            }
            else if (AppSettings.activeTabIndex == 3) {

                Vector x_campaignSessionIds = new Vector();
                x_campaignSessionIds.add(campaignSessionId);

                Vector x_instanceIds = new Vector();
                x_instanceIds.add(instanceId);

                ServiceRegistry.getCacheService().deleteExecutions(x_campaignSessionIds, caseIds, x_instanceIds);

                return executeBatchUpdate((short) 2, CSqlUtils.computeMultipleStatement(
                        ("INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id, executor_id) "
                        + "#LOOP_START#"
                        + "SELECT #campaign_session_id#, #case_id#, #testcase_exec_result#, '<message></message>', #timestamp#, #instance_id#, #executor_id# "
                        + "#LOOP_STOP#")
                        .replace("#campaign_session_id#", "" + campaignSessionId)
                        .replace("#timestamp#", "" + timestamp)
                        .replace("#instance_id#", "" + instanceId)
                        .replace("#testcase_exec_result#", "" + code)
                        .replace("#executor_id#", executorId),
                    "#case_id#", caseIds, "UNION ALL "));
            }
        }
        else {

            if (((AppSettings.activeTabIndex == 1) || (AppSettings.activeTabIndex == 4))) {
                return executeBatchUpdate((short) 2, CSqlUtils.computeMultipleStatement(
                            ("INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id, executor_id) "
                            + "VALUES #LOOP_START#(#campaign_session_id#, #case_id#, #testcase_exec_result#, '<message></message>', #timestamp#, #instance_id#, #executor_id#)#LOOP_STOP# "
                            + "ON DUPLICATE KEY UPDATE testcase_exec_result=VALUES(testcase_exec_result), "
                            + "                        timestamp=VALUES(timestamp), "
                            + "                        executor_id=VALUES(executor_id)")
                            .replace("#campaign_session_id#", "" + campaignSessionId)
                            .replace("#timestamp#", "" + timestamp)
                            .replace("#instance_id#", "" + instanceId)
                            .replace("#testcase_exec_result#", "" + code)
                            .replace("#executor_id#", executorId),
                        "#case_id#", caseIds, ","));
            }
            else if (AppSettings.activeTabIndex == 2) {

                for (int i = 0; i < caseIds.size(); i++) {

                    executeInsert((short) 1, CSqlUtils.computeStatement(
                            "MERGE INTO table_exec ttarget "
                            + "USING ( "
                            + "\t    SELECT #campaign_session_id# AS csid, #case_id# AS cid, #instance_id# AS iid "
                            + "       FROM dual "
                            + "      ) tsource "
                            + "ON (tsource.csid = ttarget.campaign_session_id AND tsource.cid = ttarget.case_id AND tsource.iid = ttarget.instance_id) "
                            + "WHEN MATCHED THEN "
                            + "  UPDATE SET ttarget.testcase_exec_result = #testcase_exec_result#, "
                            + "             ttarget.timestamp = #timestamp#, "
                            + "             ttarget.executor_id = #executor_id# "
                            + "WHEN NOT MATCHED THEN "
                            + "  INSERT (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id, executor_id) "
                            + "VALUES (#campaign_session_id#, #case_id#, #testcase_exec_result#, '<message></message>', #timestamp#, #instance_id#, #executor_id#)",
                        new String[][]{{"#campaign_session_id#", "" + campaignSessionId},
                            {"#timestamp#", "" + timestamp},
                            {"#instance_id#", "" + instanceId},
                            {"#testcase_exec_result#", "" + code},
                            {"#executor_id#", executorId},
                            {"#case_id#", "" + caseIds.get(i)}}), null);
                }
            }
            else if (AppSettings.activeTabIndex == 3) {

                String currentStatus;

                for (int i = 0; i < caseIds.size(); i++) {

                    int tcid = ((Integer) caseIds.get(i)).intValue();

                    currentStatus = ServiceRegistry.getConfigService().getExecutionResult("" + campaignSessionId, "" + tcid, "" + instanceId);

                    if (currentStatus.length() == 0) {

                        executeInsert((short) 1, CSqlUtils.computeStatement(
                                "INSERT INTO table_exec (campaign_session_id, case_id, testcase_exec_result, testcase_exec_message, timestamp, instance_id, executor_id) "
                                + "VALUES (#campaign_session_id#, #case_id#, #testcase_exec_result#, '<message></message>', #timestamp#, #instance_id#, #executor_id#)",
                            new String[][]{{"#campaign_session_id#", "" + campaignSessionId},
                                {"#timestamp#", "" + timestamp},
                                {"#instance_id#", "" + instanceId},
                                {"#testcase_exec_result#", "" + code},
                                {"#executor_id#", executorId},
                                {"#case_id#", "" + caseIds.get(i)}}), null);
                    }
                    else {
                        ServiceRegistry.getLogService().updateExecutionResult("" + campaignSessionId, "" + tcid, "" + instanceId, "" + code, "" + timestamp, executorId);
                    }
                }
            }
        }

        return -1;
    }

}
