/*
 * Checks the formatted text fields of every kind of stored element with PseudoHtmlInputVerifier
 * and shows the verifier messages in one HTML dialog. apply asks the reader service for each
 * kind's XML list and passes it to appendSection, or to appendDescriptionSection for procedures,
 * whose step descriptions are first pulled out of a nested XML document. Both feed one text at a
 * time to verifyAndAppend, which appends a block to the shared html buffer only when verification
 * fails. Each section gets a heading and, if nothing was appended under it, a no-error line; the
 * dialog is shown once every section is done.
 */
package com.zenrano.xstudio.patch;
import acme.AppSettings;

import acme.AppContext;
import acme.DatabaseSetup;
import acme.ImportTask;
import acme.NodeInfo2;
import acme.PanelNavigator;
import acme.PseudoHtmlInputVerifier;
import acme.ServiceLocator;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.IconDialog;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CPatch_CheckFormattedStrings implements ImportTask, DbPatch {

    /**
     * Formatted strings list in HTML.
     */
    StringBuffer html = new StringBuffer();


    /**
     * No progress is reported, so the thread passed in is ignored.
     */
    @Override
    public void setThread(CThread thread) {}

    /**
     * @return 0 (success)
     */
    @Override
    public int apply() {

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sql query eng ]  ", "applying DB patch " + CPatch_CheckFormattedStrings.class.getSimpleName() + "...");


        String data_id = "";


        // Opens the single HTML document that every section appends to and that is closed at the
        // end of apply; the CSS is scaled with the application scale and font size.
        html.append("<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize, IConstantsStyle.CSS) + "</head><body>");


        // requirements
        appendSection(ServiceLocator.getReader().getRequirementDescriptions(), "REQUIREMENT DESCRIPTIONS", "R_");


        // specifications
        appendSection(ServiceLocator.getReader().getSpecificationDescriptions(), "SPECIFICATION DESCRIPTIONS", "S_");


        // categories
        appendSection(ServiceLocator.getReader().getCategoryDescriptions(), "CATEGORY DESCRIPTIONS", "CT_");


        // tests
        appendSection(ServiceLocator.getReader().getTestPrerequisites(), "TEST PREREQUISITES", "T_");
        appendSection(ServiceLocator.getReader().getTestScopes(), "TEST SCOPES", "T_");


        // testcases
        appendSection(ServiceLocator.getReader().getTestcaseDescriptions(), "TESTCASE DESCRIPTIONS", "TC_");
        // Procedure text is itself XML, so it goes through appendDescriptionSection, which checks
        // only the step description attributes and not the whole text.
        appendDescriptionSection(ServiceLocator.getReader().getTestcaseProcedures(), "TESTCASE PROCEDURE", "TC_");


        // reusable testcases
        appendSection(ServiceLocator.getReader().getReusableTestcaseDescriptions(), "REUSABLE TESTCASE DESCRIPTIONS", "RT_");
        // Same treatment as the testcase procedures above, with the RT_ prefix.
        appendDescriptionSection(ServiceLocator.getReader().getReusableTestcaseProcedures(), "REUSABLE TESTCASE PROCEDURE", "RT_");


        // exploratory sessions
        appendSection(ServiceLocator.getReader().getExploratorySessionCharters(), "EXPLORATORY SESSION CHARTERS", "ES_");
        appendSection(ServiceLocator.getReader().getExploratorySessionNotes(), "EXPLORATORY SESSION NOTES", "ES_");


        // campaigns
        appendSection(ServiceLocator.getReader().getCampaignDescriptions(), "CAMPAIGN DESCRIPTIONS", "C_");
        appendSection(ServiceLocator.getReader().getCampaignSessionIntroductions(), "CAMPAIGN SESSION INTRODUCTIONS", "CS_");
        appendSection(ServiceLocator.getReader().getCampaignSessionConclusions(), "CAMPAIGN SESSION CONCLUSIONS", "CS_");
        appendSection(ServiceLocator.getReader().getCampaignSessionContexts(), "CAMPAIGN SESSION CONTEXTS", "CS_");


        // defects
        appendSection(ServiceLocator.getReader().getDefectDescriptions(), "DEFECT DESCRIPTIONS", "D_");
        appendSection(ServiceLocator.getReader().getDefectStepsToReproduce(), "DEFECT STEPS TO REPRODUCE", "D_");


        // folders
        appendSection(ServiceLocator.getReader().getFolderDescriptions(), "FOLDER DESCRIPTIONS", "FL_");


        // agents
        appendSection(ServiceLocator.getReader().getAgentDescriptions(), "AGENT DESCRIPTIONS", "AG_");


        // assets
        appendSection(ServiceLocator.getReader().getAssetDescriptions(), "ASSET DESCRIPTIONS", "A_");


        // projects
        appendSection(ServiceLocator.getReader().getProjectDescriptions(), "PROJECT DESCRIPTIONS", "PR_");


        // schedules
        appendSection(ServiceLocator.getReader().getScheduleDescriptions(), "SCHEDULE DESCRIPTIONS", "SC_");


        // sprints
        appendSection(ServiceLocator.getReader().getSprintDescriptions(), "SPRINT DESCRIPTIONS", "SP_");


        // sut
        appendSection(ServiceLocator.getReader().getSutDescriptions(), "SUT DESCRIPTIONS", "SU_");
        appendSection(ServiceLocator.getReader().getSutIntroductions(), "SUT INTRODUCTIONS", "SU_");
        appendSection(ServiceLocator.getReader().getSutConclusions(), "SUT CONCLUSIONS", "SU_");


        // tasks
        appendSection(ServiceLocator.getReader().getTaskDescriptions(), "TASK DESCRIPTIONS", "TA_");


        // custom fields default values
        appendSection(ServiceLocator.getReader().getFormattedCustomFieldDefaultValues(), "FORMATTED CUSTOM FIELD DEFAULT VALUES", "CF_");


        // custom fields values
        appendSection(ServiceLocator.getReader().getFormattedCustomFieldValues(), "FORMATTED CUSTOM FIELD VALUES", "CF_");
        

        // Closes the document opened at the start; the dialog appears only after every section has
        // been verified, so it lists all sections at once.
        html.append("</body></html>");
        JEditorPane editorPane = new JEditorPane("text/html", html.toString());
        editorPane.setCaretPosition(1);
        JScrollPane scrollPane = new JScrollPane(editorPane);
        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(scrollPane, BorderLayout.CENTER);
        // The preferred size goes through CDimension with AppContext.scaleX and 900 by 600.
        contentPanel.setPreferredSize(new CDimension(AppContext.scaleX, 900, 600));
        PanelNavigator.showDialog(new IconDialog(), contentPanel, "Formatted strings warnings and errors", false, false, null, null);


        // Always 0; verification failures appear only in the dialog.
        return 0;
    }


    /**
     * Verifies the formatted strings of a section and appends the errors found.
     *
     * @param rawData xml list of the objects
     * @param sectionName section title
     * @param elementPrefix prefix of the element ids
     */
    private void appendSection(String rawData, String sectionName, String elementPrefix) {

        // create dom from raw xml
        Document doc = CXmlDocumentFactory.createXMLDoc(rawData);


        // append section title
        html.append("<h2>" + sectionName + "</h2>");
        // Length right after the heading; if it is unchanged after the loop, no element failed,
        // and the no-error line is appended.
        int previousLength = html.length();


        // parse xml document
        NodeList objList = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "//object");
        // XPath //object matches object elements at any depth. Each must carry id, data_id and
        // revision attributes: getNamedItem returns null for a missing one, and calling
        // getNodeValue on that null throws.
        for (int idx = 0; idx < objList.getLength(); idx++) {

            // read out node parameters
            Node node = objList.item(idx);
            String elementId = node.getAttributes().getNamedItem("id").getNodeValue();
            String dataId = node.getAttributes().getNamedItem("data_id").getNodeValue();
            String revision = node.getAttributes().getNamedItem("revision").getNodeValue();
            String xmlElementCData = CXmlDocumentFactory.getNodeTextOrCDataContent(node);


            // The studio-visible flag is switched on for each single verification and switched off
            // right after it.
            DatabaseSetup.setStudioVisible(true);


            // print result
            verifyAndAppend(xmlElementCData, elementId, dataId, revision, elementPrefix);


            DatabaseSetup.setStudioVisible(false);
        }


        // if no error was appended to the section
        if (previousLength == html.length()) {
            html.append("<div class=\"text_section_padding_left_2\">&lt;No error found&gt;</div>");
        }
    }



    /**
     * Verifies the step descriptions of the procedures of a section and appends the errors found.
     *
     * @param rawData xml list of the objects
     * @param sectionName section title
     * @param elementPrefix prefix of the element ids
     */
    private void appendDescriptionSection(String rawData, String sectionName, String elementPrefix) {

        // create dom from raw xml
        Document doc = CXmlDocumentFactory.createXMLDoc(rawData);


        // append section title
        html.append("<h2>" + sectionName + "</h2>");
        int previousLength = html.length();


        // parse xml document
        NodeList objList = CXmlDocumentFactory.getNodeObjListFromXPath(doc, "//object");
        // Same loop as appendSection, except that the text checked is built from the procedure's
        // step descriptions.
        for (int idx = 0; idx < objList.getLength(); idx++) {

            // read out node parameters
            Node node = objList.item(idx);
            String elementId = node.getAttributes().getNamedItem("id").getNodeValue();
            String dataId = node.getAttributes().getNamedItem("data_id").getNodeValue();
            String revision = node.getAttributes().getNamedItem("revision").getNodeValue();


            // extract data to analyze
            String xmlElementCData = CXmlDocumentFactory.getNodeTextOrCDataContent(node);
            // The object's text is parsed as a second XML document, and //@description selects
            // every description attribute in it; their values are joined with a newline after
            // each, so steps Open and Save give Open\nSave\n.
            Document procedureDoc = CXmlDocumentFactory.createXMLDoc(xmlElementCData);
            NodeList steps = CXmlDocumentFactory.getNodeObjListFromXPath(procedureDoc, "//@description");
            StringBuffer procedureContent = new StringBuffer();
            for (int nodeIdx = 0; nodeIdx < steps.getLength(); nodeIdx++) {
                Node stepNode = steps.item(nodeIdx);
                procedureContent.append(stepNode.getNodeValue() + "\n");
            }


            DatabaseSetup.setStudioVisible(true);


            // print result
            verifyAndAppend(procedureContent.toString(), elementId, dataId, revision, elementPrefix);


            DatabaseSetup.setStudioVisible(false);
        }


        // if no error was appended to the section
        if (previousLength == html.length()) {
            html.append("<div class=\"text_section_padding_left_2\">&lt;No error found&gt;</div>");
        }
    }


    /**
     * Runs the verifier on one text and, if it fails, appends a block naming the element as prefix
     * plus id, followed by the verifier's messages. Every call, whether it passes or fails, also
     * prints a progress line to standard error.
     */
    private void verifyAndAppend(String xmlElementCData, String elementId, String dataId, String revision, String elementPrefix) {

        System.err.println("Verifying [" + elementPrefix + elementId + "] data_id=" + dataId + " revision=" + revision + "...");

        PseudoHtmlInputVerifier verifier = new PseudoHtmlInputVerifier(xmlElementCData);

        // if verification failed
        if (!verifier.verify(null)) {
            // The message list is rendered with its toString and inserted into the HTML as it is.
            String messages = verifier.getMessageListener().getMessages().toString();
            // append result
            int nodeId = 0;
            int nodeRID = 0;
            try {
                // A value that does not parse leaves the number at 0. For example, data_id 42 with
                // revision 3 makes both numbers positive and selects the detailed form, while an
                // unparsable or zero revision falls back to the short form that shows only the id.
                nodeId = Integer.parseInt(dataId);
                nodeRID = Integer.parseInt(revision);
            } catch (NumberFormatException nfe) {
                ;
            }
            if ((nodeId > 0) && (nodeRID > 0)) {
                // for custom fields, the source_id is displayed, not the data_id
                if (elementPrefix.equals("CF_")) {
                    html.append("<div class=\"text_section_padding_left_2\"><b>[" + elementPrefix + elementId + "]</b> (source_type=" + NodeInfo2.typeName((short) nodeId) + " source_id=" + revision + "):<br/>" + messages + "</div>");
                } else {
                    html.append("<div class=\"text_section_padding_left_2\"><b>[" + elementPrefix + elementId + "]</b> (data_id=" + dataId + " revision=" + revision + "):<br/>" + messages + "</div>");
                }
            } else {
                html.append("<div class=\"text_section_padding_left_2\"><b>[" + elementPrefix + elementId + "]</b>:<br/>" + messages + "</div>");
            }
        }
    }
}
