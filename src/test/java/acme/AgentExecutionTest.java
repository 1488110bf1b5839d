package acme;

import static org.junit.Assert.*;

import com.zenrano.xstudio_agent.gui.standard.AgentWorkLoop;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J50/J21: a session armed for an agent is executed by the agent's own code (the work loop's turn
 * on armed sessions, logged in to the REST server as the agent is) with the QF-Test launcher of its
 * category running the stand-in stubs/qftest; the testcase result comes back through REST.
 */
public class AgentExecutionTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception
    {
        ApiServletTest.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        ApiServletTest.stopServer();
    }

    /** the id of a successful creation; fails with the answer otherwise */
    private static int post(XStudioRestClient pClient, String pCommand, String pBody)
    {
        String lAnswer = pClient.sendPost("?command=" + pCommand, pBody);
        assertNotNull(pCommand, lAnswer);
        assertEquals(pCommand + " -> " + lAnswer, "success", new JSONObject(lAnswer).getString("result"));
        return new JSONObject(lAnswer).optInt("id", 0);
    }

    private static String form(String pName)
    {
        return "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"" + pName + "\"},{\"id\":1,\"content\":\"\"}]}}";
    }

    private static String item(int pId, String pName, String pValue)
    {
        return "<item type=\"string\" id=\"" + pId + "\" name=\"" + pName + "\" value=\"" + pValue + "\" readOnly=\"false\"/>";
    }

    @Test
    public void armedSessionIsExecutedByTheAgentWithTheQfTestLauncher() throws Exception
    {
        runArmedSession(true);
    }

    /** a campaign set to run in sequence (OrderPanel's setting) takes the CampaignSession / InstanceSessionThread branch */
    @Test
    public void sequentialCampaignSessionIsExecutedByTheAgent() throws Exception
    {
        runArmedSession(false);
    }

    private void runArmedSession(boolean pParallel) throws Exception
    {
        File lRoot = tmp.newFolder("tests");
        new File(lRoot, "demo").mkdirs();
        Files.write(new File(lRoot, "demo/login.qft").toPath(), ("<RootStep name=\"login\"><TestSet name=\"set\">"
            + "<TestCase name=\"ok\"><ServerScript><code>rc.logMessage(\"opened\")</code></ServerScript></TestCase>"
            + "</TestSet></RootStep>").getBytes("UTF-8"));

        assertEquals(DatabaseSetup.RESULT_OK, XStudioRestApi.authenticate(ApiServletTest.baseUrl, "admin", "password"));
        XStudioRestClient lClient = XStudioRestApi.client;
        String lName = "" + System.currentTimeMillis();

        int lCategoryId = post(lClient, "createCategory", "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"qftest " + lName
            + "\"},{\"id\":1,\"content\":\"\"},{\"id\":2,\"value\":\"qftest.jar\"}]}}");
        int lConfId = post(lClient, "createConfiguration&categoryId=" + lCategoryId + "&configurationName=qftest_" + lName,
            "<conf><form name=\"General\">" + item(1, "Test root path", lRoot.getAbsolutePath()) + "</form><form name=\"QF-Test\">"
            + item(2, "QF-Test install path", new File("stubs/qftest").getAbsolutePath()) + item(3, "Options", "-batch") + "</form></conf>");
        int lFolderId = post(lClient, "createFolderUnderCategory&parentFolderId=5&categoryId=" + lCategoryId, form("demo"));
        int lTestId = post(lClient, "createTest&parentFolderId=" + lFolderId, "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"login\"},"
            + "{\"id\":1,\"value\":\"20\"},{\"id\":2,\"value\":\"demo\"},{\"id\":4,\"value\":\"00:01:00\"},{\"id\":10,\"value\":\"10\"},"
            + "{\"id\":8,\"value\":\"\"},{\"id\":13,\"value\":\"1\"},{\"id\":31,\"value\":\"\"}]}}");
        int lTestcaseId = post(lClient, "createTestcase&testId=" + lTestId, "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"1\"},"
            + "{\"id\":1,\"value\":\"ok\"},{\"id\":3,\"content\":\"\"},{\"id\":4,\"value\":\"\"},{\"id\":50,\"value\":\"\"}]}}");

        int lCampaignId = post(lClient, "createCampaign&parentFolderId=6", form("campaign " + lName));
        post(lClient, "updateCampaignTests&campaignId=" + lCampaignId + "&testIds=" + lTestId, "");
        if (!pParallel) assertEquals(1, ServiceLocator.getLogService().updateCampaignParallelExecution("0", "" + lCampaignId));
        int lSutId = post(lClient, "createSut&parentFolderId=2", "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"sut " + lName
            + "\"},{\"id\":1,\"value\":\"1.0\"}]}}");
        int lSessionId = post(lClient, "createSession&campaignId=" + lCampaignId + "&sutId=" + lSutId
            + "&parentFailedRule=3&parentUnknownRule=1&pick=1", form("session " + lName));
        post(lClient, "updateSessionConfigurations&sessionId=" + lSessionId + "&categoryIds=" + lCategoryId + "&configurationIds=" + lConfId, "");
        int lAgentId = post(lClient, "createAgentAuto&name=agent_exec_" + lName + "&os=Linux", "");
        post(lClient, "updateSessionAgents&sessionId=" + lSessionId + "&agentIds=" + lAgentId + "&nbInstances=1&synchronizations=0", "");
        post(lClient, "updateSessionState&sessionId=" + lSessionId + "&state=5", "");

        // the work loop's turn on the armed sessions of this agent, which returns once the session is terminated
        AppSettings.currentProjectName = "" + lAgentId;
        com.zenrano.xstudio_agent.AgentFlags.headless = true;
        Method lTurn = AgentWorkLoop.class.getDeclaredMethod("runStandardArmedSessions");
        lTurn.setAccessible(true);
        Thread lAgent = new Thread(() -> {
            try { lTurn.invoke(new AgentWorkLoop()); } catch (Exception e) { e.printStackTrace(); }
        });
        lAgent.setDaemon(true);
        lAgent.start();
        lAgent.join(180000);
        assertFalse("the session was not terminated", lAgent.isAlive());
        assertEquals("4", XStudioRestApi.getSessionState("" + lSessionId));

        JSONObject lResult = new JSONObject(lClient.sendGet("?command=getSessionTestcasesResults&sessionId=" + lSessionId))
            .getJSONObject("list").getJSONObject("testcase");
        assertEquals(lResult.toString(), "" + lTestcaseId, "" + lResult.get("id"));
        assertEquals(lResult.toString(), "1", lResult.getString("status"));
    }
}
