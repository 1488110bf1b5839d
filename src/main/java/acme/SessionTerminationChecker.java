/*
 * Timer listener that waits for a session's local instances to finish and then moves the owning
 * thread's state to 4. On each tick it stamps the time on the record of every instance whose
 * thread state is not yet 4. It then checks two latched stages in order: first the thread states,
 * then whether each agent reports finished. A stage that is not met returns early, and the next
 * tick retries. Once both stages pass, the listener detaches from the timer, stops it, and
 * advances and notifies the owner's state.
 */
package acme;

import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentCallbacks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Timer;

public class SessionTerminationChecker implements IConstantsThread,
AgentCallbacks,
ActionListener {
	// timer
	private final Timer timer; 
	private final RefreshTimer session; 
	
	/** Set once all local instances are terminated and the timer is stopped.
	 * */
	private boolean terminated = false;
	
	/**
	 * Set once all local threads are in terminated state.
	 * */
	private boolean threadsStopped = false; 
	
	/**
	 * Set once all agents report their finalization as completed.
	 * */
	private boolean finalizationDone = false; 
	
	/** Constructor.
	 * */
	public SessionTerminationChecker(final RefreshTimer session,
	                                 final Timer timer) {
		this.session = session;
		this.timer = timer;
	}
	
	@Override
	public void actionPerformed(final ActionEvent ev) {
		if (!terminated) {
			// Recipients and specifications are read by the same index, so the records list must
			// not be longer than the instances list.
			final Vector instances = this.session.getOwner().getRecipients();
		    // One timestamp per tick makes total, end and execution times agree across instances.
		    // For example, a record created at 1000 ms and stamped at 4000 ms gets an execution
		    // time of 3000.
		    final Calendar limit = CCalendarUtils.getTimezonedInstance();  
		    
	        final Vector records = this.session.getOwner().getSpecifications();
			for (int index = 0; index < records.size(); index++) {				
		        synchronized (((InstanceSession) instances.get(index)).getThreadState()) {
	                if (((InstanceSession) instances.get(index)).getThreadState().getState() != 4) {
	            	   ((InstanceStatsTracker)records.get(index)).setTotalTime(limit.getTimeInMillis());
	            	   ((InstanceStatsTracker)records.get(index)).setExecutionTime(limit.getTimeInMillis() - ((InstanceStatsTracker)records.get(index)).getCreatedMillis());
	            	   ((InstanceStatsTracker)records.get(index)).setEndTime(limit.getTimeInMillis());
	                }					
				}
			}
			
		    if (!threadsStopped) {
		    	int index = 0;
				// The scan stops at the first instance whose agent is inactive, so later instances
				// are not checked. A single thread not yet at state 4 makes the method return with
				// the latch still unset.
				while (index < instances.size()
				   && ((InstanceSession) instances.get(index)).isAgentActive()) {		
					synchronized (((InstanceSession) instances.get(index)).getThreadState()) {
						if (((InstanceSession) instances.get(index)).getThreadState().getState() != 4)
							     return;
					}
					index++;
				}

				// The latch means later ticks skip the thread scan.
				threadsStopped = true;
		    } 
		    
            if (threadsStopped && !finalizationDone) {
            	// Check finalization.
            	for (int index = 0; index < instances.size()
            		   && ((InstanceSession) instances.get(index)).isAgentActive();
            		index++) {   
		            // An exception from isFinished is ignored, and that instance counts as
		            // finished.
		            try {
		            	if (!((InstanceSession) instances.get(index)).getAgent().isFinished()) {
		            		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "all local threads set as terminated but finalization not completed yet...");
		            		return;
		            	}
		            }
		            catch (final Exception e) {
		            }
			    }
            	
            	finalizationDone = true;
            }
            
	        if (threadsStopped && finalizationDone) {
			    CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "<ALL LOCAL INSTANCES TERMINATED !>");
			    
	            // Switch listener off  
	            while (this.timer.isRunning()) {
	        		// The listener is removed before stopping, and this repeats for as long as
	        		// isRunning reports true.
	        		this.timer.removeActionListener(this);
	                this.timer.stop();
	            }
	            	
				synchronized (this.session.getOwner().getThreadState()) {
	                final CThreadState state = this.session.getOwner().getThreadState();
	                // Only a state of 2 or 3 is advanced to 4. notify wakes one thread waiting on
	                // this state object, which requires holding its monitor, as this block does.
	                if (state.getState() == 2
	              	||  state.getState() == 3) {
	            	    state.setState((short) 4);
	            	    state.notify();
	                }
	            }
			    
				// The terminated flag makes any tick that still arrives do nothing.
				terminated = true;
	        }
		}
	}

}
