/*
 * Builds a Swing panel where the user picks a report template, output format, style, attachment
 * option, file name and an optional repository PDF copy for the selected tree node, then generates
 * and opens the report. The constructor works out the report kind (3, 4 or 5) from the parent
 * panel's type, asking the user when a folder holds both session kinds. It then assembles an XML
 * form definition that FormPanel turns into widgets, which are looked up by item id.
 * actionPerformed keeps the widgets' enabled states consistent with the chosen template and
 * format. submit reads the values back by the same ids, fetches report XML from the campaign XML
 * builder, runs ReportUtils.generateReport on the temporary folder made at construction, converts
 * to DOCX or PDF where allowed, opens the result and may hand a PDF to the store-and-freeze flow.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * This panel is used to select a report type, a style and a target file name for a selected folder.
 *
 */
public class ReportChooserPanel extends ResultsTabsPanel implements ActionListener {
    /**
     * Regular expression given both to ReportUtils.createTempFolder and to generateReport, so the
     * temp folder and the report run use the same skip rule.
     */
    String skipPattern = "^export|resources|css|images|xsl$";
    /**
     * Regular expression for files carried along as attachments; like skipPattern, the same value
     * goes to createTempFolder and to generateReport.
     */
    String attachmentPattern = "^(report.*\\x2exslt)|(exploratorysession.*\\x2exslt)|(lib\\x2exslt)|(.*\\x2egif)|(.*\\x2epng)|(.*\\x2ejpg)|(.*\\x2ecss)|(.*\\x2ehtml)|(.*\\x2exml)|(.*\\x2edocx)|(.*\\x2epdf)|(.*\\x2ecsv)$";
    /**
     * Timezoned calendar captured at construction; its simple string form timestamps the default
     * report filename.
     */
    Calendar calendar;
    protected ControlBar buttonBar;
    private FormPanel formPanel;
    /**
     * Panel whose tree node supplies the object id in submit and which is passed to generateReport
     * as a ListParser; the constructor may replace it with the base panel.
     */
    private ResultsTabsPanel parentNode;
    // 3 = campaign folder, 4 = campaign session, 5 = exploratory session
    private short reportType = 3;
    /**
     * Temporary folder made once per panel; the template and style choices are listed from its
     * path and the report is generated from it.
     */
    private final File tempDir;
    /**
     * Folder picked in submit; it stays null when the user cancels that choice.
     */
    private File destination;
    /**
     * Both session counts are filled only when the parent is a folder panel and stay 0 otherwise.
     */
    int campaignSessionCount = 0;
    int exploratorySessionCount = 0;
    /**
     * Set only when the destination folder choice returns null; read through isCancelled.
     */
    private boolean cancelled = false;
    private JComboBox reportTypeCombo;
    private JComboBox styleCombo;
    private JComboBox formatCombo;
    private JCheckBox includeAttachmentsBox;

    private JCheckBox storePdfBox;
    /**
     * Computed once in the constructor, it gates the store checkbox in the form and in
     * actionPerformed, and the store step at the end of submit.
     */
    boolean storePdfEnabled = false;

    public ReportChooserPanel(ResultsTabsPanel i_parent) {
        super();
        calendar = CCalendarUtils.getTimezonedInstance();
        parentNode = i_parent;
        // Storing a PDF in the repository needs showGrid, the ZENRANO_ALM plugin and permission
        // 1012; this flag decides the initial value and read-only state of form item 30 and the
        // check at the end of submit.
        storePdfEnabled = AppSettings.showGrid && AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.hasPermission(1012);
        // While showIcons is on, the flag is switched off, the selected tree node is re-selected
        // through a later invocation, the changed-types map is reset, and the flag is recomputed
        // from the preferred loading method. parentNode then becomes the base panel, so submit
        // takes its id from that panel's node while the report kind below is still decided from
        // i_parent.
        if (AppSettings.showIcons) {
            // switch to per tab
            AppSettings.showIcons = false;
            // The cast assumes the selected tree node's user object is a NodeInfo2.
            NodeInfo2 thisNode = (NodeInfo2) AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNode().getUserObject();

            ThreadSafeTreeUtils.invokeLaterSelectTreeNode(AppSettings.contentPanel.getTreePanel().getTreeFactory(), thisNode.getUniqueId(), true);
            AppSettings.campaignTreeChangedTypes = new HashMap<>();
            AppSettings.showIcons = AppSettings.applicationConfigBackup.getPreferredLoadingMethod().equals("Per tab (each tab is loaded when needed)");
            parentNode = AppSettings.contentPanel.getBasePanel();
        }

        // Must run before the form is built, because the report and style choices are read from
        // this folder's path.
        tempDir = ReportUtils.createTempFolder(skipPattern, attachmentPattern);

        //determine type
        String prefix = "";
        // prefix and tag stay empty for the root panel and for any other parent type, leaving a
        // filename of "report_" plus the timestamp.
        String tag = "";
        if (!(i_parent instanceof RootNodeTabPanel)) {
            if (i_parent instanceof FolderDetailsPanel) {
                prefix = ((FolderDetailsPanel) i_parent).getObjectName() + "_";
                // Example: a folder panel named "Smoke" with id 12 gives prefix "Smoke_" and tag
                // "[FL_12]_".
                tag = "[FL_" + ((FolderDetailsPanel) i_parent).getObjectId() + "]_";
                // Looks up the folder's tree node by its kind-3 unique id to read the session
                // counts; refNode is cast and used with no null check.
                FilterableTreeNode refNode = (FilterableTreeNode) AppSettings.getCampaignNodeIndex().get(NodeInfo2.uniqueIdFor((short) 3, ((FolderDetailsPanel) i_parent).getObjectId()));
                CampaignNode tableNodeObject = (CampaignNode) refNode.getUserObject();
                // 1. campaign folder + campaign session -> a dialog asking if report will be made on campaign or exploratory sessions
                // 2. campaign folder only -> campaign report
                // 3. exploratory folder only -> exploratory report
                campaignSessionCount = tableNodeObject.getNbCampaignSessions();
                exploratorySessionCount = tableNodeObject.getNbExploratorySessions();
                CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
                        "[panel rprt ch ]  ",
                        "campaignsessions#=" + campaignSessionCount + "    exploratorysessions#=" + exploratorySessionCount);
                // The user is asked only when both counts are positive; when both are 0,
                // reportType keeps its default of 3.
                if ((campaignSessionCount > 0) && (exploratorySessionCount > 0)) {
                    CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
                            "[panel rprt ch ]  ",
                            "need to know if it's a campaign session or an exploratory session report");
                    String[] choices = {
                            AppSettings.localization.getTerm("element.Campaign_sessions"),
                            AppSettings.localization.getTerm("element.Exploratory_sessions")
                    };
                    String chosenSessionType = (String) JOptionPane.showInputDialog(
                            null,                                                                       //parent frame
                            AppSettings.localization.getTerm("label.Select_a_report_type"),            //message
                            AppSettings.localization.getTerm("window_title.Report_chooser"),      //title
                            JOptionPane.QUESTION_MESSAGE,                                               //messageType
                            null,                                                                       //icon
                            choices,                                                                    //selection values
                            choices[0]                                                                  //selected
                    );
                    // Closing the dialog returns from the constructor before the form, core panel
                    // or widgets are built, so core and formPanel stay unset.
                    if (chosenSessionType == null) {
                        return;
                    } else {
                        // The answer is compared with the localized campaign term again, so any
                        // other answer selects the exploratory kind 5.
                        if (chosenSessionType.equals(AppSettings.localization.getTerm("element.Campaign_sessions"))) {
                            reportType = 3;
                        } else {
                            reportType = 5;
                        }
                    }
                } else if (campaignSessionCount > 0) {
                    reportType = 3;
                } else if (exploratorySessionCount > 0) {
                    reportType = 5;
                }
            } else if (i_parent instanceof SessionResultsPanel) {
                prefix = ((SessionResultsPanel) i_parent).getSessionName() + "_";
                tag = "[CS_" + ((SessionResultsPanel) i_parent).getSessionId() + "]_";
                // Session results panels always give kind 4, with a tag built from the session id,
                // such as "[CS_7]_" for id 7.
                reportType = 4;
            }
        }

        //make dialog
        StringBuffer formBuffer = new StringBuffer();

        formBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        formBuffer.append("<form>");
        formBuffer.append("   <formItem type=\"string_choice\" id=\"0\" name=\"" + AppSettings.localization.getTerm("label.Report_type") + "\" value=\"Complete_with_stats (HTML)\" readOnly=\"false\">");
        // Kind 5 lists exploratory templates from the temp folder, and kinds 4, 3 and 1 list the
        // general report templates. Any other value leaves the choice list empty.
        if (reportType == 5) {
            formBuffer.append(ReportUtils.getReportChoices("exploratorysession", tempDir.getAbsolutePath()));
        } else if (reportType == 4 || reportType == 3 || reportType == 1) {
            formBuffer.append(ReportUtils.getReportChoices("report", tempDir.getAbsolutePath()));
        }
        formBuffer.append("   </formItem>");
        // The format values HTML, DOCX and PDF are compared case-insensitively in submit and
        // actionPerformed.
        formBuffer.append("   <formItem type=\"string_choice\" id=\"20\" name=\"" + AppSettings.localization.getTerm("label.Output_format") + "\" value=\"HTML\"                       readOnly=\"false\">");
        formBuffer.append("      <choice value=\"HTML\"/>");
        formBuffer.append("      <choice value=\"DOCX\"/>");
        formBuffer.append("      <choice value=\"PDF\"/>");
        formBuffer.append("   </formItem>");
        formBuffer.append("   <formItem type=\"string_choice\" id=\"4\" name=\"" + AppSettings.localization.getTerm("label.Style") + "\" value=\"ZenraNo\"                      readOnly=\"false\">");
        formBuffer.append(ReportUtils.getStyleChoices(tempDir.getAbsolutePath()));
        formBuffer.append("   </formItem>");
        formBuffer.append("   <formItem type=\"boolean\"       id=\"9\" name=\"" + AppSettings.localization.getTerm("label.Include_attachments") + "\" value=\"true\"                       readOnly=\"false\"/>");
        formBuffer.append("   <formItem type=\"string\"        id=\"2\" name=\"" + AppSettings.localization.getTerm("label.Report_filename") + "\" value=\"");
        // Traced: prefix "Smoke_" and tag "[FL_12]_" give "report_Smoke_[FL_12]_" followed by the
        // calendar string. Non-ASCII characters are removed from the prefix only; the whole name
        // is then made file-safe and escaped for the XML attribute.
        formBuffer.append(CTextUtils.escapeAttributeString(CTextUtils.escapeFileName("report_" + CTextUtils.removeNonAsciiCharacters(prefix) + tag + CCalendarUtils.calendarToSimpleString(calendar))) + "\"               readOnly=\"false\" mandatory=\"true\"/>");
        // When storing is enabled the box is pre-checked and editable; otherwise it is read-only.
        formBuffer.append("   <formItem type=\"boolean\"       id=\"30\" name=\"" + AppSettings.localization.getTerm("label.Store_report_pdf_in_repository") + "\" value=\"" + (storePdfEnabled ? "true" : "false") + "\"    readOnly=\"" + (storePdfEnabled ? "false" : "true") + "\"/>");
        formBuffer.append("</form>");

        String formDef = formBuffer.toString();
        // panel creation.
        core = new JPanel();
        core.setLayout(new java.awt.BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        HeaderBar header = new HeaderBar(AppSettings.localization.getTerm("label.Choose_a_report"));

        // The first argument is true when the plugin entry is absent from pluginVersions.
        InfoLabel info = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null, AppSettings.localization.getTerm("ads.info.graph_in_reports", AppSettings.buildCodeOne));

        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.add(header.getLabel(), BorderLayout.NORTH);
        headerPanel.add(info.getLabel(), BorderLayout.CENTER);

        // Button panel creation.
        buttonBar = new ControlBar(0L + 1L + 2L, this);

        // The XML text is parsed into a DOM, and its first child, the form element, drives
        // FormPanel.
        Node form = CXmlDocumentFactory.createXMLDoc(formDef).getFirstChild();

        formPanel = new FormPanel(null, null, form);
        // Widgets are fetched by the ids used in the XML above; an id changed there must also
        // change here, in submit and in actionPerformed.
        reportTypeCombo = (JComboBox) ((ComboBoxFormItem) formPanel.getItem(0).getCore()).getComponent();
        styleCombo = (JComboBox) ((ComboBoxFormItem) formPanel.getItem(4).getCore()).getComponent();
        formatCombo = (JComboBox) ((ComboBoxFormItem) formPanel.getItem(20).getCore()).getComponent();
        includeAttachmentsBox = (JCheckBox) ((BooleanItemCore) formPanel.getItem(9).getCore()).getComponent();

        storePdfBox = (JCheckBox) ((BooleanItemCore) formPanel.getItem(30).getCore()).getComponent();

        // Listeners are attached before the selection below because setSelectedItem fires an
        // action event, which runs actionPerformed once and sets the initial enabled states.
        reportTypeCombo.addActionListener(this);
        formatCombo.addActionListener(this);

        reportTypeCombo.setSelectedItem("Complete_with_stats (HTML)");

        // Core panel creation.
        core.add(headerPanel, BorderLayout.NORTH);
        core.add(formPanel.getRootPanel(), BorderLayout.CENTER);
        core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);

    }

    /**
     * The Cancel button was pressed.
     */
    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[panel rprt ch ]  ",
                "canceling...");
        // Only closes the dialog; tempDir and the form are left untouched.
        DialogManager.disposeReportChooser();
    } // End of method cancel.

    /**
     * The OK button was pressed.
     */
    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[panel rprt ch ]  ",
                "submitting...");
        // The dialog is closed first; formPanel is still referenced, so its values can be read
        // afterwards.
        DialogManager.disposeReportChooser();
        String reportTypeAndFormat = formPanel.getItemValue(0);
        String styleName = formPanel.getItemValue(4);
        String filename = formPanel.getItemValue(2);
        String includeAttachmentsResult = formPanel.getItemValue(9);
        String outputFormat = formPanel.getItemValue(20);
        String storePdf = formPanel.getItemValue(30);
        // Both substrings expect a label with a parenthesised type preceded by a space. For
        // example, "Complete_with_stats (HTML)" gives outputType "HTML" and title
        // "Complete_with_stats". A label without parentheses throws
        // StringIndexOutOfBoundsException.
        String outputType = reportTypeAndFormat.substring(reportTypeAndFormat.indexOf("(") + 1, reportTypeAndFormat.indexOf(")"));
        String title = reportTypeAndFormat.substring(0, reportTypeAndFormat.indexOf("(") - 1);

        // The id comes from parentNode's tree node, not necessarily from the panel the constructor
        // inspected.
        int id = ((NodeInfo2) parentNode.getTreeTableNode().getUserObject()).getId();

        // The dialog is already closed, so an empty name ends the submission once the error
        // message is shown.
        if (filename.length() == 0) {
            CUtils.showErrorMessage(core, AppContext.localization.getTerm("error.title.Invalid_name"), AppContext.localization.getTerm("error.content.Empty_name"), AppContext.localization.getTerm("error.resolution.Set_valid_name"), 0);
            return;
        }

        //exportLocal
        destination = ReportUtils.chooseDestinationFolder(core.getParent(), true);
        // A null destination marks the panel as cancelled and drops formPanel, which callers can
        // detect through isCancelled.
        if (destination == null) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true,
                    "[panel rprt ch ]  ",
                    "No destination folder. The user probably cancelled the destination folder selection!");
            DatabaseSetup.setStudioVisible(false);

            cancelled = true;
            formPanel = null;
            return;
        }

        String xmlData = "";
        String docType = "";
        // Studio visibility is on only while the report XML is fetched and is switched off right
        // after.
        DatabaseSetup.setStudioVisible(true);
        // Each kind selects its builder query and document type, using the current global timetag.
        // An unlisted kind leaves xmlData and docType empty and still goes on to generation.
        switch (reportType) {
            case 4:
                xmlData = ServiceLocator.getCampaignXmlBuilder().reportData("" + id, "" + AppSettings.currentTimetagId);
                docType = "report";
                break;
            case 3:
                xmlData = ServiceLocator.getCampaignXmlBuilder().campaignReportData("" + id, "" + AppSettings.currentTimetagId);
                docType = "report";
                break;
            case 5:
                xmlData = ServiceLocator.getCampaignXmlBuilder().exploratoryReportData("" + id, "" + AppSettings.currentTimetagId);
                docType = "exploratorysession";
                break;
            default:
                break;
        }
        DatabaseSetup.setStudioVisible(false);

        File docxFile = null;

        // Attribute text for the report header. includeAttachments is true only when the checkbox
        // value reads "1", and graphInReportsEnabled mirrors the same plugin check as the info
        // label.
        String reportHead = "domain=\"" + reportType
                + "\" bugTrackingType=\"" + AppContext.bugTrackingDatabaseTypes[0]
                + "\" requirementTrackingType=\"" + AppContext.requirementDatabaseTypes[0]
                + "\" graphInReportsEnabled=\"" + (AppSettings.pluginVersions.get("ZENRANO_ALM") != null)
                + "\" specificationInLifecycle=\"" + AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()
                + "\" includeAttachments=\"" + includeAttachmentsResult.equals("1")
                + "\" ignoreNotExecutableInProgressAndQuality=\"" + AppContext.applicationConfigBackup.doesIgnoreNotExecutableInProgressAndQuality()
                + "\" codebase=\"" + AppContext.serverUrl
                + "\" xstudioWebBaseUrl=\"" + AppSettings.serverUrlText + "\"";

        // Returns the output path without an extension, or null when the transformation failed.
        String result = ReportUtils.generateReport((ListParser) parentNode, tempDir, destination, skipPattern, attachmentPattern, docType, xmlData, title, styleName, outputType, filename, "", includeAttachmentsResult.equals("1"), reportHead);

        if (result == null) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true,
                    "[panel rprt ch ]  ",
                    "problem detected during transformation!");
            DatabaseSetup.setStudioVisible(false);
            return;
        }
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[panel rprt ch ]  ",
                "transformation finished");
        // Example: a result of "out/report_x" with outputType "HTML" gives "out/report_x.html".
        File finalTarget = new File(result + "." + outputType.toLowerCase());
        // DOCX and PDF conversion apply only to HTML output; without the ZENRANO_ALM plugin the HTML
        // file is opened instead.
        if (outputType.toLowerCase().equals("html")) {
            // Conversion writes the result path plus ".docx", which is then opened; without the
            // plugin entry, only the HTML file is opened.
            if (outputFormat.toLowerCase().equals("docx")) {
                if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
                    ReportUtils.convertToDocx(result);
                    CUtils.openBrowser(new File(result + ".docx").toURI());
                } else { //COMMUNITY EDITION -> disable DOCX report
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                            "[panel rprt ch ]  ",
                            "--------------------------------------------------------------");
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                            "[panel rprt ch ]  ",
                            "Conversion to DOCX format not authorized in COMMUNITY EDITION!");
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                            "[panel rprt ch ]  ",
                            "--------------------------------------------------------------");
                    CUtils.openBrowser(finalTarget.toURI());
                }
            } else if (outputFormat.toLowerCase().equals("pdf")) {
                // PDF conversion also requires configFile to be set; otherwise the HTML file is
                // opened.
                if (AppSettings.pluginVersions.get("ZENRANO_ALM") != null && AppSettings.configFile != null) {
                    ReportUtils.convertToPdf(result);
                    CUtils.openBrowser(new File(result + ".pdf").toURI());
                } else { //COMMUNITY EDITION -> disable PDF report
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                            "[panel rprt ch ]  ",
                            "-------------------------------------------------------------");
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                            "[panel rprt ch ]  ",
                            "Conversion to PDF format not authorized in COMMUNITY EDITION!");
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true,
                            "[panel rprt ch ]  ",
                            "-------------------------------------------------------------");
                    CUtils.openBrowser(finalTarget.toURI());
                }
            } else if (finalTarget != null) {
                CUtils.openBrowser(finalTarget.toURI());
            }
        } else {
            // Templates whose type is not HTML are opened directly, whatever output format was
            // selected.
            CUtils.openBrowser(finalTarget.toURI());
        }

        DatabaseSetup.setStudioVisible(false);
        // The repository copy is always PDF; it is converted here unless PDF was already chosen
        // and converted above, which happens even without the plugin check used above.
        if (storePdfEnabled && storePdf.equals("1")) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                    "[panel rprt ch ]  ",
                    "Storing the report as PDF in the documents tree...");
            // Conversion is skipped only when PDF was chosen and configFile is set. Example: with
            // DOCX chosen, the HTML result is converted to PDF here in addition to the DOCX made
            // above.
            if (!outputFormat.toLowerCase().equals("pdf") || AppSettings.configFile == null) {
                ReportUtils.convertToPdf(result);
            }
            File pdfFile = new File(result + ".pdf");
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                    "[panel rprt ch ]  ",
                    "File being stored: " + pdfFile);
            // This panel and the PDF file are handed to the store-and-freeze flow.
            PanelNavigator.showStoreAndFreezeReport(this, pdfFile);
        }
    } // End of method submit.

    /**
     * Get the buttonBar property.
     *
     * @return buttonBar property.
     */
    public ControlBar getButtonBar() {
        return buttonBar;
    }

    public boolean isCancelled() {
        // True only after the destination folder choice was cancelled in submit.
        return cancelled;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == reportTypeCombo) {
            String reportTypeAndFormat = formPanel.getItemValue(0);
            // Templates whose label contains "(HTML)" enable style and format. The store box
            // follows storePdfEnabled, so it never becomes editable when storing is not allowed.
            if (reportTypeAndFormat.indexOf("(HTML)") >= 0) {
                String outputFormat = formPanel.getItemValue(20);
                styleCombo.setEnabled(true);
                formatCombo.setEnabled(true);
                storePdfBox.setEnabled(storePdfEnabled);
                includeAttachmentsBox.setEnabled(outputFormat.equalsIgnoreCase("HTML"));
            } else {
                // Other templates disable style, format and attachments, and also uncheck the
                // store box, so submit cannot store a PDF for them.
                styleCombo.setEnabled(false);
                formatCombo.setEnabled(false);
                storePdfBox.setSelected(false);
                storePdfBox.setEnabled(false);
                includeAttachmentsBox.setEnabled(false);
            }
        } else if (e.getSource() == formatCombo) {
            // A format change updates only the attachments box, which stays editable for HTML
            // output alone.
            String outputFormat = formPanel.getItemValue(20);
            includeAttachmentsBox.setEnabled(outputFormat.equalsIgnoreCase("HTML"));
        }
    }
} // End of class
