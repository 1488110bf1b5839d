/*
 * Builds a confirmation panel for deleting the users selected in the tree and, on submit, carries
 * out the deletion and spreads its effects. The constructor reads the tree's current selection,
 * keeps the id and name of each selected node of type 12, and shows a localized HTML warning
 * listing those ids above a button bar. submit passes the ids to the deleter and, unless it
 * returns -1, reloads the user lookup tables, removes the matching tree nodes, sets the load-state
 * flags, refreshes the content panel and logs the change. Both submit and cancel empty the button
 * panel and then close the panel through PanelNavigator.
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

/** 
 * Displays a deletion confirmation for the selected users.
 */
public class DeleteUserPanel extends ResultsTabsPanel
{

    private final ControlBar buttonBar;
    private final NodeInfo2 treeUserObject = (NodeInfo2)treeTableNode.getUserObject();
    /**
     * Ids are stored as decimal strings; the constructor loop adds an id and a name together, so
     * userIds and userNames stay aligned index by index.
     */
    private final Vector     userIds;
    private final Vector     userNames;
    /**
     * A snapshot of the selection taken at construction; submit walks this same list again rather
     * than whatever is selected when the button is pressed.
     */
    private final Vector     selectedNodes;

    
   public DeleteUserPanel(ResultsTabsPanel    theNode) {
      super(theNode.getTreeTableNode());

      this.buttonBar    = new ControlBar(0L + 1L + 2L, this);

      selectedNodes = AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNodes();
      userIds       = new Vector();
      userNames     = new Vector();
      
      // Nodes of any type other than 12 in a mixed selection are skipped here, and again in
      // submit. If none are of type 12, both lists stay empty and the label shows an empty id
      // list.
      for (int i=0; i<selectedNodes.size(); i++) {
         NodeInfo2 treeUserObject = (NodeInfo2)((FilterableTreeNode)selectedNodes.get(i)).getUserObject();
         
         if (treeUserObject.getType() == 12) {
            userIds.add(""+treeUserObject.getId());
            userNames.add(treeUserObject.getName());
         }
         
      }

      // The style block is passed through scaleCss with AppSettings.scaleX and the configured font
      // size before it is embedded, so the 13pt base size given here is not necessarily the size
      // that is displayed.
      JLabel       label        = new JLabel(
                                  "<html><head>"

                                    +CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfig.fontSize,

                                                         

                                    "   <style TYPE=\"text/css\">\n" +

                                    "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n" +

                                    "   </style>\n")+

                                     "</head>"+
                                     "<body>"+
                                     AppSettings.localization.getTerm("warning.question.Delete_user_confirmation") +
                                     "<br><br/>" +
                                     AppSettings.localization.getTerm("label._about_to_be_deleted", "element.Users") +":" +
                                     "<br/>" +
                                     NodeInfo2.formatIdList(userIds, (short) 12) +
                                     "</body></html>");

      // core is inherited from ResultsTabsPanel; the warning sits at the top and the buttons at
      // the bottom.
      this.core     = new JPanel(new BorderLayout());
   core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

      this.core.add(label         , BorderLayout.NORTH);
      this.core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
   }

   @Override
   public void cleanup() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del user]  ", "disposing all internal components of CPanel_DeleteUser...");

      // Cleanup only empties the button panel; the id and name lists are left as they are.
      buttonBar.getButtonPanel().removeAll();
   }

   @Override
   public void cancel() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del user]  ", "cancel pressed");

      cleanup();

      // Cancelling deletes nothing and writes no change log.
      PanelNavigator.disposeDeleteUser();
   }

   @Override
   public void submit() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del user]  ", "submit pressed");

      /*==========================================================================*/
      /* delete user; if successful, refresh appropriate data                     */
      /*==========================================================================*/
      int                  result               = ServiceLocator.getDeleter().deleteUsers(userIds);

      // -1 is the failure value; any other result refreshes caches and the tree. The audit log
      // below is written only then; the panel close runs in both cases.
      if (result != -1) { // Delete user completed successfully!
         // The three lookup tables are reloaded from the reader one after another, so entries for
         // the deleted users are replaced by the server's current data.
         CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del user]  ", "refreshing userIdUserName hashtable...");

         AppSettings.userNamesById = ServiceLocator.getReader().getUserNames();

         CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del user]  ", "refreshing userIdCountryId hashtable...");

         AppSettings.userCountryIds   = ErrorHandler2.readIdToNameTableFromXml(ServiceLocator.getReader().getUserCountriesXml());

         CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del user]  ", "refreshing userIdWeekendDays hashtable...");

         AppSettings.userWeekendDays = ErrorHandler2.readIdToIntVectorFromXml(ServiceLocator.getReader().getUserWeekendDaysXml());
         
         // If the tree manager reports tree 1 as read-only, only the content panel is refreshed;
         // otherwise each deleted user's node is first removed from the local model.
         if (ServiceLocator.getTreeManager().isReadOnly((short) 1)) {
            AppContext.contentPanel.refresh();
         } else {
            
            /*******************************************************************/
            /* On the client side modify the model locally to store deletions  */
            /*******************************************************************/
            System.err.println("===> modifying the model locally to delete a node...");
            
            for (FilterableTreeNode nextNode : (Vector<FilterableTreeNode>) selectedNodes) {
               if (((NodeInfo2)nextNode.getUserObject()).getType() != 12) {
                  continue;
               }
               // The node is looked up by unique id in userNodeIndex, so the node removed is the
               // one the index holds; ids that have no entry are skipped.
               FilterableTreeNode nodeA = (FilterableTreeNode)AppSettings.userNodeIndex.get(((NodeInfo2)nextNode.getUserObject()).getUniqueId());
               if (nodeA == null) {
                  continue;
               }
               
               // The node is removed from the tree manager's model first, then detached from its
               // parent node.
               ServiceLocator.getTreeManager().removeNode((short) 1, nodeA);
               
               nodeA.removeFromParent();
            }
            
            AppContext.contentPanel.refresh();
         }

         // These flags and the assetTreeChangedTypes entry are set after the tree update and
         // before the content panel refresh that follows.
         AppSettings.loadStateEW               = 1;
         AppSettings.userLoadState = 1;
         AppSettings.loadStateFA = 1;
         AppSettings.loadStateFC                = 1;
         AppSettings.loadStateFD                = 1;
         AppSettings.loadStateFE              = 1;
         AppSettings.assetTreeChangedTypes.put((short) 38, "*");
         AppSettings.loadStateFB             = 1;
         AppSettings.loadStateProject        = 1;
         AppSettings.loadStateEY             = 1;

         AppContext.contentPanel.refresh();
         
         // Eight permission codes are collected in this order and handed to
         // viewSettings.addThreads.
         Vector permissions = new Vector();
         permissions.add(Short.valueOf((short) 7));
         permissions.add(Short.valueOf((short) 8));
         permissions.add(Short.valueOf((short) 5));
         permissions.add(Short.valueOf((short) 4));
         permissions.add(Short.valueOf((short) 2));
         permissions.add(Short.valueOf((short) 9));
         permissions.add(Short.valueOf((short) 6));
         permissions.add(Short.valueOf((short) 10));
         AppSettings.viewSettings.addThreads(permissions);
      }

      // Logged only when the deletion did not fail, with the ids and names gathered at
      // construction.
      Calendar cal    = CCalendarUtils.getTimezonedInstance();
      // The if has no braces, so only the insert call depends on the result; the timestamp comes
      // from a timezone-aware calendar and the codes "12" and "110" are passed unchanged.
      if (result != -1)
      ServiceLocator.getInserter().insertChangesWithInfos("12", userIds,
            userNames, CCalendarUtils.calendarToString(cal), "" +
            AppSettings.currentUserId, "110");



      // Runs whether the deletion failed or not, so the panel always closes after submit.
      cleanup();

      PanelNavigator.disposeDeleteUser();
   }

   public ControlBar getButtonBar() {
      return buttonBar;
   }
}
