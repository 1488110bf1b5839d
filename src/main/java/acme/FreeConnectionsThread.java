/*
 * Drives a SwingWorker behind the CThread start and stop calls. start creates a new
 * FreeConnectionsWorker bound to this object and executes it, and stop asks that worker to cancel
 * without interrupting it. waitUntilFinished blocks by polling the volatile finished flag, which
 * makes a write from another thread visible to the loop.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import javax.swing.SwingWorker;

/**
 * Impl du thread libérant les connexions
 *
 */
public class FreeConnectionsThread extends CThread implements ImportTask, NumericValues, IConstantsThread {

	public static int defaultWaitMs = 5000;

	private SwingWorker worker;

	final int maxConnections;
	long startedAt = 0;
	long lastFreedAt = 0;
	long totalFreed = 0;

	public volatile boolean finished = false;

	public FreeConnectionsThread(int maxConnections) {
		this.maxConnections = maxConnections;
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread alive  #  ", "constructing free connections thread...");
		this.message = "constructing thread...";
	}

	@Override
	public void stop() {
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread alive  #  ", "stopping free connections thread...");
		// start must run first; before it, worker is null and this line throws
		// NullPointerException.
		this.worker.cancel(false);
	}

	@Override
	public void start() {
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread alive  #  ", "starting free connections thread...");
		this.message = "starting freeing connections...";

		// 1. Create the thread
		this.worker = new FreeConnectionsWorker(this);
		this.worker.execute();
	}

	public void waitUntilFinished() {
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread alive  #  ", "waiting thread to gently finish..." + finished);
		// Checks every 500 ms and prints a '#' each time. The calling thread stays blocked until
		// finished becomes true, with no timeout.
		while (finished == false) {
			System.out.print("#");
			CUtils.sleep(500L);
		}
		CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "#thread alive  #  ", "thread finished!");
	}
}
