/*
 * Wraps an AgentSession and its SessionData2 as one controllable session around a CThreadState
 * whose numeric state is changed under that object's monitor. The constructor builds a display
 * name, takes the id from the category's parent context, and pushes that id into the category
 * offsets and the config statistics. start, pause, resume and stop each change the state and call
 * notify inside the same synchronized block. start can also launch a SessionContext bound to this
 * object. The NodeViewProvider methods return the config as renderer and the category as model.
 */
package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

public class CategorySession implements NodeViewProvider, IConstants,IConstantsThread,com.zenrano.xstudio_agent.AgentCallbacks,com.zenrano.xstudio_agent.ThreadStateHolder
{
	private final AgentSession category;
	private final SessionData2 config;
	private final long sessionId;
	/**
	 * Shared state object. Its own monitor guards every state change below, and notify wakes one
	 * thread waiting on it, if any.
	 */
	private final CThreadState thread;
	/**
	 * Assigned only by start when its flag is true, so getAgentThread returns null until then.
	 */
	private SessionContext agentThread;
	private final String sessionName;
	
	/**
	 * Stored from the constructor. start uses its own argument and does not read this field.
	 */
	private final boolean agentActive;
	
	
	public CategorySession(AgentSession category, SessionData2 config, boolean agentActive)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sess fact     ]  ", "instantiating instance session...");
		
		this.category= category;
		this.config= config;
		this.agentActive= agentActive;
		
		// Example: label "Build" and total 5 give "[all categories] -> Build -> 5".
		sessionName= "[all categories] -> " +category.getAgentInfo().getLabel() + " -> " + config.getTotal();
		
		// The parent context id becomes this session's id and is registered with the category and
		// the statistics before the thread state exists.
		sessionId=category.getParentContext().getId();
		category.addOffset(sessionId);
		config.getStatistics().setTotal(sessionId);
		thread= new CThreadState("thread " + sessionName, (short) 1);
	}
	
	
	
	public void start(boolean isAgentActive)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[cat sess      ]  ", "starting instance " + sessionName + " (agentActive=" + isAgentActive + ")...");
		
		
//		1. notify the main thread
		synchronized (thread)
		{
			// Set with no check, unlike pause and resume, so start moves any state to 2.
			thread.setState((short) 2);
			thread.notify();
		}
		
//		2. launch thread from this class
		if (isAgentActive)
		{
			// Created and started after the monitor is released.
			agentThread= new SessionContext(this);
			agentThread.start();
		}
	}
	
	
	
	public void pause()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[cat sess      ]  ", "pausing instance " + sessionName + "...");
		
		synchronized (thread)
		{
			// Only state 2 moves to 3. In any other state pause changes nothing and does not
			// notify.
			if (thread.getState() == 2)
			{
				thread.setState((short) 3);
				thread.notify();
			}
		}
	}
	
	
	
	public void resume()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[cat sess      ]  ", "resuming instance " + sessionName + "...");
		
		synchronized (thread)
		{
			// Mirror of pause: only state 3 returns to 2.
			if (thread.getState() == 3)
			{
				thread.setState((short) 2);
				thread.notify();
			}
		}
	}
	
	
	
	public void stop()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[cat sess      ]  ", "stopping instance " + sessionName + "...");
		
		synchronized (thread)
		{
			// Every state other than 4, including 3, moves to 4. When the state is already 4 there
			// is no second notify.
			if (thread.getState() != 4)
			{
				thread.setState((short) 4);
				thread.notify();
			}
		}
	}
	
	
	
	public AgentSession getCategory()
	{
		return category;
	}
	
	
	
	public SessionData2 getConfig()
	{
		return config;
	}
	
	
	
	@Override
	public CThreadState getThreadState()
	{
		return thread;
	}
	
	
	
	public SessionContext getAgentThread()
	{
		return agentThread;
	}
	
	
	
	public boolean isAgentActive()
	{
		return agentActive;
	}
	
	
	
	@Override
	public ResultsStats getRenderer() 
	{
		// The config object is returned as the renderer, so SessionData2 must be a ResultsStats
		// for this to compile.
		return getConfig();
	}

	@Override
	public ItemSnapshot getModel() 
	{
		return getCategory();
	}

}
