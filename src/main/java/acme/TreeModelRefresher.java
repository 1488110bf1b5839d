package acme;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Keeps the rows of a TreeTableModel2 in step with its tree model: every change of the tree model
 * schedules a refresh of the table data on the Swing event thread.
 */
class TreeModelRefresher implements TreeModelListener {
    final TreeTableModel2 model;

    TreeModelRefresher(TreeTableModel2 model) {
        this.model = model;
    }

    @Override
    public void treeNodesChanged(TreeModelEvent ev) {
        model.scheduleRefresh();
    }

    @Override
    public void treeNodesInserted(TreeModelEvent ev) {
        model.scheduleRefresh();
    }

    @Override
    public void treeNodesRemoved(TreeModelEvent ev) {
        model.scheduleRefresh();
    }

    @Override
    public void treeStructureChanged(TreeModelEvent ev) {
        model.scheduleRefresh();
    }
}
