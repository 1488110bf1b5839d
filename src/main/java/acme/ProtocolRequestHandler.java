/*
 * Answers each HTTP request with a small HTML page echoing its protocol, method, URI and query
 * parameters, and asks PanelNavigator to select the item named by an id parameter. Request text is
 * escaped before it goes into the page.
 */
package acme;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.IOException;
import java.io.OutputStream;

class ProtocolRequestHandler
        implements HttpHandler {

    final ProtocolThread owner;


    ProtocolRequestHandler(final ProtocolThread owner) {

        this.owner = owner;
    }


    public void handle(final HttpExchange r)
            throws IOException {

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread protoc.#  ", "Receiving request " + r.getRequestURI());

        final StringBuffer buf = new StringBuffer();

        buf.append("<b>Protocol:</b>" + r.getProtocol() + "<br/>");
        buf.append("<b>Method:</b>" + r.getRequestMethod() + "<br/>");
        buf.append("<b>Request URI:</b>" + escapeHtml(r.getRequestURI().toString()) + "<br/>");

        final String rmt = r.getRequestURI().toString();

        // The pieces after the first are each read as one name=value pair; a URI without the
        // separator yields a single piece, and the loop then does nothing.
        final String[] splits1 = rmt.split("\\x3f");

        String paramName;
        String paramValue;
        String[] splits2;

        for (int i = 1; i < splits1.length; i++) {

            splits2 = splits1[i].split("=");

            // simple inline parser
            paramName = splits2[0];
            paramValue = splits2[1];

            buf.append("<b>Parameter[" + i + "]</b>: " + escapeHtml(paramName) + " = <i>" + escapeHtml(paramValue) + "</i><br/>");

            // Only a parameter named exactly id selects an item, and the match is case-sensitive.
            if (paramName.equals("id")) {
                PanelNavigator.selectItem(paramValue);
            }

        }

        final String out = buf.toString();

        // Status 200 is sent whatever the parameters held, and closing the body stream below ends
        // the exchange.
        r.sendResponseHeaders(200, out.length());

        final OutputStream os = r.getResponseBody();

        os.write(out.getBytes());
        os.close();

    }

    // request data is echoed into the HTML response, so markup characters are escaped
    private static String escapeHtml(final String text) {
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again; "<a>" becomes "&lt;a&gt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

}
