package acme;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.CStudioMain;
import com.zenrano.xstudio.gui.IconDialog;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static entry points for the run dialogs and for campaign sessions. Per-campaign state lives in
 * five tables keyed by the campaign uid. cacheOne holds the session, cacheTwo its scheduler,
 * cacheThree the progress tracker, cacheFour the progress details and cacheFive the details frame.
 */
public class PanelNavigator implements ImportTask, IConstants, IConstantsThread
{

    private static IconDialog deleteDialog2;

    private static IconDialog guiPanel;
    private static IconDialog customFieldDialog;


    private static IconDialog parameterEditWindow;

    private static IconDialog checkEditWindow;
    private static IconDialog attributeWindow;
    private static IconDialog auditLogWindow;
    private static IconDialog checkSignatureWindow;
    private static IconDialog launcherWindow;
    private static IconDialog requirementSettingsWindow;
    private static IconDialog assetSettingsWindow;
    private static IconDialog createCompanyWindow;
    private static IconDialog createCategoryWindow;
    private static IconDialog createFolderWindow;




    private static IconDialog sessionFrame;


    private static IconDialog createUserWindow;





    private static IconDialog runTestFrame;
    private static IconDialog categoryDialog;



    private static IconDialog chooseLauncherFrame;
    protected static ProgressMonitor progressMonitor;

    protected static PdfReportThread pdfReport;
    protected static FilterThread currentTask;
    protected static CThreadState threadState;
    protected static Timer filterTimer;
    protected static ProgressMonitor importProgressMonitor;

    protected static CThreadState importThreadState;
    protected static Timer refreshTimer;
    protected static ProgressMonitor exportProgressMonitor;


    protected static SchemaUpdateThread currentView;
    protected static SchemaPatchThread connectionMonitor;
    protected static CThreadState monitorState;
    protected static Timer refreshTimer2;

    private static Hashtable cacheOne = new Hashtable();
    private static Hashtable cacheTwo = new Hashtable();
    private static Hashtable cacheThree = new Hashtable();
    private static Hashtable cacheFour = new Hashtable();
    private static Hashtable cacheFive = new Hashtable();
    public static ModifyResultDialog importSession;
    public static ExecutionDetailsFrame importTracker;

    /**
     * Only valid after the choose launcher dialog has been created, since the field is null until
     * then.
     */
    public static void disposeChooseLauncher()
    {
        CTraceUtils.trace((short)3, appSettings.traceLevel, true, "[actions       ]  ", "disposing choose forced launcher..." );
        chooseLauncherFrame.dispose();
    }

    /**
     * A dialog opens only for a TestDetailsPanel, and only when the run panel produced a core. The
     * field then holds the latest dialog, which is the one disposeRunTest closes.
     */
    public static void showRunTestDialog( ResultsTabsPanel ee, boolean forcedLauncher )
    {
        CTraceUtils.trace((short)3, appSettings.traceLevel, true, "[actions       ]  ", "showing run test dialog box..." );

        if( ee instanceof TestDetailsPanel )
        {
            RunTestPanel runTestPanel = new RunTestPanel( (TestDetailsPanel)ee, forcedLauncher );
            if( runTestPanel.getCore() != null )
            {
                runTestFrame = new IconDialog();
                runTestFrame.setIconImages( CStudioMain.getApplicationIcons( true ) );
                showDialog( runTestFrame, runTestPanel, appSettings.localization.getTerm("window_title.Run_test"), false, false, runTestPanel.getButtonBar().getDefaultButton(), null );
            }
        }
        else if( ee instanceof TestcaseDetailsPanel )
        {

        }
    }

    /**
     * Requires a prior showRunTestDialog call that opened a dialog.
     */
    public static void disposeRunTest()
    {
        CTraceUtils.trace((short)3, appSettings.traceLevel, true, "[actions       ]  ", "disposing run test..." );
        runTestFrame.dispose();
    }

    /**
     * The defect dialog is kept in categoryDialog and uses the run test window title. Other panel
     * types open nothing.
     */
    public static void showRunDefectDialog( ResultsTabsPanel ee, boolean forcedLauncher )
    {
        CTraceUtils.trace((short)3, appSettings.traceLevel, true, "[actions       ]  ", "showing run defect dialog box..." );

        if( ee instanceof DefectDetailsPanel )
        {
            RunTestPanel2 runDefectPanel = new RunTestPanel2( ee, forcedLauncher );
            if( runDefectPanel.getCore() != null )
            {
                categoryDialog = new IconDialog();
                categoryDialog.setIconImages( CStudioMain.getApplicationIcons( true ) );
                showDialog( categoryDialog, runDefectPanel, appSettings.localization.getTerm("window_title.Run_test"), false, false, runDefectPanel.getButtonBar().getDefaultButton(), null );
            }
        }
    }

    /**
     * Requires a prior showRunDefectDialog call that opened a dialog.
     */
    public static void disposeRunDefect()
    {
        CTraceUtils.trace((short)3, appSettings.traceLevel, true, "[actions       ]  ", "disposing run defect..." );
        categoryDialog.dispose();
    }

    /**
     * Starts, resumes or restarts the session of the campaign shown in resultsPanel. A forced
     * launcher is chosen by the user first, and runNotExecutedOnly is passed to the session
     * unchanged.
     */
    public static void startCampaignSession( final SessionResultsPanel resultsPanel, boolean forcedLauncher, boolean runNotExecutedOnly )
    {
        CTraceUtils.trace((short)3, appSettings.traceLevel, true, "[actions       ]  ", "starting campaign session (forced launcher=" + forcedLauncher + ")..." );
        resultsPanel.setHasResults( forcedLauncher );
        resultsPanel.setHasDiscussion( false );

        Vector categoryVector = null;
        Vector elementIdVector = null;
        Vector valueVector = null;

        if( forcedLauncher )
        {
            chooseForcedLauncher( (ResultsTabsPanel)resultsPanel );

            // chooseForcedLauncher leaves the chosen launcher in the last filter. A null or empty
            // value ends the call here, after the results and discussion flags have already been
            // set.
            if( resultsPanel.getLastFilter() == null || resultsPanel.getLastFilter().length() == 0 )
            {
                return;
            }

            // Any launcher other than these five manual ones shows the automation buttons; the
            // manual ones hide them.
            if( !resultsPanel.getLastFilter().equals( "manual.jar" ) &&
                !resultsPanel.getLastFilter().equals( "simple_manual.jar" ) &&
                !resultsPanel.getLastFilter().equals( "tabular_manual.jar" ) &&
                !resultsPanel.getLastFilter().equals( "tabular_step_manual.jar" ) &&
                !resultsPanel.getLastFilter().equals( "tree_step_manual.jar" ) )
            {
                if( (resultsPanel.getToolbar().getAutomationButton()) != null )
                {
                    resultsPanel.getToolbar().getAutomationButton().setVisible( true );
                }
                if( (resultsPanel.getToolbar().getAutomationOptionsButton()) != null )
                {
                    resultsPanel.getToolbar().getAutomationOptionsButton().setVisible( true );
                }
            }
            else
            {
                if( (resultsPanel.getToolbar().getAutomationButton()) != null )
                {
                    resultsPanel.getToolbar().getAutomationButton().setVisible( false );
                }
                if( (resultsPanel.getToolbar().getAutomationOptionsButton()) != null )
                {
                    resultsPanel.getToolbar().getAutomationOptionsButton().setVisible( false );
                }
            }

            if( resultsPanel.getLastFilter().equals( "tabular_manual.jar" ) ||
                resultsPanel.getLastFilter().equals( "tabular_step_manual.jar" ) ||
                resultsPanel.getLastFilter().equals( "tree_step_manual.jar" ) )
            {
                if( (resultsPanel.getToolbar().getManualViewButton()) != null )
                {
                    resultsPanel.getToolbar().getManualViewButton().setVisible( true );
                }
                if( (resultsPanel.getToolbar().getManualOptionsButton()) != null )
                {
                    resultsPanel.getToolbar().getManualOptionsButton().setVisible( true );
                }
            }
            else
            {
                if( (resultsPanel.getToolbar().getManualViewButton()) != null )
                {
                    resultsPanel.getToolbar().getManualViewButton().setVisible( true );
                }
                if( (resultsPanel.getToolbar().getManualOptionsButton()) != null )
                {
                    resultsPanel.getToolbar().getManualOptionsButton().setVisible( true );
                }
            }

            // A forced or remembered launcher runs as a single category. It uses one placeholder
            // node, wraps the launcher under id -1 with an empty name, and uses the last sort as
            // its configuration.
            categoryVector = new Vector();
            categoryVector.add( new FilterableTreeNode() );
            elementIdVector = new Vector();
            elementIdVector.add( new AgentEntry (-1, "", resultsPanel.getLastFilter()));
            valueVector = new Vector();
            valueVector.add( new Configuration (-1, "", resultsPanel.getLastSort()) );
        }
        else if( resultsPanel.getLastFilter() != null && resultsPanel.getLastFilter().length() > 0 )
        {
            categoryVector = new Vector();
            categoryVector.add( new FilterableTreeNode() );
            elementIdVector = new Vector();
            elementIdVector.add( new AgentEntry (-1, "", resultsPanel.getLastFilter()));
            valueVector = new Vector();
            valueVector.add( new Configuration (-1, "", resultsPanel.getLastSort()) );
        }
        else
        {
            // Without a launcher, the panel's own per-category vectors are used as they are.
            categoryVector = resultsPanel.getAgentsVector();
            elementIdVector = resultsPanel.getAttributeVector();
            valueVector = resultsPanel.getParamVector();
        }

        CTraceUtils.trace((short)3, appSettings.traceLevel, true, "[actions       ]  ", "- nb real categories : " + categoryVector.size() );
        CTraceUtils.trace((short)3, appSettings.traceLevel, true, "[actions       ]  ", "- category           : " + elementIdVector );
        CTraceUtils.trace((short)3, appSettings.traceLevel, true, "[actions       ]  ", "- configuration      : " + valueVector );
        CTraceUtils.trace((short)3, appSettings.traceLevel, true, "[actions       ]  ", "- only not executed  : " + runNotExecutedOnly);

        // The three vectors are parallel, one entry per category. If their sizes differ, nothing
        // runs and a missing configuration error is shown. For example, three categories with
        // three attributes but only two parameter sets fail here.
        if( elementIdVector.size() == categoryVector.size() &&
            valueVector.size() == categoryVector.size() )
        {
            CampaignNode node = (CampaignNode)resultsPanel.getTreeTableNode().getUserObject();
            String uid = node.getUid();
            int cycleId = node.getId();
            String sessionType = resultsPanel.getSessionType();
            NodeList agentList = CXmlDocumentFactory.getNodeObjListFromXPath( resultsPanel.getSessionNode(), "object" );

            // For session type "2", the other agents are removed and the change is audited only
            // when the current project name is one of the session's agent ids.
            if( sessionType.equals( "2" ) )
            {
                boolean found = false;
                for( int i = 0; i < agentList.getLength(); i++ )
                {
                    Node agentNode = agentList.item(i);
                    // Every object node needs an id attribute. getNamedItem returns null when it
                    // is absent, and the chained call then fails.
                    String agentId = agentNode.getAttributes().getNamedItem("id").getNodeValue();
                    if( agentId.equals( appSettings.currentProjectName) )
                    {
                        found = true;
                        break;
                    }
                }

                if( found )
                {
                    CTraceUtils.trace((short)3, appSettings.traceLevel, true, "[actions       ]  ", "Removing all the other agents from the instance table..." );
                    // A negative result is only traced; the audit event is written only on
                    // success.
                    if( serviceRegistry.getCacheService().removeOtherAgents( cycleId + "", appSettings.currentProjectName ) >= 0 )
                    {
                        Calendar now = CCalendarUtils.getTimezonedInstance();
                        // Integer.parseInt requires currentProjectName to be a decimal integer
                        // string. Otherwise a NumberFormatException is thrown after the agents
                        // have already been removed.
                        serviceRegistry.getAuditService().addEvent( "9", cycleId + "", CCalendarUtils.calendarToString(now), "10", "67", TreeNode2.bracketedIdFor( (short)24, Integer.parseInt( appSettings.currentProjectName ) ) );
                    }
                    else
                    {
                        CTraceUtils.trace((short)1, appSettings.traceLevel, true, "[thread utils  ]  ", "Couldn't remove the other agents from the pool!" );
                    }
                }
            }
            else if( sessionType.equals( "0" ) )
            {
                // Session type "0" switches the session's agent to the current project name. As
                // above, only a non-negative result is audited.
                if( serviceRegistry.getLogService().switchAgent( cycleId + "", appSettings.currentProjectName ) >= 0 )
                {
                    Calendar now = CCalendarUtils.getTimezonedInstance();
                    serviceRegistry.getAuditService().addEvent( "9", cycleId + "", CCalendarUtils.calendarToString(now), "10", "67", TreeNode2.bracketedIdFor( (short)24, Integer.parseInt( appSettings.currentProjectName ) ) );
                }
                else
                {
                    CTraceUtils.trace((short)1, appSettings.traceLevel, true, "[thread utils  ]  ", "Couldn't switch the agent!" );
                }
            }

            // Removing or switching agents changes the session's agent set on the server, so the
            // list is reloaded from there. Other session types keep the list read from the session
            // node.
            if( sessionType.equals( "2" ) || sessionType.equals( "0" ) )
            {
                Node parentNode = CXmlDocumentFactory.createXMLDoc(serviceRegistry.getConfigService().getSessionAgentsXml( cycleId + "" )).getFirstChild();
                agentList = CXmlDocumentFactory.getNodeObjListFromXPath( parentNode, "object" );
            }

            // status "1" arms a new session, "3" resumes it and "4" restarts it
            String status = serviceRegistry.getConfigService().getSessionStatus( "" + cycleId );
            if( status.equalsIgnoreCase( "1" ) )
            {
                CTraceUtils.trace((short)3, appSettings.traceLevel, true, "[actions       ]  ", "Arming the session [CS_" + cycleId + "] for execution..." );
                // Arming resets every agent of the session to status 1, which the trace calls
                // INITIALIZED, and then sets the session status to 5.
                for( int i = 0; i < agentList.getLength(); i++ )
                {
                    Node agentNode = agentList.item(i);
                    String agentId = agentNode.getAttributes().getNamedItem("id").getNodeValue();
                    CTraceUtils.trace((short)3, appSettings.traceLevel, true, "[actions       ]  ", "(re)initializing agent " + agentId + "'s status to INITIALIZED..." );
                    serviceRegistry.getLogService().setAgentStatus( node.getId(), agentId, (short)1 );
                }
                serviceRegistry.getLogService().setSessionStatus( cycleId, (short)5 );

                CampaignSession campaignSession;

                RefreshScheduler2 campaignSessionThread;
                // Sessions with monitoring pair CampaignSession2 with AutoRefreshTimer, and the
                // others pair DefaultCampaignSession with DefaultRefreshScheduler. The casts
                // depend on this pairing.
                if( resultsPanel.hasMonitoring() )
                {
                    campaignSession = new CampaignSession2( cycleId, elementIdVector, valueVector, true, false, forcedLauncher, appSettings.serverUrl, appSettings.currentProjectName, false, null, runNotExecutedOnly );
                    campaignSessionThread = new AutoRefreshTimer( (CampaignSession2) campaignSession );
                }
                else
                {
                    campaignSession = new DefaultCampaignSession( cycleId, elementIdVector, valueVector, true, false, forcedLauncher, appSettings.serverUrl, appSettings.currentProjectName, false, null, runNotExecutedOnly );
                    campaignSessionThread = new DefaultRefreshScheduler( (DefaultCampaignSession) campaignSession );
                }

                // All five per-session objects are stored under the campaign uid before anything
                // starts. Pause, stop, resume and restart find them by the same key.
                cacheOne.put( uid, campaignSession );
                cacheTwo.put( uid, campaignSessionThread );
                ProgressTracker progressTracker = new ProgressTracker( campaignSession, resultsPanel.getProgressBar(), resultsPanel.getToolbar() );
                progressTracker.getProgressBar().setVisible( true );
                cacheThree.put( uid, progressTracker );
                CampaignProgressDetails progressDetails = new CampaignProgressDetails( campaignSession, resultsPanel, false );
                cacheFour.put( uid, progressDetails );
                JFrame progressFrame = new JFrame();
                PanelNavigator navigator = new PanelNavigator();
                progressFrame.addWindowListener( new ToggleOnCloseListener( navigator, resultsPanel.getToolbar().getDetailsToggle() ) );
                progressFrame.setTitle( TreeNode2.bracketedIdFor((short)9, cycleId ) + ": " + appSettings.localization.getTerm("window_title.Test_campaign_details") );
                progressFrame.setIconImages( CStudioMain.getApplicationIcons( true ) );
                progressFrame.getContentPane().add( progressDetails.getCore() );
                progressFrame.pack();
                progressFrame.setLocationRelativeTo( null );
                // The frame's visibility and the details toggle follow the same setting, so they
                // start out in agreement.
                progressFrame.setVisible( appSettings.applicationConfigBackup.isShowRealtimeProgressDetails() );
                resultsPanel.getToolbar().getDetailsToggle().setSelected( appSettings.applicationConfigBackup.isShowRealtimeProgressDetails() );
                cacheFive.put( uid, progressFrame );
                // The session is initialized before its scheduler executes and before the tracker
                // starts, so both see an initialized session.
                campaignSession.initialize();
                campaignSessionThread.execute();
                progressTracker.start();
            }
            else
            {
                CTraceUtils.trace((short)3, appSettings.traceLevel, true, "[actions       ]  ", "restarting or resuming a campaign session executed from xstudio..." );
                // Any status other than "1" reuses the cached session. When no entry exists for
                // this uid, the full set of objects is built and cached as in the arming branch,
                // but nothing is started until the status checks below.
                CampaignSession campaignSession = (CampaignSession)cacheOne.get( uid );
                if( campaignSession == null )
                {
                    RefreshScheduler2 campaignSessionThread;
                    if( resultsPanel.hasMonitoring() )
                    {
                        campaignSession = new CampaignSession2( cycleId, elementIdVector, valueVector, true, false, forcedLauncher, appSettings.serverUrl, appSettings.currentProjectName, false, null, runNotExecutedOnly );
                        campaignSessionThread = new AutoRefreshTimer( (CampaignSession2) campaignSession );
                    }
                    else
                    {
                        campaignSession = new DefaultCampaignSession( cycleId, elementIdVector, valueVector, true, false, forcedLauncher, appSettings.serverUrl, appSettings.currentProjectName, false, null, runNotExecutedOnly );
                        campaignSessionThread = new DefaultRefreshScheduler( (DefaultCampaignSession) campaignSession );
                    }
                    cacheOne.put( uid, campaignSession );
                    cacheTwo.put( uid, campaignSessionThread );
                    ProgressTracker progressTracker = new ProgressTracker( campaignSession, resultsPanel.getProgressBar(), resultsPanel.getToolbar() );
                    progressTracker.getProgressBar().setVisible( true );
                    cacheThree.put( uid, progressTracker );
                    CampaignProgressDetails progressDetails = new CampaignProgressDetails( campaignSession, resultsPanel, false );
                    cacheFour.put( uid, progressDetails );
                    JFrame progressFrame = new JFrame();
                    PanelNavigator navigator = new PanelNavigator();
                    progressFrame.addWindowListener( new ToggleOnCloseListener( navigator, resultsPanel.getToolbar().getDetailsToggle() ) );
                    progressFrame.setTitle( TreeNode2.bracketedIdFor((short)9, cycleId ) + ": " + appSettings.localization.getTerm("window_title.Test_campaign_details") );
                    progressFrame.setIconImages( CStudioMain.getApplicationIcons( true ) );
                    progressFrame.getContentPane().add( progressDetails.getCore() );
                    progressFrame.pack();
                    progressFrame.setLocationRelativeTo( null );
                    progressFrame.setVisible( appSettings.applicationConfigBackup.isShowRealtimeProgressDetails() );
                    resultsPanel.getToolbar().getDetailsToggle().setSelected( appSettings.applicationConfigBackup.isShowRealtimeProgressDetails() );
                    cacheFive.put( uid, progressFrame );
                }

                // Reset the status of the agents initialized in the current
                // session
                for( int i = 0; i < agentList.getLength(); i++ )
                {
                    Node agentNode = agentList.item(i);
                    String agentId = agentNode.getAttributes().getNamedItem("id").getNodeValue();
                    CTraceUtils.trace((short)3, appSettings.traceLevel, true, "[actions       ]  ", "(re)initializing agent " + agentId + "'s status to INITIALIZED..." );
                    serviceRegistry.getLogService().setAgentStatus( node.getId(), agentId, (short)1 );
                }

                // Only "3" and "4" start the session again. Any other status leaves the agents
                // reset to status 1 and starts nothing.
                if( status.equalsIgnoreCase( "3" ) )
                {
                    CTraceUtils.trace((short)3, appSettings.traceLevel, true, "[actions       ]  ", "resuming a campaign session executed from xstudio..." );
                    RefreshScheduler2 campaignSessionThread = (RefreshScheduler2)cacheTwo.get( uid );
                    ProgressTracker progressTracker = (ProgressTracker)cacheThree.get( uid );
                    CampaignProgressDetails progressDetails = (CampaignProgressDetails)cacheFour.get( uid );
                    JFrame progressFrame = (JFrame)cacheFive.get( uid );
                    campaignSession.initialize();
                    campaignSessionThread.execute();
                    progressTracker.start();
                }
                else if( status.equalsIgnoreCase( "4" ) )
                {
                    CTraceUtils.trace((short)3, appSettings.traceLevel, true, "[actions       ]  ", "restarting a campaign session executed from xstudio..." );
                    // Restart sets the session status back to 5, the same value used when arming.
                    // It then replaces every cached object except the frame with a fresh one.
                    serviceRegistry.getLogService().setSessionStatus( cycleId, (short)5 );

                    RefreshScheduler2 campaignSessionThread;
                    if( resultsPanel.hasMonitoring() )
                    {
                        campaignSession = new CampaignSession2( cycleId, elementIdVector, valueVector, true, false, forcedLauncher, appSettings.serverUrl, appSettings.currentProjectName, false, null, runNotExecutedOnly );
                        campaignSessionThread = new AutoRefreshTimer( (CampaignSession2) campaignSession );
                    }
                    else
                    {
                        campaignSession = new DefaultCampaignSession( cycleId, elementIdVector, valueVector, true, false, forcedLauncher, appSettings.serverUrl, appSettings.currentProjectName, false, null, runNotExecutedOnly );
                        campaignSessionThread = new DefaultRefreshScheduler( (DefaultCampaignSession) campaignSession );
                    }
                    cacheOne.put( uid, campaignSession );
                    cacheTwo.put( uid, campaignSessionThread );
                    ProgressTracker progressTracker = new ProgressTracker( campaignSession, resultsPanel.getProgressBar(), resultsPanel.getToolbar() );
                    cacheThree.put( uid, progressTracker );
                    CampaignProgressDetails progressDetails = new CampaignProgressDetails( campaignSession, resultsPanel, false );
                    cacheFour.put( uid, progressDetails );
                    // Restart keeps the cached frame and swaps its content. The removeAll is
                    // needed, otherwise the old details view would stay next to the new one. This
                    // lookup relies on a frame being cached for this uid, which the block above
                    // ensures.
                    JFrame progressFrame = (JFrame)cacheFive.get( uid );
                    progressFrame.getContentPane().removeAll();
                    progressFrame.getContentPane().add( progressDetails.getCore() );
                    progressFrame.setVisible( appSettings.applicationConfigBackup.isShowRealtimeProgressDetails() );
                    resultsPanel.getToolbar().getDetailsToggle().setSelected( appSettings.applicationConfigBackup.isShowRealtimeProgressDetails() );
                    campaignSession.initialize();
                    campaignSessionThread.execute();
                    progressTracker.start();
                }
            }
            // Prefixing an empty string turns the id into text so it can be compared with the
            // project name. This step runs whatever the session status was.
            String monitoringAgentId = "" + resultsPanel.getMonitoringAgentId();
            if( monitoringAgentId.equals( appSettings.currentProjectName ) )
            {
                Vector agentIds = new Vector();
                Vector agentNames = new Vector();
                // Ids and names are added in the same order, so index i in both vectors refers to
                // the same host. Each node must carry both an id and a name attribute.
                NodeList hostList = CXmlDocumentFactory.getNodeObjListFromXPath( resultsPanel.getMonitoredAgentsNode(), "object" );
                for( int i = 0; i < hostList.getLength(); i++ )
                {
                    Node hostNode = hostList.item(i);
                    agentIds.add( hostNode.getAttributes().getNamedItem("id").getNodeValue() );
                    agentNames.add( hostNode.getAttributes().getNamedItem("name").getNodeValue() );
                }
                new AppContext( cycleId + "", agentIds, agentNames ).start();
            }
        }
        else
        {
            CUtils.showErrorMessage( null, appSettings.localization.getTerm("error.title.Invalid_session"), appSettings.localization.getTerm("error.content.Missing_conf"), 0 );
        }
    }

    /**
     * Pausing needs a cached session for the campaign uid; without one, the call is only traced.
     */
    public static void pauseCampaignSession( SessionResultsPanel resultsPanel )
    {
        CTraceUtils.trace((short)3, appSettings.traceLevel, true, "[actions       ]  ", "pausing global test campaign..." );
        String uid = ((CampaignNode)resultsPanel.getTreeTableNode().getUserObject()).getUid();
        CampaignSession campaignSession = (CampaignSession)cacheOne.get( uid );
        if( campaignSession != null )
        {
            campaignSession.refresh();
        }
        else
        {
            CTraceUtils.trace((short)2, appSettings.traceLevel, true, "[actions       ]  ", "session factory does not exist !" );
        }
    }

    /**
     * With a cached session, stopping is left to that session. Without one, the session status is
     * set to 4 directly, and every agent still in status 1 is set to 10, which the trace describes
     * as a request to terminate the remote agent.
     */
    public static void stopCampaignSession( SessionResultsPanel resultsPanel )
    {
        CTraceUtils.trace((short)3, appSettings.traceLevel, true, "[actions       ]  ", "stopping global test campaign..." );
        CampaignNode node = (CampaignNode)resultsPanel.getTreeTableNode().getUserObject();
        String uid = node.getUid();
        CampaignSession campaignSession = (CampaignSession)cacheOne.get( uid );
        if( campaignSession != null )
        {
            campaignSession.collapse();
        }
        else
        {
            CTraceUtils.trace((short)2, appSettings.traceLevel, true, "[actions       ]  ", "session factory does not exist !" );
            serviceRegistry.getLogService().setSessionStatus( node.getId(), (short)4 );

            Node parentNode = CXmlDocumentFactory.createXMLDoc(serviceRegistry.getConfigService().getSessionAgentsXml( "" + node.getId() )).getFirstChild();
            NodeList agentList = CXmlDocumentFactory.getNodeObjListFromXPath( parentNode, "object" );
            for( int i = 0; i < agentList.getLength(); i++ )
            {
                Node agentNode = agentList.item(i);
                String agentId = agentNode.getAttributes().getNamedItem("id").getNodeValue();
                String status = serviceRegistry.getConfigService().getAgentStatus( node.getId() + "", agentId );
                // Agents in any other status are left unchanged.
                if( status.equals( "1" ) )
                {
                    CTraceUtils.trace((short)3, appSettings.traceLevel, true, "[actions       ]  ", "SENDING A REQUEST TO TERMINATE TO REMOTE AGENT " + agentId + "..." );
                    serviceRegistry.getLogService().setAgentStatus( node.getId(), agentId, (short)10 );
                }
            }
            // The toolbar is refreshed only on this path, after the statuses have been written.
            appSettings.toolbarPanel.refresh();
        }
    }

}
