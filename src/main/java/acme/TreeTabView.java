package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Hosts a defect tree that shows one column and ignores column and selection-only settings.
 */
class TreeTabView implements TreeSpecHost {

   private final DefectTreeFactory treeView;

   /** Owner panel  */
   final SprintTabHost owner;

   /**
    * Constructor
    * @param tcp Tab Container Panel
    * @param dataTree Entity tree data
    * @param fatherTable generic node
    * @param selectedEntityTable selected entities by the user
    */
   public TreeTabView(
           SprintTabHost tcp,
           FilterableTreeNode dataTree,
           Hashtable fatherTable,
           Hashtable selectedEntityTable
   ) {

      this.owner = tcp;

      this.treeView = new DefectTreeFactory(this);

      // Build the tree with a single column
      Vector toDisplayColumnsVector = new Vector();
      // The vector holds Short values; here the only column shown is the one identified by 3.
      toDisplayColumnsVector.add(Short.valueOf((short) 3));
      // The tree is built once in the constructor, so getPanel and getTreeFactory return a fully
      // built tree.
      this.treeView.buildTree(
              (short) 4,
              toDisplayColumnsVector,
              dataTree, fatherTable, selectedEntityTable);

   }

   /**
    * Return the panel
    * @return JPanel
    */
   public JPanel getPanel() {
      return this.treeView.getPanel();
   }

   /**
    * Access the ObjectTreeManager
    * @return Control of the ObjectTreeManager
    */
   @Override
   public ObjectTreeManager getTreeFactory() {
      return this.treeView;
   }

   /**
    * Selected columns are ignored.
    */
   @Override
   public void setSelectedColumns(Vector selectedColumns) {
      // empty method
   }

   /**
    * Indicates if the data tree should display only selected nodes.
    * @return always false
    */
   @Override
   public boolean getShowingOnlySelectedNodes() {
      // The selection-only mode is not supported here, so callers always get false and the
      // matching setter has no effect.
      return false;
   }

   /**
    * Indicates if the data tree should display only selected nodes.
    * @param onlySelectedNodes boolean
    */
   @Override
   public void setShowingOnlySelectedNodes(boolean onlySelectedNodes) {
      // empty method
   }
}
