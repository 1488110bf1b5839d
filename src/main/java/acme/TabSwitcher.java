/*
 * Runnable that puts the changes content panel into a tab of the given CaseNode and revalidates
 * the tabs.
 */
package acme;

class TabSwitcher implements Runnable {
    final CaseNode panel;

    TabSwitcher(final CaseNode panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        // Without permission 632 the target index is 3 instead of 4.
        int tabIndex = 4;
        if (!AppSettings.hasPermission(632)) {
            tabIndex--;
        }
        panel.tabs.setComponentAt(tabIndex, panel.changes.getContentPanel());
        panel.tabs.revalidate();
    }
}
