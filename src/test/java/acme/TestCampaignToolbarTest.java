package acme;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CBugTrackingConfProperties;
import com.zenrano.xcommon.conf_properties.CPluginConfProperties;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;
import com.zenrano.xstudio.gui.CStudioMain;
import com.zenrano.xstudio.gui.LoginScreen;

/**
 * The test and campaign trees' pop-up menus as the client joins them: the client starts on a
 * fresh database (schema, login of admin, main window), a tab is picked, an item of its tree is
 * selected and the item of its view's pop-up menu is clicked as a user does; the dialog is filled
 * and submitted and the rows read back. Needs the local MariaDB that bin/start-db.sh starts and a
 * display (CI starts Xvfb).
 */
public class TestCampaignToolbarTest
{
    private static final String DATABASE_NAME = "xs_test_campaign_toolbar_" + System.currentTimeMillis();
    private static File conf;
    private static Server server;
    private static String restUrl;
    /** the texts of the message boxes the client showed, each answered with OK as a user does. */
    private static final java.util.List<String> MESSAGES = new java.util.concurrent.CopyOnWriteArrayList<String>();
    private static volatile boolean answering = true;

    @BeforeClass
    public static void startClient() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("CREATE DATABASE " + DATABASE_NAME);
        }
        // the REST server the client reads through, on the same database (as ApiServletTest)
        Path lRoot = Files.createTempDirectory("xstudio_webapp");
        for (String lConf : new String[] { "requirement.conf", "bugtracking.conf", "plugin.conf", "sso.conf" }) {
            Files.copy(Paths.get(lConf), lRoot.resolve(lConf));
        }
        String lText = new String(Files.readAllBytes(Paths.get("xstudio.conf")), StandardCharsets.UTF_8)
            .replaceAll("(?m)^database\\.name=.*$", "database.name=" + DATABASE_NAME);
        Files.write(lRoot.resolve("xstudio.conf"), lText.getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(lRoot.resolve("WEB-INF/lib"));
        try (DirectoryStream<Path> lJars = Files.newDirectoryStream(Paths.get("WEB-INF/lib"))) {
            for (Path lJar : lJars) {
                Files.copy(lJar, lRoot.resolve("WEB-INF/lib").resolve(lJar.getFileName()));
            }
        }
        server = new Server(0);
        WebAppContext lWebApp = new WebAppContext();
        lWebApp.setContextPath("/");
        lWebApp.setResourceBase(lRoot.toString());
        lWebApp.setDescriptor(new File("src/main/webapp/WEB-INF/web.xml").getAbsolutePath());
        lWebApp.setParentLoaderPriority(true);
        server.setHandler(lWebApp);

        conf = File.createTempFile("xstudio", ".conf");
        Files.write(conf.toPath(), lText.getBytes(StandardCharsets.UTF_8));
        // what CStudioMain.main reads and sets before the login screen
        AppSettings.applicationConfig = new CApplicationConfProperties(conf.getAbsolutePath());
        AppSettings.applicationConfigBackup = new CApplicationConfProperties(conf.getAbsolutePath());
        AppSettings.requirementConfigBackup = new CRequirementConfProperties("requirement.conf");
        AppSettings.bugTrackingConfigBackup = new CBugTrackingConfProperties("bugtracking.conf");
        AppSettings.pluginConfig = new CPluginConfProperties("plugin.conf");
        AppSettings.activeTabIndex = 4;
        AppSettings.activeTabInnerIndex = 4;
        AppSettings.showGrid = true;
        AppSettings.showIcons = AppSettings.applicationConfigBackup.getPreferredLoadingMethod().equals("Per tab (each tab is loaded when needed)");
        AppSettings.navigationHistory = new NavigationHistory();
        Thread lUser = new Thread(() -> {
            while (answering) {
                SwingUtilities.invokeLater(() -> {
                    for (Window lWindow : Window.getWindows()) {
                        JOptionPane lPane = lWindow.isShowing() ? (JOptionPane) find(lWindow, JOptionPane.class, null) : null;
                        if (lPane != null) {
                            MESSAGES.add(String.valueOf(lPane.getMessage()));
                            lWindow.dispose();
                        }
                    }
                });
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        lUser.setDaemon(true);
        lUser.start();
        // the client's start: the schema made on the empty database, the REST server reached
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectDatabase());
        server.start();
        // the servlet's start (same JVM) clears the client's grid flag, which the client's main sets
        AppSettings.showGrid = true;
        restUrl = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/api";
        Files.write(conf.toPath(), lText.replaceAll("(?m)^rest\\.api\\.base\\.url=.*$", "rest.api.base.url=" + restUrl).getBytes(StandardCharsets.UTF_8));
        AppSettings.applicationConfig = new CApplicationConfProperties(conf.getAbsolutePath());
        AppSettings.applicationConfigBackup = new CApplicationConfProperties(conf.getAbsolutePath());
        assertEquals(DatabaseSetup.RESULT_OK, StartupUtils.connectWithDefaults());

        // the login screen's submit: credentials, then the GUI set up on the EDT
        assertTrue(LoginScreen.loginUser("admin", "password", "[user's language]", null));
        ErrorHandler2.applyFontScale(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize);
        com.zenrano.xstudio.gui.ElementIconLoader.loadAll();
        SwingUtilities.invokeAndWait(CStudioMain::setUpApplication);
        for (int i = 0; i < 120 && (AppSettings.contentPanel == null || AppSettings.contentPanel.getMainTabs() == null); i++) {
            Thread.sleep(500);
        }
        assertNotNull(AppSettings.contentPanel);
    }

    @AfterClass
    public static void dropDatabase() throws Exception
    {
        answering = false;
        for (Window lWindow : Window.getWindows()) {
            lWindow.dispose();
        }
        server.stop();
        // the servlet's destroy deregisters the JDBC drivers
        DriverManager.registerDriver(new org.mariadb.jdbc.Driver());
        conf.delete();
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("DROP DATABASE IF EXISTS " + DATABASE_NAME);
        }
    }

    /** the test root's menu creates a category (an empty name refused), shown in the test tree */
    @Test
    public void testRootMenuCreatesACategory() throws Exception
    {
        // as by hand: the users tab opened once (the category dialog's user groups copy its tree)
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.userTreeTabIndex));
        for (int i = 0; i < 40 && AppSettings.getUserTreeModel() == null; i++) {
            Thread.sleep(250);
        }
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.testTreeTabIndex));
        select(AppSettings.contentPanel.getTestTree().getTreeFactory(), NodeInfo2.uniqueIdFor((short) 1, 7));
        assertTrue(AppSettings.contentPanel.testPanel instanceof RootNodeTabPanel);
        clickMenuItem(AppSettings.contentPanel.testPanel.getPanelToolbar(), "s6_1");
        assertTrue(submitDialog("").contains(AppSettings.localization.getTerm("error.content.Empty_name")));
        assertEquals(0, count("SELECT COUNT(*) FROM table_category WHERE category_name=''"));

        assertNull(submitDialog("Checkout suite"));
        int lCategoryId = count("SELECT category_id FROM table_category WHERE category_name='Checkout suite'");
        assertTrue(lCategoryId > 0);
        // the dialog closed once the category was stored, and the tree shows it
        assertNull(openDialog());
        assertNotNull(AppSettings.getTestNodeIndex().get(NodeInfo2.uniqueIdFor((short) 2, lCategoryId)));
    }

    /** the test folder's menu creates a test in that folder (its author the logged-in user) */
    @Test
    public void testFolderMenuCreatesATest() throws Exception
    {
        sessionThroughRest("folder");
        int lFolderId = count("SELECT folder_id FROM table_folder WHERE folder_name='login' ORDER BY folder_id DESC");
        // the test tree reloaded from the database as its refresh does, the folder selected in it
        AppSettings.loadStateFC = 1;
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.testTreeTabIndex));
        for (int i = 0; i < 40 && AppSettings.contentPanel.getTestTree().getTreeFactory().findNodeByKey(NodeInfo2.uniqueIdFor((short) 3, lFolderId)) == null; i++) {
            Thread.sleep(250);
        }
        select(AppSettings.contentPanel.getTestTree().getTreeFactory(), NodeInfo2.uniqueIdFor((short) 3, lFolderId));
        assertTrue(AppSettings.contentPanel.testPanel instanceof FolderDetailsPanel);
        clickMenuItem(AppSettings.contentPanel.testPanel.getPanelToolbar(), "s6_256");
        assertNull(submitDialog("Logout"));
        assertEquals(1, count("SELECT COUNT(*) FROM table_test WHERE test_name='Logout' AND folder_id=?", lFolderId));
        assertNull(openDialog());
    }

    /** a session's menu item "start" arms the session for the agent it names */
    @Test
    public void sessionMenuArmsTheSessionForItsAgent() throws Exception
    {
        int[] lIds = sessionThroughRest("arm");
        selectSession(lIds[0]);
        // its Details tab: every item labelled
        assertFalse(showing(AppSettings.contentPanel.campaignPanel.getCore(), javax.swing.JLabel.class).stream().anyMatch(l -> String.valueOf(((javax.swing.JLabel) l).getText()).contains("???")));
        FilterPanel lToolbar = AppSettings.contentPanel.campaignPanel.getPanelToolbar();
        clickMenuItem(lToolbar, "selectedOnly");
        assertTrue(lToolbar.getSelectCheckBox().isSelected());
        clickMenuItem(lToolbar, "start");
        for (int i = 0; i < 40 && count("SELECT campaign_session_status FROM table_sess WHERE campaign_session_id=?", lIds[0]) != 5; i++) {
            Thread.sleep(250);
        }
        assertEquals(5, count("SELECT campaign_session_status FROM table_sess WHERE campaign_session_id=?", lIds[0]));
        // the arming ran to its end (the progress details toggle read): the session's details window is kept
        String lUniqueId = ((NodeInfo2) AppSettings.contentPanel.campaignPanel.getTreeTableNode().getUserObject()).getUniqueId();
        for (int i = 0; i < 40 && PanelNavigator.getCache().get(lUniqueId) == null; i++) {
            Thread.sleep(250);
        }
        assertNotNull(PanelNavigator.getCache().get(lUniqueId));
        // the monitor's details window was built with a tab for the session's agent
        assertTrue(hasTab(((javax.swing.JFrame) PanelNavigator.getCache().get(lUniqueId)).getContentPane(), "agent_arm"));
        // the monitor on the armed session: the results' create-defects key off, the selected-only toggle cleared
        for (int i = 0; i < 40 && lToolbar.getBugButton().isEnabled(); i++) {
            Thread.sleep(250);
        }
        assertFalse(lToolbar.getBugButton().isEnabled());
        assertFalse(lToolbar.getSelectCheckBox().isSelected());
    }

    private static boolean hasTab(Container aParent, String aTitle)
    {
        for (Component lChild : aParent.getComponents()) {
            if ((lChild instanceof JTabbedPane && ((JTabbedPane) lChild).indexOfTab(aTitle) >= 0)
                || (lChild instanceof Container && hasTab((Container) lChild, aTitle))) {
                return true;
            }
        }
        return false;
    }

    /** the session's menu item "copy" opens the copy dialog (an empty name refused), which stores a copy on the session's SUT, the kept Success on its instance */
    @Test
    public void sessionMenuCopiesTheSession() throws Exception
    {
        int[] lIds = sessionThroughRest("copy");
        // the Success the agent stored for its instance
        String lInstanceId = new org.json.JSONObject(client.sendGet("?command=getSessionInstances&sessionId=" + lIds[0] + "&agentId=" + lIds[3]))
            .getJSONObject("list").getJSONObject("instance").getString("id");
        long lNow = System.currentTimeMillis();
        post(client, "insertSessionTestcaseResult&sessionId=" + lIds[0] + "&testcaseId=" + lIds[2] + "&instanceId=" + lInstanceId + "&result=1&timestamp=" + lNow,
            "{\"step\": [{\"timestamp\": \"" + lNow + "\", \"status\": \"1\", \"comments\": \"logged in\"}]}");
        // the session's SUT in a folder of the SUT tree, reloaded as the SUT tab's refresh does (the agent tree too)
        int lSutId = count("SELECT sut_id FROM table_sess WHERE campaign_session_id=?", lIds[0]);
        int lFolderId = post(client, "createFolder&treeType=2&parentFolderId=2", form(0, "value", "web copy", 1, "content", ""));
        post(client, "moveSuts&sutIds=" + lSutId + "&destParentFolderId=" + lFolderId, "");
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + DATABASE_NAME, "xstudio", "xstudio");
             PreparedStatement lStatement = lConnection.prepareStatement("UPDATE table_folder SET company_id=2 WHERE folder_id=?"))
        {
            // the folder of the company the SUT tree shows (as the client's folder dialog on a company makes it)
            lStatement.setInt(1, lFolderId);
            lStatement.executeUpdate();
        }
        SwingUtilities.invokeAndWait(() -> ServiceLocator.getTreeManager().loadSutTreeInMainThread());
        SwingUtilities.invokeAndWait(() -> ServiceLocator.getTreeManager().loadAgentTree(false));
        selectSession(lIds[0]);
        clickMenuItem(AppSettings.contentPanel.campaignPanel.getPanelToolbar(), "s13_64");
        assertNotNull(submitDialog(""));
        final Window lDialog = openDialog();
        final JTabbedPane lTabs = (JTabbedPane) find(lDialog, JTabbedPane.class, null);
        SwingUtilities.invokeAndWait(() -> lTabs.setSelectedIndex(lTabs.indexOfTab(AppSettings.localization.getTerm("label.Results_keeping"))));
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(lDialog, AbstractButton.class, AppSettings.localization.getTerm("report.Success"))).doClick());
        SwingUtilities.invokeAndWait(() -> lTabs.setSelectedIndex(0));
        assertNull(submitDialog("nightly copy"));
        assertEquals(lSutId, count("SELECT sut_id FROM table_sess WHERE campaign_session_name='nightly copy'"));
        assertEquals(1, count("SELECT e.testcase_exec_result FROM table_exec e, table_instance n, table_sess s WHERE n.instance_id=e.instance_id"
            + " AND n.campaign_session_id=s.campaign_session_id AND s.campaign_session_name='nightly copy' AND s.campaign_session_id<>? AND e.case_id=?",
            lIds[0], lIds[2]));
        assertNull(openDialog());
    }

    /** the session view's results tab shows the results tree of a session an agent ran */
    @Test
    public void sessionResultsTabShowsTheAgentsResults() throws Exception
    {
        int[] lIds = sessionThroughRest("results");
        // what the agent stores for its instance (as ApiServletExecutionTest's agent does)
        post(client, "updateSessionState&sessionId=" + lIds[0] + "&state=5", "");
        String lInstanceId = new org.json.JSONObject(client.sendGet("?command=getSessionInstances&sessionId=" + lIds[0] + "&agentId=" + lIds[3]))
            .getJSONObject("list").getJSONObject("instance").getString("id");
        long lNow = System.currentTimeMillis();
        post(client, "insertSessionTestcaseResult&sessionId=" + lIds[0] + "&testcaseId=" + lIds[2] + "&instanceId=" + lInstanceId + "&result=2&timestamp=" + lNow,
            "{\"step\": [{\"timestamp\": \"" + lNow + "\", \"status\": \"2\", \"comments\": \"no error message\"}]}");
        post(client, "insertSessionTestResult&sessionId=" + lIds[0] + "&testId=" + lIds[1] + "&instanceId=" + lInstanceId + "&result=2&timestamp=" + lNow, "");

        selectSession(lIds[0]);
        final SessionResultsPanel lSession = (SessionResultsPanel) AppSettings.contentPanel.campaignPanel;
        SwingUtilities.invokeAndWait(() -> {
            JTabbedPane lTabs = (JTabbedPane) find(lSession.getCore(), JTabbedPane.class, null);
            lTabs.setSelectedIndex(lTabs.indexOfTab(AppSettings.localization.getTerm("label.Results")));
        });
        for (int i = 0; i < 40 && lSession.treeView == null; i++) {
            Thread.sleep(250);
        }
        SwingUtilities.invokeAndWait(() -> { });
        // the session's results tree (the test tree with the agents' results) is built and shown
        assertNotNull(lSession.treeView);
        assertNotNull(lSession.treeView.getResultsTree().getRootNode());
        assertTrue(lSession.treeView.getResultsTree().getPanel().isShowing());
    }

    /**
     * the self-service chooser of a session hands the session the tests ticked (those the
     * self-service session runs) and the categories holding them (whose agents run them)
     */
    @Test
    public void selfServiceChooserHandsTheSessionTheTickedTestsAndTheirCategories() throws Exception
    {
        int[] lIds = sessionThroughRest("selfservice");
        int lCategoryId = count("SELECT category_id FROM table_category WHERE category_name='QF selfservice'");
        if (lCategoryId == lIds[1]) {
            // a category id other than the test's, so that the two lists tell apart
            post(client, "createCategory", form(0, "value", "QF spare", 1, "content", "", 2, "value", "qftest.jar"));
            lIds = sessionThroughRest("selfservice2");
            lCategoryId = count("SELECT category_id FROM table_category WHERE category_name='QF selfservice2'");
        }
        // the test tree reloaded (the chooser's tree copies it)
        AppSettings.loadStateFC = 1;
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.testTreeTabIndex));
        selectSession(lIds[0]);
        final SessionResultsPanel lSession = (SessionResultsPanel) AppSettings.contentPanel.campaignPanel;
        SwingUtilities.invokeLater(() -> PanelNavigator.chooseSelfServiceTests(lSession));
        final String lContinue = AppSettings.localization.getTerm("button.continue");
        final Window[] lDialog = new Window[1];
        for (int i = 0; i < 40 && lDialog[0] == null; i++) {
            Thread.sleep(250);
            SwingUtilities.invokeAndWait(() -> {
                for (Window lWindow : Window.getWindows()) {
                    if (lWindow instanceof javax.swing.JDialog && lWindow.isShowing() && find(lWindow, AbstractButton.class, lContinue) != null) {
                        lDialog[0] = lWindow;
                    }
                }
            });
        }
        assertNotNull("no self-service chooser open", lDialog[0]);
        // the campaign's test comes ticked: continue
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(lDialog[0], AbstractButton.class, lContinue)).doClick());
        assertEquals("[" + lIds[1] + "]", String.valueOf(lSession.getAgentsList()));
        assertEquals("[" + lCategoryId + "]", String.valueOf(lSession.getConfigurationList()));
    }

    /** the session view's Agents tab: the agent picked in its tree is stored as the session's by SUBMIT (table_instance) */
    @Test
    public void sessionAgentsTabStoresThePickedAgent() throws Exception
    {
        int lSessionId = sessionThroughRest("dispatch")[0];
        int lAgentId = post(client, "createAgentAuto&name=agent_dispatched&os=Linux", "");
        SwingUtilities.invokeAndWait(() -> ServiceLocator.getTreeManager().loadAgentTree(false));
        selectSession(lSessionId);
        final Container lSession = AppSettings.contentPanel.campaignPanel.getCore();
        SwingUtilities.invokeAndWait(() -> {
            JTabbedPane lTabs = (JTabbedPane) find(lSession, JTabbedPane.class, null);
            lTabs.setSelectedIndex(lTabs.indexOfTab(AppSettings.localization.getTerm("element.Agents")));
        });
        SwingUtilities.invokeAndWait(() -> {
            // the agent's radio button clicked
            FactTable lTable = (FactTable) find(lSession, FactTable.class, null);
            for (int i = 0; i < lTable.getTree().getRowCount(); i++) {
                lTable.getTree().expandRow(i);
            }
            int lRow = lTable.getTree().getRowForPath(new javax.swing.tree.TreePath(
                lTable.getTreeData().findNodeByKey(NodeInfo2.uniqueIdFor((short) 24, lAgentId)).getPath()));
            java.awt.Rectangle lCell = lTable.getCellRect(lRow, lTable.getColumnCount() - 1, false);
            lTable.dispatchEvent(new java.awt.event.MouseEvent(lTable, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                lCell.x + lCell.width / 2, lCell.y + lCell.height / 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
        });
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(lSession, AbstractButton.class, AppSettings.localization.getTerm("button.submit"))).doClick());
        assertEquals(1, count("SELECT COUNT(*) FROM table_instance WHERE agent_id=? AND campaign_session_id=?", lAgentId, lSessionId));
    }

    /** the export key of a test's Results > Testcases table writes the table to an Excel file in the folder picked in the chooser */
    @Test
    public void testResultsTestcasesTableIsExportedToExcel() throws Exception
    {
        int[] lIds = sessionThroughRest("export");
        post(client, "updateSessionState&sessionId=" + lIds[0] + "&state=5", "");
        String lInstanceId = new org.json.JSONObject(client.sendGet("?command=getSessionInstances&sessionId=" + lIds[0] + "&agentId=" + lIds[3]))
            .getJSONObject("list").getJSONObject("instance").getString("id");
        post(client, "insertSessionTestcaseResult&sessionId=" + lIds[0] + "&testcaseId=" + lIds[2] + "&instanceId=" + lInstanceId + "&result=2&timestamp="
            + System.currentTimeMillis(), "{\"step\": []}");
        selectTest(lIds[1]);
        for (String lTab : new String[] { "label.Results", "element.Testcases" }) {
            SwingUtilities.invokeAndWait(() -> {
                for (java.util.Iterator<Component> lPanes = showing(AppSettings.contentPanel.testPanel.getCore(), JTabbedPane.class).iterator(); lPanes.hasNext(); ) {
                    JTabbedPane lPane = (JTabbedPane) lPanes.next();
                    if (lPane.indexOfTab(AppSettings.localization.getTerm(lTab)) >= 0) {
                        lPane.setSelectedIndex(lPane.indexOfTab(AppSettings.localization.getTerm(lTab)));
                    }
                }
            });
        }
        // the table filled with the testcase's result
        for (int i = 0; i < 40 && showing(AppSettings.contentPanel.testPanel.getCore(), javax.swing.JTable.class).stream()
                 .noneMatch(lTable -> ((javax.swing.JTable) lTable).getRowCount() > 0); i++) {
            Thread.sleep(250);
        }
        AbstractButton lExport = (AbstractButton) named(AppSettings.contentPanel.testPanel.getCore(), "s20_65536");
        assertNotNull("no export key", lExport);
        SwingUtilities.invokeLater(lExport::doClick);
        // the folder picked in the chooser the key opens
        Path lFolder = Files.createTempDirectory("export");
        Window lChooser = dialogHolding(javax.swing.JFileChooser.class);
        assertNotNull("no folder chooser", lChooser);
        final javax.swing.JFileChooser lPicked = (javax.swing.JFileChooser) findAny(lChooser, javax.swing.JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            lPicked.setSelectedFile(lFolder.toFile());
            lPicked.approveSelection();
        });
        File[] lFiles = null;
        for (int i = 0; i < 40 && (lFiles == null || lFiles.length == 0); i++) {
            Thread.sleep(250);
            lFiles = lFolder.toFile().listFiles();
        }
        assertEquals(1, lFiles.length);
        assertTrue(lFiles[0].getName(), lFiles[0].getName().startsWith("testcases_results_") && lFiles[0].getName().endsWith(".xls"));
        // the testcase's row in the sheet (its texts stored in UTF-16), once the workbook is written into the file made at the export's start
        String lRow = new String("wrong password".getBytes(StandardCharsets.UTF_16LE), StandardCharsets.ISO_8859_1);
        String lSheet = new String(Files.readAllBytes(lFiles[0].toPath()), StandardCharsets.ISO_8859_1);
        for (int i = 0; i < 40 && !lSheet.contains(lRow); i++) {
            Thread.sleep(250);
            lSheet = new String(Files.readAllBytes(lFiles[0].toPath()), StandardCharsets.ISO_8859_1);
        }
        assertTrue(lSheet.contains(lRow));
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
    }

    /** the showing components of the type under the container */
    private static java.util.List<Component> showing(Container aParent, Class aType)
    {
        java.util.List<Component> lFound = new java.util.ArrayList<Component>();
        for (Component lChild : aParent.getComponents()) {
            if (aType.isInstance(lChild) && lChild.isShowing()) {
                lFound.add(lChild);
            }
            if (lChild instanceof Container) {
                lFound.addAll(showing((Container) lChild, aType));
            }
        }
        return lFound;
    }

    /** the campaign folder's menu creates a campaign holding the test ticked in its content tree */
    @Test
    public void campaignFolderMenuCreatesACampaignOfTheTickedTests() throws Exception
    {
        int lTestId = sessionThroughRest("content")[1];
        int lFolderId = count("SELECT folder_id FROM table_folder WHERE folder_name='release content'");
        // the test tree reloaded (the dialog's content tree copies it) and the campaign folder selected
        AppSettings.loadStateFC = 1;
        AppSettings.loadStateFD = 1;
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.testTreeTabIndex));
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
        for (int i = 0; i < 40 && AppSettings.contentPanel.getCampaignTree().getTreeFactory().findNodeByKey(NodeInfo2.uniqueIdFor((short) 3, lFolderId)) == null; i++) {
            Thread.sleep(250);
        }
        select(AppSettings.contentPanel.getCampaignTree().getTreeFactory(), NodeInfo2.uniqueIdFor((short) 3, lFolderId));
        clickMenuItem(AppSettings.contentPanel.campaignPanel.getPanelToolbar(), "s6_2048");
        final Window lDialog = openDialog();
        assertNotNull(lDialog);
        // the content tab: the tree expanded and the test's check box clicked as a user does
        final FactTable lTable = (FactTable) findAny(lDialog, FactTable.class);
        final JTabbedPane lTabs = (JTabbedPane) find(lDialog, JTabbedPane.class, null);
        SwingUtilities.invokeAndWait(() -> lTabs.setSelectedIndex(1));
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < lTable.getTree().getRowCount(); i++) {
                lTable.getTree().expandRow(i);
            }
            for (int i = 0; i < lTable.getRowCount(); i++) {
                NodeInfo2 lNode = (NodeInfo2) ((FilterableTreeNode) lTable.getValueAt(i, 0)).getUserObject();
                if (lNode.getType() == 6 && lNode.getId() == lTestId) {
                    // the check box column is drawn inside the dialog (the tree column no wider than its room)
                    java.awt.Rectangle lCell = lTable.getCellRect(i, 4, false);
                    assertTrue(lCell.x + lCell.width <= lTable.getParent().getWidth());
                    lTable.dispatchEvent(new java.awt.event.MouseEvent(lTable, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                        lCell.x + lCell.width / 2, lCell.y + lCell.height / 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
                    // every ancestor of the ticked test follows it, the tree's root too
                    assertNotEquals(1, ((NodeInfo2) ((FilterableTreeNode) ((FilterableTreeNode) lTable.getValueAt(i, 0)).getRoot()).getUserObject()).getSelectState());
                }
            }
        });
        SwingUtilities.invokeAndWait(() -> lTabs.setSelectedIndex(0));
        assertNull(submitDialog("smoke"));
        int lCampaignId = count("SELECT campaign_id FROM table_camp WHERE campaign_name='smoke' AND folder_id=?", lFolderId);
        assertTrue(lCampaignId > 0);
        assertEquals(lTestId, count("SELECT test_id FROM table_test_camp WHERE campaign_id=?", lCampaignId));
        assertNull(openDialog());
    }

    /**
     * a test ticked in the campaign's content tab is added to the tests it held (not stored
     * again beside them), and the order tab lists them
     */
    @Test
    public void campaignContentTabAddsATestAndTheOrderTabListsThem() throws Exception
    {
        int lOtherTestId = sessionThroughRest("other")[1];
        int lTestId = sessionThroughRest("order")[1];
        int lCampaignId = count("SELECT c.campaign_id FROM table_camp c, table_folder f WHERE f.folder_id=c.folder_id AND f.folder_name='release order'");
        AppSettings.loadStateFC = 1;
        AppSettings.loadStateFD = 1;
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.testTreeTabIndex));
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
        for (int i = 0; i < 40 && AppSettings.contentPanel.getCampaignTree().getTreeFactory().findNodeByKey(NodeInfo2.uniqueIdFor((short) 8, lCampaignId)) == null; i++) {
            Thread.sleep(250);
        }
        select(AppSettings.contentPanel.getCampaignTree().getTreeFactory(), NodeInfo2.uniqueIdFor((short) 8, lCampaignId));
        final CampaignResultsPanel lCampaign = (CampaignResultsPanel) AppSettings.contentPanel.campaignPanel;
        // the content tab: all tests shown, the other test ticked, submitted
        SwingUtilities.invokeAndWait(() -> lCampaign.mainTabs.setSelectedIndex(lCampaign.mainTabs.indexOfTab(AppSettings.localization.getTerm("label.Content"))));
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(lCampaign.mainTabs, AbstractButton.class, FilterPanel.SHOW_ALL_ITEMS_LABEL)).doClick());
        SwingUtilities.invokeAndWait(() -> {
            FactTable lTable = (FactTable) find(lCampaign.mainTabs, FactTable.class, null);
            for (int i = 0; i < lTable.getTree().getRowCount(); i++) {
                lTable.getTree().expandRow(i);
            }
            for (int i = 0; i < lTable.getRowCount(); i++) {
                NodeInfo2 lNode = (NodeInfo2) ((FilterableTreeNode) lTable.getValueAt(i, 0)).getUserObject();
                if (lNode.getType() == 6 && lNode.getId() == lOtherTestId) {
                    java.awt.Rectangle lCell = lTable.getCellRect(i, 1, false);
                    lTable.dispatchEvent(new java.awt.event.MouseEvent(lTable, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                        lCell.x + lCell.width / 2, lCell.y + lCell.height / 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
                }
            }
        });
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(lCampaign.mainTabs, AbstractButton.class, AppSettings.localization.getTerm("button.submit"))).doClick());
        assertEquals(1, count("SELECT COUNT(*) FROM table_test_camp WHERE campaign_id=? AND test_id=?", lCampaignId, lTestId));
        assertEquals(1, count("SELECT COUNT(*) FROM table_test_camp WHERE campaign_id=? AND test_id=?", lCampaignId, lOtherTestId));
        // the order tab of the campaign's view lists both tests
        select(AppSettings.contentPanel.getCampaignTree().getTreeFactory(), NodeInfo2.uniqueIdFor((short) 8, lCampaignId));
        final CampaignResultsPanel lView = (CampaignResultsPanel) AppSettings.contentPanel.campaignPanel;
        SwingUtilities.invokeAndWait(() -> lView.mainTabs.setSelectedIndex(lView.mainTabs.indexOfTab(AppSettings.localization.getTerm("label.Order"))));
        final int[] lRows = new int[1];
        SwingUtilities.invokeAndWait(() -> lRows[0] = ((javax.swing.JTable) find(lView.mainTabs, javax.swing.JTable.class, null)).getRowCount());
        assertEquals(2, lRows[0]);
    }

    /** the campaign's Coverage tab opens on its first sub-tab (SUTs) filled, not on a placeholder left blank */
    @Test
    public void campaignCoverageTabOpensOnItsFirstSubTabFilled() throws Exception
    {
        sessionThroughRest("coverage");
        int lCampaignId = count("SELECT c.campaign_id FROM table_camp c, table_folder f WHERE f.folder_id=c.folder_id AND f.folder_name='release coverage'");
        AppSettings.coverageTabIndex = 0;
        AppSettings.loadStateFC = 1;
        AppSettings.loadStateFD = 1;
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.testTreeTabIndex));
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
        for (int i = 0; i < 40 && AppSettings.contentPanel.getCampaignTree().getTreeFactory().findNodeByKey(NodeInfo2.uniqueIdFor((short) 8, lCampaignId)) == null; i++) {
            Thread.sleep(250);
        }
        select(AppSettings.contentPanel.getCampaignTree().getTreeFactory(), NodeInfo2.uniqueIdFor((short) 8, lCampaignId));
        final CampaignResultsPanel lCampaign = (CampaignResultsPanel) AppSettings.contentPanel.campaignPanel;
        final Component[] lShown = new Component[1];
        SwingUtilities.invokeAndWait(() -> lCampaign.mainTabs.setSelectedIndex(lCampaign.mainTabs.indexOfTab(AppSettings.localization.getTerm("label.Coverage"))));
        SwingUtilities.invokeAndWait(() -> lShown[0] = ((JTabbedPane) find((Container) lCampaign.mainTabs.getSelectedComponent(), JTabbedPane.class, null)).getSelectedComponent());
        assertFalse(lShown[0] instanceof javax.swing.Box.Filler);
    }

    /** with every tab loaded at once (not per tab), the campaign's Coverage tab still shows its first sub-tab filled */
    @Test
    public void campaignCoverageTabLoadedAtOnceShowsItsFirstSubTabFilled() throws Exception
    {
        sessionThroughRest("coverage_all");
        int lCampaignId = count("SELECT c.campaign_id FROM table_camp c, table_folder f WHERE f.folder_id=c.folder_id AND f.folder_name='release coverage_all'");
        boolean lPerTab = AppSettings.showIcons;
        AppSettings.showIcons = false;
        try {
            AppSettings.coverageTabIndex = 0;
            AppSettings.loadStateFC = 1;
            AppSettings.loadStateFD = 1;
            SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.testTreeTabIndex));
            SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
            for (int i = 0; i < 40 && AppSettings.contentPanel.getCampaignTree().getTreeFactory().findNodeByKey(NodeInfo2.uniqueIdFor((short) 8, lCampaignId)) == null; i++) {
                Thread.sleep(250);
            }
            select(AppSettings.contentPanel.getCampaignTree().getTreeFactory(), NodeInfo2.uniqueIdFor((short) 8, lCampaignId));
            final CampaignResultsPanel lCampaign = (CampaignResultsPanel) AppSettings.contentPanel.campaignPanel;
            final Component[] lShown = new Component[1];
            SwingUtilities.invokeAndWait(() -> lCampaign.mainTabs.setSelectedIndex(lCampaign.mainTabs.indexOfTab(AppSettings.localization.getTerm("label.Coverage"))));
            SwingUtilities.invokeAndWait(() -> lShown[0] = ((JTabbedPane) find((Container) lCampaign.mainTabs.getSelectedComponent(), JTabbedPane.class, null)).getSelectedComponent());
            assertFalse(lShown[0] instanceof javax.swing.Box.Filler);
        } finally {
            AppSettings.showIcons = lPerTab;
        }
    }

    /** the campaign's menu moves it to the folder picked, which the campaign tree then shows selected (no "incorrect id") */
    @Test
    public void campaignMenuMovesTheCampaignToThePickedFolder() throws Exception
    {
        sessionThroughRest("move");
        int lCampaignId = count("SELECT c.campaign_id FROM table_camp c, table_folder f WHERE f.folder_id=c.folder_id AND f.folder_name='release move'");
        int lFolderId = post(client, "createFolder&treeType=8&parentFolderId=6", form(0, "value", "release moved", 1, "content", ""));
        AppSettings.loadStateFC = 1;
        AppSettings.loadStateFD = 1;
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.testTreeTabIndex));
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
        for (int i = 0; i < 40 && AppSettings.contentPanel.getCampaignTree().getTreeFactory().findNodeByKey(NodeInfo2.uniqueIdFor((short) 3, lFolderId)) == null; i++) {
            Thread.sleep(250);
        }
        select(AppSettings.contentPanel.getCampaignTree().getTreeFactory(), NodeInfo2.uniqueIdFor((short) 8, lCampaignId));
        clickMenuItem(AppSettings.contentPanel.campaignPanel.getPanelToolbar(), "s11_512");
        final Window[] lDialog = new Window[1];
        SwingUtilities.invokeAndWait(() -> {
            for (Window lWindow : Window.getWindows()) {
                if (lWindow instanceof javax.swing.JDialog && lWindow.isShowing() && find(lWindow, FactTable.class, null) != null) {
                    lDialog[0] = lWindow;
                }
            }
            // the destination folder's radio button clicked
            FactTable lTable = (FactTable) find(lDialog[0], FactTable.class, null);
            for (int i = 0; i < lTable.getRowCount(); i++) {
                NodeInfo2 lNode = (NodeInfo2) ((FilterableTreeNode) lTable.getValueAt(i, 0)).getUserObject();
                if (lNode.getType() == 3 && lNode.getId() == lFolderId) {
                    java.awt.Rectangle lCell = lTable.getCellRect(i, 1, false);
                    lTable.dispatchEvent(new java.awt.event.MouseEvent(lTable, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                        lCell.x + lCell.width / 2, lCell.y + lCell.height / 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
                }
            }
        });
        int lMessages = MESSAGES.size();
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(lDialog[0], AbstractButton.class, AppSettings.localization.getTerm("button.submit"))).doClick());
        Thread.sleep(1500);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(lFolderId, count("SELECT folder_id FROM table_camp WHERE campaign_id=?", lCampaignId));
        assertEquals(lMessages, MESSAGES.size());
        assertEquals(NodeInfo2.uniqueIdFor((short) 3, lFolderId), AppSettings.contentPanel.getCampaignTree().getTreeFactory().getSelectedNodeId());
    }

    private static Component findAny(Container aParent, Class aType)
    {
        for (Component lChild : aParent.getComponents()) {
            if (aType.isInstance(lChild)) {
                return lChild;
            }
            if (lChild instanceof Container) {
                Component lFound = findAny((Container) lChild, aType);
                if (lFound != null) {
                    return lFound;
                }
            }
        }
        return null;
    }

    /** the results tree's key "create defects" stores a defect for the selected failed test (an empty name refused), linked to its execution, and selects it in the defect tree */
    @Test
    public void resultsTreeCreatesADefectForTheFailedTest() throws Exception
    {
        int[] lIds = sessionThroughRest("defect");
        post(client, "updateSessionState&sessionId=" + lIds[0] + "&state=5", "");
        String lInstanceId = new org.json.JSONObject(client.sendGet("?command=getSessionInstances&sessionId=" + lIds[0] + "&agentId=" + lIds[3]))
            .getJSONObject("list").getJSONObject("instance").getString("id");
        post(client, "insertSessionTestResult&sessionId=" + lIds[0] + "&testId=" + lIds[1] + "&instanceId=" + lInstanceId + "&result=2&timestamp=" + System.currentTimeMillis(), "");
        // a defect folder, the defect tree reloaded as its refresh does
        post(client, "createFolder&treeType=7&parentFolderId=7", form(0, "value", "login defects", 1, "content", ""));
        SwingUtilities.invokeAndWait(() -> ServiceLocator.getTreeManager().loadDefectTree(false, true));
        // the test tree reloaded as its refresh does (the results tree is built from it)
        AppSettings.loadStateFC = 1;
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.testTreeTabIndex));
        for (int i = 0; i < 40 && AppSettings.contentPanel.getTestTree().getTreeFactory().findNodeByKey(NodeInfo2.uniqueIdFor((short) 6, lIds[1])) == null; i++) {
            Thread.sleep(250);
        }
        selectSession(lIds[0]);
        final SessionResultsPanel lSession = (SessionResultsPanel) AppSettings.contentPanel.campaignPanel;
        SwingUtilities.invokeAndWait(() -> {
            JTabbedPane lTabs = (JTabbedPane) find(lSession.getCore(), JTabbedPane.class, null);
            lTabs.setSelectedIndex(lTabs.indexOfTab(AppSettings.localization.getTerm("label.Results")));
        });
        for (int i = 0; i < 40 && lSession.treeView == null; i++) {
            Thread.sleep(250);
        }
        select(lSession.treeView.getResultsTree(), NodeInfo2.uniqueIdFor((short) 6, lIds[1]));
        clickMenuItem(lSession.treeView.getResultsTree().getTreeLayout(), "s0_4096");
        assertNotNull(submitDialog(""));
        // the destination folder chosen and the assignee checked in their tabs, as clicking their cells does
        chooseRow("label.Destination_folder", "login defects");
        chooseRow("label.Assigned_to", "admin");
        chooseRow("label.Details", null);
        // no message box: the new defect is refreshed into the defect tree and selected there
        assertNull(submitDialog("Wrong password accepted"));
        assertEquals(1, count("SELECT COUNT(*) FROM table_def_int i, table_test_exec_def d, table_test_exec e WHERE i.defect_name='Wrong password accepted'"
            + " AND d.defect_id=i.defect_id AND e.test_exec_id=d.test_exec_id AND e.campaign_session_id=?", lIds[0]));
        assertEquals(NodeInfo2.uniqueIdFor((short) 10, count("SELECT defect_id FROM table_def_int WHERE defect_name='Wrong password accepted'")),
            AppSettings.contentPanel.getDefectTree().getTreeFactory().getSelectedNodeId());
        // back on the campaign tab, where the class's other tests start (their tab switches reload the trees)
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
    }

    /** the open dialog's tab shown and in it the last row labelled so (if any): its last cell edited as a click on it does */
    private static void chooseRow(String aTab, String aLabel) throws Exception
    {
        Window lFound = null;
        for (Window lWindow : Window.getWindows()) {
            if (lWindow instanceof javax.swing.JDialog && lWindow.isShowing() && find(lWindow, JTabbedPane.class, null) != null) {
                lFound = lWindow;
            }
        }
        final Window lDialog = lFound;
        SwingUtilities.invokeAndWait(() -> {
            JTabbedPane lTabs = (JTabbedPane) find(lDialog, JTabbedPane.class, null);
            lTabs.setSelectedIndex(lTabs.indexOfTab(AppSettings.localization.getTerm(aTab)));
        });
        SwingUtilities.invokeAndWait(() -> {
            if (aLabel == null) {
                return;
            }
            javax.swing.JTable lTable = (javax.swing.JTable) find(lDialog, javax.swing.JTable.class, null);
            int lRow = -1;
            for (int i = 0; i < lTable.getRowCount(); i++) {
                if (aLabel.equals(((NodeInfo2) ((FilterableTreeNode) lTable.getValueAt(i, 0)).getUserObject()).getName())) {
                    lRow = i;
                }
            }
            assertTrue(aLabel, lRow >= 0);
            lTable.editCellAt(lRow, lTable.getColumnCount() - 1);
            if (lTable.getCellEditor() != null) {
                lTable.getCellEditor().stopCellEditing();
            }
        });
    }

    /**
     * the campaign's item creates a schedule (operator, agent and SUT preselected, a week
     * day ticked); the schedule's copy item opens the copy dialog (execution options named, an
     * empty name refused) and stores the copy with the operator, SUT, agent and configuration it
     * preselects from the schedule
     */
    @Test
    public void campaignMenuCreatesAndCopiesASchedule() throws Exception
    {
        int[] lIds = sessionThroughRest("schedule");
        String lSession = " FROM table_sess_conf WHERE campaign_session_id=?";
        int lCampaignId = count("SELECT campaign_id FROM table_sess WHERE campaign_session_id=?", lIds[0]);
        // the SUT in a folder of the SUT tree's company (as its company node's menu makes it)
        int lSutFolderId = post(client, "createFolder&treeType=2&parentFolderId=2", form(0, "value", "shop", 1, "content", ""));
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + DATABASE_NAME, "xstudio", "xstudio");
             PreparedStatement lStatement = lConnection.prepareStatement("UPDATE table_folder SET company_id=2 WHERE folder_id=?"))
        {
            lStatement.setInt(1, lSutFolderId);
            lStatement.executeUpdate();
        }
        int lSutId = post(client, "createSut&parentFolderId=" + lSutFolderId, form(0, "value", "shop", 1, "value", "2.0"));
        // the user's preferred SUT and agent (preselected by the dialogs); the SUT, agent, test
        // and campaign trees reloaded as their refresh does; the campaign selected
        AppSettings.applicationConfigBackup.defaultSutAutomaticallySelectedInGUI = true;
        AppSettings.applicationConfigBackup.setDefaultSutId(lSutId);
        AppSettings.applicationConfigBackup.defaultAgentAutomaticallySelectedInGUI = true;
        AppSettings.applicationConfigBackup.setDefaultAgentId(lIds[3]);
        SwingUtilities.invokeAndWait(() -> ServiceLocator.getTreeManager().loadSutTreeInMainThread());
        SwingUtilities.invokeAndWait(() -> ServiceLocator.getTreeManager().loadAgentTree(false));
        AppSettings.loadStateFC = 1;
        AppSettings.loadStateFD = 1;
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.testTreeTabIndex));
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
        String lKey = NodeInfo2.uniqueIdFor((short) 8, lCampaignId);
        for (int i = 0; i < 40 && AppSettings.contentPanel.getCampaignTree().getTreeFactory().findNodeByKey(lKey) == null; i++) {
            Thread.sleep(250);
        }
        select(AppSettings.contentPanel.getCampaignTree().getTreeFactory(), lKey);
        assertTrue(AppSettings.contentPanel.campaignPanel instanceof CampaignResultsPanel);
        clickMenuItem(AppSettings.contentPanel.campaignPanel.getPanelToolbar(), "s6_16384");
        final Window lCreate = openDialog();
        final JTabbedPane lCreateTabs = (JTabbedPane) find(lCreate, JTabbedPane.class, null);
        SwingUtilities.invokeAndWait(() -> lCreateTabs.setSelectedIndex(lCreateTabs.indexOfTab(AppSettings.localization.getTerm("label.Scheduling"))));
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(lCreate, AbstractButton.class, AppSettings.localization.getTerm("label.Saturday"))).doClick());
        SwingUtilities.invokeAndWait(() -> lCreateTabs.setSelectedIndex(0));
        assertNull(submitDialog("weekly"));
        int lScheduleId = count("SELECT schedule_id FROM table_sch WHERE schedule_name='weekly'");
        assertEquals(1, count("SELECT COUNT(*) FROM table_sch WHERE schedule_every='7' AND user_id=10 AND sut_id=? AND schedule_id=?", lSutId, lScheduleId));
        assertEquals(lIds[3], count("SELECT agent_id FROM table_sch_agent WHERE schedule_id=?", lScheduleId));
        int lConfId = count("SELECT conf_id FROM table_sch_conf WHERE category_id=? AND schedule_id=?", count("SELECT category_id" + lSession, lIds[0]), lScheduleId);
        assertTrue(lConfId > 0);

        lKey = NodeInfo2.uniqueIdFor((short) 25, lScheduleId);
        select(AppSettings.contentPanel.getCampaignTree().getTreeFactory(), lKey);
        assertTrue(AppSettings.contentPanel.campaignPanel instanceof ScheduleItemTabs);
        clickMenuItem(AppSettings.contentPanel.campaignPanel.getPanelToolbar(), "s13_128");
        assertTrue(submitDialog("").contains(AppSettings.localization.getTerm("error.content.Empty_name")));
        final Window lDialog = openDialog();
        final JTabbedPane lTabs = (JTabbedPane) find(lDialog, JTabbedPane.class, null);
        SwingUtilities.invokeAndWait(() -> lTabs.setSelectedIndex(lTabs.indexOfTab(AppSettings.localization.getTerm("label.Configuration"))));
        assertNotNull(find(lDialog, AbstractButton.class, AppSettings.localization.getTerm("execution_options.parent_failed.Set_as_not_executed") + "                  "));
        SwingUtilities.invokeAndWait(() -> lTabs.setSelectedIndex(0));

        assertNull(submitDialog("weekly copy"));
        int lCopy = count("SELECT schedule_id FROM table_sch WHERE schedule_name='weekly copy'");
        assertEquals(1, count("SELECT COUNT(*) FROM table_sch WHERE schedule_every='7' AND user_id=10 AND sut_id=? AND schedule_id=?", lSutId, lCopy));
        assertEquals(lIds[3], count("SELECT agent_id FROM table_sch_agent WHERE schedule_id=?", lCopy));
        assertEquals(lConfId, count("SELECT conf_id FROM table_sch_conf WHERE schedule_id=?", lCopy));
    }

    /**
     * a schedule's configuration read before its Configuration tab was opened (as its copy item
     * reads it) is put into the Configuration tab; the CC e-mails tab keeps its own content
     */
    @Test
    public void scheduleConfigurationGoesIntoItsOwnTab() throws Exception
    {
        int[] lIds = sessionThroughRest("scheduletabs");
        int lCampaignId = count("SELECT campaign_id FROM table_sess WHERE campaign_session_id=?", lIds[0]);
        int lSutId = post(client, "createSut&parentFolderId=2", form(0, "value", "schedule tabs sut", 1, "value", "1.0"));
        int lScheduleId = post(client, "createSchedule&campaignId=" + lCampaignId + "&sutId=" + lSutId + "&parentFailedRule=0&parentUnknownRule=0&pick=0",
            form(0, "value", "tabs", 1, "value", "", 10, "value", "1", 11, "value", "2", 12, "value", "10:00:00"));
        selectSession(lIds[0]);
        AppSettings.selectedScheduleTabIndex = 0;
        select(AppSettings.contentPanel.getCampaignTree().getTreeFactory(), NodeInfo2.uniqueIdFor((short) 25, lScheduleId));
        assertTrue(AppSettings.contentPanel.campaignPanel instanceof ScheduleItemTabs);
        final ScheduleItemTabs lSchedule = (ScheduleItemTabs) AppSettings.contentPanel.campaignPanel;
        final Component[] lTabs = new Component[2];
        SwingUtilities.invokeAndWait(() -> {
            lSchedule.getConfigCategories();
            lTabs[0] = lSchedule.tabs.getComponentAt(lSchedule.tabs.indexOfTab(AppSettings.localization.getTerm("label.Configuration")));
            lTabs[1] = lSchedule.tabs.getComponentAt(lSchedule.tabs.indexOfTab(AppSettings.localization.getTerm("label.CCEmails")));
        });
        assertFalse(lTabs[0] instanceof javax.swing.Box.Filler);
        assertNotSame(lTabs[0], lTabs[1]);
    }

    /**
     * the campaign's create-session item: its Overloading lists give each attribute value the
     * name of its test (the link to it) and each parameter unpicked, without a value
     */
    @Test
    public void campaignMenuSessionDialogListsTheAttributesTestAndTheUnpickedParameters() throws Exception
    {
        int[] lIds = sessionThroughRest("overloading");
        int lAttributeId = post(client, "createAttribute", form(1, "value", "browser overloading", 2, "value", AppSettings.localization.getTerm("type.string"), 4, "value", "firefox;chrome"));
        post(client, "insertTestAttributeValue&testId=" + lIds[1] + "&attributeType=string&attributeId=" + lAttributeId + "&attributeValue=firefox", "");
        post(client, "createParameter", form(1, "value", "server_overloading", 2, "value", AppSettings.localization.getTerm("type.string"), 3, "value", "alpha;beta", 4, "value", ""));
        AppSettings.loadStateFC = 1;
        AppSettings.loadStateFD = 1;
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.testTreeTabIndex));
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
        String lKey = NodeInfo2.uniqueIdFor((short) 8, count("SELECT campaign_id FROM table_sess WHERE campaign_session_id=?", lIds[0]));
        for (int i = 0; i < 40 && AppSettings.contentPanel.getCampaignTree().getTreeFactory().findNodeByKey(lKey) == null; i++) {
            Thread.sleep(250);
        }
        select(AppSettings.contentPanel.getCampaignTree().getTreeFactory(), lKey);
        clickMenuItem(AppSettings.contentPanel.campaignPanel.getPanelToolbar(), "s6_4096");
        final Window lDialog = openDialog();
        final JTabbedPane lTabs = (JTabbedPane) find(lDialog, JTabbedPane.class, null);
        final Object[] lCells = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            lTabs.setSelectedIndex(lTabs.indexOfTab(AppSettings.localization.getTerm("label.Overloading")));
            JTabbedPane lLists = (JTabbedPane) lTabs.getSelectedComponent();
            lLists.setSelectedIndex(0);
            lCells[0] = cell((javax.swing.JTable) find(lLists, javax.swing.JTable.class, null), "element.Attribute", "browser overloading", "label.Name");
            lLists.setSelectedIndex(1);
            lCells[1] = cell((javax.swing.JTable) find(lLists, javax.swing.JTable.class, null), "label.Param", "server_overloading", "label.Value");
        });
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(lDialog, AbstractButton.class, AppSettings.localization.getTerm("button.cancel"))).doClick());
        for (int i = 0; i < 40 && lDialog.isShowing(); i++) {
            Thread.sleep(250);
        }
        assertEquals("Login", ((javax.swing.JLabel) lCells[0]).getText());
        assertEquals("", ((com.zenrano.xcommon.type.ITypeValue) lCells[1]).getValue());
    }

    /** the cell of the column titled aColumn (a term) on the row whose aKeyColumn cell is aKey */
    private static Object cell(javax.swing.JTable aTable, String aKeyColumn, String aKey, String aColumn)
    {
        int lKeyColumn = aTable.getColumnModel().getColumnIndex(AppSettings.localization.getTerm(aKeyColumn));
        for (int i = 0; i < aTable.getRowCount(); i++) {
            if (aKey.equals(aTable.getValueAt(i, lKeyColumn))) {
                return aTable.getValueAt(i, aTable.getColumnModel().getColumnIndex(AppSettings.localization.getTerm(aColumn)));
            }
        }
        return null;
    }

    /** a test's Move item moves it into the folder the user picks in the dialog's test tree */
    @Test
    public void testMenuMovesTheTestIntoTheFolderPickedInItsDialog() throws Exception
    {
        int[] lIds = sessionThroughRest("testmove");
        int lCategoryId = count("SELECT F.category_id FROM table_folder F, table_test T WHERE F.folder_id=T.folder_id AND T.test_id=?", lIds[1]);
        int lArchiveId = post(client, "createFolderUnderCategory&parentFolderId=5&categoryId=" + lCategoryId, form(0, "value", "archive", 1, "content", ""));
        selectTest(lIds[1]);
        clickMenuItem(AppSettings.contentPanel.testPanel.getPanelToolbar(), "s11_128");
        Window lDialog = dialogHolding(FactTable.class);
        assertNotNull("no move dialog", lDialog);
        // the user's click on the folder's row of the dialog's tree picks it
        pressRow((FactTable) findAny(lDialog, FactTable.class), NodeInfo2.uniqueIdFor((short) 3, lArchiveId));
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(lDialog, AbstractButton.class, AppSettings.localization.getTerm("button.submit"))).doClick());
        for (int i = 0; i < 40 && count("SELECT folder_id FROM table_test WHERE test_id=?", lIds[1]) != lArchiveId; i++) {
            Thread.sleep(250);
        }
        assertEquals(lArchiveId, count("SELECT folder_id FROM table_test WHERE test_id=?", lIds[1]));
    }

    /**
     * a folder's Copy item copies it to the destination picked in its dialog: a test folder into
     * another category, a requirement folder to the requirement tree's root (each with its items)
     */
    @Test
    public void folderMenuCopiesTheFolderIntoACategoryAndToTheRoot() throws Exception
    {
        int lTestFolderId = count("SELECT folder_id FROM table_test WHERE test_id=?", sessionThroughRest("foldercopy")[1]);
        int lCategoryId = post(client, "createCategory", form(0, "value", "QF copies", 1, "content", "", 2, "value", "qftest.jar"));
        int lReleaseId = post(client, "createFolder&treeType=4&parentFolderId=3", form(0, "value", "release 2", 1, "content", ""));
        int lPaymentsId = post(client, "createFolder&treeType=4&parentFolderId=" + lReleaseId, form(0, "value", "payments", 1, "content", ""));
        assertTrue(client.sendPost("?command=createRequirement&parentFolderId=" + lPaymentsId, "{\"form\":{\"formItem\":[{\"id\":1,\"value\":\"\"},"
            + "{\"id\":2,\"value\":\"Pay by card\"},{\"id\":3,\"content\":\"\"},{\"id\":4,\"value\":\"1\"},{\"id\":5,\"value\":\"10\"},{\"id\":6,\"value\":\"\"}]}}").contains("success"));
        // as by hand: the users tab opened once (the dialog's user groups copy its tree)
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.userTreeTabIndex));
        for (int i = 0; i < 40 && AppSettings.getUserTreeModel() == null; i++) {
            Thread.sleep(250);
        }
        AppSettings.loadStateFC = 1;
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.testTreeTabIndex));
        for (int i = 0; i < 40 && AppSettings.contentPanel.getTestTree().getTreeFactory().findNodeByKey(NodeInfo2.uniqueIdFor((short) 2, lCategoryId)) == null; i++) {
            Thread.sleep(250);
        }
        select(AppSettings.contentPanel.getTestTree().getTreeFactory(), NodeInfo2.uniqueIdFor((short) 3, lTestFolderId));
        copyFolder(AppSettings.contentPanel.testPanel.getPanelToolbar(), NodeInfo2.uniqueIdFor((short) 2, lCategoryId));
        int lCopyId = count("SELECT folder_id FROM table_folder WHERE folder_id_2=5 AND category_id=?", lCategoryId);
        assertEquals(1, count("SELECT COUNT(*) FROM table_test WHERE folder_id=? AND test_name='Login'", lCopyId));

        SwingUtilities.invokeAndWait(() -> {
            AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.requirementTreeTabIndex);
            AppSettings.contentPanel.refreshRequirementTreeSelected();
        });
        select(AppSettings.contentPanel.getRequirementTree().getTreeFactory(), NodeInfo2.uniqueIdFor((short) 3, lPaymentsId));
        assertTrue(AppSettings.contentPanel.requirementPanel instanceof FolderDetailsPanel);
        copyFolder(AppSettings.contentPanel.requirementPanel.getPanelToolbar(), NodeInfo2.uniqueIdFor((short) 1, 4));
        lCopyId = count("SELECT folder_id FROM table_folder WHERE folder_id_2=3 AND folder_name LIKE 'payments%'");
        assertEquals(1, count("SELECT COUNT(*) FROM table_req_int WHERE folder_id=? AND requirement_name='Pay by card'", lCopyId));
        // back on the campaign tab, where the class's other tests start (their tab switches reload the trees)
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
    }

    /** the shown folder's Copy item clicked, the destination's row picked in its dialog and submitted */
    private static void copyFolder(FilterPanel aToolbar, String aDestination) throws Exception
    {
        clickMenuItem(aToolbar, "s13_16");
        Window lDialog = dialogHolding(FactTable.class);
        assertNotNull("no copy folder dialog", lDialog);
        pressRow((FactTable) findAny(lDialog, FactTable.class), aDestination);
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(lDialog, AbstractButton.class, AppSettings.localization.getTerm("button.submit"))).doClick());
        for (int i = 0; i < 40 && lDialog.isShowing(); i++) {
            Thread.sleep(250);
        }
        assertFalse("copy folder dialog still open", lDialog.isShowing());
    }

    /** a timetag made by the main window's key, then a revision at priority 3: the timetag picked in the box shows the Details at priority 1 */
    @Test
    public void testDetailsAreReadAtTheTimetagPickedInTheMainWindow() throws Exception
    {
        selectTest(sessionThroughRest("timetag")[1]);
        SwingUtilities.invokeLater(((AbstractButton) named(AppSettings.contentPanel.getToolPanel().getButtonBar(), "addTimetag"))::doClick);
        for (int i = 0; i < 40 && openDialog() == null; i++) {
            Thread.sleep(250);
        }
        submitDialog("before priority 3");
        FormPanel lForm = ((TestDetailsPanel) AppSettings.contentPanel.testPanel).getDetailsPanel().getTestForm();
        SwingUtilities.invokeAndWait(() -> ((JTextField) lForm.getItem(2).getCore().getComponent()).setText("3"));
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(AppSettings.contentPanel.testPanel.getCore(), AbstractButton.class, AppSettings.localization.getTerm("button.submit"))).doClick());
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getVersionPanel().getVersionCombo().setSelectedItem("before priority 3"));
        String lPriority = null;
        for (int i = 0; i < 40 && !"1".equals(lPriority); i++) {
            Thread.sleep(250);
            lPriority = ((JTextField) ((TestDetailsPanel) AppSettings.contentPanel.testPanel).getDetailsPanel().getTestForm().getItem(2).getCore().getComponent()).getText();
        }
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getVersionPanel().getVersionCombo().setSelectedItem("LATEST"));
        assertEquals("1", lPriority);
    }

    /** the test view's bar above its tabs holds its keys: its create-testcase key opens the dialog that stores the testcase */
    @Test
    public void testViewBarCreatesATestcase() throws Exception
    {
        int lTestId = sessionThroughRest("viewbar")[1];
        selectTest(lTestId);
        // its Details tab: every item labelled, the executability (computed) only shown
        assertFalse(showing(AppSettings.contentPanel.testPanel.getCore(), javax.swing.JLabel.class).stream().anyMatch(l -> String.valueOf(((javax.swing.JLabel) l).getText()).contains("???")));
        assertFalse(((JTextField) ((TestDetailsPanel) AppSettings.contentPanel.testPanel).getDetailsPanel().getTestForm().getItem(11).getCore().getComponent()).isEditable());
        AbstractButton lKey = (AbstractButton) named(AppSettings.contentPanel.testPanel.getCore(), "s6_512");
        assertNotNull("no create-testcase key on the test view", lKey);
        SwingUtilities.invokeLater(lKey::doClick);
        for (int i = 0; i < 40 && openDialog() == null; i++) {
            Thread.sleep(100);
        }
        Window lDialog = openDialog();
        assertNotNull("no create testcase dialog", lDialog);
        SwingUtilities.invokeAndWait(() -> {
            java.util.List<JTextField> lFields = new java.util.ArrayList<JTextField>();
            collect(lDialog, lFields);
            lFields.get(1).setText("locked account");
            ((AbstractButton) find(lDialog, AbstractButton.class, AppSettings.localization.getTerm("button.submit"))).doClick();
        });
        for (int i = 0; i < 40 && count("SELECT COUNT(*) FROM table_case WHERE test_id=? AND testcase_name='locked account'", lTestId) == 0; i++) {
            Thread.sleep(250);
        }
        assertEquals(1, count("SELECT COUNT(*) FROM table_case WHERE test_id=? AND testcase_name='locked account'", lTestId));
        // back on the campaign tab, where the class's other tests start (their tab switches reload the trees)
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
    }

    /** a test's dependencies tab: another test ticked in its "from" tree is stored as the test it depends on */
    @Test
    public void dependenciesTabStoresTheTickedTest() throws Exception
    {
        int lOtherId = sessionThroughRest("depends")[1];
        int lTestId = sessionThroughRest("dependent")[1];
        selectTest(lTestId);
        JTabbedPane lTabs = (JTabbedPane) find(AppSettings.contentPanel.testPanel.getCore(), JTabbedPane.class, null);
        SwingUtilities.invokeAndWait(() -> lTabs.setSelectedIndex(lTabs.indexOfTab(AppSettings.localization.getTerm("label.Dependencies"))));
        SwingUtilities.invokeAndWait(() -> { });
        final FactTable lTable = (FactTable) find(AppSettings.contentPanel.testPanel.getCore(), FactTable.class, null);
        assertNotNull(lTable);
        // the tree shows only the ticked tests: the user turns its "show all" toggle
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JToggleButton lShowAll = (javax.swing.JToggleButton) named(AppSettings.contentPanel.testPanel.getCore(), "selectedOnly");
            if (lShowAll.isSelected()) {
                lShowAll.doClick();
            }
        });
        final boolean[] lTicked = new boolean[1];
        final StringBuilder lRows = new StringBuilder();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < lTable.getTree().getRowCount(); i++) {
                lTable.getTree().expandRow(i);
            }
            for (int i = 0; i < lTable.getRowCount(); i++) {
                NodeInfo2 lNode = (NodeInfo2) ((FilterableTreeNode) lTable.getValueAt(i, 0)).getUserObject();
                lRows.append(lNode.getUniqueId()).append(' ');
                if (lNode.getType() == 6 && lNode.getId() == lOtherId) {
                    java.awt.Rectangle lCell = lTable.getCellRect(i, 4, false);
                    lTable.dispatchEvent(new java.awt.event.MouseEvent(lTable, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                        lCell.x + lCell.width / 2, lCell.y + lCell.height / 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
                    lTicked[0] = true;
                }
            }
        });
        assertTrue("no row of the other test " + lOtherId + ": " + lRows, lTicked[0]);
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(AppSettings.contentPanel.testPanel.getCore(), AbstractButton.class, AppSettings.localization.getTerm("button.submit"))).doClick());
        assertEquals(lOtherId, count("SELECT dependsFromTest_id FROM table_test_dependencies WHERE test_id=?", lTestId));
    }

    private static Component named(Container aParent, String aName)
    {
        for (Component lChild : aParent.getComponents()) {
            if (aName.equals(lChild.getName()) && lChild.isShowing()) {
                return lChild;
            }
            Component lFound = (lChild instanceof Container) ? named((Container) lChild, aName) : null;
            if (lFound != null) {
                return lFound;
            }
        }
        return null;
    }

    /** a test's create-testcase dialog generates testcases holding every pair of the ticked parameters' values (its default pairwise algorithm), a Boolean one's two values among them (an empty name refused) */
    @Test
    public void testMenuGeneratesATestcasePerParameterCombination() throws Exception
    {
        int[] lIds = sessionThroughRest("params");
        for (String lName : new String[] { "browser", "language" }) {
            int lParamId = post(client, "createParameter", form(1, "value", lName, 2, "value", AppSettings.localization.getTerm("type.string"), 3, "value", "", 4, "value", ""));
            // the values the parameter's edit dialog stores
            try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + DATABASE_NAME, "xstudio", "xstudio");
                 PreparedStatement lStatement = lConnection.prepareStatement("UPDATE table_param_string SET param_string_normal_values=? WHERE param_string_id=?"))
            {
                lStatement.setString(1, lName + "A;" + lName + "B");
                lStatement.setInt(2, lParamId);
                lStatement.executeUpdate();
            }
        }
        int lBooleanId = post(client, "createParameter", form(1, "value", "headless", 2, "value", AppSettings.localization.getTerm("type.boolean"), 3, "value", "", 4, "value", ""));
        selectTest(lIds[1]);
        clickMenuItem(AppSettings.contentPanel.testPanel.getPanelToolbar(), "s6_512");
        Window lDialog = openDialog();
        assertNotNull("no create testcase dialog", lDialog);
        assertNotNull(submitDialog(""));
        JTabbedPane lTabs = (JTabbedPane) find(lDialog, JTabbedPane.class, null);
        SwingUtilities.invokeAndWait(() -> lTabs.setSelectedIndex(lTabs.indexOfTab(AppSettings.localization.getTerm("label.Params"))));
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(lDialog, AbstractButton.class, AppSettings.localization.getTerm("label.Generate"))).doClick());
        // the user ticks the three parameters in the table the Generate mode lists
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JTable lTable = (javax.swing.JTable) find(lDialog, javax.swing.JTable.class, null);
            for (int i = 0; i < lTable.getRowCount(); i++) {
                lTable.setValueAt(Boolean.TRUE, i, 3);
            }
        });
        SwingUtilities.invokeAndWait(() -> {
            lTabs.setSelectedIndex(0);
            java.util.List<JTextField> lFields = new java.util.ArrayList<JTextField>();
            collect(lDialog, lFields);
            lFields.get(0).setText("" + 7);
            lFields.get(1).setText("login");
        });
        int lMessages = MESSAGES.size();
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(lDialog, AbstractButton.class, AppSettings.localization.getTerm("button.submit"))).doClick());
        for (int i = 0; i < 80 && MESSAGES.size() == lMessages && lDialog.isShowing(); i++) {
            Thread.sleep(250);
        }
        assertEquals(String.valueOf(MESSAGES.size() > lMessages ? MESSAGES.get(lMessages) : null), lMessages, MESSAGES.size());
        assertEquals(5, count("SELECT COUNT(*) FROM table_case WHERE test_id=?", lIds[1]));
        assertEquals(2, count("SELECT COUNT(DISTINCT testcase_param_boolean_value) FROM table_case_param_boolean WHERE param_boolean_id=?", lBooleanId));
        // each generated testcase holds one value of each parameter, the four string pairs all there
        assertEquals(4, count("SELECT COUNT(DISTINCT CONCAT(B.testcase_param_string_value, L.testcase_param_string_value)) FROM table_case C, table_case_param_string B, table_case_param_string L, table_param_string PB, table_param_string PL"
            + " WHERE C.test_id=? AND B.case_id=C.case_id AND L.case_id=C.case_id AND B.param_string_id=PB.param_string_id AND PB.param_string_name='browser'"
            + " AND L.param_string_id=PL.param_string_id AND PL.param_string_name='language'", lIds[1]));
        // back on the campaign tab, where the class's other tests start (their tab switches reload the trees)
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
    }

    /** a testcase made from a reusable testcase comes into the test's testcases tree marked as reusable (its click opens the reusable testcase's view) */
    @Test
    public void testcaseOfAReusableTestcaseIsMarkedReusableInTheTestcasesTree() throws Exception
    {
        int lTestId = sessionThroughRest("reusable")[1];
        int lReusableId = post(client, "createReusableTestcase&parentFolderId=13", form(1, "value", "rtc-login", 3, "content", "", 4, "value", "", 50, "value", "<steps></steps>"));
        int lCaseId = post(client, "createTestcaseReferencingReusableTestcase&testId=" + lTestId + "&reusableTestcaseId=" + lReusableId, form(0, "value", "2"));
        // the tree the test's selection loads below the tests tree (TreeFactoryImpl2.onNodeChanged)
        FilterableTreeNode lCases = ServiceLocator.getTreeManager().buildTestCaseTree(lTestId);
        assertTrue(java.util.Collections.list(lCases.children()).stream().map(lRow -> (TestNode) ((FilterableTreeNode) lRow).getUserObject())
            .anyMatch(lRow -> lRow.getId() == lCaseId && lRow.isReusable()));
    }

    /** a test's "add a testcase from a reusable testcase" dialog stores the link with the picked reusable testcase's ready flags (here ready for manual run only) */
    @Test
    public void addReusableTestcaseDialogStoresTheReusableTestcasesReadyFlags() throws Exception
    {
        int lTestId = sessionThroughRest("rtcflags")[1];
        int lFolderId = post(client, "createFolder&treeType=12&parentFolderId=13", form(0, "value", "coupons", 1, "content", ""));
        int lReusableId = post(client, "createReusableTestcase&parentFolderId=" + lFolderId, form(1, "value", "rtc-coupon", 5, "value", "1", 3, "content", "", 4, "value", "", 50, "value", "<steps></steps>"));
        // the asset tree reloaded from the database as its tab's refresh does
        AppSettings.loadStateFH = 1;
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.assetTreeTabIndex));
        selectTest(lTestId);
        clickMenuItem(AppSettings.contentPanel.testPanel.getPanelToolbar(), "s8_8");
        Window lDialog = dialogHolding(FactTable.class);
        assertNotNull("no add reusable testcase dialog", lDialog);
        // the user opens the folder in the dialog's asset tree and picks the reusable testcase
        FactTable lTree = (FactTable) findAny(lDialog, FactTable.class);
        SwingUtilities.invokeAndWait(() -> lTree.getTree().expandPath(new javax.swing.tree.TreePath(lTree.getTreeData().findNodeByKey(NodeInfo2.uniqueIdFor((short) 3, lFolderId)).getPath())));
        pressRow(lTree, NodeInfo2.uniqueIdFor((short) 38, lReusableId));
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(lDialog, AbstractButton.class, AppSettings.localization.getTerm("button.submit"))).doClick());
        for (int i = 0; i < 40 && lDialog.isShowing(); i++) {
            Thread.sleep(250);
        }
        assertEquals(1, count("SELECT COUNT(*) FROM table_case WHERE test_id=? AND reusable=1 AND rcase_id=? AND testcase_dev_completed=0 AND testcase_auth_completed=1", lTestId, lReusableId));
        // back on the campaign tab, where the class's other tests start (their tab switches reload the trees)
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
    }

    /** a reusable testcase stored with the steps editor (as the REST server stores one): its procedure tab's tree editor key stores a revision of the tree editor type and the tab turns into the tree editor */
    @Test
    public void reusableTestcaseTreeEditorKeyTurnsItsProcedureTabIntoTheTreeEditor() throws Exception
    {
        sessionThroughRest("rtceditor");
        int lFolderId = post(client, "createFolder&treeType=12&parentFolderId=13", form(0, "value", "editors", 1, "content", ""));
        int lReusableId = post(client, "createReusableTestcase&parentFolderId=" + lFolderId, form(1, "value", "rtc-editor", 3, "content", "", 4, "value", "", 50, "value", "<steps></steps>"));
        String lKey = NodeInfo2.uniqueIdFor((short) 38, lReusableId);
        // the asset tree reloaded from the database as its tab's refresh does, the reusable testcase selected in it
        AppSettings.loadStateFH = 1;
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.assetTreeTabIndex));
        for (int i = 0; i < 40 && AppSettings.contentPanel.getAssetTree().getTreeFactory().findNodeByKey(lKey) == null; i++) {
            Thread.sleep(250);
        }
        assertNotNull(AppSettings.contentPanel.getAssetTree().getTreeFactory().findNodeByKey(lKey));
        select(AppSettings.contentPanel.getAssetTree().getTreeFactory(), lKey);
        for (int i = 0; i < 40 && !(AppSettings.contentPanel.assetPanel instanceof CaseNode); i++) {
            Thread.sleep(250);
        }
        CaseNode lView = (CaseNode) AppSettings.contentPanel.assetPanel;
        assertTrue(lView.getContent() instanceof PlainProcedurePanel);
        SwingUtilities.invokeAndWait(() -> lView.tabs.setSelectedIndex(1));
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(lView.getCore(), AbstractButton.class, AppSettings.localization.getTerm("label.Tree_editor_type"))).doClick());
        for (int i = 0; i < 40 && !(lView.getContent() instanceof TestCaseEditorPanel); i++) {
            Thread.sleep(250);
        }
        assertEquals(1, count("SELECT d.editor_type FROM table_rcase_data d, table_rcase_rcase_data l, table_rcase_data_tag g"
            + " WHERE l.data_id = d.data_id AND g.data_id = d.data_id AND g.tag_id = 10 AND l.rcase_id = ?", lReusableId));
        assertTrue(lView.getContent() instanceof TestCaseEditorPanel);
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
    }

    /** the step tree's add-step key on a testcase made by the create-testcase dialog stores a new procedure revision holding the step (an empty step refused); its refresh key reads the procedure again */
    @Test
    public void stepTreeAddsAStepAsANewProcedureRevision() throws Exception
    {
        int[] lIds = sessionThroughRest("steps");
        selectTest(lIds[1]);
        clickMenuItem(AppSettings.contentPanel.testPanel.getPanelToolbar(), "s6_512");
        Window lCreate = openDialog();
        SwingUtilities.invokeAndWait(() -> {
            java.util.List<JTextField> lFields = new java.util.ArrayList<JTextField>();
            collect(lCreate, lFields);
            lFields.get(1).setText("checkout");
        });
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(lCreate, AbstractButton.class, AppSettings.localization.getTerm("button.submit"))).doClick());
        for (int i = 0; i < 40 && lCreate.isShowing(); i++) {
            Thread.sleep(250);
        }
        int lCaseId = count("SELECT case_id FROM table_case WHERE testcase_name='checkout' AND test_id=?", lIds[1]);
        assertTrue(lCaseId > 0);
        String lRevision = "SELECT MAX(D.revision) FROM table_case_data D, table_case_case_data C WHERE C.data_id=D.data_id AND C.case_id=?";
        int lFirst = count(lRevision, lCaseId);

        // the dialog's submit put the new testcase in the tree; the user selects it
        for (int i = 0; i < 40 && AppSettings.contentPanel.getTestTree().getTreeFactory().findNodeByKey(NodeInfo2.uniqueIdFor((short) 7, lCaseId)) == null; i++) {
            Thread.sleep(250);
        }
        select(AppSettings.contentPanel.getTestTree().getTreeFactory(), NodeInfo2.uniqueIdFor((short) 7, lCaseId));
        assertTrue(String.valueOf(AppSettings.contentPanel.testPanel), AppSettings.contentPanel.testPanel instanceof TestcaseDetailsPanel);
        FilterPanel lStepToolbar = ((TestCaseEditorPanel) ((TestcaseDetailsPanel) AppSettings.contentPanel.testPanel).procedureTab).getTreeFactory().getTreeLayout();
        for (String lStep : new String[] { "", "Open the login page" }) {
            clickMenuItem(lStepToolbar, "s2_16");
            Window lDialog = dialogHolding(javax.swing.JTextArea.class);
            assertNotNull("no step dialog", lDialog);
            SwingUtilities.invokeAndWait(() -> ((javax.swing.JTextArea) find(lDialog, javax.swing.JTextArea.class, null)).setText(lStep));
            int lMessages = MESSAGES.size();
            SwingUtilities.invokeLater(() -> ((javax.swing.JDialog) lDialog).getRootPane().getDefaultButton().doClick());
            for (int i = 0; i < 40 && MESSAGES.size() == lMessages && lDialog.isShowing(); i++) {
                Thread.sleep(250);
            }
            SwingUtilities.invokeAndWait(() -> { });
            // the empty step is refused with a message, the dialog kept
            assertEquals(lStep.isEmpty(), MESSAGES.size() > lMessages);
            if (lStep.isEmpty()) {
                SwingUtilities.invokeAndWait(() -> lDialog.dispose());
            }
        }
        assertEquals(lFirst + 1, count(lRevision, lCaseId));
        assertEquals(1, count("SELECT COUNT(*) FROM table_case_data D, table_case_case_data C WHERE C.data_id=D.data_id AND C.case_id=?"
            + " AND D.revision=? AND D.testcase_steps LIKE '%Open the login page%'", lCaseId, lFirst + 1));
        // an AND operator added under the step's checks is drawn with its name
        ObjectTreeManager lSteps = ((TestCaseEditorPanel) ((TestcaseDetailsPanel) AppSettings.contentPanel.testPanel).procedureTab).getTreeFactory();
        select(lSteps, NodeInfo2.typeName((short) 19));
        clickMenuItem(lStepToolbar, "addOperator1");
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JTree lTree = lSteps.treeView.getTree();
            Object lOperator = null;
            for (java.util.Enumeration lNodes = ((FilterableTreeNode) lTree.getModel().getRoot()).depthFirstEnumeration(); lNodes.hasMoreElements(); ) {
                Object lNode = lNodes.nextElement();
                lOperator = ((StepTreeNodeData) ((FilterableTreeNode) lNode).getUserObject()).getType() == 14 ? lNode : lOperator;
            }
            assertEquals("and", ((javax.swing.JLabel) lTree.getCellRenderer().getTreeCellRendererComponent(lTree, lOperator, false, false, true, 0, false)).getText());
        });
        // a step stored by the REST API is shown once the step tree's refresh key has read the procedure again
        post(client, "updateTestcaseProcedure&testcaseId=" + lCaseId, form(50, "value", "<object type=\"root\"><object type=\"step\" description=\"Pay by card\">"
            + "<object type=\"parameters\"></object><object type=\"checks\"></object></object></object>"));
        clickMenuItem(lStepToolbar, "s16_512");
        assertTrue(((StepTreePanel) ((TestCaseEditorPanel) ((TestcaseDetailsPanel) AppSettings.contentPanel.testPanel).procedureTab).getTreeFactory()).toXml().contains("Pay by card"));
        // back on the campaign tab, where the class's other tests start (their tab switches reload the trees)
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
    }

    /** a category's scan key scans its configuration's test root for .qft files and imports them into the folder they lie in */
    @Test
    public void categoryMenuScansAndImportsThePhysicalTests() throws Exception
    {
        sessionThroughRest("scan");
        int lCategoryId = count("SELECT category_id FROM table_category WHERE category_name='QF scan'");
        Path lRoot = Files.createTempDirectory("qft_root");
        Files.createDirectories(lRoot.resolve("suite"));
        for (String lName : new String[] { "login.qft", "logout.qft" }) {
            Files.write(lRoot.resolve("suite").resolve(lName), "<QFTestSuite/>".getBytes(StandardCharsets.UTF_8));
        }
        ServiceLocator.getInserter().insertConfiguration("qftest.jar", "scan root", ConfigurationPanel.wrapConfiguration("qftest.jar", "QF scan")
            .replace("name=\"Test root path\" value=\"\"", "name=\"Test root path\" value=\"" + lRoot + "\""));
        AppSettings.loadStateFC = 1;
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.testTreeTabIndex));
        for (int i = 0; i < 40 && AppSettings.contentPanel.getTestTree().getTreeFactory().findNodeByKey(NodeInfo2.uniqueIdFor((short) 2, lCategoryId)) == null; i++) {
            Thread.sleep(250);
        }
        select(AppSettings.contentPanel.getTestTree().getTreeFactory(), NodeInfo2.uniqueIdFor((short) 2, lCategoryId));
        assertTrue(String.valueOf(AppSettings.contentPanel.testPanel), AppSettings.contentPanel.testPanel instanceof CategoryPanel);
        clickMenuItem(AppSettings.contentPanel.testPanel.getPanelToolbar(), "s7_64");
        Window lScan = dialogHolding(javax.swing.JComboBox.class);
        assertNotNull("no scan dialog", lScan);
        // the user picks the configuration and presses Scan
        SwingUtilities.invokeAndWait(() -> ((javax.swing.JComboBox) findAny(lScan, javax.swing.JComboBox.class)).setSelectedItem("scan root"));
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(lScan, AbstractButton.class, "Scan")).doClick());
        Window lResults = dialogHolding(javax.swing.JRadioButton.class);
        assertNotNull("no scan results dialog " + MESSAGES, lResults);
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(lResults, AbstractButton.class, AppSettings.localization.getTerm("button.submit"))).doClick());
        String lStored = "SELECT COUNT(*) FROM table_test T, table_folder F WHERE T.folder_id=F.folder_id AND F.folder_name='suite' AND F.category_id=?"
            + " AND T.test_name IN ('login', 'logout')";
        for (int i = 0; i < 80 && count(lStored, lCategoryId) < 2; i++) {
            Thread.sleep(250);
        }
        assertEquals(String.valueOf(MESSAGES), 2, count(lStored, lCategoryId));
        // back on the campaign tab, where the class's other tests start (their tab switches reload the trees)
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
    }

    /** the test's "run test now" key stores a campaign of the test in folder 30 and a session of it armed for the chosen agent and SUT */
    @Test
    public void testMenuRunsTheTestNowInAThrowawayCampaign() throws Exception
    {
        int[] lIds = sessionThroughRest("runnow");
        // an agent named as this machine (the dialog warns of agents whose name is no host)
        String lHost = java.net.InetAddress.getLocalHost().getHostName();
        int lAgentId = post(client, "createAgentAuto&name=" + java.net.URLEncoder.encode(lHost, "UTF-8") + "&os=Linux", "");
        int lSutId = count("SELECT sut_id FROM table_sess WHERE campaign_session_id=?", lIds[0]);
        int lSutFolderId = post(client, "createFolder&treeType=2&parentFolderId=2", form(0, "value", "run now", 1, "content", ""));
        post(client, "moveSuts&sutIds=" + lSutId + "&destParentFolderId=" + lSutFolderId, "");
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + DATABASE_NAME, "xstudio", "xstudio");
             PreparedStatement lStatement = lConnection.prepareStatement("UPDATE table_folder SET company_id=2 WHERE folder_id=?"))
        {
            lStatement.setInt(1, lSutFolderId);
            lStatement.executeUpdate();
        }
        // the user's preferred SUT preselected (the dialog stores its SUT and agent as the next defaults: kept for the class's other tests)
        boolean lPreselect = AppSettings.applicationConfigBackup.defaultSutAutomaticallySelectedInGUI;
        int lDefaultSutId = AppSettings.applicationConfigBackup.defaultSutId;
        int lDefaultAgentId = AppSettings.applicationConfigBackup.defaultAgentId;
        AppSettings.applicationConfigBackup.defaultSutAutomaticallySelectedInGUI = true;
        AppSettings.applicationConfigBackup.setDefaultSutId(lSutId);
        SwingUtilities.invokeAndWait(() -> ServiceLocator.getTreeManager().loadSutTreeInMainThread());
        SwingUtilities.invokeAndWait(() -> ServiceLocator.getTreeManager().loadAgentTree(false));
        selectTest(lIds[1]);
        clickMenuItem(AppSettings.contentPanel.testPanel.getPanelToolbar(), "start");
        Window lDialog = dialogHolding(JTabbedPane.class);
        assertNotNull("no run test dialog", lDialog);
        chooseRow("label.Test_operator", "admin");
        chooseRow("element.Agent", lHost);
        int lMessages = MESSAGES.size();
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(lDialog, AbstractButton.class, AppSettings.localization.getTerm("button.submit"))).doClick());
        String lArmed = "SELECT COUNT(*) FROM table_camp C, table_test_camp T, table_sess S, table_instance A WHERE C.folder_id=30 AND T.campaign_id=C.campaign_id"
            + " AND T.test_id=? AND S.campaign_id=C.campaign_id AND S.sut_id=? AND S.campaign_session_status=5"
            + " AND A.campaign_session_id=S.campaign_session_id AND A.agent_id=?";
        for (int i = 0; i < 80 && count(lArmed, lIds[1], lSutId, lAgentId) == 0 && MESSAGES.size() == lMessages; i++) {
            Thread.sleep(250);
        }
        AppSettings.applicationConfigBackup.defaultSutAutomaticallySelectedInGUI = lPreselect;
        AppSettings.applicationConfigBackup.setDefaultSutId(lDefaultSutId);
        AppSettings.applicationConfigBackup.setDefaultAgentId(lDefaultAgentId);
        assertEquals(String.valueOf(MESSAGES), lMessages, MESSAGES.size());
        assertEquals(1, count(lArmed, lIds[1], lSutId, lAgentId));
        // back on the campaign tab, where the class's other tests start (their tab switches reload the trees)
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
    }

    private static void collect(Container aParent, java.util.List<JTextField> aFields)
    {
        for (Component lChild : aParent.getComponents()) {
            if (lChild instanceof JTextField && lChild.isShowing()) {
                aFields.add((JTextField) lChild);
            } else if (lChild instanceof Container) {
                collect((Container) lChild, aFields);
            }
        }
    }


    /** the test tree reloaded from the database as its refresh does, and the test selected in it */
    private static void selectTest(int aTestId) throws Exception
    {
        AppSettings.loadStateFC = 1;
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.testTreeTabIndex));
        for (int i = 0; i < 40 && AppSettings.contentPanel.getTestTree().getTreeFactory().findNodeByKey(NodeInfo2.uniqueIdFor((short) 6, aTestId)) == null; i++) {
            Thread.sleep(250);
        }
        select(AppSettings.contentPanel.getTestTree().getTreeFactory(), NodeInfo2.uniqueIdFor((short) 6, aTestId));
        assertTrue(AppSettings.contentPanel.testPanel instanceof TestDetailsPanel);
    }

    /** a left press on the row of the node, as the user's click on a dialog's tree */
    static void pressRow(FactTable aTable, String aUniqueId) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            FilterableTreeNode lNode = aTable.getTreeData().findNodeByKey(aUniqueId);
            int lRow = aTable.getTree().getRowForPath(new javax.swing.tree.TreePath(lNode.getPath()));
            java.awt.Rectangle lCell = aTable.getCellRect(lRow, 0, true);
            aTable.dispatchEvent(new java.awt.event.MouseEvent(aTable, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                java.awt.event.InputEvent.BUTTON1_DOWN_MASK, lCell.x + lCell.width - 4, lCell.y + lCell.height / 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
        });
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** the open dialog holding a component of the type (on any of its tabs), or null. */
    private static Window dialogHolding(Class<?> aType) throws Exception
    {
        for (int i = 0; i < 40; i++) {
            final Window[] lDialog = new Window[1];
            SwingUtilities.invokeAndWait(() -> {
                for (Window lWindow : Window.getWindows()) {
                    if (lWindow instanceof javax.swing.JDialog && lWindow.isShowing() && findAny(lWindow, aType) != null) {
                        lDialog[0] = lWindow;
                    }
                }
            });
            if (lDialog[0] != null) {
                return lDialog[0];
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static XStudioRestClient client;

    /**
     * a session of a campaign holding a QF-Test test with a testcase, on a SUT, for a new agent,
     * with a configuration of the category: {session, test, testcase, agent}
     */
    private static int[] sessionThroughRest(String aName) throws Exception
    {
        return sessionThroughRest(aName, "qftest.jar");
    }

    /** the same session, its category on the launcher named and a configuration of that launcher's template */
    private static int[] sessionThroughRest(String aName, String aLauncher) throws Exception
    {
        if (client == null) {
            client = new XStudioRestClient(restUrl, "admin", "password");
            assertNotNull(client.sendPost("?command=authenticate&username=admin&password=password&userLanguage=en_US", ""));
        }
        int lCategoryId = post(client, "createCategory", form(0, "value", "QF " + aName, 1, "content", "", 2, "value", aLauncher));
        int lFolderId = post(client, "createFolderUnderCategory&parentFolderId=5&categoryId=" + lCategoryId, form(0, "value", "login", 1, "content", ""));
        int lTestId = post(client, "createTest&parentFolderId=" + lFolderId, form(0, "value", "Login", 1, "value", "1", 2, "value", "", 3, "value", "",
            4, "value", "00:01:00", 8, "value", "", 10, "value", "10", 13, "value", "1", 20, "content", "", 21, "content", ""));
        int lTestcaseId = post(client, "createTestcase&testId=" + lTestId, form(0, "value", "1", 1, "value", "wrong password", 3, "content", "", 4, "value", "", 50, "value", ""));
        int lCampaignFolderId = post(client, "createFolder&treeType=8&parentFolderId=6", form(0, "value", "release " + aName, 1, "content", ""));
        int lCampaignId = post(client, "createCampaign&parentFolderId=" + lCampaignFolderId, form(0, "value", "nightly", 1, "value", ""));
        post(client, "updateCampaignTests&campaignId=" + lCampaignId + "&testIds=" + lTestId, "");
        int lSutId = post(client, "createSut&parentFolderId=2", form(0, "value", "shop " + aName, 1, "value", "1.0"));
        int lSessionId = post(client, "createSession&campaignId=" + lCampaignId + "&sutId=" + lSutId + "&parentFailedRule=3&parentUnknownRule=1&pick=1",
            form(0, "value", "nightly " + aName));
        int lAgentId = post(client, "createAgentAuto&name=agent_" + aName + "&os=Linux", "");
        post(client, "updateSessionAgents&sessionId=" + lSessionId + "&agentIds=" + lAgentId + "&nbInstances=1&synchronizations=0", "");
        int lConfId = ServiceLocator.getInserter().insertConfiguration(aLauncher, "local " + aName, ConfigurationPanel.wrapConfiguration(aLauncher, "QF " + aName));
        post(client, "updateSessionConfigurations&sessionId=" + lSessionId + "&categoryIds=" + lCategoryId + "&configurationIds=" + lConfId, "");
        return new int[] { lSessionId, lTestId, lTestcaseId, lAgentId };
    }

    /** a form of items {id, field, text}... */
    private static String form(Object... aItems)
    {
        StringBuilder lForm = new StringBuilder();
        for (int i = 0; i < aItems.length; i += 3) {
            lForm.append(i == 0 ? "" : ",").append("{\"id\":").append(aItems[i]).append(",\"").append(aItems[i + 1]).append("\":")
                .append(org.json.JSONObject.quote((String) aItems[i + 2])).append("}");
        }
        return "{\"form\":{\"formItem\":[" + lForm + "]}}";
    }

    /** the campaign tab picked (its tree loaded from the database) and the session selected in it */
    private static void selectSession(int aSessionId) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
        for (int i = 0; i < 40 && AppSettings.contentPanel.getCampaignTree() == null; i++) {
            Thread.sleep(250);
        }
        if (AppSettings.contentPanel.getCampaignTree().getTreeFactory().findNodeByKey(NodeInfo2.uniqueIdFor((short) 9, aSessionId)) == null) {
            // the tree was loaded before the session was made: reload it as its refresh does
            AppSettings.loadStateFD = 1;
            SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.testTreeTabIndex));
            SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
        }
        for (int i = 0; i < 40 && AppSettings.contentPanel.getCampaignTree().getTreeFactory().findNodeByKey(NodeInfo2.uniqueIdFor((short) 9, aSessionId)) == null; i++) {
            Thread.sleep(250);
        }
        select(AppSettings.contentPanel.getCampaignTree().getTreeFactory(), NodeInfo2.uniqueIdFor((short) 9, aSessionId));
        for (int i = 0; i < 40 && !(AppSettings.contentPanel.campaignPanel instanceof Campaign
                                   && ((NodeInfo2) AppSettings.contentPanel.campaignPanel.getTreeTableNode().getUserObject()).getId() == aSessionId); i++) {
            Thread.sleep(250);
        }
        assertTrue(AppSettings.contentPanel.campaignPanel instanceof Campaign);
    }

    private static int post(XStudioRestClient aClient, String aCommand, String aBody)
    {
        String lAnswer = aClient.sendPost("?command=" + aCommand, aBody);
        assertTrue(aCommand + " -> " + lAnswer, String.valueOf(lAnswer).contains("\"result\":\"success\""));
        return new org.json.JSONObject(lAnswer).optInt("id", 0);
    }

    private static void select(ObjectTreeManager aTree, String aUniqueId) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> ThreadSafeTreeUtils.selectTreeNode(aTree, aUniqueId, true));
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** the pop-up menu item of the toolbar whose key is given, clicked as a user does (later on the EDT). */
    private static void clickMenuItem(FilterPanel aToolbar, String aKey) throws Exception
    {
        final JMenuItem[] lItem = new JMenuItem[1];
        SwingUtilities.invokeAndWait(() -> {
            for (Component lChild : aToolbar.getPopupMenu().getComponents()) {
                if (aKey.equals(((JMenuItem) lChild).getActionCommand())) {
                    lItem[0] = (JMenuItem) lChild;
                }
            }
        });
        assertNotNull("no menu item " + aKey, lItem[0]);
        assertTrue(aKey + " disabled", lItem[0].isEnabled());
        SwingUtilities.invokeLater(() -> lItem[0].doClick());
        for (int i = 0; i < 40 && openDialog() == null; i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** the open dialog holding a text field, or null. */
    private static Window openDialog() throws Exception
    {
        final Window[] lDialog = new Window[1];
        SwingUtilities.invokeAndWait(() -> {
            for (Window lWindow : Window.getWindows()) {
                if (lWindow instanceof javax.swing.JDialog && lWindow.isShowing() && find(lWindow, JTextField.class, null) != null) {
                    lDialog[0] = lWindow;
                }
            }
        });
        return lDialog[0];
    }

    /**
     * types the name into the open dialog's first text field and presses its submit button;
     * returns the message the client answered with (its message box closed), or null when there
     * was none.
     */
    private static String submitDialog(String aName) throws Exception
    {
        final Window lDialog = openDialog();
        assertNotNull("no dialog open", lDialog);
        SwingUtilities.invokeAndWait(() -> ((JTextField) find(lDialog, JTextField.class, null)).setText(aName));
        int lMessages = MESSAGES.size();
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(lDialog, AbstractButton.class, AppSettings.localization.getTerm("button.submit"))).doClick());
        for (int i = 0; i < 80 && MESSAGES.size() == lMessages && lDialog.isShowing(); i++) {
            Thread.sleep(250);
        }
        SwingUtilities.invokeAndWait(() -> { });
        return MESSAGES.size() > lMessages ? MESSAGES.get(lMessages) : null;
    }

    private static Component find(Container aParent, Class aType, String aText)
    {
        for (Component lChild : aParent.getComponents()) {
            if (aType.isInstance(lChild) && lChild.isShowing()
                && (aText == null || aText.equalsIgnoreCase(((AbstractButton) lChild).getText()))) {
                return lChild;
            }
            if (lChild instanceof Container) {
                Component lFound = find((Container) lChild, aType, aText);
                if (lFound != null) {
                    return lFound;
                }
            }
        }
        return null;
    }

    private static int count(String aSql, Object... aValues) throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + DATABASE_NAME, "xstudio", "xstudio");
             PreparedStatement lStatement = lConnection.prepareStatement(aSql))
        {
            for (int i = 0; i < aValues.length; i++) {
                lStatement.setObject(i + 1, aValues[i]);
            }
            try (ResultSet lResult = lStatement.executeQuery())
            {
                return lResult.next() ? lResult.getInt(1) : 0;
            }
        }
    }

    /** a test's Attributes tab stores the value picked in the ticked attribute's value list (table_test_attr_string) */
    @Test
    public void attributesTabStoresThePickedValue() throws Exception
    {
        int lTestId = sessionThroughRest("attribute")[1];
        int lAttributeId = post(client, "createAttribute", form(1, "value", "browser", 2, "value", AppSettings.localization.getTerm("type.string"), 4, "value", "firefox;chrome"));
        selectTest(lTestId);
        JTabbedPane lTabs = (JTabbedPane) find(AppSettings.contentPanel.testPanel.getCore(), JTabbedPane.class, null);
        SwingUtilities.invokeAndWait(() -> lTabs.setSelectedIndex(lTabs.indexOfTab(AppSettings.localization.getTerm("element.Attributes"))));
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JToggleButton lShowAll = (javax.swing.JToggleButton) named(AppSettings.contentPanel.testPanel.getCore(), "selectedOnly");
            if (lShowAll.isSelected()) {
                lShowAll.doClick();
            }
        });
        // the attribute's row ticked, then "chrome" picked in the list of its value cell
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JTable lTable = (javax.swing.JTable) find(AppSettings.contentPanel.testPanel.getCore(), javax.swing.JTable.class, null);
            for (int i = 0; i < lTable.getRowCount(); i++) {
                if ("browser".equals(lTable.getValueAt(i, 3))) {
                    lTable.setValueAt(Boolean.TRUE, i, 4);
                    lTable.editCellAt(i, 5);
                    ((javax.swing.JComboBox) lTable.getEditorComponent()).setSelectedItem("chrome");
                }
            }
        });
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(AppSettings.contentPanel.testPanel.getCore(), AbstractButton.class, AppSettings.localization.getTerm("button.submit"))).doClick());
        assertEquals("chrome", text("SELECT test_attr_string_value FROM table_test_attr_string WHERE test_id=? AND attr_string_id=?", lTestId, lAttributeId));
        // back on the campaign tab, where the class's other tests start (their tab switches reload the trees)
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.campaignTreeTabIndex));
    }

    /** the campaign's move dialog refuses the tree's root (it holds folders only): the campaign stays in its folder */
    @Test
    public void campaignMenuRefusesToMoveTheCampaignToTheRoot() throws Exception
    {
        int lSessionId = sessionThroughRest("toroot")[0];
        int lCampaignId = Integer.parseInt(text("SELECT campaign_id FROM table_sess WHERE campaign_session_id=?", lSessionId));
        selectSession(lSessionId);
        select(AppSettings.contentPanel.getCampaignTree().getTreeFactory(), NodeInfo2.uniqueIdFor((short) 8, lCampaignId));
        clickMenuItem(AppSettings.contentPanel.campaignPanel.getPanelToolbar(), "s11_512");
        final Window[] lDialog = new Window[1];
        SwingUtilities.invokeAndWait(() -> {
            for (Window lWindow : Window.getWindows()) {
                if (lWindow instanceof javax.swing.JDialog && lWindow.isShowing() && find(lWindow, FactTable.class, null) != null) {
                    lDialog[0] = lWindow;
                }
            }
            // the root's radio button clicked
            FactTable lTable = (FactTable) find(lDialog[0], FactTable.class, null);
            java.awt.Rectangle lCell = lTable.getCellRect(0, 1, false);
            lTable.dispatchEvent(new java.awt.event.MouseEvent(lTable, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                lCell.x + lCell.width / 2, lCell.y + lCell.height / 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
        });
        String lFolderId = text("SELECT folder_id FROM table_camp WHERE campaign_id=?", lCampaignId);
        int lMessages = MESSAGES.size();
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(lDialog[0], AbstractButton.class, AppSettings.localization.getTerm("button.submit"))).doClick());
        Thread.sleep(1500);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(lFolderId, text("SELECT folder_id FROM table_camp WHERE campaign_id=?", lCampaignId));
        assertEquals(lMessages + 1, MESSAGES.size());
        assertTrue(MESSAGES.get(lMessages), MESSAGES.get(lMessages).contains(AppSettings.localization.getTerm("error.content._Missing_selection", "element.folder")));
        // the refused dialog stays open: closed as the user leaves it
        SwingUtilities.invokeAndWait(() -> lDialog[0].dispose());
    }

    /** the first column of the query's first row, its values given as parameters ("" when there is none) */
    private static String text(String aSql, Object... aValues) throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + DATABASE_NAME, "xstudio", "xstudio");
             PreparedStatement lStatement = lConnection.prepareStatement(aSql))
        {
            for (int i = 0; i < aValues.length; i++) {
                lStatement.setObject(i + 1, aValues[i]);
            }
            try (ResultSet lResult = lStatement.executeQuery()) {
                return lResult.next() ? String.valueOf(lResult.getString(1)) : "";
            }
        }
    }

    /**
     * a manual launcher's category: the session's Configuration tab creates a configuration from
     * the launcher's template (the settings the launcher reads) and keeps it as the session's; the
     * agent runs the session with it; on a category without a launcher it shows only the boxes
     * that tell so
     */
    @Test
    public void sessionConfigurationTabCreatesAManualLauncherConfigurationTheAgentRuns() throws Exception
    {
        // a category without a launcher: the create key's boxes tell so, and no dialog is left open after them
        int lNoLauncherId = sessionThroughRest("nolauncher")[0];
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + DATABASE_NAME, "xstudio", "xstudio");
             PreparedStatement lStatement = lConnection.prepareStatement("UPDATE table_category SET category_jarName='' WHERE category_name=?"))
        {
            // the category left without a launcher
            lStatement.setString(1, "QF nolauncher");
            lStatement.executeUpdate();
        }
        int lMessages = MESSAGES.size();
        pressCreateConfiguration(lNoLauncherId);
        for (int i = 0; i < 40 && MESSAGES.size() < lMessages + 2; i++) {
            Thread.sleep(250);
        }
        assertNull(String.valueOf(MESSAGES), dialogHolding(javax.swing.JRootPane.class));

        int[] lIds = sessionThroughRest("manual", "manual.jar");
        final Container lSession = pressCreateConfiguration(lIds[0]);
        for (int i = 0; i < 40 && openDialog() == null; i++) {
            Thread.sleep(100);
        }
        assertNull(String.valueOf(MESSAGES), submitDialog("manual by hand"));
        int lConfId = count("SELECT conf_id FROM table_conf WHERE conf_name='manual by hand' AND jar_name='manual.jar'");
        assertTrue(lConfId > 0);
        // the tab's submit keeps the configuration the dialog selected as the session's
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(lSession, AbstractButton.class, AppSettings.localization.getTerm("button.submit"))).doClick());
        assertEquals(String.valueOf(MESSAGES), lConfId, count("SELECT conf_id FROM table_sess_conf WHERE campaign_session_id=?", lIds[0]));

        // the agent's turn on its armed sessions (the testcase's procedure as the client stores one of no step),
        // which returns once the session is terminated
        post(client, "updateTestcaseProcedure&testcaseId=" + lIds[2], form(50, "value", "<object type=\"root\"></object>"));
        post(client, "updateSessionState&sessionId=" + lIds[0] + "&state=5", "");
        String lProject = AppSettings.currentProjectName;
        AppSettings.currentProjectName = "" + lIds[3];
        com.zenrano.xstudio_agent.AgentFlags.headless = true;
        try {
            java.lang.reflect.Method lTurn = com.zenrano.xstudio_agent.gui.standard.AgentWorkLoop.class.getDeclaredMethod("runStandardArmedSessions");
            lTurn.setAccessible(true);
            lTurn.invoke(new com.zenrano.xstudio_agent.gui.standard.AgentWorkLoop());
        } finally {
            AppSettings.currentProjectName = lProject;
        }
        assertEquals(4, count("SELECT campaign_session_status FROM table_sess WHERE campaign_session_id=?", lIds[0]));
        assertEquals(String.valueOf(MESSAGES), 1, count("SELECT testcase_exec_result FROM table_exec WHERE campaign_session_id=? AND case_id=?", lIds[0], lIds[2]));
    }

    /** the session selected, its Configuration tab shown and its "create a configuration" key clicked (later on the EDT); returns the session's view */
    private static Container pressCreateConfiguration(int aSessionId) throws Exception
    {
        selectSession(aSessionId);
        final Container lSession = ((SessionResultsPanel) AppSettings.contentPanel.campaignPanel).getCore();
        SwingUtilities.invokeAndWait(() -> {
            JTabbedPane lTabs = (JTabbedPane) find(lSession, JTabbedPane.class, null);
            lTabs.setSelectedIndex(lTabs.indexOfTab(AppSettings.localization.getTerm("label.Configuration")));
        });
        final AbstractButton[] lCreate = new AbstractButton[1];
        SwingUtilities.invokeAndWait(() -> lCreate[0] = (AbstractButton) named(lSession, "s6_32768"));
        assertNotNull("no create configuration key", lCreate[0]);
        SwingUtilities.invokeLater(() -> lCreate[0].doClick());
        return lSession;
    }

    /** a test's Copy item copies it into the folder picked in the dialog's test tree; the tree's root (it holds folders only) is refused */
    @Test
    public void testMenuCopiesTheTestIntoThePickedFolder() throws Exception
    {
        int[] lIds = sessionThroughRest("testcopy");
        int lCategoryId = count("SELECT F.category_id FROM table_folder F, table_test T WHERE F.folder_id=T.folder_id AND T.test_id=?", lIds[1]);
        int lCopiesId = post(client, "createFolderUnderCategory&parentFolderId=5&categoryId=" + lCategoryId, form(0, "value", "copies", 1, "content", ""));
        int lRootTests = count("SELECT COUNT(*) FROM table_test WHERE folder_id=?", 7);
        for (String lTarget : new String[] { NodeInfo2.uniqueIdFor((short) 1, 7), NodeInfo2.uniqueIdFor((short) 3, lCopiesId) }) {
            selectTest(lIds[1]);
            clickMenuItem(AppSettings.contentPanel.testPanel.getPanelToolbar(), "s13_4");
            Window lDialog = dialogHolding(FactTable.class);
            assertNotNull("no copy dialog", lDialog);
            pressRow((FactTable) findAny(lDialog, FactTable.class), lTarget);
            SwingUtilities.invokeLater(() -> ((AbstractButton) find(lDialog, AbstractButton.class, AppSettings.localization.getTerm("button.submit"))).doClick());
            for (int i = 0; i < 40 && lDialog.isShowing(); i++) {
                Thread.sleep(250);
            }
        }
        assertEquals(lRootTests, count("SELECT COUNT(*) FROM table_test WHERE folder_id=?", 7));
        assertEquals(1, count("SELECT COUNT(*) FROM table_test WHERE folder_id=?", lCopiesId));
    }
}
