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

/**
 *  popup panel used for deleting one or more instances in the test
 *    component tree.
 */

public class DeleteSutPanel extends ResultsTabsPanel
{
   /**
    * configures and displays a new CPanel_DeleteSut based on the
    *    given SUT node
    */

   public DeleteSutPanel(MainWindow parentFrame)
   {
      // Only selected nodes of type 11 are collected; any other selected nodes are ignored in the
      // id and description lists.
      super(parentFrame.getTreeTableNode());
      buttons = new ControlBar(0L
                               +
                   1L
                               +
                   2L, this);
      selectedNodes = AppSettings.contentPanel.getTreePanel().getTreeFactory()
                         .getSelectedNodes();
      sutIds = new Vector();
      sutDescriptions = new Vector();

      for(int k = 0; k < selectedNodes.size(); k++)
      {
         FilterableTreeNode node = (FilterableTreeNode)selectedNodes.get(k);
         SutNodeData data = (SutNodeData)node.getUserObject();

         if(data.getType() == 11)
         {
            sutIds.add(data.getId() + "");
            sutDescriptions.add(data.getName());
         }
      }

      // The ids are listed in the confirmation text so the user sees what will be deleted before
      // confirming.
      final JLabel sutLabel = new JLabel("<html><head>"
                           + CStyleUtils.scaleCss(AppContext.scaleX, AppContext.applicationConfigBackup.fontSize,
                                 "   <style TYPE=\"text/css\">\n"
                                 + "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n"
                                 + "   </style>\n")
                           + "</head><body>"
         + AppContext.localization
            .getTerm("warning.question.Delete_sut_confirmation") + "<br><br/>"
         + AppSettings.localization.getTerm(
            "label._about_to_be_deleted", "element.Suts")
                           + ":<br/>"
         + NodeInfo2.formatIdList(sutIds, (short) 11)
                           + "</body></html>");

      //   lay out components

      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      core.add(sutLabel, BorderLayout.NORTH);
      core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
   }

   /**
    * deletes the contents of the panel and the panel itself.
    */

   public void cleanup()
   {
      CTraceUtils.trace((short) 3,
                        AppContext.traceLevel,
                        true,
                        "[panel del sut ]  ",
                        "disposing all internal components of CPanel_DeleteSut...");

      buttons.getButtonPanel().removeAll();
   }

   /**
    * callback executed when the user presses the "cancel" button.
    */

   public void cancel()
   {
      CTraceUtils.trace((short) 3,
                        AppContext.traceLevel,
                        true,
                        "[panel del sut ]  ",
                        "cancel pressed");

      //   cleanup any resources

      cleanup();

      //   close the window and return to the last popup panel

      PanelNavigator.disposeDeleteSut();
   }

   /**
    * callback executed when the user presses the "OK" or "Apply"
    *    button .
    */

   public void submit()
   {
      CTraceUtils.trace((short) 3,
                        AppContext.traceLevel,
                        true,
                        "[panel del sut ]  ",
                        "submit pressed");

      //   send message to the controller

      int id = ServiceLocator.getDeleter().deleteSuts(sutIds);

      // An id of -1 from findIndex skips the model update, cache invalidation and audit log, but
      // the close below still runs.
      if(id != -1)
      {
         // When the service is enabled for type 2, the whole tree is reloaded. Otherwise each
         // selected node is removed locally through sutNodeIndex.
         if(ServiceLocator.getTreeManager().isReadOnly((short) 2))
         {
            AppSettings.contentPanel.refresh();
         }
         else
         {
            System.err
               .println("===> modifying the model locally to delete a node...");
            Iterator iter = selectedNodes.iterator();
            FilterableTreeNode targetNode;
            while(iter.hasNext())
            {
               FilterableTreeNode node = (FilterableTreeNode)iter.next();
               // The lookup through sutNodeIndex assumes every selected node is indexed; a missing
               // entry gives null and the removal throws.
               targetNode = (FilterableTreeNode)AppSettings.sutNodeIndex.get((
                  (NodeInfo2)node.getUserObject()).getUniqueId());
               ServiceLocator.getTreeManager().removeNode((short) 2, targetNode);
               targetNode.removeFromParent();
            }
            AppSettings.contentPanel.refresh();
         }


         // All dependent caches are marked with "*" so views reload after the deletion.
         AppSettings.requirementTreeChangedTypes.put((short) 1, "*");

         AppSettings.requirementTreeChangedTypes.put((short) 3, "*");

         AppSettings.requirementTreeChangedTypes.put((short) 4, "*");

         AppSettings.specificationTreeChangedTypes.put((short) 1, "*");

         AppSettings.specificationTreeChangedTypes.put((short) 3, "*");
         
         AppContext.specificationTreeChangedTypes.put((short) 5, "*");

         AppSettings.testTreeChangedTypes.put((short) 1,
                                          "*");

         AppSettings.testTreeChangedTypes.put((short) 2,
                                          "*");

         AppSettings.testTreeChangedTypes.put((short) 3, "*");

         AppSettings.testTreeChangedTypes.put((short) 6, "*");

         AppSettings.campaignTreeChangedTypes.put((short) 1, "*");

         AppSettings.campaignTreeChangedTypes.put((short) 3, "*");

         AppSettings.campaignTreeChangedTypes.put((short) 8, "*");

         AppSettings.campaignTreeChangedTypes.put((short) 9, "*");

         // The filter is reset so that only type 9 is shown after the deletion.
         AppSettings.loadStateFE = 1;
         Vector typesToDisplay = new Vector();
         typesToDisplay.add(Short.valueOf((short) 9));
         AppSettings.viewSettings.addThreads(typesToDisplay);
      }

      // The deletion is logged in the audit trail only when the model update above ran.
      Calendar calendar = CCalendarUtils.getTimezonedInstance();
      
      if(id != -1)
      ServiceLocator.getInserter().insertChangesWithInfos(
            "11",
            sutIds, sutDescriptions,
            CCalendarUtils.calendarToString(calendar),
         AppSettings.currentUserId + "",
            "110");

      //   cleanup any resources

      cleanup();

      //   close the window and return to the last popup panel

      PanelNavigator.disposeDeleteSut();
   }

   /**
    * returns the buttons of the panel
    */

   public ControlBar getButtons()
   {
      return buttons;
   }

   private final ControlBar buttons;

   /**
    * This field initializer runs after the superclass constructor has set treeTableNode.
    */
   private final SutNodeData userObject
                                = (SutNodeData)treeTableNode.getUserObject();

   private final Vector selectedNodes;
   private final Vector sutIds;
   private final Vector sutDescriptions;
}
