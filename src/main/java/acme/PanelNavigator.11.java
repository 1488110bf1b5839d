package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.IconDialog;
import java.io.File;
import java.util.Vector;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;

// Actions that open and close the edit, create and copy dialogs, together with the dialog
// window fields those actions share.
public class PanelNavigator implements ImportTask, IConstants, IConstantsThread
{
	// windows
	private static IconDialog			filterReqAttributesWindow;
	/**
	 * Holds the edit user profile dialog, which disposeEditUserProfile closes.
	 */
	private static IconDialog			attributeWindow;

	/**
	 * Shared by showCreateConfDialog and showCopyConfDialog, so disposeCreateConf closes whichever
	 * of the two was opened last.
	 */
	private static IconDialog			createConfDialog;
	private static IconDialog			createUserProfileDialog;
	/**
	 * Shared by the create and copy monitoring configuration dialogs; disposeCreateMonitoringConf
	 * closes either one.
	 */
	private static IconDialog			createMonitoringConfDialog;
	private static IconDialog			createProjectDialog;
	/**
	 * Holds the create task dialog; disposeCreateTask disposes what this field refers to.
	 */
	private static IconDialog			copyDialog;
	private static IconDialog			createSprintDialog;
	/**
	 * Shared by showAddConfFormDialog and showAddConfDialog; disposeAddConfForm closes whichever
	 * was opened last.
	 */
	private static IconDialog			addConfFormDialog;
	private static IconDialog			editAttributeDialog;
	private static IconDialog			editParamDialog;
	private static IconDialog			editAttributeDialogWindow;
	private static IconDialog			editParamDialogWindow;
	private static IconDialog			editAbsenceDialog;
	private static IconDialog			editHolidayDialog;
	private static IconDialog			editCustomFieldDialog;
	private static IconDialog			attachmentWindow;
	private static IconDialog			deleteDialog;
	private static IconDialog			moveUserDialog;
	private static IconDialog			moveUserGroupDialog;
	private static IconDialog			moveSutDialog;
	private static IconDialog			moveAgentDialog;
	private static IconDialog			moveSqlReportDialog;
	private static IconDialog			moveAssetDialog;
	private static IconDialog			moveRequirementDialog;
	private static IconDialog			moveSpecificationDialog;
	private static IconDialog			moveTestDialog;
	private static IconDialog			moveReusableTestcaseDialog;
	private static IconDialog			moveCampaignDialog;
	private static IconDialog			moveExploratorySessionDialog;
	private static IconDialog			moveDefectDialog;
	private static IconDialog			moveProjectDialog;
	private static IconDialog			copySutDialog;
	private static IconDialog			copyRequirementDialog;
	private static IconDialog			copySpecificationDialog;
	private static IconDialog			copyTestDialog;
	private static IconDialog			copyTestcaseDialog;
	private static IconDialog			copyReusableTestcaseDialog;
	private static IconDialog			copyFolderDialog;
	private static IconDialog			copyCampaignDialog;
	private static IconDialog			copyCampaignSessionDialog;
	private static IconDialog			copyUserProfileDialog;

	// progress bar
	protected static ProgressMonitor	progressMonitor;		// window telling that workers are currently busy
	protected static ReportWorker		pdfReport;
	protected static FilterThread		currentTask;
	protected static CThreadState		threadState;
	protected static CThread			workerThread;
	protected static CThreadState		monitorState;
	protected static Timer				refreshTimer2;

	/**
	 * Opens a dialog only when at least one table row is selected. Each call replaces
	 * editAttributeDialogWindow, so only the newest dialog can be disposed.
	 */
	public static void showEditAttributeDialog(PanelContext panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing edit attribute dialog box...");

		// cannot edit if there is nothing selected...
		if(panel.getSelection().getTable().getSelectedCount() > 0)
		{
			CreateAttributePanel2 panel2 = new CreateAttributePanel2(panel);

			editAttributeDialogWindow = new IconDialog();
			showDialog(editAttributeDialogWindow, panel2, AppContext.localization.getTerm("window_title.Edit_attribute"), true, false, panel2.getButtons().getDefaultButton(), panel2.getForm().getField(0).getComponent());
		}
	}

	/**
	 * Call this only after showEditAttributeDialog has built a dialog. The field is null before
	 * the first one, and a show with an empty selection leaves the previous dialog in place.
	 */
	public static void disposeEditAttributeDialog()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing edit attribute...");

		editAttributeDialogWindow.dispose();
	}

	public static void showEditParamDialog(PanelContext panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing edit param dialog box...");

		// cannot edit if there is nothing selected...
		if(panel.getSelection().getTable().getSelectedCount() > 0)
		{
			CreateParamPanel panel2 = new CreateParamPanel(panel);

			editParamDialogWindow = new IconDialog();
			showDialog(editParamDialogWindow, panel2, AppContext.localization.getTerm("window_title.Edit_param"), true, false, panel2.getButtons().getDefaultButton(), panel2.getForm().getField(0).getComponent());
		}
	}

	/**
	 * Same rule as disposeEditAttributeDialog: it needs a preceding show that found a selected
	 * row.
	 */
	public static void disposeEditParamDialog()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing edit param...");

		editParamDialogWindow.dispose();
	}

	public static void showEditCustomFieldDialog(BasePanel panel, short msgId)
	{
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing edit custom field dialog box...");

        // cannot edit if there is nothing selected...
        if(((CustomFieldsPanel) panel).getTreeTable().getTable().getSelectedCount() > 0)
        {
        	CustomFieldEditPanel panel2 = new CustomFieldEditPanel(panel, msgId);

	        editCustomFieldDialog = new IconDialog();
	        showDialog(editCustomFieldDialog, panel2, AppContext.localization.getTerm("window_title.Edit_custom_field"), false, false, panel2.getButtons().getDefaultButton(), panel2.getForm().getField(0).getComponent());
        }
    }

	/**
	 * Needs a preceding showEditCustomFieldDialog that found a selected row; otherwise the field
	 * is null or an earlier dialog.
	 */
	public static void disposeEditCustomFieldDialog()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing edit custom field...");

		editCustomFieldDialog.dispose();
	}

	public static void showEditAbsenceDialog(TestDetailsPanel2 panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing edit absence dialog box...");

		// cannot edit if there is nothing selected...
		if(panel.getContent().getTable().getSelectedCount() > 0)
		{
			AbsenceEditPanel panel2 = new AbsenceEditPanel(panel);

			editAbsenceDialog = new IconDialog();
			// Focus is handed to form field 1, not field 0 as in the attribute and param dialogs.
			showDialog(editAbsenceDialog, panel2, AppContext.localization.getTerm("window_title.Edit_absence"), false, false, panel2.getButtonPanel().getDefaultButton(), panel2.getFormPanel().getField(1).getComponent());
		}
	}

	public static void disposeEditAbsenceDialog()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing edit absence...");

		editAbsenceDialog.dispose();
	}

	public static void showEditHolidayDialog(TabbedCountryPanel panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing edit holiday dialog box...");

		// cannot edit if there is nothing selected...
		if(panel.getHolidayForm().getTable().getSelectedCount() > 0)
		{
			HolidayEditPanel panel2 = new HolidayEditPanel(panel);

			editHolidayDialog = new IconDialog();
			// Focus is handed to form field 2 of the holiday form.
			showDialog(editHolidayDialog, panel2, AppContext.localization.getTerm("window_title.Edit_holiday"), true, false, panel2.getButtons().getDefaultButton(), panel2.getForm().getField(2).getComponent());
		}
	}

	public static void disposeEditHolidayDialog()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing edit holiday...");

		editHolidayDialog.dispose();
	}
	
	public static void createAttachment(AttachmentsPanel panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "creating attachment...");

		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(AppContext.workingDir);

		if(chooser.showOpenDialog(panel.getParentWindow()) == JFileChooser.APPROVE_OPTION)
		{
			File file = chooser.getSelectedFile();
			// Remembers the chosen file's folder so the next chooser opens there. Nothing changes
			// when the chooser is cancelled.
			AppContext.workingDir = file.getParentFile();

			// Only an approved choice reaches the panel. A cancelled chooser adds nothing.
			panel.addFile(file);
		}
	}

	/**
	 * Same flow as createAttachment, but the chooser is parented to the panel's core and the file
	 * goes in as a tree node.
	 */
	public static void createAttachmentFromTree(FolderDetailsPanel panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "creating attachment...");

		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(AppContext.workingDir);

		if(chooser.showOpenDialog(panel.getCore()) == JFileChooser.APPROVE_OPTION)
		{
			File file = chooser.getSelectedFile();
			AppContext.workingDir = file.getParentFile();

			panel.insertFileNode(file);
		}
	}
	
	public static void showCreateProjectDialog(FolderDetailsPanel panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing create project dialog box...");

		CreateProjectPanel panel2 = new CreateProjectPanel(panel);

		createProjectDialog = new IconDialog();
		// Fixed preferred size of 860 by 700, given together with AppContext.scaleX.
		createProjectDialog.setPreferredSize(new CDimension(AppContext.scaleX, 860, 700));
		showDialog(createProjectDialog, panel2, AppContext.localization.getTerm("window_title.Create_project"), false, false, panel2.getButtonBar().getDefaultButton(), panel2.getForm().getField(1).getComponent());
	}

	public static void disposeCreateProject()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing create project...");

		createProjectDialog.dispose();
	}

	public static void showCreateTaskDialog(ResultsTabsPanel panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing create task dialog box...");

		// No selection or core check here, so a dialog is always opened and copyDialog is always
		// replaced.
		CreateTaskPanel panel2 = new CreateTaskPanel(panel);

		copyDialog = new IconDialog();
		copyDialog.setPreferredSize(new CDimension(AppContext.scaleX, 860, 700));
		showDialog(copyDialog, panel2, AppContext.localization.getTerm("window_title.Create_task"), false, false, panel2.getButtonPanel().getDefaultButton(), panel2.getFormPanel().getField(1).getComponent());
	}

	public static void disposeCreateTask()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing create task...");

		copyDialog.dispose();
	}

	public static void showCreateSprintDialog(MainWindow2 panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing create sprint dialog box...");

		CreateSprintPanel panel2 = new CreateSprintPanel(panel);

		createSprintDialog = new IconDialog();
		createSprintDialog.setPreferredSize(new CDimension(AppContext.scaleX, 860, 700));
		showDialog(createSprintDialog, panel2, AppContext.localization.getTerm("window_title.Create_sprint"), false, false, panel2.getButtonPanel().getDefaultButton(), panel2.getForm().getField(1).getComponent());
	}

	public static void disposeCreateSprint()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing create sprint...");

		createSprintDialog.dispose();
	}

	public static void showCreateConfDialog(ConfigurationPanel panel, int subSystem, String country)
	{
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing create conf dialog box...");

        CreateConfigPanel panel2 = new CreateConfigPanel(panel, subSystem, country, false);
        // A panel whose getCore() is null gets no dialog, and createConfDialog keeps its earlier
        // value for disposeCreateConf.
        if(panel2.getCore() != null)
        {
	       	createConfDialog = new IconDialog();
	       	showDialog(createConfDialog, panel2, AppContext.localization.getTerm("window_title.Create_configuration"), true, false, panel2.getButtons().getDefaultButton(), null);
        }
    }

	public static void disposeCreateConf()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing create conf...");

		createConfDialog.dispose();
	}

	public static void showCreateUserProfileDialog(UserRightsPanel panel)
	{
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing create user profile dialog box...");

        // The three user profile dialogs build the same UserCreatePanel and differ only in the
        // mode value passed here (1 here, 2 for copy, 3 for edit).
        UserCreatePanel panel2 = new UserCreatePanel(panel, (short) 1);
        // A panel whose getCore() is null opens no dialog and leaves createUserProfileDialog as it
        // was.
        if(panel2.getCore() != null)
        {
	       	createUserProfileDialog = new IconDialog();
	       	createUserProfileDialog.setPreferredSize(new CDimension(AppContext.scaleX, 860, 700));
	       	showDialog(createUserProfileDialog, panel2, AppContext.localization.getTerm("window_title.Create_user_profile"), false, false, panel2.getButtonPanel().getDefaultButton(), null);
        }
    }

	public static void disposeCreateUserProfile()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing create user profile...");

		createUserProfileDialog.dispose();
	}

	public static void showCopyUserProfileDialog(UserRightsPanel panel)
	{
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy user profile dialog box...");

        UserCreatePanel panel2 = new UserCreatePanel(panel, (short) 2);
        if(panel2.getCore() != null)
        {
	       	copyUserProfileDialog = new IconDialog();
	       	showDialog(copyUserProfileDialog, panel2, AppContext.localization.getTerm("window_title.Copy_user_profile"), false, false, panel2.getButtonPanel().getDefaultButton(), null);
        }
    }

	public static void disposeCopyUserProfile()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing copy user profile...");

		copyUserProfileDialog.dispose();
	}

	public static void showEditUserProfileDialog(UserRightsPanel panel)
	{
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing edit user profile dialog box...");

        // The edit mode is stored in attributeWindow, not in a field of its own.
        UserCreatePanel panel2 = new UserCreatePanel(panel, (short) 3);
        if(panel2.getCore() != null)
        {
	       	attributeWindow = new IconDialog();
	       	showDialog(attributeWindow, panel2, AppContext.localization.getTerm("window_title.Edit_user_profile"), false, false, panel2.getButtonPanel().getDefaultButton(), null);
        }
    }

	/**
	 * Needs a preceding showEditUserProfileDialog whose panel had a core; otherwise the field is
	 * null or an earlier dialog.
	 */
	public static void disposeEditUserProfile()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing edit user profile...");

		attributeWindow.dispose();
	}

	public static void showAddConfFormDialog(FormTabsPanel panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing add conf form dialog box...");

		AddConfigurationPanel panel2 = new AddConfigurationPanel(panel, false);
		if(panel2.getCore() != null)
		{
			addConfFormDialog = new IconDialog();
			showDialog(addConfFormDialog, panel2, AppContext.localization.getTerm("window_title.Add_configuration_form"), true, false, panel2.getButtonPanel().getDefaultButton(), null);
		}
	}

	public static void disposeAddConfForm()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing add conf form...");

		addConfFormDialog.dispose();
	}

	/**
	 * Acts directly on the panel's selected form, with no dialog and no confirmation.
	 */
	public static void removeConfForm(FormTabsPanel panel)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "removing conf form...");

		panel.removeSelectedForm();
	}

	/**
	 * Same panel class as showAddConfFormDialog but built with true instead of false. The result
	 * lands in the same field, so disposeAddConfForm closes it.
	 */
	public static void showAddConfDialog(FormTabsPanel panel)
	{
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing add conf dialog box...");

        AddConfigurationPanel panel2 = new AddConfigurationPanel(panel, true);
        if(panel2.getCore() != null)
        {
	       	addConfFormDialog = new IconDialog();
	       	showDialog(addConfFormDialog, panel2, AppContext.localization.getTerm("window_title.Add_configuration_form"), true, false, panel2.getButtonPanel().getDefaultButton(), null);
        }
    }

	public static void showCreateMonitoringConfDialog(MonitoringConfPanel configuration)
	{
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing create monitoring conf dialog box...");

        CreateMonitoringConfPanel panel = new CreateMonitoringConfPanel(configuration, false);
        if(panel.getCore() != null)
        {
	        createMonitoringConfDialog = new IconDialog();
	        showDialog(createMonitoringConfDialog, panel, AppContext.localization.getTerm("window_title.Create_monitoring_configuration"), false, false, panel.getButtonPanel().getDefaultButton(), null);
        }
    }

	public static void disposeCreateMonitoringConf()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing create monitoring conf...");

		createMonitoringConfDialog.dispose();
	}

  /**
   * Differs from showCreateConfDialog only in passing true to CreateConfigPanel. It reuses
   * createConfDialog and disposeCreateConf.
   */
  public static void showCopyConfDialog(ConfigurationPanel panel, int subSystem, String country)
  {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy conf dialog box...");

    CreateConfigPanel panel2 = new CreateConfigPanel(panel, subSystem, country, true);
    if(panel2.getCore() != null)
    {
	    createConfDialog = new IconDialog();
	    showDialog(createConfDialog, panel2, AppContext.localization.getTerm("window_title.Create_configuration"), true, false, panel2.getButtons().getDefaultButton(), null);
	  }
  }

  /**
   * Reuses createMonitoringConfDialog, so disposeCreateMonitoringConf also closes this copy
   * dialog.
   */
  public static void showCopyMonitoringConfDialog(MonitoringConfPanel configuration)
  {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy conf dialog box...");

      CreateMonitoringConfPanel panel = new CreateMonitoringConfPanel(configuration, true);
      if(panel.getCore() != null)
      {
        createMonitoringConfDialog = new IconDialog();
        showDialog(createMonitoringConfDialog, panel, AppContext.localization.getTerm("window_title.Create_configuration"), false, false, panel.getButtonPanel().getDefaultButton(), null);
      }
  }

  public static void showCopySutDialog(MainWindow panel)
  {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy sut dialog box...");

      // Built without a getCore() check, so a dialog is always opened and copySutDialog is always
      // replaced.
      CopySutPanel panel2 = new CopySutPanel(panel);

      copySutDialog = new IconDialog();
      showDialog(copySutDialog, panel2, AppContext.localization.getTerm("window_title.Copy_sut"), false, false, panel2.getButtonPanel().getDefaultButton(), null);
  }

  public static void disposeCopySut()
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing copy sut...");

	  copySutDialog.dispose();
  }

  public static void showCopyRequirementDialog(RequirementDetailsPanel panel)
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy requirement dialog box...");

	  CopyRequirementPanel panel2 = new CopyRequirementPanel(panel);

	  copyRequirementDialog = new IconDialog();
	  showDialog(copyRequirementDialog, panel2, AppContext.localization.getTerm("window_title.Copy_requirement"), false, false, panel2.getButtonPanel().getDefaultButton(), null);
  }

  public static void disposeCopyRequirement()
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing copy requirement...");

	  copyRequirementDialog.dispose();
  }

  public static void showCopySpecificationDialog(ItemDetailPanel panel)
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy specification dialog box...");

	  CopySpecificationPanel panel2 = new CopySpecificationPanel(panel);

	  copySpecificationDialog = new IconDialog();
	  showDialog(copySpecificationDialog, panel2, AppContext.localization.getTerm("window_title.Copy_specification"), false, false, panel2.getButtons().getDefaultButton(), null);
  }

  public static void disposeCopySpecification()
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing copy speciciation...");

	  copySpecificationDialog.dispose();
  }

  public static void showCopyTestDialog(TestDetailsPanel panel)
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy test dialog box...");

	  CopyTestPanel2 panel2 = new CopyTestPanel2(panel);

	  copyTestDialog = new IconDialog();
	  showDialog(copyTestDialog, panel2, AppContext.localization.getTerm("window_title.Copy_test"), false, false, panel2.getButtons().getDefaultButton(), null);
  }

  public static void disposeCopyTest()
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing copy test...");

	  copyTestDialog.dispose();
  }

  public static void showCopyTestcaseDialog(TestcaseDetailsPanel panel)
  {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy testcase dialog box...");

    CopyTestcasePanel2 panel2 = new CopyTestcasePanel2(panel);
    if(panel2.getCore() != null)
    {
      copyTestcaseDialog = new IconDialog();
      showDialog(copyTestcaseDialog, panel2, AppContext.localization.getTerm("window_title.Copy_testcase"), false, false, panel2.getButtonBar().getDefaultButton(), null);
    }
    else
    {
      // Cleared when no dialog is built, so disposeCopyTestcase skips the dispose instead of
      // closing an earlier dialog or dereferencing null.
      copyTestcaseDialog = null;
    }
  }

  public static void disposeCopyTestcase()
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing copy testcase...");

    // After a show that built no dialog the field is null, and this check turns the dispose into a
    // no-op.
    if(copyTestcaseDialog != null)
    {
      copyTestcaseDialog.dispose();
    }
  }

  public static void showCopyReusableTestcaseDialog(CaseNode panel)
  {
    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy reusable testcase dialog box...");

    CopyTestcasePanel panel2 = new CopyTestcasePanel(panel);
    if(panel2.getCore() != null)
    {
      copyReusableTestcaseDialog = new IconDialog();
      showDialog(copyReusableTestcaseDialog, panel2, AppContext.localization.getTerm("window_title.Copy_reusable_testcase"), false, false, panel2.getButtonPanel().getDefaultButton(), null);
    }
    else
    {
      // Cleared for the same reason as in showCopyTestcaseDialog, so the matching dispose can tell
      // no dialog was opened.
      copyReusableTestcaseDialog = null;
    }
  }

  public static void disposeCopyReusableTestcase()
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing copy reusable testcase...");

    if(copyReusableTestcaseDialog != null)
    {
      copyReusableTestcaseDialog.dispose();
    }
  }

  /**
   * The type value is passed through to CopyTestPanel unchanged. The folder dialog is always
   * opened.
   */
  public static void showCopyFolderDialog(FolderDetailsPanel panel, short type)
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy folder dialog box...");

	  CopyTestPanel panel2 = new CopyTestPanel(panel, type);

	  copyFolderDialog = new IconDialog();
	  showDialog(copyFolderDialog, panel2, AppContext.localization.getTerm("window_title.Copy_folder"), false, false, panel2.getButtons().getDefaultButton(), null);
  }

  public static void disposeCopyFolder()
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing copy folder...");

	  copyFolderDialog.dispose();
  }

  public static void showCopyCampaignDialog(CampaignResultsPanel panel)
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy campaign dialog box...");

	  CopyCampaignPanel panel2 = new CopyCampaignPanel(panel);

	  copyCampaignDialog = new IconDialog();
	  showDialog(copyCampaignDialog, panel2, AppContext.localization.getTerm("window_title.Copy_campaign"), false, false, panel2.getButtonBar().getDefaultButton(), null);
  }

  public static void disposeCopyCampaign()
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing copy campaign...");

	  copyCampaignDialog.dispose();
  }

  public static void showCopyCampaignSessionDialog(SessionResultsPanel session)
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "showing copy campaign session dialog box...");

	  // All three lists are read from the session before the check, and their sizes are logged so
	  // a rejected session can be traced.
	  Vector realCategories = session.getRealCategories();
	  Vector categories = session.getCategories();
	  Vector configurations = session.getConfigurations();
	  
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "- nb real categories : " + realCategories.size());
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "- category           : " + categories);
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "- configuration      : " + configurations);
	  	  
	  // every real category needs both a category and a configuration
	  if(categories.size() == realCategories.size() && configurations.size() == realCategories.size())
	  {
	  	  CopyCampaignSessionPanel panel2 = new CopyCampaignSessionPanel(session);
	  	  copyCampaignSessionDialog = new IconDialog();

	  	  // This dialog alone uses 900 by 600 instead of the 860 by 700 used by the create
	  	  // dialogs.
	  	  copyCampaignSessionDialog.setPreferredSize(new CDimension(AppContext.scaleX, 900, 600));
	  	  showDialog(copyCampaignSessionDialog, panel2, AppContext.localization.getTerm("window_title.Copy_campaign_session"), false, false, panel2.getButtonBar().getDefaultButton(), null);
		}
		else
		{
			// The null parent means the message is not tied to any window.
			// copyCampaignSessionDialog is left unchanged here.
			CUtils.showErrorMessage(null, AppContext.localization.getTerm("error.title.Invalid_session"), AppContext.localization.getTerm("error.content.Missing_conf"), JOptionPane.ERROR_MESSAGE);	
		}
	}

  public static void disposeCopyCampaignSession()
  {
	  CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[actions       ]  ", "disposing copy campaign session...");

	  // Call this only after a show that passed the size check. Otherwise the field is null or
	  // still refers to an earlier dialog.
	  copyCampaignSessionDialog.dispose();
  }

}
