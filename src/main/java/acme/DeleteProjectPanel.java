/*
 * Shows a confirmation panel for deleting a project node, with a localized message above a button
 * bar that calls back into this panel. Both cancel and submit end by emptying the button bar and
 * calling PanelNavigator.disposeDeleteProject. On submit, the deleter service removes the project
 * by id. When that succeeds, the panel either refreshes the content panel or removes the node from
 * the local tree model. It then writes an audit change record.
 */
package acme;

import com.zenrano.xcommon.CStyleUtils;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeleteProjectPanel extends ResultsTabsPanel
{
   private final ControlBar buttonPanel;
   private final SpecNode projectNode;



   public DeleteProjectPanel( ProjectDetailPanel detailPanel )
   {
      super(detailPanel.getTreeTableNode());

      // The tree node's user object must be a SpecNode, or this cast throws ClassCastException.
      projectNode = (SpecNode) treeTableNode.getUserObject();

      // The bar gets the flag bits 1 and 2 combined by OR, plus this panel so its buttons can
      // reach cancel and submit.
      buttonPanel = new ControlBar(1L | 2L, this);

      // The style block is scaled by CStyleUtils from the configured scale and font size, so the
      // localized question renders at the application's size.
      JLabel message = new JLabel(
         "<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
         "   <style TYPE=\"text/css\">\n" +
         "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n" +
         "   </style>\n") +
         "</head><body>" +
         AppSettings.localization.getTerm("warning.question._Delete_confirmation",
            "element.the_project") +
         "</body></html>");

      //-- begin of form ---------------------------------------
      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

      core.add(message, BorderLayout.NORTH);
      core.add(buttonPanel.getButtonPanel(), BorderLayout.SOUTH);
   }


   @Override
   public void cleanup()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del spec]  ", "disposing all internal components of CPanel_DeleteProject...");
      // Only the button bar's panel is emptied; the rest of the form stays as built.
      buttonPanel.getButtonPanel().removeAll();
   }

   @Override
   public void cancel()
   {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel del spec]  ", "cancel pressed");
      cleanup();
      PanelNavigator.disposeDeleteProject();
   }


   @Override
   public void submit()
   {
      CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[panel del spec]  ", "submit pressed");


      // locally modify the model
      if (ServiceLocator.getDeleter().deleteProject( "" + projectNode.getId()) != -1)
      {
         // When the tree is read-only for this kind, the whole content panel is reloaded instead
         // of edited locally.
         if (ServiceLocator.getTreeManager().isReadOnly((short) 6))
         {
            AppSettings.contentPanel.refresh();
         }
         else
         {
            System.err.println("===> modifying the model locally to delete a node...");

            // The node is found by unique id, dropped from the tree manager, then detached from
            // its parent before the local reload, so the reload sees it gone.
            FilterableTreeNode currentNode = (FilterableTreeNode) AppSettings.sutNodeIndex.get(projectNode.getUniqueId());
            ServiceLocator.getTreeManager().removeNode((short) 6, currentNode);


            currentNode.removeFromParent();
            AppSettings.contentPanel.reloadTreeLocal();

         }


      String message = projectNode.getName();
      // A null name is stored as empty; a name of 254 characters or more is cut to 254, so a
      // 300-character name keeps 254.
      if (message == null) message = "";
      else
         if (message.length() >= 254)
         {
            message = CTextUtils.left(message, 254);
         }


      // record in audit
      Calendar now = CCalendarUtils.getTimezonedInstance();

      // The audit entry carries the codes "26" and "110", the project id, the timestamp from the
      // timezoned calendar and the current user id.
      ServiceLocator.getInserter().insertChange("26",
         "" + projectNode.getId(),
         CCalendarUtils.calendarToString(now),
         "" + AppContext.currentUserId,
         "110",
         message);
      }


      cleanup();
      PanelNavigator.disposeDeleteProject();
   }


   public ControlBar getButtonPanel()
   {
      return buttonPanel;
   }

}
