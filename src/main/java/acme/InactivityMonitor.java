/*
 * Runs a background loop that checks, until the worker is cancelled, how long it has been since
 * AppContext.lastActivityMillis and logs the user off through PanelNavigator once the inactivity
 * timeout has passed. Each pass prints diagnostics to standard error, requests garbage collection
 * and then pauses for the owner's timeout before checking again.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import javax.swing.SwingWorker;

/**
 * The background thread used to detect the inactivity.
 */
class InactivityMonitor extends SwingWorker {

    final AutoLogoutThread owner;

    /**
     * Simple constructor.
     */
    InactivityMonitor(AutoLogoutThread a_owner) {
        super();
        owner = a_owner;
    }

    /**
     * doInBackground implementation.
     */
    @Override
    public Object doInBackground() {
        while (!isCancelled()) {
            long nowTimeMillis = CCalendarUtils.getCurrentTimeMillis();
            System.err.println("- - - -  last activity = " + AppContext.lastActivityMillis);
            System.err.println("- - - -  now           = " + nowTimeMillis);
            // The elapsed time is measured from AppContext.lastActivityMillis, which this loop
            // treats as the last activity time.
            System.err.println("- - - -  delta         = " + (nowTimeMillis - AppContext.lastActivityMillis));

            // Logout needs both a visible root frame and elapsed time above the configured timeout
            // times 1000; with a timeout of 300, an elapsed 300001 triggers it but exactly 300000
            // does not.
            if (AppContext.rootFrame.isVisible() && ((nowTimeMillis - AppContext.lastActivityMillis) > (AppContext.applicationConfigBackup.getLogoutTimeout() * 1000))) {
                // Log out after the inactivity timeout
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread alive  #  ", "+---------------------------------------------------+");
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread alive  #  ", "|             INACTIVITY TIMEOUT ELLAPSED!          | ");
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread alive  #  ", "|                  Please login again               | ");
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread alive  #  ", "+---------------------------------------------------+");
                PanelNavigator.logOff();
            }

            System.gc();

            // Logout can come up to one pause after the limit is passed, and cancellation is only
            // seen after the pause ends.
            CUtils.sleep(owner.timeout);
        }

        return null;
    }

    @Override
    public void done() {
    }
}
