/*
 * Prepares a notification email during construction. It fetches the inline images, wraps the body
 * in a properties XML document and reads its id and name. An XSLT stylesheet from a temporary
 * export folder then turns that document into htmlBody. start hands this object to a
 * NotificationCleanupWorker and runs it, and stop cancels that worker, so stop needs an earlier
 * start.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;

import java.io.File;

public class EmailBuilderThread extends CThread
        implements BugTrackerConnector, NumericValues, IConstantsThread {
    private javax.swing.SwingWorker worker;
    final String subject;
    final java.util.Vector recipients;
    final String propertyId;
    final String propertyName;
    final java.util.Vector attachments;
    final java.util.Vector inlineImages;
    final String contentId;
    final String htmlBody;
    File exportDir;

    public EmailBuilderThread(final String iSubject, final java.util.Vector iRecipients, final java.util.Vector iAttachments,
            final String iBody) {
        inlineImages = ErrorHandler2.downloadPseudoHtmlImages(iBody);
        // A random whole number from 0 to 2147483647, as text; for example, 0.5 gives 1073741824.
        // It is passed to the image replacement on the next line.
        contentId = "" + Math.round(Math.random() * Integer.MAX_VALUE);
        String newBody = CConversionUtils.replacePseudoImagesInEmailContent(iBody, contentId);
        subject = iSubject;
        recipients = iRecipients;
        attachments = iAttachments;

        StringBuffer xmlBody = new StringBuffer();
        xmlBody.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        // newBody is inserted without escaping, so it must be a well-formed XML fragment that
        // holds the id and name elements the XPath reads below.
        xmlBody.append("<properties " + "codebase=\"" + AppSettings.serverUrl + "\" " + "xstudioWebBaseUrl=\""
                + AppSettings.serverUrlText + "\"" + ">");
        xmlBody.append(newBody);
        xmlBody.append("</properties>");
        org.w3c.dom.Document emailxmlContent = CXmlDocumentFactory.createXMLDoc(xmlBody.toString());
        propertyId = CXmlDocumentFactory.getNodeStringValueFromXPath(emailxmlContent, "properties/id");
        propertyName = CXmlDocumentFactory.getNodeStringValueFromXPath(emailxmlContent, "properties/name");
        exportDir = ReportUtils.createTempFolder("^export|resources|css|images|xsl$",
                                  "^(email.*\\x2exslt)|(email_Lib\\x2exslt)|(.*\\x2egif)|(.*\\x2ecss)$");
        // If the temporary folder cannot be created, htmlBody becomes a fixed error page instead
        // of an exception being thrown.
        if (exportDir == null) {
            htmlBody = "<html><body><h1>Email construction failed - Please contact Contoso Support</h1></body></html>";
        } else {
            htmlBody = ReportUtils.transformXml(xmlBody.toString(), exportDir + "/export/xsl/email_testcase_failed.xslt",
                                         new File(exportDir + "/export"));
        }
    }

    @Override
    public void stop() {
        worker.cancel(true);
    }

    @Override
    public void start() {
        System.out.println(AppSettings.mailFactory);
        worker = new NotificationCleanupWorker(this);
        worker.execute();
    }
}
