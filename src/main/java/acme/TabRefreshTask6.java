package acme;

import javax.swing.JTabbedPane;

/**
 * Runnable that puts the rebuilt progress panel into the Progress tab of the SUT view's results.
 * It touches Swing components, so it is meant to run on the event dispatch thread; nothing happens
 * while the results tabs are not built.
 */
class TabRefreshTask6 implements Runnable
{
   final MainWindow owner;

   TabRefreshTask6(MainWindow parent)
   { owner = parent; }

   @Override
   public void run()
   {
      JTabbedPane tabs = owner.resultsTabs;
      if (tabs == null) return;
      int index = tabs.indexOfTab(AppSettings.localization.getTerm("label.Progress"));
      if (index >= 0) {
         tabs.setComponentAt(index, owner.progressTab.getPanel());
         tabs.revalidate();
      }
   }
}
