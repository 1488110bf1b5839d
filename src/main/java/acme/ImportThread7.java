/*
 * Holds the parameters of one import run: file, row range, mode, latch and the allowed roles as
 * integers. start hands the object itself to a new RequirementImportWorker and executes it, and
 * stop cancels that worker. start must therefore run before stop.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingWorker;

public class ImportThread7 extends CThread
  implements               ImportTask, IConstantsThread
{
  private SwingWorker worker;

  public CThreadState state;

  final File file;
  final int firstRow;
  final int lastRow;
  final short mode;

  final CountDownLatch latch;

  final Vector columnIds;

  public ImportThread7( CThreadState state, File file, int firstRow, int lastRow, short mode, CountDownLatch latch )
  {
    CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread..." );

    message =        "constructing thread...";

    this.state =      state;
    this.file =       file;
    this.firstRow =   firstRow;
    this.lastRow =    lastRow;
    this.mode =       mode;
    this.latch =      latch;
    // Role strings from AppContext.allowedRoles are converted to integers when the thread is
    // constructed.
    columnIds =       CConversionUtils.vectorStringToVectorInt( AppContext.allowedRoles );
  }

  public void stop()
  {
    // Cancels with interruption; before start has run, worker is still null and this call throws
    // NullPointerException.
    worker.cancel( true );
  }

  public void start()
  {
    CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "#thread import #  ", "starting importing thread..." );

    message =   "starting importing...";

    // Each start creates a new worker, which replaces the reference that stop cancels.
    worker =   new RequirementImportWorker( this );
    worker.execute();
  }

}
