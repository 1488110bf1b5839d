package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Builds XML session lists for campaigns and schedules for the tree, and gathers the folder and
 * defect maps passed to the defect report export.
 */
public class TreeNotifier implements DefectQuerySupport, DefectDataSource, SessionQueries, ImportTask, IConstants, IConstantsResults {
    public HashMap rootFolders;
    HashMap authCompletedCounts;
    HashMap agentsById;
    private boolean loaded = false;

    /**
     * Returns an XML list with one object element per manual, unscheduled session of the campaign,
     * ordered as the session map iterates. Null, empty or non-numeric ids return an empty list
     * without querying.
     */
    public String buildCampaignSessionsXml(String campaignId) {
        if (campaignId == null || campaignId.length() == 0) return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list></list>";
        // The id is spliced into the SQL text, so only plain numeric ids are accepted
        if (!campaignId.matches("\\d+")) return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list></list>";

        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list>");

        HashMap sessions = new HashMap();
        HashMap instances = new HashMap();
        HashMap cases = new HashMap();

        // Tabs 1 and 4 filter unscheduled sessions with ISNULL(schedule_id) and tabs 2 and 3 with
        // schedule_id IS NULL. The queries are otherwise identical. Any other tab index leaves all
        // three maps empty and yields an empty list.
        if (AppSettings.activeTabIndex == 1 || AppSettings.activeTabIndex == 4) {
            // The inner query groups per session and per estimated time so each count can be
            // multiplied by its own test_estimatedTime before the outer query sums across times.
            // Time columns are the estimate divided by 1000.
            sessions = loadMap(
                    (short) 1038,
"SELECT campaign_session_id, campaign_session_name, startDate, stopDate, runStat,        SUM(success), SUM(failure), SUM(indefinite), SUM(notExecuted),        SUM(notExecutable), SUM(successTime), SUM(failureTime), SUM(indefiniteTime), SUM(notExecutedTime), SUM(notExecutableTime),        locked, status FROM    (   SELECT table_sess.campaign_session_id, campaign_session_name,           campaign_session_startDate AS startDate, campaign_session_stopDate AS stopDate,            campaign_session_status AS runStat, test_estimatedTime,           SUM(CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END) AS success,           SUM(CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END) AS failure,           SUM(CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END) AS indefinite,           SUM(CASE WHEN testcase_exec_result=0 THEN 1 ELSE 0 END) AS notExecuted,           SUM(CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END) AS notExecutable, \t       SUM(CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS successTime, \t       SUM(CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS failureTime, \t       SUM(CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS indefiniteTime, \t       SUM(CASE WHEN testcase_exec_result=0 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS notExecutedTime, \t       SUM(CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS notExecutableTime,           table_sess.locked, table_sess.status    FROM table_sess LEFT JOIN table_exec ON table_sess.campaign_session_id = table_exec.campaign_session_id \t\t\t\t    LEFT JOIN table_case ON table_exec.case_id = table_case.case_id \t\t\t\t    LEFT JOIN table_test ON table_case.test_id = table_test.test_id    WHERE campaign_id=#campaign_id#    AND ISNULL(schedule_id)    GROUP BY table_sess.campaign_session_id, campaign_session_name, campaign_session_startDate, campaign_session_stopDate, campaign_session_status, test_estimatedTime, table_sess.locked, table_sess.status    ) tmp GROUP BY campaign_session_id, campaign_session_name, startDate, stopDate, runStat, locked, status ORDER BY campaign_session_id DESC".replaceFirst("#campaign_id#", campaignId));
            instances = loadMap(
                    (short) 1000,
"SELECT table_instance.campaign_session_id, COUNT(*) AS nbInstances FROM table_instance, table_sess WHERE table_instance.campaign_session_id = table_sess.campaign_session_id AND campaign_id=#campaign_id# AND ISNULL(schedule_id) GROUP BY table_instance.campaign_session_id".replaceFirst("#campaign_id#", campaignId));
            // Cases are counted across every test attached to the campaign, not only the executed
            // ones, so the not-executed figure covers cases that never ran.
            cases = loadMap(
                    (short) 1000,
"SELECT campaign_session_id, COUNT(DISTINCT case_id) AS nbCases FROM table_sess, table_test_camp, table_case WHERE table_sess.campaign_id = table_test_camp.campaign_id AND table_sess.campaign_id=#campaign_id# AND ISNULL(schedule_id) AND table_test_camp.test_id = table_case.test_id GROUP BY campaign_session_id".replaceFirst("#campaign_id#", campaignId));
        } else if (AppSettings.activeTabIndex == 2 || AppSettings.activeTabIndex == 3) {
            sessions = loadMap(
                    (short) 1038,
"SELECT campaign_session_id, campaign_session_name, startDate, stopDate, runStat,        SUM(success), SUM(failure), SUM(indefinite), SUM(notExecuted),        SUM(notExecutable), SUM(successTime), SUM(failureTime), SUM(indefiniteTime), SUM(notExecutedTime), SUM(notExecutableTime),        locked, status FROM    (   SELECT table_sess.campaign_session_id, campaign_session_name,           campaign_session_startDate AS startDate, campaign_session_stopDate AS stopDate,            campaign_session_status AS runStat, test_estimatedTime,           SUM(CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END) AS success,           SUM(CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END) AS failure,           SUM(CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END) AS indefinite,           SUM(CASE WHEN testcase_exec_result=0 THEN 1 ELSE 0 END) AS notExecuted,           SUM(CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END) AS notExecutable, \t       SUM(CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS successTime, \t       SUM(CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS failureTime, \t       SUM(CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS indefiniteTime, \t       SUM(CASE WHEN testcase_exec_result=0 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS notExecutedTime, \t       SUM(CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS notExecutableTime,           table_sess.locked, table_sess.status    FROM table_sess LEFT JOIN table_exec ON table_sess.campaign_session_id = table_exec.campaign_session_id \t\t\t\t    LEFT JOIN table_case ON table_exec.case_id = table_case.case_id \t\t\t\t    LEFT JOIN table_test ON table_case.test_id = table_test.test_id    WHERE campaign_id=#campaign_id#    AND schedule_id IS NULL    GROUP BY table_sess.campaign_session_id, campaign_session_name, campaign_session_startDate, campaign_session_stopDate, campaign_session_status, test_estimatedTime, table_sess.locked, table_sess.status    ) tmp GROUP BY campaign_session_id, campaign_session_name, startDate, stopDate, runStat, locked, status ORDER BY campaign_session_id DESC".replaceFirst("#campaign_id#", campaignId));
            instances = loadMap(
                    (short) 1000,
"SELECT table_instance.campaign_session_id, COUNT(*) AS nbInstances FROM table_instance, table_sess WHERE table_instance.campaign_session_id = table_sess.campaign_session_id AND campaign_id=#campaign_id# AND schedule_id IS NULL GROUP BY table_instance.campaign_session_id".replaceFirst("#campaign_id#", campaignId));
            cases = loadMap(
                    (short) 1000,
"SELECT campaign_session_id, COUNT(DISTINCT case_id) AS nbCases FROM table_sess, table_test_camp, table_case WHERE table_sess.campaign_id = table_test_camp.campaign_id AND table_sess.campaign_id=#campaign_id# AND schedule_id IS NULL AND table_test_camp.test_id = table_case.test_id GROUP BY campaign_session_id".replaceFirst("#campaign_id#", campaignId));
        }

        Integer sessionId = null;
        String icon, typeStr, statusStr, freezeStr;
        CampaignSessionRow row = null;
        // The session map is keyed by session id. The instance and case maps share those keys and
        // may lack any of them.
        Iterator it = sessions.keySet().iterator();
        while (it.hasNext()) {
            sessionId = (Integer) it.next();

            row = (CampaignSessionRow) sessions.get(sessionId);

            // Status values other than 10, 20 and 30 keep the bare CAMPAIGNSESSION prefix.
            typeStr = "CAMPAIGNSESSION";
            switch (row.status) {
                case 10:
                    typeStr = "CAMPAIGNSESSION_STATUS_NEW";
                    break;
                case 20:
                    typeStr = "CAMPAIGNSESSION_STATUS_ACKNOWLEDGED";
                    break;
                case 30:
                    typeStr = "CAMPAIGNSESSION_STATUS_APPROVED";
                    break;
                default:
                    break;
            }

            // A run status outside 1 to 5 adds no suffix, so the icon name goes straight from type
            // to freeze part.
            statusStr = "";
            switch (row.runStatus) {
                case 1:
                    statusStr = "_INITIALIZED";
                    break;
                case 2:
                    statusStr = "_RUNNING";
                    break;
                case 3:
                    statusStr = "_PAUSED";
                    break;
                case 4:
                    statusStr = "_TERMINATED";
                    break;
                case 5:
                    statusStr = "_ARMED";
                    break;
                default:
                    break;
            }

            // A freeze status of 1 gives the frozen icon and 2 the signed icon. Any other value
            // falls back to the plain tree icon.
            freezeStr = "_TREE";
            if (row.freezeStatus == 1) {
                freezeStr = "_FROZEN_TREE";
            } else if (row.freezeStatus == 2) {
                freezeStr = "_SIGNED_TREE";
            }

            // Icon is a combination of all elements...
            icon = typeStr + statusStr + freezeStr;

            // Number of instances per session
            int nbInstances = 0;
            int nbCases = 0;
            if (instances.get(sessionId) != null) {
                nbInstances = ((CIdDescriptor) instances.get(sessionId)).id;
            } else {
                // A session with no instance row is counted as one instance, so its cases still
                // contribute to the not-executed total instead of multiplying to zero.
                nbInstances = 1;
            }

            // Cases count per session
            if (cases.get(sessionId) != null) {
                nbCases = ((CIdDescriptor) cases.get(sessionId)).id;
            }

            // Expected outcomes are instances times distinct cases. For example, 3 instances and
            // 10 cases with 12 success, 4 failure, 2 indefinite and 1 not applicable give 30 - 19
            // = 11 not executed. The SQL notExecuted sum is overwritten here, so results never
            // recorded for an instance still count as not executed.
            row.nbNotExecuted = (nbInstances * nbCases) - row.nbSuccess - row.nbFailure - row.nbIndefinite - row.nbNotApplicable;

            // Recorded results can exceed instances times cases, for example when the case set of
            // the campaign shrank after execution, so the derived count is floored at zero rather
            // than emitted negative.
            if (row.nbNotExecuted < 0) {
                row.nbNotExecuted = 0;
            }

            // Only the name is escaped. The icon, dates and counts are written as they are, so
            // they must not contain quotes or markup. The nb attribute names are what the reader
            // of this XML expects. Renaming them means changing that reader too.
            xml.append("<object id=\"" + sessionId + "\" icon=\"" + icon + "\" formattedId=\"" + NodeInfo2.bracketedIdFor((short) 9,
                    sessionId.intValue()) + "\" name=\"" + CTextUtils.escapeAttributeString(row.name) + "\" startDate=\"" +
                    row.startDate + "\" stopDate=\"" + row.stopDate +
                    "\" runStatus=\"" + row.runStatus + "\"" +
                    " status=\"" + row.status + "\"" +
                    " freeze=\"" + row.freezeStatus + "\"" +
                    " nbS=\"" + row.nbSuccess + "\"" +
                    " nbF=\"" + row.nbFailure + "\"" +
                    " nbR=\"" + row.nbIndefinite + "\"" +
                    " nbNE=\"" + row.nbNotExecuted + "\"" +
                    " nbNA=\"" + row.nbNotApplicable + "\"" +
                    " nbST=\"" + row.successTime + "\"" +
                    " nbFT=\"" + row.failureTime + "\"" +
                    " nbRT=\"" + row.indefiniteTime + "\"" +
                    " nbNET=\"" + row.notExecutedTime + "\"" +
                    " nbNAT=\"" + row.notExecutableTime + "\"" +
                    "/>");
        }
        xml.append("</list>");
        return (xml.toString());
    }

    /**
     * Same output as the campaign variant but selects the sessions belonging to one schedule, with
     * no tab-dependent query choice.
     */
    public String buildScheduleSessionsXml(String scheduleId) {
        // Replace schedule_id keys with scheduleId value
        if (scheduleId == null || scheduleId.length() == 0) return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list></list>";
        // The id is spliced into the SQL text, so only plain numeric ids are accepted
        if (!scheduleId.matches("\\d+")) return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list></list>";

        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><list>");

        HashMap sessions = new HashMap();
        HashMap instances = new HashMap();
        HashMap cases = new HashMap();

        sessions = loadMap(
                (short) 1038,
"SELECT campaign_session_id, campaign_session_name, startDate, stopDate, runStat,        SUM(success), SUM(failure), SUM(indefinite), SUM(notExecuted),        SUM(notExecutable), SUM(successTime), SUM(failureTime), SUM(indefiniteTime), SUM(notExecutedTime), SUM(notExecutableTime),        locked, status FROM    (   SELECT table_sess.campaign_session_id, campaign_session_name,           campaign_session_startDate AS startDate, campaign_session_stopDate AS stopDate,            campaign_session_status AS runStat, test_estimatedTime,           SUM(CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END) AS success,           SUM(CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END) AS failure,           SUM(CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END) AS indefinite,           SUM(CASE WHEN testcase_exec_result=0 THEN 1 ELSE 0 END) AS notExecuted,           SUM(CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END) AS notExecutable, \t       SUM(CASE WHEN testcase_exec_result=1 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS successTime, \t       SUM(CASE WHEN testcase_exec_result=2 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS failureTime, \t       SUM(CASE WHEN testcase_exec_result=3 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS indefiniteTime, \t       SUM(CASE WHEN testcase_exec_result=0 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS notExecutedTime, \t       SUM(CASE WHEN testcase_exec_result=4 THEN 1 ELSE 0 END)*test_estimatedTime/1000 AS notExecutableTime,           table_sess.locked, table_sess.status    FROM table_sess LEFT JOIN table_exec ON table_sess.campaign_session_id = table_exec.campaign_session_id \t\t\t\t    LEFT JOIN table_case ON table_exec.case_id = table_case.case_id \t\t\t\t    LEFT JOIN table_test ON table_case.test_id = table_test.test_id    WHERE schedule_id=#schedule_id#    GROUP BY table_sess.campaign_session_id, campaign_session_name, campaign_session_startDate, campaign_session_stopDate, campaign_session_status, test_estimatedTime, table_sess.locked, table_sess.status    ) tmp GROUP BY campaign_session_id, campaign_session_name, startDate, stopDate, runStat, locked, status ORDER BY campaign_session_id DESC".replaceFirst("#schedule_id#", scheduleId));
        instances = loadMap(
                (short) 1000,
"SELECT table_instance.campaign_session_id, COUNT(*) AS nbInstances FROM table_instance, table_sess WHERE table_instance.campaign_session_id = table_sess.campaign_session_id AND schedule_id=#schedule_id# GROUP BY table_instance.campaign_session_id".replaceFirst("#schedule_id#", scheduleId));
        // Cases come from the campaign the schedule points to, reached through table_sch, since
        // schedule sessions carry no campaign link used here.
        cases = loadMap(
                (short) 1000,
"SELECT campaign_session_id, COUNT(DISTINCT case_id) AS nbCases FROM table_sess, table_sch, table_test_camp, table_case WHERE table_sess.schedule_id = table_sch.schedule_id AND table_sch.campaign_id = table_test_camp.campaign_id AND table_sch.schedule_id=#schedule_id# AND table_test_camp.test_id = table_case.test_id GROUP BY campaign_session_id".replaceFirst("#schedule_id#", scheduleId));
        Integer sessionId;
        String icon, typeStr, statusStr, freezeStr;
        CampaignSessionRow row;
        Iterator it = sessions.keySet().iterator();
        while (it.hasNext()) {
            sessionId = (Integer) it.next();

            row = (CampaignSessionRow) sessions.get(sessionId);

            typeStr = "CAMPAIGNSESSION";
            switch (row.status) {
                case 10:
                    typeStr = "CAMPAIGNSESSION_STATUS_NEW";
                    break;
                case 20:
                    typeStr = "CAMPAIGNSESSION_STATUS_ACKNOWLEDGED";
                    break;
                case 30:
                    typeStr = "CAMPAIGNSESSION_STATUS_APPROVED";
                    break;
                default:
                    break;
            }

            statusStr = "";
            switch (row.runStatus) {
                case 1:
                    statusStr = "_INITIALIZED";
                    break;
                case 2:
                    statusStr = "_RUNNING";
                    break;
                case 3:
                    statusStr = "_PAUSED";
                    break;
                case 4:
                    statusStr = "_TERMINATED";
                    break;
                case 5:
                    statusStr = "_ARMED";
                    break;
                default:
                    break;
            }

            freezeStr = "_TREE";
            if (row.freezeStatus == 1) {
                freezeStr = "_FROZEN_TREE";
            } else if (row.freezeStatus == 2) {
                freezeStr = "_SIGNED_TREE";
            }

            // Icon is a combination of all elements...
            icon = typeStr + statusStr + freezeStr;

            // Number of instances per session
            int nbInstances = 0;
            int nbCases = 0;
            // Same fallback as for campaigns: a missing instance count is taken as one instance.
            if (instances.get(sessionId) != null) {
                nbInstances = ((CIdDescriptor) instances.get(sessionId)).id;
            } else {
                nbInstances = 1;
            }

            // Cases count per session
            if (cases.get(sessionId) != null) {
                nbCases = ((CIdDescriptor) cases.get(sessionId)).id;
            }

            // Expected outcomes are instances times distinct cases, minus every recorded result
            // other than not executed.
            row.nbNotExecuted = (nbInstances * nbCases) - row.nbSuccess - row.nbFailure - row.nbIndefinite - row.nbNotApplicable;

            // Floored at zero for the same reason as in the campaign list.
            if (row.nbNotExecuted < 0) {
                row.nbNotExecuted = 0;
            }

            xml.append("<object id=\"" + sessionId + "\" icon=\"" + icon + "\" formattedId=\""+
                    NodeInfo2.bracketedIdFor((short) 9, sessionId.intValue()) + "\" name=\"" + CTextUtils.escapeAttributeString(row.name) + "\" startDate=\"" +
                    row.startDate + "\" stopDate=\"" + row.stopDate + "\" runStatus=\"" + row.runStatus + "\"" +
                    " status=\"" + row.status + "\"" +
                    " freeze=\"" + row.freezeStatus + "\"" +
                    " nbS=\"" + row.nbSuccess + "\"" + " nbF=\"" + row.nbFailure + "\"" + " nbR=\"" + row.nbIndefinite + "\"" +
                    " nbNE=\"" + row.nbNotExecuted + "\"" + " nbNA=\"" + row.nbNotApplicable + "\"" + " nbST=\"" + row.successTime + "\"" +
                    " nbFT=\"" + row.failureTime + "\"" + " nbRT=\"" + row.indefiniteTime + "\"" + " nbNET=\"" + row.notExecutedTime + "\"" +
                    " nbNAT=\"" + row.notExecutableTime + "\"/>");
        }
        xml.append("</list>");
        return (xml.toString());
    }

    /**
     * Loads the folder, hierarchy, defect and defect-data maps and hands them to the exporter,
     * which writes the report to the given file.
     */
    public File exportDefectReport(File file, NodeInfo2 rootNode, CLocalization local, String filter) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[thread utils  ]  ", "calling getDefectExcelReport()...");

        // Defects are sorted by name within a folder unless notRunStatusCode is 1, in which case
        // they are sorted by id.
        String sortOrder = "ORDER BY folder_id, defect_name";
        if (AppSettings.notRunStatusCode == 1) sortOrder = "ORDER BY folder_id, defect_id";

        // Build list of folders
        HashMap defectFolders = loadMap(
                (short) 1001,
"SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "7"));

        // Load folder hierarchy
        HashMap subFolders = loadMap(
                (short) 1003,
"SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");

        // Map of all defects
        HashMap defects = loadMap(
                (short) 1003,
"SELECT table_folder.folder_id, table_folder.folder_name, defect_id FROM table_def_int, table_folder WHERE table_def_int.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", sortOrder));

        // Map of all defects data
        HashMap defectsData = loadMap(
                (short) 1009,
"SELECT table_def_int.defect_id, defect_name, status, severity, priority, locked FROM table_def_int, table_def_int_data, table_def_int_data_tag WHERE 1=1 #condition_current_revision_defint#".replaceAll("#condition_current_revision_defint#",
                        SqlQueryBuilder.defectDataCondition(filter)));

        return ReportExporter.exportDefectReport(file, rootNode, local, filter, defectFolders, subFolders, defects, defectsData);
    }

    /**
     * Delegates to loadDefectTree with the second flag false.
     */
    public void refresh(boolean refresh) {
        loadDefectTree(refresh, false);
    }

}
