/*
 * Runs an import in the background by wrapping a SwingWorker. The constructor stores the thread
 * state, file, index range and latch, and start hands this object to a fresh
 * LinksSutsRequirementsImporter and executes it. stop cancels that worker, so start must run
 * first, since worker is only assigned there.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingWorker;

public class ImportThread5
    extends
    CThread
    implements ImportTask, IConstantsThread

    {
  private SwingWorker worker;
  public CThreadState state;
  final File file;
    final int startIndex;
    final int endIndex;
    final CountDownLatch latch;

  public ImportThread5(final CThreadState state
                                , final File file
                                , final int startIndex
                                , final int endIndex, final CountDownLatch latch
                                  )
    {
        CTraceUtils.trace((short) 3
              , AppSettings.traceLevel
              , true
              , "#thread import #  "
              , "constructing importing thread...");

        // Sets the inherited status message; start replaces it.
        message       = "constructing thread...";
        this.state = state;
        this.file = file;

        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.latch = latch;
    }

     @Override
  public void stop()
     {
         // Cancels only the worker from the latest start; passing true lets its running task be
         // interrupted.
         worker.cancel(true);
     }

  @Override
  public void start()
  {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                        "#thread import #  ", "starting importing thread...");

      message = "starting importing...";

      // A new SwingWorker instance can not be executed more than once.
      worker = new LinksSutsRequirementsImporter(this);

      worker.execute();
  }
}
