package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * RunTestPanel3 - SUT tree panel of the run test wizard
 *
 */
class RunTestPanel3 implements TreeSpecHost {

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
    public RunTestPanel3(RunTestPanel owner, FilterableTreeNode root, Hashtable objectNodeIDs, Hashtable subNodeIDs)  {

        this.owner = owner;

        tree = new UserTreeFact(this);

        // SUITs list tree
        // build the tree and select the current SUT

        // SUIT + folders only
        Vector<Short> typeMask = new Vector<Short>();
            // Only this node type is kept in the tree along with folders.
            typeMask.add((short)12);

        tree.build((short)7, typeMask, root, objectNodeIDs, subNodeIDs);

        // start by showing the active sut
        String cursid = AppSettings.getCurrentUserNodeKey();
        // The lookup may return null when the current version is not visible to the user.
        FilterableTreeNode sut = tree.findNodeByKey(cursid);

        // A null node raises an exception here, which is treated as the object being hidden by
        // access rights rather than an error.
        try {
            // select the node and expand the tree down to it
            ((NodeInfo2)sut.getUserObject()).setChoiceState(true);

            // The node is marked selected before it is made the chosen node and revealed.
            tree.setChosenNode(sut);
            tree.expandToNode(sut);

        } catch (Exception e)  {
            CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[panel run test]  ", "object not visible with current access rights");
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
