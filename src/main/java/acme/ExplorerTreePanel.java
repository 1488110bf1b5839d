/*
 * Builds a UserTreeFact tree in mode 6, limited to node type 12, from the given root and lookup
 * tables, then marks, chooses and expands the current user's node. The panel passes itself to the
 * factory as its TreeSpecHost and hands out the factory's Swing panel. It always reports that it
 * is not showing only selected nodes, and it ignores the column and selection setters.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class ExplorerTreePanel implements TreeSpecHost {
   final ExplorerModule owner;

   private final UserTreeFact treeFactory;

   public ExplorerTreePanel(ExplorerModule owner, FilterableTreeNode rootNode, Hashtable nodesById, Hashtable sessionsByCycle) {
      this.owner = owner;
      this.treeFactory = new UserTreeFact(this);

      Vector nodeTypes = new Vector();
      nodeTypes.add(Short.valueOf((short) 12));
      this.treeFactory.build((short) 6, nodeTypes, rootNode, nodesById, sessionsByCycle);

      String current = AppSettings.getCurrentUserNodeKey();
      FilterableTreeNode node = this.treeFactory.findNodeByKey(current);

      // If no node matches the key, node is null and this cast line throws. The catch only traces
      // at level 2, so nothing is chosen or expanded. Steps that finished before a later one fails
      // are not undone.
      try {
         ((NodeInfo2) node.getUserObject()).setChoiceState(true);
         this.treeFactory.setChosenNode(node);
         this.treeFactory.expandToNode(node);
      } catch (Exception e) {
         CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel crt expl]  ", "object not visible with current access rights");
      }
   }

   public JPanel getPanel() {
      return this.treeFactory.getPanel();
   }

   @Override
   public ObjectTreeManager getTreeFactory() {
      return this.treeFactory;
   }

   @Override
   public boolean getShowingOnlySelectedNodes() {
      return false;
   }

   @Override
   public void setSelectedColumns(Vector selectedColumns) {
   }

   @Override
   public void setShowingOnlySelectedNodes(boolean selectedOnly) {
   }
}
