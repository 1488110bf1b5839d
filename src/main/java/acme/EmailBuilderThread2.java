/*
 * Produces email HTML by an XSLT transform and runs follow-up work on a SwingWorker. The
 * constructor wraps the supplied XML in a properties element holding the server URLs and reads
 * packageName from it. It then extracts the email stylesheets and assets to a temporary folder and
 * transforms the same XML into emailHtml. start creates an ImportCleanupWorker over this object
 * and executes it; stop cancels that worker, so stop expects start to have run first.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;

import java.io.File;
import java.util.Vector;

import javax.swing.SwingWorker;

public class EmailBuilderThread2
       extends CThread
       implements ImportTask, NumericValues, IConstantsThread {

    private SwingWorker   worker;
    final String		  title;
    final Vector   		  items;
    final String		  packageName;
    private final boolean includeAll;
    private final boolean useServerMode;
    final String		  emailHtml;
    File				  baseDir;

    public EmailBuilderThread2(String title, Vector items, boolean includeAll, boolean useServerMode, String nameAndIdCodeBase) {
        this.title          = title;
        this.items			= items;
        this.includeAll     = includeAll;
        this.useServerMode  = useServerMode;

        // determine the package name:
        // ===========================
        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        buffer.append("<properties codebase=\"" + AppSettings.serverUrl + "\"" +
                                 " xstudioWebBaseUrl=\"" + AppSettings.serverUrlText + "\">");
        // nameAndIdCodeBase is inserted as raw markup, so it must be well-formed XML, and
        // packageName is read from its properties/packageName node.
        buffer.append(nameAndIdCodeBase);
        buffer.append("</properties>");
        packageName = CXmlDocumentFactory.getNodeStringValueFromXPath(CXmlDocumentFactory.createXMLDoc(buffer.toString()), "properties/packageName");

        // in server mode, extract the resources to a temporary folder:
        // ============================================================
        String dirFilter      = "^export|resources|css|images|xsl$";
        String fileNameFilter = "^(email.*\\x2exslt)|(email_Lib\\x2exslt)|(.*\\x2egif)|(.*\\x2ecss)$";
        baseDir = (useServerMode ? ReportUtils.createTempFolder(dirFilter, fileNameFilter) : ReportUtils.createTempFolder(dirFilter, fileNameFilter));
        // If no temp folder was made, emailHtml gets a fixed error page and no transform runs.
        // Because emailHtml is final, each path assigns it exactly once.
        if (baseDir == null) {
            emailHtml = "<html><body><h1>Email construction failed - Please contact Examplesoft Support</h1></body></html>";
            return;
        }

        // get the initial contents:
        // ========================
        emailHtml = (useServerMode) ? ReportUtils.transformXml(buffer.toString(), baseDir + "/export/xsl/email_import_package.xslt", new File(baseDir + "/export")) :
                ReportUtils.transformXml(buffer.toString(), baseDir + "/export/xsl/email_import_package.xslt", new File(baseDir + "/export"));
    }


    // Methods:
    // =======
    @Override
    public void stop() {
        worker.cancel(true);
    }


    @Override
    public void start() {
        System.out.println(AppSettings.mailFactory);
        worker = new ImportCleanupWorker(this);
        worker.execute();
    }
}
