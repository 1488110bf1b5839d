/*
 * Starts the webapp in an embedded Jetty server on a freshly created MariaDB database, then drives
 * its REST commands through XStudioRestClient, one client per test. Each test checks the server's
 * answer, and often also reads the stored data back in this JVM through UniqueNameGenerator,
 * ServiceLocator or plain JDBC. startServer must run before any test, since it fills the static
 * server, baseUrl and databaseName and points AppSettings.connectionFactory at the new database;
 * stopServer drops that database afterwards. All tests share one database and JUnit gives no
 * order, so each one makes its names unique with the current time. The helpers login, postForm,
 * postJson and newTest build the requests the tests repeat.
 */
package acme;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;

/**
 * The REST server as a container runs it: the webapp of src/main/webapp/WEB-INF/web.xml, reached
 * through the client's own XStudioRestClient. Needs the local MariaDB that bin/start-db.sh starts.
 */
public class ApiServletTest
{
    /**
     * Server URL without a database name: CREATE and DROP run through it, and direct reads append
     * databaseName to it.
     */
    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    /**
     * Assigned in startServer and stopped in stopServer; a failed startup leaves it null, so
     * stopServer then throws on its first line.
     */
    private static Server server;
    /**
     * Ends in "/api"; every query string the tests send, such as "?command=...", is appended to it
     * by the client.
     */
    public static String baseUrl;
    /**
     * Set once per run and read again by onlyAnIssuedResetTokenOpensASession, which opens its own
     * JDBC connection to update the user table.
     */
    static String databaseName;

    /**
     * Starts the webapp on a throw-away database: the webapp root is a temporary folder holding the
     * project's .conf files (xstudio.conf naming that database), the driver in WEB-INF/lib and the
     * report templates' export.zip; the schema is made the way the client's first start makes it.
     */
    @BeforeClass
    public static void startServer() throws Exception
    {
        // The millisecond suffix gives each run its own database, so a run does not collide with a
        // database an unfinished run left behind.
        databaseName = "xs_rest_" + System.currentTimeMillis();
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // The name is concatenated unquoted; that is valid only because it holds just letters,
            // digits and underscores.
            lStatement.executeUpdate("CREATE DATABASE " + databaseName);
        }
        AppSettings.activeTabIndex = 4;
        // The in-process connection settings point at the new database before initDatabase builds
        // the schema there.
        AppSettings.connectionFactory = new CConnectionFactory(SERVER + databaseName, "xstudio", "xstudio", 4,
            false, null, 0, false, null, null, 0, 0);
        // A non-zero result fails the whole class here, before any server is started.
        assertEquals(0, new DatabaseInserter().initDatabase());

        // The temporary folder becomes the webapp root, so the tests never touch the project's own
        // configuration files.
        Path lRoot = Files.createTempDirectory("xstudio_webapp");
        // Copied unchanged from the working directory; Files.copy throws if one is missing, and
        // startup then fails.
        for (String lConf : new String[] { "requirement.conf", "bugtracking.conf", "plugin.conf", "sso.conf" })
        {
            Files.copy(Paths.get(lConf), lRoot.resolve(lConf));
        }
        String lText = new String(Files.readAllBytes(Paths.get("xstudio.conf")), StandardCharsets.UTF_8);
        // With (?m), ^ and $ match at each line, so every line that starts with "database.name="
        // is rewritten to the new name and all other lines are kept; a file without such a line is
        // copied as it is.
        Files.write(lRoot.resolve("xstudio.conf"), lText.replaceAll("(?m)^database\\.name=.*$", "database.name=" + databaseName).getBytes(StandardCharsets.UTF_8));
        // Files.copy does not create parent folders, so the target folder must exist first.
        Files.createDirectories(lRoot.resolve("WEB-INF/lib"));
        // Copies the entries of the project's WEB-INF/lib without recursing into subfolders.
        try (DirectoryStream<Path> lJars = Files.newDirectoryStream(Paths.get("WEB-INF/lib")))
        {
            for (Path lJar : lJars)
            {
                Files.copy(lJar, lRoot.resolve("WEB-INF/lib").resolve(lJar.getFileName()));
            }
        }
        // export.zip is optional: without it startup goes on and the webapp root simply lacks the
        // file.
        if (Files.exists(Paths.get("export.zip")))
        {
            Files.copy(Paths.get("export.zip"), lRoot.resolve("export.zip"));
        }

        // Port 0 lets the system pick a free port; the real port is known only once the server has
        // started.
        server = new Server(0);
        WebAppContext lWebApp = new WebAppContext();
        lWebApp.setContextPath("/");
        lWebApp.setResourceBase(lRoot.toString());
        // The descriptor is taken from the source tree, while resources come from the temporary
        // root.
        lWebApp.setDescriptor(new File("src/main/webapp/WEB-INF/web.xml").getAbsolutePath());
        // Parent-first class loading makes the servlet use the test classpath's classes, so
        // ApiServlet.issuedTokens read by a test is the same static field the servlet fills.
        lWebApp.setParentLoaderPriority(true);
        server.setHandler(lWebApp);
        server.start();
        // getLocalPort of the first connector gives the port chosen for port 0.
        baseUrl = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/api";
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        // The server is stopped before the database is dropped.
        server.stop();
        // the servlet's destroy deregisters the JDBC drivers
        DriverManager.registerDriver(new org.mariadb.jdbc.Driver());
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // IF EXISTS keeps cleanup from throwing when the database is already gone.
            lStatement.executeUpdate("DROP DATABASE IF EXISTS " + databaseName);
        }
    }

    @Test
    public void administratorCreatesAFolderAndReadsItInTheTree()
    {
        XStudioRestClient lClient = new XStudioRestClient(baseUrl, "admin", "password");
        // Authenticating opens the session that this client object reuses for its later calls.
        assertNotNull(lClient.sendPost("?command=authenticate&username=admin&password=password&userLanguage=en_US", ""));

        String lFolderName = "rest folder " + System.currentTimeMillis();
        // The form carries the folder name as item 0's value and its description as item 1's
        // content.
        String lCreated = lClient.sendPost("?command=createFolder&treeType=1&parentFolderId=1",
            "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"" + lFolderName + "\"},{\"id\":1,\"content\":\"made by the REST test\"}]}}");
        // The answer doubles as the failure message, so a failing run shows what the server said.
        assertTrue(lCreated, lCreated.contains("\"result\":\"success\""));

        // The folder is looked for by name in the tree the server returns.
        String lTree = lClient.sendGet("?command=getFolderTreeStructure");
        assertTrue(lTree, lTree.contains(lFolderName));
    }

    @Test
    public void wrongPasswordOpensNoSession()
    {
        XStudioRestClient lClient = new XStudioRestClient(baseUrl, "admin", "not the password");
        String lAnswer = lClient.sendPost("?command=authenticate&username=admin&password=not%20the%20password&userLanguage=en_US", "");
        // A refused login may come back as no answer or as an answer that mentions failure;
        // String.valueOf gives a readable message when the answer is null.
        assertTrue(String.valueOf(lAnswer), (lAnswer == null) || lAnswer.contains("failure"));
        // A null answer to a session-bound command shows that no session was opened.
        assertNull(lClient.sendGet("?command=getFolderTreeStructure"));
    }

    /** a reset token built by the client (user name, any text, current time) opens no session; the one the server issued does */
    @Test
    public void onlyAnIssuedResetTokenOpensASession() throws Exception
    {
        // The token is built from the user name, arbitrary text and the current UTC time, encoded
        // the same way as the issued one, so only the server's record of issued tokens can tell
        // them apart.
        String lBuilt = CConversionUtils.byteArrayToByteArrayString(Base64Codec.encode("admin_12345678_" + CCalendarUtils.getCurrentTimeMillisUTC()));
        XStudioRestClient lClient = new XStudioRestClient(baseUrl, "admin", "");
        // URL-encoding keeps characters in the token string from breaking the query.
        String lAnswer = lClient.sendPost("?command=authenticate&username=admin&userLanguage=en_US&token=" + java.net.URLEncoder.encode(lBuilt, "UTF-8"), "");
        // "change_password" in the answer marks a session opened by a reset token; the built token
        // must not produce it.
        assertTrue(String.valueOf(lAnswer), lAnswer == null || !lAnswer.contains("change_password"));

        try (Connection lConnection = DriverManager.getConnection(SERVER + databaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // The admin gets an email address through direct SQL before a reset is requested.
            lStatement.executeUpdate("UPDATE table_user SET user_email='admin@example.com' WHERE user_name='admin'");
        }
        assertTrue(String.valueOf(lClient.sendPost("?command=resetUserPassword&username=admin", "")).contains("success"));
        // The issued token is read from the servlet's static Vector; lastElement is the token the
        // reset just added.
        String lIssued = (String) ApiServlet.issuedTokens.lastElement();
        // A new client with no session proves that the issued token alone opens one.
        lAnswer = new XStudioRestClient(baseUrl, "admin", "").sendPost("?command=authenticate&username=admin&userLanguage=en_US&token=" + java.net.URLEncoder.encode(lIssued, "UTF-8"), "");
        assertTrue(String.valueOf(lAnswer), String.valueOf(lAnswer).contains("change_password"));
    }

    /** the agent looks its alias up (getAgentId) and creates itself once (createAgentAuto) */
    @Test
    public void agentRegistersByAliasOnce()
    {
        XStudioRestClient lClient = new XStudioRestClient(baseUrl, "admin", "password");
        assertNotNull(lClient.sendPost("?command=authenticate&username=admin&password=password&userLanguage=en_US", ""));
        String lAlias = "agent" + System.currentTimeMillis();
        // A null answer marks an alias that is not registered yet.
        assertNull(lClient.sendGet("?command=getAgentId&name=" + lAlias));
        String lCreated = lClient.sendPost("?command=createAgentAuto&name=" + lAlias + "&os=Linux", "");
        assertTrue(lCreated, lCreated.contains("\"result\":\"success\""));
        // The id comes from the creation answer and must equal the id the lookup then returns.
        int lId = new org.json.JSONObject(lCreated).getInt("id");
        assertEquals(lId, new org.json.JSONObject(lClient.sendGet("?command=getAgentId&name=" + lAlias)).getInt("id"));
    }

    /** an administrator's client with an open session */
    private static XStudioRestClient login()
    {
        XStudioRestClient lClient = new XStudioRestClient(baseUrl, "admin", "password");
        // Fails the calling test at once if authentication gets no answer.
        assertNotNull(lClient.sendPost("?command=authenticate&username=admin&password=password&userLanguage=en_US", ""));
        return lClient;
    }

    /** posts a form of items {id, field, text}... and returns the id the server gives back */
    private static int postForm(XStudioRestClient pClient, String pQuery, String... pItems)
    {
        StringBuilder lForm = new StringBuilder();
        for (int i = 0; i < pItems.length; i += 3)
        {
            // A comma goes before every item except the first.
            lForm.append(i == 0 ? "" : ",").append("{\"id\":").append(pItems[i]).append(",\"").append(pItems[i + 1]).append("\":")
                .append(org.json.JSONObject.quote(pItems[i + 2])).append("}");
        }
        return postJson(pClient, pQuery, "{\"form\":{\"formItem\":[" + lForm + "]}}");
    }

    /** posts a body and returns the id the server gives back */
    private static int postJson(XStudioRestClient pClient, String pQuery, String pBody)
    {
        String lAnswer = pClient.sendPost(pQuery, pBody);
        // String.valueOf turns a null answer into "null", so the assertion fails with the query in
        // its message instead of throwing NullPointerException.
        assertTrue(pQuery + " -> " + lAnswer, String.valueOf(lAnswer).contains("\"result\":\"success\""));
        // optInt returns 0 when the answer has no id, as with update commands whose result the
        // callers ignore.
        return new org.json.JSONObject(lAnswer).optInt("id", 0);
    }

    /** a SUT created in the SUT root comes back in its details with its name and version */
    @Test
    public void sutIsCreatedAndReadBack()
    {
        XStudioRestClient lClient = login();
        String lName = "rest sut " + System.currentTimeMillis();
        // Item 0 is the name, item 1 the version and item 2 the description.
        int lSutId = postForm(lClient, "?command=createSut&parentFolderId=2", "0", "value", lName, "1", "value", "1.0",
            "2", "value", "made by the REST test");
        // The SUT is read back directly through UniqueNameGenerator, not over REST.
        String lDetails = new UniqueNameGenerator().getType11Details("" + lSutId, false, false, null, null);
        assertTrue(lDetails, lDetails.contains(lName) && lDetails.contains("1.0"));
    }

    /** a requirement is created, approved (status 2, a new revision) and linked to a SUT */
    @Test
    public void requirementIsCreatedApprovedAndLinkedToASut()
    {
        XStudioRestClient lClient = login();
        long lNow = System.currentTimeMillis();
        int lSutId = postForm(lClient, "?command=createSut&parentFolderId=2", "0", "value", "req sut " + lNow, "1", "value", "2.0");
        String lName = "rest requirement " + lNow;
        // item 8 is the risk with its four factors (usage;complexity;maturity;impact) as the risk widget sends it
        int lReqId = postJson(lClient, "?command=createRequirement&parentFolderId=3", "{\"form\":{\"formItem\":[{\"id\":1,\"value\":\"\"},"
            + "{\"id\":2,\"value\":\"" + lName + "\"},{\"id\":3,\"content\":\"made by the REST test\"},{\"id\":4,\"value\":\"1\"},"
            + "{\"id\":5,\"value\":\"0\"},{\"id\":6,\"value\":\"\"},{\"id\":8,\"value\":\"1\",\"parameters\":\"1;1;1;1\"}]}}");
        // Status 2 is the approved status the test checks below.
        String lStatus = lClient.sendPost("?command=updateRequirementsStatus&requirementIds=" + lReqId + "&status=2", "");
        assertTrue(lStatus, String.valueOf(lStatus).contains("\"result\":\"success\""));
        // The SUTs to link are sent as a list of objects that each carry an id.
        String lLinked = lClient.sendPost("?command=linkRequirementToSuts&requirementId=" + lReqId,
            "{\"list\":{\"object\":[{\"id\":" + lSutId + "}]}}");
        assertTrue(lLinked, lLinked.contains("\"result\":\"success\""));

        UniqueNameGenerator lReader = new UniqueNameGenerator();
        String lDetails = lReader.getType4Details("" + lReqId, false, false, null, null);
        assertTrue(lDetails, lDetails.contains(lName));
        // Item 5 of the form read back for the requirement holds its status, which must now be
        // "2".
        assertEquals("2", CXmlDocumentFactory.getNodeFromXPath(lReader.getTestStepDetails("" + lReqId, false, null, null),
            "/form/formItem[@id='5']/@value").getNodeValue());
        java.util.Vector<String> lReqs = new java.util.Vector<String>();
        lReqs.add("" + lReqId);
        // The linked SUT ids come back quoted, so the check matches "\"id\"" and not a substring
        // of another number.
        String lSuts = lReader.getLinkedSuts((short) 0, lReqs, null);
        assertTrue(lSuts, lSuts.contains("\"" + lSutId + "\""));
    }

    /** a category, a folder in it, a test with a testcase and its procedure, then a campaign holding the test */
    @Test
    public void testWithTestcaseIsCreatedAndPutInACampaign()
    {
        XStudioRestClient lClient = login();
        long lNow = System.currentTimeMillis();
        // Item 2 names the category's jar.
        int lCategoryId = postForm(lClient, "?command=createCategory", "0", "value", "rest category " + lNow,
            "1", "content", "made by the REST test", "2", "value", "qftest.jar");
        int lFolderId = postForm(lClient, "?command=createFolderUnderCategory&parentFolderId=5&categoryId=" + lCategoryId,
            "0", "value", "rest test folder " + lNow, "1", "content", "");
        String lTestName = "rest test " + lNow;
        // Item 4 carries the estimated time as "1m".
        int lTestId = postForm(lClient, "?command=createTest&parentFolderId=" + lFolderId, "0", "value", lTestName,
            "1", "value", "1", "2", "value", "", "3", "value", "", "4", "value", "1m", "8", "value", "", "10", "value", "0", "13", "value", "0",
            "20", "content", "", "21", "content", "made by the REST test");
        // the estimated time, stored in milliseconds, as the test's Details tab shows it
        assertEquals("1m", CXmlDocumentFactory.getNodeFromXPath(new UniqueNameGenerator().getTestDetailsNode("" + lTestId, false, null, null),
            "/form/formItem[@id='6']/@value").getNodeValue());
        int lTestcaseId = postForm(lClient, "?command=createTestcase&testId=" + lTestId, "0", "value", "1", "1", "value", "rest testcase",
            "3", "content", "made by the REST test", "4", "value", "", "50", "value", "");
        String lProcedure = "<steps><step action=\"open\" result=\"opened\"/></steps>";
        // The procedure goes in item 50; the id in the answer is not needed here.
        postForm(lClient, "?command=updateTestcaseProcedure&testcaseId=" + lTestcaseId, "50", "value", lProcedure);

        String lTests = lClient.sendGet("?command=getCategoryTestsWithCanonicalPath&categoryId=" + lCategoryId);
        assertTrue(lTests, lTests.contains(lTestName));
        // Exact equality shows that the XML procedure is stored and returned unchanged.
        assertEquals(lProcedure, new UniqueNameGenerator().getTestcaseProcedure("" + lTestcaseId));

        int lCampaignId = postForm(lClient, "?command=createCampaign&parentFolderId=6", "0", "value", "rest campaign " + lNow,
            "1", "value", "made by the REST test");
        // The test ids go in the query string, and the body is empty.
        String lAdded = lClient.sendPost("?command=updateCampaignTests&campaignId=" + lCampaignId + "&testIds=" + lTestId, "");
        assertTrue(lAdded, lAdded.contains("\"result\":\"success\""));
        String lCampaignTests = new UniqueNameGenerator().getCampaignTests("" + lCampaignId);
        // The campaign's tests are matched by the quoted test id.
        assertTrue(lCampaignTests, lCampaignTests.contains("\"" + lTestId + "\""));
    }

    /** a test in a new folder of a new category, as the test tree makes it */
    private static int newTest(XStudioRestClient pClient, String pName)
    {
        int lCategoryId = postForm(pClient, "?command=createCategory", "0", "value", pName + " category", "1", "content", "", "2", "value", "qftest.jar");
        int lFolderId = postForm(pClient, "?command=createFolderUnderCategory&parentFolderId=5&categoryId=" + lCategoryId, "0", "value", pName + " folder", "1", "content", "");
        // Returns the id of the test; the category and folder ids are used only to place it.
        return postForm(pClient, "?command=createTest&parentFolderId=" + lFolderId, "0", "value", pName, "1", "value", "1", "2", "value", "", "3", "value", "",
            "4", "value", "1m", "8", "value", "", "10", "value", "0", "13", "value", "0", "20", "content", "", "21", "content", "");
    }

    /** a testcase sent without its name is listed by the client with an empty name, as its other inserts store a missing name */
    @Test
    public void testcaseSentWithoutNameIsListedByTheClient()
    {
        XStudioRestClient lClient = login();
        int lTestId = newTest(lClient, "bare testcase " + System.currentTimeMillis());
        // Only item 0 and procedure item 50 are sent, so the testcase has no name item.
        postForm(lClient, "?command=createTestcase&testId=" + lTestId, "0", "value", "1", "50", "value", "<object type=\"root\"></object>");
        // the testcase list as selecting the test in the tree indexes it
        java.util.Hashtable lIndex = new java.util.Hashtable();
        ObjectTreeManager.indexTree(ServiceLocator.getTreeManager().buildTestCaseTree(lTestId), lIndex, new java.util.Hashtable());
        // A nameless testcase left out of the tree would lower this count.
        assertEquals(2, lIndex.size());
    }

    /** a schedule of a campaign runs every weekday on two instances of an agent, as the agent reads it (getScheduleAgents) */
    @Test
    public void scheduleIsCreatedAndGivenToAnAgent()
    {
        XStudioRestClient lClient = login();
        long lNow = System.currentTimeMillis();
        int lSutId = postForm(lClient, "?command=createSut&parentFolderId=2", "0", "value", "schedule sut " + lNow, "1", "value", "1.0");
        int lCampaignId = postForm(lClient, "?command=createCampaign&parentFolderId=6", "0", "value", "schedule campaign " + lNow, "1", "value", "");
        // Item 10 and item 11's day list "2,3,4,5,6" set the weekday repetition, and item 12 the
        // time of day.
        int lScheduleId = postForm(lClient, "?command=createSchedule&campaignId=" + lCampaignId + "&sutId=" + lSutId + "&parentFailedRule=0&parentUnknownRule=0&pick=0",
            "0", "value", "rest schedule " + lNow, "1", "value", "made by the REST test", "10", "value", "1", "11", "value", "2,3,4,5,6", "12", "value", "23:30:00");
        // createAgentAuto needs no body; postJson returns the new agent's id.
        int lAgentId = postJson(lClient, "?command=createAgentAuto&name=schedule" + lNow + "&os=Linux", "");
        postJson(lClient, "?command=updateScheduleAgents&scheduleId=" + lScheduleId + "&agentIds=" + lAgentId + "&nbInstances=2&synchronizations=0&pick=0", "");
        String lAgents = lClient.sendGet("?command=getScheduleAgents&scheduleId=" + lScheduleId);
        // The agent list names the agent and gives its instance count as the string "2".
        assertTrue(lAgents, String.valueOf(lAgents).contains("schedule" + lNow) && lAgents.contains("\"nbInstances\":\"2\""));
        // no week day: refused
        assertNull(lClient.sendPost("?command=createSchedule&campaignId=" + lCampaignId + "&sutId=" + lSutId,
            "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"no day " + lNow + "\"},{\"id\":10,\"value\":\"1\"},{\"id\":12,\"value\":\"10:00\"}]}}"));
    }

    /** an exploratory session is created for a SUT, then its charter is changed (a new revision) */
    @Test
    public void exploratorySessionIsCreatedAndUpdated()
    {
        XStudioRestClient lClient = login();
        long lNow = System.currentTimeMillis();
        int lSutId = postForm(lClient, "?command=createSut&parentFolderId=2", "0", "value", "explo sut " + lNow, "1", "value", "1.0");
        int lId = postForm(lClient, "?command=createExploratorySession&parentFolderId=6&assignedToId=10&sutId=" + lSutId,
            "1", "value", "rest exploration " + lNow, "3", "value", "2", "4", "content", "explore the login", "5", "content", "");
        // The update carries the session id as item 0 and replaces the charter in item 4.
        postForm(lClient, "?command=updateExploratorySessionDetails", "0", "value", "" + lId, "1", "value", "rest exploration " + lNow,
            "3", "value", "2", "4", "content", "explore the logout", "5", "content", "found nothing");
        String lDetails = new UniqueNameGenerator().getSessionDetailsXml("" + lId, null);
        // Finding the new charter and not the old one shows the update took effect.
        assertTrue(lDetails, lDetails.contains("rest exploration " + lNow) && lDetails.contains("explore the logout") && !lDetails.contains("explore the login"));
    }

    /** a test is frozen and unfrozen; signing it needs the ZENRANO_REG licence, which this install lacks */
    @Test
    public void testIsFrozenButNotSignedWithoutLicence()
    {
        XStudioRestClient lClient = login();
        long lNow = System.currentTimeMillis();
        int lTestId = newTest(lClient, "frozen test " + lNow);
        postJson(lClient, "?command=freezeTest&testId=" + lTestId, "");
        // The freeze status is read back as the string "1", and after unfreezing as "0".
        assertEquals("1", new UniqueNameGenerator().getTestFreezeStatus("" + lTestId));
        // Without the licence both signature commands give no answer.
        assertNull(lClient.sendPost("?command=signTest&testId=" + lTestId + "&textToken=password&consent=approved", ""));
        assertNull(lClient.sendPost("?command=verifyTestSignature&testId=" + lTestId, ""));
        postJson(lClient, "?command=unfreezeTest&testId=" + lTestId, "");
        assertEquals("0", new UniqueNameGenerator().getTestFreezeStatus("" + lTestId));
    }

    /** a file attached to a test and a document stored in the documents tree are listed with their names (the file with its author's user name, and once checked out the name of the user holding it); the document is frozen */
    @Test
    public void attachmentAndDocumentAreUploadedAndListed() throws Exception
    {
        XStudioRestClient lClient = login();
        long lNow = System.currentTimeMillis();
        int lTestId = newTest(lClient, "attached test " + lNow);
        java.io.File lFile = java.io.File.createTempFile("rest", ".txt");
        java.nio.file.Files.write(lFile.toPath(), "attached by the REST test".getBytes("UTF-8"));
        // The file is sent as an upload; the query gives the node it is attached to and its stored
        // name.
        String lAttached = lClient.uploadFile("?command=uploadAttachment&treeType=6&nodeType=6&nodeId=" + lTestId + "&attachmentName=notes" + lNow + ".txt", lFile);
        assertTrue(lAttached, String.valueOf(lAttached).contains("\"result\":\"success\""));
        String lList = new UniqueNameGenerator().getAttachments("table_test", "test", "" + lTestId);
        // The list records the uploading user's name as author.
        assertTrue(lList, lList.contains("notes" + lNow + ".txt") && lList.contains("author=\"admin\""));
        // checked out by admin: the list names the user holding it
        ServiceLocator.getUpdater().lockAttachment("table_test", "" + new org.json.JSONObject(lAttached).getInt("id"), "10");
        lList = new UniqueNameGenerator().getAttachments("table_test", "test", "" + lTestId);
        // After the lock the list carries the holder's name, not only an id.
        assertTrue(lList, lList.contains("locked_by_name=\"admin\""));

        // uploadDocument stores the same file as a document in folder 11.
        String lStored = lClient.uploadFile("?command=uploadDocument&folderId=11&documentName=plan" + lNow + ".txt", lFile);
        assertTrue(lStored, String.valueOf(lStored).contains("\"result\":\"success\""));
        String lDocuments = new UniqueNameGenerator().getAttachments("table_folder", "folder", "11");
        assertTrue(lDocuments, lDocuments.contains("plan" + lNow + ".txt"));
        int lDocumentId = new org.json.JSONObject(lStored).getInt("id");
        postJson(lClient, "?command=freezeDocument&documentId=" + lDocumentId, "");
        // Unlike the test's status, a document's freeze status comes back as the int 1.
        assertEquals(1, new UniqueNameGenerator().getDocumentFreezeStatus("" + lDocumentId));
        // The temporary file is deleted only when every assertion above has passed.
        lFile.delete();
    }

    /** a read-only SQL report is stored with its query; a query that writes is refused */
    @Test
    public void sqlReportKeepsItsReadOnlyQuery()
    {
        XStudioRestClient lClient = login();
        long lNow = System.currentTimeMillis();
        String lQuery = "SELECT user_name FROM table_user";
        int lId = postForm(lClient, "?command=createSqlReport&parentFolderId=12", "0", "value", "rest report " + lNow, "1", "content", lQuery);
        // The stored query must come back exactly as it was sent.
        assertEquals(lQuery, new UniqueNameGenerator().getSqlReportQuery("" + lId, null));
        String lRefused = lClient.sendPost("?command=createSqlReport&parentFolderId=12",
            "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"bad report " + lNow + "\"},{\"id\":1,\"content\":\"DELETE FROM table_user\"}]}}");
        // A refused report may come back as no answer or as an answer without success.
        assertTrue(String.valueOf(lRefused), lRefused == null || !lRefused.contains("\"result\":\"success\""));
    }

    /** a query that writes is refused too when a line break, not a space, follows its keyword */
    @Test
    public void sqlReportRefusesAWritingQuerySplitOverLines()
    {
        XStudioRestClient lClient = login();
        long lNow = System.currentTimeMillis();
        String lRefused = lClient.sendPost("?command=createSqlReport&parentFolderId=12",
            "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"split report " + lNow + "\"},{\"id\":1,\"content\":\"DELETE\\nFROM table_user\"}]}}");
        assertTrue(String.valueOf(lRefused), lRefused == null || !lRefused.contains("\"result\":\"success\""));
    }

    /** the user's preferences are stored in his record, then cleared */
    @Test
    public void userPreferencesAreStoredAndCleared()
    {
        XStudioRestClient lClient = login();
        // The tab item carries no id; items 37 and 120 are the values being saved.
        postJson(lClient, "?command=updateUserPreferences", "{\"form\":{\"formItem\":[{\"type\":\"tab\",\"name\":\"GUI\"},"
            + "{\"type\":\"string\",\"id\":37,\"value\":\"17\"},{\"type\":\"list\",\"id\":120,\"value\":\"Normal\"}]}}");
        String lPrefs = new UniqueNameGenerator().getUserPreferences("10");
        // Item 37's value is stored in the user's record as the property
        // max.number.selected.nodes.auto.expanded.
        assertTrue(lPrefs, String.valueOf(lPrefs).contains("max.number.selected.nodes.auto.expanded=17"));
        postJson(lClient, "?command=clearUserPreferences", "");
        // String.valueOf turns a null answer into "null", which fails here, so only empty or blank
        // preferences pass.
        assertEquals("", String.valueOf(new UniqueNameGenerator().getUserPreferences("10")).trim());
    }
}
