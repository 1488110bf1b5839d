/*
 * Reads resources from a remote server over HTTP or HTTPS, using Basic authentication and a
 * session cookie. The constructor encodes the credentials once, makes a private cookie store and
 * parses the base URL. For HTTPS it either prepares an accept-any socket factory and hostname
 * verifier for this engine's connections, or sets the JVM-wide default socket factory to the
 * application's keystore-based one. fetchResource opens a GET for the base URL plus "/" plus a
 * path and sends the first stored cookie if there is one; otherwise it saves the first cookie of
 * each Set-Cookie header. It returns the body on HTTP 200, or null on any other status or error,
 * and keeps the last status code and message in fields.
 */
package acme;

import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.network.CYesHostnameVerifier;
import com.zenrano.xcommon.utils.network.CYesTrustManager;

import java.io.InputStream;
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

public class VersionOneEngine implements ImportTask {  
    
	/**
	 * Shared by all instances and set once in the static block; never replaced afterward.
	 */
	static HostnameVerifier trustAllHostnames = null;
    static TrustManager trustAllManager = null;
	/**
	 * Static, so each engine that accepts any certificate overwrites it with its own factory;
	 * connections use the per-instance copy instead.
	 */
	static SSLSocketFactory trustAllSocketFactory = null;
	
	/**
	 * The manager serves only to supply an in-memory store; it is never installed as the default
	 * cookie handler.
	 */
	private CookieManager cookieManager = null;
	private CookieStore cookieStore = null;
	
	/**
	 * Both stay null unless the server is HTTPS and any certificate is accepted; while they are
	 * null, connections keep the library defaults.
	 */
	private SSLSocketFactory connectionSocketFactory = null;
	private HostnameVerifier connectionHostnameVerifier = null;
	
	private final String baseUrl;
    
    private final String username;
	
    private final String password;
		
	/**
	 * Computed once in the constructor and sent unchanged on every request.
	 */
	private final String authHeader;
	
	/**
	 * Parsed from the base URL in the constructor, then overwritten by each fetch with the full
	 * resource URL.
	 */
	private URL serverUrl;
	
	/**
	 * Decided once from the base URL's protocol; it stays false if the base URL can't be parsed.
	 */
	public boolean useHttps = false; // by default: as http	
	
	/**
	 * Status code and message of the latest request that got a response; they keep their old
	 * values when a request fails before one.
	 */
	private int responseCode;
    
    private String responseMessage;
	
	// Static class constructor
    static { 
        // initial settings for all instances
        trustAllHostnames = new CYesHostnameVerifier();
		trustAllManager = new CYesTrustManager();        
    }
    
	/**
	 * Constructor.
     * @param trustModel : the trust model, checked for accepting any certificate
	 * @param baseUrl
	 * @param username
	 * @param password
	 */
	public VersionOneEngine(int trustModel, String baseUrl, String username, String password) {
        
        // The trust model is consulted only for an HTTPS base URL, to choose between accepting any
        // certificate and using the keystore.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
            "[sql query eng ]  ", "instantiate the VersionOne engine " + baseUrl + "...");
				
		this.baseUrl = baseUrl;
		this.username = username;
        this.password = password;
		String usernamePassword = username + ":" + password;
		// Builds "Basic " plus the Base64 of "user:password" in the platform default charset, for
		// example "a:b" encodes to "YTpi". Line breaks that the encoder can insert are stripped so
		// the header stays on one line.
		this.authHeader = ("Basic " + new String(Base64.encode(usernamePassword.getBytes())))
            .replaceAll("\n", "").replaceAll("\r", "");
		
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
            "[sql query eng ]  ", "encodedAuth = *****");
        
		cookieManager = new CookieManager();
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		
		cookieStore = cookieManager.getCookieStore();
		
        // Clearing the JVM-wide cookie handler keeps HttpURLConnection from handling cookies
        // itself, so only this engine's store decides which Cookie header is sent.
        CookieHandler.setDefault(null);
        
		try {
            serverUrl = new URL(baseUrl);
		} catch(Throwable t) {
            t.printStackTrace();
            // On a malformed base URL the constructor stops here: serverUrl stays null, useHttps
            // stays false and no HTTPS setup is done.
            return;
		}
        
		// The protocol check is case-insensitive, so "HTTPS" also selects the SSL branch.
		if (serverUrl.getProtocol().equalsIgnoreCase("https")) {
            
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[sql query eng ]  ", "the VersionOne server is an https/SSL server");
            
			useHttps = true;
			
            if (AppSettings.bugTrackingConfigBackup.isAcceptAnyCertificate(trustModel)) {
                
                CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
                    "[sql query eng ]  ", "==> accepting ANY certificate");
                
                // Create a trust manager that does not validate certificate chains
                TrustManager[] trustAllCerts = new TrustManager[] {trustAllManager};

                // Build the all-trusting socket factory, used for this engine's connections only
                SSLContext sc;
                try {
                    sc = SSLContext.getInstance("TLS");
                    // Initialising with no key managers and no random source leaves those to the
                    // defaults, while certificate checking is done only by the accept-any trust
                    // manager.
                    sc.init(null, trustAllCerts, null);
                    trustAllSocketFactory = sc.getSocketFactory();
                    // Assigned only after init succeeds; if getInstance or init throws, both
                    // per-instance fields stay null and connections fall back to the default
                    // factory and verifier.
                    connectionSocketFactory = trustAllSocketFactory;
                    connectionHostnameVerifier = trustAllHostnames;
                } catch (Exception ex) {
                    // ignore
                }
                
            // only accepting certificates available in the local keystore
            } else {
                
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                    "[sql query eng ]  ", " ==> accepting only certificate matching a certificate" +
                    " from the local/private keystore");
                 
                // Replaces the default socket factory for every HttpsURLConnection created
                // afterward in the JVM, not just this engine's; the per-instance fields stay null
                // so that default applies.
                HttpsURLConnection.setDefaultSSLSocketFactory(AppSettings.sslFactory);
            } // end if not any certificate
		} else {        
            
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[sql query eng ]  ", "the VersionOne server is an http server");
            
            useHttps = false;
		}
        
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
            "[sql query eng ]  ", "base url = " + baseUrl);
        
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
            "[sql query eng ]  ", "username = " + username);
	}

	
	/**
	 * Fetches a resource from the VersionOne server.
     * @param path : the sub path of the resource on the server
	 * @return String : the string response or null for error(s)
	 */
	public String fetchResource(String path) {
		
		HttpURLConnection urlConnection = null;
		String response = null;
		
		try {
			serverUrl = new URL(baseUrl + "/" + path);
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                    "[sql query eng ]  ", "connecting to url \"" + serverUrl + "\"");
            try {
                // The connection type follows useHttps from the constructor, not the resource URL.
                // When useHttps is false and the URL isn't http, urlConnection stays null and the
                // first call on it throws, which ends in the outer catch with null.
                if (useHttps) {
                    urlConnection = (HttpsURLConnection) serverUrl.openConnection();
                    // The per-instance factory and verifier are set only when accept-any was
                    // configured; otherwise the connection keeps the defaults, including a
                    // keystore factory installed by the constructor.
                    if (connectionSocketFactory != null) {
                        ((HttpsURLConnection) urlConnection).setSSLSocketFactory(connectionSocketFactory);
                    }
                    if (connectionHostnameVerifier != null) {
                        ((HttpsURLConnection) urlConnection).setHostnameVerifier(connectionHostnameVerifier);
                    }
                } else if (serverUrl.getProtocol().equalsIgnoreCase("http")){
                    urlConnection = (HttpURLConnection) serverUrl.openConnection();
                }
                
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Cache-Control", "no-cache"); 
                urlConnection.setRequestProperty("Cache-Control", "no-store");
                // Credentials go on every request, so the server can authenticate even when no
                // session cookie is held.
                urlConnection.setRequestProperty("Authorization", authHeader);
                urlConnection.setRequestProperty("Connection", "keep-alive");
                
            } catch (IllegalStateException ise) {
                // These setters throw IllegalStateException once the connection has connected; the
                // exception is only logged and the request goes on.
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                    "[sql query eng ]  ", "Already connected\n");
            }
            
            // Records whether a stored cookie was attached; that decides below whether response
            // cookies are read and stored.
            boolean cookiePositionned = false;
			HttpCookie cookie = null;
            try {
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
                    "[sql query eng ]  ", "local cookie store:" + cookieStore);
				if (cookieStore != null) {
                    
                    List cookies = cookieStore.getCookies();
                    
                    CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
                    "[sql query eng ]  ", "local cookies list:" + cookies);
					
					if (cookies != null) {
                        
                        CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
                            "[sql query eng ]  ", "cookies# in the local store:" + cookies.size());
						
						if (cookies.size() > 0) {
                            
							// Only the first cookie in the store is sent, whatever its domain or
							// path, as a single Cookie header built from its string form.
							cookie = (HttpCookie) cookies.get(0);
							if (cookie != null) {
                                
								String cookieString = cookie.toString();
								
								CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
                                    "[sql query eng ]  ", ">>> set cookie in the message: " + cookieString);
								
								urlConnection.setRequestProperty("Cookie", cookieString);
								cookiePositionned = true;
                                
							} else {
                                
                                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                    "[sql query eng ]  ", "null cookie in local store!");
								
							} // end if cookie undefined                            
                            
						} else {
                            
                            CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
                                "[sql query eng ]  ", "no cookie available in local store");
                            
						} // end if no cookie available
                        
					} else {
                        
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                            "[sql query eng ]  ", "null local cookies list!");
                        
					} // end if cookies is defined in the local cookie store
                    
				} else {
                    
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                        "[sql query eng ]  ", "null local cookie store!");
                    
				} // end if any cookie store is defined
                
			} catch (Exception ex) {
                
                // Any failure while reading the store is logged and the request proceeds without a
                // cookie, so the response cookies get captured below.
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                    "[sql query eng ]  ", "Exception while parsing cookies: " + ex);
                
            }
            			
			// Store the cookies returned in the message header if none was set from the local store
            if (!cookiePositionned) {
                
                // Read cookie from returned message header
                Map headers = urlConnection.getHeaderFields();
                
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
                    "[sql query eng ]  ", "header fields: " + headers);
                
                // Reading the header fields already sent the request and read its response, so
                // these Set-Cookie values belong to this same request.
                List cookiesHeader = (List) headers.get("Set-Cookie");
                
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
                    "[sql query eng ]  ", "cookies header: " + cookiesHeader);
                
                if (cookieStore != null) {
                    
                    if (cookiesHeader != null) {
                        
                        if (cookiesHeader.size() > 0) {
                            
                            Iterator iter = cookiesHeader.iterator();
                            String cookieHeader;
                            while(iter.hasNext()) {
                                cookieHeader = (String) iter.next();

                                CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
                                    "[sql query eng ]  ", "cookie header: " + cookieHeader);
                                
                                if (cookieHeader != null && cookieHeader.length() > 0) {

                                    // HttpCookie.parse can return several cookies for one header,
                                    // but only the first is stored; a header it can't parse throws
                                    // and ends the fetch in the outer catch with null.
                                    List cookies = HttpCookie.parse(cookieHeader);
                                    
                                    CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
                                        "[sql query eng ]  ", "cookies list:" + cookies);
                                    
                                    if (cookies != null) {
                                        
                                        CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
                                            "[sql query eng ]  ", "cookies# in the header:" + cookies.size());
                                        
                                        if (cookies.size() > 0) {
                                            
                                            cookie = (HttpCookie) cookies.get(0);
                                            if (cookie != null) {                                                

                                                // Every saved cookie is stored under the base URL as
                                                // its URI; the read above uses getCookies, which
                                                // lists all stored cookies regardless of URI.
                                                URI cookieUri = new URI(baseUrl);
                                                
                                                CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
                                                    "[sql query eng ]  ", "<<< saving cookie in the local store " + cookie.toString());
                                                
                                                // Once the store holds a cookie, later fetches send
                                                // it and skip this header reading.
                                                cookieStore.add(cookieUri, cookie);
                                                
                                            } else {
                                                
                                                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                                    "[sql query eng ]  ", "null cookie in the message!");
                                                
                                            }
                                            
                                        } else {
                                            
                                            CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
                                                "[sql query eng ]  ", "no cookie available in the message");
                                        }

                                    } else {
                                        
                                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                            "[sql query eng ]  ", "null cookies list in the message!");
                                        
                                    } // end if cookies is defined in message
                                    
                                } else {
                                    
                                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                        "[sql query eng ]  ", "null or empty cookie header in the message!");
                                    
                                } // end if cookies header is defined
                                
                            }
                            
                        } else {
                            
                            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                "[sql query eng ]  ", "no cookie header in the message!");
                            
                        } // end if any cookie in the message
                        
                    } else {
                        
                        CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
                            "[sql query eng ]  ", "null cookies header in the message");
                        
                    } // end if cookies not present in the message header
                    
                } else {
                    
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                        "[sql query eng ]  ", "null local cookie store!");
                    
                } // end if any cookie store is defined
                
            }// if cookie not set before
            
            // Connect
            urlConnection.connect();
            // getResponseCode returns -1 for a response that isn't valid HTTP; any code other than
            // 200, other 2xx codes included, is handled as a failure below.
            responseCode = urlConnection.getResponseCode();
            responseMessage = urlConnection.getResponseMessage();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                    "[sql query eng ]  ", "Server response: " + responseCode
                    + " (" + responseMessage + ")");
			} else {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                    "[sql query eng ]  ", "Server response: " + responseCode
                    + " (" + responseMessage + ")");
            }
			if (responseCode != HttpURLConnection.HTTP_OK) {
                try {
					
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                        "[sql query eng ]  ", "Disconnecting...");
					
                    // A failure of disconnect itself is only logged, and the method still returns
                    // null.
                    urlConnection.disconnect();
					
                } catch (Exception e) {
					
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                        "[sql query eng ]  ", "Couldn't disconnect...");
                    
                }
                return null;	
			}
						
			InputStream in = urlConnection.getInputStream();

			// The whole body is read into one string; an error while reading lands in the outer
			// catch, which returns null rather than partial text.
			response = CFileUtils.streamToString(in);
			
			urlConnection.disconnect();
		} catch (Throwable t) {
            
            // Catches every Throwable, such as malformed URLs, I/O errors and a null connection,
            // so the caller gets null instead of an exception.
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                "[sql query eng ]  ", "Exception while communicating with VersionOne server: " + t);
			
            try {
					
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                    "[sql query eng ]  ", "Disconnecting...");
				
                // urlConnection is still null when the failure came before a connection was
                // opened; the resulting exception is caught and only logged.
                urlConnection.disconnect();
            } catch (Exception e) {
					
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                    "[sql query eng ]  ", "Couldn't disconnect...");
            }
            return null;
		}
			
		return response;
	}    

}
