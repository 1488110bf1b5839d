package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Tree host for the campaign session panel; like other hosts it leaves column selection and
 * filtering to the tree.
 */
class AutoExpandTreePanel2 implements TreeSpecHost {

   private final AgentTreeFactory treeFactory;

   /**
    * A reference to the parent panel.
    */

   final CreateCampaignSessionPanel owner;

   /**
    * Constructor 1
    *
    * @param owner    the parent panel
    * @param root     the root node
    * @param nodes    a storage for all nodes involved in the tree
    * @param subjects the additional node data
    */

   public AutoExpandTreePanel2(CreateCampaignSessionPanel owner, FilterableTreeNode root, Hashtable nodes, Hashtable subjects) {
      this.owner       = owner;
      this.treeFactory = new AgentTreeFactory(this);
      // The tree must be fully built before the node count below is meaningful.
      this.treeFactory.buildTree((short) 2, root, nodes, subjects);

      // auto-expand all nodes in the tree if the number of nodes is below the configured threshold

      if(nodes.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
         this.treeFactory.expandAll();
      }
   }

   public JPanel getPanel() {
      return this.treeFactory.getPanel();
   }

   /**
    * Retrieve the layer's underlying tree factory.
    *
    * @return the factory
    */

   @Override
   public ObjectTreeManager getTreeFactory() {
      return this.treeFactory;
   }

   /**
    * The tree is always the origin of column selection.
    *
    * @param selectedColumns the new set of columns
    */

   @Override
   public void setSelectedColumns(Vector selectedColumns) {
      // ignored
   }

   /**
    * The tree is always the origin of filtering.
    *
    * @return always false
    */

   @Override
   public boolean getShowingOnlySelectedNodes() {
      return false;
   }

   /**
    * The tree is always the origin of filtering.
    *
    * @param selectedOnly whether or not we are filtering
    */

   @Override
   public void setShowingOnlySelectedNodes(boolean selectedOnly) {
      // ignored
   }
}
