/*
 * Confirms and performs deletion of the sprints currently selected in the content panel's tree.
 * The constructor reads the selected nodes, collects the ids and names of those whose user object
 * has type 28, and shows a confirmation message listing those ids above the control bar. submit()
 * deletes by id, updates the tree unless the delete returned -1, writes history entries and closes
 * the panel. cancel() only cleans up and closes.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeleteSprintPanel
extends ResultsTabsPanel
{
   private final ControlBar         buttonPanel;
   private final SpecNode           sprintNode;

   private final Vector            sprintIds;
   private final Vector       sprintNames;
   private final Vector       sprintTreeNodes;

   public DeleteSprintPanel(SprintTabs parent)
   {
      super(parent.getTreeTableNode());
      // The panel's own tree-table node must hold a SpecNode, or this cast throws.
      sprintNode  = (SpecNode) treeTableNode.getUserObject();
      buttonPanel = new ControlBar(0L
                                   +1L
                                   +2L
                    , this);
      // The selection is read when the panel is built. The ids and names derived from it here are
      // not recomputed in submit().
      sprintTreeNodes = AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNodes();
      sprintIds   = new Vector();
      sprintNames = new Vector();
      for (int i = 0; i < sprintTreeNodes.size(); i++)
      {
         FilterableTreeNode treeNode = (FilterableTreeNode) sprintTreeNodes.get(i);
         SpecNode node = (SpecNode) treeNode.getUserObject();

         // Only type 28 nodes feed the two lists, and both are added together so they stay
         // index-aligned. For example, selected nodes of types 28, 6 and 28 give two ids and two
         // names.
         if (node.getType() == 28)
         {
            sprintIds.add("" + node.getId());
            sprintNames.add(node.getName());
         }
      }

      // The CSS block is scaled by scaleCss for the display scale and the configured font size.
      // The ids are then listed using the type 28 format.
      JLabel message = new JLabel("<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize,
                                  "   <style TYPE=\"text/css\">\n" +
                                  "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n"
                                  + "   </style>\n")
                                  + "</head><body>"
                                  + AppContext.localization.getTerm("warning.question._Delete_confirmation", "element.the_sprints") + "<br><br/>"
                                  + AppContext.localization.getTerm("label._about_to_be_deleted", "element.Sprints") + ":<br/>"
                                  + NodeInfo2.formatIdList(sprintIds, (short) 28) + "</body></html>");

      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      core.add(message  , BorderLayout.NORTH);
      core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
   }

   @Override
   public void cleanup()
   {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel del spec]  ", "disposing all internal components of CPanel_DeleteSprint...");

      buttonPanel.getButtonPanel().removeAll();
   }

   @Override
   public void cancel()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del spec]  ", "cancel pressed");

      cleanup();
      PanelNavigator.disposeDeleteSprint();
   }

   @Override
   public void submit()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del spec]  ", "submit pressed");

      // A result of -1 skips both tree branches. Any other result goes on to update the tree.
      if (ServiceLocator.getDeleter().deleteSprints(sprintIds) == -1) {;}
      else if (ServiceLocator.getTreeManager().isReadOnly((short) 6))
         AppContext.contentPanel.reloadSprints();
      else
      {
         System.err.println("===> modifying the model locally to delete a node...");

         for (FilterableTreeNode sprintTreeNode : (Vector<FilterableTreeNode>) sprintTreeNodes)
         {
            // Each selected node is looked up in projectNodeIndex by unique id, so the shared
            // model's node is removed rather than the selection's.
            FilterableTreeNode modelProduct = (FilterableTreeNode) AppSettings.projectNodeIndex.get(((NodeInfo2)sprintTreeNode.getUserObject()).getUniqueId());
            ServiceLocator.getTreeManager().removeNode((short) 6, modelProduct);
            modelProduct.removeFromParent();
         }
         // The sprints are refreshed once, after every selected node has been removed, rather than
         // once per node.
         AppSettings.contentPanel.refreshSprints();
      }

      Calendar now = CCalendarUtils.getTimezonedInstance();
      // Writes type 28 history entries from the aligned id and name lists. This step runs whatever
      // deleteSprints returned.
      ServiceLocator.getRequirementXmlBuilder().addHistoryEntries("28", sprintIds, sprintNames, CCalendarUtils.calendarToString(now) , "" + AppSettings.currentUserId, "110");

      cleanup();
      PanelNavigator.disposeDeleteSprint();
   }

   public ControlBar getControlBar()
   {
      return buttonPanel;
   }
}
