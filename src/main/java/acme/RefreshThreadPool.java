package acme;

import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A pool of threads to perform concurrent (latency mask) refresh operations
 */
public class RefreshThreadPool implements ImportTask
{
  /**
   * These are the threads currently tracked. Finished ones are pruned on each add and each cancel.
   */
  private final Vector threads;
  
  public final AtomicBoolean refreshing = new AtomicBoolean( false );

  /**
   * Constructor for the class.
   */
  public RefreshThreadPool()
  {
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "#thread refresh#  ", "creating pool for background refresh threads..." );

    threads = new Vector();         
  }
  
  
  /**
   * Create a new thread to run in the pool, unless there is another thread running with that label
   * in the pool. In the latter case, the given label will be ignored.
   *
   * @param v   <code>Vector</code> of <code>Short</code> labels, each corresponding to an object to refresh
   */
  public void addThreads( Vector v )
  {
    // Pruning first keeps finished threads from counting toward the cap.
    removeFinishedThreads();

    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "#thread refresh#  ", "- adding in the thread pool " + v + "..." );
    // The cap is checked once per call, so a single batch can still push the pool past 12.
    if ( threads.size() >= 12 )
    {
      CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "#thread refresh#  ", "- couldn't add more threads" );
      return;
    }

    //remove any models whose code is already present in one of the threads currently in the pool
    Vector badModels = new Vector();
    // A code is dropped if any pooled thread already carries it, so each code has at most one
    // thread per call. The caller's vector is modified in place.
    for ( Iterator iterator = v.iterator(); iterator.hasNext();)
    {      
      short candidateCode = (( Short )iterator.next()).shortValue();
      for ( Iterator it2 = threads.iterator(); it2.hasNext(); )
      {
        RefreshThread t = ( RefreshThread )it2.next();
        if ( candidateCode == t.getRefreshRate().shortValue())
        {
          badModels.add( Short.valueOf( candidateCode ));
        }
      } 
    }    
    if ( badModels.size() > 0 )
    {
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "#thread refresh#  ", "- removing models " + badModels + " from the thread being added (already treated in another thread)..." );
    }
    v.removeAll( badModels );

    //add the filtered vector in the thread pool
    for ( Iterator iterator = v.iterator(); iterator.hasNext();)
    {
      short code = (( Short )iterator.next()).shortValue();
      
      //skip this code unless the specification lifecycle is enabled
      if ( code == 5 )
      {
        if ( AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled() != true )
        {
          continue;
        }
      }

      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "#thread refresh#  ", "- inserting a new thread for " + ErrorHandler2.getObjectTypeName( code ) + "..." );
      Short scope = Short.valueOf( code );
      // The thread's scope is the code, and getRefreshRate returns that code when other methods
      // match against it.
      RefreshThread t = new RefreshThread( 3000, scope );
      threads.add( t );
      t.start();
      // The 30 ms pause staggers the thread starts.
      CUtils.sleep( 30L );      
    }

    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "#thread refresh#  ", "Pool status before cleanup:" );
    logPoolStatus();
    // The second cleanup removes threads that already finished during this call.
    removeFinishedThreads();
    CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "#thread refresh#  ", "Pool status after cleanup:" );
    logPoolStatus();
  }

  /**
   * Look for the threads in the pool that match the given code and stop them.
   *
   * @param code   the code of the threads to stop
   */
  public void cancelThreads( short code )
  {    
    //cleanup other threads in the pool with same code first
    Vector tToBeRemoved = new Vector();
    // Matches are collected first and stopped afterwards, so the vector is not altered while it is
    // being iterated.
    for ( Iterator it2 = threads.iterator(); it2.hasNext(); )
    {
      RefreshThread t = ( RefreshThread )it2.next();
      if ( code == t.getRefreshRate().shortValue())
      {
        CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "#thread refresh#  ", "- cancel thread for " + ErrorHandler2.getObjectTypeName( code ) + "..." );
        tToBeRemoved.add( t );
      }
    } 
    for ( Iterator it3 = tToBeRemoved.iterator(); it3.hasNext(); )
    {
      RefreshThread t = ( RefreshThread )it3.next();
      t.stop();
    }
    // A stopped thread leaves the pool only once isWorkerDone reports true.
    removeFinishedThreads();
  }

  /**
   * Name the refresh worker uses: true while a thread for that object type code is in the pool.
   */
  public boolean isPending( short code )
  {
    return hasPrioritaryThread( code );
  }

  public void removeFinishedThreads()
  {
    Vector bye = new Vector();
    for ( Iterator it2 = threads.iterator(); it2.hasNext(); )
    {
      RefreshThread t = ( RefreshThread )it2.next();
      
      //remove any threads whose current task has been done
      if ( t.isWorkerDone())
      {
        bye.add( t );
      }
    } 
    // Removal is a separate pass so the iterator above never sees a modified vector.
    for ( Iterator it3 = bye.iterator(); it3.hasNext(); )
    {
      RefreshThread t = ( RefreshThread )it3.next();
      threads.remove( t );
    }     
  }
  
  
  /**
   * Look for a thread in the pool that matches the given code.
   * 
   * @param code   the code of the thread to look for
   * @return false if there are no threads to do with that given code
   */
  public boolean hasPrioritaryThread( short code )
  {
    // Returns true on the first thread carrying the code.
    for ( Iterator it2 = threads.iterator(); it2.hasNext(); )
    {
      RefreshThread t = ( RefreshThread )it2.next();
      if( code == t.getRefreshRate().shortValue())
      {
        CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "#thread refresh#  ", "- prioritary thread for " + ErrorHandler2.getObjectTypeName( code ) + " exists..." );
        return true;
      }
    }
    return false;
  }

  public void logPoolStatus()
  {
    if ( threads.size() > 0 )
    {
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "#thread refresh#  ", "-----------------------------------------------------------------" );
      for ( Iterator it2 = threads.iterator(); it2.hasNext(); )
      {
        RefreshThread t = ( RefreshThread )it2.next();
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "#thread refresh#  ", "[Refresh thread: " + CTextUtils.right( t.toString(), 5 ) + "] " + ErrorHandler2.getObjectTypeName( t.getRefreshRate().shortValue()));
      }
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "#thread refresh#  ", "-----------------------------------------------------------------" );
    }
  }
}
