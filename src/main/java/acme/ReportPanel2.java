/*
 * Builds a Swing form for picking a test plan report, then generates that report for the tree node
 * of a results panel. The constructor builds the form from an XML string. The item ids in it (0,
 * 2, 4, 9, 20 and 30) are used both to fetch the combo boxes and check boxes and, in submit, to
 * read the values. actionPerformed enables or disables those controls as the type and format
 * change. submit reads the form, asks for a destination folder and fills shared link maps and
 * property lists. It then either exports an XLS file directly or builds XML for the panel's
 * domain, transforms it and opens the result, optionally converting and storing a PDF.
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
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * UI panel for choosing a generated report
 */
public class ReportPanel2 extends ResultsTabsPanel implements ActionListener {

    /**
     * Regex patterns passed both to ReportUtils.createTempFolder and to
     * ReportUtils.generateReport, so the temp work folder and the report generation get the same
     * rules; changing a field affects both calls.
     */
    String excludePattern = "^export|resources|css|images|xsl$";
    String includePattern = "^(testplan.*\\x2exslt)|(lib\\x2exslt)|" +
            "(.*\\x2egif)|(.*\\x2epng)|(.*\\x2ejpg)|(.*\\x2ecss)|(.*\\x2ehtml)|" +
            "(.*\\x2exml)|(.*\\x2edocx)|(.*\\x2epdf)|(.*\\x2ecsv)$";

    /**
     * Timezoned calendar captured when the panel is created; its simple string form ends the
     * default file name.
     */
    Calendar calendar = CCalendarUtils.getTimezonedInstance();
    protected ControlBar buttonPanel;
    private FormPanel form;
    /**
     * Panel whose tree node the report covers; submit reads its tree table node and casts it to
     * ListParser, so whatever is stored here must be of that type.
     */
    private ResultsTabsPanel sourceNode;
    /**
     * Set once from the constructor's panel type: 1 root, 2 category, 3 folder, 4 campaign
     * results; it stays 0 for any other panel, which sends submit's switch to its default case and
     * leaves the XML source empty.
     */
    private short domain;
    private final File workDir;
    private File destinationFolder;
    /**
     * Set only when submit gets no destination folder; read through isCancelled.
     */
    private boolean cancelled = false;

    private final JComboBox typeChoice, styleChoice, formatChoice;
    private final JCheckBox attachmentsCheckBox;
    private final JCheckBox pdfStoreCheckBox;
    /**
     * Gates the store-as-PDF check box's default value and editability, its enabling in
     * actionPerformed, and the PDF storage step at the end of submit.
     */
    boolean graphInReports = false;

    public ReportPanel2(ResultsTabsPanel panel) {
        sourceNode = panel;
        // Requires all three: showGrid on, the plugin key present in pluginVersions, and
        // permission 1012.
        graphInReports = AppContext.showGrid && AppContext.pluginVersions.get("ZENRANO_ALM") != null && AppContext.hasPermission(1012);

        // When showIcons is set, the flag is cleared first and the node selected in the campaign
        // or test tree is reselected. That tree's changed-types map is replaced by an empty one,
        // and showIcons is then recomputed from the preferred loading method. sourceNode is
        // switched to the content panel's campaign or test panel, so submit later reads its node
        // from there rather than from the panel passed in.
        if (AppContext.showIcons) {
            AppContext.showIcons = false;
            if (panel instanceof CampaignResultsPanel) {
                ThreadSafeTreeUtils.invokeLaterSelectTreeNode(AppSettings.contentPanel.getCampaignTree().getTreeFactory(),
                        ((NodeInfo2) AppSettings.contentPanel.getCampaignTreePanel().getSelectedNode().getUserObject()).getUniqueId(), true);
                AppContext.campaignTreeChangedTypes = new HashMap();
                AppContext.showIcons = AppContext.applicationConfigBackup.getPreferredLoadingMethod().equals("Per tab (each tab is loaded when needed)");
                sourceNode = AppContext.contentPanel.campaignPanel;
            } else {
                ThreadSafeTreeUtils.invokeLaterSelectTreeNode(AppSettings.contentPanel.getTestTree().getTreeFactory(),
                        ((NodeInfo2) AppSettings.contentPanel.getTestTreePanel().getSelectedNode().getUserObject()).getUniqueId(), true);
                AppContext.testTreeChangedTypes = new HashMap();
                AppContext.showIcons = AppContext.applicationConfigBackup.getPreferredLoadingMethod().equals("Per tab (each tab is loaded when needed)");
                sourceNode = AppContext.contentPanel.testPanel;
            }
        }

        // Created before the form XML because the report and style choices are listed from this
        // folder's absolute path.
        workDir = ReportUtils.createTempFolder(excludePattern, includePattern);

        // Both stay empty for a root panel or any panel not matched below, so the default file
        // name is just "testplan_" followed by the date string.
        String datePart = "";
        String tag = "";

        // the name and the domain are taken from the panel passed in, not from the reselected one
        if (!(panel instanceof RootNodeTabPanel)) {
            // Example: a category panel with key "Smoke" and id 12 gives datePart "Smoke_" and tag
            // "[CT_12]_", so the default name becomes "testplan_Smoke_[CT_12]_" plus the calendar
            // string.
            if (panel instanceof CategoryPanel) {
                datePart = ((CategoryPanel) panel).getCategoryKey() + "_";
                tag = "[CT_" + ((CategoryPanel) panel).getCategoryId() + "]_";

            } else if (panel instanceof FolderDetailsPanel) {
                datePart = ((FolderDetailsPanel) panel).getObjectName() + "_";
                tag = "[FL_" + ((FolderDetailsPanel) panel).getObjectId() + "]_";

            } else if (panel instanceof CampaignResultsPanel) {
                datePart = ((CampaignResultsPanel) panel).getCampaignName() + "_";
                tag = "[C_" + ((CampaignResultsPanel) panel).getCampaignId() + "]_";
            }
        }

        // Each formItem id is the key that getItem and getItemValue use, so the ids here, the
        // casts after parsing and the reads in submit must stay in step. The default file name has
        // non-ASCII characters removed from the name part only, is then escaped as a file name and
        // finally as an XML attribute. The store-as-PDF item is checked and editable only when
        // graphInReports holds.
        String formXml =
                "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                        "<form>" +
                        "   <formItem type=\"string_choice\" id=\"0\" name=\"" + AppContext.localization.getTerm("label.Testplan_type") + "\"" +
                        " value=\"Complete_with_stats (HTML)\" readOnly=\"false\">" +
                        ReportUtils.getReportChoices("testplan", workDir.getAbsolutePath()) +
                        "   </formItem>" +
                        "   <formItem type=\"string_choice\" id=\"20\" name=\"" + AppContext.localization.getTerm("label.Output_format") + "\" value=\"HTML\"" +
                        "                       readOnly=\"false\">" +
                        "      <choice value=\"HTML\"/>" +
                        "      <choice value=\"DOCX\"/>" +
                        "      <choice value=\"PDF\"/>" +
                        "   </formItem>" +

                        "   <formItem type=\"string_choice\" id=\"4\" name=\"" + AppContext.localization.getTerm("label.Style") + "\" value=\"ZenraNo\"" +
                        "                      readOnly=\"false\">" +
                        ReportUtils.getStyleChoices(workDir.getAbsolutePath()) +
                        "   </formItem>" +
                        "   <formItem type=\"boolean\"       id=\"9\" name=\"" + AppContext.localization.getTerm("label.Include_attachments") + "\" value=\"true\"" +
                        "                       readOnly=\"false\"/>" +
                        "   <formItem type=\"string\"        id=\"2\" name=\"" + AppContext.localization.getTerm("label.Testplan_filename") + "\" value=\"" +
                        CTextUtils.escapeAttributeString(CTextUtils.escapeFileName(("testplan_" + CTextUtils.removeNonAsciiCharacters(datePart) + tag + CCalendarUtils.calendarToSimpleString(calendar)))) + "\"" +
                        "       readOnly=\"false\" mandatory=\"true\"/>" +
                        "   <formItem type=\"boolean\"       id=\"30\" name=\"" + AppContext.localization.getTerm("label.Store_report_pdf_in_repository") + "\"" + " value=\"" + (graphInReports ? "true" : "false") + "\"" +
                        "    readOnly=\"" + (graphInReports ? "false" : "true") + "\"/>" +
                        "</form>";


        //domain defines what nodes we will get info for and which template applies
        if (panel instanceof RootNodeTabPanel) {
            domain = 1;
        } else if (panel instanceof CategoryPanel) {
            domain = 2;
        } else if (panel instanceof FolderDetailsPanel) {
            domain = 3;
        } else if (panel instanceof CampaignResultsPanel) {
            domain = 4;
        }

        //init the form
        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        HeaderBar infoSection = new HeaderBar(AppSettings.localization.getTerm("label.Choose_a_report"));
        InfoLabel infoLabel = new InfoLabel(AppContext.pluginVersions.get("ZENRANO_ALM") == null, AppContext.localization.getTerm("ads.info.graph_in_reports", AppContext.buildCodeOne));

        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(infoSection.getLabel(), BorderLayout.NORTH);
        northPanel.add(infoLabel.getLabel(), BorderLayout.CENTER);

        buttonPanel = new ControlBar(0L + 1L + 2L, this);

        // Only the document's first child, the form element, is handed to FormPanel.
        Node root = CXmlDocumentFactory.createXMLDoc(formXml).getFirstChild();
        form = new FormPanel(null, null, root);
        // Each cast assumes the item with that id was built as a combo box or check box form item,
        // matching the types declared in formXml; a changed type there breaks these casts.
        typeChoice = (JComboBox) ((ComboBoxFormItem) form.getItem(0).getCore()).getComponent();
        styleChoice = (JComboBox) ((ComboBoxFormItem) form.getItem(4).getCore()).getComponent();
        formatChoice = (JComboBox) ((ComboBoxFormItem) form.getItem(20).getCore()).getComponent();
        attachmentsCheckBox = (JCheckBox) ((CheckBoxFormItem) form.getItem(9).getCore()).getComponent();
        pdfStoreCheckBox = (JCheckBox) ((CheckBoxFormItem) form.getItem(30).getCore()).getComponent();
        // Listeners are added before setSelectedItem because JComboBox fires an action event from
        // setSelectedItem; that call runs actionPerformed once and sets the initial enabled states
        // of the other controls.
        typeChoice.addActionListener(this);
        formatChoice.addActionListener(this);
        typeChoice.setSelectedItem("Complete_with_stats (HTML)");

        //assemble
        core.add(northPanel, BorderLayout.NORTH);
        core.add(form.getRootPanel(), BorderLayout.CENTER);
        core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * Only closes the chooser; cancelled stays false, since that flag is set only in submit.
     */
    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel rprt ch ]  ", "canceling...");
        PanelNavigator.disposeTestplanChooser();
    }


    /**
     * The chooser is disposed before anything is validated, so each early return below leaves it
     * closed.
     */
    @Override
    public void submit() {

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel rprt ch ]  ", "submitting...");
        PanelNavigator.disposeTestplanChooser();

        String type = form.getItemValue(0);
        String style = form.getItemValue(4);
        String name = form.getItemValue(2);
        String attachments = form.getItemValue(9);
        String format = form.getItemValue(20);
        String storePDFInRepository = form.getItemValue(30);
        // Every type choice must carry its extension in parentheses after a space:
        // "Complete_with_stats (HTML)" gives extension "HTML" and typeCsv "Complete_with_stats",
        // because typeCsv stops one character before the "(". A choice without "(" makes these
        // substring calls throw.
        String extension = type.substring(type.indexOf("(") + 1, type.indexOf(")"));
        String typeCsv = type.substring(0, type.indexOf("(") - 1);

        // Read from sourceNode, which may be the content panel swapped in by the constructor
        // rather than the panel passed in.
        NodeInfo2 treeNodeData = ((NodeInfo2) sourceNode.getTreeTableNode().getUserObject());
        int object_id = treeNodeData.getId();
        String objectName = treeNodeData.getName();

        // Only a zero-length name is rejected here; a name made of spaces passes.
        if (name.length() == 0) {
            CUtils.showErrorMessage(core,
                    AppContext.localization.getTerm("error.title.Invalid_name"),
                    AppContext.localization.getTerm("error.content.Empty_name"),
                    AppContext.localization.getTerm("error.resolution.Set_valid_name"),
                    0);
            return;
        }

        // A null folder ends submit with cancelled set and the form dropped, before any data is
        // loaded.
        destinationFolder = ReportUtils.chooseDestinationFolder(core.getParent(), true);
        if (destinationFolder == null) {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel rprt ch ]  ", "No destination folder. The user probably cancelled the destination folder selection!");
            DatabaseSetup.setStudioVisible(false);
            cancelled = true;
            form = null;
            return;
        }

        // Both link maps are rebuilt from scratch on each submit. sessionAttributes maps each
        // destination id to the set of its source ids, and globalProperties does the reverse. For
        // links 1→7 and 2→7 they become {7: {1, 2}} and {1: {7}, 2: {7}}; the sets absorb
        // duplicate links.
        Document dRoot = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getLinksXml());
        AppContext.sessionAttributes = new HashMap();
        AppContext.globalProperties = new HashMap();
        NodeList objects = CXmlDocumentFactory.getNodeObjListFromXPath(dRoot, "//object");
        for (int i = 0; i < objects.getLength(); i++) {
            TestLinkData link = XmlNodeDecoder.parseNodeLink(objects.item(i));
            int source_id = link.getSourceId();
            int target_id = link.getDestinationId();
            if (AppContext.sessionAttributes.get(target_id) != null) {
                ((HashSet) AppContext.sessionAttributes.get(target_id)).add(source_id);
            } else {
                HashSet p = new HashSet();
                p.add(source_id);
                AppContext.sessionAttributes.put(target_id, p);
            }

            if (AppContext.globalProperties.get(source_id) != null) {
                ((HashSet) AppContext.globalProperties.get(source_id)).add(target_id);
            } else {
                HashSet p = new HashSet();
                p.add(target_id);
                AppContext.globalProperties.put(source_id, p);
            }
        }
        // Property lists are loaded into the test plan report builder before any XML builder runs.
        ServiceLocator.getTestPlanReportBuilder().propertiesType8 = ServiceLocator.getReader().getPropertiesByType("8");
        ServiceLocator.getTestPlanReportBuilder().propertiesType4 = ServiceLocator.getReader().getPropertiesByType("4");
        ServiceLocator.getTestPlanReportBuilder().propertiesType5 = ServiceLocator.getReader().getPropertiesByType("5");
        ServiceLocator.getTestPlanReportBuilder().propertiesType6 = ServiceLocator.getReader().getPropertiesByType("6");
        ServiceLocator.getTestPlanReportBuilder().propertiesType7 = ServiceLocator.getReader().getPropertiesByType("7");

        // In the XLS branch this stays null. In the other branch it takes the path prefix, without
        // extension, that generateReport returns.
        String fileDescriptor = null;

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel rprt ch ]  ", "> type         = " + typeCsv);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel rprt ch ]  ", "> extension    = " + extension);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel rprt ch ]  ", "> treeNodeData = " + treeNodeData);

        // XLS reports skip the XSLT path entirely and are written directly by the tree manager.
        if (extension.equals("XLS")) {
            // Studio visibility is switched on for the export and switched off again on each way
            // out of this branch.
            DatabaseSetup.setStudioVisible(true);
            // deleteAndTouchFile leaves an empty file at the target path before an exporter writes
            // it; the error branch below deletes it again.
            File file = new File(destinationFolder.getAbsolutePath() + "/" + name + ".xls");
            CFileUtils.deleteAndTouchFile(file);

            // typeCsv picks the exporter; both exporters get the current timetag id as a string.
            if (typeCsv.equals("Raw_data")) {
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[panel rprt ch ]  ", "generating Import/Export Excel format");
                ServiceLocator.getTreeManager().exportTestReport(file, treeNodeData, AppSettings.localization, "" + AppSettings.currentTimetagId);

            } else if (typeCsv.equals("Offline_manual_execution")) {
                //only on campaigns
                if (domain != 4 || treeNodeData.getType() != 8) {
                    CUtils.showErrorMessage(core,
                            AppContext.localization.getTerm("error.title.Operation_impossible"),
                            AppContext.localization.getTerm("error.content.Report_only_available_on_campaigns"),
                            AppContext.localization.getTerm("error.resolution.Select_a_campaign_for_offline_execution"),
                            0);
                    DatabaseSetup.setStudioVisible(false);
                    file.delete();
                    return;
                }
                CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[panel rprt ch ]  ", "generating template for manual execution Excel format");
                ServiceLocator.getTreeManager().exportTestManualReport(file, treeNodeData, AppSettings.localization, "" + AppSettings.currentTimetagId);
            }
            DatabaseSetup.setStudioVisible(false);
            CUtils.openBrowser(file.toURI());

        } else {
            //XML source passed to the XSLT transformation
            String xmlSource = "";
            DatabaseSetup.setStudioVisible(true);

            // orderClause replaces each #sort_clause# placeholder below, so a test query ends with
            // "WHERE table_test.folder_id=table_folder.folder_id ORDER BY folder_id, test_name".
            String columnNames = "folder_id, test_name";
            String orderClause = "ORDER BY " + columnNames;

            // Each case loads its maps through loadMap, passing the short first argument as given,
            // and has the report builder append XML to a StringBuffer. Every #root_folder_id#
            // placeholder is replaced with "5".
            switch (domain) {
                case 1:
                    HashMap h1 = ServiceLocator.getTreeManager().loadMap((short) 1001, "SELECT table_category.category_id, category_name, category_envDesc, category_jarName FROM table_category ORDER BY category_name");
                    HashMap h3_9 = ServiceLocator.getTreeManager().loadMap((short) 1002, "SELECT table_category.category_id, folder_id FROM table_category, table_folder WHERE table_category.category_id=table_folder.category_id AND folder_id_2=#root_folder_id# ORDER BY table_category.category_id, folder_name".replaceFirst("#root_folder_id#", "5"));
                    HashMap h4_2_4 = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
                    HashMap h4_2_3_1 = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, test_id FROM table_test, table_folder WHERE table_test.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", orderClause));

                    StringBuffer xmlResult = new StringBuffer();
                    // Project-wide XML; the two trailing arguments that case 4 fills with the
                    // campaign id and name are null here.
                    ServiceLocator.getTestPlanReportBuilder().buildProjectXml(xmlResult, h1, h3_9, h4_2_4, h4_2_3_1, "" + AppSettings.currentTimetagId, null, null);
                    xmlSource = xmlResult.toString();

                    break;

                case 2:
                    HashMap h3_7 = ServiceLocator.getTreeManager().loadMap((short) 1002, "SELECT table_category.category_id, folder_id FROM table_category, table_folder WHERE table_category.category_id=table_folder.category_id AND folder_id_2=#root_folder_id# ORDER BY table_category.category_id, folder_name".replaceFirst("#root_folder_id#", "5"));
                    HashMap h4_2_3 = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
                    HashMap h4_2_2_1 = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, test_id FROM table_test, table_folder WHERE table_test.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", orderClause));

                    StringBuffer xmlResult2 = new StringBuffer();
                    // Builds XML for the category whose id is object_id, using the same folder and
                    // test maps as case 1 but without the category details map.
                    ServiceLocator.getTestPlanReportBuilder().buildCategoryXml(xmlResult2, h3_7, h4_2_3, h4_2_2_1, object_id, "" + AppSettings.currentTimetagId, null);
                    xmlSource = xmlResult2.toString();
                    break;

                case 3:
                    StringBuffer xmlResult3 = new StringBuffer();
                    StringBuffer xmlAttachments3_1 = new StringBuffer();
                    HashMap h5_3_1 = ServiceLocator.getTreeManager().loadMap((short) 1001, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
                    HashMap h5_5_5 = ServiceLocator.getTreeManager().loadMap((short) 1000, "SELECT folder_id, folder_id_2 FROM table_folder");

                    // Fills xmlResult3 and xmlAttachments3_1 for object_id from the folder
                    // hierarchy map and the folder_id to folder_id_2 map, with 5 passed as in the
                    // root folder queries of the other cases.
                    ServiceLocator.getReader().buildEnclosingFolders(h5_3_1, h5_5_5, xmlResult3, xmlAttachments3_1, object_id, 5);

                    HashMap h4_2_1 = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
                    HashMap h4_2_1_1 = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, test_id FROM table_test, table_folder WHERE table_test.folder_id=table_folder.folder_id #sort_clause#".replaceFirst("#sort_clause#", orderClause));

                    StringBuffer xmlResult5 = new StringBuffer();
                    ServiceLocator.getTestPlanReportBuilder().buildFolderXml(xmlResult5, h4_2_1, h4_2_1_1, object_id, "" + AppSettings.currentTimetagId, null);

                    StringBuffer appendingBuffer = new StringBuffer();
                    // The final source is ordered as the enclosing-folder output first, then the
                    // folder XML, then the attachments buffer.
                    appendingBuffer.append(xmlResult3).append(xmlResult5.toString()).append(xmlAttachments3_1);
                    xmlSource = appendingBuffer.toString();
                    break;

                case 4:
                    HashMap h1_1 = ServiceLocator.getTreeManager().loadMap((short) 1001, "SELECT table_category.category_id, category_name, category_envDesc, category_jarName FROM table_category ORDER BY category_name");
                    HashMap h3_6 = ServiceLocator.getTreeManager().loadMap((short) 1002, "SELECT table_category.category_id, folder_id FROM table_category, table_folder WHERE table_category.category_id=table_folder.category_id AND folder_id_2=#root_folder_id# ORDER BY table_category.category_id, folder_name".replaceFirst("#root_folder_id#", "5"));
                    HashMap h4_4 = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT A.folder_id, A.folder_name, B.folder_id FROM table_folder A LEFT JOIN table_folder B ON A.folder_id = B.folder_id_2 ORDER BY A.folder_id, B.folder_name");
                    // Keeps only tests linked to this campaign in table_test_camp. replaceFirst
                    // binds to the second literal only, which holds both placeholders, so with
                    // object_id 42 the tail reads " AND campaign_id=42 ORDER BY folder_id,
                    // test_name".
                    HashMap h4_4_3 = ServiceLocator.getTreeManager().loadMap((short) 1003, "SELECT table_folder.folder_id, table_folder.folder_name, table_test.test_id FROM table_test, table_folder, table_test_camp WHERE table_test.test_id = table_test_camp.test_id AND table_test.folder_id=table_folder.folder_id " + " AND campaign_id=#campaign_id# #sort_clause#".replaceFirst("#campaign_id#", object_id + "").replaceFirst("#sort_clause#", orderClause));

                    StringBuffer xmlResult4 = new StringBuffer();
                    // Same project XML builder as case 1, but with the campaign-filtered test map
                    // and the campaign's id and name.
                    ServiceLocator.getTestPlanReportBuilder().buildProjectXml(xmlResult4, h1_1, h3_6, h4_4, h4_4_3, "" + AppSettings.currentTimetagId, "" + object_id, objectName);
                    xmlSource = xmlResult4.toString();
                    break;

                default:
                    break;
            }
            DatabaseSetup.setStudioVisible(false);
            // The link maps are released once the XML is built.
            AppContext.sessionAttributes = null;
            AppContext.globalProperties = null;

            // generateReport gets the XML source, type, style, extension and name for
            // destinationFolder, plus an attribute string with settings such as the domain,
            // attachment inclusion and server URLs. An attachments value of "1" becomes true both
            // in the flag argument and in the includeAttachments attribute.
            fileDescriptor = ReportUtils.generateReport((ListParser) sourceNode, workDir, destinationFolder, excludePattern, includePattern, "testplan", xmlSource, typeCsv, style, extension, name, "", attachments.equals("1") ? true : false,
                    "domain=\"" + domain + "\"" +
                            " bugTrackingType=\"" + AppContext.bugTrackingDatabaseTypes[0] + "\"" +
                            " requirementTrackingType=\"" + AppContext.requirementDatabaseTypes[0] + "\"" +
                            " graphInReportsEnabled=\"" + (AppContext.pluginVersions.get("ZENRANO_ALM") != null) + "\"" +
                            " specificationInLifecycle=\"" + AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled() + "\"" +
                            " includeAttachments=\"" + (attachments.equals("1") ? true : false) + "\"" +
                            " ignoreNotExecutableInProgressAndQuality=\"" + AppContext.applicationConfigBackup.doesIgnoreNotExecutableInProgressAndQuality() + "\"" +
                            " codebase=\"" + AppContext.serverUrl + "\"" +
                            " xstudioWebBaseUrl=\"" + AppContext.serverUrlText + "\"");
            // A null descriptor ends submit without opening anything.
            if (fileDescriptor == null) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel rprt ch ]  ", "problem detected during transformation!");
                DatabaseSetup.setStudioVisible(false);
                return;
            }
            System.err.println("- - - - - - fileDescriptor = " + fileDescriptor);

            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel rprt ch ]  ", "transformation finished");

            //document was generated...
            File file = new File(fileDescriptor + "." + extension.toLowerCase());

            System.err.println("- - - - - - outputFile = " + fileDescriptor + "." + extension.toLowerCase());

            // Only HTML output is converted. DOCX needs the plugin key in pluginVersions, and PDF
            // needs that key and a non-null configFile; without them the HTML file is opened
            // instead. Converted files are opened from the same descriptor with ".docx" or ".pdf".
            if (extension.toLowerCase().equals("html")) {
                if (format.toLowerCase().equals("docx")) {
                    if (AppContext.pluginVersions.get("ZENRANO_ALM") != null) {
                        ReportUtils.convertToDocx(fileDescriptor);
                        CUtils.openBrowser(new File(fileDescriptor + ".docx").toURI());
                    } else {
                        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel rprt ch ]  ", "--------------------------------------------------------------");
                        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel rprt ch ]  ", "Conversion to DOCX format not authorized in COMMUNITY EDITION!");
                        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel rprt ch ]  ", "--------------------------------------------------------------");
                        CUtils.openBrowser(file.toURI());
                    }
                } else if (format.toLowerCase().equals("pdf")) {
                    if (AppContext.pluginVersions.get("ZENRANO_ALM") == null || AppContext.configFile == null) {
                        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel rprt ch ]  ", "-------------------------------------------------------------");
                        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel rprt ch ]  ", "Conversion to PDF format not authorized in COMMUNITY EDITION!");
                        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[panel rprt ch ]  ", "-------------------------------------------------------------");
                        CUtils.openBrowser(file.toURI());
                    } else {
                        ReportUtils.convertToPdf(fileDescriptor);
                        CUtils.openBrowser(new File(fileDescriptor + ".pdf").toURI());
                    }
                } else {
                    if (file != null) {
                        CUtils.openBrowser(file.toURI());
                    }
                }
            } else {
                CUtils.openBrowser(file.toURI());
            }

            //PDF generation
            DatabaseSetup.setStudioVisible(false);
            // Runs only when graphInReports holds and the store box value is "1". For HTML
            // reports, conversion is skipped exactly when the PDF branch above already converted,
            // because graphInReports implies the plugin key is present. The PDF path is then
            // handed to the store-and-freeze dialog together with this panel.
            if (graphInReports && storePDFInRepository.equals("1")) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel rprt ch ]  ", "Storing the report as PDF in the documents tree...");
                if (!format.toLowerCase().equals("pdf") || AppContext.configFile == null) ReportUtils.convertToPdf(fileDescriptor);
                file = new File(fileDescriptor + ".pdf");
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel rprt ch ]  ", "File being stored: " + file);
                PanelNavigator.showStoreAndFreezeReport(this, file);
            }
        }
    }

    public ControlBar getControlBar() {
        return buttonPanel;
    }

    /**
     * True only after submit found no destination folder; cancel leaves it false.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * For a type change, a type whose text contains "(HTML)" enables style and format and enables
     * attachments only while the format is HTML. The store-as-PDF box is enabled only when
     * graphInReports holds. Any other type disables all four controls and also unchecks
     * store-as-PDF. A format change only re-evaluates the attachments box.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == typeChoice) {
            if (form.getItemValue(0).indexOf("(HTML)") >= 0) {
                String format = form.getItemValue(20);
                styleChoice.setEnabled(true);
                formatChoice.setEnabled(true);
                pdfStoreCheckBox.setEnabled(graphInReports ? true : false);
                attachmentsCheckBox.setEnabled(format.equalsIgnoreCase("HTML"));
            } else {
                styleChoice.setEnabled(false);
                formatChoice.setEnabled(false);
                pdfStoreCheckBox.setSelected(false);
                pdfStoreCheckBox.setEnabled(false);
                attachmentsCheckBox.setEnabled(false);
            }
        } else if (e.getSource() == formatChoice) {
            String format = form.getItemValue(20);
            attachmentsCheckBox.setEnabled(format.equalsIgnoreCase("HTML"));
        }
    }
}
