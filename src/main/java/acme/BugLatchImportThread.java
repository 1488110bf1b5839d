/*
 * Holds the parameters of one import run, a CountDownLatch and the allowed role ids converted to
 * integers at construction, and hands itself to a BugImportWorker that runs on a SwingWorker
 * background thread. start creates and executes the worker and stop cancels it with interruption,
 * so stop depends on start having run first, since the worker field is null until then.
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

public class BugLatchImportThread extends CThread implements ImportTask, IConstantsThread
{
	final File							file;
	final int							sheetIndex;
	final int							rowCount;
	final short							mode;
	final CountDownLatch				latch;
	final Vector						ids;

	public BugLatchImportThread(CThreadState state, final File file, final int sheetIndex, final int rowCount, final short type, final CountDownLatch latch)
	{
		CTraceUtils.trace((short)3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread...");
		this.message		= "constructing thread...";
		this.state			= state;
		this.file			= file;
		this.sheetIndex		= sheetIndex;
		this.rowCount		= rowCount;
		this.mode			= type;
		this.latch			= latch;
		this.ids		= CConversionUtils.vectorStringToVectorInt(AppContext.allowedRoles);
	}

	/**
	 * Replaced by each start call, so stop acts only on the latest worker.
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
		worker = new BugImportWorker(this);
		worker.execute();
	}
}
