/*
 * Confirmation panel for deleting the selected asset tree nodes. The constructor collects the ids
 * and names of the selected nodes of type 37 and shows them in an HTML warning above a button bar
 * built with this panel as its target. Submit asks the deleter service to remove those ids; on
 * success it updates the tree, either by a full reload or by removing each node locally, marks the
 * test and campaign trees as changed, and records an audit entry. Cancel and submit both end by
 * clearing the buttons and disposing the panel through PanelNavigator.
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

public class DeleteAssetPanel extends ResultsTabsPanel {

   private final ControlBar buttonBar;

   private final AssetElement nodeData;
   /**
    * Ids are stored as strings built with "" + id; this list goes both to the deleter and to the
    * audit insert.
    */
   private final Vector ids;   // ids of the selected assets
   /**
    * Parallel to ids: entry i is the name of the asset whose id is entry i, since both are added
    * together.
    */
   private final Vector labels;   // names of the selected assets
   /**
    * Selection taken from the tree factory at construction; submit walks this list again instead
    * of re-reading the selection.
    */
   private final Vector selectedNodes;

   /**
    * Creates the confirmation panel for deleting the selected assets.
    *
    * @param parent
    */
   public DeleteAssetPanel(ObjectDetailsPanel parent) {
      super(parent.getTreeTableNode());

      this.nodeData = (AssetElement) treeTableNode.getUserObject();
      this.buttonBar = new ControlBar(1L + 2L, this);
      this.selectedNodes = AppSettings.contentPanel.getTreePanel().getTreeFactory().getSelectedNodes();
      this.ids = new Vector();
      this.labels = new Vector();
      AssetElement selectedAssetElement;
      for (int i = 0; i < selectedNodes.size(); i++) {
         selectedAssetElement = (AssetElement) ((FilterableTreeNode) selectedNodes.get(i)).getUserObject();
         // Only type 37 nodes become ids and labels, and submit removes only those nodes locally.
         if (selectedAssetElement.getType() == 37) {
            ids.add("" + selectedAssetElement.getId());
            labels.add(selectedAssetElement.getName());
         }
      }

      // Warning text: a localized confirmation question, a blank line, a localized heading, then
      // the ids formatted by NodeInfo2.formatIdList for type 37.
      String warning = (new StringBuffer())
            .append(AppSettings.localization.getTerm(
                  "warning.question._Delete_confirmation",
                  "element.the_assets"))
            .append("<br><br/>")
            .append(AppSettings.localization.getTerm(
                  "label._about_to_be_deleted",
                  "element.Assets"))
            .append(":<br/>")
            .append(NodeInfo2.formatIdList(ids, (short) 37))
            .toString();
      // JLabel renders the HTML; the CSS with its 13pt base font is passed through
      // CStyleUtils.scaleCss with the UI scale and configured font size before it is embedded in
      // the head.
      JLabel message = new JLabel("<html><head>" + CStyleUtils.scaleCss(
            AppSettings.scaleX, AppSettings.applicationConfigBackup.fontSize,
            "   <style TYPE=\"text/css\">\n      BODY {font-size:13pt; font-family: Helvetica, Arial, sans-serif;}\n   </style>\n") + "</head><body>" + warning + "</body></html>");

      core = new JPanel(new BorderLayout());
      core.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
      core.add(message, BorderLayout.NORTH);
      core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
   }


   @Override
   public void cleanup() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del ass ]  ", "disposing all internal components of CPanel_DeleteAsset...");
      // Called by both cancel and submit before the panel is disposed.
      buttonBar.getButtonPanel().removeAll();
   }

   @Override
   public void cancel() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del ass ]  ", "cancel pressed");
      cleanup();
      PanelNavigator.disposeDeleteAsset();
   }

   @Override
   public void submit() {
      CTraceUtils.trace((short) 3, AppSettings.traceLevel, true, "[panel del ass ]  ", "submit pressed");
      // -1 marks a failed delete; then the tree and caches are left as they are, and no audit
      // event is logged.
      if (ServiceLocator.getDeleter().deleteAssets(ids) != -1) {
         // Either the whole tree is reloaded, or each deleted node is looked up in assetNodeIndex by key
         // and removed from the model.
         if (ServiceLocator.getTreeManager().isReadOnly((short) 12))
            AppSettings.contentPanel.refresh();
         else {
            System.err.println("===> modifying the model locally to delete a node...");
            FilterableTreeNode aSelectedNode, anObjectNode;
            // Walks the selection again and skips nodes that are not type 37, so only nodes whose
            // ids were sent to the deleter are removed.
            for (Iterator iterator = selectedNodes.iterator(); iterator.hasNext(); ) {
               aSelectedNode = (FilterableTreeNode) iterator.next();
               if (((AssetElement) aSelectedNode.getUserObject()).getType() != 37)
                  continue;
               // The node removed is the one found in assetNodeIndex by the selected node's unique
               // id, not the selected node itself, so the index must hold an entry for each such
               // id.
               anObjectNode = (FilterableTreeNode) AppSettings.assetNodeIndex.get(((NodeInfo2) aSelectedNode.getUserObject()).getUniqueId());
               // Removed from the tree manager's type 12 model first, then detached from its
               // parent in the Swing tree.
               ServiceLocator.getTreeManager().removeNode((short) 12, anObjectNode);
               anObjectNode.removeFromParent();
            }
            AppSettings.contentPanel.refresh();
         }
         // Runs after either refresh path, flagging type 6 of the test tree and type 9 of the
         // campaign tree with "*".
         AppContext.testTreeChangedTypes.put((short) 6, "*");
         AppContext.campaignTreeChangedTypes.put((short) 9, "*");

      Calendar now = CCalendarUtils.getTimezonedInstance();
      // Audit entry for all requested ids and names, stamped with the current time and user id,
      // with the fixed codes "37" and "110".
      ServiceLocator.getInserter().insertChangesWithInfos("37", ids, labels, CCalendarUtils.calendarToString(now), "" + AppSettings.currentUserId, "110");
      }
      // Reached whether or not the delete succeeded, so the panel is closed in both cases.
      cleanup();
      PanelNavigator.disposeDeleteAsset();
   }

   public ControlBar getButtonBar() {
      return buttonBar;
   }
}
