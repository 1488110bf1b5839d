/*
 * Puts the owner's discussion panel into its tab pane at an index that depends on permissions,
 * then revalidates the tab pane.
 */
package acme;

class ComponentTabsUpdater
        implements Runnable {

    final ItemDetailPanel owner;

    ComponentTabsUpdater(
            ItemDetailPanel owner
    ) {

        this.owner = owner;
    }

    @Override
    public void run() {

        // The index starts at 7 and drops by one for each of the three permissions not held;
        // lacking two of them gives 5.
        int tabIdex = 7;
        if (!AppContext.hasPermission(103)) tabIdex--;
        if (!AppContext.hasPermission(511)) tabIdex--;
        if (!AppContext.hasPermission(512)) tabIdex--;

        owner.tabs.setComponentAt(tabIdex, owner.discussionPanel.getPanel());
        owner.tabs.revalidate();
    }
}
