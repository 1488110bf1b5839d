/*
 * Sends authenticated GET and POST requests to a GitLab server and returns the response body as a
 * string, or null when the status is not 2xx or any error occurs. The constructor fixes the base
 * URL, the bearer Authorization header, whether the server is HTTPS and how its certificate is
 * checked; get() and post() then build each URL as base URL plus "/" plus the command. Both
 * methods share one per-instance cookie store: a request sends the first stored cookie, and when
 * none is stored it saves the first cookie of each Set-Cookie header of the response. The status
 * code and message of the last request are kept in fields. The constructor also changes
 * process-wide settings: it clears the default cookie handler and, for HTTPS without accept-any,
 * sets the default HTTPS socket factory.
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
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class GitLabQueryEngine implements ImportTask
  {
    /**
     * Static and so shared by every engine; sslSocketFactory is overwritten by each engine whose
     * server is set to accept any certificate.
     */
    static HostnameVerifier acceptAllHostnameVerifier=new CYesHostnameVerifier();
    static TrustManager acceptAllTrustManager = new CYesTrustManager();
    static SSLSocketFactory sslSocketFactory = null;

    /**
     * Reassigned by every request, so it holds the last URL requested rather than the base URL.
     */
    private URL url;
    /**
     * Never installed as the CookieHandler, so cookies reach the store only through the manual
     * Set-Cookie handling in get() and post().
     */
    private CookieManager cookieManager=null;
    private CookieStore cookieStore=null;
    /**
     * Decided once from the protocol of the base URL; it also stays false when the base URL cannot
     * be parsed.
     */
    public boolean https = false;
    private final String baseUrl;
    /**
     * The token sent on every request, e.g. a token abc gives "Bearer abc".
     */
    private final String authHeader;
    /**
     * Set together with connHostnameVerifier only on the accept-any path; while null,
     * applyTlsSettings leaves connections with the JVM's default TLS settings.
     */
    private SSLSocketFactory connSocketFactory = null;
    private HostnameVerifier connHostnameVerifier = null;

    // retrieve and store these fields after the connection
    private int responseCode;
    private String responseMessage;

    /**
     * theServer selects the server entry whose accept-any-certificate setting is read.
     */
    public GitLabQueryEngine(int theServer, String URL, String userToken)
      {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "instantiate the GitLab engine " + URL + "...");

        baseUrl = URL;
        authHeader = "Bearer " + userToken;

        // initialize the cookie store
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        cookieStore = cookieManager.getCookieStore();
        // Removes any JVM-wide cookie handler so HttpURLConnection neither stores nor sends
        // cookies on its own; this holds for every connection in the process, not just this
        // engine's.
        CookieHandler.setDefault(null);

        // get the target server URL
        try {
               // On a malformed URL the constructor traces and returns early, leaving https false
               // and no TLS settings applied.
               url = new URL(URL);
            }
          catch (Throwable t)
            {
              t.printStackTrace();
              return;
            }

        // is server a http or https server?
        if (url.getProtocol().equalsIgnoreCase("https") == true)
          {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "the GitLab server is an https/SSL server");
            https = true;

            // accept any certificate?
            if (AppSettings.requirementConfigBackup.isAcceptAnyCertificate(theServer) == true)
              {
                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[sql query eng ]  ", "==> accepting ANY certificate");
                TrustManager trustAllCerts[] = new TrustManager[] {acceptAllTrustManager};
                try {
                       // If getInstance or init throws, the empty catch leaves connSocketFactory
                       // null and requests fall back to the JVM default TLS settings.
                       SSLContext sc = SSLContext.getInstance("TLS");
                       sc.init(null, trustAllCerts, null);
                       sslSocketFactory = sc.getSocketFactory();
                       connSocketFactory = sslSocketFactory;
                       connHostnameVerifier = acceptAllHostnameVerifier;
                    }
                  catch (Exception e) { }
              }
            else
              {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", " ==> accepting only certificate matching a certificate from the local/private keystore");
                // Applies to every HttpsURLConnection created afterwards in the JVM, not only
                // those of this engine.
                HttpsURLConnection.setDefaultSSLSocketFactory(AppSettings.sslFactory);
              }
          }
        else
          {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "the GitLab server is an http server");
            https = false;
          }

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "base url = " + baseUrl);
      }

    /**
     * Acts only for HTTPS connections and only when the accept-any factory was built; it must run
     * before the connection is made because the socket factory is used when connecting.
     */
    private void applyTlsSettings(HttpURLConnection con)
      {
        if (connSocketFactory != null && con instanceof HttpsURLConnection)
          {
            ((HttpsURLConnection) con).setSSLSocketFactory(connSocketFactory);
            ((HttpsURLConnection) con).setHostnameVerifier(connHostnameVerifier);
          }
      }

    public String get(String command)
      {
        HttpURLConnection con = null;
        String response = null;
        try
          {
            /* Now it's time to establish the connection */
            url = new URL(baseUrl + "/" + command);
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "connecting to url \"" + url + "\"");
            try
              {
                // The https flag from the constructor chooses the cast.
                if (https == true)
                  con = (HttpsURLConnection)url.openConnection();
                else
                  con = (HttpURLConnection)url.openConnection();
                // Called before any header is set so the TLS settings are in place before the
                // connection opens.
                applyTlsSettings(con);
                con.setRequestMethod("GET");
                con.setRequestProperty("Cache-Control", "no-cache");    
                con.setRequestProperty("Cache-Control", "no-store");    
                con.setRequestProperty("Authorization", authHeader);

                con.setRequestProperty("Connection", "keep-alive");
                con.setRequestProperty("Content-Type", "application/json");
              }
            catch (IllegalStateException e)
              {
                // setRequestProperty throws IllegalStateException once the connection is open; the
                // error is traced and the request goes on with the headers set so far.
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Already connected\n");
              }

            /* send a stored cookie, or store the cookies sent by the server */
            boolean handled =false;
            List<String>sCookie = null;
            try
              {
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "local cookie store:" + cookieStore);
                // Only the first stored cookie is sent, in HttpCookie's string form (name=value
                // for a plain cookie); sending it sets handled, which skips the Set-Cookie
                // handling below.
                if (cookieStore != null)
                  {
                    List<HttpCookie>cookies = cookieStore.getCookies();
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "local cookies list:" + cookies);
                    if (cookies != null)
                      {
                        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies# in the local store:" + cookies.size());
                        if (cookies.size() > 0)
                          {
                            HttpCookie theCookie = cookies.get(0);
                            if (theCookie != null)
                              {
                                String sCookie2 = theCookie.toString();
                                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>> set cookie in the message: " + sCookie2);
                                con.setRequestProperty("Cookie", sCookie2);
                                handled = true;
                              }
                            else
                              CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookie in local store!");
                          }
                        else
                          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie available in local store");
                      }
                    else
                      CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookies list!");
                  }
                else
                  CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookie store!");
              }
            catch (Exception e) { CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Exception while parsing cookies: " + e); }

            // No stored cookie was sent: read the response's Set-Cookie headers. getHeaderFields
            // sends the request and reads the response headers, so the request is made here and
            // the connect() below adds nothing on this path.
            if (handled == false)
              {
              // set (potentially) cookies
              Map<String, List<String>>map = con.getHeaderFields();

              CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "header fields: " + map);
              // retrieve current cookies in the message header.
              sCookie = map.get("Set-Cookie");
              CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies header: " + sCookie);
              if (cookieStore != null)
                {
                  if (sCookie != null)
                    {
                      // Only the first cookie parsed from each header value is kept, and it is
                      // stored under the base URL's URI so getCookies returns it for the next
                      // request.
                      if (sCookie.size() > 0)
                      for (String theCookie : sCookie)
                        {
                          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookie header: " + theCookie);
                          if (theCookie != null && theCookie.length() > 0)
                            {
                              List<HttpCookie>cookies = HttpCookie.parse(theCookie);
                              CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies list:" + cookies);
                              if (cookies != null)
                                {
                                  CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies# in the header:" + cookies.size());
                                  if (cookies.size() > 0)
                                    {
                                      HttpCookie theCookie2 = cookies.get(0);
                                      if (theCookie2 != null)
                                        {
                                          // A base URL that is not a valid URI throws
                                          // URISyntaxException, which ends in the outer catch and
                                          // makes get() return null.
                                          URI u = new URI(baseUrl);
                                          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "<<< saving cookie in the local store " + theCookie2.toString());
                                          cookieStore.add(u, theCookie2);
                                        }
                                      else
                                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookie in the message!");
                                    }
                                  else
                                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie available in the message");
                                }
                              else
                                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookies list in the message!");
                            }
                          else
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null or empty cookie header in the message!");
                        }
                      else
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie header in the message!");
                    }
                  else
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookies header in the message");
                }
              else
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookie store!");
            }

            // Opens the connection if no earlier step has; otherwise it has no effect.
            con.connect();
            // Code and message are stored before the status check so they reflect this request
            // even when it fails.
            responseCode = con.getResponseCode();
            responseMessage = con.getResponseMessage();
            if (responseCode >= 200 && responseCode <= 299) 
              CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Server response: " + responseCode + " (" + responseMessage + ")");
            else
              CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Server response: " + responseCode + " (" + responseMessage + ")");
            // A non-2xx status, e.g. 404, disconnects and returns null without reading the error
            // body; any 2xx, e.g. 204, goes on to read the body.
            if (responseCode < 200 || responseCode > 299)
              {
                try
                  {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
                    con.disconnect();
                  }
                catch (Exception odbcexc2) { CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect..."); }
                return null;
              }
            // The body is read only after the status check, so callers never get the text of an
            // error reply.
            String result = CFileUtils.streamToString(con.getInputStream());
            con.disconnect();
            response = result;
          }
        catch (Throwable t)
          {
            // Also reached when the URL cannot be built, so con may still be null; the
            // NullPointerException from disconnect is caught and traced, and response stays null.
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Exception while communicating with GitLab server: " + t);
            try
              {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
                con.disconnect();
              }
            catch (Exception odbcexc2) { CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect..."); }
          }

        return response;
      }

  /**
   * Sends data as the UTF-8 request body with a JSON content type, then applies the same cookie,
   * status and error handling as get(), returning the 2xx body or null.
   */
  public String post(String command, String data)
   {
    HttpURLConnection con = null;
    String response = null;

    try
      {
        url = new URL(baseUrl + "/" + command);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "connecting to url \"" + url + "\"");
        try
          {
            // When https is false, only an http URL gets a connection; for any other protocol con
            // stays null and the next call on it throws NullPointerException, which the outer
            // catch turns into a null result.
            if (https == true)
              con = (HttpsURLConnection)url.openConnection();
            else
              if (url.getProtocol().equalsIgnoreCase("http") == true)
                con = (HttpURLConnection)url.openConnection();
            applyTlsSettings(con);
            con.setRequestMethod("POST");
            con.setRequestProperty("Cache-Control", "no-cache");    
            con.setRequestProperty("Cache-Control", "no-store");    
            con.setRequestProperty("Authorization", authHeader);

            con.setRequestProperty("Connection", "keep-alive");
            con.setRequestProperty("Content-Type", "application/json");
            // Must be set before getOutputStream, which throws otherwise.
            con.setDoOutput(true);
            // Writing the body opens the connection; close() ends the request body before the
            // reply is read.
            BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(), "UTF-8"));
            wr.write(data);
            wr.flush();
            wr.close();
          }
        catch (IllegalStateException e)
          {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Already connected\n");
          }

        /* send a stored cookie, or store the cookies sent by the server */
        boolean handled = false;
        List<String>sCookie = null;
        try
          {
            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "local cookie store:" + cookieStore);
            if (cookieStore != null)
              {
                List<HttpCookie>cookies = cookieStore.getCookies();
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "local cookies list:" + cookies);
                if (cookies != null)
                  {
                    CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies# in the local store:" + cookies.size());
                    if (cookies.size() > 0)
                      {
                        HttpCookie theCookie = cookies.get(0);
                        if (theCookie != null)
                          {
                            String sCookie2 = theCookie.toString();
                            CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>> set cookie in the message: " + sCookie2);
                            con.setRequestProperty("Cookie", sCookie2);
                            handled = true;
                          }
                        else
                          CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookie in local store!");
                      }
                    else
                      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie available in local store");
                  }
                else
                  CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookies list!");
              }
            else
              CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookie store!");
          }
        catch (Exception e) { CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Exception while parsing cookies: " + e); }
        // Same Set-Cookie handling as in get(): the first cookie of each header is stored under
        // the base URL's URI when no stored cookie was sent.
        if (handled == false)
          {
          // set (potentially) cookies
          Map<String, List<String>>map = con.getHeaderFields();

          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "header fields: " + map);
          // retrieve current cookies in the message header.
          sCookie = map.get("Set-Cookie");
          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies header: " + sCookie);
          if (cookieStore != null)
            {
              if (sCookie != null)
                {
                  if (sCookie.size() > 0)
                  for (String theCookie : sCookie)
                    {
                      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookie header: " + theCookie);
                      if (theCookie != null && theCookie.length() > 0)
                        {
                          List<HttpCookie>cookies = HttpCookie.parse(theCookie);
                          CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies list:" + cookies);
                          if (cookies != null)
                            {
                              CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies# in the header:" + cookies.size());
                              if (cookies.size() > 0)
                                {
                                  HttpCookie theCookie2 = cookies.get(0);
                                  if (theCookie2 != null)
                                    {
                                      URI u = new URI(baseUrl);
                                      CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "<<< saving cookie in the local store " + theCookie2.toString());
                                      cookieStore.add(u, theCookie2);
                                    }
                                  else
                                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookie in the message!");
                                }
                              else
                                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie available in the message");
                            }
                          else
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookies list in the message!");
                        }
                      else
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null or empty cookie header in the message!");
                    }
                  else
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie header in the message!");
                }
              else
                CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookies header in the message");
            }
          else
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookie store!");            
        }

        // Opens the connection if it is not already open; otherwise it has no effect.
        con.connect();
        responseCode = con.getResponseCode();
        responseMessage = con.getResponseMessage();
        if (responseCode >= 200 && responseCode <= 299)
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Server response: " + responseCode + " (" + responseMessage + ")");
        else
          CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Server response: " + responseCode + " (" + responseMessage + ")");
        // Any status outside 200..299 disconnects and returns null, as in get().
        if (responseCode < 200 || responseCode > 299)
          {
            try
              {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
                con.disconnect();
              }
            catch (Exception odbcexc2) { CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect..."); }
            return null;
          }
        // The reply body is read only for a 2xx status.
        String result = CFileUtils.streamToString(con.getInputStream());
        con.disconnect();
        response = result;
      }
    catch (Throwable t)
      {
        // Any Throwable, including a null connection or a failed body write, ends here; response
        // stays null and a failed disconnect is only traced.
        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Exception while communicating with Gitlab server: " + t);
        try
          {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
            con.disconnect();
          }
        catch (Exception odbcexc2) { CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect..."); }
      }

    return response;
  }
}
