/*
 * Places the owner's changes panel component into its tab slot and revalidates the tab pane.
 */
package acme;

class TabRefreshTask2 implements Runnable {

   final TestDetailsPanel owner;

   TabRefreshTask2(TestDetailsPanel owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      // The slot starts at 12 and drops by one for each of the seven optional tabs that is
      // disabled. With attachments and defects off, for example, it is 10.
      int totalTabs = 12;
      if (!owner.attachmentsEnabled) totalTabs--;
      if (!owner.attributesEnabled) totalTabs--;
      if (!owner.dependenciesEnabled) totalTabs--;
      if (!owner.defectsEnabled) totalTabs--;
      if (!owner.campaignsEnabled) totalTabs--;
      if (!owner.assignedToEnabled) totalTabs--;
      if (!owner.scopeEnabled) totalTabs--;
      owner.tabs.setComponentAt(totalTabs, owner.changesPanel.getComponent());
      owner.tabs.revalidate();
   }
}
