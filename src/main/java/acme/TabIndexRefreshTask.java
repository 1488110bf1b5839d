/*
 * Runnable that puts the attachments view into its tab of owner.tabbedPane and revalidates the
 * pane.
 */
package acme;

class
TabIndexRefreshTask
   implements Runnable
{
   final TabbedOwner               owner;

   TabIndexRefreshTask(TabbedOwner owner)
   {
      this.owner = owner;
   }

   public void run()
   {
      // Starts at 5 and drops by one for each of the four permissions that is missing, so the
      // index ranges from 1 to 5; two missing permissions give index 3.
      int                        index = 5;

      if (!AppContext.hasPermission(793))
         index--;

      if (!AppContext.hasPermission(792))
         index--;
      if (!AppContext.hasPermission(790))
         index--;
      if (!AppContext.hasPermission(788))
         index--;

      owner.tabbedPane.setComponentAt(index, owner.attachmentsView.getPanel());

      owner.tabbedPane.revalidate();
   }
}
