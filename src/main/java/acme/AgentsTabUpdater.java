package acme;

import javax.swing.JTabbedPane;

/**
 * Runnable that puts the rebuilt agents panel into the session view's Agents tab. It touches Swing components, so it is meant to run on the event dispatch thread; a tab
 * that is not shown is left alone.
 */
class AgentsTabUpdater implements Runnable {
    final SessionResultsPanel owner;

    AgentsTabUpdater(SessionResultsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        JTabbedPane tabs = owner.rootTabs;
        // The tab is found by its localized title, which must match the title it was added with;
        // -1 means no Agents tab is shown.
        int index = tabs.indexOfTab(AppSettings.localization.getTerm("element.Agents"));
        if (index >= 0) {
            tabs.setComponentAt(index, owner.agentsPanel.getPanel());
            tabs.revalidate();
        }
    }
}
