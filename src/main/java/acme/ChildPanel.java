/*
 * Wraps a SutTreePanel in select-state mode, built from a given root and its two indexes, and
 * hands it out through the TreeSpecHost methods. Column selection is ignored and the
 * show-only-selected getter always reports false.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class ChildPanel implements TreeSpecHost
{
   /**
    * creates a selection tree panel for the given tree and indexes.
    */

   public ChildPanel(ParentPanel2 panel,  FilterableTreeNode root,
                     Hashtable refIndex,
                     Hashtable pathIndex)
   {
      super();
      this.owner = panel;

      treeFactory = new SutTreePanel(this);
      treeFactory.setSelectStateMode(true);
      // Builds with type 4 and one allowed type 11; both go to SutTreePanel.build unchanged.
      short type = 4;
      Vector types = new Vector();
      types.add(Short.valueOf((short) 11));
      treeFactory.build(type, types, root, refIndex, pathIndex);

      // Only small trees are expanded: with a configured limit of 50, a tree with 49 indexed nodes
      // expands and one with 50 does not.
      if(refIndex.size() < AppSettings.applicationConfigBackup
            .getMaxNumberSelectedNodesAutoExpanded())
      {
         treeFactory.expandAll();
      }
   }

   public JPanel getPanel()
   {
      return(treeFactory.getPanel());
   }
   
   public ObjectTreeManager getTreeFactory()
   {
      return(treeFactory);
   }

   public void setSelectedColumns(Vector columns)
   {}

   public boolean getShowingOnlySelectedNodes()
   {
      return(false);
   }

   public void setShowingOnlySelectedNodes(boolean state)
   {} ;   //   safely ignored here

   private final SutTreePanel treeFactory;
   final ParentPanel2 owner;
}
