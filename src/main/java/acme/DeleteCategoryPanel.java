/*
 * Shows a confirmation panel for deleting the category nodes in the current tree selection, and
 * carries out the deletion on submit. The constructor reads the selection and keeps the ids and
 * names of nodes whose type is 2. It lists those ids in an HTML label placed above a control bar.
 * On submit, the deleter service removes the ids. If that succeeds, the panel either reloads the
 * content panel or edits the local model, then rechecks coverage, flags other trees as changed and
 * writes an audit record. Submit and cancel both end by emptying the buttons and disposing the
 * panel through PanelNavigator.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio.patch.CPatch_AutoCorrectCoverage;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Class DeleteCategoryPanel
 *
 */
public class DeleteCategoryPanel extends ResultsTabsPanel
{
   //~ Instance fields ///////////////////////////////////////////////////////////////////////////
   private final ControlBar  buttonBar;
   private final NodeInfo2   nodeData           = (NodeInfo2) treeTableNode.getUserObject();
   private final Vector      categoryIds;
   private final Vector      categoryNames;
   private final Vector      selectedNodes;

   //~ Constructors //////////////////////////////////////////////////////////////////////////////
   public DeleteCategoryPanel(
                              CategoryPanel parentFrame)
   {
      super(parentFrame.getTreeTableNode());

      // configure the navigation bar
      buttonBar = new ControlBar(0L + 1L + 2L, this);

      // This vector holds the whole selection, not only categories, and submit walks this same
      // vector when it removes nodes locally.
      selectedNodes = AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNodes();
      categoryIds = new Vector();
      categoryNames = new Vector();

      // Each selected item must be a FilterableTreeNode wrapping a TestNode, or the casts throw.
      // For example, two categories plus one test in the selection leave two entries in each
      // vector.
      for (int i = 0; i < selectedNodes.size(); i++)
      {
         TestNode testNode = (TestNode) (((FilterableTreeNode) selectedNodes.get(i)).getUserObject());

         // keep only the category nodes
         if (testNode.getType() == 2)
         {
            // Ids are kept as strings, so an id of 42 becomes "42". Both deleteCategories and
            // formatIdList receive this string form, and names stay at the same index as their
            // ids.
            categoryIds.add("" + testNode.getId());
            categoryNames.add(testNode.getName());
         }
      }

      JLabel              label;

      // The CSS is scaled by the screen factor and the configured font size before it goes into
      // the head. If no category was selected, the id list is empty but the label is still built.
      label      = new JLabel("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n" + "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n" + "   </style>\n") + "</head>" + "<body>" + AppSettings.localization.getTerm("warning.question._Delete_confirmation", "element.the_categories") + "<br><br/>" + AppSettings.localization.getTerm("label._about_to_be_deleted", "element.Categories") + ":<br/>" + NodeInfo2.formatIdList(categoryIds, (short) 2) + "</body></html>");

      // create the main jpanel
      core = new JPanel(new BorderLayout());
      // A 6-pixel empty margin on each side separates the label and the buttons from the panel
      // edge.
      core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      core.add(label, BorderLayout.NORTH);
      core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
   }

   //~ Methods ///////////////////////////////////////////////////////////////////////////////////
   @Override
   public void cleanup()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del cat ]  ", "disposing all internal components of CPanel_DeleteCategory...");
      // Cleanup only empties the button panel; the label and core panel are left as they are.
      buttonBar.getButtonPanel().removeAll();
   }

   @Override
   public void cancel()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del cat ]  ", "cancel pressed");
      cleanup();
      // Cancel calls no service, so nothing is deleted or recorded.
      PanelNavigator.disposeDeleteCategory();
   }

   public ControlBar getButtonBar()
   {
      return buttonBar;
   }

   @Override
   public void submit()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del cat ]  ", "submit pressed");

      // Everything in this block runs only when indexOfCategories returns something other than -1,
      // including the audit record.
      if (ServiceLocator.getDeleter().deleteCategories(categoryIds) != -1)
      {
         // When tree 7 is read-only, the whole content panel reloads instead of the model being
         // edited node by node.
         if (ServiceLocator.getTreeManager().isReadOnly((short) 7))
         {
            AppSettings.contentPanel.refresh();
         }
         else
         {
            FilterableTreeNode modelNode;

            System.err.println("===> modifying the model locally to delete a node...");

            // Every selected unique id must be present in testNodeIndex; a missing one leaves
            // modelNode null for the two calls below.
            for (FilterableTreeNode node : (Vector<FilterableTreeNode>) selectedNodes)
            {
               // The selection node is mapped through testNodeIndex by unique id. The removal acts on
               // that model node.
               modelNode = (FilterableTreeNode) AppSettings.testNodeIndex.get(((NodeInfo2) (node.getUserObject())).getUniqueId());

               // The node is removed both through the tree manager and from its parent in the
               // model, so both views drop it.
               ServiceLocator.getTreeManager().removeNode((short) 7, modelNode);
               modelNode.removeFromParent();
            }

            // Reset runs once, after all removals, rather than once per node.
            AppSettings.contentPanel.reset();
         }

         // correct the data for the tree coverage since one or several categories were deleted
         CPatch_AutoCorrectCoverage reportActivity = new CPatch_AutoCorrectCoverage();

         // Coverage is recomputed for specifications, requirements and SUTs, because deleting
         // categories can change each of them.
         reportActivity.checkAllSpecificationsCoverage();
         reportActivity.checkAllRequirementsCoverage();
         reportActivity.checkAllSutsCoverage();

         // These puts flag each listed node type with "*" in three shared change maps that other
         // code reads; an existing entry for a key is overwritten.
         AppSettings.campaignTreeChangedTypes.put((short) 1, "*");
         AppSettings.campaignTreeChangedTypes.put((short) 3, "*");
         AppSettings.campaignTreeChangedTypes.put((short) 8, "*");
         AppSettings.campaignTreeChangedTypes.put((short) 9, "*");
         AppSettings.defectTreeChangedTypes.put((short) 1, "*");
         AppSettings.defectTreeChangedTypes.put((short) 10, "*");
         AppSettings.assetTreeChangedTypes.put((short) 38, "*");

      // The time is taken in the configured time zone and stored as a string in the audit row.
      Calendar timestamp = CCalendarUtils.getTimezonedInstance();

      // The audit receives all collected ids and names, only when the deletion block ran.
      ServiceLocator.getInserter().insertChangesWithInfos("2", categoryIds, categoryNames, CCalendarUtils.calendarToString(timestamp), "" + AppSettings.currentUserId, "110");
      }

      // This runs whether or not the deletion succeeded, so the panel always closes after submit.
      cleanup();
      PanelNavigator.disposeDeleteCategory();
   }
}
