/*
 * Shows a copy of the test tree so the user can pick a destination folder for the test held by the
 * superclass node, then copies the test there. The constructor preselects the test's current
 * parent and expands the tree down to it. submit() checks the selection, calls
 * CopyHelper.copyTest, reselects the new test and marks other trees as changed. Both submit() and
 * cancel() end with cleanup() and PanelNavigator.disposeCopyTest().
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.awt.BorderLayout;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class CopyTestPanel2
		extends ResultsTabsPanel
		implements TreeSpecHost
{
	private final ControlBar buttons;
	private final TreeFactoryImpl2 tree;
	/**
	 * Field initializers run after the superclass constructor, so treeTableNode is already set
	 * from the node passed to super.
	 */
	private final NodeInfo2 treeNodeData = (NodeInfo2)treeTableNode.getUserObject();

	public CopyTestPanel2(TestDetailsPanel eNP1) {
		super(eNP1.getTreeTableNode());
		buttons = new ControlBar(1L + 2L, this);

		tree = new TreeFactoryImpl2(this);
		tree.setSelectStateMode(true);
		Vector nodesToDisplayAtBottom = new Vector();
		nodesToDisplayAtBottom.add(Short.valueOf((short) 3));

		// The tree is built from a copied model with its own index and counters, separate from the
		// main test tree.
		FilterableTreeNode rootNode = ObjectTreeManager.copyTree((short) 7, AppSettings.getTestTreeModel());
		Hashtable idx = new Hashtable();
		Hashtable ctrs = new Hashtable();
		ObjectTreeManager.indexTree(rootNode, idx, ctrs);

		tree.buildTree((short) 6, (short) -1, (short) -1
				, nodesToDisplayAtBottom, rootNode, idx, ctrs);

		// The test's parent folder is looked up by its unique id. If it is not found, chosenNode
		// is null and the cast throws; the catch only logs a trace.
		String newTreeStoreKey = ((NodeInfo2)((FilterableTreeNode)treeTableNode.getParent()).getUserObject()).getUniqueId();
		FilterableTreeNode chosenNode = tree.findNodeByKey(newTreeStoreKey);
		try {
			((TestNode) chosenNode.getUserObject()).setChoiceState(true);
			tree.setChosenNode(chosenNode);
			tree.expandToNode(chosenNode);
		} catch(Exception ee) {
			CTraceUtils.trace((short) 2
				, AppSettings.traceLevel, true, "[panel cpy test]  ", "object not visible with current access rights");
		}

		core = new JPanel(new BorderLayout());
		core.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		core.add(tree.getPanel(), BorderLayout.CENTER);
		core.add(buttons.getPanel(), BorderLayout.SOUTH);
	}

	@Override
	public void cleanup() {
		CTraceUtils.trace((short) 3
			, AppSettings.traceLevel, true, "[panel cpy test]  ", "disposing all internal components of CPanel_CopyTest...");

		tree.getPanel().removeAll();
		buttons.getPanel().removeAll();
	}

	@Override
	public void cancel() {
		CTraceUtils.trace((short) 3
			, AppSettings.traceLevel, true, "[panel cpy test]  ", "cancel pressed");

		cleanup();

		PanelNavigator.disposeCopyTest();
	}

	@Override
	public void submit() {
		CTraceUtils.trace((short) 3
				, AppSettings.traceLevel, true, "[panel cpy test]  ", "submit pressed");

		FilterableTreeNode selectedNode = tree.getSelectedNode();
		// With no selection an error is shown and the panel stays open.
		if (selectedNode==null) {
			CUtils.showErrorMessage(core, AppSettings.localization.getTerm("error.title.Missing_selection")
					, AppSettings.localization.getTerm("error.content._Missing_selection", "element.folder")
					, AppSettings.localization.getTerm("error.resolution._Select_item", "element.a_folder", "element.tests")
					, 0);

			return;
		}

		NodeInfo2 folderNode = (NodeInfo2)selectedNode.getUserObject();
		// the tree's root and its categories hold folders only: they count as no folder
		int folderId = (folderNode.getType() == 1 || folderNode.getType() == 2) ? 0 : folderNode.getId();

		// Choosing the root or a category closes the panel without copying; only a trace records
		// it.
		if (folderId==0) {
			CTraceUtils.trace((short) 1
					, AppSettings.traceLevel, true, "[panel cpy test]  ", "chosen node is not a valid target");

			cleanup();
			PanelNavigator.disposeCopyTest();
			return;
		}

		// copy the test into the chosen folder
		DatabaseSetup.setStudioVisibleWithCursor(true, core);
		int copiedId = CopyHelper.copyTest(this, treeTableNode, folderNode, true, true);
		DatabaseSetup.setStudioVisibleWithCursor(false, core);

		if (copiedId>0) {
			// refresh and select the new test
			AppSettings.contentPanel.refreshTestTreeSelected();
			String hashCode = NodeInfo2.uniqueIdFor((short) 6, copiedId);
			FilterableTreeNode filterTarget = (FilterableTreeNode) AppSettings.getTestNodeIndex().get(hashCode);
			if (filterTarget!=null) {
				ThreadSafeTreeUtils.selectTreeNode(AppSettings.contentPanel.getTestTree().getTreeFactory()
						, hashCode, false);
			}

			// After a copy, other trees are flagged with "*" for the listed types; the requirement
			// types are flagged only when specification in lifecycle is disabled.
			if (!AppContext.applicationConfigBackup.isSpecificationInLifecycleEnabled()) {
				AppSettings.requirementTreeChangedTypes.put((short) 1, "*");
				AppSettings.requirementTreeChangedTypes.put((short) 3, "*");
				AppSettings.requirementTreeChangedTypes.put((short) 4, "*");
			}
			AppSettings.specificationTreeChangedTypes.put((short) 5, "*");
			AppSettings.campaignTreeChangedTypes.put((short) 8, "*");
			AppSettings.defectTreeChangedTypes.put((short) 10, "*");
			AppSettings.assetTreeChangedTypes.put((short) 38, "*");
		}

		// close
		cleanup();
		PanelNavigator.disposeCopyTest();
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
