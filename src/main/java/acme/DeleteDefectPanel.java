/*
 * Confirmation panel for deleting defects. The constructor keeps the tree's current selection,
 * collects the ids and names of the selected nodes of type 10, and shows them in an HTML label
 * above the button bar. submit() deletes those ids through the deleter matching the first bug
 * tracking database type. It then notifies the trigger, updates the defect tree from the server or
 * locally, marks other trees' cached types as changed and writes history entries. Both submit()
 * and cancel() end by clearing the buttons and disposing the panel.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Implements a panel to delete defects
 */

public class DeleteDefectPanel extends ResultsTabsPanel {

   private final ControlBar  buttonBar;
   private final DefectTreeNode nodeData;
   private final Vector      defectIds;
   private final Vector      defectNames;
   private final Vector      selectedNodes;

   /**
    * Constructor
    *
    * @param provider the provider of the selected tree node
    */

   public DeleteDefectPanel(TreeTableNodeProvider provider) {
      super(provider.getTreeTableNode());
      this.nodeData = (DefectTreeNode) this.treeTableNode.getUserObject();

      this.buttonBar = new ControlBar(0L + 1L + 2L, this);

      // The selection is captured once here; submit() works on this same vector, so later
      // selection changes do not alter what is deleted.
      selectedNodes = AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNodes();
      defectIds = new Vector();
      defectNames = new Vector();
      // Only type-10 nodes are kept, and ids and names are added together so they stay
      // index-aligned; a selection of a folder plus defects 5 and 8 gives ids "5" and "8".
      for(int i = 0; i < selectedNodes.size(); i++) {
         DefectTreeNode node = (DefectTreeNode) ((FilterableTreeNode) selectedNodes.elementAt(i)).getUserObject();
         if(node.getType() == 10) {
            defectIds.add(node.getId() + "");
            defectNames.add(node.getName());
         }
      }

      String styleDecl = CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
                                              "   <style TYPE=\"text/css\">\n      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n   </style>\n");

      JLabel NodeNameLabel = new JLabel("<html><head>" + styleDecl + "</head><body>"
                                        + AppSettings.localization.getTerm("warning.question._Delete_confirmation", "element.the_defects")+ "<br><br/>" + AppSettings.localization.getTerm("label._about_to_be_deleted", "element.Defects") + ":<br/>"
                                        + NodeInfo2.formatIdList(defectIds, (short) 10) + "</body></html>");

      this.core = new JPanel(new BorderLayout());
      this.core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      this.core.add(NodeNameLabel, BorderLayout.NORTH);
      this.core.add(this.buttonBar.getButtonPanel(), BorderLayout.SOUTH);
   }

   /**
    * Utility that is called on panel deletion.
    * <p>
    * Disposes all internal components of the button bar
    */

   @Override
   public void cleanup() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del dfct]  ", "disposing all internal components of CPanel_DeleteDefect...");
      this.buttonBar.getButtonPanel().removeAll();
   }

   /**
    * Cancel callback
    */

   @Override
   public void cancel() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del dfct]  ", "cancel pressed");
      cleanup();
      // Nothing is deleted on cancel; only the buttons are cleared and the panel disposed.
      PanelNavigator.disposeDeleteDefect();
   }

   /**
    * Submit callback
    */

   @Override
   public void submit() {

      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del dfct]  ", "submit pressed");
      int result = -1;
      // For any type value other than 1 or 2, result stays -1, so no deletion, tree update or
      // history entry happens, yet the panel is still disposed below.
      switch(AppContext.bugTrackingDatabaseTypes[0]) {
         case 1:
            result = ServiceLocator.getDeleter().deleteIntegratedDefects(defectIds);
            break;
         case 2:
            result = ServiceLocator.getDeleter().deleteGenericDefects(defectIds);
            break;
      }
      // Any value other than -1, including 0, is handled as success here.
      if (result != -1) {
         if (AppSettings.trigger != null){
               Vector bugIds = CConversionUtils.vectorStringToVectorInt(defectIds);
               // A failing trigger result is only traced; the local tree update and history
               // entries still go ahead.
               if (AppSettings.trigger.onBugsDeleted(bugIds).getResult() != 1){
                  CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ", "trigger.onBugsDeleted() returned a failure!");
               }
         }


         // When the tree is read-only, the deletion is shown by asking the server side rather than
         // editing the local model.
         if (ServiceLocator.getTreeManager().isReadOnly((short) 9)) {
            // lock issue -> lock was lost during execution
            AppSettings.contentPanel.deleteNodesOnServer();
         } else {
            // change the model locally instead of fully based on the server
            System.err.println("===> modifying the model locally to delete a node...");
            // Only selected type-10 nodes are removed here, matching what was deleted on the
            // server.
            for(FilterableTreeNode selectedNode : (Vector<FilterableTreeNode>)selectedNodes) {
               if (((DefectTreeNode) selectedNode.getUserObject()).getType() != 10) {
                  continue;
               }
               // Each deleted defect is looked up in defectNodeIndex by its unique id and must be
               // present there; it is removed from the tree manager first and then detached from
               // its parent.
               FilterableTreeNode defect = (FilterableTreeNode) AppSettings.defectNodeIndex.get(((NodeInfo2) selectedNode.getUserObject()).getUniqueId());
               ServiceLocator.getTreeManager().removeNode((short) 9, defect);
               defect.removeFromParent();
            }
            AppSettings.contentPanel.refresh();
         }
         // Marking these types with "*" in the other trees' change maps records that those trees
         // hold stale defect data.
         AppSettings.sutTreeChangedTypes.put((short) 11, "*");
         AppSettings.requirementTreeChangedTypes.put((short) 4, "*");
         AppSettings.specificationTreeChangedTypes.put((short) 5, "*");
         if (AppSettings.applicationConfigBackup.defectNumbersInTestTreeEnabled) {
            AppSettings.defectNumbersInTestTree = 1;
         }
         AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
      }

      // add audit trail entries

      if (result != -1) {
      // One timestamp is used for every entry, and ids and names are passed as the aligned pair
      // built in the constructor.
      Calendar changeDate = CCalendarUtils.getTimezonedInstance();
      // The history entry is written only when the delete did not return -1.
      ServiceLocator.getInserter().insertChangesWithInfos("10",defectIds,defectNames,CCalendarUtils.calendarToString(changeDate),""+AppSettings.currentUserId,"110");
      }


      // Cleanup and disposal run on every path, whether the deletion succeeded or not.
      cleanup();
      PanelNavigator.disposeDeleteDefect();
   }

   /**
    * Access panel ControlBar.
    *
    * @return the panel button bar
    */

   public ControlBar getButtonBar() {
      return this.buttonBar;
   }
}
