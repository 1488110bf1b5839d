/*
 * Shows one case's form in a bordered panel and records several form values when it is built, so
 * that submit can tell which of them changed. Submit first refuses to save while mandatory fields
 * are empty. A change to state, folder or severity is written with one updater call. A change to
 * assignee, priority or custom fields creates a new revision through a fixed chain of calls. If
 * either path succeeds, one history entry is written per changed value, the case's tree node is
 * refreshed, and cache markers are set. The recorded values are final, so every submit compares
 * against the values present when the panel was constructed.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;

/**
 * Presents the details of a case in a form. Mandatory fields that were not
 * filled are reported before any change is saved to the database.
 */
public class CaseDetailPanel extends BasePanel {

    /** Form subpanel */
    private final FormPanel form;
    /**
     * Returned by getActionPanel even when the buttons were left out of the layout.
     */
    private ControlBar actionPanel;
    /**
     * Recorded once in the constructor; submit calls equals on these values, so the form must
     * return non-null values for these items.
     */
    private final String originalState;
    private final String originalFolder;
    private final String originalSeverity;
    private final String originalAssignee;
    private final String originalPriority;
    private final Vector originalTextFields;
    /**
     * Compared with Vector.equals in submit, which matches element by element and in order, so a
     * reordered but otherwise equal list also counts as a change.
     */
    private final Vector originalCustomFields;

    /**
     * Constructor
     * @param parent the owning panel
     * @param formId the form id
     * @param customerData form XML built from the case fields and values
     */
    public CaseDetailPanel(final ResultsTabsPanel parent, String formId, final Node customerData) {
        // Delegates with showButtons set to true.
        this(parent, formId, customerData, true);
    }

    /**
     * showButtons only controls whether the button bar is laid out; the bar is still created and
     * kept in actionPanel.
     */
    public CaseDetailPanel(final ResultsTabsPanel parent, String formId, final Node customerData, boolean showButtons) {
        super(parent);

        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[disp case det ]  ", "disp panel list constructed");
        // The flag is true when pluginVersions has no entry under that key; the label is added to
        // the layout only if isShown reports true.
        InfoLabel infoLabel = new InfoLabel(AppSettings.pluginVersions.get("ZENRANO_ALM") == null,
                AppSettings.localization.getTerm("ads.info.custom_fields", AppSettings.buildCodeOne));
        final long WANTED_BUTTONS = 2L;
        final ControlBar buttons = new ControlBar(WANTED_BUTTONS, this);
        this.actionPanel = buttons;

        // build form and options panels
        this.form = new FormPanel(parent, formId, customerData);

        // build layout
        final JPanel formPart = new JPanel(new BorderLayout());
        formPart.setBorder(AppSettings.cellBorder);
        if (infoLabel.isShown()) formPart.add(infoLabel.getLabel(), BorderLayout.NORTH);
        formPart.add(this.form.getRootPanel(), BorderLayout.CENTER);
        // Both the permission check and showButtons must pass for the buttons to appear.
        if (AppSettings.hasPermission(631)) if (showButtons) formPart.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
        // panel is the inherited component this panel displays; submit also uses it as the parent
        // of its error dialog.
        panel = formPart;

        // remember the values we'll have to compare against at save time
        this.originalState = form.getItemValue(2);
        // The item indices here match the ones submit reads, so each comparison pairs the same
        // form item.
        this.originalFolder = form.getItemValue(3);
        this.originalSeverity = form.getItemValue(8);
        this.originalAssignee = form.getItemValue(6);
        this.originalPriority = form.getItemValue(7);
        this.originalTextFields = form.getItemNames();
        this.originalCustomFields = form.getItemValues();
    }

    /**
     * Reads the live form value, not the value recorded at construction.
     */
    public String getFolder() {
        return form.getItemValue(3);
    }

    public String getAssignee() {
        return form.getItemValue(6);
    }

    public String getPriority() {
        return form.getItemValue(7);
    }

    @Override
    public ControlBar getActionPanel() {
        return actionPanel;
    }

    /**
     * @see acme.BasePanel#submit
     */
    @Override
    public void submit() {
        // Steps run in order: validate, read current values, save by state or by revision, then
        // write history and refresh; any failed save step returns before history is written.
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp case det ]  ", "submit pressed");

        // check for mandatory fields not filled
        CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp def det  ]  ", "checking if all non-read-only and mandatory fields were filled...");
        final Vector missingMandatoryFields = form.getMissingMandatoryFields();
        if (missingMandatoryFields.size() > 0) {
            final String errTitle = AppSettings.localization.getTerm("error.title.Operation_impossible");
            // With one missing field, the single-field message is used; otherwise the count goes
            // in too. The Vector's string form, for example "[Title, Owner]", is passed through
            // removeLeadingAndEndingBrackets and wrapped in bold tags.
            final String errContent = (missingMandatoryFields.size() == 1)?
                AppSettings.localization.getTerm("error.content._Mandatory_field_has_not_been_filled", "<b>" + CTextUtils.removeLeadingAndEndingBrackets(missingMandatoryFields + "")) + "</b>":
                AppSettings.localization.getTerm("error.content._Mandatory_fields_have_not_been_filled", "" + missingMandatoryFields.size(), "<b>" + CTextUtils.removeLeadingAndEndingBrackets(missingMandatoryFields + "")) + "</b>";
        final String errResolution = AppSettings.localization.getTerm("error.resolution.Ensure_all_mandatory_fileds_are_filled");
            CUtils.showErrorMessage(panel, errTitle, errContent, errResolution, 0);
            // Nothing has been written yet, so returning here leaves the stored case untouched.
            return;
        }

        // grab the (possibly) modified state
        final String caseId = form.getItemValue(0);
        // Read only after validation, so the checks below see the values the user is submitting.
        final String state = form.getItemValue(2);
        final String folder = form.getItemValue(3);
        final String severity = form.getItemValue(8);
        final String assignee = form.getItemValue(6);
        final String priority = form.getItemValue(7);
        final Vector textFields = form.getItemNames();
        final Vector customFields = form.getItemValues();

        // and now save
        this.getOwnerPanel().getTreeTableNode();
        // Set by either save path and gates all history logging and tree updates below.
        boolean doTrigger = false;

        // state, folder or severity changed
        if (!originalState.equals(state)
            || !originalFolder.equals(folder)
            || !originalSeverity.equals(severity)
        ) {
            // A result of zero or less means nothing was updated. If the node no longer exists,
            // the session is cleared and the selection dropped; otherwise the method goes on
            // without setting doTrigger.
            if (ServiceLocator.getUpdater().updateReusableTestcaseName(caseId, state, folder, severity) <= 0) {
                if (!TreeNodeUtils.checkNodeExistsByType((short) 12, (short) 38, caseId)) {
                    AppSettings.currentSession = null;
                    AppSettings.contentPanel.selectNode(false, null, false);
                    return;
                }
            } else {
                doTrigger = true;
            }
        }

        // Stays 1 if the stored revision does not parse. The new revision number is oldId + 1, for
        // example "4" gives 5 and an unparseable value gives 2.
        int oldId = 1;
        // calc new values for the fields required by history, if the case needs a new revision
        if (!originalAssignee.equals(assignee)
            || !originalPriority.equals(priority)
            || !originalCustomFields.equals(customFields)
        ) {
            // parent must be a CaseNode here, or the cast throws.
            String nameOfTable = ((CaseNode) parent).getContent().getTitle();
            String lastRevision = ServiceLocator.getReader().getEditorTypeForReusableCase(caseId, "" + AppSettings.currentTimetagId);
            // A null or blank value aborts this path before any revision is written, though a
            // state, folder or severity update above may already have been saved.
            if (lastRevision == null || lastRevision.trim().length() == 0) {
                AppSettings.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }

            // store current as new revision
            try {
                // Integer.parseInt also throws NumberFormatException on null, so a missing
                // revision also leaves oldId at 1.
                oldId = Integer.parseInt(ServiceLocator.getReader().getRcaseRevision(caseId));
            } catch (NumberFormatException nfe) {}
            // Returns the new revision's id, and zero or less is treated as failure. The revision
            // number passed is oldId + 1.
            int newRevision = ServiceLocator.getRequirementXmlBuilder().insertRevision("table_rcase_data", nameOfTable, assignee, priority, lastRevision, "" + (oldId + 1));
            if (newRevision <= 0) {
                AppSettings.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }
            // The order is fixed: insert the revision, link it to the case, move the case's LATEST
            // tag onto it, then send the form values under the new id. A failure stops the later steps,
            // and the earlier ones are not undone.
            if (ServiceLocator.getRequirementXmlBuilder().reaffectReusableTestcaseContent(caseId, "" + newRevision) < 0) {
                AppSettings.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }

            // Every step below that fails returns, so the history block runs for this path only
            // when all four steps succeed.
            doTrigger = true;
            boolean result = ServiceLocator.getRequirementXmlBuilder().moveRcaseTag(caseId, "" + newRevision) > 0;
            if (!result) {
                AppSettings.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }
            // Sends the form values under the new revision's id; a negative code aborts.
            int returnCode = ErrorHandler2.sendFormValues(form, "" + newRevision, true);
            result = returnCode >= 0;
            if (!result) {
                AppSettings.currentSession = null;
                AppSettings.contentPanel.selectNode(false, null, false);
                return;
            }
        }

        if (doTrigger) {
            // Taken once, so all history entries from this submit share one timestamp.
            final Calendar sysDateCal = CCalendarUtils.getTimezonedInstance();
            // log changes into the history
            if (!state.equals(originalState))
                ServiceLocator.getRequirementXmlBuilder().insertHistory("38",
                        "" + caseId, CCalendarUtils.calendarToString(sysDateCal),
                        "" + AppSettings.currentUserId,
                        "15", originalState + " --> " + state);

            // Each history entry below is written only when its own value changed, with the old
            // and new value joined by an arrow.
            if (!folder.equals(originalFolder))
                ServiceLocator.getRequirementXmlBuilder().insertHistory("38",
                        "" + caseId, CCalendarUtils.calendarToString(sysDateCal),
                        "" + AppSettings.currentUserId,
                        "18", originalFolder + " --> " + folder);

            if (!severity.equals(originalSeverity))
                ServiceLocator.getRequirementXmlBuilder().insertHistory("38",
                        "" + caseId, CCalendarUtils.calendarToString(sysDateCal),
                        "" + AppSettings.currentUserId,
                        "19", originalSeverity + " --> " + severity);

            // The assignee entry points to the revision instead of listing values: with oldId 4 it
            // cites r5, the same number given to insertRevision.
            if (!assignee.equals(originalAssignee))
                ServiceLocator.getRequirementXmlBuilder().insertHistory("38",
                        "" + caseId, CCalendarUtils.calendarToString(sysDateCal),
                        "" + AppSettings.currentUserId,
                        "16", "(for more details, check revision r" + (1 + oldId) + ")");

            if (!priority.equals(originalPriority))
                ServiceLocator.getRequirementXmlBuilder().insertHistory("38",
                        "" + caseId, CCalendarUtils.calendarToString(sysDateCal),
                        "" + AppSettings.currentUserId,
                        "48", originalPriority + " --> " + priority);

            // Custom field changes are logged separately, from the recorded and current value
            // vectors together with the item names read at submit.
            ErrorHandler2.logChangedValues(originalCustomFields, customFields, textFields, sysDateCal, (short) 38, caseId);

            if (doTrigger) {
                // refresh the tree, or update the modified node locally
                if (ServiceLocator.getTreeManager().isReadOnly((short) 12)) {
                    // When the tree is read-only, a full refresh replaces editing the node.
                    AppSettings.contentPanel.refresh();
                } else {
                    System.err.println("===> modifying the model locally to delete a node...");
                    // caseId must be numeric, or parseInt throws. The node is found in
                    // assetNodeIndex by its unique id, and its name is set to the new state.
                    final String bugUniqueId = NodeInfo2.uniqueIdFor((short) 38, Integer.parseInt(caseId));
                    final FilterableTreeNode myNode = (FilterableTreeNode) AppSettings.assetNodeIndex.get(bugUniqueId);
                    ((AssetElement) myNode.getUserObject()).setName(state);
                    final FilterableTreeNode oldParent = (FilterableTreeNode) myNode.getParent();
                    // The node is removed, then reinserted under the same parent at the index
                    // insertIndex computes from the new state name.
                    myNode.removeFromParent();
                    final int newPosition = TreeNodeUtils.insertIndex(oldParent, state, (short) 38);
                    oldParent.insert(myNode, newPosition);
                    // Registers the moved node with the tree manager before the view is refreshed.
                    ServiceLocator.getTreeManager().addNode((short) 12, myNode);
                    AppSettings.contentPanel.refresh();
                }

                // clear memory caches
                AppSettings.testTreeChangedTypes.put((short) 6, "*");
                AppSettings.campaignTreeChangedTypes.put((short) 1, "*");
                AppSettings.campaignTreeChangedTypes.put((short) 3, "*");
                AppSettings.campaignTreeChangedTypes.put((short) 8, "*");
                AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
            }
        }
    }

    /**
     * Clears the modification state of the form.
     */
    @Override
    public void cleanup() {
        // Only the form's modified markers are reset; the recorded originals stay as they are.
        if (form != null) form.clearModified();
    }

    /**
     * @return a HashSet containing the values modified in the form
     */
    @Override
    public HashSet getModifiedValues() {
        // Copied into a new HashSet, so duplicates collapse and the caller gets its own set.
        final HashSet ret = new HashSet();
        ret.addAll(form.getModifiedValues());
        return ret;
    }

    /**
     * Closes all open DateChooser popups.
     */
    @Override
    public void clearModified() {
        // Only closes the form's date chooser popups; cleanup is what resets the modified state.
        form.cleanupDateChoosers();
    }

}
