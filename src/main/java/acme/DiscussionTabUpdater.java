package acme;

import javax.swing.JTabbedPane;

/**
 * Runnable that puts the rebuilt discussion panel into the session view's Discussion tab. It touches Swing components, so it is meant to run on the event dispatch thread; a tab
 * that is not shown is left alone.
 */
class DiscussionTabUpdater implements Runnable {
    final SessionResultsPanel owner;

    DiscussionTabUpdater(SessionResultsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        JTabbedPane tabs = owner.rootTabs;
        int index = tabs.indexOfTab(AppSettings.localization.getTerm("label.Discussion"));
        if (index >= 0) {
            tabs.setComponentAt(index, owner.discussionPanel.getPanel());
            tabs.revalidate();
        }
    }
}
