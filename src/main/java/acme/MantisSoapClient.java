/*
 * Sends SOAP requests to a bug-tracking server and returns each parsed response as a DOM Document,
 * or null once every attempt has failed. The constructor parses the server URL and picks the
 * per-engine certificate policy and response charset. For HTTPS, that policy is installed as the
 * JVM-wide HttpsURLConnection default. Both query methods start executeWithRetry at attempt 1.
 * That method builds the message with buildRequest or buildRequestWithParams, calls the server,
 * decodes and cleans the reply text, and then either parses it or tries again, up to three
 * attempts in all.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.type.descriptor.CNameAndValueDescriptor;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.network.CYesHostnameVerifier;
import com.zenrano.xcommon.utils.network.CYesTrustManager;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

public class MantisSoapClient implements ImportTask {
    /**
     * The hostname verifier for HTTPS communication.
     */
    static HostnameVerifier hostnameVerifier = null;

    /**
     * The trust manager for HTTPS communication.
     */
    static TrustManager trustManager = null;

    /**
     * The SSL socket factory.
     */
    static SSLSocketFactory sslSocketFactory = null;

    // the connectivity settings
    private final String serverUrlText;
    /**
     * Both credentials are written into every request built from a parameter vector, as the
     * username and password elements.
     */
    private final String userName;
    private final String password;

    /**
     * Stays null when the constructor fails to parse the URL text. It is the endpoint of every
     * call and the prefix of the SOAPAction header.
     */
    private URL serverUrl;

    /**
     * The protocol is compared case-insensitively, so a URL starting with "HTTPS" also sets this
     * flag.
     */
    public boolean useHttps = false;

    // encoding used
    private String encoding = "";


    // static initializer
    static
    {
        // These run once, when the class loads, so every instance shares one verifier and one
        // trust manager.
        hostnameVerifier = new CYesHostnameVerifier();
        trustManager = new CYesTrustManager();
    }

    /**
     * engineIndex selects this engine's entries in the bug-tracking configuration: the certificate
     * policy and the response encoding.
     */
    public MantisSoapClient(int engineIndex, final String serverUrl, final String userName, final String password)
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                          true, "[sql query eng ]  ", "instantiate the Mantis engine " + serverUrl + "...");

        this.serverUrlText = serverUrl;
        this.userName = userName;
        this.password = password;

        // parse the server URL
        try {
            this.serverUrl = new URL(serverUrl);
        }
        catch (final Throwable e)
        {
            e.printStackTrace();
            // On a malformed URL, serverUrl stays null and none of the later settings (SSL,
            // useHttps, encoding) are applied.
            return;
        }

        // config SSL if https
        if (this.serverUrl.getProtocol().equalsIgnoreCase("https"))
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                              true, "[sql query eng ]  ", "the Mantis server is an https/SSL server");
            useHttps = true;

            // Only https servers reach this choice; for http no socket factory or verifier is
            // installed.
            if (AppSettings.bugTrackingConfigBackup.isAcceptAnyCertificate(engineIndex))
            {
                CTraceUtils.trace((short) 2, AppContext.traceLevel,
                                  true, "[sql query eng ]  ", "==> accepting ANY certificate");

                final TrustManager[] trustAllCerts = new TrustManager[] { trustManager };

                // create the SSL context
                SSLContext ctx;

                try {
                    ctx = SSLContext.getInstance("TLS");
                    // The shared trust manager is the only one passed to the TLS context.
                    ctx.init(null, trustAllCerts, null);

                    sslSocketFactory = ctx.getSocketFactory();
                    // These setters are static, so they change the default for every
                    // HttpsURLConnection created later in the JVM. The client constructed most
                    // recently decides which defaults are in effect.
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
                    HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
                }
                catch (final Exception e) {}
            }
            else
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                                  true, "[sql query eng ]  ", " ==> accepting only certificate matching a certificate from the local/private keystore");

                // This branch replaces only the socket factory, so a hostname verifier installed
                // by an earlier client stays in place.
                HttpsURLConnection.setDefaultSSLSocketFactory(AppSettings.sslFactory);
            }
        }
        else
        {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                              true, "[sql query eng ]  ", "the Mantis server is an http server");

            useHttps = false;
        }

        // get encoding
        this.encoding = AppSettings.bugTrackingConfigBackup.encoding[engineIndex];

        // A null or blank encoding becomes "Auto", so the decoding step below never has to handle
        // a missing charset name.
        if ((encoding == null) || (encoding.trim().length() == 0))
        {
            encoding = "Auto";
        }
    }

    /*********************************
     *        query methods          *
     *********************************/
    public Document query(final String operation)
    {
        // Attempts are counted from 1, and executeWithRetry gives up after the third.
        return executeWithRetry(operation, null, 1);
    }


    public Document query(final String operation, final Vector parameters)
    {
        return executeWithRetry(operation, parameters, 1);
    }


    /**
     * Each attempt opens a new connection and rebuilds the message. On a fault reply or any
     * Throwable, it closes the connection and calls itself with retryCount + 1. Trace: 1 fails, 2
     * fails, 3 fails, so null is returned after three calls.
     */
    public Document executeWithRetry(final String operation, final Vector parameters, final int retryCount)
    {
        SOAPConnection connection = null;

        try
        {
            // format a SOAP request
            final SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();

            try
            {
                connection = soapConnectionFactory.createConnection();

            }
            catch (final SOAPException SOAPEx)
            {
                // A failure here is only traced; connection stays null for the rest of this
                // attempt.
                CTraceUtils.trace((short) 1, AppSettings.traceLevel,
                                  true, "[sql query eng ]  ", "Couldn't create connection (already opened?)");
            }

            SOAPMessage soapRequestMessage = null;

            // A null vector sends a bare operation element without credentials. An empty vector
            // still goes through buildRequestWithParams, so username and password are sent.
            if (parameters == null)
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                                  true, "[sql query eng ]  ", "No parameters");

                // no parameters, build an empty message
                soapRequestMessage = buildRequest(operation);
            }
            else
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                                  true, "[sql query eng ]  ", "Parameters: " + parameters);

                // build a message from parameters
                soapRequestMessage = buildRequestWithParams(operation, parameters);
            }

            // execute the query
            final ByteArrayOutputStream debugOs = new ByteArrayOutputStream();
            final SOAPMessage soapResponseMessage = connection.call(soapRequestMessage, serverUrl);

            // The full response envelope is serialized to bytes so it can be decoded with the
            // configured charset.
            soapResponseMessage.writeTo(debugOs);

            CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                              true, "[sql query eng ]  ", "SOAP encoding: " + encoding);

            final String soapResponseMessageText;

            // "Auto" decodes with the platform default charset. Any other name is used as a
            // charset name, and an unsupported one throws into the catch block below, which counts
            // as a failed attempt.
            if (encoding.equalsIgnoreCase("Auto"))
            {
                soapResponseMessageText = debugOs.toString();
            }
            else
            {
                soapResponseMessageText = debugOs.toString(encoding);
                // ByteArrayOutputStream close() has no effect !
            }
            debugOs.close();

            // clean up the response (BOM and invisible characters)
            String s2 = CXmlDocumentFactory.removeBOMIfAnyFromXmlContent(soapResponseMessageText);

            // The BOM and invisible characters are stripped before both the fault search and the
            // DOM parse, so both see the same text.
            String s = CTextUtils.removeInvisibleCharacters(s2);

            // check for a SOAP fault
            int indexSOAPFault = -1;

            int indexSOAPFaultEnd = -1;

            // This is a plain text search, so only a fault element written with exactly this
            // prefix and tag is detected.
            indexSOAPFault = s.indexOf("<SOAP-ENV:Fault>");

            String error = "";

            if (indexSOAPFault > 0)
            {
                // response returns error
                indexSOAPFaultEnd = s.indexOf("</SOAP-ENV:Fault>");

                if (indexSOAPFaultEnd > indexSOAPFault)
                {
                    // 16 is the length of "<SOAP-ENV:Fault>", so error is the text between the
                    // opening and closing tags. If the closing tag is missing or comes first,
                    // error stays empty.
                    error = s.substring(indexSOAPFault + 16, indexSOAPFaultEnd);
                }

                CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                                  true, "[sql query eng ]  ", "Server responded with a fault: " + error);

                // retry on error
                if (retryCount >= 3)
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                                      true, "[sql query eng ]  ", "Disconnecting...");

                    // On the third attempt a fault ends the retries: the connection is closed and
                    // null is returned.
                    connection.close();

                    return null;
                }
                else
                {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel,
                                      true, "[sql query eng ]  ", "Retrying (" + (retryCount + 1) + ")...");
                    connection.close();

                    // The same operation and parameters are resent. Recursion depth is bounded by
                    // the limit of three attempts.
                    return executeWithRetry(operation, parameters, retryCount + 1);
                }
            }
            else
            {
                // response returns success
                CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                                  true, "[sql query eng ]  ", "Server responded with a success, trying to open the DOM...");

                CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                                  true, "[sql query eng ]  ", "==>" + s);

                // The cleaned string, not the raw bytes, is parsed into the returned Document.
                final Document soapResponseDocument = CXmlDocumentFactory.createXMLDoc(s);

                CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                                  true, "[sql query eng ]  ", "soapResponseDocument: " + soapResponseDocument);

                // clean up
                connection.close();

                return soapResponseDocument;
            }
        }
        catch (final Throwable e)
        {
            // This handler catches every Throwable from the attempt, including charset, call and
            // parse errors. Faults and exceptions share one attempt counter.
            CTraceUtils.trace((short) 1, AppSettings.traceLevel,
                              true, "[sql query eng ]  ", "Exception while communicating with Mantis server: " + e);
            e.printStackTrace();

            try
            {
                // retry on error
                if (retryCount >= 3)
                {
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                                      true, "[sql query eng ]  ", "Disconnecting...");

                    connection.close();

                    return null;
                }
                else
                {
                    // try to close the connection...
                    connection.close();

                    CTraceUtils.trace((short) 1, AppSettings.traceLevel,
                                      true, "[sql query eng ]  ", "Retrying (" + (retryCount + 1) + ")...");

                    // Retries follow the same rule as the fault path: attempts 1 and 2 try again,
                    // attempt 3 returns null.
                    return executeWithRetry(operation, parameters, retryCount + 1);
                }
            }
            catch (final Exception ex)
            {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel,
                                  true, "[sql query eng ]  ", "Couldn't disconnect...");

                // If closing the connection throws, no further attempts are made, however many
                // remain.
                return null;
            }
        }
    }


    /**
     * Builds one body element named after the operation. Its children are username, password and
     * then one element per name/value descriptor, in vector order. Returns null if anything
     * throws, including a vector element that is not a CNameAndValueDescriptor.
     */
    private SOAPMessage buildRequestWithParams(final String operation, final Vector parameters)
    {
        try
        {
            final MessageFactory messageFactory = MessageFactory.newInstance();
            final SOAPMessage message = messageFactory.createMessage();
            final SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();

            // add the name space
            envelope.addNamespaceDeclaration("xstudio", serverUrlText);

            // get the body
            final SOAPBody body = envelope.getBody();
            // The prefix "xstudio" is bound to the raw server URL text, and the operation element
            // and all its children live in that namespace.
            final SOAPElement operationElement = body.addChildElement(operation, "xstudio");

            // add parameters
            SOAPElement temp = operationElement.addChildElement("username", "xstudio");

            temp.addTextNode(userName);
            temp = operationElement.addChildElement("password", "xstudio");
            temp.addTextNode(password);

            // Descriptors with the same name become repeated sibling elements; nothing is merged.
            for (CNameAndValueDescriptor descriptor : (Vector<CNameAndValueDescriptor>) parameters)
            {
                temp = operationElement.addChildElement(descriptor.name, "xstudio");
                temp.addTextNode(descriptor.value);
            }

            // save and return
            final MimeHeaders headers = message.getMimeHeaders();

            // The URL text and the operation are joined with no separator, so any separator must
            // already end the URL.
            headers.addHeader("SOAPAction", serverUrl + operation);
            // saveChanges commits the added header and the envelope edits to the message before it
            // is sent.
            message.saveChanges();

            return message;
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Builds the same envelope and SOAPAction header as buildRequestWithParams, but the operation
     * element has no children, so no credentials are sent. Returns null on any exception.
     */
    private SOAPMessage buildRequest(final String operation)
    {
        try
        {
            final MessageFactory messageFactory = MessageFactory.newInstance();
            final SOAPMessage message = messageFactory.createMessage();
            final SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();

            // add the name space
            envelope.addNamespaceDeclaration("xstudio", serverUrlText);

            // get the body
            final SOAPBody body = envelope.getBody();
            final SOAPElement operationElement = body.addChildElement(operation, "xstudio");

            // save and return
            final MimeHeaders headers = message.getMimeHeaders();

            headers.addHeader("SOAPAction", serverUrl + operation);
            message.saveChanges();

            return message;
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
