package acme;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameAndIdDescriptor;
import com.zenrano.xcommon.type.descriptor.CNameDescriptor;
import com.zenrano.xcommon.utils.CLocalizationUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.type.CMutableBoolean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The read side of the database (the reader of the ServiceLocator). Every query is a
 * PreparedStatement run on a connection taken from AppSettings.connectionFactory and freed again
 * after the call, like the other engines do; its rows come back as a count, an id, a Vector, a
 * Hashtable or an xml string. Failures are traced and turned into -1 or null, not thrown.
 */
public class UniqueNameGenerator implements ImportTask
{
    /** table and column names passed in by callers: letters, digits and underscore only */
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /** reads the rows of one query into its result */
    private interface RowReader
    {
        Object read(ResultSet pRs) throws SQLException;
    }

    /**
     * A table or column name given by a caller goes into the sql text, so it is checked against
     * the identifier pattern instead of being bound.
     */
    private static String identifier(String pName)
    {
        if (pName == null || !IDENTIFIER.matcher(pName).matches()) {
            throw new IllegalArgumentException("not a table or column name: " + pName);
        }
        return pName;
    }

    /**
     * Runs one SELECT with its parameters bound in order (null as SQL NULL) and hands the result
     * set to the reader. Returns what the reader returns, or null after any exception.
     */
    private static Object runSelect(String pQuery, Object[] pParams, RowReader pReader)
    {
        DatabaseSetup.setStudioVisible(true);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "executing query " + pQuery);
        Connection lConnection = null;
        PreparedStatement lStatement = null;
        ResultSet lRs = null;
        Object oResult = null;
        try {
            lConnection = AppSettings.connectionFactory.getConnection();
            lStatement = lConnection.prepareStatement(pQuery);
            for (int i = 0; pParams != null && i < pParams.length; i++) {
                if (pParams[i] == null) {
                    lStatement.setNull(i + 1, Types.VARCHAR);
                } else {
                    lStatement.setObject(i + 1, pParams[i]);
                }
            }
            lRs = lStatement.executeQuery();
            oResult = pReader.read(lRs);
        } catch (SQLException e) {
            oResult = null;
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQLException: " + e.getMessage());
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "Query: " + pQuery);
        } catch (Exception e) {
            oResult = null;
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
            if (lConnection != null) {
                AppSettings.connectionFactory.freeConnection(lConnection);
            }
            DatabaseSetup.setStudioVisible(false);
        }
        return oResult;
    }

    /** the first column of the first row as an int: 0 when there is no row, -1 on error */
    private static int queryCount(String pQuery, Object... pParams)
    {
        Object oCount = runSelect(pQuery, pParams, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                return Integer.valueOf(pRs.next() ? pRs.getInt(1) : 0);
            }
        });
        return oCount == null ? -1 : ((Integer) oCount).intValue();
    }

    /** the first column of the first row as an int id: -1 when there is no row or on error */
    private static int queryId(String pQuery, Object... pParams)
    {
        Object oId = runSelect(pQuery, pParams, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                return Integer.valueOf(pRs.next() ? pRs.getInt(1) : -1);
            }
        });
        return oId == null ? -1 : ((Integer) oId).intValue();
    }

    /** the first column of the first row as a string: null when there is no row or on error */
    private static String queryString(String pQuery, Object... pParams)
    {
        return (String) runSelect(pQuery, pParams, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                return pRs.next() ? pRs.getString(1) : null;
            }
        });
    }

    /** the first column of every row as strings, in result order; null on error */
    private static Vector queryColumn(String pQuery, Object... pParams)
    {
        return (Vector) runSelect(pQuery, pParams, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                Vector lValues = new Vector();
                while (pRs.next()) {
                    lValues.add(pRs.getString(1));
                }
                return lValues;
            }
        });
    }

    /** one Vector of column strings per row; null on error */
    private static Vector queryRows(String pQuery, Object... pParams)
    {
        return (Vector) runSelect(pQuery, pParams, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                int lColumns = pRs.getMetaData().getColumnCount();
                Vector lRows = new Vector();
                while (pRs.next()) {
                    Vector lRow = new Vector();
                    for (int i = 1; i <= lColumns; i++) {
                        lRow.add(pRs.getString(i));
                    }
                    lRows.add(lRow);
                }
                return lRows;
            }
        });
    }

    /**
     * The first column of each row mapped to the second, both as strings (a null value becomes "",
     * which a Hashtable can hold); null on error.
     */
    private static Hashtable queryPairs(String pQuery, Object... pParams)
    {
        return (Hashtable) runSelect(pQuery, pParams, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                Hashtable lPairs = new Hashtable();
                while (pRs.next()) {
                    String lKey = pRs.getString(1);
                    String lValue = pRs.getString(2);
                    if (lKey != null) {
                        lPairs.put(lKey, lValue == null ? "" : lValue);
                    }
                }
                return lPairs;
            }
        });
    }

    /** one row as a Hashtable from column label (lower case) to string value ("" for null) */
    private static Hashtable readRecord(ResultSet pRs) throws SQLException
    {
        ResultSetMetaData lMeta = pRs.getMetaData();
        Hashtable lRecord = new Hashtable();
        for (int i = 1; i <= lMeta.getColumnCount(); i++) {
            String lValue = pRs.getString(i);
            lRecord.put(lMeta.getColumnLabel(i).toLowerCase(), lValue == null ? "" : lValue);
        }
        return lRecord;
    }

    /** the first row as a Hashtable (see readRecord): empty when there is no row, null on error */
    private static Hashtable queryRecord(String pQuery, Object... pParams)
    {
        return (Hashtable) runSelect(pQuery, pParams, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                return pRs.next() ? readRecord(pRs) : new Hashtable();
            }
        });
    }

    /** every row as a Hashtable (see readRecord); null on error */
    private static Vector queryRecords(String pQuery, Object... pParams)
    {
        return (Vector) runSelect(pQuery, pParams, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                Vector lRecords = new Vector();
                while (pRs.next()) {
                    lRecords.add(readRecord(pRs));
                }
                return lRecords;
            }
        });
    }

    /**
     * Each row as one element named pElement whose attributes are the column labels (give them
     * with AS in the query: the names the callers' XPath reads); a null value leaves its attribute
     * out. A column labelled cdata_xxx becomes a child element xxx holding the value in a CDATA
     * section, a column labelled cdata the element's own text, in a CDATA section. No white space
     * goes between the elements: callers walk the root's child nodes. The rows are wrapped in pRoot unless it is null. Returns null on error.
     */
    private static String queryXml(final String pRoot, final String pElement, String pQuery, Object... pParams)
    {
        return (String) runSelect(pQuery, pParams, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                ResultSetMetaData lMeta = pRs.getMetaData();
                StringBuffer lXml = new StringBuffer();
                if (pRoot != null) {
                    lXml.append("<" + pRoot + ">");
                }
                while (pRs.next()) {
                    StringBuffer lChildren = new StringBuffer();
                    lXml.append("<" + pElement);
                    for (int i = 1; i <= lMeta.getColumnCount(); i++) {
                        String lName = lMeta.getColumnLabel(i);
                        String lValue = pRs.getString(i);
                        if (lName.equals("cdata")) {
                            lChildren.append("<![CDATA[" + CTextUtils.escapeStringForCDATA(lValue) + "]]>");
                        } else if (lName.startsWith("cdata_")) {
                            String lChild = lName.substring(6);
                            lChildren.append("<" + lChild + "><![CDATA[" + CTextUtils.escapeStringForCDATA(lValue) + "]]></" + lChild + ">");
                        } else if (lValue != null) {
                            lXml.append(" " + lName + "=\"" + CTextUtils.escapeAttributeString(lValue) + "\"");
                        }
                    }
                    if (lChildren.length() == 0) {
                        lXml.append("/>");
                    } else {
                        lXml.append(">" + lChildren + "</" + pElement + ">");
                    }
                }
                if (pRoot != null) {
                    lXml.append("</" + pRoot + ">");
                }
                return lXml.toString();
            }
        });
    }

    // ===== area: generic_counts_lookups =====

    /*
     * The absences of a user overlapping a period (the period's days from 00:00:00 to 23:59:59;
     * the callers give dates, or date-times whose date part is taken): one starting in it, one
     * ending in it, or one spanning it.
     */

    private static int overlappingAbsences(String pUserId, String pStartDate, String pStopDate, String pExcludedAbsenceId)
    {
        String lStart = (pStartDate.length() > 10 ? pStartDate.substring(0, 10) : pStartDate) + " 00:00:00";
        String lStop = (pStopDate.length() > 10 ? pStopDate.substring(0, 10) : pStopDate) + " 23:59:59";
        String lQuery = "SELECT COUNT(*) FROM table_absence WHERE user_id = ? AND ((start_date BETWEEN ? AND ?) OR (stop_date BETWEEN ? AND ?)"
            + " OR (start_date < ? AND stop_date > ?))";
        if (pExcludedAbsenceId == null) {
            return queryCount(lQuery, pUserId, lStart, lStop, lStart, lStop, lStart, lStop);
        }
        return queryCount(lQuery + " AND absence_id <> ?", pUserId, lStart, lStop, lStart, lStop, lStart, lStop, pExcludedAbsenceId);
    }

    /** the absences of a user overlapping the period (a new absence) */
    public int countOverlappingAbsences(String pUserId, String pStartDate, String pStopDate)
    {
        return overlappingAbsences(pUserId, pStartDate, pStopDate, null);
    }

    /** the other absences of a user overlapping the period (an absence being edited) */
    public int countOverlappingAbsences(String pUserId, String pAbsenceId, String pStartDate, String pStopDate)
    {
        return overlappingAbsences(pUserId, pStartDate, pStopDate, pAbsenceId);
    }

    /**
     * The activity points named in the support and upgrade requests: the changes logged
     * (table_change, the events the dashboard's activity counts), all of them; -1 on error.
     */
    public long getActivityPoints()
    {
        return queryCount("SELECT COUNT(*) FROM table_change");
    }

    /**
     * The asset rule of each test given (its LATEST revision): Integer test id -> CIdDescriptor of
     * the rule, 0 when the test has none (the map the agent reads with getTestAssetRule).
     */
    public HashMap getTestAssetRuleMap(Vector pTestIds)
    {
        HashMap lMap = new HashMap();
        for (int i = 0; pTestIds != null && i < pTestIds.size(); i++) {
            lMap.put(Integer.valueOf("" + pTestIds.get(i)), new CIdDescriptor(0));
        }
        Vector lRows = lMap.isEmpty() ? null : queryRows("SELECT d.test_id, d.asset_rule FROM table_test_data d, table_test_data_tag g WHERE g.data_id = d.data_id"
            + " AND g.tag_id = ? AND d.asset_rule IS NOT NULL AND d.test_id IN (" + inClause(pTestIds.size()) + ")", inValues(pTestIds, LATEST_TAG));
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            lMap.put(Integer.valueOf((String) lRow.get(0)), new CIdDescriptor(Integer.parseInt((String) lRow.get(1))));
        }
        return lMap;
    }

    /* the server statistics of the dashboard (DashboardDataManager.getInstance()) */

    public int getNbUsers()
    {
        return queryCount("SELECT COUNT(*) FROM table_user");
    }

    public int getNbEnabledUsers()
    {
        return queryCount("SELECT COUNT(*) FROM table_user WHERE user_enabled = 1");
    }

    /** the companies: <companies><company id name/></companies> */
    public String getCompaniesXml()
    {
        String lXml = queryXml("companies", "company", "SELECT company_id AS id, company_name AS name FROM table_company ORDER BY company_id");
        return lXml == null ? "<companies></companies>" : lXml;
    }

    /** the users whose folder belongs to the company */
    public int getNbUsersOfCompany(String pCompanyId)
    {
        return queryCount("SELECT COUNT(*) FROM table_user u, table_folder f WHERE f.folder_id = u.folder_id AND f.company_id = ?", pCompanyId);
    }

    public int getNbEnabledUsersOfCompany(String pCompanyId)
    {
        return queryCount("SELECT COUNT(*) FROM table_user u, table_folder f WHERE f.folder_id = u.folder_id AND f.company_id = ? AND u.user_enabled = 1",
            pCompanyId);
    }

    /** the time (ms) of the last change logged (table_change), 0 when none */
    public long getLastEventTime()
    {
        Object lTime = runSelect("SELECT MAX(date_submitted) FROM table_change", null, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                java.sql.Timestamp lLast = pRs.next() ? pRs.getTimestamp(1) : null;
                return Long.valueOf(lLast == null ? 0 : lLast.getTime());
            }
        });
        return lTime == null ? 0 : ((Long) lTime).longValue();
    }

    /** a date pDays days ago, as a bind parameter */
    private static java.sql.Timestamp daysAgo(int pDays)
    {
        return new java.sql.Timestamp(System.currentTimeMillis() - pDays * 24L * 3600L * 1000L);
    }

    public int getNbEventsLastWeek()
    {
        return queryCount("SELECT COUNT(*) FROM table_change WHERE date_submitted >= ?", daysAgo(7));
    }

    public int getNbEventsLastMonth()
    {
        return queryCount("SELECT COUNT(*) FROM table_change WHERE date_submitted >= ?", daysAgo(30));
    }

    /** the items of a node type (11 SUT, 4 requirement, 5 specification, 6 test, 7 testcase, 8 campaign, 9 session, 10 defect) changed lately */
    public int getNbUpdatedLastWeek(short pType)
    {
        return queryCount("SELECT COUNT(DISTINCT id) FROM table_change WHERE type = ? AND date_submitted >= ?", Short.valueOf(pType), daysAgo(7));
    }

    public int getNbUpdatedLastMonth(short pType)
    {
        return queryCount("SELECT COUNT(DISTINCT id) FROM table_change WHERE type = ? AND date_submitted >= ?", Short.valueOf(pType), daysAgo(30));
    }

    public int getNbSuts()
    {
        return queryCount("SELECT COUNT(*) FROM table_sut");
    }

    public int getNbRequirements()
    {
        return queryCount("SELECT COUNT(*) FROM table_req_int");
    }

    public int getNbSpecifications()
    {
        return queryCount("SELECT COUNT(*) FROM table_spec");
    }

    public int getNbTests()
    {
        return queryCount("SELECT COUNT(*) FROM table_test");
    }

    public int getNbTestcases()
    {
        return queryCount("SELECT COUNT(*) FROM table_case");
    }

    public int getNbCampaigns()
    {
        return queryCount("SELECT COUNT(*) FROM table_camp");
    }

    public int getNbSessions()
    {
        return queryCount("SELECT COUNT(*) FROM table_sess");
    }

    public int getNbBugs()
    {
        return queryCount("SELECT COUNT(*) FROM table_def_int");
    }

    /*
     * A folder's category (company): the value of pColumn on the folder or, while it is none (1 or
     * NULL), on the folders above it; null when the folder doesn't exist.
     */
    private static String folderChainValue(String pColumn, String pFolderId)
    {
        String lColumn = identifier(pColumn);
        return queryString("WITH RECURSIVE up (folder_id, folder_id_2, v, depth) AS (SELECT folder_id, folder_id_2, " + lColumn + ", 0 FROM table_folder"
            + " WHERE folder_id = ? UNION ALL SELECT f.folder_id, f.folder_id_2, f." + lColumn + ", up.depth + 1 FROM table_folder f, up"
            + " WHERE f.folder_id = up.folder_id_2 AND (up.v IS NULL OR up.v = 1) AND f.folder_id <> up.folder_id AND up.depth < 100)"
            + " SELECT COALESCE(v, 1) FROM up ORDER BY depth DESC LIMIT 1", pFolderId);
    }

    public String getCategoryIdOfFolder(String pFolderId)
    {
        return folderChainValue("category_id", pFolderId);
    }

    public String getCompanyIdOfFolder(String pFolderId)
    {
        return folderChainValue("company_id", pFolderId);
    }

    /**
     * The tests covering the requirements given, each mapped (Integer test id) to the requirement
     * it covers (CIdDescriptor); a test covering several of them keeps the last.
     */
    public HashMap getIdMap(Vector pRequirementIds)
    {
        HashMap lMap = new HashMap();
        Vector lRows = pRequirementIds == null || pRequirementIds.isEmpty() ? null : queryRows("SELECT test_id, requirement_id FROM table_req_test"
            + " WHERE conn_index = 0 AND requirement_id IN (" + inClause(pRequirementIds.size()) + ") ORDER BY 2, 1", inValues(pRequirementIds));
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            lMap.put(Integer.valueOf((String) lRow.get(0)), new CIdDescriptor(Integer.parseInt((String) lRow.get(1))));
        }
        return lMap;
    }

    /** each test given (Integer) mapped to the tests it depends on (CIdArrayDescriptor of Integer) */
    public HashMap getIdArrayMap(Vector pTestIds)
    {
        HashMap lMap = new HashMap();
        for (int i = 0; pTestIds != null && i < pTestIds.size(); i++) {
            lMap.put(Integer.valueOf("" + pTestIds.get(i)), new com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor(new java.util.ArrayList()));
        }
        Vector lRows = lMap.isEmpty() ? null : queryRows("SELECT test_id, dependsFromTest_id FROM table_test_dependencies WHERE test_id IN ("
            + inClause(pTestIds.size()) + ") ORDER BY 1, 2", inValues(pTestIds));
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            ((com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor) lMap.get(Integer.valueOf((String) lRow.get(0)))).idArray.add(Integer.valueOf((String) lRow.get(1)));
        }
        return lMap;
    }

    /** the name column of a node type's table: its id column with _name for _id (a testcase's is testcase_name) */
    private static String nameColumn(short pType)
    {
        String lIdColumn = NodeInfo2.idColumnName(pType);
        if (pType == 7) {
            return "testcase_name";
        }
        return lIdColumn == null ? null : lIdColumn.substring(0, lIdColumn.length() - 3) + "_name";
    }

    /** the name of the node pId of type pType; "" when there is none */
    public String getNodeName(short pType, int pId)
    {
        String lTable = NodeInfo2.tableName(pType);
        if (lTable == null) {
            return "";
        }
        String lName = queryString("SELECT " + identifier(nameColumn(pType)) + " FROM " + identifier(lTable)
            + " WHERE " + identifier(NodeInfo2.idColumnName(pType)) + " = ?", Integer.valueOf(pId));
        return lName == null ? "" : lName;
    }

    /** text of one column of one row, "" when there is none */
    private static String textValue(String pQuery, Object... pParams)
    {
        String lValue = queryString(pQuery, pParams);
        return lValue == null ? "" : lValue;
    }

    /** the name of a user group */
    public String getUserGroupName(String pUserGroupId)
    {
        return textValue("SELECT usergroup_name FROM table_usergroup WHERE usergroup_id = ?", pUserGroupId);
    }

    /** the name of a user */
    public String getNameById(String pUserId)
    {
        return textValue("SELECT user_name FROM table_user WHERE user_id = ?", pUserId);
    }

    /**
     * The id (as text) of the user a name given in an import names (names compare without case),
     * or the constant "" when no user has it: the caller tests the reference.
     */
    public String resolveUserName(String pName)
    {
        String lId = queryString("SELECT user_id FROM table_user WHERE user_name = ?", pName);
        return lId == null ? "" : lId;
    }

    /** the launcher jar of a category (the third column of the agent/configuration entries) */
    public String getAlias(String pCategoryId)
    {
        return textValue("SELECT category_jarName FROM table_category WHERE category_id = ?", pCategoryId);
    }

    public String getLabelById(String pCategoryId)
    {
        return getAlias(pCategoryId);
    }

    /** the operator (user id) of a schedule */
    public String getScheduleOperator(String pScheduleId)
    {
        return textValue("SELECT user_id FROM table_sch WHERE schedule_id = ?", pScheduleId);
    }

    /** the sut of a schedule */
    public String getScheduleSutId(String pScheduleId)
    {
        return textValue("SELECT sut_id FROM table_sch WHERE schedule_id = ?", pScheduleId);
    }

    /** the parent test of a testcase */
    public String resolveId(String pCaseId)
    {
        return findTestIdByCaseId(pCaseId);
    }

    /**
     * The attachments of one item with data of one revision in one storage (1 database, 2 samba),
     * as <list><object id=".." name=".."/></list>: pTable is the item's table and pPrefix the
     * start of its id column (e.g. "table_folder", "folder").
     */
    public String getFolderValue(String pTable, String pPrefix, String pItemId, String pRevision, String pStorage)
    {
        String lAttach = identifier(pTable + "_attach");
        return queryXml("list", "object", "SELECT DISTINCT a.attachment_id AS id, a.attachment_name AS name FROM " + lAttach + " a, "
            + lAttach + "_data d WHERE d.attachment_id = a.attachment_id AND a." + identifier(pPrefix + "_id")
            + " = ? AND d.revision = ? AND d.storage = ? ORDER BY a.attachment_id", pItemId, pRevision, pStorage);
    }

    /** the sessions of the campaigns, as <list><object id=".." name=".."/></list> */
    public String findSessionsFor(Vector pCampaignIds)
    {
        if (pCampaignIds == null || pCampaignIds.isEmpty()) {
            return "<list></list>";
        }
        StringBuffer lIn = new StringBuffer("?");
        for (int i = 1; i < pCampaignIds.size(); i++) {
            lIn.append(", ?");
        }
        Object[] lIds = new Object[pCampaignIds.size()];
        for (int i = 0; i < lIds.length; i++) {
            lIds[i] = "" + pCampaignIds.get(i);
        }
        return queryXml("list", "object", "SELECT campaign_session_id AS id, campaign_session_name AS name FROM table_sess"
            + " WHERE campaign_id IN (" + lIn + ") ORDER BY campaign_session_id", lIds);
    }

    /*
     * Suts: the version of a sut is the one of its latest revision (table_sut_data row with the
     * highest revision).
     */
    private static final String SUT_NAME_AND_VERSION = " FROM table_sut s, table_sut_data d WHERE d.sut_id = s.sut_id"
        + " AND d.revision = (SELECT MAX(d2.revision) FROM table_sut_data d2 WHERE d2.sut_id = s.sut_id)"
        + " AND s.sut_name = ? AND d.sut_version = ?";

    /** other suts (than pSutId) with this name and version: the name check of the sut details */
    public int countDuplicates(String pName, String pVersion, String pSutId)
    {
        return queryCount("SELECT COUNT(*)" + SUT_NAME_AND_VERSION + " AND s.sut_id <> ?", pName, pVersion, pSutId);
    }

    /** suts with this name and version in the folder pFolderId: the check before moving a sut */
    public int countMatches(String pName, String pVersion, String pFolderId)
    {
        return queryCount("SELECT COUNT(*)" + SUT_NAME_AND_VERSION + " AND s.folder_id = ?", pName, pVersion, pFolderId);
    }

    /** suts with this name and version anywhere */
    public int countSutsByNameAndVersion(String pName, String pVersion)
    {
        return queryCount("SELECT COUNT(*)" + SUT_NAME_AND_VERSION, pName, pVersion);
    }

    /** the id of a sut with this name and version anywhere; -1 when there is none */
    public int findSutIdByNameAndVersion(String pName, String pVersion)
    {
        return queryId("SELECT s.sut_id" + SUT_NAME_AND_VERSION + " ORDER BY s.sut_id", pName, pVersion);
    }

    /** the id of the sut with this name and version in the folder; -1 when there is none */
    public int findSutId(String pName, String pVersion, String pFolderId)
    {
        return queryId("SELECT s.sut_id" + SUT_NAME_AND_VERSION + " AND s.folder_id = ? ORDER BY s.sut_id", pName, pVersion, pFolderId);
    }

    /*
     * Unique names for copies and renamed imports. The names already used under the parent are
     * read once; names compare without case, as the database's collation does.
     */

    /** the lower-case names of the items of pTable under one parent */
    private static Vector namesUnder(String pTable, String pNameColumn, String pParentColumn, int pParentId)
    {
        Vector lNames = queryColumn("SELECT " + identifier(pNameColumn) + " FROM " + identifier(pTable)
            + " WHERE " + identifier(pParentColumn) + " = ?", Integer.valueOf(pParentId));
        Vector lLowerNames = new Vector();
        for (int i = 0; lNames != null && i < lNames.size(); i++) {
            if (lNames.get(i) != null) {
                lLowerNames.add(((String) lNames.get(i)).toLowerCase());
            }
        }
        return lLowerNames;
    }

    /** pFirst when it is free, else the first free pBefore + i + pAfter for i = 2, 3, ... */
    private static String freeName(Vector pTaken, String pFirst, String pBefore, String pAfter)
    {
        if (!pTaken.contains(pFirst.toLowerCase())) {
            return pFirst;
        }
        int i = 2;
        while (pTaken.contains((pBefore + i + pAfter).toLowerCase())) {
            i++;
        }
        return pBefore + i + pAfter;
    }

    /** a name for a copy of pName under the parent: "name (copy)", then "name (copy 2)", ... */
    public static String makeCopyName(String pTable, String pNameColumn, String pParentColumn, String pName, int pParentId)
    {
        Vector lTaken = namesUnder(pTable, pNameColumn, pParentColumn, pParentId);
        return freeName(lTaken, pName + " (copy)", pName + " (copy ", ")");
    }

    /** pName itself when it is free under the parent, else the first free copy name as above */
    public static String makeCopyNameAlt(String pTable, String pNameColumn, String pParentColumn, String pName, int pParentId)
    {
        Vector lTaken = namesUnder(pTable, pNameColumn, pParentColumn, pParentId);
        if (!lTaken.contains(pName.toLowerCase())) {
            return pName;
        }
        return freeName(lTaken, pName + " (copy)", pName + " (copy ", ")");
    }

    /** pName itself when it is free under the parent, else "name (2)", "name (3)", ... */
    public static String makeNewName(String pTable, String pNameColumn, String pParentColumn, String pName, int pParentId)
    {
        return freeName(namesUnder(pTable, pNameColumn, pParentColumn, pParentId), pName, pName + " (", ")");
    }

    /**
     * A name for an attachment of the item pParentId of type pNodeType (its table_xxx_attach
     * table): the original name when it is free, else pPrefix + i + "_" + the original name for
     * the first free i = 2, 3, ...
     */
    public static String generateUniqueNameByType(short pNodeType, String pOriginalName, int pParentId, String pPrefix)
    {
        String lTable = NodeInfo2.tableName(pNodeType);
        String lParentColumn = NodeInfo2.idColumnName(pNodeType);
        if (lTable == null || lParentColumn == null) {
            return pOriginalName;
        }
        Vector lTaken = namesUnder(lTable + "_attach", "attachment_name", lParentColumn, pParentId);
        return freeName(lTaken, pOriginalName, pPrefix, "_" + pOriginalName);
    }

    /*
     * Maps of the rows of a query given by the caller, by function code: 999 maps the first column
     * (an external id) to a CIdDescriptor of the second, 1001 the id in the first column to a
     * CNameDescriptor of the second, 1020 the id in the first column to a CNameAndIdDescriptor of
     * the second (a name) and third (an id). Null on error or for another code.
     */
    private static HashMap descriptorMap(final short pFunction, String pQuery)
    {
        return (HashMap) runSelect(pQuery, null, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                HashMap lMap = new HashMap();
                while (pRs.next()) {
                    switch (pFunction) {
                        case 999:
                            lMap.put(pRs.getString(1), new CIdDescriptor(pRs.getInt(2)));
                            break;
                        case 1001:
                            lMap.put(Integer.valueOf(pRs.getInt(1)), new CNameDescriptor(pRs.getString(2)));
                            break;
                        case 1020:
                            lMap.put(Integer.valueOf(pRs.getInt(1)), new CNameAndIdDescriptor(pRs.getString(2), pRs.getInt(3)));
                            break;
                        default:
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[thread utils  ]  ", "SQL Function Id " + pFunction + " not found !");
                            return null;
                    }
                }
                return lMap;
            }
        });
    }

    public HashMap queryExternalIdMap(short pFunction, String pQuery)
    {
        return descriptorMap(pFunction, pQuery);
    }

    public HashMap queryIdMap(short pFunction, String pQuery)
    {
        return descriptorMap(pFunction, pQuery);
    }

    public HashMap queryLookup(short pFunction, String pQuery)
    {
        return descriptorMap(pFunction, pQuery);
    }

    public HashMap queryMapById(short pFunction, String pQuery)
    {
        return descriptorMap(pFunction, pQuery);
    }

    public HashMap queryMapByStringId(short pFunction, String pQuery)
    {
        return descriptorMap(pFunction, pQuery);
    }

    public HashMap queryMappings(short pFunction, String pQuery)
    {
        return descriptorMap(pFunction, pQuery);
    }

    /**
     * The rows of a query given by the caller (an id and a text, e.g. a last modification date),
     * the id (Integer) mapped to the text; null on error.
     */
    private static HashMap idToTextMap(String pQuery)
    {
        return (HashMap) runSelect(pQuery, null, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                HashMap lMap = new HashMap();
                while (pRs.next()) {
                    lMap.put(Integer.valueOf(pRs.getInt(1)), pRs.getString(2) == null ? "" : pRs.getString(2));
                }
                return lMap;
            }
        });
    }

    public HashMap queryStringMap(String pQuery)
    {
        return idToTextMap(pQuery);
    }

    public HashMap queryIdToStringMap(String pQuery)
    {
        return idToTextMap(pQuery);
    }

    public HashMap queryIntegerToStringMap(String pQuery)
    {
        return idToTextMap(pQuery);
    }

    /** function 770: the first column of the first row of a query given by the caller, "" if none */
    public String queryValue(short pFunction, String pQuery)
    {
        String lValue = pFunction == 770 ? queryString(pQuery) : null;
        return lValue == null ? "" : lValue;
    }

    /** the number of rows a query given by the caller returns; -1 on error */
    public int countQuery(String pQuery)
    {
        Object oCount = runSelect(pQuery, null, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                int lRows = 0;
                while (pRs.next()) {
                    lRows++;
                }
                return Integer.valueOf(lRows);
            }
        });
        return oCount == null ? -1 : ((Integer) oCount).intValue();
    }

    public int countByQuery(String pQuery)
    {
        return countQuery(pQuery);
    }

    /*
     * Changes since a date: the history entries (table_change) of the given subject types written
     * after the date, as text ("0" means nothing changed), "-1" on error.
     */
    private static String changesSince(Vector pTypes, String pDate)
    {
        if (pTypes == null || pTypes.isEmpty()) {
            return "0";
        }
        StringBuffer lQuery = new StringBuffer("SELECT COUNT(*) FROM table_change WHERE date_submitted > ? AND type IN (?");
        Vector lValues = new Vector();
        lValues.add(pDate);
        lValues.add("" + pTypes.get(0));
        for (int i = 1; i < pTypes.size(); i++) {
            lQuery.append(", ?");
            lValues.add("" + pTypes.get(i));
        }
        lQuery.append(")");
        return "" + queryCount(lQuery.toString(), lValues.toArray());
    }

    public String countChangesSince(Vector pTypes, String pDate)
    {
        return changesSince(pTypes, pDate);
    }

    public String countEventsSince(Vector pTypes, String pDate)
    {
        return changesSince(pTypes, pDate);
    }

    public String countModifiedNodes(Vector pTypes, String pDate)
    {
        return changesSince(pTypes, pDate);
    }

    /* link counts, as text */

    /** the specifications linked to the requirement pRequirementId */
    public String countCoveringSpecifications(String pRequirementId)
    {
        return "" + queryCount("SELECT COUNT(*) FROM table_req_spec WHERE requirement_id = ?", pRequirementId);
    }

    public String countLinkedSpecifications(String pRequirementId)
    {
        return "" + queryCount("SELECT COUNT(*) FROM table_req_spec WHERE requirement_id = ?", pRequirementId);
    }

    /** the tests linked to the requirement pRequirementId */
    public String countLinkedTests(String pRequirementId)
    {
        return "" + queryCount("SELECT COUNT(*) FROM table_req_test WHERE requirement_id = ?", pRequirementId);
    }

    /** the requirements linked to the test pTestId */
    public String countLinkedRequirements(String pTestId)
    {
        return "" + queryCount("SELECT COUNT(*) FROM table_req_test WHERE test_id = ?", pTestId);
    }

    /** the number of tests linked to a requirement, as xml: <tests count="n"/> */
    public String countRequirementTests(String pRequirementId)
    {
        return "<tests count=\"" + countLinkedTests(pRequirementId) + "\"/>";
    }

    /** holidays of the country whose dates overlap the period pStartDate - pStopDate */
    public int countOverlappingHolidays(String pCountryId, String pStartDate, String pStopDate)
    {
        return queryCount("SELECT COUNT(*) FROM table_holiday WHERE country_id = ? AND start_date <= ? AND stop_date >= ?",
            pCountryId, pStopDate, pStartDate);
    }

    /*
     * Execution and instance ids, as text: "" when there is none.
     */
    private static String textId(String pQuery, Object... pParams)
    {
        String lId = queryString(pQuery, pParams);
        return lId == null ? "" : lId;
    }

    /** the testcase execution of a session, testcase and instance */
    public String findTestcaseExecId(String pSessionId, String pCaseId, String pInstanceId)
    {
        return textId("SELECT testcase_exec_id FROM table_exec WHERE campaign_session_id = ? AND case_id = ? AND instance_id = ?",
            pSessionId, pCaseId, pInstanceId);
    }

    /** the test execution of a session, test and instance */
    public String findTestExecId(String pSessionId, String pTestId, String pInstanceId)
    {
        return textId("SELECT test_exec_id FROM table_test_exec WHERE campaign_session_id = ? AND test_id = ? AND instance_id = ?",
            pSessionId, pTestId, pInstanceId);
    }

    public String lookupTestExecutionId(String pSessionId, String pTestId, String pInstanceId)
    {
        return findTestExecId(pSessionId, pTestId, pInstanceId);
    }

    /** the latest execution of the testcase pCaseId (of the test pTestId) in the session pSessionId */
    public String findExecutionId(String pTestId, String pSessionId, String pCaseId)
    {
        return textId("SELECT e.testcase_exec_id FROM table_exec e, table_case c WHERE e.case_id = c.case_id"
            + " AND c.test_id = ? AND e.campaign_session_id = ? AND e.case_id = ? ORDER BY e.testcase_exec_id DESC",
            pTestId, pSessionId, pCaseId);
    }

    /** the instance of a session on one agent with one instance index */
    public String findInstanceId(String pSessionId, String pAgentId, String pInstanceIndex)
    {
        return textId("SELECT instance_id FROM table_instance WHERE campaign_session_id = ? AND agent_id = ? AND instance_index = ?",
            pSessionId, pAgentId, pInstanceIndex);
    }

    /** the first instance of a session, on any agent */
    public String findSessionInstanceId(String pSessionId)
    {
        return textId("SELECT instance_id FROM table_instance WHERE campaign_session_id = ? ORDER BY instance_id", pSessionId);
    }

    public String findInstanceIdForSession(String pSessionId)
    {
        return findSessionInstanceId(pSessionId);
    }

    /** the test of the testcase pCaseId */
    public String findTestIdByCaseId(String pCaseId)
    {
        return textId("SELECT test_id FROM table_case WHERE case_id = ?", pCaseId);
    }

    /** the id column of each table asked so far */
    private static final Hashtable ID_COLUMNS = new Hashtable();

    /**
     * The id column of a table: its first column (the schema puts each table's key first). Read
     * once from the table's metadata; null if the table can't be read.
     */
    private static String idColumn(String pTable)
    {
        String lTable = identifier(pTable);
        String lColumn = (String) ID_COLUMNS.get(lTable);
        if (lColumn == null) {
            lColumn = (String) runSelect("SELECT * FROM " + lTable + " WHERE 1 = 0", null, new RowReader() {
                public Object read(ResultSet pRs) throws SQLException
                {
                    return pRs.getMetaData().getColumnName(1);
                }
            });
            if (lColumn != null) {
                ID_COLUMNS.put(lTable, lColumn);
            }
        }
        return lColumn;
    }

    /**
     * " WHERE c1 = ? AND c2 = ? ..." for column/value pairs given one after the other, the values
     * added to pValues in order; a column written "!name" must differ from its value instead.
     */
    private static String wherePairs(String[] pPairs, Vector pValues)
    {
        StringBuffer lWhere = new StringBuffer();
        for (int i = 0; i + 1 < pPairs.length; i += 2) {
            boolean lDiffers = pPairs[i] != null && pPairs[i].startsWith("!");
            lWhere.append(i == 0 ? " WHERE " : " AND ");
            lWhere.append(identifier(lDiffers ? pPairs[i].substring(1) : pPairs[i]) + (lDiffers ? " <> ?" : " = ?"));
            pValues.add(pPairs[i + 1]);
        }
        return lWhere.toString();
    }

    /** the number of rows of pTable matching the column/value pairs (see wherePairs); -1 on error */
    private static int countRowsMatching(String pTable, String... pPairs)
    {
        Vector lValues = new Vector();
        String lQuery = "SELECT COUNT(*) FROM " + identifier(pTable) + wherePairs(pPairs, lValues);
        return queryCount(lQuery, lValues.toArray());
    }

    /**
     * countRowsMatching for the name checks of the create and edit panels: when the last of several pairs
     * is on the table's id column, it is the item being edited, and that row is left out.
     */
    private static int countOthers(String pTable, String... pPairs)
    {
        int n = pPairs.length;
        if (n >= 4 && pPairs[n - 2] != null && pPairs[n - 2].equalsIgnoreCase(idColumn(pTable))) {
            String[] lPairs = pPairs.clone();
            lPairs[n - 2] = "!" + lPairs[n - 2];
            return countRowsMatching(pTable, lPairs);
        }
        return countRowsMatching(pTable, pPairs);
    }

    /** the id of the first row of pTable matching the column/value pairs; -1 when there is none */
    private static int firstIdMatching(String pTable, String... pPairs)
    {
        String lIdColumn = idColumn(pTable);
        if (lIdColumn == null) {
            return -1;
        }
        Vector lValues = new Vector();
        String lQuery = "SELECT " + lIdColumn + " FROM " + identifier(pTable) + wherePairs(pPairs, lValues) + " ORDER BY " + lIdColumn;
        return queryId(lQuery, lValues.toArray());
    }

    /*
     * Name and value checks. Each takes a table, then column/value pairs (one, two or three); the
     * count is of the rows with all these values, except that a last pair on the table's id column
     * after others leaves that item out (an edited item doesn't clash with itself).
     */

    public int countRows(String pTable, String... pPairs)
    {
        return countOthers(pTable, pPairs);
    }

    public int countByName(String pTable, String... pPairs)
    {
        return countOthers(pTable, pPairs);
    }

    public int countByNameAndSourceType(String pTable, String pNameColumn, String pName, String pTypeColumn, String pType)
    {
        return countRowsMatching(pTable, pNameColumn, pName, pTypeColumn, pType);
    }

    public int countByNameInProject(String pTable, String pNameColumn, String pName, String pProjectColumn, String pProjectId)
    {
        return countRowsMatching(pTable, pNameColumn, pName, pProjectColumn, pProjectId);
    }

    public int countByTwoColumns(String pTable, String pColumn1, String pValue1, String pColumn2, String pValue2)
    {
        return countRowsMatching(pTable, pColumn1, pValue1, pColumn2, pValue2);
    }

    public int countByThreeColumns(String pTable, String pColumn1, String pValue1, String pColumn2, String pValue2, String pColumn3, String pValue3)
    {
        return countOthers(pTable, pColumn1, pValue1, pColumn2, pValue2, pColumn3, pValue3);
    }

    public int countByFields(String pTable, String... pPairs)
    {
        return countOthers(pTable, pPairs);
    }

    public int countByValue(String pTable, String pColumn, String pValue)
    {
        return countRowsMatching(pTable, pColumn, pValue);
    }

    /**
     * Other rows with these values (table, pairs, and last the id column and id of the item
     * itself). The three-string form is the sut check, see below.
     */
    public int countDuplicates(String pTable, String... pPairs)
    {
        return countOthers(pTable, pPairs);
    }

    /** countDuplicates with a scope pair more (a folder's company, project or category) */
    public int countDuplicatesInScope(String pTable, String... pPairs)
    {
        return countOthers(pTable, pPairs);
    }

    public int countExisting(String pTable, String... pPairs)
    {
        return countOthers(pTable, pPairs);
    }

    public int countFilterTreeRows(String pTable, String pNameColumn, String pName, String pTypeColumn, String pType)
    {
        return countRowsMatching(pTable, pNameColumn, pName, pTypeColumn, pType);
    }

    public int countItems(String pTable, String... pPairs)
    {
        return countOthers(pTable, pPairs);
    }

    public int countItemsByName(String pTable, String... pPairs)
    {
        return countOthers(pTable, pPairs);
    }

    public int countItemsByNameAndScope(String pTable, String... pPairs)
    {
        return countOthers(pTable, pPairs);
    }

    public int countItemsNamed(String pTable, String... pPairs)
    {
        return countOthers(pTable, pPairs);
    }

    public int countItemsWithName(String pTable, String... pPairs)
    {
        return countOthers(pTable, pPairs);
    }

    public int countItemsWithValue(String pTable, String... pPairs)
    {
        return countOthers(pTable, pPairs);
    }

    /** The three-string form is the sut check, see below. */
    public int countMatches(String pTable, String... pPairs)
    {
        return countOthers(pTable, pPairs);
    }

    public int countMatching(String pTable, String... pPairs)
    {
        return countOthers(pTable, pPairs);
    }

    public int countMatchingRows(String pTable, String... pPairs)
    {
        return countOthers(pTable, pPairs);
    }

    public int countRecords(String pTable, String... pPairs)
    {
        return countOthers(pTable, pPairs);
    }

    public int countRecordsWithValue(String pTable, String... pPairs)
    {
        return countOthers(pTable, pPairs);
    }

    public int countWhere(String pTable, String... pPairs)
    {
        return countOthers(pTable, pPairs);
    }

    public int countWhereKey(String pTable, String... pPairs)
    {
        return countOthers(pTable, pPairs);
    }

    public int countWhereTwo(String pTable, String... pPairs)
    {
        return countOthers(pTable, pPairs);
    }

    /* the rows other than the one whose id is given last */

    public int countByNameExcludingId(String pTable, String pNameColumn, String pName, String pIdColumn, String pId)
    {
        return countRowsMatching(pTable, pNameColumn, pName, "!" + pIdColumn, pId);
    }

    public int countByTwoColumnsExcludingId(String pTable, String pColumn1, String pValue1, String pColumn2, String pValue2, String pIdColumn, String pId)
    {
        return countRowsMatching(pTable, pColumn1, pValue1, pColumn2, pValue2, "!" + pIdColumn, pId);
    }

    public int countOtherItems(String pTable, String pNameColumn, String pName, String pIdColumn, String pId)
    {
        return countRowsMatching(pTable, pNameColumn, pName, "!" + pIdColumn, pId);
    }

    public int countOtherItemsWithName(String pTable, String pNameColumn, String pName, String pIdColumn, String pId)
    {
        return countRowsMatching(pTable, pNameColumn, pName, "!" + pIdColumn, pId);
    }

    public int countOtherItemsWithValue(String pTable, String... pPairs)
    {
        pPairs = pPairs.clone();
        pPairs[pPairs.length - 2] = "!" + pPairs[pPairs.length - 2];
        return countRowsMatching(pTable, pPairs);
    }

    public int countOthersByName(String pTable, String pNameColumn, String pName, String pIdColumn, String pId)
    {
        return countRowsMatching(pTable, pNameColumn, pName, "!" + pIdColumn, pId);
    }

    public int countRowsExcluding(String pTable, String pColumn1, String pValue1, String pColumn2, String pValue2, String pIdColumn, String pId)
    {
        return countRowsMatching(pTable, pColumn1, pValue1, pColumn2, pValue2, "!" + pIdColumn, pId);
    }

    public int countRowsExcludingId(String pTable, String pNameColumn, String pName, String pIdColumn, String pId)
    {
        return countRowsMatching(pTable, pNameColumn, pName, "!" + pIdColumn, pId);
    }

    /*
     * Id lookups: the id of the first row of the table with all these values (one, two or three
     * column/value pairs), -1 when there is none.
     */

    public int findIdByName(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findId(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findIdByTwoColumns(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findIdByThreeColumns(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findIdByFields(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findIdByField(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findIdByColumn(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findIdByNameAndFolder(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findIdByNameAndParent(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findIdByNameInFolder(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findIdByNameInParent(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findIdByNameInParentAndCompany(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findIdWhere(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findIdWhereTwo(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findIdWhereThree(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findRecordId(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findExistingId(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findChildId(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findNodeId(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findFolderId(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findFolderIdByName(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findCategoryId(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findDefinitionId(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findRequirementId(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int findSpecificationId(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int getIdByName(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int getIdByValue(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int getIdByNameAndField(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int getIdByNameAndFields(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int getIdByTwoFields(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int getIdByTwoValues(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    public int getIdByThreeValues(String pTable, String... pPairs)
    {
        return firstIdMatching(pTable, pPairs);
    }

    /**
     * The values come as sql literals, quoted and escaped by the caller (CTextUtils
     * .escapeStringForDatabase); they are turned back into plain values and bound.
     */
    public int findIdByColumns(String pTable, String... pPairs)
    {
        pPairs = pPairs.clone();
        for (int i = 1; i < pPairs.length; i += 2) {
            String lValue = pPairs[i];
            if (lValue != null && lValue.length() >= 2 && lValue.startsWith("'") && lValue.endsWith("'")) {
                pPairs[i] = lValue.substring(1, lValue.length() - 1).replace("''", "'").replace("\\\\", "\\");
            }
        }
        return firstIdMatching(pTable, pPairs);
    }

    // ===== area: trees =====

    /** an asset's form at a time tag (the asset details panel) */
    public org.w3c.dom.Node getAssetNode(String pAssetId, CLocalization pLocalization, String pTimetagId)
    {
        return getObjectDetails(pAssetId, pLocalization, pTimetagId);
    }

    /** the details form (1 name, 2 description) of the folder holding a document (node type 30: a folder attachment) */
    public org.w3c.dom.Node getFolderNode(String pNodeType, String pDocumentId, CLocalization pLocalization)
    {
        if (!"30".equals(pNodeType)) {
            return null;
        }
        String lFolderId = queryString("SELECT folder_id FROM table_folder_attach WHERE attachment_id = ?", pDocumentId);
        return lFolderId == null ? null : firstNode(getFolderXml(lFolderId, pLocalization));
    }

    /* campaign results trees: the executions of a campaign's tests (testcases) in its sessions (see testExecutions) */

    public String getTestsTreeXml(String pCampaignId)
    {
        return testExecutions("SELECT test_id FROM table_test_camp WHERE campaign_id = ?", "SELECT campaign_session_id FROM table_sess WHERE campaign_id = ?",
            "1=1", pCampaignId, pCampaignId);
    }

    public String getTestcasesTreeXml(String pCampaignId)
    {
        return testcaseExecutions("SELECT c.case_id FROM table_case c, table_test_camp l WHERE c.test_id = l.test_id AND l.campaign_id = ?",
            "SELECT campaign_session_id FROM table_sess WHERE campaign_id = ?", "1=1", pCampaignId, pCampaignId);
    }

    /** the testcase results of the tests of a category in a session on an agent instance newer than the cursor */
    public ItemBatch getItemBatchByCategory(String pSessionId, String pCategoryId, String pAgentId, String pInstanceIndex, String pCursor)
    {
        return resultBatch(TEST_CATEGORIES + "SELECT e.timestamp, e.testcase_exec_result FROM table_exec e, table_case c, tc WHERE c.case_id = e.case_id"
            + " AND tc.test_id = c.test_id AND tc.category_id = ? AND e.instance_id IN (SELECT n.instance_id" + CATEGORY_INSTANCE + ") AND e.timestamp > ?"
            + " ORDER BY e.timestamp", pCategoryId, pSessionId, pAgentId, pInstanceIndex, cursorValue(pCursor));
    }

    /** the test statuses of the tests of a category in a session on an agent instance newer than the cursor */
    public ItemBatch getItemBatchByCategorySince(String pSessionId, String pCategoryId, String pAgentId, String pInstanceIndex, String pCursor)
    {
        return resultBatch(TEST_CATEGORIES + "SELECT e.timestamp, e.test_exec_result FROM table_test_exec e, tc WHERE tc.test_id = e.test_id"
            + " AND tc.category_id = ? AND e.instance_id IN (SELECT n.instance_id" + CATEGORY_INSTANCE + ") AND e.timestamp > ? ORDER BY e.timestamp",
            pCategoryId, pSessionId, pAgentId, pInstanceIndex, cursorValue(pCursor));
    }

    /**
     * The values a monitor stored (table_monitored_results) newer than the cursor, oldest first, as
     * KeyedDescriptor (time, class, subclass, value); the sequence is the newest time (the cursor
     * when there is none). Null on error.
     */
    public SequencedItems getSequencedItems(String pMonitorId, String pCursor)
    {
        Long lCursor = cursorValue(pCursor);
        Vector lRows = queryRows("SELECT timestamp, class, subclass, value FROM table_monitored_results WHERE monitor_id = ? AND timestamp > ?"
            + " ORDER BY timestamp", pMonitorId, lCursor);
        if (lRows == null) {
            return null;
        }
        java.util.ArrayList lItems = new java.util.ArrayList();
        long lLast = lCursor.longValue();
        for (int i = 0; i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            lLast = lRow.get(0) == null ? lLast : Long.parseLong((String) lRow.get(0));
            int lValue = lRow.get(3) == null ? 0 : (int) Double.parseDouble((String) lRow.get(3));
            lItems.add(new KeyedDescriptor(lLast, (String) lRow.get(1), (String) lRow.get(2), lValue));
        }
        return new SequencedItems(lItems, lLast);
    }
    /*
     * The folders enclosing a folder in a report: pPrefix gets the opening <folder id name> of
     * each folder from the first one under the root folder pRootId down to the parent of pFolderId,
     * pSuffix their closing tags, innermost first. pNames maps Integer folder id to a CNameDescriptor
     * (loadMap 1001), pParents to a CIdDescriptor of its parent (loadMap 1000).
     */
    private static void appendEnclosingFolders(HashMap pNames, HashMap pParents, StringBuffer pPrefix, StringBuffer pSuffix, int pFolderId, int pRootId)
    {
        Vector lChain = new Vector();
        Object lParent = pParents.get(Integer.valueOf(pFolderId));
        while (lParent != null && lChain.size() < 1000) {
            int lId = ((CIdDescriptor) lParent).id;
            if (lId == pRootId || lId <= 0 || lId == pFolderId || lChain.contains(Integer.valueOf(lId))) {
                break;
            }
            lChain.add(0, Integer.valueOf(lId));
            lParent = pParents.get(Integer.valueOf(lId));
        }
        for (int i = 0; i < lChain.size(); i++) {
            CNameDescriptor lName = (CNameDescriptor) pNames.get(lChain.get(i));
            pPrefix.append("<folder id=\"" + lChain.get(i) + "\" name=\"" + CTextUtils.escapeAttributeString(lName == null ? "" : lName.name) + "\">");
            pSuffix.append("</folder>");
        }
    }

    public void buildEnclosingFolders(HashMap pNames, HashMap pParents, StringBuffer pPrefix, StringBuffer pSuffix, int pFolderId, int pRootId)
    {
        appendEnclosingFolders(pNames, pParents, pPrefix, pSuffix, pFolderId, pRootId);
    }

    /** the dependencies between tests, as the links (typeFrom idFrom typeTo idTo) of the test plan report */
    public String getLinksXml()
    {
        return getDependencyLinksXml();
    }

    /*
     * REST trees of a domain: the root folder pRootId (named pRootName) with its folders at any
     * depth and their items: <tree><folder id name><folder ...>...<pItem id name/>...</folder></tree>.
     * pItemQuery selects (folder_id, id, name) of every item of the domain.
     */
    private static String domainTreeXml(String pRootId, String pRootName, String pItem, String pItemQuery)
    {
        Vector lFolders = queryRows("WITH RECURSIVE f (folder_id, folder_id_2, folder_name) AS (SELECT folder_id, folder_id_2, folder_name FROM table_folder"
            + " WHERE folder_id_2 = ? AND folder_id <> folder_id_2 UNION SELECT c.folder_id, c.folder_id_2, c.folder_name FROM table_folder c, f"
            + " WHERE c.folder_id_2 = f.folder_id AND c.folder_id <> c.folder_id_2) SELECT folder_id_2, folder_id, folder_name FROM f ORDER BY folder_name", pRootId);
        Vector lItems = queryRows(pItemQuery);
        if (lFolders == null || lItems == null) {
            return null;
        }
        StringBuffer lXml = new StringBuffer("<tree>");
        appendTreeFolder(lXml, pRootId, pRootName, groupRows(lFolders), groupRows(lItems), pItem, 0);
        return lXml.append("</tree>").toString();
    }

    /** rows (key, ...) grouped by key: key -> Vector of rows, in row order */
    private static HashMap groupRows(Vector pRows)
    {
        HashMap lGroups = new HashMap();
        for (int i = 0; i < pRows.size(); i++) {
            Vector lRow = (Vector) pRows.get(i);
            if (lGroups.get(lRow.get(0)) == null) {
                lGroups.put(lRow.get(0), new Vector());
            }
            ((Vector) lGroups.get(lRow.get(0))).add(lRow);
        }
        return lGroups;
    }

    private static void appendTreeFolder(StringBuffer pXml, String pId, String pName, HashMap pFolders, HashMap pItems, String pItem, int pDepth)
    {
        pXml.append("<folder id=\"" + pId + "\" name=\"" + CTextUtils.escapeAttributeString(pName == null ? "" : pName) + "\">");
        Vector lFolders = (Vector) pFolders.get(pId);
        for (int i = 0; lFolders != null && pDepth < 100 && i < lFolders.size(); i++) {
            Vector lFolder = (Vector) lFolders.get(i);
            appendTreeFolder(pXml, (String) lFolder.get(1), (String) lFolder.get(2), pFolders, pItems, pItem, pDepth + 1);
        }
        Vector lItems = (Vector) pItems.get(pId);
        for (int i = 0; lItems != null && i < lItems.size(); i++) {
            Vector lRow = (Vector) lItems.get(i);
            pXml.append("<" + pItem + " id=\"" + lRow.get(1) + "\" name=\"" + CTextUtils.escapeAttributeString(lRow.get(2) == null ? "" : (String) lRow.get(2))
                + "\"/>");
        }
        pXml.append("</folder>");
    }

    /** the name of a root folder in the user's language */
    private static String rootName(CLocalization pLocalization, String pTerm)
    {
        return pLocalization == null ? pTerm : pLocalization.getTerm(pTerm);
    }

    /** the tests tree (root folder 5) */
    public String getLocalizedTestTree(CLocalization pLocalization)
    {
        return domainTreeXml("5", rootName(pLocalization, "element.Tests"), "test", "SELECT folder_id, test_id, test_name FROM table_test ORDER BY test_name");
    }

    /** the specifications tree (root folder 4), as a node */
    public org.w3c.dom.Node getSpecificationRoot(CLocalization pLocalization)
    {
        return firstNode(domainTreeXml("4", rootName(pLocalization, "element.Specifications"), "specification",
            "SELECT folder_id, specification_id, specification_name FROM table_spec ORDER BY specification_name"));
    }

    /** the SQL reports tree (root folder 12) */
    public String getTreeXml(CLocalization pLocalization)
    {
        return domainTreeXml("12", rootName(pLocalization, "element.Sql_reports"), "sqlreport",
            "SELECT folder_id, sqlreport_id, sqlreport_name FROM table_sqlreport ORDER BY sqlreport_name");
    }

    /** the assets tree (root folder 13) */
    public String getAssetTreeNode(CLocalization pLocalization)
    {
        return domainTreeXml("13", rootName(pLocalization, "element.Assets"), "asset", "SELECT folder_id, asset_id, asset_name FROM table_asset ORDER BY asset_name");
    }

    /** the assets tree as the REST answer (json) */
    public String getAssetTree(javax.servlet.http.HttpSession pSession)
    {
        return CConversionUtils.xmlToJson(getAssetTreeNode((CLocalization) pSession.getAttribute("localization")));
    }

    /** a test and its testcases in their order: <tree><test id name><testcase id name index/>...</test></tree> */
    public String getTestcaseTree(String pTestId, CLocalization pLocalization)
    {
        return testWithTestcases(pTestId, "0");
    }

    /** a test and its instances of reusable testcases: <tree><test id name><testcase id name index rcaseId/>...</test></tree> */
    public String getReusableTestcaseTree(String pTestId, CLocalization pLocalization)
    {
        return testWithTestcases(pTestId, "1");
    }

    private static String testWithTestcases(String pTestId, String pReusable)
    {
        String lTest = queryXml(null, "test", "SELECT test_id AS id, test_name AS name FROM table_test WHERE test_id = ?", pTestId);
        String lCases = queryXml(null, "testcase", "SELECT c.case_id AS id, COALESCE(r.rcase_name, c.testcase_name) AS name, c.testcase_index AS `index`,"
            + " c.rcase_id AS rcaseId FROM table_case c LEFT JOIN table_rcase r ON r.rcase_id = c.rcase_id AND c.reusable = 1"
            + " WHERE c.test_id = ? AND COALESCE(c.reusable, 0) = ? ORDER BY c.testcase_index", pTestId, pReusable);
        if (lTest == null || lCases == null || lTest.length() == 0) {
            return null;
        }
        return "<tree>" + lTest.substring(0, lTest.length() - 2) + ">" + lCases + "</test></tree>";
    }

    /*
     * The tree a node belongs to: the root folder (1 users ... 13 assets) above the node's folder
     * (the node itself for a folder, node type 3); "" when it is unknown.
     */
    public String getTreeType(short pNodeType, int pNodeId)
    {
        String lFolderId = pNodeType == 3 ? "" + pNodeId : getFolderIdOfNode(pNodeType, pNodeId);
        if (lFolderId == null || lFolderId.length() == 0) {
            return "";
        }
        return textValue("WITH RECURSIVE up (folder_id, folder_id_2, depth) AS (SELECT folder_id, folder_id_2, 0 FROM table_folder WHERE folder_id = ?"
            + " UNION ALL SELECT f.folder_id, f.folder_id_2, up.depth + 1 FROM table_folder f, up WHERE f.folder_id = up.folder_id_2"
            + " AND f.folder_id <> up.folder_id AND up.depth < 100) SELECT folder_id FROM up ORDER BY depth DESC LIMIT 1", lFolderId);
    }

    /** the tables of the node types kept in folders, and their id columns */
    private static final String[][] FOLDER_ITEM_TABLES = {
        {"4", "table_req_int", "requirement_id"}, {"5", "table_spec", "specification_id"}, {"6", "table_test", "test_id"},
        {"8", "table_camp", "campaign_id"}, {"10", "table_def_int", "defect_id"}, {"11", "table_sut", "sut_id"}, {"35", "table_expl", "expl_id"},
        {"37", "table_asset", "asset_id"}, {"38", "table_rcase", "rcase_id"}};

    /** the folder of a node kept in a folder, null for another type */
    private static String getFolderIdOfNode(short pNodeType, int pNodeId)
    {
        for (int i = 0; i < FOLDER_ITEM_TABLES.length; i++) {
            if (FOLDER_ITEM_TABLES[i][0].equals("" + pNodeType)) {
                return textValue("SELECT folder_id FROM " + identifier(FOLDER_ITEM_TABLES[i][1]) + " WHERE " + identifier(FOLDER_ITEM_TABLES[i][2]) + " = ?",
                    Integer.valueOf(pNodeId));
            }
        }
        return null;
    }

    /** the leaves under a specification (pType 5): its linked tests, as <list><object type="test" id name/></list> */
    public org.w3c.dom.Node getLeaves(String pType, String pSpecificationId, CLocalization pLocalization)
    {
        return formNode(objectList("SELECT 'test' AS type, t.test_id AS id, t.test_name AS name FROM table_spec_test l, table_test t"
            + " WHERE t.test_id = l.test_id AND l.specification_id = ? ORDER BY t.test_name", pSpecificationId));
    }

    /** the asset rule of the last revision of a test (kept in its next revision); null when it has none */
    public String getLastRevisionAssetRule(String pTestId)
    {
        return queryString("SELECT asset_rule FROM table_test_data WHERE test_id = ? ORDER BY revision DESC LIMIT 1", pTestId);
    }

    /** the campaign (type 8) of a campaign session (type 9) */
    public String getLinkedType8Id(String pSessionId)
    {
        return textValue("SELECT campaign_id FROM table_sess WHERE campaign_session_id = ?", pSessionId);
    }

    /**
     * A SUT as read by the copy, in the order createSutData takes them: 2 version, 7 start date,
     * 8 stop date, 4 description, 5 introduction, 6 conclusion (the last three as text). Null
     * when the SUT does not exist.
     */
    public org.w3c.dom.Node getSutFormNode(String pSutId, boolean pLocked, CLocalization pLocalization, String pTag)
    {
        if (queryString("SELECT sut_name FROM table_sut WHERE sut_id = ?", pSutId) == null) {
            return null;
        }
        Hashtable lData = currentData("SELECT d.sut_version, DATE_FORMAT(d.start_date, '%Y-%m-%d %H:%i:%s') AS start_date,"
            + " DATE_FORMAT(d.stop_date, '%Y-%m-%d %H:%i:%s') AS stop_date, d.sut_description, d.introduction, d.conclusion"
            + " FROM table_sut_data d WHERE d.sut_id = ?", "table_sut_data", pSutId, pTag);
        return formNode("<form>" + valueItem("2", lData.get("sut_version")) + valueItem("7", lData.get("start_date"))
            + valueItem("8", lData.get("stop_date")) + textItem("4", lData.get("sut_description"))
            + textItem("5", lData.get("introduction")) + textItem("6", lData.get("conclusion")) + "</form>");
    }

    /**
     * A specification as read by the copy, in the order insertSpecificationContent takes them: 1 formal,
     * 3 description (text), 5 priority, 4 status. Null when the specification does not exist.
     */
    public org.w3c.dom.Node createFormNode(String pSpecificationId, boolean pLocked, CLocalization pLocalization, String pTag)
    {
        if (queryString("SELECT specification_name FROM table_spec WHERE specification_id = ?", pSpecificationId) == null) {
            return null;
        }
        Hashtable lData = currentData("SELECT d.specification_isFormal, d.specification_description, d.priority, d.status"
            + " FROM table_spec_data d WHERE d.specification_id = ?", "table_spec_data", pSpecificationId, pTag);
        return formNode("<form>" + valueItem("1", lData.get("specification_isformal")) + textItem("3", lData.get("specification_description"))
            + valueItem("5", lData.get("priority")) + valueItem("4", lData.get("status")) + "</form>");
    }

    // ----- item values as forms (read when an item is copied or imported) -----

    /** <formItem id=".." value=".."/> */
    private static String valueItem(String pId, Object pValue)
    {
        return "<formItem id=\"" + pId + "\" value=\"" + CTextUtils.escapeAttributeString(pValue == null ? "" : "" + pValue) + "\"/>";
    }

    /** <formItem id="..">text</formItem>: the text is the item's first child */
    private static String textItem(String pId, Object pText)
    {
        return "<formItem id=\"" + pId + "\"><![CDATA[" + CTextUtils.escapeStringForCDATA(pText == null ? "" : "" + pText) + "]]></formItem>";
    }

    /** the form element of a form text */
    private static org.w3c.dom.Node formNode(String pXml)
    {
        return CXmlDocumentFactory.createXMLDoc(pXml).getFirstChild();
    }

    /**
     * The content row of an item for a time tag (pTag, when a number) or its last revision:
     * pQuery selects the data columns, "d" being the data table, and ends with the item's WHERE
     * condition (one parameter, pId).
     */
    private static Hashtable currentData(String pQuery, String pDataTable, String pId, String pTag)
    {
        try {
            Integer lTag = Integer.valueOf(pTag.trim());
            Hashtable lRecord = queryRecord(pQuery + " AND EXISTS (SELECT 1 FROM " + identifier(pDataTable + "_tag")
                + " g WHERE g.data_id = d.data_id AND g.tag_id = ?)", pId, lTag);
            if (lRecord != null && !lRecord.isEmpty()) {
                return lRecord;
            }
        } catch (RuntimeException e) {
            // no time tag given: the last revision
        }
        Hashtable lRecord = queryRecord(pQuery + " ORDER BY d.revision DESC LIMIT 1", pId);
        return lRecord == null ? new Hashtable() : lRecord;
    }

    /**
     * A testcase as read by the copy: 1 index, 2 name, 3 ready for automated run, 8 ready for
     * manual run, 6 description (text), 7 additional info. Null when the testcase does not exist.
     */
    public org.w3c.dom.Node getXmlNode(String pCaseId, boolean pLocked, CLocalization pLocalization, String pTag)
    {
        Hashtable lCase = queryRecord("SELECT testcase_index, testcase_name, testcase_dev_completed, testcase_auth_completed" + CASE_BY_ID, pCaseId);
        if (lCase == null || lCase.isEmpty()) {
            return null;
        }
        Hashtable lData = currentData("SELECT d.testcase_description, d.additional_info FROM table_case_data d, table_case_case_data l"
            + " WHERE l.data_id = d.data_id AND l.case_id = ?", "table_case_data", pCaseId, pTag);
        return formNode("<form>" + valueItem("1", lCase.get("testcase_index")) + valueItem("2", lCase.get("testcase_name"))
            + valueItem("3", lCase.get("testcase_dev_completed")) + valueItem("8", lCase.get("testcase_auth_completed"))
            + textItem("6", lData.get("testcase_description")) + valueItem("7", lData.get("additional_info")) + "</form>");
    }

    /** a testcase pointing to reusable content, as read by the copy (see getXmlNode) */
    public org.w3c.dom.Node getCaseLinkedNode(String pCaseId, String pDataId, boolean pLocked, CLocalization pLocalization, String pTag)
    {
        return getXmlNode(pCaseId, pLocked, pLocalization, pTag);
    }

    /**
     * A reusable testcase: 2 name, 3 ready for automated run, 8 ready for manual run, 6
     * description (text), 7 additional info. Null when it does not exist.
     */
    public org.w3c.dom.Node getReusableTestcaseNode(String pRCaseId, boolean pLocked, CLocalization pLocalization, String pTag)
    {
        Hashtable lCase = queryRecord("SELECT rcase_name, rcase_dev_completed, rcase_auth_completed FROM table_rcase WHERE rcase_id = ?", pRCaseId);
        if (lCase == null || lCase.isEmpty()) {
            return null;
        }
        Hashtable lData = currentData("SELECT d.testcase_description, d.additional_info FROM table_rcase_data d, table_rcase_rcase_data l"
            + " WHERE l.data_id = d.data_id AND l.rcase_id = ?", "table_rcase_data", pRCaseId, pTag);
        return formNode("<form>" + valueItem("2", lCase.get("rcase_name")) + valueItem("3", lCase.get("rcase_dev_completed"))
            + valueItem("8", lCase.get("rcase_auth_completed")) + textItem("6", lData.get("testcase_description"))
            + valueItem("7", lData.get("additional_info")) + "</form>");
    }

    /** the reusable testcase read by the test import (see getReusableTestcaseNode), last revision */
    public org.w3c.dom.Node buildReusableTestcaseNode(String pRCaseId, boolean pLocked, CLocalization pLocalization, String pLanguage)
    {
        return getReusableTestcaseNode(pRCaseId, pLocked, pLocalization, null);
    }

    /**
     * A test as read by the copy, in the order insertTestContent takes them: 10 status, 11
     * executability, 13 type, 2 priority, 3 canonical path, 6 estimated time (duration text),
     * 7 additional info, 30 gherkin enabled, 31 gherkin template. Null when the test does not exist.
     */
    public org.w3c.dom.Node getTestNode(String pTestId, boolean pLocked, CLocalization pLocalization, String pTag)
    {
        String lTime = queryString("SELECT COALESCE(test_estimatedTime, 0)" + TEST_BY_ID, pTestId);
        if (lTime == null) {
            return null;
        }
        Hashtable lData = currentData("SELECT d.status, d.executability, d.test_type_id, d.test_priority, d.test_canonicalPath, d.additional_info,"
            + " d.gherkin_enabled, d.gherkin_template FROM table_test_data d WHERE d.test_id = ?", "table_test_data", pTestId, pTag);
        return formNode("<form>" + valueItem("10", lData.get("status")) + valueItem("11", lData.get("executability"))
            + valueItem("13", lData.get("test_type_id")) + valueItem("2", lData.get("test_priority"))
            + valueItem("3", lData.get("test_canonicalpath")) + valueItem("6", CCalendarUtils.millisTimeToDurationString(Long.parseLong(lTime)))
            + valueItem("7", lData.get("additional_info")) + valueItem("30", lData.get("gherkin_enabled"))
            + valueItem("31", lData.get("gherkin_template")) + "</form>");
    }

    /** the texts of a test as read by the copy: 1 prerequisites, 2 description */
    public org.w3c.dom.Node getTestDataNode(String pTestId, boolean pLocked, CLocalization pLocalization, String pTag)
    {
        Hashtable lData = currentData("SELECT d.test_prerequisites, d.test_description FROM table_test_data d WHERE d.test_id = ?",
            "table_test_data", pTestId, pTag);
        return formNode("<form>" + textItem("1", lData.get("test_prerequisites")) + textItem("2", lData.get("test_description")) + "</form>");
    }

    /** the requirements (connector pConn) linked to a SUT, as <list><object id/></list> */
    public String getRelatedXml(int pConn, String pSutId)
    {
        Vector lIds = new Vector();
        lIds.add(pSutId);
        return linkedIds("table_sut_req", "sut_id", "requirement_id", Integer.valueOf(pConn), lIds, null);
    }

    /** the requirements linked with the requirements given, in either direction, as <list><object id/></list> */
    public String getRelatedRequirements(int pConn, Vector pRequirementIds, String pTag)
    {
        if (pRequirementIds == null || pRequirementIds.isEmpty()) {
            return "<list>\n</list>\n";
        }
        String lIn = inClause(pRequirementIds.size());
        Vector lParams = new Vector();
        lParams.add(Integer.valueOf(pConn));
        lParams.addAll(pRequirementIds);
        lParams.add(Integer.valueOf(pConn));
        lParams.addAll(pRequirementIds);
        return objectList("SELECT requirement_id2 AS id FROM table_req_req WHERE conn_index = ? AND requirement_id IN (" + lIn + ")"
            + " UNION SELECT requirement_id FROM table_req_req WHERE conn_index2 = ? AND requirement_id2 IN (" + lIn + ") ORDER BY 1", lParams.toArray());
    }

    /**
     * What a requirement of connector pConn is linked to, as <list><object type id/></list>:
     * SUTs, specifications, tests and requirements.
     */
    public String getRequirementLinkDetails(short pConn, String pRequirementId)
    {
        Object lConn = Integer.valueOf(pConn);
        return objectList("SELECT 'sut' AS type, sut_id AS id FROM table_sut_req WHERE conn_index = ? AND requirement_id = ?"
            + " UNION ALL SELECT 'specification', specification_id FROM table_req_spec WHERE conn_index = ? AND requirement_id = ?"
            + " UNION ALL SELECT 'test', test_id FROM table_req_test WHERE conn_index = ? AND requirement_id = ?"
            + " UNION ALL SELECT 'requirement', requirement_id2 FROM table_req_req WHERE conn_index = ? AND requirement_id = ?",
            lConn, pRequirementId, lConn, pRequirementId, lConn, pRequirementId, lConn, pRequirementId);
    }

    /** the links of an integrated requirement (pTable table_req_int, pPrefix requirement): connector 0 */
    public String getObjectLinks(String pTable, String pPrefix, String pId)
    {
        return getRequirementLinkDetails((short) 0, pId);
    }

    /** the tests and requirements a specification is linked to, as <list><object type id [cIndex]/></list> */
    public org.w3c.dom.Node getSpecificationLinks(String pSpecificationId)
    {
        String lXml = objectList("SELECT 'test' AS type, test_id AS id, NULL AS cIndex FROM table_spec_test WHERE specification_id = ?"
            + " UNION ALL SELECT 'requirement', requirement_id, conn_index FROM table_req_spec WHERE specification_id = ?", pSpecificationId, pSpecificationId);
        return CXmlDocumentFactory.createXMLDoc(lXml).getFirstChild();
    }

    /** the SUTs covering requirements of connector pConn (coverage tab of a requirement) */
    public String getRequirementTreeXml(int pConn, Vector pRequirementIds, String pTag)
    {
        return linkedIds("table_sut_req", "requirement_id", "sut_id", Integer.valueOf(pConn), pRequirementIds, pTag);
    }

    /** the specifications linked to requirements of connector pConn (coverage tab of a requirement) */
    public String getSpecificationTreeXml(int pConn, Vector pRequirementIds, String pTag)
    {
        return getSpecificationsLinkedToRequirements(pConn, pRequirementIds, pTag);
    }

    /** the tests linked to requirements of connector pConn (coverage tab of a requirement) */
    public String getTestTreeXml(int pConn, Vector pRequirementIds, String pTag)
    {
        return getTestsLinkedToRequirements(pConn, pRequirementIds, pTag);
    }

    // ----- filters and node lists -----

    /** the tree filters saved for a tree type, as <list><object id description data/></list> */
    public String readFilterTreeXml(String pTreeType)
    {
        return objectList("SELECT filter_id AS id, filter_description AS description, filter_data AS data FROM table_filter_tree"
            + " WHERE tree_type = ? ORDER BY filter_id", pTreeType);
    }

    /** every node of a type as <list><object id name/></list>, by name */
    public String listNodesXml(short pType, boolean pWithDetails, int pFrom, int pCount, CLocalization pLocalization)
    {
        String lTable = NodeInfo2.tableName(pType);
        if (lTable == null || nameColumn(pType) == null) {
            return "<list>\n</list>\n";
        }
        String lName = identifier(nameColumn(pType));
        return objectList("SELECT " + identifier(NodeInfo2.idColumnName(pType)) + " AS id, " + lName + " AS name FROM " + identifier(lTable)
            + " ORDER BY " + lName);
    }

    // ----- categories -----

    /** the details form of a category, as its view's form reads it: 0 id, 1 name, 2 description, 3 launcher */
    public String getCategoryDetailsXml(String pCategoryId, CLocalization pLocalization)
    {
        Hashtable lCategory = queryRecord("SELECT category_name, category_envDesc, category_jarName FROM table_category WHERE category_id = ?", pCategoryId);
        if (lCategory == null || lCategory.isEmpty()) {
            return "<form></form>";
        }
        return "<form><formItem type=\"integer\" id=\"0\" name=\"" + CTextUtils.escapeAttributeString(pLocalization.getTerm("label.Id")) + "\" value=\""
            + CTextUtils.escapeAttributeString(pCategoryId) + "\" readOnly=\"true\"/>"
            + "<formItem type=\"string\" id=\"1\" name=\"" + CTextUtils.escapeAttributeString(pLocalization.getTerm("label.Name"))
            + "\" value=\"" + CTextUtils.escapeAttributeString((String) lCategory.get("category_name")) + "\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>"
            + defectHtmlItem("2", pLocalization.getTerm("label.Description"), (String) lCategory.get("category_envdesc"), false)
            + "<formItem type=\"category_launcher\" id=\"3\" name=\"" + CTextUtils.escapeAttributeString(pLocalization.getTerm("label.Launcher"))
            + "\" value=\"" + CTextUtils.escapeAttributeString((String) lCategory.get("category_jarname")) + "\" readOnly=\"false\" mandatory=\"true\"/></form>";
    }

    public String getCategoryXml(String pCategoryId, CLocalization pLocalization)
    {
        return getCategoryDetailsXml(pCategoryId, pLocalization);
    }

    /** the category form as json, labels in the user's language */
    public String getLocalizedCategory(String pCategoryId, CLocalization pLocalization)
    {
        return CConversionUtils.xmlToJson(getCategoryDetailsXml(pCategoryId, pLocalization));
    }

    /** a category as json: id, name, description, jarName */
    public String getCategoryData(String pCategoryId)
    {
        return CConversionUtils.xmlToJson(objectList("SELECT category_id AS id, category_name AS name, category_envDesc AS description,"
            + " category_jarName AS jarName FROM table_category WHERE category_id = ?", pCategoryId));
    }

    /** the items stored in a folder: type name (as NodeInfo2.parseType reads it), table, id column, name column */
    private static final String[][] FOLDER_ITEMS = {
        {"user", "table_user", "user_id", "user_name"},
        {"usergroup", "table_usergroup", "usergroup_id", "usergroup_name"},
        {"sut", "table_sut", "sut_id", "sut_name"},
        {"attachment", "table_folder_attach", "attachment_id", "attachment_name"},
        {"requirement", "table_req_int", "requirement_id", "requirement_name"},
        {"specification", "table_spec", "specification_id", "specification_name"},
        {"test", "table_test", "test_id", "test_name"},
        {"campaign", "table_camp", "campaign_id", "campaign_name"},
        {"exploratorysession", "table_expl", "expl_id", "expl_name"},
        {"defect", "table_def_int", "defect_id", "defect_name"},
        {"asset", "table_asset", "asset_id", "asset_name"},
        {"reusabletestcase", "table_rcase", "rcase_id", "rcase_name"},
        {"agent", "table_agent", "agent_id", "agent_name"},
        {"sql_report", "table_sqlreport", "sqlreport_id", "sqlreport_name"},
        {"project", "table_project", "project_id", "project_name"},
        {"task", "table_task", "task_id", "task_name"}};

    /**
     * What a folder holds directly, its subfolders first, as
     * <list><object type="folder|test|..." id=".." name=".."/></list>.
     */
    public String getFolderContentXml(String pFolderId)
    {
        StringBuffer lQuery = new StringBuffer("SELECT 'folder' AS type, folder_id AS id, folder_name AS name, 0 AS kind FROM table_folder"
            + " WHERE folder_id_2 = ? AND folder_id <> folder_id_2");
        Object[] lParams = new Object[FOLDER_ITEMS.length + 1];
        lParams[0] = pFolderId;
        for (int i = 0; i < FOLDER_ITEMS.length; i++) {
            lQuery.append(" UNION ALL SELECT '" + FOLDER_ITEMS[i][0] + "', " + FOLDER_ITEMS[i][2] + ", " + FOLDER_ITEMS[i][3] + ", " + (i + 1)
                + " FROM " + FOLDER_ITEMS[i][1] + " WHERE folder_id = ?");
            lParams[i + 1] = pFolderId;
        }
        return objectList("SELECT type, id, name FROM (" + lQuery + ") c ORDER BY kind, name", lParams);
    }

    /** the children of a folder (copied with it), same shape as getFolderContentXml */
    public String getFolderChildren(String pFolderId)
    {
        return getFolderContentXml(pFolderId);
    }

    /**
     * The folders under a folder, as <list><object type="folder" id name parentId/></list>: the
     * direct ones, or all of them at any depth when pRecursive.
     */
    public String getFolderTreeXml(String pFolderId, boolean pRecursive)
    {
        StringBuffer lXml = new StringBuffer("<list>\n");
        Vector lToVisit = new Vector();
        Vector lSeen = new Vector();
        lToVisit.add(pFolderId);
        while (!lToVisit.isEmpty()) {
            String lParent = (String) lToVisit.remove(0);
            Vector lFolders = queryRecords("SELECT folder_id AS id, folder_name AS name FROM table_folder WHERE folder_id_2 = ? AND folder_id <> folder_id_2 ORDER BY folder_name", lParent);
            for (int i = 0; lFolders != null && i < lFolders.size(); i++) {
                Hashtable lFolder = (Hashtable) lFolders.get(i);
                String lId = (String) lFolder.get("id");
                if (lSeen.contains(lId)) {
                    continue;
                }
                lSeen.add(lId);
                lXml.append("<object type=\"folder\" id=\"" + lId + "\" name=\"" + CTextUtils.escapeAttributeString((String) lFolder.get("name"))
                    + "\" parentId=\"" + lParent + "\"/>\n");
                if (pRecursive) {
                    lToVisit.add(lId);
                }
            }
        }
        return lXml.append("</list>\n").toString();
    }

    /** the category of a folder, as <object id=".."/> (given to insertFolder for folders made under it) */
    public String getFolderObject(String pFolderId)
    {
        return getNodeCategoryXml(pFolderId);
    }

    /** the details form of a folder: 0 its id (read-only), 1 name, 2 description */
    public String getFolderXml(String pFolderId, CLocalization pLocalization)
    {
        Hashtable lFolder = queryRecord("SELECT folder_name, folder_description" + FOLDER_BY_ID, pFolderId);
        if (lFolder == null || lFolder.isEmpty()) {
            return "<form></form>";
        }
        return "<form><formItem type=\"integer\" id=\"0\" name=\"" + CTextUtils.escapeAttributeString(pLocalization.getTerm("label.Id")) + "\" value=\""
            + CTextUtils.escapeAttributeString(pFolderId) + "\" readOnly=\"true\"/>"
            + "<formItem type=\"string\" id=\"1\" name=\"" + CTextUtils.escapeAttributeString(pLocalization.getTerm("label.Name"))
            + "\" value=\"" + CTextUtils.escapeAttributeString((String) lFolder.get("folder_name")) + "\" readOnly=\"false\" mandatory=\"true\" maxLength=\"255\"/>"
            + defectHtmlItem("2", pLocalization.getTerm("label.Description"), (String) lFolder.get("folder_description"), false) + "</form>";
    }

    public String getFolderFormXml(String pFolderId, CLocalization pLocalization)
    {
        return getFolderXml(pFolderId, pLocalization);
    }

    /** a folder as json: id, name, description, parent, category, company, project */
    public String getFolderRecord(String pFolderId, CLocalization pLocalization)
    {
        return CConversionUtils.xmlToJson(objectList("SELECT folder_id AS id, folder_name AS name, folder_description AS description,"
            + " folder_id_2 AS parentId, category_id AS categoryId, company_id AS companyId, project_id AS projectId" + FOLDER_BY_ID, pFolderId));
    }

    /** the tests the tests given depend on, as <list><object id/></list> */
    public String getFromDependenciesXml(Vector pTestIds)
    {
        if (pTestIds == null || pTestIds.isEmpty()) {
            return "<list>\n</list>\n";
        }
        return objectList("SELECT DISTINCT dependsFromTest_id AS id FROM table_test_dependencies WHERE test_id IN (" + inClause(pTestIds.size()) + ") ORDER BY 1", inValues(pTestIds));
    }

    /** the tests depending on the tests given, as <list><object id/></list> */
    public String getToDependenciesXml(Vector pTestIds)
    {
        if (pTestIds == null || pTestIds.isEmpty()) {
            return "<list>\n</list>\n";
        }
        return objectList("SELECT DISTINCT test_id AS id FROM table_test_dependencies WHERE dependsFromTest_id IN (" + inClause(pTestIds.size()) + ") ORDER BY 1", inValues(pTestIds));
    }

    /** the tests having a dependency or a dependent, as <list><object type="Test" id name/></list> (dependency graph) */
    public String getDependencyNodesXml()
    {
        return objectList("SELECT 'Test' AS type, test_id AS id, test_name AS name FROM table_test WHERE test_id IN (SELECT test_id FROM table_test_dependencies)"
            + " OR test_id IN (SELECT dependsFromTest_id FROM table_test_dependencies) ORDER BY test_name");
    }

    /** the dependencies as <list><object typeFrom idFrom typeTo idTo/></list>, from the test depended on to the dependent one */
    public String getDependencyLinksXml()
    {
        return objectList("SELECT DISTINCT 'Test' AS typeFrom, dependsFromTest_id AS idFrom, 'Test' AS typeTo, test_id AS idTo FROM table_test_dependencies"
            + " WHERE dependsFromTest_id IS NOT NULL AND test_id IS NOT NULL ORDER BY 2, 4");
    }

    private static final String CAMPAIGN_TESTS = "SELECT t.test_id AS id, t.test_name AS name FROM table_test_camp tc, table_test t"
        + " WHERE t.test_id = tc.test_id AND tc.campaign_id = ?";

    /** the tests of a campaign in their execution order, as <list><object id name/></list> */
    public String getTestOrderXml(String pCampaignId)
    {
        return objectList(CAMPAIGN_TESTS + " ORDER BY tc.position", pCampaignId);
    }

    /** the tests of a campaign with no dependency inside the campaign, as <object id name/> elements (no root) */
    public String getTestsWithoutDependenciesXml(String pCampaignId)
    {
        String lXml = queryXml(null, "object", CAMPAIGN_TESTS + " AND NOT EXISTS (SELECT 1 FROM table_test_dependencies d, table_test_camp c2"
            + " WHERE c2.campaign_id = tc.campaign_id AND ((d.test_id = t.test_id AND c2.test_id = d.dependsFromTest_id)"
            + " OR (d.dependsFromTest_id = t.test_id AND c2.test_id = d.test_id))) ORDER BY tc.position", pCampaignId);
        return lXml == null ? "" : lXml;
    }

    /**
     * The dependencies between the tests of a campaign, as <object id name parentId/> elements
     * (no root): the test, its name and the test it depends on.
     */
    public String getDependenciesXml(String pCampaignId)
    {
        String lXml = queryXml(null, "object", "SELECT d.test_id AS id, t.test_name AS name, d.dependsFromTest_id AS parentId"
            + " FROM table_test_dependencies d, table_test t, table_test_camp c1, table_test_camp c2 WHERE t.test_id = d.test_id"
            + " AND c1.campaign_id = ? AND c1.test_id = d.test_id AND c2.campaign_id = c1.campaign_id AND c2.test_id = d.dependsFromTest_id"
            + " ORDER BY c1.position", pCampaignId);
        return lXml == null ? "" : lXml;
    }

    /** the specifications linked to requirements (connector pConn); read by the link imports */
    public String getLinkedObjects(int pConn, Vector pRequirementIds, String pTag)
    {
        return getSpecificationsLinkedToRequirements(pConn, pRequirementIds, pTag);
    }

    /** the requirements (connector pConn) linked to SUTs; read by the Excel import */
    public String queryLinkedObjects(int pConn, Vector pSutIds, String pProjectName)
    {
        return linkedIds("table_sut_req", "sut_id", "requirement_id", Integer.valueOf(pConn), pSutIds, null);
    }

    /** the tests linked to specifications */
    public String getLinkedObjectsXml(Vector pSpecificationIds, String pTag)
    {
        return getTestsLinkedToSpecifications(pSpecificationIds, pTag);
    }

    /** the tests linked to requirements of connector pConn */
    public String getLinkedObjectsXml(int pConn, Vector pRequirementIds, String pTag)
    {
        return getTestsLinkedToRequirements(pConn, pRequirementIds, pTag);
    }

    /** the specifications linked to requirements of connector pConn (downgrade policies) */
    public String getLinkedSpecsXml(int pConn, Vector pRequirementIds, String pTag)
    {
        return getSpecificationsLinkedToRequirements(pConn, pRequirementIds, pTag);
    }

    /** the tests linked to requirements of connector pConn (downgrade policies) */
    public String getLinkedTestsXml(int pConn, Vector pRequirementIds, String pTag)
    {
        return getTestsLinkedToRequirements(pConn, pRequirementIds, pTag);
    }

    /**
     * Rows (key id, [connector index,] linked id) as <hashtable><key id><value [cIndex] id/></key></hashtable>
     * with one key per id of pKeys, in the form CConversionUtils.xmlHashtableTo...Hashtable reads
     * (no text between the elements).
     */
    private static String idHashtableXml(Vector pKeys, Vector pRows, boolean pWithIndex)
    {
        StringBuffer lXml = new StringBuffer("<hashtable>");
        for (int i = 0; pKeys != null && i < pKeys.size(); i++) {
            String lKey = "" + pKeys.get(i);
            lXml.append("<key id=\"" + CTextUtils.escapeAttributeString(lKey) + "\">");
            for (int j = 0; pRows != null && j < pRows.size(); j++) {
                Vector lRow = (Vector) pRows.get(j);
                if (lKey.equals(lRow.get(0)) && lRow.get(lRow.size() - 1) != null) {
                    lXml.append("<value " + (pWithIndex ? "cIndex=\"" + lRow.get(1) + "\" " : "") + "id=\"" + lRow.get(lRow.size() - 1) + "\"/>");
                }
            }
            lXml.append("</key>");
        }
        return lXml.append("</hashtable>").toString();
    }

    /** for each test given, the tests it depends on */
    public String getLinkedTests(Vector pTestIds)
    {
        if (pTestIds == null || pTestIds.isEmpty()) {
            return "<hashtable></hashtable>";
        }
        return idHashtableXml(pTestIds, queryRows("SELECT test_id, dependsFromTest_id FROM table_test_dependencies WHERE test_id IN ("
            + inClause(pTestIds.size()) + ") ORDER BY test_id, dependsFromTest_id", inValues(pTestIds)), false);
    }

    /** for each requirement given (connector pConn), the requirements it links to with their connector */
    public String getLinkedRequirements(int pConn, Vector pRequirementIds, String pTag)
    {
        if (pRequirementIds == null || pRequirementIds.isEmpty()) {
            return "<hashtable></hashtable>";
        }
        Object[] lParams = inValues(pRequirementIds, Integer.valueOf(pConn));
        String lQuery = "SELECT l.requirement_id, l.conn_index2, l.requirement_id2 FROM table_req_req l";
        try {
            Integer lTag = Integer.valueOf(pTag.trim());
            lQuery += ", table_req_req_tag t WHERE t.link_id = l.link_id AND t.tag_id = ? AND";
            lParams = inValues(pRequirementIds, lTag, Integer.valueOf(pConn));
        } catch (RuntimeException e) {
            lQuery += " WHERE";
        }
        return idHashtableXml(pRequirementIds, queryRows(lQuery + " l.conn_index = ? AND l.requirement_id IN (" + inClause(pRequirementIds.size())
            + ") ORDER BY 1, 2, 3", lParams), true);
    }

    /** the tests whose executions are linked to the defects given (connector pConn), as <list><object id/></list> */
    public String getTestsLinkedToIssues(int pConn, Vector pDefectIds, String pTag)
    {
        if (pDefectIds == null || pDefectIds.isEmpty()) {
            return "<list>\n</list>\n";
        }
        return objectList("SELECT DISTINCT e.test_id AS id FROM table_test_exec_def d, table_test_exec e WHERE e.test_exec_id = d.test_exec_id"
            + " AND d.conn_index = ? AND d.defect_id IN (" + inClause(pDefectIds.size()) + ") ORDER BY 1", inValues(pDefectIds, Integer.valueOf(pConn)));
    }

    // ----- links between items (link tables with a _tag table telling the time tags a link is in) -----

    /**
     * The items linked to the items pIds through a link table, as <list><object id=".."/></list>:
     * pFrom is the column holding pIds, pTo the one read back. pConn, when not null, selects the
     * connector (conn_index); pTag, when a number, keeps the links of that time tag only.
     */
    private static String linkedIds(String pTable, String pFrom, String pTo, Integer pConn, Vector pIds, String pTag)
    {
        if (pIds == null || pIds.isEmpty()) {
            return "<list>\n</list>\n";
        }
        Vector lParams = new Vector(pIds);
        StringBuffer lQuery = new StringBuffer("SELECT DISTINCT l." + identifier(pTo) + " AS id FROM " + identifier(pTable) + " l");
        Integer lTag = null;
        try {
            lTag = pTag == null ? null : Integer.valueOf(pTag.trim());
        } catch (NumberFormatException e) {
            // all the time tags
        }
        if (lTag != null) {
            lQuery.append(", " + identifier(pTable + "_tag") + " t");
        }
        lQuery.append(" WHERE l." + identifier(pFrom) + " IN (" + inClause(pIds.size()) + ")");
        if (pConn != null) {
            lQuery.append(" AND l.conn_index = ?");
            lParams.add(pConn);
        }
        if (lTag != null) {
            lQuery.append(" AND t.link_id = l.link_id AND t.tag_id = ?");
            lParams.add(lTag);
        }
        return objectList(lQuery.append(" ORDER BY 1").toString(), lParams.toArray());
    }

    public String getRequirementsLinkedToSuts(int pConn, Vector pSutIds, String pTag)
    {
        return linkedIds("table_sut_req", "sut_id", "requirement_id", Integer.valueOf(pConn), pSutIds, pTag);
    }

    public String getRequirementsLinkedToTests(int pConn, Vector pTestIds)
    {
        return linkedIds("table_req_test", "test_id", "requirement_id", Integer.valueOf(pConn), pTestIds, null);
    }

    public String getRequirementsLinkedToTests(int pConn, Vector pTestIds, String pTag)
    {
        return linkedIds("table_req_test", "test_id", "requirement_id", Integer.valueOf(pConn), pTestIds, pTag);
    }

    public String getSpecificationsLinkedToRequirements(int pConn, Vector pRequirementIds, String pTag)
    {
        return linkedIds("table_req_spec", "requirement_id", "specification_id", Integer.valueOf(pConn), pRequirementIds, pTag);
    }

    public String getSpecificationsLinkedToTests(Vector pTestIds)
    {
        return linkedIds("table_spec_test", "test_id", "specification_id", null, pTestIds, null);
    }

    public String getTestsLinkedToRequirements(int pConn, Vector pRequirementIds, String pTag)
    {
        return linkedIds("table_req_test", "requirement_id", "test_id", Integer.valueOf(pConn), pRequirementIds, pTag);
    }

    public String getTestsLinkedToSpecifications(Vector pSpecificationIds, String pTag)
    {
        return linkedIds("table_spec_test", "specification_id", "test_id", null, pSpecificationIds, pTag);
    }

    /** the tests covering requirements of connector pConn */
    public String getLinkedTests(short pConn, Vector pRequirementIds, String pTag)
    {
        return getTestsLinkedToRequirements(pConn, pRequirementIds, pTag);
    }

    /** the SUTs linked to requirements of connector pConn */
    public String getLinkedSuts(short pConn, Vector pRequirementIds, String pTag)
    {
        return linkedIds("table_sut_req", "requirement_id", "sut_id", Integer.valueOf(pConn), pRequirementIds, pTag);
    }

    /** the requirements the requirements given (connector pConn) link to */
    public String getLinkedItems(short pConn, Vector pRequirementIds, String pTag)
    {
        return linkedIds("table_req_req", "requirement_id", "requirement_id2", Integer.valueOf(pConn), pRequirementIds, pTag);
    }

    /** the requirements linking to the requirements given (connector pConn) */
    public String getRelatedItems(short pConn, Vector pRequirementIds, String pTag)
    {
        return linkedIds("table_req_req", "requirement_id2", "requirement_id", Integer.valueOf(pConn), pRequirementIds, pTag);
    }

    // ----- test dependencies (table_test_dependencies: test_id depends on dependsFromTest_id) -----

    private static final String TEST_NAMES = "SELECT test_id AS id, test_name AS name FROM table_test WHERE test_id IN ";

    /** the tests that depend on a test, as <list><object id name/></list> */
    public String getTestChildren(String pTestId)
    {
        return objectList(TEST_NAMES + "(SELECT test_id FROM table_test_dependencies WHERE dependsFromTest_id = ?) ORDER BY test_name", pTestId);
    }

    /** the tests a test depends on, as <list><object id name/></list> */
    public String getTestParents(String pTestId)
    {
        return objectList(TEST_NAMES + "(SELECT dependsFromTest_id FROM table_test_dependencies WHERE test_id = ?) ORDER BY test_name", pTestId);
    }

    /** the tests reached from pTestId by following the dependencies upwards (pUp) or downwards */
    private static Vector dependencyClosure(String pTestId, boolean pUp)
    {
        String lQuery = pUp ? "SELECT dependsFromTest_id FROM table_test_dependencies WHERE test_id = ?"
            : "SELECT test_id FROM table_test_dependencies WHERE dependsFromTest_id = ?";
        Vector lFound = new Vector();
        Vector lToVisit = new Vector();
        lToVisit.add(pTestId);
        while (!lToVisit.isEmpty()) {
            Vector lNext = queryColumn(lQuery, lToVisit.remove(0));
            for (int i = 0; lNext != null && i < lNext.size(); i++) {
                if (lNext.get(i) != null && !lFound.contains(lNext.get(i)) && !lNext.get(i).equals(pTestId)) {
                    lFound.add(lNext.get(i));
                    lToVisit.add(lNext.get(i));
                }
            }
        }
        return lFound;
    }

    /** the tests given (ids) as <list><object id name/></list> */
    private static String testList(Vector pTestIds)
    {
        if (pTestIds.isEmpty()) {
            return "<list>\n</list>\n";
        }
        return objectList(TEST_NAMES + "(" + inClause(pTestIds.size()) + ") ORDER BY test_name", inValues(pTestIds));
    }

    /** every test a test depends on, directly or not */
    public String getTestAncestors(String pTestId)
    {
        return testList(dependencyClosure(pTestId, true));
    }

    /** the tests depending on a test, directly or not, that no other test depends on */
    public String getTestLeaves(String pTestId)
    {
        Vector lDescendants = dependencyClosure(pTestId, false);
        Vector lLeaves = new Vector();
        for (int i = 0; i < lDescendants.size(); i++) {
            if (queryCount("SELECT COUNT(*) FROM table_test_dependencies WHERE dependsFromTest_id = ?", lDescendants.get(i)) == 0) {
                lLeaves.add(lDescendants.get(i));
            }
        }
        return testList(lLeaves);
    }

    // ----- testcases of a test -----

    /** the testcases of a test as <list><object id name index authCompleted devCompleted/></list> */
    public String getChildTestcasesXml(String pTestId)
    {
        return objectList("SELECT case_id AS id, testcase_name AS name, testcase_index AS `index`, COALESCE(testcase_auth_completed, 0) AS authCompleted,"
            + " COALESCE(testcase_dev_completed, 0) AS devCompleted FROM table_case WHERE test_id = ? ORDER BY testcase_index", pTestId);
    }

    /** the test of a testcase as <list><object id name/></list> */
    public String getTestcaseParentXml(String pCaseId)
    {
        return objectList("SELECT t.test_id AS id, t.test_name AS name FROM table_case c, table_test t WHERE t.test_id = c.test_id AND c.case_id = ?", pCaseId);
    }

    public String getTestcaseParents(String pCaseId)
    {
        return getTestcaseParentXml(pCaseId);
    }

    // ----- tests, testcases and their indexes -----

    private static final String CASE_BY_ID = " FROM table_case WHERE case_id = ?";

    /** the test a testcase belongs to */
    public String getParentTestId(String pCaseId)
    {
        return textValue("SELECT test_id" + CASE_BY_ID, pCaseId);
    }

    /** the reusable testcase a testcase stands for */
    public String getTestcaseIdOfNode(String pCaseId)
    {
        return textValue("SELECT rcase_id" + CASE_BY_ID, pCaseId);
    }

    /** the highest testcase index of a test; null when it has no testcase */
    public String getMaxTestcaseIndex(String pTestId)
    {
        return queryString("SELECT MAX(testcase_index) FROM table_case WHERE test_id = ?", pTestId);
    }

    /** the index following the highest testcase index of a test (1 for a test without testcase) */
    public String getNextTestcaseIndex(String pTestId)
    {
        return textValue("SELECT COALESCE(MAX(testcase_index), 0) + 1 FROM table_case WHERE test_id = ?", pTestId);
    }

    public String getNextIndexOf(String pTestId)
    {
        return getNextTestcaseIndex(pTestId);
    }

    /** the data (attributes) row of the last revision of a testcase; null when it has none */
    public String getTestcaseAttributesLink(String pCaseId)
    {
        return queryString("SELECT d.data_id FROM table_case_case_data l, table_case_data d WHERE d.data_id = l.data_id AND l.case_id = ?"
            + " ORDER BY d.revision DESC LIMIT 1", pCaseId);
    }

    /** the data row of the last revision of a reusable testcase; null when it has none */
    public String getRCaseAttributesLink(String pRCaseId)
    {
        return queryString("SELECT data_id FROM table_rcase_rcase_data l WHERE rcase_id = ?"
            + " ORDER BY (SELECT revision FROM table_rcase_data d WHERE d.data_id = l.data_id) DESC LIMIT 1", pRCaseId);
    }

    /** which of the testcase indexes given a test's testcases already use, as <list><object id/></list> */
    public String getExistingIndexes(String pTestId, Vector pIds)
    {
        if (pIds == null || pIds.isEmpty()) {
            return "<list>\n</list>\n";
        }
        return objectList("SELECT testcase_index AS id FROM table_case WHERE test_id = ? AND testcase_index IN (" + inClause(pIds.size()) + ")", inValues(pIds, pTestId));
    }

    /** the folder of an asset */
    public String getAssetParentId(String pAssetId)
    {
        return textValue("SELECT folder_id FROM table_asset WHERE asset_id = ?", pAssetId);
    }

    /** the launcher of a category (the third part of an agent entry) */
    public String getObjectPath(String pCategoryId)
    {
        return getAlias(pCategoryId);
    }

    /** the categories of the tests of a campaign as <list><object id name jarName/></list> */
    public String getParentObjectsXml(String pCampaignId)
    {
        return objectList("SELECT DISTINCT c.category_id AS id, c.category_name AS name, COALESCE(c.category_jarName, '') AS jarName"
            + " FROM table_test_camp tc, table_test t, table_folder f, table_category c WHERE t.test_id = tc.test_id"
            + " AND f.folder_id = t.folder_id AND c.category_id = f.category_id AND tc.campaign_id = ? ORDER BY c.category_name", pCampaignId);
    }

    // ----- access rights of the login -----

    /** the home folders of the groups the user is member of */
    public String getDirectFolderXml(String pUserId)
    {
        return objectList("SELECT DISTINCT g.folder_id AS id FROM table_usergroup g, table_user_role r"
            + " WHERE g.usergroup_id = r.usergroup_id AND r.user_id = ? AND g.folder_id IS NOT NULL ORDER BY 1", pUserId);
    }

    /** the folders read through inheritance: the home folders of the user's groups */
    public String getFolderInheritXml(String pUserId)
    {
        return getDirectFolderXml(pUserId);
    }

    /** the folder of the user (always readable), "" when none */
    public String getDefaultFolderId(String pUserId)
    {
        return textValue("SELECT folder_id FROM table_user WHERE user_id = ?", pUserId);
    }

    /** the external requirement folders of connector pNb the groups given may see */
    public String getRequirementFolderXml(int pNb, Vector pUserGroupIds)
    {
        if (pUserGroupIds == null || pUserGroupIds.isEmpty()) {
            return "<list>\n</list>\n";
        }
        return objectList("SELECT DISTINCT folder_id AS id FROM table_usergroup_req_folder WHERE conn_index = ? AND usergroup_id IN ("
            + inClause(pUserGroupIds.size()) + ") ORDER BY 1", inValues(pUserGroupIds, Integer.valueOf(pNb)));
    }

    // ----- folders -----

    private static final String FOLDER_BY_ID = " FROM table_folder WHERE folder_id = ?";

    public String getFolderName(String pFolderId)
    {
        return textValue("SELECT folder_name" + FOLDER_BY_ID, pFolderId);
    }

    /** the parent folder of a folder, "" for a root */
    public String getParentFolderId(String pFolderId)
    {
        return textValue("SELECT folder_id_2" + FOLDER_BY_ID, pFolderId);
    }

    /** the folder holding a test */
    public String getFolderIdByItemId(String pTestId)
    {
        return textValue("SELECT folder_id FROM table_test WHERE test_id = ?", pTestId);
    }

    /** the direct subfolders of a folder as <list><object id name/></list> */
    public String getSubfolders(String pFolderId)
    {
        return objectList("SELECT folder_id AS id, folder_name AS name" + " FROM table_folder WHERE folder_id_2 = ? AND folder_id <> folder_id_2 ORDER BY folder_name", pFolderId);
    }

    /**
     * The top folder (a child of one of the root folders 1 to 13) above a folder, as
     * <object id=".." name=".."/>.
     */
    public String getFolderRoot(String pFolderId)
    {
        String lId = pFolderId;
        for (int i = 0; i < 1000; i++) {
            String lParent = getParentFolderId(lId);
            if (lParent.length() == 0 || lParent.equals(lId) || Integer.parseInt(lParent) <= 13) {
                break;
            }
            lId = lParent;
        }
        String lXml = queryXml(null, "object", "SELECT folder_id AS id, folder_name AS name" + FOLDER_BY_ID, lId);
        return lXml == null || lXml.length() == 0 ? "<object/>" : lXml;
    }

    /** the category of a folder, as <object id=".."/> */
    public String getNodeCategoryXml(String pFolderId)
    {
        String lXml = queryXml(null, "object", "SELECT category_id AS id" + FOLDER_BY_ID, pFolderId);
        return lXml == null || lXml.length() == 0 ? "<object/>" : lXml;
    }

    /** the category of the folder of a test, as <object id=".."/> */
    public String getItemCategoryXml(String pTestId)
    {
        String lXml = queryXml(null, "object", "SELECT f.category_id AS id FROM table_test t, table_folder f WHERE f.folder_id = t.folder_id AND t.test_id = ?", pTestId);
        return lXml == null || lXml.length() == 0 ? "<object/>" : lXml;
    }

    /** the first top folder (under the categories root folder 5) of a category, "" when none */
    public String getFolderCategoryName(String pCategoryId)
    {
        return textValue("SELECT MIN(folder_id) FROM table_folder WHERE category_id = ? AND folder_id_2 = 5", pCategoryId);
    }

    /** the categories as <categories><category id name/></categories> */
    public String getCategoriesXml()
    {
        String lXml = queryXml("categories", "category", "SELECT category_id AS id, category_name AS name FROM table_category ORDER BY category_name");
        return lXml == null ? "<categories>\n</categories>\n" : lXml;
    }

    public String getCategoriesXml(CLocalization pLocalization)
    {
        return getCategoriesXml();
    }

    // ===== area: items_details =====

    /** an asset's own record: <asset id name folderId/>, null when there is no such asset */
    public String getAssetMetadataNode(String pAssetId)
    {
        String lXml = queryXml(null, "asset", "SELECT asset_id AS id, asset_name AS name, folder_id AS folderId FROM table_asset WHERE asset_id = ?", pAssetId);
        return lXml == null || lXml.length() == 0 ? null : lXml;
    }

    /*
     * The details form of an integrated defect, as DefectEditPanel reads it (and CreateDefectPanel2
     * builds it for a new one): 0 id, 1 name, 2 description, 6 steps to reproduce, 7
     * reproducibility (its label), 8 platform and 9 os (their names, when the bug-tracking settings
     * show them), 3 status (slider over the transitions allowed from it), 4 severity, 5 priority,
     * 10 fix target date, 11 fix target version (when shown), 12 completion, 13 fix type (its
     * label), 14 fix description, 15 fix patches (when shown), then the custom fields of the
     * content. The items 10 to 15 are shown by the status slider as the status goes on.
     */

    private static final String DEFECT_DETAILS_RECORD = "SELECT i.defect_id AS id, i.defect_name AS name, d.data_id, d.defect_description AS description,"
        + " d.step_to_reproduce AS steps, d.reproducibility, p.platform_name AS platform, o.os_name AS os, d.status, d.severity, d.priority,"
        + " d.fix_target_date, d.fix_target_version, d.completion_percentage AS completion, d.fix_type, d.fix_description, d.fix_patches"
        + " FROM table_def_int i JOIN table_def_int_data d ON d.defect_id = i.defect_id"
        + " LEFT JOIN table_platform p ON p.platform_id = d.platform_id LEFT JOIN table_os o ON o.os_id = d.os_id";

    /** one form item whose value goes in the value attribute (pInner: its choices) */
    private static String defectItem(String pType, String pId, String pName, String pValue, boolean pReadOnly, String pExtra, String pInner)
    {
        return "<formItem type=\"" + pType + "\" id=\"" + pId + "\" name=\"" + CTextUtils.escapeAttributeString(pName) + "\" value=\""
            + CTextUtils.escapeAttributeString(pValue == null ? "" : pValue) + "\" readOnly=\"" + pReadOnly + "\"" + pExtra
            + (pInner == null ? "/>" : ">" + pInner + "</formItem>");
    }

    /** one html form item, its text in a CDATA section */
    private static String defectHtmlItem(String pId, String pName, String pText, boolean pReadOnly)
    {
        return "<formItem type=\"html\" id=\"" + pId + "\" name=\"" + CTextUtils.escapeAttributeString(pName) + "\" readOnly=\"" + pReadOnly
            + "\" mode=\"" + (pReadOnly ? "view" : "edit") + "\"><![CDATA[" + CTextUtils.escapeStringForCDATA(pText == null ? "" : pText) + "]]></formItem>";
    }

    /** <choice value=".."/> for each value */
    private static String choiceElements(Vector pValues)
    {
        StringBuffer lXml = new StringBuffer();
        for (int i = 0; pValues != null && i < pValues.size(); i++) {
            lXml.append("<choice value=\"" + CTextUtils.escapeAttributeString("" + pValues.get(i)) + "\"/>");
        }
        return lXml.toString();
    }

    /** a code column of a defect record as a short, pDefault when it is empty */
    private static short defectCode(Hashtable pRecord, String pColumn, short pDefault)
    {
        try {
            return Short.parseShort(((String) pRecord.get(pColumn)).trim());
        } catch (RuntimeException e) {
            return pDefault;
        }
    }

    /**
     * The details form of a defect at a time tag (pFrozen: read only); null when the defect has
     * no content at that tag. pExternalIdEditable is not used: the form has no external id item
     * (DefectEditPanel does not save one).
     */
    public org.w3c.dom.Node getDefectForm(String pDefectId, boolean pFrozen, CLocalization pLocalization, String pTimetagId, boolean pExternalIdEditable)
    {
        return defectForm(getDefectRecord(pDefectId, pTimetagId), pFrozen, pLocalization);
    }

    /**
     * The content record of a defect at a time tag (see DEFECT_DETAILS_RECORD, its codes as
     * stored): empty when it has none, null on error.
     */
    public Hashtable getDefectRecord(String pDefectId, String pTimetagId)
    {
        return queryRecord(DEFECT_DETAILS_RECORD + " JOIN table_def_int_data_tag g ON g.data_id = d.data_id WHERE g.tag_id = ? AND i.defect_id = ?",
            timetag(pTimetagId), pDefectId);
    }

    /** one revision of a defect, read only (the revisions tab of its details) */
    public org.w3c.dom.Node getDefectRevisionNode(String pDefectId, String pRevision, CLocalization pLocalization)
    {
        return defectForm(queryRecord(DEFECT_DETAILS_RECORD + " WHERE d.revision = ? AND i.defect_id = ?", pRevision, pDefectId), true, pLocalization);
    }

    /** the details form of a defect from its record (see DEFECT_DETAILS_RECORD) */
    private static org.w3c.dom.Node defectForm(Hashtable pRecord, boolean pFrozen, CLocalization pLocalization)
    {
        if (pRecord == null || pRecord.isEmpty()) {
            return null;
        }
        // the optional fields the bug-tracking settings show (all of them when no settings are loaded)
        com.zenrano.xcommon.conf_properties.CBugTrackingConfProperties lShown = AppSettings.bugTrackingConfigBackup;
        short lStatus = defectCode(pRecord, "status", (short) 10);
        StringBuffer lXml = new StringBuffer("<form>");
        lXml.append(defectItem("integer", "0", pLocalization.getTerm("label.Id"), (String) pRecord.get("id"), true, "", null));
        lXml.append(defectItem("string", "1", pLocalization.getTerm("label.Name"), (String) pRecord.get("name"), pFrozen, " mandatory=\"true\" maxLength=\"128\"", null));
        lXml.append(defectHtmlItem("2", pLocalization.getTerm("label.Description"), (String) pRecord.get("description"), pFrozen));
        lXml.append(defectHtmlItem("6", pLocalization.getTerm("label.Steps_to_reproduce"), (String) pRecord.get("steps"), pFrozen));
        Vector lReproducibilities = new Vector();
        for (int i = 0; i < NumericValues.PRIORITIES_SHORT.length; i++) {
            lReproducibilities.add(ReportFieldUtils.reproducibilityLabel(NumericValues.PRIORITIES_SHORT[i], pLocalization));
        }
        lXml.append(defectItem("string_choice", "7", pLocalization.getTerm("label.Reproducibility"),
            ReportFieldUtils.reproducibilityLabel(defectCode(pRecord, "reproducibility", (short) 10), pLocalization), pFrozen, "", choiceElements(lReproducibilities)));
        if (lShown == null || lShown.doesShowPlatformField(0)) {
            lXml.append(defectItem("string_choice", "8", pLocalization.getTerm("label.Platform"), (String) pRecord.get("platform"), pFrozen, "",
                choiceElements(queryColumn("SELECT platform_name FROM table_platform ORDER BY platform_name"))));
        }
        if (lShown == null || lShown.doesShowOsField(0)) {
            lXml.append(defectItem("string_choice", "9", pLocalization.getTerm("label.Os"), (String) pRecord.get("os"), pFrozen, "",
                choiceElements(queryColumn("SELECT os_name FROM table_os ORDER BY os_name"))));
        }
        lXml.append(defectItem("slider_status_defect", "3", pLocalization.getTerm("label.Status"), "" + lStatus, pFrozen,
            " parameters=\"" + CTextUtils.escapeAttributeString(ReportFieldUtils.statusChoices(lStatus)) + "\"", null));
        lXml.append(defectItem("slider_string", "4", pLocalization.getTerm("label.Severity"), "" + defectCode(pRecord, "severity", (short) 20), pFrozen,
            " direction=\"1\" parameters=\"" + CTextUtils.escapeAttributeString(ReportFieldUtils.severityChoices()) + "\"", null));
        lXml.append(defectItem("slider_string", "5", pLocalization.getTerm("label.Priority"), "" + defectCode(pRecord, "priority", (short) 20), pFrozen,
            " direction=\"1\" parameters=\"" + CTextUtils.escapeAttributeString(ReportFieldUtils.priorityChoices()) + "\"", null));
        if (lShown == null || lShown.doesShowFixTargetDateField(0)) {
            lXml.append(defectItem("date", "10", pLocalization.getTerm("label.Fix_target_date"), (String) pRecord.get("fix_target_date"), pFrozen, "", null));
        }
        if (lShown == null || lShown.doesShowFixTargetVersionField(0)) {
            lXml.append(defectItem("string", "11", pLocalization.getTerm("label.Fix_target_version"), (String) pRecord.get("fix_target_version"), pFrozen, "", null));
        }
        String lCompletion = (String) pRecord.get("completion");
        lXml.append(defectItem("percentage", "12", pLocalization.getTerm("label.Completion"), lCompletion.length() == 0 ? "0" : lCompletion, pFrozen, "", null));
        Vector lFixTypes = new Vector();
        for (short lCode = 10; lCode <= 40; lCode += 10) {
            lFixTypes.add(ReportFieldUtils.correctionLabel(lCode, pLocalization));
        }
        lXml.append(defectItem("string_choice", "13", pLocalization.getTerm("label.Fix_type"),
            ReportFieldUtils.correctionLabel(defectCode(pRecord, "fix_type", (short) 10), pLocalization), pFrozen, "", choiceElements(lFixTypes)));
        lXml.append(defectHtmlItem("14", pLocalization.getTerm("label.Fix_description"), (String) pRecord.get("fix_description"), pFrozen));
        if (lShown == null || lShown.doesShowFixPatchesField(0)) {
            lXml.append(defectHtmlItem("15", pLocalization.getTerm("label.Fix_patches"), (String) pRecord.get("fix_patches"), pFrozen));
        }
        lXml.append(customFieldFormItems((short) 10, Integer.parseInt((String) pRecord.get("data_id")), !pFrozen));
        return firstNode(lXml.append("</form>").toString());
    }

    /** the same form (the edit dialog of a defect opened from the manual launcher) */
    public org.w3c.dom.Node getDefectNode(String pDefectId, boolean pFrozen, CLocalization pLocalization, String pTimetagId, boolean pExternalIdEditable)
    {
        return getDefectForm(pDefectId, pFrozen, pLocalization, pTimetagId, pExternalIdEditable);
    }

    /** the lock state of a defect (0 free, 1 frozen, 2 signed) */
    public short getDefectType(String pDefectId)
    {
        return lockState("table_def_int", "defect_id", pDefectId);
    }

    /*
     * The details form of a test as its edit panels read it (TestEditPanel, the REST edit of an
     * "issue"): the items go back into insertTestContent by position, so 2 is the priority, 3 the
     * canonical path, 6 the estimated time, 7 the additional info, 8 the url (notes) of the
     * revision, 10 the status, 13 the type; 11 the executability is only shown (the panel stores
     * the test's own).
     */

    private static final String[][] TEST_DETAILS_FORM = {
        {"integer", "0", "label.Id", "id"}, {"string", "1", "label.Name", "name"},
        {"integer", "2", "label.Priority", "priority"}, {"string", "3", "label.Canonical_path", "path"},
        {"duration", "6", "label.Estimated_Time", "estimated_time"}, {"string", "7", "label.Additional_info", "additional_info"},
        {"string", "8", "label.Url", "url"}, {"slider_status_generic", "10", "label.Status", "status", "test"},
        {"executability", "11", "label.Executability", "executability"}, {"test_type", "13", "label.Type", "type"},
        {"boolean", "30", "label.Gherkin", "gherkin_enabled"}, {"string", "31", "label.Gherkin_template", "gherkin_template"}};

    private static final String TEST_DETAILS_RECORD = UniqueNameGenerator.TEST_COLUMNS + ", (SELECT u.url FROM table_test_url u WHERE u.test_data_id = d.data_id"
        + " ORDER BY u.url_id DESC LIMIT 1) AS url" + taggedItemData("table_test", "test_id");

    /** a test's details form at a time tag (see TEST_DETAILS_FORM) */
    public org.w3c.dom.Node getTestDetailsNode(String pTestId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return firstNode(recordForm(TEST_DETAILS_FORM, pFrozen, pLocalization, TEST_DETAILS_RECORD, timetag(pTimetagId), pTestId));
    }

    /** the same for the REST edit of an issue (a test) */
    public org.w3c.dom.Node getIssueDetails(String pTestId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return getTestDetailsNode(pTestId, pFrozen, pLocalization, pTimetagId);
    }

    /**
     * The numbers of what hangs on a test: <counters testcases authored automated requirements
     * specifications campaigns executions defects attachments/>.
     */
    public String getTestCounters(String pTestId)
    {
        return queryXml(null, "counters", "SELECT (SELECT COUNT(*) FROM table_case WHERE test_id = ?) AS testcases,"
            + " (SELECT COUNT(*) FROM table_case WHERE test_id = ? AND testcase_auth_completed = 1) AS authored,"
            + " (SELECT COUNT(*) FROM table_case WHERE test_id = ? AND testcase_dev_completed = 1) AS automated,"
            + " (SELECT COUNT(*) FROM table_req_test WHERE test_id = ?) AS requirements,"
            + " (SELECT COUNT(*) FROM table_spec_test WHERE test_id = ?) AS specifications,"
            + " (SELECT COUNT(*) FROM table_test_camp WHERE test_id = ?) AS campaigns,"
            + " (SELECT COUNT(*) FROM table_test_exec WHERE test_id = ?) AS executions,"
            + " (SELECT COUNT(DISTINCT d.defect_id) FROM table_test_exec e, table_test_exec_def d WHERE d.test_exec_id = e.test_exec_id"
            + " AND e.test_id = ?) AS defects, (SELECT COUNT(*) FROM table_test_attach WHERE test_id = ?) AS attachments",
            pTestId, pTestId, pTestId, pTestId, pTestId, pTestId, pTestId, pTestId, pTestId);
    }

    /**
     * The custom field values of a reusable testcase's LATEST content (kept with reusable = 1):
     * <list><object id name type position value/>...</list>, as getCustomFields gives them.
     */
    public String getReusableTestcaseAttributes(String pRcaseId)
    {
        String lDataId = getReusableTestcaseDataIdsByTag(pRcaseId);
        StringBuffer lXml = new StringBuffer("<list>");
        for (int k = 0; k < CUSTOM_FIELD_KINDS.length; k++) {
            String lPrefix = "cust_" + CUSTOM_FIELD_KINDS[k];
            String lRows = queryXml(null, "object", "SELECT f." + lPrefix + "_id AS id, f." + lPrefix + "_name AS name, '" + CUSTOM_FIELD_KINDS[k]
                + "' AS type, f.position, v.value FROM table_" + lPrefix + " f, table_" + lPrefix + "_value v WHERE v." + lPrefix + "_id = f."
                + lPrefix + "_id AND v.reusable = 1 AND v.source_id = ? ORDER BY f.position", lDataId);
            lXml.append(lRows == null ? "" : lRows);
        }
        return lXml.append("</list>").toString();
    }

    /** the same, for the reusable testcases of the asset tree (REST) */
    public String getTestcaseAttributesNode(String pRcaseId)
    {
        return getReusableTestcaseAttributes(pRcaseId);
    }

    /** a task's details form: the ids TaskDetailPanel reads (1 name, 2 description, 3 priority, 4 estimated) */
    private static final String[][] TASK_FORM = {
        {"integer", "0", "label.Id", "id"}, {"string", "1", "label.Name", "name"}, {"html", "2", "label.Description", "description"},
        {"integer", "3", "label.Priority", "priority"}, {"string", "4", "label.Estimated", "estimated"}};

    /** a task's details (tasks have no revisions: pTimetagId is not used); null when there is no such task */
    public String getTaskDetails(String pTaskId, CLocalization pLocalization, String pTimetagId)
    {
        return recordForm(TASK_FORM, false, pLocalization, "SELECT task_id AS id, task_name AS name, task_description AS description, priority,"
            + " estimated FROM table_task WHERE task_id = ?", pTaskId);
    }

    /** the attachments a task inherits from its folder and the folders above it */
    public String getTaskAttachmentInfo(String pTaskId)
    {
        return folderChainAttachments(textValue("SELECT folder_id FROM table_task WHERE task_id = ?", pTaskId));
    }

    /** the LATEST details form of an asset (pType "37") or a reusable testcase ("38"); null for another type */
    public org.w3c.dom.Node getDetailsNode(String pType, String pId, CLocalization pLocalization)
    {
        if (pType.equals("37")) {
            return getObjectDetails(pId, pLocalization, LATEST_TAG);
        }
        if (pType.equals("38")) {
            return getReusableTestcaseForm(pId, false, pLocalization, LATEST_TAG);
        }
        return null;
    }

    /*
     * A sut's details form with the item ids SutDetailPanel reads and hands on to createSutData:
     * 2 version, 3 coverage, 4 description, 5 introduction, 6 conclusion, 7 start and 8 stop date.
     */

    private static final String[][] SUT_DETAIL_FORM = {
        {"integer", "0", "label.Id", "id"}, {"string", "1", "label.Name", "name"}, {"string", "2", "label.Version", "version"},
        {"percentage", "3", "label.Coverage", "coverage"}, {"html", "4", "label.Description", "description"},
        {"html", "5", "label.Introduction", "introduction"}, {"html", "6", "label.Conclusion", "conclusion"},
        {"date", "7", "label.Start_date", "start_date", "text"}, {"date", "8", "label.Stop_date", "stop_date", "text"}};

    private static final String SUT_DETAIL_RECORD = "SELECT i.sut_id AS id, i.sut_name AS name, d.sut_version AS version, d.coverage,"
        + " d.sut_description AS description, d.introduction, d.conclusion, DATE_FORMAT(d.start_date, '%Y-%m-%d %H:%i:%s') AS start_date,"
        + " DATE_FORMAT(d.stop_date, '%Y-%m-%d %H:%i:%s') AS stop_date, d.revision" + taggedItemData("table_sut", "sut_id");

    /** a sut's details at a time tag (read-only when it is locked); null when there is none */
    public org.w3c.dom.Node getNodeXml(String pSutId, boolean pLocked, CLocalization pLocalization, String pTimetagId)
    {
        return firstNode(recordForm(SUT_DETAIL_FORM, pLocked, pLocalization, SUT_DETAIL_RECORD, timetag(pTimetagId), pSutId));
    }

    /** one revision of a sut, read-only */
    public org.w3c.dom.Node getNodeXml(String pSutId, String pRevision, CLocalization pLocalization)
    {
        return revisionForm(SUT_DETAIL_FORM, SUT_DETAIL_RECORD, pSutId, pRevision, pLocalization);
    }

    /** a testcase's details form (the ids TestCaseDetailPanel reads: see TESTCASE_FORM) */
    public org.w3c.dom.Node getTestcaseDetailsNode(String pCaseId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return getTestcaseForm(pCaseId, pFrozen, pLocalization, pTimetagId);
    }

    /** the same, for a testcase made from the reusable testcase pRcaseId (its content is the reusable testcase's) */
    public org.w3c.dom.Node getDetailsNode(String pCaseId, String pRcaseId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return getTestcaseWithReusable(pCaseId, pRcaseId, pFrozen, pLocalization, pTimetagId);
    }

    /** a reusable testcase's details form (CaseDetailPanel), editable with the right to edit it */
    public org.w3c.dom.Node getDetailsNode(String pRcaseId, boolean pEditable, CLocalization pLocalization, String pTimetagId)
    {
        return getReusableTestcaseForm(pRcaseId, !pEditable, pLocalization, pTimetagId);
    }

    /**
     * A requirement as read by the copy, in the order createRequirementData takes them: 1 type
     * name, 3 description (text), 4 priority, 5 status, 6 global type name (functional for the
     * type 10), 8 risk with its factors usage;complexity;maturity;impact as parameters. Null when
     * the requirement does not exist.
     */
    public org.w3c.dom.Node getRequirementNode(String pRequirementId, boolean pLocked, CLocalization pLocalization, String pTag)
    {
        if (queryString("SELECT requirement_name FROM table_req_int WHERE requirement_id = ?", pRequirementId) == null) {
            return null;
        }
        Hashtable lData = currentData("SELECT COALESCE(d.type, 0) AS type, d.requirement_description, d.priority, d.status, COALESCE(d.risk, 0) AS risk,"
            + " CONCAT(COALESCE(d.risk_usage, 0), ';', COALESCE(d.risk_complexity, 0), ';', COALESCE(d.risk_maturity, 0), ';', COALESCE(d.risk_impact, 0))"
            + " AS risk_factors FROM table_req_int_data d WHERE d.requirement_id = ?", "table_req_int_data", pRequirementId, pTag);
        CLocalization lLocalization = pLocalization == null ? AppSettings.localization : pLocalization;
        int lType = lData.get("type") == null ? 0 : Integer.parseInt((String) lData.get("type"));
        String lFactors = lData.get("risk_factors") == null ? "0;0;0;0" : (String) lData.get("risk_factors");
        return formNode("<form>" + valueItem("1", RequirementUtils.getRequirementTypeName(lType, lLocalization))
            + textItem("3", lData.get("requirement_description")) + valueItem("4", lData.get("priority")) + valueItem("5", lData.get("status"))
            + valueItem("6", RequirementUtils.getTypeName((short) (lType == 10 ? 1 : 2), lLocalization))
            + "<formItem id=\"8\" value=\"" + CTextUtils.escapeAttributeString(lData.get("risk") == null ? "0" : (String) lData.get("risk"))
            + "\" parameters=\"" + lFactors + "\"/></form>");
    }

    /*
     * Items' contents are revisions: each item table table_xxx has its table_xxx_data rows, and a
     * time tag (table_xxx_data_tag) marks one revision of each item; tag 10 is LATEST, the
     * revision the write engines move on each change. A testcase's and a reusable testcase's
     * revisions hang on them through table_case_case_data and table_rcase_rcase_data.
     */

    /** the time tag LATEST */
    private static final String LATEST_TAG = "10";

    /**
     * " FROM table_x i, table_x_data d, table_x_data_tag g WHERE ..." joining an item to its revision
     * tagged with the first parameter, for the item id given as second parameter.
     */
    private static String taggedItemData(String pTable, String pIdColumn)
    {
        return " FROM " + identifier(pTable) + " i, " + identifier(pTable + "_data") + " d, " + identifier(pTable + "_data_tag")
            + " g WHERE d." + identifier(pIdColumn) + " = i." + pIdColumn + " AND g.data_id = d.data_id AND g.tag_id = ? AND i." + pIdColumn + " = ?";
    }

    /** the same for testcases (pPrefix "case") and reusable testcases ("rcase") and their link tables */
    private static String taggedCaseData(String pPrefix)
    {
        return taggedCaseData(pPrefix, pPrefix + "_id");
    }

    /** the same, selecting the testcases by the column pKeyColumn of table_case (e.g. test_id) */
    private static String taggedCaseData(String pPrefix, String pKeyColumn)
    {
        String lTable = identifier("table_" + pPrefix);
        return " FROM " + lTable + " i, " + lTable + "_" + pPrefix + "_data l, " + lTable + "_data d, " + lTable + "_data_tag g"
            + " WHERE l." + pPrefix + "_id = i." + pPrefix + "_id AND d.data_id = l.data_id AND g.data_id = d.data_id AND g.tag_id = ? AND i."
            + identifier(pKeyColumn) + " = ?";
    }

    /** the time tag a caller passes, LATEST when it passes none */
    private static String timetag(String pTimetagId)
    {
        return pTimetagId == null || pTimetagId.length() == 0 || pTimetagId.equals("null") ? LATEST_TAG : pTimetagId;
    }

    /** the first element of an xml string as a Node (the <form> of a form), null when there is no xml */
    private static org.w3c.dom.Node firstNode(String pXml)
    {
        if (pXml == null) {
            return null;
        }
        org.w3c.dom.Document lDoc = CXmlDocumentFactory.createXMLDoc(pXml);
        return lDoc == null ? null : lDoc.getFirstChild();
    }

    /** the LATEST revision (data_id) of a specification, as text */
    public String getCurrentSpecificationDataId(String pSpecificationId)
    {
        return textValue("SELECT d.data_id" + taggedItemData("table_spec", "specification_id"), LATEST_TAG, pSpecificationId);
    }

    /** the LATEST revision (data_id) of a sut, as text */
    public String getCurrentSutDataId(String pSutId)
    {
        return textValue("SELECT d.data_id" + taggedItemData("table_sut", "sut_id"), LATEST_TAG, pSutId);
    }

    /** the LATEST revision (data_id) of a test, as text */
    public String getTestDataIdsByTag(String pTestId)
    {
        return textValue("SELECT d.data_id" + taggedItemData("table_test", "test_id"), LATEST_TAG, pTestId);
    }

    /** the LATEST content (data_id) of a testcase, as text */
    public String getTestcaseDataIdsByTag(String pCaseId)
    {
        return textValue("SELECT d.data_id" + taggedCaseData("case"), LATEST_TAG, pCaseId);
    }

    /** the LATEST content (data_id) of a reusable testcase, as text */
    public String getReusableTestcaseDataIdsByTag(String pRcaseId)
    {
        return textValue("SELECT d.data_id" + taggedCaseData("rcase"), LATEST_TAG, pRcaseId);
    }

    /** the steps of a testcase's LATEST content */
    public String getCaseTestcaseSteps(String pCaseId)
    {
        return textValue("SELECT d.testcase_steps" + taggedCaseData("case"), LATEST_TAG, pCaseId);
    }

    /** the steps of a reusable testcase's LATEST content */
    public String getRcaseTestcaseSteps(String pRcaseId)
    {
        return textValue("SELECT d.testcase_steps" + taggedCaseData("rcase"), LATEST_TAG, pRcaseId);
    }

    /** the editor type of a testcase's content at a time tag */
    public String getEditorTypeForCase(String pCaseId, String pTimetagId)
    {
        return textValue("SELECT d.editor_type" + taggedCaseData("case"), timetag(pTimetagId), pCaseId);
    }

    /** the editor type of a reusable testcase's content at a time tag */
    public String getEditorTypeForReusableCase(String pRcaseId, String pTimetagId)
    {
        return textValue("SELECT d.editor_type" + taggedCaseData("rcase"), timetag(pTimetagId), pRcaseId);
    }

    /** the editor type (2: rich text steps) of a testcase at a time tag, "0" when it has no content */
    public String getTestcaseProperty(String pCaseId, String pTimetagId)
    {
        String lType = getEditorTypeForCase(pCaseId, pTimetagId);
        return lType.length() == 0 ? "0" : lType;
    }

    /** the asset rule of a test's LATEST revision */
    public String getTestAssetRule(String pTestId)
    {
        return textValue("SELECT d.asset_rule" + taggedItemData("table_test", "test_id"), LATEST_TAG, pTestId);
    }

    /** the parent test of a testcase, "" when there is none */
    public String getTestIdOfTestcase(String pCaseId)
    {
        return textValue("SELECT test_id FROM table_case WHERE case_id = ?", pCaseId);
    }

    /** the reusable testcase a testcase is an instance of, "0" when it is not reusable */
    public String getReusableTestcaseIdOfTestcase(String pCaseId)
    {
        String lRcaseId = queryString("SELECT rcase_id FROM table_case WHERE case_id = ? AND reusable = 1", pCaseId);
        return lRcaseId == null ? "0" : lRcaseId;
    }

    /**
     * The own (not reusable) testcases of a test as <object type="testcase" id name
     * dataIdOrRCaseId/> elements (the LATEST content's data_id), for the caller to wrap.
     */
    public String getManualTestCases(String pTestId)
    {
        String lXml = queryXml(null, "object", "SELECT 'testcase' AS type, i.case_id AS id, i.testcase_name AS name, d.data_id AS dataIdOrRCaseId"
            + taggedCaseData("case", "test_id") + " AND (i.reusable IS NULL OR i.reusable = 0) ORDER BY i.testcase_index",
            LATEST_TAG, pTestId);
        return lXml == null ? "" : lXml;
    }

    /** the reusable testcase instances of a test, as above with their reusable testcase's id */
    public String getReusableTestCases(String pTestId)
    {
        String lXml = queryXml(null, "object", "SELECT 'testcase' AS type, case_id AS id, testcase_name AS name, rcase_id AS dataIdOrRCaseId"
            + " FROM table_case WHERE test_id = ? AND reusable = 1 ORDER BY testcase_index", pTestId);
        return lXml == null ? "" : lXml;
    }

    /*
     * Lists of linked items as <list><object id=".." .../></list>; pIds are the ids the caller
     * selected, bound one by one in an IN list (see inClause). An empty selection gives an empty list.
     */

    /** the rows of pQuery, whose last "IN ()" takes the ids pIds, as an object list */
    private static String linkedList(String pQuery, Vector pIds, Object... pLeading)
    {
        if (pIds == null || pIds.isEmpty()) {
            return "<list></list>";
        }
        return objectList(pQuery.replace("IN ()", "IN (" + inClause(pIds.size()) + ")"), inValues(pIds, pLeading));
    }

    /** the tests linked to the assets pAssetIds (the asset filter of the test tree) */
    public String getTestsOfAssetsXml(Vector pAssetIds)
    {
        return linkedList("SELECT DISTINCT test_id AS id FROM table_test_asset WHERE asset_id IN () ORDER BY test_id", pAssetIds);
    }

    /** the tests linked to the specifications pSpecificationIds (the specification filter of the test tree) */
    public String getTestsOfSpecificationsXml(Vector pSpecificationIds, String pTimetagId)
    {
        return linkedList("SELECT DISTINCT test_id AS id FROM table_spec_test WHERE specification_id IN () ORDER BY test_id", pSpecificationIds);
    }

    /** the requirements of connector pConnIndex linked to the suts pSutIds (the sut filter of the requirement tree) */
    public String getRequirementsOfSutsXml(int pConnIndex, Vector pSutIds, String pTimetagId)
    {
        return linkedList("SELECT DISTINCT requirement_id AS id FROM table_sut_req WHERE conn_index = ? AND sut_id IN () ORDER BY requirement_id",
            pSutIds, Integer.valueOf(pConnIndex));
    }

    /** the tests linked to the requirements of connector pConnIndex pRequirementIds (the requirement filter of the test tree) */
    public String getTestsOfRequirementsXml(int pConnIndex, Vector pRequirementIds, String pTimetagId)
    {
        return linkedList("SELECT DISTINCT test_id AS id FROM table_req_test WHERE conn_index = ? AND requirement_id IN () ORDER BY test_id",
            pRequirementIds, Integer.valueOf(pConnIndex));
    }

    /** the tests covering the suts pSutIds: linked to a requirement of the sut (the sut filter of the test tree) */
    public String getTestsOfSutsXml(Vector pSutIds, String pTimetagId)
    {
        return linkedList("SELECT DISTINCT t.test_id AS id FROM table_req_test t, table_sut_req s WHERE t.requirement_id = s.requirement_id"
            + " AND t.conn_index = s.conn_index AND s.sut_id IN () ORDER BY t.test_id", pSutIds);
    }

    /*
     * The executions (table_test_exec rows) of the selected tests in a session, on one agent
     * instance: the records a new defect gets linked to.
     */

    /** the executions of the tests pTestIds in the session, on the instance pInstanceId */
    public String getTestExecutionsOnInstanceXml(String pSessionId, Vector pTestIds, String pInstanceId)
    {
        return linkedList("SELECT test_exec_id AS id FROM table_test_exec WHERE campaign_session_id = ? AND instance_id = ?"
            + " AND test_id IN () ORDER BY test_exec_id", pTestIds, pSessionId, pInstanceId);
    }

    /** the executions of the tests pTestIds in the session, on the instance pInstanceIndex of the agent pAgentId */
    public String getTestExecutionsOnAgentInstanceXml(String pSessionId, Vector pTestIds, String pAgentId, String pInstanceIndex)
    {
        return linkedList("SELECT e.test_exec_id AS id FROM table_test_exec e, table_instance n WHERE n.instance_id = e.instance_id"
            + " AND e.campaign_session_id = ? AND n.agent_id = ? AND n.instance_index = ? AND e.test_id IN () ORDER BY e.test_exec_id",
            pTestIds, pSessionId, pAgentId, pInstanceIndex);
    }

    /**
     * The defects of the connector pConnIndexes.get(0) already linked to the executions pExecutionIds,
     * as <list><object id=".."/></list>: the preselection of the defect linking dialog.
     */
    public String getDefectsOfTestExecutionsXml(Vector pExecutionIds, Vector pConnIndexes)
    {
        Object lConnIndex = pConnIndexes == null || pConnIndexes.isEmpty() ? "0" : "" + pConnIndexes.get(0);
        return linkedList("SELECT DISTINCT defect_id AS id FROM table_test_exec_def WHERE conn_index = ? AND test_exec_id IN () ORDER BY defect_id",
            pExecutionIds, lConnIndex);
    }

    /** the testcases of the test pTestId whose index is one of pIndexes (the check for a free index range) */
    public String getCaseIdsXml(String pTestId, Vector pIndexes)
    {
        return linkedList("SELECT case_id AS id FROM table_case WHERE test_id = ? AND testcase_index IN () ORDER BY case_id", pIndexes, pTestId);
    }

    /** the tests linked to the specifications pSpecificationIds, with their name */
    public String getSpecTestsXml(Vector pSpecificationIds, String pTimetagId)
    {
        return linkedList("SELECT DISTINCT t.test_id AS id, t.test_name AS name FROM table_spec_test l, table_test t WHERE t.test_id = l.test_id"
            + " AND l.specification_id IN () ORDER BY t.test_id", pSpecificationIds);
    }

    /** the testcases sharing the LATEST content of the testcase pCaseId (itself included) */
    public String getTestcaseObjectsXml(String pCaseId)
    {
        return objectList("SELECT DISTINCT l2.case_id AS id FROM table_case_case_data l1, table_case_case_data l2, table_case_data_tag g"
            + " WHERE l2.data_id = l1.data_id AND g.data_id = l1.data_id AND g.tag_id = ? AND l1.case_id = ? ORDER BY l2.case_id", LATEST_TAG, pCaseId);
    }

    /** the testcases of a test, in their order: <list><object id name index/></list> */
    public String getTestcasesOfTest(int pTestId)
    {
        return objectList("SELECT case_id AS id, testcase_name AS name, testcase_index AS idx FROM table_case WHERE test_id = ?"
            + " ORDER BY testcase_index, case_id", Integer.valueOf(pTestId));
    }

    public String getTestcasesOfTestXml(String pTestId)
    {
        return getTestcasesOfTest(Integer.parseInt(pTestId));
    }

    /** the tests having dependencies, both sides: the vertices of the dependency graph (type, id, name) */
    public String getFromTestsXml()
    {
        return objectList("SELECT 'test' AS type, t.test_id AS id, t.test_name AS name FROM table_test t WHERE t.test_id IN"
            + " (SELECT test_id FROM table_test_dependencies UNION SELECT dependsFromTest_id FROM table_test_dependencies) ORDER BY t.test_id");
    }

    /** the dependencies, a test (idTo) depending on another (idFrom): the edges of the dependency graph */
    public String getToTestsXml()
    {
        return objectList("SELECT 'test' AS typeFrom, dependsFromTest_id AS idFrom, 'test' AS typeTo, test_id AS idTo FROM table_test_dependencies"
            + " ORDER BY dependsFromTest_id, test_id");
    }

    /**
     * The category (the launcher configuration) of a test, as <object id name/>: the nearest folder
     * above the test that belongs to a category (category 1 is no category).
     */
    public String getTestCategoryXml(String pTestId)
    {
        String lXml = queryXml(null, "object", "WITH RECURSIVE up (folder_id, folder_id_2, category_id, depth) AS ("
            + "SELECT f.folder_id, f.folder_id_2, f.category_id, 0 FROM table_folder f, table_test t WHERE f.folder_id = t.folder_id AND t.test_id = ?"
            + " UNION ALL SELECT f.folder_id, f.folder_id_2, f.category_id, up.depth + 1 FROM table_folder f, up"
            + " WHERE f.folder_id = up.folder_id_2 AND up.category_id = 1 AND f.folder_id <> up.folder_id)"
            + " SELECT c.category_id AS id, c.category_name AS name FROM up, table_category c WHERE c.category_id = up.category_id"
            + " AND up.category_id <> 1 ORDER BY up.depth LIMIT 1", pTestId);
        return lXml == null || lXml.length() == 0 ? "<object id=\"-1\" name=\"\"/>" : lXml;
    }

    /*
     * Detail forms: <form><formItem type id name value readOnly/>...</form> with the item ids the
     * detail panels read (getItemValue(n)), filled from one record of the item and its revision
     * at a time tag. An item is {type, id, label term, column label[, "text"]}: an html item, or one
     * marked "text", holds its value as the element's CDATA text (an html item only there); a
     * slider_status_generic item names there its kind, whose statuses it offers (see statusTable).
     * Item 0 is the item's own id and is never editable. A frozen item's form is read-only.
     */

    /**
     * a requirement's form as its readers take it (RequirementDetailsPanel2, RequirementUtils.syncRequirement, the REST
     * create/update handlers, updateNodeProperty): 1 type name, 3 description, 4 priority, 5 status, 6 global type name
     * (the functional one stands for type 10), 7 coverage, 8 risk with its factors usage;complexity;maturity;impact as
     * parameters (see requirementForm)
     */
    private static final String[][] REQUIREMENT_FORM = {
        {"integer", "0", "label.Id", "id"}, {"string", "1", "label.Type", "type_name"}, {"string", "2", "label.Name", "name"},
        {"html", "3", "label.Description", "description"}, {"integer", "4", "label.Priority", "priority"},
        {"slider_status_generic", "5", "label.Status", "status", "requirement"}, {"string", "6", "label.Type", "global_type"},
        {"percentage", "7", "label.Coverage", "coverage"}, {"risk", "8", "label.Risk", "risk"}};

    private static final String REQUIREMENT_COLUMNS = "SELECT i.requirement_id AS id, i.requirement_name AS name, d.requirement_description AS description,"
        + " d.priority, d.status, d.type, d.coverage, COALESCE(d.risk, 0) AS risk, COALESCE(d.risk_usage, 0) AS risk_usage,"
        + " COALESCE(d.risk_complexity, 0) AS risk_complexity, COALESCE(d.risk_maturity, 0) AS risk_maturity, COALESCE(d.risk_impact, 0) AS risk_impact";

    private static final String REQUIREMENT_RECORD = REQUIREMENT_COLUMNS + ", d.revision" + taggedItemData("table_req_int", "requirement_id");

    /* the layout SpecDetailPanel, ReportStatusPriority, DowngradePolicies and the REST update read: 4 status, 5 priority */
    private static final String[][] SPECIFICATION_FORM = {
        {"integer", "0", "label.Id", "id"}, {"boolean", "1", "label.Formal", "formal"},
        {"string", "2", "label.Name", "name"}, {"html", "3", "label.Description", "description"},
        {"slider_status_generic", "4", "label.Status", "status", "specification"}, {"integer", "5", "label.Priority", "priority"},
        {"percentage", "6", "label.Coverage", "coverage"}};

    private static final String SPECIFICATION_RECORD = "SELECT i.specification_id AS id, d.specification_description AS description,"
        + " i.specification_name AS name, d.specification_isFormal AS formal, d.priority, d.status, d.coverage, d.revision"
        + taggedItemData("table_spec", "specification_id");

    private static final String[][] TEST_FORM = {
        {"integer", "0", "label.Id", "id"}, {"test_type", "13", "label.Type", "type"},
        {"integer", "10", "label.Status", "status"}, {"integer", "11", "label.Executability", "executability"},
        {"integer", "1", "label.Priority", "priority"}, {"string", "2", "label.Canonical_path", "path"},
        {"string", "3", "label.Additional_info", "additional_info"}, {"duration", "4", "label.Average_Time", "estimated_time"},
        {"integer", "7", "label.Asset_rule", "asset_rule"}, {"boolean", "30", "label.Gherkin", "gherkin_enabled"},
        {"string", "31", "label.Gherkin_template", "gherkin_template"}};

    private static final String[][] TEST_HEADER_FORM = {
        {"string", "1", "label.Name", "name", "text"}, {"html", "2", "label.Description", "description"},
        {"html", "3", "label.Prerequisites", "prerequisites"}};

    /* the ids ListDisplayPanel, the REST update and updateNodeProperty read: 1 prerequisites, 2 description */
    private static final String[][] TEST_CONTENT_FORM = {
        {"html", "1", "label.Prerequisites", "prerequisites"}, {"html", "2", "label.Description", "description"}};

    private static final String TEST_COLUMNS = "SELECT i.test_id AS id, i.test_name AS name, d.test_type_id AS type, d.status, d.executability,"
        + " d.test_priority AS priority, d.test_canonicalPath AS path, d.additional_info, i.test_estimatedTime AS estimated_time,"
        + " d.asset_rule, d.gherkin_enabled, d.gherkin_template, d.test_description AS description, d.test_prerequisites AS prerequisites, d.revision";

    private static final String TEST_RECORD = TEST_COLUMNS + taggedItemData("table_test", "test_id");

    private static final String[][] TESTCASE_FORM = {
        {"integer", "0", "label.Id", "id"}, {"integer", "1", "label.Index", "idx"}, {"string", "2", "label.Name", "name"},
        {"boolean", "3", "label.Ready_for_automated_run", "dev_completed"}, {"boolean", "8", "label.Ready_for_manual_run", "auth_completed"},
        {"html", "6", "label.Description", "description"}, {"string", "7", "label.Additional_info", "additional_info"}};

    private static final String TESTCASE_RECORD = "SELECT i.case_id AS id, i.testcase_index AS idx, i.testcase_name AS name,"
        + " i.testcase_auth_completed AS auth_completed, i.testcase_dev_completed AS dev_completed, d.testcase_description AS description,"
        + " d.additional_info, d.revision" + taggedCaseData("case");

    private static final String RCASE_RECORD = "SELECT i.rcase_id AS id, i.rcase_name AS name, i.rcase_auth_completed AS auth_completed,"
        + " i.rcase_dev_completed AS dev_completed, d.testcase_description AS description, d.additional_info, d.revision" + taggedCaseData("rcase");

    private static final String[][] NAME_DESCRIPTION_FORM = {
        {"integer", "0", "label.Id", "id"}, {"string", "1", "label.Name", "name"}, {"html", "2", "label.Description", "description"}};

    private static final String[][] PROJECT_FORM = {
        {"integer", "0", "label.Id", "id"}, {"string", "1", "label.Name", "name"}, {"html", "2", "label.Description", "description"},
        {"percentage", "3", "label.Focus_ratio", "focus_ratio"}};

    private static final String[][] SPRINT_FORM = {
        {"integer", "0", "label.Id", "id"}, {"string", "1", "label.Name", "name"}, {"date", "6", "label.Start_date", "start_date", "text"},
        {"html", "7", "label.Description", "description"}, {"integer", "8", "label.Status", "status"},
        {"date", "10", "label.Stop_date", "stop_date", "text"}};

    private static final String[][] ASSET_FORM = {
        {"integer", "0", "label.Id", "id"}, {"string", "1", "label.Name", "name"}, {"string_choice", "2", "label.Type", "type"},
        {"integer", "3", "label.Cost", "cost"}, {"string_choice", "4", "label.Cost_unit", "cost_unit"}, {"html", "5", "label.Description", "description"}};

    private static final String ASSET_RECORD = "SELECT i.asset_id AS id, i.asset_name AS name, d.asset_type_id AS type, d.cost, d.cost_unit,"
        + " d.asset_description AS description, d.revision" + taggedItemData("table_asset", "asset_id");

    /* the ids ExplorerDetailsPanel reads and hands on to insertExplContent: 3 priority, 4 charter, 5 notes, 16 duration */
    private static final String[][] EXPLORATORY_FORM = {
        {"integer", "0", "label.Id", "id"}, {"string", "1", "label.Name", "name"}, {"integer", "3", "label.Priority", "priority"},
        {"html", "4", "label.Charter", "charter"}, {"html", "5", "label.Notes", "notes"}, {"duration", "16", "label.Duration", "duration"}};

    private static final String EXPLORATORY_COLUMNS = "SELECT i.expl_id AS id, i.expl_name AS name, d.charter, d.notes, d.priority,"
        + " d.cumul_runtime AS duration";

    /** the form of pItems filled from pRecord (column label -> value) */
    private static String formXml(String[][] pItems, Hashtable pRecord, boolean pReadOnly, CLocalization pLocalization)
    {
        StringBuffer lXml = new StringBuffer("<form>");
        for (int i = 0; i < pItems.length; i++) {
            String lValue = pRecord.get(pItems[i][3]) == null ? "" : (String) pRecord.get(pItems[i][3]);
            if (pItems[i][0].equals("duration") && lValue.matches("[0-9]+")) {
                // durations are kept in seconds, a test's estimated time in milliseconds
                lValue = pItems[i][3].equals("estimated_time") ? CCalendarUtils.millisTimeToDurationString(Long.parseLong(lValue))
                    : CCalendarUtils.secondTimeToDurationString(Long.parseLong(lValue), false);
            }
            String lName = pLocalization == null ? pItems[i][2] : pLocalization.getTerm(pItems[i][2]);
            boolean lReadOnly = pReadOnly || pItems[i][1].equals("0");
            // a status none of the kind's statuses (e.g. none given to a REST create) stays a plain number: the slider shows only its statuses
            String lStatuses = pItems[i][0].equals("slider_status_generic") && lValue.matches("[0-9]+") ? statusTable(pItems[i][4], Short.parseShort(lValue)) : "";
            String lType = pItems[i][0].equals("slider_status_generic") && !lStatuses.contains(":" + lValue + ":") ? "integer" : pItems[i][0];
            lXml.append("<formItem type=\"" + lType + "\" id=\"" + pItems[i][1] + "\" name=\"" + CTextUtils.escapeAttributeString(lName)
                + "\" readOnly=\"" + lReadOnly + "\"" + (pItems[i][3].equals("name") ? " mandatory=\"true\"" : ""));
            if (lType.equals("slider_status_generic")) {
                lXml.append(" parameters=\"" + lStatuses + "\"");
            }
            if (pItems[i][0].equals("html")) {
                lXml.append(" mode=\"" + (lReadOnly ? "view" : "edit") + "\">");
            } else {
                lXml.append(" value=\"" + CTextUtils.escapeAttributeString(lValue) + "\">");
            }
            if (pItems[i][0].equals("html") || pItems[i].length > 4 && pItems[i][4].equals("text")) {
                lXml.append("<![CDATA[" + CTextUtils.escapeStringForCDATA(lValue) + "]]>");
            }
            lXml.append("</formItem>");
        }
        return lXml.append("</form>").toString();
    }

    /**
     * the statuses a pKind ("requirement", "specification", "test", "sprint") at pStatus may move to, as its create
     * dialog gives them ("name:rgb:code:allowed;..."; a requirement's transitions checked against the user's rights)
     */
    private static String statusTable(String pKind, short pStatus)
    {
        if (pKind.equals("requirement")) {
            return RequirementUtils.serializeStatuses(pStatus);
        } else if (pKind.equals("specification")) {
            return ReportStatusPriority.getStatusOptions(pStatus);
        } else if (pKind.equals("test")) {
            return TestStatusUtils.getStatusLabel(pStatus);
        }
        return SprintStatusUtils.buildStatusTable(pStatus);
    }

    /** the form of the first record of pQuery; null when there is none or the query fails */
    private static String recordForm(String[][] pItems, boolean pReadOnly, CLocalization pLocalization, String pQuery, Object... pParams)
    {
        Hashtable lRecord = queryRecord(pQuery, pParams);
        return lRecord == null || lRecord.isEmpty() ? null : formXml(pItems, lRecord, pReadOnly, pLocalization);
    }

    /* requirements (of the integrated connector) */

    public String getRequirementFormXml(String pRequirementId, CLocalization pLocalization)
    {
        // the generic connector's details panel (RequirementDetailsPanel3/DetailPanel): 0 id, 1 external id of table_req_generic
        return recordForm(GENERIC_REQUIREMENT_FORM, false, pLocalization, GENERIC_REQUIREMENT_RECORD, pRequirementId);
    }

    public org.w3c.dom.Node getRequirementDetails(String pRequirementId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return firstNode(requirementForm(pFrozen, pLocalization, REQUIREMENT_RECORD, timetag(pTimetagId), pRequirementId));
    }

    public org.w3c.dom.Node getRequirementDetails(String pRequirementId, boolean pFrozen, CLocalization pLocalization, String pTimetagId, boolean pUnused)
    {
        return getRequirementDetails(pRequirementId, pFrozen, pLocalization, pTimetagId);
    }

    public org.w3c.dom.Node getRequirementContent(String pRequirementId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return getRequirementDetails(pRequirementId, pFrozen, pLocalization, pTimetagId);
    }

    public org.w3c.dom.Node getRequirementForm(String pRequirementId, boolean pFrozen, boolean pUnused, CLocalization pLocalization, String pTimetagId)
    {
        return getRequirementDetails(pRequirementId, pFrozen, pLocalization, pTimetagId);
    }

    /** a requirement's details at its revision pRevision (the revisions view) */
    public org.w3c.dom.Node getRequirementRevisionNode(String pRequirementId, String pRevision, CLocalization pLocalization)
    {
        return firstNode(requirementForm(true, pLocalization, REQUIREMENT_COLUMNS + " FROM table_req_int i, table_req_int_data d"
            + " WHERE d.requirement_id = i.requirement_id AND i.requirement_id = ? AND d.revision = ?", pRequirementId, pRevision));
    }

    /** the header label of a requirement: its name */
    public String getRequirementLabel(String pRequirementId, boolean pFrozen, boolean pUnused, CLocalization pLocalization, String pTimetagId)
    {
        return textValue("SELECT requirement_name FROM table_req_int WHERE requirement_id = ?", pRequirementId);
    }

    /* specifications */

    public org.w3c.dom.Node getSpecification(String pSpecificationId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return firstNode(recordForm(SPECIFICATION_FORM, pFrozen, pLocalization, SPECIFICATION_RECORD, timetag(pTimetagId), pSpecificationId));
    }

    public org.w3c.dom.Node getSpecificationForm(String pSpecificationId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return getSpecification(pSpecificationId, pFrozen, pLocalization, pTimetagId);
    }

    public org.w3c.dom.Node getItemForm(String pSpecificationId, boolean pFrozen, boolean pUnused, CLocalization pLocalization, String pTimetagId)
    {
        return getSpecification(pSpecificationId, pFrozen, pLocalization, pTimetagId);
    }

    /** a specification's form as json (the REST details) */
    public String getSpecificationDetails(String pSpecificationId, CLocalization pLocalization, String pTimetagId)
    {
        String lForm = recordForm(SPECIFICATION_FORM, false, pLocalization, SPECIFICATION_RECORD, timetag(pTimetagId), pSpecificationId);
        // no content at that time tag (a time tag that tags nothing, or no such specification)
        return lForm == null ? JsonApiHelper.errorResponse("The specification " + pSpecificationId + " has no content at the selected timetag!")
            : CConversionUtils.xmlToJson(lForm);
    }

    /** a specification's content at a time tag: its description */
    public org.w3c.dom.Node getSpecificationContent(String pSpecificationId, String pTimetagId)
    {
        return firstNode(recordForm(new String[][] {SPECIFICATION_FORM[3]}, true, null, SPECIFICATION_RECORD, timetag(pTimetagId), pSpecificationId));
    }

    /**
     * The details of an item of type pType (4 requirement, 5 specification) at LATEST, read-only:
     * the details view of the object trees.
     */
    public org.w3c.dom.Node getObjectDetails(String pId, String pType, CLocalization pLocalization)
    {
        if (pType.equals("4")) {
            return firstNode(requirementForm(true, pLocalization, REQUIREMENT_RECORD, LATEST_TAG, pId));
        }
        return firstNode(recordForm(SPECIFICATION_FORM, true, pLocalization, SPECIFICATION_RECORD, LATEST_TAG, pId));
    }

    /* tests */

    public org.w3c.dom.Node getTestForm(String pTestId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        // the layout the REST update, saveTestChanges and DowngradePolicies read (see TEST_DETAILS_FORM)
        return getTestDetailsNode(pTestId, pFrozen, pLocalization, pTimetagId);
    }

    /** a test's prerequisites (1) and description (2), the ids DowngradePolicies reads */
    public org.w3c.dom.Node getTestHeaderForm(String pTestId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return firstNode(recordForm(TEST_CONTENT_FORM, pFrozen, pLocalization, TEST_RECORD, timetag(pTimetagId), pTestId));
    }

    /** a test's content (prerequisites and description) form */
    public String getTestContentForm(String pTestId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return recordForm(TEST_CONTENT_FORM, pFrozen, pLocalization, TEST_RECORD, timetag(pTimetagId), pTestId);
    }

    /** the LATEST content of a test, read-only, with the label terms as names */
    public String getTestContent(String pTestId)
    {
        return recordForm(TEST_CONTENT_FORM, true, null, TEST_RECORD, LATEST_TAG, pTestId);
    }

    /** a test's details at its revision pRevision, read-only (the revisions view) */
    public org.w3c.dom.Node getDetails(String pTestId, String pRevision, CLocalization pLocalization)
    {
        return firstNode(recordForm(TEST_DETAILS_FORM, true, pLocalization, atRevision(TEST_DETAILS_RECORD), pRevision, pTestId));
    }

    /** the header label of a test: its name */
    public String getTestDetailsXml(String pTestId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return textValue("SELECT test_name FROM table_test WHERE test_id = ?", pTestId);
    }

    /* testcases and reusable testcases */

    public org.w3c.dom.Node getTestcaseForm(String pCaseId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return firstNode(recordForm(TESTCASE_FORM, pFrozen, pLocalization, TESTCASE_RECORD, timetag(pTimetagId), pCaseId));
    }

    /** the form of the reusable testcase pRcaseId, whose ready flags the links made from it take */
    public org.w3c.dom.Node getTestcaseXml(String pRcaseId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return getReusableTestcaseForm(pRcaseId, pFrozen, pLocalization, pTimetagId);
    }

    public org.w3c.dom.Node getTestcaseDetails(String pCaseId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return getTestcaseForm(pCaseId, pFrozen, pLocalization, pTimetagId);
    }

    /** a requirement's form at a time tag as its single-property edits read it (see REQUIREMENT_FORM) */
    public org.w3c.dom.Node getTestStepDetails(String pRequirementId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return firstNode(requirementForm(pFrozen, pLocalization, REQUIREMENT_RECORD, timetag(pTimetagId), pRequirementId));
    }

    /** the REQUIREMENT_FORM of the first record of pQuery (REQUIREMENT_COLUMNS); null when there is none */
    private static String requirementForm(boolean pReadOnly, CLocalization pLocalization, String pQuery, Object... pParams)
    {
        Hashtable lRecord = queryRecord(pQuery, pParams);
        if (lRecord == null || lRecord.isEmpty()) {
            return null;
        }
        String lType = (String) lRecord.get("type");
        Object lTypeName = lType != null && lType.matches("[0-9]+") ? AppSettings.requirementTypeNamesById.get(Integer.valueOf(lType)) : null;
        lRecord.put("type_name", lTypeName == null ? "" : (AppSettings.showGrid || pLocalization == null ? "" + lTypeName : pLocalization.getTerm("" + lTypeName)));
        lRecord.put("global_type", "10".equals(lType) && pLocalization != null ? RequirementUtils.getTypeName((short) 1, pLocalization) : "");
        String lFactors = lRecord.get("risk_usage") + ";" + lRecord.get("risk_complexity") + ";" + lRecord.get("risk_maturity") + ";" + lRecord.get("risk_impact");
        // the REST update keys the coverage by the name it has in the lifecycle in use
        String[][] lItems = REQUIREMENT_FORM.clone();
        lItems[7] = new String[] {"percentage", "7", AppSettings.applicationConfigBackup != null
            && AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() ? "label.Coverage_by_specs" : "label.Coverage_by_tests", "coverage"};
        return formXml(lItems, lRecord, pReadOnly, pLocalization).replace(" id=\"8\" ", " id=\"8\" parameters=\"" + lFactors + "\" ");
    }

    /** a testcase's details at a time tag, read-only */
    public org.w3c.dom.Node getTestcaseDetails(String pCaseId, String pTimetagId, CLocalization pLocalization)
    {
        return getTestcaseForm(pCaseId, true, pLocalization, pTimetagId);
    }

    /** a testcase's LATEST details, read-only, with the label terms as names */
    public org.w3c.dom.Node getTestcaseDetails(String pCaseId)
    {
        return getTestcaseForm(pCaseId, true, null, LATEST_TAG);
    }

    /** a testcase's owning test, as <config><object id/></config> (see getTestConfigXml) */
    public String getTestcaseXml(String pCaseId)
    {
        return getTestConfigXml(pCaseId);
    }

    /** a testcase's LATEST form as xml, with the label terms as names */
    public String getTestcaseFormXml(String pCaseId)
    {
        return recordForm(TESTCASE_FORM, false, null, TESTCASE_RECORD, LATEST_TAG, pCaseId);
    }

    /** the header label of a testcase: its name */
    public String getTestcaseDetailsXml(String pCaseId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return textValue("SELECT testcase_name FROM table_case WHERE case_id = ?", pCaseId);
    }

    public org.w3c.dom.Node getReusableTestcaseForm(String pRcaseId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return firstNode(recordForm(TESTCASE_FORM, pFrozen, pLocalization, RCASE_RECORD, timetag(pTimetagId), pRcaseId));
    }

    /** an instance of a reusable testcase: its own id, index and name with the reusable testcase's content, read-only content */
    public org.w3c.dom.Node getTestcaseWithReusable(String pCaseId, String pRcaseId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return firstNode(recordForm(TESTCASE_FORM, pFrozen, pLocalization, "SELECT c.case_id AS id, c.testcase_index AS idx, c.testcase_name AS name,"
            + " i.rcase_auth_completed AS auth_completed, i.rcase_dev_completed AS dev_completed, d.testcase_description AS description, d.additional_info"
            + " FROM table_case c, table_rcase i, table_rcase_rcase_data l, table_rcase_data d, table_rcase_data_tag g WHERE c.rcase_id = i.rcase_id"
            + " AND l.rcase_id = i.rcase_id AND d.data_id = l.data_id AND g.data_id = d.data_id AND c.case_id = ? AND g.tag_id = ? AND i.rcase_id = ?",
            pCaseId, timetag(pTimetagId), pRcaseId));
    }

    /** a testcase's own record: <testcase id name index testId reusable rcaseId authCompleted devCompleted locked/> */
    public String getTestcaseMetadata(String pCaseId)
    {
        String lXml = queryXml(null, "testcase", "SELECT case_id AS id, testcase_name AS name, testcase_index AS idx, test_id AS testId, reusable,"
            + " rcase_id AS rcaseId, testcase_auth_completed AS authCompleted, testcase_dev_completed AS devCompleted, locked FROM table_case"
            + " WHERE case_id = ?", pCaseId);
        return lXml == null || lXml.length() == 0 ? null : lXml;
    }

    /* campaigns, projects, sprints, assets, exploratory sessions, schedules, user groups */

    /** a campaign's form (item 1 name, 2 description), read-only when frozen */
    public String getDetailsXml(String pCampaignId, boolean pFrozen, CLocalization pLocalization)
    {
        return recordForm(NAME_DESCRIPTION_FORM, pFrozen, pLocalization, "SELECT campaign_id AS id, campaign_name AS name,"
            + " campaign_description AS description FROM table_camp WHERE campaign_id = ?", pCampaignId);
    }

    /** a project's form (item 1 name, 2 description, 3 focus ratio) */
    public String getProjectDetails(String pProjectId)
    {
        return recordForm(PROJECT_FORM, false, AppSettings.localization, "SELECT project_id AS id, project_name AS name,"
            + " project_description AS description, focus_ratio FROM table_project WHERE project_id = ?", pProjectId);
    }

    /** a sprint's (release's) form: 1 name, 6 start, 10 stop date, 7 description, 8 status */
    public String getReleaseDetailsXml(String pSprintId, boolean pFrozen, boolean pUnused, CLocalization pLocalization)
    {
        return recordForm(SPRINT_FORM, pFrozen, pLocalization, "SELECT sprint_id AS id, sprint_name AS name, start_date, stop_date,"
            + " sprint_description AS description, status FROM table_sprint WHERE sprint_id = ?", pSprintId);
    }

    /** an asset's form at a time tag (the asset details panel) */
    public org.w3c.dom.Node getObjectDetails(String pAssetId, CLocalization pLocalization, String pTimetagId)
    {
        return firstNode(assetForm(false, pLocalization, ASSET_RECORD, timetag(pTimetagId), pAssetId));
    }

    /**
     * the ASSET_FORM of the first record of pQuery with the type (2) as its name and the cost unit (4) as its label,
     * the values AssetDetailPanel and the REST asset update look up (assetTypeIdsByName, parseCostUnit); null when there is none
     */
    private static String assetForm(boolean pReadOnly, CLocalization pLocalization, String pQuery, Object... pParams)
    {
        Hashtable lRecord = queryRecord(pQuery, pParams);
        if (lRecord == null || lRecord.isEmpty()) {
            return null;
        }
        String lType = (String) lRecord.get("type");
        Object lTypeName = lType != null && lType.matches("[0-9]+") ? AppSettings.assetTypeNamesById.get(Integer.valueOf(lType)) : null;
        if (lTypeName != null) {
            lRecord.put("type", "" + lTypeName);
        }
        CLocalization lLocalization = pLocalization == null ? AppSettings.localization : pLocalization;
        String lUnit = (String) lRecord.get("cost_unit");
        // the choices of the create dialog (CreateAssetPanel): the type names, the three cost units
        Vector lTypes = new Vector(java.util.Collections.list(CUtils.sortEnumeration(AppSettings.assetTypeIdsByName.keys())));
        Vector lUnits = new Vector();
        if (lLocalization != null) {
            lRecord.put("cost_unit", lLocalization.getTerm("2".equals(lUnit) ? "label.Cost_unit.per_day" : "3".equals(lUnit) ? "label.Cost_unit.per_month" : "label.Cost_unit.per_hour"));
            for (short lCode = 1; lCode <= 3; lCode++) {
                lUnits.add(LocalizedTermUtils.getCostUnitTerm(lCode, lLocalization));
            }
        }
        String lXml = formXml(ASSET_FORM, lRecord, pReadOnly, pLocalization);
        int lAt = lXml.indexOf("</formItem>", lXml.indexOf(" id=\"2\""));
        lXml = lXml.substring(0, lAt) + choiceElements(lTypes) + lXml.substring(lAt);
        lAt = lXml.indexOf("</formItem>", lXml.indexOf(" id=\"4\""));
        return lXml.substring(0, lAt) + choiceElements(lUnits) + lXml.substring(lAt);
    }

    /** an asset's form at a time tag, as json (the REST asset content) */
    public String getAssetContent(String pAssetId, CLocalization pLocalization, String pTimetagId)
    {
        String lForm = assetForm(false, pLocalization, ASSET_RECORD, timetag(pTimetagId), pAssetId);
        return lForm == null ? null : CConversionUtils.xmlToJson(lForm);
    }

    /** an exploratory session's LATEST form (1 name, 3 charter, 4 tester, 5 priority, 16 duration) */
    public String getDetailsXml(String pExploratoryId)
    {
        return recordForm(EXPLORATORY_FORM, false, AppSettings.localization, EXPLORATORY_COLUMNS + taggedItemData("table_expl", "expl_id"),
            LATEST_TAG, pExploratoryId);
    }

    /** an exploratory session's form at its revision pRevision */
    public String getExploratorySessionRevisionForm(String pExploratoryId, String pRevision)
    {
        return recordForm(EXPLORATORY_FORM, false, AppSettings.localization, EXPLORATORY_COLUMNS + " FROM table_expl i, table_expl_data d"
            + " WHERE d.expl_id = i.expl_id AND i.expl_id = ? AND d.revision = ?", pExploratoryId, pRevision);
    }

    /** a schedule's form (item 1 name, 2 description) */
    public String getDetailsForm(String pScheduleId, short pType, boolean pUnused, CLocalization pLocalization)
    {
        return recordForm(NAME_DESCRIPTION_FORM, false, pLocalization, "SELECT schedule_id AS id, schedule_name AS name,"
            + " schedule_description AS description FROM table_sch WHERE schedule_id = ?", pScheduleId);
    }

    /** a user group's form (item 1 name) */
    public String getDetailsForm(String pUserGroupId, CLocalization pLocalization)
    {
        return recordForm(new String[][] {NAME_DESCRIPTION_FORM[0], NAME_DESCRIPTION_FORM[1]}, false, pLocalization,
            "SELECT usergroup_id AS id, usergroup_name AS name FROM table_usergroup WHERE usergroup_id = ?", pUserGroupId);
    }

    /** the header label of a sut: its name and the version of its revision at the time tag */
    public String getSutLabel(String pSutId, boolean pFrozen, boolean pUnused, CLocalization pLocalization, String pTimetagId)
    {
        return textValue("SELECT CONCAT(i.sut_name, ' ', d.sut_version)" + taggedItemData("table_sut", "sut_id"), timetag(pTimetagId), pSutId);
    }

    /* locked (frozen or signed) items: the ids an import must leave alone */

    public Vector getTestObjects()
    {
        return intColumn("SELECT test_id FROM table_test WHERE locked > 0 ORDER BY test_id");
    }

    public Vector getSpecificationObjects()
    {
        return intColumn("SELECT specification_id FROM table_spec WHERE locked > 0 ORDER BY specification_id");
    }

    public Vector getRequirementObjects()
    {
        return intColumn("SELECT requirement_id FROM table_req_int WHERE locked > 0 ORDER BY requirement_id");
    }

    /* links of one requirement (connector pConnIndex) */

    /** the tests linked to a requirement, as Integer ids */
    public Vector getTestIds(int pConnIndex, int pRequirementId)
    {
        return intColumn("SELECT DISTINCT test_id FROM table_req_test WHERE conn_index = ? AND requirement_id = ? ORDER BY test_id",
            Integer.valueOf(pConnIndex), Integer.valueOf(pRequirementId));
    }

    /** the testcases of the tests linked to a requirement, as Integer ids */
    public Vector getTestcaseIds(int pConnIndex, int pRequirementId)
    {
        return intColumn("SELECT DISTINCT c.case_id FROM table_req_test l, table_case c WHERE c.test_id = l.test_id AND l.conn_index = ?"
            + " AND l.requirement_id = ? ORDER BY c.case_id", Integer.valueOf(pConnIndex), Integer.valueOf(pRequirementId));
    }

    public Vector getTestItems(int pConnIndex, int pRequirementId)
    {
        return getTestIds(pConnIndex, pRequirementId);
    }

    public Vector getTestcaseItems(int pConnIndex, int pRequirementId)
    {
        return getTestcaseIds(pConnIndex, pRequirementId);
    }

    public Vector getTestsOfRequirement(int pConnIndex, int pRequirementId)
    {
        return getTestIds(pConnIndex, pRequirementId);
    }

    public Vector getTestcasesOfRequirement(int pConnIndex, int pRequirementId)
    {
        return getTestcaseIds(pConnIndex, pRequirementId);
    }

    /* what covers a sut: the tests linked to the sut's requirements */

    private static final String SUT_TESTS = " FROM table_sut_req s, table_req_test t WHERE t.requirement_id = s.requirement_id"
        + " AND t.conn_index = s.conn_index AND s.sut_id = ?";

    /** the tests covering a sut, as Integer ids */
    public Vector getTestIdsForSut(int pSutId, String pTimetagId)
    {
        return intColumn("SELECT DISTINCT t.test_id" + SUT_TESTS + " ORDER BY t.test_id", Integer.valueOf(pSutId));
    }

    /** the testcases of the tests covering a sut, as Integer ids */
    public Vector getTestcaseIdsForSut(int pSutId, String pTimetagId)
    {
        return intColumn("SELECT DISTINCT c.case_id FROM table_case c WHERE c.test_id IN (SELECT t.test_id" + SUT_TESTS + ") ORDER BY c.case_id",
            Integer.valueOf(pSutId));
    }

    /** the testcase executions in the sessions run on a sut: <list><testcase id status/></list> */
    public String getTestcasesBySutXml(String pSutId)
    {
        return queryXml("list", "testcase", "SELECT e.case_id AS id, e.testcase_exec_result AS status FROM table_exec e, table_sess s"
            + " WHERE s.campaign_session_id = e.campaign_session_id AND s.sut_id = ? ORDER BY e.case_id, e.timestamp", pSutId);
    }

    /** the testcase executions in the sessions of a campaign: <list><testcase id status/></list> */
    public String getTestcasesXml(String pCampaignId)
    {
        return queryXml("list", "testcase", "SELECT e.case_id AS id, e.testcase_exec_result AS status FROM table_exec e, table_sess s"
            + " WHERE s.campaign_session_id = e.campaign_session_id AND s.campaign_id = ? ORDER BY e.case_id, e.timestamp", pCampaignId);
    }

    /** every sut, as <objects><object id/></objects>, the root CConversionUtils.xmlObjectsToIntegerVector reads */
    public String getSutsXml()
    {
        String lXml = queryXml("objects", "object", "SELECT sut_id AS id FROM table_sut ORDER BY sut_id");
        return lXml == null ? "<objects></objects>" : lXml;
    }

    /* what a campaign (a test plan) holds, as object lists */

    /** the tests covering the requirements of the suts pSutIds */
    public String getSutTests(Vector pSutIds, String pTimetagId)
    {
        return linkedList("SELECT DISTINCT t.test_id AS id FROM table_sut_req s, table_req_test t WHERE t.requirement_id = s.requirement_id"
            + " AND t.conn_index = s.conn_index AND s.sut_id IN () ORDER BY t.test_id", pSutIds);
    }

    public String getSutTestsXml(Vector pSutIds, String pTimetagId)
    {
        return getSutTests(pSutIds, pTimetagId);
    }

    /** the testcases of the tests covering the requirements of a sut */
    public String getSutTestcases(String pSutId, String pTimetagId)
    {
        return objectList("SELECT DISTINCT c.case_id AS id FROM table_case c WHERE c.test_id IN (SELECT DISTINCT t.test_id" + SUT_TESTS + ")"
            + " ORDER BY c.case_id", pSutId);
    }

    /** the specifications linked to the tests of the campaigns pCampaignIds */
    public String getCampaignSpecificationsXml(Vector pCampaignIds, String pTimetagId)
    {
        return linkedList("SELECT DISTINCT s.specification_id AS id FROM table_spec_test s, table_test_camp l WHERE s.test_id = l.test_id"
            + " AND l.campaign_id IN () ORDER BY s.specification_id", pCampaignIds);
    }

    public String getSpecificationsXml(Vector pCampaignIds)
    {
        return getCampaignSpecificationsXml(pCampaignIds, LATEST_TAG);
    }

    /** the requirements of connector pConnIndex linked to the tests of the campaigns pCampaignIds */
    public String getRequirementsXml(int pConnIndex, Vector pCampaignIds)
    {
        return linkedList("SELECT DISTINCT r.requirement_id AS id FROM table_req_test r, table_test_camp l WHERE r.test_id = l.test_id"
            + " AND r.conn_index = ? AND l.campaign_id IN () ORDER BY r.requirement_id", pCampaignIds, Integer.valueOf(pConnIndex));
    }

    /* the coverage of suts: their requirements, the specifications and tests linked to these */

    /** the specifications linked to the requirements of the suts pSutIds */
    public String getSpecificationsXml(Vector pSutIds, String pTimetagId)
    {
        return linkedList("SELECT DISTINCT r.specification_id AS id FROM table_req_spec r, table_sut_req s WHERE r.requirement_id = s.requirement_id"
            + " AND r.conn_index = s.conn_index AND s.sut_id IN () ORDER BY r.specification_id", pSutIds);
    }

    /**
     * For each requirement of connector pConnIndex given, the tests linked to it: Integer
     * requirement id -> CIdArrayDescriptor of Integer test ids (requirements without tests are left out).
     */
    public HashMap getTestData(int pConnIndex, Vector pRequirementIds, String pTimetagId)
    {
        HashMap lMap = new HashMap();
        if (pRequirementIds == null || pRequirementIds.isEmpty()) {
            return lMap;
        }
        Vector lRows = queryRows("SELECT requirement_id, test_id FROM table_req_test WHERE conn_index = ? AND requirement_id IN ("
            + inClause(pRequirementIds.size()) + ") ORDER BY requirement_id, test_id", inValues(pRequirementIds, Integer.valueOf(pConnIndex)));
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            Integer lKey = Integer.valueOf((String) lRow.get(0));
            if (!lMap.containsKey(lKey)) {
                lMap.put(lKey, new com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor(new java.util.ArrayList()));
            }
            ((com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor) lMap.get(lKey)).idArray.add(Integer.valueOf((String) lRow.get(1)));
        }
        return lMap;
    }

    /** the type of each requirement given: Integer requirement id -> Integer type (LATEST revision) */
    public HashMap getRequirementTypeIdMap(Vector pRequirementIds)
    {
        HashMap lMap = new HashMap();
        if (pRequirementIds == null || pRequirementIds.isEmpty()) {
            return lMap;
        }
        Vector lRows = queryRows("SELECT i.requirement_id, d.type FROM table_req_int i, table_req_int_data d, table_req_int_data_tag g"
            + " WHERE d.requirement_id = i.requirement_id AND g.data_id = d.data_id AND g.tag_id = ? AND i.requirement_id IN ("
            + inClause(pRequirementIds.size()) + ")", inValues(pRequirementIds, LATEST_TAG));
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            if (lRow.get(1) != null) {
                lMap.put(Integer.valueOf((String) lRow.get(0)), Integer.valueOf((String) lRow.get(1)));
            }
        }
        return lMap;
    }

    /* links of tests, at a time tag (see linkedIds) */

    /** the requirements (any connector) linked to the tests */
    public String getTestsRequirements(Vector pTestIds, String pTimetagId)
    {
        return linkedIds("table_req_test", "test_id", "requirement_id", null, pTestIds, pTimetagId);
    }

    /** the requirements of connector pConnIndex linked to the tests (the requirement tree of the test details) */
    public String getTestsScripts(int pConnIndex, Vector pTestIds)
    {
        return linkedIds("table_req_test", "test_id", "requirement_id", Integer.valueOf(pConnIndex), pTestIds, null);
    }

    /** the specifications linked to the tests */
    public String getTestsSpecifications(Vector pTestIds, String pTimetagId)
    {
        return linkedIds("table_spec_test", "test_id", "specification_id", null, pTestIds, pTimetagId);
    }

    public String getTestsSpecifications(Vector pTestIds)
    {
        return getTestsSpecifications(pTestIds, null);
    }

    /** the suts whose requirements are linked to the tests */
    public String getTestsSuts(Vector pTestIds)
    {
        return linkedList("SELECT DISTINCT s.sut_id AS id FROM table_sut_req s, table_req_test t WHERE t.requirement_id = s.requirement_id"
            + " AND t.conn_index = s.conn_index AND t.test_id IN () ORDER BY s.sut_id", pTestIds);
    }

    /** the requirements linked to a test: <list><object id name connIndex/></list> */
    public String getTestRequirements(String pTestId)
    {
        return objectList("SELECT l.requirement_id AS id, r.requirement_name AS name, l.conn_index AS connIndex FROM table_req_test l"
            + " LEFT JOIN table_req_int r ON r.requirement_id = l.requirement_id AND l.conn_index = 0 WHERE l.test_id = ? ORDER BY l.conn_index, l.requirement_id",
            pTestId);
    }

    /** the assets linked to a test: <list><object id name/></list> */
    public String getTestAssets(String pTestId)
    {
        return objectList("SELECT a.asset_id AS id, a.asset_name AS name FROM table_test_asset l, table_asset a WHERE a.asset_id = l.asset_id"
            + " AND l.test_id = ? ORDER BY a.asset_name", pTestId);
    }

    /** the names of the specifications linked to a test, comma separated */
    public String getTestNameList(String pTestId)
    {
        Vector lNames = queryColumn("SELECT s.specification_name FROM table_spec_test l, table_spec s WHERE s.specification_id = l.specification_id"
            + " AND l.test_id = ? ORDER BY s.specification_name", pTestId);
        StringBuffer lList = new StringBuffer();
        for (int i = 0; lNames != null && i < lNames.size(); i++) {
            lList.append(i == 0 ? "" : ", ").append(lNames.get(i));
        }
        return lList.toString();
    }

    /* links of requirements and specifications */

    /** the specifications linked to a requirement (integrated connector): <list><object id name/></list> */
    public String getRequirementSpecs(String pRequirementId)
    {
        return objectList("SELECT s.specification_id AS id, s.specification_name AS name FROM table_req_spec l, table_spec s"
            + " WHERE s.specification_id = l.specification_id AND l.conn_index = 0 AND l.requirement_id = ? ORDER BY s.specification_name", pRequirementId);
    }

    /** the suts linked to a requirement of connector pConnIndex, as <sut id name/> between pOpen and pClose */
    public String getRequirementSuts(javax.servlet.http.HttpSession pSession, int pConnIndex, String pRequirementId, String pOpen, String pClose)
    {
        String lXml = queryXml(null, "sut", "SELECT s.sut_id AS id, s.sut_name AS name FROM table_sut_req l, table_sut s WHERE s.sut_id = l.sut_id"
            + " AND l.conn_index = ? AND l.requirement_id = ? ORDER BY s.sut_name", Integer.valueOf(pConnIndex), pRequirementId);
        return pOpen + (lXml == null ? "" : lXml) + pClose;
    }

    /** the tests linked to a requirement of connector pConnIndex, as <test id name/> between pOpen and pClose */
    public String getRequirementTests(javax.servlet.http.HttpSession pSession, int pConnIndex, String pRequirementId, String pOpen, String pClose)
    {
        String lXml = queryXml(null, "test", "SELECT t.test_id AS id, t.test_name AS name FROM table_req_test l, table_test t WHERE t.test_id = l.test_id"
            + " AND l.conn_index = ? AND l.requirement_id = ? ORDER BY t.test_name", Integer.valueOf(pConnIndex), pRequirementId);
        return pOpen + (lXml == null ? "" : lXml) + pClose;
    }

    /** the risk of a requirement's LATEST revision ("" when none) */
    public String getRequirementRa(String pRequirementId)
    {
        return textValue("SELECT d.risk" + taggedItemData("table_req_int", "requirement_id"), LATEST_TAG, pRequirementId);
    }

    /** the history (table_change) of a requirement: <list><object date userId userName action information/></list> */
    public String getRequirementAuditData(String pRequirementId, String pTimetagId)
    {
        return objectList("SELECT c.date_submitted AS date, c.user_id AS userId, u.user_name AS userName, c.action, c.information"
            + " FROM table_change c LEFT JOIN table_user u ON u.user_id = c.user_id WHERE c.type = 4 AND c.id = ? ORDER BY c.date_submitted, c.entry_id",
            pRequirementId);
    }

    /** the audit log: every change, <list><object type id date userId userName action information/></list> */
    public String getAuditLogXml(String pSince)
    {
        return objectList("SELECT c.type, c.id, c.date_submitted AS date, c.user_id AS userId, COALESCE(u.user_name, '') AS userName, c.action,"
            + " COALESCE(c.information, '') AS information FROM table_change c LEFT JOIN table_user u ON u.user_id = c.user_id"
            + " WHERE (? = '' OR c.date_submitted >= ?) ORDER BY c.date_submitted DESC, c.entry_id DESC", pSince == null ? "" : pSince, pSince);
    }

    public String getAuditLogXml()
    {
        return getAuditLogXml("");
    }

    /* defects */

    /** the suts a defect is found in (table_def_int_sut type 1), as <sut id name version/> */
    public String getFoundInXml(String pDefectId)
    {
        return defectSutElements(pDefectId, 1);
    }

    /** the suts a defect is fixed in (table_def_int_sut type 2), as <sut id name version/> */
    public String getFixedInXml(String pDefectId)
    {
        return defectSutElements(pDefectId, 2);
    }

    /**
     * The details of an integrated defect that its report element holds besides its revision
     * fields: <details externalId closingDate locked/> and its followers as <cc id name email/>.
     */
    public String getDefectDetailsXml(String pDefectId)
    {
        String lDetails = queryXml(null, "details", "SELECT external_id AS externalId, closing_date AS closingDate, locked FROM table_def_int"
            + " WHERE defect_id = ?", pDefectId);
        String lCc = queryXml(null, "cc", "SELECT u.user_id AS id, u.user_name AS name, u.user_email AS email FROM table_def_int_ccemails c,"
            + " table_user u WHERE u.user_id = c.user_id AND c.defect_id = ? ORDER BY u.user_name", pDefectId);
        return (lDetails == null ? "" : lDetails) + (lCc == null ? "" : lCc);
    }

    private static String defectSutElements(String pDefectId, int pType)
    {
        String lXml = queryXml(null, "sut", "SELECT s.sut_id AS id, s.sut_name AS name, (SELECT d.sut_version FROM table_sut_data d WHERE d.sut_id = s.sut_id"
            + " ORDER BY d.revision DESC LIMIT 1) AS version FROM table_def_int_sut l, table_sut s WHERE s.sut_id = l.sut_id AND l.defect_id = ?"
            + " AND l.type = ? ORDER BY s.sut_name", pDefectId, Integer.valueOf(pType));
        return lXml == null ? "" : lXml;
    }

    /** the requirements of connector pConnIndex covered by the tests whose executions a defect is linked to, as <requirement id/> */
    public String getRequirementsXml(int pConnIndex, String pDefectId)
    {
        String lXml = queryXml(null, "requirement", "SELECT DISTINCT r.requirement_id AS id FROM table_test_exec_def d, table_test_exec e, table_req_test r"
            + " WHERE e.test_exec_id = d.test_exec_id AND r.test_id = e.test_id AND r.conn_index = ? AND d.defect_id = ? ORDER BY r.requirement_id",
            Integer.valueOf(pConnIndex), pDefectId);
        return lXml == null ? "" : lXml;
    }

    /** the defects of connector pConnIndex linked to an exploratory session: <list><object id/></list> */
    public String getExploratorySessionDefectsXml(int pConnIndex, String pExploratoryId)
    {
        return objectList("SELECT defect_id AS id FROM table_def_expl WHERE conn_index = ? AND expl_id = ? ORDER BY defect_id",
            Integer.valueOf(pConnIndex), pExploratoryId);
    }

    /* misc lookups */

    /** the name of a user (the tester given to an exploratory session) */
    public String getDisplayName(String pUserId)
    {
        return textValue("SELECT user_name FROM table_user WHERE user_id = ?", pUserId);
    }

    /** the sut of the last session that used an asset */
    public String getAssetSutId(String pAssetId)
    {
        return textValue("SELECT s.sut_id FROM table_sess_asset l, table_sess s WHERE s.campaign_session_id = l.campaign_session_id"
            + " AND l.asset_id = ? ORDER BY s.campaign_session_id DESC", pAssetId);
    }

    /**
     * The self-service runs of the tests given: <list><test id operatorId operatorName agentId agentName/></list>,
     * ordered by test.
     */
    public String getSelfServiceXml(Vector pTestIds)
    {
        if (pTestIds == null || pTestIds.isEmpty()) {
            return "<list></list>";
        }
        return queryXml("list", "test", "SELECT t.test_id AS id, s.user_id AS operatorId, COALESCE(u.user_name, '') AS operatorName,"
            + " s.agent_id AS agentId, COALESCE(a.agent_name, '') AS agentName FROM table_ss_test t, table_ss s LEFT JOIN table_user u"
            + " ON u.user_id = s.user_id LEFT JOIN table_agent a ON a.agent_id = s.agent_id WHERE s.selfservice_id = t.selfservice_id"
            + " AND t.test_id IN (" + inClause(pTestIds.size()) + ") ORDER BY t.test_id, s.selfservice_id", inValues(pTestIds));
    }

    /**
     * The steps of the testcases a caller-given filter on table_case selects (their LATEST content),
     * put into pSteps as Integer testcase id -> steps.
     */
    public void loadTestcaseSteps(String pFilterExpression, java.util.LinkedHashMap pSteps)
    {
        Vector lRows = queryRows("SELECT table_case.case_id, d.testcase_steps FROM table_case, table_case_case_data l, table_case_data d,"
            + " table_case_data_tag g WHERE l.case_id = table_case.case_id AND d.data_id = l.data_id AND g.data_id = d.data_id AND g.tag_id = ? AND "
            + pFilterExpression + " ORDER BY table_case.case_id", LATEST_TAG);
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            pSteps.put(Integer.valueOf((String) lRow.get(0)), lRow.get(1) == null ? "" : lRow.get(1));
        }
    }

    /**
     * The tests already imported in a category (its folders and all below them), as CScannedTest
     * (name, canonical path): what a new scan must leave out.
     */
    public Vector getExcludedTests(String pCategoryId)
    {
        Vector lRows = queryRows("WITH RECURSIVE f (folder_id) AS (SELECT folder_id FROM table_folder WHERE category_id = ?"
            + " UNION SELECT c.folder_id FROM table_folder c, f WHERE c.folder_id_2 = f.folder_id)"
            + " SELECT t.test_name, d.test_canonicalPath FROM f, table_test t, table_test_data d, table_test_data_tag g WHERE t.folder_id = f.folder_id"
            + " AND d.test_id = t.test_id AND g.data_id = d.data_id AND g.tag_id = ?", pCategoryId, LATEST_TAG);
        Vector lTests = new Vector();
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            lTests.add(new com.zenrano.xagent.CScannedTest((String) lRow.get(0), lRow.get(1) == null ? "" : (String) lRow.get(1)));
        }
        return lTests;
    }

    /** the testcases of a test (its id as text), as getTestcasesOfTest(int) */
    public String getTestcasesOfTest(String pTestId)
    {
        return getTestcasesOfTest(Integer.parseInt(pTestId));
    }

    /**
     * A reusable testcase's tests (its id given: the tests panel of a reusable testcase) or the
     * tests of a search (its " AND ..." criteria given: the test search).
     */
    public String getTestsXml(String pRcaseIdOrCriteria)
    {
        return pRcaseIdOrCriteria.matches("[0-9]+") ? testsOfReusable(pRcaseIdOrCriteria) : testsMatching(pRcaseIdOrCriteria);
    }

    /** the tests using a reusable testcase (through their instances of it) */
    private static String testsOfReusable(String pRcaseId)
    {
        return objectList("SELECT DISTINCT test_id AS id FROM table_case WHERE rcase_id = ? AND reusable = 1 ORDER BY test_id", pRcaseId);
    }

    /* searches: a caller-built " AND ..." SQL criteria on the item, its LATEST revision and its custom fields */

    /** the LATEST tests matching the criteria: <tests><test id path name status type priority/></tests> */
    private static String testsMatching(String pCriteria)
    {
        return queryXml("tests", "test", "SELECT table_test.test_id AS id, table_test_data.test_canonicalPath AS path, table_test.test_name AS name,"
            + " table_test_data.status, table_test_data.test_type_id AS type, table_test_data.test_priority AS priority"
            + " FROM table_test, table_test_data, table_test_data_tag WHERE table_test_data.test_id = table_test.test_id"
            + " AND table_test_data_tag.data_id = table_test_data.data_id AND table_test_data_tag.tag_id = ? " + pCriteria
            + " ORDER BY table_test.test_name", LATEST_TAG);
    }

    /**
     * The testcases matching the criteria on the testcase (pCriteria) and on its LATEST content
     * (pContentCriteria): <testcases><testcase id name authCompleted devCompleted/></testcases>
     */
    public String getTestcasesXml(String pCriteria, String pContentCriteria)
    {
        return queryXml("testcases", "testcase", "SELECT table_case.case_id AS id, table_case.testcase_name AS name,"
            + " table_case.testcase_auth_completed AS authCompleted, table_case.testcase_dev_completed AS devCompleted"
            + " FROM table_case, table_case_case_data, table_case_data, table_case_data_tag WHERE table_case_case_data.case_id = table_case.case_id"
            + " AND table_case_data.data_id = table_case_case_data.data_id AND table_case_data_tag.data_id = table_case_data.data_id"
            + " AND table_case_data_tag.tag_id = ? " + pCriteria + " " + pContentCriteria + " ORDER BY table_case.testcase_name", LATEST_TAG);
    }

    /**
     * The LATEST requirements (integrated connector) matching the criteria:
     * <requirements><requirement id name type status priority risk lastModified/></requirements>
     */
    public String buildRequirementsXml(String pCriteria, CLocalization pLocalization)
    {
        return queryXml("requirements", "requirement", "SELECT table_req_int.requirement_id AS id, table_req_int.requirement_name AS name,"
            + " table_req_int_data.type, table_req_int_data.status, table_req_int_data.priority, table_req_int_data.risk,"
            + " table_req_int_data.date_submitted AS lastModified FROM table_req_int, table_req_int_data, table_req_int_data_tag"
            + " WHERE table_req_int_data.requirement_id = table_req_int.requirement_id AND table_req_int_data_tag.data_id = table_req_int_data.data_id"
            + " AND table_req_int_data_tag.tag_id = ? " + pCriteria + " ORDER BY table_req_int.requirement_name", LATEST_TAG);
    }

    /*
     * Results lists: the executions of tests (table_test_exec) or testcases (table_exec) as
     * <list><object id formattedId name ... campaignSessionId campaignSessionName agentId agentName
     * instanceIndex operator result timestamp/></list>; which tests or testcases and which sessions
     * is given by conditions (a caller's SQL filter on table_test / table_case / table_sess, or a
     * query with parameters).
     */

    private static final String EXEC_SESSION_COLUMNS = " table_sess.campaign_session_id AS campaignSessionId, table_sess.campaign_session_name AS campaignSessionName,"
        + " table_instance.agent_id AS agentId, table_agent.agent_name AS agentName, table_instance.instance_index AS instanceIndex, operator.user_name AS operator";

    /** the session, instance, agent and operator of the executions of pExecTable */
    private static String execSessionJoins(String pExecTable)
    {
        return " JOIN table_sess ON table_sess.campaign_session_id = " + pExecTable + ".campaign_session_id LEFT JOIN table_instance"
            + " ON table_instance.instance_id = " + pExecTable + ".instance_id LEFT JOIN table_agent ON table_agent.agent_id = table_instance.agent_id"
            + " LEFT JOIN table_user operator ON operator.user_id = table_sess.user_id";
    }

    /**
     * The executions (table_test_exec, not aliased: a caller's filter may name its columns) of the
     * tests pTestIds (a SELECT of test ids) in the sessions pSessionIds (a SELECT of session ids),
     * both further narrowed by pExecFilter (an SQL condition, "1=1" for none).
     */
    private static String testExecutions(String pTestIds, String pSessionIds, String pExecFilter, Object... pParams)
    {
        return objectList("SELECT table_test.test_id AS id, table_test.test_id AS formattedId, table_test.test_name AS name, author.user_name AS author,"
            + " developer.user_name AS developer," + EXEC_SESSION_COLUMNS + ", table_test_exec.test_exec_id AS testExecutionId,"
            + " table_test_exec.test_exec_result AS result, table_test_exec.timestamp FROM table_test_exec JOIN table_test"
            + " ON table_test.test_id = table_test_exec.test_id" + execSessionJoins("table_test_exec") + " LEFT JOIN table_user author"
            + " ON author.user_id = table_test.author_id LEFT JOIN table_user developer ON developer.user_id = table_test.developer_id"
            + " WHERE table_test_exec.test_id IN (" + pTestIds + ") AND table_test_exec.campaign_session_id IN (" + pSessionIds + ") AND ("
            + pExecFilter + ") ORDER BY table_test.test_name, table_test_exec.timestamp", pParams);
    }

    /** the same for the executions of testcases (table_exec) */
    private static String testcaseExecutions(String pCaseIds, String pSessionIds, String pExecFilter, Object... pParams)
    {
        return objectList("SELECT table_case.case_id AS id, table_case.case_id AS formattedId, table_case.testcase_name AS name,"
            + " table_case.test_id AS testId, table_case.testcase_auth_completed AS authCompleted, table_case.testcase_dev_completed AS devCompleted,"
            + EXEC_SESSION_COLUMNS + ", table_exec.testcase_exec_id AS testcaseExecutionId, table_exec.testcase_exec_result AS result,"
            + " table_exec.timestamp FROM table_exec JOIN table_case ON table_case.case_id = table_exec.case_id" + execSessionJoins("table_exec")
            + " WHERE table_exec.case_id IN (" + pCaseIds + ") AND table_exec.campaign_session_id IN (" + pSessionIds + ") AND (" + pExecFilter
            + ") ORDER BY table_case.testcase_name, table_exec.timestamp", pParams);
    }

    /** every session */
    private static final String ALL_SESSIONS = "SELECT campaign_session_id FROM table_sess";

    /** the executions of the tests a filter on table_test selects (the testcase filter does not narrow tests) */
    public String getTestListXml(String pTestFilter, String pTestcaseFilter)
    {
        return testExecutions("SELECT test_id FROM table_test WHERE " + pTestFilter, ALL_SESSIONS, "1=1");
    }

    /** the executions of the testcases a filter on table_case selects, in the sessions a filter on table_sess selects */
    public String getTestcaseListXml(String pTestcaseFilter, String pSessionFilter)
    {
        return testcaseExecutions("SELECT case_id FROM table_case WHERE " + pTestcaseFilter, "SELECT campaign_session_id FROM table_sess WHERE "
            + pSessionFilter, "1=1");
    }

    /** the executions, in the sessions run on a sut, of the tests covering it */
    public String getTestListXml(String pSutId)
    {
        return testExecutions("SELECT t.test_id" + SUT_TESTS, "SELECT campaign_session_id FROM table_sess WHERE sut_id = ?", "1=1", pSutId, pSutId);
    }

    /** the executions, in the sessions run on a sut, of the testcases of the tests covering it */
    public String getTestcaseListXml(String pSutId)
    {
        return testcaseExecutions("SELECT case_id FROM table_case WHERE test_id IN (SELECT t.test_id" + SUT_TESTS + ")",
            "SELECT campaign_session_id FROM table_sess WHERE sut_id = ?", "1=1", pSutId, pSutId);
    }

    /** the executions of the tests linked to a requirement of connector pConnIndex */
    public String getTestListXml(int pConnIndex, String pRequirementId)
    {
        return testExecutions("SELECT test_id FROM table_req_test WHERE conn_index = ? AND requirement_id = ?",
            ALL_SESSIONS, "1=1", Integer.valueOf(pConnIndex), pRequirementId);
    }

    /** the executions of the testcases of the tests linked to a requirement of connector pConnIndex */
    public String getTestcaseListXml(int pConnIndex, String pRequirementId)
    {
        return testcaseExecutions("SELECT c.case_id FROM table_case c, table_req_test l WHERE c.test_id = l.test_id AND l.conn_index = ?"
            + " AND l.requirement_id = ?", ALL_SESSIONS, "1=1", Integer.valueOf(pConnIndex), pRequirementId);
    }

    /* requirements: the integrated connector's (table_req_int) and the generic ones (table_req_generic) */

    private static final String[][] GENERIC_REQUIREMENT_FORM = {
        {"integer", "0", "label.Id", "id"}, {"string", "1", "label.External_identifier", "external_id"}};

    private static final String GENERIC_REQUIREMENT_RECORD = "SELECT requirement_id AS id, external_id FROM table_req_generic WHERE requirement_id = ?";

    /** a generic requirement's form (item 1 its external id) */
    public String getGenericRequirementContent(String pRequirementId, CLocalization pLocalization)
    {
        return recordForm(GENERIC_REQUIREMENT_FORM, true, pLocalization, GENERIC_REQUIREMENT_RECORD, pRequirementId);
    }

    private static final String GENERIC_DEFECT_RECORD = "SELECT defect_id AS id, external_id FROM table_def_generic WHERE defect_id = ?";

    /** a generic defect's form (item 1 its external id), as the generic connector's defect details show it */
    public String getGenericDefectContent(String pDefectId, CLocalization pLocalization)
    {
        return recordForm(GENERIC_REQUIREMENT_FORM, true, pLocalization, GENERIC_DEFECT_RECORD, pDefectId);
    }

    /** a requirement's form: the integrated one's (connector 0) at LATEST, else the generic one's */
    public org.w3c.dom.Node getConnectorForm(javax.servlet.http.HttpSession pSession, short pConnIndex, String pRequirementId, CLocalization pLocalization)
    {
        if (pConnIndex == 0) {
            return getRequirementDetails(pRequirementId, false, pLocalization, LATEST_TAG);
        }
        return firstNode(getGenericRequirementContent(pRequirementId, pLocalization));
    }

    /** a requirement's form at a time tag (connector 0) or its generic form, with the label terms as names */
    public String getRequirementFromConnector(short pConnIndex, String pRequirementId, String pTimetagId)
    {
        if (pConnIndex == 0) {
            return requirementForm(true, null, REQUIREMENT_RECORD, timetag(pTimetagId), pRequirementId);
        }
        return getGenericRequirementContent(pRequirementId, null);
    }

    /** the requirements given: <list><object id name status priority risk type coverage/></list> (connector 0), <list><object id externalId/></list> else */
    public String getRequirementsByIds(short pConnIndex, Vector pRequirementIds, String pTimetagId)
    {
        if (pConnIndex != 0) {
            return linkedList("SELECT requirement_id AS id, external_id AS externalId FROM table_req_generic WHERE requirement_id IN ()"
                + " ORDER BY requirement_id", pRequirementIds);
        }
        return linkedList("SELECT i.requirement_id AS id, i.requirement_name AS name, d.status, d.priority, d.risk, d.type, d.coverage"
            + " FROM table_req_int i, table_req_int_data d, table_req_int_data_tag g WHERE d.requirement_id = i.requirement_id"
            + " AND g.data_id = d.data_id AND g.tag_id = ? AND i.requirement_id IN () ORDER BY i.requirement_name", pRequirementIds, timetag(pTimetagId));
    }

    /**
     * For each requirement of connector pConnIndex, the tests linked to it: Integer requirement id
     * -> CIdArrayDescriptor of Integer test ids.
     */
    public HashMap getDescriptors(int pConnIndex)
    {
        HashMap lMap = new HashMap();
        Vector lRows = queryRows("SELECT requirement_id, test_id FROM table_req_test WHERE conn_index = ? ORDER BY requirement_id, test_id",
            Integer.valueOf(pConnIndex));
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            Integer lKey = Integer.valueOf((String) lRow.get(0));
            if (!lMap.containsKey(lKey)) {
                lMap.put(lKey, new com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor(new java.util.ArrayList()));
            }
            ((com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor) lMap.get(lKey)).idArray.add(Integer.valueOf((String) lRow.get(1)));
        }
        return lMap;
    }

    /** the defects linked to executions of the tests linked to a requirement (integrated connector): <list><object id/></list> */
    public String getRequirementDetailsXml(String pRequirementId)
    {
        return objectList("SELECT DISTINCT d.defect_id AS id FROM table_req_test r, table_test_exec e, table_test_exec_def d"
            + " WHERE e.test_id = r.test_id AND d.test_exec_id = e.test_exec_id AND r.conn_index = 0 AND r.requirement_id = ? ORDER BY d.defect_id",
            pRequirementId);
    }

    /* specifications */

    private static final String SPECIFICATION_LIST = "SELECT i.specification_id AS id, i.specification_name AS name, d.status, d.priority,"
        + " d.coverage, d.specification_isFormal AS formal, d.revision";

    /** the specifications given, at a time tag: <list><object id name status priority coverage formal revision/></list> */
    public String getSpecificationsByIds(Vector pSpecificationIds, String pTimetagId)
    {
        return linkedList(SPECIFICATION_LIST + " FROM table_spec i, table_spec_data d, table_spec_data_tag g WHERE d.specification_id = i.specification_id"
            + " AND g.data_id = d.data_id AND g.tag_id = ? AND i.specification_id IN () ORDER BY i.specification_name", pSpecificationIds, timetag(pTimetagId));
    }

    /** the same with each description as a <description> child */
    public String getSpecificationsByIdsAlt(Vector pSpecificationIds, String pTimetagId)
    {
        return linkedList(SPECIFICATION_LIST + ", d.specification_description AS cdata_description FROM table_spec i, table_spec_data d,"
            + " table_spec_data_tag g WHERE d.specification_id = i.specification_id AND g.data_id = d.data_id AND g.tag_id = ?"
            + " AND i.specification_id IN () ORDER BY i.specification_name", pSpecificationIds, timetag(pTimetagId));
    }

    /** a specification's own record: <specification id name externalId folderId locked/> */
    public org.w3c.dom.Node getSpecificationInfo(String pSpecificationId)
    {
        String lXml = queryXml(null, "specification", "SELECT specification_id AS id, specification_name AS name, external_id AS externalId,"
            + " folder_id AS folderId, locked FROM table_spec WHERE specification_id = ?", pSpecificationId);
        return lXml == null || lXml.length() == 0 ? null : firstNode(lXml);
    }

    /** the time tags on a specification's revisions: <list><object id name revision/></list> */
    public org.w3c.dom.Node getSpecificationTags(String pSpecificationId)
    {
        return firstNode(objectList("SELECT t.tag_id AS id, t.tag_name AS name, d.revision FROM table_spec_data d, table_spec_data_tag g, table_tag t"
            + " WHERE g.data_id = d.data_id AND t.tag_id = g.tag_id AND d.specification_id = ? ORDER BY d.revision, t.tag_id", pSpecificationId));
    }

    /** a specification's LATEST details for the export: <details status priority coverage formal revision date/> */
    public String getSpecificationDetailsXml(String pSpecificationId)
    {
        String lXml = queryXml(null, "details", "SELECT d.status, d.priority, d.coverage, d.specification_isFormal AS formal, d.revision,"
            + " d.date_submitted AS date" + taggedItemData("table_spec", "specification_id"), LATEST_TAG, pSpecificationId);
        return lXml == null ? "" : lXml;
    }

    /* tests */

    /** the tests given, at a time tag: <list><object id name status priority type executability path revision/></list> */
    public String getTestsByIds(Vector pTestIds, String pTimetagId)
    {
        return linkedList("SELECT i.test_id AS id, i.test_name AS name, d.status, d.test_priority AS priority, d.test_type_id AS type, d.executability,"
            + " d.test_canonicalPath AS path, d.revision FROM table_test i, table_test_data d, table_test_data_tag g WHERE d.test_id = i.test_id"
            + " AND g.data_id = d.data_id AND g.tag_id = ? AND i.test_id IN () ORDER BY i.test_name", pTestIds, timetag(pTimetagId));
    }

    /** every test at the session's time tag, as json: {"list":{"object":[{id, name, status, ...}]}} */
    public String getTestList(javax.servlet.http.HttpSession pSession)
    {
        return CConversionUtils.xmlToJson(objectList("SELECT i.test_id AS id, i.test_name AS name, i.folder_id AS folderId, d.status,"
            + " d.test_priority AS priority, d.test_type_id AS type FROM table_test i, table_test_data d, table_test_data_tag g WHERE d.test_id = i.test_id"
            + " AND g.data_id = d.data_id AND g.tag_id = ? ORDER BY i.test_name", timetag("" + pSession.getAttribute("timetag_id"))));
    }

    /**
     * Appends to pResponse, as a json array, the rows of a caller's query on tests (columns id, name,
     * status, priority, completed, total) with its #user_id# and #current_timetag_id# bound as parameters.
     */
    public void appendTests(String pUserId, String pTimetagId, StringBuffer pResponse, String pQuery)
    {
        Vector lParams = new Vector();
        java.util.regex.Matcher lPlaceholders = Pattern.compile("#user_id#|#current_timetag_id#").matcher(pQuery);
        while (lPlaceholders.find()) {
            lParams.add(lPlaceholders.group().equals("#user_id#") ? pUserId : timetag(pTimetagId));
        }
        Vector lRows = queryRows(lPlaceholders.replaceAll("?"), lParams.toArray());
        String[] lKeys = {"id", "name", "status", "priority", "completed", "total"};
        pResponse.append("[");
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            pResponse.append(i == 0 ? "{" : ",{");
            for (int j = 0; j < lKeys.length && j < lRow.size(); j++) {
                pResponse.append((j == 0 ? "" : ",") + "\"" + lKeys[j] + "\":\"" + CTextUtils.escapeJsonValue(lRow.get(j) == null ? "" : (String) lRow.get(j)) + "\"");
            }
            pResponse.append("}");
        }
        pResponse.append("]");
    }

    /* the contents signed for an item (by its node type) */

    public String getType4Details(String pId, boolean pFrozen, boolean pUnused, CLocalization pLocalization, String pTimetagId)
    {
        return requirementForm(pFrozen, pLocalization, REQUIREMENT_RECORD, timetag(pTimetagId), pId);
    }

    public String getType5Details(String pId, boolean pFrozen, boolean pUnused, CLocalization pLocalization, String pTimetagId)
    {
        return recordForm(SPECIFICATION_FORM, pFrozen, pLocalization, SPECIFICATION_RECORD, timetag(pTimetagId), pId);
    }

    /** a test: its form with its name, description and prerequisites */
    public String getType6Details(String pId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        String[][] lItems = new String[TEST_FORM.length + TEST_HEADER_FORM.length][];
        System.arraycopy(TEST_FORM, 0, lItems, 0, TEST_FORM.length);
        System.arraycopy(TEST_HEADER_FORM, 0, lItems, TEST_FORM.length, TEST_HEADER_FORM.length);
        return recordForm(lItems, pFrozen, pLocalization, TEST_RECORD, timetag(pTimetagId), pId);
    }

    public String getType7Details(String pId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return recordForm(TESTCASE_FORM, pFrozen, pLocalization, TESTCASE_RECORD, timetag(pTimetagId), pId);
    }

    /** a campaign, with the label terms as names */
    public String getType8Details(String pId)
    {
        return getDetailsXml(pId, true, null);
    }

    private static final String[][] DEFECT_FORM = {
        {"integer", "0", "label.Id", "id"}, {"string", "1", "label.Name", "name"}, {"html", "2", "label.Description", "description"},
        {"integer", "3", "label.Status", "status"}, {"integer", "4", "label.Severity", "severity"}, {"integer", "5", "label.Priority", "priority"},
        {"html", "6", "label.Steps_to_reproduce", "steps"}, {"integer", "7", "label.Reproducibility", "reproducibility"}};

    /** an integrated defect at a time tag */
    public String getType10Details(String pId, boolean pFrozen, boolean pUnused, CLocalization pLocalization, String pTimetagId)
    {
        return recordForm(DEFECT_FORM, pFrozen, pLocalization, "SELECT i.defect_id AS id, i.defect_name AS name, d.defect_description AS description,"
            + " d.status, d.severity, d.priority, d.step_to_reproduce AS steps, d.reproducibility" + taggedItemData("table_def_int", "defect_id"),
            timetag(pTimetagId), pId);
    }

    private static final String[][] SUT_FORM = {
        {"integer", "0", "label.Id", "id"}, {"string", "1", "label.Name", "name"}, {"string", "2", "label.Version", "version"},
        {"date", "3", "label.Start_date", "start_date"}, {"date", "4", "label.Stop_date", "stop_date"}, {"html", "5", "label.Description", "description"},
        {"html", "6", "label.Introduction", "introduction"}, {"html", "7", "label.Conclusion", "conclusion"}};

    /** a sut at a time tag */
    public String getType11Details(String pId, boolean pFrozen, boolean pUnused, CLocalization pLocalization, String pTimetagId)
    {
        return recordForm(SUT_FORM, pFrozen, pLocalization, "SELECT i.sut_id AS id, i.sut_name AS name, d.sut_version AS version, d.start_date, d.stop_date,"
            + " d.sut_description AS description, d.introduction, d.conclusion" + taggedItemData("table_sut", "sut_id"), timetag(pTimetagId), pId);
    }

    /* statistics */

    /** a category's design progress between two dates: <list><object date nbCases nbCasesAuthored nbCasesDeveloped/></list> */
    public String getDesignProgressXml(String pStartDate, String pStopDate, String pCategoryId)
    {
        return objectList("SELECT date_submitted AS date, nb_cases AS nbCases, nb_cases_authored AS nbCasesAuthored, nb_cases_developed AS nbCasesDeveloped"
            + " FROM table_category_stat WHERE category_id = ? AND date_submitted >= ? AND date_submitted <= ? ORDER BY date_submitted",
            pCategoryId, pStartDate, pStopDate);
    }

    /** the date of the statistics entry of a sut container (type, id) recorded on the day of pDate, "" when there is none */
    public String getSutXml(short pType, int pId, String pDate)
    {
        return textValue("SELECT date_submitted FROM table_sut_stat WHERE type = ? AND id = ? AND DATE(date_submitted) = DATE(?)",
            Short.valueOf(pType), Integer.valueOf(pId), pDate);
    }

    /** the suts of a sut container: the sut itself (type 11), else the suts in the folder and below it */
    private static String sutsOf(short pType)
    {
        return pType == 11 ? "SELECT ?" : "WITH RECURSIVE f (folder_id) AS (SELECT ? UNION SELECT c.folder_id FROM table_folder c, f"
            + " WHERE c.folder_id_2 = f.folder_id) SELECT s.sut_id FROM table_sut s, f WHERE s.folder_id = f.folder_id";
    }

    /**
     * The current statistics of a sut container (the quality progress, one entry a day in
     * table_sut_stat): <n1> its requirements, then with specifications in the lifecycle <n2> the
     * specifications linked to them and <n3> the tests linked to these, else <n2> the tests linked to
     * the requirements; <quality> the share (%) of these tests whose last execution on the suts succeeded.
     */
    public String getSutBaseXml(short pType, int pId)
    {
        Integer lId = Integer.valueOf(pId);
        String lRequirements = "SELECT DISTINCT r.requirement_id FROM table_sut_req r WHERE r.conn_index = 0 AND r.sut_id IN (" + sutsOf(pType) + ")";
        boolean lWithSpecifications = AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled();
        String lSpecifications = "SELECT DISTINCT l.specification_id FROM table_req_spec l WHERE l.conn_index = 0 AND l.requirement_id IN (" + lRequirements + ")";
        String lTests = lWithSpecifications ? "SELECT DISTINCT t.test_id FROM table_spec_test t WHERE t.specification_id IN (" + lSpecifications + ")"
            : "SELECT DISTINCT t.test_id FROM table_req_test t WHERE t.conn_index = 0 AND t.requirement_id IN (" + lRequirements + ")";
        int lTestCount = queryCount("SELECT COUNT(*) FROM (" + lTests + ") x", lId);
        int lPassed = queryCount("SELECT COUNT(DISTINCT e.test_id) FROM table_test_exec e, table_sess s WHERE s.campaign_session_id = e.campaign_session_id"
            + " AND e.test_exec_result = 1 AND s.sut_id IN (" + sutsOf(pType) + ") AND e.test_id IN (" + lTests + ") AND e.timestamp = (SELECT MAX(e2.timestamp)"
            + " FROM table_test_exec e2, table_sess s2 WHERE s2.campaign_session_id = e2.campaign_session_id AND e2.test_id = e.test_id AND s2.sut_id = s.sut_id)",
            lId, lId);
        StringBuffer lStat = new StringBuffer("<n1>" + queryCount("SELECT COUNT(*) FROM (" + lRequirements + ") x", lId) + "</n1>");
        if (lWithSpecifications) {
            lStat.append("<n2>" + queryCount("SELECT COUNT(*) FROM (" + lSpecifications + ") x", lId) + "</n2><n3>" + lTestCount + "</n3>");
        } else {
            lStat.append("<n2>" + lTestCount + "</n2>");
        }
        return lStat.append("<quality>" + (lTestCount > 0 ? 100 * lPassed / lTestCount : 0) + "</quality>").toString();
    }

    /** the custom fields of items of a node type (4 requirements, 5 specifications, 6 tests, 7 testcases, 8 campaigns) */
    public String getPropertiesByType(String pType)
    {
        return customFieldsXml(Short.valueOf(pType));
    }

    /* definitions (glossary) and tree filters */

    /** the definitions: <list><object id name description/></list> */
    public String definitionsXml()
    {
        return objectList("SELECT definition_id AS id, definition_name AS name, definition_description AS description FROM table_definition"
            + " ORDER BY definition_name");
    }

    /** the definitions with their names localized (a name may be a term) */
    public String getLocalizedDefinitionsXml(CLocalization pLocalization)
    {
        Vector lRecords = queryRecords("SELECT definition_id AS id, definition_name AS name, definition_description AS description"
            + " FROM table_definition ORDER BY definition_name");
        StringBuffer lXml = new StringBuffer("<list>");
        for (int i = 0; lRecords != null && i < lRecords.size(); i++) {
            Hashtable lRecord = (Hashtable) lRecords.get(i);
            String lName = pLocalization == null ? (String) lRecord.get("name") : pLocalization.getTerm((String) lRecord.get("name"), true);
            lXml.append("<object id=\"" + lRecord.get("id") + "\" name=\"" + CTextUtils.escapeAttributeString(lName) + "\" description=\""
                + CTextUtils.escapeAttributeString((String) lRecord.get("description")) + "\"/>");
        }
        return lXml.append("</list>").toString();
    }

    /** the tree filters: <list><object id name treeType/></list> (name: the filter's description) */
    public String buildSimpleNameForm(CLocalization pLocalization)
    {
        return objectList("SELECT filter_id AS id, filter_description AS name, tree_type AS treeType FROM table_filter_tree ORDER BY filter_description");
    }

    /*
     * The type catalogs (needs the tables table_test_type, table_req_type, table_asset_type: not in
     * create_96.sql yet). A type's name is a localization term or a plain text (see showGrid).
     */

    /** the test types into AppSettings: ids in order (testTypeIds, the type index), name (testTypeNamesById), alias (testTypeAliasesById), color (testTypeColorsById, hex digits) by Integer id */
    public void loadTestTypes()
    {
        Vector lRows = queryRows("SELECT test_type_id, test_type_name, test_type_alias, test_type_color FROM table_test_type ORDER BY test_type_id");
        AppSettings.testTypeIds = new Vector<Integer>();
        AppSettings.testTypeNamesById = new Hashtable();
        AppSettings.testTypeAliasesById = new Hashtable();
        AppSettings.testTypeColorsById = new Hashtable();
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            Integer lId = Integer.valueOf((String) lRow.get(0));
            AppSettings.testTypeIds.add(lId);
            AppSettings.testTypeNamesById.put(lId, lRow.get(1) == null ? "" : lRow.get(1));
            AppSettings.testTypeAliasesById.put(lId, lRow.get(2) == null ? "" : lRow.get(2));
            if (lRow.get(3) != null) {
                AppSettings.testTypeColorsById.put(lId, java.awt.Color.decode("0x" + lRow.get(3)));
            }
        }
    }

    /** the requirement types into AppSettings.requirementTypeNamesById: name by Integer id */
    public void loadRequirementTypes()
    {
        AppSettings.requirementTypeNamesById = intKeyTable("SELECT requirement_type_id, requirement_type_name FROM table_req_type");
    }

    /**
     * the platforms and operating systems a defect's content refers to by id, into
     * AppSettings.defectPlatformIdsByName and defectOsIdsByName (id by name, as the defect status edit
     * turns the names of its form back into ids); false when they can't be read
     */
    public boolean loadDefectPlatformsAndOs()
    {
        Hashtable lPlatforms = queryPairs("SELECT platform_name, platform_id FROM table_platform");
        Hashtable lOs = queryPairs("SELECT os_name, os_id FROM table_os");
        if (lPlatforms == null || lOs == null) {
            return false;
        }
        AppSettings.defectPlatformIdsByName = lPlatforms;
        AppSettings.defectOsIdsByName = lOs;
        return true;
    }

    /** the asset types into AppSettings.assetTypeNamesById (name by Integer id) and assetTypeIdsByName (Integer id by name, the asset forms' choices) */
    public void loadAssetTypes()
    {
        AppSettings.assetTypeNamesById = intKeyTable("SELECT asset_type_id, asset_type_name FROM table_asset_type");
        AppSettings.assetTypeIdsByName = new Hashtable();
        for (Object lId : AppSettings.assetTypeNamesById.keySet()) {
            AppSettings.assetTypeIdsByName.put(AppSettings.assetTypeNamesById.get(lId), lId);
        }
    }

    /** the requirement types, names localized: <list><object id name/></list> */
    public String getRequirementTypes(CLocalization pLocalization)
    {
        Vector lRows = queryRows("SELECT requirement_type_id, requirement_type_name FROM table_req_type ORDER BY requirement_type_id");
        StringBuffer lXml = new StringBuffer("<list>");
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            String lName = lRow.get(1) == null ? "" : (String) lRow.get(1);
            lXml.append("<object id=\"" + lRow.get(0) + "\" name=\"" + CTextUtils.escapeAttributeString(pLocalization == null ? lName
                : pLocalization.getTerm(lName, true)) + "\"/>");
        }
        return lXml.append("</list>").toString();
    }

    // ===== area: coverage_stats =====

    /* the tabs of a specification's details (ItemDetailPanel): what covers it, its defects, attachments, revisions */

    /** the suts whose requirements are linked to the specifications (same connector), as <list><object id/></list> */
    public String getSutCoverage(Vector pSpecificationIds, String pTag)
    {
        return linkedList("SELECT DISTINCT s.sut_id AS id FROM table_sut_req s, table_req_spec r WHERE r.requirement_id = s.requirement_id"
            + " AND r.conn_index = s.conn_index AND r.specification_id IN () ORDER BY s.sut_id", pSpecificationIds);
    }

    /** the requirements of connector pConn linked to the specifications, at a time tag (see linkedIds) */
    public String getSpecRequestCoverage(int pConn, Vector pSpecificationIds, String pTag)
    {
        return linkedIds("table_req_spec", "specification_id", "requirement_id", Integer.valueOf(pConn), pSpecificationIds, pTag);
    }

    /** the tests linked to the specifications, at a time tag */
    public String getFilterCoverage(Vector pSpecificationIds, String pTag)
    {
        return getTestsCoveringSpecifications(pSpecificationIds, pTag);
    }

    /**
     * The specifications linked with the specifications given, in either direction
     * (table_spec_spec), as <list><object id/></list>; pTag, when a number, keeps the links of
     * that time tag only.
     */
    public String getRelatedSpecifications(Vector pSpecificationIds, String pTag)
    {
        if (pSpecificationIds == null || pSpecificationIds.isEmpty()) {
            return "<list>\n</list>\n";
        }
        Integer lTag = null;
        try {
            lTag = pTag == null ? null : Integer.valueOf(pTag.trim());
        } catch (NumberFormatException e) {
            // all the time tags
        }
        String lIn = inClause(pSpecificationIds.size());
        String lFrom = lTag == null ? " FROM table_spec_spec l WHERE" : " FROM table_spec_spec l, table_spec_spec_tag t WHERE t.link_id = l.link_id AND t.tag_id = ? AND";
        Vector lParams = new Vector();
        if (lTag != null) {
            lParams.add(lTag);
        }
        lParams.addAll(pSpecificationIds);
        if (lTag != null) {
            lParams.add(lTag);
        }
        lParams.addAll(pSpecificationIds);
        return objectList("SELECT l.specification_id2 AS id" + lFrom + " l.specification_id IN (" + lIn + ")"
            + " UNION SELECT l.specification_id" + lFrom + " l.specification_id2 IN (" + lIn + ") ORDER BY 1", lParams.toArray());
    }

    /** the defects met on the executions of the tests linked to a specification, as <list><object id connIndex/></list> */
    public String getDefects(String pSpecificationId)
    {
        return objectList("SELECT DISTINCT d.defect_id AS id, d.conn_index AS connIndex FROM table_spec_test l, table_test_exec e, table_test_exec_def d"
            + " WHERE e.test_id = l.test_id AND d.test_exec_id = e.test_exec_id AND l.specification_id = ? ORDER BY d.defect_id", pSpecificationId);
    }

    /** an item's own attachments (pTable table_spec, pPrefix specification) */
    public String getAttachmentFolderObjects(String pTable, String pPrefix, String pItemId)
    {
        return attachmentsOf(pTable, pPrefix, pItemId);
    }

    /** the attachments a specification inherits from its folders */
    public String getAttachmentFolders(String pSpecificationId)
    {
        return folderChainAttachments(queryString("SELECT folder_id FROM table_spec WHERE specification_id = ?", pSpecificationId));
    }

    /** the revisions of a specification (its revisions tab) */
    public String getRevisions(String pSpecificationId)
    {
        return itemRevisions("table_spec", "specification_id", pSpecificationId);
    }

    public String getDiscussions(String pType, String pId, String pUserId, CLocalization pLocalization)
    {
        return discussionXml(pType, pId);
    }

    /** the header label of a specification: its name */
    public String getLabel(String pSpecificationId, boolean pFrozen, boolean pUnused, CLocalization pLocalization, String pTimetagId)
    {
        return textValue("SELECT specification_name FROM table_spec WHERE specification_id = ?", pSpecificationId);
    }

    /** the description of a specification's latest revision */
    public String getDescription(String pSpecificationId)
    {
        return textValue("SELECT specification_description FROM table_spec_data WHERE specification_id = ? ORDER BY revision DESC", pSpecificationId);
    }

    /** a specification's details form at a time tag (frozen: read only) */
    public org.w3c.dom.Node getSpecificationDetails(String pSpecificationId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return getSpecification(pSpecificationId, pFrozen, pLocalization, pTimetagId);
    }

    /*
     * Defect statistics of the integrated bug tracker (the statistics and progression tabs of the
     * defect, SUT and session views; stored day by day in table_def_stat / table_sut_def_stat).
     * A statistic of dimension pType over the defects a sub-select gives (defect_id), from their
     * LATEST content: 1 and 2 by assignee, 3 and 4 by reporter, as
     * <user name><status name><severity|priority name nb/>...</status></user>...; 1 and 3 count
     * by severity, 2 and 4 by priority; 5 the open defects (status below 40: not resolved or
     * closed) by age in days, as <age nb><status name nb/><severity name nb/><priority name nb/></age>.
     */
    private static String defectStatsXml(short pType, String pDefects, Object... pParams)
    {
        String lLatest = " FROM table_def_int_data d, table_def_int_data_tag g WHERE g.data_id = d.data_id AND g.tag_id = " + LATEST_TAG
            + " AND d.defect_id IN (" + pDefects + ")";
        if (pType == 5) {
            Vector lRows = queryRows("SELECT DATEDIFF(NOW(), (SELECT MIN(f.date_submitted) FROM table_def_int_data f WHERE f.defect_id = d.defect_id)) AS age,"
                + " d.status, d.severity, d.priority" + lLatest + " AND d.status < 40 ORDER BY 1", pParams);
            java.util.TreeMap lAges = new java.util.TreeMap();
            for (int i = 0; lRows != null && i < lRows.size(); i++) {
                Vector lRow = (Vector) lRows.get(i);
                Integer lAge = Integer.valueOf(lRow.get(0) == null ? "0" : (String) lRow.get(0));
                java.util.TreeMap[] lCounts = (java.util.TreeMap[]) lAges.get(lAge);
                if (lCounts == null) {
                    lCounts = new java.util.TreeMap[] {new java.util.TreeMap(), new java.util.TreeMap(), new java.util.TreeMap()};
                    lAges.put(lAge, lCounts);
                }
                for (int j = 0; j < 3; j++) {
                    String lName = lRow.get(j + 1) == null ? "" : (String) lRow.get(j + 1);
                    Integer lNb = (Integer) lCounts[j].get(lName);
                    lCounts[j].put(lName, Integer.valueOf(lNb == null ? 1 : lNb.intValue() + 1));
                }
            }
            String[] lLeaves = {"status", "severity", "priority"};
            StringBuffer lXml = new StringBuffer();
            for (Object lAge : lAges.keySet()) {
                java.util.TreeMap[] lCounts = (java.util.TreeMap[]) lAges.get(lAge);
                lXml.append("<age nb=\"" + lAge + "\">");
                for (int j = 0; j < 3; j++) {
                    for (Object lName : lCounts[j].keySet()) {
                        lXml.append("<" + lLeaves[j] + " name=\"" + CTextUtils.escapeAttributeString((String) lName) + "\" nb=\"" + lCounts[j].get(lName) + "\"/>");
                    }
                }
                lXml.append("</age>");
            }
            return lXml.append(" ").toString();
        }
        String lUser = pType == 1 || pType == 2
            ? "COALESCE((SELECT MIN(u.user_name) FROM table_def_int_assigned_to a, table_user u WHERE a.defect_id = d.defect_id AND u.user_id = a.assigned_to), '')"
            : "COALESCE((SELECT u.user_name FROM table_def_int i, table_user u WHERE i.defect_id = d.defect_id AND u.user_id = i.reporter), '')";
        String lLeaf = pType == 1 || pType == 3 ? "severity" : "priority";
        Vector lRows = queryRows("SELECT " + lUser + " AS person, d.status, d." + lLeaf + ", COUNT(*)" + lLatest + " GROUP BY 1, 2, 3 ORDER BY 1, 2, 3", pParams);
        StringBuffer lXml = new StringBuffer();
        String lPerson = null;
        String lStatus = null;
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            String lRowPerson = lRow.get(0) == null ? "" : (String) lRow.get(0);
            String lRowStatus = lRow.get(1) == null ? "" : (String) lRow.get(1);
            if (lPerson == null || !lPerson.equals(lRowPerson)) {
                lXml.append(lPerson == null ? "" : "</status></user>");
                lXml.append("<user name=\"" + CTextUtils.escapeAttributeString(lRowPerson) + "\">");
                lPerson = lRowPerson;
                lStatus = null;
            }
            if (lStatus == null || !lStatus.equals(lRowStatus)) {
                lXml.append(lStatus == null ? "" : "</status>");
                lXml.append("<status name=\"" + CTextUtils.escapeAttributeString(lRowStatus) + "\">");
                lStatus = lRowStatus;
            }
            lXml.append("<" + lLeaf + " name=\"" + CTextUtils.escapeAttributeString(lRow.get(2) == null ? "" : (String) lRow.get(2)) + "\" nb=\""
                + lRow.get(3) + "\"/>");
        }
        lXml.append(lPerson == null ? "" : "</status></user>");
        return lXml.append(" ").toString();
    }

    /**
     * The statistic pType of the integrated defects of a container: all of them for the root
     * (pContainer ""), else those of the defect folders named pContainer and of the folders below.
     */
    public String getContainerXml(short pType, String pContainer)
    {
        if (pContainer == null || pContainer.length() == 0) {
            return defectStatsXml(pType, "SELECT defect_id FROM table_def_int");
        }
        return defectStatsXml(pType, "WITH RECURSIVE f (folder_id) AS (SELECT folder_id FROM table_folder WHERE folder_name = ?"
            + " UNION SELECT c.folder_id FROM table_folder c, f WHERE c.folder_id_2 = f.folder_id) SELECT defect_id FROM table_def_int WHERE folder_id IN (SELECT folder_id FROM f)",
            pContainer);
    }

    /** the statistic pType of the integrated defects of a defect folder and of the folders below it */
    public String getDefectFolderStatsXml(short pType, int pFolderId)
    {
        return defectStatsXml(pType, "WITH RECURSIVE f (folder_id) AS (SELECT folder_id FROM table_folder WHERE folder_id = ?"
            + " UNION SELECT c.folder_id FROM table_folder c, f WHERE c.folder_id_2 = f.folder_id) SELECT defect_id FROM table_def_int WHERE folder_id IN (SELECT folder_id FROM f)",
            Integer.valueOf(pFolderId));
    }

    /** the statistic pType of the integrated defects linked to a SUT (table_def_int_sut) */
    public String getSutDefectBase(short pType, String pSutId)
    {
        return defectStatsXml(pType, "SELECT defect_id FROM table_def_int_sut WHERE sut_id = ?", pSutId);
    }

    /** the statistic pType of the integrated defects linked to the executions of a session */
    public String getSessionDefectStatsXml(short pType, String pSessionId)
    {
        return defectStatsXml(pType, "SELECT l.defect_id FROM table_test_exec_def l, table_test_exec e WHERE e.test_exec_id = l.test_exec_id"
            + " AND l.conn_index = 0 AND e.campaign_session_id = ?", pSessionId);
    }

    /**
     * The stored statistics pType of a container (table_def_stat) of the connector type
     * pDatabaseType from the day pFrom (yyyy-mm-dd) on: rows (date_submitted, stat), by date.
     */
    public Vector getDefectContainerStatsHistory(int pDatabaseType, short pContainerType, short pType, String pContainer, String pFrom)
    {
        return queryRows("SELECT date_submitted, stat FROM table_def_stat WHERE database_type = ? AND container_type = ? AND type = ?"
            + " AND COALESCE(container, '') = ? AND date_submitted >= ? ORDER BY date_submitted", Integer.valueOf(pDatabaseType),
            Integer.valueOf(pContainerType), Integer.valueOf(pType), pContainer == null ? "" : pContainer, pFrom);
    }

    /** the same for a SUT (table_sut_def_stat) */
    public Vector getSutDefectStatsHistory(int pDatabaseType, short pType, String pSutId, String pFrom)
    {
        return queryRows("SELECT date_submitted, stat FROM table_sut_def_stat WHERE database_type = ? AND type = ? AND sut_id = ?"
            + " AND date_submitted >= ? ORDER BY date_submitted", Integer.valueOf(pDatabaseType), Integer.valueOf(pType), pSutId, pFrom);
    }

    /*
     * Results progress (the progress tab of the results views): the executions of the tests
     * (testcases) a caller's condition on table_test (table_case) selects, in the sessions a
     * condition on table_sess selects, from the time pSince (epoch millis) on, in time order.
     */

    /** the test executions: rows (test id, result, timestamp) */
    public Vector getTestExecutionEvents(String pTestCondition, String pSessionCondition, long pSince, Object... pParams)
    {
        return queryRows("SELECT e.test_id, COALESCE(e.test_exec_result, 0), e.timestamp FROM table_test_exec e WHERE e.timestamp IS NOT NULL AND e.timestamp >= ?"
            + " AND e.test_id IN (SELECT test_id FROM table_test WHERE " + pTestCondition + ")"
            + " AND e.campaign_session_id IN (SELECT table_sess.campaign_session_id FROM table_sess WHERE " + pSessionCondition + ")"
            + " ORDER BY e.timestamp, e.test_exec_id", inValues(new Vector(java.util.Arrays.asList(pParams)), Long.valueOf(pSince)));
    }

    /** the testcase executions: rows (testcase id, result, timestamp) */
    public Vector getTestcaseExecutionEvents(String pCaseCondition, String pSessionCondition, long pSince, Object... pParams)
    {
        return queryRows("SELECT e.case_id, COALESCE(e.testcase_exec_result, 0), e.timestamp FROM table_exec e WHERE e.timestamp IS NOT NULL AND e.timestamp >= ?"
            + " AND e.case_id IN (SELECT table_case.case_id FROM table_case WHERE " + pCaseCondition + ")"
            + " AND e.campaign_session_id IN (SELECT table_sess.campaign_session_id FROM table_sess WHERE " + pSessionCondition + ")"
            + " ORDER BY e.timestamp, e.testcase_exec_id", inValues(new Vector(java.util.Arrays.asList(pParams)), Long.valueOf(pSince)));
    }

    /** the number of tests a condition on table_test selects */
    public int getTestCount(String pTestCondition, Object... pParams)
    {
        return queryCount("SELECT COUNT(*) FROM table_test WHERE " + pTestCondition, pParams);
    }

    /** the number of testcases a condition on table_case selects */
    public int getTestcaseCount(String pCaseCondition, Object... pParams)
    {
        return queryCount("SELECT COUNT(*) FROM table_case WHERE " + pCaseCondition, pParams);
    }

    /** the quality statistics a sut container recorded between two dates */
    public String getQualityXml(short pType, String pId, java.util.Calendar pStartDate, java.util.Calendar pStopDate)
    {
        return getQualityXml(pType, pId, CCalendarUtils.calendarToString(pStartDate), CCalendarUtils.calendarToString(pStopDate));
    }

    /*
     * Results history of the sessions a caller's condition on table_sess selects (the history tab
     * of the results views): one execution row per session, item and agent instance.
     */

    /** the test results in the sessions: rows (result, number of executions), by result */
    public Vector getSessionsTestResultCounts(String pSessionCondition)
    {
        return queryRows("SELECT COALESCE(e.test_exec_result, 0), COUNT(*) FROM table_test_exec e WHERE e.campaign_session_id IN"
            + " (SELECT table_sess.campaign_session_id FROM table_sess WHERE " + pSessionCondition + ") GROUP BY COALESCE(e.test_exec_result, 0) ORDER BY 1");
    }

    /** the testcase results in the sessions: rows (result, number of executions), by result */
    public Vector getSessionsTestcaseResultCounts(String pSessionCondition)
    {
        return queryRows("SELECT COALESCE(e.testcase_exec_result, 0), COUNT(*) FROM table_exec e WHERE e.campaign_session_id IN"
            + " (SELECT table_sess.campaign_session_id FROM table_sess WHERE " + pSessionCondition + ") GROUP BY COALESCE(e.testcase_exec_result, 0) ORDER BY 1");
    }

    /** the testcase results per session: rows (session id, result, number of executions), by session */
    public Vector getSessionsTestcaseResultCountsPerSession(String pSessionCondition)
    {
        return queryRows("SELECT e.campaign_session_id, COALESCE(e.testcase_exec_result, 0), COUNT(*) FROM table_exec e WHERE e.campaign_session_id IN"
            + " (SELECT table_sess.campaign_session_id FROM table_sess WHERE " + pSessionCondition + ")"
            + " GROUP BY e.campaign_session_id, COALESCE(e.testcase_exec_result, 0) ORDER BY 1, 2");
    }

    /** the testcase results per day of execution: rows (yyyy-mm-dd, result, number of executions), by day */
    public Vector getSessionsTestcaseResultCountsPerDay(String pSessionCondition)
    {
        return queryRows("SELECT DATE_FORMAT(FROM_UNIXTIME(e.timestamp / 1000), '%Y-%m-%d') AS day, COALESCE(e.testcase_exec_result, 0), COUNT(*)"
            + " FROM table_exec e WHERE e.timestamp IS NOT NULL AND e.campaign_session_id IN (SELECT table_sess.campaign_session_id FROM table_sess WHERE "
            + pSessionCondition + ") GROUP BY day, COALESCE(e.testcase_exec_result, 0) ORDER BY 1, 2");
    }

    /** the risks of the requirements given (their LATEST content): rows (risk, number of requirements), by risk */
    public Vector getRequirementRiskCounts(Vector pRequirementIds)
    {
        if (pRequirementIds == null || pRequirementIds.isEmpty()) {
            return new Vector();
        }
        return queryRows("SELECT COALESCE(d.risk, 0), COUNT(*) FROM table_req_int_data d, table_req_int_data_tag g WHERE g.data_id = d.data_id"
            + " AND g.tag_id = ? AND d.requirement_id IN (" + inClause(pRequirementIds.size()) + ") GROUP BY COALESCE(d.risk, 0) ORDER BY 1",
            inValues(pRequirementIds, LATEST_TAG));
    }

    /*
     * Folder coverage (the coverage tabs of the folder views, ResultsTabsPanel.get*FolderCoverage_*):
     * how the items in some folders of one tree (sut, requirement, specification, test) cover the
     * items of another tree through the links (sut-requirement, requirement-specification,
     * requirement-test, specification-test; the sut reaches specifications and tests through its
     * requirements). Requirement links of the internal connector (conn_index 0) only.
     */

    /** item table and id column of each kind */
    private static String[] coverageItem(String pKind)
    {
        if ("sut".equals(pKind)) return new String[] {"table_sut", "sut_id"};
        if ("requirement".equals(pKind)) return new String[] {"table_req_int", "requirement_id"};
        if ("specification".equals(pKind)) return new String[] {"table_spec", "specification_id"};
        if ("test".equals(pKind)) return new String[] {"table_test", "test_id"};
        throw new IllegalArgumentException("not a coverage kind: " + pKind);
    }

    /** the links between two kinds as rows (a, b): a of pFrom, b of pTo */
    private static String coverageLinks(String pFrom, String pTo)
    {
        String[][] lLinks = {
            {"sut", "requirement", "SELECT sut_id AS a, requirement_id AS b FROM table_sut_req WHERE conn_index = 0"},
            {"requirement", "specification", "SELECT requirement_id AS a, specification_id AS b FROM table_req_spec WHERE conn_index = 0"},
            {"requirement", "test", "SELECT requirement_id AS a, test_id AS b FROM table_req_test WHERE conn_index = 0"},
            {"specification", "test", "SELECT specification_id AS a, test_id AS b FROM table_spec_test"},
            {"sut", "specification", "SELECT s.sut_id AS a, l.specification_id AS b FROM table_sut_req s, table_req_spec l"
                + " WHERE l.requirement_id = s.requirement_id AND s.conn_index = 0 AND l.conn_index = 0"},
            {"sut", "test", "SELECT s.sut_id AS a, l.test_id AS b FROM table_sut_req s, table_req_test l"
                + " WHERE l.requirement_id = s.requirement_id AND s.conn_index = 0 AND l.conn_index = 0"}};
        for (int i = 0; i < lLinks.length; i++) {
            if (lLinks[i][0].equals(pFrom) && lLinks[i][1].equals(pTo)) {
                return lLinks[i][2];
            }
            if (lLinks[i][0].equals(pTo) && lLinks[i][1].equals(pFrom)) {
                return "SELECT x.b AS a, x.a AS b FROM (" + lLinks[i][2] + ") x";
            }
        }
        throw new IllegalArgumentException("no link between " + pFrom + " and " + pTo);
    }

    /**
     * Each item of the kind pTo with the number of pFrom items linked to it and how many of those
     * lie in the scope given: pScopeType 1 all pFrom items (a root), 2 those of the category
     * pScopeId (its folders and all below them), 3 those of the folder pScopeId and below it, any
     * other the pFrom item pScopeId itself. Rows (item id, linked, covered), by item id.
     */
    public Vector getCoverageRows(String pFrom, int pScopeType, int pScopeId, String pTo)
    {
        String[] lFrom = coverageItem(pFrom);
        String[] lTo = coverageItem(pTo);
        String lFolders = "WITH RECURSIVE f (folder_id) AS (SELECT folder_id FROM table_folder WHERE " + (pScopeType == 2 ? "category_id" : "folder_id")
            + " = ? UNION SELECT c.folder_id FROM table_folder c, f WHERE c.folder_id_2 = f.folder_id) ";
        String lSelected = "SELECT " + lFrom[1] + " AS id FROM " + lFrom[0] + (pScopeType == 1 ? ""
            : pScopeType == 2 || pScopeType == 3 ? " WHERE folder_id IN (SELECT folder_id FROM f)" : " WHERE " + lFrom[1] + " = ?");
        String lQuery = "SELECT t." + lTo[1] + ", COUNT(DISTINCT k.a), COUNT(DISTINCT s.id) FROM " + lTo[0] + " t LEFT JOIN ("
            + coverageLinks(pFrom, pTo) + ") k ON k.b = t." + lTo[1] + " LEFT JOIN (" + lSelected + ") s ON s.id = k.a GROUP BY t." + lTo[1]
            + " ORDER BY 1";
        if (pScopeType == 1) {
            return queryRows(lQuery);
        }
        return queryRows((pScopeType == 2 || pScopeType == 3 ? lFolders : "") + lQuery, Integer.valueOf(pScopeId));
    }

    /** the same, the covering items being the tests of a campaign (table_test_camp) */
    public Vector getCampaignCoverageRows(int pCampaignId, String pTo)
    {
        String[] lTo = coverageItem(pTo);
        return queryRows("SELECT t." + lTo[1] + ", COUNT(DISTINCT k.a), COUNT(DISTINCT s.id) FROM " + lTo[0] + " t LEFT JOIN ("
            + coverageLinks("test", pTo) + ") k ON k.b = t." + lTo[1] + " LEFT JOIN (SELECT test_id AS id FROM table_test_camp WHERE campaign_id = ?) s"
            + " ON s.id = k.a GROUP BY t." + lTo[1] + " ORDER BY 1", Integer.valueOf(pCampaignId));
    }

    /** the requirement statuses (SizeConstants.SMALL_SIZES), names localized: <list><object id name/></list> */
    public String getRequirementStatuses(CLocalization pLocalization)
    {
        CLocalization lLocalization = pLocalization == null ? AppSettings.localization : pLocalization;
        StringBuffer lXml = new StringBuffer("<list>");
        for (int i = 0; i < SizeConstants.SMALL_SIZES.length; i++) {
            short lStatus = SizeConstants.SMALL_SIZES[i].shortValue();
            lXml.append("<object id=\"" + lStatus + "\" name=\"" + CTextUtils.escapeAttributeString(RequirementUtils.getStatusName(lStatus, lLocalization))
                + "\"/>");
        }
        return lXml.append("</list>").toString();
    }

    /** the tests whose executions are linked to the defects given (of connector pConnIndex): <list><object id/></list> */
    public String getTestsOfDefectsXml(int pConnIndex, Vector pDefectIds)
    {
        if (pDefectIds == null || pDefectIds.isEmpty()) {
            return "<list></list>";
        }
        return objectList("SELECT DISTINCT e.test_id AS id FROM table_test_exec_def d, table_test_exec e WHERE e.test_exec_id = d.test_exec_id"
            + " AND d.conn_index = ? AND d.defect_id IN (" + inClause(pDefectIds.size()) + ") ORDER BY e.test_id", inValues(pDefectIds, Integer.valueOf(pConnIndex)));
    }

    /*
     * The values the results views (ResultsTabsPanel.retrieve*) show beside each test or testcase:
     * rows (type, item id, name, value) of the tests a caller's condition on table_test selects
     * (testcases: on table_case), the type being the attribute, custom field or parameter kind.
     */

    /** the custom field kinds, in the order the results views keep their tables */
    private static final String[] RESULTS_CUSTOM_FIELD_KINDS = {"boolean", "integer", "string", "html", "choice"};

    /** the attribute values of the tests selected: rows (boolean|integer|string, test id, name, value) */
    public Vector getTestListAttributeRows(String pTestCondition)
    {
        return queryRows(perAttributeType("SELECT '%s', v.test_id, a.attr_%s_name, v.test_attr_%s_value FROM table_test_attr_%s v, table_attr_%s a"
            + " WHERE a.attr_%s_id = v.attr_%s_id AND v.test_id IN (SELECT test_id FROM table_test WHERE " + pTestCondition + ")") + " ORDER BY 2, 3");
    }

    /** the parameter values of the testcases selected: rows (boolean|integer|string, testcase id, name, value) */
    public Vector getTestcaseListParamRows(String pCaseCondition)
    {
        return queryRows(perAttributeType("SELECT '%s', v.case_id, p.param_%s_name, v.testcase_param_%s_value FROM table_case_param_%s v, table_param_%s p"
            + " WHERE p.param_%s_id = v.param_%s_id AND v.case_id IN (SELECT table_case.case_id FROM table_case WHERE " + pCaseCondition + ")") + " ORDER BY 2, 3");
    }

    /**
     * Custom field values (of the node type pSourceType) stored on the LATEST content of the items
     * pItems selects as (item_id, data_id): rows (kind, item id, name, value), by item then position.
     */
    private static Vector customFieldRows(int pSourceType, String pItems)
    {
        StringBuffer lQuery = new StringBuffer();
        Object[] lParams = new Object[RESULTS_CUSTOM_FIELD_KINDS.length];
        for (int i = 0; i < RESULTS_CUSTOM_FIELD_KINDS.length; i++) {
            String lKind = RESULTS_CUSTOM_FIELD_KINDS[i];
            lParams[i] = Integer.valueOf(pSourceType);
            lQuery.append(i == 0 ? "" : " UNION ALL ").append("SELECT '" + lKind + "', i.item_id, f.cust_" + lKind + "_name, v.value, f.position FROM ("
                + pItems + ") i, table_cust_" + lKind + "_value v, table_cust_" + lKind + " f WHERE v.source_id = i.data_id AND f.cust_" + lKind + "_id = v.cust_"
                + lKind + "_id AND f.cust_" + lKind + "_source_type = ?");
        }
        return queryRows(lQuery.append(" ORDER BY 2, 5").toString(), lParams);
    }

    /** the custom field values of the tests selected: rows (kind, test id, name, value, position) */
    public Vector getTestListCustomFieldRows(String pTestCondition)
    {
        return customFieldRows(6, "SELECT d.test_id AS item_id, d.data_id FROM table_test_data d, table_test_data_tag g WHERE g.data_id = d.data_id"
            + " AND g.tag_id = " + LATEST_TAG + " AND d.test_id IN (SELECT test_id FROM table_test WHERE " + pTestCondition + ")");
    }

    /** the custom field values of the testcases selected: rows (kind, testcase id, name, value, position) */
    public Vector getTestcaseListCustomFieldRows(String pCaseCondition)
    {
        return customFieldRows(7, "SELECT l.case_id AS item_id, d.data_id FROM table_case_case_data l, table_case_data d, table_case_data_tag g"
            + " WHERE d.data_id = l.data_id AND g.data_id = d.data_id AND g.tag_id = " + LATEST_TAG
            + " AND l.case_id IN (SELECT table_case.case_id FROM table_case WHERE " + pCaseCondition + ")");
    }

    /**
     * The defects linked to executions of the tests selected, in the sessions run on the SUT pSutId
     * (in all sessions when it is null): rows (test id, connector index, defect id), each once.
     */
    public Vector getTestListDefectRows(String pTestCondition, String pSutId)
    {
        String lQuery = "SELECT DISTINCT e.test_id, d.conn_index, d.defect_id FROM table_test_exec_def d, table_test_exec e";
        if (pSutId == null) {
            return queryRows(lQuery + " WHERE e.test_exec_id = d.test_exec_id AND e.test_id IN (SELECT test_id FROM table_test WHERE " + pTestCondition + ")"
                + " ORDER BY 1, 2, 3");
        }
        return queryRows(lQuery + ", table_sess s WHERE e.test_exec_id = d.test_exec_id AND s.campaign_session_id = e.campaign_session_id AND s.sut_id = ?"
            + " AND e.test_id IN (SELECT test_id FROM table_test WHERE " + pTestCondition + ") ORDER BY 1, 2, 3", pSutId);
    }

    /*
     * Dashboards: their tracks as <tracks><track id name position tree_type target_type target_id
     * chart_ids/>...</tracks>, left to right; chart_ids holds the track's charts as an xml text.
     */

    private static final String TRACK_COLUMNS = "SELECT track_id AS id, COALESCE(track_name, '') AS name, COALESCE(track_position, 0) AS position,"
        + " COALESCE(tree_type, 0) AS tree_type, COALESCE(target_type, 0) AS target_type, COALESCE(target_id, 0) AS target_id,"
        + " COALESCE(chart_ids, '<charts/>') AS chart_ids";

    /** the shared dashboard (table_track) */
    public String getDefaultDashboardXml()
    {
        String lXml = queryXml("tracks", "track", TRACK_COLUMNS + " FROM table_track ORDER BY track_position, track_id");
        return lXml == null ? "<tracks></tracks>" : lXml;
    }

    /** a private dashboard: the tracks stored under its tree id (the user's id) in table_private_track */
    public String getDashboardXml(String pTreeId)
    {
        String lXml = queryXml("tracks", "track", TRACK_COLUMNS + " FROM table_private_track WHERE user_id = ? ORDER BY track_position, track_id", pTreeId);
        return lXml == null ? "<tracks></tracks>" : lXml;
    }

    /*
     * The results of a test for its report (ApiHandlers.buildTestReport): rows (group, id, status)
     * as <report><pGroup id|value=".."><pElement id status/>...</pGroup>...</report>.
     */
    private static String groupedResultsXml(String pGroup, String pGroupAttribute, String pElement, String pQuery, Object... pParams)
    {
        Vector lRows = queryRows(pQuery, pParams);
        if (lRows == null) {
            return null;
        }
        StringBuffer lXml = new StringBuffer("<report>");
        String lCurrent = null;
        for (int i = 0; i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            if (!lRow.get(0).equals(lCurrent)) {
                lXml.append(lCurrent == null ? "" : "</" + pGroup + ">").append("<" + pGroup + " " + pGroupAttribute + "=\"" + lRow.get(0) + "\">");
                lCurrent = (String) lRow.get(0);
            }
            lXml.append("<" + pElement + " id=\"" + lRow.get(1) + "\" status=\"" + (lRow.get(2) == null ? "0" : lRow.get(2)) + "\"/>");
        }
        return lXml.append(lCurrent == null ? "" : "</" + pGroup + ">").append("</report>").toString();
    }

    /** the executions of a test in all sessions: <report><test id sessionId status/>...</report> */
    public String getTestReportXml(String pTestId)
    {
        return queryXml("report", "test", "SELECT test_exec_id AS id, campaign_session_id AS sessionId, test_exec_result AS status FROM table_test_exec"
            + " WHERE test_id = ? ORDER BY timestamp, test_exec_id", pTestId);
    }

    /** the executions of a test's testcases by session: <report><campaignsession id><testcase id status/>...</campaignsession></report> */
    public String getTestcaseReportXml(String pTestId)
    {
        return groupedResultsXml("campaignsession", "id", "testcase", "SELECT e.campaign_session_id, e.case_id, e.testcase_exec_result FROM table_exec e,"
            + " table_case c WHERE c.case_id = e.case_id AND c.test_id = ? ORDER BY e.campaign_session_id, e.timestamp", pTestId);
    }

    /** the same by day (the start of the UTC day of each execution, in ms): <report><timestamp value><testcase id status/>...</timestamp></report> */
    public String getDailyReportXml(String pTestId)
    {
        return groupedResultsXml("timestamp", "value", "testcase", "SELECT FLOOR(e.timestamp / 86400000) * 86400000, e.case_id, e.testcase_exec_result"
            + " FROM table_exec e, table_case c WHERE c.case_id = e.case_id AND c.test_id = ? AND e.timestamp IS NOT NULL ORDER BY 1, e.timestamp", pTestId);
    }

    /** the tests of a campaign by the priority of their latest content (10 high first), then in campaign order */
    public String getPriorityOrderXml(String pCampaignId)
    {
        return objectList("SELECT t.test_id AS id, d.test_canonicalPath AS path, t.test_name AS name, d.test_priority AS priority,"
            + " CONCAT(?, t.test_id) AS testUniqueId FROM table_test_camp tc"
            + " JOIN table_test t ON t.test_id = tc.test_id LEFT JOIN table_test_data d ON d.test_id = t.test_id"
            + " AND d.revision = (SELECT MAX(d2.revision) FROM table_test_data d2 WHERE d2.test_id = t.test_id)"
            + " WHERE tc.campaign_id = ? ORDER BY COALESCE(d.test_priority, 20), tc.position", NodeInfo2.typeName((short) 6), pCampaignId);
    }

    /** the integrated defects found in a sut counted by the status of their latest content: status (String) -> CIdDescriptor(count) */
    public HashMap getStatusCounts(String pSutId)
    {
        Hashtable lCounts = queryPairs("SELECT x.status, COUNT(*) FROM table_def_int_sut ds, table_def_int_data x WHERE x.defect_id = ds.defect_id"
            + " AND x.revision = (SELECT MAX(x2.revision) FROM table_def_int_data x2 WHERE x2.defect_id = ds.defect_id) AND ds.sut_id = ? AND ds.type = 1"
            + " GROUP BY x.status", pSutId);
        HashMap lMap = new HashMap();
        for (Object lStatus : lCounts == null ? new java.util.HashSet() : lCounts.keySet()) {
            lMap.put(lStatus, new CIdDescriptor(Integer.parseInt((String) lCounts.get(lStatus))));
        }
        return lMap;
    }

    /** the editor type of a testcase's content at a time tag (what a new revision of it keeps) */
    public String getTestcaseContentStatus(String pCaseId, String pTimetagId)
    {
        return getEditorTypeForCase(pCaseId, pTimetagId);
    }

    /** the date of the statistics entry of a category recorded on the day of pDate, "" when there is none (it is updated, not added) */
    public String getCategoryStatsXml(String pCategoryId, String pDate)
    {
        return textValue("SELECT date_submitted FROM table_category_stat WHERE category_id = ? AND DATE(date_submitted) = DATE(?)", pCategoryId, pDate);
    }

    /**
     * Each category's node as the test tree keys it (type 2), holding what the test tree adds up on
     * it for PanelNavigator.updateCategoryStats: the testcases of the tests in its
     * folders and all below them, those ready for a manual run (min order) and those ready for an
     * automated run (max order)
     */
    public Hashtable getCategoryStatNodes()
    {
        Vector lRows = queryRows("WITH RECURSIVE f (category_id, folder_id) AS (SELECT category_id, folder_id FROM table_folder WHERE folder_id_2 = ?"
            + " UNION SELECT f.category_id, c.folder_id FROM table_folder c, f WHERE c.folder_id_2 = f.folder_id)"
            + " SELECT k.category_id, k.category_name, COUNT(c.case_id), COUNT(CASE WHEN c.testcase_auth_completed = 1 THEN 1 END),"
            + " COUNT(CASE WHEN c.testcase_dev_completed = 1 THEN 1 END) FROM table_category k LEFT JOIN f ON f.category_id = k.category_id"
            + " LEFT JOIN table_test t ON t.folder_id = f.folder_id LEFT JOIN table_case c ON c.test_id = t.test_id"
            + " GROUP BY k.category_id, k.category_name", Integer.valueOf(5));
        Hashtable lNodes = new Hashtable();
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            TestNode lCategory = new TestNode((short) 2, Integer.parseInt((String) lRow.get(0)), (String) lRow.get(1));
            lCategory.setNbTestcases(Integer.parseInt((String) lRow.get(2)));
            lCategory.setMinOrder(Integer.parseInt((String) lRow.get(3)));
            lCategory.setMaxOrder(Integer.parseInt((String) lRow.get(4)));
            lNodes.put(lCategory.getUniqueId(), new FilterableTreeNode(lCategory));
        }
        return lNodes;
    }

    /** the specifications of the tests a defect of connector pConnIndex was met on */
    public String getLifecycleXml(int pConnIndex, String pDefectId)
    {
        return getDefectImpactedSpecifications(pConnIndex, pDefectId);
    }

    /** the coverage stored with a sut's latest content */
    public String getStatusCoverage(String pSutId)
    {
        return latestDataValue("coverage", "table_sut_data", "sut_id", pSutId);
    }

    /* sql reports: revisions and the details form (0 id, 1 name, 2 query) at a time tag */

    public String getSqlReportDataTags(String pSqlReportId)
    {
        return itemRevisions("table_sqlreport", "sqlreport_id", pSqlReportId);
    }

    public org.w3c.dom.Node getSqlReportXml(String pSqlReportId, CLocalization pLocalization, String pTimetagId)
    {
        return firstNode(recordForm(SQLREPORT_FORM, false, pLocalization, "SELECT i.sqlreport_id AS id, i.sqlreport_name AS name, d.query"
            + taggedItemData("table_sqlreport", "sqlreport_id"), timetag(pTimetagId), pSqlReportId));
    }

    public org.w3c.dom.Node getSqlReportNode(String pSqlReportId, CLocalization pLocalization, String pTimetagId)
    {
        return getSqlReportXml(pSqlReportId, pLocalization, pTimetagId);
    }

    private static final String[][] SQLREPORT_DATA_FORM = {
        {"integer", "0", "label.Revision", "revision"}, {"date", "1", "label.Date", "date_submitted"}, {"string", "2", "label.Query", "query", "text"}};

    /**
     * The content (table_sqlreport_data) of a report at a time tag, read-only, as the JSON of its
     * form (revision, date submitted, query); null when the report has no content at that tag.
     */
    public String getSqlReportDataJson(String pSqlReportId, CLocalization pLocalization, String pTimetagId)
    {
        String lForm = recordForm(SQLREPORT_DATA_FORM, true, pLocalization, "SELECT d.revision, d.date_submitted, d.query"
            + taggedItemData("table_sqlreport", "sqlreport_id"), timetag(pTimetagId), pSqlReportId);
        return lForm == null ? null : CConversionUtils.xmlToJson(lForm);
    }

    /** the time tags the revisions of a report are at, as <timetags><timetag id name revision/></timetags> */
    public String getSqlReportAtXml(String pSqlReportId)
    {
        return queryXml("timetags", "timetag", "SELECT t.tag_id AS id, t.tag_name AS name, d.revision FROM table_sqlreport_data d,"
            + " table_sqlreport_data_tag g, table_tag t WHERE g.data_id = d.data_id AND t.tag_id = g.tag_id AND d.sqlreport_id = ? ORDER BY t.tag_id",
            pSqlReportId);
    }

    public String getRequirementCoverageXml(int pConn, Vector pRequirementIds, String pTag)
    {
        return getCoverageRequirements(pConn, pRequirementIds, pTag);
    }

    public String getSpecificationCoverageXml(int pConn, Vector pRequirementIds, String pTag)
    {
        return getCoverageSpecifications(pConn, pRequirementIds, pTag);
    }

    public String getTestCoverageXml(int pConn, Vector pRequirementIds, String pTag)
    {
        return getCoverageTests(pConn, pRequirementIds, pTag);
    }

    /** the tests covering a requirement of connector pConnIndex through its specifications, as <test id name/> between pOpen and pClose */
    public String getRequirementCoverageTests(javax.servlet.http.HttpSession pSession, int pConnIndex, String pRequirementId, String pOpen, String pClose)
    {
        return wrappedXml(pOpen, pClose, "test", "SELECT DISTINCT t.test_id AS id, t.test_name AS name FROM table_req_spec r, table_spec_test s, table_test t"
            + " WHERE s.specification_id = r.specification_id AND t.test_id = s.test_id AND r.conn_index = ? AND r.requirement_id = ? ORDER BY t.test_name",
            Integer.valueOf(pConnIndex), pRequirementId);
    }

    /** the (integrated) requirements covered by the tests a defect of connector pConnIndex was met on */
    public String getImpactedReqXml(int pConnIndex, String pDefectId)
    {
        return defectReach("object", "SELECT DISTINCT r.requirement_id AS id, r.requirement_name AS name"
            + DEFECT_EXECUTIONS.replace(" WHERE", ", table_req_test l, table_req_int r WHERE")
            + " AND l.test_id = e.test_id AND l.conn_index = 0 AND r.requirement_id = l.requirement_id ORDER BY r.requirement_name", pConnIndex, pDefectId);
    }

    public String getImpactedSutXml(int pConnIndex, String pDefectId)
    {
        return getDefectImpactedSuts(pConnIndex, pDefectId);
    }

    /*
     * Coverage maps: each item id (Integer) to a CIdArrayDescriptor of the ids (Integer) of the
     * tests covering it, through a link table that has a _tag table (pTag, when a number, keeps
     * the links of that time tag only). Items without tests are left out.
     */

    private static HashMap coverageMap(String pTable, String pItemColumn, Integer pConn, Vector pItemIds, String pTag)
    {
        HashMap lMap = new HashMap();
        if (pItemIds == null || pItemIds.isEmpty()) {
            return lMap;
        }
        Vector lParams = new Vector(pItemIds);
        StringBuffer lQuery = new StringBuffer("SELECT DISTINCT l." + identifier(pItemColumn) + ", l.test_id FROM " + identifier(pTable) + " l");
        Integer lTag = null;
        try {
            lTag = pTag == null ? null : Integer.valueOf(pTag.trim());
        } catch (NumberFormatException e) {
            // all the time tags
        }
        if (lTag != null) {
            lQuery.append(", " + identifier(pTable + "_tag") + " t");
        }
        lQuery.append(" WHERE l." + identifier(pItemColumn) + " IN (" + inClause(pItemIds.size()) + ")");
        if (pConn != null) {
            lQuery.append(" AND l.conn_index = ?");
            lParams.add(pConn);
        }
        if (lTag != null) {
            lQuery.append(" AND t.link_id = l.link_id AND t.tag_id = ?");
            lParams.add(lTag);
        }
        Vector lRows = queryRows(lQuery.append(" ORDER BY 1, 2").toString(), lParams.toArray());
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            Integer lItemId = Integer.valueOf((String) lRow.get(0));
            com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor lTests = (com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor) lMap.get(lItemId);
            if (lTests == null) {
                lTests = new com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor(new java.util.ArrayList());
                lMap.put(lItemId, lTests);
            }
            lTests.idArray.add(Integer.valueOf((String) lRow.get(1)));
        }
        return lMap;
    }

    public HashMap getRequirementCoverageMap(int pConn, Vector pRequirementIds, String pTag)
    {
        return coverageMap("table_req_test", "requirement_id", Integer.valueOf(pConn), pRequirementIds, pTag);
    }

    public HashMap getSpecificationCoverageMap(Vector pSpecificationIds, String pTag)
    {
        return coverageMap("table_spec_test", "specification_id", null, pSpecificationIds, pTag);
    }

    /** the specification coverage map (the sut's specifications tab) */
    public HashMap getCoverageMap(Vector pSpecificationIds, String pTag)
    {
        return getSpecificationCoverageMap(pSpecificationIds, pTag);
    }

    /* defect lists for the defect list tabs: <list><object id name/>...</list> */

    /** the defects of connector pConnIndex met on a test's executions */
    public String getTestDefects(int pConnIndex, String pTestId)
    {
        return objectList("SELECT DISTINCT d.defect_id AS id FROM table_test_exec_def d, table_test_exec e WHERE e.test_exec_id = d.test_exec_id"
            + " AND d.conn_index = ? AND e.test_id = ? ORDER BY d.defect_id", Integer.valueOf(pConnIndex), pTestId);
    }

    /** the defects of connector pConnIndex met in a session */
    public String getSessionDefects(int pConnIndex, String pSessionId)
    {
        return objectList("SELECT DISTINCT d.defect_id AS id FROM table_test_exec_def d, table_test_exec e WHERE e.test_exec_id = d.test_exec_id"
            + " AND d.conn_index = ? AND e.campaign_session_id = ? ORDER BY d.defect_id", Integer.valueOf(pConnIndex), pSessionId);
    }

    /** the defects of connector pConnIndex met on failed tests in the sessions of a sut */
    public String getFailedTestDefectsXml(int pConnIndex, String pSutId)
    {
        return objectList("SELECT DISTINCT d.defect_id AS id FROM table_test_exec_def d, table_test_exec e, table_sess s WHERE e.test_exec_id = d.test_exec_id"
            + " AND s.campaign_session_id = e.campaign_session_id AND d.conn_index = ? AND s.sut_id = ? ORDER BY d.defect_id", Integer.valueOf(pConnIndex), pSutId);
    }

    /** the defects of connector pConnIndex found in an exploratory session */
    public String getDistinctExploratorySessionDefectsXml(int pConnIndex, String pExploratoryId)
    {
        return objectList("SELECT DISTINCT defect_id AS id FROM table_def_expl WHERE conn_index = ? AND expl_id = ? ORDER BY defect_id",
            Integer.valueOf(pConnIndex), pExploratoryId);
    }

    private static final String REQUIREMENT_DEFECTS = "SELECT DISTINCT d.defect_id AS id, d.conn_index AS connIndex FROM table_req_test l, table_test_exec e,"
        + " table_test_exec_def d WHERE e.test_id = l.test_id AND d.test_exec_id = e.test_exec_id AND l.conn_index = ? AND l.requirement_id = ?";

    /** the defects met on the tests covering an (integrated) requirement */
    public String getRequirementDefects(String pRequirementId)
    {
        return objectList(REQUIREMENT_DEFECTS + " ORDER BY d.defect_id", Integer.valueOf(0), pRequirementId);
    }

    public String getRequirementDefectsXml(String pRequirementId)
    {
        return getRequirementDefects(pRequirementId);
    }

    /** the same for a requirement of connector pConnIndex, as <defect id connIndex/> between pOpen and pClose */
    public String getRequirementDefects(javax.servlet.http.HttpSession pSession, int pConnIndex, String pRequirementId, String pOpen, String pClose)
    {
        return wrappedXml(pOpen, pClose, "defect", REQUIREMENT_DEFECTS + " ORDER BY d.defect_id", Integer.valueOf(pConnIndex), pRequirementId);
    }

    /* the people and suts the defect search offers (only those some defect has) */

    /** the users defects are assigned to */
    public String getDefectAssigneesXml()
    {
        return objectList("SELECT DISTINCT u.user_id AS id, u.user_name AS name FROM table_def_int_assigned_to a, table_user u"
            + " WHERE u.user_id = a.assigned_to ORDER BY u.user_name");
    }

    /** the users who reported defects */
    public String getDefectReportersXml()
    {
        return objectList("SELECT DISTINCT u.user_id AS id, u.user_name AS name FROM table_def_int d, table_user u WHERE u.user_id = d.reporter"
            + " ORDER BY u.user_name");
    }

    /** the suts defects were found in */
    public String getDefectFoundInSutsXml()
    {
        return objectList("SELECT DISTINCT s.sut_id AS id, s.sut_name AS name FROM table_def_int_sut ds, table_sut s WHERE s.sut_id = ds.sut_id"
            + " AND ds.type = 1 ORDER BY s.sut_name");
    }

    /** the suts defects are fixed in */
    public String getDefectFixedInSutsXml()
    {
        return objectList("SELECT DISTINCT s.sut_id AS id, s.sut_name AS name FROM table_def_int_sut ds, table_sut s WHERE s.sut_id = ds.sut_id"
            + " AND ds.type = 2 ORDER BY s.sut_name");
    }

    /** the defect folders of connector pNb the teams given may access, as <list><object id/></list> */
    public String getDefectFolderXml(int pNb, Vector pUserGroupIds)
    {
        if (pUserGroupIds == null || pUserGroupIds.isEmpty()) {
            return "<list>\n</list>\n";
        }
        return objectList("SELECT DISTINCT folder_id AS id FROM table_usergroup_def_folder WHERE conn_index = ? AND usergroup_id IN ("
            + inClause(pUserGroupIds.size()) + ") ORDER BY 1", inValues(pUserGroupIds, Integer.valueOf(pNb)));
    }

    /*
     * Daily defect statistics: the date of the entry already recorded on the day of pDate for a
     * bug tracker (database_type: the connector's type), so that it is updated instead of added;
     * "" when there is none.
     */

    public String getIntegratedDefectXml(int pConnectorId, short pContainerType, short pType, String pContainer, String pDate)
    {
        return textValue("SELECT date_submitted FROM table_def_stat WHERE database_type = ? AND container_type = ? AND type = ?"
            + " AND COALESCE(container, '') = ? AND DATE(date_submitted) = DATE(?)", "" + AppSettings.bugTrackingDatabaseTypes[pConnectorId],
            Short.valueOf(pContainerType), Short.valueOf(pType), pContainer == null ? "" : pContainer, pDate);
    }

    public String getSutDefectXml(int pConnectorId, short pType, String pSutId, String pDate)
    {
        return textValue("SELECT date_submitted FROM table_sut_def_stat WHERE database_type = ? AND type = ? AND sut_id = ? AND DATE(date_submitted) = DATE(?)",
            "" + AppSettings.bugTrackingDatabaseTypes[pConnectorId], Short.valueOf(pType), pSutId, pDate);
    }

    /* what covers requirements (connector pConn), at a time tag (see linkedIds) */

    public String getCoverageRequirements(int pConn, Vector pRequirementIds, String pTag)
    {
        return getRequirementTreeXml(pConn, pRequirementIds, pTag);
    }

    public String getCoverageSpecifications(int pConn, Vector pRequirementIds, String pTag)
    {
        return linkedIds("table_req_spec", "requirement_id", "specification_id", Integer.valueOf(pConn), pRequirementIds, pTag);
    }

    public String getCoverageTests(int pConn, Vector pRequirementIds, String pTag)
    {
        return linkedIds("table_req_test", "requirement_id", "test_id", Integer.valueOf(pConn), pRequirementIds, pTag);
    }

    /** the tests covering specifications, at a time tag */
    public String getTestsCoveringSpecifications(Vector pSpecificationIds, String pTag)
    {
        return linkedIds("table_spec_test", "specification_id", "test_id", null, pSpecificationIds, pTag);
    }

    /** the same for the specification connector pConn (specification-test links are not kept per connector) */
    public String getTestsCoveringSpecificationsForConnector(short pConn, Vector pSpecificationIds, String pTag)
    {
        return getTestsCoveringSpecifications(pSpecificationIds, pTag);
    }

    /** the coverage stored with a requirement's latest content (kept by a new revision) */
    public String getCoveredByIds(String pRequirementId)
    {
        return getRequirementCoverage(pRequirementId);
    }

    /** the specifications and tests still covering an (integrated) requirement, as text */
    public String getRelationCount(String pRequirementId)
    {
        return "" + queryCount("SELECT (SELECT COUNT(*) FROM table_req_spec WHERE conn_index = 0 AND requirement_id = ?)"
            + " + (SELECT COUNT(*) FROM table_req_test WHERE conn_index = 0 AND requirement_id = ?)", pRequirementId, pRequirementId);
    }

    /* the tests (and their testcases) covering a sut's requirements that a campaign does not hold */

    private static final String MISSING_TESTS = "SELECT DISTINCT t.test_id" + SUT_TESTS
        + " AND t.test_id NOT IN (SELECT test_id FROM table_test_camp WHERE campaign_id = ?)";

    public String getMissingTestCount(String pSutId, String pCampaignId)
    {
        return "" + queryCount("SELECT COUNT(*) FROM (" + MISSING_TESTS + ") m", pSutId, pCampaignId);
    }

    public String getMissingTestsCount(String pSutId, String pCampaignId)
    {
        return getMissingTestCount(pSutId, pCampaignId);
    }

    public String getMissingTestcaseCount(String pSutId, String pCampaignId)
    {
        return "" + queryCount("SELECT COUNT(*) FROM table_case WHERE test_id IN (" + MISSING_TESTS + ")", pSutId, pCampaignId);
    }

    public String getMissingTestcasesCount(String pSutId, String pCampaignId)
    {
        return getMissingTestcaseCount(pSutId, pCampaignId);
    }

    /** the testcases of the tests of a campaign in one category (the category of the test's folder) */
    public String getTestcaseCount(String pCampaignId, String pCategoryId)
    {
        return "" + queryCount("SELECT COUNT(*) FROM table_test_camp tc, table_test t, table_folder f, table_case c WHERE t.test_id = tc.test_id"
            + " AND f.folder_id = t.folder_id AND c.test_id = t.test_id AND tc.campaign_id = ? AND f.category_id = ?", pCampaignId, pCategoryId);
    }

    /** the sut of an exploratory session ("-1" when it has none), which its sut tab selects */
    public String getExplorationSutId(String pExploratoryId)
    {
        String lSutId = textValue("SELECT sut_id FROM table_expl WHERE expl_id = ?", pExploratoryId);
        return lSutId.length() == 0 ? "-1" : lSutId;
    }

    /* what a defect of a connector reaches, for the defect details tabs: <list><element id name/>...</list> */

    private static String defectReach(String pElement, String pQuery, int pConnIndex, String pDefectId)
    {
        String lXml = queryXml("list", pElement, pQuery, Integer.valueOf(pConnIndex), pDefectId);
        return lXml == null ? "<list></list>" : lXml;
    }

    /** the tests whose executions met the defect */
    public String getDefectFoundInFailedTests(int pConnIndex, String pDefectId)
    {
        return defectReach("object", "SELECT DISTINCT t.test_id AS id, t.test_name AS name" + DEFECT_EXECUTIONS.replace(" WHERE", ", table_test t WHERE")
            + " AND t.test_id = e.test_id ORDER BY t.test_name", pConnIndex, pDefectId);
    }

    public String getDefectImpactedScripts(int pConnIndex, String pDefectId)
    {
        return getDefectFoundInFailedTests(pConnIndex, pDefectId);
    }

    /** the specifications of the tests whose executions met the defect */
    public String getDefectImpactedSpecifications(int pConnIndex, String pDefectId)
    {
        return defectReach("object", "SELECT DISTINCT s.specification_id AS id, s.specification_name AS name"
            + DEFECT_EXECUTIONS.replace(" WHERE", ", table_spec_test l, table_spec s WHERE")
            + " AND l.test_id = e.test_id AND s.specification_id = l.specification_id ORDER BY s.specification_name", pConnIndex, pDefectId);
    }

    /** the suts of the sessions the defect was met in */
    public String getDefectImpactedSuts(int pConnIndex, String pDefectId)
    {
        return defectReach("object", "SELECT DISTINCT u.sut_id AS id, u.sut_name AS name" + DEFECT_EXECUTIONS.replace(" WHERE", ", table_sess s, table_sut u WHERE")
            + " AND s.campaign_session_id = e.campaign_session_id AND u.sut_id = s.sut_id ORDER BY u.sut_name", pConnIndex, pDefectId);
    }

    /** the sessions the defect was met in, as <campaign_session id name campaignId/> */
    public String getDefectImpactedCampaigns(int pConnIndex, String pDefectId)
    {
        return defectReach("campaign_session", "SELECT DISTINCT s.campaign_session_id AS id, s.campaign_session_name AS name, s.campaign_id AS campaignId"
            + DEFECT_EXECUTIONS.replace(" WHERE", ", table_sess s WHERE") + " AND s.campaign_session_id = e.campaign_session_id ORDER BY s.campaign_session_id",
            pConnIndex, pDefectId);
    }

    private static final String DEFECT_EXPLORATIONS = "SELECT DISTINCT x.expl_id AS id, x.expl_name AS name FROM table_def_expl d, table_expl x"
        + " WHERE x.expl_id = d.expl_id AND d.conn_index = ? AND d.defect_id = ? ORDER BY x.expl_name";

    /** the exploratory sessions the defect was found in */
    public String getDefectFoundInExploratorySessions(int pConnIndex, String pDefectId)
    {
        return defectReach("object", DEFECT_EXPLORATIONS, pConnIndex, pDefectId);
    }

    public String getDefectImpactedExploratorySessions(int pConnIndex, String pDefectId)
    {
        return defectReach("exploratory_session", DEFECT_EXPLORATIONS, pConnIndex, pDefectId);
    }

    /* the defects of a test (condition "test_id=<id>" or "1=1") in a session or in the other sessions, by test (see sessionDefectsByTest) */

    public String getDefectsInCurrentSession(int pConnIndex, String pCondition, String pSessionId)
    {
        return sessionDefectsByTest(pConnIndex, pCondition, pSessionId, false);
    }

    public String getTestDefectsInCurrentSession(int pConnIndex, String pCondition, String pSessionId)
    {
        return sessionDefectsByTest(pConnIndex, pCondition, pSessionId, false);
    }

    public String requestTestDefectsInCurrentSession(int pConnIndex, String pCondition, String pSessionId)
    {
        return sessionDefectsByTest(pConnIndex, pCondition, pSessionId, false);
    }

    public String getDefectsInOtherSessions(int pConnIndex, String pCondition, String pSessionId)
    {
        return sessionDefectsByTest(pConnIndex, pCondition, pSessionId, true);
    }

    public String getTestDefectsInOtherSessions(int pConnIndex, String pCondition, String pSessionId)
    {
        return sessionDefectsByTest(pConnIndex, pCondition, pSessionId, true);
    }

    public String requestTestDefectsInOtherSessions(int pConnIndex, String pCondition, String pSessionId)
    {
        return sessionDefectsByTest(pConnIndex, pCondition, pSessionId, true);
    }

    /* the lock state of an item (0 free, 1 frozen, 2 signed): testcases, campaigns, sessions, suts */

    private static short lockState(String pTable, String pIdColumn, String pId)
    {
        return shortValue(textValue("SELECT locked FROM " + identifier(pTable) + " WHERE " + identifier(pIdColumn) + " = ?", pId));
    }

    public short getType7Status(String pCaseId)
    {
        return lockState("table_case", "case_id", pCaseId);
    }

    public short getType8Status(String pCampaignId)
    {
        return lockState("table_camp", "campaign_id", pCampaignId);
    }

    public short getType9Status(String pSessionId)
    {
        return lockState("table_sess", "campaign_session_id", pSessionId);
    }

    public short getType11Status(String pSutId)
    {
        return lockState("table_sut", "sut_id", pSutId);
    }

    /** a session's run status ("4" once it is over) */
    public String getStatus(String pSessionId)
    {
        return textValue("SELECT campaign_session_status FROM table_sess WHERE campaign_session_id = ?", pSessionId);
    }

    /*
     * Defects of test executions (table_test_exec_def: defect, execution, bug tracker connector)
     * and of exploratory sessions (table_def_expl), and what they are linked to (DEFECT_EXECUTIONS:
     * the executions of a defect of a connector).
     */

    /** rows of pQuery as pElement elements between pOpen and pClose */
    private static String wrappedXml(String pOpen, String pClose, String pElement, String pQuery, Object... pParams)
    {
        String lXml = queryXml(null, pElement, pQuery, pParams);
        return pOpen + (lXml == null ? "" : lXml) + pClose;
    }

    /** each execution a defect is linked to, with its test, session, campaign and sut */
    public String getBugLinkedItems(int pConnIndex, String pDefectId, String pOpen, String pClose)
    {
        return wrappedXml(pOpen, pClose, "item", "SELECT t.test_id AS testId, t.test_name AS testName, s.campaign_session_id AS sessionId,"
            + " s.campaign_session_name AS sessionName, c.campaign_id AS campaignId, c.campaign_name AS campaignName, u.sut_id AS sutId, u.sut_name AS sutName"
            + " FROM table_test_exec_def d JOIN table_test_exec e ON e.test_exec_id = d.test_exec_id JOIN table_test t ON t.test_id = e.test_id"
            + " JOIN table_sess s ON s.campaign_session_id = e.campaign_session_id LEFT JOIN table_camp c ON c.campaign_id = s.campaign_id"
            + " LEFT JOIN table_sut u ON u.sut_id = s.sut_id WHERE d.conn_index = ? AND d.defect_id = ? ORDER BY s.campaign_session_id, t.test_id",
            Integer.valueOf(pConnIndex), pDefectId);
    }

    public String getBugTests(int pConnIndex, String pDefectId, String pOpen, String pClose)
    {
        return wrappedXml(pOpen, pClose, "test", "SELECT DISTINCT t.test_id AS id, t.test_name AS name" + DEFECT_EXECUTIONS.replace(" WHERE", ", table_test t WHERE")
            + " AND t.test_id = e.test_id ORDER BY t.test_name", Integer.valueOf(pConnIndex), pDefectId);
    }

    public String getBugSessions(int pConnIndex, String pDefectId, String pOpen, String pClose)
    {
        return wrappedXml(pOpen, pClose, "session", "SELECT DISTINCT s.campaign_session_id AS id, s.campaign_session_name AS name"
            + DEFECT_EXECUTIONS.replace(" WHERE", ", table_sess s WHERE") + " AND s.campaign_session_id = e.campaign_session_id ORDER BY s.campaign_session_id",
            Integer.valueOf(pConnIndex), pDefectId);
    }

    public String getBugCampaigns(int pConnIndex, String pDefectId, String pOpen, String pClose)
    {
        return wrappedXml(pOpen, pClose, "campaign", "SELECT DISTINCT c.campaign_id AS id, c.campaign_name AS name"
            + DEFECT_EXECUTIONS.replace(" WHERE", ", table_sess s, table_camp c WHERE")
            + " AND s.campaign_session_id = e.campaign_session_id AND c.campaign_id = s.campaign_id ORDER BY c.campaign_name", Integer.valueOf(pConnIndex), pDefectId);
    }

    /** the suts of the sessions a defect was met in */
    public String getBugSuts(int pConnIndex, String pDefectId, String pOpen, String pClose)
    {
        return wrappedXml(pOpen, pClose, "sut", "SELECT DISTINCT u.sut_id AS id, u.sut_name AS name"
            + DEFECT_EXECUTIONS.replace(" WHERE", ", table_sess s, table_sut u WHERE")
            + " AND s.campaign_session_id = e.campaign_session_id AND u.sut_id = s.sut_id ORDER BY u.sut_name", Integer.valueOf(pConnIndex), pDefectId);
    }

    public String getBugExploratorySessions(int pConnIndex, String pDefectId, String pOpen, String pClose)
    {
        return wrappedXml(pOpen, pClose, "exploratory_session", "SELECT DISTINCT x.expl_id AS id, x.expl_name AS name FROM table_def_expl d, table_expl x"
            + " WHERE x.expl_id = d.expl_id AND d.conn_index = ? AND d.defect_id = ? ORDER BY x.expl_name", Integer.valueOf(pConnIndex), pDefectId);
    }

    /** the (integrated) requirements the tests a defect was met on cover */
    public String getBugRequirements(int pConnIndex, String pDefectId, String pOpen, String pClose)
    {
        return wrappedXml(pOpen, pClose, "requirement", "SELECT DISTINCT r.requirement_id AS id, r.requirement_name AS name"
            + DEFECT_EXECUTIONS.replace(" WHERE", ", table_req_test l, table_req_int r WHERE")
            + " AND l.test_id = e.test_id AND l.conn_index = 0 AND r.requirement_id = l.requirement_id ORDER BY r.requirement_name",
            Integer.valueOf(pConnIndex), pDefectId);
    }

    /** the sut a defect was found in (the first one); "" when none */
    public String getBugSutId(String pDefectId)
    {
        return textValue("SELECT MIN(sut_id) FROM table_def_int_sut WHERE defect_id = ? AND type = 1", pDefectId);
    }

    /*
     * The defects of the tests of a session by test, as <hashtable><key id="test"><value id name
     * status severity priority/>...</key>...</hashtable> (ErrorHandler2.parseHashtable). The
     * condition is "1=1" (all tests) or "test_id=<id>".
     */

    private static final Pattern TEST_CONDITION = Pattern.compile("\\s*test_id\\s*=\\s*([0-9]+)\\s*");

    private static String sessionDefectsByTest(int pConnIndex, String pCondition, String pSessionId)
    {
        return sessionDefectsByTest(pConnIndex, pCondition, pSessionId, false);
    }

    /** the same, in the session or (pOthers) in all the other sessions */
    private static String sessionDefectsByTest(int pConnIndex, String pCondition, String pSessionId, boolean pOthers)
    {
        String lQuery = "SELECT e.test_id, d.defect_id, i.defect_name, x.status, x.severity, x.priority FROM table_test_exec_def d"
            + " JOIN table_test_exec e ON e.test_exec_id = d.test_exec_id LEFT JOIN table_def_int i ON i.defect_id = d.defect_id"
            + " LEFT JOIN table_def_int_data x ON x.defect_id = d.defect_id AND x.revision = (SELECT MAX(x2.revision) FROM table_def_int_data x2"
            + " WHERE x2.defect_id = d.defect_id) WHERE d.conn_index = ? AND e.campaign_session_id " + (pOthers ? "<>" : "=") + " ?";
        java.util.regex.Matcher lTest = TEST_CONDITION.matcher(pCondition == null ? "" : pCondition);
        Vector lRows;
        if (lTest.matches()) {
            lRows = queryRows(lQuery + " AND e.test_id = ? ORDER BY e.test_id, d.defect_id", Integer.valueOf(pConnIndex), pSessionId, lTest.group(1));
        } else if ("1=1".equals(pCondition == null ? "" : pCondition.replace(" ", ""))) {
            lRows = queryRows(lQuery + " ORDER BY e.test_id, d.defect_id", Integer.valueOf(pConnIndex), pSessionId);
        } else {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "unsupported test condition: " + pCondition);
            lRows = new Vector();
        }
        StringBuffer lXml = new StringBuffer("<hashtable>");
        String lCurrentTest = null;
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            if (!lRow.get(0).equals(lCurrentTest)) {
                lXml.append(lCurrentTest == null ? "" : "</key>").append("<key id=\"" + lRow.get(0) + "\">");
                lCurrentTest = (String) lRow.get(0);
            }
            lXml.append("<value id=\"" + lRow.get(1) + "\" name=\"" + CTextUtils.escapeAttributeString(lRow.get(2) == null ? "" : (String) lRow.get(2))
                + "\" status=\"" + (lRow.get(3) == null ? "0" : lRow.get(3)) + "\" severity=\"" + (lRow.get(4) == null ? "0" : lRow.get(4))
                + "\" priority=\"" + (lRow.get(5) == null ? "0" : lRow.get(5)) + "\"/>");
        }
        return lXml.append(lCurrentTest == null ? "" : "</key>").append("</hashtable>").toString();
    }

    public String getBugsXml(int pConnIndex, String pCondition, String pSessionId)
    {
        return sessionDefectsByTest(pConnIndex, pCondition, pSessionId);
    }

    public String getTestBugs(int pConnIndex, String pCondition, String pSessionId)
    {
        return sessionDefectsByTest(pConnIndex, pCondition, pSessionId);
    }

    /* a test as the Comet integration sends it */

    /** the number of testcases of a test */
    public int getMethodCount(String pTestId)
    {
        return queryCount("SELECT COUNT(*) FROM table_case WHERE test_id = ?", pTestId);
    }

    /** the priority of a test's latest content, as a JSON number (0 when it has none) */
    public String getPriority(String pTestId)
    {
        String lPriority = latestDataValue("test_priority", "table_test_data", "test_id", pTestId);
        return lPriority.length() == 0 ? "0" : lPriority;
    }

    /** the defects met on a test's executions, as a JSON array of ids */
    public String getBugs(String pTestId)
    {
        Vector lIds = queryColumn("SELECT DISTINCT d.defect_id FROM table_test_exec_def d, table_test_exec e WHERE e.test_exec_id = d.test_exec_id"
            + " AND e.test_id = ? ORDER BY d.defect_id", pTestId);
        StringBuffer lJson = new StringBuffer("[");
        for (int i = 0; lIds != null && i < lIds.size(); i++) {
            lJson.append(i == 0 ? "" : ", ").append(lIds.get(i));
        }
        return lJson.append("]").toString();
    }

    /*
     * Defects and suts (table_def_int_sut.type: 1 found in, 2 fixed in), and the users a defect is
     * assigned to, as <list><object id=".." name=".."/>...</list>.
     */

    private static String defectSuts(String pDefectId, int pType)
    {
        return queryXml("list", "object", "SELECT s.sut_id AS id, s.sut_name AS name FROM table_def_int_sut ds, table_sut s"
            + " WHERE s.sut_id = ds.sut_id AND ds.defect_id = ? AND ds.type = ? ORDER BY s.sut_name", pDefectId, Integer.valueOf(pType));
    }

    private static String sutDefects(String pSutId, int pType)
    {
        return queryXml("list", "object", "SELECT d.defect_id AS id, d.defect_name AS name FROM table_def_int_sut ds, table_def_int d"
            + " WHERE d.defect_id = ds.defect_id AND ds.sut_id = ? AND ds.type = ? ORDER BY d.defect_name", pSutId, Integer.valueOf(pType));
    }

    /** the suts a defect was found in */
    public String getDefectFoundIn(String pDefectId)
    {
        return defectSuts(pDefectId, 1);
    }

    /** the suts a defect is fixed in */
    public String getDefectFixedIn(String pDefectId)
    {
        return defectSuts(pDefectId, 2);
    }

    /** the defects found in a sut */
    public String getFoundInSutDefectsXml(String pSutId)
    {
        return sutDefects(pSutId, 1);
    }

    /** the defects fixed in a sut */
    public String getFixedInDefectsXml(String pSutId)
    {
        return sutDefects(pSutId, 2);
    }

    /** the users a defect is assigned to */
    public String getDefectAssignedTo(String pDefectId)
    {
        return queryXml("list", "object", "SELECT u.user_id AS id, u.user_name AS name FROM table_def_int_assigned_to a, table_user u"
            + " WHERE u.user_id = a.assigned_to AND a.defect_id = ? ORDER BY u.user_name", pDefectId);
    }

    /** the number of tests, as <nbTests>n</nbTests> (the REST reply reads nbTests) */
    public String getTestCount()
    {
        return "<nbTests>" + queryCount("SELECT COUNT(*) FROM table_test") + "</nbTests>";
    }

    /** a test's estimated time, as <estimatedTime>t</estimatedTime> */
    public String getTestEstimatedTime(String pTestId)
    {
        return "<estimatedTime>" + textValue("SELECT test_estimatedTime FROM table_test WHERE test_id = ?", pTestId) + "</estimatedTime>";
    }

    /** one column of an item's latest content row (its table_xxx_data row of highest revision) */
    private static String latestDataValue(String pColumn, String pDataTable, String pIdColumn, String pId)
    {
        return textValue("SELECT " + identifier(pColumn) + " FROM " + identifier(pDataTable) + " WHERE " + identifier(pIdColumn)
            + " = ? ORDER BY revision DESC", pId);
    }

    /** a status as a short; -1 when the item has no content or the status isn't a number */
    private static short shortValue(String pValue)
    {
        try {
            return Short.parseShort(pValue.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /* the status of an item's latest content, by node type */

    public short getType4Status(String pRequirementId)
    {
        return shortValue(latestDataValue("status", "table_req_int_data", "requirement_id", pRequirementId));
    }

    public short getType5Status(String pSpecificationId)
    {
        return shortValue(latestDataValue("status", "table_spec_data", "specification_id", pSpecificationId));
    }

    public short getType6Status(String pTestId)
    {
        return shortValue(latestDataValue("status", "table_test_data", "test_id", pTestId));
    }

    public short getType10Status(String pDefectId)
    {
        return shortValue(latestDataValue("status", "table_def_int_data", "defect_id", pDefectId));
    }

    /* coverage values stored with the latest content */

    public String getSpecificationCoverage(String pSpecificationId)
    {
        return latestDataValue("coverage", "table_spec_data", "specification_id", pSpecificationId);
    }

    public String getRequirementCoverage(String pRequirementId)
    {
        return latestDataValue("coverage", "table_req_int_data", "requirement_id", pRequirementId);
    }

    /** the executability of a test's latest content */
    public String getTestCompletionStatus(String pTestId)
    {
        return latestDataValue("executability", "table_test_data", "test_id", pTestId);
    }

    /* link counts, as text ("0": nothing linked any more) */

    /** the tests linked to a requirement */
    public String getRequirementTestCount(String pRequirementId)
    {
        return countLinkedTests(pRequirementId);
    }

    /** the requirement's coverage without lifecycle: its linked tests */
    public String getPlainCoverage(String pRequirementId)
    {
        return countLinkedTests(pRequirementId);
    }

    /** the requirement's coverage with the specification lifecycle: its linked specifications */
    public String getLifecycleCoverage(String pRequirementId)
    {
        return countLinkedSpecifications(pRequirementId);
    }

    /** the specifications linked to a requirement */
    public String getLinkCount(String pRequirementId)
    {
        return countLinkedSpecifications(pRequirementId);
    }

    /** the tests linked to a specification */
    public String getSpecificationTestCount(String pSpecificationId)
    {
        return "" + queryCount("SELECT COUNT(*) FROM table_spec_test WHERE specification_id = ?", pSpecificationId);
    }

    /** a specification's computed coverage: the tests linked to it */
    public String getCoverageOfStatus(String pSpecificationId)
    {
        return getSpecificationTestCount(pSpecificationId);
    }

    public String getSpecificationCoverageLevel(String pSpecificationId)
    {
        return getSpecificationTestCount(pSpecificationId);
    }

    /** the testcases of all the tests of a campaign */
    public String getTotalTestcaseCount(String pCampaignId)
    {
        return "" + queryCount("SELECT COUNT(*) FROM table_test_camp tc, table_case c WHERE c.test_id = tc.test_id AND tc.campaign_id = ?", pCampaignId);
    }

    /* defects */

    /** the user who reported a defect */
    public String getDefectReporter(String pDefectId)
    {
        return textValue("SELECT reporter FROM table_def_int WHERE defect_id = ?", pDefectId);
    }

    /** the folder of a defect */
    public String getDefectParentId(String pDefectId)
    {
        return textValue("SELECT folder_id FROM table_def_int WHERE defect_id = ?", pDefectId);
    }

    /* statements */

    public String getStatementHelp(String pStatementId)
    {
        return textValue("SELECT statement_help FROM table_statement WHERE statement_id = ?", pStatementId);
    }

    /** the statements of one type, as getAllStatements */
    public String getStatementsByType(String pType)
    {
        return statementsXml(" WHERE statement_type = ?", pType);
    }

    /** one statement, as getAllStatements */
    public String getStatementDetails(String pStatementId)
    {
        return statementsXml(" WHERE statement_id = ?", pStatementId);
    }

    /* sql reports */

    /** a report's query at a time tag (the tagged revision, else the latest) */
    public String getSqlReportQuery(String pSqlReportId, String pTimetagId)
    {
        return textValue("SELECT d.query FROM table_sqlreport_data d WHERE d.sqlreport_id = ?"
            + " ORDER BY (SELECT COUNT(*) FROM table_sqlreport_data_tag t WHERE t.data_id = d.data_id AND t.tag_id = ?) DESC, d.revision DESC",
            pSqlReportId, pTimetagId);
    }

    /** the SQL stored as the report pSqlReportId (its LATEST query), "" when there is none: the configured SQL of the SUT report */
    public String getConfigSql(String pSqlReportId)
    {
        return getSqlReportQuery(pSqlReportId, LATEST_TAG);
    }

    // ===== area: sessions_results =====

    /** the focus ratio (a percentage) of a sprint's project, 100 when the project sets none */
    public int getSprintFocusRatio(String pSprintId)
    {
        return queryCount("SELECT COALESCE(ROUND(p.focus_ratio), 100) FROM table_sprint s, table_project p"
            + " WHERE p.project_id = s.project_id AND s.sprint_id = ?", pSprintId);
    }

    /*
     * The per-session tree view of results (MetricsSessionPanel): the measured objects are the
     * tests executed in the sessions given, the measure columns the sessions, a measure a test
     * execution (its result and timestamp).
     */

    /** the tests executed in the sessions, as <list><object id/></list> */
    public String getMeasuredObjectsXml(Vector pSessionIds)
    {
        return linkedList("SELECT DISTINCT test_id AS id FROM table_test_exec WHERE campaign_session_id IN () ORDER BY test_id", pSessionIds);
    }

    /**
     * The tests executed in the sessions, each with its name, as
     * <hashtable><key id="test id"><value id="test id" name="test name"/></key></hashtable>
     * (CConversionUtils.xmlHashtableToIntegerCIdAndNameHashtable).
     */
    public String getMeasuredObjectNames(Vector pSessionIds)
    {
        StringBuffer lXml = new StringBuffer("<hashtable>");
        if (pSessionIds != null && !pSessionIds.isEmpty()) {
            Vector lRows = queryRows("SELECT DISTINCT e.test_id, t.test_name FROM table_test_exec e JOIN table_test t ON t.test_id = e.test_id"
                + " WHERE e.campaign_session_id IN (" + inClause(pSessionIds.size()) + ") ORDER BY e.test_id", inValues(pSessionIds));
            for (int i = 0; lRows != null && i < lRows.size(); i++) {
                Vector lRow = (Vector) lRows.get(i);
                String lName = lRow.get(1) == null ? "" : CTextUtils.escapeAttributeString((String) lRow.get(1));
                lXml.append("<key id=\"" + lRow.get(0) + "\"><value id=\"" + lRow.get(0) + "\" name=\"" + lName + "\"/></key>");
            }
        }
        return lXml.append("</hashtable>").toString();
    }

    /** the measure columns: the sessions' ids and names */
    public String getMeasureColumns(Vector pSessionIds)
    {
        return getSessionNamesXml(pSessionIds);
    }

    /**
     * The executions of the tests pTestIds in the sessions pSessionIds, as <list><test id><session
     * id><execution id status timestamp/>...</session></test></list> (status the test execution
     * result, timestamp its time).
     */
    public String getMeasures(Vector pTestIds, Vector pSessionIds)
    {
        StringBuffer lXml = new StringBuffer("<list>");
        if (pTestIds != null && !pTestIds.isEmpty() && pSessionIds != null && !pSessionIds.isEmpty()) {
            Object[] lParams = inValues(pSessionIds, inValues(pTestIds));
            Vector lRows = queryRows("SELECT test_id, campaign_session_id, test_exec_id, COALESCE(test_exec_result, -1), COALESCE(timestamp, 0)"
                + " FROM table_test_exec WHERE test_id IN (" + inClause(pTestIds.size()) + ") AND campaign_session_id IN ("
                + inClause(pSessionIds.size()) + ") ORDER BY test_id, campaign_session_id, timestamp", lParams);
            String lTest = null;
            String lSession = null;
            for (int i = 0; lRows != null && i < lRows.size(); i++) {
                Vector lRow = (Vector) lRows.get(i);
                if (!lRow.get(0).equals(lTest)) {
                    lXml.append(lTest == null ? "" : "</session></test>").append("<test id=\"" + lRow.get(0) + "\">");
                    lTest = (String) lRow.get(0);
                    lSession = null;
                }
                if (!lRow.get(1).equals(lSession)) {
                    lXml.append(lSession == null ? "" : "</session>").append("<session id=\"" + lRow.get(1) + "\">");
                    lSession = (String) lRow.get(1);
                }
                lXml.append("<execution id=\"" + lRow.get(2) + "\" status=\"" + lRow.get(3) + "\" timestamp=\"" + lRow.get(4) + "\"/>");
            }
            lXml.append(lTest == null ? "" : "</session></test>");
        }
        return lXml.append("</list>").toString();
    }

    /**
     * The results of a test's testcases in a session: <list><testcase id status/></list>, oldest
     * first (a reader keeping one status per testcase ends with the latest).
     */
    public String getChildrenStatus(String pTestId, String pSessionId)
    {
        String lXml = queryXml("list", "testcase", "SELECT e.case_id AS id, e.testcase_exec_result AS status FROM table_exec e, table_case c"
            + " WHERE c.case_id = e.case_id AND c.test_id = ? AND e.campaign_session_id = ? AND e.testcase_exec_result IS NOT NULL"
            + " ORDER BY e.timestamp, e.testcase_exec_id", pTestId, pSessionId);
        return lXml == null ? "<list></list>" : lXml;
    }

    /** the same for one cell of the session grid: the agent pAgentId's instance pInstanceIndex */
    public String getChildrenStatusByCell(String pTestId, String pSessionId, String pAgentId, String pInstanceIndex)
    {
        String lXml = queryXml("list", "testcase", "SELECT e.case_id AS id, e.testcase_exec_result AS status FROM table_exec e, table_case c, table_instance n"
            + " WHERE c.case_id = e.case_id AND n.instance_id = e.instance_id AND c.test_id = ? AND e.campaign_session_id = ? AND n.agent_id = ?"
            + " AND n.instance_index = ? AND e.testcase_exec_result IS NOT NULL ORDER BY e.timestamp, e.testcase_exec_id", pTestId, pSessionId,
            pAgentId, pInstanceIndex);
        return lXml == null ? "<list></list>" : lXml;
    }

    /** the status (table_expl.status) of an exploratory session; "" when there is no such session */
    public String getExploratorySessionStatus(String pExploratoryId)
    {
        return textValue("SELECT status FROM table_expl WHERE expl_id = ?", pExploratoryId);
    }

    /**
     * The defects of connector pConnIndex met in a session, per test: Integer test id ->
     * CIdArrayDescriptor of the Integer defect ids (tests without defects are left out); the maps
     * a copy of the session links again to the new executions.
     */
    public HashMap getSessionTestDefectsMap(int pConnIndex, String pSessionId)
    {
        HashMap lMap = new HashMap();
        Vector lRows = queryRows("SELECT DISTINCT e.test_id, d.defect_id FROM table_test_exec_def d, table_test_exec e WHERE e.test_exec_id = d.test_exec_id"
            + " AND d.conn_index = ? AND e.campaign_session_id = ? ORDER BY 1, 2", Integer.valueOf(pConnIndex), pSessionId);
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            Integer lKey = Integer.valueOf((String) lRow.get(0));
            if (lMap.get(lKey) == null) {
                lMap.put(lKey, new com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor(new java.util.ArrayList()));
            }
            ((com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor) lMap.get(lKey)).idArray.add(Integer.valueOf((String) lRow.get(1)));
        }
        return lMap;
    }

    /* the REST reads of the agents: the items of a session or of the session a schedule will create */

    /** the folder of a campaign, "" when there is none */
    public String getCampaignFolderId(String pCampaignId)
    {
        return textValue("SELECT folder_id FROM table_camp WHERE campaign_id = ?", pCampaignId);
    }

    /** the folder of a SUT, "" when there is none */
    public String getSutFolderId(String pSutId)
    {
        return textValue("SELECT folder_id FROM table_sut WHERE sut_id = ?", pSutId);
    }

    /** the folder of an exploratory session, "" when there is none */
    public String getExplorationFolderId(String pExploratoryId)
    {
        return textValue("SELECT folder_id FROM table_expl WHERE expl_id = ?", pExploratoryId);
    }

    /** the launcher jar a configuration belongs to, "" when there is none */
    public String getConfigurationJarName(String pConfigurationId)
    {
        return textValue("SELECT jar_name FROM table_conf WHERE conf_id = ?", pConfigurationId);
    }

    /** the content (data_id) of a defect's latest revision, the source of its custom field values */
    public String getCurrentDefectDataId(String pDefectId)
    {
        return latestDataId("table_def_int_data", "defect_id", pDefectId);
    }

    /** the user who runs a session, "" when there is none */
    public String getSessionOperatorId(String pSessionId)
    {
        return textValue("SELECT user_id FROM table_sess WHERE campaign_session_id = ?", pSessionId);
    }

    /*
     * A session's details form as AgentResolver.updateSessionDetails reads and writes it (the
     * columns DbUpdateUtils.updateCampaignSessionDetails saves each item to): 0 id, 1 name, 2 start,
     * 4 stop, 6 description (introduction), 7 status (conclusion), 8 type (status), 10 date (context).
     */
    private static final String[][] CAMPAIGN_SESSION_FORM = {
        {"integer", "0", "label.Id", "id"}, {"string", "1", "label.Name", "name"}, {"date", "2", "label.Start_date", "start_date"},
        {"date", "4", "label.Stop_date", "stop_date"}, {"string", "6", "label.Description", "introduction", "text"},
        {"string", "7", "label.Status", "conclusion", "text"}, {"integer", "8", "label.Type", "status"}, {"string", "10", "label.Execution_date", "context"}};

    public String getCampaignSessionDetailsXml(String pSessionId, CLocalization pLocalization)
    {
        return recordForm(CAMPAIGN_SESSION_FORM, false, pLocalization, "SELECT campaign_session_id AS id, campaign_session_name AS name,"
            + " campaign_session_startDate AS start_date, campaign_session_stopDate AS stop_date, introduction, conclusion, status, context"
            + " FROM table_sess WHERE campaign_session_id = ?", pSessionId);
    }

    /** <option onParentFailed onParentUnknown pick/> of a session or schedule (pTable, its id column pIdColumn) */
    private static String executionOption(String pTable, String pIdColumn, String pId)
    {
        return queryXml(null, "option", "SELECT COALESCE(on_parent_failed, 0) AS onParentFailed, COALESCE(on_parent_unknown, 0) AS onParentUnknown,"
            + " COALESCE(pick, 0) AS pick FROM " + identifier(pTable) + " WHERE " + identifier(pIdColumn) + " = ?", pId);
    }

    /** <sut id name version/> of a session; null on error */
    public String getSessionSutDetailsXml(String pSessionId)
    {
        String lSut = queryXml(null, "sut", "SELECT s.sut_id AS id, u.sut_name AS name, COALESCE((SELECT d.sut_version FROM table_sut_data d"
            + " WHERE d.sut_id = s.sut_id ORDER BY d.revision DESC LIMIT 1), '') AS version FROM table_sess s LEFT JOIN table_sut u ON u.sut_id = s.sut_id"
            + " WHERE s.campaign_session_id = ?", pSessionId);
        return lSut;
    }

    /** <object><option onParentFailed onParentUnknown pick/></object>; null on error */
    public String getSessionExecutionOptionsXml(String pSessionId)
    {
        String lOption = executionOption("table_sess", "campaign_session_id", pSessionId);
        return lOption == null ? null : "<object>" + lOption + "</object>";
    }

    /** the same for a schedule */
    public String getScheduleExecutionOptionsXml(String pScheduleId)
    {
        String lOption = executionOption("table_sch", "schedule_id", pScheduleId);
        return lOption == null ? null : "<object>" + lOption + "</object>";
    }

    /** the servers a schedule's sessions monitor: <list><object id/></list> */
    public String getScheduleMonitoredServersXml(String pScheduleId)
    {
        return objectList("SELECT monitored_id AS id FROM table_sch_monitored WHERE schedule_id = ? ORDER BY monitored_id", pScheduleId);
    }

    /** the monitoring configuration of a schedule (none or one): <list><object id/></list> */
    public String getScheduleMonitoringConfigurationXml(String pScheduleId)
    {
        return objectList("SELECT monitoring_conf_id AS id FROM table_sch WHERE schedule_id = ? AND monitoring_conf_id IS NOT NULL", pScheduleId);
    }

    /**
     * The attribute values a schedule gives its sessions' tests, as CConversionUtils.jsonToSessionAttributes
     * reads them: <list><object typeAttr id testId value/></list>.
     */
    public String getScheduleDynamicAttributesXml(String pScheduleId)
    {
        return objectList(perAttributeType("SELECT '%s' AS typeAttr, attr_%s_id AS id, test_id AS testId, COALESCE(value, '') AS value"
            + " FROM table_sch_attr_%s WHERE schedule_id = ?"), pScheduleId, pScheduleId, pScheduleId);
    }

    /** the parameter values a schedule gives its sessions: <list><object type typeAttr id value/></list> */
    public String getScheduleParamsXml(String pScheduleId)
    {
        return getParamValuesXml(pScheduleId);
    }

    /** the followers of a schedule: <list><user id name email/></list> */
    public String getScheduleCcEmailsXml(String pScheduleId)
    {
        return linkedUsers("list", "table_sch_ccemails", "schedule_id", pScheduleId);
    }

    /** the assets of a test's LATEST revision: <list><object id/></list> */
    public String getTestAssetsXml(String pTestId)
    {
        return objectList("SELECT l.asset_id AS id FROM table_test_asset l, table_test_asset_tag g WHERE g.link_id = l.link_id AND g.tag_id = ?"
            + " AND l.test_id = ? ORDER BY l.asset_id", LATEST_TAG, pTestId);
    }

    /**
     * The tests of a category (in the folders of the category and all below them) for the scanning
     * jobs: <list><test name relativePath canonicalPath/></list>, relativePath the folders under
     * the category's folder and the test name, joined by '/'.
     */
    public String getCategoryTestsXml(String pCategoryId)
    {
        return queryXml("list", "test", "WITH RECURSIVE f (folder_id, path) AS (SELECT folder_id, CAST('' AS CHAR(4000)) FROM table_folder WHERE category_id = ?"
            + " UNION SELECT c.folder_id, CONCAT(f.path, c.folder_name, '/') FROM table_folder c, f WHERE c.folder_id_2 = f.folder_id)"
            + " SELECT t.test_name AS name, CONCAT(f.path, t.test_name) AS relativePath, COALESCE(d.test_canonicalPath, '') AS canonicalPath"
            + " FROM f, table_test t, table_test_data d, table_test_data_tag g WHERE t.folder_id = f.folder_id AND d.test_id = t.test_id"
            + " AND g.data_id = d.data_id AND g.tag_id = ? ORDER BY 2", pCategoryId, LATEST_TAG);
    }

    /*
     * Synchronization of the instances (table_sync: an instance reached the point sync_id, a test,
     * in a category).
     */

    /** true when the instance of the session has reached a synchronization point in the category */
    public boolean isInstanceCategoryReady(String pSessionId, String pCategoryId, String pInstanceId)
    {
        return queryCount("SELECT COUNT(*) FROM table_sync y, table_instance n WHERE n.instance_id = y.instance_id AND n.campaign_session_id = ?"
            + " AND y.category_id = ? AND y.instance_id = ?", pSessionId, pCategoryId, pInstanceId) > 0;
    }

    /** true when pTotal instances of the session have reached the test pTestId in the category */
    public boolean areAllInstanceCategoryReady(String pSessionId, String pCategoryId, String pTestId, int pTotal)
    {
        return queryCount("SELECT COUNT(DISTINCT y.instance_id) FROM table_sync y, table_instance n WHERE n.instance_id = y.instance_id"
            + " AND n.campaign_session_id = ? AND y.category_id = ? AND y.sync_id = ?", pSessionId, pCategoryId, pTestId) >= pTotal;
    }

    /** test results from the worst to the best: a test takes the worst result of its testcases */
    private static final short[] RESULTS_WORST_FIRST = {2, 3, 6, 4, 0, -1, 8, 1};

    /**
     * The result of a test on an instance of a session, computed from the results of its
     * testcases there (a testcase without execution is not executed); -1 on error.
     */
    public short getTestConsolidatedResult(String pSessionId, String pInstanceId, String pTestId)
    {
        Vector lResults = queryColumn("SELECT COALESCE(e.testcase_exec_result, 0) FROM table_case c LEFT JOIN table_exec e ON e.case_id = c.case_id"
            + " AND e.campaign_session_id = ? AND e.instance_id = ? WHERE c.test_id = ?", pSessionId, pInstanceId, pTestId);
        if (lResults == null) {
            return -1;
        }
        int lWorst = RESULTS_WORST_FIRST.length;
        for (int i = 0; i < lResults.size(); i++) {
            short lResult = Short.parseShort((String) lResults.get(i));
            for (int r = 0; r < lWorst; r++) {
                if (RESULTS_WORST_FIRST[r] == lResult) {
                    lWorst = r;
                }
            }
        }
        return lWorst == RESULTS_WORST_FIRST.length ? 0 : RESULTS_WORST_FIRST[lWorst];
    }

    /** the testcases of a category whose execution on the instance of the session has the result pStatus: <list><object id/></list> */
    public String getSessionTestcasesWithStatusXml(String pSessionId, String pCategoryId, String pInstanceId, String pStatus)
    {
        return objectList(TEST_CATEGORIES + "SELECT DISTINCT e.case_id AS id FROM table_exec e, table_case c, tc WHERE c.case_id = e.case_id"
            + " AND tc.test_id = c.test_id AND tc.category_id = ? AND e.campaign_session_id = ? AND e.instance_id = ? AND e.testcase_exec_result = ?"
            + " ORDER BY 1", pCategoryId, pSessionId, pInstanceId, pStatus);
    }

    /** the results of the testcases of some categories on an agent instance, summed over the categories */
    public com.zenrano.xcommon.type.CResultsStats getInstanceTestcasesStats(String pSessionId, Vector pCategoryIds, String pAgentId, String pInstanceIndex)
    {
        int[] lSums = new int[7];
        for (int i = 0; i < pCategoryIds.size(); i++) {
            com.zenrano.xcommon.type.CResultsStats lStats = getResultsStats(pSessionId, "" + pCategoryIds.get(i), pAgentId, pInstanceIndex);
            int[] lCounts = {lStats.getNbSuccess(), lStats.getNbFailure(), lStats.getNbIndefinite(), lStats.getNbNotExecuted(),
                lStats.getNbNotExecutable(), lStats.getNbInfo(), lStats.getNbMax()};
            for (int k = 0; k < lSums.length; k++) {
                lSums[k] += lCounts[k];
            }
        }
        return new com.zenrano.xcommon.type.CResultsStats(lSums[0], lSums[1], lSums[2], lSums[3], lSums[4], lSums[5], Math.max(1, lSums[6]));
    }
    /* the tests of a session: the tests of its campaign, each in the category of its folders */

    private static final String SESSION_CAMPAIGN_TESTS = "SELECT l.test_id FROM table_test_camp l, table_sess s WHERE l.campaign_id = s.campaign_id"
        + " AND s.campaign_session_id = ?";

    private static final String SCHEDULE_CAMPAIGN_TESTS = "SELECT l.test_id FROM table_test_camp l, table_sch s WHERE l.campaign_id = s.campaign_id"
        + " AND s.schedule_id = ?";

    /**
     * The tests of a session (pScheduled: of the session a schedule will create, pId being the
     * schedule), of one category unless pCategoryId is null, with their testcases, as
     * CategorySessionData reads them: <list><test id name folderId categoryId><testcase id name
     * index devCompleted authCompleted/>...</test></list>; null on error.
     */
    public String getSessionTestsXml(String pId, String pCategoryId, boolean pScheduled)
    {
        String lCampaign = pScheduled ? "SELECT campaign_id FROM table_sch WHERE schedule_id = ?" : "SELECT campaign_id FROM table_sess WHERE campaign_session_id = ?";
        String lTests = TEST_CATEGORIES + "SELECT t.test_id, t.test_name, t.folder_id, tc.category_id FROM table_test_camp l, table_test t, tc"
            + " WHERE t.test_id = l.test_id AND tc.test_id = t.test_id AND l.campaign_id = (" + lCampaign + ")"
            + (pCategoryId == null ? "" : " AND tc.category_id = ?") + " ORDER BY l.position, t.test_id";
        Vector lTestRows = pCategoryId == null ? queryRows(lTests, pId) : queryRows(lTests, pId, pCategoryId);
        Vector lCaseRows = queryRows("SELECT c.test_id, c.case_id, COALESCE(r.rcase_name, c.testcase_name), c.testcase_index,"
            + " COALESCE(r.rcase_dev_completed, c.testcase_dev_completed), COALESCE(r.rcase_auth_completed, c.testcase_auth_completed)"
            + " FROM table_case c LEFT JOIN table_rcase r ON r.rcase_id = c.rcase_id AND c.reusable = 1 WHERE c.test_id IN ("
            + (pScheduled ? SCHEDULE_CAMPAIGN_TESTS : SESSION_CAMPAIGN_TESTS) + ") ORDER BY c.test_id, c.testcase_index", pId);
        if (lTestRows == null || lCaseRows == null) {
            return null;
        }
        StringBuffer lXml = new StringBuffer("<list>");
        for (int i = 0; i < lTestRows.size(); i++) {
            Vector lTest = (Vector) lTestRows.get(i);
            lXml.append("<test id=\"" + lTest.get(0) + "\" name=\"" + CTextUtils.escapeAttributeString(lTest.get(1) == null ? "" : (String) lTest.get(1))
                + "\" folderId=\"" + lTest.get(2) + "\" categoryId=\"" + lTest.get(3) + "\">");
            for (int j = 0; j < lCaseRows.size(); j++) {
                Vector lCase = (Vector) lCaseRows.get(j);
                if (lCase.get(0).equals(lTest.get(0))) {
                    lXml.append("<testcase id=\"" + lCase.get(1) + "\" name=\"" + CTextUtils.escapeAttributeString(lCase.get(2) == null ? "" : (String) lCase.get(2))
                        + "\" index=\"" + (lCase.get(3) == null ? "0" : lCase.get(3)) + "\" devCompleted=\"" + "1".equals(lCase.get(4))
                        + "\" authCompleted=\"" + "1".equals(lCase.get(5)) + "\"/>");
                }
            }
            lXml.append("</test>");
        }
        return lXml.append("</list>").toString();
    }

    /** rows (param1, param2...) as <objects><object param1 param2 .../></objects>; null on error */
    private static String paramObjects(String pQuery, Object... pParams)
    {
        return queryXml("objects", "object", pQuery, pParams);
    }

    /** " FROM table_test_data d, table_test_data_tag g WHERE ...": the LATEST content of the session's tests */
    private static final String SESSION_TEST_DATA = " FROM table_test_data d, table_test_data_tag g WHERE g.data_id = d.data_id AND g.tag_id = "
        + LATEST_TAG + " AND d.test_id IN (" + SESSION_CAMPAIGN_TESTS + ") ORDER BY d.test_id";

    /** the same for the content of the session's testcases (their link table l) */
    private static final String SESSION_CASE_DATA = " FROM table_case c, table_case_case_data l, table_case_data d, table_case_data_tag g"
        + " WHERE l.case_id = c.case_id AND d.data_id = l.data_id AND g.data_id = d.data_id AND g.tag_id = " + LATEST_TAG
        + " AND c.test_id IN (" + SESSION_CAMPAIGN_TESTS + ") ORDER BY c.case_id";

    /** param1 test id, param2 prerequisites, param3 description */
    public String getSessionTestPrerequisitesAndDescriptionsXml(String pSessionId)
    {
        return paramObjects("SELECT d.test_id AS param1, COALESCE(d.test_prerequisites, '') AS param2, COALESCE(d.test_description, '') AS param3"
            + SESSION_TEST_DATA, pSessionId);
    }

    /** param1 test id, param2 additional infos, param3 canonical path */
    public String getSessionTestCanonicalPathsAndAdditionalInfosXml(String pSessionId)
    {
        return paramObjects("SELECT d.test_id AS param1, COALESCE(d.additional_info, '') AS param2, COALESCE(d.test_canonicalPath, '') AS param3"
            + SESSION_TEST_DATA, pSessionId);
    }

    /** param1 testcase id, param2 description, param3 steps, param4 editor type */
    public String getSessionTestcaseDescriptionsAndStepsAndEditorTypesXml(String pSessionId)
    {
        return paramObjects("SELECT c.case_id AS param1, COALESCE(d.testcase_description, '') AS param2, COALESCE(d.testcase_steps, '') AS param3,"
            + " COALESCE(d.editor_type, 0) AS param4" + SESSION_CASE_DATA, pSessionId);
    }

    /** param1 testcase id, param2 additional infos */
    public String getSessionTestcaseAdditionalInfosXml(String pSessionId)
    {
        return paramObjects("SELECT c.case_id AS param1, COALESCE(d.additional_info, '') AS param2" + SESSION_CASE_DATA, pSessionId);
    }

    /**
     * Rows (key, id, name or value) as <hashtable><key id><value pFirst=".." pSecond=".."/>...</key></hashtable>
     * (CConversionUtils.jsonHashtableToInteger...Hashtable), the keys in the order of the rows; the
     * keys of pKeys (may be null) come first, also when they have no rows. Null on error.
     */
    private static String keyValuesXml(Vector pKeys, String pFirst, String pSecond, String pQuery, Object... pParams)
    {
        Vector lRows = queryRows(pQuery, pParams);
        if (lRows == null) {
            return null;
        }
        java.util.LinkedHashMap lKeys = new java.util.LinkedHashMap();
        for (int i = 0; pKeys != null && i < pKeys.size(); i++) {
            lKeys.put("" + pKeys.get(i), new StringBuffer());
        }
        for (int i = 0; i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            if (!lKeys.containsKey(lRow.get(0))) {
                lKeys.put(lRow.get(0), new StringBuffer());
            }
            ((StringBuffer) lKeys.get(lRow.get(0))).append("<value " + pFirst + "=\"" + CTextUtils.escapeAttributeString(lRow.get(1) == null ? "" : (String) lRow.get(1))
                + "\" " + pSecond + "=\"" + CTextUtils.escapeAttributeString(lRow.get(2) == null ? "" : (String) lRow.get(2)) + "\"/>");
        }
        StringBuffer lXml = new StringBuffer("<hashtable>");
        for (Object lKey : lKeys.keySet()) {
            // a key without values keeps an empty <value/>: the agents read "value" of every key
            lXml.append("<key id=\"" + lKey + "\">" + (((StringBuffer) lKeys.get(lKey)).length() == 0 ? "<value/>" : lKeys.get(lKey)) + "</key>");
        }
        return lXml.append("</hashtable>").toString();
    }

    /** a Vector holding one key */
    private static Vector oneKey(String pKey)
    {
        Vector lKeys = new Vector();
        lKeys.add(pKey);
        return lKeys;
    }

    /** the attachments of a session: session id -> (id, name) */
    public String getSessionAttachmentsXml(String pSessionId)
    {
        return keyValuesXml(oneKey(pSessionId), "id", "name", "SELECT campaign_session_id, attachment_id, attachment_name FROM table_sess_attach"
            + " WHERE campaign_session_id = ? ORDER BY attachment_name, attachment_id", pSessionId);
    }

    /** the assets of a session: session id -> (id, name) */
    public String getSessionAssetsXml(String pSessionId)
    {
        return keyValuesXml(oneKey(pSessionId), "id", "name", "SELECT l.campaign_session_id, a.asset_id, a.asset_name FROM table_sess_asset l, table_asset a"
            + " WHERE a.asset_id = l.asset_id AND l.campaign_session_id = ? ORDER BY a.asset_name, a.asset_id", pSessionId);
    }

    /** the attachments of the session's tests: test id -> (id, name) */
    public String getSessionTestAttachmentsXml(String pSessionId)
    {
        return keyValuesXml(null, "id", "name", "SELECT test_id, attachment_id, attachment_name FROM table_test_attach WHERE test_id IN ("
            + SESSION_CAMPAIGN_TESTS + ") ORDER BY test_id, attachment_name, attachment_id", pSessionId);
    }

    /** the assets of the session's tests (their LATEST revision): test id -> (id, name) */
    public String getSessionTestAssetsTableXml(String pSessionId)
    {
        return keyValuesXml(null, "id", "name", "SELECT l.test_id, a.asset_id, a.asset_name FROM table_test_asset l, table_test_asset_tag g, table_asset a"
            + " WHERE g.link_id = l.link_id AND g.tag_id = ? AND a.asset_id = l.asset_id AND l.test_id IN (" + SESSION_CAMPAIGN_TESTS + ")"
            + " ORDER BY l.test_id, a.asset_name", LATEST_TAG, pSessionId);
    }

    /** the attachments of the session's testcases: testcase id -> (id, name) */
    public String getSessionTestcaseAttachmentsXml(String pSessionId)
    {
        return keyValuesXml(null, "id", "name", "SELECT a.case_id, a.attachment_id, a.attachment_name FROM table_case_attach a, table_case c"
            + " WHERE c.case_id = a.case_id AND c.test_id IN (" + SESSION_CAMPAIGN_TESTS + ") ORDER BY a.case_id, a.attachment_name", pSessionId);
    }

    /** the attachments of the executions in the session of the testcases given (all when none is): testcase id -> (id, name) */
    public String getSessionTestcaseExecutionAttachmentsXml(String pSessionId, Vector pCaseIds)
    {
        boolean lAll = pCaseIds == null || pCaseIds.isEmpty();
        return keyValuesXml(pCaseIds, "id", "name", "SELECT e.case_id, a.attachment_id, a.attachment_name FROM table_exec_attach a, table_exec e"
            + " WHERE e.testcase_exec_id = a.testcase_exec_id AND e.campaign_session_id = ?" + (lAll ? "" : " AND e.case_id IN (" + inClause(pCaseIds.size()) + ")")
            + " ORDER BY e.case_id, a.attachment_name, a.attachment_id", lAll ? new Object[] {pSessionId} : inValues(pCaseIds, pSessionId));
    }

    /** the defects of the session's tests met in this session (pCurrentSession) or in the other ones */
    public String getSessionTestBugsXml(String pSessionId, boolean pCurrentSession)
    {
        return sessionDefectsByTest(0, "1=1", pSessionId, !pCurrentSession);
    }

    /**
     * Custom field values of one type ("integer", "string", "boolean", "html", "string_choice") of
     * items of the node type pSourceType, stored on the LATEST content (data_id) of each item:
     * pItems selects (item id, data_id) pairs with a parameter; item id -> (name, value).
     */
    private static String customFieldValues(String pType, int pSourceType, String pItems, Object pItemParam)
    {
        String lKind = customFieldKind(pType);
        if (lKind == null) {
            return null;
        }
        return keyValuesXml(null, "name", "value", "SELECT i.item_id, f.cust_" + lKind + "_name, v.value FROM (" + pItems + ") i, table_cust_" + lKind
            + "_value v, table_cust_" + lKind + " f WHERE v.source_id = i.data_id AND f.cust_" + lKind + "_id = v.cust_" + lKind + "_id AND f.cust_"
            + lKind + "_source_type = ? ORDER BY i.item_id, f.position", pItemParam, Integer.valueOf(pSourceType));
    }

    /** the custom field values of one type of a SUT: sut id -> (name, value) */
    public String getSutCustomFieldValuesXml(String pSutId, String pType)
    {
        return customFieldValues(pType, 11, "SELECT d.sut_id AS item_id, d.data_id FROM table_sut_data d, table_sut_data_tag g WHERE g.data_id = d.data_id"
            + " AND g.tag_id = " + LATEST_TAG + " AND d.sut_id = ?", pSutId);
    }

    /** the same for the session's tests: test id -> (name, value) */
    public String getSessionTestsCustomFieldValuesXml(String pSessionId, String pType)
    {
        return customFieldValues(pType, 6, "SELECT d.test_id AS item_id, d.data_id" + SESSION_TEST_DATA.replace(" ORDER BY d.test_id", ""), pSessionId);
    }

    /** the same for the session's testcases: testcase id -> (name, value) */
    public String getSessionTestcasesCustomFieldValuesXml(String pSessionId, String pType)
    {
        return customFieldValues(pType, 7, "SELECT c.case_id AS item_id, d.data_id" + SESSION_CASE_DATA.replace(" ORDER BY c.case_id", ""), pSessionId);
    }
    /*
     * Attribute values of the tests (their own values, table_test_attr_xxx) overridden by those a
     * session or schedule sets (pPrefix "sess" or "sch", its id column pIdColumn): Integer test id
     * -> Vector of CTestAttribute, for CConversionUtils.hashmapTestAttributesToJson.
     */
    private static HashMap attributeValues(String pPrefix, String pIdColumn, String pId)
    {
        String lOwner = identifier("table_" + pPrefix);
        Vector lRows = queryRows(perAttributeType("SELECT '%s', v.test_id, a.attr_%s_name, v.test_attr_%s_value, a.dynamic, 0 AS lvl"
            + " FROM table_test_attr_%s v, table_attr_%s a, table_test_camp l, " + lOwner + " o WHERE a.attr_%s_id = v.attr_%s_id"
            + " AND l.test_id = v.test_id AND l.campaign_id = o.campaign_id AND o." + identifier(pIdColumn) + " = ?"
            + " UNION ALL SELECT '%s', v.test_id, a.attr_%s_name, v.value, a.dynamic, 1 FROM " + lOwner + "_attr_%s v, table_attr_%s a"
            + " WHERE a.attr_%s_id = v.attr_%s_id AND v." + pIdColumn + " = ?") + " ORDER BY 6, 2, 3", pId, pId, pId, pId, pId, pId);
        if (lRows == null) {
            return null;
        }
        HashMap lByTest = new HashMap();
        for (int i = 0; i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            short lType = (short) ("string".equals(lRow.get(0)) ? 1 : "integer".equals(lRow.get(0)) ? 2 : 3);
            Integer lTestId = Integer.valueOf((String) lRow.get(1));
            String lName = (String) lRow.get(2);
            Vector lAttributes = (Vector) lByTest.get(lTestId);
            if (lAttributes == null) {
                lAttributes = new Vector();
                lByTest.put(lTestId, lAttributes);
            }
            for (int j = lAttributes.size() - 1; j >= 0; j--) {
                if (((com.zenrano.xcommon.type.CTestAttribute) lAttributes.get(j)).getName().equals(lName)) {
                    lAttributes.remove(j);
                }
            }
            String lValue = lRow.get(3) == null ? "" : (String) lRow.get(3);
            lAttributes.add(new com.zenrano.xcommon.type.CTestAttribute(lType, lName,
                com.zenrano.xcommon.type.CTestAttribute.stringValueToObjectValue(lType, lValue), "1".equals(lRow.get(4))));
        }
        return lByTest;
    }

    public HashMap getSessionTestAttributeValues(String pSessionId)
    {
        return attributeValues("sess", "campaign_session_id", pSessionId);
    }

    public HashMap getScheduleTestAttributeValues(String pScheduleId)
    {
        return attributeValues("sch", "schedule_id", pScheduleId);
    }

    /*
     * Parameter values of the testcases of a session's or schedule's campaign: the testcase's own
     * value unless the session (schedule) sets the parameter: Integer testcase id -> Vector of
     * CTestcaseParam, for CConversionUtils.hashmapTestcaseParamsToJson.
     */
    private static HashMap paramValues(String pPrefix, String pIdColumn, String pId)
    {
        String lOwner = identifier("table_" + pPrefix);
        String lIdColumn = identifier(pIdColumn);
        Vector lRows = queryRows(perAttributeType("SELECT '%s', v.case_id, p.param_%s_name, COALESCE(o.value, v.testcase_param_%s_value)"
            + " FROM table_case_param_%s v JOIN table_param_%s p ON p.param_%s_id = v.param_%s_id JOIN table_case c ON c.case_id = v.case_id"
            + " LEFT JOIN " + lOwner + "_param_%s o ON o.param_%s_id = v.param_%s_id AND o." + lIdColumn + " = ?"
            + " WHERE c.test_id IN (SELECT l.test_id FROM table_test_camp l, " + lOwner + " s WHERE l.campaign_id = s.campaign_id AND s." + lIdColumn + " = ?)")
            + " ORDER BY 2, 3", pId, pId, pId, pId, pId, pId);
        if (lRows == null) {
            return null;
        }
        HashMap lByCase = new HashMap();
        for (int i = 0; i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            short lType = (short) ("string".equals(lRow.get(0)) ? 1 : "integer".equals(lRow.get(0)) ? 2 : 3);
            Integer lCaseId = Integer.valueOf((String) lRow.get(1));
            if (lByCase.get(lCaseId) == null) {
                lByCase.put(lCaseId, new Vector());
            }
            String lValue = lRow.get(3) == null ? "" : (String) lRow.get(3);
            ((Vector) lByCase.get(lCaseId)).add(new com.zenrano.xcommon.type.CTestcaseParam(lType, (String) lRow.get(2),
                com.zenrano.xcommon.type.CTestcaseParam.stringValueToObjectValue(lType, lValue)));
        }
        return lByCase;
    }

    public HashMap getSessionTestcaseParamValues(String pSessionId)
    {
        return paramValues("sess", "campaign_session_id", pSessionId);
    }

    public HashMap getScheduleTestcaseParamValues(String pScheduleId)
    {
        return paramValues("sch", "schedule_id", pScheduleId);
    }

    /*
     * Results of executions in a session (table_test_exec for tests, table_exec for testcases):
     * a test or testcase runs once per agent instance and again when rerun; its result in an
     * instance is the one with the latest timestamp.
     */

    /** the latest testcase execution of a testcase in a session on an instance, as one column */
    private static String lastTestcaseExecution(String pColumn, String pSessionId, String pCaseId, String pInstanceId)
    {
        return queryString("SELECT " + identifier(pColumn) + " FROM table_exec WHERE campaign_session_id = ? AND case_id = ? AND instance_id = ?"
            + " ORDER BY timestamp DESC, testcase_exec_id DESC", pSessionId, pCaseId, pInstanceId);
    }

    /** the result of a testcase in a session on an instance, "" when it has none */
    public String getExecutionResult(String pSessionId, String pCaseId, String pInstanceId)
    {
        String lResult = lastTestcaseExecution("testcase_exec_result", pSessionId, pCaseId, pInstanceId);
        return lResult == null ? "" : lResult;
    }

    /** the id of the execution of a testcase in a session on an instance, "" when there is none */
    public String getTestcaseExecutionId(String pSessionId, String pCaseId, String pInstanceId)
    {
        String lId = lastTestcaseExecution("testcase_exec_id", pSessionId, pCaseId, pInstanceId);
        return lId == null ? "" : lId;
    }

    public String getSessionRecordId(String pSessionId, String pCaseId, String pInstanceId)
    {
        return getTestcaseExecutionId(pSessionId, pCaseId, pInstanceId);
    }

    /** the message (the steps' results) of a testcase in a session on an instance */
    public String getTestcaseResult(String pSessionId, String pCaseId, String pInstanceId)
    {
        String lMessage = lastTestcaseExecution("testcase_exec_message", pSessionId, pCaseId, pInstanceId);
        return lMessage == null ? "" : lMessage;
    }

    /** the result of a testcase in a session on an instance: <list><testcase status timestamp/></list> */
    public String getTestcaseResultXml(String pSessionId, String pCaseId, String pInstanceId)
    {
        return queryXml("list", "testcase", "SELECT testcase_exec_result AS status, timestamp FROM table_exec WHERE campaign_session_id = ?"
            + " AND case_id = ? AND instance_id = ? ORDER BY timestamp DESC, testcase_exec_id DESC LIMIT 1", pSessionId, pCaseId, pInstanceId);
    }

    /** the execution of a testcase in a session on the instance pInstanceIndex of the agent pAgentId, "" when there is none */
    public String getExecutionNodeId(String pSessionId, String pCaseId, String pAgentId, String pInstanceIndex)
    {
        return textValue("SELECT e.testcase_exec_id FROM table_exec e, table_instance n WHERE n.instance_id = e.instance_id AND e.campaign_session_id = ?"
            + " AND e.case_id = ? AND n.agent_id = ? AND n.instance_index = ? ORDER BY e.timestamp DESC, e.testcase_exec_id DESC",
            pSessionId, pCaseId, pAgentId, pInstanceIndex);
    }

    public String getResultIndex(String pSessionId, String pCaseId, String pAgentId, String pInstanceIndex)
    {
        return getExecutionNodeId(pSessionId, pCaseId, pAgentId, pInstanceIndex);
    }

    /** the execution of a test in a session on an instance already failed (a defect linked before), "" when none */
    public String getFailedTestExecutionId(String pSessionId, String pTestId, String pInstanceId)
    {
        return textValue("SELECT test_exec_id FROM table_test_exec WHERE campaign_session_id = ? AND test_id = ? AND instance_id = ?"
            + " AND test_exec_result = 2 ORDER BY timestamp DESC", pSessionId, pTestId, pInstanceId);
    }

    /** the executions of a test in a session: <list><object id/></list> */
    public String getTestExecutionsOfCampaignSession(String pSessionId, String pTestId)
    {
        return objectList("SELECT test_exec_id AS id FROM table_test_exec WHERE campaign_session_id = ? AND test_id = ? ORDER BY test_exec_id",
            pSessionId, pTestId);
    }

    /**
     * A test's result in a session on an instance, worked out from the latest result of each of its
     * testcases there: the worst of them (CUtils' order), "-1" when none has a result.
     */
    public String getConsolidatedTestResult(String pTestId, String pSessionId, String pInstanceId)
    {
        Vector lRows = queryRows("SELECT e.testcase_exec_result, e.timestamp FROM table_exec e, table_case c WHERE c.case_id = e.case_id AND c.test_id = ?"
            + " AND e.campaign_session_id = ? AND e.instance_id = ? AND e.timestamp = (SELECT MAX(e2.timestamp) FROM table_exec e2"
            + " WHERE e2.case_id = e.case_id AND e2.campaign_session_id = e.campaign_session_id AND e2.instance_id = e.instance_id)",
            pTestId, pSessionId, pInstanceId);
        short lWorst = -1;
        long lWorstTime = 0;
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            short lResult = Short.parseShort((String) lRow.get(0));
            long lTime = lRow.get(1) == null ? 0 : Long.parseLong((String) lRow.get(1));
            if (i == 0 || com.zenrano.xcommon.utils.CUtils.isTestcaseStatusWorst(lWorst, lResult, lWorstTime, lTime)) {
                lWorst = lResult;
                lWorstTime = lTime;
            }
        }
        return "" + lWorst;
    }

    public String consolidateTestcaseResults(String pTestId, String pSessionId, String pInstanceId)
    {
        return getConsolidatedTestResult(pTestId, pSessionId, pInstanceId);
    }

    /* results of a session, as <list><test|testcase .../></list> (every execution, oldest first) */

    /** every test execution of a session: <list><test id status/></list> */
    public String getSessionTestResults(String pSessionId)
    {
        return queryXml("list", "test", "SELECT test_id AS id, test_exec_result AS status FROM table_test_exec WHERE campaign_session_id = ?"
            + " ORDER BY timestamp, test_exec_id", pSessionId);
    }

    public String getExecutedTestsXml(String pSessionId)
    {
        return getSessionTestResults(pSessionId);
    }

    /** every testcase execution of a session: <list><testcase id status/></list> */
    public String getSessionTestcaseResults(String pSessionId)
    {
        return queryXml("list", "testcase", "SELECT case_id AS id, testcase_exec_result AS status FROM table_exec WHERE campaign_session_id = ?"
            + " ORDER BY timestamp, testcase_exec_id", pSessionId);
    }

    public String getExecutedTestcasesXml(String pSessionId)
    {
        return getSessionTestcaseResults(pSessionId);
    }

    /** every test execution of a session with its time and instance: <list><test id status timestamp instanceId/></list> */
    public String getSessionTestResultsXml(String pSessionId)
    {
        return queryXml("list", "test", "SELECT test_id AS id, test_exec_result AS status, timestamp, instance_id AS instanceId FROM table_test_exec"
            + " WHERE campaign_session_id = ? ORDER BY timestamp, test_exec_id", pSessionId);
    }

    public String getCampaignResultsXml(String pSessionId)
    {
        return getSessionTestResultsXml(pSessionId);
    }

    /**
     * Every testcase execution of a session with its message as text:
     * <list><testcase id testId testcaseExecutionId status timestamp instanceId>message</testcase></list>
     */
    public String getSessionTestcaseResultsXml(String pSessionId)
    {
        return queryXml("list", "testcase", "SELECT e.case_id AS id, c.test_id AS testId, e.testcase_exec_id AS testcaseExecutionId,"
            + " e.testcase_exec_result AS status, e.timestamp, e.instance_id AS instanceId, COALESCE(e.testcase_exec_message, '') AS cdata"
            + " FROM table_exec e, table_case c WHERE c.case_id = e.case_id AND e.campaign_session_id = ? ORDER BY e.timestamp, e.testcase_exec_id",
            pSessionId);
    }

    /**
     * The test executions of a session matching a caller's condition on table_test_exec, oldest first:
     * <list><test id status/></list> (the launchers' initial states).
     */
    public String getTestResults(String pSessionId, String pProjectName, String pCondition)
    {
        return queryXml("list", "test", "SELECT table_test_exec.test_id AS id, table_test_exec.test_exec_result AS status FROM table_test_exec"
            + " WHERE table_test_exec.campaign_session_id = ? AND (" + pCondition + ") ORDER BY table_test_exec.timestamp, table_test_exec.test_exec_id",
            pSessionId);
    }

    /** the same for testcases (a condition on table_exec), each with its test and its message as text */
    public String getTestcaseResults(String pSessionId, String pProjectName, String pCondition)
    {
        return queryXml("list", "testcase", "SELECT table_exec.case_id AS id, table_exec.testcase_exec_result AS status, table_case.test_id AS testId,"
            + " COALESCE(table_exec.testcase_exec_message, '') AS cdata FROM table_exec JOIN table_case ON table_case.case_id = table_exec.case_id"
            + " WHERE table_exec.campaign_session_id = ? AND (" + pCondition + ") ORDER BY table_exec.timestamp, table_exec.testcase_exec_id", pSessionId);
    }

    /**
     * The latest result of each test of a session on the instance pInstanceIndex of the agent pAgentId,
     * with the number of defects linked to its executions: <list><test id status nbDefects/></list>
     */
    public String getTestResultsXml(String pSessionId, String pAgentId, String pInstanceIndex)
    {
        return queryXml("list", "test", "SELECT e.test_id AS id, e.test_exec_result AS status, (SELECT COUNT(*) FROM table_test_exec_def d, table_test_exec e3"
            + " WHERE d.test_exec_id = e3.test_exec_id AND e3.test_id = e.test_id AND e3.instance_id = e.instance_id) AS nbDefects"
            + " FROM table_test_exec e, table_instance n WHERE n.instance_id = e.instance_id AND e.campaign_session_id = ? AND n.agent_id = ?"
            + " AND n.instance_index = ? AND e.timestamp = (SELECT MAX(e2.timestamp) FROM table_test_exec e2 WHERE e2.test_id = e.test_id"
            + " AND e2.instance_id = e.instance_id) ORDER BY e.test_id", pSessionId, pAgentId, pInstanceIndex);
    }

    /* results lists (see testExecutions): callers' SQL conditions on table_test / table_case and on the executions */

    /** the executions of the tests a condition on table_test selects, narrowed by a condition on table_test_exec */
    public String getTestResultsXml(String pTestCondition, String pExecCondition)
    {
        return testExecutions("SELECT test_id FROM table_test WHERE " + pTestCondition, ALL_SESSIONS, pExecCondition);
    }

    /** the executions of the testcases a condition on table_case selects, narrowed by a condition on table_exec */
    public String getTestcaseResultsXml(String pCaseCondition, String pExecCondition)
    {
        return testcaseExecutions("SELECT case_id FROM table_case WHERE " + pCaseCondition, ALL_SESSIONS, pExecCondition);
    }

    public String getExecutionsXml(String pCaseCondition, String pExecCondition)
    {
        return getTestcaseResultsXml(pCaseCondition, pExecCondition);
    }

    public String getResults(String pCaseCondition, String pExecCondition)
    {
        return getTestcaseResultsXml(pCaseCondition, pExecCondition);
    }

    /** the test executions in the sessions given */
    public String getCampaignTestResultsXml(Vector pSessionIds)
    {
        if (pSessionIds == null || pSessionIds.isEmpty()) {
            return "<list></list>";
        }
        return testExecutions("SELECT test_id FROM table_test", "SELECT campaign_session_id FROM table_sess WHERE campaign_session_id IN ("
            + inClause(pSessionIds.size()) + ")", "1=1", pSessionIds.toArray());
    }

    /** the testcase executions in the sessions a condition on table_sess selects, on the instances a condition on table_instance selects */
    public String getCampaignTestcaseResultsXml(String pSessionCondition, String pInstanceCondition)
    {
        return testcaseExecutions("SELECT case_id FROM table_case", "SELECT campaign_session_id FROM table_sess WHERE " + pSessionCondition,
            "table_exec.instance_id IN (SELECT table_instance.instance_id FROM table_instance WHERE " + pInstanceCondition + ")");
    }

    /** a session's test executions */
    public String getSessionTestList(String pSessionId)
    {
        return testExecutions("SELECT test_id FROM table_test", "SELECT ?", "1=1", pSessionId);
    }

    /** a session's testcase executions */
    public String getSessionTestcaseList(String pSessionId)
    {
        return testcaseExecutions("SELECT case_id FROM table_case", "SELECT ?", "1=1", pSessionId);
    }

    /** the executions of the tests linked to a requirement of connector pConnIndex */
    public String getTestResults(int pConnIndex, String pRequirementId)
    {
        return getTestListXml(pConnIndex, pRequirementId);
    }

    public String getRequirementTestResultsXml(int pConnIndex, String pRequirementId)
    {
        return getTestListXml(pConnIndex, pRequirementId);
    }

    /** the executions of the testcases of the tests linked to a requirement of connector pConnIndex */
    public String getTestcaseResults(int pConnIndex, String pRequirementId)
    {
        return getTestcaseListXml(pConnIndex, pRequirementId);
    }

    public String getRequirementTestcaseResultsXml(int pConnIndex, String pRequirementId)
    {
        return getTestcaseListXml(pConnIndex, pRequirementId);
    }

    /* defects: what their links to executions (table_test_exec_def) and exploratory sessions (table_def_expl) reach */

    private static final String DEFECT_EXECUTIONS = " FROM table_test_exec_def d, table_test_exec e WHERE e.test_exec_id = d.test_exec_id"
        + " AND d.conn_index = ? AND d.defect_id = ?";

    /** the tests failed by a defect's executions: <list><object id/></list> */
    public String getFailedTestXml(int pConnIndex, String pDefectId)
    {
        return objectList("SELECT DISTINCT e.test_id AS id" + DEFECT_EXECUTIONS + " ORDER BY e.test_id", Integer.valueOf(pConnIndex), pDefectId);
    }

    /** the sessions of a defect's executions: <list><object id/></list> */
    public String getSessionListXml(int pConnIndex, String pDefectId)
    {
        return objectList("SELECT DISTINCT e.campaign_session_id AS id" + DEFECT_EXECUTIONS + " ORDER BY e.campaign_session_id",
            Integer.valueOf(pConnIndex), pDefectId);
    }

    /** the campaigns of the sessions of a defect's executions: <list><object id/></list> */
    public String getCampaignXml(int pConnIndex, String pDefectId)
    {
        return objectList("SELECT DISTINCT s.campaign_id AS id" + DEFECT_EXECUTIONS.replace(" WHERE ", ", table_sess s WHERE s.campaign_session_id = e.campaign_session_id AND ")
            + " ORDER BY s.campaign_id", Integer.valueOf(pConnIndex), pDefectId);
    }

    /** the sessions of a defect's executions as <campaignSession id name/> (the defect export) */
    public String getCampaignSessionsXml(int pConnIndex, String pDefectId)
    {
        String lXml = queryXml(null, "campaignSession", "SELECT DISTINCT s.campaign_session_id AS id, s.campaign_session_name AS name"
            + DEFECT_EXECUTIONS.replace(" WHERE ", ", table_sess s WHERE s.campaign_session_id = e.campaign_session_id AND ")
            + " ORDER BY s.campaign_session_id", Integer.valueOf(pConnIndex), pDefectId);
        return lXml == null ? "" : lXml;
    }

    /** the exploratory sessions a defect is linked to: <list><object id/></list> */
    public String getFailedSessionXml(int pConnIndex, String pDefectId)
    {
        return objectList("SELECT expl_id AS id FROM table_def_expl WHERE conn_index = ? AND defect_id = ? ORDER BY expl_id",
            Integer.valueOf(pConnIndex), pDefectId);
    }

    /**
     * For each test of a session, the defects of connector pConnIndex linked to its executions there
     * (links matching a caller's condition on table_test_exec_def): <hashtable><key id><value id/></key></hashtable>
     */
    public String findTestLinks(int pConnIndex, String pCondition, String pSessionId)
    {
        Vector lTests = queryColumn("SELECT l.test_id FROM table_sess s, table_test_camp l WHERE l.campaign_id = s.campaign_id AND s.campaign_session_id = ?"
            + " ORDER BY l.test_id", pSessionId);
        Vector lRows = queryRows("SELECT table_test_exec.test_id, table_test_exec_def.defect_id FROM table_test_exec_def, table_test_exec"
            + " WHERE table_test_exec.test_exec_id = table_test_exec_def.test_exec_id AND table_test_exec_def.conn_index = ?"
            + " AND table_test_exec.campaign_session_id = ? AND (" + pCondition + ") ORDER BY 1, 2", Integer.valueOf(pConnIndex), pSessionId);
        return idHashtableXml(lTests, lRows, false);
    }

    /*
     * Results of sessions per agent: the agents that ran the sessions are the columns, and each
     * session's results as <list><campaignsession id><agent id><test id status timestamp/>...</agent>
     * </campaignsession></list> (every execution; readers keep the latest per test). Past
     * MAX_RESULT_ROWS executions the answer is <list><error>..</error></list> instead.
     */

    private static final int MAX_RESULT_ROWS = 9999;

    /** the agents that ran in the sessions given: <list><object id name/></list> */
    private static String sessionAgents(Vector pSessionIds)
    {
        return linkedList("SELECT DISTINCT a.agent_id AS id, a.agent_name AS name FROM table_instance n, table_agent a WHERE a.agent_id = n.agent_id"
            + " AND n.campaign_session_id IN () ORDER BY a.agent_name", pSessionIds);
    }

    public String getCampaignSessions(Vector pSessionIds)
    {
        return sessionAgents(pSessionIds);
    }

    public String getSessionsXml(Vector pSessionIds)
    {
        return sessionAgents(pSessionIds);
    }

    public String getSessionMetricsXml(Vector pSessionIds)
    {
        return sessionAgents(pSessionIds);
    }

    /** the test executions of the sessions given, on the agents given (all when pAgentIds is null), grouped by session and agent */
    private static String sessionAgentResults(Vector pSessionIds, Vector pAgentIds)
    {
        if (pSessionIds == null || pSessionIds.isEmpty() || (pAgentIds != null && pAgentIds.isEmpty())) {
            return "<list></list>";
        }
        Vector lParams = new Vector(pSessionIds);
        String lQuery = "SELECT e.campaign_session_id, n.agent_id, e.test_id, e.test_exec_result, e.timestamp FROM table_test_exec e, table_instance n"
            + " WHERE n.instance_id = e.instance_id AND e.campaign_session_id IN (" + inClause(pSessionIds.size()) + ")";
        if (pAgentIds != null) {
            lQuery += " AND n.agent_id IN (" + inClause(pAgentIds.size()) + ")";
            lParams.addAll(pAgentIds);
        }
        Vector lRows = queryRows(lQuery + " ORDER BY 1, 2, 5 LIMIT " + (MAX_RESULT_ROWS + 1), lParams.toArray());
        if (lRows == null) {
            return "<list></list>";
        }
        if (lRows.size() > MAX_RESULT_ROWS) {
            return "<list><error>too much data</error></list>";
        }
        StringBuffer lXml = new StringBuffer("<list>");
        String lSession = null;
        String lAgent = null;
        for (int i = 0; i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            if (!lRow.get(0).equals(lSession)) {
                lXml.append(lSession == null ? "" : "</agent></campaignsession>").append("<campaignsession id=\"" + lRow.get(0) + "\">");
                lSession = (String) lRow.get(0);
                lAgent = null;
            }
            if (!lRow.get(1).equals(lAgent)) {
                lXml.append(lAgent == null ? "" : "</agent>").append("<agent id=\"" + lRow.get(1) + "\">");
                lAgent = (String) lRow.get(1);
            }
            lXml.append("<test id=\"" + lRow.get(2) + "\" status=\"" + lRow.get(3) + "\" timestamp=\"" + (lRow.get(4) == null ? "0" : lRow.get(4)) + "\"/>");
        }
        return lXml.append(lSession == null ? "" : "</agent></campaignsession>").append("</list>").toString();
    }

    public String fetchSessionXml(Vector pSessionIds)
    {
        return sessionAgentResults(pSessionIds, null);
    }

    public String getSessionsDetailXml(Vector pSessionIds, Vector pAgentIds)
    {
        return sessionAgentResults(pSessionIds, pAgentIds);
    }

    public String getSessionResults(Vector pSessionIds, Vector pAgentIds)
    {
        return sessionAgentResults(pSessionIds, pAgentIds);
    }

    public String getSessionMetricResultsXml(Vector pSessionIds, Vector pAgentIds)
    {
        return sessionAgentResults(pSessionIds, pAgentIds);
    }

    /** the latest result of each testcase of a session whose result is one of pResults: Integer testcase id -> its message and result (name, id) */
    public HashMap getSessionResults(String pSessionId, Vector pResults)
    {
        HashMap lResults = new HashMap();
        if (pResults == null || pResults.isEmpty()) {
            return lResults;
        }
        Vector lRows = queryRows("SELECT e.case_id, e.testcase_exec_result, e.testcase_exec_message FROM table_exec e WHERE e.campaign_session_id = ? AND e.timestamp ="
            + " (SELECT MAX(e2.timestamp) FROM table_exec e2 WHERE e2.case_id = e.case_id AND e2.campaign_session_id = e.campaign_session_id)"
            + " AND e.testcase_exec_result IN (" + inClause(pResults.size()) + ")", inValues(pResults, pSessionId));
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            lResults.put(Integer.valueOf((String) lRow.get(0)), new CNameAndIdDescriptor((String) lRow.get(2), Integer.parseInt((String) lRow.get(1))));
        }
        return lResults;
    }

    /*
     * Progress of a running session, per category of tests and per agent instance (the instance
     * pInstanceIndex of the agent pAgentId).
     */

    private static final String CATEGORY_INSTANCE = " FROM table_sess s, table_instance n WHERE n.campaign_session_id = s.campaign_session_id"
        + " AND s.campaign_session_id = ? AND n.agent_id = ? AND n.instance_index = ?";

    /** (timestamp, result) of each row of pQuery, oldest first, as an ItemBatch */
    private static ItemBatch resultBatch(String pQuery, Object... pParams)
    {
        Vector lRows = queryRows(pQuery, pParams);
        java.util.ArrayList lEntries = new java.util.ArrayList();
        long lLast = 0;
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            lLast = lRow.get(0) == null ? 0 : Long.parseLong((String) lRow.get(0));
            lEntries.add(new SortKeyDescriptor(lLast, Short.parseShort((String) lRow.get(1))));
        }
        return new ItemBatch(lEntries, lEntries.size(), lLast);
    }

    /** the test executions of the tests of a category in a session on an agent instance */
    public ItemBatch getOutcomes(String pSessionId, String pCategoryId, String pAgentId, String pInstanceIndex)
    {
        return resultBatch(TEST_CATEGORIES + "SELECT e.timestamp, e.test_exec_result FROM table_test_exec e, tc WHERE tc.test_id = e.test_id"
            + " AND tc.category_id = ? AND e.instance_id IN (SELECT n.instance_id" + CATEGORY_INSTANCE + ") ORDER BY e.timestamp",
            pCategoryId, pSessionId, pAgentId, pInstanceIndex);
    }

    /** the testcase executions of the tests of a category in a session on an agent instance */
    public ItemBatch getResults(String pSessionId, String pCategoryId, String pAgentId, String pInstanceIndex)
    {
        return resultBatch(TEST_CATEGORIES + "SELECT e.timestamp, e.testcase_exec_result FROM table_exec e, table_case c, tc WHERE c.case_id = e.case_id"
            + " AND tc.test_id = c.test_id AND tc.category_id = ? AND e.instance_id IN (SELECT n.instance_id" + CATEGORY_INSTANCE + ") ORDER BY e.timestamp",
            pCategoryId, pSessionId, pAgentId, pInstanceIndex);
    }

    /**
     * The counts of the latest results of the testcases of a category in a session on an agent
     * instance; the testcases without result count as not executed, unknown results as indefinite.
     */
    public com.zenrano.xcommon.type.CResultsStats getResultsStats(String pSessionId, String pCategoryId, String pAgentId, String pInstanceIndex)
    {
        int lMax = queryCount(TEST_CATEGORIES + "SELECT COUNT(*) FROM table_sess s, table_test_camp l, table_case c, tc WHERE l.campaign_id = s.campaign_id"
            + " AND c.test_id = l.test_id AND tc.test_id = c.test_id AND tc.category_id = ? AND s.campaign_session_id = ?", pCategoryId, pSessionId);
        Hashtable lCounts = queryPairs(TEST_CATEGORIES + "SELECT e.testcase_exec_result, COUNT(*) FROM table_exec e, table_case c, tc WHERE c.case_id = e.case_id"
            + " AND tc.test_id = c.test_id AND tc.category_id = ? AND e.instance_id IN (SELECT n.instance_id" + CATEGORY_INSTANCE + ")"
            + " AND e.timestamp = (SELECT MAX(e2.timestamp) FROM table_exec e2 WHERE e2.case_id = e.case_id AND e2.instance_id = e.instance_id)"
            + " GROUP BY e.testcase_exec_result", pCategoryId, pSessionId, pAgentId, pInstanceIndex);
        int[] lByResult = new int[10];
        int lExecuted = 0;
        for (Object lKey : lCounts == null ? new Hashtable().keySet() : lCounts.keySet()) {
            int lResult = Integer.parseInt((String) lKey);
            int lCount = Integer.parseInt((String) lCounts.get(lKey));
            if (lResult >= 0 && lResult < lByResult.length) {
                lByResult[lResult] += lCount;
            }
            lExecuted += lResult == 0 ? 0 : lCount;
        }
        return new com.zenrano.xcommon.type.CResultsStats(lByResult[1], lByResult[2], lByResult[3] + lByResult[6], Math.max(0, lMax - lExecuted),
            lByResult[4], lByResult[8], lMax);
    }

    /** for each specification given, the tests linked to it: Integer specification id -> CIdArrayDescriptor of Integer test ids */
    public HashMap getSpecificationResults(Vector pSpecificationIds, String pTimetagId)
    {
        HashMap lMap = new HashMap();
        if (pSpecificationIds == null || pSpecificationIds.isEmpty()) {
            return lMap;
        }
        Vector lRows = queryRows("SELECT specification_id, test_id FROM table_spec_test WHERE specification_id IN (" + inClause(pSpecificationIds.size())
            + ") ORDER BY specification_id, test_id", inValues(pSpecificationIds));
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            Integer lKey = Integer.valueOf((String) lRow.get(0));
            if (!lMap.containsKey(lKey)) {
                lMap.put(lKey, new com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor(new java.util.ArrayList()));
            }
            ((com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor) lMap.get(lKey)).idArray.add(Integer.valueOf((String) lRow.get(1)));
        }
        return lMap;
    }

    /* history of statistics */

    /** the statistics a sut container recorded between two dates: <list><state date>statistics</state>...</list> */
    public String getQualityXml(short pType, String pId, String pStartDate, String pStopDate)
    {
        Vector lRows = queryRows("SELECT date_submitted, stat FROM table_sut_stat WHERE type = ? AND id = ? AND date_submitted >= ? AND date_submitted <= ?"
            + " ORDER BY date_submitted", Short.valueOf(pType), pId, pStartDate, pStopDate);
        StringBuffer lXml = new StringBuffer("<list>");
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            lXml.append("<state date=\"" + CTextUtils.escapeAttributeString((String) lRow.get(0)) + "\">" + (lRow.get(1) == null ? "" : lRow.get(1)) + "</state>");
        }
        return lXml.append("</list>").toString();
    }

    /** the current statistics of a sut container (see getSutBaseXml) */
    public String getSutXmlFromSession(javax.servlet.http.HttpSession pSession, short pType, int pId)
    {
        return getSutBaseXml(pType, pId);
    }

    /* sprints (table_sprint, their tasks table_sprint_task and developers table_sprint_developer) */

    private static final String[][] SPRINT_DETAILS_FORM = {
        {"integer", "0", "label.Id", "id"}, {"string", "1", "label.Name", "name"}, {"html", "2", "label.Description", "description"},
        {"slider_status_generic", "3", "label.Status", "status", "sprint"}, {"date", "5", "label.Start_date", "start_date"}, {"date", "6", "label.Stop_date", "stop_date"}};

    /** a sprint's form: 1 name, 2 description, 3 status, 5 start, 6 stop date (the sprint view adds its duration as item 7) */
    public String getSprintForm(String pSprintId)
    {
        return recordForm(SPRINT_DETAILS_FORM, false, AppSettings.localization, "SELECT sprint_id AS id, sprint_name AS name, sprint_description AS description,"
            + " status, start_date, stop_date FROM table_sprint WHERE sprint_id = ?", pSprintId);
    }

    /** a sprint: <object id name projectId/> */
    public String getSprintInfo(String pSprintId)
    {
        return queryXml(null, "object", "SELECT sprint_id AS id, sprint_name AS name, project_id AS projectId FROM table_sprint WHERE sprint_id = ?",
            pSprintId);
    }

    /** the project (iteration) of a sprint */
    public String getSprintIterationId(String pSprintId)
    {
        return textValue("SELECT project_id FROM table_sprint WHERE sprint_id = ?", pSprintId);
    }

    /**
     * the capacity of a sprint in man-days, as text: each developer's availability (in percent) of the
     * sprint's working days, counted as the sprint view counts its duration (the week-end most of its developers keep)
     */
    public String getSprintCapacity(String pSprintId)
    {
        Hashtable lSprint = queryRecord("SELECT start_date, stop_date FROM table_sprint WHERE sprint_id = ?", pSprintId);
        Vector lUsers = queryRows("SELECT d.user_id, CAST(ROUND(COALESCE(d.availability, 100)) AS SIGNED) FROM table_sprint_developer d"
            + " LEFT JOIN table_user u ON u.user_id = d.user_id WHERE d.sprint_id = ? ORDER BY u.user_name", pSprintId);
        Hashtable lTeams = new Hashtable();
        int lAvailability = 0;
        for (int i = 0; lUsers != null && i < lUsers.size(); i++) {
            Vector lUser = (Vector) lUsers.get(i);
            String lTeam = CConversionUtils.vectorToDelimitedString((Vector) AppSettings.userWeekendDays.get(Integer.valueOf((String) lUser.get(0))));
            lTeams.put(lTeam, Integer.valueOf(lTeams.get(lTeam) == null ? 1 : ((Integer) lTeams.get(lTeam)).intValue() + 1));
            lAvailability += Integer.parseInt((String) lUser.get(1));
        }
        String lSelectedTeam = "";
        int lMax = 0;
        for (java.util.Enumeration e = lTeams.keys(); e.hasMoreElements();) {
            String lTeam = (String) e.nextElement();
            if (((Integer) lTeams.get(lTeam)).intValue() > lMax) {
                lSelectedTeam = lTeam;
                lMax = ((Integer) lTeams.get(lTeam)).intValue();
            }
        }
        int lDays = CCalendarUtils.computeWorkingDaysDuration(CConversionUtils.delimitedStringToIntegerVector(lSelectedTeam),
            CCalendarUtils.stringToCalendar((String) lSprint.get("start_date")), CCalendarUtils.stringToCalendar((String) lSprint.get("stop_date")));
        return "" + Math.round(lAvailability * lDays / 100.0);
    }

    /** a sprint's tasks: <list><task id name estimated progress assignedTo/></list> */
    public String getSprintBacklog(String pSprintId)
    {
        return queryXml("list", "task", "SELECT t.task_id AS id, t.task_name AS name, t.estimated, COALESCE(l.progress, 0) AS progress,"
            + " l.assigned_to AS assignedTo FROM table_sprint_task l, table_task t WHERE t.task_id = l.task_id AND l.sprint_id = ? ORDER BY t.task_name",
            pSprintId);
    }

    /** the work of a sprint's tasks: <list><task id estimated progress/></list> */
    public String getSprintBurnData(String pSprintId)
    {
        return queryXml("list", "task", "SELECT t.task_id AS id, COALESCE(t.estimated, 0) AS estimated, COALESCE(l.progress, 0) AS progress"
            + " FROM table_sprint_task l, table_task t WHERE t.task_id = l.task_id AND l.sprint_id = ? ORDER BY t.task_id", pSprintId);
    }

    /** every sprint, as <objects><object id/></objects>, the root CConversionUtils.xmlObjectsToIntegerVector reads */
    public String getSprintsXml()
    {
        String lXml = queryXml("objects", "object", "SELECT sprint_id AS id FROM table_sprint ORDER BY sprint_id");
        return lXml == null ? "<objects></objects>" : lXml;
    }

    /** the statistics recorded for a sprint: <list><state date>statistics</state>...</list> */
    public String getSprintVelocity(String pSprintId)
    {
        Vector lRows = queryRows("SELECT date_submitted, stat FROM table_sprint_stat WHERE sprint_id = ? ORDER BY date_submitted", pSprintId);
        StringBuffer lXml = new StringBuffer("<list>");
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            lXml.append("<state date=\"" + CTextUtils.escapeAttributeString((String) lRow.get(0)) + "\">" + (lRow.get(1) == null ? "" : lRow.get(1)) + "</state>");
        }
        return lXml.append("</list>").toString();
    }

    /** a sprint's statistics now: the estimated work left (<remaining>) and done (<done>) on its tasks */
    public String getSprintBase(String pSprintId)
    {
        Hashtable lWork = queryRecord("SELECT COALESCE(SUM(t.estimated * (100 - COALESCE(l.progress, 0)) / 100), 0) AS remaining,"
            + " COALESCE(SUM(t.estimated * COALESCE(l.progress, 0) / 100), 0) AS done FROM table_sprint_task l, table_task t"
            + " WHERE t.task_id = l.task_id AND l.sprint_id = ?", pSprintId);
        return lWork == null ? "" : "<remaining>" + lWork.get("remaining") + "</remaining><done>" + lWork.get("done") + "</done>";
    }

    /** the date of the statistics entry of a sprint recorded on the day of pDate, "" when there is none */
    public String getSprintVelocityXml(String pSprintId, String pDate)
    {
        return textValue("SELECT date_submitted FROM table_sprint_stat WHERE sprint_id = ? AND DATE(date_submitted) = DATE(?)", pSprintId, pDate);
    }

    /* dashboard, audit, misc */

    /** appends to pResponse, as a json array, the sessions a user operates that are not finished */
    public void appendSessionsToExecute(String pUserId, StringBuffer pResponse)
    {
        Vector lRecords = queryRecords("SELECT s.campaign_session_id AS id, s.campaign_session_name AS name, s.campaign_id AS campaignId,"
            + " c.campaign_name AS campaignName, s.campaign_session_status AS status, s.campaign_session_startDate AS startDate FROM table_sess s"
            + " LEFT JOIN table_camp c ON c.campaign_id = s.campaign_id WHERE s.user_id = ? AND s.campaign_session_stopDate IS NULL"
            + " ORDER BY s.campaign_session_id", pUserId);
        String[] lKeys = {"id", "name", "campaignId", "campaignName", "status", "startDate"};
        pResponse.append("[");
        for (int i = 0; lRecords != null && i < lRecords.size(); i++) {
            Hashtable lRecord = (Hashtable) lRecords.get(i);
            pResponse.append(i == 0 ? "{" : ",{");
            for (int j = 0; j < lKeys.length; j++) {
                pResponse.append((j == 0 ? "" : ",") + "\"" + lKeys[j] + "\":\"" + CTextUtils.escapeJsonValue((String) lRecord.get(lKeys[j].toLowerCase())) + "\"");
            }
            pResponse.append("}");
        }
        pResponse.append("]");
    }

    /** the changes matching a caller's " AND ..." criteria on table_change: <list><object date itemId user action information/></list> */
    public String getChangeSearchXml(String pCriteria)
    {
        return objectList("SELECT table_change.date_submitted AS date, table_change.id AS itemId, COALESCE(table_user.user_name, '') AS user,"
            + " table_change.action, COALESCE(table_change.information, '') AS information FROM table_change LEFT JOIN table_user"
            + " ON table_user.user_id = table_change.user_id WHERE 1=1 " + pCriteria + " ORDER BY table_change.date_submitted DESC, table_change.entry_id DESC");
    }

    /** a task id: the one given when such a task exists, else the session's task when it exists, else "" */
    public String lookupTaskId(String pTaskId, CLocalization pLocalization, String pSessionTaskId)
    {
        String lTaskId = textValue("SELECT task_id FROM table_task WHERE task_id = ?", pTaskId);
        return lTaskId.length() > 0 ? lTaskId : textValue("SELECT task_id FROM table_task WHERE task_id = ?", pSessionTaskId);
    }

    /** the requirement connectors (indexes) whose third-party engine the http session holds, as json: {"connectors":[..]} */
    public String getRequirementSessionData(javax.servlet.http.HttpSession pSession)
    {
        StringBuffer lJson = new StringBuffer("{\"connectors\":[");
        java.util.Enumeration lNames = pSession.getAttributeNames();
        boolean lFirst = true;
        while (lNames.hasMoreElements()) {
            String lName = (String) lNames.nextElement();
            if (lName.startsWith("thirdparty.requirement.engine.")) {
                lJson.append(lFirst ? "" : ",").append("\"" + CTextUtils.escapeJsonValue(lName.substring(30)) + "\"");
                lFirst = false;
            }
        }
        return lJson.append("]}").toString();
    }

    /* a session (table_sess) and its campaign */

    /** the campaign of a session */
    public String getSessionCampaignId(String pSessionId)
    {
        return textValue("SELECT campaign_id FROM table_sess WHERE campaign_session_id = ?", pSessionId);
    }

    /** the sut a session runs on: the test plan whose covering tests the session statistics count */
    public String getTestPlanId(String pSessionId)
    {
        return getSessionSutId(pSessionId);
    }

    public String getCampaignId(String pSessionId)
    {
        return getSessionCampaignId(pSessionId);
    }

    public String resolveCampaignId(String pSessionId)
    {
        return getSessionCampaignId(pSessionId);
    }

    /** the sut a session runs on */
    public String getSessionSutId(String pSessionId)
    {
        return textValue("SELECT sut_id FROM table_sess WHERE campaign_session_id = ?", pSessionId);
    }

    public String getSessionStartDate(String pSessionId)
    {
        return textValue("SELECT campaign_session_startDate FROM table_sess WHERE campaign_session_id = ?", pSessionId);
    }

    public String getSessionStopDate(String pSessionId)
    {
        return textValue("SELECT campaign_session_stopDate FROM table_sess WHERE campaign_session_id = ?", pSessionId);
    }

    /** the operator (user id) of a session */
    public String getSessionOperator(String pSessionId)
    {
        return textValue("SELECT user_id FROM table_sess WHERE campaign_session_id = ?", pSessionId);
    }

    /** how a session picks its agents (table_sess.pick) */
    public String getSessionType(String pSessionId)
    {
        return textValue("SELECT pick FROM table_sess WHERE campaign_session_id = ?", pSessionId);
    }

    /** the sessions run on a sut, as Integer ids */
    public Vector getSessionIdsForSut(int pSutId)
    {
        return intColumn("SELECT campaign_session_id FROM table_sess WHERE sut_id = ? ORDER BY campaign_session_id", Integer.valueOf(pSutId));
    }

    /** what a session does when a parent test failed or is unknown: <object><option onParentFailed onParentUnknown/></object> */
    public String getSessionOptions(String pSessionId)
    {
        return queryXml("object", "option", "SELECT on_parent_failed AS onParentFailed, on_parent_unknown AS onParentUnknown FROM table_sess"
            + " WHERE campaign_session_id = ?", pSessionId);
    }

    /** the assets used by a session: <list><object id name/></list> */
    public String getSessionAssets(String pSessionId)
    {
        return objectList("SELECT a.asset_id AS id, a.asset_name AS name FROM table_sess_asset l, table_asset a WHERE a.asset_id = l.asset_id"
            + " AND l.campaign_session_id = ? ORDER BY a.asset_name", pSessionId);
    }

    /** the first instance of an agent in a session, pDefault when the agent has none */
    public String getSessionCategoryTemplateId(String pSessionId, String pAgentId, String pDefault)
    {
        String lInstanceId = queryString("SELECT instance_id FROM table_instance WHERE campaign_session_id = ? AND agent_id = ? ORDER BY instance_index",
            pSessionId, pAgentId);
        return lInstanceId == null ? pDefault : lInstanceId;
    }

    /*
     * The attributes (table_sess_attr_xxx, per test) and parameters (table_sess_param_xxx) given to
     * a session, as <list><object typeAttr id [testId] name value/></list>; typeAttr is boolean,
     * integer or string.
     */

    private static final String[] ATTRIBUTE_TYPES = {"boolean", "integer", "string"};

    /** pSelect (with %s for the type) for each attribute type, joined by UNION ALL */
    private static String perAttributeType(String pSelect)
    {
        StringBuffer lQuery = new StringBuffer();
        for (int i = 0; i < ATTRIBUTE_TYPES.length; i++) {
            lQuery.append(i == 0 ? "" : " UNION ALL ").append(pSelect.replace("%s", ATTRIBUTE_TYPES[i]));
        }
        return lQuery.toString();
    }

    /** the attributes a session sets on its tests */
    public String getSessionAttributes(String pSessionId)
    {
        return objectList(perAttributeType("SELECT '%s' AS typeAttr, v.attr_%s_id AS id, v.test_id AS testId, a.attr_%s_name AS name, v.value"
            + " FROM table_sess_attr_%s v, table_attr_%s a WHERE a.attr_%s_id = v.attr_%s_id AND v.campaign_session_id = ?"),
            pSessionId, pSessionId, pSessionId);
    }

    public String getSessionAttributesXml(String pSessionId)
    {
        return getSessionAttributes(pSessionId);
    }

    /** the attributes of the tests of a campaign (their own values), the defaults a session may override */
    public String getCampaignAttributes(String pCampaignId)
    {
        return objectList(perAttributeType("SELECT '%s' AS typeAttr, v.attr_%s_id AS id, v.test_id AS testId, a.attr_%s_name AS name,"
            + " v.test_attr_%s_value AS value FROM table_test_attr_%s v, table_attr_%s a, table_test_camp l WHERE a.attr_%s_id = v.attr_%s_id"
            + " AND l.test_id = v.test_id AND l.campaign_id = ?"), pCampaignId, pCampaignId, pCampaignId);
    }

    /** the parameters a session sets */
    public String getSessionParams(String pSessionId)
    {
        return objectList(perAttributeType("SELECT '%s' AS typeAttr, v.param_%s_id AS id, p.param_%s_name AS name, v.value"
            + " FROM table_sess_param_%s v, table_param_%s p WHERE p.param_%s_id = v.param_%s_id AND v.campaign_session_id = ?"),
            pSessionId, pSessionId, pSessionId);
    }

    public String getSessionParamsXml(String pSessionId)
    {
        return getSessionParams(pSessionId);
    }

    /* campaigns: their tests (table_test_camp) and testcases */

    private static final String CAMPAIGN_TEST_IDS = "SELECT test_id AS id FROM table_test_camp WHERE campaign_id = ? ORDER BY position, test_id";

    private static final String CAMPAIGN_TESTCASE_IDS = "SELECT c.case_id AS id FROM table_test_camp l, table_case c WHERE c.test_id = l.test_id"
        + " AND l.campaign_id = ? ORDER BY l.position, c.testcase_index";

    public String getCampaignTestsXml(String pCampaignId)
    {
        return objectList(CAMPAIGN_TEST_IDS, pCampaignId);
    }

    public String getCampaignTests(String pCampaignId)
    {
        return objectList(CAMPAIGN_TEST_IDS, pCampaignId);
    }

    public String getCampaignTestIdsXml(String pCampaignId)
    {
        return objectList(CAMPAIGN_TEST_IDS, pCampaignId);
    }

    /** the tests of a campaign (what a copy of it takes along) */
    public String getCampaignsBrowserData(String pCampaignId)
    {
        return objectList(CAMPAIGN_TEST_IDS, pCampaignId);
    }

    public String getCampaignTestcasesXml(String pCampaignId)
    {
        return objectList(CAMPAIGN_TESTCASE_IDS, pCampaignId);
    }

    public String getCampaignTestcases(String pCampaignId)
    {
        return objectList(CAMPAIGN_TESTCASE_IDS, pCampaignId);
    }

    public String getCampaignTestcaseIdsXml(String pCampaignId)
    {
        return objectList(CAMPAIGN_TESTCASE_IDS, pCampaignId);
    }

    public String getPlanTestsXml(String pSutId, String pTimetagId)
    {
        return getSutTestcases(pSutId, pTimetagId);
    }

    /** a campaign's tests in their order: <list><object id name position/></list> */
    public String getCampaignContentXml(String pCampaignId)
    {
        // the order tab reads path, name (linked by testUniqueId) and priority as well
        return objectList("SELECT t.test_id AS id, t.test_name AS name, l.position, d.test_canonicalPath AS path, d.test_priority AS priority,"
            + " CONCAT(?, t.test_id) AS testUniqueId FROM table_test_camp l, table_test t, table_test_data d, table_test_data_tag g"
            + " WHERE t.test_id = l.test_id AND d.test_id = t.test_id AND g.data_id = d.data_id AND g.tag_id = ?"
            + " AND l.campaign_id = ? ORDER BY l.position, t.test_id", NodeInfo2.typeName((short) 6), LATEST_TAG, pCampaignId);
    }

    /** a campaign's tests as <list><object testUniqueId/></list> (the tests to select in the session tree) */
    public String getCampaignTree(String pCampaignId)
    {
        Vector lIds = queryColumn(CAMPAIGN_TEST_IDS, pCampaignId);
        StringBuffer lXml = new StringBuffer("<list>");
        for (int i = 0; lIds != null && i < lIds.size(); i++) {
            lXml.append("<object testUniqueId=\"" + NodeInfo2.uniqueIdFor((short) 6, Integer.parseInt((String) lIds.get(i))) + "\"/>");
        }
        return lXml.append("</list>").toString();
    }

    /** whether a campaign's tests may run in parallel (table_camp.parallel_execution) */
    public String getCampaignDetails(String pCampaignId)
    {
        return textValue("SELECT parallel_execution FROM table_camp WHERE campaign_id = ?", pCampaignId);
    }

    /** a campaign's form (item 1 name, 2 description) */
    public String getCampaignXml(String pCampaignId, boolean pFrozen, CLocalization pLocalization)
    {
        return getDetailsXml(pCampaignId, pFrozen, pLocalization);
    }

    /** the campaigns given: <list><object id name/></list> */
    public String getCampaignNamesXml(Vector pCampaignIds)
    {
        return linkedList("SELECT campaign_id AS id, campaign_name AS name FROM table_camp WHERE campaign_id IN () ORDER BY campaign_name", pCampaignIds);
    }

    /** the campaigns holding a test: <list><object id name/></list> */
    public String getTestCampaigns(String pTestId)
    {
        return objectList("SELECT c.campaign_id AS id, c.campaign_name AS name FROM table_test_camp l, table_camp c WHERE c.campaign_id = l.campaign_id"
            + " AND l.test_id = ? ORDER BY c.campaign_name", pTestId);
    }

    /** the campaigns holding a test: <list><campaign id/></list> */
    public String getCampaignsOfTest(String pTestId)
    {
        return queryXml("list", "campaign", "SELECT DISTINCT campaign_id AS id FROM table_test_camp WHERE test_id = ? ORDER BY campaign_id", pTestId);
    }

    /** the sessions given: <list><object id name/></list> */
    public String getSessionNamesXml(Vector pSessionIds)
    {
        return linkedList("SELECT campaign_session_id AS id, campaign_session_name AS name FROM table_sess WHERE campaign_session_id IN ()"
            + " ORDER BY campaign_session_name", pSessionIds);
    }

    /*
     * The category of each test: the nearest folder above it that belongs to a category (category
     * 1 is none), as a WITH clause giving tc (test_id, category_id).
     */
    private static final String TEST_CATEGORIES = "WITH RECURSIVE up (test_id, folder_id, folder_id_2, category_id, depth) AS ("
        + "SELECT t.test_id, f.folder_id, f.folder_id_2, f.category_id, 0 FROM table_test t, table_folder f WHERE f.folder_id = t.folder_id"
        + " UNION ALL SELECT up.test_id, f.folder_id, f.folder_id_2, f.category_id, up.depth + 1 FROM table_folder f, up"
        + " WHERE f.folder_id = up.folder_id_2 AND up.category_id = 1 AND f.folder_id <> up.folder_id),"
        + " tc (test_id, category_id) AS (SELECT u.test_id, u.category_id FROM up u WHERE u.depth = (SELECT MAX(u2.depth) FROM up u2"
        + " WHERE u2.test_id = u.test_id)) ";

    /** the categories (launchers) of the tests of a campaign: <list><object id name jarName/></list> */
    public String getCampaignCategories(String pCampaignId)
    {
        return objectList(TEST_CATEGORIES + "SELECT DISTINCT c.category_id AS id, c.category_name AS name, c.category_jarName AS jarName"
            + " FROM tc, table_test_camp l, table_category c WHERE tc.test_id = l.test_id AND c.category_id = tc.category_id AND l.campaign_id = ?"
            + " ORDER BY c.category_name", pCampaignId);
    }

    /**
     * The testcases a session runs with their test, category and readiness:
     * <list><testcase id testId categoryId authCompleted devCompleted/></list>
     */
    public String getSessionTestcasesXml(String pSessionId, boolean pUnused)
    {
        return queryXml("list", "testcase", TEST_CATEGORIES + "SELECT c.case_id AS id, c.test_id AS testId, tc.category_id AS categoryId,"
            + " COALESCE(c.testcase_auth_completed, 0) AS authCompleted, COALESCE(c.testcase_dev_completed, 0) AS devCompleted FROM table_sess s,"
            + " table_test_camp l, table_case c, tc WHERE l.campaign_id = s.campaign_id AND c.test_id = l.test_id AND tc.test_id = c.test_id"
            + " AND s.campaign_session_id = ? ORDER BY l.position, c.testcase_index", pSessionId);
    }

    /** the tests a session runs with their asset rule (LATEST) and each asset linked: <list><test id assetRule assetId/></list> */
    public String getSessionTestAssetsXml(String pSessionId, boolean pUnused)
    {
        return queryXml("list", "test", "SELECT t.test_id AS id, COALESCE(d.asset_rule, 0) AS assetRule, a.asset_id AS assetId FROM table_sess s,"
            + " table_test_camp l, table_test_asset a, table_test t, table_test_data d, table_test_data_tag g WHERE l.campaign_id = s.campaign_id"
            + " AND t.test_id = l.test_id AND a.test_id = t.test_id AND d.test_id = t.test_id AND g.data_id = d.data_id AND g.tag_id = ?"
            + " AND s.campaign_session_id = ? ORDER BY t.test_id, a.asset_id", LATEST_TAG, pSessionId);
    }

    /* exploratory sessions (table_expl) */

    /** the sut of an exploratory session */
    public String getCurrentExplorationSuts(String pExploratoryId)
    {
        return textValue("SELECT sut_id FROM table_expl WHERE expl_id = ?", pExploratoryId);
    }

    /** how many times an exploratory session was run (its revisions), as text */
    public String getSessionRunCount(String pExploratoryId)
    {
        return "" + queryCount("SELECT COUNT(*) FROM table_expl_data WHERE expl_id = ?", pExploratoryId);
    }

    /** the LATEST run figures of exploratory sessions: <list><object id cumul_runtime percent_setup percent_exec percent_report percent_other/></list> */
    public String getExploratorySessionsXml(Vector pExploratoryIds)
    {
        return linkedList("SELECT i.expl_id AS id, COALESCE(d.cumul_runtime, 0) AS cumul_runtime, COALESCE(d.percent_setup, 0) AS percent_setup,"
            + " COALESCE(d.percent_exec, 0) AS percent_exec, COALESCE(d.percent_report, 0) AS percent_report, COALESCE(d.percent_other, 0) AS percent_other"
            + " FROM table_expl i, table_expl_data d, table_expl_data_tag g WHERE d.expl_id = i.expl_id AND g.data_id = d.data_id AND g.tag_id = ?"
            + " AND i.expl_id IN () ORDER BY i.expl_id", pExploratoryIds, LATEST_TAG);
    }

    /*
     * An exploratory session's run form: 1 name, 3 tester, 4 notes, 5 charter (as text), 16 time
     * spent, 14 the shares of the time (value1 setup, value2 execution, value3 report, value4 other).
     */
    private static final String[][] EXPLORATORY_RUN_FORM = {
        {"integer", "0", "label.Id", "id"}, {"string", "1", "label.Name", "name"}, {"string", "3", "label.Tester", "tester"},
        {"html", "4", "label.Notes", "notes"}, {"html", "5", "label.Charter", "charter"}, {"duration", "16", "label.Time_spent", "duration"}};

    /* an exploratory session's details as the REST handlers read them: 1 name, 3 priority, 4 charter, 5 notes, 16 time spent */
    private static final String[][] EXPLORATORY_DETAILS_FORM = {
        {"integer", "0", "label.Id", "id"}, {"string", "1", "label.Name", "name"}, {"integer", "3", "label.Priority", "priority"},
        {"html", "4", "label.Charter", "charter"}, {"html", "5", "label.Notes", "notes"}, {"duration", "16", "label.Time_spent", "duration"}};

    private static String exploratoryRunForm(String[][] pItems, String pExploratoryId, CLocalization pLocalization)
    {
        Hashtable lRecord = queryRecord("SELECT i.expl_id AS id, i.expl_name AS name, u.user_name AS tester, d.notes, d.charter, d.priority, d.cumul_runtime AS duration,"
            + " d.percent_setup, d.percent_exec, d.percent_report, d.percent_other FROM table_expl i LEFT JOIN table_user u ON u.user_id = i.tester_id"
            + " JOIN table_expl_data d ON d.expl_id = i.expl_id JOIN table_expl_data_tag g ON g.data_id = d.data_id AND g.tag_id = ? WHERE i.expl_id = ?",
            LATEST_TAG, pExploratoryId);
        if (lRecord == null || lRecord.isEmpty()) {
            return null;
        }
        String lForm = formXml(pItems, lRecord, false, pLocalization);
        String lShares = "<formItem type=\"ratios\" id=\"14\" name=\"" + CTextUtils.escapeAttributeString(pLocalization == null ? "label.Time_shares"
            : pLocalization.getTerm("label.Time_shares")) + "\" readOnly=\"false\" value1=\"" + lRecord.get("percent_setup") + "\" value2=\""
            + lRecord.get("percent_exec") + "\" value3=\"" + lRecord.get("percent_report") + "\" value4=\"" + lRecord.get("percent_other") + "\"/>";
        return lForm.substring(0, lForm.length() - "</form>".length()) + lShares + "</form>";
    }

    public String getSessionForm(String pExploratoryId)
    {
        return exploratoryRunForm(EXPLORATORY_RUN_FORM, pExploratoryId, AppSettings.localization);
    }

    public String getExplorationDetailsLocalized(String pExploratoryId, CLocalization pLocalization)
    {
        return exploratoryRunForm(EXPLORATORY_DETAILS_FORM, pExploratoryId, pLocalization);
    }

    public String getSessionDetailsXml(String pExploratoryId, CLocalization pLocalization)
    {
        return exploratoryRunForm(EXPLORATORY_DETAILS_FORM, pExploratoryId, pLocalization);
    }

    /* a campaign session's form as SessionDetailPanel2 reads it for updateCampaignSessionDetails: 1 name, 6 introduction, 7 conclusion, 8 status, 10 context */

    private static final String[][] SESSION_FORM = {
        {"integer", "0", "label.Id", "id"}, {"string", "1", "label.Name", "name"}, {"html", "6", "label.Introduction", "introduction"},
        {"html", "7", "label.Conclusion", "conclusion"}, {"integer", "8", "label.Status", "status"}, {"string", "10", "label.Execution_date", "context"}};

    public String getSessionDetailsForm(String pSessionId, boolean pFrozen, boolean pUnused, CLocalization pLocalization)
    {
        return recordForm(SESSION_FORM, pFrozen, pLocalization, "SELECT campaign_session_id AS id, campaign_session_name AS name, introduction,"
            + " conclusion, status, context FROM table_sess WHERE campaign_session_id = ?", pSessionId);
    }

    // ===== area: users_rights =====

    /** the form a message is posted with (the one DiscussionPanel shows): one html item, id 0 */
    public String buildMessageForm(CLocalization pLocalization)
    {
        return "<form><formItem type=\"html\" id=\"0\" name=\"" + CTextUtils.escapeAttributeString(pLocalization.getTerm("label.Message"))
            + "\" value=\"\" readOnly=\"false\" mode=\"edit\"/></form>";
    }

    /** a string_choice form item with its choices */
    private static void appendChoiceItem(StringBuffer pForm, String pId, String pLabel, String pValue, java.util.Enumeration pChoices)
    {
        pForm.append("<formItem type=\"string_choice\" id=\"" + pId + "\" name=\"" + CTextUtils.escapeAttributeString(pLabel)
            + "\" value=\"" + CTextUtils.escapeAttributeString(pValue) + "\" readOnly=\"false\">");
        while (pChoices != null && pChoices.hasMoreElements()) {
            pForm.append("<choice value=\"" + CTextUtils.escapeAttributeString("" + pChoices.nextElement()) + "\"/>");
        }
        pForm.append("</formItem>");
    }

    /**
     * The details form of a user, with the item ids of the user creation form (ParentPanel):
     * 0 name, 2 preferred language, 3 email, 9 position (title), 4 enabled, 5 location (country).
     */
    public String selectUserDetails(String pUserId, CLocalization pLocalization, String pCurrentUserId)
    {
        Hashtable lUser = queryRecord("SELECT user_name, user_local, user_email, title_id, user_enabled, country_id" + USER_BY_ID, pUserId);
        if (lUser == null || lUser.isEmpty()) {
            return "<form></form>";
        }
        String lTitle = "";
        try {
            Object lName = AppSettings.titleNamesById == null ? null : AppSettings.titleNamesById.get(Integer.valueOf((String) lUser.get("title_id")));
            lTitle = lName == null ? "" : "" + lName;
        } catch (NumberFormatException e) {
            // no title
        }
        String lLocal = (String) lUser.get("user_local");
        StringBuffer lForm = new StringBuffer("<form>");
        lForm.append("<formItem type=\"alpha_string\" id=\"0\" name=\"" + CTextUtils.escapeAttributeString(pLocalization.getTerm("label.Name"))
            + "\" value=\"" + CTextUtils.escapeAttributeString((String) lUser.get("user_name")) + "\" readOnly=\"false\" mandatory=\"true\" maxLength=\"128\"/>");
        appendChoiceItem(lForm, "2", pLocalization.getTerm("label.Preferred_language"), lLocal.length() == 0 ? "" : CLocalizationUtils.localToLanguage(lLocal),
            new Vector(java.util.Arrays.asList(CLocalizationUtils.EN_EN_LANGUAGE, CLocalizationUtils.FR_FR_LANGUAGE, CLocalizationUtils.IT_IT_LANGUAGE,
                CLocalizationUtils.ES_ES_LANGUAGE, CLocalizationUtils.DE_DE_LANGUAGE, CLocalizationUtils.ZH_CN_LANGUAGE, CLocalizationUtils.PL_PL_LANGUAGE,
                CLocalizationUtils.NL_NL_LANGUAGE, CLocalizationUtils.KO_KR_LANGUAGE)).elements());
        lForm.append("<formItem type=\"email_address\" id=\"3\" name=\"" + CTextUtils.escapeAttributeString(pLocalization.getTerm("label.Email"))
            + "\" value=\"" + CTextUtils.escapeAttributeString((String) lUser.get("user_email")) + "\" readOnly=\"false\" mandatory=\"true\" maxLength=\"50\"/>");
        appendChoiceItem(lForm, "9", pLocalization.getTerm("label.User_Position"), lTitle,
            AppSettings.titleNamesById == null ? null : CUtils.sortEnumeration(AppSettings.titleNamesById.elements()));
        lForm.append("<formItem type=\"boolean\" id=\"4\" name=\"" + CTextUtils.escapeAttributeString(pLocalization.getTerm("label.Enabled"))
            + "\" value=\"" + ("1".equals(lUser.get("user_enabled")) ? "true" : "false") + "\" readOnly=\"false\"/>");
        appendChoiceItem(lForm, "5", pLocalization.getTerm("label.Location"), (String) lUser.get("country_id"),
            AppSettings.countryIdsByName == null ? null : CUtils.sortEnumeration(AppSettings.countryIdsByName.keys()));
        return lForm.append("</form>").toString();
    }

    // ----- defect notification emails -----

    /** one element per user of a defect link table: <pElement name=".." email=".."/> */
    private static void appendDefectPeople(StringBuffer pXml, String pElement, String pQuery, String pDefectId)
    {
        Vector lPeople = queryRecords(pQuery, pDefectId);
        for (int i = 0; lPeople != null && i < lPeople.size(); i++) {
            Hashtable lPerson = (Hashtable) lPeople.get(i);
            pXml.append("<" + pElement + " name=\"" + CTextUtils.escapeAttributeString((String) lPerson.get("name"))
                + "\" email=\"" + CTextUtils.escapeAttributeString((String) lPerson.get("email")) + "\"/>");
        }
    }

    /**
     * The defect (its last revision) as the xml fragment the email threads wrap in <properties>:
     * id, name, status, severity, priority, description, reporter, assignedTo and cc elements.
     * "" when the defect does not exist.
     */
    private static String defectEmailXml(String pDefectId)
    {
        Hashtable lDefect = queryRecord("SELECT d.defect_id AS id, d.defect_name AS name, x.status, x.severity, x.priority,"
            + " x.defect_description AS description, u.user_name AS reporter_name, u.user_email AS reporter_email"
            + " FROM table_def_int d LEFT JOIN table_user u ON u.user_id = d.reporter"
            + " LEFT JOIN table_def_int_data x ON x.defect_id = d.defect_id"
            + " AND x.revision = (SELECT MAX(revision) FROM table_def_int_data WHERE defect_id = d.defect_id)"
            + " WHERE d.defect_id = ?", pDefectId);
        if (lDefect == null || lDefect.isEmpty()) {
            return "";
        }
        StringBuffer lXml = new StringBuffer();
        String[] lFields = {"id", "name", "status", "severity", "priority", "description"};
        for (int i = 0; i < lFields.length; i++) {
            lXml.append("<" + lFields[i] + ">" + CTextUtils.escapeAttributeString((String) lDefect.get(lFields[i])) + "</" + lFields[i] + ">");
        }
        lXml.append("<reporter name=\"" + CTextUtils.escapeAttributeString((String) lDefect.get("reporter_name"))
            + "\" email=\"" + CTextUtils.escapeAttributeString((String) lDefect.get("reporter_email")) + "\"/>");
        appendDefectPeople(lXml, "assignedTo", "SELECT u.user_name AS name, u.user_email AS email FROM table_def_int_assigned_to a, table_user u"
            + " WHERE u.user_id = a.assigned_to AND a.defect_id = ? ORDER BY u.user_name", pDefectId);
        appendDefectPeople(lXml, "cc", "SELECT u.user_name AS name, u.user_email AS email FROM table_def_int_ccemails c, table_user u"
            + " WHERE u.user_id = c.user_id AND c.defect_id = ? ORDER BY u.user_name", pDefectId);
        return lXml.toString();
    }

    /** the content of the "defect created" email (pType is the node type of a defect, 10) */
    public String buildDefectEmailHtml(String pDefectId, String pType)
    {
        return defectEmailXml(pDefectId);
    }

    public String buildNotificationMessage(String pDefectId, String pType)
    {
        return defectEmailXml(pDefectId);
    }

    public String getNotificationHost(String pDefectId, String pType)
    {
        return defectEmailXml(pDefectId);
    }

    /** the content of the "defect modified" email */
    public String getEmailAddress(String pDefectId)
    {
        return defectEmailXml(pDefectId);
    }

    public String getRecipients(String pDefectId)
    {
        return defectEmailXml(pDefectId);
    }

    public String getReporterEmail(String pDefectId)
    {
        return defectEmailXml(pDefectId);
    }

    // ----- companies and agents -----

    /** the details form of a company: its name */
    public String getCompanyXml(String pCompanyId, CLocalization pLocalization)
    {
        String lName = queryString("SELECT company_name FROM table_company WHERE company_id = ?", pCompanyId);
        if (lName == null) {
            return "<form></form>";
        }
        return "<form><formItem type=\"string\" id=\"1\" name=\"" + CTextUtils.escapeAttributeString(pLocalization.getTerm("label.Name"))
            + "\" value=\"" + CTextUtils.escapeAttributeString(lName) + "\" readOnly=\"false\" mandatory=\"true\" maxLength=\"255\"/></form>";
    }

    /** the name of a company as a json value response */
    public String getCompanyText(String pCompanyId, CLocalization pLocalization)
    {
        return JsonApiHelper.stringValueResponse(textValue("SELECT company_name FROM table_company WHERE company_id = ?", pCompanyId), "name");
    }

    /** the name of an agent as a json value response */
    public String getAgentTitle(String pAgentId, CLocalization pLocalization, String pSessionAgentId)
    {
        return JsonApiHelper.stringValueResponse(textValue("SELECT agent_name FROM table_agent WHERE agent_id = ?", pAgentId), "title");
    }

    // ----- discussions and notifications -----

    /**
     * The messages posted on one item (node type and id), oldest first, as
     * <discussion><object id date user comment/></discussion> (read by DiscussionPanel).
     */
    private static String discussionXml(String pType, String pId)
    {
        String lXml = queryXml("discussion", "object", "SELECT c.entry_id AS id, c.date_submitted AS date, COALESCE(u.user_name, '') AS user,"
            + " COALESCE(c.message, '') AS comment FROM table_comment c LEFT JOIN table_user u ON u.user_id = c.user_id"
            + " WHERE c.type = ? AND c.id = ? ORDER BY c.date_submitted, c.entry_id", pType, pId);
        return lXml == null ? "<discussion>\n</discussion>\n" : lXml;
    }

    public String getDiscussion(String pType, String pId, String pUserId, CLocalization pLocalization)
    {
        return discussionXml(pType, pId);
    }

    public String getDiscussionXml(String pType, String pId, String pUserId, CLocalization pLocalization)
    {
        return discussionXml(pType, pId);
    }

    public String getMessages(String pType, String pId, String pUserId, CLocalization pLocalization)
    {
        return discussionXml(pType, pId);
    }

    public String getComments(String pType, String pId, String pUserId, CLocalization pLocalization)
    {
        return discussionXml(pType, pId);
    }

    /**
     * The pending notifications (unread messages) of a user on one item, as
     * <list><object id=".." name="user name"/></list>: the callers test the text for "name".
     */
    private static String unreadOn(String pType, String pId, String pUserId)
    {
        return objectList("SELECT n.entry_id AS id, COALESCE(u.user_name, '') AS name FROM table_comment_notif n"
            + " LEFT JOIN table_user u ON u.user_id = n.user_id WHERE n.type = ? AND n.id = ? AND n.user_id = ?", pType, pId, pUserId);
    }

    public String getCommentNotificationsFor(String pType, String pId, String pUserId, CLocalization pLocalization)
    {
        return unreadOn(pType, pId, pUserId);
    }

    public String getDiscussionInfo(String pType, String pId, String pUserId, CLocalization pLocalization)
    {
        return unreadOn(pType, pId, pUserId);
    }

    public String getDiscussionStatus(String pType, String pId, String pUserId, CLocalization pLocalization)
    {
        return unreadOn(pType, pId, pUserId);
    }

    public String getNewMessages(String pType, String pId, String pUserId, CLocalization pLocalization)
    {
        return unreadOn(pType, pId, pUserId);
    }

    public String getNewDiscussionMessages(String pType, String pId, String pUserId, CLocalization pLocalization)
    {
        return unreadOn(pType, pId, pUserId);
    }

    public String getNewDiscussionPosts(String pType, String pId, String pUserId, CLocalization pLocalization)
    {
        return unreadOn(pType, pId, pUserId);
    }

    public String getNotificationInfo(String pType, String pId, String pUserId, CLocalization pLocalization)
    {
        return unreadOn(pType, pId, pUserId);
    }

    public String getTitleInfo(String pType, String pId, String pUserId, CLocalization pLocalization)
    {
        return unreadOn(pType, pId, pUserId);
    }

    public String getUnreadDiscussions(String pType, String pId, String pUserId, CLocalization pLocalization)
    {
        return unreadOn(pType, pId, pUserId);
    }

    /** the items a user has unread messages on, as <list><object type id name/></list> */
    public String getCommentNotifications(String pUserId, CLocalization pLocalization)
    {
        Vector lRows = queryRows("SELECT DISTINCT type, id FROM table_comment_notif WHERE user_id = ? AND type <> 0 AND id IS NOT NULL ORDER BY type, id", pUserId);
        StringBuffer lXml = new StringBuffer("<list>\n");
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            String lName = getNodeName(Short.parseShort((String) lRow.get(0)), Integer.parseInt((String) lRow.get(1)));
            lXml.append("<object type=\"" + lRow.get(0) + "\" id=\"" + lRow.get(1) + "\" name=\"" + CTextUtils.escapeAttributeString(lName) + "\"/>\n");
        }
        return lXml.append("</list>\n").toString();
    }

    /** the number of unread messages of a user, all items and direct messages together */
    public int getMessagesNotReadYetCount(String pUserId)
    {
        return queryCount("SELECT COUNT(*) FROM table_comment_notif WHERE user_id = ?", pUserId);
    }

    /** the number of unread direct (broadcast, node 0_0) messages of a user */
    public int getDirectMessagesCount(String pUserId)
    {
        return queryCount("SELECT COUNT(*) FROM table_comment_notif WHERE user_id = ? AND type = 0", pUserId);
    }

    /** the direct messages (node 0_0), newest first, as records id, date, user, comment */
    private static Vector directMessages(int pLimit)
    {
        return queryRecords("SELECT c.entry_id AS id, c.date_submitted AS date, COALESCE(u.user_name, '') AS user, COALESCE(c.message, '') AS comment"
            + " FROM table_comment c LEFT JOIN table_user u ON u.user_id = c.user_id WHERE c.type = 0 AND c.id = 0"
            + " ORDER BY c.date_submitted DESC, c.entry_id DESC LIMIT ?", Integer.valueOf(pLimit));
    }

    /** direct message records as a json array [{"id":..,"date":"..","user":"..","message":".."}] */
    private static String messagesJson(Vector pMessages)
    {
        StringBuffer lJson = new StringBuffer("[");
        for (int i = 0; pMessages != null && i < pMessages.size(); i++) {
            Hashtable lMessage = (Hashtable) pMessages.get(i);
            lJson.append(i > 0 ? "," : "");
            lJson.append("{\"id\":" + lMessage.get("id") + ",\"date\":\"" + CTextUtils.escapeJsonValue((String) lMessage.get("date"))
                + "\",\"user\":\"" + CTextUtils.escapeJsonValue((String) lMessage.get("user"))
                + "\",\"message\":\"" + CTextUtils.escapeJsonValue((String) lMessage.get("comment")) + "\"}");
        }
        return lJson.append("]").toString();
    }

    /** the direct messages the user has not read yet (one notification each), as json */
    public String getDirectMessages(String pUserId, CLocalization pLocalization)
    {
        return messagesJson(directMessages(Math.max(getDirectMessagesCount(pUserId), 0)));
    }

    /** all the direct messages, as json */
    public String getInboxMessages(String pUserId, CLocalization pLocalization)
    {
        return messagesJson(directMessages(Integer.MAX_VALUE));
    }

    /** all the direct messages as <list><object id date user comment/></list> */
    public String getMessagesXml(String pUserId, CLocalization pLocalization)
    {
        return objectList("SELECT c.entry_id AS id, c.date_submitted AS date, COALESCE(u.user_name, '') AS user, COALESCE(c.message, '') AS comment"
            + " FROM table_comment c LEFT JOIN table_user u ON u.user_id = c.user_id WHERE c.type = 0 AND c.id = 0"
            + " ORDER BY c.date_submitted DESC, c.entry_id DESC");
    }

    /**
     * Gives each node (NodeInfo2) of pNodes its current name and removes the nodes whose item
     * no longer exists; at most pMax nodes are kept when pMax is a number.
     */
    private void nameNodes(Vector pNodes, String pMax)
    {
        for (int i = pNodes.size() - 1; i >= 0; i--) {
            if (!(pNodes.get(i) instanceof NodeInfo2)) {
                continue;
            }
            NodeInfo2 lNode = (NodeInfo2) pNodes.get(i);
            String lName = getNodeName(lNode.getType(), lNode.getId());
            if (lName.length() == 0) {
                pNodes.remove(i);
            } else {
                lNode.setName(lName);
            }
        }
        try {
            int lMax = Integer.parseInt(pMax);
            while (lMax >= 0 && pNodes.size() > lMax) {
                pNodes.remove(pNodes.size() - 1);
            }
        } catch (NumberFormatException e) {
            // no limit
        }
    }

    /** names the items with unread messages, keeping the pMaxItems first ones */
    public void resolveNames(Vector pNodes, String pMaxItems, String pUserId)
    {
        nameNodes(pNodes, pMaxItems);
    }

    /** names the nodes (as read in the time tag pTimetagId) and drops the deleted ones */
    public void refreshNotifications(Vector pNodes, String pTimetagId, String pUserId)
    {
        nameNodes(pNodes, null);
    }

    /** names the items with unread messages and drops those deleted meanwhile */
    public void filterMessages(Vector pNodes, String pTimetagId, String pUserId)
    {
        nameNodes(pNodes, null);
    }

    // ----- users: lists and lookup tables -----

    private static final String ALL_USERS = "SELECT user_id AS id, user_name AS name FROM table_user";

    /** every user as <list><object id=".." name=".."/></list> */
    public String getUsers()
    {
        return objectList(ALL_USERS + " ORDER BY user_name");
    }

    public String getUserListXml()
    {
        return getUsers();
    }

    public String getAuditUsersXml()
    {
        return getUsers();
    }

    /** the enabled users as <list><object id=".." name=".."/></list> */
    public String enabledUsersXml()
    {
        return objectList(ALL_USERS + " WHERE user_enabled = 1 ORDER BY user_name");
    }

    /** user id (Integer) to user name, for every user */
    public Hashtable getUserIdUserNames()
    {
        return intKeyTable("SELECT user_id, user_name FROM table_user");
    }

    public Hashtable getUserIdUserNameTable()
    {
        return getUserIdUserNames();
    }

    public Hashtable getUserNames()
    {
        return getUserIdUserNames();
    }

    public Hashtable loadUserNames()
    {
        return getUserIdUserNames();
    }

    /** each user's country as <list><object id="user id" name="country id"/></list> */
    public String getUserCountryIds()
    {
        return objectList("SELECT user_id AS id, COALESCE(country_id, '') AS name FROM table_user ORDER BY user_id");
    }

    public String getUserIdCountryIdXml()
    {
        return getUserCountryIds();
    }

    public String getUserIdCountryIdsXml()
    {
        return getUserCountryIds();
    }

    public String getUserCountriesXml()
    {
        return getUserCountryIds();
    }

    public String loadUserCountries()
    {
        return getUserCountryIds();
    }

    /**
     * The weekend days of each user (those of the user's country) as
     * <list><object id="user id" name="day,day"/></list>.
     */
    public String getUserWeekendDays()
    {
        return objectList("SELECT u.user_id AS id, COALESCE(w.days, '') AS name FROM table_user u"
            + " LEFT JOIN table_weekend w ON w.country_id = u.country_id ORDER BY u.user_id");
    }

    public String getUserIdWeekendDaysXml()
    {
        return getUserWeekendDays();
    }

    public String getUserWeekendDaysXml()
    {
        return getUserWeekendDays();
    }

    public String loadUserWeekendDays()
    {
        return getUserWeekendDays();
    }

    // ----- countries, titles, consents -----

    /** the countries as <list><object id="code" name="code"/></list> (a country is known by its code) */
    public String getCountries()
    {
        return objectList("SELECT country_id AS id, country_id AS name FROM table_country ORDER BY country_id");
    }

    public String loadCountries()
    {
        return getCountries();
    }

    /** the user titles as <list><object id=".." name=".."/></list> (table_title: see the schema needs) */
    public String getTitles()
    {
        return objectList("SELECT title_id AS id, title_name AS name FROM table_title ORDER BY title_id");
    }

    public String loadTitles()
    {
        return getTitles();
    }

    /** the signature consents as <list><object id=".." name=".."/></list> (table_consent: see the schema needs) */
    public String getConsents()
    {
        return objectList("SELECT consent_id AS id, consent_name AS name FROM table_consent ORDER BY consent_id");
    }

    public String loadConsents()
    {
        return getConsents();
    }

    /** the holidays of a country as <list><object id startDate stopDate comments/></list> */
    public String getHolidaysXml(String pCountryId)
    {
        return objectList("SELECT holiday_id AS id, start_date AS startDate, stop_date AS stopDate, comments FROM table_holiday"
            + " WHERE country_id = ? ORDER BY start_date", pCountryId);
    }

    /** the weekend days of a country, e.g. "6,7"; "" when none are set */
    public String getWeekendDays(String pCountryId)
    {
        return textValue("SELECT days FROM table_weekend WHERE country_id = ?", pCountryId);
    }

    // ----- absences -----

    private static final String ABSENCE_COLUMNS = "SELECT absence_id AS id, type AS typeAbsence, start_date AS startDate,"
        + " stop_date AS stopDate, comments AS comment, status FROM table_absence";

    /** the statuses of an absence (ShortValues), named as AbsenceStatus shows them: <list><object id name/></list> */
    public String getStatusListXml()
    {
        StringBuffer lXml = new StringBuffer("<list>");
        for (int i = 0; i < ShortValues.values.length; i++) {
            lXml.append("<object id=\"" + ShortValues.values[i] + "\" name=\""
                + CTextUtils.escapeAttributeString(AbsenceStatus.getStatusName(ShortValues.values[i])) + "\"/>");
        }
        return lXml.append("</list>").toString();
    }

    /** one absence as <list><object id typeAbsence startDate stopDate comment status/></list> */
    public String getAbsence(String pAbsenceId)
    {
        return objectList(ABSENCE_COLUMNS + " WHERE absence_id = ?", pAbsenceId);
    }

    /** the absences of a user, same shape as getAbsence */
    public String selectUserAbsences(String pUserId)
    {
        return objectList(ABSENCE_COLUMNS + " WHERE user_id = ? ORDER BY start_date", pUserId);
    }

    // ----- people of an item -----

    /**
     * The users involved with an item (node type and id): those who changed it or posted on its
     * discussion, as <objects><object userUniqueId="User<id>"/></objects>.
     */
    public String getInvolvedUsers(String pType, String pId, CLocalization pLocalization)
    {
        String lXml = queryXml("objects", "object", "SELECT DISTINCT CONCAT(?, p.user_id) AS userUniqueId FROM"
            + " (SELECT user_id FROM table_change WHERE type = ? AND id = ? UNION SELECT user_id FROM table_comment WHERE type = ? AND id = ?) p"
            + " WHERE p.user_id IS NOT NULL", NodeInfo2.typeName((short) 12), pType, pId, pType, pId);
        return lXml == null ? "<objects>\n</objects>\n" : lXml;
    }

    /** the ids of the users copied on the emails of a campaign session, as <list><object id/></list> */
    public String getSessionCcUserIds(String pSessionId)
    {
        return objectList("SELECT user_id AS id FROM table_sess_ccemails WHERE campaign_session_id = ? AND user_id IS NOT NULL", pSessionId);
    }

    /** the ids of the users copied on the emails of a defect, as <list><object id/></list> */
    public String getDefectCcUserIds(String pDefectId)
    {
        return objectList("SELECT user_id AS id FROM table_def_int_ccemails WHERE defect_id = ? AND user_id IS NOT NULL", pDefectId);
    }

    private static final String TEST_BY_ID = " FROM table_test WHERE test_id = ?";

    /** the author (user id) of a test */
    public String getTestAuthorId(String pTestId)
    {
        return textValue("SELECT author_id" + TEST_BY_ID, pTestId);
    }

    public String getTestOwnerId(String pTestId)
    {
        return getTestAuthorId(pTestId);
    }

    /** the developer (user id) of a test, "" when none */
    public String getTestDeveloperId(String pTestId)
    {
        return textValue("SELECT developer_id" + TEST_BY_ID, pTestId);
    }

    public String getTestAssigneeId(String pTestId)
    {
        return getTestDeveloperId(pTestId);
    }

    /** the tester (user id) of an exploratory session */
    public String getExplorationTester(String pExplId)
    {
        return textValue("SELECT tester_id FROM table_expl WHERE expl_id = ?", pExplId);
    }

    /** the tester id of an exploratory session, "-1" when none */
    public String getExplorationTesterId(String pExplId)
    {
        String lId = getExplorationTester(pExplId);
        return lId.length() == 0 ? "-1" : lId;
    }

    /** the users of a sprint as <sprint><user id name availability/></sprint> */
    public String getSprintUsers(String pSprintId)
    {
        String lXml = queryXml("sprint", "user", "SELECT d.user_id AS id, u.user_name AS name,"
            + " CAST(ROUND(COALESCE(d.availability, 100)) AS SIGNED) AS availability FROM table_sprint_developer d"
            + " LEFT JOIN table_user u ON u.user_id = d.user_id WHERE d.sprint_id = ? ORDER BY u.user_name", pSprintId);
        return lXml == null ? "<sprint>\n</sprint>\n" : lXml;
    }

    /** the users of a link table (pTable, item column pColumn) as <pRoot><user id name email/></pRoot> */
    private static String linkedUsers(String pRoot, String pTable, String pColumn, String pId)
    {
        String lXml = queryXml(pRoot, "user", "SELECT l.user_id AS id, u.user_name AS name, u.user_email AS email FROM " + identifier(pTable) + " l"
            + " LEFT JOIN table_user u ON u.user_id = l.user_id WHERE l." + identifier(pColumn) + " = ? ORDER BY u.user_name", pId);
        return lXml == null ? "<" + pRoot + ">\n</" + pRoot + ">\n" : lXml;
    }

    /** the managers of a project */
    public String getProjectManagers(String pProjectId)
    {
        return linkedUsers("managers", "table_project_manager", "project_id", pProjectId);
    }

    /** the users copied on the emails of a defect */
    public String getDefectCcEmails(String pDefectId)
    {
        return linkedUsers("ccemails", "table_def_int_ccemails", "defect_id", pDefectId);
    }

    /** the users copied on the emails of a campaign session */
    public String getSessionCcEmails(String pSessionId)
    {
        return linkedUsers("ccemails", "table_sess_ccemails", "campaign_session_id", pSessionId);
    }

    /** the same as <list><user id name email/></list>, the shape the REST answer is read in (list/user) */
    public String getSessionCcEmailsXml(String pSessionId)
    {
        return linkedUsers("list", "table_sess_ccemails", "campaign_session_id", pSessionId);
    }

    /** the launcher of a category (the third part of an agent entry) */
    public String getLanguageName(String pCategoryId)
    {
        return getAlias(pCategoryId);
    }

    /** the message xml (<message>...</message>) stored for a testcase execution */
    public String getExecutionMessages(String pExecutionId)
    {
        String lXml = queryString("SELECT testcase_exec_message FROM table_exec WHERE testcase_exec_id = ?", pExecutionId);
        return lXml == null || lXml.trim().length() == 0 ? "<message></message>" : lXml;
    }

    // ----- user groups, profiles and rights -----

    private static final String ROLE_PROFILE = " FROM table_user_role r, table_userprofile p"
        + " WHERE p.userprofile_id = r.userprofile_id AND r.user_id = ? AND r.usergroup_id = ?";

    /** the groups (teams) the user is member of, as <list><object id=".." name=".."/></list> */
    public String getUserGroupsXml(String pUserId)
    {
        return objectList("SELECT DISTINCT g.usergroup_id AS id, g.usergroup_name AS name FROM table_user_role r, table_usergroup g"
            + " WHERE g.usergroup_id = r.usergroup_id AND r.user_id = ? ORDER BY g.usergroup_id", pUserId);
    }

    public String selectUserGroups(String pUserId)
    {
        return getUserGroupsXml(pUserId);
    }

    /** the groups of the signing user (their names go into the signature) */
    public String getUsers(String pUserId)
    {
        return getUserGroupsXml(pUserId);
    }

    /** the ids of the groups the user is member of, as Integers */
    public Vector getUserTeamIds(String pUserId)
    {
        return intColumn("SELECT DISTINCT usergroup_id FROM table_user_role WHERE user_id = ? ORDER BY usergroup_id", pUserId);
    }

    /** the members of a group as <list><object userId=".." profileId=".."/></list> */
    public String getMembers(String pUserGroupId)
    {
        return objectList("SELECT user_id AS userId, userprofile_id AS profileId FROM table_user_role WHERE usergroup_id = ? ORDER BY user_id", pUserGroupId);
    }

    /** the id of the user's profile on the group, "" when the user has no role there */
    public String getUserProfileId(String pUserId, String pUserGroupId)
    {
        return textValue("SELECT r.userprofile_id" + ROLE_PROFILE, pUserId, pUserGroupId);
    }

    public String getProfileId(String pUserId, String pUserGroupId)
    {
        return getUserProfileId(pUserId, pUserGroupId);
    }

    /** the name of the user's profile on the group, "" when the user has no role there */
    public String getUserProfileName(String pUserId, String pUserGroupId)
    {
        return textValue("SELECT p.userprofile_name" + ROLE_PROFILE, pUserId, pUserGroupId);
    }

    public String getUserProfile(String pUserId, String pUserGroupId)
    {
        return getUserProfileName(pUserId, pUserGroupId);
    }

    public String selectUserRights(String pUserId, String pUserGroupId)
    {
        return getUserProfileName(pUserId, pUserGroupId);
    }

    /** the encoded rights (AccessRightsEncoder form) of the user's profile on the group */
    public String getUserProfileRights(String pUserId, String pUserGroupId)
    {
        return textValue("SELECT p.rights" + ROLE_PROFILE, pUserId, pUserGroupId);
    }

    public String getEncodedRights(String pUserId, String pUserGroupId)
    {
        return getUserProfileRights(pUserId, pUserGroupId);
    }

    public String selectUserKey(String pUserId, String pUserGroupId)
    {
        return getUserProfileRights(pUserId, pUserGroupId);
    }

    /** the encoded rights of a profile */
    public String getProfileRightsRaw(String pProfileId)
    {
        return textValue("SELECT rights FROM table_userprofile WHERE userprofile_id = ?", pProfileId);
    }

    // ----- access rights: what groups may see -----

    /**
     * The ids granted in a group-to-item table (e.g. table_usergroup_company, company_id) to the
     * groups given, as <list><object id=".."/></list>.
     */
    private static String groupAccess(String pTable, String pColumn, Vector pUserGroupIds)
    {
        if (pUserGroupIds == null || pUserGroupIds.isEmpty()) {
            return "<list>\n</list>\n";
        }
        return objectList("SELECT DISTINCT " + identifier(pColumn) + " AS id FROM " + identifier(pTable)
            + " WHERE usergroup_id IN (" + inClause(pUserGroupIds.size()) + ") ORDER BY 1", inValues(pUserGroupIds));
    }

    /** the same for all the groups the user is member of; pExtra narrows the rows (bound pExtraValue) */
    private static String userAccess(String pTable, String pColumn, String pUserId, String pExtra, Object pExtraValue)
    {
        String lQuery = "SELECT DISTINCT a." + identifier(pColumn) + " AS id FROM " + identifier(pTable) + " a, table_user_role r"
            + " WHERE a.usergroup_id = r.usergroup_id AND r.user_id = ?";
        if (pExtra == null) {
            return objectList(lQuery + " ORDER BY 1", pUserId);
        }
        return objectList(lQuery + " AND a." + identifier(pExtra) + " = ? ORDER BY 1", pUserId, pExtraValue);
    }

    public String getCompanyAccessXml(Vector pUserGroupIds)
    {
        return groupAccess("table_usergroup_company", "company_id", pUserGroupIds);
    }

    public String getCompanyAccessXmlForUser(String pUserId)
    {
        return userAccess("table_usergroup_company", "company_id", pUserId, null, null);
    }

    public String getCategoryAccessXml(Vector pUserGroupIds)
    {
        return groupAccess("table_usergroup_category", "category_id", pUserGroupIds);
    }

    public String getCategoryAccessXmlForUser(String pUserId)
    {
        return userAccess("table_usergroup_category", "category_id", pUserId, null, null);
    }

    public String getFolderAccessXml(Vector pUserGroupIds)
    {
        return groupAccess("table_usergroup_folder", "folder_id", pUserGroupIds);
    }

    /** the folders the user's groups may read */
    public String getFolderAccessXmlForUser(String pUserId)
    {
        return userAccess("table_usergroup_folder", "folder_id", pUserId, null, null);
    }

    public String getFolderAccessXml(String pUserId)
    {
        return getFolderAccessXmlForUser(pUserId);
    }

    /** the external requirement folders of connector pNb the user's groups may see */
    public String getRequirementFolderXmlForUser(int pNb, String pUserId)
    {
        return userAccess("table_usergroup_req_folder", "folder_id", pUserId, "conn_index", Integer.valueOf(pNb));
    }

    /** the external defect folders of connector pNb the user's groups may see */
    public String getDefectFolderXmlForUser(int pNb, String pUserId)
    {
        return userAccess("table_usergroup_def_folder", "folder_id", pUserId, "conn_index", Integer.valueOf(pNb));
    }

    /** the folder the user belongs to (read access to it is always granted) */
    public String getFolderOwnerId(String pUserId)
    {
        return textValue("SELECT folder_id" + USER_BY_ID, pUserId);
    }

    /** the groups having access to an item, as <list><object id=".." name=".."/></list> */
    private static String groupsOf(String pTable, String pColumn, String pId)
    {
        return objectList("SELECT DISTINCT g.usergroup_id AS id, g.usergroup_name AS name FROM " + identifier(pTable) + " a, table_usergroup g"
            + " WHERE g.usergroup_id = a.usergroup_id AND a." + identifier(pColumn) + " = ? ORDER BY g.usergroup_id", pId);
    }

    public String getCompanyUserGroups(String pCompanyId)
    {
        return groupsOf("table_usergroup_company", "company_id", pCompanyId);
    }

    public String getCategoryUserGroups(String pCategoryId)
    {
        return groupsOf("table_usergroup_category", "category_id", pCategoryId);
    }

    public String getFolderUserGroups(String pFolderId)
    {
        return groupsOf("table_usergroup_folder", "folder_id", pFolderId);
    }

    /** the items one group may access, as <list><object id=".."/></list> */
    private static String accessOfGroup(String pTable, String pColumn, String pUserGroupId)
    {
        return objectList("SELECT " + identifier(pColumn) + " AS id FROM " + identifier(pTable) + " WHERE usergroup_id = ? ORDER BY 1", pUserGroupId);
    }

    /** the folders a group may read (the access rights tab of a group) */
    public String getUserAccessRights(String pUserGroupId)
    {
        return accessOfGroup("table_usergroup_folder", "folder_id", pUserGroupId);
    }

    /** the companies a group may access */
    public String getProjectAccessRights(String pUserGroupId)
    {
        return accessOfGroup("table_usergroup_company", "company_id", pUserGroupId);
    }

    /** the categories a group may access */
    public String getRequirementAccessRights(String pUserGroupId)
    {
        return accessOfGroup("table_usergroup_category", "category_id", pUserGroupId);
    }

    /** the root group reaches every folder */
    public String getRootUserAccessRights()
    {
        return objectList("SELECT folder_id AS id FROM table_folder ORDER BY folder_id");
    }

    public String getRootProjectAccessRights()
    {
        return objectList("SELECT company_id AS id FROM table_company ORDER BY company_id");
    }

    public String getRootRequirementAccessRights()
    {
        return objectList("SELECT category_id AS id FROM table_category ORDER BY category_id");
    }

    /** the company a folder belongs to, as <list><object id=".."/></list> (read as object/@id) */
    public String getNodeCompanyXml(String pFolderId)
    {
        String lXml = queryXml(null, "object", "SELECT company_id AS id FROM table_folder WHERE folder_id = ?", pFolderId);
        return lXml == null || lXml.length() == 0 ? "<object/>" : lXml;
    }

    /** the first top folder (under the companies root folder 2) of a company, "" when none */
    public String getFolderCompanyName(String pCompanyId)
    {
        return textValue("SELECT MIN(folder_id) FROM table_folder WHERE company_id = ? AND folder_id_2 = 2", pCompanyId);
    }

    /** "?, ?, ..." for an IN list of pCount values */
    private static String inClause(int pCount)
    {
        StringBuffer lIn = new StringBuffer("?");
        for (int i = 1; i < pCount; i++) {
            lIn.append(", ?");
        }
        return lIn.toString();
    }

    /** the values of a Vector as bind parameters, after the given leading ones */
    private static Object[] inValues(Vector pValues, Object... pLeading)
    {
        Object[] lParams = new Object[pLeading.length + pValues.size()];
        System.arraycopy(pLeading, 0, lParams, 0, pLeading.length);
        for (int i = 0; i < pValues.size(); i++) {
            lParams[pLeading.length + i] = pValues.get(i);
        }
        return lParams;
    }

    /** rows as <list><object .../></list>; an empty list when the query fails */
    private static String objectList(String pQuery, Object... pParams)
    {
        String lXml = queryXml("list", "object", pQuery, pParams);
        return lXml == null ? "<list>\n</list>\n" : lXml;
    }

    /** the first column of each row as Integer */
    private static Vector intColumn(String pQuery, Object... pParams)
    {
        Vector lValues = queryColumn(pQuery, pParams);
        Vector lIds = new Vector();
        for (int i = 0; lValues != null && i < lValues.size(); i++) {
            if (lValues.get(i) != null) {
                lIds.add(Integer.valueOf((String) lValues.get(i)));
            }
        }
        return lIds;
    }

    /** the first column (an int id) of each row mapped to the second as text */
    private static Hashtable intKeyTable(String pQuery, Object... pParams)
    {
        Hashtable lPairs = queryPairs(pQuery, pParams);
        Hashtable lTable = new Hashtable();
        if (lPairs != null) {
            for (Object lKey : lPairs.keySet()) {
                lTable.put(Integer.valueOf((String) lKey), lPairs.get(lKey));
            }
        }
        return lTable;
    }

    // ----- users: login and account -----

    private static final String USER_BY_NAME = " FROM table_user WHERE user_name = ?";
    private static final String USER_BY_ID = " FROM table_user WHERE user_id = ?";

    /** the id of the user with this login name, "" when there is none */
    public String getUserId(String pUserName)
    {
        return textValue("SELECT user_id" + USER_BY_NAME, pUserName);
    }

    public String getUserIdByName(String pUserName)
    {
        return getUserId(pUserName);
    }

    public String getUserIdFromName(String pUserName)
    {
        return getUserId(pUserName);
    }

    public String getUserIdFromUsername(String pUserName)
    {
        return getUserId(pUserName);
    }

    /** the name of the user when the account is enabled, "" otherwise */
    public String getEnabledUserName(String pUserId)
    {
        return textValue("SELECT user_name" + USER_BY_ID + " AND user_enabled = 1", pUserId);
    }

    /** "1" when the account is enabled, "" otherwise */
    public String getUserStatus(String pUserId)
    {
        return textValue("SELECT user_enabled" + USER_BY_ID + " AND user_enabled = 1", pUserId);
    }

    public String getUserEnabledStatus(String pUserId)
    {
        return getUserStatus(pUserId);
    }

    /** how the user authenticates: "0" integrated, "1" LDAP */
    public String getAuthType(String pUserId)
    {
        return textValue("SELECT COALESCE(ldap, 0)" + USER_BY_ID, pUserId);
    }

    /** the LDAP distinguished name of the user */
    public String getLdapDn(String pUserId)
    {
        return textValue("SELECT ldap_dn" + USER_BY_ID, pUserId);
    }

    /** when the user's password was last changed, "" when unknown */
    public String getPasswordDate(String pUserId)
    {
        return textValue("SELECT password_date" + USER_BY_ID, pUserId);
    }

    /** the encoded password (PasswordEncoder form) of the user with this login name */
    public String getEncodedPassword(String pUserName)
    {
        return textValue("SELECT user_password" + USER_BY_NAME, pUserName);
    }

    public String getStoredPassword(String pUserName)
    {
        return getEncodedPassword(pUserName);
    }

    public String getEncryptedPassword(String pUserName)
    {
        return getEncodedPassword(pUserName);
    }

    /** the encoded password of an integrated account; null for an LDAP account or an unknown user */
    public String getUserPassword(String pUserName)
    {
        return queryString("SELECT user_password" + USER_BY_NAME + " AND COALESCE(ldap, 0) = 0", pUserName);
    }

    public String getUserEmail(String pUserId)
    {
        return textValue("SELECT user_email" + USER_BY_ID, pUserId);
    }

    public String getUserName(String pUserId)
    {
        return textValue("SELECT user_name" + USER_BY_ID, pUserId);
    }

    public String getUserTitleId(String pUserId)
    {
        return textValue("SELECT title_id" + USER_BY_ID, pUserId);
    }

    /** the locale (e.g. en_US) of the user with this login name; null when none is set */
    public String getUserLanguage(String pUserName)
    {
        return queryString("SELECT user_local" + USER_BY_NAME + " AND user_local <> ''", pUserName);
    }

    /** the locale of the user; null when none is set */
    public String getPreferredLocale(String pUserId)
    {
        return queryString("SELECT user_local" + USER_BY_ID + " AND user_local <> ''", pUserId);
    }

    /** the locale of the user, en_US (the login's default) when none is set */
    public String getUserLocale(String pUserId)
    {
        String lLocale = getPreferredLocale(pUserId);
        return lLocale == null ? "en_US" : lLocale;
    }

    /** the stored preferences text of the user; null when the user is unknown */
    public String getUserPreferences(String pUserId)
    {
        return queryString("SELECT preferences" + USER_BY_ID, pUserId);
    }

    public String getPreferences(String pUserId)
    {
        return getUserPreferences(pUserId);
    }

    public String getUserPreferencesContent(String pUserId)
    {
        return getUserPreferences(pUserId);
    }

    /**
     * Nothing is cached for a user: every user read goes to the database, so there is nothing to
     * reload before the password is checked again.
     */
    public void reloadUserData(String pUserName)
    {
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "user data of " + pUserName + " is read from the database on each call");
    }

    // ----- users: counts (community limits) -----

    /** the number of enabled accounts */
    public int getEnabledUserCount()
    {
        return queryCount("SELECT COUNT(*) FROM table_user WHERE user_enabled = 1");
    }

    /** "ne" of the licence check: the enabled accounts */
    public int getNamedUserCount()
    {
        return getEnabledUserCount();
    }

    public long getNamedUsers()
    {
        return getEnabledUserCount();
    }

    /** "nu" of the licence check (at most 10 users): every account, enabled or not */
    public int getConcurrentUserCount()
    {
        return queryCount("SELECT COUNT(*) FROM table_user");
    }

    /** "nt" of the licence check (at most 100 tests): the number of tests */
    public int getTotalUserCount()
    {
        return queryCount("SELECT COUNT(*) FROM table_test");
    }

    // ===== area: agents_schedules =====

    /**
     * The attribute values of the tests of a schedule's campaign, with the values the schedule
     * overloads in place of the tests' own (what ScheduleItemTabs overlays): the copy of a schedule.
     */
    public String getScheduleAttributesXml(String pScheduleId)
    {
        return kindUnionXml(ATTRIBUTE_KINDS, "SELECT 'attribute' AS type, '#k#' AS typeAttr, a.attr_#k#_id AS id, v.test_id AS testId,"
            + " a.attr_#k#_name AS name, COALESCE(o.value, v.test_attr_#k#_value) AS value, #nv# AS normalValues" + ATTRIBUTE_TEST
            + " FROM table_sch sch, table_test_camp tc, table_attr_#k# a, table_test_attr_#k# v LEFT JOIN table_sch_attr_#k# o"
            + " ON o.schedule_id = ? AND o.test_id = v.test_id AND o.attr_#k#_id = v.attr_#k#_id"
            + " WHERE v.test_id = tc.test_id AND a.attr_#k#_id = v.attr_#k#_id AND tc.campaign_id = sch.campaign_id AND sch.schedule_id = ?",
            " ORDER BY testId, name", NodeInfo2.typeName((short) 6), pScheduleId, pScheduleId);
    }

    /** the parameter values set on a schedule (the copy of a schedule ticks them in the full list) */
    public String getParamsXml(String pScheduleId)
    {
        return getParamValuesXml(pScheduleId);
    }

    /** the custom field values of a specification's current content, as a <list> node */
    public org.w3c.dom.Node getSpecificationAttributes(String pSpecificationId)
    {
        return firstNode(getCustomFields("5", pSpecificationId, null));
    }

    /** the cursor a progress chart passes (a timestamp in ms); 0 when it is not a number */
    private static Long cursorValue(String pCursor)
    {
        try {
            return Long.valueOf(pCursor.trim());
        } catch (Exception e) {
            return Long.valueOf(0);
        }
    }

    /** the testcase results of a session on an agent instance (all categories) newer than the cursor */
    public ItemBatch getItemBatchByAgent(String pSessionId, String pAgentId, String pInstanceIndex, String pCursor)
    {
        return resultBatch("SELECT e.timestamp, e.testcase_exec_result FROM table_exec e WHERE e.instance_id IN (SELECT n.instance_id"
            + CATEGORY_INSTANCE + ") AND e.timestamp > ? ORDER BY e.timestamp", pSessionId, pAgentId, pInstanceIndex, cursorValue(pCursor));
    }

    /** the test statuses of a session on an agent instance (all categories) newer than the cursor */
    public ItemBatch getItemBatchByAgentSince(String pSessionId, String pAgentId, String pInstanceIndex, String pCursor)
    {
        return resultBatch("SELECT e.timestamp, e.test_exec_result FROM table_test_exec e WHERE e.instance_id IN (SELECT n.instance_id"
            + CATEGORY_INSTANCE + ") AND e.timestamp > ? ORDER BY e.timestamp", pSessionId, pAgentId, pInstanceIndex, cursorValue(pCursor));
    }

    /** the attachments a folder inherits from the folders above it */
    public String getPluginsXml(String pFolderId)
    {
        return folderChainAttachments(textValue("SELECT folder_id_2 FROM table_folder WHERE folder_id = ?", pFolderId));
    }

    /*
     * Stored filters (table_filter_test, table_filter_req, table_filter_tree by tree type) and
     * searches (table_search by node type), as <list><object type="filter" id description>data</object></list>.
     */

    private static String filterList(String pQuery, Object... pParams)
    {
        String lXml = queryXml("list", "object", pQuery, pParams);
        return lXml == null ? "<list></list>" : lXml;
    }

    /** the test filters */
    public String getFilters()
    {
        return filterList("SELECT 'filter' AS type, filter_id AS id, filter_description AS description, filter_description AS name,"
            + " filter_data AS cdata FROM table_filter_test ORDER BY filter_description");
    }

    /** the test filters (their names are checked against a new one) */
    public String getFiltersXml()
    {
        return getFilters();
    }

    /** the requirement filters */
    public String selectFilters()
    {
        return filterList("SELECT 'filter' AS type, filter_id AS id, filter_description AS description, filter_description AS name,"
            + " filter_data AS cdata FROM table_filter_req ORDER BY filter_description");
    }

    /** the tree filters of a tree type */
    public String getFilters(String pTreeType)
    {
        return filterList("SELECT 'filter' AS type, filter_id AS id, filter_description AS description, filter_description AS name,"
            + " filter_data AS cdata FROM table_filter_tree WHERE tree_type = ? ORDER BY filter_description", pTreeType);
    }

    /** the content of a tree filter */
    public String readFilterData(String pTreeFilterId)
    {
        return textValue("SELECT filter_data FROM table_filter_tree WHERE filter_id = ?", pTreeFilterId);
    }

    /** the saved searches of a node type */
    public String getSearchFilters(String pType)
    {
        return filterList("SELECT 'search' AS type, search_id AS id, search_name AS description, search_name AS name, search_data AS cdata"
            + " FROM table_search WHERE type = ? ORDER BY search_name", pType);
    }

    /** the names of the saved searches (a new one must not take one of them) */
    public String getOptionNames(String pTitle)
    {
        return objectList("SELECT search_id AS id, search_name AS name FROM table_search ORDER BY search_name");
    }

    /** the custom fields of a node type, offered as criteria by the search panels */
    public String getLayoutXml(short pSourceType, boolean pReusable, int pFrom, int pCount)
    {
        return customFieldsXml(Short.valueOf(pSourceType));
    }

    public String getConfigXml(short pSourceType, boolean pReusable, int pFrom, int pCount)
    {
        return customFieldsXml(Short.valueOf(pSourceType));
    }

    /* scanning jobs (table_scanning_job), read by the REST server as <status>..</status> and <output>..</output> */

    public String getScanningJobStatus(String pScanningJobId)
    {
        return "<status>" + textValue("SELECT scanning_job_status FROM table_scanning_job WHERE scanning_job_id = ?", pScanningJobId) + "</status>";
    }

    public String getScanningJobOutput(String pScanningJobId)
    {
        return "<output><![CDATA[" + CTextUtils.escapeStringForCDATA(textValue("SELECT scanning_job_output FROM table_scanning_job WHERE scanning_job_id = ?",
            pScanningJobId)) + "]]></output>";
    }

    /* channels and their pages */

    /** a channel as <channel id name>description</channel>; "" when there is none (no root node) */
    public String getChannelXml(String pChannelId)
    {
        String lXml = queryXml(null, "channel", "SELECT channel_id AS id, channel_name AS name, channel_description AS cdata FROM table_channel"
            + " WHERE channel_id = ?", pChannelId);
        return lXml == null ? "" : lXml;
    }

    /** the pages of a channel in their order */
    public String getChannelPagesXml(String pChannelId)
    {
        return objectList("SELECT p.page_id AS id, p.page_name AS name, p.path, cp.page_index AS `index` FROM table_channel_page cp, table_page p"
            + " WHERE p.page_id = cp.page_id AND cp.channel_id = ? ORDER BY cp.page_index", pChannelId);
    }

    /*
     * Custom field form items for the creation forms: one <formItem> per custom field of a node
     * type, id 1000 + n, sourceId the field's id (ErrorHandler2.sendFormValues stores the values by
     * sourceId and type), position for sortFormItemsByPosition, value the field's value on the
     * item content pSourceId (-1 for a new item: the default value).
     */

    private static final String[] CUSTOM_FIELD_ITEM_TYPES = {"integer", "string", "boolean", "html", "string_choice"};

    private static String customFieldFormItems(short pSourceType, int pSourceId, boolean pEditable)
    {
        StringBuffer lXml = new StringBuffer();
        int lItemId = 1000;
        for (int k = 0; k < CUSTOM_FIELD_KINDS.length; k++) {
            String lKind = CUSTOM_FIELD_KINDS[k];
            String lMandatory = lKind.equals("boolean") || lKind.equals("choice") ? "0" : "f.cust_" + lKind + "_mandatory";
            String lChoices = lKind.equals("choice") ? "f.cust_choice_possible_values" : "NULL";
            Vector lRows = queryRows("SELECT f.cust_" + lKind + "_id, f.cust_" + lKind + "_name, COALESCE(v.value, f.cust_" + lKind + "_default_value),"
                + " " + lMandatory + ", f.position, " + lChoices + " FROM table_cust_" + lKind + " f LEFT JOIN table_cust_" + lKind + "_value v"
                + " ON v.cust_" + lKind + "_id = f.cust_" + lKind + "_id AND v.source_id = ? WHERE f.cust_" + lKind + "_source_type = ?"
                + " ORDER BY f.position", Integer.valueOf(pSourceId), Short.valueOf(pSourceType));
            for (int i = 0; lRows != null && i < lRows.size(); i++) {
                Vector lRow = (Vector) lRows.get(i);
                String lValue = lRow.get(2) == null ? "" : (String) lRow.get(2);
                lXml.append("<formItem type=\"" + CUSTOM_FIELD_ITEM_TYPES[k] + "\" id=\"" + (lItemId++) + "\" name=\""
                    + CTextUtils.escapeAttributeString((String) lRow.get(1)) + "\" readOnly=\"" + !pEditable + "\" mandatory=\"" + "1".equals(lRow.get(3))
                    + "\" sourceId=\"" + lRow.get(0) + "\" position=\"" + (lRow.get(4) == null ? "0" : lRow.get(4)) + "\"");
                if (lKind.equals("html")) {
                    lXml.append(" mode=\"" + (pEditable ? "edit" : "view") + "\"><![CDATA[" + CTextUtils.escapeStringForCDATA(lValue) + "]]></formItem>");
                    continue;
                }
                lXml.append(" value=\"" + CTextUtils.escapeAttributeString(lValue) + "\">");
                String[] lChoiceValues = lRow.get(5) == null ? new String[0] : ((String) lRow.get(5)).split(";");
                for (int c = 0; c < lChoiceValues.length; c++) {
                    if (lChoiceValues[c].length() > 0) {
                        lXml.append("<choice value=\"" + CTextUtils.escapeAttributeString(lChoiceValues[c]) + "\"/>");
                    }
                }
                lXml.append("</formItem>");
            }
        }
        return lXml.toString();
    }

    /** the custom field items of a creation form (pSourceId -1: a new item, with the default values) */
    public String getCustomFieldFormItems(short pSourceType, boolean pReusable, int pSourceId, int pUnused, boolean pEditable)
    {
        return customFieldFormItems(pSourceType, pSourceId, pEditable);
    }

    /** the custom fields of a node type (name -> id, name -> type for the importers) */
    public String getCustomFieldsXml(short pSourceType, boolean pReusable, int pFrom, int pCount)
    {
        return customFieldsXml(Short.valueOf(pSourceType));
    }

    public String getCustomFields(short pSourceType, boolean pReusable, int pFrom, int pCount)
    {
        return customFieldsXml(Short.valueOf(pSourceType));
    }

    /** the positions taken by the custom fields of a node type, comma separated */
    public String getCustomFieldPositions(short pSourceType)
    {
        StringBuffer lPositions = new StringBuffer();
        for (int k = 0; k < CUSTOM_FIELD_KINDS.length; k++) {
            Vector lValues = queryColumn("SELECT position FROM table_cust_" + CUSTOM_FIELD_KINDS[k] + " WHERE cust_" + CUSTOM_FIELD_KINDS[k]
                + "_source_type = ? AND position IS NOT NULL", Short.valueOf(pSourceType));
            for (int i = 0; lValues != null && i < lValues.size(); i++) {
                lPositions.append(lPositions.length() == 0 ? "" : ",").append(lValues.get(i));
            }
        }
        return lPositions.toString();
    }

    /** the kind (table suffix) of a custom field type number or name (1 string, 2 integer, 3 boolean, 4 html, 5 choice) */
    private static String customFieldKind(String pType)
    {
        if (pType.equals("1") || pType.equalsIgnoreCase("string")) return "string";
        if (pType.equals("2") || pType.equalsIgnoreCase("integer")) return "integer";
        if (pType.equals("3") || pType.equalsIgnoreCase("boolean")) return "boolean";
        if (pType.equals("4") || pType.equalsIgnoreCase("html")) return "html";
        if (pType.equals("5") || pType.equalsIgnoreCase("choice") || pType.equalsIgnoreCase("string_choice")) return "choice";
        return null;
    }

    /** one custom field: <list><object id name type position mandatory possibleValues defaultValue multipleChoices/></list> */
    private static String customFieldXml(String pKind, String pFieldId)
    {
        if (pKind == null) {
            return "<list></list>";
        }
        String lPrefix = "cust_" + pKind;
        String lMandatory = pKind.equals("boolean") || pKind.equals("choice") ? "0" : lPrefix + "_mandatory";
        String lChoices = pKind.equals("choice") ? ", cust_choice_possible_values AS possibleValues, cust_choice_multiple_choices AS multipleChoices" : "";
        return objectList("SELECT " + lPrefix + "_id AS id, " + lPrefix + "_name AS name, '" + pKind + "' AS type, position, " + lMandatory
            + " AS mandatory, " + lPrefix + "_default_value AS defaultValue, " + lPrefix + "_source_type AS sourceType" + lChoices
            + " FROM table_" + lPrefix + " WHERE " + lPrefix + "_id = ?", pFieldId);
    }

    /** one custom field of a type number (the custom field editor) */
    public String getCustomFieldXml(String pFieldId, short pType)
    {
        return customFieldXml(customFieldKind("" + pType), pFieldId);
    }

    /** one custom field of a type name (the REST server) */
    public String getCustomFieldXml(short pSourceType, String pType, String pFieldId, boolean pReusable, int pFrom, int pCount, CLocalization pLocalization)
    {
        return customFieldXml(customFieldKind(pType), pFieldId);
    }

    /**
     * The custom field values of an item: its latest content row for requirements (4),
     * specifications (5), tests (6), testcases (7) and suts (11), whose values hang on their
     * content, else the item itself.
     */
    public String getCustomFields(String pSourceType, String pItemId, CLocalization pLocalization)
    {
        String lSourceId = pItemId;
        if (pSourceType.equals("6")) {
            lSourceId = getTestDataIdsByTag(pItemId);
        } else if (pSourceType.equals("7")) {
            lSourceId = getTestcaseDataIdsByTag(pItemId);
        } else if (pSourceType.equals("11")) {
            lSourceId = getCurrentSutDataId(pItemId);
        } else if (pSourceType.equals("5")) {
            lSourceId = getCurrentSpecificationDataId(pItemId);
        } else if (pSourceType.equals("4")) {
            lSourceId = getRequirementLastContentId(pItemId);
        }
        StringBuffer lXml = new StringBuffer("<list>");
        for (int k = 0; k < CUSTOM_FIELD_KINDS.length; k++) {
            String lPrefix = "cust_" + CUSTOM_FIELD_KINDS[k];
            String lRows = queryXml(null, "object", "SELECT f." + lPrefix + "_id AS id, f." + lPrefix + "_name AS name, '" + CUSTOM_FIELD_KINDS[k]
                + "' AS type, f.position, v.value FROM table_" + lPrefix + " f, table_" + lPrefix + "_value v WHERE v." + lPrefix + "_id = f." + lPrefix
                + "_id AND f." + lPrefix + "_source_type = ? AND v.source_id = ? ORDER BY f.position", pSourceType, lSourceId);
            lXml.append(lRows == null ? "" : lRows);
        }
        return lXml.append("</list>").toString();
    }

    /* the formatted (html) custom field texts, for the patches that scan them (see revisedTexts) */

    public String getFormattedCustomFieldDefaultValues()
    {
        return plainTexts("table_cust_html", "cust_html_id", "cust_html_default_value");
    }

    public String formattedCustomFieldDefaultValuesXml()
    {
        return getFormattedCustomFieldDefaultValues();
    }

    public String getCustomFieldDefaultValues()
    {
        return getFormattedCustomFieldDefaultValues();
    }

    /** every stored html custom field value, data_id the content it belongs to */
    public String getFormattedCustomFieldValues()
    {
        return queryXml("list", "object", "SELECT cust_html_id AS id, source_id AS data_id, 0 AS revision, value AS cdata FROM table_cust_html_value"
            + " ORDER BY cust_html_id, source_id");
    }

    public String formattedCustomFieldValuesXml()
    {
        return getFormattedCustomFieldValues();
    }

    public String getCustomFieldValues()
    {
        return getFormattedCustomFieldValues();
    }

    /*
     * Launcher configurations (table_conf, per launcher jar) and the configurations a session or
     * schedule runs with per category (table_sess_conf, table_sch_conf), as
     * <list><configuration id name categoryId>content</configuration>...</list>.
     */

    private static final String CONFIGURATIONS = "SELECT c.conf_id AS id, c.conf_name AS name, c.jar_name AS jarName, c.conf_data AS cdata FROM table_conf c";

    private static String configurationList(String pQuery, Object... pParams)
    {
        String lXml = queryXml("list", "configuration", pQuery, pParams);
        return lXml == null ? "<list></list>" : lXml;
    }

    /** all configurations */
    public String getConfigurationsXml()
    {
        return configurationList(CONFIGURATIONS + " ORDER BY c.conf_name");
    }

    /** the configurations of one launcher jar */
    public String getConfigurationsXml(String pJarName)
    {
        return configurationList(CONFIGURATIONS + " WHERE c.jar_name = ? ORDER BY c.conf_name", pJarName);
    }

    /** the categories (launchers) of tests, as <list><object id name jarName/></list> */
    public String getConfigurationsXml(Vector pTestIds)
    {
        if (pTestIds == null || pTestIds.isEmpty()) {
            return "<list></list>";
        }
        return objectList("SELECT DISTINCT c.category_id AS id, c.category_name AS name, COALESCE(c.category_jarName, '') AS jarName"
            + " FROM table_test t, table_folder f, table_category c WHERE f.folder_id = t.folder_id AND c.category_id = f.category_id"
            + " AND t.test_id IN (" + inClause(pTestIds.size()) + ") ORDER BY c.category_name", inValues(pTestIds));
    }

    /** the content of one configuration (the form a launcher reads) */
    public String getConfigurationXml(String pConfigurationId)
    {
        return textValue("SELECT conf_data FROM table_conf WHERE conf_id = ?", pConfigurationId);
    }

    /** the content of a launcher jar's configuration by name (the sub-agent instanciating a launcher) */
    public String getConfiguration(String pJarName, String pConfigurationName)
    {
        return textValue("SELECT conf_data FROM table_conf WHERE jar_name = ? AND conf_name = ? ORDER BY conf_id", pJarName, pConfigurationName);
    }

    /** the configurations a schedule runs with, one per category */
    public String getConfigurationListXml(String pScheduleId)
    {
        return configurationList("SELECT c.conf_id AS id, c.conf_name AS name, s.category_id AS categoryId, k.category_name AS categoryName, c.jar_name AS jarName, c.conf_data AS cdata"
            + " FROM table_sch_conf s, table_conf c, table_category k WHERE c.conf_id = s.conf_id AND k.category_id = s.category_id AND s.schedule_id = ? ORDER BY s.category_id", pScheduleId);
    }

    /** the configurations a session runs with, one per category */
    public String getSessionConfigurations(String pSessionId)
    {
        return configurationList("SELECT c.conf_id AS id, c.conf_name AS name, s.category_id AS categoryId, k.category_name AS categoryName, c.jar_name AS jarName, c.conf_data AS cdata_confData"
            + " FROM table_sess_conf s, table_conf c, table_category k WHERE c.conf_id = s.conf_id AND k.category_id = s.category_id AND s.campaign_session_id = ? ORDER BY s.category_id", pSessionId);
    }

    public String getSessionConfigurationsXml(String pSessionId)
    {
        return getSessionConfigurations(pSessionId);
    }

    /** the launcher jar of a category */
    public String getJarName(String pCategoryId)
    {
        return getAlias(pCategoryId);
    }

    /** the launcher jar of a category, as the scan physical tests dialog (RunTestPanel4) reads it */
    public String getLauncherName(String pCategoryId)
    {
        return getJarName(pCategoryId);
    }

    /** the test of a testcase, as <config><object id/></config> */
    public String getTestConfigXml(String pCaseId)
    {
        String lXml = queryXml("config", "object", "SELECT test_id AS id FROM table_case WHERE case_id = ?", pCaseId);
        return lXml == null ? "<config></config>" : lXml;
    }

    /** the defects linked to the executions of tests in sessions, as <list><objectt id/></list> */
    public String getTestCaseConfigurationsXml(Vector pTestIds, Vector pSessionIds)
    {
        if (pTestIds == null || pTestIds.isEmpty() || pSessionIds == null || pSessionIds.isEmpty()) {
            return "<list></list>";
        }
        Vector lIds = new Vector(pTestIds);
        lIds.addAll(pSessionIds);
        String lXml = queryXml("list", "objectt", "SELECT DISTINCT d.defect_id AS id FROM table_test_exec_def d, table_test_exec e"
            + " WHERE e.test_exec_id = d.test_exec_id AND e.test_id IN (" + inClause(pTestIds.size()) + ") AND e.campaign_session_id IN ("
            + inClause(pSessionIds.size()) + ") ORDER BY d.defect_id", inValues(lIds));
        return lXml == null ? "<list></list>" : lXml;
    }

    /** the defects linked to the executions of tests on instances */
    public String getTestInstanceDefects(Vector pTestIds, Vector pInstanceIds)
    {
        if (pTestIds == null || pTestIds.isEmpty() || pInstanceIds == null || pInstanceIds.isEmpty()) {
            return "<list></list>";
        }
        Vector lIds = new Vector(pTestIds);
        lIds.addAll(pInstanceIds);
        return objectList("SELECT DISTINCT d.defect_id AS id FROM table_test_exec_def d, table_test_exec e WHERE e.test_exec_id = d.test_exec_id"
            + " AND e.test_id IN (" + inClause(pTestIds.size()) + ") AND e.instance_id IN (" + inClause(pInstanceIds.size()) + ") ORDER BY d.defect_id",
            inValues(lIds));
    }

    /** the users notified of a schedule's results (its cc emails) */
    public String getOperatorXml(String pScheduleId)
    {
        return linkedUsers("ccemails", "table_sch_ccemails", "schedule_id", pScheduleId);
    }

    /* operating systems and platforms (id -> name tables) */

    public String getOperatingSystems()
    {
        return objectList("SELECT os_id AS id, os_name AS name FROM table_os ORDER BY os_id");
    }

    public String loadOperatingSystems()
    {
        return getOperatingSystems();
    }

    public String getPlatforms()
    {
        return objectList("SELECT platform_id AS id, platform_name AS name FROM table_platform ORDER BY platform_id");
    }

    public String loadPlatforms()
    {
        return getPlatforms();
    }

    /** the SSL cipher of the database connection ("" when it isn't encrypted) */
    public String getSslCipher()
    {
        Vector lRows = queryRows("SHOW SESSION STATUS LIKE 'Ssl_cipher'");
        return lRows == null || lRows.isEmpty() || ((Vector) lRows.get(0)).get(1) == null ? "" : (String) ((Vector) lRows.get(0)).get(1);
    }

    /*
     * Attributes (table_attr_<kind>) and parameters (table_param_<kind>) come in three kinds:
     * boolean, integer, string. Their definitions and values are listed as
     * <list><object type typeAttr id name .../>...</list>, typeAttr the kind: one SELECT per kind
     * (#k# in the template), joined by UNION ALL. Type numbers: 1 string, 2 integer, 3 boolean.
     */

    private static final String[] ATTRIBUTE_KINDS = {"boolean", "integer", "string"};

    /** the kind of a type number, null for another type */
    private static String attributeKind(short pType)
    {
        return pType == 1 ? "string" : pType == 2 ? "integer" : pType == 3 ? "boolean" : null;
    }

    /** one SELECT of pTemplate per kind (#nv# an attribute's normal values: booleans have none), each with pParams */
    private static String kindUnionXml(String[] pKinds, String pTemplate, String pOrder, Object... pParams)
    {
        StringBuffer lQuery = new StringBuffer();
        Object[] lParams = new Object[pParams.length * pKinds.length];
        for (int k = 0; k < pKinds.length; k++) {
            if (k > 0) {
                lQuery.append(" UNION ALL ");
            }
            lQuery.append(pTemplate.replace("#nv#", pKinds[k].equals("boolean") ? "''" : "a.attr_" + pKinds[k] + "_normal_values")
                .replace("#k#", pKinds[k]));
            System.arraycopy(pParams, 0, lParams, k * pParams.length, pParams.length);
        }
        String lXml = queryXml("list", "object", lQuery + pOrder, lParams);
        return lXml == null ? "<list></list>" : lXml;
    }

    private static final String ATTRIBUTE_DEFINITIONS = "SELECT 'attribute' AS type, '#k#' AS typeAttr, a.attr_#k#_id AS id,"
        + " a.attr_#k#_name AS name, a.dynamic, #nv# AS normalValues FROM table_attr_#k# a";

    /** the parameter definitions, each not selected and without a value (as the parameter lists read them before a pick) */
    private static final String PARAM_DEFINITIONS = "SELECT 'param' AS type, '#k#' AS typeAttr, p.param_#k#_id AS id, p.param_#k#_name AS name,"
        + " COALESCE(p.param_#k#_normal_values, '') AS normalValues, COALESCE(p.param_#k#_invalid_values, '') AS invalidValues,"
        + " '0' AS `select`, '' AS value FROM table_param_#k# p";

    /** all attribute definitions */
    public String getAttributes()
    {
        return kindUnionXml(ATTRIBUTE_KINDS, ATTRIBUTE_DEFINITIONS, " ORDER BY name, typeAttr");
    }

    public String getAttributesXml()
    {
        return getAttributes();
    }

    public String getAttributeDefinitions()
    {
        return getAttributes();
    }

    /** the attribute definitions for the importers (name -> id, name -> typeAttr) */
    public String getTestAttributesXml()
    {
        return getAttributes();
    }

    public String getIntegerAttributesXml()
    {
        return getAttributes();
    }

    /** the attribute definitions for the REST server (attribute names are the users' own, not localized) */
    public String getLocalizedAttributes(CLocalization pLocalization)
    {
        return getAttributes();
    }

    /** one attribute definition of a type (1 string, 2 integer, 3 boolean) */
    public String getAttributeXml(String pAttributeId, short pType)
    {
        String lKind = attributeKind(pType);
        if (lKind == null) {
            return "<list></list>";
        }
        return kindUnionXml(new String[] {lKind}, ATTRIBUTE_DEFINITIONS + " WHERE a.attr_#k#_id = ?", "", pAttributeId);
    }

    public String getAttribute(String pAttributeId, short pType, CLocalization pLocalization)
    {
        return getAttributeXml(pAttributeId, pType);
    }

    /** all parameter definitions */
    public String getParams()
    {
        return kindUnionXml(ATTRIBUTE_KINDS, PARAM_DEFINITIONS, " ORDER BY name, typeAttr");
    }

    public String getParamsXml()
    {
        return getParams();
    }

    public String getParameters()
    {
        return getParams();
    }

    public String getParameterDefinitionsXml()
    {
        return getParams();
    }

    public String getParamsTemplateXml()
    {
        return getParams();
    }

    public String getParamTypesXml()
    {
        return getParams();
    }

    public String getTestcaseParamsXml()
    {
        return getParams();
    }

    /** the parameter definitions for the REST server (parameter names are the users' own, not localized) */
    public String getLocalizedParameters(CLocalization pLocalization)
    {
        return getParams();
    }

    /** one parameter definition of a type (1 string, 2 integer, 3 boolean) */
    public String getParamXml(String pParamId, short pType)
    {
        String lKind = attributeKind(pType);
        if (lKind == null) {
            return "<list></list>";
        }
        return kindUnionXml(new String[] {lKind}, PARAM_DEFINITIONS + " WHERE p.param_#k#_id = ?", "", pParamId);
    }

    public String getParameter(String pParamId, short pType, CLocalization pLocalization)
    {
        return getParamXml(pParamId, pType);
    }

    /* attribute values */

    /** a test's attribute values */
    public String getTestAttributes(String pTestId)
    {
        return kindUnionXml(ATTRIBUTE_KINDS, "SELECT 'attribute' AS type, '#k#' AS typeAttr, a.attr_#k#_id AS id, a.attr_#k#_name AS name,"
            + " v.test_attr_#k#_value AS value FROM table_test_attr_#k# v, table_attr_#k# a WHERE a.attr_#k#_id = v.attr_#k#_id AND v.test_id = ?",
            " ORDER BY name, typeAttr", pTestId);
    }

    public String getTestAttributeValues(String pTestId)
    {
        return getTestAttributes(pTestId);
    }

    /** the test of an attribute value v: its name, its path and its unique id (the anchor of the overloading lists) */
    private static final String ATTRIBUTE_TEST = ", (SELECT t.test_name FROM table_test t WHERE t.test_id = v.test_id) AS testName,"
        + " (SELECT d.test_canonicalPath FROM table_test_data d, table_test_data_tag g WHERE d.test_id = v.test_id AND g.data_id = d.data_id"
        + " AND g.tag_id = " + LATEST_TAG + ") AS testPath, CONCAT(?, v.test_id) AS testUniqueId";

    /** the attribute values of the tests of a campaign (what a session or schedule of it starts from) */
    public String getAttributesXml(String pCampaignId)
    {
        return kindUnionXml(ATTRIBUTE_KINDS, "SELECT 'attribute' AS type, '#k#' AS typeAttr, a.attr_#k#_id AS id, v.test_id AS testId,"
            + " a.attr_#k#_name AS name, v.test_attr_#k#_value AS value, #nv# AS normalValues" + ATTRIBUTE_TEST
            + " FROM table_test_camp tc, table_test_attr_#k# v, table_attr_#k# a"
            + " WHERE v.test_id = tc.test_id AND a.attr_#k#_id = v.attr_#k#_id AND tc.campaign_id = ?", " ORDER BY testId, name",
            NodeInfo2.typeName((short) 6), pCampaignId);
    }

    /** the attribute values a schedule sets on the tests of its campaign */
    public String getAttributeValuesXml(String pScheduleId)
    {
        return kindUnionXml(ATTRIBUTE_KINDS, "SELECT 'attribute' AS type, '#k#' AS typeAttr, attr_#k#_id AS id, test_id AS testId, value"
            + " FROM table_sch_attr_#k# WHERE schedule_id = ?", " ORDER BY testId, id", pScheduleId);
    }

    /** an exploratory session's attribute values */
    public String getSelectedAttributesXml(String pExploratoryId)
    {
        return kindUnionXml(ATTRIBUTE_KINDS, "SELECT 'attribute' AS type, '#k#' AS typeAttr, a.attr_#k#_id AS id, a.attr_#k#_name AS name,"
            + " v.expl_attr_#k#_value AS value FROM table_expl_attr_#k# v, table_attr_#k# a WHERE a.attr_#k#_id = v.attr_#k#_id AND v.expl_id = ?",
            " ORDER BY name, typeAttr", pExploratoryId);
    }

    /* parameter values */

    private static final String CASE_PARAM_VALUES = "SELECT 'param' AS type, '#k#' AS typeAttr, p.param_#k#_id AS id, p.param_#k#_name AS name,"
        + " v.testcase_param_#k#_value AS value, v.case_id AS caseId FROM table_case_param_#k# v, table_param_#k# p WHERE p.param_#k#_id = v.param_#k#_id";

    /** a testcase's parameter values */
    public String getCaseParameters(String pCaseId)
    {
        return kindUnionXml(ATTRIBUTE_KINDS, CASE_PARAM_VALUES + " AND v.case_id = ?", " ORDER BY name, typeAttr", pCaseId);
    }

    public String getTestcaseParameters(String pCaseId)
    {
        return getCaseParameters(pCaseId);
    }

    public String getTestcaseAttributes(String pCaseId)
    {
        return getCaseParameters(pCaseId);
    }

    public String getTestcaseParamsXml(String pCaseId)
    {
        return getCaseParameters(pCaseId);
    }

    /** the parameter values of all the testcases of a test (caseId tells them apart) */
    public String getTestParameters(String pTestId)
    {
        return kindUnionXml(ATTRIBUTE_KINDS, CASE_PARAM_VALUES + " AND v.case_id IN (SELECT case_id FROM table_case WHERE test_id = ?)",
            " ORDER BY caseId, name", pTestId);
    }

    /** the parameter values of a schedule */
    public String getParamValuesXml(String pScheduleId)
    {
        return kindUnionXml(ATTRIBUTE_KINDS, "SELECT 'param' AS type, '#k#' AS typeAttr, param_#k#_id AS id, value"
            + " FROM table_sch_param_#k# WHERE schedule_id = ?", " ORDER BY id", pScheduleId);
    }

    /*
     * The current content row (data_id) of a testcase, whose custom field values a new revision
     * copies; null when there is none.
     */

    private static String nullWhenEmpty(String pValue)
    {
        return pValue == null || pValue.length() == 0 ? null : pValue;
    }

    public String getCaseAttributes(String pCaseId)
    {
        return nullWhenEmpty(getTestcaseDataIdsByTag(pCaseId));
    }

    public String getTestcaseAttributesRef(String pCaseId)
    {
        return getCaseAttributes(pCaseId);
    }

    public String getRcaseAttributes(String pRcaseId)
    {
        return nullWhenEmpty(getReusableTestcaseDataIdsByTag(pRcaseId));
    }

    public String getReusableAttributesRef(String pRcaseId)
    {
        return getRcaseAttributes(pRcaseId);
    }

    /*
     * Agents (table_agent) and the agents of sessions and schedules. A session's agents are its
     * instances (table_instance, one row per agent and instance index) with the agent's status in
     * the session (table_sess_agent_status); a schedule's agents are table_sch_agent rows. Agent
     * lists are <list><object id name nbInstances synchronization/>...</list>.
     */

    /** an agent by name, in one folder or ("-" or "") in any folder; "" when there is none */
    public String getAgentIdByName(String pName, String pFolderId)
    {
        if (pFolderId == null || pFolderId.equals("-") || pFolderId.length() == 0) {
            return textValue("SELECT MIN(agent_id) FROM table_agent WHERE agent_name = ?", pName);
        }
        return textValue("SELECT MIN(agent_id) FROM table_agent WHERE agent_name = ? AND folder_id = ?", pName, pFolderId);
    }

    /** the agent registered under a host name or address (agents are named after their host); "" when none */
    public String getAgentIdByHost(String pHostName, String pAddress)
    {
        return textValue("SELECT MIN(agent_id) FROM table_agent WHERE agent_name = ? OR agent_name = ?", pHostName, pAddress);
    }

    public String getAgentName(String pAgentId)
    {
        return textValue("SELECT agent_name FROM table_agent WHERE agent_id = ?", pAgentId);
    }

    private static final String[][] AGENT_FORM = {
        {"integer", "0", "label.Id", "id"}, {"string", "1", "label.Name", "name"},
        {"string", "2", "label.Os", "os"}, {"html", "3", "label.Description", "description"}};

    private static final String AGENT_RECORD = "SELECT agent_id AS id, agent_name AS name, agent_os AS os,"
        + " agent_description AS description FROM table_agent WHERE agent_id = ?";

    /** an agent's details form (0 id, 1 name, 2 operating system, 3 description) */
    public String getAgentFormXml(String pAgentId)
    {
        return recordForm(AGENT_FORM, false, AppSettings.localization, AGENT_RECORD, pAgentId);
    }

    /**
     * The same form for the REST server, localized for the web session; the session's own agent
     * id is passed along by the caller, which decides itself what may be edited.
     */
    public String getAgentFormXml(String pAgentId, CLocalization pLocalization, String pSessionAgentId)
    {
        return recordForm(AGENT_FORM, false, pLocalization, AGENT_RECORD, pAgentId);
    }

    /** a session's run status (campaign_session_status); "" when there is no such session */
    public String getSessionStatus(String pSessionId)
    {
        return textValue("SELECT campaign_session_status FROM table_sess WHERE campaign_session_id = ?", pSessionId);
    }

    /** the run status of a session polled by the progress panel */
    public String getRunState(String pSessionId)
    {
        return getSessionStatus(pSessionId);
    }

    /** the status of one agent in a session; "" when the agent is not part of the session */
    public String getSessionAgentStatus(String pSessionId, String pAgentId)
    {
        return textValue("SELECT campaign_session_agent_status FROM table_sess_agent_status WHERE campaign_session_id = ? AND agent_id = ?",
            pSessionId, pAgentId);
    }

    public String getAgentStatus(String pSessionId, String pAgentId)
    {
        return getSessionAgentStatus(pSessionId, pAgentId);
    }

    /** the agents of a session with their number of instances, synchronization and status */
    public String getSessionAgentsXml(String pSessionId)
    {
        return objectList("SELECT a.agent_id AS id, a.agent_name AS name, COUNT(i.instance_id) AS nbInstances,"
            + " COALESCE(MAX(i.sync_type), 0) AS synchronization, MAX(s.campaign_session_agent_status) AS status"
            + " FROM table_instance i JOIN table_agent a ON a.agent_id = i.agent_id"
            + " LEFT JOIN table_sess_agent_status s ON s.campaign_session_id = i.campaign_session_id AND s.agent_id = i.agent_id"
            + " WHERE i.campaign_session_id = ? GROUP BY a.agent_id, a.agent_name ORDER BY a.agent_name", pSessionId);
    }

    public String getSessionAgents(String pSessionId)
    {
        return getSessionAgentsXml(pSessionId);
    }

    /** the agents of a schedule with their number of instances and synchronization */
    public String getScheduleAgents(String pScheduleId)
    {
        return objectList("SELECT a.agent_id AS id, a.agent_name AS name, COALESCE(sa.nb_instance, 1) AS nbInstances,"
            + " COALESCE(sa.sync_type, 0) AS synchronization, sa.any_agent AS anyAgent FROM table_sch_agent sa, table_agent a"
            + " WHERE a.agent_id = sa.agent_id AND sa.schedule_id = ? ORDER BY a.agent_name", pScheduleId);
    }

    public String getAgentsXml(String pScheduleId)
    {
        return getScheduleAgents(pScheduleId);
    }

    /** how a schedule picks its agents (table_sch.pick): 0 any agent, 1 all agents, 2 the first available */
    public String getAgentsAddress(String pScheduleId)
    {
        return textValue("SELECT pick FROM table_sch WHERE schedule_id = ?", pScheduleId);
    }

    /** the instances of one agent in a session, as <list><instance id index/>...</list> */
    public String getAgentInstancesXml(String pSessionId, String pAgentId)
    {
        String lXml = queryXml("list", "instance", "SELECT instance_id AS id, instance_index AS `index`, COALESCE(sync_type, 0) AS synchronization FROM table_instance"
            + " WHERE campaign_session_id = ? AND agent_id = ? ORDER BY instance_index", pSessionId, pAgentId);
        return lXml == null ? "<list></list>" : lXml;
    }

    public String getSessionAgentInstancesXml(String pSessionId, String pAgentId)
    {
        return getAgentInstancesXml(pSessionId, pAgentId);
    }

    /** one instance of a session: its agent and instance index; "" when there is none */
    public String getInstanceId(String pSessionId, String pAgentId, String pInstanceIndex)
    {
        return textValue("SELECT instance_id FROM table_instance WHERE campaign_session_id = ? AND agent_id = ? AND instance_index = ?",
            pSessionId, pAgentId, pInstanceIndex);
    }

    public String getSessionInstanceId(String pSessionId, String pAgentId, String pInstanceIndex)
    {
        return getInstanceId(pSessionId, pAgentId, pInstanceIndex);
    }

    /** the execution (table_exec row) of a testcase on one instance of a session; "" when there is none */
    public String getInstanceNodeId(String pSessionId, String pCaseId, String pAgentId, String pInstanceIndex)
    {
        return textValue("SELECT e.testcase_exec_id FROM table_exec e, table_instance i WHERE i.instance_id = e.instance_id"
            + " AND e.campaign_session_id = ? AND e.case_id = ? AND i.agent_id = ? AND i.instance_index = ?",
            pSessionId, pCaseId, pAgentId, pInstanceIndex);
    }

    /** the number of instances of a session; a session without instance rows runs one */
    public String getNbInstances(String pSessionId)
    {
        int lCount = queryCount("SELECT COUNT(*) FROM table_instance WHERE campaign_session_id = ?", pSessionId);
        return "" + (lCount == 0 ? 1 : lCount);
    }

    /** the agents that ran the sessions of a campaign */
    public String getCampaignAgentsXml(String pCampaignId)
    {
        return objectList("SELECT DISTINCT a.agent_id AS id, a.agent_name AS name FROM table_sess s, table_instance i, table_agent a"
            + " WHERE i.campaign_session_id = s.campaign_session_id AND a.agent_id = i.agent_id AND s.campaign_id = ? ORDER BY a.agent_id",
            pCampaignId);
    }

    /* monitoring: a session's monitoring agent (monitoring_id), its configuration and the servers it watches (table_monitor) */

    /** "1" when a session of the campaign has a monitoring agent, else "0" */
    public String getCampaignMonitoringFlag(String pCampaignId)
    {
        return queryCount("SELECT COUNT(*) FROM table_sess WHERE campaign_id = ? AND monitoring_id > 0", pCampaignId) > 0 ? "1" : "0";
    }

    public String getSessionMonitoringAgent(String pSessionId)
    {
        return textValue("SELECT monitoring_id FROM table_sess WHERE campaign_session_id = ?", pSessionId);
    }

    /** the servers monitored in a session */
    public String getSessionMonitoredServers(String pSessionId)
    {
        return objectList("SELECT a.agent_id AS id, a.agent_name AS name, m.monitor_id AS monitorId FROM table_monitor m, table_agent a"
            + " WHERE a.agent_id = m.monitored_id AND m.campaign_session_id = ? ORDER BY a.agent_name", pSessionId);
    }

    /** the monitoring configuration of a session, as <list><configuration id name>data</configuration></list> */
    public String getSessionMonitoredFeatures(String pSessionId)
    {
        String lXml = queryXml("list", "configuration", "SELECT c.monitoring_conf_id AS id, c.monitoring_conf_name AS name,"
            + " c.monitoring_conf_data AS cdata FROM table_sess s, table_monitoring_conf c"
            + " WHERE c.monitoring_conf_id = s.monitoring_conf_id AND s.campaign_session_id = ?", pSessionId);
        return lXml == null ? "<list></list>" : lXml;
    }

    /** the monitor of a monitored server in a session; "" when the server is not monitored there */
    public String getMonitorId(String pSessionId, String pMonitoredId)
    {
        return textValue("SELECT MIN(monitor_id) FROM table_monitor WHERE campaign_session_id = ? AND monitored_id = ?", pSessionId, pMonitoredId);
    }

    // ===== area: attachments_revisions =====

    /** one revision of an asset (ObjectTreePanel, opened from the revisions tab of an asset's details): its read-only form */
    public org.w3c.dom.Node getObjectTree(String pAssetId, String pRevision, CLocalization pLocalization)
    {
        return getAssetRevisionNode(pAssetId, pRevision, pLocalization);
    }

    /** one revision of a sql report, read-only, in the client's language (the revisions dialog) */
    public org.w3c.dom.Node getReportDetails(String pSqlReportId, String pRevision)
    {
        return getSqlReportRevisionXml(pSqlReportId, pRevision, AppSettings.localization);
    }

    /*
     * A sut's LATEST content as the form the coverage trigger reads and copies into a new content
     * (the items in the order createSutData takes them): 2 version, 3 coverage, 4 description,
     * 5 introduction, 6 conclusion, 7 start date, 8 stop date.
     */
    private static final String[][] SUT_CONTENT_FORM = {
        {"string", "2", "label.Version", "version"}, {"percentage", "3", "label.Coverage", "coverage"},
        {"html", "4", "label.Description", "description"}, {"html", "5", "label.Introduction", "introduction"},
        {"html", "6", "label.Conclusion", "conclusion"}, {"date", "7", "label.Start_date", "start_date", "text"},
        {"date", "8", "label.Stop_date", "stop_date", "text"}};

    public org.w3c.dom.Node getItemDocument(String pSutId, boolean pFrozen, boolean pUnused, CLocalization pLocalization, String pTimetagId)
    {
        return firstNode(recordForm(SUT_CONTENT_FORM, pFrozen, pLocalization, "SELECT d.sut_version AS version, COALESCE(d.coverage, 0) AS coverage,"
            + " d.sut_description AS description, d.introduction, d.conclusion, DATE_FORMAT(d.start_date, '%Y-%m-%d %H:%i:%s') AS start_date,"
            + " DATE_FORMAT(d.stop_date, '%Y-%m-%d %H:%i:%s') AS stop_date" + taggedItemData("table_sut", "sut_id"), LATEST_TAG, pSutId));
    }

    /** a history entry (table_change) written through the write engine; its result */
    public int addHistoryEntry(String pType, String pId, String pDate, String pUserId, String pAction, String pInformation)
    {
        return ServiceLocator.getInserter().insertChange(pType, pId, pDate, pUserId, pAction, pInformation);
    }

    /*
     * Documents: the attachments of folders (table_folder_attach), shown by a form of the
     * document and its revision at a time tag (the latest when none is tagged).
     */
    private static final String[][] DOCUMENT_FORM = {
        {"integer", "0", "label.Id", "id"}, {"string", "1", "label.Name", "name"}, {"integer", "2", "label.Revision", "revision"},
        {"string", "3", "label.Date", "date"}, {"integer", "4", "label.Size", "size"}, {"string", "5", "label.Author", "author"}};

    private static String documentForm(String pDocumentId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return recordForm(DOCUMENT_FORM, pFrozen, pLocalization, "SELECT a.attachment_id AS id, a.attachment_name AS name, d.revision,"
            + " d.date_submitted AS date, d.size_data AS size, u.user_name AS author FROM table_folder_attach a JOIN"
            + " table_folder_attach_data d ON d.attachment_id = a.attachment_id LEFT JOIN table_user u ON u.user_id = d.author_id"
            + " WHERE a.attachment_id = ? ORDER BY (SELECT COUNT(*) FROM table_folder_attach_data_tag g WHERE g.data_id = d.data_id"
            + " AND g.tag_id = ?) DESC, d.revision DESC", pDocumentId, timetag(pTimetagId));
    }

    /** the latest revision of a document */
    public String getDocumentRevision(String pDocumentId)
    {
        return latestRevision("table_folder_attach_data", "attachment_id", pDocumentId);
    }

    public org.w3c.dom.Node getDocumentNode(String pDocumentId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return firstNode(documentForm(pDocumentId, pFrozen, pLocalization, pTimetagId));
    }

    /** a document's form, read-only, with the label terms as names */
    public org.w3c.dom.Node getDocumentDetailsNode(String pDocumentId)
    {
        return firstNode(documentForm(pDocumentId, true, null, LATEST_TAG));
    }

    /** a document's form, read-only when it is locked (pTimetagId does not narrow it) */
    public org.w3c.dom.Node getAttachmentNode(String pDocumentId, boolean pLocked, boolean pUnused, CLocalization pLocalization, String pTimetagId)
    {
        return firstNode(documentForm(pDocumentId, pLocked, pLocalization, LATEST_TAG));
    }

    /** the attachments a project inherits from its folders */
    public String getProjectAttachmentData(String pProjectId)
    {
        return folderChainAttachments(textValue("SELECT folder_id FROM table_project WHERE project_id = ?", pProjectId));
    }

    /** the attachments a test inherits from its folders */
    public String getTestAttachmentFooter(String pTestId)
    {
        return folderChainAttachments(textValue("SELECT folder_id FROM table_test WHERE test_id = ?", pTestId));
    }

    /*
     * The content written by the REST field updates: its current revision number (the new one
     * gets that plus one) and its LATEST content id, the source of the custom field values
     * copied to the new content. The node type numbers the callers copy custom fields of
     * (4, 5, 6) are a requirement, a specification and a test.
     */
    public String getCurrentRequirementDataId(String pRequirementId)
    {
        return textValue("SELECT d.data_id" + taggedItemData("table_req_int", "requirement_id"), LATEST_TAG, pRequirementId);
    }

    /** the release notes version a user last read ("" when none) */
    public String getLastNotifiedVersion(String pUserId)
    {
        return textValue("SELECT read_info_features FROM table_user WHERE user_id = ?", pUserId);
    }

    /** the history of a requirement (connector pConnIndex; the integrated one keeps it in table_change) */
    public String getRequirementChanges(int pConnIndex, String pRequirementId)
    {
        return getChanges("4", pRequirementId, AppSettings.localization);
    }

    /**
     * The attachments of the executions of testcases in a session, as
     * <hashtable><object id=case id><object id=attachment id name=".."/>...</object>...</hashtable>.
     */
    public String getTestcaseMessageAttachmentsXml(Vector pCaseIds, String pSessionId)
    {
        StringBuffer lXml = new StringBuffer("<hashtable>");
        Vector lRows = pCaseIds == null || pCaseIds.isEmpty() ? new Vector() : queryRows("SELECT e.case_id, a.attachment_id, a.attachment_name"
            + " FROM table_exec e, table_exec_attach a WHERE a.testcase_exec_id = e.testcase_exec_id AND e.campaign_session_id = ? AND e.case_id IN ("
            + inClause(pCaseIds.size()) + ") ORDER BY e.case_id, a.attachment_id", inValues(pCaseIds, pSessionId));
        for (int i = 0; pCaseIds != null && i < pCaseIds.size(); i++) {
            lXml.append("<object id=\"" + pCaseIds.get(i) + "\">");
            for (int j = 0; lRows != null && j < lRows.size(); j++) {
                Vector lRow = (Vector) lRows.get(j);
                if (lRow.get(0).equals("" + pCaseIds.get(i))) {
                    lXml.append("<object id=\"" + lRow.get(1) + "\" name=\"" + CTextUtils.escapeAttributeString((String) lRow.get(2)) + "\"/>");
                }
            }
            lXml.append("</object>");
        }
        return lXml.append("</hashtable>").toString();
    }

    public String getTestcaseMessageAttachments(Vector pCaseIds, String pSessionId)
    {
        return getTestcaseMessageAttachmentsXml(pCaseIds, pSessionId);
    }

    public String getMessageAttachmentsXml(Vector pCaseIds, String pSessionId)
    {
        return getTestcaseMessageAttachmentsXml(pCaseIds, pSessionId);
    }

    /** the sessions where test pTestId was linked to defect pDefectId of connector pConnIndex, as <list><campaign_session id/></list> */
    public String getSnapshotResults(int pConnIndex, String pTestId, String pDefectId)
    {
        String lXml = queryXml("list", "campaign_session", "SELECT e.campaign_session_id AS id FROM table_test_exec e, table_test_exec_def x"
            + " WHERE x.test_exec_id = e.test_exec_id AND x.defect_id = ? AND e.test_id = ? AND x.conn_index = ?", pDefectId, pTestId,
            Integer.valueOf(pConnIndex));
        return lXml == null ? "<list></list>" : lXml;
    }

    /*
     * Signatures (table_signature: one row per signing of an item, type and id the item's).
     */

    /** the latest signature of an item, as <signature version type id user_name .../> */
    public String getSignatureXml(String pType, String pId)
    {
        String lXml = queryXml(null, "signature", "SELECT version, type, id, date_submitted AS date, user_id, user_name, title_name,"
            + " usergroup_names, details, revision, consent_name, text_token, digest, encrypted FROM table_signature WHERE type = ? AND id = ?"
            + " ORDER BY date_submitted DESC LIMIT 1", pType, pId);
        return lXml == null || lXml.length() == 0 ? "<signature/>" : lXml;
    }

    /** the users who signed something, as <list><object id name/></list> (the signature log's user filter) */
    public String getSignatureLogXml()
    {
        return objectList("SELECT DISTINCT user_id AS id, user_name AS name FROM table_signature ORDER BY user_name");
    }

    /** an item's locked flag, for the item types that can be frozen */
    private static String lockedFlagColumn()
    {
        short[] lTypes = {4, 5, 6, 7, 8, 9, 10, 11, 30};
        StringBuffer lCase = new StringBuffer("CASE table_signature.type");
        for (int i = 0; i < lTypes.length; i++) {
            lCase.append(" WHEN " + lTypes[i] + " THEN (SELECT i.locked FROM " + identifier(NodeInfo2.tableName(lTypes[i])) + " i WHERE i."
                + identifier(lTypes[i] == 30 ? "attachment_id" : NodeInfo2.idColumnName(lTypes[i])) + " = table_signature.id)");
        }
        return lCase.append(" ELSE 0 END").toString();
    }

    /**
     * The signatures a condition (a caller's SQL, "AND ..." on table_signature, "" for all)
     * selects, newest first, as <list><object date userId userName user userUniqueId itemId type
     * consent freezeStatus signatureStatus/></list>; signatureStatus is 1 for an item's latest
     * signature, 0 for one signed over again since.
     */
    public String getSignatureLogXml(String pCriteria)
    {
        return objectList("SELECT date_submitted AS date, user_id AS userId, user_name AS userName, user_name AS user,"
            + " CONCAT(?, user_id) AS userUniqueId, id AS itemId, type, consent_name AS consent, COALESCE(" + lockedFlagColumn()
            + ", 0) AS freezeStatus, CASE WHEN table_signature.date_submitted = (SELECT MAX(s2.date_submitted) FROM table_signature s2 WHERE s2.type = table_signature.type"
            + " AND s2.id = table_signature.id) THEN 1 ELSE 0 END AS signatureStatus FROM table_signature WHERE 1 = 1 "
            + (pCriteria == null ? "" : pCriteria) + " ORDER BY date_submitted DESC", NodeInfo2.typeName((short) 12));
    }

    public String getSignaturesXml(String pCriteria)
    {
        return getSignatureLogXml(pCriteria);
    }

    /**
     * A defect's properties for the notification mail, at a time tag: <id/><name/><status/>
     * <severity/><priority/><description/><reporter name email/><assignedTo name email/>...
     * <cc name email/>... (elements of the mail's properties root).
     */
    public String getDefectChangeXml(String pDefectId, String pTimetagId)
    {
        Hashtable lDefect = queryRecord("SELECT i.defect_id AS id, i.defect_name AS name, d.status, d.severity, d.priority,"
            + " d.defect_description AS description, u.user_name AS reporter, u.user_email AS reporter_email"
            + " FROM table_def_int i JOIN table_def_int_data d ON d.defect_id = i.defect_id JOIN table_def_int_data_tag g ON g.data_id = d.data_id"
            + " LEFT JOIN table_user u ON u.user_id = i.reporter WHERE g.tag_id = ? AND i.defect_id = ?", timetag(pTimetagId), pDefectId);
        if (lDefect == null || lDefect.isEmpty()) {
            return "";
        }
        StringBuffer lXml = new StringBuffer();
        String[] lFields = {"id", "name", "status", "severity", "priority", "description"};
        for (int i = 0; i < lFields.length; i++) {
            lXml.append("<" + lFields[i] + "><![CDATA[" + CTextUtils.escapeStringForCDATA((String) lDefect.get(lFields[i])) + "]]></" + lFields[i] + ">");
        }
        lXml.append("<reporter name=\"" + CTextUtils.escapeAttributeString((String) lDefect.get("reporter")) + "\" email=\""
            + CTextUtils.escapeAttributeString((String) lDefect.get("reporter_email")) + "\"/>");
        lXml.append(defectUsers("assignedTo", "table_def_int_assigned_to", "assigned_to", pDefectId));
        lXml.append(defectUsers("cc", "table_def_int_ccemails", "user_id", pDefectId));
        return lXml.toString();
    }

    /** the users of a defect's link table as <pElement name email/> elements */
    private static String defectUsers(String pElement, String pTable, String pUserColumn, String pDefectId)
    {
        String lXml = queryXml(null, pElement, "SELECT u.user_name AS name, u.user_email AS email FROM " + identifier(pTable) + " l, table_user u"
            + " WHERE u.user_id = l." + identifier(pUserColumn) + " AND l.defect_id = ? ORDER BY u.user_name", pDefectId);
        return lXml == null ? "" : lXml;
    }

    /** the date of the defect history of a connector, type and folder recorded on the day of pDate, "" when there is none (it is updated, not added) */
    public String getDefectHistoryXmlFor(int pConnIndex, short pType, int pFolderId, String pDate)
    {
        return textValue("SELECT date_submitted FROM table_def_hist WHERE conn_index = ? AND type = ? AND folder_id = ? AND DATE(date_submitted) = DATE(?)",
            Integer.valueOf(pConnIndex), Integer.valueOf(pType), Integer.valueOf(pFolderId), pDate);
    }

    /**
     * The statistics of the integrated defects (LATEST contents) in the folders, in the form the
     * connectors build them: <user name><status name><severity|priority name nb/></status></user>
     * and a closing space; dimension (pType) 1 and 2 group first by type (the fix type), the
     * others by reporter, 1 and 3 count by severity, the others by priority.
     */
    public String getDefectHistoryXml(int pConnIndex, short pType, java.util.ArrayList pFolderIds)
    {
        String lFirst = pType == 1 || pType == 2 ? "d.fix_type" : "u.user_name";
        String lLeaf = pType == 1 || pType == 3 ? "severity" : "priority";
        Vector lFolders = new Vector(pFolderIds == null ? new Vector() : pFolderIds);
        Vector lRows = lFolders.isEmpty() ? new Vector() : queryRows("SELECT " + lFirst + ", d.status, d." + lLeaf + ", COUNT(*) FROM"
            + " table_def_int i JOIN table_def_int_data d ON d.defect_id = i.defect_id JOIN table_def_int_data_tag g ON g.data_id = d.data_id"
            + " LEFT JOIN table_user u ON u.user_id = i.reporter WHERE g.tag_id = ? AND i.folder_id IN (" + inClause(lFolders.size()) + ")"
            + " GROUP BY 1, 2, 3 ORDER BY 1, 2, 3", inValues(lFolders, LATEST_TAG));
        StringBuffer lXml = new StringBuffer();
        String lUser = null;
        String lStatus = null;
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            String lRowUser = lRow.get(0) == null ? "" : (String) lRow.get(0);
            String lRowStatus = lRow.get(1) == null ? "" : (String) lRow.get(1);
            if (lUser == null || !lUser.equals(lRowUser)) {
                lXml.append(lUser == null ? "" : "</status></user>");
                lXml.append("<user name=\"" + CTextUtils.escapeAttributeString(lRowUser) + "\">");
                lUser = lRowUser;
                lStatus = null;
            }
            if (lStatus == null || !lStatus.equals(lRowStatus)) {
                lXml.append(lStatus == null ? "" : "</status>");
                lXml.append("<status name=\"" + CTextUtils.escapeAttributeString(lRowStatus) + "\">");
                lStatus = lRowStatus;
            }
            lXml.append("<" + lLeaf + " name=\"" + CTextUtils.escapeAttributeString(lRow.get(2) == null ? "" : (String) lRow.get(2)) + "\" nb=\""
                + lRow.get(3) + "\"/>");
        }
        lXml.append(lUser == null ? "" : "</status></user>");
        return lXml.append(" ").toString();
    }

    /*
     * Attachment files: the content of one revision of an attachment (table_xxx_attach_data) is
     * kept in the database (attachment_data), on the samba share (storage 2) or in the local file
     * store (storage 3), there under the name prefix + attachment id + "_" + name + "_r" + revision.
     */

    /** the name an attachment revision's content has in the samba or local file store */
    private static String storedFileName(String pTable, String pAttachmentId, String pName, String pRevision)
    {
        return NodeInfo2.prefixForTable(pTable) + pAttachmentId + "_" + pName + "_r" + pRevision;
    }

    /**
     * The attachment revisions pCondition selects (on a: the attachment, d: its data), latest
     * revision first, with the columns attachment_id, attachment_name, revision, storage,
     * attachment_data.
     */
    private static String attachmentDataQuery(String pTable, String pCondition)
    {
        String lAttach = identifier(pTable + "_attach");
        return "SELECT a.attachment_id, a.attachment_name, d.revision, d.storage, d.attachment_data FROM " + lAttach + " a, " + lAttach
            + "_data d WHERE d.attachment_id = a.attachment_id AND " + pCondition + " ORDER BY d.revision DESC";
    }

    /** copies a stream (null: nothing) to another; false on failure */
    private static boolean copyStream(java.io.InputStream pIn, java.io.OutputStream pOut)
    {
        try {
            byte[] lBuffer = new byte[8192];
            int lLength;
            while (pIn != null && (lLength = pIn.read(lBuffer)) > 0) {
                pOut.write(lBuffer, 0, lLength);
            }
            pOut.flush();
            return true;
        } catch (java.io.IOException e) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "IOException: " + e.getMessage());
            return false;
        }
    }

    /**
     * Writes the content of the first attachment revision pCondition selects to the folder
     * pFolder (the temp folder when null) as pPrefix + pFileName (the attachment's name when
     * pFileName is null), read-only when asked. pSuccess (may be null) tells whether it worked.
     * Returns the file, null when there is no such attachment or on error.
     */
    private static java.io.File saveAttachment(final String pTable, String pCondition, Object[] pParams, final boolean pReadOnly,
        final String pFolder, final String pPrefix, final String pFileName, CMutableBoolean pSuccess)
    {
        java.io.File oFile = (java.io.File) runSelect(attachmentDataQuery(pTable, pCondition), pParams, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                if (!pRs.next()) {
                    return null;
                }
                String lName = (pPrefix == null ? "" : pPrefix) + (pFileName == null ? pRs.getString(2) : pFileName);
                java.io.File lFile = new java.io.File(pFolder == null ? System.getProperty("java.io.tmpdir") : pFolder, lName);
                lFile.setWritable(true);
                String lStored = storedFileName(pTable, pRs.getString(1), pRs.getString(2), pRs.getString(3));
                boolean lDone;
                if (pRs.getInt(4) == 2) {
                    lDone = AppSettings.smbFactory != null && AppSettings.smbFactory.downloadFile(lStored, lFile) == 1;
                } else if (pRs.getInt(4) == 3) {
                    lDone = AppSettings.localFileFactory != null && AppSettings.localFileFactory.downloadFile(lStored, lFile) == 1;
                } else {
                    java.io.OutputStream lOut = null;
                    try {
                        lOut = new java.io.FileOutputStream(lFile);
                        lDone = copyStream(pRs.getBinaryStream(5), lOut);
                    } catch (java.io.IOException e) {
                        lDone = false;
                    } finally {
                        try {
                            if (lOut != null) {
                                lOut.close();
                            }
                        } catch (java.io.IOException e) {
                            lDone = false;
                        }
                    }
                }
                if (lDone && pReadOnly) {
                    lFile.setReadOnly();
                }
                return lDone ? lFile : null;
            }
        });
        if (pSuccess != null) {
            pSuccess.setBoolean(oFile != null);
        }
        return oFile;
    }

    /**
     * Sends the content of the first attachment revision pCondition selects as the body of the
     * http response (a download under the attachment's name). Returns the attachment's name,
     * null when there is none or on error.
     */
    private static String sendAttachment(final javax.servlet.http.HttpServletResponse pResponse, final String pTable, String pCondition, Object pParam)
    {
        return (String) runSelect(attachmentDataQuery(pTable, pCondition), new Object[] {pParam}, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                if (!pRs.next()) {
                    return null;
                }
                String lName = pRs.getString(2);
                String lStored = storedFileName(pTable, pRs.getString(1), lName, pRs.getString(3));
                pResponse.setContentType("application/octet-stream");
                pResponse.setHeader("Content-Disposition", "attachment; filename=\"" + lName.replace("\"", "") + "\"");
                boolean lDone;
                if (pRs.getInt(4) == 2) {
                    lDone = AppSettings.smbFactory != null && AppSettings.smbFactory.downloadFile_API(pResponse, lStored) == 1;
                } else if (pRs.getInt(4) == 3) {
                    lDone = AppSettings.localFileFactory != null && AppSettings.localFileFactory.downloadFile_API(pResponse, lStored) == 1;
                } else {
                    try {
                        lDone = copyStream(pRs.getBinaryStream(5), pResponse.getOutputStream());
                    } catch (java.io.IOException e) {
                        lDone = false;
                    }
                }
                return lDone ? lName : null;
            }
        });
    }

    /** the latest revision of an attachment as the download of the http response */
    public String downloadAttachment(javax.servlet.http.HttpServletResponse pResponse, String pTable, String pAttachmentId)
    {
        return sendAttachment(pResponse, pTable, "a.attachment_id = ?", pAttachmentId);
    }

    /** one revision (data_id) of an attachment as the download of the http response */
    public String downloadAttachmentRevision(javax.servlet.http.HttpServletResponse pResponse, String pTable, String pDataId)
    {
        return sendAttachment(pResponse, pTable, "d.data_id = ?", pDataId);
    }

    /** the latest revision of an attachment as a file pPrefix + name in pFolder (temp folder when null) */
    public java.io.File downloadAttachment(String pTable, String pAttachmentId, boolean pReadOnly, String pFolder, String pPrefix, CMutableBoolean pSuccess)
    {
        return saveAttachment(pTable, "a.attachment_id = ?", new Object[] {pAttachmentId}, pReadOnly, pFolder, pPrefix, null, pSuccess);
    }

    public java.io.File fetchFile(String pTable, String pAttachmentId, boolean pReadOnly, String pFolder, String pPrefix, CMutableBoolean pSuccess)
    {
        return downloadAttachment(pTable, pAttachmentId, pReadOnly, pFolder, pPrefix, pSuccess);
    }

    public java.io.File getAttachmentFile(String pTable, String pAttachmentId, boolean pReadOnly, String pFolder, String pPrefix, CMutableBoolean pSuccess)
    {
        return downloadAttachment(pTable, pAttachmentId, pReadOnly, pFolder, pPrefix, pSuccess);
    }

    /** one revision (data_id pDataId) of the attachment pAttachmentId as a file */
    public java.io.File exportFile(String pTable, String pAttachmentId, String pDataId, boolean pReadOnly, String pFolder, String pPrefix, CMutableBoolean pSuccess)
    {
        return saveAttachment(pTable, "a.attachment_id = ? AND d.data_id = ?", new Object[] {pAttachmentId, pDataId}, pReadOnly, pFolder, pPrefix, null,
            pSuccess);
    }

    /** the item id column of an item table (table_camp: campaign_id) */
    private static String itemIdColumn(String pTable)
    {
        for (short i = 0; i < 100; i++) {
            if (pTable.equals(NodeInfo2.tableName(i))) {
                return NodeInfo2.idColumnName(i);
            }
        }
        return null;
    }

    /**
     * All attachments of an item (their latest revisions) as files pPrefix + name in pFolder;
     * pSuccess turns false when one of them fails. Returns the files written.
     */
    public Vector downloadAttachments(String pTable, String pItemId, boolean pReadOnly, String pFolder, String pPrefix, CMutableBoolean pSuccess)
    {
        Vector lFiles = new Vector();
        Vector lIds = queryColumn("SELECT attachment_id FROM " + identifier(pTable + "_attach") + " WHERE " + identifier(itemIdColumn(pTable))
            + " = ? ORDER BY attachment_id", pItemId);
        boolean lDone = lIds != null;
        for (int i = 0; lIds != null && i < lIds.size(); i++) {
            java.io.File lFile = downloadAttachment(pTable, (String) lIds.get(i), pReadOnly, pFolder, pPrefix, null);
            if (lFile == null) {
                lDone = false;
            } else {
                lFiles.add(lFile);
            }
        }
        if (pSuccess != null) {
            pSuccess.setBoolean(lDone);
        }
        return lFiles;
    }

    /**
     * An image put on the fly into an execution's message: the attachment pFileName of the
     * testcase execution pExecutionId, written as pPrefix + pFileName in pFolder.
     */
    public java.io.File downloadOnTheFlyImage(String pFileName, String pExecutionId, String pFolder, String pPrefix, CMutableBoolean pSuccess)
    {
        return saveAttachment("table_exec", "a.testcase_exec_id = ? AND a.attachment_name = ?", new Object[] {pExecutionId, pFileName}, false, pFolder,
            pPrefix, null, pSuccess);
    }

    /*
     * Revisions lists: the contents (table_xxx_data rows) of an item, newest first, as
     * <revisions><object id revision dateSubmitted timeTag/>...</revisions>, id the data_id and
     * timeTag the names of the time tags set on that revision.
     */

    private static String revisionsXml(String pDataTable, String pFrom, Object pId)
    {
        return queryXml("revisions", "object", "SELECT d.data_id AS id, d.revision, d.date_submitted AS dateSubmitted, COALESCE((SELECT GROUP_CONCAT(t.tag_name"
            + " ORDER BY t.tag_id SEPARATOR ', ') FROM " + identifier(pDataTable + "_tag") + " g, table_tag t WHERE g.data_id = d.data_id AND"
            + " t.tag_id = g.tag_id), '') AS timeTag" + pFrom + " ORDER BY d.revision DESC", pId);
    }

    /** the revisions of an item whose table_xxx_data rows carry its id column */
    private static String itemRevisions(String pTable, String pIdColumn, Object pId)
    {
        String lData = identifier(pTable + "_data");
        return revisionsXml(lData, " FROM " + lData + " d WHERE d." + identifier(pIdColumn) + " = ?", pId);
    }

    /** the revisions of a testcase ("case") or reusable testcase ("rcase"), through their link table */
    private static String caseRevisions(String pPrefix, Object pId)
    {
        String lTable = identifier("table_" + pPrefix);
        return revisionsXml(lTable + "_data", " FROM " + lTable + "_data d, " + lTable + "_" + pPrefix + "_data l WHERE d.data_id = l.data_id AND l."
            + pPrefix + "_id = ?", pId);
    }

    /** the revisions of a reusable testcase */
    public String getRevisionsXml(String pRcaseId)
    {
        return caseRevisions("rcase", pRcaseId);
    }

    /**
     * The revisions of one attachment of an item table, newest first, as <revisions><object id
     * revision dateSubmitted size lastAuthor/>...</revisions>, id the data_id.
     */
    public String getRevisionsXml(String pTable, String pAttachmentId)
    {
        return queryXml("revisions", "object", "SELECT d.data_id AS id, d.revision, d.date_submitted AS dateSubmitted, d.size_data AS size,"
            + " u.user_name AS lastAuthor FROM " + identifier(pTable + "_attach_data") + " d LEFT JOIN table_user u ON u.user_id = d.author_id"
            + " WHERE d.attachment_id = ? ORDER BY d.revision DESC", pAttachmentId);
    }

    public String getTestRevisions(String pTestId)
    {
        return itemRevisions("table_test", "test_id", pTestId);
    }

    public String getTestcaseRevisionsXml(String pCaseId)
    {
        return caseRevisions("case", pCaseId);
    }

    public String getRequirementRevisions(String pRequirementId)
    {
        return itemRevisions("table_req_int", "requirement_id", pRequirementId);
    }

    /** the revisions of a defect (its revisions tab) */
    public String getDefectAttachmentRevisions(String pDefectId)
    {
        return itemRevisions("table_def_int", "defect_id", pDefectId);
    }

    public org.w3c.dom.Node getSpecificationHistory(String pSpecificationId)
    {
        return firstNode(itemRevisions("table_spec", "specification_id", pSpecificationId));
    }

    /** the revisions of an item of node type pType (e.g. "34": a sql report) */
    public String getItemVersionsXml(String pType, String pItemId, CLocalization pLocalization)
    {
        short lType = Short.parseShort(pType);
        return itemRevisions(NodeInfo2.tableName(lType), NodeInfo2.idColumnName(lType), pItemId);
    }

    /*
     * One revision of an item, read-only: the record queries of the detail forms, with the
     * revision number in place of the time tag (the first parameter).
     */
    private static String atRevision(String pRecordQuery)
    {
        return pRecordQuery.replaceFirst(", table_\\w+_data_tag g WHERE", " WHERE").replace(" AND g.data_id = d.data_id AND g.tag_id = ?",
            " AND d.revision = ?");
    }

    private static org.w3c.dom.Node revisionForm(String[][] pItems, String pRecordQuery, String pId, String pRevision, CLocalization pLocalization)
    {
        return firstNode(recordForm(pItems, true, pLocalization, atRevision(pRecordQuery), pRevision, pId));
    }

    public org.w3c.dom.Node getAssetRevisionNode(String pAssetId, String pRevision, CLocalization pLocalization)
    {
        return firstNode(assetForm(true, pLocalization, atRevision(ASSET_RECORD), pRevision, pAssetId));
    }

    public org.w3c.dom.Node getRequirementRevision(String pRequirementId, String pRevision, CLocalization pLocalization)
    {
        return getRequirementRevisionNode(pRequirementId, pRevision, pLocalization);
    }

    public org.w3c.dom.Node getReusableTestcaseRevision(String pRcaseId, String pRevision, CLocalization pLocalization)
    {
        return revisionForm(TESTCASE_FORM, RCASE_RECORD, pRcaseId, pRevision, pLocalization);
    }

    public org.w3c.dom.Node getReusableTestcaseRevisionNode(String pRcaseId, String pRevision, CLocalization pLocalization)
    {
        return getReusableTestcaseRevision(pRcaseId, pRevision, pLocalization);
    }

    public org.w3c.dom.Node getSpecificationRevision(String pSpecificationId, String pRevision, CLocalization pLocalization)
    {
        return revisionForm(SPECIFICATION_FORM, SPECIFICATION_RECORD, pSpecificationId, pRevision, pLocalization);
    }

    public org.w3c.dom.Node getTestRevision(String pTestId, String pRevision, CLocalization pLocalization)
    {
        return getDetails(pTestId, pRevision, pLocalization);
    }

    /** the content part (prerequisites, description) of a test at a revision, as a form */
    public String getTestContentRevision(String pTestId, String pRevision, CLocalization pLocalization)
    {
        return recordForm(TEST_CONTENT_FORM, true, pLocalization, atRevision(TEST_RECORD), pRevision, pTestId);
    }

    public org.w3c.dom.Node getTestcaseRevision(String pCaseId, String pRevision, CLocalization pLocalization)
    {
        return revisionForm(TESTCASE_FORM, TESTCASE_RECORD, pCaseId, pRevision, pLocalization);
    }

    /** the latest revision number of a testcase, "" when it has none */
    public String getTestcaseRevision(String pCaseId)
    {
        return latestCaseRevision(pCaseId);
    }

    private static final String[][] SQLREPORT_FORM = {
        {"integer", "0", "label.Id", "id"}, {"string", "1", "label.Name", "name"}, {"string", "2", "label.Query", "query", "text"}};

    public org.w3c.dom.Node getSqlReportRevisionXml(String pSqlReportId, String pRevision, CLocalization pLocalization)
    {
        return firstNode(recordForm(SQLREPORT_FORM, true, pLocalization, "SELECT i.sqlreport_id AS id, i.sqlreport_name AS name, d.query"
            + " FROM table_sqlreport i, table_sqlreport_data d WHERE d.sqlreport_id = i.sqlreport_id AND d.revision = ? AND i.sqlreport_id = ?",
            pRevision, pSqlReportId));
    }

    /*
     * Execution history of a test or testcase: one row per execution, newest session first, as
     * <history><object campaignSessionName campaignSessionUniqueId startDate stopDate sutName
     * sutUniqueId agentName agentUniqueId instanceIndex result/>...</history>.
     */
    private static String executionHistory(String pExecTable, String pIdColumn, String pResultColumn, String pId)
    {
        return queryXml("history", "object", "SELECT s.campaign_session_name AS campaignSessionName, CONCAT(?, s.campaign_session_id) AS"
            + " campaignSessionUniqueId, COALESCE(s.campaign_session_startDate, '') AS startDate, COALESCE(s.campaign_session_stopDate, '') AS stopDate, su.sut_name AS sutName,"
            + " CONCAT(?, su.sut_id) AS sutUniqueId, a.agent_name AS agentName, CONCAT(?, a.agent_id) AS agentUniqueId, n.instance_index AS"
            + " instanceIndex, e." + identifier(pResultColumn) + " AS result FROM " + identifier(pExecTable) + " e JOIN table_sess s ON"
            + " s.campaign_session_id = e.campaign_session_id LEFT JOIN table_sut su ON su.sut_id = s.sut_id LEFT JOIN table_instance n ON"
            + " n.instance_id = e.instance_id LEFT JOIN table_agent a ON a.agent_id = n.agent_id WHERE e." + identifier(pIdColumn) + " = ?"
            + " ORDER BY s.campaign_session_startDate DESC, s.campaign_session_id DESC, n.instance_index", NodeInfo2.typeName((short) 9),
            NodeInfo2.typeName((short) 11), NodeInfo2.typeName((short) 24), pId);
    }

    public String getTestHistory(String pTestId)
    {
        return executionHistory("table_test_exec", "test_id", "test_exec_result", pTestId);
    }

    public String getTestcaseHistoryXml(String pCaseId)
    {
        return executionHistory("table_exec", "case_id", "testcase_exec_result", pCaseId);
    }

    public String getHistoryXml(String pCaseId)
    {
        return getTestcaseHistoryXml(pCaseId);
    }

    /**
     * The version of the database schema (table_version); 0 when that table is missing (the
     * database is still to be created), -1 when it can't be read.
     */
    public int getDatabaseVersion()
    {
        int lTables = queryCount("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = DATABASE() AND table_name = ?", "table_version");
        return lTables <= 0 ? lTables : queryId("SELECT MAX(version) FROM table_version");
    }

    /** the schema version, read as a sign the database answers (> 0) */
    public int getSchemaVersion()
    {
        return getDatabaseVersion();
    }

    /**
     * The history of one item (table_change rows of its type and id), newest first, as the rows
     * of the changes panel: <changes><object date user userUniqueId action information/>...
     * </changes>, action the localized action label.
     */
    private static String changesOf(String pType, String pId, final CLocalization pLocalization)
    {
        return (String) runSelect("SELECT c.date_submitted, c.user_id, u.user_name, c.action, c.information FROM table_change c"
            + " LEFT JOIN table_user u ON u.user_id = c.user_id WHERE c.type = ? AND c.id = ? ORDER BY c.date_submitted DESC, c.entry_id DESC",
            new Object[] {pType, pId}, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                StringBuffer lXml = new StringBuffer("<changes>");
                while (pRs.next()) {
                    lXml.append("<object date=\"" + CTextUtils.escapeAttributeString(pRs.getString(1))
                        + "\" user=\"" + CTextUtils.escapeAttributeString(pRs.getString(3))
                        + "\" userUniqueId=\"" + NodeInfo2.uniqueIdFor((short) 12, pRs.getInt(2))
                        + "\" action=\"" + CTextUtils.escapeAttributeString(ErrorHandler2.getActionLabel((short) pRs.getInt(4), pLocalization))
                        + "\" information=\"" + CTextUtils.escapeAttributeString(pRs.getString(5)) + "\"/>");
                }
                return lXml.append("</changes>").toString();
            }
        });
    }

    public String getChanges(String pType, String pId, CLocalization pLocalization)
    {
        return changesOf(pType, pId, pLocalization);
    }

    public String getChangesXml(String pType, String pId, CLocalization pLocalization)
    {
        return changesOf(pType, pId, pLocalization);
    }

    public String getChangesNode(String pType, String pId, CLocalization pLocalization)
    {
        return changesOf(pType, pId, pLocalization);
    }

    public String getChangeHistory(String pType, String pId, CLocalization pLocalization)
    {
        return changesOf(pType, pId, pLocalization);
    }

    /** the history entries of the given subject types written after the date, as text */
    public String getChangeCount(Vector pTypes, String pDate)
    {
        return changesSince(pTypes, pDate);
    }

    /** when the database last recorded a change, in milliseconds (0 when never) */
    public long lastChangeTime()
    {
        Object oTime = runSelect("SELECT MAX(date_submitted) FROM table_change", null, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                return Long.valueOf(pRs.next() && pRs.getTimestamp(1) != null ? pRs.getTimestamp(1).getTime() : 0L);
            }
        });
        return oTime == null ? 0L : ((Long) oTime).longValue();
    }

    /** the highest track id (the one just created), public tracks */
    public String getLastTrackId()
    {
        return textValue("SELECT MAX(track_id) FROM table_track");
    }

    /** the highest private track id of a private dashboard (its tree id is the user id its tracks are stored under) */
    public String getLastTrackIdForTree(String pTreeId)
    {
        return textValue("SELECT MAX(track_id) FROM table_private_track WHERE user_id = ?", pTreeId);
    }

    /** the index a new testcase of a test gets: the highest index plus one */
    public String getLastTestCaseIndex(String pTestId)
    {
        return "" + queryCount("SELECT COALESCE(MAX(testcase_index), 0) + 1 FROM table_case WHERE test_id = ?", pTestId);
    }

    /**
     * The attachments pIds of an item table that have content in the storage pStorage (2 samba,
     * 3 local files), as <list><object id=".." filename=".."/></list>; a stored file is named
     * pPrefix + attachment id + "_" + attachment name.
     */
    public String getAttachmentsXml(String pPrefix, String pTable, Vector pIds, String pStorage)
    {
        if (pIds == null || pIds.isEmpty()) {
            return "<list></list>";
        }
        String lAttach = identifier(pTable + "_attach");
        StringBuffer lIn = new StringBuffer("?");
        Object[] lParams = new Object[pIds.size() + 2];
        lParams[0] = pPrefix;
        lParams[1] = pStorage;
        lParams[2] = "" + pIds.get(0);
        for (int i = 1; i < pIds.size(); i++) {
            lIn.append(", ?");
            lParams[i + 2] = "" + pIds.get(i);
        }
        return queryXml("list", "object", "SELECT DISTINCT a.attachment_id AS id, CONCAT(?, a.attachment_id, '_', a.attachment_name, '_r', d.revision) AS filename"
            + " FROM " + lAttach + " a, " + lAttach + "_data d WHERE d.attachment_id = a.attachment_id AND d.storage = ?"
            + " AND a.attachment_id IN (" + lIn + ") ORDER BY a.attachment_id", lParams);
    }

    /* the latest revision, under the names the coverage and downgrade rules use for it */

    public String getMutationCount(String pRequirementId)
    {
        return latestRevision("table_req_int_data", "requirement_id", pRequirementId);
    }

    public String getLastInstanceNumber(String pRequirementId)
    {
        return latestRevision("table_req_int_data", "requirement_id", pRequirementId);
    }

    public String getTestDowngradeCount(String pTestId)
    {
        return latestRevision("table_test_data", "test_id", pTestId);
    }

    public String getSpecDowngradeCount(String pSpecificationId)
    {
        return latestRevision("table_spec_data", "specification_id", pSpecificationId);
    }

    /* freeze (lock) states: the locked flag, "" when the item doesn't exist */

    public String getFreezeStatus(String pRequirementId)
    {
        return textValue("SELECT locked FROM table_req_int WHERE requirement_id = ?", pRequirementId);
    }

    public String getTestFreezeStatus(String pTestId)
    {
        return textValue("SELECT locked FROM table_test WHERE test_id = ?", pTestId);
    }

    public String getTestcaseFreezeStatus(String pCaseId)
    {
        return textValue("SELECT locked FROM table_case WHERE case_id = ?", pCaseId);
    }

    /** the locked flag of a document (a folder attachment); -1 when there is no such document */
    public short getDocumentFreezeStatus(String pDocumentId)
    {
        return (short) queryId("SELECT locked FROM table_folder_attach WHERE attachment_id = ?", pDocumentId);
    }

    /* users' password data */

    /** the delimited list of a user's previous (encoded) passwords */
    public String getPasswordHistory(String pUserId)
    {
        return textValue("SELECT last_passwords FROM table_user WHERE user_id = ?", pUserId);
    }

    /** when a user last changed the password (null when never) */
    public String getPasswordChangeDate(String pUserId)
    {
        return queryString("SELECT password_date FROM table_user WHERE user_id = ?", pUserId);
    }

    /** the last user that worked on an agent */
    public String getLastUser(String pAgentId)
    {
        return textValue("SELECT last_user_name FROM table_agent WHERE agent_id = ?", pAgentId);
    }

    /* time tags */

    /** all time tags, as <list><object id=".." name=".."/></list> */
    public String getTimeTags()
    {
        return queryXml("list", "object", "SELECT tag_id AS id, tag_name AS name FROM table_tag ORDER BY tag_id");
    }

    public String loadTimetags()
    {
        return getTimeTags();
    }

    /** the time tag of a requirement's latest content ("" when it has none) */
    public String getRequirementTimeTag(String pRequirementId)
    {
        return textValue("SELECT t.tag_id FROM table_req_int_data_tag t, table_req_int_data d WHERE t.data_id = d.data_id"
            + " AND d.requirement_id = ? ORDER BY d.revision DESC", pRequirementId);
    }

    /** the time tag of an exploratory session's latest content ("" when it has none) */
    public String getSessionTimeTag(String pExplId)
    {
        return textValue("SELECT t.tag_id FROM table_expl_data_tag t, table_expl_data d WHERE t.data_id = d.data_id"
            + " AND d.expl_id = ? ORDER BY d.revision DESC", pExplId);
    }

    /*
     * Revisions: the highest revision number of an item's content (its table_xxx_data rows), as
     * text, "" when it has none (callers parse it and keep their default on failure); the content
     * id is the data_id of that latest row.
     */
    private static String latestRevision(String pDataTable, String pIdColumn, String pId)
    {
        return textValue("SELECT MAX(revision) FROM " + identifier(pDataTable) + " WHERE " + identifier(pIdColumn) + " = ?", pId);
    }

    private static String latestDataId(String pDataTable, String pIdColumn, String pId)
    {
        return textValue("SELECT data_id FROM " + identifier(pDataTable) + " WHERE " + identifier(pIdColumn) + " = ? ORDER BY revision DESC", pId);
    }

    /** testcases and reusable testcases reach their content through a link table */
    private static String latestCaseRevision(String pCaseId)
    {
        return textValue("SELECT MAX(d.revision) FROM table_case_data d, table_case_case_data l WHERE l.data_id = d.data_id AND l.case_id = ?", pCaseId);
    }

    private static String latestRcaseRevision(String pRcaseId)
    {
        return textValue("SELECT MAX(d.revision) FROM table_rcase_data d, table_rcase_rcase_data l WHERE l.data_id = d.data_id AND l.rcase_id = ?", pRcaseId);
    }

    /* requirements */

    public String getLastRevision(String pRequirementId)
    {
        return latestRevision("table_req_int_data", "requirement_id", pRequirementId);
    }

    public String latestRequirementRevision(String pRequirementId)
    {
        return latestRevision("table_req_int_data", "requirement_id", pRequirementId);
    }

    public String getLatestVersion(String pRequirementId)
    {
        return latestRevision("table_req_int_data", "requirement_id", pRequirementId);
    }

    public String getLatestVersionNumber(String pRequirementId)
    {
        return latestRevision("table_req_int_data", "requirement_id", pRequirementId);
    }

    public String getType4Revision(String pRequirementId)
    {
        return latestRevision("table_req_int_data", "requirement_id", pRequirementId);
    }

    public String getRequirementLastContentId(String pRequirementId)
    {
        return latestDataId("table_req_int_data", "requirement_id", pRequirementId);
    }

    public String getContentId(String pRequirementId)
    {
        return latestDataId("table_req_int_data", "requirement_id", pRequirementId);
    }

    /* specifications */

    public String latestSpecRevision(String pSpecificationId)
    {
        return latestRevision("table_spec_data", "specification_id", pSpecificationId);
    }

    public String getLatestRevision(String pSpecificationId)
    {
        return latestRevision("table_spec_data", "specification_id", pSpecificationId);
    }

    public String getHighestVersionNumber(String pSpecificationId)
    {
        return latestRevision("table_spec_data", "specification_id", pSpecificationId);
    }

    public String getType5Revision(String pSpecificationId)
    {
        return latestRevision("table_spec_data", "specification_id", pSpecificationId);
    }

    public String getMostRecentVersionId(String pSpecificationId)
    {
        return latestDataId("table_spec_data", "specification_id", pSpecificationId);
    }

    public String getLatestRevisionId(String pSpecificationId)
    {
        return latestDataId("table_spec_data", "specification_id", pSpecificationId);
    }

    /* tests */

    public String latestTestRevision(String pTestId)
    {
        return latestRevision("table_test_data", "test_id", pTestId);
    }

    public String getLastTestVersion(String pTestId)
    {
        return latestRevision("table_test_data", "test_id", pTestId);
    }

    public String getLatestTestRevision(String pTestId)
    {
        return latestRevision("table_test_data", "test_id", pTestId);
    }

    public String getTestVersion(String pTestId)
    {
        return latestRevision("table_test_data", "test_id", pTestId);
    }

    public String getCurrentVersion(String pTestId)
    {
        return latestRevision("table_test_data", "test_id", pTestId);
    }

    public String getRevisionNumber(String pTestId)
    {
        return latestRevision("table_test_data", "test_id", pTestId);
    }

    public String getType6Revision(String pTestId)
    {
        return latestRevision("table_test_data", "test_id", pTestId);
    }

    public String getTestContentId(String pTestId)
    {
        return latestDataId("table_test_data", "test_id", pTestId);
    }

    /* testcases */

    public String maxRevisionCase(String pCaseId)
    {
        return latestCaseRevision(pCaseId);
    }

    public String getLastTestcaseVersion(String pCaseId)
    {
        return latestCaseRevision(pCaseId);
    }

    public String getLatestTestcaseRevision(String pCaseId)
    {
        return latestCaseRevision(pCaseId);
    }

    public String getTestcaseVersion(String pCaseId)
    {
        return latestCaseRevision(pCaseId);
    }

    public String getCaseRevision(String pCaseId)
    {
        return latestCaseRevision(pCaseId);
    }

    public String getRevision(String pCaseId)
    {
        return latestCaseRevision(pCaseId);
    }

    public String getType7Revision(String pCaseId)
    {
        return latestCaseRevision(pCaseId);
    }

    public String getTestcaseContentId(String pCaseId)
    {
        return textValue("SELECT d.data_id FROM table_case_data d, table_case_case_data l WHERE l.data_id = d.data_id AND l.case_id = ?"
            + " ORDER BY d.revision DESC", pCaseId);
    }

    /** the content (data_id) of a testcase at a time tag: the tagged revision, else the latest */
    public String getRevisionKey(String pCaseId, String pTimetagId)
    {
        return caseDataAt("data_id", pCaseId, pTimetagId);
    }

    /* reusable testcases */

    public String getRcaseRevision(String pRcaseId)
    {
        return latestRcaseRevision(pRcaseId);
    }

    public String getRCaseRevision(String pRcaseId)
    {
        return latestRcaseRevision(pRcaseId);
    }

    public String getReusableRevision(String pRcaseId)
    {
        return latestRcaseRevision(pRcaseId);
    }

    public String getReusableTestcaseVersion(String pRcaseId)
    {
        return latestRcaseRevision(pRcaseId);
    }

    public String getLastVersionNumber(String pRcaseId)
    {
        return latestRcaseRevision(pRcaseId);
    }

    /* other items */

    public String getAssetVersion(String pAssetId)
    {
        return latestRevision("table_asset_data", "asset_id", pAssetId);
    }

    public String getLastVersion(String pAssetId)
    {
        return latestRevision("table_asset_data", "asset_id", pAssetId);
    }

    public String latestDefectRevision(String pDefectId)
    {
        return latestRevision("table_def_int_data", "defect_id", pDefectId);
    }

    public String getType10Revision(String pDefectId)
    {
        return latestRevision("table_def_int_data", "defect_id", pDefectId);
    }

    public String getLatestSessionRevision(String pExplId)
    {
        return latestRevision("table_expl_data", "expl_id", pExplId);
    }

    public String getQueryChangeCounter(String pSqlReportId)
    {
        return latestRevision("table_sqlreport_data", "sqlreport_id", pSqlReportId);
    }

    /* suts */

    public String getType11Revision(String pSutId)
    {
        return latestRevision("table_sut_data", "sut_id", pSutId);
    }

    public String getVersion(String pSutId)
    {
        return latestRevision("table_sut_data", "sut_id", pSutId);
    }

    public String getSutUpdateNumber(String pSutId)
    {
        return latestRevision("table_sut_data", "sut_id", pSutId);
    }

    /** the number of stored revisions of a sut */
    public String getSutVersionCount(String pSutId)
    {
        return "" + queryCount("SELECT COUNT(*) FROM table_sut_data WHERE sut_id = ?", pSutId);
    }

    /** the revision number a new content of the sut gets: the latest plus one */
    public String getNextContentRevision(String pSutId)
    {
        return "" + queryCount("SELECT COALESCE(MAX(revision), 0) + 1 FROM table_sut_data WHERE sut_id = ?", pSutId);
    }

    /** the version (text) of the sut's latest revision */
    public String getSutCurrentVersion(String pSutId)
    {
        return textValue("SELECT sut_version FROM table_sut_data WHERE sut_id = ? ORDER BY revision DESC", pSutId);
    }

    /** the id of a sut with this name and version anywhere; -1 when there is none */
    public int getSutIdByNameAndVersion(String pName, String pVersion)
    {
        return findSutIdByNameAndVersion(pName, pVersion);
    }

    /*
     * Attachments, as <attachments><object id name revision size date author_id author storage
     * locked_by hidden [folder_id]/>...</attachments>, each with the data of its latest revision.
     * pTable is the item's table and pPrefix the start of its id column ("table_camp", "campaign").
     */
    private static String attachmentsOf(String pTable, String pPrefix, Object pItemId)
    {
        return attachmentsOf("attachments", pTable, pPrefix, "", pItemId);
    }

    /** the same rows under the element pRoot (null: the rows alone), pColumns (", a.col AS name"...) after hidden */
    private static String attachmentsOf(String pRoot, String pTable, String pPrefix, String pColumns, Object pItemId)
    {
        String lAttach = identifier(pTable + "_attach");
        return queryXml(pRoot, "object", "SELECT a.attachment_id AS id, a.attachment_name AS name, d.revision AS revision,"
            + " d.size_data AS size, d.date_submitted AS date, d.author_id AS author_id, u.user_name AS author, d.storage AS storage, a.locked_by AS locked_by,"
            + " l.user_name AS locked_by_name, a.hidden AS hidden" + pColumns + " FROM " + lAttach + " a LEFT JOIN " + lAttach + "_data d ON d.attachment_id = a.attachment_id"
            + " AND d.revision = (SELECT MAX(d2.revision) FROM " + lAttach + "_data d2 WHERE d2.attachment_id = a.attachment_id)"
            + " LEFT JOIN table_user u ON u.user_id = d.author_id LEFT JOIN table_user l ON l.user_id = a.locked_by WHERE a." + identifier(pPrefix + "_id") + " = ? ORDER BY a.attachment_name, a.attachment_id", pItemId);
    }

    public String getAttachmentsXml(String pTable, String pPrefix, String pItemId)
    {
        return attachmentsOf(pTable, pPrefix, pItemId);
    }

    public String getAttachments(String pTable, String pPrefix, String pItemId)
    {
        return attachmentsOf(pTable, pPrefix, pItemId);
    }

    /** a defect's own attachments (the first list of its attachments tab) */
    public String getExternalAttachments(String pTable, String pPrefix, String pItemId)
    {
        return attachmentsOf(pTable, pPrefix, pItemId);
    }

    /**
     * The attachments an item inherits: those of the folder pFolderId and of each folder above
     * it (folder_id_2), nearest first, each object with its folder_id.
     */
    private static String folderChainAttachments(String pFolderId)
    {
        StringBuffer lXml = new StringBuffer("<attachments>");
        Vector lVisited = new Vector();
        String lFolderId = pFolderId;
        while (lFolderId != null && lFolderId.length() > 0 && !lVisited.contains(lFolderId) && lVisited.size() < 100) {
            lVisited.add(lFolderId);
            String lRows = attachmentsOf(null, "table_folder", "folder", ", a.folder_id AS folder_id", lFolderId);
            lXml.append(lRows == null ? "" : lRows);
            lFolderId = queryString("SELECT folder_id_2 FROM table_folder WHERE folder_id = ?", lFolderId);
        }
        return lXml.append("</attachments>").toString();
    }

    /** the attachments a campaign inherits from its folders */
    public String getInheritedAttachmentsXml(String pCampaignId)
    {
        return folderChainAttachments(queryString("SELECT folder_id FROM table_camp WHERE campaign_id = ?", pCampaignId));
    }

    /** the attachments a folder inherits from the folders above it */
    public String getInheritedFolderAttachmentsXml(String pFolderId)
    {
        return folderChainAttachments(queryString("SELECT folder_id_2 FROM table_folder WHERE folder_id = ?", pFolderId));
    }

    /** the attachments a requirement inherits from its folders */
    public String getAttachmentLinks(String pRequirementId)
    {
        return folderChainAttachments(queryString("SELECT folder_id FROM table_req_int WHERE requirement_id = ?", pRequirementId));
    }

    /** the attachments a defect inherits from its folders */
    public String getDefectAttachments(String pDefectId)
    {
        return folderChainAttachments(queryString("SELECT folder_id FROM table_def_int WHERE defect_id = ?", pDefectId));
    }

    /** the attachments an exploratory session inherits from its folders */
    public String getAttachmentsXml(String pExplId)
    {
        return folderChainAttachments(queryString("SELECT folder_id FROM table_expl WHERE expl_id = ?", pExplId));
    }

    /**
     * The locked attachments of an item, as <attachments><object id name locked_by
     * locked_by_name/>...</attachments>.
     */
    public String listAttachmentLocksXml(String pTable, String pPrefix, String pItemId)
    {
        String lAttach = identifier(pTable + "_attach");
        return queryXml("attachments", "object", "SELECT a.attachment_id AS id, a.attachment_name AS name, a.locked_by AS locked_by,"
            + " u.user_name AS locked_by_name FROM " + lAttach + " a LEFT JOIN table_user u ON u.user_id = a.locked_by"
            + " WHERE a." + identifier(pPrefix + "_id") + " = ? AND a.locked_by > 0 ORDER BY a.attachment_name", pItemId);
    }

    /**
     * The stored revisions of one attachment of an item table (the content without its data), as
     * <revisions><object data_id revision size date author_id storage/>...</revisions>.
     */
    public String getAttachmentContent(String pTable, String pAttachmentId)
    {
        return queryXml("revisions", "object", "SELECT data_id, revision, size_data AS size, date_submitted AS date, author_id, storage FROM "
            + identifier(pTable + "_attach_data") + " WHERE attachment_id = ? ORDER BY revision", pAttachmentId);
    }

    // ===== area: misc =====

    /*
     * The left operands the filter expression editors offer, as <list><object type name
     * typeAttr/></list>: type "property" for a property the filter workers read from a tree node
     * (by name), "attribute" for a test attribute (table_attr_xxx); typeAttr the operand type
     * (Operand.operandTypeFromString).
     */

    /** a property operand */
    private static String propertyOperand(String pName, String pTypeAttr)
    {
        return "<object type=\"property\" name=\"" + CTextUtils.escapeAttributeString(pName) + "\" typeAttr=\"" + pTypeAttr + "\"/>";
    }

    /** the requirement filter's operands: the properties RequirementFilterWorker reads (name, priority, risk, status) */
    public String getOperandsXml()
    {
        return "<list>" + propertyOperand("name", "string") + propertyOperand("priority", "prio3") + propertyOperand("risk", "risk")
            + propertyOperand("status", "requirementstatus") + "</list>";
    }

    /**
     * The test filter's operands: the properties FilterWorker reads (name, status, type,
     * priority, number of test cases), then every test attribute defined.
     */
    public String getExpressionXml()
    {
        String lAttributes = queryXml(null, "object", "SELECT 'attribute' AS type, name, typeAttr FROM (" + ATTRIBUTE_DEFINITIONS.replace("#nv#", "NULL").replace("#k#", "string")
            + " UNION ALL " + ATTRIBUTE_DEFINITIONS.replace("#nv#", "NULL").replace("#k#", "integer") + " UNION ALL "
            + ATTRIBUTE_DEFINITIONS.replace("#nv#", "NULL").replace("#k#", "boolean") + ") a ORDER BY name, typeAttr");
        return "<list>" + propertyOperand("name", "string") + propertyOperand("status", "teststatus") + propertyOperand("type", "testtype")
            + propertyOperand("priority", "prio10") + propertyOperand("number of test cases", "integer") + (lAttributes == null ? "" : lAttributes) + "</list>";
    }

    /**
     * The scheduling form of a schedule (node type 25) as SchedulingForm and CopySchedulePanel
     * read it: 10 enabled, 11 the week days it runs on (schedule_every), 12 the time (schedule_at);
     * an empty form when there is no such schedule.
     */
    public String getSchedulingForm(String pScheduleId, short pType, boolean pEditable, CLocalization pLocalization)
    {
        Hashtable lSchedule = queryRecord("SELECT schedule_enabled AS enabled, schedule_every AS every, schedule_at AS at FROM table_sch"
            + " WHERE schedule_id = ?", pScheduleId);
        if (lSchedule == null || lSchedule.isEmpty()) {
            return "<form></form>";
        }
        String lReadOnly = "\" readOnly=\"" + !pEditable + "\"/>";
        return "<form><formItem type=\"boolean\" id=\"10\" name=\"" + CTextUtils.escapeAttributeString(pLocalization.getTerm("label.Enabled"))
            + "\" value=\"" + "1".equals(lSchedule.get("enabled")) + lReadOnly + "<formItem type=\"week_day_select\" id=\"11\" name=\""
            + CTextUtils.escapeAttributeString(pLocalization.getTerm("label.Every")) + "\" value=\"" + CTextUtils.escapeAttributeString((String) lSchedule.get("every"))
            + lReadOnly + "<formItem type=\"time\" id=\"12\" name=\"" + CTextUtils.escapeAttributeString(pLocalization.getTerm("label.At")) + "\" value=\""
            + CTextUtils.escapeAttributeString((String) lSchedule.get("at")) + lReadOnly + "</form>";
    }

    /** the details form of a company as ComponentDetailPanel reads it: 0 its id (read-only), 1 its name (an empty form when there is none, as getCompanyXml) */
    public String getPresentationXml(String pCompanyId, CLocalization pLocalization)
    {
        String lName = queryString("SELECT company_name FROM table_company WHERE company_id = ?", pCompanyId);
        if (lName == null) {
            return "<form></form>";
        }
        return "<form><formItem type=\"integer\" id=\"0\" name=\"" + CTextUtils.escapeAttributeString(pLocalization.getTerm("label.Id")) + "\" value=\""
            + CTextUtils.escapeAttributeString(pCompanyId) + "\" readOnly=\"true\"/><formItem type=\"string\" id=\"1\" name=\""
            + CTextUtils.escapeAttributeString(pLocalization.getTerm("label.Name")) + "\" value=\"" + CTextUtils.escapeAttributeString(lName)
            + "\" readOnly=\"false\" mandatory=\"true\" maxLength=\"255\"/></form>";
    }

    /** the header label of a defect (DefectDetailsPanel): its name */
    public String getDefectDetails(String pDefectId, boolean pFrozen, boolean pUnused, CLocalization pLocalization, String pTimetagId)
    {
        return textValue("SELECT defect_name FROM table_def_int WHERE defect_id = ?", pDefectId);
    }

    /** a code column of a record as a short, 0 when it is empty */
    private static short codeOf(Hashtable pRecord, String pColumn)
    {
        String lValue = (String) pRecord.get(pColumn);
        return lValue == null || lValue.length() == 0 ? 0 : Short.parseShort(lValue);
    }

    /**
     * The defects of the integrated tracker (their LATEST revision) a caller-built condition
     * selects (DefectSearchPanel; pJoin ", table_def_int_sut" when the condition reads it), as the
     * rows of its results table: <list><defect id path name defectUniqueId reportedByName
     * reportedByUniqueId assignedToName assignedToUniqueId status statusColorRGB severity
     * severityColorRGB priority priorityColorRGB lastModified/>...</list>, by name; a defect
     * assigned to several users shows the first.
     */
    public String searchDefects(String pCondition, String pJoin)
    {
        Vector lRows = queryRecords("SELECT table_def_int.defect_id AS id, table_def_int.folder_id AS folder, table_def_int.defect_name AS name,"
            + " table_def_int.reporter, MIN(table_def_int_assigned_to.assigned_to) AS assignedto, table_def_int_data.status, table_def_int_data.severity,"
            + " table_def_int_data.priority, table_def_int_data.date_submitted AS modified FROM table_def_int LEFT JOIN table_def_int_assigned_to"
            + " ON table_def_int_assigned_to.defect_id = table_def_int.defect_id, table_def_int_data, table_def_int_data_tag" + pJoin
            + " WHERE table_def_int_data.defect_id = table_def_int.defect_id AND table_def_int_data_tag.data_id = table_def_int_data.data_id"
            + " AND table_def_int_data_tag.tag_id = ? " + pCondition + " GROUP BY table_def_int.defect_id, table_def_int.folder_id, table_def_int.defect_name,"
            + " table_def_int.reporter, table_def_int_data.status, table_def_int_data.severity, table_def_int_data.priority, table_def_int_data.date_submitted"
            + " ORDER BY table_def_int.defect_name", LATEST_TAG);
        HashMap lPaths = lRows == null || lRows.isEmpty() ? new HashMap() : folderPaths();
        Hashtable lUsers = lRows == null || lRows.isEmpty() ? new Hashtable() : queryPairs("SELECT user_id, user_name FROM table_user");
        StringBuffer lXml = new StringBuffer("<list>");
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Hashtable lRow = (Hashtable) lRows.get(i);
            String lPath = ((String) lRow.get("folder")).length() == 0 ? null : (String) lPaths.get(Integer.valueOf((String) lRow.get("folder")));
            String lReporter = (String) lRow.get("reporter");
            String lAssignedTo = (String) lRow.get("assignedto");
            lXml.append("<defect id=\"" + lRow.get("id") + "\" path=\"" + CTextUtils.escapeAttributeString(lPath == null ? "" : lPath)
                + "\" name=\"" + CTextUtils.escapeAttributeString((String) lRow.get("name")) + "\" defectUniqueId=\""
                + NodeInfo2.uniqueIdFor((short) 10, Integer.parseInt((String) lRow.get("id"))) + "\" reportedByName=\""
                + CTextUtils.escapeAttributeString(lUsers == null || lUsers.get(lReporter) == null ? "" : (String) lUsers.get(lReporter))
                + "\" reportedByUniqueId=\"" + (lReporter.length() == 0 ? "" : NodeInfo2.uniqueIdFor((short) 12, Integer.parseInt(lReporter)))
                + "\" assignedToName=\"" + CTextUtils.escapeAttributeString(lUsers == null || lUsers.get(lAssignedTo) == null ? "" : (String) lUsers.get(lAssignedTo))
                + "\" assignedToUniqueId=\"" + (lAssignedTo.length() == 0 ? "" : NodeInfo2.uniqueIdFor((short) 12, Integer.parseInt(lAssignedTo)))
                + "\" status=\"" + CTextUtils.escapeAttributeString(ReportFieldUtils.statusLabel(codeOf(lRow, "status")))
                + "\" statusColorRGB=\"" + rgb(ReportFieldUtils.statusColor(codeOf(lRow, "status")))
                + "\" severity=\"" + CTextUtils.escapeAttributeString(ReportFieldUtils.severityLabel(codeOf(lRow, "severity")))
                + "\" severityColorRGB=\"" + rgb(ReportFieldUtils.severityColor(codeOf(lRow, "severity")))
                + "\" priority=\"" + CTextUtils.escapeAttributeString(ReportFieldUtils.priorityLabel(codeOf(lRow, "priority")))
                + "\" priorityColorRGB=\"" + rgb(ReportFieldUtils.priorityColor(codeOf(lRow, "priority")))
                + "\" lastModified=\"" + CTextUtils.escapeAttributeString((String) lRow.get("modified")) + "\"/>");
        }
        return lXml.append("</list>").toString();
    }

    /**
     * The tasks a caller-built filter on table_task selects (SearchPanel), as the rows of its
     * results table: <list><task id path name taskUniqueId priority estimated lastModified/>...</list>,
     * lastModified the date of the task's last change ("" when none), by name.
     */
    public String getTaskSearchXml(String pFilterExpression)
    {
        Vector lRows = queryRecords("SELECT table_task.task_id AS id, table_task.folder_id AS folder, table_task.task_name AS name,"
            + " COALESCE(table_task.priority, 0) AS priority, CAST(COALESCE(ROUND(table_task.estimated), 0) AS SIGNED) AS estimated, (SELECT MAX(c.date_submitted) FROM table_change c WHERE c.type = 27"
            + " AND c.id = table_task.task_id) AS modified FROM table_task WHERE 1 = 1 " + pFilterExpression + " ORDER BY table_task.task_name");
        HashMap lPaths = lRows == null || lRows.isEmpty() ? new HashMap() : folderPaths();
        StringBuffer lXml = new StringBuffer("<list>");
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Hashtable lRow = (Hashtable) lRows.get(i);
            String lPath = ((String) lRow.get("folder")).length() == 0 ? null : (String) lPaths.get(Integer.valueOf((String) lRow.get("folder")));
            lXml.append("<task id=\"" + lRow.get("id") + "\" path=\"" + CTextUtils.escapeAttributeString(lPath == null ? "" : lPath)
                + "\" name=\"" + CTextUtils.escapeAttributeString((String) lRow.get("name")) + "\" taskUniqueId=\""
                + NodeInfo2.uniqueIdFor((short) 27, Integer.parseInt((String) lRow.get("id"))) + "\" priority=\"" + lRow.get("priority")
                + "\" estimated=\"" + lRow.get("estimated") + "\" lastModified=\"" + CTextUtils.escapeAttributeString((String) lRow.get("modified")) + "\"/>");
        }
        return lXml.append("</list>").toString();
    }

    /** the path of each folder (Integer id -> "/parent/.../name"), read from one pass over table_folder */
    private static HashMap folderPaths()
    {
        HashMap lNames = new HashMap();
        HashMap lParents = new HashMap();
        Vector lRows = queryRows("SELECT folder_id, folder_name, folder_id_2 FROM table_folder");
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            lNames.put(lRow.get(0), lRow.get(1) == null ? "" : lRow.get(1));
            lParents.put(lRow.get(0), lRow.get(2));
        }
        HashMap lPaths = new HashMap();
        for (java.util.Iterator it = lNames.keySet().iterator(); it.hasNext(); ) {
            Object lId = it.next();
            String lPath = "";
            Vector lSeen = new Vector();
            for (Object lCurrent = lId; lCurrent != null && lNames.containsKey(lCurrent) && !lSeen.contains(lCurrent); lCurrent = lParents.get(lCurrent)) {
                lSeen.add(lCurrent);
                lPath = "/" + lNames.get(lCurrent) + lPath;
            }
            lPaths.put(Integer.valueOf((String) lId), lPath);
        }
        return lPaths;
    }

    /** a colour as the RGB int a results table reads, 0 (black) for none */
    private static int rgb(java.awt.Color pColor)
    {
        return pColor == null ? 0 : pColor.getRGB();
    }

    /**
     * The specifications (their LATEST revision) a caller-built filter on table_spec and
     * table_spec_data selects (SpecificationSearchPanel), as the rows of its results table:
     * <list><specification id path name specificationUniqueId isFormal status statusColorRGB
     * priority priorityColorRGB lastModified/>...</list>, by name.
     */
    public String getSearchXml(String pFilterExpression)
    {
        Vector lRows = queryRecords("SELECT table_spec.specification_id AS id, table_spec.folder_id AS folder, table_spec.specification_name AS name,"
            + " table_spec_data.specification_isFormal AS formal, table_spec_data.status, table_spec_data.priority, table_spec_data.date_submitted AS modified"
            + " FROM table_spec, table_spec_data, table_spec_data_tag WHERE table_spec_data.specification_id = table_spec.specification_id"
            + " AND table_spec_data_tag.data_id = table_spec_data.data_id AND table_spec_data_tag.tag_id = ? " + pFilterExpression
            + " ORDER BY table_spec.specification_name", LATEST_TAG);
        HashMap lPaths = lRows == null || lRows.isEmpty() ? new HashMap() : folderPaths();
        StringBuffer lXml = new StringBuffer("<list>");
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Hashtable lRow = (Hashtable) lRows.get(i);
            short lStatus = ((String) lRow.get("status")).length() == 0 ? 0 : Short.parseShort((String) lRow.get("status"));
            short lPriority = ((String) lRow.get("priority")).length() == 0 ? 0 : Short.parseShort((String) lRow.get("priority"));
            String lPath = ((String) lRow.get("folder")).length() == 0 ? null : (String) lPaths.get(Integer.valueOf((String) lRow.get("folder")));
            lXml.append("<specification id=\"" + lRow.get("id") + "\" path=\"" + CTextUtils.escapeAttributeString(lPath == null ? "" : lPath)
                + "\" name=\"" + CTextUtils.escapeAttributeString((String) lRow.get("name")) + "\" specificationUniqueId=\""
                + NodeInfo2.uniqueIdFor((short) 5, Integer.parseInt((String) lRow.get("id"))) + "\" isFormal=\"" + lRow.get("formal")
                + "\" status=\"" + CTextUtils.escapeAttributeString(ReportStatusPriority.getStatusName(lStatus)) + "\" statusColorRGB=\""
                + rgb(ReportStatusPriority.getStatusColor(lStatus)) + "\" priority=\"" + CTextUtils.escapeAttributeString(ReportStatusPriority.getPriorityName(lPriority))
                + "\" priorityColorRGB=\"" + rgb(ReportStatusPriority.getPriorityColor(lPriority)) + "\" lastModified=\""
                + CTextUtils.escapeAttributeString((String) lRow.get("modified")) + "\"/>");
        }
        return lXml.append("</list>").toString();
    }

    /*
     * Reports of the REST server: the xml of a node, built by the report builders the way the
     * client's report panels build it, transformed with the template the report form offers
     * (<keyword><TYPE>_<report type>.xslt of the export.zip unzipped in the temp folder, see
     * ApiHandlers.getReportFormXml) and sent as the download of the http response.
     */

    /** template type and file extension of the report formats: 1 xml, 2 html, 3 pdf and 5 docx (made from html), 4 xls */
    private static final String[] REPORT_TEMPLATE_TYPES = {null, "XML", "HTML", "HTML", "XLS", "HTML"};

    private static final String[] REPORT_EXTENSIONS = {null, "xml", "html", "pdf", "xls", "docx"};

    /** the test plan of the root (1), a category (2) or a folder (3, inside its enclosing folders) */
    private String testPlanXml(short pNodeType, int pNodeId, String pTimetagId)
    {
        TreeNotifier lMaps = ServiceLocator.getTreeManager();
        String lFolderTreeQuery = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2"
            + " ORDER BY A.folder_id, B.folder_name";
        HashMap lFolderTree = lMaps.loadMap((short) 1003, lFolderTreeQuery);
        HashMap lFolderTests = lMaps.loadMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, test_id FROM table_test, table_folder"
            + " WHERE table_test.folder_id = table_folder.folder_id ORDER BY folder_id, test_name");
        StringBuffer lXml = new StringBuffer();
        if (pNodeType == 3) {
            StringBuffer lSuffix = new StringBuffer();
            buildEnclosingFolders(lMaps.loadMap((short) 1001, lFolderTreeQuery), lMaps.loadMap((short) 1000, "SELECT folder_id, folder_id_2 FROM table_folder"),
                lXml, lSuffix, pNodeId, 5);
            ServiceLocator.getTestPlanReportBuilder().buildFolderXml(lXml, lFolderTree, lFolderTests, pNodeId, pTimetagId, null);
            return lXml.append(lSuffix).toString();
        }
        HashMap lCategoryFolders = lMaps.loadMap((short) 1002, "SELECT table_category.category_id, folder_id FROM table_category, table_folder"
            + " WHERE table_category.category_id = table_folder.category_id AND folder_id_2 = 5 ORDER BY table_category.category_id, folder_name");
        if (pNodeType == 2) {
            ServiceLocator.getTestPlanReportBuilder().buildCategoryXml(lXml, lCategoryFolders, lFolderTree, lFolderTests, pNodeId, pTimetagId, null);
        } else {
            HashMap lCategories = lMaps.loadMap((short) 1001, "SELECT category_id, category_name, category_envDesc, category_jarName FROM table_category"
                + " ORDER BY category_name");
            ServiceLocator.getTestPlanReportBuilder().buildProjectXml(lXml, lCategories, lCategoryFolders, lFolderTree, lFolderTests, pTimetagId, null, null);
        }
        return lXml.toString();
    }

    /**
     * the SUTs of a folder and its sub-folders, inside its enclosing folders, as the client's SUT
     * report of a folder (ReportFormPanel2) builds them
     */
    private String sutFolderXml(int pNodeId, String pTimetagId)
    {
        TreeNotifier lMaps = ServiceLocator.getTreeManager();
        String lFolderTreeQuery = "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2"
            + " ORDER BY A.folder_id, B.folder_name";
        StringBuffer lXml = new StringBuffer();
        StringBuffer lSuffix = new StringBuffer();
        buildEnclosingFolders(lMaps.loadMap((short) 1001, lFolderTreeQuery), lMaps.loadMap((short) 1000, "SELECT folder_id, folder_id_2 FROM table_folder"),
            lXml, lSuffix, pNodeId, 2);
        HashMap lSutFolders = lMaps.loadMap((short) 1003, ("SELECT DISTINCT table_folder.folder_id, table_folder.folder_name, table_sut.sut_id, sut_name, sut_version"
            + " FROM table_sut, table_sut_data, table_sut_data_tag, table_folder WHERE 1=1 #condition_current_revision_sut# AND table_sut.folder_id=table_folder.folder_id"
            + " ORDER BY folder_id, sut_name, sut_version").replaceAll("#condition_current_revision_sut#", SqlQueryBuilder.sutDataCondition("" + Integer.parseInt(pTimetagId))));
        ServiceLocator.getSutXmlExporter().buildFolderSutsReport(lXml, lMaps.loadMap((short) 1003, lFolderTreeQuery), lSutFolders, pNodeId, pTimetagId);
        return lXml.append(lSuffix).toString();
    }

    /**
     * The xml of a report on a node: a sut (tree 2, node 11) by the SUT xml exporter, the SUTs of a folder (node 3), requirements
     * (tree 4: a folder 3, else all) and the test plan (tree 7) by the test plan report builder, a campaign
     * session (tree 8, node 9) or the campaigns of a folder (node 3) by the campaign xml builder; null for
     * another node.
     */
    private String reportXml(short pTreeType, short pNodeType, int pNodeId, short pConnIndex, String pTimetagId)
    {
        if (pTreeType == 2 && pNodeType == 11) {
            return ServiceLocator.getSutXmlExporter().buildSutReport("" + pNodeId, pTimetagId);
        } else if (pTreeType == 2 && pNodeType == 3) {
            return sutFolderXml(pNodeId, pTimetagId);
        } else if (pTreeType == 4) {
            return pNodeType == 3 ? ServiceLocator.getTestPlanReportBuilder().buildFolderXml(pConnIndex, "" + pNodeId, pTimetagId)
                : ServiceLocator.getTestPlanReportBuilder().buildProjectXml(pConnIndex, pTimetagId);
        } else if (pTreeType == 7) {
            return testPlanXml(pNodeType, pNodeId, pTimetagId);
        } else if (pTreeType == 8 && pNodeType == 9) {
            return ServiceLocator.getCampaignXmlBuilder().reportData("" + pNodeId, pTimetagId);
        } else if (pTreeType == 8 && pNodeType == 3) {
            return ServiceLocator.getCampaignXmlBuilder().campaignReportData("" + pNodeId, pTimetagId);
        }
        return null;
    }

    /**
     * Makes the report pReportType of a node in format pFormat (see REPORT_EXTENSIONS) and sends it
     * as the download of the http response. Returns the report's file name, null when the node
     * has no report, the template is missing or the report couldn't be made.
     */
    public String generateReport(javax.servlet.http.HttpServletResponse pResponse, short pTreeType, short pNodeType, int pNodeId, String pReportType,
        String pReportStyle, short pFormat, short pConnIndex, String pTimetagId, CLocalization pLocalization)
    {
        if (pFormat < 1 || pFormat >= REPORT_EXTENSIONS.length || pReportType == null || pReportType.matches(".*([/\\\\]|\\.\\.).*")) {
            return null;
        }
        String lTempDir = System.getProperty("java.io.tmpdir");
        String lKeyword = NodeInfo2.typeKeyword(pTreeType, pNodeType);
        java.io.File lExportDir = new java.io.File(lTempDir, "export");
        java.io.File lTemplate = new java.io.File(lExportDir, "xsl/" + lKeyword + REPORT_TEMPLATE_TYPES[pFormat] + "_" + pReportType + ".xslt");
        if (!lTemplate.exists() && new java.io.File(AppSettings.lastSearchText + "/export.zip").exists()) {
            com.zenrano.xcommon.CZipWriter.unzip(AppSettings.lastSearchText + "/export.zip", lTempDir);
        }
        if (!lTemplate.exists()) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[report utils  ]  ", "missing report template " + lTemplate);
            return null;
        }
        String lXml = reportXml(pTreeType, pNodeType, pNodeId, pConnIndex, timetag(pTimetagId));
        String lReport = lXml == null ? null : ReportUtils.transformXml(lXml, lTemplate.getAbsolutePath(), lExportDir);
        if (lReport == null) {
            return null;
        }
        String lName = lKeyword + "_" + pNodeId;
        try {
            java.io.File lFolder = java.nio.file.Files.createTempDirectory("report").toFile();
            String lBase = new java.io.File(lFolder, lName).getAbsolutePath();
            String lWritten = REPORT_TEMPLATE_TYPES[pFormat].equals("HTML") ? "html" : REPORT_EXTENSIONS[pFormat];
            java.nio.file.Files.write(java.nio.file.Paths.get(lBase + "." + lWritten), lReport.getBytes("UTF-8"));
            if (pFormat == 3) {
                ReportUtils.convertToPdf(lBase);
            } else if (pFormat == 5) {
                ReportUtils.convertToDocx(lBase);
            }
            java.io.File lFile = new java.io.File(lBase + "." + REPORT_EXTENSIONS[pFormat]);
            if (!lFile.exists()) {
                return null;
            }
            pResponse.setContentType("application/octet-stream");
            pResponse.setHeader("Content-Disposition", "attachment; filename=\"" + lFile.getName() + "\"");
            java.nio.file.Files.copy(lFile.toPath(), pResponse.getOutputStream());
            return lFile.getName();
        } catch (java.io.IOException e) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[report utils  ]  ", "couldn't send the report: " + e.getMessage());
            return null;
        }
    }

    /**
     * The assignments of the tests given: <list><test id author developer progressAuth progressDev/></list>,
     * author and developer their user ids (0 for none), each progress the percentage of the test's
     * testcases its author wrote (authored) and its developer automated (dev completed), 0 without
     * testcases.
     */
    public String getAssignmentsXml(Vector pTestIds)
    {
        if (pTestIds == null || pTestIds.isEmpty()) {
            return "<list></list>";
        }
        return queryXml("list", "test", "SELECT t.test_id AS id, COALESCE(t.author_id, 0) AS author, COALESCE(t.developer_id, 0) AS developer,"
            + " CAST(COALESCE(FLOOR(100 * SUM(CASE WHEN c.testcase_auth_completed = 1 THEN 1 ELSE 0 END) / COUNT(c.case_id)), 0) AS SIGNED) AS progressAuth,"
            + " CAST(COALESCE(FLOOR(100 * SUM(CASE WHEN c.testcase_dev_completed = 1 THEN 1 ELSE 0 END) / COUNT(c.case_id)), 0) AS SIGNED) AS progressDev"
            + " FROM table_test t LEFT JOIN table_case c ON c.test_id = t.test_id WHERE t.test_id IN (" + inClause(pTestIds.size()) + ")"
            + " GROUP BY t.test_id, t.author_id, t.developer_id ORDER BY t.test_id", inValues(pTestIds));
    }

    /** each test given (Integer) mapped to the tests that depend on it (CIdArrayDescriptor of Integer): getIdArrayMap reversed */
    public HashMap getChildLinks(Vector pTestIds)
    {
        HashMap lMap = new HashMap();
        for (int i = 0; pTestIds != null && i < pTestIds.size(); i++) {
            lMap.put(Integer.valueOf("" + pTestIds.get(i)), new com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor(new java.util.ArrayList()));
        }
        Vector lRows = lMap.isEmpty() ? null : queryRows("SELECT dependsFromTest_id, test_id FROM table_test_dependencies WHERE dependsFromTest_id IN ("
            + inClause(pTestIds.size()) + ") ORDER BY 1, 2", inValues(pTestIds));
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            ((com.zenrano.xcommon.type.descriptor.CIdArrayDescriptor) lMap.get(Integer.valueOf((String) lRow.get(0)))).idArray.add(Integer.valueOf((String) lRow.get(1)));
        }
        return lMap;
    }

    /**
     * "manual:automated" for the testcases of the tests given: how many are ready for a manual run
     * (authored) and how many for an automated run (dev completed); "0:0" without tests, null on error.
     */
    public String getRatioString(Vector pTestIds)
    {
        if (pTestIds == null || pTestIds.isEmpty()) {
            return "0:0";
        }
        Vector lRows = queryRows("SELECT COALESCE(SUM(CASE WHEN testcase_auth_completed = 1 THEN 1 ELSE 0 END), 0),"
            + " COALESCE(SUM(CASE WHEN testcase_dev_completed = 1 THEN 1 ELSE 0 END), 0) FROM table_case WHERE test_id IN ("
            + inClause(pTestIds.size()) + ")", inValues(pTestIds));
        if (lRows == null || lRows.isEmpty()) {
            return null;
        }
        Vector lRow = (Vector) lRows.get(0);
        return lRow.get(0) + ":" + lRow.get(1);
    }

    /**
     * The languages a user can pick: <list><object id="fr_FR" name="Français" selected/>...</list>,
     * selected true for the one of pLocalization.
     */
    public String getLocalizationsXml(CLocalization pLocalization)
    {
        String[] lLanguages = {CLocalizationUtils.EN_EN_LANGUAGE, CLocalizationUtils.FR_FR_LANGUAGE, CLocalizationUtils.IT_IT_LANGUAGE,
            CLocalizationUtils.ES_ES_LANGUAGE, CLocalizationUtils.DE_DE_LANGUAGE, CLocalizationUtils.ZH_CN_LANGUAGE, CLocalizationUtils.PL_PL_LANGUAGE,
            CLocalizationUtils.NL_NL_LANGUAGE, CLocalizationUtils.KO_KR_LANGUAGE};
        String lCurrent = pLocalization == null ? "" : pLocalization.getLanguage() + "_" + pLocalization.getCountry();
        StringBuffer lXml = new StringBuffer("<list>");
        for (int i = 0; i < lLanguages.length; i++) {
            String lLocal = CLocalizationUtils.languageToLocal(lLanguages[i]);
            lXml.append("<object id=\"" + lLocal + "\" name=\"" + CTextUtils.escapeAttributeString(lLanguages[i]) + "\" selected=\""
                + lLocal.equals(lCurrent) + "\"/>");
        }
        return lXml.append("</list>").toString();
    }

    /** every parameter definition (the campaign's own ones are ticked in it by the caller) */
    public String getAllParamsXml()
    {
        return getParams();
    }

    /** the custom field items of a node type's form (see customFieldFormItems) */
    public String buildUserDefinedFormItems(short pSourceType, boolean pReusable, int pSourceId, int pUnused, boolean pEditable)
    {
        return customFieldFormItems(pSourceType, pSourceId, pEditable);
    }

    public String getEntityUserFieldDeclarations(short pSourceType, boolean pReusable, int pSourceId, int pUnused, boolean pEditable)
    {
        return customFieldFormItems(pSourceType, pSourceId, pEditable);
    }

    /** the defect as the email content sent to the people responsible for it (see defectEmailXml) */
    public String getDefectResponsible(String pDefectId)
    {
        return defectEmailXml(pDefectId);
    }

    /** the tests given (ids as strings) that hold at least one locked testcase: <list><object id/></list> */
    public String getLockedTestcasesXml(Vector pTestIds)
    {
        if (pTestIds == null || pTestIds.isEmpty()) {
            return "<list></list>";
        }
        return objectList("SELECT DISTINCT test_id AS id FROM table_case WHERE locked = 1 AND test_id IN (" + inClause(pTestIds.size())
            + ") ORDER BY test_id", inValues(pTestIds));
    }

    /**
     * The defects of a caller's dashboard query (its #user_id#, #condition_current_revision_defint#
     * and #sort_clause# placeholders), appended as json: the dashboard engine does it.
     */
    public void appendBugs(String pUserId, String pTimetagId, StringBuffer pResponse, String pQuery)
    {
        ServiceLocator.getEstimateCalculator().appendDefects(pUserId, pTimetagId, pResponse, pQuery);
    }

    /**
     * The parameters (table_param_string, _integer, _boolean) for the combinations table, none
     * selected: <list><object typeAttr id name select normalValues invalidValues/></list>.
     */
    public String getColumnListXml()
    {
        return objectList(perAttributeType("SELECT '%s' AS typeAttr, param_%s_id AS id, param_%s_name AS name, '0' AS `select`,"
            + " COALESCE(param_%s_normal_values, '') AS normalValues, COALESCE(param_%s_invalid_values, '') AS invalidValues FROM table_param_%s"));
    }

    /** sets the locked flag of an item (pTable, its key column pIdColumn) through the write engine; its result */
    public int updateFlag(String pTable, String pIdColumn, String pId, String pLocked)
    {
        return ServiceLocator.getUpdater().updateFreezeStatus(pTable, pIdColumn, pId, pLocked);
    }

    /** a record's values under pKeys as a json object {"key":"value",..}; an error response when there is no record */
    private static String jsonSummary(Hashtable pRecord, String[] pKeys)
    {
        if (pRecord == null || pRecord.isEmpty()) {
            return JsonApiHelper.errorResponse("item not found!");
        }
        StringBuffer lJson = new StringBuffer("{");
        for (int i = 0; i < pKeys.length; i++) {
            String lValue = pRecord.get(pKeys[i]) == null ? "" : (String) pRecord.get(pKeys[i]);
            lJson.append((i > 0 ? "," : "") + "\"" + pKeys[i] + "\":\"" + CTextUtils.escapeJsonValue(lValue) + "\"");
        }
        return lJson.append("}").toString();
    }

    /** a test at a time tag, as json {"id","name","description","prerequisites","status","priority","revision"} */
    public String getTestSummary(String pTestId, CLocalization pLocalization, String pTimetagId)
    {
        return jsonSummary(queryRecord(TEST_RECORD, timetag(pTimetagId), pTestId), new String[] {"id", "name", "description", "prerequisites",
            "status", "priority", "revision"});
    }

    /** a testcase at a time tag, as json {"id","idx","name","description","revision"} */
    public String getTestcaseSummary(String pCaseId, CLocalization pLocalization, String pTimetagId)
    {
        return jsonSummary(queryRecord(TESTCASE_RECORD, timetag(pTimetagId), pCaseId), new String[] {"id", "idx", "name", "description", "revision"});
    }

    /** a reusable testcase at a time tag, as json {"id","name","description","revision"} */
    public String getReusableTestcaseSummary(String pRcaseId, CLocalization pLocalization, String pTimetagId)
    {
        return jsonSummary(queryRecord(RCASE_RECORD, timetag(pTimetagId), pRcaseId), new String[] {"id", "name", "description", "revision"});
    }

    /** specifications at a time tag, as <specifications><specification id name status priority coverage revision/></specifications> */
    public org.w3c.dom.Node getSpecificationsSummary(Vector pSpecificationIds, String pTimetagId)
    {
        if (pSpecificationIds == null || pSpecificationIds.isEmpty()) {
            return firstNode("<specifications></specifications>");
        }
        return firstNode(queryXml("specifications", "specification", "SELECT i.specification_id AS id, i.specification_name AS name, d.status,"
            + " d.priority, d.coverage, d.revision FROM table_spec i, table_spec_data d, table_spec_data_tag g WHERE d.specification_id ="
            + " i.specification_id AND g.data_id = d.data_id AND g.tag_id = ? AND i.specification_id IN (" + inClause(pSpecificationIds.size())
            + ") ORDER BY i.specification_name", inValues(pSpecificationIds, timetag(pTimetagId))));
    }

    /**
     * The contextual messages (comment notifications other than direct messages, type 0) of a
     * user, by a caller's query with #user_id# (and #current_timetag_id#) placeholders whose rows
     * are (type, id, name, entry id), appended as a json array
     * [{"type":..,"id":..,"name":"..","entryId":..}]; an empty name is the item's name.
     */
    public void appendContextualMessages(String pUserId, String pTimetagId, StringBuffer pResponse, String pQuery)
    {
        Vector lParams = new Vector();
        java.util.regex.Matcher lPlaceholders = Pattern.compile("#user_id#|#current_timetag_id#").matcher(pQuery);
        while (lPlaceholders.find()) {
            lParams.add(lPlaceholders.group().equals("#user_id#") ? pUserId : timetag(pTimetagId));
        }
        Vector lRows = queryRows(lPlaceholders.replaceAll("?"), lParams.toArray());
        pResponse.append("[");
        for (int i = 0; lRows != null && i < lRows.size(); i++) {
            Vector lRow = (Vector) lRows.get(i);
            String lName = lRow.get(2) == null ? "" : (String) lRow.get(2);
            if (lName.length() == 0) {
                lName = getNodeName(Short.parseShort((String) lRow.get(0)), Integer.parseInt((String) lRow.get(1)));
            }
            pResponse.append((i == 0 ? "{" : ",{") + "\"type\":" + lRow.get(0) + ",\"id\":" + lRow.get(1) + ",\"name\":\""
                + CTextUtils.escapeJsonValue(lName) + "\",\"entryId\":" + lRow.get(3) + "}");
        }
        pResponse.append("]");
    }

    /** the contextual messages (notifications other than direct messages) a user has not read */
    public int getContextualMessagesCount(String pUserId)
    {
        return queryCount("SELECT COUNT(*) FROM table_comment_notif WHERE user_id = ? AND type <> 0", pUserId);
    }

    /** the empty name and description form of a new item */
    public String buildNameDescriptionForm(CLocalization pLocalization)
    {
        return formXml(NAME_DESCRIPTION_FORM, new Hashtable(), false, pLocalization);
    }

    /**
     * For each test of a session's campaign, the defects of connector pConnIndex linked to its
     * executions there (links matching a caller's condition on table_test_exec and
     * table_test_exec_def), as <hashtable><key id><value id name status severity priority/></key>
     * </hashtable>: the integrated defects' (connector 0) name and LATEST status, severity and
     * priority, the others' id only.
     */
    public String getSessionDefectsByTestXml(int pConnIndex, String pCondition, String pSessionId)
    {
        Vector lTests = queryColumn("SELECT l.test_id FROM table_sess s, table_test_camp l WHERE l.campaign_id = s.campaign_id AND s.campaign_session_id = ?"
            + " ORDER BY l.test_id", pSessionId);
        Vector lRows = queryRows("SELECT table_test_exec.test_id, table_test_exec_def.defect_id, i.defect_name, d.status, d.severity, d.priority"
            + " FROM table_test_exec_def JOIN table_test_exec ON table_test_exec.test_exec_id = table_test_exec_def.test_exec_id"
            + " LEFT JOIN table_def_int i ON i.defect_id = table_test_exec_def.defect_id AND table_test_exec_def.conn_index = 0"
            + " LEFT JOIN (table_def_int_data d JOIN table_def_int_data_tag g ON g.data_id = d.data_id AND g.tag_id = ?) ON d.defect_id = i.defect_id"
            + " WHERE table_test_exec_def.conn_index = ? AND table_test_exec.campaign_session_id = ? AND (" + pCondition + ") ORDER BY 1, 2",
            LATEST_TAG, Integer.valueOf(pConnIndex), pSessionId);
        String[] lNames = {"name", "status", "severity", "priority"};
        StringBuffer lXml = new StringBuffer("<hashtable>");
        for (int i = 0; lTests != null && i < lTests.size(); i++) {
            lXml.append("<key id=\"" + lTests.get(i) + "\">");
            for (int j = 0; lRows != null && j < lRows.size(); j++) {
                Vector lRow = (Vector) lRows.get(j);
                if (lTests.get(i).equals(lRow.get(0))) {
                    lXml.append("<value id=\"" + lRow.get(1) + "\"");
                    for (int k = 0; k < lNames.length; k++) {
                        lXml.append(lRow.get(k + 2) == null ? "" : " " + lNames[k] + "=\"" + CTextUtils.escapeAttributeString((String) lRow.get(k + 2)) + "\"");
                    }
                    lXml.append("/>");
                }
            }
            lXml.append("</key>");
        }
        return lXml.append("</hashtable>").toString();
    }

    /**
     * The result of a sql report's query (a read-only query the caller checked) as json:
     * {"result":"success","columns":[".."],"rows":[["..",..],..]}; an error response when it fails.
     */
    public String executeUserQuery(String pQuery)
    {
        String lJson = (String) runSelect(pQuery, null, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                ResultSetMetaData lMeta = pRs.getMetaData();
                StringBuffer lOut = new StringBuffer("{\"result\":\"success\",\"columns\":[");
                for (int i = 1; i <= lMeta.getColumnCount(); i++) {
                    lOut.append((i > 1 ? "," : "") + "\"" + CTextUtils.escapeJsonValue(lMeta.getColumnLabel(i)) + "\"");
                }
                lOut.append("],\"rows\":[");
                for (int lRow = 0; pRs.next(); lRow++) {
                    lOut.append(lRow > 0 ? ",[" : "[");
                    for (int i = 1; i <= lMeta.getColumnCount(); i++) {
                        String lValue = pRs.getString(i);
                        lOut.append((i > 1 ? "," : "") + (lValue == null ? "null" : "\"" + CTextUtils.escapeJsonValue(lValue) + "\""));
                    }
                    lOut.append("]");
                }
                return lOut.append("]}").toString();
            }
        });
        return lJson == null ? JsonApiHelper.errorResponse("the query failed") : lJson;
    }

    /**
     * The rows of a query given by the caller (a patch's check), as <list><object id name/></list>:
     * the first column as id, the second as name.
     */
    public String queryXml(String pQuery, boolean pUnused)
    {
        return (String) runSelect(pQuery, null, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                boolean lTwoColumns = pRs.getMetaData().getColumnCount() > 1;
                StringBuffer lXml = new StringBuffer("<list>");
                while (pRs.next()) {
                    lXml.append("<object id=\"" + CTextUtils.escapeAttributeString(pRs.getString(1)) + "\" name=\""
                        + CTextUtils.escapeAttributeString(lTwoColumns ? pRs.getString(2) : "") + "\"/>");
                }
                return lXml.append("</list>").toString();
            }
        });
    }

    /**
     * The rows of a query given by the caller as pPreface <object .../>... pEnd, the column labels
     * as attributes; for query 570 (an attachment's name, revision and storage) the name column
     * is the attribute name.
     */
    public String executeSqlToXml(final short pQueryId, String pQuery, final String pPreface, final String pEnd)
    {
        String lXml = (String) runSelect(pQuery, null, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                ResultSetMetaData lMeta = pRs.getMetaData();
                StringBuffer lOut = new StringBuffer(pPreface);
                while (pRs.next()) {
                    lOut.append("<object");
                    for (int i = 1; i <= lMeta.getColumnCount(); i++) {
                        String lName = lMeta.getColumnLabel(i);
                        if (pQueryId == 570 && lName.equalsIgnoreCase("attachment_name")) {
                            lName = "name";
                        }
                        String lValue = pRs.getString(i);
                        lOut.append(lValue == null ? "" : " " + lName + "=\"" + CTextUtils.escapeAttributeString(lValue) + "\"");
                    }
                    lOut.append("/>");
                }
                return lOut.append(pEnd).toString();
            }
        });
        return lXml == null ? pPreface + pEnd : lXml;
    }

    /** the first column of the first row of a caller's query (a blob) written to a file; false when it fails */
    public boolean queryToFile(String pQuery, final java.io.File pFile)
    {
        Object lDone = runSelect(pQuery, null, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                java.io.OutputStream lOut = null;
                try {
                    lOut = new java.io.FileOutputStream(pFile);
                    return Boolean.valueOf(copyStream(pRs.next() ? pRs.getBinaryStream(1) : null, lOut));
                } catch (java.io.IOException e) {
                    return Boolean.FALSE;
                } finally {
                    try {
                        if (lOut != null) {
                            lOut.close();
                        }
                    } catch (java.io.IOException e) {
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "IOException: " + e.getMessage());
                    }
                }
            }
        });
        return Boolean.TRUE.equals(lDone);
    }

    /** the channels as <list><object id name/></list> */
    public String getAllChannelsXml()
    {
        return objectList("SELECT channel_id AS id, channel_name AS name FROM table_channel ORDER BY channel_name");
    }

    /** the pages as <list><object id name path/></list> */
    public String getAllPagesXml()
    {
        return objectList("SELECT page_id AS id, page_name AS name, path FROM table_page ORDER BY page_name");
    }

    /** a defect's summary at its LATEST revision, as <summary id name status severity priority reporter/> */
    public String getDefectSummary(String pDefectId)
    {
        String lXml = queryXml(null, "summary", "SELECT i.defect_id AS id, i.defect_name AS name, d.status, d.severity, d.priority,"
            + " u.user_name AS reporter FROM table_def_int i JOIN table_def_int_data d ON d.defect_id = i.defect_id JOIN table_def_int_data_tag g"
            + " ON g.data_id = d.data_id LEFT JOIN table_user u ON u.user_id = i.reporter WHERE g.tag_id = ? AND i.defect_id = ?", LATEST_TAG, pDefectId);
        return lXml == null || lXml.length() == 0 ? "<summary/>" : lXml;
    }

    /** "1" when a campaign's results may be edited (it is not locked), else "0"; "" when there is no such campaign */
    public String getEditableFlag(String pCampaignId)
    {
        return textValue("SELECT CASE WHEN COALESCE(locked, 0) = 0 THEN '1' ELSE '0' END FROM table_camp WHERE campaign_id = ?", pCampaignId);
    }

    /** the testcases of a test in their order, as <list><object id formattedId name index authored developed icon/></list> */
    public String getOrderedTestcasesXml(int pTestId)
    {
        return objectList("SELECT case_id AS id, case_id AS formattedId, testcase_name AS name, testcase_index AS `index`,"
            + " COALESCE(testcase_auth_completed, 0) AS authored, COALESCE(testcase_dev_completed, 0) AS developed, 'testcase' AS icon"
            + " FROM table_case WHERE test_id = ? ORDER BY testcase_index", Integer.valueOf(pTestId));
    }

    /**
     * What a folder moved under pFolderId takes from it: <context><object name="category" value/>
     * <object name="company" value/><object name="project" value/></context>.
     */
    public String getFolderContextXml(String pFolderId)
    {
        Hashtable lFolder = queryRecord("SELECT category_id AS category, company_id AS company, project_id AS project FROM table_folder"
            + " WHERE folder_id = ?", pFolderId);
        String[] lNames = {"category", "company", "project"};
        StringBuffer lXml = new StringBuffer("<context>");
        for (int i = 0; i < lNames.length; i++) {
            String lValue = lFolder == null || lFolder.get(lNames[i]) == null || ((String) lFolder.get(lNames[i])).length() == 0 ? "1"
                : (String) lFolder.get(lNames[i]);
            lXml.append("<object name=\"" + lNames[i] + "\" value=\"" + lValue + "\"/>");
        }
        return lXml.append("</context>").toString();
    }

    /** prerequisites (1) and description (2) of an issue (a test) at a time tag */
    public org.w3c.dom.Node getIssueDescription(String pTestId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return firstNode(recordForm(TEST_CONTENT_FORM, pFrozen, pLocalization, TEST_RECORD, timetag(pTimetagId), pTestId));
    }

    /** the sut a session (a Comet test cycle) runs on: the suite the cycle belongs to */
    public String getProjectName(String pSessionId)
    {
        return textValue("SELECT sut_id FROM table_sess WHERE campaign_session_id = ?", pSessionId);
    }

    /**
     * One row of an item table (pPrefix + "_id" its key) as <object column=value .../>, binary
     * columns left out.
     */
    public String getRecordXml(String pTable, String pPrefix, String pId)
    {
        return (String) runSelect("SELECT * FROM " + identifier(pTable) + " WHERE " + identifier(pPrefix + "_id") + " = ?", new Object[] {pId},
            new RowReader() {
                public Object read(ResultSet pRs) throws SQLException
                {
                    ResultSetMetaData lMeta = pRs.getMetaData();
                    StringBuffer lXml = new StringBuffer("<object");
                    boolean lFound = pRs.next();
                    for (int j = 1; lFound && j <= lMeta.getColumnCount(); j++) {
                        int lType = lMeta.getColumnType(j);
                        String lValue = lType == Types.BLOB || lType == Types.LONGVARBINARY || lType == Types.VARBINARY ? null : pRs.getString(j);
                        lXml.append(lValue == null ? "" : " " + lMeta.getColumnLabel(j) + "=\"" + CTextUtils.escapeAttributeString(lValue) + "\"");
                    }
                    return lXml.append("/>").toString();
                }
            });
    }

    /** the attachments of an item (pTable, pPrefix as for getAttachmentsXml), as a node */
    public org.w3c.dom.Node getAttachmentsNode(String pTable, String pPrefix, String pItemId)
    {
        return firstNode(getAttachmentsXml(pTable, pPrefix, pItemId));
    }

    /** the scope (1 prerequisites, 2 description: ListDisplayPanel) of a test, as a form */
    public org.w3c.dom.Node getTestScopeNode(String pTestId, boolean pFrozen, CLocalization pLocalization, String pTimetagId)
    {
        return firstNode(recordForm(TEST_CONTENT_FORM, pFrozen, pLocalization, TEST_RECORD, LATEST_TAG, pTestId));
    }

    /** the same at its revision pRevision, read-only */
    public org.w3c.dom.Node getScope(String pTestId, String pRevision, CLocalization pLocalization)
    {
        return firstNode(recordForm(TEST_CONTENT_FORM, true, pLocalization, atRevision(TEST_RECORD), pRevision, pTestId));
    }

    /**
     * The requirements the requirements pRequirementIds (connector pConn) already link to, at the
     * time tag pTag (all links when it is no number), as <list><object id/></list>.
     */
    public String getRequirementsLinkedToRequirements(int pConn, Vector pRequirementIds, String pTag)
    {
        if (pRequirementIds == null || pRequirementIds.isEmpty()) {
            return "<list>\n</list>\n";
        }
        Object[] lParams = inValues(pRequirementIds, Integer.valueOf(pConn));
        String lQuery = "SELECT DISTINCT l.requirement_id2 AS id FROM table_req_req l";
        try {
            lParams = inValues(pRequirementIds, Integer.valueOf(pTag.trim()), Integer.valueOf(pConn));
            lQuery += ", table_req_req_tag t WHERE t.link_id = l.link_id AND t.tag_id = ? AND";
        } catch (RuntimeException e) {
            lQuery += " WHERE";
        }
        return objectList(lQuery + " l.conn_index = ? AND l.requirement_id IN (" + inClause(pRequirementIds.size()) + ") ORDER BY 1", lParams);
    }

    /** the items of node type pType (e.g. "4") as <list><object id name/></list>: the keys a report names them by */
    public String getItemsOfTypeXml(String pType)
    {
        short lType = Short.parseShort(pType);
        return objectList("SELECT " + identifier(NodeInfo2.idColumnName(lType)) + " AS id, " + identifier(nameColumn(lType)) + " AS name FROM "
            + identifier(NodeInfo2.tableName(lType)) + " ORDER BY 1");
    }

    /** the table names of the connected database, one a line, in order: what the integrity check compares */
    public String getTableNames()
    {
        Vector lNames = queryColumn("SELECT LOWER(table_name) FROM information_schema.tables WHERE table_schema = DATABASE() ORDER BY 1");
        StringBuffer lOut = new StringBuffer();
        for (int i = 0; lNames != null && i < lNames.size(); i++) {
            lOut.append(lNames.get(i) + "\n");
        }
        return lOut.toString();
    }

    /**
     * The attachments of an item table (pTable "table_case": table_case_attach) with content in
     * the storage pStorage (2 samba, 3 local files), as <list><object id=".." name=".."/></list>:
     * the files those attachments keep. The callers pass "0" for pFrom; it doesn't narrow the list.
     */
    private static String storedAttachments(String pTable, String pStorage)
    {
        String lAttach = identifier(pTable + "_attach");
        return queryXml("list", "object", "SELECT DISTINCT a.attachment_id AS id, a.attachment_name AS name FROM " + lAttach + " a, "
            + lAttach + "_data d WHERE d.attachment_id = a.attachment_id AND d.storage = ? ORDER BY a.attachment_id", pStorage);
    }

    public String getStoredAttachmentsXml(String pTable, String pFrom, String pStorage)
    {
        return storedAttachments(pTable, pStorage);
    }

    /** the latest procedure of a testcase */
    public String getTestcaseProcedure(String pCaseId)
    {
        return getProcedure(pCaseId);
    }

    /**
     * A requirement's description at a time tag (the tagged revision, else the latest) as the
     * REST reply {"description": "..."}.
     */
    public String getRequirementDescription(String pRequirementId, CLocalization pLocalization, String pTimetagId)
    {
        String lDescription = textValue("SELECT d.requirement_description FROM table_req_int_data d WHERE d.requirement_id = ?"
            + " ORDER BY (SELECT COUNT(*) FROM table_req_int_data_tag t WHERE t.data_id = d.data_id AND t.tag_id = ?) DESC, d.revision DESC",
            pRequirementId, pTimetagId);
        return JsonApiHelper.stringValueResponse(lDescription, "description");
    }

    /* the custom field kinds: table suffix and the localized type name the importers compare */
    private static final String[] CUSTOM_FIELD_KINDS = {"integer", "string", "boolean", "html", "choice"};
    private static final String[] CUSTOM_FIELD_TERMS = {"type.integer", "type.string", "type.boolean", "type.formatted_string", "type.dropdown_menu"};

    /**
     * The custom fields of items of one node type (all types when pSourceType is null), as
     * <list><object id name type source_type/>...</list>, type the localized type name.
     */
    private static String customFieldsXml(Short pSourceType)
    {
        StringBuffer lXml = new StringBuffer("<list>");
        for (int k = 0; k < CUSTOM_FIELD_KINDS.length; k++) {
            String lPrefix = "cust_" + CUSTOM_FIELD_KINDS[k];
            String lQuery = "SELECT " + lPrefix + "_id, " + lPrefix + "_name, " + lPrefix + "_source_type FROM table_" + lPrefix
                + (pSourceType == null ? "" : " WHERE " + lPrefix + "_source_type = ?") + " ORDER BY position, " + lPrefix + "_id";
            Vector lRows = pSourceType == null ? queryRows(lQuery) : queryRows(lQuery, pSourceType);
            for (int i = 0; lRows != null && i < lRows.size(); i++) {
                Vector lRow = (Vector) lRows.get(i);
                lXml.append("<object id=\"" + lRow.get(0) + "\" name=\"" + CTextUtils.escapeAttributeString((String) lRow.get(1))
                    + "\" type=\"" + CTextUtils.escapeAttributeString(AppSettings.localization.getTerm(CUSTOM_FIELD_TERMS[k]))
                    + "\" source_type=\"" + lRow.get(2) + "\"/>");
            }
        }
        return lXml.append("</list>").toString();
    }

    /**
     * The custom fields of a node type, for the importers (name -> id, name -> type). The
     * callers pass false, 0, 0 for the last three; they don't narrow the list.
     */
    public String getListXml(short pSourceType, boolean pReusable, int pFrom, int pCount)
    {
        return customFieldsXml(Short.valueOf(pSourceType));
    }

    public String getRecordListXml(short pSourceType, boolean pReusable, int pFrom, int pCount)
    {
        return customFieldsXml(Short.valueOf(pSourceType));
    }

    /** the custom fields of all node types */
    public String getAllCustomFieldsXml()
    {
        return customFieldsXml(null);
    }

    /*
     * Dashboard tracks, for moving one track left or right: the public track (table_track) or the
     * current user's private track of one tree (table_private_track) next to a position.
     */

    /** the public track just before the position (the one a track moved left swaps with) */
    public String findTrackAtPosition(String pPosition)
    {
        return textValue("SELECT track_id FROM table_track WHERE track_position = ? - 1", pPosition);
    }

    /** the public track just after the position (the one a track moved right swaps with) */
    public String findTrackAfterPosition(String pPosition)
    {
        return textValue("SELECT track_id FROM table_track WHERE track_position = ? + 1", pPosition);
    }

    public String findTrackAtPositionIn(String pPosition, String pTreeId)
    {
        return textValue("SELECT track_id FROM table_private_track WHERE track_position = ? - 1 AND user_id = ?", pPosition, pTreeId);
    }

    public String findTrackAfterPositionIn(String pPosition, String pTreeId)
    {
        return textValue("SELECT track_id FROM table_private_track WHERE track_position = ? + 1 AND user_id = ?", pPosition, pTreeId);
    }

    /**
     * Statements, as <statements><object id typeAttr description help/>...</statements> (the
     * attributes the feature parser reads); pWhere a condition on table_statement or "".
     */
    private static String statementsXml(String pWhere, Object... pParams)
    {
        return queryXml("statements", "object", "SELECT statement_id AS id, statement_type AS typeAttr, statement_description AS description,"
            + " statement_help AS help FROM table_statement" + pWhere + " ORDER BY statement_type, statement_id", pParams);
    }

    /** all statements */
    public String getAllStatements()
    {
        return statementsXml("");
    }

    public String getStatementsXml()
    {
        return statementsXml("");
    }

    public String getStatementsXml(CLocalization pLocalization)
    {
        return statementsXml("");
    }

    /** one statement */
    public String getStatementXml(String pStatementId, CLocalization pLocalization)
    {
        return statementsXml(" WHERE statement_id = ?", pStatementId);
    }

    /**
     * The rows of a query given by the caller (a label and a number) as chart data:
     * <chart><slice name="label" value="number"/>...</chart>; null on error.
     */
    public String executeQueryXml(String pQuery)
    {
        return (String) runSelect(pQuery, null, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                StringBuffer lXml = new StringBuffer("<chart>\n");
                while (pRs.next()) {
                    lXml.append("   <slice name=\"" + CTextUtils.escapeAttributeString(pRs.getString(1)) + "\" value=\""
                        + CTextUtils.escapeAttributeString(pRs.getString(2)) + "\"/>\n");
                }
                lXml.append("</chart>\n");
                return lXml.toString();
            }
        });
    }

    /** the statements whose description holds the text, as <list><object id=".."/></list> */
    public String toXmlQuery(String pText)
    {
        return queryXml("list", "object", "SELECT statement_id AS id FROM table_statement WHERE LOCATE(?, statement_description) > 0"
            + " ORDER BY statement_id", pText);
    }

    /*
     * A testcase's content at a time tag: the revision tagged with it (table_case_data_tag), else
     * the latest revision ("" when the testcase has no content).
     */
    private static String caseDataAt(String pColumn, String pCaseId, String pTimetagId)
    {
        return textValue("SELECT d." + pColumn + " FROM table_case_data d, table_case_case_data l WHERE l.data_id = d.data_id AND l.case_id = ?"
            + " ORDER BY (SELECT COUNT(*) FROM table_case_data_tag t WHERE t.data_id = d.data_id AND t.tag_id = ?) DESC, d.revision DESC",
            pCaseId, pTimetagId);
    }

    /** the procedure (steps) of a testcase at a time tag */
    public String getProcedure(String pCaseId, String pTimetagId)
    {
        return caseDataAt("testcase_steps", pCaseId, pTimetagId);
    }

    public String getTestcaseProcedure(String pCaseId, String pTimetagId)
    {
        return caseDataAt("testcase_steps", pCaseId, pTimetagId);
    }

    /** the editor type (2: steps) of the reusable testcase a testcase is made from, at a time tag (the view of such a testcase) */
    public String getProcedureMode(String pRcaseId, String pTimetagId)
    {
        return getEditorTypeForReusableCase(pRcaseId, pTimetagId);
    }

    public String getProcedureType(String pCaseId, String pTimetagId)
    {
        return caseDataAt("editor_type", pCaseId, pTimetagId);
    }

    public String getTypeCode(String pCaseId, String pTimetagId)
    {
        return caseDataAt("editor_type", pCaseId, pTimetagId);
    }

    /** the procedure of one revision of a testcase */
    public String getTestcaseProcedureRevision(String pCaseId, String pRevision)
    {
        return textValue("SELECT d.testcase_steps FROM table_case_data d, table_case_case_data l WHERE l.data_id = d.data_id"
            + " AND l.case_id = ? AND d.revision = ?", pCaseId, pRevision);
    }

    /** a reusable testcase's procedure at a time tag (tagged revision, else the latest) */
    public String getReusableTestcaseProcedure(String pRcaseId, String pTimetagId)
    {
        return textValue("SELECT d.testcase_steps FROM table_rcase_data d, table_rcase_rcase_data l WHERE l.data_id = d.data_id AND l.rcase_id = ?"
            + " ORDER BY (SELECT COUNT(*) FROM table_rcase_data_tag t WHERE t.data_id = d.data_id AND t.tag_id = ?) DESC, d.revision DESC",
            pRcaseId, pTimetagId);
    }

    public String getReusableTestcaseProcedureByTimetag(String pRcaseId, String pTimetagId)
    {
        return getReusableTestcaseProcedure(pRcaseId, pTimetagId);
    }

    /** the procedure of one revision of a reusable testcase */
    public String getReusableTestcaseProcedureRevision(String pRcaseId, String pRevision)
    {
        return textValue("SELECT d.testcase_steps FROM table_rcase_data d, table_rcase_rcase_data l WHERE l.data_id = d.data_id"
            + " AND l.rcase_id = ? AND d.revision = ?", pRcaseId, pRevision);
    }

    /** the database's current time, in milliseconds; 0 when it can't be read */
    public long getDatabaseTime()
    {
        Object oTime = runSelect("SELECT CURRENT_TIMESTAMP", null, new RowReader() {
            public Object read(ResultSet pRs) throws SQLException
            {
                return Long.valueOf(pRs.next() && pRs.getTimestamp(1) != null ? pRs.getTimestamp(1).getTime() : 0L);
            }
        });
        return oTime == null ? 0L : ((Long) oTime).longValue();
    }

    /** when the first session of a campaign started ("" when none did) */
    public String getStartDate(String pCampaignId)
    {
        return textValue("SELECT MIN(campaign_session_startDate) FROM table_sess WHERE campaign_id = ?", pCampaignId);
    }

    /** when the last session of a campaign stopped ("" when none did) */
    public String getEndDate(String pCampaignId)
    {
        return textValue("SELECT MAX(campaign_session_stopDate) FROM table_sess WHERE campaign_id = ?", pCampaignId);
    }

    /** a user's stored preferences (null when the user has none) */
    public String getConfigValue(String pUserId)
    {
        return queryString("SELECT preferences FROM table_user WHERE user_id = ?", pUserId);
    }

    /** all users, as <list><object id=".."/></list> */
    public String getAll()
    {
        return queryXml("list", "object", "SELECT user_id AS id FROM table_user ORDER BY user_id");
    }

    /** the users with stored preferences, as <list><object id=".."/></list> */
    public String listXml()
    {
        return queryXml("list", "object", "SELECT user_id AS id FROM table_user WHERE preferences IS NOT NULL ORDER BY user_id");
    }

    /** the rows (an id and a value, e.g. a date) of a query given by the caller, id -> value */
    public HashMap executeIdValueQuery(String pQuery)
    {
        return idToTextMap(pQuery);
    }

    /*
     * Texts of all items, for the patches that scan them (embedded images, formatted strings):
     * <list><object id=".." data_id=".." revision=".."><![CDATA[text]]></object>...</list>, one
     * object per stored revision; items without revisions have data_id and revision 0.
     */

    /** every revision's text of a table_xxx_data table whose rows name their item */
    private static String revisedTexts(String pDataTable, String pIdColumn, String pTextColumn)
    {
        return queryXml("list", "object", "SELECT " + pIdColumn + " AS id, data_id, revision, " + pTextColumn + " AS cdata FROM "
            + pDataTable + " ORDER BY " + pIdColumn + ", revision");
    }

    /** the text of each item of a table without revisions */
    private static String plainTexts(String pTable, String pIdColumn, String pTextColumn)
    {
        return queryXml("list", "object", "SELECT " + pIdColumn + " AS id, 0 AS data_id, 0 AS revision, " + pTextColumn + " AS cdata FROM "
            + pTable + " ORDER BY " + pIdColumn);
    }

    /** every revision's text of testcases (pLinkTable table_case_case_data) or reusable testcases */
    private static String caseTexts(String pDataTable, String pLinkTable, String pIdColumn, String pTextColumn)
    {
        return queryXml("list", "object", "SELECT l." + pIdColumn + " AS id, d.data_id, d.revision, d." + pTextColumn + " AS cdata FROM "
            + pDataTable + " d, " + pLinkTable + " l WHERE l.data_id = d.data_id ORDER BY l." + pIdColumn + ", d.revision");
    }

    public String getRequirementDescriptions()
    {
        return revisedTexts("table_req_int_data", "requirement_id", "requirement_description");
    }

    public String requirementDescriptionsXml()
    {
        return getRequirementDescriptions();
    }

    public String getSpecificationDescriptions()
    {
        return revisedTexts("table_spec_data", "specification_id", "specification_description");
    }

    public String specificationDescriptionsXml()
    {
        return getSpecificationDescriptions();
    }

    /** a category's description is its environment description */
    public String getCategoryDescriptions()
    {
        return plainTexts("table_category", "category_id", "category_envDesc");
    }

    public String categoryDescriptionsXml()
    {
        return getCategoryDescriptions();
    }

    public String getTestPrerequisites()
    {
        return revisedTexts("table_test_data", "test_id", "test_prerequisites");
    }

    public String testPrerequisitesXml()
    {
        return getTestPrerequisites();
    }

    /** a test's scope is its description */
    public String getTestScopes()
    {
        return revisedTexts("table_test_data", "test_id", "test_description");
    }

    public String testScopesXml()
    {
        return getTestScopes();
    }

    public String getTestcaseDescriptions()
    {
        return caseTexts("table_case_data", "table_case_case_data", "case_id", "testcase_description");
    }

    public String testcaseDescriptionsXml()
    {
        return getTestcaseDescriptions();
    }

    /** the procedures (steps xml, whose step descriptions the patches read) of all testcases */
    public String getTestcaseProcedures()
    {
        return caseTexts("table_case_data", "table_case_case_data", "case_id", "testcase_steps");
    }

    public String testcaseProcedureXml()
    {
        return getTestcaseProcedures();
    }

    public String getReusableTestcaseDescriptions()
    {
        return caseTexts("table_rcase_data", "table_rcase_rcase_data", "rcase_id", "testcase_description");
    }

    public String reusableTestcaseDescriptionsXml()
    {
        return getReusableTestcaseDescriptions();
    }

    public String getReusableTestcaseProcedures()
    {
        return caseTexts("table_rcase_data", "table_rcase_rcase_data", "rcase_id", "testcase_steps");
    }

    public String reusableTestcaseProcedureXml()
    {
        return getReusableTestcaseProcedures();
    }

    public String getExploratorySessionCharters()
    {
        return revisedTexts("table_expl_data", "expl_id", "charter");
    }

    public String exploratorySessionChartersXml()
    {
        return getExploratorySessionCharters();
    }

    public String getExploratorySessionNotes()
    {
        return revisedTexts("table_expl_data", "expl_id", "notes");
    }

    public String exploratorySessionNotesXml()
    {
        return getExploratorySessionNotes();
    }

    public String getCampaignDescriptions()
    {
        return plainTexts("table_camp", "campaign_id", "campaign_description");
    }

    public String campaignDescriptionsXml()
    {
        return getCampaignDescriptions();
    }

    public String getCampaignSessionIntroductions()
    {
        return plainTexts("table_sess", "campaign_session_id", "introduction");
    }

    public String campaignSessionIntroductionsXml()
    {
        return getCampaignSessionIntroductions();
    }

    public String getCampaignSessionConclusions()
    {
        return plainTexts("table_sess", "campaign_session_id", "conclusion");
    }

    public String campaignSessionConclusionsXml()
    {
        return getCampaignSessionConclusions();
    }

    public String getCampaignSessionContexts()
    {
        return plainTexts("table_sess", "campaign_session_id", "context");
    }

    public String campaignSessionContextsXml()
    {
        return getCampaignSessionContexts();
    }

    public String getDefectDescriptions()
    {
        return revisedTexts("table_def_int_data", "defect_id", "defect_description");
    }

    public String defectDescriptionsXml()
    {
        return getDefectDescriptions();
    }

    public String getDefectStepsToReproduce()
    {
        return revisedTexts("table_def_int_data", "defect_id", "step_to_reproduce");
    }

    public String defectStepsToReproduceXml()
    {
        return getDefectStepsToReproduce();
    }

    public String getFolderDescriptions()
    {
        return plainTexts("table_folder", "folder_id", "folder_description");
    }

    public String folderDescriptionsXml()
    {
        return getFolderDescriptions();
    }

    public String getAgentDescriptions()
    {
        return plainTexts("table_agent", "agent_id", "agent_description");
    }

    public String agentDescriptionsXml()
    {
        return getAgentDescriptions();
    }

    public String getAssetDescriptions()
    {
        return revisedTexts("table_asset_data", "asset_id", "asset_description");
    }

    public String assetDescriptionsXml()
    {
        return getAssetDescriptions();
    }

    public String getProjectDescriptions()
    {
        return plainTexts("table_project", "project_id", "project_description");
    }

    public String projectDescriptionsXml()
    {
        return getProjectDescriptions();
    }

    public String getScheduleDescriptions()
    {
        return plainTexts("table_sch", "schedule_id", "schedule_description");
    }

    public String scheduleDescriptionsXml()
    {
        return getScheduleDescriptions();
    }

    public String getSprintDescriptions()
    {
        return plainTexts("table_sprint", "sprint_id", "sprint_description");
    }

    public String sprintDescriptionsXml()
    {
        return getSprintDescriptions();
    }

    public String getSutDescriptions()
    {
        return revisedTexts("table_sut_data", "sut_id", "sut_description");
    }

    public String sutDescriptionsXml()
    {
        return getSutDescriptions();
    }

    public String getSutIntroductions()
    {
        return revisedTexts("table_sut_data", "sut_id", "introduction");
    }

    public String sutIntroductionsXml()
    {
        return getSutIntroductions();
    }

    public String getSutConclusions()
    {
        return revisedTexts("table_sut_data", "sut_id", "conclusion");
    }

    public String sutConclusionsXml()
    {
        return getSutConclusions();
    }

    public String getTaskDescriptions()
    {
        return plainTexts("table_task", "task_id", "task_description");
    }

    public String taskDescriptionsXml()
    {
        return getTaskDescriptions();
    }

    /*
     * One item's text, of its latest revision ("" when there is none).
     */

    public String getSutDescription(String pSutId)
    {
        return textValue("SELECT sut_description FROM table_sut_data WHERE sut_id = ? ORDER BY revision DESC", pSutId);
    }

    public String getTestDescription(String pTestId)
    {
        return textValue("SELECT test_description FROM table_test_data WHERE test_id = ? ORDER BY revision DESC", pTestId);
    }

    public String getRequirementDescription(String pRequirementId)
    {
        return textValue("SELECT requirement_description FROM table_req_int_data WHERE requirement_id = ? ORDER BY revision DESC", pRequirementId);
    }

    /** the latest revision's value of one column of table_case_data for a testcase */
    private static String caseDataValue(String pColumn, String pCaseId)
    {
        return textValue("SELECT d." + pColumn + " FROM table_case_data d, table_case_case_data l WHERE l.data_id = d.data_id"
            + " AND l.case_id = ? ORDER BY d.revision DESC", pCaseId);
    }

    public String getTestcaseDescription(String pCaseId)
    {
        return caseDataValue("testcase_description", pCaseId);
    }

    /** a testcase's procedure (its steps) */
    public String getProcedure(String pCaseId)
    {
        return caseDataValue("testcase_steps", pCaseId);
    }

    /** the procedure of the reusable testcase a testcase is made from (the view of such a testcase) */
    public String getProcedureText(String pRcaseId)
    {
        return getRcaseTestcaseSteps(pRcaseId);
    }

    /** a statement's description; null when there is no such statement */
    public String getStatementDescription(String pStatementId)
    {
        return queryString("SELECT statement_description FROM table_statement WHERE statement_id = ?", pStatementId);
    }
}
