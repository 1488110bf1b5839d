/*
 * Runs agent-pool startup inside a COldSwingWorker. All the work happens in construct(), which
 * returns null. finished() is left empty, so nothing follows once the pool has started.
 */
package acme;

import com.zenrano.xcommon.thread.COldSwingWorker;
import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * Starts the agent pool chosen by AgentFlags.mode: 1 starts the standard pool, 2 the XML-RPC
 * server, and any other value starts nothing.
 */
class AgentPoolStarter2
extends COldSwingWorker
{
   final SplashOverlay owner;

   AgentPoolStarter2(SplashOverlay owner)
   {
      this.owner = owner;
   }

   @Override
   public Object construct()
   {
      // The mode is read once per call. The switch has no default branch, so any value other than
      // 1 or 2 falls through to return null without writing a trace line.
      switch (com.zenrano.xstudio_agent.AgentFlags.mode)
      {
         case 1:
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "creating standard agent pool...");
            com.zenrano.xstudio_agent.gui.standard.AgentWorkLoop standardAgentPool = new com.zenrano.xstudio_agent.gui.standard.AgentWorkLoop();
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "standard pool created");
            // The trace line that follows is written only after runLoop returns. A log that shows
            // "created" without "started" therefore means runLoop has not returned or has thrown.
            standardAgentPool.runLoop();
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "standard pool started");
            break;
         case 2:
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "creating XML-RPC agent pool...");
            com.zenrano.xstudio_agent.gui.xml_rpc.XmlRpcServerRunner xmlrpcAgentPool = new com.zenrano.xstudio_agent.gui.xml_rpc.XmlRpcServerRunner();
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "XML-RPC pool created");
            // As with the standard pool, the "started" trace is written only after startServer
            // returns.
            xmlrpcAgentPool.startServer();
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "XML-RPC pool started");
            break;
      }

      // The pool objects live only in local variables and are not kept by this class.
      return null;
   }

   @Override
   public void finished()
   {
   }
}
