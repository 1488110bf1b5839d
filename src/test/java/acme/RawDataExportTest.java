/*
 * Runs the test plan's raw data exports and the Excel import of tests against a new MariaDB
 * database made for each test. The @Before method creates the database, points
 * AppSettings.connectionFactory at it, builds the schema, registers the services and settings the
 * import and export read, and seeds one category, folder 100, two tests and one testcase with two
 * steps. The @After method drops the database again. Each test either builds the testplan XML
 * directly, or writes a workbook and runs ImportThread3 on it, waits on the latch it hands over,
 * and checks the result by counting rows with SQL.
 */
package acme;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.type.descriptor.CNameAndIdArrayDescriptor;

/**
 * the "Raw_data" exports of the test plan, as ReportPanel2 makes them: XML (the project service's
 * testplan) and XLS (the tree manager loads the test tree's maps and writes the workbook in the
 * Excel import's format). Needs the local MariaDB that bin/start-db.sh starts.
 */
public class RawDataExportTest
{
    /**
     * The server URL without a database: create and drop connect through it as it is, the rest
     * append the database name.
     */
    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    /**
     * JUnit makes a new instance for each test, so this field gives each test its own database,
     * named from the clock in milliseconds.
     */
    private final String lDatabaseName = "xs_test_rawdata_" + System.currentTimeMillis();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void createDatabase() throws Exception
    {
        // Connects to the bare server because the database does not exist yet.
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("CREATE DATABASE " + lDatabaseName);
        }
        AppSettings.activeTabIndex = 4;
        AppSettings.connectionFactory = new CConnectionFactory(SERVER + lDatabaseName, "xstudio", "xstudio", 4,
            false, null, 0, false, null, null, 0, 0);
        // The seed rows below need the tables this creates, so setup stops here unless it returns
        // 0.
        assertEquals(0, new DatabaseInserter().initDatabase());
        // exportTestReport is given this localization.
        AppSettings.localization = new CLocalization("XSTUDIO", "en", "US");
        ServiceLocator.setTreeManager(new TreeNotifier());
        // the Excel import's services and settings, as the client sets them
        ServiceLocator.setReader(new UniqueNameGenerator());
        ServiceLocator.setInserter(new DatabaseInserter());
        ServiceLocator.setUpdater(new DbUpdateUtils());
        ServiceLocator.setDeleter(new DatabaseDeleter());
        AppSettings.applicationConfigBackup = new com.zenrano.xcommon.conf_properties.CApplicationConfProperties(new java.util.Properties());
        AppSettings.pluginVersions = new java.util.Hashtable();
        // Reads time tags through ServiceLocator.getReader(), so it must stay after setReader
        // above.
        AppSettings.sortedTags = ErrorHandler2.readIdToNameFromXml(ServiceLocator.getReader().getTimeTags());
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // The round-trip test renames this category to 'old login' and then looks for a
            // 'login' category, which only the import can have made.
            lStatement.executeUpdate("INSERT INTO table_category (category_id, category_name) VALUES (1, 'login')");
            // Folder 100 is the node both the XLS export and the testplan XML start from.
            lStatement.executeUpdate("INSERT INTO table_folder (folder_id, folder_id_2, folder_name, category_id, company_id, project_id)"
                + " VALUES (100, 5, 'web', 1, 1, 1)");
            lStatement.executeUpdate("INSERT INTO table_test (test_id, test_name, folder_id) VALUES (1, 'bad password', 100), (2, 'good password', 100)");
            lStatement.executeUpdate("INSERT INTO table_test_data (data_id, test_id, revision, status, test_priority, executability, test_type_id)"
                + " VALUES (1, 1, 1, 0, 2, 1, 0), (2, 2, 1, 0, 1, 1, 0)");
            lStatement.executeUpdate("INSERT INTO table_test_data_tag (data_id, tag_id) VALUES (1, 10), (2, 10)");
            // ready for manual run only, two steps
            lStatement.executeUpdate("INSERT INTO table_case (case_id, test_id, testcase_index, testcase_name, testcase_dev_completed, testcase_auth_completed)"
                + " VALUES (7, 1, 1, 'wrong twice', 0, 1)");
            // Two steps with one check each; the round-trip test's LIKE pattern expects the four
            // descriptions in this order: type it wrong, refused, again, locked.
            lStatement.executeUpdate("INSERT INTO table_case_data (data_id, revision, testcase_steps, editor_type) VALUES (1, 1, '<object type=\"root\">"
                + "<object type=\"step\" description=\"type it wrong\"><object type=\"checks\"><object type=\"check\" description=\"refused\"/></object></object>"
                + "<object type=\"step\" description=\"again\"><object type=\"checks\"><object type=\"check\" description=\"locked\"/></object></object></object>', 1)");
            // Links case 7 to this steps row, which the round-trip query joins through.
            lStatement.executeUpdate("INSERT INTO table_case_case_data (case_id, data_id) VALUES (7, 1)");
            lStatement.executeUpdate("INSERT INTO table_case_data_tag (data_id, tag_id) VALUES (1, 10)");
        }
    }

    @After
    public void dropDatabase() throws Exception
    {
        // Connects to the bare server, since a database cannot be dropped through a connection to
        // it; IF EXISTS keeps the drop from failing when the database is already gone.
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("DROP DATABASE IF EXISTS " + lDatabaseName);
        }
    }

    /** the testplan XML (Raw data XML) flags a testcase as the test form shows it */
    @Test
    public void testplanXmlFlagsTheTestcaseReadyForManualRunOnly() throws Exception
    {
        StringBuffer lXml = new StringBuffer();
        HashMap lFolderTests = new HashMap();
        // Maps folder 100 to a descriptor named "web" holding only test 1, the test that owns case
        // 7.
        lFolderTests.put(Integer.valueOf(100), new CNameAndIdArrayDescriptor("web", new ArrayList(Arrays.asList(Integer.valueOf(1)))));
        new TestPlanReportBuilder().buildFolderXml(lXml, new HashMap(), lFolderTests, 100, null, null);
        // Case 7 was seeded with testcase_dev_completed 0 and testcase_auth_completed 1, which
        // must come out as automated="0" manual="1".
        assertTrue(lXml.toString(), lXml.toString().contains("name=\"wrong twice\" automated=\"0\" manual=\"1\""));
    }

    /**
     * the exported sheet imported back through the client's Excel import of tests (its category
     * renamed meanwhile) makes the tests again, with the testcase's flags and steps
     */
    @Test
    public void rawDataSheetImportsBackTheTestsTestcasesAndSteps() throws Exception
    {
        File lFile = new File(folder.getRoot(), "raw.xls");
        // Writes the workbook for the folder node 100 "web", for the current time tag passed as a
        // string.
        ServiceLocator.getTreeManager().exportTestReport(lFile, new NodeInfo2((short) 3, 100, "web"), AppSettings.localization,
            "" + AppSettings.currentTimetagId);
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // Renamed before the import, so a 'login' category found afterwards was created by the
            // import and not left from the seed.
            lStatement.executeUpdate("UPDATE table_category SET category_name = 'old login'");
            CountDownLatch lLatch = new CountDownLatch(1);
            new ImportThread3(new CThreadState("import", (short) 2), lFile, 0, ImportTaskUtils.countUsefulRows(lFile, 0), (short) 2, lLatch).start();
            // await returns false if the latch is not released within 60 seconds, which fails the
            // test.
            assertTrue(lLatch.await(60, TimeUnit.SECONDS));
            // Exactly one row matches only if the imported 'login' category's folder holds the
            // testcase with its flags and all four step texts, and that folder holds both tests.
            ResultSet lRows = lStatement.executeQuery("SELECT COUNT(*) FROM table_category g, table_folder f, table_test t, table_case c,"
                + " table_case_case_data l, table_case_data d WHERE g.category_name = 'login' AND f.category_id = g.category_id AND t.folder_id = f.folder_id"
                + " AND c.test_id = t.test_id AND c.testcase_name = 'wrong twice' AND c.testcase_dev_completed = 0 AND c.testcase_auth_completed = 1"
                + " AND l.case_id = c.case_id AND d.data_id = l.data_id AND d.testcase_steps LIKE '%type it wrong%refused%again%locked%'"
                + " AND (SELECT COUNT(*) FROM table_test WHERE folder_id = f.folder_id) = 2");
            lRows.next();
            assertEquals(1, lRows.getInt(1));
        }
    }

    /** the client's Excel import of tests: rows without a category cell keep the last named category, also for a folder path another category has */
    @Test
    public void sheetRowWithoutCategoryGoesToTheFolderOfTheLastNamedCategory() throws Exception
    {
        File lFile = new File(folder.getRoot(), "tests.xls");
        jxl.write.WritableWorkbook lWorkbook = jxl.Workbook.createWorkbook(lFile);
        jxl.write.WritableSheet lSheet = lWorkbook.createSheet("tests", 0);
        // t2 and t4 have no category cell, so t2 takes "web" and t4 takes "mobile"; a Signup
        // folder already exists under "web" by the time t4 is read, and the test checks that t4
        // still lands under "mobile".
        String[][] lCells = {{"web", "Login", "t1"}, {"", "Signup", "t2"}, {"mobile", "Login", "t3"}, {"", "Signup", "t4"}};
        // Row 0 is a header of 20 filler cells; data rows start at row 1.
        for (int iCol = 0; iCol < 20; iCol++)
        {
            lSheet.addCell(new jxl.write.Label(iCol, 0, "h"));
        }
        for (int iRow = 0; iRow < lCells.length; iRow++)
        {
            for (int iCol = 0; iCol < 3; iCol++)
            {
                lSheet.addCell(new jxl.write.Label(iCol, iRow + 1, lCells[iRow][iCol]));
            }
            lSheet.addCell(new jxl.write.Label(14, iRow + 1, "tc"));
        }
        // The workbook is written and closed before ImportThread3 reads the file.
        lWorkbook.write();
        lWorkbook.close();
        CountDownLatch lLatch = new CountDownLatch(1);
        // Same import call as the round-trip test, from row 0 for the number of rows
        // countUsefulRows finds.
        new ImportThread3(new CThreadState("import", (short) 2), lFile, 0, ImportTaskUtils.countUsefulRows(lFile, 0), (short) 2, lLatch).start();
        assertTrue(lLatch.await(60, TimeUnit.SECONDS));
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // Joins test, folder and category to check that t4 ended up in a folder of category
            // 'mobile'.
            ResultSet lRows = lStatement.executeQuery("SELECT COUNT(*) FROM table_test t, table_folder f, table_category c WHERE t.folder_id = f.folder_id"
                + " AND f.category_id = c.category_id AND t.test_name = 't4' AND c.category_name = 'mobile'");
            lRows.next();
            assertEquals(1, lRows.getInt(1));
        }
    }

    /** the client's Excel import of tests: the value of a test custom field whose name holds an ampersand is stored with the test */
    @Test
    public void testCustomFieldNamedWithAnAmpersandGetsItsValue() throws Exception
    {
        assertEquals(1, importTestCustomFieldValue("R&D", "R&D"));
    }

    /** the client's Excel import of tests: the value under a test custom field's header typed with a trailing space is stored with the test */
    @Test
    public void testCustomFieldHeaderWithATrailingSpaceGetsItsValue() throws Exception
    {
        assertEquals(1, importTestCustomFieldValue("owner", "owner "));
    }

    /** defines a test custom field, imports one test with the value "team A" under the given header, and counts that value's rows */
    private int importTestCustomFieldValue(String pFieldName, String pHeader) throws Exception
    {
        // Creates the test custom field whose name the sheet header must match.
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             PreparedStatement lStatement = lConnection.prepareStatement("INSERT INTO table_cust_string (cust_string_name, cust_string_source_type, cust_string_mandatory) VALUES (?, 6, 0)"))
        {
            lStatement.setString(1, pFieldName);
            lStatement.executeUpdate();
        }
        // The same file name serves each call; every test has its own TemporaryFolder, so calls do
        // not collide.
        File lFile = new File(folder.getRoot(), "fields.xls");
        jxl.write.WritableWorkbook lWorkbook = jxl.Workbook.createWorkbook(lFile);
        jxl.write.WritableSheet lSheet = lWorkbook.createSheet("tests", 0);
        for (int iCol = 0; iCol < 20; iCol++)
        {
            lSheet.addCell(new jxl.write.Label(iCol, 0, "h"));
        }
        // Column 20 is the first one after the 20 filler headers in columns 0 to 19, so this
        // header is the only non-filler one.
        lSheet.addCell(new jxl.write.Label(20, 0, pHeader));
        String[] lRow = {"web", "Pay", "pay"};
        for (int iCol = 0; iCol < 3; iCol++)
        {
            lSheet.addCell(new jxl.write.Label(iCol, 1, lRow[iCol]));
        }
        lSheet.addCell(new jxl.write.Label(14, 1, "tc"));
        // The value the count at the end looks for, in the first data row under the custom field's
        // header.
        lSheet.addCell(new jxl.write.Label(20, 1, "team A"));
        lWorkbook.write();
        lWorkbook.close();
        CountDownLatch lLatch = new CountDownLatch(1);
        new ImportThread3(new CThreadState("import", (short) 2), lFile, 0, ImportTaskUtils.countUsefulRows(lFile, 0), (short) 2, lLatch).start();
        assertTrue(lLatch.await(60, TimeUnit.SECONDS));
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // A count of 1 means the import matched the header to the field, for the ampersand
            // name "R&D" and for the header "owner " against the field "owner"; 0 means the value
            // was dropped.
            ResultSet lRows = lStatement.executeQuery("SELECT COUNT(*) FROM table_cust_string_value WHERE value = 'team A'");
            lRows.next();
            return lRows.getInt(1);
        }
    }
}
