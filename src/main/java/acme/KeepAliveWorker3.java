package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import javax.swing.SwingWorker;

class KeepAliveWorker3 extends SwingWorker
{
	final KeepAliveThread3 owner;
		KeepAliveWorker3(final KeepAliveThread3 owner) 
		{
			super();
			this.owner = owner;
		}

	public Object doInBackground ()
	{			
			// The first keep-alive query runs only after this initial sleep has passed.
			CUtils.sleep(3600L); //Initial sleep before starting the keep alive process

			while(!isCancelled()) 
			{
				// When the reader is null, the loop skips the query and just sleeps until
				// the next pass.
				if(ServiceLocator.getReader() != null)
				{
					int resultValue = ServiceLocator.getReader().getSchemaVersion();
									
					if( resultValue > 0)
					{
						CTraceUtils.trace((short) 3,AppContext.traceLevel, true, "#thread alive  #  ", "keep alive application successful ("+resultValue+")");
						
						// the database schema is newer than this client
						if(resultValue > 96)
						{
							CTraceUtils.trace((short) 1,AppContext.traceLevel, true, "#thread alive  #  ", "+---------------------------------------------------+");
							CTraceUtils.trace((short) 1,AppContext.traceLevel, true, "#thread alive  #  ", "|          DATABASE SCHEMA HAS BEEN UPDATED!        | ");
							CTraceUtils.trace((short) 1,AppContext.traceLevel, true, "#thread alive  #  ", "|  Please restart your client to update it as well  | ");
							CTraceUtils.trace((short) 1,AppContext.traceLevel, true, "#thread alive  #  ", "+---------------------------------------------------+");							
								
							ErrorHandler2.forceRestart();
						}
						//try to save memory by collecting the garbage...
						System.gc();
					}				
				}
										
				// owner.index sets the pause between keep-alive passes; cancellation is seen only
				// after this sleep ends.
				CUtils.sleep(owner.index);
				
			}
			return null;
	}

	public void done() 
	{
	}
}
