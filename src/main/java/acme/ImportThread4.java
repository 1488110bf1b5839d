/*
 * A thread wrapper that keeps the file, row range and latch for one import, and starts a
 * LinksImportWorker, a SwingWorker, that receives this object. file, rowStart, rowEnd and latch
 * are final, package-visible and set only in the constructor. stop cancels that worker with
 * interruption.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingWorker;

public class ImportThread4 extends CThread implements ImportTask, IConstantsThread {
	
	private SwingWorker worker;
	
	public CThreadState state;
	
	final File file;
	
	final int rowStart;
    final int rowEnd;
	
	final CountDownLatch latch;
	
	public ImportThread4(CThreadState state, File file, int rowStart, int rowEnd, CountDownLatch latch) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread...");
		message = "constructing thread...";
		this.state = state;
		this.file = file;
		this.rowStart = rowStart;
		this.rowEnd = rowEnd;
		this.latch = latch;
	}
	
	@Override
	public void stop() {
		// worker is assigned only in start, so stop must not be called before start or it throws
		// NullPointerException.
		worker.cancel(true);
	}
	
	@Override
	public void start() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "starting importing thread...");
		message = "starting importing...";
		// Each start makes a new worker and replaces the reference that stop cancels.
		worker = new LinksImportWorker(this);
		worker.execute();
	}
	
}
