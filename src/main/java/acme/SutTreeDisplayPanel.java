/*
 * Shows a read-only object tree in which the objects listed under a result XML node are marked
 * selected, with the view filtered to selected nodes and fully expanded when few are selected. The
 * constructor does all of this in order: build the tree, look up each listed id in the tree's node
 * index, mark the found nodes, switch on the filter, expand, then wrap the tree in contentPanel.
 * The remaining methods only report or record state for CoverageSection callers.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SutTreeDisplayPanel extends BasePanel implements CoverageSection {


    /**
     * Starts false and changes only through setShowingOnlySelectedNodes.
     */
    private boolean showingOnlySelectedNodes = false;
    private int selectedCount = 0;
    protected SutTreePanel treeFactory;

    public SutTreeDisplayPanel(ResultsTabsPanel resultsTabsPanel, String objectName, FilterableTreeNode root, Hashtable idTable, Hashtable nameTable, Node resultRoot) {
        super(resultsTabsPanel);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp sut ro   ]  ", "disp panel list constructed");

        treeFactory = new SutTreePanel(this);

        treeFactory.setReadOnly(true);
        treeFactory.build((short) 8, root, idTable, nameTable);

        // now set checkboxes right
        Vector<FilterableTreeNode> candidates = new Vector<FilterableTreeNode>();

        // Each object element must carry a numeric id attribute, since a missing attribute or a
        // non-numeric value throws out of the constructor.
        NodeList objectNodes = CXmlDocumentFactory.getNodeObjListFromXPath(resultRoot, "object");
        for (int i = 0; i < objectNodes.getLength(); i++) {
            Node nn = objectNodes.item(i).getAttributes().getNamedItem("id");
            int uid = Integer.parseInt(nn.getNodeValue());
            String uniqueId = NodeInfo2.uniqueIdFor((short) 11, uid);

            // Ids with no node in the tree are skipped, so selectedCount can be lower than the
            // number of object elements.
            FilterableTreeNode candidate = (FilterableTreeNode) this.treeFactory.getNodeIndex().get(uniqueId);
            if (candidate != null) {
                candidates.add(candidate);
            }
        }

        // Counts only the nodes actually found; getLevel returns it.
        selectedCount = candidates.size();
        this.treeFactory.setNodesSelectState(candidates, (short) 2);

        // The show-selected-only button is switched on, then passed to PanelNavigator to apply
        // that filter to this panel.
        this.treeFactory.getTreeLayout().getShowSelectedOnlyButton().setSelected(true);
        PanelNavigator.applySelectedNodesFilterToggle(this, this.treeFactory.getTreeLayout().getShowSelectedOnlyButton());

        // The test is strict: with a configured maximum of 50, 49 selected nodes expand the tree
        // and 50 do not.
        if (candidates.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
            this.treeFactory.expandAll();

        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(AppContext.cellBorder);
        contentPanel.add(this.treeFactory.getPanel(), BorderLayout.CENTER);

    }

    @Override
    public boolean getShowingOnlySelectedNodes() {
        return showingOnlySelectedNodes;
    }

    @Override
    public ObjectTreeManager getTreeFactory() {
        return this.treeFactory;
    }

    /**
     * Does nothing; the given cells are ignored.
     */
    @Override
    public void setSelectedColumns(Vector redCells) {
    }

    /**
     * Returns the number of selected nodes counted in the constructor, not a tree depth.
     */
    @Override
    public int getLevel() {
        return selectedCount;
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean v) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp sut ro   ]  ", "setting showing only selected nodes to " + v + "...");
        this.showingOnlySelectedNodes = v;
    }

}
