/*
 * Runs one Excel requirement-links import as a CThread. The constructor only stores the shared
 * state object, the workbook file, the sheet index, the last row and an optional latch. start then
 * hands this object to a new RequirementLinksImporter, which reads those fields from its
 * background thread.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingWorker;

public class ImportThread2 extends CThread implements IConstantsApp, IConstantsThread {

   private SwingWorker worker;
   public CThreadState state;
   final File file;
   final int sheetIndex;
   final int lastRow;
   final CountDownLatch doneLatch;

   public ImportThread2(CThreadState state, File file, int sheetIndex, int lastRow, CountDownLatch doneLatch) {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread...");
      this.message = "constructing thread...";
      this.state = state;
      this.file = file;
      this.sheetIndex = sheetIndex;
      this.lastRow = lastRow;
      this.doneLatch = doneLatch;
   }

   public void stop() {
      // This only works after start, because start is where the worker is created. The importer's
      // row loop stops on owner.state values rather than on this cancellation.
      this.worker.cancel(true);
   }

   public void start() {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "starting importing thread...");
      this.message = "starting importing...";
      this.worker = new RequirementLinksImporter(this);
      this.worker.execute();
   }
}
