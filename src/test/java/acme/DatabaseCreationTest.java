/*
 * Starts each test from an empty MariaDB database, runs the client's schema creation on it, and
 * checks the result. The schema version moves from 0 to 96, the administrator's stored password
 * decodes and verifies, and more than 200 tables exist. Country weekend days written afterwards
 * read back unchanged. Setup only creates the database and points the static connection factory at
 * it, and each test calls initDatabase itself.
 */
package acme;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zenrano.xcommon.CConnectionFactory;

/**
 * An empty MariaDB database gets the whole schema through the client's own creation path
 * (DatabaseInserter.initDatabase with db_scripts/mariadb), and the administrator reads back as the
 * login reads it. Needs the local MariaDB that bin/start-db.sh starts.
 */
public class DatabaseCreationTest
{
    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    private final String lDatabaseName = "xs_test_" + System.currentTimeMillis();

    @Before
    public void createEmptyDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER, "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("CREATE DATABASE " + lDatabaseName);
        }
        // These are static settings shared across tests, so each setup reassigns them before any
        // read or write.
        AppSettings.activeTabIndex = 4;
        AppSettings.connectionFactory = new CConnectionFactory(SERVER + lDatabaseName, "xstudio", "xstudio", 4,
            false, null, 0, false, null, null, 0, 0);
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
    public void initDatabaseCreatesSchemaVersion96AndTheAdministrator() throws Exception
    {
        UniqueNameGenerator lReader = new UniqueNameGenerator();
        // An empty database reads as version 0, so the later 96 shows that initDatabase set it.
        assertEquals(0, lReader.getDatabaseVersion());

        assertEquals(0, new DatabaseInserter().initDatabase());

        assertEquals(96, lReader.getDatabaseVersion());
        // The stored string is wrapped to check its checksum, that it belongs to admin, and the
        // plain password it holds.
        PasswordEncoder lStored = new PasswordEncoder(lReader.getUserPassword("admin"));
        assertTrue(lStored.verifyChecksum());
        assertTrue(lStored.matchesUser("admin"));
        assertEquals("password", lStored.getPassword());
        try (Connection lConnection = DriverManager.getConnection(SERVER + lDatabaseName, "xstudio", "xstudio");
             PreparedStatement lStatement = lConnection.prepareStatement("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = ?"))
        {
            lStatement.setString(1, lDatabaseName);
            ResultSet lResult = lStatement.executeQuery();
            lResult.next();
            // Counts only this schema's tables through information_schema; more than 200 shows
            // that the whole creation script ran.
            assertTrue(lResult.getInt(1) > 200);
        }
    }

    @Test
    public void countryWeekendDaysAreStoredOnANewDatabase() throws Exception
    {
        assertEquals(0, new DatabaseInserter().initDatabase());
        new DbUpdateUtils().updateCountryWeekends("US", "7,1");
        // The days are stored as the given string and read back in the same order, 7 then 1.
        assertEquals("7,1", new UniqueNameGenerator().getWeekendDays("US"));
    }
}
