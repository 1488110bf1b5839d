/*
 * Wraps GET access to a remote server behind one base URL. The constructor builds a Basic
 * Authorization header from the credentials once, sets up a cookie store owned by this instance
 * and clears the JVM-wide default cookie handler. It also uses the URL scheme to decide how TLS
 * connections are configured. fetch(path) appends the path to the base URL, sends the GET with the
 * auth header and at most one stored cookie, and records the response code and message. It returns
 * the body as a string, or null on a non-200 status or any error. Each fetch overwrites the url,
 * responseCode and responseMessage fields, so calls on one instance share them.
 */
package acme;

import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.network.CYesHostnameVerifier;
import com.zenrano.xcommon.utils.network.CYesTrustManager;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.ws.commons.util.Base64;

/**
 * implements VersionOne access via its API
 */
public class VersionOneEngine3 implements ImportTask{

    /**
     * constructor
     * @param baseUrl base url for the calls
     * @param username user name for the engine
     * @param password password for the engine
     */
    public VersionOneEngine3(int requested, String baseUrl, String username, String password) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "instantiate the VersionOne engine " + baseUrl + "...");
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
        String userpass = username + ":" + password;
        // The credentials are joined as "user:password", turned into bytes in the platform default
        // charset and Base64-encoded. The replaceAll calls strip any line breaks the encoder adds,
        // so the header stays on one line; for example "u:p" gives "Basic dTpw". This header is
        // reused unchanged by every fetch.
        this.authHeader = "Basic " + new String(Base64.encode(userpass.getBytes())).replaceAll("\n", "").replaceAll("\r", "");
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "encodedAuth = ****");

        // instantiate cookie manager
        cookieManager = new CookieManager();
        // ACCEPT_ALL stores any cookie offered to the manager, but the store is filled only by
        // fetch's own handling of Set-Cookie headers.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        cookieStore = cookieManager.getCookieStore();
        // no default cookie handler: cookies are handled by hand
        CookieHandler.setDefault(null);

        // If the base URL is malformed, the stack trace is printed and the constructor returns
        // early, leaving useHttps false and no TLS setup. fetch then fails to build its own URL
        // from the same string and returns null.
        try {
            url = new URL(baseUrl);
        } catch (Throwable t) {
            t.printStackTrace();
            return;
        }

        // The scheme test ignores case and alone decides useHttps.
        if (url.getProtocol().equalsIgnoreCase("https")) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "the VersionOne server is an https/SSL server");
            useHttps = true;
            // Whether this mode is chosen depends on the requirement configuration entry for the
            // requested value given to the constructor.
            if (AppContext.requirementConfigBackup.isAcceptAnyCertificate(requested)) {
                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[sql query eng ]  ", "==> accepting ANY certificate");
                // A TLS context is built with the static trust manager. Its factory goes into the
                // static socketFactory, shared by all instances, and into this instance's
                // connectionSocketFactory, which fetch applies. If getInstance or init throws,
                // connectionSocketFactory stays null and fetch uses the connection's default
                // factory.
                TrustManager[] trustAllCerts = new TrustManager[]{trustManager};
                try {
                    SSLContext sc = SSLContext.getInstance("TLS");
                    sc.init(null, trustAllCerts, null);
                    socketFactory = sc.getSocketFactory();
                    connectionSocketFactory = socketFactory;
                } catch (Exception e) {
                }
            } else {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", " ==> accepting only certificate matching a certificate from the local/private keystore");
                // This sets the default factory for every HttpsURLConnection in the JVM, not just
                // this engine's. connectionSocketFactory stays null, so fetch relies on that
                // default.
                HttpsURLConnection.setDefaultSSLSocketFactory(AppSettings.sslFactory);
            }

        } else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "the VersionOne server is an http server");
            useHttps = false;
        }

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "base url = " + baseUrl);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "username = " + username);
    }

    /**
     * fetch(String) : fetches a resource from the VersionOne server (synchronous)
     *
     * @param path : the resource.
     * @return the resource or null in case of failure
     */
    public String fetch(String path) {
        String response = null;
        HttpURLConnection con = null;
        try {
            url = new URL(baseUrl + "/" + path);
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "connecting to url \"" + url + "\"");

            try {
                // The cast holds because useHttps is set only when the base URL's scheme is https,
                // and the full URL shares that scheme.
                if (useHttps) {
                    con = (HttpsURLConnection) url.openConnection();
                    // The per-connection factory and the static hostname verifier are applied only
                    // when the constructor's certificate branch built that factory.
                    if (connectionSocketFactory != null) {
                        ((HttpsURLConnection) con).setSSLSocketFactory(connectionSocketFactory);
                        ((HttpsURLConnection) con).setHostnameVerifier(hostnameVerifier);
                    }
                } else {
                    con = (HttpURLConnection) url.openConnection();
                }
                con.setRequestMethod("GET");
                con.setRequestProperty("Cache-Control", "no-cache");
                con.setRequestProperty("Cache-Control", "no-store");
                con.setRequestProperty("Authorization", authHeader);
                con.setRequestProperty("Connection", "keep-alive");
            } catch (IllegalStateException ise) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ",  "Already connected\n");
            }

            // manage cookies
            boolean cookieAdded = false;
            HttpCookie cookie = null;
            // Only the first stored cookie is sent, in its HttpCookie.toString form. Any exception
            // here is traced and the request continues without a cookie.
            try {
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "local cookie store:" + cookieStore);
                if (cookieStore != null) {
                    List<HttpCookie> cookies = cookieStore.getCookies();
                    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "local cookies list:" + cookies);
                    if (cookies != null) {
                        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "cookies# in the local store:" + cookies.size());
                        if (cookies.size() > 0) {
                            cookie = cookies.get(0);
                            if (cookie != null) {
                                // send the first stored cookie with the request
                                String s = cookie.toString();
                                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", ">>> set cookie in the message: " + s);
                                con.setRequestProperty("Cookie", s);
                                cookieAdded = true;
                            } else {
                                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookie in local store!");
                            }
                        } else {
                            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie available in local store");
                        }
                    } else {
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookies list!");
                    }
                } else {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookie store!");
                }
            } catch (Exception e) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "Exception while parsing cookies: " + e);
            }

            // store the first cookie of each Set-Cookie header of the server's response
            if (! cookieAdded) {
                // getHeaderFields needs the response, so this call sends the request already.
                // Cookies saved from it are sent on the next fetch, not this one. Once the store
                // holds a cookie, later fetches send it and skip this whole block.
                Map<String, List<String>> headerFields = con.getHeaderFields();
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "header fields: " + headerFields);
                List<String> cookiesHeader = headerFields.get("Set-Cookie");
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "cookies header: " + cookiesHeader);
                if (cookieStore != null) {
                    if (cookiesHeader != null) {
                        if (cookiesHeader.size() > 0) {
                            for (String cookieHeader : cookiesHeader) {
                                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "cookie header: " + cookieHeader);
                                if (cookieHeader != null && cookieHeader.length() > 0) {
                                    // One header may parse into several cookies, but only the
                                    // first is kept. It is stored under the base URL's URI. If new
                                    // URI rejects that string, the outer catch makes fetch return
                                    // null.
                                    List<HttpCookie> cookies = HttpCookie.parse(cookieHeader);
                                    CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "cookies list:" + cookies);
                                    if (cookies != null) {
                                        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "cookies# in the header:" + cookies.size());
                                        if (cookies.size() > 0) {
                                            cookie = cookies.get(0);

                                            if (cookie != null) {
                                                URI uri = new URI(baseUrl);
                                                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "<<< saving cookie in the local store " + cookie.toString());
                                                cookieStore.add(uri, cookie);
                                            } else {
                                                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookie in the message!");
                                            }
                                        } else {
                                            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie available in the message");
                                        }
                                    } else {
                                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookies list in the message!");
                                    }
                                } else {
                                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null or empty cookie header in the message!");
                                }
                            }
                        } else {
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie header in the message!");
                        }
                    } else {
                        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookies header in the message");
                    }
                } else {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookie store!");
                }
            }

            // If getHeaderFields above already opened the connection, this call is ignored by
            // HttpURLConnection.
            con.connect();
            responseCode = con.getResponseCode();
            responseMessage = con.getResponseMessage();
            if (responseCode != 200) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "Server response: " + responseCode + " (" + responseMessage + ")");
            } else {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "Server response: " + responseCode + " (" + responseMessage + ")");
            }
            // Any status other than 200, including other 2xx codes such as 201, makes fetch return
            // null after disconnecting.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                try {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
                    con.disconnect();
                } catch (Exception disconnectException) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
                }
                return null;
            }

            // CFileUtils.streamToString reads the body into the string that is returned.
            response = CFileUtils.streamToString(con.getInputStream());
            con.disconnect();
        } catch (Throwable t) {
            // Every Throwable ends here. response stays null unless the failure came after the
            // body was read, such as in the disconnect call at the end of the try.
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "Exception while communicating with VersionOne server: " + t);
            try {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
                con.disconnect();
            } catch (Exception disconnectException) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
            }
        }

        return response;
    }


    /**
     * hostname verifier thing
     */
    static HostnameVerifier hostnameVerifier = null;

    static {
        // This verifier is shared by all instances and is set on a connection only when
        // connectionSocketFactory is non-null.
        hostnameVerifier = new CYesHostnameVerifier();
    }

    /**
     * trust manager
     */
    static TrustManager trustManager = null;

    static {
        // This shared trust manager is the only one placed into the TLS context built in the
        // constructor.
        trustManager = new CYesTrustManager();
    }

    // socket factory used when any certificate is accepted
    static SSLSocketFactory socketFactory = null;

    // socket factory applied to this engine's connections when any certificate is accepted
    private SSLSocketFactory connectionSocketFactory = null;

    /**
     * cookie manager & store
     */
    private CookieManager cookieManager = null;
    /**
     * Each instance has its own store, so engines never share cookies.
     */
    private CookieStore   cookieStore   = null;

    /**
     * pre-set authentication credentials
     */
    private final String baseUrl;
    private final String username;
    private final String password;
    /**
     * Built once in the constructor from username and password.
     */
    private final String authHeader;
    private URL url;

    /**
     * useHttps toggle to differentiate http and https
     */
    public boolean useHttps = false;

    /**
     * responseCode/Message:
     */
    private int responseCode;
    /**
     * Together with responseCode, holds the status of the most recent fetch that reached the
     * server.
     */
    private String responseMessage;


}
