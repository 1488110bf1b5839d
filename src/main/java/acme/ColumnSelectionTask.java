package acme;

/**
 * Refresh of the column selection panel.
 *
 */
class ColumnSelectionTask implements Runnable {

    final RequirementTabsPanel owner;

    /**
     * Simple constructor.
     */
    ColumnSelectionTask(RequirementTabsPanel myOwner) {
        owner = myOwner;
    }

    /**
     * Reload the selection panel.
     */
    @Override
    public void run() {
        int selPanelIndex = 4;
        // the tab index shifts by one without permission 412
        if (!AppContext.hasPermission(412)) {
            selPanelIndex--;
        }
        owner.mainTabs.setComponentAt(selPanelIndex, owner.defectsPanel.getPanel());
        owner.mainTabs.revalidate();
    }

}
