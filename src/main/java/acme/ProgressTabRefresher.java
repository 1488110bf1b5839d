package acme;

class ProgressTabRefresher implements Runnable {

   final CreateExploratorySessionPanel owner;

    ProgressTabRefresher(final CreateExploratorySessionPanel owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      // The defects panel always occupies tab index 1.
      this.owner.tabbedPane.setComponentAt(1, this.owner.defectsPanel.getPanel());
      this.owner.tabbedPane.revalidate();
   }
}
