/*
 * Runnable that puts the attachments panel into the owner's tab pane at index 4, lowered by one
 * for each missing permission among 511 and 512, then revalidates.
 */
package acme;

class RightsTabUpdater implements Runnable
{
   /**
    * used for updating the tab layout in a swing-compliant way.
    */

   RightsTabUpdater(ItemDetailPanel panel)
   {
      super();
      this.owner = panel;
   }

   public void run()
   {
      int modifiedIndex = 4;

      if(!AppSettings.hasPermission(511))
      {
         modifiedIndex--;
      }

      if(!AppSettings.hasPermission(512))
      {
         modifiedIndex--;
      }

      owner.tabs.setComponentAt(modifiedIndex, owner.attachmentsPanel
                                .getPanel());
      owner.tabs.revalidate();
   }

   final ItemDetailPanel owner;
}
