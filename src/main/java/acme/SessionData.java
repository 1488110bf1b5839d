package acme;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentListener;

/**
 *  Aggregated values for the execution of a whole session.
 *
 */
public class SessionData extends AbstractProgressTracker implements ExecutionStatistics, IConstantsResults, AgentListener {

   private final int sessionId;
   
   /**
    *  Creates the global session data for the given session.
    */
   public SessionData(int sessionId) {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[cat sess data ]  ", ">>> Instanciating the global session data...");
      this.sessionId = sessionId;
   }


   /** {@inheritDoc} */
   public void addExecutedCount(int n) {
      successResults.increment(n);
      // The percentages are recomputed after every increment so readers never see a stale ratio.
      updatePercentages();
   }

   /** {@inheritDoc} */
   public void addDuration(long ms) {
      failureResults.increment(ms);
      updatePercentages();
   }

   /** {@inheritDoc} */
   public void addWaitTime(long ms) {
      skippedResults.increment(ms);
      updatePercentages();
   }

   /** {@inheritDoc} */
   public void addErrorCount(int n) {
      warningResults.increment(n);
      updatePercentages();
   }

   /** {@inheritDoc} */
   public void addWarningCount(int n) {
      neutralResults.increment(n);
      updatePercentages();
   }

   /**
    * Testcases processed by the session: advances its progress estimator.
    */
   public void addProcessedCount(int n) {
      advanceTimer(n);
   }
   
}
