/*
 * Timer callback that copies a CThread's progress value and message into a ProgressMonitor,
 * skipping a null message. A cancel in the monitor sets the shared state to 4 and notifies a
 * waiter. Once the state is 4, the monitor is closed, this listener is detached and the timer
 * stopped. The state is then set to 1 and notified again.
 */
package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ProgressMonitor;
import javax.swing.Timer;

/*
 * this class set the progress in the dialog window while monitoring the
 * progress of the thread
 */
public class ProgressUpdater implements ImportTask, IConstants, IConstantsThread, ActionListener {
	private final Timer timer;
	private final CThread thread;
	private final ProgressMonitor monitor;
	private final CThreadState state;

	public ProgressUpdater(Timer aTimer, ProgressMonitor aMonitor, CThread aThread, CThreadState aState) {
		super();

		timer = aTimer;
		monitor = aMonitor;
		thread = aThread;
		state = aState;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		monitor.setProgress(thread.getProgressValue());

		String note = thread.getMessage();

		if (note != null) {
			monitor.setNote(note);
		}

		if (monitor.isCanceled()) {
			synchronized (state) {
				state.setState((short) 4);
				state.notify();
			}
		}

		if (state.getState() == 4) {
			monitor.close();

			while (timer.isRunning()) {
				timer.removeActionListener(this);
				timer.stop();
			}

			synchronized (state) {
				state.setState((short) 1);
				state.notify();
			}
		}
	}
}
