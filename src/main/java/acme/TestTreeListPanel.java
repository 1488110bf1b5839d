/*
 * Shows a selectable test tree built by TreeFactoryImpl2 from the given root, restoring expanded
 * and selected nodes and attaching the given specifications to nodes. It also serves as the tree's
 * host, always reporting that it does not show only selected nodes.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

public class TestTreeListPanel extends BasePanel implements TreeSpecHost {

	private ControlBar button;
	protected TreeFactoryImpl2 treeView;

	public TestTreeListPanel(ResultsTabsPanel host, String title,
			FilterableTreeNode rootNode, Hashtable expandedNodes,
			Hashtable selectedNodes, HashMap specifications) {
		super(host);

		CTraceUtils.trace((short) 4, AppContext.traceLevel, true,
		        "[disp spec test]  ", "disp panel list constructed");

		treeView = new TreeFactoryImpl2(this);
    	// Select-state mode is switched on before buildTree runs.
    	treeView.setSelectStateMode(true);
		treeView.buildTree((short) 18,
		        (short) -1, (short) -1,
		        rootNode, expandedNodes, selectedNodes);
		treeView.setSpecificationsOnNodes(specifications);

		// Expands everything only when fewer nodes are selected than the configured limit. With a
		// limit of 50, 49 selected nodes expand the tree and 50 do not.
		if (selectedNodes.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded())
			treeView.expandAll();

		panel = new JPanel(new BorderLayout());
		panel.setBorder(AppSettings.cellBorder);
		panel.add(treeView.getPanel(), BorderLayout.CENTER);
	}

	@Override
	public boolean getShowingOnlySelectedNodes() {
		return false;
	}

	@Override
	public ObjectTreeManager getTreeFactory() {
		// The same tree instance built in the constructor.
		return treeView;
	}

	@Override
	public void setSelectedColumns(Vector columns) {
	}

	@Override
	public ControlBar getButton() {
		return button;
	}

	@Override
	public void setShowingOnlySelectedNodes(boolean selectedNodes) {
		// Only writes a trace, so getShowingOnlySelectedNodes keeps returning false.
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true,
		        "[disp spec test]  ", "setting showing only selected nodes to "+
		        selectedNodes+"...");
	}
}
