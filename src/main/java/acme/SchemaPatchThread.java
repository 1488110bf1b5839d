/*
 * Runs a schema patch as a CThread whose work is handed to a PatchWorker SwingWorker. The
 * constructor only records the shared thread state and the patch mode. start creates and executes
 * a new worker, and stop cancels it with interruption.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.SwingWorker;

public class SchemaPatchThread extends	CThread
							    	implements ImportTask,
							    			   IConstantsThread
							    	{
	private SwingWorker worker;
	public CThreadState state;
	public int mode;

	/**
	 * Contructor.
	 * 
	 * @param state
	 * @param patchMode
	 */
	public SchemaPatchThread(CThreadState state, int patchMode){
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread filter #  ", "constructing schema patching thread...");
		
		message = "constructing thread...";

		this.state = state;
		this.mode = patchMode;
	}


	/* (non-Javadoc)
	 * @see com.zenrano.xcommon.thread.CThread#stop()
	 */
	public void stop() {
		// start must run first, because worker is only set there; calling stop before start throws
		// a NullPointerException.
		worker.cancel(true);
	}
	
	/* (non-Javadoc)
	 * @see com.zenrano.xcommon.thread.CThread#start()
	 */
	public void start(){

		CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "#thread filter #  ", "starting schema patching thread...");
		message = "starting patching...";//asynch info

		// A new worker is made on each start, since a SwingWorker can execute only once.
		worker = new PatchWorker(this, this);
		worker.execute();
	}
}
