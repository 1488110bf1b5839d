/*
 * Runnable that puts the backlog panel back into the owner's tab pane and revalidates the pane.
 */
package acme;

class TabSelectionTask implements Runnable
{
   final SprintTabs     owner;



   ///----------------------------------------------------------------------

   TabSelectionTask (SprintTabs owner)
   {
      this.owner = owner;
   }



   ///----------------------------------------------------------------------

   @Override
   public void  run ()
   {
      // Restore backlog panel
      int index = 2;
      // The backlog tab sits at index 2, or at index 1 when permission 1156 is not granted.
      if (AppContext.hasPermission (1156) == false)
      {
         index--;
      }
      this.owner.tabs.setComponentAt (index, this.owner.backlogTab.getPanel());
      this.owner.tabs.revalidate ();
   }
}
