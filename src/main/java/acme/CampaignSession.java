/*
 * Builds a campaign session by reading its name, SUT details, execution options, operator and
 * follower emails, SUT custom fields, attachments, assets and agent list from XStudioRestApi while
 * constructing, then wraps all categories in one CategoryGroup stored at index 0 of
 * sessionThreads. start, pause and stop drive that group according to the session state read from
 * or written to the REST API. start and pause then set the shared categoryThread CThreadState
 * under its monitor and notify any thread waiting on it. collectResults walks the group's
 * categories, agent sessions and specifications in nested order to fill the caller's report and
 * instance vectors. Standalone mode skips the server state check in start and takes the operator
 * fields and the single agent id from AppSettings and AppContext instead of the REST API.
 */
package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentCallbacks;
import com.zenrano.xstudio_agent.FolderPathResolver;

import java.net.URL;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Campaign-level session that acts as TreeFactory and AgentCallbacks; construction does all REST
 * reads, so an instance is fully loaded before start, pause, stop or collectResults are called.
 */
public class CampaignSession implements TreeFactory, IConstants, IConstantsThread, AgentCallbacks
{
	/**
	 * Per-session data keyed by sessionId; it is shared with CategorySessionData and returned
	 * unchanged by getSessionData.
	 */
	private final SessionData context;
	
	// static data -----
	
	private final int sessionId ;
	private final String sessionName ;	
	/**
	 * SUT fields are not final because setSutId, setSutName and setSutVersion may replace them
	 * after construction.
	 */
	private int sutId ;
	private String sutName ;
	private String sutVersion ;
	
	private final boolean gateEnabled ;
	private final boolean localMode ;
	/**
	 * Exposed only through isShowingOnlySelected, which returns this flag as is.
	 */
	private final boolean debugMode ;
	private final URL reportUrl ;

	// dynamic data ----
	
	private final int categoryCount ;
	/**
	 * Starts at zero and grows only through updateElapsedTime; the statistics total receives it
	 * once, during construction, while it is still zero.
	 */
	private long elapsedTime ;
	
	/**
	 * Becomes true in stop and is never set back to false, so isTerminated stays true for the rest
	 * of this object's life.
	 */
	private boolean terminating ;
	
	// session execution options
	private final int parentFailedOption;
	private final int parentUnknownOption ;	
	private final short pick;
			
	// operator and email notification data
	private final String operatorName ;
	private final String operatorEmail ;
	/**
	 * Follower email strings taken from the "user" list, each entry's "email" value.
	 */
	private final Vector followerEmails;
	
	private final String sessionFolder ;

	// threads, category sessions and agents -----
		
	private final CThreadState categoryThread ;

	/**
	 * All control methods cast element 0 to CategoryGroup; the constructor adds exactly one
	 * element.
	 */
	private final Vector sessionThreads ;
	private final Vector categorySessions ;
	/**
	 * Agent ids: read from the REST API in normal mode, or a single id parsed from
	 * AppContext.currentProjectName in standalone mode.
	 */
	private final Vector remoteAgentIds ;
	
	// SUT custom fields, session attachments and assets
	private final Vector sutBooleanCustomFields ;
	private final Vector sutIntegerCustomFields ;
	private final Vector sutStringCustomFields ;
	private final Vector sutHtmlCustomFields ;
	private final Vector sutStringChoiceCustomFields ;
	private final Vector sessionAttachments ;
	private final Vector campaignSessionAssets ;
	
	// mode de lancement standalone
	private boolean standalone = false;
	/**
	 * Passed through to CategorySessionData; this class does not read it again.
	 */
	private Vector selectedIds = new Vector();
	public boolean resumeAllowed = false;
		
	// -----------------------------------------------------------------------
	// CampaignSession
	// -----------------------------------------------------------------------
	
	public CampaignSession(int sessionId,			
							Vector categoryNames,
							Vector categoryIds,
							
							boolean gateEnabled,
							boolean localMode,
							boolean debugMode,
							URL reportUrl,												
							String sessionFolder,
							
							boolean standalone,
							Vector selectedIds,
							boolean resumeAllowed
							)
	{
		
																
		// -----
			
		CTraceUtils.trace ((short) 3, 
							AppContext.traceLevel, 
							true, 
							"[sess fact     ]  ", 
							"instantiating global session...");
		
		// The SessionData is created before any REST call, so a failing call later in the
		// constructor aborts the whole construction.
		context = 	new SessionData (sessionId);
		this.sessionId = sessionId;
		this.localMode = localMode;
		this.debugMode = debugMode;
		terminating	= false;
		
		this.standalone = standalone;
		this.selectedIds = selectedIds;
		this.resumeAllowed = resumeAllowed;
		
		CTraceUtils.trace ((short) 3, 
							AppContext.traceLevel, 
							true, 
							"[sess fact     ]  ",
							"- session id  : "+this.sessionId);
	
		// -----
		
		CTraceUtils.trace ((short) 3, 
							AppContext.traceLevel, 
							true, 
							"[sess fact     ]  ", 
							"getting session name...");	
			
		// Every REST call in this class takes the numeric id as a string, built by concatenating
		// it with an empty string.
		sessionName = XStudioRestApi.getSessionName (""+sessionId);
		
		CTraceUtils.trace ((short) 3, 
							AppContext.traceLevel, true, 
							"[sess fact     ]  ", 
							"- session name: "+sessionName);
				
		// -----
		
		CTraceUtils.trace ((short) 3, 
							AppContext.traceLevel, 
							true, 
							"[sess fact     ]  ", 
							"getting session sut details...");
				
		String RESTSessionSutDetails = XStudioRestApi.getSessionSutDetails (""+sessionId);			
		CTraceUtils.trace ((short) 3, 
							AppContext.traceLevel, true, 
							"[sess fact     ]  ", 
							"- SUT details : "+RESTSessionSutDetails);
		
		// The SUT details are expected under a "sut" object; a missing key throws JSONException
		// and a non-numeric "id" throws NumberFormatException, either of which ends construction.
		JSONObject jsonSession	= new JSONObject (RESTSessionSutDetails);
		JSONObject jsonSut 		= jsonSession.getJSONObject("sut");		
						
		sutId 		= Integer.parseInt(jsonSut.getString("id"));
		sutName 	= jsonSut.getString ("name");
		sutVersion 	= jsonSut.getString ("version");
		
		CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[sess fact     ]  ", "- sutId       : "+sutId);
		CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[sess fact     ]  ", "- sutName     : "+sutName);
		CTraceUtils.trace ((short) 3, AppContext.traceLevel, true, "[sess fact     ]  ", "- sutVersion  : "+sutVersion);
		
		// -----
		
		CTraceUtils.trace ((short) 3, 
							AppContext.traceLevel, 
							true, "[sess fact     ]  ", 
							"getting execution options details...");
				
		String RESTSessionExecOptions = XStudioRestApi.getSessionExecutionOptions (""+sessionId);
		
		System.out.println("- - - Execution options = "+RESTSessionExecOptions);
		
		JSONObject jsonObject 	= new JSONObject (RESTSessionExecOptions);		
		// Options are nested two levels deep, under "object" then "option", and each value arrives
		// as a string, so it is parsed into int or short here.
		JSONObject jsonOptions 	= jsonObject.getJSONObject("object").getJSONObject("option");	
		
		parentFailedOption = Integer.parseInt (jsonOptions.getString ("onParentFailed"));
		parentUnknownOption = Integer.parseInt (jsonOptions.getString ("onParentUnknown"));
		pick = Short.parseShort (jsonOptions.getString ("pick"));
		
		System.out.println("- - - parentFailedOption = "+parentFailedOption);
		System.out.println("- - - parentUnknownOption = "+parentUnknownOption);	
		System.out.println("- - - pick = "+pick);

		// -----
		
		this.reportUrl 		= reportUrl;
		this.gateEnabled 	= gateEnabled;
		this.sessionFolder 	= sessionFolder;
				
		// -----
					
		CTraceUtils.trace ((short) 3, 
							AppContext.traceLevel, 
							true, "[sess fact     ]  ", 
							"getting operator name...");
				
		// Standalone mode fills the operator name from AppSettings.currentBuildName instead of
		// asking the server.
		operatorName = standalone 
				? AppSettings.currentBuildName
				: XStudioRestApi.getSessionOperatorName (""+sessionId);
				
		System.out.println("- - - operatorName = "+operatorName);
	
		CTraceUtils.trace ((short) 3, 
							AppContext.traceLevel, 
							true, "[sess fact     ]  ", 
							"- operator: " + operatorName);
	
		// -----
						
		CTraceUtils.trace ((short) 3, 
							AppContext.traceLevel, 
							true, "[sess fact     ]  ", 
							"getting emails details...");
				
		// Standalone mode fills the operator email from AppContext.currentPluginName instead of
		// asking the server.
		operatorEmail = standalone 
				? AppContext.currentPluginName
				: XStudioRestApi.getSessionOperatorEmail (""+sessionId);
				
		System.out.println("- - - operatorEmail = "+operatorEmail);
	
		CTraceUtils.trace ((short) 3, 
							AppContext.traceLevel, 
							true, "[sess fact     ]  ", 
							"- to email: " + operatorEmail);		

		// -----
		
		String RESTfollowerEmails = XStudioRestApi.getSessionFollowerEmails (""+sessionId);		
		System.out.println("- - - follower emails = "+RESTfollowerEmails);
		
		// Follower emails are fetched in both modes, unlike the operator name and email.
		followerEmails = CConversionUtils.jsonListToStringVector (RESTfollowerEmails, "user", "email");
		
		// -----
		
		CTraceUtils.trace ((short) 3, 
							AppContext.traceLevel, 
							true, "[sess fact     ]  ", 
							"adding SUT's boolean custom fields...");		

		// The conversion yields a Hashtable keyed by Integer id; get(sutId) autoboxes, so a sutId
		// of 12 looks up Integer 12, and a missing key leaves the field null.
		Hashtable sutBooleanCustomFieldsHashtable = 
				CConversionUtils
					.jsonHashtableToIntegerCNameAndValueHashtable (
							XStudioRestApi.getSutBooleanCustomFields (""+sutId));
		
		// The cast assumes the table value is a Vector; the same lookup pattern repeats for the
		// integer, string, html and string-choice fields below.
		sutBooleanCustomFields = (Vector)sutBooleanCustomFieldsHashtable.get(sutId);
		
		System.out.println("- - - sutBooleanCustomFieldsVector = "
								+sutBooleanCustomFields);
		
		// -----
		
		CTraceUtils.trace ((short) 3, 
							AppContext.traceLevel, 
							true, "[sess fact     ]  ", 
							"adding SUT's integer custom fields...");	
		
		Hashtable sutIntegerCustomFieldsHashtable = 
				CConversionUtils
					.jsonHashtableToIntegerCNameAndValueHashtable(
							XStudioRestApi.getSutIntegerCustomFields (""+sutId));
		
		sutIntegerCustomFields = (Vector)sutIntegerCustomFieldsHashtable.get(sutId);
		
		System.out.println("- - - sutIntegerCustomFieldsVector = "
								+sutIntegerCustomFields);
		// -----
		
		CTraceUtils.trace ((short) 3, 
							AppContext.traceLevel, 
							true, "[sess fact     ]  ", 
							"adding SUT's string custom fields...");
	
		Hashtable sutStringCustomFieldsHashtable = 
				CConversionUtils
					.jsonHashtableToIntegerCNameAndValueHashtable (
							XStudioRestApi.getSutStringCustomFields (""+sutId));
		
		sutStringCustomFields = (Vector)sutStringCustomFieldsHashtable.get(sutId);
		
		System.out.println("- - - sutStringCustomFieldsVector = "
								+sutStringCustomFields);

		// -----
		
		CTraceUtils.trace ((short) 3, 
							AppContext.traceLevel, 
							true, "[sess fact     ]  ", 
							"adding SUT's html custom fields...");
		
		Hashtable  sutHtmlCustomFieldsHashtable = 
				CConversionUtils
					.jsonHashtableToIntegerCNameAndValueHashtable (
							XStudioRestApi.getSutHtmlCustomFields (""+sutId));
		
		sutHtmlCustomFields = (Vector)sutHtmlCustomFieldsHashtable.get(sutId);
		
		System.out.println("- - - sutHtmlCustomFieldsVector = "
								+sutHtmlCustomFields);
						
		// -----
		
		CTraceUtils	.trace ((short) 3, 
							AppContext.traceLevel, 
							true, "[sess fact     ]  ",
							"adding SUT's string choice custom fields...");		

		// All five custom field fetches use the sutId parsed above; later calls to setSutId do not
		// refetch them.
		Hashtable  sutStringChoiceCustomFieldsHashtable =
				CConversionUtils
					.jsonHashtableToIntegerCNameAndValueHashtable(
								XStudioRestApi.getSutStringChoiceCustomFields (""+sutId));
		
		sutStringChoiceCustomFields = (Vector)sutStringChoiceCustomFieldsHashtable.get(sutId);
		
		System.out.println("- - - sutStringChoiceCustomFieldsVector = "
								+sutStringChoiceCustomFields);
		
		// -----
		
		CTraceUtils.trace ((short) 3, 
							AppContext.traceLevel, 
							true, 
							"[sess fact     ]  ", 
							"adding session's attachments..."
						);
		
		String RESTSessionAttachments = XStudioRestApi.getSessionAttachments (""+sessionId);		
		System.out.println("- - - session atachments = "+RESTSessionAttachments);
						
		// Attachments are keyed by session id rather than SUT id, so the lookup below uses
		// sessionId.
		Hashtable attachementsHashtable = CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(RESTSessionAttachments);
		sessionAttachments = (Vector)attachementsHashtable.get(sessionId);
		
		// -----
		
		CTraceUtils.trace	(
							(short) 3, 
							AppContext.traceLevel, 
							true, 
							"[sess fact     ]  ", 
							"adding session's assets..."
						);
		
		String RESTSessionAssets = XStudioRestApi.getSessionAssets(""+sessionId);		
		System.out.println("- - - session assets = "+RESTSessionAssets);
						
		Hashtable assetsHashtable = CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(RESTSessionAssets);
		// Assets use the same id-and-name conversion as attachments and are also keyed by
		// sessionId; an absent key leaves the field null.
		campaignSessionAssets = (Vector)assetsHashtable.get(sessionId);
		
		System.out.println("- - - campaignSessionAssets = "+campaignSessionAssets);
	
		// -----
								
		CTraceUtils.trace ((short) 3, AppSettings.traceLevel, true, 
							"[sess fact     ]  ", "preparing folder path...");		

		// Folders are loaded before the category sessions are built below.
		FolderPathResolver.loadFolders();
		
		elapsedTime = 0;
		// Taken from the names list; the ids list passed alongside it is not checked to have the
		// same size here.
		categoryCount = categoryNames.size();
						
		// -----
		
		CTraceUtils.trace ((short) 3, 
							AppContext.traceLevel, 
							true, "[sess fact     ]  ", 
							"building category sessions...");					
		
		// Both vectors get one slot: a single CategorySessionData and its CategoryGroup cover
		// every category of the session.
		categorySessions = new Vector(1);
		sessionThreads = new Vector(1);
		
		CategorySessionData categorySessionData = new CategorySessionData 
														(	categoryNames, 
															categoryIds, 
															context, 
															sessionId, 
															sessionName,
															localMode,
															standalone,
															selectedIds,
															resumeAllowed);
		
		// The group receives this object as its factory, giving it access to the options, agent
		// ids and thread state.
		CategoryGroup categoryGroup = new CategoryGroup (this, categorySessionData);
	
		categorySessions.add (categorySessionData);
		sessionThreads.add (categoryGroup);
		
		// -----
		
		context.getStatistics().setTotal (elapsedTime);
		
		// Shared state object that start and pause set and notify; it begins in state 1.
		categoryThread = new CThreadState ("category thread", (short) 1);
							
		// -----
								
		if (!standalone)
		{
			// Normal mode reads the agent ids from the "object" list returned by the server.
			remoteAgentIds = CConversionUtils
								.jsonIdListToIntegerVector (
										XStudioRestApi.getSessionAgents (""+sessionId), "object");
			// The early return keeps the final remoteAgentIds field assigned exactly once; without
			// it the standalone assignment below would run as well and the class would not
			// compile.
			return;
		}
		
		// mode de lancement standalone
		remoteAgentIds = new Vector();
		// Standalone mode has one agent whose id is parsed from AppContext.currentProjectName; a
		// non-numeric value throws NumberFormatException.
		remoteAgentIds.add (Integer.parseInt(AppContext.currentProjectName));			
	}		
	
	// -----------------------------------------------------------------------
	// start
	// -----------------------------------------------------------------------

	@Override
	public void start ()
	{
		
		// Standalone runs start the group at once, without reading the server state or touching
		// categoryThread.
		if (standalone)
		{
			((CategoryGroup)sessionThreads.get(0)).start();
			return;
		}
		
		// The session state arrives as a string; a null value would throw at the equals call
		// below.
		String sessionStateStr = XStudioRestApi.getSessionState (""+sessionId);
							
		// State "5" is the first launch: the start date is written only if the server has none
		// yet, then the group starts.
		if (sessionStateStr.equals("5"))
		{
			
			CTraceUtils.trace ((short) 3, 
								AppContext.traceLevel, 
								true, 
								"[sess fact     ]  ", 
								"starting test campaign (first agent)...");
			
			Calendar calendar 	= CCalendarUtils.getTimezonedInstance();
			String dateStr 		= CCalendarUtils.calendarToString(calendar);
			
			// Stamps the current time, formatted by CCalendarUtils, into the session start-date
			// column of the session table.
			XStudioRestApi.setDateIfNull 
				(""+sessionId, dateStr, "table_sess", "campaign_session_id", "campaign_session_startDate");
			
			((CategoryGroup)sessionThreads.get(0)).start();
			
			// notify must be called while holding the monitor of categoryThread, otherwise Java
			// throws IllegalMonitorStateException; state 2 is set before waking waiters so they
			// see it.
			synchronized (categoryThread)
			{
				categoryThread.setState ((short) 2);
				categoryThread.notify();
			}
		}
		
		else
		if (sessionStateStr.equals("2"))
		{

			
			// State "2" means the session is already running, so this agent starts its group
			// without writing a start date.
			CTraceUtils.trace ((short) 3, 
								AppContext.traceLevel, 
								true, 
								"[sess fact     ]  ", 
								"starting test campaign (next agent(s))...");
		
			((CategoryGroup)sessionThreads.get(0)).start();
		
			synchronized (categoryThread)
			{
				categoryThread.setState ((short) 2);
				categoryThread.notify();
			}					
		}
		
		else			
		if (sessionStateStr.equals("3"))
		{
			
			CTraceUtils.trace ((short) 3, 
					AppContext.traceLevel, 
					true, 
					"[sess fact     ]  ", 
					"resuming test campaign...");
			
			// State "3" is a pause, matching what pause writes; the server is set back to "2" and
			// the group is resumed rather than restarted.
			XStudioRestApi.updateSessionState (""+sessionId, "2");
			((CategoryGroup)sessionThreads.get(0)).resume();
		
			synchronized (categoryThread)
			{
				categoryThread.setState ((short) 2);
				categoryThread.notify();
			}	
		}
		else
		if (sessionStateStr.equals("4"))
		{
			
			CTraceUtils.trace ((short) 3, 
								AppContext.traceLevel, 
								true, 
								"[sess fact     ]  ", 
								"restarting test campaign...");
			
			// State "4" restarts: the server goes back to "2" and the group is started from the
			// beginning.
			XStudioRestApi.updateSessionState (""+sessionId, "2");
			((CategoryGroup)sessionThreads.get(0)).start();
		
			synchronized (categoryThread)
			{
				categoryThread.setState ((short) 2);
				categoryThread.notify();
			}	
		}							
		else
		{
			// Any other state is only traced at level 2; nothing starts and categoryThread keeps
			// its current state.
			CTraceUtils.trace ((short) 2, 
								AppContext.traceLevel, 
								true, 
								"[sess fact     ]  ", 
								"couldn't start a test campaign: currently in " + sessionStateStr + " state)...");
		}
	}
	
	// -----------------------------------------------------------------------
	// askSessionPause
	// -----------------------------------------------------------------------
	
	@Override
	public void pause()
	{
		// Writes "3" to the server before pausing the group, the same value that start's resume
		// branch checks for.
		XStudioRestApi.updateSessionState (""+sessionId, "3");
		((CategoryGroup)sessionThreads.get(0)).pause();
		
		synchronized (categoryThread)
		{
			// State 3 on categoryThread mirrors the server pause; waiters are woken under the
			// monitor as in start.
			categoryThread.setState ((short) 3);
			categoryThread.notify();
		}	
	}
	
	// -----------------------------------------------------------------------
	// askSessionStop
	// -----------------------------------------------------------------------
	
	@Override
	public void stop()
	{
		CTraceUtils.trace ((short) 3, 
							AppContext.traceLevel, 
							true, 
							"[sess fact     ]  ", 
							"global session: stopping global test campaign...");
	
		// -----
		
		Vector agentSessions = ((CategoryGroup)sessionThreads.get(0)).getSessions();
				
		// Stops every category session reached through each agent session of the single
		// CategoryGroup before any remote agent is contacted.
		for (int i=0; i<agentSessions.size(); i++)
		{				
			AgentSession agentSession = (AgentSession)agentSessions.get(i);
			Vector categorySessions  = agentSession.getRecipients();
		
			for (int j=0; j<categorySessions.size(); j++)
			{
				CategorySession categorySession = (CategorySession)categorySessions.get(j);
				categorySession.stop();
			}
		}
	
		// -----
		
		terminating = true;
	
		// terminating is set just before this loop; only agents whose state is "1" are sent state
		// "10", others are left unchanged.
		for (int i=0; i<remoteAgentIds.size(); i++)
		{
			String agentId = ""+remoteAgentIds.get(i);
	
			
			String agentState = XStudioRestApi.getSessionAgentState (""+sessionId, agentId);
			
			if (agentState.equals("1"))
			{		
				CTraceUtils.trace ((short) 3, 
									AppContext.traceLevel, 
									true, "#cat ses thread#  ", 
									"SENDING A REQUEST TO TERMINATE TO REMOTE AGENT "+agentId+"...");					
				
				XStudioRestApi.updateSessionAgentState (""+sessionId, agentId, "10");
			}
		}				
		
		// -----
		
		String sessionState = XStudioRestApi.getSessionState (""+sessionId);
					
		// If the session state is still "5" after the stop requests, it is forced to "4", which
		// start treats as a restart.
		if (sessionState.equals("5"))
		{	
			CTraceUtils.trace ((short) 3, 
								AppContext.traceLevel, 
								true, "#cat ses thread#  ", 
								"FORCE THE TERMINATION !"	);
			
			
			XStudioRestApi.updateSessionState (""+sessionId, "4");		
		}			
	}
				
	// -----------------------------------------------------------------------
	// getSessionReports
	// -----------------------------------------------------------------------
	
	@Override
	public void collectResults (Vector builtReports, Vector builtInstances)
	{
		// Builds a three-level result: builtInstances gets one vector per category, each holding
		// one vector per agent, each holding one entry list per specification; with 2 categories,
		// 3 agents and 1 specification that is 2 lists of 3 lists of 1 entry each.
		for (int i=0; i<((CategoryGroup)sessionThreads.get(0)).getIds().size(); i++)
		{
			Vector builtInstancesForThisCategory = new Vector();
			Vector builtReportsForThisCategory = new Vector();
			
			// Ids and names are read from the group at the same index, so both lists must have at
			// least as many elements as the loop bound.
			int categoryId = (Integer)((CategoryGroup)sessionThreads.get(0)).getIds().get(i);
			String categoryName = 	(String)((CategoryGroup)sessionThreads.get(0)).getNames().get(i);
						
			// recipients
			Vector agentSessions = ((CategoryGroup)sessionThreads.get(0)).getSessions();
			// Agent sessions and their data are paired by index j, so the data vector must be at
			// least as long as the sessions vector.
			Vector agentSessionData = ((CategoryGroup)sessionThreads.get(0)).getSessionData();
	
			for (int j=0; j<agentSessions.size(); j++)
			{
				AgentSession agentSession = (AgentSession)agentSessions.get(j);
				AgentSessionData agentData = (AgentSessionData)agentSessionData.get(j);
				
				Vector builtInstancesForThisAgent = new Vector();
				Vector builtReportsForThisAgent = new Vector();
				
				int 	agentDataId 	= agentData.getId();
				agentData.getLabel();
	
				
				// Recipients and specifications are paired by index l; the specification list must
				// be at least as long as the recipient list.
				Vector 	sessionRecipients = agentSession.getRecipients();										
				Vector 	categorySessionSpecData  = agentSession.getSpecifications();
					
				// for each category session, with the specification at the same index
				for (int l=0; l<sessionRecipients.size(); l++)
				{				
					// The id sent to the reader is the getTotal value of the SessionData2 at the
					// recipient's index.
					int 	specDataId 	= ((SessionData2)categorySessionSpecData.get(l)).getTotal();
					
					// for each category, for each recipient, for each specification
					ItemBatch instanceResult = ServiceLocator.getReader().getOutcomes (""+sessionId, ""+categoryId, ""+agentDataId, ""+specDataId);
					// Outcomes go to the instance vectors and results to the report vectors; both
					// queries use the same session, category, agent and specification ids.
					ItemBatch reportResult = ServiceLocator.getReader().getResults (""+sessionId, ""+categoryId, ""+agentDataId, ""+specDataId);
					
					builtInstancesForThisAgent.add (instanceResult.getEntries());						
					builtReportsForThisAgent.add (reportResult.getEntries());					
				}

				builtInstancesForThisCategory.add (builtInstancesForThisAgent);													
				builtReportsForThisCategory.add (builtReportsForThisAgent);			
			}

			// The caller's vectors are appended to, never cleared, so calling twice with the same
			// vectors duplicates every category level.
			builtInstances.add (builtInstancesForThisCategory);				
			builtReports.add (builtReportsForThisCategory);
		}		
	}
	
	// -----------------------------------------------------------------------
	// getSessionData
	// -----------------------------------------------------------------------

	@Override
	public SessionData getSessionData()
	{
		// Returns the same SessionData built in the constructor and shared with the category
		// sessions.
		return context;
	}

	// -----------------------------------------------------------------------
	// getSessionThreads
	// -----------------------------------------------------------------------

	@Override
	public Vector getCategoryThreads()
	{
		// Returns the live vector, so changes made by a caller affect the element 0 that start,
		// pause, stop and collectResults use.
		return sessionThreads;
	}

	// -----------------------------------------------------------------------
	// getCategorySessions
	// -----------------------------------------------------------------------

	@Override
	public Vector getCategorySessions()
	{
		return categorySessions;
	}

	// -----------------------------------------------------------------------
	// getSutId
	// -----------------------------------------------------------------------
	
	public int getSutId()
	{
		return sutId;
	}

	// -----------------------------------------------------------------------
	// getSutName
	// -----------------------------------------------------------------------
	
	public String getSutName()
	{
		return sutName;
	}	

	// -----------------------------------------------------------------------
	// getSutVersion
	// -----------------------------------------------------------------------
	
	public String getSutVersion()
	{
		return sutVersion;
	}	
		
	// -----------------------------------------------------------------------
	// getParentFailedOption
	// -----------------------------------------------------------------------
			
	public int getParentFailedOption ()
	{
		return parentFailedOption;
	}	
		
	// -----------------------------------------------------------------------
	// getParentUnknownOption
	// -----------------------------------------------------------------------
			
	public int getParentUnknownOption ()
	{
		return parentUnknownOption;
	}	
					
	// -----------------------------------------------------------------------
	// getPick
	// -----------------------------------------------------------------------
	@Override
	public short getPickOption()
	{
		// Parsed as a short from the "pick" execution option at construction.
		return pick;
	}
	
	// -----------------------------------------------------------------------
	// isGateEnabled
	// -----------------------------------------------------------------------
				
	public boolean isGateEnabled()
	{
		return gateEnabled;
	}
	
	// -----------------------------------------------------------------------
	// isLocalMode
	// -----------------------------------------------------------------------
		
	public boolean isLocalMode()
	{
		return localMode;
	}
	
	// -----------------------------------------------------------------------
	// getReportUrl
	// -----------------------------------------------------------------------
	
	public URL getReportUrl()
	{
		return reportUrl;
	}
	
	// -----------------------------------------------------------------------
	// getSessionThread
	// -----------------------------------------------------------------------

	@Override
	public CThreadState getThreadState()
	{
		// Same object that start and pause set and notify, so waiters obtained here see those
		// state changes.
		return categoryThread;
	}

	// -----------------------------------------------------------------------
	// getCategoryCount
	// -----------------------------------------------------------------------

	public int getCategoryCount()
	{
		return categoryCount;
	}

	// -----------------------------------------------------------------------
	// getSessionId
	// -----------------------------------------------------------------------
	
	@Override
	public int getSessionId()
	{
		return sessionId;
	}

	// -----------------------------------------------------------------------
	// getOperatorName
	// -----------------------------------------------------------------------
		
	public String getOperatorName()
	{
		return operatorName;
	}

	// -----------------------------------------------------------------------
	// getOperatorEmail
	// -----------------------------------------------------------------------
		
	public String getOperatorEmail()
	{
		return operatorEmail;
	}
	
	// -----------------------------------------------------------------------
	// getFollowerEmails
	// -----------------------------------------------------------------------
		
	public Vector getFollowerEmails()
	{
		return followerEmails;
	}
		
			
	// -----------------------------------------------------------------------
	// getSessionName
	// -----------------------------------------------------------------------
		
	public String getSessionName()
	{
		return sessionName;
	}
		
		
	// -----------------------------------------------------------------------
	// getSessionFolder
	// -----------------------------------------------------------------------

	public String getSessionFolder()
	{
		return sessionFolder;
	}

	// -----------------------------------------------------------------------
	// getRemoteAgentIdVector
	// -----------------------------------------------------------------------
			
	@Override
	public Vector getAgentIds()
	{
		// Returns the live vector that stop iterates when sending termination requests.
		return remoteAgentIds;
	}
	
	// -----------------------------------------------------------------------
	// getSutBooleanCustomFields
	// -----------------------------------------------------------------------
				
	public Vector getSutBooleanCustomFields()
	{
		// Null when the server's table had no entry under the session's SUT id; the other custom
		// field getters behave the same way.
		return sutBooleanCustomFields;
	}
	
	// -----------------------------------------------------------------------
	// getSutIntegerCustomFields
	// -----------------------------------------------------------------------
				
	public Vector getSutIntegerCustomFields()
	{
		return sutIntegerCustomFields;
	}

	// -----------------------------------------------------------------------
	// getSutStringCustomFields
	// -----------------------------------------------------------------------
				
	public Vector getSutStringCustomFields()
	{
		return sutStringCustomFields;
	}
	
	// -----------------------------------------------------------------------
	// getSutHtmlCustomFields
	// -----------------------------------------------------------------------
		
	public Vector getSutHtmlCustomFields()
	{
		return sutHtmlCustomFields;
	}
		
	// -----------------------------------------------------------------------
	// getSutStringChoiceCustomFields
	// -----------------------------------------------------------------------				
	public Vector getSutStringChoiceCustomFields()
	{
		return sutStringChoiceCustomFields;
	}
	
	// -----------------------------------------------------------------------
	// getSessionAttachments
	// -----------------------------------------------------------------------
	
	public Vector getSessionAttachments()
	{
		// Null when the attachments table had no entry under sessionId.
		return sessionAttachments;
	}
	
	// -----------------------------------------------------------------------
	// getCampaignSessionAssets
	// -----------------------------------------------------------------------

	public Vector getCampaignSessionAssets()
	{
		return campaignSessionAssets;
	}
	
	// -----------------------------------------------------------------------
	// isStandalone
	// -----------------------------------------------------------------------
	
	@Override
	public boolean isRunningLocally()
	{
		// Returns the standalone flag given to the constructor, which also chose where operator
		// data and the agent id came from.
		return this.standalone;
	}
	
	// -----------------------------------------------------------------------
	// setSutId
	// -----------------------------------------------------------------------
	
	public void setSutId (int id)
	{
		// Replaces only the stored id; the custom field vectors loaded for the previous id stay as
		// they were.
		sutId = id;
	}
	
	// -----------------------------------------------------------------------
	// setSutName
	// -----------------------------------------------------------------------
	
	public void setSutName (String name)
	{
		sutName = name;
	}
	
	// -----------------------------------------------------------------------
	// setSutVersion
	// -----------------------------------------------------------------------	
	
	public void setSutVersion (String version)
	{
		sutVersion = version;
	}
	
	// -----------------------------------------------------------------------
	// updateElapsedTime
	// -----------------------------------------------------------------------
	
	public void updateElapsedTime (long time)
	{
		// Adds the given time to the running total; a negative argument lowers it and no overflow
		// check is made.
		elapsedTime += time;
	}
				
	// -----------------------------------------------------------------------
	// isTerminating
	// -----------------------------------------------------------------------
	@Override
	public boolean isTerminated() 
	{
		// True from the first call to stop onward, since no code resets it.
		return 	terminating;
	}

	// -----------------------------------------------------------------------
	// isDebugMode
	// -----------------------------------------------------------------------
	
	@Override
	public boolean isShowingOnlySelected()
	{
		// Returns the debugMode flag given to the constructor.
		return debugMode;
	}
}
