package acme;

/**
 * Puts the attachments view into its tab and revalidates the tabs; the tab index
 * depends on which of the preceding tabs the user may see.
 *
 */
class RulesTabRefreshTask implements Runnable {
    final SprintTabs ex;

    RulesTabRefreshTask(SprintTabs ex) {
        this.ex = ex;
    }

    @Override
    public void run(){
        // Tab index 4 moves down by one for each of the three permission-gated tabs the user
        // cannot see, so its lowest value is 1.
        int tabIndex = 4;
        if (!AppSettings.hasPermission(1156)) tabIndex--;
        if (!AppSettings.hasPermission(1158)) tabIndex--;
        if (!AppSettings.hasPermission(1160)) tabIndex--;
        ex.tabs.setComponentAt(tabIndex, ex.attachmentsTab.getView());
        ex.tabs.revalidate();
    }
}
