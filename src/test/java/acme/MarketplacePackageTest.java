package acme;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The REST marketplace commands (importPackage, buyPackage) against the vendor's web site stand-in
 * (stubs/vendor-site/serve, on ports 80 and 443 of this machine), the vendor's host names reaching it
 * through stubs/vendor-site/hosts: the pom's "vendor-site" pass runs this class in a JVM started with
 * -Djdk.net.hosts.file, which takes effect at the JVM's start only. Needs root (the two ports) and the
 * local MariaDB that bin/start-db.sh starts.
 */
public class MarketplacePackageTest
{
    private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
    private static Process site;

    @BeforeClass
    public static void startServers() throws Exception
    {
        // The hosts file is read only at JVM start. The test fails at once if the JVM was not
        // launched with it, since setting the property now would have no effect.
        assertEquals("stubs/vendor-site/hosts", System.getProperty("jdk.net.hosts.file"));
        site = new ProcessBuilder("stubs/vendor-site/serve").inheritIO().start();
        // The loop waits for port 80 to accept connections. That is 100 tries of up to 200 ms to
        // connect plus 100 ms of sleep, so about 30 s at most, after which the tests go on
        // regardless.
        for (int i = 0; i < 100; i++)
        {
            try (Socket lSocket = new Socket())
            {
                lSocket.connect(new InetSocketAddress("127.0.0.1", 80), 200);
                break;
            }
            catch (Exception e)
            {
                Thread.sleep(100);
            }
        }

        ApiServletTest.startServer();
    }

    @AfterClass
    public static void stopServers() throws Exception
    {
        // Destroying the process alone can leave the children it spawned running, so its
        // descendants are destroyed first.
        site.descendants().forEach(ProcessHandle::destroy);
        site.destroy();
        ApiServletTest.stopServer();
    }

    /** posts a command in the session (kept by the cookie manager) and returns the answer, error answers too */
    private static String post(String pQuery) throws Exception
    {
        HttpURLConnection lConnection = (HttpURLConnection) new URL(ApiServletTest.baseUrl + pQuery).openConnection();
        lConnection.setRequestMethod("POST");
        // getInputStream throws for status codes of 400 and above, so error answers are read from
        // the error stream.
        try (InputStream lIn = lConnection.getResponseCode() < 400 ? lConnection.getInputStream() : lConnection.getErrorStream())
        {
            return new String(lIn.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int count(String pSql, String pName) throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection(SERVER + ApiServletTest.databaseName, "xstudio", "xstudio");
             PreparedStatement lStatement = lConnection.prepareStatement(pSql))
        {
            lStatement.setString(1, pName);
            try (ResultSet lRows = lStatement.executeQuery())
            {
                // COUNT(*) always returns exactly one row.
                lRows.next();
                return lRows.getInt(1);
            }
        }
    }

    @Test
    public void importPackageImportsTheFreePackageOfTheStandInsCatalog() throws Exception
    {
        // The default cookie handler keeps the session cookie from authenticate and sends it with
        // the later posts. It must be set before the first post.
        CookieHandler.setDefault(new CookieManager());
        assertTrue(post("?command=authenticate&username=admin&password=password&userLanguage=en_US").contains("success"));

        JSONObject lSummary = new JSONObject(post("?command=importPackage&packageId=demo-login"));
        assertEquals(lSummary.toString(), "success", lSummary.getString("result"));
        assertTrue(lSummary.getInt("nbInsertSuccess") > 0);
        assertEquals(0, lSummary.getInt("nbInsertFailure"));
        assertEquals(1, count("SELECT COUNT(*) FROM table_req_int WHERE requirement_name = ?", "Lock after three failures"));
        assertEquals(1, count("SELECT COUNT(*) FROM table_test WHERE test_name = ?", "Log in"));

        assertTrue(post("?command=importPackage&packageId=demo-nothing").contains("not found"));
        // no licence key is valid: the package is not bought
        String lKey = "license.plugin.demo-login%3D" + "0123456789".repeat(6);
        assertTrue(post("?command=buyPackage&packageId=demo-login&licenseKey=" + lKey).contains("INVALID license"));
    }
}
