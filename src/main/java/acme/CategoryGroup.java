package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentCallbacks;

import java.util.Vector;

/**
 * Thread of all the categories of a (sequential) session: one agent session per agent of the
 * session, each with its own counters, driven through start, pause and resume. A timer closes the
 * group (state 4) once every active local agent has terminated.
 */
public class CategoryGroup implements NodeSelectionSource, IConstants, IConstantsThread, AgentCallbacks
{
	private final CampaignSession session;
	private final CategorySessionData categoryData;
	private final Vector sessions;
	private final Vector sessionData;
	private final ViewRefresher scheduler;
	private final CThreadState threadState;
	/**
	 * Accumulated by addOffset. It starts at 0 and is never reset here.
	 */
	private long offset;


	public CategoryGroup(CampaignSession session, CategorySessionData categoryData)
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sess fact     ]  ", "instantiating category thread [all categories]...");
		this.session = session;
		this.categoryData = categoryData;
		this.offset = 0;
		// the session assigns its agent ids after building this group: the agent sessions are built at start (or first read)
		sessions = new Vector();
		sessionData = new Vector();

		this.scheduler = new ViewRefresher(this);
		this.threadState = new CThreadState("category thread [all categories]", THREAD_STATE_INITIALIZED);
	}


	/**
	 * Builds one AgentSession per agent id. Every caller first checks that sessions is empty, so
	 * this runs once. With no agent ids both lists stay empty, and the next call tries again.
	 */
	private void buildSessions()
	{
		Vector agentIds = session.getAgentIds();
		// The agent sessions and their data are index-aligned (getSessionReports relies on it).
		for (int i = 0; i < agentIds.size(); i++)
		{
			int agentId = ((Integer) agentIds.get(i)).intValue();
			String agentName = XStudioRestApi.getAgentName("" + agentId);
			// the index of the agent data is the session id its instances are asked for
			AgentSessionData agentData = new AgentSessionData(new AgentIdentifier(agentId, agentName), categoryData, session.getSessionId(), true);
			sessionData.add(agentData);
			sessions.add(new AgentSession(this, agentData));
		}
	}


	public void start()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess      ]  ", "starting [all categories]...");
		// Built here only if no reader has built the sessions yet, so a group read before start
		// keeps the same AgentSession objects.
		if (sessions.isEmpty()) buildSessions();
		// notify requires holding threadState's monitor. It wakes a thread waiting on that state
		// change.
		synchronized (threadState)
		{
			threadState.setState(THREAD_STATE_RUNNING);
			threadState.notify();
			for (int i = 0; i < sessions.size(); i++)
			{
				((AgentSession) sessions.get(i)).start();
			}
			// The timer is started only after every agent session has been started.
			scheduler.start();
		}
	}

	public void pause()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess      ]  ", "pausing [all categories]...");
		synchronized (threadState)
		{
			// Pausing works only from running, and resuming only from paused. In any other state
			// the call does nothing, so a repeated call does not pause or resume the agents twice.
			if (threadState.getState() == THREAD_STATE_RUNNING)
			{
				threadState.setState(THREAD_STATE_PAUSED);
				threadState.notify();
				for (int i = 0; i < sessions.size(); i++)
				{
					((AgentSession) sessions.get(i)).pause();
				}
			}
		}
	}

	public void resume()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess      ]  ", "resuming [all categories]...");
		synchronized (threadState)
		{
			if (threadState.getState() == THREAD_STATE_PAUSED)
			{
				threadState.setState(THREAD_STATE_RUNNING);
				threadState.notify();
				for (int i = 0; i < sessions.size(); i++)
				{
					((AgentSession) sessions.get(i)).resume();
				}
			}
		}
	}


	/** the agent sessions (AgentSession), one per agent */
	public Vector getSessions()
	{
		return sessions;
	}

	/** the per-agent data (AgentSessionData), index-aligned with getSessions */
	public Vector getSessionData()
	{
		return sessionData;
	}

	/** the category ids of the session */
	public Vector getIds()
	{
		return categoryData.getChildren();
	}

	/** the category names of the session, in the order of getIds */
	public Vector getNames()
	{
		return categoryData.getRows();
	}

	public CThreadState getThreadState()
	{
		return threadState;
	}

	public CampaignSession getSession()
	{
		return session;
	}

	/**
	 * The number of testcases each instance runs (all the testcases of the session): the instance
	 * sessions take it as their progress total and add it to their agent's total.
	 */
	public long getId()
	{
		return categoryData.getTestcaseIds().size();
	}

	/**
	 * Adds a time offset from the session start
	 */
	public void addOffset(long delay)
	{
		offset += delay;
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
		return categoryData;
	}

	@Override
	public int getSelectedCount()
	{
		// Building here makes the count reflect the agents even before start.
		if (sessions.isEmpty()) buildSessions();
		return sessions.size();
	}

	/** the agent sessions (ItemSnapshot), one per agent */
	@Override
	public Vector getSelectedIds()
	{
		// the progress details window reads them when it is built, before start
		if (sessions.isEmpty()) buildSessions();
		return sessions;
	}

	/**
	 * The per-agent data (LabeledItem2), in the order of getSelectedIds.
	 */
	@Override
	public Vector getInstanceCounts()
	{
		if (sessions.isEmpty()) buildSessions();
		return sessionData;
	}
}
