/*
 * Sends REST requests to one server whose base URL is fixed at construction, and returns the
 * response body as a string or null on any failure. The constructor checks the base URL's protocol
 * once. For https it builds a TLS context whose only trust manager is a CYesTrustManager, and
 * keeps it with a CYesHostnameVerifier. getData and pxxxData open an HttpURLConnection per call
 * and apply that stored TLS state through acceptAnyCertificate. patchData instead goes through
 * java.net.http's HttpClient, which is given the stored SSLContext. Every request carries the
 * X-API-KEY header.
 */
package com.zenrano.xcommon.utils.network;

import com.zenrano.xcommon.utils.CFileUtils;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * This class manages the connection(s) to one server.
 * 
 * @see CCometRestBackend
 */
public class CCometRestConnectionManager {
    private final String baseUrl;
    private final String apiKey;
    /**
     * Set exactly once in the constructor, and false when the base URL can't be parsed.
     */
    private final boolean useHttps;
    /**
     * These three stay null for http, or when TLS setup throws; connections then keep the JVM
     * defaults.
     */
    private SSLSocketFactory sslSocketFactory = null;
    private SSLContext sslContext = null;
    private HostnameVerifier hostnameVerifier = null;

    public CCometRestConnectionManager(String baseUrl, String apiKey) {
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;

        // initialize the support for accessing any SSL certificate
        HostnameVerifier ignoredHostNameVerifier = new CYesHostnameVerifier();
        TrustManager ignoredTrustManager = new CYesTrustManager();

        URL backendBaseUrl;
        try {
            backendBaseUrl = new URL(baseUrl);
        } catch (Throwable e) {
            e.printStackTrace();
            this.useHttps = false;
            return;
        }
        if (backendBaseUrl.getProtocol().equalsIgnoreCase("https")) {
            System.out.println("the Comet server is an https/SSL server");
            this.useHttps = true;
            System.out.println("==> accepting ANY certificate");
            SSLContext sc;
            TrustManager[] trustAllCerts = new TrustManager[] {
                    ignoredTrustManager };
            try {
                sc = SSLContext.getInstance("TLS");
                // Null key managers and a null SecureRandom leave those to the provider's
                // defaults; only the trust manager is supplied.
                sc.init(null, trustAllCerts, null);
                // All three fields are assigned only after init succeeds, so a failure leaves them
                // all null together.
                this.sslSocketFactory = sc.getSocketFactory();
                this.sslContext = sc;
                this.hostnameVerifier = ignoredHostNameVerifier;
            } catch (Exception ex) {
                // noop
            }
        } else {
            System.out.println("the Comet server is an http server");
            this.useHttps = false;
        }
    }

    // GET via HttpURLConnection
    public String getData(String cometServicePathAndQuery) {
        String result = null;
        HttpURLConnection conn = null;
        try {
            URL getCommand = new URL(baseUrl + cometServicePathAndQuery);
            System.out.println("connecting to url \"" + getCommand + "\"");
            try {
                // If useHttps is false and the URL isn't http (for example "ftp:"), conn stays
                // null, the next call throws NullPointerException, and the outer catch returns
                // null.
                if (this.useHttps) {
                    conn = (HttpsURLConnection) getCommand.openConnection();
                    acceptAnyCertificate((HttpsURLConnection) conn);
                } else if (getCommand.getProtocol().equalsIgnoreCase("http")) {
                    conn = (HttpURLConnection) getCommand.openConnection();
                }

                conn.setRequestMethod("GET");
                conn.setRequestProperty("Cache-Control", "no-cache");
                // setRequestProperty replaces the earlier value of the same header, so only
                // "no-store" is sent.
                conn.setRequestProperty("Cache-Control", "no-store");
                conn.setRequestProperty("X-API-KEY", this.apiKey);
                conn.setRequestProperty("Connection", "keep-alive"); // KEEP ALIVE
            } catch (IllegalStateException ise) {
                System.out.println("Already connected\n");
            }

            conn.connect();

            int serviceResultCode = conn.getResponseCode();
            String serviceResultCodeMessage = conn.getResponseMessage();

            // Here only 200 counts as success, while pxxxData and patchData also accept 201.
            if (serviceResultCode == HttpURLConnection.HTTP_OK) {
                // OK: get the result
                result = CFileUtils.streamToString(conn.getInputStream());
            } else {
                System.out.println("Server response: " + serviceResultCode + " (" + serviceResultCodeMessage + ")");
            }

            // An error has happened, return null and show a log/dump of what happened to test and debug
            if (serviceResultCode != HttpURLConnection.HTTP_OK) {
                String errorStream = CFileUtils.streamToString(conn.getErrorStream());
                System.out.println("ERROR=" + errorStream);
                try {
                    System.out.println("Disconnecting...");
                    conn.disconnect();
                } catch (Exception ex1) {
                    System.out.println("Couldn't disconnect...");
                }
                return null;
            }

            // finish this transaction
            conn.disconnect();
        } catch (Throwable e) {
            System.out.println("Exception while communicating with Comet REST server: " + e);
            try {
                System.out.println("Disconnecting...");
                conn.disconnect();
            } catch (Exception ex1) {
                System.out.println("Couldn't disconnect...");
            }
            return null;
        }
        return result;
    }

    /**
     * Success is 200 or 201, as decided by pxxxData.
     */
    public String postData(String url, String dataToPost) {
        return pxxxData(url, "POST", dataToPost);
    }

    /**
     * A new HttpClient is built on each call, and HTTP/1.1 is forced. Success is 200 or 201. Other
     * statuses log only the code and return null without reading the body. A URL that is not a
     * legal URI fails in toURI and also returns null.
     */
    public String patchData(String url, String dataToPost) {
        // HttpURLConnection takes no PATCH, and its list of methods can't be rewritten on Java 12+: the PATCH
        // goes through java.net.http's client, with the headers and body of pxxxData
        try {
            System.out.println("connecting to url \"" + baseUrl + url + "\"");
            HttpClient.Builder builder = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1);
            // The context is null for http or after a failed TLS setup, and the client then uses
            // its default.
            if (this.sslContext != null)
                builder.sslContext(this.sslContext);
            HttpResponse<InputStream> response = builder.build().send(HttpRequest.newBuilder(new URL(baseUrl + url).toURI())
                    .method("PATCH", HttpRequest.BodyPublishers.ofString(dataToPost, StandardCharsets.UTF_8))
                    .header("Cache-Control", "no-store")
                    .header("X-API-KEY", this.apiKey)
                    .header("Content-Type", "application/json;charset=utf-8").build(), HttpResponse.BodyHandlers.ofInputStream());
            if (response.statusCode() == HttpURLConnection.HTTP_OK || response.statusCode() == HttpURLConnection.HTTP_CREATED)
                return CFileUtils.streamToString(response.body());
            System.out.println("Server response: " + response.statusCode());
        } catch (Throwable e) {
            System.out.println("Exception while communicating with Comet REST server: " + e);
        }
        return null;
    }

    public String putData(String url, String dataToPost) {
        // PUT is one of HttpURLConnection's own methods: no addMethods (Java 12+ refuses that rewrite)
        return pxxxData(url, "PUT", dataToPost);
    }

    /**
     * Shared body for POST and PUT; method must be one HttpURLConnection accepts, or
     * setRequestMethod throws ProtocolException and the outer catch returns null.
     */
    public String pxxxData(String cometServicePathAndQuery, String method, String dataToPost) {
        String result = null;
        HttpURLConnection conn = null;
        try {
            URL command = new URL(baseUrl + cometServicePathAndQuery);
            System.out.println("connecting to url \"" + command + "\"");
            try {
                if (this.useHttps) {
                    conn = (HttpsURLConnection) command.openConnection();
                    acceptAnyCertificate((HttpsURLConnection) conn);
                } else if (command.getProtocol().equalsIgnoreCase("http")) {
                    conn = (HttpURLConnection) command.openConnection();
                }

                // Headers must all be set before getOutputStream, because obtaining the stream
                // connects and later setters would throw IllegalStateException.
                conn.setRequestMethod(method);
                conn.setRequestProperty("Cache-Control", "no-cache");
                conn.setRequestProperty("Cache-Control", "no-store");
                conn.setRequestProperty("X-API-KEY", this.apiKey);
                conn.setRequestProperty("Connection", "keep-alive"); // KEEP ALIVE
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

                // Must precede getOutputStream, which otherwise throws ProtocolException into the
                // outer catch.
                conn.setDoOutput(true); // to write output

                // encode the data to UTF-8
                Writer w = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                w.write(dataToPost);
                w.flush();
                // Closing the writer also closes the connection's output stream, ending the
                // request body before the response is read.
                w.close();
            } catch (IllegalStateException ise) {
                System.out.println("Already connected\n");
            }

            conn.connect();

            int serviceResultCode = conn.getResponseCode();
            String serviceResultCodeMessage = conn.getResponseMessage();

            // 200 and 201 both return the body. Unlike getData, the error stream is not read on
            // failure.
            if (serviceResultCode == HttpURLConnection.HTTP_OK || serviceResultCode == HttpURLConnection.HTTP_CREATED) {
                // OK: get the result
                result = CFileUtils.streamToString(conn.getInputStream());
            } else {
                System.out.println("Server response: " + serviceResultCode + " (" + serviceResultCodeMessage + ")");
            }

            // An error has happened, return null
            if (serviceResultCode != HttpURLConnection.HTTP_OK && serviceResultCode != HttpURLConnection.HTTP_CREATED) {
                try {
                    System.out.println("Disconnecting...");
                    conn.disconnect();
                } catch (Exception ex1) {
                    System.out.println("Couldn't disconnect...");
                }
                return null;
            }

            // finish this transaction
            conn.disconnect();
        } catch (Throwable e) {
            System.out.println("Exception while communicating with Comet REST server: " + e);
            try {
                System.out.println("Disconnecting...");
                conn.disconnect();
            } catch (Exception ex1) {
                System.out.println("Couldn't disconnect...");
            }
            return null;
        }
        return result;
    }

    /**
     * Applies the constructor's factory and verifier only when TLS setup succeeded; otherwise the
     * connection keeps its defaults.
     */
    private void acceptAnyCertificate(HttpsURLConnection conn) {
        if (this.sslSocketFactory != null) {
            conn.setSSLSocketFactory(this.sslSocketFactory);
            conn.setHostnameVerifier(this.hostnameVerifier);
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Adds the given methods to the list of request methods accepted by {@link HttpURLConnection}, by rewriting its
     * static "methods" field through reflection.
     * 
     * @param methods
     */
    @SuppressWarnings("unchecked")
    private static void addMethods(String... methods) {
        try {
            Field methodsField = HttpURLConnection.class.getDeclaredField("methods");

            // Both reflection failures are rethrown as an unchecked IllegalStateException, so a
            // caller needs no catch.
            Field modifiersField = Field.class.getDeclaredField("modifiers");
            modifiersField.setAccessible(true);
            // Clearing the FINAL bit of the field's modifiers is what lets the later set() replace
            // a static final field.
            modifiersField.setInt(methodsField, methodsField.getModifiers() & ~Modifier.FINAL);

            methodsField.setAccessible(true);

            String[] oldMethods = (String[]) methodsField.get(null);
            @SuppressWarnings("rawtypes")
            Set methodsSet = new LinkedHashSet(Arrays.asList(oldMethods));
            methodsSet.addAll(Arrays.asList(methods));
            String[] newMethods = (String[]) methodsSet.toArray(new String[0]);

            // The null receiver is used because the field is static.
            methodsField.set(null/* static field */, newMethods);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
