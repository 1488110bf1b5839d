/*
 * Runnable that puts the owner's attributes panel into its tab pane at a computed index and then
 * revalidates the pane.
 */
package acme;

class TabRefreshTask20
implements Runnable
{
   final TestDetailsPanel owner;

   TabRefreshTask20(TestDetailsPanel owner)
   {
      this.owner = owner;
   }

   @Override
   public void run()
   {
      // Index 8 assumes all five optional tabs are present. Each disabled one lowers the index by
      // one, so two disabled tabs give 6.
      int offset = 8;
      if (!owner.dependenciesEnabled)
         offset--;

      if (!owner.defectsEnabled)
         offset--;

      if (!owner.campaignsEnabled)
         offset--;

      if (!owner.assignedToEnabled)
         offset--;

      if (!owner.scopeEnabled)
         offset--;

      owner.tabs.setComponentAt(offset, owner.attributesPanel.getPanel());
      owner.tabs.revalidate();
   }
}
