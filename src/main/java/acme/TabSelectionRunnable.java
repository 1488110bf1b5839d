/*
 * Puts the discussion panel into the session tabs at an index worked out from settings and
 * permissions. The index starts at 12 and drops by one for each earlier tab that is absent.
 */
package acme;

class TabSelectionRunnable implements Runnable {
  final SessionResultsPanel owner;

  TabSelectionRunnable(SessionResultsPanel owner) {
    this.owner = owner;
  }

  public void run() {
    int index = 12;
    if(!AppSettings.showGrid || !AppSettings.hasPermission(728)) {
      index--;
    }
    if(!AppSettings.showGrid || !AppSettings.hasPermission(738)) {
      index--;
    }
    if(!AppSettings.showGrid || (AppSettings.pluginVersions.get("ZENRANO_ALM") == null)) {
      index--;
    }
    if(!AppSettings.showGrid) {
      index--;
    }
    // && binds tighter than ||, so this decrements when the grid is off or when both 729 and 744
    // are missing.
    if(!AppSettings.showGrid ||
          !AppSettings.hasPermission(729) &&
          !AppSettings.hasPermission(744)) {
      index--;
    }
    if(!AppSettings.hasPermission(725)) {
      index--;
    }
    if(!AppSettings.showGrid || !AppSettings.hasPermission(727)) {
      index--;
    }
    if(!AppSettings.showGrid || !AppSettings.hasPermission(737)) {
      index--;
    }
    if(!AppSettings.showGrid || !AppSettings.hasPermission(726)) {
      index--;
    }
    if(!AppSettings.showGrid || !AppSettings.hasPermission(730)) {
      index--;
    }
    if(!AppSettings.showGrid) {
      index--;
    }

    // Example: with showGrid false, ten checks decrement and the index is 2; without permission
    // 725 as well, it is 1.
    owner.rootTabs.setComponentAt(index, owner.discussionPanel.getMainPanel());
    owner.rootTabs.revalidate();
  }
}
