package acme;

import javax.swing.JTabbedPane;

/**
 * Runnable that puts the rebuilt order panel into the campaign view's Order tab. It touches Swing components, so it is meant to run on the event dispatch thread; a tab
 * that is not shown is left alone.
 */
class TabVisibilityUpdater implements Runnable {
    final CampaignResultsPanel owner;

    TabVisibilityUpdater(CampaignResultsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        JTabbedPane tabs = owner.mainTabs;
        // The lookup is by localized title. indexOfTab returns -1 when the Order tab is absent,
        // and then nothing changes.
        int index = tabs.indexOfTab(AppSettings.localization.getTerm("label.Order"));
        if (index >= 0) {
            tabs.setComponentAt(index, owner.orderPanel);
            tabs.revalidate();
        }
    }
}
