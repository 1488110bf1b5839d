/*
 * Holds the settings of one spreadsheet import and runs it in the background. The constructor
 * stores the file, the two indices, the mode flags and the completion latch, and converts the
 * allowed role strings to integers. start hands this object to a new ExcelImportWorker2 and
 * executes it, and stop cancels that worker. stop depends on start having run first, because
 * worker is null until then.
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

public class ImportContext
extends CThread
implements ImportTask, IConstantsThread
{
   private SwingWorker worker;
   public  CThreadState threadState;

   final File  file;

   final int    sheetIndex;
   final int    rowCount;
   final short  mode;

   final CountDownLatch doneLatch;

   final Vector      userGroupIds;

   public ImportContext(CThreadState threadState, File importFile, int startIndex, int endIndex, short flags, CountDownLatch doneLatch)
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "constructing importing thread...");
      this.message = "constructing thread...";

      this.threadState      = threadState;
      this.file      = importFile;
      this.sheetIndex = startIndex;
      this.rowCount   = endIndex;
      this.mode      = flags;
      this.doneLatch  = doneLatch;

      userGroupIds = CConversionUtils.vectorStringToVectorInt(AppContext.allowedRoles);
   }

   @Override
   public void stop()
   {
      // Passing true lets a worker that is already running be interrupted.
      worker.cancel(true);
   }

   @Override
   public void start()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "starting importing thread...");
      message = "starting importing...";

      worker = new ExcelImportWorker2(this);
      worker.execute();
   }
}
