/*
 * Exercises the Comet REST backend against an in-process JDK HttpServer on the loopback address.
 * The server records each request as "method path key body", answers two fixed paths and gives 404
 * with an empty body for any other path. The server starts before each test and is stopped after
 * it, and the backend is rebuilt each time against the server's port. Each test makes one call
 * through the backend or its connection manager, then checks the returned text and the first
 * recorded request.
 */
package com.zenrano.xcommon.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Comet push: CCometRestBackend through CCometRestConnectionManager against a local
 * endpoint that answers like the Comet REST server.
 */
public class CCometRestBackendTest
{
    private HttpServer server;
    /**
     * Filled by the server's handler thread and read by the test thread, so additions are guarded
     * by synchronizing on the list.
     */
    private final List<String> requests = new ArrayList<String>();
    private CCometRestBackend backend;

    @Before
    public void startServer() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back when the backend's base URL
        // is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", exchange -> {
            byte[] body;
            try (InputStream in = exchange.getRequestBody())
            {
                body = in.readAllBytes();
            }
            String path = exchange.getRequestURI().getPath();
            synchronized (requests)
            {
                // A missing X-API-KEY header shows up as "null" here, so the assertions also check
                // that the key is sent.
                requests.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("X-API-KEY")
                        + " " + new String(body, StandardCharsets.UTF_8).trim());
            }
            // Any path other than the two below keeps this 404 and its empty answer.
            int code = 404;
            String answer = "";
            if (path.equals("/api/projects/SU_4/testCycles/tcp"))
            {
                code = 200;
                answer = "{\"message\":\"Success\",\"tests\":[\"T_12\",\"T_5\"]}";
            }
            else if (path.equals("/api/projects/SU_4/testCycles/CS_9/test"))
            {
                code = 201;
                answer = "{\"id\":\"T_12\"}";
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, which is the case for the
            // empty 404 answer.
            exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody())
            {
                os.write(out);
            }
        });
        server.start();
        backend = new CCometRestBackend(new CCometRestConnectionManager(
                "http://127.0.0.1:" + server.getAddress().getPort() + "/api", "key-1"));
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    @Test
    public void prioritizationIsConvertedToOurListWithoutTheCometPrefix()
    {
        String result = backend.getPrioritization("SU_4", "{\"testCycle\":\"CS_9\"}", null);

        // The tcp answer lists "T_12" and "T_5", which come back in the same order as ids "12" and
        // "5".
        assertEquals("{\"list\": {\"object\": [{\"id\":\"12\"},{\"id\":\"5\"}]}}", result);
        assertEquals("POST /api/projects/SU_4/testCycles/tcp key-1 {\"testCycle\":\"CS_9\"}", requests.get(0));
    }

    @Test
    public void testResultIsPutAndACreatedAnswerCounts()
    {
        String result = backend.createOrUpdateTestResult("SU_4", "CS_9", "{\"id\":\"T_12\",\"fail\":false}");

        // the answer comes back line by line, as CFileUtils.streamToString reads it
        assertEquals("{\"id\":\"T_12\"}", result.trim());
        assertEquals("PUT /api/projects/SU_4/testCycles/CS_9/test key-1 {\"id\":\"T_12\",\"fail\":false}", requests.get(0));
    }

    @Test
    public void patchIsSentAsPatch()
    {
        String result = backend.connectionManager.patchData("/projects/SU_4/testCycles/CS_9/test", "{\"id\":\"T_12\",\"fail\":true}");

        assertEquals("{\"id\":\"T_12\"}", result.trim());
        assertEquals("PATCH /api/projects/SU_4/testCycles/CS_9/test key-1 {\"id\":\"T_12\",\"fail\":true}", requests.get(0));
    }

    @Test
    public void unknownProjectGivesNull()
    {
        // "SU_77" matches neither known path, so the 404 answer leads to null; the empty request
        // body leaves a trailing space in the recorded line.
        assertNull(backend.getProject("SU_77"));
        assertEquals("GET /api/projects/SU_77 key-1 ", requests.get(0));
    }
}
