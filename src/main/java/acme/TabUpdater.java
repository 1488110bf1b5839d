/*
 * Runnable that places the discussion panel into the main tabs at its computed index, then
 * revalidates.
 */
package acme;

class TabUpdater implements Runnable {
   final MainWindow owner;

   TabUpdater(MainWindow _owner) {

      owner = _owner;

   }

   @Override
   public void run() {

      // Starts at 8 and drops by one for each disabled tab; for example, with changes and defects
      // disabled the index is 6.
      int indexDiscussion = 8;
      if (!owner.changesEnabled) indexDiscussion--;
      if (!owner.attachmentsEnabled) indexDiscussion--;
      if (!owner.defectsEnabled) indexDiscussion--;
      if (!owner.detailsEnabled) indexDiscussion--;

      owner.mainTabs.setComponentAt(indexDiscussion, owner.discussionTab.getPanel());
      owner.mainTabs.revalidate();
   }
}
