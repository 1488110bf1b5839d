/*
 * Carries one import run's file, sheet, row count, mode and a CountDownLatch, and runs the import
 * by handing itself to a TermImportWorker on a SwingWorker background thread. start builds and
 * executes a fresh worker; stop cancels it with interruption and depends on start having been
 * called, since the worker field stays null until then.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingWorker;

public class LatchImportThread extends CThread implements ImportTask, IConstantsThread
{
	final File							file;
	final int							sheetIndex;
	final int							rowCount;
	final short							mode;
	final CountDownLatch				latch;

	public LatchImportThread(CThreadState state, final File file, final int sheetIndex, final int rowCount, final short type, final CountDownLatch latch)
	{
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread...");
		this.message		= "constructing thread...";
		this.state			= state;
		this.file			= file;
		this.sheetIndex		= sheetIndex;
		this.rowCount		= rowCount;
		this.mode			= type;
		this.latch			= latch;
	}

	/**
	 * Replaced on every start, so stop reaches only the latest worker.
	 */
	private SwingWorker		worker;
	public CThreadState							state;

	/**
	 * Attempts to stop the {@link SwingWorker} by calling its
	 * {@code cancel(true)}
	 *
	 * @see SwingWorker#cancel(boolean)
	 */
	@Override
	public void stop()
	{
		worker.cancel(true /*mayInterruptIfRunning*/);
	}

	@Override
	public void start()
	{
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "starting importing thread...");
		this.message = "starting importing...";
		worker = new TermImportWorker(this);
		worker.execute();
	}
}
