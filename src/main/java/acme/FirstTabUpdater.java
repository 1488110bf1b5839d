/*
 * Runnable that puts the owner's calendar panel into the first main tab and revalidates the tab
 * pane.
 */
package acme;

class FirstTabUpdater
      implements Runnable {

   final RootNodeTabPanel owner;

   FirstTabUpdater(RootNodeTabPanel owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      owner.mainTabs.setComponentAt(0, owner.calendarPanel.getPanel());
      owner.mainTabs.revalidate(); // restore the requested tabs
   }
}
