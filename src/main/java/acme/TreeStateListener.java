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
public class TreeStateListener implements ImportTask,
										  SizeConstants,
										  TreeExpansionListener {
	
	//---------------------------------------------------------------------------------------------
	//                                         PRIVATE DATA
	//---------------------------------------------------------------------------------------------
	
	private final TreeSpecHost treeHost;
	
	ObjectTreeManager stateStore;
	
	
	//---------------------------------------------------------------------------------------------
	//                                          CONSTRUCTORS
	//---------------------------------------------------------------------------------------------


	/** Creates a new instance of TreeStateListener */
	public TreeStateListener(final TreeSpecHost th) {
		treeHost = th;
		stateStore = th.getTreeFactory();
	}

	//---------------------------------------------------------------------------------------------
	//                               IMPLEMENTATION - TreeExpansionListener
	//---------------------------------------------------------------------------------------------

	@Override
	public void treeExpanded(final TreeExpansionEvent aTEE) {
		AppSettings.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
		final TreePath path = aTEE.getPath();
		// The expanded node must be a DefaultMutableTreeNode carrying a NodeInfo2. Otherwise the
		// casts throw ClassCastException.
		final NodeInfo2 vn = (NodeInfo2)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
        // The clock is read again here, so the recorded time may be a little after the one stored
        // in lastActivityMillis.
        stateStore.setCurrentKey(vn.getUniqueId(),
								 CCalendarUtils.getCurrentTimeMillis());
	}
	
	@Override
	public void treeCollapsed(final TreeExpansionEvent aTEE) {
		
		// A collapse updates the same two timestamps as an expand.
		AppSettings.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
		
		final TreePath path = aTEE.getPath();
		final NodeInfo2 vn = (NodeInfo2)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
		stateStore.setCurrentKey(vn.getUniqueId(),
								 CCalendarUtils.getCurrentTimeMillis());
	}
}
