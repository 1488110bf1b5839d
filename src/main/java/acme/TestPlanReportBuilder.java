package acme;

import com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

/**
 * 
 * ServiceLocator.getTestPlanReportBuilder(): builds the xml
 * source of the test plan reports (categories, folders and tests, ReportPanel2) and of the
 * requirement reports (folders and requirements, ReportPanel) that ReportUtils transforms with the
 * report templates.
 * The folder trees come in as the maps the tree manager loads (loadMap 1001, 1002, 1003); the
 * items' details are read here, for the time tag given (the LATEST tag when none).
 * 
 */
public class TestPlanReportBuilder {

    private static final String LATEST_TAG = "10";

    // custom field definitions of requirements, specifications, tests, testcases and campaigns
    // (reader getPropertiesByType), set before a test plan report is built
    public String propertiesType4 = null;
    public String propertiesType5 = null;
    public String propertiesType6 = null;
    public String propertiesType7 = null;
    public String propertiesType8 = null;

    // release, cycle and sprint lists (reader getItemsOfTypeXml "4", "5", "6"), set before a
    // requirement report is built
    public String releaseAppendix = null;
    public String cycleAppendix = null;
    public String sprintAppendix = null;

    // connection held between openSession and closeSession: all the queries of one report use it
    private Connection sessionConnection = null;

    /////////////////////////////////////////////////////////////
    // session
    /////////////////////////////////////////////////////////////

    /**
     * takes one connection for all the queries of the report to come; a report without a session
     * takes a connection per query
     */
    public synchronized void openSession() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[report builder]  ", "opening report session...");
        if (sessionConnection == null)
            sessionConnection = AppSettings.connectionFactory.getConnection();
    }

    /**
     * gives the session's connection back
     */
    public synchronized void closeSession() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[report builder]  ", "closing report session...");
        if (sessionConnection != null)
            AppSettings.connectionFactory.freeConnection(sessionConnection);
        sessionConnection = null;
    }

    /////////////////////////////////////////////////////////////
    // test plan report
    /////////////////////////////////////////////////////////////

    /**
     * test plan of all categories, or of one campaign's tests when pCampaignId is set
     * @param buffer buffer receiving the xml report
     * @param categories category names indexed on category id (1001)
     * @param categoryFolders top folder ids indexed on category id (1002)
     * @param folderTree folder name and sub-folder ids indexed on folder id (1003)
     * @param folderTests folder name and test ids indexed on folder id (1003)
     * @param tagId time tag of the revisions reported
     * @param campaignId campaign reported, null for the whole project
     * @param campaignName name of that campaign
     */
    public void buildProjectXml(StringBuffer buffer, HashMap categories, HashMap categoryFolders, HashMap folderTree, HashMap folderTests,
                                String tagId, String campaignId, String campaignName) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[report builder]  ", "building test plan report (campaign " + campaignId + ")...");
        buffer.append("<testplan");
        if (campaignId != null) {
            buffer.append(" campaignId=\"" + CTextUtils.escapeAttributeString(campaignId) + "\"");
            buffer.append(" campaignName=\"" + CTextUtils.escapeAttributeString(campaignName == null ? "" : campaignName) + "\"");
        }
        buffer.append(">\n");
        appendProperties(buffer);

        for (final Integer k : (Set<Integer>) categories.keySet()) {
            CNameDescriptor nameDescriptor = (CNameDescriptor) categories.get(k);
            buffer.append("<category id=\"" + k + "\" name=\"" + CTextUtils.escapeAttributeString(nameDescriptor == null ? "" : nameDescriptor.name) + "\">\n");
            appendCategoryFolders(buffer, categoryFolders, folderTree, folderTests, k.intValue(), tagId);
            buffer.append("</category>\n");
        }
        buffer.append("</testplan>\n");
    }

    /**
     * test plan of one category
     * @param categoryId id of the category reported
     * @param campaignId campaign reported, null for all tests
     */
    public void buildCategoryXml(StringBuffer buffer, HashMap categoryFolders, HashMap folderTree, HashMap folderTests, int categoryId,
                                 String tagId, String campaignId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[report builder]  ", "building test plan report of category " + categoryId + "...");
        Vector categories = queryElements(sessionConnection, "category",
            "SELECT category_id AS id, category_name AS name, category_envDesc AS envDesc, category_jarName AS jarName FROM table_category WHERE category_id = ?",
            Integer.valueOf(categoryId));
        String opening = (categories == null || categories.isEmpty()) ? "<category id=\"" + categoryId + "\">" : ((String[]) categories.get(0))[1];

        buffer.append("<testplan>\n");
        appendProperties(buffer);
        buffer.append(opening + "\n");
        appendCategoryFolders(buffer, categoryFolders, folderTree, folderTests, categoryId, tagId);
        buffer.append("</category>\n");
        buffer.append("</testplan>\n");
    }

    /**
     * test plan of one folder and its sub-folders (the caller wraps it in the enclosing folders)
     * @param folderId id of the folder reported
     * @param campaignId campaign reported, null for all tests
     */
    public void buildFolderXml(StringBuffer buffer, HashMap folderTree, HashMap folderTests, int folderId, String tagId, String campaignId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[report builder]  ", "building test plan report of folder " + folderId + "...");
        appendTestFolder(buffer, folderTree, folderTests, folderId, tagId, new Vector());
    }

    private void appendProperties(StringBuffer buffer) {
        String[] properties = {propertiesType4, propertiesType5, propertiesType6, propertiesType7, propertiesType8};
        for (int i = 0; i < properties.length; i++) {
            if (properties[i] != null)
                buffer.append("<customFields type=\"" + (i + 4) + "\">" + properties[i] + "</customFields>\n");
        }
    }

    private void appendCategoryFolders(StringBuffer buffer, HashMap categoryFolders, HashMap folderTree, HashMap folderTests, int categoryId, String tagId) {
        CIdArrayDescriptor idArrayDescriptor = (CIdArrayDescriptor) categoryFolders.get(Integer.valueOf(categoryId));
        if (idArrayDescriptor == null)
            return;
        for (int i = 0; i < idArrayDescriptor.idArray.size(); i++) {
            appendTestFolder(buffer, folderTree, folderTests, ((Integer) idArrayDescriptor.idArray.get(i)).intValue(), tagId, new Vector());
        }
    }

    /**
     * a folder, its tests and, recursively, its sub-folders; pVisited stops a loop in the tree
     */
    private void appendTestFolder(StringBuffer buffer, HashMap folderTree, HashMap folderTests, int folderId, String tagId, Vector pVisited) {
        Integer key = Integer.valueOf(folderId);
        if (pVisited.contains(key))
            return;
        pVisited.add(key);

        CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) folderTree.get(key);
        buffer.append("<folder id=\"" + folderId + "\" name=\"" + CTextUtils.escapeAttributeString(folder == null ? "" : folder.name) + "\">\n");

        CNameAndIdArrayDescriptor tests = (CNameAndIdArrayDescriptor) folderTests.get(key);
        if (tests != null) {
            for (int i = 0; i < tests.idArray.size(); i++) {
                appendTest(buffer, ((Integer) tests.idArray.get(i)).intValue(), tagId);
            }
        }

        if (folder != null) {
            ArrayList idArray = folder.idArray;
            for (int i = 0; i < idArray.size(); i++) {
                int id = ((Integer) idArray.get(i)).intValue();
                if (id != folderId)
                    appendTestFolder(buffer, folderTree, folderTests, id, tagId, pVisited);
            }
        }
        buffer.append("</folder>\n");
    }

    /**
     * a test (its revision at the time tag) and its testcases
     */
    private void appendTest(StringBuffer buffer, int testId, String tagId) {
        Vector tests = queryElements(sessionConnection, "test",
            "SELECT t.test_id AS id, t.test_name AS name, t.external_id, t.test_estimatedTime AS estimatedTime, d.revision, d.status, d.test_priority AS priority,"
            + " d.executability, d.test_canonicalPath AS canonicalPath, d.date_submitted AS date, d.test_prerequisites AS cdata_prerequisites,"
            + " d.test_description AS cdata_description, d.additional_info AS cdata_additionalInfo"
            + " FROM table_test t, table_test_data d, table_test_data_tag g WHERE d.test_id = t.test_id AND g.data_id = d.data_id AND g.tag_id = ? AND t.test_id = ?",
            timetag(tagId), Integer.valueOf(testId));
        if (tests == null || tests.isEmpty())
            return;
        buffer.append(((String[]) tests.get(0))[1] + "\n");

        Vector testcases = queryElements(sessionConnection, "testcase",
            "SELECT case_id AS id, testcase_index AS idx, testcase_name AS name, testcase_dev_completed AS automated, testcase_auth_completed AS manual, reusable"
            + " FROM table_case WHERE test_id = ? ORDER BY testcase_index, case_id",
            Integer.valueOf(testId));
        for (int i = 0; testcases != null && i < testcases.size(); i++) {
            buffer.append(((String[]) testcases.get(i))[1] + "</testcase>\n");
        }
        buffer.append("</test>\n");
    }

    /////////////////////////////////////////////////////////////
    // requirement report
    /////////////////////////////////////////////////////////////

    /**
     * requirements of connector pConnIndex in all folders under the requirement root
     * @param buffer buffer receiving the xml report
     * @param folderNames top folder names indexed on folder id (1001)
     * @param folderChildren folder name and sub-folder ids indexed on folder id (1003)
     * @param folderRequirements folder name and requirement ids indexed on folder id (1003)
     * @param tagId time tag of the revisions reported
     */
    public void appendProjectTreeXml(int pConnIndex, StringBuffer buffer, HashMap folderNames, HashMap folderChildren, HashMap folderRequirements, String tagId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[report builder]  ", "building requirement report of connector " + pConnIndex + "...");
        buffer.append("<requirements conn=\"" + pConnIndex + "\">\n");
        appendAppendices(buffer);
        Vector visited = new Vector();
        for (final Integer k : (Set<Integer>) folderNames.keySet()) {
            appendRequirementFolder(pConnIndex, buffer, folderChildren, folderRequirements, k.intValue(), tagId, visited);
        }
        buffer.append("</requirements>\n");
    }

    /**
     * requirements of connector pConnIndex in one folder and its sub-folders (the caller wraps it
     * in the enclosing folders)
     */
    public void appendFolderTreeXml(int pConnIndex, StringBuffer buffer, HashMap folderChildren, HashMap folderRequirements, int folderId, String tagId) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[report builder]  ", "building requirement report of folder " + folderId + "...");
        appendRequirementFolder(pConnIndex, buffer, folderChildren, folderRequirements, folderId, tagId, new Vector());
    }

    /**
     * the builder's own requirement report when the connector's requirements are not held in the
     * folder maps of the panel: the folders under the requirement root (3) and the connector's
     * requirements (see loadRequirements)
     */
    public String buildProjectXml(int pConnIndex, String tagId) {
        StringBuffer buffer = new StringBuffer();
        HashMap folderNames = ServiceLocator.getTreeManager().loadMap((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=3 ORDER BY folder_name");
        appendProjectTreeXml(pConnIndex, buffer, folderNames, loadFolderChildren(), loadRequirements(pConnIndex), tagId);
        return buffer.toString();
    }

    /**
     * same as buildProjectXml for one folder and its sub-folders
     */
    public String buildFolderXml(int pConnIndex, String folderId, String tagId) {
        StringBuffer buffer = new StringBuffer();
        appendFolderTreeXml(pConnIndex, buffer, loadFolderChildren(), loadRequirements(pConnIndex), Integer.parseInt(folderId.trim()), tagId);
        return buffer.toString();
    }

    private HashMap loadFolderChildren() {
        return ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
    }

    /**
     * the requirements of connector pConnIndex by folder, as the client's requirement report reads
     * them: the integrated ones (connector type 1) in table_req_int, the others' references in
     * table_req_generic
     */
    private HashMap loadRequirements(int pConnIndex) {
        if (RequirementUtils.getConnectorType(pConnIndex) == 1)
            return ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name FROM table_req_int, table_folder WHERE table_req_int.folder_id=table_folder.folder_id ORDER BY folder_id, requirement_name");
        return ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, external_id FROM table_req_generic, table_folder WHERE table_req_generic.folder_id=table_folder.folder_id ORDER BY folder_id, external_id");
    }

    private void appendAppendices(StringBuffer buffer) {
        if (releaseAppendix != null)
            buffer.append("<releases>" + releaseAppendix + "</releases>\n");
        if (cycleAppendix != null)
            buffer.append("<cycles>" + cycleAppendix + "</cycles>\n");
        if (sprintAppendix != null)
            buffer.append("<sprints>" + sprintAppendix + "</sprints>\n");
    }

    private void appendRequirementFolder(int pConnIndex, StringBuffer buffer, HashMap folderChildren, HashMap folderRequirements, int folderId, String tagId, Vector pVisited) {
        Integer key = Integer.valueOf(folderId);
        if (pVisited.contains(key))
            return;
        pVisited.add(key);

        CNameAndIdArrayDescriptor folder = (CNameAndIdArrayDescriptor) folderChildren.get(key);
        buffer.append("<folder id=\"" + folderId + "\" name=\"" + CTextUtils.escapeAttributeString(folder == null ? "" : folder.name) + "\">\n");

        CNameAndIdArrayDescriptor requirements = (CNameAndIdArrayDescriptor) folderRequirements.get(key);
        if (requirements != null) {
            for (int i = 0; i < requirements.idArray.size(); i++) {
                appendRequirement(pConnIndex, buffer, ((Integer) requirements.idArray.get(i)).intValue(), tagId);
            }
        }

        if (folder != null) {
            for (int i = 0; i < folder.idArray.size(); i++) {
                int id = ((Integer) folder.idArray.get(i)).intValue();
                if (id != folderId)
                    appendRequirementFolder(pConnIndex, buffer, folderChildren, folderRequirements, id, tagId, pVisited);
            }
        }
        buffer.append("</folder>\n");
    }

    /**
     * an integrated requirement (its revision at the time tag, connector type 1) or the reference
     * to an external one
     */
    private void appendRequirement(int pConnIndex, StringBuffer buffer, int requirementId, String tagId) {
        Vector requirements;
        if (RequirementUtils.getConnectorType(pConnIndex) == 1) {
            requirements = queryElements(sessionConnection, "requirement",
                "SELECT r.requirement_id AS id, r.requirement_name AS name, r.external_id, d.revision, d.status, d.priority, d.type, d.risk, d.coverage,"
                + " d.date_submitted AS date, d.requirement_description AS cdata_description"
                + " FROM table_req_int r, table_req_int_data d, table_req_int_data_tag g WHERE d.requirement_id = r.requirement_id AND g.data_id = d.data_id"
                + " AND g.tag_id = ? AND r.requirement_id = ?",
                timetag(tagId), Integer.valueOf(requirementId));
        } else {
            requirements = queryElements(sessionConnection, "requirement",
                "SELECT requirement_id AS id, external_id FROM table_req_generic WHERE requirement_id = ?",
                Integer.valueOf(requirementId));
        }
        if (requirements == null || requirements.isEmpty())
            return;
        buffer.append(((String[]) requirements.get(0))[1] + "</requirement>\n");
    }

    /////////////////////////////////////////////////////////////
    // query engine shared by the report builders
    /////////////////////////////////////////////////////////////

    /** the time tag asked for, the LATEST tag when none */
    static String timetag(String pTagId) {
        return (pTagId == null || pTagId.trim().length() == 0 || pTagId.equals("null")) ? LATEST_TAG : pTagId.trim();
    }

    /**
     * Runs a parameterised select and returns, for each row, {first column, opening of element
     * pElement, second column}: the column labels are its attributes (a null value leaves its attribute out), a
     * column labelled cdata_xxx becomes a child element xxx holding the value in a CDATA section.
     * The caller appends the element's children and closes it. Uses pConnection when given, else
     * takes and frees one. Returns null on error.
     */
    static Vector queryElements(Connection pConnection, String pElement, String pQuery, Object... pParams) {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "executing query " + pQuery);
        Connection lConnection = pConnection;
        PreparedStatement lStatement = null;
        ResultSet lRs = null;
        Vector oRows = null;
        try {
            if (lConnection == null)
                lConnection = AppSettings.connectionFactory.getConnection();
            lStatement = lConnection.prepareStatement(pQuery);
            for (int i = 0; pParams != null && i < pParams.length; i++) {
                if (pParams[i] == null)
                    lStatement.setNull(i + 1, Types.VARCHAR);
                else
                    lStatement.setObject(i + 1, pParams[i]);
            }
            lRs = lStatement.executeQuery();
            ResultSetMetaData lMeta = lRs.getMetaData();
            Vector lRows = new Vector();
            while (lRs.next()) {
                StringBuffer lXml = new StringBuffer("<" + pElement);
                StringBuffer lChildren = new StringBuffer();
                for (int i = 1; i <= lMeta.getColumnCount(); i++) {
                    String lName = lMeta.getColumnLabel(i);
                    String lValue = lRs.getString(i);
                    if (lName.startsWith("cdata_")) {
                        String lChild = lName.substring(6);
                        lChildren.append("<" + lChild + "><![CDATA[" + CTextUtils.escapeStringForCDATA(lValue == null ? "" : lValue) + "]]></" + lChild + ">");
                    } else if (lValue != null) {
                        lXml.append(" " + lName + "=\"" + CTextUtils.escapeAttributeString(lValue) + "\"");
                    }
                }
                lXml.append(">").append(lChildren);
                lRows.add(new String[] {lRs.getString(1), lXml.toString(), lMeta.getColumnCount() > 1 ? lRs.getString(2) : null});
            }
            oRows = lRows;
        } catch (SQLException e) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Query: " + pQuery);
        } catch (Exception e) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "sql connection lost");
            e.printStackTrace();
        } finally {
            if (lRs != null) {
                try {
                    lRs.close();
                } catch (SQLException e) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                }
            }
            if (lStatement != null) {
                try {
                    lStatement.close();
                } catch (SQLException e) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
                }
            }
            if (pConnection == null && lConnection != null)
                AppSettings.connectionFactory.freeConnection(lConnection);
        }
        return oRows;
    }
}
