package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import javax.swing.SwingWorker;

/**
 * Class managing the keep alive heartbeat.
 */
class KeepAliveWorker extends SwingWorker {

	final KeepAliveThread2 owner;
  
	KeepAliveWorker(KeepAliveThread2 owner) {
		super();
		this.owner = owner;
	} // KeepAliveWorker()


	
	/**
	 * Main intelligence.
	 */
	@Override
	public Object doInBackground() {
		/* ------------------------------------ */
		/* D.) launch schedule                  */
		/* ------------------------------------ */
		/* short wait before 1st send */
		CUtils.sleep(1L);

		// 60 * 1000 = 60000 ms, so one heartbeat is sent per minute.
		final long sleep = 60*1000L;
		// Cancellation is checked only between beats. A cancelled worker may therefore stay asleep
		// for up to a minute before it exits.
		while (!isCancelled()) {
			/* - 1st step: send keep alive message */
			long now = CCalendarUtils.getCurrentTimeMillis();

			// The current time is sent as the keepalive value, formatted as a decimal string of
			// milliseconds.
			short status = XStudioRestApi.updateAgentLastKeepalive(
				AppSettings.currentProjectName,
				now + ""
			);
			// Only status 1 is logged as a success. Any other value is logged at the error level,
			// and the loop keeps running either way.
			if (status == 1) {
				CTraceUtils.trace(
					(short)3,
					AppSettings.traceLevel,
					true,
					"#thread alive  #  ",
					"keep alive agent successful " +"(" + status + ")"
				);
			} else {
				CTraceUtils.trace(
					(short)1,
					AppSettings.traceLevel,
					true,
					"#thread alive  #  ",
					"keep alive agent failed!"
				);
			}

			/* - 2nd step: wait for next shot */
			CUtils.sleep(sleep);
		}

		/* ------------------------------------ */
		/* I.) exit at end                      */
		/* ------------------------------------ */
		return null;
	} // doInBackground()



	/**
	 * Perform processing in event dispatching thread when done in background.
	 */
	@Override
	public void done() {
	} // done()



} // KeepAliveWorker
