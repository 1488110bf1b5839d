package acme;

import static org.junit.Assert.*;

import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CBugTrackingConfProperties;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;

/**
 * The SUT reports, the historization and the About box, as the client joins them after its start on a throw-away database
 * (made as the client makes it, with the SQL engines its start sets): the report key of a SUT
 * folder's header opens the SUT report chooser, Tools "Run all historization" computes the
 * defect folder history and the SUT statistics and ends, Help "About" lists the libraries.
 * Needs the local MariaDB that bin/start-db.sh starts, and a display.
 */
public class HeaderActionsTest
{
    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    private final String lDatabaseName = "xs_test_header_" + System.currentTimeMillis();
    private int lSutId;

    @Before
    public void startOnNewDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("CREATE DATABASE " + lDatabaseName);
        }
        AppSettings.localization = new CLocalization("XSTUDIO", "en", "US");
        AppSettings.applicationConfigBackup = new CApplicationConfProperties("xstudio.conf");
        AppSettings.requirementConfigBackup = new CRequirementConfProperties("requirement.conf");
        AppSettings.bugTrackingConfigBackup = new CBugTrackingConfProperties("bugtracking.conf");
        AppSettings.activeTabIndex = 4;
        AppSettings.showGrid = true;
        // the schema as the client creates it, and the SQL engines DatabaseSetup.connectDatabase sets
        AppSettings.connectionFactory = new CConnectionFactory(SERVER + lDatabaseName, "xstudio", "xstudio", 4,
            false, null, 0, false, null, null, 0, 0);
        assertEquals(0, new DatabaseInserter().initDatabase());
        ServiceLocator.setTreeManager(new TreeNotifier());
        ServiceLocator.setEstimateCalculator(new EstimateCalculator());
        ServiceLocator.setReader(new UniqueNameGenerator());
        ServiceLocator.setInserter(new DatabaseInserter());
        ServiceLocator.setUpdater(new DbUpdateUtils());
        ServiceLocator.setDeleter(new DatabaseDeleter());
        ServiceLocator.setCampaignXmlBuilder(new CampaignXmlBuilder());
        ServiceLocator.setSutXmlExporter(new SutXmlExporter());
        ServiceLocator.setTestPlanReportBuilder(new TestPlanReportBuilder());
        AppSettings.sortedTags = ErrorHandler2.readIdToNameFromXml(ServiceLocator.getReader().getTimeTags());
        // the administrator (the login keeps the user's profile name here) with its rights, the
        // integrated requirement and defect modules
        AppSettings.currentUserProfile = "admin";
        AppSettings.setPermissionChecker(new DelimitedIdPair("0"));
        // the Community Edition: no plug-in licensed
        AppSettings.pluginVersions = new java.util.Hashtable();
        AppSettings.userSessions = new java.util.Hashtable();
        AppSettings.requirementDatabaseTypes = new short[] {1};
        AppSettings.bugTrackingDatabaseTypes = new short[] {1};
        AppSettings.currentTimetagId = 10;
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("INSERT INTO table_folder (folder_id, folder_name, folder_id_2, company_id) VALUES (40, 'products', 2, 2)");
        }
        // a SUT in it, stored as the REST createSut stores it
        lSutId = ServiceLocator.getInserter().createSut("40", "web shop");
        int lDataId = ServiceLocator.getInserter().createSutData("" + lSutId, "3.1", "", "", "", "", "", "1", "0");
        assertTrue(ServiceLocator.getInserter().tagSut("" + lDataId, "10") > 0);
    }

    @After
    public void dropDatabase() throws Exception
    {
        AppSettings.showGrid = false;
        for (Window lWindow : Window.getWindows()) {
            SwingUtilities.invokeAndWait(lWindow::dispose);
        }
        // a historization's statistics worker ends before its database goes (else it hands its connections back to the next case's pool)
        for (int i = 0; i < 600 && Thread.getAllStackTraces().values().stream().anyMatch(lStack -> java.util.Arrays.stream(lStack)
                 .anyMatch(lFrame -> lFrame.getClassName().startsWith(StatsUpdateWorker.class.getName()))); i++) {
            Thread.sleep(100);
        }
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("DROP DATABASE IF EXISTS " + lDatabaseName);
        }
    }

    /** the node of the SUT folder pId, as the SUT tree loads it */
    private static FilterableTreeNode sutFolderNode(int pId)
    {
        ServiceLocator.getTreeManager().loadSutTreeInMainThread();
        Enumeration lNodes = AppSettings.sutTreeModel.breadthFirstEnumeration();
        while (lNodes.hasMoreElements()) {
            FilterableTreeNode lNode = (FilterableTreeNode) lNodes.nextElement();
            SutNodeData lData = (SutNodeData) lNode.getUserObject();
            if (lData.getId() == pId && lData.getType() != 11) {
                return lNode;
            }
        }
        fail("no folder " + pId + " in the SUT tree");
        return null;
    }

    /** the button of pKey in pHost's toolbar */
    private static AbstractButton button(java.awt.Container pHost, String pKey)
    {
        for (java.awt.Component lChild : pHost.getComponents()) {
            if (lChild instanceof AbstractButton && pKey.equals(lChild.getName())) {
                return (AbstractButton) lChild;
            }
            if (lChild instanceof java.awt.Container) {
                AbstractButton lFound = button((java.awt.Container) lChild, pKey);
                if (lFound != null) {
                    return lFound;
                }
            }
        }
        return null;
    }

    /** the visible dialog titled pTitle, waited for up to 20 s */
    private static JDialog dialog(String pTitle) throws Exception
    {
        for (int i = 0; i < 200; i++) {
            for (Window lWindow : Window.getWindows()) {
                if (lWindow instanceof JDialog && lWindow.isVisible() && pTitle.equals(((JDialog) lWindow).getTitle())) {
                    return (JDialog) lWindow;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** the report button of a SUT folder (slot 20 bit 4, right 906) opens the SUT report chooser of that folder */
    @Test
    public void sutFolderReportKeyOpensTheSutReportChooser() throws Exception
    {
        FolderDetailsPanel lFolder = new FolderDetailsPanel(sutFolderNode(40));
        AbstractButton lReport = button(lFolder.getCore(), "s20_4");
        assertNotNull("SUT folder without report button", lReport);
        assertEquals("SUT report", lReport.getToolTipText());

        SwingUtilities.invokeLater(lReport::doClick);
        JDialog lChooser = dialog(AppSettings.localization.getTerm("window_title.Report_chooser"));
        assertNotNull("no report chooser", lChooser);
        assertNotNull("not the SUT report form", findLabel(lChooser.getContentPane(), "SUT type"));
    }

    /** the label showing pText in pHost */
    private static javax.swing.JLabel findLabel(java.awt.Container pHost, String pText)
    {
        for (java.awt.Component lChild : pHost.getComponents()) {
            if (lChild instanceof javax.swing.JLabel && String.valueOf(((javax.swing.JLabel) lChild).getText()).contains(pText)) {
                return (javax.swing.JLabel) lChild;
            }
            if (lChild instanceof java.awt.Container) {
                javax.swing.JLabel lFound = findLabel((java.awt.Container) lChild, pText);
                if (lFound != null) {
                    return lFound;
                }
            }
        }
        return null;
    }

    /** the rows of pQuery's count */
    private int count(String pQuery, Object... pValues) throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             PreparedStatement lStatement = lConnection.prepareStatement(pQuery))
        {
            for (int i = 0; i < pValues.length; i++)
            {
                lStatement.setObject(i + 1, pValues[i]);
            }
            try (ResultSet lRows = lStatement.executeQuery())
            {
                lRows.next();
                return lRows.getInt(1);
            }
        }
    }

    /** Tools "Run all historization" writes the history of the defect connector's folders, the SUT statistics and the day's work done and left of each sprint */
    @Test
    public void runAllHistorizationComputesFolderAndSutStatistics() throws Exception
    {
        assertEquals(1, AppSettings.bugTrackingConfigBackup.nbConnectors);
        // a sprint with a task of 4 days done and one of 6 days not started
        int lSprintId = ServiceLocator.getInserter().insertSprint("1", "sprint one", "", "10", "2026-01-05 00:00:00", "2026-01-16 00:00:00");
        int lDone = ServiceLocator.getInserter().insertTask("1", "done", "", "1", "4");
        int lLeft = ServiceLocator.getInserter().insertTask("1", "left", "", "1", "6");
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("INSERT INTO table_sprint_task (sprint_id, task_id, progress) VALUES (" + lSprintId + ", " + lDone + ", 100), (" + lSprintId + ", " + lLeft + ", 0)");
        }
        SwingUtilities.invokeAndWait(PanelNavigator::startCategoryStats);
        for (int i = 0; i < 300 && count("SELECT COUNT(*) FROM table_sprint_stat WHERE sprint_id = ?", lSprintId) == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, count("SELECT COUNT(*) FROM table_sprint_stat WHERE sprint_id = ? AND stat = '<remaining>6</remaining><done>4</done>'", lSprintId));
        // the defect root folder (7) of the integrated connector: one entry of the day per dimension,
        // written by its own history and updated by the connector's folder loop
        assertEquals(4, count("SELECT COUNT(*) FROM table_def_hist WHERE folder_id = 7"));
        assertEquals(1, count("SELECT COUNT(*) FROM table_sut_stat WHERE id = ?", lSutId));
    }

    /** Tools "Run all historization" records each category's testcases; run again the same day (a testcase added), it updates that day's entry */
    @Test
    public void runAllHistorizationRecordsEachCategoryOncePerDay() throws Exception
    {
        // the test types, as the client's start loads them
        ServiceLocator.getReader().loadTestTypes();
        int lCategoryId = ServiceLocator.getInserter().createCategory("checkout", "", "qftest.jar");
        int lTestId = ServiceLocator.getInserter().insertTest("pay", "1", "10", "10", "" + ServiceLocator.getInserter().insertCategoryFolder("cards", "5", "" + lCategoryId, ""));
        ServiceLocator.getInserter().insertTestcase("1", "visa", "0", "1", "" + lTestId);
        ServiceLocator.getInserter().insertTestcase("2", "amex", "0", "0", "" + lTestId);
        int lWritten = runAllHistorization(0);
        ServiceLocator.getInserter().insertTestcase("3", "debit", "1", "0", "" + lTestId);
        runAllHistorization(lWritten);
        assertEquals(1, count("SELECT COUNT(*) FROM table_category_stat WHERE category_id = ? AND nb_cases = 3 AND nb_cases_authored = 1 AND nb_cases_developed = 1", lCategoryId));
        // as the category's Design tab reads it
        assertTrue(ServiceLocator.getReader().getDesignProgressXml(AppSettings.halfYearStart, AppSettings.halfYearEnd, "" + lCategoryId).contains("nbCases=\"3\""));
    }

    /** Tools "Run all historization" run again the same day updates the day's defect history rows */
    @Test
    public void runAllHistorizationTwiceKeepsTheDefectHistoryRows() throws Exception
    {
        int lWritten = runAllHistorization(0);
        int lRows = count("SELECT COUNT(*) FROM table_def_hist");
        runAllHistorization(lWritten);
        assertEquals(lRows, count("SELECT COUNT(*) FROM table_def_hist"));
    }

    /** starts Tools "Run all historization" and waits until it has written the SUT statistics (after the categories and the defect history) at a later second than pAfter; answers that second */
    private int runAllHistorization(int pAfter) throws Exception
    {
        Thread.sleep(1000);
        SwingUtilities.invokeAndWait(PanelNavigator::startCategoryStats);
        int lWritten = pAfter;
        for (int i = 0; i < 300 && lWritten == pAfter; i++) {
            Thread.sleep(100);
            lWritten = count("SELECT COALESCE(UNIX_TIMESTAMP(MAX(date_submitted)), 0) FROM table_sut_stat");
        }
        return lWritten;
    }

    /** Tools "Cleanup" with only Defect checked under Statistics deletes the old defect statistics and keeps the category statistics */
    @Test
    public void cleanupOfDefectStatisticsDeletesOnlyOldDefectStatistics() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("INSERT INTO table_def_stat (database_type, container_type, type, date_submitted, stat) VALUES (1, 1, 1, '2001-01-01 00:00:00', '')");
            lStatement.executeUpdate("INSERT INTO table_category_stat (category_id, date_submitted, nb_cases) VALUES (1, '2001-01-01 00:00:00', 1)");
        }
        SwingUtilities.invokeLater(PanelNavigator::showPurgeScreen);
        JDialog lCleanup = dialog(AppSettings.localization.getTerm("window_title.Cleanup"));
        assertNotNull("no cleanup dialog", lCleanup);
        // the Statistics section comes first, so its Defect box is the first one
        SwingUtilities.invokeAndWait(() -> {
            checkBox(lCleanup.getContentPane(), AppSettings.localization.getTerm("element.Defect")).setSelected(true);
            lCleanup.getRootPane().getDefaultButton().doClick();
        });
        assertEquals(0, count("SELECT COUNT(*) FROM table_def_stat"));
        assertEquals(1, count("SELECT COUNT(*) FROM table_category_stat"));
    }

    /** the first check box of pHost showing pText */
    private static javax.swing.JCheckBox checkBox(java.awt.Container pHost, String pText)
    {
        for (java.awt.Component lChild : pHost.getComponents()) {
            if (lChild instanceof javax.swing.JCheckBox && pText.equals(((javax.swing.JCheckBox) lChild).getText())) {
                return (javax.swing.JCheckBox) lChild;
            }
            if (lChild instanceof java.awt.Container) {
                javax.swing.JCheckBox lFound = checkBox((java.awt.Container) lChild, pText);
                if (lFound != null) {
                    return lFound;
                }
            }
        }
        return null;
    }

    /** Help "About": the libraries tab lists the libraries the client runs with */
    @Test
    public void aboutBoxListsTheLibraries() throws Exception
    {
        final AboutDialog[] lAbout = new AboutDialog[1];
        SwingUtilities.invokeAndWait(() -> lAbout[0] = new AboutDialog());
        JTable lTable = table(lAbout[0].getContentPane());
        assertNotNull(lTable);
        assertTrue(lTable.getRowCount() > 0);
        assertEquals("jar", lTable.getValueAt(0, 2));
    }

    /** the first table of pHost with the library columns */
    private static JTable table(java.awt.Container pHost)
    {
        for (java.awt.Component lChild : pHost.getComponents()) {
            if (lChild instanceof JTable && ((JTable) lChild).getModel() instanceof LibraryTableModel) {
                return (JTable) lChild;
            }
            if (lChild instanceof java.awt.Container) {
                JTable lFound = table((java.awt.Container) lChild);
                if (lFound != null) {
                    return lFound;
                }
            }
        }
        return null;
    }
}
