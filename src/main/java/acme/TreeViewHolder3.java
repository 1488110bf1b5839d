/*
 * Holds a UserTreeFact built at once with root type 3 over the given root and indexes, and exposes
 * its panel; the column and show-only-selected hooks ignore their input.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class TreeViewHolder3 implements TreeSpecHost
{
    private final UserTreeFact treeFactory;
    final TreeHost owner;

    public TreeViewHolder3(TreeHost p_owner, FilterableTreeNode p_rootNode, Hashtable p_nodeIndex, Hashtable p_searchIndex)
    {
        owner = p_owner;
        treeFactory = new UserTreeFact(this);
        treeFactory.build((short)3, p_rootNode, p_nodeIndex, p_searchIndex);
    }

    public JPanel getPanel() { return treeFactory.getPanel(); }
    @Override
    public ObjectTreeManager getTreeFactory() { return treeFactory; }
    @Override
    public void setSelectedColumns(Vector p_columns) {; }
    
    /**
     * Always false, matching the setter, which ignores its argument.
     */
    @Override
    public boolean getShowingOnlySelectedNodes() { return false; }
    @Override
    public void setShowingOnlySelectedNodes(boolean p_value) {; }
    
}
