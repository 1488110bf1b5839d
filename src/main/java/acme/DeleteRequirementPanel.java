/*
 * Confirms and performs deletion of the requirements selected in the main requirement tree. The
 * constructor snapshots the selection, keeps the id and name of each type-4 node and lists those
 * ids in a localized warning. Submit runs a chain of deleter calls: requirements, then their
 * specifications or tests, then their SUTs. A -1 result stops the later steps. After success it
 * fires the trigger, updates the tree, rechecks coverage, marks specification and test tree types
 * as changed and audits the deletion. Both buttons end with cleanup and disposeDeleteRequirement.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.patch.CPatch_AutoCorrectCoverage;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeleteRequirementPanel extends ResultsTabsPanel
{
   private final ControlBar         buttons;

   private final RequirementNode    node;
   /**
    * Id strings of the selected type-4 nodes in selection order; labels holds the matching names
    * at the same indexes, so the audit call gets parallel lists.
    */
   private final Vector             ids;
   private final Vector             labels;
   /**
    * All selected nodes as captured at construction, of any type; later selection changes don't
    * reach submit.
    */
   private final Vector             nodes;                  // FilterableTreeNode[]


   public DeleteRequirementPanel(TreeTableNodeHolder panel)
   {
      super(panel.getTreeTableNode());

      this.node     = (RequirementNode) treeTableNode.getUserObject();
      this.buttons  = new ControlBar(0L + 1L + 2L, this);

      nodes         = AppSettings.contentPanel.getRequirementTree().getTreeFactory().getSelectedNodes();
      ids           = new Vector();
      labels        = new Vector();

      for (int i=0; i<nodes.size(); i++)
      {
         RequirementNode node_ = (RequirementNode) ((FilterableTreeNode) nodes.get(i)).getUserObject();
         // Nodes of other types are skipped; e.g. three selected nodes of which one isn't type 4
         // yield two ids and two labels.
         if (node_.getType() == 4)
         {
            // Ids are kept as strings because the deleter and the audit log take string
            // vectors; the trigger call converts them back to integers.
            ids.add("" + node_.getId());
            labels.add(node_.getName());
         }
      }

      JLabel label = new JLabel("<html><head>"+ CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n   </style>\n") + "</head><body>" + AppSettings.localization.getTerm("warning.question._Delete_confirmation", "element.the_requirements") + "<br><br/>" + AppSettings.localization.getTerm("label._about_to_be_deleted", "element.Requirements") + ":<br/>" + NodeInfo2.formatIdList(ids, (short) 4) + "</body></html>");

      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      core.add(label              , BorderLayout.NORTH);
      core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
   }

   @Override
   public void cleanup()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del req ]  ", "disposing all internal components of CPanel_DeleteRequirement...");
      buttons.getButtonPanel().removeAll();
   }

   @Override
   public void cancel()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del req ]  ", "cancel pressed");
      cleanup();
      PanelNavigator.disposeDeleteRequirement();
   }

   @Override
   public void submit()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del req ]  ", "submit pressed");

      int testCaseDeletedId = -1;

      // Only visible-column values 1 and 2 pick a delete call; any other value leaves the result
      // at -1, so no links are removed, no caches are invalidated and the deletion is not
      // audited.
      switch (AppContext.requirementDatabaseTypes[0])
      {
         case 1: testCaseDeletedId = ServiceLocator.getDeleter().deleteRequirements(ids); break;
         case 2: testCaseDeletedId = ServiceLocator.getDeleter().deleteGenericRequirements(ids); break;
      }

      if (testCaseDeletedId != -1)
      {
         if (AppSettings.applicationConfigBackup.isSpecificationInLifecycleEnabled())
         {
            // Exactly one of the two link deletions runs, chosen by the specification-in-lifecycle
            // setting, and its result is not checked.
            ServiceLocator.getDeleter().deleteSpecificationsOfRequirements(0, ids);
         }
         else
         {
            ServiceLocator.getDeleter().deleteTestsOfRequirements(0, ids);
         }

         // This result overwrites testCaseDeletedId, so a -1 from the SUT deletion blocks the
         // trigger, the tree update and the audit even though the requirements were already
         // deleted.
         testCaseDeletedId = ServiceLocator.getDeleter().deleteRequirementSuts(ids);
      }

      if (testCaseDeletedId != -1)
      {
         if (AppSettings.trigger != null)
         {
            Vector vector2 = CConversionUtils.vectorStringToVectorInt(ids);

            // A result other than 1 is only traced; the rest of submit goes on.
            if (AppSettings.trigger.onRequirementsDeleted(vector2).getResult() != 1)
            {
               CTraceUtils.trace((short) 1, AppSettings.traceLevel, true, "[main          ]  ", "trigger.onRequirementsDeleted() returned a failure!");
            }
         }

         // A read-only tree is reloaded from its source; otherwise every captured node is removed
         // from the model here and the view is refreshed locally.
         if (ServiceLocator.getTreeManager().isReadOnly((short) 4))
         {
            AppSettings.contentPanel.refreshRequirementTreeSelected();
         }
         else
         {   // fake delete at client-side
            System.err.println("===> modifying the model locally to delete a node...");

            for (Iterator i=nodes.iterator(); i.hasNext();)
            {
               FilterableTreeNode node2 = (FilterableTreeNode) i.next();
               // The node removed is the one found under the selected node's unique id in
               // requirementNodeIndex, not the selected node object itself.
               FilterableTreeNode node3 = (FilterableTreeNode) AppSettings.requirementNodeIndex.get(((NodeInfo2) node2.getUserObject()).getUniqueId());

               ServiceLocator.getTreeManager().removeNode((short) 4,
                  node3);

               node3.removeFromParent();
            }

            AppSettings.contentPanel.refreshRequirementTreeLocal();
         }

         new CPatch_AutoCorrectCoverage().checkAllSutsCoverage();

         // Each listed type key of the shared specification and test changed-type maps gets "*";
         // the same keys are set whichever tree update path ran.
         AppSettings.specificationTreeChangedTypes.put((short) 1, "*");
         AppSettings.specificationTreeChangedTypes.put((short) 3, "*");
         AppSettings.specificationTreeChangedTypes.put((short) 5, "*");

         AppSettings.testTreeChangedTypes.put((short) 1, "*");
         AppSettings.testTreeChangedTypes.put((short) 2, "*");
         AppSettings.testTreeChangedTypes.put((short) 3, "*");
         AppSettings.testTreeChangedTypes.put((short) 6, "*");
      }

      Calendar df = CCalendarUtils.getTimezonedInstance();

      // The deletion is audited with the collected ids and names only when no earlier step
      // returned -1.
      if (testCaseDeletedId != -1)
      ServiceLocator.getInserter().insertChangesWithInfos("4", ids, labels, CCalendarUtils.calendarToString(df), "" + AppSettings.currentUserId, "110");
      // Cleanup and disposal run whatever the outcome, so a failed delete still closes the dialog.
      cleanup();
      PanelNavigator.disposeDeleteRequirement();
   }

   public ControlBar getButtons()
   {
      return this.buttons;
   }
}
