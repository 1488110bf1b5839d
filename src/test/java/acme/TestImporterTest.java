/*
 * Gives each test its own database, named with a timestamp, and builds the client's schema in it
 * through DatabaseInserter.initDatabase. It then fills the static AppSettings and ServiceLocator
 * fields that TestImporter relies on, so createDatabase must finish before any import runs. Each
 * test parses a testplans XML string, runs TestImporter.importAll on its root node, and checks the
 * importer's counters. It also counts rows with plain JDBC queries. dropDatabase removes the
 * database after every test, including failed ones.
 */
package acme;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;

/**
 * The REST import of a testplans XML tree (DatabaseInserter.uploadAndImport, XML type 4) through
 * TestImporter, against a MariaDB database built by the client's own creation path. Needs the
 * local MariaDB that bin/start-db.sh starts.
 */
public class TestImporterTest
{
    /**
     * No database name here: CREATE and DROP use this bare server URL, while count appends the
     * per-test database name.
     */
    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    /**
     * One category holding one folder, which holds one test named login with one testcase named
     * tc1; the row counts below look for exactly these names.
     */
    private static final String XML = "<testplans><category name='cat'><folder name='root'>"
        + "<test name='login' priority='3'><description>first</description>"
        + "<testcase name='tc1' index='1'/></test></folder></category></testplans>";
    /**
     * JUnit makes a new instance for each test method, so each test gets its own timestamped
     * database to create and drop.
     */
    private final String lDatabaseName = "xs_test_testimport_" + System.currentTimeMillis();
    private CLocalization lLocalization;

    @Before
    public void createDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("CREATE DATABASE " + lDatabaseName);
        }
        // AppSettings fields are static, so these settings stay in place for every later test in
        // the same JVM.
        AppSettings.activeTabIndex = 4;
        AppSettings.connectionFactory = new CConnectionFactory(SERVER + lDatabaseName, "xstudio", "xstudio", 4,
            false, null, 0, false, null, null, 0, 0);
        // initDatabase must report 0, the success code this test expects, or the tables the
        // importer writes to are not there.
        assertEquals(0, new DatabaseInserter().initDatabase());
        lLocalization = new CLocalization("XSTUDIO", "en", "US");
        AppSettings.localization = lLocalization;
        ServiceLocator.setReader(new UniqueNameGenerator());
        ServiceLocator.setInserter(new DatabaseInserter());
        ServiceLocator.setUpdater(new DbUpdateUtils());
        ServiceLocator.setDeleter(new DatabaseDeleter());
        // as the servlet does at start-up
        AppSettings.sortedTags = ErrorHandler2.readIdToNameFromXml(ServiceLocator.getReader().getTimeTags());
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
     * Expects a query whose first row has an integer first column, such as a COUNT(*); it opens
     * its own connection to the test database, separate from the importer's.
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

    private TestImporter importXml(String pXml, short pMode)
    {
        Document lDoc = CXmlDocumentFactory.createXMLDoc(pXml);
        Node lRoot = CXmlDocumentFactory.getNodeFromXPath(lDoc, "testplans");
        // The mode is passed through unchanged; the tests use 2 for a first import into an empty
        // database and 1 for importing the same tree again.
        TestImporter lImporter = new TestImporter(lRoot, pMode, false, "1", new Vector(), lLocalization, "0");
        // importAll runs to the end before returning, so the counters can be read right after.
        lImporter.importAll();
        return lImporter;
    }

    @Test
    public void importsTheTreeOnceAndAddsAContentVersionOnOverwrite() throws Exception
    {
        TestImporter lFirst = importXml(XML, (short) 2);
        assertEquals(0, lFirst.errorCount);
        assertTrue(lFirst.successCount > 0);
        assertEquals(1, count("SELECT COUNT(*) FROM table_test WHERE test_name = 'login'"));
        assertEquals(1, count("SELECT COUNT(*) FROM table_case WHERE testcase_name = 'tc1'"));

        // the same tree again: nothing new is inserted; mode 1 gives the existing test a new content
        TestImporter lSecond = importXml(XML, (short) 1);
        assertEquals(0, lSecond.errorCount);
        assertEquals(0, lSecond.syncErrorCount);
        assertEquals(1, lSecond.contentCount);
        // Both counts stay at 1, so the second import matched the existing test and testcase by
        // name instead of inserting copies.
        assertEquals(1, count("SELECT COUNT(*) FROM table_test WHERE test_name = 'login'"));
        assertEquals(1, count("SELECT COUNT(*) FROM table_case WHERE testcase_name = 'tc1'"));
    }

    @Test
    public void treeWithoutCategoryIsAnErrorAndWritesNothing() throws Exception
    {
        // The folder sits directly under testplans with no category, which the importer counts as
        // one error.
        TestImporter lImporter = importXml("<testplans><folder name='f'/></testplans>", (short) 2);
        assertEquals(1, lImporter.errorCount);
        assertEquals(0, lImporter.successCount);
        assertEquals(0, count("SELECT COUNT(*) FROM table_test"));
    }
}
