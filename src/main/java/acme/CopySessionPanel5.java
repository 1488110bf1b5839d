package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * CopySessionPanel5 - session tree panel of the copy session wizard
 *
 */
class CopySessionPanel5 implements TreeSpecHost {

    // ================================
	// Attributes
	// ================================

    /**
     * owner - panel (outer class) that is the parent of this panel
     */
    final CopySchedulePanel owner;

    /**
     * tree - tree manager (model and view)
     */
    private final SutTreePanel tree;



    // ================================
	// Constructors
	// ================================

    /**
     * Constructor
     * @param owner  the panel that is the parent of this panel
     */
    public CopySessionPanel5(CopySchedulePanel owner, FilterableTreeNode root, Hashtable objectNodeIDs, Hashtable subNodeIDs, String sessionId)  {

        this.owner = owner;

        tree = new SutTreePanel(this);
        // Select-state mode must be set before build so nodes get a choice state.
        tree.setSelectStateMode(true);

        // Session tree
        // build the tree and select the specified session

        // sessions + folders only
        Vector<Short> typeMask = new Vector<Short>();
            // Only this node type is kept in the tree along with folders.
            typeMask.add((short)11);

        tree.build((short)4, typeMask, root, objectNodeIDs, subNodeIDs);

        // A non-numeric session id throws here, outside the try block.
        String id = NodeInfo2.uniqueIdFor((short) 11, Integer.parseInt(sessionId));
        // The lookup returns null when the session is hidden from the user.
        FilterableTreeNode session = (FilterableTreeNode) tree.getNodeIndex().get(id);

        // A null session raises an exception, logged as an access-rights case; the tree is shown
        // without a chosen node.
        try {
            // select the session and expand the tree down to it
            ((NodeInfo2)session.getUserObject()).setChoiceState(true);

            tree.setChosenNode(session);
            tree.expandToNode(session);

        } catch (Exception e)  {
            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel cpy sess]  ", "object not visible with current access rights");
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
     * @return always true
     */
    public boolean getShowingOnlySelectedNodes() { return true; }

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
