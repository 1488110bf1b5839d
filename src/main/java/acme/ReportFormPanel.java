/*
 * Builds a Swing form for choosing a specification report's type, output format, style,
 * attachments, file name and whether to store a PDF copy, then produces the report when the form
 * is submitted. The constructor copies report resources into a temporary work folder and builds
 * the form from an XML string whose choices come from that folder. It also wires the type and
 * format combos to actionPerformed, which enables or disables the dependent controls. submit reads
 * the form back by item id and asks for a destination folder. It then either exports an .xls file,
 * or loads folder and specification data for the domain, passes it to ReportUtils.generateReport,
 * optionally converts the result to DOCX or PDF, opens it and may store a PDF copy. Static
 * settings in AppSettings and AppContext decide which options and conversions are allowed.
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

public class ReportFormPanel extends ResultsTabsPanel implements ActionListener
{
    // Resource folders and files used for the report.
    String excludeFolderPattern = "^export|resources|css|images|xsl$";
    /**
     * Each \x2e escape matches a literal dot, so names such as lib.xslt, logo.png or notes.csv
     * match one of the alternatives.
     */
    String resourceFilePattern = "^(specification.*\\x2exslt)|(lib\\x2exslt)|(.*\\x2egif)|(.*\\x2epng)|(.*\\x2ejpg)|(.*\\x2ecss)|(.*\\x2ehtml)|(.*\\x2exml)|(.*\\x2edocx)|(.*\\x2epdf)|(.*\\x2ecsv)$";

    /**
     * Captured once when the panel is built, so the timestamp in the default file name is the time
     * the form opened, not the time of submission.
     */
    Calendar calendar = CCalendarUtils.getTimezonedInstance();

    /**
     * Created in the constructor with this panel as its listener and placed at the bottom of core;
     * getButtonPanel exposes it.
     */
    protected ControlBar buttonPanel;

    /**
     * Items are addressed by the numeric id attributes of the constructor's XML, so the ids used
     * in the constructor, submit and actionPerformed must match them; submit sets this to null
     * when no destination is chosen.
     */
    private FormPanel form;
    /**
     * Starts as the constructor argument but is replaced by the current session in the icon
     * branch; submit reads its tree node and casts it to ListParser, while the constructor's
     * folder-name and domain checks use the argument itself.
     */
    private ResultsTabsPanel parent;
    /**
     * 1 when built from a root-node panel and 3 from a folder panel; any other parent leaves it at
     * 0, which selects the default branch in submit and leaves the report data empty.
     */
    private short domain;
    /**
     * Temporary folder holding the copied report resources; its path feeds the type and style
     * choices, and it is passed to generateReport.
     */
    private final File workDir;
    private File destinationFolder;
    /**
     * Set only when the destination chooser in submit returns null; callers read it through
     * isDestinationCancelled.
     */
    private boolean destinationCancelled = false;

    private final JComboBox typeCombo;
    private final JComboBox styleCombo;
    private final JComboBox formatCombo;
    private final JCheckBox includeAttachmentsBox;
    private final JCheckBox storePdfBox;

    /**
     * When this is true, the "store PDF" checkbox is ticked by default and editable in the form
     * XML; otherwise it is read-only.
     */
    boolean graphInReportsEnabled = false;

    /*-------------------*
     *   constructors    *
     *-------------------*/
    public ReportFormPanel(ResultsTabsPanel parent)
    {
        // Standard panel construction.
        super();

        // Stores the associated source panel.
        this.parent = parent;

        // Adjust status of the "Store report in" option.
        graphInReportsEnabled =
            AppContext.showGrid &&
            AppSettings.pluginVersions.get("ZENRANO_ALM") != null &&
            AppSettings.hasPermission(1012);

        // Select the root node and use the main panel as the parent.
        if(AppSettings.showIcons)
        {
            AppContext.showIcons = false;
            ThreadSafeTreeUtils.invokeLaterSelectTreeNode(
                AppContext.contentPanel.getTreePanel().getTreeFactory(),
                ((NodeInfo2)(AppSettings.contentPanel.getTreePanel().getTreeFactory().getRootNode().getUserObject())).getUniqueId(),
                true);

            // Reset this local cache.
            AppSettings.specificationTreeChangedTypes = new HashMap<String, Object>();

            // Reset this controlling flag, but only if the preferred method is actually
            // equal to "Per tab".
            AppSettings.showIcons = AppSettings.applicationConfigBackup.getPreferredLoadingMethod().equals("Per tab (each tab is loaded when needed)");

            // From here on this field differs from the constructor argument: the instanceof checks
            // below still test the argument, while submit works with this session object.
            this.parent = AppSettings.currentSession;
        }

        // Copy the necessary resources to a local folder.
        workDir = ReportUtils.createTempFolder(excludeFolderPattern, resourceFilePattern);

        // Generate the form xml document.
        String folderName = "";
        String folderUid = "";
        if( parent instanceof RootNodeTabPanel )
        {
            //when the user has clicked the "Generate report" button
            //from the root tree node, we have no folder information
            //to put in the specification name.
        }
        else if( parent instanceof FolderDetailsPanel )
        {
            // Example: a folder panel named Specs with id 12 gives "Specs_" and "[FL_12]_", so the
            // default file name becomes specification_Specs_[FL_12]_ followed by the calendar
            // string, after non-ASCII removal, file-name escaping and attribute escaping; a root
            // panel leaves both parts empty.
            folderName = ((FolderDetailsPanel)parent).getObjectName()+ "_";
            folderUid = "[FL_"+((FolderDetailsPanel)parent).getObjectId()+"]_";
        }

        // Each formItem id is the key later passed to getItem and getItemValue, and value is its
        // default. Item 30 takes both its default and its read-only flag from
        // graphInReportsEnabled, so it starts ticked and editable only when that flag is true.
        String xml =
            "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
            "<form>" +
            "   <formItem type=\"string_choice\" id=\"0\" name=\"" + AppSettings.localization.getTerm("label.Specification_type") + "\" value=\"Complete_with_stats (HTML)\" readOnly=\"false\">" +
            "" + ReportUtils.getReportChoices("specification", workDir.getAbsolutePath()) + "" +
            "   </formItem>" +
            "   <formItem type=\"string_choice\" id=\"20\" name=\"" + AppSettings.localization.getTerm("label.Output_format") + "\" value=\"HTML\"                       readOnly=\"false\">" +
            "      <choice value=\"HTML\"/>" +
            "      <choice value=\"DOCX\"/>" +
            "      <choice value=\"PDF\"/>" +
            "   </formItem>" +
            "   <formItem type=\"string_choice\" id=\"4\" name=\"" + AppSettings.localization.getTerm("label.Style") + "\" value=\"ZenraNo\"                      readOnly=\"false\">" +
            "" + ReportUtils.getStyleChoices(workDir.getAbsolutePath()) + "" +
            "   </formItem>" +
            "   <formItem type=\"boolean\"       id=\"9\" name=\"" + AppSettings.localization.getTerm("label.Include_attachments") + "\" value=\"true\"                       readOnly=\"false\"/>" +
            "   <formItem type=\"string\"        id=\"2\" name=\"" + AppSettings.localization.getTerm("label.Specification_filename") + "\" value=\"" +
            CTextUtils.escapeAttributeString(CTextUtils.escapeFileName("specification_" + CTextUtils.removeNonAsciiCharacters(folderName) + folderUid + CCalendarUtils.calendarToSimpleString(calendar))) +
            "\"     readOnly=\"false\" mandatory=\"true\"/>" +
            "   <formItem type=\"boolean\"       id=\"30\" name=\"" + AppSettings.localization.getTerm("label.Store_report_pdf_in_repository") + "\" value=\"" + (graphInReportsEnabled ? "true" : "false") +
            "\"    readOnly=\"" + (graphInReportsEnabled ? "false" : "true") + "\"" +
            "/>" +
            "</form>";

        // Determine the domain (root / folder).
        if(parent instanceof RootNodeTabPanel)
            domain = 1;
        else
        if(parent instanceof FolderDetailsPanel)
            domain = 3;

        // Generate the core component.
        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        HeaderBar header = new HeaderBar(AppSettings.localization.getTerm("label.Choose_a_report"));
        InfoLabel graphInfo = new InfoLabel(
            AppContext.pluginVersions.get("ZENRANO_ALM") == null,
            AppSettings.localization.getTerm("ads.info.graph_in_reports", AppSettings.buildCodeOne));
        // A nested panel stacks the header above the info label so that both fit into the single
        // NORTH slot of core.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(header.getLabel(), BorderLayout.NORTH);
        panel.add(graphInfo.getLabel(), BorderLayout.CENTER);

        buttonPanel = new ControlBar(
            0L +
            1L +
            2L,
            this);
        // The XML declaration is not a DOM node, so the document's first child is the form element
        // from which FormPanel builds its items.
        Node node = CXmlDocumentFactory.createXMLDoc(xml).getFirstChild();

        form = new FormPanel(null, null, node);

        // Retrieve combos and check boxes from the form.
        typeCombo = (JComboBox)((ComboBoxFormItem)form.getItem(0).getCore()).getComponent();
        // Each cast assumes the item type declared in the XML: string_choice items must yield a
        // ComboBoxFormItem and boolean items a CheckBoxFormItem, so changing a type there breaks
        // these lines.
        styleCombo = (JComboBox)((ComboBoxFormItem)form.getItem(4).getCore()).getComponent();
        formatCombo = (JComboBox)((ComboBoxFormItem)form.getItem(20).getCore()).getComponent();
        includeAttachmentsBox = (JCheckBox)((CheckBoxFormItem)form.getItem(9).getCore()).getComponent();
        storePdfBox = (JCheckBox)((CheckBoxFormItem)form.getItem(30).getCore()).getComponent();

        //Listen.
        typeCombo.addActionListener(this);
        // Listeners are attached before the default is selected because JComboBox.setSelectedItem
        // fires an action event, which runs actionPerformed once and sets the initial enabled
        // state of the dependent controls.
        formatCombo.addActionListener(this);

        // Set default selection.
        typeCombo.setSelectedItem("Complete_with_stats (HTML)");

        // core is the inherited content component: the header pair goes north, the form in the
        // center and the buttons south.
        core.add(panel, BorderLayout.NORTH);
        core.add(form.getRootPanel(), BorderLayout.CENTER);
        core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
    }

    /*-------------------------*
     *   inherited methods.    *
     *-------------------------*/
    /**
     * Navigation component : cancellation.
     */
    @Override
    public void cancel()
    {
        // Only traces and closes the chooser; nothing is generated and destinationCancelled is
        // left unchanged.
        CTraceUtils.trace(
            (short) 3, AppContext.traceLevel, true,
            "[panel rprt ch ]  ", "canceling...");
        PanelNavigator.disposeSpecificationReportChooser();
    }

    /**
     * Navigation component : submission.
     */
    @Override
    public void submit()
    {
        // Close the current panel.
        CTraceUtils.trace(
            (short) 3, AppContext.traceLevel, true,
            "[panel rprt ch ]  ", "submitting...");
        // The chooser is closed first; the values below are still read from the form object
        // afterwards.
        PanelNavigator.disposeSpecificationReportChooser();

        // Retrieve parameters...
        String fullType = form.getItemValue(0);
        String style = form.getItemValue(4);
        String filename = form.getItemValue(2);
        String includeAttachments = form.getItemValue(9);
        String outputFormat = form.getItemValue(20);
        String storePdf = form.getItemValue(30);

        // For the default "Complete_with_stats (HTML)", "(" is at index 20 and ")" at 25, so
        // extension is "HTML"; type is cut one character before "(" to drop the space, giving
        // "Complete_with_stats". A choice text without both brackets makes substring throw.
        String extension = fullType.substring(fullType.indexOf("(") + 1, fullType.indexOf(")"));
        String type = fullType.substring(0, fullType.indexOf("(") - 1);

        // Retrieve information about the parent root node or folder node...
        NodeInfo2 nodeInfo = (NodeInfo2)parent.getTreeTableNode().getUserObject();
        // With a root parent this is the root node's id; only the folder branch of the switch
        // below uses it.
        int folderId = nodeInfo.getId();

        // Check name.
        if(filename.length() == 0)
        {
            // An empty name stops here before any destination is asked for; only length zero is
            // checked, so a name of spaces passes.
            CUtils.showErrorMessage(
                core,
                AppContext.localization.getTerm("error.title.Invalid_name"),
                AppContext.localization.getTerm("error.content.Empty_name"),
                AppContext.localization.getTerm("error.resolution.Set_valid_name"),
                0);
            return;
        }

        // Proceed...
        destinationFolder = ReportUtils.chooseDestinationFolder(core.getParent(), true);
        // null means no folder was chosen: the flag is set for isDestinationCancelled, the form is
        // dropped and nothing is exported.
        if(destinationFolder == null)
        {
            CTraceUtils.trace(
                (short) 1, AppSettings.traceLevel, true,
                "[panel rprt ch ]  ", "No destination folder. The user probably cancelled the destination folder selection!");
            DatabaseSetup.setStudioVisible(false);
            destinationCancelled = true;
            form = null;
            return;
        }

        // Query key objects to build keys only once.
        ServiceLocator.getSpecificationExportBuilder().key4 = ServiceLocator.getReader().getItemsOfTypeXml("4");
        // These keys are fetched before the report is built because the specification export builder reads them
        // while it appends sections.
        ServiceLocator.getSpecificationExportBuilder().key5 = ServiceLocator.getReader().getItemsOfTypeXml("5");
        ServiceLocator.getSpecificationExportBuilder().key6 = ServiceLocator.getReader().getItemsOfTypeXml("6");

        // Base path of the generated report without an extension; the conversions below append
        // .docx or .pdf to it.
        String outputBase = null;

        String xml = null;
        // Stays empty when domain matches neither case of the switch.
        String output = "";
        CTraceUtils.trace(
            (short) 3, AppContext.traceLevel, true,
            "[panel rprt ch ]  ", "> type         = " + type);
        CTraceUtils.trace(
            (short) 3, AppContext.traceLevel, true,
            "[panel rprt ch ]  ", "> extension    = " + extension);

        CTraceUtils.trace(
            (short) 3, AppSettings.traceLevel, true,
            "[panel rprt ch ]  ", "> treeNodeData = " + nodeInfo);

        // XLS choices skip generateReport: the file is the chosen name plus .xls in the
        // destination, emptied or created by deleteAndTouchFile, filled by exportTestReport for
        // the selected node and then opened.
        if(extension.equals("XLS"))
        {
            // Creates an Excel export.
            DatabaseSetup.setStudioVisible(true);

            File selectedFile = new File(
                destinationFolder.getAbsolutePath()
                + "/"
                + filename
                + ".xls");
            CFileUtils.deleteAndTouchFile(selectedFile);
            ServiceLocator.getTreeManager().exportTestReport(
                selectedFile,
                nodeInfo,
                AppContext.localization,
                AppSettings.currentTimetagId + "");
            DatabaseSetup.setStudioVisible(false);
            CUtils.openBrowser(selectedFile.toURI());
        }
        else // HTML or converted XSL.
        {
            // Build the report contents and store it to the report template.
            String additionalProperties = "";
            // Proceed...
            DatabaseSetup.setStudioVisible(true);
            // Substituted for #sort_clause# in the specification queries so that rows come ordered
            // by folder id and then by specification name.
            String sortClause = "ORDER BY folder_id, specification_name";
            StringBuffer sectionsByFolderBuffer;
            switch(domain)
            {
                // Root domain: loads the folders under the id substituted for #root_folder_id#,
                // every folder paired with its subfolders, and every specification with its
                // folder, then appendFolders writes the sections for all of them.
                case 1:
                {
                    // Get all folder data.
                    HashMap allFolders = ServiceLocator.getTreeManager().loadMap((short) 1001, "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst("#root_folder_id#", "4"));
                    HashMap allSubFolders = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
                    HashMap allSpecs = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, specification_id, specification_name FROM table_spec, table_folder WHERE table_spec.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", sortClause));
                    sectionsByFolderBuffer = new StringBuffer();
                    ServiceLocator.getSpecificationExportBuilder().appendFolders(sectionsByFolderBuffer, allFolders, allSubFolders, allSpecs, AppSettings.currentTimetagId + "");
                    output = sectionsByFolderBuffer.toString();
                    break;
                }
                // Folder domain: buildEnclosingFolders fills two buffers around folderId,
                // appendFolder writes that folder's sections, and the three are joined in the
                // order enclosing folders, sections, results.
                case 3:
                {
                    // Generate complete level-one folder tree.
                    StringBuffer specsFoldersBuffer = new StringBuffer();
                    StringBuffer specsResultsBuffer = new StringBuffer();
                    HashMap hashResults = ServiceLocator.getTreeManager().loadMap((short) 1001, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
                    HashMap hashFolderIds = ServiceLocator.getTreeManager().loadMap((short) 1000, "SELECT folder_id, folder_id_2 FROM table_folder");
                    ServiceLocator.getReader().buildEnclosingFolders(hashResults, hashFolderIds, specsFoldersBuffer, specsResultsBuffer, folderId, 4);

                    // Get all folder data.
                    HashMap allSubFolders = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
                    HashMap allSpecs = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, specification_id, specification_name FROM table_spec, table_folder WHERE table_spec.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", sortClause));
                    sectionsByFolderBuffer = new StringBuffer();
                    ServiceLocator.getSpecificationExportBuilder().appendFolder(sectionsByFolderBuffer, allSubFolders, allSpecs, folderId,AppSettings.currentTimetagId + "");

                    StringBuffer xmlBuffer = new StringBuffer();

                    xmlBuffer
                        .append(specsFoldersBuffer)
                        .append(sectionsByFolderBuffer.toString())
                        .append(specsResultsBuffer);

                    //build the xml tree
                    xml = xmlBuffer.toString();

                    output = xml;
                    break;
                }

                // Any other domain leaves output empty; the report is still generated from that
                // empty data.
                default:
                {
                    break;
                }
            }
            DatabaseSetup.setStudioVisible(false);

            // Commit the secondary properties.
            additionalProperties = "domain=\"" + domain + "\""
                                           + " bugTrackingType=\"" + (AppSettings.bugTrackingDatabaseTypes[0] + "") + "\""
                                           + " requirementTrackingType=\"" + (AppSettings.requirementDatabaseTypes[0] + "") + "\""
                                           + " graphInReportsEnabled=\"" +
                                              (AppSettings.pluginVersions.get("ZENRANO_ALM") != null) +
                                           "\""
                                           + " specificationInLifecycle=\"" +
                                              AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() +
                                           "\""
                                           + " includeAttachments=\"" + (includeAttachments.equals("1")) + "\""
                                           + " ignoreNotExecutableInProgressAndQuality=\"" +
                                              AppSettings.applicationConfigBackup.doesIgnoreNotExecutableInProgressAndQuality() +
                                           "\""
                                           + " codebase=\"" + AppSettings.serverUrl + "\""
                                           + " xstudioWebBaseUrl=\"" + AppSettings.serverUrlText + "\"";

            // The attribute string built above reads like domain="3" ...
            // includeAttachments="true", where the code treats an item value of "1" as ticked.
            // generateReport gets the data string, work folder, patterns and options, and its
            // non-null result is used as the base path of the written report.
            outputBase = ReportUtils.generateReport(
                (ListParser)parent,
                workDir, destinationFolder, excludeFolderPattern, resourceFilePattern,
                "specification", output,
                type, style, extension, filename, "", includeAttachments.equals("1"), additionalProperties);

            // A null result ends submit after a trace, so no file is opened, converted or stored.
            if(outputBase == null)
            {
                CTraceUtils.trace(
                    (short) 1, AppSettings.traceLevel, true,
                    "[panel rprt ch ]  ", "problem detected during transformation!");
                DatabaseSetup.setStudioVisible(false);
                return;
            }

            CTraceUtils.trace(
                (short) 3, AppSettings.traceLevel, true,
                "[panel rprt ch ]  ", "transformation finished");

            // Advanced report generation options.
            File selectedFile = new File(outputBase + "." + extension.toLowerCase());

            // Only HTML output can be converted; for example, with base path /out/spec and PDF
            // chosen, /out/spec.pdf is opened instead of /out/spec.html. Other extensions open the
            // generated file directly.
            if((extension.toLowerCase()).equals("html"))
            {
                if(outputFormat.toLowerCase().equals("docx"))
                {
                    // Without the ZENRANO_ALM plugin, the HTML file is opened instead and a notice
                    // is written to the trace.
                    if(AppContext.pluginVersions.get("ZENRANO_ALM") != null)
                    {
                        ReportUtils.convertToDocx(outputBase);
                        CUtils.openBrowser(new File(outputBase + ".docx").toURI());
                    }
                    else
                    {
                        CTraceUtils.trace(
                            (short) 1, AppSettings.traceLevel, true,
                            "[panel rprt ch ]  ", "--------------------------------------------------------------");
                        CTraceUtils.trace(
                            (short) 1, AppSettings.traceLevel, true,
                            "[panel rprt ch ]  ", "Conversion to DOCX format not authorized in COMMUNITY EDITION!");
                        CTraceUtils.trace(
                            (short) 1, AppSettings.traceLevel, true,
                            "[panel rprt ch ]  ", "--------------------------------------------------------------");
                        CUtils.openBrowser(selectedFile.toURI());
                    }
                }
                else
                if(outputFormat.toLowerCase().equals("pdf"))
                {
                    // PDF conversion needs both the plugin key and a non-null config file, unlike
                    // DOCX above which needs only the key; otherwise the HTML is opened after the
                    // notice.
                    if(AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.configFile != null)
                    {
                        ReportUtils.convertToPdf(outputBase);
                        CUtils.openBrowser(new File(outputBase + ".pdf").toURI());
                    }
                    else
                    {
                        CTraceUtils.trace(
                            (short) 1, AppSettings.traceLevel, true,
                            "[panel rprt ch ]  ", "-------------------------------------------------------------");
                        CTraceUtils.trace(
                            (short) 1, AppSettings.traceLevel, true,
                            "[panel rprt ch ]  ", "Conversion to PDF format not authorized in COMMUNITY EDITION!");
                        CTraceUtils.trace(
                            (short) 1, AppSettings.traceLevel, true,
                            "[panel rprt ch ]  ", "-------------------------------------------------------------");
                        CUtils.openBrowser(selectedFile.toURI());
                    }
                }
                else
                {
                    if(selectedFile != null)
                        CUtils.openBrowser(selectedFile.toURI());
                }
            }
            else
                CUtils.openBrowser(selectedFile.toURI());

            DatabaseSetup.setStudioVisible(false);

            // Convert report to PDF and store it in the documents repository.
            if(graphInReportsEnabled && storePdf.equals("1"))
            {
                CTraceUtils.trace(
                    (short) 3, AppSettings.traceLevel, true,
                    "[panel rprt ch ]  ", "Storing the report as PDF in the documents tree...");
                // The PDF is converted here unless the earlier PDF conversion already produced it.
                if(!outputFormat.toLowerCase().equals("pdf") || AppSettings.configFile == null)
                    ReportUtils.convertToPdf(outputBase);
                // The stored file is always the .pdf next to the report, whether it was converted
                // here or by the earlier PDF branch.
                selectedFile = new File(outputBase + ".pdf");
                CTraceUtils.trace(
                    (short) 3, AppSettings.traceLevel, true,
                    "[panel rprt ch ]  ", "File being stored: " + selectedFile);
                // The repository step receives this panel and the PDF file.
                PanelNavigator.showStoreAndFreezeReport(this, selectedFile);
            }
        }
    }

    /**
     * Returns the button panel associated with this component.
     */
    public ControlBar getButtonPanel()
    {
        return buttonPanel;
    }

    /*-----------------------------*
     *   report-specific methods.  *
     *-----------------------------*/
    /**
     * Returns the status of this panel (cancelled or not). If the panel has
     * been cancelled, no more action is required. If the panel has not been cancelled,
     * the generation of the report must be completed.
     */
    public boolean isDestinationCancelled()
    {
        return destinationCancelled;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
		// Only the type and format combos are registered, so events come from one of them. A type
		// whose text contains "(HTML)" enables style and format, enables the PDF box only when
		// graphInReportsEnabled is true, and enables attachments only while the format is HTML.
		// Any other type disables all four and unticks the PDF box.
		if(e.getSource() == typeCombo)
        {
            if((form.getItemValue(0)).indexOf("(HTML)") >= 0)
            {
                String formatXml = form.getItemValue(20);
                styleCombo.setEnabled(true);
                formatCombo.setEnabled(true);
                storePdfBox.setEnabled(graphInReportsEnabled);
                includeAttachmentsBox.setEnabled(
                    formatXml.equalsIgnoreCase("HTML"));
            }
            else
            {
                styleCombo.setEnabled(false);
                formatCombo.setEnabled(false);
                storePdfBox.setSelected(false);
                storePdfBox.setEnabled(false);
                includeAttachmentsBox.setEnabled(false);
            }
        }
        else
        if(e.getSource() == formatCombo)
        {
            // Changing the format affects only the attachments box: with DOCX or PDF it is
            // disabled, but its ticked state is kept because setEnabled leaves the selection as it
            // is.
            String formatXml = form.getItemValue(20);
            includeAttachmentsBox.setEnabled(
                formatXml.equalsIgnoreCase("HTML"));
        }
	}

}
