/*
 * Keeps the SQL connection alive through a background SwingWorker. Start creates a new
 * BugTrackingKeepAliveWorker bound to this thread and runs it, and stop cancels it with
 * interruption. Stop needs a prior start, because the worker is only set there. The interval and
 * timeout are kept as package-visible fields.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.SwingWorker;

/* thread keeping the SQL connection alive */
public class KeepAliveThread extends CThread implements ImportTask, NumericValues, IConstantsThread {
	private SwingWorker worker;

	final int intervalMs;
	final int timeoutMs;

	public KeepAliveThread(int aIntervalMs, int aTimeoutMs) {
		super();

		intervalMs = aIntervalMs;
		timeoutMs = aTimeoutMs;

		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread alive  #  ",
				"constructing keep alive thread...");

		message = "constructing thread...";
	}

	@Override
	public void stop() {
		worker.cancel(true);
	}

	@Override
	public void start() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread alive  #  ",
				"starting keep alive thread...");

		message = "starting keeping alive the SQL connection...";

		worker = new BugTrackingKeepAliveWorker(this);
		worker.execute();
	}
}
