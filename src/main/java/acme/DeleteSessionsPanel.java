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
 * Confirmation panel that deletes the exploratory sessions selected in the current tree.
 */
public class DeleteSessionsPanel extends ResultsTabsPanel {

   private final ControlBar buttonBar;
   private final CampaignNode rootNodeData;
   private final Vector sessionNames;
   private final Vector sessionIds;
   private final Vector selectedNodes;

   public DeleteSessionsPanel(TabbedOwner owner) {
      super(owner.getTreeTableNode());
      this.rootNodeData = (CampaignNode) this.treeTableNode.getUserObject();
      // button flags 1 and 2 combined
      this.buttonBar = new ControlBar(0L + 1L + 2L, this);
      // The current host's tree factory must be a CampTreeFactory, or this cast throws.
      CampTreeFactory tree = (CampTreeFactory) AppSettings.contentPanel.getTreePanel().getTreeFactory();
      this.selectedNodes = tree.getSelectedNodes();
      this.sessionNames = new Vector();
      this.sessionIds = new Vector();

      // Only selected nodes of type 35 are collected. The lists keep the selection's order, and
      // other node types are skipped.
      for (int session = 0; session < this.selectedNodes.size(); ++session) {
         CampaignNode info = (CampaignNode) ((FilterableTreeNode) this.selectedNodes.get(session)).getUserObject();
         if (info.getType() == (short) 35) {
            // The names list gets the ids and the ids list gets the names. The label and the audit
            // call rely on that order, so keep them together if you swap.
            this.sessionNames.add("" + info.getId());
            this.sessionIds.add(info.getName());
         }
      }

      JLabel fullLabel = new JLabel("<html><head>"
              + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n   </style>\n")
              + "</head><body>"
              + AppSettings.localization.getTerm("warning.question._Delete_confirmation", "element.the_exploratory_sessions")
              + "<br><br/>"
              + AppSettings.localization.getTerm("label._about_to_be_deleted", "element.Exploratory_sessions")
              + ":<br/>"
              + NodeInfo2.formatIdList(this.sessionNames, (short) 35)
              + "</body></html>");

      this.core = new JPanel(new BorderLayout());
      this.core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      this.core.add(fullLabel, "North");
      this.core.add(this.buttonBar.getButtonPanel(), "South");
   }

   @Override
   public void cleanup() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del expl]  ", "disposing all internal components of CPanel_DeleteExploratorySession...");
      this.buttonBar.getButtonPanel().removeAll();
   }

   @Override
   public void cancel() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del expl]  ", "cancel pressed");
      this.cleanup();
      PanelNavigator.disposeDeleteExploratorySession();
   }

   @Override
   public void submit() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del expl]  ", "submit pressed");
      // The tree is only changed, and the audit entry below only written, when the deleter
      // finds the sessions.
      if (ServiceLocator.getDeleter().deleteExploratorySessions(this.sessionNames) != -1) {
         // When the tree manager's mode 8 is enabled, a refresh is enough. Otherwise the nodes
         // are removed from the local model by hand.
         if (ServiceLocator.getTreeManager().isReadOnly((short) 8)) {
            AppSettings.contentPanel.refresh();
         } else {
            System.err.println("===> modifying the model locally to delete a node...");
            // This walks the selected nodes and skips those that are not type 35. Every type 35 node
            // must map to an entry in campaignNodeIndex, or session is null and the next lines throw.
            Iterator nodes = this.selectedNodes.iterator();

            while (nodes.hasNext()) {
               FilterableTreeNode node = (FilterableTreeNode) nodes.next();
               if (((CampaignNode) node.getUserObject()).getType() != (short) 35) {
                  continue;
               }

               FilterableTreeNode session = (FilterableTreeNode) AppSettings.campaignNodeIndex.get(((NodeInfo2) node.getUserObject()).getUniqueId());
               ServiceLocator.getTreeManager().removeNode((short) 8, session);
               // Detach from the tree only after the tree manager has dropped the node.
               session.removeFromParent();
            }

            AppSettings.contentPanel.refresh();
         }
         // Sets entry 10 of the user cache to the wildcard after any deletion.
         AppSettings.defectTreeChangedTypes.put((short) 10, "*");

      Calendar now = CCalendarUtils.getTimezonedInstance();

      ServiceLocator.getInserter().insertChangesWithInfos("35", this.sessionNames, this.sessionIds, CCalendarUtils.calendarToString(now), "" + AppSettings.currentUserId, "110");
      }

      // Always cleans up and closes, whether or not anything was deleted.
      this.cleanup();
      PanelNavigator.disposeDeleteExploratorySession();
   }

   public ControlBar getButtonBar() {
      return this.buttonBar;
   }
}
