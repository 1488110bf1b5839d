package acme;

/**
 * Puts the panel's view into the first tab and revalidates the tabs.
 *
 */
class TabRefreshTask16 implements Runnable {
    final DependenciesPanel ex;

    TabRefreshTask16(DependenciesPanel ex) {
        this.ex = ex;
    }

    @Override
    public void run() {
        // Tab 0 always receives the current content view.
        ex.tabs.setComponentAt(0, ex.fromTree.getView());
        ex.tabs.revalidate();
    }
}
