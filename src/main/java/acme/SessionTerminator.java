/*
 * Runs on each tick of a Swing timer while an agent session's instances execute. It brings the
 * elapsed time of every unfinished instance up to now, then checks whether all active instances
 * are done. If they are, it stops the timer and marks the owner session terminated, waking any
 * thread waiting on its state.
 */
package acme;

import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentCallbacks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Swing timer listener of an agent session (sequential run): polls until every local instance
 * thread reaches state 4 and has finished, then stops the timer and moves the agent session's
 * thread state to 4.
 */
public class SessionTerminator implements IConstantsThread, AgentCallbacks, ActionListener {

	private final Timer timer;
	private final SessionTerminationTimer session;
	private boolean terminated = false;

	public SessionTerminator(final SessionTerminationTimer session, final Timer timer) {
		this.session = session;
		this.timer = timer;
	}

	@Override
	public void actionPerformed(final ActionEvent ev) {
		// Ticks already queued when the timer stops can still arrive; this flag makes them do
		// nothing.
		if (terminated) {
			return;
		}
		// instances and their counters are index-aligned
		final Vector instances = this.session.getOwner().getRecipients();
		final Vector records = this.session.getOwner().getSpecifications();
		final Calendar limit = CCalendarUtils.getTimezonedInstance();

		// Loops over the records but reads instances at the same index, so instances must be at
		// least as long as records.
		for (int index = 0; index < records.size(); index++) {
			synchronized (((CategorySession) instances.get(index)).getThreadState()) {
				// a running instance gets its elapsed time brought up to now
				if (((CategorySession) instances.get(index)).getThreadState().getState() != THREAD_STATE_TERMINATED) {
					((SessionData2) records.get(index)).setTotalTime(limit.getTimeInMillis());
				}
			}
		}

		for (int index = 0; index < instances.size(); index++) {
			CategorySession instance = (CategorySession) instances.get(index);
			// Inactive agents are ignored. With three instances of which one is inactive, the
			// session ends once the other two are terminated and their agent threads are finished.
			if (!instance.isAgentActive()) {
				continue;
			}
			synchronized (instance.getThreadState()) {
				if (instance.getThreadState().getState() != THREAD_STATE_TERMINATED) {
					return;
				}
			}
			if (instance.getAgentThread() != null && !instance.getAgentThread().isFinished()) {
				CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "all local threads set as terminated but finalization not completed yet...");
				return;
			}
		}

		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#cat ses thread#  ", "<ALL LOCAL INSTANCES TERMINATED !>");
		while (this.timer.isRunning()) {
			this.timer.removeActionListener(this);
			this.timer.stop();
		}
		synchronized (this.session.getOwner().getThreadState()) {
			final CThreadState state = this.session.getOwner().getThreadState();
			if (state.getState() == THREAD_STATE_RUNNING || state.getState() == THREAD_STATE_PAUSED) {
				state.setState(THREAD_STATE_TERMINATED);
				// notify needs the monitor held, which the synchronized block provides; a session
				// in any state other than running or paused is left as it is.
				state.notify();
			}
		}
		terminated = true;
	}
}
