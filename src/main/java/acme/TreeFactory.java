/*
 * Contract for a controllable run: start, pause and stop it, collect results into two
 * caller-supplied vectors, and query its session, threads, agents, thread state and termination.
 */
package acme;

import com.zenrano.xcommon.thread.CThreadState;

import java.util.Vector;

public interface TreeFactory {

    public void start();

    public void pause();

    public void stop();

    public void collectResults(Vector ritems, Vector oitems);

    public SessionData getSessionData();

    public Vector getCategoryThreads();

    public Vector getCategorySessions();

    public short getPickOption();

    public boolean isShowingOnlySelected();

    public CThreadState getThreadState();

    public int getSessionId();

    public Vector getAgentIds();

    public boolean isRunningLocally();

    public boolean isTerminated();
}
