/*
 * Polled by a Swing Timer, it stamps the session's test executions with the current time on each
 * tick and ends the session once every active local agent has reached thread state 4. It then
 * stops the timer, moves the session's thread state from 2 or 3 to 4 and notifies a thread waiting
 * on that state object.
 */
package acme;

import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentCallbacks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Timer;

public class TimerListener implements IConstantsThread, AgentCallbacks, ActionListener {

    private final SessionRunner session;

    private final Timer timer;

    private boolean done = false;

    public TimerListener(SessionRunner session, Timer timer) {
        this.session = session;
        this.timer = timer;
    }

    /**
     * The timer forces the session to check if all local agents have terminated by themselves, and when this happens, closes the session.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        int i, j;

        // Guards against ticks already queued after the timer was stopped.
        if (done) {
            return;
        }

        final Vector participants = session.getSession().getAgentSessions();

        final Calendar timestamp = CCalendarUtils.getTimezonedInstance();
        final Vector specifications = session.getSession().getTestExecutions();
        TestExecution spec;
        for (j = 0; j < specifications.size(); j++) {
            spec = (TestExecution) specifications.get(j);
            // Each tick passes the current epoch milliseconds, so the value from the latest tick
            // is the one left.
            spec.setTotalTime(timestamp.getTimeInMillis());
        }

        boolean isAgentsSessionEnded = true;
        AgentSession2 agents;
        // Inactive agents are skipped, so a session with no active agent ends on its first tick.
        for (i = 0; i < participants.size(); i++) {
            agents = (AgentSession2) participants.get(i);
            if (agents.isActive()) {
                synchronized (agents.getThreadState()) {
                    if (((AgentSession2) participants.get(i)).getThreadState().getState() == 4) {
                        // this agent has finished: check the next one
                        continue;
                    } else {
                        isAgentsSessionEnded = false;
                    }
                }
                // an active agent is still running: check again on the next tick
                return;
            }
        }
        if (isAgentsSessionEnded) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "<ALL LOCAL ACTIVE AGENTS TERMINATED !>");
            // Loops until isRunning reports false, removing this listener on each pass.
            while (timer.isRunning()) {
                timer.removeActionListener(this);
                timer.stop();
            }
            synchronized (session.getSession().getThreadState()) {
                // Only states 2 and 3 are moved to 4; any other state is left as is, though the
                // timer is still stopped.
                if (session.getSession().getThreadState().getState() == 2 || session.getSession().getThreadState().getState() == 3) {
                    session.getSession().getThreadState().setState((short) 4);
                    session.getSession().getThreadState().notify();
                }
            }
        }
        // Reached only after the session-end block, because an unfinished active agent returns
        // earlier.
        done = true;
    }
}
