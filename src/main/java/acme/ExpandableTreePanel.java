/*
 * Wraps a UserTreeFact tree as a TreeSpecHost. The constructor builds the tree from the given root
 * and indexes, and expands it fully when the node index is small enough. The column and filter
 * setters do nothing, and the show-only-selected flag always reads false.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class ExpandableTreePanel implements TreeSpecHost {

   final ParentPanel2 owner;
   private final UserTreeFact treePanel;

   public ExpandableTreePanel(ParentPanel2 owner, FilterableTreeNode rootNode, Hashtable completeNodeIndex, Hashtable completeEdgeIndex) {

      this.owner = owner;
      this.treePanel = new UserTreeFact(this);

      treePanel.build((short) 3,  rootNode, completeNodeIndex, completeEdgeIndex);

      // The comparison is strict, so an index holding exactly the configured maximum stays
      // collapsed.
      if (completeNodeIndex.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {

         treePanel.expandAll();
      } 
   }

   public JPanel getPanel() {

      return treePanel.getPanel();
   }

   @Override
   public ObjectTreeManager getTreeFactory() {

      return treePanel;
   }

   @Override
   public void setSelectedColumns(Vector newSelectedColumns) {

   }

   @Override
   public boolean getShowingOnlySelectedNodes() {

      return false;
   }

   @Override
   public void setShowingOnlySelectedNodes(boolean show) {

   }
}
