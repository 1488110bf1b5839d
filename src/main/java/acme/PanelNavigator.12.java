package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.filter.CExcelFilter;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.IconDialog;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Static entry points that build a panel, wrap it in a new IconDialog and keep that dialog in a
 * static field so the matching disposeX method can close it. Each showX call replaces the stored
 * dialog, so only the most recent dialog of each kind can be closed through this class. Most
 * disposeX methods call dispose() with no null check, so they must only run after their showX
 * method has stored a dialog; before that they throw NullPointerException.
 */
public class PanelNavigator implements ImportTask, IConstants, IConstantsThread {

	private static IconDialog		moveFolderDialog;
	private static IconDialog		moveUserDialog;
	private static IconDialog		moveUserGroupDialog;
	private static IconDialog		moveSutDialog;
	private static IconDialog		moveAgentDialog;
	private static IconDialog		moveSqlReportDialog;
	private static IconDialog		moveAssetDialog;
	private static IconDialog		moveRequirementDialog;
	private static IconDialog		moveSpecificationDialog;
	private static IconDialog		moveTestDialog;
	private static IconDialog		moveReusableTestcaseDialog;
	private static IconDialog		moveCampaignDialog;
	private static IconDialog		moveExploratorySessionDialog;
	private static IconDialog		moveDefectDialog;
	private static IconDialog		moveProjectDialog;
	private static IconDialog		moveTaskDialog;
	private static IconDialog		copySutDialog;
	private static IconDialog		copyRequirementDialog;
	private static IconDialog		copySpecificationDialog;
	private static IconDialog		copyTestDialog;
	private static IconDialog		copyTestcaseDialog;
	private static IconDialog		copyReusableTestcaseDialog;
	private static IconDialog		copyFolderDialog;
	private static IconDialog		copyCampaignDialog;
	private static IconDialog		copyCampaignSessionDialog;
	private static IconDialog		copyScheduleDialog;
	private static IconDialog		copyUserProfileDialog;
	private static IconDialog		mergeCampaignSessionsDialog;
	private static IconDialog		generateResidualTestsDialog;
	private static IconDialog		emptyFolderDialog;
	private static IconDialog		deleteCompanyDialog;
	private static IconDialog		deleteCategoryDialog;
	private static IconDialog		folderDeleteDialog;
	private static IconDialog		runSqlDialog;
	private static IconDialog		runPhysicalDialog;
	private static IconDialog		runResultsDialog;
	private static IconDialog		historyDialog;
	private static IconDialog		folderDialog;
	private static IconDialog		agentDeleteDialog;
	private static IconDialog		deleteDialog;
	private static IconDialog		assetDeleteDialog;
	private static IconDialog		integrityDialog;
	private static IconDialog		scanPhysicalTestsDialog;
	private static IconDialog		scanPhysicalTestsResultsDialog;
	private static IconDialog		runSqlReportWindow;
	private static IconDialog		excelImportFrame;
	private static CreateExploratorySessionPanel	configHolder;

	public static void showCopySchedule(ScheduleItemTabs core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing copy schedule dialog box...");
		
		Vector categories = core.getConfigCategories();
		Vector configs = core.getConfigItems();

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- category           : " + categories);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "- configuration      : " + configs);

		// Categories and configuration items are read as parallel lists. If their sizes differ,
		// only the error is shown and no dialog is created, so copyScheduleDialog keeps its
		// previous value.
		if (categories.size() != configs.size()) {
			CUtils.showErrorMessage(null, AppSettings.localization.getTerm("error.title.Invalid_schedule"), 
					AppSettings.localization.getTerm("error.content.Missing_conf"), JOptionPane.ERROR_MESSAGE);
			
		} else {
			CopySchedulePanel ui = new CopySchedulePanel(core);
			
			copyScheduleDialog = new IconDialog();
			// The base size is 800 by 600, passed to CDimension together with AppSettings.scaleX.
			copyScheduleDialog.setPreferredSize(new CDimension(AppSettings.scaleX, 800, 600));
			showDialog(copyScheduleDialog, ui, AppSettings.localization.getTerm("window_title.Copy_schedule"),
					false, false, ui.getActionBar().getOkButton(), null);
		}
	}

	public static void disposeCopySchedule() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing copy schedule...");
		copyScheduleDialog.dispose();
	}

	public static void showMergeCampaignSessions(Campaign core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing merge campaign sessions dialog box...");
		MergeCampaignSessionsPanel ui = new MergeCampaignSessionsPanel(core);
		mergeCampaignSessionsDialog = new IconDialog();
		showDialog(mergeCampaignSessionsDialog, ui, AppSettings.localization.getTerm("window_title.Merge_campaign_sessions"),
				false, false, ui.getButtonBar().getOkButton(), null);
	}

	public static void disposeMergeCampaignSessions() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing merge campaign sessions...");
		mergeCampaignSessionsDialog.dispose();
	}

	public static void showGenerateResidualTests(Campaign core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing generate residual tests campaign session dialog box...");
		CopyCampaignSessionPanel2 ui = new CopyCampaignSessionPanel2(core);
		generateResidualTestsDialog = new IconDialog();
		showDialog(generateResidualTestsDialog, ui, AppSettings.localization.getTerm("window_title.Generate_residual_tests_campaign"),
				false, false, ui.getButtonBar().getOkButton(), null);
	}

	public static void disposeGenerateResidualTests() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing generate residual tests campaign...");
		generateResidualTestsDialog.dispose();
	}

	// import data
	protected static ProgressMonitor	progressMonitor;
	protected static ReportThread	pdfReport;
	protected static FilterThread	currentTask;
	protected static CThreadState	threadState;
	protected static ProgressMonitor	importProgressMonitor;
	protected static CThread	workerThread;
	protected static CThreadState	importThreadState;
	protected static Timer				refreshTimer;

	protected static ProgressMonitor	exportProgressMonitor;
	protected static ViewPanel 	currentView;

	public static void importData(Campaign core) {
		CExcelFilter excelFilter = new CExcelFilter();
		JFileChooser jfc = new JFileChooser(new File("data"));
		jfc.addChoosableFileFilter(excelFilter);
		jfc.setFileFilter(excelFilter);
		// This replaces the "data" directory given to the constructor, so the chooser opens in the
		// last used folder.
		jfc.setCurrentDirectory(AppSettings.workingDir);
		int returnVal = jfc.showOpenDialog(core.getCore());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File taskFile = jfc.getSelectedFile();
			// Storing the parent folder makes the next file chooser open where this file was
			// picked.
			AppSettings.workingDir = taskFile.getParentFile();
			// The row count is both the maximum of the progress monitor and the end index given to
			// ImportingThread, which starts at 0. The bar's range therefore matches the rows the
			// worker is asked to process; for 120 counted rows the monitor runs from 0 to 120.
			int progress = ImportTaskUtils.countUsefulRows(taskFile, 0);
			System.out.println("- - - - - progress: " + progress);

			// init progress monitor
			UIManager.put("ProgressMonitor.progressText", AppSettings.localization.getTerm("window_title.Data_import"));
			UIManager.put("OptionPane.minimumSize", new CDimension(AppSettings.scaleX, 400, 110));
			importProgressMonitor = new ProgressMonitor(excelImportFrame, 
					AppSettings.localization.getTerm("label.reading") + "...", "", 0, progress);
			// Both delays are 0 so the monitor pops up at once instead of first estimating how
			// long the work will take.
			importProgressMonitor.setMillisToDecideToPopup(0);
			importProgressMonitor.setMillisToPopup(0);
			
			workerThread = new ImportingThread(importThreadState, core.getImportTarget() , taskFile, 0, progress, null);
			// The timer is created with no listener because ThreadProgressUpdater takes the timer
			// itself as an argument, so the listener can only be built once the timer exists. The
			// listener is added before start(), so no tick is lost. The timer fires every 200 ms.
			refreshTimer = new Timer(200, null);

			ActionListener refreshTask = new ThreadProgressUpdater(
					refreshTimer, importProgressMonitor, workerThread,
					importThreadState);
			refreshTimer.addActionListener(refreshTask);

			// The state is changed while holding the lock on importThreadState because notify()
			// requires the caller to own that monitor; without the synchronized block it throws
			// IllegalMonitorStateException. importThreadState is never assigned in this class, so
			// it must be set before importData runs, or the synchronized statement throws
			// NullPointerException.
			synchronized (importThreadState) {
				// The state is set before workerThread.start(), so the worker sees it from its
				// first check onward.
				importThreadState.setState((short) 2);
				importThreadState.notify();
			}

			// The worker is started before the timer, so the first refresh already sees a running
			// thread.
			workerThread.start();
			refreshTimer.start();
		}
	}

	public static void showMoveFolder(ResultsTabsPanel caller, short initialState, boolean fromDetails) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move folder dialog box...");

		MoveFolderPanel ui = new MoveFolderPanel(caller, initialState, fromDetails);
		moveFolderDialog = new IconDialog();
		showDialog(moveFolderDialog, ui, AppSettings.localization.getTerm("window_title.Move_folder"),
				ui.getButtonBar().getOkButton());
	}

	public static void disposeMoveFolder() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move folder...");
		moveFolderDialog.dispose();
	}

	public static void showMoveUser(UserPanel core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move user dialog box...");

		MoveUserPanel ui = new MoveUserPanel(core);
		moveUserDialog = new IconDialog();
		showDialog(moveUserDialog, ui, AppSettings.localization.getTerm("window_title.Move_user"), ui.getButtons().getOkButton());
	}

	public static void disposeMoveUser() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move user...");
		moveUserDialog.dispose();
	}

	public static void showMoveUserGroup(TreeTableNodeWrapper core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move user group dialog box...");

		MoveUserGroupPanel ui = new MoveUserGroupPanel(core);
		moveUserGroupDialog = new IconDialog();
		showDialog(moveUserGroupDialog, ui, AppSettings.localization.getTerm("window_title.Move_user_group"), ui.getButtonBar().getOkButton());
	}

	public static void disposeMoveUserGroup() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move user group...");
		moveUserGroupDialog.dispose();
	}

	public static void showMoveSut(MainWindow core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move Sut dialog box...");

		MoveSutPanel ui = new MoveSutPanel(core);
		moveSutDialog = new IconDialog();
		showDialog(moveSutDialog, ui, AppSettings.localization.getTerm("window_title.Move_sut"), ui.getButtonPanel().getOkButton());
	}

	public static void disposeMoveSut() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move Sut...");
		moveSutDialog.dispose();
	}

	public static void showMoveAgent(ItemDetailPanel3 core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move Agent dialog box...");

		MoveAgentPanel ui = new MoveAgentPanel(core);
		moveAgentDialog = new IconDialog();
		showDialog(moveAgentDialog, ui, AppSettings.localization.getTerm("window_title.Move_agent"), ui.getButtonBar().getOkButton());
	}

	public static void disposeMoveAgent() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move Agent...");
		moveAgentDialog.dispose();
	}

	public static void showMoveSqlReport(ItemDetailsPanel3 core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move sql report dialog box...");

		MoveSqlReportPanel ui = new MoveSqlReportPanel(core);
		moveSqlReportDialog = new IconDialog();
		showDialog(moveSqlReportDialog, ui, AppSettings.localization.getTerm("window_title.Move_sql_report"),
				ui.getButtonPanel().getOkButton());
	}

	public static void disposeMoveSqlReport() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move sql report...");
		moveSqlReportDialog.dispose();
	}

	public static void showMoveAsset(ObjectDetailsPanel core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move asset dialog box...");

		MoveAssetPanel ui = new MoveAssetPanel(core);
		moveAssetDialog = new IconDialog();
		showDialog(moveAssetDialog, ui, AppSettings.localization.getTerm("window_title.Move_asset"), ui.getButtonBar().getOkButton());
	}

	public static void disposeMoveAsset() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move asset...");
		moveAssetDialog.dispose();
	}

	public static void showMoveRequirement(TreeTableNodeHolder core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move test dialog box...");

		MoveRequirementsPanel ui = new MoveRequirementsPanel(core);
		moveRequirementDialog = new IconDialog();
		showDialog(moveRequirementDialog, ui, AppSettings.localization.getTerm("window_title.Move_requirement"), 
				ui.getButtons().getOkButton());
	}

	public static void disposeMoveRequirement() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move requirement...");
		moveRequirementDialog.dispose();
	}

	public static void showMoveSpecification(ItemDetailPanel core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move test dialog box...");

		MoveSpecificationPanel ui = new MoveSpecificationPanel(core);
		moveSpecificationDialog = new IconDialog();
		showDialog(moveSpecificationDialog, ui, AppSettings.localization.getTerm("window_title.Move_specification"), 
				ui.getButtonPanel().getOkButton());
	}

	public static void disposeMoveSpecification() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move specification...");
		moveSpecificationDialog.dispose();
	}

	public static void showMoveTest(TestDetailsPanel core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move test dialog box...");

		MoveTestsPanel ui = new MoveTestsPanel(core);
		moveTestDialog = new IconDialog();
		showDialog(moveTestDialog, ui, AppSettings.localization.getTerm("window_title.Move_test"), 
				ui.getButtonPanel().getOkButton());
	}

	public static void disposeMoveTest() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move test...");
		moveTestDialog.dispose();
	}

	public static void showMoveReusableTestcase(CaseNode core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move reusable testcase dialog box...");

		MoveReusableTestcasePanel ui = new MoveReusableTestcasePanel(core);
		moveReusableTestcaseDialog = new IconDialog();
		showDialog(moveReusableTestcaseDialog, ui, AppSettings.localization.getTerm("window_title.Move_reusable_testcase"), 
				ui.getButtonBar().getOkButton());
	}

	public static void disposeMoveReusableTestcase() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move reusable testcase...");
		moveReusableTestcaseDialog.dispose();
	}

	public static void showMoveCampaign(CampaignResultsPanel core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move campaign dialog box...");

		MoveCampaignPanel ui = new MoveCampaignPanel(core);
		moveCampaignDialog = new IconDialog();
		showDialog(moveCampaignDialog, ui, AppSettings.localization.getTerm("window_title.Move_campaign"), ui.getButtons().getOkButton());
	}

	public static void disposeMoveCampaign() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move campaign...");
		moveCampaignDialog.dispose();
	}

	public static void showMoveExploratorySession(TabbedOwner core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move exploratory session dialog box...");
	
		MoveToFolderPanel ui = new MoveToFolderPanel(core);
		moveExploratorySessionDialog = new IconDialog();
		showDialog(moveExploratorySessionDialog, ui, AppSettings.localization.getTerm("window_title.Move_exploratory_session"), 
				ui.getButtonPanel().getOkButton());
	}

	public static void disposeMoveExploratorySession() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move exploratory session...");
		moveExploratorySessionDialog.dispose();
	}

	public static void showMoveDefect(TreeTableNodeProvider core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move Defect dialog box...");

		MoveDefectPanel ui = new MoveDefectPanel(core);
		moveDefectDialog = new IconDialog();
		showDialog(moveDefectDialog, ui, AppSettings.localization.getTerm("window_title.Move_defect"), ui.getButtons().getOkButton());
	}

	public static void disposeMoveDefect() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move defect...");
		moveDefectDialog.dispose();
	}

	public static void showMoveProject(MainWindow2 core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move Project dialog box...");

		MoveProjectPanel ui = new MoveProjectPanel(core);
		moveProjectDialog = new IconDialog();
		showDialog(moveProjectDialog, ui, AppSettings.localization.getTerm("window_title.Move_project"), ui.getButtons().getOkButton());
	}

	public static void disposeMoveProject() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move project...");
		moveProjectDialog.dispose();
	}

	public static void showMoveTask(TabbedDetailsPanel core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing move Task dialog box...");

		MoveTaskPanel ui = new MoveTaskPanel(core);
		moveTaskDialog = new IconDialog();
		showDialog(moveTaskDialog, ui, AppSettings.localization.getTerm("window_title.Move_task"), ui.getButtons().getOkButton());
	}

	public static void disposeMoveTask() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing move task...");
		moveTaskDialog.dispose();
	}

	public static void showEmptyFolder(ResultsTabsPanel caller, short initialState, boolean fromDetails) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing empty folder dialog box...");

		EmptyFolderPanel ui = new EmptyFolderPanel(caller, initialState, fromDetails);
		emptyFolderDialog = new IconDialog();
		showDialog(emptyFolderDialog, ui, AppSettings.localization.getTerm("window_title.Empty_folder"),
				ui.getButtonBar().getOkButton());
	}

	public static void disposeEmptyFolder() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing empty folder...");
		emptyFolderDialog.dispose();
	}

	public static void showRunExploratorySession(TabbedOwner core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing run exploratory session dialog box...");

		// configHolder is kept in a static field so stopExploratorySession can submit it later. It
		// is assigned even when getCore() returns null and no dialog opens, so a later stop still
		// goes through submit().
		configHolder = new CreateExploratorySessionPanel(core);
		// The dialog and its close listener are only created when the panel has a core; otherwise
		// nothing is shown, but configHolder still holds the new panel.
		if (configHolder.getCore() != null) {
			integrityDialog = new IconDialog();
			// DialogCloseAdapter is an inner class and needs an enclosing PanelNavigator instance;
			// this instance exists only to create it.
			PanelNavigator navigator = new PanelNavigator();
			// The listener is attached before showDialog so that closing the window reaches
			// configHolder.
			integrityDialog.addWindowListener(navigator.new DialogCloseAdapter(configHolder));
			// The base size is 1152 by 768, passed to CDimension with AppSettings.scaleX like the
			// other sized dialogs.
			integrityDialog.setPreferredSize(new CDimension(AppSettings.scaleX, 1152, 768));
			
			showDialog(integrityDialog, configHolder, AppSettings.localization.getTerm("window_title.Run_exploratory_session"),
					false, false);
		}
	}

	public static void disposeRunTest2() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing run test...");
		
		// Unlike the other dispose methods, this one does nothing when the dialog was never
		// created or is no longer visible.
		if (integrityDialog != null && integrityDialog.isVisible()) {
			integrityDialog.dispose();
		}
	}

	public static void stopExploratorySession(TabbedOwner core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "stopping exploratory session...");
		// configHolder is assigned only by showRunExploratorySession and never cleared here, so
		// the else branch runs only before that method's first call.
		if (configHolder != null) {
			configHolder.submit();
			
		} else {
			// With no holder, the session status is set directly through the log service, and the
			// toolbar is refreshed to show it.
			Services.getLogService().setStatus(core.getItemId(), (short) 4);
			
			AppSettings.toolbarPanel.refresh();
		}
	}

	public static void showScanPhysicalTests(CategoryPanel core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing scan physical tests dialog box...");

		RunTestPanel4 ui = new RunTestPanel4(core);
		// When getCore() returns null, no dialog is created and scanPhysicalTestsDialog keeps its
		// previous dialog or null. disposeScanPhysicalTests then acts on that value.
		if (ui.getCore() != null) {
			scanPhysicalTestsDialog = new IconDialog();
			showDialog(scanPhysicalTestsDialog, ui, AppSettings.localization.getTerm("window_title.Scan_physical_tests"),
					false, false);
		}
	}

	public static void disposeScanPhysicalTests() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing scan physical tests...");
		scanPhysicalTestsDialog.dispose();
	}

	public static void showScanPhysicalTestsResults(RunTestPanel4 core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing scan physical tests resultsdialog box...");

		ScanImportPanel ui = new ScanImportPanel(core);
		// When getCore() returns null, no dialog is created and the field keeps its previous
		// value, which disposeScanPhysicalTestsResults then uses.
		if (ui.getCore() != null) {
			scanPhysicalTestsResultsDialog = new IconDialog();
			// The base size is 860 by 800, scaled the same way as the other sized dialogs.
			scanPhysicalTestsResultsDialog.setPreferredSize(new CDimension(AppSettings.scaleX, 860, 800));

			showDialog(scanPhysicalTestsResultsDialog, ui, AppSettings.localization.getTerm("window_title.Scan_physical_tests_results"), 
					false, false);
		}
	}

	public static void disposeScanPhysicalTestsResults() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing scan physical tests...");
		scanPhysicalTestsResultsDialog.dispose();
	}

	public static void showRunSqlReport(ItemDetailsPanel3 core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing run SQL report dialog box...");

		SqlReportPanel ui = new SqlReportPanel(core);
		// When getCore() returns null, runSqlReportWindow keeps its previous value, and
		// disposeRunSqlReport acts on that.
		if (ui.getCore() != null) {
			runSqlReportWindow = new IconDialog();
			
			showDialog(runSqlReportWindow, ui, AppSettings.localization.getTerm("window_title.Run_test"), false, false);
		}
	}

	public static void disposeRunSqlReport() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing run SQL report...");
		runSqlReportWindow.dispose();
	}

	public static void showDeleteCompany(TabbedItemPanel core, short initialState) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing delete company dialog box...");

		DeleteCompanyPanel ui = new DeleteCompanyPanel(core, initialState);
		deleteCompanyDialog = new IconDialog();
		showDialog(deleteCompanyDialog, ui, AppSettings.localization.getTerm("window_title.Delete_company"),
				ui.getButtons().getDeleteButton());
	}

	public static void disposeDeleteCompany() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing delete company...");
		deleteCompanyDialog.dispose();
	}

	public static void showDeleteCategory(CategoryPanel core) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "showing delete category dialog box...");

		DeleteCategoryPanel ui = new DeleteCategoryPanel(core);
		deleteCategoryDialog = new IconDialog();
		showDialog(deleteCategoryDialog, ui, AppSettings.localization.getTerm("window_title.Delete_category"), ui.getButtonBar().getDeleteButton());
	}

	public static void disposeDeleteCategory() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[actions       ]  ", "disposing delete category...");
		deleteCategoryDialog.dispose();
	}

}
