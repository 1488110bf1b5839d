/*
 * Records the current time under a tree node's unique id, in the tree manager taken from the host,
 * each time the node is expanded or collapsed. It also stamps a last-activity time. Both events do
 * the same work, so the stored time marks the node's latest toggle of either kind.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Listener detecting expansion of tree nodes
 *
 */
public class TreeExpansionTracker6 implements ImportTask, TreeExpansionListener
{
	private final TreeSpecHost treeHost;
	ObjectTreeManager expansionStore;

	/**
	 * Constructor
	 */
	public TreeExpansionTracker6(TreeSpecHost treeHost)
	{
		this.treeHost = treeHost;
		// Fetched once here, so a later change to the host's factory is not seen.
		expansionStore = treeHost.getTreeFactory();
	}

	@Override
	public void treeExpanded(TreeExpansionEvent e)
	{
		AppContext.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
		TreePath track = e.getPath();
		// The node's user object must be a NodeInfo2, or the cast throws ClassCastException.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)track.getLastPathComponent();
		NodeInfo2 currentUseNodeObject = (NodeInfo2) node.getUserObject();
		String currentNodeId = currentUseNodeObject.getUniqueId();
		expansionStore.setCurrentKey(currentNodeId, CCalendarUtils.getCurrentTimeMillis());
	}

 @Override
	public void treeCollapsed(TreeExpansionEvent e)
	{
     AppSettings.lastActivityMillis= CCalendarUtils.getCurrentTimeMillis();
     TreePath track = e.getPath();
     DefaultMutableTreeNode node = (DefaultMutableTreeNode)track.getLastPathComponent();
     NodeInfo2 currentUseNodeObject = (NodeInfo2) node.getUserObject();
     String currentNodeId = currentUseNodeObject.getUniqueId();
     expansionStore.setCurrentKey(currentNodeId, CCalendarUtils.getCurrentTimeMillis());
 }
}
