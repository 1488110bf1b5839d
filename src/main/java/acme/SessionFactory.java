package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentCallbacks;
import com.zenrano.xstudio_agent.ThreadStateHolder;

/**
 * Holds the state of the session scanner thread.
 */
public class SessionFactory implements IConstants, IConstantsThread, AgentCallbacks , ThreadStateHolder {

    public CThreadState scannerThread;

    public SessionFactory() {
        CTraceUtils.trace( (short) 3, AppSettings.traceLevel, true, "[sess fact     ]  ", "instantiating instance session...");

        // Initialize the thread monitor
        scannerThread = new CThreadState("thread scanner", (short) 1);

    }

    /**
     * Returns the state of the scanner thread.
     */
    @Override
    public CThreadState getThreadState() {
        return scannerThread;
    }

}
