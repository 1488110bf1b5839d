package acme;

class TabRefreshRunnable implements Runnable {
    final TestcaseDetailsPanel owner;

    TabRefreshRunnable(TestcaseDetailsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        // Tab index, lowered for each tab missing due to permissions
        int ordering = 6;
        if (!AppSettings.hasPermission(632)) {
            ordering--;
        }
        if (!AppSettings.hasPermission(617)) {
            ordering--;
        }
        // Replaces the placeholder at that index with the real changes tab content.
        owner.tabs.setComponentAt(ordering, owner.changesTab.getPanel());

        // Ask Tab panel to redraw itself
        owner.tabs.revalidate();
    }
}
