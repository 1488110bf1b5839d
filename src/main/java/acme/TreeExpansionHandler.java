/*
 * Tree expansion listener that treats both expanding and collapsing a node as user activity. Each
 * event updates the global last-activity time and passes the node's unique id, with the current
 * time, to the owner's tree manager through setCurrentKey. The tree manager is read from the owner
 * once, at construction.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class TreeExpansionHandler
    implements ImportTask, TreeExpansionListener
{
    private final TreeSpecHost owner;
    ObjectTreeManager treeFactory;

    public TreeExpansionHandler(TreeSpecHost treeOwner)
    {
        owner = treeOwner;
        // Captured once, so a tree manager the owner creates later is not seen by this handler.
        treeFactory = owner.getTreeFactory();
    }

    @Override
    public void treeExpanded(TreeExpansionEvent e)
    {
        AppContext.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
        // The last path component must be a DefaultMutableTreeNode with a NodeInfo2 user object,
        // or the casts throw.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getPath()
                                                                   .getLastPathComponent();
        NodeInfo2 uo = (NodeInfo2)node.getUserObject();

        // The clock is read a second time here, so this time can differ slightly from
        // lastActivityMillis.
        treeFactory.setCurrentKey(uo.getUniqueId(),
                                  CCalendarUtils.getCurrentTimeMillis());
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent e)
    {
        AppContext.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.getPath()
                                                                   .getLastPathComponent();
        NodeInfo2 uo = (NodeInfo2)node.getUserObject();

        treeFactory.setCurrentKey(uo.getUniqueId(),
                                  CCalendarUtils.getCurrentTimeMillis());
    }
}
