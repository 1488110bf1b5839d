/*
 * Holds the settings and result containers of one import run over a file and runs it on a
 * SwingWorker. The constructor only records the file, row range, mode, latch and thread state, and
 * turns AppSettings.allowedRoles into integer ids. start passes this object to a new ImportWorker
 * and executes it. stop cancels that worker with interruption, so start must have run first.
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

//#####################################################################################
public class ImportThread3 extends CThread implements ImportTask, IConstantsThread
{
    /**
     * A fixed batch size of 20.
     */
    private final int batchSize = 20;
    //----------
    int currentIndex = -1;
    int lastIndex = -1;
    int pendingIndex = -1;
    //----------
    private SwingWorker worker;

    public CThreadState state;
    final File file;
    final int firstRow;
    final int lastRow;
    final short mode;
    final CountDownLatch latch;
    //----------------------------
    Vector addedItems = new Vector(), updatedItems = new Vector(), removedItems=new Vector(), errorItems=new Vector();
    Hashtable nodeMap = null, attributeMap=null, valueMap=null, typeMap=null, keyMap=null, labelMap=null, optionMap=null, statusMap=null;
    final Vector ids;


    public ImportThread3( CThreadState pThreadState, File pFile, int pFirstRow, int pLastRow, short pMode, CountDownLatch pLatch ){
        CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "#thread import #  ", "constructing importing thread..." );
        message = "constructing thread...";
        state = pThreadState;
        file = pFile;
        firstRow = pFirstRow;
        lastRow = pLastRow;
        mode = pMode;
        latch = pLatch;
        // The role ids are converted once, at construction, so later changes to allowedRoles do
        // not affect this run.
        ids = CConversionUtils.vectorStringToVectorInt(AppSettings.allowedRoles);
    }
    //--------------------------------------
    @Override
    public void stop(){    this.worker.cancel(true); }
    //--------------------------------------
    @Override
    public void start(){
        CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "#thread import #  ", "starting importing thread..." );
        message = "starting importing...";
        // A new worker is made on every start, so only the latest one can be cancelled through
        // stop.
        worker = new ImportWorker(this);
        worker.execute();
    }    
}
