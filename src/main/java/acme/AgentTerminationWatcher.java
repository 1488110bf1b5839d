/*
 * Timer listener that, on each tick until it finishes, sets the total time of every session data
 * entry to the current time and then checks the host's agent sessions. If any active session's
 * thread state is not 4, the tick returns early and the next tick checks again. Otherwise it
 * traces the event, detaches itself and stops the timer, moves the host thread state from 2 or 3
 * to 4 and notifies one waiting thread, then sets stopped so later ticks do nothing.
 */
package acme;

import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentCallbacks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Stops the timer and signals the host thread state once no active agent session is still running.
 */
public class AgentTerminationWatcher implements IConstantsThread, AgentCallbacks, ActionListener {

   private final ViewRefresher agents;
   private final Timer timer;
   /**
    * Set only on a tick that finds no running active session; from then on actionPerformed does
    * nothing.
    */
   private boolean stopped = false;

   public AgentTerminationWatcher(ViewRefresher agents, Timer timer) {
      this.agents = agents;
      this.timer = timer;
   }

   /**
    * Called on every timer tick until all active sessions have terminated.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      if (!stopped) {
         Vector sessions = agents.getHost().getSessions();
         Calendar timestamp = CCalendarUtils.getTimezonedInstance();
         Vector data = agents.getHost().getSessionData();
         // Done before the check below, so the total time is refreshed even on ticks that return
         // early.
         for (int i = 0; i < data.size(); i++) {
            ((AgentSessionData) data.get(i)).setTotalTime(timestamp.getTimeInMillis());
         }

         int zeroCount = 1;

         for (int i = 0; i < sessions.size(); i++)
            if (((AgentSession) sessions.get(i)).isActive())
               synchronized (((AgentSession) sessions.get(i)).getThreadState()) {
                  if (((AgentSession) sessions.get(i)).getThreadState().getState() == 4) {
                     continue;
                  } else {
                     zeroCount = 0;
                     return; // at least one agent is still running
                  }
               }

         if (zeroCount == 1) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "#cat ses thread#  ", "<ALL LOCAL ACTIVE AGENTS TERMINATED !>");

            // remove this listener and stop the timer
            while (this.timer.isRunning()) {
               // Loops while the timer reports running; removing this listener first keeps further
               // ticks from reaching this object.
               this.timer.removeActionListener(this);
               this.timer.stop();
            }

            // notify must be called while holding the state object's monitor, or Java throws
            // IllegalMonitorStateException; only a host in state 2 or 3 is moved to 4 and woken.
            synchronized (agents.getHost().getThreadState()) {
               CThreadState state = agents.getHost().getThreadState();
               if (state.getState() == 2 || state.getState() == 3) {
                  state.setState((short) 4);
                  state.notify();
               }
            }
         }
         stopped = true;
      }
   }

}
