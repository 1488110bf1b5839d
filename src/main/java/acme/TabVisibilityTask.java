package acme;

// Puts the impact panel into its tab, whose index depends on which optional tabs are shown
class TabVisibilityTask implements Runnable {

    final DefectDetailsPanel owner;

    TabVisibilityTask(DefectDetailsPanel dfp) {
        owner = dfp;
    }

    @Override
    public void run() {
        // 5 is the impact tab's index when all three optional tabs are shown. Each hidden tab
        // moves it one to the left. For example, hiding only the reporter tab gives 4.
        int tabIndex = 5;
        if (!owner.showFoundInTab) {
            tabIndex--;
        }
        if (!owner.showAssignedToTab) {
            tabIndex--;
        }
        if (!owner.showReporterTab) {
            tabIndex--;
        }
        owner.tabs.setComponentAt(tabIndex, owner.impactPanel.getPanel());
        owner.tabs.revalidate();
    }
}
