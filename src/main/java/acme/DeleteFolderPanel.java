/*
 * Shows a confirmation for deleting the folder nodes selected in one of twelve trees and, on
 * submit, carries out the deletion and brings the client state up to date. The constructor takes
 * the selected-node vector of the tree chosen by kind, keeps only nodes of type 3 or 29, and
 * builds an HTML warning that lists them above the button bar. submit calls the deleter service,
 * removes requirement-linked data for kind 4, then for that same kind either refreshes the tree or
 * edits its model in place, flags other trees and load states for reloading, and writes a change
 * record. Both cancel and submit finish by clearing the button panel and closing the panel through
 * PanelNavigator.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.gui.LoginScreen;
import com.zenrano.xstudio.patch.CPatch_AutoCorrectCoverage;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeleteFolderPanel extends ResultsTabsPanel {

   /**
    * Created with this panel as its owner, so its buttons call back into submit and cancel.
    */
   private final ControlBar buttons;    // buttons
   /**
    * Chooses which tree's selection is read in the constructor and which branch of submit runs;
    * the handled values are 1 through 12.
    */
   private final short kind;     // folder kind

   private final NodeInfo2 userObject;    // the node that the user wants to delete
   /**
    * Filled in the constructor in step with folderIds, one entry per folder node, and later passed
    * to deleteFolders, formatIdList and the change record.
    */
   private final Vector folderNames;
   /**
    * Grows in parallel with folderNames, so index i in both vectors refers to the same folder
    * node.
    */
   private final Vector folderIds;
   /**
    * The whole selection of the chosen tree, folders and non-folders alike; the folder test is
    * applied each time it is read.
    */
   private final Vector nodes; // nodes that the user wants to delete

   /**
    * Builds the confirmation panel for deleting folders
    * @param folderDetailsPanel The panel of the folder used to construct this panel.
    * @param _kind The folder kind
    */
   public DeleteFolderPanel(FolderDetailsPanel folderDetailsPanel, short _kind) {
      // The superclass keeps the tree-table node of the details panel, and the constructor reads
      // it back through treeTableNode.
      super(folderDetailsPanel.getTreeTableNode());

      kind = _kind; // folder kind
      userObject = (NodeInfo2) treeTableNode.getUserObject();

      // The flag expression adds up to 3L; this panel is passed in so the bar can reach its submit
      // and cancel.
      buttons = new ControlBar(0L + 1L + 2L, this);

      // Each kind reads the selection of one tree from the shared content panel, so the vector
      // reflects what was selected when the dialog opened.
      switch (kind) {
         case 1:
            nodes = AppSettings.contentPanel.getUserTree().getTreeFactory().getSelectedNodes();
            break;
         case 2:
            nodes = AppSettings.contentPanel.getSutTree().getTreeFactory().getSelectedNodes();
            break;
         case 3:
            nodes = AppSettings.contentPanel.getAgentTree().getTreeFactory().getSelectedNodes();
            break;
         case 4:
            nodes = AppSettings.contentPanel.getRequirementTree().getTreeFactory().getSelectedNodes();
            break;
         case 5:
            nodes = AppSettings.contentPanel.getSpecificationTree().getTreeFactory().getSelectedNodes();
            break;
         case 6:
            nodes = AppSettings.contentPanel.getProjectTree().getTreeFactory().getSelectedNodes();
            break;
         case 7:
            nodes = AppSettings.contentPanel.getTestTree().getTreeFactory().getSelectedNodes();
            break;
         case 8:
            nodes = AppSettings.contentPanel.getCampaignTree().getTreeFactory().getSelectedNodes();
            break;
         case 9:
            nodes = AppSettings.contentPanel.getDefectTree().getTreeFactory().getSelectedNodes();
            break;
         case 10:
            nodes = AppSettings.contentPanel.getDocumentTree().getTreeFactory().getSelectedNodes();
            break;
         case 11:
            nodes = AppSettings.contentPanel.getSqlReportTree().getTreeFactory().getSelectedNodes();
            break;
         case 12:
            nodes = AppSettings.contentPanel.getAssetTree().getTreeFactory().getSelectedNodes();
            break;
         default:
            nodes = null;
      }

      folderNames = new Vector();
      folderIds = new Vector();
      // Example: a selection of three nodes with types 3, 7 and 29 gives two entries in each
      // vector, one from the first node and one from the third.
      for (int i=0; i<nodes.size(); i++){
          NodeInfo2 folderTree2 = (NodeInfo2) ((FilterableTreeNode) nodes.get(i)).getUserObject();
          // only folder nodes are listed
          if (folderTree2.getType() != 3 && folderTree2.getType() != 29) continue;
          // The empty-string concatenation turns the numeric id into a String before it is added.
          folderNames.add("" + folderTree2.getId());
          folderIds.add(folderTree2.getName());
      }

      // An HTML label lets the message wrap and mix a localized question, a localized heading and
      // the formatted folder list in a single component.
      JLabel jlabelWarning = new JLabel("<html>" +
                                        "<head>" +
                                        CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize,
                                        "   <style TYPE=\"text/css\">\n"+
                                        "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n"+
                                        "   </style>\n")+
                                        "</head><body>"+
                                        AppSettings.localization.getTerm("warning.question.Delete_folder_confirmation") +
                                        "<br><br/>"+
                                        AppSettings.localization.getTerm("label._about_to_be_deleted", "element.Folders") + ":<br/>" +
                                        NodeInfo2.formatIdList(folderNames, (short) 3) +
                                        "</body>" +
                                        "</html>");

      // the components...
      core = new JPanel(new BorderLayout());
      // A 6-pixel empty border on every side keeps the text and buttons away from the panel edge.
      core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      // With BorderLayout the warning sits at the top at its preferred height and the button bar
      // at the bottom.
      core.add(jlabelWarning, BorderLayout.NORTH);
      core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
   }

   /** disposes all internal components. */
   @Override
   public void cleanup() {
      // Traces at level 3 against the configured trace level, with a tag that marks messages from
      // this panel.
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del fold]  ",
                  "disposing all internal components of CPanel_DeleteFolder...");

      // Only the button panel's children are removed here; the core panel and the stored vectors
      // stay as they are.
      buttons.getButtonPanel().removeAll();

   }

   /** cancels the operation */
   @Override
   public void cancel() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del fold]  ",
                  "cancel pressed");

      // Clearing the buttons comes first and closing the panel second, the same order submit uses
      // after a deletion.
      cleanup();
      PanelNavigator.disposeDeleteFolder();
   }

   /** submit: deletes the folders */
   @Override
   public void submit() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del fold]  ",
                  "submit pressed");

      // Logs the folderNames vector, which is the same vector about to be sent to the deleter.
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del fold]  ",
                  "folders about to be deleted: " + folderNames);

      // Set once by deleteFolders and tested twice afterwards: once before the tree updates and
      // once before the change record.
      int status;

      // only the selected folder nodes are handled below; non-folder items stay in the tree
      Vector nodes = selectedFolderNodes();

      // get the list of requirements before the deletion
      Vector requirementIdList = null;
      // Requirement ids are gathered before deleteFolders runs and before any node leaves the
      // tree, so they describe the subtrees as shown when submit was pressed.
      if (kind == 4) {
         requirementIdList = new Vector();
         for (int i=0; i<nodes.size(); i++) {
            // Collects ids of kind 4 from each folder node into the shared vector, so every
            // requirement under every selected folder ends up in one list.
            RequirementTreeFactory.collectNodeIds((short) 4, requirementIdList, (FilterableTreeNode) nodes.get(i));
         }
         CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del fold]  ",
                  "requirements about to be deleted: " + requirementIdList);
      }

      // execute...
      status = ServiceLocator.getDeleter().deleteFolders(folderNames);
      
      // A status of -1 means the deletion failed, and then no cache, tree, coverage or audit entry
      // is touched; the panel close still happens either way.
      if (status != -1) {
         if (status != -1 && kind == 4 && requirementIdList != null && requirementIdList.size() > 0){
            // The lifecycle setting decides whether the requirements' specifications or their
            // tests are removed; the requirement-to-SUT links are removed in both cases.
            if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled())
               ServiceLocator.getDeleter().deleteSpecificationsOfRequirements(0, requirementIdList);
            else
               ServiceLocator.getDeleter().deleteTestsOfRequirements(0, requirementIdList);
            ServiceLocator.getDeleter().deleteRequirementSuts(requirementIdList);
         }

         // Each branch updates the tree its kind names, then marks the trees and load states that
         // depend on it so they are rebuilt later.
         switch (kind) {
         case 1:
            // User groups are reloaded before the user tree is touched, as the first step for this
            // kind.
            LoginScreen.loadUserGroups();
            // The tree manager decides between a full tree reload and a local edit; the local
            // path removes each deleted node from the shared model in place.
            if (ServiceLocator.getTreeManager().isReadOnly(kind)) {
               AppSettings.contentPanel.refreshUserTreeSelected();
            } else {
               // remove the nodes from the model as well...
               System.err.println("===> modifying the model locally to delete a node...");
               // For each folder node, the node removed is the one held in the user index under
               // its unique id; the tree manager is told about it while it is still attached, and
               // only then is it cut from its parent.
               for (Iterator iterNodes = nodes.iterator(); iterNodes.hasNext(); ) {
                  FilterableTreeNode node = (FilterableTreeNode) iterNodes.next();

                  FilterableTreeNode bugNode = (FilterableTreeNode) AppSettings.userNodeIndex.get(((NodeInfo2) node.getUserObject()).getUniqueId());

                  ServiceLocator.getTreeManager().removeNode(kind, bugNode);
                  bugNode.removeFromParent();
               }

               // A single local refresh runs after the loop, so the view is redrawn once for the
               // whole batch.
               AppSettings.contentPanel.refreshUserTreeLocal();
             }
            // Setting these load-state flags to 1 is the only signal given for those views in this
            // branch; nothing here reloads them right away.
            AppContext.loadStateEW = 1;
            AppSettings.loadStateR = 1;
            AppSettings.loadStateFA = 1;
            AppContext.loadStateFC = 1;
            AppSettings.loadStateFD = 1;
            AppSettings.loadStateFE = 1;
            // Records type 38 with the wildcard value in the asset tree's changed-types map.
            AppSettings.assetTreeChangedTypes.put((short) 38, "*");
            AppSettings.loadStateFB = 1;
            AppSettings.loadStateProject = 1;
            AppSettings.loadStateEY = 1;
            // Example: with the specification lifecycle off, addThreads receives seven entries in
            // the order 7, 8, 4, 2, 9, 6, 10; with it on, 5 comes after 8 and there are eight.
            Vector folderKinds = new Vector();
            folderKinds.add(Short.valueOf((short) 7));
            folderKinds.add(Short.valueOf((short) 8));
            if (AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
               folderKinds.add(Short.valueOf((short) 5));
            }
            folderKinds.add(Short.valueOf((short) 4));
            folderKinds.add(Short.valueOf((short) 2));
            folderKinds.add(Short.valueOf((short) 9));
            folderKinds.add(Short.valueOf((short) 6));
            folderKinds.add(Short.valueOf((short) 10));
            AppSettings.viewSettings.addThreads(folderKinds);

            break;
         case 2:
            // Same pattern as the user branch: the tree manager's read-only answer picks between a
            // refresh of the selected tree and an in-place edit through the SUT index.
            if (ServiceLocator.getTreeManager().isReadOnly(kind)) {
               AppSettings.contentPanel.refreshSutTreeSelected();
            } else {
               // remove the nodes from the model as well...
               System.err.println("===> modifying the model locally to delete a node...");
               for (Iterator iterNodes = nodes.iterator(); iterNodes.hasNext(); ) {
                  FilterableTreeNode node = (FilterableTreeNode) iterNodes.next();

                  FilterableTreeNode bugNode = (FilterableTreeNode) AppSettings.sutNodeIndex.get(((NodeInfo2) node.getUserObject()).getUniqueId());

                  ServiceLocator.getTreeManager().removeNode(kind, bugNode);
                  bugNode.removeFromParent();
               }
               AppSettings.contentPanel.refreshSutTreeLocal();
             }

            // Marks several type codes in the requirement, specification, test and campaign
            // changed-types maps, all with the wildcard value.
            AppSettings.requirementTreeChangedTypes.put((short) 1, "*");
            AppSettings.requirementTreeChangedTypes.put((short) 3, "*");
            AppSettings.requirementTreeChangedTypes.put((short) 4, "*");
            AppContext.specificationTreeChangedTypes.put((short) 1, "*");
            AppContext.specificationTreeChangedTypes.put((short) 3, "*");
            AppContext.specificationTreeChangedTypes.put((short) 5, "*");
            AppContext.testTreeChangedTypes.put((short) 1, "*");
            AppContext.testTreeChangedTypes.put((short) 2, "*");
            AppContext.testTreeChangedTypes.put((short) 3, "*");
            AppContext.testTreeChangedTypes.put((short) 6, "*");
            AppContext.campaignTreeChangedTypes.put((short) 1, "*");
            AppContext.campaignTreeChangedTypes.put((short) 3, "*");
            AppSettings.campaignTreeChangedTypes.put((short) 8, "*");
            AppContext.campaignTreeChangedTypes.put((short) 9, "*");
            AppSettings.loadStateFE = 1;
            // A new vector is assigned here, so the kinds queued in the user branch are not queued
            // again.
            folderKinds = new Vector();
            folderKinds.add(Short.valueOf((short) 9));
            AppSettings.viewSettings.addThreads(folderKinds);
            break;
         case 3:
            if (ServiceLocator.getTreeManager().isReadOnly(kind)) {
               AppSettings.contentPanel.refreshAgentTreeSelected();
            } else {
               // remove the nodes from the model as well...
               System.err.println("===> modifying the model locally to delete a node...");
               for (Iterator iterNodes = nodes.iterator(); iterNodes.hasNext(); ) {
                  FilterableTreeNode node = (FilterableTreeNode) iterNodes.next();

                  // Looks the node up in the agent index; this branch flags no other tree
                  // afterwards.
                  FilterableTreeNode bugNode = (FilterableTreeNode) AppSettings.agentNodeIndex.get(((NodeInfo2) node.getUserObject()).getUniqueId());

                  ServiceLocator.getTreeManager().removeNode(kind, bugNode);
                  bugNode.removeFromParent();
               }
               AppSettings.contentPanel.refreshAgentTreeLocal();
             }
            break;
         case 4:
            if (ServiceLocator.getTreeManager().isReadOnly(kind)) {
               AppSettings.contentPanel.refreshRequirementTreeSelected();
            } else {
               // remove the nodes from the model as well...
               System.err.println("===> modifying the model locally to delete a node...");
               for (Iterator iterNodes = nodes.iterator(); iterNodes.hasNext(); ) {
                  FilterableTreeNode node = (FilterableTreeNode) iterNodes.next();

                  // The requirement-linked records were already removed before this switch, so
                  // only the tree model is edited here.
                  FilterableTreeNode bugNode = (FilterableTreeNode) AppSettings.requirementNodeIndex.get(((NodeInfo2) node.getUserObject()).getUniqueId());

                  ServiceLocator.getTreeManager().removeNode(kind, bugNode);
                  bugNode.removeFromParent();
               }
               AppSettings.contentPanel.refreshRequirementTreeLocal();
             }

            // Coverage is checked after the tree has been updated, and only over SUTs for this
            // kind.
            new CPatch_AutoCorrectCoverage().checkAllSutsCoverage();

            AppSettings.specificationTreeChangedTypes.put((short) 1, "*");
            AppSettings.specificationTreeChangedTypes.put((short) 3, "*");
            AppContext.specificationTreeChangedTypes.put((short) 5, "*");
            AppContext.testTreeChangedTypes.put((short) 1, "*");
            AppContext.testTreeChangedTypes.put((short) 2, "*");
            AppContext.testTreeChangedTypes.put((short) 3, "*");
            AppContext.testTreeChangedTypes.put((short) 6, "*");
            AppSettings.campaignTreeChangedTypes.put((short) 8, "*");
            AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
            AppSettings.defectTreeChangedTypes.put((short) 10, "*");
            break;
         case 5:
            if (ServiceLocator.getTreeManager().isReadOnly(kind)) {
               // Deleting specification folders triggers two coverage checks in sequence:
               // requirements first, then SUTs.
               AppSettings.contentPanel.refreshSpecificationTreeSelected();
            } else {
               // remove the nodes from the model as well...
               System.err.println("===> modifying the model locally to delete a node...");
               for (Iterator iterNodes = nodes.iterator(); iterNodes.hasNext(); ) {
                  FilterableTreeNode node = (FilterableTreeNode) iterNodes.next();

                  FilterableTreeNode bugNode = (FilterableTreeNode) AppSettings.specificationNodeIndex.get(((NodeInfo2) node.getUserObject()).getUniqueId());

                  ServiceLocator.getTreeManager().removeNode(kind, bugNode);
                  bugNode.removeFromParent();
               }
               AppSettings.contentPanel.refreshSpecificationTreeLocal();
             }

            CPatch_AutoCorrectCoverage coverage = new CPatch_AutoCorrectCoverage();
            coverage.checkAllRequirementsCoverage();
            coverage.checkAllSutsCoverage();

            // Only test-tree types are flagged for this kind; type 6 is entered in the AppContext
            // map, the others in the AppSettings map.
            AppSettings.testTreeChangedTypes.put((short) 1, "*");
            AppSettings.testTreeChangedTypes.put((short) 2, "*");
            AppSettings.testTreeChangedTypes.put((short) 3, "*");
            AppContext.testTreeChangedTypes.put((short) 6, "*");

            break;
         case 6:
            if (ServiceLocator.getTreeManager().isReadOnly(kind)) {
               AppSettings.contentPanel.refreshProjectTreeSelected();
            } else {
               // remove the nodes from the model as well...
               System.err.println("===> modifying the model locally to delete a node...");
               for (Iterator iterNodes = nodes.iterator(); iterNodes.hasNext(); ) {
                  FilterableTreeNode node = (FilterableTreeNode) iterNodes.next();

                  FilterableTreeNode bugNode = (FilterableTreeNode) AppSettings.projectNodeIndex.get(((NodeInfo2) node.getUserObject()).getUniqueId());

                  ServiceLocator.getTreeManager().removeNode(kind, bugNode);
                  bugNode.removeFromParent();
               }
               AppSettings.contentPanel.refreshProjectTreeLocal();
             }
            break;
         case 7:
            if (ServiceLocator.getTreeManager().isReadOnly(kind)) {
               AppSettings.contentPanel.refreshTestTreeSelected();
            } else {
               // remove the nodes from the model as well...
               System.err.println("===> modifying the model locally to delete a node...");
               for (Iterator iterNodes = nodes.iterator(); iterNodes.hasNext(); ) {
                  FilterableTreeNode node = (FilterableTreeNode) iterNodes.next();

                  // Uses the test index under the same unique-id lookup as the other branches, so
                  // every kind follows the same remove-then-detach order.
                  FilterableTreeNode run = (FilterableTreeNode) AppSettings.testNodeIndex.get(((NodeInfo2) node.getUserObject()).getUniqueId());

                  ServiceLocator.getTreeManager().removeNode(kind, run);
                  run.removeFromParent();
               }
               AppSettings.contentPanel.refreshTestTreeLocal();
             }

            // Three coverage checks run in a fixed order: specifications, then requirements, then
            // SUTs.
            CPatch_AutoCorrectCoverage deleteFolder = new CPatch_AutoCorrectCoverage();
            deleteFolder.checkAllSpecificationsCoverage();
            deleteFolder.checkAllRequirementsCoverage();
            deleteFolder.checkAllSutsCoverage();

            // Marks the defect and asset changed-types maps and queues a single thread kind, 8.
            AppSettings.loadStateFD = 1;
            AppSettings.defectTreeChangedTypes.put((short) 10, "*");
            AppSettings.assetTreeChangedTypes.put((short) 38, "*");
            folderKinds = new Vector();
            folderKinds.add(Short.valueOf((short) 8));
            AppSettings.viewSettings.addThreads(folderKinds);
            break;
         case 8:
            if (ServiceLocator.getTreeManager().isReadOnly(kind)) {
               AppSettings.contentPanel.refreshCampaignTreeSelected();
            } else {
               // remove the nodes from the model as well...
               System.err.println("===> modifying the model locally to delete a node...");
               for (Iterator iterNodes = nodes.iterator(); iterNodes.hasNext(); ) {
                  FilterableTreeNode node = (FilterableTreeNode) iterNodes.next();

                  // Looks nodes up in the campaign index before detaching them, in the same order
                  // as the other branches.
                  FilterableTreeNode bugNode = (FilterableTreeNode) AppSettings.campaignNodeIndex.get(((NodeInfo2) node.getUserObject()).getUniqueId());

                  ServiceLocator.getTreeManager().removeNode(kind, bugNode);
                  bugNode.removeFromParent();
               }
               AppSettings.contentPanel.refreshCampaignTreeLocal();
             }

            // Marks two load states and the test and defect changed-types maps, then queues kinds
            // 7 and 2 together.
            AppContext.loadStateEW = 1;
            AppContext.loadStateFC = 1;
            AppSettings.defectTreeChangedTypes.put((short) 10, "*");
            AppSettings.testTreeChangedTypes.put((short) 1, "*");
            AppSettings.testTreeChangedTypes.put((short) 2, "*");
            AppSettings.testTreeChangedTypes.put((short) 3, "*");
            AppContext.testTreeChangedTypes.put((short) 6, "*");

            folderKinds = new Vector();
            folderKinds.add(Short.valueOf((short) 7));
            folderKinds.add(Short.valueOf((short) 2));
            AppSettings.viewSettings.addThreads(folderKinds);
            break;
         case 9:
            if (ServiceLocator.getTreeManager().isReadOnly(kind)) {
               // The defect tree uses a full reload here instead of a refresh of the selected
               // tree, and reloadDefectTreeFromLocal after the in-place edit.
               AppSettings.contentPanel.reloadDefectTree();
            } else {
               // remove the nodes from the model as well...
               System.err.println("===> modifying the model locally to delete a node...");
               for (Iterator iterNodes = nodes.iterator(); iterNodes.hasNext(); ) {
                  FilterableTreeNode node = (FilterableTreeNode) iterNodes.next();

                  FilterableTreeNode bugNode = (FilterableTreeNode) AppSettings.defectNodeIndex.get(((NodeInfo2) node.getUserObject()).getUniqueId());

                  ServiceLocator.getTreeManager().removeNode(kind, bugNode);
                  bugNode.removeFromParent();
               }
               AppSettings.contentPanel.reloadDefectTreeFromLocal();
             }

            // Marks the SUT, requirement, specification and campaign changed-types maps and queues
            // kind 7 alone.
            AppContext.sutTreeChangedTypes.put((short) 11, "*");
            AppSettings.requirementTreeChangedTypes.put((short) 4, "*");
            AppContext.specificationTreeChangedTypes.put((short) 5, "*");
            
            AppContext.loadStateFC = 1;
            AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
            folderKinds = new Vector();
            folderKinds.add(Short.valueOf((short) 7));
            AppSettings.viewSettings.addThreads(folderKinds);
            break;
         case 10:
            if (ServiceLocator.getTreeManager().isReadOnly(kind)) {
               AppSettings.contentPanel.refreshDocumentTreeSelected();
            } else {
               // remove the nodes from the model as well...
               System.err.println("===> modifying the model locally to delete a node...");
               for (Iterator iterNodes = nodes.iterator(); iterNodes.hasNext(); ) {
                  FilterableTreeNode node = (FilterableTreeNode) iterNodes.next();

                  // Document folders are removed from the document index's node with no other tree
                  // flagged.
                  FilterableTreeNode bugNode = (FilterableTreeNode) AppSettings.documentNodeIndex.get(((NodeInfo2) node.getUserObject()).getUniqueId());

                  ServiceLocator.getTreeManager().removeNode(kind, bugNode);
                  bugNode.removeFromParent();
               }
               AppSettings.contentPanel.refreshDocumentTreeLocal();
             }
            break;
         case 11:
            if (ServiceLocator.getTreeManager().isReadOnly(kind)) {
               AppSettings.contentPanel.refreshSqlReportTreeSelected();
            } else {
               // remove the nodes from the model as well...
               System.err.println("===> modifying the model locally to delete a node...");
               for (Iterator iterNodes = nodes.iterator(); iterNodes.hasNext(); ) {
                  FilterableTreeNode node = (FilterableTreeNode) iterNodes.next();

                  // Looks the node up in the SQL report index and detaches it with no other state
                  // touched.
                  FilterableTreeNode bugNode = (FilterableTreeNode) AppSettings.sqlReportNodeIndex.get(((NodeInfo2) node.getUserObject()).getUniqueId());

                  ServiceLocator.getTreeManager().removeNode(kind, bugNode);
                  bugNode.removeFromParent();
               }
               AppSettings.contentPanel.refreshSqlReportTreeLocal();
             }
            break;
         case 12:
            if (ServiceLocator.getTreeManager().isReadOnly(kind)) {
               AppSettings.contentPanel.refreshAssetTreeSelected();
            } else {
               // remove the nodes from the model as well...
               System.err.println("===> modifying the model locally to delete a node...");
               for (Iterator iterNodes = nodes.iterator(); iterNodes.hasNext(); ) {
                  FilterableTreeNode node = (FilterableTreeNode) iterNodes.next();

                  // Asset folders use the asset index; after the edit, types 6 and 9 are entered
                  // in the test and campaign changed-types maps.
                  FilterableTreeNode bugNode = (FilterableTreeNode) AppSettings.assetNodeIndex.get(((NodeInfo2) node.getUserObject()).getUniqueId());

                  ServiceLocator.getTreeManager().removeNode(kind, bugNode);
                  bugNode.removeFromParent();
               }
               AppSettings.contentPanel.refreshAssetTreeLocal();
             }

            AppSettings.testTreeChangedTypes.put((short) 6, "*");
            AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
            break;
         }
      }

      // The timestamp is taken whatever the status is, and is turned into a string only if the
      // record is written.
      Calendar calNow = CCalendarUtils.getTimezonedInstance();
      // The audit entry is written only when deleteFolders did not return -1, and passes both
      // vectors in the same order they were filled.
      if (status != -1)
      ServiceLocator.getInserter().insertChangesWithInfos("3",
               folderNames,
               folderIds,
               CCalendarUtils.calendarToString(calNow),
               "" + AppContext.currentUserId,
               "110");
      
      // The panel is closed on both outcomes, so a failed deletion also closes the dialog, with
      // only the trace output left behind.
      cleanup();
      PanelNavigator.disposeDeleteFolder();
   }

   /**
    * Returns the value of panel buttons
    * @return  buttons
    */
   public ControlBar getButtons() {
      // Returned for callers outside the panel; the same instance is cleared by cleanup.
      return buttons;
   }

   /** returns the selected nodes that are folders */
   private Vector selectedFolderNodes() {
      // Preserves selection order, so the result lines up with folderNames and folderIds entry by
      // entry.
      Vector folderNodes = new Vector();
      for (int i=0; i<nodes.size(); i++) {
         FilterableTreeNode folderNode = (FilterableTreeNode) nodes.get(i);
         NodeInfo2 info = (NodeInfo2) folderNode.getUserObject();
         // Same type test as the constructor loop; any other type is skipped, so non-folder nodes
         // in the selection are never removed from the tree.
         if (info.getType() == 3 || info.getType() == 29) folderNodes.add(folderNode);
      }
      return folderNodes;
   }
}
