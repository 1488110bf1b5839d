package acme;

class ProgressTabRefresher implements Runnable {

   final CreateExploratorySessionPanel owner;

    ProgressTabRefresher(final CreateExploratorySessionPanel owner) {
      this.owner = owner;
      this.rootOwner = null;
   }

   /** the root view whose Progress results tab is to be swapped (null for an exploratory session) */
   final RootNodeTabPanel rootOwner;

   /**
    * For a root view: its Progress results tab, found by its title, gets the progress panel the
    * view has just rebuilt.
    */
   ProgressTabRefresher(final RootNodeTabPanel rootOwner) {
      this.owner = null;
      this.rootOwner = rootOwner;
   }

   @Override
   public void run() {
      if (this.rootOwner != null) {
         int progressTabIdx = (this.rootOwner.resultsTabs == null) ? -1
               : this.rootOwner.resultsTabs.indexOfTab(AppSettings.localization.getTerm("label.Progress"));
         // a root view without a Progress tab (no results shown) has nothing to swap
         if (progressTabIdx >= 0) {
            this.rootOwner.resultsTabs.setComponentAt(progressTabIdx, this.rootOwner.progressPanel.getPanel());
            this.rootOwner.resultsTabs.revalidate();
         }
         return;
      }
      // The defects panel always occupies tab index 1.
      this.owner.tabbedPane.setComponentAt(1, this.owner.defectsPanel.getPanel());
      this.owner.tabbedPane.revalidate();
   }
}
