/*
 * Creates a fresh MariaDB database for each test with the client's schema, then adds a two-level
 * folder tree below folder 5 and three tests. It checks the reader's tree XML, folder listing,
 * folder form and duplicate counts against those rows. Setup assigns the static connection factory
 * and localization before any read, and each test's database is dropped after the test.
 */
package acme;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CXmlDocumentFactory;

/**
 * The main read paths of the reader on the tests tree, against a MariaDB database built by
 * the client's own creation path: the tree's XML (REST test tree), a folder's content and details,
 * and the name check the edit panels count with. Needs the local MariaDB that bin/start-db.sh starts.
 */
public class ConfigTreeReadsTest
{
    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    /**
     * The timestamp gives each test method, and so each new test instance, its own database.
     */
    private final String lDatabaseName = "xs_test_tree_" + System.currentTimeMillis();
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
        // These are static settings shared across tests, so each setup must point them at its own
        // database before initDatabase runs.
        AppSettings.activeTabIndex = 4;
        AppSettings.connectionFactory = new CConnectionFactory(SERVER + lDatabaseName, "xstudio", "xstudio", 4,
            false, null, 0, false, null, null, 0, 0);
        assertEquals(0, new DatabaseInserter().initDatabase());
        lLocalization = new CLocalization("XSTUDIO", "en", "US");
        AppSettings.localization = lLocalization;
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // Folder 5 is not inserted here, yet these rows hang from it and the expected tree is
            // rooted at it. Folder 101 sits inside 100, which gives a nested level. Test 3 lives
            // directly in folder 5.
            lStatement.executeUpdate("INSERT INTO table_folder (folder_id, folder_id_2, folder_name, folder_description, category_id, company_id, project_id)"
                + " VALUES (100, 5, 'web', 'the web tests', 1, 1, 1), (101, 100, 'login', '', 1, 1, 1), (102, 5, 'api', '', 1, 1, 1)");
            lStatement.executeUpdate("INSERT INTO table_test (test_id, test_name, folder_id) VALUES (1, 'bad password', 101), (2, 'good password', 101), (3, 'smoke', 5)");
        }
    }

    @After
    public void dropDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // IF EXISTS keeps cleanup from failing again when setup did not create the database.
            lStatement.executeUpdate("DROP DATABASE IF EXISTS " + lDatabaseName);
        }
    }

    @Test
    public void testTreeHoldsTheFoldersAtAnyDepthAndTheirTests()
    {
        // The root is labelled with the localized term instead of a stored name. Within each
        // folder, subfolders come before tests, and api precedes web even though its id is higher.
        assertEquals("<tree><folder id=\"5\" name=\"" + lLocalization.getTerm("element.Tests") + "\">"
            + "<folder id=\"102\" name=\"api\"></folder>"
            + "<folder id=\"100\" name=\"web\"><folder id=\"101\" name=\"login\">"
            + "<test id=\"1\" name=\"bad password\"/><test id=\"2\" name=\"good password\"/></folder></folder>"
            + "<test id=\"3\" name=\"smoke\"/></folder></tree>",
            lReader.getLocalizedTestTree(lLocalization));
    }

    @Test
    public void folderContentListsSubfoldersFirstAndDetailsShowTheFolder()
    {
        // Folder 5 lists api, web, then test 3, so the first object is a folder and the third is
        // the test.
        Document lContent = CXmlDocumentFactory.createXMLDoc(lReader.getFolderContentXml("5"));
        assertEquals(3, CXmlDocumentFactory.getNodeObjListFromXPath(lContent, "/list/object").getLength());
        assertEquals("folder", CXmlDocumentFactory.getNodeStringValueFromXPath(lContent, "/list/object[1]/@type"));
        assertEquals("api", CXmlDocumentFactory.getNodeStringValueFromXPath(lContent, "/list/object[1]/@name"));
        assertEquals("test", CXmlDocumentFactory.getNodeStringValueFromXPath(lContent, "/list/object[3]/@type"));
        assertEquals("3", CXmlDocumentFactory.getNodeStringValueFromXPath(lContent, "/list/object[3]/@id"));

        // Form item 1 holds the name in its value attribute and item 2 holds the description as
        // text; an unknown id gives an empty form.
        Document lForm = CXmlDocumentFactory.createXMLDoc(lReader.getFolderXml("100", lLocalization));
        assertEquals("web", CXmlDocumentFactory.getNodeStringValueFromXPath(lForm, "/form/formItem[@id='1']/@value"));
        assertEquals("the web tests", CXmlDocumentFactory.getNodeStringValueFromXPath(lForm, "/form/formItem[@id='2']"));
        assertEquals("<form></form>", lReader.getFolderXml("999", lLocalization));
    }

    @Test
    public void nameCheckLeavesTheEditedItemOut()
    {
        // as TestEditPanel checks a test's new name in its folder
        assertEquals(0, lReader.countDuplicates("table_test", "test_name", "bad password", "folder_id", "101", "test_id", "1"));
        // Counts rows with the same name in the folder, leaving out the row whose id is given.
        // Test 1 matches only itself, so 0; giving test 2 that name finds test 1, so 1; folder 5
        // has no such name, so 0.
        assertEquals(1, lReader.countDuplicates("table_test", "test_name", "bad password", "folder_id", "101", "test_id", "2"));
        assertEquals(0, lReader.countDuplicates("table_test", "test_name", "bad password", "folder_id", "5", "test_id", "2"));
        // Counts every row with the column value: tests 1 and 2 in folder 101.
        assertEquals(2, lReader.countRows("table_test", "folder_id", "101"));
    }
}
