package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Embeds a tree of type 11 objects built with mode 4; column selection and the show-only-selected
 * filter are not supported.
 */
class AgentSelectionPanel implements TreeSpecHost {

   final RunTestPanel owner;

   private final SutTreePanel treeFactory;

   public AgentSelectionPanel(RunTestPanel owner,
                           FilterableTreeNode rootTreeNode,
                           Hashtable filterCriteria,
                           Hashtable expandedNodes)
   {
      this.owner = owner;

      treeFactory = new SutTreePanel(this);
      // Marks the tree as embedded before it is built.
      treeFactory.setSelectStateMode(true);
      Vector typesToBuild = new Vector();
      typesToBuild.add(Short.valueOf((short) 11));
      treeFactory.build((short) 4,
         typesToBuild, rootTreeNode, filterCriteria, expandedNodes);
   }

   public JPanel getPanel() {
      return treeFactory.getPanel();
   }

   @Override
   public ObjectTreeManager getTreeFactory() {
      return treeFactory;
   }

   @Override
   public void setSelectedColumns(Vector v) {}

   /**
    * When true, only the selected nodes are show in the tree.
    *
    * @return a boolean value
    */
   @Override
   public boolean getShowingOnlySelectedNodes() {
      // Always false, since setShowingOnlySelectedNodes keeps no state.
      return false;
   }

   /**
    * Specify whether only the selected nodes will be shown
    * in the tree.
    *
    * @param b boolean value
    */
   @Override
   public void setShowingOnlySelectedNodes(boolean b) {}
}
