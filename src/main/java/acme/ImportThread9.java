package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingWorker;

/**
 * Import job for requirement-to-test links (data map 25), carried out by a LinksImportWorker3 over
 * sheet startIndex, rows 1 to endIndex. The latch is counted down by the worker.
 */
public class ImportThread9 extends CThread implements ImportTask, IConstantsThread {

	private SwingWorker worker;

	public CThreadState threadState;

	final File file;

	final int startIndex;
	final int endIndex;

	final CountDownLatch doneLatch;

	/**
	 * Only stores its arguments; nothing runs until start(). startIndex selects the sheet,
	 * endIndex is the last row read, and doneLatch may be null, which the worker checks before
	 * counting down.
	 */
	public ImportThread9(CThreadState threadState, File file, int startIndex, int endIndex, CountDownLatch doneLatch) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread...");
		message = "constructing thread...";
		this.threadState = threadState;
		this.file = file;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.doneLatch = doneLatch;
	}

	@Override
	public void stop() {
		// worker exists only after start().
		worker.cancel(true);
	}

	@Override
	public void start() {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "starting importing thread...");
		message = "starting importing...";
		// A SwingWorker can execute only once, so each start builds a new one.
		worker = new LinksImportWorker3(this);
		// execute() returns at once; the import runs on a SwingWorker background thread, and the
		// status is shown later from done().
		worker.execute();
	}

}
