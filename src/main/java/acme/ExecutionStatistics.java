/*
 * Contract for a run's statistics: a ProgressCounter, start, execution and total times set as
 * longs, start and end read back as CTime, and a count and a percentage for each of five outcomes:
 * passed, failed, indefinite, not executed and not executable.
 */
package acme;

import com.zenrano.xcommon.type.CPercentageNumber;
import com.zenrano.xcommon.type.CResultNumber;
import com.zenrano.xcommon.type.CTime;

public interface ExecutionStatistics {

   public ProgressCounter getStatistics();

   public void setExecutionTime(long l);
   public void setTotalTime(long l);
   public void setStartTime(long l);

   public CTime getStartTime();
   public CTime getEndTime();

   public CResultNumber getPassedResult();
   public CResultNumber getFailedResult();
   public CResultNumber getIndefiniteResult();
   public CResultNumber getNotExecutedResult();
   public CResultNumber getNotExecutableResult();

   public CPercentageNumber getPassedPercentage();
   public CPercentageNumber getFailedPercentage();
   public CPercentageNumber getIndefinitePercentage();
   public CPercentageNumber getNotExecutedPercentage();
   public CPercentageNumber getNotExecutablePercentage();
}
