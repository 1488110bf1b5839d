/*
 * Shows a defect report chooser and, on submit, writes a report into a user-picked folder and
 * opens it. The constructor sets the report domain from the opening panel or the search source,
 * extracts templates into a temp folder and builds the form from generated XML. Item ids 0, 2, 4,
 * 9, 20 and 30 in that XML are reused for component lookups and value reads. submit either exports
 * an XLS spreadsheet or builds defect XML for the domain and transforms it through ReportUtils. It
 * then opens the result, optionally converted to DOCX or PDF, and may store a PDF copy.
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
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.w3c.dom.Node;

public class ReportGenerationPanel
        extends ResultsTabsPanel
        implements ActionListener {

    /**
     * Passed together with includePattern both to createTempFolder and to generateReport, so
     * resource extraction and report generation select files the same way.
     */
    String excludePattern = "^export|resources|css|images|xsl$";
    /**
     * \x2e is the regex hex escape for a literal dot, so the alternatives match names such as
     * lib.xslt, defect_list.xslt, logo.png or page.html.
     */
    String includePattern =
            "^(defect.*\\x2exslt)" +
            "|(lib\\x2exslt)" +
            "|(.*\\x2egif)" +
            "|(.*\\x2epng)" +
            "|(.*\\x2ejpg)" +
            "|(.*\\x2ecss)" +
            "|(.*\\x2ehtml)" +
            "|(.*\\x2exml)" +
            "|(.*\\x2edocx)" +
            "|(.*\\x2epdf)" +
            "|(.*\\x2ecsv)" +
                          "$";

    /**
     * Taken once at construction; its simple string form ends the default file name, so that name
     * reflects when the chooser opened, not when submit runs.
     */
    Calendar calendar = CCalendarUtils.getTimezonedInstance();

    protected ControlBar buttons;

    /**
     * Null when the panel is built from a search. In submit its tree node supplies nodeId and
     * nodeInfo, and it is cast to ListParser for generateReport; a null reference passes that
     * cast.
     */
    private ResultsTabsPanel parent;
    private final DefectSearchPanel source;
    private FormPanel form;
    /**
     * 1 for a root tree panel, 3 for a folder panel and 10 for a search source. Any other parent
     * leaves it 0, which reaches the default branch in submit and yields empty XML data.
     */
    private short domainType;
    /**
     * Temporary folder of transformation files and assets, created once per panel and read by the
     * choice lists and by generateReport.
     */
    private final File resourcesDir;

    private File destinationFolder;
    /**
     * Set only when submit gets no destination folder; exposed through isCancelled.
     */
    private boolean cancelled = false;

    private final JComboBox typeCombo;
    private final JComboBox styleCombo;
    private final JComboBox formatCombo;
    private final JCheckBox attachmentsCheck;
    private final JCheckBox pdfStoreCheck;

    boolean storePdfInRepository = false;

    public ReportGenerationPanel(ResultsTabsPanel parent) {

        this(parent, null);
    }

    public ReportGenerationPanel(DefectSearchPanel criteria) {

        this(null, criteria);
    }

    public ReportGenerationPanel(ResultsTabsPanel parent, DefectSearchPanel source) {

        this.parent = parent;
        this.source = source;

        // Computed before the form XML because the store checkbox's value and its readOnly
        // attribute are both derived from it. It is true only when grid display is on, the plugin
        // version entry is present and the permission is held.
        storePdfInRepository = AppContext.showGrid
                && AppContext.pluginVersions.get("ZENRANO_ALM") != null
                && AppContext.hasPermission(1012);

        // This block needs the content panel's tree to have a selected node whose user object is a
        // NodeInfo2; without one the reselection call throws before the user cache is reset.
        if (AppSettings.showIcons) {
            // disable per-tab loading temporarily
            AppSettings.showIcons = false;
            // reload the current tree
            ThreadSafeTreeUtils.invokeLaterSelectTreeNode(
                    AppContext.contentPanel.getTreePanel().getTreeFactory(),
                    ((NodeInfo2) AppContext.contentPanel.getTreePanel().getTreeFactory().getSelectedNode().getUserObject()).getUniqueId(),
                    true);
            // reset user cache
            AppContext.defectTreeChangedTypes = new HashMap();
            // restore per-tab loading according to the preferences
            AppContext.showIcons =
                    AppContext.applicationConfigBackup.getPreferredLoadingMethod()
                            .equals("Per tab (each tab is loaded when needed)");
            // use the toolbar's active panel as parent
            if (this.parent != null) {

                this.parent = AppContext.currentSession;
            }
        }


        // get report transformation files and assets
        resourcesDir = ReportUtils.createTempFolder(excludePattern, includePattern);

        // prefix and flTag stay empty unless the parent is a folder panel; a folder named Login
        // with id 12 gives prefix Login_ and tag [FL_12]_.
        String prefix = "";
        String flTag = "";
        // source is consulted only when parent is null; a parent that is neither a root nor a
        // folder panel leaves domainType at 0 even when source is set.
        if (parent != null) {

            if (parent instanceof RootNodeTabPanel) {

                domainType = 1;

            } else if (parent instanceof FolderDetailsPanel) {

                domainType = 3;
                prefix = ((FolderDetailsPanel) parent).getObjectName() + "_";
                flTag = "[FL_" + ((FolderDetailsPanel) parent).getObjectId() + "]_";
            }

        } else if (source != null) {

            domainType = 10;
        }

        // The default type must match one of the choices from getReportChoices, and submit parses
        // its parenthesised suffix. The file name default joins defect_, the prefix stripped of
        // non-ASCII characters, the folder tag and the calendar string, then makes the result
        // file-safe and attribute-escaped, for example defect_Login_[FL_12]_ followed by the
        // calendar text. Item 30 is read-only exactly when storePdfInRepository is false.
        String formXml =
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<form>" +

                "   <formItem type=\"string_choice\" id=\"0" +
                "\" name=\"" + AppContext.localization.getTerm("label.Defect_type") +
                "\" value=\"Complete_with_stats (HTML)\" readOnly=\"false\">" +
                ReportUtils.getReportChoices(
                    "defect", resourcesDir.getAbsolutePath(), source != null
                ) +
                "   </formItem>" +

                "   <formItem type=\"string_choice\" id=\"20" +
                "\" name=\"" + AppContext.localization.getTerm("label.Output_format") +
                "\" value=\"HTML\"" +
                "                       readOnly=\"false\">" +
                "      <choice value=\"HTML\"/>" +
                "      <choice value=\"DOCX\"/>" +
                "      <choice value=\"PDF\"/>" +
                "   </formItem>" +

                "   <formItem type=\"string_choice\" id=\"4" +
                "\" name=\"" + AppContext.localization.getTerm("label.Style") +
                "\" value=\"ZenraNo\"" +
                "                      readOnly=\"false\">" +
                ReportUtils.getStyleChoices(resourcesDir.getAbsolutePath()) +
                "   </formItem>" +

                "   <formItem type=\"boolean\"       id=\"9" +
                "\" name=\"" + AppContext.localization.getTerm("label.Include_attachments") +
                "\" value=\"true\"" +
                "                       readOnly=\"false\"/>" +

                "   <formItem type=\"string\"        id=\"2" +
                "\" name=\"" + AppContext.localization.getTerm("label.Defect_filename") +
                    "\" value=\"" + CTextUtils.escapeAttributeString(
                    CTextUtils.escapeFileName(
                        "defect_" +
                        CTextUtils.removeNonAsciiCharacters(prefix) + flTag +
                        CCalendarUtils.calendarToSimpleString(calendar))
                    ) +
                "\"            readOnly=\"false\" mandatory=\"true\"/>" +

                "   <formItem type=\"boolean\"       id=\"30" +
                "\" name=\"" + AppContext.localization.getTerm("label.Store_report_pdf_in_repository") +
                    "\" value=\"" + (storePdfInRepository ? "true" : "false") +
                "\"    readOnly=\"" + (storePdfInRepository ? "false" : "true") + "\"/>" +

                      "</form>";

        // construct gui

        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        HeaderBar headerBar = new HeaderBar(
                AppContext.localization.getTerm("label.Choose_a_report")
        );

        // The first argument is true when the plugin version entry is absent.
        InfoLabel infoLabel = new InfoLabel(
                AppContext.pluginVersions.get("ZENRANO_ALM") == null,
                AppSettings.localization.getTerm(
                    "ads.info.graph_in_reports", AppContext.buildCodeOne
                )
        );

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(headerBar.getLabel(), BorderLayout.NORTH);
        panel.add(infoLabel.getLabel(), BorderLayout.CENTER);

        buttons = new ControlBar(0L + 1L + 2L, this);

        // The form is built from the first child of the parsed XML, the form element that holds
        // every formItem.
        Node firstChild = CXmlDocumentFactory.createXMLDoc(formXml).getFirstChild();
        form = new FormPanel(null, null, firstChild);

        // retrieve gui components
        typeCombo      =
                (JComboBox) ((ComboBoxFormItem) form.getItem(0).getCore()).getComponent();
        styleCombo     =
                (JComboBox) ((ComboBoxFormItem) form.getItem(4).getCore()).getComponent();
        formatCombo    =
                (JComboBox) ((ComboBoxFormItem) form.getItem(20).getCore()).getComponent();
        attachmentsCheck = (JCheckBox)
                           ((BooleanItemCore) form.getItem(9).getCore()).getComponent();
        pdfStoreCheck = (JCheckBox)
                        ((BooleanItemCore) form.getItem(30).getCore()).getComponent();

        // add listeners
        typeCombo.addActionListener(this);
        // Both listeners are attached before the selection below, so that selection reaches
        // actionPerformed and sets the initial enabled state.
        formatCombo.addActionListener(this);

        // manually trigger combo box action
        typeCombo.setSelectedItem("Complete_with_stats (HTML)");

        core.add(panel, BorderLayout.NORTH);
        core.add(form.getRootPanel(), BorderLayout.CENTER);
        core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
    }

    @Override
    public void cancel() {

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[panel rprt ch ]  ", "canceling...");
        // Cancelling leaves the cancelled flag false; only a dismissed folder choice in submit
        // sets it.
        PanelNavigator.disposeDefectReportChooser();
    }

    @Override
    public void submit() {

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[panel rprt ch ]  ", "submitting...");

        // Disposal happens before the name check and the folder choice, so the early returns below
        // leave the chooser already disposed.
        PanelNavigator.disposeDefectReportChooser();

        // get form items values
        String reportType       = form.getItemValue(0);
        String styleValue       = form.getItemValue(4);
        String defectName       = form.getItemValue(2);
        String includeAttachments = form.getItemValue(9);
        String outputFormat     = form.getItemValue(20);
        String storePdf         = form.getItemValue(30);

        // extract encoded information
        String extension        = reportType.substring(
                reportType.indexOf("(") + 1, reportType.indexOf(")")
        );
        String typeLabel        = reportType.substring(0, reportType.indexOf("(") - 1);

        // set undefined values
        int nodeId = -1;
        NodeInfo2 nodeInfo = null;

        // if invoked from details panels
        if (parent != null) {

            nodeInfo = (NodeInfo2) parent.getTreeTableNode().getUserObject();
            nodeId = nodeInfo.getId();
        }

        // check defect name
        if (defectName.length() == 0) {
            CUtils.showErrorMessage(
                    core,
                    AppContext.localization.getTerm("error.title.Invalid_name"),
                    AppContext.localization.getTerm("error.content.Empty_name"),
                    AppContext.localization.getTerm("error.resolution.Set_valid_name"),
                    0);
            return;
        }

        // get destination folder
        destinationFolder = ReportUtils.chooseDestinationFolder(core.getParent(), true);
        // A null folder means the folder choice was dismissed: busy state is left, cancelled is
        // set, the form is dropped and nothing is generated.
        if (destinationFolder == null) {

            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                    "[panel rprt ch ]  ", "No destination folder. The user probably cancelled the destination folder selection!");
            DatabaseSetup.setStudioVisible(false);
            cancelled = true;
            form = null;

            return;
        }

        // init variables
        String xmlData = null;
        // Stays empty and is passed unchanged to generateReport.
        String baseUrl = "";

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[panel rprt ch ]  ", "> type         = " + typeLabel);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[panel rprt ch ]  ", "> extension    = " + extension);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[panel rprt ch ]  ", "> treeNodeData = " + nodeInfo);

        // XLS skips the XML and transformation pipeline: the tree manager writes the spreadsheet,
        // it is opened, and no DOCX, PDF or repository step follows.
        if (extension.equals("XLS")) {
            // data reporting

            // enter busy state
            DatabaseSetup.setStudioVisible(true);

            // create the spreadsheet file
            File securityFile = new File(destinationFolder.getAbsolutePath() + "/" + defectName + ".xls");
            // The path joins the folder, the name and .xls with a forward slash; the file is reset
            // through deleteAndTouchFile before the export is called.
            CFileUtils.deleteAndTouchFile(securityFile);

            // generate spreadsheet report
            ServiceLocator.getTreeManager().exportDefectReport(
                    securityFile,
                    nodeInfo,
                    AppSettings.localization,
                    AppContext.currentTimetagId + ""
            );

            // exit busy state
            DatabaseSetup.setStudioVisible(false);

            // show generated spreadsheet
            CUtils.openBrowser(securityFile.toURI());

        } else {
            // report generation

            xmlData = "";

            // enter busy state
            DatabaseSetup.setStudioVisible(true);

            // open connection to storage
            ServiceLocator.getBugTrackerXmlExporter().initializeIssues();

            // Fills the #sort_clause# placeholder of the table_def_int query, which then ends in
            // ORDER BY folder_id, defect_name.
            String sortClause = "ORDER BY folder_id, defect_name";

            // get complete set of defect data for a certain domain
            switch (domainType) {

                // A bugTrackingDatabaseTypes[0] value of 1 or 2 selects the query-based path that reads
                // table_def_int or table_def_generic. Any other value uses the bug tracker xml exporter's
                // own defect XML.
                case 1:
                    // complete defect tree

                    if (AppContext.bugTrackingDatabaseTypes[0] == 1
                            ||
                        AppContext.bugTrackingDatabaseTypes[0] == 2) {

                        // Loads the folders whose folder_id_2 equals 7, sorted by name;
                        // replaceFirst puts the literal into the query text before the call.
                        HashMap hmFolders = ServiceLocator.getTreeManager().loadMap(
                                (short) 1001,
                                "SELECT folder_id, folder_name FROM table_folder WHERE folder_id_2=#root_folder_id# ORDER BY folder_name".replaceFirst(
                                        "#root_folder_id#",
                                    "7"
                        ));

                        // Self-join pairing each folder with the folders whose folder_id_2 points
                        // at it; the LEFT JOIN keeps folders without children, with a null child
                        // id.
                        HashMap hmFoldersRef = ServiceLocator.getTreeManager().loadMap(
                                (short) 1003,
                                "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name"
                        );

                        // Pairs every defect with its folder id and name, read from table_def_int
                        // when the tracker type is 1 and from table_def_generic when it is 2.
                        HashMap hmDefects = ServiceLocator.getTreeManager().loadMap(
                                (short) 1003,
                                AppContext.bugTrackingDatabaseTypes[0] == 1 ?
                                    "SELECT table_folder.folder_id, table_folder.folder_name, defect_id FROM table_def_int, table_folder WHERE table_def_int.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", sortClause) :
                                    "SELECT table_folder.folder_id, table_folder.folder_name, defect_id FROM table_def_generic, table_folder WHERE table_def_generic.folder_id=table_folder.folder_id ORDER BY folder_id, defect_id".replaceFirst("#sort_clause#", sortClause)
                        );

                        StringBuffer sb = new StringBuffer();
                        // appendRootFolders combines the three maps and the current timetag into
                        // the XML held in sb.
                        ServiceLocator.getBugTrackerXmlExporter().appendRootFolders(
                                sb, hmFolders, hmFoldersRef, hmDefects, AppContext.currentTimetagId + ""
                        );

                        xmlData = sb.toString();

                    } else {

                        // Other tracker types take the folder XML straight from the exporter for
                        // the current timetag.
                        xmlData = ServiceLocator.getBugTrackerXmlExporter().buildFoldersXml(
                                0,
                            AppContext.currentTimetagId + ""
                        );
                    }

                    break;

                case 3:
                    // defects below the selected folder

                    if (AppContext.bugTrackingDatabaseTypes[0] == 1
                            ||
                            AppContext.bugTrackingDatabaseTypes[0] == 2) {

                        // buildEnclosingFolders fills these two buffers so the selected folder's
                        // defects can be wrapped: the final XML is header, then defects, then
                        // footer.
                        StringBuffer sbHeader = new StringBuffer();
                        StringBuffer sbFooter = new StringBuffer();

                        // Same self-join text as hmFoldersRef below, loaded with a different first
                        // argument for the enclosing-folder step.
                        HashMap hmFolderTree = ServiceLocator.getTreeManager().loadMap(
                                (short) 1001,
                                "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name"
                        );

                        // Pairs each folder id with its folder_id_2, the column the self-joins use
                        // to link a child to its parent.
                        HashMap hmFolderParents = ServiceLocator.getTreeManager().loadMap(
                                (short) 1000,
                                "SELECT folder_id, folder_id_2 FROM table_folder"
                        );

                        // build the enclosing folder structure
                        ServiceLocator.getReader().buildEnclosingFolders(
                                hmFolderTree, hmFolderParents, sbHeader, sbFooter, nodeId, (short) 7
                        );

                        HashMap hmFoldersRef = ServiceLocator.getTreeManager().loadMap(
                                (short) 1003,
                                "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name"
                        );

                        HashMap hmDefects = ServiceLocator.getTreeManager().loadMap(
                                (short) 1003,
                                AppContext.bugTrackingDatabaseTypes[0] == 1 ?
                                    "SELECT table_folder.folder_id, table_folder.folder_name, defect_id FROM table_def_int, table_folder WHERE table_def_int.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", sortClause) :
                                    "SELECT table_folder.folder_id, table_folder.folder_name, defect_id FROM table_def_generic, table_folder WHERE table_def_generic.folder_id=table_folder.folder_id ORDER BY folder_id, defect_id".replaceFirst("#sort_clause#", sortClause)
                        );

                        StringBuffer sbDefects = new StringBuffer();
                        // Writes the defect XML for folder nodeId into sbDefects from the
                        // child-folder and defect maps.
                        ServiceLocator.getBugTrackerXmlExporter().appendFolderRecursive(
                                sbDefects, hmFoldersRef, hmDefects, nodeId, "" + AppContext.currentTimetagId
                        );

                        StringBuffer sb = new StringBuffer();
                        sb.append(sbHeader).append(sbDefects.toString()).append(sbFooter);
                        xmlData = sb.toString();

                    } else {

                        // Other tracker types ask the exporter for the XML of entity nodeId at the
                        // current timetag.
                        xmlData = ServiceLocator.getBugTrackerXmlExporter().buildEntityXml(
                                0,
                            nodeId + "", AppContext.currentTimetagId + ""
                        );
                    }

                    break;

                case 10:
                    // criteria reporting

                    // get search result
                    Hashtable couples = source.getResultData();

                    // extract defect keys
                    StringBuffer sb = new StringBuffer();
                    // All search hits go into one folder element with id -1, the name Search
                    // filter and an empty description.
                    sb.append("      <folder id=\"-1\" name=\"Search filter\">\n");
                    sb.append("         <description><![CDATA[]]></description>\n");
                    // Each key must start with D_, which is cut off to give the defect id, so D_42
                    // becomes 42. Hashtable enumeration order is unspecified, so the order of
                    // defects in the report is not fixed.
                    for (Enumeration keys = couples.keys(); keys.hasMoreElements(); ) {

                        String currentKey = (String) keys.nextElement();
                        currentKey = currentKey.substring("D_".length());

                        sb.append(ServiceLocator.getBugTrackerXmlExporter().buildDefectXml(
                                0, currentKey, AppContext.currentTimetagId + ""
                        ));
                    }
                    sb.append("      </folder>\n");

                    xmlData = sb.toString();

                    break;

                // Domain 0 lands here and leaves xmlData as the empty string set above.
                default:
                    break;
            }

            // close storage connection
            ServiceLocator.getBugTrackerXmlExporter().resetInitialized();

            // exit busy state
            DatabaseSetup.setStudioVisible(false);

            // A null result means the transformation failed; otherwise it is a path without
            // extension, to which the code below appends .html, .docx or .pdf. The last argument
            // is a string of XML attributes, so a folder report on tracker type 1 starts with
            // domain="3" bugTrackingType="1".
            String outputBase = ReportUtils.generateReport(
                    (ListParser) parent,
                    resourcesDir,
                    destinationFolder,
                    excludePattern,
                    includePattern,
                    "defect",
                    xmlData,
                    typeLabel,
                    styleValue,
                    extension,
                    defectName,
                    baseUrl,
                    includeAttachments.equals("1"),
                    "domain=\"" + domainType + "\"" +
                    " bugTrackingType=\"" + AppContext.bugTrackingDatabaseTypes[0] + "\"" +
                    " requirementTrackingType=\"" + AppContext.requirementDatabaseTypes[0] + "\"" +
                    " graphInReportsEnabled=\"" + (AppContext.pluginVersions.get("ZENRANO_ALM") != null) + "\"" +
                    " specificationInLifecycle=\"" + AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled() + "\"" +
                    " includeAttachments=\"" + includeAttachments.equals("1") + "\"" +
                    " ignoreNotExecutableInProgressAndQuality=\"" + AppContext.applicationConfigBackup.doesIgnoreNotExecutableInProgressAndQuality() + "\"" +
                    " codebase=\"" + AppContext.serverUrl + "\"" +
                    " xstudioWebBaseUrl=\"" + AppContext.serverUrlText + "\"");

            // Failure leaves busy state and returns before any file is opened or any PDF is
            // stored.
            if (outputBase == null) {

                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                        "[panel rprt ch ]  ", "problem detected during transformation!");
                DatabaseSetup.setStudioVisible(false);
                return;
            }

            CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                    "[panel rprt ch ]  ", "transformation finished");

            // invoke preferred browser on report

            File securityFile = new File(outputBase + "." + extension.toLowerCase());
            // A DOCX or PDF choice is honoured only when the report extension is html. Without the
            // plugin entry (and, for PDF, without a config file), the HTML file is opened instead.
            if (extension.toLowerCase().equals("html")) {
                // if HTML format

                // check if DOCX format is requested
                if (outputFormat.toLowerCase().equals("docx")) {

                    // show docx version of the HTML report, if allowed by the edition
                    if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {

                        // Conversion is given the base path, and the .docx file opened next is
                        // expected beside the HTML output.
                        ReportUtils.convertToDocx(outputBase);

                        File myFile = new File(outputBase + ".docx");
                        CUtils.openBrowser(myFile.toURI());

                    } else {

                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                "[panel rprt ch ]  ", "--------------------------------------------------------------");
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                "[panel rprt ch ]  ", "Conversion to DOCX format not authorized in COMMUNITY EDITION!");
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                "[panel rprt ch ]  ", "--------------------------------------------------------------");

                        CUtils.openBrowser(securityFile.toURI());
                    }

                } else if (outputFormat.toLowerCase().equals("pdf")) {
                    // if PDF conversion requested

                    // show PDF version of the HTML report, if allowed
                    if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null
                            && AppContext.configFile != null) {

                        // As with DOCX, the PDF is produced from the base path and opened as
                        // outputBase.pdf.
                        ReportUtils.convertToPdf(outputBase);

                        File myFile = new File(outputBase + ".pdf");
                        CUtils.openBrowser(myFile.toURI());

                    } else {

                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                "[panel rprt ch ]  ", "-------------------------------------------------------------");
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                "[panel rprt ch ]  ", "Conversion to PDF format not authorized in COMMUNITY EDITION!");
                        CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                                "[panel rprt ch ]  ", "-------------------------------------------------------------");

                        CUtils.openBrowser(securityFile.toURI());
                    }

                } else if (securityFile != null) {

                    CUtils.openBrowser(securityFile.toURI());
                }

            } else {
                // other formats

                CUtils.openBrowser(securityFile.toURI());
            }

            // exit busy state
            DatabaseSetup.setStudioVisible(false);

            // The storage step converts to PDF when PDF output was not chosen. With PDF output and a
            // config file the conversion above already created outputBase.pdf. The value "1" is how the form
            // reports a checked box.
            if (storePdfInRepository
                    && storePdf.equals("1")) {

                // Storage needs both the permission-derived flag and a ticked box; actionPerformed
                // unticks and disables that box for types without (HTML).
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                        "[panel rprt ch ]  ", "Storing the report as PDF in the documents tree...");
                if (outputFormat.toLowerCase().equals("pdf") && AppContext.configFile != null) {

                    // nothing has to be done: reports is in PDF format

                } else {

                    ReportUtils.convertToPdf(outputBase);
                }

                // get PDF file
                File pdfFile = new File(outputBase + ".pdf");
                // The PDF is handed to the documents tree through PanelNavigator after the report
                // has already been opened.
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                        "[panel rprt ch ]  ", "File being stored: " + pdfFile);

                // store the PDF report in the documents tree
                PanelNavigator.showStoreAndFreezeReport(this, pdfFile);
            }

        }  // report generation
    }

    public ControlBar getButtons() {
        return buttons;
    }

    /**
     * True only after submit found no destination folder; false after a normal submit or a cancel.
     */
    public boolean isCancelled() {
        return cancelled;
    }


    @Override
    public void actionPerformed(ActionEvent e) {

        // reset gui items according to selected type
        if (e.getSource() == typeCombo) {

            // Types whose value contains (HTML) enable style and format. The store checkbox
            // follows storePdfInRepository, and attachments stay enabled only while the format is
            // HTML.
            if (form.getItemValue(0).indexOf("(HTML)") >= 0) {

                String format = form.getItemValue(20);

                styleCombo.setEnabled(true);
                formatCombo.setEnabled(true);
                pdfStoreCheck.setEnabled(storePdfInRepository);
                attachmentsCheck.setEnabled(format.equalsIgnoreCase("HTML"));

            } else {

                // Other types, such as an (XLS) one, disable every HTML-only option and also
                // untick the store checkbox, because no PDF is stored for them.
                styleCombo.setEnabled(false);
                formatCombo.setEnabled(false);
                pdfStoreCheck.setSelected(false);
                pdfStoreCheck.setEnabled(false);
                attachmentsCheck.setEnabled(false);
            }

        } else if (e.getSource() == formatCombo) {

            // A format change only touches the attachments checkbox; DOCX or PDF disables it but
            // keeps its ticked state, which submit still reads.
            String format = form.getItemValue(20);
            attachmentsCheck.setEnabled(format.equalsIgnoreCase("HTML"));
        }
    }
}
