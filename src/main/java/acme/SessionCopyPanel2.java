/*
 * Builds a selection tree for copying a session, showing only nodes of type 24, and preselects the
 * node whose unique id is derived from the given parent project id. The constructor does all the
 * work: it builds the tree, looks that id up in the factory's node index, marks the node as chosen
 * and expands the tree down to it. The host callbacks for selected columns and selected-only
 * display do nothing, and the getter always reports false.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 *  Selection panel for the session copy utility.
 */
class SessionCopyPanel2 implements TreeSpecHost {
   private final AgentTreeFactory treeFactory;

   final CopyCampaignSessionPanel dialog;
    
   public SessionCopyPanel2(CopyCampaignSessionPanel copyCampaignSessionPanel, FilterableTreeNode root, Hashtable styleTable, Hashtable styleTable2, String parentProjectId) {
      dialog = copyCampaignSessionPanel;

      treeFactory = new AgentTreeFactory(this);

      Vector nodesToShow = new Vector();
      nodesToShow.add(Short.valueOf((short) 24));
      treeFactory.buildTree((short) 7, nodesToShow, root, styleTable, styleTable2);

      try {
         // A non-numeric parent project id throws NumberFormatException here, and the tree is left
         // with no preselected node.
         String parentSessionIndexKey = NodeInfo2.uniqueIdFor((short) 24, Integer.parseInt(parentProjectId));
         FilterableTreeNode selectedNode = (FilterableTreeNode)treeFactory.getNodeIndex().get(parentSessionIndexKey);
         // If the lookup finds no node, getUserObject fails on null. This is traced as an
         // access-rights case and nothing is chosen.
         try {
            NodeInfo2 tn = (NodeInfo2) selectedNode.getUserObject();
            tn.setChoiceState(true);
            treeFactory.setChosenNode(selectedNode);
            treeFactory.expandToNode(selectedNode);
         } catch (Exception e) {
            CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel cpy sess]  ", "object not visible with current access rights");
         }
      } catch (NumberFormatException nfe) {
      }
   }

   
   //
   // Accessors
   //
   /** Returns the panel that contains all the controls from this panel. */
   public JPanel getPanel() {
      return treeFactory.getPanel();
   }

   
   //
   // TreeSpecHost interface
   @Override
   public ObjectTreeManager getTreeFactory() {
      return treeFactory;
   }

   @Override
   public void setSelectedColumns(Vector c) {
   }

   @Override
   public boolean getShowingOnlySelectedNodes() {
      return false;
   }

   @Override
   public void setShowingOnlySelectedNodes(boolean b) {
   }
}
