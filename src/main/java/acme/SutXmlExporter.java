package acme;

import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

/**
 * 
 * ServiceLocator.getSutXmlExporter(): builds the xml source of the SUT reports
 * (ReportFormPanel2) of all companies, of one company, of one folder or of one SUT. The trees come
 * in as the maps the tree manager loads (loadMap 1001, 1002, 1003); the SUTs' details are read
 * here, at the time tag given (the LATEST tag when none).
 * 
 */
public class SutXmlExporter {

    // the configured SQL of the SUT report (reader getConfigSql "11", "9", "4", "5", "6",
    // "7"), set by the report panel before a report is built
    public String sqlCompanies = null;
    public String sqlFolders = null;
    public String sqlFolderNames = null;
    public String sqlSutFolders = null;
    public String sqlSuts = null;
    public String sqlSutNames = null;

    /**
     * report on all companies
     * @param buffer buffer receiving the xml report
     * @param companies company names indexed on company id (1001)
     * @param companyFolders top folder ids indexed on company id (1002)
     * @param folders folder name and sub-folder ids indexed on folder id (1003)
     * @param sutFolders folder name and SUT ids indexed on folder id (1003)
     * @param tagId time tag of the revisions reported
     */
    public void buildCompanyReport(StringBuffer buffer, HashMap companies, HashMap companyFolders, HashMap folders, HashMap sutFolders, String tagId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sut report    ]  ", "building the SUT report of all companies...");
        buffer.append("<suts>\n");
        // HashMap key order is undefined, so companies appear in no fixed order.
        for (final Integer k : (Set<Integer>) companies.keySet()) {
            CNameDescriptor nameDescriptor = (CNameDescriptor) companies.get(k);
            // A company without a name descriptor is still written, with an empty name.
            appendCompany(buffer, k.intValue(), nameDescriptor == null ? "" : nameDescriptor.name, companyFolders, folders, sutFolders, tagId);
        }
        buffer.append("</suts>\n");
    }

    /**
     * report on one company
     * @param companyId id of the company reported
     */
    public void buildFolderReport(StringBuffer buffer, HashMap companyFolders, HashMap folders, HashMap sutFolders, int companyId, String tagId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sut report    ]  ", "building the SUT report of company " + companyId + "...");
        Vector names = TestPlanReportBuilder.queryElements(null, "company", "SELECT company_name FROM table_company WHERE company_id = ?", Integer.valueOf(companyId));
        // Row item 0 is the single selected column. An unknown company id still produces a company
        // element with an empty name.
        String name = (names == null || names.isEmpty()) ? "" : ((String[]) names.get(0))[0];
        buffer.append("<suts>\n");
        appendCompany(buffer, companyId, name, companyFolders, folders, sutFolders, tagId);
        buffer.append("</suts>\n");
    }

    /**
     * report on one folder and its sub-folders (the caller wraps it in the enclosing folders)
     * @param folderId id of the folder reported
     */
    public void buildFolderSutsReport(StringBuffer buffer, HashMap folders, HashMap sutFolders, int folderId, String tagId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sut report    ]  ", "building the SUT report of folder " + folderId + "...");
        // Each folder report starts with its own visited list.
        appendFolder(buffer, folders, sutFolders, folderId, tagId, new Vector());
    }

    /**
     * report on one SUT
     * @param sutId id of the SUT reported
     * @return xml report
     */
    public String buildSutReport(String sutId, String tagId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sut report    ]  ", "building the SUT report of SUT " + sutId + "...");
        StringBuffer buffer = new StringBuffer();
        // The id is trimmed before parsing; a non-numeric id throws NumberFormatException.
        appendSut(buffer, Integer.parseInt(sutId.trim()), tagId);
        return buffer.toString();
    }

    private void appendCompany(StringBuffer buffer, int companyId, String name, HashMap companyFolders, HashMap folders, HashMap sutFolders, String tagId) {
        buffer.append("<company id=\"" + companyId + "\" name=\"" + CTextUtils.escapeAttributeString(name) + "\">\n");
        CIdArrayDescriptor idArrayDescriptor = (CIdArrayDescriptor) companyFolders.get(Integer.valueOf(companyId));
        if (idArrayDescriptor != null) {
            // One visited list is shared across all top folders of the company, so a folder
            // reachable from two of them is written only once.
            Vector visited = new Vector();
            for (int i = 0; i < idArrayDescriptor.idArray.size(); i++) {
                appendFolder(buffer, folders, sutFolders, ((Integer) idArrayDescriptor.idArray.get(i)).intValue(), tagId, visited);
            }
        }
        buffer.append("</company>\n");
    }

    /**
     * a folder, its SUTs and, recursively, its sub-folders; pVisited stops a loop in the tree
     */
    private void appendFolder(StringBuffer buffer, HashMap folders, HashMap sutFolders, int folderId, String tagId, Vector pVisited) {
        Integer key = Integer.valueOf(folderId);
        // A folder already written is skipped entirely, not even as an empty element.
        if (pVisited.contains(key))
            return;
        pVisited.add(key);

        CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) folders.get(key);
        // A folder missing from the map is still written, with an empty name and its SUTs.
        buffer.append("<folder id=\"" + folderId + "\" name=\"" + CTextUtils.escapeAttributeString(folder == null ? "" : folder.name) + "\">\n");

        CNameAndIdArrayDescriptor suts = (CNameAndIdArrayDescriptor) sutFolders.get(key);
        if (suts != null) {
            for (int i = 0; i < suts.idArray.size(); i++) {
                appendSut(buffer, ((Integer) suts.idArray.get(i)).intValue(), tagId);
            }
        }

        if (folder != null) {
            for (int i = 0; i < folder.idArray.size(); i++) {
                int id = ((Integer) folder.idArray.get(i)).intValue();
                // A folder that lists itself as a sub-folder is not descended into.
                if (id != folderId)
                    appendFolder(buffer, folders, sutFolders, id, tagId, pVisited);
            }
        }
        buffer.append("</folder>\n");
    }

    /**
     * a SUT (its revision at the time tag), its attachments, the requirements linked to it and the
     * campaign sessions run on it
     */
    private void appendSut(StringBuffer buffer, int sutId, String tagId) {
        String tag = TestPlanReportBuilder.timetag(tagId);
        Vector suts = TestPlanReportBuilder.queryElements(null, "sut",
            "SELECT s.sut_id AS id, s.sut_name AS name, d.sut_version AS version, d.revision, d.start_date AS startDate, d.stop_date AS stopDate,"
            + " d.coverage, d.date_submitted AS date, d.sut_description AS cdata_description, d.introduction AS cdata_introduction, d.conclusion AS cdata_conclusion"
            + " FROM table_sut s, table_sut_data d, table_sut_data_tag g WHERE d.sut_id = s.sut_id AND g.data_id = d.data_id AND g.tag_id = ? AND s.sut_id = ?",
            tag, Integer.valueOf(sutId));
        // A SUT with no revision under the tag is left out of the report.
        if (suts == null || suts.isEmpty())
            return;
        // The closing sut tag is written at the end, so attachments, requirements and sessions
        // nest inside it.
        buffer.append(((String[]) suts.get(0))[1] + "\n");

        Vector attachments = TestPlanReportBuilder.queryElements(null, "attachment",
            "SELECT attachment_id AS id, attachment_name AS name, hidden FROM table_sut_attach WHERE sut_id = ? ORDER BY attachment_name",
            Integer.valueOf(sutId));
        // Row item 1 holds the opening element; only the closing tag is added here. Attachments
        // are not filtered by the tag.
        for (int i = 0; attachments != null && i < attachments.size(); i++) {
            buffer.append(((String[]) attachments.get(i))[1] + "</attachment>\n");
        }

        // the requirements linked, connector by connector, named as their trees name them: the
        // integrated ones (connector type 1) in table_req_int, the others by their reference in
        // table_req_generic
        buffer.append("<requirements>");
        // One query per connector: type 1 connectors name requirements from table_req_int, others
        // by external_id from table_req_generic. The LEFT JOIN keeps links whose requirement row
        // is missing.
        for (int c = 0; c < AppSettings.requirementConfigBackup.nbConnectors; c++) {
            Vector requirements = TestPlanReportBuilder.queryElements(null, "requirement",
                "SELECT DISTINCT l.requirement_id AS id, l.conn_index AS cId, " + (RequirementUtils.getConnectorType(c) == 1 ? "r.requirement_name" : "r.external_id")
                + " AS name FROM table_sut_req l JOIN table_sut_req_tag t ON t.link_id = l.link_id LEFT JOIN "
                + (RequirementUtils.getConnectorType(c) == 1 ? "table_req_int" : "table_req_generic") + " r ON r.requirement_id = l.requirement_id"
                + " WHERE t.tag_id = ? AND l.sut_id = ? AND l.conn_index = ? ORDER BY l.requirement_id",
                tag, Integer.valueOf(sutId), Integer.valueOf(c));
            for (int i = 0; requirements != null && i < requirements.size(); i++) {
                buffer.append(((String[]) requirements.get(i))[1] + "</requirement>");
            }
        }
        buffer.append("</requirements>\n");

        // Sessions are read without the time tag, so every session run on the SUT appears whatever
        // revision is reported. Ordering by start date and then id keeps the order stable.
        Vector sessions = TestPlanReportBuilder.queryElements(null, "campaignSession",
            "SELECT s.campaign_session_id AS id, s.campaign_session_name AS name, s.campaign_id AS campaignId, c.campaign_name AS campaignName,"
            + " s.campaign_session_startDate AS startDate, s.campaign_session_stopDate AS stopDate, s.status"
            + " FROM table_sess s, table_camp c WHERE c.campaign_id = s.campaign_id AND s.sut_id = ? ORDER BY s.campaign_session_startDate, s.campaign_session_id",
            Integer.valueOf(sutId));
        buffer.append("<campaignSessions>");
        for (int i = 0; sessions != null && i < sessions.size(); i++) {
            buffer.append(((String[]) sessions.get(i))[1] + "</campaignSession>");
        }
        buffer.append("</campaignSessions>\n");

        buffer.append("</sut>\n");
    }
}
