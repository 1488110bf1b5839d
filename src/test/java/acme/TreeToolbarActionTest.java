package acme;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import javax.swing.JButton;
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
import javax.swing.JPanel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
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
 * The tree pop-up menus and toolbars as the client joins them: the client starts on a fresh
 * database (schema, login of admin, main window), the requirement tab is picked, and the items
 * of the root's and the folder's pop-up menus are clicked as a user does; the dialogs are filled
 * and submitted and the rows read back. Needs the local MariaDB that bin/start-db.sh starts and a
 * display (CI starts Xvfb).
 */
public class TreeToolbarActionTest
{
    /**
     * A name unique to each run, so runs never share tables. It is built from a prefix and digits
     * only, so it can stand unquoted in CREATE and DROP.
     */
    private static final String DATABASE_NAME = "xs_toolbar_" + System.currentTimeMillis();
    private static File conf;
    private static Server server;
    private static String restUrl;
    /** the texts of the message boxes the client showed, each answered with OK as a user does. */
    private static final java.util.List<String> MESSAGES = new java.util.concurrent.CopyOnWriteArrayList<String>();
    /**
     * volatile because the watcher thread reads the flag while the class teardown writes it from
     * the test thread.
     */
    private static volatile boolean answering = true;

    @BeforeClass
    public static void startClient() throws Exception
    {
        // The connection names no database, since the database does not exist yet.
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("CREATE DATABASE " + DATABASE_NAME);
        }
        // the REST server the client reads through, on the same database (as ApiServletTest)
        Path lRoot = Files.createTempDirectory("xstudio_webapp");
        // Paths are relative to the working directory, so the test must run from the project root.
        for (String lConf : new String[] { "requirement.conf", "bugtracking.conf", "plugin.conf", "sso.conf" }) {
            Files.copy(Paths.get(lConf), lRoot.resolve(lConf));
        }
        // (?m) makes ^ and $ match at each line, so only the database.name line is replaced. If
        // the conf has no such line, nothing changes and the server and client use the configured
        // database.
        String lText = new String(Files.readAllBytes(Paths.get("xstudio.conf")), StandardCharsets.UTF_8)
            .replaceAll("(?m)^database\\.name=.*$", "database.name=" + DATABASE_NAME);
        Files.write(lRoot.resolve("xstudio.conf"), lText.getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(lRoot.resolve("WEB-INF/lib"));
        try (DirectoryStream<Path> lJars = Files.newDirectoryStream(Paths.get("WEB-INF/lib"))) {
            for (Path lJar : lJars) {
                Files.copy(lJar, lRoot.resolve("WEB-INF/lib").resolve(lJar.getFileName()));
            }
        }
        // Port 0 lets the server pick a free port. The real port is known only after start, so the
        // REST URL is written into the client's conf later.
        server = new Server(0);
        WebAppContext lWebApp = new WebAppContext();
        lWebApp.setContextPath("/");
        lWebApp.setResourceBase(lRoot.toString());
        lWebApp.setDescriptor(new File("src/main/webapp/WEB-INF/web.xml").getAbsolutePath());
        // The webapp loads classes from the test's classpath first, so the servlet and the client
        // share the same classes and statics. That is why requests reaching the REST server change
        // AppSettings.showGrid, which the tests set back to true.
        lWebApp.setParentLoaderPriority(true);
        server.setHandler(lWebApp);

        // The client reads its own copy of the conf. Its REST URL is filled in once the server's
        // port is known.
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
        AppSettings.navigationHistory = new NavigationHistory();
        // The watcher plays the user who answers each message box. Every 300 ms it queues a scan
        // on the EDT, records the message of any showing window holding a JOptionPane and disposes
        // that window. Disposing it ends the box's modal loop, so a click queued with invokeLater
        // can return.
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
                    // An interrupt ends the watcher just as clearing answering does.
                    return;
                }
            }
        });
        // A daemon thread, so the watcher never keeps the JVM alive if the teardown is not
        // reached.
        lUser.setDaemon(true);
        lUser.start();
        // the client's start: the schema made on the empty database, the REST server reached
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectDatabase());
        server.start();
        // A Server built with a port has one connector, which is read here.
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
        // The GUI builds part of itself after setUpApplication returns, so the content panel and
        // main tabs are polled for up to 120 × 500 ms = 60 s.
        for (int i = 0; i < 120 && (AppSettings.contentPanel == null || AppSettings.contentPanel.getMainTabs() == null); i++) {
            Thread.sleep(500);
        }
        assertNotNull(AppSettings.contentPanel);
        // as a user, wait for the background loads of the start (the SUT model that the
        // requirement views' coverage copies)
        for (int i = 0; i < 120 && AppSettings.getSutTreeModel() == null; i++) {
            Thread.sleep(500);
        }
    }

    @AfterClass
    public static void dropDatabase() throws Exception
    {
        // The watcher stops first, so it does not touch windows while they are being disposed.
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
            // IF EXISTS keeps the teardown from failing if the database is gone.
            lStatement.executeUpdate("DROP DATABASE IF EXISTS " + DATABASE_NAME);
        }
    }

    @Test
    public void rootAndFolderMenusCreateAFolderAndARequirement() throws Exception
    {
        // the requirement tab, then its root: the root view's pop-up menu creates a folder
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.requirementTreeTabIndex));
        // the first pick of the tab stays on it (building the tree once switched to another tab)
        assertEquals(AppSettings.requirementTreeTabIndex, AppSettings.contentPanel.getMainTabs().getSelectedIndex());
        selectInRequirementTree(NodeInfo2.uniqueIdFor((short) 1, 4));
        assertTrue(AppSettings.contentPanel.requirementPanel instanceof RootNodeTabPanel);
        // Counted before, so the refused submit can be shown to store nothing.
        int lFolders = count("SELECT COUNT(*) FROM table_folder");
        clickMenuItem("s6_4");
        // an empty name is refused: the dialog stays, nothing is stored
        assertTrue(submitDialog("").contains(AppSettings.localization.getTerm("error.content.Empty_name")));
        assertEquals(lFolders, count("SELECT COUNT(*) FROM table_folder"));
        assertNull(submitDialog("Checkout"));
        // count returns the found folder_id here.
        int lFolderId = count("SELECT folder_id FROM table_folder WHERE folder_id_2=3 AND folder_name='Checkout'");
        assertTrue(lFolderId > 0);
        assertEquals(1, count("SELECT COUNT(*) FROM table_usergroup_folder WHERE folder_id=?", lFolderId));

        // the new folder is shown and selected: its view's menu creates a requirement in it
        selectInRequirementTree(NodeInfo2.uniqueIdFor((short) 3, lFolderId));
        assertTrue(AppSettings.contentPanel.requirementPanel instanceof FolderDetailsPanel);
        clickMenuItem("s6_64");
        assertNull(submitDialog("Pay by card"));
        assertEquals(1, count("SELECT COUNT(*) FROM table_req_int WHERE folder_id=? AND requirement_name='Pay by card'", lFolderId));
        assertNotNull(AppSettings.getRequirementNodeIndex().get(NodeInfo2.uniqueIdFor((short) 4, count("SELECT requirement_id FROM table_req_int WHERE requirement_name='Pay by card'"))));
    }

    @Test
    public void requirementTreeShowsAFolderCreatedThroughTheRestServer() throws Exception
    {
        XStudioRestClient lClient = new XStudioRestClient(restUrl, "admin", "password");
        // The session is authenticated before the other commands are sent.
        assertNotNull(lClient.sendPost("?command=authenticate&username=admin&password=password&userLanguage=en_US", ""));
        String lCreated = lClient.sendPost("?command=createFolder&treeType=4&parentFolderId=3",
            "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"Imported\"},{\"id\":1,\"content\":\"\"}]}}");
        // The response is the assertion message, so a failure shows what the server answered.
        assertTrue(lCreated, lCreated.contains("\"result\":\"success\""));
        int lFolderId = count("SELECT folder_id FROM table_folder WHERE folder_id_2=3 AND folder_name='Imported'");

        // the requirement tree as the client loads it from the database
        SwingUtilities.invokeAndWait(() -> ServiceLocator.getTreeManager().loadRequirementTree());
        assertNotNull(AppSettings.getRequirementNodeIndex().get(NodeInfo2.uniqueIdFor((short) 3, lFolderId)));
    }

    /**
     * the test tree of a campaign copy's content (FilterTreeHolder, right 703) carries the
     * SUT filter settings (slot 24 bit 16); its button opens them on the SUT tree, and a submit
     * with no SUT checked is refused (the dialog stays, the tree keeps no SUT filter).
     */
    @Test
    public void testTreeSutSettingsKeyOpensTheSutFilterSettings() throws Exception
    {
        FilterTreeHolder lContent = emptyTestTree();
        JButton lSettings = lContent.getTreeFactory().getTreeLayout().getSutSettingsButton();
        assertNotNull("test tree without SUT filter settings", lSettings);
        assertEquals("sutSettings", lSettings.getName());

        final javax.swing.JDialog lShown = openDialog(lSettings, "window_title.filter_sut_settings");
        // With no SUT checked, the default button's submit is refused and the dialog stays
        // showing.
        SwingUtilities.invokeAndWait(() -> lShown.getRootPane().getDefaultButton().doClick());
        assertTrue(lShown.isShowing());
        assertNull(lContent.getItems());
        SwingUtilities.invokeAndWait(lShown::dispose);
    }

    /**
     * the expression tree of the test attributes filter settings: its AND key adds an AND operator
     * under the selected root, and its delete key removes the selected node and leaves the saved
     * filter that is open
     */
    @Test
    public void testAttributesFilterTreeKeysAddAnOperatorAndDeleteTheNode() throws Exception
    {
        final javax.swing.JDialog lShown = openDialog(emptyTestTree().getTreeFactory().getTreeLayout().getTestAttributesButton(),
                                                      "window_title.filter_testattribute_settings");
        // The tree's keys sit in the panel holding the table's scroll pane, so the table must be
        // inside a JScrollPane.
        final FactTable lTable = (FactTable) find(lShown, FactTable.class, null);
        final Container lTreePanel = SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, lTable).getParent();
        final FilterableTreeNode lRoot = (FilterableTreeNode) lTable.getTree().getModel().getRoot();
        SwingUtilities.invokeAndWait(() -> {
            // Row 0 is the root. The key adds under the selected row.
            lTable.setRowSelectionInterval(0, 0);
            named(lTreePanel, "addOperator1").doClick();
        });
        assertEquals(1, lRoot.getChildCount());
        ExpressionNodeData lAnd = (ExpressionNodeData) ((FilterableTreeNode) lRoot.getChildAt(0)).getUserObject();
        assertEquals(14, lAnd.getType());
        assertEquals(0, lAnd.getModel().getOperator());

        openDialog(named(lShown, "saveAs"), "window_title.Name_chooser");
        assertNull(submitDialog("tree_keys_filter"));
        assertEquals(1, count("SELECT COUNT(*) FROM table_filter_test WHERE filter_description = ?", "tree_keys_filter"));
        SwingUtilities.invokeAndWait(() -> {
            // Row 1 is the AND node added above.
            lTable.setRowSelectionInterval(1, 1);
            named(lTreePanel, "delete").doClick();
        });
        assertEquals(0, lRoot.getChildCount());
        assertEquals(1, count("SELECT COUNT(*) FROM table_filter_test WHERE filter_description = ?", "tree_keys_filter"));
        // The cancel button is found by its localized text, ignoring case.
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(lShown, AbstractButton.class, AppSettings.localization.getTerm("button.cancel"))).doClick());
    }

    /** a content tree of the test selection dialogs (the campaign's content tab) holding only the root. */
    private static FilterTreeHolder emptyTestTree() throws Exception
    {
        // the REST server of this JVM, started on the first request, clears the client's grid flag
        AppSettings.showGrid = true;
        // One-slot array to carry the holder out of the EDT task.
        final FilterTreeHolder[] lContent = new FilterTreeHolder[1];
        SwingUtilities.invokeAndWait(() -> {
            FilterableTreeNode lRoot = new FilterableTreeNode();
            lRoot.setUserObject(XmlNodeDecoder.parseTestNodeFromString("<object type=\"root\" id=\"0\" name=\"root\"/>"));
            java.util.Hashtable lIndex = new java.util.Hashtable();
            java.util.Hashtable lNameIndex = new java.util.Hashtable();
            ObjectTreeManager.indexTree(lRoot, lIndex, lNameIndex);
            lContent[0] = new FilterTreeHolder(null, lRoot, lIndex, lNameIndex,
                com.zenrano.xcommon.CXmlDocumentFactory.createXMLDoc("<objects/>").getFirstChild());
        });
        return lContent[0];
    }

    /** the key clicked as the user does, and the dialog it shows, found by the term of its title. */
    private static javax.swing.JDialog openDialog(AbstractButton aKey, String aTitleTerm) throws Exception
    {
        // invokeLater rather than invokeAndWait: a modal dialog's setVisible does not return until
        // the dialog closes, so waiting on the click would block this thread. The dialog is then
        // polled for, up to 80 × 250 ms = 20 s, by its localized title.
        SwingUtilities.invokeLater(aKey::doClick);
        for (int i = 0; i < 80; i++) {
            Thread.sleep(250);
            for (Window lWindow : Window.getWindows()) {
                if (lWindow instanceof javax.swing.JDialog && lWindow.isShowing()
                    && AppSettings.localization.getTerm(aTitleTerm).equals(((javax.swing.JDialog) lWindow).getTitle())) {
                    return (javax.swing.JDialog) lWindow;
                }
            }
        }
        fail("no dialog " + aTitleTerm);
        // Never reached. fail throws, but the compiler needs a return.
        return null;
    }

    /**
     * the requirement tree's quick search: the requirement picked among the suggestions of the
     * typed name is selected in the requirement tree, with no "Incorrect ID" box from the test
     * tree's refresh that comes first; opening by id a test the test tree doesn't hold (the local
     * protocol handler's call) answers "Incorrect ID"
     */
    @Test
    public void requirementQuickSearchSelectsThePickedRequirement() throws Exception
    {
        XStudioRestClient lClient = new XStudioRestClient(restUrl, "admin", "password");
        assertNotNull(lClient.sendPost("?command=authenticate&username=admin&password=password&userLanguage=en_US", ""));
        String lFolder = lClient.sendPost("?command=createFolder&treeType=4&parentFolderId=3",
            "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"Search\"},{\"id\":1,\"content\":\"\"}]}}");
        String lCreated = lClient.sendPost("?command=createRequirement&parentFolderId=" + new org.json.JSONObject(lFolder).getInt("id"),
            "{\"form\":{\"formItem\":[{\"id\":1,\"value\":\"\"},{\"id\":2,\"value\":\"Totals are rounded\"},{\"id\":3,\"content\":\"\"},"
            + "{\"id\":4,\"value\":\"1\"},{\"id\":5,\"value\":\"10\"},{\"id\":6,\"value\":\"\"},{\"id\":8,\"value\":\"1\",\"parameters\":\"1;1;1;1\"}]}}");
        // The node key of the requirement, built from the id in the server's reply.
        String lKey = NodeInfo2.uniqueIdFor((short) 4, new org.json.JSONObject(lCreated).getInt("id"));
        // the REST server of this JVM, started on the first request, clears the client's grid flag
        AppSettings.showGrid = true;
        // the test tree built by its tab, the requirement tree loaded again as its refresh does
        AppSettings.loadStateFB = 1;
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.testTreeTabIndex));
        SwingUtilities.invokeAndWait(() -> AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.requirementTreeTabIndex));

        // the name typed into the tree bar's search field, its suggestion clicked
        int lMessages = MESSAGES.size();
        SwingUtilities.invokeAndWait(() -> ((JTextField) find(AppSettings.contentPanel.getRequirementTree().getTreeFactory().getTreeLayout().getPanel(),
            JTextField.class, null)).setText("Totals are rounded"));
        SwingUtilities.invokeAndWait(() -> {
            for (Window lWindow : Window.getWindows()) {
                // The suggestions appear in their own showing window. The first suggestion item
                // found is clicked.
                TreeNodeMenuItem lItem = lWindow.isShowing() ? (TreeNodeMenuItem) find(lWindow, TreeNodeMenuItem.class, null) : null;
                if (lItem != null) {
                    lItem.doClick();
                    return;
                }
            }
            fail("no suggestion");
        });
        // Polls up to 5 s for the selection. The extra second after it gives the watcher, which
        // scans every 300 ms, time to record any late "Incorrect ID" box before the message count
        // is compared.
        for (int i = 0; i < 20 && !lKey.equals(AppSettings.contentPanel.getRequirementTree().getTreeFactory().getSelectedNodeId()); i++) {
            Thread.sleep(250);
        }
        Thread.sleep(1000);
        assertEquals(lKey, AppSettings.contentPanel.getRequirementTree().getTreeFactory().getSelectedNodeId());
        assertEquals(AppSettings.requirementTreeTabIndex, AppSettings.contentPanel.getMainTabs().getSelectedIndex());
        assertEquals(String.valueOf(MESSAGES), lMessages, MESSAGES.size());

        PanelNavigator.selectItem("T_999999");
        // Waits up to 10 s for the box naming the unknown id.
        for (int i = 0; i < 40 && MESSAGES.size() == lMessages; i++) {
            Thread.sleep(250);
        }
        assertTrue(String.valueOf(MESSAGES), MESSAGES.size() > lMessages && MESSAGES.get(lMessages).contains("T_999999"));
    }

    /** opening a testcase by its id (TC_n) selects its test in the test tree and the testcase in the test's detail tree */
    @Test
    public void testcaseIdSelectsItsTestAndTheTestcase() throws Exception
    {
        // a test and its testcase, the rows the create test and create testcase dialogs store
        DatabaseInserter lInserter = ServiceLocator.getInserter();
        int lFolderId = lInserter.insertCategoryFolder("basket", "5", "" + lInserter.createCategory("cart", "", "qftest.jar"), "");
        int lTestId = lInserter.insertTest("add to basket", "1", "10", "10", "" + lFolderId);
        lInserter.tagTest("" + lInserter.insertTestContent("" + lTestId, "10", "0", "1", "4", "", "", "", "", "0", "0", "", "1"), "10");
        // a first testcase row, so that the testcase's id is not its test's
        lInserter.insertTestcase("1", "one item", "0", "0", "" + lTestId);
        int lCaseId = lInserter.insertTestcase("2", "two items", "0", "0", "" + lTestId);
        int lContentId = lInserter.insertTestcaseContent("table_case_data", "<object type=\"root\"></object>", "", "", "1", "1");
        lInserter.affectTestcaseContent("" + lCaseId, "" + lContentId);
        lInserter.tagCase("" + lContentId, "10");
        // the test tree loaded again from the database, as after those dialogs; the grid flag,
        // which the REST server of this JVM clears, set again
        AppSettings.loadStateFC = 1;
        AppSettings.showGrid = true;
        PanelNavigator.selectItem("TC_" + lCaseId);
        // The testcase sits in the detail tree of the test tree's factory, hence the cast.
        ObjectTreeManager lCases = ((TreeFactoryImpl2) AppSettings.contentPanel.getTestTree().getTreeFactory()).getDetailPanel().getTreeFactory();
        // Polls up to 5 s for the testcase's selection, which comes after the test's.
        for (int i = 0; i < 20 && !NodeInfo2.uniqueIdFor((short) 7, lCaseId).equals(lCases.getSelectedNodeId()); i++) {
            Thread.sleep(250);
        }
        assertEquals(NodeInfo2.uniqueIdFor((short) 6, lTestId), AppSettings.contentPanel.getTestTree().getTreeFactory().getSelectedNodeId());
        assertEquals(NodeInfo2.uniqueIdFor((short) 7, lCaseId), lCases.getSelectedNodeId());
    }

    /** a finished background load of the test tree sets the load state that the test tree's smart refresh reads (2: from the local model) */
    @Test
    public void backgroundTestTreeLoadMarksTheStateTheSmartRefreshReads() throws Exception
    {
        // Cleared first, so the value 2 asserted below can only come from the load it triggers.
        AppSettings.loadStateFC = 0;
        java.util.Vector<Short> lIds = new java.util.Vector<Short>();
        lIds.add((short) 7);
        AppSettings.viewSettings.addThreads(lIds);
        // Polls up to 120 × 250 ms = 30 s while that load is still queued or running.
        for (int i = 0; i < 120 && AppSettings.viewSettings.hasPrioritaryThread((short) 7); i++) {
            Thread.sleep(250);
        }
        assertEquals(2, AppSettings.loadStateFC);
    }

    private static void selectInRequirementTree(String aUniqueId) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> ThreadSafeTreeUtils.selectTreeNode(AppSettings.contentPanel.getRequirementTree().getTreeFactory(), aUniqueId, true));
        // The empty task runs after anything the selection queued on the EDT, so the view it
        // builds is in place before the caller asserts.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** the pop-up menu item of the shown requirement view whose key is given, clicked. */
    private static void clickMenuItem(String aKey) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            FilterPanel lToolbar = AppSettings.contentPanel.requirementPanel.getPanelToolbar();
            // Every component of the pop-up menu is cast to JMenuItem, so the menu must hold menu
            // items only.
            for (Component lItem : lToolbar.getPopupMenu().getComponents()) {
                if (aKey.equals(((JMenuItem) lItem).getActionCommand())) {
                    ((JMenuItem) lItem).doClick();
                    return;
                }
            }
            fail("no menu item " + aKey);
        });
    }

    /**
     * types the name into the open dialog's first text field and presses its submit button;
     * returns the message the client answered with (its message box closed), or null when the
     * dialog closed.
     */
    private static String submitDialog(String aName) throws Exception
    {
        final Window[] lDialog = new Window[1];
        SwingUtilities.invokeAndWait(() -> {
            for (Window lWindow : Window.getWindows()) {
                // The loop keeps the last showing dialog that holds a text field, so it expects
                // only one such dialog to be open.
                if (lWindow instanceof javax.swing.JDialog && lWindow.isShowing() && find(lWindow, JTextField.class, null) != null) {
                    lDialog[0] = lWindow;
                }
            }
            // An assertion failing inside invokeAndWait comes back wrapped in an
            // InvocationTargetException, which still fails the test.
            assertNotNull("no dialog open", lDialog[0]);
            ((JTextField) find(lDialog[0], JTextField.class, null)).setText(aName);
        });
        // pressed as the user does; a refusal shows a message box (answered by the watcher)
        int lMessages = MESSAGES.size();
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(lDialog[0], AbstractButton.class, AppSettings.localization.getTerm("button.submit"))).doClick());
        // Waits up to 20 s until either a new message is recorded or the dialog closes. A refusal
        // leaves the dialog open and adds a message.
        for (int i = 0; i < 80 && MESSAGES.size() == lMessages && lDialog[0].isShowing(); i++) {
            Thread.sleep(250);
        }
        // Flushes the EDT so the effects of the submit are done before the caller reads the
        // database.
        SwingUtilities.invokeAndWait(() -> { });
        // Only the first new message is returned. null means the dialog closed without any message
        // box.
        return MESSAGES.size() > lMessages ? MESSAGES.get(lMessages) : null;
    }

    /**
     * Depth-first, returning the first showing component of aType. When aText is given, the match
     * is cast to AbstractButton and its text compared ignoring case, so aType must then be a
     * button type.
     */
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

    /**
     * The first column of the first row as an int, or 0 when there is no row. That is why a
     * returned id is checked to be above 0. Values bind in order to the ? marks, starting at 1.
     */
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

    /**
     * The SUT view's Submit renames a SUT (new name and version stored, the shown tree's node
     * renamed through the SUT index), a name and version already in use are refused, a start date
     * picked redraws the view's quality chart; then its Sign key refuses a wrong password (nothing
     * stored) and signs with the right one, storing the signature with the signer's title.
     */
    @Test
    public void sutViewRenamesTheSutAndItsSignKeySignsIt() throws Exception
    {
        AppSettings.showGrid = true;
        int lFolderId = newSutFolder("Shop");
        int lTakenId = newSut(lFolderId, "Back office", "2.0");
        int lSutId = newSut(lFolderId, "Web shop", "1.0");
        showSut(lSutId);
        assertTrue(AppSettings.contentPanel.sutPanel instanceof MainWindow);

        // a name and version another SUT holds: refused, nothing stored
        assertTrue(submitView("Back office", "2.0").contains("Set name not already in use"));
        // Still one version row, so the refused submit stored nothing.
        assertEquals(1, count("SELECT COUNT(*) FROM table_sut_data WHERE sut_id=?", lSutId));
        assertNull(submitView("Web shop NG", "1.1"));
        assertEquals(1, count("SELECT COUNT(*) FROM table_sut WHERE sut_id=? AND sut_name=?", lSutId, "Web shop NG"));
        assertEquals(1, count("SELECT COUNT(*) FROM table_sut_data WHERE sut_id=? AND sut_version=?", lSutId, "1.1"));
        SutNodeData lShown = (SutNodeData) ((FilterableTreeNode) AppSettings.sutNodeIndex.get(NodeInfo2.uniqueIdFor((short) 11, lSutId))).getUserObject();
        assertEquals("Web shop NG", lShown.getName());
        // a start date picked: the view's quality chart is drawn again for the new period
        MainWindow lView = (MainWindow) AppSettings.contentPanel.sutPanel;
        SwingUtilities.invokeAndWait(() -> ((com.toedter.calendar.JDateChooser) find(lView.getCore(), com.toedter.calendar.JDateChooser.class, null))
            .setDate(new java.util.Date(System.currentTimeMillis() - 86400000L)));
        assertNull(press(lView.getCore(), AppSettings.localization.getTerm("button.submit")));
        assertNotNull(lView.getQualityTab());

        // the Sign key of the SUT's menu: a wrong password signs nothing, the right one signs
        SwingUtilities.invokeAndWait(() -> {
            // Every item with that command is clicked and none is required. If it is missing,
            // submitSign fails with "no sign dialog".
            for (Component lItem : AppSettings.contentPanel.sutPanel.getPanelToolbar().getPopupMenu().getComponents()) {
                if ("s23_4".equals(((JMenuItem) lItem).getActionCommand())) {
                    ((JMenuItem) lItem).doClick();
                }
            }
        });
        assertNull(submitSign("wrong password"));
        assertEquals(0, count("SELECT COUNT(*) FROM table_signature"));
        assertNull(submitSign("password"));
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + DATABASE_NAME, "xstudio", "xstudio");
             PreparedStatement lQuery = lConnection.prepareStatement("SELECT user_name, title_name, details FROM table_signature WHERE type=11 AND id=?"))
        {
            lQuery.setInt(1, lSutId);
            ResultSet lSignature = lQuery.executeQuery();
            assertTrue(lSignature.next());
            assertEquals("admin", lSignature.getString(1));
            assertEquals("Manager", lSignature.getString(2));
            assertEquals("Web shop NG 1.1", lSignature.getString(3));
        }
        assertEquals(2, count("SELECT locked FROM table_sut WHERE sut_id=?", lSutId));
    }

    /** the editable text fields of pHost that are shown, in their order */
    private static java.util.List<JTextField> fields(Container pHost, java.util.List<JTextField> pFound)
    {
        // Depth-first in component order. The callers rely on that order, for example name first
        // and version second in the SUT view. A matching field is not searched further.
        for (Component lChild : pHost.getComponents()) {
            if (lChild instanceof JTextField && lChild.isShowing() && lChild.isEnabled() && ((JTextField) lChild).isEditable()) {
                pFound.add((JTextField) lChild);
            } else if (lChild instanceof Container) {
                fields((Container) lChild, pFound);
            }
        }
        return pFound;
    }

    /** types name and version into the shown SUT view and presses its Submit; the message answered, or null */
    private static String submitView(String aName, String aVersion) throws Exception
    {
        final JPanel[] lCore = new JPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            lCore[0] = AppSettings.contentPanel.sutPanel.getCore();
            java.util.List<JTextField> lFields = fields(lCore[0], new java.util.ArrayList<JTextField>());
            // The view must show at least two editable fields: name, then version.
            lFields.get(0).setText(aName);
            lFields.get(1).setText(aVersion);
        });
        return press(lCore[0], AppSettings.localization.getTerm("button.submit"));
    }

    /** types the password and a text token into the open sign dialog and presses Sign */
    private static String submitSign(String aPassword) throws Exception
    {
        final Window[] lDialog = new Window[1];
        // Polls up to 40 × 250 ms = 10 s for a dialog with a password field. JPasswordField is a
        // JTextField, so fields() lists it among the sign dialog's fields.
        for (int i = 0; i < 40 && lDialog[0] == null; i++) {
            Thread.sleep(250);
            SwingUtilities.invokeAndWait(() -> {
                for (Window lWindow : Window.getWindows()) {
                    if (lWindow instanceof javax.swing.JDialog && lWindow.isShowing() && find(lWindow, javax.swing.JPasswordField.class, null) != null) {
                        lDialog[0] = lWindow;
                    }
                }
            });
        }
        assertNotNull("no sign dialog", lDialog[0]);
        SwingUtilities.invokeAndWait(() -> {
            java.util.List<JTextField> lFields = fields(lDialog[0], new java.util.ArrayList<JTextField>());
            lFields.get(0).setText(aPassword);
            lFields.get(1).setText("released");
        });
        String lMessage = press(lDialog[0], AppSettings.localization.getTerm("button.Sign"));
        return lMessage;
    }

    /** presses the button of pHost labelled aText as the user does; the message answered, or null */
    private static String press(Container pHost, String aText) throws Exception
    {
        int lMessages = MESSAGES.size();
        SwingUtilities.invokeLater(() -> ((AbstractButton) find(pHost, AbstractButton.class, aText)).doClick());
        // Waits only 20 × 250 ms = 5 s for a message and does not wait for a window to close. A
        // null result means no box appeared in that time.
        for (int i = 0; i < 20 && MESSAGES.size() == lMessages; i++) {
            Thread.sleep(250);
        }
        SwingUtilities.invokeAndWait(() -> { });
        return MESSAGES.size() > lMessages ? MESSAGES.get(lMessages) : null;
    }

    /** the report key of a single SUT's view (slot 20 bit 4) writes its HTML report with the view's charts */
    @Test
    public void sutViewReportKeyWritesTheSutReport() throws Exception
    {
        AppSettings.showGrid = true;
        File lFolder = Files.createTempDirectory("sut_report").toFile();
        int lFolderId = newSutFolder("Reported");
        int lSutId = newSut(lFolderId, "Report shop", "1.0");
        showSut(lSutId);
        assertTrue(AppSettings.contentPanel.sutPanel instanceof MainWindow);

        SwingUtilities.invokeLater(() -> named(AppSettings.contentPanel.sutPanel.getCore(), "s20_4").doClick());
        final javax.swing.JFileChooser[] lFiles = new javax.swing.JFileChooser[1];
        // Makes sure the report chooser's default button is clicked once, even though later polls
        // still see that dialog.
        boolean lSubmitted = false;
        for (int i = 0; i < 80 && lFiles[0] == null; i++) {
            Thread.sleep(250);
            for (Window lWindow : Window.getWindows()) {
                if (lWindow instanceof javax.swing.JDialog && lWindow.isShowing()) {
                    if (!lSubmitted && AppSettings.localization.getTerm("window_title.Report_chooser").equals(((javax.swing.JDialog) lWindow).getTitle())) {
                        lSubmitted = true;
                        // The method reference evaluates getDefaultButton() now, on this thread.
                        // Only the click runs later on the EDT.
                        SwingUtilities.invokeLater(((javax.swing.JDialog) lWindow).getRootPane().getDefaultButton()::doClick);
                    }
                    if (find(lWindow, javax.swing.JFileChooser.class, null) instanceof javax.swing.JFileChooser) {
                        lFiles[0] = (javax.swing.JFileChooser) find(lWindow, javax.swing.JFileChooser.class, null);
                    }
                }
            }
        }
        assertTrue("no report chooser", lSubmitted);
        assertNotNull("no destination folder chooser", lFiles[0]);
        SwingUtilities.invokeAndWait(() -> {
            lFiles[0].setSelectedFile(lFolder);
            lFiles[0].approveSelection();
        });
        File[] lHtml = new File[0];
        // The report is written in the background, so the folder is polled for up to 120 × 250 ms
        // = 30 s.
        for (int i = 0; i < 120 && lHtml.length == 0; i++) {
            Thread.sleep(250);
            lHtml = lFolder.listFiles((pDir, pName) -> pName.endsWith(".html"));
        }
        assertEquals("no SUT report written", 1, lHtml.length);
        assertTrue(new String(Files.readAllBytes(lHtml[0].toPath()), StandardCharsets.UTF_8).contains("Report shop"));
        // The charts go beside the page, for example report.html with
        // report_files/all_test_results.jpg.
        assertTrue(new File(lHtml[0].getPath().replace(".html", "_files"), "all_test_results.jpg").exists());
    }

    /** the Freeze key of a SUT's view: the frozen SUT's view offers Unfreeze, neither Freeze nor Verify; Unfreeze unfreezes it */
    @Test
    public void sutViewFreezeKeyOffersUnfreezeOnly() throws Exception
    {
        AppSettings.showGrid = true;
        int lFolderId = newSutFolder("Frozen");
        int lSutId = newSut(lFolderId, "Frozen shop", "1.0");
        showSut(lSutId);
        assertNotNull(named(AppSettings.contentPanel.sutPanel.getCore(), "s23_1"));
        SwingUtilities.invokeAndWait(() -> named(AppSettings.contentPanel.sutPanel.getCore(), "s23_1").doClick());
        // Flushes the EDT so the view is rebuilt before its keys are looked up.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1, count("SELECT locked FROM table_sut WHERE sut_id=?", lSutId));
        // The frozen SUT's view no longer offers Freeze or Verify.
        assertNull(named(AppSettings.contentPanel.sutPanel.getCore(), "s23_1"));
        assertNull(named(AppSettings.contentPanel.sutPanel.getCore(), "s23_8"));
        SwingUtilities.invokeAndWait(() -> named(AppSettings.contentPanel.sutPanel.getCore(), "s23_2").doClick());
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, count("SELECT locked FROM table_sut WHERE sut_id=?", lSutId));
    }

    /** the bold key of a SUT's Description (the rich-text editor of its Details tab) wraps the selected word in its tag pair */
    @Test
    public void sutDescriptionBoldKeyWrapsTheSelection() throws Exception
    {
        AppSettings.showGrid = true;
        showSut(newSut(newSutFolder("Tagged"), "Tagged shop", "1.0"));
        final javax.swing.JTextPane lText = (javax.swing.JTextPane) find(AppSettings.contentPanel.sutPanel.getCore(), javax.swing.JTextPane.class, null);
        SwingUtilities.invokeAndWait(() -> {
            lText.setText("Pay by card");
            // "Pay by " is 7 characters, so 7 to 11 selects "card".
            lText.select(7, 11);
        });
        SwingUtilities.invokeAndWait(() -> named(AppSettings.contentPanel.sutPanel.getCore(), "b").doClick());
        assertEquals("Pay by [b]card[/b]", lText.getText());
    }

    /** the button of pHost named aKey (the toolbar keys' names) */
    private static AbstractButton named(Container pHost, String aKey)
    {
        for (Component lChild : pHost.getComponents()) {
            if (lChild instanceof AbstractButton && aKey.equals(lChild.getName())) {
                return (AbstractButton) lChild;
            }
            // The matching subtree is searched a second time to return its button.
            if (lChild instanceof Container && named((Container) lChild, aKey) != null) {
                return named((Container) lChild, aKey);
            }
        }
        return null;
    }

    /** a folder of the SUT tree's company, as the folder dialog stores it */
    private static int newSutFolder(String pName) throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + DATABASE_NAME, "xstudio", "xstudio");
             PreparedStatement lInsert = lConnection.prepareStatement(
                 "INSERT INTO table_folder (folder_name, folder_id_2, company_id) VALUES (?, 2, 2)", Statement.RETURN_GENERATED_KEYS))
        {
            lInsert.setString(1, pName);
            lInsert.executeUpdate();
            ResultSet lKeys = lInsert.getGeneratedKeys();
            lKeys.next();
            return lKeys.getInt(1);
        }
    }

    /** a SUT and its first version in a folder, as the SUT dialog stores them */
    private static int newSut(int pFolderId, String pName, String pVersion)
    {
        int lSutId = ServiceLocator.getInserter().createSut("" + pFolderId, pName);
        ServiceLocator.getInserter().tagSut("" + ServiceLocator.getInserter().createSutData("" + lSutId, pVersion, "", "", "", "", "", "1", "0"), "10");
        return lSutId;
    }

    /** the SUT tab shown, its tree reloaded and the SUT selected in it (its view built) */
    private static void showSut(int pSutId) throws Exception
    {
        String lUniqueId = NodeInfo2.uniqueIdFor((short) 11, pSutId);
        SwingUtilities.invokeAndWait(() -> {
            // The tree is refreshed so SUTs inserted straight into the database appear in it.
            AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.sutTreeTabIndex);
            AppSettings.contentPanel.refreshSutTreeSelected();
        });
        // Selected in a later EDT task, after the refresh's own queued work has run.
        SwingUtilities.invokeAndWait(() -> ThreadSafeTreeUtils.selectTreeNode(AppSettings.contentPanel.getSutTree().getTreeFactory(), lUniqueId, true));
        SwingUtilities.invokeAndWait(() -> { });
    }
}
