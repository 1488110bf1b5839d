package acme;

/**
 * Puts the agents panel into the tab whose index depends on the visible tabs and user rights.
 */
class TabSelector implements Runnable {

   final Campaign owner;

   TabSelector(Campaign o) {
      owner = o;
   }

   @Override
   public void run() {
      // The tab index starts at 4 and drops by one for each hidden tab before it; with showGrid
      // off it drops to 1.
      int toShow = 4;
      if (!AppSettings.showGrid)
         toShow--;
      // With showGrid off, every condition holds and all three decrements apply.
      if (!AppSettings.showGrid || !AppSettings.hasPermission(726))
         toShow--;
      if (!AppSettings.showGrid || !AppSettings.hasPermission(730))
         toShow--;
      owner.rootTabs.setComponentAt(toShow, owner.agentsPanel.getPanel());
      owner.rootTabs.revalidate();
   }

}
