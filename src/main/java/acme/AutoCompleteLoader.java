/*
 * Starts a ProcedureSentenceLoader SwingWorker, handed this object, after tracing that procedure
 * sentences are being fetched in the background, and keeps the worker so stop can cancel it.
 * logSentences traces the keys of a sentence map, one line each.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingWorker;

public class AutoCompleteLoader extends CThread
	implements ImportTask, NumericValues, IConstantsThread
{
	private SwingWorker pTasker;
	
	/**
	 * pTasker is set only by start, so stop has to come after start; cancel(true) lets SwingWorker
	 * interrupt the worker thread if it is running.
	 */
	public void stop()
	{
	    pTasker.cancel(true);
	}

	public void start()
	{
		CTraceUtils.trace((short) 3,
		                  AppSettings.traceLevel,
		                  true,
		                  "[utilities     ]  ",
		                  "Retrieving the test procedure sentences in background (for the auto-completion)...");
		
	    pTasker = new ProcedureSentenceLoader(this);
	    pTasker.execute();
    }

	/**
	 * Only the keys are traced, in the TreeMap's sorted key order, and the values are ignored.
	 * Lines go out at level 4, one step finer than start's level-3 message.
	 */
	final void logSentences(TreeMap sentences)
	{
		for (Iterator it = sentences.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry entry = (Map.Entry) it.next();
			String sentence = (String) entry.getKey();
            
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[utilities     ]  ", "- " + sentence);
		}
	}
}
