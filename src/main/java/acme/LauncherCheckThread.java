package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.SwingWorker;

/**
 * Thread that checks the launchers in the background
 */
public class LauncherCheckThread extends CThread implements ImportTask, 
		NumericValues, IConstantsThread {

	/** the swing worker that runs in background */
	private SwingWorker worker;

	/**
	 * Constructs a new instance
	 */
	public LauncherCheckThread() {
		
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
				"#thread refresh#  ", "constructing checking launchers thread...");
	}

	/**
	 * Stop launcher check task
	 *
	 */
	@Override
	public void stop() {
		// Calling stop before start throws a NullPointerException since worker is created only in
		// start.
		worker.cancel(true);
	}

	/**
	 * Start launcher check task
	 *
	 */
	@Override
	public void start() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
				"#thread refresh#  ", "starting checking launchers thread...");
		
		// A fresh worker is made on every start because a SwingWorker can execute only once.
		worker = new LauncherCheckWorker(this);
		worker.execute();
	}
}
