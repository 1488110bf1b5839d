package acme;

/**
 * Puts the defects panel back into its tab of the main window.
 */
class RefreshDefectsTask implements Runnable {

    final MainWindow owner;

    RefreshDefectsTask(MainWindow owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        // Without the details tab, the tabs after it shift left by one, so defects moves from
        // index 4 to 3.
        int defectsPanelTabIndex = 4;
        if (!this.owner.detailsEnabled) {
            defectsPanelTabIndex--;
        }
        this.owner.mainTabs.setComponentAt(defectsPanelTabIndex, this.owner.defectsPanel);
        this.owner.mainTabs.revalidate();
    }

}
