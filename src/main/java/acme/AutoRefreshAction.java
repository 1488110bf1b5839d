/*
 * On each tick of a Swing timer, fetches the campaign session's state through XStudioRestApi; when
 * it equals "4", ignoring case, the action logs, detaches from and stops the timer, then stops the
 * monitor model, which ends the polling.
 */
package acme;

import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.AgentCallbacks;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class AutoRefreshAction implements IConstantsThread, AgentCallbacks, ActionListener {

    private final RefreshScheduler panel;
    /**
     * Timer.stop halts the timer for every listener registered on it, not only this one.
     */
    private final Timer timer;

    public AutoRefreshAction (final RefreshScheduler panel, Timer timer) {
        this.panel = panel;
        this.timer = timer;
    }

    @Override
    public void actionPerformed (ActionEvent ae) {
            final ServerMonitorThread model = panel.getSession();
            final String sessionStatus = XStudioRestApi.getSessionState(model.getCampaignSession());

            if (sessionStatus.equalsIgnoreCase("4")) {
                CTraceUtils.trace (
                        (short) 3,
                        AppContext.traceLevel,
                        true,
                        "#cat ses thread#  ",
                        "SESSION TERMINATED ! STOPPING MONITORING....");
                // The listener is removed before stopping so that no later tick re-enters this
                // method; the loop exits once isRunning reports false.
                while (timer.isRunning()) {
                    timer.removeActionListener(this);
                    timer.stop();
                }
                // stop model
                model.stop();
            }
    }
}
