package acme;

import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * Runnable that puts the rebuilt attachments panel into the Attachments tab of a session view or
 * of a campaign view. It touches Swing components, so it is meant to run on the event dispatch
 * thread; a tab that is not shown is left alone.
 */
class AttachmentsTabUpdater implements Runnable {
    final JTabbedPane tabs;
    final Object owner;

    AttachmentsTabUpdater(SessionResultsPanel owner) {
        this.owner = owner;
        this.tabs = owner.rootTabs;
    }

    AttachmentsTabUpdater(CampaignResultsPanel owner) {
        this.owner = owner;
        this.tabs = owner.mainTabs;
    }

    @Override
    public void run() {
        Component attachments = (owner instanceof SessionResultsPanel)
            ? ((SessionResultsPanel) owner).attachmentsPanel
            : ((CampaignResultsPanel) owner).attachmentsPanel.getPanel();
        int index = tabs.indexOfTab(AppSettings.localization.getTerm("label.Attachments"));
        if (index >= 0) {
            tabs.setComponentAt(index, attachments);
            tabs.revalidate();
        }
    }
}
