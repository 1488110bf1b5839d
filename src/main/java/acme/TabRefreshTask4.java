/*
 * Puts the coverage panel's main panel into tab index 1 of the requirement tabs, then revalidates
 * them.
 */
package acme;

class TabRefreshTask4 implements Runnable {
    final RequirementTabsPanel mainWindow;

    TabRefreshTask4(RequirementTabsPanel mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void run() {
        mainWindow.mainTabs.setComponentAt(1, mainWindow.coveragePanel.getMainPanel());
        mainWindow.mainTabs.revalidate();
    }
}
