package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingWorker;

/**
 * The thread in charge of importing a file. The SwingWorker implementation ( SpecificationImporter2 ) is contained
 * and monitored by this instance.
 */
public class ImportThread extends CThread implements ImportTask, IConstantsThread {

    private SwingWorker worker;
    /**
     * The state of this thread.
     */
    public CThreadState state;

    /**
     * The selected file to import.
     */
    final File file;

    final int sheetIndex;
    final int rowCount;
    final short duplicateMode;

    /**
     * The latch is kept for the importer, so waiting threads depend on that worker counting it
     * down.
     */
    final CountDownLatch doneLatch;
    final Vector accessRights;

    public ImportThread(CThreadState a_state, File a_file, int a_firstId, int a_secondId, short a_mode, CountDownLatch a_latch) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "constructing importing thread...");
        message = "constructing thread...";
        state = a_state;
        file = a_file;
        sheetIndex = a_firstId;
        rowCount = a_secondId;
        duplicateMode = a_mode;
        doneLatch = a_latch;
        // The allowed roles are converted to integers when the thread is built, so later role
        // changes do not reach this import.
        accessRights = CConversionUtils.vectorStringToVectorInt(AppContext.allowedRoles);
    }

    /**
     * Stops the current task.
     */
    @Override
    public void stop() {
        // worker is only set in start(), so calling stop() before start() throws
        // NullPointerException; cancel(true) may interrupt a running import.
        worker.cancel(true);
    }

    /**
     * Start the current task.
     */
    @Override
    public void start() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "starting importing thread...");
        message = "starting importing...";
        // Every start() creates and runs a new importer, replacing the one stop() would cancel.
        worker = new SpecificationImporter2(this);
        worker.execute();
    }
}
