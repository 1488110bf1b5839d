package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Captures events of expanding and collapsing nodes.
 * Registers most recent key and time into the tree factory.
 */
public class TreeExpansionTracker7
	implements
		TreeExpansionListener,
		NumericValues,
		ImportTask
{
	private final TreeSpecHost			treeView;
	ObjectTreeManager			treeFactory;
	public TreeExpansionTracker7(
		TreeSpecHost treeView)
	{
		this.treeView    = treeView;
		// The factory is read once here. If the host later switches factories, this tracker keeps
		// the old one.
		this.treeFactory = treeView.getTreeFactory();
	}
	@Override
	public void treeExpanded(TreeExpansionEvent tee)
	{
		// Any expand or collapse counts as user activity.
		AppContext.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
		// The node's user object must be a NodeInfo2, otherwise the cast throws.
		NodeInfo2 leaf =
			
			(NodeInfo2)
			((DefaultMutableTreeNode)tee.getPath().getLastPathComponent()).getUserObject();
		treeFactory.setCurrentKey(leaf.getUniqueId(), CCalendarUtils.getCurrentTimeMillis()); //<--tell tree factory this node was expanded
	}
	@Override
	public void treeCollapsed(TreeExpansionEvent tee)
	{
		AppContext.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
		NodeInfo2 leaf =
			
			(NodeInfo2)
			((DefaultMutableTreeNode)tee.getPath().getLastPathComponent()).getUserObject();
		// Collapse records the same key and time as expand, so the factory cannot tell the two
		// apart.
		treeFactory.setCurrentKey(leaf.getUniqueId(), CCalendarUtils.getCurrentTimeMillis()); //<--tell tree factory this node was collapsed
	}
}
