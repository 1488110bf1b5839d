package acme;

import javax.swing.JTabbedPane;

/**
 * Runnable that puts the campaign sessions' rebuilt progress into the folder view's Progress results tab. It touches Swing components, so it is meant to run on the event dispatch
 * thread; a tab that is not shown is left alone.
 */
class CampaignProgressTabRefresher implements Runnable {
   final FolderDetailsPanel owner;

   CampaignProgressTabRefresher(FolderDetailsPanel folderDetailsPanel) {
      owner = folderDetailsPanel;
   }

   @Override
   public void run() {
      JTabbedPane tabs = owner.resultsTabs;
      if (tabs == null) return;
      int index = tabs.indexOfTab(AppSettings.localization.getTerm("label.Progress"));
      if (index >= 0) {
         tabs.setComponentAt(index, owner.progressPanel.getPanel());
         tabs.revalidate();
      }
   }
}
