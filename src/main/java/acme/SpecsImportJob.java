/*
 * Runs an import of one file over a row range as a CThread whose work is done by a SwingWorker.
 * The constructor only records the file, the start and end rows, the shared thread state and a
 * countdown latch. start builds the importer with this job and executes it. stop cancels that
 * worker, so it relies on start having run first.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingWorker;

/**
 * A <code>CThread</code> that runs an importing <code>SwingWorker</code> on the given file.
 */
public class SpecsImportJob extends CThread implements ImportTask, IConstantsThread
{
	/**
	 * The <code>SwingWorker</code> doing the import.
	 */
	private SwingWorker worker;
	public CThreadState state;
	final File file;
	final int startRow;
	final int endRow;
	
	/**
	 * Passed in by the caller and kept here; the job hands itself to the importer, so the importer
	 * can reach the latch along with the file and row range.
	 */
	final CountDownLatch latch;
	
	/** Allocates the importing thread. */
	public SpecsImportJob( CThreadState impThreadState, File file, int startRow, int endRow, CountDownLatch doneLatch )
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread...");
		this.message = "constructing thread...";
		this.state = impThreadState;
		this.file = file;
		this.startRow = startRow;
		this.endRow = endRow;
		this.latch = doneLatch;
	}

	/** 
	 * Stops the current activity.
	 */
	@Override
	public void stop()
	{
		// Passing true lets cancellation interrupt the worker thread if it is running.
		worker.cancel( true );
	}

	/** 
	 * Starts the importing worker.
	 */
	@Override
	public void start()
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "starting importing thread...");
		this.message = "starting importing...";

		// A new worker is created on each start, because a SwingWorker can execute only once.
		worker = new LinksSpecsTestsImporter( this );
		worker.execute();
	}
}
