/*
 * Wraps a user tree built from the given root, index and counters, and on creation chooses and
 * expands the current user's node. getPanel() hands the tree's panel to the owner; the other host
 * methods return fixed values or do nothing.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class SchedulePanel
	implements TreeSpecHost
{
	private final UserTreeFact tree;
	final CreateSchedulePanel owner;

	public SchedulePanel(CreateSchedulePanel parent
			, FilterableTreeNode root
			, Hashtable idx
			, Hashtable ctrs) {
		owner = parent;

		tree = new UserTreeFact(this);
        Vector nodesToDisplayAtBottom = new Vector();
        nodesToDisplayAtBottom.add(Short.valueOf((short) 12));
		// Nodes of type 12 are shown at the bottom of the tree.
		tree.build((short) 6, nodesToDisplayAtBottom, root, idx, ctrs);

		// The current user's node is preselected.
		String currentUserNodeKey = AppSettings.getCurrentUserNodeKey();
		// If the current user's key is not in the tree, chosenNode is null; the resulting
		// exception is caught and only traced.
		FilterableTreeNode chosenNode = tree.findNodeByKey(currentUserNodeKey);
		try {
			((NodeInfo2)chosenNode.getUserObject()).setChoiceState(true);
			tree.setChosenNode(chosenNode);
			tree.expandToNode(chosenNode);
		} catch(Exception ee) {
			CTraceUtils.trace((short) 2
				, AppSettings.traceLevel, true, "[panel crt sch ]  ", "object not visible with current access rights");
		}
	}

	public JPanel getPanel() {
		return tree.getPanel();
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

	@Override
	public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {

	}
}
