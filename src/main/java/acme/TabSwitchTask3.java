/*
 * Puts the coverage panel into main tab index 2, or into index 1 when owner.detailsEnabled is
 * false, then revalidates the tabs.
 */
package acme;

class TabSwitchTask3 implements Runnable
{
   final MainWindow owner;

   TabSwitchTask3(MainWindow parent)
   { owner = parent; }

   @Override
   public void run()
   {
      int index = 2;
      if (!owner.detailsEnabled) index-- ;
      owner.mainTabs.setComponentAt(index, owner.coverageTabs.getPanel());
      owner.mainTabs.revalidate();
   }
}
