/*
 * Runs one background refresh of a tree model, chosen by the code in task.refreshRate.
 * doInBackground() polls until the grace period task.refreshGroup has passed since the last
 * recorded activity and the shared viewSettings.refreshing flag is clear. Tree codes 7, 5 and 4
 * take priority in that order: a worker for another code keeps waiting while one of them is
 * pending. The refresh holds the shared flag while it loads one tree, marks that tree's load state
 * 2 unless cancelled, and ends the loop. Otherwise it retries every task.interval, doubling the
 * interval at 30 and 100 tries and stopping at 200. done() clears the flag again and asks
 * viewSettings to drop finished threads and log the pool.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import javax.swing.SwingWorker;

// Java Swing Worker Thread = thread issued from AWT event dispatching thread
// ===========================================================================
// refreshes the model of one tree in background
// when it terminates, the refreshing flag is set to false and the view settings are notified

class TreeRefreshWorker extends SwingWorker
{
    /**
     * Provides refreshRate as the tree code for the switch, refreshGroup as the grace period, and
     * interval as the retry delay, which the back-off below rewrites in place on this object.
     */
    final RefreshThread task;

    TreeRefreshWorker(RefreshThread t)
    {
        task = t;
    }

    @Override
    public Object doInBackground()
    {
        // Counts retries for the back-off; it is reset to 0 whenever the grace period has not yet
        // passed, so only retries made after user activity has stopped move toward the 200 limit.
        int iter = 1;
        // The worker waits half a second before the first check.
        CUtils.sleep(500);  // delay 0.5 second

        // The loop ends on cancellation, after one refresh attempt (the break following the
        // switch), or after 200 retries.
        while (!isCancelled())
        {
            long curConnectionTime = CCalendarUtils.getCurrentTimeMillis();

            // The refresh runs only once the grace period task.refreshGroup has passed since the
            // last lastActivityMillis and no other refresh holds the shared refreshing flag;
            // otherwise the retry and back-off path below runs.
            if ( (curConnectionTime > AppContext.lastActivityMillis + task.refreshGroup) && !AppContext.viewSettings.refreshing.get())
            {
                // wait while a tree type with higher priority is pending
                if (    (task.refreshRate.shortValue() != 7) &&
                        AppContext.viewSettings.isPending((short) 7))
                {
                    // The continue skips the retry counting below, so waiting on a higher-priority
                    // tree never advances iter. A code 7 worker never waits here; a code 4 worker
                    // waits while 7 or 5 is pending.
                    CUtils.sleep(task.interval);
                    continue;
                }
                else
                if (    (task.refreshRate.shortValue() != 7) &&
                        (task.refreshRate.shortValue() != 5) &&
                        AppContext.viewSettings.isPending((short) 5))
                {
                    CUtils.sleep(task.interval);
                    continue;
                }
                else
                if (    (task.refreshRate.shortValue() != 7) &&
                        (task.refreshRate.shortValue() != 5) &&
                        (task.refreshRate.shortValue() != 4) &&
                        AppContext.viewSettings.isPending((short) 4))
                {
                    CUtils.sleep(task.interval);
                    continue;
                }
                else
                {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel,
                        true, "#thread refresh#  ",
                        ">>> refreshing model for " + ErrorHandler2.getObjectTypeName(task.refreshRate.shortValue()) + " in background...");

                    // Raising the shared flag before loading makes every other worker's check
                    // above fail until this load ends.
                    AppContext.viewSettings.refreshing.set(true);

                    switch (task.refreshRate.shortValue())
                    {
                        case 1:
                            AppSettings.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
                            ServiceLocator.getTreeManager().loadUserTree(true);
                            // The load state is marked 2 only if the worker was not cancelled
                            // during the load; the same pattern holds in each case below.
                            if (!isCancelled())
                            {
                                AppContext.loadStateEV = 2;
                            }
                        break;

                        case 2:
                            AppSettings.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
                            ServiceLocator.getTreeManager().loadSutTree(true, true);
                            if (!isCancelled())
                            {
                                AppContext.loadStateEW = 2;
                            }
                        break;

                        // Codes 3 and 11 load nothing, yet still set and clear the flag and end
                        // the loop, so their worker finishes at once.
                        case 3:
                        case 11:
                            break;

                        case 4:
                            AppSettings.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
                            ServiceLocator.getTreeManager().loadRequirementTree(true);
                            if (!isCancelled())
                            {
                                AppContext.loadStateFB = 2;
                            }
                        break;

                        case 5:
                            AppSettings.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
                            ServiceLocator.getTreeManager().loadSpecTree(true);
                            if (!isCancelled())
                            {
                                AppContext.loadStateFA = 2;
                            }
                        break;

                        case 6:
                            AppSettings.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
                            ServiceLocator.getTreeManager().loadProjectTree(AppContext.hideEmpty, AppContext.showDetails, true);
                            if (!isCancelled())
                            {
                                AppContext.loadStateProject = 2;
                            }
                        break;

                        case 7:
                            AppSettings.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
                            ServiceLocator.getTreeManager().loadTestTree(true);
                            if (!isCancelled())
                            {
                                AppContext.loadStateFC = 2;
                            }
                        break;

                        case 8:
                            AppSettings.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
                            ServiceLocator.getTreeManager().loadCampaignTree(true);
                            if (!isCancelled())
                            {
                                AppContext.loadStateFD = 2;
                            }
                        break;

                        case 9:
                            AppSettings.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
                            ServiceLocator.getTreeManager().loadDefectTree(AppContext.forceReload, true);
                            if (!isCancelled())
                            {
                                AppContext.loadStateFE = 2;
                            }
                        break;

                        case 10:
                            AppSettings.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
                            ServiceLocator.getTreeManager().loadDocumentTree(true);
                            if (!isCancelled())
                            {
                                AppContext.loadStateEY = 2;
                            }
                        break;

                        case 12:
                            AppSettings.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
                            ServiceLocator.getTreeManager().loadAssetTree(true);
                            if (!isCancelled())
                            {
                                AppContext.loadStateFH = 2;
                            }
                        break;

                        // An unknown code is only traced; the flag is still cleared and the loop
                        // still ends.
                        default:
                            CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                                true, "#thread refresh#  ", "Unknown tree type!");
                        break;
                    }

                    // Clearing the flag lets waiting workers proceed, and the break ends the loop,
                    // so a worker refreshes its tree at most once.
                    AppContext.viewSettings.refreshing.set(false);
                    break;
                }
            }

            // When the time is exactly at the end of the grace period, neither the refresh
            // condition nor this reset holds, and iter keeps counting.
            if (curConnectionTime < AppContext.lastActivityMillis + task.refreshGroup)
            {
                iter = 0;
            }

            CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                true, "#thread refresh#  ", "next retry: in " + task.interval + " milliseconds (try=" + iter + ")");

            // Example with an interval of 1000 ms: iter reaches 30 after 29 retries and the delay
            // becomes 2000 ms, at 100 it becomes 4000 ms, and at 200 the loop stops without
            // refreshing.
            CUtils.sleep(task.interval);
            iter++;

            // back off: double the retry interval at 30 and 100 tries, give up at 200
            if (iter == 30)
            {
                task.interval = 2*task.interval;
            }
            else
            if (iter == 100)
            {
                task.interval = 2*task.interval;
            }
            else
            if (iter == 200)
            {
                break;
            }
        }

        // No result is produced; callers learn the outcome only from the load state fields and the
        // refreshing flag.
        return null;
    }

    // Refresh has terminated but may have failed!!!
    @Override
    public void done()
    {
        // SwingWorker calls this on the event dispatch thread after doInBackground() returns,
        // throws, or is cancelled.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel,
                true, "#thread refresh#  ", "refreshing thread for "
                      + ErrorHandler2.getObjectTypeName(task.refreshRate.shortValue()) + " tree terminated");

        // Clearing the flag again covers a worker stopped between setting and clearing it, which
        // would otherwise block every other refresh.
        AppContext.viewSettings.refreshing.set(false);
        AppContext.viewSettings.removeFinishedThreads();
        AppContext.viewSettings.logPoolStatus();
    }
}
