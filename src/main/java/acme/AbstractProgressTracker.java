/*
 * Tracks the progress of a run with five result counters and their percentage shares, plus elapsed
 * time, estimated time left and accumulated execution time. Callers report progress through
 * advanceTimer, wall-clock time through setTotalTime and work time through setExecutionTime. The
 * two time setters pass the same value on to an optional parent tracker, so each report climbs the
 * chain to the root. The percentages change only when updatePercentages is called after the
 * counters have moved. The getters return the live field objects themselves.
 */
package acme;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CPercentageNumber;
import com.zenrano.xcommon.type.CResultNumber;
import com.zenrano.xcommon.type.CTime;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xstudio_agent.AgentListener;

import java.util.Calendar;

/** base class used to compute estimated time, and generic result counters (success, failures, skipped)*/
public abstract class AbstractProgressTracker
	implements ExecutionStatistics, IConstantsResults, AgentListener{

	/** progress counter used for the time estimation */
	protected ProgressCounter     timeEstimator;
	/** elapsed time */
	protected CTime               elapsedTime;
	/** estimated time left */
	protected CTime               estimatedTimeLeft;
	/** accumulated execution time */
	protected CTime               timeSpent;
	/**
	 * One counter per outcome. The getters map passed, failed, indefinite, not-executed and
	 * not-executable onto success, failure, skipped, warning and neutral, in that order.
	 */
	protected CResultNumber       neutralResults;
	protected CResultNumber       successResults;
	protected CResultNumber       failureResults;
	protected CResultNumber       skippedResults;
	protected CResultNumber       warningResults;
	/**
	 * Each counter's share of the total, written only by updatePercentages as a fraction between 0
	 * and 1.
	 */
	protected CPercentageNumber   neutralPercentage;
	protected CPercentageNumber   successPercentage;
	protected CPercentageNumber   failurePercentage;
	protected CPercentageNumber   skippedPercentage;
	protected CPercentageNumber   warningPercentage;
	/** parent tracker to which the time updates are propagated */
	protected AbstractProgressTracker parent;
	/**
	 * Construction time. It changes afterwards only through setCreatedMillis and takes no part in
	 * the time estimate.
	 */
	private long createdMillis;
	/**
	 * Base from which setTotalTime measures elapsed time. It is moved by setStartTime.
	 */
	private long startMillis;
	/** used to record minimum estimated time left*/
	private long minimumTimeLeft;

	public AbstractProgressTracker(){
		// A null parent makes this a root tracker whose time updates go no further.
		this(null);
	}


	/** constructor. If a parent progress tracker exists, increments are propagated upwards to upper levels */
	public AbstractProgressTracker(AbstractProgressTracker parent) {
		this.parent = parent;
		this.timeEstimator = new ProgressCounter();
		this.elapsedTime = new         CTime();
		this.estimatedTimeLeft = new   CTime();
		this.timeSpent = new           CTime();
		this.neutralResults = new      CResultNumber((short)1);
		this.successResults = new     CResultNumber((short)2);
		this.failureResults = new      CResultNumber((short)0);
		this.skippedResults = new      CResultNumber((short)4);
		this.warningResults = new     CResultNumber((short)3);
		//adds percentages
		this.neutralPercentage = new   CPercentageNumber();
		this.successPercentage = new   CPercentageNumber();
		this.failurePercentage = new   CPercentageNumber();
		this.skippedPercentage = new   CPercentageNumber();
		this.warningPercentage = new   CPercentageNumber();

		// Both timestamps come from one calendar reading, so start and creation times are equal
		// until setStartTime or setCreatedMillis changes one of them.
		Calendar calendar = CCalendarUtils.getTimezonedInstance();
		this.startMillis = calendar.getTimeInMillis();
		this.createdMillis = calendar.getTimeInMillis();
	}
	
	/** recomputes the percentages from the result counters */
	public void updatePercentages(){
		// Example: 3 successes, 1 failure and nothing else give a total of 4, so success becomes
		// 0.75 and failure 0.25.
		long total = successResults.getResultNumber() +
					 failureResults.getResultNumber() +
					 skippedResults.getResultNumber() +
					 warningResults.getResultNumber() +
					 neutralResults.getResultNumber();
		// With no results at all, every percentage keeps its previous value and no division by
		// zero happens.
		if (total>0){
			this.successPercentage.setPercentageNumber((double)successResults.getResultNumber() / total);
			this.failurePercentage.setPercentageNumber((double)failureResults.getResultNumber() / total);
			this.skippedPercentage.setPercentageNumber((double)skippedResults.getResultNumber() / total);
			this.warningPercentage.setPercentageNumber((double)warningResults.getResultNumber() / total);
			this.neutralPercentage.setPercentageNumber((double)neutralResults.getResultNumber() / total);
		}

	}

	/**
	 * Example: with startMillis 1000 and currentTime 5000 the elapsed time is 4000. If 4500 had
	 * already been recorded, 4500 is kept. The estimate then comes from the progress counter's
	 * current and total values and that elapsed time.
	 */
	@Override
	public void  setTotalTime(long currentTime)   {
		//the elapsed time never goes backwards
		long finalElapsedTime = Math.max(elapsedTime.getTimeMillis(), currentTime - startMillis);

		//re-affect new timer
		long finalEstimatedTimeLeft = CCalendarUtils.calculateExtimatedTimeLeft(timeEstimator.getCurrent(), timeEstimator.getTotal(), finalElapsedTime);

		if (finalEstimatedTimeLeft>0 && finalEstimatedTimeLeft < minimumTimeLeft){
			minimumTimeLeft = finalEstimatedTimeLeft;
		}

		elapsedTime.setTimeMillis(finalElapsedTime);
		estimatedTimeLeft.setTimeMillis(finalEstimatedTimeLeft);

		// The parent gets the raw clock value, not this tracker's elapsed time, and measures it
		// against its own startMillis.
		if (parent!=null){
			parent.setTotalTime(currentTime);
		}
	}

	/**
	 * Adds to the running total instead of replacing it. Because each increment is also forwarded,
	 * a parent accumulates the sum of all its children's execution times.
	 */
	@Override
	public void  setExecutionTime(long millis)   {timeSpent.increment(millis);
	if (parent!=null){
		parent.setExecutionTime(millis);
	}
	}

	/**
	 * Advances only this tracker's progress counter; nothing goes to the parent. The new progress
	 * shows in the estimate on the next setTotalTime call.
	 */
	public void  advanceTimer(long millis)       {
		timeEstimator.advance(millis);
	}

	public long getCreatedMillis() {
		return this.createdMillis;
	}

	/** general statistics re execution */
	@Override
	public ProgressCounter getStatistics()                          {return this.timeEstimator;}
	/** elapsed time */
	@Override
	public CTime getStartTime()                                     {return this.elapsedTime;}
	/** estimated time left */
	@Override
	public CTime getEndTime()                                       {return this.estimatedTimeLeft;}
	/** time actually spent running */
	public CTime getTimeSpent()                                     {return this.timeSpent;}

	// --- Absolute results ---

	@Override
	public CResultNumber getPassedResult()                 {return this.successResults;}
	@Override
	public CResultNumber getFailedResult()                  {return this.failureResults;}
	@Override
	public CResultNumber getIndefiniteResult()                     {return this.skippedResults;}
	@Override
	public CResultNumber getNotExecutedResult()                    {return this.warningResults;}
	@Override
	public CResultNumber getNotExecutableResult()                   {return this.neutralResults;}

	// --- Relative results ---

	@Override
	public CPercentageNumber getPassedPercentage()              {return this.successPercentage;}
	@Override
	public CPercentageNumber getFailedPercentage()              {return this.failurePercentage;}
	@Override
	public CPercentageNumber getIndefinitePercentage()     		{return this.skippedPercentage;}
	@Override
	public CPercentageNumber getNotExecutedPercentage()         {return this.warningPercentage;}
	@Override
	public CPercentageNumber getNotExecutablePercentage()		{return this.neutralPercentage;}

	/**
	 * Affects only later setTotalTime calls. Because of the Math.max there, a later start cannot
	 * shrink an elapsed time already recorded.
	 */
	@Override
	public void setStartTime(long startMillis) {
		this.startMillis = startMillis;
	}

	public void setCreatedMillis(long createdMillis) {
		this.createdMillis = createdMillis;
	}


}
