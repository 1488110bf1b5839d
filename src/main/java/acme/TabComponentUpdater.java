/*
 * A Runnable that puts the owner's discussion panel into one of its tabs, with the tab index set
 * by three permission checks.
 */
package acme;

class TabComponentUpdater implements Runnable {

    final TestcaseDetailsPanel owner;

    TabComponentUpdater(final TestcaseDetailsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // tab index shifts down for each missing permission
        int i = 7;
        // For example, with two of the three permissions missing, the index drops from 7 to 5.
        if (!AppSettings.hasPermission(103)) i--;
        if (!AppSettings.hasPermission(632)) i--;
        if (!AppSettings.hasPermission(617)) i--;
        owner.tabs.setComponentAt(i, owner.discussionTab.getPanel());
        owner.tabs.revalidate();
    }
}
