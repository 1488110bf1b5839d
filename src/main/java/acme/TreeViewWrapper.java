/*
 * Hosts a user tree for a schedule panel: the constructor builds the tree from the given root,
 * bounds and help ids. It expands the whole tree when the bounds table holds fewer entries than
 * the configured limit. The setters do nothing, and the only-selected-nodes getter always returns
 * false.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class TreeViewWrapper implements TreeSpecHost
{

    private final UserTreeFact treeFactory;
    final CreateSchedulePanel owner;

    public TreeViewWrapper(CreateSchedulePanel treeOwner, FilterableTreeNode root, Hashtable treeBounds, Hashtable treeHelpIds)
    {
        this.owner = treeOwner;
        treeFactory = new UserTreeFact(this);
        treeFactory.build((short) 3, root, treeBounds, treeHelpIds);
        // With a limit of 50, a table of 49 entries expands every node, while 50 or more skips
        // expandAll.
        if (treeBounds.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
        {
            treeFactory.expandAll();
        }
    }

    public JPanel getPanel()
    {
        return treeFactory.getPanel();
    }

    @Override
    public ObjectTreeManager getTreeFactory()
    {
        return treeFactory;
    }

    @Override
    public void setSelectedColumns(Vector selectedNodes)
    {
    }

    @Override
    public boolean getShowingOnlySelectedNodes()
    {
        return false;
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean showSelected)
    {
    }
}
