/*
 * Puts the owner's calendar main panel back in tab 3, or tab 2 when permission 205 is missing,
 * then revalidates the tabs.
 */
package acme;

class TabRestoreTask implements Runnable {

  final UserTabsPanel owner;

  TabRestoreTask(UserTabsPanel owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void run() {
    int usersPanelTabIndex = 3;
    if (!AppSettings.hasPermission(205)) {
      usersPanelTabIndex--;
    }
    this.owner.tabs.setComponentAt(usersPanelTabIndex, this.owner.calendarPanel.getMainPanel());
    this.owner.tabs.revalidate();
  }

}
