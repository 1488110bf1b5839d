package acme;

import javax.swing.JTabbedPane;

/**
 * Runnable that puts the rebuilt quality panel into the SUT view's KPIs tab. It touches Swing
 * components, so it is meant to run on the event dispatch thread; a tab that is not shown is left
 * alone.
 */
class TabSwitchTask13 implements Runnable
{
   final MainWindow owner;

   TabSwitchTask13(MainWindow parent)
   { owner = parent; }

   @Override
   public void run()
   {
      JTabbedPane tabs = owner.mainTabs;
      // The tab is found by its localized title, so this term must match the one used when the tab
      // was added. indexOfTab gives -1 when no tab has it.
      int index = tabs.indexOfTab(AppSettings.localization.getTerm("label.KPIs"));
      if (index >= 0) {
         tabs.setComponentAt(index, owner.qualityTab.getPanel());
         tabs.revalidate();
      }
   }
}
