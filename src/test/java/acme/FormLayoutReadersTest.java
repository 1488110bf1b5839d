/*
 * Checks, each test on a freshly created database, that item forms and lists built by the reader
 * hold the values the client panels and REST handlers read, and that sending a form back keeps the
 * fields the edit did not touch. createDatabase creates the database and fills the static
 * AppSettings and ServiceLocator with the reader, inserter, updater and deleter. It then seeds a
 * requirement, a generic requirement, a specification, a testcase and an asset, the tagged
 * revisions tagged with time tag 10, and builds a session proxy. dropDatabase undoes the static
 * entries and drops the database. Tests act through the application's own calls and check rows
 * with plain JDBC, often through latest.
 */
package acme;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;

/**
 * The reader's item forms and lists as their readers take them, on a throw-away
 * MariaDB database (needs the local MariaDB that bin/start-db.sh starts): a requirement's form
 * read and sent back through the REST update (4 priority, 5 status, 8 risk with its factors),
 * the generic connector's form read by its details panel (1 external id), a folder's form read by
 * FolderDetailPanel (0 its id), a schedule's configurations read by the agent's work loop and the
 * free testcase indexes CopyHelper looks for.
 */
public class FormLayoutReadersTest
{
    /**
     * Server URL without a database: create and drop use it bare, while every other connection
     * appends the per-test database name.
     */
    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    /**
     * The current time in milliseconds makes the name differ per test, since JUnit builds a new
     * instance for each test method; createDatabase creates the database and dropDatabase drops
     * it.
     */
    private final String lDatabaseName = "xs_test_forms_" + System.currentTimeMillis();
    /**
     * Session proxy built at the end of createDatabase and passed to the REST handlers.
     */
    private HttpSession lSession;

    @Before
    public void createDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // The database must exist before the connection factory below names it and
            // initDatabase runs.
            lStatement.executeUpdate("CREATE DATABASE " + lDatabaseName);
        }
        // AppSettings fields are static and shared by every test in the JVM, so each is set afresh
        // here, and the collection entries added below are removed again in dropDatabase.
        AppSettings.activeTabIndex = 4;
        AppSettings.connectionFactory = new CConnectionFactory(SERVER + lDatabaseName, "xstudio", "xstudio", 4,
            false, null, 0, false, null, null, 0, 0);
        // initDatabase must return 0 on the new, empty database, or the test stops before any
        // seeding.
        assertEquals(0, new DatabaseInserter().initDatabase());
        AppSettings.localization = new CLocalization("XSTUDIO", "en", "US");
        AppSettings.applicationConfigBackup = new CApplicationConfProperties("xstudio.conf");
        // The reader is registered before sortedTags is filled below through
        // ServiceLocator.getReader(), so this order must stay.
        ServiceLocator.setReader(new UniqueNameGenerator());
        ServiceLocator.setInserter(new DatabaseInserter());
        ServiceLocator.setUpdater(new DbUpdateUtils());
        ServiceLocator.setDeleter(new DatabaseDeleter());
        AppSettings.sortedTags = ErrorHandler2.readIdToNameFromXml(ServiceLocator.getReader().getTimeTags());
        // Time tag 10 is the one the seeded revisions are tagged with, the one the session's
        // timetag_id names and the one latest filters on; changing it means changing all of them.
        AppSettings.currentTimetagId = 10;
        AppSettings.requirementDatabaseTypes = new short[] {1};
        AppSettings.bugTrackingDatabaseTypes = new short[] {1};
        AppSettings.ssoMode = 0;
        AppSettings.showGrid = true;
        // Type 20 is the seeded requirement's type, so the REST form can show its name Business,
        // which restUpdateKeepsPriorityStatusAndRisk checks.
        AppSettings.requirementTypeNamesById.put(Integer.valueOf(20), "Business");
        AppSettings.requirementTypeIds.add(Integer.valueOf(20));
        // Asset type 2 matches the seeded asset's asset_type_id.
        AppSettings.assetTypeNamesById.put(Integer.valueOf(2), "Hardware");
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // Each item's data row is linked to time tag 10 through its _data_tag table, the link
            // latest looks up as the current revision.
            lStatement.executeUpdate("INSERT INTO table_req_int (requirement_id, folder_id, requirement_name) VALUES (3, 1, 'login')");
            // Requirement 3's first revision: type 20, priority 30, status 40, coverage 100, risk
            // factors 1, 2, 3, 4 and risk 50, at revision 1.
            lStatement.executeUpdate("INSERT INTO table_req_int_data (data_id, requirement_id, requirement_description, type, priority, status,"
                + " coverage, risk_usage, risk_complexity, risk_maturity, risk_impact, risk, revision) VALUES (7, 3, 'must log in', 20, 30, 40, 100, 1, 2, 3, 4, 50, 1)");
            lStatement.executeUpdate("INSERT INTO table_req_int_data_tag (data_id, tag_id) VALUES (7, 10)");
            // A generic requirement with no data row; genericDetailsFormHoldsTheExternalId reads
            // its form items 0 and 1.
            lStatement.executeUpdate("INSERT INTO table_req_generic (requirement_id, external_id) VALUES (6, 'EXT-6')");
            lStatement.executeUpdate("INSERT INTO table_spec (specification_id, folder_id, specification_name) VALUES (8, 1, 'spec')");
            // Specification 8 starts at revision 1 with coverage 100; the coverage and
            // single-property tests each expect revision 2 after their change.
            lStatement.executeUpdate("INSERT INTO table_spec_data (data_id, specification_id, specification_isFormal, specification_description, priority, status,"
                + " coverage, revision) VALUES (9, 8, 1, 'formal one', 20, 30, 100, 1)");
            lStatement.executeUpdate("INSERT INTO table_spec_data_tag (data_id, tag_id) VALUES (9, 10)");
            // Testcase 11 of test 12 at index 1, with dev completed 1 and auth completed 0; the
            // property edit later is expected to turn only the last to 1.
            lStatement.executeUpdate("INSERT INTO table_case (case_id, test_id, testcase_index, testcase_name, testcase_dev_completed, testcase_auth_completed)"
                + " VALUES (11, 12, 1, 'tc', 1, 0)");
            lStatement.executeUpdate("INSERT INTO table_case_case_data (case_id, data_id) VALUES (11, 13)");
            lStatement.executeUpdate("INSERT INTO table_case_data (data_id, revision, testcase_description) VALUES (13, 1, 'steps')");
            lStatement.executeUpdate("INSERT INTO table_case_data_tag (data_id, tag_id) VALUES (13, 10)");
            lStatement.executeUpdate("INSERT INTO table_asset (asset_id, folder_id, asset_name) VALUES (4, 1, 'bench')");
            // Asset 4 at cost 5 with cost unit 2; the REST update changes the cost to 7 and must
            // keep type 2 and unit 2.
            lStatement.executeUpdate("INSERT INTO table_asset_data (data_id, asset_id, asset_type_id, asset_description, cost, cost_unit, revision)"
                + " VALUES (5, 4, 2, 'a bench', 5, 2, 1)");
            lStatement.executeUpdate("INSERT INTO table_asset_data_tag (data_id, tag_id) VALUES (5, 10)");
        }
        // Attributes the handlers read from the session: one module right 0, no action rights,
        // user 10, the localization and time tag 10.
        final HashMap lAttributes = new HashMap();
        Vector lAllRights = new Vector();
        lAllRights.add(Integer.valueOf(0));
        lAttributes.put("user_rights_modules", lAllRights);
        lAttributes.put("user_rights_actions", new Vector());
        lAttributes.put("user_id", "10");
        lAttributes.put("localization", AppSettings.localization);
        lAttributes.put("timetag_id", "10");
        // Only getAttribute answers; every other session method returns null, which throws
        // NullPointerException if a handler calls one with a primitive return type, since null
        // cannot be unboxed.
        lSession = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] {HttpSession.class},
            (pProxy, pMethod, pArgs) -> pMethod.getName().equals("getAttribute") ? lAttributes.get(pArgs[0]) : null);
    }

    @After
    public void dropDatabase() throws Exception
    {
        // The static entries and showGrid set in createDatabase are undone so later tests in the
        // same JVM start without them.
        AppSettings.requirementTypeNamesById.remove(Integer.valueOf(20));
        AppSettings.requirementTypeIds.remove(Integer.valueOf(20));
        AppSettings.assetTypeNamesById.remove(Integer.valueOf(2));
        AppSettings.showGrid = false;
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // IF EXISTS keeps the drop from failing when createDatabase stopped before its CREATE
            // DATABASE took effect.
            lStatement.executeUpdate("DROP DATABASE IF EXISTS " + lDatabaseName);
        }
    }

    /** a request whose body is pBody */
    private static HttpServletRequest request(String pBody) throws Exception
    {
        // The body is encoded once as UTF-8 and shared by every stream handed out below.
        final byte[] lBody = pBody.getBytes("UTF-8");
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class[] {HttpServletRequest.class}, (pProxy, pMethod, pArgs) -> {
                // Only getInputStream is answered; every other request method returns null.
                if (!pMethod.getName().equals("getInputStream")) return null;
                // A new stream over the same bytes on each call, so the body can be read again
                // from its start.
                final ByteArrayInputStream lStream = new ByteArrayInputStream(lBody);
                return new ServletInputStream() {
                    public int read() { return lStream.read(); }
                    // Finished once no bytes are left; isReady is always true since the bytes are
                    // in memory, and the read listener is ignored.
                    public boolean isFinished() { return lStream.available() == 0; }
                    public boolean isReady() { return true; }
                    public void setReadListener(ReadListener pListener) {}
                };
            });
    }

    /** the values of pColumns of the LATEST revision of pTable's item pId, joined by spaces */
    private String latest(String pTable, String pIdColumn, int pId, String pColumns) throws Exception
    {
        // The table names are pTable with _data and _data_tag appended, so pTable is a prefix such
        // as table_spec, and pColumns must use the d. alias of the data table.
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             PreparedStatement lStatement = lConnection.prepareStatement("SELECT " + pColumns + " FROM " + pTable + "_data d, " + pTable + "_data_tag g"
                 + " WHERE g.data_id = d.data_id AND g.tag_id = 10 AND d." + pIdColumn + " = ?"))
        {
            lStatement.setInt(1, pId);
            ResultSet lRows = lStatement.executeQuery();
            // Exactly one revision of the item must carry tag 10: this assert fails when none
            // does, the one after the loop when two do, so an update has to move the tag rather
            // than add one.
            assertTrue(lRows.next());
            StringBuffer lValues = new StringBuffer();
            for (int i = 1; i <= lRows.getMetaData().getColumnCount(); i++) {
                // Columns are joined by single spaces in select order; a SQL NULL appears as the
                // text null, as StringBuffer.append does with a null String. Example: isFormal 1,
                // description formal one, priority 20 gives 1 formal one 20.
                lValues.append(i == 1 ? "" : " ").append(lRows.getString(i));
            }
            assertFalse(lRows.next());
            return lValues.toString();
        }
    }

    @Test
    public void specificationCoverageResetKeepsStatusAndPriority() throws Exception
    {
        // coverage 100 reset to 0 by the coverage trigger, in a new revision made from the form's other values
        assertEquals(0, ReportStatusPriority.applyCoverageChangeForNode(8, false, AppSettings.localization, "10"));
        // Flag 1, description, priority 20 and status 30 as seeded; coverage went from 100 to 0
        // and the revision from 1 to 2.
        assertEquals("1 formal one 20 30 0 2", latest("table_spec", "specification_id", 8,
            "d.specification_isFormal, d.specification_description, d.priority, d.status, d.coverage, d.revision"));
    }

    @Test
    public void singlePropertyEditsKeepTheOtherFields() throws Exception
    {
        // REST edits of one property (updateNodeProperty): a specification's status, a testcase's manual-run flag
        assertTrue(ApiHandlers.updateNodeProperties(lSession, (short) 5, "8", 4, "40").contains("success"));
        // Only the status moved, from 30 to 40; coverage stays 100 and the edit made revision 2.
        assertEquals("1 formal one 20 40 100 2", latest("table_spec", "specification_id", 8,
            "d.specification_isFormal, d.specification_description, d.priority, d.status, d.coverage, d.revision"));
        // The same call on testcase 11 with property 8 and value true; afterwards only
        // testcase_auth_completed may differ from the seed, going from 0 to 1.
        assertTrue(ApiHandlers.updateNodeProperties(lSession, (short) 7, "11", 8, "true").contains("success"));
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement();
             ResultSet lRows = lStatement.executeQuery("SELECT testcase_index, testcase_name, testcase_dev_completed, testcase_auth_completed FROM table_case"))
        {
            assertTrue(lRows.next());
            // Index 1, name tc and dev completed 1 are as seeded; the last value is the edited
            // flag.
            assertEquals("1 tc 1 1", lRows.getInt(1) + " " + lRows.getString(2) + " " + lRows.getInt(3) + " " + lRows.getInt(4));
        }
    }

    @Test
    public void assetRestUpdateKeepsTypeAndCostUnit() throws Exception
    {
        // the asset's form as the REST API hands it out, sent back with another cost
        org.json.JSONObject lJson = new org.json.JSONObject(AssetTreeHandler.getAssetJson(lSession, "4"));
        // The form's items sit in a JSON array under form.formItem, each with an id and a value.
        org.json.JSONArray lItems = lJson.getJSONObject("form").getJSONArray("formItem");
        for (int i = 0; i < lItems.length(); i++) {
            // Item 3 is the one whose value comes back as the cost, raised here from 5 to 7.
            if (lItems.getJSONObject(i).getInt("id") == 3) {
                lItems.getJSONObject(i).put("value", 7);
            }
        }
        String lResponse = AssetTreeHandler.updateAsset(lSession, request(lJson.toString()));
        // The response doubles as the assert message, so a failure prints what the handler
        // answered.
        assertTrue(lResponse, lResponse.contains("success"));
        // Type 2, cost 7, unit 2 and the description are expected on revision 2, which is then the
        // only revision tagged 10.
        assertEquals("2 7 2 a bench 2", latest("table_asset", "asset_id", 4, "d.asset_type_id, ROUND(d.cost), d.cost_unit, d.asset_description, d.revision"));
    }

    /** RevisionsPanel's list of an asset whose revision carries no time tag: an empty Timetag cell */
    @Test
    public void untaggedRevisionHasAnEmptyTimeTag() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // Removing the only tag row leaves asset 4's single revision without a time tag.
            lStatement.executeUpdate("DELETE FROM table_asset_data_tag WHERE data_id = 5");
        }
        // The versions list must still give that revision a timeTag attribute, empty.
        assertTrue(ServiceLocator.getReader().getItemVersionsXml("37", "4", AppSettings.localization).contains("timeTag=\"\""));
    }

    /** the rights tree's reading of RightsDefinitions: right 101 ("VECM") gives view, edit, create and move */
    @Test
    public void rightActionsAreReadFromTheirLetters() throws Exception
    {
        // Takes the object with id 101 from the rights XML and decodes its action rule.
        org.w3c.dom.Node lRight = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(RightsDefinitions.rightsXml), "//object[@id='101']").item(0);
        // The actions print in the order the list holds them: 1, 2, 3 and 5.
        assertEquals("[1, 2, 3, 5]", XmlNodeDecoder.parseActionRule(lRight).getActions().toString());
    }

    @Test
    public void restUpdateKeepsPriorityStatusAndRisk() throws Exception
    {
        // the form as the REST API hands it out, sent back as it is: coverage 100 without links is
        // set to 0 in a new revision made from the form's other values
        String lJson = RequirementHandlers.getRequirementContent(lSession, "0", "3", "false");
        // Form item 4 holds the priority and item 5 the status, as plain integers.
        assertEquals(30, JsonApiHelper.getFormItemIntValue(lJson, 4));
        assertEquals(40, JsonApiHelper.getFormItemIntValue(lJson, 5));
        // Item 8 carries the four risk factors in its parameters, semicolon-separated in the order
        // usage, complexity, maturity, impact, as seeded.
        assertEquals("1;2;3;4", JsonApiHelper.getFormItemParameters(lJson, 8));
        // Item 1 shows the type's name, registered for id 20 in createDatabase.
        assertEquals("Business", JsonApiHelper.getFormItemValue(lJson, 1));
        // The unchanged JSON is sent back as the request body.
        String lResponse = RequirementHandlers.updateRequirement(lSession, request(lJson));
        assertTrue(lResponse, lResponse.contains("success"));
        // Type 20, priority 30, status 40, the factors 1;2;3;4 and risk 50 survive; coverage drops
        // from 100 to 0 and the revision goes from 1 to 2.
        assertEquals("must log in 20 30 40 0 1;2;3;4 50 2", latest("table_req_int", "requirement_id", 3, "d.requirement_description, d.type,"
            + " d.priority, d.status, d.coverage, CONCAT(d.risk_usage, ';', d.risk_complexity, ';', d.risk_maturity, ';', d.risk_impact), d.risk, d.revision"));
    }

    /** the requirement's Details (RequirementTabsPanel) offer the statuses its current one may move to */
    @Test
    public void requirementDetailsOfferTheAllowedStatuses() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // Status 10 replaces the seeded 40, so the offered list must be the one for 10.
            lStatement.executeUpdate("UPDATE table_req_int_data SET status = 10 WHERE data_id = 7");
        }
        org.w3c.dom.Node lForm = ServiceLocator.getReader().getRequirementDetails("3", false, AppSettings.localization, "10");
        // Item 5's parameters must equal what RequirementUtils serializes for status 10, so the
        // form and that helper agree.
        assertEquals(RequirementUtils.serializeStatuses((short) 10), CXmlDocumentFactory.getNodeStringValueFromXPath(lForm, "/form/formItem[@id='5']/@parameters"));
    }

    @Test
    public void genericDetailsFormHoldsTheExternalId()
    {
        // Generic requirement 6 has only its table_req_generic row.
        String lXml = ServiceLocator.getReader().getRequirementFormXml("6", AppSettings.localization);
        // The XML is parsed and its first child handed to FormPanel, whose items are then read by
        // index.
        FormPanel lForm = new FormPanel(null, "", CXmlDocumentFactory.createXMLDoc(lXml).getFirstChild(), "", false, false);
        // Item 0 holds the id and item 1 the external id.
        assertEquals("6", lForm.getItemValue(0));
        assertEquals("EXT-6", lForm.getItemValue(1));
    }

    @Test
    public void folderFormHoldsTheIdItsDetailsPanelSavesUnder() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // Folder 40 under folder 5, with a name and a description to read back.
            lStatement.executeUpdate("INSERT INTO table_folder (folder_id, folder_id_2, folder_name, folder_description) VALUES (40, 5, 'demo', 'the demo folder')");
        }
        String lXml = ServiceLocator.getReader().getFolderXml("40", AppSettings.localization);
        FormPanel lForm = new FormPanel(null, "", CXmlDocumentFactory.createXMLDoc(lXml).getFirstChild(), "", false, false);
        // Items 0 to 2 are id, name and description; item 0 is the id the details panel saves
        // under.
        assertEquals("40", lForm.getItemValue(0));
        assertEquals("demo", lForm.getItemValue(1));
        assertEquals("the demo folder", lForm.getItemValue(2));
    }

    /** OwnerPanel's reading of the category form (CategoryPanel's details): 0 id, 1 name, 2 description, 3 launcher */
    @Test
    public void categoryFormHoldsTheIdItsDetailsPanelSavesUnder() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // Category 33 with a name, a description in category_envDesc and a jar name.
            lStatement.executeUpdate("INSERT INTO table_category (category_id, category_name, category_envDesc, category_jarName) VALUES (33, 'manual tests', 'by hand', 'manual.jar')");
        }
        // the launcher item needs the client's plug-in state, so the items are read by id as FormPanel keys them
        org.w3c.dom.Document lDoc = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getCategoryDetailsXml("33", AppSettings.localization));
        org.w3c.dom.NodeList lItems = CXmlDocumentFactory.getNodeObjListFromXPath(lDoc, "//formItem");
        // Exactly four items are expected, in document order.
        assertEquals(4, lItems.getLength());
        String[] lValues = { "33", "manual tests", null, "manual.jar" };
        for (int i = 0; i < 4; i++) {
            org.w3c.dom.Element lItem = (org.w3c.dom.Element) lItems.item(i);
            // Each item's id must equal its position, 0 to 3.
            assertEquals("" + i, lItem.getAttribute("id"));
            // The description, null in lValues, is skipped here and checked below.
            if (lValues[i] != null) {
                assertEquals(lValues[i], lItem.getAttribute("value"));
            }
        }
        // The description is accepted either as the item's text or inside its value attribute.
        assertTrue(lItems.item(2).getTextContent().contains("by hand") || ((org.w3c.dom.Element) lItems.item(2)).getAttribute("value").contains("by hand"));
    }

    /** AgentWorkLoop.detectFirstSchedule's reading: one category and configuration per entry, none outdated */
    @Test
    public void scheduleConfigurationsNameTheirCategories() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // Category 30, configuration 31 and the row linking both to schedule 32.
            lStatement.executeUpdate("INSERT INTO table_category (category_id, category_name, category_jarName) VALUES (30, 'manual tests', 'manual.jar')");
            lStatement.executeUpdate("INSERT INTO table_conf (conf_id, conf_name, jar_name, conf_data) VALUES (31, 'default', 'manual.jar', '<conf></conf>')");
            lStatement.executeUpdate("INSERT INTO table_sch_conf (schedule_id, category_id, conf_id) VALUES (32, 30, 31)");
        }
        // The configuration list XML is converted to JSON before reading.
        org.json.JSONObject lJson = new org.json.JSONObject(com.zenrano.xcommon.utils.CConversionUtils.xmlToJson(
            ServiceLocator.getReader().getConfigurationListXml("32")));
        // The configuration value goes through jsonConvertToArrayIfNeeded so its first entry can
        // be read by index.
        org.json.JSONObject lConfiguration = com.zenrano.xcommon.utils.CConversionUtils.jsonConvertToArrayIfNeeded(
            lJson.getJSONObject("list").get("configuration")).getJSONObject(0);
        // The entry joins the category's id and name with the configuration's jar name and its
        // conf_data as content.
        assertEquals("30", lConfiguration.getString("categoryId"));
        assertEquals("manual tests", lConfiguration.getString("categoryName"));
        assertEquals("manual.jar", lConfiguration.getString("jarName"));
        assertEquals("<conf></conf>", lConfiguration.getString("content"));
    }

    /** the indexes a test's testcases use are taken; the same index in another test is not */
    @Test
    public void freeTestcaseIndexesAreLookedForInTheTest() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // Test 12 now holds indexes 1 (testcase 11) and 102; test 14 holds only 200.
            lStatement.executeUpdate("INSERT INTO table_case (case_id, test_id, testcase_index, testcase_name) VALUES (21, 12, 102, 'a'), (22, 14, 200, 'b')");
        }
        // Test 12 gets 200 although test 14 uses 200, since only the given test's testcases count.
        assertEquals(200, CopyHelper.findFreeIndex("12", "1", 5));
        // Test 14 gets 100, its own 200 being the only index it holds.
        assertEquals(100, CopyHelper.findFreeIndex("14", "1", 5));
    }
}
