/*
 * Shows the test tree in check-state mode with the tests already linked to a specification
 * pre-checked, and on applyFilter saves the checked tests as that specification's links. The
 * constructor builds the tree, marks the selected nodes and may expand it. applyFilter writes the
 * links and an audit change, recomputes status through ReportStatusPriority, then either refreshes
 * the whole view or patches the specification node in place, and marks several tree caches stale.
 * The remaining methods hold filter state used through the implemented interfaces.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SpecificationTestListPanel extends BasePanel implements CoverageSection, TreeNodeSource, TreeHost2 {

    private ControlBar buttons;

    /**
     * Builds and owns the tree; its node index maps unique ids to nodes, and its checked ids
     * become the saved links.
     */
    protected TreeFactoryImpl2 treeFactory;

    private boolean showingOnlySelectedNodes = false;

    protected FilterableTreeNode rootFilterNode;

    protected String filterId;

    protected String filterName;

    protected boolean filterModified;

    private Vector selectedNodes;

    /**
     * Count of object elements in the selection, including ids with no node in the tree; getLevel
     * returns it.
     */
    private int nodeCount = 0;

    /**
     * selection is an XML node whose object children carry the ids of the currently linked tests.
     */
    public SpecificationTestListPanel(ResultsTabsPanel parent, String spec, FilterableTreeNode root, Hashtable map, Hashtable map2, Node selection) {
        super(parent);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp spec test]  ", "disp panel list constructed");

        ControlBar controlBar = new ControlBar(0L + 2L, this);
        buttons = controlBar;
        treeFactory = new TreeFactoryImpl2(this);
        treeFactory.setSelectStateMode(true);

        treeFactory.buildTree((short) 3, (short) -1, (short) -1, root, map, map2);

        Vector newNodes = new Vector();
        NodeList list = CXmlDocumentFactory.getNodeObjListFromXPath(selection, "object");
        nodeCount = list.getLength();
        for (int i = 0; i < nodeCount; i++) {
            // Each id is turned into a type-6 unique id to match the keys of the factory's node
            // index; ids with no matching node are skipped.
            String id = NodeInfo2.uniqueIdFor((short) 6, Integer.parseInt(list.item(i).getAttributes().getNamedItem("id").getNodeValue()));
            FilterableTreeNode node = (FilterableTreeNode) treeFactory.getNodeIndex().get(id);
            if (node != null) {
                newNodes.add(node);
            }
        }
        // Found nodes are set to select state 2 and the selection toggle is switched on so the
        // filter shows them.
        treeFactory.setNodesSelectState(newNodes, (short) 2);
        treeFactory.getTreeLayout().getSelectionToggle().setSelected(true);

        PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getSelectionToggle());

        // Expansion happens only when fewer nodes were found than the configured limit: with a
        // limit of 50, finding 50 nodes leaves the tree collapsed.
        if (newNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            treeFactory.expandAllFromRoot();
        }

        panel = new JPanel(new BorderLayout());
        panel.setBorder(AppSettings.cellBorder);
        panel.add(treeFactory.getPanel(), BorderLayout.CENTER);
        panel.add(controlBar.getButtonPanel(), BorderLayout.SOUTH);
    }

    @Override
    public boolean getShowingOnlySelectedNodes() {
        return showingOnlySelectedNodes;
    }

    @Override
    public ObjectTreeManager getTreeFactory() {
        return treeFactory;
    }

    /**
     * This panel ignores the column choice.
     */
    @Override
    public void setSelectedColumns(Vector selectedColumns) {
    }

    @Override
    public ControlBar getButtons() {
        return buttons;
    }

    /**
     * Returns whatever selectNode stored last, or null before any call.
     */
    @Override
    public FilterableTreeNode getSelectedNode() {
        return rootFilterNode;
    }

    @Override
    public String getProjectName() {
        return filterId;
    }

    @Override
    public String getPath() {
        return filterName;
    }

    @Override
    public boolean isEditable() {
        return filterModified;
    }

    @Override
    public Vector getItems() {
        return selectedNodes;
    }

    @Override
    public int getLevel() {
        // Reports nodeCount from the constructor, not a tree depth.
        return nodeCount;
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp spec test]  ", "setting showing only selected nodes to " + showingOnlySelectedNodes + "...");
        this.showingOnlySelectedNodes = showingOnlySelectedNodes;
    }

    @Override
    public void selectNode(FilterableTreeNode rootFilterNode) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp spec test]  ", "setting rootFilterTreeNode...");
        this.rootFilterNode = rootFilterNode;
    }

    @Override
    public void setTitle(String id) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp spec test]  ", "setting filterId to " + id);
        this.filterId = id;
    }

    @Override
    public void setStatus(String name) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp spec test]  ", "setting filterName to " + name);
        this.filterName = name;
    }

    @Override
    public void setReadOnly(boolean editable) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp spec test]  ", "setting isFilterModified to " + editable);
        this.filterModified = editable;
    }

    @Override
    public void setItems(Vector nodes) {
        selectedNodes = nodes;
    }

    @Override
    public void applyFilter() {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp spec test]  ", "submit pressed");

        // The specification whose links are rewritten is the parent panel's tree node.
        int id = ((NodeInfo2) parent.getTreeTableNode().getUserObject()).getId();

        Vector newSelection = treeFactory.getCheckedIdsOfType((short) 6);
        int result = ServiceLocator.getInserter().linkTestsToSpecification(newSelection, "" + id);
        // If the inserter reports a count other than the number of checked ids, the current
        // session is cleared, the content selection is reset and nothing is audited or refreshed;
        // with 3 checked ids only a result of 3 continues.
        if (result != newSelection.size()) {
            AppSettings.currentSession = null;
            AppSettings.contentPanel.selectNode(false, null, false);
            return;
        }

        Calendar timestamp = CCalendarUtils.getTimezonedInstance();

        // The audit text is the bracketed list of the new selection; this insert's result is not
        // checked.
        ServiceLocator.getInserter().insertChange("5", "" + id,
                CCalendarUtils.calendarToString(timestamp), "" + AppSettings.currentUserId, "40", new BracketedList((short) 6, newSelection).formatItems());

        // The boolean tells whether any link was written; a returned -1 means no status is applied
        // to the node below.
        short priorityComparisonResult = ReportStatusPriority.applyCoverageChange(parent, panel, id, (result > 0));

        // Re-applied so the tree reflects the saved selection.
        PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getSelectionToggle());

        // If the type-5 tree is read-only, the view is reloaded wholesale; otherwise the cached
        // specification node is updated in place and re-announced through TreeNotifier.
        if (ServiceLocator.getTreeManager().isReadOnly((short) 5)) {
            AppSettings.contentPanel.refresh();

        } else {
            System.err.println("===> modifying the model locally to update an existing node...");
            FilterableTreeNode node = (FilterableTreeNode) AppSettings.specificationNodeIndex.get(NodeInfo2.uniqueIdFor((short) 5, id));
            SpecificationNode sn = (SpecificationNode) node.getUserObject();

            if (priorityComparisonResult != -1) {
                sn.setStatus(priorityComparisonResult);
            }
            // linkedNodes receives a new list built from the selection, and coverage the count of
            // links written.
            sn.linkedNodes = new ArrayList(newSelection);
            sn.setCoverage(result);

            // The weight is replaced by the priority factor, so repeated saves give the same weight.
            sn.setWeight(ReportStatusPriority.getPriorityCoverageWeight(sn.getPriority()));

            ServiceLocator.getTreeManager();
            TreeNotifier.addNode((short) 5, node);

            AppSettings.contentPanel.refresh();
        }

        // Both load-state flags are set after every successful save, whichever refresh path ran.
        AppSettings.loadStateEW = 1;
        AppSettings.loadStateSE = 1;

        // invalidate the caches
        AppSettings.testTreeChangedTypes.put((short) 1, "*");
        AppSettings.testTreeChangedTypes.put((short) 2, "*");
        AppSettings.testTreeChangedTypes.put((short) 3, "*");
        AppSettings.testTreeChangedTypes.put((short) 6, "*");
        AppSettings.campaignTreeChangedTypes.put((short) 8, "*");
        AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
        AppSettings.defectTreeChangedTypes.put((short) 10, "*");

        // Short values 4 and 2 are handed to viewSettings.addThreads as a column list.
        Vector columns = new Vector();
        columns.add(Short.valueOf((short) 4));
        columns.add(Short.valueOf((short) 2));
        AppSettings.viewSettings.addThreads(columns);
    }

    @Override
    public Component getPanel3() {
        return super.getPanel();
    }

}
