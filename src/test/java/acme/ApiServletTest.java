package acme;

import static org.junit.Assert.*;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zenrano.xcommon.CConnectionFactory;

/**
 * The REST server as a container runs it: the webapp of src/main/webapp/WEB-INF/web.xml with the
 * project root as webapp root (its .conf files, the driver in WEB-INF/lib), reached through the
 * client's own XStudioRestClient. Needs the local MariaDB that bin/start-db.sh starts; the
 * database gets its schema the way the client's first start makes it.
 */
public class ApiServletTest
{
    private static Server server;
    static String baseUrl;

    @BeforeClass
    public static void startServer() throws Exception
    {
        AppSettings.activeTabIndex = 4;
        AppSettings.connectionFactory = new CConnectionFactory("jdbc:mariadb://127.0.0.1:3306/xstudio", "xstudio", "xstudio", 4,
            false, null, 0, false, null, null, 0, 0);
        if (new UniqueNameGenerator().getDatabaseVersion() == 0)
        {
            assertEquals(0, new DatabaseInserter().initDatabase());
        }
        server = new Server(0);
        WebAppContext lWebApp = new WebAppContext();
        lWebApp.setContextPath("/");
        lWebApp.setResourceBase(".");
        lWebApp.setDescriptor("src/main/webapp/WEB-INF/web.xml");
        lWebApp.setParentLoaderPriority(true);
        server.setHandler(lWebApp);
        server.start();
        baseUrl = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/api";
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        server.stop();
    }

    @Test
    public void administratorCreatesAFolderAndReadsItInTheTree()
    {
        XStudioRestClient lClient = new XStudioRestClient(baseUrl, "admin", "password");
        assertNotNull(lClient.sendPost("?command=authenticate&username=admin&password=password&userLanguage=en_US", ""));

        String lFolderName = "rest folder " + System.currentTimeMillis();
        String lCreated = lClient.sendPost("?command=createFolder&treeType=1&parentFolderId=1",
            "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"" + lFolderName + "\"},{\"id\":1,\"content\":\"made by the REST test\"}]}}");
        assertTrue(lCreated, lCreated.contains("\"result\":\"success\""));

        String lTree = lClient.sendGet("?command=getFolderTreeStructure");
        assertTrue(lTree, lTree.contains(lFolderName));
    }

    @Test
    public void wrongPasswordOpensNoSession()
    {
        XStudioRestClient lClient = new XStudioRestClient(baseUrl, "admin", "not the password");
        String lAnswer = lClient.sendPost("?command=authenticate&username=admin&password=not%20the%20password&userLanguage=en_US", "");
        assertTrue(String.valueOf(lAnswer), (lAnswer == null) || lAnswer.contains("failure"));
        assertNull(lClient.sendGet("?command=getFolderTreeStructure"));
    }

    /** J48: the agent looks its alias up (getAgentId) and creates itself once (createAgentAuto) */
    @Test
    public void agentRegistersByAliasOnce()
    {
        XStudioRestClient lClient = new XStudioRestClient(baseUrl, "admin", "password");
        assertNotNull(lClient.sendPost("?command=authenticate&username=admin&password=password&userLanguage=en_US", ""));
        String lAlias = "agent" + System.currentTimeMillis();
        assertNull(lClient.sendGet("?command=getAgentId&name=" + lAlias));
        String lCreated = lClient.sendPost("?command=createAgentAuto&name=" + lAlias + "&os=Linux", "");
        assertTrue(lCreated, lCreated.contains("\"result\":\"success\""));
        int lId = new org.json.JSONObject(lCreated).getInt("id");
        assertEquals(lId, new org.json.JSONObject(lClient.sendGet("?command=getAgentId&name=" + lAlias)).getInt("id"));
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
        for (int i = 0; i < pItems.length; i += 3)
        {
            lForm.append(i == 0 ? "" : ",").append("{\"id\":").append(pItems[i]).append(",\"").append(pItems[i + 1]).append("\":")
                .append(org.json.JSONObject.quote(pItems[i + 2])).append("}");
        }
        return postJson(pClient, pQuery, "{\"form\":{\"formItem\":[" + lForm + "]}}");
    }

    /** posts a body and returns the id the server gives back */
    private static int postJson(XStudioRestClient pClient, String pQuery, String pBody)
    {
        String lAnswer = pClient.sendPost(pQuery, pBody);
        assertTrue(pQuery + " -> " + lAnswer, String.valueOf(lAnswer).contains("\"result\":\"success\""));
        return new org.json.JSONObject(lAnswer).optInt("id", 0);
    }

    /** J11: a SUT created in the SUT root comes back in its details with its name and version */
    @Test
    public void sutIsCreatedAndReadBack()
    {
        XStudioRestClient lClient = login();
        String lName = "rest sut " + System.currentTimeMillis();
        int lSutId = postForm(lClient, "?command=createSut&parentFolderId=2", "0", "value", lName, "1", "value", "1.0",
            "2", "value", "made by the REST test");
        String lDetails = new UniqueNameGenerator().getType11Details("" + lSutId, false, false, null, null);
        assertTrue(lDetails, lDetails.contains(lName) && lDetails.contains("1.0"));
    }

    /** J13: a requirement is created, approved (status 2, a new revision) and linked to a SUT */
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
        String lStatus = lClient.sendPost("?command=updateRequirementsStatus&requirementIds=" + lReqId + "&status=2", "");
        assertTrue(lStatus, String.valueOf(lStatus).contains("\"result\":\"success\""));
        String lLinked = lClient.sendPost("?command=linkRequirementToSuts&requirementId=" + lReqId,
            "{\"list\":{\"object\":[{\"id\":" + lSutId + "}]}}");
        assertTrue(lLinked, lLinked.contains("\"result\":\"success\""));

        UniqueNameGenerator lReader = new UniqueNameGenerator();
        String lDetails = lReader.getType4Details("" + lReqId, false, false, null, null);
        assertTrue(lDetails, lDetails.contains(lName));
        assertEquals("2", com.zenrano.xcommon.CXmlDocumentFactory.getNodeFromXPath(lReader.getTestStepDetails("" + lReqId, false, null, null),
            "/form/formItem[@id='5']/@value").getNodeValue());
        java.util.Vector<String> lReqs = new java.util.Vector<String>();
        lReqs.add("" + lReqId);
        String lSuts = lReader.getLinkedSuts((short) 0, lReqs, null);
        assertTrue(lSuts, lSuts.contains("\"" + lSutId + "\""));
    }

    /** J17 and J22: a category, a folder in it, a test with a testcase and its procedure, then a campaign holding the test */
    @Test
    public void testWithTestcaseIsCreatedAndPutInACampaign()
    {
        XStudioRestClient lClient = login();
        long lNow = System.currentTimeMillis();
        int lCategoryId = postForm(lClient, "?command=createCategory", "0", "value", "rest category " + lNow,
            "1", "content", "made by the REST test", "2", "value", "qftest.jar");
        int lFolderId = postForm(lClient, "?command=createFolderUnderCategory&parentFolderId=5&categoryId=" + lCategoryId,
            "0", "value", "rest test folder " + lNow, "1", "content", "");
        String lTestName = "rest test " + lNow;
        int lTestId = postForm(lClient, "?command=createTest&parentFolderId=" + lFolderId, "0", "value", lTestName,
            "1", "value", "1", "2", "value", "", "3", "value", "", "4", "value", "00:01:00", "8", "value", "", "10", "value", "0", "13", "value", "0",
            "20", "content", "", "21", "content", "made by the REST test");
        int lTestcaseId = postForm(lClient, "?command=createTestcase&testId=" + lTestId, "0", "value", "1", "1", "value", "rest testcase",
            "3", "content", "made by the REST test", "4", "value", "", "50", "value", "");
        String lProcedure = "<steps><step action=\"open\" result=\"opened\"/></steps>";
        postForm(lClient, "?command=updateTestcaseProcedure&testcaseId=" + lTestcaseId, "50", "value", lProcedure);

        String lTests = lClient.sendGet("?command=getCategoryTestsWithCanonicalPath&categoryId=" + lCategoryId);
        assertTrue(lTests, lTests.contains(lTestName));
        assertEquals(lProcedure, new UniqueNameGenerator().getTestcaseProcedure("" + lTestcaseId));

        int lCampaignId = postForm(lClient, "?command=createCampaign&parentFolderId=6", "0", "value", "rest campaign " + lNow,
            "1", "value", "made by the REST test");
        String lAdded = lClient.sendPost("?command=updateCampaignTests&campaignId=" + lCampaignId + "&testIds=" + lTestId, "");
        assertTrue(lAdded, lAdded.contains("\"result\":\"success\""));
        String lCampaignTests = new UniqueNameGenerator().getCampaignTests("" + lCampaignId);
        assertTrue(lCampaignTests, lCampaignTests.contains("\"" + lTestId + "\""));
    }
}
