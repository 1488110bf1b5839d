/*
 * Keeps one test instance's counts and the parent test execution's totals in step. The constructor
 * copies identity fields from the instance info and loads the session's testcase execution
 * attachments once through the REST API. Each setStats call compares the new counts with those
 * held in the inherited result counters and stores them. It then advances the time estimate,
 * refreshes the percentages and hands only the nonzero differences to the parent.
 */
package acme;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CResultsStats;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

/**
* Holds the result statistics of a test instance and passes every change
* on to the test execution it belongs to.
*/
public class InstanceStatsTracker extends AbstractProgressTracker implements ResultsStats
  , IConstantsResults, com.zenrano.xstudio_agent.AgentListener, com.zenrano.xstudio_agent.TestExecutionLink { 

  /**
   * Copied from the instance info at construction; getCount returns id and getTotal returns
   * number.
   */
  private final int id;
  private final int number;
  private final short mode;
  private final int flags;
  
  private final Hashtable attachments;

  private long endMillis;
  
  public InstanceStatsTracker(
    InstanceInfo instanceInfo, 
    TestExecution tc, 
    int flags, 
    boolean automatic) { 
    
    super(tc);

    CTraceUtils.trace((short) 3
      , AppContext.traceLevel
      , true
      , "[cat sess data ]  "
      , ">>> Instanciating an instance session data for instance " + instanceInfo.getNumber() + "..."
      );

    this.id = instanceInfo.getId();
    this.number = instanceInfo.getNumber();
    this.mode = instanceInfo.getMode();
    this.flags = flags;
    
    CTraceUtils.trace((short) 3
      , AppContext.traceLevel
      , true
      , "[cat sess data ]  "
      , "adding testcase message attachments to the testcase execution vector..."
      );
    
    // Attachments are fetched only when the session has testcase ids, which are sent as one
    // delimited string; with no ids no request is made and the table starts empty.
    final Vector ids = tc.getSessionData().getTestcaseIds();
    if (ids.size() > 0) { 
      attachments = CConversionUtils.jsonHashtableToIntegerCIdAndNameHashtable(
        XStudioRestApi.getSessionTestcaseExecutionAttachments("" + tc.getSessionId(), CConversionUtils.vectorToDelimitedString(ids)));
    } else { 
      attachments = new Hashtable();
    }
    
  }

  @Override
  public void setStats(CResultsStats stats) {
    
    // Each delta is the reported count minus the value held in the matching inherited counter,
    // narrowed to int. For example, a stored 3 and a reported 5 give 2, and a drop gives a
    // negative delta that is forwarded as it is.
    final int deltaC = (int)(stats.getNbFailure() - successResults.getResultNumber());
    final int deltaNA = (int)(stats.getNbNotExecutable() - skippedResults.getResultNumber());
    final int deltaNE = (int)(stats.getNbNotExecuted() - failureResults.getResultNumber());
    final int deltaNV = (int)(stats.getNbIndefinite() - warningResults.getResultNumber());
    final int deltaV = (int)(stats.getNbSuccess() - neutralResults.getResultNumber());
    
    // The counters are overwritten only after all deltas have been taken; reversing the order
    // would make every delta zero.
    successResults.setResultNumber(stats.getNbFailure());
    skippedResults.setResultNumber(stats.getNbNotExecutable());
    failureResults.setResultNumber(stats.getNbNotExecuted());
    warningResults.setResultNumber(stats.getNbIndefinite());
    neutralResults.setResultNumber(stats.getNbSuccess());
    
    // Progress advances by the sum of the three counters that hold the failure, indefinite and
    // success counts.
    timeEstimator.advance(successResults.getResultNumber() + warningResults.getResultNumber() + neutralResults.getResultNumber());
    updatePercentages();
    
    if (deltaC != 0) { 
      ((TestExecution)parent).addFailure(deltaC);
    }
    if (deltaNA != 0) { 
      ((TestExecution)parent).addNotExecutable((long) deltaNA);
    }
    if (deltaNE != 0) { 
      ((TestExecution)parent).addNotExecuted((long) deltaNE);
    }
    if (deltaNV != 0) { 
      ((TestExecution)parent).addIndefinite(deltaNV);
    }
    if (deltaV != 0) { 
      ((TestExecution)parent).addSuccess(deltaV);
    }
    // The parent's executed total moves by the same three deltas, so a call that reports one more
    // failure and one fewer success leaves it unchanged.
    if (deltaC + deltaNV + deltaV != 0) { 
      ((TestExecution)parent).addExecuted(deltaC + deltaNV + deltaV);
    }

  }
  
  @Override
  public int getCount() {
    return id;
  }

  @Override
  public int getTotal() {
    return number;
  }
  
  public short getMode() { 
    return mode;
  }
  
  public TestExecution getExecution() { 
    return (TestExecution)parent;
  }
  
  public Hashtable getAttachments() { 
    return attachments;
  }

  /**
   * Records when the instance was last seen running (refreshed on each poll until its thread ends).
   */
  public void setEndTime(long endMillis) {
    this.endMillis = endMillis;
  }

}
