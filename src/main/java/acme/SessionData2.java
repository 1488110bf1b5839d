/*
 * Tracks result counts for one instance within an agent session and forwards every change to the
 * parent AgentSessionData. setStats takes absolute totals, works out the difference from the
 * counters it holds, stores the totals and passes only the differences up; reportStats takes
 * increments, adds them and passes them up unchanged. Both then set progress from the failure,
 * indefinite and success counts and recompute percentages. The constructor copies identifiers from
 * the instance and, when the session has test ids, loads a table of testcase execution attachments
 * through the REST API.
 */
package acme;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CResultsStats;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

public class SessionData2
   extends    AbstractProgressTracker
   implements ResultsStats, IConstantsResults,
              com.zenrano.xstudio_agent.AgentListener,
              com.zenrano.xstudio_agent.TestExecutionLink
{
   /**
    * Copied from InstanceInfo at construction: ownerId from getId, instanceId from getNumber and
    * statusCode from getMode; getCount, getTotal and getStatus return them.
    */
   private final int      ownerId;
   private final int      instanceId;
   private final short    statusCode;
   private final int      sessionNumber;
   /**
    * Filled once in the constructor; an empty table when the session lists no test ids.
    */
   private final Hashtable idMap;



   ///----------------------------------------------------------------------

   public SessionData2 (InstanceInfo instanceData,
                        AgentSessionData sessionData,
                        int sessionNumber,
                        @SuppressWarnings("unused") boolean doReportStat)
   {
      // getSessionContext and both stat methods cast the tracker's parent to AgentSessionData, so
      // the parent must be one.
      super (sessionData);
      CTraceUtils.trace ((short) 3,
                         AppContext.traceLevel, true, "[cat sess data ]  ",
                         ">>> Instanciating an instance session data for instance " +
                         instanceData.getNumber() + "...");
      this.ownerId       = instanceData.getId();
      this.instanceId    = instanceData.getNumber();
      this.statusCode    = instanceData.getMode();
      this.sessionNumber = sessionNumber;

      CTraceUtils.trace ((short) 3,
                         AppContext.traceLevel, true, "[cat sess data ]  ",
                         "adding testcase message attachments to " +
                         "the testcase execution vector...");
      // Only a non-empty id list triggers the REST call, which receives the session index as text
      // and the ids joined by vectorToDelimitedString; its JSON result is converted into the id
      // map.
      Vector tst_idList = sessionData.getSessionData ().getTestIds ();
      if (tst_idList.size () > 0L)
      {
         this.idMap = CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable
                         (XStudioRestApi.getSessionTestcaseExecutionAttachments (sessionData.getIndex () + "", 
                                            CConversionUtils.vectorToDelimitedString (tst_idList)));
      }
      else
      {
         this.idMap = new Hashtable ();
      }
   }



   ///----------------------------------------------------------------------

   @Override
   public void   setStats (CResultsStats stats)
   {
      // Counters pair with categories as follows: neutralResults holds successes, successResults
      // failures, skippedResults not-executable, failureResults not-executed and warningResults
      // indefinite; each difference is taken against its pair.
      int diffSuccess       = (int) (stats.getNbSuccess ()       - this.neutralResults.getResultNumber());
      int diffFailure       = (int) (stats.getNbFailure ()       - this.successResults.getResultNumber());
      int diffNotExecutable = (int) (stats.getNbNotExecutable () - this.skippedResults.getResultNumber());
      int diffNotExecuted   = (int) (stats.getNbNotExecuted ()   - this.failureResults.getResultNumber());
      int diffIndefinite    = (int) (stats.getNbIndefinite ()    - this.warningResults.getResultNumber());

      // With neutralResults at 3 and new stats of 5 successes, diffSuccess is 2; the counter is
      // then set to 5 and 2 goes to addWarnings and into addExecuted.
      this.successResults.setResultNumber (stats.getNbFailure ());
      this.skippedResults.setResultNumber (stats.getNbNotExecutable ());
      this.failureResults.setResultNumber (stats.getNbNotExecuted ());
      this.warningResults.setResultNumber (stats.getNbIndefinite ());
      this.neutralResults.setResultNumber (stats.getNbSuccess ());

      // Progress counts failures, indefinite and successes only; not-executable and not-executed
      // results do not advance it.
      this.timeEstimator.setProgress (successResults.getResultNumber () + warningResults.getResultNumber () +
                        neutralResults.getResultNumber ());
      updatePercentages ();

      if (diffFailure != 0) // Failure
         ((AgentSessionData)this.parent).addCount (diffFailure);
      if (diffNotExecutable != 0) // Not Ex.
         ((AgentSessionData)this.parent).addDuration (diffNotExecutable);
      if (diffNotExecuted != 0) // Not Exed.
         ((AgentSessionData)this.parent).addTotal (diffNotExecuted);
      if (diffIndefinite != 0) // Warning
         ((AgentSessionData)this.parent).addErrors (diffIndefinite);
      if (diffSuccess != 0) // Success
         ((AgentSessionData)this.parent).addWarnings (diffSuccess);

      // The executed count moves by the sum of the failure, indefinite and success differences, 0
      // + 0 + 2 = 2 in the example above.
      if ((diffFailure+diffIndefinite+diffSuccess) != 0) // Nb tcs
         ((AgentSessionData)this.parent).addExecuted (diffFailure+diffIndefinite+diffSuccess);
   }



   ///----------------------------------------------------------------------

   public void   reportStats (CResultsStats stats)
   {
      // Unlike setStats these numbers are increments: they are added to the same paired counters
      // and passed up without a difference, so reporting the same stats twice counts them twice.
      int success       = stats.getNbSuccess();
      int failure       = stats.getNbFailure();
      int notExecutable = stats.getNbNotExecutable();
      int notExecuted   = stats.getNbNotExecuted();
      int indefinite    = stats.getNbIndefinite();

      this.successResults.increment (stats.getNbFailure ());
      this.skippedResults.increment (stats.getNbNotExecutable ());
      this.failureResults.increment (stats.getNbNotExecuted ());
      this.warningResults.increment (stats.getNbIndefinite ());
      this.neutralResults.increment (stats.getNbSuccess ());

      this.timeEstimator.setProgress (successResults.getResultNumber () + warningResults.getResultNumber () + neutralResults.getResultNumber ());
      updatePercentages ();

      if (failure != 0) // Failure
         ((AgentSessionData)this.parent).addCount(failure);
      if (notExecutable != 0) // Not Ex.
         ((AgentSessionData)this.parent).addDuration(notExecutable);
      if (notExecuted != 0) // Not Exed.
         ((AgentSessionData)this.parent).addTotal(notExecuted);
      if (indefinite != 0) // Warning
         ((AgentSessionData)this.parent).addErrors(indefinite);
      if (success != 0) // Success
         ((AgentSessionData)this.parent).addWarnings(success);

      if ((failure+indefinite+success) != 0) // Nb tcs
         ((AgentSessionData)this.parent).addExecuted(failure+indefinite+success);
   }



   ///----------------------------------------------------------------------

   @Override
   public int  getCount()
   {
      return (this.ownerId);
   }



   ///----------------------------------------------------------------------

   @Override
   public int  getTotal()
   {
      return (this.instanceId);
   }



   ///----------------------------------------------------------------------

   public short  getStatus()
   {
      return (this.statusCode);
   }



   ///----------------------------------------------------------------------

   public AgentSessionData  getSessionContext ()
   {
      // Any parent other than an AgentSessionData throws ClassCastException here.
      return ((AgentSessionData)this.parent);
   }



   ///----------------------------------------------------------------------

   public Hashtable  getIdMap()
   {
      // Returns the held table itself, so changes made by callers are seen by this object.
      return (this.idMap);
   }
}
