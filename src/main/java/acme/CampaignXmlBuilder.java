package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

/**
 * 
 * ServiceLocator.getCampaignXmlBuilder(): builds the xml of the execution reports
 * (ReportChooserPanel): a campaign session's results, the campaign sessions or the exploratory
 * sessions of a campaign folder, and the xml of one session exported for third-party treatment
 * (PanelNavigator.exportSessionForThirdParty).
 * 
 */
public class CampaignXmlBuilder {

    /**
     * report on one campaign session
     * @param sessionId id of the campaign session
     * @param tagId time tag of the revisions reported
     * @return xml report
     */
    public String reportData(String sessionId, String tagId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[campaign xml  ]  ", "building the report of campaign session " + sessionId + "...");
        // The report root wraps exactly one session. If the session is not found, the result is
        // "<report>\n</report>\n".
        StringBuffer buffer = new StringBuffer("<report>\n");
        // The id is trimmed before parsing, so a non-numeric id throws NumberFormatException
        // before anything is built.
        appendSession(buffer, Integer.parseInt(sessionId.trim()), false);
        buffer.append("</report>\n");
        return buffer.toString();
    }

    /**
     * report on the campaigns of a campaign folder and its sub-folders, with their sessions
     * @param folderId id of the campaign folder
     * @return xml report
     */
    public String campaignReportData(String folderId, String tagId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[campaign xml  ]  ", "building the campaign report of folder " + folderId + "...");
        StringBuffer buffer = new StringBuffer("<report>\n");
        // A fresh visited set is used per report, so each folder appears at most once in it. The
        // tag id is only read in the exploratory branch.
        appendFolder(buffer, Integer.parseInt(folderId.trim()), tagId, false, new Vector());
        buffer.append("</report>\n");
        return buffer.toString();
    }

    /**
     * report on the exploratory sessions of a campaign folder and its sub-folders
     * @param folderId id of the campaign folder
     * @param tagId time tag of the revisions reported
     * @return xml report
     */
    public String exploratoryReportData(String folderId, String tagId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[campaign xml  ]  ", "building the exploratory report of folder " + folderId + "...");
        StringBuffer buffer = new StringBuffer("<report>\n");
        appendFolder(buffer, Integer.parseInt(folderId.trim()), tagId, true, new Vector());
        buffer.append("</report>\n");
        return buffer.toString();
    }

    /**
     * one campaign session with its tests' and testcases' results; each item that has
     * attachments holds an attachment element whose id is the item's own (the exporter downloads
     * the item's attachments from it)
     * @param sessionId id of the campaign session
     * @return xml of the session
     */
    public String getSessionXml(String sessionId, String tagId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[campaign xml  ]  ", "building the xml of campaign session " + sessionId + "...");
        // There is no report wrapper here. The result is the bare campaignSession element, or an
        // empty string when the session is not found.
        StringBuffer buffer = new StringBuffer();
        // Passing true makes each item with attachments carry one reference element instead of the
        // attachment list.
        appendSession(buffer, Integer.parseInt(sessionId.trim()), true);
        return buffer.toString();
    }

    /**
     * a campaign folder, its campaigns (or exploratory sessions) and, recursively, its sub-folders;
     * pVisited stops a loop in the tree
     */
    private void appendFolder(StringBuffer buffer, int folderId, String tagId, boolean pExploratory, Vector pVisited) {
        // The visited set is shared by the whole recursion. A folder already written, or one
        // reached again through a loop of parent ids, is skipped entirely, both opening and
        // closing tag.
        Integer key = Integer.valueOf(folderId);
        if (pVisited.contains(key))
            return;
        pVisited.add(key);

        Vector folders = TestPlanReportBuilder.queryElements(null, "folder",
            "SELECT folder_id AS id, folder_name AS name, folder_description AS cdata_description FROM table_folder WHERE folder_id = ?", key);
        // A missing folder writes nothing, so no closing tag is left without its opening one.
        if (folders == null || folders.isEmpty())
            return;
        // Element [1] of each row is the element's xml fragment, left open. The matching closing
        // tag is appended after its contents.
        buffer.append(((String[]) folders.get(0))[1] + "\n");

        if (pExploratory) {
            // This is an inner join on the tagged data, so an exploratory session with no data for
            // this time tag is left out of the report.
            Vector sessions = TestPlanReportBuilder.queryElements(null, "exploratorySession",
                "SELECT e.expl_id AS id, e.expl_name AS name, e.startDate, e.stopDate, e.status, e.sut_id AS sutId, s.sut_name AS sutName,"
                + " e.tester_id AS testerId, u.user_name AS testerName, d.revision, d.priority, d.cumul_runtime AS runtime, d.percent_setup AS percentSetup,"
                + " d.percent_exec AS percentExec, d.percent_report AS percentReport, d.percent_other AS percentOther,"
                + " d.charter AS cdata_charter, d.notes AS cdata_notes"
                + " FROM table_expl e LEFT JOIN table_sut s ON s.sut_id = e.sut_id LEFT JOIN table_user u ON u.user_id = e.tester_id,"
                + " table_expl_data d, table_expl_data_tag g WHERE d.expl_id = e.expl_id AND g.data_id = d.data_id AND g.tag_id = ? AND e.folder_id = ?"
                + " ORDER BY e.expl_name",
                TestPlanReportBuilder.timetag(tagId), key);
            for (int i = 0; sessions != null && i < sessions.size(); i++) {
                // An exploratory session has no child elements here, so it is closed right away.
                buffer.append(((String[]) sessions.get(i))[1] + "</exploratorySession>\n");
            }
        } else {
            Vector campaigns = TestPlanReportBuilder.queryElements(null, "campaign",
                "SELECT campaign_id AS id, campaign_name AS name, parallel_execution AS parallelExecution, campaign_description AS cdata_description"
                + " FROM table_camp WHERE folder_id = ? ORDER BY campaign_name",
                key);
            for (int i = 0; campaigns != null && i < campaigns.size(); i++) {
                // campaign[0] is the first selected column, the campaign id, and is parsed back to
                // look up its sessions.
                String[] campaign = (String[]) campaigns.get(i);
                buffer.append(campaign[1] + "\n");
                // Sessions are sorted by start date, then by id, so equal start dates still come
                // out in a fixed order.
                Vector sessionIds = TestPlanReportBuilder.queryElements(null, "campaignSession",
                    "SELECT campaign_session_id FROM table_sess WHERE campaign_id = ? ORDER BY campaign_session_startDate, campaign_session_id",
                    Integer.valueOf(campaign[0]));
                for (int j = 0; sessionIds != null && j < sessionIds.size(); j++) {
                    // Each session is written in full, with its attachments listed rather than
                    // referenced.
                    appendSession(buffer, Integer.parseInt(((String[]) sessionIds.get(j))[0]), false);
                }
                buffer.append("</campaign>\n");
            }
        }

        // The folder_id <> ? condition keeps a folder that is its own parent from being listed as
        // its own child. Longer loops are caught by the visited set.
        Vector children = TestPlanReportBuilder.queryElements(null, "folder",
            "SELECT folder_id FROM table_folder WHERE folder_id_2 = ? AND folder_id <> ? ORDER BY folder_name", key, key);
        for (int i = 0; children != null && i < children.size(); i++) {
            appendFolder(buffer, Integer.parseInt(((String[]) children.get(i))[0]), tagId, pExploratory, pVisited);
        }
        // The folder is closed after its sub-folders, so they nest inside it.
        buffer.append("</folder>\n");
    }

    /**
     * a campaign session, its attachments and its test executions with their testcase executions;
     * pItemReferences: attachments given as one reference to the item (its id) instead of the list
     */
    private void appendSession(StringBuffer buffer, int sessionId, boolean pItemReferences) {
        Integer key = Integer.valueOf(sessionId);
        Vector sessions = TestPlanReportBuilder.queryElements(null, "campaignSession",
            "SELECT s.campaign_session_id AS id, s.campaign_session_name AS name, s.campaign_id AS campaignId, c.campaign_name AS campaignName,"
            + " s.campaign_session_startDate AS startDate, s.campaign_session_stopDate AS stopDate, s.status, s.campaign_session_status AS sessionStatus,"
            + " s.sut_id AS sutId, t.sut_name AS sutName, s.user_id AS userId, u.user_name AS userName,"
            + " s.introduction AS cdata_introduction, s.conclusion AS cdata_conclusion"
            + " FROM table_sess s JOIN table_camp c ON c.campaign_id = s.campaign_id LEFT JOIN table_sut t ON t.sut_id = s.sut_id"
            + " LEFT JOIN table_user u ON u.user_id = s.user_id WHERE s.campaign_session_id = ?",
            key);
        // An unknown session id writes nothing at all.
        if (sessions == null || sessions.isEmpty())
            return;
        buffer.append(((String[]) sessions.get(0))[1] + "\n");
        appendAttachments(buffer, "table_sess_attach", "campaign_session_id", sessionId, pItemReferences);

        Vector tests = TestPlanReportBuilder.queryElements(null, "test",
            "SELECT e.test_exec_id AS execId, e.test_id AS id, t.test_name AS name, e.instance_id AS instance, e.test_exec_result AS result, e.timestamp"
            + " FROM table_test_exec e, table_test t WHERE t.test_id = e.test_id AND e.campaign_session_id = ? ORDER BY t.test_name, e.instance_id",
            key);
        for (int i = 0; tests != null && i < tests.size(); i++) {
            String[] test = (String[]) tests.get(i);
            // test[2] is parsed as the test id for the attachment lookup. test[0], the first
            // selected column, is the execution id used for the testcases below.
            int testId = Integer.parseInt(test[2]);
            buffer.append(test[1] + "\n");
            // Test attachments are keyed by test id, so every execution of the same test repeats
            // the same attachments.
            appendAttachments(buffer, "table_test_attach", "test_id", testId, pItemReferences);

            // Matching on session and instance limits the rows to this one test execution, leaving
            // out other instances of the same test.
            Vector testcases = TestPlanReportBuilder.queryElements(null, "testcase",
                "SELECT c.case_id AS id, c.testcase_index AS idx, c.testcase_name AS name, x.testcase_exec_id AS execId, x.executor_id AS executorId,"
                + " x.testcase_exec_result AS result, x.timestamp, x.testcase_exec_message AS cdata_message"
                + " FROM table_exec x, table_case c, table_test_exec e WHERE c.case_id = x.case_id AND e.test_exec_id = ? AND c.test_id = e.test_id"
                + " AND x.campaign_session_id = e.campaign_session_id AND x.instance_id = e.instance_id ORDER BY c.testcase_index, c.case_id",
                Integer.valueOf(test[0]));
            for (int j = 0; testcases != null && j < testcases.size(); j++) {
                String[] testcase = (String[]) testcases.get(j);
                // No newline is written here, because the testcase's attachments follow directly
                // before its closing tag.
                buffer.append(testcase[1]);
                appendAttachments(buffer, "table_case_attach", "case_id", Integer.parseInt(testcase[0]), pItemReferences);
                buffer.append("</testcase>\n");
            }
            buffer.append("</test>\n");
        }
        buffer.append("</campaignSession>\n");
    }

    /**
     * the attachments of an item: their list, or one attachment element holding the item's id
     * when pItemReference is set and the item has any
     */
    private void appendAttachments(StringBuffer buffer, String pTable, String pIdColumn, int pItemId, boolean pItemReference) {
        // Table and column names are concatenated into the statement and only the item id is
        // bound, so callers pass fixed names.
        Vector attachments = TestPlanReportBuilder.queryElements(null, "attachment",
            "SELECT attachment_id AS id, attachment_name AS name, hidden FROM " + pTable + " WHERE " + pIdColumn + " = ? ORDER BY attachment_name",
            Integer.valueOf(pItemId));
        // With no attachments nothing is written in either mode, so a reference element always has
        // a count of at least 1.
        if (attachments == null || attachments.isEmpty())
            return;
        if (pItemReference) {
            // This is a self-closed element holding the item's own id, not an attachment id, plus
            // the number of attachments.
            buffer.append("<attachment id=\"" + pItemId + "\" count=\"" + attachments.size() + "\"/>\n");
            return;
        }
        for (int i = 0; i < attachments.size(); i++) {
            buffer.append(((String[]) attachments.get(i))[1] + "</attachment>\n");
        }
    }
}
