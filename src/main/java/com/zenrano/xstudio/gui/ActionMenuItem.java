/*
 * Swing menu item that carries a page entry and its position; both the label and toString are read
 * from the entry's node, so that node must not be null.
 */
package com.zenrano.xstudio.gui;

import acme.PageEntry;

import javax.swing.JMenuItem;

public class ActionMenuItem extends JMenuItem {

    private final PageEntry action;
    private final int       index;

    public ActionMenuItem(PageEntry action, int index) {
        // The label is fixed here. toString reads the node again on every call, so it can differ
        // from the shown text if the node changes later.
        super(action.getNode().toString());
        this.action = action;
        this.index = index;
    }

    // not getAction(): that name is JMenuItem's own (returns its Swing Action)
    public PageEntry getPageEntry() {
        return action;
    }

    public int getIndex() {
        return index;
    }
    
    @Override
    public String toString() {
        return action.getNode().toString();
    }

}
