package acme;
import com.zenrano.xagent.launcher.runner.CRunner;
import com.zenrano.xcommon.CFileWriter;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.type.CMutableBoolean;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import java.awt.Dimension;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Dialogs are held in static fields, one per kind. Opening a dialog of a kind replaces the
 * reference, and the dispose methods act on that latest reference.
 */
public class PanelNavigator implements ImportTask, IConstants, IConstantsThread {

    private static com.zenrano.xstudio.gui.IconDialog popupDialog;
    private static com.zenrano.xstudio.gui.IconDialog secondaryDialog;
    private static com.zenrano.xstudio.gui.IconDialog auxiliaryDialog;

    // --- Defects
    private static com.zenrano.xstudio.gui.IconDialog syncDefectDialog;
    private static com.zenrano.xstudio.gui.IconDialog createDefectDialog2;
    private static com.zenrano.xstudio.gui.IconDialog campaignDefectDialog;

    private static com.zenrano.xstudio.gui.IconDialog editorDialog;
    private static com.zenrano.xstudio.gui.IconDialog viewerDialog;
    private static com.zenrano.xstudio.gui.IconDialog toolDialog;

    protected static ProgressMonitor progressMonitor;
    protected static PdfReport pdfReport;
    protected static ProgressMonitor taskProgressMonitor;
    protected static Timer timer;

    // ---- Open IconDialog windows related actions ----

    // --- Defects
    public static void disposeSyncDefectDialog()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[actions       ]  ", "disposing create defect...");
        // Closes the most recently opened synchronous defect dialog, whichever create path opened
        // it.
        syncDefectDialog.dispose();
    }

    /**
     * Open a new browser window on the new bug page
     * from where we will be able to create a defect
     */
    public static void openNewBugPage(RootNodeTabPanel currentTabPanel)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[actions       ]  ", "showing create defect dialog box...");

        // Only 4 opens the new-bug page here. Every other value leaves this action without effect.
        switch (AppContext.selectedColumns[0])
        {
            case 4:
                // The first configured new-bug URL is opened unchanged, with no project
                // substitution.
                String sBrowserPageURL = AppContext.bugTrackingConfigBackup.urlNewBug[0];
                CUtils.openBrowser(sBrowserPageURL);
                break;
        }
    }

    /**
     * Create a defect for the selected failed tests, either in a dialog box
     * or on the new bug page of the bug tracker
     */
    public static void createDefectsFromFailedTests(SessionDisplayPanel2 sdp)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[actions       ]  ", "showing create defects dialog box...");

        Vector selectedNodes = sdp.getTreePanel().getSelectedNodes();
        int totalAgentsForRootNode = sdp.getTotalAgentsForRootNode();
        int executionId = sdp.getExecutionId();
        int agentId = sdp.getAgentId();
        int agentInstance = sdp.getAgentInstance();

        Hashtable h = new Hashtable();
        Vector v = new Vector();
        Hashtable hPrjts = new Hashtable();
        String sSelectedProject = "";

        // Selected info
        Object selectedItem = null;

        // A null selection only leaves a trace. A non-null but empty selection still goes on, with
        // an empty id list.
        if (selectedNodes != null)
        {
            Vector<Integer> vSelectedIds = new Vector<Integer>();
            int nSelectedNodes = selectedNodes.size();
            for (int i = 0; i < nSelectedNodes; i++)
            {
                // Every selected node must be a TreeNode2 carrying a NodeInfo2; any other node
                // type fails the cast.
                TreeNode2 currentTN = (TreeNode2)selectedNodes.get(i);
                NodeInfo2 ni = (NodeInfo2)currentTN.getUserObject();
                vSelectedIds.add(ni.getId());
            }
            // Cases 3 to 14 in this list choose a project and open the tracker page. 1 and 2 open
            // an in-application dialog. 10 and 15 choose between a dialog and the browser,
            // depending on synchronous mode. 5 opens the configured page unchanged. Other values
            // do nothing.
            switch (AppContext.selectedColumns[0])
            {
                case 3:
                case 4:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                    Enumeration extDefEnum = ServiceLocator.getExtra(0).getProjects().elements();
                    while(extDefEnum.hasMoreElements())
                    {
                        LabeledItem li = (LabeledItem)extDefEnum.nextElement();
                        String projectName = li.label;
                        String projectId = "";
                        // The id put into the URL depends on the tracker value. It can be the
                        // item's value, its label, its index, or a root project looked up from the
                        // index. For 12 no branch matches, so the id stays empty and the
                        // placeholder is replaced by an empty string.
                        if(AppContext.selectedColumns[0] == 7)
                        {
                            projectId = li.value;
                        }
                        else if(AppContext.selectedColumns[0] == 8)
                        {
                            projectId = li.value;
                        }
                        else if(AppContext.selectedColumns[0] == 4)
                        {
                            projectId = li.label;
                        }
                        else if(AppContext.selectedColumns[0] == 6
                                || AppContext.selectedColumns[0] == 10
                                || AppContext.selectedColumns[0] == 13)
                        {
                            projectId = "" + li.index;
                        }
                        else if(AppContext.selectedColumns[0] == 3)
                        {
                            projectId = li.value;
                        }
                        else if(AppContext.selectedColumns[0] == 11)
                        {
                        	projectId = "" + ((MantisBugTracker)ServiceLocator.getExtra(0)).getRootProjectId(li.index);
                        }
                        else if(AppContext.selectedColumns[0] == 14)
                        {
                        	projectId = "" + ((MantisConnector)ServiceLocator.getExtra(0)).findRootProject(li.index);
                        }
                        else if(AppContext.selectedColumns[0] == 9)
                        {
                        	projectId = "" + li.index;
                        }
                        v.add(projectName);
                        // Hashtable rejects null keys and values, so a project whose label or
                        // chosen id is null throws a NullPointerException here. Two projects with
                        // the same label share one entry, and the later id wins. Both labels still
                        // appear in the list, so either choice opens the later project.
                        hPrjts.put(projectName, projectId);
                    }

                    // ---- Init GUI ----
                    Dimension d;
                    // With several projects the user picks one, with the first preselected. A
                    // single project is taken without asking. With none, the create-defect dialog
                    // is disposed and the method returns without opening anything.
                    if(v.size() > 1)
                    {
                        String[] projects = new String[v.size()];
                        for(int i = 0; i < v.size(); i++)
                        {
                            projects[i] = (String)v.get(i);
                        }
                        sSelectedProject = (String)JOptionPane
                                                  .showInputDialog(
                                                          null,
                                                          AppContext.localization.getTerm("element.Project") + ":",
                                                          AppContext.localization.getTerm("info.title.Select_dest_project"),
                                                          JOptionPane.QUESTION_MESSAGE,
                                                          null,
                                                          projects,
                                                          projects[0]);

                    }
                    else if(v.size() == 1)
                    {
                        sSelectedProject = (String)v.get(0);
                    }
                    else
                    {
                        disposeCreateDefectDialog();
                        return;
                    }

                    // showInputDialog returns null when the user cancels or closes the chooser.
                    // Nothing is opened in that case.
                    if(sSelectedProject == null)
                    {
                        return;
                    }


                    // For 3, 11 and 14 only the "=project_id" text is replaced, so the "=" is kept
                    // and a bare "project_id" elsewhere in the URL is left alone. Other values
                    // replace every "project_id". With "?project_id=project_id", the plain form
                    // gives "?5=5" and this form gives "?project_id=5".
                    if(AppContext.selectedColumns[0] != 3 &&
                       AppContext.selectedColumns[0] != 11 &&
                       AppContext.selectedColumns[0] != 14)
                    {
                        CUtils.openBrowser(
                                AppContext.bugTrackingConfigBackup.urlNewBug[0].replace(
                                    "project_id",
                                    CTextUtils.escapeURLString((String)hPrjts.get(sSelectedProject))));
                    }
                    else
                    {
                        CUtils.openBrowser(
                                AppContext.bugTrackingConfigBackup.urlNewBug[0].replace(
                                    "=project_id",
                                    "=" + CTextUtils.escapeURLString((String)hPrjts.get(sSelectedProject))));
                    }

                    // The notice is shown after the browser is asked to open the page, in both
                    // substitution branches.
                    JOptionPane.showMessageDialog(
                        null,
                        AppContext.localization.getTerm("warning.content.Must_link_with_third_party_systems"),
                        AppContext.localization.getTerm("window_title.Create_defect"),
                        JOptionPane.INFORMATION_MESSAGE);
                    break;
                case 1:
                    TreeHost th = new TreeHost(
                        sdp,
                        vSelectedIds,
                        totalAgentsForRootNode,
                        executionId,
                        agentId,
                        agentInstance);
                    // The static field keeps only the latest dialog, so disposeCreateDefectDialog
                    // always closes the one opened most recently.
                    createDefectDialog2 = new com.zenrano.xstudio.gui.IconDialog();
                    d = new CDimension(AppContext.scaleX, 860, 800);
                    createDefectDialog2.setPreferredSize(d);
                    showDialog(createDefectDialog2,
                            th,
                            AppContext.localization.getTerm("window_title.Create_defect"),
                            true,
                            true,
                            th.getButtonPanel().getDefaultButton(),
                            null);
                    break;
                case 2:
                    FailedTestsDefectPanel ftdp = new FailedTestsDefectPanel(
                        sdp,
                        vSelectedIds,
                        totalAgentsForRootNode,
                        executionId,
                        agentId,
                        agentInstance);
                    createDefectDialog2 = new com.zenrano.xstudio.gui.IconDialog();
                    d = new CDimension(AppContext.scaleX, 860, 800);
                    createDefectDialog2.setPreferredSize(d);
                    showDialog(createDefectDialog2,
                            ftdp,
                            AppContext.localization.getTerm("window_title.Create_defect"),
                            true,
                            true,
                            ftdp.getButtonPanel().getDefaultButton(),
                            null);
                    break;
                case 5:
                    String sBrowserPageURL = AppContext.bugTrackingConfigBackup.urlNewBug[0];
                    CUtils.openBrowser(sBrowserPageURL);
                    // The configured URL is opened as is, with no project chosen and no
                    // substitution.
                    JOptionPane.showMessageDialog(
                        null,
                        AppContext.localization.getTerm("warning.content.Must_link_with_third_party_systems"),
                        AppContext.localization.getTerm("window_title.Create_defect"),
                        JOptionPane.INFORMATION_MESSAGE);
                    break;
                case 10:
                case 15:
                    extDefEnum = ServiceLocator.getExtra(0).getProjects().elements();
                    while(extDefEnum.hasMoreElements())
                    {
                        LabeledItem li = (LabeledItem)extDefEnum.nextElement();
                        String projectName = li.label;
                        // For 10 and 15 the project id is always the item index.
                        String projectId = "" + li.index;
                        v.add(projectName);
                        hPrjts.put(projectName, projectId);
                    }

                    if(v.size() > 1)
                    {
                        String[] projects = new String[v.size()];
                        for(int i = 0; i < v.size(); i++)
                        {
                            projects[i] = (String)v.get(i);
                        }
                        sSelectedProject = (String)JOptionPane
                                                  .showInputDialog(
                                                          null,
                                                          AppContext.localization.getTerm("element.Project") + ":",
                                                          AppContext.localization.getTerm("info.title.Select_dest_project"),
                                                          JOptionPane.QUESTION_MESSAGE,
                                                          null,
                                                          projects,
                                                          projects[0]);

                    }
                    else if(v.size() == 1)
                    {
                        sSelectedProject = (String)v.get(0);
                    }
                    else
                    {
                        disposeCreateDefectDialog();
                        return;
                    }

                    if(sSelectedProject == null)
                    {
                        return;
                    }

                    // A synchronous tracker gets an in-application creation panel. Otherwise the
                    // tracker's new-bug page is opened in the browser, and the user is told to
                    // link it back by hand.
                    if(AppContext.bugTrackingConfigBackup.isSynchronous(0))
                    {
                        CreateExternalDefectPanel cupp = new CreateExternalDefectPanel(
                            sdp,
                            sSelectedProject);
                        // The panel receives the execution, the selected test ids and the step
                        // taken from the session display. The campaign path sets none of these.
                        cupp.setExecutionId(executionId);
                        cupp.setSelectedIds(vSelectedIds);
                        cupp.setStepId(agentId);
                        cupp.setStepIndex(agentInstance);

                        // ---- Defects dialog ----
                        syncDefectDialog = new com.zenrano.xstudio.gui.IconDialog();
                        d = new CDimension(AppContext.scaleX, 860, 800);
                        syncDefectDialog.setPreferredSize(d);
                        showDialog(syncDefectDialog,
                                cupp,
                                AppContext.localization.getTerm("window_title.Create_defect"),
                                true,
                                false,
                                cupp.getButtons().getDefaultButton(),
                                cupp.getDetails().getField(1).getInputComponent());
                    }
                    else
                    {
                        CUtils.openBrowser(
                            AppContext.bugTrackingConfigBackup.urlNewBug[0].replace(
                                "project_id",
                                CTextUtils.escapeURLString((String)hPrjts.get(sSelectedProject))));
                        JOptionPane.showMessageDialog(
                            null,
                            AppContext.localization.getTerm("warning.content.Must_link_with_third_party_systems"),
                            AppContext.localization.getTerm("window_title.Create_defect"),
                            JOptionPane.INFORMATION_MESSAGE);
                    }

                    break;
                default:
                    break;
            }
        }
        else
        {
            CTraceUtils.trace((short) 2, AppContext.traceLevel, true,
                    "[actions       ]  ", "no failed test selected");
        }
    }

    public static void disposeCreateDefectDialog()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[actions       ]  ", "disposing create defect from campaign session content...");
        createDefectDialog2.dispose();
    }

    /**
     * Create a defect from a session, either in a dialog box
     * or on the new bug page of the bug tracker
     */
    public static void createDefectsFromCampaign(CreateExploratorySessionPanel cesp)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[actions       ]  ", "showing create defects dialog box...");

        // The run count is used as the execution id for the created defect.
        int executionId = cesp.getRunCount();
        int sessionId = cesp.getSessionId();

        Hashtable h = new Hashtable();
        Vector v = new Vector();
        Hashtable hPrjts = new Hashtable();
        String sSelectedProject = "";

        switch (AppContext.selectedColumns[0])
        {
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
                Enumeration extDefEnum = ServiceLocator.getExtra(0).getProjects().elements();
                while(extDefEnum.hasMoreElements())
                {
                    LabeledItem li = (LabeledItem)extDefEnum.nextElement();
                    String projectName = li.label;
                    String projectId = "";
                    if(AppContext.selectedColumns[0] == 7)
                    {
                        projectId = li.value;
                    }
                    else if(AppContext.selectedColumns[0] == 8)
                    {
                        projectId = li.value;
                    }
                    else if(AppContext.selectedColumns[0] == 4)
                    {
                        projectId = li.label;
                    }
                    else if(AppContext.selectedColumns[0] == 6
                            || AppContext.selectedColumns[0] == 10
                            || AppContext.selectedColumns[0] == 13)
                    {
                        projectId = "" + li.index;
                    }
                    else if(AppContext.selectedColumns[0] == 3)
                    {
                        // Concatenation turns a null value into the text "null". In the
                        // failed-test path the value is assigned as is, so a null there reaches
                        // the Hashtable.
                        projectId = "" + li.value;
                    }
                    else if(AppContext.selectedColumns[0] == 11)
                    {
                    	projectId = "" + ((MantisBugTracker)ServiceLocator.getExtra(0)).getRootProjectId(li.index);
                    }
                    else if(AppContext.selectedColumns[0] == 14)
                    {
                    	projectId = "" + ((MantisConnector)ServiceLocator.getExtra(0)).findRootProject(li.index);
                    }
                    else if(AppContext.selectedColumns[0] == 9)
                    {
                    	projectId = "" + li.index;
                    }
                    v.add(projectName);
                    hPrjts.put(projectName, projectId);
                }

                // ---- Init GUI ----
                Dimension d;
                if(v.size() > 1)
                {
                    String[] projects = new String[v.size()];
                    for(int i = 0; i < v.size(); i++)
                    {
                        projects[i] = (String)v.get(i);
                    }
                    sSelectedProject = (String)JOptionPane
                                              .showInputDialog(
                                                      null,
                                                      AppContext.localization.getTerm("element.Project") + ":",
                                                      AppContext.localization.getTerm("info.title.Select_dest_project"),
                                                      JOptionPane.QUESTION_MESSAGE,
                                                      null,
                                                      projects,
                                                      projects[0]);

                }
                else if(v.size() == 1)
                {
                    sSelectedProject = (String)v.get(0);
                }
                else
                {
                    // An empty project list disposes the campaign dialog rather than the
                    // create-defect one.
                    disposeExploratoryDefectDialog();
                    return;
                }

                if(sSelectedProject == null)
                {
                    return;
                }

                // Same rule as the failed-test path. For 3, 11 and 14 only "=project_id" is
                // replaced, so a parameter named project_id keeps its name. Every other value
                // replaces every occurrence of "project_id" in the URL.
                if(AppContext.selectedColumns[0] != 3 &&
                   AppContext.selectedColumns[0] != 11 &&
                   AppContext.selectedColumns[0] != 14)
                {
                    CUtils.openBrowser(
                            AppContext.bugTrackingConfigBackup.urlNewBug[0].replace(
                                "project_id",
                                CTextUtils.escapeURLString((String)hPrjts.get(sSelectedProject))));
                }
                else
                {
                    CUtils.openBrowser(
                            AppContext.bugTrackingConfigBackup.urlNewBug[0].replace(
                                "=project_id",
                                "=" + CTextUtils.escapeURLString((String)hPrjts.get(sSelectedProject))));
                }

                JOptionPane.showMessageDialog(
                    null,
                    AppContext.localization.getTerm("warning.content.Must_link_with_third_party_systems"),
                    AppContext.localization.getTerm("window_title.Create_defect"),
                    JOptionPane.INFORMATION_MESSAGE);
                break;
            case 1:
                DefectCreatePanel dcp = new DefectCreatePanel(cesp, sessionId, executionId);
                // Cases 1 and 2 share campaignDefectDialog, which disposeExploratoryDefectDialog
                // closes.
                campaignDefectDialog = new com.zenrano.xstudio.gui.IconDialog();
                d = new CDimension(AppContext.scaleX, 860, 800);
                campaignDefectDialog.setPreferredSize(d);
                showDialog(campaignDefectDialog,
                        dcp,
                        AppContext.localization.getTerm("window_title.Create_defect"),
                        true,
                        true,
                        dcp.getButtonPanel().getDefaultButton(),
                        null);
                break;
            case 2:
                SessionDefectPanel sdfp = new SessionDefectPanel(cesp, sessionId, executionId);
                campaignDefectDialog = new com.zenrano.xstudio.gui.IconDialog();
                d = new CDimension(AppContext.scaleX, 860, 800);
                campaignDefectDialog.setPreferredSize(d);
                showDialog(campaignDefectDialog,
                        sdfp,
                        AppContext.localization.getTerm("window_title.Create_defect"),
                        true,
                        true,
                        sdfp.getButtonPanel().getDefaultButton(),
                        null);
                break;
            case 10:
            case 15:
                extDefEnum = ServiceLocator.getExtra(0).getProjects().elements();
                while(extDefEnum.hasMoreElements())
                {
                    LabeledItem li = (LabeledItem)extDefEnum.nextElement();
                    String projectName = li.label;
                    String projectId = "" + li.index;
                    v.add(projectName);
                    hPrjts.put(projectName, projectId);
                }

                if(v.size() > 1)
                {
                    String[] projects = new String[v.size()];
                    for(int i = 0; i < v.size(); i++)
                    {
                        projects[i] = (String)v.get(i);
                    }
                    sSelectedProject = (String)JOptionPane
                                              .showInputDialog(
                                                      null,
                                                      AppContext.localization.getTerm("element.Project") + ":",
                                                      AppContext.localization.getTerm("info.title.Select_dest_project"),
                                                      JOptionPane.QUESTION_MESSAGE,
                                                      null,
                                                      projects,
                                                      projects[0]);

                }
                else if(v.size() == 1)
                {
                    sSelectedProject = (String)v.get(0);
                }
                else
                {
                    disposeExploratoryDefectDialog();
                    return;
                }

                if(sSelectedProject == null)
                {
                    return;
                }

                if(AppContext.bugTrackingConfigBackup.isSynchronous(0))
                {
                    // Unlike the failed-test path, only the session panel and the project name are
                    // passed. No execution, ids or step are set.
                    CreateExternalDefectPanel cupp = new CreateExternalDefectPanel(
                        cesp,
                        sSelectedProject);

                    // ---- Defects dialog ----
                    syncDefectDialog = new com.zenrano.xstudio.gui.IconDialog();
                    d = new CDimension(AppContext.scaleX, 860, 800);
                    syncDefectDialog.setPreferredSize(d);
                    showDialog(syncDefectDialog,
                            cupp,
                            AppContext.localization.getTerm("window_title.Create_defect"),
                            true,
                            false,
                            cupp.getButtons().getDefaultButton(),
                            cupp.getDetails().getField(1).getInputComponent());
                }
                else
                {
                    CUtils.openBrowser(
                        AppContext.bugTrackingConfigBackup.urlNewBug[0].replace(
                            "project_id",
                            CTextUtils.escapeURLString((String)hPrjts.get(sSelectedProject))));
                    JOptionPane.showMessageDialog(
                        null,
                        AppContext.localization.getTerm("warning.content.Must_link_with_third_party_systems"),
                        AppContext.localization.getTerm("window_title.Create_defect"),
                        JOptionPane.INFORMATION_MESSAGE);
                }

                break;
            case 16:
                extDefEnum = ServiceLocator.getExtra(0).getProjects().elements();
                while(extDefEnum.hasMoreElements())
                {
                    LabeledItem li = (LabeledItem)extDefEnum.nextElement();
                    String projectName = li.label;
                    // For 16 the label itself is the id that goes into the URL.
                    String projectId = "" + li.label;
                    v.add(projectName);
                    hPrjts.put(projectName, projectId);
                }

                if(v.size() > 1)
                {
                    String[] projects = new String[v.size()];
                    for(int i = 0; i < v.size(); i++)
                    {
                        projects[i] = (String)v.get(i);
                    }
                    sSelectedProject = (String)JOptionPane
                                              .showInputDialog(
                                                      null,
                                                      AppContext.localization.getTerm("element.Project") + ":",
                                                      AppContext.localization.getTerm("info.title.Select_dest_project"),
                                                      JOptionPane.QUESTION_MESSAGE,
                                                      null,
                                                      projects,
                                                      projects[0]);

                }
                else if(v.size() == 1)
                {
                    sSelectedProject = (String)v.get(0);
                }
                else
                {
                    disposeExploratoryDefectDialog();
                    return;
                }

                if(sSelectedProject == null)
                {
                    return;
                }

                if(AppContext.bugTrackingConfigBackup.isSynchronous(0))
                {
                    CreateExternalDefectPanel cupp = new CreateExternalDefectPanel(
                        cesp,
                        sSelectedProject);

                    // ---- Defects dialog ----
                    syncDefectDialog = new com.zenrano.xstudio.gui.IconDialog();
                    d = new CDimension(AppContext.scaleX, 860, 800);
                    syncDefectDialog.setPreferredSize(d);
                    showDialog(syncDefectDialog,
                            cupp,
                            AppContext.localization.getTerm("window_title.Create_defect"),
                            true,
                            false,
                            cupp.getButtons().getDefaultButton(),
                            cupp.getDetails().getField(1).getInputComponent());
                }
                else
                {
                    CUtils.openBrowser(
                        AppContext.bugTrackingConfigBackup.urlNewBug[0].replace(
                            "project_id",
                            CTextUtils.escapeURLString((String)hPrjts.get(sSelectedProject))));
                    JOptionPane.showMessageDialog(
                        null,
                        AppContext.localization.getTerm("warning.content.Must_link_with_third_party_systems"),
                        AppContext.localization.getTerm("window_title.Create_defect"),
                        JOptionPane.INFORMATION_MESSAGE);
                }

                break;
            case 5:
                String sBrowserPageURL = AppContext.bugTrackingConfigBackup.urlNewBug[0];
                CUtils.openBrowser(sBrowserPageURL);
                JOptionPane.showMessageDialog(
                    null,
                    AppContext.localization.getTerm("warning.content.Must_link_with_third_party_systems"),
                    AppContext.localization.getTerm("window_title.Create_defect"),
                    JOptionPane.INFORMATION_MESSAGE);
                break;
            default:
                break;
        }
    }

    public static void disposeExploratoryDefectDialog()
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[actions       ]  ", "disposing create defect from exploratory session...");
        campaignDefectDialog.dispose();
    }

    /**
     * Export a session and its attachments to an XML file for third-party
     * treatment, then run the configured export script on that file
     */
    public static void exportSessionForThirdParty(Campaign c)
    {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                "[actions       ]  ", "exporting session for third-party treatment...");

        int sessionId = c.getSessionId();

        // The destination folder must exist, the session folder is created if needed
        String exportDestinationFolderPath =
            AppContext.applicationConfigBackup.getBatchFailedTestXmlExportDestinationFolder();
        // Without the configured destination folder nothing is written and no trace is emitted.
        if(!(new File(exportDestinationFolderPath)).exists())
        {
            return;
        }
        String sessionDestinationFolderPath =
                exportDestinationFolderPath + "/session_" + sessionId;
        File sessionDestinationFolder = new File(sessionDestinationFolderPath);
        // mkdirs is attempted only when the folder is missing. If creation fails the export stops
        // silently, with no trace.
        if(!sessionDestinationFolder.exists() && !sessionDestinationFolder.mkdirs())
        {
            return;
        }

        StringBuffer resultsXMLData = new StringBuffer();
        resultsXMLData.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
        // The export root records the current time and AppContext.currentBuildName as author.
        resultsXMLData.append("<export date=\"" + CCalendarUtils.getCurrentTime() + "\" " +
                                                "author=\"" + AppContext.currentBuildName + "\">\n");
        // The session XML is requested with maxRecentItems passed as the second argument, as text.
        resultsXMLData.append(ServiceLocator.getUserService().getSessionXml("" + sessionId,
                                                                 "" + AppContext.maxRecentItems));
        resultsXMLData.append("</export>\n");

        // Save the list to an XML file
        File exportFile = new File(sessionDestinationFolderPath +
                                       "/batch_xml_export.xml");
        // The file is written before any attachment download, so it exists even if a download
        // later fails.
        CFileWriter.write(exportFile, resultsXMLData.toString());

        // Download any attachment referenced in the XML data
        String attachmentsSearchPath = "//attachment";
        // The attachment list is read from the in-memory XML text, not from the file just written.
        // Both hold the same content.
        NodeList attachments = CXmlDocumentFactory
                                   .getNodeObjListFromXPath(
                                       CXmlDocumentFactory.createXMLDoc(resultsXMLData.toString()),
                                       attachmentsSearchPath);
        for(int k = 0; k < attachments.getLength(); k++)
        {
            Node currentAttachmentNode = attachments.item(k);
            // The type of the parent node
            String parentNodeType = currentAttachmentNode.getParentNode()
                                        .getNodeName();
            // The parent element name decides the table the attachments are fetched from.
            short parentShortType = NodeInfo2.parseType(parentNodeType);

            // The id of the current item is stored in the attachment node
            String parentNodeId = currentAttachmentNode.getAttributes()
                                      .getNamedItem("id").getNodeValue();
            CMutableBoolean successFlag = new CMutableBoolean(true);
            try
            {
                ServiceLocator.getConfigService().downloadAttachments(
                    NodeInfo2.tableName(parentShortType),
                    parentNodeId,
                    false,
                    sessionDestinationFolderPath,
                    parentNodeType + parentNodeId + "_",
                    successFlag);
            }
            catch(Exception exc)
            {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true,
                        "[actions       ]  ", "couldn't download attachment");
                // Any failure stops the whole export, including the script run. The XML file and
                // the attachments already downloaded stay in the session folder.
                return;
            }
        }

        // Execute the configured script on the exported XML file
        String scriptPath = AppContext.applicationConfigBackup.getBatchFailedTestXmlExportScriptPath();
        // A blank or whitespace-only script path skips execution. The XML file and attachments are
        // still exported.
        if(scriptPath.trim().length() > 0)
        {
            // Replace the %path_xml_file% parameter with the quoted path of the exported XML file
            scriptPath = scriptPath.
                replace("%path_xml_file%",
                    CFileUtils.quoteFilePath(sessionDestinationFolderPath +
                                                 "/batch_xml_export.xml"));

            // The script runs with the session folder as its directory, so relative paths in the
            // script resolve next to the exported files.
            CRunner runner = new CRunner(
                "[" + scriptPath + "]",
                scriptPath,
                sessionDestinationFolder);
            int returnCode = 2;

            returnCode = runner.requestAction((short) 0, (short) -2);
            // Only a result of 2 counts as failure. Any other return code is reported as success.
            if(returnCode == 2)
            {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true,
                        "[actions       ]  ",
                        "Script execution \"" + scriptPath + "\" failed!");
            }
            else
            {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                        "[actions       ]  ",
                        "Script execution \"" + scriptPath + "\" succeeded");
            }
        }
        else
        {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
                    "[actions       ]  ", "No script to execute");
        }
    }

}
