package acme;

/**
 * Replaces the attachments tab content of the campaign results panel.
 */
class AttachmentsTabRefresher implements Runnable {
   final CampaignResultsPanel mainWindow;

   /**
    * Instantiates a new attachments tab refresher.
    * 
    * @param campaignResultsPanel
    *           the campaign results panel
    */
   AttachmentsTabRefresher(CampaignResultsPanel campaignResultsPanel) {
      mainWindow = campaignResultsPanel;
      folderPanel = null;
   }

   /** the folder view whose Attachments tab is to be swapped (null for a campaign view) */
   final FolderDetailsPanel folderPanel;

   /**
    * Instantiates a refresher for a folder view: its Attachments tab, found by its title, gets
    * the attachments panel the view has just rebuilt.
    */
   AttachmentsTabRefresher(FolderDetailsPanel folderDetailsPanel) {
      mainWindow = null;
      folderPanel = folderDetailsPanel;
   }

   @Override
   public void run() {
      if (folderPanel != null) {
         int folderTabIdx = folderPanel.contentTabs.indexOfTab(AppSettings.localization.getTerm("label.Attachments"));
         // a folder view without an Attachments tab (no permission) has nothing to swap
         if (folderTabIdx >= 0 && folderPanel.attachmentsPanel != null) {
            folderPanel.contentTabs.setComponentAt(folderTabIdx, folderPanel.attachmentsPanel.getPanel());
            folderPanel.contentTabs.revalidate();
         }
         return;
      }
      // Attachments sit at index 5 when every permission check passes; each failed check moves the
      // index one slot left.
      int attachmentsTabIdx = 5;

      if (!AppSettings.hasPermission(705)) attachmentsTabIdx--;

      if (!AppSettings.hasPermission(705)) attachmentsTabIdx--;

      mainWindow.mainTabs.setComponentAt(attachmentsTabIdx, mainWindow.attachmentsPanel.getContentPanel());

      mainWindow.mainTabs.revalidate();
   }
}
