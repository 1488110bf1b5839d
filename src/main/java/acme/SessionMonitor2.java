/*
 * Polls the server on each Swing timer tick to follow a running campaign session until it ends,
 * then reports it. Each actionPerformed call sends a periodic keep-alive, applies manual stop,
 * pause and resume requests to the category threads when no gate is enabled, and refreshes the
 * connected time. Once the first category group reaches state 4 it marks the session terminated
 * locally and on the server, then waits until every agent reports state 4 or has timed out without
 * a status. It then stops its own timer, closes the session, gathers dates, addresses and testcase
 * counts, and hands an XML summary to an EmailSessionTask; the finished flag makes later ticks
 * return at once.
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

public class SessionMonitor2 implements IConstantsThread, AgentCallbacks, ActionListener {
	/**
	 * Counts ticks since the last keep-alive; starting at 1000 puts it above either threshold (80
	 * or 120 ticks), so the very first tick sends a keep-alive.
	 */
	private int tickCount                     = 1000; // initial trigger
	private final RefreshScheduler2 sessionContext;
	private final Timer timer;
	
	private String campaignId;
	private String campaignName;
	private String startDate;
	private String stopDate;
	/**
	 * Set only after the summary email task has been started; every later tick then returns
	 * immediately.
	 */
	boolean        finished        = false;
    /**
     * Guards the one-time server update that sets this session folder's agent state to 4.
     */
    boolean        terminationSent = false;
    /**
     * Guards the one-time local move of the agent session's thread state to 4 and its notify.
     */
    boolean        localTerminated = false;
    /**
     * Remembers that a server pause was already applied, so state 3 seen on later ticks doesn't
     * pause the group again, and state 2 resumes only after such a pause.
     */
    private boolean pauseState     = false;

    CampaignSession agentSession;
    int             sessionId;		
    int             threadCount; 		
    Vector          categories;
    CThreadState    threadState;
    
    /**
     * Maps an agent id to the time in milliseconds when that agent was first seen without a
     * numeric state; used for the 30-second no-response timeout.
     */
    HashMap agentFirstSeen;

    /**
     * Reads the host session's id, category count, category threads and thread state once; element
     * 0 of the category list is treated as a CategoryGroup throughout actionPerformed.
     */
    public SessionMonitor2(RefreshScheduler2 paramSessionContext, Timer timer) {
        this.sessionContext = paramSessionContext;   
        this.timer          = timer;
        this.agentSession   = sessionContext.getHost();
        this.sessionId      = this.agentSession.getSessionId(); 
        this.threadCount    = this.agentSession.getCategoryCount();
        this.categories     = this.agentSession.getCategoryThreads();  
        this.threadState    = this.agentSession.getThreadState();
        this.agentFirstSeen = new HashMap();
    }

    @Override
    public void actionPerformed(ActionEvent event) {

        // Once the summary has been handed off nothing more is done, even if a tick arrives before
        // the listener is removed.
        if(finished == true)
        	return;

        tickCount++;         
        
        // "keep-alive" functionality
        
        int KEEPALIVE_SPEEDUP = this.agentSession.isGateEnabled() ? 500 : 750 ;
        
        // The threshold is 60000 / 500 = 120 ticks with a gate enabled and 60000 / 750 = 80 ticks
        // without; both divisions are exact.
        if(tickCount >= 60000 / KEEPALIVE_SPEEDUP) {
        	
            tickCount = 1; //reset 
            
    		long workTime = CCalendarUtils.getCurrentTimeMillis();
    		// Sends the current time as the agent's last-work stamp for the current project; only
    		// a positive result is traced.
    		short resultValue = XStudioRestApi.updateAgentLastWork(AppContext.currentProjectName, "" + workTime);
    		if(resultValue > 0)
    			CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "working agent successful (" + resultValue + ")");    		
            
        }
       
        String resetMustBeWritten = "";
        String restartMustBeWritten = "";
        String sessionState;
        
        // Stop, pause and resume requests are polled only when no gate is enabled; with a gate
        // only the session state is read, because the agent loop below needs it.
        if(this.agentSession.isGateEnabled() == false) {
	    	
    	    // state 10: the session has been manually stopped
    	    if(XStudioRestApi.getSessionAgentState("" + sessionId, this.agentSession.getSessionFolder()).equalsIgnoreCase("10")) {
    
    	        // State 10 is acknowledged by writing 11 for the same session folder before the
    	        // child threads are stopped.
    	        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "SESSION HAS BEEN MANUALLY STOPPED FROM XSTUDIO!");
	
    	        
    	        // stop children's threads:
    	        XStudioRestApi.updateSessionAgentState("" + sessionId, this.agentSession.getSessionFolder(), "11");
    	        // Walks every AgentSession of the first category group and calls stop on each of
    	        // its recipient CategorySession threads.
    	        Vector catgs = ((CategoryGroup)categories.get(0)).getSessions();	
    			
    	        // for each store we put its contained cat. sessions into a vector
    	        for(int i=0;i < catgs.size();i++) {
    			
    				Vector children = ((AgentSession)catgs.get(i)).getRecipients();
    	
    				// and for each child category session we kill the thread
    				for(int k=0;k < children.size();k++) {
    					((CategorySession) children.get(k)).stop();
    				}
    	        }
    		} 
    	    
    	    // handle pause/resume requests
    	    
    	    sessionState = XStudioRestApi.getSessionState(""+  sessionId);
    	    
    	    // State 3 means paused: the group is paused and the shared thread state set to 3 only
    	    // on the first tick that sees it.
    	    if(sessionState.equalsIgnoreCase("3")) {
    	        if(pauseState == false) {
    	        	CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "SESSION HAS BEEN MANUALLY PAUSED FROM XSTUDIO!");
        			((CategoryGroup)categories.get(0)).pause();
        	      	// notify must run while holding the monitor of threadState, otherwise Java
        	      	// throws IllegalMonitorStateException; it wakes one thread waiting on that
        	      	// object.
        	      	synchronized (threadState) {
                			threadState.setState((short) 3);    
                			threadState.notify();
                		}
        	
        			pauseState = true;
    	        }
    	    }
    	    else {
    	    	// in the meantime it has been resumed, restore the state:
    	        if(sessionState.equalsIgnoreCase("2") && pauseState) {
    	        
    	        	// Resume acts only on state 2 after an applied pause; any other state leaves
    	        	// the group as it is.
    	        	CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "SESSION HAS BEEN MANUALLY RESUMED FROM XSTUDIO!");
    	    		((CategoryGroup)categories.get(0)).resume();
            	      	synchronized (threadState) {
            			threadState.setState((short) 2);
            			threadState.notify();
            		}
    			
    			pauseState = false;
	    	      }
	    	}
        }
        else {
		    sessionState = XStudioRestApi.getSessionState(""+  sessionId);
        }
		    
    	    
        /********************** UPDATE CONNECTED TIME *********************/

        Calendar    now         = CCalendarUtils.getTimezonedInstance();
        // Stamps the current time as total time on the first category session's data on every
        // tick, before the termination check below can return.
        CategorySessionData csd = (CategorySessionData) sessionContext.getHost().getCategorySessions().get(0);
        csd.setTotalTime(now.getTimeInMillis());

        boolean allTerminated = true;

        // Waits tick by tick until the first category group's thread state is 4; any other state
        // returns here, so nothing below runs before the local categories are done, and
        // allTerminated is always true past this block.
        synchronized(((CategoryGroup)categories.get(0)).getThreadState()) {
            if(((CategoryGroup)categories.get(0)).getThreadState().getState() == 4)
                   allTerminated = true;
            else
            	return; // WAIT TILL SIGNAL
        }
            
        /* promote final state. */
        if(allTerminated == true) {
            
            if(localTerminated == false) {
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "<ALL LOCAL CATEGORIES TERMINATED !>");
                
                // Propagates termination to the agent session's thread state under its monitor and
                // wakes one waiter.
                synchronized (agentSession.getThreadState()) {
    	  	        this.agentSession.getThreadState().setState((short) 4);   	  	        	
    	  	        this.agentSession.getThreadState().notify();
    	        }
                
                localTerminated = true;
            }

            // Tells the server once that this session folder has terminated with state 4.
            if(terminationSent == false) {
        		XStudioRestApi.updateSessionAgentState("" + sessionId, this.agentSession.getSessionFolder(), "4");
            	terminationSent = true;
        	}

        	/*****************************************************************************/
                	
        	int agentsTerminated = 0;
        	// agentsTerminated counts agents whose server state is not yet 4; agentNotResponding
        	// counts those among them that have given no numeric state for over 30 seconds.
        	int agentNotResponding = 0;
        	
        	
                	for(int p = 0; p < agentSession.getAgentIds().size(); p++) {
                        	
                        	String machineName = "" + agentSession.getAgentIds().get(p);
                        	
                        	// Each agent's state is read with its machine name as the folder key
                        	// of the same session.
                        	String currentAgentState = XStudioRestApi.getSessionAgentState("" + sessionId, machineName);
                        	
                        	if(!currentAgentState.equals("4")) {
                        		
                        		// State 5 means the session is still queued; such an agent counts
                        		// as unfinished but never reaches the timeout.
                        		if(sessionState.equals("5")) {
                        		
	                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "[Inactive Session] the session is still in a queue: " + sessionId);
	                        	} 
                        		else {
	        		            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "[Active Session] the session has been really started by the agent - not in the queue anymore: " + sessionId);
	        		            
	        		            try {
		        		            // A numeric state means the agent is alive but not finished; a
		        		            // non-numeric one starts or checks the no-response timer for
		        		            // that agent.
		        		            short value = Short.parseShort(currentAgentState);
		                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "agent " + machineName + " has not yet finished its job (status: "+CThreadUtils.stateToString(value)+")");	                            
	        		            } catch (NumberFormatException nfe) {   	
                        			
		        	        	    CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#cat ses thread#  ", "agent " + machineName + " has no status yet at " + CCalendarUtils.getCurrentTime());
		        	        	    		
		        	        	    // The first such tick records the time and later ticks compare
		        	        	    // against it, so the 30 seconds run from the first missing
		        	        	    // status.
		        	        	    if(agentFirstSeen.get(agentSession.getAgentIds().get(p)) == null )		{
		        	        	    	agentFirstSeen.put(agentSession.getAgentIds().get(p), CCalendarUtils.getCurrentTimeMillis());
		        	        	    }
		        	        	    else {
		        	        	    	
		        	        	    	Long startTime = (Long)agentFirstSeen.get(agentSession.getAgentIds().get(p));
		        	        	    	Long currentTime = CCalendarUtils.getCurrentTimeMillis();
		        	        	    	
		        	        	    	// Example: first seen at 10,000 ms and now 41,000 ms gives
		        	        	    	// 31,000 > 30,000, so the agent counts as not responding
		        	        	    	// on this tick.
		        	        	    	if(currentTime - startTime > 30000 ) { // timeout = 30 seconds
		        	        	    		
		        	        	    		CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "#cat ses thread#  ", "agent " + machineName + " is not responding (timeout=" +((currentTime - startTime)) +"ms)!" );		        	        	    		
		        	        	    		agentNotResponding++;
		        	        	    	}       	        		
		        	        	    }
                    			} 
	                        	}
                        		
                        		agentsTerminated++;
                        		
                        	}
                        }
            		    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "Agent (not terminated/not responding): " + agentsTerminated + "/" + agentNotResponding);
            		    			
            			// Proceeds only when no agent is unfinished or every unfinished one has
            			// timed out. Example: three agents, one at 4 and two without status past
            			// 30 s, gives 2/2 and proceeds; 2/1 returns and is checked again on the
            			// next tick.
            			if(agentsTerminated != 0 && agentsTerminated != agentNotResponding)
                    			return;
   
            			CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "ALL (available) agents terminated their jobs");
                        			        			
    	   		Toolkit.getDefaultToolkit().beep();
    	   		
    				// Removes this listener and stops the timer so no more ticks reach this
    				// object; the loop repeats while the timer still reports running.
    				while(timer.isRunning()) {
    					timer.removeActionListener(this);     					
    					timer.stop();
    				}    	   		
    				
    				
                    // A locally run session is removed through deleteSelfService; otherwise its
                    // session state is set to 4.
                    if(agentSession.isRunningLocally())
                    	XStudioRestApi.deleteSelfService("" + sessionId, AppContext.currentProjectName, AppContext.currentUserId);
                    else                			
                   		XStudioRestApi.updateSessionState("" + sessionId, "4");
                            
                // SET STOP DATE
                
                
                stopDate = CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());  
                
                // Writes the stop date into campaign_session_stopDate of table_sess, so the
                // details read next already contain it.
                XStudioRestApi.setDate(""+sessionId, stopDate, "table_sess", "campaign_session_id", "campaign_session_stopDate");
                
                // GATHER INFO
                
                String campaignDetails = XStudioRestApi.getSessionDetails(""+sessionId);
                
                // Details are taken by position: items 0, 1 and 2 give id, name and start date,
                // and item 4 the stop date just stored.
                campaignId             = CConversionUtils.getJsonformItemValue(campaignDetails, 0);
                campaignName           = CConversionUtils.getJsonformItemValue(campaignDetails, 1);
                startDate              = CConversionUtils.getJsonformItemValue(campaignDetails, 2);
                stopDate               = CConversionUtils.getJsonformItemValue(campaignDetails, 4); // because updated with the new date
                String operatorEmail   = XStudioRestApi.getSessionOperatorEmail(""+sessionId);
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sess fact     ]  ", "- to email: " + operatorEmail);
                

                       				
                // Get followers email addresses
                
                String followersEmailResponse = XStudioRestApi.getSessionFollowerEmails(""+sessionId);
                
        		// Collects the email field of each user entry in the followers response into a
        		// Vector of strings.
        		Vector followersEmailList = CConversionUtils.jsonListToStringVector(followersEmailResponse, "user", "email");
            		
        		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sess fact     ]  ", "- followers email: " + followersEmailList);
                
                // get the testcase results of the session
        		String testcaseOverallResults = XStudioRestApi.getSessionTestcasesResults(""+sessionId);
        		
				// Counters for testcase statuses 0 to 4; if parsing stops with an exception they
				// keep what was counted so far.
				int nbSuccess  = 0;
				int nbFailure  = 0;
				int nbIndefinite  = 0;
				int nbNotExecuted  = 0;
				int nbNotExecutable  = 0;        		
        		
		        try {
		            JSONObject jsonObject = new JSONObject(testcaseOverallResults);
		            // Expects a list object holding a testcase entry that may be a single object
		            // or an array; jsonConvertToArrayIfNeeded gives an array to iterate, and a
		            // null result is only traced.
		            Object o1 = jsonObject.get("list");

		            if (!(o1 instanceof JSONObject))
		            {
		            	CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sess fact     ]  ", "'list' does not exist");	               	
		            }
		            
		            JSONObject joChildren = (JSONObject)o1;
		            Object objDetected =  joChildren.get("testcase");
		            JSONArray jaObject = CConversionUtils.jsonConvertToArrayIfNeeded(objDetected);		            
		            
		            if(jaObject == null) {
		            	CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sess fact     ]  ", "'testcase array' does not exist");	               	
		            }
		            else {
			           for(int y = 0 ; y < jaObject.length() ; y++) {
			                // A non-numeric status throws NumberFormatException, which the general
			                // catch below traces, ending the count at that entry.
			                short tempResult   = Short.parseShort(jaObject.getJSONObject(y).getString("status"));
			                        				              
			                switch(tempResult) {
			                case 0: nbNotExecuted ++; break;
			                case 1: nbSuccess ++; break;
			                case 2: nbFailure ++; break;
			                case 3: nbIndefinite ++; break;
			                case 4: nbNotExecutable ++; break;
			                // Unknown statuses are printed to standard output and added to no
			                // counter, so they are left out of every total.
			                default:
			                		System.out.println("- - - - unknown result: " + tempResult); break;
			                }	                	
			            }
		           }
		        } catch (JSONException e) {
		        	CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[sess fact     ]  ", "JSONException occured!");
		        } catch (Exception e) {
		        	CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[sess fact     ]  ", "JSONException occured!");
				}        		
       
		        
		        // nbTotal covers only the five known statuses. Example: 6 success, 2 failure, 1
		        // indefinite, 1 not executed, 0 not executable gives 10, so 9 executed and a
		        // success ratio of 0.6.
		        int nbTotal = nbSuccess + nbFailure + nbIndefinite + nbNotExecuted + nbNotExecutable;
		        
		        
		        		        
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sess fact     ]  ", "sending email with the statistics: " +
						"\n- Success       : " + nbSuccess + 
        				"\n- Failure       : " + nbFailure +
        				"\n- Indefinite    : " + nbIndefinite + 
        				"\n- Not Executed  : " + nbNotExecuted +
        				"\n- Not Executable: " + nbNotExecutable + 
        				"");
				
		        // Builds an XML fragment without a root element; free-text values pass through
		        // escapeAttributeString, while numbers and dates are appended as they are.
		        StringBuffer sb = new StringBuffer();
		        sb.append("<id>CS_" + this.campaignId + "</id>");
		        sb.append("<name>" + CTextUtils.escapeAttributeString(this.campaignName) + "</name>");
		        sb.append("<startDate>" + startDate + "</startDate>");
		        sb.append("<stopDate>" + stopDate + "</stopDate>");
		        sb.append("<sutName>" + CTextUtils.escapeAttributeString(agentSession.getSutName()) + "</sutName>");
		        sb.append("<sutVersion>" + CTextUtils.escapeAttributeString(agentSession.getSutVersion()) + "</sutVersion>");
		        sb.append("<nbTestcasesExecuted>" + (nbTotal - nbNotExecuted) + "</nbTestcasesExecuted>");
		        sb.append("<nbTestcases>" + nbTotal + "</nbTestcases>");
		        sb.append("<nbSuccess>" + nbSuccess + "</nbSuccess>");
		        sb.append("<nbFailure>" + nbFailure + "</nbFailure>");
		        sb.append("<nbIndefinite>" + nbIndefinite + "</nbIndefinite>");
		        sb.append("<nbNotExecuted>" + nbNotExecuted + "</nbNotExecuted>");
		        sb.append("<nbNotExecutable>" + nbNotExecutable + "</nbNotExecutable>");
		        sb.append("<nbTotal>" + nbTotal + "</nbTotal>");
		        // Each ratio is passed as a fraction with 2 as the rounding argument; with nbTotal
		        // 0 the double division is 0.0/0.0, which is NaN.
		        sb.append("<percentageSuccess>" + CConversionUtils.roundPercentageToString((double)nbSuccess/(double)(nbTotal), 2) + "</percentageSuccess>");
		        sb.append("<percentageFailure>" + CConversionUtils.roundPercentageToString((double)nbFailure/(double)(nbTotal), 2) + "</percentageFailure>");
		        sb.append("<percentageIndefinite>" + CConversionUtils.roundPercentageToString((double)nbIndefinite/(double)(nbTotal), 2) + "</percentageIndefinite>");
		        sb.append("<percentageNotExecuted>" + CConversionUtils.roundPercentageToString((double)nbNotExecuted/(double)(nbTotal), 2) + "</percentageNotExecuted>");
		        sb.append("<percentageNotExecutable>" + CConversionUtils.roundPercentageToString((double)nbNotExecutable/(double)(nbTotal), 2) + "</percentageNotExecutable>");
                
				// The email is sent from its own thread via start, and finished is set right
				// after, so the mail's outcome has no effect on this monitor.
				EmailSessionTask emailerTask =  new EmailSessionTask(operatorEmail, followersEmailList, agentSession.isGateEnabled(), sb.toString());
				
                // let's try to send it
				emailerTask.start();
                finished = true;
                   		
    	        }
        } 
    
    
    

}
