/*
 * Performs authenticated GET requests against a Clearquest server whose base address is fixed at
 * construction, and returns each response body as text. The constructor encodes the Basic
 * credentials, creates a private cookie store and, for an https base address, sets up certificate
 * handling. sendGetRequest then opens one connection per call, adds the stored cookie or else
 * saves the cookies the server sets, and returns the body only on status 200. buildUrl is a
 * shorthand that joins a namespace and a suffix to the base address before calling sendGetRequest.
 * The secure flag and the SSL factory and verifier chosen at construction are reused by every
 * later request.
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
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.ws.commons.util.Base64;

public class ClearQuestConnection implements ImportTask {
	
    /**
     * Shared by every instance, and installed on a connection only when the configuration asks to
     * accept any certificate.
     */
    static HostnameVerifier hostnameVerifier = new CYesHostnameVerifier();
    static TrustManager trustManager = new CYesTrustManager();
	
	/**
	 * The cookie manager.
	 */
	private CookieManager cookieManager = null;

	/**
	 * The cookie store.
	 */
	private CookieStore cookieStore = null;
	
	/**
	 * Utility URL building part
	 */
	private final String baseUrl;
	private final String username;
	private final String password;
	/**
	 * Computed once in the constructor and sent unchanged with each request.
	 */
	private final String authHeader;
	
	/**
	 * Cookie authentication part
	 */
	private URL serverUrl;
	/**
	 * Fixed by the constructor from the scheme of the base address, and used by sendGetRequest to
	 * pick the connection type. A request URL with a different scheme from the base therefore
	 * fails there and returns null.
	 */
	public boolean secure = false;
	/**
	 * Status and message of the latest response; sendGetRequest overwrites them on each call that
	 * reaches the server.
	 */
	private int responseCode;
	private String responseMessage;

	/**
	 * SSL settings applied to the connections opened by this engine
	 */
	private SSLSocketFactory connectionSocketFactory = null;
	/**
	 * Both stay null unless an https server is configured to accept any certificate; a null leaves
	 * the connection's defaults in place.
	 */
	private HostnameVerifier connectionHostnameVerifier = null;
		
	/**
	 * Instantiate the Clearquest engine.
	 */
	public ClearQuestConnection(int configId, String baseUrl, String username, String password) {
		CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "instantiate the Clearquest engine " + baseUrl + "...");

		this.baseUrl = baseUrl;
		this.username = username;
		this.password = password;
		
		String auth = username + ":" + password;
		// getBytes uses the platform charset here. The encoder may break long output into lines,
		// and removing the line breaks keeps the header on a single line; for user "u" and
		// password "p" the header carries the encoding of "u:p".
		authHeader = ("Basic " + new String(Base64.encode(auth.getBytes()))).replaceAll("\n","").replaceAll("\r","");
		CTraceUtils.trace ((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "encodedAuth = ********");
        
		/**
		 * Create a cookie manager using the default cookie store.
		 */
		cookieManager = new CookieManager();
		// accept all!
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		// Cookies are kept in this manager's own store and handled by hand in sendGetRequest; the
		// manager itself is never installed as the handler.
		cookieStore = cookieManager.getCookieStore();
		// Clearing the process-wide cookie handler stops the connection layer from storing or
		// sending cookies on its own, so only the cookies added from this store reach the server.
		CookieHandler.setDefault(null);
		// Create the target server URL
		try {
			serverUrl = new URL (baseUrl);
		} catch (Throwable exc) {
			exc.printStackTrace();
			// A malformed base address leaves secure false and both SSL fields null, but the
			// instance is still created.
			return;
		}
		if(serverUrl.getProtocol().equalsIgnoreCase("https")) {
			CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "the Clearquest server is an https/SSL server");
			secure = true;
			
            // The configuration id is used only to look up this per-configuration choice; it is
            // not stored.
            boolean mustAcceptAny = AppContext.bugTrackingConfigBackup.isAcceptAnyCertificate(configId);
            
            if(mustAcceptAny) {
                CTraceUtils.trace ((short) 2, AppContext.traceLevel, true, "[sql query eng ]  ", "==> accepting ANY certificate");
                TrustManager[] trustAllCerts = new TrustManager[] {trustManager};
                SSLContext sc;
                try {
                    sc = SSLContext.getInstance("TLS");
                    sc.init(null, trustAllCerts, null);
                    // Kept per instance and applied to each connection in sendGetRequest, rather
                    // than being made the process default; if init throws, both fields stay null.
                    connectionSocketFactory = sc.getSocketFactory();
                    connectionHostnameVerifier = hostnameVerifier;
                } catch (Exception e1) { }
            }
            else {
                CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", " ==> accepting only certificate matching a certificate from the local/private keystore");
                // Unlike the branch above, this replaces the default factory for every
                // HttpsURLConnection created later in the process, not just for this engine.
                HttpsURLConnection.setDefaultSSLSocketFactory(AppContext.sslFactory);
            }
		} else {
			CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "the Clearquest server is an http server");
			secure = false;
		}
		
		CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "base url = " + baseUrl);
		CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "username = " + username);
	}

	/**
	 * Builds the URL from the base URL and sends a GET request to it.
	 */
	public String buildUrl (String ns, String suffix) {
		// The slash after ns is always added: base B, ns "repo" and suffix "" give B/repo/, while
		// suffix "x" gives B/repo/x. A null suffix throws here, outside the request's catch.
		return sendGetRequest (baseUrl + "/" + ns + "/" + ((suffix.length() > 0) ? suffix : ""));
	}

	/**
	 * Connect the URL and send back to the caller the result.
	 * @param final_url the URL to request
	 * @return the response body, or null on failure
	 */
	public String sendGetRequest(String final_url) {
    	HttpURLConnection uConn = null;

		try {
			// The field is overwritten by each call, so after a request it holds the last address
			// used rather than the base.
			serverUrl = new URL (final_url);
			
			CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "connecting to url \"" + serverUrl + "\"");
			
			try {
				if (secure) {
					HttpsURLConnection sUConn = (HttpsURLConnection) serverUrl.openConnection();
					if (connectionSocketFactory != null) {
						sUConn.setSSLSocketFactory(connectionSocketFactory);
					}
					if (connectionHostnameVerifier != null) {
						sUConn.setHostnameVerifier(connectionHostnameVerifier);
					}
					uConn = (HttpURLConnection) sUConn;
				} else if (serverUrl.getProtocol().equalsIgnoreCase("http")) {
					uConn = (HttpURLConnection) serverUrl.openConnection();
				}
				// If neither branch above opened a connection, uConn is still null here, and the
				// resulting exception is handled by the outer catch, which returns null.
				uConn.setRequestMethod("GET");
				uConn.setRequestProperty("Authorization", authHeader);
				uConn.setRequestProperty("Connection", "keep-alive");
				uConn.setRequestProperty("Accept", "application/json");
				uConn.setRequestProperty("OSLC-Core-Version", "2.0");
			} catch (IllegalStateException isExc) {
				// IllegalStateException = already connected
				CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "Already connected\n");
			}

            // get & set COOKIE from CookieStoreManager
            boolean hasCookie = false;
            String cStr = null;
		    try {
                CTraceUtils.trace ((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "local cookie store:"+cookieStore);
		        if(cookieStore != null) {
		            List<HttpCookie> cStores = cookieStore.getCookies();
                  	CTraceUtils.trace ((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "local cookies list:"+cStores);
		            	
		            if(cStores != null) {
                        CTraceUtils.trace ((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "cookies# in the local store:"+cStores.size());
		                if(cStores.size() > 0) {
                   			// Only the first stored cookie is sent, even when the store holds
                   			// several.
                   			HttpCookie cook = cStores.get(0);
				            if(cook != null) {
                                cStr = cook.toString();
						        CTraceUtils.trace ((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", ">>> set cookie in the message: "+cStr);
				            	uConn.setRequestProperty("Cookie", cStr);
                                hasCookie = true;
                            }
                            else 
                               	CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null cookie in local store!");
                        }
		                else
                           	CTraceUtils.trace ((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "no cookie available in local store");
		            }
	                else
                       	CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null local cookies list!");
		        }
	            else
                    CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null local cookie store!");
		    }
		    catch(Exception exc) {
		        CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "Exception while parsing cookies: "+exc);
		    }
            // Without a stored cookie, getHeaderFields sends the request itself. The Set-Cookie
            // values read below therefore come from this same response and are sent from the next
            // call on.
            if(!hasCookie) {
        		Map<java.lang.String,java.util.List<java.lang.String>> hdrFlds = uConn.getHeaderFields();
	        	CTraceUtils.trace ((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "header fields: "+hdrFlds);
        		
		    	List<String> hdrsCooks = hdrFlds.get("Set-Cookie");
		    	CTraceUtils.trace ((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "cookies header: "+hdrsCooks);
		    	if(cookieStore != null) {
		    	    if(hdrsCooks != null) {
                        if(hdrsCooks.size() > 0) {
                            // Each Set-Cookie header contributes at most its first parsed cookie,
                            // so several headers can still add several cookies to the store.
                            for (String hc: hdrsCooks) {
                                CTraceUtils.trace ((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "cookie header: "+hc);
                                if((hc != null) && (hc.length() > 0)) {
                                    // got one or more cookies: do save only the first one... 
                                    // Parse the cookie into a list of HttpCookie objects
                                    List<HttpCookie> cookies = HttpCookie.parse(hc);
                                    CTraceUtils.trace ((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "cookies list:"+cookies);
                                    if(cookies != null) {
                                        CTraceUtils.trace ((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "cookies# in the header:"+cookies.size());
                                        if(cookies.size() > 0) {
                                            // take only the first one
                                            HttpCookie cookie = cookies.get(0);
                                            if(cookie != null) {
                                   				    CTraceUtils.trace ((short) 2, AppContext.traceLevel, true, "[sql query eng ]  ", "<<< saving cookie in the local store: "+cookie.toString());
                                                // Add the cookie to cookies store to be used later with each request.
                                                cookieStore.add(null, cookie);
                                            }
                                            else
                                   				    CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null cookie in the message!");
                                        }
                                        else
                                   			CTraceUtils.trace ((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "no cookie available in the message");
                                    }
                                    else
                                   		CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null cookies list in the message!");
                                }
                                else
                                   		CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null or empty cookie header in the message!");
                            }
                        }
                        else
                           	CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "no cookie header in the message!");
                    }
	                else
                           	CTraceUtils.trace ((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "null cookies header in the message");
                }
	            else
                    CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null local cookie store!");
			}
			
			// When getHeaderFields has already connected, this call has no further effect;
			// otherwise it sends the request with the cookie set above.
			uConn.connect();
			
			responseCode = uConn.getResponseCode();
			responseMessage = uConn.getResponseMessage();
			// Only 200 counts as success; any other status, such as 201 or 204, is logged and
			// answered with null after disconnecting.
			if(responseCode != 200) {
				CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "Server response: " + responseCode + " ("+responseMessage+")");
			} else {
				CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "Server response: " + responseCode + " ("+responseMessage+")");
			}
			if(responseCode != 200) {
				try {
					CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
					uConn.disconnect();
				} catch (Exception ce) {
					CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
				}
				return null;
			}
			// The whole body is read into a string before the connection is closed.
			String text = CFileUtils.streamToString(uConn.getInputStream());
			uConn.disconnect();
			return text;
		} catch (Throwable exc) {
			CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "Exception while communicating with Clearquest server: " + exc);
			try {
				CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
				// uConn can be null when the failure came before it was opened; the exception this
				// raises is caught just below.
				uConn.disconnect();
			} catch (Exception ce) {
				CTraceUtils.trace ((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
			}
			return null;
		}
	}

	public String getBaseUrl() {
		return baseUrl;
	}

}
