/*
 * Execution statistics that also take a CResultsStats and report a count and a total.
 */
package acme;

import com.zenrano.xcommon.type.CResultsStats;

public interface ResultsStats extends ExecutionStatistics{
  public abstract void setStats(CResultsStats results);
  public int getCount();
  public int getTotal();
}
