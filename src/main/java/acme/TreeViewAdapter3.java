/*
 * Serves as the TreeSpecHost for a UserTreeFact built in mode 3 from the given root and node and
 * id tables, and exposes that tree's panel and factory. The tree is expanded only when the node
 * table holds strictly fewer entries than the configured auto-expand maximum. setSelectedColumns
 * and setShowingOnlySelectedNodes do nothing, and getShowingOnlySelectedNodes always returns
 * false.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class TreeViewAdapter3 implements TreeSpecHost {
   private final UserTreeFact userTreeFact;
   final SprintTabHost host;

   public TreeViewAdapter3(SprintTabHost host, FilterableTreeNode root, Hashtable nodeTable, Hashtable idTable) {
      this.host = host;
      userTreeFact = new UserTreeFact(this);
      userTreeFact.build((short) 3, root, nodeTable, idTable);

      // expands the tree only if not too many nodes are selected

      if (nodeTable.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
         userTreeFact.expandAll();
   }

   public JPanel getPanel() {
      return userTreeFact.getPanel();
   }

   @Override
   public ObjectTreeManager getTreeFactory() {
      return userTreeFact;
   }

   @Override
   public void setSelectedColumns(Vector vector) {
   }

   @Override
   public boolean getShowingOnlySelectedNodes() {
      return false;
   }

   @Override
   public void setShowingOnlySelectedNodes(boolean flag) {
   }
}
