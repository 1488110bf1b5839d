/*
 * Runnable that puts the owner's discussion panel into the owner's main tabs at a position derived
 * from permissions, then revalidates the tabs.
 */
package acme;

class TabSelectionUpdater implements Runnable {

    final CampaignResultsPanel owner;

    TabSelectionUpdater(CampaignResultsPanel host) {
        this.owner = host;
    }

    @Override
    public void run() {
        // Starts at 6 and subtracts one for each failed check: lacking only 710 gives 5, lacking
        // only 705 gives 4.
        int tabIndex = 6;
        if (!AppContext.hasPermission(710)) {
            --tabIndex;
        }
        if (!AppContext.hasPermission(705)) {
            --tabIndex;
        }
        if (!AppContext.hasPermission(705)) {
            --tabIndex;
        }
        this.owner.mainTabs.setComponentAt(tabIndex, this.owner.discussionPanel.getMainPanel());
        this.owner.mainTabs.revalidate();
    }
}
