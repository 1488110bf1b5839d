/*
 * Menu item tied to one tree node; its visible label is the node path from ObjectTreeManager,
 * while toString gives only the node name.
 */
package acme;

import javax.swing.JMenuItem;

public class TreeNodeMenuItem extends JMenuItem {

    private final FilterableTreeNode node;

    public TreeNodeMenuItem(FilterableTreeNode node) {
        super(ObjectTreeManager.getNodePath(node));
        this.node = node;
    }

    public FilterableTreeNode getNode() {
        return this.node;
    }

    @Override
    public String toString() {
        return ObjectTreeManager.getNodeName(this.node);
    }
}
