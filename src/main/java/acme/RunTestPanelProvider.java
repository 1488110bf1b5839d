package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class RunTestPanelProvider implements TreeSpecHost {

	// the context for the tree manager object
	final ParentPanel2 parentPanel;

	// the treefactory object containing the tree data and display
	private final UserTreeFact treeFactory;

	public RunTestPanelProvider(ParentPanel2 p_parent, FilterableTreeNode p_userNode, Hashtable p_nodeIndex, Hashtable p_searchIndex) {

		// set internal data
		parentPanel = p_parent;

		// create the tree factory used for this run test object
		treeFactory = new UserTreeFact(this);

		// get tree data
		Vector typeList = new Vector<Short>();
		typeList.add(Short.valueOf((short) 12));
		// Builds a type-7 tree limited to type 12 children.
		treeFactory.build((short) 7, typeList, p_userNode, p_nodeIndex, p_searchIndex);

		// open to the current user's node
		String currentUserNodeKey = AppContext.getCurrentUserNodeKey();
		FilterableTreeNode currentUserNode = treeFactory.findNodeByKey(currentUserNodeKey);

		// the node is missing if the user has no access to it
		try {
			((NodeInfo2) currentUserNode.getUserObject()).setChoiceState(true);
			treeFactory.expandToNode(currentUserNode);
			treeFactory.setChosenNode(currentUserNode);
		} catch (Exception e) {
			CTraceUtils.trace((short) 2, AppSettings.traceLevel, true, "[panel run test]  ", "object not visible with current access rights");
		}
	}

	public JPanel getPanel() {
		return treeFactory.getPanel();
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		return treeFactory;
	}

	@Override
	public void setSelectedColumns(Vector p_activeTypes) {
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean p_isShowingOnlySelected) {
	}
}
