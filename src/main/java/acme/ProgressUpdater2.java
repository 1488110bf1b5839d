/*
 * Timer listener that polls the state of a run and keeps a progress bar and the run panel's
 * buttons in step with it. The constructor caches the tracker's bar, the run source, the session
 * id and the tree node keyed by that id, and works out whether every category is one of the listed
 * manual jars. On each timer tick, actionPerformed either reads local statistics and a session row
 * count or, for a remote run, reads the run state code and adjusts the buttons, the bar text and
 * its maximum. States "2" and "3" share the pendingReset flag. stopAndClose runs when the local
 * rows run out or the state is "4"; it detaches from the timer and refreshes the trees.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.IConstantsThread;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProgressUpdater2
    implements ImportTask, IConstants, IConstantsThread, ActionListener
{
    private final ProgressTracker monitor;
    private final Timer timer;
    private final JProgressBar progressBar;
    /**
     * State "4" sets this back to true, so the next run again opens the results view on its first
     * running tick.
     */
    private boolean firstRun = true;
    /**
     * Every state "2" tick sets this and the first state "3" tick clears it, so setNodeStatus runs
     * once per pause rather than on each poll.
     */
    private boolean pendingReset = true;
    private final TreeFactory runInfo;
    private final int testCaseId;
    private final CampTreeFactory treeExpander;
    private final FilterableTreeNode rootNode;
    private boolean manualOnly;
    /**
     * The run's pick option; the bar maximum is recomputed from the XML only when it is 2.
     */
    private final short state;
    /**
     * The number of agent ids at construction time.
     */
    private final int totalSteps;
    /**
     * Guards the one-time recomputation of the bar maximum in state "2".
     */
    private boolean resultsCounted = false;
    String jobName;

    public ProgressUpdater2(ProgressTracker progressMonitor, Timer progressTimer)
    {
        monitor = progressMonitor;
        timer = progressTimer;
        progressBar = monitor.getProgressBar();
        runInfo = monitor.getSource();
        testCaseId = runInfo.getSessionId();
        treeExpander = (CampTreeFactory)AppContext.contentPanel.getTreePanel()
                                                               .getTreeFactory();
        // stopAndClose rebuilds the same key to select the node and to find the cached frame.
        jobName = NodeInfo2.uniqueIdFor((short) 9,
                                        testCaseId);
        rootNode = (FilterableTreeNode)AppContext.getCampaignNodeIndex().get(
            jobName);
        state = runInfo.getPickOption();
        totalSteps = runInfo.getAgentIds().size();
        // stays true only if every jar is one of the manual ones
        manualOnly = true;
        Vector userList = runInfo.getCategorySessions();

        // The first entry decides how the list is read, so the list must not be empty; get(0)
        // throws on an empty Vector. If it is a CategorySessionData2, each entry's category path
        // is checked; otherwise only the values of the first entry are checked.
        if(userList.get(0) instanceof CategorySessionData2)
        {
            for(ParamContainer userDef : ( Vector<ParamContainer> )userList)
            {
                CategorySessionData2 categoryDef2 = (CategorySessionData2)userDef;
                String jarName = categoryDef2.getCategoryPath();

                // For example, paths "manual.jar" and "simple_manual.jar" leave manualOnly true,
                // while adding "web.jar" makes it false.
                if(!jarName.equals("manual.jar")
                && !jarName.equals("simple_manual.jar")
                && !jarName.equals("tabular_manual.jar")
                && !jarName.equals("tabular_step_manual.jar")
                && !jarName.equals("tree_step_manual.jar"))
                {
                    manualOnly = false;
                }
            }
        }
        else
        {
            CategorySessionData categoryDef = (CategorySessionData)userList.get(0);

            for(String jarName2 : ( Vector<String> )categoryDef.getCategoryValues())
            {
                if(!jarName2.equals("manual.jar")
                && !jarName2.equals("simple_manual.jar")
                && !jarName2.equals("tabular_manual.jar")
                && !jarName2.equals("tabular_step_manual.jar")
                && !jarName2.equals("tree_step_manual.jar"))
                {
                    manualOnly = false;
                }
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        FilterPanel pane = monitor.getContext();

        // Local runs report progress from the in-memory statistics and end when no session rows
        // remain for this session, project and user.
        if(runInfo.isRunningLocally())
        {
            long currentProgress = runInfo.getSessionData().getStatistics()
                                          .getCurrent();

            progressBar.setValue((int)currentProgress);
            int numSessions = ServiceLocator.getReader().countRows(
                "table_ss",
                "campaign_session_id", "" +
                testCaseId,
                "agent_id",
                AppSettings.currentProjectName,
                "user_id",
                AppContext.currentUserId);

            // A count of 0 or less ends polling.
            if(numSessions <= 0)
            {
                stopAndClose();
            }
        }
        else
        {
            // getRunState returns a code string. Codes other than "1" to "5" match no branch and
            // leave the panel unchanged for this tick.
            String status = ServiceLocator.getReader().getRunState(
                "" + testCaseId);

            // States "5" and "1" enable the same run controls and clear the select checkbox. They
            // differ only in the link and extra buttons, which "5" enables and "1" disables.
            if(status.equals("5"))
            {
                pane.getPlayButton().setEnabled(true);
                pane.getPauseButton().setEnabled(true);
                pane.getStopButton().setEnabled(true);
                pane.getRetryButton().setEnabled(true);
                // The upload and download buttons change only when the named plugin is present and
                // permission 734 is held.
                if((AppContext.pluginVersions.get("ZENRANO_ALM") != null)
                && AppContext.hasPermission(734))
                {
                    pane.getAlmUploadButton().setEnabled(true);
                    pane.getAlmDownloadButton().setEnabled(true);
                }
                if(pane.getSaveButton() != null)
                {
                    pane.getSaveButton().setEnabled(false);
                }
                if(pane.getAttachButton() != null)
                {
                    pane.getAttachButton().setEnabled(false);
                }
                if(pane.getLinkButton() != null)
                {
                    pane.getLinkButton().setEnabled(true);
                }
                if(pane.getExtraButton() != null)
                {
                    pane.getExtraButton().setEnabled(true);
                }
                pane.getBugButton().setEnabled(false);
                pane.getSelectCheckBox().setSelected(false);
            }
            else if(status.equals("1"))
            {
                pane.getPlayButton().setEnabled(true);
                pane.getPauseButton().setEnabled(true);
                pane.getStopButton().setEnabled(true);
                pane.getRetryButton().setEnabled(true);
                if((AppContext.pluginVersions.get("ZENRANO_ALM") != null)
                && AppContext.hasPermission(734))
                {
                    pane.getAlmUploadButton().setEnabled(true);
                    pane.getAlmDownloadButton().setEnabled(true);
                }
                if(pane.getSaveButton() != null)
                {
                    pane.getSaveButton().setEnabled(false);
                }
                if(pane.getAttachButton() != null)
                {
                    pane.getAttachButton().setEnabled(false);
                }
                if(pane.getLinkButton() != null)
                {
                    pane.getLinkButton().setEnabled(false);
                }
                if(pane.getExtraButton() != null)
                {
                    pane.getExtraButton().setEnabled(false);
                }
                pane.getBugButton().setEnabled(false);
                pane.getSelectCheckBox().setSelected(false);
            }
            else if(status.equals("2"))
            {
                // The total is recomputed at most once per updater, and only for pick option 2.
                if(!resultsCounted
                && (state == 2))
                {
                    String xml = ServiceLocator.getReader().getTestcasesOfTestXml(
                        "" + testCaseId);
                    org.w3c.dom.Document doc = CXmlDocumentFactory.createXMLDoc(
                        xml);
                    String xpath = "/list/object";
                    NodeList objectNodes = CXmlDocumentFactory.getNodeObjListFromXPath(
                        doc, xpath);

                    // The id is used only when the XML holds exactly one object; zero or several
                    // leave the maximum unchanged.
                    if(objectNodes.getLength() == 1)
                    {
                        NamedNodeMap nodeAttrs = objectNodes.item(0)
                                                            .getAttributes();
                        Node idAttr = nodeAttrs.getNamedItem("id");
                        int targetLevel = Integer.parseInt(idAttr.getNodeValue());
                        int totalSteps2 = 0;

                        // sum the step counts of the matching entries
                        for(int i = 0;
                            i < runInfo.getCategoryThreads().size(); i++)
                        {
                            NodeSelectionSource selectedNodes = (NodeSelectionSource)runInfo.getCategoryThreads()
                                                                                                       .get(i);

                            for(int j = 0; j < selectedNodes.getSelectedIds()
                                                                .size();
                                j++)
                            {
                                ItemSnapshot selectedNodeInfo = (ItemSnapshot)selectedNodes
                                    .getSelectedIds().get(j);

                                // Example: with targetLevel 7 and entries at levels 7, 3 and 7
                                // holding values 4, 9 and 5, totalSteps2 ends as 9.
                                if(selectedNodeInfo.getLevel() == targetLevel)
                                {
                                    totalSteps2 += selectedNodeInfo
                                        .getTimestamp();
                                }
                            }
                        }

                        ProgressCounter progressCounter = runInfo
                            .getSessionData().getStatistics();

                        progressCounter.setTotal(totalSteps2);
                        // resultsCounted is set only inside this block, so a reply without exactly
                        // one object is queried again on each later state "2" tick.
                        resultsCounted = true;
                        // The bar maximum is read back from the counter and cast to int.
                        progressBar.setMaximum((int)progressCounter
                            .getTotal());
                    }
                }
                pane.getPlayButton().setEnabled(false);
                pane.getPauseButton().setEnabled(false);
                pane.getStopButton().setEnabled(false);
                pane.getRetryButton().setEnabled(false);
                // Only the upload button is null-checked here before both buttons are disabled.
                if(pane.getAlmUploadButton() != null)
                {
                    pane.getAlmUploadButton().setEnabled(false);
                    pane.getAlmDownloadButton().setEnabled(false);
                }
                // A terminated run disables save, attach, link and extra; a run still going
                // enables them.
                if(runInfo.isTerminated())
                {
                    if(pane.getSaveButton() != null)
                    {
                        pane.getSaveButton().setEnabled(false);
                    }
                    if(pane.getAttachButton() != null)
                    {
                        pane.getAttachButton().setEnabled(false);
                    }
                    if(pane.getLinkButton() != null)
                    {
                        pane.getLinkButton().setEnabled(false);
                    }
                    if(pane.getExtraButton() != null)
                    {
                        pane.getExtraButton().setEnabled(false);
                    }
                }
                else
                {
                    if(pane.getSaveButton() != null)
                    {
                        pane.getSaveButton().setEnabled(true);
                    }
                    if(pane.getAttachButton() != null)
                    {
                        pane.getAttachButton().setEnabled(true);
                    }
                    if(pane.getLinkButton() != null)
                    {
                        pane.getLinkButton().setEnabled(true);
                    }
                    if(pane.getExtraButton() != null)
                    {
                        pane.getExtraButton().setEnabled(true);
                    }
                }
                // showResultsView is called on the first running tick only, until state "4" resets
                // the flag.
                if(firstRun)
                {
                    AppContext.contentPanel.showResultsView();
                    firstRun = false;
                }
                long currentProgress2 = runInfo.getSessionData().getStatistics()
                                              .getCurrent();

                progressBar.setValue((int)currentProgress2);
                // The bar text shows the current count against the maximum, for example "12" of
                // "40". It uses a finalizing message once the run is terminated and a running
                // message before that.
                if(runInfo.isTerminated())
                {
                    progressBar.setString(AppContext.localization.getTerm(
                            "thread.message.Finalizing_testcase",
                            "" + currentProgress2,
                            "" + progressBar.getMaximum()));
                }
                else
                {
                    progressBar.setString(AppContext.localization.getTerm(
                            "thread.message.Running_testcase",
                            "" + currentProgress2,
                            "" + progressBar.getMaximum()));
                }
                pendingReset = true;
            }
            else if(status.equals("3"))
            {
                pane.getPlayButton().setEnabled(true);
                pane.getPauseButton().setEnabled(true);
                pane.getStopButton().setEnabled(true);
                pane.getRetryButton().setEnabled(true);
                if((AppContext.pluginVersions.get("ZENRANO_ALM") != null)
                && AppContext.hasPermission(734))
                {
                    pane.getAlmUploadButton().setEnabled(false);
                    pane.getAlmDownloadButton().setEnabled(false);
                }
                if(pane.getSaveButton() != null)
                {
                    pane.getSaveButton().setEnabled(false);
                }
                if(pane.getAttachButton() != null)
                {
                    pane.getAttachButton().setEnabled(false);
                }
                if(pane.getLinkButton() != null)
                {
                    pane.getLinkButton().setEnabled(false);
                }
                if(pane.getExtraButton() != null)
                {
                    pane.getExtraButton().setEnabled(false);
                }
                // Sets the root node's status to code 3 once per pause.
                if(pendingReset)
                {
                    treeExpander.setNodeStatus(rootNode,
                                               (short) 3);
                    pendingReset = false;
                }
                // The bar value is not updated while paused; only its text shows the current
                // count.
                long currentProgress2 = runInfo.getSessionData().getStatistics()
                                              .getCurrent();

                progressBar.setString(AppContext.localization.getTerm(
                        "thread.message.Pausing_testcase",
                        "" + currentProgress2, "" + progressBar.getMaximum()));
            }
            else if(status.equals("4"))
            {
                // firstRun is reset before stopping so that a later run shows the results view
                // again.
                firstRun = true;
                stopAndClose();
            }
        }
    }

    private void stopAndClose()
    {
        // Loops until isRunning is false. The listener is removed first so no further tick reaches
        // this object.
        while(timer.isRunning())
        {
            timer.removeActionListener(this);
            timer.stop();
        }
        AppContext.contentPanel.setRunEnabled(false);
        // "*" is stored under type 11 and type 6 of the two changed-type maps.
        AppSettings.sutTreeChangedTypes.put((short) 11, "*");
        AppSettings.testTreeChangedTypes.put((short) 6,
                                        "*");
        // Selects the run's node in the content tree, using the same key built at construction.
        ThreadSafeTreeUtils.selectTreeNode(AppContext
                                            .contentPanel.getTreePanel()
                                                         .getTreeFactory(),
                                            NodeInfo2.uniqueIdFor((short) 9,
                                                                  testCaseId),
                                            false);
        // The real-time window is closed only when the configuration asks for it and a frame is
        // cached under the run's key.
        if(AppContext.applicationConfigBackup
                     .isAutomaticallyCloseRealtimeProgressDetails())
        {
            JFrame realTimeFrame = (JFrame)PanelNavigator.getCache().get(
                NodeInfo2.uniqueIdFor((short) 9,
                                      testCaseId));

            if(realTimeFrame != null)
            {
                realTimeFrame.dispose();
            }
        }
    }
}
