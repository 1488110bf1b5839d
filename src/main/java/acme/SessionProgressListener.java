/*
 * On each Swing Timer tick, refreshes a campaign session's statistics, latest values, tables and
 * monitored servers, then decides whether to stop that timer. In selectedOnly mode the timer stops
 * when no table_ss rows match the session, project and user. Otherwise it stops when the session
 * status reads "4". Swing timers fire on the event dispatch thread, so these refreshes and queries
 * run there.
 */
package acme;

import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Listener def for periodic refresh of campaign progress details, basically a timerTask
 */
public class SessionProgressListener implements ImportTask, IConstants, IConstantsResults, IConstantsThread, ActionListener {

    private final CampaignProgressDetails sessionModel;
    private final CThreadState threadState;
    private final Timer timer;
    private boolean selectedOnly = true;

    public SessionProgressListener(final CampaignProgressDetails sessionModel, final CThreadState threadState, final Timer timer, final boolean selectedOnly) {
        // The trace records whether construction happens on the event dispatch thread.
        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[campaign det  ]  ", "==> CSessionProgressDetailsListener running from EDT: " + SwingUtilities.isEventDispatchThread());
        this.sessionModel = sessionModel;
        this.threadState = threadState;
        this.timer = timer;
        this.selectedOnly = selectedOnly;
    }

    public void actionPerformed(final ActionEvent ev) {

        sessionModel.updateStatistics();
        final Calendar currentTime = CCalendarUtils.getTimezonedInstance();
        // Latest values are computed against the current timezoned time in milliseconds.
        sessionModel.updateLatestValues(currentTime.getTimeInMillis());
        sessionModel.refreshTables();
        sessionModel.refreshMonitoredServers();

        if (selectedOnly) {
            final int nb = ServiceLocator.getReader().countRows(
                    "table_ss", "campaign_session_id", "" + sessionModel.getModel().getSessionId(), "agent_id", AppContext.currentProjectName,
                    "user_id", AppContext.currentUserId);

            // A count of zero or below stops the timer.
            if (nb <= 0) {
                // Removing this listener before stopping keeps a restarted timer from calling it
                // again; the loop repeats until isRunning reports false.
                while (timer.isRunning()) {
                    timer.removeActionListener(this);
                    timer.stop();
                }
            }
        } else {
            final String status = ServiceLocator.getReader().getStatus("" + sessionModel.getModel().getSessionId());
            if (status.equals("4")) {
                while (timer.isRunning()) {
                    timer.removeActionListener(this);
                    timer.stop();
                }
            }
        }
    }
}
