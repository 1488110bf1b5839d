/*
 * Builds a dialog for moving the folders selected in one of twelve entity trees into one
 * destination picked from a copy of that tree. The constructor reads the selection from the main
 * content panel, keeps only folder nodes, and builds a picker tree that offers two target node
 * types per entity. On submit, the picked node's type selects a DbUpdateUtils call that moves the
 * folders and reports those it left. The entity's main tree is then refreshed and expanded at the
 * destination. Cancel and submit both empty the panel's components before PanelNavigator disposes
 * of the dialog.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Extends ResultsTabsPanel for its tree-table node and core panel, and implements TreeSpecHost so
 * the picker factories, all built with this panel as host, can query it.
 */
public class MoveFolderPanel extends ResultsTabsPanel implements TreeSpecHost {
   /**
    * Button bar hosted by this panel; its button panel sits south in the layout and is emptied in
    * cleanup.
    */
   private final ControlBar buttonBar;
   /**
    * Destination picker, created by the entityType switch in the constructor; its getChosenNode
    * result drives submit.
    */
   private ObjectTreeManager treeFactory;
   /**
    * Entity code 1 to 12. It picks which main tree supplies the selection, which picker is built
    * and which tree is refreshed after the move.
    */
   private final short entityType;
   private final NodeInfo2 folderData;
   /**
    * Despite its name, this holds each selected folder's id as text, at the same position as that
    * folder's entry in sourceFolderIds.
    */
   private final Vector sourceFolderNames;
   /**
    * Holds the selected folders' names, aligned by index with sourceFolderNames; submit removes
    * entries from both together.
    */
   private final Vector sourceFolderIds;

   /**
    * parent supplies the tree-table node. useAlternateTypes only matters for entity 6, where it
    * swaps the target types the picker offers.
    */
   public MoveFolderPanel(ResultsTabsPanel parent, short entityType, boolean useAlternateTypes) {
      super(parent.getTreeTableNode());
      this.entityType = entityType;
      this.folderData = (NodeInfo2)this.treeTableNode.getUserObject();
      this.buttonBar = new ControlBar(0L + 1L + 2L, this);
      Vector items = null;
      // Takes the nodes currently selected in the main tree whose case matches entityType.
      switch(entityType) {
      case 1:
         items = AppSettings.contentPanel.getUserTree().getTreeFactory().getSelectedNodes();
         break;
      case 2:
         items = AppSettings.contentPanel.getSutTree().getTreeFactory().getSelectedNodes();
         break;
      case 3:
         items = AppSettings.contentPanel.getAgentTree().getTreeFactory().getSelectedNodes();
         break;
      case 4:
         items = AppSettings.contentPanel.getRequirementTree().getTreeFactory().getSelectedNodes();
         break;
      case 5:
         items = AppSettings.contentPanel.getSpecificationTree().getTreeFactory().getSelectedNodes();
         break;
      case 6:
         items = AppSettings.contentPanel.getProjectTree().getTreeFactory().getSelectedNodes();
         break;
      case 7:
         items = AppSettings.contentPanel.getTestTree().getTreeFactory().getSelectedNodes();
         break;
      case 8:
         items = AppSettings.contentPanel.getCampaignTree().getTreeFactory().getSelectedNodes();
         break;
      case 9:
         items = AppSettings.contentPanel.getDefectTree().getTreeFactory().getSelectedNodes();
         break;
      case 10:
         items = AppSettings.contentPanel.getDocumentTree().getTreeFactory().getSelectedNodes();
         break;
      case 11:
         items = AppSettings.contentPanel.getSqlReportTree().getTreeFactory().getSelectedNodes();
         break;
      case 12:
         items = AppSettings.contentPanel.getAssetTree().getTreeFactory().getSelectedNodes();
      }

      this.sourceFolderNames = new Vector();
      this.sourceFolderIds = new Vector();

      // Only selected nodes of type 3 or 29 are kept, so both vectors may be shorter than the
      // selection, or empty.
      for(int i = 0; i < items.size(); ++i) {
         NodeInfo2 userObject = (NodeInfo2)((FilterableTreeNode)items.get(i)).getUserObject();
         if (userObject.getType() == 3 || userObject.getType() == 29) {
            // The id goes into sourceFolderNames and the name into sourceFolderIds. submit and the
            // DbUpdateUtils calls receive both vectors in this arrangement.
            this.sourceFolderNames.add("" + userObject.getId());
            this.sourceFolderIds.add("" + userObject.getName());
         }
      }

      // The message lists the source folders by id, through formatIdList over sourceFolderNames,
      // between the localized explanation and the prompt to choose a destination.
      JLabel label = new JLabel("<html><body>" + AppSettings.localization.getTerm("label._Move_multiple_items_into_a_single_container", "element.folders", "element.folder") + "." + "<br><br/>" + AppSettings.localization.getTerm("label._about_to_be_moved", "element.Folders") + ":" + "<br/>" + NodeInfo2.formatIdList(this.sourceFolderNames, (short)3) + "<br/><br/>" + AppSettings.localization.getTerm("label.Please_select_a_destination_folder") + ":" + "<br/>" + "</body></html>");
      label.setFont(AppContext.normalPlainFont);
      label.setBorder(AppContext.cellBorder);
      FilterableTreeNode treeNode = null;
      Vector targetTypes = new Vector();
      // Every case follows the same steps: create a picker factory, add two target type codes,
      // copy the entity's tree model, index the copy into two fresh tables (by node and by type),
      // then build the picker. The build receives a leading code, the target types, the copy, the
      // selected items and both tables. Method names and leading arguments differ per factory.
      switch(entityType) {
      case 1:
         this.treeFactory = new UserTreeFact(this);
         targetTypes.add(Short.valueOf((short)3));
         targetTypes.add(Short.valueOf((short)13));
         treeNode = ObjectTreeManager.copyTree((short)1, AppSettings.getUserTreeModel());
         Hashtable nodeIndex01 = new Hashtable();
         Hashtable typeIndex01 = new Hashtable();
         ObjectTreeManager.indexTree(treeNode, nodeIndex01, typeIndex01);
         ((UserTreeFact)this.treeFactory).build((short)6, targetTypes, treeNode, items, nodeIndex01, typeIndex01);
         break;
      case 2:
         this.treeFactory = new SutTreePanel(this);
         // Cases 2, 3, 4, 5, 7 and 8 put the picker into select-state mode. Cases 1, 6, 9, 10, 11
         // and 12 leave it as constructed.
         this.treeFactory.setSelectStateMode(true);
         targetTypes.add(Short.valueOf((short)3));
         targetTypes.add(Short.valueOf((short)13));
         treeNode = ObjectTreeManager.copyTree((short)2, AppSettings.getSutTreeModel());
         Hashtable nodeIndex02 = new Hashtable();
         Hashtable typeIndex02 = new Hashtable();
         ObjectTreeManager.indexTree(treeNode, nodeIndex02, typeIndex02);
         ((SutTreePanel)this.treeFactory).buildTree((short)4, targetTypes, treeNode, items, nodeIndex02, typeIndex02);
         break;
      case 3:
         this.treeFactory = new AgentTreeFactory(this);
         this.treeFactory.setSelectStateMode(true);
         targetTypes.add(Short.valueOf((short)3));
         targetTypes.add(Short.valueOf((short)1));
         treeNode = ObjectTreeManager.copyTree((short)3, AppSettings.getAgentTreeModel());
         Hashtable nodeIndex03 = new Hashtable();
         Hashtable typeIndex03 = new Hashtable();
         ObjectTreeManager.indexTree(treeNode, nodeIndex03, typeIndex03);
         ((AgentTreeFactory)this.treeFactory).buildTree((short)7, targetTypes, treeNode, items, nodeIndex03, typeIndex03);
         break;
      case 4:
         this.treeFactory = new RequirementTreeFactory(this);
         this.treeFactory.setSelectStateMode(true);
         targetTypes.add(Short.valueOf((short)3));
         targetTypes.add(Short.valueOf((short)1));
         treeNode = ObjectTreeManager.copyTree((short)4, AppSettings.getRequirementTreeModel());
         Hashtable nodeIndex04 = new Hashtable();
         Hashtable typeIndex04 = new Hashtable();
         ObjectTreeManager.indexTree(treeNode, nodeIndex04, typeIndex04);
         ((RequirementTreeFactory)this.treeFactory).build((short)2, targetTypes, treeNode, items, nodeIndex04, typeIndex04);
         break;
      case 5:
         this.treeFactory = new ColumnTreeFactory(this);
         this.treeFactory.setSelectStateMode(true);
         targetTypes.add(Short.valueOf((short)3));
         targetTypes.add(Short.valueOf((short)1));
         treeNode = ObjectTreeManager.copyTree((short)5, AppSettings.getSpecificationTreeModel());
         Hashtable nodeIndex05 = new Hashtable();
         Hashtable typeIndex05 = new Hashtable();
         ObjectTreeManager.indexTree(treeNode, nodeIndex05, typeIndex05);
         ((ColumnTreeFactory)this.treeFactory).initTree((short)2, targetTypes, treeNode, items, nodeIndex05, typeIndex05);
         break;
      case 6:
         this.treeFactory = new ProjectTreeFactory(this);
         // For projects, useAlternateTypes replaces targets 3 and 1 with 29 and 26. The type
         // switch in submit has a case for each of these four codes.
         if (useAlternateTypes) {
            targetTypes.add(Short.valueOf((short)29));
            targetTypes.add(Short.valueOf((short)26));
         } else {
            targetTypes.add(Short.valueOf((short)3));
            targetTypes.add(Short.valueOf((short)1));
         }

         treeNode = ObjectTreeManager.copyTree((short)6, AppSettings.getProjectTreeModel());
         Hashtable nodeIndex06 = new Hashtable();
         Hashtable typeIndex06 = new Hashtable();
         ObjectTreeManager.indexTree(treeNode, nodeIndex06, typeIndex06);
         ((ProjectTreeFactory)this.treeFactory).buildTree((short)1, new Vector(), targetTypes, treeNode, items, nodeIndex06, typeIndex06);
         break;
      case 7:
         this.treeFactory = new TreeFactoryImpl2(this);
         this.treeFactory.setSelectStateMode(true);
         targetTypes.add(Short.valueOf((short)3));
         targetTypes.add(Short.valueOf((short)2));
         treeNode = ObjectTreeManager.copyTree((short)7, AppSettings.getTestTreeModel());
         Hashtable nodeIndex07 = new Hashtable();
         Hashtable typeIndex07 = new Hashtable();
         ObjectTreeManager.indexTree(treeNode, nodeIndex07, typeIndex07);
         ((TreeFactoryImpl2)this.treeFactory).buildTree((short)6, (short)-1, (short)-1, targetTypes, treeNode, items, nodeIndex07, typeIndex07);
         break;
      case 8:
         this.treeFactory = new CampTreeFactory(this);
         this.treeFactory.setSelectStateMode(true);
         targetTypes.add(Short.valueOf((short)3));
         targetTypes.add(Short.valueOf((short)1));
         treeNode = ObjectTreeManager.copyTree((short)8, AppSettings.getCampaignTreeModel());
         Hashtable nodeIndex08 = new Hashtable();
         Hashtable typeIndex08 = new Hashtable();
         ObjectTreeManager.indexTree(treeNode, nodeIndex08, typeIndex08);
         ((CampTreeFactory)this.treeFactory).build((short)5, targetTypes, treeNode, items, nodeIndex08, typeIndex08);
         break;
      case 9:
         this.treeFactory = new DefectTreeFactory(this);
         targetTypes.add(Short.valueOf((short)3));
         targetTypes.add(Short.valueOf((short)1));
         treeNode = ObjectTreeManager.copyTree((short)9, AppSettings.getDefectTreeModel());
         Hashtable nodeIndex09 = new Hashtable();
         Hashtable typeIndex09 = new Hashtable();
         ObjectTreeManager.indexTree(treeNode, nodeIndex09, typeIndex09);
         ((DefectTreeFactory)this.treeFactory).buildTree((short)4, targetTypes, treeNode, items, nodeIndex09, typeIndex09);
         break;
      case 10:
         this.treeFactory = new DocumentFolderMover(this);
         targetTypes.add(Short.valueOf((short)3));
         targetTypes.add(Short.valueOf((short)1));
         treeNode = ObjectTreeManager.copyTree((short)10, AppSettings.getDocumentTreeModel());
         Hashtable nodeIndex10 = new Hashtable();
         Hashtable typeIndex10 = new Hashtable();
         ObjectTreeManager.indexTree(treeNode, nodeIndex10, typeIndex10);
         ((DocumentFolderMover)this.treeFactory).buildTree((short)1, targetTypes, treeNode, items, nodeIndex10, typeIndex10);
         break;
      case 11:
         this.treeFactory = new TreeTableFactory(this);
         targetTypes.add(Short.valueOf((short)3));
         targetTypes.add(Short.valueOf((short)1));
         treeNode = ObjectTreeManager.copyTree((short)11, AppSettings.getSqlReportTreeModel());
         Hashtable nodeIndex11 = new Hashtable();
         Hashtable typeIndex11 = new Hashtable();
         ObjectTreeManager.indexTree(treeNode, nodeIndex11, typeIndex11);
         ((TreeTableFactory)this.treeFactory).build((short)1, targetTypes, treeNode, items, nodeIndex11, typeIndex11);
         break;
      case 12:
         this.treeFactory = new TreePanelFactory(this);
         targetTypes.add(Short.valueOf((short)3));
         targetTypes.add(Short.valueOf((short)1));
         treeNode = ObjectTreeManager.copyTree((short)12, AppSettings.getAssetTreeModel());
         Hashtable nodeIndex12 = new Hashtable();
         Hashtable typeIndex12 = new Hashtable();
         ObjectTreeManager.indexTree(treeNode, nodeIndex12, typeIndex12);
         ((TreePanelFactory)this.treeFactory).build((short)1, targetTypes, treeNode, items, nodeIndex12, typeIndex12);
      }

      // Expands the picker at this panel's tree-table node before the components are laid out.
      CopyHelper.expandNode(this.treeFactory, this.treeTableNode);
      // core is inherited. The label goes north, the picker's panel in the centre and the button
      // panel south.
      this.core = new JPanel(new BorderLayout());
      this.core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      this.core.add(label, "North");
      this.core.add(this.treeFactory.getPanel(), "Center");
      this.core.add(this.buttonBar.getButtonPanel(), "South");
   }

   /**
    * Empties the picker panel and the button panel. cancel and submit call this just before
    * PanelNavigator.disposeMoveFolder, so the panel is not shown again afterwards.
    */
   @Override
   public void cleanup() {
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel mov fold]  ", "disposing all internal components of CPanel_Movefolder...");
      this.treeFactory.getPanel().removeAll();
      this.buttonBar.getButtonPanel().removeAll();
   }

   /**
    * Moves nothing; it only clears the components and closes the dialog.
    */
   @Override
   public void cancel() {
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel mov fold]  ", "cancel pressed");
      this.cleanup();
      PanelNavigator.disposeMoveFolder();
   }

   /**
    * With no picked node, shows a missing-selection error naming the entity and leaves the dialog
    * open. With a picked node, it closes the dialog at the end whether folders moved, were
    * refused, or the id was negative.
    */
   @Override
   public void submit() {
      CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[panel mov fold]  ", "submit pressed");
      String label = "";
      int selLeft = -1;
      int selRight = -1;
      String name = "";
      // The picked node comes from the picker, not from the main tree.
      FilterableTreeNode treeNode = this.treeFactory.getChosenNode();
      if (treeNode != null) {
         NodeInfo2 userObject = (NodeInfo2)treeNode.getUserObject();
         int folderId = userObject.getId();
         short type = userObject.getType();
         String folderName = userObject.getName();
         // The move calls fill notMovedNames and failedMoves. selfMoveIds collects the sources
         // dropped for being the destination itself.
         Vector notMovedNames = new Vector();
         Vector failedMoves = new Vector();
         Vector selfMoveIds = new Vector();
         // a folder cannot be moved into itself
         if (type == 3 || type == 29) {
            // The index is stepped back after remove, so no entry is skipped. sourceFolderIds is
            // shortened along with it, so the two vectors still line up.
            for(int i = 0; i < this.sourceFolderNames.size(); ++i) {
               // Example: sources with ids 4 and 7 and destination 7. The match at index 1 is
               // removed from both vectors, i falls back to 0 and then rises to 1, the loop ends,
               // and selfMoveIds holds 7.
               if (((String)this.sourceFolderNames.get(i)).equals("" + folderId)) {
                  CTraceUtils.trace((short)2, AppSettings.traceLevel, true, "[panel mov fold]  ", "ignoring the source folder " + folderId  + " (cannot move in itself)");
                  this.sourceFolderNames.remove(i);
                  this.sourceFolderIds.remove(i);
                  --i;
                  selfMoveIds.add("" + folderId);
               }
            }
         }

         // A negative destination id counts as no valid selection, so no move is attempted.
         if (folderId >= 0) {
            // The destination's type picks the move call. Types 3 and 29 omit entityType, while 1,
            // 2, 13 and 26 pass it. Type 1 is the only one that passes no destination id or name.
            // All of them receive the current user id as text and both source vectors after the
            // self-move removal.
            switch(type) {
            case 1:
               DbUpdateUtils.partitionFoldersByType("" + AppSettings.currentUserId, notMovedNames, failedMoves, this.entityType, this.sourceFolderNames, this.sourceFolderIds);
               break;
            case 2:
               DbUpdateUtils.partitionFoldersByCategory("" + AppSettings.currentUserId, notMovedNames, failedMoves, this.entityType, this.sourceFolderNames, this.sourceFolderIds, "" + folderId, folderName);
               break;
            case 3:
               DbUpdateUtils.partitionFoldersByFolderName("" + AppSettings.currentUserId, notMovedNames, failedMoves, this.sourceFolderNames, this.sourceFolderIds, "" + folderId, folderName);
               break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 27:
            case 28:
            // Any other type, including the listed ones, only logs a trace and moves nothing. The
            // refresh, messages and closing below still run.
            default:
               CTraceUtils.trace((short)1, AppSettings.traceLevel, true, "[panel mov fold]  ", "invalid target type");
               break;
            case 13:
               DbUpdateUtils.partitionFoldersByCompanyType("" + AppSettings.currentUserId, notMovedNames, failedMoves, this.entityType, this.sourceFolderNames, this.sourceFolderIds, "" + folderId, folderName);
               break;
            case 26:
               DbUpdateUtils.partitionFoldersByProject("" + AppSettings.currentUserId, notMovedNames, failedMoves, this.entityType, this.sourceFolderNames, this.sourceFolderIds, "" + folderId, folderName);
               break;
            case 29:
               DbUpdateUtils.partitionFoldersByFolderId("" + AppSettings.currentUserId, notMovedNames, failedMoves, this.sourceFolderNames, this.sourceFolderIds, "" + folderId, folderName);
            }

            // The destination key is built from its type and id. It is looked up only after the
            // refresh call, in the entity's node index held by AppSettings.
            String sortKey = NodeInfo2.uniqueIdFor(type, folderId);
            FilterableTreeNode selectedNode;
            // Refreshes the entity's main tree, then expands it at the node found under the
            // destination key.
            switch(this.entityType) {
            case 1:
               AppSettings.contentPanel.refreshUsers();
               selectedNode = (FilterableTreeNode)AppSettings.getUserNodeIndex().get(sortKey);
               AppSettings.contentPanel.getUserTree().getTreeFactory().expandNode(selectedNode);
               break;
            case 2:
               AppSettings.contentPanel.refreshSuts();
               selectedNode = (FilterableTreeNode)AppSettings.getSutNodeIndex().get(sortKey);
               AppSettings.contentPanel.getSutTree().getTreeFactory().expandNode(selectedNode);
               break;
            case 3:
               AppSettings.contentPanel.refreshAgents();
               selectedNode = (FilterableTreeNode)AppSettings.getAgentNodeIndex().get(sortKey);
               AppSettings.contentPanel.getAgentTree().getTreeFactory().expandNode(selectedNode);
               break;
            case 4:
               AppSettings.contentPanel.refreshRequirements();
               selectedNode = (FilterableTreeNode)AppSettings.getRequirementNodeIndex().get(sortKey);
               AppSettings.contentPanel.getRequirementTree().getTreeFactory().expandNode(selectedNode);
               break;
            case 5:
               AppSettings.contentPanel.refreshSpecifications();
               selectedNode = (FilterableTreeNode)AppSettings.getSpecificationNodeIndex().get(sortKey);
               AppSettings.contentPanel.getSpecificationTree().getTreeFactory().expandNode(selectedNode);
               break;
            case 6:
               AppSettings.contentPanel.refreshProjects();
               selectedNode = (FilterableTreeNode)AppSettings.getProjectNodeIndex().get(sortKey);
               AppSettings.contentPanel.getProjectTree().getTreeFactory().expandNode(selectedNode);
               break;
            case 7:
               AppSettings.contentPanel.refreshTests();
               selectedNode = (FilterableTreeNode)AppSettings.getTestNodeIndex().get(sortKey);
               AppSettings.contentPanel.getTestTree().getTreeFactory().expandNode(selectedNode);
               break;
            case 8:
               AppSettings.contentPanel.refreshCampaigns();
               selectedNode = (FilterableTreeNode)AppSettings.getCampaignNodeIndex().get(sortKey);
               AppSettings.contentPanel.getCampaignTree().getTreeFactory().expandNode(selectedNode);
               break;
            case 9:
               AppSettings.contentPanel.refreshDefects();
               selectedNode = (FilterableTreeNode)AppSettings.getDefectNodeIndex().get(sortKey);
               AppSettings.contentPanel.getDefectTree().getTreeFactory().expandNode(selectedNode);
               break;
            case 10:
               AppSettings.contentPanel.refreshDocuments();
               selectedNode = (FilterableTreeNode)AppSettings.getDocumentNodeIndex().get(sortKey);
               AppSettings.contentPanel.getDocumentTree().getTreeFactory().expandNode(selectedNode);
               break;
            case 11:
               AppSettings.contentPanel.refreshSqlReports();
               selectedNode = (FilterableTreeNode)AppSettings.getSqlReportNodeIndex().get(sortKey);
               AppSettings.contentPanel.getSqlReportTree().getTreeFactory().expandNode(selectedNode);
               break;
            case 12:
               AppSettings.contentPanel.refreshAssets();
               selectedNode = (FilterableTreeNode)AppSettings.getAssetNodeIndex().get(sortKey);
               AppSettings.contentPanel.getAssetTree().getTreeFactory().expandNode(selectedNode);
            }

            // Folders the move call put in notMovedNames are listed through formatIdList with a
            // hint to rename and move them.
            if (notMovedNames.size() > 0) {
               CUtils.showErrorMessage(this.core, AppSettings.localization.getTerm("error.title.Operation_impossible"), AppSettings.localization.getTerm("error.content._Following_items_not_moved_name", "element.folders", NodeInfo2.formatIdList(notMovedNames, (short)3)), AppSettings.localization.getTerm("error.resolution._Rename_and_move", "element.folders"), 2);
            }

            // Self-move refusals get a separate dialog, so one submit can show both messages.
            if (selfMoveIds.size() > 0) {
               CUtils.showErrorMessage(this.core, AppSettings.localization.getTerm("error.title.Operation_impossible"), AppSettings.localization.getTerm("error.content._Following_items_not_moved_itself", "element.folder", NodeInfo2.formatIdList(selfMoveIds, (short)3)), 2);
            }

            if (failedMoves.size() > 0) {
            }
         } else {
            // Reached when the picked node has a negative id. The dialog is still closed right
            // after.
            CUtils.showErrorMessage(this.core, AppSettings.localization.getTerm("error.title.Missing_selection"), AppSettings.localization.getTerm("error.content._Missing_selection", "element.folder"), AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_folder", label), 0);
         }

         // Runs for every picked node, after any messages, so the dialog closes once the user has
         // dismissed them.
         this.cleanup();
         PanelNavigator.disposeMoveFolder();
      } else {
         // Maps entityType to the element key put into the resolution hint, for example 7 gives
         // element.tests.
         switch(this.entityType) {
         case 1:
            label = "element.users";
            break;
         case 2:
            label = "element.suts";
            break;
         case 3:
            label = "element.agents";
            break;
         case 4:
            label = "element.requirements";
            break;
         case 5:
            label = "element.specifications";
            break;
         case 6:
            label = "element.projects";
            break;
         case 7:
            label = "element.tests";
            break;
         case 8:
            label = "element.campaigns";
            break;
         case 9:
            label = "element.defects";
            break;
         case 10:
            label = "element.documents";
            break;
         case 11:
            label = "element.sql_reports";
            break;
         case 12:
            label = "element.assets";
         }

         CUtils.showErrorMessage(this.core, AppSettings.localization.getTerm("error.title.Missing_selection"), AppSettings.localization.getTerm("error.content._Missing_selection", "element.folder"), AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_folder", label), 0);
      }

   }

   /**
    * Lets TreeSpecHost callers reach the destination picker.
    */
   @Override
   public ObjectTreeManager getTreeFactory() {
      return this.treeFactory;
   }

   /**
    * Column and show-only-selected settings from TreeSpecHost are ignored by this panel, and the
    * getter below always reports false.
    */
   @Override
   public void setShowingOnlySelectedNodes(boolean isSelected) {
   }

   @Override
   public void setSelectedColumns(Vector columns) {
   }

   @Override
   public boolean getShowingOnlySelectedNodes() {
      return false;
   }

   /**
    * Lets callers reach the same bar that cleanup empties.
    */
   public ControlBar getButtonBar() {
      return this.buttonBar;
   }
}
