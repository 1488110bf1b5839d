/*
 * Shows a read-only column tree built from a given tree model and selects the objects listed in an
 * XML node. The constructor builds the tree with type 5 and reads the id of each "object" child.
 * It turns each id into a type-5 unique id, looks the node up in the factory's index and gives
 * every node found select state 2. The count of nodes found is reported through getLevel. Then the
 * grid filter may be applied, and the tree is expanded only when few nodes are selected. The
 * selected-only flag is stored, traced and returned, with no other effect here.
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

/**
 * Read-only panel showing a tree with the displayed objects selected.
 */
public class SelectableTreePanel2 extends BasePanel implements CoverageSection {
    protected ColumnTreeFactory treeFactory;
    /**
     * The constructor never changes this; it changes only through the setter.
     */
    private boolean showingOnlySelectedNodes = false;

    // for reporting purpose
    private int selectedCount = 0;

    // -------------------------------------------------------------------------
    /**
     * Creates a selection panel of a certain type.
     */
    public SelectableTreePanel2(ResultsTabsPanel resultsPanel, String tabTitle, FilterableTreeNode treeModelToRestrict, Hashtable testCaseIndex, Hashtable stepGroupIndex, Node rootNodeDisplayedObjectsSet) {
        super(resultsPanel);
        CTraceUtils.trace((short) 4, AppSettings.traceLevel, true, "[disp spec ro  ]  ", "disp panel list constructed");

        treeFactory = new ColumnTreeFactory(this);
        treeFactory.setReadOnly(true);
        treeFactory.buildTree((short) 5, treeModelToRestrict, testCaseIndex, stepGroupIndex);

        Vector<FilterableTreeNode> expectedNodes = new Vector<FilterableTreeNode>();
        NodeList objects = CXmlDocumentFactory.getNodeObjListFromXPath(rootNodeDisplayedObjectsSet, "object");
        for (int i = 0 ; i < objects.getLength() ; i++) {
            Node object = objects.item(i);
            // Each object element needs an id attribute holding a decimal integer; a missing
            // attribute throws NullPointerException and a non-numeric one throws
            // NumberFormatException.
            String intId = object.getAttributes().getNamedItem("id").getNodeValue();
            String uId = NodeInfo2.uniqueIdFor((short) 5, Integer.parseInt(intId));
            // The index is filled by buildTree above, so the lookup must come after it; ids with
            // no matching node are skipped without notice.
            FilterableTreeNode node = (FilterableTreeNode) treeFactory.getNodeIndex().get(uId);
            if (node != null) {
                expectedNodes.add(node);
            }
        }
        // Counts only nodes that were found; for example, 5 object elements of which 3 match gives
        // 3.
        selectedCount = expectedNodes.size();

        treeFactory.setNodesSelectState(expectedNodes, (short) 2);
        // The grid checkbox is ticked first, and the filter toggle is then applied with that same
        // checkbox.
        if (AppSettings.showGrid) {
            treeFactory.getTreeLayout().getGridCheckBox().setSelected(true);
            PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getGridCheckBox());
        } // if

        // A strict comparison: with a limit of 50, 49 selected nodes are expanded and 50 are not.
        if (expectedNodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            treeFactory.expandAllFromRoot();
        } // if

        // mainPanel is inherited from BasePanel and holds the tree panel as its only content.
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(AppSettings.cellBorder);
        mainPanel.add(this.treeFactory.getPanel(), BorderLayout.CENTER);
    }

    // -------------------------------------------------------------------------
    @Override
    public boolean getShowingOnlySelectedNodes() {
        return showingOnlySelectedNodes;
    }

    // -------------------------------------------------------------------------
    @Override
    public ObjectTreeManager getTreeFactory() {
        return treeFactory;
    }

    // -------------------------------------------------------------------------
    @Override
    public void setSelectedColumns(Vector selectedColumns) {
        // fake implementation, because this panel accepts only interactions from/on the tree section
    }

    // -------------------------------------------------------------------------
    @Override
    public int getLevel() {
        // Returns the number of selected nodes found at construction, not a tree depth.
        return selectedCount;
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean showignOnlySelectedNodes) {
        CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[disp spec ro  ]  ", "setting showing only selected nodes to "+showignOnlySelectedNodes+"...");
        // Only stores the flag for getShowingOnlySelectedNodes; this class neither filters nor
        // redraws.
        this.showingOnlySelectedNodes = showignOnlySelectedNodes;
    }

} // SelectableTreePanel2
