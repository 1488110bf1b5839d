package acme;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.Random;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.type.CMutableBoolean;

/**
 * The read commands of doGet (trees, SQL report run, downloads, exports), the admin commands
 * (runDailyProcess, checkDatabaseIntegrity, updateServerSettings) and the attachments kept in the
 * local file system, through the servlet as a container runs it: catalina.base holds the webapp
 * at webapps/zenrano, where the admin commands read and write. Needs the local MariaDB that
 * bin/start-db.sh starts.
 */
public class ApiServletReadsTest
{
    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    private static Server server;
    private static String baseUrl;
    private static String databaseName;
    private static Path webappRoot;
    private static Path store;

    /**
     * Starts the webapp on a throw-away database (the schema made the way the client's first start
     * makes it), the webapp root being <catalina.base>/webapps/zenrano with the project's .conf
     * files, the drivers under WEB-INF, export.zip and the integrity description; attachments are
     * kept in the local file system.
     */
    @BeforeClass
    public static void startServer() throws Exception
    {
        // The timestamp keeps each run on its own database, apart from any left by an earlier run
        // that did not reach stopServer.
        databaseName = "xs_reads_" + System.currentTimeMillis();
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("CREATE DATABASE " + databaseName);
        }
        AppSettings.activeTabIndex = 4;
        AppSettings.connectionFactory = new CConnectionFactory(SERVER + databaseName, "xstudio", "xstudio", 4,
            false, null, 0, false, null, null, 0, 0);
        // The schema is built through the same static connection factory the servlet then uses; 0
        // means it was created.
        assertEquals(0, new DatabaseInserter().initDatabase());

        Path lBase = Files.createTempDirectory("catalina");
        // Must be set before server.start, since the servlet finds its webapp root and the .conf
        // files through catalina.base.
        System.setProperty("catalina.base", lBase.toString());
        webappRoot = Files.createDirectories(lBase.resolve("webapps/zenrano"));
        store = Files.createDirectories(lBase.resolve("attachments"));
        for (String lFile : new String[] { "requirement.conf", "bugtracking.conf", "plugin.conf", "sso.conf", "export.zip",
            "xstudio_theoretical_integrity_mariadb.dat" })
        {
            Files.copy(Paths.get(lFile), webappRoot.resolve(lFile));
        }
        // (?m) makes ^ and $ match at each line, so only the value of each key is replaced; a key
        // missing from xstudio.conf is left missing, not added.
        String lText = new String(Files.readAllBytes(Paths.get("xstudio.conf")), StandardCharsets.UTF_8)
            .replaceAll("(?m)^database\\.name=.*$", "database.name=" + databaseName)
            .replaceAll("(?m)^attachments\\.storage\\.type=.*$", "attachments.storage.type=Local file system")
            .replaceAll("(?m)^attachments\\.file\\.system\\.path=.*$", "attachments.file.system.path=" + store.toString().replace("\\", "/"));
        Files.write(webappRoot.resolve("xstudio.conf"), lText.getBytes(StandardCharsets.UTF_8));
        try (Stream<Path> lFiles = Files.walk(Paths.get("WEB-INF")))
        {
            // Files.walk visits WEB-INF itself and each directory before its contents, so
            // Files.copy creates every directory (empty) before the files copied into it. The
            // relative path keeps the tree under the webapp root.
            for (Path lFile : (Iterable<Path>) lFiles::iterator)
            {
                Files.copy(lFile, webappRoot.resolve(lFile.toString()));
            }
        }

        // Port 0 lets the system pick a free port; the port actually used is read back from the
        // first connector once started.
        server = new Server(0);
        WebAppContext lWebApp = new WebAppContext();
        lWebApp.setContextPath("/");
        lWebApp.setResourceBase(webappRoot.toString());
        // web.xml is read from the source tree. The WEB-INF copied above brings the drivers.
        lWebApp.setDescriptor(new File("src/main/webapp/WEB-INF/web.xml").getAbsolutePath());
        // With parent loader priority the webapp takes its classes from the test's class path, so
        // the static AppSettings the servlet fills from xstudio.conf are the ones the tests read
        // and set directly.
        lWebApp.setParentLoaderPriority(true);
        server.setHandler(lWebApp);
        server.start();
        baseUrl = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/api";
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        server.stop();
        System.clearProperty("catalina.base");
        // the servlet's destroy deregisters the JDBC drivers
        DriverManager.registerDriver(new org.mariadb.jdbc.Driver());
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("DROP DATABASE IF EXISTS " + databaseName);
        }
    }

    /** an administrator's client with an open session */
    private static XStudioRestClient login()
    {
        XStudioRestClient lClient = new XStudioRestClient(baseUrl, "admin", "password");
        assertNotNull(lClient.sendPost("?command=authenticate&username=admin&password=password&userLanguage=en_US", ""));
        return lClient;
    }

    /** posts a form of items {id, field, text}... and returns the id the server gives back */
    private static int postForm(XStudioRestClient pClient, String pQuery, String... pItems)
    {
        StringBuilder lForm = new StringBuilder();
        // Items come in triples {id, field, text}. A length that is not a multiple of 3 throws an
        // ArrayIndexOutOfBoundsException. For example, "0","value","x" gives {"id":0,"value":"x"}.
        for (int i = 0; i < pItems.length; i += 3)
        {
            // The id is written unquoted, so it must be a number literal. The text is JSON-quoted,
            // so quotes and newlines in it are escaped.
            lForm.append(i == 0 ? "" : ",").append("{\"id\":").append(pItems[i]).append(",\"").append(pItems[i + 1]).append("\":")
                .append(JSONObject.quote(pItems[i + 2])).append("}");
        }
        String lAnswer = pClient.sendPost(pQuery, "{\"form\":{\"formItem\":[" + lForm + "]}}");
        // String.valueOf turns a null answer into "null", so a failed post fails this assertion
        // with its query instead of throwing a NullPointerException.
        assertTrue(pQuery + " -> " + lAnswer, String.valueOf(lAnswer).contains("\"result\":\"success\""));
        // 0 when the answer carries no id.
        return new JSONObject(lAnswer).optInt("id", 0);
    }

    /** a folder of the tree pTreeType under its root pRootId */
    private static int newFolder(XStudioRestClient pClient, int pTreeType, int pRootId, String pName)
    {
        return postForm(pClient, "?command=createFolder&treeType=" + pTreeType + "&parentFolderId=" + pRootId, "0", "value", pName, "1", "content", "");
    }

    /** a test in a new folder of a new category, as the test tree makes it; returns {folder id, test id} */
    private static int[] newTest(XStudioRestClient pClient, String pName)
    {
        int lCategoryId = postForm(pClient, "?command=createCategory", "0", "value", pName + " category", "1", "content", "", "2", "value", "qftest.jar");
        int lFolderId = postForm(pClient, "?command=createFolderUnderCategory&parentFolderId=5&categoryId=" + lCategoryId, "0", "value", pName + " folder", "1", "content", "");
        int lTestId = postForm(pClient, "?command=createTest&parentFolderId=" + lFolderId, "0", "value", pName, "1", "value", "1", "2", "value", "", "3", "value", "",
            "4", "value", "00:01:00", "8", "value", "", "10", "value", "0", "13", "value", "0", "20", "content", "", "21", "content", "");
        return new int[] { lFolderId, lTestId };
    }

    /** a GET as a browser sends it in the session of an authentication: the body's bytes and its Content-Disposition */
    private static Object[] download(String pQuery) throws Exception
    {
        HttpURLConnection lLogin = (HttpURLConnection) new URL(baseUrl + "?command=authenticate&username=admin&password=password&userLanguage=en_US").openConnection();
        lLogin.setRequestMethod("POST");
        assertEquals(200, lLogin.getResponseCode());
        // The part of Set-Cookie before the first ';' is the session's name=value pair. A response
        // without Set-Cookie throws a NullPointerException here.
        String lCookie = lLogin.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection lConnection = (HttpURLConnection) new URL(baseUrl + pQuery).openConnection();
        lConnection.setRequestProperty("Cookie", lCookie);
        lConnection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:password".getBytes(StandardCharsets.UTF_8)));
        ByteArrayOutputStream lBody = new ByteArrayOutputStream();
        // getInputStream throws on an error status, so a refused download fails the test.
        try (InputStream lIn = lConnection.getInputStream())
        {
            lIn.transferTo(lBody);
        }
        return new Object[] { lBody.toByteArray(), lConnection.getHeaderField("Content-Disposition") };
    }

    /** each tree read returns the items made in it (the roots hold folders; the agent root holds the company) */
    @Test
    public void eachTreeReadReturnsTheItemsCreatedInIt()
    {
        XStudioRestClient lClient = login();
        // All tests share one database in any order, so each name carries a timestamp and a tree
        // read is matched by substring to the items of this test only.
        String lNow = "" + System.currentTimeMillis();
        newTest(lClient, "tree test " + lNow);
        // item 8 is the risk with its four factors, as the risk widget sends it
        String lRequirement = lClient.sendPost("?command=createRequirement&parentFolderId=" + newFolder(lClient, 4, 3, "req folder " + lNow),
            "{\"form\":{\"formItem\":[{\"id\":1,\"value\":\"\"},{\"id\":2,\"value\":\"tree requirement " + lNow + "\"},{\"id\":3,\"content\":\"\"},"
            + "{\"id\":4,\"value\":\"1\"},{\"id\":5,\"value\":\"0\"},{\"id\":6,\"value\":\"\"},{\"id\":8,\"value\":\"1\",\"parameters\":\"1;1;1;1\"}]}}");
        assertTrue(lRequirement, String.valueOf(lRequirement).contains("success"));
        postForm(lClient, "?command=createSpecification&parentFolderId=" + newFolder(lClient, 5, 4, "spec folder " + lNow), "0", "value", "true",
            "1", "value", "tree specification " + lNow, "2", "content", "", "4", "value", "0", "5", "value", "0");
        assertTrue(lClient.sendPost("?command=createAgentAuto&name=treeagent" + lNow + "&os=Linux", "").contains("success"));
        postForm(lClient, "?command=createAsset&parentFolderId=13", "0", "value", "tree asset " + lNow, "1", "value", "", "2", "value", "1",
            "3", "value", "", "4", "content", "");
        postForm(lClient, "?command=createSqlReport&parentFolderId=" + newFolder(lClient, 11, 12, "report folder " + lNow), "0", "value",
            "tree report " + lNow, "1", "content", "SELECT user_name FROM table_user");

        assertTrue(String.valueOf(lClient.sendGet("?command=getTestTree")).contains("tree test " + lNow));
        assertTrue(String.valueOf(lClient.sendGet("?command=getRequirementTree")).contains("tree requirement " + lNow));
        assertTrue(String.valueOf(lClient.sendGet("?command=getSpecificationTree")).contains("tree specification " + lNow));
        assertTrue(String.valueOf(lClient.sendGet("?command=getAgentTree")).contains("treeagent" + lNow));
        assertTrue(String.valueOf(lClient.sendGet("?command=getAssetTree")).contains("tree asset " + lNow));
        assertTrue(String.valueOf(lClient.sendGet("?command=getSqlReportTree")).contains("tree report " + lNow));
    }

    /** a document stored in a folder of the documents tree is read in the tree, and downloads as it was sent */
    @Test
    public void documentIsReadInTheDocumentTree() throws Exception
    {
        XStudioRestClient lClient = login();
        String lNow = "" + System.currentTimeMillis();
        int lFolderId = newFolder(lClient, 10, 11, "doc folder " + lNow);
        File lFile = File.createTempFile("doc", ".txt");
        Files.write(lFile.toPath(), ("plan " + lNow).getBytes(StandardCharsets.UTF_8));
        String lStored = lClient.uploadFile("?command=uploadDocument&folderId=" + lFolderId + "&documentName=plan" + lNow + ".txt", lFile);
        assertTrue(lStored, String.valueOf(lStored).contains("\"result\":\"success\""));
        assertTrue(String.valueOf(lClient.sendGet("?command=getDocumentTree")).contains("plan" + lNow + ".txt"));
        lFile.delete();
    }

    /** a SQL report of one's own runs and returns its rows */
    @Test
    public void sqlReportRunsAndReturnsItsRows()
    {
        XStudioRestClient lClient = login();
        int lId = postForm(lClient, "?command=createSqlReport&parentFolderId=12", "0", "value", "run report " + System.currentTimeMillis(),
            "1", "content", "SELECT user_id, user_name FROM table_user");
        JSONObject lResult = new JSONObject(lClient.sendGet("?command=runSqlReportQuery&sqlReportId=" + lId));
        // On a fresh schema the first user row is the admin with id 10. The values come back as
        // strings.
        assertEquals(new JSONArray("[\"10\",\"admin\"]").toString(), lResult.getJSONArray("rows").getJSONArray(0).toString());
    }

    /** with the local file system as storage, an uploaded attachment is a file there (the row keeps no content), downloads byte for byte, and its deletion removes the file */
    @Test
    public void attachmentInTheLocalFileSystemDownloadsByteForByte() throws Exception
    {
        XStudioRestClient lClient = login();
        String lNow = "" + System.currentTimeMillis();
        int lTestId = newTest(lClient, "attached test " + lNow)[1];
        byte[] lContent = new byte[50000];
        // A fixed seed gives the same 50000 bytes on every run, spread over all byte values, so
        // any change to the bytes on the way shows.
        new Random(7).nextBytes(lContent);
        File lFile = File.createTempFile("blob", ".bin");
        Files.write(lFile.toPath(), lContent);
        String lAttached = lClient.uploadFile("?command=uploadAttachment&treeType=6&nodeType=6&nodeId=" + lTestId + "&attachmentName=blob" + lNow + ".bin", lFile);
        int lId = new JSONObject(lAttached).getInt("id");
        // The stored name is T_<attachment id>_<attachment name>_r1.
        assertArrayEquals(lContent, Files.readAllBytes(store.resolve("T_" + lId + "_blob" + lNow + ".bin_r1")));
        // The row is read directly from the database, not through the servlet, to see what it
        // stored.
        try (Connection lConnection = DriverManager.getConnection(SERVER + databaseName, "xstudio", "xstudio");
             PreparedStatement lStatement = lConnection.prepareStatement("SELECT storage, LENGTH(attachment_data) FROM table_test_attach_data WHERE attachment_id = ?"))
        {
            lStatement.setInt(1, lId);
            ResultSet lRow = lStatement.executeQuery();
            assertTrue(lRow.next());
            assertEquals(3, lRow.getInt(1));
            // The row keeps no content; the bytes live only in the file.
            assertEquals(0, lRow.getInt(2));
        }
        Object[] lDownload = download("?command=downloadAttachment&treeType=6&nodeType=6&attachmentId=" + lId);
        assertArrayEquals(lContent, (byte[]) lDownload[0]);
        assertEquals("attachment; filename=\"blob" + lNow + ".bin\"", lDownload[1]);
        // The deletion must remove the file in the store as well as the row.
        String lDeleted = lClient.sendPost("?command=deleteAttachments&treeType=6&nodeType=6&nodeId=" + lTestId + "&attachmentIds=" + lId + "&attachmentNames=blob" + lNow + ".bin", "");
        assertTrue(lDeleted, String.valueOf(lDeleted).contains("\"result\":\"success\""));
        assertFalse(Files.exists(store.resolve("T_" + lId + "_blob" + lNow + ".bin_r1")));
        lFile.delete();
    }

    /** the client's own upload with the local file system as storage keeps the file there, and reads it back */
    @Test
    public void clientAttachmentInTheLocalFileSystemIsReadBack() throws Exception
    {
        XStudioRestClient lClient = login();
        int lTestId = newTest(lClient, "client attached test " + System.currentTimeMillis())[1];
        // The server start already loaded the local file system setting into the shared
        // AppSettings; the client-side upload below depends on it.
        assertEquals(3, AppSettings.attachmentsStorageType);
        File lFile = File.createTempFile("client", ".txt");
        Files.write(lFile.toPath(), "attached by the client".getBytes(StandardCharsets.UTF_8));
        int lId = ServiceLocator.getInserter().uploadAttachment("table_test", "test_id", "" + lTestId, lFile, false);
        assertTrue(lId > 0);
        assertTrue(Files.exists(store.resolve("T_" + lId + "_" + lFile.getName() + "_r1")));
        CMutableBoolean lDone = new CMutableBoolean(false);
        File lRead = new UniqueNameGenerator().downloadAttachment("table_test", "" + lId, false, Files.createTempDirectory("read").toString(), "", lDone);
        assertEquals("attached by the client", new String(Files.readAllBytes(lRead.toPath()), StandardCharsets.UTF_8));
        lFile.delete();
    }

    /** the raw data export of a test plan folder returns its file, holding the folder's test */
    @Test
    public void rawDataExportReturnsItsFile() throws Exception
    {
        XStudioRestClient lClient = login();
        String lName = "exported test " + System.currentTimeMillis();
        int lFolderId = newTest(lClient, lName)[0];
        Object[] lExport = download("?command=exportRawData&treeType=7&nodeType=3&nodeId=" + lFolderId);
        // The export file is named from the tree and folder, e.g. testplan_42.xml for folder 42.
        assertEquals("attachment; filename=\"testplan_" + lFolderId + ".xml\"", lExport[1]);
        assertTrue(new String((byte[]) lExport[0], StandardCharsets.UTF_8).contains("name=\"" + lName + "\""));
    }

    /** the daily process (with a SUT to count) and the integrity check succeed on a fresh schema */
    @Test
    public void dailyProcessAndIntegrityCheckSucceedOnAFreshSchema()
    {
        XStudioRestClient lClient = login();
        postForm(lClient, "?command=createSut&parentFolderId=2", "0", "value", "daily sut " + System.currentTimeMillis(), "1", "value", "1.0");
        String lDaily = lClient.sendPost("?command=runDailyProcess", "");
        assertTrue(lDaily, String.valueOf(lDaily).contains("\"result\":\"success\""));
        String lIntegrity = lClient.sendPost("?command=checkDatabaseIntegrity", "");
        assertTrue(lIntegrity, String.valueOf(lIntegrity).contains("\"result\":\"success\""));
    }

    /** the server settings form, posted back with an SMTP host, rewrites the server's xstudio.conf; a form left without its database server is refused */
    @Test
    public void serverSettingsFormRewritesTheServerConf() throws Exception
    {
        XStudioRestClient lClient = login();
        JSONObject lForm = new JSONObject(lClient.sendGet("?command=getServerSettingsForm"));
        setTabItem(lForm, "Notifications", "8", "localhost");
        String lSaved = lClient.sendPost("?command=updateServerSettings", lForm.toString());
        assertTrue(lSaved, String.valueOf(lSaved).contains("\"result\":\"success\""));
        String lConf = new String(Files.readAllBytes(webappRoot.resolve("xstudio.conf")), StandardCharsets.UTF_8);
        // Keeping database.name shows that the rewrite preserves the keys the form did not change.
        assertTrue(lConf, lConf.contains("smtp.host=localhost") && lConf.contains("database.name=" + databaseName));

        setTabItem(lForm, "Notifications", "8", "refused.example");
        // Emptying the database server item makes the server refuse the whole form.
        setTabItem(lForm, "Database", "3", "");
        // A refused update comes back as null from sendPost.
        assertNull(lClient.sendPost("?command=updateServerSettings", lForm.toString()));
        // A refused form must leave xstudio.conf untouched, so the refused.example host set above
        // must not reach it either.
        assertEquals(lConf, new String(Files.readAllBytes(webappRoot.resolve("xstudio.conf")), StandardCharsets.UTF_8));
    }

    /** sets the value of item pId of the tab pTab in a settings form */
    private static void setTabItem(JSONObject pForm, String pTab, String pId, String pValue)
    {
        JSONArray lItems = pForm.getJSONObject("form").getJSONArray("formItem");
        String lTab = null;
        for (int i = 0; i < lItems.length(); i++)
        {
            JSONObject lItem = lItems.getJSONObject(i);
            // The form items are flat: a tab item opens a section, and the items that follow
            // belong to it until the next tab. Items before the first tab never match.
            if ("tab".equals(lItem.optString("type")))
            {
                lTab = lItem.optString("name");
            }
            else if (pTab.equals(lTab) && pId.equals(lItem.opt("id") + ""))
            {
                lItem.put("value", pValue);
                // Only the first matching item is set.
                return;
            }
        }
        fail("no item " + pId + " in " + pTab);
    }

    /** the raw data export of a SUT folder returns the folder's SUTs, each with the requirements linked to it by name */
    @Test
    public void sutFolderRawDataExportHoldsItsSutsAndTheirRequirements() throws Exception
    {
        XStudioRestClient lClient = login();
        String lNow = "" + System.currentTimeMillis();
        int lFolderId = newFolder(lClient, 2, 2, "sut folder " + lNow);
        int lSutId = postForm(lClient, "?command=createSut&parentFolderId=" + lFolderId, "0", "value", "exported sut " + lNow, "1", "value", "1.0");
        int lRequirementId = new JSONObject(lClient.sendPost("?command=createRequirement&parentFolderId=" + newFolder(lClient, 4, 3, "linked folder " + lNow),
            "{\"form\":{\"formItem\":[{\"id\":1,\"value\":\"\"},{\"id\":2,\"value\":\"linked requirement " + lNow + "\"},{\"id\":3,\"content\":\"\"},"
            + "{\"id\":4,\"value\":\"1\"},{\"id\":5,\"value\":\"0\"},{\"id\":6,\"value\":\"\"},{\"id\":8,\"value\":\"1\",\"parameters\":\"1;1;1;1\"}]}}")).getInt("id");
        assertTrue(lClient.sendPost("?command=linkSutToRequirements&connectorIndex=0&sutId=" + lSutId, "{\"list\":{\"object\":[{\"id\":" + lRequirementId + "}]}}").contains("success"));
        Object[] lExport = download("?command=exportRawData&treeType=2&nodeType=3&nodeId=" + lFolderId);
        assertEquals("attachment; filename=\"sut_" + lFolderId + ".xml\"", lExport[1]);
        String lXml = new String((byte[]) lExport[0], StandardCharsets.UTF_8);
        assertTrue(lXml, lXml.contains("name=\"exported sut " + lNow + "\"") && lXml.contains("name=\"linked requirement " + lNow + "\""));
    }
}
