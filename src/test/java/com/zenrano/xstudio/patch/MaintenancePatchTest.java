/*
 * runs maintenance patches against a fresh MariaDB database for each test: createDatabase makes a
 * uniquely named database, points AppSettings.connectionFactory at it, builds the schema with
 * DatabaseInserter.initDatabase and registers a SqlQueryEngine, and dropDatabase removes it
 * afterwards. Each test inserts rows with plain JDBC, applies one patch and reads the outcome back
 * through count. The patches reach the database only through the static AppSettings and
 * ServiceLocator state, so the connection factory must be set before initDatabase and anything a
 * patch reads must be registered before apply or run.
 */
package com.zenrano.xstudio.patch;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import acme.AppSettings;
import acme.DatabaseInserter;
import acme.DbUpdateUtils;
import acme.ServiceLocator;
import acme.SqlQueryEngine;
import acme.UniqueNameGenerator;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.utils.network.CLocalFileFactory;

/**
 * maintenance patches of the Tools menu (check stats, check coverage), run as MainMenu runs
 * them, on a throw-away version-96 MariaDB database made by DatabaseInserter.initDatabase. Needs
 * the local MariaDB of bin/start-db.sh.
 */
public class MaintenancePatchTest
{
    /**
     * server URL without a database, used to create and drop; the tests append the database name.
     */
    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    /**
     * the timestamp suffix gives each test instance its own database.
     */
    private final String lDatabaseName = "xs_patch_" + System.currentTimeMillis();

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
        // initDatabase returns 0 when the schema is created.
        assertEquals(0, new DatabaseInserter().initDatabase());
        // as DatabaseSetup sets the engines up once the connection is made
        ServiceLocator.setQueryEngine(new SqlQueryEngine());
    }

    @After
    public void dropDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // IF EXISTS keeps cleanup from failing when the database was never created.
            lStatement.executeUpdate("DROP DATABASE IF EXISTS " + lDatabaseName);
        }
    }

    /**
     * returns the first column of the first row as an int, serving both COUNT(*) and single values
     * such as coverage.
     */
    private int count(Statement pStatement, String pQuery) throws Exception
    {
        try (ResultSet lResult = pStatement.executeQuery(pQuery))
        {
            lResult.next();
            return lResult.getInt(1);
        }
    }

    @Test
    public void checkStatsKeepsOneStatPerDayAndType() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // the table is emptied so only the five rows below are counted.
            lStatement.executeUpdate("DELETE FROM table_def_stat");
            // three type-1 rows share one day, one type-1 row falls on the next day, and one
            // type-2 row shares the first day.
            lStatement.executeUpdate("INSERT INTO table_def_stat (date_submitted, stat, type) VALUES "
                + "('2026-03-01 08:00:00', 'a', 1), ('2026-03-01 18:00:00', 'b', 1), ('2026-03-01 20:00:00', 'c', 1), "
                + "('2026-03-02 08:00:00', 'd', 1), ('2026-03-01 09:00:00', 'e', 2)");

            // only a non-negative return is required.
            assertTrue(new CPatch_RemoveDuplicateStats().apply() >= 0);

            // the three same-day type-1 rows collapse to one, the other day keeps its row, and the
            // type-2 row is not merged with type 1 despite sharing the day.
            assertEquals(1, count(lStatement, "SELECT COUNT(*) FROM table_def_stat WHERE type=1 AND DATE(date_submitted)='2026-03-01'"));
            assertEquals(1, count(lStatement, "SELECT COUNT(*) FROM table_def_stat WHERE type=1 AND DATE(date_submitted)='2026-03-02'"));
            assertEquals(1, count(lStatement, "SELECT COUNT(*) FROM table_def_stat WHERE type=2"));
        }
    }

    @Test
    public void checkCoverageFollowsTheRequirementTestLinks() throws Exception
    {
        // the configuration is loaded before the patch runs.
        AppSettings.applicationConfigBackup = new CApplicationConfProperties("xstudio.conf");
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            // two requirements, each with a data row tagged 10; only 9001 gets a test link
            // carrying the same tag.
            lStatement.executeUpdate("INSERT INTO table_req_int (requirement_id, folder_id, requirement_name) VALUES (9001, 1, 'linked'), (9002, 1, 'unlinked')");
            lStatement.executeUpdate("INSERT INTO table_req_int_data (data_id, requirement_id, coverage) VALUES (9001, 9001, 0), (9002, 9002, 50)");
            lStatement.executeUpdate("INSERT INTO table_req_int_data_tag (data_id, tag_id) VALUES (9001, 10), (9002, 10)");
            lStatement.executeUpdate("INSERT INTO table_req_test (link_id, requirement_id, test_id, conn_index) VALUES (9001, 9001, 5, 0)");
            lStatement.executeUpdate("INSERT INTO table_req_test_tag (link_id, tag_id) VALUES (9001, 10)");

            // coverage is recomputed from the links: 9001 goes from 0 to 100, and unlinked 9002
            // from 50 to 0.
            assertEquals(0, new CPatch_AutoCorrectCoverage().apply());

            assertEquals(100, count(lStatement, "SELECT coverage FROM table_req_int_data WHERE data_id=9001"));
            assertEquals(0, count(lStatement, "SELECT coverage FROM table_req_int_data WHERE data_id=9002"));
        }
    }

    @Test
    public void fixTestsExecutabilityCountsEachTestsTestcasesWhateverTheirOrder() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("INSERT INTO table_test (test_id, folder_id, test_name) VALUES (9001, 1, 'login'), (9002, 1, 'logout')");
            lStatement.executeUpdate("INSERT INTO table_test_data (data_id, test_id, revision, executability) VALUES (9001, 9001, 1, 0), (9002, 9002, 1, 0)");
            lStatement.executeUpdate("INSERT INTO table_test_data_tag (data_id, tag_id) VALUES (9001, 10), (9002, 10)");
            // the testcases of both tests stored in turn
            lStatement.executeUpdate("INSERT INTO table_case (case_id, test_id, testcase_index, testcase_name, testcase_auth_completed, testcase_dev_completed) VALUES "
                + "(9001, 9001, 1, 'a', 1, 0), (9002, 9002, 1, 'b', 1, 1), (9003, 9001, 2, 'c', 0, 1), (9004, 9002, 2, 'd', 0, 0), (9005, 9001, 3, 'e', 0, 0)");
            // the updater is registered before the patch applies its changes.
            ServiceLocator.setUpdater(new DbUpdateUtils());

            // the expectations match the share of each test's testcases with at least one
            // completion flag set, truncated: for 9001, a and c out of a, c and e give 200 / 3 =
            // 66, and for 9002, b out of b and d gives 50, even though the rows of the two tests
            // are interleaved.
            assertEquals(0, new CPatch_AutoCorrectTestExecutability(false).apply());

            assertEquals(66, count(lStatement, "SELECT executability FROM table_test_data WHERE data_id=9001"));
            assertEquals(50, count(lStatement, "SELECT executability FROM table_test_data WHERE data_id=9002"));
        }
    }

    @Test
    public void orphanAttachmentsAreListedFromTheConfiguredLocalStore() throws Exception
    {
        // the store holds one file, and the patch reports exactly one file deleted.
        File lFolder = Files.createTempDirectory("xs_attach").toFile();
        lFolder.deleteOnExit();
        new File(lFolder, "TC_17_report.pdf").createNewFile();
        CLocalFileFactory lFactory = new CLocalFileFactory(lFolder.getPath());
        // clearing smbFactory and setting localFileFactory make the patch list the temporary
        // folder.
        AppSettings.smbFactory = null;
        AppSettings.localFileFactory = lFactory;
        ServiceLocator.setReader(new UniqueNameGenerator());

        assertEquals("{\"result\":\"success\",\"message\":\"Number of files deleted: 1\"}", new CPatch_DeleteOrphanAttachments_API().run());
        // the patch must leave the very same factory instance configured.
        assertSame(lFactory, AppSettings.localFileFactory);
    }
}
