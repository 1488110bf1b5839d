/*
 * Holds the data for running one test instance session. The constructor copies settings, campaign
 * identifiers and target counts from the session's context chain into fields. start creates a
 * CampaignRunner given this object and starts it, instead of running base-class start logic. stop
 * does nothing, and isFinished reports the finished flag, which starts false.
 */
package acme;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentCallbacks;
import com.zenrano.xstudio_agent.ExecutionOptions;

import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

public class TestCampaignThread extends CThread implements IConstantsResults, IConstantsThread, AgentCallbacks
{

  final InstanceSession context;
  final CampaignSession2 runSettings;
  final boolean useProxy;
  final URL serverUrl;
  /**
   * These are read once in the constructor, so later changes to the settings or sources are not
   * seen by this object.
   */
  final int threadCount, retryCount, campaignId, duration,nodeCount,statusCode, priority,level;
  final short mode;
  HashMap nodesById, nodesByName;
  Vector pending, running, done, failed, skipped;
  final String campaignName, campaignLabel;
  private final String threadLabel;
  boolean finished = false, verbose = false;
  ExecutionOptions listener;
  final InstanceStatsTracker testItem;

  public TestCampaignThread(InstanceSession context)
  {
    this.context = context;
    // The label joins three values with " -> " and is used here only in trace output.
    threadLabel = context.getContext().getContext2().getSource().getLabel() + " -> " + context.getContext().getSource().getName() + " -> " + context.getTarget().getTotal();

    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", ">>> Instanciating a new thread for " + threadLabel);
    runSettings = context.getContext().getContext2().getSettings();
    // Field names and getters differ, so go by the getter. useProxy comes from isRunningLocally
    // and verbose from isOnParentUnknownEnabled. threadCount and retryCount come from the
    // parent-failed and parent-unknown options, and duration comes from the source's count.
    useProxy = context.getContext().getContext2().getSettings().isRunningLocally();
    verbose = context.getContext().getContext2().getSettings().isOnParentUnknownEnabled();
    serverUrl = context.getContext().getContext2().getSettings().getFolderUrl();
    threadCount = context.getContext().getContext2().getSettings().getParentFailedOption();
    retryCount = context.getContext().getContext2().getSettings().getParentUnknownOption();
    campaignId = context.getContext().getContext2().getSource().getSessionId();
    campaignName = context.getContext().getContext2().getSource().getSessionName();
    campaignLabel = context.getContext().getContext2().getSource().getCategoryPath();
    duration = context.getContext().getContext2().getSource().getCount();
    // nodeCount holds the id of the context's source.
    nodeCount = context.getContext().getSource().getId();
    
    testItem = context.getTarget();
    // statusCode is the number of agent ids in the target's execution session. priority and level
    // are the target's count and total.
    statusCode = testItem.getExecution().getSession().getAgentIds().size();
    priority = testItem.getCount();
    level = testItem.getTotal();
    mode = testItem.getMode();
  }

  @Override
  public void stop()
  {
    // nothing to stop
  }

  @Override
  public void start()
  {

    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "starting test campaign thread...");
    // The runner gets this object, so it works from the fields copied above.
    CampaignRunner worker = new CampaignRunner(this);
    worker.start();

  }

  public boolean isFinished()
  {
    return finished;
  }
  
}
