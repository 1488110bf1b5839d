/*
 * Background polling loop that watches the database connection pool until it is cancelled. When no
 * SQL activity has happened for longer than owner.maxConnections milliseconds, it releases all
 * free connections and pushes the activity timestamp to a sentinel value. Otherwise it logs the
 * open-connection count, the reusable-connection count and the timestamp whenever any of them
 * changes. The last logged values are kept in the owner's startedAt, lastFreedAt and totalFreed
 * fields, and finished is set on the owner when the loop stops.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

class
FreeConnectionsWorker
   extends SwingWorker
{
   final FreeConnectionsThread owner;

   FreeConnectionsWorker(FreeConnectionsThread owner)
   {
      super();
      this.owner = owner;
   }

   @Override
   public Object doInBackground()
   {
      while (!isCancelled())
      {
         // Here owner.maxConnections acts as an idle limit in milliseconds: with last activity at
         // 1000 and a limit of 500, the release happens once the current time passes 1500.
         if (CCalendarUtils.getCurrentTimeMillis() >
             AppContext.connectionFactory.getPool().getLastSqlActivityTimestamp()
                  + owner.maxConnections)
         {
            AppContext.connectionFactory.releaseAllFreeConnections();
            // The sentinel is Long.MAX_VALUE - limit - 1. Adding the limit back gives
            // Long.MAX_VALUE - 1, which does not overflow and is never exceeded, so the release
            // does not repeat until real activity sets a new timestamp.
            AppContext.connectionFactory.getPool().setLastSqlActivityTimestamp(
               Long.MAX_VALUE - owner.maxConnections - 1);
         }
         else
         {
            long currentOpenConnections
                  = AppContext.connectionFactory.getPool().getNbOpenConnections();
            long currentReusableConnections
                  = AppContext.connectionFactory.getPool().getNumberOfReusableConnections();
            long currentTotalFreed
                  = AppContext.connectionFactory.getPool().getLastSqlActivityTimestamp();

            // Logs only when one of the three values differs from those stored on the owner. When
            // the timestamp equals the sentinel, it is left out of the trace line.
            if ((currentOpenConnections != owner.startedAt)
                  || (currentReusableConnections != owner.lastFreedAt)
                  || (currentTotalFreed != owner.totalFreed))
            {
               CTraceUtils.trace((short)4,
                                 AppContext.traceLevel, true, "#thread alive  #  ",
                                 "--> openConnections=" + currentOpenConnections
                                       + " reusableConnections=" + currentReusableConnections
                                       + (currentTotalFreed ==
                                          Long.MAX_VALUE - owner.maxConnections - 1
                                       ? ""
                                       : " timestamp="
                                             + CCalendarUtils.millisTimeToDateString(
                                                               currentTotalFreed)));

               owner.startedAt   = currentOpenConnections;
               owner.lastFreedAt = currentReusableConnections;
               owner.totalFreed  = currentTotalFreed;
            }
         }

         // The loop sleeps between polls and checks for cancellation only at the top, so a cancel
         // takes effect after the current sleep ends.
         CUtils.sleep(FreeConnectionsThread.defaultWaitMs);
      }

      // Reached when the loop sees cancellation.
      owner.finished = true;
      return null;
   }

   @Override
   public void done()
   {
      CTraceUtils.trace((short)4,
                        AppContext.traceLevel, true, "#thread alive  #  ",
                        "free connections thread done!");

      try
      {
         // Not called when cancelled. Otherwise get() rethrows a failure from doInBackground,
         // which is wrapped here in a RuntimeException carrying the original cause.
         if (!isCancelled())
         {
            get();
         }
      }
      catch (InterruptedException ex)
      {
         throw new RuntimeException(ex);
      }
      catch (ExecutionException ex)
      {
         throw new RuntimeException(ex.getCause());
      }
   }
}
