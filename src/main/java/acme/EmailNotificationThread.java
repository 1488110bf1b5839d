/*
 * Builds the HTML body of a defect-created notification entirely in the constructor. It collects
 * the pseudo images, rewrites their references with a random id, and wraps the content in a
 * properties document with the server URLs and date. From that document it reads the id, name,
 * status, reporter, assignees and CC list. It then copies export resources to a temporary folder
 * and transforms the XML with an XSLT stylesheet into html. start then hands this object to an
 * EmailNotificationWorker run through SwingWorker, and stop cancels that worker.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;

import java.io.File;
import java.util.Vector;

import javax.swing.SwingWorker;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Thread building the e-mail notification for a created defect.
 */
public class EmailNotificationThread
    extends CThread
    implements ImportTask, NumericValues, IConstantsThread
{
    // Temporary export folder
    File exportDir;
    // SWING worker to launch transformations in a thread
    private SwingWorker worker;

    /**
     * These fields are filled once in the constructor. Each names vector is filled in step with
     * its emails vector, so index i of one pairs with index i of the other.
     */
    final String reporterEmail;
    private final String reporterName;
    private final Vector assignedToNames;
    final Vector assignedToEmails;
    private final Vector ccNames;
    final Vector ccEmails;
    final String defectId;
    final String defectName;
    final short status;
    final Vector images;
    final String randomId;
    final String html;

    public EmailNotificationThread(String dateStr, String source) {
        String str;
        System.out.println("- - - - xmlContent=" + source);

        // Get list of all pseudo images
        images = ErrorHandler2.downloadPseudoHtmlImages(source);

        // Replace pseudo images in the content using a random id
        randomId = "" + Math.round(Math.random() * Integer.MAX_VALUE);
        // The generated id is kept in randomId so it stays available alongside the image list once
        // construction ends; it is a whole number from 0 to Integer.MAX_VALUE.
        str = CConversionUtils.replacePseudoImagesInEmailContent(source, randomId);

        // Build enriched XML buffer
        StringBuffer buffer = new StringBuffer();
        // The rewritten fragment is inserted as raw markup, not escaped, under a properties root.
        // That root carries the server URLs as attributes and gets a date element, so the XPath
        // lookups and the stylesheet both see one document.
        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        buffer.append("<properties codebase=\"" + AppSettings.serverUrl + "\" xstudioWebBaseUrl=\"" + AppSettings.serverUrlText + "\">");
        buffer.append(str);
        buffer.append("<date>" + dateStr + "</date>");
        buffer.append("</properties>");
        Document xmlDoc = CXmlDocumentFactory.createXMLDoc(buffer.toString());

        // Extract basic info
        defectId = CXmlDocumentFactory.getNodeStringValueFromXPath(xmlDoc, "properties/id");
        defectName = CXmlDocumentFactory.getNodeStringValueFromXPath(xmlDoc, "properties/name");
        // Status is read as a short through the same XPath helper used for the string fields.
        status = CXmlDocumentFactory.getNodeShortValueFromXPath(xmlDoc, "properties/status");

        // Extract Reporter
        reporterName = CXmlDocumentFactory.getNodeStringValueFromXPath(xmlDoc, "properties/reporter/@name");
        reporterEmail = CXmlDocumentFactory.getNodeStringValueFromXPath(xmlDoc, "properties/reporter/@email");

        // Extract AssignedTo
        assignedToNames = new Vector();
        assignedToEmails = new Vector();
        NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDoc, "properties/assignedTo");
        // Each assignedTo element adds one entry to both vectors; when none are present, both stay
        // empty.
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node assignNode = nodeList.item(i);
            assignedToNames.add(CXmlDocumentFactory.getNodeStringValueFromXPath(assignNode, "@name"));
            assignedToEmails.add(CXmlDocumentFactory.getNodeStringValueFromXPath(assignNode, "@email"));
        }

        // Extract CC list
        ccNames = new Vector();
        ccEmails = new Vector();
        nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDoc, "properties/cc");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node ccNode = nodeList.item(i);
            ccNames.add(CXmlDocumentFactory.getNodeStringValueFromXPath(ccNode, "@name"));
            ccEmails.add(CXmlDocumentFactory.getNodeStringValueFromXPath(ccNode, "@email"));
        }

        // Create a temporary export folder
        String excludeRegex = "^export|resources|css|images|xsl$";
        String includeRegex = "^(email.*\\x2exslt)|(email_Lib\\x2exslt)|(.*\\x2egif)|(.*\\x2ecss)$";
        // html is final, so each path below assigns it exactly once; the early returns are legal
        // because each one sets the error page first.
        exportDir = null;

        if (AppSettings.lastSearchText != null && AppSettings.lastSearchText.trim().length() > 0) {
            exportDir = ReportUtils.createTempFolder(excludeRegex, includeRegex);
            // When the temporary folder cannot be created, html becomes a fixed error page and no
            // transform runs, leaving exportDir null.
            if (exportDir == null) {
                html = "<html><body>" +
                                "<h1>Email construction failed - Please contact Contoso Support</h1></body></html>";
                return;
            }

            // The transform takes the raw XML buffer rather than the parsed document, with the
            // stylesheet from the copied export/xsl folder and export as its base directory.
            html = ReportUtils.transformXml(buffer.toString(),
                                                exportDir + "/export/xsl/email_defect_created.xslt",
                                                new File(exportDir + "/export"));
        }
        else {
            exportDir = ReportUtils.createTempFolder(excludeRegex, includeRegex);
            if (exportDir == null) {
                html = "<html><body>" +
                                "<h1>Email construction failed - Please contact Contoso Support</h1></body></html>";
                return;
            }

            html = ReportUtils.transformXml(buffer.toString(),
                                                exportDir + "/export/xsl/email_defect_created.xslt",
                                                new File(exportDir + "/export"));
        }
    }

    // ==============================
    // THREAD INTERFACE IMPLEMENTATION
    // ==============================

    /**
     * Cancels the worker.
     */
    @Override
    public void stop() {
        // worker is assigned only in start, so stop must follow start; cancel(true) may interrupt
        // the worker's thread if it is running.
        worker.cancel(true);
    }

    /**
     * Starts the worker in a separate thread.
     */
    @Override
    public void start() {
        System.out.println(AppSettings.mailFactory);
        // Each start builds a fresh worker and replaces the reference that stop later cancels.
        worker = new EmailNotificationWorker(this);
        worker.execute();
    }

}
