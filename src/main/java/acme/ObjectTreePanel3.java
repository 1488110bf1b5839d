package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * ObjectTreePanel3 - object tree panel of the run test wizard
 *
 */
class ObjectTreePanel3 implements TreeSpecHost {

    // ================================
	// Attributes
	// ================================

    /**
     * owner - run test panel (outer class) that is the parent of this panel
     */
    final RunTestPanel owner;

    /**
     * tree - tree manager (model and view)
     */
    private final UserTreeFact tree;


    // ================================
	// Constructors
	// ================================

    /**
     * Constructor
     * @param owner  the panel that is the parent of this panel
     */
    public ObjectTreePanel3(RunTestPanel owner, FilterableTreeNode root, Hashtable objectNodeIDs, Hashtable subNodeIDs)  {

        this.owner = owner;

        tree = new UserTreeFact(this);

        // Built with no type mask, unlike the other wizard trees.
        tree.build((short)3, root, objectNodeIDs, subNodeIDs);

        // auto expand the tree to show all nodes if there are less than AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()
        if (objectNodeIDs.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            tree.expandAll();
        }
    }

    /**
     * Returns the panel containing the tree
     *
     * @return JPanel   the panel containing the tree
     */
    public JPanel getPanel() {
        return tree.getPanel();
    }


    // ================================================================================
	// Accessors / Mutators
	// ================================================================================

    /**
     * getShowingOnlySelectedNodes
     *
     * @return always false
     */
    public boolean getShowingOnlySelectedNodes() { return false; }

    /**
     * setShowingOnlySelectedNodes
     * @param show ignored
     */
    public void setShowingOnlySelectedNodes(boolean show) { }

    /**
     * getTreeFactory
     * @return ObjectTreeManager    returns the tree factory
     */
	public ObjectTreeManager getTreeFactory() {	return tree; }

    /**
     * setSelectedColumns
     * @param columnsSelected = ignored
     */
    public void setSelectedColumns(Vector columnsSelected) { }
}
