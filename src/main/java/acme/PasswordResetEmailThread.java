package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;

import java.io.File;
import java.util.Vector;

import javax.swing.SwingWorker;

import org.w3c.dom.Document;

/**
 * Builds a password-reset email body in the constructor; start runs the sending worker.
 */
public class PasswordResetEmailThread extends CThread implements ImportTask, NumericValues, IConstantsThread {

	// concurrency management object
	private SwingWorker worker;

	// internal data
	final String title;
	final Vector recipients;
	final String userName;
	private final String token;
	private final boolean inlineMode;
	private final boolean serverMode;
	final String emailBody;
	File exportDir;

	/**
	 * Create & configure an instance of this class <br/>
	 * <br/>
	 * 
	 * @param p_title
	 *            the message title
	 * @param p_recipients
	 *            the recipients of the message
	 * @param p_inputData
	 *            the data for the message body
	 */
	public PasswordResetEmailThread(String p_title, Vector p_recipients, boolean p_inlineMode, boolean p_serverMode, String p_inputData) {

		// set internal data
		title = p_title;
		recipients = p_recipients;
		inlineMode = p_inlineMode;
		serverMode = p_serverMode;

		// create XML wrapper around data
		StringBuffer xmlContent = new StringBuffer();
		xmlContent.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		// Input data is wrapped in a properties root so the XPath lookups and the stylesheet see
		// the server URLs as attributes.
		xmlContent.append("<properties codebase=\"" + AppContext.serverUrl + "\" xstudioWebBaseUrl=\"" + AppContext.serverUrlText + "\">");
		xmlContent.append(p_inputData);
		xmlContent.append("</properties>");

		// get user name & token from XML
		Document document = CXmlDocumentFactory.createXMLDoc(xmlContent.toString());
		userName = CXmlDocumentFactory.getNodeStringValueFromXPath(document, "properties/username");
		token = CXmlDocumentFactory.getNodeStringValueFromXPath(document, "properties/token");

		// create temp folder for report generation
		String removePattern = "^export|resources|css|images|xsl$";
		String keepPattern = "^(email.*\\x2exslt)|(email_Lib\\x2exslt)|(.*\\x2egif)|(.*\\x2ecss)$";
		// serverMode picks the exporter used for both the temp folder and the transform.
		exportDir = (serverMode) ? ReportUtils.createTempFolder(removePattern, keepPattern) : ReportUtils.createTempFolder(removePattern, keepPattern);
		if (exportDir == null) {
			// When the temp folder fails, a fixed error page becomes the body and no transform is
			// attempted.
			emailBody = "<html><body><h1>Email construction failed - Please contact Acme Support</h1></body></html>";
			return;
		}

		// transform data to HTML format
		emailBody = (serverMode) ? ReportUtils.transformXml(xmlContent.toString(), exportDir + "/export/xsl/email_user_password_reset.xslt", new File(exportDir + "/export")) : ReportUtils.transformXml(xmlContent.toString(), exportDir + "/export/xsl/email_user_password_reset.xslt", new File(exportDir + "/export"));
	}

	@Override
	public void stop() {
		// Calling stop before start throws because worker is still null.
		worker.cancel(true);
	}

	@Override
	public void start() {
		System.out.println(AppContext.mailFactory);
		worker = new PasswordResetMailWorker(this);
		worker.execute();
	}
}
