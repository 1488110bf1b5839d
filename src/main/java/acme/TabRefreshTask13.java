/*
 * Runnable that puts the quality tab's panel into tab 1 of the main window's tabs and revalidates
 * them.
 */
package acme;

class
TabRefreshTask13
   implements Runnable
{
   final MainWindow               owner;

   TabRefreshTask13(MainWindow owner)
   {
      this.owner = owner;
   }

   public void run()
   {
      owner.mainTabs.setComponentAt(1, owner.qualityTab.getPanel());
      owner.mainTabs.revalidate();
   }
}
