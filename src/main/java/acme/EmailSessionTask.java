/*
 * Builds the HTML body of a session-completed e-mail when constructed and hands the sending to a
 * SwingWorker when started. The constructor wraps the given XML fragment in a properties root
 * carrying the server URLs, reads the id and name from it, extracts the e-mail stylesheets and
 * images to a temporary folder and runs an XSLT transform to produce emailBody. start creates a
 * SessionReportMailWorker over this task and executes it; stop cancels that worker, so it must
 * only be called after start.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;

import java.io.File;
import java.util.Vector;

import javax.swing.SwingWorker;

import org.w3c.dom.Document;

public class EmailSessionTask extends CThread implements BugTrackerConnector,
		NumericValues, IConstantsThread {
	/*
	 * Thread implementation
	 */
	private SwingWorker worker;

	final String category;
	final Vector recipients;
	final String propertyId;
	final String propertyName;
	final boolean includeAttachments;
	final String emailBody;

	File baseDir;

	public EmailSessionTask(String category, Vector recipients,
			boolean includeAttachments, String xmlString) {
		this.category = category;
		this.recipients = recipients;
		this.includeAttachments = includeAttachments;

		// Create minimal XML doc for properties only
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		xml.append("<properties codebase=\"" + AppSettings.serverUrl
				+ "\" xstudioWebBaseUrl=\"" + AppSettings.serverUrlText + "\">");
		xml.append(xmlString);
		xml.append("</properties>");

		Document xmlDoc = CXmlDocumentFactory.createXMLDoc(xml.toString());
		this.propertyId = CXmlDocumentFactory.getNodeStringValueFromXPath(
				xmlDoc, "properties/id");
		this.propertyName = CXmlDocumentFactory.getNodeStringValueFromXPath(
				xmlDoc, "properties/name");

		// Extract the e-mail stylesheets and resources
		baseDir = ReportUtils.createTempFolder("^export|resources|css|images|xsl$",
				"^(email.*\\x2exslt)|(email_Lib\\x2exslt)|(.*\\x2egif)|(.*\\x2ecss)$");
		// When the resources cannot be extracted, the body becomes a fixed error page and no
		// transform is run.
		if (baseDir == null) {
			this.emailBody = "<html><body><h1>Email construction failed - Please contact Acme Support</h1></body></html>";
			return;
		} else {
			this.emailBody = ReportUtils.transformXml(xml
					.toString(), baseDir
					+ "/export/xsl/email_session_completed.xslt", new File(
					baseDir + "/export"));
		}

	}

	/*
	 * Thread.stop() analogue
	 */
	@Override
	public void stop() {
		worker.cancel(true);
	}

	@Override
	public void start() {
		System.out.println(AppSettings.mailFactory);

		worker = new SessionReportMailWorker(this);
		worker.execute();
	}
}
