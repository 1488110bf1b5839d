/*
 * Fetches resources from a Redmine server over HTTP or HTTPS with basic authentication, and keeps
 * session cookies between requests. The constructor builds the Authorization header once and
 * creates a private cookie store. It also chooses how TLS certificates are checked from the base
 * URL's scheme and the configured policy: either through a per-instance flag with a shared socket
 * factory, or by replacing the JVM-wide default HTTPS socket factory. fetchResource joins a
 * relative path onto the base URL and issues a GET. It returns the body only on status 200; every
 * other outcome, including exceptions, gives null.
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

public class RedmineClient
  implements ImportTask
{
  /**
   * Static, so every instance shares these. They are attached to a connection only when that
   * instance's acceptAnyCertificate flag is set.
   */
  static HostnameVerifier hostnameVerifier = null;
  static TrustManager trustManager = null;
    /**
     * Overwritten by each instance that takes the accept-any path. Left null if SSL context setup
     * never succeeds.
     */
    static SSLSocketFactory socketFactory = null;

    /**
     * One manager and store per instance, so cookies saved by one client are never sent by
     * another.
     */
    private CookieManager cookieManager = null;
    private CookieStore cookieStore = null;
    private final String baseUrl;
  private final String username;
  private final String password;
  /**
   * Computed once in the constructor and sent unchanged with every request from this instance.
   */
  private final String encodedAuth;

  /**
   * Set from the base URL at construction, then replaced on every fetchResource call by the full
   * request URL.
   */
  private URL url;
  public boolean useHttps = false;
  /**
   * True only when the accept-any policy applies and the SSL context was initialised without
   * error.
   */
  private boolean acceptAnyCertificate = false;
  
  /**
   * Hold the status of the latest request, including non-200 ones that make fetchResource return
   * null.
   */
  private int responseCode;
  private String responseMessage;
  
  static
  {
    hostnameVerifier = new CYesHostnameVerifier();
    trustManager = new CYesTrustManager();
  }
  
  public RedmineClient(int bugTrackingPolicyDialogMode, String baseUrl, String username, String password)
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "instantiate the Redmine engine " + baseUrl + "...");
    this.baseUrl = baseUrl;
    this.username = username;
    this.password = password;

        String userPasswordEncoded = this.username + ":" + this.password;
        // For example, user "a" and password "b" give "a:b", which becomes "Basic YTpi". Line
        // breaks are removed because a header value must be a single line. getBytes uses the
        // platform default charset.
        this.encodedAuth = ("Basic " + new String(Base64.encode(userPasswordEncoded.getBytes()))).replaceAll("\n", "").replaceAll("\r", "");
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "encodedAuth = ********");
        this.cookieManager = new CookieManager();
        this.cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        this.cookieStore = this.cookieManager.getCookieStore();
        // Clears the JVM-wide cookie handler so HttpURLConnection does not manage cookies itself.
        // Cookies are handled only through this instance's store in fetchResource.
        CookieHandler.setDefault(null);

    try
    {
      this.url = new URL(baseUrl);
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      
      // Returns with url null and useHttps false; the certificate setup below is skipped.
      return;
    }
    if (this.url.getProtocol().equalsIgnoreCase("https"))
    {
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "the Redmine server is an https/SSL server");
      this.useHttps = true;
      if (AppSettings.bugTrackingConfigBackup.isAcceptAnyCertificate(bugTrackingPolicyDialogMode))
      {
        CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[sql query eng ]  ", "==> accepting ANY certificate");
        // If getInstance or init throws, the exception is swallowed and acceptAnyCertificate stays
        // false. Connections then use whatever default socket factory is in effect.
        TrustManager[] certs = { trustManager };
        
        try
        {
          SSLContext ctx = SSLContext.getInstance("TLS");
          ctx.init(null, certs, null);
          socketFactory = ctx.getSocketFactory();
          
          this.acceptAnyCertificate = true;
        }
        catch (Exception e) {}
      }
      else
      {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", " ==> accepting only certificate matching a certificate from the local/private keystore");
        // Changes the default for every HttpsURLConnection created afterwards in the JVM, not only
        // those made by this client.
        HttpsURLConnection.setDefaultSSLSocketFactory(AppContext.sslFactory);
      }
    }
    else
    {
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "the Redmine server is an http server");
      this.useHttps = false;
    }
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "base url = " + baseUrl);
    CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "username = " + username);
  }
  
  public String fetchResource(String relativePath)
  {
    HttpURLConnection connection = null;
    
    try
    {
      // The path is appended after a single slash. For a base "X" and path "issues.json", the
      // request goes to "X/issues.json".
      this.url = new URL(this.baseUrl + "/" + relativePath);
      
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "connecting to url \"" + this.url + "\"");
      try
      {
        if (this.useHttps)
        {
          connection = (HttpsURLConnection)this.url.openConnection();
        }
        else if (this.url.getProtocol().equalsIgnoreCase("http"))
        {
          connection = (HttpURLConnection)this.url.openConnection();
        }
        // Overrides the certificate and hostname checks for this connection only, leaving other
        // HTTPS connections unaffected.
        if (this.acceptAnyCertificate && connection instanceof HttpsURLConnection)
        {
          ((HttpsURLConnection)connection).setSSLSocketFactory(socketFactory);
          ((HttpsURLConnection)connection).setHostnameVerifier(hostnameVerifier);
        }
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Cache-Control", "no-cache");
        connection.setRequestProperty("Cache-Control", "no-store");
        connection.setRequestProperty("Authorization", this.encodedAuth);
        connection.setRequestProperty("Connection", "keep-alive");
      }
      catch (IllegalStateException e)
      {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Already connected\n");
      }
      boolean isCookieSet = false;
            try {
                CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "local cookie store:" + this.cookieStore);
                    if(cookieStore != null) {
                        List<HttpCookie> cookies = cookieStore.getCookies();
                            CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "local cookies list:" + cookies );
                        if(cookies != null) {
                            CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies# in the local store:" + cookies.size() );
                            if(cookies.size() > 0) {
                                // Only the first stored cookie is sent, in its HttpCookie.toString
                                // form. Any further cookies in the store are not attached.
                                HttpCookie cookie = cookies.get(0);
                                if(cookie != null) {
                                    String cookieText = cookie.toString();
                                    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>> set cookie in the message: " + cookieText );
                                    connection.setRequestProperty("Cookie", cookieText);
                                    isCookieSet = true;
                                } else {
                                    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null cookie in local store!");
                                }
                            } else {
                                CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "no cookie available in local store");
                            }
                        } else {
                            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null local cookies list!");
                        }
                    } else {
                        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null local cookie store!");
                    }
            } catch (Exception exx) {
                    CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Exception while parsing cookies: " + exx);
            }
            // getHeaderFields opens the connection and sends the request. So on a call with no
            // stored cookie, the request goes out without a Cookie header, and cookies from the
            // reply are saved for the next call on this instance.
            if(!isCookieSet) { // first command sent with no cookie in the local store: let's retrieve it from the message (if it exists)
                Map< String, List< String > > headerFields = connection.getHeaderFields();
                    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "header fields: " + headerFields);
                List< String > cookiesHeader = headerFields.get( "Set-Cookie" );
                    CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "cookies header: " + cookiesHeader);
                if(cookieStore != null) {
                    if( cookiesHeader != null) {
                        if(cookiesHeader.size() > 0) {
                            for( String cookie : cookiesHeader ) {
                                CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookie header: " + cookie);
                                if(cookie != null && cookie.length() > 0) {
                                    List listCookies = HttpCookie.parse(cookie);
                                        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies list:" + listCookies );
                                    if(listCookies != null) {
                                        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies# in the header:" + listCookies.size() );
                                        if(listCookies.size() > 0) {
                                            // Only the first cookie parsed from each Set-Cookie
                                            // header is kept, and each is stored under the base
                                            // URL rather than the full request URL.
                                            HttpCookie newCookie = (HttpCookie)listCookies.get(0);
                                            if(newCookie != null) {
                                                URI uri = new URI(this.baseUrl);
                                                CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "<<< saving cookie in the local store " + newCookie.toString() );
                                                this.cookieStore.add ( uri, newCookie );
                                            } else {
                                                CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookie in the message!");
                                            }
                                        } else {
                                            CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "no cookie available in the message");
                                        }
                                    } else {
                                        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null cookies list in the message!");
                                    }
                                } else {
                                    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null or empty cookie header in the message!");
                                }
                            }
                        } else {
                            CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "no cookie header in the message!");
                        }
                    } else {
                        CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "null cookies header in the message");
                    }
                } else {
                    CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "null local cookie store!");
                }
            }
      
      // If getHeaderFields already opened the connection above, this call has no further effect.
      connection.connect();
            
      this.responseCode = connection.getResponseCode();
      this.responseMessage = connection.getResponseMessage();
      // Any status other than exactly 200, including other 2xx codes, is traced at the more severe
      // level and makes the method return null.
      if (this.responseCode != 200) {
        CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Server response: " + this.responseCode + " (" + this.responseMessage + ")");
      }  else {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Server response: " + this.responseCode + " (" + this.responseMessage + ")");
      }
      if (this.responseCode != 200) {
        try
        {
          CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
          connection.disconnect();
        }
        catch (Exception localException1)
        {
          CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
        }
        return null;
      }
      // The body is read completely into a string before the connection is released.
      String s = CFileUtils.streamToString(connection.getInputStream());
      
      connection.disconnect();
      
      return s;
    }
    catch (Throwable t)
    {
      CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Exception while communicating with Redmine server: " + t);
      try
      {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
        
        connection.disconnect();
      }
      catch (Exception localException2)
      {
        CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
      }
    }
    return null;
  }
}
