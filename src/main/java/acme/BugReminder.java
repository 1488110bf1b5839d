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
 * Thread for sending an defect email.
 */
public class BugReminder extends CThread implements ImportTask, NumericValues, IConstantsThread
{
  /**
   * Created in start; stop cancels it, so start must have run before stop.
   */
  private SwingWorker worker;
  private final String reporterName;
  final String reporterEmail;
  private final Vector assignedToNames;
  final Vector assignedToEmails;
  private final Vector ccNames;
  final Vector ccEmails;
  final String defectId;
  final String defectName;
  private final short defectStatus;
  final Vector attachments;
  /**
   * Id that the image references in the content are replaced with. The attachments are matched to
   * the content by it.
   */
  final String pseudoImageId;
  final String emailHtml;
  /**
   * Stays null when the temporary folder could not be created; emailHtml then holds the error
   * page.
   */
  File exportDir;


  /**
   * Constructs a new defect email thread.
   *
   * @param xmlContent The XML defining the complete email to be sent.
   */
  public BugReminder(String xmlContent)
  {
    System.out.println("- - - - xmlContent=" + xmlContent);
    // collect the images referenced by pseudo-html 'img' tags
    this.attachments = ErrorHandler2.downloadPseudoHtmlImages(xmlContent);
    // replace references in html contents to the image with a random number
    this.pseudoImageId = "" + (Math.round(Math.random() * Integer.MAX_VALUE));
    // The images are collected from the content before this replacement, while it still has its
    // original img references.
    xmlContent = CConversionUtils.replacePseudoImagesInEmailContent(xmlContent, this.pseudoImageId);
    // set up XML DOM structure by root element for further processing with XPath
    StringBuffer xml = new StringBuffer();
    xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    // Wrapping the content in a single root element lets the XPath lookups below use
    // "properties/..." paths.
    xml.append("<properties codebase=\"" + AppSettings.serverUrl + "\" xstudioWebBaseUrl=\"" + AppSettings.serverUrlText +
                       "\">");
    xml.append(xmlContent);
    xml.append("</properties>");
    // get the defect ID, defect name, status, details of the reporter and the assignee, (values taken from xml)
    Document defectDoc = CXmlDocumentFactory.createXMLDoc(xml.toString());
    this.defectId = CXmlDocumentFactory.getNodeStringValueFromXPath(defectDoc, "properties/id");
    this.defectName = CXmlDocumentFactory.getNodeStringValueFromXPath(defectDoc, "properties/name");
    this.defectStatus = CXmlDocumentFactory.getNodeShortValueFromXPath(defectDoc, "properties/status");
    this.reporterName = CXmlDocumentFactory.getNodeStringValueFromXPath(defectDoc, "properties/reporter/@name");
    this.reporterEmail = CXmlDocumentFactory.getNodeStringValueFromXPath(defectDoc, "properties/reporter/@email");
    this.assignedToNames = new Vector();
    this.assignedToEmails = new Vector();
    // Names and emails are added in pairs, so the same index in both vectors refers to the same
    // recipient.
    NodeList nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(defectDoc, "properties/assignedTo");
    // With no assignedTo element both vectors stay empty.
    for(int i = 0; i < nodeList.getLength(); ++i)
    {
      Node n = nodeList.item(i);
      this.assignedToNames.add(CXmlDocumentFactory.getNodeStringValueFromXPath(n, "@name"));
      this.assignedToEmails.add(CXmlDocumentFactory.getNodeStringValueFromXPath(n, "@email"));
    }
    this.ccNames = new Vector();
    this.ccEmails = new Vector();
    // Filled the same way as the assignees: one name and one email per cc element, at the same
    // index.
    nodeList = CXmlDocumentFactory.getNodeObjListFromXPath(defectDoc, "properties/cc");
    for(int i = 0; i < nodeList.getLength(); ++i)
    {
      Node n = nodeList.item(i);
      this.ccNames.add(CXmlDocumentFactory.getNodeStringValueFromXPath(n, "@name"));
      this.ccEmails.add(CXmlDocumentFactory.getNodeStringValueFromXPath(n, "@email"));
    }
    // folder pattern
    String excludePattern = "^export|resources|css|images|xsl$";
    // file pattern: email XSL templates, images and styles
    String includePattern = "^(email.*\\x2exslt)|(email_Lib\\x2exslt)|(.*\\x2egif)|(.*\\x2ecss)$";
    // copy all html-styles, images, and email XSL templates
    this.exportDir = null;
    // The choice between ReportExporter and ReportUtils depends only on whether lastSearchText is
    // non-blank.
    if(AppSettings.lastSearchText != null && AppSettings.lastSearchText.trim().length() > 0)
    {
      this.exportDir = ReportUtils.createTempFolder(excludePattern, includePattern);
      if(this.exportDir == null)
      {
        // If the temporary folder cannot be created, emailHtml is set to an error page and
        // exportDir stays null.
        this.emailHtml = "<html><body><h1>Email construction failed - Please contact Contoso Support</h1></body></html>";
        // On every path emailHtml is assigned exactly once, as its final declaration requires.
        return;
      }
      // create the HTML contents
      this.emailHtml = ReportUtils.transformXml(xml.toString(), exportDir + "/export/xsl/email_defect_reminder" +
                                                                   ".xslt", new File(exportDir + "/export"));
    }
    else
    {
      this.exportDir = ReportUtils.createTempFolder(excludePattern, includePattern);
      if(this.exportDir == null)
      {
        this.emailHtml = "<html><body><h1>Email construction failed - Please contact Contoso Support</h1></body></html>";
        return;
      }
      // create the HTML contents
      this.emailHtml = ReportUtils.transformXml(xml.toString(), exportDir + "/export/xsl/email_defect_reminder" +
                                                                   ".xslt", new File(exportDir + "/export"));
    }
  }


  /**
   * Stops this thread.
   */
  @Override
  public void stop()
  {
    // cancel the worker
    this.worker.cancel(true);
  }


  /**
   * Starts this thread.
   */
  @Override
  public void start()
  {
    System.out.println(AppSettings.mailFactory);
    // create the swing worker sending the email, kick it off
    this.worker = new MailSendWorker(this);
    this.worker.execute();
  }
}
