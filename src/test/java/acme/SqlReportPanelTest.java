/*
 * Checks that a stored SQL report, shown in its item panel, runs its query with the session's
 * time-tag placeholders filled in. Each test method gets its own MariaDB database, and the set-up
 * builds the schema and fills the AppSettings and ServiceLocator globals, including the current
 * time tag id 10. The test stores a report whose query names both placeholders. It then builds the
 * panel and searches its Swing component tree for the JTable that shows the result.
 */
package acme;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;

/**
 * Running a stored SQL report from its item panel (the report's query with the current session's
 * placeholders filled in, shown as a table), on a throw-away database made as the client makes
 * it. Needs the local MariaDB that bin/start-db.sh starts, and a display.
 */
public class SqlReportPanelTest
{
    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    private final String lDatabaseName = "xs_test_sqlreport_" + System.currentTimeMillis();

    @Before
    public void createDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // Created before the connection factory points at it, so that initDatabase can build
            // the schema there.
            lStatement.executeUpdate("CREATE DATABASE " + lDatabaseName);
        }
        AppSettings.localization = new CLocalization("XSTUDIO", "en", "US");
        AppSettings.applicationConfigBackup = new CApplicationConfProperties(new java.util.Properties());
        AppSettings.activeTabIndex = 4;
        AppSettings.connectionFactory = new CConnectionFactory(SERVER + lDatabaseName, "xstudio", "xstudio", 4,
            false, null, 0, false, null, null, 0, 0);
        assertEquals(0, new DatabaseInserter().initDatabase());
        ServiceLocator.setTreeManager(new TreeNotifier());
        ServiceLocator.setReader(new UniqueNameGenerator());
        ServiceLocator.setInserter(new DatabaseInserter());
        ServiceLocator.setUpdater(new DbUpdateUtils());
        ServiceLocator.setDeleter(new DatabaseDeleter());
        AppSettings.sortedTags = ErrorHandler2.readIdToNameFromXml(ServiceLocator.getReader().getTimeTags());
        AppSettings.currentUserProfile = "admin";
        AppSettings.setPermissionChecker(new DelimitedIdPair("0"));
        AppSettings.currentUserId = "10";
        // The report data below is tagged with "10" and its query's placeholders resolve from the
        // current time tag. The asserted row, named LATEST, is found only while this id and that
        // tag agree.
        AppSettings.currentTimetagId = 10;
    }

    @After
    public void dropDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("DROP DATABASE IF EXISTS " + lDatabaseName);
        }
    }

    /**
     * Searches depth-first and returns the first JTable in pre-order, or null when none is found.
     * A JTable is itself a Container, but it is returned before its own children are searched.
     */
    private static JTable findTable(Component pComponent)
    {
        if (pComponent instanceof JTable)
        {
            return (JTable) pComponent;
        }
        if (pComponent instanceof Container)
        {
            for (Component lChild : ((Container) pComponent).getComponents())
            {
                JTable lTable = findTable(lChild);
                if (lTable != null)
                {
                    return lTable;
                }
            }
        }
        return null;
    }

    /** at start the data is read at the LATEST time tag, and the report's time tag placeholders name it */
    @Test
    public void timetagPlaceholdersAreFilledWithTheCurrentTimetag() throws Exception
    {
        DatabaseInserter lInserter = new DatabaseInserter();
        int lReportId = lInserter.createSqlReport("12", "tags");
        // The id returned by createSqlReportData is turned into a string and passed to
        // tagSqlReport, which ties that query text to time tag "10".
        lInserter.tagSqlReport("" + lInserter.createSqlReportData("" + lReportId,
            "SELECT tag_id, tag_name FROM table_tag WHERE tag_id = %currentTimetagId% AND tag_name = '%currentTimetagName%'", "1"), "10");

        ItemDetailsPanel3 lItem = new ItemDetailsPanel3(new FilterableTreeNode(new ReportNode((short) 34, lReportId, "tags")));
        SqlReportPanel lPanel = new SqlReportPanel(lItem);

        // The table is read straight after the panel is built, so the query has to have run and
        // filled it during construction.
        JTable lTable = findTable(lPanel.getCore());
        assertNotNull(lTable);
        assertEquals(1, lTable.getRowCount());
        // Column index 1 is tag_name, the second column of the SELECT (tag_id is 0), so the one
        // row's name must be LATEST.
        assertEquals("LATEST", "" + lTable.getValueAt(0, 1));
    }
}
