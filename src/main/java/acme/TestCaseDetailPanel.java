/*
 * Shows a test case's detail form in a bordered panel and saves the edits made to it. The
 * constructor builds the FormPanel, adds the submit bar only under certain conditions, and takes a
 * snapshot of the form's values. submit later compares the current values with that snapshot to
 * decide which database writes, change-log rows, trigger calls and tree updates to make. A failed
 * write or a case that no longer exists clears the current session and deselects the tree node
 * instead of going on. Cleanup and modified-field tracking are passed through to the FormPanel.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xtrigger.CPropertyChange;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;

public class TestCaseDetailPanel extends BasePanel {
    private ControlBar bottomBar;
    /**
     * Form that holds every value read here; item positions 0 to 3 and 6 to 8 are read by index
     * both in the constructor and in submit, so the two must stay in step.
     */
    private final FormPanel detailFields;
    /**
     * These snapshot fields are final and are filled once in the constructor, so every submit from
     * the same panel compares against the values the form had when it opened, not against the last
     * saved values.
     */
    private final String originalIndex;
    private final String originalTitle;
    private final String originalAuthStatus;
    private final String originalDevStatus;
    private final String originalSteps;
    private final String originalExpectedResult;
    private final Vector originalLinks;
    private final Vector originalAttachments;

    public TestCaseDetailPanel(ResultsTabsPanel parent, String testcaseId, Node fields) {
        // Defaults to editable, so the submit bar's placement still depends on permission and
        // freeze status.
        this(parent, testcaseId, fields, true);
    }

    public TestCaseDetailPanel(ResultsTabsPanel parent, String testcaseId, Node fields, boolean editable) {
        super(parent);
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[disp case det ]  ", "disp panel list constructed");
        // The custom-fields hint is shown only when no "ZENRANO_ALM" plugin version is registered.
        boolean showInfo = AppSettings.pluginVersions.get("ZENRANO_ALM") == null;
        InfoLabel infoLabel = new InfoLabel(showInfo, AppSettings.localization.getTerm("ads.info.custom_fields", AppSettings.buildCodeOne));
        // The bar is created in every case but placed in the layout only when the checks below
        // pass, so getBottomBar still returns it when it is not shown.
        ControlBar buttonControlBar = new ControlBar(2L, this);
        this.bottomBar = buttonControlBar;
        this.detailFields = new FormPanel(parent, testcaseId, fields);
        this.panel = new JPanel(new BorderLayout());
        this.panel.setBorder(AppSettings.cellBorder);
        if (infoLabel.isShown()) {
            this.panel.add(infoLabel.getLabel(), "North");
        }
        this.panel.add(this.detailFields.getRootPanel(), "Center");
        // The submit bar is shown only when permission 631 is held, the panel is editable and the
        // parent's node has freeze status 0. The two branches differ only in which parent type
        // supplies nodeInfo; any other parent type never shows the bar.
        if (parent instanceof TestcaseDetailsPanel) {
            if (AppSettings.hasPermission(631) && editable && ((TestcaseDetailsPanel)parent).nodeInfo.getFreezeStatus() == 0) {
                this.panel.add(buttonControlBar.getButtonPanel(), "South");
            }
        } else if (parent instanceof ReleaseContext && AppSettings.hasPermission(631) && editable && ((ReleaseContext)parent).nodeInfo.getFreezeStatus() == 0) {
            this.panel.add(buttonControlBar.getButtonPanel(), "South");
        }
        // The snapshot is taken after the FormPanel is built from the node, so it holds the loaded
        // values. submit tests it with equals, so a null item value here would make that
        // comparison throw.
        this.originalIndex = this.detailFields.getItemValue(1);
        this.originalTitle = this.detailFields.getItemValue(2);
        this.originalAuthStatus = this.detailFields.getItemValue(3);
        this.originalDevStatus = this.detailFields.getItemValue(8);
        this.originalSteps = this.detailFields.getItemValue(6);
        this.originalExpectedResult = this.detailFields.getItemValue(7);
        this.originalLinks = this.detailFields.getItemNames();
        this.originalAttachments = this.detailFields.getItemValues();
    }

    public String getAuthStatus() {
        return this.detailFields.getItemValue(3);
    }

    public String getSteps() {
        return this.detailFields.getItemValue(6);
    }

    public String getExpectedResult() {
        return this.detailFields.getItemValue(7);
    }

    public FormPanel getDetailFields() {
        return this.detailFields;
    }

    @Override
    public ControlBar getBottomBar() {
        return this.bottomBar;
    }

    @Override
    public void submit() {
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp case det ]  ", "submit pressed");
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");
        // Mandatory fields are checked before anything else, so an incomplete form never reaches
        // the database.
        Vector missingFields = this.detailFields.getMissingMandatoryFields();
        if (missingFields.size() > 0) {
            // With one missing field the singular message is used, and with more the plural one,
            // which also receives the count. The Vector's toString, such as "[Title, Steps]", is
            // passed through removeLeadingAndEndingBrackets before being wrapped in bold tags.
            CUtils.showErrorMessage(this.panel, AppSettings.localization.getTerm("error.title.Operation_impossible"), missingFields.size() == 1 ? AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>" + CTextUtils.removeLeadingAndEndingBrackets(("" + missingFields))) + "</b>" : AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", "" + missingFields.size(), "<b>" + CTextUtils.removeLeadingAndEndingBrackets(("" + missingFields))) + "</b>", AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled"), 0);
            return;
        }
        String testcaseId = this.detailFields.getItemValue(0);
        String testcaseIndex = this.detailFields.getItemValue(1);
        String testcaseTitle = this.detailFields.getItemValue(2);
        String testcaseAuthStatus = this.detailFields.getItemValue(3);
        String testcaseDevStatus = this.detailFields.getItemValue(8);
        String testcaseSteps = this.detailFields.getItemValue(6);
        String testcaseExpectedResult = this.detailFields.getItemValue(7);
        Vector links = this.detailFields.getItemNames();
        Vector attachments = this.detailFields.getItemValues();
        try {
            // The id only has to parse as an int here; the parsed value is thrown away, and later
            // code parses it again where it needs the number.
            Integer.parseInt(testcaseId);
        }
        catch (NumberFormatException e) {
            CUtils.showErrorMessage(this.panel, AppSettings.localization.getTerm("error.title.Invalid_format"), AppSettings.localization.getTerm("error.content._Testcase_index_not_a_number", "" + testcaseIndex), AppSettings.localization.getTerm("error.resolution.Enter_a_number"), 0);
            return;
        }
        String testId = ServiceLocator.getReader().findTestIdByCaseId(testcaseId);
        // Saving goes ahead when the reader finds a non-empty test id for the case, or when a
        // type-7 node with this id exists in the tree. Otherwise the else branch at the end clears
        // the session.
        if (testId != null && testId.length() != 0 || TreeNodeUtils.checkNodeExistsByType((short)7, (short)7, testcaseId)) {
            boolean caseEdited = false;
            // Uniqueness is checked only when the index really changed. The count query is given
            // the new index together with the test id and the case id, and any positive count
            // rejects the save before anything is written.
            if (!this.originalIndex.equals(testcaseIndex) && ServiceLocator.getReader().countMatching("table_case", "testcase_index", testcaseIndex, "test_id", testId, "case_id", testcaseId) > 0) {
                CUtils.showErrorMessage(this.panel, AppSettings.localization.getTerm("error.title.Invalid_name"), AppSettings.localization.getTerm("error.content.Item_already_exists"), AppSettings.localization.getTerm("error.resolution.Set_index_not_already_in_use"), 0);
                return;
            }
            // The name-level update runs only if the index, title, authoring status or development
            // status changed. A positive result marks the case as edited. A non-positive result
            // leads to a check for whether the case still exists; if it does, saving goes on
            // without setting caseEdited.
            if (!this.originalIndex.equals(testcaseIndex) || !this.originalTitle.equals(testcaseTitle) || !this.originalAuthStatus.equals(testcaseAuthStatus) || !this.originalDevStatus.equals(testcaseDevStatus)) {
                int result = ServiceLocator.getUpdater().updateTestcaseName(testcaseId, testcaseIndex, testcaseTitle, testcaseAuthStatus, testcaseDevStatus);
                if (result > 0) {
                    caseEdited = true;
                } else if (!TreeNodeUtils.checkNodeExistsByType((short)7, (short)7, testcaseId)) {
                    AppSettings.currentSession = null;
                    AppSettings.contentPanel.selectNode(false, null, false);
                    return;
                }
            }
            // revisionId stays 1 unless the block below parses the latest revision key, so the
            // steps change-log entry further down always names the number used for the new content
            // row.
            int revisionId = 1;
            int grandParentId = -1;
            // Attachments are compared with Vector.equals, which checks element by element in
            // order, so reordering alone counts as a change and creates a new revision.
            if (!this.originalSteps.equals(testcaseSteps) || !this.originalExpectedResult.equals(testcaseExpectedResult) || !this.originalAttachments.equals(attachments)) {
                caseEdited = true;
                // The procedure id comes from the procedure tab's title, which requires the parent
                // to be a TestcaseDetailsPanel at this point.
                String procedureId = ((TestcaseDetailsPanel)this.parent).getProcedureTab().getTitle();
                String revKey = ServiceLocator.getReader().getRevisionKey(testcaseId, "" + AppSettings.currentTimetagId);
                String key = ServiceLocator.getReader().getLatestTestcaseRevision(testcaseId);
                try {
                    // If the latest revision key is "4", the new content row is inserted as
                    // revision "5". If the key does not parse, it is inserted as "2".
                    revisionId = Integer.parseInt(key);
                }
                catch (NumberFormatException numberFormatException) {
                    // keep the default revision number
                }
                // This sequence runs in a fixed order: insert the content row, point the test case
                // at it, move the case tag, then send the form values under the new revision id.
                // The first step that reports failure clears the session and returns, and no later
                // step runs.
                int newRevId = ServiceLocator.getInserter().insertTestcaseContent("table_case_data", procedureId, testcaseSteps, testcaseExpectedResult, revKey, "" + (revisionId + 1));
                if (newRevId <= 0) {
                    AppSettings.currentSession = null;
                    AppSettings.contentPanel.selectNode(false, null, false);
                    return;
                }
                if (ServiceLocator.getInserter().reaffectTestcaseContent(testcaseId, "" + newRevId) < 0) {
                    AppSettings.currentSession = null;
                    AppSettings.contentPanel.selectNode(false, null, false);
                    return;
                }
                if (ServiceLocator.getInserter().moveCaseTag(testcaseId, "" + newRevId) <= 0) {
                    AppSettings.currentSession = null;
                    AppSettings.contentPanel.selectNode(false, null, false);
                    return;
                }
                if (ErrorHandler2.sendFormValues(this.detailFields, "" + newRevId, false) < 0) {
                    AppSettings.currentSession = null;
                    AppSettings.contentPanel.selectNode(false, null, false);
                    return;
                }
            }
            // Change logging and all tree updates below run only when one of the two edit paths
            // set caseEdited.
            if (caseEdited) {
                // One Calendar is shared by all insertChange calls, so every change row from this
                // submit gets the same timestamp.
                Calendar c = CCalendarUtils.getTimezonedInstance();
                if (!testcaseIndex.equals(this.originalIndex)) {
                    // Each change row pairs a type code with the field whose comparison precedes
                    // it (for example "17" for the index and "15" for the title) and stores "old
                    // --> new". Steps changes store only a pointer to the new revision number.
                    ServiceLocator.getInserter().insertChange("7", testcaseId, CCalendarUtils.calendarToString(c), "" + AppSettings.currentUserId, "17", this.originalIndex + " --> " + testcaseIndex);
                }
                if (!testcaseTitle.equals(this.originalTitle)) {
                    ServiceLocator.getInserter().insertChange("7", testcaseId, CCalendarUtils.calendarToString(c), "" + AppSettings.currentUserId, "15", this.originalTitle + " --> " + testcaseTitle);
                }
                if (!testcaseAuthStatus.equals(this.originalAuthStatus)) {
                    ServiceLocator.getInserter().insertChange("7", testcaseId, CCalendarUtils.calendarToString(c), "" + AppSettings.currentUserId, "18", this.originalAuthStatus + " --> " + testcaseAuthStatus);
                }
                if (!testcaseDevStatus.equals(this.originalDevStatus)) {
                    ServiceLocator.getInserter().insertChange("7", testcaseId, CCalendarUtils.calendarToString(c), "" + AppSettings.currentUserId, "19", this.originalDevStatus + " --> " + testcaseDevStatus);
                }
                if (!testcaseSteps.equals(this.originalSteps)) {
                    ServiceLocator.getInserter().insertChange("7", testcaseId, CCalendarUtils.calendarToString(c), "" + AppSettings.currentUserId, "16", "(for more details, check revision r" + (revisionId + 1) + ")");
                }
                if (!testcaseExpectedResult.equals(this.originalExpectedResult)) {
                    ServiceLocator.getInserter().insertChange("7", testcaseId, CCalendarUtils.calendarToString(c), "" + AppSettings.currentUserId, "48", this.originalExpectedResult + " --> " + testcaseExpectedResult);
                }
                // Changes in the form's item values are logged separately, using the original and
                // current attachment vectors together with the current item names.
                ErrorHandler2.logChangedValues(this.originalAttachments, attachments, links, c, (short)7, testcaseId);
                // Both tree lookups use ids built from a node type and a number parsed from testId
                // or testcaseId. If either node is missing from the index, the user is prompted to
                // restart and the rest of the update is skipped.
                String parentNodeId = NodeInfo2.uniqueIdFor((short)6, Integer.parseInt(testId));
                FilterableTreeNode parentNode = (FilterableTreeNode)AppSettings.getTestNodeIndex().get(parentNodeId);
                if (parentNode == null) {
                    ErrorHandler2.promptRestartOnSqlError();
                    return;
                }
                boolean statusChangedC = false;
                // authoring/development status switched between "0" and "1"
                if ((!this.originalAuthStatus.equals(testcaseAuthStatus) || !this.originalDevStatus.equals(testcaseDevStatus)) && (this.originalDevStatus.equals(testcaseDevStatus) && this.originalDevStatus.equals("0") && this.originalAuthStatus.equals("0") && testcaseAuthStatus.equals("1") || this.originalDevStatus.equals(testcaseDevStatus) && this.originalDevStatus.equals("0") && this.originalAuthStatus.equals("1") && testcaseAuthStatus.equals("0") || this.originalAuthStatus.equals(testcaseAuthStatus) && this.originalAuthStatus.equals("0") && this.originalDevStatus.equals("0") && testcaseDevStatus.equals("1") || this.originalAuthStatus.equals(testcaseAuthStatus) && this.originalAuthStatus.equals("0") && this.originalDevStatus.equals("1") && testcaseDevStatus.equals("0") || this.originalDevStatus.equals("0") && this.originalAuthStatus.equals("0") && testcaseDevStatus.equals("1") && testcaseAuthStatus.equals("1") || this.originalDevStatus.equals("1") && this.originalAuthStatus.equals("1") && testcaseDevStatus.equals("0") && testcaseAuthStatus.equals("0"))) {
                    statusChangedC = true;
                    TestStatusUtils.updateTestExecutabilityInTree(testId);
                }
                TreeFactoryImpl2 treeFactory = (TreeFactoryImpl2)AppSettings.contentPanel.getTreePanel().getTreeFactory();
                treeFactory.onNodeChanged(parentNode);
                String nodeId = NodeInfo2.uniqueIdFor((short)7, Integer.parseInt(testcaseId));
                FilterableTreeNode caseNode = (FilterableTreeNode)treeFactory.getNodeIndex().get(nodeId);
                if (caseNode == null) {
                    ErrorHandler2.promptRestartOnSqlError();
                    return;
                }
                // The trigger receives only index, development-status and authoring-status
                // changes, and each one reuses the type code used in the change log. A result
                // other than 1 is traced and does not stop the save.
                if (AppSettings.trigger != null) {
                    Vector lChanges = new Vector();
                    if (!testcaseIndex.equals(this.originalIndex)) {
                        lChanges.add(new CPropertyChange("17", this.originalIndex, testcaseIndex));
                    }
                    if (!this.originalDevStatus.equals(testcaseDevStatus)) {
                        lChanges.add(new CPropertyChange("19", this.originalDevStatus, testcaseDevStatus));
                    }
                    if (!this.originalAuthStatus.equals(testcaseAuthStatus)) {
                        lChanges.add(new CPropertyChange("18", this.originalAuthStatus, testcaseAuthStatus));
                    }
                    if (AppSettings.trigger.onTestcaseUpdated(Integer.parseInt(testcaseId), lChanges).getResult() != 1) {
                        CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[main          ]  ", "trigger.onTestcaseUpdated() returned a failure!");
                    }
                }
                if (!this.originalAuthStatus.equals(testcaseAuthStatus) || !this.originalDevStatus.equals(testcaseDevStatus)) {
                    // When type-7 tree data is read-only, the whole content panel is refreshed.
                    // Otherwise the parent test's counters are adjusted locally and the parent is
                    // reselected.
                    if (ServiceLocator.getTreeManager().isReadOnly((short)7)) {
                        AppSettings.contentPanel.refresh();
                    } else {
                        System.err.println("===> modifying the model locally to update nbAuthcompleted and nbDevcompleted...");
                        TestNode userObject = (TestNode)parentNode.getUserObject();
                        // The counters move by the numeric difference between the statuses. For
                        // example, dev "0"→"1" adds 1 to minOrder, and auth "1"→"0" subtracts 1
                        // from maxOrder. Both statuses must therefore be integer strings.
                        userObject.minOrder += Integer.parseInt(testcaseDevStatus) - Integer.parseInt(this.originalDevStatus);
                        userObject.maxOrder += Integer.parseInt(testcaseAuthStatus) - Integer.parseInt(this.originalAuthStatus);
                        AppSettings.contentPanel.selectNode(false, NodeInfo2.uniqueIdFor((short)6, Integer.parseInt(testId)), true);
                    }
                }
                // Coverage and the related views are reloaded only when the configuration flag is
                // on and the status change met the rule above.
                boolean statusChangedEW = AppSettings.applicationConfigBackup.isCoverageTestStatusAndExecutabilityEnabled() && statusChangedC;
                if (statusChangedEW) {
                    if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                        AppSettings.loadStateFA = 1;
                    }
                    AppSettings.loadStateCoverage = 1;
                    AppSettings.loadStateEW = 1;
                    // Status types passed to addThreads: 5 first, only when
                    // specification-in-lifecycle is enabled, then always 4 and 2.
                    Vector<Short> statusTypeValues = new Vector<Short>();
                    if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
                        statusTypeValues.add((short)5);
                    }
                    statusTypeValues.add((short)4);
                    statusTypeValues.add((short)2);
                    AppSettings.viewSettings.addThreads(statusTypeValues);
                }
                // A title or status change marks the listed node types of the other trees as
                // changed with "*", so those trees can pick up the new values.
                if (!testcaseTitle.equals(this.originalTitle) || !testcaseAuthStatus.equals(this.originalAuthStatus) || !testcaseDevStatus.equals(this.originalDevStatus)) {
                    AppSettings.sutTreeChangedTypes.put((short)11, "*");
                    AppSettings.campaignTreeChangedTypes.put((short)1, "*");
                    AppSettings.campaignTreeChangedTypes.put((short)3, "*");
                    AppSettings.campaignTreeChangedTypes.put((short)8, "*");
                    AppContext.campaignTreeChangedTypes.put((short)9, "*");
                }
                // Reselects the edited case node in the detail panel's tree, using the nodeId
                // built above.
                ThreadSafeTreeUtils.selectTreeNode(((TreeFactoryImpl2)AppSettings.contentPanel.getTreePanel().getTreeFactory()).getDetailPanel().getTreeFactory(), nodeId, false);
            }
        } else {
            // The case could not be found, so the session is cleared and no node is selected, as
            // on the failure paths above.
            AppSettings.currentSession = null;
            AppSettings.contentPanel.selectNode(false, null, false);
            return;
        }
    }

    @Override
    public void cleanup() {
        // Guards against detailFields being null before date choosers are released.
        if (this.detailFields != null) {
            this.detailFields.cleanupDateChoosers();
        }
    }

    @Override
    public HashSet getModifiedFields() {
        // Returns a new set filled from the form's modified values, so callers do not receive the
        // form's own collection.
        HashSet fields = new HashSet();
        fields.addAll(this.detailFields.getModifiedValues());
        return fields;
    }

    @Override
    public void clearModified() {
        // Resets only the form's modified tracking; the snapshot fields used by submit are not
        // changed.
        this.detailFields.clearModified();
    }
}
