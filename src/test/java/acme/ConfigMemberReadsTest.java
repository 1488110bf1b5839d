/*
 * Builds a fresh MariaDB database for each test through DatabaseInserter.initDatabase and seeds it
 * with a few rows: executions, a user, a defect with one follower, and an SQL report with two
 * tagged revisions. It then checks the XML, SQL and JSON strings the reader returns for those
 * rows. The reader, the connection factory and the localization sit in static settings, so setup
 * assigns them before any read. Each test's database is dropped after the test.
 */
package acme;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CLocalization;

/**
 * Reads through the reader that the defect chooser, the defect report, the absence forms, the
 * SUT report and the SQL report handlers use, against a MariaDB database built by the client's
 * own creation path. Needs the local MariaDB that bin/start-db.sh starts.
 */
public class ConfigMemberReadsTest
{
    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    /**
     * A millisecond timestamp makes the name differ between tests, because JUnit builds a new
     * instance, and so a new database, for each test method.
     */
    private final String lDatabaseName = "xs_test_members_" + System.currentTimeMillis();
    private final UniqueNameGenerator lReader = new UniqueNameGenerator();
    private CLocalization lLocalization;

    @Before
    public void createDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("CREATE DATABASE " + lDatabaseName);
        }
        // These settings are static and shared across tests, so each setup reassigns them;
        // initDatabase builds the schema in the database the factory's URL names, and 0 is the
        // result the test treats as success.
        AppSettings.activeTabIndex = 4;
        AppSettings.connectionFactory = new CConnectionFactory(SERVER + lDatabaseName, "xstudio", "xstudio", 4,
            false, null, 0, false, null, null, 0, 0);
        assertEquals(0, new DatabaseInserter().initDatabase());
        lLocalization = new CLocalization("XSTUDIO", "en", "US");
        AppSettings.localization = lLocalization;
        // Registers this reader in the static locator, so code that looks a reader up there gets
        // the same instance the tests call.
        ServiceLocator.setReader(lReader);
        // Executions 1 and 2 belong to session 20 on instance 7, execution 3 runs on instance 8,
        // and execution 4 belongs to session 21, so each filter has a row to exclude. IGNORE lets
        // a tag row with an id that already exists pass without error. Revision 2 carries tag 10
        // and revision 1 carries tag 500.
        execute("INSERT INTO table_test_exec (test_exec_id, campaign_session_id, instance_id, test_exec_result, test_id, timestamp) VALUES"
                + " (1, 20, 7, 1, 3, 100), (2, 20, 7, 2, 4, 200), (3, 20, 8, 1, 3, 300), (4, 21, 7, 1, 3, 400)",
            "INSERT INTO table_user (user_id, user_name, user_email) VALUES (50, 'ann', 'ann@example.org')",
            "INSERT INTO table_def_int (defect_id, defect_name, external_id, folder_id, reporter, locked) VALUES (5, 'crash', 'EXT-5', 9, 50, 1)",
            "INSERT INTO table_def_int_ccemails (defect_id, user_id) VALUES (5, 50)",
            "INSERT INTO table_sqlreport (sqlreport_id, folder_id, sqlreport_name) VALUES (11, 12, 'companies')",
            "INSERT INTO table_sqlreport_data (data_id, date_submitted, query, revision, sqlreport_id) VALUES"
                + " (1, '2026-12-01 10:00:00', 'SELECT 1', 1, 11), (2, '2026-12-02 10:00:00', 'SELECT company_id FROM table_company', 2, 11)",
            "INSERT IGNORE INTO table_tag (tag_id, tag_name) VALUES (10, 'LATEST'), (500, 'release')",
            "INSERT INTO table_sqlreport_data_tag (data_id, tag_id) VALUES (2, 10), (1, 500)");
    }

    @After
    public void dropDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // IF EXISTS keeps cleanup from failing again when the CREATE in setup did not succeed.
            lStatement.executeUpdate("DROP DATABASE IF EXISTS " + lDatabaseName);
        }
    }

    /**
     * Runs the statements in the given order on one connection; the first that throws stops the
     * rest and fails setup.
     */
    private void execute(String... pStatements) throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            for (String lSql : pStatements) {
                lStatement.executeUpdate(lSql);
            }
        }
    }

    @Test
    public void defectChooserLinksTheExecutionsOfTheTestsInTheSessionInstance()
    {
        Vector<Integer> lTests = new Vector<Integer>(Arrays.asList(Integer.valueOf(3), Integer.valueOf(4)));
        // Tests 3 and 4 in session 20 match executions 1 and 2 on instance 7 and only execution 3
        // on instance 8; an empty test list gives an empty list.
        assertEquals("<list><object id=\"1\"/><object id=\"2\"/></list>", lReader.getTestExecutionsOnInstanceXml("20", lTests, "7"));
        assertEquals("<list><object id=\"3\"/></list>", lReader.getTestExecutionsOnInstanceXml("20", lTests, "8"));
        assertEquals("<list></list>", lReader.getTestExecutionsOnInstanceXml("20", new Vector<Integer>(), "7"));
    }

    @Test
    public void defectDetailsHoldTheExternalIdAndTheFollowers()
    {
        assertEquals("<details externalId=\"EXT-5\" locked=\"1\"/><cc id=\"50\" name=\"ann\" email=\"ann@example.org\"/>",
            lReader.getDefectDetailsXml("5"));
        // An unknown defect gives an empty string, not empty elements.
        assertEquals("", lReader.getDefectDetailsXml("6"));
    }

    @Test
    public void absenceStatusesAreNamedAsTheFormsShowThem()
    {
        assertEquals("<list><object id=\"10\" name=\"New\"/><object id=\"30\" name=\"Approved\"/></list>", lReader.getStatusListXml());
        assertEquals((short) 30, AbsenceStatus.getIdByName("Approved"));
    }

    @Test
    public void sqlReportReadsFollowTheTimeTags()
    {
        // Report 11 returns the query of revision 2, the revision tagged LATEST; id 12 has no
        // report, so the result is empty.
        assertEquals("SELECT company_id FROM table_company", lReader.getConfigSql("11"));
        assertEquals("", lReader.getConfigSql("12"));
        assertEquals("<timetags><timetag id=\"10\" name=\"LATEST\" revision=\"2\"/><timetag id=\"500\" name=\"release\" revision=\"1\"/></timetags>",
            lReader.getSqlReportAtXml("11"));
        // Tag 500 selects revision 1, so its query appears and the revision-2 query does not; a
        // report without data gives null.
        String lJson = lReader.getSqlReportDataJson("11", lLocalization, "500");
        assertTrue(lJson, lJson.contains("SELECT 1"));
        assertFalse(lJson, lJson.contains("table_company"));
        assertNull(lReader.getSqlReportDataJson("12", lLocalization, null));
    }
}
