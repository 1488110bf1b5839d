/*
 * Builds and drives the runtime session of one agent and the per-instance sessions beneath it. The
 * constructor marks the agent active only when its id equals the current project name read as an
 * integer. It registers an active agent through the REST API, then loads the agent's instances and
 * builds one SessionData2 and one CategorySession for each. start, pause and resume lock the
 * shared CThreadState, switch its state between 2 and 3, wake any waiter and pass the call on to
 * every instance session. The accumulated offset is reported to the parent group and the agent
 * statistics once, at construction.
 */
package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the session of one agent and its instances.
 */
public class AgentSession   implements ItemSnapshot, IConstants, IConstantsThread, com.zenrano.xstudio_agent.AgentCallbacks {
	private final CategoryGroup parentContext;
	private final AgentSessionData agentInfo; 		// agent data
	private final int categoryId;
	private final int agentId;
	/**
	 * Starts at 0 and grows only through addOffset.
	 */
	private long offset;									// offset from session node start
	private int instanceCount;							// total number of instances
	/**
	 * Stays false when the project name is not numeric or does not match the agent id; pause and
	 * resume do nothing while it is false.
	 */
	private boolean agentActive = false;
	/**
	 * Holds the CategorySession objects, kept index-aligned with instanceAgents because each loop
	 * pass adds to both.
	 */
	private Vector instanceSessions = null;
	private Vector instanceAgents = null;
	private final SessionTerminationTimer scheduler;
	/**
	 * Serves both as the lock for start, pause and resume and as the state those calls switch; its
	 * state value is read only under that lock.
	 */
	private final CThreadState threadState;
	private final String categoryLabel;


	@SuppressWarnings("unchecked")
	public AgentSession(CategoryGroup parentContext, AgentSessionData agentInfo) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sess fact     ]  ", "instantiating agent session...");
		this.parentContext = parentContext;
		this.agentInfo = agentInfo;

		try {
			// A NumberFormatException from a non-numeric project name is swallowed, so the agent
			// is simply left inactive.
			agentActive = agentInfo.getId() == Integer.parseInt(AppSettings.currentProjectName);
		} catch (NumberFormatException nfe) {
		}
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sess fact     ]  ", "agent active: "+agentActive);

		categoryLabel = "[all categories] -> "+agentInfo.getLabel();
		// The category id is taken from the parent's session id, not from agentInfo.
		categoryId    = parentContext.getSession().getSessionId();
		agentId       = agentInfo.getId();

		if (agentActive)
			XStudioRestApi.insertSessionAgent(""+categoryId, ""+agentId);

		this.offset = 0;

		String xmlRes    = XStudioRestApi.getSessionInstances(agentInfo.getIndex()+"", agentInfo.getId()+"");

		// instanceCount is still 0 here, so both vectors start empty and grow as instances are
		// added.
		this.instanceAgents   = new Vector(this.instanceCount);
		this.instanceSessions = new Vector(this.instanceCount);

		try {
			JSONObject json      = new JSONObject(xmlRes);
			Object     list      = json.get("list");
			// When 'list' is not a JSONObject, only a trace is written; the cast on the next line
			// then throws, and the generic catch leaves the vectors empty.
			if(!(list instanceof JSONObject)) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[sess fact     ]  ", "'list' does not exist");
			}
			JSONArray instances  = CConversionUtils.jsonConvertToArrayIfNeeded(((JSONObject)list).get("instance"));
			if (instances == null) {
				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[sess fact     ]  ", "'instance array' does not exist");
			} else {
				// The loop bound is set from the array length, but it is overwritten from the
				// vector size once parsing ends.
				this.instanceCount = instances.length();

				for (int i=0;i<instanceCount;i++){
					JSONObject instance     = instances.getJSONObject(i);

					// A missing key or a non-numeric id, index or synchronization value throws
					// here; the loop stops and the instances already added are kept.
					int instanceId          = Integer.parseInt(instance.getString("id"));
					int instanceIndex       = Integer.parseInt(instance.getString("index"));
					short synchronization   = Short.parseShort(instance.getString("synchronization"));
					InstanceInfo instanceInfo = new InstanceInfo(instanceId, instanceIndex, synchronization);

					SessionData2 config = new SessionData2(instanceInfo, agentInfo, parentContext.getSession().getSessionId(), parentContext.getSession().isRunningLocally());
					CategorySession   instanceSession    = new CategorySession(this, config, agentActive);
					instanceAgents.add(config);
					instanceSessions.add(instanceSession);
				}
			}
		} catch (JSONException jsone) {
			CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[sess fact     ]  ", "JSONException occured!");
		} catch (Exception e) {
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[sess fact     ]  ", "Exception occured!");
		}
		// Recounting from the vector keeps instanceCount equal to the number of sessions actually
		// built, even when parsing stopped partway, so the loops in start, pause and resume stay
		// within bounds.
		this.instanceCount = instanceSessions.size();

		this.scheduler = new SessionTerminationTimer(this);
		// offset is still 0 at this point, so the parent and the statistics both receive 0.
		parentContext.addOffset(offset);											// add offset to session node time value
		agentInfo.getStatistics().setTotal(offset);					// set total agent time
		this.threadState = new CThreadState("thread "+agentId, (short) 1);
	}

	public void start() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess      ]  ", "starting agent "+categoryLabel+"...");
		synchronized (threadState) {

			// Unlike pause and resume, start sets state 2 and starts every instance whether or not
			// the agent is active; the flag is passed on to each instance instead.
			threadState.setState((short) 2);
			threadState.notify();
			for (int i=0; i<this.instanceCount; i++) {
				// An instance whose config status is 3 and whose total is 0 gets a sync id
				// inserted before it is started; the count from its config is used as the instance
				// id.
				if (((CategorySession)instanceSessions.get(i)).getConfig().getStatus() == 3) {
					int instanceId = ((CategorySession)instanceSessions.get(i)).getConfig().getCount();
					if (((CategorySession)instanceSessions.get(i)).getConfig().getTotal() == 0) {
						XStudioRestApi.insertInstanceCategorySyncId(""+instanceId, "0", "1");
					}
				}
				((CategorySession)instanceSessions.get(i)).start(agentActive);
			}
			// The timer is started inside the lock, after every instance session has been started.
			scheduler.startTimer();
		}
	}

	public void pause() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess      ]  ", "pausing agent "+categoryLabel+"...");
		if (agentActive) {
			synchronized (threadState) {
				// Pausing acts only from state 2, so a repeated pause neither re-notifies nor
				// re-pauses the instances.
				if (threadState.getState() == 2) {
					threadState.setState((short) 3);
					threadState.notify();
					for (int i=0; i<this.instanceCount; i++) {
						((CategorySession)instanceSessions.get(i)).pause();
					}
				}
			}
		}
	}

	public void resume() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess      ]  ", "resuming agent "+categoryLabel+"...");
		if (agentActive) {
			synchronized (threadState) {
				// Resuming acts only from state 3, the state pause leaves behind.
				if (threadState.getState() == 3) {
					threadState.setState((short) 2);
					threadState.notify();
					for (int i=0; i<this.instanceCount; i++) {
						((CategorySession)instanceSessions.get(i)).resume();
					}
				}
			}
		}
	}

	public CategoryGroup getParentContext() {
		return parentContext;
	}

	public AgentSessionData getAgentInfo() {
		return agentInfo;
	}

	public CThreadState getThreadState() {
		return threadState;
	}

	@Override
	public int getLevel() {
		// Reports the agent id as the level.
		return agentId;
	}

	public boolean isActive() {
		return agentActive;
	}

	@Override
	public Vector getRecipients() {
		return instanceSessions;
	}

	@Override
	public Vector getSpecifications() {
		return instanceAgents;
	}

	@Override
	public long getTimestamp() {
		return offset;
	}

	/**
	 * Add time offset from session node start
	 *
	 * @param delay offset from the beginning of session node
	 */
	public void addOffset(long delay) {
		// Changes only this field; the parent group and the statistics received the offset only
		// once, in the constructor.
		offset += delay;
	}

	@Override
	public NodeSelectionSource getContext() {
		return getParentContext();
	}
}
