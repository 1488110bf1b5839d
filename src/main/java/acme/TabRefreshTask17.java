/*
 * Puts the velocity tab's panel into owner.tabs at a computed index and revalidates the tab pane.
 */
package acme;

class TabRefreshTask17 implements Runnable {

   final SprintTabs owner;

                TabRefreshTask17(SprintTabs owner) {

                   this.owner = owner;
                }

   @Override
   public void  run() {

                   // The index starts at 3 and drops by one per missing permission (1156, 1158),
                   // e.g. 2 when only one is granted.
                   int index = 3;

                   if (!AppContext.hasPermission(1156)) {

                      --index;
                   }

                   if (!AppContext.hasPermission(1158)) {

                      --index;
                   }


                   owner.tabs.setComponentAt(index, owner.velocityTab.getPanel());
                   owner.tabs.revalidate();
   }
}
