package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;

// This file holds one section of PanelNavigator: the methods that open and close the confirmation
// dialogs for deleting each kind of object in the application. The other sections of the class are
// in other files.
public class PanelNavigator
    implements ImportTask, IConstants, IConstantsThread
{
    private static com.zenrano.xstudio.gui.IconDialog iconDialog;
    private static com.zenrano.xstudio.gui.IconDialog secondIconDialog;
    private static com.zenrano.xstudio.gui.IconDialog thirdIconDialog;
    private static com.zenrano.xstudio.gui.IconDialog fourthIconDialog;
    private static com.zenrano.xstudio.gui.IconDialog fifthIconDialog;
    private static com.zenrano.xstudio.gui.IconDialog sixthIconDialog;
    private static com.zenrano.xstudio.gui.IconDialog seventhIconDialog;
    private static com.zenrano.xstudio.gui.IconDialog eighthIconDialog;
    private static com.zenrano.xstudio.gui.IconDialog ninthIconDialog;
    private static com.zenrano.xstudio.gui.IconDialog tenthIconDialog;
    protected static ProgressMonitor progressMonitor;
    protected static ProgressTask progressTask;
    protected static ProgressWorker progressWorker;
    protected static CThreadState threadState;
    protected static Timer timer;
    protected static ProgressMonitor otherProgressMonitor;
    protected static ActionsWorker actionsWorker;
    public static NavigatorState navigatorState;

    // -----------------------------------------------------------------------------

    // Folder...
    private static com.zenrano.xstudio.gui.IconDialog deleteDialog2;

    /**
     * Every show method in this section follows the same order: trace, build the confirmation
     * panel around the caller's owner, create a fresh IconDialog, store it in the section's static
     * field, then pass dialog, panel, title and default button to showDialog. The field is
     * assigned before showDialog runs, so the matching dispose method can reach the dialog as soon
     * as it is on screen.
     */
    public static void showDeleteFolderDialog(FolderDetailsPanel owner, short itemKindFolder)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete folder dialog box...");

        // The folder kind from the caller is handed to the panel unchanged; nothing here checks
        // its value.
        DeleteFolderPanel panel = new DeleteFolderPanel(owner, itemKindFolder);
        // A new dialog is built on every call and overwrites the previous reference without
        // closing it. Only the dialog from the latest call can be closed through
        // disposeDeleteFolder.
        deleteDialog2 = new com.zenrano.xstudio.gui.IconDialog();
        // The title comes from the localization table under a "window_title." key, one key per
        // object kind. The default-button accessor differs between panel classes (getButtons,
        // getButtonBar, getButtonPanel, getActionPanel), so it has to match the panel type used in
        // each section.
        showDialog(deleteDialog2, panel, AppContext.localization.getTerm("window_title.Delete_folder"), panel.getButtons().getDefaultButton());
    }

    /**
     * Closes the dialog stored by the most recent showDeleteFolderDialog call. Call it only after
     * a show: the static field starts out null, and dispose would then throw NullPointerException.
     */
    public static void disposeDeleteFolder()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete folder...");

        // The field is not cleared after dispose, so it keeps pointing at the closed dialog until
        // the next show replaces it.
        deleteDialog2.dispose();
    }

    // -----------------------------------------------------------------------------

    // User...
    private static com.zenrano.xstudio.gui.IconDialog userDeleteDialog;

    /**
     * The delete-user dialog lives in userDeleteDialog, and disposeDeleteUser closes it through
     * that same field.
     */
    public static void showDeleteUserDialog(UserDetailsPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete user dialog box...");

        DeleteUserPanel panel = new DeleteUserPanel(aDetailsPanel);
        userDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(userDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_user"), panel.getButtonBar().getDefaultButton());
    }

    public static void disposeDeleteUser()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete user...");

        userDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // User Preferences...
    private static com.zenrano.xstudio.gui.IconDialog runSqlDialog;

    /**
     * This section keeps the delete-user-preferences dialog in runSqlDialog.
     * disposeDeleteUserPreferences closes it through that same field, so both methods must go on
     * using it together.
     */
    public static void showDeleteUserPreferencesDialog(DialogOwner aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete user preferences dialog box...");

        DeletePreferencesPanel panel = new DeletePreferencesPanel(aDetailsPanel);
        runSqlDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(runSqlDialog, panel, AppContext.localization.getTerm("window_title.Delete_user_preferences"), panel.getButtonBar().getDefaultButton());
    }

    /**
     * Closes whatever runSqlDialog holds, which is the dialog from the latest
     * showDeleteUserPreferencesDialog call.
     */
    public static void disposeDeleteUserPreferences()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete user preferences...");

        runSqlDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // User's Profile Section...
    private static com.zenrano.xstudio.gui.IconDialog runPhysicalDialog;

    /**
     * The delete-user-profile dialog is stored in runPhysicalDialog and closed through it by
     * disposeDeleteUserProfile.
     */
    public static void showDeleteUserProfileDialog(UserProfileContainer aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete user profile dialog box...");

        DeleteUserProfilePanel panel = new DeleteUserProfilePanel(aDetailsPanel);
        runPhysicalDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(runPhysicalDialog, panel, AppContext.localization.getTerm("window_title.Delete_user_profile"), panel.getButtons().getDefaultButton());
    }

    public static void disposeDeleteUserProfile()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete user profile...");

        runPhysicalDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Group...
    private static com.zenrano.xstudio.gui.IconDialog runResultsDialog;

    /**
     * The delete-user-group dialog is stored in runResultsDialog; disposeDeleteUserGroup depends
     * on that field.
     */
    public static void showDeleteUserGroupDialog(TreeTableNodeWrapper owner)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete user group dialog box...");

        DeleteUserGroupPanel panel = new DeleteUserGroupPanel(owner);
        runResultsDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(runResultsDialog, panel, AppContext.localization.getTerm("window_title.Delete_user_group"), panel.getButtons().getDefaultButton());
    }

    public static void disposeDeleteUserGroup()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete user group...");

        runResultsDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Sut
    private static com.zenrano.xstudio.gui.IconDialog scanPhysicalTestsDialog;

    /**
     * The owner here is a MainWindow rather than a details panel. The dialog is stored in
     * scanPhysicalTestsDialog, which disposeDeleteSut reads.
     */
    public static void showDeleteSutDialog(MainWindow aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete sut dialog box...");

        DeleteSutPanel panel = new DeleteSutPanel(aDetailsPanel);
        scanPhysicalTestsDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(scanPhysicalTestsDialog, panel, AppContext.localization.getTerm("window_title.Delete_sut"), panel.getButtons().getDefaultButton());
    }

    public static void disposeDeleteSut()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete sut...");

        scanPhysicalTestsDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Project
    private static com.zenrano.xstudio.gui.IconDialog scanPhysicalTestsResultsDialog;

    /**
     * The delete-project dialog is stored in scanPhysicalTestsResultsDialog, which
     * disposeDeleteProject reads.
     */
    public static void showDeleteProjectDialog(ProjectDetailPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete project dialog box...");

        DeleteProjectPanel panel = new DeleteProjectPanel(aDetailsPanel);
        scanPhysicalTestsResultsDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(scanPhysicalTestsResultsDialog, panel, AppContext.localization.getTerm("window_title.Delete_project"), panel.getButtonPanel().getDefaultButton());
    }

    public static void disposeDeleteProject()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete project...");

        scanPhysicalTestsResultsDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Task
    private static com.zenrano.xstudio.gui.IconDialog taskDeleteDialog;

    public static void showDeleteTaskDialog(TabbedDetailsPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete task dialog box...");

        DeleteTaskPanel panel = new DeleteTaskPanel(aDetailsPanel);
        taskDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(taskDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_task"), panel.getButtons().getDefaultButton());
    }

    public static void disposeDeleteTask()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete task...");

        taskDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Sprint
    private static com.zenrano.xstudio.gui.IconDialog deleteDialog;

    /**
     * The sprint section uses deleteDialog, and the folder section uses deleteDialog2. The two are
     * separate fields, so a sprint dialog and a folder dialog can be open at the same time without
     * replacing each other.
     */
    public static void showDeleteSprintDialog(SprintTabs aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete sprint dialog box...");

        DeleteSprintPanel panel = new DeleteSprintPanel(aDetailsPanel);
        deleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(deleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_sprint"), panel.getButtonPanel().getDefaultButton());
    }

    public static void disposeDeleteSprint()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete sprint...");

        deleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Agent
    private static com.zenrano.xstudio.gui.IconDialog agentDeleteDialog;

    /**
     * The agent panel is built from an ItemDetailPanel3 owner. The SQL report section below takes
     * an ItemDetailsPanel3, which is a different type.
     */
    public static void showDeleteAgentDialog(ItemDetailPanel3 anAgentDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete agent dialog box...");

        DeleteAgentPanel panel = new DeleteAgentPanel(anAgentDetailsPanel);
        agentDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(agentDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_agent"), panel.getButtons().getDefaultButton());
    }

    public static void disposeDeleteAgent()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete agent...");

        agentDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // SQL Report...
    private static com.zenrano.xstudio.gui.IconDialog sqlReportDeleteDialog;

    public static void showDeleteSqlReportDialog(ItemDetailsPanel3 owner)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete sql report dialog box...");

        DeleteSqlReportPanel panel = new DeleteSqlReportPanel(owner);
        sqlReportDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(sqlReportDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_sql_report"), panel.getButtons().getDefaultButton());
    }

    public static void disposeDeleteSqlReport()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete sql report...");

        sqlReportDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Asset...
    private static com.zenrano.xstudio.gui.IconDialog assetDeleteDialog;

    public static void showDeleteAssetDialog(ObjectDetailsPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete asset dialog box...");

        DeleteAssetPanel panel = new DeleteAssetPanel(aDetailsPanel);
        assetDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(assetDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_asset"), panel.getButtonBar().getDefaultButton());
    }

    public static void disposeDeleteAsset()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete asset...");

        assetDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Requirement...
    private static com.zenrano.xstudio.gui.IconDialog requirementDeleteDialog;

    /**
     * The delete-requirement panel is built from a TreeTableNodeHolder rather than a details
     * panel.
     */
    public static void showDeleteRequirementDialog(TreeTableNodeHolder aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete requirement dialog box...");

        DeleteRequirementPanel panel = new DeleteRequirementPanel(aDetailsPanel);
        requirementDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(requirementDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_requirement"), panel.getButtons().getDefaultButton());
    }

    public static void disposeDeleteRequirement()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete requirement...");

        requirementDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Specification...
    private static com.zenrano.xstudio.gui.IconDialog specificationDeleteDialog;

    public static void showDeleteSpecificationDialog(ItemDetailPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete specification dialog box...");

        DeleteSpecificationPanel panel = new DeleteSpecificationPanel(aDetailsPanel);
        specificationDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(specificationDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_specification"), panel.getButtons().getDefaultButton());
    }

    public static void disposeDeleteSpecification()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete specification...");

        specificationDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Test...
    private static com.zenrano.xstudio.gui.IconDialog testDeleteDialog;

    public static void showDeleteTestDialog(TestDetailsPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete test dialog box...");

        DeleteTestPanel panel = new DeleteTestPanel(aDetailsPanel);
        testDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(testDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_test"), panel.getButtonBar().getDefaultButton());
    }

    public static void disposeDeleteTest()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete test...");

        testDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Testcase...
    private static com.zenrano.xstudio.gui.IconDialog testcaseDeleteDialog;

    /**
     * The owner is a ResultsTabsPanel. The reusable-testcase section below takes a CaseNode
     * instead, and it stores its dialog in a separate field.
     */
    public static void showDeleteTestcaseDialog(ResultsTabsPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete testcase dialog box...");

        DeleteTestcasePanel panel = new DeleteTestcasePanel(aDetailsPanel);
        testcaseDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(testcaseDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_testcase"), panel.getButtonPanel().getDefaultButton());
    }

    public static void disposeDeleteTestcase()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete testcase...");

        testcaseDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Reusable Testcase...
    private static com.zenrano.xstudio.gui.IconDialog reusableTestcaseDeleteDialog;

    /**
     * The reusable-testcase dialog is kept apart from testcaseDeleteDialog, so the two sections do
     * not overwrite each other.
     */
    public static void showDeleteReusableTestcaseDialog(CaseNode aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete reusabletestcase dialog box...");

        DeleteReusableTestcasePanel panel = new DeleteReusableTestcasePanel(aDetailsPanel);
        reusableTestcaseDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(reusableTestcaseDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_reusable_testcase"), panel.getButtonBar().getDefaultButton());
    }

    public static void disposeDeleteReusableTestcase()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete reusable testcase...");

        reusableTestcaseDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Campaign...
    private static com.zenrano.xstudio.gui.IconDialog campaignDeleteDialog;

    public static void showDeleteCampaignDialog(CampaignResultsPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete campaign dialog box...");

        DeleteCampaignPanel panel = new DeleteCampaignPanel(aDetailsPanel);
        campaignDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(campaignDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_campaign"), panel.getButtonPanel().getDefaultButton());
    }

    public static void disposeDeleteCampaign()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete campaign...");

        campaignDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Exploratory Session
    private static com.zenrano.xstudio.gui.IconDialog exploratorySessionDeleteDialog;

    /**
     * The exploratory-session and campaign-session sections use separate fields, so each dispose
     * method closes only its own kind of dialog.
     */
    public static void showDeleteExploratorySessionDialog(TabbedOwner aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete exploratory session dialog box...");

        DeleteExploratorySessionPanel panel = new DeleteExploratorySessionPanel(aDetailsPanel);
        exploratorySessionDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(exploratorySessionDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_exploratory_session"), panel.getButtonBar().getDefaultButton());
    }

    public static void disposeDeleteExploratorySession()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete exploratory session...");

        exploratorySessionDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Campaign Session
    private static com.zenrano.xstudio.gui.IconDialog campaignSessionDeleteDialog;

    public static void showDeleteCampaignSessionDialog(SessionResultsPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete campaign session dialog box...");

        DeleteCampaignSessionPanel panel = new DeleteCampaignSessionPanel(aDetailsPanel);
        campaignSessionDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(campaignSessionDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_campaign_session"), panel.getButtonBar().getDefaultButton());
    }

    public static void disposeDeleteCampaignSession()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete campaign session...");

        campaignSessionDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Defect...
    private static com.zenrano.xstudio.gui.IconDialog defectDeleteDialog;

    public static void showDeleteDefectDialog(TreeTableNodeProvider aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete defect dialog box...");

        DeleteDefectPanel panel = new DeleteDefectPanel(aDetailsPanel);
        defectDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(defectDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_defect"), panel.getButtonBar().getDefaultButton());
    }

    public static void disposeDeleteDefect()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete defect...");

        defectDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Schedule...
    private static com.zenrano.xstudio.gui.IconDialog scheduleDeleteDialog;

    public static void showDeleteScheduleDialog(ScheduleItemTabs aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete schedule dialog box...");

        DeleteSchedulePanel panel = new DeleteSchedulePanel(aDetailsPanel);
        scheduleDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        // The schedule panel exposes its default button through getActionPanel rather than a
        // button bar.
        showDialog(scheduleDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_schedule"), panel.getActionPanel().getDefaultButton());
    }

    public static void disposeDeleteSchedule()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete schedule...");

        scheduleDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Attribute...
    private static com.zenrano.xstudio.gui.IconDialog attributeDeleteDialog;

    /**
     * The trace is written on every call, even when no dialog ends up being opened.
     */
    public static void showDeleteAttributeDialog(PanelContext aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete attribute dialog box...");

        // only open the dialog when something is selected
        if (aDetailsPanel.getSelection().getTable().getSelectedCount() > 0)
        {
            DeleteAttributePanel panel = new DeleteAttributePanel(aDetailsPanel);
            attributeDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
            showDialog(attributeDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_attribute"), panel.getButtons().getDefaultButton());
        }
    }

    /**
     * Closes the dialog stored by the last showDeleteAttributeDialog call that passed the
     * selection check.
     */
    public static void disposeDeleteAttribute()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete attribute...");

        attributeDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Custom Field...
    private static com.zenrano.xstudio.gui.IconDialog customFieldDeleteDialog;

    /**
     * Precondition: the panel must actually be a ParentConfigPanel, because the selection check
     * below casts it; any other BasePanel throws ClassCastException. The item kind is passed to
     * the panel unchanged.
     */
    public static void showDeleteCustomFieldDialog(BasePanel aDetailsPanel, short itemKind)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete custom field dialog box...");

        // No dialog is created when no row is selected in the panel's tree table, and
        // customFieldDeleteDialog is left as it was.
        if (((ParentConfigPanel) aDetailsPanel).getTreeTable().getTable().getSelectedCount() > 0)
        {
            DeleteCustomFieldPanel panel = new DeleteCustomFieldPanel(aDetailsPanel, itemKind);
            customFieldDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
            showDialog(customFieldDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_custom_field"), panel.getButtonBar().getDefaultButton());
        }
    }

    /**
     * Closes the custom-field dialog only if one was opened; a show call that found no selection
     * stores nothing.
     */
    public static void disposeDeleteCustomField()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete custom field...");

        customFieldDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Param...
    private static com.zenrano.xstudio.gui.IconDialog paramDeleteDialog;

    public static void showDeleteParamDialog(PanelContext aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete param dialog box...");

        // The same guard as for attributes: the selection is read through getSelection on the
        // PanelContext, and a count of 0 opens nothing.
        if (aDetailsPanel.getSelection().getTable().getSelectedCount() > 0)
        {
            DeleteParamPanel panel = new DeleteParamPanel(aDetailsPanel);
            paramDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
            showDialog(paramDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_param"), panel.getButtonBar().getDefaultButton());
        }
    }

    public static void disposeDeleteParam()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete param...");

        paramDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Absence...
    private static com.zenrano.xstudio.gui.IconDialog absenceDeleteDialog;

    public static void showDeleteAbsenceDialog(TestDetailsPanel2 aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete absence dialog box...");

        // Here the selection is read from the table returned by getContent. With no selected row,
        // absenceDeleteDialog is not reassigned.
        if (aDetailsPanel.getContent().getTable().getSelectedCount() > 0)
        {
            DeleteAbsencePanel panel = new DeleteAbsencePanel(aDetailsPanel);
            absenceDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
            showDialog(absenceDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_absence"), panel.getButtons().getDefaultButton());
        }
    }

    public static void disposeDeleteAbsence()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete absence...");

        absenceDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Holiday...
    private static com.zenrano.xstudio.gui.IconDialog holidayDeleteDialog;

    public static void showDeleteHolidayDialog(TabbedCountryPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete holiday dialog box...");

        // The selection is taken from the holiday form's table. A count of 0 skips the dialog and
        // leaves holidayDeleteDialog unchanged.
        if (aDetailsPanel.getHolidayForm().getTable().getSelectedCount() > 0)
        {
            DeleteHolidayPanel panel = new DeleteHolidayPanel(aDetailsPanel);
            holidayDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
            showDialog(holidayDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_holiday"), panel.getButtons().getDefaultButton());
        }
    }

    public static void disposeDeleteHoliday()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete holiday...");

        holidayDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    private static com.zenrano.xstudio.gui.IconDialog attachmentDeleteDialog;

    /**
     * The three attachment show methods below all store their dialog in attachmentDeleteDialog.
     * Opening any one of them replaces the reference held by the others.
     */
    public static void showDeleteAttachmentDialog(AttachmentsPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete attachment dialog box for a regular dispPanel...");

        DeleteAttachmentPanel panel = new DeleteAttachmentPanel(aDetailsPanel);
        attachmentDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(attachmentDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_attachment"), panel.getButtonBar().getDefaultButton());
    }

    // -----------------------------------------------------------------------------

    public static void showDeleteAttachmentForTestcaseExecutionDialog(AttachmentsPanel aDetailsPanel, FilterableTreeNode treeNode)
    {
        // This variant passes the tree node to the panel as a second constructor argument. The
        // other two attachment variants use the one-argument constructor.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete attachment dialog box for a testcase execution dispPanel...");

        DeleteAttachmentPanel panel = new DeleteAttachmentPanel(aDetailsPanel, treeNode);
        attachmentDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(attachmentDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_attachment"), panel.getButtonBar().getDefaultButton());
    }

    // -----------------------------------------------------------------------------

    public static void showDeleteItemAttachmentDialog(ItemDetailsPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete attachment dialog box...");

        // The owner here is an ItemDetailsPanel rather than an AttachmentsPanel, but the dialog
        // shares the attachment title key and field.
        DeleteAttachmentPanel panel = new DeleteAttachmentPanel(aDetailsPanel);
        attachmentDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(attachmentDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_attachment"), panel.getButtonBar().getDefaultButton());
    }

    /**
     * Closes whichever attachment dialog was opened most recently, whichever of the three show
     * methods created it.
     */
    public static void disposeDeleteAttachment()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete attribute...");

        attachmentDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // Process...
    private static com.zenrano.xstudio.gui.IconDialog processDeleteDialog;

    public static void showDeleteProcessDialog(MemoryProcessPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete process dialog box...");

        DeleteProcessPanel panel = new DeleteProcessPanel(aDetailsPanel);
        processDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(processDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_process"), panel.getButtonPanel().getDefaultButton());
    }

    public static void disposeDeleteProcess()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete process...");

        processDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    // HardDisk...
    private static com.zenrano.xstudio.gui.IconDialog hardDiskDeleteDialog;

    /**
     * The hard-disk section uses the general DeleteConfirmPanel instead of a panel class of its
     * own.
     */
    public static void showDeleteHardDiskDialog(HardDiskListPanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete hard disk dialog box...");

        DeleteConfirmPanel panel = new DeleteConfirmPanel(aDetailsPanel);
        hardDiskDeleteDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(hardDiskDeleteDialog, panel, AppContext.localization.getTerm("window_title.Delete_hard_disk"), panel.getButtonPanel().getDefaultButton());
    }

    public static void disposeDeleteHardDisk()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing delete hard disk...");

        hardDiskDeleteDialog.dispose();
    }

    // -----------------------------------------------------------------------------

    private static com.zenrano.xstudio.gui.IconDialog deleteOidDialog;

    /**
     * The dialog is stored in deleteOidDialog like the others, and it is replaced on every call.
     */
    public static void showDeleteOidDialog(GraphFeaturePanel aDetailsPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing delete oid dialog box...");

        DeleteOidPanel panel = new DeleteOidPanel(aDetailsPanel);
        deleteOidDialog = new com.zenrano.xstudio.gui.IconDialog();
        showDialog(deleteOidDialog, panel, AppContext.localization.getTerm("window_title.Delete_oid"), panel.getButtonPanel().getDefaultButton());
    }

    // -----------------------------------------------------------------------------
}
