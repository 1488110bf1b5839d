package acme;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CLocalization;

import jxl.Sheet;
import jxl.Workbook;

/**
 * the "Raw_data (XLS)" export of the test plan, as ReportPanel2 makes it (the report service
 * loads the test tree's maps and writes the workbook): the sheet holds one row per test of the
 * folder, each followed by its testcases. Needs the local MariaDB that bin/start-db.sh starts.
 */
public class RawDataExportTest
{
    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    private final String lDatabaseName = "xs_test_rawdata_" + System.currentTimeMillis();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void createDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("CREATE DATABASE " + lDatabaseName);
        }
        AppSettings.activeTabIndex = 4;
        AppSettings.connectionFactory = new CConnectionFactory(SERVER + lDatabaseName, "xstudio", "xstudio", 4,
            false, null, 0, false, null, null, 0, 0);
        assertEquals(0, new DatabaseInserter().initDatabase());
        AppSettings.localization = new CLocalization("XSTUDIO", "en", "US");
        ServiceLocator.setReportService(new TreeNotifier());
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("INSERT INTO table_folder (folder_id, folder_id_2, folder_name, category_id, company_id, project_id)"
                + " VALUES (100, 5, 'web', 1, 1, 1)");
            lStatement.executeUpdate("INSERT INTO table_test (test_id, test_name, folder_id) VALUES (1, 'bad password', 100), (2, 'good password', 100)");
            lStatement.executeUpdate("INSERT INTO table_test_data (data_id, test_id, revision, status, test_priority, executability, test_type_id)"
                + " VALUES (1, 1, 1, 0, 2, 1, 0), (2, 2, 1, 0, 1, 1, 0)");
            lStatement.executeUpdate("INSERT INTO table_test_data_tag (data_id, tag_id) VALUES (1, 10), (2, 10)");
            lStatement.executeUpdate("INSERT INTO table_case (case_id, test_id, testcase_index, testcase_name) VALUES (7, 1, 1, 'wrong twice')");
        }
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

    @Test
    public void rawDataSheetHoldsTheFolderTestsAndTheirTestcases() throws Exception
    {
        File lFile = new File(folder.getRoot(), "raw.xls");
        ServiceLocator.getReportService().exportTestReport(lFile, new NodeInfo2((short) 3, 100, "web"), AppSettings.localization,
            "" + AppSettings.maxRecentItems);

        Workbook lWorkbook = Workbook.getWorkbook(lFile);
        try {
            Sheet lSheet = lWorkbook.getSheet(0);
            assertEquals(4, lSheet.getRows());
            assertEquals("web", lSheet.getCell(0, 1).getContents());
            assertEquals("1", lSheet.getCell(1, 1).getContents());
            assertEquals("bad password", lSheet.getCell(2, 1).getContents());
            assertEquals("7", lSheet.getCell(1, 2).getContents());
            assertEquals("good password", lSheet.getCell(2, 3).getContents());
        } finally {
            lWorkbook.close();
        }
    }
}
