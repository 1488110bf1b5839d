/*
 * Runnable for the GUI thread that places the details panel at tab 2, or at tab 1 when the extra
 * tab is hidden, then revalidates.
 */
package acme;

// runnable class for GUI thread
class TwoTabRefresher implements Runnable
{
  final TabbedOwnerPanel owner;

  TwoTabRefresher(final TabbedOwnerPanel owner)
  {
    this.owner = owner;
  }

  @Override
  public void run()
  {
    int i = 2;
    if (owner.showExtraTab == false)
    {
        i--;
    }
    owner.tabs.setComponentAt(i, owner.detailsPanel.getPanel());
    owner.tabs.revalidate();

  }
}
