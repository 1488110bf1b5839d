package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Tree host for the defect creation panel; the tree alone drives column selection and filtering,
 * so the setters do nothing.
 */
class TreeTablePanel implements TreeSpecHost {

   private final DefectTreeFactory treeFactory;

   /**
    * A reference to the parent panel.
    */

   final ResultsTabsPanel        owner;

   /**
    * Constructor 1
    *
    * @param owner    the parent panel
    * @param root     the root node
    * @param nodes    a storage for all nodes involved in the tree
    * @param subjects the additional node data
    */

   public TreeTablePanel(ResultsTabsPanel owner, FilterableTreeNode root, Hashtable nodes, Hashtable subjects) {
      this.owner       = owner;
      this.treeFactory = new DefectTreeFactory(this);
      Vector types = new Vector();
      // Only nodes of type 3 are passed to the tree builder.
      types.add(Short.valueOf((short) 3));
      // Built in the constructor, so getPanel is ready as soon as the object exists.
      this.treeFactory.buildTree((short) 4, types, root, nodes, subjects);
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
