package acme;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CBugTrackingConfProperties;
import com.zenrano.xcommon.conf_properties.CPluginConfProperties;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;
import com.zenrano.xstudio.gui.CStudioMain;
import com.zenrano.xstudio.gui.ElementIconLoader;

/**
 * The toolbar and pop-up items of the agent, asset, document, project, user and dashboard trees as a user drives
 * them: the client starts as CStudioMain.main starts it, on a throw-away database named in a copy
 * of xstudio.conf, admin logs in through the login screen, then each test shows a node as a click
 * in the tree does (MainFrame.selectNode), fires the key of the view's toolbar, fills the dialog it
 * opens, submits it and reads the row back. Needs the local MariaDB (bin/start-db.sh) and a
 * display (CI starts a virtual one).
 */
public class TreeToolbarItemsTest
{
    private static final String DATABASE = "xs_toolbar3_" + System.currentTimeMillis();
    private static File sConf;
    private static org.eclipse.jetty.server.Server sServer;

    @BeforeClass
    public static void startClientAndLogIn() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement()) {
            lStatement.executeUpdate("CREATE DATABASE " + DATABASE);
        }
        sConf = File.createTempFile("xstudio", ".conf");
        String lText = new String(Files.readAllBytes(new File("xstudio.conf").toPath()), StandardCharsets.UTF_8)
            .replaceFirst("(?m)^database\\.name=.*$", "database.name=" + DATABASE);
        // the REST server the client logs in through, on the same database, as in TreeToolbarActionTest
        java.nio.file.Path lRoot = Files.createTempDirectory("xstudio_webapp");
        for (String lName : new String[] { "requirement.conf", "bugtracking.conf", "plugin.conf", "sso.conf" }) {
            Files.copy(new File(lName).toPath(), lRoot.resolve(lName));
        }
        Files.write(lRoot.resolve("xstudio.conf"), lText.getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(lRoot.resolve("WEB-INF/lib"));
        for (File lJar : new File("WEB-INF/lib").listFiles()) {
            Files.copy(lJar.toPath(), lRoot.resolve("WEB-INF/lib").resolve(lJar.getName()));
        }
        sServer = new org.eclipse.jetty.server.Server(0);
        org.eclipse.jetty.webapp.WebAppContext lWebApp = new org.eclipse.jetty.webapp.WebAppContext();
        lWebApp.setContextPath("/");
        lWebApp.setResourceBase(lRoot.toString());
        lWebApp.setDescriptor(new File("src/main/webapp/WEB-INF/web.xml").getAbsolutePath());
        lWebApp.setParentLoaderPriority(true);
        sServer.setHandler(lWebApp);
        // the server makes the schema on the empty database: its message box is answered OK
        Thread lUser = new Thread(() -> {
            while (!sServer.isStarted()) {
                SwingUtilities.invokeLater(() -> {
                    JDialog lMessage = findDialog(javax.swing.JOptionPane.class);
                    if (lMessage != null) {
                        ((AbstractButton) find(lMessage, javax.swing.JButton.class, false)).doClick();
                    }
                });
                try { Thread.sleep(300); } catch (InterruptedException e) { return; }
            }
        });
        lUser.setDaemon(true);
        lUser.start();
        sServer.start();
        lText = lText.replaceAll("(?m)^rest\\.api\\.base\\.url=.*$", "rest.api.base.url=http://localhost:"
            + ((org.eclipse.jetty.server.ServerConnector) sServer.getConnectors()[0]).getLocalPort() + "/api");
        Files.write(sConf.toPath(), lText.getBytes(StandardCharsets.UTF_8));

        // what CStudioMain.main sets before its check chain, with the copy of xstudio.conf
        AppSettings.showGrid = true;
        AppSettings.navigationHistory = new NavigationHistory();
        AppSettings.applicationConfig = new CApplicationConfProperties(sConf.getAbsolutePath());
        AppSettings.applicationConfigBackup = new CApplicationConfProperties(sConf.getAbsolutePath());
        AppSettings.applicationConf = AppSettings.applicationConfigBackup;
        AppSettings.activeTabIndex = 4;
        AppSettings.activeTabInnerIndex = 4;
        AppSettings.requirementConfig = new CRequirementConfProperties("requirement.conf");
        AppSettings.requirementConfigBackup = new CRequirementConfProperties("requirement.conf");
        AppSettings.requirementConf = AppSettings.requirementConfigBackup;
        AppSettings.bugTrackingConfig = new CBugTrackingConfProperties("bugtracking.conf");
        AppSettings.bugTrackingConfigBackup = new CBugTrackingConfProperties("bugtracking.conf");
        AppSettings.bugTrackingConf = AppSettings.bugTrackingConfigBackup;
        AppSettings.pluginConfig = new CPluginConfProperties("plugin.conf");
        onEdt(() -> {
            ErrorHandler2.applyFontScale(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize);
            ElementIconLoader.loadAll();
            return null;
        });
        SwingUtilities.invokeLater(CStudioMain::checkApplicationSettings);

        // the login screen, as the user fills it
        // (on the empty database the client first says it creates the tables: OK)
        JDialog lLogin = waitFor(() -> {
            JDialog lMessage = findDialog(javax.swing.JOptionPane.class);
            if (lMessage != null) {
                ((AbstractButton) find(lMessage, javax.swing.JButton.class, false)).doClick();
            }
            return findDialog(JPasswordField.class);
        });
        onEdt(() -> {
            ((JTextField) find(lLogin, JTextField.class, false)).setText("admin");
            ((JPasswordField) find(lLogin, JPasswordField.class, false)).setText("password");
            lLogin.getRootPane().getDefaultButton().doClick();
            return null;
        });
        waitFor(() -> AppSettings.contentPanel != null && AppSettings.rootFrame != null && AppSettings.rootFrame.isShowing() ? Boolean.TRUE : null);
    }

    @AfterClass
    public static void dropDatabase() throws Exception
    {
        sConf.delete();
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement()) {
            // the client's own connections still hold the database
            java.util.List<String> lIds = new java.util.ArrayList<>();
            try (ResultSet lRows = lStatement.executeQuery("SELECT ID FROM information_schema.PROCESSLIST WHERE DB = '" + DATABASE + "'")) {
                while (lRows.next()) {
                    lIds.add(lRows.getString(1));
                }
            }
            for (String lId : lIds) {
                lStatement.executeUpdate("KILL " + lId);
            }
            lStatement.executeUpdate("DROP DATABASE IF EXISTS " + DATABASE);
        }
        // last: the servlet deregisters the JDBC drivers when it is destroyed
        sServer.stop();
    }

    /**
     * the agent folder's "New agent" item (s6_32) opens the create agent dialog; the agent is
     * stored and shown; its details form renames it in place (no second agent row).
     */
    @Test
    public void agentIsCreatedFromItsFolderAndRenamedInPlace() throws Exception
    {
        int lFolderId = newFolder(AppSettings.agentTreeTabIndex, 8, "agents " + DATABASE);
        show(AppSettings.agentTreeTabIndex, NodeInfo2.uniqueIdFor((short) 3, lFolderId));
        fire(AppSettings.contentPanel.agentPanel, "s6_32");

        JDialog lDialog = waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Create_agent")));
        submit(lDialog, "lab agent");
        waitFor(() -> "1".equals(query("SELECT COUNT(*) FROM table_agent WHERE agent_name = 'lab agent' AND folder_id = ?", lFolderId)) ? Boolean.TRUE : null);
        // the new agent is selected: its details view, where the name is edited
        waitFor(() -> AppSettings.contentPanel.agentPanel instanceof ItemDetailPanel3 ? Boolean.TRUE : null);
        int lAgentCount = Integer.parseInt(query("SELECT COUNT(*) FROM table_agent"));

        ResultsTabsPanel lView = AppSettings.contentPanel.agentPanel;
        // an emptied name is mandatory: the box says so and nothing is stored
        onEdt(() -> {
            ((JTextComponent) find(lView.getCore(), JTextField.class, true)).setText("");
            return null;
        });
        press(submitButton(lView.getCore()));
        press(waitFor(() -> findDialog(AppSettings.localization.getTerm("error.title.Operation_impossible"))).getRootPane().getDefaultButton());
        assertEquals("lab agent", query("SELECT agent_name FROM table_agent WHERE folder_id = ?", lFolderId));
        onEdt(() -> {
            ((JTextComponent) find(lView.getCore(), JTextField.class, true)).setText("lab agent 2");
            return null;
        });
        press(submitButton(lView.getCore()));
        waitFor(() -> "lab agent 2".equals(query("SELECT agent_name FROM table_agent WHERE folder_id = ?", lFolderId)) ? Boolean.TRUE : null);
        assertEquals(lAgentCount, Integer.parseInt(query("SELECT COUNT(*) FROM table_agent")));
    }

    /**
     * a project folder's "New project" item (s6_65536) stores the project in it; the project
     * view's "New sprint" item (s6_262144) stores a sprint of that project.
     */
    @Test
    public void projectAndSprintAreCreatedFromTheProjectTree() throws Exception
    {
        int lFolderId = newFolder(AppSettings.projectTreeTabIndex, 9, "projects " + DATABASE);
        show(AppSettings.projectTreeTabIndex, NodeInfo2.uniqueIdFor((short) 3, lFolderId));
        fire(AppSettings.contentPanel.projectPanel, "s6_65536");
        submit(waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Create_project"))), "shop revamp");
        waitFor(() -> query("SELECT project_id FROM table_project WHERE project_name = 'shop revamp' AND folder_id = ?", lFolderId));

        // the new project is shown: its view creates the sprints
        waitFor(() -> AppSettings.contentPanel.projectPanel instanceof MainWindow2 ? Boolean.TRUE : null);
        fire(AppSettings.contentPanel.projectPanel, "s6_262144");
        submit(waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Create_sprint"))), "sprint one");
        waitFor(() -> query("SELECT sprint_id FROM table_sprint, table_project WHERE table_sprint.project_id = table_project.project_id"
            + " AND sprint_name = 'sprint one' AND project_name = 'shop revamp'"));
    }

    /**
     * an asset folder's "New asset" item (s6_268435456) stores an asset of the shipped type and
     * shows it; its details store the type and cost unit picked in their lists
     */
    @Test
    public void assetIsCreatedFromItsFolder() throws Exception
    {
        int lFolderId = newFolder(AppSettings.assetTreeTabIndex, 13, "assets " + DATABASE);
        show(AppSettings.assetTreeTabIndex, NodeInfo2.uniqueIdFor((short) 3, lFolderId));
        fire(AppSettings.contentPanel.assetPanel, "s6_268435456");
        submit(waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Create_asset"))), "test laptop");
        String lId = waitFor(() -> query("SELECT asset_id FROM table_asset WHERE asset_name = 'test laptop' AND folder_id = ?", lFolderId));
        waitFor(() -> AppSettings.contentPanel.assetPanel instanceof ObjectDetailsPanel ? Boolean.TRUE : null);

        // its details offer the type and the cost unit in the create dialog's lists: the picked ones are stored
        ResultsTabsPanel lView = AppSettings.contentPanel.assetPanel;
        onEdt(() -> {
            java.util.List<Component> lLists = all(lView.getCore(), javax.swing.JComboBox.class);
            ((javax.swing.JComboBox) lLists.get(0)).setSelectedItem("Software");
            ((javax.swing.JComboBox) lLists.get(1)).setSelectedItem(LocalizedTermUtils.getCostUnitTerm((short) 3));
            return null;
        });
        press(submitButton(lView.getCore()));
        waitFor(() -> "2 3".equals(query("SELECT CONCAT(d.asset_type_id, ' ', d.cost_unit) FROM table_asset_data d, table_asset_data_tag g"
            + " WHERE g.data_id = d.data_id AND g.tag_id = 10 AND d.asset_id = ?", lId)) ? Boolean.TRUE : null);
    }

    /**
     * an asset folder's "New reusable testcase" item (s8_1) stores one; its view opens (the
     * editor type is read from the reusable testcase's own tables), its details store a new
     * revision, and its "Move" item (s12_1) opens the move dialog, which moves it.
     */
    @Test
    public void reusableTestcaseIsCreatedEditedAndMoved() throws Exception
    {
        int lFolderId = newFolder(AppSettings.assetTreeTabIndex, 13, "shared steps " + DATABASE);
        int lTargetId = newFolder(AppSettings.assetTreeTabIndex, 13, "moved steps " + DATABASE);
        show(AppSettings.assetTreeTabIndex, NodeInfo2.uniqueIdFor((short) 3, lFolderId));
        fire(AppSettings.contentPanel.assetPanel, "s8_1");
        submit(waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Create_reusable_testcase"))), "login steps");
        String lId = waitFor(() -> query("SELECT rcase_id FROM table_rcase WHERE rcase_name = 'login steps' AND folder_id = ?", lFolderId));
        waitFor(() -> AppSettings.contentPanel.assetPanel instanceof CaseNode ? Boolean.TRUE : null);

        ResultsTabsPanel lView = AppSettings.contentPanel.assetPanel;
        onEdt(() -> {
            // the last field of the details: additional info, kept in the revision (the fields of the tabs not shown, such as
            // the search field of the procedure tree, left out)
            java.util.List<Component> lFields = all(lView.getCore(), JTextField.class);
            lFields.removeIf(lField -> !lField.isShowing());
            ((JTextField) lFields.get(lFields.size() - 1)).setText("needs VPN");
            return null;
        });
        press(submitButton(lView.getCore()));
        waitFor(() -> "2".equals(query("SELECT d.revision FROM table_rcase_data d, table_rcase_rcase_data l, table_rcase_data_tag g"
            + " WHERE l.data_id = d.data_id AND g.data_id = d.data_id AND g.tag_id = 10 AND d.additional_info = 'needs VPN' AND l.rcase_id = ?", lId))
            ? Boolean.TRUE : null);

        show(AppSettings.assetTreeTabIndex, NodeInfo2.uniqueIdFor((short) 38, Integer.parseInt(lId)));
        waitFor(() -> AppSettings.contentPanel.assetPanel instanceof CaseNode ? Boolean.TRUE : null);
        fire(AppSettings.contentPanel.assetPanel, "s12_1");
        JDialog lMove = waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Move_reusable_testcase")));
        choose(lMove, "moved steps " + DATABASE);
        press(lMove.getRootPane().getDefaultButton());
        waitFor(() -> ("" + lTargetId).equals(query("SELECT folder_id FROM table_rcase WHERE rcase_id = ?", lId)) ? Boolean.TRUE : null);
    }

    /** an agent view's "Move" item (s11_16) moves the agent into the folder chosen in its dialog, which closes */
    @Test
    public void agentIsMovedFromItsView() throws Exception
    {
        int lFolderId = newFolder(AppSettings.agentTreeTabIndex, 8, "agents from " + DATABASE);
        int lTargetId = newFolder(AppSettings.agentTreeTabIndex, 8, "agents to " + DATABASE);
        show(AppSettings.agentTreeTabIndex, NodeInfo2.uniqueIdFor((short) 3, lFolderId));
        fire(AppSettings.contentPanel.agentPanel, "s6_32");
        submit(waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Create_agent"))), "moving agent");
        waitFor(() -> query("SELECT agent_id FROM table_agent WHERE agent_name = 'moving agent' AND folder_id = ?", lFolderId));
        waitFor(() -> AppSettings.contentPanel.agentPanel instanceof ItemDetailPanel3 ? Boolean.TRUE : null);

        fire(AppSettings.contentPanel.agentPanel, "s11_16");
        JDialog lMove = waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Move_agent")));
        choose(lMove, "agents to " + DATABASE);
        press(lMove.getRootPane().getDefaultButton());
        waitFor(() -> ("" + lTargetId).equals(query("SELECT folder_id FROM table_agent WHERE agent_name = 'moving agent'")) ? Boolean.TRUE : null);
        waitFor(() -> lMove.isShowing() ? null : Boolean.TRUE);
    }

    /**
     * a document stored in a document folder is checked out (s17_32) and checked in (s17_64)
     * from its view: the file's new content is stored as revision 2.
     */
    @Test
    public void documentIsCheckedOutAndInAsItsSecondRevision() throws Exception
    {
        int lFolderId = newFolder(AppSettings.documentTreeTabIndex, 11, "documents " + DATABASE);
        show(AppSettings.documentTreeTabIndex, NodeInfo2.uniqueIdFor((short) 3, lFolderId));
        File lFile = new File(Files.createTempDirectory("xstudio_doc").toFile(), "plan-" + DATABASE + ".txt");
        Files.write(lFile.toPath(), "plan v1".getBytes(StandardCharsets.UTF_8));
        // what the folder's "Store a document" item (s17_1) does with the file chosen
        onEdt(() -> {
            ((FolderDetailsPanel) AppSettings.contentPanel.documentPanel).insertFileNode(lFile);
            return null;
        });
        String lId = waitFor(() -> query("SELECT attachment_id FROM table_folder_attach WHERE folder_id = ?", lFolderId));
        show(AppSettings.documentTreeTabIndex, NodeInfo2.uniqueIdFor((short) 30, Integer.parseInt(lId)));
        waitFor(() -> AppSettings.contentPanel.documentPanel instanceof ItemDetailsPanel ? Boolean.TRUE : null);

        fire(AppSettings.contentPanel.documentPanel, "s17_32");
        waitFor(() -> query("SELECT locked_by FROM table_folder_attach WHERE attachment_id = ?", lId));
        // the checked-out copy, edited where the check-out wrote it
        Files.write(new File(System.getProperty("java.io.tmpdir"), lFile.getName()).toPath(), "plan v2".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> AppSettings.contentPanel.documentPanel instanceof ItemDetailsPanel ? Boolean.TRUE : null);
        fire(AppSettings.contentPanel.documentPanel, "s17_64");
        waitFor(() -> "plan v2".equals(query("SELECT attachment_data FROM table_folder_attach_data WHERE revision = 2 AND attachment_id = ?", lId))
            ? Boolean.TRUE : null);
    }

    /**
     * a defect of the integrated module is shown by its defect view (no connector engine
     * behind it), whose "Delete defect" item (s9_16384) deletes it; the defect root shows its
     * traceability matrix on the defect tree.
     */
    @Test
    public void integratedDefectIsShownAndDeletedFromItsView() throws Exception
    {
        int lFolderId = newFolder(AppSettings.defectTreeTabIndex, 7, "defects " + DATABASE);
        int lDefectId = newDefects(lFolderId, "login crash");

        show(AppSettings.defectTreeTabIndex, NodeInfo2.uniqueIdFor((short) 1, 9));
        assertTrue(AppSettings.contentPanel.defectPanel instanceof RootNodeTabPanel);
        show(AppSettings.defectTreeTabIndex, NodeInfo2.uniqueIdFor((short) 10, lDefectId));
        assertTrue("" + AppSettings.contentPanel.defectPanel, AppSettings.contentPanel.defectPanel instanceof DefectDetailsPanel);

        fire(AppSettings.contentPanel.defectPanel, "s9_16384");
        press(waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Delete_defect"))).getRootPane().getDefaultButton());
        waitFor(() -> "0".equals(query("SELECT COUNT(*) FROM table_def_int WHERE defect_id = ?", lDefectId)) ? Boolean.TRUE : null);
    }

    /**
     * the defect root's search key (s20_16384) opens the defect search, which lists both
     * defects of a folder; the text "typo" typed in its search field narrows the result to one.
     */
    @Test
    public void defectSearchFromTheRootNarrowsByText() throws Exception
    {
        int lFolderId = newFolder(AppSettings.defectTreeTabIndex, 7, "search " + DATABASE);
        newDefects(lFolderId, "typo in footer", "footer overlaps");
        show(AppSettings.defectTreeTabIndex, NodeInfo2.uniqueIdFor((short) 1, 9));
        fire(AppSettings.contentPanel.defectPanel, "s20_16384");
        JDialog lSearch = waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title._Search", "element.defects")));
        String lAll = waitFor(() -> cells(lSearch));
        assertTrue(lAll, lAll.contains("typo in footer") && lAll.contains("footer overlaps"));

        onEdt(() -> {
            JTextField lText = (JTextField) find(lSearch, JTextField.class, true);
            lText.setText("typo");
            lText.postActionEvent();
            return null;
        });
        String lFound = waitFor(() -> cells(lSearch).contains("footer overlaps") ? null : cells(lSearch));
        assertTrue(lFound, lFound.contains("typo in footer"));
        onEdt(() -> {
            lSearch.dispose();
            return null;
        });
    }

    /**
     * a defect folder's report key (s20_64) opens the report dialog on the folder view's report
     * types, the one with statistics chosen; its Submit writes the folder's HTML report, holding
     * its defects, into the folder picked in the chooser.
     */
    @Test
    public void defectFolderReportHoldsItsDefects() throws Exception
    {
        int lFolderId = newFolder(AppSettings.defectTreeTabIndex, 7, "reported " + DATABASE);
        newDefects(lFolderId, "total is wrong", "coupon refused");
        File lReports = Files.createTempDirectory("defect_report").toFile();
        show(AppSettings.defectTreeTabIndex, NodeInfo2.uniqueIdFor((short) 3, lFolderId));
        fire(AppSettings.contentPanel.defectPanel, "s20_64");
        JDialog lDialog = waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Report_chooser")));
        assertEquals("Complete_with_stats (HTML)", onEdt(() -> ((javax.swing.JComboBox) find(lDialog, javax.swing.JComboBox.class, false)).getSelectedItem()));
        press(lDialog.getRootPane().getDefaultButton());
        javax.swing.JFileChooser lChooser = waitFor(() -> findDialog(javax.swing.JFileChooser.class) == null ? null
            : (javax.swing.JFileChooser) find(findDialog(javax.swing.JFileChooser.class), javax.swing.JFileChooser.class, false));
        onEdt(() -> {
            lChooser.setSelectedFile(lReports);
            lChooser.approveSelection();
            return null;
        });
        File lHtml = waitFor(() -> lReports.listFiles((pDir, pName) -> pName.endsWith(".html")).length == 1
            ? lReports.listFiles((pDir, pName) -> pName.endsWith(".html"))[0] : null);
        String lText = new String(Files.readAllBytes(lHtml.toPath()), StandardCharsets.UTF_8);
        assertTrue(lText, lText.contains("total is wrong") && lText.contains("coupon refused"));
    }

    /** the text of every cell of the dialog's tables */
    private static String cells(Container pRoot)
    {
        StringBuilder lText = new StringBuilder();
        for (Component lTable : all(pRoot, javax.swing.JTable.class)) {
            javax.swing.JTable lRows = (javax.swing.JTable) lTable;
            for (int i = 0; i < lRows.getRowCount(); i++) {
                for (int j = 0; j < lRows.getColumnCount(); j++) {
                    lText.append(lRows.getValueAt(i, j)).append('|');
                }
            }
        }
        return lText.toString();
    }

    /**
     * the details form of an integrated defect stores its edit (its Submit reaches
     * DefectEditPanel.onSubmit: the new name and the change entry), and the view's "Move defect"
     * item (s11_1024) moves the defect into the folder picked in the dialog's tree.
     */
    @Test
    public void integratedDefectIsEditedAndMovedFromItsView() throws Exception
    {
        int lFolderId = newFolder(AppSettings.defectTreeTabIndex, 7, "triage " + DATABASE);
        int lTargetId = newFolder(AppSettings.defectTreeTabIndex, 7, "accepted " + DATABASE);
        int lDefectId = newDefects(lFolderId, "export hangs");
        show(AppSettings.defectTreeTabIndex, NodeInfo2.uniqueIdFor((short) 10, lDefectId));
        ResultsTabsPanel lView = waitFor(() -> AppSettings.contentPanel.defectPanel instanceof DefectDetailsPanel ? AppSettings.contentPanel.defectPanel : null);

        onEdt(() -> {
            ((JTextComponent) find(lView.getCore(), JTextField.class, true)).setText("export hangs on PDF");
            return null;
        });
        press(submitButton(lView.getCore()));
        waitFor(() -> "export hangs on PDF".equals(query("SELECT defect_name FROM table_def_int WHERE defect_id = ?", lDefectId)) ? Boolean.TRUE : null);
        assertEquals("1", query("SELECT COUNT(*) FROM table_change WHERE type = 10 AND id = ?"
            + " AND information = 'export hangs --> export hangs on PDF'", lDefectId));

        fire(lView, "s11_1024");
        JDialog lDialog = waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Move_defect")));
        onEdt(() -> {
            // the target folder pressed in the dialog's folder tree
            FactTable lTree = (FactTable) find(lDialog, FactTable.class, false);
            FilterableTreeNode lTarget = lTree.getTreeManager().findNodeByKey(NodeInfo2.uniqueIdFor((short) 3, lTargetId));
            javax.swing.tree.TreePath lPath = new javax.swing.tree.TreePath(lTarget.getPath());
            lTree.getTree().setSelectionPath(lPath);
            java.awt.Rectangle lRow = lTree.getTree().getPathBounds(lPath);
            java.awt.event.MouseEvent lPress = new java.awt.event.MouseEvent(lTree, java.awt.event.MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                lRow.x + 2, lRow.y + 2, 1, false, java.awt.event.MouseEvent.BUTTON1);
            for (java.awt.event.MouseListener lListener : lTree.getMouseListeners()) {
                lListener.mousePressed(lPress);
            }
            return null;
        });
        press(lDialog.getRootPane().getDefaultButton());
        waitFor(() -> ("" + lTargetId).equals(query("SELECT folder_id FROM table_def_int WHERE defect_id = ?", lDefectId)) ? Boolean.TRUE : null);
    }

    /**
     * a defect renamed from its details form keeps its one revision of data: only a changed
     * description, status, severity, priority or other data field adds a revision
     */
    @Test
    public void renamedDefectKeepsItsRevision() throws Exception
    {
        int lFolderId = newFolder(AppSettings.defectTreeTabIndex, 7, "backlog " + DATABASE);
        int lDefectId = newDefects(lFolderId, "login fails");
        show(AppSettings.defectTreeTabIndex, NodeInfo2.uniqueIdFor((short) 10, lDefectId));
        ResultsTabsPanel lView = waitFor(() -> AppSettings.contentPanel.defectPanel instanceof DefectDetailsPanel ? AppSettings.contentPanel.defectPanel : null);

        onEdt(() -> {
            ((JTextComponent) find(lView.getCore(), JTextField.class, true)).setText("login fails twice");
            return null;
        });
        press(submitButton(lView.getCore()));
        waitFor(() -> "login fails twice".equals(query("SELECT defect_name FROM table_def_int WHERE defect_id = ?", lDefectId)) ? Boolean.TRUE : null);
        // the rest of the submit, which runs on the event thread after the rename
        onEdt(() -> null);
        assertEquals("1", query("SELECT COUNT(*) FROM table_def_int_data WHERE defect_id = ?", lDefectId));
    }

    /**
     * a user's details are stored from the user view (position and location chosen from the
     * shipped lists), and the user's calendar draws its rows; another user's name is kept unique.
     */
    @Test
    public void userDetailsAreStoredAndTheCalendarIsDrawn() throws Exception
    {
        show(AppSettings.userTreeTabIndex, NodeInfo2.uniqueIdFor((short) 12, 10));
        ResultsTabsPanel lView = AppSettings.contentPanel.userPanel;
        assertTrue("" + lView, lView instanceof UserTabsPanel);
        onEdt(() -> {
            // the e-mail field: the second editable text field of the details form
            JTextField lName = (JTextField) find(lView.getCore(), JTextField.class, true);
            JTextField lEmail = null;
            for (Component lField : all(lView.getCore(), JTextField.class)) {
                if (lField != lName && lEmail == null && ((JTextField) lField).isEditable() && lField.isShowing()) {
                    lEmail = (JTextField) lField;
                }
            }
            lEmail.setText("admin@example.org");
            return null;
        });
        press(submitButton(lView.getCore()));
        waitFor(() -> "admin@example.org".equals(query("SELECT user_email FROM table_user WHERE user_id = 10")) ? Boolean.TRUE : null);
        assertNotNull(query("SELECT title_id FROM table_user WHERE user_id = 10 AND title_id IS NOT NULL AND title_id <> ''"));

        // the Calendar tab: every cell of the calendar is drawn by its renderer
        onEdt(() -> {
            javax.swing.JTabbedPane lTabs = (javax.swing.JTabbedPane) find(lView.getCore(), javax.swing.JTabbedPane.class, false);
            lTabs.setSelectedIndex(lTabs.indexOfTab(AppSettings.localization.getTerm("label.Calendar")));
            return null;
        });
        onEdt(() -> {
            int lCells = 0;
            for (Component lTable : all(lView.getCore(), javax.swing.JTable.class)) {
                javax.swing.JTable lCalendar = (javax.swing.JTable) lTable;
                for (int lRow = 0; lRow < lCalendar.getRowCount(); lRow++) {
                    for (int lColumn = 0; lColumn < lCalendar.getColumnCount(); lColumn++) {
                        lCalendar.prepareRenderer(lCalendar.getCellRenderer(lRow, lColumn), lRow, lColumn);
                        lCells++;
                    }
                }
            }
            assertTrue(lCells > 0);
            return null;
        });

        // another user, stored as the user dialog stores one: renamed to admin, refused (nothing
        // stored); renamed to a free name, its node in the tree and its view renamed
        int lOther = ServiceLocator.getInserter().createUser("14", "eve", new PasswordEncoder("eve", "Secret#123").toString(), "en_US", "eve@example.org", "3", "1", "", "0", "");
        ServiceLocator.getInserter().insertUserRole("" + lOther, "1", "10");
        onEdt(() -> {
            AppSettings.contentPanel.refresh();
            return null;
        });
        show(AppSettings.userTreeTabIndex, NodeInfo2.uniqueIdFor((short) 12, lOther));
        ResultsTabsPanel lOtherView = AppSettings.contentPanel.userPanel;
        onEdt(() -> {
            // the view opens on the tab shown last (the calendar): back to the details
            ((javax.swing.JTabbedPane) find(lOtherView.getCore(), javax.swing.JTabbedPane.class, false)).setSelectedIndex(0);
            ((JTextField) find(lOtherView.getCore(), JTextField.class, true)).setText("admin");
            return null;
        });
        // a box the start left open first closed (no wkhtml/ folder where bin/start-client.sh links wkhtmltopdf)
        for (JDialog lLeft; (lLeft = findDialog(javax.swing.JOptionPane.class)) != null; SwingUtilities.invokeAndWait(() -> { })) {
            press(lLeft.getRootPane().getDefaultButton());
        }
        press(submitButton(lOtherView.getCore()));
        JDialog lRefusal = waitFor(() -> findDialog(javax.swing.JOptionPane.class));
        assertTrue(String.valueOf(((javax.swing.JOptionPane) find(lRefusal, javax.swing.JOptionPane.class, false)).getMessage())
            .contains(AppSettings.localization.getTerm("error.content.Item_already_exists")));
        press((AbstractButton) find(lRefusal, javax.swing.JButton.class, false));
        assertEquals("eve", query("SELECT user_name FROM table_user WHERE user_id = ?", lOther));
        onEdt(() -> {
            ((JTextField) find(lOtherView.getCore(), JTextField.class, true)).setText("eve adams");
            return null;
        });
        press(submitButton(lOtherView.getCore()));
        waitFor(() -> "eve adams".equals(((NodeInfo2) AppSettings.contentPanel.userPanel.getTreeTableNode().getUserObject()).getName()) ? Boolean.TRUE : null);
    }

    /**
     * the dashboard's "My tasks" tree lists the tests the user must author; its refresh key
     * (s16_512) reloads it, so a test stored since, with a testcase still to author, is listed.
     */
    @Test
    public void dashboardTaskTreeRefreshListsATestToAuthor() throws Exception
    {
        // the task tree the main window built (the dashboard is its first tab)
        java.lang.reflect.Field lField = com.zenrano.xstudio.gui.MainFrame.class.getDeclaredField("dashboardTaskTree");
        lField.setAccessible(true);
        TreeSpecHost lTasks = (TreeSpecHost) onEdt(() -> lField.get(AppSettings.contentPanel));
        // a test of admin's, as the create test dialog stores it, with one testcase
        int lTestId = ServiceLocator.getInserter().insertTest("checkout", "1", "10", "10", "5");
        assertTrue(ServiceLocator.getInserter().insertTestcase("1", "pay by card", "0", "0", "" + lTestId) > 0);
        assertFalse(names(lTasks.getTreeFactory().getRootNode()).contains("checkout"));

        onEdt(() -> {
            ((AbstractButton) all(lTasks.getTreeFactory().getPanel(), AbstractButton.class).stream()
                .filter(lButton -> "s16_512".equals(lButton.getName())).findFirst().get()).doClick();
            return null;
        });
        TreeSpecHost lReloaded = (TreeSpecHost) onEdt(() -> lField.get(AppSettings.contentPanel));
        assertNotSame(lTasks, lReloaded);
        assertTrue(names(lReloaded.getTreeFactory().getRootNode()).contains("checkout"));
    }

    /** the names of the node and of every node under it */
    private static java.util.List<String> names(javax.swing.tree.TreeNode pNode)
    {
        java.util.List<String> lNames = new java.util.ArrayList<>();
        lNames.add(String.valueOf(((javax.swing.tree.DefaultMutableTreeNode) pNode).getUserObject()));
        for (int i = 0; i < pNode.getChildCount(); i++) {
            lNames.addAll(names(pNode.getChildAt(i)));
        }
        return lNames;
    }

    /**
     * a sprint's Resources tab stores the user ticked in it when its Submit is pressed; that
     * user's calendar then shows the sprint, and its "Week view" key (firstMode) redraws it by weeks.
     */
    @Test
    public void sprintResourcesAreStoredAndShownInTheUserCalendar() throws Exception
    {
        int lFolderId = newFolder(AppSettings.projectTreeTabIndex, 9, "sprints " + DATABASE);
        // the rows the project and sprint dialogs write: a sprint from today on, for two weeks
        int lProjectId = ServiceLocator.getRequirementXmlBuilder().insertProject("" + lFolderId, "checkout", "", "80");
        java.util.Calendar lStop = com.zenrano.xcommon.utils.CCalendarUtils.getTimezonedInstance();
        lStop.add(java.util.Calendar.DAY_OF_MONTH, 14);
        int lSprintId = ServiceLocator.getInserter().insertSprint("" + lProjectId, "sprint resources", "", "10",
            com.zenrano.xcommon.utils.CCalendarUtils.calendarToString(com.zenrano.xcommon.utils.CCalendarUtils.getTimezonedInstance()),
            com.zenrano.xcommon.utils.CCalendarUtils.calendarToString(lStop));
        onEdt(() -> {
            AppSettings.contentPanel.refresh();
            return null;
        });
        show(AppSettings.projectTreeTabIndex, NodeInfo2.uniqueIdFor((short) 28, lSprintId));
        ResultsTabsPanel lSprint = AppSettings.contentPanel.projectPanel;
        assertTrue("" + lSprint, lSprint instanceof SprintTabs);
        Container lResources = onEdt(() -> {
            javax.swing.JTabbedPane lTabs = (javax.swing.JTabbedPane) find(lSprint.getCore(), javax.swing.JTabbedPane.class, false);
            lTabs.setSelectedIndex(lTabs.indexOfTab(AppSettings.localization.getTerm("element.Resources")));
            // all the users, not only the ones of the sprint
            for (Component lToggle : all((Container) lTabs.getSelectedComponent(), javax.swing.JToggleButton.class)) {
                ((AbstractButton) lToggle).doClick();
            }
            return (Container) lTabs.getSelectedComponent();
        });
        tickBox(lResources, (short) 12, 10);
        press(submitButton(lResources));
        String lAvailability = waitFor(() -> query("SELECT availability FROM table_sprint_developer WHERE sprint_id = ? AND user_id = 10", lSprintId));
        // the backlog's ideal man-days: the developer's share of the working days the sprint's details count, times the focus ratio
        DetailsTab lDetails = onEdt(() -> ((SprintTabs) lSprint).getDetailsTab());
        assertEquals(Math.round(Double.parseDouble(lAvailability) * lDetails.getSprintLength() / 100) * lDetails.getSprintFactor() / 100.0,
            ((SprintTabs) lSprint).getBacklogTab().getIdealMd(), 0.01);

        show(AppSettings.userTreeTabIndex, NodeInfo2.uniqueIdFor((short) 12, 10));
        UserTabsPanel lUser = (UserTabsPanel) AppSettings.contentPanel.userPanel;
        TaskPanel lMonths = lUser.calendarPanel;
        onEdt(() -> {
            for (Component lButton : all(lMonths.getPanel(), AbstractButton.class)) {
                if ("firstMode".equals(lButton.getName())) {
                    ((AbstractButton) lButton).doClick();
                }
            }
            return null;
        });
        waitFor(() -> lUser.calendarPanel != lMonths
            && ((CalendarTreePanel) lUser.calendarPanel.getTreeFactory()).getTreeLayout().getFirstModeToggle().isSelected() ? Boolean.TRUE : null);
        assertNotNull(lUser.calendarPanel.getTreeFactory().getNodeIndex().get(NodeInfo2.uniqueIdFor((short) 28, lSprintId)));
    }

    /**
     * the Absences tab's edit key (s15_2) opens the absence selected in the table; moving its
     * start into another absence of the user is refused and nothing is stored.
     */
    @Test
    public void absenceEditedIntoAnotherAbsenceIsRefused() throws Exception
    {
        ServiceLocator.getInserter().insertAbsence("10", "1", "2027-03-01 00:00:01", "2027-03-03 23:59:59", "first", "10");
        int lSecond = ServiceLocator.getInserter().insertAbsence("10", "1", "2027-03-10 00:00:01", "2027-03-12 23:59:59", "second", "10");
        show(AppSettings.userTreeTabIndex, NodeInfo2.uniqueIdFor((short) 12, 10));
        UserTabsPanel lUser = (UserTabsPanel) AppSettings.contentPanel.userPanel;
        ParentView lAbsences = onEdt(() -> {
            lUser.reloadAbsences();
            javax.swing.JTable lTable = lUser.absencesPanel.getContent().getTable().getTable();
            for (int i = 0; i < lTable.getRowCount(); i++) {
                if (Integer.valueOf(lSecond).equals(lTable.getValueAt(i, 0))) {
                    lTable.setRowSelectionInterval(i, i);
                }
            }
            return lUser.absencesPanel;
        });
        SwingUtilities.invokeLater(() -> PanelNavigator.showEditAbsenceDialog(lAbsences));
        JDialog lEdit = waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Edit_absence")));
        onEdt(() -> {
            assertTrue(all(lEdit, JTextField.class).stream().anyMatch(lField -> "second".equals(((JTextField) lField).getText())));
            ((com.toedter.calendar.JDateChooser) all(lEdit, com.toedter.calendar.JDateChooser.class).get(0))
                .setDate(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2027-03-02"));
            return null;
        });
        // a box the start left open first closed (no wkhtml/ folder where bin/start-client.sh links wkhtmltopdf)
        for (JDialog lLeft; (lLeft = findDialog(javax.swing.JOptionPane.class)) != null; SwingUtilities.invokeAndWait(() -> { })) {
            press(lLeft.getRootPane().getDefaultButton());
        }
        press(lEdit.getRootPane().getDefaultButton());
        JDialog lRefusal = (JDialog) waitFor(() -> findDialog(javax.swing.JOptionPane.class) != null || !lEdit.isShowing()
            ? new Object[] { findDialog(javax.swing.JOptionPane.class) } : null)[0];
        assertNotNull("stored: " + query("SELECT start_date FROM table_absence WHERE absence_id = ?", lSecond), lRefusal);
        String lMessage = String.valueOf(((javax.swing.JOptionPane) find(lRefusal, javax.swing.JOptionPane.class, false)).getMessage());
        assertTrue(lMessage, lMessage.contains(AppSettings.localization.getTerm("error.content.Overlapping_dates")));
        press((AbstractButton) find(lRefusal, javax.swing.JButton.class, false));
        assertTrue(query("SELECT start_date FROM table_absence WHERE absence_id = ?", lSecond).startsWith("2027-03-10"));
        onEdt(() -> {
            PanelNavigator.disposeEditAbsenceDialog();
            return null;
        });
    }

    /** a company deleted from its view in the user tree (s9_2) leaves the user tree shown */
    @Test
    public void companyDeletedFromTheUserTreeLeavesIt() throws Exception
    {
        int lCompanyId = ServiceLocator.getInserter().createCompany("leaving " + DATABASE);
        String lCompany = NodeInfo2.uniqueIdFor((short) 13, lCompanyId);
        onEdt(() -> {
            AppSettings.contentPanel.selectTab(AppSettings.userTreeTabIndex);
            AppSettings.contentPanel.refresh();
            return null;
        });
        show(AppSettings.userTreeTabIndex, lCompany);
        fire(AppSettings.contentPanel.userPanel, "s9_2");
        press(waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Delete_company"))).getRootPane().getDefaultButton());
        waitFor(() -> query("SELECT company_id FROM table_company WHERE company_id = ?", lCompanyId) == null ? Boolean.TRUE : null);
        assertNull(onEdt(() -> AppSettings.contentPanel.getUserTree().getTreeFactory().getNodeIndex().get(lCompany)));
    }

    /** the attachments list's edit key (open) is on for one selected row and off for two */
    @Test
    public void attachmentEditKeyIsOffForTwoSelectedRows() throws Exception
    {
        onEdt(() -> {
            AttachmentsPanel lPanel = new AttachmentsPanel((Component) null, com.zenrano.xcommon.CXmlDocumentFactory.createXMLDoc(
                "<attachments><object id=\"1\" name=\"a.txt\"/><object id=\"2\" name=\"b.txt\"/></attachments>").getFirstChild(), 1);
            lPanel.mainTree.getTreeTable().setRowSelectionInterval(0, 0);
            assertTrue(lPanel.directList.getEditButton().isEnabled());
            lPanel.mainTree.getTreeTable().addRowSelectionInterval(1, 1);
            assertFalse(lPanel.directList.getEditButton().isEnabled());
            return null;
        });
    }

    /** a file added to a testcase execution's attachments list, checked out and deleted from it, leaves the list */
    @Test
    public void executionAttachmentDeletedLeavesTheList() throws Exception
    {
        File lFile = File.createTempFile("run", ".txt");
        AttachmentsPanel lPanel = onEdt(() -> new AttachmentsPanel((Component) null,
            com.zenrano.xcommon.CXmlDocumentFactory.createXMLDoc("<attachments/>").getFirstChild(), 1));
        onEdt(() -> {
            lPanel.addFile(lFile);
            assertEquals(1, lPanel.mainTree.getModel().getRowCount());
            // checked out first: the remove key is on for attachments the user checked out
            lPanel.mainTree.getTreeTable().setRowSelectionInterval(0, 0);
            lPanel.directList.getLockButton().doClick();
            lPanel.mainTree.getTreeTable().setRowSelectionInterval(0, 0);
            return null;
        });
        press(lPanel.directList.getRemoveButton());
        press(waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Delete_attachment"))).getRootPane().getDefaultButton());
        waitFor(() -> query("SELECT COUNT(*) FROM table_exec_attach WHERE testcase_exec_id = 1").equals("0") ? Boolean.TRUE : null);
        assertEquals(0, (int) onEdt(() -> lPanel.mainTree.getModel().getRowCount()));
    }

    /**
     * the user view's "Create user profile" opens the profile dialog with its rights tree and
     * tick column in view; the profile is stored with the right ticked; a taken name is refused.
     */
    @Test
    public void userProfileIsCreatedWithTheRightsTicked() throws Exception
    {
        show(AppSettings.userTreeTabIndex, NodeInfo2.uniqueIdFor((short) 12, 10));
        ResultsTabsPanel lView = AppSettings.contentPanel.userPanel;
        onEdt(() -> {
            javax.swing.JTabbedPane lTabs = (javax.swing.JTabbedPane) find(lView.getCore(), javax.swing.JTabbedPane.class, false);
            lTabs.setSelectedIndex(lTabs.indexOfTab(AppSettings.localization.getTerm("element.User_profile")));
            return null;
        });
        String lTitle = AppSettings.localization.getTerm("window_title.Create_user_profile");
        onEdt(() -> {
            for (Component lButton : all(lView.getCore(), javax.swing.JButton.class)) {
                if (lTitle.equals(((AbstractButton) lButton).getText())) {
                    press((AbstractButton) lButton);
                }
            }
            return null;
        });
        JDialog lDialog = waitFor(() -> findDialog(lTitle));
        onEdt(() -> {
            FactTable lRights = (FactTable) find(lDialog, FactTable.class, false);
            int lTick = tickColumn(lRights);
            java.awt.Rectangle lCell = SwingUtilities.convertRectangle(lRights, lRights.getCellRect(1, lTick, true), lDialog.getContentPane());
            assertTrue("tick column at " + lCell, lCell.getMaxX() <= lDialog.getContentPane().getWidth());
            lRights.editCellAt(1, lTick);
            return null;
        });
        // a box the start left open first closed (no wkhtml/ folder where bin/start-client.sh links wkhtmltopdf)
        for (JDialog lLeft; (lLeft = findDialog(javax.swing.JOptionPane.class)) != null; SwingUtilities.invokeAndWait(() -> { })) {
            press(lLeft.getRootPane().getDefaultButton());
        }
        submit(lDialog, "admin");
        // the name is taken: refused, the dialog stays
        press(waitFor(() -> findDialog(javax.swing.JOptionPane.class)).getRootPane().getDefaultButton());
        assertEquals("1", query("SELECT COUNT(*) FROM table_userprofile"));
        waitFor(() -> findDialog(javax.swing.JOptionPane.class) == null ? Boolean.TRUE : null);
        submit(lDialog, "reviewer");
        String lRights = waitFor(() -> query("SELECT rights FROM table_userprofile WHERE userprofile_name = 'reviewer'"));
        assertFalse("".equals(new AccessRightsEncoder(lRights).getRights()));
        // the group of the ticked right (Global) is the rights' path, not one of the rights
        assertFalse(new AccessRightsEncoder(lRights).getRights(), new DelimitedIdPair(new AccessRightsEncoder(lRights).getRights()).getSecondIds().contains(Integer.valueOf(100)));
    }

    /**
     * the user folder's "New user group" key (s6_8388608) opens the group dialog; a test category
     * ticked in its Tests access-rights tree draws ticked, and the group is stored with that category
     * and its folder
     */
    @Test
    public void userGroupIsCreatedWithTheTickedTestCategory() throws Exception
    {
        int lCategoryId = ServiceLocator.getInserter().createCategory("rights " + DATABASE, "", "qftest.jar");
        int lFolderId = ServiceLocator.getInserter().insertCategoryFolder("checkout", "5", "" + lCategoryId, "");
        onEdt(() -> {
            AppSettings.contentPanel.selectTab(AppSettings.testTreeTabIndex);
            AppSettings.contentPanel.refresh();
            return null;
        });
        show(AppSettings.userTreeTabIndex, NodeInfo2.uniqueIdFor((short) 3, 14));
        fire(AppSettings.contentPanel.userPanel, "s6_8388608");
        JDialog lDialog = waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Create_user_group")));
        String lTip = AppSettings.localization.getTerm("element._tree", "element.Tests");
        Container lTests = onEdt(() -> {
            for (Component lTabs : all(lDialog, javax.swing.JTabbedPane.class)) {
                for (int i = 0; i < ((javax.swing.JTabbedPane) lTabs).getTabCount(); i++) {
                    if (lTip.equals(((javax.swing.JTabbedPane) lTabs).getToolTipTextAt(i))) {
                        return (Container) ((javax.swing.JTabbedPane) lTabs).getComponentAt(i);
                    }
                }
            }
            return null;
        });
        tickBox(lTests, (short) 2, lCategoryId);
        assertTrue(drawnTicked(lTests, (short) 2, lCategoryId));
        submit(lDialog, "testers");
        // asked whether to add the manual runs folder too: the default answer
        press(waitFor(() -> findDialog(javax.swing.JOptionPane.class)).getRootPane().getDefaultButton());
        String lGroupId = waitFor(() -> query("SELECT usergroup_id FROM table_usergroup WHERE usergroup_name = 'testers'"));
        assertEquals("" + lCategoryId, waitFor(() -> query("SELECT category_id FROM table_usergroup_category WHERE usergroup_id = ?", lGroupId)));
        assertEquals("1", query("SELECT COUNT(*) FROM table_usergroup_folder WHERE usergroup_id = ? AND folder_id = ?", lGroupId, lFolderId));
    }

    /**
     * The project tree's "Show the closed sprints" key (slot 1, bit 1) reloads the tree with the
     * sprints of status 30, which it leaves out otherwise; the rebuilt tree's key stays pressed,
     * and pressed again it hides them again.
     */
    @Test
    public void projectTreeShowsTheClosedSprintsFromItsKey() throws Exception
    {
        int lFolderId = newFolder(AppSettings.projectTreeTabIndex, 9, "archive " + DATABASE);
        // a project and its closed sprint, as the project and sprint dialogs and the sprint's status store them
        int lProjectId = ServiceLocator.getInserter().insertProject("" + lFolderId, "archive", "", "1");
        int lSprintId = ServiceLocator.getInserter().insertSprint("" + lProjectId, "done sprint", "", "30", "2026-11-02 00:00:00", "2026-11-13 00:00:00");
        onEdt(() -> {
            AppSettings.contentPanel.refresh();
            return null;
        });
        String lProject = NodeInfo2.uniqueIdFor((short) 26, lProjectId);
        String lSprint = NodeInfo2.uniqueIdFor((short) 28, lSprintId);
        waitFor(() -> AppSettings.contentPanel.getProjectTree().getTreeFactory().getNodeIndex().get(lProject));
        assertNull(onEdt(() -> AppSettings.contentPanel.getProjectTree().getTreeFactory().getNodeIndex().get(lSprint)));

        Callable<AbstractButton> lKey = () -> {
            for (Component lItem : AppSettings.contentPanel.getProjectTree().getTreeFactory().getTreeLayout().getButtonBar().getComponents()) {
                if ("showClosedSprints".equals(lItem.getName())) {
                    return (AbstractButton) lItem;
                }
            }
            return null;
        };
        for (boolean lShown : new boolean[] { true, false }) {
            press(waitFor(lKey));
            waitFor(() -> (AppSettings.contentPanel.getProjectTree().getTreeFactory().getNodeIndex().get(lSprint) != null) == lShown
                && AppSettings.contentPanel.getProjectTree().getTreeFactory().getNodeIndex().get(lProject) != null ? Boolean.TRUE : null);
            assertEquals(lShown, onEdt(lKey).isSelected());
        }
    }

    /**
     * A user deleted from its view (s9_16) has every tree's model read again in the background;
     * the project tab picked once those reads are done takes its own tree from them, and the
     * requirement tab picked then still takes its tree from its model, which shows a requirement
     * folder stored since the tree was last read.
     */
    @Test
    public void requirementTreeTakesItsReloadedModelAfterTheProjectTreeTookItsOwn() throws Exception
    {
        for (int lTab : new int[] { AppSettings.requirementTreeTabIndex, AppSettings.projectTreeTabIndex }) {
            onEdt(() -> {
                AppSettings.contentPanel.getMainTabs().setSelectedIndex(lTab);
                return null;
            });
        }
        int lFolderId = ServiceLocator.getInserter().insertFolder("stored meanwhile " + DATABASE, "3", "");
        String lFolder = NodeInfo2.uniqueIdFor((short) 3, lFolderId);
        assertNull(onEdt(() -> AppSettings.contentPanel.getRequirementTree().getTreeFactory().getNodeIndex().get(lFolder)));

        int lUserId = ServiceLocator.getInserter().createUser("14", "leaver", "Secret#123", "en_US", "leaver@example.org", "100", "1", "1", "0", "");
        assertTrue(lUserId > 0);
        onEdt(() -> {
            AppSettings.contentPanel.getMainTabs().setSelectedIndex(AppSettings.userTreeTabIndex);
            AppSettings.contentPanel.refresh();
            return null;
        });
        show(AppSettings.userTreeTabIndex, NodeInfo2.uniqueIdFor((short) 12, lUserId));
        fire(AppSettings.contentPanel.userPanel, "s9_16");
        press(waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Delete_user"))).getRootPane().getDefaultButton());
        waitFor(() -> query("SELECT user_id FROM table_user WHERE user_id = ?", lUserId) == null ? Boolean.TRUE : null);
        // the models of the requirement and project trees read again in the background
        waitFor(() -> !AppSettings.viewSettings.hasPrioritaryThread((short) 4) && !AppSettings.viewSettings.hasPrioritaryThread((short) 6) ? Boolean.TRUE : null);

        // the user picks the project tab, then the requirement tab
        for (int lTab : new int[] { AppSettings.projectTreeTabIndex, AppSettings.requirementTreeTabIndex }) {
            onEdt(() -> {
                AppSettings.contentPanel.getMainTabs().setSelectedIndex(lTab);
                return null;
            });
        }
        waitFor(() -> AppSettings.contentPanel.getRequirementTree().getTreeFactory().getNodeIndex().get(lFolder));
    }

    /**
     * A user made in the users folder's "New user" dialog (s6_8) with a profile of one's own
     * is stored with that profile; the user then logs in and gets the tabs of its rights (tests and
     * defects, no SUTs).
     */
    @Test
    public void newUserLogsInWithTheRightsOfTheChosenProfile() throws Exception
    {
        String lProfile = "defects only " + System.currentTimeMillis();
        // the profile as the profile dialog stores it: the Tests and Defects trees, a right in each
        int lProfileId = ServiceLocator.getInserter().createUserProfile(lProfile, new AccessRightsEncoder(lProfile, "600,800:601,801").toString());
        assertTrue(lProfileId > 0);
        onEdt(() -> {
            AppSettings.contentPanel.refresh();
            return null;
        });
        show(AppSettings.userTreeTabIndex, NodeInfo2.uniqueIdFor((short) 3, 14));
        fire(AppSettings.contentPanel.userPanel, "s6_8");
        JDialog lDialog = waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Create_user")));
        javax.swing.JTabbedPane lTabs = onEdt(() -> (javax.swing.JTabbedPane) find(lDialog, javax.swing.JTabbedPane.class, false));
        onEdt(() -> {
            Container lDetails = (Container) lTabs.getComponentAt(0);
            java.util.List<Component> lTexts = new java.util.ArrayList<>();
            for (Component lField : all(lDetails, JTextField.class)) {
                if (!(lField instanceof JPasswordField) && ((JTextField) lField).isEditable()) {
                    lTexts.add(lField);
                }
            }
            ((JTextField) lTexts.get(0)).setText("dora");
            ((JTextField) lTexts.get(1)).setText("dora@example.org");
            for (Component lPassword : all(lDetails, JPasswordField.class)) {
                ((JPasswordField) lPassword).setText("Secret#123");
            }
            ((AbstractButton) find(lDetails, javax.swing.JCheckBox.class, false)).doClick();
            ((javax.swing.JComboBox) find((Container) lTabs.getComponentAt(2), javax.swing.JComboBox.class, false)).setSelectedItem(lProfile);
            return null;
        });
        tickBox((Container) lTabs.getComponentAt(1), (short) 33, 10);
        press(lDialog.getRootPane().getDefaultButton());
        String lUserId = waitFor(() -> query("SELECT user_id FROM table_user WHERE user_name = 'dora'"));
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + DATABASE, "xstudio", "xstudio");
             PreparedStatement lRead = lConnection.prepareStatement("SELECT userprofile_id FROM table_user_role WHERE user_id = ?")) {
            lRead.setInt(1, Integer.parseInt(lUserId));
            try (ResultSet lRows = lRead.executeQuery()) {
                assertTrue(lRows.next());
                assertEquals(lProfileId, lRows.getInt(1));
            }
        }

        try {
            assertTrue(com.zenrano.xstudio.gui.LoginScreen.loginUser("dora", "Secret#123", "en_US", null));
            // the main window's tabs follow these rights (MainFrame: 600 tests, 800 defects, 300 SUTs)
            assertTrue(AppSettings.hasPermission(600));
            assertTrue(AppSettings.hasPermission(800));
            assertFalse(AppSettings.hasPermission(300));
        } finally {
            assertTrue(com.zenrano.xstudio.gui.LoginScreen.loginUser("admin", "password", "en_US", null));
        }
    }

    /**
     * a defect folder's "New defect" key (s6_8192) creates an integrated defect with a
     * trigger configured (loaded as the client's start loads it): the picked assignee and SUT draw
     * ticked, the defect is stored and shown in the tree, and the trigger's onBugCreated receives
     * its values in their places.
     */
    @Test
    public void integratedDefectIsCreatedWithTheTriggerTold() throws Exception
    {
        int lFolderId = newFolder(AppSettings.defectTreeTabIndex, 7, "reported " + DATABASE);
        // a SUT in a folder of the company the SUT tree shows, stored as the REST createSut stores it
        int lSutFolderId;
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + DATABASE, "xstudio", "xstudio");
             PreparedStatement lInsert = lConnection.prepareStatement("INSERT INTO table_folder (folder_name, folder_id_2, company_id) VALUES (?, 2, 2)",
                 Statement.RETURN_GENERATED_KEYS)) {
            lInsert.setString(1, "products");
            lInsert.executeUpdate();
            try (ResultSet lKeys = lInsert.getGeneratedKeys()) {
                assertTrue(lKeys.next());
                lSutFolderId = lKeys.getInt(1);
            }
        }
        int lSutId = ServiceLocator.getInserter().createSut("" + lSutFolderId, "shop");
        assertTrue(ServiceLocator.getInserter().tagSut("" + ServiceLocator.getInserter().createSutData("" + lSutId, "1.0", "", "", "", "", "", "1", "0"), "10") > 0);
        CApplicationConfProperties lConf = AppSettings.applicationConfigBackup;
        com.zenrano.xtrigger.TriggerLoadingTest lJar = new com.zenrano.xtrigger.TriggerLoadingTest();
        lJar.packTheTriggerJar();
        // the jar's name (set by packTheTriggerJar in settings read anew from xstudio.conf) in the client's own settings
        lConf.setTriggerImplementation(AppSettings.applicationConfigBackup.getTriggerImplementation());
        AppSettings.applicationConfigBackup = lConf;
        try {
            AppSettings.trigger = com.zenrano.xstudio_agent.SessionRunner.loadTrigger(lConf.getTriggerImplementation().trim(), AppSettings.serverUrl);
            assertEquals(1, AppSettings.trigger.initialize().getResult());
            com.zenrano.xtrigger.TriggerLoadingTest.RecordingTrigger lTrigger = (com.zenrano.xtrigger.TriggerLoadingTest.RecordingTrigger) AppSettings.trigger;
            onEdt(() -> {
                ServiceLocator.getTreeManager().loadSutTreeInMainThread();
                return null;
            });
            show(AppSettings.defectTreeTabIndex, NodeInfo2.uniqueIdFor((short) 3, lFolderId));
            fire(AppSettings.contentPanel.defectPanel, "s6_8192");
            JDialog lDialog = waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Create_defect")));
            javax.swing.JTabbedPane lTabs = onEdt(() -> (javax.swing.JTabbedPane) find(lDialog, javax.swing.JTabbedPane.class, false));
            tickBox((Container) lTabs.getComponentAt(1), (short) 12, 10);
            tickBox((Container) lTabs.getComponentAt(2), (short) 11, lSutId);
            assertTrue(drawnTicked((Container) lTabs.getComponentAt(1), (short) 12, 10));
            assertTrue(drawnTicked((Container) lTabs.getComponentAt(2), (short) 11, lSutId));
            submit(lDialog, "cart empties");
            String lDefectId = waitFor(() -> query("SELECT defect_id FROM table_def_int WHERE defect_name = 'cart empties'"));
            waitFor(() -> lDialog.isShowing() ? null : Boolean.TRUE);
            // id, summary, reporter, status, platform and OS unset, severity, priority, resolution, assignee
            assertEquals("onBugCreated " + lDefectId + " cart empties admin 10 999 999 20 20 1 10", lTrigger.events.lastElement());
            assertNotNull(AppSettings.defectNodeIndex.get(NodeInfo2.uniqueIdFor((short) 10, Integer.parseInt(lDefectId))));
        } finally {
            lJar.removeTheJar();
        }
    }

    /** the node's check box clicked in a picking tree (its column edited by one of the check box editors) */
    private static void tickBox(Container pRoot, short pType, int pId) throws Exception
    {
        onEdt(() -> {
            FactTable lTable = (FactTable) find(pRoot, FactTable.class, false);
            int[] lCell = tickCell(lTable, pType, pId);
            lTable.editCellAt(lCell[0], lCell[1]);
            return null;
        });
    }

    /** whether the node's check box in a picking tree is drawn ticked */
    private static boolean drawnTicked(Container pRoot, short pType, int pId) throws Exception
    {
        return onEdt(() -> {
            FactTable lTable = (FactTable) find(pRoot, FactTable.class, false);
            int[] lCell = tickCell(lTable, pType, pId);
            Component lDrawn = lTable.prepareRenderer(lTable.getCellRenderer(lCell[0], lCell[1]), lCell[0], lCell[1]);
            return lDrawn instanceof AbstractButton && ((AbstractButton) lDrawn).isSelected();
        });
    }

    /** row and check box column of the node in the picking tree, opened whole */
    private static int[] tickCell(FactTable pTable, short pType, int pId)
    {
        int lTick = -1;
        for (int i = 0; i < pTable.getColumnCount(); i++) {
            Object lEditor = pTable.getColumnModel().getColumn(i).getCellEditor();
            if (lEditor != null && lEditor.getClass().getSimpleName().toLowerCase().startsWith("checkbox")) {
                lTick = i;
            }
        }
        return new int[] { nodeRow(pTable, pType, pId), lTick };
    }

    /** the node's row in the picking tree, opened whole */
    static int nodeRow(FactTable pTable, short pType, int pId)
    {
        for (int lRow = 0; lRow < pTable.getTree().getRowCount(); lRow++) {
            pTable.getTree().expandRow(lRow);
        }
        for (int lRow = 0; lRow < pTable.getRowCount(); lRow++) {
            NodeInfo2 lNode = (NodeInfo2) ((FilterableTreeNode) pTable.getValueAt(lRow, 0)).getUserObject();
            if (lNode.getType() == pType && lNode.getId() == pId) {
                return lRow;
            }
        }
        fail("no node " + pType + "/" + pId);
        return -1;
    }

    // ******************************************************************
    // THE USER'S MOVES
    // ******************************************************************

    /** a folder under a tree root, as the folder dialog stores it, then the tree of the tab reloaded */
    private static int newFolder(int pTab, int pRootFolderId, String pName) throws Exception
    {
        int lId = ServiceLocator.getInserter().insertFolder(pName, "" + pRootFolderId, "");
        assertTrue(lId > 0);
        onEdt(() -> {
            AppSettings.contentPanel.selectTab(pTab);
            AppSettings.contentPanel.refresh();
            return null;
        });
        return lId;
    }

    /**
     * integrated defects in a folder, stored as the create defect dialog stores a new defect
     * assigned to admin, then the trees reloaded; the id of the last one
     */
    private static int newDefects(int pFolderId, String... pNames) throws Exception
    {
        java.util.Vector lAssignees = new java.util.Vector();
        lAssignees.add(Integer.valueOf(10));
        int lDefectId = 0;
        for (String lName : pNames) {
            lDefectId = ServiceLocator.getInserter().insertDefectWithAssignees(lName, "" + pFolderId, "10", lAssignees);
            int lDataId = ServiceLocator.getInserter().insertDefectData("" + lDefectId, "", "20", "20", "10", "", "1", "999", "999", "NULL", "",
                "0", "1", "", "", "1");
            ServiceLocator.getInserter().tagDefect("" + lDataId, "10");
        }
        onEdt(() -> {
            AppSettings.contentPanel.refresh();
            return null;
        });
        return lDefectId;
    }

    /** the tab and the node shown, as a click in the tree shows them */
    private static void show(int pTab, String pUniqueId) throws Exception
    {
        onEdt(() -> {
            AppSettings.contentPanel.selectTab(pTab);
            AppSettings.contentPanel.selectNode(false, pUniqueId, false);
            return null;
        });
    }

    /** a toolbar key of the view shown, fired as its button or pop-up item fires it */
    private static void fire(ResultsTabsPanel pView, String pKey) throws Exception
    {
        onEdt(() -> {
            Component lButton = null;
            for (Component lItem : pView.getPanelToolbar().getButtonBar().getComponents()) {
                if (pKey.equals(lItem.getName())) {
                    lButton = lItem;
                }
            }
            assertNotNull(pKey + " on " + pView, lButton);
            return null;
        });
        for (Component lItem : pView.getPanelToolbar().getButtonBar().getComponents()) {
            if (pKey.equals(lItem.getName())) {
                // a modal dialog waits in the event thread: pressed as the user presses it
                press((AbstractButton) lItem);
            }
        }
    }

    /** chooses the node named so in the dialog's tree, as a click on its row chooses it */
    private static void choose(JDialog pDialog, String pName) throws Exception
    {
        onEdt(() -> {
            for (Component lTable : all(pDialog, javax.swing.JTable.class)) {
                javax.swing.JTable lRows = (javax.swing.JTable) lTable;
                for (int i = 0; i < lRows.getRowCount(); i++) {
                    if (("" + lRows.getValueAt(i, 0)).contains(pName)) {
                        java.awt.Rectangle lCell = lRows.getCellRect(i, 0, true);
                        for (int lKind : new int[] { java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED,
                                                     java.awt.event.MouseEvent.MOUSE_CLICKED }) {
                            lRows.dispatchEvent(new java.awt.event.MouseEvent(lRows, lKind, System.currentTimeMillis(), 0,
                                lCell.x + lCell.width / 2, lCell.y + lCell.height / 2, 1, false, java.awt.event.MouseEvent.BUTTON1));
                        }
                        return null;
                    }
                }
            }
            fail(pName + " not in the tree of " + pDialog.getTitle());
            return null;
        });
    }

    /** types the name into the dialog's first field and presses its default button */
    private static void submit(JDialog pDialog, String pName) throws Exception
    {
        onEdt(() -> {
            ((JTextComponent) find(pDialog, JTextField.class, true)).setText(pName);
            return null;
        });
        press(pDialog.getRootPane().getDefaultButton());
    }

    private static int tickColumn(FactTable pTable)
    {
        for (int i = 0; i < pTable.getColumnCount(); i++) {
            if (pTable.getColumnModel().getColumn(i).getCellEditor() instanceof CheckBoxCellEditor) {
                return i;
            }
        }
        fail("no tick column");
        return -1;
    }

    /**
     * presses a button as the user does: the event thread runs the action while the test goes on
     * (a refusal opens a modal message that waits for its OK)
     */
    static void press(AbstractButton pButton)
    {
        assertNotNull(pButton);
        SwingUtilities.invokeLater(pButton::doClick);
    }

    static AbstractButton submitButton(Container pRoot)
    {
        for (Component lChild : pRoot.getComponents()) {
            if (lChild instanceof AbstractButton && "SUBMIT".equalsIgnoreCase(((AbstractButton) lChild).getText())) {
                return (AbstractButton) lChild;
            }
            if (lChild instanceof Container) {
                AbstractButton lFound = submitButton((Container) lChild);
                if (lFound != null) {
                    return lFound;
                }
            }
        }
        return null;
    }

    // ******************************************************************
    // LOOK-UPS
    // ******************************************************************

    private static String query(String pSql, Object... pValues) throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + DATABASE, "xstudio", "xstudio");
             PreparedStatement lStatement = lConnection.prepareStatement(pSql)) {
            for (int i = 0; i < pValues.length; i++) {
                lStatement.setObject(i + 1, pValues[i]);
            }
            try (ResultSet lRows = lStatement.executeQuery()) {
                return lRows.next() ? lRows.getString(1) : null;
            }
        }
    }

    static JDialog findDialog(Object pTitleOrContent)
    {
        for (Window lWindow : Window.getWindows()) {
            if (lWindow instanceof JDialog && lWindow.isShowing()) {
                JDialog lDialog = (JDialog) lWindow;
                if (pTitleOrContent instanceof Class ? find(lDialog, (Class) pTitleOrContent, false) != null
                    : pTitleOrContent.equals(lDialog.getTitle())) {
                    return lDialog;
                }
            }
        }
        return null;
    }

    /** first component of the type (editable ones only when asked) under the root */
    private static Component find(Container pRoot, Class pType, boolean pEditable)
    {
        for (Component lChild : pRoot.getComponents()) {
            if (pType.isInstance(lChild) && !(pType == JTextField.class && lChild instanceof JPasswordField)
                && (!pEditable || ((JTextComponent) lChild).isEditable() && lChild.isEnabled() && lChild.isShowing())) {
                return lChild;
            }
            if (lChild instanceof Container) {
                Component lFound = find((Container) lChild, pType, pEditable);
                if (lFound != null) {
                    return lFound;
                }
            }
        }
        return null;
    }

    /** every component of the type under the root */
    static java.util.List<Component> all(Container pRoot, Class pType)
    {
        java.util.List<Component> lFound = new java.util.ArrayList<>();
        for (Component lChild : pRoot.getComponents()) {
            if (pType.isInstance(lChild)) {
                lFound.add(lChild);
            }
            if (lChild instanceof Container) {
                lFound.addAll(all((Container) lChild, pType));
            }
        }
        return lFound;
    }

    static <T> T onEdt(Callable<T> pWork) throws Exception
    {
        AtomicReference<T> lResult = new AtomicReference<>();
        AtomicReference<Exception> lError = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                lResult.set(pWork.call());
            } catch (Exception e) {
                lError.set(e);
            }
        });
        if (lError.get() != null) {
            throw lError.get();
        }
        return lResult.get();
    }

    /** polls on the event thread until the look-up gives something (60 s at most) */
    static <T> T waitFor(Callable<T> pLookUp) throws Exception
    {
        for (int i = 0; i < 600; i++) {
            T lFound = onEdt(pLookUp);
            if (lFound != null) {
                return lFound;
            }
            Thread.sleep(100);
        }
        fail("nothing came in 60 s");
        return null;
    }

    /**
     * the defect tree of a Trac connector whose status filter names closed: its closed ticket is
     * left out until the tree's "show closed issues" toggle (s1_4) is on, as the tree reloads
     */
    @Test
    public void defectTreeShowsTheClosedIssuesOfItsConnectorWithItsToggle() throws Exception
    {
        int lPort;
        try (java.net.ServerSocket lSocket = new java.net.ServerSocket(0)) {
            lPort = lSocket.getLocalPort();
        }
        Process lTrac = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "--source", "17", "stubs/trackers/trac", "" + lPort)
            .redirectErrorStream(true).redirectOutput(new File("target/stand-in-trac-toggle.log")).start();
        File lConf = File.createTempFile("bugtracking", ".conf");
        CBugTrackingConfProperties lIntegrated = AppSettings.bugTrackingConfig;
        try {
            waitFor(() -> {
                try (java.net.Socket lSocket = new java.net.Socket("127.0.0.1", lPort)) {
                    return Boolean.TRUE;
                } catch (java.io.IOException e) {
                    return null;
                }
            });
            // connector 0 as the Settings dialog stores it
            Files.write(lConf.toPath(), ("thirdparty.bugtracking.selection.0=Trac\n"
                + "thirdparty.bugtracking.url.xmlrpc_server.0=http://localhost:" + lPort + "/trac/login/xmlrpc\n"
                + "thirdparty.bugtracking.authentication.0=Connector's credentials\n"
                + "thirdparty.bugtracking.database.connection.username.0=tester\n"
                + "thirdparty.bugtracking.database.connection.password.0=secret\n"
                + "thirdparty.bugtracking.filter.status.0=new;assigned;closed\n").getBytes(StandardCharsets.UTF_8));
            AppSettings.bugTrackingConfig = new CBugTrackingConfProperties(lConf.getAbsolutePath());
            AppSettings.bugTrackingConfigBackup = AppSettings.bugTrackingConfig;
            assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectBugTrackingDatabases());
            onEdt(() -> {
                AppSettings.contentPanel.selectTab(AppSettings.defectTreeTabIndex);
                AppSettings.contentPanel.reloadDefectTree();
                return null;
            });
            String lClosed = NodeInfo2.uniqueIdFor((short) 10, 3);
            String lNew = NodeInfo2.uniqueIdFor((short) 10, 1);
            waitFor(() -> AppSettings.contentPanel.getDefectTree().getTreeFactory().findNodeByKey(lNew));
            assertNull(onEdt(() -> AppSettings.contentPanel.getDefectTree().getTreeFactory().findNodeByKey(lClosed)));

            onEdt(() -> {
                for (Component lButton : AppSettings.contentPanel.getDefectTree().getTreeFactory().getTreeLayout().getButtonBar().getComponents()) {
                    if ("showClosedDefects".equals(lButton.getName())) {
                        ((AbstractButton) lButton).doClick();
                    }
                }
                return null;
            });
            FilterableTreeNode lTicket = waitFor(() -> AppSettings.contentPanel.getDefectTree().getTreeFactory().findNodeByKey(lClosed));
            assertEquals("Typo in the about box", ((NodeInfo2) lTicket.getUserObject()).getName());
        } finally {
            // the toggle off and the integrated module back, for the other tests
            AppSettings.forceReload = false;
            AppSettings.bugTrackingConfig = lIntegrated;
            AppSettings.bugTrackingConfigBackup = lIntegrated;
            DatabaseSetup.connectBugTrackingDatabases();
            onEdt(() -> {
                AppSettings.contentPanel.reloadDefectTree();
                return null;
            });
            lTrac.destroy();
            lConf.delete();
        }
    }

    /**
     * Timetags and the monitored features of the session dialogs: the main window's create-timetag key
     * (slot 21 bit 1) stores the timetag and lists it in the timetag box under the bar; the
     * monitoring configuration selector (as the session dialogs build it under their Monitoring
     * tab) creates a configuration whose storage feature, added by its key (slot 18 bit 32),
     * gets a hard disk through the list's add key (slot 18 bit 1024) and loses a second one
     * through its remove key (bit 2048); the configuration is stored with the first disk.
     */
    @Test
    public void timetagAndMonitoringListKeysStoreWhatTheirDialogsTake() throws Exception
    {
        press(onEdt(() -> named(AppSettings.contentPanel.getToolPanel().getButtonBar(), "addTimetag")));
        submit(waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Create_timetag"))), "release " + DATABASE);
        waitFor(() -> query("SELECT tag_id FROM table_tag WHERE tag_name = ?", "release " + DATABASE));
        waitFor(() -> ((javax.swing.DefaultComboBoxModel) AppSettings.contentPanel.getVersionPanel().getVersionCombo().getModel())
            .getIndexOf("release " + DATABASE) >= 0 ? Boolean.TRUE : null);

        int lFolderId = newFolder(AppSettings.campaignTreeTabIndex, 6, "sessions " + DATABASE);
        show(AppSettings.campaignTreeTabIndex, NodeInfo2.uniqueIdFor((short) 3, lFolderId));
        ResultsTabsPanel lView = waitFor(() -> AppSettings.contentPanel.campaignPanel instanceof FolderDetailsPanel ? AppSettings.contentPanel.campaignPanel : null);
        MonitoringConfigPanel lSelector = onEdt(() -> new MonitoringConfigPanel(lView, true, false));
        press(onEdt(() -> named(lSelector.getPanel(), "s18_1")));
        JDialog lConfiguration = waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Create_monitoring_configuration")));
        press(onEdt(() -> named(lConfiguration, "addStorage")));
        press(waitFor(() -> named(lConfiguration, "addHardDisk")));
        // the hard disk dialog is titled as the process one
        submit(waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Create_process"))), "/dev/sdb");
        waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Create_process")) == null ? Boolean.TRUE : null);
        // a second disk, selected as added, removed by the list's remove key (slot 18 bit 2048)
        press(onEdt(() -> named(lConfiguration, "addHardDisk")));
        submit(waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Create_process"))), "/dev/sdc");
        waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Create_process")) == null ? Boolean.TRUE : null);
        press(onEdt(() -> named(lConfiguration, "action")));
        JDialog lDelete = waitFor(() -> findDialog(AppSettings.localization.getTerm("window_title.Delete_hard_disk")));
        press(lDelete.getRootPane().getDefaultButton());
        waitFor(() -> lDelete.isShowing() ? null : Boolean.TRUE);
        submit(lConfiguration, "web servers " + DATABASE);
        String lData = waitFor(() -> query("SELECT monitoring_conf_data FROM table_monitoring_conf WHERE monitoring_conf_name = ?", "web servers " + DATABASE));
        assertTrue(lData, lData.contains("<feature name=\"storage\"><harddisk name=\"/dev/sdb\"/></feature>"));
    }

    /** the button named so under the root, null while there is none */
    static AbstractButton named(Container pRoot, String pName)
    {
        for (Component lButton : all(pRoot, AbstractButton.class)) {
            if (pName.equals(lButton.getName())) {
                return (AbstractButton) lButton;
            }
        }
        return null;
    }
}
