package acme;

import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;

import javax.swing.SwingWorker;

/**
 * Background import of defects from an Excel sheet for the desktop client. The rows are read and
 * stored by DefectImportJob, the importer the REST import uses too, on behalf of the logged-in
 * user and with the user's groups as access rights of the folders it creates.
 */
class BugImportWorker extends SwingWorker {
    final BugLatchImportThread owner;
    private DefectImportJob job;

    BugImportWorker(BugLatchImportThread owner) {
        super();
        this.owner = owner;
    }

    @Override
    public Object doInBackground() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "-------------------------");
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "importing defects...");
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "-------------------------");
        short state;
        // The state is read under the owner.state monitor, the same one the terminated state and
        // notify use below.
        synchronized (owner.state) {
            state = owner.state.getState();
        }
        // The import runs only in the running state; a job stopped or cancelled before it starts
        // imports nothing.
        if (state == IConstantsThread.THREAD_STATE_RUNNING) {
            owner.message = "importing defects...";
            // The job exists only when the import runs; done() reads a null job as nothing
            // imported.
            job = new DefectImportJob(owner.file, owner.sheetIndex, owner.rowCount, owner.mode,
                    AppSettings.currentUserId, owner.ids, AppSettings.localization, "");
            job.runImport();
            owner.progressValue = job.rowsProcessed;
        } else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "cancel importing defects...");
        }
        // The terminated state marks the job as finished. notify wakes a thread waiting on owner.state.
        synchronized (owner.state) {
            // Terminated is set whether or not the import ran. notify must be called while holding
            // owner.state, or Java throws IllegalMonitorStateException.
            owner.state.setState(IConstantsThread.THREAD_STATE_TERMINATED);
            owner.state.notify();
        }

        //release latch (if taken)
        if ((owner.latch != null) && (owner.latch.getCount() > 0)) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DO IN BACKGROUND)");
            owner.latch.countDown();
        }
        return null;
    }

    @Override
    public void done() {
        // A null job means the import never started, so zero counts are shown.
        if (job != null) {
            ImportTaskUtils.showImportStatus("import.excel.Bugs", job.insertedCount, job.failedCount, job.linkedCount, job.skippedCount);
        } else {
            ImportTaskUtils.showImportStatus("import.excel.Bugs", 0, 0, 0, 0);
        }

        //release latch (if taken)
        if ((owner.latch != null) && (owner.latch.getCount() > 0)) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "MARK THE THREAD AS FINISHED (DONE)");
            owner.latch.countDown();
        }
    }
}
