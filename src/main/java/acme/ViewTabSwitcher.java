/*
 * Runnable that puts the owner's attachments panel into the main tabs at index 5, less one for
 * each of permissions 410 and 412 that is missing, so lacking only 412 gives 4.
 */
package acme;

class ViewTabSwitcher implements Runnable {

    final RequirementTabsPanel owner;

    ViewTabSwitcher(RequirementTabsPanel host) {
        this.owner = host;
    }

    @Override
    public void run() {
        int tabIndex = 5;
        if (!AppContext.hasPermission(410)) {
            --tabIndex;
        }
        if (!AppContext.hasPermission(412)) {
            --tabIndex;
        }
        this.owner.mainTabs.setComponentAt(tabIndex, this.owner.attachmentsPanel.getMainPanel());
        this.owner.mainTabs.revalidate();
    }
}
