/*
 * Checks the REST generation of tests, from a requirement folder tree and from an exploratory
 * session's notes, by counting the rows it leaves in the database with plain JDBC. Each test gets
 * its own database, created, filled by initDatabase and dropped afterwards. createDatabase also
 * sets static AppSettings, with a requirement configuration whose one selection entry is
 * Integrated, registers the reader, inserter, updater, deleter and tree manager in ServiceLocator,
 * and builds a session proxy. Source items are made through the inserter's own calls.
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
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;

/**
 * The REST generation of tests from a requirement folder (TestRestService.generateTestsFromFolder,
 * command generateTests, which runs TestGenerator) against a MariaDB database built by the client's
 * own creation path. Needs the local MariaDB that bin/start-db.sh starts.
 */
public class GenerationTest
{
    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    /**
     * Time-suffixed so each test method's instance works in its own database.
     */
    private final String lDatabaseName = "xs_test_generate_" + System.currentTimeMillis();
    private HttpSession lSession;

    @Before
    public void createDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("CREATE DATABASE " + lDatabaseName);
        }
        AppSettings.activeTabIndex = 4;
        AppSettings.connectionFactory = new CConnectionFactory(SERVER + lDatabaseName, "xstudio", "xstudio", 4,
            false, null, 0, false, null, null, 0, 0);
        // initDatabase must return 0 before anything else is set up.
        assertEquals(0, new DatabaseInserter().initDatabase());
        AppSettings.localization = new CLocalization("XSTUDIO", "en", "US");
        // Empty application properties; the requirement properties carry only the one selection
        // entry set below.
        AppSettings.applicationConfigBackup = new CApplicationConfProperties(new Properties());
        Properties lRequirementConf = new Properties();
        lRequirementConf.setProperty("thirdparty.requirement.selection.0", "Integrated");
        AppSettings.requirementConfigBackup = new CRequirementConfProperties(lRequirementConf);
        ServiceLocator.setReader(new UniqueNameGenerator());
        ServiceLocator.setInserter(new DatabaseInserter());
        ServiceLocator.setUpdater(new DbUpdateUtils());
        ServiceLocator.setDeleter(new DatabaseDeleter());
        ServiceLocator.setTreeManager(new TreeNotifier());
        // Reads the time tags through the reader registered just above, so that registration must
        // come first.
        AppSettings.sortedTags = ErrorHandler2.readIdToNameFromXml(ServiceLocator.getReader().getTimeTags());
        final HashMap lAttributes = new HashMap();
        Vector lAllRights = new Vector();
        lAllRights.add(Integer.valueOf(0));
        lAttributes.put("user_rights_modules", lAllRights);
        lAttributes.put("user_rights_actions", new Vector());
        lAttributes.put("user_id", "10");
        lAttributes.put("localization", AppSettings.localization);
        // Answers getAttribute from the map and getId with a fixed id; every other method returns
        // null.
        lSession = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class[] {HttpSession.class},
            (pProxy, pMethod, pArgs) -> {
                if (pMethod.getName().equals("getAttribute")) return lAttributes.get(pArgs[0]);
                if (pMethod.getName().equals("getId")) return "generation-test";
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
     * Binds pValues in order to parameters 1, 2 and onwards and returns the first column of the
     * first row, so it serves both for COUNT(*) and for fetching one id.
     */
    private int count(String pSql, Object... pValues) throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             PreparedStatement lStatement = lConnection.prepareStatement(pSql))
        {
            for (int i = 0; i < pValues.length; i++)
            {
                lStatement.setObject(i + 1, pValues[i]);
            }
            try (ResultSet lRows = lStatement.executeQuery())
            {
                // The result of next is not checked, so the query must return a row; COUNT(*)
                // always does.
                lRows.next();
                return lRows.getInt(1);
            }
        }
    }

    /** a requirement with its first version, as the requirement import writes it */
    private void createRequirement(int pFolderId, String pName) throws Exception
    {
        // The new requirement's id is the parent of its first data row, described as about pName;
        // the data row's id is then tagged with time tag 10.
        int lId = ServiceLocator.getInserter().createIntegratedRequirement("" + pFolderId, pName);
        int lDataId = ServiceLocator.getInserter().createRequirementData("" + lId, "about " + pName, "10", "10", "10", "0",
            "0", "0", "0", "0", "0", "1");
        // Tagging must report at least one row.
        assertTrue(ServiceLocator.getInserter().tagRequirement("" + lDataId, "10") > 0);
    }

    @Test
    public void generatesOneLinkedTestPerRequirementInTheCopiedFolders() throws Exception
    {
        // Source tree: Login under folder 3 holding r1 and r2, with Errors inside it holding r3.
        int lSrcId = ServiceLocator.getInserter().insertFolder("Login", "3", "");
        int lSubId = ServiceLocator.getInserter().insertFolder("Errors", "" + lSrcId, "");
        createRequirement(lSrcId, "r1");
        createRequirement(lSrcId, "r2");
        createRequirement(lSubId, "r3");

        // Copies from the Login folder into folder 5.
        String lResult = TestRestService.generateTestsFromFolder(lSession, null, "4", "" + lSrcId, "5", null, null, null, "false", "false");
        // The answer names an id on success; it is also the assert message.
        assertTrue(lResult, lResult.contains("\"id\""));

        // Fetches the copied Login folder's id through count, since that query returns one
        // integer.
        int lDstId = count("SELECT folder_id FROM table_folder WHERE folder_name = 'Login' AND folder_id_2 = 5");
        // The subfolder is copied under the copy, and each test lands in the copy of its
        // requirement's folder under the requirement's name.
        assertEquals(1, count("SELECT COUNT(*) FROM table_folder WHERE folder_name = 'Errors' AND folder_id_2 = ?", lDstId));
        assertEquals(2, count("SELECT COUNT(*) FROM table_test WHERE folder_id = ? AND test_name IN ('r1', 'r2')", lDstId));
        assertEquals(1, count("SELECT COUNT(*) FROM table_test t, table_folder f WHERE t.folder_id = f.folder_id"
            + " AND f.folder_name = 'Errors' AND f.folder_id_2 = ? AND t.test_name = 'r3'", lDstId));
        // One requirement-test link per generated test, three in all.
        assertEquals(3, count("SELECT COUNT(*) FROM table_req_test"));

        // again without renaming: the folders are reused and no test is made twice
        TestRestService.generateTestsFromFolder(lSession, null, "4", "" + lSrcId, "5", null, null, null, "false", "false");
        // Three tests in the whole table show the second run made no duplicate.
        assertEquals(3, count("SELECT COUNT(*) FROM table_test"));
    }

    @Test
    public void generatesOneTestcasePerPdnlTestcaseOfAnExploratorySession() throws Exception
    {
        // REST command generateTestcases
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // Exploratory session 7 in folder 9, tester 10.
            lStatement.executeUpdate("INSERT INTO table_expl (expl_id, expl_name, folder_id, tester_id) VALUES (7, 'explore login', 9, 10)");
        }
        // Its first content revision: the notes hold two testcase blocks, each a name followed by
        // do and check parts.
        int lDataId = ServiceLocator.getInserter().insertExplContent("7", "20", "find login faults",
            "testcase valid login do enter user check home shown testcase wrong password do enter bad password check error shown",
            "25", "25", "25", "25", "60", "1");
        assertTrue(ServiceLocator.getInserter().tagExploratorySession("" + lDataId, "10") > 0);

        // Generates from session 7 into folder 5.
        String lResult = TestRestService.createTestsFromExploratorySession(lSession, null, "7", "5");
        assertTrue(lResult, lResult.contains("\"id\""));
        // One test named after the session in folder 5, then two testcases named after the notes'
        // testcase blocks.
        assertEquals(1, count("SELECT COUNT(*) FROM table_test WHERE test_name = 'explore login' AND folder_id = 5"));
        assertEquals(2, count("SELECT COUNT(*) FROM table_case c, table_test t WHERE c.test_id = t.test_id"
            + " AND t.test_name = 'explore login' AND c.testcase_name IN ('valid login', 'wrong password')"));

        // notes without any PDNL testcase give an error and no test
        ServiceLocator.getInserter().moveExploratorySessionTag("7", "" + ServiceLocator.getInserter().insertExplContent("7", "20",
            "find login faults", "free text", "25", "25", "25", "25", "60", "2"));
        // With the tag moved to the revision whose notes are free text, the answer contains
        // failure and the table still holds only the first test.
        assertTrue(TestRestService.createTestsFromExploratorySession(lSession, null, "7", "5").contains("failure"));
        assertEquals(1, count("SELECT COUNT(*) FROM table_test"));
    }
}
