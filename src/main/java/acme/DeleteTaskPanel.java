/*
 * Confirmation panel for deleting the selected tasks. The constructor collects the id and name of
 * each selected tree node of type 27 and shows them in an HTML question above a button bar. submit
 * asks the deleter to remove those ids. It then either hands off to the server-side path or edits
 * the tree model locally, and writes an audit entry. Both submit and cancel end with cleanup and
 * then PanelNavigator.disposeDeleteTask.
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

public class DeleteTaskPanel
   extends ResultsTabsPanel {

   private final ControlBar buttons;
   /**
    * Field initializers run after the super call, so the inherited treeTableNode is already set
    * here.
    */
   private final SpecNode taskData = (SpecNode) treeTableNode.getUserObject();
   private final Vector ids;
   private final Vector names;
   private final Vector selectedNodes;


   public DeleteTaskPanel(TabbedDetailsPanel parent) {
      super(parent.getTreeTableNode());

      buttons = new ControlBar(0L + 1L + 2L, this);

      // The selection is captured once; submit acts on this snapshot, not on whatever is selected
      // later.
      selectedNodes = AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNodes();
      ids = new Vector();
      names = new Vector();
      for (int i=0; i<selectedNodes.size(); i++) {
         SpecNode dummy = (SpecNode) ((FilterableTreeNode) selectedNodes.get(i)).getUserObject();
         // Only type 27 nodes are kept, and ids and names are filled together so position i
         // describes the same task in both. For example, a selection of three nodes where one has
         // another type gives two entries.
         if (dummy.getType() == 27) {
            ids.add("" + dummy.getId());
            names.add(dummy.getName());
         }
      }

      // The CSS is scaled by the screen scale and the configured font size, so the 13pt base
      // follows the user's settings.
      JLabel question = new JLabel("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
                           "   <style TYPE=\"text/css\">\n" +
                           "      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n" +
                           "   </style>\n") + "</head><body>" +
                           AppSettings.localization.getTerm("warning.question._Delete_confirmation", "element.the_tasks") + "<br><br/>" +
                           AppSettings.localization.getTerm("label._about_to_be_deleted", "element.Tasks") + ":<br/>" +
                           NodeInfo2.formatIdList(ids, (short) 27) + "</body></html>");

      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      core.add(question, BorderLayout.NORTH);
      core.add(buttons.getButtonPanel(), BorderLayout.SOUTH);
   }

   @Override
   public void cleanup() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del spec]  ", "disposing all internal components of CPanel_DeleteTask...");
      buttons.getButtonPanel().removeAll();
   }

   @Override
   public void cancel() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del spec]  ", "cancel pressed");
      cleanup();
      PanelNavigator.disposeDeleteTask();
   }

   @Override
   public void submit() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del spec]  ", "submit pressed");

      // Nodes are removed, and the audit record below written, only when the deleter
      // reports a match for ids.
      if (ServiceLocator.getDeleter().deleteTasks(ids) != -1) {
         // When the tree manager reports kind 6 as read-only, the local model is not edited and
         // deleteOnServer takes over.
         if (ServiceLocator.getTreeManager().isReadOnly((short) 6)) {
            AppSettings.contentPanel.deleteOnServer();
         }
         else {
            System.err.println("===> modifying the model locally to delete a node...");

            //perform the delete
            for (Iterator it = selectedNodes.iterator(); it.hasNext();) {
               FilterableTreeNode cd = (FilterableTreeNode) it.next();
               // The node is looked up by unique id in the project index, so the node removed is
               // the one in that shared tree rather than the selected node object.
               FilterableTreeNode onAssociated = (FilterableTreeNode) AppSettings.projectNodeIndex.get(((NodeInfo2) cd.getUserObject()).getUniqueId());
               // The tree manager is told about the node before it is detached, while it still
               // has its parent.
               ServiceLocator.getTreeManager().removeNode((short) 6, onAssociated);
               onAssociated.removeFromParent();
            }
            
            AppSettings.contentPanel.finishLocalDelete();
         }

      //store the data on the audit trail
      Calendar nowc = CCalendarUtils.getTimezonedInstance();
      // The deletion is recorded with the ids and names gathered in the constructor, only when
      // the delete above succeeded.
      ServiceLocator.getInserter().insertChangesWithInfos("27", ids, names, CCalendarUtils.calendarToString(nowc), "" + AppSettings.currentUserId, "110");
      }

      // Runs whether or not the deleter succeeded, so the panel always closes after submit.
      cleanup();
      PanelNavigator.disposeDeleteTask();
   }

   public ControlBar getButtons() {
      return buttons;
   }

}
