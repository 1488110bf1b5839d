package acme;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import java.util.Vector;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import org.w3c.dom.Node;

/**
 * Opens and closes the application's modal choosers and editors. Each show method creates a new
 * IconDialog and keeps it in a static field, and the matching dispose method closes whatever that
 * field holds at the time. Because the fields are static, only one dialog per field can be
 * tracked, and opening a second one replaces the reference to the first.
 */
public class PanelNavigator
   implements ImportTask, IConstants, IConstantsThread
{
    /**
     * Holds the test attributes filter settings dialog.
     */
    private static com.zenrano.xstudio.gui.IconDialog defaultDialog;
    private static com.zenrano.xstudio.gui.IconDialog filterReqAttributesWindow;
    /**
     * Holds the expression editor for both tests and requirements. disposeAddTestExpression and
     * disposeAddReqExpression therefore close whichever of the two was opened last.
     */
    private static com.zenrano.xstudio.gui.IconDialog deleteDialog2;
    /**
     * Holds the step editor opened by showAddStep. No dispose method in this class closes it.
     */
    private static com.zenrano.xstudio.gui.IconDialog customFieldDialog;
    private static com.zenrano.xstudio.gui.IconDialog parameterEditWindow;
    private static com.zenrano.xstudio.gui.IconDialog checkEditWindow;
    private static com.zenrano.xstudio.gui.IconDialog attributeWindow;
    private static com.zenrano.xstudio.gui.IconDialog mainWindow;
    private static com.zenrano.xstudio.gui.IconDialog searchWindow;
    private static com.zenrano.xstudio.gui.IconDialog filterTestWindow;
    private static com.zenrano.xstudio.gui.IconDialog filterReqWindow;
    private static com.zenrano.xstudio.gui.IconDialog searchNameWindow;
    private static com.zenrano.xstudio.gui.IconDialog filterTestNameWindow;
    private static com.zenrano.xstudio.gui.IconDialog filterReqNameWindow;
    private static com.zenrano.xstudio.gui.IconDialog previewWindow;
    private static com.zenrano.xstudio.gui.IconDialog helpWindow;
    private static com.zenrano.xstudio.gui.IconDialog testplanChooserWindow;
    private static com.zenrano.xstudio.gui.IconDialog sutReportChooserWindow;
    private static com.zenrano.xstudio.gui.IconDialog requirementReportChooserWindow;
    /**
     * Holds the specification report chooser, not a column picker. It is closed by
     * disposeSpecificationReportChooser.
     */
    private static com.zenrano.xstudio.gui.IconDialog columnsPickerWindow;
    /**
     * Holds the task report chooser, and is closed by disposeTaskReportChooser.
     */
    private static com.zenrano.xstudio.gui.IconDialog columnsFilterWindow;
    /**
     * Shared by both defect report chooser entry points, so disposeDefectReportChooser closes
     * whichever of them was opened last.
     */
    private static com.zenrano.xstudio.gui.IconDialog columnsFilterMapWindow;
    /**
     * Shared by the three defect choosers (campaign session, exploratory session and bug
     * generation), and closed by disposeDefectChooser.
     */
    private static com.zenrano.xstudio.gui.IconDialog auditLogWindow;
    /**
     * Holds the SUT filter settings dialog.
     */
    private static com.zenrano.xstudio.gui.IconDialog expressionEditWindow;
    private static com.zenrano.xstudio.gui.IconDialog requirementSettingsWindow;
    /**
     * Holds the specification filter settings dialog.
     */
    private static com.zenrano.xstudio.gui.IconDialog parameterAddWindow;
    /**
     * Holds the defect filter settings dialog.
     */
    private static com.zenrano.xstudio.gui.IconDialog checkAddWindow;
    private static com.zenrano.xstudio.gui.IconDialog assetSettingsWindow;
    private static com.zenrano.xstudio.gui.IconDialog attachmentWindow;
    /**
     * Holds the requirement search dialog opened by searchRequirements.
     */
    private static com.zenrano.xstudio.gui.IconDialog deleteDialogCp;

    protected static ProgressMonitor progressMonitor;
    protected static PdfReport pdfReport;
    protected static FilterThread currentTask;
    protected static CThreadState threadState;
    protected static Timer filterTimer;
    protected static ProgressMonitor importProgressMonitor;
    protected static CThread workerThread;
    protected static Timer refreshTimer;
    
    public static void showTestplanChooser(
            ResultsTabsPanel context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing individual testplan chooser..."
            );
        ReportPanel2 chooser;
        
        chooser = new ReportPanel2(context);
        // The chooser is built before any dialog exists, so it can abort first. When it does, no
        // dialog is shown and the field keeps its previous value. A later dispose call would then
        // act on that older dialog, or find null if none was ever opened.
        if (!chooser.isAborted()) {
            testplanChooserWindow = new com.zenrano.xstudio.gui.IconDialog();
            PanelNavigator.showDialog(
                testplanChooserWindow,
                chooser,
                AppSettings.localization.getTerm("window_title.Testplan_chooser"),
                chooser.getButtonsPanel().getDefaultButton()
                );
        }
    }
    
    /**
     * Call this only after showTestplanChooser has opened a dialog. Until then the field is null,
     * and dispose throws a NullPointerException.
     */
    public static void disposeTestplanChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing individual testplan chooser..."
            );
        testplanChooserWindow.dispose();
    }

    public static void showSutReportChooser(
            ResultsTabsPanel context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing sut report chooser..."
            );
        ReportFormPanel2 chooser;
        
        chooser = new ReportFormPanel2(context);
        // This follows the same abort rule as showTestplanChooser. An aborted chooser leaves
        // sutReportChooserWindow unchanged.
        if (!chooser.isAborted()) {
            sutReportChooserWindow = new com.zenrano.xstudio.gui.IconDialog();
            PanelNavigator.showDialog(
                sutReportChooserWindow,
                chooser,
                AppSettings.localization.getTerm("window_title.Report_chooser"),
                chooser.getButtonsPanel().getDefaultButton()
                );
        }
    }
    
    public static void disposeSutReportChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing sut report chooser..."
            );
        sutReportChooserWindow.dispose();
    }

    public static void showRequirementReportChooser(
            ResultsTabsPanel context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing requirement report chooser..."
            );
        ReportPanel chooser;
        
        chooser = new ReportPanel(context);
        // An aborted chooser leaves requirementReportChooserWindow unchanged.
        if (!chooser.isAborted()) {
            requirementReportChooserWindow = new com.zenrano.xstudio.gui.IconDialog();
            PanelNavigator.showDialog(
                requirementReportChooserWindow,
                chooser,
                AppSettings.localization.getTerm("window_title.Report_chooser"),
                chooser.getButtonsPanel().getDefaultButton()
                );
        }
    }
    
    public static void disposeRequirementReportChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing requirement report chooser..."
            );
        requirementReportChooserWindow.dispose();
    }

    public static void showSpecificationReportChooser(
            ResultsTabsPanel context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing specification report chooser..."
            );
        ReportFormPanel chooser;
        
        chooser = new ReportFormPanel(context);
        // An aborted chooser leaves columnsPickerWindow unchanged.
        if (!chooser.isAborted()) {
            columnsPickerWindow = new com.zenrano.xstudio.gui.IconDialog();
            PanelNavigator.showDialog(
                columnsPickerWindow,
                chooser,
                AppSettings.localization.getTerm("window_title.Report_chooser"),
                chooser.getButtonsPanel().getDefaultButton()
                );
        }
    }
    
    public static void disposeSpecificationReportChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing specification report chooser..."
            );
        columnsPickerWindow.dispose();
    }

    public static void showTaskReportChooser(
            ResultsTabsPanel context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing task report chooser..."
            );
        ReportCreationPanel chooser;
        
        chooser = new ReportCreationPanel(context);
        // An aborted chooser leaves columnsFilterWindow unchanged.
        if (!chooser.isAborted()) {
            columnsFilterWindow = new com.zenrano.xstudio.gui.IconDialog();
            PanelNavigator.showDialog(
                columnsFilterWindow,
                chooser,
                AppSettings.localization.getTerm("window_title.Report_chooser"),
                chooser.getButtonsPanel().getDefaultButton()
                );
        }
    }
    
    public static void disposeTaskReportChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing task report chooser..."
            );
        columnsFilterWindow.dispose();
    }
    
    public static void showDefectReportChooser(
            ResultsTabsPanel context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing defect report chooser..."
            );
        ReportGenerationPanel chooser;
        
        chooser = new ReportGenerationPanel(context);
        // An aborted chooser leaves columnsFilterMapWindow unchanged.
        if (!chooser.isAborted()) {
            columnsFilterMapWindow = new com.zenrano.xstudio.gui.IconDialog();
            PanelNavigator.showDialog(
                columnsFilterMapWindow,
                chooser,
                AppSettings.localization.getTerm("window_title.Report_chooser"),
                chooser.getButtonsPanel().getDefaultButton()
                );
        }
    }
    
    /**
     * This is the same chooser as showDefectReportChooser, built from a defect list instead of a
     * results tab. Both write the same field, so only the most recent one can be disposed.
     */
    public static void showDefectReportChooserFromContext(
            DefectListPanel context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing defect report chooser..."
            );
        ReportGenerationPanel chooser;
        
        chooser = new ReportGenerationPanel(context);
        if (!chooser.isAborted()) {
            columnsFilterMapWindow = new com.zenrano.xstudio.gui.IconDialog();
            PanelNavigator.showDialog(
                columnsFilterMapWindow,
                chooser,
                AppSettings.localization.getTerm("window_title.Report_chooser"),
                chooser.getButtonsPanel().getDefaultButton()
                );
        }
    }
    
    /**
     * This closes the dialog from whichever defect report chooser method ran last. The field is
     * null if neither has shown a dialog.
     */
    public static void disposeDefectReportChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing defect report chooser..."
            );
        columnsFilterMapWindow.dispose();
    }
    
    /**
     * Unlike the report choosers, the panel has no abort check here, so the dialog is always
     * created and shown.
     */
    public static void showDefectChooserForCampaign(
            SessionDisplayPanel2 sessionPanel
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing defect chooser (CDispPanel_CampaignSessionContent)..."
            );
        LinkedDefectsPanel chooser;
        
        chooser = new LinkedDefectsPanel(sessionPanel);
        auditLogWindow = new com.zenrano.xstudio.gui.IconDialog();
        // This uses the seven-argument showDialog overload. The two flags and the trailing null
        // are passed the same way as in showDefectChooserForExploratory.
        PanelNavigator.showDialog(
            auditLogWindow,
            chooser,
            AppSettings.localization.getTerm("window_title.Defects_chooser"),
            false,
            false,
            chooser.getButtonsPanel().getDefaultButton(),
            null
            );
    }
    
    public static void showDefectChooserForExploratory(
            CreateExploratorySessionPanel sessionPanel
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing defect chooser (CPanel_RunExploratorySession)..."
            );
        DefectLinkPanel chooser;
        
        chooser = new DefectLinkPanel(sessionPanel);
        auditLogWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            auditLogWindow,
            chooser,
            AppSettings.localization.getTerm("window_title.Defects_chooser"),
            false,
            false,
            chooser.getButtonsPanel().getDefaultButton(),
            null
            );
    }
    
    /**
     * Of the three defect choosers, this one alone passes true as the first flag to showDialog.
     * The rest of the call is the same.
     */
    public static void showDefectChooserForBugGeneration(
            LauncherStatus launcher
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing defect chooser (CPanel_GenerateBugs)..."
            );
        LinkDefectsPanel chooser;
        
        chooser = new LinkDefectsPanel(launcher);
        auditLogWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            auditLogWindow,
            chooser,
            AppSettings.localization.getTerm("window_title.Defects_chooser"),
            true,
            false,
            chooser.getButtonsPanel().getDefaultButton(),
            null
            );
    }
    
    /**
     * All three defect choosers share auditLogWindow, so this closes only the most recently opened
     * one.
     */
    public static void disposeDefectChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing defect chooser..."
            );
        auditLogWindow.dispose();
    }
    
    /**
     * idx and node are handed unchanged to the revision panel, which decides how they select the
     * attachment.
     */
    public static void showAttachmentRevisions(
            AttachmentsPanel attachmentsPanel,
            int idx,
            Node node
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing attachment revisions..."
            );
        AttachmentRevisionPanel revisionPanel;
        
        revisionPanel = new AttachmentRevisionPanel(attachmentsPanel, idx, node);
        attachmentWindow = new com.zenrano.xstudio.gui.IconDialog();
        // The preferred size is set on the dialog before showDialog receives it. The width and
        // height given are 450 and 350, passed together with AppSettings.scaleX.
        attachmentWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 450, 350));
        // This uses the overload that takes a default button argument, given as null here.
        PanelNavigator.showDialog(
            attachmentWindow,
            revisionPanel,
            AppSettings.localization.getTerm("window_title.Attachment_revisions"),
            null
            );
    }

    public static void showSearchChooser(
            SearchActions caller,
            short actionType
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing search chooser..."
            );
        SearchFilterPanel filterPanel;

        // actionType is passed through unchanged to the filter panel.
        filterPanel = new SearchFilterPanel(caller, actionType);
        searchWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            searchWindow,
            filterPanel,
            AppSettings.localization.getTerm("window_title.Search_chooser"),
            filterPanel.getButtonsPanel().getDefaultButton()
            );
    }

    public static void disposeSearchChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing search chooser..."
            );
        searchWindow.dispose();
    }

    public static void showFilterTestChooser(
            FilterConfPanel caller
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter test chooser..."
            );
        FilterChoicePanel2 chooser;

        // The caller is a FilterConfPanel, the same panel type that
        // showFilterTestAttributesSettings builds.
        chooser = new FilterChoicePanel2(caller);
        filterTestWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            filterTestWindow,
            chooser,
            AppSettings.localization.getTerm("window_title.Filter_chooser"),
            chooser.getButtonsPanel().getDefaultButton()
            );
    }

    public static void disposeFilterTestChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter test chooser..."
            );
        filterTestWindow.dispose();
    }

    public static void showFilterReqChooser(
            FilterPanel2 caller
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter req chooser..."
            );
        FilterChoicePanel chooser;

        chooser = new FilterChoicePanel(caller);
        filterReqWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            filterReqWindow,
            chooser,
            AppSettings.localization.getTerm("window_title.Filter_chooser"),
            chooser.getButtonsPanel().getDefaultButton()
            );
    }

    public static void disposeFilterReqChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter req chooser..."
            );
        filterReqWindow.dispose();
    }

    public static void showSearchNameChooser(
            SearchActions caller,
            String title
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing search name chooser..."
            );
        FilterNameChoosePanel chooser;

        chooser = new FilterNameChoosePanel(caller, title);
        searchNameWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            searchNameWindow,
            chooser,
            AppSettings.localization.getTerm("window_title.Name_chooser"),
            chooser.getButtonsPanel().getDefaultButton()
            );
    }

    public static void disposeSearchNameChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing search name chooser..."
            );
        searchNameWindow.dispose();
    }

    public static void showFilterTestNameChooser(
            SearchActions caller
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter test name chooser..."
            );
        NameFilterPanel chooser;

        chooser = new NameFilterPanel(caller);
        filterTestNameWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            filterTestNameWindow,
            chooser,
            AppSettings.localization.getTerm("window_title.Name_chooser"),
            chooser.getButtonsPanel().getDefaultButton()
            );
    }

    public static void disposeFilterTestNameChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter test name chooser..."
            );
        filterTestNameWindow.dispose();
    }

    public static void showFilterReqNameChooser(
            SearchActions caller
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter req name chooser..."
            );
        FilterNamePanel chooser;

        chooser = new FilterNamePanel(caller);
        filterReqNameWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            filterReqNameWindow,
            chooser,
            AppSettings.localization.getTerm("window_title.Name_chooser"),
            chooser.getButtonsPanel().getDefaultButton()
            );
    }

    public static void disposeFilterReqNameChooser(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter req name chooser..."
            );
        filterReqNameWindow.dispose();
    }

    public static void showFilterTestAttributesSettings(
            TreeHost2 host
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter test attributes settings..."
            );
        FilterConfPanel caller;

        caller = new FilterConfPanel(host);
        defaultDialog = new com.zenrano.xstudio.gui.IconDialog();
        defaultDialog.setPreferredSize(new CDimension(AppSettings.scaleX, 550, 350));
        PanelNavigator.showDialog(
            defaultDialog,
            caller,
            AppSettings.localization.getTerm("window_title.filter_testattribute_settings"),
            caller.getButtonBar().getDefaultButton()
            );
    }

    /**
     * The dialog is always closed. The button is re-enabled only when flag is true. When flag is
     * false, filterPanel is never read, so it may be null.
     */
    public static void disposeFilterTestAttributesSettings(
            boolean flag,
            FilterPanel filterPanel
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter test attributes settings..."
            );
        // The dialog is closed before the button is re-enabled, so the button cannot reopen the
        // settings while this dialog is still open.
        defaultDialog.dispose();
        if (flag) {
            filterPanel.getTestAttributesButton().setEnabled(true);
        }
    }

    public static void showFilterReqAttributesSettings(
            TreeHost2 host
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter req attributes settings..."
            );
        FilterPanel2 caller;

        caller = new FilterPanel2(host);
        filterReqAttributesWindow = new com.zenrano.xstudio.gui.IconDialog();
        filterReqAttributesWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 550, 350));
        PanelNavigator.showDialog(
            filterReqAttributesWindow,
            caller,
            AppSettings.localization.getTerm("window_title.filter_reqattribute_settings"),
            caller.getButtonBar().getDefaultButton()
            );
    }

    /**
     * The dialog is always closed. When flag is false, filterPanel is never read and may be null.
     */
    public static void disposeFilterReqAttributesSettings(
            boolean flag,
            FilterPanel filterPanel
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter req attributes settings..."
            );
        filterReqAttributesWindow.dispose();
        if (flag) {
            filterPanel.getReqAttributesButton().setEnabled(true);
        }
    }

    public static void showFilterSutSettings(
            TreeNodeSource source
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter SUT settings..."
            );
        FilterSutSettingsModel caller;

        caller = new FilterSutSettingsModel(source);
        expressionEditWindow = new com.zenrano.xstudio.gui.IconDialog();
        // The SUT, requirement, specification, defect and asset settings dialogs all request 550
        // by 650. The attribute settings dialogs request 550 by 350.
        expressionEditWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 550, 650));
        PanelNavigator.showDialog(
            expressionEditWindow,
            caller,
            AppSettings.localization.getTerm("window_title.filter_sut_settings"),
            caller.getButtonsPanel().getDefaultButton()
            );
    }

    /**
     * The dialog is always closed. When flag is false, context is never read and may be null.
     */
    public static void disposeFilterSutSettings(
            boolean flag,
            FilterPanel context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter SUT settings..."
            );
        expressionEditWindow.dispose();
        if (flag) {
            context.getSutSettingsButton().setEnabled(true);
        }
    }

    public static void showFilterReqSettings(
            TreeNodeSource context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter Req settings..."
            );
        FilterRequestPanel settingsPanel;
        
        settingsPanel = new FilterRequestPanel(context);
        requirementSettingsWindow = new com.zenrano.xstudio.gui.IconDialog();
        requirementSettingsWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 550, 650));
        PanelNavigator.showDialog(
            requirementSettingsWindow,
            settingsPanel,
            AppSettings.localization.getTerm("window_title.filter_requirement_settings"),
            settingsPanel.getButtonBar().getDefaultButton()
            );
    }

    /**
     * The dialog is always closed. When flag is false, filterPanel is never read and may be null.
     */
    public static void disposeFilterReqSettings(
            boolean flag,
            FilterPanel filterPanel
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter Req settings..."
            );
        requirementSettingsWindow.dispose();
        if (flag) {
            filterPanel.getReqSettingsButton().setEnabled(true);
        }
    }

    public static void showFilterSpecSettings(
            TreeNodeSource source
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter Spec settings..."
            );
        FilterSpecPanel settingsPanel;
        
        settingsPanel = new FilterSpecPanel(source);
        parameterAddWindow = new com.zenrano.xstudio.gui.IconDialog();
        parameterAddWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 550, 650));
        PanelNavigator.showDialog(
            parameterAddWindow,
            settingsPanel,
            AppSettings.localization.getTerm("window_title.filter_specification_settings"),
            settingsPanel.getButtonsPanel().getDefaultButton()
            );
    }

    /**
     * This closes parameterAddWindow, which holds the specification filter settings dialog. When
     * flag is false, filterPanel is never read and may be null.
     */
    public static void disposeFilterSpecSettings(
            boolean flag,
            FilterPanel filterPanel
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter Spec settings..."
            );
        parameterAddWindow.dispose();
        if (flag) {
            filterPanel.getSpecSettingsButton().setEnabled(true);
        }
    }

    public static void showFilterDefectSettings(
            TreeNodeSource source
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter Defect settings..."
            );
        FilterDefinitionPanel settingsPanel;
        
        settingsPanel = new FilterDefinitionPanel(source);
        checkAddWindow = new com.zenrano.xstudio.gui.IconDialog();
        checkAddWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 550, 650));
        PanelNavigator.showDialog(
            checkAddWindow,
            settingsPanel,
            AppSettings.localization.getTerm("window_title.filter_defect_settings"),
            settingsPanel.getButtonsPanel().getDefaultButton()
            );
    }

    /**
     * This closes checkAddWindow, which holds the defect filter settings dialog. When flag is
     * false, context is never read and may be null.
     */
    public static void disposeFilterDefectSettings(
            boolean flag,
            FilterPanel context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter Defect settings..."
            );
        checkAddWindow.dispose();
        if (flag) {
            context.getDefectSettingsButton().setEnabled(true);
        }
    }

    public static void showFilterAssetSettings(
            TreeNodeSource source
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing filter Asset settings..."
            );
        AssetFilterPanel settingsPanel;
        
        settingsPanel = new AssetFilterPanel(source);
        assetSettingsWindow = new com.zenrano.xstudio.gui.IconDialog();
        assetSettingsWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 550, 650));
        PanelNavigator.showDialog(
            assetSettingsWindow,
            settingsPanel,
            AppSettings.localization.getTerm("window_title.filter_asset_settings"),
            settingsPanel.getButtonsPanel().getDefaultButton()
            );
    }

    /**
     * The dialog is always closed. When flag is false, context is never read and may be null.
     */
    public static void disposeFilterAssetSettings(
            boolean flag,
            FilterPanel context
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing filter Asset settings..."
            );
        assetSettingsWindow.dispose();
        if (flag) {
            context.getAssetSettingsButton().setEnabled(true);
        }
    }

    public static void showAddTestExpression(
            ObjectTreeManager manager
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing add test expression..."
            );
        ExpressionEditPanel2 editPanel;
        
        editPanel = new ExpressionEditPanel2(manager);
        deleteDialog2 = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            deleteDialog2,
            editPanel,
            AppSettings.localization.getTerm("window_title.Expression_editing"),
            editPanel.getButtonsPanel().getDefaultButton()
            );
    }
    
    public static void disposeAddTestExpression(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing add test expression..."
            );
        deleteDialog2.dispose();
    }
    
    public static void showAddReqExpression(
            ObjectTreeManager manager
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing add req expression..."
            );
        ExpressionEditPanel editPanel;
        
        editPanel = new ExpressionEditPanel(manager);
        deleteDialog2 = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            deleteDialog2,
            editPanel,
            AppSettings.localization.getTerm("window_title.Expression_editing"),
            editPanel.getButtonsPanel().getDefaultButton()
            );
    }

    public static void disposeAddReqExpression(
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "disposing add req expression..."
            );
        deleteDialog2.dispose();
    }
    
    public static void showAddStep(
            ObjectTreeManager manager
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing add step..."
            );
        AbstractDialogPanel editPanel;
        
        // Both branches below assign the panel, so this initial null is always replaced. Both
        // panel types are AbstractDialogPanel, which lets the showDialog call stay the same on
        // either path.
        editPanel = null;
        // the rich-text editor is used only when enabled and the ZENRANO_ALM entry is present
        if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled()
                && (AppSettings.pluginVersions.get("ZENRANO_ALM") != null)
                ) {
            editPanel = new StepEditPanel(manager);
        }
        else {
            editPanel = new StepEditorPanel(manager);
        }
        customFieldDialog = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            customFieldDialog,
            editPanel,
            AppSettings.localization.getTerm("window_title.Step_editing"),
            editPanel.getButtonsPanel().getDefaultButton()
            );
    }
    
    public static void showAddParameter(
            ObjectTreeManager manager
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing add parameter..."
            );
        AbstractDialogPanel editPanel;
        
        editPanel = null;
        // This is the same condition as in showAddStep and showAddCheck. Keeping all three
        // identical makes the step, parameter and check editors switch editor type together.
        if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled()
                && (AppSettings.pluginVersions.get("ZENRANO_ALM") != null)
                ) {
            editPanel = new ParameterEditPanel2(manager);
        }
        else {
            editPanel = new ParameterEditPanel(manager);
        }
        parameterEditWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            parameterEditWindow,
            editPanel,
            AppSettings.localization.getTerm("window_title.Parameter_editing"),
            editPanel.getButtonsPanel().getDefaultButton()
            );
    }
    
    public static void showAddCheck(
            ObjectTreeManager manager
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "showing add check..."
            );
        AbstractDialogPanel editPanel;

        editPanel = null;
        // This is the same condition as in showAddStep and showAddParameter.
        if (AppSettings.applicationConfigBackup.isRichTextOnTestcaseProcedureEnabled()
                && (AppSettings.pluginVersions.get("ZENRANO_ALM") != null)
                ) {
            editPanel = new CheckEditorPanel(manager);
        }
        else {
            editPanel = new CheckEditPanel(manager);
        }
        checkEditWindow = new com.zenrano.xstudio.gui.IconDialog();
        PanelNavigator.showDialog(
            checkEditWindow,
            editPanel,
            AppSettings.localization.getTerm("window_title.Check_editing"),
            editPanel.getButtonsPanel().getDefaultButton()
            );
    }
    
    /**
     * This builds the label lists and saved filters, then shows the requirement search dialog. It
     * uses no abort check and has no matching dispose method in this class.
     */
    public static void searchRequirements(
            RootNodeTabPanel panel
            ) {
        CTraceUtils.trace(
            (short)3, AppSettings.traceLevel, true, "[actions       ]  ",
            "search requirements..."
            );
        Vector statuses;
        Vector priorities;
        Vector risks;
        RequirementSearchPanel searchPanel;
        Node filtersNode;
        
        // Statuses, priorities and risks are each built the same way. Every entry of a
        // SizeConstants array is converted with shortValue and mapped to its label, in array
        // order. An empty array gives an empty list.
        statuses = new Vector();
        for (int i = 0; i < SizeConstants.SMALL_SIZES.length; i++) {
            statuses.add(RequirementLabels.getStatusName(SizeConstants.SMALL_SIZES[i].shortValue()));
        }
        priorities = new Vector();
        for (int i = 0; i < SizeConstants.MEDIUM_SIZES.length; i++) {
            priorities.add(RequirementLabels.getPriorityName(SizeConstants.MEDIUM_SIZES[i].shortValue()));
        }
        risks = new Vector();
        for (int i = 0; i < SizeConstants.LARGE_SIZES.length; i++) {
            risks.add(RequirementLabels.getRiskName(SizeConstants.LARGE_SIZES[i].shortValue()));
        }
        // The configuration XML is parsed into a DOM document, and its first child becomes the
        // filters node. If the document has no child node, getFirstChild returns null and the
        // search panel receives null.
        filtersNode = CXmlDocumentFactory.createXMLDoc(ConfigManager.getConfigService().getConfigXml((short)4, false, 0, 0)).getFirstChild();
        searchPanel = new RequirementSearchPanel(panel, statuses, priorities, risks, filtersNode);
        deleteDialogCp = new com.zenrano.xstudio.gui.IconDialog();
        // At 1280 by 780, this is the largest preferred size requested in this class.
        deleteDialogCp.setPreferredSize(new CDimension(AppSettings.scaleX, 1280, 780));
        // This uses the three-argument showDialog overload, so no default button is given for this
        // dialog.
        PanelNavigator.showDialog(
            deleteDialogCp,
            searchPanel,
            AppSettings.localization.getTerm("window_title._Search", "element.requirements")
            );
    }
    
}
