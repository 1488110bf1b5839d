package acme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The Trac connector (J67) through its own code: TracDefectEngine builds the ticket query from its
 * filters and turns Trac's answers into milestone groups and issue records, against a local
 * endpoint that answers like Trac's XmlRpcPlugin.
 */
public class TracDefectEngineTest
{
    private HttpServer server;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void startServer() throws Exception
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/trac/login/xmlrpc", exchange -> {
            byte[] body;
            try (InputStream in = exchange.getRequestBody())
            {
                body = in.readAllBytes();
            }
            String answer;
            try
            {
                Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(body));
                String method = request.getElementsByTagName("methodName").item(0).getTextContent().trim();
                NodeList values = request.getElementsByTagName("value");
                String param = values.getLength() > 0 ? values.item(0).getTextContent().trim() : null;
                synchronized (calls)
                {
                    calls.add(method + " " + param);
                }
                answer = answerFor(method, param);
            }
            catch (Exception e)
            {
                answer = "<?xml version=\"1.0\"?><methodResponse><fault><value><struct>"
                        + "<member><name>faultCode</name><value><int>2</int></value></member>"
                        + "<member><name>faultString</name><value><string>" + e + "</string></value></member>"
                        + "</struct></value></fault></methodResponse>";
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody())
            {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    /** ticket.query gives ids; ticket.get gives [id, created, changed, attributes]. */
    private static String answerFor(String method, String param)
    {
        if (method.equals("ticket.query"))
        {
            return response("<array><data><value><int>3</int></value><value><int>7</int></value>"
                    + "<value><int>8</int></value></data></array>");
        }
        if (param.equals("3"))
        {
            return ticket(3, "Slow login", "closed", "1.0", "minor");
        }
        if (param.equals("7"))
        {
            return ticket(7, "Crash on save", "new", "1.0", "critical");
        }
        return ticket(8, "Typo", "assigned", "", "trivial");
    }

    private static String ticket(int id, String summary, String status, String milestone, String priority)
    {
        return response("<array><data>"
                + "<value><int>" + id + "</int></value>"
                + "<value><dateTime.iso8601>20240105T10:20:30</dateTime.iso8601></value>"
                + "<value><dateTime.iso8601>20240106T08:00:00</dateTime.iso8601></value>"
                + "<value><struct>"
                + member("summary", summary) + member("status", status) + member("milestone", milestone)
                + member("priority", priority) + member("owner", "alice") + member("reporter", "bob")
                + "</struct></value></data></array>");
    }

    private static String member(String name, String value)
    {
        return "<member><name>" + name + "</name><value><string>" + value + "</string></value></member>";
    }

    private static String response(String value)
    {
        return "<?xml version=\"1.0\"?><methodResponse><params><param><value>" + value
                + "</value></param></params></methodResponse>";
    }

    private TracDefectEngine engine(String milestones, String statuses)
    {
        return new TracDefectEngine(0, "http://127.0.0.1:" + server.getAddress().getPort() + "/trac/login/xmlrpc",
                "tester", "secret", milestones, statuses, "");
    }

    @Test
    public void ticketsAreQueriedWithTheFiltersAndGroupedByMilestone()
    {
        TracDefectEngine tracEngine = engine("1.0;2.0", "new;closed");

        Hashtable issues = tracEngine.getIssuesFor("1.0");

        assertEquals("ticket.query max=0&milestone=1.0|2.0&status=new|closed", calls.get(0));
        assertEquals("ticket.get 3", calls.get(1));
        // closed tickets stay in when the engine reloads everything
        assertEquals(2, issues.size());
        ItemRecord record = (ItemRecord) issues.get(7);
        assertEquals("7", record.recordKey);
        assertEquals("Crash on save", record.recordName);
        assertEquals("new", record.recordStatus);
        assertEquals("closed", ((ItemRecord) issues.get(3)).recordStatus);
        // a ticket without milestone goes to its own group
        assertEquals(8, ((ItemRecord) tracEngine.getIssuesFor("[no milestone]").get(8)).recordNumber);
        assertNull(tracEngine.getIssuesFor("3.0"));
        assertEquals(DatabaseSetup.RESULT_OK, tracEngine.testConnection());
    }

    @Test
    public void blankFiltersLeaveOnlyTheMaxArgument()
    {
        TracDefectEngine tracEngine = engine(" ", "");

        assertEquals("7", tracEngine.describeIssue(7));
        assertEquals("not found", tracEngine.describeIssue(99));
        assertEquals("ticket.query max=0", calls.get(0));
        assertTrue(tracEngine.getTitle().contains("<project id=\"1\" name=\"1.0\"/>"));
    }
}
