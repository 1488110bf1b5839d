/*
 * Checks the merge of campaign sessions against a real MariaDB database. Each test gets its own
 * fresh database: the schema comes from DatabaseInserter.initDatabase, AppSettings and
 * ServiceLocator are filled with working implementations, and fixed rows are seeded.
 * AgentResolver.mergeSessions is then called with a proxy HttpSession, and its answer and the rows
 * it wrote are read back through value(). dropDatabase removes the database after each test,
 * whether the test passed or failed.
 */
package acme;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CLocalization;

/**
 * The REST merge of sessions (AgentResolver.mergeSessions) against a MariaDB database built by
 * the client's own creation path. Needs the local MariaDB that bin/start-db.sh starts.
 */
public class MergeSessionsTest
{
    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    /**
     * JUnit makes a new instance for each test method, so the millisecond suffix gives each test
     * its own database name.
     */
    private final String lDatabaseName = "xs_test_merge_" + System.currentTimeMillis();
    private HttpSession lSession;

    @Before
    public void createDatabase() throws Exception
    {
        // The URL has no database name because the database does not exist yet.
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("CREATE DATABASE " + lDatabaseName);
        }
        AppSettings.activeTabIndex = 4;
        AppSettings.activeTabInnerIndex = 4;
        // The factory must point at the new database before initDatabase runs, since the schema is
        // built through it.
        AppSettings.connectionFactory = new CConnectionFactory(SERVER + lDatabaseName, "xstudio", "xstudio", 4,
            false, null, 0, false, null, null, 0, 0);
        assertEquals(0, new DatabaseInserter().initDatabase());
        AppSettings.localization = new CLocalization("XSTUDIO", "en", "US");
        AppSettings.applicationConfigBackup = new com.zenrano.xcommon.conf_properties.CApplicationConfProperties(new java.util.Properties());
        // The reader, inserter, updater and deleter are wired here because the merge reaches the
        // database through these locator slots.
        ServiceLocator.setReader(new UniqueNameGenerator());
        ServiceLocator.setInserter(new DatabaseInserter());
        ServiceLocator.setUpdater(new DbUpdateUtils());
        ServiceLocator.setDeleter(new DatabaseDeleter());
        // Seed data: sessions 20 and 21 belong to campaign 40 on SUT 70, and session 22 belongs to
        // campaign 41 on SUT 71. Instances 80 (session 20) and 81 (session 21) belong to agent 60.
        // Testcase 90 and test 3 have result 2 at timestamp 1000 in session 20 and result 1 at
        // timestamp 5000 in session 21.
        execute("INSERT INTO table_camp (campaign_id, campaign_name, folder_id) VALUES (40, 'c40', 6), (41, 'c41', 6)",
            "INSERT INTO table_agent (agent_id, agent_name, folder_id) VALUES (60, 'a60', 8)",
            "INSERT INTO table_sess (campaign_session_id, campaign_id, campaign_session_name, sut_id, campaign_session_startDate, campaign_session_stopDate)"
                + " VALUES (20, 40, 's20', 70, '2026-12-01 10:00:00', '2026-12-01 11:00:00'), (21, 40, 's21', 70, '2026-12-02 10:00:00', '2026-12-02 11:00:00'),"
                + " (22, 41, 's22', 71, '2026-12-03 10:00:00', '2026-12-03 11:00:00')",
            "INSERT INTO table_instance (instance_id, agent_id, campaign_session_id, instance_index, sync_type) VALUES (80, 60, 20, 0, 0), (81, 60, 21, 0, 0)",
            "INSERT INTO table_test (test_id, test_name, folder_id) VALUES (3, 't3', 5)",
            "INSERT INTO table_case (case_id, test_id, testcase_index, testcase_name) VALUES (90, 3, 1, 'tc90')",
            "INSERT INTO table_exec (testcase_exec_id, campaign_session_id, case_id, instance_id, testcase_exec_message, testcase_exec_result, timestamp)"
                + " VALUES (1, 20, 90, 80, '', 2, 1000), (2, 21, 90, 81, '', 1, 5000)",
            "INSERT INTO table_test_exec (test_exec_id, campaign_session_id, instance_id, test_exec_result, test_id, timestamp) VALUES"
                + " (1, 20, 80, 2, 3, 1000), (2, 21, 81, 1, 3, 5000)");
        // Session attributes the merge reads: a module-rights vector holding 0, an empty
        // action-rights vector and user id "10".
        final HashMap lAttributes = new HashMap();
        Vector lAllRights = new Vector();
        lAllRights.add(Integer.valueOf(0));
        lAttributes.put("user_rights_modules", lAllRights);
        lAttributes.put("user_rights_actions", new Vector());
        lAttributes.put("user_id", "10");
        // The proxy answers only getAttribute, setAttribute and getId, and returns null for every
        // other method. Any call to a method with a primitive return type would therefore throw
        // NullPointerException.
        lSession = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] {HttpSession.class},
            (pProxy, pMethod, pArgs) -> {
                if (pMethod.getName().equals("getAttribute")) return lAttributes.get(pArgs[0]);
                if (pMethod.getName().equals("setAttribute")) return lAttributes.put(pArgs[0], pArgs[1]);
                if (pMethod.getName().equals("getId")) return "merge-test";
                return null;
            });
    }

    @After
    public void dropDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("DROP DATABASE IF EXISTS " + lDatabaseName);
        }
    }

    /**
     * Runs the statements in the given order on one connection, so later rows may refer to earlier
     * ones.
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

    /**
     * Binds the values as parameters 1, 2 and so on, and returns the first column of the first row
     * as a string, or null when there is no row.
     */
    private String value(String pQuery, Object... pValues) throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             PreparedStatement lStatement = lConnection.prepareStatement(pQuery))
        {
            for (int i = 0; i < pValues.length; i++)
            {
                lStatement.setObject(i + 1, pValues[i]);
            }
            try (ResultSet lRs = lStatement.executeQuery())
            {
                return lRs.next() ? lRs.getString(1) : null;
            }
        }
    }

    @Test
    public void latestMergeKeepsTheNewestResultInOneSessionOfTheCampaign() throws Exception
    {
        // The last argument "2" selects the merge kind whose outcome is checked below: a single
        // result kept per execution.
        String lAnswer = AgentResolver.mergeSessions(lSession, null, "20,21", null, "2");
        // The merged session is the newest row, so its id is the largest. Every seeded id is 22 or
        // less.
        String lId = value("SELECT MAX(campaign_session_id) FROM table_sess");
        assertTrue(lAnswer, lAnswer.contains(lId));
        assertEquals("40", value("SELECT campaign_id FROM table_sess WHERE campaign_session_id = ?", lId));
        assertEquals("70", value("SELECT sut_id FROM table_sess WHERE campaign_session_id = ?", lId));
        // The merged session starts when session 20 started and stops when session 21 stopped.
        assertEquals("2026-12-01 10:00:00", value("SELECT campaign_session_startDate FROM table_sess WHERE campaign_session_id = ?", lId));
        assertEquals("2026-12-02 11:00:00", value("SELECT campaign_session_stopDate FROM table_sess WHERE campaign_session_id = ?", lId));
        // One instance and one execution are left, holding result 1. That value came from
        // timestamp 5000, which is later than the result 2 at timestamp 1000.
        assertEquals("1", value("SELECT COUNT(*) FROM table_instance WHERE campaign_session_id = ?", lId));
        assertEquals("1", value("SELECT COUNT(*) FROM table_exec WHERE campaign_session_id = ?", lId));
        assertEquals("1", value("SELECT testcase_exec_result FROM table_exec WHERE campaign_session_id = ?", lId));
        assertEquals("1", value("SELECT test_exec_result FROM table_test_exec WHERE campaign_session_id = ?", lId));
    }

    @Test
    public void sessionsOnDifferentSutsOrAnUnknownTypeAreRefused() throws Exception
    {
        String lCount = value("SELECT COUNT(*) FROM table_sess");
        // Sessions 20 and 22 are on SUTs 70 and 71, so this merge is refused.
        assertTrue(AgentResolver.mergeSessions(lSession, null, "20,22", "6", "1").contains("different SUTs"));
        // Merge kind "5" is not accepted, so the answer does not report success.
        assertFalse(AgentResolver.mergeSessions(lSession, null, "20,21", null, "5").contains("success"));
        // The session count is unchanged, so neither refused call created a session.
        assertEquals(lCount, value("SELECT COUNT(*) FROM table_sess"));
    }
}
