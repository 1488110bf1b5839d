package acme;

/**
 * Refresh of the column selection panel.
 *
 */
class ColumnSelectionTask implements Runnable {

    final RequirementMainPanel owner;

    /**
     * Simple constructor.
     */
    ColumnSelectionTask(RequirementMainPanel myOwner) {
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
        owner.tabbedPane.setComponentAt(selPanelIndex, owner.selectionPanel.buildPanel());
        owner.tabbedPane.revalidate();
    }

}
