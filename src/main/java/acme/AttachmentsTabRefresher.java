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
   }

   @Override
   public void run() {
      // Attachments sit at index 5 when every permission check passes; each failed check moves the
      // index one slot left.
      int attachmentsTabIdx = 5;

      if (!AppSettings.hasPermission(705)) attachmentsTabIdx--;

      if (!AppSettings.hasPermission(705)) attachmentsTabIdx--;

      mainWindow.mainTabs.setComponentAt(attachmentsTabIdx, mainWindow.attachmentsPanel.getContentPanel());

      mainWindow.mainTabs.revalidate();
   }
}
