/*
 * Checks that importing a requirement links it to the tests its XML node lists, against a
 * throw-away MariaDB database made per test method. The set-up creates the database, builds the
 * schema, then fills the static AppSettings and ServiceLocator globals that the importers read.
 * The test imports two tests and one requirement, reads their ids back with SQL, and passes them
 * to RequirementImportThread.linkTests. It then counts the link rows and change entries that call
 * wrote. The tear-down drops the database whether or not the test passed.
 */
package acme;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;

/**
 * The import of a requirements XML tree: the client's RequirementImportThread linking an imported
 * requirement to the tests its node lists, against a MariaDB database built by the client's own
 * creation path. Needs the local MariaDB that bin/start-db.sh starts.
 */
public class RequirementImportTest
{
    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    /**
     * The millisecond suffix gives every test instance its own database name, and JUnit 4 makes a
     * new instance per test method, so tests never share tables.
     */
    private final String lDatabaseName = "xs_test_reqimport_" + System.currentTimeMillis();
    private CLocalization lLocalization;

    @Before
    public void createDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // The database must exist before the connection factory below points at it, because
            // initDatabase builds the schema inside it.
            lStatement.executeUpdate("CREATE DATABASE " + lDatabaseName);
        }
        AppSettings.activeTabIndex = 4;
        AppSettings.connectionFactory = new CConnectionFactory(SERVER + lDatabaseName, "xstudio", "xstudio", 4,
            false, null, 0, false, null, null, 0, 0);
        // The test needs initDatabase to return 0; any other result stops the set-up before the
        // globals are filled.
        assertEquals(0, new DatabaseInserter().initDatabase());
        lLocalization = new CLocalization("XSTUDIO", "en", "US");
        AppSettings.localization = lLocalization;
        AppSettings.applicationConfigBackup = new CApplicationConfProperties(new Properties());
        // one requirement connector, the integrated one
        AppSettings.requirementConfigBackup = new CRequirementConfProperties(new Properties());
        AppSettings.requirementConfigBackup.nbConnectors = 1;
        AppSettings.requirementDatabaseTypes = new short[] {1};
        AppSettings.currentUserId = "10";
        // The ServiceLocator services must be registered here, ahead of the getReader() call that
        // loads sortedTags below.
        ServiceLocator.setReader(new UniqueNameGenerator());
        ServiceLocator.setInserter(new DatabaseInserter());
        ServiceLocator.setUpdater(new DbUpdateUtils());
        ServiceLocator.setDeleter(new DatabaseDeleter());
        ServiceLocator.setTreeManager(new TreeNotifier());
        // as the servlet does at start-up
        AppSettings.sortedTags = ErrorHandler2.readIdToNameFromXml(ServiceLocator.getReader().getTimeTags());
    }

    @After
    public void dropDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // IF EXISTS keeps the tear-down from throwing when the set-up failed before CREATE
            // DATABASE ran, since @After still runs then.
            lStatement.executeUpdate("DROP DATABASE IF EXISTS " + lDatabaseName);
        }
    }

    /**
     * Returns the first column of the first row as an int, so it also reads ids, not only counts;
     * a query with no row leaves the cursor past the end and getInt throws.
     */
    private int count(String pSql) throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement();
             ResultSet lRows = lStatement.executeQuery(pSql))
        {
            lRows.next();
            return lRows.getInt(1);
        }
    }

    private static Node root(String pXml, String pRoot)
    {
        // Parses the XML text, then selects the node the XPath names, here the root element.
        Document lDoc = CXmlDocumentFactory.createXMLDoc(pXml);
        return CXmlDocumentFactory.getNodeFromXPath(lDoc, pRoot);
    }

    @Test
    public void requirementListingTwoTestsIsLinkedAndLoggedOnce() throws Exception
    {
        // The tests must exist first, because their generated ids are read below and written into
        // the requirement node's test elements.
        new TestImporter(root("<testplans><category name='cat'><folder name='root'>"
            + "<test name='login' priority='3'/><test name='logout' priority='3'/></folder></category></testplans>", "testplans"),
            (short) 2, false, "10", new Vector(), lLocalization, "0").importAll();
        new RequirementImporter2(root("<requirements><folder name='reqs'><requirement name='r1' type='10'/></folder></requirements>",
            "requirements"), (short) 2, false, "10", new Vector(), lLocalization, "0").runImport();
        // With a single matching row, count returns the generated requirement_id itself.
        int lRequirementId = count("SELECT requirement_id FROM table_req_int WHERE requirement_name = 'r1'");
        int lLogin = count("SELECT test_id FROM table_test WHERE test_name = 'login'");
        int lLogout = count("SELECT test_id FROM table_test WHERE test_name = 'logout'");

        // Each test element carries a real test id, e.g. id='3' when login was stored with test_id
        // 3, which is what linkTests resolves.
        Node lRequirement = root("<requirement name='r1'><test id='" + lLogin + "'/><test id='" + lLogout + "'/></requirement>", "requirement");
        new RequirementImportThread(null, null, (short) 2, false).linkTests(lRequirement, lRequirementId);

        // One link row per listed test: two test elements give 2.
        assertEquals(2, count("SELECT COUNT(*) FROM table_req_test WHERE requirement_id = " + lRequirementId));
        // one change entry for the links of the requirement, naming both tests
        assertEquals(1, count("SELECT COUNT(*) FROM table_change WHERE type = 4 AND action = 40 AND id = " + lRequirementId));
    }
}
