/*
 * Records user activity whenever a tree node is expanded or collapsed. Both events stamp the
 * global last-activity time and pass the node's unique id, with the current time, to the tree
 * manager taken from the owning tree spec. Expanding and collapsing are handled in the same way,
 * so the manager learns only which node was touched last, not whether it was opened or closed.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Listens to tree expansions and remember the last state expansion
 */
public class TreeExpansionTracker implements ImportTask, TreeExpansionListener
{
    private final TreeSpecHost ownerTreeSpec;
    ObjectTreeManager ownerTreeFactory = null;

    public TreeExpansionTracker(TreeSpecHost treeSpec)
    {
        ownerTreeSpec = treeSpec;
        // The manager is fetched once here, and the tracker keeps using this instance for every
        // later event.
        ownerTreeFactory = ownerTreeSpec.getTreeFactory();
    }

    public void treeExpanded(TreeExpansionEvent tee)
    {
        AppSettings.lastActivityTime = CCalendarUtils.getCurrentTimeMillis();
        javax.swing.tree.DefaultMutableTreeNode swingNode = (javax.swing.tree.DefaultMutableTreeNode) tee.getPath().getLastPathComponent();
        // The tree's user objects must be NodeInfo2 instances, or this cast throws.
        NodeInfo2 mappedNode = (NodeInfo2) swingNode.getUserObject();
        ownerTreeFactory.setCurrentKey(mappedNode.getUniqueId(), CCalendarUtils.getCurrentTimeMillis());  
    }

    public void treeCollapsed(TreeExpansionEvent tee)
    {
        AppSettings.lastActivityTime = CCalendarUtils.getCurrentTimeMillis();
        javax.swing.tree.DefaultMutableTreeNode swingNode = (javax.swing.tree.DefaultMutableTreeNode) tee.getPath().getLastPathComponent();
        NodeInfo2 mappedNode = (NodeInfo2) swingNode.getUserObject();
        ownerTreeFactory.setCurrentKey(mappedNode.getUniqueId(), CCalendarUtils.getCurrentTimeMillis());  
    }
}
