/*
 * Holds the parameters of one import run (the file, a start and end index, a mode, the caller's
 * latch and the current user's role ids) and runs it on a SutImportWorker that receives this
 * object. The constructor only records values and converts AppContext.allowedRoles once; no work
 * begins until start. start creates and executes the worker, and stop cancels it with
 * interruption, so stop must come after start.
 */
package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingWorker;

public class ImportThread6 extends CThread  implements ImportTask, IConstantsThread
{

    // --------------------------------------
    // VARIABLES
    // --------------------------------------

    private SwingWorker   worker;

    public CThreadState state;
    final File          file;
    final int           startIndex;
    final int           endIndex;
    final short         mode;
    final CountDownLatch        latch;
    final Vector        userGroups;
    Hashtable           importedItems = null;
    Hashtable           skippedItems = null;
    boolean             cancelled=false;

    // --------------------------------------
    // CONSTRUCTORS
    // --------------------------------------

    public ImportThread6( CThreadState state, 
                             File file, int startIndex, int endIndex, short mode, CountDownLatch latch)
    {
        CTraceUtils.trace((short)3,AppContext.traceLevel, true, "#thread import #  ", "constructing importing thread...");
        this.message = "constructing thread...";

        this.state              = state;
        this.file           = file;
        this.startIndex     = startIndex;
        this.endIndex       = endIndex;
        this.mode           = mode;
        this.latch          = latch;

        CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","calculating currentUserUserGroups...");
        // The allowed roles are converted from strings to integers once, here; the two traces
        // after it log the raw list and the converted one.
        userGroups = CConversionUtils.vectorStringToVectorInt(AppContext.allowedRoles);
        CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","done1: "+AppContext.allowedRoles);
        CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","done2: "+userGroups);
    }

    // --------------------------------------
    // METHODS
    // --------------------------------------

    @Override
    public void stop()
    {
        // worker is created in start, so before start it is null. cancel(true) lets a running
        // worker be interrupted.
        worker.cancel(true);
    }

    @Override
    public void start()
    {
        CTraceUtils.trace((short)3,AppContext.traceLevel,true,"#thread import #  ","starting importing thread...");
        this.message = "starting importing...";

        // A new worker is made on each start, since a SwingWorker executes only once.
        worker = new SutImportWorker(this);
        worker.execute();
    }
}
