/*
 * Dialog panel that moves the agents selected in the main tree into one folder the user picks. The
 * constructor keeps the agent entries of the current selection, shows them in a prompt and builds
 * a folder picker from a copy of the shared agent tree. submit checks each agent against the
 * chosen folder, moves only those whose name is not already there, refreshes the main view,
 * expands the target and reports the blocked ones. Both submit and cancel run cleanup and then
 * close the panel through PanelNavigator, so no path leaves it open.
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

public class MoveAgentPanel extends ResultsTabsPanel implements TreeSpecHost {
	
	private final ControlBar buttonBar;

	private final AgentTreeFactory memberTree;

	private final AgentNodeData agentData;

	/**
	 * Filled together with itemValues, so index i in both lists refers to the same agent: its id
	 * here and its name there; submit depends on this pairing.
	 */
	private final Vector itemNames;
	
	private final Vector itemValues;
	
	/**
	 * @param parent
	 */
	public MoveAgentPanel(
			ItemDetailPanel3 parent
	) {
		super(parent.getTreeTableNode());
		
		this.agentData = (AgentNodeData) treeTableNode.getUserObject();
		
		this.buttonBar = new ControlBar(0L + 1L + 2L, this);

		// The selection is read once, when the panel is built, so later changes in the main tree
		// do not change which agents are moved.
		final Vector elements = AppContext.contentPanel.getCurrentPanel()
				.getTreeFactory().getSelectedNodes();

		itemNames = new Vector();
		itemValues = new Vector();

		for (int i = 0; i < elements.size(); i++) {
			final FilterableTreeNode dmTreeNode = 
				(FilterableTreeNode) elements.get(i);
			
			// Each selected node's user object is cast to AgentNodeData, so a selected node
			// carrying another kind of user object makes the constructor throw.
			final AgentNodeData data = (AgentNodeData) dmTreeNode.getUserObject();

			// agents only
			if (data.getType() == 24) {
				
				itemNames.add("" + data.getId());
				itemValues.add("" + data.getName());
			}
		}

		// formulate a prompt
		final JLabel label = new JLabel(
				"<html><body>" + 
				AppSettings.localization.getTerm(
						"label._Move_multiple_items_into_a_single_container",
						"element.agents", "element.folder")
						+ ".<br><br/>" +
				AppSettings.localization.getTerm(
				"label._about_to_be_moved", "element.Agents") 
				+ ":<br/>"
				+ NodeInfo2.formatIdList(itemNames,
						(short) 24)
				+ "<br/><br/>" +
				AppSettings.localization.getTerm(
						"label.Please_select_a_destination_folder")
				+ ":<br/></body></html>");

		label.setFont(AppSettings.normalPlainFont);
		label.setBorder(AppSettings.cellBorder);

		// now construct the sub-panel
		memberTree = new AgentTreeFactory(this);

		final Vector filter = new Vector();
		filter.add(Short.valueOf((short) 3));
		// The picker works on a copy of the agent tree model, so building and selecting in it
		// leaves the shared tree untouched; indexTree fills both hashtables, which buildTree then
		// receives.
		final FilterableTreeNode rootNode =
		ObjectTreeManager.copyTree((short) 3,
				AppContext.getAgentTreeModel());
		
		final Hashtable selectedNodeIndex = new Hashtable();

		final Hashtable potentialNodeIndex = new Hashtable();
		
		ObjectTreeManager.indexTree(rootNode, selectedNodeIndex, potentialNodeIndex);

		memberTree.buildTree((short) 7, filter,
				rootNode, selectedNodeIndex, potentialNodeIndex);

		// expand tree control
		CopyHelper.expandNode(memberTree, this.treeTableNode);

		// assign to core
		this.core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		this.core.add(label, BorderLayout.NORTH);
		this.core.add(memberTree.getPanel(), BorderLayout.CENTER);
		this.core.add(buttonBar.getButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 * Empties the picker and button panels, and runs in both cancel and submit before the panel is
	 * disposed.
	 */
	@Override
	public void cleanup() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
				"[panel mov agnt]  ", 
				"disposing all internal components of CPanel_MoveAgent...");

		// remove all items
		this.memberTree.getPanel().removeAll();

		this.buttonBar.getButtonPanel().removeAll();
	}

	@Override
	public void cancel() {
		CTraceUtils.trace((short) 3, AppSettings.traceLevel, true,
				"[panel mov agnt]  ", "cancel pressed");

		// clean rest
		cleanup();

		PanelNavigator.disposeMoveAgent();
	}

	@Override
	public void submit() {
		CTraceUtils.trace((short) 3, 
				AppContext.traceLevel, true,
				"[panel mov agnt]  ", "submit pressed");

		// 0 stands for no selection: it stays 0 when no node is chosen, and a chosen folder whose
		// id is 0 is treated the same way.
		int targetFolderId = 0;

		String targetFolderName = "";

		final FilterableTreeNode targetNode = memberTree.getChosenNode();

		if (targetNode != null) {
			final AgentNodeData folderData = (AgentNodeData) targetNode.getUserObject();

			targetFolderId = folderData.getId();
			targetFolderName = folderData.getName();

		}

		final Vector nonMovables = new Vector();

		final Vector movables = new Vector();

		// only if a target was selected
		if (targetFolderId != 0) {
			
			// Each agent is checked and moved on its own, so one run can move some agents and skip
			// others.
			for (int i = 0; i < itemNames.size(); i++) {
				
				// an agent of that name already in the target folder blocks the move
				final int recordCount = 
					
					ServiceLocator.getReader().countRecords(
							
							"table_agent", 
							"agent_name",
							(String) itemValues.get(i), 
							"folder_id",
							"" + targetFolderId);

				// Any existing record with the same agent name in the target folder puts the
				// agent's id on the blocked list, and no move is attempted for it.
				if (recordCount > 0) {
					
					nonMovables.add(itemNames.get(i));
				
				} else {

					/*
					 * move one by one
					 */
					final int setCount =
					
						ServiceLocator.getUpdater().moveAgentToFolder(
								(String) itemNames.get(i), 
								"" + targetFolderId);
					
					if (setCount < 0) {
						
						movables.add(itemNames.get(i));
					}
				}
			}

			// The refresh runs once, after every move has been attempted, and before the target
			// folder is looked up and expanded.
			AppSettings.contentPanel.refresh();
			
			// expand the destination folder
			final String targetKey = NodeInfo2.uniqueIdFor(
					
					(short) 3, 
					targetFolderId);

			// The destination node is found in the shared agent node index by the key built from
			// type 3 and the folder id.
			final FilterableTreeNode targetFolderNode = (FilterableTreeNode) AppContext
					.getAgentNodeIndex().get(targetKey);

			AppContext.contentPanel.getCurrentPanel()
					.getTreeFactory().expandNode(targetFolderNode);

			// Only ids that were blocked by a name clash are listed; agents that were moved are
			// not reported.
			if (nonMovables.size() > 0) {
				CUtils.showErrorMessage(
						this.core, 
						AppSettings.localization.getTerm(
								"error.title.Operation_impossible"),
						AppSettings.localization.getTerm(
								"error.content._Following_items_not_moved_name",
								"element.agents", 
								NodeInfo2.formatIdList(nonMovables, 
										(short) 24)), 
						AppSettings.localization.getTerm(
								"error.resolution._Rename_and_move",
								"element.agents"),
						2);
			}

			if (movables.size() > 0) {
				
			}
			
		} else {

			CUtils.showErrorMessage(
					this.core, 
					AppSettings.localization.getTerm(
							"error.title.Missing_selection"),
					AppSettings.localization.getTerm(
							"error.content._Missing_selection", "element.folder"),
					AppSettings.localization.getTerm(
							"error.resolution._Select_item",
							"element.a_folder", "element.agents"),
					0);
		}

		// clean rest
		cleanup();

		// Every outcome ends here, including a missing selection, so the user cannot retry in the
		// same panel after the error shows.
		PanelNavigator.disposeMoveAgent();
	}

	/**
	 * Hands out the folder picker tree; the column and showing-only-selected hooks below have no
	 * effect for this panel.
	 */
	@Override
	public ObjectTreeManager getTreeFactory() {
		return memberTree;
	}

	@Override
	public void setSelectedColumns(Vector columnNames) {
		
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}
	
	public ControlBar getButtonBar() {
		return buttonBar;
	}
	
	@Override
	public void setShowingOnlySelectedNodes(boolean showing) {
		
	}
}
