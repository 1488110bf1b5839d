/*
 * Thread wrapper whose start hands the work to a new background worker and whose stop cancels that
 * worker; it records a status message at construction and again at start.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.SwingWorker;

public class KeepAliveThread3 extends CThread implements ImportTask, DefectDataSource, IConstantsThread	
{		
	private SwingWorker worker;
	final int index;
	
	public KeepAliveThread3 ( int index ) 
	{ 
		this.index = index;
		
		CTraceUtils.trace ( ( short ) 3, AppSettings.traceLevel, true, "#thread alive  #  ",
			"constructing keep alive thread..." );	
		
		this.message = "constructing thread...";
	}	
	
	@Override
	public void stop() { worker.cancel(true); }		
	
	@Override
	public void start() 
	{ 
		CTraceUtils.trace ( ( short ) 3, AppSettings.traceLevel, true, "#thread alive  #  ",
			"starting keep alive thread..." );	
		
		this.message = "starting keeping alive the SQL connection...";
		
		// A fresh worker is made on each start, so stop cancels only the most recently started
		// one.
		worker = new KeepAliveWorker3 ( this );
        worker.execute ();       
	}	
}
