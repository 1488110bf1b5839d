/*
 * Builds a tree from a root node and id lookup tables and shows it inside a bordered panel. It
 * exposes that tree to callers through the TreeSpecHost interface.
 */
package acme;

import com.zenrano.xcommon.utils.CTraceUtils;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

public class TreeViewPanel extends BasePanel implements TreeSpecHost {
    private ControlBar treeModel;
    protected TreeFactoryImpl2 tree;
    
    public TreeViewPanel(ResultsTabsPanel parent,final String label, final FilterableTreeNode root, final Hashtable nodeid2Object, final Hashtable statisticsNodeId2Object, final HashMap requirementNodeId2Object){
        super(parent);
        CTraceUtils.trace((short)4, AppSettings.traceLevel, true, "[disp spec test]  ", "disp panel list constructed");
        tree = new TreeFactoryImpl2(this);
		// Select-state mode is switched on before the tree is built.
		tree.setSelectStateMode(true);
		tree.buildTree((short)17, (short)-1, (short)-1, root, nodeid2Object, statisticsNodeId2Object);
		tree.setRequirementsOnNodes(requirementNodeId2Object);
		// Expansion depends on the number of entries in nodeid2Object. With a configured limit of
		// 500, a map of 120 entries is expanded fully, while 500 or more stay collapsed.
		if (nodeid2Object.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
			tree.expandAll();
		}
		// panel is the inherited field shown by the parent; the tree's own panel fills its centre.
		panel = new JPanel(new BorderLayout());
		panel.setBorder(AppContext.cellBorder);
		panel.add(tree.getPanel(), "Center");
	}
    
    @Override
    public boolean getShowingOnlySelectedNodes() {
        return false;
    }
    
    @Override
    public ObjectTreeManager getTreeFactory() {
        return this.tree;
    }
    
    @Override
    public void setSelectedColumns(final Vector selectionChild) {
    }
    
    public ControlBar getTreeModel() {
        return this.treeModel;
    }
    
    /**
     * Only traces the requested mode; getShowingOnlySelectedNodes still returns false.
     */
    @Override
    public void setShowingOnlySelectedNodes(final boolean mode) {
		CTraceUtils.trace((short)3, AppSettings.traceLevel, true, "[disp spec test]  ", "setting showing only selected nodes to " + mode + "...");
    }
}
