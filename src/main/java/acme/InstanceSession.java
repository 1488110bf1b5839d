/*
 * Session for one instance of a campaign run. It pairs an agent session with a statistics tracker
 * and drives a CThreadState that other threads can wait on. The constructor builds a label from
 * the source names and the tracker total, passes the context id to context.addElapsed and to the
 * tracker statistics' setTotal, and creates the thread state. start, pause, resume and stop change
 * the state code while holding the state's lock and notify one waiter. start also launches a
 * TestCampaignThread when asked to. As a view provider, the session returns the tracker as
 * renderer and the context as model.
 */
package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentCallbacks;
import com.zenrano.xstudio_agent.ThreadStateHolder;

public class InstanceSession implements NodeViewProvider, IConstants, IConstantsThread, AgentCallbacks, ThreadStateHolder {

	
	private final AgentSession2 context;
	
	private final InstanceStatsTracker target;

	private final long sessionId;
	
	private final CThreadState thread;

	private TestCampaignThread agent;
	
	private final String label;
	
	private final boolean agentActive;

	
	public InstanceSession(AgentSession2 context, InstanceStatsTracker target, boolean agentActive) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sess fact     ]  ", "instantiating instance session...");
		this.context = context;
		this.target = target;
		this.agentActive = agentActive;
		
		this.label = new StringBuilder()
			.append(context.getContext2().getSource().getLabel())
			.append(" -> ")
			.append(context.getSource().getName())
			.append(" -> ")
			.append(target.getTotal())
		.toString();
		
		this.sessionId = context.getContext2().getId();
		
		context.addElapsed(sessionId);
		
		target.getStatistics().setTotal(sessionId);
		
		this.thread = new CThreadState("thread " + label, (short) 1);
	}
	
	
	public void start(boolean agentActive) {
		
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[cat sess      ]  ", "starting instance " + label + " (agentActive=" + agentActive + ")...");
		synchronized(thread) {
			thread.setState((short) 2);
			thread.notify();
		}
		
		// The agent is started according to this argument, not the agentActive field set in the
		// constructor.
		if (agentActive){
			agent = new TestCampaignThread(this);
			agent.start();
		}
	}
	
	public void pause() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[cat sess      ]  ", "pausing instance " + label + "...");
		synchronized(thread){
			// pause moves state 2 to 3, and resume moves 3 back to 2. Any other state is left
			// unchanged without a notify, so repeated calls do nothing. stop sets 4 from any other
			// state.
			if (thread.getState()==2) {
				thread.setState((short) 3);
				thread.notify();
			}
		}
	}
	
	public void resume() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[cat sess      ]  ", "resuming instance " + label + "...");
		synchronized(thread) {
			if (thread.getState()==3) {
				thread.setState((short) 2);
				thread.notify();
			}
		}
	}

	public void stop() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[cat sess      ]  ", "stopping instance " + label + "...");
		synchronized(thread) {
			if (thread.getState()!=4) {
				thread.setState((short) 4);
				thread.notify();
			}
		}
	}
	
	
	public AgentSession2 getContext() {
		return context;
	}

	public InstanceStatsTracker getTarget() {
		return target;
	}

	@Override
	public CThreadState getThreadState() {
		return thread;
	}

	public TestCampaignThread getAgent() {
		return agent;
	}
	
	public boolean isAgentActive() {
		return agentActive;
	}

	@Override
	public ResultsStats getRenderer() {
		return getTarget();
	}

	@Override
	public ItemSnapshot getModel() {
		return getContext();
	}
	
}
