/*
 * Drives the agent end to end against the REST server that ApiServletTest starts once for the
 * class. Each test builds its data through post (categories, configurations, tests, campaigns,
 * SUTs, agents, sessions or schedules), runs a private AgentWorkLoop method by reflection on a
 * daemon thread through agentTurn, and checks the outcome through REST answers or through SQL run
 * by rows. runArmedSession is shared by three tests and the trigger test; its two flags select the
 * parallel, sequential or scheduled path, and it returns the testcase id it created. The tests
 * share static state in AppSettings (the REST client, the current project name, the connection
 * factory and the configuration backup), and names carry a millisecond stamp so rows left by other
 * tests in the same database don't collide.
 */
package acme;

import static org.junit.Assert.*;

import com.zenrano.xstudio_agent.gui.standard.AgentWorkLoop;

import com.zenrano.xagent.launcher.CReturnStatus;
import com.zenrano.xstudio_agent.SessionRunner;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A session armed for an agent is executed by the agent's own code (the work loop's turn
 * on armed sessions, logged in to the REST server as the agent is) with the QF-Test launcher of its
 * category running the stand-in stubs/qftest; the testcase result comes back through REST.
 */
public class AgentExecutionTest
{
    /**
     * A new folder for each test method; runArmedSession writes its .qft file under it, and the
     * configuration's Test root path points at this folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception
    {
        // Every test in the class then uses the same baseUrl and database, and the REST server
        // also runs in this JVM, which the trigger test depends on; stopServer ends it after the
        // last test.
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
        // The command and its parameters go in the query string and the JSON or XML form goes in
        // the body; a null answer, or any result other than success, fails the test with the
        // command and the answer in the message.
        String lAnswer = pClient.sendPost("?command=" + pCommand, pBody);
        assertNotNull(pCommand, lAnswer);
        assertEquals(pCommand + " -> " + lAnswer, "success", new JSONObject(lAnswer).getString("result"));
        // Update commands create nothing, so optInt falls back to 0 for them and the callers
        // discard the value.
        return new JSONObject(lAnswer).optInt("id", 0);
    }

    private static String form(String pName)
    {
        // Builds the two-item form that the folder, campaign and session create commands take. For
        // example, form("demo") gives
        // {"form":{"formItem":[{"id":0,"value":"demo"},{"id":1,"content":""}]}}.
        return "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"" + pName + "\"},{\"id\":1,\"content\":\"\"}]}}";
    }

    private static String item(int pId, String pName, String pValue)
    {
        // One string item of a configuration's XML. For example, item(3, "Options", "-batch")
        // yields <formItem type="string" id="3" name="Options" value="-batch" readOnly="false"/>.
        return "<formItem type=\"string\" id=\"" + pId + "\" name=\"" + pName + "\" value=\"" + pValue + "\" readOnly=\"false\"/>";
    }

    @Test
    public void armedSessionIsExecutedByTheAgentWithTheQfTestLauncher() throws Exception
    {
        // Campaign left in parallel execution, with a session created and armed directly.
        runArmedSession(true);
    }

    /** a campaign set to run in sequence (OrderPanel's setting) takes the CampaignSession / InstanceSessionThread branch */
    @Test
    public void sequentialCampaignSessionIsExecutedByTheAgent() throws Exception
    {
        // The same run, except that the campaign's parallel execution is set to "0" before the
        // session is created.
        runArmedSession(false);
    }

    /** a schedule due now becomes a session of the agent (its configurations by category), which the agent runs */
    @Test
    public void dueScheduleBecomesASessionTheAgentRuns() throws Exception
    {
        // No session is created; a schedule is made due and the agent's schedule turn has to
        // produce and run the session itself.
        runArmedSession(true, true);
    }

    private void runArmedSession(boolean pParallel) throws Exception
    {
        // The unused return value is the testcase id, which only the trigger test needs.
        runArmedSession(pParallel, false);
    }

    private int runArmedSession(boolean pParallel, boolean pScheduled) throws Exception
    {
        // demo/login.qft holds one TestSet with one TestCase named ok. These match the test named
        // login, whose item 2 is demo like the directory, and the testcase named ok created below.
        File lRoot = tmp.newFolder("tests");
        new File(lRoot, "demo").mkdirs();
        Files.write(new File(lRoot, "demo/login.qft").toPath(), ("<RootStep name=\"login\"><TestSet name=\"set\">"
            + "<TestCase name=\"ok\"><ServerScript><code>rc.logMessage(\"opened\")</code></ServerScript></TestCase>"
            + "</TestSet></RootStep>").getBytes("UTF-8"));

        // Logging in as admin also sets XStudioRestApi.client, which every create call after this
        // uses.
        assertEquals(DatabaseSetup.RESULT_OK, XStudioRestApi.authenticate(ApiServletTest.baseUrl, "admin", "password"));
        XStudioRestClient lClient = XStudioRestApi.client;
        // Three tests and the trigger test call this method against one database, so a millisecond
        // stamp keeps each run's category, campaign, SUT and agent names distinct.
        String lName = "" + System.currentTimeMillis();

        // Item 2 of the category form names the launcher jar that the agent loads for this
        // category, here qftest.jar.
        int lCategoryId = post(lClient, "createCategory", "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"qftest " + lName
            + "\"},{\"id\":1,\"content\":\"\"},{\"id\":2,\"value\":\"qftest.jar\"}]}}");
        // The General form points Test root path at the temporary folder, and the QF-Test form
        // points the install path at stubs/qftest (resolved against the working directory) with
        // -batch as its options.
        String lConf = "<conf><form name=\"General\">" + item(1, "Test root path", lRoot.getAbsolutePath()) + "</form><form name=\"QF-Test\">"
            + item(2, "QF-Test install path", new File("stubs/qftest").getAbsolutePath()) + item(3, "Options", "-batch") + "</form></conf>";
        int lConfId = post(lClient, "createConfiguration&categoryId=" + lCategoryId + "&configurationName=qftest_" + lName, lConf);
        // The folder hangs under the new category and is named demo, like the directory written
        // above.
        int lFolderId = post(lClient, "createFolderUnderCategory&parentFolderId=5&categoryId=" + lCategoryId, form("demo"));
        int lTestId = post(lClient, "createTest&parentFolderId=" + lFolderId, "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"login\"},"
            + "{\"id\":1,\"value\":\"20\"},{\"id\":2,\"value\":\"demo\"},{\"id\":4,\"value\":\"00:01:00\"},{\"id\":10,\"value\":\"10\"},"
            + "{\"id\":8,\"value\":\"\"},{\"id\":13,\"value\":\"1\"},{\"id\":31,\"value\":\"\"}]}}");
        int lTestcaseId = post(lClient, "createTestcase&testId=" + lTestId, "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"1\"},"
            + "{\"id\":1,\"value\":\"ok\"},{\"id\":3,\"content\":\"\"},{\"id\":4,\"value\":\"\"},{\"id\":50,\"value\":\"\"}]}}");

        // The campaign holds only the one test. For the sequential case the updater switches
        // parallel execution off directly, and it must report exactly one changed row.
        int lCampaignId = post(lClient, "createCampaign&parentFolderId=6", form("campaign " + lName));
        post(lClient, "updateCampaignTests&campaignId=" + lCampaignId + "&testIds=" + lTestId, "");
        if (!pParallel) assertEquals(1, ServiceLocator.getUpdater().updateCampaignParallelExecution("0", "" + lCampaignId));
        int lSutId = post(lClient, "createSut&parentFolderId=2", "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"sut " + lName
            + "\"},{\"id\":1,\"value\":\"1.0\"}]}}");
        // agentTurn later stores this id as AppSettings.currentProjectName before the work loop
        // method is invoked.
        int lAgentId = post(lClient, "createAgentAuto&name=agent_exec_" + lName + "&os=Linux", "");
        int lSessionId = 0;
        // The schedule gets the same category, configuration and single agent instance that the
        // session branch gives the session. lSessionId stays 0 until the session made from the
        // schedule is read back below.
        if (pScheduled)
        {
            int lScheduleId = post(lClient, "createSchedule&campaignId=" + lCampaignId + "&sutId=" + lSutId + "&parentFailedRule=3&parentUnknownRule=1&pick=0",
                "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"schedule " + lName + "\"},{\"id\":1,\"value\":\"\"},{\"id\":10,\"value\":\"1\"},"
                + "{\"id\":11,\"value\":\"1,2,3,4,5,6,7\"},{\"id\":12,\"value\":\"00:00:00\"}]}}");
            post(lClient, "updateScheduleConfigurations&scheduleId=" + lScheduleId + "&categoryIds=" + lCategoryId + "&configurationIds=" + lConfId, "");
            post(lClient, "updateScheduleAgents&scheduleId=" + lScheduleId + "&agentIds=" + lAgentId + "&nbInstances=1&synchronizations=0&pick=0", "");
            // due now
            Connection lConnection = AppSettings.connectionFactory.getConnection();
            // Moving the next start date into the past makes the schedule due as soon as
            // detectFirstSchedule runs, instead of at the time the schedule form gives.
            try (PreparedStatement lStatement = lConnection.prepareStatement("UPDATE table_sch SET schedule_nextStartDate = '2000-01-01 00:00:00' WHERE schedule_id = ?"))
            {
                lStatement.setInt(1, lScheduleId);
                lStatement.executeUpdate();
            }
            finally
            {
                // The statement is closed by try-with-resources first, and the connection then
                // goes back to the factory even if the update throws.
                AppSettings.connectionFactory.freeConnection(lConnection);
            }
        }
        else
        {
            // The session gets its configuration and one agent instance before its state is set to
            // 5, so it is complete by the time the agent's armed-session turn can see it.
            lSessionId = post(lClient, "createSession&campaignId=" + lCampaignId + "&sutId=" + lSutId
                + "&parentFailedRule=3&parentUnknownRule=1&pick=1", form("session " + lName));
            post(lClient, "updateSessionConfigurations&sessionId=" + lSessionId + "&categoryIds=" + lCategoryId + "&configurationIds=" + lConfId, "");
            post(lClient, "updateSessionAgents&sessionId=" + lSessionId + "&agentIds=" + lAgentId + "&nbInstances=1&synchronizations=0", "");
            post(lClient, "updateSessionState&sessionId=" + lSessionId + "&state=5", "");
        }

        // the work loop's turn on the armed sessions (or the due schedules) of this agent, which returns once the session is terminated
        Thread lAgent = agentTurn(lAgentId, pScheduled ? "detectFirstSchedule" : "runStandardArmedSessions");
        // Waits at most 180000 ms (three minutes); if the thread is still alive after that, the
        // test fails instead of hanging, and the daemon flag keeps the thread from holding the JVM
        // open.
        lAgent.join(180000);
        assertFalse("the session was not terminated", lAgent.isAlive());
        if (pScheduled)
        {
            // the session the schedule became
            Connection lConnection = AppSettings.connectionFactory.getConnection();
            // The campaign was created fresh in this run, so the first session row that refers to
            // it is the one the schedule became.
            try (PreparedStatement lStatement = lConnection.prepareStatement("SELECT campaign_session_id FROM table_sess WHERE campaign_id = ?"))
            {
                lStatement.setInt(1, lCampaignId);
                java.sql.ResultSet lRows = lStatement.executeQuery();
                assertTrue("no session made", lRows.next());
                lSessionId = lRows.getInt(1);
            }
            finally
            {
                AppSettings.connectionFactory.freeConnection(lConnection);
            }
        }
        // Both branches end here with a known session id: its state through REST must be "4", and
        // its one testcase result must carry the created testcase id with status "1".
        assertEquals("4", XStudioRestApi.getSessionState("" + lSessionId));

        JSONObject lResult = new JSONObject(lClient.sendGet("?command=getSessionTestcasesResults&sessionId=" + lSessionId))
            .getJSONObject("list").getJSONObject("testcase");
        assertEquals(lResult.toString(), "" + lTestcaseId, "" + lResult.get("id"));
        assertEquals(lResult.toString(), "1", lResult.getString("status"));

        // Only the sequential run rebuilds a CampaignSession by hand for the finished session,
        // with the same category and configuration, and starts it as the work loop would.
        if (!pParallel && !pScheduled)
        {
            // the finished session run again as the work loop starts it; the live monitor reads each
            // category thread's agent sessions (ItemSnapshot) and their counters (LabeledItem2)
            Vector lCategories = new Vector();
            lCategories.add(new CategoryItem(lCategoryId, "qftest " + lName, "qftest.jar"));
            Vector lConfs = new Vector();
            lConfs.add(new Configuration(lConfId, "qftest_" + lName, lConf));
            CampaignSession lSession = new CampaignSession(lSessionId, lCategories, lConfs, false, false, false,
                AppSettings.serverUrl, AppSettings.currentProjectName, false, null, false);
            new RefreshScheduler2(lSession).execute();
            lSession.start();
            NodeSelectionSource lGroup = (NodeSelectionSource) lSession.getCategoryThreads().get(0);
            // Polls the first category thread every 500 ms at most 360 times, which is 180
            // seconds, until its thread state is 4; the assertion after the loop fails if the
            // limit ran out first.
            for (int i = 0; i < 360 && ((CategoryGroup) lGroup).getThreadState().getState() != 4; i++) Thread.sleep(500);
            assertEquals(4, ((CategoryGroup) lGroup).getThreadState().getState());
            // Exactly one agent session is expected, because the session has one agent with one
            // instance. Both its level and its instance counter must equal the agent id.
            assertEquals(1, lGroup.getSelectedIds().size());
            assertEquals(lAgentId, ((ItemSnapshot) lGroup.getSelectedIds().get(0)).getLevel());
            assertEquals(lAgentId, ((LabeledItem2) lGroup.getInstanceCounts().get(0)).getId());
        }
        // The trigger test compares this id with the event its trigger recorded.
        return lTestcaseId;
    }

    /**
     * the agent's REST login leaves the user the manual launchers store their results under
     * (SessionRunner's executor), his profile and the categories his teams may see, and the session
     * tree of tree_step_manual shows the session's test.
     */
    @Test
    public void restLoginLeavesTheUserTheManualLaunchersStoreResultsFor() throws Exception
    {
        // A separate client logs in through the authenticate command itself, so this data is
        // created before XStudioRestApi.authenticate is checked below.
        XStudioRestClient lClient = new XStudioRestClient(ApiServletTest.baseUrl, "admin", "password");
        lClient.sendPost("?command=authenticate&username=admin&password=password&userLanguage=en_US", "");
        String lName = "login " + System.currentTimeMillis();
        int lCategoryId = post(lClient, "createCategory", "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"manual " + lName
            + "\"},{\"id\":1,\"content\":\"\"},{\"id\":2,\"value\":\"manual.jar\"}]}}");
        int lFolderId = post(lClient, "createFolderUnderCategory&parentFolderId=5&categoryId=" + lCategoryId, form("folder " + lName));
        int lTestId = post(lClient, "createTest&parentFolderId=" + lFolderId, "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"test " + lName + "\"},"
            + "{\"id\":1,\"value\":\"20\"},{\"id\":2,\"value\":\"\"},{\"id\":4,\"value\":\"00:01:00\"},{\"id\":10,\"value\":\"10\"},"
            + "{\"id\":8,\"value\":\"\"},{\"id\":13,\"value\":\"1\"},{\"id\":31,\"value\":\"\"}]}}");
        int lTestcaseId = post(lClient, "createTestcase&testId=" + lTestId, "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"1\"},"
            + "{\"id\":1,\"value\":\"by hand\"},{\"id\":3,\"content\":\"\"},{\"id\":4,\"value\":\"\"},{\"id\":50,\"value\":\"\"}]}}");
        int lCampaignId = post(lClient, "createCampaign&parentFolderId=6", form("campaign " + lName));
        post(lClient, "updateCampaignTests&campaignId=" + lCampaignId + "&testIds=" + lTestId, "");
        int lSutId = post(lClient, "createSut&parentFolderId=2", "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"sut " + lName
            + "\"},{\"id\":1,\"value\":\"1.0\"}]}}");
        // This session gets an agent and is armed but has no configuration; it only has to give an
        // instance id to store a result under.
        int lSessionId = post(lClient, "createSession&campaignId=" + lCampaignId + "&sutId=" + lSutId
            + "&parentFailedRule=3&parentUnknownRule=1&pick=1", form("session " + lName));
        int lAgentId = post(lClient, "createAgentAuto&name=agent_login_" + System.currentTimeMillis() + "&os=Linux", "");
        post(lClient, "updateSessionAgents&sessionId=" + lSessionId + "&agentIds=" + lAgentId + "&nbInstances=1&synchronizations=0", "");
        post(lClient, "updateSessionState&sessionId=" + lSessionId + "&state=5", "");
        // The instance of this agent in the session, read back through getSessionInstances, is
        // what insertTestcaseResultWithRetry needs besides the session id.
        int lInstanceId = new JSONObject(lClient.sendGet("?command=getSessionInstances&sessionId=" + lSessionId + "&agentId=" + lAgentId))
            .getJSONObject("list").getJSONObject("instance").getInt("id");
        // the administrator's team (10) may see the new category
        Connection lConnection = AppSettings.connectionFactory.getConnection();
        // Grants the new category to team 10 directly in the database; the allowedProjectIds
        // assertion further down depends on this row.
        try (PreparedStatement lStatement = lConnection.prepareStatement("INSERT INTO table_usergroup_category (usergroup_id, category_id) VALUES (10, ?)"))
        {
            lStatement.setInt(1, lCategoryId);
            lStatement.executeUpdate();
        }
        finally
        {
            AppSettings.connectionFactory.freeConnection(lConnection);
        }

        // Clearing the current user and profile first means the assertions after the login show
        // what this login set, not what an earlier test left behind.
        AppSettings.currentUserId = null;
        AppSettings.currentUserProfile = null;
        assertEquals(DatabaseSetup.RESULT_OK, XStudioRestApi.authenticate(ApiServletTest.baseUrl, "admin", "password"));
        assertEquals("10", AppSettings.currentUserId);
        assertTrue(AppSettings.currentUserProfile, AppSettings.isAdmin());
        assertTrue("" + AppSettings.allowedProjectIds, AppSettings.allowedProjectIds.contains(lCategoryId));

        // a result given through a manual launcher's dialog is stored under the user
        int lExecutionId = SessionRunner.insertTestcaseResultWithRetry(lSessionId, lInstanceId, new CReturnStatus((short) 2, new Vector()),
            lTestcaseId, System.currentTimeMillis());
        assertTrue("" + lExecutionId, lExecutionId > 0);
        JSONObject lResult = new JSONObject(lClient.sendGet("?command=getSessionTestcasesResults&sessionId=" + lSessionId))
            .getJSONObject("list").getJSONObject("testcase");
        assertEquals("2", lResult.getString("status"));

        // tree_step_manual's tree: the category, its folder, the test and its testcase
        Vector lTests = new Vector();
        lTests.add(Integer.valueOf(lTestId));
        Vector lCases = new Vector();
        lCases.add(Integer.valueOf(lTestcaseId));
        // The tree is built from this test, this testcase and this session id only.
        FilterableTreeNode lRoot = ServiceLocator.getTreeManager().buildFilteredTestTree(lTests, lCases, "" + lSessionId);
        // (beside the categories of the class's other tests)
        Vector lNames = new Vector();
        // The root's children are categories, and other tests in the class add their own, so the
        // test only requires that the new category's name appears among them.
        for (int i = 0; i < lRoot.getChildCount(); i++) lNames.add(((NodeInfo2) ((FilterableTreeNode) lRoot.getChildAt(i)).getUserObject()).getName());
        assertTrue("" + lNames, lNames.contains("manual " + lName));
    }

    /**
     * a testcase failed in the tabular_manual launcher, which the agent runs on the display, opens the
     * defect generation assistant: its failed-tests tree holds the session's test and the create and
     * link keys, its destination tree the defect folder, both made after the agent had read its trees;
     * it generates a defect for the test and links an existing one, both to the test's execution
     */
    @Test
    public void bugGenerationAssistantGeneratesADefectAndLinksAnExistingOne() throws Exception
    {
        // Logs in again so that XStudioRestApi.client is set, since this test may run before or
        // after the others.
        assertEquals(DatabaseSetup.RESULT_OK, XStudioRestApi.authenticate(ApiServletTest.baseUrl, "admin", "password"));
        XStudioRestClient lClient = XStudioRestApi.client;
        // the test and defect trees as an earlier session of the agent read them
        AppSettings.getTestTreeModel();
        AppSettings.getDefectTreeModel();
        String lName = "assist " + System.currentTimeMillis();
        int lCategoryId = post(lClient, "createCategory", "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"manual " + lName
            + "\"},{\"id\":1,\"content\":\"\"},{\"id\":2,\"value\":\"tabular_manual.jar\"}]}}");
        int lFolderId = post(lClient, "createFolderUnderCategory&parentFolderId=5&categoryId=" + lCategoryId, form("folder " + lName));
        int lTestId = post(lClient, "createTest&parentFolderId=" + lFolderId, "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"test " + lName + "\"},"
            + "{\"id\":1,\"value\":\"20\"},{\"id\":2,\"value\":\"\"},{\"id\":4,\"value\":\"00:01:00\"},{\"id\":10,\"value\":\"10\"},"
            + "{\"id\":8,\"value\":\"\"},{\"id\":13,\"value\":\"1\"},{\"id\":31,\"value\":\"\"}]}}");
        post(lClient, "createTestcase&testId=" + lTestId, "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"1\"},"
            + "{\"id\":1,\"value\":\"by hand\"},{\"id\":3,\"content\":\"\"},{\"id\":4,\"value\":\"\"},{\"id\":50,\"value\":\"\"}]}}");
        int lCampaignId = post(lClient, "createCampaign&parentFolderId=6", form("campaign " + lName));
        post(lClient, "updateCampaignTests&campaignId=" + lCampaignId + "&testIds=" + lTestId, "");
        int lSutId = post(lClient, "createSut&parentFolderId=2", "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"sut " + lName
            + "\"},{\"id\":1,\"value\":\"1.0\"}]}}");
        int lSessionId = post(lClient, "createSession&campaignId=" + lCampaignId + "&sutId=" + lSutId
            + "&parentFailedRule=3&parentUnknownRule=1&pick=1", form("session " + lName));
        // lName contains spaces, so they become underscores in the configuration name. The empty
        // <conf> is enough for the tabular_manual launcher named by the category.
        int lConfId = post(lClient, "createConfiguration&categoryId=" + lCategoryId + "&configurationName=manual_" + lName.replace(' ', '_'), "<conf></conf>");
        post(lClient, "updateSessionConfigurations&sessionId=" + lSessionId + "&categoryIds=" + lCategoryId + "&configurationIds=" + lConfId, "");
        int lAgentId = post(lClient, "createAgentAuto&name=agent_assist_" + System.currentTimeMillis() + "&os=Linux", "");
        post(lClient, "updateSessionAgents&sessionId=" + lSessionId + "&agentIds=" + lAgentId + "&nbInstances=1&synchronizations=0", "");
        post(lClient, "updateSessionState&sessionId=" + lSessionId + "&state=5", "");
        // The folder the generated defect must land in; its id is used again in the assistant's
        // destination tree and in the SQL check.
        int lDefectFolderId = post(lClient, "createFolder&treeType=9&parentFolderId=7", form("defects " + lName));
        // An existing defect, assigned to user 10 and found in the new SUT, which is linked to the
        // test's execution through the chooser later on.
        int lBugId = post(lClient, "createBug&parentFolderId=" + lDefectFolderId + "&assignedToIds=10&foundInIds=" + lSutId,
            "{\"form\":{\"formItem\":[{\"id\":1,\"value\":\"known " + lName + "\"},{\"id\":3,\"value\":\"10\"},{\"id\":4,\"value\":\"20\"},{\"id\":5,\"value\":\"20\"}]}}");
        // The assistant option is switched on in the shared configuration before the agent turn
        // starts, so it is already set when the failure is submitted.
        AppSettings.applicationConfigBackup.setAssistantGenerationBugsWithManualTestingEnabled(true);

        Thread lAgent = agentTurn(lAgentId, "runStandardArmedSessions");

        // the testcase failed in the launcher's window, which is submitted
        Window lLauncher = TreeToolbarItemsTest.waitFor(() -> {
            for (Window lWindow : Window.getWindows()) {
                if (lWindow instanceof JFrame && lWindow.isShowing() && ((JFrame) lWindow).getTitle().contains(lName)) return lWindow;
            }
            return null;
        });
        // Presses every button whose action command ends with _result_failure, which fails the
        // single testcase, and then submits the launcher.
        for (Component lButton : TreeToolbarItemsTest.all(lLauncher, AbstractButton.class)) {
            if (((AbstractButton) lButton).getActionCommand().endsWith("_result_failure")) TreeToolbarItemsTest.press((AbstractButton) lButton);
        }
        TreeToolbarItemsTest.press(TreeToolbarItemsTest.submitButton(lLauncher));

        JDialog lAssistant = TreeToolbarItemsTest.waitFor(() -> TreeToolbarItemsTest.findDialog(AppSettings.localization.getTerm("window_title.Generate_defects")));
        // The assistant's FactTable components in the order found: the first is the failed-tests
        // tree, the second and third are edited below by node type and id.
        java.util.List<Component> lTrees = TreeToolbarItemsTest.all(lAssistant, FactTable.class);
        // The row key of the test node, built from type 6 and the test id, which pressRow selects
        // in the failed-tests tree.
        String lTestKey = NodeInfo2.uniqueIdFor((short) 6, lTestId);
        assertNotNull(TreeToolbarItemsTest.named(lAssistant, "s0_4096"));
        TestCampaignToolbarTest.pressRow((FactTable) lTrees.get(0), lTestKey);
        // Ticks the node of type 12 with id 10 in the second table, and then the node of type 3
        // for the defect folder in the third.
        edit(lTrees.get(1), (short) 12, 10);
        edit(lTrees.get(2), (short) 3, lDefectFolderId);
        for (Component lButton : TreeToolbarItemsTest.all(lAssistant, AbstractButton.class)) {
            if (AppSettings.localization.getTerm("button.Generate_bugs_automatically").equals(((AbstractButton) lButton).getText())) {
                TreeToolbarItemsTest.press((AbstractButton) lButton);
            }
        }
        // A defect with the given name in the given folder that is linked to an execution of the
        // given test; the three parameters are bound in that order by rows.
        String lDefect = "SELECT d.defect_id FROM table_def_int d, table_test_exec_def l, table_test_exec e WHERE d.defect_name = ? AND d.folder_id = ?"
            + " AND l.defect_id = d.defect_id AND e.test_exec_id = l.test_exec_id AND e.test_id = ?";
        Object[] lGenerated = { "Auto-generated: test " + lName, Integer.valueOf(lDefectFolderId), Integer.valueOf(lTestId) };
        // Generation may finish after the button press returns, so the check waits until rows
        // finds the defect instead of reading it once.
        assertNotNull(TreeToolbarItemsTest.waitFor(() -> rows(lDefect, lGenerated)));

        // the existing defect ticked in the defect chooser the link key opens
        TestCampaignToolbarTest.pressRow((FactTable) lTrees.get(0), lTestKey);
        TreeToolbarItemsTest.press(TreeToolbarItemsTest.named(lAssistant, "s0_8192"));
        JDialog lChooser = TreeToolbarItemsTest.waitFor(() -> TreeToolbarItemsTest.findDialog(AppSettings.localization.getTerm("window_title.Defects_chooser")));
        TreeToolbarItemsTest.press(TreeToolbarItemsTest.named(lChooser, "selectedOnly"));
        edit(TreeToolbarItemsTest.all(lChooser, FactTable.class).get(0), (short) 10, lBugId);
        TreeToolbarItemsTest.press(TreeToolbarItemsTest.submitButton(lChooser));
        // Waits until the chooser has closed before the assistant is submitted, so the link is
        // done before the launcher carries on.
        TreeToolbarItemsTest.waitFor(() -> lChooser.isShowing() ? null : Boolean.TRUE);
        TreeToolbarItemsTest.press(TreeToolbarItemsTest.submitButton(lAssistant));
        lAgent.join(180000);
        assertFalse("the session was not terminated", lAgent.isAlive());

        // After the session has ended, both the generated defect and the existing "known" defect
        // must be linked to an execution of the test in the defect folder.
        assertNotNull(rows(lDefect, lGenerated));
        assertNotNull(rows(lDefect, "known " + lName, Integer.valueOf(lDefectFolderId), Integer.valueOf(lTestId)));
    }

    /** the cell of the node's row in the tree's last column (its radio button or tick) edited as a click edits it */
    private static void edit(Component pTree, short pType, int pId) throws Exception
    {
        FactTable lTable = (FactTable) pTree;
        // The row comes from the node's type and id, and the column is always the last one.
        // editCellAt runs on the Swing event thread, as a click's edit would.
        TreeToolbarItemsTest.onEdt(() -> lTable.editCellAt(TreeToolbarItemsTest.nodeRow(lTable, pType, pId), lTable.getColumnCount() - 1));
    }

    /** the agent's work loop method (a turn on this agent's armed sessions or due schedules) started on its own thread */
    private static Thread agentTurn(int pAgentId, String pMethod) throws Exception
    {
        // The work loop runs as the agent whose id is stored here as the current project name. The
        // headless flag is set before the method is invoked.
        AppSettings.currentProjectName = "" + pAgentId;
        com.zenrano.xstudio_agent.AgentFlags.headless = true;
        // The turn methods are private, so they are looked up by name and made accessible, and
        // each call uses a new AgentWorkLoop.
        Method lTurn = AgentWorkLoop.class.getDeclaredMethod(pMethod);
        lTurn.setAccessible(true);
        Thread lAgent = new Thread(() -> {
            // An exception is printed and not rethrown, so a failing turn shows up only through
            // the assertions that follow the join.
            try { lTurn.invoke(new AgentWorkLoop()); } catch (Exception e) { e.printStackTrace(); }
        });
        lAgent.setDaemon(true);
        lAgent.start();
        return lAgent;
    }

    /** the first column of the query's first row, null while there is none */
    private static String rows(String pSql, Object... pValues) throws Exception
    {
        Connection lConnection = AppSettings.connectionFactory.getConnection();
        try (PreparedStatement lStatement = lConnection.prepareStatement(pSql))
        {
            // Values are bound in order from index 1 with setObject. For example, rows(sql,
            // lJobId) binds the job id to the single placeholder.
            for (int i = 0; i < pValues.length; i++) lStatement.setObject(i + 1, pValues[i]);
            java.sql.ResultSet lRows = lStatement.executeQuery();
            // Only the first row's first column is read, as a string, so numeric columns are
            // compared with strings such as "4".
            return lRows.next() ? lRows.getString(1) : null;
        }
        finally
        {
            // The connection is freed in finally even when the query throws, after
            // try-with-resources has closed the statement.
            AppSettings.connectionFactory.freeConnection(lConnection);
        }
    }

    /** a scanning job armed for the agent on a category whose launcher jar it can't load ends instead of staying running */
    @Test
    public void scanningJobWithoutLauncherEnds() throws Exception
    {
        assertEquals(DatabaseSetup.RESULT_OK, XStudioRestApi.authenticate(ApiServletTest.baseUrl, "admin", "password"));
        XStudioRestClient lClient = XStudioRestApi.client;
        String lName = "" + System.currentTimeMillis();
        // The category names a jar called missing_ plus the stamp, a file that no test here
        // creates, so the agent can't load its launcher.
        int lCategoryId = post(lClient, "createCategory", "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"scan " + lName
            + "\"},{\"id\":1,\"content\":\"\"},{\"id\":2,\"value\":\"missing_" + lName + ".jar\"}]}}");
        int lConfId = post(lClient, "createConfiguration&categoryId=" + lCategoryId + "&configurationName=scan_" + lName, "<conf/>");
        int lAgentId = post(lClient, "createAgentAuto&name=agent_scan_" + lName + "&os=Linux", "");
        int lJobId = post(lClient, "createScanningJob&categoryId=" + lCategoryId + "&confId=" + lConfId + "&agentId=" + lAgentId, "");

        // The job must end within 60 seconds: the thread has to be finished and the job's status
        // must read "4".
        Thread lAgent = agentTurn(lAgentId, "runScanningJobs");
        lAgent.join(60000);
        assertFalse(lAgent.isAlive());
        assertEquals("4", rows("SELECT scanning_job_status FROM table_scanning_job WHERE scanning_job_id = ?", lJobId));
    }

    /** a session whose first test has no testcase still hands the agent the tests after it, in both session readers */
    @Test
    public void testWithoutTestcaseLeavesTheNextTestsInTheSession() throws Exception
    {
        assertEquals(DatabaseSetup.RESULT_OK, XStudioRestApi.authenticate(ApiServletTest.baseUrl, "admin", "password"));
        XStudioRestClient lClient = XStudioRestApi.client;
        String lName = "" + System.currentTimeMillis();
        int lCategoryId = post(lClient, "createCategory", "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"qftest " + lName
            + "\"},{\"id\":1,\"content\":\"\"},{\"id\":2,\"value\":\"qftest.jar\"}]}}");
        // Test root path is /tmp because nothing is executed here; only the session readers are
        // exercised.
        String lConf = "<conf><form name=\"General\">" + item(1, "Test root path", "/tmp") + "</form></conf>";
        int lConfId = post(lClient, "createConfiguration&categoryId=" + lCategoryId + "&configurationName=qftest_" + lName, lConf);
        int lFolderId = post(lClient, "createFolderUnderCategory&parentFolderId=5&categoryId=" + lCategoryId, form("demo"));
        int[] lTestIds = new int[2];
        for (int i = 0; i < 2; i++)
        {
            lTestIds[i] = post(lClient, "createTest&parentFolderId=" + lFolderId, "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"test" + i + "\"},"
                + "{\"id\":1,\"value\":\"20\"},{\"id\":2,\"value\":\"demo\"},{\"id\":4,\"value\":\"00:01:00\"},{\"id\":10,\"value\":\"10\"},"
                + "{\"id\":8,\"value\":\"\"},{\"id\":13,\"value\":\"1\"},{\"id\":31,\"value\":\"\"}]}}");
        }
        // only the second test has a testcase
        int lTestcaseId = post(lClient, "createTestcase&testId=" + lTestIds[1], "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"1\"},"
            + "{\"id\":1,\"value\":\"ok\"},{\"id\":3,\"content\":\"\"},{\"id\":4,\"value\":\"\"},{\"id\":50,\"value\":\"\"}]}}");
        int lCampaignId = post(lClient, "createCampaign&parentFolderId=6", form("campaign " + lName));
        // The campaign lists the test without a testcase first and the one with a testcase second;
        // the session has a configuration but no agent and is never armed.
        post(lClient, "updateCampaignTests&campaignId=" + lCampaignId + "&testIds=" + lTestIds[0] + "," + lTestIds[1], "");
        int lSutId = post(lClient, "createSut&parentFolderId=2", "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"sut " + lName
            + "\"},{\"id\":1,\"value\":\"1.0\"}]}}");
        int lSessionId = post(lClient, "createSession&campaignId=" + lCampaignId + "&sutId=" + lSutId
            + "&parentFailedRule=3&parentUnknownRule=1&pick=1", form("session " + lName));
        post(lClient, "updateSessionConfigurations&sessionId=" + lSessionId + "&categoryIds=" + lCategoryId + "&configurationIds=" + lConfId, "");

        Vector lCategories = new Vector();
        lCategories.add(new CategoryItem(lCategoryId, "qftest " + lName, "qftest.jar"));
        Vector lConfs = new Vector();
        lConfs.add(new Configuration(lConfId, "qftest_" + lName, lConf));
        // the sequential session's reader (CampaignSession)
        CategorySessionData lData = new CategorySessionData(lCategories, lConfs, null, lSessionId, "session " + lName, false, false, null, false);
        assertTrue("" + lData.getTestIds(), lData.getTestIds().contains(lTestIds[1]));
        assertTrue("" + lData.getTestcaseIds(), lData.getTestcaseIds().contains(lTestcaseId));
        // the parallel session's reader (CampaignSession2)
        CategorySessionData2 lData2 = new CategorySessionData2((CategoryItem) lCategories.get(0), (Configuration) lConfs.get(0), null, lSessionId,
            "session " + lName, false, true, false, null, false);
        assertTrue("" + lData2.getTestIds(), lData2.getTestIds().contains(lTestIds[1]));
        assertTrue("" + lData2.getTestcaseIds(), lData2.getTestcaseIds().contains(lTestcaseId));
    }

    /**
     * the agent's start loads the trigger named by trigger.implementation (as the client's
     * start does) and the runner tells it of the testcase result it records.
     */
    @Test
    public void agentTriggerHearsTheTestcaseItExecutes() throws Exception
    {
        // Keeps the agent's own configuration object, because packTheTriggerJar replaces
        // AppSettings.applicationConfigBackup with settings read anew.
        com.zenrano.xcommon.conf_properties.CApplicationConfProperties lConf = AppSettings.applicationConfigBackup;
        com.zenrano.xtrigger.TriggerLoadingTest lJar = new com.zenrano.xtrigger.TriggerLoadingTest();
        lJar.packTheTriggerJar();
        // the jar's name (set by packTheTriggerJar in settings read anew from xstudio.conf) in the agent's own settings
        lConf.setTriggerImplementation(AppSettings.applicationConfigBackup.getTriggerImplementation());
        AppSettings.applicationConfigBackup = lConf;
        try
        {
            AgentLauncher.loadTrigger();
            // The cast fails the test if loadTrigger set some other trigger, and the assertion
            // fails it if no trigger was set at all.
            com.zenrano.xtrigger.TriggerLoadingTest.RecordingTrigger lTrigger = (com.zenrano.xtrigger.TriggerLoadingTest.RecordingTrigger) AppSettings.trigger;
            assertNotNull(lTrigger);

            // Runs the parallel armed session. Its returned testcase id must appear in the
            // trigger's last event with result 1.
            int lTestcaseId = runArmedSession(true, false);
            // (the REST server in this JVM tells it of the testcase creation before)
            assertEquals("" + lTrigger.events, "onTestcaseExecuted " + lTestcaseId + " 1", lTrigger.events.lastElement());
        }
        finally
        {
            // The packed jar is removed even when an assertion above fails.
            lJar.removeTheJar();
        }
    }
}
