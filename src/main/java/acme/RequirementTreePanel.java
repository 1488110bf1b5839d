/*
 * Shows a checkable tree of type-11 items for the parent's current requirement. Items named by the
 * object elements of an XML node start out checked, and their ids are kept as the baseline in
 * selectedIds. On submit, the checked ids are linked to the requirement and a change entry records
 * the old and new lists. Coverage processing then runs for added and removed ids, the new checks
 * become the baseline and the enclosing panel is refreshed.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RequirementTreePanel extends BasePanel implements CoverageSection {

    private ControlBar buttons;
    protected SutTreePanel treeFactory;
    private boolean showingOnlySelectedNodes = false;
    /**
     * Baseline ids from construction or the last successful submit; it also keeps ids whose nodes
     * were not found in the tree.
     */
    private final Vector selectedIds;
    /**
     * Count of object elements read at construction, returned by getLevel and never changed by
     * submit.
     */
    private int nodeCount = 0;

    public RequirementTreePanel(ResultsTabsPanel a_parent, String a_label, FilterableTreeNode a_spTreeNodes,
            Node a_node, Hashtable a_spTreeNodesTable, Hashtable a_spTreeNodesById) {
        super(a_parent);
        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[disp req sut  ]  ", "disp panel list constructed");
        long buttonMask = 0L + 2L;
        ControlBar buttonBar = new ControlBar(buttonMask, this);
        buttons = buttonBar;

        // Create the tree
        treeFactory = new SutTreePanel(this);
        treeFactory.setSelectStateMode(true);
        treeFactory.build((short) 1, a_spTreeNodes, a_spTreeNodesTable, a_spTreeNodesById);

        Vector selectedNodes = new Vector();
        selectedIds = new Vector();
        // The XPath begins with //, so it matches every object element in the whole document that
        // holds a_node, not only a_node's descendants.
        NodeList children = CXmlDocumentFactory.getNodeObjListFromXPath(a_node, "//object");
        nodeCount = children.getLength();
        for (int i = 0; i < nodeCount; i++) {
            Node objectNode = children.item(i);
            // A missing id attribute throws NullPointerException and a non-numeric one throws
            // NumberFormatException; every parsed id joins the baseline, but only nodes present in
            // the tree get checked.
            int nodeId = Integer.parseInt(objectNode.getAttributes().getNamedItem("id").getNodeValue());
            String nodeUniqueId = NodeInfo2.uniqueIdFor((short) 11, nodeId);
            selectedIds.add(nodeId);
            FilterableTreeNode realNode = (FilterableTreeNode) treeFactory.getNodeIndex().get(nodeUniqueId);
            if (realNode != null) {
                selectedNodes.add(realNode);
            }
        }

        treeFactory.setNodesSelectState(selectedNodes, (short) 2);
        // The select-all box is ticked before applySelectedNodesFilterToggle reads it.
        treeFactory.getTreeLayout().getSelectAllCheckBox().setSelected(true);
        PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getSelectAllCheckBox());
        // Expansion happens only below the configured maximum: with a maximum of 50, 49 found
        // nodes expand and 50 do not.
        if (selectedNodes.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) { // auto-expand only if reasonable number of nodes
            treeFactory.expandAll();
        }

        // Add components
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(AppSettings.cellBorder);
        mainPanel.add(treeFactory.getPanel(), BorderLayout.CENTER);
        mainPanel.add(buttonBar.getPanel(), BorderLayout.SOUTH);
    }

    @Override
    public boolean getShowingOnlySelectedNodes() {
        return showingOnlySelectedNodes;
    }

    @Override
    public ObjectTreeManager getTreeFactory() {
        return treeFactory;
    }

    @Override
    public void setSelectedColumns(Vector a_columns) {
    }

    @Override
    public ControlBar getButtons() {
        return buttons;
    }

    /**
     * Get the nb of nodes.
     */
    @Override
    public int getLevel() {
        return nodeCount;
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean b) {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp req sut  ]  ", "setting showing only selected nodes to " + b + "...");
        showingOnlySelectedNodes = b;
    }

    /**
     * Submit the selection.
     */
    @Override
    public void submit() {
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[disp req sut  ]  ", "submit pressed");

        NodeInfo2 userObject = (NodeInfo2) parent.getTreeTableNode().getUserObject();
        int currentRequirementId = userObject.getId();

        // If the requirement no longer exists, the session is cleared, the tree is reloaded and
        // nothing is saved; the baseline stays unchanged.
        if (!TreeNodeUtils.checkNodeExistsByType((short) 4, (short) 4, "" + (currentRequirementId))) {
            AppSettings.currentSession = null;
            AppSettings.contentPanel.refreshRequirementTree(false);
            return;
        }

        Vector newSelectedIds = treeFactory.getCheckedIdsOfType((short) 11);
        int numInserted = ServiceLocator.getInserter().linkSutsToRequirement(newSelectedIds, "" + (currentRequirementId));
        // A link count that differs from the number of checked ids takes the same reset path,
        // again before the baseline is touched.
        if (numInserted != newSelectedIds.size()) {
            AppSettings.currentSession = null;
            AppSettings.contentPanel.refreshRequirementTree(false);
            return;
        }

        //
        // Update the model
        //
        Calendar nowCal = CCalendarUtils.getTimezonedInstance();
        // The change text joins the formatted old and new id lists with " --> ".
        ServiceLocator.getInserter().insertChange("4", "" + (currentRequirementId), CCalendarUtils.calendarToString(nowCal),
                "" + (AppContext.currentUserId), "41", new BracketedList((short) 11, selectedIds).formatItems() +
                " --> " + new BracketedList((short) 11, newSelectedIds).formatItems());

        // process the newly covered items
        for (Integer integer : (Vector<Integer>) newSelectedIds) {
            int id = integer;
            // With baseline {3,5} and new checks {5,8}, only 8 is processed as newly covered.
            if (!selectedIds.contains(id)) {
                TriggerCoverageProcessor.processItem(parent, mainPanel, id, true);
            }
        }

        // process the items no longer covered
        for (Integer integer : (Vector<Integer>) selectedIds) {
            int id = integer;
            // In the same example, 3 is processed as no longer covered only when the reader
            // returns the string "0" as its relation count.
            if (!newSelectedIds.contains(id) && ServiceLocator.getReader().getRelationCount("" + (id)).equals("0")) {
                TriggerCoverageProcessor.processItem(parent, mainPanel, id, false);
            }
        }
        // The next submit compares against this saved selection.
        selectedIds.clear();
        selectedIds.addAll(newSelectedIds);

        PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getSelectAllCheckBox());

        // The first matching branch wins, checked in order: a read-only tree, then each parent
        // type.
        if (ServiceLocator.getTreeManager().isReadOnly((short) 4)) {
            AppSettings.contentPanel.refresh();
        } else if (parent instanceof RequirementTabsPanel) {
            ((RequirementTabsPanel) parent).loadCoverage();
        } else if (parent instanceof RequirementDetailsPanel3) {
            ((RequirementDetailsPanel3) parent).refresh();
        } else if (parent instanceof RequirementDetailsPanel) {
            ((RequirementDetailsPanel) parent).refreshCoverage();
        } else {
            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[disp req sut  ]  ", "Unknown requirement panel container!");
        }

        AppSettings.loadStateEW = 1;

        // Now, modify the view
        Vector coverage = new Vector();
        // The cast stores a Short, not an Integer, in the vector.
        coverage.add((short) 2);

        AppContext.viewSettings.addThreads(coverage);

    }
}
