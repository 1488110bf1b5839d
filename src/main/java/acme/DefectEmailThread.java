/*
 * Wraps a serialized defect, the modifier, the date and a list of change texts into one XML
 * properties document. It then reads the defect's id, name, status, reporter, assignees and cc
 * recipients from that document, and renders the same XML to HTML through an XSLT in a new
 * temporary export folder. All of this happens in the constructor, so resultHtml and the recipient
 * fields are set before start() hands the object to a BugUpdateMailTask worker. stop() cancels
 * that worker with interruption.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;

import java.io.File;
import java.util.Vector;

import javax.swing.SwingWorker;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefectEmailThread extends CThread implements ImportTask, NumericValues, IConstantsThread {

   private                           SwingWorker   worker;

   private final    String       reporterName;     // may be null
   final            String       reporterEmail;    // may be null
   private final Vector       assigneeNames;    // may be null
   final  Vector       assigneeEmails;   // may be null
   private final Vector       ccNames;          // may be null
   final            Vector       ccEmails;         // may be null

   final            String       defectId;
   final            String       defectName;
   final            short        status;
   
   final            Vector       embeddedImages;

   final            String       randomSuffix;

   final            String       resultHtml;
   File           exportDir;

   public DefectEmailThread(String date, Vector changes, String serializedDefect, String modifier) {
      this.embeddedImages                 = ErrorHandler2.downloadPseudoHtmlImages(serializedDefect);
      // Math.round on a double yields a long between 0 and Integer.MAX_VALUE, kept as text; the
      // same suffix is passed to the marker replacement so the rewritten content and the image
      // list share it.
      this.randomSuffix                   = "" + Math.round(Math.random() * Integer.MAX_VALUE);

      serializedDefect = CConversionUtils.replacePseudoImagesInEmailContent(serializedDefect, randomSuffix);
      StringBuffer buf = new StringBuffer();
      // wrap the serialized defect into the properties document
      buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
      buf.append("<properties codebase=\"" + AppSettings.serverUrl + "\" xstudioWebBaseUrl=\"" + AppSettings.serverUrlText + "\">");
       buf.append(serializedDefect);

      buf.append("<modifier>" + CTextUtils.escapeAttributeString(modifier) + "</modifier>");
      buf.append("<date>" + date + "</date>");
      // Each element is cast to String, escaped and wrapped in its own change element; an empty
      // vector adds none, and a non-String element throws ClassCastException.
      for(String change : (Vector<String>) changes) {
         buf.append("<change>" + CTextUtils.escapeAttributeString(change) + "</change>");
      }
      buf.append("</properties>");
      final Document bugXmlDoc = CXmlDocumentFactory.createXMLDoc(buf.toString());

      // These XPath reads run on the document parsed from buf, so they see the serialized defect
      // together with the appended modifier, date and change entries; status is read as a short.
      defectId         = CXmlDocumentFactory.getNodeStringValueFromXPath(bugXmlDoc, "properties/id");
      this.defectName  = CXmlDocumentFactory.getNodeStringValueFromXPath(bugXmlDoc, "properties/name");
      status           = CXmlDocumentFactory.getNodeShortValueFromXPath(bugXmlDoc, "properties/status");
      reporterName     = CXmlDocumentFactory.getNodeStringValueFromXPath(bugXmlDoc, "properties/reporter/@name");
      reporterEmail    = CXmlDocumentFactory.getNodeStringValueFromXPath(bugXmlDoc, "properties/reporter/@email");
      this.assigneeNames        = new Vector();
      this.assigneeEmails       = new Vector();
      // Names and emails are added in pairs, so index i in assigneeNames belongs to index i in
      // assigneeEmails; the cc vectors below follow the same rule.
      NodeList assignees= CXmlDocumentFactory.getNodeObjListFromXPath(bugXmlDoc, "properties/assignedTo");
      for(int i=0;i<assignees.getLength();i++) {
         Node assignee=assignees.item(i);
         this.assigneeNames.add(CXmlDocumentFactory.getNodeStringValueFromXPath(assignee,"@name"));
         this.assigneeEmails.add(CXmlDocumentFactory.getNodeStringValueFromXPath(assignee,"@email"));
      }
      this.ccNames = new Vector();
      this.ccEmails = new Vector();
      NodeList cc= CXmlDocumentFactory.getNodeObjListFromXPath(bugXmlDoc, "properties/cc");
      for(int i=0;i<cc.getLength();i++) {
         Node entry=cc.item(i);
         this.ccNames.add(CXmlDocumentFactory.getNodeStringValueFromXPath(entry,"@name"));
         this.ccEmails.add(CXmlDocumentFactory.getNodeStringValueFromXPath(entry,"@email"));
      }

      String  exportedFilesPattern  =  "^export|resources|css|images|xsl$";
      String  ignoredFilesPattern   =  "^(email.*\\x2exslt)|(email_Lib\\x2exslt)|(.*\\x2egif)|(.*\\x2ecss)$";

      exportDir   = null;
      if(AppSettings.lastSearchText != null && AppSettings.lastSearchText.trim().length() > 0) {
         exportDir   = ReportUtils.createTempFolder(exportedFilesPattern, ignoredFilesPattern);

         // If the temporary folder cannot be created, resultHtml gets a fixed failure page and the
         // constructor returns early, leaving defectId and the other fields already read in place.
         if(exportDir==null){resultHtml = "<html><body><h1>Email construction failed - Please contact Acme Support</h1></body></html>";return;}

         // The stylesheet path and the base directory both sit under the export subfolder of the
         // new temporary folder.
         resultHtml  = ReportUtils.transformXml(buf.toString(), exportDir+"/export/xsl/email_defect_modified.xslt", new File(exportDir+"/export"));
      } else {
         exportDir  = ReportUtils.createTempFolder(exportedFilesPattern, ignoredFilesPattern);
         if(exportDir==null){resultHtml = "<html><body><h1>Email construction failed - Please contact Acme Support</h1></body></html>";return;}
         resultHtml  = ReportUtils.transformXml(buf.toString(), exportDir+"/export/xsl/email_defect_modified.xslt", new File(exportDir+"/export"));
      }
   }

   /**
    * Interrupts / cancels the currently executed task
    */

   @Override
   public void stop() {
      // worker is assigned only in start(), so start() must run before stop().
      this.worker.cancel(true);
   }

   /**
    * Starts / resumes the task
    */

   @Override
   public void start() {
      // A new worker is made on each call, replacing any earlier reference.
      this.worker=new BugUpdateMailTask(this);
      this.worker.execute();
   }
}
