/*
 * Places the owner's configuration panel into the rootTabs tab whose index starts at 6 and drops
 * by one for each hidden tab. Hiding the grid removes five tabs, giving 1. With the grid shown,
 * each missing permission removes one; lacking only 737 gives 5.
 */
package acme;

class TabSwitchTask implements Runnable {
    final Campaign owner;

    TabSwitchTask(Campaign owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int selectedIndex = 6; /// at most

        /// each hidden tab shifts the configuration tab to the left
        if (!AppSettings.showGrid) {
            selectedIndex -= 1;
        }

        if (!AppSettings.showGrid
                || !AppSettings.hasPermission(737)) {
            selectedIndex -= 1;
        }

        if (!AppSettings.showGrid
                || !AppSettings.hasPermission(726)) {
            selectedIndex -= 1;
        }

        if (!AppSettings.showGrid
                || !AppSettings.hasPermission(730)) {
            selectedIndex -= 1;
        }

        if (!AppSettings.showGrid
                || !AppSettings.hasPermission(727)) {
            selectedIndex -= 1;
        }

        owner.rootTabs.setComponentAt(selectedIndex, owner.configurationPanel);
        owner.rootTabs.revalidate();
    }
}
