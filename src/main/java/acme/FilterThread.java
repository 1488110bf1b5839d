/*
 * Runs a tree filtering job off the event thread by handing itself to a FilterWorker, a
 * SwingWorker. The constructor only captures the host, the thread state, the source and target
 * roots and the filter text, each stored twice under two sets of names, and nothing runs until
 * start builds and executes the worker. stop cancels that worker with interruption, so start must
 * have been called first, since the worker field is null until then.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.SwingWorker;

public class FilterThread extends CThread implements ImportTask, IConstantsThread
{

	/**
	 * Assigned only in start; each start replaces it with a new worker, so stop reaches just the
	 * latest one.
	 */
	private SwingWorker worker;
	
	final TreeSpecHost parent;
	public CThreadState state;
		
	final FilterableTreeNode sourceRoot;
	final FilterableTreeNode targetRoot;
	final String filterText;
	
	boolean running = false;

	  
	// -------------------------------------------------------------------------------------------------------------
	// constructor
	// -------------------------------------------------------------------------------------------------------------
	
	public FilterThread(TreeSpecHost parent, CThreadState state, FilterableTreeNode sourceRoot, FilterableTreeNode targetRoot, String filterText) {
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread filter #  ", "constructing filtering thread...");
		
		this.message = "constructing thread...";
		
		this.state = state;
		this.parent = parent;
		this.sourceRoot = sourceRoot;
		this.targetRoot = targetRoot;
		this.filterText = filterText;
		// FilterWorker reads the same values under these names.
		this.filter = parent;
		this.sourceNode = sourceRoot;
		this.targetNode = targetRoot;
		this.filterName = filterText;
		
	}
	
	
	// -------------------------------------------------------------------------------------------------------------
	// stop
	// -------------------------------------------------------------------------------------------------------------
	
	@Override
    public void stop()
    {
		// Passing true lets the worker's thread be interrupted if it is already running, rather
		// than only keeping a pending run from starting.
		worker.cancel(true);
    }
	
	
	// -------------------------------------------------------------------------------------------------------------
	// start
	// -------------------------------------------------------------------------------------------------------------
	
	@Override
    public void start()
    {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread filter #  ", "starting filtering thread...");

    	this.message = "starting filtering...";
    	
    	worker = new FilterWorker(this);
    	worker.execute();
    }
		

    final TreeSpecHost filter;

    final FilterableTreeNode sourceNode;

    final FilterableTreeNode targetNode;

    final String filterName;

}
