/*
 * Runs a background loop that waits eight seconds, then, until cancelled and while bug tracking is
 * enabled, fetches the bug-tracking engine with the owner's interval, calls getTitle on it and
 * writes a trace line, sleeping the owner's timeout between rounds.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import javax.swing.SwingWorker;

class BugTrackingKeepAliveWorker extends SwingWorker {


    final KeepAliveThread owner;

    BugTrackingKeepAliveWorker(KeepAliveThread owner) {
      this.owner = owner;
    }

    @Override
    public Object doInBackground() {
      // initial delay before the first keep-alive
      CUtils.sleep(8000L);
      while (!isCancelled()) {
        if (AppSettings.bugTrackingEnabled) {
          if (ServiceLocator.getBugTrackingEngine(owner.intervalMs) != null) {
            ServiceLocator.getBugTrackingEngine(owner.intervalMs).getTitle();
          }
          CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread alive  #  ", CCalendarUtils.getCurrentTime() + ": keep alive bug tracking successful ()");
        }
        // The sleep runs whether or not tracking is enabled, so the setting is rechecked every
        // timeoutMs and cancellation is noticed at most one timeout late.
        CUtils.sleep(owner.timeoutMs);
      }
      return null;
    }

  @Override
  public void done() {
  }
}
