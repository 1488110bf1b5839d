/*
 * Integration tests that drive a running webapp over HTTP and build every fixture they need
 * (categories, tests, campaigns, SUTs, sessions, agents, defects, users, teams) by posting
 * form-shaped JSON. They then read the state back through REST getters, server-side reader classes
 * or direct SQL. The server is started once for the whole class and stopped after the last test.
 * Each test logs in as admin first and puts a millisecond timestamp into its names, so objects
 * stay distinct across tests and across runs on the same database. The helpers chain creation
 * calls, feeding the id answered by one post into the query of the next.
 */
package acme;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zenrano.xcommon.utils.CConversionUtils;

/**
 * Execution jobs of the REST server (sessions, results, defects, users, agents), driven the way the
 * client and the agent send them, through XStudioRestClient on the webapp ApiServletTest starts.
 */
public class ApiServletExecutionTest
{
    /**
     * Delegates to the shared starter, so ApiServletTest.baseUrl is set before any test calls
     * login.
     */
    @BeforeClass
    public static void startServer() throws Exception
    {
        ApiServletTest.startServer();
    }

    /**
     * Stops the server once, after every test in the class has run.
     */
    @AfterClass
    public static void stopServer() throws Exception
    {
        ApiServletTest.stopServer();
    }

    /**
     * Answers an authenticated client, or null when the login is refused; the user test relies on
     * that null to check refused logins.
     */
    private static XStudioRestClient login(String pUser, String pPassword)
    {
        XStudioRestClient lClient = new XStudioRestClient(ApiServletTest.baseUrl, pUser, pPassword);
        String lAnswer = lClient.sendPost("?command=authenticate&username=" + pUser + "&password=" + pPassword + "&userLanguage=en_US", "");
        // A substring match on the raw answer, not parsed JSON; an absent answer also yields null
        // instead of throwing.
        return (lAnswer != null && lAnswer.contains("success")) ? lClient : null;
    }

    /** the id of a successful creation; fails with the answer otherwise */
    private static int post(XStudioRestClient pClient, String pCommand, String pBody)
    {
        // The command goes into the query string and the form into the body.
        String lAnswer = pClient.sendPost("?command=" + pCommand, pBody);
        // The command is the failure message, so a missing answer names the call that got no
        // reply.
        assertNotNull(pCommand, lAnswer);
        JSONObject lJson = new JSONObject(lAnswer);
        // On a refusal the whole answer becomes the assertion message, which shows the server's
        // reason in the test report.
        assertEquals(lAnswer, "success", lJson.getString("result"));
        // Commands whose answer carries no id (state or link updates) yield 0, and callers ignore
        // that value.
        return lJson.optInt("id", 0);
    }

    /**
     * A two-item form: item 0 holds the name and item 1 a fixed content text. It is shared by
     * folders, campaigns, sessions and teams.
     */
    private static String form(String pName)
    {
        return "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"" + pName + "\"},{\"id\":1,\"content\":\"made by the REST test\"}]}}";
    }

    /** a test with one testcase in a new category: {test, testcase} */
    private static int[] createTestWithTestcase(XStudioRestClient pClient, String pName)
    {
        // The order is forced: the folder needs the category's id, the test needs the folder's id
        // and the testcase needs the test's id.
        int lCategoryId = post(pClient, "createCategory", "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"cat " + pName
            + "\"},{\"id\":1,\"content\":\"\"},{\"id\":2,\"value\":\"qftest.jar\"}]}}");
        int lFolderId = post(pClient, "createFolderUnderCategory&parentFolderId=5&categoryId=" + lCategoryId, form("folder " + pName));
        int lTestId = post(pClient, "createTest&parentFolderId=" + lFolderId, "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"test " + pName
            + "\"},{\"id\":1,\"value\":\"20\"},{\"id\":2,\"value\":\"\"},{\"id\":4,\"value\":\"00:01:00\"},{\"id\":10,\"value\":\"10\"},{\"id\":8,\"value\":\"\"},{\"id\":13,\"value\":\"1\"},{\"id\":31,\"value\":\"\"}]}}");
        int lTestcaseId = post(pClient, "createTestcase&testId=" + lTestId, "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"1\"},{\"id\":1,\"value\":\"testcase "
            + pName + "\"},{\"id\":3,\"content\":\"\"},{\"id\":4,\"value\":\"\"},{\"id\":50,\"value\":\"\"}]}}");
        // Callers read index 0 as the test and index 1 as the testcase.
        return new int[] { lTestId, lTestcaseId };
    }

    /** a campaign holding the tests, its session on a new SUT, run by a new agent: {session, agent, SUT} */
    private static int[] createSessionForNewAgent(XStudioRestClient pClient, String pName, String pTestIds)
    {
        // The campaign must exist before the session, since createSession takes its id.
        int lCampaignId = post(pClient, "createCampaign&parentFolderId=6", form("campaign " + pName));
        // An empty pTestIds leaves the campaign without tests, as the armed-session test uses it.
        post(pClient, "updateCampaignTests&campaignId=" + lCampaignId + "&testIds=" + pTestIds, "");
        int lSutId = post(pClient, "createSut&parentFolderId=2", "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"sut " + pName + "\"},{\"id\":1,\"value\":\"1.0\"}]}}");
        int lSessionId = post(pClient, "createSession&campaignId=" + lCampaignId + "&sutId=" + lSutId + "&parentFailedRule=3&parentUnknownRule=1&pick=1", form("session " + pName));
        // Spaces become underscores so the agent name stays one query value; for example "exec
        // 123" gives "agentexec_123".
        int lAgentId = post(pClient, "createAgentAuto&name=agent" + pName.replace(' ', '_') + "&os=Linux", "");
        // One instance for the one agent; that single instance is what getSessionInstances later
        // answers as a lone object.
        post(pClient, "updateSessionAgents&sessionId=" + lSessionId + "&agentIds=" + lAgentId + "&nbInstances=1&synchronizations=0", "");
        // Index 0 is the session, 1 the agent and 2 the SUT, which the defect test reuses as
        // foundInIds.
        return new int[] { lSessionId, lAgentId, lSutId };
    }

    /** a session armed for an agent is what the agent's polling (_runAllStandardArmedSessions) picks, with its details */
    @Test
    public void armedSessionIsPickedByItsAgent()
    {
        XStudioRestClient lClient = login("admin", "password");
        String lName = "exec " + System.currentTimeMillis();
        int[] lIds = createSessionForNewAgent(lClient, lName, "");

        // Polled before the state change, the answer has no sessionId.
        JSONObject lNothing = new JSONObject(lClient.sendGet("?command=_runAllStandardArmedSessions&agentId=" + lIds[1]));
        assertFalse(lNothing.toString(), lNothing.has("sessionId"));
        // no status for the agent until it picks the session: an empty one, that the client's monitor waits on
        String lNoStatus = lClient.sendGet("?command=getSessionAgentState&sessionId=" + lIds[0] + "&agentId=" + lIds[1]);
        assertEquals(lNoStatus, "", new JSONObject(lNoStatus).getString("status"));

        // Only after state 5 does the same poll return the session, as the next assertions check.
        post(lClient, "updateSessionState&sessionId=" + lIds[0] + "&state=5", "");
        JSONObject lArmed = new JSONObject(lClient.sendGet("?command=_runAllStandardArmedSessions&agentId=" + lIds[1]));
        // The id comes back as a JSON string, hence the comparison with "" + lIds[0].
        assertEquals(lArmed.toString(), "" + lIds[0], lArmed.getString("sessionId"));
        assertEquals("session " + lName, lArmed.getString("sessionName"));

        String lDetails = lClient.sendGet("?command=getSessionDetails&sessionId=" + lIds[0] + "&frozen=false");
        assertTrue(lDetails, lDetails.contains("session " + lName));
    }

    /** the agent records a failed testcase (with its step) and the test result on its instance; the session's results show them, and the failed execution is linked to a defect */
    @Test
    public void agentResultsAreReadBackInTheSession()
    {
        XStudioRestClient lClient = login("admin", "password");
        String lName = "results " + System.currentTimeMillis();
        int[] lTest = createTestWithTestcase(lClient, lName);
        int[] lIds = createSessionForNewAgent(lClient, lName, "" + lTest[0]);
        post(lClient, "updateSessionState&sessionId=" + lIds[0] + "&state=5", "");

        // With one agent and one instance the "instance" entry is a single object, so
        // getJSONObject works here where an array would not.
        JSONObject lInstance = new JSONObject(lClient.sendGet("?command=getSessionInstances&sessionId=" + lIds[0] + "&agentId=" + lIds[1]))
            .getJSONObject("list").getJSONObject("instance");
        String lInstanceId = lInstance.getString("id");
        long lNow = System.currentTimeMillis();
        // The step list travels in the body. The answered id is the testcase execution row, which
        // the results read back at 125 must point to.
        int lTestcaseExecId = post(lClient, "insertSessionTestcaseResult&sessionId=" + lIds[0] + "&testcaseId=" + lTest[1] + "&instanceId=" + lInstanceId
            + "&result=2&timestamp=" + lNow, "{\"step\": [{\"timestamp\": \"" + lNow + "\", \"status\": \"2\", \"comments\": \"button missing\"}]}");
        // The test-level result goes to the same instance as its testcase.
        post(lClient, "insertSessionTestResult&sessionId=" + lIds[0] + "&testId=" + lTest[0] + "&instanceId=" + lInstanceId + "&result=2&timestamp=" + lNow, "");

        // The session holds one testcase, so "testcase" is read as a single object.
        JSONObject lResult = new JSONObject(lClient.sendGet("?command=getSessionTestcasesResults&sessionId=" + lIds[0])).getJSONObject("list").getJSONObject("testcase");
        assertEquals(lTestcaseExecId, lResult.getInt("testcaseExecutionId"));
        assertEquals("2", lResult.getString("status"));
        // The step's comment surfaces inside the result's content field.
        assertTrue(lResult.toString(), lResult.getString("content").contains("button missing"));

        // The SUT of the session is given as the version the defect was found in.
        int lBugId = post(lClient, "createBug&parentFolderId=7&assignedToIds=10&foundInIds=" + lIds[2], "{\"form\":{\"formItem\":[{\"id\":1,\"value\":\"bug " + lName
            + "\"},{\"id\":3,\"value\":\"10\"},{\"id\":4,\"value\":\"20\"},{\"id\":5,\"value\":\"20\"}]}}");
        // A snapshot of the defect's change history, compared after the link to show the link adds
        // no entry.
        String lChanges = ServiceLocator.getReader().getChanges("10", "" + lBugId, AppSettings.localization);
        // The defects to link are sent as a list of objects carrying their ids.
        post(lClient, "linkBugsToTestExecution&sessionId=" + lIds[0] + "&testId=" + lTest[0] + "&instanceId=" + lInstanceId,
            "{\"list\":{\"object\":[{\"id\":" + lBugId + "}]}}");
        // the link is no change of the defect (as the client's links), and the session never started has empty dates
        assertEquals(lChanges, ServiceLocator.getReader().getChanges("10", "" + lBugId, AppSettings.localization));
        assertTrue(ServiceLocator.getReader().getTestHistory("" + lTest[0]).contains("startDate=\"\" stopDate=\"\""));
        // The linked defect must appear among the session's defects for the current session.
        String lBugs = lClient.sendGet("?command=getSessionTestBugsInCurrentSession&sessionId=" + lIds[0]);
        assertTrue(lBugs, lBugs.contains("bug " + lName));
    }

    /** results edited by hand through REST replace the stored ones (the comments cleared), as the session's results read back */
    @Test
    public void handEditedResultsReplaceTheStoredOnes()
    {
        XStudioRestClient lClient = login("admin", "password");
        String lName = "edited " + System.currentTimeMillis();
        int[] lTest = createTestWithTestcase(lClient, lName);
        int[] lIds = createSessionForNewAgent(lClient, lName, "" + lTest[0]);
        post(lClient, "updateSessionState&sessionId=" + lIds[0] + "&state=5", "");
        JSONObject lInstance = new JSONObject(lClient.sendGet("?command=getSessionInstances&sessionId=" + lIds[0] + "&agentId=" + lIds[1]))
            .getJSONObject("list").getJSONObject("instance");
        String lInstanceId = lInstance.getString("id");
        long lNow = System.currentTimeMillis();
        int lTestcaseExecId = post(lClient, "insertSessionTestcaseResult&sessionId=" + lIds[0] + "&testcaseId=" + lTest[1] + "&instanceId=" + lInstanceId
            + "&result=2&timestamp=" + lNow, "{\"step\": [{\"timestamp\": \"" + lNow + "\", \"status\": \"2\", \"comments\": \"button missing\"}]}");
        post(lClient, "insertSessionTestResult&sessionId=" + lIds[0] + "&testId=" + lTest[0] + "&instanceId=" + lInstanceId + "&result=2&timestamp=" + lNow, "");

        // clearComments=true wipes the step comment stored at 154, which the assertion at 165
        // checks.
        post(lClient, "updateSessionTestcasesResult&sessionId=" + lIds[0] + "&testcaseIds=" + lTest[1] + "&instanceId=" + lInstanceId
            + "&result=1&clearComments=true", "");
        // The test-level result is overwritten separately from the testcase one.
        post(lClient, "updateSessionTestResult&sessionId=" + lIds[0] + "&testId=" + lTest[0] + "&instanceId=" + lInstanceId + "&result=1", "");

        JSONObject lResult = new JSONObject(lClient.sendGet("?command=getSessionTestcasesResults&sessionId=" + lIds[0])).getJSONObject("list").getJSONObject("testcase");
        // The same execution row is kept and changed in place, not replaced by a new row.
        assertEquals(lTestcaseExecId, lResult.getInt("testcaseExecutionId"));
        assertEquals("1", lResult.getString("status"));
        assertFalse(lResult.toString(), lResult.getString("content").contains("button missing"));
        // The XML is looked up by session, agent and the instance's index, not its id.
        String lTestResults = new UniqueNameGenerator().getTestResultsXml("" + lIds[0], "" + lIds[1], lInstance.getString("index"));
        // The test element must now carry the hand-set status 1 instead of the stored 2.
        assertTrue(lTestResults, lTestResults.contains("id=\"" + lTest[0] + "\" status=\"1\""));
    }

    /** the agent's result of a testcase or test whose row the session already holds (the empty result of a default testcase, a rerun) replaces it, answered with that row's id */
    @Test
    public void storedAgainTestcaseResultAnswersItsRow()
    {
        XStudioRestClient lClient = login("admin", "password");
        String lName = "again " + System.currentTimeMillis();
        int[] lTest = createTestWithTestcase(lClient, lName);
        // A second testcase of the same test, created before the session, so the session holds two
        // testcase rows.
        int lOtherTestcaseId = post(lClient, "createTestcase&testId=" + lTest[0], "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"2\"},{\"id\":1,\"value\":\"other\"}]}}");
        int[] lIds = createSessionForNewAgent(lClient, lName, "" + lTest[0]);
        post(lClient, "updateSessionState&sessionId=" + lIds[0] + "&state=5", "");
        String lInstanceId = new JSONObject(lClient.sendGet("?command=getSessionInstances&sessionId=" + lIds[0] + "&agentId=" + lIds[1]))
            .getJSONObject("list").getJSONObject("instance").getString("id");
        // The timestamp is fixed once in this prefix, so every repeated store reuses it; only the
        // testcase id and the result vary.
        String lStore = "insertSessionTestcaseResult&sessionId=" + lIds[0] + "&instanceId=" + lInstanceId + "&timestamp=" + System.currentTimeMillis() + "&testcaseId=";

        String lStoreTest = "insertSessionTestResult&sessionId=" + lIds[0] + "&testId=" + lTest[0] + "&instanceId=" + lInstanceId + "&timestamp=" + System.currentTimeMillis();
        // The first store of the test result answers the id of its new row.
        int lTestExecId = post(lClient, lStoreTest + "&result=0", "");
        int lTestcaseExecId = post(lClient, lStore + lTest[1] + "&result=0", "{\"step\": []}");
        post(lClient, lStore + lOtherTestcaseId + "&result=0", "{\"step\": []}");
        // Storing the same testcase a second time must answer the row id from the first store
        // rather than a new one.
        assertEquals(lTestcaseExecId, post(lClient, lStore + lTest[1] + "&result=1", "{\"step\": []}"));
        assertEquals(lTestExecId, post(lClient, lStoreTest + "&result=1", ""));
        // The converter accepts either a lone object or an array, so the count check below does
        // not depend on how many rows come back.
        JSONArray lResults = CConversionUtils.jsonConvertToArrayIfNeeded(new JSONObject(lClient.sendGet("?command=getSessionTestcasesResults&sessionId=" + lIds[0]))
            .getJSONObject("list").get("testcase"));
        assertEquals(2, lResults.length());
        for (int i = 0; i < lResults.length(); i++)
        {
            JSONObject lResult = lResults.getJSONObject(i);
            // Only the replaced row should read 1; the other testcase was stored once with 0 and
            // must keep it.
            assertEquals(lResult.toString(), lResult.getInt("testcaseExecutionId") == lTestcaseExecId ? "1" : "0", lResult.getString("status"));
        }
    }

    /** at the end of a session the agent consolidates each test not stored yet from its testcase results on the instance, and sends that result in the Kalistick stop message */
    @Test
    public void finalizedSessionSendsTheTestResultConsolidatedOnItsInstance() throws Exception
    {
        XStudioRestClient lClient = login("admin", "password");
        String lName = "finalized " + System.currentTimeMillis();
        int[] lFirst = createTestWithTestcase(lClient, lName + " a");
        int[] lSecond = createTestWithTestcase(lClient, lName + " b");
        int[] lIds = createSessionForNewAgent(lClient, lName, lFirst[0] + "," + lSecond[0]);
        // a test whose id isn't the session's
        int[] lTest = lFirst[0] != lIds[0] ? lFirst : lSecond;
        post(lClient, "updateSessionState&sessionId=" + lIds[0] + "&state=5", "");
        String lInstanceId = new JSONObject(lClient.sendGet("?command=getSessionInstances&sessionId=" + lIds[0] + "&agentId=" + lIds[1]))
            .getJSONObject("list").getJSONObject("instance").getString("id");
        // Only the testcase result is stored here. The test's own result is left missing, so
        // finalizeSession has to consolidate it.
        post(lClient, "insertSessionTestcaseResult&sessionId=" + lIds[0] + "&testcaseId=" + lTest[1] + "&instanceId=" + lInstanceId
            + "&result=1&timestamp=" + System.currentTimeMillis(), "{\"step\": []}");

        // the Kalistick server: the stop message's path
        final java.util.List<String> lStops = new java.util.ArrayList<String>();
        // Port 0 lets the OS choose a free port, which is read back when the stop URL is built.
        com.sun.net.httpserver.HttpServer lKalistick = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        lKalistick.createContext("/", pExchange -> {
            // Only the request path is recorded, which is all the final assertion compares.
            lStops.add(pExchange.getRequestURI().getPath());
            // A length of -1 sends the 200 status with no body.
            pExchange.sendResponseHeaders(200, -1);
            pExchange.close();
        });
        lKalistick.start();
        // The configuration and the grid flag are global state; their values are saved here and
        // restored in finally, even if finalizeSession throws.
        com.zenrano.xcommon.conf_properties.CApplicationConfProperties lConf = AppSettings.applicationConfigBackup;
        boolean lEnabled = lConf.isKalistickIntegrationEnabled();
        String lUrlStop = lConf.getKalistickUrlStop();
        boolean lShowGrid = AppSettings.showGrid;
        try
        {
            lConf.setKalistickIntegrationEnabled(true);
            // The URL contains two placeholder segments; the asserted path shows them replaced by
            // the id given in ExecutionOptions and by the consolidated result "true".
            lConf.setKalistickUrlStop("http://127.0.0.1:" + lKalistick.getAddress().getPort() + "/stop/kalistick_id/test_status");
            AppSettings.showGrid = false;
            // Authenticates the static API against the same server before the agent code runs, so
            // a refused login fails here rather than inside finalizeSession.
            assertEquals(DatabaseSetup.RESULT_OK, XStudioRestApi.authenticate(ApiServletTest.baseUrl, "admin", "password"));
            java.util.Vector lTests = new java.util.Vector();
            // The test to finalize is the one whose testcase result was stored at 214.
            lTests.add(new com.zenrano.xagent.CTestExecution(lTest[0], "test " + lName, ""));
            // The instance id arrives as a JSON string and is parsed to the int the runner takes.
            com.zenrano.xstudio_agent.SessionRunner.finalizeSession(lIds[0], Integer.parseInt(lInstanceId), lTests, new java.util.HashMap(),
                new com.zenrano.xstudio_agent.ExecutionOptions("0123abcd-0123-4567-89ab-0123456789ab", null));
        }
        finally
        {
            lConf.setKalistickIntegrationEnabled(lEnabled);
            lConf.setKalistickUrlStop(lUrlStop);
            AppSettings.showGrid = lShowGrid;
            // Stops the local server with no delay once the stop message has been recorded.
            lKalistick.stop(0);
        }
        // the testcase passed, so the test passed
        assertEquals("[/stop/0123abcd-0123-4567-89ab-0123456789ab/true]", lStops.toString());
    }

    /** an integrated defect found in a SUT and assigned to the administrator goes from new to assigned */
    @Test
    public void defectIsCreatedThenAssigned()
    {
        XStudioRestClient lClient = login("admin", "password");
        String lName = "defect " + System.currentTimeMillis();
        int lSutId = post(lClient, "createSut&parentFolderId=2", "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"sut " + lName + "\"},{\"id\":1,\"value\":\"1.0\"}]}}");
        int lBugId = post(lClient, "createBug&parentFolderId=7&assignedToIds=10&foundInIds=" + lSutId, "{\"form\":{\"formItem\":["
            + "{\"id\":1,\"value\":\"" + lName + "\"},{\"id\":2,\"content\":\"the button is missing\"},{\"id\":3,\"value\":\"10\"},"
            + "{\"id\":4,\"value\":\"20\"},{\"id\":5,\"value\":\"20\"},{\"id\":6,\"content\":\"open the page\"},{\"id\":7,\"value\":\"\"}]}}");
        // Changes the status of the defect just created to 20.
        post(lClient, "updateBugsStatus&bugIds=" + lBugId + "&status=20", "");

        // Reads the defect's details back as markup on the server side, with no REST round trip.
        String lDetails = new UniqueNameGenerator().getType10Details("" + lBugId, false, false, null, null);
        assertTrue(lDetails, lDetails.contains(lName) && lDetails.contains("the button is missing"));
        // (?s) lets . span line breaks, and [^>]* keeps the match inside one tag, so item id="3"
        // must itself carry value="20". It was created with 10, so the match shows it changed.
        assertTrue(lDetails, lDetails.matches("(?s).*id=\"3\"[^>]*value=\"20\".*"));
    }

    /** a new user in a new team logs in; before joining a team, or once disabled, the login is refused */
    @Test
    public void newUserLogsInOnlyOnceInATeamAndWhileEnabled()
    {
        XStudioRestClient lClient = login("admin", "password");
        String lName = "user" + System.currentTimeMillis();
        // Item 4 is created as "1"; the same user updated with "0" at 284 is refused, the disabled
        // case.
        int lUserId = post(lClient, "createUser&parentFolderId=14", "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"" + lName
            + "\"},{\"id\":1,\"value\":\"Secret1!\"},{\"id\":2,\"value\":\"English\"},{\"id\":3,\"value\":\"" + lName + "@localhost\"},{\"id\":4,\"value\":\"1\"}]}}");
        assertNull("a user without a team is refused", login(lName, "Secret1!"));

        int lTeamId = post(lClient, "createTeam&parentFolderId=14", form("team " + lName));
        // Gives the user profile 1 in the new team, which makes the next login with the same
        // password succeed.
        post(lClient, "insertUserRoles&userIds=" + lUserId + "&profileId=1&teamId=" + lTeamId, "");
        assertNotNull(login(lName, "Secret1!"));
        // login answers null for any refusal, so a wrong password is told apart from success
        // alone.
        assertNull("wrong password", login(lName, "Secret2!"));

        // The update form resends name, language and mail but no password, and the correct
        // password is still refused afterwards.
        post(lClient, "updateUserDetails", "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"" + lUserId + "\"},{\"id\":1,\"value\":\"" + lName
            + "\"},{\"id\":2,\"value\":\"English\"},{\"id\":3,\"value\":\"" + lName + "@localhost\"},{\"id\":4,\"value\":\"0\"}]}}");
        assertNull("a disabled user is refused", login(lName, "Secret1!"));
    }

    /** an agent is renamed (not to the name of another agent), then deleted */
    @Test
    public void agentIsRenamedThenDeleted()
    {
        XStudioRestClient lClient = login("admin", "password");
        String lName = "agent" + System.currentTimeMillis();
        int lAgentId = post(lClient, "createAgentAuto&name=" + lName + "&os=Linux", "");
        post(lClient, "createAgentAuto&name=" + lName + "other&os=Linux", "");

        // Sent raw instead of through post, since post would fail the test on the refusal expected
        // here.
        String lTaken = lClient.sendPost("?command=updateAgentDetails", "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"" + lAgentId
            + "\"},{\"id\":1,\"value\":\"" + lName + "other\"},{\"id\":2,\"value\":\"\"},{\"id\":3,\"content\":\"\"}]}}");
        // String.valueOf turns a missing answer into "null", which also lacks "success", so the
        // assertion holds either way.
        assertFalse(lTaken, String.valueOf(lTaken).contains("success"));
        post(lClient, "updateAgentDetails", "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"" + lAgentId + "\"},{\"id\":1,\"value\":\"" + lName
            + "renamed\"},{\"id\":2,\"value\":\"lab bench\"},{\"id\":3,\"content\":\"the agent of the REST test\"}]}}");
        // Looking up the new name gives back the same id, so the rename changed the existing
        // agent.
        assertEquals(lAgentId, new JSONObject(lClient.sendGet("?command=getAgentId&name=" + lName + "renamed")).getInt("id"));

        post(lClient, "deleteAgents&agentIds=" + lAgentId, "");
        // After deletion, the lookup by the new name gets no answer at all.
        assertNull(lClient.sendGet("?command=getAgentId&name=" + lName + "renamed"));
    }

    /** a defect's status change writes a revision that carries its other fields (reproducibility and fix type among them) over unchanged */
    @Test
    public void defectStatusChangeCarriesTheOtherFieldsOver() throws Exception
    {
        XStudioRestClient lClient = login("admin", "password");
        String lName = "carried " + System.currentTimeMillis();
        int lSutId = post(lClient, "createSut&parentFolderId=2", "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"sut " + lName + "\"},{\"id\":1,\"value\":\"1.0\"}]}}");
        int lBugId = post(lClient, "createBug&parentFolderId=7&assignedToIds=10&foundInIds=" + lSutId, "{\"form\":{\"formItem\":[{\"id\":1,\"value\":\"" + lName
            + "\"},{\"id\":3,\"value\":\"10\"},{\"id\":4,\"value\":\"20\"},{\"id\":5,\"value\":\"20\"}]}}");
        // The latest revision before the status change, read straight from the table.
        String lBefore = latestDefectRevision(lBugId);
        post(lClient, "updateBugsStatus&bugIds=" + lBugId + "&status=20", "");
        // Only the leading status column may change: "10 x y ..." is expected to become "20 x y
        // ...". The expectation assumes the created defect starts at status 10, since replaceFirst
        // leaves any other value untouched.
        assertEquals(lBefore.replaceFirst("^10 ", "20 "), latestDefectRevision(lBugId));
    }

    /** "status severity priority reproducibility fix_type platform_id os_id completion" of the latest revision of a defect */
    private static String latestDefectRevision(int pBugId) throws Exception
    {
        // The connection is borrowed from the shared factory and handed back in finally. The
        // statement and result set are closed by the try blocks first.
        Connection lConnection = AppSettings.connectionFactory.getConnection();
        // Sorting by revision descending and taking one row yields the newest revision of that
        // defect only.
        try (PreparedStatement lStatement = lConnection.prepareStatement("SELECT status, severity, priority, reproducibility, fix_type, platform_id, os_id,"
            + " completion_percentage FROM table_def_int_data WHERE defect_id = ? ORDER BY revision DESC LIMIT 1"))
        {
            lStatement.setInt(1, pBugId);
            try (ResultSet lRow = lStatement.executeQuery())
            {
                // Fails the test if the defect has no revision row at all.
                assertTrue(lRow.next());
                StringBuilder lValues = new StringBuilder();
                // Columns 1 to 8 follow the SELECT order named in the method comment.
                for (int i = 1; i <= 8; i++)
                {
                    // Values are joined by single spaces with none in front; a NULL column is
                    // appended as the text "null", so it still compares equal when unchanged.
                    lValues.append(i == 1 ? "" : " ").append(lRow.getString(i));
                }
                return lValues.toString();
            }
        }
        finally
        {
            // Runs whether the query succeeds or an assertion fails, so the connection always goes
            // back to the factory.
            AppSettings.connectionFactory.freeConnection(lConnection);
        }
    }
}
