/*
 * Lets the user check which objects of one kind are linked to the node selected in the inherited
 * model, starting from the links listed in a spec XML node. The constructor builds a selectable
 * tree, pre-checks each listed object that exists in the tree, and keeps every listed id in
 * selectedIds. submit stores the checked set through the inserter and records a change entry. It
 * then compares the checked ids with selectedIds to add or remove coverage, refreshes the views
 * and resets the load states.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The window for selecting objects in a simple dialog. */
public class TestSpecPanel
    extends BasePanel
    implements CoverageSection {
    private ControlBar buttonBar;
    protected CopyTreeFactory treeExplorer;
    private boolean showingOnlySelected = false;
    /**
     * Ids listed in the spec node when the panel was built, including ids whose nodes are not in
     * the tree; submit compares the checked ids against this list.
     */
    private final Vector selectedIds;
    /**
     * Number of object elements in the spec node, also returned by getLevel.
     */
    private int objectCount = 0;

    /**
     * Setup the dialog interface to select objects to update.
     * @param specNode The spec XML
     */
    public TestSpecPanel(ResultsTabsPanel parent,
                         String specNodeLabel,
                         FilterableTreeNode userRootNode,
                         Node specNode,
                         Hashtable specNodeMap,
                         Hashtable featuresLists) {
        super(parent);
        CTraceUtils.trace((short) 4,
                          AppContext.traceLevel, true, "[disp test spec]  ",
                          "disp panel list constructed");
        ControlBar controlBar = new ControlBar(0L + 2L, this);
        buttonBar = controlBar;
        treeExplorer = new CopyTreeFactory(this);
        treeExplorer.setSelectStateMode(true);
        treeExplorer.buildTree(
            (short) 3,
            userRootNode, specNodeMap, featuresLists);
        Vector specNodes = new Vector();
        selectedIds = new Vector();
        NodeList tests =
            CXmlDocumentFactory.getNodeObjListFromXPath(specNode,
            "object");
        // Each object element must have an integer id attribute; a missing attribute or a
        // non-numeric value makes the constructor throw.
        objectCount = tests.getLength();
        for (int i = 0; i < objectCount; i++) {
            int oidId = Integer.parseInt(tests.item(i).getAttributes().getNamedItem(
                "id").getNodeValue());
            String targetObjUniqueId = NodeInfo2.uniqueIdFor((short) 5, oidId);
            selectedIds.add(Integer.valueOf(oidId));
            FilterableTreeNode enabledNode =
                (FilterableTreeNode) treeExplorer.getNodeIndex().get(targetObjUniqueId);
            // Only ids present in the tree index are pre-checked, so an id outside the tree stays
            // in selectedIds but has no checkbox the user can change.
            if (enabledNode != null) {
                specNodes.add(enabledNode);
            }
        }
        treeExplorer.setNodesSelectState(specNodes, (short) 2);
        treeExplorer.getTreeLayout().getSelectAllToggle().setSelected(true);
        PanelNavigator.applySelectedNodesFilterToggle(this, treeExplorer.getTreeLayout().getSelectAllToggle());
        // The tree is fully expanded only when fewer nodes are pre-checked than the configured
        // maximum; at or above it, expandAllFromRoot is skipped.
        if (specNodes.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            treeExplorer.expandAllFromRoot();
        }
        // 2. join UI components
        // *****************************************************
        panel = new JPanel(new BorderLayout());
        panel.setBorder(AppSettings.cellBorder);
        panel.add(treeExplorer.getPanel(), BorderLayout.CENTER);
        panel.add(controlBar.getButtonPanel(), BorderLayout.SOUTH);
    }

    @Override
    public boolean getShowingOnlySelectedNodes() {
        return showingOnlySelected;
    }

    @Override
    public ObjectTreeManager getTreeFactory() {
        return treeExplorer;
    }

    @Override
    public void setSelectedColumns(Vector selectedColumns) {
    }

    @Override
    public ControlBar getActionPanel() {
        return buttonBar;
    }

    @Override
    public int getLevel() {
        return objectCount;
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean selectedOnly) {
        CTraceUtils.trace((short) 3,
                          AppContext.traceLevel, true, "[disp test spec]  ",
                          "setting showing only selected nodes to " + selectedOnly + "...");
        showingOnlySelected = selectedOnly;
    }

    @Override
    public void submit() {
        CTraceUtils.trace((short) 3,
                          AppContext.traceLevel, true, "[disp test spec]  ",
                          "submit pressed");
        int selectedSpecNodeId = ((NodeInfo2) model.getTreeTableNode().getUserObject()).getId();
        Vector selected = treeExplorer.getCheckedIdsOfType((short) 5);
        // The returned count is compared with the number of checked ids. Any mismatch clears the
        // current session, deselects the content panel and returns before the change is recorded
        // or coverage updated.
        int occurredAt = ServiceLocator.getInserter().linkSpecificationsToTest(selected, "" + selectedSpecNodeId);
        int auditable = selected.size();
        if (occurredAt != auditable) {
            AppSettings.currentSession = null;
            AppContext.contentPanel.selectNode(false, null, false);
            return;
        }
        Calendar changeDate = CCalendarUtils.getTimezonedInstance();
        ServiceLocator.getInserter().insertChange(
                                "6",
                                "" + selectedSpecNodeId,
                                CCalendarUtils.calendarToString(changeDate),
                                "" + AppSettings.currentUserId,
                                "20",
                                (new BracketedList((short) 5, selected)).formatItems());

        // register new objects checked
        for (Iterator lObjects = selected.iterator(); lObjects.hasNext(); ) {
            int objectId = ((Integer) lObjects.next()).intValue();
            // For example, if the spec listed 3 and 5 and the user now checks 5 and 8, only 8 is
            // registered here, and 3 becomes a candidate for removal below.
            if (!selectedIds.contains(objectId)) {
                ReportStatusPriority.applyCoverageChange(model, panel, objectId, true);
            }
        }
        // unregister objects not checked any more
        for (Iterator lObjects = selectedIds.iterator(); lObjects.hasNext(); ) {
            int objectId = ((Integer) lObjects.next()).intValue();
            // A previously listed id is unregistered only when it is no longer checked and the
            // reader reports a test count of exactly "0" for it.
            if (!selected.contains(objectId) && ServiceLocator.getReader().getSpecificationTestCount("" + objectId).equals("0")) {
                ReportStatusPriority.applyCoverageChange(model, panel, objectId, false);
            }
        }
        PanelNavigator.applySelectedNodesFilterToggle(this, treeExplorer.getTreeLayout().getSelectAllToggle());
        // Refreshes the whole content panel when the tree manager reports read-only mode;
        // otherwise the model, cast to TestDetailsPanel, reloads only its coverage.
        if (ServiceLocator.getTreeManager().isReadOnly((short) 7)) {
            AppSettings.contentPanel.refresh();
        } else {
            ((TestDetailsPanel) model).reloadCoverage();
        }
        AppSettings.loadStateEW = 1;
        AppContext.loadStateSpec = 1;
        AppSettings.loadStateFA = 1;

        final Vector specDetailsChosenColumns = new Vector();
        specDetailsChosenColumns.add(Short.valueOf((short) 5));
        specDetailsChosenColumns.add(Short.valueOf((short) 4));
        specDetailsChosenColumns.add(Short.valueOf((short) 2));
        AppContext.viewSettings.addThreads(specDetailsChosenColumns);
    }

}
