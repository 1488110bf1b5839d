/*
 * Checks the read methods of UniqueNameGenerator against rows seeded into a fresh MariaDB database
 * for each test. createDatabase creates the database, points the static AppSettings connection
 * factory at it, builds the schema with DatabaseInserter.initDatabase, sets the shared
 * localization and configuration, then inserts the fixture rows. The factory has to be set before
 * initDatabase and the schema must exist before the inserts. Each test then reads through the
 * reader and compares forms, XML strings or counts, and dropDatabase removes the database
 * afterwards.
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
import org.w3c.dom.Node;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;

/**
 * Reads through the reader against a MariaDB database built by the client's own creation
 * path: a defect's details form (at a time tag and at a revision), the per-session measures of
 * tests, absence overlaps, related specifications and the activity points. Needs the local
 * MariaDB that bin/start-db.sh starts.
 */
public class ConfigReadsTest
{
    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    /**
     * JUnit makes a new instance per test method, so the millisecond suffix gives each test its
     * own database name, which dropDatabase later removes.
     */
    private final String lDatabaseName = "xs_test_reads_" + System.currentTimeMillis();
    private final UniqueNameGenerator lReader = new UniqueNameGenerator();
    private CLocalization lLocalization;

    @Before
    public void createDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // This runs on a server-level connection with no database in the URL, because the
            // database does not exist yet.
            lStatement.executeUpdate("CREATE DATABASE " + lDatabaseName);
        }
        AppSettings.activeTabIndex = 4;
        AppSettings.connectionFactory = new CConnectionFactory(SERVER + lDatabaseName, "xstudio", "xstudio", 4,
            false, null, 0, false, null, null, 0, 0);
        // A result of 0 is required here, since the seeding inserts below need the schema tables.
        assertEquals(0, new DatabaseInserter().initDatabase());
        lLocalization = new CLocalization("XSTUDIO", "en", "US");
        AppSettings.localization = lLocalization;
        AppSettings.applicationConfigBackup = new CApplicationConfProperties("xstudio.conf");
        // Defect 5 has two data rows: row 7 is revision 1 with status 30, and row 8 is revision 2
        // with status 40 and the only one tagged 10. Test 4's execution has NULL result and
        // timestamp. Spec link 1 (30 to 31) is tagged 10 and link 2 (32 to 30) is not. User 10 is
        // absent from 10 to 12 December.
        execute("INSERT INTO table_platform (platform_id, platform_name) VALUES (1, 'x86')",
            "INSERT INTO table_os (os_id, os_name) VALUES (2, 'Linux')",
            "INSERT INTO table_def_int (defect_id, defect_name, folder_id, reporter, locked) VALUES (5, 'crash', 9, 10, 1)",
            "INSERT INTO table_def_int_data (data_id, defect_id, defect_description, step_to_reproduce, reproducibility, platform_id, os_id,"
                + " status, severity, priority, fix_target_version, completion_percentage, fix_type, revision) VALUES"
                + " (7, 5, 'first', 'steps', 20, 1, 2, 30, 40, 10, '1.2', 50, NULL, 1), (8, 5, 'second', 'steps', 20, 1, 2, 40, 40, 10, NULL, NULL, 20, 2)",
            "INSERT INTO table_def_int_data_tag (data_id, tag_id) VALUES (8, 10)",
            "INSERT INTO table_test (test_id, test_name, folder_id) VALUES (3, 't3', 5), (4, 't4', 5)",
            "INSERT INTO table_test_exec (test_exec_id, campaign_session_id, instance_id, test_exec_result, test_id, timestamp) VALUES"
                + " (1, 20, 0, 1, 3, 100), (2, 21, 0, 2, 3, 200), (3, 21, 1, NULL, 4, NULL)",
            "INSERT INTO table_spec_spec (link_id, specification_id, specification_id2) VALUES (1, 30, 31), (2, 32, 30)",
            "INSERT INTO table_spec_spec_tag (link_id, tag_id) VALUES (1, 10)",
            "INSERT INTO table_absence (absence_id, user_id, start_date, stop_date, status, type) VALUES (1, 10, '2026-12-10 00:00:01', '2026-12-12 23:59:59', 10, 1)");
    }

    @After
    public void dropDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // IF EXISTS keeps cleanup from throwing when the database is already gone.
            lStatement.executeUpdate("DROP DATABASE IF EXISTS " + lDatabaseName);
        }
    }

    private void execute(String... pStatements) throws Exception
    {
        // Each call opens its own connection to the test database and runs the statements in
        // order. The first failing statement throws and the rest are not run.
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            for (String lSql : pStatements) {
                lStatement.executeUpdate(lSql);
            }
        }
    }

    private static String item(Node pForm, String pId, String pAttribute)
    {
        // Reads one attribute of one form item by id. For example, ("3", "value") evaluates
        // formItem[@id='3']/@value relative to the form node.
        return CXmlDocumentFactory.getNodeStringValueFromXPath(pForm, "formItem[@id='" + pId + "']/@" + pAttribute);
    }

    @Test
    public void defectFormReadsTheTaggedContentAndARevision()
    {
        // Reading at time tag 10 selects data row 8, the only tagged one. That gives status 40,
        // NULL completion shown as "0", and fix type 20.
        Node lLatest = lReader.getDefectForm("5", false, lLocalization, "10", false);
        assertEquals("crash", item(lLatest, "1", "value"));
        assertEquals("40", item(lLatest, "3", "value"));
        assertEquals(ReportFieldUtils.reproducibilityLabel((short) 20, lLocalization), item(lLatest, "7", "value"));
        assertEquals("x86", item(lLatest, "8", "value"));
        assertEquals("Linux", item(lLatest, "9", "value"));
        assertEquals("0", item(lLatest, "12", "value"));
        assertEquals(ReportFieldUtils.correctionLabel((short) 20, lLocalization), item(lLatest, "13", "value"));
        assertEquals("false", item(lLatest, "2", "readOnly"));

        // Revision 1 selects data row 7: status 30, fix target 1.2 and completion 50. A revision
        // form is read-only.
        Node lFirst = lReader.getDefectRevisionNode("5", "1", lLocalization);
        assertEquals("30", item(lFirst, "3", "value"));
        assertEquals("1.2", item(lFirst, "11", "value"));
        assertEquals("50", item(lFirst, "12", "value"));
        // no fix type stored: the form shows "resolved", the code an unknown label is read back as
        assertEquals(ReportFieldUtils.correctionLabel((short) 10, lLocalization), item(lFirst, "13", "value"));
        assertEquals("true", item(lFirst, "1", "readOnly"));

        // No defect 6 was seeded, so no form is returned.
        assertNull(lReader.getDefectForm("6", false, lLocalization, "10", false));
        assertEquals(1, lReader.getDefectType("5"));
    }

    @Test
    public void measuresAreTheTestExecutionsOfTheSessions()
    {
        // Session ids are passed as strings here, while getMeasures below takes Integer test and
        // session ids.
        Vector lSessions = new Vector(Arrays.asList("20", "21"));
        assertEquals("<hashtable><key id=\"3\"><value id=\"3\" name=\"t3\"/></key><key id=\"4\"><value id=\"4\" name=\"t4\"/></key></hashtable>",
            lReader.getMeasuredObjectNames(lSessions));
        // Execution 3 has NULL result and timestamp, and it comes back as status -1 and timestamp
        // 0. Executions are grouped by test, then by session.
        assertEquals("<list><test id=\"3\"><session id=\"20\"><execution id=\"1\" status=\"1\" timestamp=\"100\"/></session>"
            + "<session id=\"21\"><execution id=\"2\" status=\"2\" timestamp=\"200\"/></session></test>"
            + "<test id=\"4\"><session id=\"21\"><execution id=\"3\" status=\"-1\" timestamp=\"0\"/></session></test></list>",
            lReader.getMeasures(new Vector(Arrays.asList(Integer.valueOf(3), Integer.valueOf(4))), new Vector(Arrays.asList(Integer.valueOf(20), Integer.valueOf(21)))));
        // An empty test list yields an empty list element even though sessions are given.
        assertEquals("<list></list>", lReader.getMeasures(new Vector(), lSessions));
    }

    @Test
    public void absenceOverlapsLeaveTheEditedAbsenceOut()
    {
        // The stored absence runs from 10 Dec 00:00:01 to 12 Dec 23:59:59. A range of 12 to 14
        // overlaps it on the 12th, and 11 to 11 falls inside it. A range of 13 to 14 starts after
        // it, and user 11 has no absence at all.
        assertEquals(1, lReader.countOverlappingAbsences("10", "2026-12-12", "2026-12-14"));
        assertEquals(1, lReader.countOverlappingAbsences("10", "2026-12-11", "2026-12-11"));
        assertEquals(0, lReader.countOverlappingAbsences("10", "2026-12-13", "2026-12-14"));
        assertEquals(0, lReader.countOverlappingAbsences("11", "2026-12-12", "2026-12-14"));
        // This form also takes an absence id: passing 1, the stored absence's own id, leaves it
        // out (0), while passing 2 still counts it (1).
        assertEquals(0, lReader.countOverlappingAbsences("10", "1", "2026-12-12 00:00:01", "2026-12-14 23:59:59"));
        assertEquals(1, lReader.countOverlappingAbsences("10", "2", "2026-12-12 00:00:01", "2026-12-14 23:59:59"));
    }

    @Test
    public void relatedSpecificationsGoBothWaysAndFollowTheTimeTag()
    {
        Vector lIds = new Vector(Arrays.asList("30"));
        // With no time tag, both link directions count: 31 comes from link 1 (30 first) and 32
        // from link 2 (30 second). With tag 10, only link 1 is tagged.
        assertEquals("<list><object id=\"31\"/><object id=\"32\"/></list>", lReader.getRelatedSpecifications(lIds, null));
        assertEquals("<list><object id=\"31\"/></list>", lReader.getRelatedSpecifications(lIds, "10"));
    }

    @Test
    public void activityPointsCountTheLoggedChanges() throws Exception
    {
        // The points are compared with the value read before the insert, so only the two added
        // change rows are counted, whatever rows already exist.
        long lBefore = lReader.getActivityPoints();
        execute("INSERT INTO table_change (action, date_submitted, id, information, type, user_id) VALUES (15, NOW(), 5, 'a', 10, 10), (16, NOW(), 5, 'b', 10, 10)");
        assertEquals(lBefore + 2, lReader.getActivityPoints());
    }
}
