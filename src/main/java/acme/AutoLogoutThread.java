package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.SwingWorker;

/**
 * thread that tracks activity and automatically logs out after a period of inactivity
 */

public class AutoLogoutThread extends CThread implements ImportTask, NumericValues, IConstantsThread {
    // used to initiate the automatic logout
    private SwingWorker worker;

    // logout timeout
    final int timeout;

    public AutoLogoutThread(int timeout) {
        this.timeout = timeout;
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread alive  #  ", "constructing automatic logout thread...");
        // The status text shown for this thread until start replaces it.
        message = "constructing thread...";
    }

    /**
     * instructs thread to stop permanently (completed or cancelled)
     */

    @Override
    public void stop() {
        // Cancelling with true also interrupts the worker while it is waiting.
        worker.cancel(true);
    }

    // starts worker thread
    @Override
    public void start() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread alive  #  ", "starting automatic logout thread...");
        message = "starting tracking activity for automatic logout after " + AppContext.applicationConfigBackup.getLogoutTimeout() + " seconds of inactivity...";
        // create swing worker and execute it
        worker = new InactivityMonitor(this);
        worker.execute();
    }
}
