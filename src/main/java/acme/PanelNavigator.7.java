package acme;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.CStudioMain;
import com.zenrano.xstudio.gui.IconDialog;
import java.awt.Container;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//****************************************************************************
//  Class to display dynamic windows mainly
//
//****************************************************************************
public class PanelNavigator implements ImportTask, IConstants, IConstantsThread
{

	//--------------------------------------
	//   * members
	//--------------------------------------


	// dialogs
	//------------------------------
	private static IconDialog deleteDialog2 ;
	/**
	 * Each dialog field holds the dialog from the latest matching show call and is disposed by the
	 * matching dispose method.
	 */
	private static IconDialog guiPanel ;
	private static IconDialog attributeWindow ;
	private static IconDialog previewHtmlWindow ;
	private static IconDialog checkSignatureWindow ;
	private static IconDialog supportInviteWindow ;
	private static IconDialog secondaryDialog ;

	private static IconDialog createCompanyWindow;

	private static IconDialog createCategoryWindow ;
	private static IconDialog createFolderWindow ;
	private static IconDialog createUserWindow ;

	private static IconDialog sutDialog ;
	private static IconDialog agentDialog ;

	private static IconDialog requirementDialog;
	private static IconDialog specificationDialog;
	private static IconDialog testDialog;
	private static IconDialog testcaseDialog;
	private static IconDialog reusableTestcaseDialog ;
	private static IconDialog campaignDialog ;
	private static IconDialog kalistickCampaignDialog ;
	private static IconDialog exploratorySessionDialog ;
	private static IconDialog campaignSessionDialog ;

	private static IconDialog createProcessWindow ;
	private static IconDialog createHardDiskWindow ;
	private static IconDialog createOidWindow ;
	private static IconDialog paramDialogAlt; 
	// progress monitor
	//------------------------------
	protected static ProgressMonitor progressMonitor ;

	// report
	//------------------------------
	protected static ReportGenerator pdfReport ;

	// progress details
	//------------------------------
	protected static FilterThread currentTask ;
	protected static CThreadState threadState ;
	protected static Timer filterTimer ;

	// import monitor
	//------------------------------
	protected static ProgressMonitor importProgressMonitor ;
	protected static Timer refreshTimer ;



	// export monitor
	//------------------------------
	protected static ProgressMonitor exportProgressMonitor ;


	protected static ViewPanel currentView ;


	// session factory cache
	//------------------------------
	private static Hashtable cacheOne = new Hashtable() ;
	/**
	 * With cacheOne above, these five tables share the session's unique id as key. cacheOne holds
	 * the campaign session, cacheTwo its refresh timer, cacheThree the progress tracker, cacheFour
	 * the progress details and cacheFive the details window. The first start writes all five in
	 * one pass, and the restart branch relies on this when it reads the window back.
	 */
	private static Hashtable cacheTwo = new Hashtable() ;
	private static Hashtable cacheThree = new Hashtable() ;
	private static Hashtable cacheFour = new Hashtable() ;
	private static Hashtable cacheFive = new Hashtable() ;

	protected static SchemaPatchThread connectionMonitor ;
	protected static CThreadState monitorState ;
	protected static Timer refreshTimer2 ;

	// windows
	//------------------------------
	public static ModifyResultDialog importSession;
	public static ExecutionDetailsFrame importTracker;


	
	//--------------------------------------
	//   * methods
	//--------------------------------------

	//****************************************************
	//         Methods - self-services
	//****************************************************
	public static void startSelfServiceSession(SessionResultsPanel ee, boolean hasMonitoring)
	{
		// Arms a self-service campaign session for the chosen test cases and configurations, or
		// rebuilds it if it is already cached, then opens its real-time details window.
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "starting self-service campaign session...");

		ee.setHasResults(hasMonitoring);
		ee.setHasDiscussion(true);

		ee.getAgentsVector();
		Vector attributeVector = ee.getAttributeVector();
		Vector paramVector = ee.getParamVector();

		// The cast requires ee to be a ResultsTabsPanel as well as a SessionResultsPanel. The test
		// cases are read only after the choice is made. An empty choice or an empty configuration
		// list ends the call without any message.
		chooseSelfServiceTests((ResultsTabsPanel) ee);
		Vector testcases = ee.getAgentsList();
		if (testcases == null || testcases.size() == 0)
			return;
		Vector configurations = ee.getConfigurationList();
		if (configurations == null || configurations.size() == 0)
			return;

		Vector tempVector = new Vector();
		Vector agentsList = new Vector();
		Vector progressInstances = new Vector();

		// Keeps only the agents whose id is in the chosen configurations, and takes the parameter
		// at the same index, so paramVector must be at least as long as attributeVector.
		// Vector.contains uses equals, so the ids and the configuration entries must be of the
		// same type. Example: agents with ids 1, 2, 3 and configurations {1, 3} give agentsList
		// [agent 1, agent 3] and progressInstances [paramVector[0], paramVector[2]].
		for (int i=0;i<attributeVector.size();i++)
		{
			AgentEntry oneAgent = (AgentEntry)attributeVector.get(i);
			if (configurations.contains(oneAgent.getId())){
				tempVector.add(new FilterableTreeNode());
				agentsList.add(oneAgent);
				progressInstances.add(paramVector.get(i));
			}
		}

		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "- nb real categories : " + tempVector.size());
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "- category           : " + agentsList);
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "- configuration      : " + progressInstances);

		if ((agentsList.size() == tempVector.size()) && (progressInstances.size() == tempVector.size()))
		{

			// The tree node's user object must be a CampaignNode. Its unique id keys the caches,
			// while the numeric session id goes to the database and the window title.
			CampaignNode mySession = (CampaignNode)ee.getTreeTableNode().getUserObject();

			String unique = mySession.getUniqueId();
			int sessionId = mySession.getSessionId();
			// The current project name must parse as a decimal int, otherwise
			// NumberFormatException is thrown before anything is written to the database.
			int agentId = Integer.parseInt(AppSettings.currentProjectName);

			// cacheOne holding this unique id is what marks a session as armed. The first call
			// assigns the agent and builds a new details window. Later calls take the restart
			// branch, which skips the agent assignment and reuses the cached window. Every early
			// return below comes before cacheOne is filled, so a failed call arms the session
			// again the next time.
			if (!cacheOne.containsKey(unique))
			{
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "Arming the self-service session from session [CS_" + sessionId + "] for execution...");

				int rowUpdated = ServiceRegistry.getAuditService().assignAgent("" + mySession.getSessionId() , agentId , false);

				// A count of zero or less means the assignment wrote nothing. The user sees the
				// SQL error and the session stays unarmed.
				if (rowUpdated <= 0){
					CTraceUtils.trace((short) 1,AppSettings.traceLevel,true, "[panel mrg sess]  " , "SQL error: check SQL access to the database !");
					AgentUtils.showSqlAccessError();
					return;
				}
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[panel mrg sess]  " , "agents affected: " + agentId);

				// check the self-service sessions table
				if (ServiceRegistry.getConfigService().countRows("table_ss" , "campaign_session_id" ,
						"" + sessionId , "user_id" , AppSettings.currentVersionNumber ,
						"agent_id" , AppSettings.currentProjectName ) > 0){
					CTraceUtils.trace((short) 1,AppSettings.traceLevel,true, "[panel crt camp]  " , "A self-service session already exists with those parameters! continuing...");
				}	else  {
					// A row is looked up by session id, with currentVersionNumber in user_id and
					// currentProjectName in agent_id. When such a row exists, no test cases are
					// inserted. Only a newly created row with a positive id receives them.
					int idx = ServiceRegistry.getAuditService().createSelfServiceSession("" + sessionId , AppSettings.currentVersionNumber , AppSettings.currentProjectName);
					if (idx > 0) {

						int insertedRows = ServiceRegistry.getAuditService().insertSelfServiceTestcases(testcases , "" + idx);
						// Each test case must produce one row. A short count shows the SQL error
						// and returns before the session is cached.
						if (insertedRows != testcases.size())  {
							CTraceUtils.trace((short) 1,AppSettings.traceLevel,true, "[panel crt camp]  " , "number of inserted rows: " + insertedRows + " - should be " + testcases.size() + " !!!");
							AgentUtils.showSqlAccessError();
							return;
						}

					}
				}

				BaseCampaignSession newCampaign ;
				RefreshTimer newTimer2 ;
				// The panel's own monitoring flag picks CampaignSession2 with AutoRefreshTimer, or
				// CampaignSession with RefreshScheduler2. The hasMonitoring argument only reaches
				// the constructor and the results flag.
				if (ee.hasMonitoring()) {

					newCampaign = new CampaignSession2(sessionId,
							agentsList,
							progressInstances,
							true,
							false,
							hasMonitoring,
							AppSettings.serverUrl,
							AppSettings.currentProjectName,
							true, testcases , false);

					newTimer2 = new AutoRefreshTimer((CampaignSession2) newCampaign);
					cacheOne.put(unique , newCampaign);
					cacheTwo.put(unique , newTimer2);
				}
				else{
					newCampaign = new CampaignSession(sessionId,
							agentsList,
							progressInstances,
							true,
							false,
							hasMonitoring,
							AppSettings.serverUrl,
							AppSettings.currentProjectName,
							true, testcases , false);

					newTimer2 = new RefreshScheduler2((CampaignSession) newCampaign);
					cacheOne.put(unique , newCampaign);
					cacheTwo.put(unique , newTimer2);

				}

				ProgressTracker newTracker = new ProgressTracker(newCampaign,
						ee.getProgressBar(),
						ee.getToolbar());

				newTracker.getProgressBar().setVisible(true);
				cacheThree.put(unique , newTracker);


				CampaignProgressDetails newDetails = new CampaignProgressDetails(newCampaign, ee , false);
				cacheFour.put(unique , newDetails);

				JFrame newFrame = new JFrame();
				// ToggleOnCloseListener is an inner class, so a throwaway PanelNavigator instance
				// is created to enclose it from this static method.
				newFrame.addWindowListener(new PanelNavigator().new ToggleOnCloseListener(
				ee.getToolbar().getDetailsToggle()));

				newFrame.setTitle(IdFormatter.formatId((short) 9, sessionId) + ": " + AppSettings.localization.getTerm("window_title.Test_campaign_details"));
				newFrame.setIconImages(CStudioMain.getCompanyIcons(true));
				newFrame.getContentPane().add(newDetails.getCore());
				newFrame.pack();
				newFrame.setLocationRelativeTo(null);
				// The window's visibility and the details toggle both follow the saved real-time
				// details setting, so they start out in agreement.
				newFrame.setVisible(AppSettings.applicationConfigBackup.isShowRealtimeProgressDetails());
				ee.getToolbar().getDetailsToggle().setSelected(AppSettings.applicationConfigBackup
				.isShowRealtimeProgressDetails());

				cacheFive.put(unique , newFrame);

				// The details view, tracker and window are all built on the session before
				// initialize runs. The refresh timer and the tracker start only after it.
				newCampaign.initialize();

				newTimer2.execute();
				newTracker.start();

			} else {

				// No agent assignment on restart, since it was done when the session was first
				// armed.
				CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "restarting a self-service session executed from xstudio...");

				// restart
				BaseCampaignSession previousCampaign = (BaseCampaignSession)cacheOne.get(unique);

				if (ServiceRegistry.getConfigService().countRows("table_ss" , "campaign_session_id" , "" + sessionId , "user_id" , AppSettings.currentVersionNumber , "agent_id" , AppSettings.currentProjectName ) > 0) {
					CTraceUtils.trace((short) 1,AppSettings.traceLevel,true, "[panel crt camp]  " , "A self-service session already exists with those parameters! continuing...");
				} else {
					int idx = ServiceRegistry.getAuditService().createSelfServiceSession("" + sessionId , AppSettings.currentVersionNumber , AppSettings.currentProjectName);
					if (idx > 0) {

					int rowUpdated = ServiceRegistry.getAuditService().insertSelfServiceTestcases(testcases , "" + idx);
					if (rowUpdated != testcases.size()) {
							CTraceUtils.trace((short) 1,AppSettings.traceLevel,true, "[panel crt camp]  " , "number of inserted rows: " + rowUpdated + " - should be " + testcases.size() + " !!!");
							AgentUtils.showSqlAccessError();
							return;
						}
					}
				}

				BaseCampaignSession newCampaign ;
				RefreshTimer newTimer2 ;
				if (ee.hasMonitoring()) {
					// Each restart replaces the session, timer, tracker and details in the caches,
					// so the earlier objects are no longer reachable through them.
					newCampaign = new CampaignSession2(sessionId,
							agentsList,
							progressInstances,
							true,
							false,
							hasMonitoring,
							AppSettings.serverUrl,
							AppSettings.currentProjectName,
							true, testcases , false);
					newTimer2 = new AutoRefreshTimer((CampaignSession2) newCampaign);
					cacheOne.put(unique , newCampaign);
					cacheTwo.put(unique , newTimer2);

				}
				else{
					newCampaign = new CampaignSession(sessionId,
							agentsList,
							progressInstances,
							true,
							false,
							hasMonitoring,
							AppSettings.serverUrl,
							AppSettings.currentProjectName,
							true, testcases , false);
					newTimer2 = new RefreshScheduler2((CampaignSession) newCampaign);
					cacheOne.put(unique , newCampaign);
					cacheTwo.put(unique , newTimer2);

				}



				ProgressTracker newTracker = new ProgressTracker(newCampaign,
						ee.getProgressBar(),
						ee.getToolbar());
				cacheThree.put(unique , newTracker);


				CampaignProgressDetails newDetails = new CampaignProgressDetails(newCampaign, ee, false);
				cacheFour.put(unique , newDetails);

				// This frame was stored in the same pass as the cacheOne entry on the first run,
				// so it is present here. Only its content is swapped. Title, size, position and
				// close listener stay as set on the first run.
				JFrame newFrame = (JFrame)cacheFive.get(unique);
				newFrame.getContentPane().removeAll();
				newFrame.getContentPane().add(newDetails.getCore());
				newFrame.setVisible(AppSettings.applicationConfigBackup
						.isShowRealtimeProgressDetails());
				ee.getToolbar().getDetailsToggle().setSelected(AppSettings.applicationConfigBackup
						.isShowRealtimeProgressDetails());

				newCampaign.initialize();

				newTimer2.execute();
				newTracker.start();
			}

			// the session runs on the current agent: register its objects as a new context
			if (("" + ee.getAgentId()).equals(AppSettings.currentProjectName))
			{
				Vector iDs = new Vector();
				Vector names = new Vector();

				NodeList myList = CXmlDocumentFactory.getNodeObjListFromXPath(ee.getObjectsNode(), "object");
				for (int i=0;i<myList.getLength();i++)
				{
					Node item = myList.item(i);
					// getNamedItem returns null for a missing attribute, so every object element
					// must carry both id and name, or this throws NullPointerException. iDs and
					// names stay index-aligned.
					iDs.add(item.getAttributes().getNamedItem("id").getNodeValue());
					names.add(item.getAttributes().getNamedItem("name").getNodeValue());
				}
				AppContext context = new AppContext("" + sessionId, iDs, names);
				context.start();
			}
			return;
		}
		else
		{
			CUtils.showErrorMessage(null,
					AppSettings.localization.getTerm("error.title.Invalid_session"),
					AppSettings.localization.getTerm("error.content.Missing_conf"), 0);
			return;
		}
	}




	// shows the cached details window, or builds a new one when none is cached
	public static void showCampaignDetails(SessionResultsPanel aEE)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing test campaign details...");
		CampaignNode mySession = (CampaignNode)aEE.getTreeTableNode().getUserObject();
		String unique = mySession.getUniqueId();

		JFrame newFrame = (JFrame)cacheFive.get(unique);

		if (newFrame != null) {
			newFrame.setVisible(true);
		} else {

			CTraceUtils.trace((short) 2,AppSettings.traceLevel,true, "[actions       ]  " , "session factory does not exist !");

			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "Details are not in the cache -> generating the progress details...");

			Vector attributeVector = aEE.getAttributeVector();
			Vector paramVector = aEE.getParamVector();
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "- category      : " + attributeVector);
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "- configuration : " + paramVector);

			int sessionId = mySession.getSessionId();
			BaseCampaignSession newCampaign ;

			if (aEE.hasMonitoring()) {
				// Built from the panel's full, unfiltered vectors, with the editable flag in the
				// slot the start path fills with hasMonitoring, and with no test cases. This
				// session is not initialized or started here. It only feeds the history shown in
				// the window.
				newCampaign = new CampaignSession2(sessionId,
						attributeVector,
						paramVector,
						true,
						false,
						aEE.isEditable(),
						AppSettings.serverUrl,
						AppSettings.currentProjectName,
						false, null , false);
			}
			else{
				newCampaign = new CampaignSession(sessionId,
						attributeVector,
						paramVector,
						true,
						false,
						aEE.isEditable(),
						AppSettings.serverUrl,
						AppSettings.currentProjectName,
						false, null , false);
			}
			CampaignProgressDetails newDetails = new CampaignProgressDetails(newCampaign, aEE, true);

			Vector history = new Vector();
			Vector userIds = new Vector();
			// history and userIds go in empty, and whatever assignUsers puts in them is what
			// loadHistory receives.
			newCampaign.assignUsers(history, userIds);

			newDetails.loadHistory(userIds, history);
			newDetails.refreshServers();

			// This frame is not stored in cacheFive, so each call for an uncached session opens
			// another window, and hideCampaignDetails cannot find it.
			newFrame = new JFrame();
			newFrame.addWindowListener(new PanelNavigator().new ToggleOnCloseListener(
					aEE.getToolbar().getDetailsToggle()));

			newFrame.setTitle(IdFormatter.formatId((short) 9, sessionId) + ": " + AppSettings.localization.getTerm("window_title.Test_campaign_details"));
			newFrame.setIconImages(CStudioMain.getCompanyIcons(true));
			newFrame.getContentPane().add(newDetails.getCore());
			newFrame.pack();
			newFrame.setLocationRelativeTo(null);
			// Shown unconditionally, unlike the start path, which follows the saved setting.
			newFrame.setVisible(true);
		}

	}




	public static void hideCampaignDetails(SessionResultsPanel aEE)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "hiding test campaign details...");
		String unique = ((CampaignNode)aEE.getTreeTableNode().getUserObject()).getUniqueId();

		// Hiding keeps the frame in cacheFive, so showCampaignDetails can show the same window
		// again.
		JFrame newFrame = (JFrame)cacheFive.get(unique);
		if (newFrame != null) {
			newFrame.setVisible(false);
		} else {
			CTraceUtils.trace((short) 2,AppSettings.traceLevel,true, "[actions       ]  " , "session factory does not exist !");
		}

	}


	// always builds fresh progress details, without looking at the cache
	public static CampaignProgressDetails getCampaignDetailsForCharts(SessionResultsPanel aEE)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "getting test campaign details for charts...");
		CampaignNode mySession = (CampaignNode)aEE.getTreeTableNode().getUserObject();
		mySession.getUniqueId();

			CTraceUtils.trace((short) 2,AppSettings.traceLevel,true, "[actions       ]  " , "session factory does not exist !");

			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "Details are not in the cache -> generating the progress details...");

			Vector attributeVector = aEE.getAttributeVector();
			Vector paramVector = aEE.getParamVector();
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "- category      : " + attributeVector);
			CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "- configuration : " + paramVector);

			int sessionId = mySession.getSessionId();
			BaseCampaignSession newCampaign ;

			if (aEE.hasMonitoring()) {
				newCampaign = new CampaignSession2(sessionId,
						attributeVector,
						paramVector,
						true,
						false,
						aEE.isEditable(),
						AppSettings.serverUrl,
						AppSettings.currentProjectName,
						false, null , false);
			}
			else{
				newCampaign = new CampaignSession(sessionId,
						attributeVector,
						paramVector,
						true,
						false,
						aEE.isEditable(),
						AppSettings.serverUrl,
						AppSettings.currentProjectName,
						false, null , false);
			}
			// Nothing built here is cached or placed in a window, and the caller holds the only
			// reference to the returned details.
			CampaignProgressDetails newDetails = new CampaignProgressDetails(newCampaign, aEE, true);

			Vector history = new Vector();
			Vector userIds = new Vector();
			newCampaign.assignUsers(history, userIds);

			newDetails.loadHistory(userIds, history);
			newDetails.refreshServers();
		return newDetails;
	}


	//****************************************************
	//         Methods - html preview
	//****************************************************
	public static void previewHtml(Container parentPanel, String content)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "previewing html...");
		HtmlPreviewPanel myHelp = new HtmlPreviewPanel(content);

		// init dialog
		//--------------------------------------------------------
		previewHtmlWindow = new IconDialog();

		// Each call replaces previewHtmlWindow with a new dialog, so a second preview opened
		// before disposing leaves the first one out of reach of disposePreviewHtml.
		showDialog(previewHtmlWindow, myHelp, AppSettings.localization.getTerm("window_title.Html_preview"), myHelp.getButtons().getDefaultButton
				());
	}


	//****************************************************
	public static void disposePreviewHtml()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing preview html...");
		// Disposes only the dialog from the latest previewHtml call. Called before any preview,
		// the field is null and this throws NullPointerException. The other dispose methods below
		// follow the same rule for their own dialogs.
		previewHtmlWindow.dispose();
	}


	//****************************************************
	//         Methods - help
	//****************************************************
	public static void showHelp(Container parentPanel, String content)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing help...");
		HelpPanel myHelp = new HelpPanel(content);

		// init dialog
		//--------------------------------------------------------
		checkSignatureWindow = new IconDialog();
		//scale
		checkSignatureWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 860,700));

		// The help dialog is kept in checkSignatureWindow, the field that disposeHelp disposes.
		showDialog(checkSignatureWindow, myHelp, AppSettings.localization.getTerm("window_title.Help"), myHelp.getButtonBar().getDefaultButton
				());
	}


	//****************************************************
	public static void disposeHelp()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing help...");
		checkSignatureWindow.dispose();
	}


	//****************************************************
	//         Methods - support invite
	//****************************************************
	public static void showSupportInvite()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing support invite...");
		SupportPanel myPanel = new SupportPanel();

		// init dialog
		//---------------------------------------------
		supportInviteWindow = new IconDialog();

		showDialog(supportInviteWindow, myPanel, AppSettings.localization.getTerm("window_title.Support_invite"), myPanel.getButtonBar
				().getDefaultButton());
	}


	//****************************************************
	public static void disposeSupportInvite()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing support invite...");
		supportInviteWindow.dispose();
	}




	//****************************************************
	//         Methods - create objects within a tab panel
	//****************************************************

	//****************************************************
	public static void showCreateCompanyDialog(RootNodeTabPanel parentPanel, short fromWhichButton)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing create company dialog box...");

		CreateCompanyPanel myPanel = new CreateCompanyPanel(parentPanel, fromWhichButton);

		// init dialog
		//--------------------------------------------------------
		createCompanyWindow = new IconDialog();
		//scale
		createCompanyWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 860,700));

		showDialog(createCompanyWindow, myPanel, AppSettings.localization.getTerm("window_title.Create_company") , false, false, myPanel.getButtons().getDefaultButton(), myPanel.getDetailsForm().getField(0).getInputComponent());
	}


	//****************************************************
	public static void disposeCreateCompany()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing create company...");
		createCompanyWindow.dispose();
	}


	//****************************************************
	//****************************************************
	public static void showCreateCategoryDialog(RootNodeTabPanel parentPanel, short fromWhichButton)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing create category dialog box...");
		CategoryCreationPanel myPanel = new CategoryCreationPanel(parentPanel, fromWhichButton);

		// init dialog
		//--------------------------------------------------------
		createCategoryWindow = new IconDialog();
		//scale
		createCategoryWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 860,700));

		showDialog(createCategoryWindow, myPanel, AppSettings.localization.getTerm("window_title.Create_category") , false, false, myPanel.getButtonBar().getDefaultButton(), myPanel.getDetailsForm().getField(0).getInputComponent());
	}


	//****************************************************
	public static void disposeCreateCategory()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing create category...");
		createCategoryWindow.dispose();
	}


	//****************************************************
	//****************************************************
	public static void showCreateProcessDialog(MemoryProcessPanel parentPanel)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing create process dialog box...");
		CreateCategoryPanel2 myPanel = new CreateCategoryPanel2(parentPanel);

		// init dialog
		//--------------------------------------------------------
		createProcessWindow = new IconDialog();

		showDialog(createProcessWindow, myPanel, AppSettings.localization.getTerm("window_title.Create_process") , false, false, myPanel.getButtonBar().getDefaultButton(), myPanel.getForm().getField(0).getInputComponent());
	}


	//****************************************************
	public static void disposeCreateProcess()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing create process...");
		createProcessWindow.dispose();
	}


	//****************************************************
	//****************************************************
	public static void showCreateHardDiskDialog(HardDiskListPanel parentPanel)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing create hard disk dialog box...");
		CreateCategoryPanel myPanel = new CreateCategoryPanel(parentPanel);

		// init dialog
		//--------------------------------------------------------
		createHardDiskWindow = new IconDialog();

		showDialog(createHardDiskWindow, myPanel, AppSettings.localization.getTerm("window_title.Create_process") , false, false, myPanel.getButtons().getDefaultButton(), myPanel.getForm().getField(0).getInputComponent());
	}


	//****************************************************
	public static void disposeCreateHardDisk()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing create hard disk...");
		createHardDiskWindow.dispose();
	}
	
	//****************************************************
	//****************************************************
	public static void showCreateOidDialog(GraphFeaturePanel parentPanel)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing create oid dialog box...");
		CreateCategoryPanel3 myPanel = new CreateCategoryPanel3(parentPanel);

		// init dialog
		//--------------------------------------------------------
		createOidWindow = new IconDialog();

		showDialog(createOidWindow, myPanel, AppSettings.localization.getTerm("window_title.Create_oid") , false, false, myPanel.getButtonBar().getDefaultButton(), myPanel.getFormPanel().getField(0).getInputComponent());
	}

	//****************************************************
	public static void disposeCreateOid()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing create oid...");
		createOidWindow.dispose();
	}


	//****************************************************
	public static void showCreateFolderDialog(ResultsTabsPanel parentPanel, short fromWhichButton)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing create folder dialog box...");
		CreateFolderPanel myPanel = new CreateFolderPanel(parentPanel, fromWhichButton);
		// init dialog
		//--------------------------------------------------------
		createFolderWindow = new IconDialog();
		//scale
		createFolderWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 860,700));

		showDialog(createFolderWindow, myPanel, AppSettings.localization.getTerm("window_title.Create_folder") , false, false, myPanel.getButtonPanel().getDefaultButton(), myPanel.getDetailsForm().getField(0).getInputComponent());
	}


	//****************************************************
	public static void disposeCreateFolder()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing create folder...");
		createFolderWindow.dispose();
	}


	//****************************************************
	//****************************************************
	public static void showCreateUserDialog(FolderDetailsPanel parentPanel)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing create user dialog box...");
		ParentPanel myPanel = new ParentPanel(parentPanel);

		// init dialog
		//--------------------------------------------------------
		createUserWindow = new IconDialog();
		//scale
		createUserWindow.setPreferredSize(new CDimension(AppSettings.scaleX, 860,700));

		showDialog(createUserWindow, myPanel, AppSettings.localization.getTerm("window_title.Create_user") , false, false, myPanel.getButtonPanel().getDefaultButton(), myPanel.getDetailsForm().getField(0).getInputComponent());
	}
	//****************************************************
	public static void disposeCreateUser()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing create user...");
		createUserWindow.dispose();
	}

	
	//****************************************************
	public static void showRegisterLdapUsersDialog(FolderDetailsPanel parentPanel)
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "showing register LDAP user dialog box...");
		LdapUserRegisterPanel myPanel = new LdapUserRegisterPanel(parentPanel);

		// init dialog
		//--------------------------------------------------------
	    paramDialogAlt= new IconDialog();
		//scale for ldap users
		paramDialogAlt.setPreferredSize(new CDimension(AppSettings.scaleX, 860,800));

		// Unlike the other create dialogs, no default button or first-field focus component is
		// passed.
		showDialog(paramDialogAlt, myPanel, AppSettings.localization.getTerm("window_title.Register_LDAP_users") , false, false);
	}
	//****************************************************
	public static void disposeRegisterLdapUsers()
	{
		CTraceUtils.trace((short) 3,AppSettings.traceLevel,true, "[actions       ]  " , "disposing register LDAP user...");
		paramDialogAlt.dispose();
	}
	

}
