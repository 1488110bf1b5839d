/*
 * Wraps a UserTreeFact tree built from a given root and its index tables so that it can act as a
 * TreeSpecHost, and exposes the tree's Swing panel. The constructor builds the tree and expands it
 * fully only when the node table is smaller than the configured auto-expand limit. Column
 * selection and selected-only filtering are not supported: the setters ignore their input and the
 * getter returns false.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * An adapter implementing the {@link TreeSpecHost} interface around an
 * embedded {@link UserTreeFact} tree and exposing its panel.
 */
class TreePanelAdapter implements TreeSpecHost {

    private final UserTreeFact treePanel;
    final CreateDefectPanel3 owner;

    public TreePanelAdapter(final CreateDefectPanel3 owner,
                            final FilterableTreeNode rootNode,
                            final Hashtable nodeTable,
                            final Hashtable treeTable) {

        super();
        this.owner = owner;
        treePanel = new UserTreeFact(this);
        treePanel.build((short) 3,
                        rootNode,
                        nodeTable,
                        treeTable);
        // The comparison is strict: with a limit of 50, a table of 49 nodes expands everything and
        // one of 50 does not.
        if (nodeTable.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            treePanel.expandAll();
        }

    }

    public JPanel getPanel() {
        return treePanel.getPanel();
    }

    @Override
	public ObjectTreeManager getTreeFactory() {
        // Returns the wrapped tree itself, so callers of this host act on the same tree shown by
        // getPanel.
        return treePanel;
    }

	@Override
	public void setSelectedColumns(Vector columnList) {
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
	}

}   // End TreePanelAdapter
