package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Listener for tree expansion/collapsing.
 * Captures the moment of the last expand/collapse toggle.
 */
public class TreeExpansionTracker2
implements ImportTask, TreeExpansionListener
{



	// === private access ======================================================

	private final TreeSpecHost panel;
	ObjectTreeManager treeFactory;



	// === public: setup =======================================================

	/**
	 * Expansion listener.
	 */
	public TreeExpansionTracker2(TreeSpecHost panel) {
		this.panel = panel;
		// The factory is fetched once at construction. If the host later swaps its factory, this
		// listener keeps using the old one.
		treeFactory = panel.getTreeFactory();
	}



	// === public: TreeExpansionListener =======================================

	/**
	 * Event handler: record the expansion of a tree node.
	 */
	@Override
	public void treeExpanded(TreeExpansionEvent event) {
		// Every expand or collapse overwrites the global AppSettings.lastActivityMillis with the
		// current time.
		AppContext.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
		NodeInfo2 nodeData = (NodeInfo2)(
			(DefaultMutableTreeNode)event.getPath().getLastPathComponent()
		).getUserObject();
		// The node's unique id is stored together with the time of the toggle.
		treeFactory.setCurrentKey(
			nodeData.getUniqueId(),
			CCalendarUtils.getCurrentTimeMillis()
		);
	} // treeExpanded()



	/**
	 * Event handler: record the collapse of a tree node.
	 */
	@Override
	public void treeCollapsed(TreeExpansionEvent event) {
		// Every expand or collapse overwrites the global AppSettings.lastActivityMillis with the
		// current time.
		AppContext.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
		NodeInfo2 nodeData = (NodeInfo2)(
			(DefaultMutableTreeNode)event.getPath().getLastPathComponent()
		).getUserObject();
		// The node's unique id is stored together with the time of the toggle.
		treeFactory.setCurrentKey(
			nodeData.getUniqueId(),
			CCalendarUtils.getCurrentTimeMillis()
		);
	} // treeCollapsed()



} // TreeExpansionTracker2
