/*
 * Lets the user choose a report task, style, output format and options, then generates the report
 * for the tree node the dialog was opened from and opens the result. The constructor extracts
 * report resources into a temporary folder and builds the form from an XML string whose choices
 * come from that folder. It also sets domain to 1, 2 or 3 from the type of the parent panel.
 * actionPerformed keeps the combos and check boxes enabled in line with the chosen task and
 * format. submit reads the form, asks for a destination folder, queries statistics XML for the
 * domain, runs the transformation, converts to DOCX or PDF when asked and allowed, and can pass a
 * PDF on to be stored.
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
import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * implements the panel that allows the user to choose the report details
 * through a form, and submit the form to generate the report
 *
 */
public class ReportCreationPanel extends ResultsTabsPanel implements ActionListener  {



    /**
     * The same pair of patterns, this one and includePattern, is passed to createTempFolder and to
     * generateReport.
     */
    String excludePattern="^export|resources|css|images|xsl$" ;

    // this pattern matches the xslt files and the image, css and document files used by the reports
    String includePattern="^(task.*\\x2exslt)|(lib\\x2exslt)|(.*\\x2egif)|(.*\\x2epng)|(.*\\x2ejpg)|(.*\\x2ecss)|" +
            "(.*\\x2ehtml)|(.*\\x2exml)|(.*\\x2edocx)|(.*\\x2epdf)|(.*\\x2ecsv)$" ;

    /**
     * Captured once when the panel is built; its string form ends the default task file name.
     */
    Calendar calendar = CCalendarUtils.getTimezonedInstance();

    protected ControlBar buttonPanel;

    private FormPanel form;
    private  ResultsTabsPanel parent;
    /**
     * Stays 0 when the parent is none of the three recognised panel types, and submit then sends
     * an empty statsData.
     */
    private short domain;
    /**
     * Folder returned by createTempFolder. Its path supplies the task and style choices and is
     * handed to generateReport.
     */
    private final File taskFile ;
    private File destinationFolder ;
    /**
     * Set to true only when the destination folder chooser returns null, and read through
     * isCancelled.
     */
    private boolean cancelled=false ;


    private final JComboBox taskTypeCombo ;
    private final JComboBox styleCombo ;
    private final JComboBox formatCombo ;
    private final JCheckBox includeAttachmentsBox ;
    private final JCheckBox  storePdfBox ;

    boolean graphInReports=false;

    /**
     * builds a new report panel
     * @param parent the parent panel on top of which the dialog should be displayed
     */
    public ReportCreationPanel(ResultsTabsPanel parent) {
        super();
        this.parent = parent;

        // Storing the PDF in the repository needs the grid setting, the ZENRANO_ALM plugin and
        // permission 1012 together; this flag also sets the initial value and read-only state of
        // form item 30.
        graphInReports=AppSettings.showGrid && AppSettings.pluginVersions.get("ZENRANO_ALM")!=null && AppSettings.hasPermission(1012);



        // re-select the current tree node and reset the filter cache
        if (AppSettings.showIcons ) {
            AppSettings.showIcons = false;

            // Reselects the node currently selected in the content tree by its unique id. After
            // that, projectTreeChangedTypes is replaced and showIcons is restored from the
            // preferred loading method.
            ThreadSafeTreeUtils.selectTreeNode (AppSettings.contentPanel.getTreePanel().getTreeFactory(), ((NodeInfo2)AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNode().getUserObject()).getUniqueId(),true);

            AppSettings.projectTreeChangedTypes = new HashMap<>();
            AppSettings.showIcons = AppSettings.applicationConfigBackup.getPreferredLoadingMethod().equals("Per tab (each tab is loaded when needed)") ;
            // From here on this.parent is the current session rather than the argument, while
            // domain and the file name prefix below still test the argument.
            this.parent=AppSettings.currentSession;
        }
        // Must run before the form XML is built, because the task and style choices are read from
        // this folder.
        taskFile = ReportUtils.createTempFolder(excludePattern, includePattern) ;


        // initialize the values from which the default task file name is created
        String prefix="";
        String idTag="";

        // For a project named MyProj with id 7, the default name becomes "task_MyProj_[PR_7]_"
        // followed by the date string. Root panels and other parent types leave both parts empty.
        if (!(parent instanceof RootNodeTabPanel)) {
            if (parent instanceof ProjectDetailPanel) {
                prefix= ((ProjectDetailPanel)parent).getProjectName() + "_" ;
                idTag="[PR_"+ ((ProjectDetailPanel)parent).getProjectId()+"]_";
            } else {
                if (parent instanceof SprintTabs) {
                    prefix= ((SprintTabs)parent).getSprintName() + "_" ;
                    idTag="[SP_"+ ((SprintTabs)parent).getSprintId()+"]_";
                }
            }
        }
        // Item ids used later are 0 task type, 20 output format, 4 style, 9 include attachments, 2
        // file name and 30 store PDF. Non-ASCII characters are removed from the prefix, and the
        // name is escaped first as a file name, then as an XML attribute.
        String formXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form>   <formItem type=\"string_choice\" id=\"0\" name=\""
                + AppSettings.localization.getTerm("label.Task_type") + "\" value=\"Complete_with_stats (HTML)\" readOnly=\"false\">"
                + ReportUtils.getReportChoices("task", taskFile.getAbsolutePath())
                + "   </formItem>   <formItem type=\"string_choice\" id=\"20\" name=\""
                + AppContext.localization.getTerm("label.Output_format")
                + "\" value=\"HTML\"                       readOnly=\"false\">      <choice value=\"HTML\"/>      <choice value=\"DOCX\"/>      <choice value=\"PDF\"/>   </formItem>   <formItem type=\"string_choice\" id=\"4\" name=\""
                + AppSettings.localization.getTerm("label.Style") + "\" value=\"ZenraNo\"                      readOnly=\"false\">"
                + ReportUtils.getStyleChoices( taskFile.getAbsolutePath() ) + "   </formItem>   <formItem type=\"boolean\"       id=\"9\" name=\""
                + AppSettings.localization.getTerm("label.Include_attachments")
                + "\" value=\"true\"                       readOnly=\"false\"/>   <formItem type=\"string\"        id=\"2\" name=\""
                + AppSettings.localization.getTerm("label.Task_filename") + "\" value=\""
                + CTextUtils.escapeAttributeString(CTextUtils.escapeFileName("task_"
                + CTextUtils.removeNonAsciiCharacters(prefix) + idTag + CCalendarUtils.calendarToSimpleString ( calendar ) ))
                + "\"           readOnly=\"false\" mandatory=\"true\"/>   <formItem type=\"boolean\"       id=\"30\" name=\""
                + AppSettings.localization.getTerm("label.Store_report_pdf_in_repository") + "\" value=\""
                + ( graphInReports ? "true" : "false") + "\"    readOnly=\"" + ( graphInReports ? "false" : "true") + "\"/></form>";

        // domain indicates the scope to which the task should be applied
        if (parent instanceof RootNodeTabPanel) {
            domain=1;
        } else if (parent instanceof ProjectDetailPanel) {
            domain=2;
        } else if (parent instanceof SprintTabs) {
            domain=3;
        }

        core = new JPanel();
        core.setLayout(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        HeaderBar headerLabel = new HeaderBar(AppSettings.localization.getTerm("label.Choose_a_report"));


        // The first argument is true exactly when the plugin entry is absent from pluginVersions.
        InfoLabel infoLabel = new  InfoLabel(
                AppSettings.pluginVersions.get("ZENRANO_ALM")==null ?
                        true : false,
                AppSettings.localization.getTerm("ads.info.graph_in_reports",
                        AppSettings.buildCodeOne))  ;

        JPanel labelsPanel=new JPanel(new BorderLayout());
        labelsPanel.add(headerLabel.getLabel(), BorderLayout.NORTH);
        labelsPanel.add(infoLabel.getLabel(), BorderLayout.CENTER);


        buttonPanel=new ControlBar( 0L + 1L + 2L,this);



        // Each lookup below casts an item's component to the form item type declared for that id
        // in the XML.
        Node rootNode1 = CXmlDocumentFactory.createXMLDoc(formXml).getFirstChild();
        form=new FormPanel(null, null, rootNode1) ;

        taskTypeCombo= (JComboBox) ((ComboBoxFormItem ) form.getItem(0).getCore()).getComponent() ;
        styleCombo= (JComboBox) ((ComboBoxFormItem ) form.getItem(4).getCore()).getComponent() ;
        formatCombo= (JComboBox) ((ComboBoxFormItem ) form.getItem(20).getCore()).getComponent() ;

        includeAttachmentsBox=(JCheckBox) ((CheckBoxFormItem ) form.getItem(9).getCore()).getComponent() ;

        storePdfBox=(JCheckBox) ((CheckBoxFormItem ) form.getItem(30).getCore()).getComponent() ;
        // The listeners are registered before the initial selection, so selecting the default task
        // can reach actionPerformed and set the enabled states.
        taskTypeCombo.addActionListener(this);
        formatCombo.addActionListener(this);

        // initial selection of a task type

        taskTypeCombo.setSelectedItem("Complete_with_stats (HTML)");

        core.add(labelsPanel, BorderLayout.NORTH);
        core.add(form.getRootPanel() , BorderLayout.CENTER) ;
        core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);

    }



    @Override
    public void cancel() {
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel rprt ch ]  ","canceling...");
        PanelNavigator.disposeTaskReportChooser();
    }

    @Override
    public void submit() {
        boolean removeFolder = true ;
        CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel rprt ch ]  ","submitting...");
        // The dialog is closed first, but the form values are still read from this panel
        // afterwards.
        PanelNavigator.disposeTaskReportChooser();


        String taskType = form.getItemValue(0);
        String style = form.getItemValue(4);
        String fileName = form.getItemValue(2);
        String includeAttachments = form.getItemValue(9);
        String format = form.getItemValue(20);
        String storePdf = form.getItemValue(30);


        // For "Complete_with_stats (HTML)", outputType is "HTML" and taskTypeName is
        // "Complete_with_stats"; the one character before "(" is dropped. A value without
        // parentheses makes substring throw.
        String outputType = taskType.substring(taskType.indexOf("(")+1,taskType.indexOf(")"));
        String taskTypeName = taskType.substring(0,taskType.indexOf("(")-1);
        // Uses this.parent, which the constructor may have replaced with the current session.
        int id=  ( (NodeInfo2) parent.getTreeTableNode().getUserObject()).getId();
        // An empty file name shows an error and returns before any folder is chosen.
        if (fileName.length()==0) {
            CUtils.showErrorMessage(core,  AppSettings.localization.getTerm("error.title.Invalid_name"),
                    AppSettings.localization.getTerm("error.content.Empty_name") ,
                    AppSettings.localization.getTerm("error.resolution.Set_valid_name"), 0);
            return;
        }

        // The chooser receives core's parent component and removeFolder, which is true here.
        if ( (destinationFolder=ReportUtils.chooseDestinationFolder(core.getParent(),removeFolder)) ==null) {
            CTraceUtils.trace((short) 1,AppSettings.traceLevel,true,"[panel rprt ch ]  ",
                    "No destination folder. The user probably cancelled the destination folder selection!");
            DatabaseSetup.setStudioVisible(false);
            cancelled=true;
            form = null ;
            return ;
        }


        String statsData="" ;
        DatabaseSetup.setStudioVisible(true);

        // Domain 1 lists project ids, domain 2 fetches the project for id, and domain 3 fetches
        // the project XML for id, each at currentTimetagId. Any other domain leaves statsData
        // empty.
        switch (domain) {
            case 1:  statsData=ServiceLocator.getProjectTreeQueries().listProjectIds(""+AppSettings.currentTimetagId); break;
            case 2:  statsData=ServiceLocator.getProjectTreeQueries().getProject(""+id,""+AppSettings.currentTimetagId); break;
            case 3: statsData=ServiceLocator.getProjectTreeQueries().getProjectXml(""+id,""+AppSettings.currentTimetagId);   break;
            default: break;
        }
        DatabaseSetup.setStudioVisible(false);



        Object items=null ;

        // The last argument is a string of XML attributes, such as domain="2" and
        // includeAttachments="true". The include flag is true only when form item 9 returned "1".
        // A null return means the transformation failed.
        String outputBase=ReportUtils.generateReport(  (ListParser)parent, taskFile , destinationFolder ,  excludePattern,  includePattern, "task", statsData, taskTypeName, style,
                outputType, fileName, "", includeAttachments.equals("1"),
                "domain=\"" + domain + "\" bugTrackingType=\"" + AppSettings.bugTrackingDatabaseTypes[0] + "\" " +
                        "requirementTrackingType=\"" + AppSettings.requirementDatabaseTypes[0] + "\" graphInReportsEnabled=\"" +
                        (AppSettings.pluginVersions.get("ZENRANO_ALM")!=null) + "\" " +
                        "specificationInLifecycle=\""
                        + AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() + "\" " +
                        "includeAttachments=\""
                        + includeAttachments.equals("1") + "\" " +
                        "ignoreNotExecutableInProgressAndQuality=\""
                        + (AppSettings.applicationConfigBackup.doesIgnoreNotExecutableInProgressAndQuality()) + "\" codebase=\"" + AppSettings.serverUrl + "\" " +
                "xstudioWebBaseUrl=\"" + AppSettings.serverUrlText + "\""   );

        if (outputBase == null) {
            CTraceUtils.trace((short) 1,AppSettings.traceLevel,true,"[panel rprt ch ]  ",
                    "problem detected during transformation!");
            DatabaseSetup.setStudioVisible(false);
            return;
        } else {
            CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel rprt ch ]  ","transformation finished");
        }


        // For example, outputBase "/out/task_x" with outputType "HTML" gives "/out/task_x.html".
        File outputFile = new File( outputBase + "." + outputType.toLowerCase() );

        // Conversion to DOCX or PDF applies only to HTML output, and only when the ZENRANO_ALM
        // plugin is present; otherwise the HTML file is opened as it is.
        if (outputType.toLowerCase().equals("html") )         {
            if (format.toLowerCase().equals("docx") ) {
                // convert to DOCX

                if ( AppSettings.pluginVersions.get("ZENRANO_ALM")!=null )  {
                    ReportUtils.convertToDocx(outputBase) ;
                    CUtils.openBrowser(new File ( outputBase + ".docx")   .toURI());
                } else  {
                    CTraceUtils.trace((short) 1,AppSettings.traceLevel,true,"[panel rprt ch ]  ",
                            "--------------------------------------------------------------");
                    CTraceUtils.trace((short) 1,AppSettings.traceLevel,true,"[panel rprt ch ]  ",
                            "Conversion to DOCX format not authorized in COMMUNITY EDITION!");
                    CTraceUtils.trace((short) 1,AppSettings.traceLevel,true,"[panel rprt ch ]  ",
                            "--------------------------------------------------------------");
                    CUtils.openBrowser(outputFile.toURI());
                }
            } else if (format.toLowerCase().equals("pdf") ) {
                // PDF conversion also needs configFile to be set, whereas DOCX needs only the
                // plugin entry.
                if ( AppSettings.pluginVersions.get("ZENRANO_ALM") != null &&
                        AppSettings.configFile != null)    {
                    ReportUtils.convertToPdf(outputBase) ;
                    CUtils.openBrowser(new File ( outputBase + ".pdf")   .toURI());
                } else  {
                    CTraceUtils.trace((short) 1,AppSettings.traceLevel,true,"[panel rprt ch ]  ",
                            "-------------------------------------------------------------");
                    CTraceUtils.trace((short) 1,AppSettings.traceLevel,true,"[panel rprt ch ]  ",
                            "Conversion to PDF format not authorized in COMMUNITY EDITION!");
                    CTraceUtils.trace((short) 1,AppSettings.traceLevel,true,"[panel rprt ch ]  ",
                            "-------------------------------------------------------------");
                    CUtils.openBrowser(outputFile.toURI());
                }
            } else {
                if (outputFile != null) {
                    CUtils.openBrowser(outputFile.toURI());
                }
            }
        } else {
            CUtils.openBrowser(outputFile.toURI());
        };

        DatabaseSetup.setStudioVisible(false);

        // store the report as PDF in the documents tree if requested

        if (graphInReports && storePdf.equals("1"))     {

            CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel rprt ch ]  ",
                    "Storing the report as PDF in the documents tree...");

            // When the chosen format was already PDF the file was converted above (given a config
            // file) and is not converted again.
            if (! format.toLowerCase().equals("pdf") || AppSettings.configFile == null) {
                ReportUtils.convertToPdf(outputBase);
            }

            // The stored file is outputBase with ".pdf", produced either just above or by the
            // earlier conversion.
            File fileToStore = new File(outputBase + ".pdf");
            CTraceUtils.trace((short) 3,AppSettings.traceLevel,true,"[panel rprt ch ]  ",
                    "File being stored: " + fileToStore);

            PanelNavigator.showStoreAndFreezeReport(this, fileToStore);
        }

    }



    public ControlBar getButtonPanel() {
        return buttonPanel;
    }



    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == taskTypeCombo) {
            // Only task types whose label contains "(HTML)" enable the style, format and store
            // controls. Any other task type also unchecks the store box, so submit reads "1" from
            // item 30 only for an HTML task.
            if (form.getItemValue(0).indexOf("(HTML)") >= 0) {
                String formatValue = form.getItemValue(20);
                styleCombo.setEnabled(true);
                formatCombo.setEnabled(true);
                // if graph in reports enabled, store pdf report enabled
                storePdfBox.setEnabled(graphInReports) ;
                // attachments based on format
                includeAttachmentsBox.setEnabled(formatValue.equalsIgnoreCase("HTML")) ;
            } else {
                styleCombo.setEnabled(false);
                formatCombo.setEnabled(false);
                storePdfBox.setSelected(false);
                storePdfBox.setEnabled(false) ;
                // including attachments in not supported in this case
                includeAttachmentsBox.setEnabled(false) ;
            }
        } else if (ev.getSource() == formatCombo) {
            // Attachments stay selectable only for HTML output; choosing "PDF", for example,
            // disables the box without changing whether it is checked.
            String formatValue = form.getItemValue(20);
            includeAttachmentsBox.setEnabled(formatValue.equalsIgnoreCase("HTML")) ;
        }
    }
}
