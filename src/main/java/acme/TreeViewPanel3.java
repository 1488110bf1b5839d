/*
 * Supplies a CreateDefectPanel2 with a tree view built by a UserTreeFact and acts as that
 * factory's host. The constructor builds the tree from root into the two caller-supplied
 * hashtables and expands every node when the result is small enough. The host callbacks for
 * selected columns and the only-selected-nodes toggle do nothing, and the getter always reports
 * false.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class TreeViewPanel3 implements TreeSpecHost
{
    // --------------------------------------
    // VARIABLES
    // --------------------------------------

    private final UserTreeFact treeFactory;
    final CreateDefectPanel2 owner;

    // --------------------------------------
    // CONSTRUCTORS
    // --------------------------------------

    public TreeViewPanel3(CreateDefectPanel2 owner, FilterableTreeNode root, Hashtable nodeToTreeTableNode, Hashtable identNumberToNodes)
    {
        // owner is assigned before new UserTreeFact(this), so it is already set when the factory
        // receives this host.
        this.owner = owner;

        treeFactory = new UserTreeFact(this);
        // fill structures
        treeFactory.build((short)3, root, nodeToTreeTableNode, identNumberToNodes);

        // The size is read after build has filled the table, and the comparison is strict. With a
        // limit of 50, 49 entries expand the tree while 50 leave it collapsed.
        if (nodeToTreeTableNode.size()<AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
        {
            // expand all items
            treeFactory.expandAll();
        }
    }

    // --------------------------------------
    // METHODS
    // --------------------------------------

    public JPanel getPanel()
    {
        return treeFactory.getPanel();
    }

    // --------------------------------------
    // PROPERTIES
    // --------------------------------------

    @Override
    public ObjectTreeManager getTreeFactory()
    {
        return treeFactory;
    }

    @Override
    public void setSelectedColumns(Vector selectedColumns)
    {
        // n/a
    }

    @Override
    public boolean getShowingOnlySelectedNodes()
    {
        return false;
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes)
    {
        // n/a
    }
}
