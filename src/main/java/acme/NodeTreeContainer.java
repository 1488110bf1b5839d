/*
 * Holds the user tree that CreateDefectPanel2 shows, building it in mode 3 when constructed. It
 * hands out the tree's panel and factory, and the TreeSpecHost column and filter calls have no
 * effect.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class NodeTreeContainer implements TreeSpecHost {
    private final UserTreeFact userTreeFactory;
    final CreateDefectPanel2 defectPanel;

    public NodeTreeContainer(CreateDefectPanel2 dp, FilterableTreeNode root, Hashtable properties, Hashtable hcolumns) {
        defectPanel = dp;
        userTreeFactory = new UserTreeFact(this);
        userTreeFactory.build((short) 3, root, properties, hcolumns);
    }


    public JPanel getPanel() {
        return userTreeFactory.getPanel();
    }


    @Override
    public ObjectTreeManager getTreeFactory() {
        return userTreeFactory;
    }


    @Override
    public void setSelectedColumns(Vector columnVector) {
    }


    /**
     * Always false, because the selected-nodes filter is never enabled here.
     */
    @Override
    public boolean getShowingOnlySelectedNodes() {
        // no specific operation to perform
        return false;
    }


    @Override
    public void setShowingOnlySelectedNodes(boolean b) {
        // no specific operation to perform
    }


}
