package acme;

import com.zenrano.xagent.launcher.CManualLauncher;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.ui.CDimension;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio.gui.IconDialog;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import org.w3c.dom.Node;

/**
 * Static entry points that build and show the application's dialogs. Each dialog kind has one
 * static field, so a second show of the same kind replaces the reference, and the matching dispose
 * method reaches only the most recent dialog.
 */
public class PanelNavigator implements ImportTask, IConstants, IConstantsThread
{

    private static IconDialog guiPanel;

    private static IconDialog syncDefectDialog;

    private static IconDialog createDefectDialog;

    private static IconDialog linkDefectDialog;

    private static IconDialog editDefectDialog;

    private static IconDialog createScheduleDialog;

    private static IconDialog addAttributeDialog;

    private static IconDialog addParamDialog;

    private static IconDialog addCustomFieldDialog;

    private static IconDialog addAbsenceDialog;

    private static IconDialog addHolidayDialog;

    private static IconDialog createHardDiskWindow;

    private static IconDialog createOidWindow;

    private static IconDialog editDialogAlt;

    private static IconDialog assetDialog;

    private static IconDialog addTimetagDialog;

    private static IconDialog createTrackDialog;


    private static IconDialog chartsChooserDialog;

    private static IconDialog addConfFormDialog;

    private static IconDialog paramDialogAlt;

    private static IconDialog addReusableTestcaseDialog;

    private static IconDialog absenceDialogAlt;

    private static IconDialog specDialog;

    private static IconDialog editAttributeDialog;

    private static IconDialog editParamDialog;

    protected static ProgressMonitor progressMonitor;

    protected static PdfReport pdfReport;

    protected static MainView currentView;

    protected static ConnectionMonitor connectionMonitor;


    /**
     * Starts defect creation from the manual launcher. Values 1 and 2 open an in-application
     * dialog. Value 5 fills the URL template directly. 3, 4, 6 to 16 first resolve a destination
     * project, then either open a dialog (10, 15 and 16 when synchronous) or open the filled URL
     * in the browser. Any other value does nothing.
     */
    public static void showCreateDefectFromLauncher(CManualLauncher launcher, int selectedId, int testId, int executionId, int instanceId, String description, String stepsToReproduce)
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "showing create defect dialog box from manual launcher...");

        @SuppressWarnings("rawtypes")
        Hashtable h = new Hashtable();

        Vector v = new Vector();

        Hashtable h2 = new Hashtable();

        String currentDataPath = "";

        // Template of the first configured tracker. The browser branches fill it or replace
        // placeholders in it.
        String url = Globals.bugTrackingConfigBackup.urlNewBug[0];

        // the value selects the defect tracking system in use
        switch (Globals.selectedColumns[0])
        {
            case 1:
                CreateDefectPanel2 addDefectPanel2 = new CreateDefectPanel2(selectedId, testId, executionId, instanceId, description, stepsToReproduce);
                createDefectDialog = new IconDialog();
                createDefectDialog.setPreferredSize(new CDimension(Globals.scaleX, 860, 800));
                showDialog(createDefectDialog, addDefectPanel2, Globals.localization.getTerm("window_title.Create_defect"), true, false, addDefectPanel2.getButtonPanel().getDefaultButton(), null);
                break;

            case 2:
                TabContainer integratedDefectManager = new TabContainer(selectedId, testId, executionId, instanceId);
                createDefectDialog = new IconDialog();
                createDefectDialog.setPreferredSize(new CDimension(Globals.scaleX, 860, 800));
                showDialog(createDefectDialog, integratedDefectManager, Globals.localization.getTerm("window_title.Create_defect"), true, false, integratedDefectManager.getButtonPanel().getDefaultButton(), null);
                break;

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
                Enumeration e2 = Services.getExtra(0).getProjects().elements();
                while (e2.hasMoreElements())
                {
                    LabeledItem labeledItem = (LabeledItem) e2.nextElement();
                    String projectName = labeledItem.label;
                    String tmp = "";
                    // Each tracker value takes its project key from a different part of the item:
                    // 3, 7 and 8 use value, 4 uses label, 6, 9 and 13 use index, and 11 and 14 ask
                    // the connector for the root project of the index. For 12 no branch matches,
                    // so the key stays an empty string.
                    if (Globals.selectedColumns[0] == 7)
                    {
                        tmp = labeledItem.value;
                    } else if (Globals.selectedColumns[0] == 8)
                    {
                        tmp = labeledItem.value;
                    } else if (Globals.selectedColumns[0] == 4)
                    {
                        tmp = labeledItem.label;
                    } else if (Globals.selectedColumns[0] == 6 ||
                            Globals.selectedColumns[0] == 10 ||
                            Globals.selectedColumns[0] == 13)
                    {
                        tmp = "" + labeledItem.index;
                    } else if (Globals.selectedColumns[0] == 3)
                    {
                        tmp = "" + labeledItem.value;
                    } else if (Globals.selectedColumns[0] == 11)
                    {
                        // With value 11 the service in slot 0 must be a MantisBugTracker, and with
                        // 14 a MantisConnector. Otherwise these casts throw ClassCastException.
                        tmp = "" + ((MantisBugTracker) Services.getExtra(0)).getRootProjectId(labeledItem.index);
                    } else if (Globals.selectedColumns[0] == 14)
                    {
                        tmp = "" + ((MantisConnector) Services.getExtra(0)).findRootProject(labeledItem.index);
                    }
                    else if ( Globals.selectedColumns[0] == 9)
                    {
                        tmp = "" + labeledItem.index;
                    }

                    v.add(projectName);
                    // If two projects share a label, v lists that label twice but h2 keeps only
                    // the key of the later one. Both entries in the chooser then lead to the same
                    // project.
                    h2.put(projectName, tmp);
                }

                String projectLabel = null;
                // With several projects the user picks one, and the first in getProjects order is
                // preselected. A single project is taken without asking.
                if (v.size() > 1)
                {
                    String[] labels = new String[v.size()];
                    for (int i = 0; i < v.size(); i++)
                    {
                        labels[i] = (String) v.get(i);
                    }
                    projectLabel = (String) JOptionPane.showInputDialog(null, Globals.localization.getTerm("element.Project") + ":", Globals.localization.getTerm("info.title.Select_dest_project"), JOptionPane.QUESTION_MESSAGE, null, labels, labels[0]);
                } else if (v.size() == 1)
                {
                    projectLabel = (String) v.get(0);
                } else
                {
                    // With no projects there is nothing to file against: any open create-defect
                    // dialog is closed and no URL is opened.
                    disposeCreateDefect();
                    return;
                }

                // A cancelled chooser returns null, and the method stops without opening the
                // browser.
                if (projectLabel == null) return;

                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "opening third-aprty URL to create a new issue:");
                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "- urlCreateBug (before) : " + url);
                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "- projectKey            : " + h2.get(projectLabel));
                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "- defectDescription     : " + description);
                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "- defectStepsToReproduce: " + stepsToReproduce);

                // The key passed here may be empty (value 12, see above). The result is logged
                // with its length before it is opened.
                url = DescriptionFormatter.fillUrlTemplate(Globals.selectedColumns[0], url, (String) h2.get(projectLabel), description, stepsToReproduce);

                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "- urlCreateBug          : " + url);
                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "- length                : " + url.length());

                CUtils.openBrowser(url);
                JOptionPane.showMessageDialog(null, Globals.localization.getTerm("warning.content.Must_link_with_third_party_systems"), Globals.localization.getTerm("window_title.Create_defect"), JOptionPane.INFORMATION_MESSAGE);
                break;

            case 5:
                // Every occurrence of the literal tokens bug_description and step_to_reproduce in
                // the template is replaced. The description is reduced to plain text and the steps
                // to Trac formatting. Both are URI-escaped so their text cannot break the query
                // string.
                url = url.replace("bug_description", CTextUtils.escapeURIParameters(CConversionUtils.pseudoHtmlToPlainTextFormatting(description)));
                url = url.replace("step_to_reproduce", CTextUtils.escapeURIParameters(CConversionUtils.pseudoHtmlToTracFormatting(stepsToReproduce)));
                CTraceUtils.trace((short) 1, Globals.traceLevel, true, "[actions       ]  ", "URL length: "+ url.length());
                CUtils.openBrowser(url);
                JOptionPane.showMessageDialog(null, Globals.localization.getTerm("warning.content.Must_link_with_third_party_systems"), Globals.localization.getTerm("window_title.Create_defect"), JOptionPane.INFORMATION_MESSAGE);
                break;

            case 10:
            case 15:
                Enumeration e3 = Services.getExtra(0).getProjects().elements();
                while (e3.hasMoreElements())
                {
                    LabeledItem labeledItem = (LabeledItem) e3.nextElement();
                    String projectName = labeledItem.label;
                    // Key is the project index as text, e.g. index 42 gives "42".
                    String tmp = "" + labeledItem.index;
                    v.add(projectName);
                    h2.put(projectName, tmp);
                }

                projectLabel = null;
                if (v.size() > 1)
                {
                    String[] labels = new String[v.size()];
                    for (int i = 0; i < v.size(); i++)
                    {
                        labels[i] = (String) v.get(i);
                    }
                    projectLabel = (String) JOptionPane.showInputDialog(null, Globals.localization.getTerm("element.Project") + ":", Globals.localization.getTerm("info.title.Select_dest_project"), JOptionPane.QUESTION_MESSAGE, null, labels, labels[0]);
                } else if (v.size() == 1)
                {
                    projectLabel = (String) v.get(0);
                } else
                {
                    disposeCreateDefect();
                    return;
                }

                if (projectLabel == null) return;

                // In synchronous mode the defect is created through the in-application panel. The
                // break below skips the browser path entirely.
                if (Globals.bugTrackingConfigBackup.isSynchronous(0))
                {
                    CreateExternalDefectPanel createExternalDefectPanel = new CreateExternalDefectPanel(launcher, projectLabel, description, stepsToReproduce);
                    // The panel takes a list of selected ids, so the single selectedId is wrapped
                    // in a one-element Vector.
                    Vector execIds = new Vector();
                    execIds.add(Integer.valueOf(selectedId));
                    createExternalDefectPanel.setExecutionId(executionId);
                    createExternalDefectPanel.setSelectedIds(execIds);
                    createExternalDefectPanel.setInstanceId(instanceId);
                    syncDefectDialog = new IconDialog();
                    syncDefectDialog.setPreferredSize(new CDimension(Globals.scaleX, 860, 800));
                    // Initial focus goes to field 1 of the details form, and the default button
                    // comes from the panel's button bar.
                    showDialog(syncDefectDialog, createExternalDefectPanel, Globals.localization.getTerm("window_title.Create_defect"), true, false, createExternalDefectPanel.getButtons().getDefaultButton(), createExternalDefectPanel.getDetails().getField(1).getFocusComponent());
                    break;
                }

                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "opening third-aprty URL to create a new issue:");
                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "- urlCreateBug (before) : " + url);
                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "- projectKey            : " + h2.get(projectLabel));
                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "- defectDescription     : " + description);
                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "- defectStepsToReproduce: " + stepsToReproduce);

                url = DescriptionFormatter.fillUrlTemplate(Globals.selectedColumns[0], url, (String) h2.get(projectLabel), description, stepsToReproduce);

                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "- urlCreateBug          : " + url);
                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "- length                : " + url.length());

                CUtils.openBrowser(url);
                JOptionPane.showMessageDialog(null, Globals.localization.getTerm("warning.content.Must_link_with_third_party_systems"), Globals.localization.getTerm("window_title.Create_defect"), JOptionPane.INFORMATION_MESSAGE);
                break;

            case 16:
                Enumeration e4 = Services.getExtra(0).getProjects().elements();
                while (e4.hasMoreElements())
                {
                    LabeledItem labeledItem = (LabeledItem) e4.nextElement();
                    String projectName = labeledItem.label;
                    // For value 16 the project key is the label itself.
                    String tmp = "" + labeledItem.label;
                    v.add(projectName);
                    h2.put(projectName, tmp);
                }

                projectLabel = null;
                if (v.size() > 1)
                {
                    String[] labels = new String[v.size()];
                    for (int i = 0; i < v.size(); i++)
                    {
                        labels[i] = (String) v.get(i);
                    }
                    projectLabel = (String) JOptionPane.showInputDialog(null, Globals.localization.getTerm("element.Project") + ":", Globals.localization.getTerm("info.title.Select_dest_project"), JOptionPane.QUESTION_MESSAGE, null, labels, labels[0]);
                } else if (v.size() == 1)
                {
                    projectLabel = (String) v.get(0);
                } else
                {
                    disposeCreateDefect();
                    return;
                }

                if (projectLabel == null) return;

                // Same synchronous rule as for 10 and 15: the panel replaces the browser URL.
                if (Globals.bugTrackingConfigBackup.isSynchronous(0))
                {
                    CreateExternalDefectPanel createExternalDefectPanel = new CreateExternalDefectPanel(launcher, projectLabel, description, stepsToReproduce);
                    Vector execIds = new Vector();
                    execIds.add(Integer.valueOf(selectedId));
                    createExternalDefectPanel.setExecutionId(executionId);
                    createExternalDefectPanel.setSelectedIds(execIds);
                    createExternalDefectPanel.setInstanceId(instanceId);
                    syncDefectDialog = new IconDialog();
                    syncDefectDialog.setPreferredSize(new CDimension(Globals.scaleX, 860, 800));
                    showDialog(syncDefectDialog, createExternalDefectPanel, Globals.localization.getTerm("window_title.Create_defect"), true, false, createExternalDefectPanel.getButtons().getDefaultButton(), createExternalDefectPanel.getDetails().getField(1).getFocusComponent());
                    break;
                }

                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "opening third-aprty URL to create a new issue:");
                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "- urlCreateBug (before) : " + url);
                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "- projectKey            : " + h2.get(projectLabel));
                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "- defectDescription     : " + description);
                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "- defectStepsToReproduce: " + stepsToReproduce);

                url = DescriptionFormatter.fillUrlTemplate(Globals.selectedColumns[0], url, (String) h2.get(projectLabel), description, stepsToReproduce);

                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "- urlCreateBug          : " + url);
                CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "- length                : " + url.length());

                CUtils.openBrowser(url);
                JOptionPane.showMessageDialog(null, Globals.localization.getTerm("warning.content.Must_link_with_third_party_systems"), Globals.localization.getTerm("window_title.Create_defect"), JOptionPane.INFORMATION_MESSAGE);
                break;

            default:
                break;
        }
    }

    public static void disposeCreateDefect()
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "disposing create defect from manual launcher...");
        // Checks for null and visibility, so this may be called before the dialog was ever shown
        // or after it was closed. It is also reached when no project exists.
        if (createDefectDialog != null && createDefectDialog.isVisible()) createDefectDialog.dispose();
    }

    public static void showLinkDefect(int selectedId, int testId, int executionId, int instanceId)
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "showing link defect dialog box from manual launcher...");
        LinkDefectPanel linkDefectPanel = new LinkDefectPanel(selectedId, testId, executionId, instanceId);
        linkDefectDialog = new IconDialog();
        showDialog(linkDefectDialog, linkDefectPanel, Globals.localization.getTerm("window_title.Link_defect"), true, false, linkDefectPanel.getButtonBar().getDefaultButton(), null);
    }

    public static void disposeLinkDefect()
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "disposing link defect from manual launcher...");
        // The field is dereferenced directly, so this is valid only after showLinkDefect has set
        // it.
        linkDefectDialog.dispose();
    }

    public static void showEditDefect(String bugId, BasePanel2 element, CManualLauncher launcher, int executionId, int startingStepIndex, int runId, int testPlanId)
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "showing edit defect dialog box from manual launcher...");
        short defectType = Services.getConfigService().getDefectType(bugId);
        // Defect types 1 and 2 are treated as common when the defect node is fetched. Every other
        // type is not.
        boolean isCommon = defectType == 1 || defectType == 2;

        // The recent-items limit is passed as a string, e.g. 10 becomes "10".
        Node bugNode = Services.getConfigService().getDefectNode(bugId, isCommon, Globals.localization, "" + Globals.maxRecentItems, Globals.applicationConfigBackup.isDefectExternalIdEditionEnabled());
        DefectEditPanel defectEditPanel = new DefectEditPanel(element, null, bugNode, true);
        defectEditPanel.setLauncher(launcher, testPlanId);
        editDefectDialog = new IconDialog();
        showDialog(editDefectDialog, defectEditPanel, Globals.localization.getTerm("window_title.Edit_defect"), false, false, null, null);
    }

    public static void disposeEditDefect()
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "disposing edit defect from manual launcher...");
        // Valid only after showEditDefect has set the field.
        editDefectDialog.dispose();
    }

    public static void showGenerateSpecifications(FolderDetailsPanel panel)
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "showing generate specifications dialog box...");
        GenerateSpecificationPanel generateSpecificationPanel = new GenerateSpecificationPanel(panel);
        specDialog = new IconDialog();
        showDialog(specDialog, generateSpecificationPanel, Globals.localization.getTerm("window_title.Generate_specifications"), false, false, generateSpecificationPanel.getButtons().getDefaultButton(), null);
    }

    public static void disposeGenerateSpecifications()
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "disposing generate specifications...");
        // Valid only after showGenerateSpecifications has set the field.
        specDialog.dispose();
    }

    public static void showGenerateTests(FolderDetailsPanel panel)
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "showing generate tests dialog box...");
        GenerateTestPanel generateTestPanel = new GenerateTestPanel(panel);
        // The generate-tests dialog is kept in editAttributeDialog. disposeGenerateTests disposes
        // this same field, so the two must stay paired.
        editAttributeDialog = new IconDialog();
        showDialog(editAttributeDialog, generateTestPanel, Globals.localization.getTerm("window_title.Generate_tests"), false, false, generateTestPanel.getButtonPanel().getDefaultButton(), null);
    }

    public static void disposeGenerateTests()
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "disposing generate tests...");
        // Disposes whatever showGenerateTests last stored in editAttributeDialog.
        editAttributeDialog.dispose();
    }

    public static void showGenerateTestcases(TabbedOwner panel)
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "showing generate testcases dialog box...");

        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "generating testcases from exploratory session...");
        String title = panel.getDetailsView().getTitle();
        String notes = panel.getDetailsView().getNotes();
        // Test cases come from the session notes. Notes that yield no statements produce no
        // dialog.
        TestCaseParser tcParser = new TestCaseParser(notes);
        Vector statement = tcParser.parse();
        // On an empty parse only the error is shown and editParamDialog keeps its previous value.
        // disposeGenerateTestcases would then act on that older dialog.
        if (statement.size() == 0)
        {
            CUtils.showErrorMessage(panel.getCore(), Globals.localization.getTerm("error.title.Operation_impossible"), Globals.localization.getTerm("error.content.Notes_not_written_in_PDNL"), Globals.localization.getTerm("error.resolution.Write_notes_in_PDNL"), 2);
            return;
        }

        GenerateTestPanel2 newPanel = new GenerateTestPanel2(panel, "", title, statement);
        // The generate-testcases dialog is kept in editParamDialog, which disposeGenerateTestcases
        // disposes.
        editParamDialog = new IconDialog();
        editParamDialog.setPreferredSize(new CDimension(Globals.scaleX, 800, 700));
        showDialog(editParamDialog, newPanel, Globals.localization.getTerm("window_title.Generate_testcases"), false, false, newPanel.getButtonBar().getDefaultButton(), null);
    }

    public static void disposeGenerateTestcases()
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "disposing generate testcases...");
        editParamDialog.dispose();
    }

    public static void showCreateSchedule(CampaignResultsPanel panel)
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "showing create schedule dialog box...");
        CreateSchedulePanel createSchedulePanel = new CreateSchedulePanel(panel);
        // With a null core no dialog is built, and createScheduleDialog keeps whatever it held
        // before. disposeCreateSchedule then reaches that older dialog or null.
        if (createSchedulePanel.getCore() != null)
        {
            createScheduleDialog = new IconDialog();
            createScheduleDialog.setPreferredSize(new CDimension(Globals.scaleX, 900, 700));
            // Initial focus goes to the first field of the schedule form.
            showDialog(createScheduleDialog, createSchedulePanel, Globals.localization.getTerm("window_title.Create_schedule"), false, false, createSchedulePanel.getButtonPanel().getDefaultButton(), createSchedulePanel.getDetailsForm().getField(0).getFocusComponent());
        }
    }

    public static void disposeCreateSchedule()
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "disposing create schedule...");
        // Valid only after showCreateSchedule has actually shown a dialog.
        createScheduleDialog.dispose();
    }

    public static void showAddAttribute(PanelContext panel)
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "showing add attribute dialog box...");
        CreateAttributePanel createAttributePanel = new CreateAttributePanel(panel);
        addAttributeDialog = new IconDialog();
        showDialog(addAttributeDialog, createAttributePanel, Globals.localization.getTerm("window_title.Create_attribute"), true, false, createAttributePanel.getButtonBar().getDefaultButton(), createAttributePanel.getFormView().getField(0).getFocusComponent());
    }

    public static void disposeAddAttribute()
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "disposing add attribute...");
        // Valid only after showAddAttribute has set the field.
        addAttributeDialog.dispose();
    }

    public static void showAddParam(PanelContext panel)
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "showing add param dialog box...");
        CreateParamPanel2 createParamPanel2 = new CreateParamPanel2(panel);
        addParamDialog = new IconDialog();
        showDialog(addParamDialog, createParamPanel2, Globals.localization.getTerm("window_title.Create_param"), true, false, createParamPanel2.getButtonPanel().getDefaultButton(), createParamPanel2.getFormPanel().getField(0).getFocusComponent());
    }

    public static void disposeAddParam()
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "disposing add param...");
        // Valid only after showAddParam has set the field.
        addParamDialog.dispose();
    }

    public static void showAddCustomField(BasePanel panel, short extensionOwnerType)
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "showing add customfield dialog box...");
        CreateCustomFieldPanel createCustomFieldPanel = new CreateCustomFieldPanel(panel, extensionOwnerType);
        addCustomFieldDialog = new IconDialog();
        addCustomFieldDialog.setPreferredSize(new CDimension(Globals.scaleX, 650, 400));
        // Unlike the other dialogs, this one is shown without a default button or initial focus
        // component.
        showDialog(addCustomFieldDialog, createCustomFieldPanel, Globals.localization.getTerm("window_title.Create_custom_field"), false, false);
    }

    public static void disposeAddCustomField()
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "disposing add custom field...");
        // Valid only after showAddCustomField has set the field.
        addCustomFieldDialog.dispose();
    }

    public static void showAddAbsence(ParentView panel)
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "showing add absence dialog box...");
        CreateAbsencePanel createAbsencePanel = new CreateAbsencePanel(panel);
        addAbsenceDialog = new IconDialog();
        showDialog(addAbsenceDialog, createAbsencePanel, Globals.localization.getTerm("window_title.Create_absence"), false, false, createAbsencePanel.getButtonPanel().getDefaultButton(), null);
    }

    public static void disposeAddAbsence()
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "disposing add absence...");
        // Valid only after showAddAbsence has set the field.
        addAbsenceDialog.dispose();
    }

    public static void showAddHoliday(TabbedCountryPanel panel)
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "showing add holiday dialog box...");
        CreateHolidayPanel createHolidayPanel = new CreateHolidayPanel(panel);
        addHolidayDialog = new IconDialog();
        showDialog(addHolidayDialog, createHolidayPanel, Globals.localization.getTerm("window_title.Create_holiday"), true, false, createHolidayPanel.getButtonBar().getDefaultButton(), null);
    }

    public static void disposeAddHoliday()
    {
        CTraceUtils.trace((short) 3, Globals.traceLevel, true, "[actions       ]  ", "disposing add holiday...");
        // Valid only after showAddHoliday has set the field.
        addHolidayDialog.dispose();
    }
}
