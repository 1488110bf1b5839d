/*
 * Puts the details panel's main panel back into tab 0 of the owner's main tab pane and revalidates
 * the tab pane.
 */
package acme;

class FirstTabRefresher
        implements Runnable {

    final RequirementTabsPanel owner;

    FirstTabRefresher(
            RequirementTabsPanel owner
    ) {

        this.owner = owner;
    }

    @Override
    public void run() {

        owner.mainTabs.setComponentAt(0, owner.detailsPanel.getMainPanel());
        owner.mainTabs.revalidate();
    }
}
