/*
 * Records tree navigation. Expanding or collapsing a node stamps the global last-activity time and
 * passes the node's unique id, with the current time, to the tree manager's setCurrentKey. Both
 * handlers do the same work, so a collapse updates the stored time just as an expand does.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeExpansionTracker3 implements ImportTask, TreeExpansionListener {

    private final TreeSpecHost panel;
    ObjectTreeManager treeFactory;

    public TreeExpansionTracker3(TreeSpecHost panel) {

        this.panel = panel;
        // The manager is fetched once here, so both handlers keep using this instance even if the
        // panel later returns another.
        this.treeFactory = panel.getTreeFactory();
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {

        // start startup timer
        AppContext.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();

        // get expanded node
        TreePath treePath = event.getPath();

        DefaultMutableTreeNode defaultMutableTreeNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();

        // Every tree node must carry a NodeInfo2 user object, otherwise this cast throws.
        NodeInfo2 node = (NodeInfo2) defaultMutableTreeNode.getUserObject();

        // set last endDateTime
        treeFactory.setCurrentKey(node.getUniqueId(), CCalendarUtils.getCurrentTimeMillis());
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {

        // start startup timer
        AppContext.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();

        // get collapsed node
        TreePath treePath = event.getPath();

        DefaultMutableTreeNode defaultMutableTreeNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();

        // The same NodeInfo2 requirement as on expansion applies here: a node holding any other
        // user object makes this cast throw.
        NodeInfo2 node = (NodeInfo2) defaultMutableTreeNode.getUserObject();

        // set last endDateTime
        treeFactory.setCurrentKey(node.getUniqueId(), CCalendarUtils.getCurrentTimeMillis());
    }
}
