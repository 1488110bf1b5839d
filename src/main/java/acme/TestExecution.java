package acme;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * Per-agent counters of one category of a (parallel) session: the instances of the agent report
 * their result changes here, and every change is passed up to the category session data.
 */
public class TestExecution extends AbstractProgressTracker implements LabeledItem2, IConstantsResults, com.zenrano.xstudio_agent.AgentListener {

	private final int agentId;
	private final String agentName;
	private final CampaignSession2 session;

	/**
	 * The parent passed to super is the category session data, which the adders cast back.
	 */
	public TestExecution(int agentId, String agentName, CategorySessionData2 categoryData, CampaignSession2 session) {
		// super stores categoryData as parent. Every cast to CategorySessionData2 in this class
		// relies on that.
		super(categoryData);
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", ">>> Instanciating an agent session data for agent " + agentName + "...");
		this.agentId = agentId;
		this.agentName = agentName;
		this.session = session;
	}

	// Each adder counts in the same local counter as the instance tracker that calls it, then
	// hands the amount to the matching recorder of the category session data.

	public void addFailure(int count) {
		successResults.increment(count);
		// Percentages are recomputed after each local increment, before the parent is told.
		updatePercentages();
		((CategorySessionData2) parent).recordOutcome(count);
	}

	public void addNotExecuted(long count) {
		failureResults.increment(count);
		updatePercentages();
		((CategorySessionData2) parent).recordDuration(count);
	}

	public void addNotExecutable(long count) {
		skippedResults.increment(count);
		updatePercentages();
		((CategorySessionData2) parent).recordTimestamp(count);
	}

	public void addIndefinite(int count) {
		warningResults.increment(count);
		updatePercentages();
		((CategorySessionData2) parent).recordOutcomeCount(count);
	}

	public void addSuccess(int count) {
		neutralResults.increment(count);
		updatePercentages();
		((CategorySessionData2) parent).recordRetryCount(count);
	}

	/**
	 * Executed testcases advance the progress estimator of the agent.
	 */
	public void addExecuted(int count) {
		// Only the progress estimator moves. No result counter and no parent recorder is touched.
		advanceTimer(count);
	}

	/** the agent id */
	public int getId() {
		return agentId;
	}

	/** the agent name */
	public String getName() {
		return agentName;
	}

	/** the agent name, as the progress details read it */
	public String getLabel() {
		return getName();
	}

	/** the campaign session id */
	public int getSessionId() {
		// The id comes from the category data, not from the session field.
		return ((CategorySessionData2) parent).getSessionId();
	}

	public CategorySessionData2 getSessionData() {
		return (CategorySessionData2) parent;
	}

	public CampaignSession2 getSession() {
		return session;
	}
}
