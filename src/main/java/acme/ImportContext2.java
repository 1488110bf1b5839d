package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingWorker;

/**
 * Import job for specification-to-specification links (data map 21), carried out by a
 * LinksImportWorker2. sheetName holds the index of the sheet (jxl getSheet(int)).
 * The sheet index and the row count are read by the worker; the latch is counted down by it.
 */
public class ImportContext2 extends CThread implements ImportTask, IConstantsThread {

	/**
	 * Replaced on every start(); stop() cancels only the most recent worker.
	 */
	private SwingWorker worker;

	public CThreadState threadState;

	final File file;

	/**
	 * Holds a sheet index, not a name.
	 */
	final int sheetName;
	final int rowCount;

	/**
	 * The caller awaits this latch; nothing in this class counts it down.
	 */
	final CountDownLatch latch;

	public ImportContext2(CThreadState threadState, File file, int sheetName, int rowCount, CountDownLatch latch) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread...");
		message = "constructing thread...";
		this.threadState = threadState;
		this.file = file;
		this.sheetName = sheetName;
		this.rowCount = rowCount;
		this.latch = latch;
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
		worker = new LinksImportWorker2(this);
		// execute() returns at once; the import runs on a SwingWorker background thread.
		worker.execute();
	}

}
