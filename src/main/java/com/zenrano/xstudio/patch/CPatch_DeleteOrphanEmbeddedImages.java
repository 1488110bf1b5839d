/*
 * Finds embedded images that no stored content refers to and lets the user delete them. apply
 * reads the IDs of the images kept in the database and in samba, then scans each kind of formatted
 * content; each scan pulls the numeric IDs out of [img]...[/img] tags into the shared
 * referencedImageIds and writes an HTML section into report. Removing the referenced IDs from both
 * stored lists leaves the orphans, which are shown in a dialog together with the report. apply
 * returns 0 as soon as the dialog is shown, and any deletion happens later in actionPerformed,
 * when the user presses the cleanup button.
 */
package com.zenrano.xstudio.patch;
import acme.AppSettings;

import acme.ErrorHandler2;
import acme.AppContext;
import acme.DatabaseSetup;
import acme.ImportTask;
import acme.PanelNavigator;
import acme.ServiceLocator;
import acme.ToolbarButtonIconSwitcher;
import acme.NodeInfo2;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.IconDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The class is both the patch entry point and the listener for its own dialog buttons, so the
 * orphan lists computed in apply stay in fields until a button is pressed.
 */
public class CPatch_DeleteOrphanEmbeddedImages implements ImportTask, DbPatch, ActionListener
{
	/**
	 * Created in apply and disposed by whichever button is pressed.
	 */
	IconDialog dialog;
	/**
	 * Every image ID referenced anywhere in the scanned content, without duplicates; it is filled
	 * by getEmbeddedImagesReferencedIds across all sections and never cleared, so a second apply
	 * on the same instance starts with the IDs found by the first.
	 */
	Vector<Integer> referencedImageIds;
	/**
	 * Starts as all image IDs stored in the database; once the referenced IDs are removed, it
	 * holds the orphans that the cleanup button deletes when the storage type is 1.
	 */
	Vector<Integer> orphanDbIds;
	/**
	 * Starts as all image IDs stored in samba; once the referenced IDs are removed, it holds the
	 * orphans that the cleanup button deletes when the storage type is 2.
	 */
	Vector<Integer> orphanSambaIds;
	/**
	 * HTML report built section by section by the scans and inserted into the dialog message; like
	 * referencedImageIds, it is never reset.
	 */
	StringBuffer report = new StringBuffer();
	/**
	 * Either the cancel and cleanup buttons or only the exit button are created, depending on
	 * whether orphans were found; the buttons that are not created stay null and so never match an
	 * event source.
	 */
	JButton cancelButton;
	JButton cleanupButton;
	JButton exitButton;

	public CPatch_DeleteOrphanEmbeddedImages()
	{
		referencedImageIds = new Vector<Integer>();
	}

	/**
	 * The thread is ignored; nothing in this patch reports to it.
	 */
	@Override
	public void setThread(CThread thread)
	{
	}

	// collects the embedded image IDs stored in database and in samba, then keeps as orphans those that no entity content references
	@Override
	public int apply()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "applying DB patch CPatch_DeleteOrphanAttachments...");

		// Path of the id-to-name XML table of images stored in the database; only the table's
		// keys, the image IDs, are kept.
		String path_embeddedDb = ServiceLocator.getReader().getFolderValue("table_folder", "folder", "11", "1", "1");
		orphanDbIds = new Vector<Integer>(ErrorHandler2.readIdToNameTableFromXml(path_embeddedDb).keySet());
		System.err.println("- - - - embedded images stored in DB: " + orphanDbIds);
		// Same as above for the table of images stored in samba.
		String path_embeddedSamba = ServiceLocator.getReader().getFolderValue("table_folder", "folder", "11", "1", "2");
		orphanSambaIds = new Vector<Integer>(ErrorHandler2.readIdToNameTableFromXml(path_embeddedSamba).keySet());
		System.err.println("- - - - embedded images stored in samba: " + orphanSambaIds);

		String res = "";
		String entityXml = null;

		// descriptions, procedures, introductions & prerequisites
		entityXml = ServiceLocator.getReader().requirementDescriptionsXml();
		// Each call adds its section to report and its IDs to referencedImageIds; the prefix only
		// labels entries in the report, and CF_ also changes how data_id and revision are shown.
		scanEntitySection(entityXml, "REQUIREMENT DESCRIPTIONS", "R_");
		entityXml = ServiceLocator.getReader().specificationDescriptionsXml();
		scanEntitySection(entityXml, "SPECIFICATION DESCRIPTIONS", "S_");
		entityXml = ServiceLocator.getReader().categoryDescriptionsXml();
		scanEntitySection(entityXml, "CATEGORY DESCRIPTIONS", "CT_");
		entityXml = ServiceLocator.getReader().testPrerequisitesXml();
		scanEntitySection(entityXml, "TEST PREREQUISITES", "T_");
		entityXml = ServiceLocator.getReader().testScopesXml();
		scanEntitySection(entityXml, "TEST SCOPES", "T_");
		entityXml = ServiceLocator.getReader().testcaseDescriptionsXml();
		scanEntitySection(entityXml, "TESTCASE DESCRIPTIONS", "TC_");
		entityXml = ServiceLocator.getReader().testcaseProcedureXml();
		// Testcase procedures are the only section passed to scanDescriptionSection, which reads
		// image tags from the description attributes of the XML held in each object rather than
		// from the object's raw text.
		scanDescriptionSection(entityXml, "TESTCASE PROCEDURE", "TC_");
		entityXml = ServiceLocator.getReader().reusableTestcaseDescriptionsXml();
		scanEntitySection(entityXml, "REUSABLE TESTCASE DESCRIPTIONS", "RT_");
		entityXml = ServiceLocator.getReader().reusableTestcaseProcedureXml();
		scanEntitySection(entityXml, "REUSABLE TESTCASE PROCEDURE", "RT_");
		entityXml = ServiceLocator.getReader().exploratorySessionChartersXml();
		scanEntitySection(entityXml, "EXPLORATORY SESSION CHARTERS", "ES_");
		entityXml = ServiceLocator.getReader().exploratorySessionNotesXml();
		scanEntitySection(entityXml, "EXPLORATORY SESSION NOTES", "ES_");
		entityXml = ServiceLocator.getReader().campaignDescriptionsXml();
		scanEntitySection(entityXml, "CAMPAIGN DESCRIPTIONS", "C_");
		entityXml = ServiceLocator.getReader().campaignSessionIntroductionsXml();
		scanEntitySection(entityXml, "CAMPAIGN SESSION INTRODUCTIONS", "CS_");
		entityXml = ServiceLocator.getReader().campaignSessionConclusionsXml();
		scanEntitySection(entityXml, "CAMPAIGN SESSION CONCLUSIONS", "CS_");
		entityXml = ServiceLocator.getReader().campaignSessionContextsXml();
		scanEntitySection(entityXml, "CAMPAIGN SESSION CONTEXTS", "CS_");
		entityXml = ServiceLocator.getReader().defectDescriptionsXml();
		scanEntitySection(entityXml, "DEFECT DESCRIPTIONS", "D_");
		entityXml = ServiceLocator.getReader().defectStepsToReproduceXml();
		scanEntitySection(entityXml, "DEFECT STEPS TO REPRODUCE", "D_");
		entityXml = ServiceLocator.getReader().folderDescriptionsXml();
		scanEntitySection(entityXml, "FOLDER DESCRIPTIONS", "FL_");
		entityXml = ServiceLocator.getReader().agentDescriptionsXml();
		scanEntitySection(entityXml, "AGENT DESCRIPTIONS", "AG_");
		entityXml = ServiceLocator.getReader().assetDescriptionsXml();
		scanEntitySection(entityXml, "ASSET DESCRIPTIONS", "A_");
		entityXml = ServiceLocator.getReader().projectDescriptionsXml();
		scanEntitySection(entityXml, "PROJECT DESCRIPTIONS", "PR_");
		entityXml = ServiceLocator.getReader().scheduleDescriptionsXml();
		scanEntitySection(entityXml, "SCHEDULE DESCRIPTIONS", "SC_");
		entityXml = ServiceLocator.getReader().sprintDescriptionsXml();
		scanEntitySection(entityXml, "SPRINT DESCRIPTIONS", "SP_");
		entityXml = ServiceLocator.getReader().sutDescriptionsXml();
		scanEntitySection(entityXml, "SUT DESCRIPTIONS", "SU_");
		entityXml = ServiceLocator.getReader().sutIntroductionsXml();
		scanEntitySection(entityXml, "SUT INTRODUCTIONS", "SU_");
		entityXml = ServiceLocator.getReader().sutConclusionsXml();
		scanEntitySection(entityXml, "SUT CONCLUSIONS", "SU_");
		entityXml = ServiceLocator.getReader().taskDescriptionsXml();
		scanEntitySection(entityXml, "TASK DESCRIPTIONS", "TA_");
		entityXml = ServiceLocator.getReader().formattedCustomFieldDefaultValuesXml();
		scanEntitySection(entityXml, "FORMATTED CUSTOM FIELD DEFAULT VALUES", "CF_");
		entityXml = ServiceLocator.getReader().formattedCustomFieldValuesXml();
		scanEntitySection(entityXml, "FORMATTED CUSTOM FIELD VALUES", "CF_");

		// This must run after all the scans, because removing every referenced ID is what leaves
		// the orphans. Example: stored DB IDs [3, 7, 9] with references to 7 and 12 leave [3, 9];
		// 12 is ignored because it is not stored.
		orphanDbIds.removeAll(referencedImageIds);
		orphanSambaIds.removeAll(referencedImageIds);
		// Vector.toString gives the list form, for example [3, 9]; an empty list shows the
		// localized None label instead.
		String orphansDbIds_str = orphanDbIds.size() > 0 ? "" + orphanDbIds : AppContext.localization.getTerm("label.None");
		String orphansSambaIds_str = orphanSambaIds.size() > 0 ? "" + orphanSambaIds : AppContext.localization.getTerm("label.None");

		JEditorPane html = null;
		// With orphans, the message lists both orphan sets followed by the full report; otherwise
		// only the no-orphans message is shown.
		if (orphanDbIds.size() + orphanSambaIds.size() > 0)
		{
			// The head embeds the shared stylesheet, scaled by AppContext.scaleX and the
			// configured font size.
			html = new JEditorPane("text/html", "<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, IConstantsStyle.CSS)
					+ "</head><body>" + AppContext.localization.getTerm("label._Orphans_embedded_images_found", orphansDbIds_str, orphansSambaIds_str, report.toString()) + "</body></html>");
		}
		else
		{
			html = new JEditorPane("text/html", "<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, IConstantsStyle.CSS)
					+ "</head><body>" + AppContext.localization.getTerm("label.No_orphans_attachments_found") + "</body></html>");
		}
		html.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		html.setCaretPosition(1);
		// create the gui window

		JPanel jp1 = new JPanel(new BorderLayout());
		JScrollPane jsp1 = new JScrollPane(html);
		jp1.add(jsp1, BorderLayout.CENTER);
		JPanel jp2 = new JPanel(new FlowLayout());
		jp2.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// The button set follows the message: cancel and cleanup when there is something to
		// delete, and a lone exit button otherwise.
		if (orphanDbIds.size() + orphanSambaIds.size() > 0)
		{
			cancelButton = new JButton(AppContext.localization.getTerm("button.cancel"), ElementIconLoader.getPreloadedIcon("CANCEL_NOFOCUS"));
			// The switcher is given both the unfocused and the focused icon and is attached as a
			// mouse listener.
			cancelButton.addMouseListener(new ToolbarButtonIconSwitcher(cancelButton, ElementIconLoader.getPreloadedIcon("CANCEL_NOFOCUS"), ElementIconLoader
					.getPreloadedIcon("CANCEL_FOCUS")));
			// The click is handled by this object, in actionPerformed.
			cancelButton.addActionListener(this);
			cancelButton.setVisible(true);
			jp2.add(cancelButton);

			cleanupButton = new JButton(AppContext.localization.getTerm("button.Cleanup"), ElementIconLoader.getPreloadedIcon("SUBMIT_NOFOCUS"));
			cleanupButton.addMouseListener(new ToolbarButtonIconSwitcher(cleanupButton, ElementIconLoader.getPreloadedIcon("SUBMIT_NOFOCUS"), ElementIconLoader
					.getPreloadedIcon("SUBMIT_FOCUS")));
			cleanupButton.addActionListener(this);
			cleanupButton.setVisible(true);
			jp2.add(cleanupButton);
		}
		else
		{
			exitButton = new JButton(AppContext.localization.getTerm("button.exit"), ElementIconLoader.getPreloadedIcon("EXIT_NOFOCUS"));
			exitButton.addMouseListener(new ToolbarButtonIconSwitcher(exitButton, ElementIconLoader.getPreloadedIcon("EXIT_NOFOCUS"), ElementIconLoader.getPreloadedIcon("EXIT_FOCUS")));
			exitButton.addActionListener(this);
			exitButton.setVisible(true);
			jp2.add(exitButton);
		}

		// The report pane sits in the centre and the buttons along the bottom.
		JPanel jp3 = new JPanel(new BorderLayout());
		jp3.add(jp1, BorderLayout.CENTER);
		jp3.add(jp2, BorderLayout.SOUTH);
		jp3.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		dialog = new IconDialog();
		// set the dialog size
		dialog.setPreferredSize(new CDimension(AppContext.scaleX, 900, 600));
		dialog.setMinimumSize(new CDimension(AppContext.scaleX, 400, 200));

		// apply returns 0 whatever the outcome; any deletion is done afterwards by
		// actionPerformed, using the orphan fields.
		PanelNavigator.showDialog(dialog, jp3, "Orphans embedded images", false, false, null, null);
		return 0;
	}

	// collects all image IDs referenced in the entity content and reports them
	private void scanEntitySection(String entityXml, String sectionName, String entityPrefix)
	{
		// The whole entityXml is parsed, and each object element found anywhere in it is one
		// entity entry.
		Document entityDoc = CXmlDocumentFactory.createXMLDoc(entityXml);

		report.append("<h2>" + sectionName + "</h2>");
		// Length of the report just after the heading; if the loop appends nothing, the section
		// gets a placeholder line instead.
		int reportLengthCheckpoint = report.length();
		NodeList entities = CXmlDocumentFactory.getNodeObjListFromXPath(entityDoc, "//object");
		for (int i = 0; i < entities.getLength(); i++)
		{
			Node object = entities.item(i);
			// Every object must carry the id, data_id and revision attributes, because each one is
			// read through getNamedItem(...).getNodeValue().
			String id_str = object.getAttributes().getNamedItem("id").getNodeValue();
			String data_id_str = object.getAttributes().getNamedItem("data_id").getNodeValue();
			String rev_str = object.getAttributes().getNamedItem("revision").getNodeValue();
			int data_id = 0;
			int rev = 0;
			try
			{
				// A value that fails to parse is left at 0 and the entry is still scanned; data_id
				// is only used afterwards as the source type of CF_ entries.
				data_id = Integer.parseInt(data_id_str);
				rev = Integer.parseInt(rev_str);
			}
			catch (NumberFormatException e)
			{
			}
			String content = CXmlDocumentFactory.getNodeTextOrCDataContent(object);
			// Only content that holds img] somewhere after its first character is parsed for image
			// IDs.
			if (content.indexOf("img]") > 0)
			{ // content contains image tags
				DatabaseSetup.setStudioVisible(true);
				// This per-entity list is used only for the report line; the same IDs also go into
				// referencedImageIds.
				Vector<Integer> refds = new Vector<Integer>();
				getEmbeddedImagesReferencedIds(content, 0, refds);
				DatabaseSetup.setStudioVisible(false);
				// An entry is reported only when at least one numeric ID was found; for CF_
				// entries, data_id is shown as a localized type name and revision as source_id.
				if (refds.size() > 0)
					if (entityPrefix.equals("CF_"))
						report.append("<div class=\"text_section_padding_left_2\"><b>[" + entityPrefix + id_str + "]</b> " + "(source_type="
								+ NodeInfo2.localizedTypeName((short) data_id) + " source_id=" + rev_str + "): " + "embedded images references found: " + "<b>" + refds
								+ "</b></div>");
					else
						report.append("<div class=\"text_section_padding_left_2\"><b>[" + entityPrefix + id_str + "]</b> " + "(data_id=" + data_id_str + " revision=" + rev_str
								+ "): " + "embedded images references found: " + "<b>" + refds + "</b></div>");
			}
		}
		if (reportLengthCheckpoint == report.length())
		{
			// &lt; and &gt; escape the angle brackets so the placeholder shows literally in the
			// HTML pane.
			report.append("<div class=\"text_section_padding_left_2\">&lt;No embedded images references found&gt;</div>");
		}
	}

	// collects all image IDs referenced in the description attributes of the entity content and reports them
	private void scanDescriptionSection(String entityXml, String sectionName, String entityPrefix)
	{
		Document entityDoc = CXmlDocumentFactory.createXMLDoc(entityXml);

		report.append("<h2>" + sectionName + "</h2>");
		int reportLengthCheckpoint = report.length();
		NodeList entities = CXmlDocumentFactory.getNodeObjListFromXPath(entityDoc, "//object");
		for (int i = 0; i < entities.getLength(); i++)
		{
			Node object = entities.item(i);
			String id_str = object.getAttributes().getNamedItem("id").getNodeValue();
			String data_id_str = object.getAttributes().getNamedItem("data_id").getNodeValue();
			String rev_str = object.getAttributes().getNamedItem("revision").getNodeValue();
			int data_id = 0;
			int rev = 0;
			try
			{
				data_id = Integer.parseInt(data_id_str);
				rev = Integer.parseInt(rev_str);
			}
			catch (NumberFormatException e)
			{
			}
			// The object's text is itself an XML document, and it is parsed again only when it
			// mentions img].
			String description = CXmlDocumentFactory.getNodeTextOrCDataContent(object);
			if (description.indexOf("img]") > 0)
			{ // content contains image tags
				Document descriptionDoc = CXmlDocumentFactory.createXMLDoc(description);
				StringBuffer descriptionBuf = new StringBuffer();
				// Every description attribute anywhere in the inner document is collected one per
				// line, and the joined text is scanned as a whole; for example, descriptions
				// [img]4_a[/img] and see [img]8_b[/img] give the IDs [4, 8].
				NodeList descfields = CXmlDocumentFactory.getNodeObjListFromXPath(descriptionDoc, "//@description");
				for (int j = 0; j < descfields.getLength(); j++)
				{
					descriptionBuf.append(descfields.item(j).getNodeValue() + "\n");
				}
				DatabaseSetup.setStudioVisible(true);
				Vector<Integer> refds = new Vector<Integer>();
				getEmbeddedImagesReferencedIds(descriptionBuf.toString(), 0, refds);
				DatabaseSetup.setStudioVisible(false);
				// Uses the same report format as scanEntitySection.
				if (refds.size() > 0)
					if (entityPrefix.equals("CF_"))
						report.append("<div class=\"text_section_padding_left_2\"><b>[" + entityPrefix + id_str + "]</b> " + "(source_type="
								+ NodeInfo2.localizedTypeName((short) data_id) + " source_id=" + rev_str + "): " + "embedded images references found: " + "<b>" + refds
								+ "</b></div>");
					else
						report.append("<div class=\"text_section_padding_left_2\"><b>[" + entityPrefix + id_str + "]</b> " + "(data_id=" + data_id_str + " revision=" + rev_str
								+ "): " + "embedded images references found: " + "<b>" + refds + "</b></div>");
			}
		}
		if (reportLengthCheckpoint == report.length())
		{
			report.append("<div class=\"text_section_padding_left_2\">&lt;No embedded images references found&gt;</div>");
		}
	}

	// recursively collects the numeric IDs prefixing the contents of [img]...[/img] tags
	public void getEmbeddedImagesReferencedIds(String text, int startPos, Vector<Integer> referencedIds)
	{
		// Null or empty text ends the recursion with nothing added.
		if (text == null || text.length() == 0)
			return;
		// Both tags are searched independently from startPos, so the first opening tag is paired
		// with the first closing tag after startPos.
		int ind_img = text.indexOf("[img]", startPos);
		int ind_img_end = text.indexOf("[/img]", startPos);
		// The check requires the closing tag to start at least five characters after the opening
		// one, that is, after the whole [img] text; if it fails or either tag is missing, nothing
		// more is collected from this text.
		if (ind_img >= 0 && ind_img_end >= 0 && ind_img < (ind_img_end - 4))
		{
			String content = text.substring(ind_img + "[img]".length(), ind_img_end);
			String dbId_str = "";
			// Only the part before the first underscore is taken as the ID, so 12_photo.png gives
			// 12; content without an underscore or with a non-numeric prefix is skipped, but the
			// search still goes on to the next tag.
			int ind_underscore = content.indexOf("_");
			if (ind_underscore >= 0)
			{
				dbId_str = content.substring(0, ind_underscore);
				try
				{
					int dbId_int_str = Integer.parseInt(dbId_str);
					// The contains checks keep both lists free of duplicates, so an image
					// referenced twice is listed once.
					if (!referencedIds.contains(dbId_int_str))
						referencedIds.add(dbId_int_str);
					if (!referencedImageIds.contains(dbId_int_str))
						referencedImageIds.add(dbId_int_str);
				}
				catch (NumberFormatException e)
				{
				}
			}

			// Recurses only while characters remain after the closing tag, and the next search
			// starts inside [/img]. Example: [img]12_a.png[/img] has length 19 and ind_img_end 13;
			// 18 < 18 fails, so the scan stops after ID 12.
			if (((ind_img_end + 5) < text.length() - 1))
			{
				getEmbeddedImagesReferencedIds(text, ind_img_end + 4, referencedIds);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "actionPerformed()");
		// Events are matched by identity against the button fields.
		if (source == cancelButton)
		{
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "Canceling deletion of orphans embedded images...");
			dialog.dispose();
		}
		else if (source == cleanupButton)
		{
			// The store that is cleaned depends on attachmentsStorageType: 1 deletes the database
			// orphans, 2 the samba orphans, and any other value deletes nothing before the dialog
			// closes.
			if (AppContext.attachmentsStorageType == 1)
			{
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "Starting deletion of orphans embedded images stored in database...");
				// Only the orphan list of the configured store is deleted; the other list is left
				// untouched.
				ServiceLocator.getDeleter().deleteAttachments(orphanDbIds, "table_folder");
			}
			else if (AppContext.attachmentsStorageType == 2)
			{
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "Starting deletion of orphans embedded images stored in samba...");
				ServiceLocator.getDeleter().deleteAttachments(orphanSambaIds, "table_folder");
			}
			dialog.dispose();
		}
		else if (source == exitButton)
		{
			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "Exiting deletion of orphans embedded images...");
			dialog.dispose();
		}
	}
}
