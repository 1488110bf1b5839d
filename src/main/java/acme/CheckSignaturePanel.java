/*
 * Builds a dialog panel that reports, as a coloured and localized HTML message above a button bar,
 * whether a tree node's stored signature still matches. The constructor fetches the signature XML
 * for the node's type and id and reads the version attribute of its first element. Version 1
 * checks a digest over the signature attributes plus a database blob. Version 2 first compares the
 * node's label and description with the signed details and revision, then checks a digest over the
 * attributes, the Base64-decoded text token and the blob. Pressing the submit button, relabelled
 * as return, empties the button bar and closes the dialog.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.w3c.dom.NamedNodeMap;

public class CheckSignaturePanel extends ResultsTabsPanel
{
	/* Attributes for: */
	private final TreeNodeActions   signatureItem;
	/**
	 * Its panel sits below the message and is emptied by cleanup.
	 */
	private final ControlBar	buttonPanel;
	private final NodeInfo2	nodeData;

	public CheckSignaturePanel(
		TreeNodeActions nodeActions)
	{
		super(nodeActions.getTreeTableNode());
		signatureItem = nodeActions;
		// The node's type and id, turned into strings, select the signature XML fetched below.
		nodeData      = (NodeInfo2) treeTableNode.getUserObject();
		buttonPanel   = new ControlBar(0L+2L, this /*host*/);
		buttonPanel.getSubmitButton().setText(AppSettings.localization.getTerm("button.return").toUpperCase());
		// Stays in effect if the version is neither 1 nor 2, or if any step in the try block
		// throws, for example on a missing attribute, where getNamedItem returns null.
		String content = AppSettings.localization.getTerm("error.content.Could_not_verify_the_signature");	/*default*/
		// Keys are Short values 1 to 9, one per signature attribute, and the digest is computed
		// from this table; lookups below pass short literals so that autoboxing yields matching
		// Short keys.
		Hashtable args = new Hashtable();
		try
		{
			/* acquire attributes from signature.element */
			NamedNodeMap attr = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getSignatureXml(""+nodeData.getType(), ""+nodeData.getId()))
				.getFirstChild().getAttributes();
			//version-controlled algorithm for computing the canonical signature
			short version = Short.parseShort(attr.getNamedItem("version").getNodeValue());
			// Version 1 uses the text token exactly as stored and hashes the blob directly from
			// the temp file.
			if (version==1) //version 1
			{
				/* acquire attributes from signature.element */
				args.put((short) 1, attr.getNamedItem("type").getNodeValue());
				args.put((short) 2, attr.getNamedItem("id").getNodeValue());
				args.put((short) 3, attr.getNamedItem("user_name").getNodeValue());
				args.put((short) 4, attr.getNamedItem("title_name").getNodeValue());
				args.put((short) 6, attr.getNamedItem("usergroup_names").getNodeValue());
				args.put((short) 7, attr.getNamedItem("details").getNodeValue());
				args.put((short) 8, attr.getNamedItem("revision").getNodeValue());
				args.put((short) 5, attr.getNamedItem("consent_name").getNodeValue());
				args.put((short) 9, attr.getNamedItem("text_token").getNodeValue());
				/* acquire data from config database, create temp data file, load blob into temp file */
				File tempFile = CFileUtils.createTmpRandomFile(".xstudio_blob_", "dat");
				CFileUtils.deleteAndTouchFile(tempFile);
				// Type and id go through Long.parseLong, so only numeric text reaches the query; a
				// non-numeric value throws and leaves the default message.
				String sqlQuery = "SELECT blob_token FROM table_signature WHERE type=#type# AND id=#id#"
					.replaceFirst("#type#", String.valueOf(Long.parseLong(attr.getNamedItem("type").getNodeValue())))
					.replaceFirst("#id#",   String.valueOf(Long.parseLong(attr.getNamedItem("id").getNodeValue())));
				ServiceLocator.getReader().queryToFile(sqlQuery, tempFile);
				/* compute digest */
				String refDigData = SignatureUtils.getDigestFromFile(args, tempFile);
				// The computed digest must equal the digest attribute exactly; green marks a valid
				// signature and red an invalid one.
				if (refDigData.equals(attr.getNamedItem("digest").getNodeValue()))
					content = "<font color=\"green\"><b>"
						+ AppSettings.localization.getTerm("success.content.Valid_signature")
						+ "</b></font>";
				else
					content = "<font color=\"red\"><b>"
						+ AppSettings.localization.getTerm("error.content.Invalid_signature")
						+ "</b></font>";
				CFileUtils.deleteAndTouchFile(tempFile);
			}
			else if (version==2) //version 2
			{
				/* acquire attributes from signature.element */
				args.put((short) 1, attr.getNamedItem("type").getNodeValue());
				args.put((short) 2, attr.getNamedItem("id").getNodeValue());
				args.put((short) 3, attr.getNamedItem("user_name").getNodeValue());
				args.put((short) 4, attr.getNamedItem("title_name").getNodeValue());
				args.put((short) 6, attr.getNamedItem("usergroup_names").getNodeValue());
				args.put((short) 7, attr.getNamedItem("details").getNodeValue());
				args.put((short) 8, attr.getNamedItem("revision").getNodeValue());
				args.put((short) 5, attr.getNamedItem("consent_name").getNodeValue());
				//compute canonical description and compare to the signed details
				String canonicalDescription = stripFieldAttributes(signatureItem.getLabel()); //stripped of attributes name,type,readOnly,mandatory
				// Both sides are stripped the same way, so only those four attributes may differ;
				// the whitespace left behind must still match.
				String signedDescription    = stripFieldAttributes((String) args.get((short) 7));
				if (!canonicalDescription.equals(signedDescription))
				{
					System.err.println("current content and signature's content differ");
					content =
						"<font color=\"red\"><b>"
						+ AppSettings.localization.getTerm("error.content.Invalid_signature")
						+ "<br/>(Error 203)</b></font>";
				}
				else
				{
					String canonicalRevision = signatureItem.getDescription();
					String signedRevision    = (String) args.get((short) 8);
					// Reached only when the descriptions agree; the first failing check decides
					// the error shown, so 203 is reported before 204 or 210 is tested.
					if (!canonicalRevision.equals(signedRevision))
					{
						System.err.println("current revision and signature's revision differ");
						content =
							"<font color=\"red\"><b>"
							+ AppSettings.localization.getTerm("error.content.Invalid_signature")
							+ "<br/>(Error 204)</b></font>";
					}
					else
					{
						//decode the signed data token into args
						String encryptedSignedData = attr.getNamedItem("text_token").getNodeValue();
						// Unlike version 1, the token is Base64-decoded before it enters the
						// digest as key 9.
						String decryptedSignedData = CConversionUtils.byteArrayToString(Base64Codec.decode(encryptedSignedData));
						args.put((short) 9,  decryptedSignedData);
						//load the data blob from the database into a temp file
						File tempFile = CFileUtils.createTmpRandomFile(".xstudio_crptb_", "dat");
						CFileUtils.deleteAndTouchFile(tempFile);
						String sqlQuery = "SELECT blob_token FROM table_signature WHERE type=#type# AND id=#id#"
							.replaceFirst("#type#", String.valueOf(Long.parseLong(attr.getNamedItem("type").getNodeValue())))
							.replaceFirst("#id#",   String.valueOf(Long.parseLong(attr.getNamedItem("id").getNodeValue())));
						ServiceLocator.getReader().queryToFile(sqlQuery, tempFile);
						//compute the digest
						String refDigData = SignatureUtils.getDigestFromString(args, CFileUtils.FileToStringInline(tempFile));
						if (refDigData.equals(attr.getNamedItem("digest").getNodeValue()))
							content = "<font color=\"green\"><b>"
								+ AppSettings.localization.getTerm("success.content.Valid_signature")
								+ "</b></font>";
						else
						{
							System.err.println("current data digest and signature's digest differ");
							content =
								"<font color=\"red\"><b>"
								+ AppSettings.localization.getTerm("error.content.Invalid_signature")
								+ "<br/>(Error 210)</b></font>";
						}
						CFileUtils.deleteAndTouchFile(tempFile);
					}
				}
			}
		}
		catch (Exception e) {}
		/* Format the XHTML message */
		String message =
		"<html><body>" +
			"<center>"+content+"</center>" +
		"</body></html>";
		JLabel title = new JLabel(message);
		title.setFont(IConstantsStyle.FONT_BIG_PLAIN);
		title.setHorizontalAlignment(SwingConstants.CENTER);
		//core panel
		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		core.add(title,                      BorderLayout.CENTER);
		core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
	}
	/**
	 * Removes every name, type, readOnly and mandatory attribute with its quoted value but keeps
	 * the surrounding spaces; for example <f name="a" type="b" x="1"/> becomes <f   x="1"/>.
	 */
	private String stripFieldAttributes(String xmlFieldContent)
	{
		xmlFieldContent = xmlFieldContent.replaceAll("name=\\\"[^\\\"]*\\\"","");
		xmlFieldContent = xmlFieldContent.replaceAll("type=\\\"[^\\\"]*\\\"","");
		xmlFieldContent = xmlFieldContent.replaceAll("readOnly=\\\"[^\\\"]*\\\"","");
		xmlFieldContent = xmlFieldContent.replaceAll("mandatory=\\\"[^\\\"]*\\\"","");
		return xmlFieldContent;
	}

	/* Button event handlers */
	@Override
	public void cleanup()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt user]  ", "disposing all internal components of CPanel_CheckSignatureItem...");
		// Only the button bar is emptied; the core panel stays as built.
		buttonPanel.getButtonPanel().removeAll();
	}

	@Override
	public void submit()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt user]  ", "submit pressed");
		// Empties the button bar before PanelNavigator disposes the check-signature dialog.
		cleanup();
		PanelNavigator.disposeCheckSignatureDialog();
	}
}
