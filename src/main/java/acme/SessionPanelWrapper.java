/*
 * Wraps a CampTreeFactory tree as a TreeSpecHost. The tree is built in select-state mode with a
 * one-entry type vector holding 3. Then the node whose unique id matches type 3 and the given id
 * is marked chosen, set as the chosen node and expanded to. The column and filter setters do
 * nothing.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class SessionPanelWrapper implements TreeSpecHost {

   final MergeCampaignSessionsPanel owner;
   private final CampTreeFactory sessionTree;

   public SessionPanelWrapper(MergeCampaignSessionsPanel owner, FilterableTreeNode rootNode, Hashtable completeNodeIndex, Hashtable completeEdgeIndex, String id) {
      this.owner = owner;
      this.sessionTree = new CampTreeFactory(this);
      sessionTree.setSelectStateMode(true);

      Vector vect = new Vector();
      vect.add(Short.valueOf((short) 3));

      sessionTree.build((short) 5, vect, rootNode,  completeNodeIndex, completeEdgeIndex);

      // id must be numeric: parseInt throws before the try block is reached.
      String              sessUId  = NodeInfo2.uniqueIdFor((short) 3, Integer.parseInt(id));
      FilterableTreeNode tn       = (FilterableTreeNode) sessionTree.getNodeIndex().get(sessUId);

      // If the index has no node for that unique id, tn is null. The resulting exception is caught
      // and traced, leaving the tree built with nothing chosen.
      try {

         ((NodeInfo2) tn.getUserObject()).setChoiceState(true);

         sessionTree.setChosenNode(tn);
         sessionTree.expandToNode(tn);

      } catch (Exception x) {

         CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[panel mrg sess]  ", "object not visible with current access rights");
      }
   }

   public JPanel getPanel() {

      return sessionTree.getPanel();
   }


   @Override
   public ObjectTreeManager getTreeFactory() {

      return sessionTree;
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
