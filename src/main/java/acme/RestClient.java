/*
 * Sends authenticated GET and POST requests to paths under a base URL and returns the response
 * body as a string, or null when the request fails. The constructor fixes the Basic authorization
 * header and, from the URL's protocol, decides whether connections are https and which TLS
 * settings they get. get and post then open one connection per call, apply those settings and
 * headers, and pass through syncCookies. syncCookies keeps a session across calls: it sends a
 * stored cookie, or, when none is stored, reads the response and saves any JSESSIONID cookie for
 * the next request.
 */
package acme;

import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.network.CYesHostnameVerifier;
import com.zenrano.xcommon.utils.network.CYesTrustManager;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.ws.commons.util.Base64;

public class RestClient implements ImportTask {



    /**
     * Shared by every instance: the verifier and trust manager are created once here, while
     * sslSocketFactory is replaced by each instance built in the any-certificate mode.
     */
    static HostnameVerifier hostnameVerifier = null;
    static TrustManager trustManager = null;
    static SSLSocketFactory sslSocketFactory = null;

    static {
        hostnameVerifier = new CYesHostnameVerifier();
        trustManager = new CYesTrustManager();
    }

    /**
     * The manager is never installed as the default handler; only its store is used, filled and
     * read by syncCookies.
     */
    private CookieManager cookieManager = null;
    private CookieStore cookieStore = null;
    private final String baseUrl;
    private final String username;
    private final String password;
    /**
     * Set once in the constructor and sent unchanged on every request.
     */
    private final String authHeader;
    /**
     * Rebuilt by each get or post from baseUrl and the relative path.
     */
    private URL url;
    /**
     * Decided only from the base URL's protocol in the constructor; stays false when that URL
     * cannot be parsed.
     */
    public boolean useHttps = false;
    /**
     * True only when the any-certificate mode was chosen and its TLS context could be built;
     * applyTrustSettings checks it for each connection.
     */
    private boolean acceptAnyCertificate = false;
    /**
     * Status code and message of the latest response; overwritten by each call that gets an answer
     * from the server.
     */
    private int responseCode;
    private String responseMessage;


    public RestClient(int certMode, String baseUrl, String username, String password) {
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
        // The user name and password are joined with a colon and Base64 encoded, as HTTP Basic
        // authentication requires.
        String encodeme = username + ":" + password;
        String encodedAuth = Base64.encode(encodeme.getBytes());
        // Any line breaks the encoder puts into its output are removed, so the header value stays
        // on one line.
        authHeader = ("Basic " + encodedAuth).replaceAll("\n", "").replaceAll("\r", "");

        // Only a masked form of the header is traced.
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "encodedAuth = Basic ****");

        // remember cookies, if any provided in response
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        cookieStore = cookieManager.getCookieStore();
        // Clears the JVM-wide cookie handler, so HttpURLConnection manages no cookies on its own
        // and only the Cookie header that syncCookies sets is sent.
        CookieHandler.setDefault(null); // start fresh, no cookies


        // the url string should have protocol...
        try {
            // On a malformed base URL the constructor stops here, so useHttps stays false and none
            // of the TLS setup below runs.
            url = new URL(baseUrl);
        } catch (Throwable s) {
            s.printStackTrace();
            return;
        }

        // detecting_protocol
        if (url.getProtocol().equalsIgnoreCase("https")) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "the Jira server is an https/SSL server");
            useHttps = true;
            // The cert mode selects, in the bug tracking configuration, which of the two TLS
            // setups below is used.
            if (!AppSettings.bugTrackingConfigBackup.isAcceptAnyCertificate(certMode)) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", " ==> accepting only certificate matching a certificate from the local/private keystore");
                // This replaces the default socket factory for every HttpsURLConnection in the
                // JVM, not only for this client's connections.
                HttpsURLConnection.setDefaultSSLSocketFactory(AppSettings.sslFactory);
            } else {
                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[sql query eng ]  ", "==> accepting ANY certificate");
                // The factory from this context is attached to each connection by
                // applyTrustSettings.
                TrustManager[] trustAllCerts = new TrustManager[]{trustManager};
                try {
                    SSLContext sc = SSLContext.getInstance("TLS");
                    sc.init(null, trustAllCerts, null);
                    sslSocketFactory = sc.getSocketFactory();
                    // Set only after init succeeds; if building the context throws, the exception
                    // is swallowed and connections keep the default factory.
                    acceptAnyCertificate = true;
                } catch (Exception e) {
                }
            }

        } else {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "the Jira server is an http server");
            useHttps = false;
        }
        // end of detecting_protocol


        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "base url = " + baseUrl);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "username = " + username);
    }

    private void applyTrustSettings(HttpURLConnection con) {
        // Plain http connections, and clients not in the any-certificate mode, keep the default
        // settings.
        if (acceptAnyCertificate && con instanceof HttpsURLConnection) {
            ((HttpsURLConnection) con).setSSLSocketFactory(sslSocketFactory);
            ((HttpsURLConnection) con).setHostnameVerifier(hostnameVerifier);
        }
    }

    /**
     * Returns the body of a 200 response from baseUrl followed by "/" and url_s, or null for any
     * other status or any exception. A base ending in /rest and the path issue/1 give
     * /rest/issue/1.
     */
    public String get(String url_s) {
        String result = null;
        HttpURLConnection con = null;

        try {
            url = new URL(baseUrl + "/" + url_s);
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "connecting to url \"" + url + "\"");

            // setRequestProperty throws IllegalStateException on a connection that is already
            // connected; that case is only traced and the call goes on.
            try {
                if (useHttps)
                    con = (HttpsURLConnection) url.openConnection();
                else if (url.getProtocol().equalsIgnoreCase("http"))
                    con = (HttpURLConnection) url.openConnection();
                applyTrustSettings(con);

                con.setRequestMethod("GET");
                con.setRequestProperty("Cache-Control", "no-cache");
                con.setRequestProperty("Cache-Control", "no-store");
                con.setRequestProperty("Authorization", authHeader);
                con.setRequestProperty("Connection", "keep-alive");
            } catch (IllegalStateException e) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Already connected\n");
            }

            // send the stored session cookie, or store the ones received
            syncCookies(con);

            // When syncCookies found no stored cookie, it has already sent the request by reading
            // the response headers, and this connect is then ignored.
            con.connect();
            responseCode = con.getResponseCode();
            responseMessage = con.getResponseMessage();
            // Only 200 counts as success for GET.
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Server response: " + responseCode + " (" + responseMessage + ")");
            } else {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Server response: " + responseCode + " (" + responseMessage + ")");
            }
            // A failed response closes the connection and returns null without reading the error
            // body.
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                try {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
                    con.disconnect();
                } catch (Exception ex) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
                }
                result = null;
            } else {
                // The whole body is read into one string before the connection is closed.
                result = CFileUtils.streamToString(con.getInputStream());
                con.disconnect();
            }
        } catch (Throwable e) {
            // Covers failures in URL building, connecting and reading. If con is still null here,
            // disconnect throws, and the inner catch only traces it.
            result = null;
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Exception while communicating with Jira server: " + e);
            try {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
                con.disconnect();
            } catch (Exception ex) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
            }
        }
        return result;
    }

    /**
     * Writes outputString as UTF-8 JSON to baseUrl plus "/" plus url_s. Returns the response body
     * when the status is 200 or 201, and null for any other status or on any exception.
     */
    public String post(String url_s, String outputString) {
        String result = null;
        HttpURLConnection con = null;

        try {
            url = new URL(baseUrl + "/" + url_s);
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "connecting to url \"" + url + "\"");

            try {
                if (useHttps)
                    con = (HttpsURLConnection) url.openConnection();
                else if (url.getProtocol().equalsIgnoreCase("http"))
                    con = (HttpURLConnection) url.openConnection();
                applyTrustSettings(con);

                con.setRequestMethod("POST");
                con.setRequestProperty("Cache-Control", "no-cache");
                con.setRequestProperty("Cache-Control", "no-store");
                con.setRequestProperty("Authorization", authHeader);
                con.setRequestProperty("Connection", "keep-alive");
                con.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                // Needed before getOutputStream can be used for the request body.
                con.setDoOutput(true);

                BufferedWriter out;

                out = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(), "UTF-8"));
                out.write(outputString);
                out.flush();
                out.close();

            } catch (IllegalStateException e) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Already connected\n");
            }

            // send the stored session cookie, or store the ones received
            syncCookies(con);

            con.connect();
            responseCode = con.getResponseCode();
            responseMessage = con.getResponseMessage();
            // POST accepts 201 Created as well as 200.
            if (responseCode != HttpsURLConnection.HTTP_OK && responseCode != HttpsURLConnection.HTTP_CREATED) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Server response: " + responseCode + " (" + responseMessage + ")");
            } else {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Server response: " + responseCode + " (" + responseMessage + ")");
            }
            if (responseCode != HttpsURLConnection.HTTP_OK && responseCode != HttpsURLConnection.HTTP_CREATED) {
                try {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
                    con.disconnect();
                } catch (Exception ex) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
                }
                result = null;
            } else {
                result = CFileUtils.streamToString(con.getInputStream());
                con.disconnect();
            }
        } catch (Throwable e) {
            result = null;
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Exception while communicating with Jira server: " + e);
            try {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
                con.disconnect();
            } catch (Exception ex) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
            }
        }
        return result;
    }

    /**
     * Carries the session between calls, in one direction per call. If the local store holds a
     * cookie, the first one becomes the Cookie header of this request. Otherwise the response
     * headers are read, and each JSESSIONID cookie found in Set-Cookie is saved for later
     * requests.
     */
    private void syncCookies(HttpURLConnection con) {
        boolean mustSend = false;

        // syncing up cookies if any available (i.e., take them from the storage and send to the server)
        try {
            List<HttpCookie> cookies;

            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "local cookie store:" + cookieStore);
            if (cookieStore != null) {
                cookies = cookieStore.getCookies();
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "local cookies list:" + cookies);
                if (cookies != null) {
                    int size = cookies.size();
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies# in the local store:" + size);
                    if (size > 0) {
                        // Only the first stored cookie is sent, even if the store holds several.
                        HttpCookie cookie = cookies.get(0);
                        if (cookie != null) {
                            // HttpCookie.toString gives the name=value form used as the Cookie
                            // header value.
                            String csxStr = cookie.toString();
                            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>> set cookie in the message: " + csxStr);
                            con.setRequestProperty("Cookie", csxStr);
                            mustSend = true;
                        } else
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookie in local store!");
                    } else
                        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie available in local store");
                } else
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookies list!");
            } else
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookie store!");
        } catch (Exception e) {
            // A failure while reading the store is only traced; mustSend stays false, so the code
            // goes on to read cookies from the response.
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Exception while parsing cookies: " + e);
        }

        // end of syncing up cookies if any available (i.e., take them from the storage and send to the server)

        // syncing up cookies if any available (i.e., take them from the server and save to the storage)
        if (!mustSend) {
            // Reading the header fields connects if needed and waits for the response, so on a
            // first request this is where it goes out.
            Map<String, List<String>> headerFields = con.getHeaderFields();

            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "header fields: " + headerFields);
            // The lookup uses the exact header name Set-Cookie.
            List<String> cookiesHeader = headerFields.get("Set-Cookie");
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies header: " + cookiesHeader);
            if (cookieStore != null) {
                if (cookiesHeader != null) {
                    if (cookiesHeader.size() > 0) {
                        for (String cookieHeader : cookiesHeader) {
                            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookie header: " + cookieHeader);
                            if (cookieHeader != null && cookieHeader.length() > 0) {
                                // One Set-Cookie header can parse into several cookies, and each
                                // is checked on its own.
                                List<HttpCookie> cookies = HttpCookie.parse(cookieHeader);
                                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies list:" + cookies);
                                if (cookies != null) {
                                    int size = cookies.size();
                                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies# in the header:" + size);
                                    if (size > 0) {
                                        for (HttpCookie cookie : cookies) {
                                            if (cookie != null) {

                                                // store only JSESSIONID cookie !!!
                                                try {
                                                    // Only cookies whose name=value text starts with
                                                    // JSESSIONID are kept; all others are dropped.
                                                    if (cookie.toString().startsWith("JSESSIONID")) {
                                                        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "<<< saving cookie in the local store " + cookie.toString());
                                                        // Stored without a URI, so the next syncCookies call
                                                        // finds it through getCookies for any request of
                                                        // this client.
                                                        cookieStore.add(null, cookie);
                                                    }
                                                } catch (Exception e) {
                                                    // If storing fails, that cookie is skipped and the
                                                    // loop goes on with the rest.
                                                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "couldn't store cookie!");
                                                }

                                            }

                                        }
                                    } else
                                        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie available in the message");
                                } else
                                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookies list in the message!");
                            } else
                                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null or empty cookie header in the message!");
                        }
                    } else
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie header in the message!");
                } else
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookies header in the message");
            } else
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookie store!");
        }

        // end of syncing up cookies if any available (i.e., take them from the server and save to the storage)
    }

}
