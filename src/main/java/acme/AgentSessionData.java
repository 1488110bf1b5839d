/*
 * Accumulates per-agent result counters within a category session and forwards each increment to
 * the parent category so that its totals stay in step. Each add method bumps one inherited
 * counter, then calls updatePercentages, then calls one or two record methods on the inherited
 * parent, cast to CategorySessionData. addExecuted only advances the progress timer. Label, id and
 * index are fixed at construction.
 */
package acme;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CTraceUtils;

public class AgentSessionData extends AbstractProgressTracker implements LabeledItem2, IConstantsResults, com.zenrano.xstudio_agent.AgentListener {

	private final String agentName;
	private final int agentId;
	private final int agentIndex;
	
	public AgentSessionData(AgentIdentifier ai, CategorySessionData sess, int index, boolean toWrite) {
		super(sess);
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[cat sess data ]  ", ">>> Instanciating an agent session data for agent " + ai.getAgentLabel() + "...");
		agentName = ai.getAgentLabel();
		agentId = ai.getAgentNumber();
		agentIndex = index;
	}
	
	/**
	 * The percentages are recomputed after the counter changes, so they include this increment.
	 * The parent receives the same count twice: once as a result and once as execution time.
	 */
	public void addCount(int count) {
		successResults.increment(count);
		updatePercentages();
		((CategorySessionData) parent).recordResult(count);
		((CategorySessionData) parent).recordExecutionTime(count);
	}

	/**
	 * Unlike the int-based adders, this one forwards a single value to the parent.
	 */
	public void addTotal(long elapsed) {
		failureResults.increment(elapsed);
		updatePercentages();
		((CategorySessionData) parent).recordElapsedTime(elapsed);
	}

	public void addDuration(long elapsed) {
		skippedResults.increment(elapsed);
		updatePercentages();
		((CategorySessionData) parent).recordTotalTime(elapsed);
	}

	/**
	 * Follows the same order as addCount: counter first, then percentages, then both parent calls
	 * with the same value.
	 */
	public void addErrors(int errors) {
		warningResults.increment(errors);
		updatePercentages();
		((CategorySessionData) parent).recordFailure(errors);
		((CategorySessionData) parent).recordExecutionTime(errors);
	}

	public void addWarnings(int warnings) {
		neutralResults.increment(warnings);
		updatePercentages();
		((CategorySessionData) parent).recordError(warnings);
		((CategorySessionData) parent).recordExecutionTime(warnings);
	}
	
	/**
	 * Testcases executed by the instances of this agent: advances its progress estimator.
	 */
	public void addExecuted(int count) {
		advanceTimer(count);
	}

	@Override
	public String getLabel() {
		return agentName;
	}
	
	@Override
	public int getId() {
		return agentId;
	}
	
	/**
	 * The cast relies on the parent being a CategorySessionData; another parent type would throw
	 * ClassCastException here.
	 */
	public CategorySessionData getSessionData() {
		return (CategorySessionData) parent;
	}

	public int getIndex() {
		return agentIndex;
	}
}
