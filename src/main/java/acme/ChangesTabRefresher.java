package acme;

/**
 * Runnable that puts the changes panel into the owner's tabs at an index lowered by one for each
 * optional tab (related requirements, defects, attachments) the user has no permission for.
 */
class ChangesTabRefresher implements Runnable {

    final RequirementTabsPanel owner;

    ChangesTabRefresher(RequirementTabsPanel host) {
        this.owner = host;
    }

    @Override
    public void run() {
        // Index 7, minus one each for missing 412, 410 and 408, so it is between 4 and 7.
        int tabIndex = 7;
        if (!AppContext.hasPermission(412)) {
            --tabIndex;
        }
        if (!AppContext.hasPermission(410)) {
            --tabIndex;
        }
        if (!AppContext.hasPermission(408)) {
            --tabIndex;
        }
        // setComponentAt replaces the component of an existing tab, so mainTabs must already hold
        // a tab at tabIndex or IndexOutOfBoundsException is thrown.
        this.owner.mainTabs.setComponentAt(tabIndex, this.owner.changesPanel.getMainPanel());
        this.owner.mainTabs.revalidate();
    }
}
