/*
 * Swaps the attachments panel into its tab, at index 5 less one for each of the defects and
 * details tabs that is disabled.
 */
package acme;

class TabRefreshTask15 implements Runnable {
    final MainWindow owner;

    TabRefreshTask15(MainWindow owner) { this.owner = owner;}
    @Override
    public void run() {
        int index = 5;
        if(!owner.defectsEnabled){ index--;}
        if(!owner.detailsEnabled){ index--;}
        owner.mainTabs.setComponentAt(index, owner.attachmentsTab.getPanel());
        owner.mainTabs.revalidate();
    }
}
