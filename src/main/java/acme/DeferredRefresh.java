package acme;

/**
 *  Deferred call on the launcher panel shown in tab 3 of the owner.
 */
class DeferredRefresh implements Runnable {

   final OwnerPanel tabController;
   
   DeferredRefresh(OwnerPanel tabOwner) {
      tabController = tabOwner;
   }
   
   @Override
   public void run() {
      // Assumes tab 3 of the owner holds a ManualLauncherPanel; any other component there makes
      // the cast fail.
      ManualLauncherPanel launcherPanel = (ManualLauncherPanel) tabController.detailForm.getItem(3).getCore();
      launcherPanel.scrollToSelected();
   }
}
