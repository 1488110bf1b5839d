/*
 * Records the current time for a tree node's unique id each time that node is expanded or
 * collapsed. Both events also update AppContext.lastActivityMillis.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A listener that always gets notified of nodes' collapsing & expanding and records the time of the change for the
 * node.
 */
public class TreeExpansionTracker5 implements TreeExpansionListener, ImportTask {

   private final TreeSpecHost treeHost;
   ObjectTreeManager     treeFactory;

   public TreeExpansionTracker5(final TreeSpecHost treeHost) {
      this.treeHost = treeHost;
      // The factory is read once here, so later replacing the host's factory does not redirect
      // these updates.
      this.treeFactory = treeHost.getTreeFactory();
   }

   public void treeExpanded(final TreeExpansionEvent event) {
      AppContext.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
      final NodeInfo2 node = (NodeInfo2) ((DefaultMutableTreeNode)event.getPath().getLastPathComponent()).getUserObject();
      // The node's unique id is stored with a fresh timestamp, read separately from the activity
      // time above.
      treeFactory.setCurrentKey(node.getUniqueId(), CCalendarUtils.getCurrentTimeMillis());
   }

   public void treeCollapsed(final TreeExpansionEvent event) {
      AppContext.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
      final NodeInfo2 node = (NodeInfo2) ((DefaultMutableTreeNode)event.getPath().getLastPathComponent()).getUserObject();
      treeFactory.setCurrentKey(node.getUniqueId(), CCalendarUtils.getCurrentTimeMillis());
   }

}
