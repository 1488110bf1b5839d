/*
 * Finds attachment files that no stored record refers to and collects them as a deletion list. The
 * constructor lists files from whichever file factory is present, gathers referenced ids from each
 * table's stored attachments, and adds FL_ ids found in [img] tags of description, procedure and
 * custom field text. It then compares each file name's prefix-and-id stem with those ids. The
 * shared referencedIds vector is filled by the constructor directly and through the two scan
 * methods, which both end in getEmbeddedImagesReferencedIds. run() only walks the list the
 * constructor built and returns a JSON success message with its size.
 */
package com.zenrano.xstudio.patch;
import acme.AppSettings;

import acme.AppContext;
import acme.BugTrackerConnector;
import acme.DatabaseSetup;
import acme.ErrorHandler2;
import acme.JsonResponse;
import acme.NodeInfo2;
import acme.ServiceLocator;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All orphan detection happens in the constructor, so an instance reflects the file store and
 * database as they were when it was created, and each run() call reports that same list.
 */
public class CPatch_DeleteOrphanAttachments_API implements BugTrackerConnector {
	//
	// System component list, each table matched with its attachment prefix
	//
	static final String[] tableNames = { 
		"table_asset", 
		"table_camp", 
		"table_case", 
		"table_category", 
		"table_company", 
		"table_def_int", 
		"table_exec", 
		"table_expl", 
		"table_folder", 
		"table_project", 
		"table_req_int", 
		"table_sess", 
		"table_spec", 
		"table_sprint", 
		"table_sut", 
		"table_task", 
		"table_test" };
	/**
	 * Paired by index with tableNames: entry i is the id prefix of table i's attachments, so both
	 * arrays must keep the same length and order; a shorter prefix array would throw
	 * ArrayIndexOutOfBoundsException in the constructor loop.
	 */
	static final String[] tablePrefixes = { 
		"A_",  
		"C_",  
		"TC_", 
		"CT_", 
		"CM_", 
		"D_",  
		"TCE_",  
		"ES_",
		"FL_", 
		"PR_",  
		"R_",  
		"CS_", 
		"S_",  
		"SP_", 
		"SU_", 
		"TA_", 
		"T_" 
	};

	//
	// List of all references collected from all system components
	//
	Vector referencedIds = new Vector();
	/**
	 * Filled only when a file factory exists in the constructor; otherwise it stays empty and
	 * run() reports no file.
	 */
	Vector filesToDelete = new Vector();
	
	/**
	 * Builds filesToDelete in an order that matters: table references first, then image references
	 * in text, then the comparison with files, because the comparison reads referencedIds as the
	 * first two steps left it.
	 */
	public CPatch_DeleteOrphanAttachments_API() {
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "instanciating CPatch_DeleteOrphanAttachments_API...");
		
		// When neither factory exists the whole scan is skipped and filesToDelete stays the empty
		// vector set at declaration.
		if ((AppContext.smbFactory != null) || (AppContext.localFileFactory != null)) {
			//
			// files
			//
			String[] fileNames = new String[0];
			// The SMB factory wins when both exist; the local factory's files are listed only
			// without it.
			if (AppContext.smbFactory != null) {
				fileNames = AppContext.smbFactory.listfiles();
			}
			else {
				if (AppContext.localFileFactory != null) {
					fileNames = AppContext.localFileFactory.listfiles();
				}
			}
			
			Vector attachmentFiles = new Vector(Arrays.asList(fileNames));
			// Sorting groups files by prefix, for example all CS_ names before all D_ names, which
			// lets the comparison loop look up a localized name only when the prefix changes.
			Collections.sort(attachmentFiles);
			System.out.println("- - - attachmentFileVector = " + attachmentFiles);

			//
			// database
			//
			for (int i = 0; i < tableNames.length; i++) {
				String tableName = tableNames[i];
				String prefix = tablePrefixes[i];
				String tableContent = null;
				// The two calls differ only in their last argument, chosen by which factory is
				// set; with neither AppSettings.smbFactory nor localFileFactory set, tableContent
				// stays null when it reaches readXmlNameByPrefixedId.
				if (AppSettings.smbFactory != null) {
					tableContent = ServiceLocator.getReader().getStoredAttachmentsXml(tableName, "0", "2");
				}
				else {
					if (AppContext.localFileFactory != null) {
						tableContent = ServiceLocator.getReader().getStoredAttachmentsXml(tableName, "0", "3");
					}
				}
				// The keys of the map parsed with this table's prefix become referenced ids, and
				// these are the strings later matched against the text before a file name's second
				// underscore, such as TC_12.
				Vector tableIds = new Vector(ErrorHandler2.readXmlNameByPrefixedId(tableContent, prefix).keySet()); 
				referencedIds.addAll(tableIds);
			}
			System.out.println("- - - allAttachmentsReferencedIds = " + referencedIds);

			//
			// description
			//

			// 1-1: requirements
			String requirements = ServiceLocator.getReader().getRequirementDescriptions();
			// Each scan below adds an FL_ id to referencedIds for every numbered image found in
			// [img] tags of the returned text.
			scanImageReferences(requirements, "REQUIREMENT DESCRIPTIONS", "R_");

			// 1-2: specifications
			String specifications = ServiceLocator.getReader().getSpecificationDescriptions();
			scanImageReferences(specifications, "SPECIFICATION DESCRIPTIONS", "S_");

			// 1-3: categories
			String categories = ServiceLocator.getReader().getCategoryDescriptions();
			scanImageReferences(categories, "CATEGORY DESCRIPTIONS", "CT_");

			// 1-4: prerequisites
			String prerequisites = ServiceLocator.getReader().getTestPrerequisites();
			scanImageReferences(prerequisites, "TEST PREREQUISITES", "T_");

			// 1-4: test scopes
			String testScopes = ServiceLocator.getReader().getTestScopes();
			scanImageReferences(testScopes, "TEST SCOPES", "T_");

			// 2-1: testcases
			String testcases = ServiceLocator.getReader().getTestcaseDescriptions();
			scanImageReferences(testcases, "TESTCASE DESCRIPTIONS", "TC_");

			// 2-2: procedure
			String procedures = ServiceLocator.getReader().getTestcaseProcedures();
			// Procedures use the description-aware scan because their text is itself XML whose
			// step descriptions hold the tags.
			scanDescriptionImageReferences(procedures, "TESTCASE PROCEDURE", "TC_");

			// 3-1: reusable testcases
			String reusableTestcases = ServiceLocator.getReader().getReusableTestcaseDescriptions();
			scanImageReferences(reusableTestcases, "REUSABLE TESTCASE DESCRIPTIONS", "RT_");

			// 3-2: reusable procedure
			String reusableProcedures = ServiceLocator.getReader().getReusableTestcaseProcedures();
			scanImageReferences(reusableProcedures, "REUSABLE TESTCASE PROCEDURE", "RT_");

			// 4-1: exploratory charters
			String charters = ServiceLocator.getReader().getExploratorySessionCharters();
			scanImageReferences(charters, "EXPLORATORY SESSION CHARTERS", "ES_");

			// 4-2: exploratory notes
			String notes = ServiceLocator.getReader().getExploratorySessionNotes();
			scanImageReferences(notes, "EXPLORATORY SESSION NOTES", "ES_");

			// 5-1: campaigns
			String campaigns = ServiceLocator.getReader().getCampaignDescriptions();
			scanImageReferences(campaigns, "CAMPAIGN DESCRIPTIONS", "C_");

			// 5-2: campaign session introductions
			String sessionIntroductions = ServiceLocator.getReader().getCampaignSessionIntroductions();
			scanImageReferences(sessionIntroductions, "CAMPAIGN SESSION INTRODUCTIONS", "CS_");

			// 5-3: campaign session conclusions
			String sessionConclusions = ServiceLocator.getReader().getCampaignSessionConclusions();
			scanImageReferences(sessionConclusions, "CAMPAIGN SESSION CONCLUSIONS", "CS_");

			// 5-4: campaign session contexts
			String sessionContexts = ServiceLocator.getReader().getCampaignSessionContexts();
			scanImageReferences(sessionContexts, "CAMPAIGN SESSION CONTEXTS", "CS_");

			// 6-1: defects
			String defects = ServiceLocator.getReader().getDefectDescriptions();
			scanImageReferences(defects, "DEFECT DESCRIPTIONS", "D_");

			// 6-2: steps to reproduce
			String stepsToReproduce = ServiceLocator.getReader().getDefectStepsToReproduce();
			scanImageReferences(stepsToReproduce, "DEFECT STEPS TO REPRODUCE", "D_");

			// 8-1: folder descriptions
			String folders = ServiceLocator.getReader().getFolderDescriptions();
			scanImageReferences(folders, "FOLDER DESCRIPTIONS", "FL_");

			// 9-1: agents
			String agents = ServiceLocator.getReader().getAgentDescriptions();
			scanImageReferences(agents, "AGENT DESCRIPTIONS", "AG_");

			// 10-1: assets
			String assets = ServiceLocator.getReader().getAssetDescriptions();
			scanImageReferences(assets, "ASSET DESCRIPTIONS", "A_");

			// 11-1: projects
			String projects = ServiceLocator.getReader().getProjectDescriptions();
			scanImageReferences(projects, "PROJECT DESCRIPTIONS", "PR_");

			// 12-1: schedule
			String schedule = ServiceLocator.getReader().getScheduleDescriptions();
			scanImageReferences(schedule, "SCHEDULE DESCRIPTIONS", "SC_");

			// 13-1: sprint
			String sprint = ServiceLocator.getReader().getSprintDescriptions();
			scanImageReferences(sprint, "SPRINT DESCRIPTIONS", "SP_");

			// 14-1: sut
			String sut = ServiceLocator.getReader().getSutDescriptions();
			scanImageReferences(sut, "SUT DESCRIPTIONS", "SU_");

			// 14-2: sut
			String sutintros = ServiceLocator.getReader().getSutIntroductions();
			scanImageReferences(sutintros, "SUT INTRODUCTIONS", "SU_");

			// 14-3: sut
			String sutconcl = ServiceLocator.getReader().getSutConclusions();
			scanImageReferences(sutconcl, "SUT CONCLUSIONS", "SU_");

			// 15-1: tasks
			String tasks = ServiceLocator.getReader().getTaskDescriptions();
			scanImageReferences(tasks, "TASK DESCRIPTIONS", "TA_");

			// 16-1: custom field default values
			String customFieldOptions = ServiceLocator.getReader().getFormattedCustomFieldDefaultValues();
			scanImageReferences(customFieldOptions, "FORMATTED CUSTOM FIELD DEFAULT VALUES", "CF_");

			// 16-2: custom field values
			String customFieldOptions2 = ServiceLocator.getReader().getFormattedCustomFieldValues();
			scanImageReferences(customFieldOptions2, "FORMATTED CUSTOM FIELD VALUES", "CF_");

			System.out.println("- - - allAttachmentsReferencedIds = " + referencedIds);
			
			//
			// compare hashtable keys and files
			//
			filesToDelete = new Vector();
			// Remembers the prefix whose localized plural name was last found, so NodeInfo2 is
			// queried once per run of files sharing a prefix rather than once per file; it changes
			// only when a name is returned.
			String lastPrefix = "";
			for (Iterator j = attachmentFiles.iterator(); j.hasNext(); ) {
				String fileName = (String)j.next();

				// FL_ files are never listed for deletion, whatever referencedIds holds.
				if (fileName.startsWith("FL_")) continue;

				// Example: for TC_12_report.pdf, us is 2 and prefix is TC_, ds is 5 and
				// referenceId is TC_12, so the file is kept if that key was collected and listed
				// otherwise; names with fewer than two underscores, or with an underscore at index
				// 0, are neither kept nor listed.
				int us = fileName.indexOf('_');
				if (us > 0) {
					String prefix = fileName.substring(0, us + 1);
					int ds = fileName.indexOf('_', us + 1);
					if (ds > 0) {
						String referenceId = fileName.substring(0, ds);
						String originalFileName = fileName.substring(us + 1, ds);

						// contains is a linear search over every collected id, so this loop costs
						// the number of files times the number of references.
						if (referencedIds.contains(referenceId)) {
							if (!prefix.equals(lastPrefix)) {
								String entityName = NodeInfo2.localizedPluralName(prefix);
								if (entityName != null) {
									lastPrefix = prefix; 
								}
							}
						}
						else {
							filesToDelete.add(fileName);
						}
					}
				}
			}
		}
	}
	
	/**
	 * For each listed file, prints a deleting line when AppSettings.smbFactory is set and traces a
	 * level-2 message otherwise; the returned count is filesToDelete.size() whichever branch ran.
	 */
	public String run() {
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[sql query eng ]  ", "running CPatch_DeleteOrphanAttachments_API...");
		for (Iterator j = filesToDelete.iterator(); j.hasNext(); ) {
			String fileName = (String)j.next();
			if (AppSettings.smbFactory != null) {
				System.out.println("- - - - ->>> deleting " + fileName);
			}
			else {
				CTraceUtils.trace((short)2, AppContext.traceLevel, true, "[sql query eng ]  ", "Null samba factory!");
			}
		}
		return JsonResponse.success("Number of files deleted: " + filesToDelete.size());
	}
	
	/**
	 * Parses the XML and sends each object element's text or CDATA content to the tag scanner with
	 * a fresh id vector, so only the FL_ entries added to referencedIds outlast the call. Each
	 * object needs id, data_id and revision attributes, since getNamedItem returns null for a
	 * missing one and getNodeValue then throws.
	 */
	private void scanImageReferences(String xml, String tableName, String prefix) {
		Document xmlDoc = CXmlDocumentFactory.createXMLDoc(xml);
		NodeList nodeObjList = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDoc, "//object");
		for (int i = 0; i < nodeObjList.getLength(); i++) {
			Node nodeObj = nodeObjList.item(i);
			String objectId = nodeObj.getAttributes().getNamedItem("id").getNodeValue();
			String sObjectId_ = nodeObj.getAttributes().getNamedItem("data_id").getNodeValue();
			String sRevision_ = nodeObj.getAttributes().getNamedItem("revision").getNodeValue();
			int objectId_ = 0;
			int revision_ = 0;
			// A non-numeric data_id leaves both values 0, a non-numeric revision leaves revision
			// 0, and the scan goes on to the content either way.
			try {
				objectId_ = Integer.parseInt(sObjectId_);
				revision_ = Integer.parseInt(sRevision_);
			} catch (NumberFormatException e) {
			}
			String content = CXmlDocumentFactory.getNodeTextOrCDataContent(nodeObj);
			// Any [img] or [/img] tag puts img] at index 1 or later, so this test passes whenever
			// a tag is present and skips text without one.
			if (content.indexOf("img]") > 0) {
				getEmbeddedImagesReferencedIds(content, 0, new Vector());
			}
		}
	}

	/**
	 * Same walk as scanImageReferences, but each object's content is parsed as a second XML
	 * document and only its description attributes are scanned.
	 */
	private void scanDescriptionImageReferences(String xml, String tableName, String prefix) {
		Document xmlDoc = CXmlDocumentFactory.createXMLDoc(xml);
		NodeList nodeObjList = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDoc, "//object");
		for (int i = 0; i < nodeObjList.getLength(); i++) {
			Node nodeObj = nodeObjList.item(i);
			String objectId = nodeObj.getAttributes().getNamedItem("id").getNodeValue();
			String sObjectId_ = nodeObj.getAttributes().getNamedItem("data_id").getNodeValue();
			String sRevision_ = nodeObj.getAttributes().getNamedItem("revision").getNodeValue();
			int objectId_ = 0;
			int revision_ = 0;
			try {
				objectId_ = Integer.parseInt(sObjectId_);
				revision_ = Integer.parseInt(sRevision_);
			} catch (NumberFormatException e) {
			}
			String content = CXmlDocumentFactory.getNodeTextOrCDataContent(nodeObj);
			if (content.indexOf("img]") > 0) {
				// the procedure is itself XML: gather all step descriptions before scanning
				NodeList nodeObjList2 = CXmlDocumentFactory.getNodeObjListFromXPath(CXmlDocumentFactory.createXMLDoc(content), "//@description");
				StringBuffer strb = new StringBuffer();
				// Joining with newlines keeps one step's tag from running into the next step's
				// text.
				for (int j = 0; j < nodeObjList2.getLength(); j++) {
					Node nodeObj2 = nodeObjList2.item(j);
					strb.append(nodeObj2.getNodeValue() + "\n");
				}
				DatabaseSetup.setStudioVisible(true);

				Vector imageIds = new Vector();
				getEmbeddedImagesReferencedIds(strb.toString(), 0, imageIds);
				
				DatabaseSetup.setStudioVisible(false);
			}
		}
	}

	/**
	 * Finds [img]...[/img] pairs from offset onward; for each whose inner text starts with digits
	 * before an underscore, adds that number to ids once and FL_ plus the number to referencedIds
	 * once, then recurses past the closing tag. Null or empty text returns at once.
	 */
	public void getEmbeddedImagesReferencedIds(String jsonText, int offset, Vector ids) {
		if (jsonText == null || jsonText.length() == 0) {
			return;
		}
		int posimageIdAssign = jsonText.indexOf("[img]", offset);
		int posClose = jsonText.indexOf("[/img]", offset);

		if ((posimageIdAssign >= 0) && (posClose >= 0)) {
			// Holds only when [img] starts before the first [/img] at or after offset, leaving an
			// inner text of zero or more characters; if a [/img] comes first, the rest of the text
			// is not scanned.
			if (posimageIdAssign < posClose - 4) {
				String image = jsonText.substring(posimageIdAssign + "[img]".length(), posClose);
				String fileName = "";
				// Example: inner text 42_chart.png gives 42, so ids gains Integer 42 and
				// referencedIds gains FL_42; chart.png has no underscore and x1_a.png fails
				// parsing, so neither adds anything.
				int idpos = image.indexOf("_");
				if (idpos >= 0) {
					String imageIdStr = image.substring(0, idpos);
					try {
						int imageId = Integer.parseInt(imageIdStr);
						if (!ids.contains(imageId)) {
							ids.add(imageId);
						}
						
						// mark the image's FL_ attachment as referenced
						if (!referencedIds.contains("FL_" + imageId)) referencedIds.add("FL_" + imageId);
					} catch (NumberFormatException e) {
					}
				}
				
				// Recursion continues only when at least one character follows the closing tag,
				// restarting inside it at posClose + 4, where no [img] can begin; each further tag
				// adds one stack frame.
				if ((posClose + 5) < jsonText.length() - 1) {
					getEmbeddedImagesReferencedIds(jsonText, posClose + 4, ids);
				}
			}
		}
	}
}
