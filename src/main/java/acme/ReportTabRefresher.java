/*
 * Puts the owner's attachments panel into its tab pane and revalidates; the tab sits at index 2,
 * or 1 without permission 1109.
 */
package acme;

class ReportTabRefresher implements Runnable {

   final ProjectDetailPanel owner;

    ReportTabRefresher(final ProjectDetailPanel owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      int tabIndex = 2;
      if (!AppSettings.hasPermission(1109)) {
         tabIndex--;
      }
      this.owner.tabbedPane.setComponentAt(tabIndex, this.owner.attachmentsPanel.getPanel());
      this.owner.tabbedPane.revalidate();
   }
}
