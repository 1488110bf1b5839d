/*
 * Runs a background loop until the worker is cancelled. It first calls CUtils.sleep with 12000,
 * then on each pass touches the requirement engine when requirements are enabled and sleeps for
 * owner.count.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import javax.swing.SwingWorker;

class KeepAliveWorker2 extends SwingWorker {

	final KeepAliveScheduler owner;

	KeepAliveWorker2(KeepAliveScheduler scheduler) {
		super();
		owner = scheduler;
	}

	@Override
	public Object doInBackground() {
		CUtils.sleep(12000L);

		// Cancellation is checked only at the top of each pass.
		while (!this.isCancelled()) {
			if (AppContext.requirementsEnabled) {
				if (ServiceLocator.getRequirementEngine(owner.interval) != null) {
					// The returned name is discarded; the call itself is what exercises the
					// engine.
					ServiceLocator.getRequirementEngine(owner.interval).getSourceName();
				}

				CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread alive  #  ", CCalendarUtils.getCurrentTime() + ": keep alive requirement successful (" + "" + ")");
			}

			CUtils.sleep(owner.count);
		}

		return null;
	}

	@Override
	public void done() {
	}
}
