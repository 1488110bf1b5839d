/*
 * Runnable that installs the discussion panel into the owner's main tabs at index 8, lowered by
 * one for each missing permission among 103, 410 and 412, so two missing give 6, then revalidates.
 */
package acme;

class TabSelectionUpdater3 implements Runnable
{
   /**
    * used for updating the tab layout in a swing-compliant way.
    */

   TabSelectionUpdater3(RequirementTabsPanel panel)
   {
      super();
      this.owner = panel;
   }
   
   public void run()
   {
      int index = 8;

      if(!AppSettings.hasPermission(103))
      {
         index--;
      }

      if(!AppSettings.hasPermission(410))
      {
         index--;
      }

      if(!AppSettings.hasPermission(412))
      {
         index--;
      }

      owner.mainTabs.setComponentAt(index, owner.discussionPanel.getPanel());
      owner.mainTabs.revalidate();
   }
   
   final RequirementTabsPanel owner;
}
