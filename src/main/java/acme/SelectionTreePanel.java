package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Selection tree shown within its owning panel
 */
class SelectionTreePanel implements TreeSpecHost {

   // owning context
   final CreateTrackPanel2 owner;

   // generic components
   private final CampTreeFactory treePanel;

   /**
    * Default constructor
    */
   public SelectionTreePanel(CreateTrackPanel2 o,
                             FilterableTreeNode rootModel,
                             Hashtable nodeIndex,
                             Hashtable expansionIndex) {
      owner = o;

      treePanel = new CampTreeFactory(this);
      treePanel.setSelectStateMode(true);
      Vector visibleColumns = new Vector();
      visibleColumns.add(Short.valueOf((short) 1));
      visibleColumns.add(Short.valueOf((short) 3));
      visibleColumns.add(Short.valueOf((short) 8));
      visibleColumns.add(Short.valueOf((short) 9));
      // Always built in mode 5, with the four columns listed above.
      treePanel.build((short) 5, visibleColumns, rootModel, nodeIndex, expansionIndex);

      // expand initially if not too much data to handle
      if (nodeIndex.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
         treePanel.expandAll();
      }

   }

   /**
    * Retrieve the GUI component
    * 
    * @return the base panel
    */
   public JPanel getPanel() {
      return treePanel.getPanel();
   }

   /**
    * Return the current tree factory for things specific to the data within that
    * tree
    * 
    * @return the current tree construction context
    */
   @Override
   public ObjectTreeManager getTreeFactory() {
      return treePanel;
   }

   /********************************************
    * IMPLEMENTATIONS
    *******************************************/

   /**
    * Remember the currently visible columns within the table
    * 
    * @param selected
    *           the columns
    */
   @Override
   public void setSelectedColumns(Vector selected) {
      // no nested data shown here (would it be usefull?) - this is just for node
      // selection
   }

   /**
    * This panel never shows only selected nodes
    */
   @Override
   public boolean getShowingOnlySelectedNodes() {
      // Fixed at false; the matching setter below ignores its argument.
      return false;
   }

   /**
    * Remember that currently this panel shows only selected nodes from the tree
    * 
    * @param flag
    *           currently showing only selected nodes
    */
   @Override
   public void setShowingOnlySelectedNodes(boolean flag) {
   }

}
