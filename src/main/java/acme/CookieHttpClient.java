/*
 * Sends authenticated GET and POST requests to paths under one base URL and hands back the
 * response body as a string, or null after any exception or an unaccepted status code. The
 * constructor parses the base URL once to decide between plain HTTP and HTTPS. For HTTPS it either
 * builds a per-instance socket factory and hostname verifier from accept-any trust objects or
 * installs the application's socket factory as the JVM-wide HTTPS default. get and post each open
 * a fresh connection, set the bearer header, pass the connection through configureTls and
 * applyCookies, then connect, check the status and read the whole body. A private cookie store
 * keeps JSESSIONID cookies taken from responses, and applyCookies puts the first stored one on a
 * request that is not yet connected. The url, responseCode and responseMessage fields are
 * overwritten by every call, so they describe only the latest request.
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

public class CookieHttpClient implements ImportTask
{
   // internal stuff to allow client to accept self-signed certificate when
   // communicating with https server whose certificate is not signed an
   // authority such as DigiCert, GoDaddy, VeriSign, Symantec (RSA), ...
   static HostnameVerifier trustAllHostnameVerifier = null;
   /**
    * One accept-any trust manager, created in the static block and shared by every instance; it
    * only takes effect through the TLS context the constructor builds from it.
    */
   static TrustManager trustAllManager = null;
   /**
    * Static and shared: each instance that takes the accept-any path overwrites it with its own
    * factory, while connections use the per-instance copy in connectionSocketFactory.
    */
   static SSLSocketFactory sslSocketFactory = null;

   /**
    * Runs once when the class loads, so the same verifier and trust manager objects back every
    * instance.
    */
   static
   {
      trustAllHostnameVerifier = new CYesHostnameVerifier();
      trustAllManager = new CYesTrustManager();
   }

   /**
    * Prefix of every request URL; get and post append a slash and the resource path, so a base
    * ending in "/api" and the path "issues" give ".../api/issues", and a base that already ends in
    * a slash yields a double slash.
    */
   private final String     baseUrl;

   private final String     username;
   private final String     authToken;
   /**
    * Built once from the token and sent unchanged on every request; a null token gives the text
    * "Bearer null".
    */
   private final String     authHeader;

   /**
    * Serves only to supply an in-memory cookie store; it is never installed as the cookie handler,
    * and applyCookies adds cookies to the store directly, so its accept-all policy does not filter
    * what gets stored.
    */
   private CookieManager    cookieManager = null;
   private CookieStore      cookieStore   = null;

   /**
    * Stay null unless the constructor's accept-any setup succeeded; configureTls applies each one
    * only when it is non-null, otherwise the connection keeps the JVM default.
    */
   private SSLSocketFactory connectionSocketFactory    = null;
   private HostnameVerifier connectionHostnameVerifier = null;

   /**
    * Holds the last URL built: the parsed base URL after construction, then the full request URL
    * of the latest get or post.
    */
   private URL              url;
   /**
    * Decided once from the base URL's scheme; it stays false when the base URL cannot be parsed,
    * and get and post use it rather than the request URL's scheme to pick the HTTPS branch.
    */
   public  boolean          https         = false;

   /**
    * Status code and message of the most recent request that got a response; they keep their last
    * values after get or post returns null.
    */
   private int              responseCode;
   private String           responseMessage;



   ///----------------------------------------------------------------------

   public  CookieHttpClient (int trustLevel, String baseUrl, String username,
                             String token)
   {
      this.baseUrl   = baseUrl;
      this.username  = username;
      this.authToken = token;
      // Bearer scheme with the token sent as is; the trace below prints a masked value, so it does
      // not write the token to the log.
      this.authHeader = "Bearer " + token;
      CTraceUtils.trace ((short) 4,
                         AppSettings.traceLevel,
                         true,
                         "[sql query eng ]  ",
                         "encodedAuth = Bearer <hidden>");

      // use a private cookie store instead of a default cookie handler
      cookieManager = new CookieManager ();
      cookieManager.setCookiePolicy (CookiePolicy.ACCEPT_ALL);
      cookieStore   = cookieManager.getCookieStore ();
      // Clears the process-wide default cookie handler, so HttpURLConnection neither records nor
      // sends cookies by itself for any connection in the JVM, and the only cookies a request
      // carries are the ones applyCookies sets.
      CookieHandler.setDefault (null);

      try
      {
         this.url = new URL (baseUrl);
      }
      catch (Throwable e)
      {
         // On a malformed base URL the constructor prints the trace and returns early: https stays
         // false, no TLS setup happens and the base URL and username are not logged, yet get and
         // post will still try baseUrl plus the path.
         e.printStackTrace ();
         return;
      }
      // Case-insensitive, so a base URL starting with HTTPS also takes the TLS branch.
      if (this.url.getProtocol().equalsIgnoreCase("https") == true)
      {
         CTraceUtils.trace ((short) 3,
                            AppSettings.traceLevel,
                            true,
                            "[sql query eng ]  ",
                            "the YouTrack server is an https/SSL server");
         this.https = true;
         // The configuration object decides, for the given trustLevel, whether any server
         // certificate is accepted.
         if (AppContext.bugTrackingConfigBackup.isAcceptAnyCertificate
                (trustLevel) == true)
         {
            CTraceUtils.trace
               ((short) 2, AppContext.traceLevel, true,
                "[sql query eng ]  ", "==> accepting ANY certificate");
            TrustManager[] trustManagers = new TrustManager[] {trustAllManager};
            SSLContext     sc =null;
            // SSLContext.getInstance can throw NoSuchAlgorithmException and init can throw
            // KeyManagementException; either one lands in the empty catch, leaving both
            // per-instance fields null so configureTls changes nothing and the default SSL
            // settings apply.
            try
            {
               sc = SSLContext.getInstance ("TLS");
               // Null key managers and a null SecureRandom make init use the defaults for those;
               // only the trust decision is replaced.
               sc.init (null, trustManagers, null);
               // Written to the static field first, so the most recent instance to reach this line
               // wins there; the connection path reads the instance copy set next.
               sslSocketFactory = sc.getSocketFactory ();
               this.connectionSocketFactory    = sslSocketFactory;
               this.connectionHostnameVerifier = trustAllHostnameVerifier;
            }
            catch (Exception e)
            {
               // leave the default SSL settings in place
            }
         }
         else
         {
            CTraceUtils.trace ((short) 3,
                               AppSettings.traceLevel,
                               true,
                               "[sql query eng ]  ",
                               " ==> accepting only certificate matching a certificate " +
                               "from the local/private keystore");
            // Sets the process-wide default, which every HttpsURLConnection created afterwards
            // picks up, including those made by other code; because the per-instance fields stay
            // null here, configureTls leaves that default in place.
            HttpsURLConnection.setDefaultSSLSocketFactory (AppContext.sslFactory);
         }
      }
      else
      {
         CTraceUtils.trace ((short) 3,
                            AppSettings.traceLevel,
                            true,
                            "[sql query eng ]  ",
                            "the YouTrack server is an http server");
         // Any scheme other than https lands here, not only http; get and post then open a
         // connection only when the request URL's scheme is http.
         this.https = false;
      }
      CTraceUtils.trace ((short) 3,
                         AppSettings.traceLevel,
                         true,
                         "[sql query eng ]  ",
                         "base url = " + baseUrl);
      CTraceUtils.trace ((short) 3,
                         AppSettings.traceLevel,
                         true,
                         "[sql query eng ]  ",
                         "username = " + username);
   }



   ///----------------------------------------------------------------------

   public String   get (String resourcePath)
   {
      // Stays null when https is false and the request URL's scheme is not http; the first call on
      // it then throws NullPointerException, which the outer catch turns into a null result.
      HttpURLConnection urlConnection = null;

      try
      {
         // Rebuilt on every call from the base URL, so a path with a leading slash produces two
         // slashes; a malformed result throws MalformedURLException, caught below.
         this.url = new URL (this.baseUrl + "/" + resourcePath);

         CTraceUtils.trace ((short) 3,
                            AppSettings.traceLevel,
                            true,
                            "[sql query eng ]  ",
                            "connecting to url \"" + this.url + "\"");
         try
         {
            if (this.https == true)
            {
               HttpsURLConnection httpsConnection = (HttpsURLConnection)this.url.openConnection ();
               // Applied before connect, since the socket factory and verifier only affect a
               // connection that has not yet opened its socket.
               configureTls (httpsConnection);
               urlConnection = httpsConnection;
            }
            else if (this.url.getProtocol().equalsIgnoreCase("http") == true)
            {
               urlConnection = (HttpURLConnection)this.url.openConnection ();
            }

            // setRequestMethod and setRequestProperty throw IllegalStateException once the
            // connection is open; the catch below only logs that and goes on with whatever was set
            // so far.
            urlConnection.setRequestMethod ("GET");
            urlConnection.setRequestProperty ("Cache-Control", "no-cache");
            urlConnection.setRequestProperty ("Cache-Control", "no-store");
            urlConnection.setRequestProperty("Authorization",
                                             this.authHeader);
            urlConnection.setRequestProperty ("Connection","keep-alive");
         }
         catch (IllegalStateException e)
         {
            CTraceUtils.trace ((short) 3,
                               AppSettings.traceLevel,
                               true,
                               "[sql query eng ]  ",
                               "Already connected\n");
         }
         // Must run before connect so a stored cookie goes into the request headers; when no
         // cookie was set, applyCookies reads the header fields, which already sends the request
         // and reads the response, and connect then has nothing left to do.
         applyCookies (urlConnection);
         urlConnection.connect ();

         //---------------------------------------------------------------
         this.responseCode    = urlConnection.getResponseCode ();
         this.responseMessage = urlConnection.getResponseMessage ();
         // Only 200 counts as success for GET; a 204 or 404, for example, is logged at trace level
         // 1 instead of 3 and then makes the method return null.
         if (this.responseCode != HttpURLConnection.HTTP_OK)
         {
            CTraceUtils.trace ((short) 1,
                               AppSettings.traceLevel,
                               true,
                               "[sql query eng ]  ",
                               "Server response: " +
                               this.responseCode + " (" + this.responseMessage + ")");
         }
         else
         {
            CTraceUtils.trace ((short) 3,
                               AppSettings.traceLevel,
                               true,
                               "[sql query eng ]  ",
                               "Server response: " +
                               this.responseCode + " (" + this.responseMessage + ")");
         }
         ///---------------------------------------------------------------

         if (this.responseCode != HttpURLConnection.HTTP_OK)
         {
            try
            {
               CTraceUtils.trace ((short) 1,
                                  AppSettings.traceLevel,
                                  true,
                                  "[sql query eng ]  ",
                                  "Disconnecting...");
               urlConnection.disconnect ();
            }
            catch (Exception e)
            {
               CTraceUtils.trace ((short) 1,
                                  AppSettings.traceLevel,
                                  true,
                                  "[sql query eng ]  ",
                                  "Couldn't disconnect...");
            }
            // The connection is released before returning null, and responseCode and
            // responseMessage keep the rejected status.
            return (null);
         }

         //---------------------------------------------------------------
         String      xml = CFileUtils.streamToString (urlConnection.getInputStream ());
         // The body has been read in full into a string before disconnect releases the connection.
         urlConnection.disconnect ();
         return (xml);
         ///---------------------------------------------------------------
      }
      catch (Throwable e)
      {
         // Catches every Throwable, errors included, so a bad URL, a null connection, an I/O
         // failure or a cookie parse error all end in a null result rather than escaping.
         CTraceUtils.trace ((short) 1,
                            AppSettings.traceLevel,
                            true,
                            "[sql query eng ]  ",
                            "Exception while communicating with YouTrack server: " + e);
         try
         {
            CTraceUtils.trace ((short) 1,
                               AppSettings.traceLevel,
                               true,
                               "[sql query eng ]  ",
                               "Disconnecting...");
            // urlConnection may still be null here, for example when the URL could not be built;
            // the inner catch absorbs the resulting NullPointerException.
            urlConnection.disconnect ();
         }
         catch (Exception e2)
         {
            CTraceUtils.trace ((short) 1,
                               AppSettings.traceLevel,
                               true,
                               "[sql query eng ]  ",
                               "Couldn't disconnect...");
         }
      }
      return (null);
   }



   ///----------------------------------------------------------------------

   public String  post (String resourcePath, String body)
   {
      // As in get, this stays null for a non-http scheme on a plain connection, and the exception
      // path then returns null.
      HttpURLConnection httpcon = null;

      try
      {
         this.url = new URL (this.baseUrl + "/" + resourcePath);
         CTraceUtils.trace ((short) 3,
                            AppSettings.traceLevel,
                            true,
                            "[sql query eng ]  ",
                            "connecting to url \"" + url + "\"");
         try
         {
            if (https == true)
            {
               HttpsURLConnection httpsConnection = (HttpsURLConnection)url.openConnection ();
               // TLS settings go on before getOutputStream below, because that call opens the
               // connection.
               configureTls (httpsConnection);
               httpcon = httpsConnection;
            }
            else if (url.getProtocol().equalsIgnoreCase("http") == true)
            {
               httpcon = (HttpURLConnection)url.openConnection ();
            }

            httpcon.setRequestMethod ("POST");
            httpcon.setRequestProperty ("Cache-Control", "no-cache");
            httpcon.setRequestProperty ("Cache-Control", "no-store");
            httpcon.setRequestProperty("Authorization", this.authHeader);
            httpcon.setRequestProperty ("Connection","keep-alive");
            // Declares UTF-8, matching the encoder the body is written with below.
            httpcon.setRequestProperty ("Content-Type",
                                        "application/json;charset=utf-8");
            // Required before getOutputStream, which otherwise throws ProtocolException; the outer
            // handler catches that and the method returns null.
            httpcon.setDoOutput (true);
            // getOutputStream connects the connection, so every request header must be set above
            // this line.
            BufferedWriter out = new BufferedWriter (new OutputStreamWriter(httpcon.getOutputStream(),
                                                                            "UTF-8"));
            // A null body makes write throw NullPointerException, which the outer catch turns into
            // a null result.
            out.write (body);
            out.flush ();
            // Closing the writer also closes the connection's output stream, which completes the
            // request body.
            out.close ();
         }
         catch (IllegalStateException e)
         {
            CTraceUtils.trace ((short) 3,
                               AppSettings.traceLevel,
                               true,
                               "[sql query eng ]  ",
                               "Already connected\n" + e.getMessage ());
            e.printStackTrace ();
         }
         applyCookies (httpcon);
         // A no-op at this point, since getOutputStream has already connected.
         httpcon.connect ();

         //---------------------------------------------------------------
         this.responseCode    = httpcon.getResponseCode ();
         this.responseMessage = httpcon.getResponseMessage ();
         // Both 200 and 201 count as success for POST; a 204 No Content, for example, is logged at
         // level 1 and yields null.
         if ((this.responseCode != HttpURLConnection.HTTP_OK) &&
             (this.responseCode != HttpURLConnection.HTTP_CREATED))
         {
            CTraceUtils.trace ((short) 1,
                               AppSettings.traceLevel,
                               true,
                               "[sql query eng ]  ",
                               "Server response: " +
                               this.responseCode + " (" + this.responseMessage + ")");
         }
         else
         {
            CTraceUtils.trace ((short) 3,
                               AppSettings.traceLevel,
                               true,
                               "[sql query eng ]  ",
                               "Server response: " +
                               this.responseCode + " (" + this.responseMessage + ")");
         }
         ///---------------------------------------------------------------

         if ((this.responseCode != HttpURLConnection.HTTP_OK) &&
             (this.responseCode != HttpURLConnection.HTTP_CREATED))
         {
            try
            {
               CTraceUtils.trace ((short) 1,
                                  AppSettings.traceLevel,
                                  true,
                                  "[sql query eng ]  ",
                                  "Disconnecting...");
               httpcon.disconnect ();
            }
            catch (Exception e)
            {
               CTraceUtils.trace ((short) 1,
                                  AppSettings.traceLevel,
                                  true,
                                  "[sql query eng ]  ",
                                  "Couldn't disconnect...");
            }
            return (null);
         }

         //---------------------------------------------------------------
         String      xml = CFileUtils.streamToString (httpcon.getInputStream ());
         httpcon.disconnect ();
         return (xml);
         ///---------------------------------------------------------------
      }
      catch (Throwable e)
      {
         CTraceUtils.trace ((short) 1,
                            AppSettings.traceLevel,
                            true,
                            "[sql query eng ]  ",
                            "Exception while communicating with YouTrack server: " + e);
         try
         {
            CTraceUtils.trace ((short) 1,
                               AppSettings.traceLevel,
                               true, "[sql query eng ]  ",
                               "Disconnecting...");
            httpcon.disconnect ();
         }
         catch (Exception e2)
         {
            CTraceUtils.trace ((short) 1,
                               AppSettings.traceLevel,
                               true,
                               "[sql query eng ]  ",
                               "Couldn't disconnect...");
         }
      }
      return (null);
   }



   ///----------------------------------------------------------------------
   //                                PRIVATE
   ///----------------------------------------------------------------------

   private void  configureTls (HttpsURLConnection connection)
   {
      // Each setting is applied only when the constructor prepared one, so in the keystore or
      // accept-any-failed case the connection keeps the default factory it received at creation.
      if (this.connectionSocketFactory != null)
      {
         connection.setSSLSocketFactory (this.connectionSocketFactory);
      }
      if (this.connectionHostnameVerifier != null)
      {
         connection.setHostnameVerifier (this.connectionHostnameVerifier);
      }
   }

   ///----------------------------------------------------------------------

   private void  applyCookies (HttpURLConnection urlConnection)
   {
      // Records whether a Cookie header was set; it stays false on every path where none was,
      // including when setting it throws, and that alone decides whether the second phase runs.
      boolean applied = false;
      try
      {
         CTraceUtils.trace ((short) 4,
                            AppSettings.traceLevel,
                            true,
                            "[sql query eng ]  ",
                            "local cookie store:" + this.cookieStore);
         if (this.cookieStore != null)
         {
            // getCookies returns every unexpired cookie in the store, whatever URI it was added
            // under.
            List<HttpCookie> listCookie = this.cookieStore.getCookies ();
            CTraceUtils.trace ((short) 4,
                               AppSettings.traceLevel,
                               true,
                               "[sql query eng ]  ",
                               "local cookies list:" + listCookie);
            if (listCookie != null)
            {

               CTraceUtils.trace ((short) 4,
                                  AppSettings.traceLevel,
                                  true,
                                  "[sql query eng ]  ",
                                  "cookies# in the local store:" +
                                  listCookie.size ());
               // Only the first cookie in the list is sent; the store receives nothing but cookies
               // whose text begins with JSESSIONID, added by the second phase.
               if (listCookie.size () > 0)
               {
                  HttpCookie cookie = listCookie.get (0);
                  if (cookie != null)
                  {
                     // For a plain Netscape-style cookie toString gives name=value, so a stored
                     // JSESSIONID with value abc is sent as JSESSIONID=abc; a version 1 cookie
                     // prints with a quoted value and its attributes.
                     String cookieString = cookie.toString ();
                     CTraceUtils.trace ((short) 4,
                                        AppSettings.traceLevel,
                                        true,
                                        "[sql query eng ]  ",
                                        ">>> set cookie in the message: " +
                                        cookieString);
                     // Replaces any Cookie header already set; on an already open connection this
                     // throws IllegalStateException, caught below, leaving applied false.
                     urlConnection.setRequestProperty ("Cookie", cookieString);
                     applied = true;
                  }
                  else
                  {
                     CTraceUtils.trace ((short) 1,
                                        AppSettings.traceLevel,
                                        true,
                                        "[sql query eng ]  ",
                                        "null cookie in local store!");
                  }
               }
               else
               {
                  CTraceUtils.trace ((short) 4,
                                     AppSettings.traceLevel,
                                     true,
                                     "[sql query eng ]  ",
                                     "no cookie available in local store");
               }
            }
            else
            {
               CTraceUtils.trace ((short) 1,
                                  AppSettings.traceLevel,
                                  true,
                                  "[sql query eng ]  ",
                                  "null local cookies list!");
            }
         }
         else
         {
            CTraceUtils.trace ((short) 1,
                               AppSettings.traceLevel,
                               true,
                               "[sql query eng ]  ",
                               "null local cookie store!");
         }
      }
      catch (Exception e)
      {
         CTraceUtils.trace ((short) 1,
                            AppSettings.traceLevel,
                            true,
                            "[sql query eng ]  ",
                            "Exception while parsing cookies: " + e);
      }
      // Second phase, reached only when no cookie was sent, so once a session cookie is stored
      // later Set-Cookie headers are not read. getHeaderFields connects if needed and reads the
      // response headers, which means the request is sent here.
      if (applied == false)
      {
         // ====================================================
         // - Parse the cookies set in the response message so //
         // that they are added in the local cookie storage    //
         // ====================================================
         Map<java.lang.String,java.util.List<java.lang.String>> headers =
               urlConnection.getHeaderFields ();
         CTraceUtils.trace ((short) 4,
                            AppSettings.traceLevel,
                            true,
                            "[sql query eng ]  ",
                            "header fields: " + headers);
         // Null when the response has no Set-Cookie field; each list entry is one Set-Cookie
         // header line.
         List<String> cookiesHeader = headers.get ("Set-Cookie");
         CTraceUtils.trace ((short) 4,
                            AppSettings.traceLevel,
                            true,
                            "[sql query eng ]  ",
                            "cookies header: " + cookiesHeader);
         if (this.cookieStore != null)
         {
            if (cookiesHeader != null)
            {
               if (cookiesHeader.size () > 0)
               {
                  for (String cookieTemp : cookiesHeader)
                  {
                     CTraceUtils.trace ((short) 4,
                                        AppSettings.traceLevel,
                                        true,
                                        "[sql query eng ]  ",
                                        "cookie header: " + cookieTemp);
                     if ((cookieTemp!= null) && (cookieTemp.length()>0))
                     {
                        // HttpCookie.parse throws IllegalArgumentException on a header it cannot
                        // parse; nothing in this loop catches it, so it leaves applyCookies and
                        // the calling get or post returns null.
                        List<HttpCookie> listCookie =
                              HttpCookie.parse (cookieTemp);
                        CTraceUtils.trace ((short) 4,
                                           AppSettings.traceLevel,
                                           true,
                                           "[sql query eng ]  ",
                                           "cookies list:" + listCookie);
                        if (listCookie != null)
                        {
                           CTraceUtils.trace ((short) 4,
                                              AppSettings.traceLevel,
                                              true,
                                              "[sql query eng ]  ",
                                              "cookies# in the header:" +
                                              listCookie.size ());
                           if (listCookie.size () > 0)
                           {
                              for (HttpCookie cookieTemp2 : listCookie)
                              {
                                 // parse the JSESSIONID cookie only (if exists)
                                 if (cookieTemp2 != null)
                                 {
                                    try
                                    {
                                       // A prefix test on the cookie's text: a header of
                                       // JSESSIONID=abc; Path=/ is stored, lang=en is skipped, and
                                       // a name such as JSESSIONID2 also passes.
                                       if (cookieTemp2.toString().startsWith("JSESSIONID") == true)
                                       {
                                          CTraceUtils.trace ((short) 4,
                                                             AppSettings.traceLevel,
                                                             true,
                                                             "[sql query eng ]  ",
                                                             "<<< saving cookie in the local store " +
                                                             cookieTemp2.toString ());
                                          // A null URI is allowed and files the cookie under no
                                          // host, and the first phase then sends it on later
                                          // requests whatever their host.
                                          this.cookieStore.add (null, cookieTemp2);
                                       }
                                    }
                                    catch (Exception e)
                                    {
                                       CTraceUtils.trace ((short) 3,
                                                          AppSettings.traceLevel,
                                                          true,
                                                          "[sql query eng ]  ",
                                                          "couldn't store cookie!");
                                    }
                                 }
                              }
                           }
                           else
                           {
                              CTraceUtils.trace ((short) 4,
                                                 AppSettings.traceLevel,
                                                 true,
                                                 "[sql query eng ]  ",
                                                 "no cookie available in the message");
                           }
                        }
                        else
                        {
                           CTraceUtils.trace ((short) 1,
                                              AppSettings.traceLevel,
                                              true,
                                              "[sql query eng ]  ",
                                              "null cookies list in the message!");
                        }
                     }
                     else
                     {
                        CTraceUtils.trace ((short) 1,
                                           AppSettings.traceLevel,
                                           true,
                                           "[sql query eng ]  ",
                                           "null or empty cookie header in the message!");
                     }
                  }
               }
               else
               {
                  CTraceUtils.trace ((short) 1,
                                     AppSettings.traceLevel,
                                     true,
                                     "[sql query eng ]  ",
                                     "no cookie header in the message!");
               }
            }
            else
            {
               CTraceUtils.trace ((short) 4,
                                  AppSettings.traceLevel,
                                  true,
                                  "[sql query eng ]  ",
                                  "null cookies header in the message");
            }
         }
         else
         {
            CTraceUtils.trace ((short) 1,
                               AppSettings.traceLevel,
                               true,
                               "[sql query eng ]  ",
                               "null local cookie store!");
         }
      }
   }
}
