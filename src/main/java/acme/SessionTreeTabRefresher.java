package acme;

import javax.swing.JTabbedPane;

/**
 * Runnable that puts the refiltered per-session results into the folder view's Tree view results tab. It touches Swing components, so it is meant to run on the event dispatch
 * thread; a tab that is not shown is left alone.
 */
class SessionTreeTabRefresher implements Runnable {
   final FolderDetailsPanel owner;

   SessionTreeTabRefresher(FolderDetailsPanel folderDetailsPanel) {
      owner = folderDetailsPanel;
   }

   @Override
   public void run() {
      JTabbedPane tabs = owner.resultsTabs;
      if (tabs == null) return;
      int index = tabs.indexOfTab(AppSettings.localization.getTerm("label.Tree_View"));
      if (index >= 0) {
         tabs.setComponentAt(index, owner.perSessionPanel.getPanel());
         tabs.revalidate();
      }
   }
}
