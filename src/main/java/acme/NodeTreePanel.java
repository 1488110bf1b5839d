package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Panel hosting a selectable node tree.
 */
class NodeTreePanel
    implements TreeSpecHost
{

    /** Reference to tree factory. */
    private final AgentTreeFactory treeFactory;
    final CreateSchedulePanel owner;

    /** Constructor. */
    public NodeTreePanel(CreateSchedulePanel owner, FilterableTreeNode rootNode, Hashtable hashSelection, Hashtable hashParamSelection) {
        this.owner = owner;

        // Instantiate Tree manager
        treeFactory = new AgentTreeFactory(this);

        // Invoke factory to build tree and auto-check nodes defined in hashmaps
        Vector nodeFilters = new Vector();
        // Filters the tree with node type 24 and builds it with mode 7; the selection and
        // parameter tables decide which nodes start checked.
        nodeFilters.add(Short.valueOf((short) 24));
        treeFactory.buildTree((short) 7, nodeFilters, rootNode, hashSelection, hashParamSelection);

		// Expand entire tree if the selection is under the maximum size of selection
		if (!ErrorHandler2.enableCurrentAgent(treeFactory)) {
			// Strictly less than: a selection exactly at the limit is not expanded.
			if (hashSelection.size()<AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
				treeFactory.expandAll();
			}
		}
    }

    public JPanel getPanel() {
        return treeFactory.getPanel();
    }

    /** Method invoked by parent objects to give access to ObjectTreeManager. */
    @Override
    public ObjectTreeManager getTreeFactory() {
        return treeFactory;
    }

	@Override
	public void setSelectedColumns(Vector selectedColumns) {
		// Unused method
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean isShowing) {
	}
}
