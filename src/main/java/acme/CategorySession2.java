package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentCallbacks;

import java.util.Vector;

/**
 * Thread of one category of a (parallel) session: one agent session per agent of the session,
 * each with its own counters, driven through start, pause and resume. A timer closes the category
 * (state 4) once every active local agent has terminated.
 */
public class CategorySession2 implements NodeSelectionSource, IConstants, IConstantsThread, AgentCallbacks
{
	/**
	 * Fields are set once in the constructor; agentSessions and testExecutions are filled there
	 * and never replaced.
	 */
	private final CampaignSession2 session;
	private final CategorySessionData2 category;
	private final Vector agentSessions;
	private final Vector testExecutions;
	private final SessionRunner scheduler;
	private final CThreadState threadState;
	private long elapsed;


	public CategorySession2(CampaignSession2 session, CategorySessionData2 category)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sess fact     ]  ", "instantiating category session " + category.getLabel() + "...");
		this.session = session;
		this.category = category;
		this.elapsed = 0;

		// the session reads its agents only after building its categories: read them here the same way
		Vector agentIds = session.isRunningLocally() ? new Vector(java.util.List.of(Integer.valueOf(AppSettings.currentProjectName)))
			: com.zenrano.xcommon.utils.CConversionUtils.jsonIdListToIntegerVector(XStudioRestApi.getSessionAgents("" + session.getSessionId()), "object");
		// Both vectors are sized to the agent count. An empty agent list leaves the category with
		// no agent sessions, so start, pause and resume touch no agents.
		agentSessions = new Vector(agentIds.size());
		testExecutions = new Vector(agentIds.size());
		// The agent sessions and their counters are index-aligned (collectResults relies on it).
		for (int i = 0; i < agentIds.size(); i++)
		{
			// When running locally the list holds one id made by
			// Integer.valueOf(AppSettings.currentProjectName), which throws NumberFormatException
			// unless that value is a decimal integer.
			int agentId = ((Integer) agentIds.get(i)).intValue();
			String agentName = XStudioRestApi.getAgentName("" + agentId);
			// The counter is created first because the agent session is built around it.
			TestExecution testExecution = new TestExecution(agentId, agentName, category, session);
			testExecutions.add(testExecution);
			agentSessions.add(new AgentSession2(this, testExecution));
		}

		this.scheduler = new SessionRunner(this);
		// The state starts as INITIALIZED; only start moves it to RUNNING.
		this.threadState = new CThreadState("category thread " + category.getLabel(), THREAD_STATE_INITIALIZED);
	}


	public void start()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess      ]  ", "starting category " + category.getLabel() + "...");
		// Unlike pause and resume, start does not check the current state before setting RUNNING.
		synchronized (threadState)
		{
			threadState.setState(THREAD_STATE_RUNNING);
			// notify must be called while holding the threadState monitor, or it throws
			// IllegalMonitorStateException; it wakes one thread waiting on threadState.
			threadState.notify();
			for (int i = 0; i < agentSessions.size(); i++)
			{
				((AgentSession2) agentSessions.get(i)).start();
			}
			// The timer is started only after every agent session has been started.
			scheduler.start();
		}
	}

	public void pause()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess      ]  ", "pausing category " + category.getLabel() + "...");
		synchronized (threadState)
		{
			// Pausing is a no-op unless the category is RUNNING, so a repeated pause does not
			// pause the agents twice.
			if (threadState.getState() == THREAD_STATE_RUNNING)
			{
				threadState.setState(THREAD_STATE_PAUSED);
				threadState.notify();
				for (int i = 0; i < agentSessions.size(); i++)
				{
					((AgentSession2) agentSessions.get(i)).pause();
				}
			}
		}
	}

	public void resume()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess      ]  ", "resuming category " + category.getLabel() + "...");
		synchronized (threadState)
		{
			// Resuming is a no-op unless the category is PAUSED.
			if (threadState.getState() == THREAD_STATE_PAUSED)
			{
				threadState.setState(THREAD_STATE_RUNNING);
				threadState.notify();
				for (int i = 0; i < agentSessions.size(); i++)
				{
					((AgentSession2) agentSessions.get(i)).resume();
				}
			}
		}
	}


	/** the agent sessions (AgentSession2), one per agent */
	public Vector getAgentSessions()
	{
		// Returns the field itself, not a copy, so callers share and can change this list.
		return agentSessions;
	}

	/** the per-agent counters (TestExecution), index-aligned with getAgentSessions */
	public Vector getTestExecutions()
	{
		return testExecutions;
	}

	public CThreadState getThreadState()
	{
		return threadState;
	}

	/** the category session data */
	public CategorySessionData2 getSource()
	{
		return category;
	}

	/** the session this category belongs to */
	public CampaignSession2 getSettings()
	{
		return session;
	}

	/**
	 * The number of testcases each instance of this category runs: the instance sessions take it
	 * as their progress total and add it to their agent's total.
	 */
	public long getId()
	{
		return category.getTestcaseIds().size();
	}

	public void addElapsedTime(long delay)
	{
		// Delays add up: 500 then 250 gives an elapsed of 750.
		elapsed += delay;
	}


	// NodeSelectionSource

	@Override
	public TreeFactory getRootNode()
	{
		return session;
	}

	@Override
	public ParamContainer getTreeFactory()
	{
		return category;
	}

	@Override
	public int getSelectedCount()
	{
		return agentSessions.size();
	}

	/** the agent sessions (ItemSnapshot), one per agent */
	@Override
	public Vector getSelectedIds()
	{
		// Same Vector as getAgentSessions, so both views stay in step.
		return agentSessions;
	}

	/**
	 * The per-agent counters (LabeledItem2), in the order of getSelectedIds.
	 */
	@Override
	public Vector getInstanceCounts()
	{
		// Same Vector as getTestExecutions.
		return testExecutions;
	}
}
