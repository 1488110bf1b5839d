/*
 * Watches one campaign session from a Swing timer. On each tick it reports the agent as still
 * working about once a minute, polls the server for stop, pause and resume requests and passes
 * them on to the categories and instances, stamps category timing, and checks whether all
 * categories have reached state 4. Once they have, it reports the end once, then waits until every
 * agent has finished or stopped answering. At that point it stops the timer, closes the session on
 * the server, gathers the session details and testcase results, counts the outcomes and starts an
 * email task with the summary. The finished flag then makes later ticks do nothing.
 */
package acme;

import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.CThreadUtils;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentCallbacks;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionMonitor 
implements IConstantsThread, AgentCallbacks, ActionListener
{
    /**
     * Starts far above either notification limit (120 or 80 ticks), so the first tick already
     * sends the still-working notification and resets the count.
     */
    private int counter = 1000;
    private final AutoRefreshTimer context;
    private final Timer refreshTimer;
    
	private String sessionId;
	private String sessionName;
    private String sessionStartDate;
    private String sessionStopDate;
    /**
     * finished turns every later tick into a no-op; the two alreadyReported flags keep the
     * terminated state change and the ended update from being sent again on each tick while the
     * monitor waits for agents.
     */
    boolean finished = false;
    boolean alreadyReportedStop = false;
    boolean alreadyReportedTerminated = false;
    /**
     * Records whether a pause has been passed on, so status "3" pauses the categories once and
     * status "2" resumes them only after such a pause.
     */
    private boolean paused = false;

	CampaignSession2 session;
	int sessionNumber;
    int nbCategories;
    Vector categories;
    CThreadState state;
    /**
     * Entries are never removed, so the 30 second timeout below is measured from the first tick on
     * which the agent had no numeric status.
     */
    HashMap agentLastSeen; // key=agent name, value=time the agent was first seen without status

    
	/**
	 * Caches the session, its number, category count, category threads and thread state when the
	 * monitor is built; the stop, pause and resume loops index categories up to nbCategories, so
	 * the two must stay in step.
	 */
	public SessionMonitor(AutoRefreshTimer myApp, Timer refreshTimer) 
	{
		this.context = myApp;
        this.refreshTimer = refreshTimer;
		
        this.session = this.context.getSession();
        this.sessionNumber = this.session.getSessionId();
        
        this.nbCategories = this.session.getCategoryCount();
        this.categories = this.session.getCategoryThreads();
        this.state = this.session.getThreadState();
        this.agentLastSeen = new HashMap();
	}
	
    
    /**
     * The timer associated to the GUI is generating the events corresponding to the auto-refresh.
     */
    public void actionPerformed(ActionEvent arg0)
    {
        if(!finished)
        {
            //**********************************************************************************************
            //*1* send 'work in progress' notification to XStudio
            //**********************************************************************************************    
            this.counter++;
            // The limit is 60000 divided by 500 or 750, giving 120 ticks when on-parent-failed is
            // enabled and 80 otherwise; after each notification the counter restarts at 1, not 0.
            int limitToNotifyStillWorking  = 60000 / ( this.session.isOnParentFailedEnabled() ? 500 : 750);
            if(this.counter >= limitToNotifyStillWorking)
            {
                // Send data every minute
                this.counter = 1;
                long currentTimeStamp = CCalendarUtils.getCurrentTimeMillis();
                // A positive result is only traced; a zero or negative result is ignored and the
                // next attempt comes after another full cycle.
                short result = XStudioRestApi.updateAgentLastWork(AppSettings.currentProjectName, "" + currentTimeStamp);
                if ( result > 0 )
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "working agent successful (" + result + ")");
            }
            
            //**********************************************************************************************
            //*2* check the session status and check the pause/resume commands sent by XSTudio
            //**********************************************************************************************
            int i;
            String sessionStatus = "";
            String manual_session_stop = "";
            // Stop and pause polling happen only when on-parent-failed is disabled; otherwise the
            // session status is just read, and step 5 still uses it.
            if (!this.session.isOnParentFailedEnabled())
            {
                manual_session_stop = XStudioRestApi.getSessionAgentState(""+this.sessionNumber, this.session.getFolderPath());
                // Status "10" is the manual stop request; it is answered with "11", then every
                // instance of every agent in every category is stopped, while the rest of this
                // tick carries on.
                if ( manual_session_stop.equalsIgnoreCase("10") )
                {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "SESSION HAS BEEN MANUALLY STOPPED FROM XSTUDIO!");
                    
                    //STOPPING THE SESSION
                    XStudioRestApi.updateSessionAgentState(""+this.sessionNumber, this.session.getFolderPath(), "11");
                    for (int index = 0; index < nbCategories; index++) 
                    {
                        Vector agents = ((CategorySession2)categories.get(index)).getAgentSessions();
                        for (int j = 0; j < agents.size(); j++) 
                        {
                            Vector instances = ((AgentSession2)agents.get(j)).getRecipients();
                            for (int k = 0; k < instances.size(); k++) 
                            {
                                ((InstanceSession)instances.get(k)).stop();
                            }
                        }
                    }
                }
                sessionStatus  = XStudioRestApi.getSessionState(""+this.sessionNumber);
                if ( sessionStatus.equalsIgnoreCase("3") )
                {
                    // Guarded by paused, so a session that stays in status "3" across many ticks
                    // is paused only once.
                    if(!paused)
                    {
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "SESSION HAS BEEN MANUALLY PAUSED FROM XSTUDIO!");
                        for (int index = 0; index < nbCategories; index++) 
                        {
                            ((CategorySession2)categories.get(index)).pause();
                        }
                        // The state is changed while holding its monitor, then notify is called so
                        // a thread waiting on that object wakes and sees state 3.
                        synchronized (state) 
                        {
                            state.setState((short)3);
                            state.notify();
                        }
                        paused=true;
                    }
                }
                else 
                    if ( sessionStatus.equalsIgnoreCase("2") &&
                         paused)
                    {
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "SESSION HAS BEEN MANUALLY RESUMED FROM XSTUDIO!");
                        for (int index = 0; index < nbCategories; index++) 
                        {
                            ((CategorySession2)categories.get(index)).resume();
                        }
                        synchronized (state) 
                        {
                            state.setState((short)2);
                            state.notify();
                        }
                        paused=false;
                    }
            }
            else
            {
                sessionStatus  = XStudioRestApi.getSessionState(""+this.sessionNumber);
            }
            //**********************************************************************************************
            //*3* update the categories with the current time
            //**********************************************************************************************
            Calendar timestamp = CCalendarUtils.getTimezonedInstance();
            // Category data is read again from the application on every tick, and each entry gets
            // the same millisecond time, taken once before the loop.
            Vector<CategorySessionData2> categoriesData = this.context.getSession().getCategorySessions();
            for (int index = 0; index < categoriesData.size(); index++)
            {
                categoriesData.get(index).setTotalTime(timestamp.getTimeInMillis());
            }
            //**********************************************************************************************
            //*4* check if all categories are terminated and mark the session as ended accordingly
            //**********************************************************************************************
            boolean sessionCompleted = true;
            // Stops at the first category whose state is not 4; with no categories at all the
            // session counts as completed at once. Each state is read while holding its own
            // monitor, as the state changes in this class are made.
            for(i = 0; i < this.categories.size(); i++)
            {
                synchronized(((CategorySession2)this.categories.get(i)).getThreadState())
                {
                    if(((CategorySession2)this.categories.get(i)).getThreadState().getState() == 4)
                        continue;
                    sessionCompleted = false;
                    break;
                }
            }
            if(sessionCompleted == true)
            {
                // Runs once: sets the session's own thread state to 4 under its monitor and
                // notifies a waiter.
                if(alreadyReportedTerminated == false)
                {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "<ALL LOCAL CATEGORIES TERMINATED !>");
                    synchronized(this.session.getThreadState())
                    {
                        this.session.getThreadState().setState((short) 4);
                        this.session.getThreadState().notify();
                    }
                    alreadyReportedTerminated = true;
                }
                // - if I have not put TERMINATED to the session receipt
                if(!alreadyReportedStop)
                {
                    //SENT ENDED to SESSION  STATUS
                    XStudioRestApi.updateSessionAgentState(""+this.sessionNumber, this.session.getFolderPath(), "4");
                    alreadyReportedStop=true;
                }
                        
                //**********************************************************************************************
                //*5* wait until all agents have finished their jobs (or stopped responding)
                //**********************************************************************************************
                int nbAgentsLeft = 0;
                int nbAgentsNotResponding = 0;
                for (i = 0; i < this.session.getAgentIds().size(); i++) 
                {
                    String sessionAgentName = ""+this.session.getAgentIds().get(i);

                    String agentSTate  = XStudioRestApi.getSessionAgentState(""+this.sessionNumber, sessionAgentName);
                    // Any agent not in state "4" counts as left, whether it is queued, running or
                    // silent.
                    if ( !agentSTate.equals("4") )
                    {
                        // Status "5" means the session is still queued, according to the trace;
                        // queued agents are never timed out, so the monitor keeps waiting for
                        // them.
                        if (!sessionStatus.equals("5"))
                        {
                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", 
                                              "[Active Session] the session has been really started by the agent - not in the queue anymore: " + this.sessionNumber);
                            try
                            {
                                // A numeric state means the agent answered; only a non-numeric
                                // reply takes the catch path and feeds the timeout.
                                short agentStatus = Short.parseShort(agentSTate);
                                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", 
                                                  "agent " + sessionAgentName + " has not yet finished its job (status: " + CThreadUtils.stateToString(agentStatus) + ")");
                            }
                            catch(NumberFormatException e)
                            {
                                CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#cat ses thread#  ", 
                                                  "agent " + sessionAgentName + " has no status yet at " + CCalendarUtils.getCurrentTime());
                                // The first tick without a status records the time, and later
                                // ticks compare against it: first seen at 1000 ms and checked at
                                // 32000 ms gives 31000 > 30000, so the agent counts as not
                                // responding on that tick.
                                if(agentLastSeen.get(this.session.getAgentIds().get(i)) == null)
                                    agentLastSeen.put(this.session.getAgentIds().get(i), CCalendarUtils.getCurrentTimeMillis());
                                else
                                {
                                    Long lastSeen = (Long)agentLastSeen.get(this.session.getAgentIds().get(i));
                                    Long notYetInitialized = CCalendarUtils.getCurrentTimeMillis();
                                    long agentWaits = notYetInitialized - lastSeen;
                                    if(agentWaits > 30000) //30 sec
                                    {
                                        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "#cat ses thread#  ", 
                                                         "agent " + sessionAgentName + " is not responding (timeout=" + agentWaits + "ms)!");
                                        nbAgentsNotResponding++;
                                    }
                                }
                            }
                        }
                        else
                        {
                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", 
                                              "[Inactive Session] the session is still in a queue: " + this.sessionNumber);
                        }
                            
                        nbAgentsLeft++;
                    }
                }
                
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", 
                                  "Agent (not terminated/not responding): " + nbAgentsLeft + "/" + nbAgentsNotResponding);
                
                // Finishing needs every remaining agent to be unresponsive. With three agents, one
                // at "4" and two silent for over 30 s, left is 2 and not responding is 2, so the
                // session closes. If one of the two still reports a number, 2 against 1 keeps
                // waiting.
                if(nbAgentsLeft == 0 || nbAgentsLeft == nbAgentsNotResponding)
                {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "ALL (available) agents terminated their jobs");
                    Toolkit.getDefaultToolkit().beep();
                    // Removing this listener and stopping are repeated until the timer reports it
                    // is no longer running, so no further ticks reach this monitor.
                    while(refreshTimer.isRunning())
                    {
                        refreshTimer.removeActionListener(this);
                        refreshTimer.stop();
                    }


                    //**********************************************************************************************
                    //*6* generated the results with all data 
                    // 1/ put the status to the sessionReceipt
                    //**********************************************************************************************
                    if (this.session.isRunningLocally())
                        XStudioRestApi.deleteSelfService(""+this.sessionNumber, AppSettings.currentProjectName, AppSettings.currentUserId); //TO END THE RECEIPT
                    else 
                        XStudioRestApi.updateSessionState(""+this.sessionNumber, "4");
                    
                    // The stop date is computed locally and written to the session table, then
                    // replaced below by the stop date read back in the session details.
                    this.sessionStopDate = CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());
                    System.out.println("- - - - sessionStopDate = " + sessionStopDate);
                    XStudioRestApi.setDate(""+this.sessionNumber , this.sessionStopDate, "table_sess", "campaign_session_id", "campaign_session_stopDate");
                    
                    String jsonContentSessionDetails = XStudioRestApi.getSessionDetails(""+this.sessionNumber);
                    System.out.println("- - - - - jsonContentSessionDetails = " + jsonContentSessionDetails);
                    // Details are read by position: 0 is the id, 1 the name, 2 the start date and
                    // 4 the stop date; position 3 is not used here.
                    this.sessionId = CConversionUtils.getJsonformItemValue(jsonContentSessionDetails, 0);
                    this.sessionName = CConversionUtils.getJsonformItemValue(jsonContentSessionDetails, 1);
                    this.sessionStartDate = CConversionUtils.getJsonformItemValue(jsonContentSessionDetails, 2);
                    this.sessionStopDate  = CConversionUtils.getJsonformItemValue(jsonContentSessionDetails, 4);
                    System.out.println("- - - - - sessionId        = " + sessionId);
                    System.out.println("- - - - - sessionName      = " + sessionName);
                    System.out.println("- - - - - sessionStartDate = " + sessionStartDate);
                    System.out.println("- - - - - sessionStopDate  = " + sessionStopDate);

                    String operatorEmail = XStudioRestApi.getSessionOperatorEmail(""+this.sessionNumber);
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sess fact     ]  ", "- operator email: " + operatorEmail);

                    String jsonContentUsersListFollowers = XStudioRestApi.getSessionFollowerEmails(""+this.sessionNumber);
                    // Collects the email field of each user entry into a vector of strings for the
                    // email task.
                    Vector followerEmails = CConversionUtils.jsonListToStringVector(jsonContentUsersListFollowers, "user", "email");
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sess fact     ]  ", "- followers email: " + followerEmails);
                    
                    //**********************************************************************************************
                    //*7* calculate the session statistics
                    //**********************************************************************************************
                    String jsonContentSessionTestcasesResults = XStudioRestApi.getSessionTestcasesResults(""+this.sessionNumber);
                    System.out.println("- - - - - jsonContentSessionTestcasesResults = " + jsonContentSessionTestcasesResults);
                    // The counters stay at zero if the results cannot be read; when reading fails
                    // partway, the counts reached before the failure are kept.
                    int  nbSuccess         = 0;
                    int  nbFailure         = 0;
                    int  nbIndefinite      = 0;
                    int  nbNotExecuted     = 0;
                    int  nbNotExecutable   = 0;
                    JSONObject testcaseResults = null;
                    try
                    {
                        JSONObject json = new JSONObject(jsonContentSessionTestcasesResults);
                        Object oList = json.get("list");
                        JSONObject list;
                        if (oList instanceof JSONObject)
                            list = (JSONObject) oList;
                        else
                        {
                            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sess fact     ]  ", "'list' does not exist");
                            list = null;
                        }
                        
                        Object oArray = list.get("testcase");
                        JSONArray array = CConversionUtils.jsonConvertToArrayIfNeeded(oArray);
                        // A missing testcase array is only traced, leaving every count at zero.
                        if(array == null)
                        {
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sess fact     ]  ", "'testcase array' does not exist");
                        }
                        else
                        {
                            for (i = 0; i < array.length(); i++) 
                            {
                                testcaseResults = array.getJSONObject(i);
                                // Each status arrives as a string; a non-numeric value throws
                                // NumberFormatException, ends the loop and is caught below.
                                short statusSended = Short.parseShort(testcaseResults.getString("status"));
                                switch( statusSended)
                                {
                                    case 0: // not executed
                                        nbNotExecuted++;
                                        break;

                                    case 1: // success
                                        nbSuccess++;
                                        break;

                                    case 2: // failure
                                        nbFailure++;
                                        break;

                                    case 3: // indefinite
                                        nbIndefinite++;
                                        break;

                                    case 4: // not executable
                                        nbNotExecutable++;
                                        break;
                                    
                                    // Statuses outside 0 to 4 are only printed and are left out of
                                    // every count, including nbTotal.
                                    default:
                                        System.out.println("- - - - unknown result: " + statusSended);
                                        break;
                                }
                            }
                        }
                    }
                    catch (JSONException e)   	{   	
                        CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[sess fact     ]  ", "JSONException occured!");
                    } 
                    catch (Exception e)   	{   	
                        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[sess fact     ]  ", "JSONException occured!");
                    }
                    
                    // nbTotal sums the five known outcomes only.
                    int nbTotal = nbSuccess + nbFailure +  nbIndefinite + nbNotExecuted + nbNotExecutable;
                    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sess fact     ]  ", "sending email with the statistics: \n" +
                                      "- Success       : " + nbSuccess + "\n" +
                                      "- Failure       : " + nbFailure + "\n" + 
                                      "- Indefinite    : " + nbIndefinite + "\n" + 
                                      "- Not Executed  : " + nbNotExecuted + "\n" + 
                                      "- Not Executable: " + nbNotExecutable + "" );
                    
                    //**********************************************************************************************
                    //*8* send email with the statistics
                    //**********************************************************************************************
                    StringBuffer  sessionDescription =  new StringBuffer();
                    // The summary is a run of XML elements with no root element; the name and the
                    // system-under-test name and version are escaped, while the id, the dates and
                    // the numbers are inserted as they are.
                    sessionDescription.append("<id>"                            + "CS_"   + this.sessionId                                                  + "</id>");
                    sessionDescription.append("<name>"                          + CTextUtils.escapeAttributeString(this.sessionName)         + "</name>");
                    sessionDescription.append("<startDate>"                     +         this.sessionStartDate                                     + "</startDate>");
                    sessionDescription.append("<stopDate>"                      +         this.sessionStopDate                                      + "</stopDate>");
                    sessionDescription.append("<sutName>"                       + CTextUtils.escapeAttributeString(this.session.getSutName())         + "</sutName>");
                    sessionDescription.append("<sutVersion>"                    + CTextUtils.escapeAttributeString(this.session.getSutVersion())      + "</sutVersion>");
                    // Executed means everything except not executed, so not-executable testcases
                    // count as executed, e.g. 10 total with 2 not executed gives 8.
                    sessionDescription.append("<nbTestcasesExecuted>"           +         (nbTotal - nbNotExecuted)                                 + "</nbTestcasesExecuted>");
                    sessionDescription.append("<nbTestcases>"                   +         nbTotal                                                   + "</nbTestcases>");
                    sessionDescription.append("<nbSuccess>"                     +         nbSuccess                                                 + "</nbSuccess>");
                    sessionDescription.append("<nbFailure>"                     +         nbFailure                                                 + "</nbFailure>");
                    sessionDescription.append("<nbIndefinite>"                  +         nbIndefinite                                              + "</nbIndefinite>");
                    sessionDescription.append("<nbNotExecuted>"                 +         nbNotExecuted                                             + "</nbNotExecuted>");
                    sessionDescription.append("<nbNotExecutable>"               +         nbNotExecutable                                           + "</nbNotExecutable>");
                    sessionDescription.append("<nbTotal>"                       +         nbTotal                                                   + "</nbTotal>");
                    // Each percentage is passed as a fraction of nbTotal with precision 2, e.g. 7
                    // successes out of 10 pass 0.7.
                    sessionDescription.append("<percentageSuccess>"             +         CConversionUtils.roundPercentageToString((double)nbSuccess/nbTotal, 2) + "</percentageSuccess>");
                    sessionDescription.append("<percentageFailure>"             +         CConversionUtils.roundPercentageToString((double)nbFailure/nbTotal, 2)    + "</percentageFailure>");
                    sessionDescription.append("<percentageIndefinite>"          +         CConversionUtils.roundPercentageToString((double)nbIndefinite/nbTotal, 2) + "</percentageIndefinite>");
                    sessionDescription.append("<percentageNotExecuted>"         +         CConversionUtils.roundPercentageToString((double)nbNotExecuted/nbTotal, 2) + "</percentageNotExecuted>");
                    sessionDescription.append("<percentageNotExecutable>"       +         CConversionUtils.roundPercentageToString((double)nbNotExecutable/nbTotal, 2) + "</percentageNotExecutable>");
                    // The email task receives the operator address, the follower addresses, the
                    // on-parent-failed flag and the summary text.
                    EmailSessionTask emailSessionTask = new EmailSessionTask(operatorEmail, followerEmails, session.isOnParentFailedEnabled(), sessionDescription.toString());
                    emailSessionTask.start();
                    
                    // Set last, so any later tick skips everything; the timer was already stopped
                    // above.
                    finished = true;
                }
            }
        }
    }
}
