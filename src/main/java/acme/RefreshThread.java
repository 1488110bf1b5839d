/*
 * Carries the refresh group and rate for a TreeRefreshWorker, which start creates and executes.
 * stop and isWorkerDone act on that worker, so start must run first.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.SwingWorker;

public class RefreshThread extends CThread
  implements               ImportTask, NumericValues, IConstantsThread
{
  int interval =  30 * 60; // refresh interval
  private SwingWorker worker;

  final int   refreshGroup;
  final Short refreshRate;

  public RefreshThread( int group, Short rate )
  {
    refreshGroup = group;
    refreshRate =  rate;
    CTraceUtils.trace( (short) 3, AppContext.traceLevel, true, "#thread refresh#  ", "constructing refresh thread..." );
  }

  public void stop()
  {
    worker.cancel( true );
  }

  public void start()
  {
    worker =  new TreeRefreshWorker( this );
    worker.execute();
  }

  public Short getRefreshRate()
  {
    return refreshRate;
  }
  
  public boolean isWorkerDone()
  {
    return worker.isDone();
  }

}
