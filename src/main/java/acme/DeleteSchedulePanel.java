/*
 * Confirmation panel for deleting the selected schedule nodes, which are nodes of type 25. The
 * constructor collects the ids and names of selected type-25 nodes, shows them in an HTML warning,
 * and places the ControlBar buttons under it. On submit, the deleter runs first. If it does not
 * return -1, the tree is either refreshed as a whole (read-only tree 8) or edited in place,
 * several test-tree types are marked as changed, and a change record is inserted. Cancel and
 * submit both end by running cleanup and disposing the panel.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class
DeleteSchedulePanel
   extends ResultsTabsPanel
{
   private final ControlBar            actionPanel;
   private final Vector           selectedNodes;
   private final Vector                        ids;
   private final Vector                      names;
   /**
    * Field initializers run after the super constructor returns, so this reads the treeTableNode
    * left by ResultsTabsPanel; its user object must be a CampaignNode or the cast throws.
    */
   private final CampaignNode           campaignNode
                  = (CampaignNode)treeTableNode.getUserObject();

   public DeleteSchedulePanel(ScheduleItemTabs tabs)
   {
      super(tabs.getTreeTableNode());

      // The action mask evaluates to 3.
      actionPanel      = new ControlBar(0L + 1L + 2L, this);

      // This selection is read once here, and submit walks the same Vector again.
      selectedNodes = AppContext.contentPanel.getTreeHost()
                                    .getTreeFactory()
                                    .getSelectedNodes();
      ids        = new Vector();
      names      = new Vector();
      // Every selected user object must be a CampaignNode. Only type-25 nodes are kept, and ids
      // and names are added in step so they stay index-aligned; selecting schedules 7 and 9 plus
      // one other node gives ids ["7","9"] and their two names.
      for (int c = 0; c < selectedNodes.size(); c++)
      {
			  CampaignNode	               node = (CampaignNode)((FilterableTreeNode)selectedNodes.get(c)).getUserObject();

		   if (node.getType() == 25)
         {
            ids.add(""+(node).getId());
            names.add((node).getName());
         }
      }

      // The CSS is scaled by scaleX and the configured font size. The body holds the confirmation
      // question, a heading, and the id list formatted for type 25.
      JLabel                  labelPanel  = new JLabel(
         "<html><head>" + CStyleUtils.scaleCss(AppContext.scaleX,
                                               AppSettings.applicationConfigBackup.fontSize,
                                               "   <style TYPE=\"text/css\">\n      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n   </style>\n")
         + "</head><body>"
         + AppSettings.localization.getTerm("warning.question._Delete_confirmation",
                                           "element.the_schedules") + "<br><br/>"
         + AppContext.localization.getTerm("label._about_to_be_deleted",
                                           "element.Schedules") + ":<br/>"
         + NodeInfo2.formatIdList(ids, (short)25)
         + "</body></html>");

      // Message at the top and buttons at the bottom of the core panel.
      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      core.add(labelPanel, BorderLayout.NORTH);
      core.add(actionPanel.getButtonPanel(), BorderLayout.SOUTH);
   }

   @Override
   public void cleanup()
   {
      CTraceUtils.trace((short)3,
                        AppContext.traceLevel, true, "[panel del agnt]  ",
                        "disposing all internal components of CPanel_DeleteSchedule...");

      // Cleanup only empties the button panel.
      actionPanel.getButtonPanel().removeAll();
   }

   @Override
   public void cancel()
   {
      CTraceUtils.trace((short)3,
                        AppContext.traceLevel, true, "[panel del agnt]  ",
                        "cancel pressed");

      cleanup();
      PanelNavigator.disposeDeleteSchedule();
   }

   @Override
   public void submit()
   {
      CTraceUtils.trace((short)3,
                        AppContext.traceLevel, true, "[panel del agnt]  ",
                        "submit pressed");

      // A return of -1 from deleteSchedules skips every tree and cache update, and the audit
      // record below.
      if (ServiceLocator.getDeleter().deleteSchedules(ids)!=-1)
      {
         // When tree 8 is read-only, the whole content panel is refreshed; otherwise the deleted
         // nodes are removed from the local model.
         if (ServiceLocator.getTreeManager().isReadOnly((short)8))
         {
            AppSettings.contentPanel.refresh();
         }
         else
         {
            System.err.println("===> modifying the model locally to delete a node...");
            // Walks the selected nodes, skipping those that are not type 25 and those missing from
            // campaignNodeIndex.
            for (Iterator it = selectedNodes.iterator(); it.hasNext(); )
            {
               FilterableTreeNode         node;
               FilterableTreeNode         result;

               node   = (FilterableTreeNode)it.next();
               if (((CampaignNode)node.getUserObject()).getType() != 25)
                  continue;
               // The node removed is the one held in campaignNodeIndex under the selected node's
               // unique id, not the selected tree node itself.
               result = (FilterableTreeNode)AppContext.campaignNodeIndex.get(((NodeInfo2)node.getUserObject()).getUniqueId());
               if (result == null)
                  continue;
               // The node is removed from tree manager 8 first and then detached from its parent.
               ServiceLocator.getTreeManager().removeNode((short)8, result);
               result.removeFromParent();
            }
            AppSettings.contentPanel.refresh();
         }

         // Marks test-tree types 1, 2, 3 and 6 as changed with the value "*", and sets loadStateEW
         // to 1.
         AppSettings.loadStateEW = 1;
         AppContext.testTreeChangedTypes.put(Short.valueOf((short)1),
                                         "*");
         AppContext.testTreeChangedTypes.put(Short.valueOf((short)2),
                                         "*");
         AppContext.testTreeChangedTypes.put(Short.valueOf((short)3),
                                         "*");
         AppContext.testTreeChangedTypes.put(Short.valueOf((short)6),
                                         "*");

         // A list holding only node type 2 is passed to addThreads.
         Vector               nodeTypes = new Vector();

         nodeTypes.add(Short.valueOf((short)2));
         AppContext.viewSettings.addThreads(nodeTypes);

      Calendar                   cal = CCalendarUtils.getTimezonedInstance();

      // Records the change with element type "25", the collected ids and names, a time-zoned
      // timestamp, the current user id and the code "110".
      ServiceLocator.getInserter().insertChangesWithInfos
                        (
                           "25",
                           ids,
                           names,
                           CCalendarUtils.calendarToString(cal),
                           "" + AppSettings.currentUserId,
                           "110"
                        );
      }

      // Runs whether or not the delete returned -1, so the panel always closes after submit.
      cleanup();
      PanelNavigator.disposeDeleteSchedule();
   }


   public ControlBar getActionPanel()
   {
      return this.actionPanel;
   }

}
