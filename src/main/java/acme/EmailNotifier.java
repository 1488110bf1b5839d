/*
 * Builds and sends an HTML notification email for a failed test case from an XML fragment. The
 * constructor downloads the images the fragment references, swaps them for placeholders keyed by a
 * random id, wraps the fragment in a properties root, reads the id and name by XPath, and renders
 * the body with an XSLT sheet copied into a temporary folder. sendNotification mails that body and
 * then deletes the folder.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Document;

public class EmailNotifier implements ImportTask, NumericValues, IConstantsThread
{
  private final String sender;
  private final Vector recipients;
  private final String testCaseId;
  private final String testCaseName;
  private final Vector attachments;
  private final Vector images;
  private final String randomId;
  private final String body;
  /**
   * Set in the constructor and null if the folder could not be created; sendNotification deletes
   * it.
   */
  private File tempFolder;
  
  public EmailNotifier(String sender, Vector recipients, Vector attachments, String xmlContent)
  {
System.out.println("- - - - xmlContent=" + xmlContent);
    // Images are read from the unmodified content, before placeholders replace them.
    this.images = ErrorHandler2.downloadPseudoHtmlImages(xmlContent);

    this.randomId = ("" + Math.round(Math.random() * 2.147483647E9));
    // The same randomId is passed to sendMail, linking the placeholders in the body to the images.
    String xmlReplacedImagesContent = CConversionUtils.replacePseudoImagesInEmailContent(xmlContent, this.randomId);
    this.sender = sender;
    this.recipients = recipients;
    this.attachments = attachments;

    StringBuffer buffer = new StringBuffer();
    buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    // The root element carries both server URLs as attributes, and the XPath lookups below rely on
    // this root name.
    buffer.append("<properties codebase=\"" + AppSettings.serverUrl + "\" xstudioWebBaseUrl=\"" + AppSettings.serverUrlText + "\">");
    buffer.append(xmlReplacedImagesContent);
    buffer.append("</properties>");

    Document xmlDocument = CXmlDocumentFactory.createXMLDoc(buffer.toString());
    this.testCaseId = CXmlDocumentFactory.getNodeStringValueFromXPath(xmlDocument, "properties/id");
    this.testCaseName = CXmlDocumentFactory.getNodeStringValueFromXPath(xmlDocument, "properties/name");
    
tempFolder = ReportUtils.createTempFolder("^export|resources|css|images|xsl$", "^(email.*\\x2exslt)|(email_Lib\\x2exslt)|(.*\\x2egif)|(.*\\x2ecss)$");

if(tempFolder == null)
{
  // Without the stylesheet resources the body falls back to a fixed error page.
  body = "<html><body><h1>Email construction failed - Please contact Example Support</h1></body></html>";
}
else
{
  body = ReportUtils.transformXml(buffer.toString(), tempFolder + "/export/xsl/email_testcase_failed.xslt", new File(tempFolder + "/export"));
}
  }

  public void sendNotification()
  {
    System.out.println(AppSettings.mailFactory);
    Vector lTo = new Vector();
    lTo.add(this.sender);
    if (AppSettings.mailFactory.sendMail(lTo, this.recipients, null, "[XStudio Test Case Failed] [" + this.testCaseId + "] " + this.testCaseName, this.body, this.attachments, this.images, this.randomId)) {
        System.out.println("notification email sent");
    } else {
        System.out.println("notification email not sent");
    }
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[utilities     ]  ", "deleting the temporary folder: " + this.tempFolder);
    // The folder is deleted whether or not the mail was sent, and a failed delete is only traced.
    if((this.tempFolder != null) && this.tempFolder.exists() && !CFileUtils.deleteFile(this.tempFolder))
    {
      CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[utilities     ]  ", "couldn't delete the temp folder " + this.tempFolder + "!");
    }
  }
}
