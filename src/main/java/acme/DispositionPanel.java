/*
 * Shows a checkable user tree for a defect and stores the checked users as its assignees. The
 * constructor builds the tree through UserTreeFact and checks the nodes whose ids it is given. It
 * records the checked ids as a baseline, and adds a toolbar only when permission 810 is held and
 * the defect is not frozen or signed. submit reads the checked ids again, replaces the stored
 * assignees and logs a before --> after change; it then calls the trigger when one is configured,
 * may start an email thread, and moves the baseline forward. The showing-only-selected flag is
 * kept here for tree factories that read it through the host interface.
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

public class DispositionPanel extends BasePanel implements TreeSpecHost {

    private ControlBar selectedNode;
    protected UserTreeFact treeFactory;
    private boolean showingOnlySelectedNodes = false;

    /**
     * Ids checked at the last successful save, or at construction; used as the before side of each
     * change record.
     */
    private Vector assignedUsers;

    public DispositionPanel(ResultsTabsPanel parent, String userName, FilterableTreeNode rootNode, Vector selectedNodes, Vector assignedUsers, Hashtable nodeMap, Hashtable expansionMap) {
        super(parent);

        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp def usr  ]  ", "disp panel list constructed");

        ControlBar toolbar = new ControlBar(0L + 2L, this);
        this.treeFactory = new UserTreeFact(this);
        // Same condition as the toolbar check below: the tree is built with type 3 when editing is
        // allowed and with type 8 otherwise.
        if (AppContext.hasPermission(810) && !((DefectDetailsPanel) parent).getDefect().isFrozenOrSigned()) {
            this.treeFactory.build((short) 3, rootNode, nodeMap, expansionMap);
        } else {
            this.treeFactory.build((short) 8, rootNode, nodeMap, expansionMap);
        }

        // pre-select
        Vector nodesToSelect = new Vector();
        // Each entry is an Integer id turned into the index key of a type-12 node; ids with no
        // node in the index are skipped silently.
        for (int i = 0; i < selectedNodes.size(); i++) {
            String pathName = NodeInfo2.uniqueIdFor((short) 12, ((Integer) selectedNodes.get(i)).intValue());
            FilterableTreeNode foundNode = (FilterableTreeNode) this.treeFactory.getNodeIndex().get(pathName);
            if (foundNode != null) {
                nodesToSelect.add(foundNode);
            }
        }

        this.treeFactory.setNodesSelectState(nodesToSelect, (short) 2);

        // Read after the pre-selection, so the baseline is what the tree actually checked rather
        // than the raw id list.
        this.assignedUsers = this.treeFactory.getCheckedIdsOfType((short) 12);

        // goto root
        this.treeFactory.getTreeLayout().getRootToggle().setSelected(true);
        PanelNavigator.applySelectedNodesFilterToggle(DispositionPanel.this, this.treeFactory.getTreeLayout().getRootToggle());

        // Expands only below the configured limit: with a limit of 10, three matched nodes expand
        // the tree and ten do not.
        if (nodesToSelect.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            this.treeFactory.expandAllFromRoot();
        }

        // build
        this.panel = new JPanel(new BorderLayout());
        this.panel.setBorder(AppSettings.cellBorder);
        this.panel.add(this.treeFactory.getPanel(), "Center");
        if (AppContext.hasPermission(810) && !((DefectDetailsPanel) parent).getDefect().isFrozenOrSigned()) {
            this.panel.add(toolbar.getButtonPanel(), "South");
        }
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
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp def usr  ]  ", "setting showing only selected nodes to " + ok + "...");
        this.showingOnlySelectedNodes = ok;
    }

    public ControlBar getSelectedNode() {
        return this.selectedNode;
    }

    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp def usr  ]  ", "submit pressed");

        // The defect is the user object of the parent's tree-table node; its id is the key for
        // every service call below.
        NodeInfo2 bugNode = (NodeInfo2) this.parent.getTreeTableNode().getUserObject();
        String bugId = "" + bugNode.getId();
        String bugName = "" + bugNode.getName();

        Vector nodesToAssign = this.treeFactory.getCheckedIdsOfType((short) 12);
        Vector nodesAssignedAfter = this.treeFactory.getCheckedIdsOfType((short) 12);

        int index = -1;

        // An empty selection stores nothing and shows the missing-selection error instead.
        if (nodesToAssign.size() > 0) {
            index = ServiceLocator.getInserter().replaceDefectAssignees(nodesToAssign, bugId);

            if (index != nodesToAssign.size()) {
            }

            // A result of -1 means nothing is logged, triggered or mailed.
            if (index != -1) {
                Vector changes = new Vector();
                Calendar timezonedInstance = CCalendarUtils.getTimezonedInstance();

                // The change text uses Vector's toString, e.g. [3, 5] --> [5, 7], and is stamped
                // with the same timezoned time later passed to the email thread.
                ServiceLocator.getInserter().insertChange("10",
                        "" + bugId,
                        CCalendarUtils.calendarToString(timezonedInstance),
                        "" + AppSettings.currentUserId,
                        "82",
                        this.assignedUsers + " --> " + nodesAssignedAfter);

                changes.add("Assigned to: " + this.assignedUsers + " --> " + nodesAssignedAfter);
                Vector assignedBefore = this.assignedUsers;
                // The baseline moves forward only after a successful replace, so the next submit
                // compares against what was just stored.
                this.assignedUsers = nodesAssignedAfter;

                // use trigger
                if (AppSettings.trigger != null) {
                    Vector triggerChanges = new Vector();
                    // Only the first old id and the first new id form the property change; if
                    // either list is empty, get(0) throws, the error is printed and the trigger
                    // receives an empty change list.
                    try {
                        triggerChanges.add(new CPropertyChange("82", ((Integer) assignedBefore.get(0)).toString(), ((Integer) nodesToAssign.get(0)).toString()));
                    } catch (Exception e) {
                        System.err.println("Error while building changes!");
                    }

                    // Any result other than 1 is only traced; the stored assignees are not rolled
                    // back.
                    if (AppContext.trigger.onBugUpdated(bugNode.getId(), triggerChanges).getResult() != 1) {
                        CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[main          ]  ", "trigger.onBugUpdated() returned a failure!");
                    }
                }

                // send emails
                if (!AppSettings.applicationConfigBackup.isEmailNotificationOnlyOnStatusChangeEnabled()) {
                    String message = ServiceLocator.getReader().getRecipients(bugId);
                    new DefectEmailThread(CCalendarUtils.calendarToString(timezonedInstance), changes, message, AppContext.currentBuildName).start();
                }

                // Selecting the root toggle again reapplies the selected-nodes filter after the
                // save, as the constructor does.
                this.treeFactory.getTreeLayout().getRootToggle().setSelected(true);
                PanelNavigator.applySelectedNodesFilterToggle(DispositionPanel.this, this.treeFactory.getTreeLayout().getRootToggle());
            }
        } else {
            CUtils.showErrorMessage(this.panel, AppContext.localization.getTerm("error.title.Missing_selection"),
                    AppContext.localization.getTerm("error.content._Missing_selection", "element.user"), AppContext.localization.getTerm("error.resolution._Select_item", "element.a_user", "element.users"), 0);
        }
    }
}
