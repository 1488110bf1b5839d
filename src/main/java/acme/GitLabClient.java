/*
 * Sends authenticated GET and POST requests to a GitLab server over HTTP or HTTPS and returns the
 * response body as text, or null on any failure or non-2xx status. The constructor parses the base
 * URL once and sets https from its scheme. For HTTPS it either builds a per-client TLS socket
 * factory from the static trust manager or installs AppSettings.sslFactory as the process-wide
 * default. get and post share the same steps: open a connection, set headers including a Bearer
 * token, send or collect a session cookie through a private cookie store, then connect and check
 * the response code. Each call overwrites the url, responseCode and responseMessage fields, so
 * concurrent calls on one instance overwrite each other's values.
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

/**
 * Handles communication with a GitLab server.
 *
 */

public class GitLabClient implements ImportTask
{
	/** Used to handle cookies to be sent with the HTTP message
	 */
	private CookieManager cookieManager = null;

	/** Used to handle cookies to be sent with the HTTP message
	 */
	private CookieStore cookieStore = null;

	/** The GitLab server base URL.
	 */
	private final String baseUrl;

	/** Authentication on the GitLab server.
	 */
	private final String authorization;

	/** The URL of the last request to the GitLab server.
	 */
	private URL url;

	/** Is the HTTP connection handled using HTTPS?
	 */
	public boolean https = false;

	/**
	 * HTTP response code.
	 * 
	 * <pre>
    Code Category
    1xx 		Informational
    2xx 		Success
    3xx 		Redirection
    4xx 		Client Error
    5xx 		Server Error
	 * </pre>
	 */
	private int responseCode;

	/** The HTTP response message.
	 */
	private String responseMessage;

	/**
	 * Created once in the static block below and shared by every instance; a connection gets it
	 * only together with trustAllFactory.
	 */
	static HostnameVerifier hostnameVerifier = null;
	static
	{
		hostnameVerifier = new CYesHostnameVerifier();
	}

	/**
	 * The only trust manager placed in the TLS context that is built when the certificate policy
	 * accepts any certificate.
	 */
	static TrustManager trustManager = null;
	static
	{
		trustManager = new CYesTrustManager();
	}

	/**
	 * Static, so each constructor that takes the accept-any path replaces it for all instances;
	 * connections read the per-instance trustAllFactory instead.
	 */
	static SSLSocketFactory socketFactory = null;

	/** Accept-any-certificate socket factory used only by this client's connections.
	 */
	private SSLSocketFactory trustAllFactory = null;

	/**
	 * certPolicy goes to AppSettings.bugTrackingConfigBackup.isAcceptAnyCertificate to choose the
	 * HTTPS trust mode; token is sent with every request in the Authorization header.
	 */
	public GitLabClient
	(
		int certPolicy,
		final String baseUrl, 
		final String token
	)
	{
		CTraceUtils.trace
		(
			(short) 3,
			AppContext.traceLevel,
			true,
			"[sql query eng ]  ",
			"instantiate the GitLab engine " + baseUrl + "..."
		);

		this.baseUrl		= baseUrl;
		// Built once so get and post can set the header as is; a token t gives the header value
		// "Bearer t".
		this.authorization	= "Bearer " + token;

		cookieManager=new CookieManager();
		// ACCEPT_ALL lets the store keep any cookie this client adds; this store is the only
		// cookie state that get and post read and write.
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		cookieStore=cookieManager.getCookieStore();
		// Clearing the JVM-wide default handler stops HttpURLConnection from handling cookies on
		// its own, which leaves cookies to this class's store; the change also applies to every
		// other HttpURLConnection in the process.
		CookieHandler.setDefault(null);

		try
		{
			// A malformed base URL is only printed and the constructor returns early, so https
			// stays false and no TLS setup happens; later get and post calls build their URLs from
			// the same base string.
			url= new URL(this.baseUrl);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			return;
		}

		// The scheme test ignores case, so both HTTPS and https select the TLS branch.
		if( url.getProtocol().equalsIgnoreCase("https") )
		{
			CTraceUtils.trace
			(
				(short) 3,
				AppContext.traceLevel,
				true,
				"[sql query eng ]  ",
				"the GitLab server is an https/SSL server"
			);
			https = true;

			// When the policy accepts any certificate, a TLS context is set up with the static
			// trust manager and no key managers; its factory is kept in this instance and also
			// copied into the static socketFactory.
			if( AppSettings.bugTrackingConfigBackup.isAcceptAnyCertificate(certPolicy) )
			{
				CTraceUtils.trace
				(
					(short) 2,
					AppContext.traceLevel,
					true,
					"[sql query eng ]  ",
					"==> accepting ANY certificate"
				);
				// Create a trust manager that does not validate certificate chains
				TrustManager[] trustAllCerts = new TrustManager[]
				{
					trustManager
				};

				// Build the all-trusting socket factory for this client's connections
				SSLContext sc = null;
				// If getInstance or init throws, the exception is dropped and trustAllFactory
				// stays null, so connections fall back to the default SSL socket factory and
				// default hostname checks.
				try
				{
					sc = javax.net.ssl.SSLContext.getInstance("TLS");
					sc.init(null, trustAllCerts, null);
					socketFactory = sc.getSocketFactory();
					trustAllFactory = socketFactory;
				}
				catch (Exception e)
				{
				}

			}
			else
			{
				CTraceUtils.trace
				(
					(short) 3,
					AppContext.traceLevel,
					true,
					"[sql query eng ]  ",
					" ==> accepting only certificate matching a certificate from the local/private keystore"
				);
				// Otherwise AppSettings.sslFactory becomes the default for every
				// HttpsURLConnection created afterwards in the JVM, not only for this client's
				// connections.
				HttpsURLConnection.setDefaultSSLSocketFactory
				(
					AppSettings.sslFactory
				);
			}

		}
		else
		{
			CTraceUtils.trace
			(
				(short) 3,
				AppContext.traceLevel,
				true,
				"[sql query eng ]  ",
				"the GitLab server is an http server"
			);
			https = false;
		}

		CTraceUtils.trace
		(
			(short) 3,
			AppContext.traceLevel,
			true,
			"[sql query eng ]  ",
			"base url = " + baseUrl
		);
	}


	/**
	 * Send a GET request to the GitLab server.
	 * 
	 * @param requestUri The URI of the REST API to which the request will be sent
	 * @return the response body, or null on failure
	 */
	public String get(String requestUri)
	{
		// Starts as null so the catch block can reach it; when the failure came before
		// openConnection, that disconnect throws and is logged as "Couldn't disconnect".
		HttpURLConnection conn = null;
		try
		{
			// requestUri is appended after one slash, so a base B and "projects" give B/projects,
			// while a requestUri that starts with a slash gives a double slash.
			url= new URL(this.baseUrl + "/" + requestUri);
			CTraceUtils.trace
			(
				(short) 3,
				AppContext.traceLevel,
				true,
				"[sql query eng ]  ",
				"connecting to url \""
				+ url
				+ "\""
			);

			try
			{
				//make the connection based on URL
				
				if( https )
				{
					// The cast holds because https is set only for an https scheme; the accept-any
					// factory and the verifier are applied to this connection only when the
					// constructor built them.
					conn=(HttpsURLConnection)url.openConnection();
					if( null != trustAllFactory )
					{
						((HttpsURLConnection)conn).setSSLSocketFactory(trustAllFactory);
						((HttpsURLConnection)conn).setHostnameVerifier(hostnameVerifier);
					}
				}
				else
				{
					conn=(HttpURLConnection)url.openConnection();
				}
				
				// These setters throw IllegalStateException once the connection is already
				// connected; the catch below logs that case and the request goes on.
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Cache-Control", "no-cache");
				// setRequestProperty replaces the earlier value for the same key, so only
				// Cache-Control: no-store is sent.
				conn.setRequestProperty("Cache-Control", "no-store");
				conn.setRequestProperty("Authorization", authorization);
				conn.setRequestProperty("Connection", "keep-alive");
				conn.setRequestProperty("Content-Type", "application/json");
			}
			catch (java.lang.IllegalStateException ex)
			{
				CTraceUtils.trace
				(
					(short) 3,
					AppContext.traceLevel,
					true,
					"[sql query eng ]  ",
					"Already connected\n"
				);
			}
			
			// re-synchronize the cookie store
			boolean isCookieInMessage = false;

			// Only the first cookie in the store is sent, in its toString form as the Cookie
			// header; when that works, isCookieInMessage skips the Set-Cookie collection below.
			List<HttpCookie> cookieList = null;
			HttpCookie cookie = null;
			try
			{
				CTraceUtils.trace
				(
					(short) 4,
					AppContext.traceLevel,
					true,
					"[sql query eng ]  ",
					"local cookie store:" + cookieStore
				);
				if (null == cookieStore)
				{
					CTraceUtils.trace
					(
						(short) 1,
						AppContext.traceLevel,
						true,
						"[sql query eng ]  ",
						"null local cookie store!"
					);
				}
				else
				{
					cookieList = cookieStore.getCookies();
					CTraceUtils.trace
					(
						(short) 4,
						AppContext.traceLevel,
						true,
						"[sql query eng ]  ",
						"local cookies list:" + cookieList
					);
					if (null == cookieList)
					{
						CTraceUtils.trace
						(
							(short) 1,
							AppContext.traceLevel,
							true,
							"[sql query eng ]  ",
							"null local cookies list!"
						);
					}
					else
					{
						CTraceUtils.trace
						(
							(short) 4,
							AppContext.traceLevel,
							true,
							"[sql query eng ]  ",
							"cookies# in the local store:" + cookieList.size()
						);
						// An empty store is the usual state until a response has set a cookie.
						if( cookieList.size()>0)
						{
							cookie = cookieList.get(0);
							if ( null == cookie)
							{
								CTraceUtils.trace
								(
									(short) 1,
									AppContext.traceLevel,
									true,
									"[sql query eng ]  ",
									"null cookie in local store!"
								);
							}
							else
							{
								String cookieValue = cookie.toString();
								CTraceUtils.trace
								(
									(short) 4,
									AppContext.traceLevel,
									true,
									"[sql query eng ]  ",
									">>> set cookie in the message: " + cookieValue
								);
								conn.setRequestProperty
								(
									"Cookie",
									cookieValue
								);
								isCookieInMessage = true;
							}
						}
						else
						{
							// no cookie to be read from the store
							CTraceUtils.trace
							(
								(short) 4,
								AppContext.traceLevel,
								true,
								"[sql query eng ]  ",
								"no cookie available in local store"
							);
						}// cookie list size > 0
					}// cookie list available 
				}// cookie store available
			}
			catch(Exception e)
			{
				// Any failure while reading the store is only logged, and the request goes on
				// without a cookie.
				CTraceUtils.trace
				(
					(short) 1,
					AppContext.traceLevel,
					true,
					"[sql query eng ]  ",
					"Exception while parsing cookies: "
					+ e
				);
			}
			// Reading the header fields makes HttpURLConnection send the request and read the
			// response headers, so the cookies collected here come from this response and are sent
			// on a later call.
			if ( !isCookieInMessage )
			{
				Map<String, List<String>> headerFields = conn.getHeaderFields();
				CTraceUtils.trace
				(
					(short) 4,
					AppContext.traceLevel,
					true,
					"[sql query eng ]  ",
					"header fields: "
					+ headerFields
				);
				// Looked up by the exact key Set-Cookie; null means the response carried no such
				// header.
				List<String> cookiesHeader = headerFields.get("Set-Cookie");
				CTraceUtils.trace
				(
					(short) 4,
					AppContext.traceLevel,
					true,
					"[sql query eng ]  ",
					"cookies header: "
					+ cookiesHeader
				);

				if ( null == cookieStore)
				{
					CTraceUtils.trace
					(
						(short) 1,
						AppContext.traceLevel,
						true,
						"[sql query eng ]  ",
						"null local cookie store!"
					);
				}
				else if( null == cookiesHeader )
				{
					CTraceUtils.trace
					(
						(short) 4,
						AppContext.traceLevel,
						true,
						"[sql query eng ]  ",
						"null cookies header in the message"
					);
				}
				else if( cookiesHeader.size() > 0 )
				{
					// store the first cookie of each Set-Cookie header
					for( String value : cookiesHeader)
					{
						CTraceUtils.trace
						(
							(short) 4,
							AppContext.traceLevel,
							true,
							"[sql query eng ]  ",
							"cookie header: "
							+ value
						);
						if( null == value || 0 == value.length() )
						{
							CTraceUtils.trace
							(
								(short) 1,
								AppContext.traceLevel,
								true,
								"[sql query eng ]  ",
								"null or empty cookie header in the message!"
							);
						}
						else
						{
							// One header value can parse into several cookies and only the first
							// is kept; a malformed value makes parse throw
							// IllegalArgumentException, which ends the call in the outer catch
							// with null.
							cookieList = HttpCookie.parse(value);
							CTraceUtils.trace
							(
								(short) 4,
								AppContext.traceLevel,
								true,
								"[sql query eng ]  ",
								"cookies list:"
								+ cookieList
							);
							if (null == cookieList)
							{
								CTraceUtils.trace
								(
									(short) 1,
									AppContext.traceLevel,
									true,
									"[sql query eng ]  ",
									"null cookies list in the message!"
								);
							}
							else
							{
								CTraceUtils.trace
								(
									(short) 4,
									AppContext.traceLevel,
									true,
									"[sql query eng ]  ",
									"cookies# in the header:" + cookieList.size()
								);
								if( cookieList.size()>0)
								{
									cookie = cookieList.get(0);
									if (null == cookie)
									{
										CTraceUtils.trace
										(
											(short) 1,
											AppContext.traceLevel,
											true,
											"[sql query eng ]  ",
											"null cookie in the message!"
										);
									}
									else
									{
										// Cookies are stored under the base URL, not the request
										// URL; getCookies above returns all cookies in the store
										// whatever their URI.
										URI uri = new URI(baseUrl);
										CTraceUtils.trace
										(
											(short) 4,
											AppContext.traceLevel,
											true,
											"[sql query eng ]  ",
											"<<< saving cookie in the local store " + cookie.toString()
										);
										cookieStore.add(uri,cookie);
									}
								}
								else
								{
									CTraceUtils.trace
									(
										(short) 4,
										AppContext.traceLevel,
										true,
										"[sql query eng ]  ",
										"no cookie available in the message"
									);
								}
							}
						}
					}
				}
				else
				{
					CTraceUtils.trace
					(
						(short) 1,
						AppContext.traceLevel,
						true,
						"[sql query eng ]  ",
						"no cookie header in the message!"
					);
				}
			}// no cookie sent in the message

			//connect
			conn.connect();
			
			// getResponseCode connects first if needed; it returns -1 for a response that is not
			// valid HTTP, which falls outside the success range and gives null.
			responseCode = conn.getResponseCode();
			responseMessage = conn.getResponseMessage();

			// Both checks use the same range, 200 through 299 inclusive: 201 or 204 count as
			// success, while 304 or 404 lead to disconnect and a null result.
			if( responseCode >= HttpURLConnection.HTTP_OK && responseCode <= 299 )
			{
				CTraceUtils.trace
				(
					(short) 3,
					AppContext.traceLevel,
					true,
					"[sql query eng ]  ",
					"Server response: " + responseCode + " (" + responseMessage + ")"
				);
			}
			else
			{
				CTraceUtils.trace
				(
					(short) 1,
					AppContext.traceLevel,
					true,
					"[sql query eng ]  ",
					"Server response: " + responseCode + " (" + responseMessage + ")"
				);
			}

			if( responseCode < HttpURLConnection.HTTP_OK || responseCode > 299 )
			{
				try
				{
					CTraceUtils.trace
					(
						(short) 1,
						AppContext.traceLevel,
						true,
						"[sql query eng ]  ",
						"Disconnecting..."
					);
					
					conn.disconnect();
				}
				catch(Exception ignored)
				{
					CTraceUtils.trace
					(
						(short) 1,
						AppContext.traceLevel,
						true,
						"[sql query eng ]  ",
						"Couldn't disconnect..."
					);
				}

				return (String)null;
			}

			// The body is read only for 2xx codes, then the connection is released before the text
			// is returned.
			String response= CFileUtils.streamToString(conn.getInputStream());
			conn.disconnect();

			return response;
		}
		catch(Throwable e)
		{
			// Any Throwable, including errors from URL or cookie parsing and from I/O, is logged
			// here and turned into a null result.
			CTraceUtils.trace
			(
				(short) 1,
				AppContext.traceLevel,
				true,
				"[sql query eng ]  ",
				"Exception while communicating with GitLab server: " + e
			);
			try
			{
				CTraceUtils.trace
				(
					(short) 1,
					AppContext.traceLevel,
					true,
					"[sql query eng ]  ",
					"Disconnecting..."
				);
				// conn may still be null when the failure came before openConnection; the
				// exception this raises is caught and logged.
				conn.disconnect();
			}
			catch(Exception ignored)
			{
				CTraceUtils.trace
				(
					(short) 1,
					AppContext.traceLevel,
					true,
					"[sql query eng ]  ",
					"Couldn't disconnect..."
				);
			}

			return (String)null;
		}
	}

	/**
	 * Send a POST request to the GitLab server
	 * @param requestUri  The URI of the REST API to which the request will be sent
	 * @param requestData The data to send to the specified API
	 * @return the response body, or null on failure
	 */
	public String post(String requestUri, String requestData)
	{
		// Follows the same steps as get, except that the JSON body is written before the cookie
		// handling.
		HttpURLConnection conn = null;
		try
		{
			// Built the same way as in get: base URL, one slash, then requestUri.
			url= new URL(baseUrl + "/" + requestUri);
			CTraceUtils.trace
			(
				(short) 3,
				AppContext.traceLevel,
				true,
				"[sql query eng ]  ",
				"connecting to url \""
				+ url
				+ "\""
			);

			try
			{
				//make the connection based on URL
				if(https)
				{
					conn=(HttpsURLConnection)url.openConnection();
					if( null != trustAllFactory )
					{
						((HttpsURLConnection)conn).setSSLSocketFactory(trustAllFactory);
						((HttpsURLConnection)conn).setHostnameVerifier(hostnameVerifier);
					}
				}
				else if( url.getProtocol().equalsIgnoreCase("http") )
				{
					// Only http and https get a connection; for any other scheme conn stays null,
					// the first setter throws, and the call ends in the outer catch with null.
					conn=(HttpURLConnection)url.openConnection();
				}

				//set the request type to POST
				conn.setRequestMethod("POST");
				//set the request properties
				conn.setRequestProperty("Cache-Control", "no-cache");
				// As in get, this replaces the no-cache value, so only no-store is sent.
				conn.setRequestProperty("Cache-Control", "no-store");
				conn.setRequestProperty("Authorization", authorization);
				conn.setRequestProperty("Connection", "keep-alive");
				conn.setRequestProperty("Content-Type", "application/json");
				//set the output to true to indicate we are outputting POST data
				conn.setDoOutput(true);

				//create the output writer
				BufferedWriter writer = new BufferedWriter
				(
					new OutputStreamWriter
					(
						conn.getOutputStream(),
						"UTF-8"
					)
				);

				//write the parameters
				writer.write(requestData);
				// Closing the writer also closes the connection's output stream, which ends the
				// UTF-8 body before the response is read.
				writer.flush();
				writer.close();
				
			}
			catch (java.lang.IllegalStateException ex)
			{
				CTraceUtils.trace
				(
					(short) 3,
					AppContext.traceLevel,
					true,
					"[sql query eng ]  ",
					"Already connected\n"
				);
			}
			
			// re-synchronize cookie store
			boolean isCookieInMessage = false;

			// Same cookie logic as get: the first stored cookie is tried as a Cookie header, and
			// when none is set the Set-Cookie values of the response are stored.
			List<HttpCookie> cookieList = null;
			HttpCookie cookie = null;
			try
			{
				CTraceUtils.trace
				(
					(short) 4,
					AppContext.traceLevel,
					true,
					"[sql query eng ]  ",
					"local cookie store:" + cookieStore
				);
				if (null == cookieStore)
				{
					CTraceUtils.trace
					(
						(short) 1,
						AppContext.traceLevel,
						true,
						"[sql query eng ]  ",
						"null local cookie store!"
					);
				}
				else
				{
					cookieList = cookieStore.getCookies();
					CTraceUtils.trace
					(
						(short) 4,
						AppContext.traceLevel,
						true,
						"[sql query eng ]  ",
						"local cookies list:" + cookieList
					);
					if (null == cookieList)
					{
						CTraceUtils.trace
						(
							(short) 1,
							AppContext.traceLevel,
							true,
							"[sql query eng ]  ",
							"null local cookies list!"
						);
					}
					else
					{
						CTraceUtils.trace
						(
							(short) 4,
							AppContext.traceLevel,
							true,
							"[sql query eng ]  ",
							"cookies# in the local store:" + cookieList.size()
						);
						if( cookieList.size()>0)
						{
							cookie = cookieList.get(0);
							if ( null == cookie)
							{
								CTraceUtils.trace
								(
									(short) 1,
									AppContext.traceLevel,
									true,
									"[sql query eng ]  ",
									"null cookie in local store!"
								);
							}
							else
							{
								String cookieValue = cookie.toString();
								CTraceUtils.trace
								(
									(short) 4,
									AppContext.traceLevel,
									true,
									"[sql query eng ]  ",
									">>> set cookie in the message: " + cookieValue
								);
								conn.setRequestProperty
								(
									"Cookie",
									cookieValue
								);
								isCookieInMessage = true;
							}
						}
						else
						{
							// no cookie to be read from the store
							CTraceUtils.trace
							(
								(short) 4,
								AppContext.traceLevel,
								true,
								"[sql query eng ]  ",
								"no cookie available in local store"
							);
						}// cookie list size > 0
					}// cookie list available 
				}// cookie store available
			}
			catch(Exception e)
			{
				CTraceUtils.trace
				(
					(short) 1,
					AppContext.traceLevel,
					true,
					"[sql query eng ]  ",
					"Exception while parsing cookies: "
					+ e
				);
			}
			if ( !isCookieInMessage )
			{
				// As in get, reading the header fields fetches the response, so the cookies stored
				// below are for later calls.
				Map<String, List<String>> headerFields = conn.getHeaderFields();
				CTraceUtils.trace
				(
					(short) 4,
					AppContext.traceLevel,
					true,
					"[sql query eng ]  ",
					"header fields: "
					+ headerFields
				);
				List<String> cookiesHeader = headerFields.get("Set-Cookie");
				CTraceUtils.trace
				(
					(short) 4,
					AppContext.traceLevel,
					true,
					"[sql query eng ]  ",
					"cookies header: "
					+ cookiesHeader
				);

				if ( null == cookieStore)
				{
					CTraceUtils.trace
					(
						(short) 1,
						AppContext.traceLevel,
						true,
						"[sql query eng ]  ",
						"null local cookie store!"
					);
				}
				else if( null == cookiesHeader )
				{
					CTraceUtils.trace
					(
						(short) 4,
						AppContext.traceLevel,
						true,
						"[sql query eng ]  ",
						"null cookies header in the message"
					);
				}
				else if( cookiesHeader.size() > 0 )
				{
					// store the first cookie of each Set-Cookie header
					for( String value : cookiesHeader)
					{
						CTraceUtils.trace
						(
							(short) 4,
							AppContext.traceLevel,
							true,
							"[sql query eng ]  ",
							"cookie header: "
							+ value
						);
						if( null == value || 0 == value.length() )
						{
							CTraceUtils.trace
							(
								(short) 1,
								AppContext.traceLevel,
								true,
								"[sql query eng ]  ",
								"null or empty cookie header in the message!"
							);
						}
						else
						{
							// A malformed value makes parse throw, which ends the call in the
							// outer catch with null.
							cookieList = HttpCookie.parse(value);
							CTraceUtils.trace
							(
								(short) 4,
								AppContext.traceLevel,
								true,
								"[sql query eng ]  ",
								"cookies list:"
								+ cookieList
							);
							if (null == cookieList)
							{
								CTraceUtils.trace
								(
									(short) 1,
									AppContext.traceLevel,
									true,
									"[sql query eng ]  ",
									"null cookies list in the message!"
								);
							}
							else
							{
								CTraceUtils.trace
								(
									(short) 4,
									AppContext.traceLevel,
									true,
									"[sql query eng ]  ",
									"cookies# in the header:" + cookieList.size()
								);
								if( cookieList.size()>0)
								{
									cookie = cookieList.get(0);
									if (null == cookie)
									{
										CTraceUtils.trace
										(
											(short) 1,
											AppContext.traceLevel,
											true,
											"[sql query eng ]  ",
											"null cookie in the message!"
										);
									}
									else
									{
										// Stored under the base URL, as in get.
										URI uri = new URI(baseUrl);
										CTraceUtils.trace
										(
											(short) 4,
											AppContext.traceLevel,
											true,
											"[sql query eng ]  ",
											"<<< saving cookie in the local store " + cookie.toString()
										);
										cookieStore.add(uri,cookie);
									}
								}
								else
								{
									CTraceUtils.trace
									(
										(short) 4,
										AppContext.traceLevel,
										true,
										"[sql query eng ]  ",
										"no cookie available in the message"
									);
								}
							}
						}
					}
				}
				else
				{
					CTraceUtils.trace
					(
						(short) 1,
						AppContext.traceLevel,
						true,
						"[sql query eng ]  ",
						"no cookie header in the message!"
					);
				}
			}// no cookie sent in the message
	      
			//connect
			conn.connect();
			
			// Success range and disconnect handling are the same as in get: 200 through 299
			// returns the body, anything else returns null.
			responseCode = conn.getResponseCode();
			responseMessage = conn.getResponseMessage();
			
			if( responseCode >= HttpURLConnection.HTTP_OK && responseCode <= 299 )
			{
				CTraceUtils.trace
				(
					(short) 3,
					AppContext.traceLevel,
					true,
					"[sql query eng ]  ",
					"Server response: " + responseCode + " (" + responseMessage + ")"
				);
			}
			else
			{
				CTraceUtils.trace
				(
					(short) 1,
					AppContext.traceLevel,
					true,
					"[sql query eng ]  ",
					"Server response: " + responseCode + " (" + responseMessage + ")"
				);
			}

			if( responseCode < HttpURLConnection.HTTP_OK || responseCode > 299 ) 
			{
				try
				{
					CTraceUtils.trace
					(
						(short) 1,
						AppContext.traceLevel,
						true,
						"[sql query eng ]  ",
						"Disconnecting..."
					);
					
					conn.disconnect();
				}
				catch(Exception ignored)
				{
					CTraceUtils.trace
					(
						(short) 1,
						AppContext.traceLevel,
						true,
						"[sql query eng ]  ",
						"Couldn't disconnect..."
					);
				}

				return (String)null;
			}

			// Read only for 2xx responses, then the connection is released.
			String response= CFileUtils.streamToString(conn.getInputStream());
			conn.disconnect();
			return response;
		}
		catch(Throwable e)
		{
			// Same failure path as get: the error is logged, a disconnect is tried (which can
			// itself fail when conn is null), and null is returned.
			CTraceUtils.trace
			(
				(short) 1,
				AppContext.traceLevel,
				true,
				"[sql query eng ]  ",
				"Exception while communicating with Gitlab server: " + e
			);
			try
			{
				CTraceUtils.trace
				(
					(short) 1,
					AppContext.traceLevel,
					true,
					"[sql query eng ]  ",
					"Disconnecting..."
				);
				conn.disconnect();
			}
			catch(Exception ignored)
			{
				CTraceUtils.trace
				(
					(short) 1,
					AppContext.traceLevel,
					true,
					"[sql query eng ]  ",
					"Couldn't disconnect..."
				);
			}

			return (String)null;
		}
	}
}
