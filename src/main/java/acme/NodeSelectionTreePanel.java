/*
 * Tree host for choosing agents in a campaign session. It builds an AgentTreeFactory for tree kind
 * 7 where only type 24 is authorized, and preselects the given node ids and types. The tree is
 * fully expanded only when the current agent is not enabled and few enough nodes are selected.
 * Column selection and the only-selected filter are not supported: their setters do nothing and
 * the getter returns false.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class
NodeSelectionTreePanel
   implements TreeSpecHost
{
   final CreateCampaignSessionPanel                parent;

   private final AgentTreeFactory                       treeFactory;

   public NodeSelectionTreePanel(CreateCampaignSessionPanel parent,
                                 FilterableTreeNode                 rootNode,
                                 Hashtable                    selectedNodeIds,
                                 Hashtable                    selectedNodeTypes)
   {


      this.parent   = parent;

      treeFactory   = new AgentTreeFactory(this);

      Vector                   authorizedTypes = new Vector();

      authorizedTypes.add(Short.valueOf((short)24));
      treeFactory.buildTree(
         (short)7,
         authorizedTypes, rootNode, selectedNodeIds, selectedNodeTypes);


      // Expands only when enableCurrentAgent returns false and the preselected count is below the
      // configured limit; with a limit of 50, 10 selected ids expand the tree and 60 do not.
      if (!ErrorHandler2.enableCurrentAgent(treeFactory)
               && (selectedNodeIds.size()
                     < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()))
      {
         treeFactory.expandAll();
      }

   } //end constructor

   public JPanel
   getPanel()
   {
      return treeFactory.getPanel();
   }

   @Override
   public ObjectTreeManager
   getTreeFactory()
   {
      return this.treeFactory;
   }

   @Override
   public void
   setSelectedColumns(Vector columns)
   {
   }

   @Override
   public boolean
   getShowingOnlySelectedNodes()
   {
     return false;
   }

   @Override
   public void
   setShowingOnlySelectedNodes(boolean onOff)
   {
   }
}
