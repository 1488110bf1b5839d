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

/**
 * Panel used to get information about sql reports to delete.
 */
public class DeleteSqlReportPanel extends ResultsTabsPanel
{

   // attributes
   private final ControlBar    buttons;

   // shortcuts
   private final ReportNode    reportNode = (ReportNode) this.treeTableNode
         .getUserObject();

   /**
    * keys and values are parallel: the same index holds a report's ID (as a string) and its name.
    */
   private final Vector     keys;
   private final Vector     values;
   private final Vector      selectedNodes;

   /**
    * Constructor.
    */
   public DeleteSqlReportPanel(ItemDetailsPanel3 item)
   {
      // call the main constructor
      super(item.getTreeTableNode());

      // create the buttons
      this.buttons = new ControlBar(0L + 1L + 2L, this);

      // create content
      this.selectedNodes = AppSettings.contentPanel.getCurrentTreeHost()
            .getTreeFactory().getSelectedNodes();
      // gather all IDs of all selected SQL reports (will be used to remove them)
      this.keys = new Vector();
      this.values = new Vector();
      for (int i = 0; i < this.selectedNodes.size(); i++)
      {
         ReportNode trn = (ReportNode) ((FilterableTreeNode) this.selectedNodes
               .get(i))
               .getUserObject();
         // Only nodes of type 34 are collected, so keys can be shorter than selectedNodes.
         if (trn.getType() == 34)
         {
            this.keys.add("" + trn.getReportId());
            this.values.add(trn.getReportName());
         }
      }

      JLabel br_title_label = new JLabel(
            "<html><head>"
                  + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
                        "   <style TYPE=\"text/css\">\n"
                              + "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n"
                              + "   </style>\n") + "</head><body>"
                  + AppContext.localization.getTerm("warning.question._Delete_confirmation",
                        "element.the_sql_reports") + "<br><br/>" + AppSettings.localization.
                  getTerm("label._about_to_be_deleted", "element.Sql_reports") + ":<br/>" + 
                        NodeInfo2.formatIdList(this.keys, (short) 34) + "</body></html>");

      // core
      this.core = new JPanel(new BorderLayout());
      this.core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

      // add components
      this.core.add(br_title_label, BorderLayout.NORTH);
      this.core.add(this.buttons.getButtonPanel(), BorderLayout.SOUTH);
   }

   /**
    * @see ResultsTabsPanel#cleanup()
    */
   @Override
   public void cleanup()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del rep ]  ",
            "disposing all internal components of CPanel_DeleteSqlReport...");

      // remove all the components
      this.buttons.getButtonPanel().removeAll();
   }

   /**
    * @see ResultsTabsPanel#cancel()
    */
   @Override
   public void cancel()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del rep ]  ", "cancel pressed");
      cleanup();
      PanelNavigator.disposeDeleteSqlReport();
   }

   /**
    * @see ResultsTabsPanel#submit()
    */
   @Override
   public void submit()
   {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del rep ]  ", "submit pressed");

      // delete the selected SQL reports
      if (ServiceLocator.getDeleter().deleteSqlReports(this.keys) != -1)
      {
         // A successful reload rebuilds the tree, so only tabs that became inconsistent are
         // closed. Otherwise the tree model is edited in place.
         if (ServiceLocator.getTreeManager().isReadOnly((short) 11))
         {
            AppSettings.contentPanel.closeInconsistentTabs();
         }
         else
         {
            // delete the element from the report tree
            System.err.println("===> modifying the model locally to delete a node...");
            
            for (FilterableTreeNode fdvtn : (Vector<FilterableTreeNode>) this.selectedNodes)
            {
               // Removes the node registered in AppSettings.sqlReportNodeIndex under the selected node's
               // unique ID, not the selected node object itself.
               FilterableTreeNode ftn = (FilterableTreeNode) AppSettings.sqlReportNodeIndex
                     .get(((NodeInfo2) fdvtn.getUserObject())
                           .getUniqueId());

               // delete the node from the global report tree model
               ServiceLocator.getTreeManager().removeNode((short) 11, ftn);

               // remove the element in the local model
               ftn.removeFromParent();
            }

            // ask for the tree to update itself since nodes were removed from the tree model
            AppSettings.contentPanel.refresh();
         }

      // save audit data
      Calendar currentCalendar = CCalendarUtils.getTimezonedInstance();
      // The audit record is written only when deleteSqlReports did not return -1.
      ServiceLocator.getInserter().insertChangesWithInfos(
            "34", this.keys, this.values, CCalendarUtils.calendarToString(currentCalendar),
            "" + AppSettings.currentUserId,
            "110");
      }

      // close the local window
      cleanup();
      PanelNavigator.disposeDeleteSqlReport();
   }

   //
   // methods
   //
   public ControlBar getButtons()
   {
      return buttons;
   }
}
