package acme;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CBugTrackingConfProperties;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;

/**
 * The client's start on an empty database, before anyone logs in: DatabaseSetup.connectDatabase
 * reads xstudio.conf (here a copy naming a fresh database), loads the driver from jdbc/, finds
 * version 0, creates the schema through its own path and checks the new version; then the test
 * tree the main window opens on loads from it. Needs the local MariaDB that bin/start-db.sh starts.
 */
public class ClientStartDatabaseCheckTest
{
    /**
     * JUnit makes a new instance for each test method, so each test gets its own database name.
     */
    private final String lDatabaseName = "xs_start_" + System.currentTimeMillis();
    private File lConf;

    @Before
    public void createEmptyDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("CREATE DATABASE " + lDatabaseName);
        }
        lConf = File.createTempFile("xstudio", ".conf");
        String lText = new String(Files.readAllBytes(new File("xstudio.conf").toPath()), StandardCharsets.UTF_8);
        // Only the first database.name line is replaced; the copy is what connectDatabase reads.
        Files.write(lConf.toPath(), lText.replaceFirst("(?m)^database\\.name=.*$", "database.name=" + lDatabaseName).getBytes(StandardCharsets.UTF_8));
        // connectDatabase finds the configuration through these backups, so they must be set
        // before it runs.
        AppSettings.applicationConfigBackup = new CApplicationConfProperties(lConf.getAbsolutePath());
        AppSettings.requirementConfigBackup = new CRequirementConfProperties("requirement.conf");
        AppSettings.bugTrackingConfigBackup = new CBugTrackingConfProperties("bugtracking.conf");
        AppSettings.activeTabIndex = 4;
        // showGrid is set back to false after each test, so later tests in the same JVM do not
        // inherit it.
        AppSettings.showGrid = true;
    }

    @After
    public void dropDatabase() throws Exception
    {
        AppSettings.showGrid = false;
        lConf.delete();
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("DROP DATABASE IF EXISTS " + lDatabaseName);
        }
    }

    @Test
    public void emptyDatabaseIsCreatedAtStartAndTheTestTreeLoadsFromIt()
    {
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectDatabase());
        // 96 is the version the schema creation leaves; a schema change that raises the version
        // must change this number.
        assertEquals(96, ServiceLocator.getReader().getDatabaseVersion());

        // what the client loads before its main window, then the test tree it opens on
        ServiceLocator.getReader().loadTestTypes();
        assertNotNull(AppSettings.testTypeIds);
        ServiceLocator.getTreeManager().reloadTestTree();
        assertEquals(1, ((TestNode) AppSettings.testTreeModel.getUserObject()).getType());
    }
}
