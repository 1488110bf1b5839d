/*
 * Builds a defect form from the tracker's template, optionally pre-filled with a summary and
 * description. On submit it creates the issue, links it to test execution records or an
 * exploratory session, writes an audit change and notifies the trigger. Which link path runs
 * depends on the constructor used and on the ids pushed in through the setters, so those must be
 * set before submit. A refusal by the tracker keeps the panel open, while most later failures
 * prompt a restart and close the dialog through PanelNavigator. The static createDefect runs the
 * same pipeline without any UI and reports the outcome as its return value.
 */
package acme;

import com.zenrano.xagent.launcher.CManualLauncher;
import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.type.descriptor.CExternalIssueDescriptor;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xlauncher.tabular_step_manual.CLauncherImpl;
import com.zenrano.xstudio.gui.ElementIconLoader;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Panel that creates an issue in an external tracker through ServiceLocator.getBugTrackingEngine(0), then
 * links it to whichever context opened it (execution steps, an exploratory session or a manual
 * launcher), records an audit entry and fires the bug-created trigger.
 */
public class CreateExternalDefectPanel extends ResultsTabsPanel {

    /**
     * Form built over the XML form root; it is passed to the tracker's createIssue on submit.
     */
    private FormPanel detailsForm;

    private ControlBar buttons;

    /**
     * Tracker key passed to getEmptyForm, createIssue and removeIssues; the folder constructor
     * uses the tree node's name.
     */
    private String key = "";

    // optional members
    private SessionDisplayPanel2 execution;

    /**
     * Execution, step and instance ids start at -1, which fails the positive-id checks in submit
     * until a setter supplies a real id.
     */
    private int executionId = -1;

    private int stepId = -1;

    /**
     * stepIndex uses -1 as its unset value because submit accepts any index of 0 or more.
     */
    private int stepIndex = -1;

    /**
     * Ids of the selected records; null until setSelectedIds is called. The execution branch needs
     * it non-empty, and the launcher branch reads its first element as an Integer.
     */
    private Vector selectedIds = null;

    private CreateExploratorySessionPanel exploratorySession;

    private CManualLauncher launcher;

    private int instanceId = -1;

    /**
     * Only a FolderDetailsPanel parent gets a built form, keyed by the tree node's name; for any
     * other parent initialize is not called, so the form, buttons and core panel stay null.
     */
    public CreateExternalDefectPanel(ResultsTabsPanel parent) {
        super(parent.getTreeTableNode());
        if (parent instanceof FolderDetailsPanel) {
            initialize(null, null, null, ((NodeInfo2) treeTableNode.getUserObject()).getName(), null, null);
        }
    }

    /**
     * With this constructor, submit links to execution records only once executionId, stepId,
     * stepIndex and selectedIds have been set.
     */
    public CreateExternalDefectPanel(SessionDisplayPanel2 execution, String key) {
        initialize(execution, null, null, key, null, null);
    }

    public CreateExternalDefectPanel(CreateExploratorySessionPanel exploratorySession, String key) {
        initialize(null, exploratorySession, null, key, null, null);
    }

    /**
     * The only constructor that pre-fills summary and description into the form.
     */
    public CreateExternalDefectPanel(CManualLauncher launcher, String key, String summary, String description) {
        initialize(null, null, launcher, key, summary, description);
    }

    /**
     * Stores the context fields, builds the form from either the tracker's template or a bare form
     * root, and lays out a details tab above the button bar in core.
     */
    private void initialize(SessionDisplayPanel2 execution, CreateExploratorySessionPanel exploratorySession, CManualLauncher launcher, String key, String summary, String description) {
        this.execution = execution;
        this.exploratorySession = exploratorySession;
        this.launcher = launcher;
        this.key = key;

        buttons = new ControlBar(0L + 1L + 2L, this);
        // init the details

        String formAsText = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form></form>";
        // For any tracker type outside these cases, formAsText keeps the bare form element, which
        // has no formItem children.
        switch (AppSettings.bugTrackingDatabaseTypes[0]) {
            case 10:
            case 15:
            case 16:
                formAsText = ServiceLocator.getBugTrackingEngine(0).getEmptyForm(key);
                break;
        }

        // The first child of the parsed document is taken as the form root, so the template has to
        // begin with the form element.
        Document xml = CXmlDocumentFactory.createXMLDoc(formAsText);
        Node formRoot = xml.getFirstChild();
        if (summary != null) {
            // The summary goes into the value attribute of formItem id 1, passed through
            // CTextUtils.left with 128; createDefect stores it unchanged instead.
            CXmlDocumentFactory.getNodeFromXPath(formRoot, "formItem[@id='1']/@value").setNodeValue(CTextUtils.left(summary, 128));
        }
        if (description != null) {
            // The description is added as a CDATA child of formItem id 2, so markup characters in
            // it stay text rather than being parsed.
            CDATASection cdata = xml.createCDATASection(description);
            CXmlDocumentFactory.getNodeFromXPath(formRoot, "formItem[@id='2']").appendChild(cdata);
        }
        // FormPanel gets this panel as its owner; createDefect passes null instead.
        detailsForm = new FormPanel(this, null, formRoot);

        JTabbedPane tabPanel = new JTabbedPane();

        tabPanel.setFont(AppSettings.normalPlainFont);
        tabPanel.setForeground(IConstantsStyle.COLOR_VERY_DARK_BLUE);
        tabPanel.setBorder(AppSettings.panelBorder);
        tabPanel.addTab(AppSettings.localization.getTerm("label.Details"), ElementIconLoader.getPreloadedIcon("EXCLAMATION_TREE"), detailsForm.getRootPanel(), AppSettings.localization.getTerm("tooltip.item._set", "label.some_details"));

        core = new JPanel(new BorderLayout());
        core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        core.add(tabPanel, BorderLayout.CENTER);
        core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * Empties the form and button panels; cancel and the closing paths of submit call it before
     * disposing the dialog.
     */
    @Override
    public void cleanup() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "disposing all internal components of CPanel_CreateDefectExternal_Synchronous...");
        detailsForm.getRootPanel().removeAll();
        buttons.getButtonPanel().removeAll();
    }

    @Override
    public void cancel() {
        // Cancel creates nothing in the tracker: it only clears components and closes the dialog.
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "cancel pressed");
        cleanup();

        PanelNavigator.disposeSyncDefectDialog();
    }

    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel crt dfct]  ", "submit pressed");
        // The tracker reads the issue fields from detailsForm; the returned record supplies the
        // id, name and description used for linking, audit and trigger.
        CExternalIssueDescriptor record = ServiceLocator.getBugTrackingEngine(0).createIssue(key, detailsForm);

        // Both a null record and a non-positive id mean the tracker refused the values; the panel
        // stays open without linking anything, so another issue type can be chosen.
        if ((record == null) || (record.id <= 0)) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't create the bug!");
            String title = AppSettings.localization.getTerm("error.title.Operation_impossible");
            String summary = AppSettings.localization.getTerm("error.content.Third_party_did_not_accept_values");
            String message = AppSettings.localization.getTerm("error.resolution.Select_different_issue_type");
            CUtils.showErrorMessage(core, title, summary, message, 0);
            return;

        } else {

            // If execution is set but any of these ids is missing, no later branch matches either,
            // because they need execution to be null or a session panel, so nothing is linked and
            // only the audit and refresh steps run.
            if ((execution != null) && (executionId > 0) && (stepId > 0) && (stepIndex >= 0) && (selectedIds != null) && (selectedIds.size() > 0)) {
                // The reader returns XML whose list/object/@id attributes are the execution record
                // ids for this execution, the selected items, the step and the index; each is
                // parsed as an int.
                Document xml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestExecutionsOnAgentInstanceXml("" + executionId, selectedIds, "" + stepId, "" + stepIndex));
                Vector ids = new Vector();
                NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(xml, "list/object/@id");
                for (int i = 0; i < list.getLength(); i++) {
                    ids.add(Integer.parseInt(list.item(i).getNodeValue()));
                }

                // link the new defect to the resolved records
                int result = ServiceLocator.getInserter().addTestExecutionsToDefect(0, ids, "" + record.id);
                // Success means one link per resolved id: 3 ids with a result of 2 is a failure,
                // leading to the restart prompt and dialog close while the issue already exists in
                // the tracker.
                if (result != ids.size()) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't associate the bug to the test execution!");
                    ErrorHandler2.promptRestartOnSqlError();
                    cleanup();

                    PanelNavigator.disposeSyncDefectDialog();
                    return;
                }
            } else if (exploratorySession != null) {
                int result;
                Vector ids;

                ids = new Vector();
                // This branch links exactly one id, the session's own.
                ids.add(Integer.valueOf(exploratorySession.getSessionId()));

                result = ServiceLocator.getInserter().linkDefectsToExploratorySessions(0, "" + record.id, ids, false);
                // Success requires a result of 1, the size of the one-element list.
                if (result != ids.size()) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't link the defect to the exploratory session!");
                    ErrorHandler2.promptRestartOnSqlError();
                    cleanup();

                    PanelNavigator.disposeSyncDefectDialog();
                    return;
                }

            } else if ((launcher != null) && (execution == null && exploratorySession == null)) {
                // Launcher context with neither an execution nor a session: records are resolved
                // by executionId, selectedIds and instanceId instead of by step id and index.
                Document xml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestExecutionsOnInstanceXml("" + executionId, selectedIds, "" + instanceId));

                Vector ids = new Vector();
                NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(xml, "list/object/@id");
                int i;
                for (i = 0; i < list.getLength(); i++) {
                    ids.add(Integer.parseInt(list.item(i).getNodeValue()));
                }

                // link the new defect to the resolved records
                int result = ServiceLocator.getInserter().addTestExecutionsToDefect(0, ids, "" + record.id);
                // On a link failure this path and the next only trace and return, leaving the
                // dialog open, unlike the execution and session paths.
                if (result != ids.size()) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't associate the bug to the test execution!");
                    return;
                }
                // For the three listed launcher classes, removeIssues(key) is called on the engine
                // and the launcher's defect list is refreshed for the first selected id; any other
                // launcher type gets neither step.
                if (launcher instanceof CLauncherImpl) {
                    ServiceLocator.getBugTrackingEngine(0).removeIssues(key);
                    ((CLauncherImpl) launcher).getGuiBuilder().refreshTestDefectList((Integer) selectedIds.get(0));
                } else if (launcher instanceof com.zenrano.xlauncher.tabular_manual.CLauncherImpl) {
                    ServiceLocator.getBugTrackingEngine(0).removeIssues(key);
                    ((com.zenrano.xlauncher.tabular_manual.CLauncherImpl) launcher).getGuiBuilder().refreshTestDefectList((Integer) selectedIds.get(0));
                } else if (launcher instanceof com.zenrano.xlauncher.tree_step_manual.CLauncherImpl) {
                    ServiceLocator.getBugTrackingEngine(0).removeIssues(key);
                    ((com.zenrano.xlauncher.tree_step_manual.CLauncherImpl) launcher).getGuiBuilder().refreshTestDefectList((Integer) selectedIds.get(0));
                }
            } else if (execution == null && exploratorySession == null) {
                // Reached with no context objects, as from the folder constructor; resolves and
                // links records like the launcher path but refreshes no launcher.
                Document xml = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestExecutionsOnInstanceXml("" + executionId, selectedIds, "" + instanceId));

                Vector ids = new Vector();
                NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(xml, "list/object/@id");
                int i;
                for (i = 0; i < list.getLength(); i++) {
                    ids.add(Integer.parseInt(list.item(i).getNodeValue()));
                }

                // link the new defect to the resolved records
                int result = ServiceLocator.getInserter().addTestExecutionsToDefect(0, ids, "" + record.id);
                if (result != ids.size()) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't associate the bug to the test execution!");
                    return;
                }
            }

            // audit the change
            Calendar timestamp = CCalendarUtils.getTimezonedInstance();

            // The change row gets kind "10", the issue id, a timezoned timestamp string, the
            // current user, "1", and the issue name with " (External issue)" appended; a negative
            // result counts as failure.
            int result = ServiceLocator.getInserter().insertChange("10", "" + record.id,
                    CCalendarUtils.calendarToString(timestamp), "" + AppSettings.currentUserId, "1", record.name + " (External issue)"
            );
            if (result < 0) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't insert the change!");
                ErrorHandler2.promptRestartOnSqlError();
                cleanup();

                PanelNavigator.disposeSyncDefectDialog();
                return;
            }

            // Only the execution context refreshes its step results, using the same stepId and
            // stepIndex that selected the records.
            if (execution != null) {
                execution.refreshResults(stepId, stepIndex);
            }

            // Skipped when no trigger is configured. The version id list holds the current user id
            // parsed as an int, so currentUserId has to be numeric. A result other than 1 is only
            // traced and does not undo the issue, links or audit.
            if (AppSettings.trigger != null) {
                Vector versionIds = new Vector();
                versionIds.add(Integer.parseInt(AppSettings.currentUserId));

                if (AppSettings.trigger.onBugCreated(
                        record.id, record.name, record.description, "",
                        (short) -1, -1, -1,
                        (short) -1, (short) -1,
                        (short) -1, Integer.parseInt(AppSettings.currentUserId),
                        versionIds, new Vector(), null,
                        null, null, null, null).getResult() != 1) {
                    CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ", "trigger.onBugCreated() returned a failure!");
                }
            }

            // After full success the defect view is refreshed, then the panel is cleared and the
            // dialog closed.
            AppSettings.contentPanel.refreshDefects();

            cleanup();

            PanelNavigator.disposeSyncDefectDialog();
        }
    }

    /**
     * Variant with no UI: id is the execution id, id2 the single step id, instanceId the instance.
     * Returns the new issue id, or -1 if creation, linking or auditing fails; a -1 returned after
     * creation leaves the tracker issue in place.
     */
    public static int createDefect(String key, String summary, String description, int id, int id2, int instanceId) {
        String formAsText = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><form></form>";
        // As in initialize(), columns 10, 15 and 16 load the external form here.
        switch (AppSettings.bugTrackingDatabaseTypes[0]) {
            case 10:
            case 15:
            case 16:
                formAsText = ServiceLocator.getBugTrackingEngine(0).getEmptyForm(key);
                break;
        }

        Document xml = CXmlDocumentFactory.createXMLDoc(formAsText);
        Node formRoot = xml.getFirstChild();
        if (summary != null) {
            CXmlDocumentFactory.getNodeFromXPath(formRoot, "formItem[@id='1']/@value").setNodeValue(summary);
        }
        if (description != null) {
            CDATASection cdata = xml.createCDATASection(description);
            CXmlDocumentFactory.getNodeFromXPath(formRoot, "formItem[@id='2']").appendChild(cdata);
        }
        // No owning panel here; the form only carries the values to createIssue.
        FormPanel details = new FormPanel(null, null, formRoot);

        CExternalIssueDescriptor record = ServiceLocator.getBugTrackingEngine(0).createIssue(key, details);

        if ((record == null) || (record.id <= 0)) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't create the bug!");
            return -1;
        }

        Vector stepIds = new Vector();
        stepIds.add(Integer.valueOf(id2));
        // Records are resolved for id with a one-element step list holding id2.
        Document xml2 = CXmlDocumentFactory.createXMLDoc(ServiceLocator.getReader().getTestExecutionsOnInstanceXml("" + id, stepIds, "" + instanceId));

        Vector ids = new Vector();
        NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(xml2, "list/object/@id");
        for (int i = 0; i < list.getLength(); i++) {
            ids.add(Integer.parseInt(list.item(i).getNodeValue()));
        }

        // link the new defect to the resolved records
        int result = ServiceLocator.getInserter().addTestExecutionsToDefect(0, ids, "" + record.id);
        // Passes only if the inserter reports one link per resolved id.
        if (result != ids.size()) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't associate the bug to the test execution!");
            return -1;
        }

        Calendar timestamp = CCalendarUtils.getTimezonedInstance();

        // audit the change!
        result = ServiceLocator.getInserter().insertChange("10", "" + record.id,
                CCalendarUtils.calendarToString(timestamp), "" + AppSettings.currentUserId, "1", record.name + " " + "(generated JIRA issue)"
        );
        // The audit label here differs from the one submit writes, so the two origins can be told
        // apart in the change history.
        if (result < 0) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[panel crt dfct]  ", "couldn't insert the change!");
            return -1;
        }

        // Same trigger call as in submit; its failure does not change the returned id.
        if (AppSettings.trigger != null) {
            Vector versionIds = new Vector();
            versionIds.add(Integer.parseInt(AppSettings.currentUserId));

            if (AppSettings.trigger.onBugCreated(
                    record.id, record.name, record.description, "",
                    (short) -1, -1, -1,
                    (short) -1, (short) -1,
                    (short) -1, Integer.parseInt(AppSettings.currentUserId),
                    versionIds, new Vector(), null,
                    null, null, null, null).getResult() != 1) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ", "trigger.onBugCreated() returned a failure!");
            }
        }

        return record.id;
    }

    public ControlBar getButtons() {
        return buttons;
    }

    public FormPanel getDetails() {
        return detailsForm;
    }

    /**
     * These setters feed submit's branch checks and have to run before the user submits; none of
     * them validates its value.
     */
    public void setExecutionId(int argExecutionId) {
        executionId = argExecutionId;
    }

    public void setSelectedIds(Vector argSelectedIds) {
        selectedIds = argSelectedIds;
    }

    public void setStepId(int argStepId) {
        stepId = argStepId;
    }

    public void setStepIndex(int argStepIndex) {
        stepIndex = argStepIndex;
    }

    public void setInstanceId(int argInstanceId) {
        instanceId = argInstanceId;
    }

}
