/*
 * Finds attachment files in the SMB store that no database row references, lists them in a dialog,
 * and deletes them when the user confirms. apply() first collects referenced keys into the shared
 * referencedKeys vector. It takes prefixed row ids from each attachment table, then FL_ folder
 * keys from [img] tags in many rich-text collections, through the two scan methods and the
 * recursive extractor. It then sorts the file names, splits each into prefix and id, records the
 * unmatched ones as orphans, builds an HTML report of the matched files and opens a dialog. The
 * dialog's buttons call back into actionPerformed, which deletes the orphans that apply recorded
 * or just closes the dialog, so apply must run first on the same instance.
 */
package com.zenrano.xstudio.patch;
import acme.ServiceLocator;
import acme.AppSettings;

import acme.ErrorHandler2;
import acme.AppContext;
import acme.DatabaseSetup;
import acme.ImportTask;
import acme.PanelNavigator;
import acme.SqlQueryEngine;
import acme.ToolbarButtonIconSwitcher;
import acme.NodeInfo2;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.ElementIconLoader;
import com.zenrano.xstudio.gui.IconDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs as the patch task through apply and also listens to its own dialog buttons, so one instance
 * carries the state from the scan to the user's choice.
 */
public class CPatch_DeleteOrphanAttachments implements ImportTask, DbPatch, ActionListener {
    /**
     * Parallel to tablePrefixes: entry i of one goes with entry i of the other, so both arrays
     * must keep the same length and order (17 entries each).
     */
    static final String[] tableNames = {
       "table_asset", "table_camp", "table_case", "table_category", "table_company", "table_def_int", "table_exec", "table_expl", "table_folder",
       "table_project", "table_req_int", "table_sess", "table_spec", "table_sprint", "table_sut", "table_task", "table_test"
    };
    /**
     * The prefix that each table's file names start with; it is the text up to and including the
     * first '_' that apply compares against.
     */
    static final String[] tablePrefixes = {
       "A_", "C_", "TC_", "CT_", "CM_", "D_", "TCE_", "ES_", "FL_", "PR_", "R_", "CS_", "S_", "SP_", "SU_", "TA_", "T_"
    };
    
	/**
	 * Set anew on each apply run, in the sorted order of the file list, and read by the Cleanup
	 * branch of actionPerformed.
	 */
	Vector orphanFiles; //Contains orphans attachment file names
    /**
     * Created at the end of apply; every button branch disposes it.
     */
    IconDialog dialog; //Dialog where messages are shown
    /**
     * Keys such as TC_123 or FL_1234 that count as referenced, filled by the table loop and by
     * getEmbeddedImagesReferencedIds. It is created only in the constructor and never cleared, so
     * a second apply on the same instance keeps the keys of the first.
     */
    Vector referencedKeys;
    /**
     * HTML list of referenced files grouped under one heading per prefix; like referencedKeys it
     * is not reset between runs.
     */
    StringBuffer report = new StringBuffer();
    /**
     * Cancel and Cleanup are created only when orphans were found, Exit only when none were;
     * actionPerformed tells them apart by reference.
     */
    JButton cancelButton;
    JButton cleanupButton;
    JButton exitButton;

    public CPatch_DeleteOrphanAttachments() {
    	referencedKeys = new Vector();
    }

    /**
     * The thread handed in is ignored; apply does all its work on whatever thread calls it.
     */
    @Override
    public void setThread(CThread thread) {}
    /**
     * Returns 0 on every path. Nothing is deleted here: the method only prepares orphanFiles and
     * the dialog, and the user's click decides what happens next.
     */
    @Override
    public int apply() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "applying DB patch CPatch_DeleteOrphanAttachments...");
        // Without an SMB factory there are no files to list, so the run ends before any query, and
        // the outcome is shown as a success notice in an information box.
        if (AppContext.smbFactory == null) {
        	CUtils.showErrorMessage(
        			AppSettings.contentPanel.getContainer(), 
        			AppContext.localization.getTerm("menu.tools.Delete_orphan_attachments"), 
        			AppContext.localization.getTerm("label.Task_completed_successfully"), 
        			JOptionPane.INFORMATION_MESSAGE);
        	return 0; //No exception, just no SMB available, nothing to do
        }

        //Get list of ALL attachment files
        String[] files = AppContext.smbFactory.listfiles();
        // Sorting puts names that share a prefix next to each other, e.g. CT_5_a.png and
        // CT_9_b.png before D_2_c.txt, which the per-prefix headings of the report depend on.
        Vector fileList = new Vector(Arrays.asList(files));
        Collections.sort(fileList);
        
        // Both arrays are walked with the same index, e.g. i = 2 reads table_case with prefix TC_.
        for (int i = 0; i < tableNames.length; i++) {
            String tableName = tableNames[i];
            String tablePrefix = tablePrefixes[i];
			//Get list of existing items in table (each item identifies an uploaded file)
	    	String xml = ServiceLocator.getReader() 
	    		.getStoredAttachmentsXml(tableName, "0", "2");
	
	        //Collect the prefixed ids of the table rows
	        Vector tableRowIds = new Vector(ErrorHandler2.readXmlNameByPrefixedId(xml, tablePrefix).keySet());

	        // Only the map's keys are kept; to match, they must have the same prefix-plus-id form
	        // that the file loop builds, such as TC_123.
	        referencedKeys.addAll(tableRowIds);
        }

        // Each block from here reads one rich-text collection and records an FL_ key for the
        // folder of every embedded image found; the FL_ form is used whatever title and prefix are
        // passed.
        String requirementDescriptionXml = ServiceLocator.getReader()
		.getRequirementDescriptions();
        scanImageReferences(requirementDescriptionXml, "REQUIREMENT DESCRIPTIONS", "R_");

        String specificationDescriptionXml = ServiceLocator.getReader()
		.getSpecificationDescriptions();
        scanImageReferences(specificationDescriptionXml, "SPECIFICATION DESCRIPTIONS", "S_");

        String categoryDescriptionXml = ServiceLocator.getReader()
		.getCategoryDescriptions();
        scanImageReferences(categoryDescriptionXml, "CATEGORY DESCRIPTIONS", "CT_");

        String testPrerequisiteXml = ServiceLocator.getReader()
		.getTestPrerequisites();
        scanImageReferences(testPrerequisiteXml, "TEST PREREQUISITES", "T_");

        String testScopeXml = ServiceLocator.getReader()
		.getTestScopes();
        scanImageReferences(testScopeXml, "TEST SCOPES", "T_");

		String testcaseDescriptionsXml = ServiceLocator.getReader()
		.getTestcaseDescriptions();
		scanImageReferences(testcaseDescriptionsXml, "TESTCASE DESCRIPTIONS", "TC_");

		String testcaseProceduresXml = ServiceLocator.getReader()
		.getTestcaseProcedures();
		// Test case procedures keep their images in description attributes of html:img elements
		// inside the object content, so they go through the variant that parses that content as
		// XML.
		scanDescriptionImageReferences(testcaseProceduresXml, "TESTCASE PROCEDURE", "TC_");

		String reusableTestcaseDescriptionsXml = ServiceLocator.getReader()
		.getReusableTestcaseDescriptions();
		scanImageReferences(reusableTestcaseDescriptionsXml, "REUSABLE TESTCASE DESCRIPTIONS", "RT_");

		String reusableTestcaseProcedureXml = ServiceLocator.getReader()
		.getReusableTestcaseProcedures();
		scanImageReferences(reusableTestcaseProcedureXml, "REUSABLE TESTCASE PROCEDURE", "RT_");

		String exploratorySessionCharterXml = ServiceLocator.getReader()
		.getExploratorySessionCharters();
		scanImageReferences(exploratorySessionCharterXml, "EXPLORATORY SESSION CHARTERS", "ES_");

		String exploratorySessionNotesXml = ServiceLocator.getReader()
		.getExploratorySessionNotes();
		scanImageReferences(exploratorySessionNotesXml, "EXPLORATORY SESSION NOTES", "ES_");

		String campaignDescriptionXml = ServiceLocator.getReader()
		.getCampaignDescriptions();
		scanImageReferences(campaignDescriptionXml, "CAMPAIGN DESCRIPTIONS", "C_");

		String sessionIntroductionXml = ServiceLocator.getReader()
		.getCampaignSessionIntroductions();
		scanImageReferences(sessionIntroductionXml, "CAMPAIGN SESSION INTRODUCTIONS", "CS_");

		String sessionConclusionXml = ServiceLocator.getReader()
		.getCampaignSessionConclusions();
		scanImageReferences(sessionConclusionXml, "CAMPAIGN SESSION CONCLUSIONS", "CS_");

		String sessionContextXml = ServiceLocator.getReader()
		.getCampaignSessionContexts();
		scanImageReferences(sessionContextXml, "CAMPAIGN SESSION CONTEXTS", "CS_");

		String defectDescriptionXml = ServiceLocator.getReader()
		.getDefectDescriptions();
		scanImageReferences(defectDescriptionXml, "DEFECT DESCRIPTIONS", "D_");

		String defectStepXml = ServiceLocator.getReader()
		.getDefectStepsToReproduce();
		scanImageReferences(defectStepXml, "DEFECT STEPS TO REPRODUCE", "D_");

		String folderDescriptionXml = ServiceLocator.getReader()
		.getFolderDescriptions();
		scanImageReferences(folderDescriptionXml, "FOLDER DESCRIPTIONS", "FL_");

		String agentDescriptionXml = ServiceLocator.getReader()
		.getAgentDescriptions();
		scanImageReferences(agentDescriptionXml, "AGENT DESCRIPTIONS", "AG_");

		String assetDescriptionXml = ServiceLocator.getReader()
		.getAssetDescriptions();
		scanImageReferences(assetDescriptionXml, "ASSET DESCRIPTIONS", "A_");

		String projectDescriptionXml = ServiceLocator.getReader()
		.getProjectDescriptions();
		scanImageReferences(projectDescriptionXml, "PROJECT DESCRIPTIONS", "PR_");

		String scheduleDescriptionXml = ServiceLocator.getReader()
		.getScheduleDescriptions();
		scanImageReferences(scheduleDescriptionXml, "SCHEDULE DESCRIPTIONS", "SC_");

		String sprintDescriptionXml = ServiceLocator.getReader()
		.getSprintDescriptions();
		scanImageReferences(sprintDescriptionXml, "SPRINT DESCRIPTIONS", "SP_");

		String sutDescriptionXml = ServiceLocator.getReader()
		.getSutDescriptions();
		scanImageReferences(sutDescriptionXml, "SUT DESCRIPTIONS", "SU_");

		String sutIntroductionXml = ServiceLocator.getReader()
		.getSutIntroductions();
		scanImageReferences(sutIntroductionXml, "SUT INTRODUCTIONS", "SU_");

		String sutConclusionXml = ServiceLocator.getReader()
		.getSutConclusions();
		scanImageReferences(sutConclusionXml, "SUT CONCLUSIONS", "SU_");

		String taskDescriptionXml = ServiceLocator.getReader()
		.getTaskDescriptions();
		scanImageReferences(taskDescriptionXml, "TASK DESCRIPTIONS", "TA_");

		String cfDefiexpl = ServiceLocator.getReader()
		.getCustomFieldDefaultValues();
		scanImageReferences(cfDefiexpl, "FORMATTED CUSTOM FIELD DEFAULT VALUES", "CF_");

		String cfValue = ServiceLocator.getReader()
		.getCustomFieldValues();
		scanImageReferences(cfValue, "FORMATTED CUSTOM FIELD VALUES", "CF_");

        //for each attachment file, check if exists among ALL referenced files
        int mismatchCounter = 0;
    	// A fresh orphan list per run; unlike referencedKeys and report it does not carry over
    	// between runs.
    	orphanFiles = new Vector();
    	// Prefix of the last heading written to the report; it starts empty, so the first
    	// referenced file with a label always gets a heading.
    	String lastPrefix = "";
    	
        //for each file, check whether its prefixed id is among the referenced keys
        for (String file : (Vector<String>) fileList) {
        	// Names beginning with FL_ are never reported as orphans, whatever keys were collected
        	// for them.
        	if (file.startsWith("FL_")) continue;
        	// A name needs a non-empty part before its first '_' and a second '_' after the id;
        	// others, such as readme.txt or _x_y, are passed over without being counted either
        	// way.
        	int ix = file.indexOf('_');
        	if (ix > 0) {
        		String prefix = file.substring(0, ix + 1);
        		int ix2 = file.indexOf('_', ix + 1);
            	if (ix2 > 0) {
            		// For TC_123_spec.pdf: ix = 2, prefix = TC_, ix2 = 6, orphanId = TC_123 and
            		// fileId = 123.
            		String orphanId = file.substring(0, ix2);
            		String fileId = file.substring(ix + 1, ix2);
            		// Vector.contains compares with equals in a linear scan, so every file costs
            		// time in proportion to the number of collected keys.
            		if (!referencedKeys.contains(orphanId)) {
            			//Orphan
            			mismatchCounter++;
            			// Progress counter printed to standard output, one number per orphan on a
            			// single line that the println after the loop ends.
            			System.out.print("" + mismatchCounter + " ");
            	    	orphanFiles.add(file);
            		}
            		else {
            			//Referenced file

                    	//Show which file is OK, grouped by prefix
                    	if (!prefix.equals(lastPrefix)) {
                    		// A heading is looked up only when the prefix changes, which groups
                    		// correctly because the list is sorted.
                    		String prefixLabel = NodeInfo2.localizedPluralName(prefix);
                    		// With no label, the entry is left out of the report and lastPrefix
                    		// stays unchanged, so every later file with that prefix repeats the
                    		// lookup and is left out too.
                    		if (prefixLabel == null) {
                    			//no label for this prefix
                    			continue;
                    		}
                        	// The heading is the upper-cased plural name of the prefix.
                        	report.append("<h2>" + NodeInfo2.localizedPluralName(prefix).toUpperCase() + "</h2>");
                        	lastPrefix = prefix;
                    	}
                    	// One line per matched file, with its numeric id and full file name in
                    	// bold.
                    	report.append("<div class=\"text_section_padding_left_2\">Data_id=<b>" + fileId + "</b>: attachment file: <b>" + file + "</b></div>");
            		}
            	}
        	}
        }
        System.out.println("\nfinished");
        
        JScrollPane listScroller = null;
        String fileNamesList = null;
        JEditorPane listPane = null;
        // Up to 99 orphans, the full list and report go into the message; from 100 on, both are
        // cut to about 500 characters.
        if (orphanFiles.size() > 0) {
        	if (orphanFiles.size() < 100) {
            	//show all items in list
            	listPane = new JEditorPane("text/html", 
            			"<html><head>"
            			+ CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, IConstantsStyle.CSS)
            			+ "</head><body>"
            			+ (AppContext.localization.getTerm("label._Orphans_attachments_found", "" + orphanFiles, report.toString()))
            			+ "</body></html>");
        	}
        	else {
            	//show only the first 500 characters
            	fileNamesList = "" + orphanFiles;
            	// The limit above counts files, while this cut counts characters: 100 names of 10
            	// characters make 100*10 + 99*2 + 2 = 1200 characters of list text, of which only
            	// the first 500 are shown.
            	fileNamesList = CTextUtils.leftWithIndicators(fileNamesList, 500) + "...";
            	System.out.println("file names list = " + fileNamesList);
            	// The second term argument is the report of referenced files, cut the same way.
            	String errorsList = report.toString();
            	errorsList = CTextUtils.leftWithIndicators(errorsList, 500) + "...";
            	System.out.println("error list = " + errorsList);
            	listPane = new JEditorPane("text/html", 
                			"<html><head>"
                			+ CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, IConstantsStyle.CSS)
                			+ "</head><body>"
                			+ (AppContext.localization.getTerm("label._Orphans_attachments_found", fileNamesList, errorsList))
                			+ "</body></html>");
        	}
        }
        else {
        	// With no orphans, only the message is shown and the report of referenced files is
        	// left out.
        	listPane = new JEditorPane("text/html", 
        			"<html><head>"
        			+ CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, IConstantsStyle.CSS)
        			+ "</head><body>"
        			+ AppContext.localization.getTerm("label.No_orphans_attachments_found")
					+ "</body></html>");
        }
        listPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        // Places the caret at offset 1 so the pane opens on the start of the text.
        listPane.setCaretPosition(1);
        listScroller = new JScrollPane(listPane);
        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.add(listScroller,BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout());
        buttons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The buttons follow the result: Cancel and Cleanup when there is something to delete,
        // Exit otherwise; all of them report to actionPerformed through this.
        if (orphanFiles.size() > 0) {
            cancelButton = new JButton(AppContext.localization.getTerm("button.cancel"), ElementIconLoader.getPreloadedIcon("CANCEL_NOFOCUS"));
            // The switcher is given the button's unfocused and focused icons.
            cancelButton.addMouseListener(new ToolbarButtonIconSwitcher(cancelButton,
            		ElementIconLoader.getPreloadedIcon("CANCEL_NOFOCUS"),
            		ElementIconLoader.getPreloadedIcon("CANCEL_FOCUS")));
            cancelButton.addActionListener(this);
            cancelButton.setVisible(true);
            buttons.add(cancelButton);
            
            cleanupButton = new JButton(AppContext.localization.getTerm("button.Cleanup"), ElementIconLoader.getPreloadedIcon("SUBMIT_NOFOCUS"));
            cleanupButton.addMouseListener(new ToolbarButtonIconSwitcher(cleanupButton,
            		ElementIconLoader.getPreloadedIcon("SUBMIT_NOFOCUS"),
            		ElementIconLoader.getPreloadedIcon("SUBMIT_FOCUS")));
            cleanupButton.addActionListener(this);
            cleanupButton.setVisible(true);
            buttons.add(cleanupButton);
        }
        else {
            exitButton = new JButton(AppContext.localization.getTerm("button.exit"), ElementIconLoader.getPreloadedIcon("EXIT_NOFOCUS"));
            exitButton.addMouseListener(new ToolbarButtonIconSwitcher(exitButton,
            		ElementIconLoader.getPreloadedIcon("EXIT_NOFOCUS"),
            		ElementIconLoader.getPreloadedIcon("EXIT_FOCUS")));
            exitButton.addActionListener(this);
            exitButton.setVisible(true);
            buttons.add(exitButton);
        }

        JPanel content = new JPanel(new BorderLayout());
        content.add(listPanel, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// A new dialog is made on each run and replaces the field, and that field is the dialog
		// the button branches dispose.
		dialog = new IconDialog();
        // Sizes go through CDimension with the application's horizontal scale factor.
        dialog.setPreferredSize(new CDimension(AppContext.scaleX, 900, 600));
        dialog.setMinimumSize(new CDimension(AppContext.scaleX, 400, 200));
        PanelNavigator.showDialog(dialog, content, "Orphans attachments", false, false, null, null);

        // Returns while the dialog is still open; any deletion happens later in actionPerformed.
        return 0;
    }

	/**
	 * Scans the text of each object of the XML chunk for embedded images and
	 * records the referenced folder ids.
	 *
	 * @param xml XML chunk from the database
     */
    private void scanImageReferences(String xml, String collectionTitle, String prefix) {
        // Every object element is examined, wherever it sits in the tree, because of the //object
        // path.
        Document xmlDocument = CXmlDocumentFactory.createXMLDoc(xml);
        NodeList objectList = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDocument, "//object");
        
        for (int i = 0; i < objectList.getLength(); i++) {
            Node ni = objectList.item(i);
            // Each object needs id, data_id and revision attributes: getNamedItem returns null for
            // a missing one, and getNodeValue on it would then throw.
            String idString = ni.getAttributes().getNamedItem("id").getNodeValue();
            String data_idString = ni.getAttributes().getNamedItem("data_id").getNodeValue();
            String revisionString = ni.getAttributes().getNamedItem("revision").getNodeValue();
            int data_id = 0;
            int revision = 0;
            // A malformed number leaves the value at 0 instead of stopping the scan.
            try {
                data_id = Integer.parseInt(data_idString);
                revision = Integer.parseInt(revisionString);
            }
            catch (NumberFormatException nfe) {
            }
            // The object's text or CDATA content is where the image tags are searched.
            String text = CXmlDocumentFactory.getNodeTextOrCDataContent(ni);

            //Look for embedded images, e.g. [img]00172_010.png[/img]
            if (text.indexOf("img]") > 0) {
            	// The check above passes for any text containing [img], since img] then starts at
            	// index 1 or later; the switch is turned on only for the duration of the
            	// extraction.
            	DatabaseSetup.setStudioVisible(true);
            	// Collects numeric folder ids for this object only; what outlasts the call is the
            	// FL_ keys added to referencedKeys.
            	Vector qFilesVector = new Vector(); //dynamic vector
            	getEmbeddedImagesReferencedIds(text, 0, qFilesVector);
            	DatabaseSetup.setStudioVisible(false);
            }
        }
	}    

    /**
     * This method searches the description attributes of the HTML content of each
     * object for embedded images and records the referenced folder ids.
     *
     * @param xml XML chunk from the database
     */
    private void scanDescriptionImageReferences(String xml, String collectionTitle, String prefix) {
        // Same object walk as scanImageReferences, but images are taken from description
        // attributes inside the content instead of from the raw text.
        Document xmlDocument = CXmlDocumentFactory.createXMLDoc(xml);
        NodeList objectList = CXmlDocumentFactory.getNodeObjListFromXPath(xmlDocument, "//object");

        //The node objects are of type
        // <object id="..." data_id="456789" revision="1">
        //    <html:p>...</html:p>
        //    <html:img align="middle" height="168" width="294" description="[img]001234_270.jpg[/img]" src=""/>
        // </object>

        for (int i = 0; i < objectList.getLength(); i++) {
            Node ni = objectList.item(i);
            // The same three attributes must be present on every object here as well.
            String idString = ni.getAttributes().getNamedItem("id").getNodeValue();
            String data_idString = ni.getAttributes().getNamedItem("data_id").getNodeValue();
            String revisionString = ni.getAttributes().getNamedItem("revision").getNodeValue();
            int data_id = 0;
            int revision = 0;
            try {
                data_id = Integer.parseInt(data_idString);
                revision = Integer.parseInt(revisionString);
            }
            catch (NumberFormatException nfe) {
            }
            // The object's content must itself be well-formed XML for the second parse below.
            String text = CXmlDocumentFactory.getNodeTextOrCDataContent(ni);

            //Get all child nodes of type '<html:img description="...', get the value of the description field
            //e.g.  <html:img align="middle" height="168" width="294" description="[img]001234_015.png[/img]" src=""/>
            if (text.indexOf("img]") > 0) {
                //Parse <html:img description field
                Document newXmlDocument = CXmlDocumentFactory.createXMLDoc(text);
                // The //@description path matches that attribute on any element, not only on
                // html:img.
                NodeList imgsList = CXmlDocumentFactory.getNodeObjListFromXPath(newXmlDocument, "//@description");
                // Joining with newlines keeps each value a separate [img]...[/img] pair for the
                // recursive extractor.
                StringBuffer allDescrizioni = new StringBuffer();
                for (int j = 0; j < imgsList.getLength(); j++) {
                    Node nm = imgsList.item(j);
                    allDescrizioni.append(nm.getNodeValue() + "\n"); // [img]001234_270.jpg[/img]\n[img]001234_009.png[/img]
                }
                //Each line contains a string of type [img]001234_270.jpg[/img]
                DatabaseSetup.setStudioVisible(true);
                // The ids gathered here are dropped after the call; only the FL_ keys stay in
                // referencedKeys.
                Vector v = new Vector(); //dynamic vector
                getEmbeddedImagesReferencedIds(allDescrizioni.toString(), 0, v);
                DatabaseSetup.setStudioVisible(false);
            }
        }
    }

    /**
     * This method parses a string containing image descriptions of type:
     * <p>
     * [img]001234_007.png[/img]
     * <p>
     * and puts the numeric folder id before the '_' in the given vector and
     * its "FL_" key in the referenced keys.
     *
     * @param source The string to parse
     * @param index Index of the char from which to start to search
     * @param v Vector receiving the referenced folder ids
     */
    public void getEmbeddedImagesReferencedIds(String source, int index, Vector v) {
        // A null or empty source ends the recursion at once.
        if (source == null || source.length() == 0)
            return;
        int startIndex = 0;
        int endIndex = 0;
        int beforeIfEnd_fromIndex=0;

        // Both searches start at index, so each call handles the first [img] and the first [/img]
        // at or after that point.
        startIndex = source.indexOf("[img]", index);
        endIndex = source.indexOf("[/img]", index);
        // endIndex must exceed startIndex + 4, which allows an empty body: [img][/img] gives 0 < 1
        // and an empty imgIndex with no '_', so nothing is added. If a [/img] comes before the
        // next [img], the test fails and later tags in the source are not read.
        if (startIndex >= 0 && endIndex >= 0 && startIndex < endIndex-4) {
        	String imgIndex = source.substring(
    				startIndex + "[img]".length(), 
    				endIndex);
        	String scope = "";
        	int i_ = imgIndex.indexOf("_");
        	// Only the part before the first '_' is used: 001234_270.jpg gives scope 001234,
        	// parsed as 1234, so the key recorded is FL_1234, without the leading zeros.
        	if (i_ >= 0) {
        		//scope folder for prefixed image index:
        		scope = imgIndex.substring(0, i_);
        		try {
        			int scope_id = Integer.parseInt(scope);

		        	// The int is autoboxed to Integer for contains and add, so a folder id is
		        	// stored once; the FL_ key is likewise added to referencedKeys only once.
		        	if (!v.contains(scope_id)) {
		        		v.add(scope_id);
		        	}
        			if (!referencedKeys.contains("FL_" + scope_id)) {
        				referencedKeys.add("FL_" + scope_id);
        			}
        		}
        		catch (NumberFormatException nfe) {
        			//ignore
        		}
        	}
            // Recursion resumes at endIndex + 4, inside the six-character [/img], and only if at
            // least one character follows the closing tag. For a 25-character source with one tag
            // ending at endIndex 19, 24 < 24 fails and the calls stop. Each tag adds one stack
            // frame.
            if (endIndex + 4 + 1 < source.length() - 1)
                getEmbeddedImagesReferencedIds(source, endIndex + 4, v);
        }
    }

	
	/**
	 * Dispatches on the button that fired by reference comparison. Each branch ends by disposing
	 * the dialog, so it relies on apply having set dialog and, for Cleanup, orphanFiles.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	      Object o = e.getSource();
	      CTraceUtils.trace((short) 3, AppSettings.traceLevel, 
	    			true, "[sql query eng ]  ", "actionPerformed()");

	      if (o == cancelButton) {
	    	  CTraceUtils.trace((short) 3, AppSettings.traceLevel, 
	      			true, "[sql query eng ]  ", "Canceling deletion of orphans attachments...");
	    	  // Closing here leaves every orphan file in place.
	    	  dialog.dispose();
	      }
	      else if (o == cleanupButton) {
	    	  CTraceUtils.trace((short) 3, AppSettings.traceLevel, 
	      			true, "[sql query eng ]  ", "Starting deletion of orphans attachments stored in samba...");
			  //Delete orphan files
			  for (String orphan : (Vector<String>) orphanFiles) {
					// The guard reads AppSettings.smbFactory while the delete goes through
					// AppContext.smbFactory. When the guard sees null, each orphan is only traced
					// at level 2 and nothing is deleted.
					if (AppSettings.smbFactory != null) {
						AppContext.smbFactory.deleteFile(orphan);
					}
					else
						CTraceUtils.trace((short) 2, AppSettings.traceLevel, 
							true, "[sql query eng ]  ", "Null samba factory!");
			  }
			  //Close dialog
			  dialog.dispose();
	      }
	      else if (o == exitButton) {
	    	  // Exit exists only when no orphans were found, so this branch just closes the
	    	  // dialog.
	    	  CTraceUtils.trace((short) 3, AppSettings.traceLevel, 
	      			true, "[sql query eng ]  ", "Exiting deletion of orphans attachments...");
			  //Close dialog
			  dialog.dispose();
	      }
	}
}
