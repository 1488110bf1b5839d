/*
 * Tells the given table model that all its data changed whenever a tree node is expanded or
 * collapsed, so the table redraws the rows that appear or vanish.
 */
package acme;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

class TreeExpansionRefresher implements TreeExpansionListener {
    final TreeTableModel2 model;

    TreeExpansionRefresher(TreeTableModel2 model) {
        this.model = model;
    }
    
    @Override
    public void treeExpanded(TreeExpansionEvent ev) {
        model.fireTableDataChanged();
    }
    
    @Override
    public void treeCollapsed(TreeExpansionEvent ev) {
        model.fireTableDataChanged();
    }    
}
