/*
 * Holds one notification email. The constructor wraps the given parameter XML in a properties root
 * that carries the server URLs, and reads type, id and name from it. It then renders the HTML body
 * by running an XSLT over the same XML inside a fresh temporary export folder. start passes this
 * object to a new NotificationMailWorker and executes it, and stop cancels that worker, so stop
 * has to follow start.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;

import java.io.File;
import java.util.Vector;

import javax.swing.SwingWorker;

import org.w3c.dom.Document;

public class NotificationMessage
      extends CThread
      implements ImportTask,
      NumericValues,
      IConstantsThread {

   private SwingWorker worker;
   final Vector items;
   private final Vector extras;
   private final boolean withAttachments;
   private final boolean useNewExporter;

   final Vector recipients;
   final String title;
   final String type;
   final String id;
   final String name;
   final String html;

   File exportDir;

   public NotificationMessage(Vector items, Vector extras, boolean withAttachments, boolean useNewExporter, String params, Vector recipients, String title) {

      this.items = items;
      this.extras = extras; // unused
      this.withAttachments = withAttachments; // unused
      this.useNewExporter = useNewExporter;

      this.recipients = recipients;
      this.title = title;

      // params is inserted verbatim, so it must be a well-formed XML fragment. For example, params
      // "<type>x</type>" makes properties/type read "x".
      StringBuffer xmlParams = new StringBuffer();
      xmlParams.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
      xmlParams.append("<properties codebase=\"" + AppSettings.serverUrl + "\" xstudioWebBaseUrl=\"" + AppSettings.serverUrlText + "\">");
      xmlParams.append(params);
      xmlParams.append("</properties>");

      Document doc = CXmlDocumentFactory.createXMLDoc(xmlParams.toString());
      this.type = CXmlDocumentFactory.getNodeStringValueFromXPath(doc, "properties/type");
      this.id = CXmlDocumentFactory.getNodeStringValueFromXPath(doc, "properties/id");
      this.name = CXmlDocumentFactory.getNodeStringValueFromXPath(doc, "properties/name");

      // Regular-expression patterns passed to createTempFolder when the export folder is prepared.
      String exportOk = "^export|resources|css|images|xsl$";
      String filterOut = "^(email.*\\x2exslt)|(email_Lib\\x2exslt)|(.*\\x2egif)|(.*\\x2ecss)$";

      exportDir = useNewExporter ? ReportUtils.createTempFolder(exportOk, filterOut) : ReportUtils.createTempFolder(exportOk, filterOut);
      // Without a folder the body becomes a fixed error page and the constructor returns early,
      // leaving exportDir null.
      if (exportDir == null) {
         this.html = "<html><body><h1>Email construction failed - Please contact Contoso Support</h1></body></html>";
         return;
      }
      
      // The stylesheet path and output folder both sit under the temporary folder's export
      // directory.
      this.html = useNewExporter ? ReportUtils.transformXml(xmlParams.toString(), exportDir + "/export/xsl/email_new_message.xslt", new File(exportDir + "/export")) : ReportUtils.transformXml(xmlParams.toString(), exportDir + "/export/xsl/email_new_message.xslt", new File(exportDir + "/export"));
   }

   @Override
   public void stop() {
      worker.cancel(true);
   }

   @Override
   public void start() {
      System.out.println(AppSettings.mailFactory);
      worker = new NotificationMailWorker(this);
      worker.execute();
   }
}
