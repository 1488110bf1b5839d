package acme;

import static org.junit.Assert.*;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zenrano.xcommon.CConnectionFactory;

/**
 * The REST server as a container runs it: the webapp of src/main/webapp/WEB-INF/web.xml with the
 * project root as webapp root (its .conf files, the driver in WEB-INF/lib), reached through the
 * client's own XStudioRestClient. Needs the local MariaDB that bin/start-db.sh starts; the
 * database gets its schema the way the client's first start makes it.
 */
public class ApiServletTest
{
    private static Server server;
    private static String baseUrl;

    @BeforeClass
    public static void startServer() throws Exception
    {
        AppSettings.activeTabIndex = 4;
        AppSettings.connectionFactory = new CConnectionFactory("jdbc:mariadb://127.0.0.1:3306/xstudio", "xstudio", "xstudio", 4,
            false, null, 0, false, null, null, 0, 0);
        if (new UniqueNameGenerator().getDatabaseVersion() == 0)
        {
            assertEquals(0, new DatabaseInserter().initDatabase());
        }
        server = new Server(0);
        WebAppContext lWebApp = new WebAppContext();
        lWebApp.setContextPath("/");
        lWebApp.setResourceBase(".");
        lWebApp.setDescriptor("src/main/webapp/WEB-INF/web.xml");
        lWebApp.setParentLoaderPriority(true);
        server.setHandler(lWebApp);
        server.start();
        baseUrl = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/api";
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        server.stop();
    }

    @Test
    public void administratorCreatesAFolderAndReadsItInTheTree()
    {
        XStudioRestClient lClient = new XStudioRestClient(baseUrl, "admin", "password");
        assertNotNull(lClient.sendPost("?command=authenticate&username=admin&password=password&userLanguage=en_US", ""));

        String lFolderName = "rest folder " + System.currentTimeMillis();
        String lCreated = lClient.sendPost("?command=createFolder&treeType=1&parentFolderId=1",
            "{\"form\":{\"formItem\":[{\"id\":0,\"value\":\"" + lFolderName + "\"},{\"id\":1,\"content\":\"made by the REST test\"}]}}");
        assertTrue(lCreated, lCreated.contains("\"result\":\"success\""));

        String lTree = lClient.sendGet("?command=getFolderTreeStructure");
        assertTrue(lTree, lTree.contains(lFolderName));
    }

    @Test
    public void wrongPasswordOpensNoSession()
    {
        XStudioRestClient lClient = new XStudioRestClient(baseUrl, "admin", "not the password");
        String lAnswer = lClient.sendPost("?command=authenticate&username=admin&password=not%20the%20password&userLanguage=en_US", "");
        assertTrue(String.valueOf(lAnswer), (lAnswer == null) || lAnswer.contains("failure"));
        assertNull(lClient.sendGet("?command=getFolderTreeStructure"));
    }

    /** J48: the agent looks its alias up (getAgentId) and creates itself once (createAgentAuto) */
    @Test
    public void agentRegistersByAliasOnce()
    {
        XStudioRestClient lClient = new XStudioRestClient(baseUrl, "admin", "password");
        assertNotNull(lClient.sendPost("?command=authenticate&username=admin&password=password&userLanguage=en_US", ""));
        String lAlias = "agent" + System.currentTimeMillis();
        assertNull(lClient.sendGet("?command=getAgentId&name=" + lAlias));
        String lCreated = lClient.sendPost("?command=createAgentAuto&name=" + lAlias + "&os=Linux", "");
        assertTrue(lCreated, lCreated.contains("\"result\":\"success\""));
        int lId = new org.json.JSONObject(lCreated).getInt("id");
        assertEquals(lId, new org.json.JSONObject(lClient.sendGet("?command=getAgentId&name=" + lAlias)).getInt("id"));
    }
}
