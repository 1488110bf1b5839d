/*
 * Tree listener that, on each expand or collapse, records the current time as the last user
 * activity. It also passes the affected node's unique id and the current time to the tree
 * factory's setCurrentKey.
 */
package acme;

import com.zenrano.xcommon.utils.CCalendarUtils;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class TreeExpansionTracker8
   implements ImportTask,
              TreeExpansionListener {


   private final TreeSpecHost tree;
   ObjectTreeManager treeFactory;

   public TreeExpansionTracker8(TreeSpecHost tree) {
      this.tree = tree;
      // The factory is captured once, so if the tree later gets a different factory, this listener
      // keeps updating the old one.
      this.treeFactory = tree.getTreeFactory();
   }

   @Override
   public void treeExpanded(TreeExpansionEvent e) {
      AppSettings.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
      DefaultMutableTreeNode dmnt = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
      // The cast assumes every tree node's user object is a NodeInfo2.
      NodeInfo2 node = (NodeInfo2) dmnt.getUserObject();
      treeFactory.setCurrentKey(node.getUniqueId(), CCalendarUtils.getCurrentTimeMillis());
   }

   @Override
   public void treeCollapsed(TreeExpansionEvent e) {
      // Handled exactly like an expansion, so both events refresh the same key.
      AppSettings.lastActivityMillis = CCalendarUtils.getCurrentTimeMillis();
      DefaultMutableTreeNode dmnt = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
      NodeInfo2 node = (NodeInfo2)  dmnt.getUserObject();
      treeFactory.setCurrentKey(node.getUniqueId(), CCalendarUtils.getCurrentTimeMillis());
   }

}
