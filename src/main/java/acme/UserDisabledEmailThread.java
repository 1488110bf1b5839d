/*
 * Builds, during construction, the HTML body of the email about a user disabled after too many
 * failed logins. extraPropertiesIn is wrapped in a properties root carrying the server URLs,
 * parsed to read username and reason, and transformed with the user-disabled XSLT from a temporary
 * template folder. start creates and runs a DisabledUserNotifier worker for this thread and stop
 * cancels it. stop therefore needs a prior start, since worker is null until then.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;

import java.io.File;
import java.util.Vector;

import javax.swing.SwingWorker;

import org.w3c.dom.Document;

/**
 * This thread builds the email telling that a user was disabled after too many
 * failed logins, from the given properties, and runs it in a background worker.
 */
public class UserDisabledEmailThread extends CThread implements ImportTask,
        NumericValues, IConstantsThread {
    private SwingWorker worker;
    final String recipientEmail;
    final Vector recipients;
    final String username;
    private final String reason;
    private final boolean useSecondarySource;
    private final boolean useExportSource;
    final String emailBody;
    File exportDir;

    public UserDisabledEmailThread(String recipientEmailIn, Vector recipientsIn,
                                   boolean useSecondarySourceIn, boolean useExportSourceIn,
                                   String extraPropertiesIn) {
        recipientEmail = recipientEmailIn;
        recipients = recipientsIn;
        useSecondarySource = useSecondarySourceIn;
        useExportSource = useExportSourceIn;

        StringBuffer xmlBuff = new StringBuffer();
        xmlBuff
                .append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        xmlBuff.append("<properties codebase=\""+ AppSettings.serverUrl+"\" xstudioWebBaseUrl=\""+AppSettings.serverUrlText+"\">");

        // Inserted as raw text, so it must be well-formed XML and hold the username and reason
        // elements the XPath lookups read.
        xmlBuff.append(extraPropertiesIn);

        xmlBuff.append("</properties>");

        Document doc = CXmlDocumentFactory.createXMLDoc(xmlBuff.toString());
        username = CXmlDocumentFactory.getNodeStringValueFromXPath(doc,
                "properties/username");
        reason = CXmlDocumentFactory.getNodeStringValueFromXPath(doc,
                "properties/reason");


        // These patterns tell createTempFolder which template files go into the temp folder: the
        // email stylesheets plus gif and css resources.
        String exclusionPattern = "^export|resources|css|images|xsl$";
        String inclusionPattern = "^(email.*\\x2exslt)|(email_Lib\\x2exslt)|(.*\\x2egif)|(.*\\x2ecss)$";

        if (useExportSource) {
            exportDir = ReportUtils.createTempFolder(exclusionPattern, inclusionPattern);
        } else {
            exportDir = ReportUtils.createTempFolder(exclusionPattern, inclusionPattern);
        }

        // When no temp folder could be made, the body is a fixed error page and no transform is
        // attempted.
        if (exportDir == null) {
            emailBody = "<html><body><h1>Email construction failed - Please contact Exampleco Support</h1></body></html>";
        } else {
            // The stylesheet is read from export/xsl in the temp folder, and the export folder is
            // passed to transformXml alongside it.
            File exportXslFolder = new File(exportDir + "/export");

            emailBody = useExportSource?
            ReportUtils.transformXml(xmlBuff
                                        .toString(),
                                        exportDir + "/export/xsl/email_user_disabled_too_many_failed_login.xslt",
                                        exportXslFolder):
            ReportUtils.transformXml(xmlBuff
                                        .toString(),
                                        exportDir + "/export/xsl/email_user_disabled_too_many_failed_login.xslt",
                                        exportXslFolder);
        }

    }

    @Override
    public void stop() {
        // Cancels with interruption allowed; it throws NullPointerException if start was never
        // called.
        worker.cancel(true);

    }

    @Override
    public void start() {
    System.out.println(AppSettings.mailFactory);

        // A new worker is made on each start because a SwingWorker can run only once.
        worker = new DisabledUserNotifier(this);
        worker.execute();

    }

}
