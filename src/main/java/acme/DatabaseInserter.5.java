package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CSqlUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;
import org.w3c.dom.NodeList;

public class DatabaseInserter implements ImportTask, SqlScriptRunner {

    public int insertTestcase(String dataIndex, String name, String completed,
            String specificCompleted, String testId, String rcaseId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting testcase " + name + " in test " + testId + " linked to reusable testcase " + rcaseId + "...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_case (test_id, testcase_index, testcase_name, testcase_dev_completed, testcase_auth_completed, reusable, rcase_id) VALUES (#test_id#, #testcase_index#, #testcase_name#, #testcase_dev_completed#, #testcase_auth_completed#, 1, #rcase_id#)",
                new String [][] {{"#testcase_index#", dataIndex},
                                 {"#testcase_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                                 {"#testcase_dev_completed#", completed},
                                 {"#testcase_auth_completed#", specificCompleted},
                                 {"#test_id#", testId},
                                 {"#rcase_id#", rcaseId}});

        return executeInsert((short) 1, stmt, "case_id");
    }

    public int insertReusableTestcase(String folderId, String name, String completed, String specificCompleted) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting reusbale testcase " + name + "...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_rcase (folder_id, rcase_name, rcase_dev_completed, rcase_auth_completed) VALUES (#folder_id#, #rcase_name#, #rcase_dev_completed#, #rcase_auth_completed#)",
                new String [][] {  {"#folder_id#", folderId},
                                   {"#rcase_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                                   {"#rcase_dev_completed#", completed},
                                   {"#rcase_auth_completed#", specificCompleted}});

        return executeInsert((short) 1, stmt, "rcase_id");
    }

    public int insertTestcaseContent(String tableName, String steps, String description,
                                     String additionalInfo, String editorType, String revision) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting testcase content...");
        String stmt =  "";
        Calendar cal = CCalendarUtils.getTimezonedInstance();

        if ((AppSettings.activeTabIndex != 1) && (AppSettings.activeTabIndex != 4)) {
            if (AppSettings.activeTabIndex == 2) {
                // the texts are bound to the "?" placeholders
                stmt = CSqlUtils.computeStatement("INSERT INTO #table_name# (testcase_steps, testcase_description, additional_info, editor_type, date_submitted, revision) VALUES (? , ? , ? , #editor_type#, #date_submitted#, #revision#)"
                        .replace("#table_name#", tableName), new String[][]{
                            {"#editor_type#", editorType},
                            {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(cal), AppSettings.activeTabIndex)},
                            {"#revision#", revision}});
                return executeInsert((short) 1, stmt, "data_id",
                                     CTextUtils.removeInvisibleCharacters(steps),
                                     CTextUtils.removeInvisibleCharacters(description),
                                     CTextUtils.removeInvisibleCharacters(additionalInfo));
            }
            if (AppSettings.activeTabIndex == 3) {
                stmt = CSqlUtils.computeStatement("INSERT INTO #table_name# (testcase_steps, testcase_description, additional_info, editor_type, date_submitted, revision) VALUES (#testcase_steps#, #testcase_description#, #additional_info#, #editor_type#, #date_submitted#, #revision#)"
                        .replace("#table_name#", tableName), new String[][]{
                            {"#testcase_steps#", "'" + SqlQueryBuilder.escapeSqlValue(steps) + "'"},
                            {"#testcase_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"},
                            {"#additional_info#", "'" + SqlQueryBuilder.escapeSqlValue(additionalInfo) + "'"},
                            {"#editor_type#", editorType},
                            {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(cal), AppSettings.activeTabIndex)},
                            {"#revision#", revision}});
                return executeInsert((short) 1, stmt, "data_id");
            }
            return -1;
        }

        stmt = CSqlUtils.computeStatement("INSERT INTO #table_name# (testcase_steps, testcase_description, additional_info, editor_type, date_submitted, revision) VALUES (#testcase_steps#, #testcase_description#, #additional_info#, #editor_type#, #date_submitted#, #revision#) ON DUPLICATE KEY UPDATE testcase_description=VALUES(testcase_description)"
                .replace("#table_name#", tableName), new String[][]{
                    {"#testcase_steps#", "'" + SqlQueryBuilder.escapeSqlValue(steps) + "'"},
                    {"#testcase_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"},
                    {"#additional_info#", "'" + SqlQueryBuilder.escapeSqlValue(additionalInfo) + "'"},
                    {"#editor_type#", editorType},
                    {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(cal), AppSettings.activeTabIndex)},
                    {"#revision#", revision}});
        return executeInsert((short) 1, stmt, "data_id");
    }

    public int affectTestcaseContent(String caseId, String dataId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "affecting testcase content " + dataId + " to testcase " + caseId + "...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_case_case_data VALUES (#case_id#, #data_id#)",
                new String [][] {  {"#data_id#", dataId},
                                   {"#case_id#", caseId}});

        return executeInsert((short) 1, stmt, "case_id");
    }

    public int affectReusableTestcaseContent(String rcaseId, String dataId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "affecting reusable testcase content " + dataId + " to reusable testcase " + rcaseId + "...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_rcase_rcase_data VALUES (#rcase_id#, #data_id#)",
                new String [][] {  {"#data_id#", dataId},
                                   {"#rcase_id#", rcaseId}});
        return executeInsert((short) 1, stmt, "rcase_id");
    }

    public int reaffectTestcaseContent(String caseId, String dataId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "reaffecting testcase content " + dataId + " to testcase " + caseId + "...");
        NodeList caseIdsList = CXmlDocumentFactory.getNodeObjListFromXPath(
                CXmlDocumentFactory.createXMLDoc(ServiceRegistry.getConfigService().getTestcaseObjectsXml(caseId)),
                "//object/@id");
        Vector caseIds = new Vector();

        for(int i = 0; i < caseIdsList.getLength(); i++) {
            caseIds.add(Integer.parseInt(caseIdsList.item(i).getNodeValue()));
        }

        int caseId_int = Integer.parseInt(caseId);

        if(!(caseIds.contains(caseId_int))) {
            caseIds.add(caseId_int);
        }

        Vector stmts = new Vector();

        if ((AppSettings.activeTabIndex != 1) && (AppSettings.activeTabIndex != 4)) {
            if (AppSettings.activeTabIndex == 2) {
                stmts =  CSqlUtils.computeMultipleStatement("INSERT ALL #LOOP_START#INTO table_case_case_data VALUES (#case_id#, #data_id#)#LOOP_STOP# SELECT * FROM dual",
                                              "#data_id#", dataId, "#case_id#", caseIds, " ");
            } else if (AppSettings.activeTabIndex == 3) {
                stmts =  CSqlUtils.computeMultipleStatement("INSERT INTO table_case_case_data #LOOP_START#SELECT #case_id#, #data_id# #LOOP_STOP#",
                                              "#data_id#", dataId, "#case_id#", caseIds, "UNION ALL ");
            }
        } else {
            stmts =  CSqlUtils.computeMultipleStatement("INSERT INTO table_case_case_data VALUES #LOOP_START#(#case_id#, #data_id#)#LOOP_STOP#",
                                          "#data_id#", dataId, "#case_id#", caseIds, ",");
        }

        return executeBatchUpdate((short) 2, stmts);
    }

    public int reaffectReusableTestcaseContent(String rcaseId, String dataId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "reaffecting reusable testcase content " + dataId + " to testcase " + rcaseId + "...");
        Vector rcaseIds = new Vector();
        rcaseIds.add(Integer.parseInt(rcaseId));

        Vector stmts = new Vector();

        if ((AppSettings.activeTabIndex != 1) && (AppSettings.activeTabIndex != 4)) {
            if (AppSettings.activeTabIndex == 2) {
                stmts =  CSqlUtils.computeMultipleStatement("INSERT ALL #LOOP_START#INTO table_rcase_rcase_data VALUES (#rcase_id#, #data_id#)#LOOP_STOP# SELECT * FROM dual",
                                              "#data_id#", dataId, "#rcase_id#", rcaseIds, " ");
            } else if (AppSettings.activeTabIndex == 3) {
                stmts =  CSqlUtils.computeMultipleStatement("INSERT INTO table_rcase_rcase_data #LOOP_START#SELECT #rcase_id#, #data_id# #LOOP_STOP#",
                                              "#data_id#", dataId, "#rcase_id#", rcaseIds, "UNION ALL ");
            }
        } else {
            stmts =  CSqlUtils.computeMultipleStatement("INSERT INTO table_rcase_rcase_data VALUES #LOOP_START#(#rcase_id#, #data_id#)#LOOP_STOP#",
                                          "#data_id#", dataId, "#rcase_id#", rcaseIds, ",");
        }

        return executeBatchUpdate((short) 2, stmts);
    }

    public int addTestcaseStringParam(String caseId, String paramId, String paramValue) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "affecting testcase to string param " + paramId + " with value \"" + paramValue + "\"...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_case_param_string VALUES (#case_id#, #param_id#, #param_value#)",
                new String [][] {  {"#case_id#", caseId},
                                   {"#param_id#", paramId},
                                   {"#param_value#", "'" + SqlQueryBuilder.escapeSqlValue(paramValue) + "'"}});

        return executeInsert((short) 1, stmt, "case_id");
    }

    public int addTestcaseIntegerParam(String testcaseId, String paramId, String paramValue) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "affecting testcase to integer param " + paramId + " with value \"" + paramValue + "\"...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_case_param_integer VALUES (#case_id#, #param_id#, #param_value#)",
                new String [][] {  {"#case_id#", testcaseId},
                                   {"#param_id#", paramId},
                                   {"#param_value#", "'" + SqlQueryBuilder.escapeSqlValue(paramValue) + "'"}});

        return executeInsert((short) 1, stmt, "case_id");
    }

    public int addTestcaseBooleanParam(String testcaseId, String paramId, String paramValue) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "affecting testcase to boolean param " + paramId + " with value \"" + paramValue + "\"...");

        if (paramValue.equalsIgnoreCase("true")) {
            paramValue = "1";
        } else {
            paramValue = "0";
        }

        String stmt = CSqlUtils.computeStatement("INSERT INTO table_case_param_boolean VALUES (#case_id#, #param_id#, #param_value#)",
                new String [][] {  {"#case_id#", testcaseId},
                                   {"#param_id#", paramId},
                                   {"#param_value#", "'" + SqlQueryBuilder.escapeSqlValue(paramValue) + "'"}});

        return executeInsert((short) 1, stmt, "case_id");
    }

    public int insertExploratorySession(String name, String sut_id, String tester_id, String folder_id) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting exploratory session " + name + " in folder " + folder_id + "...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_expl (expl_name, folder_id, sut_id, tester_id, status) VALUES (#expl_name#, #folder_id#, #sut_id#, #tester_id#, 1)",
                new String [][] {  {"#expl_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                                   {"#sut_id#", sut_id},
                                   {"#tester_id#", tester_id},
                                   {"#folder_id#", folder_id}});
        return executeInsert((short) 1, stmt, "expl_id");
    }

    public int insertExplContent(String explId, String priority, String charter,
            String notes, String percentSetup, String percentExec, String percentReport,
            String percentOther, String cumulRuntime, String revision) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting expl content for expl " + explId + "...");
        String stmt =  "";
        Calendar cal = CCalendarUtils.getTimezonedInstance();

        if (  (AppSettings.activeTabIndex != 1)
            &&(AppSettings.activeTabIndex != 4)
            &&(AppSettings.activeTabIndex != 3)
           ){
            if (AppSettings.activeTabIndex == 2) {
                // charter and notes are bound to the "?" placeholders
                stmt =  (CSqlUtils.computeStatement("INSERT INTO table_expl_data (expl_id, priority, charter, notes, percent_setup, percent_exec, percent_report, percent_other, cumul_runtime, date_submitted, revision) VALUES (#expl_id#, #priority#, ? , ? , #percent_setup#, #percent_exec#, #percent_report#, #percent_other#, #cumul_runtime#, #date_submitted#, #revision#)",
                        new String [][] {{"#expl_id#", explId},
                                         {"#priority#", priority},
                                         {"#percent_setup#", percentSetup},
                                         {"#percent_exec#", percentExec},
                                         {"#percent_report#", percentReport},
                                         {"#percent_other#", percentOther},
                                         {"#cumul_runtime#", cumulRuntime},
                                         {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(cal), AppSettings.activeTabIndex)},
                                         {"#revision#", revision}
                                         }));
                return executeInsert((short) 1, stmt, "data_id",
                                     CTextUtils.removeInvisibleCharacters(charter),
                                     CTextUtils.removeInvisibleCharacters(notes));
            }
            return -1;
        }

        stmt =  (CSqlUtils.computeStatement("INSERT INTO table_expl_data (expl_id, priority, charter, notes, percent_setup, percent_exec, percent_report, percent_other, cumul_runtime, date_submitted, revision) VALUES (#expl_id#, #priority#, #charter#, #notes#, #percent_setup#, #percent_exec#, #percent_report#, #percent_other#, #cumul_runtime#, #date_submitted#, #revision#)",
                new String [][] {{"#expl_id#", explId},
                                 {"#priority#", priority},
                                 {"#charter#", "'" + SqlQueryBuilder.escapeSqlValue(charter) + "'"},
                                 {"#notes#", "'" + SqlQueryBuilder.escapeSqlValue(notes) + "'"},
                                 {"#percent_setup#", percentSetup},
                                 {"#percent_exec#", percentExec},
                                 {"#percent_report#", percentReport},
                                 {"#percent_other#", percentOther},
                                 {"#cumul_runtime#", cumulRuntime},
                                 {"#date_submitted#", CSqlUtils.dateTime(CCalendarUtils.calendarToString(cal), AppSettings.activeTabIndex)},
                                 {"#revision#", revision}
                                 }));
        return executeInsert((short) 1, stmt, "data_id");
    }

    public int insertFolder(String name, String folderId, String description) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting folder " + name + " in folder " + folderId + "...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_folder (folder_id_2, folder_name, category_id, company_id, project_id, folder_description) VALUES (#folder_id#, #folder_name#, 1, 1, 1, #folder_description#)",
                new String [][] {  {"#folder_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                                   {"#folder_id#", folderId},
                                   {"#folder_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"}});

        return executeInsert((short) 1, stmt, "folder_id");
    }

    public int insertCategoryFolder(String name, String folderId, String categoryId, String description) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting folder " + name + " in category " + categoryId + "...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_folder (folder_id_2, folder_name, category_id, company_id, project_id, folder_description) VALUES (#folder_id#, #folder_name#, #category_id#, 1, 1, #folder_description#)",
                new String [][] {  {"#folder_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                                   {"#folder_id#", folderId},
                                   {"#category_id#", categoryId},
                                   {"#folder_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"}});

        return executeInsert((short) 1, stmt, "folder_id");
    }

    public int insertCompanyFolder(String name, String folderId, String companyId, String description) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting folder " + name + " in company " + companyId + "...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_folder (folder_id_2, folder_name, category_id, company_id, project_id, folder_description) VALUES (#folder_id#, #folder_name#, 1, #company_id#, 1, #folder_description#)",
                new String [][] {  {"#folder_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                                   {"#folder_id#", folderId},
                                   {"#company_id#", companyId},
                                   {"#folder_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"}});

        return executeInsert((short) 1, stmt, "folder_id");
    }

    public int insertProjectFolder(String name, String folderId, String projectId, String description) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting project (" + projectId + ") folder " + name + " in folder " + folderId + "...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_folder (folder_id_2, folder_name, category_id, company_id, project_id, folder_description) VALUES (#folder_id#, #folder_name#, 1, 1, #project_id#, #folder_description#)",
                new String [][] {  {"#folder_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                                   {"#folder_id#", folderId},
                                   {"#project_id#", projectId},
                                   {"#folder_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"}});

        return executeInsert((short) 1, stmt, "folder_id");
    }

	public int insertSprintStats(String sprintId, String date, String stat){
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
				"inserting sprint stats for sprint " + sprintId + "...");
		String stmt = CSqlUtils.computeStatement("INSERT INTO table_sprint_stat (sprint_id, date_submitted, stat) VALUES (#sprint_id#, #date_submitted#, #stat#)",
                new String [][] {
                         {"#sprint_id#", sprintId},
						 {"#date_submitted#", CSqlUtils.dateTime(date, AppSettings.activeTabIndex)},
                         {"#stat#", "'" + SqlQueryBuilder.escapeSqlValue(stat) + "'"},
                         });
	    return executeInsert((short) 1, stmt, "sprint_id");
	}

    public int insertCampaign(String name, String folderId, String description, String firstCampaignSessionType) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting campaign " + name + " in folder " + folderId + "...");
        String stmt = CSqlUtils.computeStatement("INSERT INTO table_camp (folder_id, campaign_name, campaign_description, parallel_execution) VALUES (#folder_id#, #campaign_name#, #campaign_description#, #parallel_execution#)",
                new String [][] {  {"#campaign_name#", "'" + SqlQueryBuilder.escapeSqlValue(name) + "'"},
                                   {"#folder_id#", folderId},
                                   {"#campaign_description#", "'" + SqlQueryBuilder.escapeSqlValue(description) + "'"},
                                   {"#parallel_execution#", firstCampaignSessionType}}
                );
        return executeInsert((short) 1, stmt, "campaign_id");
    }

    public int insertCampaignSession(String campaignSessionId, String agentId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting campaign session " + campaignSessionId + " agent " + agentId + "...");

        String stmt = "";
        if (  (AppSettings.activeTabIndex != 1)
            &&(AppSettings.activeTabIndex != 4)
           ){
            if (AppSettings.activeTabIndex == 2) {
                stmt = "MERGE INTO table_sess_agent_status ttarget USING (     SELECT #campaign_session_id# AS csid, #agent_id# AS aid, 1 AS st     FROM dual     ) tsource ON (tsource.csid = ttarget.campaign_session_id AND tsource.aid = ttarget.agent_id) WHEN NOT MATCHED THEN    INSERT (campaign_session_id, agent_id, campaign_session_agent_status) VALUES (tsource.csid, tsource.aid, tsource.st)";
            } else if (AppSettings.activeTabIndex == 3) {
                // nothing to insert when the agent is already attached to the session
                if (ServiceRegistry.getConfigService().getSessionAgentStatus(campaignSessionId, agentId).length() != 0) {
                    return 0;
                }
                stmt = "INSERT INTO table_sess_agent_status VALUES (#campaign_session_id#, #agent_id#, 1)";
            }
        } else {
            stmt = "INSERT IGNORE INTO table_sess_agent_status VALUES (#campaign_session_id#, #agent_id#, DEFAULT)";
        }

        stmt = CSqlUtils.computeStatement(stmt, new String [][] {{"#campaign_session_id#", campaignSessionId}, {"#agent_id#", agentId}});

        return executeInsert((short) 1, stmt, (String) null);
    }

    public int affectCampaignTests(Vector tests, String userGroupId){
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "affecting campaign tests " + tests + " to user group " + userGroupId + "...");
        // delete existing campaign tests if any
        if(ServiceRegistry.getCacheService().deleteCampaignTests(userGroupId) == -1){
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ", "couldn't delete tests...");
            return -1;
        }

        return insertCampaignTests(tests, userGroupId);
    }

    public int insertCampaignTests(Vector tests, String campaignId) {
        return insertCampaignTestsAt(tests, campaignId, 0);
    }

    public int insertCampaignTestsAt(Vector tests, String campaignId, int position) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread utils  ]  ",
                "inserting campaing tests " + tests + " in campaign " + campaignId + "...");

        Hashtable positions = new Hashtable();
        for(int i = 0; i < tests.size(); i++){
            positions.put(tests.get(i), position + i);
        }
        Vector stmts = new Vector();

        if (  (AppSettings.activeTabIndex != 1)&&(AppSettings.activeTabIndex != 4)) {
            if (AppSettings.activeTabIndex == 3) {
                stmts = CSqlUtils.computeMultipleStatement("INSERT INTO table_test_camp (campaign_id, test_id, position) #LOOP_START#SELECT #campaign_id#, #test_id#, #position# #LOOP_STOP#",
                                                 "#campaign_id#", campaignId, "#test_id#", "#position#", positions, "UNION ALL ");
                return executeBatchUpdate((short) 2, stmts);
            }
            if (AppSettings.activeTabIndex == 2) {
                stmts = CSqlUtils.computeMultipleStatement("INSERT ALL  #LOOP_START#INTO table_test_camp VALUES (#campaign_id#, #test_id#, #position#)#LOOP_STOP# SELECT * FROM dual",
                                                 "#campaign_id#", campaignId, "#test_id#", "#position#", positions, " ");
                return executeBatchUpdate((short) 2, stmts);
            }
            return -1;
        }

        stmts =  CSqlUtils.computeMultipleStatement("INSERT INTO table_test_camp  (campaign_id, test_id, position) VALUES #LOOP_START#(#campaign_id#, #test_id#, #position#)#LOOP_STOP#",
                                          "#campaign_id#", campaignId, "#test_id#", "#position#", positions, ",");
        return executeBatchUpdate((short) 2, stmts);
    }
}
