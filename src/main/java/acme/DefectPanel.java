/*
 * Wraps a DefectTreeFactory that builds a tree of kind 4 over the given source node, passing node
 * types 1 and 3, and hands out its Swing panel. After the build, the tree is fully expanded only
 * when labelIndex holds fewer entries than the configured auto-expand limit. Column selection and
 * selected-only display do nothing here: the setters ignore their input and the getter returns
 * false.
 */
package acme;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

class DefectPanel implements TreeSpecHost {

    private final DefectTreeFactory treeFactory;
    final CreateTrackPanel2 owner;

    public DefectPanel(CreateTrackPanel2 owner, FilterableTreeNode source, Hashtable labelIndex, Hashtable uniqueIdIndex) {
        this.owner = owner;
        treeFactory = new DefectTreeFactory(this);
        Vector typesToBuild = new Vector();
        typesToBuild.add(Short.valueOf((short) 1));
        typesToBuild.add(Short.valueOf((short) 3));
        treeFactory.buildTree((short) 4, typesToBuild, source, labelIndex, uniqueIdIndex);
        if (labelIndex.size() < AppContext.applicationConfigBackup.getMaxNumberSelectedNodesAutoExpanded()) {
            treeFactory.expandAll();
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
    public void setSelectedColumns(Vector selectedColumns) {
    }

    @Override
    public boolean getShowingOnlySelectedNodes() {
        return false;
    }

    @Override
    public void setShowingOnlySelectedNodes(boolean showingOnlySelectedNodes) {
    }
}
