/*
 * Wraps a ProtocolWorker in the CThread start and stop contract: each start call creates and
 * executes a fresh worker, and stop cancels the latest one. start must run before stop, because
 * only start assigns the worker.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.SwingWorker;

/**
 * thread handling the protocol through a swing worker.
 */
public class ProtocolThread extends CThread implements ImportTask, NumericValues, IConstantsThread {
         private SwingWorker worker;
         /**
          * constructor for thread.
          */
         public ProtocolThread() {
           super();
           CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread protoc.#  ", "constructing protocol thread...");
           message = "constructing thread...";
         }
         /**
          * cancelling the swingworker.
          */
         @Override
         public void stop() {
           // cancel(true) allows the worker's running thread to be interrupted.
           worker.cancel(true);
         }
         /**
          * create and execute a {@link ProtocolWorker}.
          */
         @Override
         public void start() {
           CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread protoc.#  ", "starting ads thread...");
           message = "starting protocol handler...";
           // Each start needs a new worker, since a SwingWorker executes only once.
           worker = new ProtocolWorker(this);
           worker.execute();
         }
}
