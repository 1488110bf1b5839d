/*
 * Adapts an import job to the CThread start/stop interface by running it on a SwingWorker. The
 * constructor only records the file, sheet, row count, mode and latch, and turns the allowed role
 * strings into integer ids. No work begins until start wraps this object in a UserImportWorker and
 * executes it off the event thread. stop cancels that worker with interruption, so start must have
 * run first.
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

//======================================
public class ImportWorkerThread extends CThread 
              implements ImportTask, IConstantsThread {
  private SwingWorker worker;
  public CThreadState threadState;
  final File file;
  final int sheetIndex;
  final int rowCount;
  final short importMode;
  final CountDownLatch latch;
  final Vector ids;

	//--------------------------------------
	public ImportWorkerThread(CThreadState ts, File file, int sheetIndex, 
			int rowCount, short typeId, CountDownLatch latch) {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel,
				true, "#thread import #  ", "constructing importing thread...");
    // message is inherited from CThread and updated at each stage as status text.
    message = "constructing thread...";
    threadState = ts;
    this.file = file;
    this.sheetIndex = sheetIndex;
    this.rowCount = rowCount;
    this.importMode = typeId;
    this.latch = latch;
    ids = CConversionUtils.vectorStringToVectorInt(AppContext.allowedRoles);
	}

  //--------------------------------------
  @Override
  public void stop() {
    worker.cancel(true);
  }

  //--------------------------------------
  @Override
  public void start() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel,
				true, "#thread import #  ", "starting importing thread...");
    message = "starting importing...";
    worker = new UserImportWorker(this);
    worker.execute();
  }

}
//======================================
