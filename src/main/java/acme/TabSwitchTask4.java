package acme;

/**
 * puts the content panel into the second tab of the owner's tabs.
 */
class TabSwitchTask4 implements Runnable {

  /** panel. */
  final
  CampaignResultsPanel
      owner;

  /**
   * constructor.
   *
   * @param owner panel
   */
  TabSwitchTask4(CampaignResultsPanel owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void run() {
    // This replaces the component at index 1, so mainTabs must already hold at least two tabs or
    // an IndexOutOfBoundsException is thrown.
    owner.mainTabs.setComponentAt(1, owner.contentPanel);
    // Revalidating makes the layout pick up the swapped component.
    owner.mainTabs.revalidate();
  }
}
