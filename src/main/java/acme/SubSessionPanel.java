/*
 * Panel that lets the user tick campaign sessions in a tree and attach a defect to them. The
 * constructor builds the tree in select-state mode and preselects any sessions named in an
 * optional XML document. It then decides whether to expand the tree and lays out the tree above
 * the control bar. submit takes the test id from the host's tree factory and the defect id from
 * the host's owner panel node, and sends the checked session nodes to the inserter. It then
 * refreshes the content panel, or clears the current session on failure. The
 * showingOnlySelectedNodes flag is kept for callers through the StepEditorView getter and setter.
 */
package acme;

import com.zenrano.xcommon.CXmlDocumentFactory;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SubSessionPanel extends BasePanel implements StepEditorView {
   //--------------------
   // SubSessionPanel
   //--------------------
   private ControlBar buttonPanel;
   /**
    * Built once in the constructor; submit reads the checked nodes from it.
    */
   protected CampTreeFactory treeFactory;
   private boolean showingOnlySelectedNodes = false;
   /**
    * Supplies the selected test and the defect's owner panel to submit.
    */
   private final TreeSpecHost host;
   private final int panelId;

   //-----------------------------------------------------------------------------------------------
   // SubSessionPanel() - Constructs panel
   //-----------------------------------------------------------------------------------------------
   public SubSessionPanel(
      FilterableTreeNode  rootNode,
      Hashtable          detailsTablesById,
      Hashtable          detailsTablesByUniqueIds,
      Node               sessionXmlDoc,
      short              defaultColumnSetId,
      TreeSpecHost host,
      int                panelId) {
      super(null);
      this.host = host;
      this.panelId = panelId;
      CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[disp sub sess ]  ", "disp panel list constructed");
      //---------------
      // button panel
      //---------------
      ControlBar controls = buttonPanel = new ControlBar(2L, this);

      //--------------
      // tree panel
      //--------------
      treeFactory = new CampTreeFactory(this);
      treeFactory.setSelectStateMode(true);
      treeFactory.build(
         defaultColumnSetId,
         rootNode,
         detailsTablesById,
         detailsTablesByUniqueIds
      );
      // preselect the sessions listed in the XML
      Vector nodesToSelect = new Vector();
      // Without an XML document nothing is preselected and setNodesSelectState is not called.
      if (sessionXmlDoc != null) {
         NodeList nodes;
         nodes = CXmlDocumentFactory.getNodeObjListFromXPath(sessionXmlDoc, "campaign_session");
         for (int i=0; i<nodes.getLength(); i++) {
            // Each campaign_session element needs a numeric id attribute; it becomes a node unique
            // id with type 9, the same type submit collects.
            String uniqueId = NodeInfo2.uniqueIdFor((short) 9, Integer.parseInt(nodes.item(i).getAttributes().getNamedItem("id").getNodeValue()));
            FilterableTreeNode temp = (FilterableTreeNode)treeFactory.getNodeIndex().get(uniqueId);
            // Sessions absent from the built tree are skipped silently.
            if (temp != null) {
               nodesToSelect.add(temp);
            }
         }
         treeFactory.setNodesSelectState(nodesToSelect, (short)2);
      }
      // expand tree if not too large or nodes are already selected
      if (nodesToSelect.size() > 0) {
         // select the root node if there is at least one selection
         treeFactory.getTreeLayout().getRootNode().setSelected(true);
         // auto-expand tree with selected nodes up to a configurable limitation
         PanelNavigator.applySelectedNodesFilterToggle(this, treeFactory.getTreeLayout().getRootNode());
         // Full expansion happens only when the preselection is below the configured limit, e.g. 3
         // selected with a limit of 20 expands, while 20 or more leaves the tree as filtered.
         if (nodesToSelect.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            treeFactory.expandAllFromRoot();
         }
      } else if (detailsTablesById.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
         // With nothing preselected, the whole tree is expanded only if the number of details
         // tables is below that same limit.
         treeFactory.expandAll();
      }

      //------------
      // container
      //------------
      mainPanel = new JPanel(new BorderLayout());
      // A one-pixel top line plus 6 pixels of padding separate the tree from the content above it.
      mainPanel.setBorder(BorderFactory.createCompoundBorder(
         BorderFactory.createMatteBorder(1, 0, 0, 0, IConstantsStyle.COLOR_BORDER_CONTAINER),
         BorderFactory.createEmptyBorder(6, 0, 0, 0)));
      mainPanel.add(treeFactory.getPanel(), BorderLayout.CENTER);
      // The control bar built in this constructor is also kept in the buttonPanel field and is
      // returned by getControlBar().
      mainPanel.add(controls.getButtonPanel(), BorderLayout.SOUTH);
   }

   @Override
   public boolean getShowingOnlySelectedNodes() {
      return showingOnlySelectedNodes;
   }

   @Override
   public ObjectTreeManager getTreeFactory() {
      return treeFactory;
   }

   //--------------
   // GETTER/SETTER
   //--------------
   @Override
   public void setSelectedColumns(Vector selectedColumns) {
   }
   @Override
   public ControlBar getControlBar() {
      return buttonPanel;
   }
   @Override
   public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp sub sess ]  ",
      "setting showing only selected nodes to "+showingOnlySelectedNodes+"...");
      this.showingOnlySelectedNodes = showingOnlySelectedNodes;
   }

   //-----------------------------------------------------------------------------------------------
   // submit()
   //-----------------------------------------------------------------------------------------------
   @Override
   public void submit() {
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp sub sess ]  ", "submit pressed");
      //--------------------------------------------------------------
      // test id, defect id and campaign sessions id must exist here
      int testId = ((TreeFactoryImpl2) ((SelectableTreePanel3) host).getTreeFactory()).getNodeId();
      if (testId <= 0) {
         CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[disp sub sess ]  ", "there is no test selected in the upper tree");
         return;
      }

      // The defect id is the id of the NodeInfo2 attached to the owner panel's current tree table
      // node.
      NodeInfo2 nodeData = (NodeInfo2) ((SelectableTreePanel3) host).getOwnerPanel().getTreeTableNode().getUserObject();
      int defectId = nodeData.getId();

      // Only checked nodes of type 9, matching the preselection type, are sent.
      Vector campaignSessionNodes = treeFactory.getCheckedNodesOfType((short) 9);

      //---------
      // execute
      int countSessionsAffected = ServiceLocator.getInserter().attachDefectToCampaignSessions(
         0,
         campaignSessionNodes,
         testId+"",
         defectId+""
      );
      // A negative count is handled as an error: the current session is cleared, the content panel
      // is deselected, and the refresh is skipped.
      if (countSessionsAffected < 0) {
         AppSettings.currentSession = null;
         AppSettings.contentPanel.selectNode(false, null, false);
         return;
      } else if (countSessionsAffected != campaignSessionNodes.size()) {
         // A partial result, e.g. 3 of 5 checked sessions linked, shows a warning but still
         // refreshes.
         showUnexecutedTestWarning();
      }
      AppSettings.contentPanel.refresh();
   }
   private void showUnexecutedTestWarning() {
      CUtils.showErrorMessage(
         mainPanel,
         "Cannot affect a defect to a not executed test",
         "some of the campaign sessions you selected have not been linked because the test had not been executed",
         2);
   }
}
