/*
 * Builds a confirmation panel for deleting the campaign sessions selected in the campaign tree,
 * and carries out or cancels the deletion. The constructor collects the ids and names of the
 * selected session nodes and shows them in an HTML label, with the button panel below it. On
 * submit, a delete result other than -1 updates the tree, marks other views for reload, reselects
 * the parent campaign and logs the change. Both cancel and submit end by running cleanup and
 * disposing of the panel through PanelNavigator.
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

public class DeleteCampaignSessionPanel extends ResultsTabsPanel {

   private final ControlBar buttonBar;
   private final CampaignNode nodeData;
   private final Vector sessionIds;
   private final Vector sessionNames;
   private final Vector selectedNodes;
   private final String campaignId;

   public DeleteCampaignSessionPanel(SessionResultsPanel campaign) {
      super(campaign.getTreeTableNode());
      // Kept so submit can reselect the parent campaign; submit parses it with Integer.parseInt,
      // so it must be a decimal number.
      this.campaignId = campaign.getParentId();
      this.nodeData = (CampaignNode)this.treeTableNode.getUserObject();
      this.buttonBar = new ControlBar(0L | 1L | 2L, this);
      // The selection is read once, here; submit later walks this same vector when it edits the
      // model locally.
      this.selectedNodes = AppContext.contentPanel.getCampaignTree().getTreeFactory().getSelectedNodes();
      this.sessionIds = new Vector();
      this.sessionNames = new Vector();

      // only campaign session nodes (type 9) are collected for deletion
      for(int i = 0; i < this.selectedNodes.size(); i++) {
         CampaignNode node = (CampaignNode)((FilterableTreeNode)this.selectedNodes.get(i)).getUserObject();
         if(node.getType() == 9) {
            // Ids are stored as strings because the same vector is passed to formatIdList, the
            // deleter and the change log.
            this.sessionIds.add("" + node.getId());
            this.sessionNames.add(node.getName());
         }
      }

      // The CSS is scaled by the application scale and font size before it is embedded. The listed
      // ids are the same ones that submit will delete.
      JLabel label = new JLabel("<html><head>" + CStyleUtils.scaleCss(AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize, "   <style TYPE=\"text/css\">\n      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n   </style>\n") + "</head><body>" + AppSettings.localization.getTerm("warning.question._Delete_confirmation", "element.the_campaign_sessions") + "<br><br/>" + AppSettings.localization.getTerm("label._about_to_be_deleted", "element.Campaign_sessions") + ":<br/>" + NodeInfo2.formatIdList(this.sessionIds, (short)9) + "</body></html>");
      this.core = new JPanel(new BorderLayout());
      this.core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      this.core.add(label, "North");
      this.core.add(this.buttonBar.getButtonPanel(), "South");
   }

   @Override
   public void cleanup() {
      CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel del sess]  ", "disposing all internal components of CPanel_DeleteCampaignSession...");
      // Only the button panel is emptied; the label and the core panel stay as they are.
      this.buttonBar.getButtonPanel().removeAll();
   }

   @Override
   public void cancel() {
      CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel del sess]  ", "cancel pressed");
      this.cleanup();
      PanelNavigator.disposeDeleteCampaignSession();
   }

   @Override
   public void submit() {
      CTraceUtils.trace((short)3, AppContext.traceLevel, true, "[panel del sess]  ", "submit pressed");
      // A return of -1 skips every model, view and log update, but the panel is still closed
      // below.
      if(ServiceLocator.getDeleter().deleteCampaignSessions(this.sessionIds) != -1) {
         // When the tree manager reports type 8 as read-only, the view is refreshed instead of
         // editing the model in place.
         if(ServiceLocator.getTreeManager().isReadOnly((short)8)) {
            AppSettings.contentPanel.refresh();
         } else {
            System.err.println("===> modifying the model locally to delete a node...");

            for(FilterableTreeNode selected : (Vector<FilterableTreeNode>)this.selectedNodes) {
               // Each selected node is looked up by unique id in campaignNodeIndex. The indexed
               // instance is then removed from the tree manager and detached from its parent.
               FilterableTreeNode indexed = (FilterableTreeNode)AppSettings.campaignNodeIndex.get(((NodeInfo2)selected.getUserObject()).getUniqueId());
               ServiceLocator.getTreeManager().removeNode((short)8, indexed);
               indexed.removeFromParent();
            }

            AppSettings.contentPanel.refresh();
         }

         // These flags and the "*" entries mark the related trees and views as changed, so they
         // reload.
         AppSettings.loadStateEW = 1;
         AppSettings.loadStateFC = 1;
         AppSettings.testTreeChangedTypes.put((short)1, "*");
         AppSettings.testTreeChangedTypes.put((short)2, "*");
         AppSettings.testTreeChangedTypes.put((short)3, "*");
         AppSettings.testTreeChangedTypes.put((short)6, "*");
         Vector dirtyTypes = new Vector();
         dirtyTypes.add(Short.valueOf((short)7));
         dirtyTypes.add(Short.valueOf((short)2));
         AppContext.viewSettings.addThreads(dirtyTypes);
         // Reselecting the campaign by the unique id built from type 8 and campaignId moves the
         // selection off the deleted sessions.
         ThreadSafeTreeUtils.selectTreeNode((CampTreeFactory)AppSettings.contentPanel.getCampaignTree().getTreeFactory(), NodeInfo2.uniqueIdFor((short)8, Integer.parseInt(this.campaignId)), false);

      // The deletion is logged only when deleteSessions did not return -1, and the panel closes
      // in both cases.
      Calendar now = CCalendarUtils.getTimezonedInstance();
      // The entry records the deleted ids and names, a timezoned timestamp and the current user
      // id.
      ServiceLocator.getInserter().insertChangesWithInfos("9", this.sessionIds, this.sessionNames, CCalendarUtils.calendarToString(now), "" + AppSettings.currentUserId, "110");
      }
      // This runs whatever the delete result was, so the panel always closes after submit.
      this.cleanup();
      PanelNavigator.disposeDeleteCampaignSession();
   }

   public ControlBar getButtonBar() {
      return this.buttonBar;
   }
}
