package acme;

/**
 * Rebuilds tab 0 of the owner with a fresh component, then revalidates the tabs.
 */
class FirstTabRefresher
        implements Runnable {

    final TabbedDetailsPanel owner;

    FirstTabRefresher(
            TabbedDetailsPanel owner
    ) {

        this.owner = owner;
    }

    @Override
    public void run() {

        owner.tabs.setComponentAt(0, owner.panel.buildComponent());
        owner.tabs.revalidate();
    }
}
