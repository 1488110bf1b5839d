/*
 * Runs a KeepAliveWorker2 built from this object, which carries the interval and count given at
 * construction. start creates and executes the worker; stop cancels it with interruption.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.SwingWorker;

public class KeepAliveScheduler extends CThread
							 implements ImportTask, NumericValues, IConstantsThread
{
	/////////////
	// members //
	/////////////

	private SwingWorker worker;
	final int interval;
	final int count;

	/////////////////
	// constructor //
	/////////////////

	public KeepAliveScheduler(int interval,
						   int count)
	{
		this.interval = interval;
		this.count = count;
		CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"#thread alive  #  ","constructing keep alive thread...");
		message = "constructing thread...";
	}

	/////////////
	// methods //
	/////////////

	@Override
	public void stop()
	{
		// worker is created in start, so this works only after start has run.
		worker.cancel(true);
	}

	@Override
	public void start()
	{
		CTraceUtils.trace((short)3,AppSettings.traceLevel,true,"#thread alive  #  ","starting keep alive thread...");
		message = "starting keeping alive the SQL connection...";
		// Each start makes a new worker, because a SwingWorker executes only once.
		worker = new KeepAliveWorker2(this);
		worker.execute();
	}
}
