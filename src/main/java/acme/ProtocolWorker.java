package acme;

import com.sun.net.httpserver.HttpServer;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.IOException;
import java.net.InetSocketAddress;

import javax.swing.SwingWorker;

/**
 * Hosts the local protocol server: http://localhost:8000/xstudio?id=... is answered by a
 * {@link ProtocolRequestHandler} (which opens the item in this client) until the worker is cancelled.
 * A second client started with --id asks this port first and exits when it gets a reply.
 */
class ProtocolWorker
        extends SwingWorker {

    /** port asked by CStudioMain.main when another instance may be running */
    static final int PROTOCOL_PORT = 8000;

    final ProtocolThread owner;


    ProtocolWorker(final ProtocolThread owner) {

        super();
        this.owner = owner;
    }


    @Override
    public Object doInBackground() {

        HttpServer server;

        try {
            // Binding to "localhost" accepts only local connections; backlog 0 means the system
            // default.
            server = HttpServer.create(new InetSocketAddress("localhost", PROTOCOL_PORT), 0);
        }
        catch (IOException e) {
            // Typically the port is taken (another instance); the client runs without the handler.
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread protoc.#  ", "cannot listen on port " + PROTOCOL_PORT + ": " + e);
            owner.setMessage("protocol handler not started");
            // Without a server the worker ends immediately; no retry is made.
            return null;
        }

        server.createContext("/xstudio", new ProtocolRequestHandler(owner));
        // A null executor runs each request on the server's own dispatch thread, one at a time.
        server.setExecutor(null);
        server.start();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread protoc.#  ", "protocol handler listening on port " + PROTOCOL_PORT);
        owner.setMessage("protocol handler started");

        // Cancellation is polled once a second, so stopping can lag by up to a second.
        while (!isCancelled()) {
            CUtils.sleep(1000);
        }

        // A delay of 0 stops at once without waiting for requests still running.
        server.stop(0);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread protoc.#  ", "protocol handler stopped");
        return null;
    }
}
