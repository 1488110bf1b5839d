/*
 * Runs a keep-alive job in the background: start records a status message, builds a
 * KeepAliveWorker that is handed this thread object, and executes it on a SwingWorker thread,
 * while stop cancels that worker with interruption.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.SwingWorker;

/**
 * A thread which keeps agent service alive
 */
public class KeepAliveThread2 extends CThread implements ImportTask, DefectDataSource, IConstantsThread {

   /**
    * Holds the worker from the latest start; stop acts only on this one.
    */
   private SwingWorker worker;

   /**
    * Default constructor
    */
   public KeepAliveThread2() {
      super();
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread alive  #  ",
            "constructing keep alive thread...");
      message = "constructing thread...";
   }

   /**
    * Cancel the running worker
    */
   @Override
   public void stop() {
      worker.cancel(true);
   }

   /**
    * Start the worker doing the actual work
    */
   @Override
   public void start() {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread alive  #  ", "starting keep alive thread...");
      message = "starting keeping alive thread from the agent...";
      // A SwingWorker runs only once, so each start builds a new worker.
      worker = new KeepAliveWorker(this);
      worker.execute();
   }

}
