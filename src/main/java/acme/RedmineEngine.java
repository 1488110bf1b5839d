/*
 * Fetches resources from a Redmine server over HTTP or HTTPS, using Basic authentication and one
 * session cookie. The constructor builds the Authorization header, creates a private cookie store
 * and clears the JVM-wide default CookieHandler. It also parses the base URL and picks the TLS
 * setup from the certificate mode. sendGet then requests the base URL plus "/" plus the given
 * path, sends the first stored cookie if there is one, and returns the body as a string for status
 * 200, or null in any other case. The url, responseCode and responseMessage fields are overwritten
 * by every call.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.ws.commons.util.Base64;

public class RedmineEngine implements ImportTask {
    /**
     * The policy is set to ACCEPT_ALL, but the default handler is cleared, so cookies reach the
     * store only through the explicit add calls in sendGet.
     */
    private CookieManager cookieManager = null;
    private CookieStore cookieStore = null;
    private final String baseUrl;
    private final String username;
    private final String password;
    /**
     * The Authorization value, built once: "Basic " plus the Base64 of "username:password". For
     * example, user "a" with password "b" gives "a:b", then "Basic YTpi". It is sent on every
     * request.
     */
    private final String encodedAuth;
    /**
     * Holds the base URL after construction; each sendGet replaces it with that request's full
     * URL.
     */
    private URL url;
    /**
     * Non-null only for an HTTPS base URL in accept-any mode when the TLS context was set up;
     * sendGet then uses it on each connection.
     */
    private SSLSocketFactory anyCertificateSocketFactory = null;
    /**
     * Decided once from the base URL scheme; sendGet uses it to choose the HTTPS path for every
     * request.
     */
    public boolean useHttps = false;
    /**
     * Status and message of the most recent response; they stay unchanged when a request fails
     * before a response arrives.
     */
    private int responseCode;
    private String responseMessage;

    /**
     * Static, so shared by all instances; socketFactory is assigned again by each instance built
     * in accept-any mode.
     */
    static HostnameVerifier hostnameVerifier = null;
    static TrustManager trustManager = null;
    static SSLSocketFactory socketFactory = null;

    // -------------------------------------------------------------------------
    static {
        // Runs once when the class is loaded; every instance uses the same verifier and trust
        // manager.
        hostnameVerifier = new CYesHostnameVerifier();
        trustManager = new CYesTrustManager();
    }

    // -------------------------------------------------------------------------
    /**
     * Constructs the Redmine agent/engine.
     * 
     * @param certificateMode  decides whether any certificate is accepted
     * @param baseUrl  the Redmine base URL
     * @param username  the default username
     * @param password  the default password
     */
    public RedmineEngine(int certificateMode, String baseUrl, String username, String password) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "instantiate the Redmine engine "+baseUrl+"...");
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;

        // encode credentials
        StringBuilder buff = new StringBuilder();
        buff.append(username).append(":").append(password);
        // getBytes uses the platform default charset. CR and LF characters are stripped from the
        // encoded text so the header value stays on one line.
        encodedAuth = new StringBuilder().append("Basic ").append(new String(Base64.encode(buff.toString().getBytes()))).toString().replaceAll("\n", "").replaceAll("\r", "");
        // The trace masks the encoded value instead of printing the credentials.
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "encodedAuth = ****");

        // CookieHandler.setDefault(null) below affects every HttpURLConnection in the JVM, not
        // just this engine.
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        cookieStore = cookieManager.getCookieStore();
        // disable the default cookie handling of HttpURLConnection
        CookieHandler.setDefault(null);

        // If the base URL is malformed, the constructor returns here: url stays null, useHttps
        // stays false and no TLS setup is done.
        try {
            url = new URL(baseUrl);
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
        
        // The scheme is compared case-insensitively, so "HTTPS" also counts as secure.
        if (url.getProtocol().equalsIgnoreCase("https")) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "the Redmine server is an https/SSL server");
            useHttps = true;

            // The configuration decides, for the given certificate mode, whether the accept-any
            // setup or the shared keystore factory is used.
            if (AppSettings.bugTrackingConfigBackup.isAcceptAnyCertificate(certificateMode)) {
                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[sql query eng ]  ", "==> accepting ANY certificate");
                TrustManager[] trustAllCerts = new TrustManager[] {trustManager};
                SSLContext sc;
                // A TLS context with no key managers, the static trust manager and the default
                // random source. If anything throws, anyCertificateSocketFactory stays null and
                // connections use the default SSL settings.
                try {
                    sc = SSLContext.getInstance("TLS");
                    sc.init(null, trustAllCerts, null);
                    socketFactory = sc.getSocketFactory();
                    anyCertificateSocketFactory = socketFactory;
                } catch (Exception e) {
                }
            }
            else {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", " ==> accepting only certificate matching a certificate from the local/private keystore");
                // This sets the default for every HttpsURLConnection created afterwards in the
                // JVM, not only this engine's.
                HttpsURLConnection.setDefaultSSLSocketFactory(AppSettings.sslFactory);
            }
        }
        else {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "the Redmine server is an http server");
            useHttps = false;
        }

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "base url = "+baseUrl);
        // Only the username is logged; the password never goes into the traces.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "username = "+username);
    }

    // -------------------------------------------------------------------------
    public String sendGet(String uri) {
        // Stays null until a connection is opened; the error handler at the end has to cope with
        // that.
        HttpURLConnection connection = null;
        try {
            // The path is joined with one slash; for example, a base ending in "/redmine" with uri
            // "issues.xml" gives ".../redmine/issues.xml".
            url = new URL(baseUrl+"/"+uri);
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "connecting to url \""+url+"\"");
            
            try {
                // useHttps comes from the base URL, not the request URL. The accept-any factory
                // and verifier are set per connection, only when that mode was set up.
                if (useHttps) {
                    HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
                    if (anyCertificateSocketFactory != null) {
                        httpsConnection.setSSLSocketFactory(anyCertificateSocketFactory);
                        httpsConnection.setHostnameVerifier(hostnameVerifier);
                    }
                    connection = httpsConnection;
                }
                else if (url.getProtocol().equalsIgnoreCase("http"))
                    connection = (HttpURLConnection) url.openConnection();
                // If the URL is neither HTTPS-flagged nor http, connection is still null here; the
                // calls throw, and the outer handler returns null.
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Cache-Control", "no-cache");
                connection.setRequestProperty("Cache-Control", "no-store");
                connection.setRequestProperty("Authorization", encodedAuth);
                connection.setRequestProperty("Connection", "keep-alive");
            } catch (IllegalStateException e) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Already connected\n");
            }
            
            // put the first stored cookie, if any, in the request
            boolean isCookieInTheRequest = false;
            List cookies = null;
            try {
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "local cookie store:"+cookieStore);
                if (cookieStore != null) {
                    cookies = cookieStore.getCookies();
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "local cookies list:"+cookies);
                    if (cookies != null) {
                        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies# in the local store:"+cookies.size());
                        if (cookies.size() > 0) {
                            // Only the first stored cookie is sent; HttpCookie.toString gives the
                            // header form, such as name=value for a version-0 cookie.
                            HttpCookie hc = (HttpCookie) cookies.get(0);
                            if (hc != null) {
                                String cookieValue = hc.toString();
                                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>> set cookie in the message: "+cookieValue);
                                connection.setRequestProperty("Cookie", cookieValue);
                                isCookieInTheRequest = true;
                            }
                            else {
                                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookie in local store!");
                            }
                        }
                        else {
                            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie available in local store");
                        }
                    }
                    else {
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookies list!");
                    }
                }
                else {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookie store!");
                }
            } catch (Exception e) {
                // A failure while reading the store is traced, and the request goes on without a
                // cookie unless one was already set.
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Exception while parsing cookies: "+e);
            }

            // no cookie sent: store the cookies set by the response for the next requests
            if (!isCookieInTheRequest) {
                // getHeaderFields sends the request and reads the response headers here. Once a
                // cookie is stored and sent, later Set-Cookie headers are no longer read.
                Map<String, List<String>> headerFieldsMap = connection.getHeaderFields();
                
                // check cookie from the response
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "header fields: "+headerFieldsMap);
                List<String> setCookieHeader = headerFieldsMap.get("Set-Cookie");
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies header: "+setCookieHeader);
                if (cookieStore != null) {
                    if (setCookieHeader != null) {
                        if (setCookieHeader.size() > 0) {
                            Iterator<String> it = setCookieHeader.iterator();
                            while (it.hasNext()) {
                                String cookieStr = it.next();
                                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookie header: "+cookieStr);
                                if (cookieStr != null && cookieStr.length() > 0) {
                                    // HttpCookie.parse throws on a malformed header, which ends
                                    // the whole call in the outer handler with null; when it
                                    // returns several cookies, only the first is kept.
                                    List<HttpCookie> cookies2 = HttpCookie.parse(cookieStr);
                                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies list:"+cookies2);
                                    if (cookies2 != null) {
                                        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies# in the header:"+cookies2.size());
                                        if (cookies2.size() > 0) {
                                            HttpCookie hc = cookies2.get(0);
                                            if (hc != null) {
                                                // Cookies are filed under the base URL rather than
                                                // the request URL; getCookies above returns every
                                                // stored cookie either way.
                                                URI uri2 = new URI(baseUrl);
                                                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "<<< saving cookie in the local store "+hc.toString());
                                                cookieStore.add(uri2, hc);
                                            }
                                            else {
                                                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null cookie in the message!");
                                            }
                                        }
                                        else {
                                            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie available in the message");
                                        }
                                    }
                                    else {
                                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookies list in the message!");
                                    }
                                }
                                else {
                                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null or empty cookie header in the message!");
                                }
                            }
                        }
                        else {
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie header in the message!");
                        }
                    }
                    else {
                        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookies header in the message");
                    }
                }
                else {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookie store!");
                }
            }

            // If getHeaderFields already sent the request, this call does nothing more; otherwise
            // the request is sent here.
            connection.connect();
            responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();
            if (responseCode != 200)
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Server response: "+responseCode+" ("+responseMessage+")");
            else
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Server response: "+responseCode+" ("+responseMessage+")");
            // Any status other than 200, including other 2xx codes, gives null after the
            // connection is closed.
            if (responseCode != 200) {
                try {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
                    connection.disconnect();
                }
                catch (Exception e2) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
                }
                return null;
            }

            // The whole body is read into one string before disconnecting; callers get null rather
            // than an exception on any failure.
            String reportXmlFileData = CFileUtils.streamToString(connection.getInputStream());
            connection.disconnect();
            return reportXmlFileData;
        }
        catch (Throwable th) {
            // Catches Throwable, so errors also end in null; a null connection makes disconnect
            // throw, and that is caught and traced.
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Exception while communicating with Redmine server: "+th);
            try {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
                connection.disconnect();
            }
            catch (Exception e2) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
            }
            return null;
        }
    }

}
