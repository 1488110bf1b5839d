package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.SwingWorker;

/**
 * Runs the filtering on a SwingWorker rather than its own thread, so start() and stop() delegate
 * to the FilterWorker created in start().
 */
public class FilterThread extends CThread implements ImportTask, IConstantsThread {

    private SwingWorker worker;
    final TreeHost filter;
    public CThreadState state;
    final FilterableTreeNode sourceNode;
    final FilterableTreeNode targetNode;
    final String filterName;
    boolean running = false;

    public FilterThread(TreeHost filter, CThreadState state,
            FilterableTreeNode sourceNode, FilterableTreeNode targetNode,
            String filterName) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread filter #  ", "constructing filtering thread...");
        message = "constructing thread...";

        this.state = state;
        this.filter = filter;
        this.sourceNode = sourceNode;
        this.targetNode = targetNode;
        this.filterName = filterName;
    }

    @Override
    public void stop() {
        // Assumes start() ran first; before that worker is null and this call throws.
        worker.cancel(true);
    }

    @Override
    public void start() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread filter #  ", "starting filtering thread...");
        message = "starting filtering...";
        // A new worker on every start, because a SwingWorker can execute only once.
        worker = new FilterWorker(this);
        worker.execute();
    }
}
