/*
 * Starts one kind of agent pool, chosen by AgentFlags.mode. Mode 1 builds an AgentWorkLoop and
 * runs its loop, and mode 2 builds an XmlRpcServerRunner and starts its server, with a trace
 * message before and after each step. construct does all the work and finished does nothing.
 */
package acme;

import com.zenrano.xcommon.thread.COldSwingWorker;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentFlags;
import com.zenrano.xstudio_agent.gui.standard.AgentWorkLoop;
import com.zenrano.xstudio_agent.gui.xml_rpc.XmlRpcServerRunner;

/** Creates the agent pool */
final class AgentPoolStarter extends COldSwingWorker
{
  /** simple constructor */
  AgentPoolStarter()
  {
  }

  @Override
  public Object construct()
  {
    // Any mode other than 1 or 2 falls through the switch without creating a pool, and construct
    // still returns null.
    switch (AgentFlags.mode)
    {
      case 1:
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
            "creating standard agent pool...");
        AgentWorkLoop pool = new AgentWorkLoop();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
            "standard pool created");
        // The "started" trace below is written only after runLoop returns.
        pool.runLoop();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
            "standard pool started");
        break;
      case 2:
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
            "creating XML-RPC agent pool...");
        XmlRpcServerRunner server = new XmlRpcServerRunner();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
            "XML-RPC pool created");
        server.startServer();
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[main          ]  ",
            "XML-RPC pool started");
        break;
    }
    return null;
  }

  @Override
  public void finished()
  {
  }
}
