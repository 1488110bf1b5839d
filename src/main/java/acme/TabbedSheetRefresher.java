/*
 * Runnable that puts the sheet's changes panel into tab index 2 and revalidates the tabs so the
 * new component is laid out.
 */
package acme;

/** Deferred tab refresh */
class TabbedSheetRefresher implements Runnable
{
  // members
  final TabbedDetailsPanel sheet;

  TabbedSheetRefresher(TabbedDetailsPanel cts)
  {
    this.sheet = cts;
  }

  @Override
  public void run()
  {
    this.sheet.tabs.setComponentAt(2, this.sheet.changesPanel.getPanel());
    this.sheet.tabs.revalidate();
  }
}
