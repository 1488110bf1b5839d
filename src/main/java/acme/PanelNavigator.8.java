package acme;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import javax.swing.JFileChooser;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;

/**
 * Static holder for the application's dialogs. Each showX method builds a new dialog and stores it
 * in a static field. The matching disposeX closes whatever that field holds, so disposeX must only
 * be called after its showX has run at least once.
 */
public class PanelNavigator implements ImportTask, IConstants, IConstantsThread
{
	/*
	 *	link of all dialogs
	 */	
	private static com.zenrano.xstudio.gui.IconDialog defaultDialog;

	private static com.zenrano.xstudio.gui.IconDialog deleteDialog2;

	private static com.zenrano.xstudio.gui.IconDialog customFieldDialog;
	
	private static com.zenrano.xstudio.gui.IconDialog userGroupDialog;

	private static com.zenrano.xstudio.gui.IconDialog sutDialog;
	
	private static com.zenrano.xstudio.gui.IconDialog agentDialog;

	private static com.zenrano.xstudio.gui.IconDialog requirementDialog;

	private static com.zenrano.xstudio.gui.IconDialog specificationDialog;

	private static com.zenrano.xstudio.gui.IconDialog testDialog;

	private static com.zenrano.xstudio.gui.IconDialog testcaseDialog;

	private static com.zenrano.xstudio.gui.IconDialog reusableTestcaseDialog;

	private static com.zenrano.xstudio.gui.IconDialog campaignDialog;

	private static com.zenrano.xstudio.gui.IconDialog kalistickCampaignDialog;

	private static com.zenrano.xstudio.gui.IconDialog exploratorySessionDialog;

	private static com.zenrano.xstudio.gui.IconDialog campaignSessionDialog;

	private static com.zenrano.xstudio.gui.IconDialog syncDefectDialog;

	private static com.zenrano.xstudio.gui.IconDialog createDefectDialog;

	private static com.zenrano.xstudio.gui.IconDialog createDefectDialog2;

	private static com.zenrano.xstudio.gui.IconDialog campaignDefectDialog;

	private static com.zenrano.xstudio.gui.IconDialog linkDefectDialog;

	private static com.zenrano.xstudio.gui.IconDialog editDefectDialog;

	private static com.zenrano.xstudio.gui.IconDialog createScheduleDialog;

	private static com.zenrano.xstudio.gui.IconDialog addAttributeDialog;

	private static com.zenrano.xstudio.gui.IconDialog addParamDialog;

	private static com.zenrano.xstudio.gui.IconDialog addCustomFieldDialog;

	private static com.zenrano.xstudio.gui.IconDialog createConfDialog;

	private static com.zenrano.xstudio.gui.IconDialog createUserProfileDialog;

	private static com.zenrano.xstudio.gui.IconDialog createMonitoringConfDialog;

	private static com.zenrano.xstudio.gui.IconDialog createProjectDialog;

	private static com.zenrano.xstudio.gui.IconDialog copyDialog;

	private static com.zenrano.xstudio.gui.IconDialog createSprintDialog;

	private static com.zenrano.xstudio.gui.IconDialog editDialogAlt;

	private static com.zenrano.xstudio.gui.IconDialog assetDialog;

	private static com.zenrano.xstudio.gui.IconDialog addReusableTestcaseDialog;
	
	private static com.zenrano.xstudio.gui.IconDialog absenceDialogAlt;

	/**
	 * The main, worker and job activities each have their own progress monitor, thread state and
	 * timer, and are tracked separately.
	 */
	protected static ProgressMonitor mainProgressMonitor;

	protected static MainTask mainTask;

	protected static MainTaskThread mainTaskThread;

	protected static CThreadState mainThreadState;

	protected static Timer mainTimer;

	protected static ProgressMonitor workerProgressMonitor;

	protected static CThread workerThread;

	protected static CThreadState workerThreadState;

	protected static Timer workerTimer;

	protected static ProgressMonitor jobProgressMonitor;

	protected static JobTask jobTask;

	protected static JobTaskThread jobTaskThread;

	protected static CThreadState jobThreadState;

	protected static Timer jobTimer;

	/**
	 * The navigator model and view are public static, so any class can reach them without an
	 * instance of this class.
	 */
	public static NavigatorModel navigatorModel;

	public static NavigatorView navigatorView;

	
	/**
	 * 	Shows a create user group dialog.
	 */
	public static void showCreateUserGroup( FolderDetailsPanel folderPanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create user group dialog box..." );
		
		CreateUserGroupPanel panel = new CreateUserGroupPanel( folderPanel );
		
		userGroupDialog = new com.zenrano.xstudio.gui.IconDialog();
		userGroupDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 800 ) );
			PanelNavigator.showDialog( userGroupDialog, panel,
			AppContext.localization.getTerm( "window_title.Create_user_group" ),
			false, false, panel.getButtonPanel().getDefaultButton(),
			panel.getDetailsPanel().getTab( 0 ).getFocusComponent() );
	}

	public static void disposeCreateUserGroup()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create user group..." );

		userGroupDialog.dispose();
	}

	/**
	 * 	Shows a create sut dialog.
	 */
	public static void showCreateSut( FolderDetailsPanel folderPanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create sut dialog box..." );
		
		SutCreatePanel panel = new SutCreatePanel( folderPanel );
		
		sutDialog = new com.zenrano.xstudio.gui.IconDialog();
		sutDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 700 ) );
			PanelNavigator.showDialog( sutDialog, panel,
			AppContext.localization.getTerm( "window_title.Create_sut" ),
			false, false, panel.getActionPanel().getDefaultButton(),
			panel.getDetailsPanel().getTab( 0 ).getFocusComponent() );
	}

	public static void disposeCreateSut()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create sut..." );

		sutDialog.dispose();
	}
	
	/**
	 * 	Shows a create agent dialog.
	 */
	public static void showCreateAgent( FolderDetailsPanel folderPanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create agent dialog box..." );
		
		CreateAgentPanel panel = new CreateAgentPanel( folderPanel );
		
		agentDialog = new com.zenrano.xstudio.gui.IconDialog();
		agentDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 700 ) );
			PanelNavigator.showDialog( agentDialog, panel,
			AppContext.localization.getTerm( "window_title.Create_agent" ),
			false, false, panel.getButtonBar().getDefaultButton(),
			panel.getForm().getTab( 0 ).getFocusComponent() );
	}

	public static void disposeCreateAgent()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create agent..." );

		agentDialog.dispose();
	}
	
	/**
	 * 	Shows a create sql report dialog.
	 */
	public static void showCreateSqlReport( FolderDetailsPanel folderPanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create sql report dialog box..." );
		
		CreateSqlReportPanel panel = new CreateSqlReportPanel( folderPanel );
		
		// The SQL report dialog is kept in editDialogAlt. disposeCreateSqlReport closes whatever
		// that field holds.
		editDialogAlt = new com.zenrano.xstudio.gui.IconDialog();
		editDialogAlt.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 700 ) );
			PanelNavigator.showDialog( editDialogAlt, panel,
			AppContext.localization.getTerm( "window_title.Create_sql_report" ),
			false, false, panel.getButtonPanel().getDefaultButton(),
			panel.getDetailsPanel().getTab( 0 ).getFocusComponent() );
	}

	public static void disposeCreateSqlReport()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create sql report..." );

		editDialogAlt.dispose();
	}
	
	/**
	 * 	Shows a create asset dialog.
	 */
	public static void showCreateAsset( FolderDetailsPanel folderPanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create asset dialog box..." );
		
		CreateAssetPanel panel = new CreateAssetPanel( folderPanel );
		
		assetDialog = new com.zenrano.xstudio.gui.IconDialog();
		assetDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 700 ) );
			PanelNavigator.showDialog( assetDialog, panel,
			AppContext.localization.getTerm( "window_title.Create_asset" ),
			false, false, panel.getButtonPanel().getDefaultButton(),
			panel.getFormPanel().getTab( 0 ).getFocusComponent() );
	}

	public static void disposeCreateAsset()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create asset..." );

		assetDialog.dispose();
	}
	
	/**
	 * 	Shows a create requirement dialog.
	 */
	public static void showCreateRequirement( BasePanel2 basePanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create requirement dialog box..." );

		// Picks how a requirement is created, based on the first entry of
		// AppContext.visibleColumns. A value with no case shows nothing and opens nothing.
		switch ( AppContext.visibleColumns[ 0 ] )
		{
			case 1:
			{
				RequirementCreatePanel panel = new RequirementCreatePanel( basePanel );
				
				// All requirement dialog branches share requirementDialog. Each case reaches into
				// its own panel type for the default button and the tab that gets initial focus:
				// tab 2 here, tab 0 in case 2, tab 1 in case 10.
				requirementDialog = new com.zenrano.xstudio.gui.IconDialog();
				requirementDialog.setPreferredSize(
					new CDimension( AppContext.scaleX, 860, 800 ) );
					PanelNavigator.showDialog( requirementDialog, panel,
					AppContext.localization.getTerm( "window_title.Create_requirement" ),
					false, false, panel.getButtons().getDefaultButton(),
					panel.getForm().getTab( 2 ).getFocusComponent() );
				break;
			}

			case 2:
			{
				CreateRequirementPanel panel = new CreateRequirementPanel( basePanel );

				requirementDialog = new com.zenrano.xstudio.gui.IconDialog();
				requirementDialog.setPreferredSize(
					new CDimension( AppContext.scaleX, 860, 800 ) );
					PanelNavigator.showDialog( requirementDialog, panel,
					AppContext.localization.getTerm( "window_title.Create_requirement" ),
					false, false, panel.getButtons().getDefaultButton(),
					panel.getForm().getTab( 0 ).getFocusComponent() );
				break;
			}
			case 6:
			case 13:
			
			{
				// The browser branches cast basePanel to FolderDetailsPanel, so they need a folder
				// panel as caller. Any other BasePanel2 throws ClassCastException. String.replace
				// swaps every "project_id" in the URL template for the escaped project value. For
				// example, "...?pid=project_id" with project "42" becomes "...?pid=42".
				String projectId = ((FolderDetailsPanel) basePanel).getDetailsPanel().getProjectPanel().getProjectValue( 0 );

				CUtils.openBrowser( AppContext.requirementConfigBackup.urlNewRequirement[ 0 ]
					.replace( "project_id", CTextUtils.escapeURLString( projectId ) ) );
					break;
			}
			case 10:
			{
				// When the requirement link is synchronous, the requirement is created through an
				// in-application dialog. Otherwise the external tool's page is opened with the
				// project substituted, the same way as cases 6 and 13.
				if ( AppContext.requirementConfigBackup.isSynchronous( 0 ) )
				{
					CreateRequirementExternalPanel panel = new CreateRequirementExternalPanel( basePanel );
					
					requirementDialog = new com.zenrano.xstudio.gui.IconDialog();
					requirementDialog.setPreferredSize(
						new CDimension( AppContext.scaleX, 860, 800 ) );
						PanelNavigator.showDialog( requirementDialog, panel,
						AppContext.localization.getTerm( "window_title.Create_requirement" ),
						true, false, panel.getButtonPanel().getDefaultButton(),
						panel.getForm().getTab( 1 ).getFocusComponent() );
				}
				else
				{
					String projectId = ((FolderDetailsPanel) basePanel).getDetailsPanel().getProjectPanel().getProjectValue( 0 );

					CUtils.openBrowser( AppContext.requirementConfigBackup.urlNewRequirement[ 0 ]
						.replace( "project_id", CTextUtils.escapeURLString( projectId ) ) );
				}
				break;
			}
			case 16:
			{
				// Unlike cases 6, 13 and 10, this case takes project value index 1 instead of 0.
				String projectId = ((FolderDetailsPanel) basePanel).getDetailsPanel().getProjectPanel().getProjectValue( 1 );

				CUtils.openBrowser( AppContext.requirementConfigBackup.urlNewRequirement[ 0 ]
					.replace( "project_id", CTextUtils.escapeURLString( projectId ) ) );
					break;
			}
			case 8:
			{
				// The template is opened unchanged. No project value is substituted here.
				CUtils.openBrowser( AppContext.requirementConfigBackup.urlNewRequirement[ 0 ] );
				break;
			}
		}
	}
	
	public static void disposeCreateRequirement()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create requirement..." );

		requirementDialog.dispose();
	}

	/**
	 * 	Shows a create specification dialog.
	 */
	public static void showCreateSpecification( BasePanel2 basePanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create specification dialog box..." );
		
		CreateSpecificationPanel panel = new CreateSpecificationPanel( basePanel );

		specificationDialog = new com.zenrano.xstudio.gui.IconDialog();
		specificationDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 800 ) );
			PanelNavigator.showDialog( specificationDialog, panel,
			AppContext.localization.getTerm( "window_title.Create_specification" ),
			false, false, panel.getButtonPanel().getDefaultButton(),
			panel.getForm().getTab( 1 ).getFocusComponent() );
	}

	public static void disposeCreateSpecification()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create specification..." );

		specificationDialog.dispose();
	}

	/**
	 * 	Shows a create test dialog.
	 */
	public static void showCreateTest( BasePanel2 basePanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create test dialog box..." );
		
		CreateTestPanel panel = new CreateTestPanel( basePanel );
		
		testDialog = new com.zenrano.xstudio.gui.IconDialog();
		testDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 800 ) );
			PanelNavigator.showDialog( testDialog, panel,
			AppContext.localization.getTerm( "window_title.Create_test" ),
			false, false, panel.getButtonPanel().getDefaultButton(),
			panel.getDetailsForm().getTab( 0 ).getFocusComponent() );
	}

	public static void disposeCreateTest()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create test..." );

		testDialog.dispose();
	}

	/**
	 * 	Shows a create testcase dialog.
	 */
	public static void showCreateTestcase( BasePanel2 basePanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create testcase dialog box..." );
		
		CreateTestcasePanel panel = new CreateTestcasePanel( basePanel );
		
		testcaseDialog = new com.zenrano.xstudio.gui.IconDialog();
		testcaseDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 800 ) );
			PanelNavigator.showDialog( testcaseDialog, panel,
			AppContext.localization.getTerm( "window_title.Create_testcase" ),
			false, false, panel.getActionBar().getDefaultButton(),
			panel.getDetailsForm().getTab( 1 ).getFocusComponent() );
	}

	public static void disposeCreateTestcase()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create testcase..." );

		testcaseDialog.dispose();
	}

	/**
	 * 	Shows a create reusable testcase dialog.
	 */
	public static void showCreateReusableTestcase( BasePanel2 basePanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create reusable testcase dialog box..." );
		
		CreateReusableTestcasePanel panel = new CreateReusableTestcasePanel( basePanel );
		
		reusableTestcaseDialog = new com.zenrano.xstudio.gui.IconDialog();
		reusableTestcaseDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 800 ) );
			PanelNavigator.showDialog( reusableTestcaseDialog, panel,
			AppContext.localization.getTerm( "window_title.Create_reusable_testcase" ),
			false, false, panel.getButtonPanel().getDefaultButton(),
			panel.getForm().getTab( 1 ).getFocusComponent() );
	}

	public static void disposeCreateReusableTestcase()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create reusable testcase..." );

		reusableTestcaseDialog.dispose();
	}

	/**
	 * 	Shows an add reusable testcase dialog.
	 */
	public static void showAddReusableTestcase( BasePanel2 basePanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing add reusable testcase dialog box..." );
		
		AddReusableTestcasePanel panel = new AddReusableTestcasePanel( basePanel );
		
		addReusableTestcaseDialog = new com.zenrano.xstudio.gui.IconDialog();
		addReusableTestcaseDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 800 ) );
			PanelNavigator.showDialog( addReusableTestcaseDialog, panel,
			AppContext.localization.getTerm( "window_title.Add_reusable_testcase" ),
			false, false, panel.getForm().getDefaultButton(),
			panel.getButtonBar().getTab( 0 ).getFocusComponent() );
	}

	public static void disposeAddReusableTestcase()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing add reusable testcase..." );

		addReusableTestcaseDialog.dispose();
	}

	/**
	 * 	Shows a convert to reusable testcase dialog.
	 */
	public static void showConvertToReusableTestcase( BasePanel2 basePanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing convert to reusable testcase dialog box..." );
		
		AddReusableTestcasePanel2 panel = new AddReusableTestcasePanel2( basePanel );
		
		// The convert dialog is kept in absenceDialogAlt, and disposeConvertToReusableTestcase
		// closes that same field.
		absenceDialogAlt = new com.zenrano.xstudio.gui.IconDialog();
		absenceDialogAlt.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 700 ) );
			PanelNavigator.showDialog( absenceDialogAlt, panel,
			AppContext.localization.getTerm( "window_title.Convert_to_reusable_testcase" ),
			false, false, panel.getDetailsPanel().getDefaultButton(),
			panel.getButtonBar().getTab( 1 ).getFocusComponent() );
	}

	
	public static void disposeConvertToReusableTestcase()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing convert to reusable testcase..." );

		absenceDialogAlt.dispose();
	}

	/**
	 * 	Shows a create campaign dialog.
	 */
	public static void showCreateCampaign( FolderDetailsPanel folderPanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create campaign dialog box..." );
		
		CreateCampaignPanel2 panel = new CreateCampaignPanel2( folderPanel );
		
		campaignDialog = new com.zenrano.xstudio.gui.IconDialog();
		campaignDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 700 ) );
			PanelNavigator.showDialog( campaignDialog, panel,
			AppContext.localization.getTerm( "window_title.Create_campaign" ),
			false, false, panel.getButtonPanel().getDefaultButton(),
			panel.getDetailsForm().getTab( 0 ).getFocusComponent() );
	}

	public static void disposeCreateCampaign()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create campaign..." );

		campaignDialog.dispose();
	}

	/**
	 * 	Shows a create campaign from Kalistick dialog.
	 */
	public static void showCreateKalistickCampaign( FolderDetailsPanel folderPanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create Kalistick campaign dialog box..." );

		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory( AppContext.workingDir );
		if ( chooser.showOpenDialog( folderPanel.getCore() )
			== JFileChooser.APPROVE_OPTION )
		{
			File selectedFile =  chooser.getSelectedFile();
			// Remembering the parent folder makes the next file chooser open in the same
			// directory.
			AppContext.workingDir = selectedFile.getParentFile();
			
			Hashtable<Integer, Boolean> disableStatuses = new Hashtable();
			Hashtable<Integer, Integer> agents = new Hashtable();

			// separator starts as null, so the detection below always runs. Whichever of "," and
			// ";" splits the whole file into more pieces wins, and a tie goes to ";". For example,
			// "1,a,b;c" gives 3 comma pieces against 2 semicolon pieces, so "," is used. Neither
			// character is special in a regular expression, so split treats it literally.
			String separator = null;
			// The whole file is read into a string only to detect the separator. The file is then
			// read again line by line below.
			String initContainer = CFileUtils.FileToString( selectedFile );
			// auto-detect file format when unknown
			if ( separator == null )
			{
				if ( initContainer.split( "," ).length
					> initContainer.split( ";" ).length )
				{
					separator = "," ;
				}
				else
				{
					separator = ";" ;
				}
			}

			try
			{
				BufferedReader rd = new BufferedReader( new InputStreamReader( 
					new FileInputStream( selectedFile ), "UTF-8" ) );

				while ( true )
				{
					String _line = rd.readLine();

					System.out.println( "new line: " + _line );

					// Reading stops at end of file or at the first line of 5 characters or fewer.
					// Any lines after such a short line are never read.
					if ( ( _line == null ) || ( _line.length() <= 5 ) )
					{
						rd.close();
						break;
					}

					// Only columns 0, 3 and 4 are used: the testcase reference, the status and the
					// agent number. A line with fewer than 5 columns, or a non-numeric reference
					// or agent, throws and is skipped, so a text header line is simply dropped.
					String[] _argTab = _line.split( separator );
					try
					{
						int testcaseRef = Integer.parseInt( CTextUtils.unDoubleQuote( _argTab[ 0 ] ) );
						// Only the exact status "invalid" (after unDoubleQuote) marks the testcase
						// as disabled. Any other text leaves it enabled.
						boolean disableStatus =
							CTextUtils.unDoubleQuote( _argTab[ 3 ] ).equals( "invalid" );
						int agent = Integer.parseInt( CTextUtils.unDoubleQuote( _argTab[ 4 ] ) );
					
						// Both maps are keyed by testcase reference. If a reference appears twice,
						// the later line overwrites the earlier values.
						disableStatuses.put( testcaseRef, disableStatus );
						agents.put( testcaseRef, agent );
					}
					catch ( Exception ex_ )
					{
						// format issue!
						System.out.println( "format issue!" );
					}
				}
			}
			catch ( FileNotFoundException ex )
			{
				// file not found exception...
				System.out.println( "file not found exception: " + selectedFile.getName() );
			}
			catch ( IOException ex )
			{
				// io exception...
				System.out.println( "io exception: " + selectedFile.getName() );
			}
			catch ( Exception ex )
			{
				// unexpected issue!
				System.out.println( "unexpected issue!" );
			}
			
			// The dialog is shown even when reading failed. In that case the maps hold only the
			// lines parsed before the failure, possibly none.
			CreateCampaignPanel panel = new CreateCampaignPanel( folderPanel,
				disableStatuses, agents );

			kalistickCampaignDialog = new com.zenrano.xstudio.gui.IconDialog();
			// This uses the shorter showDialog form with no flags, and no preferred size is set
			// here.
			PanelNavigator.showDialog( kalistickCampaignDialog, panel,
				AppContext.localization.getTerm( "window_title.Create_kalistick_campaign" ),
				panel.getButtonBar().getDefaultButton(), panel.getDetailsForm().getTab( 0 ).getFocusComponent() );
		}



	}

	public static void disposeCreateKalistickCampaign()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create Kalistick campaign..." );

		kalistickCampaignDialog.dispose();
	}
	
	/**
	 * 	Shows a create exploratory session dialog.
	 */
	public static void showCreateExploratorySession( FolderDetailsPanel folderPanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create campaign dialog box..." );
		
		ExplorerModule panel = new ExplorerModule( folderPanel );
		
		exploratorySessionDialog = new com.zenrano.xstudio.gui.IconDialog();
		exploratorySessionDialog.setPreferredSize(
			new CDimension( AppContext.scaleX, 860, 700 ) );
			PanelNavigator.showDialog( exploratorySessionDialog, panel,
			AppContext.localization.getTerm( "window_title.Create_exploratory_session" ),
			true, false, panel.getButtonPanel().getDefaultButton(),
			panel.getDetailsPanel().getTab( 0 ).getFocusComponent() );
	}

	public static void disposeCreateExploratorySession()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create campaign..." );

		exploratorySessionDialog.dispose();
	}

	/**
	 * 	Shows a create campaign session dialog.
	 */
	public static void showCreateCampaignSession( CampaignResultsPanel campaignPanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create campaign session dialog box..." );
		
		CreateCampaignSessionPanel panel = new CreateCampaignSessionPanel( campaignPanel );

		// The dialog is only built when the panel has a core. Otherwise nothing is shown, and
		// campaignSessionDialog keeps its previous dialog, which disposeCreateCampaignSession
		// would then close.
		if ( panel.getCore() != null )
		{
			campaignSessionDialog = new com.zenrano.xstudio.gui.IconDialog();
			campaignSessionDialog.setPreferredSize(
				new CDimension( AppContext.scaleX, 900, 700 ) );
				PanelNavigator.showDialog( campaignSessionDialog, panel,
				AppContext.localization.getTerm( "window_title.Create_campaign_session" ),
				false, false, panel.getFooterPanel().getDefaultButton(),
				panel.getDetailsForm().getTab( 0 ).getFocusComponent() );
		}
	}
	
	public static void disposeCreateCampaignSession()
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"disposing create campaign session..." );

		campaignSessionDialog.dispose();
	}
	
	/**
	 * 	Shows a create defect dialog.
	 */
	public static void showCreateDefect( BasePanel2 basePanel )
	{
		CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "[actions       ]  ",
			"showing create defect dialog box..." );

		String message = "";
		String title = null;

		// Picks how a defect is created, based on the first entry of AppContext.selectedColumns.
		// Some values open an in-application dialog and others open a browser on the configured
		// new-bug URL. A value with no case does nothing.
		switch ( AppContext.selectedColumns[ 0 ] )
		{
			case 1:
			{
				CreateDefectPanel3 panel = new CreateDefectPanel3( basePanel );

				// Every defect dialog branch stores into syncDefectDialog. Showing a second defect
				// dialog replaces the reference, so only the most recent one can be disposed
				// through this field.
				syncDefectDialog = new com.zenrano.xstudio.gui.IconDialog();
				syncDefectDialog.setPreferredSize(
					new CDimension( AppContext.scaleX, 860, 800 ) );
					PanelNavigator.showDialog( syncDefectDialog, panel,
					AppContext.localization.getTerm( "window_title.Create_defect" ),
					false, false, panel.getButtonPanel().getDefaultButton(),
					panel.getDetailsPanel().getTab( 1 ).getFocusComponent() );
				break;
			}
			
			case 2:
			{
				CreateDefectPanel panel = new CreateDefectPanel( basePanel );

				syncDefectDialog = new com.zenrano.xstudio.gui.IconDialog();
				syncDefectDialog.setPreferredSize(
					new CDimension( AppContext.scaleX, 860, 800 ) );
					PanelNavigator.showDialog( syncDefectDialog, panel,
					AppContext.localization.getTerm( "window_title.Create_defect" ),
					false, false, panel.getButtonPanel().getDefaultButton(),
					panel.getForm().getTab( 0 ).getFocusComponent() );
				break;
			}

			case 5:
			{
				// The new-bug URL is opened as configured, with no project substitution.
				CUtils.openBrowser( AppContext.bugTrackingConfigBackup.urlNewBug[ 0 ] );
				break;
			}
			
			case 6:
			case 13:
			{
				String project_id_encoded = ((FolderDetailsPanel) basePanel).getDetailsPanel().getProjectPanel().getProjectValue( 0 );

				CUtils.openBrowser( AppContext.bugTrackingConfigBackup.urlNewBug[ 0 ].
					replace( "project_id", CTextUtils.escapeURLString( project_id_encoded ) ) );
				break;
			}

			case 10:
			case 15:
			{
				// When the bug tracker link is synchronous, the defect is created in an
				// in-application dialog. Otherwise the tracker's page is opened with project value
				// 0 substituted.
				if ( AppContext.bugTrackingConfigBackup.isSynchronous( 0 ) )
				{
					CreateExternalDefectPanel panel = new CreateExternalDefectPanel( basePanel );

					syncDefectDialog = new com.zenrano.xstudio.gui.IconDialog();
					syncDefectDialog.setPreferredSize(
						new CDimension( AppContext.scaleX, 860, 800 ) );
						PanelNavigator.showDialog( syncDefectDialog, panel,
						AppContext.localization.getTerm( "window_title.Create_defect" ),
						true, false, panel.getButtons().getDefaultButton(),
						panel.getDetails().getTab( 1 ).getFocusComponent() );
				}
				else
				{
					String project_id_encoded = ((FolderDetailsPanel) basePanel).getDetailsPanel().getProjectPanel().getProjectValue( 0 );

					CUtils.openBrowser( AppContext.bugTrackingConfigBackup.urlNewBug[ 0 ].
						replace( "project_id", CTextUtils.escapeURLString( project_id_encoded ) ) );
				}
				break;
			}

			case 16:
			{
				String project_id_encoded = ((FolderDetailsPanel) basePanel).getDetailsPanel().getProjectPanel().getProjectValue( 1 );

				CUtils.openBrowser( AppContext.bugTrackingConfigBackup.urlNewBug[ 0 ].
					replace( "project_id", CTextUtils.escapeURLString( project_id_encoded ) ) );
				break;
			}
			
			case 11:
			{
				String project_id = ((FolderDetailsPanel) basePanel).getDetailsPanel().getProjectPanel().getProjectValue( 0 );

				// Here the project value must parse as an integer, or Integer.parseInt throws. The
				// connector's getProjectIndex maps it to the number put in the URL. Only
				// "=project_id" is replaced, so the same word elsewhere in the URL stays. For
				// example, "new.php?project_id=project_id" with index 7 becomes
				// "new.php?project_id=7".
				int project_id_encoded = ((MantisBugTracker)
					BugTrackerRegistry.getConnector( 0 )).getProjectIndex( Integer.parseInt( project_id ) );

				CUtils.openBrowser( AppContext.bugTrackingConfigBackup.urlNewBug[ 0 ].
					replace( "=project_id", "=" + project_id_encoded ) );
				break;
			}
			
			case 14:
			{
				String project_id = ((FolderDetailsPanel) basePanel).getDetailsPanel().getProjectPanel().getProjectValue( 0 );

				// Same as the case above, but through a different connector class. The connector
				// registered at index 0 must be of that class, or the cast throws
				// ClassCastException.
				int project_id_encoded = ((MantisConnector)
					BugTrackerRegistry.getConnector( 0 )).getProjectIndex( Integer.parseInt( project_id ) );

				CUtils.openBrowser( AppContext.bugTrackingConfigBackup.urlNewBug[ 0 ].
					replace( "=project_id", "=" + project_id_encoded ) );
				break;
			}
			
			case 4:
			case 7:
			case 8:
			case 9:
			case 12:
			{
				// These values all use project value index 1 and the plain "project_id"
				// replacement.
				String project_id_encoded = ((FolderDetailsPanel) basePanel).getDetailsPanel().getProjectPanel().getProjectValue( 1 );

				CUtils.openBrowser( AppContext.bugTrackingConfigBackup.urlNewBug[ 0 ].
					replace( "project_id", CTextUtils.escapeURLString( project_id_encoded ) ) );
				break;
			}
			
			case 3:
			{
				String project_id_encoded = ((FolderDetailsPanel) basePanel).getDetailsPanel().getProjectPanel().getProjectValue( 0 );

				// Like the integer cases, this replaces only "=project_id", but it inserts the
				// escaped project string itself rather than a looked-up index.
				CUtils.openBrowser( AppContext.bugTrackingConfigBackup.urlNewBug[ 0 ].
					replace( "=project_id", "=" + CTextUtils.escapeURLString( project_id_encoded ) ) );
				break;
			}
		}
	}
	
}
