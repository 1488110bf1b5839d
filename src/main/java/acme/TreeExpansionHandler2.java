package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * On each expand or collapse, stores the current time in the settings and records it
 * against the node's unique id in the tree factory.
 */
public class TreeExpansionHandler2 implements ImportTask,
										   TreeExpansionListener {
	
	//---------------------------------------------------------------------------------------------
	//                                         PRIVATE DATA
	//---------------------------------------------------------------------------------------------
	
	private final TreeSpecHost treeHost;
	
	ObjectTreeManager stateStore;
	
	
	//---------------------------------------------------------------------------------------------
	//                                          CONSTRUCTORS
	//---------------------------------------------------------------------------------------------


	/** Creates a new instance of TreeExpansionHandler2 */
	public TreeExpansionHandler2(final TreeSpecHost th) {
		treeHost = th;
		stateStore = th.getTreeFactory();
	}

	//---------------------------------------------------------------------------------------------
	//                               IMPLEMENTATION - TreeExpansionListener
	//---------------------------------------------------------------------------------------------

	@Override
	public void treeExpanded(final TreeExpansionEvent aTEE) {
		AppContext.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
		final TreePath path = aTEE.getPath();
		// The last path component must be a DefaultMutableTreeNode whose user object is a
		// NodeInfo2. Any other node type throws ClassCastException.
		final NodeInfo2 vn = (NodeInfo2)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
        // The clock is read a second time here, so the value recorded for the node can be slightly
        // later than lastActivityMillis.
        stateStore.setCurrentKey(vn.getUniqueId(),
								 CCalendarUtils.getCurrentTimeMillis());
	}
	
	@Override
	public void treeCollapsed(final TreeExpansionEvent aTEE) {
		
		// Collapsing is handled exactly like expanding. Both events refresh the settings time and
		// the time recorded for the node.
		AppContext.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
		
		final TreePath path = aTEE.getPath();
		final NodeInfo2 vn = (NodeInfo2)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
		stateStore.setCurrentKey(vn.getUniqueId(),
								 CCalendarUtils.getCurrentTimeMillis());
	}
}
