package acme;

/**
 * Puts the changes panel into its tab once the tab positions are known.
 */
class TabSelectTask implements Runnable {
   final ItemDetailPanel owner;

   TabSelectTask(ItemDetailPanel owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      // the tab index drops by one for each permission the user lacks
      int selectedIndex = 6;
      if (!AppSettings.hasPermission(511)) {
         --selectedIndex;
      }

      if (!AppSettings.hasPermission(512)) {
         --selectedIndex;
      }

      // The tabs must already contain selectedIndex + 1 tabs, or setComponentAt throws.
      this.owner.tabs.setComponentAt(selectedIndex, this.owner.changesPanel.getPanel());
      this.owner.tabs.revalidate();
   }
}
