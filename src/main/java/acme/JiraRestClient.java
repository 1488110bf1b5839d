/*
 * Sends authenticated GET and POST requests to a REST server under a fixed base URL and returns
 * each response body as a string, or null when anything fails. The constructor prepares what the
 * request methods share: a Basic authorization header, a private cookie store, and a TLS setup
 * chosen from the base URL's scheme and a per-query setting. Each request builds its URL from the
 * base, opens an HTTP or HTTPS connection, applies the certificate settings and headers, then
 * passes the connection to syncCookies. syncCookies either sends the stored session cookie or
 * saves the JSESSIONID the server returns for the next call. The status code and message of the
 * last response stay in fields on the instance.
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

public class JiraRestClient implements ImportTask {
	private CookieManager cookieManager = null;
	/**
	 * Store owned by cookieManager; syncCookies both reads the session cookie from it and adds new
	 * ones to it.
	 */
	private CookieStore cookieStore = null;
	private final String baseUrl;
	private final String username;
	private final String password;
	/**
	 * Built once in the constructor and sent unchanged on every request.
	 */
	private final String authHeader;
	/**
	 * The constructor parses baseUrl into it only to read the scheme; each request then overwrites
	 * it with the full request URL.
	 */
	private URL url;
	/**
	 * Decides whether requests cast their connection to HttpsURLConnection.
	 */
	public boolean useHttps = false;
	/**
	 * True only when the setting asked for it and the TLS context was built without error; read by
	 * applyTrustSettings.
	 */
	private boolean acceptAnyCertificate = false;
	/**
	 * Overwritten by each request, so they describe only the most recent response.
	 */
	private int responseCode;
	private String responseMessage;

	/**
	 * Static, so shared by all instances; socketFactory holds the context built by whichever
	 * constructor last enabled accepting any certificate.
	 */
	static HostnameVerifier hostnameVerifier = null;
	static TrustManager trustManager = null;
	static SSLSocketFactory socketFactory = null;
	
	static {
		hostnameVerifier = new CYesHostnameVerifier();
		trustManager = new CYesTrustManager();
	}

	/**
	 * nbQueries is used only to look up the accept-any-certificate setting.
	 */
	public JiraRestClient(int nbQueries, String baseUrl, String username,
			String password) {
		super();
		this.baseUrl = baseUrl;
		this.username = username;
		this.password = password;
		// Example: user "user" with password "pw" gives "user:pw", whose bytes (platform default
		// charset) encode to the header "Basic dXNlcjpwdw==".
		String authString = username + ":" + password;

		// the encoded string may contain new lines and line returns
		authHeader = ("Basic " + new String(Base64.encode(authString.getBytes()))).replaceAll("\n", "").replaceAll("\r", "");

		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				"[sql query eng ]  ", "encodedAuth = <hidden>");

		// The manager is created but not installed as the default handler, so its store is filled
		// only by syncCookies.
		cookieManager = new CookieManager();
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		cookieStore = cookieManager.getCookieStore();

		// no global cookie handler: cookies are kept in the local store
		CookieHandler.setDefault(null);
		// If baseUrl cannot be parsed, the constructor stops here: the header and cookie store
		// exist, but useHttps stays false and no TLS setup is done.
		try {
			url = new URL(baseUrl);
		} catch (final Throwable e) {
			e.printStackTrace();
			return;
		}
		if (url.getProtocol().equalsIgnoreCase("https")) {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
					"[sql query eng ]  ", "the Jira server is an https/SSL server");
			useHttps = true;
			// With the setting on, connections get a TLS context whose only trust manager is the
			// shared trustManager, plus the shared hostnameVerifier, both applied per connection
			// by applyTrustSettings.
			if(AppSettings.requirementConfigBackup.isAcceptAnyCertificate(nbQueries)) {
				 CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
				      "[sql query eng ]  ", "==> accepting ANY certificate on a secure connection: do this only if you trust the admin!");

				TrustManager[] trustAllCerts = new TrustManager[] { trustManager };
				SSLContext sc;
				try {
					sc = SSLContext.getInstance("TLS");
					// No key managers are given and the default source of randomness is used.
					sc.init(null, trustAllCerts, null);
					socketFactory = sc.getSocketFactory();
					// Set only after init succeeds; if getInstance or init throws, the exception
					// is dropped and the flag stays false, so connections keep the default
					// factory.
					acceptAnyCertificate = true;
				} catch (final Exception e) {
				}
			}
			else {
				 CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
						 "[sql query eng ]  ", " ==> accepting only certificate matching a certificate from the local/private keystore");
				// This replaces the JVM-wide default, so every HttpsURLConnection opened afterward
				// in the process, not only this client's, uses AppSettings.sslFactory unless a
				// connection sets its own.
				HttpsURLConnection.setDefaultSSLSocketFactory(AppSettings.sslFactory);
			}
		} else {
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
					"[sql query eng ]  ", "the Jira server is an http server");
			useHttps = false;
		}
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[sql query eng ]  ", "base url = " + baseUrl);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
				"[sql query eng ]  ", "username = " + username);
	}

	/**
	 * Sends a GET request to baseUrl + "/" + params.
	 * @return the response body, or null on failure
	 */
	public String httpGet(String params) {
		HttpURLConnection connection = null;
		try {
			url = new URL(baseUrl + "/" + params);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
					"[sql query eng ]  ", "connecting to url \"" + url + "\"");
			try {
				// The cast holds because useHttps came from the same baseUrl's scheme; with any
				// scheme other than http or https, connection stays null and the request ends in
				// the outer catch, returning null.
				if (useHttps) {
					connection = (HttpsURLConnection) url.openConnection();
				}
				else {
					if (url.getProtocol().equalsIgnoreCase("http")) {
						connection = (HttpURLConnection) url.openConnection();
					}
				}
				// Certificate settings go on before anything else, while the connection is still
				// unopened.
				applyTrustSettings(connection);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Cache-Control", "no-cache");
				connection.setRequestProperty("Cache-Control", "no-store");
				connection.setRequestProperty("Authorization", authHeader);
				connection.setRequestProperty("Connection", "keep-alive");
			} catch (final IllegalStateException e) {
				// Header and method setters throw IllegalStateException once a connection is open;
				// the trace records it and the request goes on with what was already set.
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
						"[sql query eng ]  ", "Already connected\n");
			}
			syncCookies(connection);
			// connect does nothing if the connection is already open, for example after
			// syncCookies read the response headers.
			connection.connect();

			responseCode = connection.getResponseCode();
			responseMessage = connection.getResponseMessage();
			// Only 200 counts as success for GET; for example 204 is logged at the error level and
			// null is returned.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
						"[sql query eng ]  ", "Server response: " + responseCode + " ("
								+ responseMessage + ")");
			} else {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
						"[sql query eng ]  ", "Server response: " + responseCode + " ("
								+ responseMessage + ")");
			}
			// On failure the body is not read; the connection is released and null returned.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				try {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							"[sql query eng ]  ", "Disconnecting...");
					connection.disconnect();
				} catch (final Exception e) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							"[sql query eng ]  ", "Couldn't disconnect...");
				}
				return null;
			}

			// The whole body is read into a string before the connection is released.
			final String response = CFileUtils.streamToString(connection.getInputStream());
			connection.disconnect();
			return response;
		} catch (final Throwable e) {
			// Any failure lands here, including a bad URL, I/O errors or a null connection; the
			// disconnect is wrapped because connection may itself be null.
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
					"[sql query eng ]  ", "Exception while communicating with Jira server: "
							+ e);
			try {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
						"[sql query eng ]  ", "Disconnecting...");
				connection.disconnect();
			} catch (final Exception e1) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
						"[sql query eng ]  ", "Couldn't disconnect...");
			}
			return null;
		}

	}
	
	/**
	 * Sends a JSON body as a POST request to baseUrl + "/" + params.
	 * @return the response body, or null on failure
	 */
	public String httpPost(String params, String json) {
		HttpURLConnection connection = null;
		try {
			// Same URL rule as httpGet: params are appended after a slash without encoding.
			url = new URL(baseUrl + "/" + params);
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
					"[sql query eng ]  ", "connecting to url \"" + url + "\"");
			try {
				if (useHttps) {
					connection = (HttpsURLConnection) url.openConnection();
				}
				else {
					if (url.getProtocol().equalsIgnoreCase("http")) {
						connection = (HttpURLConnection) url.openConnection();
					}
				}
				applyTrustSettings(connection);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Cache-Control", "no-cache");
				connection.setRequestProperty("Cache-Control", "no-store");
				connection.setRequestProperty("Authorization", authHeader);
				connection.setRequestProperty("Connection", "keep-alive");
				// Declares the UTF-8 JSON body written below.
				connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
				connection.setDoOutput(true);
				// getOutputStream opens the connection, so every header must be set before this
				// line; the body is written as UTF-8 to match the declared charset.
				BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
				wr.write(json);
				wr.flush();
				wr.close();

			} catch (final IllegalStateException e) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
						"[sql query eng ]  ", "Already connected\n");
			}
			// The connection is already open here because the body was written, which affects
			// whether syncCookies can still add a Cookie header.
			syncCookies(connection);
			connection.connect();

			responseCode = connection.getResponseCode();
			responseMessage = connection.getResponseMessage();
			// 201 (created) is accepted too
			if (responseCode != HttpURLConnection.HTTP_OK  && responseCode != 201) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
						"[sql query eng ]  ", "Server response: " + responseCode + " ("
								+ responseMessage + ")");
			} else {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
						"[sql query eng ]  ", "Server response: " + responseCode + " ("
								+ responseMessage + ")");
			}
			
			// For POST both 200 and 201 return the body; any other code returns null.
			if (responseCode != HttpURLConnection.HTTP_OK && responseCode != 201) {
				try {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							"[sql query eng ]  ", "Disconnecting...");
					connection.disconnect();
				} catch (final Exception e) {
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							"[sql query eng ]  ", "Couldn't disconnect...");
				}
				return null;
			}

			final String response = CFileUtils.streamToString(connection.getInputStream());
			connection.disconnect();
			return response;
		} catch (final Throwable e) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
					"[sql query eng ]  ", "Exception while communicating with Jira server: "
							+ e);
			try {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
						"[sql query eng ]  ", "Disconnecting...");
				connection.disconnect();
			} catch (final Exception e1) {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
						"[sql query eng ]  ", "Couldn't disconnect...");
			}
			return null;
		}

	}

	/**
	 * Applies the shared trust-all socket factory and hostname verifier only when the constructor
	 * enabled them and the connection is HTTPS; a null connection fails the instanceof test and is
	 * left unchanged.
	 */
	private void applyTrustSettings(HttpURLConnection connection) {
		if (acceptAnyCertificate && connection instanceof HttpsURLConnection) {
			((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
			((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
		}
	}

	/**
	 * Either sends a stored cookie or learns one from the response, never both in one call:
	 * reading response headers happens only when no Cookie header was set.
	 */
	private void syncCookies(HttpURLConnection connection) {
		boolean cookieSentInHeader = false;
		Map<String, List<String>> mHdr = null;
		try {
			//synchronize our local cookies
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				      "[sql query eng ]  ", "local cookie store:" + cookieStore);
			if(cookieStore != null) {
	    		List<HttpCookie> localCookies = cookieStore.getCookies();
	    		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
					      "[sql query eng ]  ", "local cookies list:" + localCookies);
	    		if(localCookies != null) {
		    		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
						      "[sql query eng ]  ", "cookies# in the local store:" + localCookies.size());
		    		// Only index 0 is used, so with two cookies in the store the second is never
		    		// sent.
		    		if(localCookies.size() > 0) {
		    			// only the first cookie is sent
		    			HttpCookie cookie = localCookies.get(0);
		    			if(cookie != null) {
			    			final String cookieStr = cookie.toString();
			    			CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
						      "[sql query eng ]  ", ">>> set cookie in the message: " + cookieStr);
			    			// If the connection is already open this throws, the catch below logs
			    			// it, cookieSentInHeader stays false, and the method goes on to read
			    			// the response cookies instead.
			    			connection.setRequestProperty("Cookie", cookieStr);
			    			cookieSentInHeader = true;
		    			}
		    			else {
		    				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
		    						"[sql query eng ]  ", "null cookie in local store!");
		    			}
		    		}
		    		else {
		    			CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
							      "[sql query eng ]  ", "no cookie available in local store");
		    		}
	    		}
	    		else {
	    			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
					      "[sql query eng ]  ", "null local cookies list!");
	    		}
			}
			else {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
						"[sql query eng ]  ", "null local cookie store!");
			}
		}
		catch(Exception e) {
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
					"[sql query eng ]  ", "Exception while parsing cookies: " + e);
		}
		// On a connection not yet open, reading header fields makes HttpURLConnection send the
		// request and read the response, so these Set-Cookie values come from this same request.
		if(cookieSentInHeader == false) {
			//get the response headers to process cookies
	        mHdr = connection.getHeaderFields();
	        CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
			      "[sql query eng ]  ", "header fields: " + mHdr);
	        List<String> cookiesHeader = mHdr.get("Set-Cookie");
			CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				      "[sql query eng ]  ", "cookies header: " + cookiesHeader);
	        if(cookieStore != null) {
		    	if(cookiesHeader != null) {
		    		if(cookiesHeader.size() > 0) {
				    	// One Set-Cookie entry is read per header line the server sent.
				    	for(String cookieHeader : cookiesHeader) {
				    		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
							      "[sql query eng ]  ", "cookie header: " + cookieHeader);
				    		if(cookieHeader != null && cookieHeader.length() > 0) {
		    					//parse cookie from the message
		    					List<HttpCookie> cookies = HttpCookie.parse(cookieHeader);
		    					CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				    					      "[sql query eng ]  ", "cookies list:" + cookies);
		    					if(cookies != null) {
		    						CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
				    					      "[sql query eng ]  ", "cookies# in the header:" + cookies.size());
		    						if(cookies.size() > 0) {
		    							for(HttpCookie cookieInHeader : cookies) {
		    								if(cookieInHeader != null) {
		    									try {
			    						    	//keep the session only
			        						    if(cookieInHeader.toString().startsWith("JSESSIONID")) {
		        						    		//save cookie
			        						    	CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
							        					      "[sql query eng ]  ", "<<< saving cookie in the local store " + cookieInHeader.toString());
			        						    	// Added with no URI, so getCookies returns it for
			        						    	// any later request to any URL.
			        						    	cookieStore.add(null, cookieInHeader);
			        						    }
		    									}
		    									catch(Exception e) {
		    										CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
							        					      "[sql query eng ]  ", "couldn't store cookie!");
		    									}
		    								}
		    							}
		    						}
		    						else {
		    							CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
							    					      "[sql query eng ]  ", "no cookie available in the message");
		    						}
		    					}
		    					else {
		    						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
									      "[sql query eng ]  ", "null cookies list in the message!");
		    					}
				    		}
				    		else {
				    			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
								      "[sql query eng ]  ", "null or empty cookie header in the message!");
				    		}
				    	}//end for of cookies
		    		}
		    		else {
		    			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
							      "[sql query eng ]  ", "no cookie header in the message!");
		    		}
		    	}//cookie present in the header
		    	else {
	    			CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
						      "[sql query eng ]  ", "null cookies header in the message");
		    	}
	        }//local cookie store set
	        else {
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
						"[sql query eng ]  ", "null local cookie store!");
			}
		}
	}
}
