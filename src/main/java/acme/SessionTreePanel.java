/*
 * Builds a UserTreeFact tree in mode 6 for node type 12 from the root and the two lookup tables,
 * then selects the current user's node and opens the tree down to it. The factory gets this object
 * as its TreeSpecHost and draws its panel through getPanel. The host answers false to the
 * only-selected-nodes query, and its column and selection setters have empty bodies.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class SessionTreePanel implements TreeSpecHost {
   final CreateCampaignSessionPanel owner;

   private final UserTreeFact treeFactory;

   public SessionTreePanel(CreateCampaignSessionPanel owner, FilterableTreeNode rootNode, Hashtable nodesById, Hashtable sessionsByCycle) {
      this.owner = owner;
      this.treeFactory = new UserTreeFact(this);

      Vector nodeTypes = new Vector();
      nodeTypes.add(Short.valueOf((short) 12));
      this.treeFactory.build((short) 6, nodeTypes, rootNode, nodesById, sessionsByCycle);

      String current = AppSettings.getCurrentUserNodeKey();
      FilterableTreeNode node = this.treeFactory.findNodeByKey(current);

      // A null node from findNodeByKey throws here. The exception is caught and only traced under
      // the session tag, leaving no node chosen. The choice state is set before setChosenNode and
      // expandToNode, so a failure in those later calls leaves it set.
      try {
         ((NodeInfo2) node.getUserObject()).setChoiceState(true);
         this.treeFactory.setChosenNode(node);
         this.treeFactory.expandToNode(node);
      } catch (Exception e) {
         CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel crt sess]  ", "object not visible with current access rights");
      }
   }

   public JPanel getPanel() {
      return this.treeFactory.getPanel();
   }

   @Override
   public ObjectTreeManager getTreeFactory() {
      return this.treeFactory;
   }

   @Override
   public boolean getShowingOnlySelectedNodes() {
      return false;
   }

   @Override
   public void setSelectedColumns(Vector selectedColumns) {
   }

   @Override
   public void setShowingOnlySelectedNodes(boolean selectedOnly) {
   }
}
