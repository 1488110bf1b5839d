/*
 * Runs a schema update in the background. The constructor stores the state, schema names and mode
 * as public fields, start creates a SqlScriptWorker over this object and executes it, and stop
 * cancels that worker with interruption. stop must follow start, since the worker is created only
 * there.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.SwingWorker;

public class SchemaUpdateThread extends CThread implements ImportTask, IConstantsThread
{
	private SwingWorker worker;

	public CThreadState state;

	public String[] schemaNames;

	public int mode;

	public SchemaUpdateThread(CThreadState state, String[] schemaNames, int mode)
	{
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread filter #  ", "constructing schema updating thread...");
		message = "constructing thread...";
		this.state = state;
		this.schemaNames = schemaNames;
		this.mode = mode;
	}

	@Override
	public void stop()
	{
		worker.cancel(true);
	}

	@Override
	public void start()
	{
		CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread filter #  ", "starting schema updating thread...");
		message = "starting updating...";
		worker = new SqlScriptWorker(this);
		worker.execute();
	}
}
