/*
 * Tree expansion listener that, on both expand and collapse, records the current time as the last
 * activity and tells the host's ObjectTreeManager the NodeInfo2 unique id of the affected node,
 * with a timestamp.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class TreeExpansionHandler3 implements ImportTask, TreeExpansionListener
{
    private final TreeSpecHost treeView;
    /**
     * Taken from the host once at construction, so a factory the host swaps in later is not seen.
     */
    ObjectTreeManager treeFactory;
    
    public TreeExpansionHandler3(TreeSpecHost treeView)
    {
        this.treeView = treeView;
        treeFactory = treeView.getTreeFactory();
    }
    
	public void treeExpanded(TreeExpansionEvent event)
	{
		NodeInfo2 item;
		AppContext.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
		item = (NodeInfo2) ((DefaultMutableTreeNode) event.getPath().getLastPathComponent()).getUserObject();
		// This is a second clock read, so the time passed may be slightly later than
		// lastActivityMillis.
		treeFactory.setCurrentKey(item.getUniqueId(), CCalendarUtils.getCurrentTimeMillis());
	}
	
	public void treeCollapsed(TreeExpansionEvent event)
	{
		NodeInfo2 item;
		AppContext.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
		item = (NodeInfo2) ((DefaultMutableTreeNode) event.getPath().getLastPathComponent()).getUserObject();
		treeFactory.setCurrentKey(item.getUniqueId(), CCalendarUtils.getCurrentTimeMillis());
	}

}
