/*
 * Talks to an XStudio REST server over HTTP or HTTPS with Basic authentication, sending GET, JSON
 * POST and multipart upload requests to the base URL plus a suffix. The constructor builds the
 * Authorization header once and picks HTTPS or HTTP from the base URL's protocol. Each request
 * method opens a new connection, sets the common headers, and lets attachCookies either send the
 * stored session cookie or capture a JSESSIONID from the reply. On success the response body comes
 * back as a string; otherwise the result is null. The cookie store is shared by all calls, so the
 * first reply that sets JSESSIONID supplies the cookie later requests send back.
 */
package acme;

import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;


import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.ws.commons.util.Base64;

public class XStudioRestClient implements ImportTask
{
	
		/**
		 * Accepts every cookie, but only its store is used, by attachCookies; the manager itself
		 * is not installed as the default handler.
		 */
		private final CookieManager cookieManager;

        private final CookieStore cookieStore;
        
        private final  String baseUrl;
            
        private final String username;
        private final String password;
        /**
         * Built once in the constructor and sent unchanged with every request.
         */
        private final String authHeader;
        
        /**
         * True only when the base URL parses and its protocol is https in any letter case.
         */
        private final boolean useHttps;

        
        public XStudioRestClient(String baseUrl, String username, String password)
        {
            this.baseUrl = baseUrl;
            this.username = username;
            this.password = password;
            
            // The credentials are the user and password joined by a colon and Base64-encoded: user
            // "a" and password "b" give "a:b", which encodes to "YTpi", so the header is "Basic
            // YTpi".
            final String plainAuth = username + ":" + password;
            
        	final String rawEncoded = Base64.encode(plainAuth.getBytes());
        	
        	final String rawStringEncodedAuth = new String(rawEncoded);
        	
        	// Line breaks are stripped because the encoder may wrap its output into lines, and a
        	// header value must stay on one line.
        	authHeader = ("Basic " + rawStringEncodedAuth).replaceAll("\n", "").replaceAll("\r", "");

        	CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "encodedAuth = ******");
            
            this.cookieManager = new CookieManager();
            
            this.cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

            this.cookieStore = cookieManager.getCookieStore();
            
    		// Clearing the JVM-wide cookie handler stops HttpURLConnection from handling cookies
    		// by itself, which leaves them to the store in attachCookies; this applies to every
    		// connection in the process.
    		CookieHandler.setDefault(null);

	    	HttpsURLConnection conn = null;
	    	
	    	final URL url;
	    	
            // A base URL that fails to parse is only logged; the constructor returns early with
            // useHttps false and skips the remaining traces.
            try
            {
            	url = new URL(baseUrl);
            }
            catch (Throwable t)
            {
            	t.printStackTrace();
            	
            	useHttps = false;
            	return;
            }
            	
        	if (url.getProtocol().equalsIgnoreCase("https"))
        	{
        		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "the XStudio server is an https/SSL server");
        		
        		useHttps = true;
        	}
        	else
        	{
        		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "the XStudio server is an http server");
        		
        		useHttps = false;
        	}
            
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "base url = " + baseUrl);
            CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[sql query eng ]  ", "username = " + username);
            CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "password = ******");
        }

	/**
	 * Returns the body only for status 200. Any other status or any exception is logged, the
	 * connection is disconnected, and null is returned, so callers get null in both cases.
	 */
	public String sendGet(String urlSuffix)
	{
		HttpURLConnection conn = null;
		
		try
		{
			// The suffix is appended as is, so it must bring its own leading separator when
			// baseUrl has no trailing one.
			final URL url = new URL(baseUrl + urlSuffix);
			
			CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "connecting to url \"" + url + "\"");

			try
			{
				// An https base URL gives an HTTPS connection; otherwise a plain connection is
				// opened only when the full URL's protocol is http.
				if (useHttps)
				{
					conn = (HttpsURLConnection)url.openConnection();
				}
				else if (url.getProtocol().equalsIgnoreCase("http"))
				{
					conn = (HttpURLConnection)url.openConnection();
				}
						
				conn.setRequestMethod("GET");
				
				conn.setRequestProperty("Cache-Control", "no-cache");
				conn.setRequestProperty("Cache-Control", "no-store");

				conn.setRequestProperty("Authorization", authHeader);
				conn.setRequestProperty("Connection", "keep-alive");
			}
			catch (IllegalStateException e)
			{
				// setRequestMethod and setRequestProperty throw IllegalStateException once the
				// connection is established; the request then goes on with whatever had been set
				// before.
				CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "Already connected\n");
			}

			// This runs before connect. With a stored cookie it only adds the Cookie header. With
			// an empty store, reading the response headers inside attachCookies already sends the
			// GET, and the connect below then does nothing.
			attachCookies(conn);
					
			conn.connect();

			final int status = conn.getResponseCode();
			final String message = conn.getResponseMessage();
			
			if (status != 200)
			{
				CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Server response: " + status + " (" + message + ")");
			}
			
	    	if (status == 200)
			{
				final String htmlSt = CFileUtils.streamToString(conn.getInputStream());
				conn.disconnect();
				return htmlSt;
			}
			else
			{
				// The error body is read from getErrorStream and printed to standard error before
				// disconnecting.
				final String htmlSt = CFileUtils.streamToString(conn.getErrorStream());
		    	
		    	System.err.println("ERROR=" + htmlSt);
		    	
		    	// closing the connection if it brings back an error code
			    try
				{
		    		CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
			    	conn.disconnect();
				}
				catch (Exception e)
				{
					CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
				}
			}
		} catch (Throwable th)
		{
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Exception while communicating with XStudio REST server: " + th);
			
			// If the failure came before openConnection, conn is still null; disconnect then
			// throws and only the second trace is written.
			try
			{
				CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
		    	conn.disconnect();
			}
			catch (Exception e)
			{
				CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
			}
		}
		
		return null;
	}

	/**
	 * Posts postData as UTF-8 JSON and returns the body for status 200 or 201; any other status or
	 * any exception gives null.
	 */
	public String sendPost(String urlSuffix, String postData)
	{
		HttpURLConnection conn = null;
		
		try
		{
			final URL url = new URL(baseUrl + urlSuffix);
			
			CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "connecting to url \"" + url + "\"");

			try
			{
					if (useHttps)
					{
						conn = (HttpsURLConnection)url.openConnection();
					}
					else if (url.getProtocol().equalsIgnoreCase("http"))
					{
						conn = (HttpURLConnection)url.openConnection();
					}
						
				conn.setRequestMethod("POST");
				
				conn.setRequestProperty("Cache-Control", "no-cache");
				conn.setRequestProperty("Cache-Control", "no-store");
				
				conn.setRequestProperty("Authorization", authHeader);
				conn.setRequestProperty("Connection", "keep-alive");
				
				conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
				
				// A stored cookie has to be set before the output stream is opened, because
				// opening it connects, and later header changes throw IllegalStateException.
				if (!cookieStore.getCookies().isEmpty())
					attachCookies(conn);
				
				conn.setDoOutput(true);
				
				// Closing the writer also closes the request body stream.
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
				writer.write(postData);
				writer.flush();
				writer.close();
				
				// With an empty store, the reply can only be read once the body is written, so
				// this is where the session cookie is taken from its Set-Cookie headers.
				if (cookieStore.getCookies().isEmpty())
					attachCookies(conn);
			}
			catch (IllegalStateException e)
			{
				CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "Already connected\n");
			}

			// By now the request has normally been sent by writing the body or reading the
			// headers; connect on a connected instance does nothing.
			conn.connect();
			
			final int status = conn.getResponseCode();
			final String message = conn.getResponseMessage();
			
			if ((status != 200) && (status != 201))
			{
				CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Server response: " + status + " (" + message + ")");
			}
			
	    	if ((status == 200) || (status == 201))
			{
				final String htmlSt = CFileUtils.streamToString(conn.getInputStream());
				conn.disconnect();
				return htmlSt;
			}
			else
			{
		    	// closing the connection if it brings back an error code
			    try
				{
		    		CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
			    	conn.disconnect();
				}
				catch (Exception e)
				{
					CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
				}
			}
		} catch (Throwable th)
		{
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Exception while communicating with XStudio REST server: " + th);

			try
			{
				CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
		    	conn.disconnect();
			}
			catch (Exception e)
			{
				CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
			}
		}
		
		return null;
	}

	/**
	 * Sends sourceFile as a single multipart/form-data part named "file", after reading the whole
	 * file into memory. It returns the body for status 200 or 201, and null otherwise.
	 */
	public String uploadFile(String urlSuffix, File sourceFile)
	{
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// Each delimiter line is two hyphens plus this boundary, and the closing one adds two more
		// hyphens; the boundary must not occur inside the file bytes.
		String boundary =  "*****";

		HttpURLConnection conn = null;
		
		try
		{
			final URL url = new URL(baseUrl + urlSuffix);
			
			CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "connecting to url \"" + url + "\"");

			try
			{
					if (useHttps)
					{
						conn = (HttpsURLConnection)url.openConnection();
					}
					else if (url.getProtocol().equalsIgnoreCase("http"))
					{
						conn = (HttpURLConnection)url.openConnection();
					}
						
				conn.setRequestMethod("POST");
				
				conn.setRequestProperty("Cache-Control", "no-cache");
				conn.setRequestProperty("Cache-Control", "no-store");
				
				conn.setRequestProperty("Authorization", authHeader);
				conn.setRequestProperty("Connection", "keep-alive");
				
				conn.setUseCaches(false);
				
				conn.setDoInput(true);
				
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
				conn.setRequestProperty("Content-Transfer-Encoding", "binary");
				
				if (!cookieStore.getCookies().isEmpty())
					attachCookies(conn);
				
				conn.setDoOutput(true);
				
				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				// Body layout: "--*****" CRLF, the Content-Disposition line with the file name, an
				// empty line, the raw file bytes, CRLF, then "--*****--" CRLF.
				dos.writeBytes(twoHyphens + boundary + lineEnd);
				dos.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\"" + sourceFile.getName() + "\"" + lineEnd);
				dos.writeBytes(lineEnd);
				
				// A missing or unreadable file throws here, and the outer catch turns that into a
				// null result.
				dos.write(Files.readAllBytes(sourceFile.toPath()));
				dos.writeBytes(lineEnd);
		        dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

		        dos.flush();
		        dos.close();
		        
		        // As in sendPost, an empty store is filled from the reply's Set-Cookie headers
		        // once the body has been sent.
		        if (cookieStore.getCookies().isEmpty())
		        	attachCookies(conn);
			}
			catch (IllegalStateException e)
			{
				CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "Already connected\n");
			}

			conn.connect();
			
			final int status = conn.getResponseCode();
			final String message = conn.getResponseMessage();
			
			if ((status != 200) && (status != 201))
			{
				CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Server response: " + status + " (" + message + ")");
			}
			
	    	if ((status == 200) || (status == 201))
			{
				final String htmlSt = CFileUtils.streamToString(conn.getInputStream());
				conn.disconnect();
				return htmlSt;
			}
			else
			{
		    	// closing the connection if it brings back an error code
			    try
				{
		    		CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
			    	conn.disconnect();
				}
				catch (Exception e)
				{
					CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
				}
			}
		} catch (Throwable th)
		{
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Exception while communicating with XStudio REST server: " + th);

			try
			{
				CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Disconnecting...");
		    	conn.disconnect();
			}
			catch (Exception e)
			{
				CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "Couldn't disconnect...");
			}
		}
		
		return null;
	}
	
    /**
     * Sends the first cookie of the local store with the request; when there is none, stores the
     * JSESSIONID cookies set in the response headers.
     */
    private void attachCookies(HttpURLConnection conn)
    {
    	boolean cookieFound = false;

    	String cookieAmalgam = null;

		try
		{
			CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "local cookie store:" + cookieStore);
			
			if (cookieStore != null)
			{
				final List cookies = cookieStore.getCookies();
				
				CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "local cookies list:" + cookies);
				
				if (cookies != null)
				{
					CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "cookies# in the local store:" + cookies.size());
				    
				    if (cookies.size() > 0)
				    {
								// Only the first stored cookie is sent, and its toString form
								// becomes the whole Cookie header value.
								final HttpCookie cookie = (HttpCookie)cookies.get(0);

						        if (cookie != null)
						        {
						        	cookieAmalgam = cookie.toString();
						        	
						        	CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", ">>> set cookie in the message: " + cookieAmalgam);
									
									conn.setRequestProperty("Cookie", cookieAmalgam);
									
							        cookieFound = true;
						        }
						        else
						        {
						        	CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookie in local store!");
						        }
				    }
				    else
					{
						CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie available in local store");
					}
				}
				else
				{
					CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookies list!");
				}
			}
			else
			{
	        	CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookie store!");
			}
		}
		catch (Exception e)
		{
			CTraceUtils.trace((short)1, AppContext.traceLevel, true, "[sql query eng ]  ", "Exception while parsing cookies: " + e);
		}
		
		if (!cookieFound)
	    {
			// With no cookie to send, reading the header fields makes the connection send the
			// request and wait for the reply, so this branch also performs the caller's request.
			Map<String, List<String>> headers = conn.getHeaderFields();
			
			CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "header fields: " + headers);

		    final List<String> cookiesHeader = headers.get("Set-Cookie");
		    
		    CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "cookies header: " + cookiesHeader);

		    if (cookieStore != null)
		    {
						    if (cookiesHeader != null)
						    {
							    if (cookiesHeader.size() > 0)
							    {
								    for (final String cookieHeader : cookiesHeader)
								    {
								    	CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "cookie header: " + cookieHeader);
								    	
								    	if (cookieHeader != null && cookieHeader.length() > 0)
								    	{
									    	// A single Set-Cookie header may carry more than one
									    	// cookie; HttpCookie.parse splits it into a list.
									    	final List cookies = HttpCookie.parse(cookieHeader);
									    	
									    	CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "cookies list:" + cookies);
									    	
									    	if (cookies != null)
									    	{
									    		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "cookies# in the header:" + cookies.size());
									    		
									    		if (cookies.size() > 0)
									    		{
										    		for (Iterator it2 = cookies.iterator(); it2.hasNext();)
										            {
										                HttpCookie cookie = (HttpCookie)it2.next();
										                
										                if (cookie != null)
										                {
										                	try
										            		{
											                	// Only cookies whose name begins with JSESSIONID are
											                	// kept; any other cookie from the server is dropped.
											                	if (cookie.toString().startsWith("JSESSIONID"))
											                	{
											                		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "<<< saving cookie in the local store " + cookie.toString());
											                		
												                	// The cookie is stored with a null URI, so it is
												                	// tied to no host, and getCookies returns it for
												                	// every later request of this client.
												                	cookieStore.add(null, cookie);
											                	}
											            	}
											            	catch (Exception e)
											            	{
											            		CTraceUtils.trace((short)4, AppContext.traceLevel, true, "[sql query eng ]  ", "couldn't store cookie!");
											            	}
										                }
										            }
									    		}
									    		else
									    		{
									    			CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie available in the message");
									    		}	
									    	}
									    	else
									    	{
									    		CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookies list in the message!");
									    	}
								    	}
								    	else
								    	{
								    		CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null or empty cookie header in the message!");
								    	}
								    }
							    }
							    else
								{
									CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "no cookie header in the message!");
								}
						    }
						    else
						    {
						    	CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[sql query eng ]  ", "null cookies header in the message");
						    }
		    }
		    else
		    {
		    	CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[sql query eng ]  ", "null local cookie store!");
		    }
	    }
    }
}
