/*
 * Hosts a read-only requirement tree for a results panel and exposes its Swing panel and tree
 * manager. The tree is built from the given root, folders and initial selection with node types 1,
 * 3 and 4. Column choices are ignored, and the view never shows only selected nodes.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class TreeFactoryPanel implements TreeSpecHost {

    private final RequirementTreeFactory treePanel;

    final ResultsTabsPanel owner;

    public TreeFactoryPanel(ResultsTabsPanel ctp, FilterableTreeNode root, Hashtable folders, Hashtable initialSelection) {
        this.owner = ctp;
        // Build a tree of requirement nodes:
        // ==================================
        treePanel = new RequirementTreeFactory(this);
        treePanel.setReadOnly(true);
        // nodes types to be added to this tree
        Vector nodesTypes = new Vector();
        nodesTypes.add(Short.valueOf((short) 1));
        nodesTypes.add(Short.valueOf((short) 3));
        nodesTypes.add(Short.valueOf((short) 4));
        treePanel.build((short) 2,
            nodesTypes,
            root,
            folders,
            initialSelection);

        // expand the tree if only a few nodes are selected
        if (folders.size() < AppSettings.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            // The tree expands only when folders has strictly fewer entries than the configured
            // limit. For example, a limit of 10 expands 9 folders but not 10.
            this.treePanel.expandAll();
        }
    }

    public JPanel getPanel() {
        return treePanel.getPanel();
    }

    @Override
    public ObjectTreeManager getTreeFactory() {
        return treePanel;
    }

    @Override
    public void setSelectedColumns(Vector visibleColumns) {}

    @Override
    public boolean getShowingOnlySelectedNodes() {
        return false;
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
    }
}
