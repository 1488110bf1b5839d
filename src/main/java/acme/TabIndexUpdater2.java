package acme;

class TabIndexUpdater2 implements Runnable {

    final TestcaseDetailsPanel owner;

    TabIndexUpdater2(TestcaseDetailsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        // Tab index of the revisions tab, lowered for each tab before it missing due to permissions
        int ordering = 5;
        // Each missing permission removes one earlier tab. With both missing, the revisions tab
        // sits at index 3.
        if (!AppSettings.hasPermission(632)) {
            ordering--;
        }
        if (!AppSettings.hasPermission(617)) {
            ordering--;
        }
        // Replaces the placeholder at that index with the real revisions tab content.
        owner.tabs.setComponentAt(ordering, owner.revisionsTab.getPanel());

        // Ask Tab panel to redraw itself
        owner.tabs.revalidate();
    }
}
