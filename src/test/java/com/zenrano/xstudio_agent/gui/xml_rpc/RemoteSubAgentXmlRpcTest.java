package com.zenrano.xstudio_agent.gui.xml_rpc;

import static org.junit.Assert.*;

import acme.AppSettings;
import acme.DatabaseInserter;
import acme.DatabaseSetup;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xlauncher.proxy.IRemoteSubAgent;
import com.zenrano.xstudio_agent.AgentFlags;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.util.ClientFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * a remote agent drives a launcher through the sub-agent's XML-RPC server. The sub-agent
 * opens the main database as the agent's start does (DatabaseSetup.connectDatabase, its XAgent
 * branch, here on a fresh database), reads the QF-Test launcher's configuration by jar and name, loads
 * launchers/qftest.jar (packaged by the build) and runs a testcase through the QF-Test stand-in
 * in stubs/qftest. Needs the local MariaDB that bin/start-db.sh starts.
 */
public class RemoteSubAgentXmlRpcTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The timestamp gives each run its own database and configuration.
     */
    private final String lDatabaseName = "xs_subagent_" + System.currentTimeMillis();
    private File lConf;

    @Before
    public void createDatabase() throws Exception
    {
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("CREATE DATABASE " + lDatabaseName);
        }
        lConf = File.createTempFile("xstudio", ".conf");
        String lText = new String(Files.readAllBytes(new File("xstudio.conf").toPath()), StandardCharsets.UTF_8);
        // Only the database.name line of the project's xstudio.conf is changed; (?m) lets ^ and $
        // match that one line inside the file.
        Files.write(lConf.toPath(), lText.replaceFirst("(?m)^database\\.name=.*$", "database.name=" + lDatabaseName).getBytes(StandardCharsets.UTF_8));
        // The sub-agent reads this copy, so it opens this run's database.
        AppSettings.applicationConfigBackup = new CApplicationConfProperties(lConf.getAbsolutePath());
        AppSettings.activeTabIndex = 4;
        // the schema, as the client creates it (the agent only checks its version)
        AppSettings.connectionFactory = new CConnectionFactory("jdbc:mariadb://127.0.0.1:3306/" + lDatabaseName, "xstudio", "xstudio", 4,
            false, null, 0, false, null, null, 0, 0);
        // initDatabase must give 0 before the agent start below checks the schema.
        assertEquals(0, new DatabaseInserter().initDatabase());
        AppSettings.showGrid = false;
        // Headless, as the test runs without a display.
        AgentFlags.headless = true;
    }

    @After
    public void dropDatabase() throws Exception
    {
        // The copied configuration is removed along with the database.
        lConf.delete();
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "xstudio", "xstudio");
             Statement lStatement = lConnection.createStatement())
        {
            lStatement.executeUpdate("DROP DATABASE IF EXISTS " + lDatabaseName);
        }
    }

    private static String item(int pId, String pName, String pValue)
    {
        return "<item type=\"string\" id=\"" + pId + "\" name=\"" + pName + "\" value=\"" + pValue + "\" readOnly=\"false\"/>";
    }

    @Test
    public void remoteAgentRunsAQfTestTestcaseThroughTheSubAgent() throws Exception
    {
        // the agent's start opens the database (and registers the engines the sub-agent reads)
        assertEquals(DatabaseSetup.RESULT_OK, DatabaseSetup.connectDatabase());

        File lRoot = tmp.newFolder("tests");
        new File(lRoot, "demo").mkdirs();
        Files.write(new File(lRoot, "demo/login.qft").toPath(), (
            "<RootStep name=\"login\"><TestSet name=\"set\">"
          + "<TestCase name=\"ok\"><ServerScript><code>rc.logMessage(\"opened\")</code></ServerScript></TestCase>"
          + "</TestSet></RootStep>").getBytes("UTF-8"));
        // Two rows under the same configuration name, one for qftest.jar and one for missing.jar.
        try (Connection lConnection = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + lDatabaseName, "xstudio", "xstudio");
             PreparedStatement lStatement = lConnection.prepareStatement("INSERT INTO table_conf (conf_data, conf_name, jar_name) VALUES (?, ?, ?)"))
        {
            lStatement.setString(1, "<conf>"
              + "<form name=\"General\">" + item(1, "Test root path", lRoot.getAbsolutePath()) + "</form>"
              + "<form name=\"QF-Test\">" + item(2, "QF-Test install path", new File("stubs/qftest").getAbsolutePath())
              + item(3, "Options", "-batch") + "</form>"
              + "</conf>");
            lStatement.setString(2, "remote QF-Test");
            lStatement.setString(3, "qftest.jar");
            lStatement.executeUpdate();
            // The same statement runs again with only jar_name changed, so both rows carry the
            // same conf data and name.
            lStatement.setString(3, "missing.jar");
            lStatement.executeUpdate();
        }

        // the sub-agent's server on a free port
        try (ServerSocket lSocket = new ServerSocket(0))
        {
            // Port 0 picks a free port; the socket is closed again before the server binds it.
            AgentFlags.port = lSocket.getLocalPort();
        }
        // The server listens on AgentFlags.port, which the client URL below also uses, so the port
        // is set first.
        new XmlRpcServerRunner().startServer();

        // the remote agent's side
        XmlRpcClientConfigImpl lConfig = new XmlRpcClientConfigImpl();
        lConfig.setServerURL(new URL("http://127.0.0.1:" + AgentFlags.port + "/"));
        // Without extensions the client could not take the DOM document that getExecutionSteps
        // returns.
        lConfig.setEnabledForExtensions(true);
        XmlRpcClient lClient = new XmlRpcClient();
        lClient.setConfig(lConfig);
        // The proxy turns each IRemoteSubAgent call into an XML-RPC request.
        IRemoteSubAgent lSubAgent = (IRemoteSubAgent) new ClientFactory(lClient).newInstance(IRemoteSubAgent.class);

        // The launcher is found in table_conf by jar and configuration name; 1 means it was
        // loaded.
        assertEquals(1, lSubAgent.instanciateLauncher("qftest.jar", "remote QF-Test"));
        assertEquals(1, lSubAgent.initialize(1, "sut", "S"));
        // Lists go as Object[], the array type XML-RPC carries, where a local launcher takes a
        // Vector.
        assertEquals(1, lSubAgent.preRun(1, "demo", "login", new Object[0], "S"));
        assertEquals(1, lSubAgent.run(1, "demo", "login", 1, 1, "ok", new Object[0], "S"));
        // the steps come back as a DOM document (Apache XML-RPC's node extension)
        Element lSteps = ((Document) lSubAgent.getExecutionSteps()).getDocumentElement();
        assertEquals("root", lSteps.getAttribute("type"));
        // The number of steps is only printed, not asserted.
        System.out.println("execution steps: " + lSteps.getElementsByTagName("executionStep").getLength());
        assertEquals(1, lSubAgent.postRun(1, "demo", "login"));
        assertEquals(1, lSubAgent.terminate());

        // a configured jar that is not in launchers/ is refused
        assertEquals(2, lSubAgent.instanciateLauncher("missing.jar", "remote QF-Test"));
    }
}
