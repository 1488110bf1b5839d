/*
 * Wraps a UserTreeFact tree built from the given root node and element tables, and exposes it as a
 * TreeSpecHost. Column selection is ignored, and the show-only-selected mode always reads as off.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Implements the tree view panel.
 */
class TreeViewHolder4 implements TreeSpecHost {
    private final UserTreeFact treePanel;
    final TreeHost owner;

    public TreeViewHolder4(TreeHost owner, FilterableTreeNode treeNodeToDisplay, Hashtable unfilteredHashTableElements, Hashtable unfilteredHashtableElementLabels) {
        this.owner = owner;

        // create and initialize the tree
        treePanel = new UserTreeFact(this);
        treePanel.build((short) 3, treeNodeToDisplay, unfilteredHashTableElements, unfilteredHashtableElementLabels);

        // auto-expand only small trees
        if (unfilteredHashTableElements.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            // The tree is expanded only when it has fewer elements than the configured maximum:
            // with a maximum of 100, 40 elements expand and 100 do not.
            treePanel.expandAll();
        }
    }

    public JPanel getPanel() {
        return treePanel.getPanel();
    }

    //============================//
    //  TREE INTERFACE FACADE     //
    //============================//
    @Override
    public ObjectTreeManager getTreeFactory() {
        return treePanel;
    }

    /**
     * No columns to be managed with these trees.
     */
    @Override
    public void setSelectedColumns(Vector selectedColumns) {
    }

    @Override
    public boolean getShowingOnlySelectedNodes() {
        return false;
    }

    /**
     * The setting is ignored, so getShowingOnlySelectedNodes stays false.
     */
    @Override
    public void setShowingOnlySelectedNodes(boolean b) {
    }
}
