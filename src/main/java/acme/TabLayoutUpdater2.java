/*
 * Runnable that places the session panel into the owner's results tabs, then wraps those results
 * tabs in a bordered panel and puts it into the main tabs. Both target indexes start at fixed
 * values and drop by one per failed check.
 */
package acme;

import java.awt.BorderLayout;

import javax.swing.JPanel;

class TabLayoutUpdater2 implements Runnable
{
   /**
    * used for updating the tab layout in a swing-compliant way.
    */

   TabLayoutUpdater2(CampaignResultsPanel panel)
   {
      super();
      this.owner = panel;
   }

   public void run()
   {
      int index2 = 3;

      if(!AppSettings.hasPermission(705))
      {
         index2--;
      }   
      
      if(!AppSettings.hasPermission(705))
      {
         index2--;
      }
   
      int index3 = 2;

      if(!AppSettings.hasPermission(717))
      {
         index3--;
      }

      // index3 also drops when pluginVersions has no ZENRANO_ALM entry or permission 894 is
      // missing. With everything present it stays 2; without 717 and without the plugin it becomes
      // 0.
      if((AppSettings.pluginVersions
          .get("ZENRANO_ALM") == null)
          ||
         !AppSettings.hasPermission(894))
      {
         index3--;
      }

      owner.resultsTabs.setComponentAt(index3, owner.sessionPanel.getPanel());

      //	wrap the results tabs in a bordered panel
      JPanel panel2 = new JPanel(new BorderLayout());
      panel2.setBorder(AppSettings.wideBorder);
      // Adding resultsTabs to panel2 takes it out of any container that held it before, as Swing
      // allows a component only one parent.
      panel2.add(owner.resultsTabs, BorderLayout.CENTER);

      owner.mainTabs.setComponentAt(index2, panel2);
      owner.mainTabs.revalidate();
   }

   final CampaignResultsPanel owner;
}
