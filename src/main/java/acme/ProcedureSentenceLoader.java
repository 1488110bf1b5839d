/*
 * Loads the test procedure sentences on a SwingWorker background thread through the tree manager.
 * When loading ends, it traces completion and asks the owning loader to log the sorted users,
 * roles and projects, with a divider trace after each list.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.SwingWorker;

/**
 * This class retrieves the procedure sentences
 */
class ProcedureSentenceLoader
extends
	SwingWorker
{
	/*
	 * Attributes
	 */

	/** the owner object */
	private final AutoCompleteLoader owner;

	/*
	 * Constructors
	 */

	/**
	 * Constructor
	 * @param _owner owner object
	 */
	ProcedureSentenceLoader ( AutoCompleteLoader _owner )
	{
		super();

		this.owner = _owner;
	}

	/*
	 * Redefines
	 */

	/**
	 * Load the test procedure sentences
	 */
	@Override
	public Object doInBackground()
	{
		// The load runs off the event dispatch thread, and the null return carries no result
		// because done() never calls get().
		ServiceLocator.getTreeManager().loadTestCaseSteps();
		return null;
	}

	/**
	 * Publish the sentences in the log
	 */
	@Override
	public void done()
	{
		CTraceUtils.trace ( (short)3, AppSettings.traceLevel, true, "[utilities     ]  ", "Finished retrieving the test procedure sentences!");
		CTraceUtils.trace ( (short)4, AppSettings.traceLevel, true, "[utilities     ]  ", "\n\n------------------------------------------------------------------\n\n");

		// done() runs on the event dispatch thread once the background load has finished, so the
		// lists are logged only after loading.
		owner.logSentences(AppSettings.sortedUsers);
		CTraceUtils.trace ( (short)4, AppSettings.traceLevel, true, "[utilities     ]  ", "\n\n------------------------------------------------------------------\n\n");

		owner.logSentences(AppSettings.sortedRoles);
		CTraceUtils.trace ( (short)4, AppSettings.traceLevel, true, "[utilities     ]  ", "\n\n------------------------------------------------------------------\n\n");

		owner.logSentences(AppSettings.sortedProjects);
		CTraceUtils.trace ( (short)4, AppSettings.traceLevel, true, "[utilities     ]  ", "\n\n------------------------------------------------------------------\n\n");
	}
}
