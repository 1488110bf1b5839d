package acme;

import javax.swing.JTabbedPane;

/**
 * Runnable that puts the rebuilt configuration panel into the session view's Configuration tab. It touches Swing components, so it is meant to run on the event dispatch thread; a tab
 * that is not shown is left alone.
 */
class ConfigurationTabUpdater implements Runnable {
    final SessionResultsPanel owner;

    ConfigurationTabUpdater(SessionResultsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        JTabbedPane tabs = owner.rootTabs;
        // The tab is found by its localized title, which must match the title used when it was
        // added. If it is not found, nothing changes.
        int index = tabs.indexOfTab(AppSettings.localization.getTerm("label.Configuration"));
        if (index >= 0) {
            tabs.setComponentAt(index, owner.configurationPanel);
            // Needed so the layout picks up the swapped component.
            tabs.revalidate();
        }
    }
}
