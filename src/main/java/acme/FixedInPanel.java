/*
 * Shows a defect's SUT tree with the currently linked SUTs pre-checked, and on submit stores the
 * checked SUTs as the defect's links of one kind. The constructor builds the tree through
 * SutTreePanel, checks the nodes whose ids match the given SUT ids, switches the tree to
 * selected-only mode and adds the toolbar only when the panel is editable. submit() replaces the
 * links through the inserter, writes a history entry of the form "old names --> new names",
 * notifies the optional trigger, may start a notification email and returns the tree to
 * selected-only mode.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xtrigger.CPropertyChange;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Panel of a defect's SUTs chosen through a selectable SUT tree: the SUTs the defect was found in
 * (type 1) or is fixed in (type 2).
 */
public class FixedInPanel extends BasePanel implements TreeSpecHost {

    /**
     * Node type used both to build the lookup key of each linked SUT and to read back the checked
     * SUT ids and names on submit.
     */
    private static final short SUT_NODE_TYPE = 11;

    protected SutTreePanel treeFactory;
    /**
     * Read and set through the TreeSpecHost getter and setter below; the panel itself only stores
     * it.
     */
    private boolean showingOnlySelectedNodes = false;

    /** 1: found in, 2: fixed in (the link type stored with the defect) */
    private final short linkType;
    /**
     * Combined with permission 804 in isEditable(), which picks the tree view and whether the
     * toolbar is shown.
     */
    private final boolean locked;

    /** names of the linked SUTs, the "before" value of the next history entry */
    private Vector linkedNames;

    /**
     * selectedIds must hold Integer SUT ids, otherwise the cast in the loop below throws
     * ClassCastException; selectedNames becomes the "before" value of the first history entry.
     */
    public FixedInPanel(ResultsTabsPanel parent, String editedNodeLabel, FilterableTreeNode rootNode, Vector selectedIds, Vector selectedNames, Hashtable nodeMap, Hashtable expansionMap, short type, boolean locked) {
        super(parent);

        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp def sut  ]  ", "disp panel list constructed");

        this.linkType = type;
        this.locked = locked;
        this.linkedNames = selectedNames;

        // Built in every case but only added to the panel when the user may edit.
        ControlBar toolbar = new ControlBar(0L + 2L, this);
        this.treeFactory = new SutTreePanel(this);
        // Editable view 2 only with the defect right 804 on an unlocked defect; otherwise read-only view 8
        // (both have the selected-only toggle used below).
        boolean editable = isEditable();
        this.treeFactory.setReadOnly(!editable);
        this.treeFactory.build(editable ? (short) 2 : (short) 8, rootNode, nodeMap, expansionMap);

        // pre-select the linked SUTs; ids with no matching tree node are skipped
        Vector nodesToSelect = new Vector();
        for (int i = 0; i < selectedIds.size(); i++) {
            // Each id is turned into the tree's unique node key, so an id whose SUT is missing
            // from the tree finds no node and is skipped.
            String pathName = NodeInfo2.uniqueIdFor(SUT_NODE_TYPE, ((Integer) selectedIds.get(i)).intValue());
            FilterableTreeNode foundNode = (FilterableTreeNode) this.treeFactory.getNodeIndex().get(pathName);
            if (foundNode != null) {
                nodesToSelect.add(foundNode);
            }
        }
        // Marks every found node with selection state 2 in a single call.
        this.treeFactory.setNodesSelectState(nodesToSelect, (short) 2);

        // Turning the toggle on and applying it leaves only the checked SUTs visible when the
        // panel opens; submit() repeats this pair so the view matches the new selection.
        this.treeFactory.getTreeLayout().getShowSelectedOnlyButton().setSelected(true);
        PanelNavigator.applySelectedNodesFilterToggle(this, this.treeFactory.getTreeLayout().getShowSelectedOnlyButton());

        // Auto-expands only small selections, e.g. with a limit of 20, five linked SUTs expand the
        // whole tree while 20 or more leave it collapsed.
        if (nodesToSelect.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            this.treeFactory.expandAll();
        }

        // build
        this.panel = new JPanel(new BorderLayout());
        this.panel.setBorder(AppSettings.cellBorder);
        this.panel.add(this.treeFactory.getPanel(), BorderLayout.CENTER);
        if (editable) {
            this.panel.add(toolbar.getButtonPanel(), BorderLayout.SOUTH);
        }
    }

    private boolean isEditable() {
        return AppSettings.hasPermission(804) && !this.locked;
    }

    @Override
    public boolean getShowingOnlySelectedNodes() {
        return this.showingOnlySelectedNodes;
    }

    @Override
    public ObjectTreeManager getTreeFactory() {
        return this.treeFactory;
    }

    @Override
    public void setSelectedColumns(Vector cols) {
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean ok) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def sut  ]  ", "setting showing only selected nodes to " + ok + "...");
        this.showingOnlySelectedNodes = ok;
    }

    /*
     * Replaces the defect's SUTs of this panel's kind with the checked ones and records the change.
     */
    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp def sut  ]  ", "submit pressed");

        // The defect being edited is the user object of the parent's tree-table node; its id is
        // sent to the inserter and the reader as a string.
        NodeInfo2 bugNode = (NodeInfo2) this.parent.getTreeTableNode().getUserObject();
        String bugId = "" + bugNode.getId();

        Vector checkedIds = this.treeFactory.getCheckedIdsOfType(SUT_NODE_TYPE);
        Vector checkedNames = this.treeFactory.getCheckedNodeNames(SUT_NODE_TYPE);

        // An empty selection is rejected with an error dialog and nothing is stored, so this panel
        // never leaves a defect with no SUT of this kind.
        if (checkedIds.size() == 0) {
            CUtils.showErrorMessage(this.panel, AppSettings.localization.getTerm("error.title.Missing_selection"),
                    AppSettings.localization.getTerm("error.content._Missing_selection", "element.sut"), AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_sut", "element.suts"), 0);
            return;
        }

        // A negative result ends submit before the history entry, trigger and email, so none of
        // them records a change that was not stored.
        int result = ServiceLocator.getInserter().linkDefectsToSuts(this.linkType, bugId, checkedIds);
        if (result < 0) {
            CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[disp def sut  ]  ", "linking the defect to its suts failed!");
            return;
        }

        // history: 74 = found in, 75 = fixed in
        String action = (this.linkType == 1) ? "74" : "75";
        // One timestamp is shared by the history entry and the email so both show the same time.
        Calendar timezonedInstance = CCalendarUtils.getTimezonedInstance();
        // Vector.toString gives the bracketed lists, e.g. "[A] --> [A, B]" when SUT B is added to
        // a defect linked only to A.
        ServiceLocator.getInserter().insertChange("10",
                bugId,
                CCalendarUtils.calendarToString(timezonedInstance),
                "" + AppSettings.currentUserId,
                action,
                this.linkedNames + " --> " + checkedNames);

        Vector changes = new Vector();
        // Localized one-line summary that goes into the notification email.
        changes.add(AppSettings.localization.getTerm(this.linkType == 1 ? "label.Found_in" : "label.Fixed_in") + ": " + this.linkedNames + " --> " + checkedNames);

        // use trigger
        if (AppSettings.trigger != null) {
            Vector triggerChanges = new Vector();
            triggerChanges.add(new CPropertyChange(action, "" + this.linkedNames, "" + checkedNames));
            // A trigger failure is only traced; the links and history written above stay in place.
            if (AppSettings.trigger.onBugUpdated(bugNode.getId(), triggerChanges).getResult() != 1) {
                CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[disp def sut  ]  ", "trigger.onBugUpdated() returned a failure!");
            }
        }
        // Makes the names just stored the "before" value of the next submit from this panel.
        this.linkedNames = checkedNames;

        // send emails
        if (!AppSettings.applicationConfigBackup.isEmailNotificationOnlyOnStatusChangeEnabled()) {
            String recipients = ServiceLocator.getReader().getRecipients(bugId);
            // Sent from its own thread so the caller does not wait for mail delivery.
            new DefectEmailThread(CCalendarUtils.calendarToString(timezonedInstance), changes, recipients, AppSettings.currentBuildName).start();
        }

        this.treeFactory.getTreeLayout().getShowSelectedOnlyButton().setSelected(true);
        PanelNavigator.applySelectedNodesFilterToggle(this, this.treeFactory.getTreeLayout().getShowSelectedOnlyButton());
    }
}
