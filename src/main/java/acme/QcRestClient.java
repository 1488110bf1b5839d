/*
 * Sends authenticated GET requests to a QC server over HTTP or HTTPS and returns each response
 * body as text. The constructor builds a Basic authorization header from the credentials, prepares
 * a private cookie store, parses the base URL and picks the TLS setup. sendGet then reuses that
 * state on every call. The session is kept by hand: a stored LWSSO_COOKIE_KEY cookie is sent when
 * one exists, and otherwise one is taken from the response's Set-Cookie headers for later calls.
 * The static verifier, trust manager and socket factory, plus the process-wide default SSL socket
 * factory and cookie handler, are shared with other instances and connections.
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

/**
 * QC connection hub
 *
 */
public class QcRestClient implements ImportTask
{
	/**
	 * Only this manager's store is used. The constructor also clears the JVM-wide default cookie
	 * handler, which affects every URL connection in the process, so cookies reach requests only
	 * through the code in sendGet.
	 */
	private CookieManager cookieManager = null;
	/**
	 * Holds the session cookie between calls. sendGet sends its first entry and adds only
	 * LWSSO_COOKIE_KEY cookies to it.
	 */
	private CookieStore cookieStore = null;

	private final String baseUrl;
	private final String username;
	private final String password;
	/**
	 * The complete Authorization header value, built once in the constructor and set on every
	 * request.
	 */
	private final String authHeader;

	/**
	 * Each sendGet call reassigns this to the base URL plus "/" plus the resource, so after a call
	 * it holds the last request URL, not the base.
	 */
	private URL url;

	/**
	 * True only when the base URL parsed and its protocol is https. sendGet uses it to choose
	 * between an HTTPS connection and a plain HTTP one.
	 */
	public boolean secure = false;

	/**
	 * Per-instance switch. When it is true and the static factory exists, sendGet applies that
	 * factory and the static hostname verifier to its own connections only.
	 */
	private boolean acceptAnyCertificate = false;

	/**
	 * Status code and reason phrase of the latest response. Each sendGet call that reaches the
	 * server overwrites them.
	 */
	private int responseCode;
	private String responseMessage;

	/**
	 * These are static, so all instances share them. sslSocketFactory is replaced by whichever
	 * accept-any client was constructed last.
	 */
	static HostnameVerifier hostnameVerifier = null;
	static TrustManager trustManager = null;
	static SSLSocketFactory sslSocketFactory = null;

	// Accept any cert and host
	static
	{
	    // Created once when the class loads and reused by every client that accepts any
	    // certificate.
	    hostnameVerifier = new CYesHostnameVerifier();
	    trustManager = new CYesTrustManager();
	}


	/**
	 * Creates a client for the QC server found at baseUrl.
	 */
	public QcRestClient(int targetId, String baseUrl, String username, String password)
	{
		// The header, the cookie store and the default-handler reset are set up before the URL is
		// parsed, so they exist even if the URL is rejected and the constructor returns early.
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "instantiate the QC engine "+baseUrl+"...");
		this.baseUrl = baseUrl;
		this.username = username;
		this.password = password;

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "base url = "+baseUrl);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "username = "+username);

		// encode username:password as: base64( username:password)
		String userpass = username + ":" + password;
		// The string user:password is turned into bytes with the platform default charset,
		// Base64-encoded and prefixed with "Basic ".
		String encodedAuth = "Basic " + new String(Base64.encode(userpass.getBytes()));

		// clean eventual LF-CR and set as authentication header
		encodedAuth = encodedAuth.replaceAll("\n","");
		// Removing both line-break characters keeps the header on one line if the encoder wrapped
		// its output, because a raw line break cannot appear inside a header value.
		encodedAuth = encodedAuth.replaceAll("\r","");
		authHeader = encodedAuth;
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "encodedAuth = <hidden>");

		// instantiate cookieManager that will be used to handle cookies
		cookieManager = new CookieManager();

		// accept any http context cookies
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);  // ACCEPT_NONE is another possible value

		// retrieving cookieStore
		cookieStore = cookieManager.getCookieStore();

		// stop using the default cookie handler
		CookieHandler.setDefault( null ) ;

		// A malformed base URL ends the constructor here with secure and acceptAnyCertificate
		// still false, so sendGet treats the server as plain HTTP.
		try
		{
			url = new URL(baseUrl);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			return;
		}

		// check if the server to connect to is an http or https/SSL server
		if (url.getProtocol().equalsIgnoreCase("https"))
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "the QC server is an https/SSL server");
			secure = true;
			// When accept-any is enabled for this target, a TLS context built from the permissive
			// trust manager supplies the socket factory. Otherwise the AppSettings factory becomes
			// the JVM-wide default.
			if (AppSettings.bugTrackingConfigBackup.isAcceptAnyCertificate(targetId))
			{
				CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[sql query eng ]  ", "==> accepting ANY certificate");

			    TrustManager[] certs = new TrustManager[] { trustManager };

			    try
			    {
			    	// If the context cannot be created or initialised, the empty catch leaves
			    	// acceptAnyCertificate false and the static factory unchanged, so connections
			    	// use the default factory.
			    	SSLContext ctx = SSLContext.getInstance("TLS");
			        ctx.init(null, certs, null);
			        sslSocketFactory = ctx.getSocketFactory();

			        // applied to this client's own connections only
			        acceptAnyCertificate = true;
			    }
			    catch (Exception e){}
			}
			else
			{
				// setDefaultSSLSocketFactory is process-wide. Every later HttpsURLConnection that
				// has no factory of its own, from any class, then uses AppSettings.sslFactory.
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", " ==> accepting only certificate matching a certificate from the local/private keystore");
				// use the custom trust manager/ssl socket factory
				HttpsURLConnection.setDefaultSSLSocketFactory(AppSettings.sslFactory);
			}
		}
		else
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "the QC server is an http server");
			secure = false;
		}

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "base url = "+baseUrl);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "username = "+username);
	}

	/**
	 * Sends a GET request for the given resource and returns the response body, or null on failure.
	 */
	public String sendGet(String resource)
	{
		// Failure covers both a non-200 status and any Throwable, including the
		// NullPointerException raised when no connection was opened.
		String output = null;
		HttpURLConnection connection = null;

		try
		{
			// For example, a base ending in /qcbin and the resource rest/x give .../qcbin/rest/x.
			// Slashes are not trimmed, so a trailing slash on the base plus a leading one on the
			// resource yields //.
			url = new URL(baseUrl+"/"+resource);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "connecting to url \""+url+"\"");

			// connect to the server
			try
			{
				// The branch follows the constructor's protocol check, not this URL. When secure
				// is false and the protocol is not http, connection stays null, the next call
				// throws, and the outer catch returns null.
				if (secure)  //open an https connection
				{
					connection = (HttpsURLConnection) url.openConnection();
					// Both conditions are checked because the flag belongs to this instance while
					// the static factory may have been set by another instance.
					if (acceptAnyCertificate && sslSocketFactory != null)
					{
						((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
						((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
					}
				}
				else	// open a regular http connection
				{
					if (url.getProtocol().equalsIgnoreCase("http"))
					{
						connection = (HttpURLConnection) url.openConnection();
					}
				}

				// Request headers must be set before the request is sent. On an already connected
				// connection these calls throw IllegalStateException, which is only traced below.
				connection.setRequestMethod("GET");

				// set basic authentication using the header
				connection.setRequestProperty("Authorization", authHeader);

				// set the request header
				connection.setRequestProperty("Connection","keep-alive");

				// request data in xml format
				connection.setRequestProperty("Accept", "application/xml");
			}
			catch (IllegalStateException e)
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Already connected\n");
			}

			// attach the cookie to the message
			boolean cookieAttached = false;
			// Only the first stored cookie is sent, in its toString() form (name=value for a plain
			// cookie). It replaces any Cookie header already set.
			try
			{
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "local cookie store:"+cookieStore);

				if (cookieStore!=null)
				{
					List<HttpCookie> cookies=cookieStore.getCookies();
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "local cookies list:"+cookies);

					if (cookies!=null)
					{
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies# in the local store:"+cookies.size());
						if (cookies.size()>0)
						{
							// replace any cookies by the stored one
							HttpCookie cookie = cookies.get(0);
							if (cookie!=null)
							{
								String cookieStr = cookie.toString();
								CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>> set cookie in the message: "+cookieStr);
								connection.setRequestProperty("Cookie",cookieStr);
								cookieAttached = true;
							}
							else
							{
								CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookie in local store!");
							}
						}
						else
						{
							CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie available in local store");
						}
					}
					else
					{
						CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookies list!");
					}
				}
				else
				{
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookie store!");
				}
			}
			catch (Exception e)
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Exception while parsing cookies: "+e);
			}

			// With no cookie attached, getHeaderFields() sends the request and reads the response
			// headers at once. A Set-Cookie from this very response is therefore captured, and the
			// later connect() does nothing.
			if (cookieAttached == false)
			{
				// check if header fields contain a cookie
				Map<String, List<String>> headerFields = connection.getHeaderFields();
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "header fields: "+headerFields);

				List<String> cookiesHeader = headerFields.get("Set-Cookie");
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies header: "+cookiesHeader);
				if (cookieStore!=null)
				{
					if (cookiesHeader!=null)
					{
						if (cookiesHeader.size()>0)
						{
							// if yes, store the cookie in a local cookie store (for active http session only)
							for (String cookieHeader:cookiesHeader)
							{
								CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookie header: "+cookieHeader);
								if (cookieHeader!=null && cookieHeader.length()>0)
								{
									List<HttpCookie> cookies=HttpCookie.parse(cookieHeader);
									CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies list:"+cookies);

									if (cookies!=null)
									{
										CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies# in the header:"+cookies.size());
										if (cookies.size()>0)
										{
											for (HttpCookie cookie:cookies )
											{
												if (cookie!=null)
												{
													// only the LWSSO cookie is stored
													try
													{
														// Matching is done on the toString() prefix, so only
														// cookies named LWSSO_COOKIE_KEY are kept. The null
														// URI stores them without tying them to any address.
														if (cookie.toString().startsWith("LWSSO_COOKIE_KEY"))
														{
															CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "<<< saving cookie in the local store "+cookie.toString());
															cookieStore.add(null, cookie);
														}
													}
													catch (Exception e)
													{
														CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "couldn't store cookie!");
													}
												}
											}
										}
										else
										{

											CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie available in the message");
										}
									}
									else
									{
										CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookies list in the message!");
									}
								}
								else
								{
									CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null or empty cookie header in the message!");
								}
							}
						}
						else
						{
							CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie header in the message!");
						}
					}
					else
					{
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookies header in the message");
					}
				}
				else
				{
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookie store!");
				}
			}


			// This has no effect if getHeaderFields() already sent the request above. Otherwise it
			// opens the link, and getResponseCode() then reads the reply.
			connection.connect();

			// check server response
			responseCode = connection.getResponseCode();
			responseMessage = connection.getResponseMessage();

			if (responseCode!=200)
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Server response: "+responseCode+" ("+responseMessage+")");
			}
			else
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Server response: "+responseCode+" ("+responseMessage+")");
			}


			// Invalid response
			if (responseCode != 200)
			{
				// dump the error as a string for debugging
				String error = CFileUtils.streamToString(connection.getErrorStream());
				// The error body goes to standard error rather than the trace, and the connection
				// is closed before null is returned.
				System.err.println("ERROR="+error);

				try
				{
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
					connection.disconnect();
				}
				catch (Exception e)
				{
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
				}

				return null;
			}

			// retrieve the data (stream into a string)
			output = CFileUtils.streamToString(connection.getInputStream());

			// disconnect from the server
			connection.disconnect();
		}
    	catch (Throwable e)
    	{
			// connection may still be null here, after a URL error or a non-http protocol.
			// disconnect() then throws a NullPointerException, which the inner catch absorbs.
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Exception while communicating with QC server: "+e);
			try
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
				connection.disconnect();
			}
			catch (Exception f)
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
			}
			return null;
    	}

    	// Reached only after a 200 response whose body was read in full.
    	return output;
	}
}
