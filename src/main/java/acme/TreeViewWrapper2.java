package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * TreeSpecHost with a fixed column setup; column selection and the only-selected-nodes filter are
 * no-ops here, and the filter always reports false.
 */
class TreeViewWrapper2 implements TreeSpecHost
{
   // declarations

   /** Field treeFactory */
   private final UserTreeFact    treeFactory;
   /** Field context */
   final CreateUserGroupPanel     context;

   /** Constructor TreeViewWrapper2 */
   public TreeViewWrapper2(CreateUserGroupPanel panel, FilterableTreeNode root, Hashtable selectedNodeHash, Hashtable parentsNodeMap)
   {
      this.context = panel;
      this.treeFactory = new UserTreeFact(this);
      // This list is never passed to the factory.
      Vector secondColumnHeaders = new Vector();
      secondColumnHeaders.add(Short.valueOf((short) 12));
      treeFactory.build((short) 3, root, selectedNodeHash, parentsNodeMap);
      // The tree is auto-expanded only when fewer nodes are selected than the configured maximum,
      // which keeps large selections collapsed.
      if(selectedNodeHash.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
      {
         treeFactory.expandAll();
      }
   }

   
   /**
    * getPanel
    *  
    * @return JPanel  
    */
   public JPanel getPanel()
   {
      return treeFactory.getPanel();
   }

   /**
    * getTreeFactory 
    * @return ObjectTreeManager 
    */
   @Override
   public ObjectTreeManager getTreeFactory()
   {
      return treeFactory;
   }

   /**
    * setSelectedColumns
    * 
    * @param cols  
    */
   @Override
   public void setSelectedColumns(Vector cols)
   {
   }

   /**
    * getShowingOnlySelectedNodes
    *  
    * @return boolean  
    */
   @Override
   public boolean getShowingOnlySelectedNodes()
   {
      return false;
   }

   /**
    * setShowingOnlySelectedNodes
    * 
    * @param only  
    */
   @Override
   public void setShowingOnlySelectedNodes(boolean only)
   {
   }
}
