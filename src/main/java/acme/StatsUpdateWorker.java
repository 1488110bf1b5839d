/*
 * Background SwingWorker that refreshes stored statistics in a fixed order of stages. First come
 * category statistics for each node of the task's list, then defect history for the root folder,
 * each connector and each folder that task.lookup lists for it. Then come SUT statistics for each
 * id in task.results, and sprint velocity for each sprint. Progress is reported by writing
 * task.progressValue and task.message from the worker thread. Only the SUT stage watches the
 * shared task.state object; when the run ends normally, the worker sets that state to 4 and
 * notifies a thread waiting on it.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingWorker;

class StatsUpdateWorker extends SwingWorker {

    final StatisticsThread task;

    StatsUpdateWorker(StatisticsThread task) {
        this.task = task;
    }

    @Override
    public Object doInBackground() {

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "updating categories statistics...");
        // Becomes true once the first SUT is processed, so state 1 skips SUTs before any work
        // starts but stops the loop afterwards. Example: states 1, 2, 1 at SUTs 0, 1, 2 skip SUT
        // 0, process SUT 1, then break at SUT 2.
        boolean reached = false;
        String sutName = null;
        String versionName = null;

        // One update per category of the thread's list, through the category's node as the test
        // tree keys it; a second run the same day updates that day's entry.
        Hashtable categoryNodes = ServiceLocator.getReader().getCategoryStatNodes();
        for (int i = 0; i < task.getNodes().getLength(); i++) {
            String categoryId = task.getNodes().item(i).getAttributes().getNamedItem("id").getNodeValue();
            // Counted before the update runs, so progressValue tracks items started, one per
            // category.
            task.progressValue++;
            task.message = "<html><body>Capturing " + NodeInfo2.typeName((short) 2) + " " + categoryId + "</body></html>";
            PanelNavigator.updateCategoryStats(categoryNodes, categoryId);
        }

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "----------------------------------------------------");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "PART#3 ==> DEFECT'S FOLDER STATS (XSTUDIO.WEB");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "----------------------------------------------------");

        System.out.println("\n");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "updating defect root folder history...");
        // The root folder history is updated once, before any connector; all three history calls
        // here take null as their first argument.
        BugTrackingActions.updateDefectRootFolderHistory2(null);
        // task.lookup must hold, at each connector index below nbConnectors, an ArrayList of
        // Integer folder ids; connector and folder ids reach the history calls as strings.
        for (int i = 0; i < AppContext.bugTrackingConfigBackup.nbConnectors; i++) {
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", ">>> CONNECTOR[" + i + "]: " + ReportFieldUtils.connectorTypeName(i));
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "\n updating connector " + i + " history...");
            BugTrackingActions.updateDefectConnectorHistory2(null, i + "");
            for (int j = 0; j < ((ArrayList) task.lookup.get(i)).size(); j++) {
                int folderId = (Integer) ((ArrayList) task.lookup.get(i)).get(j);
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "> Folder: " + folderId);
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "\n updating connector " + i + " folder " + folderId + " history...");
                BugTrackingActions.updateDefectFolderHistory2(null, i + "", folderId + "");
            }
        }

        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "----------------------------------------------------");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "PART#3 ==> SUT'S STATS");
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "----------------------------------------------------");
            
            // Taken once, so every SUT and sprint update of this run records the same time string.
            String currentTimeGMT3 = CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());

            for (int i = 0; i < task.results.size(); i++) {
                AppSettings.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
                CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "- SUT: " + task.results.get(i));
    
                // Defaults to 1, but when there is no state object the test below processes every
                // SUT regardless.
                short state0 = (short) 1;
                if (task.state != null) {
                    // Read under the state object's monitor, the same lock held when the final
                    // state is written.
                    synchronized (task.state) {
                        state0 = task.state.getState();
                    }
                    // stop when cancelled, or when paused after work has started
                    if (state0 == (short) 4 || (reached && state0 == (short) 1)) {
                        break;
                    }
                }
                if (task.state == null || state0 == (short) 2) {

                    reached = true;
                    task.progressValue++;
                    task.message = "<html><body>Capturing " + NodeInfo2.typeName((short) 11) + " " + task.results.get(i) + "<br/>This operation can be cancelled</body></html>";
                    // Each entry of task.results must be an Integer SUT id.
                    PanelNavigator.updateSutStatsFromSession(null, (short) 11, ((Integer) task.results.get(i)).intValue(), currentTimeGMT3);
                }
            }
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "PART#4 ==> SPRINT'S STATS");
            // Sprint ids come from the id attribute of each object in the reader's sprint XML;
            // this stage runs even when the SUT loop was stopped by a cancel, since that break
            // leaves only the SUT loop.
            Vector sprintIds = CConversionUtils.xmlObjectsToIntegerVector(ServiceLocator.getReader().getSprintsXml(), "id");
            for (int i = 0; i < sprintIds.size(); i++) {
                PanelNavigator.updateSprintVelocity("" + sprintIds.get(i), currentTimeGMT3);
            }
            task.message = "update completed";
           
            
        // Only the restart check is guarded; an exception from an earlier stage leaves
        // doInBackground before the state is set to 4 and before any waiter is notified.
        try {


            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "----------------------------------------------------");
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "PART#5 ==> CHECK IF A SERVER RESTART IS SCHEDULED");
            CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[thread stats  ]  ", "----------------------------------------------------");
            if (ApiServlet.debugEnabled && ApiServlet.shuttingDown) {
                ApiHandlers.restartWebApp();
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        if (task.state != null) {
            // Writes 4, the value the SUT stage treats as cancel; notify wakes one thread waiting
            // on this monitor and needs the lock this block holds.
            synchronized (task.state) {
                task.state.setState((short) 4);
                task.state.notify();
            }
        }
        return null;
    }

    @Override
    public void done() {
        // SwingWorker calls done on the event dispatch thread after doInBackground returns or
        // throws.
        CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[thread stats  ]  ", "CTaskUpdateStatistics thread finished");
    }
}
