/*
 * Runs an Excel import over a row range for a campaign session as a CThread whose work runs on an
 * ExcelImportWorker. The constructor records the file, row range, latch and shared thread state,
 * converts the allowed roles to integers and resolves the instance id. Start creates and executes
 * the worker, and stop cancels it. Stop needs start to have run first, because the worker field is
 * only set there.
 */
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

public class ImportingThread extends CThread implements ImportTask, IConstantsThread {

    /**
     * Created only in start and null until then.
     */
    private SwingWorker worker;

    final int campaignSessionId;
    int instanceId;
    public CThreadState state;
    final File file;
    final int startRow;
    final int endRow;

    /**
     * Supplied by the caller and kept for the worker; nothing in this class counts it down.
     */
    final CountDownLatch latch;

    private final Vector userGroups;
    boolean started = false;
    public ImportingThread(CThreadState state, int campaignSessionId, File file, int startRow, int endRow, CountDownLatch latch) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#thread import #  ", "constructing importing thread...");
        /* initial message of the thread */
        message ="constructing thread...";

        this.campaignSessionId = campaignSessionId;
        this.state = state;
        this.file = file;
        this.startRow = startRow;
        this.endRow = endRow;
        this.latch = latch;

        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "calculating currentUserUserGroups...");
        // The role list is converted once at construction, so later changes to
        // AppContext.allowedRoles are not seen by this thread.
        this.userGroups = CConversionUtils.vectorStringToVectorInt(AppContext.allowedRoles);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "done1: "+ AppContext.allowedRoles);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "done2: "+ userGroups);

        // The instance id lookup falls back in two steps. It first asks for an instance on this
        // session and the current project, then for any instance on the session. A non-numeric
        // answer from either lookup throws NumberFormatException and moves on.
        try{ /* first, try the existing instance on this session and agent */
            this.instanceId = Integer.parseInt(ServiceLocator.getReader().findInstanceId(campaignSessionId +"", AppSettings.currentProjectName,  "0"));
        }
        catch(NumberFormatException nfe){
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Couldn't determine existing instanceId on this session and agent");
            try{ /* second, try any existing instance on this session */
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "Couldn't determine existing instanceId on this session");
                this.instanceId = Integer.parseInt(ServiceLocator.getReader().findSessionInstanceId(campaignSessionId +""));
            }
            catch(NumberFormatException nfe2){
                /* instanceId stays unset; it is checked below */
            }
        }
        // If both lookups fail, instanceId keeps its default of 0 and only an error trace is
        // written; the thread is still constructed.
        if(this.instanceId <= 0){
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "#thread import #  ", "Error: couldn't determine instanceId on this session!");
        }
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "campaignSessionId: "+ campaignSessionId);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "instanceId       : "+ this.instanceId);
    }

    @Override
    public void stop(){
        worker.cancel(true);
    }
    @Override
    public void start(){
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread import #  ", "starting importing thread...");
        /* message of the thread */
        message = "starting importing...";
        // Each call to start makes a new worker, so stop cancels only the latest one. cancel(true)
        // allows that worker to be interrupted.
        worker = new ExcelImportWorker(this);
        worker.execute();
    }
}
