/*
 * Timer callback that copies a background thread's progress and message into a ProgressMonitor and
 * coordinates shutdown through the shared CThreadState. On each tick a cancel in the monitor sets
 * the state to 4 and wakes waiters. Once the state is 4, whether set here or by the thread, the
 * monitor is closed, the timer is stopped and the host's tree model is refreshed. The state is
 * then set to 1 and waiters are woken again. Every state change happens while holding the state
 * object's lock, which notify requires.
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

/**
 * Listener class for timer events to inspect the progress of a background thread,
 * displayed using a <code>ProgressMonitor</code>.
 */
public class ThreadProgressListener implements ImportTask,IConstants,IConstantsThread, ActionListener {
    private final TreeSpecHost panel;
    private final Timer timer;
    private final CThread thread;
    private final ProgressMonitor monitor;
    private final CThreadState state;

    public ThreadProgressListener (TreeSpecHost panel,Timer timer,
                                   ProgressMonitor monitor,
                                   CThread thread,
                                   CThreadState state) {

        this.panel=panel;
        this.timer=timer;
        this.monitor=monitor;
        this.thread=thread;
        this.state=state;
    }

    @Override
    public void actionPerformed(ActionEvent ex) {
        monitor.setProgress (thread.getProgressValue ());
        String note=thread.getMessage ();
        // A null message keeps the note that was shown before.
        if (note!=null) {
            monitor.setNote (note);
        }
        // Inspect the state of my thread.
        if (monitor.isCanceled ()) {
            // notify must be called while holding the state's monitor, or it throws
            // IllegalMonitorStateException.
            synchronized (state) {
                // signal cancellation to the thread
                state.setState ((short) 4);
                state.notify();
            }
        }
        // Checked right after the cancel block, so a cancel is acted on during the same tick.
        if (state.getState () == 4) {
            // Close dialog.
            monitor.close();
            // Stop timer.
            while (timer.isRunning ()) {
                // The listener is detached before stopping, so no further tick reaches this
                // method; the loop repeats until the timer reports it is not running.
                timer.removeActionListener (this);
                timer.stop();
            }
            panel.getTreeFactory ().refreshModel ();

            synchronized (state) {
                state.setState ((short) 1);
                state.notify();
            }
        }
    }

}
