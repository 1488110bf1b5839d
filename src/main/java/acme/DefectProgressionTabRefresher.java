package acme;

import javax.swing.JTabbedPane;

/**
 * Runnable that puts the rebuilt defect progression into the folder view's Progression tab. It touches Swing components, so it is meant to run on the event dispatch
 * thread; a tab that is not shown is left alone.
 */
class DefectProgressionTabRefresher implements Runnable {
   final FolderDetailsPanel owner;

   DefectProgressionTabRefresher(FolderDetailsPanel folderDetailsPanel) {
      owner = folderDetailsPanel;
   }

   @Override
   public void run() {
      JTabbedPane tabs = owner.contentTabs;
      // No tab pane yet means there is nothing to refresh.
      if (tabs == null) return;
      // Finds the tab by its current localized title, so a tab titled differently is not found and
      // nothing is replaced.
      int index = tabs.indexOfTab(AppSettings.localization.getTerm("label.Progression"));
      if (index >= 0) {
         tabs.setComponentAt(index, owner.defectProgressionPanel.getPanel());
         tabs.revalidate();
      }
   }
}
