package acme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.zenrano.xstudio.sql.external_bugtracking.trac_0_11_x.dynamic_proxy.ticket;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The Trac connector's XML-RPC layer (XmlRpcProxyFactory + ServiceInvocationHandler + the
 * {@code ticket} proxy interface), set up as TracDefectEngine does, against a local endpoint that
 * answers like Trac's XmlRpcPlugin.
 */
public class TracXmlRpcProxyTest
{
    private HttpServer server;
    private final List<String> methodNames = new ArrayList<String>();
    private final List<String> firstParams = new ArrayList<String>();
    private final List<String> authorizations = new ArrayList<String>();
    private volatile boolean answerFault;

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
                synchronized (methodNames)
                {
                    methodNames.add(method);
                    firstParams.add(param);
                    authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
                }
                answer = answerFault ? fault(1, "Invalid query") : answerFor(method, param);
            }
            catch (Exception e)
            {
                answer = fault(2, e.toString());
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

    /** Shapes of Trac's ticket.query (array of ids) and ticket.get ([id, created, changed, attributes]). */
    private static String answerFor(String method, String param)
    {
        if (method.equals("ticket.query"))
        {
            return response("<array><data><value><int>3</int></value><value><int>7</int></value></data></array>");
        }
        if (method.equals("ticket.get") && param.equals("7"))
        {
            return response("<array><data>"
                    + "<value><int>7</int></value>"
                    + "<value><dateTime.iso8601>20240105T10:20:30</dateTime.iso8601></value>"
                    + "<value><dateTime.iso8601>20240106T08:00:00</dateTime.iso8601></value>"
                    + "<value><struct>"
                    + member("summary", "Crash on save")
                    + member("status", "new")
                    + member("milestone", "1.0")
                    + member("priority", "major")
                    + member("owner", "alice")
                    + "</struct></value>"
                    + "</data></array>");
        }
        return fault(3, "unexpected call " + method);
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

    private static String fault(int code, String message)
    {
        return "<?xml version=\"1.0\"?><methodResponse><fault><value><struct>"
                + "<member><name>faultCode</name><value><int>" + code + "</int></value></member>"
                + "<member><name>faultString</name><value><string>" + message + "</string></value></member>"
                + "</struct></value></fault></methodResponse>";
    }

    /** The same client set-up as TracDefectEngine's constructor. */
    private ticket createTracProxy() throws Exception
    {
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/trac/login/xmlrpc"));
        config.setBasicUserName("tester");
        config.setBasicPassword("secret");
        config.setEncoding("UTF-8");
        XmlRpcClient rpcClient = new XmlRpcClient();
        rpcClient.setConfig(config);
        return (ticket) new XmlRpcProxyFactory(rpcClient).createProxy(ticket.class);
    }

    @Test
    public void queriesTicketsAndReadsTheirAttributes() throws Exception
    {
        ticket tracProxy = createTracProxy();

        Vector ticketIds = tracProxy.query("max=0&milestone=1.0&status!=closed");
        assertEquals(2, ticketIds.size());
        assertEquals(Integer.valueOf(3), ticketIds.get(0));
        assertEquals(Integer.valueOf(7), ticketIds.get(1));

        Vector res = tracProxy.get(7);
        assertEquals(4, res.size());
        assertEquals(Integer.valueOf(7), res.get(0));
        assertTrue(res.get(1) instanceof Date);
        HashMap h = (HashMap) res.get(3);
        assertEquals("Crash on save", h.get("summary"));
        assertEquals("1.0", h.get("milestone"));
        assertEquals("alice", h.get("owner"));

        // method names are "<interface>.<method>", the arguments go as typed XML-RPC values, and
        // every call carries the basic credentials
        assertEquals("ticket.query", methodNames.get(0));
        assertEquals("max=0&milestone=1.0&status!=closed", firstParams.get(0));
        assertEquals("ticket.get", methodNames.get(1));
        assertEquals("7", firstParams.get(1));
        String expectedAuth = "Basic " + Base64.getEncoder().encodeToString("tester:secret".getBytes(StandardCharsets.UTF_8));
        assertEquals(expectedAuth, authorizations.get(0));
        assertEquals(expectedAuth, authorizations.get(1));
    }

    @Test
    public void faultAnswerIsThrownAsXmlRpcException() throws Exception
    {
        answerFault = true;
        ticket tracProxy = createTracProxy();
        try
        {
            tracProxy.query("max=0&status=bogus");
            fail("a fault answer must not give a result");
        }
        catch (Exception e)
        {
            // the handler rethrows the client's checked exception, which the proxy wraps as the
            // interface declares none (TracDefectEngine catches Exception around its calls)
            assertTrue(e instanceof UndeclaredThrowableException);
            Throwable cause = e.getCause();
            assertTrue(cause instanceof XmlRpcException);
            assertEquals(1, ((XmlRpcException) cause).code);
            assertEquals("Invalid query", cause.getMessage());
        }
    }
}
