/*
 * Sends HTTP GET requests to a fixed base URL with a fixed Authorization header and keeps a PHP
 * session cookie between calls. The constructor parses the base URL once and decides between plain
 * HTTP and HTTPS. For HTTPS, it either builds a per-instance socket factory from the shared trust
 * manager or installs the configured SSL factory as the JVM-wide default. sendGet then opens a
 * connection, sets headers, and attaches the first cookie from this instance's store. If the store
 * has no cookie, it saves any PHPSESSID cookie the server returns. It returns the body on status
 * 200 and null otherwise.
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

/**
 * Http client for the Mantis server, sending an authorization header and keeping the PHPSESSID cookie.
 */
public class MantisHttpClient implements ImportTask
{

	/**
	 * These static fields are shared by every instance; socketFactory is overwritten by each
	 * constructor that builds a trust-any factory.
	 */
	static HostnameVerifier hostnameVerifier = null;
	static TrustManager trustManager = null;
	static SSLSocketFactory socketFactory= null;

	static
	{
		hostnameVerifier = new CYesHostnameVerifier();
		trustManager = new CYesTrustManager();
	}

	private CookieManager cookieManager = null;
	private CookieStore cookieStore = null;

	private final String baseUrl;

	private final String authorization;

	private URL url;

	public boolean secure= false;

	private SSLSocketFactory trustAnySocketFactory= null;

	private int responseCode;

	private String responseMessage;

	public MantisHttpClient(int certificateType, String baseUrl, String authorization)
	{
		this.baseUrl= baseUrl;
		this.authorization= authorization;

		// Only a masked placeholder is logged, never the authorization value itself.
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Authorization: *****");

		// This manager is never installed as the default handler; only its cookie store is used,
		// as a container that sendGet fills and reads by hand.
		this.cookieManager= new CookieManager();
		this.cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		this.cookieStore= (this.cookieManager).getCookieStore();

		// Clearing the JVM-wide default handler stops HttpURLConnection from managing cookies
		// automatically, so the Cookie header comes only from the code in sendGet.
		CookieHandler.setDefault(null);

		try
		{
			// On a malformed base URL the constructor stops here with secure false and no TLS
			// setup; sendGet later rebuilds the URL from the same string, fails again and returns
			// null.
			this.url= new URL(baseUrl);
		}catch (Throwable t){
			t.printStackTrace();
			return;
		}

		if (this.url.getProtocol().equalsIgnoreCase("https"))
		{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "the Mantis server is an https/SSL server");
      			this.secure = true;

			boolean trustAnyCertificate= AppSettings.bugTrackingConfigBackup.isAcceptAnyCertificate(certificateType);
			// The setting comes from the bug-tracking configuration for the given certificateType.
			if (trustAnyCertificate)
			{
 				CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[sql query eng ]  ", "==> accepting ANY certificate");
				TrustManager[] trustAllCerts= new TrustManager[] { trustManager };
				SSLContext context;
				try
				{
					context = SSLContext.getInstance("TLS");
					context.init(null, trustAllCerts, null);
					// If getInstance or init throws, trustAnySocketFactory stays null, and sendGet
					// then leaves each connection on the default socket factory and hostname
					// verifier.
					socketFactory= context.getSocketFactory();
					this.trustAnySocketFactory= socketFactory;
				}catch (Exception t){
					// carry on in case anything went wrong
				}
			}else{
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", " ==> accepting only certificate matching a certificate from the local/private keystore");
				// Setting the default affects every HttpsURLConnection created afterwards in the
				// JVM, not just this client's connections.
				HttpsURLConnection.setDefaultSSLSocketFactory(AppSettings.sslFactory);
			}
		}else{
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "the Mantis server is an http server");
      			this.secure = false;
		}

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "base url = " + baseUrl);
	}

        /**
         * Send a HTTP GET request and return server response as text.
         *
         * @param uri The URI to interact with.
         * @return the response body, or null if the request failed
         */
        public String sendGet(String uri)
	{
		HttpURLConnection connection = null;

		try
		{
			this.url= new URL(baseUrl+"/"+uri);
			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "connecting to url \""+this.url+"\"");

			try
			{
				if (this.secure)
				{
                                     connection= (HttpsURLConnection) this.url.openConnection();
                                     // The per-instance factory and the static hostname verifier
                                     // are applied only when the trust-any setup succeeded in the
                                     // constructor.
                                     if (this.trustAnySocketFactory!=null)
                                     {
                                          ((HttpsURLConnection) connection).setSSLSocketFactory(this.trustAnySocketFactory);
                                          ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
                                     }
				}else if (this.url.getProtocol().equalsIgnoreCase("http"))
				{
                                     // For a scheme other than http or https, connection stays
                                     // null; the exception that follows is caught by the outer
                                     // handler, and the method returns null.
                                     connection = (HttpURLConnection) this.url.openConnection();
				}

				connection.setRequestMethod("GET");

				// disable caching for any resource we are communicating with
				connection.setRequestProperty("Cache-Control","no-cache");
				connection.setRequestProperty("Cache-Control","no-store");

				// The same Authorization value is sent on every request, whether or not a session
				// cookie is attached.
				connection.setRequestProperty("Authorization", this.authorization);

				// allows to reuse the TCP connection immediately to send the next requests
				connection.setRequestProperty("Connection","keep-alive");

			}catch (IllegalStateException e)
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "Already connected\n");
			}

			// retrieve first available cookie from the local store
			boolean cookieSet= false;
			String cookie= null;
			try
			{
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "local cookie store:"+this.cookieStore);

				if (this.cookieStore!=null)
				{
					List coo= this.cookieStore.getCookies();
					CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "local cookies list:"+coo);

					if (coo!=null)
					{
						CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies# in the local store:"+coo.size());

						if (coo.size()>0)
						{
							// Only the first stored cookie is sent. HttpCookie.toString gives it
							// in name=value form, ready for the Cookie header.
							HttpCookie pco= (HttpCookie) coo.get(0);
							if (pco!=null)
							{
								cookie= pco.toString();
								CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", ">>> set cookie in the message: "+cookie);
								connection.setRequestProperty("Cookie",cookie);
								cookieSet= true;
							}else{
								CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null cookie in local store!");
							}
						}else{
							CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "no cookie available in local store");
						}
					}else{
						CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null local cookies list!");
					}
				}else{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null local cookie store!");
				}
			}catch (Exception e)
			{
					CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Exception while parsing cookies: "+e);
			}
			if (!cookieSet)
			{
				// Reading header fields makes HttpURLConnection send the request, so on a
				// cookieless call the response headers are examined before connect below.
				Map<String,List<String>> headerFields= connection.getHeaderFields();
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "header fields: "+headerFields);

				List<String> co= headerFields.get("Set-Cookie");
				CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies header: "+co);

				if (this.cookieStore!=null)
				{
					if (co!=null)
					{
						if (co.size()>0)
						{
							for (String c : co)
							{
								CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookie header: "+c);
								if (c!=null&&c.length()>0)
								{
									List cookies= null;
									// One Set-Cookie header may hold several cookies, and each is
									// checked on its own.
									cookies= HttpCookie.parse(c);
									CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies list:"+cookies);
									if (cookies!=null)
									{
										CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies# in the header:"+cookies.size());
										if (cookies.size()>0)
										{
											for (Object o : cookies)
											{
												HttpCookie cookieo= (HttpCookie) o;
												if (cookieo!=null)
												{
													try
													{
														// Only cookies whose text starts with PHPSESSID are
														// kept; other cookies are dropped.
														if (cookieo.toString().startsWith("PHPSESSID"))
														{
															// keep track of last cookie
															// ---------------------------------------

															CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[sql query eng ]  ", "<<< saving cookie in the local store "+cookieo.toString());
															// The cookie is stored with no URI, so the next
															// sendGet call finds it at index 0 regardless of the
															// path requested.
															this.cookieStore.add(null,cookieo);
														}
													}catch (Exception e)
													{
														CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", "couldn't store cookie!");
													}
												}
											}
										}else
										{
											CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "no cookie available in the message");
										}
									}else
									{
										CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null cookies list in the message!");
									}
								}else
								{
									CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null or empty cookie header in the message!");
								}
							}
						}else
						{
							CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "no cookie header in the message!");
						}
					}else
					{
						CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[sql query eng ]  ", "null cookies header in the message");
					}
				}else
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "null local cookie store!");
				}
			}

			// If the header fields were already read above, the connection is open and this call
			// has no further effect.
			connection.connect();
			this.responseCode = connection.getResponseCode();
			this.responseMessage = connection.getResponseMessage();
			// Any status other than exactly 200, including other 2xx codes, is logged at level 1
			// and makes the method return null.
			if (this.responseCode!= 200)
			{
				CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", ("Server response: " + this.responseCode +" (" + this.responseMessage + ")"));
			}else
			{
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sql query eng ]  ", ("Server response: " + this.responseCode +" (" + this.responseMessage + ")"));
			}

			if (this.responseCode!= 200)
			{
				try
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
					connection.disconnect();
				}catch (Exception e1)
				{
					CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
				}
				return null;
			}

			// The whole response body is read into one string before the connection is closed.
			String ret= CFileUtils.streamToString(connection.getInputStream());
			connection.disconnect();
			return ret;
		}catch (Throwable t)
		{
			CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Exception while communicating with Mantis server: "+t);
			try
			{
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
				connection.disconnect();
			}catch (Exception e)
			{
				CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
			}
		}
		// This point is reached only after an exception, so any failure during the exchange gives
		// null rather than an exception.
		return null;
        }
}
