package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentCallbacks;
import com.zenrano.xstudio_agent.ExecutionOptions;

import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * State of the (sequential) run of one instance: the values read once from its instance session
 * at construction, and the lists the runner (InstanceSessionThread) fills while it runs. start()
 * hands it to a worker that builds the runner.
 */
public class SessionContext extends CThread implements IConstantsThread, AgentCallbacks
{
	/** the instance session run here (its thread state is the one waited on) */
	final CategorySession handle;
	/** the session */
	final CampaignSession sut;
	/** the result counters of the instance */
	final SessionData2 progress;
	/** the tests of the session, by category (launcher) */
	final CategorySessionData tests;

	/**
	 * Taken from sut at construction.
	 */
	final int campaignSessionId;
	/** the session name, handed to the launchers with the session id */
	final String campaignId;
	/**
	 * Read from progress.getCount(); the construction trace also prints it as the instance number.
	 */
	final int instanceId;
	/** the index of the instance (the next index is released by the instance synchronisation; the stats ask for it) */
	final int agentId;
	/** the agent running the instance (the stats are asked for this agent) */
	final int categoryId;
	/** the synchronization type of the instance */
	final short executionMode;
	/** the number of agents of the session (waited for by the synchronisations) */
	final int runId;
	final URL url;
	/** scheduled session (its test attributes and params are the scheduled ones) */
	final boolean scheduled;
	/** run started from the client: the user is told when there is nothing to run */
	final boolean notifyUser;
	final int parentFailedOption;
	final int parentUnknownOption;

	/** the category ids, in the order of their configurations */
	final Vector launcherIndexes;
	/** the launcher jar name of each category id */
	final Hashtable launcherNames;
	/** the loaded launcher of each category id */
	final Hashtable launchers;

	// filled by the runner
	HashMap testStatuses;
	/**
	 * These stay null until the runner assigns them.
	 */
	HashMap parentMap;
	ExecutionOptions kalistickSession;
	Vector availableAssetIds;
	Vector notExecutableTestIds;
	Vector notExecutableTestcaseIds;
	Vector executedTestIds;
	Vector selectedTestcaseIds;
	/**
	 * False until the runner sets it; isFinished() only reads it.
	 */
	boolean finished = false;


	public SessionContext(CategorySession handle)
	{
		this.handle = handle;
		CategoryGroup group = handle.getCategory().getParentContext();
		this.sut = group.getSession();
		this.progress = handle.getConfig();
		// The group's tree factory must be a CategorySessionData, or this cast throws.
		CategorySessionData categoryData = (CategorySessionData) group.getTreeFactory();
		this.tests = categoryData;

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", ">>> Instanciating a new thread for instance " + progress.getCount() + " of session " + sut.getSessionId());

		campaignSessionId = sut.getSessionId();
		campaignId = sut.getSessionName();
		// These values are read once here; later changes on sut, progress, handle or group do not
		// reach this object.
		instanceId = progress.getCount();
		agentId = progress.getTotal();
		categoryId = handle.getCategory().getAgentInfo().getId();
		executionMode = progress.getStatus();
		runId = group.getSelectedCount();
		url = sut.getReportUrl();
		scheduled = sut.isLocalMode();
		notifyUser = sut.isRunningLocally();
		parentFailedOption = sut.getParentFailedOption();
		parentUnknownOption = sut.getParentUnknownOption();

		// This is the children vector as returned, not a copy. Entry i is paired with category
		// value i, so both lists must line up and the values list be at least as long; a repeated
		// id keeps its last name, and a null id or value throws.
		launcherIndexes = categoryData.getChildren();
		launcherNames = new Hashtable();
		for (int i = 0; i < launcherIndexes.size(); i++)
		{
			launcherNames.put(launcherIndexes.get(i), categoryData.getCategoryValues().get(i));
		}
		// Starts empty.
		launchers = new Hashtable();
	}

	@Override
	public void stop()
	{
		// nothing to stop: the runner ends with the session
	}

	/**
	 * Builds and runs the runner of this instance on a worker thread.
	 */
	@Override
	public void start()
	{
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "starting instance thread...");
		// Returns at once; the runner is built by ConstructWorker, not on the caller's thread.
		new ConstructWorker(this).start();
	}

	/**
	 * Set by the runner once it has stored its results.
	 */
	public boolean isFinished()
	{
		return finished;
	}
}
