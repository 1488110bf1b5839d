/*
 * Replaces the component at tab index 1 of host.tabs with the procedure view's panel, then
 * revalidates.
 */
package acme;

class TabRefreshTask3 implements Runnable {
    final ReleaseContext host;

    TabRefreshTask3(final ReleaseContext instance) {
        host = instance;
    }

    @Override
    public void run() {
        host.tabs.setComponentAt(1, host.procedureView.getPanel());
        host.tabs.revalidate();
    }
}
