/*
 * Moves the campaigns selected in the main campaign tree into one folder chosen from a copied
 * campaign tree. The constructor records the selected campaigns' ids and names in two parallel
 * lists and lists them in the hint. submit() checks each name against the destination folder,
 * moves only the campaigns whose name is not already there, refreshes the main tree and reselects
 * the folder. Every submit made with a node selected, and every cancel, ends with cleanup() and
 * PanelNavigator.disposeMoveCampaign().
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MoveCampaignPanel
		extends ResultsTabsPanel
		implements TreeSpecHost
{
	private final ControlBar buttons;
	private final CampTreeFactory tree;
	private final CampaignNode treeNodeData = (CampaignNode)treeTableNode.getUserObject();
	/**
	 * Ids are stored as strings and share their index with campaignNames. Both lists are filled
	 * only from selected nodes of type 8, so selected folders are left out.
	 */
	private final Vector campaignIds;
	private final Vector campaignNames;

	public MoveCampaignPanel(CampaignResultsPanel eCP1) {
		super(eCP1.getTreeTableNode());
		buttons = new ControlBar(1L + 2L, this);
		// from the current selection we check the campaigns to move
		Vector selectedNodes = AppSettings.contentPanel.getCampaignTree().getTreeFactory().getSelectedNodes();
		campaignIds = new Vector();
		campaignNames = new Vector();
		for(int i=0; i<selectedNodes.size(); i++) {
			// we build a list of Ids and Names of selected campaigns
			CampaignNode node = (CampaignNode)((FilterableTreeNode)selectedNodes.get(i)).getUserObject();
			if(node.getType()==8) {
				campaignIds.add(""+node.getId());
				campaignNames.add(""+node.getName());
			}
		}

		// The hint shows the campaign ids formatted with type 8, then asks for a destination
		// folder.
		JLabel hint = new JLabel("<html><body>"
				+AppSettings.localization.getTerm("label._Move_multiple_items_into_a_single_container"
				, "element.campaigns","element.folder")+".<br><br/>"
				+AppSettings.localization.getTerm("label._about_to_be_moved", "element.Campaigns")+":<br/>"
				+ NodeInfo2.formatIdList(campaignIds, (short) 8)+"<br/><br/>"
				+AppSettings.localization.getTerm("label.Please_select_a_destination_folder")+":<br/></body></html>");
		hint.setFont(AppSettings.normalPlainFont);
		hint.setBorder(AppSettings.cellBorder);

		tree = new CampTreeFactory(this);
		tree.setSelectStateMode(true);
		Vector nodesToDisplayAtBottom = new Vector();
        nodesToDisplayAtBottom.add(Short.valueOf((short) 3));
		// The tree is built from a copied campaign model with its own index and counters, then
		// expanded to the current node.
		FilterableTreeNode rootNode = ObjectTreeManager.copyTree((short) 8, AppSettings.getCampaignTreeModel());
        Hashtable idx = new Hashtable();
        Hashtable ctrs = new Hashtable();
        ObjectTreeManager.indexTree(rootNode, idx, ctrs);
		tree.build((short) 5, nodesToDisplayAtBottom
                , rootNode, idx, ctrs);
		CopyHelper.expandNode(tree, treeTableNode);

		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		core.add(hint, BorderLayout.NORTH);
		core.add(tree.getPanel(), BorderLayout.CENTER);
		core.add(buttons.getPanel(), BorderLayout.SOUTH);
	}

	@Override
	public void cleanup() {
		CTraceUtils.trace((short) 3
			, AppSettings.traceLevel, true, "[panel mov camp]  ", "disposing all internal components of CPanel_MoveCampaign...");

		tree.getPanel().removeAll();
		buttons.getPanel().removeAll();
	}

	@Override
	public void cancel() {
		CTraceUtils.trace((short) 3
			, AppSettings.traceLevel, true, "[panel mov camp]  ", "cancel pressed");

		cleanup();

		PanelNavigator.disposeMoveCampaign();
	}

	@Override
	public void submit() {
		CTraceUtils.trace((short) 3
				, AppSettings.traceLevel, true, "[panel mov camp]  ", "submit pressed");

		Vector failedIds = new Vector();
		Vector skippedIds = new Vector();
		int moved = 0;
		String message = "";
		FilterableTreeNode node = tree.getSelectedNode();
		// With no node selected, an error is shown and the panel stays open.
		if(node!=null) {
			CampaignNode folderNode = (CampaignNode)(node).getUserObject();
			// the tree's root holds folders only (its id is the tree type): it counts as no folder
			int folderId = folderNode.getType() == 1 ? 0 : folderNode.getId();
			String folderName = folderNode.getName();
			// Choosing the root gives a folderId of 0, so a missing-selection error is shown, and
			// the panel still closes afterwards.
			if(folderId!=0) {
				// for each selected campaign, if the destination doesn't contain a campaign with the same name,
				// we move it otherwise we do nothing
				for(int i=0; i<campaignIds.size(); i++) {
					// we check if the folder contains already a campaign with the same name
					int sameCampNb = ServiceLocator.getReader().countRows(
						"table_camp", "campaign_name", (String)campaignNames.get(i),
						"folder_id", ""+folderId);
					// A campaign whose name already exists in the folder goes to failedIds and is
					// not moved. For example, moving campaigns 4 "A" and 7 "B" into folder 12,
					// which already holds a "B", moves 4 and fails 7.
					if(sameCampNb>0) {
						failedIds.add(campaignIds.get(i));
					} else {
						// we move the campaign
						int rv = ServiceLocator.getUpdater().moveCampaignToFolder((String)campaignIds.get(i), ""+folderId);
						// A negative result from the updater puts the id in skippedIds.
						if(rv<0) {
							skippedIds.add(campaignIds.get(i));
						}
					}
				}

				// refresh the display with selection back
				AppSettings.contentPanel.refreshCampaignTreeSelected();
				// The destination folder is found in the refreshed main tree by uniqueIdFor with
				// type 3, then selected.
				String sel = NodeInfo2.uniqueIdFor((short) 3, folderId);
				FilterableTreeNode selectedNode = (FilterableTreeNode)AppSettings.contentPanel.getCampaignTree().getTreeFactory().getNodeIndex().get(sel);
				AppSettings.contentPanel.getCampaignTree().getTreeFactory().selectNode(selectedNode, true);

				// All name clashes are reported in a single message with severity 2.
				if(failedIds.size()>0) {
					CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Operation_impossible")
					, AppSettings.localization.getTerm("error.content._Following_items_not_moved_name", "element.campaigns", NodeInfo2.formatIdList(failedIds, (short) 8))
					, AppSettings.localization.getTerm("error.resolution._Rename_and_move", "element.campaigns")
					, 2);
				}
				if(skippedIds.size()>0) {
					// TODO: use error message
				}
			}
			else {
				CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection")
						, AppSettings.localization.getTerm("error.content._Missing_selection", "element.folder")
						, AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.campaigns")
						, 0);
			}

			cleanup();
			PanelNavigator.disposeMoveCampaign();
		}
		else {
			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection")
					, AppSettings.localization.getTerm("error.content._Missing_selection", "element.folder")
					, AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.campaigns")
					, 0);
		}
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return tree;
	}

	@Override
	public void setSelectedColumns(Vector cols) {

	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}

	public ControlBar getButtons() {
		return buttons;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {

	}
}
