/*
 * Builds a Swing form for choosing a requirement report and, on submit, produces the report and
 * opens it. The constructor builds an XML form description and hands it to FormPanel. It then
 * pulls the combo boxes and checkboxes out by item id, so actionPerformed can enable or disable
 * them as the report type and format change. submit reads the same ids back, asks for a
 * destination folder, and builds requirement tree XML for the whole project or for one folder,
 * depending on domain. It passes that XML to ReportUtils.generateReport, then may convert the
 * result to DOCX or PDF, open it in a browser and store it as a PDF.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.w3c.dom.Node;

public class ReportPanel extends ResultsTabsPanel implements ActionListener
{
    // CONST
    String excludePattern = "^export|resources|css|images|xsl$";
    /**
     * Both patterns go to ReportUtils.createTempFolder and again to generateReport, so both calls
     * get the same filters; in includePattern \x2e is the regex escape for a literal dot.
     */
    String includePattern = "^(requirement.*\\x2exslt)|(lib\\x2exslt)|(.*\\x2egif)|(.*\\x2epng)|(.*\\x2ejpg)|(.*\\x2ecss)|(.*\\x2ehtml)|(.*\\x2exml)|(.*\\x2edocx)|(.*\\x2epdf)|(.*\\x2ecsv)$";

    // CONST
    Calendar calendar = CCalendarUtils.getTimezonedInstance();
    
    // MODIFIABLE
    protected ControlBar buttons;
    /**
     * Built in the constructor from the XML description; submit sets it to null when no
     * destination folder is chosen.
     */
    private FormPanel form;
    /**
     * submit reads the tree node from this field and casts it to ListParser for generateReport;
     * the constructor may replace it with AppSettings.currentSession.
     */
    private ResultsTabsPanel parent; // could be a RootNodeTabPanel or a FolderDetailsPanel
    /**
     * 1 for a RootNodeTabPanel parent, 3 for a FolderDetailsPanel; any other parent leaves it 0,
     * which matches no case in submit's switch, so the XML passed on stays empty.
     */
    private short domain;
    /**
     * Created once per panel in the constructor and passed to the choice builders and to
     * generateReport.
     */
    private final File outputDir;
    /**
     * Set by submit from the folder chooser; null there means the user cancelled the selection.
     */
    private File destinationFolder;
    /**
     * Set only when submit finds no destination folder; read through isCancelled.
     */
    private boolean cancelled = false;

    /**
     * These five controls are taken from the form by item id in the constructor and toggled by
     * actionPerformed.
     */
    private final JComboBox reportTypeCombo;
    private final JComboBox styleCombo;
    private final JComboBox formatCombo;
    private final JCheckBox includeAttachmentsBox;
    private final JCheckBox storePdfBox;
    
    
    /**
     * Fixed in the constructor; gates the store-as-PDF checkbox and the PDF storing step at the
     * end of submit.
     */
    boolean graphsAvailable = false;
    
    

// *****************************************************************************
    public ReportPanel(ResultsTabsPanel parent)
    {
        // The instanceof checks below test this parameter, not the field, even when the next
        // branch replaces the field.
        this.parent = parent;

        // All three conditions are required: grid shown, the ZENRANO_ALM plugin present and
        // permission 1012.
        this.graphsAvailable = AppSettings.showGrid && (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && AppSettings.hasPermission(1012);
        // When AppContext.showIcons is set, the flag is cleared, the tree selects its root node,
        // the changed-types map is reset and this.parent becomes the current session.
        if (AppContext.showIcons)
        {
            AppContext.showIcons = false;
            ThreadSafeTreeUtils.selectTreeNode(AppSettings.contentPanel.getTreePanel().getTreeFactory(), ((NodeInfo2)AppSettings.contentPanel.getTreePanel().getTreeFactory().getRootNode().getUserObject()).getUniqueId(), true);
            AppSettings.requirementTreeChangedTypes = new HashMap<>();
            // True only when the preferred loading method equals exactly the per-tab option
            // string.
            AppSettings.showIcons = AppSettings.applicationConfigBackup.getPreferredLoadingMethod().equals("Per tab (each tab is loaded when needed)");
            this.parent = AppSettings.currentSession;
        }
    
        // Init the output directory if needed -------------------------------------
        this.outputDir = ReportUtils.createTempFolder(excludePattern, includePattern);
            
        // For a folder parent these form the default filename: a folder named Spec with id 42
        // gives requirement_Spec_[FL_42]_ followed by the calendar timestamp, before escaping; for
        // a root parent both stay empty.
        String folderPath = "";
        String prefix = "";
        if (parent instanceof RootNodeTabPanel) { // the request was issued by the parent folder on the right pane
        } else {
            if (parent instanceof FolderDetailsPanel) { // the request was issued by a sub folder on the right pane
                prefix = ((FolderDetailsPanel)parent).getObjectName() + "_";
                folderPath = "[FL_" + ((FolderDetailsPanel)parent).getObjectId() + "]" + "_";
            }            
        }
        // Each formItem id is the key later used by form.getItem and getItemValue. The filename
        // value is escaped first as a file name, then as an XML attribute. The store-PDF item is
        // ticked and editable only when graphsAvailable.
        String xmlStructure = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                              "<form>" +
                              "   <formItem type=\"string_choice\" id=\"0\"  name=\""+AppSettings.localization.getTerm("label.Requirement_type")+"\" value=\"Complete_with_stats (HTML)\" readOnly=\"false\">" +
                              ReportUtils.getReportChoices("requirement", outputDir.getAbsolutePath()) +
                              "   </formItem>" +
                              "   <formItem type=\"string_choice\" id=\"20\" name=\""+AppSettings.localization.getTerm("label.Output_format")+"\" value=\"HTML\"                       readOnly=\"false\">" +
                              "      <choice value=\"HTML\"/>" +
                              "      <choice value=\"DOCX\"/>" +
                              "      <choice value=\"PDF\"/>" +
                              "   </formItem>" +
                              "   <formItem type=\"string_choice\" id=\"4\"  name=\""+AppSettings.localization.getTerm("label.Style")+"\" value=\"ZenraNo\"                      readOnly=\"false\">" +
                              ReportUtils.getStyleChoices(outputDir.getAbsolutePath()) +
                              "   </formItem>" +
                              "   <formItem type=\"boolean\"       id=\"9\"  name=\""+AppSettings.localization.getTerm("label.Include_attachments")+"\" value=\"true\"                       readOnly=\"false\"/>" +
                              "   <formItem type=\"string\"        id=\"2\"  name=\""+AppSettings.localization.getTerm("label.Requirement_filename")+"\" value=\"" + CTextUtils.escapeAttributeString(CTextUtils.escapeFileName("requirement_" + CTextUtils.removeNonAsciiCharacters(prefix) + folderPath + CCalendarUtils.calendarToSimpleString(calendar))) + "\"      readOnly=\"false\" mandatory=\"true\"/>" +
                              "   <formItem type=\"boolean\"       id=\"30\" name=\""+AppSettings.localization.getTerm("label.Store_report_pdf_in_repository")+"\" value=\""+ (graphsAvailable ? "true" : "false") +"\"    readOnly=\""+ (graphsAvailable ? "false" : "true") +"\"/>" +
                              "</form>";

        if (parent instanceof RootNodeTabPanel) {
            domain = 1;
        } else if (parent instanceof FolderDetailsPanel) {
            domain = 3;
        }
        // *** BEGIN ******************************************************************
        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

        HeaderBar headerBar = new HeaderBar(AppSettings.localization.getTerm("label.Choose_a_report"));
        InfoLabel infoLabel = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null, AppSettings.localization.getTerm("ads.info.graph_in_reports", AppSettings.buildCodeOne));
        JPanel pnl = new JPanel(new BorderLayout());
        pnl.add(headerBar.getLabel(), BorderLayout.NORTH);
        pnl.add(infoLabel.getLabel(), BorderLayout.CENTER);

        buttons = new ControlBar(0L + 1L + 2L, this);

        // The XML declaration is not a DOM node, so the first child is the form element itself.
        Node node = CXmlDocumentFactory.createXMLDoc(xmlStructure).getFirstChild();
        form = new FormPanel(null, null, node);
        
        // The casts rely on items 0, 4 and 20 being declared as string_choice and items 9 and 30
        // as boolean in the XML above.
        reportTypeCombo = (JComboBox)((ComboBoxFormItem)form.getItem(0).getCore()).getComponent();
        styleCombo = (JComboBox)((ComboBoxFormItem)form.getItem(4).getCore()).getComponent();
        formatCombo = (JComboBox)((ComboBoxFormItem)form.getItem(20).getCore()).getComponent();
        includeAttachmentsBox = (JCheckBox)((CheckBoxFormItem)form.getItem(9).getCore()).getComponent();
        storePdfBox = (JCheckBox)((CheckBoxFormItem)form.getItem(30).getCore()).getComponent();
        reportTypeCombo.addActionListener(this);
        formatCombo.addActionListener(this);
        // Selected after the listeners are attached, so actionPerformed runs and sets the initial
        // enabled state of the dependent controls.
        reportTypeCombo.setSelectedItem("Complete_with_stats (HTML)");
        
        core.add(pnl, BorderLayout.NORTH);
        core.add(form.getRootPanel(), BorderLayout.CENTER);
        core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
        // *** END ********************************************************************
    }

// *****************************************************************************
    @Override
    public void cancel()
    {
        // Only traces and disposes the chooser; no file or report is produced.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel rprt ch ]  ", "canceling...");
        PanelNavigator.disposeRequirementReportChooser();
    }

// *****************************************************************************
    @Override
    public void submit()
    {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel rprt ch ]  ", "submitting...");
        // The chooser is disposed before the inputs are checked; the field values below are still
        // read from form afterwards.
        PanelNavigator.disposeRequirementReportChooser();

        String reportTypeField = form.getItemValue(0);
        String styleField = form.getItemValue(4);
        String nameField = form.getItemValue(2);
        String includeAttachmentsField = form.getItemValue(9);
        String outputFormat = form.getItemValue(20);
        String storePdfField = form.getItemValue(30);

        // The choice must hold a parenthesised extension after a space: "Complete_with_stats
        // (HTML)" gives extension HTML and type Complete_with_stats; without both parentheses
        // substring throws.
        String extension = reportTypeField.substring(reportTypeField.indexOf("(")+1, reportTypeField.indexOf(")"));
        String type = reportTypeField.substring(0, reportTypeField.indexOf("(")-1);

        // *** BEGIN ***************************************************************************************************
        // (A) TREE LOGIC **********************************************************************************************
        // *************************************************************************************************************
        NodeInfo2 userObject = (NodeInfo2)parent.getTreeTableNode().getUserObject();
        // Used only by the folder domain, case 3 below.
        int folderId = userObject.getId();
        // *** END *****************************************************************************************************

        if (nameField.length() == 0)
        {
            CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_name"), AppContext.localization.getTerm("error.content.Empty_name"), AppContext.localization.getTerm("error.resolution.Set_valid_name"), 0);
            return;
        }

        // NOTA: THE SELECTED DESTINATION FOLDER MAY ALREADY EXISTS!!!
        destinationFolder = ReportUtils.chooseDestinationFolder(core.getParent(), true);

        // The user cancels the destination folder selection
        if (destinationFolder == null)
        {
            // A null destination marks the panel cancelled and drops the form reference; nothing
            // is generated.
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel rprt ch ]  ", "No destination folder. The user probably cancelled the destination folder selection!");
            DatabaseSetup.setStudioVisible(false);
            cancelled = true;
            form = null;
            return;
        }

        // Update the xml report
        ServiceLocator.getTestPlanReportBuilder().releaseAppendix = ServiceLocator.getReader().getItemsOfTypeXml("4");
        // The shared report builder's release, cycle and sprint appendices are refreshed from item
        // types 4, 5 and 6 before any XML is built.
        ServiceLocator.getTestPlanReportBuilder().cycleAppendix = ServiceLocator.getReader().getItemsOfTypeXml("5");
        ServiceLocator.getTestPlanReportBuilder().sprintAppendix = ServiceLocator.getReader().getItemsOfTypeXml("6");


        // Start the report from the "root" document -------------------------------
        Object treeDisabledField = null;

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel rprt ch ]  ", "> type         = " + type);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel rprt ch ]  ", "> extension    = " + extension);
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel rprt ch ]  ", "> treeNodeData = " + userObject);

        
        // *** BEGIN *************************************************************************
        if (extension.equals("XLS"))
        {
            DatabaseSetup.setStudioVisible(true);
            // Any file of that name is deleted and recreated before the export writes it; the
            // studio visibility flag is raised only around the export.
            File outputFile = new File(destinationFolder.getAbsolutePath() + "/"+nameField+".xls");
            CFileUtils.deleteAndTouchFile(outputFile);
            ServiceLocator.getTreeManager().exportTestReport(outputFile, userObject, AppSettings.localization, ""+AppSettings.currentTimetagId);
            DatabaseSetup.setStudioVisible(false);

            CUtils.openBrowser(outputFile.toURI());
        }
        // *** END ***************************************************************************
        else
        {
            String xmlString = "";
            DatabaseSetup.setStudioVisible(true);
            // openSession and closeSession bracket all the loads below; both cases and the
            // no-match path reach closeSession.
            ServiceLocator.getTestPlanReportBuilder().openSession();

            // Substituted into the #sort_clause# placeholder of the internal-requirements query.
            String requirementsSortOrder = "ORDER BY folder_id, requirement_name";
            
            switch (domain)
            {
                case 1:
                {
                    // Database types 1 and 2 build the XML here from maps loaded with SQL: type 1
                    // lists table_req_int by name, type 2 lists table_req_generic by external_id.
                    // Any other type uses buildProjectXml.
                    if ((AppSettings.requirementDatabaseTypes[0] == 1) || (AppSettings.requirementDatabaseTypes[0] == 2))
                    {
                        // The #root_folder_id# placeholder is replaced with 3 before the query
                        // runs.
                        HashMap folderNames = ServiceLocator.getTreeManager().loadMap((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "3"));
                        HashMap folderChildren = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
                        HashMap folderRequirements = ServiceLocator.getTreeManager().loadMap((short) 1003, (AppSettings.requirementDatabaseTypes[0] == 1) ? "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name FROM table_req_int, table_folder WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", requirementsSortOrder) : "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, external_id FROM table_req_generic, table_folder WHERE table_req_generic.folder_id=table_folder.folder_id ORDER BY folder_id, external_id".replaceFirst("#sort_clause#", requirementsSortOrder));
                        StringBuffer buffer = new StringBuffer();
                        // The three maps are walked from depth 0 to append the project tree into
                        // buffer.
                        ServiceLocator.getTestPlanReportBuilder().appendProjectTreeXml(0, buffer, folderNames, folderChildren, folderRequirements, ""+AppSettings.currentTimetagId);
                        xmlString = buffer.toString();
                    }
                    else
                    {
                        xmlString = ServiceLocator.getTestPlanReportBuilder().buildProjectXml(0, ""+AppSettings.currentTimetagId);
                    }
                    break;
                }
                case 3:
                {
                    if ((AppSettings.requirementDatabaseTypes[0] == 1) || (AppSettings.requirementDatabaseTypes[0] == 2))
                    {
                        // prefixBuffer and suffixBuffer receive the markup of the folders
                        // enclosing folderId, so the folder subtree built below ends up nested
                        // inside its ancestors.
                        StringBuffer prefixBuffer = new StringBuffer();
                        StringBuffer suffixBuffer = new StringBuffer();
                        HashMap parentFolderChildren = ServiceLocator.getTreeManager().loadMap((short) 1001, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
                        HashMap parentIds = ServiceLocator.getTreeManager().loadMap((short) 1000, "SELECT folder_id, folder_id_2 FROM table_folder");
                        ServiceLocator.getReader().buildEnclosingFolders(parentFolderChildren, parentIds, prefixBuffer, suffixBuffer, folderId, domain);
                        //
                        HashMap folderChildren = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
                        HashMap folderRequirements = ServiceLocator.getTreeManager().loadMap((short) 1003, (AppSettings.requirementDatabaseTypes[0] == 1) ? "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, requirement_name FROM table_req_int, table_folder WHERE table_req_int.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", requirementsSortOrder) : "SELECT table_folder.folder_id, table_folder.folder_name, requirement_id, external_id FROM table_req_generic, table_folder WHERE table_req_generic.folder_id=table_folder.folder_id ORDER BY folder_id, external_id".replaceFirst("#sort_clause#", requirementsSortOrder));
                        StringBuffer buffer = new StringBuffer();
                        ServiceLocator.getTestPlanReportBuilder().appendFolderTreeXml(0, buffer, folderChildren, folderRequirements, folderId, ""+AppSettings.currentTimetagId);
                        StringBuffer sb = new StringBuffer();
                        // Order matters: the ancestors' opening markup, then the subtree, then the
                        // closing markup.
                        sb.append(prefixBuffer).append(buffer.toString()).append(suffixBuffer);
                        xmlString = sb.toString();
                    }
                    else
                    {
                        xmlString = ServiceLocator.getTestPlanReportBuilder().buildFolderXml(0, ""+folderId, ""+AppSettings.currentTimetagId);
                        System.out.println("- - - - xmlData="+xmlString);
                    }
                    break;
                }
            }
            ServiceLocator.getTestPlanReportBuilder().closeSession();
            DatabaseSetup.setStudioVisible(false);

            // Apply the specified style ---------------------------------------------------------
            String filePath = ReportUtils.generateReport((ListParser)parent, outputDir, destinationFolder, excludePattern, includePattern, "requirement", xmlString, type, styleField, extension, nameField, "", includeAttachmentsField.equals("1"), "domain=\"" + domain + "\" bugTrackingType=\"" + AppSettings.bugTrackingDatabaseTypes[0] + "\" requirementTrackingType=\"" + AppSettings.requirementDatabaseTypes[0] + "\" graphInReportsEnabled=\"" + (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) + "\" specificationInLifecycle=\"" + AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() + "\" includeAttachments=\"" + includeAttachmentsField.equals("1") + "\" ignoreNotExecutableInProgressAndQuality=\"" + AppSettings.applicationConfigBackup.doesIgnoreNotExecutableInProgressAndQuality() + "\" codebase=\"" + AppSettings.serverUrl + "\" xstudioWebBaseUrl=\"" + AppSettings.serverUrlText +"\"");
            // A null path means the transformation failed; nothing is opened or stored.
            if (filePath == null)
            {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel rprt ch ]  ", "problem detected during transformation!");
                DatabaseSetup.setStudioVisible(false);
                return;
            }
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel rprt ch ]  ", "transformation finished");

            // The generated file is filePath plus the lower-cased extension, so an HTML report is
            // filePath + ".html".
            File finalFile = new File(filePath+"."+extension.toLowerCase());

            // Only HTML reports can be converted; reports with any other extension are opened as
            // produced.
            if (extension.toLowerCase().equals("html"))
            {
                // Convert to DOCX if needed and open the report:
                if (outputFormat.toLowerCase().equals("docx"))
                {
                    // DOCX needs the plugin entry in AppContext.pluginVersions; otherwise the HTML
                    // file is opened instead and the refusal is only traced.
                    if (AppContext.pluginVersions.get("ZENRANO_ALM") != null)
                    {
                        ReportUtils.convertToDocx(filePath);
                        CUtils.openBrowser(new File(filePath+".docx").toURI());
                    }
                    else
                    {
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel rprt ch ]  ", "--------------------------------------------------------------");
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel rprt ch ]  ", "Conversion to DOCX format not authorized in COMMUNITY EDITION!");
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel rprt ch ]  ", "--------------------------------------------------------------");
                        CUtils.openBrowser(finalFile.toURI());
                    }
                }
                else if (outputFormat.toLowerCase().equals("pdf"))
                {
                    // PDF also needs AppSettings.configFile; if either is missing, the HTML file
                    // is opened.
                    if ((AppSettings.pluginVersions.get("ZENRANO_ALM") != null) && AppSettings.configFile != null)
                    {
                        ReportUtils.convertToPdf(filePath);
                        CUtils.openBrowser(new File(filePath+".pdf").toURI());
                    }
                    else
                    {
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel rprt ch ]  ", "-------------------------------------------------------------");
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel rprt ch ]  ", "Conversion to PDF format not authorized in COMMUNITY EDITION!");
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel rprt ch ]  ", "-------------------------------------------------------------");
                        CUtils.openBrowser(finalFile.toURI());
                    }
                }
                else if (finalFile != null)
                {
                    CUtils.openBrowser(finalFile.toURI());
                }
            }
            else
            {
                CUtils.openBrowser(finalFile.toURI());
            }
            
            DatabaseSetup.setStudioVisible(false);
            
            // Runs only when graphsAvailable and the store checkbox was ticked.
            if (graphsAvailable && storePdfField.equals("1"))
            {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel rprt ch ]  ", "Storing the report as PDF in the documents tree...");
                // graphsAvailable implies the plugin entry exists, so a PDF was already made above
                // exactly when the format was PDF and configFile is set; every other case converts
                // here.
                if (!outputFormat.toLowerCase().equals("pdf") || AppSettings.configFile == null)
                {
                    ReportUtils.convertToPdf(filePath);
                }
                File pdfFile = new File(filePath+".pdf");
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel rprt ch ]  ", "File being stored: " + pdfFile);
                PanelNavigator.showStoreAndFreezeReport(this, pdfFile);
            }
        }
    }

// *****************************************************************************
    public ControlBar getButtons() {
        return buttons; }

// *****************************************************************************
    public boolean isCancelled() {
        return cancelled; }

// *****************************************************************************
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == reportTypeCombo)
        {
            // HTML report types enable style and format. The store-PDF box follows
            // graphsAvailable, and attachments stay available only for HTML output.
            if (form.getItemValue(0).indexOf("(HTML)") >= 0)
            {
                String outputFormat = form.getItemValue(20);
                styleCombo.setEnabled(true);
                formatCombo.setEnabled(true);
                storePdfBox.setEnabled(graphsAvailable);
                includeAttachmentsBox.setEnabled(outputFormat.equalsIgnoreCase("HTML"));
            }
            else
            {
                // Non-HTML types disable every option and also untick store-PDF, so submit reads
                // it as unticked.
                styleCombo.setEnabled(false);
                formatCombo.setEnabled(false);
                storePdfBox.setSelected(false);
                storePdfBox.setEnabled(false);
                includeAttachmentsBox.setEnabled(false);
            }
        }
        else if (e.getSource() == formatCombo)
        {
            // A format change only toggles attachments: enabled for HTML, disabled for DOCX and
            // PDF.
            String outputFormat = form.getItemValue(20);
            includeAttachmentsBox.setEnabled(outputFormat.equalsIgnoreCase("HTML"));
        }
    }
}
