package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Hosts a user tree for the create-test panel; column and filter settings are ignored.
 */
class TreeTableHost
    implements TreeSpecHost
{

    // external data members
    // ---------------------

    private final UserTreeFact treeFactory;

    // internal data members
    // ---------------------

    final CreateTestPanel owner;


    // external member functions
    // -------------------------

    public JPanel getPanel()
    {
        return this.treeFactory.getPanel();
    }


    @Override
    public ObjectTreeManager getTreeFactory()
    {
        return this.treeFactory;
    }


    @Override
    public void setSelectedColumns(Vector columnIds)
    {
        // nothing to do for the moment
    }


    @Override
    public boolean getShowingOnlySelectedNodes()
    {
        // nothing to do for the moment
        return false;
    }


    @Override
    public void setShowingOnlySelectedNodes(boolean yes)
    {
        // nothing to do for the moment
    }


    // constructors
    // ------------

    public TreeTableHost(CreateTestPanel _owner,
        FilterableTreeNode refRequirementNode,
        Hashtable treeState,
        Hashtable flagsState)
    {
        this.owner = _owner;

        // create tree factory

        this.treeFactory = new UserTreeFact(this);

        Vector typeTrees = new Vector<>();
        // Only the single tree type 12 is requested.
        typeTrees.add(Short.valueOf((short) 12));

        this.treeFactory.build((short) 6,
                typeTrees,
                refRequirementNode,
                treeState,
                flagsState);
    }
}
