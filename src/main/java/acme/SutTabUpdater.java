package acme;

import javax.swing.JTabbedPane;

/**
 * Runnable that puts the rebuilt SUT panel into the session view's SUT tab. It touches Swing components, so it is meant to run on the event dispatch thread; a tab
 * that is not shown is left alone.
 */
class SutTabUpdater implements Runnable {
    final SessionResultsPanel owner;

    SutTabUpdater(SessionResultsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        JTabbedPane tabs = owner.rootTabs;
        int index = tabs.indexOfTab(AppSettings.localization.getTerm("element.Sut"));
        if (index >= 0) {
            tabs.setComponentAt(index, owner.sutPanel.getPanel());
            tabs.revalidate();
        }
    }
}
